/*
 * Member levels 1 to 5, each carrying its integer through ValueEnum. __UNKNOWN__ has no fixed
 * value and instead reports whatever was stored with setUnknownValue.
 */
package com.eldalin.onkioskfsr.customer;

import com.eldalin.onkioskfsr.util.ValueEnum;

public enum MemberLevelEnum implements ValueEnum<Integer> {
	JUNIOR(1),      // 初级会员
	INTERMEDIATE(2),    // 中级会员
	SENIOR(3),        // 高级会员
	SUPER(4),    // 超级会员
	DIAMOND(5),    // 钻石会员

	@Deprecated
	__UNKNOWN__;

	private final Integer value;

	MemberLevelEnum(Integer value) {
		this.value = value;
	}

	MemberLevelEnum() {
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
		// Only __UNKNOWN__ may hold a stored value; every other constant throws here.
		if (!this.isUnknownEnum())
			throw new UnsupportedOperationException("Must be unknown enum.");
		this.unknownValue = value;
	}
}
