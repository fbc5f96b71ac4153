/*
 * Trade header sent inside OrderingReq. It holds ids, the amounts as BigDecimal, a memo, the
 * people count, the source and the server update time. Only the privilege and sale amounts and the
 * uuid can be read back.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

import java.math.BigDecimal;

/**
 * The trade part of OrderingReq. tradeAmount = privilegeAmount + saleAmount.
 */
public class TradeReq {
    /**
     * The id is boxed and can be null, unlike the primitive counts and times, which default to 0.
     */
    private Long id;
    private String tradeNo;
    /**
     * The SKU kind count is kept as a String, not a number, so the caller formats it.
     */
    private String skuKindCount;
    /** 优惠金额 */
    private BigDecimal privilegeAmount;
    private BigDecimal dishAmount;
    private BigDecimal saleAmount;
    /**
     * Nothing here computes or checks the sum stated above. The setter stores whatever amount the
     * caller passes, so the caller derives it from the two amounts it also sets.
     */
    private BigDecimal tradeAmount;
    private String tradeMemo;
    private int tradePeopleCount;
    private int source;
    private long serverUpdateTime;
    /**
     * The uuid is the only identifier here with both a getter and a setter, so callers can read it
     * back after building the request.
     */
    private String uuid;

    public void setId(Long id) {
        this.id = id;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public void setSkuKindCount(String skuKindCount) {
        this.skuKindCount = skuKindCount;
    }

    public BigDecimal getPrivilegeAmount() {
        return privilegeAmount;
    }

    public void setPrivilegeAmount(BigDecimal privilegeAmount) {
        this.privilegeAmount = privilegeAmount;
    }

    public void setDishAmount(BigDecimal dishAmount) {
        this.dishAmount = dishAmount;
    }

    public BigDecimal getSaleAmount() {
        return saleAmount;
    }

    public void setSaleAmount(BigDecimal saleAmount) {
        this.saleAmount = saleAmount;
    }

    public void setTradeAmount(BigDecimal tradeAmount) {
        this.tradeAmount = tradeAmount;
    }

    public void setTradeMemo(String tradeMemo) {
        this.tradeMemo = tradeMemo;
    }

    public void setTradePeopleCount(int tradePeopleCount) {
        this.tradePeopleCount = tradePeopleCount;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setServerUpdateTime(long serverUpdateTime) {
        this.serverUpdateTime = serverUpdateTime;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
