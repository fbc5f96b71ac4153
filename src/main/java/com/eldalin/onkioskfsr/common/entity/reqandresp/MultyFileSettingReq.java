/*
 * Request for a multi-file-setting sync, filled with the current shop and device settings as soon
 * as it is built. The constructor reads the shop commercial ID, shop ID and device ID from the
 * DinnerApplication singleton and reads version data from SystemUtil. It pairs those with fixed
 * sync constants and a content tree whose innermost lastSyncMarker starts at "0". These are the
 * same defaults that SyncOwnsReq.createReq applies. Callers normally create an instance and change
 * only the marker or the fields they need.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.util.SystemUtil;

import java.io.Serializable;

public class MultyFileSettingReq implements Serializable {

    /**
     * Never null after construction, because the constructor builds a ContentBean, which in turn
     * builds its MultyFileSettingBean.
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
    /**
     * An int here, parsed from the string SystemUtil.getAppType returns.
     */
    private int appType;
    private String versionCode;
    private int isInit;
    private String deviceID;
    private String macAddress;

    /**
     * DinnerApplication.getInstance() must already return a usable instance, since its getters are
     * called directly on the result.
     */
    public MultyFileSettingReq() {
        DinnerApplication dinnerApplication=DinnerApplication.getInstance();
        this.content=new ContentBean();
        this.brandID=dinnerApplication.getShopCommercialId();
        // Fixed sync constants: sync version "6", compress type 1, sync count "2000", type "0",
        // approach "schedule" and isInit 1.
        this.synVersion="6";
        this.shopID=dinnerApplication.getShopId();
        this.compressType=1;
        this.syncCount="2000";
        this.systemType= SystemUtil.getSystemType();
        this.type="0";
        this.versionName= SystemUtil.getVersionName();
        this.approachBy="schedule";
        // Integer.parseInt throws NumberFormatException if getAppType returns null or a
        // non-numeric string, so construction fails in that case.
        this.appType= Integer.parseInt(SystemUtil.getAppType());
        this.versionCode= SystemUtil.getVersionCode();
        this.isInit=1;
        this.deviceID=dinnerApplication.getDeviceID();
        // macAddress is given the device ID too, so both fields hold the same value unless a
        // setter changes one.
        this.macAddress=dinnerApplication.getDeviceID();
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
     * Wrapper that nests the marker bean one level down, so a new request carries
     * content.multyFileSetting.lastSyncMarker = "0".
     */
    public static class ContentBean {
        /**
         * multyFileSetting : {"lastSyncMarker":"0"}
         */

        private MultyFileSettingBean multyFileSetting;

        /**
         * Creates the inner bean eagerly so getMultyFileSetting().setLastSyncMarker(...) works on
         * a fresh request without a null check.
         */
        public ContentBean() {
            this.multyFileSetting=new MultyFileSettingBean();
        }

        public MultyFileSettingBean getMultyFileSetting() {
            return multyFileSetting;
        }

        public void setMultyFileSetting(MultyFileSettingBean multyFileSetting) {
            this.multyFileSetting = multyFileSetting;
        }

        /**
         * Holds the sync marker as a String, which starts at "0" until setLastSyncMarker replaces
         * it.
         */
        public static class MultyFileSettingBean {
            /**
             * lastSyncMarker : 0
             */

            private String lastSyncMarker="0";

            public String getLastSyncMarker() {
                return lastSyncMarker;
            }

            public void setLastSyncMarker(String lastSyncMarker) {
                this.lastSyncMarker = lastSyncMarker;
            }
        }
    }
}
