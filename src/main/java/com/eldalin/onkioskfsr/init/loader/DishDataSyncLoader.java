/*
 * Pulls dish data and member pricing data from the server page by page, stores each page through
 * DinnerSession, and reports the outcome through success and failure listeners. Each phase first
 * fills three shared fields. dishRequestMap holds one request item per data key,
 * dishRequestClassMap holds an entity per key whose maxDateTime and maxId seed that item, and
 * loaderSort lists the key groups in the order they are requested. The dish phase walks its groups
 * in a loop and fetches extra pages with follow-up requests, while the member phase chains each
 * next request from inside the response listener. load runs the dish phase and then the member
 * phase, and response2DishContent turns every response into a DishContent keyed by the same
 * strings.
 */
package com.eldalin.onkioskfsr.init.loader;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.callback.IFailedListener;
import com.eldalin.onkioskfsr.common.callback.ISuccessListener;
import com.eldalin.onkioskfsr.common.entity.CrmCustomerLevelRights;
import com.eldalin.onkioskfsr.common.entity.CustomerLevel;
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
import com.eldalin.onkioskfsr.common.entity.MemberPriceTemplet;
import com.eldalin.onkioskfsr.common.entity.MemberPriceTempletDetail;
import com.eldalin.onkioskfsr.common.entity.ReasonSetting;
import com.eldalin.onkioskfsr.common.entity.ShopInit;
import com.eldalin.onkioskfsr.common.entity.TakeawayMemo;
import com.eldalin.onkioskfsr.common.entity.base.BasicEntityBase;
import com.eldalin.onkioskfsr.init.DinnerSession;
import com.eldalin.onkioskfsr.init.IOperates;
import com.eldalin.onkioskfsr.init.impl.DinnerDalImpl;
import com.eldalin.onkioskfsr.util.EnumTypes;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DishDataSyncLoader implements IDataLoader {

    /**
     * These keys are shared by the request items, the entity map, loaderSort and the key field of
     * each entry in the server's content array. The switch in response2DishContent matches on
     * these exact strings, so a renamed constant stops that key from being parsed.
     */
    public final static String K_DishShop = "dishShop";
    public final static String K_DishBrandType = "dishBrandType";
    public final static String K_DishUnitDictionary = "dishUnitDictionary";
    public final static String K_DishProperty = "dishProperty";
    public final static String K_DishPropertyType = "dishPropertyType";
    public final static String K_DishSetmeal = "dishSetmeal";
    public final static String K_DishSetmealGroup = "dishSetmealGroup";
    public final static String K_DishBrandProperty = "dishBrandProperty";
    public final static String K_ReasonSetting = "reasonSetting";
    public final static String K_takeawayMemo = "takeawayMemo";
    public final static String K_extraCharge = "extraCharge";
    public final static String K_dishBrandMedia = "dishBrandMedia";
    /**
     * JSON field names read from each entry of the response content array: the entry's data key
     * and its array of rows.
     */
    public final static String K_Key = "key";
    public final static String K_Data = "data";
    /**
     * Member keys, used only by initMemberSpecial, isMemberLoadFinish and the parser.
     */
    public final static String K_memberPriceTemplet = "memberPriceTemplet";
    public final static String K_crmCustomerLevelRights = "crmCustomerLevelRights";
    public final static String K_memberPriceTempletDetail = "memberPriceTempletDetail";
    public final static String K_customerLevel = "customerLevel";
    /**
     * Rows per page asked for in every request item. The dish phase divides total counts by it to
     * get a page count. The member phase treats a page holding at least this many rows as a sign
     * that more rows remain.
     */
    private final static Long maxRequestCount = 500L;
    /**
     * Request item per data key for the current phase. Each item carries paging and resume state
     * (page, total count, last id, last update time) that is sent with a request and advanced
     * after each response. It is therefore shared by every request of the phase and rebuilt by
     * each init method.
     */
    private Map<String, DishItem<?>> dishRequestMap = new HashMap<>();
    /**
     * One entity instance per key, read only by createBaseRequest for the stored maximum update
     * time and id that seed each request item. Its keys must match dishRequestMap, because
     * createBaseRequest looks up each of them there and calls methods on the result.
     */
    private Map<String, BasicEntityBase> dishRequestClassMap = new HashMap<>();

    /**
     * Request order for the current phase. Each array is one request that bundles its keys, and
     * arrays are sent strictly in list order.
     */
    private List<String []> loaderSort = new ArrayList<>();
    /**
     * Resets the three shared fields for the dish phase with twelve keys. Clearing first matters
     * because the member phase reuses the same maps, so stale member keys would otherwise be
     * seeded and requested again.
     */
    private void initBasicDish() {
        //初始化loader获取的数据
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
        dishRequestMap.put(K_takeawayMemo, new DishItem<TakeawayMemo>());
        dishRequestMap.put(K_extraCharge, new DishItem<ExtraCharge>());
        dishRequestMap.put(K_dishBrandMedia, new DishItem<DishBrandMedia>());

        //初始化基础菜数据中的实体类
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
        dishRequestClassMap.put(K_takeawayMemo, new TakeawayMemo());
        dishRequestClassMap.put(K_extraCharge, new ExtraCharge());
        dishRequestClassMap.put(K_dishBrandMedia, new DishBrandMedia());

        loaderSort.clear();
        // Seven groups hold a single key and the eighth bundles five tables into one request. That
        // gives eight steps in basicDishLoad and so seven progress broadcasts before success.
        loaderSort.add(new String[]{K_DishShop});
        loaderSort.add(new String[]{K_DishSetmeal});
        loaderSort.add(new String[]{K_DishBrandProperty});
        loaderSort.add(new String[]{K_dishBrandMedia});//菜品媒体
        loaderSort.add(new String[]{K_DishBrandType});
        loaderSort.add(new String[]{K_DishProperty});
        loaderSort.add(new String[]{K_DishUnitDictionary});
        loaderSort.add(new String[]{K_DishPropertyType, K_DishSetmealGroup, K_extraCharge,K_takeawayMemo,K_ReasonSetting});
    }

    /**
     * Replaces the shared fields with the four member keys. The first request bundles three of
     * them, and the template detail goes alone in a second step.
     */
    private void initMemberSpecial() {
        dishRequestMap.clear();
        dishRequestMap.put(K_crmCustomerLevelRights, new DishItem<CrmCustomerLevelRights>());
        dishRequestMap.put(K_memberPriceTemplet, new DishItem<MemberPriceTemplet>());
        dishRequestMap.put(K_memberPriceTempletDetail, new DishItem<MemberPriceTempletDetail>());
        dishRequestMap.put(K_customerLevel, new DishItem<CustomerLevel>());

        dishRequestClassMap.clear();
        dishRequestClassMap.put(K_crmCustomerLevelRights, new CrmCustomerLevelRights());
        dishRequestClassMap.put(K_memberPriceTemplet, new MemberPriceTemplet());
        dishRequestClassMap.put(K_memberPriceTempletDetail, new MemberPriceTempletDetail());
        dishRequestClassMap.put(K_customerLevel, new CustomerLevel());

        loaderSort.clear();
        loaderSort.add(new String[]{K_crmCustomerLevelRights, K_memberPriceTemplet, K_customerLevel});
        loaderSort.add(new String[]{K_memberPriceTempletDetail});
    }

    /**
     * Seeds every item from its entity: update time and id, the key, a page size of
     * maxRequestCount and page 0. Page 0 is turned into page 1 when a request is built, so a fresh
     * phase always starts at the first page. This must run after initBasicDish or
     * initMemberSpecial, since it reads the maps they fill.
     */
    private void createBaseRequest() {
        for (String key : dishRequestClassMap.keySet()) {
            BasicEntityBase classBasicEntity = dishRequestClassMap.get(key);
            DishItem<?> item = dishRequestMap.get(key);
            item.setLastUpdateTime(classBasicEntity.maxDateTime());
            item.setKey(key);
            item.setLastId(classBasicEntity.maxId());
            item.setPageSize(maxRequestCount);
            item.setNowPage(0L);
        }
    }

    @Override
    public void load(final Context context, final ISuccessListener listener, final IFailedListener faildListener) {
        // The member phase starts only from the dish phase's success callback. A dish failure goes
        // to faildListener and ends the run before any member request is sent.
        loadBasicDish(context,new ISuccessListener() {
            @Override
            public void success() {
                loadMemberSpecial(context,listener,faildListener);
            }
        },faildListener, true);
    }

    /**
     * Public entry for the dish phase alone. With continueLoadMember false, it records the shop
     * init state itself when done.
     */
    public void loadBasicDish(Context context, final ISuccessListener listener, final IFailedListener faildListener) {
        loadBasicDish(context,listener,faildListener,false);
    }

    /**
     * continueLoadMember decides which phase finishes the run. False makes this phase update
     * ShopInit and clear dishRequestMap; true leaves both to loadMemberSpecial, whose init clears
     * the map anyway.
     */
    private void loadBasicDish(Context context, final ISuccessListener listener, final IFailedListener faildListener,final boolean continueLoadMember) {
        initBasicDish();
        createBaseRequest();
        basicDishLoad(context, new ISuccessListener() {
            @Override
            public void success() {
                //改变初始化状态
                if(!continueLoadMember){
                    ShopInit.updateOrCreateShopInitByShopNumber(DinnerApplication.getInstance().getShopId(), 2);
                    dishRequestMap.clear();
                }
                if (listener != null) {
                    listener.success();
                }
            }
        },faildListener);
    }

    /**
     * Member phase: rebuild the shared fields, seed the items, then start the request chain at
     * group 0. On success it records the shop init state, clears the request items and informs
     * listener if one was given.
     */
    public void loadMemberSpecial(Context context, final ISuccessListener listener, final IFailedListener faildListener) {
        initMemberSpecial();
        createBaseRequest();
        memberSpecialLoad(context, new ISuccessListener() {
            @Override
            public void success() {
                //改变初始化状态
                ShopInit.updateOrCreateShopInitByShopNumber(DinnerApplication.getInstance().getShopId(), 2);
                dishRequestMap.clear();
                if (listener != null) {
                    listener.success();
                }
            }
        }, faildListener, 0);
    }

    /**
     * Runs the groups of loaderSort one after another, each through basicDishLoadFirst. The first
     * failing group calls failedListener and stops the loop, so later groups are never requested.
     * Every finished group except the last sends the progress broadcast, and the last one calls
     * resultListener instead. Example: with eight groups, seven broadcasts go out and then success
     * fires once. An empty loaderSort calls neither listener.
     */
    private void basicDishLoad(final Context context, final ISuccessListener resultListener, final IFailedListener failedListener) {
        for (int i = 0; i < loaderSort.size(); i++) {
            final String[] keys = loaderSort.get(i);
            boolean isOk = basicDishLoadFirst(context, keys);
            if (isOk) {
                if (i == (loaderSort.size() - 1)) {
                    resultListener.success();
                } else {
                    // Progress receivers listen for this action string; isFinish false marks an
                    // intermediate step rather than the end.
                    Intent intent = new Intent("update.progress.when.loader");
                    intent.putExtra("isFinish",false);
                    context.sendBroadcast(intent);
                }
            } else {
                if (failedListener != null) {
                    failedListener.failed();
                }
                break;
            }
        }
    }

    /**
     * Requests the first page of every key in one group and commits it. When some key has more
     * pages, it fetches them with basicDishLoadMore before the listener finishes. Outcomes are
     * gathered in a buffer: each failure writes 0 and a completed group writes 1. The buffer is
     * read right after dishDataSyncLoad returns, so the answer is true only when the listener has
     * already run and wrote no 0.
     */
    private boolean basicDishLoadFirst(final Context context, final String[] keys) {
        // Wraps the caller's Context so DinnerDalImpl can reach it through the
        // IOperates.ImplContext interface.
        IOperates.ImplContext implContext = new IOperates.ImplContext() {
            @Override
            public Context getContext() {
                return context;
            }
        };

        final DinnerDalImpl dinnerDal = new DinnerDalImpl(implContext);
        // Every request in both phases sets setIsInit from OnDataLoader.initValue().
        DishReq dishReq = new DishReq();
        dishReq.setIsInit(OnDataLoader.initValue());
        // Raw DishItem list because one group can mix items of different entity types.
        ArrayList<DishItem> bussList = new ArrayList<DishItem>();
        for (String key : keys) {
            DishItem dishItem = dishRequestMap.get(key);
            // A page of 0, as set by createBaseRequest, becomes 1. A page already advanced by
            // isBasicDishLoadFinish is kept.
            dishItem.setNowPage(dishItem.getNowPage() != 0 ? dishItem.getNowPage() : 1);
            bussList.add(dishItem);
        }
        dishReq.setBussList(bussList);

        // Collects one character per outcome: 0 for a failure, 1 for a group that completed with
        // all its pages.
        final StringBuilder result = new StringBuilder();
        OnResponseListener<String> listener = new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                // A null body writes nothing. That leaves the buffer empty, and the final check
                // then counts the group as failed.
                if (response.get() != null) {
                    DishContent dishContent = response2DishContent(response.get());
                    // null comes back from the parser when the status is not 1000.
                    if (dishContent == null) {
                        result.append("0");
                        return;
                    }
                    DinnerSession dishSession = new DinnerSession();
                    try {
                        // Each page is committed as soon as it arrives. A commit error counts as
                        // a failure of the group.
                        dishSession.commit(context, dishContent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        result.append("0");
                        return;
                    }
                    // Besides answering, this advances nowPage and totalCount in dishRequestMap
                    // for each key that still has pages. The follow-up requests below rely on that
                    // state.
                    boolean isFinish = isBasicDishLoadFinish(dishContent);
                    if (!isFinish) {
                        boolean isOk = true;
                        // The page count follows the largest totalCount held by the group's items.
                        // Example: a largest total of 1203 leaves a remainder when divided by 500,
                        // so the count is 2 + 1 = 3, and the loop fetches pages 2 and 3.
                        long allPage = getAllPageForKeys(keys);
                        // Starts at 2 because page 1 was just committed. The first failing extra
                        // page writes 0 and stops the loop, so no 1 is written for the group.
                        for (int i = 2; i <= allPage; i++) {
                            if (!basicDishLoadMore(context, keys)) {
                                result.append("0");
                                isOk = false;
                                break;
                            }
                        }
                        if (isOk) {
                            result.append("1");
                        }
                    } else {
                        result.append("1");
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // Network failure is logged and recorded as 0, so the group fails.
                Log.i("DishDataLoader", "请求失败");
                result.append("0");
            }

            @Override
            public void onFinish(int what) {

            }
        };
        dinnerDal.dishDataSyncLoad(dishReq, listener);
        // An empty buffer and a buffer holding any 0 both mean failure.
        if (result.length() == 0 || result.toString().contains("0")) {
            return false;
        }
        return true;
    }


    /**
     * Returns the pages needed for the group's key with the largest totalCount in dishRequestMap,
     * using ceiling division by maxRequestCount. Example: 1000 gives 2 since it divides evenly,
     * and 1001 gives 3. If no item has a positive total, the result is 0 and no extra pages are
     * fetched.
     */
    private long getAllPageForKeys(String[] keys) {
        long pageCount = 0L;
        for (String key : keys) {
            DishItem<?> dishItem = dishRequestMap.get(key);
            long totalCount = dishItem.getTotalCount();
            if (totalCount > pageCount) {
                pageCount = totalCount;
            }
        }
        return pageCount % maxRequestCount == 0 ? pageCount / maxRequestCount : pageCount / maxRequestCount + 1;
    }

    /**
     * Fetches the next page for a group, using the page numbers that the previous
     * isBasicDishLoadFinish call stored in dishRequestMap, and commits it. It reports success the
     * same way as basicDishLoadFirst: true only when its listener already wrote a 1 and no 0.
     */
    private boolean basicDishLoadMore(final Context context, final String[] keys) {
        IOperates.ImplContext implContext = new IOperates.ImplContext() {
            @Override
            public Context getContext() {
                return context;
            }
        };

        final DinnerDalImpl dinnerDal = new DinnerDalImpl(implContext);
        DishReq dishReq = new DishReq();
        dishReq.setIsInit(OnDataLoader.initValue());
        ArrayList<DishItem> bussList = new ArrayList<DishItem>();
        for (String key : keys) {
            DishItem dishItem = dishRequestMap.get(key);
            dishItem.setNowPage(dishItem.getNowPage() != 0 ? dishItem.getNowPage() : 1);
            bussList.add(dishItem);
        }
        dishReq.setBussList(bussList);

        final StringBuilder result = new StringBuilder();
        // Same outcome buffer rules as in basicDishLoadFirst, but this listener never starts
        // further requests itself.
        OnResponseListener<String> listener = new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                if (response.get() != null) {
                    DishContent dishContent = response2DishContent(response.get());
                    if (dishContent == null) {
                        result.append("0");
                        return;
                    }
                    DinnerSession dishSession = new DinnerSession();
                    try {
                        dishSession.commit(context, dishContent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        result.append("0");
                        return;
                    }
                    // The return value is not used here. The call matters for its side effect of
                    // moving nowPage and totalCount on for each key that still has pages, so the
                    // next call asks for the following page.
                    isBasicDishLoadFinish(dishContent);
                    // Written after any committed page, whether or not more pages remain. The
                    // caller's loop decides how many pages to fetch.
                    result.append("1");
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                Log.i("DishDataLoader", "请求失败");
                result.append("0");
            }

            @Override
            public void onFinish(int what) {

            }
        };
        dinnerDal.dishDataSyncLoad(dishReq, listener);
        if (result.length() == 0 || result.toString().contains("0")) {
            return false;
        }
        return true;
    }

    /**
     * Sends the request for group executeIndex and continues from inside the response listener, so
     * this phase is a chain of callbacks, not a loop. A page that leaves some key unfinished
     * repeats the same group with the advanced items. A finished group either ends the phase,
     * calling resultListener after the last group, or broadcasts progress and moves to the next
     * index. A null parse result, a commit error or a network failure calls failedListener and
     * ends the chain.
     */
    private void memberSpecialLoad(final Context context, final ISuccessListener resultListener, final IFailedListener failedListener, final int executeIndex) {
        IOperates.ImplContext implContext = new IOperates.ImplContext() {
            @Override
            public Context getContext() {
                return context;
            }
        };
        final DinnerDalImpl dinnerDal = new DinnerDalImpl(implContext);
        // executeIndex must be a valid index into loaderSort. The chain only moves it forward
        // while it is below the last index.
        final String[] keys = loaderSort.get(executeIndex);
        DishReq dishReq = new DishReq();
        dishReq.setIsInit(OnDataLoader.initValue());
        ArrayList<DishItem> bussList = new ArrayList<DishItem>();
        for (String key : keys) {
            DishItem dishItem = dishRequestMap.get(key);
            dishItem.setNowPage(dishItem.getNowPage() != 0 ? dishItem.getNowPage() : 1);
            bussList.add(dishItem);
        }
        dishReq.setBussList(bussList);

        OnResponseListener<String> listener = new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                // A null body calls neither listener, so the chain stops without reporting.
                if (response.get() != null) {
                    DishContent dishContent = response2DishContent(response.get());
                    if (dishContent == null) {
                        if (failedListener != null) {
                            failedListener.failed();
                        }
                        return;
                    }
                    DinnerSession dishSession = new DinnerSession();
                    try {
                        dishSession.commit(context, dishContent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (failedListener != null) {
                            failedListener.failed();
                        }
                        return;
                    }
                    boolean isFinish = isMemberLoadFinish(dishContent);
                    if (!isFinish) {
                        // Same index again. isMemberLoadFinish has already moved nowPage, lastId
                        // and lastUpdateTime on for each full key, so this asks for the next page.
                        memberSpecialLoad(context, resultListener, failedListener, executeIndex);
                    } else {
                        if (executeIndex == (loaderSort.size() - 1)) {//循环执行完毕结束
                            resultListener.success();
                        } else {
                            // Same progress broadcast as the dish phase, sent before the next
                            // group starts.
                            Intent intent = new Intent("update.progress.when.loader");
                            intent.putExtra("isFinish",false);
                            context.sendBroadcast(intent);
                            memberSpecialLoad(context, resultListener, failedListener, executeIndex + 1);
                        }
                    }

                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                Log.i("DishDataLoader", "请求失败");
                // Called without a null check, so this phase expects a non-null failedListener
                // whenever a request fails.
                failedListener.failed();
            }

            @Override
            public void onFinish(int what) {

            }
        };
        dinnerDal.dishDataSyncLoad(dishReq, listener);
    }


    /**
     * Decides whether the member group is done: a key counts as unfinished when its returned page
     * holds at least maxRequestCount rows. For each such key, the request item moves to the next
     * page and also takes the largest id and server update time found in the rows. Example: 500
     * rows returned means the key is requested again, while 499 rows ends it. Keys missing from
     * the response, or returned with no data list, count as finished.
     */
    private boolean isMemberLoadFinish(DishContent dishContent) {
        boolean isLoadFinish = true;
        // 客户级别应用设置
        DishItem<CrmCustomerLevelRights> responseCrmCustomerLevelRights = dishContent.getCrmCustomerLevelRights();
        if (responseCrmCustomerLevelRights != null && dishContent.isContainKey(K_crmCustomerLevelRights) && responseCrmCustomerLevelRights.getData() != null) {
            // Only the row count decides here. The server's totalCount is stored on the item but
            // does not affect the result.
            if (responseCrmCustomerLevelRights.getData().size() >= maxRequestCount) {
                isLoadFinish = false;
                DishItem<?> dishItem = dishRequestMap.get(K_crmCustomerLevelRights);
                // The next page is taken from the page number the server returned, not from the
                // request item's own counter.
                dishItem.setNowPage(responseCrmCustomerLevelRights.getNowPage() + 1);
                dishItem.setTotalCount(responseCrmCustomerLevelRights.getTotalCount());
                dishItem.setLastId(getMemberDishItemLastId(responseCrmCustomerLevelRights.getData()));
                dishItem.setLastUpdateTime(getMemberDishItemLastUpdateTime(responseCrmCustomerLevelRights.getData()));
            }
        }
        // 会员价模板
        DishItem<MemberPriceTemplet> responseMemberPriceTemplet = dishContent.getMemberPriceTemplet();
        if (responseMemberPriceTemplet != null && dishContent.isContainKey(K_memberPriceTemplet) && responseMemberPriceTemplet.getData() != null) {
            if (responseMemberPriceTemplet.getData().size() >= maxRequestCount) {
                isLoadFinish = false;
                DishItem<?> dishItem = dishRequestMap.get(K_memberPriceTemplet);
                dishItem.setNowPage(responseMemberPriceTemplet.getNowPage() + 1);
                dishItem.setTotalCount(responseMemberPriceTemplet.getTotalCount());
                dishItem.setLastId(getMemberDishItemLastId(responseMemberPriceTemplet.getData()));
                dishItem.setLastUpdateTime(getMemberDishItemLastUpdateTime(responseMemberPriceTemplet.getData()));
            }
        }

        // 会员价模板明细
        DishItem<MemberPriceTempletDetail> responseMemberPriceTempletDetail = dishContent.getMemberPriceTempletDetail();
        if (responseMemberPriceTempletDetail != null && dishContent.isContainKey(K_memberPriceTempletDetail) && responseMemberPriceTempletDetail.getData() != null) {
            if (responseMemberPriceTempletDetail.getData().size() >= maxRequestCount) {
                isLoadFinish = false;
                DishItem<?> dishItem = dishRequestMap.get(K_memberPriceTempletDetail);
                dishItem.setNowPage(responseMemberPriceTempletDetail.getNowPage() + 1);
                dishItem.setTotalCount(responseMemberPriceTempletDetail.getTotalCount());
                dishItem.setLastId(getMemberDishItemLastId(responseMemberPriceTempletDetail.getData()));
                dishItem.setLastUpdateTime(getMemberDishItemLastUpdateTime(responseMemberPriceTempletDetail.getData()));
            }
        }

        // 客户级别
        DishItem<CustomerLevel> responseCustomerLevel = dishContent.getCustomerLevel();
        if (responseCustomerLevel != null && dishContent.isContainKey(K_customerLevel) && responseCustomerLevel.getData() != null) {
            if (responseCustomerLevel.getData().size() >= maxRequestCount) {
                isLoadFinish = false;
                DishItem<?> dishItem = dishRequestMap.get(K_customerLevel);
                dishItem.setNowPage(responseCustomerLevel.getNowPage() + 1);
                dishItem.setTotalCount(responseCustomerLevel.getTotalCount());
                dishItem.setLastId(getMemberDishItemLastId(responseCustomerLevel.getData()));
                dishItem.setLastUpdateTime(getMemberDishItemLastUpdateTime(responseCustomerLevel.getData()));
            }
        }

        return isLoadFinish;
    }

    /**
     * Returns the largest non-null id in the rows, or 0 for null or empty data, and becomes the
     * item's lastId for the next member page. Example: ids 7, null and 12 give 12.
     */
    private long getMemberDishItemLastId(List<? extends BasicEntityBase> data) {
        long id = 0;
        if (data != null && !data.isEmpty()) {
            for (BasicEntityBase basicEntityBase : data) {
                if (basicEntityBase.getId() != null && basicEntityBase.getId() > id) {
                    id = basicEntityBase.getId();
                }
            }
        }
        return id;
    }

    /**
     * Returns the largest non-null server update time in the rows, or 0 for null or empty data,
     * found the same way as the last id.
     */
    private long getMemberDishItemLastUpdateTime(List<? extends BasicEntityBase> data) {
        long lastUpdateTime = 0l;
        if (data != null && !data.isEmpty()) {
            for (BasicEntityBase basicEntityBase : data) {
                if (basicEntityBase.getServerUpdateTime() != null && basicEntityBase.getServerUpdateTime() > lastUpdateTime) {
                    lastUpdateTime = basicEntityBase.getServerUpdateTime();
                }
            }
        }
        return lastUpdateTime;
    }

    /**
     * Decides whether every dish key in a response has reached its last page, by comparing the
     * returned nowPage with the ceiling of totalCount divided by pageSize. For each key still
     * short, it stores the next page and the total count in dishRequestMap so the next request
     * continues from there. Example: totalCount 1203 and pageSize 500 give ceil(2.406) = 3;
     * nowPage 1 is below 3, so the item moves to page 2. Keys absent from the response, or with an
     * empty data list, leave the result true.
     */
    private boolean isBasicDishLoadFinish(DishContent dishContent) {
        long totalCount, pageSize, nowPage;
        boolean isLoadFinish = true;
        DishItem<DishShop> responseDishShopItem = dishContent.getDishShop();
        if (responseDishShopItem != null && dishContent.isContainKey(K_DishShop)) {
            if (responseDishShopItem.getData() != null && responseDishShopItem.getData().size() > 0) {
                totalCount = responseDishShopItem.getTotalCount();
                pageSize = responseDishShopItem.getPageSize();
                nowPage = responseDishShopItem.getNowPage();
                // The 1.0 forces floating division so the ceiling works. With long division, 1203
                // / 500 would be 2 and page 3 would never be requested.
                if (nowPage < Math.ceil(1.0 * totalCount / pageSize)) {
                    isLoadFinish = false;
                    dishRequestMap.get(K_DishShop).setNowPage(nowPage + 1);
                    dishRequestMap.get(K_DishShop).setTotalCount(totalCount);
                }
            }
        }

        DishItem<DishBrandType> responseDishBrandTypeItem = dishContent.getDishBrandType();
        if (responseDishBrandTypeItem != null && dishContent.isContainKey(K_DishBrandType)) {
            if (responseDishBrandTypeItem.getData() != null && responseDishBrandTypeItem.getData().size() > 0) {
                totalCount = responseDishBrandTypeItem.getTotalCount();
                pageSize = responseDishBrandTypeItem.getPageSize();
                nowPage = responseDishBrandTypeItem.getNowPage();
                if (nowPage < Math.ceil(1.0 * totalCount / pageSize)) {
                    isLoadFinish = false;
                    dishRequestMap.get(K_DishBrandType).setNowPage(nowPage + 1);
                    dishRequestMap.get(K_DishBrandType).setTotalCount(totalCount);
                }
            }
        }

        DishItem<DishUnitDictionary> responseDishUnitDictionaryItem = dishContent.getDishUnitDictionary();
        if (responseDishUnitDictionaryItem != null && dishContent.isContainKey(K_DishUnitDictionary)) {
            if (responseDishUnitDictionaryItem.getData() != null && responseDishUnitDictionaryItem.getData().size() > 0) {
                totalCount = responseDishUnitDictionaryItem.getTotalCount();
                pageSize = responseDishUnitDictionaryItem.getPageSize();
                nowPage = responseDishUnitDictionaryItem.getNowPage();
                if (nowPage < Math.ceil(1.0 * totalCount / pageSize)) {
                    isLoadFinish = false;
                    dishRequestMap.get(K_DishUnitDictionary).setNowPage(nowPage + 1);
                    dishRequestMap.get(K_DishUnitDictionary).setTotalCount(totalCount);
                }
            }
        }

        DishItem<DishProperty> responseDishPropertyItem = dishContent.getDishProperty();
        if (responseDishPropertyItem != null && dishContent.isContainKey(K_DishProperty)) {
            if (responseDishPropertyItem.getData() != null && responseDishPropertyItem.getData().size() > 0) {
                totalCount = responseDishPropertyItem.getTotalCount();
                pageSize = responseDishPropertyItem.getPageSize();
                nowPage = responseDishPropertyItem.getNowPage();
                if (nowPage < Math.ceil(1.0 * totalCount / pageSize)) {
                    isLoadFinish = false;
                    dishRequestMap.get(K_DishProperty).setNowPage(nowPage + 1);
                    dishRequestMap.get(K_DishProperty).setTotalCount(totalCount);
                }
            }
        }

        DishItem<DishPropertyType> responseDishPropertyTypeItem = dishContent.getDishPropertyType();
        if (responseDishPropertyTypeItem != null && dishContent.isContainKey(K_DishPropertyType)) {
            if (responseDishPropertyTypeItem.getData() != null && responseDishPropertyTypeItem.getData().size() > 0) {
                totalCount = responseDishPropertyTypeItem.getTotalCount();
                pageSize = responseDishPropertyTypeItem.getPageSize();
                nowPage = responseDishPropertyTypeItem.getNowPage();
                if (nowPage < Math.ceil(1.0 * totalCount / pageSize)) {
                    isLoadFinish = false;
                    dishRequestMap.get(K_DishPropertyType).setNowPage(nowPage + 1);
                    dishRequestMap.get(K_DishPropertyType).setTotalCount(totalCount);
                }
            }
        }

        DishItem<DishSetmeal> responseDishSetmealItem = dishContent.getDishSetmeal();
        if (responseDishSetmealItem != null && dishContent.isContainKey(K_DishSetmeal)) {
            if (responseDishSetmealItem.getData() != null && responseDishSetmealItem.getData().size() > 0) {
                totalCount = responseDishSetmealItem.getTotalCount();
                pageSize = responseDishSetmealItem.getPageSize();
                nowPage = responseDishSetmealItem.getNowPage();
                if (nowPage < Math.ceil(1.0 * totalCount / pageSize)) {
                    isLoadFinish = false;
                    dishRequestMap.get(K_DishSetmeal).setNowPage(nowPage + 1);
                    dishRequestMap.get(K_DishSetmeal).setTotalCount(totalCount);
                }
            }
        }

        DishItem<DishSetmealGroup> responseDishSetmealGroupItem = dishContent.getDishSetmealGroup();
        if (responseDishSetmealGroupItem != null && dishContent.isContainKey(K_DishSetmealGroup)) {
            if (responseDishSetmealGroupItem.getData() != null && responseDishSetmealGroupItem.getData().size() > 0) {
                totalCount = responseDishSetmealGroupItem.getTotalCount();
                pageSize = responseDishSetmealGroupItem.getPageSize();
                nowPage = responseDishSetmealGroupItem.getNowPage();
                if (nowPage < Math.ceil(1.0 * totalCount / pageSize)) {
                    isLoadFinish = false;
                    dishRequestMap.get(K_DishSetmealGroup).setNowPage(nowPage + 1);
                    dishRequestMap.get(K_DishSetmealGroup).setTotalCount(totalCount);
                }
            }
        }

        DishItem<DishBrandProperty> responseDishBrandPropertyItem = dishContent.getDishBrandProperty();
        if (responseDishBrandPropertyItem != null && dishContent.isContainKey(K_DishBrandProperty)) {
            if (responseDishBrandPropertyItem.getData() != null && responseDishBrandPropertyItem.getData().size() > 0) {
                totalCount = responseDishBrandPropertyItem.getTotalCount();
                pageSize = responseDishBrandPropertyItem.getPageSize();
                nowPage = responseDishBrandPropertyItem.getNowPage();
                if (nowPage < Math.ceil(1.0 * totalCount / pageSize)) {
                    isLoadFinish = false;
                    dishRequestMap.get(K_DishBrandProperty).setNowPage(nowPage + 1);
                    dishRequestMap.get(K_DishBrandProperty).setTotalCount(totalCount);
                }
            }
        }
        // The remaining keys follow the same test. The reason, memo, charge, property type and set
        // meal group keys are only sent together in the last bundled group, so one unfinished key
        // there repeats that whole request.
        DishItem<ReasonSetting> reasonSettingDishItem = dishContent.getReasonSetting();
        if (reasonSettingDishItem != null && dishContent.isContainKey(K_ReasonSetting)) {
            if (reasonSettingDishItem.getData() != null && reasonSettingDishItem.getData().size() > 0) {
                totalCount = reasonSettingDishItem.getTotalCount();
                pageSize = reasonSettingDishItem.getPageSize();
                nowPage = reasonSettingDishItem.getNowPage();
                if (nowPage < Math.ceil(1.0 * totalCount / pageSize)) {
                    isLoadFinish = false;
                    dishRequestMap.get(K_ReasonSetting).setNowPage(nowPage + 1);
                    dishRequestMap.get(K_ReasonSetting).setTotalCount(totalCount);
                }
            }
        }
        DishItem<TakeawayMemo> takeawayMemoDishItem = dishContent.getTakeawayMemo();
        if (takeawayMemoDishItem != null && dishContent.isContainKey(K_takeawayMemo)) {
            if (takeawayMemoDishItem.getData() != null && takeawayMemoDishItem.getData().size() > 0) {
                totalCount = takeawayMemoDishItem.getTotalCount();
                pageSize = takeawayMemoDishItem.getPageSize();
                nowPage = takeawayMemoDishItem.getNowPage();
                if (nowPage < Math.ceil(1.0 * totalCount / pageSize)) {
                    isLoadFinish = false;
                    dishRequestMap.get(K_takeawayMemo).setNowPage(nowPage + 1);
                    dishRequestMap.get(K_takeawayMemo).setTotalCount(totalCount);
                }
            }
        }
        DishItem<ExtraCharge> extraChargeDishItem = dishContent.getExtraCharge();
        if (extraChargeDishItem != null && dishContent.isContainKey(K_extraCharge)) {
            if (extraChargeDishItem.getData() != null && extraChargeDishItem.getData().size() > 0) {
                totalCount = extraChargeDishItem.getTotalCount();
                pageSize = extraChargeDishItem.getPageSize();
                nowPage = extraChargeDishItem.getNowPage();
                if (nowPage < Math.ceil(1.0 * totalCount / pageSize)) {
                    isLoadFinish = false;
                    dishRequestMap.get(K_extraCharge).setNowPage(nowPage + 1);
                    dishRequestMap.get(K_extraCharge).setTotalCount(totalCount);
                }
            }
        }
        //菜品媒体相册
        DishItem<DishBrandMedia> responseDishBrandMediaItem = dishContent.getDishBrandMedia();
        if (responseDishBrandMediaItem != null && dishContent.isContainKey(K_dishBrandMedia)) {
            if (responseDishBrandMediaItem.getData() != null && responseDishBrandMediaItem.getData().size() > 0) {
                totalCount = responseDishBrandMediaItem.getTotalCount();
                pageSize = responseDishBrandMediaItem.getPageSize();
                nowPage = responseDishBrandMediaItem.getNowPage();
                if (nowPage < Math.ceil(1.0 * totalCount / pageSize)) {
                    isLoadFinish = false;
                    dishRequestMap.get(K_dishBrandMedia).setNowPage(nowPage + 1);
                    dishRequestMap.get(K_dishBrandMedia).setTotalCount(totalCount);
                }
            }
        }
        return isLoadFinish;
    }


    /**
     * Parses one response body into a DishContent. A status other than 1000 returns null, which
     * callers treat as failure. Every entry of the content array must carry key, data, nowPage,
     * pageSize, totalCount and status. Each entry's rows are converted with Gson into the entity
     * class for its key and stored on the matching DishContent field. A JSONException is printed,
     * and the partly filled DishContent is still returned with the entries parsed before the bad
     * one.
     */
    private DishContent response2DishContent(String resultJson) {
        DishContent dishContent = new DishContent();
        // One converter, built from EnumTypes.gsonBuilder(), is used for every entity type in this
        // response.
        Gson gson = EnumTypes.gsonBuilder().create();
        String key;
        JSONArray dataJsonArray;
        try {
            JSONObject resultJsonObject = new JSONObject(resultJson);
            int status = resultJsonObject.getInt("status");
            // Only status 1000 is parsed. Any other status returns null, which the callers treat
            // as a failed request.
            if (status == 1000) {
                JSONArray jsonArray = resultJsonObject.getJSONArray("content");
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                    key = jsonObject.getString(K_Key);
                    dataJsonArray = jsonObject.getJSONArray(K_Data);
                    // Recorded before the switch, so an unknown key is still listed as present
                    // even though no item is stored for it.
                    dishContent.putKey(key);
                    DishItem dishItem = new DishItem();
                    dishItem.setKey(key);
                    dishItem.setIsServerReturn(true);
                    // Paging fields are copied from the entry itself. The finish checks read them
                    // from here, not from the request items.
                    dishItem.setNowPage(jsonObject.getLong("nowPage"));
                    dishItem.setPageSize(jsonObject.getLong("pageSize"));
                    dishItem.setTotalCount(jsonObject.getLong("totalCount"));
                    dishItem.setStatus(jsonObject.getInt("status"));
                    // Raw list so one variable can collect rows of any entity type, with each case
                    // filling it with its own class.
                    ArrayList list = new ArrayList();
                    switch (key) {
                        case K_DishShop:
                            for (int i = 0; i < dataJsonArray.length(); i++) {
                                DishShop dishShop = gson.fromJson(dataJsonArray.getJSONObject(i).toString(), DishShop.class);
                                list.add(dishShop);
                            }
                            // Collects the names of dishes with no sale type into a debug log
                            // line. It does not change the data that is stored.
                            String log = "";
                            for (Object object : list) {
                                DishShop dishShop1 = (DishShop) object;
                                if (dishShop1.getSaleType()==null){
                                    log += (dishShop1.getName()+",");
                                }
                            }
                            Log.d("dishsync", "response2DishContent: "+log);
                            dishItem.setData(list);
                            dishContent.setDishShop(dishItem);
                            break;
                        case K_DishBrandType:
                            for (int i = 0; i < dataJsonArray.length(); i++) {
                                DishBrandType dishBrandType = gson.fromJson(dataJsonArray.getJSONObject(i).toString(), DishBrandType.class);
                                list.add(dishBrandType);
                            }
                            dishItem.setData(list);
                            dishContent.setDishBrandType(dishItem);
                            break;
                        case K_DishUnitDictionary:
                            for (int i = 0; i < dataJsonArray.length(); i++) {
                                DishUnitDictionary dishUnitDictionary = gson.fromJson(dataJsonArray.getJSONObject(i).toString(), DishUnitDictionary.class);
                                list.add(dishUnitDictionary);
                            }
                            dishItem.setData(list);
                            dishContent.setDishUnitDictionary(dishItem);
                            break;
                        case K_DishProperty:
                            for (int i = 0; i < dataJsonArray.length(); i++) {
                                DishProperty dishProperty = gson.fromJson(dataJsonArray.getJSONObject(i).toString(), DishProperty.class);
                                list.add(dishProperty);
                            }
                            dishItem.setData(list);
                            dishContent.setDishProperty(dishItem);
                            break;
                        case K_DishPropertyType:
                            for (int i = 0; i < dataJsonArray.length(); i++) {
                                DishPropertyType dishPropertyType = gson.fromJson(dataJsonArray.getJSONObject(i).toString(), DishPropertyType.class);
                                list.add(dishPropertyType);
                            }
                            dishItem.setData(list);
                            dishContent.setDishPropertyType(dishItem);
                            break;
                        case K_DishSetmeal:
                            for (int i = 0; i < dataJsonArray.length(); i++) {
                                DishSetmeal dishSetmeal = gson.fromJson(dataJsonArray.getJSONObject(i).toString(), DishSetmeal.class);
                                list.add(dishSetmeal);
                            }
                            dishItem.setData(list);
                            dishContent.setDishSetmeal(dishItem);
                            break;
                        case K_DishSetmealGroup:
                            for (int i = 0; i < dataJsonArray.length(); i++) {
                                DishSetmealGroup dishSetmealGroup = gson.fromJson(dataJsonArray.getJSONObject(i).toString(), DishSetmealGroup.class);
                                list.add(dishSetmealGroup);
                            }
                            dishItem.setData(list);
                            dishContent.setDishSetmealGroup(dishItem);
                            break;
                        case K_DishBrandProperty:
                            for (int i = 0; i < dataJsonArray.length(); i++) {
                                DishBrandProperty dishBrandProperty = gson.fromJson(dataJsonArray.getJSONObject(i).toString(), DishBrandProperty.class);
                                list.add(dishBrandProperty);
                            }
                            dishItem.setData(list);
                            dishContent.setDishBrandProperty(dishItem);
                            break;
                        case K_ReasonSetting:
                            for (int i = 0; i < dataJsonArray.length(); i++) {
                                ReasonSetting reasonSetting = gson.fromJson(dataJsonArray.getJSONObject(i).toString(), ReasonSetting.class);
                                list.add(reasonSetting);
                            }
                            dishItem.setData(list);
                            dishContent.setReasonSetting(dishItem);
                            break;
                        case K_extraCharge:
                            for (int i = 0; i < dataJsonArray.length(); i++) {
                                ExtraCharge extraCharge = gson.fromJson(dataJsonArray.getJSONObject(i).toString(), ExtraCharge.class);
                                list.add(extraCharge);
                            }
                            dishItem.setData(list);
                            dishContent.setExtraCharge(dishItem);
                            break;
                        case K_dishBrandMedia:
                            for (int i = 0; i < dataJsonArray.length(); i++) {
                                DishBrandMedia dishBrandMedia = gson.fromJson(dataJsonArray.getJSONObject(i).toString(), DishBrandMedia.class);
                                list.add(dishBrandMedia);
                            }
                            dishItem.setData(list);
                            dishContent.setDishBrandMedia(dishItem);
                            break;
                        case K_takeawayMemo:
                            for (int i = 0; i < dataJsonArray.length(); i++) {
                                TakeawayMemo takeawayMemo = gson.fromJson(dataJsonArray.getJSONObject(i).toString(), TakeawayMemo.class);
                                list.add(takeawayMemo);
                            }
                            dishItem.setData(list);
                            dishContent.setTakeawayMemo(dishItem);
                            break;
                        // Member keys share this parser with the dish keys, so both phases expect
                        // the same response layout.
                        case K_crmCustomerLevelRights:
                            for (int i = 0; i < dataJsonArray.length(); i++) {
                                CrmCustomerLevelRights crmCustomerLevelRights = gson.fromJson(dataJsonArray.getJSONObject(i).toString(), CrmCustomerLevelRights.class);
                                list.add(crmCustomerLevelRights);
                            }
                            dishItem.setData(list);
                            dishContent.setCrmCustomerLevelRights(dishItem);
                            break;
                        case K_memberPriceTemplet:
                            for (int i = 0; i < dataJsonArray.length(); i++) {
                                MemberPriceTemplet memberPriceTemplet = gson.fromJson(dataJsonArray.getJSONObject(i).toString(), MemberPriceTemplet.class);
                                list.add(memberPriceTemplet);
                            }
                            dishItem.setData(list);
                            dishContent.setMemberPriceTemplet(dishItem);
                            break;
                        case K_memberPriceTempletDetail:
                            for (int i = 0; i < dataJsonArray.length(); i++) {
                                MemberPriceTempletDetail memberPriceTempletDetail = gson.fromJson(dataJsonArray.getJSONObject(i).toString(), MemberPriceTempletDetail.class);
                                list.add(memberPriceTempletDetail);
                            }
                            dishItem.setData(list);
                            dishContent.setMemberPriceTempletDetail(dishItem);
                            break;
                        case K_customerLevel:
                            for (int i = 0; i < dataJsonArray.length(); i++) {
                                CustomerLevel customerLevel = gson.fromJson(dataJsonArray.getJSONObject(i).toString(), CustomerLevel.class);
                                list.add(customerLevel);
                            }
                            dishItem.setData(list);
                            dishContent.setCustomerLevel(dishItem);
                            break;
                    }
                }
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dishContent;
    }
}
