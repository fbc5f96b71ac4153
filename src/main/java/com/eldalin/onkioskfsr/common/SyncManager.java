/*
 * Throttles reloading of dish, table-area and member-special data. Each category's last successful
 * sync time is cached under its own key, and a category is reloaded only when at least ten minutes
 * have passed since then. syncDishAndTable is the entry point: if no category is due, it builds
 * the dish cache at once; otherwise a new thread runs each due loader, posts the online-status
 * request and then builds the cache with the same listener. Sync times are written by the loaders'
 * success callbacks, and the failure callbacks do nothing, so a failed category stays due next
 * time.
 */
package com.eldalin.onkioskfsr.common;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.eldalin.onkioskfsr.common.callback.IFailedListener;
import com.eldalin.onkioskfsr.common.callback.ISuccessListener;
import com.eldalin.onkioskfsr.common.entity.reqandresp.MultyFileSettingReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.MultyFileSettingResp;
import com.eldalin.onkioskfsr.init.loader.DishDataSyncLoader;
import com.eldalin.onkioskfsr.init.loader.OnDataLoader;
import com.eldalin.onkioskfsr.util.ACacheUtils;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;

public class SyncManager {

    /**
     * Created lazily on the first getInstance call.
     */
    private static SyncManager instance;
    /**
     * 10 * 60 * 1000 = 600,000 ms.
     */
    private static final long INTERVAL = 10 * 60 * 1000l;    // 10分钟即为刷新
    public static final String SYNC_TIME_DISH = "sync_time_dish";   //  菜品刷新时间标识
    public static final String SYNC_TIME_TABLE = "sync_time_table";
    public static final String SYNC_TIME_MEMBER = "sync_time_member";

    private SyncManager() {

    }

    public static SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }

        return instance;
    }

    /**
     * 缓存更新时间
     */
    public void saveSyncTime(String key, long time) {
        // Stored as a decimal string, which getSyncTime parses back into a long.
        ACacheUtils.getInstance().putCache(key, String.valueOf(time));
    }

    /**
     * 是否可以拉取数据
     *
     * @return true、刷新数据
     */
    private boolean canLoad(String key) {
        // A key never saved yields -1, so the difference exceeds INTERVAL and the category is due;
        // e.g. saved 1,000,000 and now 1,500,000 gives 500,000 < 600,000, not due.
        long lastTime = getSyncTime(key);

        long res = System.currentTimeMillis() - lastTime;

        boolean canLoad = res >= INTERVAL;

        Log.i(SyncManager.class.getSimpleName(), key + "距离上次刷新过了" + res + ",是否刷新：" + canLoad);
        return canLoad;
    }

    private long getSyncTime(String key) {
        // Stays -1 when the cached value is missing, empty or not a valid long, because the parse
        // exception is swallowed.
        long lastTime = -1;
        String lastTimeValue = ACacheUtils.getInstance().loadCache(key);
        if (!TextUtils.isEmpty(lastTimeValue)) {
            try {
                lastTime = Long.parseLong(lastTimeValue);
            } catch (Exception e) {

            }
        }

        return lastTime;
    }

    public void syncDishAndTable(final DishCache.OnDishCacheInitListener listener) {
        // The thread path is taken if any one of the three categories is due.
        if (!canLoad(SYNC_TIME_DISH) && !canLoad(SYNC_TIME_TABLE) && !canLoad(SYNC_TIME_MEMBER)) {
            DishCache.getInstance().initCacheSync(listener);
        } else {
            //  异步常规数据
            new Thread(new Runnable() {
                public void run() {
                    // Each category is checked again inside the thread, so only the due ones are
                    // reloaded.
                    if (canLoad(SYNC_TIME_DISH)) {
                        loadDishData();
                    }
                    if (canLoad(SYNC_TIME_TABLE)) {
                        loadTableArea();
                    }
                    if (canLoad(SYNC_TIME_MEMBER)) {
                        loadMemberSpecial();
                    }
                    // Runs whether or not any loader ran, on this background thread, and ends by
                    // passing listener to initCacheSync.
                    updateStatisticsOnline(listener);
                }
            }).start();
        }
    }

    private void loadDishData() {
        ISuccessListener dishSuccess = new ISuccessListener() {
            public void success() {
                // The time is taken when the load reports success, not when it started.
                saveSyncTime(SYNC_TIME_DISH, System.currentTimeMillis());
            }
        };
        IFailedListener dishFailed = new IFailedListener() {
            public void failed() {

            }
        };
        DishDataSyncLoader loader = new DishDataSyncLoader();
        loader.loadBasicDish(DinnerApplication.getInstance(), dishSuccess, dishFailed);
    }

    private void loadTableArea() {
        ISuccessListener tableSuccess = new ISuccessListener() {
            public void success() {
                // The table-area sync time is saved only on success.
                saveSyncTime(SYNC_TIME_TABLE, System.currentTimeMillis());
            }
        };
        IFailedListener tableFailed = new IFailedListener() {
            public void failed() {
            }
        };
        OnDataLoader syncLoader = new OnDataLoader();
        OnDataLoader.tableAndAreaDataLoadSync(DinnerApplication.getInstance(), tableSuccess, tableFailed);
    }

    private void loadMemberSpecial() {
        ISuccessListener memberSpecialSuccess = new ISuccessListener() {
            public void success() {
                // The member-special sync time is saved only on success.
                saveSyncTime(SYNC_TIME_MEMBER, System.currentTimeMillis());
            }
        };
        IFailedListener memberSpecialFailed = new IFailedListener() {
            public void failed() {
            }
        };
        DishDataSyncLoader syncLoader = new DishDataSyncLoader();
        syncLoader.loadMemberSpecial(DinnerApplication.getInstance(), memberSpecialSuccess, memberSpecialFailed);
    }

    private void loadTableInfo(final DishCache.OnDishCacheInitListener listener) {
        // Both callbacks are empty, so no sync time is recorded for this load.
        ISuccessListener tableSuccess = new ISuccessListener() {
            public void success() {
            }
        };
        IFailedListener tableFailed = new IFailedListener() {
            public void failed() {
            }
        };
        OnDataLoader syncLoader = new OnDataLoader();
        OnDataLoader.tableInfoDataLoadSync(DinnerApplication.getInstance(), tableSuccess, tableFailed);
    }

    /**
     * 刷新手台在线状态
     */
    private void updateStatisticsOnline(final DishCache.OnDishCacheInitListener listener) {
        String url = GlobalConstants.getSYNC_OWNS_URL();
        JavaBeanRequest mRequest = JavaBeanRequest.createRequest(url, RequestMethod.POST, MultyFileSettingResp.class);
        MultyFileSettingReq req = new MultyFileSettingReq();
        // The body is the JSON form of a newly constructed request object.
        String json = new Gson().toJson(req);
        mRequest.setDefineRequestBodyForJson(json);
        mRequest.setIsCommonJson(false);
        // startRequestSync blocks until the request completes, and its result is not read before
        // the cache is built.
        NoHttp.startRequestSync(mRequest);
        DishCache.getInstance().initCacheSync(listener);
    }
}
