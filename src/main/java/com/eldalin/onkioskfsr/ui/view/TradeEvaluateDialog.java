/*
 * Shows a modal dialog that collects three ratings (taste, service, environment) and an optional
 * free-text comment for the current trade, then posts them to the evaluation URL. The constructor
 * inflates the layout and binds three radio groups, each writing a shared level field through a
 * LevelChangeListener. The confirm handler reads those fields, and sendEvaluateRecord builds the
 * request. The response callbacks decide whether to record the trade id locally and close the
 * dialog, or to show a failure message and stay open.
 */
package com.eldalin.onkioskfsr.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.GlobalConstants;
import com.eldalin.onkioskfsr.common.GlobalFileStorage;
import com.eldalin.onkioskfsr.common.MyNoHttp;
import com.eldalin.onkioskfsr.common.entity.TradeLabel;
import com.eldalin.onkioskfsr.trade.TradeManager;
import com.eldalin.onkioskfsr.util.ToastUtils;
import com.eldalin.onkioskfsr.util.Utils;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;
import com.yolanda.nohttp.rest.StringRequest;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单评价弹出框
 */
public class TradeEvaluateDialog extends Dialog {

    private Context mContext;
    private TextView promptView;
    private EditText comment;

    /**
     * Each level stays 0 until a button in its row is checked, then becomes 5, 3 or 1. The confirm
     * handler treats 0 as "not rated yet".
     */
    private int tasteLevel;
    private int serviceLevel;
    private int environmentLevel;

    /**
     * Score sent for a "good" choice; the "bad" score is also computed from it.
     */
    private static final int TRADE_EVALUATE_LEVEL_MAX = 5;

    public TradeEvaluateDialog(Context context) {
        super(context, R.style.mainDialogTheme);

        // The order matters: content must be set before findViewById can succeed, and
        // initEvaluateContent assigns comment, which the confirm handler later reads.
        initData(context);
        setWindowAttribute();
        setContentView(context);
        initEvaluateContent();
        initButtons();
    }

    private void initData(Context context) {
        mContext = context;
        tasteLevel = 0;
        serviceLevel = 0;
        environmentLevel = 0;
    }

