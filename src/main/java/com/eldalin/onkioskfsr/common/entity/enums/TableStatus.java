/*
 * Maps EMPTY=0, OCCUPIED=1 and DONE=2 (settled) for ValueEnum and adds valueOf(int) to turn a
 * number back into a known status; __UNKNOWN__ holds a stored code instead.
 */
package com.eldalin.onkioskfsr.common.entity.enums;

import com.eldalin.onkioskfsr.util.ValueEnum;

public enum TableStatus implements ValueEnum<Integer> {
	EMPTY(0),    // 空闲
	OCCUPIED(1),    // 占用
	DONE(2),    // 已结

	@Deprecated
	__UNKNOWN__;

	private final Integer value;

	TableStatus(Integer value) {
		this.value = value;
	}

	TableStatus() {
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
		if (!this.isUnknownEnum())
			throw new UnsupportedOperationException("Must be unknown enum.");
		this.unknownValue = value;
	}

	/** 由数值得到状态, 没有对应的状态时抛出 IllegalArgumentException */
	public static TableStatus valueOf(int value) {
		// Scans in declaration order, returning the first match; the int parameter keeps this
		// apart from the generated valueOf(String).
		for (TableStatus status : values()) {
			// __UNKNOWN__ is skipped even if its stored code matches, so it is never returned.
			if (!status.isUnknownEnum() && status.equalsValue(value)) {
				return status;
			}
		}
		throw new IllegalArgumentException("No TableStatus with value " + value);
	}
}
