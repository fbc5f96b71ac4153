/*
 * Request body that extends TalentTransferReq and puts a login ID inside its nested postData
 * object.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

public class GetShopUserReq extends TalentTransferReq{
    public  Shop postData;

    /**
     * Nested holder for the request payload; postData is null until a caller assigns a Shop
     * instance.
     */
    public static class Shop{

        public String loginId;
    }
}
