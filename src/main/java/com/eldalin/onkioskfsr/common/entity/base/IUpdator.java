/*
 * The contract for entities that record who last updated them, by numeric id and by display name.
 */
package com.eldalin.onkioskfsr.common.entity.base;

/**
 * 带更新者信息的实体
 */
public interface IUpdator {
    Long getUpdatorId();

    void setUpdatorId(Long updatorId);

    String getUpdatorName();

    void setUpdatorName(String updatorName);
}
