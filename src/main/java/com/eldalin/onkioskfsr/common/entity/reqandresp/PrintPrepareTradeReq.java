/*
 * Request to print a trade's pre-bill. It names the operator, the trade and a cash point, and is
 * filled through setters with no getters.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

/**
 * Prints the pre-bill of a trade.
 */
public class PrintPrepareTradeReq {
    /** 操作员的id */
    private long creatorId;
    private String creatorName;
    /**
     * The trade id is boxed, so it stays null until it is set, while the primitive creatorId
     * defaults to 0.
     */
    private Long tradeId;
    private String cashPoints;

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setTradeId(Long tradeId) {
        this.tradeId = tradeId;
    }

    public void setCashPoints(String cashPoints) {
        this.cashPoints = cashPoints;
    }
}
