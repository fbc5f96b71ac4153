/*
 * ORMLite entity for one customer level's rights row, mapped field by field to the
 * CrmCustomerLevelRights table and tagged with creator and updator through ICreator and IUpdator.
 * Two static queries read it back: queryAll returns every valid row ordered by id, and query
 * returns the valid row for one customer level. Both fetch the DAO from DBManager, filter on the
 * inherited status flag, and call DBManager.close when done, whether or not the query succeeded.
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
 * 客户等级权益：适用的会员价模板、会员折扣、进位规则和积分抵现规则
 */
@DatabaseTable(tableName = "CrmCustomerLevelRights")
public class CrmCustomerLevelRights extends BasicEntityBase implements ICreator, IUpdator {

    /**
     * Has a setter but no getter, so this class writes the brand id but nothing here reads it.
     */
    @DatabaseField(columnName = "brand_id")
    private Long brandId;

    @DatabaseField(columnName = "customer_level_id")
    private Long customerLevelId;

    @DatabaseField(columnName = "price_templet_id")
    private Long priceTempletId;

    /**
     * The int columns are 0 on a new instance until they are set or loaded.
     */
    @DatabaseField(columnName = "carry_bit_rule")
    private int carryBitRule;

    @DatabaseField(columnName = "is_discount")
    private int isDiscount;

    @DatabaseField(columnName = "is_exchange_cash")
    private int isExchangeCash;

    @DatabaseField(columnName = "exchange_integral_value")
    private int exchangeIntegralValue;

    @DatabaseField(columnName = "exchange_cash_value")
    private int exchangeCashValue;

    @DatabaseField(columnName = "limit_type")
    private int limitType;

    @DatabaseField(columnName = "limit_integral")
    private int limitIntegral;

    @DatabaseField(columnName = "creator_id")
    private Long creatorId;

    @DatabaseField(columnName = "creator_name")
    private String creatorName;

    @DatabaseField(columnName = "updator_id")
    private Long updatorId;

    @DatabaseField(columnName = "updator_name")
    private String updatorName;

    public CrmCustomerLevelRights() {
    }

    public Long getCustomerLevelId() {
        return customerLevelId;
    }

    public Long getPriceTempletId() {
        return priceTempletId;
    }

    public int getCarryBitRule() {
        return carryBitRule;
    }

    public int getIsDiscount() {
        return isDiscount;
    }

    public int getIsExchangeCash() {
        return isExchangeCash;
    }

    public int getExchangeIntegralValue() {
        return exchangeIntegralValue;
    }

    public int getExchangeCashValue() {
        return exchangeCashValue;
    }

    public int getLimitType() {
        return limitType;
    }

    public int getLimitIntegral() {
        return limitIntegral;
    }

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

    public void setBrandId(Long brandId) {
        this.brandId = brandId;
    }

    public void setCustomerLevelId(Long customerLevelId) {
        this.customerLevelId = customerLevelId;
    }

    public void setPriceTempletId(Long priceTempletId) {
        this.priceTempletId = priceTempletId;
    }

    public void setCarryBitRule(int carryBitRule) {
        this.carryBitRule = carryBitRule;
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
     * 所有有效的客户等级权益；出错时为空列表
     */
    public static List<CrmCustomerLevelRights> queryAll() {
        // The DAO is fetched outside the try block, so only errors from building or running the
        // query are caught here.
        Dao<CrmCustomerLevelRights, Long> dao = DBManager.getBaseClassDao(CrmCustomerLevelRights.class);
        QueryBuilder<CrmCustomerLevelRights, Long> queryBuilder = dao.queryBuilder();
        List<CrmCustomerLevelRights> list = null;
        try {
            // $.statusFlag names the inherited status column; only rows flagged VALID are
            // returned.
            queryBuilder.where().eq($.statusFlag, StatusFlag.VALID);
            queryBuilder.orderBy("id", true);
            list = queryBuilder.query();
        } catch (Exception e) {
            Log.i(CrmCustomerLevelRights.class.getSimpleName(), "查询 CrmCustomerLevelRights 出错");
        } finally {
            // close runs in finally, so it follows both a successful query and a failed one.
            DBManager.close();
        }
        // After a failure the list is still null; it is replaced so callers can iterate without a
        // null check.
        if (list == null) {
            list = new ArrayList<CrmCustomerLevelRights>();
        }
        return list;
    }

    /**
     * 某客户等级的有效权益；没有或出错时为 null
     */
    public static CrmCustomerLevelRights query(long customerLevelId) {
        Dao<CrmCustomerLevelRights, Long> dao = DBManager.getBaseClassDao(CrmCustomerLevelRights.class);
        QueryBuilder<CrmCustomerLevelRights, Long> queryBuilder = dao.queryBuilder();
        CrmCustomerLevelRights result = null;
        try {
            // Both conditions must hold; the level id is compared as a long against
            // customer_level_id.
            queryBuilder.where().eq("customer_level_id", customerLevelId).and().eq($.statusFlag, StatusFlag.VALID);
            // queryForFirst takes the first matching row and gives null when none match; with no
            // orderBy here, the database decides which of several matches comes first.
            result = queryBuilder.queryForFirst();
        } catch (Exception e) {
            // Errors are logged at info level without the exception and result stays null, so
            // callers cannot tell a failure from a missing row.
            Log.i(CrmCustomerLevelRights.class.getSimpleName(), "查询 CrmCustomerLevelRights 出错");
        } finally {
            DBManager.close();
        }
        return result;
    }
}
