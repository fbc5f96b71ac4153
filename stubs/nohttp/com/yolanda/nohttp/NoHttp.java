/*
 * Stand-in replacement for the com.yolanda.nohttp HTTP library (no registry serves it),
 * written for this project: only the members the app calls.
 */
package com.yolanda.nohttp;

import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;
import com.yolanda.nohttp.rest.RestRequest;
import com.yolanda.nohttp.rest.StringRequest;

/**
 * 入口：创建请求、请求队列，以及在当前线程同步执行请求
 */
public class NoHttp {

    private static final int DEFAULT_THREAD_POOL_SIZE = 3;

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new StringRequest(url, method);
    }

    public static RequestQueue newRequestQueue() {
        return new RequestQueue(DEFAULT_THREAD_POOL_SIZE);
    }

    /**
     * 在调用线程上执行请求，阻塞到有响应或出错为止；返回值不为 null
     */
    public static <T> Response<T> startRequestSync(Request<T> request) {
        return ((RestRequest<T>) request).execute();
    }
}
