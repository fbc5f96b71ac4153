/*
 * Response holding a single int health status, which reads 0 unless set.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

public class OrderingResp {

    private int healthStatus;
    public int getHealthStatus() {
        return healthStatus;
    }

    public void setHealthStatus(int healthStatus) {
        this.healthStatus = healthStatus;
    }
}
