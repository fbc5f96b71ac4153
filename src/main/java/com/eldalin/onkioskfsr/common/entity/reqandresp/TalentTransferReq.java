/*
 * Public-field request holding a url and a method string, with no accessors.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

public class TalentTransferReq {
    //请求路径
    public String url;
    public String method;
}
