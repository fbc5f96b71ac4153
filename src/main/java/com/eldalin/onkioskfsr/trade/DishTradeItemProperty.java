/*
 * Adds a property type id to the base trade item property and defines when two properties count as
 * the same selection; deepClone copies one through serialization.
 */
package com.eldalin.onkioskfsr.trade;

import com.eldalin.onkioskfsr.common.entity.TradeItemProperty;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 菜品属性Item
 *
 */

public class DishTradeItemProperty extends TradeItemProperty
{
    private long propertyTypeId;

    public long getPropertyTypeId() {
        return propertyTypeId;
    }

    public void setPropertyTypeId(long propertyTypeId) {
        this.propertyTypeId = propertyTypeId;
    }

    /**
     * Matches on property type by ==, on UUID and name case-insensitively, and on price and
     * quantity by compareTo, so 1.5 equals 1.50. propertyTypeId is not part of the match.
     */
    public boolean compare(Object obj) {
		if (obj == null) {
			return false;
		}

		if (obj instanceof DishTradeItemProperty) {
			DishTradeItemProperty item1 = (DishTradeItemProperty) obj;
			return item1.getPropertyType() == this.getPropertyType()
					&& item1.getPropertyUuid().equalsIgnoreCase(
							this.getPropertyUuid())
					&& item1.getPropertyName().equalsIgnoreCase(
							this.getPropertyName())
					&& item1.getPrice().compareTo(this.getPrice()) == 0
					&& item1.getQuantity().compareTo(this.getQuantity()) == 0;
		}

		return false;
	}

	public Object deepClone() throws Exception
	{
		// 将对象写到流里
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ObjectOutputStream oo = new ObjectOutputStream(bo);
		oo.writeObject(this);
		// 从流里读出来
		ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
		ObjectInputStream oi = new ObjectInputStream(bi);
		return (oi.readObject());
	}

	/**
	 * Routes equals through compare, so list lookups such as contains and indexOf use the same
	 * rule.
	 */
	@Override
	public boolean equals(Object obj)
	{
		return compare(obj);
	}

}
