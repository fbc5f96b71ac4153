/*
 * Response that extends TalentTransferResp and adds a list of UserInfo records in its data field.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

import com.eldalin.onkioskfsr.common.entity.UserInfo;

import java.util.List;

public class GetShopUserResp extends TalentTransferResp{

    public List<UserInfo> data;
}
