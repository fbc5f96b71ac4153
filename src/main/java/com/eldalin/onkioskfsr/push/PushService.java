/*
 * Keeps one TCP connection to the push server stored in GlobalFileStorage. Each connect attempt
 * closes the previous socket, records the new one in mSocket, and runs on its own daemon thread.
 * That thread sends the init packet, then reads lines and passes each packet to PushBusiness.
 * Status is saved and broadcast only for the socket currently in mSocket, so a dying old
 * connection cannot overwrite the state of its replacement. mSocket and mConnected are guarded by
 * the service's own monitor.
 */
package com.eldalin.onkioskfsr.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.eldalin.onkioskfsr.common.GlobalConstants;
import com.eldalin.onkioskfsr.common.GlobalFileStorage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 推送服务：连接保存的推送服务器地址和端口，发送 AppClientInitPacket，
 * 把收到的报文交给 PushBusiness 处理（在读取线程上），连接状态变化时广播并保存。
 * 断开后不自动重连，由 ServiceBinder.startConnectPushServer() 重连。
 */
public class PushService extends Service {

    private static final String TAG = "PushService";
    /**
     * The value is in milliseconds and is passed to Socket.connect as the timeout.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;

    private ServiceBinder mBinder = new ServiceBinder();
    private PushBusiness mPushBusiness = new PushBusiness();
    private Socket mSocket;
    /**
     * The field is volatile because the binder reads it on callers' threads while the reader
     * thread and closeSocket write it.
     */
    private volatile boolean mConnected;

    public static void startPushService(Context context) {
        context.startService(new Intent(context, PushService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startConnectPushServer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then connects again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        closeSocket();
        // closeSocket has just set mSocket to null, so passing null matches it, and the
        // disconnected state is still saved and broadcast.
        changeConnectionStatus(null, false);
        super.onDestroy();
    }

    public class ServiceBinder extends Binder {

        public boolean isPushServerConnected() {
            return mConnected;
        }

        public void startConnectPushServer() {
            PushService.this.startConnectPushServer();
        }
    }

    /**
     * 关闭当前连接（如有）并在新线程上重新连接
     */
    private void startConnectPushServer() {
        // Closing the old socket makes its reader thread's readLine fail. That thread's later
        // status update is ignored because mSocket already holds the new socket.
        closeSocket();
        final String host = GlobalFileStorage.getPushServerAddress(this);
        final int port = GlobalFileStorage.getPushServerPort(this);
        final Socket socket = new Socket();
        synchronized (this) {
            // The socket is stored before the thread starts, so changeConnectionStatus recognises
            // it as current.
            mSocket = socket;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                connect(socket, host, port);
            }
        }, TAG);
        thread.setDaemon(true);
        thread.start();
    }

    private void connect(Socket socket, String host, int port) {
        try {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            Writer writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
            // The init packet is sent before the state turns connected, so a failed connect or
            // write never reports connected.
            writer.write(new AppClientInitPacket().toLine());
            writer.flush();
            changeConnectionStatus(socket, true);
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String line;
            // The loop ends when the server closes the stream and readLine returns null, or when
            // the socket fails, including when closeSocket closes it from another thread.
            while ((line = reader.readLine()) != null) {
                // Blank or whitespace-only lines are skipped, and every other line is parsed as
                // one packet.
                if (!TextUtils.isEmpty(line.trim())) {
                    handlePacket(line);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "push connection " + host + ":" + port + " closed: " + e);
        }
        try {
            socket.close();
        } catch (Exception ignored) {
        }
        // This runs after both a normal end and a failure, and it is ignored if a newer socket has
        // replaced this one.
        changeConnectionStatus(socket, false);
    }

    private void handlePacket(String line) {
        try {
            PushPacket packet = PushPacket.parse(line);
            // Only the buss header selects the handler. A line that parses to null or has no buss
            // header is dropped.
            String pushApi = packet == null ? null : packet.getHeader("buss");
            if (pushApi != null && mPushBusiness.isInterest(pushApi)) {
                // The packet is handled on the reader thread, so the next line is not read until
                // takeCare returns.
                mPushBusiness.takeCare(pushApi, packet.getContent());
            }
        } catch (Exception e) {
            // Each line fails on its own: a parse or handler error is logged and the connection
            // keeps reading.
            Log.e(TAG, "handle push packet failed: " + line, e);
        }
    }

    /**
     * 只有当前连接的状态变化才广播和保存
     */
    private void changeConnectionStatus(Socket socket, boolean connected) {
        synchronized (this) {
            if (socket != mSocket) {
                return;
            }
            mConnected = connected;
        }
        // Saving and broadcasting run after the lock is released.
        GlobalFileStorage.savePushServiceConnectionStatus(this, connected);
        Intent intent = new Intent(GlobalConstants.PUSH_CONNECTION_STATUS_CHANGE_ACTION);
        intent.putExtra("isConnected", connected);
        sendBroadcast(intent);
    }

    private synchronized void closeSocket() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (Exception ignored) {
            }
            mSocket = null;
        }
        // mConnected is cleared here without saving or broadcasting. Only changeConnectionStatus
        // reports a change.
        mConnected = false;
    }
}
