/*
 * Response extending TalentTransferResp with a public list of strings in data, null until set.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

import java.util.List;

public class GetShopUserPermissionResp extends TalentTransferResp {

    public List<String> data;
}
