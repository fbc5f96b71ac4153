/*
 * A process-wide Application that initialises DNS, NoHttp, ACache, analytics and the
 * DataCacheManager at start-up, and exposes itself as a static singleton. It also holds the
 * kiosk's shop data and bound-table data. Shop fields are filled from a RespPadInfo passed to
 * setPadInfo, or lazily from the ACache entry "PADINFO". The bound table is kept the same way
 * under "KEY_BIND_TABID". Each getter reads its in-memory field first and touches the cache only
 * while that field is null, so after the first load only setPadInfo or setTabInfo change what the
 * getters return.
 */
package com.eldalin.onkioskfsr.common;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.eldalin.onkioskfsr.common.entity.RespPadInfo;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableInfoUI;
import com.eldalin.onkioskfsr.httpdns.DnsManager;
import com.eldalin.onkioskfsr.util.ACache;
import com.eldalin.onkioskfsr.util.ACacheUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

public class DinnerApplication extends Application {
    /**
     * Assigned in onCreate, so getInstance and sendUmengEventData see null until the Application
     * has been created.
     */
    private static DinnerApplication instance;

    private RespPadInfo mPadInfo;
    private String mShopId;
    private String mShopCommercialId;
    private String mShopName;
    private String mShopAddress;
    private String mShopLogo;
    private String mShopPhone;
    private String mDeviceID;
    private TableInfoUI mTabInfo;// 绑定的台位信息
    /**
     * Any value at or below zero means "not loaded yet"; getTabId retries the cache on each call
     * while it stays so.
     */
    private long tabId = -1;// 绑定的台位id

    public static synchronized DinnerApplication getInstance() {
        return instance;
    }

    private DataCacheManager dataCacheManager;
    public DataCacheManager getDataCacheManager() {
        return dataCacheManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Keeps the first instance if onCreate were ever reached again.
        if (instance == null)
            instance = this;

        initDNSManager();
        initNoHttp();
        initACache();
        initUMeng();
        initDataCacheManager();
    }

    private void initDataCacheManager() {
        dataCacheManager = DataCacheManager.builder()
                .context(this)
                .persistenceCacheOperator(new ACacheOperator())
                .build();
    }

    /**
     * The persistence layer handed to DataCacheManager, storing each value in ACache under the
     * same key. get casts whatever getAsObject returns, so a stored object that is not
     * Serializable raises ClassCastException here.
     */
    public class ACacheOperator implements DataCacheManager.IPersistenceCacheOperator {
        @Override
        public void put(Context context, String key, Serializable value) {
            ACache.get(context).put(key, value);
        }

        @Override
        public Serializable get(Context context, String key) {
            return (Serializable) ACache.get(context).getAsObject(key);
        }
    }

    private void initUMeng(){
        // Debug logging is on outside the distribution environment, while automatic crash capture
        // is on only inside it.
        MobclickAgent.setDebugMode(!Config.isDistributionEnv());
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.setCatchUncaughtExceptions(Config.isDistributionEnv());
    }

    /**
     * Static so callers need no instance, but it uses the singleton as the event context. Blank
     * keys, and any non-distribution environment, send nothing.
     */
    public static void sendUmengEventData(String keyEvent){
        if (TextUtils.isEmpty(keyEvent)){
            return;
        }
        if (!Config.isDistributionEnv()){
            //非分发环境，不发送统计
            return;
        }
        MobclickAgent.onEvent(instance, keyEvent);
    }

    //缓存初始化
    private void initACache() {
        ACacheUtils.init(this);
    }

    /**
     *  dns 解析初始化
     */
    private void initDNSManager(){
        DnsManager.getInstance().init(this);
    }

    /**
     * 异常捕获初始化
     */
    private void initCrashhandler() {
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
    }

    /**
     * 初始化NoHttp
     */
    private void initNoHttp() {
        MyNoHttp.init(this);
    }

