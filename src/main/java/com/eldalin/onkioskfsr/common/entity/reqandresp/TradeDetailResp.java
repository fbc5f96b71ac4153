/*
 * Response holding one trade's detail: the Trade entity, its items, the item properties,
 * privileges and customers. Callers read it through getters. Only the privilege and customer lists
 * also have setters, so only those two lists can be replaced after parsing.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

import com.eldalin.onkioskfsr.common.entity.OrderTradePrivilege;
import com.eldalin.onkioskfsr.common.entity.Trade;
import com.eldalin.onkioskfsr.common.entity.TradeCustomerItem;
import com.eldalin.onkioskfsr.common.entity.TradeItem;
import com.eldalin.onkioskfsr.common.entity.TradeItemProperty;

import java.util.List;

/**
 * Detail of a trade: the trade, its items, their properties, privileges and customers.
 */
public class TradeDetailResp {
    private Trade trade;
    private List<TradeItem> tradeItems;
    private List<TradeItemProperty> tradeItemProperties;
    /**
     * Privileges come back as OrderTradePrivilege, a different type from the TradePrivilegeReq
     * that OrderingReq and RefundDishReq send.
     */
    private List<OrderTradePrivilege> tradePrivileges;
    private List<TradeCustomerItem> tradeCustomer;

    public Trade getTrade() {
        return trade;
    }

    public List<TradeItem> getTradeItems() {
        return tradeItems;
    }

    public List<TradeItemProperty> getTradeItemProperties() {
        return tradeItemProperties;
    }

    public List<OrderTradePrivilege> getTradePrivileges() {
        return tradePrivileges;
    }

    /**
     * Replacing this list swaps the reference, and the earlier list object is left as it was.
     */
    public void setTradePrivileges(List<OrderTradePrivilege> tradePrivileges) {
        this.tradePrivileges = tradePrivileges;
    }

    public List<TradeCustomerItem> getTradeCustomer() {
        return tradeCustomer;
    }

    public void setTradeCustomer(List<TradeCustomerItem> tradeCustomer) {
        this.tradeCustomer = tradeCustomer;
    }
}
