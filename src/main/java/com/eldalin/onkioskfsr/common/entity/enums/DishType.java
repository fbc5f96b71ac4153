/*
 * Maps SINGLE=0, COMBO=1 and EXTRA=2 for ValueEnum; __UNKNOWN__ has no fixed code and reports the
 * code last passed to setUnknownValue.
 */
package com.eldalin.onkioskfsr.common.entity.enums;

import com.eldalin.onkioskfsr.util.ValueEnum;

public enum DishType implements ValueEnum<Integer> {
	SINGLE(0),    // 单品
	COMBO(1),    // 套餐
	EXTRA(2),    // 配料

	@Deprecated
	__UNKNOWN__;

	private final Integer value;

	DishType(Integer value) {
		this.value = value;
	}

	DishType() {
		this.value = null;
	}

	@Override
	public Integer value() {
		// Since 0 is SINGLE's code, a null returned by __UNKNOWN__ with nothing stored is not 0;
		// unboxing that null throws NullPointerException.
		return this.isUnknownEnum() ? this.unknownValue : this.value;
	}

	@Override
	public boolean equalsValue(Integer value) {
		return ValueEnum.Eq.equalsValue(this, value);
	}

	@Override
	public boolean isUnknownEnum() {
		return this == __UNKNOWN__;
	}

	// Value held by the unknown enum instance.
	private Integer unknownValue;

	@Override
	public void setUnknownValue(Integer value) {
		if (!this.isUnknownEnum())
			throw new UnsupportedOperationException("Must be unknown enum.");
		this.unknownValue = value;
	}
}
