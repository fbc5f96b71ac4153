/*
 * Shows the outcome of a finished trade and what the table can do next. The receipt fields and the
 * cash-pay flag come from the launching Intent. init fills the views and, for cash payments made
 * while online pay and membership are off, may open the evaluation dialog once per trade id.
 * onNewIntent repeats init so a reused instance shows the new trade. From here a guest can call a
 * waiter, close the screen, or clear the table, which resets the shared trade, customer and waiter
 * state and restarts the task at an entry screen.
 */
package com.eldalin.onkioskfsr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.callwaiter.CallWaiterManager;
import com.eldalin.onkioskfsr.common.CustomConfigurationManager;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.GlobalFileStorage;
import com.eldalin.onkioskfsr.common.PayManager;
import com.eldalin.onkioskfsr.common.TableOperationManager;
import com.eldalin.onkioskfsr.common.entity.TradeLabel;
import com.eldalin.onkioskfsr.common.entity.base.ResponseObject;
import com.eldalin.onkioskfsr.common.entity.enums.UserRule;
import com.eldalin.onkioskfsr.common.entity.reqandresp.ClearTableResp;
import com.eldalin.onkioskfsr.customer.CustomerManager;
import com.eldalin.onkioskfsr.trade.TradeManager;
import com.eldalin.onkioskfsr.ui.view.TradeEvaluateDialog;
import com.eldalin.onkioskfsr.util.ToastUtils;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import java.util.Set;

/**
 * 支付结果
 */
