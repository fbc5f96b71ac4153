package com.eldalin.onkioskfsr.common.entity.reqandresp;

/**
 * One cash handover config entry. configKey 6 with statusFlag 1 and configValue 1 allows several trades per table.
 */
public class CashHandoverBean {
    private int configKey;
    private int statusFlag;
    private int configValue;

    public int getConfigKey() {
        return configKey;
    }

    public int getStatusFlag() {
        return statusFlag;
    }

    public int getConfigValue() {
        return configValue;
    }
}
