/*
 * Response holder with one int health status, which is 0 until set.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

public class DeleteDishResp {

	private int healthStatus;

	public int getHealthStatus() {
		return healthStatus;
	}

	public void setHealthStatus(int healthStatus) {
		this.healthStatus = healthStatus;
	}
}
