/*
 * Adds brand, status flag and server create and update time columns to IdEntityBase and fills in
 * its hooks: a row is valid only when statusFlag is VALID, and its version value is
 * serverUpdateTime. maxId and maxDateTime give incremental-sync cursors by ordering the runtime
 * subclass's own table descending and taking the first row. Both return 0 on an empty table or on
 * any exception, and they close the database after every call.
 */
package com.eldalin.onkioskfsr.common.entity.base;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.eldalin.onkioskfsr.common.entity.enums.StatusFlag;
import com.eldalin.onkioskfsr.db.DBManager;

/**
 * 服务器同步数据的实体基类。maxId / maxDateTime 针对子类自己的表。
 */
public abstract class BasicEntityBase extends IdEntityBase implements IRequestMaxTimeId {

    /**
     * Column names come from the nested $ constants, so queries can reuse the same strings, as
     * maxDateTime does.
     */
    @DatabaseField(columnName = $.brandIdenty)
    private Long brandIdenty;

    @DatabaseField(columnName = $.statusFlag)
    private StatusFlag statusFlag;

    @DatabaseField(columnName = $.serverCreateTime)
    private Long serverCreateTime;

    @DatabaseField(columnName = $.serverUpdateTime)
    private Long serverUpdateTime;

    public BasicEntityBase() {
    }

    public void setBrandIdenty(Long brandIdenty) {
        this.brandIdenty = brandIdenty;
    }

    public void setStatusFlag(StatusFlag statusFlag) {
        this.statusFlag = statusFlag;
    }

    public void setServerCreateTime(Long serverCreateTime) {
        this.serverCreateTime = serverCreateTime;
    }

    public Long getServerUpdateTime() {
        return serverUpdateTime;
    }

    public void setServerUpdateTime(Long serverUpdateTime) {
        this.serverUpdateTime = serverUpdateTime;
    }

    @Override
    public boolean isValid() {
        // A null statusFlag counts as invalid.
        return statusFlag == StatusFlag.VALID;
    }

    @Override
    public Long verValue() {
        // This is null for rows whose server update time was never set.
        return serverUpdateTime;
    }

    /**
     * 本表最大的 id，空表或出错为 0
     */
    @Override
    public Long maxId() {
        // getClass() resolves to the concrete subclass, so each entity type queries its own table.
        Dao baseClassDao = DBManager.getBaseClassDao(getClass());
        QueryBuilder queryBuilder = baseClassDao.queryBuilder();
        Long id = 0L;
        try {
            // Ordering ids descending and taking the first row gives the largest id. For example,
            // ids 3, 9 and 5 give 9.
            queryBuilder.orderBy("id", false);
            BasicEntityBase entity = (BasicEntityBase) queryBuilder.queryForFirst();
            if (entity != null && entity.getId() != null) {
                id = entity.getId();
            }
        } catch (Exception e) {
            // The exception is only logged, so a failed query and an empty table both return 0.
            Log.e(getClass().getSimpleName(), "" + e.getMessage());
        } finally {
            // Runs after both success and failure, so every call ends with the database closed.
            DBManager.close();
        }
        return id;
    }

    /**
     * 本表最大的 server_update_time，空表或出错为 0
     */
    @Override
    public Long maxDateTime() {
        Dao baseClassDao = DBManager.getBaseClassDao(getClass());
        QueryBuilder queryBuilder = baseClassDao.queryBuilder();
        Long time = 0L;
        try {
            queryBuilder.orderBy($.serverUpdateTime, false);
            BasicEntityBase entity = (BasicEntityBase) queryBuilder.queryForFirst();
            if (entity != null && entity.getServerUpdateTime() != null) {
                time = entity.getServerUpdateTime();
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "" + e.getMessage());
        } finally {
            DBManager.close();
        }
        return time;
    }

    /**
     * Extends IdEntityBase.$, so the column name "id" and these names can be reached through one
     * interface, and subclasses can extend it again.
     */
    public interface $ extends IdEntityBase.$ {
        String brandIdenty = "brand_identy";
        String statusFlag = "status_flag";
        String serverCreateTime = "server_create_time";
        String serverUpdateTime = "server_update_time";
    }
}
