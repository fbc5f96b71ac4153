/*
 * Downloads dish and related shop data from the server in pages, one request stream per data key,
 * and commits each page to local storage. load rebuilds two maps keyed by the same twelve strings,
 * seeds each request item with the maxDateTime and maxId of a blank entity of that type plus a
 * page size of 500, then sends one request per key at once. Each response is turned into a
 * DishContent, committed through DinnerSession and checked for further pages; the key is requested
 * again until its pages run out. A shared counter tracks finished keys, and only when it reaches
 * the map size is the shop marked initialised, the sync time saved and success reported.
 */
package com.eldalin.onkioskfsr.init.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.SyncManager;
import com.eldalin.onkioskfsr.common.callback.IFailedListener;
import com.eldalin.onkioskfsr.common.callback.ISuccessListener;
import com.eldalin.onkioskfsr.common.entity.DishBrandMedia;
import com.eldalin.onkioskfsr.common.entity.DishBrandProperty;
import com.eldalin.onkioskfsr.common.entity.DishBrandType;
import com.eldalin.onkioskfsr.common.entity.DishContent;
import com.eldalin.onkioskfsr.common.entity.DishItem;
import com.eldalin.onkioskfsr.common.entity.DishProperty;
import com.eldalin.onkioskfsr.common.entity.DishPropertyType;
import com.eldalin.onkioskfsr.common.entity.DishReq;
import com.eldalin.onkioskfsr.common.entity.DishSetmeal;
import com.eldalin.onkioskfsr.common.entity.DishSetmealGroup;
import com.eldalin.onkioskfsr.common.entity.DishShop;
import com.eldalin.onkioskfsr.common.entity.DishUnitDictionary;
import com.eldalin.onkioskfsr.common.entity.ExtraCharge;
import com.eldalin.onkioskfsr.common.entity.ReasonSetting;
import com.eldalin.onkioskfsr.common.entity.ShopInit;
import com.eldalin.onkioskfsr.common.entity.UserInfo;
import com.eldalin.onkioskfsr.common.entity.base.BasicEntityBase;
import com.eldalin.onkioskfsr.common.entity.base.ResponseObject;
import com.eldalin.onkioskfsr.init.DinnerSession;
import com.eldalin.onkioskfsr.init.IOperates;
import com.eldalin.onkioskfsr.init.impl.DinnerDalImpl;
import com.eldalin.onkioskfsr.util.EnumTypes;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Load state lives in instance fields, so calling load again while requests are still outstanding
 * clears and reseeds the maps and resets the counter that those requests still update.
 */
public class DishDataLoader implements IDataLoader {

    /**
     * Keys naming each data set; response2DishContent switches on the key string the server
     * returns, so these values must match it exactly.
     */
    public static final String K_DishBrandType = "dishBrandType";
    public static final String K_DishUnitDictionary = "dishUnitDictionary";
    public static final String K_DishProperty = "dishProperty";
    public static final String K_DishPropertyType = "dishPropertyType";
    public static final String K_DishSetmeal = "dishSetmeal";
    public static final String K_DishSetmealGroup = "dishSetmealGroup";
    public static final String K_DishBrandProperty = "dishBrandProperty";
    public static final String K_ReasonSetting = "reasonSetting";
    public static final String K_extraCharge = "extraCharge";
    public static final String K_userInfo = "userInfo";
    public static final String K_dishBrandMedia = "dishBrandMedia";
    public static final String K_DishShop = "dishShop";
    public static final String K_takeawayMemo = "takeawayMemo";

    /**
     * Field names read from the first element of the response content: the data set key and its
     * array of records.
     */
    public static final String K_Key = "key";
    public static final String K_Data = "data";

    /**
     * Page size sent for every key; isLoadFinish divides the server's total count by the page size
     * the server sends back to find the last page.
     */
    private static final Long maxRequestCount = 500L;

