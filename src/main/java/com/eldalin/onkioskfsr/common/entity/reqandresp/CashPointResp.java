/*
 * Wraps the cash point list of a reply in data; data stays null if it was never filled.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

import com.eldalin.onkioskfsr.common.entity.CashPoint;

import java.util.List;

/**
 * Cashier points of the shop.
 */
public class CashPointResp {
    private List<CashPoint> data;

    public List<CashPoint> getData() {
        return data;
    }
}
