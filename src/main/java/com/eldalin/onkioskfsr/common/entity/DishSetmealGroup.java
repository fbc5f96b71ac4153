/*
 * Choice group inside a set meal. It stores its minimum and maximum order counts, plus screen-only
 * state: the candidate dishes, the dishes already picked and an expanded flag. getSelectDishCount
 * adds up the picked dishes' temporary counts, and the total can then be checked against orderMin
 * and orderMax.
 */
package com.eldalin.onkioskfsr.common.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.eldalin.onkioskfsr.common.entity.base.BasicEntityBase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 套餐里的可选组（setmeal_dish_id = DishShop.brand_dish_id），可选份数在 orderMin 与 orderMax 之间
 */
@DatabaseTable(tableName = "DishSetmealGroup")
public class DishSetmealGroup extends BasicEntityBase {

    @DatabaseField(columnName = "setmeal_dish_id")
    private Long setmealDishId;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "alias_name")
    private String aliasName;

    /**
     * The bounds are BigDecimal while getSelectDishCount returns an int, so comparing them needs a
     * conversion on the caller's side.
     */
    @DatabaseField(columnName = "order_min")
    private BigDecimal orderMin;

    @DatabaseField(columnName = "order_max")
    private BigDecimal orderMax;

    @DatabaseField(columnName = "sort")
    private Integer sort;

    // 以下为界面状态，不入库
    private List<DishSetmeal> setMeales;

    /**
     * Starts as an empty list, so it is non-null on a new instance; setDishShopList can still
     * replace it with null.
     */
    private List<DishShop> dishShopList = new ArrayList<DishShop>();

    private List<DishShop> selectDishShopList = new ArrayList<DishShop>();

    private boolean expand;

    private int selCount;

    public DishSetmealGroup() {
    }

    public String getName() {
        return name;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public BigDecimal getOrderMin() {
        return orderMin;
    }

    public BigDecimal getOrderMax() {
        return orderMax;
    }

    /**
     * 本组已选的份数
     */
    public int getSelectDishCount() {
        // Adds getTempCount over the selected dishes: temp counts 1 and 2 give 3. The null check
        // covers a list set to null through setSelectDishShopList, which gives 0, and a dish
        // listed twice is counted twice.
        int count = 0;
        if (selectDishShopList != null) {
            for (DishShop dishShop : selectDishShopList) {
                count += dishShop.getTempCount();
            }
        }
        return count;
    }

    public void setSelCount(int selCount) {
        this.selCount = selCount;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public void setSetMeales(List<DishSetmeal> setMeales) {
        this.setMeales = setMeales;
    }

    public List<DishShop> getDishShopList() {
        return dishShopList;
    }

    public void setDishShopList(List<DishShop> dishShopList) {
        this.dishShopList = dishShopList;
    }

    public List<DishShop> getSelectDishShopList() {
        return selectDishShopList;
    }

    /**
     * Replaces the list reference, so getSelectDishCount then sums whatever list the caller
     * passed.
     */
    public void setSelectDishShopList(List<DishShop> selectDishShopList) {
        this.selectDishShopList = selectDishShopList;
    }
}