    //按key保存请求报文，比如：dishShop，dishBrandType 等
    private Map<String, DishItem<?>> dishRequestMap = new HashMap<String, DishItem<?>>();
    /**
     * One blank entity per key, used only so createBaseRequest can ask its type for maxDateTime
     * and maxId; its keys must match those of dishRequestMap, or createBaseRequest gets a null
     * item.
     */
    private Map<String, BasicEntityBase> dishRequestClassMap = new HashMap<>();
    /**
     * Number of keys whose paging has ended in this load; every response callback updates it and
     * compares it with dishRequestMap.size().
     */
    private int executeFinishCount = 0;

    /**
     * Rebuilds both maps from scratch so each load starts every key at page 0 with no paging left
     * over from an earlier run; it must run before createBaseRequest, which reads both maps.
     */
    private void init() {
        dishRequestMap.clear();
        dishRequestMap.put(K_DishShop, new DishItem<DishShop>());
        dishRequestMap.put(K_DishBrandType, new DishItem<DishBrandType>());
        dishRequestMap.put(K_DishUnitDictionary, new DishItem<DishUnitDictionary>());
        dishRequestMap.put(K_DishProperty, new DishItem<DishProperty>());
        dishRequestMap.put(K_DishPropertyType, new DishItem<DishPropertyType>());
        dishRequestMap.put(K_DishSetmeal, new DishItem<DishSetmeal>());
        dishRequestMap.put(K_DishSetmealGroup, new DishItem<DishSetmealGroup>());
        dishRequestMap.put(K_DishBrandProperty, new DishItem<DishBrandProperty>());
        dishRequestMap.put(K_ReasonSetting, new DishItem<ReasonSetting>());
        dishRequestMap.put(K_extraCharge, new DishItem<ExtraCharge>());
        dishRequestMap.put(K_dishBrandMedia, new DishItem<DishBrandMedia>());
        dishRequestMap.put(K_userInfo,new DishItem<UserInfo>());

        dishRequestClassMap.clear();
        dishRequestClassMap.put(K_DishShop, new DishShop());
        dishRequestClassMap.put(K_DishBrandType, new DishBrandType());
        dishRequestClassMap.put(K_DishUnitDictionary, new DishUnitDictionary());
        dishRequestClassMap.put(K_DishProperty, new DishProperty());
        dishRequestClassMap.put(K_DishPropertyType, new DishPropertyType());
        dishRequestClassMap.put(K_DishSetmeal, new DishSetmeal());
        dishRequestClassMap.put(K_DishSetmealGroup, new DishSetmealGroup());
        dishRequestClassMap.put(K_DishBrandProperty, new DishBrandProperty());
        dishRequestClassMap.put(K_ReasonSetting, new ReasonSetting());
        dishRequestClassMap.put(K_extraCharge, new ExtraCharge());
        dishRequestClassMap.put(K_dishBrandMedia, new DishBrandMedia());
        dishRequestClassMap.put(K_userInfo, new UserInfo());
    }

    /**
     * Gives the isInit flag sent with every request: 1 when there is no shop id or no ShopInit row
     * for it, otherwise the stored value. A completed load stores 2, so a first run sends 1 and
     * runs after a completed load send 2.
     */
    public static int initValue() {
        String shopnumber = DinnerApplication.getInstance().getShopId();
        int i = 1;
        if (!TextUtils.isEmpty(shopnumber)) {
            ShopInit shopInit = ShopInit.getShopInitByShopNumber(shopnumber);
            if (shopInit != null) {
                i = shopInit.getIsInit();
            }
        }
        return i;
    }

    @Override
    public void load(Context context, final ISuccessListener listener, final IFailedListener faildListener) {
        // The order matters: init creates the items, createBaseRequest fills them in, and dishLoad
        // sends them.
        init();
        createBaseRequest();
        dishLoad(context, listener, faildListener, initValue());
    }

    /**
     * Seeds each item with its cursor (lastUpdateTime and lastId from the blank entity) and resets
     * paging to page 0 with size 500; page 0 becomes 1 when the request is built.
     */
    private void createBaseRequest() {
        for (String key : dishRequestClassMap.keySet()) {
            BasicEntityBase basicEntityBase = dishRequestClassMap.get(key);
            DishItem<?> dishItem = dishRequestMap.get(key);

            dishItem.setLastUpdateTime(basicEntityBase.maxDateTime());
            dishItem.setKey(key);
            dishItem.setLastId(basicEntityBase.maxId());
            dishItem.setPageSize(maxRequestCount);
            dishItem.setNowPage(0L);
        }
    }

