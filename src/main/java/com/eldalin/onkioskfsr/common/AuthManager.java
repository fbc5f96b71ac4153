/*
 * Fetches the logged-in waiter's shop permissions from the server and caches them per user for
 * later checks. loadAuthConfig wraps the permission endpoint's path and method in a request sent
 * to a transfer URL. It converts the returned code strings into KioskAuth values and stores them
 * under the user's id in a map kept in the application's DataCacheManager. hasOrderAuth reads the
 * same map, so it can answer true only after a successful load for that user.
 */
package com.eldalin.onkioskfsr.common;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.entity.KioskAuth;
import com.eldalin.onkioskfsr.common.entity.UserInfo;
import com.eldalin.onkioskfsr.common.entity.base.ResponseObject;
import com.eldalin.onkioskfsr.common.entity.reqandresp.GetShopUserPermissionReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.GetShopUserPermissionResp;
import com.eldalin.onkioskfsr.util.ToastUtils;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AuthManager {
    private static AuthManager instance;

    /**
     * Called on every path of loadAuthConfig: after success, after a network failure, or at once
     * when there is no waiter.
     */
    public interface OnAuthLoadCallback {
        void onFinish();
    }

    private AuthManager() {
    }

    public static AuthManager getInstance() {
        if (instance == null) {
            instance = new AuthManager();
        }
        return instance;
    }

    /**
     * isSync chooses a blocking request over a queued one; in both cases the callback fires from
     * onSucceed or onFailed.
     */
    public void loadAuthConfig(final OnAuthLoadCallback callback, boolean isSync) {
        final UserInfo userInfo = UserInfo.getWaiterInfo();
        if (userInfo == null) {
            if (callback != null) {
                callback.onFinish();
            }
            return;
        }
        String tag = "getShopUserPermission";
        String url = GlobalConstants.getTalentAuthTransferURL();

        final GetShopUserPermissionReq req = new GetShopUserPermissionReq();
        // The real endpoint path and HTTP method travel inside the request body; the login id is
        // the shop id, and the account id is sent as text.
        req.url = "/authority/api/otherLogin/getShopUserPermission";
        req.method = "GET";
        GetShopUserPermissionReq.ShopAndUser shopAndUser = new GetShopUserPermissionReq.ShopAndUser();
        shopAndUser.loginId = DinnerApplication.getInstance().getShopId();
        shopAndUser.accountId = String.valueOf(userInfo.accountId);
        req.postData = shopAndUser;

        OnResponseListener<ResponseObject<GetShopUserPermissionResp>> onResponseListener =
                new OnResponseListener<ResponseObject<GetShopUserPermissionResp>>() {

                    @Override
                    public void onStart(int what) {

                    }

                    @Override
                    public void onSucceed(int what, Response<ResponseObject<GetShopUserPermissionResp>> response) {
                        // The cache is written only when the response is OK and carries a data
                        // list. Otherwise the user's earlier cache entry is kept and only the
                        // callback runs.
                        if (null != response && ResponseObject.isOk(response.get()) &&
                                response.get().getContent() != null && response.get().getContent().data != null) {
                            List<String> auths = response.get().getContent().data;
                            List<KioskAuth> authList = new ArrayList<>();

                            // Each returned code is matched against the KioskAuth codes; unknown
                            // codes are dropped and repeated codes add nothing. For example, codes
                            // ["a","a","zz"], where only "a" matches a KioskAuth value, give a
                            // one-element list.
                            for (String auth : auths) {
                                for (KioskAuth kioskAuth : KioskAuth.values()) {
                                    if (auth.equals(kioskAuth.getCode()) && !authList.contains(kioskAuth)) {
                                        authList.add(kioskAuth);
                                        break;
                                    }
                                }
                            }

                            DataCacheManager dataCacheManager = DinnerApplication.getInstance().getDataCacheManager();
                            HashMap<String, List<KioskAuth>> authCache = (HashMap<String, List<KioskAuth>>) dataCacheManager.get("KEY_AUTH_CACHE");
                            // Merges into the existing map so other users' cached permissions are
                            // kept; only this user's entry is replaced with the new list.
                            if (authCache == null) {
                                authCache = new HashMap<>();
                            }
                            authCache.put(userInfo.userId, authList);
                            dataCacheManager.put("KEY_AUTH_CACHE", authCache);
                        }

                        if (callback != null) {
                            callback.onFinish();
                        }
                    }

                    @Override
                    public void onFailed(int what, Response<ResponseObject<GetShopUserPermissionResp>> response) {
                        // Network failures leave the cache untouched and show a toast before
                        // signalling completion.
                        ToastUtils.showToast(R.string.get_auth_error_network);
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }

                    @Override
                    public void onFinish(int what) {
                    }
                };

        if (isSync) {
            OpsRequest.createSyncRequest(url, req, OpsRequest.getResponseType(GetShopUserPermissionResp.class), onResponseListener);
        } else {
            OpsRequest.createRequest(tag, url, req, OpsRequest.getResponseType(GetShopUserPermissionResp.class), onResponseListener);
        }
    }

    /**
     * Returns true only when the cache holds an entry for this user's id that includes
     * TradeSubmit; a null user, an empty cache or a missing entry gives false.
     */
    public boolean hasOrderAuth(UserInfo userInfo) {
        boolean hasOrderAuth = false;
        if (userInfo == null) {
            return false;
        }
        DataCacheManager dataCacheManager = DinnerApplication.getInstance().getDataCacheManager();
        HashMap<String, List<KioskAuth>> authCache = (HashMap<String, List<KioskAuth>>) dataCacheManager.get("KEY_AUTH_CACHE");
        if (authCache == null || authCache.isEmpty()) {
            hasOrderAuth = false;
        } else {
            if (authCache.containsKey(userInfo.userId)) {
                if (authCache.get(userInfo.userId).contains(KioskAuth.TradeSubmit)) {
                    hasOrderAuth = true;
                }
            } else {
                hasOrderAuth = false;
            }
        }
        return hasOrderAuth;
    }
}
