package com.eldalin.onkioskfsr.common.entity.reqandresp;

import com.eldalin.onkioskfsr.common.entity.ActivationPointCount;

/**
 * Reply of the activation point count query (top-level JSON, not wrapped in ResponseObject).
 * status 1000 = success.
 */
public class ActivationPointCountResp {
    private int status;
    private String message;
    private ActivationPointCount content;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ActivationPointCount getContent() {
        return content;
    }
}
