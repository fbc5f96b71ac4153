/*
 * Pairs a customer type code with a customer id. Both are primitives, so absent values read as 0.
 */
package com.eldalin.onkioskfsr.common.entity;

/**
 * 订单上的顾客；customerType 2 为点单顾客，id 为顾客 id
 */
public class TradeCustomerItem2 {

    private int customerType;

    private long id;

    public int getCustomerType() {
        return customerType;
    }

    public long getId() {
        return id;
    }
}
