/*
 * Request body for placing an order or adding dishes to a trade. It bundles the trade header
 * (TradeReq), extra trade data, the items and their properties, privileges, customers and print
 * operations. Callers fill it only through setters, and only tradeItems can be read back.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

import com.eldalin.onkioskfsr.common.entity.TradeCustomerItem;
import com.eldalin.onkioskfsr.common.entity.TradeItem;
import com.eldalin.onkioskfsr.common.entity.TradeItemProperty;

import java.util.List;

/**
 * Orders (下单) or adds dishes (加菜) to a trade.
 */
public class OrderingReq {
    private long clientUpdateTime;
    private String creatorId;
    private String creatorName;
    private TradeExtraReq tradeExtra;
    /**
     * The print flag is an int, not a boolean, so the caller passes whatever value the receiving
     * side expects.
     */
    private int isPrint;
    private long updatorId;
    private String updatorName;
    private TradeReq tradeReq;
    /**
     * Items and their properties travel as two parallel lists rather than nested, so each property
     * list must be kept in step with tradeItems by the caller.
     */
    private List<TradeItem> tradeItems;
    private List<TradeItemProperty> tradeItemProperties;
    private List<PrintCheckoutBillReq> printOperations;
    private List<TradePrivilegeReq> tradePrivileges;
    private List<TradeCustomerItem> tradeCustomer;

    public void setClientUpdateTime(long clientUpdateTime) {
        this.clientUpdateTime = clientUpdateTime;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setTradeExtra(TradeExtraReq tradeExtra) {
        this.tradeExtra = tradeExtra;
    }

    public void setIsPrint(int isPrint) {
        this.isPrint = isPrint;
    }

    public void setUpdatorId(long updatorId) {
        this.updatorId = updatorId;
    }

    public void setUpdatorName(String updatorName) {
        this.updatorName = updatorName;
    }

    public void setTradeReq(TradeReq tradeReq) {
        this.tradeReq = tradeReq;
    }

    /**
     * This is the only getter in the class. It returns the stored list itself, so a caller that
     * changes it changes this request's items.
     */
    public List<TradeItem> getTradeItems() {
        return tradeItems;
    }

    public void setTradeItems(List<TradeItem> tradeItems) {
        this.tradeItems = tradeItems;
    }

    public void setTradeItemProperties(List<TradeItemProperty> tradeItemProperties) {
        this.tradeItemProperties = tradeItemProperties;
    }

    public void setPrintOperations(List<PrintCheckoutBillReq> printOperations) {
        this.printOperations = printOperations;
    }

    public void setTradePrivileges(List<TradePrivilegeReq> tradePrivileges) {
        this.tradePrivileges = tradePrivileges;
    }

    public void setTradeCustomer(List<TradeCustomerItem> tradeCustomer) {
        this.tradeCustomer = tradeCustomer;
    }
}
