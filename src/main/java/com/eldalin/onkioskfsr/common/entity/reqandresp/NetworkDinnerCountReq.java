/*
 * Request carrying only a shop ID. The field is public and also has a plain getter and setter.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

public class NetworkDinnerCountReq {
    public String shopID;

    public void setShopID(String shopID) {
        this.shopID = shopID;
    }

    public String getShopID() {
        return shopID;
    }
}
