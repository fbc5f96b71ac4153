/*
 * Request body for clearing one table, with the operator and the client time attached.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

/**
 * Clears a table (清台).
 */
public class ClearTableReq {
    private long tableId;
    /**
     * Primitive fields such as clientUpdateTime and updatorId hold 0 when never set.
     */
    private long clientUpdateTime;
    private String updatorName;
    private long updatorId;

    public void setTableId(long tableId) {
        this.tableId = tableId;
    }

    public void setClientUpdateTime(long clientUpdateTime) {
        this.clientUpdateTime = clientUpdateTime;
    }

    public void setUpdatorName(String updatorName) {
        this.updatorName = updatorName;
    }

    public void setUpdatorId(long updatorId) {
        this.updatorId = updatorId;
    }
}
