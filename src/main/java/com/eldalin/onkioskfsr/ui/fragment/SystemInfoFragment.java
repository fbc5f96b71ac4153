/*
 * Shows a read-only panel of shop and device details and keeps a push-server status row up to
 * date. onCreateView looks up the views, wires the retry tap, fills the fields from the
 * application's pad info, table info and waiter record, and then binds to PushService; onDestroy
 * undoes the binding. Connection state reaches setPushConnectionView from three places: the
 * service binding callback, a status broadcast and the retry tap. All three use the same codes: 1
 * for connected, -1 for failed and 0 for connecting.
 */
package com.eldalin.onkioskfsr.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.GlobalFileStorage;
import com.eldalin.onkioskfsr.common.entity.RespPadInfo;
import com.eldalin.onkioskfsr.common.entity.TradeLabel;
import com.eldalin.onkioskfsr.common.entity.UserInfo;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableInfoUI;
import com.eldalin.onkioskfsr.push.PushService;
import com.eldalin.onkioskfsr.trade.TradeManager;
import com.eldalin.onkioskfsr.util.SystemUtil;

public class SystemInfoFragment extends UmengFragment {

    /**
     * These are assigned only in initView, so every method that writes to them, the public setters
     * included, needs onCreateView to have run first.
     */
    private TextView mTvShopId, mTvWaiter, mTvUsage, mTvWifi, mTvUrl, mTvV, mTvDeviceid, mTvDeviceCode, mTvConnectionPrompt, mTvConnectionUrl, mTvTabCode;
    /**
     * Kept as a plain View because only its visibility and click listener are used; it is the
     * retry control shown after a failed connection.
     */
    private View mTvConnection;
    private TextView mOrderId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so no layout params from the container are applied to the
        // root view.
        View v = inflater.inflate(R.layout.frm_sysinfo, null);
        initView(v);
        initEvent();
        // process needs the fields set by initView, and bindPushService can call
        // setPushConnectionView as soon as the binding completes, so the views must exist before
        // the binding starts.
        process();
        bindPushService();
        return v;
    }

    @Override
    public void onResume() {
        // Refreshed on every resume rather than once, so a change to the current trade is shown
        // when the fragment comes back.
        mOrderId.setText(getCurrentTradeNo());
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receiver and the binding registered in onCreateView; both calls go through
        // getActivity(), so the fragment must still be attached here.
        unBindPushService();
    }

    /**
     * 推送连接本地服务
     */
    private PushService.ServiceBinder pushBinder;
    /**
     * Created in bindPushService and unregistered in unBindPushService; the same instances must be
     * passed to both calls.
     */
    private BroadcastReceiver pushConnectionReceiver;
    private ServiceConnection pushConnection;

    private void bindPushService() {
        // 监听
        pushConnectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra counts as disconnected, which shows the failure
                // prompt and the retry control.
                boolean isConnected = intent.getBooleanExtra("isConnected", false);
                setPushConnectionView(isConnected ? 1 : -1);
            }
        };
        getActivity().registerReceiver(pushConnectionReceiver, new IntentFilter("com.eldalin.onkioskfsr.action.PUSH_CONNECTION_STATUS_CHANGE"));

        // service binder
        pushConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Kept so the retry tap can query and restart the connection; it stays null until
                // the binding completes, and until then the tap does nothing.
                pushBinder = (PushService.ServiceBinder) service;
                setPushConnectionView(pushBinder.isPushServerConnected() ? 1 : -1);
            }
        };
        Intent serviceIntent = new Intent(getActivity(), PushService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running.
        getActivity().bindService(serviceIntent, pushConnection, Context.BIND_AUTO_CREATE);
    }

    private void unBindPushService() {
        getActivity().unregisterReceiver(pushConnectionReceiver);
        getActivity().unbindService(pushConnection);
    }


    private void initView(View v) {
        mTvShopId = (TextView) v.findViewById(R.id.tvShopid);
        mTvTabCode = (TextView) v.findViewById(R.id.tvTabCode);
        mOrderId = (TextView) v.findViewById(R.id.tvOrderid);
        mTvWaiter = (TextView) v.findViewById(R.id.tvWaiter);
        mTvUsage = (TextView) v.findViewById(R.id.tvUsage);
        mTvWifi = (TextView) v.findViewById(R.id.tvWifi);
        mTvUrl = (TextView) v.findViewById(R.id.tvUrl);
        mTvV = (TextView) v.findViewById(R.id.tvV);
        mTvDeviceid = (TextView) v.findViewById(R.id.tvDeviceid);
        mTvDeviceCode = (TextView) v.findViewById(R.id.tvDeviceCode);
        mTvConnection = v.findViewById(R.id.tvConnection);
        mTvConnectionPrompt = (TextView) v.findViewById(R.id.tvConnectionPrompt);
        mTvConnectionUrl = (TextView) v.findViewById(R.id.tvConnectionUrl);
    }

    /**
     * 设置推送连接View
     *
     * @param connectionStatus 1连接成功，-1连接失败，0正在连接
     */
    private void setPushConnectionView(int connectionStatus) {
        // Any other value leaves both views as they were. Code 0 hides the retry control while an
        // attempt is pending, and the result is shown when a status broadcast arrives.
        if (connectionStatus == 1) {
            mTvConnectionPrompt.setVisibility(View.GONE);
            mTvConnection.setVisibility(View.GONE);
        } else if (connectionStatus == -1) {
            mTvConnectionPrompt.setVisibility(View.VISIBLE);
            mTvConnectionPrompt.setText(R.string.connect_server_failed);
            mTvConnection.setVisibility(View.VISIBLE);
        } else if (connectionStatus == 0) {
            mTvConnectionPrompt.setVisibility(View.VISIBLE);
            mTvConnectionPrompt.setText(R.string.connecting_server);
            mTvConnection.setVisibility(View.GONE);
        }
    }

    private void initEvent() {
        mTvConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the service is bound the tap is ignored. If the server is already
                // connected, the prompt is just hidden; otherwise a reconnect starts and the
                // connecting prompt takes the place of the retry control.
                if (pushBinder != null) {
                    if (pushBinder.isPushServerConnected()) {
                        setPushConnectionView(1);
                    } else {
                        pushBinder.startConnectPushServer();
                        setPushConnectionView(0);
                    }
                }
            }
        });
    }

    /**
     * 获取当前交易号
     */
    private String getCurrentTradeNo() {
        TradeLabel label = TradeManager.getInstance().getValidTradeLabel();
        // Falls back to the app's empty-text string when there is no valid trade label.
        return label != null ? label.getTradeNo() : getString(R.string.app_empty_text);
    }

    private void process() {
        RespPadInfo info = DinnerApplication.getInstance().getPadInfo();
        // Without pad info only the push address below is filled, and every other field keeps what
        // the layout shows.
        if (info != null) {
            mTvShopId.setText(info.getShopId());
            // Cleared first so the field shows the empty-text string when getLocalWaiterInfo finds
            // no waiter record.
            mTvWaiter.setText(R.string.app_empty_text);
            mTvUsage.setText(info.getBindDeviceTypeFormatString());
            mTvWifi.setText(SystemUtil.getConnectWifiSsid());
            mTvUrl.setText(info.getSyncUrl());
            mTvV.setText(SystemUtil.getVersionName());
            mTvDeviceid.setText(info.getDeviceID());
            mTvDeviceCode.setText(info.getTabletNumber());
            mTvTabCode.setText(R.string.app_empty_text);
            TableInfoUI tabInfo = DinnerApplication.getInstance().getTabInfo();
            if (tabInfo != null) {
                String name = tabInfo.getTableName();
                // A null or empty table name leaves the empty-text string in place.
                if (!TextUtils.isEmpty(name)) {
                    mTvTabCode.setText("" + name);
                }
            }
            getLocalWaiterInfo();
        }
        // Set whether or not pad info exists.
        mTvConnectionUrl.setText(GlobalFileStorage.getPushServerAddress(getActivity()));
    }


    private void getLocalWaiterInfo() {
        UserInfo info = UserInfo.getWaiterInfo();
        if (info != null) {
            mTvWaiter.setText(info.userName);
        }

    }

    /**
     * Like setWaiterName, this can be used only after onCreateView has assigned the views.
     */
    public void setTabName(String tabName) {
        mTvTabCode.setText(tabName);
    }

    public void setWaiterName(String waiterName) {
        mTvWaiter.setText(waiterName);
    }
}
