/*
 * Request to return items of a trade. It carries the operator doing the update, a print flag, a
 * client timestamp, the full Trade entity, and the items with their properties, privileges,
 * customers and print operations. It is filled through setters only, with no getters.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

import com.eldalin.onkioskfsr.common.entity.Trade;
import com.eldalin.onkioskfsr.common.entity.TradeCustomerItem;
import com.eldalin.onkioskfsr.common.entity.TradeItem;
import com.eldalin.onkioskfsr.common.entity.TradeItemProperty;

import java.util.List;

/**
 * Returns (退菜) items of a trade.
 */
public class RefundDishReq {
    /**
     * Only update-side operator fields exist here, unlike OrderingReq, which also carries creator
     * fields.
     */
    private long updatorId;
    private String updatorName;
    private int isPrint;
    private long clientUpdateTime;
    private List<TradeItem> tradeItems;
    /**
     * This carries the whole Trade entity, whereas OrderingReq sends the trade header as a
     * TradeReq.
     */
    private Trade trade;
    private List<TradeItemProperty> tradeItemProperties;
    private List<PrintCheckoutBillReq> printOperations;
    private List<TradePrivilegeReq> tradePrivileges;
    /**
     * The name is plural, tradeCustomers, while OrderingReq names the same element type
     * tradeCustomer.
     */
    private List<TradeCustomerItem> tradeCustomers;

    public void setUpdatorId(long updatorId) {
        this.updatorId = updatorId;
    }

    public void setUpdatorName(String updatorName) {
        this.updatorName = updatorName;
    }

    public void setIsPrint(int isPrint) {
        this.isPrint = isPrint;
    }

    public void setClientUpdateTime(long clientUpdateTime) {
        this.clientUpdateTime = clientUpdateTime;
    }

    public void setTradeItems(List<TradeItem> tradeItems) {
        this.tradeItems = tradeItems;
    }

    public void setTrade(Trade trade) {
        this.trade = trade;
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

    public void setTradeCustomers(List<TradeCustomerItem> tradeCustomers) {
        this.tradeCustomers = tradeCustomers;
    }
}
