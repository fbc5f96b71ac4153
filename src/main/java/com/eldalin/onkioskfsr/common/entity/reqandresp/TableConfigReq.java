/*
 * Builds the request body for fetching table configuration. The no-argument constructor fills
 * every top-level field: brand, shop and device identifiers come from the DinnerApplication
 * singleton, version and system details come from SystemUtil, and fixed literals supply the rest.
 * The nested ContentBean and MultyFileSettingBean are created eagerly, so a fresh request always
 * carries content with a lastSyncMarker of "0". A caller can override any value after construction
 * through the setters, for example to put in the marker from a previous sync.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.util.SystemUtil;

import java.io.Serializable;

/**
 * 获取桌位的配置信息
 */
public class TableConfigReq implements Serializable {
    /**
     * Never null right after construction, because the constructor creates it; only setContent can
     * replace it with null.
     */
    private ContentBean content;
    private String brandID;
    private String synVersion;
    private String shopID;
    private int compressType;
    private String syncCount;
    private String systemType;
    private String type;
    private String versionName;
    private String approachBy;
    private int appType;
    private String versionCode;
    private int isInit;
    private String deviceID;
    private String macAddress;


    /**
     * Requires DinnerApplication.getInstance() to return an initialised application, since it is
     * dereferenced at once. Every value is read here, so the request holds a snapshot taken when
     * it is built.
     */
    public TableConfigReq () {
        DinnerApplication application = DinnerApplication.getInstance();
        this.content = new ContentBean();
        this.brandID = application.getShopCommercialId();
        // Literals such as "6", "2000", "0" and "schedule" are stored as strings exactly as
        // written; compressType and isInit are the int literals set here.
        this.synVersion = "6";
        this.shopID = application.getShopId();
        this.compressType = 1;
        this.syncCount = "2000";
        this.systemType = SystemUtil.getSystemType();
        this.type = "0";
        this.versionName = SystemUtil.getVersionName();
        this.approachBy = "schedule";
        // SystemUtil.getAppType() must return a decimal integer string; anything else, or null,
        // makes Integer.parseInt throw NumberFormatException and the constructor fails.
        this.appType = Integer.parseInt(SystemUtil.getAppType());
        this.versionCode = SystemUtil.getVersionCode();
        this.isInit = 1;
        this.deviceID = application.getDeviceID();
        // macAddress is filled from the same getDeviceID() call as deviceID, so both fields hold
        // the device identifier.
        this.macAddress = application.getDeviceID();
    }

    public ContentBean getContent() {
        return content;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    public String getBrandID() {
        return brandID;
    }

    public void setBrandID(String brandID) {
        this.brandID = brandID;
    }

    public String getSynVersion() {
        return synVersion;
    }

    public void setSynVersion(String synVersion) {
        this.synVersion = synVersion;
    }

    public String getShopID() {
        return shopID;
    }

    public void setShopID(String shopID) {
        this.shopID = shopID;
    }

    public int getCompressType() {
        return compressType;
    }

    public void setCompressType(int compressType) {
        this.compressType = compressType;
    }

    public String getSyncCount() {
        return syncCount;
    }

    public void setSyncCount(String syncCount) {
        this.syncCount = syncCount;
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

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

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

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public int getIsInit() {
        return isInit;
    }

    public void setIsInit(int isInit) {
        this.isInit = isInit;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * Wrapper for the sync marker; its constructor creates the inner bean, so
     * getMultyFileSetting() is non-null until it is set to null.
     */
    public static class ContentBean {
        private MultyFileSettingBean cashHandoverConfig;

        public ContentBean() {
            this.cashHandoverConfig = new MultyFileSettingBean();
        }

        /**
         * Despite their names, getMultyFileSetting and setMultyFileSetting read and write the
         * cashHandoverConfig field.
         */
        public MultyFileSettingBean getMultyFileSetting() {
            return cashHandoverConfig;
        }

        public void setMultyFileSetting(MultyFileSettingBean multyFileSetting) {
            this.cashHandoverConfig = multyFileSetting;
        }

        public static class MultyFileSettingBean {
            private String lastSyncMarker;

            /**
             * Starts at "0", the marker a request carries when no earlier value has been set.
             */
            public MultyFileSettingBean() {
                this.lastSyncMarker = "0";
            }

            public String getLastSyncMarker() {
                return lastSyncMarker;
            }

            public void setLastSyncMarker(String lastSyncMarker) {
                this.lastSyncMarker = lastSyncMarker;
            }
        }
    }
}
