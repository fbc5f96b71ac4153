/*
 * A bottom dialog where the customer picks a points deduction and coupons before checkout, then
 * pays. Two argument flags decide whether each section is shown, and a hidden section also clears
 * its selections in the shared CouponManager. Every toggle is stored in that manager, and the
 * label then shows the trade's actual price from TradeManager. The checkout button dismisses the
 * dialog, logs analytics events and routes the payment. Without a pay list, or with no mobile
 * payment and no membership, a non-member trade is cleared on the server, and then the result
 * screen opens and payment polling starts; every other case opens PayActivity.
 */
package com.eldalin.onkioskfsr.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.adapter.CouponUseAdapter;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.LanguageManager;
import com.eldalin.onkioskfsr.common.PayManager;
import com.eldalin.onkioskfsr.common.entity.TradeLabel;
import com.eldalin.onkioskfsr.common.entity.UserInfo;
import com.eldalin.onkioskfsr.common.entity.base.ResponseObject;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableInfoUI;
import com.eldalin.onkioskfsr.customer.CouponManager;
import com.eldalin.onkioskfsr.customer.CustomerManager;
import com.eldalin.onkioskfsr.trade.SelectedDishManager;
import com.eldalin.onkioskfsr.trade.TradeManager;
import com.eldalin.onkioskfsr.ui.PayActivity;
import com.eldalin.onkioskfsr.ui.TradeResultActivity;
import com.eldalin.onkioskfsr.util.ToastUtils;
import com.eldalin.onkioskfsr.util.Utils;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CouponUseFragment extends UmengDialogFragment {
    public static final String NAME = CouponUseFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private CouponUseAdapter adapter;
    private TextView checkPriceView, couponRuleView, integralRuleView;
    private CouponManager couponManager;
    private FrameLayout checkBox;
    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here in onCreate, because the dialog is built from it before
        // onCreateView runs.
        setStyle(STYLE_NORMAL, R.style.dialog_fragment2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This relies on getDialog() being non-null, which holds when the fragment is shown as a
        // dialog.
        setDialogWindow();
        rootView = inflater.inflate(R.layout.frm_coupon_use, null);
        // The manager is fetched first because every init step below reads or writes it.
        couponManager = CustomerManager.getInstance().getCouponManagerInstance();
        boolean isIntegralEnable = false;
        boolean isAllCouponEnable = false;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing arguments or keys leave both flags false. That hides both sections and
            // clears any points or coupon selection.
            isIntegralEnable = bundle.getBoolean("isIntegralEnable", false);
            isAllCouponEnable = bundle.getBoolean("isAllCouponEnable", false);
        }
        initIntegralTextWidth();
        initIntegralView(isIntegralEnable);
        initCouponView(isAllCouponEnable);
        initBottomBar();
        return rootView;
    }

    private void initIntegralTextWidth() {
        if (LanguageManager.getInstance().isCurrentLanguageEn()) {
            TextView tvIntegralText = (TextView) rootView.findViewById(R.id.tvIntegralText);
            ViewGroup.LayoutParams layoutParams = tvIntegralText.getLayoutParams();
            // This scales a fixed pixel width from the layout for English text; for example, 200
            // becomes 300.
            layoutParams.width = (int) (layoutParams.width * 1.5);
            tvIntegralText.setLayoutParams(layoutParams);
        }
    }

    private void initCouponView(boolean isAllCouponEnable) {
        View couponLayout = rootView.findViewById(R.id.coupon_layout);
        if (!isAllCouponEnable) {
            couponLayout.setVisibility(View.GONE);
            // Clearing every coupon check keeps selections made earlier from affecting the price
            // while the section is hidden.
            couponManager.setAllCroupCheckFalse();
        } else {
            couponLayout.setVisibility(View.VISIBLE);
            couponRuleView = (TextView) rootView.findViewById(R.id.coupon_rule);
            // The first two numbers fill the two placeholders of coupon_deduction.
            refreshCouponRuleView(couponManager.getCouponsNumber());
            initRecyclerView(rootView);
        }
    }

    /**
     * Does nothing unless the coupon section is visible, since couponRuleView is only assigned
     * then.
     */
    public void refreshCouponRuleView(int[] couponNumbers) {
        if (couponRuleView != null) {
            couponRuleView.setText(String.format(getString(R.string.coupon_deduction), couponNumbers[0], couponNumbers[1]));
        }
    }

    public void initIntegralView(final boolean isIntegralEnable) {
        integralRuleView = (TextView) rootView.findViewById(R.id.integral_rule);
        refreshIntegralRuleView(isIntegralEnable);
        checkBox = (FrameLayout) rootView.findViewById(R.id.checkbox);
        if (!isIntegralEnable) {
            // Disabling points forces the stored choice off, so a choice made earlier is not kept.
            couponManager.setIntegralCheck(false);
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onCheckBoxChange stores the new state before refreshPrice reads the price
                    // and the rule text is redrawn.
                    onCheckBoxChange(!couponManager.isIntegralCheck());
                    refreshPrice();
                    refreshIntegralRuleView(isIntegralEnable);
                }
            });
            // The first draw follows the stored state, so reopening the dialog shows the earlier
            // choice.
            onCheckBoxChange(couponManager.isIntegralCheck());
        }
    }

    private void refreshIntegralRuleView(boolean isIntegralEnable) {
        if (integralRuleView != null) {
            if (isIntegralEnable) {
                integralRuleView.setTextColor(Color.parseColor("#ff3737"));
                // The first two values returned fill the placeholders of integral_deduction_info.
                int[] integralRules = couponManager.getExchangeIntegralAndCash(true);
                integralRuleView.setText(String.format(getString(R.string.integral_deduction_info), integralRules[0], integralRules[1]));
            } else {
                integralRuleView.setTextColor(Color.parseColor("#999999"));
                integralRuleView.setText(R.string.integral_no_use);
            }
        }
    }

    private void onCheckBoxChange(boolean isCheck) {
        if (isCheck) {
            // The frame's first child is the checked look and its second the unchecked one;
            // exactly one of them is visible.
            checkBox.getChildAt(0).setVisibility(View.VISIBLE);
            checkBox.getChildAt(1).setVisibility(View.GONE);
        } else {
            checkBox.getChildAt(0).setVisibility(View.GONE);
            checkBox.getChildAt(1).setVisibility(View.VISIBLE);
        }
        couponManager.setIntegralCheck(isCheck);
    }

    private void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CouponUseAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        // getDimension returns float pixels, which are truncated to int for the item spacing.
        recyclerView.addItemDecoration(adapter.new SpacesItemDecoration((int) getActivity().getResources().getDimension(R.dimen.px16)));
    }

    private void initBottomBar() {
        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back keeps the current selections in the managers and only tells the dish UI to
                // refresh.
                SelectedDishManager.getInstance().sendNotifyUI();
                dismiss();
            }
        });
        initWaiterAndTableInfo();

        rootView.findViewById(R.id.shopping_cart_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectedDishManager.getInstance().sendNotifyUI();
                dismiss();
                if (couponManager.isIntegralCheck()) DinnerApplication.sendUmengEventData("Jifendixian");
                if (!couponManager.getCheckList().isEmpty()) DinnerApplication.sendUmengEventData("Shiyongyouhuiquan");
                // With no pay list, payment goes straight to cash mode; otherwise
                // processOrderPayMode chooses between cash and PayActivity.
                if (PayManager.getInstance().getPayList() == null) {
                    cashPayMode();
                } else {
                    processOrderPayMode();
                }
            }
        });
        checkPriceView = (TextView) rootView.findViewById(R.id.check_price);
        refreshPrice();
    }

    public void refreshPrice() {
        BigDecimal salePrice = TradeManager.getInstance().getTradeRealityPrice();
        if (checkPriceView != null) {
            // The value is shown with the BigDecimal's own scale, unlike the result screen, which
            // passes it through Utils.setBigDecimalScale.
            checkPriceView.setText(String.valueOf(salePrice));
        }
    }

    private void initWaiterAndTableInfo() {
        // The "——" stays when there is no table info or the table name is empty.
        String tableName = "——";
        String waiterName = getLocalWaiterInfo();
        TableInfoUI mTabInfoBean = DinnerApplication.getInstance().getTabInfo();
        if (mTabInfoBean != null) {
            String name = mTabInfoBean.getTableName();
            if (!TextUtils.isEmpty(name)) {
                tableName = name;
            }
        }
        TextView bindInfo = (TextView) rootView.findViewById(R.id.bind_info);
        bindInfo.setText(String.format(getString(R.string.table_title), tableName, waiterName));
    }

    private String getLocalWaiterInfo() {
        UserInfo info = UserInfo.getWaiterInfo();
        String waiterName = "——";
        if (info != null) {
            waiterName = info.userName;
        }
        return waiterName;
    }

    private void setDialogWindow() {
        Window window = getDialog().getWindow();
        Utils.setWindowArrtibutes(window);
        // The keyboard stays hidden, the dialog sits at the bottom, and a tap outside it cancels
        // it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        window.setGravity(Gravity.BOTTOM);
        getDialog().setCanceledOnTouchOutside(true);
    }

    /**
     * 处理预付款支付模式
     */
    private void processOrderPayMode() {
        boolean isAliPayEnable = PayManager.getInstance().checkAliPayEnable();
        boolean isWxEnable = PayManager.getInstance().checkWeiXinEnable();
        if (!isWxEnable && !isAliPayEnable && !CustomerManager.getInstance().isMember()) { //无手机支付和会员支付,则直接使用现金
            cashPayMode();
        } else {//否则进入支付方式选择
            startActivity(new Intent(getActivity(), PayActivity.class));
        }
    }


    /**
     * 现金支付模式
     */
    private void cashPayMode() {
        //找到最近一个待结账的交易
        if (!CustomerManager.getInstance().isMember()) {
            // Without a valid trade label, nothing happens and no message is shown.
            if (TradeManager.getInstance() == null || TradeManager.getInstance().getValidTradeLabel() == null) return;
            // doClearing is asynchronous. The result screen and polling start in its onSucceed,
            // and the amount shown is read before refreshData's answer arrives.
            doClearingAndCheck();
        } else {
            // Members always go to PayActivity, even in cash mode.
            startActivity(new Intent(getActivity(), PayActivity.class));
        }
    }

    private void doClearingAndCheck() {
        // This dialog is dismissed before the answer arrives: the result screen starts from its activity.
        final Activity activity = getActivity();
        TradeManager.getInstance().doClearing(new OnResponseListener<ResponseObject>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<ResponseObject> response) {
                // A null response is a clearing that needed no request; a refusal is shown instead.
                if (response != null && !ResponseObject.isOk(response.get())) {
                    // On a refusal, the toast is the only feedback, and no result screen or
                    // polling follows.
                    ToastUtils.showToast(R.string.server_error);
                    return;
                }
                TradeManager.getInstance().refreshData();
                TradeManager.getInstance().check();
                showCheckResultDialog(activity);
                openPolling();
            }

            @Override
            public void onFailed(int what, Response<ResponseObject> response) {
                // A network failure shows only a toast, and the trade stays as it is.
                ToastUtils.showToast(R.string.network_error);
            }

            @Override
            public void onFinish(int what) {

            }
        });
    }

    private void showCheckResultDialog(Activity activity) {
        TradeLabel currentTradeLabel = TradeManager.getInstance().getValidTradeLabel();
        // The pattern uses the default locale and time zone, so times show as local wall-clock
        // time.
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Intent intent = new Intent(activity, TradeResultActivity.class);
        intent.putExtra("isCashPay", true);
        // The amount is the money unit followed by the scaled actual price, e.g. the unit then
        // 12.50.
        intent.putExtra("tradeAmount", activity.getString(R.string.money_unit) + Utils.setBigDecimalScale(TradeManager.getInstance().getTradeRealityPrice()).toString());
        intent.putExtra("tradeNumber", currentTradeLabel.getTradeNo());
        intent.putExtra("tableNumber", DinnerApplication.getInstance().getTabInfo().getTableName());
        // Date treats the server creation time as milliseconds since the epoch.
        intent.putExtra("tradeStartTime", df.format(new Date(currentTradeLabel.getTradeServerCreateTime())));
        // The end time is the device clock at the moment the result screen opens.
        intent.putExtra("tradeEndTime", df.format(new Date()));
        activity.startActivity(intent);
    }

    private void openPolling() {
        // Polling starts only while a valid trade label exists; its trade id is passed to
        // PayManager's timer.
        if (TradeManager.getInstance().getValidTradeLabel() != null) {
            long tradeId = TradeManager.getInstance().getValidTradeLabel().getTradeId();
            PayManager payManager = PayManager.getInstance();
            payManager.startPollingTimer(tradeId);
        }
    }
}
