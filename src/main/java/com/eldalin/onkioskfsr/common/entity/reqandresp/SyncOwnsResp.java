/*
 * Generic sync response envelope: the typed content plus a status, message and message ID, and the
 * sync counters nextSyncIntervalTime, lastSyncStatus, syncCount and dealStatus. It is
 * Serializable, and toString prints every field for logging. The int fields read 0 when a value is
 * missing.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

import java.io.Serializable;

public class SyncOwnsResp<T> implements Serializable {

    /**
     * For Java serialization to succeed, the runtime content object must itself be Serializable,
     * or writing the response throws NotSerializableException.
     */
    private T content;
    private int status;
    private String message;
    private String messageId;
    private int nextSyncIntervalTime;
    private int lastSyncStatus;
    private int syncCount;
    private int dealStatus;

    public T getContent() {
        return content;
    }

    public void setContent(T content) {
        this.content = content;
    }

    public int getDealStatus() {
        return dealStatus;
    }

    public void setDealStatus(int dealStatus) {
        this.dealStatus = dealStatus;
    }

    public int getLastSyncStatus() {
        return lastSyncStatus;
    }

    public void setLastSyncStatus(int lastSyncStatus) {
        this.lastSyncStatus = lastSyncStatus;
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

    public int getNextSyncIntervalTime() {
        return nextSyncIntervalTime;
    }

    public void setNextSyncIntervalTime(int nextSyncIntervalTime) {
        this.nextSyncIntervalTime = nextSyncIntervalTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSyncCount() {
        return syncCount;
    }

    public void setSyncCount(int syncCount) {
        this.syncCount = syncCount;
    }

    @Override
    public String toString() {
        // Prints content through its own toString, so nested payload detail depends on the content
        // type; a null content prints as "null".
        return "SyncOwnsResp{" +
                "content=" + content +
                ", status=" + status +
                ", message='" + message + '\'' +
                ", messageId='" + messageId + '\'' +
                ", nextSyncIntervalTime=" + nextSyncIntervalTime +
                ", lastSyncStatus=" + lastSyncStatus +
                ", syncCount=" + syncCount +
                ", dealStatus=" + dealStatus +
                '}';
    }
}
