/*
 * Relays the send thread's error broadcasts to a SendListener, reading the code from the
 * error.code extra.
 */
package com.eldalin.onkioskfsr.autoactivate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SendErrorReceiver extends BroadcastReceiver {
    private SendListener sendListener;

    public SendErrorReceiver(SendListener sendListener) {
        this.sendListener = sendListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.eldalin.onkioskfsr.send.activate.error".equals(intent.getAction())) {
            if (sendListener != null) {
                // A missing extra is reported as SOCKET_ERROR, and a null listener drops the
                // broadcast.
                int errorCode = intent.getIntExtra("error.code", SendListener.SOCKET_ERROR);
                sendListener.error(errorCode);
            }
        }
    }

}
