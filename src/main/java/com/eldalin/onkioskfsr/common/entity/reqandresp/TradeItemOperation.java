/*
 * Pairs a trade item id with the TradeItemOperationType to apply to it.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

import com.eldalin.onkioskfsr.common.entity.enums.TradeItemOperationType;

public class TradeItemOperation {
    private Long tradeItemId; // 整形id

    /**
     * Null until set; the allowed values are those of the TradeItemOperationType enum.
     */
    private TradeItemOperationType opType;

    public Long getTradeItemId() {
        return tradeItemId;
    }

    public void setTradeItemId(Long tradeItemId) {
        this.tradeItemId = tradeItemId;
    }

    public TradeItemOperationType getOpType() {
        return opType;
    }

    public void setOpType(TradeItemOperationType opType) {
        this.opType = opType;
    }
}
