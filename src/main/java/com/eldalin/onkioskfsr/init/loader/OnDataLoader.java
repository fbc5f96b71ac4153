/*
 * Static entry points that create a new loader for each call and forward the context and callbacks
 * to it, choosing the synchronous or asynchronous variant. Because each call builds a fresh
 * loader, no loader state carries over from one call to the next. initValue supplies the shop's
 * init flag that TableDataLoader puts into its request. updateStatisticsOnline posts a settings
 * request on its own and takes no callbacks.
 */
package com.eldalin.onkioskfsr.init.loader;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.GlobalConstants;
import com.eldalin.onkioskfsr.common.JavaBeanRequest;
import com.eldalin.onkioskfsr.common.callback.IFailedListener;
import com.eldalin.onkioskfsr.common.callback.ISuccessListener;
import com.eldalin.onkioskfsr.common.entity.ShopInit;
import com.eldalin.onkioskfsr.common.entity.reqandresp.MultyFileSettingReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.MultyFileSettingResp;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;

public class OnDataLoader {

    /**
     * Returns 1 when the shop id is null or empty, or when no ShopInit record exists for it.
     * Otherwise it returns that record's stored flag.
     */
    public static int initValue() {
        int isInit = 1;//default is init
        String shopnumber = DinnerApplication.getInstance().getShopId();
        if (!TextUtils.isEmpty(shopnumber)) {
            ShopInit shopInit = ShopInit.getShopInitByShopNumber(shopnumber);
            if (shopInit != null) {
                isInit = shopInit.getIsInit();
            }
        }
        return isInit;
    }

    public static void dishDataLoadSync(Context context, ISuccessListener sl, IFailedListener fl) {
        (new DishDataSyncLoader()).load(context, sl, fl);
    }

    public static void basicDishDataLoadSync(Context context, ISuccessListener sl, IFailedListener fl) {
        (new DishDataSyncLoader()).loadBasicDish(context, sl, fl);
    }

    public static void memberSpecialDataLoadSync(Context context, ISuccessListener sl, IFailedListener fl) {
        (new DishDataSyncLoader()).loadMemberSpecial(context, sl, fl);
    }

    public static void tableAndAreaDataLoadSync(Context context, ISuccessListener sl, IFailedListener fl) {
        (new TableDataLoader()).load(context, sl, fl);
    }

    /**
     * This uses the same loader as the synchronous variant but passes false, so TableDataLoader
     * sends the request through the non-sync DAL method.
     */
    public static void tableAndAreaDataLoadASync(Context context, ISuccessListener sl, IFailedListener fl) {
        (new TableDataLoader()).load(context, sl, fl, false);
    }

    public static void tableInfoDataLoadSync(Context context, ISuccessListener sl, IFailedListener fl) {
        (new TableInfoLoader()).load(context, sl, fl);
    }
    
    /**
     * 更新统计上下线时间
     */
    public static void updateStatisticsOnline() {
        String url = GlobalConstants.getSYNC_OWNS_URL();
        // This posts a default-constructed MultyFileSettingReq serialized by Gson as the JSON
        // body. The request runs synchronously on the calling thread, and its response is
        // discarded.
        JavaBeanRequest request = JavaBeanRequest.createRequest(url, RequestMethod.POST,MultyFileSettingResp.class);
        Gson gson = new Gson();
        MultyFileSettingReq multyFileSettingReq = new MultyFileSettingReq();
        String jsonReq = gson.toJson(multyFileSettingReq);
        request.setDefineRequestBodyForJson(jsonReq);
        request.setIsCommonJson(false);
        NoHttp.startRequestSync(request);
    }

}
