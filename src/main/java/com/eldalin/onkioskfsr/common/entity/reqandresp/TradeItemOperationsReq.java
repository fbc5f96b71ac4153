package com.eldalin.onkioskfsr.common.entity.reqandresp;

/**
 * Asks for the allowed operations of the items of a trade.
 */
public class TradeItemOperationsReq {
    private long tradeId;

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }
}
