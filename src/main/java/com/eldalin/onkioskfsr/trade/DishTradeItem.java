/*
 * Extends the base trade item with dish-level ordering data: member-level offers, a whole-order
 * privilege amount, sale and stock totals, clear status and a valid-time flag. recalcPrice sets
 * the line amount from price and quantity, compare decides whether two lines describe the same
 * dish configuration, and changeTableData reassigns the line to a table and trade. The set-meal
 * item overrides these to fold in its sub-items.
 */
package com.eldalin.onkioskfsr.trade;

import android.text.TextUtils;

import com.eldalin.onkioskfsr.common.MemberSpecial;
import com.eldalin.onkioskfsr.common.entity.TradeItem;
import com.eldalin.onkioskfsr.common.entity.TradeLabel;
import com.eldalin.onkioskfsr.common.entity.enums.ClearStatus;
import com.eldalin.onkioskfsr.customer.MemberLevelEnum;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;

public class DishTradeItem extends TradeItem implements Serializable{

    /**
     * Copies price, trade id and UUID, own id and UUID, and SKU UUID and id from the given item
     * into this object and returns this, not a new object, so calls can be chained; no other
     * fields of the source are copied.
     */
    public DishTradeItem getDishTradeItem(TradeItem tradeItem){
            this.setPrice(tradeItem.getPrice());
            this.setTradeId(tradeItem.getTradeId());
            this.setTradeUuid(tradeItem.getTradeUuid());
            this.setId(tradeItem.getId());
            this.setUuid(tradeItem.getUuid());
            this.setSkuUuid(tradeItem.getSkuUuid());
            this.setSkuId(tradeItem.getSkuId());
        return this;
    }
    /**
     * 会员优惠
     */
    private HashMap<MemberLevelEnum,MemberSpecial> memberSpecialHashMap=new HashMap<>();

    public HashMap<MemberLevelEnum, MemberSpecial> getMemberSpecialHashMap() {
        return memberSpecialHashMap;
    }

    public void setMemberSpecialHashMap(HashMap<MemberLevelEnum, MemberSpecial> memberSpecialHashMap) {
        this.memberSpecialHashMap = memberSpecialHashMap;
    }

    /**
     * 整单使用的优化
     */
    private BigDecimal privilegeAmount=BigDecimal.ZERO;

    /**
     * Starts at zero rather than null, so callers can add to it without a null check unless a
     * setter stores null.
     */
    public BigDecimal getPrivilegeAmount() {
        return privilegeAmount;
    }

    public void setPrivilegeAmount(BigDecimal privilegeAmount) {
        this.privilegeAmount = privilegeAmount;
    }

    /**
     * 限售商品库存概要
     * */

    private BigDecimal dishIncreaseUnit;
    private BigDecimal stepNum;
    private String displayName;
    private String dishDesc;

    private BigDecimal saleTotal;
    private BigDecimal residueTotal;
    private Long brandDishId;
    private Long dishTypeId;

    private ClearStatus clearStatus;

    /**当前是否为有效时间段*/
    private boolean isBetweenValidTime;


    public BigDecimal getDishIncreaseUnit() {
        return dishIncreaseUnit;
    }

    public void setDishIncreaseUnit(BigDecimal dishIncreaseUnit) {
        this.dishIncreaseUnit = dishIncreaseUnit;
    }

    public BigDecimal getStepNum() {
        return stepNum;
    }

