/*
 * The contract for entities that record who created them, by numeric id and by display name.
 */
package com.eldalin.onkioskfsr.common.entity.base;

/**
 * 带创建者信息的实体
 */
public interface ICreator {
    Long getCreatorId();

    void setCreatorId(Long creatorId);

    String getCreatorName();

    void setCreatorName(String creatorName);
}
