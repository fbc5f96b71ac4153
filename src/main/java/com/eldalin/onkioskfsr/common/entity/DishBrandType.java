/*
 * Dish category entity with four stored columns (uuid, name, alias, sort) and two in-memory fields
 * (position, select) that screens set while showing categories. dishShops() passes this category
 * to the shared DishCache to get its dishes. The static query loads the valid categories from the
 * local database, sorts them for display and calls DBManager.close() whether the query succeeds or
 * fails.
 */
package com.eldalin.onkioskfsr.common.entity;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.eldalin.onkioskfsr.common.DishCache;
import com.eldalin.onkioskfsr.common.entity.base.BasicEntityBase;
import com.eldalin.onkioskfsr.common.entity.enums.StatusFlag;
import com.eldalin.onkioskfsr.db.DBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜品类别
 */
@DatabaseTable(tableName = "DishBrandType")
public class DishBrandType extends BasicEntityBase {

    @DatabaseField(columnName = "uuid")
    private String uuid;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "alias_name")
    private String aliasName;

    @DatabaseField(columnName = "sort")
    private Integer sort;

    // 界面状态，不入库
    private Integer position;

    /**
     * Plain boolean, so a freshly loaded category is unselected (false) until setSelect is called.
     */
    private boolean select;

    public DishBrandType() {
    }

    public String getUuid() {
        return uuid;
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

    /**
     * Returns null until setPosition has been called, because the field is a boxed Integer and is
     * not a column.
     */
    public Integer getPosition() {
        return position;
    }

    /**
     * Takes a primitive int that is autoboxed into the Integer field, so this setter cannot clear
     * the position back to null.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * 本类别的菜品
     */
    public List<DishShop> dishShops() {
        // The result comes entirely from the DishCache singleton, keyed by this instance; no query
        // runs here.
        return DishCache.getInstance().getDishShopCache(this);
    }

    /**
     * 所有有效的菜品类别（含没有菜品的类别），按 sort、id 排序；出错时为空列表
     */
    public static List<DishBrandType> queryDishBrandTypesContainEmpty() {
        Dao<DishBrandType, Long> dao = DBManager.getBaseClassDao(DishBrandType.class);
        QueryBuilder<DishBrandType, Long> queryBuilder = dao.queryBuilder();
        List<DishBrandType> list = null;
        try {
            // Keeps only rows at StatusFlag.VALID. Categories without dishes stay in the list
            // because no join with dishes is made.
            queryBuilder.where().eq($.statusFlag, StatusFlag.VALID);
            // Ascending sort first, then id as the tie-breaker: sort 1 id 9 comes before sort 2 id
            // 3, and two rows with sort 1 come out as id 4 then id 7.
            queryBuilder.orderBy("sort", true).orderBy("id", true);
            list = queryBuilder.query();
        } catch (Exception e) {
            Log.i(DishBrandType.class.getSimpleName(), "查询 DishBrandType 出错");
        } finally {
            DBManager.close();
        }
        // If the query threw, list is still null here, so callers always get a non-null list that
        // may be empty.
        if (list == null) {
            list = new ArrayList<DishBrandType>();
        }
        return list;
    }
}
