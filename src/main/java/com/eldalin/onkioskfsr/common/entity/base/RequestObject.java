/*
 * Builds the envelope sent with each server call: create fills the device, system, app and version
 * fields from SystemUtil and the shop fields from DinnerApplication at the moment it is called,
 * then wraps the given content, and the setters let a caller override any field afterwards.
 */
package com.eldalin.onkioskfsr.common.entity.base;

import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.util.SystemUtil;

/**
 * 服务器接口的请求信封，content 为具体请求。
 */
public class RequestObject<T> {

    private String deviceID;
    private String systemType;
    private String appType;
    private String versionName;
    private String versionCode;
    private Long brandID;
    private String shopID;
    /**
     * create never fills userId; it stays null unless setUserId is called on the result.
     */
    private String userId;
    private T content;

    public RequestObject() {
    }

    /**
     * 用当前设备、门店和版本信息包装 content
     */
    public static <T> RequestObject<T> create(T content) {
        RequestObject<T> requestObject = new RequestObject<T>();
        DinnerApplication application = DinnerApplication.getInstance();
        requestObject.deviceID = application.getDeviceID();
        requestObject.systemType = SystemUtil.getSystemType();
        requestObject.appType = SystemUtil.getAppType();
        requestObject.versionName = SystemUtil.getVersionName();
        requestObject.versionCode = SystemUtil.getVersionCode();
        // A null or non-numeric commercial id, such as "abc", makes parseLong throw and leaves
        // brandID null instead of failing the request; "1024" becomes 1024L.
        try {
            requestObject.brandID = Long.parseLong(application.getShopCommercialId());
        } catch (Exception e) {
            requestObject.brandID = null;
        }
        // shopID is copied as the raw string, unlike brandID, which must parse as a number.
        requestObject.shopID = application.getShopId();
        requestObject.content = content;
        return requestObject;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setBrandID(Long brandID) {
        this.brandID = brandID;
    }

    public void setShopID(String shopID) {
        this.shopID = shopID;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setContent(T content) {
        this.content = content;
    }
}
