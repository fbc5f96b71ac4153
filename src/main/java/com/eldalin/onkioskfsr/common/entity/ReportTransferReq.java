/*
 * A generic request envelope that names a target url, a method string and a payload of any type T.
 * It has setters only, so it is built and then serialized whole.
 */
package com.eldalin.onkioskfsr.common.entity;

/**
 * 转发请求：服务器把 postData 以 method 转发到 url
 */
public class ReportTransferReq<T> {

    private String url;

    private String method;

    private T postData;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setPostData(T postData) {
        this.postData = postData;
    }

    public ReportTransferReq() {
    }
}
