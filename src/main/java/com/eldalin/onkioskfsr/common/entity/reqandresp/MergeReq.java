/*
 * Carries the source and target order and table IDs for a table merge, plus the cash points and
 * user name.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

/**
 * 并桌请求参数类
 */
public class MergeReq {
    /**
     * Held as a String, not a number; the class neither parses nor validates it.
     */
    private String cashPoints;
    /**
     * The from-IDs name the source order and table and the to-IDs name the target. Being boxed
     * Longs, any of them can be null if never set.
     */
    private Long fromOrderId;
    private Long fromTableId;
    private Long toOrderId;
    private Long toTableId;
    private String userName;

    public String getCashPoints() {
        return cashPoints;
    }

    public void setCashPoints(String cashPoints) {
        this.cashPoints = cashPoints;
    }

    public Long getFromOrderId() {
        return fromOrderId;
    }

    public void setFromOrderId(Long fromOrderId) {
        this.fromOrderId = fromOrderId;
    }

    public Long getFromTableId() {
        return fromTableId;
    }

    public void setFromTableId(Long fromTableId) {
        this.fromTableId = fromTableId;
    }

    public Long getToOrderId() {
        return toOrderId;
    }

    public void setToOrderId(Long toOrderId) {
        this.toOrderId = toOrderId;
    }

    public Long getToTableId() {
        return toTableId;
    }

    public void setToTableId(Long toTableId) {
        this.toTableId = toTableId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
