/*
 * Request body for opening a trade on a table, with head count, client create time, creator and a
 * trade number.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

/**
 * Opens a trade on a table (开台).
 */
public class OpenTableReq {
    private long tableId;
    /**
     * Head count is kept under the field name pepoleCount; as an int it is 0 when never set.
     */
    private int pepoleCount;
    private long clientCreateTime;
    private String creatorName;
    private long creatorId;
    private String tradeNo;

    public void setTableId(long tableId) {
        this.tableId = tableId;
    }

    public void setPepoleCount(int pepoleCount) {
        this.pepoleCount = pepoleCount;
    }

    public void setClientCreateTime(long clientCreateTime) {
        this.clientCreateTime = clientCreateTime;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }
}
