/*
 * Lets the user pick a reason for cancelling a trade and sends the cancellation through
 * OrderOperationManager. The constructor sets window attributes, inflates the layout, loads the
 * reasons, wires the list and buttons, then fixes the window size. Confirm passes the label's
 * table id, trade id and server update time, the chosen or fallback reason, and the caller's
 * listener. The confirm handler does not dismiss the dialog.
 */
package com.eldalin.onkioskfsr.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.adapter.TradeCancelAdapter;
import com.eldalin.onkioskfsr.common.OrderOperationManager;
import com.eldalin.onkioskfsr.common.entity.ReasonSetting;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeLableListResp;
import com.eldalin.onkioskfsr.util.Utils;

import java.util.List;

public class TradeCancelDialog extends Dialog {

    private ListView listView;
    private TradeCancelAdapter adapter;
    private Activity activity;
    /**
     * The trade being cancelled; read only when confirm is pressed.
     */
    private TradeLableListResp.TradeLabel mDeleteTradeLabel;

    private List<ReasonSetting> reasonSettings;

    public TradeCancelDialog(Activity activity, TradeLableListResp.TradeLabel deleteTradeLabel,
                             OrderOperationManager.OnTradeCancelListener delListener) {
        super(activity, R.style.mainDialogTheme);
        this.activity = activity;
        this.mDeleteTradeLabel = deleteTradeLabel;
        // Order matters: the content view must exist before initLayout's findViewById calls, and
        // reasons must load before the adapter is built.
        setWindowAttribute();
        setContentView();
        initData();
        initLayout(delListener);
        // Applied after the content view is set, giving the window fixed dimensions from
        // resources.
        setDialogWidthAndHeight();
    }


    private void initData() {
        reasonSettings = ReasonSetting.getTradeCancelReason();
    }


    private void initLayout(final OrderOperationManager.OnTradeCancelListener delListener) {
        listView = (ListView) findViewById(R.id.listView);
        adapter = new TradeCancelAdapter(activity, reasonSettings);
        listView.setAdapter(adapter);

        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reason = adapter.getTradeCancelReason();
                // A null or empty selection falls back to the generic "other reason" text.
                if (TextUtils.isEmpty(reason)) {
                    reason = activity.getString(R.string.trade_cancel_other_reason);
                }
                OrderOperationManager.getInstance().tradeCancel(mDeleteTradeLabel.getTableId(), mDeleteTradeLabel.getTradeId(),
                        mDeleteTradeLabel.getTradeServerUpdateTime(), reason, delListener);
            }
        });
    }

    private void setWindowAttribute() {
        Window window = getWindow();
        Utils.setWindowArrtibutes(window);
        // Back presses and outside touches cannot close it; the cancel button dismisses it.
        this.setCancelable(false);
    }

    /**
     * A private no-argument overload that inflates the layout and passes it to
     * setContentView(View).
     */
    private View setContentView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_trade_cancel, null);
        setContentView(view);
        return view;
    }

    /**
     * 设置对话框大小
     */
    private void setDialogWidthAndHeight() {
        Resources resources = getContext().getResources();
        int maxWidth = (int) resources.getDimension(R.dimen.trade_cancel_dialog_width);
        int maxHeight = (int) resources.getDimension(R.dimen.trade_cancel_dialog_height);
        getWindow().setLayout(maxWidth, maxHeight);
    }
}
