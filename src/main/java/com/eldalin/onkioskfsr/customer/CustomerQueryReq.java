package com.eldalin.onkioskfsr.customer;

/**
 * Looks a customer up by mobile.
 */
public class CustomerQueryReq {
	private String mobile;

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
