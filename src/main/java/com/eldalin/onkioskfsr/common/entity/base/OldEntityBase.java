/*
 * Entity base whose only added column is status; isValid treats 0 as valid, so a new instance,
 * whose int status starts at 0, counts as valid.
 */
package com.eldalin.onkioskfsr.common.entity.base;

import com.j256.ormlite.field.DatabaseField;

/**
 * 旧接口的桌台/区域实体基类，status 为 0 表示有效。
 */
public abstract class OldEntityBase extends IdEntityBase {

    @DatabaseField(columnName = $.status)
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public boolean isValid() {
        return status == 0;
    }

    public interface $ extends IdEntityBase.$ {
        String status = "status";
    }
}
