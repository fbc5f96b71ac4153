/*
 * Payment screen for the current order. It shows the amount to pay and any discounts, with the
 * original price struck through. It offers buttons for cash, two electronic wallets and
 * stored-value payment; the wallet buttons depend on the pay settings and the stored-value button
 * on membership. A tap first runs doClearing on the trade and only then opens the matching dialog.
 * For cash it instead confirms the order, opens TradeResultActivity, starts a one-second timer and
 * starts payment polling. Open payment dialogs are dismissed in onStop, and a rating dialog is
 * shown on creation unless the order is marked locally as rated.
 */
package com.eldalin.onkioskfsr.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.GlobalFileStorage;
import com.eldalin.onkioskfsr.common.PayManager;
import com.eldalin.onkioskfsr.common.entity.TradeLabel;
import com.eldalin.onkioskfsr.common.entity.base.ResponseObject;
import com.eldalin.onkioskfsr.customer.CouponManager;
import com.eldalin.onkioskfsr.customer.CustomerManager;
import com.eldalin.onkioskfsr.trade.TradeManager;
import com.eldalin.onkioskfsr.ui.view.PayDialog;
import com.eldalin.onkioskfsr.ui.view.StoredPayDialog;
import com.eldalin.onkioskfsr.ui.view.TradeEvaluateDialog;
import com.eldalin.onkioskfsr.util.ToastUtils;
import com.eldalin.onkioskfsr.util.Utils;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 收银支付界面
 */
