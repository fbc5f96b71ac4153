/*
 * Plain holder with public fields and no logic; every field starts null or 0.
 */
package com.eldalin.onkioskfsr.common.entity;

import java.util.List;

/**
 * 套餐详情的一页：一个套餐组的最多 6 个菜
 */
public class ComboPageBean {

    public DishSetmealGroup dishSetmealGroup;

    public int innerPage;

    public int page;

    public List<DishShop> dishShops;

    public ComboPageBean() {
    }
}
