package com.eldalin.onkioskfsr.common.entity.reqandresp;

/**
 * Asks for the trade labels of a table.
 */
public class TradeLabelReq {
    private long tableId;

    public void setTableId(long tableId) {
        this.tableId = tableId;
    }
}