public class PayActivity extends FullScreenActivity implements View.OnClickListener {
    private LinearLayout bottompan;
    private TextView tvOrderPrie, tvOrderPriceHis;
    private TextView tvWxView,//微信支付
            tvXjView,//现金支付
            tvZfbView,//支付宝支付
            tvStoredPay;//储值支付
    private LinearLayout llBack;//返回
    private PayDialog payDialog;//电子支付弹框
    private StoredPayDialog storedPayDialog;//储值支付
    private final static int REQUEST_CODE_PAY_SUCCESS = 100;
    private TextView tvPayModeHint;
    /**
     * countDown is changed only by the timer task, which runs on the Timer's own thread rather
     * than the UI thread.
     */
    private Timer countDownTimer;
    private int countDown;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payinfo);
        // initView must come before initEvent and process, which use the looked-up views; the
        // rating dialog opens last, over the filled screen.
        initView();
        initEvent();
        process();
        initEvaluateDialog();
    }

    /**
     * 如果本地没有记录当前订单已评价的话 就会显示评价框
     */
    private void initEvaluateDialog() {
        // Without a valid order label no dialog is shown; otherwise the trade id is turned into a
        // string because the stored set holds strings.
        TradeLabel tradeLabel = TradeManager.getInstance().getValidTradeLabel();
        if (tradeLabel != null) {
            Set<String> tradeIdSet = GlobalFileStorage.getEvaluateTradeIdSet(this);
            if (!tradeIdSet.contains(String.valueOf(tradeLabel.getTradeId()))) {
                TradeEvaluateDialog dialog = new TradeEvaluateDialog(this);
                dialog.show();
            }
        }
    }


    private void initView() {//初始化控件
        tvXjView = (TextView) findViewById(R.id.tvXjView);
        tvWxView = (TextView) findViewById(R.id.tvWxView);
        tvZfbView = (TextView) findViewById(R.id.tvZfbView);
        tvStoredPay = (TextView) findViewById(R.id.tvStoredPay);
        tvOrderPriceHis = (TextView) findViewById(R.id.tvOrderPriceHis);
        tvOrderPrie = (TextView) findViewById(R.id.tvOrderPrie);
        bottompan = (LinearLayout) findViewById(R.id.bottom_pan);
        llBack = (LinearLayout) findViewById(R.id.llBack);
        tvPayModeHint = (TextView) findViewById(R.id.tvPayModeHint);
    }

    private void initEvent() {//初始化事件
        llBack.setOnClickListener(this);
        tvXjView.setOnClickListener(this);
        tvWxView.setOnClickListener(this);
        tvZfbView.setOnClickListener(this);
        tvStoredPay.setOnClickListener(this);
    }

    private void process() {//处理控件显示
        try {
            // Button visibility is set before the prices, so an exception in the price code, which
            // is caught here and only printed, still leaves the right buttons shown.
            processPayView();
            processPrice();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理价格相关控件显示
     */
    private void processPrice() {
        //餐厅名称
        String commercialName = DinnerApplication.getInstance().getPadInfo().getCommercialName();
        //订单实付金额
        BigDecimal tradePrice = TradeManager.getInstance().getTradeRealityPrice();
        tvOrderPrie.setText(getString(R.string.money_unit) + tradePrice.toPlainString());

        BigDecimal memberAmount = TradeManager.getInstance().getMemberAmount();//会员优惠金额
        BigDecimal couponPrice = CouponManager.getInstance().getCouponAmount();//优惠券金额
        // The point-exchange cash amount, taken from index 1 of the returned array, is negated
        // before it joins the discount sum.
        BigDecimal integralPrice = new BigDecimal(CustomerManager.getInstance().getCouponManagerInstance().getExchangeIntegralAndCash()[1]).negate();//积分金额
        BigDecimal otherPrice = TradeManager.getInstance().getOtherPrivilegePrice();//其他优惠金额


        // The discounts are added with their signs, and the hint appears only when the scaled sum
        // is non-zero. For example, member -5, coupon -3, points -2 and other 0 give -10, so the
        // hint and the struck-through original price are shown.
        BigDecimal sumPrice = memberAmount.add(couponPrice).add(otherPrice).add(integralPrice);
        //判断是否有优惠
        if (Math.abs(Utils.setBigDecimalScale(sumPrice).doubleValue()) > 0) {
            String text = getPriceTextHint(memberAmount, couponPrice, integralPrice, otherPrice);
            tvPayModeHint.setText(text);
            //算上餐位费后的价格
            BigDecimal personExtraCharge = TradeManager.getInstance()
                    .getPersonCountExtraCharge().multiply(BigDecimal.valueOf(TradeManager.getInstance().getPersonCount()));
            BigDecimal agoPrice = TradeManager.getInstance().getTradeTotalPrice().add(personExtraCharge);
            tvOrderPriceHis.setText("¥" + Utils.setBigDecimalScale(agoPrice).toPlainString());
            //删除线
            tvOrderPriceHis.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tvOrderPriceHis.setVisibility(View.VISIBLE);
        } else {
            // With no discount, the hint is text_pay_hint with the restaurant name filled in, and
            // the original price is hidden.
            tvPayModeHint.setText(String.format(getString(R.string.text_pay_hint), commercialName));
            tvOrderPriceHis.setVisibility(View.GONE);
        }
    }

    /**
     * 处理控件显示状态
     */
    private void processPayView() {
        // Each wallet button is shown or hidden to match whether that pay mode is enabled.
        boolean isAliPayEnable = PayManager.getInstance().checkAliPayEnable();
        boolean isWxEnable = PayManager.getInstance().checkWeiXinEnable();
        if (isAliPayEnable) {
            tvZfbView.setVisibility(View.VISIBLE);
        } else {
            tvZfbView.setVisibility(View.GONE);
        }
        if (isWxEnable) {
            tvWxView.setVisibility(View.VISIBLE);
        } else {
            tvWxView.setVisibility(View.GONE);
        }
        // Stored-value payment is only ever made visible here, for members; for other customers it
        // keeps the visibility set in the layout.
        if (CustomerManager.getInstance().isMember()) {
            tvStoredPay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {//点击事件
        switch (v.getId()) {
            case R.id.llBack://返回
                finish();
                break;
            case R.id.tvStoredPay://储值支付
                // Each payment button records an event, starts the clearing step with its pay-mode
                // code and then passes the button to Utils.restrictClick.
                DinnerApplication.sendUmengEventData("Chuzhizhifu");
                clikPay(-200);
                Utils.restrictClick(tvStoredPay);
                break;
            case R.id.tvWxView://微信支付
                DinnerApplication.sendUmengEventData("Weixin");
                clikPay(-5);
                Utils.restrictClick(tvWxView);
                break;
            case R.id.tvXjView://现金支付
                DinnerApplication.sendUmengEventData("Xianjianzhifu");
                clikPay(-100);
                Utils.restrictClick(tvXjView);
                break;
            case R.id.tvZfbView://支付宝支付
                DinnerApplication.sendUmengEventData("Xhifubao");
                clikPay(-6);
                Utils.restrictClick(tvZfbView);
                break;
        }
    }

    /**
     * @param state 点击支付方式
     */
    private void clikPay(final int state) {
        // Every payment path first runs doClearing. The chosen method continues only when that
        // succeeds; a refusal shows a server error, and on a failed request nothing is shown.
        TradeManager.getInstance().doClearing(new OnResponseListener<ResponseObject>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<ResponseObject> response) {
                // A null response is a clearing that needed no request; a refusal is shown instead.
                if (response != null && !ResponseObject.isOk(response.get())) {
                    ToastUtils.showToast(R.string.server_error);
                    return;
                }
                //刷新订单，确保订单是最新的
                TradeManager.getInstance().refreshData();
                // The pay-mode code chosen in onClick decides what follows; -5 and -6 both open
                // PayDialog, which receives the code itself.
                switch (state) {
                    case -200://储值支付
                        // The stored-value dialog opens only while the manager's error count is at
                        // most 3; at 4 or more the password-error toast is shown instead.
                        if (PayManager.getInstance().getErrorCount() <= 3) {
                            PayManager.getInstance().cashPayment = false;
                            storedPayDialog = new StoredPayDialog(PayActivity.this);
                            storedPayDialog.show();
                        } else {
                            ToastUtils.showToast(R.string.pwd_error_text);
                        }
                        break;
                    case -5://微信支付
                    case -6://支付宝支付
                        openPayDialog(state);
                        break;
                    case -100://现金

                        if (TradeManager.getInstance() != null && TradeManager.getInstance().getValidTradeLabel() != null) {
                            // cashPayment is set to true only on this cash path; the stored-value
                            // and dialog paths set it to false before opening their dialogs.
                            PayManager.getInstance().cashPayment = true;
                            cashPayMode();
                        }

                        break;
                }
            }

            @Override
            public void onFailed(int what, Response<ResponseObject> response) {
                Log.i("txg", "");
            }

            @Override
            public void onFinish(int what) {

            }
        });
    }

    @Override
    protected void onStop() {
        // Both payment dialogs are dismissed when the screen stops, whether or not they are
        // showing.
        if (payDialog != null) {
            payDialog.dismiss();
        }
        if (storedPayDialog != null) {
            storedPayDialog.dismiss();
        }
        super.onStop();
    }

    /***
     * 打开支付窗口
     */
    private void openPayDialog(int tag) {
        // No wallet dialog opens unless there is a valid order label.
        if (TradeManager.getInstance() != null && TradeManager.getInstance().getValidTradeLabel() != null) {
            PayManager.getInstance().cashPayment = false;
            payDialog = new PayDialog(this, tag);
            payDialog.show();
        }

    }

    /**
     * 现金支付方式
     */
    private void cashPayMode() {
        // The steps run in this order: order confirmation, the cash result screen, the countdown
        // timer and then polling on the current trade id.
        TradeManager.getInstance().check();//订单确认
        showCheckResultDialog();//现金支付结算提示
        startCountDownTimerTask();//开始计时任务
        openPolling();//开启轮询
    }

    /**
     * 开始轮询
     */
    private void openPolling() {
        // 开起轮询
        if (TradeManager.getInstance().getValidTradeLabel() != null) {
            long tradeId = TradeManager.getInstance().getValidTradeLabel().getTradeId();
            PayManager payManager = PayManager.getInstance();
            payManager.startPollingTimer(tradeId);
        }
    }

    /**
     * 开启提示框
     */
    private void showCheckResultDialog() {
        TradeLabel currentTradeLabel = TradeManager.getInstance().getValidTradeLabel();
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");//设置日期格式
        // The result screen receives ready-formatted strings: the scaled paid amount with the
        // currency unit, the order and table numbers, and start and end times as yyyy/MM/dd HH:mm,
        // with the end time taken as now.
        Intent intent = new Intent(PayActivity.this, TradeResultActivity.class);
        intent.putExtra("isCashPay", true);
        intent.putExtra("tradeAmount", getString(R.string.money_unit) + Utils.setBigDecimalScale(TradeManager.getInstance().getTradeRealityPrice()).toString());
        intent.putExtra("tradeNumber", currentTradeLabel.getTradeNo());
        intent.putExtra("tableNumber", DinnerApplication.getInstance().getTabInfo().getTableName());
        intent.putExtra("tradeStartTime", df.format(new Date(currentTradeLabel.getTradeServerCreateTime())));
        intent.putExtra("tradeEndTime", df.format(new Date()));
        startActivity(intent);
    }

    /**
     * 开始计时任务
     */
    private void startCountDownTimerTask() {
        countDownTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Each tick lowers countDown by one while it is positive; at zero it resets to 60
                // and cancels the timer. Starting from 2, the ticks at 1 s, 2 s and 3 s give 1,
                // then 0, then 60 with the timer cancelled.
                if (countDown > 0) {
                    countDown--;
                } else {
                    countDown = 60;
                    if (countDownTimer != null)
                        countDownTimer.cancel();
                }
            }
        };
        countDownTimer.schedule(task, 1000, 1000);// 延迟1000ms，循环间隔1000ms
    }

    /**
     * 获取优惠提示语
     */
    private String getPriceTextHint(BigDecimal memberAmount, BigDecimal couponPrice, BigDecimal integralPrice, BigDecimal otherPrice) {
        // Each non-zero discount adds its label, a minus sign, the currency unit and the absolute
        // scaled amount, with two tabs between items and none after the last. Because Math.abs
        // returns a double, the amount prints in double form; for example, a member discount of
        // -5.00 prints as 5.0.
        StringBuffer buffer = new StringBuffer("");
        if (shouldPayItems(memberAmount)) {
            buffer.append(getText(R.string.member_hint));
            buffer.append("-");
            buffer.append(getText(R.string.money_unit));
            buffer.append(Math.abs(Utils.setBigDecimalScale(memberAmount).doubleValue()));
            buffer.append("\t\t");

        }
        if (shouldPayItems(couponPrice)) {
            buffer.append(getText(R.string.coupon_hint));
            buffer.append("-");
            buffer.append(getText(R.string.money_unit));
            buffer.append(Math.abs(Utils.setBigDecimalScale(couponPrice).doubleValue()));
            buffer.append("\t\t");

        }
        if (shouldPayItems(integralPrice)) {
            buffer.append(getText(R.string.integral_tonow_hint));
            buffer.append("-");
            buffer.append(getText(R.string.money_unit));
            buffer.append(Math.abs(Utils.setBigDecimalScale(integralPrice).doubleValue()));
            buffer.append("\t\t");

        }
        if (shouldPayItems(otherPrice)) {
            buffer.append(getText(R.string.other_coupon_hint));
            buffer.append("-");
            buffer.append(getText(R.string.money_unit));
            buffer.append(Math.abs(Utils.setBigDecimalScale(otherPrice).doubleValue()));
        }
        return buffer.toString();
    }

    private boolean shouldPayItems(BigDecimal bigDecimal) {
        // Tests for zero on the double value, so a BigDecimal such as 0.00 counts as zero whatever
        // its scale.
        return bigDecimal.doubleValue() != 0;
    }
}
