/*
 * The root of the table entities: a Long primary key on the id column, plus abstract validity and
 * version checks that each concrete subclass must define.
 */
package com.eldalin.onkioskfsr.common.entity.base;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 所有表实体的根：主键 id 由服务器或代码给出，不自动生成。
 */
public abstract class IdEntityBase implements Serializable {

    /**
     * With id = true and no generation, ORMLite expects this value to be set before a row is
     * created.
     */
    @DatabaseField(id = true, columnName = "id")
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * 该行是否有效（保存服务器数据时判断）
     */
    public abstract boolean isValid();

    /**
     * 该行的版本值
     */
    public abstract Long verValue();

    public interface $ {
    }
}
