/*
 * Shows the table picker in a dialog and makes the confirmed table the application's bound table.
 * The constructor styles the window, inflates the layout and builds a TabBindController sized to
 * 70% of the screen width. Its change callback binds the table, updates the controller's header
 * and then closes the dialog.
 */
package com.eldalin.onkioskfsr.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.callwaiter.CallWaiterManager;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.callback.ChangeListener;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableInfoUI;
import com.eldalin.onkioskfsr.customer.CustomerManager;
import com.eldalin.onkioskfsr.trade.SelectedDishManager;
import com.eldalin.onkioskfsr.trade.TradeManager;
import com.eldalin.onkioskfsr.util.Utils;

public class TabBindDialog extends Dialog {
    private TableInfoUI tableInfo;

    public TabBindDialog(Context context) {
        super(context, R.style.mainDialogTheme);
        setWindowAttribute();
        setContentView(context);
    }

    private View setContentView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tab_bind, null);
        setContentView(view);
        initTabBindController(view);
        return view;
    }

    private void setWindowAttribute() {
        Window window = getWindow();
        Utils.setWindowArrtibutes(window);
    }

    private int getTabBindDialogWidth() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metric);
        int screenWidth = metric.widthPixels;
        // Example: a screen 1280 pixels wide gives a width of 896.
        return (int) (screenWidth * 7.0f / 10f);
    }

    private void initTabBindController(View v) {
        final TabBindController tabBindController = new TabBindController(v, getTabBindDialogWidth());
        tabBindController.setOnTableChangeListener(new TabBindController.onTableChangeListener() {
            @Override
            public void onTableChange(TableInfoUI table) {
                tableInfo = table;
                // bindTable runs before finishBindTable. The dialog is dismissed even when table
                // is null, and in that case both calls do nothing.
                bindTable();
                tabBindController.finishBindTable();
                dismiss();
            }
        });
    }

    /**
     * 绑定桌台
     */
    private void bindTable() {
        if (tableInfo != null) {
            DinnerApplication.getInstance().setTabInfo(tableInfo);
            // The four managers are cleared after the new table is stored and before
            // TradeManager.initData is called; the listener receives the new name between those
            // two steps.
            SelectedDishManager.getInstance().clear();
            TradeManager.getInstance().clear();
            CallWaiterManager.getInstance().clear();
            CustomerManager.getInstance().clear();
            if (listener != null) listener.retTabName(tableInfo.getTableName());
            TradeManager.getInstance().initData();
        }
    }

    /**
     * Optional; when it is unset the table is still bound but no name is reported.
     */
    private ChangeListener listener;

    public void setChangeListener(ChangeListener listener) {
        this.listener = listener;
    }
}
