/*
 * Broadcasts one encoded message to UDP port 8333 on the Wi-Fi subnet once a second. It stops when
 * stopSend is called, a send fails or an hour passes. Any constructor failure leaves the packet
 * null, so run sends nothing. Errors leave this thread only as broadcast intents, which
 * SendErrorReceiver turns into SendListener calls.
 */
package com.eldalin.onkioskfsr.autoactivate;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class SendDatagramThread extends Thread {
    private DatagramSocket sendSocket;
    private DatagramPacket sendPacket;

    private long startSendTime;
    
    private volatile boolean isStop = false;
    
    private Context mContext;

    public SendDatagramThread(Context context, String message) {
        mContext = context;
        try {
            sendSocket = new DatagramSocket(8333);
            sendSocket.setBroadcast(true);
            InetAddress broadcastIP = InetAddress.getByName(Util.getBroadcastAddress(context));
            byte[] data = Util.encode(message);
            sendPacket = new DatagramPacket(data, data.length, broadcastIP, 8333);
        } catch (SocketException e) {
            e.printStackTrace();
            sendBroadcast(SendListener.SOCKET_ERROR);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            sendBroadcast(SendListener.ENCODE_ERROR);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            sendBroadcast(SendListener.BROADCAST_IP_ERROR);
        }
    }
    
    /**
     * The loop sees the flag only after the current one-second sleep, so one more send can follow.
     */
    public void stopSend() {
        isStop = true;
    }
    
    /**
     * 3600000 ms is one hour. Before run sets startSendTime it is 0, so this returns true until
     * the thread starts.
     */
    public boolean isSendTimeOut() {
        return System.currentTimeMillis() - startSendTime >= 3600000L;
    }

    @Override
    public void run() {
        startSendTime = System.currentTimeMillis();
        // A null packet from a failed constructor skips the loop, and the socket is closed below.
        while (!isStop && !isSendTimeOut() && sendPacket != null) {
            try {
                sendSocket.send(sendPacket);
                Log.i(SendDatagramThread.class.getSimpleName(), "广播消息发送成功");
                SystemClock.sleep(1000);
            } catch (IOException e) {
                e.printStackTrace();
                isStop = true;
                sendBroadcast(SendListener.SEND_ERROR);
            }
        }
        // Checked again after the loop, so a stop or a send error within the hour reports no
        // timeout.
        if (isSendTimeOut()) {
            sendBroadcast(SendListener.TIME_OUT_ERROR);
        }
        if (sendSocket != null && !sendSocket.isClosed()) {
            sendSocket.close();
            sendSocket = null;
        }
    }
    
    private void sendBroadcast(int errorCode) {
        Intent intent = new Intent("com.eldalin.onkioskfsr.send.activate.error");
        intent.putExtra("error.code", errorCode);
        mContext.sendBroadcast(intent);
    }
}
