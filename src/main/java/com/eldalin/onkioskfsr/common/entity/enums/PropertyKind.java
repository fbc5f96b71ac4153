/*
 * Maps PROPERTY=1 (cooking method), LABEL=2, STANDARD=3 (size) and MEMO=4 (making request) for
 * ValueEnum; __UNKNOWN__ has no fixed code and answers value() with the code given to
 * setUnknownValue.
 */
package com.eldalin.onkioskfsr.common.entity.enums;

import com.eldalin.onkioskfsr.util.ValueEnum;

public enum PropertyKind implements ValueEnum<Integer> {
	PROPERTY(1),    // 做法
	LABEL(2),    // 标签
	STANDARD(3),    // 规格
	MEMO(4),    // 备注(制作要求)

	@Deprecated
	__UNKNOWN__;

	private final Integer value;

	PropertyKind(Integer value) {
		this.value = value;
	}

	PropertyKind() {
		this.value = null;
	}

	@Override
	public Integer value() {
		// For __UNKNOWN__ this is null until a code is stored.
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
