package com.eldalin.onkioskfsr.common.entity.reqandresp;

/**
 * Asks for the cashier points of the shop.
 */
public class CashPointReq {
    private String brandIdenty;
    private String shopIdenty;

    public void setBrandIdenty(String brandIdenty) {
        this.brandIdenty = brandIdenty;
    }

    public void setShopIdenty(String shopIdenty) {
        this.shopIdenty = shopIdenty;
    }
}
