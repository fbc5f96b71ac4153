/*
 * Keeps one static NoHttp request queue; getRequestQueue returns null until init has run, so init
 * must come first.
 */
package com.eldalin.onkioskfsr.common;

import android.app.Application;

import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.RequestQueue;

/**
 * 网络请求初始化，持有全局唯一的请求队列
 */
public class MyNoHttp {

    private static RequestQueue sRequestQueue;

    public static void init(Application app) {
        sRequestQueue = NoHttp.newRequestQueue();
    }

    public static RequestQueue getRequestQueue() {
        return sRequestQueue;
    }
}
