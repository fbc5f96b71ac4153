/*
 * Carries the print instructions built when an order is placed. Label lines are held as full
 * DishTradeItem objects, while customer-ticket and kitchen-ticket lines are held only as uuid
 * strings, plus two int flags. The class has setters only, so it is filled and then handed on
 * whole.
 */
package com.eldalin.onkioskfsr.common.entity;

import com.eldalin.onkioskfsr.trade.DishTradeItem;

import java.util.List;

/**
 * 下单打印指令：客看单、厨打单和标签的订单行
 */
public class PrintOperationUuids {

    private List<DishTradeItem> tradeItemLabelList;

    private List<String> tradeItemCustomList;

    private List<String> tradeItemKitchenList;

    private int firstCustom;

    private int firstKitchen;

    public void setTradeItemLabelList(List<DishTradeItem> tradeItemLabelList) {
        this.tradeItemLabelList = tradeItemLabelList;
    }

    public void setTradeItemCustomList(List<String> tradeItemCustomList) {
        this.tradeItemCustomList = tradeItemCustomList;
    }

    public void setTradeItemKitchenList(List<String> tradeItemKitchenList) {
        this.tradeItemKitchenList = tradeItemKitchenList;
    }

    public void setFirstCustom(int firstCustom) {
        this.firstCustom = firstCustom;
    }

    public void setFirstKitchen(int firstKitchen) {
        this.firstKitchen = firstKitchen;
    }

    public PrintOperationUuids() {
    }
}
