/*
 * Holds per-table display state: identity, area, name, status, counts and update time, along with
 * selection flags and the labels of trades on that table. The labels use the nested
 * TradeLableListResp.TradeLabel type. formateTrables turns the id back into a Tables object
 * through Tables.tableById.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

import com.eldalin.onkioskfsr.common.entity.Tables;
import com.eldalin.onkioskfsr.common.entity.enums.TableStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TableInfoUI implements Serializable {
    /**
     * The selection and click flags start false and clickIndex starts at 0, so a new instance
     * shows as unselected.
     */
    private boolean isSel = false;
    /**
     * 区域ID
     */
    private Long areaId;
    /**
     * 区域名称
     */
    private String areaName;

    /**
     * A boxed Long, so it stays null until set; formateTrables passes it straight to
     * Tables.tableById.
     */
    private Long id;

    private int clickIndex = 0;

    private boolean isClickItem = false;

    private String tableName;

    private TableStatus tableStatus;

    /**
     * The counts and updateTime are primitives that read 0 when never set, which cannot be told
     * apart from a real zero.
     */
    private int tradeCount;

    private int realPersonCount;

    private int tablePersonCount;

    private long updateTime;

    /**
     * Starts as an empty list so callers can add to it without a null check, but setLabelList may
     * replace it with null or with a list the caller still holds.
     */
    private List<TradeLableListResp.TradeLabel> labelList = new ArrayList<TradeLableListResp.TradeLabel>();

    public List<TradeLableListResp.TradeLabel> getLabelList() {
        return labelList;
    }

    public void setLabelList(List<TradeLableListResp.TradeLabel> labelList) {
        this.labelList = labelList;
    }

    public boolean isClickItem() {
        return isClickItem;
    }

    public void setClickItem(boolean clickItem) {
        isClickItem = clickItem;
    }

    public int getClickIndex() {
        return clickIndex;
    }

    public void setClickIndex(int clickIndex) {
        this.clickIndex = clickIndex;
    }

    public boolean isSel() {
        return isSel;
    }

    public void setSel(boolean sel) {
        isSel = sel;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public Long getAreaId() {
        return areaId;
    }

    public void setAreaId(Long areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public TableStatus getTableStatus() {
        return tableStatus;
    }

    public void setTableStatus(TableStatus tableStatus) {
        this.tableStatus = tableStatus;
    }

    public int getTradeCount() {
        return tradeCount;
    }

    public void setTradeCount(int tradeCount) {
        this.tradeCount = tradeCount;
    }

    public int getRealPersonCount() {
        return realPersonCount;
    }

    public void setRealPersonCount(int realPersonCount) {
        this.realPersonCount = realPersonCount;
    }

    public int getTablePersonCount() {
        return tablePersonCount;
    }

    public void setTablePersonCount(int tablePersonCount) {
        this.tablePersonCount = tablePersonCount;
    }

    /**
     * Looks up the Tables entry for this row's id; the result depends entirely on what
     * Tables.tableById returns for getId().
     */
    public Tables formateTrables() {
        return Tables.tableById(getId());
    }


}
