/*
 * Keeps one in-memory view of the kiosk table's current trade and makes the server calls that read
 * and change it. Label loads pick the newest usable trade label for the table id.
 * startRequestTradeDetail then fetches the trade detail, rebuilds dishFunctionData and
 * validDishFunctionData, and broadcasts a cart-change intent. The price getters derive totals from
 * those lists, from per-person extra charges and from privilege amounts. Ordering opens the table
 * first when no usable trade is held, then sends an ordering or modify request; refund, clearing,
 * pre-bill printing and member unbinding build their requests from the same shared fields. Every
 * network call goes through DinnerDalImpl with listener callbacks, so the fields change only when
 * responses arrive.
 */
package com.eldalin.onkioskfsr.trade;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.DishCache;
import com.eldalin.onkioskfsr.common.GlobalFileStorage;
import com.eldalin.onkioskfsr.common.OrderOperationManager;
import com.eldalin.onkioskfsr.common.entity.DishShop;
import com.eldalin.onkioskfsr.common.entity.ExtraCharge;
import com.eldalin.onkioskfsr.common.entity.OrderTradePrivilege;
import com.eldalin.onkioskfsr.common.entity.TradeCustomerItem;
import com.eldalin.onkioskfsr.common.entity.TradeItem;
import com.eldalin.onkioskfsr.common.entity.TradeItemProperty;
import com.eldalin.onkioskfsr.common.entity.TradeLabel;
import com.eldalin.onkioskfsr.common.entity.UserInfo;
import com.eldalin.onkioskfsr.common.entity.base.ResponseObject;
import com.eldalin.onkioskfsr.common.entity.enums.Bool;
import com.eldalin.onkioskfsr.common.entity.enums.DishType;
import com.eldalin.onkioskfsr.common.entity.enums.ExtraChargeCalcWay;
import com.eldalin.onkioskfsr.common.entity.enums.PrivilegeType;
import com.eldalin.onkioskfsr.common.entity.enums.PropertyKind;
import com.eldalin.onkioskfsr.common.entity.enums.SaleType;
import com.eldalin.onkioskfsr.common.entity.enums.StatusFlag;
import com.eldalin.onkioskfsr.common.entity.enums.TradeStatus;
import com.eldalin.onkioskfsr.common.entity.reqandresp.BatchUpdateExtraFeeReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.ClearingReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.ExtraChargeReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.OpenTableReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.OpenTableResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.OrderingReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.OrderingResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.PrintPrepareTradeReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.PrintPrepareTradeResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.RefundDishReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeCustomerUnBindReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeDetailReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeDetailResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeLabelReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeLabelResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeLableListResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradePrivilegeReq;
import com.eldalin.onkioskfsr.customer.CouponManager;
import com.eldalin.onkioskfsr.customer.CustomerManager;
import com.eldalin.onkioskfsr.db.DBManager;
import com.eldalin.onkioskfsr.init.IOperates;
import com.eldalin.onkioskfsr.init.impl.DinnerDalImpl;
import com.eldalin.onkioskfsr.util.Utils;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * @desc 订单管理类
 * @desc 用于订单信息的加载和存储
 */
public class TradeManager {
    /**
     * Lazily created singleton; getInstance is synchronized so the first concurrent calls still
     * share one instance.
     */
    private static TradeManager instance;
    /**
     * Label of the trade that counts as valid for this table, or null when there is none. It is
     * set by label loads and refreshes and by formatLabelAndrefreshData, and cleared by clear().
     * Most request builders return early or depend on it being non-null.
     */
    private TradeLabel validTradeLabel;
    /**
     * Last detail from a successful detail response. It is replaced on every ok response, even one
     * whose content is null, and is read by the price, privilege and request-building methods.
     */
    private TradeDetailResp tradeDetailResp;
    /**
     * Application context captured at construction; used for string resources, cart-change
     * broadcasts and the ImplContext passed to each DinnerDalImpl.
     */
    private Context context = DinnerApplication.getInstance().getApplicationContext();
    /**
     * Top-level entries built by formatItems from a CONFIRMED detail. Combo sub-items are nested
     * inside their parent entry and extras are attached as feeds, so this list never holds them
     * directly.
     */
    private List<PropertyStringTradeItem> dishFunctionData = new ArrayList<>();
    /**
     * Subset of dishFunctionData whose items are VALID with quantity above zero, rebuilt by
     * formatValidDishFunctionData after each detail load; the total price is summed from this
     * list.
     */
    private List<PropertyStringTradeItem> validDishFunctionData = new ArrayList<>();
    private Object privilegeCouponList;

    /**
     * Returns the field itself, so callers see later clears and refills of the same list.
     */
    public List<PropertyStringTradeItem> getDishFunctionData() {
        return dishFunctionData;
    }

    public List<PropertyStringTradeItem> getValidDishFunctionData() {
        return validDishFunctionData;
    }

    public TradeDetailResp getTradeDetailResp() {
        return tradeDetailResp;
    }

    public TradeLabel getValidTradeLabel() {
        return validTradeLabel;
    }

    /**
     * @desc 获取订单商品总价
     * @return
     */
    public BigDecimal getTradeTotalPrice() {
        // Sums actualAmount over the valid list only, skipping INVALID and free items. For entries
        // of 12.50, 8.00 and a free 5.00 the result is 20.50. Sub-items are not added separately
        // because only top-level entries are in the list.
        BigDecimal price = BigDecimal.ZERO;
        for (PropertyStringTradeItem item : validDishFunctionData) {
            if (item.getTradeItem().getStatusFlag() == StatusFlag.INVALID || item.getTradeItem().isFree()) {
                continue;
            }
            price = price.add(item.getTradeItem().getActualAmount());
        }
        return price;
    }

    /**
     * @desc 获取人均费
     * @return
     */
    public BigDecimal getPersonCountExtraCharge(){
        // Adds the content of every NUMBER_OF_PEOPLE charge, parsed through Double.valueOf.
        // Contents "5" and "2.5" give 7.5. Content that is not numeric throws
        // NumberFormatException, and null content throws NullPointerException.
        List<ExtraCharge> extraCharges = ExtraCharge.getExtraCharges();
        BigDecimal result = BigDecimal.ZERO;
        for(ExtraCharge extraCharge : extraCharges){
            ExtraChargeCalcWay way = extraCharge.getCalcWay();
            if(way == ExtraChargeCalcWay.NUMBER_OF_PEOPLE) {
                double temp = Double.valueOf(extraCharge.getContent());
                result = result.add(BigDecimal.valueOf(temp));
            }
        }
        return result;
    }
    /**
     * Returns the first NUMBER_OF_PEOPLE charge from ExtraCharge.getExtraCharges(), or null when
     * there is none.
     */
    public ExtraCharge getPersonCountExtraChargeBean(){
        List<ExtraCharge> extraCharges = ExtraCharge.getExtraCharges();
        BigDecimal result = BigDecimal.ZERO;
        for(ExtraCharge extraCharge : extraCharges){
            ExtraChargeCalcWay way = extraCharge.getCalcWay();
            if(way == ExtraChargeCalcWay.NUMBER_OF_PEOPLE) {
                return extraCharge;
            }
        }
        return null;
    }

    /**
     * @desc 获取订单人数
     * @return
     */
    public int getPersonCount(){
        // The loaded detail takes precedence over the label. With neither held the count is 0, so
        // every per-person charge computed from it becomes zero.
        int peopleCount = 0;
        if (tradeDetailResp != null) {
            peopleCount = tradeDetailResp.getTrade().getTradePeopleCount();
        }else if (validTradeLabel != null) {
            peopleCount = validTradeLabel.getTradePeopleCount();
        }
        return peopleCount;
    }

    /**
     * @desc 获取订单备注
     * @return
     */
    public String getTradeMemo(){
        // Same precedence as getPersonCount: detail memo first, then label memo, else null.
        String tradeMemo = null;
        if (tradeDetailResp != null) {
            tradeMemo = tradeDetailResp.getTrade().getTradeMemo();
        }else if (validTradeLabel != null) {
            tradeMemo = validTradeLabel.getTradeMemo();
        }
        return tradeMemo;
    }

    /**
     * @desc 获取订单商品总数量
     * @return
     */
    public int getTradeTotalQuantity() {
        // Counts over dishFunctionData, not the valid list, skipping INVALID items. A weighed item
        // counts as one piece whatever its weight, and other items add the integer part of their
        // quantity, since intValue truncates. Three pieces plus 0.75 kg weighed give 4, and a
        // quantity of 2.5 adds 2.
        int num = 0;
        for (PropertyStringTradeItem item : dishFunctionData) {
            TradeItem tradeItem = item.getTradeItem();
            if (tradeItem.getStatusFlag() != StatusFlag.INVALID) {
                if (tradeItem.getSaleType() == SaleType.WEIGHING) {
                    num++;
                } else {
                    num += tradeItem.getQuantity().intValue();
                }
            }
        }
        return num;
    }

    /**
     * @desc 订单商品种类数
     * @return
     */
    public int getTradeKindQuantity() {
        // Counts top-level entries including invalid ones; sub-items and feeds are not counted.
        return dishFunctionData.size();
    }

