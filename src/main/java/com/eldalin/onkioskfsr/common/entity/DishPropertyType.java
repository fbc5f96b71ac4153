/*
 * ORMLite entity for a property type (a grouping of properties) holding just a name and an alias;
 * only the alias can be changed after loading.
 */
package com.eldalin.onkioskfsr.common.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.eldalin.onkioskfsr.common.entity.base.BasicEntityBase;

/**
 * 菜品属性类型（属性分组，如口味）
 */
@DatabaseTable(tableName = "DishPropertyType")
public class DishPropertyType extends BasicEntityBase {

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "alias_name")
    private String aliasName;

    public DishPropertyType() {
    }

    public String getName() {
        return name;
    }

    public String getAliasName() {
        return aliasName;
    }

    /**
     * Changes only the in-memory object; nothing here writes it back to the database.
     */
    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }
}
