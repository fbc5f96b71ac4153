/*
 * Holds one customer's profile: several ids, name, mobile, sex, level, growth value, points and
 * remaining value. A Customer can only be created inside this package, and only from a name. Every
 * other field is then filled through plain setters that store the value without any check. Until
 * they are set, numeric fields read 0 and object fields read null.
 */
package com.eldalin.onkioskfsr.customer;

import com.eldalin.onkioskfsr.common.entity.enums.Sex;

import java.math.BigDecimal;

public class Customer {


    private long brandId;

    private long customerId;

    private long customerMainId;

    private String customerName;

    private int grownValue;

    private String iconUrl;

    private int integral;

    private int isDiasble;

    /**
     * level and levelId are stored separately, and no setter updates one from the other, so
     * callers must keep the two consistent.
     */
    private MemberLevelEnum level;

    private long levelId;

    private long memberId;

    private String mobile;

    /**
     * Stays null until setRemainValue is called, so callers doing arithmetic on it must handle a
     * missing balance.
     */
    private BigDecimal remainValue;

    private Sex sex;

    /**
     * Package-private, so only classes in com.eldalin.onkioskfsr.customer can create a Customer.
     */
    Customer(String customerName) {
        // Only the name is set here, so brandId, customerId, memberId and the other ids all start
        // at 0.
        this.customerName = customerName;
    }
    
    public long getBrandId() {
        return brandId;
    }
    public void setBrandId(long brandId) {
        this.brandId = brandId;
    }
    public long getCustomerId() {
        return customerId;
    }
    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }
    public long getCustomerMainId() {
        return customerMainId;
    }
    public void setCustomerMainId(long customerMainId) {
        this.customerMainId = customerMainId;
    }
    public String getCustomerName() {
        return customerName;
    }
    /**
     * Overwrites the name given to the constructor, and accepts null the same as any other value.
     */
    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }
    public int getGrownValue() {
        return grownValue;
    }
    public void setGrownValue(int grownValue) {
        this.grownValue = grownValue;
    }
    public String getIconUrl() {
        return iconUrl;
    }
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
    public int getIntegral() {
        return integral;
    }
    public void setIntegral(int integral) {
        this.integral = integral;
    }
    public int getIsDiasble() {
        return isDiasble;
    }
    public void setIsDiasble(int isDiasble) {
        this.isDiasble = isDiasble;
    }
    public MemberLevelEnum getLevel() {
        return level;
    }
    public void setLevel(MemberLevelEnum level) {
        this.level = level;
    }
    public long getLevelId() {
        return levelId;
    }
    public void setLevelId(long levelId) {
        this.levelId = levelId;
    }
    public long getMemberId() {
        return memberId;
    }
    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }
    public String getMobile() {
        return mobile;
    }
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    public BigDecimal getRemainValue() {
        return remainValue;
    }
    public void setRemainValue(BigDecimal remainValue) {
        this.remainValue = remainValue;
    }
    public Sex getSex() {
        return sex;
    }
    public void setSex(Sex sex) {
        this.sex = sex;
    }


}