    /**
     * @desc 获取商品的优惠总价
     * @return
     */
    public BigDecimal getTradePrivilegeAmount() {
        // Delegates to SelectedDishManager with the current label and detail, either of which may
        // be null.
        return SelectedDishManager.getInstance()
                .computePrivilegeAmountItemSum(validTradeLabel, tradeDetailResp);
    }

    /**
     * 运营数据统计 -- 会员总价
     * @return 会员总价
     */
    public BigDecimal getMemberAmount() {
        return SelectedDishManager.getInstance().computeMemberAmount(validTradeLabel, tradeDetailResp);
    }

    /**
     * @desc 获取订单商品Amount，实收金额
     * @return
     */
    public BigDecimal getTradeAmount() {
        // Zero when no detail is loaded; otherwise the server's trade amount is returned as
        // received.
        return tradeDetailResp != null ? tradeDetailResp.getTrade().getTradeAmount() : BigDecimal.ZERO;
    }

    /**
     * @desc 获取应收总价
     * @return
     */
    public BigDecimal getTradeNotIntegralPrice() {
        // Receivable amount equals item total plus per-person charge times people, minus
        // privileges, clamped at zero and scaled. With items 100, a charge of 5, 4 people and
        // privileges 30, the result is 100 + 20 - 30 = 90.
        BigDecimal decimal = BigDecimal.ZERO;
        BigDecimal personExtraCharge = Utils.setBigDecimalScale(getPersonCountExtraCharge().multiply(BigDecimal.valueOf(getPersonCount())));
        BigDecimal agoPrice = getTradeTotalPrice().add(personExtraCharge);
        BigDecimal price = agoPrice.subtract(getTradePrivilegeAmount());
        if (price.doubleValue() < 0) {
            price = BigDecimal.ZERO;
        }
        return Utils.setBigDecimalScale(price);
    }

    /**
     * @desc 获取实收总价
     * @return
     */
    public BigDecimal getTradeRealityPrice() {
        BigDecimal decimal = BigDecimal.ZERO;
        // Same sum as getTradeNotIntegralPrice, minus the second element of the coupon manager's
        // exchange array before clamping. 90 with a value of 10 gives 80; with 100 it gives -10,
        // which is clamped to 0.
        BigDecimal personExtraCharge = Utils.setBigDecimalScale(getPersonCountExtraCharge().multiply(BigDecimal.valueOf(getPersonCount())));
        BigDecimal agoPrice = getTradeTotalPrice().add(personExtraCharge);
        BigDecimal price = agoPrice.subtract(getTradePrivilegeAmount());
        int[] numArrays = CustomerManager.getInstance().getCouponManagerInstance().getExchangeIntegralAndCash();
        // The array holds ints, so the deducted value is always a whole number.
        price = price.subtract(new BigDecimal(numArrays[1]));
        if (price.doubleValue() < 0) {
            price = BigDecimal.ZERO;
        }
        return Utils.setBigDecimalScale(price);
    }

    /**
     * @desc 获取附加费总价
     * @return
     */
    public BigDecimal getPersonExtraAllPrice() {
        BigDecimal decimal;
        try {
            // Any exception, such as non-numeric charge content, yields zero here instead of
            // propagating as it would from getTradeNotIntegralPrice.
            BigDecimal personExtraCharge = Utils.setBigDecimalScale(getPersonCountExtraCharge().multiply(BigDecimal.valueOf(getPersonCount())));
            decimal = personExtraCharge;
        } catch (Exception e) {
            decimal = BigDecimal.ZERO;
        }
        return decimal;
    }

