/*
 * Request holding a source trade id and a target table id. Both are boxed Long, stay null until
 * set, and throw NullPointerException if unboxed while null.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

public class CheckBeforeMergeAndExchangeReq {
	private Long sourceTradeId;
	private Long targetTableId;
	
	public Long getSourceTradeId() {
		return sourceTradeId;
	}
	public void setSourceTradeId(Long sourceTradeId) {
		this.sourceTradeId = sourceTradeId;
	}
	public Long getTargetTableId() {
		return targetTableId;
	}
	public void setTargetTableId(Long targetTableId) {
		this.targetTableId = targetTableId;
	}
	
}
