/*
 * Public-field reply with two parallel message and id pairs, a code and a success flag.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

public class TalentTransferResp {
    public int code;

    public String message;

    public String messageId;

    public String msg;

    public String msgId;

    public boolean success;
}
