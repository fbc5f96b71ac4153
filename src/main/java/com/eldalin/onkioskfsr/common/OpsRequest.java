/*
 * Builds POST requests whose body is set from req by setReqBodyJson, and parses the reply with
 * Gson into a given Type, or returns the raw text when the Type is null. Asynchronous calls go
 * through MyNoHttp's shared queue, while synchronous ones run NoHttp directly and then call the
 * listener by hand. Both paths pass the what value 0 to the listener.
 */
package com.eldalin.onkioskfsr.common;

import android.util.Log;

import com.eldalin.onkioskfsr.common.entity.base.ResponseObject;
import com.eldalin.onkioskfsr.util.EnumTypes;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;
import com.yolanda.nohttp.rest.StringRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 业务接口请求：请求体为 RequestObject 包装的 req，响应按给定类型（ResponseObject<...>）解析。
 * createRequest 走请求队列，回调在主线程；createSyncRequest/createStringSyncRequest 在调用线程上阻塞执行，
 * 返回前已回调 onStart、onSucceed 或 onFailed、onFinish。
 */
public class OpsRequest {

    /**
     * ResponseObject<contentClass>
     */
    public static <T> Type getResponseType(Class<?> contentClass) {
        return SingleDataResponse.type(ResponseObject.class, contentClass);
    }

    /**
     * ResponseObject<contentClass>
     */
    public static <T> Type getContentResponseType(Class<?> contentClass) {
        // Returns the same type as getResponseType for the same class.
        return getResponseType(contentClass);
    }

    /**
     * ResponseObject<ArrayList<elementClass>>
     */
    public static <T> Type getListContentResponseType(Class<?> elementClass) {
        return SingleDataResponse.type(ResponseObject.class, SingleDataResponse.type(ArrayList.class, elementClass));
    }

    public static <T> void createRequest(String tag, String url, Object req, Type responseType, OnResponseListener<T> listener) {
        Log.d("OpsRequest", tag + " " + url);
        // Requires MyNoHttp.init to have run; the queue is null before that.
        MyNoHttp.getRequestQueue().add(0, new TypeRequest<T>(url, req, responseType), listener);
    }

    public static <T> void createSyncRequest(String url, Object req, Type responseType, OnResponseListener<T> listener) {
        startRequestSync(new TypeRequest<T>(url, req, responseType), listener);
    }

    /**
     * 响应体原样（字符串）交给监听
     */
    public static void createStringSyncRequest(String url, Object req, OnResponseListener<String> listener) {
        startRequestSync(new TypeRequest<String>(url, req, null), listener);
    }

    private static <T> void startRequestSync(TypeRequest<T> request, OnResponseListener<T> listener) {
        // Blocks the calling thread until the response or error arrives; Android forbids network
        // calls on the main thread.
        Response<T> response = NoHttp.startRequestSync(request);
        if (listener != null) {
            listener.onStart(0);
            // A null result counts as failure, and this includes replies that parseResponse could
            // not parse, since it returns null then.
            if (response.get() != null) {
                listener.onSucceed(0, response);
            } else {
                listener.onFailed(0, response);
            }
            listener.onFinish(0);
        }
    }

    /**
     * 与 JavaBeanRequest 相同的请求头和 SSL 设置，POST，按 Type 解析（Type 为 null 时返回原始字符串）
     */
    private static class TypeRequest<T> extends JavaBeanRequest<T> {

        private Type mType;

        TypeRequest(String url, Object req, Type type) {
            super(url, RequestMethod.POST, null);
            this.mType = type;
            setReqBodyJson(req);
        }

        @Override
        public T parseResponse(Headers headers, byte[] responseBody) throws Throwable {
            String json = StringRequest.parseResponseString(headers, responseBody);
            // With no Type, the decoded text itself is returned; the unchecked cast holds only
            // when T is String, as in createStringSyncRequest.
            if (mType == null) {
                return (T) json;
            }
            try {
                // A new Gson is built from EnumTypes.gsonBuilder for each reply; parse failures
                // are printed and turned into null.
                return EnumTypes.gsonBuilder().create().fromJson(json, mType);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
