package com.eldalin.onkioskfsr.common.entity.reqandresp;

/**
 * Asks for the detail of a trade.
 */
public class TradeDetailReq {
    private long tableId;
    private long tradeId;

    public void setTableId(long tableId) {
        this.tableId = tableId;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }
}
