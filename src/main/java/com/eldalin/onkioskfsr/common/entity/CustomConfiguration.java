/*
 * Serializable key/value configuration entry with id, creator and updater fields. Every field has
 * a setter, but only key and value can be read back here, so the other fields matter only to code
 * that serializes the whole object.
 */
package com.eldalin.onkioskfsr.common.entity;

import java.io.Serializable;

/**
 * 门店定制配置（本地只保存用户角色配置）
 */
public class CustomConfiguration implements Serializable {

    private Long id;

    private String key;

    private String value;

    private Long creatorId;

    private String creatorName;

    private Long updatorId;

    private String updatorName;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setUpdatorId(Long updatorId) {
        this.updatorId = updatorId;
    }

    public void setUpdatorName(String updatorName) {
        this.updatorName = updatorName;
    }

    public CustomConfiguration() {
    }
}
