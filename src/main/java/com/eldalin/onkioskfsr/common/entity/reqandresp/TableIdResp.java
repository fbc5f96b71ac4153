/*
 * Carries a table id paired with a server update time, both primitive longs that read 0 until set.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

public class TableIdResp {
    private long tableId;
    private long serverUpdateTime;

    public long getTableId() {
        return tableId;
    }

    public void setTableId(long tableId) {
        this.tableId = tableId;
    }

    public long getServerUpdateTime() {
        return serverUpdateTime;
    }

    public void setServerUpdateTime(long serverUpdateTime) {
        this.serverUpdateTime = serverUpdateTime;
    }
}