    /**
     * 退出程序
     */
    public void exitApplication() {
        // Kills the current process at once; no activity is finished and no lifecycle callback
        // runs first.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 保存padInfo到本地
     */
    public void setPadInfo(RespPadInfo mPadInfo) {
        // A null argument falls back to the cached "PADINFO". If that is also absent, no field
        // changes. Otherwise every shop field is overwritten from the object, and the object is
        // written back to the cache, so even a reloaded value is stored again.
        if(mPadInfo == null){
            mPadInfo = (RespPadInfo) ACacheUtils.getInstance().loadCacheObject("PADINFO");
        }
        if (mPadInfo != null) {
            this.mPadInfo = mPadInfo;
            this.mShopId = mPadInfo.getShopId();
            this.mShopCommercialId = mPadInfo.getCommercialGroupId();
            this.mShopName = mPadInfo.getCommercialName();
            this.mShopAddress = mPadInfo.getCommercialAddress();
            this.mShopLogo = mPadInfo.getCommercialLogo();
            this.mShopPhone = mPadInfo.getCommercialPhone();
            this.mDeviceID = mPadInfo.getDeviceID();
            ACacheUtils.getInstance().putCache("PADINFO", mPadInfo);
        }
    }

    public RespPadInfo getPadInfo() {
        if (mPadInfo == null) {
            // A read or cast failure leaves the field null instead of propagating, so the next
            // call tries the cache again.
            try {
                mPadInfo = (RespPadInfo) ACacheUtils.getInstance().loadCacheObject("PADINFO");
            } catch (Exception e) {
                mPadInfo = null;
            }
        }
        return mPadInfo;
    }

    /**
     * 获取店铺ID
     */
    public String getShopId() {
        // Each shop getter uses this pattern. If the field is null, it asks getPadInfo. If no pad
        // info exists, it returns null without caching anything, so the lookup repeats on the next
        // call. A pad info whose own value is null also leaves the field null.
        if (mShopId == null) {
            RespPadInfo padInfo = getPadInfo();
            if (padInfo == null) {
                return null;
            } else {
                mShopId = padInfo.getShopId();
            }
        }
        return mShopId;
    }

    /**
     * 获取店铺名称
     */
    public String getShopName() {
        if (mShopName == null) {
            RespPadInfo padInfo = getPadInfo();
            if (padInfo == null) {
                return null;
            } else {
                mShopName = padInfo.getCommercialName();
            }
        }
        return mShopName;
    }

    /**
     * 获取店铺地址
     */
    public String getShopAddress() {
        if (mShopAddress == null) {
            RespPadInfo padInfo = getPadInfo();
            if (padInfo == null) {
                return null;
            } else {
                mShopAddress = padInfo.getCommercialAddress();
            }
        }
        return mShopAddress;
    }

    /**
     * 获取店铺logo
     */
    public String getShopLogo() {
        if (mShopLogo == null) {
            RespPadInfo padInfo = getPadInfo();
            if (padInfo == null) {
                return null;
            } else {
                mShopLogo = padInfo.getCommercialLogo();
            }
        }
        return mShopLogo;
    }

    /**
     * 获取店铺电话
     */
    public String getShopPhone() {
        if (mShopPhone == null) {
            RespPadInfo padInfo = getPadInfo();
            if (padInfo == null) {
                return null;
            } else {
                mShopPhone = padInfo.getCommercialPhone();
            }
        }
        return mShopPhone;
    }

    /**
     * 获取商户ID
     */
    public String getShopCommercialId() {
        if (mShopCommercialId == null) {
            RespPadInfo padInfo = getPadInfo();
            if (padInfo == null) {
                return null;
            } else {
                mShopCommercialId = padInfo.getCommercialGroupId();
            }
        }
        return mShopCommercialId;
    }

    /**
     * 返回deviceID
     */
    public String getDeviceID(){
        // Same lazy fill as getShopId, taking the value from the pad info's getDeviceID.
        if(mDeviceID == null){
            RespPadInfo padInfo = getPadInfo();
            if (padInfo == null) {
                return null;
            } else {
                mDeviceID = padInfo.getDeviceID();
            }
        }
        return mDeviceID;
    }

    /**
     * 获取绑定的台位ID
     */
    public long getTabId() {
        // Only a non-positive id triggers a reload, so a real bound id is answered from memory. A
        // cached table whose id is zero or negative is reread from the cache on every call. Any
        // exception resets the id to -1.
        if (tabId <= 0) {
            try {
                if (mTabInfo == null) {
                    mTabInfo = (TableInfoUI) ACacheUtils.getInstance().loadCacheObject("KEY_BIND_TABID");
                }
                if (mTabInfo != null) {
                    tabId = mTabInfo.getId();
                }
            } catch (Exception e) {
                tabId = -1;
            }

        }
        return tabId;
    }

    /**
     * 绑定台位信息
     */
    public void setTabInfo(TableInfoUI tabInfo) {
        mTabInfo = tabInfo;
        // tabInfo must not be null. The id is copied before caching so that getTabId can answer
        // without reading the cache.
        tabId = mTabInfo.getId();

        ACacheUtils.getInstance().putCache("KEY_BIND_TABID", mTabInfo);
    }

    /**
     * 获取台位信息
     */
    public TableInfoUI getTabInfo() {
        // Unlike getTabId, this has no exception handling, so a failed cache read or cast
        // propagates to the caller.
        if (mTabInfo == null)
            mTabInfo = (TableInfoUI) ACacheUtils.getInstance().loadCacheObject("KEY_BIND_TABID");
        return mTabInfo;
    }

}
