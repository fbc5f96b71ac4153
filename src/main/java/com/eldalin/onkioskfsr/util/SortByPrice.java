/*
 * Orders trade items from lowest to highest price by the price values' own compareTo; equal prices
 * compare as 0.
 */
package com.eldalin.onkioskfsr.util;

import com.eldalin.onkioskfsr.trade.SingleTradeItem;

import java.util.Comparator;

/**
 * 规格按价格从低到高排序
 */
public class SortByPrice implements Comparator<SingleTradeItem> {

    @Override
    public int compare(SingleTradeItem lhs, SingleTradeItem rhs) {
        return lhs.getPrice().compareTo(rhs.getPrice());
    }
}
