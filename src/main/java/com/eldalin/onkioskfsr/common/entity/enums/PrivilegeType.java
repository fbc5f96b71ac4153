/*
 * Maps eight privilege kinds, from DISCOUNT=1 to EXTRA_CHARGE=8 in declaration order, to their
 * codes for ValueEnum, so surcharges share one code space with discounts; __UNKNOWN__ reports
 * whatever code setUnknownValue stored.
 */
package com.eldalin.onkioskfsr.common.entity.enums;

import com.eldalin.onkioskfsr.util.ValueEnum;

public enum PrivilegeType implements ValueEnum<Integer> {
	DISCOUNT(1),    // 折扣
	REBATE(2),    // 折让
	FREE(3),    // 赠送
	AUTO_DISCOUNT(4),    // 会员折扣
	MEMBERSHIP(5),    // 会员价
	COUPON(6),    // 优惠券
	INTEGRAL(7),    // 积分抵现
	EXTRA_CHARGE(8),    // 附加费

	@Deprecated
	__UNKNOWN__;

	private final Integer value;

	PrivilegeType(Integer value) {
		this.value = value;
	}

	/**
	 * Only __UNKNOWN__ is built here, with a null fixed value.
	 */
	PrivilegeType() {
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
}
