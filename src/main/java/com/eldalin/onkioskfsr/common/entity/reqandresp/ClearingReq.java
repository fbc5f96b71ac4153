/*
 * Request data holder for clearing a trade. It carries the trade id, server update time, two
 * BigDecimal amounts, updator id and name, and lists of privileges and customers.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

import com.eldalin.onkioskfsr.common.entity.TradeCustomerItem;

import java.math.BigDecimal;
import java.util.List;

public class ClearingReq {
	private long tradeId;
	private long serverUpdateTime;
	private BigDecimal dishAmount;
	private BigDecimal discountBaseAmount;
	/**
	 * The updator id is a long here.
	 */
	private long updatorId;
	private String updatorName;
	private List<TradePrivilegeReq> tradePrivileges;
	private List<TradeCustomerItem> tradeCustomers;
	public long getTradeId() {
		return tradeId;
	}
	public long getServerUpdateTime() {
		return serverUpdateTime;
	}
	public BigDecimal getDishAmount() {
		return dishAmount;
	}
	public BigDecimal getDiscountBaseAmount() {
		return discountBaseAmount;
	}
	public long getUpdatorId() {
		return updatorId;
	}
	public String getUpdatorName() {
		return updatorName;
	}
	public List<TradePrivilegeReq> getTradePrivileges() {
		return tradePrivileges;
	}
	/**
	 * The accessors use the singular tradeCustomer while the field is tradeCustomers. Anything
	 * mapping by accessor name sees a different name from anything mapping by field name.
	 */
	public List<TradeCustomerItem> getTradeCustomer() {
		return tradeCustomers;
	}
	public void setTradeId(long tradeId) {
		this.tradeId = tradeId;
	}
	public void setServerUpdateTime(long serverUpdateTime) {
		this.serverUpdateTime = serverUpdateTime;
	}
	public void setDishAmount(BigDecimal dishAmount) {
		this.dishAmount = dishAmount;
	}
	public void setDiscountBaseAmount(BigDecimal discountBaseAmount) {
		this.discountBaseAmount = discountBaseAmount;
	}
	public void setUpdatorId(long updatorId) {
		this.updatorId = updatorId;
	}
	public void setUpdatorName(String updatorName) {
		this.updatorName = updatorName;
	}
	/**
	 * The lists are stored by reference, not copied.
	 */
	public void setTradePrivileges(List<TradePrivilegeReq> tradePrivileges) {
		this.tradePrivileges = tradePrivileges;
	}
	public void setTradeCustomer(List<TradeCustomerItem> tradeCustomer) {
		this.tradeCustomers = tradeCustomer;
	}

}
