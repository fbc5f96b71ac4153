/*
 * Server reply envelope with getters only; isOk folds a null reply and any status code other than
 * 1000, including the default 0 of an unset field, into false.
 */
package com.eldalin.onkioskfsr.common.entity.base;

import java.io.Serializable;

/**
 * 服务器接口的返回信封：状态码 1000 表示成功。
 */
public class ResponseObject<T> implements Serializable {

    private int statusCode;

    private String message;

    private String messageId;

    private T content;

    public ResponseObject() {
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public T getContent() {
        return content;
    }

    /**
     * 非空且状态码为 1000 时为成功
     */
    public static boolean isOk(ResponseObject<?> response) {
        return response != null && response.getStatusCode() == 1000;
    }
}