    /**
     * Bundles every item into one DishReq, turning page 0 into 1 the same way loadDishData does
     * for a single item; this changes nowPage on the stored items themselves.
     */
    private DishReq createBaseReq(int isInit) {
        DishReq dishReq = new DishReq();
        dishReq.setIsInit(isInit);

        ArrayList<DishItem> bussList = new ArrayList<>();
        for (String key : dishRequestMap.keySet()) {
            DishItem dishItem = dishRequestMap.get(key);
            dishItem.setNowPage(dishItem.getNowPage() != 0 ? dishItem.getNowPage() : 1);
            bussList.add(dishItem);
        }

        dishReq.setBussList(bussList);
        return dishReq;
    }

    private void dishLoad(Context context, ISuccessListener resultListener, IFailedListener failedListener, int isInit) {
        // Reset before the loop so counts from an earlier load cannot carry over into this one.
        executeFinishCount = 0;
        // Starts every key at once rather than one after another; completion is detected by
        // counting finished keys in the callbacks.
        for (String key : dishRequestMap.keySet()) {
            loadDishData(context, resultListener, failedListener, isInit, key);
        }
    }

    /**
     * Sends one request for a single key using the item stored in dishRequestMap, so the page
     * number that isLoadFinish advanced is what the next call sends. The callback either calls
     * this method again for the same key or counts the key as done.
     */
    public void loadDishData(final Context context, final ISuccessListener resultListener,
                             final IFailedListener failedListener, int isInit, final String key) {
        // Wraps the caller's context in an ImplContext for DinnerDalImpl; a new instance is made
        // for each request, including each follow-up page.
        DinnerDalImpl dishDal = new DinnerDalImpl(new IOperates.ImplContext() {
            @Override
            public Context getContext() {
                return context;
            }
        });
        DishReq dishReq = new DishReq();
        dishReq.setIsInit(isInit);

        ArrayList<DishItem> bussList = new ArrayList<>();
        DishItem dishItem = dishRequestMap.get(key);
        // A fresh item carries page 0 from createBaseRequest and is sent as page 1; later calls
        // keep the number isLoadFinish stored.
        dishItem.setNowPage(dishItem.getNowPage() != 0 ? dishItem.getNowPage() : 1);
        bussList.add(dishItem);

        dishReq.setBussList(bussList);

        // Only onSucceed and onFailed act; onStart and onFinish are left empty.
        OnResponseListener<ResponseObject<DishContent>> listener = new OnResponseListener<ResponseObject<DishContent>>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<ResponseObject<DishContent>> response) {
                // With a null body the failure listener is called, and this key never counts as
                // finished.
                if(response.get() != null) {
                    // Only the first element of the response content is read, so each response is
                    // handled as one page of one key.
                    DishContent dishContent = response2DishContent(response.get());

                    DinnerSession session = new DinnerSession();
                    // A failed commit is printed and reported as a failure. This key is then
                    // neither paged on nor counted as finished.
                    try {
                        session.commit(context, dishContent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        failedListener.failed();
                        return;
                    }
                    // Logs the whole response as JSON, only after the commit has succeeded.
                    Log.d("DishDataLoader","请求成功：" + new Gson().toJson(response.get()));
                    // When isLoadFinish returns false it has already advanced this key's nowPage,
                    // so the recursive call asks for the next page. initValue is read again and
                    // gives the same value until a full load stores 2.
                    if(!isLoadFinish(dishContent)) {
                        loadDishData(context, resultListener, failedListener, initValue(), key);
                    }else {
                        // 当前key已加载完毕，全部key完成后才回调成功
                        executeFinishCount++;
                        // Example: with twelve keys, the twelfth key to reach its last page makes
                        // the count 12 and triggers completion; a key that failed never counts, so
                        // success is then not reported in that load.
                        if(dishRequestMap.size() == executeFinishCount) {
                            // Marks the shop as initialised with 2, the value initValue returns on
                            // later loads.
                            ShopInit.updateOrCreateShopInitByShopNumber(DinnerApplication.getInstance().getShopId(), 2);
                            SyncManager.getInstance().saveSyncTime("Cache_Dish", System.currentTimeMillis());
                            // After clearing, a new load must go through load, which rebuilds the
                            // map with init before any request is sent.
                            dishRequestMap.clear();
                            executeFinishCount = 0;
                            resultListener.success();
                        }
                    }
                } else {
                    failedListener.failed();
                }
            }

            @Override
            public void onFailed(int what, Response<ResponseObject<DishContent>> response) {
                // Each key fails on its own, so the failure listener can be called once for every
                // failing key in one load.
                failedListener.failed();
                Log.d("DishDataLoader", "请求失败");
            }

            @Override
            public void onFinish(int what) {

            }
        };

