/*
 * Stand-in replacement for the com.yolanda.nohttp HTTP library (no registry serves it),
 * written for this project: only the members the app calls.
 */
package com.yolanda.nohttp.rest;

/**
 * 请求：参数与请求体
 */
public interface Request<T> {

    /**
     * 设置参数，替换同名的已有参数
     */
    void set(String key, String value);

    /**
     * 追加参数
     */
    void add(String key, String value);

    void add(String key, long value);

    void add(String key, int value);

    /**
     * 以 JSON 作为请求体（Content-Type: application/json）
     */
    void setDefineRequestBodyForJson(String json);
}
