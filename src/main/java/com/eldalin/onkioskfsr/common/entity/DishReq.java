/*
 * Request body for a dish sync, made of an init flag and one DishItem per requested key.
 */
package com.eldalin.onkioskfsr.common.entity;

import java.util.List;

/**
 * 菜品同步请求：isInit 首次加载为 1，以后为 2；bussList 为各 key 的请求
 */
public class DishReq {

    private int isInit;

    /**
     * A raw DishItem list, so items for different entity types can sit in one list.
     */
    private List<DishItem> bussList;

    public DishReq() {
    }

    public void setIsInit(int isInit) {
        this.isInit = isInit;
    }

    public void setBussList(List<DishItem> bussList) {
        this.bussList = bussList;
    }
}
