/*
 * Maps one row of the ReasonSetting table (text content, sort order, type code, commercial id) and
 * loads all rows of a given type code, with getTradeCancelReason as a shortcut for type 4. Column
 * names come from the nested $ interface, which both the field annotations and the query use, so
 * changing a constant changes the mapping and the filter together.
 */
package com.eldalin.onkioskfsr.common.entity;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.eldalin.onkioskfsr.common.entity.base.BasicEntityBase;
import com.eldalin.onkioskfsr.db.DBManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "ReasonSetting")
public class ReasonSetting extends BasicEntityBase implements Serializable {

    @DatabaseField(columnName = "commercial_id")
    private Long commercialID;

    @DatabaseField(columnName = "content")
    private String content;

    @DatabaseField(columnName = $.sort)
    private Integer sort;

    @DatabaseField(columnName = $.type)
    private Integer type;

    public Long getCommercialID() {
        return commercialID;
    }

    public void setCommercialID(Long commercialID) {
        this.commercialID = commercialID;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    //交易取消原因
    public static List<ReasonSetting> getTradeCancelReason() {
        return getReasonByType(4);
    }

    /**
     * Filters rows on the type column and sorts by sort ascending, then id ascending, so rows with
     * equal sort values come out in id order; distinct drops duplicate result rows.
     */
    public static List<ReasonSetting> getReasonByType(int type) {
        Dao baseClassDao = DBManager.getBaseClassDao(ReasonSetting.class);
        QueryBuilder queryBuilder = baseClassDao.queryBuilder().distinct();
        List<ReasonSetting> array = null;

        try {
            queryBuilder.where().eq($.type, type);
            // The id ordering only breaks ties; e.g. rows (sort 1, id 9) and (sort 1, id 3) come
            // back as id 3 first.
            queryBuilder.orderBy($.sort, true).orderBy("id", true);
            array = queryBuilder.query();
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
            // On any query failure an empty list is returned instead of null, so callers can
            // iterate the result directly.
            array = new ArrayList<ReasonSetting>();
        }

        return array;
    }

    public interface $ extends BasicEntityBase.$ {
        static final String propertyTypeId = "property_type_id";
        // 顺序
        static final String sort = "sort";
        static final String type = "type";
    }
}
