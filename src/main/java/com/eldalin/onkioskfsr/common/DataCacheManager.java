/*
 * A two-level key/value cache for Serializable values: a HashMap in memory, backed by a pluggable
 * persistence operator supplied through the nested Builder. Writes go to both levels. Reads try
 * memory first, fall back to the operator, and then write the result back to both levels.
 * Instances come only from builder(), and build() rejects a missing context or operator.
 */
package com.eldalin.onkioskfsr.common;

import android.content.Context;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DataCacheManager {

    private Context mContext;
    /**
     * Set only by Builder.build(), after construction, so it is never null on a built instance.
     */
    private IPersistenceCacheOperator mCacheOperator;

    private Map<String, Serializable> mMemoryCache = new HashMap<>();

    private DataCacheManager(Context context) {
        mContext = context;
    }

    public void put(String key, Serializable value) {
        mMemoryCache.put(key, value);
        mCacheOperator.put(mContext, key, value);
    }

    /**
     * Even a memory hit is put again, so every get also writes to the persistence operator. A miss
     * in both levels stores null under the key and passes null to the operator's put.
     */
    public Serializable get(String key) {
        Serializable value = mMemoryCache.get(key);
        if (value == null) {
            value = mCacheOperator.get(mContext, key);
        }
        put(key, value);
        return value;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Context context;
        private IPersistenceCacheOperator cacheOperator;

        public Builder context(Context context) {
            // Keeps the application context, so a passed Activity is not held by the cache. A null
            // argument throws NullPointerException here rather than in build().
            this.context = context.getApplicationContext();
            return this;
        }

        public Builder persistenceCacheOperator(IPersistenceCacheOperator cacheOperator) {
            this.cacheOperator = cacheOperator;
            return this;
        }

        public DataCacheManager build() {
            if (context == null) {
                throw new IllegalArgumentException("must set Context");
            }
            if (cacheOperator == null) {
                throw new IllegalArgumentException("must set IPersistenceCacheOperator");
            }

            DataCacheManager dataCacheManager = new DataCacheManager(context);
            dataCacheManager.mCacheOperator = cacheOperator;

            return dataCacheManager;
        }
    }

    public interface IPersistenceCacheOperator {
        public void put(Context context, String key, Serializable value);
        public Serializable get(Context context, String key);
    }
}
