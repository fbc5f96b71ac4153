/*
 * Reply to a multi-file-setting sync: a status, message and message ID, sync bookkeeping counters
 * and a content wrapper. The payload is the shared MultyFileSettingBean entity from common.entity,
 * not the nested bean type used by MultyFileSettingReq. Every field is a plain property with no
 * logic, so the int fields read 0 when the source leaves them out.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

import com.eldalin.onkioskfsr.common.entity.MultyFileSettingBean;

import java.io.Serializable;

public class MultyFileSettingResp implements Serializable {

    /**
     * The class attaches no meaning to any status value; callers compare it themselves.
     */
    private int status;
    private String message;
    private String messageId;
    private ContentBean content;
    /**
     * Stored as a bare int with no unit given here.
     */
    private int nextSyncIntervalTime;
    private int lastSyncStatus;
    /**
     * An int here, whereas MultyFileSettingReq sends its syncCount as a String.
     */
    private int syncCount;
    private int dealStatus;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public ContentBean getContent() {
        return content;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    public int getNextSyncIntervalTime() {
        return nextSyncIntervalTime;
    }

    public void setNextSyncIntervalTime(int nextSyncIntervalTime) {
        this.nextSyncIntervalTime = nextSyncIntervalTime;
    }

    public int getLastSyncStatus() {
        return lastSyncStatus;
    }

    public void setLastSyncStatus(int lastSyncStatus) {
        this.lastSyncStatus = lastSyncStatus;
    }

    public int getSyncCount() {
        return syncCount;
    }

    public void setSyncCount(int syncCount) {
        this.syncCount = syncCount;
    }

    public int getDealStatus() {
        return dealStatus;
    }

    public void setDealStatus(int dealStatus) {
        this.dealStatus = dealStatus;
    }

    /**
     * Unlike the request's ContentBean, this one has no constructor that creates the inner bean,
     * so multyFileSetting stays null unless it is set or filled in.
     */
    public static class ContentBean {

        private MultyFileSettingBean multyFileSetting;

        public MultyFileSettingBean getMultyFileSetting() {
            return multyFileSetting;
        }

        public void setMultyFileSetting(MultyFileSettingBean multyFileSetting) {
            this.multyFileSetting = multyFileSetting;
        }
    }
}
