/*
 * Generic sync request envelope that wraps any content object with shop, device, version and sync
 * settings. createReq is the intended entry point. It fills every field from the DinnerApplication
 * singleton, SystemUtil and fixed constants, then stores the caller's object as content. The
 * setters let a caller change individual fields afterwards, and toString prints every field for
 * logging.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.util.SystemUtil;

public class SyncOwnsReq<T>  {

    private String approachBy;
    private int appType;
    private String brandID;
    private int compressType;
    /**
     * The only field set from the caller's argument; every other field in createReq comes from the
     * application or from constants.
     */
    private T content;
    private String deviceID;
    private int isInit;
    /**
     * createReq fills this with the device ID, so by default it equals deviceID.
     */
    private String macAddress;
    private String shopID;
    private String syncCount;
    private String synVersion;
    private String systemType;
    private String type;
    private String versionCode;
    private String versionName;

    public String getApproachBy() {
        return approachBy;
    }

    public void setApproachBy(String approachBy) {
        this.approachBy = approachBy;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public String getBrandID() {
        return brandID;
    }

    public void setBrandID(String brandID) {
        this.brandID = brandID;
    }

    public int getCompressType() {
        return compressType;
    }

    public void setCompressType(int compressType) {
        this.compressType = compressType;
    }

    public T getContent() {
        return content;
    }

    public void setContent(T content) {
        this.content = content;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public int getIsInit() {
        return isInit;
    }

    public void setIsInit(int isInit) {
        this.isInit = isInit;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getShopID() {
        return shopID;
    }

    public void setShopID(String shopID) {
        this.shopID = shopID;
    }

    public String getSyncCount() {
        return syncCount;
    }

    public void setSyncCount(String syncCount) {
        this.syncCount = syncCount;
    }

    public String getSynVersion() {
        return synVersion;
    }

    public void setSynVersion(String synVersion) {
        this.synVersion = synVersion;
    }

    public String getSystemType() {
        return systemType;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        // Prints the fields in a different order from their declaration and relies on content's
        // own toString; a null content prints as "null".
        return "SyncOwnsReq{" +
                "approachBy='" + approachBy + '\'' +
                ", brandID='" + brandID + '\'' +
                ", synVersion='" + synVersion + '\'' +
                ", shopID='" + shopID + '\'' +
                ", compressType=" + compressType +
                ", syncCount='" + syncCount + '\'' +
                ", systemType='" + systemType + '\'' +
                ", type='" + type + '\'' +
                ", versionName='" + versionName + '\'' +
                ", appType=" + appType +
                ", versionCode='" + versionCode + '\'' +
                ", isInit=" + isInit +
                ", deviceID='" + deviceID + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", content=" + content +
                '}';
    }

    /**
     * Wraps the given content in a request filled with the current shop and device settings.
     */
    public static <T> SyncOwnsReq createReq(T req){

        // Built as a raw type and returned raw, so callers assigning it to SyncOwnsReq<X> get an
        // unchecked conversion, with no compile-time check on content.
        SyncOwnsReq syncOwnsReq=new SyncOwnsReq();
        // getInstance() must return a live instance here, as its getters are called directly.
        DinnerApplication dinnerApplication=DinnerApplication.getInstance();
        syncOwnsReq.content=req;
        syncOwnsReq.brandID=dinnerApplication.getShopCommercialId();
        // Same constants as the MultyFileSettingReq constructor: version "6", compress 1, count
        // "2000", type "0", approach "schedule", isInit 1.
        syncOwnsReq.synVersion="6";
        syncOwnsReq.shopID=dinnerApplication.getShopId();
        syncOwnsReq.compressType=1;
        syncOwnsReq.syncCount="2000";
        syncOwnsReq.systemType= SystemUtil.getSystemType();
        syncOwnsReq.type="0";
        syncOwnsReq.versionName= SystemUtil.getVersionName();
        syncOwnsReq.approachBy="schedule";
        // Throws NumberFormatException if getAppType returns null or a non-numeric string, so
        // createReq fails and returns nothing.
        syncOwnsReq.appType= Integer.parseInt(SystemUtil.getAppType());
        syncOwnsReq.versionCode= SystemUtil.getVersionCode();
        syncOwnsReq.isInit=1;
        syncOwnsReq.deviceID=dinnerApplication.getDeviceID();
        // Fields are written directly rather than through setters, so logic later added to a
        // setter would not run here.
        syncOwnsReq.macAddress=dinnerApplication.getDeviceID();
        return  syncOwnsReq;
    }
}
