/*
 * Member price template entity holding brand, name, price type and creator and updater fields; the
 * creator and updater fields are exposed through ICreator and IUpdator. The static queryAll loads
 * every valid template ordered by id, calls DBManager.close() afterward, and returns an empty list
 * rather than null on failure.
 */
package com.eldalin.onkioskfsr.common.entity;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.eldalin.onkioskfsr.common.entity.base.BasicEntityBase;
import com.eldalin.onkioskfsr.common.entity.base.ICreator;
import com.eldalin.onkioskfsr.common.entity.base.IUpdator;
import com.eldalin.onkioskfsr.common.entity.enums.StatusFlag;
import com.eldalin.onkioskfsr.db.DBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员价模板：priceType 1 为折扣，2 为会员价
 */
@DatabaseTable(tableName = "MemberPriceTemplet")
public class MemberPriceTemplet extends BasicEntityBase implements ICreator, IUpdator {

    @DatabaseField(columnName = "brand_id")
    private Long brandId;

    @DatabaseField(columnName = "name")
    private String name;

    /**
     * Primitive int, so an unset or missing value reads 0, which is neither 1 (discount) nor 2
     * (member price); code that branches on it needs a fallback case.
     */
    @DatabaseField(columnName = "price_type")
    private int priceType;

    @DatabaseField(columnName = "creator_id")
    private Long creatorId;

    @DatabaseField(columnName = "creator_name")
    private String creatorName;

    @DatabaseField(columnName = "updator_id")
    private Long updatorId;

    @DatabaseField(columnName = "updator_name")
    private String updatorName;

    public MemberPriceTemplet() {
    }

    public String getName() {
        return name;
    }

    public int getPriceType() {
        return priceType;
    }

    /**
     * The eight creator and updator accessors only read and write these fields, letting code
     * written against ICreator and IUpdator get or set them on this entity.
     */
    @Override
    public Long getCreatorId() {
        return creatorId;
    }

    @Override
    public String getCreatorName() {
        return creatorName;
    }

    @Override
    public Long getUpdatorId() {
        return updatorId;
    }

    @Override
    public String getUpdatorName() {
        return updatorName;
    }

    /**
     * The setters for brand, name and price type build a template in memory; nothing here saves
     * it.
     */
    public void setBrandId(Long brandId) {
        this.brandId = brandId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    @Override
    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    @Override
    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    @Override
    public void setUpdatorId(Long updatorId) {
        this.updatorId = updatorId;
    }

    @Override
    public void setUpdatorName(String updatorName) {
        this.updatorName = updatorName;
    }

    /**
     * 所有有效的会员价模板；出错时为空列表
     */
    public static List<MemberPriceTemplet> queryAll() {
        Dao<MemberPriceTemplet, Long> dao = DBManager.getBaseClassDao(MemberPriceTemplet.class);
        QueryBuilder<MemberPriceTemplet, Long> queryBuilder = dao.queryBuilder();
        List<MemberPriceTemplet> list = null;
        try {
            queryBuilder.where().eq($.statusFlag, StatusFlag.VALID);
            // Ascending id gives the same order on every call for unchanged data, for example ids
            // 3, 8, 12.
            queryBuilder.orderBy("id", true);
            list = queryBuilder.query();
        } catch (Exception e) {
            Log.i(MemberPriceTemplet.class.getSimpleName(), "查询 MemberPriceTemplet 出错");
        } finally {
            DBManager.close();
        }
        // Null only when the query threw.
        if (list == null) {
            list = new ArrayList<MemberPriceTemplet>();
        }
        return list;
    }
}
