/*
 * Maps a dining-area row of the tableArea table and queries the Tables rows that belong to an area
 * through area_id. tableAreas lists areas that are not deleted, published with status 2 and not
 * layout-deleted, keeping only areas that have at least one table; includeTables turns an area's
 * tables with status "0" into TableInfoUI rows labelled with this area's name. maxId and
 * maxDateTime report the highest id and last_update_time for the IRequestMaxTimeId contract, both
 * 0 on an empty table or error. Every query closes DBManager in finally and logs failures;
 * tableAreas and includeTables return null on failure rather than an empty list.
 */
package com.eldalin.onkioskfsr.common.entity;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.eldalin.onkioskfsr.common.entity.base.IRequestMaxTimeId;
import com.eldalin.onkioskfsr.common.entity.base.OldEntityBase;
import com.eldalin.onkioskfsr.common.entity.enums.IsDelete;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableInfoUI;
import com.eldalin.onkioskfsr.db.DBManager;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "tableArea")
public class TableArea extends OldEntityBase implements IRequestMaxTimeId {

 @DatabaseField(columnName = $.areaName)
 private String areaName;
 @DatabaseField(columnName = $.brandId)
 private long brandId;
 @DatabaseField(columnName = $.commercialId)
 private long commercialId;
 @DatabaseField(columnName = $.isDelete)
 private int isDelete;
 @DatabaseField(columnName = $.uuid)
 private String uuid;
 @DatabaseField(columnName = $.lastUpdateTime)
 private long lastUpdateTime;
 @DatabaseField(columnName = $.publishStatus)
 private int publishStatus;
 // 桌台区域本版删除状态(1: 删除 0: 未删除)
 @DatabaseField(columnName = $.layoutIsDelete)
 private int layoutIsDelete;

    /**
     * 查询含有桌台的有效桌台区域
     */
 public static List<TableArea> tableAreas() {

  Dao baseClassDao = DBManager.getBaseClassDao(TableArea.class);
  List<TableArea> queryForAll = null;
  QueryBuilder queryBuilder = baseClassDao.queryBuilder().distinct();
  // 查询桌台区域所有的桌台
  Dao baseClassDao2 = DBManager.getBaseClassDao(Tables.class);
  try {
      // All three conditions must hold: is_delete 0, publish_status 2 and layout_is_delete 0.
      queryBuilder.where().eq($.isDelete, 0).and()
              .eq($.publishStatus, 2).and()
              .eq($.layoutIsDelete, 0);
   List<TableArea> tableAreas = queryBuilder.orderBy("id", true).query();
            queryForAll = new ArrayList<TableArea>();
      // One Tables query builder is created before the loop and re-pointed at each area's id
      // inside it.
      QueryBuilder queryBuilder2 = baseClassDao2.queryBuilder().distinct();
   for (TableArea tableArea : tableAreas) {
    // Null entries in the result are skipped rather than failing the whole query.
    if (tableArea==null) {
     continue;
    }

    queryBuilder2.where().eq("area_id", tableArea.getId());

    // Only a few columns are loaded because the result is used just to check whether the area has
    // any table.
    queryBuilder2.selectColumns("area_id", "id", "table_name", "table_status");
    List<Tables> tList = queryBuilder2.orderBy("sort",true).orderBy("id", true).query();
    // Areas with no tables are dropped; e.g. areas 1, 2 and 3 where area 2 has none give [1, 3] in
    // id order.
    if (tList == null || tList.isEmpty()) {
     // 不存在桌台 则不作处理
     continue;
    }
             queryForAll.add(tableArea);
   }
  } catch (Exception e) {
   // Any failure discards areas already collected and returns null, so callers must handle null.
   queryForAll = null;
            Log.i(TableArea.class.getSimpleName(), "查询 TableArea 出错");
  } finally {
            DBManager.close();
  }
  return queryForAll;
 }

 /**
  * 根据桌台区域ID 查询桌台区域名字
  */
 public static TableArea tableAreasName(long areaId) {
  Dao baseClassDao = DBManager.getBaseClassDao(TableArea.class);
  QueryBuilder queryBuilder = baseClassDao.queryBuilder().distinct();
  try {
   queryBuilder.where().eq("id", areaId);
   // An id with no row makes get(0) throw, which is caught and logged, so a missing area returns
   // null just like a failed query.
   return (TableArea) queryBuilder.query().get(0);
  } catch (Exception e) {
            Log.i(TableArea.class.getSimpleName(), "查询 TableArea 出错");
  } finally {
            DBManager.close();
  }
  return null;
 }

