/*
 * Lets clients bound to ActivateService query, start and stop its activation broadcast; each call
 * forwards directly to the service passed in at construction.
 */
package com.eldalin.onkioskfsr.autoactivate;

import android.os.Binder;

/**
 * Des:后台发送激活广播消息Service的Binder
 */
public class ActivateBinder extends Binder{

    private ActivateService service;

    public ActivateBinder(ActivateService service) {
        this.service = service;
    }

    /**
     * 发送广播是否已经打开
     */
    public boolean isOpenActivate() {
        return service.isSendingActivate();
    }

    /**
     * 关闭发送广播
     */
    public void stopSend() {
        service.stopSendActivate();
    }

    /**
     * 打开发送广播
     */
    public void startSend(String activateMessage) {
        service.sendActivateMessage(activateMessage);
    }
}
