/*
 * Request body for a payment QR code in which every field, ids and amounts alike, is a String, so
 * callers format numbers themselves, e.g. trade id 42 as "42".
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

/**
 * Asks for the QR code of a payment.
 */
public class GeneratePayUrlReq {
    private String deviceIdenty;
    /**
     * exemptAmount and usefulAmount are held in whatever text form the caller chooses; nothing
     * here checks that they are numbers.
     */
    private String exemptAmount;
    private String payModeId;
    private String tradeId;
    private String updatorId;
    private String updatorName;
    private String usefulAmount;

    public void setDeviceIdenty(String deviceIdenty) {
        this.deviceIdenty = deviceIdenty;
    }

    public void setExemptAmount(String exemptAmount) {
        this.exemptAmount = exemptAmount;
    }

    public void setPayModeId(String payModeId) {
        this.payModeId = payModeId;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public void setUpdatorId(String updatorId) {
        this.updatorId = updatorId;
    }

    public void setUpdatorName(String updatorName) {
        this.updatorName = updatorName;
    }

    public void setUsefulAmount(String usefulAmount) {
        this.usefulAmount = usefulAmount;
    }
}