    private void initButtons() {
        // promptView is shared by the validation message, the wait message and the failure
        // message.
        promptView = (TextView) findViewById(R.id.dialog_prompt);

        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records an analytics event, then closes without sending anything.
                DinnerApplication.sendUmengEventData("Buxiangpingjia");
                dismiss();
            }
        });

        findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DinnerApplication.sendUmengEventData("Tijiaopingjia");
                // All three rows must be rated before sending; the comment may be empty.
                if (tasteLevel != 0 && serviceLevel != 0 && environmentLevel != 0) {
                    sendEvaluateRecord();
                    // The custom-comment event is sent only when the text is non-empty, and after
                    // the request has been queued.
                    if (comment.getText().length() > 0) {
                        DinnerApplication.sendUmengEventData("Zidingyipingjia");
                    }
                } else {
                    promptView.setVisibility(View.VISIBLE);
                    promptView.setText(R.string.trade_evaluate_content_not_complete);
                }
            }
        });
    }

    private void sendEvaluateRecord() {
        // Without a shop id or a valid trade label there is nothing to attach the rating to, so
        // the dialog just closes and no request is made.
        String shopId = DinnerApplication.getInstance().getShopId();
        TradeLabel tradeLabel = TradeManager.getInstance().getValidTradeLabel();
        if (TextUtils.isEmpty(shopId) || tradeLabel == null) {
            dismiss();
            return;
        }
        // Copied into a final local so the response callback can store it after the request
        // completes.
        final long tradeId = tradeLabel.getTradeId();
        // The shop id is sent both in the query string and as a form field.
        String url = GlobalConstants.getTRADE_EVALUATE_URL() + "?shopId=" + shopId;
        Request<String> oRequest = new StringRequest(url, RequestMethod.POST);
        oRequest.add("shopId", shopId);
        oRequest.add("tradeId", tradeId);
        oRequest.add("taste", tasteLevel);
        oRequest.add("serv", serviceLevel);
        oRequest.add("environment", environmentLevel);
        oRequest.add("comment", comment.getText().toString());

        RequestQueue requestQueue = MyNoHttp.getRequestQueue();
        // Requests use what value 0; the callbacks ignore it.
        requestQueue.add(0, oRequest, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
                // Replaces any earlier prompt text with a wait message while the request runs.
                if (promptView != null) {
                    promptView.setVisibility(View.VISIBLE);
                    promptView.setText(R.string.please_wait);
                }
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                if (response != null) {
                    try {
                        // A null response, a body that is not JSON, a missing "code", or any code
                        // other than the two handled below all fall through to onFailed.
                        JSONObject json = new JSONObject(response.get());
                        // 成功
                        int code = json.getInt("code");
                        if (code == 200) {
                            // 本地保存评价结果
                            saveEvaluateTradeId(tradeId);
                            ToastUtils.showToast(R.string.trade_evaluate_save_data_success);
                            dismiss();
                            return;
                        }
                        // 当前订单评价提交过了
                        if (code == 70601) {
                            Log.d("zjc", "该订单已评价");
                            // The trade id is stored the same way as on success, but the dialog
                            // closes without a toast.
                            saveEvaluateTradeId(tradeId);
                            dismiss();
                            return;
                        }
                    } catch (JSONException e) {

                    }
                }
                // Passing null is fine because onFailed only updates the prompt text.
                onFailed(what, null);
                Log.d("zjc", "network onSucceed, but error");
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // The prompt is already visible from onStart, so only its text changes. The dialog
                // stays open, so confirm can be pressed again to retry.
                if (promptView != null) {
                    promptView.setText(R.string.trade_evaluate_save_data_fail);
                }
            }

            @Override
            public void onFinish(int what) {

            }
        });
    }

    private void saveEvaluateTradeId(long tradeId) {
        // 将订单IdToSting后保存在本地
        Set<String> tradeIdSet = new HashSet<>(GlobalFileStorage.getEvaluateTradeIdSet(mContext));
        tradeIdSet.add(String.valueOf(tradeId));
        GlobalFileStorage.saveEvaluateTradeIdSet(mContext, tradeIdSet);
    }

    private void initEvaluateContent() {
        LinearLayout tasteContent = (LinearLayout) findViewById(R.id.evaluate_taste_group);
        // Each row writes its own level field through its own listener, so the three ratings stay
        // independent.
        initEvaluateContent(tasteContent, new LevelChangeListener() {
            @Override
            public void onLevelChanged(int level) {
                tasteLevel = level;
            }
        });

        LinearLayout serviceContent = (LinearLayout) findViewById(R.id.evaluate_service_group);
        initEvaluateContent(serviceContent, new LevelChangeListener() {
            @Override
            public void onLevelChanged(int level) {
                serviceLevel = level;
            }
        });

        LinearLayout environmentContent = (LinearLayout) findViewById(R.id.evaluate_environment_group);
        initEvaluateContent(environmentContent, new LevelChangeListener() {
            @Override
            public void onLevelChanged(int level) {
                environmentLevel = level;
            }
        });

        comment = (EditText) findViewById(R.id.trade_evaluate_comment);
    }

    /**
     * Expects the row's children at indexes 1, 2 and 3 to be RadioButtons for good, normal and
     * bad; index 0 is not bound.
     */
    private void initEvaluateContent(LinearLayout group, final LevelChangeListener listener) {
        RadioButton good = (RadioButton) group.getChildAt(1);
        good.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The checked and unchecked states swap the left drawable. The level is
                    // reported only on check, so the value is always the most recently checked
                    // button.
                    buttonView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.evaluate_good_checked, 0, 0, 0);
                    if (listener != null) {
                        listener.onLevelChanged(TRADE_EVALUATE_LEVEL_MAX);
                    }
                } else {
                    buttonView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.evaluate_good, 0, 0, 0);
                }
            }
        });

        RadioButton normal = (RadioButton) group.getChildAt(2);
        normal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    buttonView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.evaluate_normal_checked, 0, 0, 0);
                    if (listener != null) {
                        // A "normal" rating sends 3.
                        listener.onLevelChanged(3);
                    }
                } else {
                    buttonView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.evaluate_normal, 0, 0, 0);
                }
            }
        });

        RadioButton bad = (RadioButton) group.getChildAt(3);
        bad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    buttonView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.evaluate_bad_checked, 0, 0, 0);
                    if (listener != null) {
                        // Integer arithmetic gives 5 / 3 = 1, then 1 * 1 - 0 = 1, so a "bad"
                        // rating sends 1.
                        listener.onLevelChanged(TRADE_EVALUATE_LEVEL_MAX / 3 * 1 - 0);
                    }
                } else {
                    buttonView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.evaluate_bad, 0, 0, 0);
                }
            }
        });
    }

    @NonNull
    private View setContentView(Context context) {
        View customView;
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_trade_evaluate, null);
        setContentView(customView);
        return customView;
    }

    private void setWindowAttribute() {
        Window mWindow = getWindow();
        Utils.setWindowArrtibutes(mWindow);
        // Back presses cannot close the dialog, so it only closes through the cancel button or
        // through the paths in sendEvaluateRecord.
        setCancelable(false);
    }

    /**
     * Lets each rating row report the chosen level without knowing which field it updates.
     */
    private interface LevelChangeListener {
        void onLevelChanged(int level);
    }
}