    /**
     * @desc 订单减菜，，retreatDishList : 准备退的菜品
     * @param retreatDishList  退菜
     * @param refundList 补菜
     * @param minusListener
     */
    public void orderMinusDish(final List<DishTradeItem> retreatDishList, final List<DishTradeItem> refundList, OnResponseListener<ResponseObject> minusListener) {
        // Any exception thrown before refundDish is sent is printed, and minusListener then gets
        // no callback.
        try {
            UserInfo info = UserInfo.getWaiterInfo();

            List<TradeItem> printItemList = new ArrayList<>();
            List<TradePrivilegeReq> tprList = new ArrayList<>();
            List<TradePrivilegeReq> tprListTemp = new ArrayList<>();
            List<TradeItemProperty> properties = new ArrayList<>();
            List<DishTradeItem> feeds = new ArrayList<>();
            List<TradeItem> items = new ArrayList<>();

            // Maps each retreat item's uuid to its original quantity, so a refund item with the
            // same uuid can work out how much is being removed.
            Map<String, BigDecimal> mapQuantity = new HashMap<>();
            for (DishTradeItem tradeItem : retreatDishList) {
                mapQuantity.put(tradeItem.getUuid(),
                        tradeItem.getQuantity());
            }
            // Retreat items are prepared as old data through OrderOperationManager before they
            // join the request items.
            OrderOperationManager.getInstance().setSubmitSubOldData(retreatDishList, info, null, null);
            items.addAll(retreatDishList);

            for (DishTradeItem newItem : refundList) {
                String newUuid = newItem.getUuid();
                // Each refund item must share a uuid with a retreat item. Otherwise quantitySum is
                // null, subtract throws, and the outer catch ends the call.
                BigDecimal quantitySum = mapQuantity.get(newUuid);

                BigDecimal remainQuantity = newItem.getQuantity();

                // With an original 5 and 3 remaining, refundQuantity is 2; this pair of quantities
                // is handed to setNewItemData.
                BigDecimal refundQuantity = quantitySum.subtract(remainQuantity);

                // A fresh 32-character hex id (a random UUID with dashes removed) links the refund
                // privilege and the new item data for this item.
                String sonUuid = UUID.randomUUID().toString().replaceAll("-", "");
                TradePrivilegeReq retPri = OrderOperationManager.getInstance().getRetDishPrivilege(newItem, sonUuid);
                // Privileges gathered here are filtered by formatRefundPrivilege before any are
                // attached to the request.
                tprList.add(retPri);

                OrderOperationManager.getInstance().setNewItemData(newItem, properties, feeds, sonUuid, null,
                        remainQuantity, refundQuantity, false);

                printItemList.add(newItem);

                // For combos, addComboSubItem appends sub-item entries to the print, privilege,
                // property, feed and item lists.
                if (newItem instanceof ComboTradeItem) {
                    OrderOperationManager.getInstance().addComboSubItem(info, printItemList,
                            tprList, properties, feeds, items, newItem, quantitySum, refundQuantity, sonUuid,
                            newUuid);
                }
            }
            // 整理新产生的退菜优惠数据
            formatRefundPrivilege(tprList, tprListTemp);

            // Request items end up in this order: retreat items, any combo additions, refund
            // items, then feeds.
            items.addAll(refundList);
            items.addAll(feeds);

            printItemList.addAll(feeds);

            RefundDishReq req = new RefundDishReq();

            // 数据部分需要录入
            if (info != null) {
                // userId must parse as a long; a failure is caught by the outer catch and no
                // request is sent.
                req.setUpdatorId(Long.parseLong(info.userId));
                req.setUpdatorName(info.userName);
            }
            req.setIsPrint(1);
            req.setClientUpdateTime(System.currentTimeMillis()); // 请求时间
            req.setTradeItems(items); // 商品信息
            // Needs a loaded detail; a null detail throws here and is swallowed by the outer
            // catch.
            req.setTrade(tradeDetailResp.getTrade());
            req.setTradeItemProperties(properties); // 做法等信息

            // 打印数据
            req.setPrintOperations(SelectedDishManager.getInstance().buildPrintOperations(validTradeLabel, printItemList));

            // 设置优惠和客户数据
            if (tprListTemp != null && tprListTemp.size() > 0) {
                req.setTradePrivileges(tprListTemp);
            }
            List<TradeCustomerItem> customList = SelectedDishManager.getInstance().formatCustomList(validTradeLabel);
            if (customList != null && customList.size() > 0) {
                req.setTradeCustomers(customList);
            }

            // 依据结果处理回调函数
            DinnerDalImpl dinnerDal = new DinnerDalImpl(new IOperates.ImplContext() {
                @Override
                public Context getContext() {
                    return context;
                }
            });
            dinnerDal.refundDish(req, minusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @desc 排除优惠问题
     * @param tprList
     * @param tprListTemp
     */
    private void formatRefundPrivilege(List<TradePrivilegeReq> tprList, List<TradePrivilegeReq> tprListTemp) {
        // Drops entries with a null or non-positive id or a null privilege type, and keeps the
        // rest in their original order.
        for (TradePrivilegeReq tpr : tprList) {
            if (tpr.getId() == null || tpr.getId() <= 0 || tpr.getPrivilegeType() == null) {
                continue;
            }
            tprListTemp.add(tpr);
        }
    }

    /**
     * @desc 根据operation添加菜，addList : 用于加菜的菜品
     * @param addListener
     * @param addList
     */
    public void tradeAddDishByOperation(TradeOrderingListener addListener, List<DishTradeItem> addList) {
        // Builds the request including addList and sends it through startTradeOrderingRequest,
        // which picks modify or ordering from the label status.
        OrderingReq orderingReq = SelectedDishManager.getInstance().formatOrderingReq(validTradeLabel, tradeDetailResp, addList);
        startTradeOrderingRequest(addListener, orderingReq);
    }

    private TradeManager() {
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized TradeManager getInstance() {
        if (instance == null) {
            instance = new TradeManager();
        }
        return instance;
    }

    /**
     * The cart-change broadcast goes out only when a label was held and comes before the fields
     * are reset; afterwards the label, detail and both lists are empty.
     */
    public void clear() {
        if (validTradeLabel != null) {
            context.sendBroadcast(new Intent("com.eldalin.onkioskfsr.action.SHOPPING_CART_DATA_CHANGE"));
        }
        validTradeLabel = null;
        tradeDetailResp = null;
        this.dishFunctionData.clear();
        this.validDishFunctionData.clear();
    }

    /**
     * @desc 每次加菜成功，需要删除本地的预点单数据。
     */
    public void clearTradeItemData() {
        // Keeps the label and detail, so a later detail refresh can refill both lists.
        dishFunctionData.clear();
        validDishFunctionData.clear();
    }

    /**
     * Starts an asynchronous label load and returns immediately; results land in the fields only.
     */
    public void initData() {
        startLoadTradeLabels();
    }

    /**
     * 刷新TradeDetail
     */
    public void refreshData() {
        // Refreshes with a listener that ignores every outcome; only the side effects on the
        // fields and the broadcast remain.
        refreshData(new TradeRefreshListener() {
            @Override
            public void onSuccess(TradeDetailResp tradeDetailResp) {
            }

            @Override
            public void onTradeNotExist() {
            }

            @Override
            public void onFailed(String message) {
            }
        });
    }

    public void refreshData(TradeRefreshListener listener) {
        // Sends table id 0 along with the label's trade id. Without a label nothing happens and
        // the listener is not called.
        if (validTradeLabel != null) {
            startRequestTradeDetail(listener, 0, validTradeLabel.getTradeId());
        }
    }

    /**
     * @desc 根据传入的label刷新订单详情
     * @param label
     * @param listener
     */
    public void formatLabelAndrefreshData(TradeLableListResp.TradeLabel label, TradeRefreshListener listener) {
        // The field is replaced with label.formatValid() before the request. When that returns
        // null the field becomes null, no request is sent and the listener is not called.
        validTradeLabel = label.formatValid();
        if (validTradeLabel != null) {
            startRequestTradeDetail(listener, label.getTableId(), validTradeLabel.getTradeId());
        }
    }


    /**
     * 刷新tradeLabels
     */
    public void refreshTradeLabel(TradeLabelRefreshListener listener) {
        startRefreshTradeLabels(listener);
    }

    private void startRefreshTradeLabels(final TradeLabelRefreshListener listener) {
        // A non-positive tab id means no request is made and the listener is not called.
        long tabId = DinnerApplication.getInstance().getTabId();
        if (tabId > 0) {
            DinnerDalImpl dinnerDal = new DinnerDalImpl(new IOperates.ImplContext() {
                @Override
                public Context getContext() {
                    return context;
                }
            });
            final TradeLabelReq tableDetailReq = new TradeLabelReq();
            tableDetailReq.setTableId(tabId);
            OnResponseListener<ResponseObject<TradeLabelResp>> responseResponseListener = new OnResponseListener<ResponseObject<TradeLabelResp>>() {
                @Override
                public void onStart(int what) {

                }

                @Override
                public void onSucceed(int what, Response<ResponseObject<TradeLabelResp>> response) {
                    // A missing or non-ok response is reported as server_error through the
                    // listener.
                    if (response == null || !ResponseObject.isOk(response.get())) {
                        if (listener != null) {
                            listener.onFailed(context.getString(R.string.server_error));
                        }
                        return;
                    }

                    TradeLabelResp tradeLabelResp = response.get().getContent();
                    // No content: with no label held this is onSuccess(false); otherwise clear()
                    // runs, which broadcasts, and the listener gets onTradeChanged(false).
                    if (tradeLabelResp == null) {
                        if (validTradeLabel == null) {
                            if (listener != null) {
                                listener.onSuccess(false);
                            }
                        } else {
                            TradeManager.getInstance().clear();
                            if (listener != null) {
                                listener.onTradeChanged(false);
                            }
                        }
                        return;
                    }

                    Log.d("trade_log", "trade label刷新请求成功");
                    List<TradeLabel> tradeLabels = tradeLabelResp.getTradeLabels();
                    // Same outcome when the labels contain no usable one, as judged by
                    // findValidTableLabel.
                    final TradeLabel temp = findValidTableLabel(tradeLabels);
                    if (temp == null) {
                        if (validTradeLabel == null) {
                            if (listener != null) {
                                listener.onSuccess(false);
                            }
                        } else {
                            TradeManager.getInstance().clear();
                            if (listener != null) {
                                listener.onTradeChanged(false);
                            }
                        }
                        return;
                    }

                    // validTradeLabel == null,或者存在的trade label为新的trade
                    if (validTradeLabel == null || validTradeLabel.getTradeId() != temp.getTradeId()) {
                        validTradeLabel = temp;

                        TradeRefreshListener tradeRefreshListener = new TradeRefreshListener() {
                            @Override
                            public void onSuccess(TradeDetailResp tradeDetailResp) {
                                if (listener != null) {
                                    listener.onTradeChanged(true);
                                }
                                // Reads validTradeLabel when the callback runs, which may differ
                                // from temp if another load replaced it in between.
                                CustomerManager.getInstance().loginFromTradeCustomer2(validTradeLabel.getTradeCustomers());
                            }

                            @Override
                            public void onTradeNotExist() {
                                if (listener != null) {
                                    listener.onTradeChanged(false);
                                }
                                Log.d("trade_log", "trade Label刷新时，刷trade详情失败, onTradeNotExist！");
                            }

                            @Override
                            public void onFailed(String message) {
                                if (listener != null) {
                                    listener.onTradeChanged(true);
                                }
                                CustomerManager.getInstance().loginFromTradeCustomer2(validTradeLabel.getTradeCustomers());
                                Log.d("trade_log", "trade Label刷新时，刷trade详情失败, " + message);
                            }
                        };
                        startRequestTradeDetail(tradeRefreshListener, tabId, validTradeLabel.getTradeId());
                    } else {
                        // 刷新的label属于原来的trade
                        validTradeLabel = temp;
                        if (listener != null) {
                            listener.onSuccess(true);
                        }
                    }
                }


                @Override
                public void onFailed(int what, Response<ResponseObject<TradeLabelResp>> response) {
                    Log.d("trade_log", "trade label刷新失败");
                    if (listener != null) {
                        listener.onFailed(context.getString(R.string.network_error));
                    }
                }

                @Override
                public void onFinish(int what) {

                }

            };
            // checkTradeCount is the call that returns the table's trade labels here and in
            // startLoadTradeLabels.
            dinnerDal.checkTradeCount(tableDetailReq, responseResponseListener);
        }
    }


    /**
     * 拿桌台所有的label
     * 启动时调用～～
     */
    private void startLoadTradeLabels() {
        // Startup load with no listener; its outcome shows only in validTradeLabel and, through
        // the detail request, in the item lists.
        long tabId = DinnerApplication.getInstance().getTabId();
        if (tabId > 0) {
            DinnerDalImpl dinnerDal = new DinnerDalImpl(new IOperates.ImplContext() {
                @Override
                public Context getContext() {
                    return context;
                }
            });
            final TradeLabelReq tableDetailReq = new TradeLabelReq();
            tableDetailReq.setTableId(tabId);
            OnResponseListener<ResponseObject<TradeLabelResp>> responseResponseListener = new OnResponseListener<ResponseObject<TradeLabelResp>>() {
                @Override
                public void onStart(int what) {

                }

                @Override
                public void onSucceed(int what, Response<ResponseObject<TradeLabelResp>> response) {
                    // Falls through to this listener's own onFailed, which only logs.
                    if (response == null || !ResponseObject.isOk(response.get())) {
                        onFailed(what, null);
                        return;
                    }
                    Log.d("trade_log", "trade label请求成功");
                    TradeLabelResp tradeLabelResp = response.get().getContent();
                    // Empty content drops the label but leaves the detail and item lists
                    // untouched.
                    if (tradeLabelResp == null) {
                        // 清除上一次数据
                        validTradeLabel = null;
                        Log.d("trade_log", "该桌台没有任何可用订单label");
                        return;
                    }

                    List<TradeLabel> tradeLabels = tradeLabelResp.getTradeLabels();
                    TradeLabel tempValidLabel = findValidTableLabel(tradeLabels);
                    if (tempValidLabel != null) {
                        // 查询detail情况
                        // case 1: 本地无数据（或者数据为非valid数据）
                        // case 2: 本地有效数据比服务器单个时间旧
                        if (validTradeLabel == null || validTradeLabel.getTradeServerUpdateTime() < tempValidLabel.getTradeServerUpdateTime()) {
                            startRequestTradeDetail(null, tabId, tempValidLabel.getTradeId());
                        }
                        // Customer login from the label's trade customers happens whether or not a
                        // detail was requested.
                        CustomerManager.getInstance().loginFromTradeCustomer2(tempValidLabel.getTradeCustomers());
                        // 最后进行label赋值操作
                        validTradeLabel = tempValidLabel;
                    } else {
                        // 清除上一次数据
                        validTradeLabel = null;
                        Log.d("trade_log", "该桌台没有任何可用订单label");
                    }
                }

                @Override
                public void onFailed(int what, Response<ResponseObject<TradeLabelResp>> response) {
                    Log.d("trade_log", "trade label请求失败");
                }

                @Override
                public void onFinish(int what) {

                }
            };
            dinnerDal.checkTradeCount(tableDetailReq, responseResponseListener);
        }
    }

    /**
     * trade详情请求
     */
    private void startRequestTradeDetail(final TradeRefreshListener listener, long tableId, long tradeId) {
        // tableId can be 0, as passed by refreshData, while formatLabelAndrefreshData and the
        // label refresh send the real table id.
        TradeDetailReq tradeDetailReq = new TradeDetailReq();
        tradeDetailReq.setTableId(tableId);
        tradeDetailReq.setTradeId(tradeId);

        DinnerDalImpl dinnerDal = new DinnerDalImpl(new IOperates.ImplContext() {
            @Override
            public Context getContext() {
                return context;
            }
        });
        OnResponseListener<ResponseObject<TradeDetailResp>> responseResponseListener = new OnResponseListener<ResponseObject<TradeDetailResp>>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<ResponseObject<TradeDetailResp>> response) {
                if (response != null) {
                    ResponseObject<TradeDetailResp> responseObject = response.get();
                    if (ResponseObject.isOk(responseObject)) {
                        // The field is replaced and dishFunctionData cleared before the null
                        // check, so a null content leaves tradeDetailResp null and reports
                        // server_error.
                        tradeDetailResp = response.get().getContent();
                        TradeManager.this.dishFunctionData.clear();
                        if (tradeDetailResp == null) {
                            if (listener != null) {
                                listener.onFailed(context.getString(R.string.server_error));
                            }
                            return;
                        }

                        // 加入Confirmed状态的订单加入到Function Data中
                        if (tradeDetailResp.getTrade().getTradeStatus() == TradeStatus.CONFIRMED) {
                            // Only a CONFIRMED trade fills the item lists. For any other status
                            // both lists end up empty.
                            TradeManager.this.dishFunctionData.addAll(formatItems(tradeDetailResp));
                        }
                        // The valid list is rebuilt from dishFunctionData after price-change flags
                        // are set on each entry.
                        formatValidDishFunctionData(TradeManager.this.dishFunctionData);

                        // The cart-change broadcast goes out on every successful detail load,
                        // before the listener is called.
                        context.sendBroadcast(new Intent("com.eldalin.onkioskfsr.action.SHOPPING_CART_DATA_CHANGE"));
                        if (listener != null) {
                            listener.onSuccess(tradeDetailResp);
                        }
                        Log.d("trade_log", "trade detail请求成功");
                    } else {
                        // Only status 1100 together with that exact message counts as a missing
                        // trade; any other error forwards the server message, or server_error when
                        // the object is null.
                        if (responseObject != null && responseObject.getStatusCode() == 1100
                                && "订单不存在".equals(responseObject.getMessage())) {
                            if (listener != null) {
                                listener.onTradeNotExist();
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailed(responseObject == null?context.getString(R.string.server_error):responseObject.getMessage());
                            }
                        }
                    }
                } else {
                    // A null response reports connect_server_error, which differs from the
                    // network_error used in onFailed.
                    if (listener != null) {
                        listener.onFailed(context.getString(R.string.connect_server_error));
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<ResponseObject<TradeDetailResp>> response) {
                Log.d("trade_log", "trade detail 请求失败");
                if (listener != null) {
                    listener.onFailed(context.getString(R.string.network_error));
                }
            }

            @Override
            public void onFinish(int what) {

            }
        };
        dinnerDal.getTradeDetail(tradeDetailReq, responseResponseListener);
    }

    /**
     * 获取valid的ITem
     * @param dishData
     */
    private void formatValidDishFunctionData(List<PropertyStringTradeItem> dishData) {
        // Price flags are set on every entry, including those filtered out below.
        setTradeItemPriceChanged(dishData);
        validDishFunctionData.clear();
        for (PropertyStringTradeItem item : dishData) {
            // compareTo returns 1 only when the quantity is strictly greater than zero, so
            // zero-quantity items stay out of the valid list.
            if (item.getTradeItem().getStatusFlag() == StatusFlag.VALID &&
                    item.getTradeItem().getQuantity().compareTo(BigDecimal.ZERO) == 1) {
                // Each kept entry is passed to operationConfigDataItem before it is added.
                OrderOperationManager.getInstance().operationConfigDataItem(item);
                validDishFunctionData.add(item);
            }
        }
    }

    /**
     * 格式化items数据
     * @param tradeDetailResp
     * @return
     */
    public List<PropertyStringTradeItem> formatItems(TradeDetailResp tradeDetailResp) {
        // Builds the display tree: positive-quantity items are split into extras (feeds) and
        // dishes, dishes with no parent become entries, and extras, properties and child dishes
        // are attached by parent uuid or item id. Quantities of the detail's own TradeItem objects
        // are changed in place, so the detail is altered as well.
        List<TradeItem> items = tradeDetailResp.getTradeItems();
        List<TradeItemProperty> properties = tradeDetailResp.getTradeItemProperties();
        List<TradeItem> feeds1 = new ArrayList<>();
        List<TradeItem> dishTradeItems = new ArrayList<>();
        for (TradeItem tradeItem : items) {
            // Items with zero or negative quantity are dropped before grouping, so they appear
            // nowhere in the result.
            if (tradeItem.getQuantity().compareTo(BigDecimal.ZERO) > 0) {
                if (tradeItem.getType() == DishType.EXTRA) {
                    feeds1.add(tradeItem);
                } else {
                    dishTradeItems.add(tradeItem);
                }
            }
        }
        List<PropertyStringTradeItem> results1 = new ArrayList<>();
        for (TradeItem tradeItem : dishTradeItems) {
            // Only parentless dishes become entries; a child whose parent is not a parentless dish
            // is not placed anywhere.
            if (tradeItem.getParentUuid() == null) {
                PropertyStringTradeItem propertyStringTradeItem = new PropertyStringTradeItem();
                propertyStringTradeItem.setIsNewOrder(false);
                propertyStringTradeItem.setIsSelected(false);
                propertyStringTradeItem.setTradeItem(tradeItem);
                results1.add(propertyStringTradeItem);
                for (TradeItem jfed : feeds1) {
                    // Every feed must have a non-null parentUuid, or this comparison throws.
                    if (jfed.getParentUuid().equals(tradeItem.getUuid())) {
                        propertyStringTradeItem.getFeeds().add(jfed);
                        // For a piece-sold dish the feed's total becomes a per-dish amount.
                        // divide(q, 2) uses rounding mode 2, ROUND_CEILING, at the dividend's
                        // scale. Feed 6 on quantity 3 gives 2, and feed 5 on quantity 2 gives 3.
                        // Feeds of weighed dishes keep their totals.
                        if (BigDecimal.ZERO.compareTo(jfed.getQuantity()) !=0
                                && tradeItem.getSaleType().equals(SaleType.UNWEIGHING)) {
                            jfed.setQuantity(jfed.getQuantity().divide(propertyStringTradeItem.getTradeItem().getQuantity(), 2));
                        }
                    }
                }

                for (TradeItemProperty pro : properties) {
                    // Properties are matched by item id, so a property or item with a null id
                    // throws. STANDARD properties go to the standards list; all others, memos
                    // included, go to itemProperties.
                    if (pro.getTradeItemId().longValue() == tradeItem.getId().longValue()) {
                        if (pro.getPropertyType().equals(PropertyKind.STANDARD)) {
                            propertyStringTradeItem.getHasStandards().add(pro);
                        } else {
                            propertyStringTradeItem.getItemProperties().add(pro);
                        }
                    }
                }

                List<PropertyStringTradeItem> sonItems = new ArrayList<>();
                for (TradeItem sonItem : dishTradeItems) {
                    if (sonItem.getParentUuid() != null && sonItem.getParentUuid().equals(tradeItem.getUuid())) {
                        PropertyStringTradeItem sonTradeItem = new PropertyStringTradeItem();
                        sonTradeItem.setIsNewOrder(false);
                        sonTradeItem.setIsSelected(false);
                        sonTradeItem.setTradeItem(sonItem);
                        sonItems.add(sonTradeItem);
                        // Sub-item quantity becomes a per-combo amount, rounded up at the
                        // sub-item's scale. Combo 2 with sub-item 4 gives 2.
                        if (BigDecimal.ZERO.compareTo(tradeItem.getQuantity()) !=0) {
                            sonTradeItem.getTradeItem().setQuantity(sonTradeItem.getTradeItem().getQuantity().divide(tradeItem.getQuantity(), 2));
                        }
                        for (TradeItem jfed : feeds1) {
                            if (jfed.getParentUuid().equals(sonItem.getUuid())) {
                                sonTradeItem.getFeeds().add(jfed);

                                if (BigDecimal.ZERO.compareTo(jfed.getQuantity()) != 0 ) {
                                    if(sonTradeItem.getTradeItem().getSaleType().equals(SaleType.UNWEIGHING)) {
                                        // The sub-item quantity is already per-combo at this
                                        // point. Combo 2, sub-item total 4 (now 2) and feed 8 give
                                        // 8 / 2 = 4, then 4 / 2 = 2.
                                        jfed.setQuantity(jfed.getQuantity().divide(sonTradeItem.getTradeItem().getQuantity(), 2).divide(tradeItem.getQuantity(), 2));
                                    } else {
                                        // For a weighed sub-item the feed is only spread over the
                                        // combo count, rounding up at the feed's own scale as above.
                                        jfed.setQuantity(jfed.getQuantity().divide(tradeItem.getQuantity(), 2));
                                    }
                                }

                            }
                        }

                        for (TradeItemProperty pro : properties) {

                            if (pro.getTradeItemId().longValue() == sonItem.getId().longValue()) {
                                if (pro.getPropertyType().equals(PropertyKind.STANDARD)) {
                                    sonTradeItem.getHasStandards().add(pro);
                                } else {
                                    sonTradeItem.getItemProperties().add(pro);
                                }
                            }
                        }

                        // The memo string is built only after this sub-item's feeds and properties
                        // are attached.
                        sonTradeItem.setPropertyString(allMemoString(sonTradeItem));
                    }
                    // Both setters run on every pass over dishTradeItems, and the last pass leaves
                    // the final values. The string then reflects whether any sub-items were found.
                    propertyStringTradeItem.setSonItems(sonItems);
                    propertyStringTradeItem.setPropertyString(allMemoString(propertyStringTradeItem));
                }
            }
        }
        return results1;
    }

    /**
     * 设置每个item的pricechanged标示
     */
    private void setTradeItemPriceChanged(List<PropertyStringTradeItem> dishData) {
        // Only SINGLE items whose cached dish allows price changes are compared; every other entry
        // is flagged false.
        for (PropertyStringTradeItem item : dishData) {
            TradeItem tradeItem = item.getTradeItem();
            if (tradeItem.getType() == DishType.SINGLE) {
                DishShop dishShop = DishCache.getInstance().getDishShopByUuid(tradeItem.getSkuUuid());
                // 只有该产品是时价商品
                if (dishShop != null && dishShop.getIsChangePrice() == Bool.YES) {
                    // compareTo ignores scale, so 38.0 against 38.00 is unchanged. An item ordered
                    // at 38 whose market price is now 42 is flagged true.
                    tradeItem.setPriceChanged(dishShop.getMarketPrice().compareTo(tradeItem.getPrice()) != 0);
                    continue;
                }
            }
            tradeItem.setPriceChanged(false);
        }
    }


    /**
     * For items without sub-items: a "做法:" section of non-memo property names, a "加料:" section of
     * feed name x quantity, and a "备注:" section, separated by ";  ". Props A and B with feed C of
     * quantity 2 give "做法:A B;  加料:Cx2". Combos get only the item memo. STANDARD properties never
     * appear because they sit in the standards list.
     */
    private String allMemoString(PropertyStringTradeItem propertyStringTradeItem) {
        StringBuilder sb = new StringBuilder();
        if (propertyStringTradeItem.getSonItems() == null || propertyStringTradeItem.getSonItems().size() == 0) {
            List<TradeItemProperty> customMemos = new ArrayList<>();
            List<TradeItemProperty> customProperties = new ArrayList<>();
            if (propertyStringTradeItem.getItemProperties().size() > 0) {
                for (TradeItemProperty property : propertyStringTradeItem.getItemProperties()) {
                    if (property.getPropertyType().equals(PropertyKind.MEMO)) {
                        customMemos.add(property);
                    } else {
                        customProperties.add(property);
                    }
                }


                if (customProperties.size() > 0) {
                    sb.append("做法:");
                    for (TradeItemProperty property : customProperties) {
                        sb.append(property.getPropertyName() + " ");
                    }
                    // Removes the trailing space left after the last name.
                    sb.deleteCharAt(sb.length() - 1);
                }
            }
            if (propertyStringTradeItem.getFeeds().size() > 0) {
                if (sb.length() > 0) {
                    sb.append(";  ");
                }
                sb.append("加料:");
                for (TradeItem item : propertyStringTradeItem.getFeeds()) {
                    // intValue truncates, so a feed quantity of 0.5 prints as x0.
                    sb.append(item.getSkuName() + "x" + item.getQuantity().intValue() + " ");
                }
                sb.deleteCharAt(sb.length() - 1);
            }
            if (customMemos.size() > 0) {
                if (sb.length() > 0) {
                    sb.append(";  ");
                }
                sb.append("备注:");
                for (TradeItemProperty property : customMemos) {
                    sb.append(property.getPropertyName() + " ");
                }
                // The item memo follows the last memo name directly, separated by that name's
                // trailing space.
                if (!TextUtils.isEmpty(propertyStringTradeItem.getTradeItem().getTradeMemo())) {
                    sb.append(propertyStringTradeItem.getTradeItem().getTradeMemo());
                }
            } else {
                if (!TextUtils.isEmpty(propertyStringTradeItem.getTradeItem().getTradeMemo())) {
                    if (sb.length() > 0) {
                        sb.append(";  ");
                    }
                    // This branch keeps a trailing space after the memo, unlike the memo-property
                    // branch.
                    sb.append("备注:" + propertyStringTradeItem.getTradeItem().getTradeMemo() + " ");
                }
            }
        } else {
            if (!TextUtils.isEmpty(propertyStringTradeItem.getTradeItem().getTradeMemo())) {
                if (sb.length() > 0) {
                    sb.append(";  ");
                }
                sb.append("备注:" + propertyStringTradeItem.getTradeItem().getTradeMemo());
            }
        }
        return sb.toString();
    }

    //////////////////////////////////////// 菜品请求   start /////////////////////////////////

    /**
     * ordering请求
     */
    public void tradeOrdering(TradeOrderingListener listener, int customerNum, String tradeMemo) {
        // The table is opened first when no label is held, the label is over a day old, or no
        // detail is loaded; otherwise the held trade is ordered against directly.
        boolean shouldOpenTable = isShouldOpenTable();
        if (shouldOpenTable) {
            // open table --> ordering
            startOpenTableRequest(listener, customerNum, tradeMemo);
        } else {
            // 非first ordering
            OrderingReq orderingReq = SelectedDishManager.getInstance().formatOrderingReq(validTradeLabel, tradeDetailResp);
            startTradeOrderingRequest(listener, orderingReq);
        }
    }

    /**
     * 新订单点单
     */
    public void tradeNewOrdering(TradeOrderingListener listener, int customerNum, String tradeMemo) {
        // 新点单
        tradeOrdering(listener, customerNum, tradeMemo);
    }

    /**
     * 加菜点单
     */
    public void tradeReOrdering(TradeOrderingListener listener) {
        // Zero people and an empty memo are used only if the table turns out to need opening.
        tradeOrdering(listener, 0, "");
    }

    /**
     * 附加费上传
     *
     * @param listener
     */
    public void extraChargeHttp(OnResponseListener<ResponseObject<String>> listener) {
        Log.i("extra_log", "附加费上传");
        BatchUpdateExtraFeeReq batchUpdateExtraFeeReq = setExtraChargeRequestParameter();

        // With no charge configured, success is reported with a null response and no network call,
        // so listeners must handle a null response.
        if (batchUpdateExtraFeeReq == null) {
            if (listener != null) {
                listener.onSucceed(0, null);
            }
        } else {

            DinnerDalImpl dinnerDal = new DinnerDalImpl(new IOperates.ImplContext() {
                @Override
                public Context getContext() {
                    return context;
                }
            });
            dinnerDal.extraCharge(batchUpdateExtraFeeReq, listener);
        }
    }

    /**
     * 设置附加费请求参数
     *
     * @return
     */
    public BatchUpdateExtraFeeReq setExtraChargeRequestParameter() {
        // Built from getExtraChargeKind, which gives at most one charge. It needs a held label for
        // the trade id, and the server update time is -1 when no detail is loaded.
        BatchUpdateExtraFeeReq batchUpdateExtraFeeReq;
        List<ExtraCharge> extraChargeKindList = getExtraChargeKind();

        if (extraChargeKindList == null || extraChargeKindList.size() <= 0) {
            // 无附加费
            batchUpdateExtraFeeReq = null;
        } else {
            // 有附加费
            batchUpdateExtraFeeReq = new BatchUpdateExtraFeeReq();
            batchUpdateExtraFeeReq.setTradeId(getInstance().getValidTradeLabel().getTradeId());
            batchUpdateExtraFeeReq.setUserName(getLocalWaiterInfo());
            batchUpdateExtraFeeReq.setServerUpdateTime(getInstance().getServerUpdateTime());
            SelectedDishManager.getInstance().getExtraChartList();
            List<ExtraChargeReq> extraChargeReqList = new ArrayList<>();
            BigDecimal bigDecimalPrice = new BigDecimal(0);
            for (int i = 0; i < extraChargeKindList.size(); i++) {
                ExtraCharge extraCharge = extraChargeKindList.get(i);
                ExtraChargeReq extraChargeReq = new ExtraChargeReq();
                extraChargeReq.setId(extraCharge.getId());
                extraChargeReq.setName(extraCharge.getName());
                extraChargeReq.setCalcWay(extraCharge.getCalcWay().value());
                // Content is parsed with new BigDecimal(String); non-numeric content throws.
                extraChargeReq.setContent(new BigDecimal(extraCharge.getContent()));

                extraChargeReq.setPrivilegeUpdateTime(extraCharge.getServerUpdateTime());
                extraChargeReq.setFlag(0);

                bigDecimalPrice.add(extraChargeReq.getContent());
                // 列表
                extraChargeReqList.add(extraChargeReq);
            }
            batchUpdateExtraFeeReq.setExtraChargeInfoList(extraChargeReqList);

            // 菜总金额
            BigDecimal subResult = getInstance().getTradeTotalPrice();
            // Dish amount is the valid-item total only, without per-person charges or privileges.
            batchUpdateExtraFeeReq.setDishAmount(subResult);
        }

        return batchUpdateExtraFeeReq;
    }

    public List<ExtraCharge> getExtraChargeKind() {
        List<ExtraCharge> extraChargeKindList = new ArrayList<>();

        Dao memoDao = DBManager.getBaseClassDao(ExtraCharge.class);
        // Returns at most one charge: the first valid NUMBER_OF_PEOPLE row of a distinct query. A
        // database error is printed and gives an empty list.
        QueryBuilder builder = memoDao.queryBuilder().distinct();
        try {
            // Only rows whose status_flag equals VALID are read.
            builder.where().eq("status_flag", StatusFlag.VALID);
            List<ExtraCharge> extraChargeList = builder.query();
            if (extraChargeList != null && extraChargeList.size() > 0) {
                int size = extraChargeList.size();
                for (int i = 0; i < size; i++) {
                    ExtraCharge extraCharge = extraChargeList.get(i);
                    if (extraCharge.getCalcWay() != ExtraChargeCalcWay.NUMBER_OF_PEOPLE) {
                        continue;
                    }
                    extraChargeKindList.add(extraCharge);
                    break;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return extraChargeKindList;
    }

    /**
     * Falls back to a dash placeholder when no waiter is stored.
     */
    private String getLocalWaiterInfo() {
        UserInfo info = UserInfo.getWaiterInfo();
        if (info != null) {
            return info.userName;
        }
        return "——";
    }

    /**
     * 发起打印预结单请求
     */
    public void check() {
        // Fire-and-forget; the print result is only logged.
        startPrintPrepareTradeRequest();
    }

    /**
     * 获取优惠券类型的优惠
     */
    public List<OrderTradePrivilege> getPrivilegeCouponList() {
        // Collects COUPON privileges from the loaded detail; the list is empty when there is no
        // detail or no privileges.
        List<OrderTradePrivilege> couponList = new ArrayList<>();
        if (tradeDetailResp != null && tradeDetailResp.getTradePrivileges() != null
                && tradeDetailResp.getTradePrivileges().size() > 0) {

            List<OrderTradePrivilege> list = tradeDetailResp.getTradePrivileges();

            for (OrderTradePrivilege privilege : list) {
                if (privilege.getPrivilegeType() != PrivilegeType.COUPON) {
                    continue;
                }
                couponList.add(privilege);
            }
        }
        return couponList;
    }


    /**
     * 获取自动折扣和会员类型的优惠
     */
    public List<OrderTradePrivilege> getPrivilegeMemberList() {
        // Keeps AUTO_DISCOUNT and MEMBERSHIP privileges and skips every other type.
        List<OrderTradePrivilege> memberList = new ArrayList<>();
        if (tradeDetailResp != null && tradeDetailResp.getTradePrivileges() != null
                && tradeDetailResp.getTradePrivileges().size() > 0) {
            // 优惠部分
            List<OrderTradePrivilege> list = tradeDetailResp.getTradePrivileges();

            for (OrderTradePrivilege privilege : list) {
                if (privilege.getPrivilegeType() != PrivilegeType.AUTO_DISCOUNT
                        && privilege.getPrivilegeType() != PrivilegeType.MEMBERSHIP) {
                    continue;
                }
                memberList.add(privilege);
            }
        }
        return memberList;
    }

    /**
     * 打印预结单的请求
     */
    private void startPrintPrepareTradeRequest() {
        // Without a label nothing is sent. After this check a stored waiter with a numeric userId
        // is needed, since info is used without a null check.
        if (validTradeLabel == null) {
            return;
        }
        UserInfo info = UserInfo.getWaiterInfo();

        PrintPrepareTradeReq printPrepareTradeReq = new PrintPrepareTradeReq();
        printPrepareTradeReq.setCreatorId(Long.parseLong(info.userId)); // 操作员的id
        printPrepareTradeReq.setCreatorName(info.userName); // 操作员的用户名
        printPrepareTradeReq.setTradeId(validTradeLabel.getTradeId());
        // Cashier point ids come from GlobalFileStorage and go with the request.
        printPrepareTradeReq.setCashPoints(GlobalFileStorage.getCashierPointIds());

        DinnerDalImpl dinnerDal = new DinnerDalImpl(new IOperates.ImplContext() {
            @Override
            public Context getContext() {
                return context;
            }
        });
        OnResponseListener<ResponseObject<PrintPrepareTradeResp>> responseResponseListener = new OnResponseListener<ResponseObject<PrintPrepareTradeResp>>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<ResponseObject<PrintPrepareTradeResp>> response) {
                if (response == null || !ResponseObject.isOk(response.get())) {
                    Log.d("trade_log", "print prepare trade请求失败，服务器错误");
                    return;
                }
                PrintPrepareTradeResp printPrepareTradeResp = response.get().getContent();
                // A missing body or a health status other than 1 is only logged; there is no
                // caller callback in any branch.
                if (printPrepareTradeResp == null || printPrepareTradeResp.getHealthStatus() != 1) {
                    Log.d("trade_log", "print prepare trade请求成功，但是打印设备不可用");
                    return;
                }
                Log.d("trade_log", "print prepare trade请求成功");

            }

            @Override
            public void onFailed(int what, Response<ResponseObject<PrintPrepareTradeResp>> response) {
                Log.d("trade_log", "print prepare trade请求失败");
            }

            @Override
            public void onFinish(int what) {

            }
        };
        dinnerDal.printPrepareTrade(printPrepareTradeReq, responseResponseListener);
    }

    /**
     * 判断点单时，是否要重开
     * @return
     */
    private boolean isShouldOpenTable() {
        // Evaluated left to right, so the label's age is checked only when a label exists, and the
        // detail only when the label is recent.
        return validTradeLabel == null ||
                checkDateTimeEclipseOneDay(validTradeLabel.getTradeServerCreateTime()) ||
                tradeDetailResp == null;
    }

    /**
     * open table请求
     */
    private void startOpenTableRequest(final TradeOrderingListener listener, int customerNum, final String tradeMemo) {
        final long tabId = DinnerApplication.getInstance().getTabId();
        final UserInfo info = UserInfo.getWaiterInfo();
        // Trade number is the order source prefix, then a 15-digit local timestamp from two-digit
        // year to milliseconds, then the shop commercial id.
        SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmssSSS");
        // Needs a positive tab id and a stored waiter. Otherwise the failure goes to the listener,
        // which must be non-null on that path.
        if (tabId > 0 && info != null) {
            OpenTableReq openTableReq = new OpenTableReq();
            openTableReq.setTableId(tabId);
            openTableReq.setPepoleCount(customerNum);
            openTableReq.setClientCreateTime(System.currentTimeMillis());
            openTableReq.setCreatorName(info.userName);
            openTableReq.setCreatorId(Long.parseLong(info.userId));
            openTableReq.setTradeNo(SelectedDishManager.getInstance().getOrderSourcePrefix() + df.format(new Date()) + DinnerApplication.getInstance().getShopCommercialId());

            DinnerDalImpl dinnerDal = new DinnerDalImpl(new IOperates.ImplContext() {
                @Override
                public Context getContext() {
                    return context;
                }
            });

            OnResponseListener<ResponseObject<OpenTableResp>> responseResponseListener
                    = new OnResponseListener<ResponseObject<OpenTableResp>>() {
                @Override
                public void onStart(int what) {

                }

                @Override
                public void onSucceed(int what, Response<ResponseObject<OpenTableResp>> response) {
                    if (response == null || !ResponseObject.isOk(response.get())) {
                        if (listener != null) {
                            listener.onFailed(context.getString(R.string.server_error));
                        }
                        return;
                    }
                    OpenTableResp openTableResp = response.get().getContent();
                    if (openTableResp == null) {
                        Log.d("trade_log", "open table请求失败， openTableResp = null");
                        if (listener != null) {
                            listener.onFailed(context.getString(R.string.server_error));
                        }
                        return;
                    }

                    // On isOpen 1 the order is built against the label picked from the response
                    // with no detail. validTradeLabel itself is not updated here.
                    if (openTableResp.getIsOpen() == 1) {
                        // 成功open table
                        TradeLabel currentTradeLabel = findValidTableLabel(openTableResp.getTradeLabels());
                        // The table opened but no usable label came back, so onOpenTableFailed is
                        // reported and no order is sent.
                        if (currentTradeLabel == null) {
                            if (listener != null) {
                                listener.onOpenTableFailed();
                            }
                            return;
                        }
                        // The memo is put on the new label so that formatOrderingReq can carry it
                        // into the order.
                        currentTradeLabel.setTradeMemo(tradeMemo);
                        // 构建出新的ordering请求
                        OrderingReq orderingReq = SelectedDishManager.getInstance().formatOrderingReq(currentTradeLabel, null);
                        // 开始新的ordering请求
                        startTradeOrderingRequest(listener, orderingReq);
                    } else {
                        if (listener != null) {
                        }
                    }
                    Log.d("trade_log", "open table请求成功");
                }

                @Override
                public void onFailed(int what, Response<ResponseObject<OpenTableResp>> response) {
                    if (listener != null) {
                        listener.onFailed(context.getString(R.string.connect_network_error));
                    }
                    Log.d("trade_log", "open table请求失败");
                }

                @Override
                public void onFinish(int what) {

                }
            };
            dinnerDal.openTable(openTableReq, responseResponseListener);
        } else {
            listener.onFailed(context.getString(R.string.empty_waiter_tableid));
        }
    }

    /**
     * 点单请求
     */
    private void startTradeOrderingRequest(final TradeOrderingListener listener, OrderingReq orderingReq) {
        DinnerDalImpl dinnerDal = new DinnerDalImpl(new IOperates.ImplContext() {
            @Override
            public Context getContext() {
                return context;
            }
        });
        // With a null listener nothing is sent at all.
        if (listener != null) {
            // A null request is reported as server_error without any network call.
            if (orderingReq == null) {
                listener.onFailed(context.getString(R.string.server_error));
                return;
            }
            OnResponseListener<ResponseObject<OrderingResp>> responseResponseListener = new OnResponseListener<ResponseObject<OrderingResp>>() {
                @Override
                public void onStart(int what) {

                }

                @Override
                public void onSucceed(int what, Response<ResponseObject<OrderingResp>> response) {
                    if (response != null) {
                        ResponseObject<OrderingResp> responseObject = response.get();
                        if (ResponseObject.isOk(responseObject)) {
                            listener.onSuccess();
                        } else {
                            // Status 1103 maps to onDuplicatedOrdering; any other error forwards
                            // the server message.
                            if (responseObject != null && responseObject.getStatusCode() == 1103) {
                                listener.onDuplicatedOrdering();
                            } else {
                                listener.onFailed(responseObject == null?context.getString(R.string.server_error):responseObject.getMessage());
                            }
                        }
                        // Logged whenever a response object arrived, including error statuses.
                        Log.d("trade_log", "ordering请求成功");
                    } else {
                        listener.onFailed(context.getString(R.string.connect_server_error));
                    }
                }

                @Override
                public void onFailed(int what, Response<ResponseObject<OrderingResp>> response) {
                    listener.onFailed(context.getString(R.string.connect_network_error));
                    Log.d("trade_log", "ordering请求失败");
                }

                @Override
                public void onFinish(int what) {

                }
            };
            // 本地有trade,并且状态处于已确认状态,采用modify的请求
            if (validTradeLabel != null && validTradeLabel.getOrderingStatus() == 1) {
                // The choice is made on the held label's status, not on the label the request was
                // built from, which matters after an open-table call.
                dinnerDal.modifyOrder(orderingReq, responseResponseListener);
            } else {
                dinnerDal.ordering(orderingReq, responseResponseListener);
            }
        }
    }


    //////////////////////////////////////// 菜品请求   end    /////////////////////////////////

    //////////////////////////////////////// 结账   start    /////////////////////////////////
    public void doClearing(OnResponseListener<ResponseObject> listener) {
        if (validTradeLabel == null
                || validTradeLabel.getOrderingStatus() != 1
                || tradeDetailResp == null) { // 1表示已确认状态
            // Returns without calling the listener, so callers get no callback in this case.
            return;
        }
        DinnerDalImpl dinnerDal = new DinnerDalImpl(new IOperates.ImplContext() {
            @Override
            public Context getContext() {
                return context;
            }
        });
        // Extra-charge privileges are computed first. With no member logged in and no charge
        // change, success is reported with a null response and nothing is sent.
        List<TradePrivilegeReq> extraPrivileges = getExtraReqBean();
        if (!CustomerManager.getInstance().isLogin() && extraPrivileges.isEmpty()) {
            if (listener != null) {
                listener.onSucceed(0, null);
            }
            return;
        }
        ClearingReq clearingReq = new ClearingReq();
        SelectedDishManager sdm = SelectedDishManager.getInstance();
        // The base privilege list comes from SelectedDishManager; extra-charge, coupon and
        // integral entries are appended in that order.
        List<TradePrivilegeReq> tprList = sdm.formatPrivilegesList(validTradeLabel, tradeDetailResp, true,
                null);

        List<TradePrivilegeReq> couponList = CouponManager.getInstance().createTradePrivilegeByCoupon();
        List<TradePrivilegeReq> integralList = CouponManager.getInstance().createTradePrivilegeByIntegral();

        tprList.addAll(extraPrivileges);
        if (couponList != null && couponList.size() > 0) {
            tprList.addAll(couponList);
        }
        if (integralList != null && integralList.size() > 0) {
            tprList.addAll(integralList);
        }

        // With privileges: customers are attached when available. With no customers and no
        // extra-charge entries, success is reported without a request. With extra-charge entries
        // the request is sent without customers.
        if (tprList != null && tprList.size() > 0) {
            clearingReq.setTradePrivileges(tprList);
            List<TradeCustomerItem> customList = sdm.formatCustomList(validTradeLabel);
            if (customList != null && customList.size() > 0) {
                clearingReq.setTradeCustomer(customList);
            } else {
                // A null listener skips this early exit, and the request is then still sent.
                if (listener != null && extraPrivileges.isEmpty()) {
                    listener.onSucceed(0, null);
                    return;
                }
            }
        } else {
            if (listener != null) {
                listener.onSucceed(0, null);
            }
            return;
        }
        clearingReq.setTradeId(validTradeLabel.getTradeId());
        // The detail's server update time goes with the request, so the detail should be current.
        clearingReq.setServerUpdateTime(tradeDetailResp.getTrade().getServerUpdateTime());
        UserInfo info = UserInfo.getWaiterInfo();
        // The waiter must be stored, with a numeric userId.
        clearingReq.setUpdatorId(Long.parseLong(info.userId));
        clearingReq.setUpdatorName(info.userName);

        dinnerDal.tradeClearing(clearingReq, listener);
    }

    /**
     * Reconciles the per-person extra charge privilege against the loaded detail, using the first
     * configured charge; the detail must be loaded.
     */
    private List<TradePrivilegeReq> getExtraReqBean() {

        List<TradePrivilegeReq> beanList = new ArrayList<>();
        List<ExtraCharge> extraChargeList = getExtraChargeKind();
        if (extraChargeList == null || extraChargeList.size() <= 0) {
            return beanList;
        }
        ExtraCharge extraCharge = extraChargeList.get(0);

        // Left unscaled, but compareTo ignores scale, so 20 and 20.00 still match.
        BigDecimal amount = getPersonCountExtraCharge().multiply(BigDecimal.valueOf(getPersonCount()));
        Long extraId = extraCharge.getId();
        List<OrderTradePrivilege> tradePrivileges = tradeDetailResp.getTradePrivileges();

        boolean hasExtra = false;
        boolean isInvalid = false;
        // A detail without a privilege list counts as one without privileges. An existing charge
        // privilege whose amount differs is resent with status flag 2, and a new one follows with
        // the current amount. For a charge of 5 and 4 people, an existing 15 yields two entries:
        // the old 15 with flag 2 and a new 20. A matching amount yields an empty list.
        for (OrderTradePrivilege tp : tradePrivileges != null ? tradePrivileges : new ArrayList<OrderTradePrivilege>()) {
            // Extra-charge privileges are recognised by a promoId equal to the charge's id.
            if (tp.getPromoId() != null && tp.getPromoId().equals(extraId)) {
                hasExtra = true;
                if (amount.compareTo(tp.getPrivilegeAmount()) != 0) {
                    isInvalid = true;
                    // 对原来的优惠金额进行重置
                    TradePrivilegeReq req = new TradePrivilegeReq();
                    req.setId(tp.getId());
                    req.setPrivilegeAmount(tp.getPrivilegeAmount());
                    req.setPrivilegeName(tp.getPrivilegeName());
                    req.setTradeId(tradeDetailResp.getTrade().getId());
                    req.setTradeUuid(tradeDetailResp.getTrade().getUuid());
                    req.setPrivilegeType(tp.getPrivilegeType());
                    req.setStatusFlag(2);
                    req.setPromoId(tp.getPromoId());
                    req.setUuid(tp.getUuid());
                    req.setServerUpdateTime(tp.getServerUpdateTime());
                    beanList.add(req);
                }
            }
        }

        // A new entry is added when none existed or an existing amount differed, so a matching
        // amount sends nothing.
        if (isInvalid || !hasExtra) {
            TradePrivilegeReq privilegeReq = new TradePrivilegeReq();
            // createExtraChargeReq fills the fields from the detail and the charge; the amount is
            // then overwritten with the current total.
            privilegeReq.createExtraChargeReq(tradeDetailResp, extraCharge);
            privilegeReq.setPrivilegeAmount(amount);
            beanList.add(privilegeReq);
        }
        return beanList;
    }

    /**
     * 组装会员解绑请求：去掉会员相关的优惠和点单顾客；没有点单顾客时返回null
     */
    private TradeCustomerUnBindReq formatUnBindReq(TradeLabel tradeLabel, TradeDetailResp tradeDetailResp) {
        // Picks the first customer with type 2 and a non-null id. Returns null when customers or
        // the waiter are missing, or when nothing matches.
        List<TradeCustomerItem> customers = tradeDetailResp.getTradeCustomer();
        UserInfo info = UserInfo.getWaiterInfo();
        if (customers == null || info == null) {
            return null;
        }
        TradeCustomerUnBindReq req = null;
        for (TradeCustomerItem item : customers) {
            if (item.getCustomerType() == 2 && item.getId() != null) {
                req = new TradeCustomerUnBindReq();
                req.setTradeCustomers(item.getId(), item.getServerUpdateTime());
                break;
            }
        }
        if (req == null) {
            return null;
        }
        req.setTradeId(tradeLabel.getTradeId());
        req.setUpdatorId(Long.parseLong(info.userId));
        req.setUpdatorName(info.userName);
        req.setClientUpdateTime(System.currentTimeMillis());
        req.setServerUpdateTime(tradeDetailResp.getTrade().getServerUpdateTime());
        // The privileges are taken from the detail itself and handed to the request.
        req.setTradePrivileges(tradeDetailResp);
        return req;
    }

    /**
     * 会员解绑接口<br/>
     * 这里需要将积分和会员的信息进行解绑
     */
    public void deleteTradeCustomItem() {
        TradeLabel tradeLabel = validTradeLabel;
        boolean isLogin = CustomerManager.getInstance().isLogin();
        // Needs a held label, a loaded detail and a logged-in customer; otherwise it returns
        // silently.
        if (tradeLabel == null || tradeDetailResp == null || !isLogin) {
            return;
        }
        DinnerDalImpl dinnerDal = new DinnerDalImpl(new IOperates.ImplContext() {
            @Override
            public Context getContext() {
                return context;
            }
        });

        TradeCustomerUnBindReq tradeCustomerUnBindReq = formatUnBindReq(tradeLabel, tradeDetailResp);

        if (null == tradeCustomerUnBindReq) {
            return;
        }

        OnResponseListener<ResponseObject> listener = new OnResponseListener<ResponseObject>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<ResponseObject> response) {
                if (response != null) {
                    ResponseObject<OrderingResp> responseObject = response.get();
                    if (ResponseObject.isOk(responseObject)) {
                        Log.i("extra_log", "解绑成功");
                        // On success the local customer and privileges are nulled first, then a
                        // detail refresh replaces the whole detail.
                        tradeDetailResp.setTradeCustomer(null);
                        tradeDetailResp.setTradePrivileges(null);
                        refreshData(new TradeRefreshListener() {
                            @Override
                            public void onSuccess(TradeDetailResp tradeDetailResp) {

                            }

                            @Override
                            public void onTradeNotExist() {

                            }

                            @Override
                            public void onFailed(String message) {

                            }
                        });
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<ResponseObject> response) {
                // A failed unbind is only logged; local state is left unchanged.
                Log.i("extra_log1", "解绑失败 ：" + response);
            }

            @Override
            public void onFinish(int what) {

            }
        };
        dinnerDal.tradeCustomerUnBind(tradeCustomerUnBindReq, listener);
    }

    public OrderTradePrivilege getPrivilegeFindById(String uuid) {
        if (tradeDetailResp != null) {
            // 优惠部分
            List<OrderTradePrivilege> tradePrivilegeList = tradeDetailResp.getTradePrivileges();
            // Matches on tradeItemUuid and returns the first hit. uuid must be non-null. Returns null
            // when no detail is loaded or it has no privilege list.
            for (OrderTradePrivilege privilege : tradePrivilegeList != null ? tradePrivilegeList : new ArrayList<OrderTradePrivilege>()) {
                // uuid.equals tolerates a null tradeItemUuid on a privilege.
                if (uuid.equals(privilege.getTradeItemUuid())) {
                    return privilege;
                }
            }
        }
        return null;
    }

    /**
     * 获取非业务类优惠的总金额
     */
    public BigDecimal getOtherPrivilegePrice() {
        // Sums every privilege whose type isBusinessCover rejects, then scales the result; zero
        // when none.
        BigDecimal price = BigDecimal.ZERO;
        if (tradeDetailResp != null && tradeDetailResp.getTradePrivileges() != null
                && tradeDetailResp.getTradePrivileges().size() > 0) {
            // 优惠部分
            List<OrderTradePrivilege> privilegeList = tradeDetailResp.getTradePrivileges();

            for (OrderTradePrivilege privilege : privilegeList) {
                if (!isBusinessCover(privilege)) {
                    price = price.add(privilege.getPrivilegeAmount());
                }
            }
        }
        return Utils.setBigDecimalScale(price);
    }
    /**
     * 返回优惠是不是正常的优惠，
     */
    public boolean isBusinessCover(OrderTradePrivilege tradePrivilege) {
        // True only for AUTO_DISCOUNT, MEMBERSHIP, COUPON, INTEGRAL and EXTRA_CHARGE.
        boolean isOk = false;
        if (tradePrivilege.getPrivilegeType() == PrivilegeType.AUTO_DISCOUNT
                || tradePrivilege.getPrivilegeType() == PrivilegeType.MEMBERSHIP
                || tradePrivilege.getPrivilegeType() == PrivilegeType.COUPON
                || tradePrivilege.getPrivilegeType() == PrivilegeType.INTEGRAL
                || tradePrivilege.getPrivilegeType() == PrivilegeType.EXTRA_CHARGE) {
            isOk = true;
        }
        return isOk;
    }

    public List<TradeItem> getTradeItems(){
        // Returns the detail's own list, or null when no detail is loaded.
        return tradeDetailResp != null?tradeDetailResp.getTradeItems():null;
    }

    //////////////////////////////////////// 结账   end    /////////////////////////////////

    /**
     * 取得有效订单标签
     * @param tradeLabels
     * @return
     */
    public TradeLabel findValidTableLabel(List<TradeLabel> tradeLabels) {
        // 筛选无效订单
        List<TradeLabel> tempList;
        // Keeps labels created within the last day whose trade status is at most 3, then returns
        // the one with the largest trade id. Null, empty or fully filtered input gives null.
        TradeLabel tempTradeLabel = null;
        if (tradeLabels != null && tradeLabels.size() > 0) {
            tempList = new ArrayList<>();
            for (int i = 0; i < tradeLabels.size(); i++) {
                TradeLabel tradeLabel = tradeLabels.get(i);
                // case 1:创建时间 > 本地时间之前一天的时间，该label是否是本地有效订单label
                // case 2:label对应的订单状态值不大于3
                if (!checkDateTimeEclipseOneDay(tradeLabel.getTradeServerCreateTime())
                        && tradeLabel.getTradeStatus() <= 3) {
                    tempList.add(tradeLabel);
                }
            }

            if (tempList.size() != 0) {
                if (tempList.size() == 1) {
                    tempTradeLabel = tempList.get(0);
                } else {
                    // 筛选出tradeId较大的那个
                    tempTradeLabel = tempList.get(0);
                    for (int i = 1; i < tempList.size(); i++) {
                        TradeLabel tradeLabel = tempList.get(i);
                        // A strict comparison, so on equal ids the earlier label in the list wins.
                        if (tradeLabel.getTradeId() > tempTradeLabel.getTradeId()) {
                            tempTradeLabel = tradeLabel;
                        }
                    }
                }
            }
        }
        return tempTradeLabel;
    }

    /**
     * 查看该时间距离本地时间之前一天的时间
     * @param timeMillis
     * @return
     */
    private boolean checkDateTimeEclipseOneDay(long timeMillis) {
        // True when the time is strictly earlier than now minus one calendar day. At 10:00, a time
        // of 09:59 the previous day is true and 10:01 is false. Calendar.compareTo returns 1 only
        // when now is later.
        Calendar now = Calendar.getInstance();
        Calendar targetTime = Calendar.getInstance();
        targetTime.setTime(new Date(timeMillis));
        now.add(Calendar.DATE,-1);
        return now.compareTo(targetTime) == 1;
    }

    public long getServerUpdateTime() {
        // -1 when no detail is loaded; setExtraChargeRequestParameter passes this value on as
        // received.
        return tradeDetailResp != null ? tradeDetailResp.getTrade().getServerUpdateTime() : -1;
    }

    /**
     * @desc 点单监听
     */
    public interface TradeOrderingListener {
        /**
         * Reported when the ordering or modify call returns an ok response.
         */
        void onSuccess();

        /**
         * Called for server status 1103.
         */
        void onDuplicatedOrdering();

        void onFailed(String message);

        /**
         * Called when the table opened but no usable label came back.
         */
        void onOpenTableFailed();
    }

    /**
     * @desc 刷新订单监听
     */
    public interface TradeRefreshListener {
        void onSuccess(TradeDetailResp tradeDetailResp);

        /**
         * Called only for status 1100 with the matching message.
         */
        void onTradeNotExist();

        void onFailed(String message);
    }

    /**
     * @desc 刷新订单Labels
     */
    public interface TradeLabelRefreshListener {
        /**
         * The argument says whether a label is held after the refresh.
         */
        void onSuccess(boolean isTradeExist);

        /**
         * True when a new trade's detail was loaded or failed for a general reason; false when the
         * trade disappeared or was missing.
         */
        void onTradeChanged(boolean isTradeExist);

        void onFailed(String message);
    }


}
