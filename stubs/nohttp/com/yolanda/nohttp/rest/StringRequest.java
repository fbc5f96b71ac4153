/*
 * Stand-in replacement for the com.yolanda.nohttp HTTP library (no registry serves it),
 * written for this project: only the members the app calls.
 */
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.RequestMethod;

import java.nio.charset.Charset;

/**
 * 响应体按字符串返回的请求
 */
public class StringRequest extends RestRequest<String> {

    public StringRequest(String url, RequestMethod method) {
        super(url, method);
    }

    @Override
    public String parseResponse(Headers headers, byte[] responseBody) throws Throwable {
        return parseResponseString(headers, responseBody);
    }

    /**
     * 按 Content-Type 中的 charset 解码，缺省 UTF-8
     */
    public static String parseResponseString(Headers headers, byte[] responseBody) {
        if (responseBody == null || responseBody.length == 0) {
            return "";
        }
        String charset = "UTF-8";
        String contentType = headers == null ? null : headers.getValue("Content-Type");
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    charset = part.substring("charset=".length()).replace("\"", "").trim();
                }
            }
        }
        try {
            return new String(responseBody, Charset.forName(charset));
        } catch (Exception e) {
            return new String(responseBody, Charset.forName("UTF-8"));
        }
    }
}
