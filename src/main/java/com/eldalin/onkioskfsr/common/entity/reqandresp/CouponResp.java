/*
 * Holds the coupon list in result beside a text code; compare code as the string "1", not as a
 * number.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

import com.eldalin.onkioskfsr.common.entity.Coupon;

import java.util.List;

/**
 * Coupons a customer can use. code "1" = success.
 */
public class CouponResp {
    private String code;
    private List<Coupon> result;

    public String getCode() {
        return code;
    }

    public List<Coupon> getResult() {
        return result;
    }
}
