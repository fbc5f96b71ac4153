/*
 * Dish property entity (spec, cooking method, note or tag, by PropertyKind) mapped by ORMLite,
 * plus an in-memory property type name. formatTradeItemProperty copies the property's identity and
 * surcharge into a new DishTradeItemProperty for an order line. equals and hashCode treat two
 * instances as the same when they share an id or, if neither has an id, a uuid, so copies from
 * separate loads compare equal and collapse in hash sets.
 */
package com.eldalin.onkioskfsr.common.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.eldalin.onkioskfsr.common.entity.base.BasicEntityBase;
import com.eldalin.onkioskfsr.common.entity.enums.Bool;
import com.eldalin.onkioskfsr.common.entity.enums.PropertyKind;
import com.eldalin.onkioskfsr.common.entity.enums.StatusFlag;
import com.eldalin.onkioskfsr.trade.DishTradeItemProperty;

import java.math.BigDecimal;
import java.util.UUID;

/**
 * 菜品属性：规格、做法、备注、标签（PropertyKind）
 */
@DatabaseTable(tableName = "DishProperty")
public class DishProperty extends BasicEntityBase {

    @DatabaseField(columnName = "uuid")
    private String uuid;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "alias_name")
    private String aliasName;

    @DatabaseField(columnName = "property_kind")
    private PropertyKind propertyKind;

    @DatabaseField(columnName = "property_type_id")
    private Long propertyTypeId;

    /**
     * May be null; formatTradeItemProperty treats null as zero.
     */
    @DatabaseField(columnName = "reprice")
    private BigDecimal reprice;

    @DatabaseField(columnName = "sort")
    private Integer sort;

    @DatabaseField(columnName = "enabled_flag")
    private Bool enabledFlag;

    // 属性类型名称，不入库
    private String propertyTypeName;

    public DishProperty() {
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public PropertyKind getPropertyKind() {
        return propertyKind;
    }

    public void setPropertyKind(PropertyKind propertyKind) {
        this.propertyKind = propertyKind;
    }

    public Long getPropertyTypeId() {
        return propertyTypeId;
    }

    public void setPropertyTypeName(String propertyTypeName) {
        this.propertyTypeName = propertyTypeName;
    }

    public BigDecimal getReprice() {
        return reprice;
    }

    public void setReprice(BigDecimal reprice) {
        this.reprice = reprice;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    /**
     * 格式化成交易属性：数量 1，金额为加价
     */
    public DishTradeItemProperty formatTradeItemProperty() {
        DishTradeItemProperty itemProperty = new DishTradeItemProperty();
        // Each call makes a new item uuid: a random UUID with hyphens removed, 32 hex characters,
        // so repeated calls on the same property give different item uuids.
        itemProperty.setUuid(UUID.randomUUID().toString().replaceAll("-", ""));
        itemProperty.setPropertyUuid(getUuid());
        itemProperty.setPropertyName(getName());
        itemProperty.setPropertyType(getPropertyKind());
        // A null surcharge becomes BigDecimal.ZERO, so price and amount are never null. A reprice
        // of 2.50 gives price 2.50, quantity 1 and amount 2.50.
        BigDecimal price = getReprice() == null ? BigDecimal.ZERO : getReprice();
        itemProperty.setPrice(price);
        itemProperty.setQuantity(BigDecimal.ONE);
        itemProperty.setAmount(price);
        itemProperty.setStatusFlag(StatusFlag.VALID);
        // The client update time is the wall-clock milliseconds at the moment of conversion.
        itemProperty.setClientUpdateTime(System.currentTimeMillis());
        return itemProperty;
    }

    /**
     * 同一属性（id 相同，无 id 时 uuid 相同）视为相等
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DishProperty)) {
            return false;
        }
        DishProperty other = (DishProperty) o;
        // If either side has an id, the ids decide: id 5 against id 5 is equal, while id 5 against
        // a null id is not, even when the uuids match.
        if (getId() != null || other.getId() != null) {
            return getId() != null && getId().equals(other.getId());
        }
        // When both ids are null, the uuids must match. Two instances whose uuids are both null
        // are unequal unless they are the same object.
        return uuid != null && uuid.equals(other.uuid);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: a property with an id hashes by id, one without hashes by
        // uuid, and the hash is 0 when both are null.
        if (getId() != null) {
            return getId().hashCode();
        }
        return uuid != null ? uuid.hashCode() : 0;
    }
}
