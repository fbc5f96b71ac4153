/*
 * Builds and sends the table operations (turning a trade to another table, merging two orders,
 * clearing the current table, changing the people count) and keeps a per-table cache of trade
 * labels. Each request method creates its own DinnerDalImpl bound to the given context and hands
 * the caller's listener straight through. Label data flows one way: doReqTabListSync fetches
 * labels, its success callback fills tradeMaps through putTradeLabelMaps, and
 * reverseTableInfoUIData later reads that map to attach labels and set each table's status. The
 * shared singleton holds that map and a multi-order flag for every caller.
 */
package com.eldalin.onkioskfsr.common;

import android.content.Context;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.entity.UserInfo;
import com.eldalin.onkioskfsr.common.entity.base.ResponseObject;
import com.eldalin.onkioskfsr.common.entity.enums.TableStatus;
import com.eldalin.onkioskfsr.common.entity.reqandresp.ClearTableReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.ClearTableResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.MergeReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableInfoUI;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeLableListReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeLableListResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TurnTableReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.UpdatePeopleCountReq;
import com.eldalin.onkioskfsr.init.IOperates;
import com.eldalin.onkioskfsr.init.impl.DinnerDalImpl;
import com.eldalin.onkioskfsr.ui.TableOperationActivity;
import com.eldalin.onkioskfsr.util.ToastUtils;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableOperationManager {
    // 所属单例模式(枚举除外)
    private static TableOperationManager instance = null;
    /**
     * Maps table id to that table's labels, at most three each, rebuilt in full by
     * putTradeLabelMaps and read by reverseTableInfoUIData.
     */
    private Map<Long, List<TradeLableListResp.TradeLabel>> tradeMaps = new HashMap<>();
    /**
     * Set to true by setTableMultiOrder; nothing in this class sets it back to false, so it stays
     * true for the life of the singleton.
     */
    private boolean isTableMultiOrder = false;

    /**
     * Synchronized lazy creation, so concurrent first calls still share one instance and one label
     * cache.
     */
    public static synchronized TableOperationManager getInstance() {
        if (instance == null) {
            instance = new TableOperationManager();
        }
        return instance;
    }

    /**
     * 同步请求订单标签并缓存
     */
    public void doReqTabListSync() {
        // Bound to the application context because this method has no caller-supplied context.
        DinnerDalImpl dinnerDal = new DinnerDalImpl(new IOperates.ImplContext() {
            @Override
            public Context getContext() {
                return DinnerApplication.getInstance().getApplicationContext();
            }
        });
        TradeLableListReq req = new TradeLableListReq();
        String shopId = DinnerApplication.getInstance().getShopId();
        String brandId = DinnerApplication.getInstance().getShopCommercialId();
        // Long.valueOf throws NumberFormatException if the shop or brand id is null or not
        // numeric.
        req.setBrandId(Long.valueOf(brandId));
        req.setShopId(Long.valueOf(shopId));

        // Only onSucceed acts; a failed request leaves the existing cache untouched.
        OnResponseListener<ResponseObject<TradeLableListResp>> listener = new OnResponseListener<ResponseObject<TradeLableListResp>>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int tag, Response<ResponseObject<TradeLableListResp>> response) {
                if (response != null) {
                    // The content is read only after the envelope is OK, and a null label list
                    // leaves the cache as it was rather than emptying it.
                    if (ResponseObject.isOk(response.get())) {
                        List<TradeLableListResp.TradeLabel> tradeLabels = response.get().getContent().getTradeLabels();
                        if (tradeLabels != null) {
                            putTradeLabelMaps(tradeLabels);
                        }
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<ResponseObject<TradeLableListResp>> response) {
            }

            @Override
            public void onFinish(int what) {
            }
        };

        // The cache changes only inside the listener, so it is updated only when the DAL delivers
        // onSucceed.
        dinnerDal.getTableInfoListSync(req, listener);
    }

    /**
     * Sends the same label request as doReqTabListSync, but nothing is cached here; to refresh
     * tradeMaps, the caller's listener must pass the labels to putTradeLabelMaps.
     */
    public void doReqTabList(final Context context, OnResponseListener<ResponseObject<TradeLableListResp>> listener) {
        DinnerDalImpl dinnerDal = new DinnerDalImpl(new IOperates.ImplContext() {
            @Override
            public Context getContext() {
                return context;
            }
        });
        TradeLableListReq req = new TradeLableListReq();
        String shopId = DinnerApplication.getInstance().getShopId();
        String brandId = DinnerApplication.getInstance().getShopCommercialId();
        req.setBrandId(Long.valueOf(brandId));
        req.setShopId(Long.valueOf(shopId));
        dinnerDal.getTableInfoList(req, listener);
    }

    /**
     * Clears the map and regroups the list by table id in list order, keeping the first three
     * labels per table. Example: five labels for table 7 store the first three and drop the last
     * two.
     */
    public void putTradeLabelMaps(List<TradeLableListResp.TradeLabel> list) {
        tradeMaps.clear();
        for (int i = 0; i < list.size(); i++) {
            TradeLableListResp.TradeLabel label = list.get(i);

            if (tradeMaps.containsKey(label.getTableId())) {
                // Every value is created as an ArrayList in the else branch below, so this cast
                // holds for anything this method stored.
                ArrayList<TradeLableListResp.TradeLabel> newList = (ArrayList<TradeLableListResp.TradeLabel>) tradeMaps.get(label.getTableId());
                if (newList.size() < 3) {
                    newList.add(label);
                }
            } else {
                ArrayList<TradeLableListResp.TradeLabel> tem = new ArrayList<TradeLableListResp.TradeLabel>();
                tem.add(label);
                tradeMaps.put(label.getTableId(), tem);
            }
        }
    }

    private Map<Long, List<TradeLableListResp.TradeLabel>> getTradeMaps() {
        return tradeMaps;
    }

    /**
     * 逆向设置计算订单标签,并修改桌位状态
     *
     * @param infoUI
     */
    public List<TableInfoUI> reverseTableInfoUIData(List<TableInfoUI> infoUI) {
        // 根据订单标签列表设置订单标签
        for (TableInfoUI tiu : infoUI) {
            long tableId = tiu.getId();
            List<TradeLableListResp.TradeLabel> list = getTradeMaps().get(tableId);
            // A table with no cached labels gets an empty list, so setLabelList never receives
            // null.
            if (list == null) {
                list = new ArrayList<>();
            }
            tiu.setLabelList(list);
            // Any label makes the table OCCUPIED, and any label with businessType 15 then raises
            // it to DONE. With no labels, OCCUPIED becomes DONE, DONE stays DONE and any other
            // status becomes EMPTY. Example: an OCCUPIED table with no labels comes out DONE.
            if (list.size() > 0) {
                tiu.setTableStatus(TableStatus.OCCUPIED);

                // 桌位标签businessType=15时设为DONE
                for (TradeLableListResp.TradeLabel label : list) {
                    if (label.getBusinessType() == 15) {
                        tiu.setTableStatus(TableStatus.DONE);
                    }
                }

            } else if (tiu.getTableStatus() == TableStatus.OCCUPIED) {
                tiu.setTableStatus(TableStatus.DONE);
            } else if (tiu.getTableStatus() == TableStatus.DONE) {
                tiu.setTableStatus(TableStatus.DONE);
            } else {
                tiu.setTableStatus(TableStatus.EMPTY);
            }
        }

        // The same list is changed in place and returned.
        return infoUI;
    }


    /**
     * 具体请求迁台换台
     *
     * @param context
     * @param listener
     * @param fromInfo
     * @param fromLabel
     * @param toInfo
     */
    public void doTurnTableReq(Context context, OnResponseListener<ResponseObject<String>> listener,
                               TableInfoUI fromInfo, TradeLableListResp.TradeLabel fromLabel, TableInfoUI toInfo) {
        // The trade is identified by fromLabel's trade-table id, and both tables are sent with
        // their ids and their update times as strings.
        TurnTableReq req = new TurnTableReq();
        req.setTradeTableId(fromLabel.getTradeTableId());
        req.setFromTableId(fromInfo.getId());
        req.setFromTableUpdateTime(String.valueOf(fromInfo.getUpdateTime()));
        req.setToTableId(toInfo.getId());
        req.setToTableUpdateTime(String.valueOf(toInfo.getUpdateTime()));
        req.setCashPoints(GlobalFileStorage.getCashierPointIds());

        // Updator fields are filled only when a waiter is logged in; Long.parseLong throws
        // NumberFormatException if the waiter's userId is not numeric.
        UserInfo waiterInfo = UserInfo.getWaiterInfo();
        if (waiterInfo != null) {
            req.setUpdatorName(waiterInfo.userName);
            req.setUpdatorId(Long.parseLong(waiterInfo.userId));
        }

        DinnerDalImpl dinnerDal = new DinnerDalImpl(new IOperates.ImplContext() {
            @Override
            public Context getContext() {
                return context;
            }
        });
        dinnerDal.tradeLableExchange(req, listener);
    }

    /**
     * 清台
     *
     * @param context
     * @param listener
     */
    public void clearTable(Context context, OnResponseListener<ResponseObject<ClearTableResp>> listener) {
        ClearTableReq clearTableReq = new ClearTableReq();
        // The table comes from the application's current tab id. A non-positive id returns before
        // any request is made, and the listener then gets no callback at all.
        long tabId = DinnerApplication.getInstance().getTabId();
        if (tabId <= 0) {
            return;
        }
        clearTableReq.setTableId(tabId);

        // The client update time is the device's current wall-clock time in milliseconds.
        clearTableReq.setClientUpdateTime(System.currentTimeMillis());
        UserInfo waiterInfo = UserInfo.getWaiterInfo();
        if (waiterInfo != null) {
            clearTableReq.setUpdatorName(waiterInfo.userName);
            clearTableReq.setUpdatorId(Long.parseLong(waiterInfo.userId));
        }
        DinnerDalImpl dinnerDal = new DinnerDalImpl(new IOperates.ImplContext() {
            @Override
            public Context getContext() {
                return context;
            }
        });
        dinnerDal.clearTable(clearTableReq, listener);
    }

    public void setTableMultiOrder() {
        isTableMultiOrder = true;
    }

    public boolean isTableMultiOrder() {
        return isTableMultiOrder;
    }

    /**
     * Sends the count as given with the label's trade id and server update time; no range check is
     * made on count here.
     */
    public void doUpdatePersonCount(TableOperationActivity mContext, int count, TradeLableListResp.TradeLabel label, OnResponseListener<ResponseObject<String>> listener) {
        UpdatePeopleCountReq req = new UpdatePeopleCountReq();
        req.setPeopleCount(count);
        req.setServerUpdateTime(label.getTradeServerUpdateTime());
        req.setTradeId(label.getTradeId());
        DinnerDalImpl dinnerDal = new DinnerDalImpl(new IOperates.ImplContext() {
            @Override
            public Context getContext() {
                return mContext;
            }
        });
        dinnerDal.updatePeopleCount(req, listener);
    }

    public void doMergeOrderReq(TableOperationActivity mContext, OnResponseListener<ResponseObject<String>> turnTableListener,
                                TableInfoUI fromInfo, TradeLableListResp.TradeLabel fromLabel, TableInfoUI toInfo,
                                TradeLableListResp.TradeLabel toLabel) {
        // The table and order ids for both sides come from the two labels.
        MergeReq req = new MergeReq();
        req.setFromTableId(fromLabel.getTableId());
        req.setFromOrderId(fromLabel.getTradeId());
        req.setToTableId(toLabel.getTableId());
        req.setToOrderId(toLabel.getTradeId());
        req.setCashPoints(GlobalFileStorage.getCashierPointIds());
        // Only the waiter's name is sent with a merge, no updator id, and it is omitted when no
        // waiter is logged in.
        UserInfo waiterInfo = UserInfo.getWaiterInfo();
        if (waiterInfo != null) {
            req.setUserName(waiterInfo.userName);
        }

        DinnerDalImpl dinnerDal = new DinnerDalImpl(new IOperates.ImplContext() {
            @Override
            public Context getContext() {
                return mContext;
            }
        });
        dinnerDal.mergeOrderReq(req, turnTableListener);
    }


    /**
     * Returns false and shows the no-waiter toast when no waiter is logged in; otherwise returns
     * true with no toast.
     */
    public boolean isBindUser() {
        boolean isBind = true;
        UserInfo waiterInfo = UserInfo.getWaiterInfo();
        if (waiterInfo == null) {
            ToastUtils.showToast(R.string.failed_no_waiter);
            isBind = false;
        }

        return isBind;
    }
}
