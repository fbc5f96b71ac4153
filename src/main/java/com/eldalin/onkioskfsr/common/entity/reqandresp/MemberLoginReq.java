/*
 * Login request with five string fields: brand, client type, commercial, login ID and login type.
 * It is Serializable and every field uses a plain getter and setter with no checks. All fields
 * start null, so a caller must set each value the receiving side expects before sending.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

import java.io.Serializable;

public class MemberLoginReq implements Serializable {

	private String brandId;
	private String clientType;
	private String commercialId;
	private String loginId;
	private String loginType;


	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public String getCommercialId() {
		return commercialId;
	}

	public void setCommercialId(String commercialId) {
		this.commercialId = commercialId;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

}
