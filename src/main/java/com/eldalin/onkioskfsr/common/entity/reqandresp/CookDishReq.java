/*
 * Request body naming the trade, the cash points, the operator and the TradeItem entities to fire.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

import com.eldalin.onkioskfsr.common.entity.TradeItem;

import java.util.List;

/**
 * Fires (起菜) the given items of a trade.
 */
public class CookDishReq {
    private Long tradeId;
    /** 收银点集 */
    private String cashPoints;
    private String userName;
    private List<TradeItem> tradeItems;

    public void setTradeId(Long tradeId) {
        this.tradeId = tradeId;
    }

    public void setCashPoints(String cashPoints) {
        this.cashPoints = cashPoints;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setTradeItems(List<TradeItem> tradeItems) {
        // Stores the caller's list itself, not a copy, so later changes to that list show up in
        // the request.
        this.tradeItems = tradeItems;
    }
}
