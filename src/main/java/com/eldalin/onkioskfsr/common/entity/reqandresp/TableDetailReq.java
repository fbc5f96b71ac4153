package com.eldalin.onkioskfsr.common.entity.reqandresp;

/**
 * Asks for the table details (TableInfo) of the shop.
 */
public class TableDetailReq {
    private long shopId;

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }
}
