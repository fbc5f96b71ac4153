/*
 * Implementers return the largest local id and latest update time as boxed Longs.
 */
package com.eldalin.onkioskfsr.common.entity.base;

/**
 * 增量同步的游标：本地表中最大的 id 和最大的更新时间。
 */
public interface IRequestMaxTimeId {
    Long maxId();

    Long maxDateTime();
}
