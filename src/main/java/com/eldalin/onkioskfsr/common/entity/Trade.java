/*
 * A read-only order header: ids, status, total amount, memo, people count and server update time,
 * exposed only through getters.
 */
package com.eldalin.onkioskfsr.common.entity;

import com.eldalin.onkioskfsr.common.entity.enums.TradeStatus;

import java.math.BigDecimal;

/**
 * 订单详情接口返回的订单头
 */
public class Trade {

    private Long id;

    private String uuid;

    private TradeStatus tradeStatus;

    private BigDecimal tradeAmount;

    private String tradeMemo;

    /**
     * This is a boxed Integer, so a missing count stays null rather than 0. Unboxing it without a
     * null check would throw.
     */
    private Integer tradePeopleCount;

    private Long serverUpdateTime;

    public Long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public TradeStatus getTradeStatus() {
        return tradeStatus;
    }

    public BigDecimal getTradeAmount() {
        return tradeAmount;
    }

    public String getTradeMemo() {
        return tradeMemo;
    }

    public Integer getTradePeopleCount() {
        return tradePeopleCount;
    }

    public Long getServerUpdateTime() {
        return serverUpdateTime;
    }
}
