/*
 * Request body for fetching call-the-waiter records: a time window in epoch milliseconds, a table
 * id and a status filter, filled in by CallWaiterManager.queryCallWaiterSync.
 */
package com.eldalin.onkioskfsr.callwaiter;

/** 获取呼叫服务员记录请求 */
public class CallWaiterQueryReq {
	/** 呼叫开始时间 */
	private Long callStartTime;
	/** 呼叫结束时间 */
	private Long callEndTime;
	/** 桌台ID */
	private Long tableId;
	/** 呼叫状态 */
	private String bizStatus;
	
	/**
	 * CallWaiterManager's query never sets this, so it stays null in those requests.
	 */
	private Long tradeId;

	public Long getCallEndTime() {
		return callEndTime;
	}

	public void setCallEndTime(Long callEndTime) {
		this.callEndTime = callEndTime;
	}

	public Long getCallStartTime() {
		return callStartTime;
	}

	public void setCallStartTime(Long callStartTime) {
		this.callStartTime = callStartTime;
	}

	public Long getTableId() {
		return tableId;
	}

	public void setTableId(Long tableId) {
		this.tableId = tableId;
	}

	public String getBizStatus() {
		return bizStatus;
	}

	public void setBizStatus(String bizStatus) {
		this.bizStatus = bizStatus;
	}

	public Long getTradeId() {
		return tradeId;
	}

	public void setTradeId(Long tradeId) {
		this.tradeId = tradeId;
	}
	
}
