/*
 * Builds one privilege record to submit against a trade: a member price, a surcharge, a coupon or
 * a points redemption. A caller creates an instance and calls one of the four create methods. Each
 * of them sets the trade id and uuid, a fresh uuid from SystemUtil.genOnlyIdentifier, statusFlag 1
 * and a privilegeType, then adds its own name, value and amount. Only the member variant fills the
 * trade-item fields, and the member and points variants store their source amount negated.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

import com.eldalin.onkioskfsr.common.MemberSpecial;
import com.eldalin.onkioskfsr.common.entity.Coupon;
import com.eldalin.onkioskfsr.common.entity.ExtraCharge;
import com.eldalin.onkioskfsr.common.entity.enums.PrivilegeType;
import com.eldalin.onkioskfsr.trade.DishTradeItem;
import com.eldalin.onkioskfsr.util.SystemUtil;

import java.math.BigDecimal;

public class TradePrivilegeReq {
    private Long id;
    private Long couponId;
    private BigDecimal privilegeAmount;
    private String privilegeName;
    /**
     * @see PrivilegeType
     */
    private PrivilegeType privilegeType;
    /**
     * 优惠值：如折扣值，满减时已满金额，没有优惠时为0
     */
    private float privilegeValue;
    private Long promoId;
    private Long tradeId;
    private Long tradeItemId;
    private String tradeItemUuid;
    private String tradeUuid;
    private String uuid;
    
    private long serverUpdateTime;
    
    /**状态 1 新增 */
    private int statusFlag;
    
    /**
     * Defaults to false, and none of the create methods changes it, so callers must call
     * setUseCoupon themselves.
     */
    private boolean isUseCoupon = false;
    
    public boolean isUseCoupon() {
        return isUseCoupon;
    }

    public void setUseCoupon(boolean isUseCoupon) {
        this.isUseCoupon = isUseCoupon;
    }

    /**
     * 创建会员优惠提交请求数据
     * @param selectedItem
     */
    public void createMemberReq(DishTradeItem selectedItem, MemberSpecial memberSpecial){
        //会员优惠不做转换,会员特价需换算成折扣
        BigDecimal temp=BigDecimal.ZERO;
        // Subtracting from zero negates the item's privilege amount, so an item amount of 5.00 is
        // stored as -5.00.
        setPrivilegeAmount(temp.subtract(selectedItem.getPrivilegeAmount()));
        setPrivilegeName("会员特价菜");
        setStatusFlag(1);
        setTradeId(selectedItem.getTradeId());
        setTradeItemId(selectedItem.getId());
        setTradeItemUuid(selectedItem.getUuid());
        setTradeUuid(selectedItem.getTradeUuid());
        setUuid(SystemUtil.genOnlyIdentifier());
        // When memberSpecial is null, or its price type is neither 1 nor 2, privilegeType and
        // privilegeValue keep whatever they held before.
        if (memberSpecial != null ) {
            int priceType=memberSpecial.getPriceType();//特价类型，折扣或特价
            switch (priceType) {
            case 1:
                setPrivilegeType(PrivilegeType.AUTO_DISCOUNT);
                // Scales the discount by ten, so a discount of 0.85 is stored as 8.5.
                setPrivilegeValue(memberSpecial.getDiscount()*10.0F);
                break;
            case 2:
                setPrivilegeType(PrivilegeType.MEMBERSHIP);
                // For a special price the value is the item's privilege amount as a positive
                // float, the opposite sign of privilegeAmount set above.
                setPrivilegeValue(selectedItem.getPrivilegeAmount().floatValue());
                break;
            default:
                break;
            }
        }
    }
    /**
     * 创建额外收费优惠提交请求数据
     * @param resp
     */
    public void createExtraChargeReq(TradeDetailResp resp, ExtraCharge extraCharge){
        //额外收费不做处理
        BigDecimal temp=BigDecimal.ZERO;
        // The amount here is always zero; the charge is identified only by its type, its name and
        // promoId.
        setPrivilegeAmount(temp);
        setTradeId(resp.getTrade().getId());
        setTradeUuid(resp.getTrade().getUuid());
        setUuid(SystemUtil.genOnlyIdentifier());
        setPrivilegeType(PrivilegeType.EXTRA_CHARGE);
        setPrivilegeValue(0);
        setStatusFlag(1);
        // extraCharge is dereferenced without a check, so a null argument throws a
        // NullPointerException at this point.
        setPrivilegeName(extraCharge.getName());
        setPromoId(extraCharge.getId());
        
    }
    /**
     * 创建优惠券请求数据
     */
    public void createCouponReq(TradeDetailResp tradeDetailResp,Coupon coupon){
        // privilegeAmount is not set by this method, so on a fresh instance it stays null.
        setTradeId(tradeDetailResp.getTrade().getId());
        setTradeUuid(tradeDetailResp.getTrade().getUuid());
        setUuid(SystemUtil.genOnlyIdentifier());
        setPrivilegeType(PrivilegeType.COUPON);
        setStatusFlag(1);
        // Two different ids are copied: coupon.getId() goes into promoId and coupon.getCouponId()
        // goes into couponId.
        setPromoId(coupon.getId());
        setCouponId(coupon.getCouponId());
        setPrivilegeName(coupon.getCouponName());
        setPrivilegeValue(0);
    }
    /**
     * 创建积分抵现优惠请求数据
     */
    public void createIntegralReq(TradeDetailResp tradeDetailResp,long id,BigDecimal price,float exchangeRate){
        setUuid(SystemUtil.genOnlyIdentifier());
        setTradeId(tradeDetailResp.getTrade().getId());
        setTradeUuid(tradeDetailResp.getTrade().getUuid());
        setStatusFlag(1);
        setPrivilegeType(PrivilegeType.INTEGRAL);
        setPromoId(id);
        setPrivilegeName("积分抵现");
        // privilegeValue carries the exchange rate as given, while the amount is the price
        // negated, so a price of 3.00 becomes -3.00.
        setPrivilegeValue(exchangeRate);
        setPrivilegeAmount(price.negate());
    }
    
    
    
    public Long getId() {
        return id;
    }

    public Long getCouponId() {
        return couponId;
    }

    public BigDecimal getPrivilegeAmount() {
        return privilegeAmount;
    }

    public String getPrivilegeName() {
        return privilegeName;
    }

    public PrivilegeType getPrivilegeType() {
        return privilegeType;
    }

    public float getPrivilegeValue() {
        return privilegeValue;
    }

    public long getPromoId() {
        // Unboxes with 0 as the fallback, so a request whose promoId was never set reads 0 instead
        // of throwing on unboxing.
        return promoId == null ? 0L : promoId;
    }

    public Long getTradeId() {
        return tradeId;
    }

    public Long getTradeItemId() {
        return tradeItemId;
    }

    public String getTradeItemUuid() {
        return tradeItemUuid;
    }

    public String getTradeUuid() {
        return tradeUuid;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Takes a primitive long, so id can never be put back to null through this setter.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setCouponId(Long couponId) {
        this.couponId = couponId;
    }

    public void setPrivilegeAmount(BigDecimal privilegeAmount) {
        this.privilegeAmount = privilegeAmount;
    }

    public void setPrivilegeName(String privilegeName) {
        this.privilegeName = privilegeName;
    }

    public void setPrivilegeType(PrivilegeType privilegeType) {
        this.privilegeType = privilegeType;
    }

    public void setPrivilegeValue(float privilegeValue) {
        this.privilegeValue = privilegeValue;
    }

    /**
     * Takes a primitive long, so once a promo id is set it can't be cleared to null again, and
     * getPromoId then returns the stored value.
     */
    public void setPromoId(long promoId) {
        this.promoId = promoId;
    }

    public void setTradeId(Long tradeId) {
        this.tradeId = tradeId;
    }

    public void setTradeItemId(Long tradeItemId) {
        this.tradeItemId = tradeItemId;
    }

    public void setTradeItemUuid(String tradeItemUuid) {
        this.tradeItemUuid = tradeItemUuid;
    }

    public void setTradeUuid(String tradeUuid) {
        this.tradeUuid = tradeUuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setServerUpdateTime(long serverUpdateTime) {
        this.serverUpdateTime = serverUpdateTime;
    }

    public long getServerUpdateTime() {
        return serverUpdateTime;
    }

    public int getStatusFlag() {
        return statusFlag;
    }

    public void setStatusFlag(int statusFlag) {
        this.statusFlag = statusFlag;
    }

    @Override
    public String toString() {
        // serverUpdateTime and isUseCoupon are not part of this string.
        final StringBuilder sb = new StringBuilder("TradePrivilegeReq{");
        sb.append("id=").append(id);
        sb.append(", couponId=").append(couponId);
        sb.append(", privilegeAmount=").append(privilegeAmount);
        sb.append(", privilegeName='").append(privilegeName).append('\'');
        sb.append(", privilegeType=").append(privilegeType);
        sb.append(", privilegeValue=").append(privilegeValue);
        sb.append(", promoId=").append(promoId);
        sb.append(", tradeId=").append(tradeId);
        sb.append(", tradeItemId=").append(tradeItemId);
        sb.append(", tradeItemUuid='").append(tradeItemUuid).append('\'');
        sb.append(", tradeUuid='").append(tradeUuid).append('\'');
        sb.append(", uuid='").append(uuid).append('\'');
        sb.append(", statusFlag=").append(statusFlag);
        sb.append('}');
        return sb.toString();
    }
}
