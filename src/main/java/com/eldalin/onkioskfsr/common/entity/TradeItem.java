/*
 * A mutable record for one order line. It links to its order, table, parent line and related line,
 * each by an id and uuid pair, and carries sku identity, three quantities, several money amounts
 * and a set of enum status fields. Most fields have both accessors, with exceptions: tradeTable*,
 * relateTradeItem*, totalQuantity, guestPrinted, invalidType, clientCreateTime, clientUpdateTime,
 * batchNo, sort, creator* and updator* have setters but no getters. dishSetmealGroupId has a
 * getter but no setter. isFree() reduces the isFree enum to a plain boolean.
 */
package com.eldalin.onkioskfsr.common.entity;

import com.eldalin.onkioskfsr.common.entity.enums.Bool;
import com.eldalin.onkioskfsr.common.entity.enums.DishFreeFlag;
import com.eldalin.onkioskfsr.common.entity.enums.DishType;
import com.eldalin.onkioskfsr.common.entity.enums.GuestPrinted;
import com.eldalin.onkioskfsr.common.entity.enums.InvalidType;
import com.eldalin.onkioskfsr.common.entity.enums.IssueStatus;
import com.eldalin.onkioskfsr.common.entity.enums.PrepareDishFlag;
import com.eldalin.onkioskfsr.common.entity.enums.SaleType;
import com.eldalin.onkioskfsr.common.entity.enums.StatusFlag;
import com.eldalin.onkioskfsr.common.entity.enums.TradeItemOperationType;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 订单的一行：菜品、套餐子项（parentUuid 指向套餐行）或配料
 */
public class TradeItem implements Serializable {

    private Long id;

    private String uuid;

    /**
     * Each link is held as an id and uuid pair, and the two halves are set separately. Nothing
     * here keeps a pair consistent when only one half changes.
     */
    private Long tradeId;

    private String tradeUuid;

    private Long tradeTableId;

    private String tradeTableUuid;

    /**
     * Following the class comment, a combo sub-item's parentUuid names the combo line, and
     * parentId names the same line by numeric id.
     */
    private Long parentId;

    private String parentUuid;

    /**
     * Names another line by id and uuid. Both have setters only, so the link cannot be read back
     * through this class.
     */
    private Long relateTradeItemId;

    private String relateTradeItemUuid;

    private Long skuId;

    private String skuUuid;

    private String skuName;

    private String unitName;

    private DishType type;

    private SaleType saleType;

    /**
     * There is no setter, so nothing in this class assigns this field. It holds whatever is
     * written into the field directly, or null.
     */
    private Long dishSetmealGroupId;

    /**
     * quantity, returnQuantity and totalQuantity are stored independently. No code here derives
     * one from the others, so keeping them consistent is up to callers.
     */
    private BigDecimal quantity;

    private BigDecimal returnQuantity;

    private BigDecimal totalQuantity;

    /**
     * price, amount, actualAmount, feedsAmount and propertyAmount are independent BigDecimals.
     * Nothing here computes amount from price and quantity; each holds exactly what the caller
     * set, or null.
     */
    private BigDecimal price;

    private BigDecimal amount;

    private BigDecimal actualAmount;

    private BigDecimal feedsAmount;

    private BigDecimal propertyAmount;

    /**
     * This DishFreeFlag may be null. getIsFree returns it as stored, while isFree() turns it into
     * a boolean.
     */
    private DishFreeFlag isFree;

    /**
     * Bool is an enum type and can be null. In contrast, priceChanged, useCoupon and
     * useCouponCreated below are primitives that default to false.
     */
    private Bool enableWholePrivilege;

    private Bool isChangePrice;

    private boolean priceChanged;

    private boolean useCoupon;

    private boolean useCouponCreated;

    private IssueStatus issueStatus;

    private TradeItemOperationType opType;

    private PrepareDishFlag prepareFlag;

    private GuestPrinted guestPrinted;

    private InvalidType invalidType;

    private StatusFlag statusFlag;

    private String tradeMemo;

    private Long serverUpdateTime;

    private Long clientCreateTime;

    private Long clientUpdateTime;

    private String batchNo;

    private Integer sort;

    private Long creatorId;

    private String creatorName;

    private Long updatorId;

    private String updatorName;

    public Long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public Long getTradeId() {
        return tradeId;
    }

    public String getTradeUuid() {
        return tradeUuid;
    }

    public Long getParentId() {
        return parentId;
    }

    public String getParentUuid() {
        return parentUuid;
    }

    public Long getSkuId() {
        return skuId;
    }

    public String getSkuUuid() {
        return skuUuid;
    }

    public String getSkuName() {
        return skuName;
    }

    public String getUnitName() {
        return unitName;
    }

    public DishType getType() {
        return type;
    }

    public SaleType getSaleType() {
        return saleType;
    }

