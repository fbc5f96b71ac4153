package com.eldalin.onkioskfsr.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.AuthManager;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.GlobalFileStorage;
import com.eldalin.onkioskfsr.common.LanguageManager;
import com.eldalin.onkioskfsr.common.entity.UserInfo;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.KioskHost;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Settings (PadInfoActivity, long-press on the shop logo) and waiter verification, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Reassigned when systemInfoShowsPushStateAndReconnects restarts the server, so stopServer
     * stops the instance that is running at the end of the test.
     */
    private StandIn server;
    /**
     * Set by openSettings, and null in a test until that call.
     */
    private KioskHost host;

    @Before
    public void startServer() throws Exception {
        // systemInfoShowsPushStateAndReconnects restarts the server with these same arguments.
        server = StandIn.start("stubs/server/data.json", "02:00:00:00:00:00");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Launcher to the guest start screen, then a long press on the shop logo. */
    private Activity openSettings() throws Exception {
        host = new KioskHost().launch();
        host.runUntil("[screen] BeginActivity", 60);
        // The logo is looked up only after BeginActivity has been reached, because the view is
        // searched on whatever screen is current.
        host.current().findViewById(R.id.shop_logo).performLongClick();
        return host.runUntil("[screen] PadInfoActivity", 10);
    }

    private Activity click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        // Runs the host one step with no awaited text and returns whatever activity is then
        // current, which can be a screen the click opened, as when tvBind leads to
        // WaiterVerifyActivity.
        return host.runUntil(null, 1);
    }

    @Test
    public void sceneNeedsWaiterThenStartScreenGivesWayToTableOperation() throws Exception {
        Activity settings = click(openSettings(), R.id.ll_scene);
        click(settings, R.id.rl_mixed);
        assertEquals(settings.getString(R.string.change_mode_failed_no_waiter), ShadowToast.getTextOfLatestToast());

        // Saving the first stored waiter meets the precondition that the first click on rl_mixed
        // failed on.
        UserInfo.saveWaiterInfo(UserInfo.queryWaiterInfos().get(0));
        CheckBox mixed = (CheckBox) settings.findViewById(R.id.cb_mixed);
        click(settings, R.id.rl_mixed);
        // The box becomes checked only after asynchronous work, so it is polled for up to 15 host
        // steps before the assertion.
        for (int i = 0; i < 15 && !mixed.isChecked(); i++) {
            host.runUntil(null, 1);
        }
        assertTrue(mixed.isChecked());
        // The server records the change as the first customSettings entry, with value "2" under
        // the role key.
        JsonObject saved = server.store().state().getAsJsonArray("customSettings").get(0).getAsJsonObject();
        assertEquals("OnKiosk.User.Scene.User.Role", saved.get("key").getAsString());
        assertEquals("2", saved.get("value").getAsString());

        click(settings, R.id.fl_back);
        // With the mixed scene set, leaving settings lands on table operation instead of the guest
        // start screen.
        assertTrue(host.runUntil("[screen] TableOperationActivity", 20) instanceof TableOperationActivity);
    }

    @Test
    public void tableBindAsksForWaiterFirstThenBindsTable() throws Exception {
        Activity settings = openSettings();
        // The area label appearing shows that the table areas have loaded before the tab row is
        // read.
        host.runUntil("包间", 10);
        ViewGroup areas = (ViewGroup) settings.findViewById(R.id.ll_tabarea);
        // Selects the second area tab (index 1); its first table in gridTabs is then chosen for
        // binding.
        areas.getChildAt(1).performClick();
        host.runUntil(null, 1);
        ((ViewGroup) settings.findViewById(R.id.gridTabs)).getChildAt(0).performClick();
        Activity verify = click(settings, R.id.tvBind);
        assertTrue(verify instanceof WaiterVerifyActivity);

        // The right password for the first waiter binds both the table and the waiter, and returns
        // to settings.
        JobFixture.typePassword(verify, "123456");
        host.runUntil("[screen] PadInfoActivity", 15);
        assertEquals("V01", DinnerApplication.getInstance().getTabInfo().getTableName());
        assertEquals("V01", ((TextView) settings.findViewById(R.id.tv_tab_text)).getText().toString());
        assertEquals("张三", UserInfo.getWaiterInfo().userName);
        // The order authority shows up later than the binding, so it is polled for up to 10 host
        // steps.
        for (int i = 0; i < 10 && !AuthManager.getInstance().hasOrderAuth(UserInfo.getWaiterInfo()); i++) {
            host.runUntil(null, 1);
        }
        assertTrue(AuthManager.getInstance().hasOrderAuth(UserInfo.getWaiterInfo()));

        click(settings, R.id.fl_back);
        // The start screen's status text shows the bound table and waiter.
        assertTrue(host.runUntil("桌台：V01 | 服务员：张三", 10) instanceof BeginActivity);
    }

    @Test
    public void waiterVerifyRejectsWrongPasswordThenSwitchesWaiter() throws Exception {
        Activity settings = openSettings();
        Activity verify = click(settings, R.id.tvStartWaiter);
        ((ViewGroup) verify.findViewById(R.id.gridView)).getChildAt(1).performClick();
        host.runUntil(null, 1);
        assertEquals("李四", ((TextView) verify.findViewById(R.id.waiter_name)).getText().toString());

        // This password belongs to the first waiter, so it fails for the second one: the tip turns
        // the failure colour, a toast appears and no waiter is saved.
        JobFixture.typePassword(verify, "123456");
        host.runUntil(verify.getString(R.string.password_false), 10);
        TextView tip = (TextView) verify.findViewById(R.id.vertify_tip);
        assertEquals(verify.getResources().getColor(R.color.waiter_vertify_false), tip.getCurrentTextColor());
        assertEquals(verify.getString(R.string.password_false), ShadowToast.getTextOfLatestToast());
        assertNull(UserInfo.getWaiterInfo());
        // The tip returns to the password prompt before the correct password is typed.
        host.runUntil(verify.getString(R.string.password_tip), 5);

        JobFixture.typePassword(verify, "654321");
        host.runUntil("[screen] PadInfoActivity", 15);
        assertEquals("李四", UserInfo.getWaiterInfo().userName);
        assertEquals("李四", ((TextView) settings.findViewById(R.id.tvStartWaiter)).getText().toString());
    }

    @Test
    public void languageSettingShowsGuestButtonThatSwitchesToEnglish() throws Exception {
        Activity settings = click(openSettings(), R.id.ll_Language);
        click(settings, R.id.cb_switch_language);
        click(settings, R.id.fl_back);
        Activity begin = host.runUntil("[screen] BeginActivity", 10);
        // Turning the language switch on makes the start screen offer the guest language button.
        assertEquals(View.VISIBLE, begin.findViewById(R.id.play_language_btn).getVisibility());

        click(begin, R.id.play_language_btn);
        // After the tap the start screen is shown again with English text.
        assertTrue(host.runUntil("[screen] BeginActivity | Member centre", 15) instanceof BeginActivity);
        assertTrue(LanguageManager.getInstance().isCurrentLanguageEn());
    }

    @Test
    public void specSortSwitchIsStoredForStandardPrices() throws Exception {
        Activity settings = click(openSettings(), R.id.rl_sysseting);
        // The flag starts false, and the click stores true at once, without a host step.
        assertFalse(GlobalFileStorage.getBooleanInfo("IS_SPEC_SORT"));
        click(settings, R.id.cb_switch_spec);
        assertTrue(GlobalFileStorage.getBooleanInfo("IS_SPEC_SORT"));
    }

    @Test
    public void systemInfoShowsPushStateAndReconnects() throws Exception {
        Activity settings = click(openSettings(), R.id.ll_SystemInfo);
        assertEquals("810001", ((TextView) settings.findViewById(R.id.tvShopid)).getText().toString());
        View prompt = settings.findViewById(R.id.tvConnectionPrompt);
        // The prompt is hidden once the push connection is up, and the server then lists this
        // device among its push connections.
        waitUntilGone(prompt);
        String deviceID = DinnerApplication.getInstance().getPadInfo().getDeviceID();
        assertTrue(server.store().pushConnections().contains(deviceID));

        server.stop();
        // Stopping the server makes settings show the failure text and reveals the tvConnection
        // reconnect control.
        host.runUntil(settings.getString(R.string.connect_server_failed), 10);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tvConnection).getVisibility());
        server = StandIn.start("stubs/server/data.json", "02:00:00:00:00:00");
        click(settings, R.id.tvConnection);
        waitUntilGone(prompt);
        assertTrue(server.store().pushConnections().contains(deviceID));
    }

    private void waitUntilGone(View view) throws Exception {
        // Runs at most 10 host steps; if the view is still not GONE after that, the assertion
        // fails the test.
        for (int i = 0; i < 10 && view.getVisibility() != View.GONE; i++) {
            host.runUntil(null, 1);
        }
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void uncheckedCashierPointIsLeftOutOfPrintRequests() throws Exception {
        Activity settings = click(openSettings(), R.id.ll_cashier);
        // The stored ids are joined with an underscore; unchecking the second row (index 1) leaves
        // only "3101", with no host step needed.
        assertEquals("3101_3102", GlobalFileStorage.getCashierPointIds());
        CheckBox bar = (CheckBox) ((ViewGroup) settings.findViewById(R.id.listView)).getChildAt(1);
        assertEquals("吧台", bar.getText().toString());
        bar.performClick();
        assertEquals("3101", GlobalFileStorage.getCashierPointIds());
    }
}
