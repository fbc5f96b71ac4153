/*
 * Holds the decoded reply to the table configuration request: a status and message pair, sync
 * bookkeeping counters, and a ContentBean whose CashHandoverConfig wraps a list of
 * CashHandoverBean entries. It is plain data with no logic, and every field keeps its Java default
 * (0 or null) until a setter assigns it.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

import java.io.Serializable;
import java.util.List;

/**
 * 获取桌位的配置信息
 */
public class TableConfigResp implements Serializable {
    private int status;
    private String message;
    private String messageId;
    /**
     * Null unless set; callers must check it, and then its cashHandoverConfig, before reaching the
     * datas list.
     */
    private ContentBean content;
    private int nextSyncIntervalTime;
    private int lastSyncStatus;
    /**
     * An int here, whereas the request sends syncCount as a String.
     */
    private int syncCount;
    private int dealStatus;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    public void setNextSyncIntervalTime(int nextSyncIntervalTime) {
        this.nextSyncIntervalTime = nextSyncIntervalTime;
    }

    public void setLastSyncStatus(int lastSyncStatus) {
        this.lastSyncStatus = lastSyncStatus;
    }

    public void setSyncCount(int syncCount) {
        this.syncCount = syncCount;
    }

    public void setDealStatus(int dealStatus) {
        this.dealStatus = dealStatus;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageId() {
        return messageId;
    }

    public ContentBean getContent() {
        return content;
    }

    public int getNextSyncIntervalTime() {
        return nextSyncIntervalTime;
    }

    public int getLastSyncStatus() {
        return lastSyncStatus;
    }

    public int getSyncCount() {
        return syncCount;
    }

    public int getDealStatus() {
        return dealStatus;
    }

    /**
     * Unlike the request's ContentBean, this constructor creates nothing, so
     * getCashHandoverConfig() returns null until a value is set.
     */
    public static class ContentBean {
        private CashHandoverConfig cashHandoverConfig;

        public ContentBean() {
        }

        public CashHandoverConfig getCashHandoverConfig() {
            return cashHandoverConfig;
        }

        public void setCashHandoverConfig(CashHandoverConfig cashHandoverConfig) {
            this.cashHandoverConfig = cashHandoverConfig;
        }



        public static class CashHandoverConfig {
            /**
             * Null, not an empty list, when never assigned.
             */
            private List<CashHandoverBean> datas;

            public List<CashHandoverBean> getDatas() {
                return datas;
            }

            public void setDatas(List<CashHandoverBean> datas) {
                this.datas = datas;
            }
        }
    }
}
