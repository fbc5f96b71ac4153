/*
 * Plain holder for one page of the ordering screen: its category, that category's dishes for the
 * page, and both the global and per-category page numbers, which can be set but not read here.
 */
package com.eldalin.onkioskfsr.common.entity;

import java.util.List;

/**
 * 点菜页的一页：一个菜品类别的最多 6 个菜。page 为全局页码，innerPage 为类别内页码
 */
public class DishPage {

    private DishBrandType dishBrandType;

    /**
     * The setter stores the caller's list reference as given; this class does not check the
     * six-dish limit.
     */
    private List<DishShop> dishShops;

    private int innerPage;

    private int page;

    public DishPage() {
    }

    public DishBrandType getDishBrandType() {
        return dishBrandType;
    }

    public void setDishBrandType(DishBrandType dishBrandType) {
        this.dishBrandType = dishBrandType;
    }

    public List<DishShop> getDishShops() {
        return dishShops;
    }

    public void setDishShops(List<DishShop> dishShops) {
        this.dishShops = dishShops;
    }

    public void setInnerPage(int innerPage) {
        this.innerPage = innerPage;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
