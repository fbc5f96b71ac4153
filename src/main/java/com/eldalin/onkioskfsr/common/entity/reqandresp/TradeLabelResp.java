/*
 * Response holding a list of the entity TradeLabel type, not the nested
 * TradeLableListResp.TradeLabel.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

import com.eldalin.onkioskfsr.common.entity.TradeLabel;

import java.util.List;

public class TradeLabelResp {

    private List<TradeLabel> tradeLabels;

    public List<TradeLabel> getTradeLabels() {
        return tradeLabels;
    }

    public void setTradeLabels(List<TradeLabel> tradeLabels) {
        this.tradeLabels = tradeLabels;
    }
}
