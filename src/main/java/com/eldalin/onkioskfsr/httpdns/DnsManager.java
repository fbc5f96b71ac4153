/*
 * Caches host-to-IP lookups made with the system resolver, so callers never block on DNS.
 * findIpByHost answers from the cache. When an entry is missing or older than CACHE_TTL, it starts
 * a background resolve for that host. mResolving allows at most one resolve thread per host, and
 * the two concurrent maps hold each IP and the time it was resolved.
 */
package com.eldalin.onkioskfsr.httpdns;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.net.InetAddress;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 域名解析缓存：通过系统解析器解析主机名并缓存结果。
 * findIpByHost 只返回缓存中的 IP，不阻塞调用线程；未缓存或已过期时在后台线程解析，本次返回 null（URL 保持不变）。
 */
public class DnsManager {

    private static final String TAG = "DnsManager";
    /**
     * 缓存有效期 10 分钟
     */
    private static final long CACHE_TTL = 10 * 60 * 1000L;

    private static DnsManager instance;

    private Map<String, String> mIpCache = new ConcurrentHashMap<>();
    private Map<String, Long> mResolveTime = new ConcurrentHashMap<>();
    /**
     * This is a plain HashSet, so every access is wrapped in synchronized on the set itself.
     */
    private Set<String> mResolving = new HashSet<>();

    private DnsManager() {
    }

    public static synchronized DnsManager getInstance() {
        if (instance == null) {
            instance = new DnsManager();
        }
        return instance;
    }

    public void init(Context context) {
        // This drops all cached IPs and times. A resolve already running may still write its
        // result afterwards.
        mIpCache.clear();
        mResolveTime.clear();
    }

    public String findIpByHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        Long time = mResolveTime.get(host);
        // For example, a host resolved at t=0 and queried at 11 min gives 660000 ms, which exceeds
        // 600000, so a refresh starts while the old IP is still returned. The first query for a
        // host returns null.
        if (time == null || System.currentTimeMillis() - time > CACHE_TTL) {
            resolveAsync(host);
        }
        return mIpCache.get(host);
    }

    private void resolveAsync(final String host) {
        synchronized (mResolving) {
            // add returns false while a resolve for this host is running, so concurrent callers
            // start at most one thread.
            if (!mResolving.add(host)) {
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String ip = InetAddress.getByName(host).getHostAddress();
                    mIpCache.put(host, ip);
                    mResolveTime.put(host, System.currentTimeMillis());
                    Log.d(TAG, host + " -> " + ip);
                } catch (Exception e) {
                    // 解析失败时去掉旧结果，请求按原 URL 发出
                    mIpCache.remove(host);
                    // The resolve time is left unchanged, so the entry stays missing or expired
                    // and the next findIpByHost tries again.
                    Log.d(TAG, "resolve " + host + " failed: " + e);
                } finally {
                    synchronized (mResolving) {
                        mResolving.remove(host);
                    }
                }
            }
        }, "DnsManager").start();
    }
}
