/*
 * Bound service that runs at most one SendDatagramThread at a time to send an activation message,
 * controlled by clients through the ActivateBinder returned from onBind. While the service exists
 * it listens for the send-error broadcast action and stops itself on code 1007. onDestroy stops
 * any running sender and unregisters that listener.
 */
package com.eldalin.onkioskfsr.autoactivate;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * Des:自动激活服务
 */
public class ActivateService extends Service {

    private SendDatagramThread sendDatagramThread;

    private ActivateBinder binder = new ActivateBinder(this);

    private SendErrorReceiver receiver;

    /**
     * 发送激活消息
     */
    public void sendActivateMessage(String activateMessage) {
        // A call made while a sender is still alive is ignored, message included.
        if (!isSendingActivate()) {
            sendDatagramThread = new SendDatagramThread(this, activateMessage);
            sendDatagramThread.start();
        }
    }

    /**
     * 是否正在发送激活广播
     */
    public boolean isSendingActivate() {
        if (sendDatagramThread != null && sendDatagramThread.isAlive()) {
            return true;
        }
        return false;
    }

    /**
     * 关闭广播发送者
     */
    public void stopSendActivate() {
        if (sendDatagramThread != null && sendDatagramThread.isAlive()) {
            sendDatagramThread.stopSend();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * 注册广播
     */
    private void registerBroadcast() {
        receiver = new SendErrorReceiver(new SendListener() {
            @Override
            public void error(int code) {
                // 1007: 发送出错
                if (code == 1007) {
                    stopSelf();
                }
            }
        });
        IntentFilter intentFilter = new IntentFilter(ActivateConfig.ACTION_SEND_ACTIVATE_ERROR);
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
        // long as the service.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerBroadcast();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSendActivate();
        unregisterReceiver(receiver);
    }
}