 /**
  * 某桌台区域里面正常显示的桌台
  */
 public List<TableInfoUI> includeTables() {
  Dao baseClassDao = DBManager.getBaseClassDao(Tables.class);
  List<TableInfoUI> res = new ArrayList<TableInfoUI>();
  try {
   QueryBuilder queryBuilder = baseClassDao.queryBuilder().distinct();
   // Only tables of this area whose status column equals "0" are included; the comparison uses the
   // string "0".
   queryBuilder.where().eq("area_id", getId()).and().eq("status", "0");
            queryBuilder.selectColumns("status", "area_id", "id", "table_name", "table_person_count", "table_status", "last_update_time");
   List<Tables> tList = queryBuilder.orderBy("sort", true).orderBy("id", true).query();
   if (tList == null || tList.isEmpty()) {
    // 不存在桌台 则不作处理
    return res;
   }

   for (Tables tables : tList) {
    TableInfoUI data = new TableInfoUI();
    data.setAreaId(tables.getAreaId());
    // The area name comes from this object, not from the Tables row, so it is only as current as
    // this instance.
    data.setAreaName(getAreaName());

    data.setId(tables.getId());
    data.setTableName(tables.getTableName());
    data.setTableStatus(tables.getTableStatus());
    // Each row carries the table's last update time and, below, its person count for the display
    // model.
    data.setUpdateTime(tables.getLastUpdateTime()); // 更新桌台时间
    data.setTablePersonCount(tables.getTablePersonCount()); // 就餐人数
    res.add(data);
   }
  } catch (Exception e) {
            Log.i(getClass().getSimpleName(), "查询 Tables 出错");
            // Failure returns null even though an empty list is returned when the area has no
            // tables, so null and empty mean different things.
            return null;
  } finally {
            DBManager.close();
  }
  return res;
 }

 public String getAreaName() {
  return areaName;
 }

 public void setAreaName(String areaName) {
  this.areaName = areaName;
 }

 public long getBrandId() {
  return brandId;
 }

 public void setBrandId(long brandId) {
  this.brandId = brandId;
 }

 public long getCommercialId() {
  return commercialId;
 }

 public void setCommercialId(long commercialId) {
  this.commercialId = commercialId;
 }

 public int getIsDelete() {
  return isDelete;
 }

 public void setIsDelete(int isDelete) {
  this.isDelete = isDelete;
 }

 public String getUuid() {
  return uuid;
 }

 public void setUuid(String uuid) {
  this.uuid = uuid;
 }

 public long getLastUpdateTime() {
  return lastUpdateTime;
 }

 public void setLastUpdateTime(long lastUpdateTime) {
  this.lastUpdateTime = lastUpdateTime;
 }

 @Override
 public boolean isValid() {
  // Valid when isDelete matches IsDelete.VALID.equalsValue.
  return IsDelete.VALID.equalsValue(isDelete);
 }

 @Override
 public Long verValue() {
  // Uses last_update_time as the version value, so a newer update time means a newer record.
  return lastUpdateTime;
 }

 public int getPublishStatus() {
  return publishStatus;
 }

 public void setPublishStatus(int publishStatus) {
  this.publishStatus = publishStatus;
 }

 public int getLayoutIsDelete() {
  return layoutIsDelete;
 }

 public void setLayoutIsDelete(int layoutIsDelete) {
  this.layoutIsDelete = layoutIsDelete;
 }

 /**
  * Orders by id descending and takes the first row, so ids 3, 7 and 12 give 12; an empty table or
  * a failed query gives 0.
  */
 @Override
 public Long maxId() {
  Dao baseClassDao = DBManager.getBaseClassDao(TableArea.class);
  QueryBuilder queryBuilder = baseClassDao.queryBuilder().distinct();
  Long dbid = 0l;
  try {
   queryBuilder.orderBy("id", false);
   TableArea temptableArea = (TableArea) queryBuilder.queryForFirst();
               if (temptableArea != null) {
        dbid = temptableArea.getId();
   }
  } catch (Exception e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
  } finally {
   DBManager.close();
  }
  return dbid;
 }

 /**
  * Same pattern on last_update_time: the newest timestamp among all areas, or 0 when there are
  * none or the query fails.
  */
 @Override
 public Long maxDateTime() {
  Dao baseClassDao = DBManager.getBaseClassDao(TableArea.class);
  QueryBuilder queryBuilder = baseClassDao.queryBuilder().distinct();
  Long time = 0l;
  try {
   queryBuilder.orderBy(TableArea.$.lastUpdateTime, false);
   TableArea temptableArea = (TableArea) queryBuilder.queryForFirst();
   if (temptableArea != null) {
    time = temptableArea.getLastUpdateTime();
   }
  } catch (Exception e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
  } finally {
   DBManager.close();
  }
  return time;
 }

    /**
     * Column-name constants shared by the field annotations and the query filters, so a rename
     * here affects both.
     */
    public interface $ extends OldEntityBase.$ {
  final static String areaName = "area_name";
  final static String brandId = "brand_id";
  final static String commercialId = "commercial_id";
  final static String isDelete = "is_delete";
  final static String uuid = "uuid";
  final static String lastUpdateTime = "last_update_time";
  final static String publishStatus = "publish_status";
  // 桌台区域本版删除状态
        final static String layoutIsDelete = "layout_is_delete";
 }
}
