/*
 * Serializable request body carrying a brand id and a shop id as primitive longs.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

import java.io.Serializable;

public class TradeLableListReq implements Serializable {
    /**
     * Both ids read 0 when never set, which looks the same as a real id of 0.
     */
    private long brandId;
    private long shopId;

    public long getBrandId() {
        return brandId;
    }

    public void setBrandId(long brandId) {
        this.brandId = brandId;
    }

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

}
