/*
 * Request to change a trade's people count. It carries the trade id, the new count and a server
 * update time, all set through setters only.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

/**
 * Changes the number of people of a trade.
 */
public class UpdatePeopleCountReq {
    private int peopleCount;
    private long serverUpdateTime;
    /**
     * The trade id is boxed, so it stays null until set.
     */
    private Long tradeId;

    public void setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
    }

    public void setServerUpdateTime(long serverUpdateTime) {
        this.serverUpdateTime = serverUpdateTime;
    }

    public void setTradeId(Long tradeId) {
        this.tradeId = tradeId;
    }
}
