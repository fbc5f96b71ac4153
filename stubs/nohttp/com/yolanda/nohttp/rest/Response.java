/*
 * Stand-in replacement for the com.yolanda.nohttp HTTP library (no registry serves it),
 * written for this project: only the members the app calls.
 */
package com.yolanda.nohttp.rest;

/**
 * 请求结果：解析后的数据；请求失败时 get() 为 null
 */
public class Response<T> {

    private final T mResult;
    private final boolean mSucceed;

    Response(T result, boolean succeed) {
        this.mResult = result;
        this.mSucceed = succeed;
    }

    public T get() {
        return mResult;
    }

    /**
     * 是否读到了服务器的响应
     */
    boolean isSucceed() {
        return mSucceed;
    }
}
