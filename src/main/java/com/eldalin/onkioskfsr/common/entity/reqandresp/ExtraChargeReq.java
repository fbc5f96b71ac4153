/*
 * Request data holder for an extra charge: id, name, an int calculation way, a BigDecimal content
 * value, privilege id and update time, and an int flag.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

import java.math.BigDecimal;

public class ExtraChargeReq {
	private long id;
	private String name;
	private int calcWay;
	/**
	 * content is the only object-typed numeric field, so it stays null until set, while the other
	 * numbers default to 0.
	 */
	private BigDecimal content;
	private long privilegeId;
	private long privilegeUpdateTime;
	private int flag;
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getCalcWay() {
		return calcWay;
	}
	public void setCalcWay(int calcWay) {
		this.calcWay = calcWay;
	}
	public BigDecimal getContent() {
		return content;
	}
	public void setContent(BigDecimal content) {
		this.content = content;
	}
	public long getPrivilegeId() {
		return privilegeId;
	}
	public void setPrivilegeId(long privilegeId) {
		this.privilegeId = privilegeId;
	}
	public long getPrivilegeUpdateTime() {
		return privilegeUpdateTime;
	}
	public void setPrivilegeUpdateTime(long privilegeUpdateTime) {
		this.privilegeUpdateTime = privilegeUpdateTime;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}

}
