/*
 * Lets the user bind this kiosk to a table and to a waiter, and reports both names through a
 * ChangeListener. Picking a table in TabBindController binds it at once if a waiter is already
 * stored locally. Otherwise it opens WaiterVerifyActivity with REQUEST_BY_TABLE and binds the
 * table and then the waiter once that screen returns OK. Tapping the start text asks for
 * verification with REQUEST_BY_WAITER and binds only the waiter. A broadcast receiver, registered
 * when the view is built and unregistered in onDestroy, shows or hides the bottom note whenever
 * the user rule changes.
 */
package com.eldalin.onkioskfsr.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.callwaiter.CallWaiterManager;
import com.eldalin.onkioskfsr.common.CustomConfigurationManager;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.callback.ChangeListener;
import com.eldalin.onkioskfsr.common.entity.UserInfo;
import com.eldalin.onkioskfsr.common.entity.enums.UserRule;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableInfoUI;
import com.eldalin.onkioskfsr.customer.CustomerManager;
import com.eldalin.onkioskfsr.trade.SelectedDishManager;
import com.eldalin.onkioskfsr.trade.TradeManager;
import com.eldalin.onkioskfsr.ui.WaiterVerifyActivity;

public class TabBindFragment extends UmengFragment {
    private TextView mStartWaiter;//开始点单
    private TextView mTvBindBottomText;
    private TabBindController tabBindController;
    private BroadcastReceiver sceneChangeReceiver;
    /**
     * The two request codes tell onActivityResult which flow started verification: the table flow
     * binds both table and waiter, and the waiter flow binds only the waiter.
     */
    private static final int REQUEST_BY_TABLE = 100;
    private static final int REQUEST_BY_WAITER = 101;
    /**
     * Last table picked, kept here so bindTable can still use it after the verification screen
     * returns.
     */
    private TableInfoUI tableInfo;

    /**
     * May stay null; every callback into it is guarded.
     */
    private ChangeListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frm_tab_bind, container, false);
        // The receiver is registered before mTvBindBottomText is looked up, which is why onReceive
        // checks it for null. initWaiterBindView must run before anything calls
        // getLocalWaiterInfo, because that method writes to mStartWaiter.
        initSceneChangeReceiver();
        initWaiterBindView(view);
        initTabBindController(view);
        initBottomTextVisible(view);
        return view;
    }

    //初始化按桌绑定布局
    private void initTabBindController(View view) {
        tabBindController = new TabBindController(view, -1);
        tabBindController.setOnTableChangeListener(new TabBindController.onTableChangeListener() {
            @Override
            public void onTableChange(TableInfoUI table) {
                // Stored before the waiter check so the table survives a round trip through
                // WaiterVerifyActivity.
                tableInfo = table;
                String waiterName = getLocalWaiterInfo();
                if (TextUtils.isEmpty(waiterName)) {
                    startWaiter(REQUEST_BY_TABLE);
                } else {
                    bindTable();
                }
            }
        });
    }

    //初始化按服务员绑定桌号布局
    private void initWaiterBindView(View view) {
        mStartWaiter = (TextView) view.findViewById(R.id.tvStartWaiter);
        mStartWaiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWaiter(TabBindFragment.REQUEST_BY_WAITER);
            }
        });
        // Called only to fill the button with a stored waiter name; the returned name is not
        // needed here.
        getLocalWaiterInfo();
    }


    private void startWaiter(int request) {
        Intent intent = new Intent(getActivity(), WaiterVerifyActivity.class);
        startActivityForResult(intent, request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On OK the table is bound before the waiter. A cancel is only logged, and any other
        // result code is ignored; tableInfo stays set either way.
        if (requestCode == REQUEST_BY_TABLE) {
            if (resultCode == Activity.RESULT_OK) {
                bindTable();
                bindWaiter();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.d("TabBindFragment", "绑定服务员失败,request = " + requestCode);
            }
        } else if (requestCode == REQUEST_BY_WAITER) {
            if (resultCode == Activity.RESULT_OK) {
                bindWaiter();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.d("TabBindFragment", "绑定服务员失败,request = " + requestCode);
            }
        }
    }

    /**
     * Returns null when no waiter is stored. As a side effect it shows the stored name on the
     * start button, so callers also refresh the UI.
     */
    private String getLocalWaiterInfo() {
        String waiterInfoName = null;
        final UserInfo waiterInfo = UserInfo.getWaiterInfo();
        if (waiterInfo != null) {
            mStartWaiter.setText(waiterInfo.userName);
            waiterInfoName = waiterInfo.userName;
        }
        return waiterInfoName;
    }

    // 绑定员工信息
    private void bindWaiter() {
        // Re-reads the stored waiter after verification, so the listener gets the newly saved
        // name; an empty name is not reported.
        String waiterInfo = getLocalWaiterInfo();
        if (listener != null && !TextUtils.isEmpty(waiterInfo))
            listener.retWaiterName(waiterInfo);
    }


    // 绑定具体的桌台
    private void bindTable() {
        // With no table picked, the application state and managers are left alone, but
        // finishBindTable still runs.
        if (tableInfo != null) {
            DinnerApplication.getInstance().setTabInfo(tableInfo);
            // Dish selection, trade, call-waiter and customer state are all cleared so nothing
            // from an earlier binding stays attached to the new table.
            SelectedDishManager.getInstance().clear();
            TradeManager.getInstance().clear();
            CallWaiterManager.getInstance().clear();
            CustomerManager.getInstance().clear();
            if (listener != null)
                listener.retTabName(tableInfo.getTableName());
        }
        tabBindController.finishBindTable();
    }

    /**
     * 根据当前模式设置是否显示底部说明文字
     */
    private void initBottomTextVisible(View v) {
        mTvBindBottomText = (TextView) v.findViewById(R.id.tvBindBottomText);
        // The note is shown only for the CustomerAndServer rule. onReceive repeats the same check
        // when the scene changes.
        if (CustomConfigurationManager.getInstance().getUserRule() == UserRule.CustomerAndServer) {
            mTvBindBottomText.setVisibility(View.VISIBLE);//说明文字可见
        } else {
            mTvBindBottomText.setVisibility(View.INVISIBLE);//隐藏,但占位置
        }
    }

    private void initSceneChangeReceiver() {
        sceneChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Null until initBottomTextVisible has run.
                if (mTvBindBottomText != null) {
                    if (CustomConfigurationManager.getInstance().getUserRule() == UserRule.CustomerAndServer) {
                        mTvBindBottomText.setVisibility(View.VISIBLE);//说明文字可见
                    } else {
                        mTvBindBottomText.setVisibility(View.INVISIBLE);//隐藏 但是保留位置
                    }
                }
            }
        };
        getActivity().registerReceiver(sceneChangeReceiver, new IntentFilter("com.eldalin.onkioskfsr.action.SCENE_CHANGE"));
    }

    public void setChangeListener(ChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered through the same activity that registered it in onCreateView.
        if (sceneChangeReceiver != null) {
            getActivity().unregisterReceiver(sceneChangeReceiver);
        }
    }
}
