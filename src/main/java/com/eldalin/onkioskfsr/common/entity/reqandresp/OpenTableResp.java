/*
 * Response to opening a table, carrying a list of trade labels and an int open flag, both read and
 * written through plain accessors.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

import com.eldalin.onkioskfsr.common.entity.TradeLabel;

import java.util.ArrayList;

public class OpenTableResp {
    /**
     * Null until set; the getter hands back the stored list itself, so changes to it reach this
     * object.
     */
    private  ArrayList<TradeLabel> tradeLabels;
    /**
     * Plain int that defaults to 0; this class gives its values no meaning.
     */
    private int isOpen;

    public ArrayList<TradeLabel> getTradeLabels() {
        return tradeLabels;
    }

    public void setTradeLabels(ArrayList<TradeLabel> tradeLabels) {
        this.tradeLabels = tradeLabels;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }
}
