/*
 * Builds NoHttp REST requests that carry locale, brand and shop headers, send JSON bodies and map
 * the response onto a Java object with Gson. The static createRequest factories may first swap the
 * URL host for an IP from the DNS manager and keep the original name in a host header. Callers set
 * the body with setReqBodyJson or setReqJson and may call setIsCommonJson before the response
 * arrives, because parseResponse reads that flag and reuses whichever Gson the last body setter
 * stored.
 */
package com.eldalin.onkioskfsr.common;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.eldalin.onkioskfsr.common.entity.base.RequestObject;
import com.eldalin.onkioskfsr.httpdns.DnsManager;
import com.eldalin.onkioskfsr.util.EnumTypes;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.RestRequest;
import com.yolanda.nohttp.rest.StringRequest;

import java.net.URI;
import java.net.URISyntaxException;

public class JavaBeanRequest<T extends Object> extends RestRequest<T> {

    /**
     * Shared by the body setters and parseResponse; created lazily with the EnumTypes builder if
     * no setter ran first.
     */
    private Gson mGson;
    private Class<T> clazz;
    /**
     * When true, parseResponse goes through SingleDataResponse instead of mapping the JSON
     * straight onto clazz.
     */
    private boolean isCommonJson = false;

    public JavaBeanRequest(String url,  RequestMethod requestMethod,Class<T> clazz) {
        super(url, requestMethod);
        // The locale is read once here, so a later language switch does not change a request
        // already built.
        addHeader(LanguageManager.REQUESTKEY, LanguageManager.getInstance().getRequestLanguageText());
        String brandId = formatBrandOrShopId(DinnerApplication.getInstance().getShopCommercialId());
        String shopId = formatBrandOrShopId(DinnerApplication.getInstance().getShopId());
        addHeader("kry-api-brand-id", brandId);
        addHeader("kry-api-shop-id", shopId);
        addHeader("zone_version", String.valueOf(1));
        this.clazz = clazz;
        HTTPSTrustManager.getInstance().allowAllSSL(this);
    }

    public JavaBeanRequest(String url, Class<T> clazz) {
        this(url,RequestMethod.GET , clazz);
    }

    /**
     * Empty or null ids are sent as "-1", so both id headers are always present.
     */
    private String formatBrandOrShopId(String orgid){
        if(TextUtils.isEmpty(orgid)){
            return String.valueOf("-1");
        }
        return orgid;
    }

    public void setIsCommonJson(boolean isCommonJson) {
        this.isCommonJson = isCommonJson;
    }

    @Override
    public T parseResponse(Headers headers, byte[] responseBody) throws Throwable {
        T t = null;
        try {
            // Any exception in decoding or mapping is caught below, so the method returns null
            // instead of throwing.
            String json = StringRequest.parseResponseString(headers, responseBody);
            Log.i("txg","response json :"+json);
            if (mGson == null) {
                mGson = EnumTypes.gsonBuilder().create();
            }
            if(!isCommonJson){
                t = mGson.fromJson(json, clazz);
            }else{
                SingleDataResponse<T> single = SingleDataResponse.parse(json,clazz);
                // Unchecked cast of the wrapper to T; the caller's clazz must match what
                // SingleDataResponse returns.
                t = (T) single;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    public void setReqBodyJson(final Object reqObj) {
        // Wraps the payload in RequestObject before serializing, unlike setReqJson, which
        // serializes the object as is with a plain Gson.
        RequestObject requestObject = RequestObject.create(reqObj);
        mGson = EnumTypes.gsonBuilder().create();
        String json = mGson.toJson(requestObject);
        Log.i("txg","send json :"+json);
        setDefineRequestBodyForJson(json);
    }

    public void setReqJson(final Object reqObj) {
        mGson = new GsonBuilder().create();
        String json = mGson.toJson(reqObj);
        setDefineRequestBodyForJson(json);
    }

    public static <T> JavaBeanRequest createRequest(String url, Class<T>  clazz){
        return createRequest(url, RequestMethod.GET, clazz);
    }

    public static <T> JavaBeanRequest createRequest(String url, RequestMethod requestMethod, Class<T>  clazz){
        JavaBeanRequest request = null ;
        try {
            URI uri = new URI(url);
            String ip = DnsManager.getInstance().findIpByHost(uri.getHost());
            if (!TextUtils.isEmpty(ip)) {
                url = url.replace(uri.getHost(), ip);
                request = new JavaBeanRequest(url, requestMethod, clazz);
                request.addHeader("host", uri.getHost());
                Log.d("zjc", "JavaBeanRequest createRequest, " + url);
                return request ;
            }
            Log.d("zjc", "JavaBeanRequest createRequest, " + url);
        } catch (URISyntaxException e) {
            Log.d("zjc", "JavaBeanRequest createRequest URISyntaxException, " + url);
        }
        // Reached when the URL fails to parse or no IP is known; the original URL is kept and no
        // host header is added.
        request = new JavaBeanRequest(url, requestMethod, clazz);
        return request;
    }
}
