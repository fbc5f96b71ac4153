/*
 * Loads the shop's staff list into DataCacheManager under KEY_USER_INFO_LIST and checks an
 * account's password. Both requests wrap an API path, an HTTP method and a payload in a request
 * object, send it to a transfer URL through OpsRequest, and route a rejected reply through
 * onFailed, so a rejection and a network failure reach the listener the same way. getAllUserInfos
 * reads back the list stored by the last successful load.
 */
package com.eldalin.onkioskfsr.common;

import com.eldalin.onkioskfsr.common.entity.UserInfo;
import com.eldalin.onkioskfsr.common.entity.base.ResponseObject;
import com.eldalin.onkioskfsr.common.entity.reqandresp.CheckUserPasswordReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.CheckUserPasswordResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.GetShopUserReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.GetShopUserResp;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：员工用户信息
 */
public class UserManager {

    private static UserManager instance;

    private UserManager() {
    }

    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public interface OnLoadShopUserListener {
        void onLoadFinish();
    }

    /**
     * 获取缓存的所有员工信息
     *
     * @return
     */
    public List<UserInfo> getAllUserInfos() {
        // Reads the list that loadShopUserSync stores under the same key; the cast expects the
        // ArrayList put there.
        return (ArrayList<UserInfo>) DinnerApplication.getInstance().getDataCacheManager().get("KEY_USER_INFO_LIST");
    }

    /**
     * 加载店铺员工信息
     *
     * @param listener
     */
    public void loadShopUserSync(final OnLoadShopUserListener listener) {
        // The request goes to the transfer URL, and the real API path, method and shop login id
        // travel inside req.
        String url = GlobalConstants.getTalentAuthTransferURL();
        GetShopUserReq req = new GetShopUserReq();
        req.url = "/authority/api/otherLogin/getShopUser";
        req.method = "GET";
        GetShopUserReq.Shop shop = new GetShopUserReq.Shop();
        shop.loginId = DinnerApplication.getInstance().getShopId();
        req.postData = shop;

        OnResponseListener<ResponseObject<GetShopUserResp>> onResponseListener = new OnResponseListener<ResponseObject<GetShopUserResp>>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<ResponseObject<GetShopUserResp>> response) {
                // Success needs all of these: an OK envelope, non-null content, code 1000 and
                // non-null data.
                if (response != null && ResponseObject.isOk(response.get()) && response.get().getContent() != null
                        && response.get().getContent().code == 1000 && response.get().getContent().data != null) {
                    DataCacheManager dataCacheManager = DinnerApplication.getInstance().getDataCacheManager();
                    // Only a successful load writes the cache; a failed one keeps the list cached
                    // before it.
                    dataCacheManager.put("KEY_USER_INFO_LIST", (ArrayList) response.get().getContent().data);
                    if (listener != null) {
                        listener.onLoadFinish();
                    }
                } else {
                    // Sends a rejected reply through onFailed with a null response, so the
                    // listener still gets onLoadFinish.
                    onFailed(what, null);
                }
            }

            @Override
            public void onFailed(int what, Response<ResponseObject<GetShopUserResp>> response) {
                // onLoadFinish fires on success and on failure alike, so a caller learns whether
                // the cache changed only by reading getAllUserInfos.
                if (listener != null) {
                    listener.onLoadFinish();
                }
            }

            @Override
            public void onFinish(int what) {
            }
        };
        OpsRequest.createSyncRequest(url, req, OpsRequest.getResponseType(GetShopUserResp.class), onResponseListener);
    }


    public interface OnCheckPasswordListener {
        void onCheckResult(boolean success);
    }

    /**
     * 校验用户密码
     *
     * @param account
     * @param password
     * @param listener
     */
    public void checkUserPassword(String account, String password, final OnCheckPasswordListener listener) {
        CheckUserPasswordReq req = new CheckUserPasswordReq();
        req.method = "POST";
        req.url = "/account/api/account/loginClient";
        CheckUserPasswordReq.Content content = new CheckUserPasswordReq.Content();
        content.account = account;
        content.password = password;
        // The country code is set only when pad info exists; otherwise it is left unset.
        if (DinnerApplication.getInstance().getPadInfo() != null) {
            content.countryCode = DinnerApplication.getInstance().getPadInfo().getTelAreaCode();
        }
        CheckUserPasswordReq.User user = new CheckUserPasswordReq.User();
        user.content = content;
        req.postData = user;

        OnResponseListener<ResponseObject<CheckUserPasswordResp>> onResponseListener = new OnResponseListener<ResponseObject<CheckUserPasswordResp>>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<ResponseObject<CheckUserPasswordResp>> response) {
                // The password is accepted only when the envelope is OK, content is present and
                // its result is 0.
                if (response != null && ResponseObject.isOk(response.get()) && response.get().getContent() != null
                        && response.get().getContent().result == 0) {
                    if (listener != null) {
                        listener.onCheckResult(true);
                    }
                } else {
                    // Every other outcome reports false through onFailed, so the listener gets one
                    // verdict from either path.
                    onFailed(what, null);
                }
            }

            @Override
            public void onFailed(int what, Response<ResponseObject<CheckUserPasswordResp>> response) {
                if (listener != null) {
                    listener.onCheckResult(false);
                }
            }

            @Override
            public void onFinish(int what) {
            }
        };
        OpsRequest.createRequest("checkUserPassword", GlobalConstants.getTalentAccountTransferURL(), req, OpsRequest.getResponseType(CheckUserPasswordResp.class), onResponseListener);
    }
}
