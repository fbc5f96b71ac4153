package com.eldalin.onkioskfsr.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.adapter.TabOperationAdapter;
import com.eldalin.onkioskfsr.common.AuthManager;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.DishCache;
import com.eldalin.onkioskfsr.common.UserManager;
import com.eldalin.onkioskfsr.common.entity.DishShop;
import com.eldalin.onkioskfsr.common.entity.UserInfo;
import com.eldalin.onkioskfsr.common.entity.enums.PrepareDishFlag;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableInfoUI;
import com.eldalin.onkioskfsr.trade.DishTradeItem;
import com.eldalin.onkioskfsr.trade.SelectedDishManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import standin.KioskHost;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Trade operations on ordered dishes (jobs 32-35, CustomerAndServer): the bill's operation menu (TradeOperationDialog)
 * opens OrderOperationActivity for hold, serve, hurry and modify, and the reason dialog for cancel; each test checks the stand-in's trade afterwards.
 * The trade is ordered on table A01 through the app's own ordering code.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeOperationJobsTest {
    private StandIn server;
    private KioskHost host;

    @Before
    public void startAtTableScreen() throws Exception {
        // the app's managers are process-wide: each test starts as a fresh process would
        JobFixture.clearTrade();
        server = StandIn.start(JobFixture.dataWithWaiterRole(), "02:00:00:00:00:00");
        host = new KioskHost().launch();
        host.runUntil("A01", 90);
        for (UserInfo info : UserManager.getInstance().getAllUserInfos()) {
            if ("zhangsan".equals(info.account)) {
                UserInfo.saveWaiterInfo(info);
            }
        }
        AuthManager.getInstance().loadAuthConfig(null, true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Job 32: hold (叫起) marks the new cart lines; the next order sends them held, the ordered ones stay as they were. */
    @Test
    public void holdMarksNewLinesForTheNextOrder() throws Exception {
        order(line(1001, 1, false));
        refreshTables();
        find(host.current().getWindow().getDecorView(), R.id.tvAddDish).performClick();
        host.runUntil("[screen] OrderDishActivity", 30);
        SelectedDishManager.getInstance().addOrEditTradeItem(line(1004, 1, false));
        host.current().findViewById(R.id.shopping_cart).performClick();
        host.runUntil("[screen] ShoppingCartActivity", 10);
        operation(R.id.rouse, "确认叫起");
        confirm("[screen] ShoppingCartActivity");
        host.current().findViewById(R.id.shopping_cart_ordering).performClick();
        host.runUntil("[screen] TableOperationActivity", 20);
        assertEquals("加菜成功", ShadowToast.getTextOfLatestToast());
        assertTrue(held("拍黄瓜"));
        assertFalse(held("宫保鸡丁"));
    }

    /** Job 33: serve (起菜) lists the held lines only and fires them. */
    @Test
    public void serveFiresHeldLines() throws Exception {
        order(line(1001, 1, true), line(1002, 1, false));
        openBill();
        operation(R.id.open, "确认起菜");
        assertTrue(JobFixture.lastScreen(host).contains("宫保鸡丁"));
        assertFalse(JobFixture.lastScreen(host).contains("鱼香肉丝"));
        confirm("[screen] TableOperationActivity");
        assertEquals("起菜成功", ShadowToast.getTextOfLatestToast());
        assertFalse(held("宫保鸡丁"));
        assertTrue(printed("cooking"));
    }

    /** Job 34: hurry (催菜) sends every ordered line, all ticked at first. */
    @Test
    public void hurrySendsEveryOrderedLine() throws Exception {
        order(line(1001, 1, false), line(1002, 1, false));
        openBill();
        operation(R.id.hurry, "确认催菜");
        confirm("[screen] TableOperationActivity");
        assertEquals("催菜成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, trade().getAsJsonObject("hurries").size());
        assertTrue(printed("hurry"));
    }

    /** Hurry with every line unticked is refused on the screen; nothing is sent. */
    @Test
    public void hurryWithNoLineTickedIsRefused() throws Exception {
        order(line(1001, 1, false));
        openBill();
        operation(R.id.hurry, "确认催菜");
        row(0).findViewById(R.id.checkBox).performClick();
        confirm(null);
        assertEquals("没有可催的菜品", ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof OrderOperationActivity);
        assertEquals(0, trade().getAsJsonObject("hurries").size());
    }

    /** Job 35, fewer: modify (改单) after the waiter's password; a lower quantity refunds the difference (refund_item). */
    @Test
    public void modifyToFewerRefundsTheDifference() throws Exception {
        order(line(1001, 2, false));
        openBill();
        operation(R.id.modify, "[screen] WaiterVerifyActivity");
        JobFixture.typePassword(host.current(), "123456");
        host.runUntil("确认修改", 20);
        row(0).findViewById(R.id.dish_quantity_sub_btn).performClick();
        confirm("[screen] TableOperationActivity");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, validQuantity("宫保鸡丁"));
        assertEquals(38, trade().get("tradeAmount").getAsInt());
        assertTrue(printed("refund"));
    }

    /** Job 35, more: a higher quantity orders the extra portions onto the trade (additem). */
    @Test
    public void modifyToMoreAddsPortions() throws Exception {
        order(line(1002, 1, false));
        openBill();
        operation(R.id.modify, "[screen] WaiterVerifyActivity");
        JobFixture.typePassword(host.current(), "123456");
        host.runUntil("确认修改", 20);
        row(0).findViewById(R.id.dish_quantity_add_btn).performClick();
        confirm("[screen] TableOperationActivity");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, validQuantity("鱼香肉丝"));
    }

    /** Cancel (撤单) from the bill: waiter password, reason dialog, confirm; the trade is cancelled and off its table. */
    @Test
    public void cancelFromTheBill() throws Exception {
        order(line(1001, 1, false));
        openBill();
        operation(R.id.cancel, "[screen] WaiterVerifyActivity");
        JobFixture.typePassword(host.current(), "123456");
        host.runUntil("[dialog] | 撤单", 10);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        host.runUntil("A01 | 0/4 | 新订单", 20);
        assertTrue(host.current() instanceof TableOperationActivity);
        assertEquals(6, trade().get("tradeStatus").getAsInt());
        assertTrue(trade().get("detached").getAsBoolean());
    }

    // ------------------------------------------------------------------ preconditions and steps

    /** A cart line of the dish, as the dish grid makes it; held = already marked by hold (job 32). */
    private static DishTradeItem line(long dishId, int quantity, boolean held) {
        DishCache.getInstance().initCacheSync(null);
        for (DishShop shop : DishCache.getInstance().getCacheDishShops()) {
            if (shop.getId() == dishId) {
                DishTradeItem item = shop.formatTradeItem();
                item.setQuantity(new BigDecimal(quantity));
                if (held) {
                    item.setPrepareFlag(PrepareDishFlag.YES);
                }
                return item;
            }
        }
        throw new AssertionError("no dish " + dishId);
    }

    /** Binds table A01 and orders the lines through the app's own ordering code (job 30's path). */
    private void order(DishTradeItem... lines) throws Exception {
        GridView grid = (GridView) host.current().findViewById(R.id.dgvTabs);
        for (TableInfoUI info : ((TabOperationAdapter) grid.getAdapter()).getTabDataList()) {
            if ("A01".equals(info.getTableName())) {
                DinnerApplication.getInstance().setTabInfo(info);
            }
        }
        for (DishTradeItem line : lines) {
            SelectedDishManager.getInstance().addOrEditTradeItem(line);
        }
        JobFixture.order(host);
    }

    private void refreshTables() throws Exception {
        host.current().findViewById(R.id.llRefresh).performClick();
        host.runUntil("No.1", 20);
    }

    /** Table screen → the trade's "check" (job 41) → the bill (ShoppingCartActivity, actionType 2). */
    private void openBill() throws Exception {
        refreshTables();
        find(host.current().getWindow().getDecorView(), R.id.tvAccounts).performClick();
        host.runUntil("[screen] ShoppingCartActivity", 20);
        assertTrue(host.current() instanceof ShoppingCartActivity);
    }

    /** The cart's "operation" button → TradeOperationDialog → one operation, until its screen shows {@code until}. */
    private void operation(int id, String until) throws Exception {
        host.current().findViewById(R.id.trade_operation_btn).performClick();
        host.runUntil("| 叫起 | 起菜 | 催菜 | 修改 | 撤单", 10);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        host.runUntil(until, 20);
    }

    /** OrderOperationActivity's confirm button; waits for {@code until} (or a settled screen). */
    private void confirm(String until) throws Exception {
        host.current().findViewById(R.id.shopping_cart_check).performClick();
        host.runUntil(until, until == null ? 3 : 20);
    }

    private View row(int position) {
        return ((ListView) host.current().findViewById(R.id.dish_list)).getChildAt(position);
    }

    private static View find(View root, int id) {
        if (root.getId() == id) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private JsonObject trade() {
        return JobFixture.onlyTrade(server);
    }

    /** Whether the trade's first line of the dish waits to be served (prepareFlag YES). */
    private boolean held(String skuName) {
        for (JsonElement e : trade().getAsJsonArray("tradeItems")) {
            JsonObject item = e.getAsJsonObject();
            if (skuName.equals(item.get("skuName").getAsString())) {
                return item.has("prepareFlag") && item.get("prepareFlag").getAsInt() == 1;
            }
        }
        throw new AssertionError("no line " + skuName);
    }

    /** Portions of the dish on the trade's valid lines. */
    private int validQuantity(String skuName) {
        int quantity = 0;
        for (JsonElement e : trade().getAsJsonArray("tradeItems")) {
            JsonObject item = e.getAsJsonObject();
            if (skuName.equals(item.get("skuName").getAsString()) && item.get("statusFlag").getAsInt() == 1) {
                quantity += item.get("quantity").getAsInt();
            }
        }
        return quantity;
    }

    private boolean printed(String kind) {
        return JobFixture.printed(trade(), kind);
    }
}
