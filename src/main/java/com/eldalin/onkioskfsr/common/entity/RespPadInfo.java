/*
 * Carries the pad/device information response: status and message, device and shop identity, brand
 * contact details, sync and printer settings, payment types and language settings. Nearly every
 * member is a field with a plain getter and setter, and the class is Serializable so the whole
 * response can be passed on as one object. getBindDeviceTypeFormatString is the only method that
 * interprets a value, turning the numeric bindDeviceType text into a display label. toString
 * renders the fields as one line for logging or debugging.
 */
package com.eldalin.onkioskfsr.common.entity;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;

public class RespPadInfo implements Serializable {
    /**
     * Plain int, so it reads 0 when never set; this class attaches no meaning to its values.
     */
    private int status;
    /**
     * Text that accompanies status; null when absent.
     */
    private String message;
    private String deviceID;
    /**
     * Held as an int flag rather than a boolean and defaults to 0 when never set.
     */
    private int isMainPos;
    // 门店id
    private String shopId;
    // 商户秘钥
    private String secretKey;
    // 是否自动绑定
    private String autobind;
    // 地区编码
    private String areaCode;
    // 商圈ID
    private String commercialGroupId;
    // 商圈名称
    private String commercialGroupName;
    // 台号
    private String tabletNumber;
    // 同步地址
    private String syncUrl;
    // 品牌名称
    private String commercialName;
    // 品牌电话
    private String commercialPhone;
    // 品牌地址
    private String commercialAddress;
    // 品牌logo
    private String commercialLogo;
    // 是否支持快餐
    private String supportFastFood;
    // 打印机ip地址
    private String printerServerIp;
    /**
     * Stored as raw text; nothing in this class parses or checks it.
     */
    private String permission;
    //服务商绑定设备类型
    private String bindDeviceType;
    // 支持的支付方式
    private String payType;
    // 地区id
    private String areaId;
    //主语言
    private String firstLanguage;
    //辅助语言
    private String secondLanguage;
    //语言
    private String code;
    //电话地区编码
    private String telAreaCode;

    /**
     * Returned as stored, possibly null; the value is not normalized.
     */
    public String getTelAreaCode() {
          return telAreaCode;
    }

    public void setTelAreaCode(String telAreaCode) { this.telAreaCode = telAreaCode; }

