/*
 * ORMLite-mapped row linking a brand dish to one property, holding the property id, its type id
 * and kind next to a copy of the dish name. Only the two property ids can be read from outside;
 * the other columns are filled by the ORM.
 */
package com.eldalin.onkioskfsr.common.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.eldalin.onkioskfsr.common.entity.base.BasicEntityBase;
import com.eldalin.onkioskfsr.common.entity.enums.PropertyKind;

/**
 * 品牌菜品（dish_id = DishShop.brand_dish_id）与属性的关联
 */
@DatabaseTable(tableName = "DishBrandProperty")
public class DishBrandProperty extends BasicEntityBase {

    @DatabaseField(columnName = "dish_id")
    private Long dishId;

    @DatabaseField(columnName = "dish_name")
    private String dishName;

    @DatabaseField(columnName = "property_id")
    private Long propertyId;

    @DatabaseField(columnName = "property_type_id")
    private Long propertyTypeId;

    /**
     * With no dataType given, ORMLite stores this enum column by the constant's name.
     */
    @DatabaseField(columnName = "property_kind")
    private PropertyKind propertyKind;

    public DishBrandProperty() {
    }

    public Long getPropertyId() {
        return propertyId;
    }

    public Long getPropertyTypeId() {
        return propertyTypeId;
    }
}
