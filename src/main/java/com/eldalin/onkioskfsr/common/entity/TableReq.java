/*
 * Request body with two sync cursors, one for table areas and one for tables, both built from the
 * same nested TableAreaReq type.
 */
package com.eldalin.onkioskfsr.common.entity;

public class TableReq {
	private TableAreaReq tableArea;
	private TableAreaReq table;

	public TableAreaReq getTableArea() {
		return tableArea;
	}

	public void setTableArea(TableAreaReq tableArea) {
		this.tableArea = tableArea;
	}

	public TableAreaReq getTable() {
		return table;
	}

	public void setTable(TableAreaReq table) {
		this.table = table;
	}

	/**
	 * Holds an init flag plus the last update time and last id; the two Long fields stay null
	 * until set.
	 */
	public static class TableAreaReq {
		private int isInit;
		private Long lastUpdateTime;
		private Long lastId;

		public int getIsInit() {
			return isInit;
		}

		public void setIsInit(int isInit) {
			this.isInit = isInit;
		}

		public Long getLastUpdateTime() {
			return lastUpdateTime;
		}

		public void setLastUpdateTime(Long lastUpdateTime) {
			this.lastUpdateTime = lastUpdateTime;
		}

		public Long getLastId() {
			return lastId;
		}

		public void setLastId(Long lastId) {
			this.lastId = lastId;
		}
	}

}
