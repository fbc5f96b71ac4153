/*
 * Maps SALE=1 and CLEAR=2 (sold out) for ValueEnum; __UNKNOWN__ carries no fixed code and answers
 * value() with the code last given to setUnknownValue.
 */
package com.eldalin.onkioskfsr.common.entity.enums;

import com.eldalin.onkioskfsr.util.ValueEnum;

public enum ClearStatus implements ValueEnum<Integer> {
	SALE(1),    // 在售
	CLEAR(2),    // 估清(售完)

	@Deprecated
	__UNKNOWN__;

	private final Integer value;

	ClearStatus(Integer value) {
		this.value = value;
	}

	ClearStatus() {
		this.value = null;
	}

	@Override
	public Integer value() {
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
		// __UNKNOWN__ is a single shared constant, so the code stored here is seen by every holder
		// of it.
		if (!this.isUnknownEnum())
			throw new UnsupportedOperationException("Must be unknown enum.");
		this.unknownValue = value;
	}
}
