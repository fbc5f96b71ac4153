/*
 * ORMLite entity for a child dish in a set meal group, or an extra for a single dish. It records
 * the parent dish, the child dish and its type, the group id, price, minimum quantity and sort;
 * only the three Bool flags can be read.
 */
package com.eldalin.onkioskfsr.common.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.eldalin.onkioskfsr.common.entity.base.BasicEntityBase;
import com.eldalin.onkioskfsr.common.entity.enums.Bool;
import com.eldalin.onkioskfsr.common.entity.enums.ChildDishType;

import java.math.BigDecimal;

/**
 * 套餐组里的子菜，或单品的配料（child_dish_type 为 EXTRA）
 */
@DatabaseTable(tableName = "DishSetmeal")
public class DishSetmeal extends BasicEntityBase {

    @DatabaseField(columnName = "dish_id")
    private Long dishId;

    @DatabaseField(columnName = "child_dish_id")
    private Long childDishId;

    @DatabaseField(columnName = "child_dish_type")
    private ChildDishType childDishType;

    @DatabaseField(columnName = "combo_dish_type_id")
    private Long comboDishTypeId;

    /**
     * Bool enum fields rather than primitives, so each can be null when the column is empty;
     * compare against Bool constants and allow for null.
     */
    @DatabaseField(columnName = "is_default")
    private Bool isDefault;

    @DatabaseField(columnName = "is_replace")
    private Bool isReplace;

    @DatabaseField(columnName = "is_multi")
    private Bool isMulti;

    @DatabaseField(columnName = "price")
    private BigDecimal price;

    /**
     * BigDecimal, so a fractional minimum quantity keeps its exact decimal value.
     */
    @DatabaseField(columnName = "least_cell_num")
    private BigDecimal leastCellNum;

    @DatabaseField(columnName = "sort")
    private Integer sort;

    public DishSetmeal() {
    }

    public Bool getIsDefault() {
        return isDefault;
    }

    public Bool getIsReplace() {
        return isReplace;
    }

    public Bool getIsMulti() {
        return isMulti;
    }
}
