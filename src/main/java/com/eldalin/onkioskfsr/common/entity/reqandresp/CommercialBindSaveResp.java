package com.eldalin.onkioskfsr.common.entity.reqandresp;

/**
 * Reply of binding the device to the shop (top-level JSON). status 1000 = success.
 */
public class CommercialBindSaveResp {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
