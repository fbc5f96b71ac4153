/*
 * Maps code 1 to PRINTED (guest check printed) for ValueEnum; there is no constant for the
 * not-printed case, and __UNKNOWN__ reports whatever code setUnknownValue stored.
 */
package com.eldalin.onkioskfsr.common.entity.enums;

import com.eldalin.onkioskfsr.util.ValueEnum;

public enum GuestPrinted implements ValueEnum<Integer> {
	PRINTED(1),    // 客看单已打印

	@Deprecated
	__UNKNOWN__;

	private final Integer value;

	GuestPrinted(Integer value) {
		this.value = value;
	}

	GuestPrinted() {
		this.value = null;
	}

	@Override
	public Integer value() {
		// Known constants return their fixed code; __UNKNOWN__ returns the stored one, null until
		// set.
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
