/*
 * Builds member pricing entries for dishes from four locally stored tables and converts a dish
 * price into a member price. initMemberSpecial(List) loads customer levels, level rights, price
 * templates and template details, records a default level in DishCache, then walks each dish and
 * its standard sub-dishes, joining detail to template to rights to level by id. Each match becomes
 * a MemberSpecial kept in the dish's per-level map and in DishCache's per-uuid list.
 * getDefaultMemberSpecial and getMemberShowTemplet later read those maps, and toPrivilegesPrice
 * applies an entry's discount or fixed price with its rounding rule.
 */
package com.eldalin.onkioskfsr.common;

import com.eldalin.onkioskfsr.common.entity.CrmCustomerLevelRights;
import com.eldalin.onkioskfsr.common.entity.CustomerLevel;
import com.eldalin.onkioskfsr.common.entity.DishShop;
import com.eldalin.onkioskfsr.common.entity.MemberPriceTemplet;
import com.eldalin.onkioskfsr.common.entity.MemberPriceTempletDetail;
import com.eldalin.onkioskfsr.customer.Customer;
import com.eldalin.onkioskfsr.customer.CustomerManager;
import com.eldalin.onkioskfsr.customer.MemberLevelEnum;
import com.eldalin.onkioskfsr.trade.DishTradeItem;
import com.eldalin.onkioskfsr.util.Utils;
import com.eldalin.onkioskfsr.util.ValueEnumHelper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 会员特权
 */
public class MemberSpecial implements Serializable {

    private int carryBitRule;//进位规则：1四舍五入 2向上进位 3舍去，其他按四舍五入
    /**
     * Read as tenths: toPrivilegesPrice divides it by 10, so 8.5 gives a factor of 0.85; used only
     * when priceType is 1.
     */
    private float discount;//折扣
    private int level;//等级
    private Long levelId;//等级id
    private String levelName;//等级名称
    /**
     * Becomes the final price only when priceType is 2.
     */
    private float memberPrice;//会员价格
    private String priceTempletName;//模版名称
    private int priceType;//类型 1折扣、2价格

    public int getCarryBitRule() {
        return carryBitRule;
    }

