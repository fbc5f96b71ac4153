/*
 * Maps each kiosk permission to the string code the server uses; it has one constant, for order
 * submission.
 */
package com.eldalin.onkioskfsr.common.entity;

/**
 * 服务器权限码对应的点餐机权限
 */
public enum KioskAuth {
    // 下单
    TradeSubmit("TradeSubmit");

    private final String code;

    KioskAuth(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
