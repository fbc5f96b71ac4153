/*
 * Request data holder for a batch operation on one table's trade. It carries the table and trade
 * ids, a serial number, a user name, an array of trade item ids and a cashPoints string.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

public class BatchHurryReq {

	private long tableId;
	private long tradeId;
	private String serialNumber;
	private String userName;

	public void setTableId(long tableId) {
		this.tableId = tableId;
	}

	public void setTradeId(long tradeId) {
		this.tradeId = tradeId;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * The array is kept by reference, so later changes the caller makes to it show up here, and
	 * the getter hands back that same array.
	 */
	public void setTradeItemIds(long[] tradeItemIds) {
		this.tradeItemIds = tradeItemIds;
	}

	public void setCashPoints(String cashPoints) {
		this.cashPoints = cashPoints;
	}

	/**
	 * Declared after the setters, but still null until they are called.
	 */
	private long[] tradeItemIds;
	private String cashPoints;

	public long getTableId() {
		return tableId;
	}

	public long getTradeId() {
		return tradeId;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getUserName() {
		return userName;
	}

	public long[] getTradeItemIds() {
		return tradeItemIds;
	}

	public String getCashPoints() {
		return cashPoints;
	}

}
