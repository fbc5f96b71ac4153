/*
 * Request for a WeChat pay URL, holding the pay method, fee, product description, actor and sign.
 * The source code is fixed, and the fields are set and read through accessors.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

import java.math.BigDecimal;

public class GetWechatPayUrlReq {
	
	private int payMethodType;
	/**
	 * Starts as "105" and stays public, so it can be changed directly or through setSourceCode.
	 */
	public String sourceCode = "105";
	/**
	 * BigDecimal keeps the fee exact; it is null until setPayFee is called.
	 */
	private BigDecimal payFee;
	public String sign;
	private String productDesc;
	private String actorId;
	private String actorName;
	
	public int getPayMethodType() {
		return payMethodType;
	}

	public void setPayMethodType(int payMethodType) {
		this.payMethodType = payMethodType;
	}

	public String getSourceCode() {
		// Returns the literal "105" whatever setSourceCode or direct assignment stored, so the
		// field value never reaches callers of this getter.
		return "105";
	}

	public void setSourceCode(String sourceCode) {
		this.sourceCode = sourceCode;
	}

	public BigDecimal getPayFee() {
		return payFee;
	}

	public void setPayFee(BigDecimal payFee) {
		this.payFee = payFee;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	/**
	 * Returns the stored sign as is, which is null if none was set; the empty-string start value
	 * is always overwritten.
	 */
	public String getSign() {
		String req="";
		try {
			req=this.sign;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return req;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public String getActorId() {
		return actorId;
	}

	public void setActorId(String actorId) {
		this.actorId = actorId;
	}

	public String getActorName() {
		return actorName;
	}

	public void setActorName(String actorName) {
		this.actorName = actorName;
	}
}
