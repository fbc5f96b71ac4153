/*
 * Request payload for calling a waiter, naming the table and its area by id and by name, plus the
 * call content and its code, a source value and a uuid. It has setters only, so callers fill it
 * and hand the whole object on.
 */
package com.eldalin.onkioskfsr.callwaiter;

/**
 * 呼叫服务员请求
 */
public class CallWaiterCreateReq {
	/** 桌台ID */
	private Long tableId;
	/** 桌台区域ID */
	private Long tableAreaId;
	private String tableName;
	private String tableAreaName;
	/** 呼叫内容 */
	private String content;
	/** 呼叫内容编码 */
	private String contentCode;
	private Integer source;
	private String uuid;

	public void setTableId(Long tableId) {
		this.tableId = tableId;
	}

	public void setTableAreaId(Long tableAreaId) {
		this.tableAreaId = tableAreaId;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setTableAreaName(String tableAreaName) {
		this.tableAreaName = tableAreaName;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setContentCode(String contentCode) {
		this.contentCode = contentCode;
	}

	public void setSource(Integer source) {
		this.source = source;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
