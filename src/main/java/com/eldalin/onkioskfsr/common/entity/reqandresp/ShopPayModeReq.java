package com.eldalin.onkioskfsr.common.entity.reqandresp;

/**
 * Asks for the pay modes of the shop.
 */
public class ShopPayModeReq {
    private String shopID;

    public void setShopID(String shopID) {
        this.shopID = shopID;
    }
}