    /**
     * Maps bindDeviceType to a label: "1" gives 商用设备, "2" gives 行政设备, "3" gives 自采设备. Any other
     * outcome yields an empty string, never null: null or empty input, a number outside 1 to 3
     * such as "4", or text Integer.parseInt rejects, such as "abc" or " 2" with a leading space.
     */
    public String getBindDeviceTypeFormatString(){
        // Returned only for null or empty input; the later miss paths return an identical empty
        // literal.
        String str="";
        // TextUtils.isEmpty is true for both null and "", so neither reaches the parse.
        if(TextUtils.isEmpty(getBindDeviceType()))  return str;
        try {
            // parseInt does not trim, so surrounding spaces make the parse fail and fall through
            // to the log and the empty result.
            int integer = Integer.parseInt(getBindDeviceType());
            // Values with no case fall out of the switch without returning and reach the final
            // empty return.
            switch (integer){
                case 1:
                    return "商用设备";
                case 2:
                    return "行政设备";
                case 3:
                    return "自采设备";
            }
        }catch (Exception e){
            // Logs at error level and swallows the exception, so a malformed value only shows in
            // the log and as an empty label.
            Log.e(RespPadInfo.class.getSimpleName(),"bind Device Type INVALID");
        }
        // Shared result for numbers outside 1 to 3 and for parse failures.
        return "";
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public int getIsMainPos() {
        return isMainPos;
    }

    public void setIsMainPos(int isMainPos) {
        this.isMainPos = isMainPos;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getAutobind() {
        return autobind;
    }

    public void setAutobind(String autobind) {
        this.autobind = autobind;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getCommercialGroupId() {
        return commercialGroupId;
    }

    public void setCommercialGroupId(String commercialGroupId) {
        this.commercialGroupId = commercialGroupId;
    }

    public String getCommercialGroupName() {
        return commercialGroupName;
    }

    public void setCommercialGroupName(String commercialGroupName) {
        this.commercialGroupName = commercialGroupName;
    }

    public String getTabletNumber() {
        return tabletNumber;
    }

    public void setTabletNumber(String tabletNumber) {
        this.tabletNumber = tabletNumber;
    }

    public String getSyncUrl() {
        return syncUrl;
    }

    public void setSyncUrl(String syncUrl) {
        this.syncUrl = syncUrl;
    }

    public String getCommercialName() {
        return commercialName;
    }

    public void setCommercialName(String commercialName) {
        this.commercialName = commercialName;
    }

    public String getCommercialPhone() {
        return commercialPhone;
    }

    public void setCommercialPhone(String commercialPhone) {
        this.commercialPhone = commercialPhone;
    }

    public String getCommercialAddress() {
        return commercialAddress;
    }

    public void setCommercialAddress(String commercialAddress) {
        this.commercialAddress = commercialAddress;
    }

    public String getCommercialLogo() {
        return commercialLogo;
    }

    public void setCommercialLogo(String commercialLogo) {
        this.commercialLogo = commercialLogo;
    }

    public String getSupportFastFood() {
        return supportFastFood;
    }

    public void setSupportFastFood(String supportFastFood) {
        this.supportFastFood = supportFastFood;
    }

    public String getPrinterServerIp() {
        return printerServerIp;
    }

    public void setPrinterServerIp(String printerServerIp) {
        this.printerServerIp = printerServerIp;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getAreaId() { return areaId; }

    public void setAreaId(final String areaId) { this.areaId = areaId; }

    public String getFirstLanguage() {
        return firstLanguage;
    }

    public void setFirstLanguage(String firstLanguage) {
        this.firstLanguage = firstLanguage;
    }

    public String getSecondLanguage() {
        return secondLanguage;
    }

    public void setSecondLanguage(String secondLanguage) {
        this.secondLanguage = secondLanguage;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getBindDeviceType() {
        return bindDeviceType;
    }

    public void setBindDeviceType(String bindDeviceType) {
        this.bindDeviceType = bindDeviceType;
    }

    /**
     * Each string field is wrapped in single quotes, so null shows as 'null' and an empty value as
     * ''; int fields print bare.
     */
    @Override
    public String toString() {
        return "RespPadInfo{" +
                "status=" + status +
                ", message='" + message + '\'' +
                ", deviceID='" + deviceID + '\'' +
                ", isMainPos=" + isMainPos +
                ", shopId='" + shopId + '\'' +
                ", secretKey='" + secretKey + '\'' +
                ", autobind='" + autobind + '\'' +
                ", areaCode='" + areaCode + '\'' +
                ", commercialGroupId='" + commercialGroupId + '\'' +
                ", commercialGroupName='" + commercialGroupName + '\'' +
                ", tabletNumber='" + tabletNumber + '\'' +
                ", syncUrl='" + syncUrl + '\'' +
                ", commercialName='" + commercialName + '\'' +
                ", commercialPhone='" + commercialPhone + '\'' +
                ", commercialAddress='" + commercialAddress + '\'' +
                ", commercialLogo='" + commercialLogo + '\'' +
                ", supportFastFood='" + supportFastFood + '\'' +
                ", printerServerIp='" + printerServerIp + '\'' +
                ", permission='" + permission + '\'' +
                ", payType='" + payType + '\'' +
                ", areaId='" + areaId + '\'' +
                ", firstLanguage='" + firstLanguage + '\'' +
                ", secondLanguage='" + secondLanguage + '\'' +
                ", code='" + code + '\'' +
                ", bindDeviceType='" + bindDeviceType + '\'' +
                '}';
    }
}