public class TradeResultActivity extends FullScreenActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_result);

        // Runs after setContentView because initUI looks up views in that layout.
        init(getIntent());
    }

    private void initEvaluateDialog(Intent intent) {
        boolean isCashPay = intent.getBooleanExtra("isCashPay", false);
        // The dialog is offered only for cash payments with both online pay checks off and no
        // member present; a missing isCashPay extra counts as false, so no dialog.
        if (isCashPay && isOnlyCashPayEnabled()) {
            TradeLabel tradeLabel = TradeManager.getInstance().getValidTradeLabel();
            if (tradeLabel != null) {
                //使用本地文件 缓存的已评价的订单id集合,判断当前订单id是否在已评价的订单id集合中
                Set<String> tradeIdSet = GlobalFileStorage.getEvaluateTradeIdSet(this);
                // Trade ids are compared as strings, e.g. id 1001 is looked up as "1001"; an id
                // already in the stored set means this trade was evaluated, so nothing is shown.
                if (!tradeIdSet.contains(String.valueOf(tradeLabel.getTradeId()))) {
                    TradeEvaluateDialog dialog = new TradeEvaluateDialog(this);
                    dialog.show();
                }
            }
        }
    }

    /**
     * UI first, then the dialog, so the dialog opens over a screen already filled with this
     * trade's data.
     */
    private void init(Intent intent) {
        initUI(intent);
        initEvaluateDialog(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Refreshes every view and repeats the dialog check from the new Intent, since onCreate
        // does not run again for a reused instance.
        init(intent);
    }

    /**
     * 评论功能当只支持现金支付并且不支持会员时触发
     */
    private boolean isOnlyCashPayEnabled() {
        // All three checks must be false; e.g. checkWeiXinEnable alone returning true makes this
        // method return false.
        boolean isAliPayEnable = PayManager.getInstance().checkAliPayEnable();
        boolean isWxEnable = PayManager.getInstance().checkWeiXinEnable();
        boolean isMember = CustomerManager.getInstance().isMember();
        return !isAliPayEnable && !isWxEnable && !isMember;
    }

    private void initUI(Intent intent) {
        TextView textView = (TextView) findViewById(R.id.trade_result_trade_amount);
        // A missing extra yields a null string, which leaves the field empty.
        textView.setText(intent.getStringExtra("tradeAmount"));

        textView = (TextView) findViewById(R.id.trade_result_trade_number);
        textView.setText(intent.getStringExtra("tradeNumber"));

        textView = (TextView) findViewById(R.id.trade_result_table_number);
        textView.setText(intent.getStringExtra("tableNumber"));

        textView = (TextView) findViewById(R.id.trade_result_trade_start_time);
        textView.setText(intent.getStringExtra("tradeStartTime"));

        textView = (TextView) findViewById(R.id.trade_result_trade_end_time);
        textView.setText(intent.getStringExtra("tradeEndTime"));

        boolean isCashPay = intent.getBooleanExtra("isCashPay", false);

        textView = (TextView) findViewById(R.id.trade_result_title);
        // Cash payments still wait for staff to settle the check, so the title depends on the user
        // rule; non-cash payments show the plain result title.
        if (isCashPay) {
            if (CustomConfigurationManager.getInstance().getUserRule() == UserRule.CustomerAndServer) {
                textView.setText(R.string.check_request_already_send);
            } else {
                textView.setText(R.string.check_result_prompt);
            }
        } else {
            textView.setText(R.string.trade_result_title);
        }

        textView = (TextView) findViewById(R.id.trade_result_end_time_title);
        // For cash the last time row is labeled as the time the check was requested, not the trade
        // end time.
        textView.setText(isCashPay ? R.string.trade_result_notify_check_time : R.string.trade_result_trade_end_time);

        final View clearTableBtn = findViewById(R.id.clear_table_btn);
        clearTableBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DinnerApplication.sendUmengEventData("Qingtai");
                // A listener is built on each click so its callbacks can disable and re-enable
                // this same button around the request.
                TableOperationManager.getInstance().clearTable(TradeResultActivity.this, getClearTabListener(clearTableBtn));
            }
        });
        // Clearing the table is offered only after a non-cash payment.
        clearTableBtn.setVisibility(isCashPay ? View.GONE : View.VISIBLE);

        View view = findViewById(R.id.call_waiter_btn);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DinnerApplication.sendUmengEventData("Hujiaofuwu");
                callWaiter(v);
            }
        });
        // Calling a waiter needs a non-cash payment and a user rule other than CustomerAndServer.
        view.setVisibility(!isCashPay && CustomConfigurationManager.getInstance().getUserRule() != UserRule.CustomerAndServer ? View.VISIBLE : View.GONE);

        view = findViewById(R.id.got_it);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Got it, which only closes this screen, appears only for cash payments, the exact
        // opposite of the clear table button.
        view.setVisibility(isCashPay ? View.VISIBLE : View.GONE);
    }

    /**
     * The button stays disabled until CallWaiterManager reports one of its three outcomes, each of
     * which re-enables it; a duplicate call is reported to the guest as a success.
     */
    private void callWaiter(final View button) {
        CallWaiterManager.CallWaiterListener listener = new CallWaiterManager.CallWaiterListener() {
            @Override
            public void onSuccess() {
                ToastUtils.showToast(R.string.call_waiter_success);
                button.setEnabled(true);
            }

            @Override
            public void onDuplicated() {
                ToastUtils.showToast(R.string.call_waiter_success);
                button.setEnabled(true);
            }

            @Override
            public void onFailed() {
                ToastUtils.showToast(R.string.network_error);
                button.setEnabled(true);
            }
        };
        CallWaiterManager.getInstance().callWaiter(listener);
        // Blocks repeat taps while the request is pending.
        button.setEnabled(false);
    }

    /**
     * Returns a fresh listener bound to the given button: onStart disables it, and both onSucceed
     * and onFailed re-enable it.
     */
    public OnResponseListener<ResponseObject<ClearTableResp>> getClearTabListener(final View clearTableBtn) {

        OnResponseListener<ResponseObject<ClearTableResp>> responseResponseListener = new OnResponseListener<ResponseObject<ClearTableResp>>() {

            @Override
            public void onStart(int what) {
                clearTableBtn.setEnabled(false);
            }

            @Override
            public void onSucceed(int what, Response<ResponseObject<ClearTableResp>> response) {
                clearTableBtn.setEnabled(true);
                // A null response only shows a server error and keeps all local state, so the
                // guest can try again.
                if (response != null) {
                    ResponseObject<ClearTableResp> responseObject = response.get();
                    // An error body shows its message but does not stop the reset below; a null
                    // body skips the toast and still resets.
                    if (ResponseObject.isOk(responseObject)) {
                        Log.d("kiosk", "clear table请求成功");
                    } else if (responseObject != null) {
                        ToastUtils.showToast(responseObject.getMessage());
                    }
                    //无论接口结果如何都清空本地数据
                    CallWaiterManager.getInstance().clear();
                    TradeManager.getInstance().clear();
                    CustomerManager.getInstance().clear();
                    // The destination depends on the user rule: CustomerAndServer returns to
                    // TableOperationActivity, any other rule to BeginActivity.
                    Intent intent = new Intent(TradeResultActivity.this, CustomConfigurationManager.getInstance().getUserRule() == UserRule.CustomerAndServer ? TableOperationActivity.class : BeginActivity.class);
                    //清空任务栈后启动新界面
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(R.string.server_error);
                }
            }

            @Override
            public void onFailed(int what, Response<ResponseObject<ClearTableResp>> response) {
                clearTableBtn.setEnabled(true);
                // A failed request leaves local trade, customer and waiter data in place, unlike
                // any non-null response.
                ToastUtils.showToast(R.string.server_error);
                Log.d("kiosk", "clear table请求失败");
            }

            @Override
            public void onFinish(int what) {
            }
        };
        return responseResponseListener;
    }

}
