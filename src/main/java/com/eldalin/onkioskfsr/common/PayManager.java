/*
 * Coordinates the kiosk's payment steps. It keeps the shop's pay-mode response to tell which
 * scan-to-pay channels are on, and sends QR-code, offline stored-value and cloud-print requests
 * through a fresh DinnerDalImpl each time. startPollingTimer schedules status checks for one trade
 * on a single-thread scheduler, with a 5-minute CountDownTimer that stops them. A paid status (3)
 * for the current trade, or the isPushTrade flag, ends polling, and a paid result broadcasts
 * TRADE_FINISH. Per customer-and-trade error counts live in a map, and clear() stops polling and
 * resets the payment flags.
 */
package com.eldalin.onkioskfsr.common;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.eldalin.onkioskfsr.common.entity.TradeLabel;
import com.eldalin.onkioskfsr.common.entity.UserInfo;
import com.eldalin.onkioskfsr.common.entity.base.ResponseObject;
import com.eldalin.onkioskfsr.common.entity.reqandresp.CloudPrintReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.GeneratePayUrlReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.GeneratePayUrlResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.GetWechatPayUrlReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.GetWechatPayUrlResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.OfflineCashPayReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.OrderPayStatusResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.ShopPayModeReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.ShopPayModeResp;
import com.eldalin.onkioskfsr.customer.CustomerManager;
import com.eldalin.onkioskfsr.init.IOperates;
import com.eldalin.onkioskfsr.init.impl.DinnerDalImpl;
import com.eldalin.onkioskfsr.trade.TradeManager;
import com.eldalin.onkioskfsr.util.ToastUtils;
import com.eldalin.onkioskfsr.util.Utils;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PayManager {

    /**
     * Operation type values passed to CloudPrintReq; cloudPrint sends the guest value.
     */
    private static final int CLOUD_PRINT_OPERATION_TYPE_GUEST = 4;
    private static final int CLOUD_PRINT_OPERATION_TYPE_LABEL = 15;

    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still yield one
     * shared instance.
     */
    private static PayManager instance;
    /**
     * While true, poll responses are ignored and the next scheduled tick stops polling;
     * startPollingTimer and clear() both reset it to false.
     */
    private boolean isPushTrade = false;

    public boolean isPushTrade() {
        return isPushTrade;
    }

    public void setPushTrade(boolean pushTrade) {
        isPushTrade = pushTrade;
    }

    public synchronized static PayManager getInstance() {
        if (instance == null)
            instance = new PayManager();
        return instance;
    }

    /**
     * Defaults to true and clear() restores it; while true, cloudPrint sends nothing.
     */
    public boolean cashPayment = true;
    private boolean storedPayment = false;
    /**
     * Returned to every DinnerDalImpl through its ImplContext.
     */
    private Context context;

    public boolean isStoredPayment() {
        return storedPayment;
    }

    public void setStoredPayment(boolean storedPayment) {
        this.storedPayment = storedPayment;
    }

    /**
     * Null until setPayList is called, and then both channel checks return false.
     */
    private ShopPayModeResp mPayList;

    public ShopPayModeResp getPayList() {
        return mPayList;
    }

    public void setPayList(ShopPayModeResp mPayList) {
        this.mPayList = mPayList;
    }

    /**
     * WeChat counts as enabled only when the flag equals exactly 1; any other value or a missing
     * list means disabled.
     */
    public boolean checkWeiXinEnable() {
        return mPayList != null && mPayList.getOpenWeixinZsPay() == 1;
    }

    public boolean checkAliPayEnable() {
        return mPayList != null && mPayList.getOpenAlipayZsPay() == 1;
    }

    /**
     * When the shop id is null or empty no request is made, so the listener is never called;
     * isSync picks payModeListSync over the asynchronous payModeList.
     */
    public void getPayModeList(OnResponseListener listener, boolean isSync) {
        DinnerDalImpl dinnerDal = new DinnerDalImpl(new IOperates.ImplContext() {
            @Override
            public Context getContext() {
                return context;
            }
        });
        String shopId = DinnerApplication.getInstance().getShopId();
        if (!TextUtils.isEmpty(shopId)) {
            ShopPayModeReq shopPayModeReq = new ShopPayModeReq();
            shopPayModeReq.setShopID(shopId);
            if (isSync)
                dinnerDal.payModeListSync(shopPayModeReq, listener);
            else
                dinnerDal.payModeList(shopPayModeReq, listener);
        }
    }

    public void getQRCode(GetWechatPayUrlReq getWechatPayUrlReq, com.yolanda.nohttp.rest.OnResponseListener<ResponseObject<GetWechatPayUrlResp>> listener) {
        DinnerDalImpl dinnerDal = new DinnerDalImpl(new IOperates.ImplContext() {
            @Override
            public Context getContext() {
                return context;
            }
        });
        // Any pay method type other than -6 or -5 leaves the URL empty, and payQR is still called
        // with it.
        String url = "";
        // -6: Alipay, -5: WeChat Pay
        if (getWechatPayUrlReq.getPayMethodType() == -6) {
            url = GlobalConstants.getAliPay();
        } else if (getWechatPayUrlReq.getPayMethodType() == -5) {
            url = GlobalConstants.getWeCharPay();
        }
        dinnerDal.payQR(url, getWechatPayUrlReq, listener);
    }

    public void getQRCodeByOrder(GeneratePayUrlReq generatePayUrlReq, com.yolanda.nohttp.rest.OnResponseListener<ResponseObject<GeneratePayUrlResp>> listener) {
        DinnerDalImpl dinnerDal = new DinnerDalImpl(new IOperates.ImplContext() {
            @Override
            public Context getContext() {
                return context;
            }
        });
        String url = GlobalConstants.getGeneratePayUrl();
        dinnerDal.payQRByOrder(url, generatePayUrlReq, listener);
    }

    /**
     * Sends a single status query for the trade; the scheduled task calls it once per tick and the
     * listener decides whether polling ends.
     */
    private void payStatusCheck(long tradeId) {
        DinnerDalImpl dinnerDal = new DinnerDalImpl(new IOperates.ImplContext() {
            @Override
            public Context getContext() {
                return context;
            }
        });
        com.yolanda.nohttp.rest.OnResponseListener<ResponseObject<OrderPayStatusResp>> listener = new com.yolanda.nohttp.rest.OnResponseListener<ResponseObject<OrderPayStatusResp>>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<ResponseObject<OrderPayStatusResp>> response) {
                // After a push has flagged the trade, poll results are dropped so the finish
                // broadcast is not sent twice.
                if (isPushTrade)
                    return;
                if (null != response) {
                    ResponseObject<OrderPayStatusResp> responseObject = response.get();
                    if (ResponseObject.isOk(responseObject)) {
                        // Only the first entry of the status list is read, and only the value 3 is
                        // handled as paid.
                        int state = responseObject.getContent().getTradePayStatus().get(0);
                        if (state == 3) {
                            Log.i("txg", "支付成功->轮询");
                            try {
                                // Polling stops before the broadcast so no further ticks query a
                                // trade that is already paid; any exception in this block is
                                // caught and ignored.
                                cleanPollingTask();
                                TradeLabel currentTradeLabel = TradeManager.getInstance().getValidTradeLabel();
                                // The broadcast is sent only if the currently valid trade is still
                                // the polled one, so a late result for an earlier trade cannot
                                // finish a newer one.
                                if (currentTradeLabel != null && currentTradeLabel.getTradeId() == tradeId) {
                                    Intent intent = new Intent("com.eldalin.onkioskfsr.action.TRADE_FINISH");
                                    intent.putExtra("tradeId", tradeId);
                                    DinnerApplication.getInstance().sendBroadcast(intent);
                                }
                            } catch (Exception ex) {
                            }
                        }
                    } else {
                        // A non-OK response shows its message as a toast; nothing is shown when
                        // the message is empty.
                        if (null != responseObject && !TextUtils.isEmpty(responseObject.getMessage())) {
                            ToastUtils.showToast(responseObject.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<ResponseObject<OrderPayStatusResp>> response) {

            }

            @Override
            public void onFinish(int what) {

            }
        };
        // Off the main thread, as on the scheduler thread, the synchronous call is used; on the
        // main thread the asynchronous one is used.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            dinnerDal.payStatusSync(tradeId, listener);
        } else {
            dinnerDal.payStatus(tradeId, listener);
        }
    }

    public interface PaySucceedListener {
        public void onSucceed();
    }

    /**
     * Only non-cash payments produce a cloud print, always with the guest operation type.
     */
    public void cloudPrint() {
        if (cashPayment)
            return;
        sendCloudPrintRequest(CLOUD_PRINT_OPERATION_TYPE_GUEST);
    }

    private void sendCloudPrintRequest(int opType) {
        // Requires a valid trade label when called; the trade id is captured once and reused by
        // the retry.
        long tradeId = TradeManager.getInstance().getValidTradeLabel().getTradeId();
        CloudPrintReq req = new CloudPrintReq(opType, tradeId);
        req.setCashPoints(GlobalFileStorage.getCashierPointIds());

        DinnerDalImpl dinnerDal = new DinnerDalImpl(new IOperates.ImplContext() {
            @Override
            public Context getContext() {
                return context;
            }
        });
        // Retries the request once on failure
        OnResponseListener<ResponseObject<String>> responseResponseListener = new OnResponseListener<ResponseObject<String>>() {

            // Each sendCloudPrintRequest builds a new listener, so each call sends the request at
            // most twice.
            private boolean isRetried = false;

            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<ResponseObject<String>> response) {
                if (response != null) {
                    ResponseObject<String> data = response.get();
                    if (ResponseObject.isOk(data)) {
                        //成功不作处理
                        Log.d("zjc", "cloud print请求成功");
                    } else {
                        retry();
                        Log.d("zjc", "cloud print请求错误");
                    }
                } else {
                    retry();
                    Log.d("zjc", "cloud print请求失败");
                }
            }

            @Override
            public void onFailed(int what, Response<ResponseObject<String>> response) {
                retry();
                Log.d("zjc", "cloud print请求失败");
            }

            @Override
            public void onFinish(int what) {

            }

            // Re-sends the same request with this same listener; the flag blocks a second retry,
            // so a failed retry is only logged.
            private void retry() {
                if (!isRetried) {
                    dinnerDal.cloudPrint(req, this);
                    Log.d("zjc", "cloud print retried, req=" + req);
                    isRetried = true;
                }
            }
        };
        dinnerDal.cloudPrint(req, responseResponseListener);
    }

    public void offlineCashPay(OfflineCashPayReq generatePayUrlReq, OnResponseListener<ResponseObject> listener) {
        DinnerDalImpl dinnerDal = new DinnerDalImpl(new IOperates.ImplContext() {
            @Override
            public Context getContext() {
                return context;
            }
        });
        dinnerDal.offlineCashPay(generatePayUrlReq, listener);
    }

    /**
     * Builds a stored-value payment for the current trade, and returns null if any step throws,
     * for example with no valid trade, no logged-in customer or a non-numeric waiter user id.
     */
    public OfflineCashPayReq getOfflineCashPayReq(String pwd) {
        try {
            TradeManager tradeManager = TradeManager.getInstance();
            OfflineCashPayReq req = new OfflineCashPayReq();
            req.setTradeId(tradeManager.getValidTradeLabel().getTradeId());
            req.setServerUpdateTime(tradeManager.getServerUpdateTime());

            UserInfo info = UserInfo.getWaiterInfo();
            // With no waiter logged in, the operator fields stay unset.
            if(info != null) {
                req.setOperateId(Long.parseLong(info.userId));
                req.setOperateName(info.userName);
            }

            // Receivable is the trade total plus the per-person extra charge times the person
            // count: total 100, charge 2 and 3 people give 106 before Utils.setBigDecimalScale.
            // The actual amount is taken from the reality price instead.
            BigDecimal personCountPrice = tradeManager.getPersonCountExtraCharge().multiply(BigDecimal.valueOf(tradeManager.getPersonCount()));
            BigDecimal orderPriceBigDecimal = Utils.setBigDecimalScale(tradeManager.getTradeTotalPrice().add(personCountPrice));
            req.setReceivableAmount(orderPriceBigDecimal);
            req.setExemptAmount(BigDecimal.ZERO);
            req.setActualAmount(tradeManager.getTradeRealityPrice());
            req.setPayModelGroup(4);

            OfflineCashPayReq.StoredValueBean svb = new OfflineCashPayReq.StoredValueBean();
            svb.setCustomerId(CustomerManager.getInstance().getLoginCustomer().getCustomerId());
            // The customer's payment password is carried as the stored-value payment code.
            svb.setPaymentCode(pwd);
            req.setStoredValue(svb);
            return req;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Read by every scheduled tick; set to true once scheduling starts and to false in
     * cleanPollingTask.
     */
    public boolean isRun = false;

    /**
     * Runs on the scheduler thread once per tick, checking mTradeId unless a push has flagged the
     * trade, in which case it stops polling.
     */
    private class TimerTaskTest implements Runnable {
        @Override
        public void run() {
            if (isRun) {
                if (PayManager.getInstance().isPushTrade())
                    cleanPollingTask();
                else
                    payStatusCheck(mTradeId);
            }
        }
    }

    private CountDownTimer pollingOutTimer;//轮询到5分钟后停止
    private ScheduledExecutorService scheduledExecutorService;
    //首次延迟2秒，之后每隔5秒钟执行一次轮询
    private final int STATETIME = 2;// 2s
    private final int INTERVALTIME = 5;// 5s
    /**
     * The trade being polled; set before the scheduler starts so the first tick reads the new id.
     */
    private long mTradeId;

    /**
     * 启动一个定时任务 开启轮询
     */
    public void startPollingTimer(long tradeId) {
        // Stopping any earlier polling first nulls the executor, so the check below passes and one
        // new scheduler and timeout are created per call.
        cleanPollingTask();
        mTradeId = tradeId;
        PayManager.getInstance().setPushTrade(false);
        if (scheduledExecutorService == null) {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            // The first check runs 2 s after start and then every 5 s, so within the 5-minute
            // timeout ticks fall at 2, 7, … 297 s, about 60 checks.
            scheduledExecutorService.scheduleAtFixedRate(new TimerTaskTest(), STATETIME, INTERVALTIME, TimeUnit.SECONDS);
            isRun = true;
            pollingOutTaskTimer();
        }
    }

    /**
     * 清空轮询任务
     */
    public void cleanPollingTask() {
        // The timeout is cancelled and isRun cleared first, so a tick that runs now returns
        // without a request. The field is nulled before shutdown so repeated calls skip this
        // block. shutdown() does not interrupt a tick already running, and the caller then blocks
        // for 200 ms.
        cleanPollingOutTaskTimer();
        isRun = false;
        if (scheduledExecutorService != null) {
            ScheduledExecutorService executor = scheduledExecutorService;
            scheduledExecutorService = null;
            executor.shutdown();
            try {
                Thread.sleep(200);
            } catch (Exception e) {
                Log.i(this.getClass().getSimpleName(), e.getMessage());
            }
        }
    }

    private void pollingOutTaskTimer() {
        cleanPollingOutTaskTimer();
        if (pollingOutTimer == null) {
            // Runs for 5 minutes; its 5-second ticks do nothing, and only onFinish matters, where
            // it stops polling.
            pollingOutTimer = new CountDownTimer(5 * 60 * 1000, 5 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    cleanPollingTask();
                }
            };
            pollingOutTimer.start();
        }
    }

    private void cleanPollingOutTaskTimer() {
        if (pollingOutTimer != null)
            pollingOutTimer.cancel();
        // Nulled after cancelling so pollingOutTaskTimer always builds a fresh timer.
        pollingOutTimer = null;
    }

    /**
     * 清空数据
     */
    public void clear() {
        // Leaves errorCountMap and the pay-mode list untouched.
        cleanPollingTask();
        cashPayment = true;
        storedPayment = false;
        isPushTrade = false;
    }

    /**
     * The key is the customer id and the trade id joined by an underscore; for example, customer 12
     * and trade 345 give "12_345". Requires a logged-in customer and a valid trade label.
     */
    public int getErrorCount() {
        // The first call for a key stores 1 but returns 0; later calls return the stored count
        // without changing it. Trace: first call 0, second 1, then after addErrorCount it returns
        // 2.
        Long customerId = CustomerManager.getInstance().getLoginCustomer().getCustomerId();
        Long tradeId = TradeManager.getInstance().getValidTradeLabel().getTradeId();
        String key = "" + customerId + "_" + tradeId;
        int count = 0;
        if (errorCountMap.containsKey(key)) {
            count = errorCountMap.get(key);
        } else {
            errorCountMap.put(key, 1);
        }
        return count;
    }

    /**
     * Keyed by "customerId_tradeId"; no method here removes entries.
     */
    private HashMap<String, Integer> errorCountMap = new HashMap<>();

    public void addErrorCount() {
        // Does nothing without a logged-in customer; a key not yet seen starts at 1.
        if (CustomerManager.getInstance().getLoginCustomer() != null) {
            Long customerId = CustomerManager.getInstance().getLoginCustomer().getCustomerId();
            Long tradeId = TradeManager.getInstance().getValidTradeLabel().getTradeId();
            String key = "" + customerId + "_" + tradeId;
            if (errorCountMap.containsKey(key))
                errorCountMap.put(key, errorCountMap.get(key) + 1);
            else
                errorCountMap.put(key, 1);
        }
    }

    /**
     * Sets the key back to 1, the same value getErrorCount stores on its first read, so the next
     * getErrorCount returns 1.
     */
    public void initErrorCountMap() {
        if (CustomerManager.getInstance().getLoginCustomer() != null) {
            Long customerId = CustomerManager.getInstance().getLoginCustomer().getCustomerId();
            Long tradeId = TradeManager.getInstance().getValidTradeLabel().getTradeId();
            String key = "" + customerId + "_" + tradeId;
            if (errorCountMap != null)
                errorCountMap.put(key, 1);
        }
    }

}
