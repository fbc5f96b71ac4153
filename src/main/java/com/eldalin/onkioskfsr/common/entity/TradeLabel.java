/*
 * A mutable snapshot of the order bound to a table: order id, number, uuid and serial number,
 * several int status codes, the table link, people count, server create and update times, memo,
 * customers and chosen free-dish uuids. The statuses are raw ints rather than enums, so their
 * meaning sits with the code that sets and reads them. tradeSource, tradePayStatus and
 * selectedFreeDishUuids have setters but no getters, while tradeCustomers has a getter but no
 * setter.
 */
package com.eldalin.onkioskfsr.common.entity;

import java.util.List;

/**
 * 桌台当前绑定的订单
 */
public class TradeLabel {

    /**
     * Ids, counts, statuses and times here are primitives, so an unset value reads as 0, not null.
     */
    private long tradeId;

    private String tradeNo;

    private String serialNumber;

    private int tradeStatus;

    private int orderingStatus;

    private int tradeSource;

    private int tradePayStatus;

    private long tradeTableId;

    private String tradeTableUuid;

    private String tradeUuid;

    private int tradePeopleCount;

    private long tradeServerCreateTime;

    private long tradeServerUpdateTime;

    private String tradeMemo;

    /**
     * There is no setter and no initializer, so getTradeCustomers returns null unless the field is
     * filled directly. Check for null before iterating.
     */
    private List<TradeCustomerItem2> tradeCustomers;

    /**
     * The setter stores the given list reference, so later changes the caller makes to that list
     * show through here.
     */
    private List<String> selectedFreeDishUuids;

    public long getTradeId() {
        return tradeId;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getTradeStatus() {
        return tradeStatus;
    }

    public int getOrderingStatus() {
        return orderingStatus;
    }

    public long getTradeTableId() {
        return tradeTableId;
    }

    public String getTradeTableUuid() {
        return tradeTableUuid;
    }

    public String getTradeUuid() {
        return tradeUuid;
    }

    public int getTradePeopleCount() {
        return tradePeopleCount;
    }

    public long getTradeServerCreateTime() {
        return tradeServerCreateTime;
    }

    public long getTradeServerUpdateTime() {
        return tradeServerUpdateTime;
    }

    public String getTradeMemo() {
        return tradeMemo;
    }

    public List<TradeCustomerItem2> getTradeCustomers() {
        return tradeCustomers;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setTradeStatus(int tradeStatus) {
        this.tradeStatus = tradeStatus;
    }

    public void setOrderingStatus(int orderingStatus) {
        this.orderingStatus = orderingStatus;
    }

    public void setTradeSource(int tradeSource) {
        this.tradeSource = tradeSource;
    }

    public void setTradePayStatus(int tradePayStatus) {
        this.tradePayStatus = tradePayStatus;
    }

    public void setTradeTableId(long tradeTableId) {
        this.tradeTableId = tradeTableId;
    }

    public void setTradeTableUuid(String tradeTableUuid) {
        this.tradeTableUuid = tradeTableUuid;
    }

    public void setTradeUuid(String tradeUuid) {
        this.tradeUuid = tradeUuid;
    }

    public void setTradePeopleCount(int tradePeopleCount) {
        this.tradePeopleCount = tradePeopleCount;
    }

    public void setTradeServerCreateTime(long tradeServerCreateTime) {
        this.tradeServerCreateTime = tradeServerCreateTime;
    }

    public void setTradeServerUpdateTime(long tradeServerUpdateTime) {
        this.tradeServerUpdateTime = tradeServerUpdateTime;
    }

    public void setTradeMemo(String tradeMemo) {
        this.tradeMemo = tradeMemo;
    }

    public void setSelectedFreeDishUuids(List<String> selectedFreeDishUuids) {
        this.selectedFreeDishUuids = selectedFreeDishUuids;
    }
}
