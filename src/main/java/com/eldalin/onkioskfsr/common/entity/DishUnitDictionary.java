/*
 * Unit-of-measure dictionary entity with a name and an alias. A static loader reads every stored
 * unit into a map keyed by id for lookups.
 */
package com.eldalin.onkioskfsr.common.entity;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.eldalin.onkioskfsr.common.entity.base.BasicEntityBase;
import com.eldalin.onkioskfsr.db.DBManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 菜品单位字典
 */
@DatabaseTable(tableName = "DishUnitDictionary")
public class DishUnitDictionary extends BasicEntityBase {

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "alias_name")
    private String aliasName;

    public DishUnitDictionary() {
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
     * 单位 id 到单位的映射，包含所有已存的单位；出错时为空
     */
    public static Map<Long, DishUnitDictionary> getDishUnitMap() {
        // The map is created before the query, so a failed query returns an empty map, not null.
        Map<Long, DishUnitDictionary> map = new HashMap<Long, DishUnitDictionary>();
        Dao<DishUnitDictionary, Long> dao = DBManager.getBaseClassDao(DishUnitDictionary.class);
        try {
            // Loads every row with no status filter, unlike the category and charge queries.
            List<DishUnitDictionary> list = dao.queryForAll();
            for (DishUnitDictionary unit : list) {
                // Keyed by getId(); if two rows shared an id, the one read later would replace the
                // earlier.
                map.put(unit.getId(), unit);
            }
        } catch (Exception e) {
            Log.i(DishUnitDictionary.class.getSimpleName(), "查询 DishUnitDictionary 出错");
        } finally {
            // Runs after both success and failure.
            DBManager.close();
        }
        return map;
    }
}
