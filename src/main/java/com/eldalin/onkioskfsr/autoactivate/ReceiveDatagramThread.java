/*
 * Waits on UDP port 8333 for one datagram that Util.decode accepts, posts its text to the Handler
 * as RECEIVE_SUCCESS, then ends. The constructor binds the socket, run loops on receive, and
 * stopReceive closes the socket, both on request and when run exits. The volatile flag and socket
 * field let another thread end the loop. Failures reach the caller only as SOCKET_ERROR or
 * RECEIVE_ERROR messages.
 */
package com.eldalin.onkioskfsr.autoactivate;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class ReceiveDatagramThread extends Thread {
    private volatile DatagramSocket receiveSocket;
    private DatagramPacket receivePacket;
    
    private volatile boolean isStop = false;
    
    private Handler mHandler;

    public ReceiveDatagramThread(Handler handler) {
        mHandler = handler;
        try {
            receiveSocket = new DatagramSocket(8333);
            // If no packet arrives for 60 seconds, receive throws a timeout and the thread ends
            // with RECEIVE_ERROR.
            receiveSocket.setSoTimeout(60 * 1000);
        } catch (SocketException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(ReceiveListener.SOCKET_ERROR);
        }
    }

    /**
     * Closing the socket while run is blocked in receive makes receive throw, so an outside stop
     * also posts RECEIVE_ERROR.
     */
    public synchronized void stopReceive() {
        isStop = true;
        if (receiveSocket != null && !receiveSocket.isClosed()) {
            receiveSocket.close();
            receiveSocket = null;
        }
    }

    @Override
    public void run() {
        while (!isStop) {
            byte[] buf = new byte[8 * 1024];
            receivePacket = new DatagramPacket(buf, buf.length);
            try {
                // Read the field once, because stopReceive may null it between the check and the
                // receive. Null also covers a constructor that failed to bind.
                DatagramSocket socket = receiveSocket;
                if (socket == null) {
                    break;
                }
                socket.receive(receivePacket);
                byte[] data = receivePacket.getData();
                // getData returns the whole 8192-byte buffer, but decode reads only the flag,
                // length byte and content. A null result means a packet without the flag, and the
                // loop waits again.
                String message = Util.decode(data);
                if (message != null) {
                    Message msg = Message.obtain();
                    msg.what = ReceiveListener.RECEIVE_SUCCESS;
                    msg.obj = message;
                    mHandler.sendMessage(msg);
                    isStop = true;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                isStop = true;
                mHandler.sendEmptyMessage(ReceiveListener.ENCODE_ERROR);
            } catch (IOException e) {
                e.printStackTrace();
                isStop = true;
                mHandler.sendEmptyMessage(ReceiveListener.RECEIVE_ERROR);
            }
        }
        stopReceive();
    }
}
