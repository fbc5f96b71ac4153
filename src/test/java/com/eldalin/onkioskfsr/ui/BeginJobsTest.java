package com.eldalin.onkioskfsr.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.callwaiter.CallWaiterManager;
import com.eldalin.onkioskfsr.trade.TradeManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.KioskHost;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The guest start screen (jobs.md C.18, C.19, C.21, C.22, the game button) and the call waiter (I.64, I.65). */
@RunWith(RobolectricTestRunner.class)
public class BeginJobsTest {
    private StandIn server;
    private KioskHost host;

    @After
    public void stopServer() {
        server.stop();
    }

    /** The device is registered, table A01 bound and waiter 张三 stored (as the settings jobs leave them); the start screen shows. */
    private Activity begin() throws Exception {
        server = StandIn.start("stubs/server/data.json", "02:00:00:00:00:00");
        JobFixture.bindTableAndWaiter();
        host = new KioskHost().launch();
        host.runUntil("[screen] BeginActivity", 60);
        assertTrue(host.current() instanceof BeginActivity);
        return host.current();
    }

    private void waitForToast(int resId, int seconds) throws Exception {
        String text = RuntimeEnvironment.getApplication().getString(resId);
        for (int i = 0; i < seconds && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            host.runUntil("\u0000", 1);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startScreenShowsBoundTableAndWaiter() throws Exception {
        begin();
        String screen = JobFixture.lastScreen(host);
        assertTrue(screen, screen.contains("桌台：A01") && screen.contains("服务员：张三") && screen.contains("开始点餐"));
    }

    @Test
    public void startOrderAsksPersonCountThenOpensOrdering() throws Exception {
        Activity begin = begin();
        begin.findViewById(R.id.begin_main_prompt).performClick();
        host.runUntil("请输入就餐人数", 20);
        Dialog keypad = ShadowDialog.getLatestDialog();
        keypad.findViewById(R.id.dialog_confirm).performClick(); // nothing typed: stays open
        assertTrue(keypad.isShowing());
        JobFixture.enterNumber(keypad, "3");
        host.runUntil("[screen] OrderDishActivity", 60);
        assertTrue(host.current() instanceof OrderDishActivity);
        assertEquals(3, host.current().getIntent().getIntExtra("customerNum", 0));
    }

    @Test
    public void billWithNoDishesOnlyToasts() throws Exception {
        Activity begin = begin();
        begin.findViewById(R.id.shopping_cart_layout).performClick();
        waitForToast(R.string.bill_empty, 3);
        assertNull(shadowOf(begin).peekNextStartedActivity());
    }

    @Test
    public void gameButtonDialogKeepsOrderingOrQuitsHome() throws Exception {
        Activity begin = begin();
        begin.findViewById(R.id.play_game_btn).performClick();
        host.runUntil("该功能暂未开放", 5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_confirm).performClick(); // keep ordering
        assertTrue(!dialog.isShowing() && host.current() == begin);
        host.runUntil("\u0000", 3); // the button takes taps again
        begin.findViewById(R.id.play_game_btn).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_cancel).performClick(); // quit to the home screen
        Intent home = shadowOf(begin).getNextStartedActivity();
        assertTrue(!dialog.isShowing() && home.hasCategory(Intent.CATEGORY_HOME));
    }

    /** The customer-center panel folds its buttons after a while: a tap on it unfolds them, then call waiter and a reason. */
    private void callWaiter(Activity begin, int reasonId) throws Exception {
        if (!begin.findViewById(R.id.call_waiter_btn).isClickable()) {
            begin.findViewById(R.id.member_center_main_layout).performClick();
            host.runUntil("\u0000", 1);
        }
        assertTrue(begin.findViewById(R.id.call_waiter_btn).isClickable());
        begin.findViewById(R.id.call_waiter_btn).performClick();
        begin.findViewById(reasonId).performClick();
    }

    @Test
    public void callWaiterIsSentOnceAndTheConfirmationComesByPush() throws Exception {
        Activity begin = begin();
        callWaiter(begin, R.id.call_waiter_cuicai);
        waitForToast(R.string.call_waiter_success, 10);
        JsonArray calls = server.store().state().getAsJsonArray("calls");
        assertEquals(1, calls.size());
        JsonObject call = calls.get(0).getAsJsonObject();
        assertEquals(21, call.get("tableId").getAsLong());
        assertEquals("1", call.get("contentCode").getAsString());

        // a second call while the first waits is refused by the server, the guest sees the same prompt
        ShadowToast.reset();
        callWaiter(begin, R.id.call_waiter_other);
        waitForToast(R.string.call_waiter_success, 10);
        assertEquals(1, server.store().state().getAsJsonArray("calls").size());

        // the waiter confirms: /sync/notify callWaiter -> query -> CALL_WAITER_CONFIRM -> shown
        for (int i = 0; i < 20 && server.store().pushConnections().isEmpty(); i++) {
            host.runUntil("\u0000", 1);
        }
        assertTrue(server.store().confirmCallWaiter(call.get("uuid").getAsString()));
        waitForToast(R.string.call_waiter_confirmed, 10);
        assertEquals(CallWaiterManager.CALL_WAITER_STATUS_WAITER_CONFIRMED, CallWaiterManager.getInstance().getStatus());
    }

    @Test
    public void videoButtonPlaysTheVideoOfTheMultiFileSettings() throws Exception {
        Activity begin = begin();
        assertEquals(View.GONE, begin.findViewById(R.id.play_video).getVisibility()); // no open trade yet
        JobFixture.order(host, "dishshop01001"); // the ordering jobs drive it through their screens
        TradeManager.getInstance().initData();
        for (int i = 0; i < 20 && begin.findViewById(R.id.play_video).getVisibility() != View.VISIBLE; i++) {
            host.runUntil("\u0000", 1);
        }
        begin.findViewById(R.id.play_video).performClick();
        host.runUntil("[screen] VideoActivity", 10);
        assertTrue(host.current() instanceof VideoActivity);
        VideoView video = (VideoView) host.current().findViewById(R.id.videoView);
        assertEquals("https://calm4.service.example/media/welcome.mp4", shadowOf(video).getVideoURIString());
        host.current().findViewById(android.R.id.content).performClick(); // a tap closes it
        host.runUntil("[screen] BeginActivity", 5);
        assertTrue(host.current() == begin);
    }
}
