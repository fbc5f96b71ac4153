/*
 * Response wrapping a status code and a list of TradeItemOperation entries.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

import java.util.List;

public class TradeItemOperationConfigResp {
    private int status;
    /**
     * Null, not empty, when never set, so check it before iterating.
     */
    private List<TradeItemOperation> content;

    public int getStatus() {
        return status;
    }

    public List<TradeItemOperation> getContent() {
        return content;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setContent(List<TradeItemOperation> content) {
        this.content = content;
    }
}
