/*
 * Serializable request with string brand and commercial ids, which are null until set, and a long
 * customer id, which defaults to 0.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

import java.io.Serializable;

public class CouponReq implements Serializable {
	private String brandId;
	private String commercialId;
	private long customerId;
	
	public String getBrandId() {
		return brandId;
	}
	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}
	public String getCommercialId() {
		return commercialId;
	}
	public void setCommercialId(String commercialId) {
		this.commercialId = commercialId;
	}
	public long getCustomerId() {
		return customerId;
	}
	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}
	
}
