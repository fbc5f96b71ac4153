/*
 * Key/value setting with its id and the id and name of its creator and last updater. It exposes
 * getters only, so this code reads instances but never changes them.
 */
package com.eldalin.onkioskfsr.common.entity;

/**
 * 服务器同步下来的门店定制配置
 */
public class CommercialCustomSettings {

    private Long id;

    private String key;

    private String value;

    private Long creatorId;

    private String creatorName;

    private Long updatorId;

    private String updatorName;

    public Long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public Long getCreatorId() {
        return creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public Long getUpdatorId() {
        return updatorId;
    }

    public String getUpdatorName() {
        return updatorName;
    }
}
