package com.eldalin.onkioskfsr.common.entity.reqandresp;

/**
 * The QR code content of a payment.
 */
public class GeneratePayUrlResp {
    private String qrCode;

    public String getQrCode() {
        return qrCode;
    }
}
