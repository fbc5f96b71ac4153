/*
 * ORMLite entity for a customer level row, loaded through DBManager. Validity comes from the
 * status column: isValid first copies status into the inherited status flag, and both queries
 * filter on status 0 directly rather than on that flag. Each query closes the database in finally
 * and reports errors only through an info log.
 */
package com.eldalin.onkioskfsr.common.entity;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.eldalin.onkioskfsr.common.entity.base.BasicEntityBase;
import com.eldalin.onkioskfsr.common.entity.enums.StatusFlag;
import com.eldalin.onkioskfsr.db.DBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户等级：level 对应 MemberLevelEnum；status 0 为有效
 */
@DatabaseTable(tableName = "CustomerLevel")
public class CustomerLevel extends BasicEntityBase {

    @DatabaseField(columnName = "brand_id")
    private Long brandId;

    @DatabaseField(columnName = "commercial_id")
    private Long commercialId;

    @DatabaseField(columnName = "level")
    private int level;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "is_enable")
    private int isEnable;

    @DatabaseField(columnName = "is_new")
    private int isNew;

    @DatabaseField(columnName = "need_grown_value")
    private int needGrownValue;

    @DatabaseField(columnName = "status")
    private int status;

    @DatabaseField(columnName = "create_date_time")
    private Long createDateTime;

    @DatabaseField(columnName = "modify_date_time")
    private Long modifyDateTime;

    public CustomerLevel() {
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public void setBrandId(Long brandId) {
        this.brandId = brandId;
    }

    public void setCommercialId(Long commercialId) {
        this.commercialId = commercialId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIsEnable(int isEnable) {
        this.isEnable = isEnable;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public void setNeedGrownValue(int needGrownValue) {
        this.needGrownValue = needGrownValue;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCreateDateTime(Long createDateTime) {
        this.createDateTime = createDateTime;
    }

    public void setModifyDateTime(Long modifyDateTime) {
        this.modifyDateTime = modifyDateTime;
    }

    /**
     * Calling isValid also changes statusFlag: status 0 sets VALID, and any other value, such as 1
     * or -1, sets INVALID; the base check then runs with that flag.
     */
    @Override
    public boolean isValid() {
        // status 0 为有效
        setStatusFlag(status == 0 ? StatusFlag.VALID : StatusFlag.INVALID);
        return super.isValid();
    }

    /**
     * 所有有效的客户等级；出错时为空列表
     */
    public static List<CustomerLevel> queryAll() {
        Dao<CustomerLevel, Long> dao = DBManager.getBaseClassDao(CustomerLevel.class);
        QueryBuilder<CustomerLevel, Long> queryBuilder = dao.queryBuilder();
        List<CustomerLevel> list = null;
        try {
            // Filters on the status column with 0, not on $.statusFlag as the other entity queries
            // do, so the result does not depend on the stored flag.
            queryBuilder.where().eq("status", 0);
            // Ascending id gives the same order on every call.
            queryBuilder.orderBy("id", true);
            list = queryBuilder.query();
        } catch (Exception e) {
            Log.i(CustomerLevel.class.getSimpleName(), "查询 CustomerLevel 出错");
        } finally {
            DBManager.close();
        }
        // A failed query leaves the list null; an empty list is returned instead.
        if (list == null) {
            list = new ArrayList<CustomerLevel>();
        }
        return list;
    }

    /**
     * 某 id 的有效客户等级；没有或出错时为 null
     */
    public static CustomerLevel query(long id) {
        Dao<CustomerLevel, Long> dao = DBManager.getBaseClassDao(CustomerLevel.class);
        QueryBuilder<CustomerLevel, Long> queryBuilder = dao.queryBuilder();
        CustomerLevel result = null;
        try {
            // Matches the primary key and status 0 together, so a row with that id but another
            // status yields null, just like a missing id.
            queryBuilder.where().eq("id", id).and().eq("status", 0);
            result = queryBuilder.queryForFirst();
        } catch (Exception e) {
            Log.i(CustomerLevel.class.getSimpleName(), "查询 CustomerLevel 出错");
        } finally {
            // close runs after errors too.
            DBManager.close();
        }
        return result;
    }
}
