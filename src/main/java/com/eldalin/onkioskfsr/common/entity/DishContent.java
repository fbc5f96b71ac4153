/*
 * Holds what one dish sync response returned: a DishItem page for each entity type (dishes,
 * categories, units, properties, set meals, charges, member price data, customer levels, user info
 * and more) plus the set of keys the response contained. Every item field stays null until its
 * setter is called. Keys and items are recorded separately and nothing here ties a key to a field,
 * so the filler must call both putKey and the matching setter for isContainKey and the getters to
 * agree.
 */
package com.eldalin.onkioskfsr.common.entity;

import java.util.HashSet;
import java.util.Set;

/**
 * 菜品同步一次返回的内容：每个返回的 key 一个 DishItem，并记录返回了哪些 key
 */
public class DishContent {

    /**
     * HashSet, so adding the same key twice records it once. Lookups use String equality, and a
     * null key can be stored.
     */
    private Set<String> keys = new HashSet<String>();

    /**
     * Each DishItem field carries one page of rows for its entity type, with that key's paging
     * cursor and counts in the same object.
     */
    private DishItem<DishShop> dishShop;

    private DishItem<DishBrandType> dishBrandType;

    private DishItem<DishUnitDictionary> dishUnitDictionary;

    private DishItem<DishProperty> dishProperty;

    private DishItem<DishPropertyType> dishPropertyType;

    private DishItem<DishSetmeal> dishSetmeal;

    private DishItem<DishSetmealGroup> dishSetmealGroup;

    private DishItem<DishBrandProperty> dishBrandProperty;

    private DishItem<ReasonSetting> reasonSetting;

    private DishItem<TakeawayMemo> takeawayMemo;

    private DishItem<ExtraCharge> extraCharge;

    private DishItem<DishBrandMedia> dishBrandMedia;

    /**
     * Customer level rights, member price templates and their details, and customer levels arrive
     * as ordinary rows in the same response as the dish data.
     */
    private DishItem<CrmCustomerLevelRights> crmCustomerLevelRights;

    private DishItem<MemberPriceTemplet> memberPriceTemplet;

    private DishItem<MemberPriceTempletDetail> memberPriceTempletDetail;

    private DishItem<CustomerLevel> customerLevel;

    /**
     * Last of the item fields. Nothing else in the class lists them, so a new entity type needs
     * only a field here with its getter and setter.
     */
    private DishItem<UserInfo> userInfo;

    public DishContent() {
    }

    /**
     * Only records that the key was returned; it creates or changes no DishItem field.
     */
    public void putKey(String key) {
        keys.add(key);
    }

    /**
     * Exact, case-sensitive match against the keys added through putKey; on a new instance it
     * returns false for every key.
     */
    public boolean isContainKey(String key) {
        return keys.contains(key);
    }

    /**
     * Null if setDishShop was never called, so check for null (or for the key) before reading
     * getData().
     */
    public DishItem<DishShop> getDishShop() {
        return dishShop;
    }

    public void setDishShop(DishItem<DishShop> dishShop) {
        this.dishShop = dishShop;
    }

    public DishItem<DishBrandType> getDishBrandType() {
        return dishBrandType;
    }

    public void setDishBrandType(DishItem<DishBrandType> dishBrandType) {
        this.dishBrandType = dishBrandType;
    }

    public DishItem<DishUnitDictionary> getDishUnitDictionary() {
        return dishUnitDictionary;
    }

    public void setDishUnitDictionary(DishItem<DishUnitDictionary> dishUnitDictionary) {
        this.dishUnitDictionary = dishUnitDictionary;
    }

    public DishItem<DishProperty> getDishProperty() {
        return dishProperty;
    }

    public void setDishProperty(DishItem<DishProperty> dishProperty) {
        this.dishProperty = dishProperty;
    }

    public DishItem<DishPropertyType> getDishPropertyType() {
        return dishPropertyType;
    }

    public void setDishPropertyType(DishItem<DishPropertyType> dishPropertyType) {
        this.dishPropertyType = dishPropertyType;
    }

    public DishItem<DishSetmeal> getDishSetmeal() {
        return dishSetmeal;
    }

    public void setDishSetmeal(DishItem<DishSetmeal> dishSetmeal) {
        this.dishSetmeal = dishSetmeal;
    }

    public DishItem<DishSetmealGroup> getDishSetmealGroup() {
        return dishSetmealGroup;
    }

    public void setDishSetmealGroup(DishItem<DishSetmealGroup> dishSetmealGroup) {
        this.dishSetmealGroup = dishSetmealGroup;
    }

    public DishItem<DishBrandProperty> getDishBrandProperty() {
        return dishBrandProperty;
    }

    public void setDishBrandProperty(DishItem<DishBrandProperty> dishBrandProperty) {
        this.dishBrandProperty = dishBrandProperty;
    }

    public DishItem<ReasonSetting> getReasonSetting() {
        return reasonSetting;
    }

    public void setReasonSetting(DishItem<ReasonSetting> reasonSetting) {
        this.reasonSetting = reasonSetting;
    }

    public DishItem<TakeawayMemo> getTakeawayMemo() {
        return takeawayMemo;
    }

    public void setTakeawayMemo(DishItem<TakeawayMemo> takeawayMemo) {
        this.takeawayMemo = takeawayMemo;
    }

    public DishItem<ExtraCharge> getExtraCharge() {
        return extraCharge;
    }

    public void setExtraCharge(DishItem<ExtraCharge> extraCharge) {
        this.extraCharge = extraCharge;
    }

    public DishItem<DishBrandMedia> getDishBrandMedia() {
        return dishBrandMedia;
    }

    public void setDishBrandMedia(DishItem<DishBrandMedia> dishBrandMedia) {
        this.dishBrandMedia = dishBrandMedia;
    }

    public DishItem<CrmCustomerLevelRights> getCrmCustomerLevelRights() {
        return crmCustomerLevelRights;
    }

    public void setCrmCustomerLevelRights(DishItem<CrmCustomerLevelRights> crmCustomerLevelRights) {
        this.crmCustomerLevelRights = crmCustomerLevelRights;
    }

    public DishItem<MemberPriceTemplet> getMemberPriceTemplet() {
        return memberPriceTemplet;
    }

    public void setMemberPriceTemplet(DishItem<MemberPriceTemplet> memberPriceTemplet) {
        this.memberPriceTemplet = memberPriceTemplet;
    }

    public DishItem<MemberPriceTempletDetail> getMemberPriceTempletDetail() {
        return memberPriceTempletDetail;
    }

    public void setMemberPriceTempletDetail(DishItem<MemberPriceTempletDetail> memberPriceTempletDetail) {
        this.memberPriceTempletDetail = memberPriceTempletDetail;
    }

    public DishItem<CustomerLevel> getCustomerLevel() {
        return customerLevel;
    }

    public void setCustomerLevel(DishItem<CustomerLevel> customerLevel) {
        this.customerLevel = customerLevel;
    }

    public DishItem<UserInfo> getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(DishItem<UserInfo> userInfo) {
        this.userInfo = userInfo;
    }
}
