/*
 * Stores one ORMLite row per table in tableInfo, with area, an int status code, trade count and
 * person counts, and keeps the matching tables row in step. A status change writes tableInfo
 * first, then sets the field on this object, and then updateTableStatus() converts the code to
 * TableStatus and writes it to tables. updateTableInfo saves a whole object and then passes it to
 * Tables.updateTables. Each write closes DBManager in a finally block, and exceptions inside each
 * try are printed or logged, not rethrown.
 */
package com.eldalin.onkioskfsr.common.entity;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.eldalin.onkioskfsr.common.entity.base.OldEntityBase;
import com.eldalin.onkioskfsr.common.entity.enums.TableStatus;
import com.eldalin.onkioskfsr.db.DBManager;

import java.sql.SQLException;

/**
 * 桌台与真实人数dto
 *
 */
@DatabaseTable(tableName = "tableInfo")
public class TableInfo extends OldEntityBase {
	/**
	 * 桌台id
	 */
	@DatabaseField(columnName = $.tableId)
	private long tableId;
	/**
	 * 品牌id
	 */
	@DatabaseField(columnName = "commercial_id")
	private long commercialId;

	/**
	 * 区域id
	 */
	@DatabaseField(columnName = $.areaId)
	private long areaId;
	/**
	 * 桌台状态: 0：空闲 1：占用 2：已结账
	 */
	@DatabaseField(columnName = $.tableStatus)
	private int tableStatus;

	/**
	 * 交易数量
	 */
	@DatabaseField(columnName = $.tradeCount)
	private int tradeCount;

	/**
	 * 真实人数
	 */
	@DatabaseField(columnName = $.realPersonCount)
	private int realPersonCount;

	/**
	 * 桌位人数
	 */
	@DatabaseField(columnName = $.tablePersonCount)
	private int tablePersonCount;

	private String uuid;

	public long getTableId() {
		return tableId;
	}

	public void setTableId(long tableId) {
		this.tableId = tableId;
	}

	public long getCommercialId() {
		return commercialId;
	}

	public void setCommercialId(long commercialId) {
		this.commercialId = commercialId;
	}

	public long getAreaId() {
		return areaId;
	}

	public void setAreaId(long areaId) {
		this.areaId = areaId;
	}

	public int getTableStatus() {
		return tableStatus;
	}

	public void setTableStatus(int tableStatus) {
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

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	@Override
	public Long verValue() {
		return null;
	}

	/**
	 * Writes status to every tableInfo row that matches both this areaId and this tableId. The
	 * mirror step then writes this object's own tableStatus field, which this method first
	 * sets to status.
	 */
	public void updateTableStatus(int status) {
		Dao<TableInfo, Long> tableUpdate = DBManager.getBaseClassDao(TableInfo.class);
		UpdateBuilder<TableInfo, Long> builder = tableUpdate.updateBuilder();
		try {
			// Filters on both area_id and table_id, so a row with the same table id under another
			// area is left unchanged; when no row matches, nothing is written and no error is
			// raised.
			builder.updateColumnValue($.tableStatus, status).where()
					.eq($.areaId, areaId).and().eq($.tableId, tableId);
			builder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			DBManager.close();
		}
		// Set after the tableInfo write whether or not it failed, because the mirror step below
		// reads this field, not the argument.
		this.tableStatus = status;
		updateTableStatus();
	}

	//同时更新到桌台信息表
	public void updateTableStatus(){
		Dao<Tables, Long> tablesDao = DBManager.getBaseClassDao(Tables.class);
		UpdateBuilder<Tables, Long> builderTables = tablesDao.updateBuilder();
		try {
			// Converts the stored int code to the enum that the tables column holds; any exception
			// from this conversion or from the update is caught and only logged, leaving tables as
			// it was.
			TableStatus tableStatus = TableStatus.valueOf(this.tableStatus);//相比tableinfo ,这里进行了转换
			// Matches tables.id, not a table_id column, against this tableId, plus the area.
			builderTables.updateColumnValue(Tables.$.tableStatus, tableStatus).where().eq("id",this.tableId).and().eq(Tables.$.areaId,this.areaId);
			builderTables.update();
		} catch (Exception e) {
			Log.i(getClass().getSimpleName(),e.getMessage());
		}finally {
			DBManager.close();
		}
	}
	/**
	 * 同步或更新表桌台信息
	 *
	 */
	public static void updateTableInfo(TableInfo info) {
		Dao<TableInfo, Long> tableUpdate = DBManager.getBaseClassDao(TableInfo.class);
		// Copies the inherited id into tableId before saving, so both columns hold the same value
		// and updateTableStatus later matches this row by table_id.
		info.setTableId(info.getId());
		try {
			tableUpdate.createOrUpdate(info);
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			DBManager.close();
		}
		// Runs after DBManager.close, even when the save above failed.
		Tables.updateTables(info);//同时也要更新tables表
	}

	public interface $ extends OldEntityBase.$ {

		String tableId = "table_id";
		String areaId = "area_id";
		String tableStatus = "table_status";
		String tradeCount = "trade_count";
		String realPersonCount = "real_person_count";
		String tablePersonCount = "table_person_count";

	}

}