    public void setStepNum(BigDecimal stepNum) {
        this.stepNum = stepNum;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public BigDecimal getSaleTotal() {
        return saleTotal;
    }

    public void setSaleTotal(BigDecimal saleTotal) {
        this.saleTotal = saleTotal;
    }

    public BigDecimal getResidueTotal() {
        return residueTotal;
    }

    public void setResidueTotal(BigDecimal residueTotal) {
        this.residueTotal = residueTotal;
    }

    public Long getBrandDishId() {
        return brandDishId;
    }

    public void setBrandDishId(Long brandDishId) {
        this.brandDishId = brandDishId;
    }

    /**
     * Multiplies unit price by quantity, stores the product as the line amount and returns it, so
     * price 12.5 and quantity 2 give 25.0. Adding price to ZERO leaves it unchanged.
     */
    public BigDecimal recalcPrice()
    {
        BigDecimal price = BigDecimal.ZERO;

        price = price.add(getPrice());
        price = price.multiply(getQuantity());
        setAmount(price);

        return price;
    }

    /**
     * Plain dishes return an empty string; the set-meal item overrides this to show its memo.
     */
    public String allMemoString()
    {
        // 菜品备注

        return "";
    }

    /**
     * Two lines match when they agree case-insensitively on SKU UUID, and on SKU name, memo and
     * unit name with null treated as empty. They must also agree by == on type, whole-order
     * privilege flag, sale type and free flag. Set-meal group ids must be equal when both are set,
     * and both null otherwise. Quantity, price and amount are not compared, so lines differing
     * only in count match.
     */
    public boolean compare(Object obj)
    {
        if (obj == null)
        {
            return false;
        }

        if (obj instanceof DishTradeItem)
        {
            DishTradeItem item1 = (DishTradeItem) obj;
            return item1.getSkuUuid().equalsIgnoreCase(this.getSkuUuid())
                    && this.convertString(item1.getSkuName()).equalsIgnoreCase(this.convertString(this.getSkuName()))
                    && item1.getType() == this.getType()
                    && this.convertString(item1.getTradeMemo()).equalsIgnoreCase(this.convertString(this.getTradeMemo()))
                    && (item1.getDishSetmealGroupId() != null && this.getDishSetmealGroupId() != null ? item1
                    .getDishSetmealGroupId().equals(this.getDishSetmealGroupId()) : item1.getDishSetmealGroupId() == this
                    .getDishSetmealGroupId()) && item1.getEnableWholePrivilege() == this.getEnableWholePrivilege()
                    && this.convertString(item1.getUnitName()).equalsIgnoreCase(this.convertString(this.getUnitName()))
                    && item1.getSaleType() == this.getSaleType() && item1.getIsFree() == this.getIsFree();
        }

        return false;
    }

    /**
     * Maps null and empty to the same empty string so compare treats a missing memo, name or unit
     * like a blank one.
     */
    public String convertString(String str)
    {
        if (TextUtils.isEmpty(str))
        {
            return "";
        }
        return str;
    }

    /**
     * Moves this line to the label's table and trade by copying the table id and UUID and the
     * trade UUID and id.
     */
    public void changeTableData(TradeLabel tradeLabel)
    {
        this.setTradeTableId(tradeLabel.getTradeTableId());
        this.setTradeTableUuid(tradeLabel.getTradeTableUuid());
        this.setTradeUuid(tradeLabel.getTradeUuid());
        this.setTradeId(tradeLabel.getTradeId());
    }

    public ClearStatus getClearStatus() {
        return clearStatus;
    }

    public void setClearStatus(ClearStatus clearStatus) {
        this.clearStatus = clearStatus;
    }

    public void setDishDesc(String dishDesc) {
        this.dishDesc = dishDesc;
    }

    public String getDishDesc() {
        return dishDesc;
    }

    public Long getDishTypeId() {
        return dishTypeId;
    }

    public void setDishTypeId(Long dishTypeId) {
        this.dishTypeId = dishTypeId;
    }

    public boolean isBetweenValidTime() {
        return isBetweenValidTime;
    }

    public void setBetweenValidTime(boolean betweenValidTime) {
        isBetweenValidTime = betweenValidTime;
    }

    /**
     * Java serialization round trip, so the copy shares no mutable state with this item, including
     * the member offer map; callers must cast the returned Object.
     */
    public Object deepClone() throws Exception
    {
        // 将对象写到流里
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream oo = new ObjectOutputStream(bo);
        oo.writeObject(this);
        // 从流里读出来
        ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
        ObjectInputStream oi = new ObjectInputStream(bi);
        return (oi.readObject());
    }
}
