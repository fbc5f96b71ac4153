/*
 * Maps the tables ORMLite table, one row per table, and provides its lookups and writes. maxId and
 * maxDateTime read the highest id and last_update_time for the IRequestMaxTimeId contract, with 0
 * meaning no rows or a failed query. tableById and getTableStatus look up a row by id.
 * updateTables copies fields from a TableInfo onto the row with the same id, turning its int
 * status code into TableStatus before createOrUpdate. Most methods close DBManager in a finally
 * block after their query.
 */
package com.eldalin.onkioskfsr.common.entity;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.eldalin.onkioskfsr.common.entity.base.IRequestMaxTimeId;
import com.eldalin.onkioskfsr.common.entity.base.OldEntityBase;
import com.eldalin.onkioskfsr.common.entity.enums.TableStatus;
import com.eldalin.onkioskfsr.db.DBManager;

import java.sql.SQLException;

@SuppressWarnings("unused")
@DatabaseTable(tableName = "tables")
public class Tables extends OldEntityBase implements IRequestMaxTimeId {
	private static final long serialVersionUID = 1L;

	@DatabaseField(columnName = $.lastUpdateTime)
	private long lastUpdateTime;

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	@DatabaseField(columnName = $.areaId)
	private Long areaId;

	// 桌位名称
	@DatabaseField(columnName = $.tableName)
	private String tableName;

	@DatabaseField(columnName = $.tableTypeID)
	private Long tableTypeID;

	@DatabaseField(columnName = $.tablePersonCount)
	private Integer tablePersonCount;

	/**
	 * Holds the enum form of the status that TableInfo keeps as the int code 0, 1 or 2.
	 */
	@DatabaseField(columnName = $.tableStatus)
	private TableStatus tableStatus;

	@DatabaseField(columnName = $.sort)
	private Integer sort;

	@DatabaseField(columnName = $.uuid)
	private String uuid;

	@DatabaseField(columnName = $.commercialID)
	private Long commercialID;

	@DatabaseField(canBeNull = true, columnName = $.createDateTime)
	private Long createDateTime;

	public Long getAreaId() {
		return areaId;
	}

	public void setAreaId(Long areaId) {
		this.areaId = areaId;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public Long getTableTypeID() {
		return tableTypeID;
	}

	public void setTableTypeID(Long tableTypeID) {
		this.tableTypeID = tableTypeID;
	}

	public Integer getTablePersonCount() {
		return tablePersonCount;
	}

	public void setTablePersonCount(Integer tablePersonCount) {
		this.tablePersonCount = tablePersonCount;
	}

	public TableStatus getTableStatus() {
		return tableStatus;
	}

	public void setTableStatus(TableStatus tableStatus) {
		this.tableStatus = tableStatus;
	}

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public Long getCommercialID() {
		return commercialID;
	}

	public void setCommercialID(Long commercialID) {
		this.commercialID = commercialID;
	}

	public Long getCreateDateTime() {
		return createDateTime;
	}

	public void setCreateDateTime(Long createDateTime) {
		this.createDateTime = createDateTime;
	}

	@Override
	public Long verValue() {
		return lastUpdateTime;
	}

	@Override
	public Long maxId() {
		Dao<Tables, Long> dao = DBManager.getBaseClassDao(Tables.class);
		QueryBuilder<Tables, Long> builder = dao.queryBuilder().distinct();
		long id = 0L;
		try {
			// Sorting by id descending and taking the first row gives the largest id, for example
			// 7 from ids 3, 7 and 5; an empty table leaves id at 0, and any exception is logged
			// and also returns 0.
			builder.orderBy("id", false);
			Tables table = builder.queryForFirst();
			if (table != null) {
				id = table.getId();
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), e.getMessage());
		}finally {
			DBManager.close();
		}
		return id;
	}

	@Override
	public Long maxDateTime() {
		Dao<Tables, Long> dao = DBManager.getBaseClassDao(Tables.class);
		QueryBuilder<Tables, Long> builder = dao.queryBuilder().distinct();
		long lastUpdateTime = 0L;
		try {
			// Uses the same descending-first pattern on last_update_time, so it returns the newest
			// row's time, or 0 when there are no rows or the query fails.
			builder.orderBy($.lastUpdateTime, false);
			Tables table = builder.queryForFirst();
			if (table != null) {
				lastUpdateTime = table.getLastUpdateTime();
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), e.getMessage());
		}finally {
			DBManager.close();
		}
		return lastUpdateTime;
	}

	public interface $ extends OldEntityBase.$ {

		public static final String lastUpdateTime = "last_update_time";

		public static final String areaId = "area_id";

		public static final String tableName = "table_name";

		public static final String tableTypeID = "table_type_id";

		public static final String tablePersonCount = "table_person_count";

		public static final String tableStatus = "table_status";

		public static final String sort = "sort";

		public static final String uuid = "uuid";

		public static final String commercialID = "commercial_id";

		public static final String createDateTime = "create_date_time";

	}
	
	public static Tables tableById(long id) {
		Dao<Tables, Long> tablesDao = DBManager.getBaseClassDao(Tables.class);
		QueryBuilder<Tables, Long> tablesQueryBuilder = tablesDao.queryBuilder().distinct();
		Tables table = null;
		try {
			// Returns the first row with this id, or null when none exists or the query throws;
			// unlike the other lookups here, it does not call DBManager.close.
			tablesQueryBuilder.where().eq("id", Long.valueOf(id));
			table = tablesQueryBuilder.queryForFirst();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return table;
	}

	public static void updateTables(TableInfo table) {
		// Requires a tables row with the same id as the TableInfo; when tableById returns null,
		// the next line throws a NullPointerException, which is not caught here.
		Tables tables = tableById(table.getId());
		tables.setUuid(table.getUuid());
		tables.setTablePersonCount(table.getTablePersonCount());
		tables.setAreaId(table.getAreaId());
		tables.setCommercialID(table.getCommercialId());
		// Copies the inherited status field, which is separate from the table status set below.
		tables.setStatus(table.getStatus());
		// Codes 0, 1 and 2 map to EMPTY, OCCUPIED and DONE; any other code, for example 5, keeps
		// the EMPTY default.
		TableStatus tableStatus = TableStatus.EMPTY;//空闲
		if (table.getTableStatus() == 0) {
			tableStatus = TableStatus.EMPTY;//空闲
		} else if (table.getTableStatus() == 1) {
			tableStatus = TableStatus.OCCUPIED;//占用
		} else if (table.getTableStatus() == 2) {
			tableStatus = TableStatus.DONE;//已结
		}
		tables.setTableStatus(tableStatus);
		Dao<Tables, Long> tablesoDao = DBManager.getBaseClassDao(Tables.class);
		try {
			// Updates the existing row by id, so fields not copied above, such as tableName and
			// sort, keep their stored values.
			tablesoDao.createOrUpdate(tables);
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			DBManager.close();
		}

	}

	/*查询桌台状态*/
	public static TableStatus getTableStatus(long tableId) {
		Dao serviceAreaDao = DBManager.getBaseClassDao(Tables.class);
		QueryBuilder builder = serviceAreaDao.queryBuilder();
		Tables table = null;
		try {
			// When no row has this id, table is null and the next call throws; like any other
			// failure, it is caught and logged, so the method then returns OCCUPIED.
			table = (Tables) builder.where().eq("id", tableId).queryForFirst();
			return table.getTableStatus();
		} catch (Exception e) {
			Log.i("zjc",e.getMessage());
		}finally {
			DBManager.close();
		}
		return TableStatus.OCCUPIED;
	}
}
