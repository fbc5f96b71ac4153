/*
 * Stand-in replacement for the com.yolanda.nohttp HTTP library (no registry serves it),
 * written for this project: only the members the app calls.
 */
package com.yolanda.nohttp;

import java.util.List;
import java.util.Map;

/**
 * 响应头
 */
public class Headers {

    private Map<String, List<String>> mHeaders;

    public Headers(Map<String, List<String>> headers) {
        this.mHeaders = headers;
    }

    /**
     * 取第一个同名响应头（名称不区分大小写），没有时返回 null
     */
    public String getValue(String name) {
        if (mHeaders != null) {
            for (Map.Entry<String, List<String>> entry : mHeaders.entrySet()) {
                if (name.equalsIgnoreCase(entry.getKey()) && entry.getValue() != null && !entry.getValue().isEmpty()) {
                    return entry.getValue().get(0);
                }
            }
        }
        return null;
    }
}