        dishDal.dishDataLoad(dishReq, listener);
    }

    /**
     * Decides from one response whether its key has more pages and, if so, moves that key's stored
     * nowPage to the next page. Only the item for the response's key is filled, so at most one
     * block below applies per call; a key whose item is missing or whose page holds no records
     * counts as finished.
     */
    private boolean isLoadFinish(DishContent dishContent) {
        // Starts true so a response with no filled item counts as finished, for example one where
        // response2DishContent hit a JSON error.
        boolean isLoadFinish = true;

        DishItem<DishShop> dishShop = dishContent.getDishShop();
        if (dishShop != null && dishContent.isContainKey(K_DishShop)
                && dishShop.getData() != null & dishShop.getData().size() > 0) {
            long t = dishShop.getTotalCount();
            long pS = dishShop.getPageSize();
            long nowP = dishShop.getNowPage();
            // The last page is ceil(total / pageSize). Example: totalCount 1203 and pageSize 500
            // give ceil(2.406) = 3; after page 1 the next request asks for page 2, and page 3 ends
            // the key. A pageSize of 0 makes the quotient infinite, or NaN with a total of 0,
            // which compares false.
            if (nowP < Math.ceil((t * 1.0 / pS))) {
                isLoadFinish = false;
                // The next page is written into dishRequestMap, not into the response item,
                // because loadDishData sends the stored item.
                dishRequestMap.get(K_DishShop).setNowPage(nowP + 1);
            }
        }

        // Each block below repeats the dishShop rule for its own key and writes the next page into
        // that key's stored item.
        DishItem<DishBrandType> dishType = dishContent.getDishBrandType();
        if (dishType != null && dishContent.isContainKey(K_DishBrandType)
                && dishType.getData() != null & dishType.getData().size() > 0) {
            long t = dishType.getTotalCount();
            long pS = dishType.getPageSize();
            long nowP = dishType.getNowPage();
            if (nowP < Math.ceil((t * 1.0 / pS))) {
                isLoadFinish = false;
                dishRequestMap.get(K_DishBrandType).setNowPage(nowP + 1);
            }
        }

        DishItem<DishUnitDictionary> dishUnitDictionary = dishContent.getDishUnitDictionary();
        if (dishUnitDictionary != null && dishContent.isContainKey(K_DishUnitDictionary)
                && dishUnitDictionary.getData() != null & dishUnitDictionary.getData().size() > 0) {
            long t = dishUnitDictionary.getTotalCount();
            long pS = dishUnitDictionary.getPageSize();
            long nowP = dishUnitDictionary.getNowPage();
            if (nowP < Math.ceil((t * 1.0 / pS))) {
                isLoadFinish = false;
                dishRequestMap.get(K_DishUnitDictionary).setNowPage(nowP + 1);
            }
        }

        DishItem<DishProperty> dishProperty = dishContent.getDishProperty();
        if (dishProperty != null && dishContent.isContainKey(K_DishProperty)
                && dishProperty.getData() != null & dishProperty.getData().size() > 0) {
            long t = dishProperty.getTotalCount();
            long pS = dishProperty.getPageSize();
            long nowP = dishProperty.getNowPage();
            if (nowP < Math.ceil((t * 1.0 / pS))) {
                isLoadFinish = false;
                dishRequestMap.get(K_DishProperty).setNowPage(nowP + 1);
            }
        }

        DishItem<DishPropertyType> dishPropertyType = dishContent.getDishPropertyType();
        if (dishPropertyType != null && dishContent.isContainKey(K_DishPropertyType)
                && dishPropertyType.getData() != null & dishPropertyType.getData().size() > 0) {
            long t = dishPropertyType.getTotalCount();
            long pS = dishPropertyType.getPageSize();
            long nowP = dishPropertyType.getNowPage();
            if (nowP < Math.ceil((t * 1.0 / pS))) {
                isLoadFinish = false;
                dishRequestMap.get(K_DishPropertyType).setNowPage(nowP + 1);
            }
        }

        DishItem<DishSetmeal> dishSetmeal = dishContent.getDishSetmeal();
        if (dishSetmeal != null && dishContent.isContainKey(K_DishSetmeal)
                && dishSetmeal.getData() != null & dishSetmeal.getData().size() > 0) {
            long t = dishSetmeal.getTotalCount();
            long pS = dishSetmeal.getPageSize();
            long nowP = dishSetmeal.getNowPage();
            if (nowP < Math.ceil((t * 1.0 / pS))) {
                isLoadFinish = false;
                dishRequestMap.get(K_DishSetmeal).setNowPage(nowP + 1);
            }
        }

        DishItem<DishSetmealGroup> dishSetmealGroup = dishContent.getDishSetmealGroup();
        if (dishSetmealGroup != null && dishContent.isContainKey(K_DishSetmealGroup)
                && dishSetmealGroup.getData() != null & dishSetmealGroup.getData().size() > 0) {
            long t = dishSetmealGroup.getTotalCount();
            long pS = dishSetmealGroup.getPageSize();
            long nowP = dishSetmealGroup.getNowPage();
            if (nowP < Math.ceil((t * 1.0 / pS))) {
                isLoadFinish = false;
                dishRequestMap.get(K_DishSetmealGroup).setNowPage(nowP + 1);
            }
        }

        DishItem<DishBrandProperty> dishBrandProperty = dishContent.getDishBrandProperty();
        if (dishBrandProperty != null && dishContent.isContainKey(K_DishBrandProperty)
                && dishBrandProperty.getData() != null & dishBrandProperty.getData().size() > 0) {
            long t = dishBrandProperty.getTotalCount();
            long pS = dishBrandProperty.getPageSize();
            long nowP = dishBrandProperty.getNowPage();
            if (nowP < Math.ceil((t * 1.0 / pS))) {
                isLoadFinish = false;
                dishRequestMap.get(K_DishBrandProperty).setNowPage(nowP + 1);
            }
        }

        // Same paging rule as above, here for reason settings.
        DishItem<ReasonSetting> reasonSetting = dishContent.getReasonSetting();
        if (reasonSetting != null && dishContent.isContainKey(K_ReasonSetting)
                && reasonSetting.getData() != null && reasonSetting.getData().size() > 0) {
            long t = reasonSetting.getTotalCount();
            long pS = reasonSetting.getPageSize();
            long nowP = reasonSetting.getNowPage();
            if (nowP < Math.ceil((t * 1.0 / pS))) {
                isLoadFinish = false;
                dishRequestMap.get(K_ReasonSetting).setNowPage(nowP + 1);
            }
        }

        DishItem<ExtraCharge> extraCharge = dishContent.getExtraCharge();
        if (extraCharge != null && dishContent.isContainKey(K_extraCharge)
                && extraCharge.getData() != null & extraCharge.getData().size() > 0) {
            long t = extraCharge.getTotalCount();
            long pS = extraCharge.getPageSize();
            long nowP = extraCharge.getNowPage();
            if (nowP < Math.ceil((t * 1.0 / pS))) {
                isLoadFinish = false;
                dishRequestMap.get(K_extraCharge).setNowPage(nowP + 1);
            }
        }

        // Same paging rule, for user info records.
        DishItem<UserInfo> userInfo = dishContent.getUserInfo();
        if (userInfo != null && dishContent.isContainKey(K_userInfo)
                && userInfo.getData() != null & userInfo.getData().size() > 0) {
            long t = userInfo.getTotalCount();
            long pS = userInfo.getPageSize();
            long nowP = userInfo.getNowPage();
            if (nowP < Math.ceil((t * 1.0 / pS))) {
                isLoadFinish = false;
                dishRequestMap.get(K_userInfo).setNowPage(nowP + 1);
            }
        }

        // Same paging rule, for brand media, the last key checked.
        DishItem<DishBrandMedia> dishBrandMedia = dishContent.getDishBrandMedia();
        if (dishBrandMedia != null && dishContent.isContainKey(K_dishBrandMedia)
                && dishBrandMedia.getData() != null & dishBrandMedia.getData().size() > 0) {
            long t = dishBrandMedia.getTotalCount();
            long pS = dishBrandMedia.getPageSize();
            long nowP = dishBrandMedia.getNowPage();
            if (nowP < Math.ceil((t * 1.0 / pS))) {
                isLoadFinish = false;
                dishRequestMap.get(K_dishBrandMedia).setNowPage(nowP + 1);
            }
        }

        // False only if the key in this response still has a page left to fetch.
        return isLoadFinish;
    }

    /**
     * Turns the loosely typed response content into typed records: the content is serialised back
     * to JSON with the EnumTypes Gson builder, read as a JSON array, and its first element
     * supplies the key, paging fields, status and records.
     */
    private DishContent response2DishContent(ResponseObject response) {
        DishContent dishContent = new DishContent();
        Gson gson = EnumTypes.gsonBuilder().create();
        try {
            JSONArray array = new JSONArray(gson.toJson(response.getContent()));
            // An empty array makes this throw JSONException, and so does a missing key, data,
            // nowPage, pageSize, totalCount or status field below.
            JSONObject object = array.getJSONObject(0);
            //获取key
            String key = object.getString(K_Key);
            //获取data数组
            JSONArray dataArray = object.getJSONArray(K_Data);
            // The key is recorded before the records are parsed, so isContainKey is true for it
            // even when a later step throws; isLoadFinish also needs the item itself, so that
            // alone does not keep paging going.
            dishContent.putKey(key);
            //封装DishItem<T>
            DishItem dishItem = new DishItem();
            dishItem.setKey(key);
            // Marks the item as returned by the server.
            dishItem.setIsServerReturn(true);
            // These paging values are the server's, and isLoadFinish reads them to pick the next
            // page.
            dishItem.setNowPage(object.getLong("nowPage"));
            dishItem.setPageSize(object.getLong("pageSize"));
            dishItem.setTotalCount(object.getLong("totalCount"));
            dishItem.setStatus(object.getInt("status"));
            //把data数组中的数据解析为T并添加到列表中
            ArrayList list = new ArrayList();
            // Each case deserialises every data object into that key's entity class and stores the
            // item in the matching DishContent slot; a key with no case, such as takeawayMemo,
            // leaves every slot empty.
            switch (key) {
                case K_DishShop:
                    for (int j = 0; j < dataArray.length(); j++) {
                        JSONObject dataObject = dataArray.getJSONObject(j);
                        DishShop shop = gson.fromJson(dataObject.toString(), DishShop.class);
                        list.add(shop);
                    }
                    // The item is set only after all records parse, so a JSON error partway
                    // through leaves this slot empty.
                    dishItem.setData(list);
                    dishContent.setDishShop(dishItem);
                    break;
                case K_DishBrandType:
                    for (int j = 0; j < dataArray.length(); j++) {
                        JSONObject dataObject = dataArray.getJSONObject(j);
                        DishBrandType dishType = gson.fromJson(dataObject.toString(), DishBrandType.class);
                        list.add(dishType);
                    }
                    dishItem.setData(list);
                    dishContent.setDishBrandType(dishItem);
                    break;
                case K_DishUnitDictionary:
                    for (int j = 0; j < dataArray.length(); j++) {
                        JSONObject dataObject = dataArray.getJSONObject(j);
                        DishUnitDictionary unit = gson.fromJson(dataObject.toString(), DishUnitDictionary.class);
                        list.add(unit);
                    }
                    dishItem.setData(list);
                    dishContent.setDishUnitDictionary(dishItem);
                    break;
                case K_DishProperty:
                    for (int j = 0; j < dataArray.length(); j++) {
                        JSONObject dataObject = dataArray.getJSONObject(j);
                        DishProperty dishProperty = gson.fromJson(dataObject.toString(), DishProperty.class);
                        list.add(dishProperty);
                    }
                    dishItem.setData(list);
                    dishContent.setDishProperty(dishItem);
                    break;
                case K_DishPropertyType:
                    for (int j = 0; j < dataArray.length(); j++) {
                        JSONObject dataObject = dataArray.getJSONObject(j);
                        DishPropertyType dishPropertyType = gson.fromJson(dataObject.toString(), DishPropertyType.class);
                        list.add(dishPropertyType);
                    }
                    dishItem.setData(list);
                    dishContent.setDishPropertyType(dishItem);
                    break;
                case K_DishSetmeal:
                    for (int j = 0; j < dataArray.length(); j++) {
                        JSONObject dataObject = dataArray.getJSONObject(j);
                        DishSetmeal setmeal = gson.fromJson(dataObject.toString(), DishSetmeal.class);
                        list.add(setmeal);
                    }
                    dishItem.setData(list);
                    dishContent.setDishSetmeal(dishItem);
                    break;
                case K_DishSetmealGroup:
                    for (int j = 0; j < dataArray.length(); j++) {
                        JSONObject dataObject = dataArray.getJSONObject(j);
                        DishSetmealGroup dishSetmealGroup = gson.fromJson(dataObject.toString(), DishSetmealGroup.class);
                        list.add(dishSetmealGroup);
                    }
                    dishItem.setData(list);
                    dishContent.setDishSetmealGroup(dishItem);
                    break;
                case K_DishBrandProperty:
                    for (int j = 0; j < dataArray.length(); j++) {
                        JSONObject dataObject = dataArray.getJSONObject(j);
                        DishBrandProperty dishBrandProperty = gson.fromJson(dataObject.toString(), DishBrandProperty.class);
                        list.add(dishBrandProperty);
                    }
                    dishItem.setData(list);
                    dishContent.setDishBrandProperty(dishItem);
                    break;
                case K_ReasonSetting:
                    for (int j = 0; j < dataArray.length(); j++) {
                        JSONObject dataObject = dataArray.getJSONObject(j);
                        ReasonSetting reasonSetting = gson.fromJson(dataObject.toString(), ReasonSetting.class);
                        list.add(reasonSetting);
                    }
                    dishItem.setData(list);
                    dishContent.setReasonSetting(dishItem);
                    break;
                case K_extraCharge:
                    for (int j = 0; j < dataArray.length(); j++) {
                        JSONObject dataObject = dataArray.getJSONObject(j);
                        ExtraCharge extraCharge = gson.fromJson(dataObject.toString(), ExtraCharge.class);
                        list.add(extraCharge);
                    }
                    dishItem.setData(list);
                    dishContent.setExtraCharge(dishItem);
                    break;
                case K_userInfo:
                    for (int j = 0; j < dataArray.length(); j++) {
                        JSONObject dataObject = dataArray.getJSONObject(j);
                        UserInfo userInfo = gson.fromJson(dataObject.toString(), UserInfo.class);
                        list.add(userInfo);
                    }
                    dishItem.setData(list);
                    dishContent.setUserInfo(dishItem);
                    break;
                case K_dishBrandMedia:
                    for (int j = 0; j < dataArray.length(); j++) {
                        JSONObject dataObject = dataArray.getJSONObject(j);
                        DishBrandMedia dishBrandMedia = gson.fromJson(dataObject.toString(), DishBrandMedia.class);
                        list.add(dishBrandMedia);
                    }
                    dishItem.setData(list);
                    dishContent.setDishBrandMedia(dishItem);
                    break;
            }
        } catch (JSONException e) {
            // On a JSON error the stack trace is printed and the partly filled DishContent is
            // returned; isLoadFinish then finds no item and treats the key as finished.
            e.printStackTrace();
        }
        return dishContent;
    }
}
