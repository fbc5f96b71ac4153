/*
 * Process-wide holder around one ACache; init must run first, since getInstance returns null until
 * then, and a later init replaces the instance.
 */
package com.eldalin.onkioskfsr.util;

import android.content.Context;

import java.io.Serializable;

/**
 * 全局持久化缓存（基于 ACache），需先在 Application 中 init
 */
public class ACacheUtils {

    private static ACacheUtils sInstance;

    private ACache mCache;

    private ACacheUtils(Context context) {
        mCache = ACache.get(context);
    }

    public static void init(Context context) {
        sInstance = new ACacheUtils(context);
    }

    public static ACacheUtils getInstance() {
        return sInstance;
    }

    /**
     * 保存字符串或可序列化对象
     */
    public void putCache(String key, Serializable value) {
        // A null value deletes the key, as ACache.put does.
        mCache.put(key, value);
    }

    /**
     * 读取字符串，不存在时返回 null
     */
    public String loadCache(String key) {
        Object value = mCache.getAsObject(key);
        // A stored non-String object also yields null here; loadCacheObject returns it.
        return value instanceof String ? (String) value : null;
    }

    /**
     * 读取对象，不存在时返回 null
     */
    public Object loadCacheObject(String key) {
        return mCache.getAsObject(key);
    }

    public void remove(String key) {
        mCache.remove(key);
    }
}