    public void setCarryBitRule(int carryBitRule) {
        this.carryBitRule = carryBitRule;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public Long getLevelId() {
        return levelId;
    }

    public void setLevelId(Long levelId) {
        this.levelId = levelId;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public float getMemberPrice() {
        return memberPrice;
    }

    public void setMemberPrice(float memberPrice) {
        this.memberPrice = memberPrice;
    }

    public String getPriceTempletName() {
        return priceTempletName;
    }

    public void setPriceTempletName(String priceTempletName) {
        this.priceTempletName = priceTempletName;
    }

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    /**
     * Returns the first level whose id equals the rights' level id, or null.
     */
    private static CustomerLevel getCustomerLevel(List<CustomerLevel> customerLevels,CrmCustomerLevelRights crmCustomerLevelRights){
        for(CustomerLevel customerLevel:customerLevels){
            if(customerLevel.getId().equals(crmCustomerLevelRights.getCustomerLevelId())){
                return customerLevel;
            }
        }
        return null;
    }

    /**
     * Collects every rights record tied to the template, in list order.
     */
    private static List<CrmCustomerLevelRights> getCrmCustomerLevelRights(List<CrmCustomerLevelRights> crmCustomerLevelRightses,MemberPriceTemplet memberPriceTemplet){
        List<CrmCustomerLevelRights> list = new ArrayList<>();
        for(CrmCustomerLevelRights crmCustomerLevelRights:crmCustomerLevelRightses){
            if(memberPriceTemplet.getId().equals(crmCustomerLevelRights.getPriceTempletId())){
                list.add(crmCustomerLevelRights);
            }
        }
        return list;
    }

    /**
     * Picks the first rights record for the level without checking isDiscount, so initDefaultLevel
     * can choose a level that initMemberSpecial skips.
     */
    private static CrmCustomerLevelRights getCrmCustomerLevelRights(List<CrmCustomerLevelRights> crmCustomerLevelRightses,CustomerLevel customerLevel){
        for(CrmCustomerLevelRights crmCustomerLevelRights:crmCustomerLevelRightses){
            if(customerLevel.getId().equals(crmCustomerLevelRights.getCustomerLevelId())){
                return crmCustomerLevelRights;
            }
        }
        return null;
    }

    /**
     * Both template lookups return the first template with the matching id, or null.
     */
    private static MemberPriceTemplet getMemberPriceTemplet(List<MemberPriceTemplet> memberPriceTemplets,MemberPriceTempletDetail memberPriceTempletDetail){
        for(MemberPriceTemplet memberPriceTemplet:memberPriceTemplets){
            if(memberPriceTempletDetail.getPriceTempletId().equals(memberPriceTemplet.getId())){
                return memberPriceTemplet;
            }
        }
        return null;
    }

    private static MemberPriceTemplet getMemberPriceTemplet(List<MemberPriceTemplet> memberPriceTemplets,CrmCustomerLevelRights crmCustomerLevelRights){
        for(MemberPriceTemplet memberPriceTemplet:memberPriceTemplets){
            if(memberPriceTemplet.getId().equals(crmCustomerLevelRights.getPriceTempletId())){
                return memberPriceTemplet;
            }
        }
        return null;
    }

    private static List<MemberPriceTempletDetail> getMemberPriceTempletDetails(List<MemberPriceTempletDetail> memberPriceTempletDetails,MemberPriceTemplet memberPriceTemplet){
        List<MemberPriceTempletDetail> list = new ArrayList<>();
        for(MemberPriceTempletDetail memberPriceTempletDetail:memberPriceTempletDetails){
            if(memberPriceTemplet.getId().equals(memberPriceTempletDetail.getPriceTempletId())){
                list.add(memberPriceTempletDetail);
            }
        }
        return list;
    }

    /**
     * brandDishId must not be null, since equals is called on it.
     */
    private static List<MemberPriceTempletDetail> getMemberPriceTempletDetails(List<MemberPriceTempletDetail> memberPriceTempletDetails,Long brandDishId){
        List<MemberPriceTempletDetail> list = new ArrayList<>();
        for(MemberPriceTempletDetail memberPriceTempletDetail:memberPriceTempletDetails){
            if(brandDishId.equals(memberPriceTempletDetail.getBrandDishId())){
                list.add(memberPriceTempletDetail);
            }
        }
        return list;
    }

    /**
     * Each table is queried once and the same lists are passed down, so the recursive pass over
     * standard dishes runs no further queries; the default level is set before the dish pass.
     */
    public static void initMemberSpecial(List<DishShop> dishShops) {
        List<CustomerLevel> customerLevels = CustomerLevel.queryAll();
        List<CrmCustomerLevelRights> crmCustomerLevelRightses = CrmCustomerLevelRights.queryAll();
        List<MemberPriceTemplet> memberPriceTemplets = MemberPriceTemplet.queryAll();
        List<MemberPriceTempletDetail> memberPriceTempletDetails = MemberPriceTempletDetail.queryAll();

        DishCache.getInstance().setDefaultLevel(initDefaultLevel(customerLevels,crmCustomerLevelRightses,memberPriceTemplets,
                memberPriceTempletDetails));
        initMemberSpecial(customerLevels,crmCustomerLevelRightses,memberPriceTemplets,memberPriceTempletDetails,dishShops);
    }

    /**
     * Returns the level of the first customer level, in query order, that has a rights record
     * whose template exists and has at least one detail; if level 1 has no rights and level 2
     * qualifies, the default is level 2's enum. With no such level the result is __UNKNOWN__,
     * which makes getDefaultMemberSpecial return null.
     */
    private static MemberLevelEnum initDefaultLevel(List<CustomerLevel> customerLevels,
                                                    List<CrmCustomerLevelRights> crmCustomerLevelRightses,
                                                    List<MemberPriceTemplet> memberPriceTemplets,
                                                    List<MemberPriceTempletDetail> memberPriceTempletDetails){

        for(CustomerLevel customerLevel:customerLevels){
            CrmCustomerLevelRights crmCustomerLevelRights = getCrmCustomerLevelRights(crmCustomerLevelRightses,customerLevel);
            if(crmCustomerLevelRights == null){
                continue;
            }
            MemberPriceTemplet memberPriceTemplet = getMemberPriceTemplet(memberPriceTemplets,crmCustomerLevelRights);
            if(memberPriceTemplet == null){
                continue;
            }
            List<MemberPriceTempletDetail> memberPriceTempletDetailList = getMemberPriceTempletDetails(memberPriceTempletDetails,memberPriceTemplet);
            if(memberPriceTempletDetailList.size() == 0){
                continue;
            }
            return formatLevel(customerLevel.getLevel());

        }
        return MemberLevelEnum.__UNKNOWN__;
    }

    public static void initMemberSpecial(List<CustomerLevel> customerLevels,
                                          List<CrmCustomerLevelRights> crmCustomerLevelRightses,
                                          List<MemberPriceTemplet> memberPriceTemplets,
                                          List<MemberPriceTempletDetail> memberPriceTempletDetails,
                                          List<DishShop> dishShops){
        for(DishShop dishShop:dishShops){
            List<MemberPriceTempletDetail> memberPriceTempletDetailList = getMemberPriceTempletDetails(memberPriceTempletDetails,dishShop.getBrandDishId());

            for(MemberPriceTempletDetail memberPriceTempletDetail:memberPriceTempletDetailList) {
                MemberPriceTemplet memberPriceTemplet = getMemberPriceTemplet(memberPriceTemplets,memberPriceTempletDetail);
                if(memberPriceTemplet == null){
                    continue;
                }
                List<CrmCustomerLevelRights> crmCustomerLevelRightsList = getCrmCustomerLevelRights(crmCustomerLevelRightses,memberPriceTemplet);
                for(CrmCustomerLevelRights crmCustomerLevelRights:crmCustomerLevelRightsList){

                    // Only rights with isDiscount equal to 0 produce entries.
                    if(crmCustomerLevelRights.getIsDiscount() != 0){
                        continue;
                    }

                    CustomerLevel customerLevel = getCustomerLevel(customerLevels,crmCustomerLevelRights);
                    if(customerLevel == null){
                        continue;
                    }

                    MemberSpecial memberSpecial = new MemberSpecial();
                    memberSpecial.setLevelId(customerLevel.getId());
                    memberSpecial.setLevel(customerLevel.getLevel());
                    memberSpecial.setLevelName(customerLevel.getName());
                    memberSpecial.setCarryBitRule(crmCustomerLevelRights.getCarryBitRule());

                    memberSpecial.setPriceType(memberPriceTemplet.getPriceType());
                    memberSpecial.setPriceTempletName(memberPriceTemplet.getName());

                    memberSpecial.setDiscount(memberPriceTempletDetail.getDiscount());
                    memberSpecial.setMemberPrice(memberPriceTempletDetail.getMemberPrice());

                    // Keyed by level enum, so a later detail or rights record for the same level
                    // replaces the earlier one in the dish map.
                    dishShop.getMemberSpecialHashMap().put(formatLevel(memberSpecial.getLevel()), memberSpecial);

                    // The cache list keeps every entry, so it may hold several entries per level
                    // while the dish map holds one.
                    HashMap<String, List<MemberSpecial>> cacheMemberSpecial = DishCache.getInstance().getCacheMemberSpecial();
                    if(cacheMemberSpecial.containsKey(dishShop.getUuid())) {
                        List<MemberSpecial> list = cacheMemberSpecial.get(dishShop.getUuid());
                        list.add(memberSpecial);
                    } else {
                        List<MemberSpecial> list = new ArrayList<>();
                        list.add(memberSpecial);
                        cacheMemberSpecial.put(dishShop.getUuid(), list);
                    }
                }
            }

            List<DishShop> standardDishShop = dishShop.getStandardList();
            // Runs the same joins on the dish's standard list, so sub-dishes get their own
            // entries.
            initMemberSpecial(customerLevels,crmCustomerLevelRightses,memberPriceTemplets,memberPriceTempletDetails,standardDishShop);

        }
    }

    /**
     * Converts the stored int level to MemberLevelEnum through ValueEnumHelper; both the map keys
     * and the default level go through it.
     */
    private static MemberLevelEnum formatLevel(int level){
        ValueEnumHelper<Integer,MemberLevelEnum> helper = new ValueEnumHelper<Integer, MemberLevelEnum>(MemberLevelEnum.class);
        return helper.toEnum(level);
    }

    public static MemberSpecial getDefaultMemberSpecial(DishShop dishShop){
        return getDefaultMemberSpecial(dishShop.getMemberSpecialHashMap());
    }

    public static MemberSpecial getDefaultMemberSpecial(DishTradeItem dishTradeItem){
        return getDefaultMemberSpecial(dishTradeItem.getMemberSpecialHashMap());
    }

    /**
     * Returns null when no default level was found or the map is empty; otherwise the entry for
     * the default level, which is still null if this dish has none for it.
     */
    private static MemberSpecial getDefaultMemberSpecial(HashMap<MemberLevelEnum,MemberSpecial> memberSpecialHashMap){
        MemberLevelEnum memberLevelEnum = DishCache.getInstance().getDefaultLevel();
        if(memberLevelEnum ==  MemberLevelEnum.__UNKNOWN__){
            return null;
        }

        if(memberSpecialHashMap.size() == 0){
            return null;
        }

        return memberSpecialHashMap.get(memberLevelEnum);
    }

    public MemberShowTemplet getMemberShowTemplet(DishShop dishShop){
        return getMemberShowTemplet(dishShop.getMemberSpecialHashMap());
    }

    public MemberShowTemplet getMemberShowTemplet(DishTradeItem dishTradeItem){
        return getMemberShowTemplet(dishTradeItem.getMemberSpecialHashMap());
    }

    /**
     * A logged-in member gets MEMBER_LOGIN only if the map has an entry for their level, and
     * MEMBER_NONE otherwise even when other levels exist; a guest gets MEMBER_DEFAULT when the map
     * has any entry.
     */
    public MemberShowTemplet getMemberShowTemplet(HashMap<MemberLevelEnum,MemberSpecial> memberSpecialHashMap){
        MemberShowTemplet memberShowTemplet = MemberShowTemplet.MEMBER_NONE;

        CustomerManager customerManager = CustomerManager.getInstance();
        if(customerManager.isMember()){
            Customer customer = customerManager.getLoginCustomer();
            if(memberSpecialHashMap.containsKey(customer.getLevel())){
                memberShowTemplet =MemberShowTemplet.MEMBER_LOGIN;
            }
        } else {
            if(memberSpecialHashMap.size() != 0){
                memberShowTemplet =MemberShowTemplet.MEMBER_DEFAULT;
            }
        }

        return memberShowTemplet;
    }

    public BigDecimal toPrivilegesPrice(DishShop dishShop){
        return toPrivilegesPrice(dishShop.getMarketPrice());
    }

    public BigDecimal toPrivilegesPrice(DishTradeItem dishTradeItem){
        return toPrivilegesPrice(dishTradeItem.getPrice());
    }

    /**
     * Returns a scale-2 price for types 1 and 2, and -1 for any other type.
     */
    public BigDecimal toPrivilegesPrice(BigDecimal price) {

        BigDecimal marketPriceBD = null;
        if(priceType == 1){
            // Discount 8.8 as a float becomes 0.88 after the two-place divide, which also absorbs
            // the float's binary error; a price of 20 then gives 20 × 0.12 = 2.40 before
            // Utils.setBigDecimalScale, and, with that diff kept, 17.60 after formatPrice.
            BigDecimal discountBD = new BigDecimal(discount).divide(new BigDecimal(10), 2, BigDecimal.ROUND_HALF_UP);
            BigDecimal diff = Utils.setBigDecimalScale(price.multiply(BigDecimal.ONE.subtract(discountBD)));
            marketPriceBD = price.subtract(diff);
            marketPriceBD = formatPrice(marketPriceBD,carryBitRule);

        } else if(priceType == 2){
            // Float.toString yields the short decimal form, so 12.5f becomes 12.50 after
            // formatPrice instead of the float's binary expansion.
            marketPriceBD = new BigDecimal(Float.toString(memberPrice));
            marketPriceBD = formatPrice(marketPriceBD,carryBitRule);
        } else {
            marketPriceBD = new BigDecimal(-1);
        }

        return marketPriceBD;

    }

    /**
     * All rules round to two places; for 17.604, rule 1 gives 17.60, rule 2 rounds away from zero
     * to 17.61, rule 3 gives 17.60, and unknown rules act like rule 1.
     */
    private BigDecimal formatPrice(BigDecimal biggest,int carryBitRule){
        switch (carryBitRule){
            case 1: return biggest.setScale(2, BigDecimal.ROUND_HALF_UP);
            case 2: return biggest.setScale(2, BigDecimal.ROUND_UP);
            case 3: return biggest.setScale(2, BigDecimal.ROUND_DOWN);
            default:
                    return biggest.setScale(2, BigDecimal.ROUND_HALF_UP);
        }
    }

    /**
     * Result of getMemberShowTemplet: the logged-in level's price, a default price for guests, or
     * no member price.
     */
    public enum MemberShowTemplet {
        //模版类型
        MEMBER_LOGIN,
        MEMBER_DEFAULT,
        MEMBER_NONE;
    }

}
