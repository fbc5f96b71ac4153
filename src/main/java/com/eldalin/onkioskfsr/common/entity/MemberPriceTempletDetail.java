/*
 * Per-dish entry of a member price template, linking a template id and a brand dish id to a
 * discount and a member price, with the same creator and updater accessors as the template.
 * queryAll loads all valid details sorted by id, calls DBManager.close() in a finally block and
 * returns an empty list on failure. A caller matching entries to templates and dishes by
 * getPriceTempletId and getBrandDishId therefore never has to null-check the list.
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
 * 会员价模板明细：某品牌菜品在模板中的折扣或会员价
 */
@DatabaseTable(tableName = "MemberPriceTempletDetail")
public class MemberPriceTempletDetail extends BasicEntityBase implements ICreator, IUpdator {

    @DatabaseField(columnName = "brand_id")
    private Long brandId;

    /**
     * Holds a template's id; nothing here checks that the template exists or is valid.
     */
    @DatabaseField(columnName = "price_templet_id")
    private Long priceTempletId;

    @DatabaseField(columnName = "brand_dish_id")
    private Long brandDishId;

    /**
     * Primitive float: unset it reads 0.0, and a decimal value such as 0.85 is held only
     * approximately in binary, which shows when it is turned straight into a BigDecimal.
     */
    @DatabaseField(columnName = "discount")
    private float discount;

    /**
     * Also a float that defaults to 0, so a detail that sets only a discount still reports a
     * member price of 0.
     */
    @DatabaseField(columnName = "member_price")
    private float memberPrice;

    @DatabaseField(columnName = "creator_id")
    private Long creatorId;

    @DatabaseField(columnName = "creator_name")
    private String creatorName;

    @DatabaseField(columnName = "updator_id")
    private Long updatorId;

    @DatabaseField(columnName = "updator_name")
    private String updatorName;

    public MemberPriceTempletDetail() {
    }

    /**
     * The getters expose the two lookup keys; the brand id has a setter only.
     */
    public Long getPriceTempletId() {
        return priceTempletId;
    }

    public Long getBrandDishId() {
        return brandDishId;
    }

    public float getDiscount() {
        return discount;
    }

    public float getMemberPrice() {
        return memberPrice;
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

    public void setPriceTempletId(Long priceTempletId) {
        this.priceTempletId = priceTempletId;
    }

    public void setBrandDishId(Long brandDishId) {
        this.brandDishId = brandDishId;
    }

    /**
     * The pricing setters take floats, so a BigDecimal price has to be narrowed by the caller.
     */
    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public void setMemberPrice(float memberPrice) {
        this.memberPrice = memberPrice;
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
     * 所有有效的会员价模板明细；出错时为空列表
     */
    public static List<MemberPriceTempletDetail> queryAll() {
        Dao<MemberPriceTempletDetail, Long> dao = DBManager.getBaseClassDao(MemberPriceTempletDetail.class);
        QueryBuilder<MemberPriceTempletDetail, Long> queryBuilder = dao.queryBuilder();
        List<MemberPriceTempletDetail> list = null;
        try {
            queryBuilder.where().eq($.statusFlag, StatusFlag.VALID);
            // Same ascending id order as the template query, so repeated calls return details in
            // the same sequence for unchanged data.
            queryBuilder.orderBy("id", true);
            list = queryBuilder.query();
        } catch (Exception e) {
            Log.i(MemberPriceTempletDetail.class.getSimpleName(), "查询 MemberPriceTempletDetail 出错");
        } finally {
            DBManager.close();
        }
        // The list is null only when the query threw; the error is logged at info level.
        if (list == null) {
            list = new ArrayList<MemberPriceTempletDetail>();
        }
        return list;
    }
}
