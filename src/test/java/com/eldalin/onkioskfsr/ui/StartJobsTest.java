package com.eldalin.onkioskfsr.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.autoactivate.SendDatagramThread;
import com.eldalin.onkioskfsr.common.entity.DishShop;
import com.eldalin.onkioskfsr.common.entity.Tables;
import com.eldalin.onkioskfsr.common.entity.enums.ClearStatus;
import com.eldalin.onkioskfsr.db.CalmDatabaseHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import standin.KioskHost;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start and activation (jobs A.3–A.5; the loading chain is LoaderActivityTest's, the push connection SettingsJobsTest's),
 * time-outs back to the start screen (66) and push refreshes (67).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.eldalin.onkioskfsr.ui.view.TimeOutRelativeLayout") // its idle check reads the looper clock
public class StartJobsTest {
    private static final String DATA = "stubs/server/data.json";
    private static final byte[] FLAG = "#!this.string.is.a.message.flag!#".getBytes(StandardCharsets.UTF_8);

    private StandIn server;
    private KioskHost host;

    @After
    public void stopServer() {
        server.stop();
    }

    private Activity startRegistered(String data, String screen) throws Exception {
        server = StandIn.start(data, KioskHost.DEVICE_MAC);
        host = new KioskHost().launch();
        return host.runUntil(screen, 60);
    }

    /** A.5 (gate G6): a forced update closes the loader instead of loading. */
    @Test
    public void forcedUpdateEndsStart() throws Exception {
        JsonObject version = JsonParser.parseString(
                "{\"versionCode\":999,\"versionName\":\"9.9\",\"downloadUrl\":\"\",\"forceUpdate\":1}").getAsJsonObject();
        JsonObject data = JobFixture.defaultData();
        data.add("appVersion", version);
        startRegistered(JobFixture.write(data), "[screen] (none)");
        assertNull(host.current());
    }

    /** G1: "quit" on the activation dialog closes the loader. */
    @Test
    public void activationDialogQuitCloses() throws Exception {
        server = StandIn.start(DATA);
        host = new KioskHost().launch();
        host.runUntil("[dialog]", 30);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        host.runUntil("[screen] (none)", 5);
        assertNull(host.current());
    }

    /** A.3: "activate" listens on UDP 8333; a sibling's framed shop id leads to the quota check, which the shop has not bought. */
    @Test
    public void siblingMessageActivatesUpToRefusedQuota() throws Exception {
        server = StandIn.start(DATA);
        host = new KioskHost().launch();
        host.runUntil("[dialog]", 30);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        Activity loader = host.runUntil(text(R.string.loader_tip2), 5);

        DatagramSocket sibling = new DatagramSocket();
        try {
            send(sibling, "810001".getBytes(StandardCharsets.UTF_8)); // no flag: ignored
            host.runUntil("[dialog]", 2);
            assertFalse(JobFixture.lastScreen(host).contains("[dialog]"));
            byte[] shopId = "810001".getBytes(StandardCharsets.UTF_8);
            byte[] framed = new byte[FLAG.length + 1 + shopId.length];
            System.arraycopy(FLAG, 0, framed, 0, FLAG.length);
            framed[FLAG.length] = (byte) shopId.length;
            System.arraycopy(shopId, 0, framed, FLAG.length + 1, shopId.length);
            send(sibling, framed);
        } finally {
            sibling.close();
        }
        host.runUntil(text(R.string.activate_error_info), 10);
        assertTrue(JobFixture.lastScreen(host).contains(loader.getString(R.string.activate_error)));
        assertEquals(0, server.store().state().getAsJsonArray("devices").size());
    }