    public Long getDishSetmealGroupId() {
        return dishSetmealGroupId;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public BigDecimal getReturnQuantity() {
        return returnQuantity;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public BigDecimal getActualAmount() {
        return actualAmount;
    }

    public BigDecimal getFeedsAmount() {
        return feedsAmount;
    }

    public BigDecimal getPropertyAmount() {
        return propertyAmount;
    }

    public DishFreeFlag getIsFree() {
        return isFree;
    }

    public Bool getEnableWholePrivilege() {
        return enableWholePrivilege;
    }

    public Bool getIsChangePrice() {
        return isChangePrice;
    }

    /**
     * This primitive flag is separate from the isChangePrice enum, and nothing in this class keeps
     * the two in step.
     */
    public boolean isPriceChanged() {
        return priceChanged;
    }

    public boolean isUseCoupon() {
        return useCoupon;
    }

    public boolean isUseCouponCreated() {
        return useCouponCreated;
    }

    public IssueStatus getIssueStatus() {
        return issueStatus;
    }

    public TradeItemOperationType getOpType() {
        return opType;
    }

    public PrepareDishFlag getPrepareFlag() {
        return prepareFlag;
    }

    public StatusFlag getStatusFlag() {
        return statusFlag;
    }

    public String getTradeMemo() {
        return tradeMemo;
    }

    /**
     * A boxed Long, so it is null until set; callers comparing update times have to handle null.
     */
    public Long getServerUpdateTime() {
        return serverUpdateTime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setTradeId(Long tradeId) {
        this.tradeId = tradeId;
    }

    public void setTradeUuid(String tradeUuid) {
        this.tradeUuid = tradeUuid;
    }

    public void setTradeTableId(Long tradeTableId) {
        this.tradeTableId = tradeTableId;
    }

    public void setTradeTableUuid(String tradeTableUuid) {
        this.tradeTableUuid = tradeTableUuid;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setParentUuid(String parentUuid) {
        this.parentUuid = parentUuid;
    }

    public void setRelateTradeItemId(Long relateTradeItemId) {
        this.relateTradeItemId = relateTradeItemId;
    }

    public void setRelateTradeItemUuid(String relateTradeItemUuid) {
        this.relateTradeItemUuid = relateTradeItemUuid;
    }

    public void setSkuId(Long skuId) {
        this.skuId = skuId;
    }

    public void setSkuUuid(String skuUuid) {
        this.skuUuid = skuUuid;
    }

    public void setSkuName(String skuName) {
        this.skuName = skuName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setType(DishType type) {
        this.type = type;
    }

    public void setSaleType(SaleType saleType) {
        this.saleType = saleType;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void setReturnQuantity(BigDecimal returnQuantity) {
        this.returnQuantity = returnQuantity;
    }

    public void setTotalQuantity(BigDecimal totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setActualAmount(BigDecimal actualAmount) {
        this.actualAmount = actualAmount;
    }

    public void setFeedsAmount(BigDecimal feedsAmount) {
        this.feedsAmount = feedsAmount;
    }

    public void setPropertyAmount(BigDecimal propertyAmount) {
        this.propertyAmount = propertyAmount;
    }

    public void setIsFree(DishFreeFlag isFree) {
        this.isFree = isFree;
    }

    public void setEnableWholePrivilege(Bool enableWholePrivilege) {
        this.enableWholePrivilege = enableWholePrivilege;
    }

    public void setIsChangePrice(Bool isChangePrice) {
        this.isChangePrice = isChangePrice;
    }

    public void setPriceChanged(boolean priceChanged) {
        this.priceChanged = priceChanged;
    }

    public void setUseCoupon(boolean useCoupon) {
        this.useCoupon = useCoupon;
    }

    public void setUseCouponCreated(boolean useCouponCreated) {
        this.useCouponCreated = useCouponCreated;
    }

    public void setIssueStatus(IssueStatus issueStatus) {
        this.issueStatus = issueStatus;
    }

    public void setOpType(TradeItemOperationType opType) {
        this.opType = opType;
    }

    public void setPrepareFlag(PrepareDishFlag prepareFlag) {
        this.prepareFlag = prepareFlag;
    }

    public void setGuestPrinted(GuestPrinted guestPrinted) {
        this.guestPrinted = guestPrinted;
    }

    public void setInvalidType(InvalidType invalidType) {
        this.invalidType = invalidType;
    }

    public void setStatusFlag(StatusFlag statusFlag) {
        this.statusFlag = statusFlag;
    }

    public void setTradeMemo(String tradeMemo) {
        this.tradeMemo = tradeMemo;
    }

    public void setServerUpdateTime(Long serverUpdateTime) {
        this.serverUpdateTime = serverUpdateTime;
    }

    public void setClientCreateTime(Long clientCreateTime) {
        this.clientCreateTime = clientCreateTime;
    }

    public void setClientUpdateTime(Long clientUpdateTime) {
        this.clientUpdateTime = clientUpdateTime;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setUpdatorId(Long updatorId) {
        this.updatorId = updatorId;
    }

    public void setUpdatorName(String updatorName) {
        this.updatorName = updatorName;
    }

    /**
     * 是否赠送
     */
    public boolean isFree() {
        // Identity comparison is enough for enum constants. DishFreeFlag.YES gives true, while any
        // other constant or a null field gives false, so an unset flag counts as not free.
        return isFree == DishFreeFlag.YES;
    }
}
