/*
 * Call-waiter record of which only the uuid is exposed.
 */
package com.eldalin.onkioskfsr.callwaiter;

/**
 * 呼叫服务员记录
 */
public class CallWaiterInfo {
	private String uuid;

	public String getUuid() {
		return uuid;
	}
}