    /** A.4: the settings switch broadcasts the shop id over Wi-Fi to the subnet's broadcast address (here 127.0.0.1). */
    @Test
    public void settingsSwitchSendsShopIdOverWifi() throws Exception {
        CheckBox checkBox = openActivateSwitch();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f; // 127.0.0.1, low byte first
        dhcp.netmask = 0xffffffff;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        checkBox.performClick();
        host.runUntil(null, 1);
        assertTrue(checkBox.isChecked());
        // the sender holds UDP 8333 on every address (as the listener would), so what reaches 127.0.0.1:8333 is read from its socket
        DatagramSocket socket = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof SendDatagramThread) {
                Field field = SendDatagramThread.class.getDeclaredField("sendSocket");
                field.setAccessible(true);
                socket = (DatagramSocket) field.get(thread);
            }
        }
        socket.setSoTimeout(3000);
        DatagramPacket packet = new DatagramPacket(new byte[256], 256);
        socket.receive(packet);
        String received = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
        assertEquals(new String(FLAG, StandardCharsets.UTF_8) + (char) 6 + "810001", received);
        assertTrue(packet.getAddress().isLoopbackAddress());

        checkBox.performClick();
        host.runUntil(null, 2);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertFalse(thread instanceof SendDatagramThread);
        }
    }

    /** A.4: without Wi-Fi the switch springs back with a toast and nothing is sent. */
    @Test
    public void settingsSwitchWithoutWifiSpringsBack() throws Exception {
        CheckBox checkBox = openActivateSwitch();
        checkBox.performClick();
        host.runUntil(null, 1);
        assertFalse(checkBox.isChecked());
        assertEquals(checkBox.getContext().getString(R.string.send_activate_error2), ShadowToast.getTextOfLatestToast());
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertFalse(thread instanceof SendDatagramThread);
        }
    }

    /** 66: five idle minutes on the order screen with nothing ordered count down 15 s, then back to the start screen. */
    @Test
    public void idleOrderScreenCountsDownBackToStart() throws Exception {
        startRegistered(DATA, "[screen] BeginActivity");
        JobFixture.bindTable();
        host.current().findViewById(R.id.begin_main_prompt).performClick();
        host.runUntil(text(R.string.input_person_count), 10);
        JobFixture.enterNumber(ShadowDialog.getLatestDialog(), "2");
        Activity order = host.runUntil("[screen] OrderDishActivity", 30);
        assertTrue(order instanceof OrderDishActivity);

        ShadowChoreographer.setPaused(true); // the countdown's ring animation follows the looper clock instead of dragging it on
        String countdown = String.format(order.getString(R.string.timeout_tip3), 14);
        idleFiveMinutes(order);
        assertTrue(host.runUntil(countdown, 2) instanceof OrderDishActivity);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick(); // a tap stays
        idleFiveMinutes(order);
        assertTrue(host.runUntil(countdown, 2) instanceof OrderDishActivity);
        shadowOf(Looper.getMainLooper()).idleFor(15, TimeUnit.SECONDS);
        assertTrue(host.runUntil("[screen] BeginActivity", 5) instanceof BeginActivity);
    }

    /**
     * A last touch, then five minutes on the looper clock. The idle check is a timer thread ticking each real second that
     * reads this clock and fires in the second past the five minutes: the clock creeps on until it has, then leaves that second.
     */
    private static void idleFiveMinutes(Activity screen) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        View root = screen.findViewById(R.id.root);
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.MINUTES);
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS); // past that second (its end is inclusive)
    }

    /** 67: a dish sold out in the back office reaches the kiosk by push (/sync/notify) and is reloaded. */
    @Test
    public void pushedDishChangeIsReloaded() throws Exception {
        startRegistered(DATA, "[screen] BeginActivity");
        host.runUntil(null, 1);
        call("/stand-in/dish/soldout?brandDishId=1001");
        host.runUntil(null, 2);
        DishShop dish = CalmDatabaseHelper.getHelper(RuntimeEnvironment.getApplication()).getDao(DishShop.class)
                .queryBuilder().where().eq("brand_dish_id", 1001L).queryForFirst();
        assertEquals(ClearStatus.CLEAR, dish.getClearStatus());
        assertTrue(broadcast("action_push_dish_changed"));
    }

    /** 67: a table renamed in the back office reaches the kiosk by push (/on_mobile/table_change) and is reloaded. */
    @Test
    public void pushedTableChangeIsReloaded() throws Exception {
        startRegistered(DATA, "[screen] BeginActivity");
        host.runUntil(null, 1);
        call("/stand-in/table/rename?id=22&tableName=B02");
        host.runUntil(null, 2);
        Tables table = CalmDatabaseHelper.getHelper(RuntimeEnvironment.getApplication()).getDao(Tables.class)
                .queryBuilder().where().eq("id", 22L).queryForFirst();
        assertEquals("B02", table.getTableName());
        assertTrue(broadcast("action_push_table_changed"));
    }

    private CheckBox openActivateSwitch() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        startRegistered(DATA, "[screen] BeginActivity");
        host.current().findViewById(R.id.shop_logo).performLongClick();
        Activity settings = host.runUntil("[screen] PadInfoActivity", 10);
        settings.findViewById(R.id.ll_activate).performClick();
        host.runUntil(settings.getString(R.string.activate_switch), 5);
        return (CheckBox) settings.findViewById(R.id.activate_switch);
    }

    private static boolean broadcast(String action) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private static void send(DatagramSocket socket, byte[] data) throws Exception {
        socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 8333));
    }

    /** The stand-in's own back-office actions, over its HTTPS port. */
    private static String call(String path) throws Exception {
        InputStream in = new URL("https://calm4.service.example" + path).openStream();
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
