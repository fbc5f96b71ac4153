/*
 * Pairs a trade item id with a DishFreeFlag value; both start null and are set only through the
 * setters.
 */
package com.eldalin.onkioskfsr.common.entity;

import com.eldalin.onkioskfsr.common.entity.enums.DishFreeFlag;

public class TradeFreeItem {
	
	private Long tradeItemId;
	private DishFreeFlag isFree;
	
	public Long getTradeItemId() {
		return tradeItemId;
	}
	public void setTradeItemId(Long tradeItemId) {
		this.tradeItemId = tradeItemId;
	}
	public DishFreeFlag getIsFree() {
		return isFree;
	}
	public void setIsFree(DishFreeFlag isFree) {
		this.isFree = isFree;
	}
	
}
