/*
 * Request extending TalentTransferReq whose postData carries an account id and a login id as
 * strings.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

public class GetShopUserPermissionReq extends TalentTransferReq {
    public ShopAndUser postData;

    public static class ShopAndUser {
        public String accountId;
        public String loginId;
    }
}
