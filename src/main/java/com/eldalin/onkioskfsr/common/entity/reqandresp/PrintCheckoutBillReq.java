/*
 * Request to print a checkout bill for a trade, with an op type, an extra string and a cash points
 * value. The class only stores them.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

public class PrintCheckoutBillReq {

    /**
     * A boxed Long, so it can be null if never set, unlike opType, which defaults to 0.
     */
    private Long tradeId;
    private int opType;
    /**
     * A free-form string that this class neither parses nor checks.
     */
    private String extStr;
    private String cashPoints;//积分数

    public Long getTradeId() {
        return tradeId;
    }

    public void setTradeId(Long tradeId) {
        this.tradeId = tradeId;
    }

    public int getOpType() {
        return opType;
    }

    public void setOpType(int opType) {
        this.opType = opType;
    }

    public String getExtStr() {
        return extStr;
    }

    public void setExtStr(String extStr) {
        this.extStr = extStr;
    }

    public String getCashPoints() {
        return cashPoints;
    }

    public void setCashPoints(String cashPoints) {
        this.cashPoints = cashPoints;
    }
}
