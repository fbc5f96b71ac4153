/*
 * Result of a pay-URL request: an out trade number and the pay URL. Both start null and are set
 * and read through plain accessors.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

public class GetWechatPayUrlResp {

	private String outTradeNo;
	private String payUrl;
	public String getOutTradeNo() {
		return outTradeNo;
	}
	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}
	public String getPayUrl() {
		return payUrl;
	}
	public void setPayUrl(String payUrl) {
		this.payUrl = payUrl;
	}
}
