/*
 * Collects a stored-value payment password on an on-screen keypad and submits the payment. The
 * title shows the trade's actual price from TradeManager. Confirm requires at least six
 * characters, MD5-hashes and uppercases the input, and passes it to PayManager to build and send
 * the request. A load dialog covers the request until onFinish. On success the stored-payment flag
 * is set and, if no push is expected, a trade-finish broadcast is sent. On failure the prompt
 * shows the error, and once PayManager's error count passes 3 the dialog closes.
 */
package com.eldalin.onkioskfsr.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.PayManager;
import com.eldalin.onkioskfsr.common.entity.base.ResponseObject;
import com.eldalin.onkioskfsr.common.entity.reqandresp.OfflineCashPayReq;
import com.eldalin.onkioskfsr.trade.TradeManager;
import com.eldalin.onkioskfsr.util.ToastUtils;
import com.eldalin.onkioskfsr.util.Utils;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import java.math.BigDecimal;

/**
 * 储值支付
 */
public class StoredPayDialog extends Dialog {

    /**
     * Used for string and color lookups and as the owner of the load dialog.
     */
    private Context context;

    //View
    private View rootView; //根布局
    private TextView dialog_title; //标题
    private ImageView dialog_close; //关闭按钮
    private PayPasswordInputView inputView; //密码文本框
    private ImageView delText; //删除按钮
    private TextView dialog_confirm; //确认按钮
    private TextView dialog_prompt; //提示

    //数据
    private LoadDialog loadDialog; //加载框

