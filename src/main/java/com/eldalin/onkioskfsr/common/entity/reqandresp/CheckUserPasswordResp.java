/*
 * Response extending TalentTransferResp with one public int result, which is 0 until set.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

public class CheckUserPasswordResp extends TalentTransferResp {
    public int result;
}
