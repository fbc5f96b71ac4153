package com.eldalin.onkioskfsr.ui;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import standin.KioskHost;
import standin.StandIn;

import static com.eldalin.onkioskfsr.ui.JobFixture.findText;
import static com.eldalin.onkioskfsr.ui.JobFixture.lastScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Table management in the customer-and-server role (TableOperationActivity), on a tablet-sized screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class TableJobsTest {
    private StandIn server;
    private KioskHost host;
    private long mDownTime;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the stand-in with the shop's user role set to CustomerAndServer (2), trades opened by another device. */
    private void startServer(long... tradeTables) throws Exception {
        server = StandIn.start(JobFixture.dataWithWaiterRole(), "02:00:00:00:00:00");
        for (long table : tradeTables) {
            openOn(table, 2);
        }
    }

    /** A request of another device of the shop to the stand-in. */
    private static JsonObject post(String path, JsonObject content) throws Exception {
        JsonObject envelope = new JsonObject();
        envelope.add("content", content);
        HttpURLConnection c = (HttpURLConnection) new URL("https://calm4.service.example" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        OutputStream out = c.getOutputStream();
        out.write(envelope.toString().getBytes("UTF-8"));
        out.close();
        Reader answer = new InputStreamReader(c.getInputStream(), "UTF-8");
        JsonObject resp = JsonParser.parseReader(answer).getAsJsonObject();
        answer.close();
        return resp;
    }

    /** Another device of the shop opens a trade on the table. */
    private static JsonObject openOn(long tableId, int people) throws Exception {
        JsonObject open = new JsonObject();
        open.addProperty("tableId", tableId);
        open.addProperty("pepoleCount", people);
        return post("/CalmRouter/on_mobile/table/open_trade", open);
    }

    /** Launches the app and waits for the table screen showing {@code text}. */
    private TableOperationActivity launch(String text) throws Exception {
        host = new KioskHost().launch();
        host.runUntil(text, 60);
        assertTrue(host.current() instanceof TableOperationActivity);
        return (TableOperationActivity) host.current();
    }

    private JsonObject trade(int index) {
        return server.store().state().getAsJsonArray("trades").get(index).getAsJsonObject();
    }

    private long tableStatus(long tableId) {
        for (JsonElement t : server.store().state().getAsJsonArray("tables")) {
            if (t.getAsJsonObject().get("id").getAsLong() == tableId) {
                return t.getAsJsonObject().get("tableStatus").getAsLong();
            }
        }
        return -1;
    }

    private View cell(int position) {
        return ((GridView) host.current().findViewById(R.id.dgvTabs)).getChildAt(position);
    }

    private static int[] center(View v) {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        return new int[]{loc[0] + v.getWidth() / 2, loc[1] + v.getHeight() / 2};
    }

    /** One finger event on the table grid at a screen point. */
    private void touch(int action, int[] point) {
        GridView grid = (GridView) host.current().findViewById(R.id.dgvTabs);
        int[] loc = new int[2];
        grid.getLocationOnScreen(loc);
        if (action == MotionEvent.ACTION_DOWN) {
            mDownTime = SystemClock.uptimeMillis();
        }
        MotionEvent ev = MotionEvent.obtain(mDownTime, SystemClock.uptimeMillis(), action, point[0], point[1], 0);
        ev.offsetLocation(-loc[0], -loc[1]);
        grid.dispatchTouchEvent(ev);
        ev.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
    }

    /** Long-presses the trade of a table cell and drags it over {@code hover} points, releasing on the last. */
    private void drag(View from, int[]... hover) {
        int[] start = center(from);
        touch(MotionEvent.ACTION_DOWN, start);
        shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
        touch(MotionEvent.ACTION_MOVE, new int[]{start[0], start[1] + 30});
        for (int[] point : hover) {
            touch(MotionEvent.ACTION_MOVE, point);
        }
        touch(MotionEvent.ACTION_UP, hover[hover.length - 1]);
    }

    private void confirmDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString().contains(text));
        dialog.findViewById(R.id.dialog_confirm).performClick();
    }

    /** The start in the waiter role; areas and their tables; a trade opened elsewhere shows after refresh. */
    @Test
    public void waiterRoleStartsOnTableScreenWithAreasAndTrades() throws Exception {
        startServer(21);
        TableOperationActivity activity = launch("No.1");
        assertTrue(lastScreen(host).contains("大厅 | 包间 | A01 | 2/4 | No.1"));
        assertTrue(lastScreen(host).contains("A02 | 0/4 | 新订单"));

        openOn(22, 3);
        activity.findViewById(R.id.llRefresh).performClick();
        host.runUntil("A02 | 3/4 | No.2", 10);
        assertTrue(lastScreen(host).contains("A02 | 3/4 | No.2"));

        findText(activity.findViewById(R.id.ll_tabarea), "包间").performClick();
        host.runUntil("V01", 5);
        assertTrue(lastScreen(host).contains("V01 | 0/8 | 新订单 | V02 | 0/10 | 新订单"));
        assertTrue(!lastScreen(host).contains("A01"));
    }

    /** Open table: people count, then the menu for that table; the server opens the trade only at submit. */
    @Test
    public void openTableAsksPeopleThenOrders() throws Exception {
        startServer();
        JobFixture.storeWaiter();
        launch("A02");
        cell(1).findViewById(R.id.rlNewTabLayout).performClick();
        JobFixture.enterNumber(ShadowDialog.getLatestDialog(), "3");
        host.runUntil("[screen] OrderDishActivity", 30);
        assertTrue(host.current() instanceof OrderDishActivity);
        assertEquals(3, host.current().getIntent().getIntExtra("customerNum", 0));
        assertEquals(22L, DinnerApplication.getInstance().getTabId());
        assertEquals(0, server.store().state().getAsJsonArray("trades").size());
    }

    /** Without a stored waiter a table action is refused with a toast. */
    @Test
    public void tableActionNeedsStoredWaiter() throws Exception {
        startServer();
        launch("A02");
        cell(1).findViewById(R.id.rlNewTabLayout).performClick();
        JobFixture.enterNumber(ShadowDialog.getLatestDialog(), "3");
        host.runUntil(null, 3);
        assertEquals("操作失败，未绑定服务员", ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof TableOperationActivity);
    }

    /** People count of a trade: its person field, a new count, saved on the server. */
    @Test
    public void changePeopleCount() throws Exception {
        startServer(21);
        JobFixture.storeWaiter();
        launch("No.1");
        cell(0).findViewById(R.id.tvPerson).performClick();
        JobFixture.enterNumber(ShadowDialog.getLatestDialog(), "5");
        host.runUntil("A01 | 5/4", 10);
        assertEquals(5, trade(0).get("tradePeopleCount").getAsInt());
        assertEquals("人数已修改", ShadowToast.getTextOfLatestToast());
    }

    /** Move a trade (转台): drag its tab onto an empty table, confirm. */
    @Test
    public void turnTradeToEmptyTable() throws Exception {
        startServer(21);
        JobFixture.storeWaiter();
        launch("No.1");
        drag(cell(0).findViewById(R.id.flSingleLayout), center(cell(1)));
        confirmDialog("大厅-A02");
        host.runUntil("A02 | 2/4 | No.1", 10);
        assertEquals(22, trade(0).get("tableId").getAsLong());
        assertEquals(0, tableStatus(21));
        assertTrue(lastScreen(host).contains("A01 | 0/4 | 新订单"));
    }

    /** Move onto a settled table (清台并转台): the target is cleared first, then the move is confirmed. */
    @Test
    public void turnTradeToSettledTableClearsItFirst() throws Exception {
        startServer(21, 22);
        server.store().payTrade(trade(1).get("tradeId").getAsLong());
        JobFixture.storeWaiter();
        launch("清台");
        drag(cell(0).findViewById(R.id.flSingleLayout), center(cell(1)));
        host.runUntil("[dialog] | 确定将 No.1 从 大厅-A01 转到 大厅-A02 吗？", 10);
        assertTrue(trade(1).get("detached").getAsBoolean());
        confirmDialog("大厅-A02");
        host.runUntil("A02 | 2/4 | No.1", 10);
        assertEquals(22, trade(0).get("tableId").getAsLong());
    }

    /** Merge trades (并单): drag a trade over another table's trade and drop it on that trade's tab in the popup. */
    @Test
    public void mergeTradeIntoAnother() throws Exception {
        startServer(21, 23);
        JobFixture.storeWaiter();
        launch("No.2");
        int[] from = center(cell(0).findViewById(R.id.flSingleLayout));
        touch(MotionEvent.ACTION_DOWN, from);
        shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
        touch(MotionEvent.ACTION_MOVE, new int[]{from[0], from[1] + 30});
        touch(MotionEvent.ACTION_MOVE, center(cell(2)));
        TextView slot = (TextView) popup(R.id.tv_no_1);
        assertEquals("No.2", slot.getText().toString());
        touch(MotionEvent.ACTION_MOVE, center(slot));
        touch(MotionEvent.ACTION_UP, center(slot));
        confirmDialog("大厅-A01- No.1");
        host.runUntil("A01 | 0/4 | 新订单", 10);
        assertTrue(trade(0).get("detached").getAsBoolean());
        assertTrue(!trade(1).get("detached").getAsBoolean());
        assertEquals("合单成功", ShadowToast.getTextOfLatestToast());
    }

    /** A view of a window the app added through the WindowManager (the drag popups). */
    private static View popup(int id) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View found = windows.getRootView(name).findViewById(id);
            if (found != null && found.isShown()) {
                return found;
            }
        }
        return null;
    }

    /** Clear a settled table (清台): its clear cell, confirm; the server frees the table. */
    @Test
    public void clearSettledTable() throws Exception {
        startServer(21);
        server.store().payTrade(trade(0).get("tradeId").getAsLong());
        JobFixture.storeWaiter();
        launch("A01");
        cell(0).findViewById(R.id.rlClearTabLayout).performClick();
        confirmDialog("确定清台吗？");
        host.runUntil("A01 | 0/4 | 新订单", 10);
        assertTrue(trade(0).get("detached").getAsBoolean());
        assertEquals(0, tableStatus(21));
    }

    /** The trade list (消费清单) of a table: its "accounts" button opens the bill of the ordered trade. */
    @Test
    public void tradeListOfTable() throws Exception {
        startServer(21);
        JsonObject tradeReq = new JsonObject();
        tradeReq.addProperty("id", trade(0).get("tradeId").getAsLong());
        JsonObject item = new JsonObject();
        item.addProperty("uuid", "item0001");
        item.addProperty("type", 0);
        item.addProperty("saleType", 2);
        item.addProperty("skuId", 1001);
        item.addProperty("skuUuid", "dishshop01001");
        item.addProperty("skuName", "宫保鸡丁");
        item.addProperty("unitName", "份");
        item.addProperty("price", 38);
        item.addProperty("quantity", 2);
        item.addProperty("amount", 76);
        item.addProperty("actualAmount", 76);
        item.addProperty("issueStatus", 1);
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject ordering = new JsonObject();
        ordering.add("tradeReq", tradeReq);
        ordering.add("tradeItems", items);
        post("/CalmRouter/on_mobile/trade/ordering", ordering);
        JobFixture.storeWaiter();
        launch("No.1");
        cell(0).findViewById(R.id.tvAccounts).performClick();
        host.runUntil("[screen] ShoppingCartActivity", 20);
        host.runUntil("宫保鸡丁", 5);
        assertTrue(host.current() instanceof ShoppingCartActivity);
        assertEquals(2, host.current().getIntent().getIntExtra("actionType", 0));
        assertTrue(lastScreen(host).contains("宫保鸡丁"));
    }

    /** A trade with nothing ordered has an empty bill: a toast, no bill screen. */
    @Test
    public void emptyTradeListIsRefused() throws Exception {
        startServer(21);
        JobFixture.storeWaiter();
        launch("No.1");
        cell(0).findViewById(R.id.tvAccounts).performClick();
        host.runUntil(null, 3);
        assertEquals("账单为空", ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof TableOperationActivity);
    }

    /** Cancel a trade (作废): drag it onto the delete area, waiter password, reason dialog, confirm. */
    @Test
    public void cancelTradeFromTableScreen() throws Exception {
        startServer(21);
        JobFixture.storeWaiter();
        launch("No.1");
        int[] del = center(host.current().findViewById(R.id.rl_table_del));
        drag(cell(0).findViewById(R.id.flSingleLayout), new int[]{center(cell(0))[0], del[1]});
        host.runUntil("[screen] WaiterVerifyActivity", 10);
        JobFixture.typePassword(host.current(), "123456");
        host.runUntil("[dialog] | 撤单", 10);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        host.runUntil("A01 | 0/4 | 新订单", 10);
        assertTrue(trade(0).get("detached").getAsBoolean());
        assertEquals(6, trade(0).get("tradeStatus").getAsInt());
        assertEquals("撤单成功", ShadowToast.getTextOfLatestToast());
    }
}