    /**
     * initView must run after setContentView because it looks views up in the inflated layout, and
     * process must run after initView because it uses those fields. Not cancelable, so only the
     * close button or the error limit dismisses it.
     */
    public StoredPayDialog(Context context) {
        super(context, R.style.mainDialogTheme);
        Window window = getWindow();
        Utils.setWindowArrtibutes(window);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_stored_pay, null);
        setContentView(contentView);
        this.context = context;
        initView(contentView);
        process();
        this.setCancelable(false);
    }

    private void initView(View contentView) {
        dialog_title = (TextView) contentView.findViewById(R.id.dialog_title);
        inputView = (PayPasswordInputView)contentView.findViewById(R.id.passwordInputView);
        // Keypad container: process attaches the key listener to its grandchildren.
        rootView = contentView.findViewById(R.id.dialog_weight_input_main);
        dialog_prompt = (TextView)contentView.findViewById(R.id.dialog_prompt);
        delText = (ImageView)contentView.findViewById(R.id.dialog_input_delete);
        dialog_close = (ImageView)contentView.findViewById(R.id.dialog_close);
        dialog_confirm = (TextView)contentView.findViewById(R.id.dialog_confirm);
    }

    private void process() {
        // toPlainString keeps the price out of exponent form, so a value such as 1E+1 is shown as
        // "10".
        BigDecimal salePrice = TradeManager.getInstance().getTradeRealityPrice();
        dialog_title.setText(String.format(context.getString(R.string.agoPriceText), salePrice.toPlainString()));

        // Only views exactly two levels down, inside a LinearLayout child, become keys. Any other
        // direct child and anything nested deeper gets no listener.
        if (rootView instanceof LinearLayout) {
            LinearLayout rootLayout = (LinearLayout) rootView;
            for (int i = 0; i < rootLayout.getChildCount(); i++) {
                View layout = rootLayout.getChildAt(i);
                if (layout instanceof LinearLayout) {
                    LinearLayout childLayout = (LinearLayout)layout;
                    for (int j = 0; j < childLayout.getChildCount(); j++) {
                        View data = childLayout.getChildAt(j);
                        data.setOnClickListener(getClikListener());
                    }
                }
            }
        }

        //删除键
        delText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence editText = inputView.getText();
                // Guard against empty text, which would make the end index -1.
                if (editText.length() > 0) {
                    CharSequence newText = editText.subSequence(0, editText.length() - 1);
                    inputView.setText(newText);
                    // Keeps the cursor at the end after removing the last character.
                    inputView.setSelection(inputView.getText().length());
                }
            }
        });

        //关闭按钮
        dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //确认按钮
        dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String passWord = inputView.getText().toString();
                //检验密码
                if (passWord.length() < 6) {
                    // Shorter than six characters: show the prompt in the error color and send
                    // nothing.
                    dialog_prompt.setText(R.string.please_password_text);
                    dialog_prompt.setTextColor(context.getResources().getColor(R.color.waiter_vertify_false));
                }else {
                    //密码错误超过3次后，只能关闭弹窗
                    if (PayManager.getInstance().getErrorCount() <= 3) {
                        submitCashPay(inputView.getText().toString());
                    }else {
                        ToastUtils.showToast(R.string.pwd_error_text);
                        dismiss();
                    }
                }
            }
        });
    }

    /**
     * Each key gets its own listener. A key whose label equals the clean string clears the input,
     * any other key appends its label, and views that are not TextViews are ignored.
     */
    private View.OnClickListener getClikListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof TextView) {
                    TextView keyTextView = (TextView)v;
                    String timeText = keyTextView.getText().toString();
                    if (timeText.equals(getContext().getString(R.string.clean_text))) {
                        inputView.setText("");
                    }else {
                        inputView.setText(inputView.getText().append(keyTextView.getText()));
                    }
                }
            }
        };
    }

    /**
     * 提交储值支付请求
     * @param passWord 输入的密码
     */
    private void submitCashPay(String passWord) {
        // The server receives the uppercase MD5 of the raw input, not the password itself.
        String md5Pwd = Utils.getMD5(passWord).toUpperCase();
        OfflineCashPayReq req = PayManager.getInstance().getOfflineCashPayReq(md5Pwd);
        // A null request ends the attempt silently, with no load dialog and no prompt.
        if (req != null) {
            showLoadDialog();
            PayManager.getInstance().offlineCashPay(req, new OnResponseListener<ResponseObject>() {
                @Override
                public void onStart(int what) {

                }

                @Override
                public void onSucceed(int what, Response<ResponseObject> response) {
                    // A null response skips straight to the error-limit check below.
                    if (response != null) {
                        ResponseObject responseObject = response.get();
                        if (ResponseObject.isOk(responseObject)) {
                            // The early return on success skips the error-limit check. The dialog
                            // itself is not dismissed here.
                            PayManager.getInstance().setStoredPayment(true);
                            if (!PayManager.getInstance().isPushTrade()) {
                                //没有推送，主动发起完成支付广播
                                Intent successIntent = new Intent("com.eldalin.onkioskfsr.action.TRADE_FINISH");
                                // Uses the trade id of the currently valid trade label.
                                successIntent.putExtra("tradeId",TradeManager.getInstance().getValidTradeLabel().getTradeId());
                                DinnerApplication.getInstance().sendBroadcast(successIntent);
                            }
                            Log.i("txg", "onFailed: 储值支付成功");
                            return;
                        }else {
                            // The server's message is preferred; the generic password-error text
                            // is the fallback.
                            if (responseObject != null) {
                                if (!TextUtils.isEmpty(responseObject.getMessage())) {
                                    setDialogPromptText(responseObject.getMessage());
                                }
                                else {
                                    setDialogPromptText(context.getString(R.string.pwd_error_text3));
                                }
                                // Only status 1118 adds to the error count. Other failures show
                                // their message without counting.
                                if (responseObject.getStatusCode() == 1118) {
                                    //密码错误，错误次数增加
                                    PayManager.getInstance().addErrorCount();
                                }
                            }
                        }
                    }
                    //密码错误超过3次后，只能关闭弹窗
                    if (PayManager.getInstance().getErrorCount() > 3) {
                        ToastUtils.showToast(R.string.pwd_error_text);
                        dismiss();
                    }
                }

                @Override
                public void onFailed(int what, Response<ResponseObject> response) {
                    // A connection failure only updates the prompt and leaves the error count
                    // unchanged.
                    Log.i("txg", "onFailed: 储值连接失败");
                    dialog_prompt.setText(R.string.connect_exception);
                    dialog_prompt.setTextColor(context.getResources().getColor(R.color.waiter_vertify_false));
                }

                @Override
                public void onFinish(int what) {
                    // Runs after either onSucceed or onFailed, so the load dialog is dismissed in
                    // both cases.
                    dismissLoad();
                }
            });
        }
    }

    /**
     * Shared error styling for prompt messages.
     */
    private void setDialogPromptText(String text) {
        dialog_prompt.setText(text);
        dialog_prompt.setTextColor(context.getResources().getColor(R.color.waiter_vertify_false));
    }

    /**
     * 显示加载框
     */
    private void showLoadDialog() {
        // A new LoadDialog is created per request, and the field keeps the latest one for
        // dismissLoad.
        loadDialog = new LoadDialog(context);
        loadDialog.setText(R.string.please_wait_pay);
        loadDialog.show();
    }

    private void dismissLoad() {
        // The null check covers a dismiss before any request was shown.
        if (loadDialog != null) {
            if (loadDialog.isShowing()) {
                loadDialog.dismiss();
            }
        }
    }
}
