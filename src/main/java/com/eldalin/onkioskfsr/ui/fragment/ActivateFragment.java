/*
 * Shows a switch that turns activation sending on and off through ActivateService. onCreateView
 * wires the switch, registers a receiver for the send-error broadcast and binds the service. When
 * the binding connects, the binder sets the switch to the service's current state, and
 * onDestroyView removes both the receiver and the binding. Checking the switch requires Wi-Fi,
 * asks the binder to start sending for the current shop and starts the service; unchecking stops
 * both. Any change made from code that flips the switch runs the same listener as a user tap.
 */
package com.eldalin.onkioskfsr.ui.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.autoactivate.ActivateBinder;
import com.eldalin.onkioskfsr.autoactivate.ActivateService;
import com.eldalin.onkioskfsr.autoactivate.SendErrorReceiver;
import com.eldalin.onkioskfsr.autoactivate.SendListener;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.util.SystemUtil;
import com.eldalin.onkioskfsr.util.ToastUtils;

public class ActivateFragment extends UmengFragment {

    private CheckBox checkBox;
    private ActivateBinder binder;
    private SendErrorReceiver receiver;
    private ServiceConnection connection;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frm_activate, null);
        initCheckBox(view);
        registerBroadcast();
        bindService();
        return view;
    }

    private void bindService() {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binder stays null until this callback runs, which is why the switch listener
                // tests it before each use.
                ActivateFragment.this.binder = (ActivateBinder) service;
                if (checkBox != null) {
                    // If this flips the switch, its listener runs. A true state then calls
                    // startSend and startService again, still subject to the Wi-Fi check.
                    checkBox.setChecked(binder.isOpenActivate());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // BIND_AUTO_CREATE creates the service only for the binding. The separate startService
        // call made on check keeps it running after this fragment unbinds, until stopService is
        // called.
        getActivity().bindService(new Intent(getActivity(), ActivateService.class), connection, Context.BIND_AUTO_CREATE);
    }

    private void startService() {
        Intent intent = new Intent(getActivity(), ActivateService.class);
        getActivity().startService(intent);
    }

    private void stopService() {
        Intent intent = new Intent(getActivity(), ActivateService.class);
        getActivity().stopService(intent);
    }

    private void registerBroadcast() {
        receiver = new SendErrorReceiver(new SendListener() {
            @Override
            public void error(int errorCode) {
                if (checkBox != null) {
                    checkBox.setChecked(false);
                }
                // Unchecking above runs the switch listener, which stops sending and the service.
                // Error code 1007 gets that same reset but no toast.
                if (errorCode != 1007) {
                    ToastUtils.showToast(getString(R.string.send_activate_error));
                }
            }
        });
        IntentFilter filter = new IntentFilter("com.eldalin.onkioskfsr.send.activate.error");
        // The receiver is registered on the activity, so onDestroyView must unregister it there.
        // Each new view registers a new receiver and a new binding.
        getActivity().registerReceiver(receiver, filter);
    }

    private void initCheckBox(View view) {
        checkBox = (CheckBox) view.findViewById(R.id.activate_switch);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (SystemUtil.isWifiConnected(getActivity())) {
                        // Before the binding connects, only the service is started and no
                        // startSend call is made.
                        if (binder != null) {
                            binder.startSend(DinnerApplication.getInstance().getShopId());
                        }
                        startService();
                    } else {
                        if (checkBox != null) {
                            // Unchecking here re-enters this listener with false, which calls
                            // stopSend and stopService.
                            checkBox.setChecked(false);
                        }
                        ToastUtils.showToast(getString(R.string.send_activate_error2));
                    }
                } else {
                    if (binder != null) {
                        binder.stopSend();
                    }
                    stopService();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(receiver);
        getActivity().unbindService(connection);
    }
}
