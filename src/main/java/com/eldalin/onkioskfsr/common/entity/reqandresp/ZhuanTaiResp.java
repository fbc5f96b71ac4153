package com.eldalin.onkioskfsr.common.entity.reqandresp;

/**
 * 转台的结果
 */
public class ZhuanTaiResp {

}
