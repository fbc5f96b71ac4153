/*
 * Generic per-key unit of the dish sync. It serves both as the request cursor (key, lastId,
 * lastUpdateTime, page, page size) and as the returned page (total count, status, data list); only
 * the paging fields and data have getters.
 */
package com.eldalin.onkioskfsr.common.entity;

import java.util.List;

/**
 * 菜品同步中一个 key 的请求游标与返回的一页数据；页码从 1 开始
 */
public class DishItem<T> {

    private String key;

    private Long lastId;

    private Long lastUpdateTime;

    /**
     * Primitive long, so it reads 0 until set, even though pages start at 1.
     */
    private long nowPage;

    /**
     * Boxed Long, unlike nowPage and totalCount, so it can stay null when no page size is given.
     */
    private Long pageSize;

    private long totalCount;

    private int status;

    private boolean isServerReturn;

    /**
     * Null until setData is called; do not assume an empty list.
     */
    private List<T> data;

    public DishItem() {
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLastId(Long lastId) {
        this.lastId = lastId;
    }

    public void setLastUpdateTime(Long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getNowPage() {
        return nowPage;
    }

    public void setNowPage(long nowPage) {
        this.nowPage = nowPage;
    }

    public Long getPageSize() {
        return pageSize;
    }

    public void setPageSize(Long pageSize) {
        this.pageSize = pageSize;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setIsServerReturn(boolean isServerReturn) {
        this.isServerReturn = isServerReturn;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
