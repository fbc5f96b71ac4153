/*
 * Robolectric tests that point ActivateManager at a loopback HttpServer, which answers every path
 * with the current mReply, and check how each reply body becomes a listener outcome. checkStatus
 * and checkLimit set the reply, clear mOutcome, start the call and poll with await. Outcomes are
 * text such as "activated 88" or a type code followed by the message. The last test checks the
 * activation packet codec and the broadcast address in Util and needs no server.
 */
package com.eldalin.onkioskfsr.autoactivate;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.GlobalFileStorage;
import com.eldalin.onkioskfsr.common.entity.RespPadInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * How ActivateManager classifies the activation replies, and the UDP activation packet.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    private HttpServer mServer;
    /**
     * Written by the test thread and read by the server's handler thread, hence volatile.
     */
    private volatile String mReply;
    private String mOutcome;

    @Before
    public void startReplier() throws IOException {
        // Port 0 lets the system pick a free port, which is read back when the ERP address is
        // saved.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = mReply.getBytes("UTF-8");
                // In the JDK server a length of -1 means no body, so an empty reply sends a 200
                // without a body.
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        mServer.start();
        GlobalFileStorage.saveErpServerAddress(DinnerApplication.getInstance(),
                "http://127.0.0.1:" + mServer.getAddress().getPort());
    }

    @After
    public void stopReplier() {
        mServer.stop(0);
    }

    private String checkStatus(String reply) throws InterruptedException {
        mReply = reply;
        mOutcome = null;
        ActivateManager.getInstance().checkActivateStatus(new ActivateManager.OnCheckActivateListener() {
            @Override
            public void onActivated(RespPadInfo respPadInfo) {
                mOutcome = "activated " + respPadInfo.getShopId();
            }

            @Override
            public void onUnActivated(int type, String message) {
                mOutcome = type + " " + message;
            }
        });
        return await();
    }

    private String checkLimit(String reply) throws InterruptedException {
        mReply = reply;
        mOutcome = null;
        ActivateManager.getInstance().checkActivateLimit("1", new ActivateManager.OnCheckActivateLimitListener() {
            @Override
            public void canActivate() {
                mOutcome = "can";
            }

            @Override
            public void cannotActivate(int type, String message) {
                mOutcome = type + " " + message;
            }
        });
        return await();
    }

    private String await() throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 s; each round runs what has been posted to the main
        // looper so that callbacks delivered there can fire, and null comes back if none did.
        for (int i = 0; i < 250 && mOutcome == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return mOutcome;
    }

    @Test
    public void activationReplyOutcomes() throws Exception {
        assertEquals("activated 88", checkStatus("{\"status\":0,\"shopId\":\"88\"}"));
        // An empty body gives type 1 with no message, code 2101 gives type 3 with the app's own
        // text, and code 2000 gives type 2 with the server's message.
        assertEquals("1 null", checkStatus(""));
        assertEquals("3 " + DinnerApplication.getInstance().getString(R.string.activate_no_init_info),
                checkStatus("{\"status\":1,\"code\":\"2101\"}"));
        assertEquals("2 unknown device", checkStatus("{\"status\":1,\"code\":\"2000\",\"message\":\"unknown device\"}"));
        // With the server stopped the request cannot connect, so this reply is never read and the
        // outcome is type 0.
        mServer.stop(0);
        assertEquals("0 null", checkStatus("{\"status\":0}"));
    }

    @Test
    public void limitAllowsOnlyWhileUsedPointsAreBelowTotal() throws Exception {
        // Using 1 of 2 points allows activation; 2 of 2 gives type 3, missing content gives type
        // 1, and status 1001 gives type 2 with the server's message.
        assertEquals("can", checkLimit("{\"status\":1000,\"content\":{\"totalPointCount\":2,\"usedPointCount\":1}}"));
        assertEquals("3 null", checkLimit("{\"status\":1000,\"content\":{\"totalPointCount\":2,\"usedPointCount\":2}}"));
        assertEquals("1 null", checkLimit("{\"status\":1000,\"content\":null}"));
        assertEquals("2 refused", checkLimit("{\"status\":1001,\"message\":\"refused\"}"));
    }

    @Test
    public void activationPacketRoundTripAndBroadcastAddress() throws Exception {
        byte[] packet = Util.encode("店铺88");
        // ReceiveDatagramThread decodes its whole 8 KB receive buffer
        assertEquals("店铺88", Util.decode(Arrays.copyOf(packet, 8 * 1024)));
        assertNull(Util.decode("some other datagram on port 8333".getBytes("UTF-8")));

        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = (23 << 24) | (1 << 16) | (168 << 8) | 192; // 192.168.1.23, little-endian as Android gives it
        dhcp.netmask = (0 << 24) | (255 << 16) | (255 << 8) | 255;  // 255.255.255.0
        Context app = DinnerApplication.getInstance();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // The mask leaves only the last octet open, so the expected broadcast keeps the first
        // three octets and sets that one to 255.
        assertEquals("192.168.1.255", Util.getBroadcastAddress(app));
    }
}
