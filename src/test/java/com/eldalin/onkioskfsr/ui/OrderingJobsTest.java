/*
 * Drives the ordering screens against a StandIn server. openMenu starts the server, binds table
 * A01, stores a waiter, clears any earlier trade and launches the app through the guest-count pad
 * to the menu. Each test then taps views found by their shown text and checks the price text,
 * SelectedDishManager's cart or the trade the server stored. The helpers find, tap and row search
 * the view tree depth-first from the roots that screen() and dialog() return. The server field is
 * assigned only in openMenu and stopped in @After, so every test must call openMenu first.
 */
package com.eldalin.onkioskfsr.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.entity.UserInfo;
import com.eldalin.onkioskfsr.trade.ComboTradeItem;
import com.eldalin.onkioskfsr.trade.DishTradeItem;
import com.eldalin.onkioskfsr.trade.SelectedDishManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.KioskHost;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Ordering (jobs 23-30, 56): the menu, dish details, combos, weighed dishes, search, cart, memo, submitting a
 * first order and adding to it, and the result screen. The bound table (A01) and the stored waiter (张三, who
 * holds TradeSubmit) are set through the app's own calls; everything else is driven on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderingJobsTest {
    /**
     * The default fixture; every price and count asserted below depends on its dishes.
     */
    private static final String DATA = "stubs/server/data.json";

    private StandIn server;
    private KioskHost host;

    @After
    public void stopServer() {
        // Stopping the server here lets the next test's openMenu start a fresh one from its data.
        server.stop();
    }

    @Test
    public void typeListJumpsToTheTypesPage() throws Exception {
        openMenu(DATA);
        // page_code shows the current page over the page count of the menu.
        assertEquals("1/5", text(R.id.page_code));
        // pickType takes a zero-based list position, so position 2 is the third type; here it
        // moves the menu to page 3 of 5 and puts that type's name on the type button.
        pickType(2);
        assertEquals("3/5", text(R.id.page_code));
        assertEquals("饮品", text(R.id.open_dish_type));
    }

    @Test
    public void dishDetailAddsPropertiesMemoAndStandard() throws Exception {
        openMenu(DATA);
        tap(screen(), "宫保鸡丁");
        host.runUntil("加入购物车", 5);
        View detail = dialog();
        // find matches by prefix, so this only checks that the dish's label text is shown in the
        // detail dialog.
        assertNotNull(find(detail, "招牌"));
        tap(detail, "特辣");
        tap(detail, "少盐");
        ((TextView) detail.findViewById(R.id.etCustomRemark)).setText("不要花生");
        detail.findViewById(R.id.btnAddMall).performClick();
        host.runUntil(null, 2);
        // The dish costs 38, so 39.00 is the base plus one from the chosen properties.
        assertEquals("39.00", text(R.id.price));

        tap(screen(), "柠檬茶");
        host.runUntil("请选择规格", 5);
        tap(dialog(), "大杯");
        dialog().findViewById(R.id.btnAddMall).performClick();
        host.runUntil(null, 2);
        // The price rose from 39.00 to 55.00, so the large lemon tea adds 16.
        assertEquals("55.00", text(R.id.price));

        screen().findViewById(R.id.shopping_cart).performClick();
        host.runUntil("[screen] ShoppingCartActivity", 10);
        // The cart line shows the typed memo first and then the chosen property names, all joined
        // with "/".
        assertNotNull(find(screen(), "不要花生/特辣/少盐"));
        assertNotNull(find(screen(), "柠檬茶(大杯)"));
    }

    /** Editing a cart line restores its taste, add-on and memo; changing one keeps the others and replaces the line. */
    @Test
    public void cartLineEditKeepsItsOtherChoices() throws Exception {
        openMenu(DATA);
        tap(screen(), "宫保鸡丁");
        host.runUntil("加入购物车", 5);
        tap(dialog(), "特辣");
        tap(dialog(), "加饭");
        tap(dialog(), "少盐");
        ((TextView) dialog().findViewById(R.id.etCustomRemark)).setText("不要花生");
        dialog().findViewById(R.id.btnAddMall).performClick();
        host.runUntil(null, 2);
        screen().findViewById(R.id.shopping_cart).performClick();
        host.runUntil("[screen] ShoppingCartActivity", 10);
        row(screen(), "宫保鸡丁", R.id.dish_edit_btn).performClick();
        host.runUntil("加入购物车", 5);
        tap(dialog(), "微辣");
        dialog().findViewById(R.id.btnAddMall).performClick();
        host.runUntil(null, 2);
        // Editing replaces the line instead of adding one, so the cart still holds a single item.
        assertEquals(1, SelectedDishManager.getInstance().getSelectedItems().size());
        // The taste picked in the edit goes to the end of the line, and the earlier memo and
        // add-on remain.
        assertNotNull(find(screen(), "不要花生/加饭/少盐/微辣"));
        // The new total reflects the surcharges of the new choice set on the 38 dish.
        assertEquals("40.00", text(R.id.total_dish_amount));
    }

    @Test
    public void comboNeedsEachGroupsMinimum() throws Exception {
        openMenu(DATA);
        pickType(3);
        tap(screen(), "双人套餐");
        host.runUntil("加入购物车", 5);
        View combo = dialog();
        combo.findViewById(R.id.btnAddMall).performClick();
        // Adding with a required group still empty only shows the toast and puts nothing in the
        // cart.
        assertEquals("配菜 至少选 1 份", ShadowToast.getTextOfLatestToast());
        assertEquals(0, SelectedDishManager.getInstance().getSelectedItems().size());

        // tvDevelop expands the group, which puts its dishes' buttons into the tree; the short run
        // lets them lay out.
        row(combo, "配菜", R.id.tvDevelop).performClick();
        host.runUntil(null, 1);
        row(combo, "拍黄瓜", R.id.btnSubAdd).performClick();
        combo.findViewById(R.id.btnAddMall).performClick();
        host.runUntil(null, 2);
        List<DishTradeItem> cart = SelectedDishManager.getInstance().getSelectedItems();
        assertEquals(1, cart.size());
        // After one pick the combo line carries two sub items.
        assertEquals(2, ((ComboTradeItem) cart.get(0)).getSubItems().size());
        assertEquals("88.00", text(R.id.price));
    }

    @Test
    public void weighedDishTakesItsWeightFromTheKeypad() throws Exception {
        openMenu(dataWithWeighedDish());
        pickType(4);
        tap(screen(), "酱牛肉");
        host.runUntil("加入购物车", 5);
        View detail = dialog();
        detail.findViewById(R.id.btnAddMall).performClick();
        // Without a weight, adding only sets the hint and leaves the cart unchanged.
        assertEquals("请输入数量", ((TextView) detail.findViewById(R.id.tvTextHint)).getText().toString());

        detail.findViewById(R.id.tvWeigh).performClick();
        // Waits for the keypad's delete key, which shows that the weight keypad is open.
        host.runUntil("删除", 5);
        JobFixture.enterNumber(ShadowDialog.getLatestDialog(), "1.5");
        detail.findViewById(R.id.btnAddMall).performClick();
        host.runUntil(null, 2);
        // 1.5 at 60 a unit gives 90.00.
        assertEquals("90.00", text(R.id.price));
    }

    @Test
    public void searchFiltersTheMenuAndAdds() throws Exception {
        openMenu(DATA);
        screen().findViewById(R.id.goto_search_dish).performClick();
        host.runUntil("[screen] SearchDishActivity", 10);
        ((TextView) screen().findViewById(R.id.editText)).setText("无此菜");
        assertEquals(View.VISIBLE, screen().findViewById(R.id.search_result_empty).getVisibility());
        ((TextView) screen().findViewById(R.id.editText)).setText("土豆");
        host.runUntil(null, 1);
        row(screen(), "酸辣土豆丝", R.id.add_dish).performClick();
        host.runUntil(null, 1);
        assertEquals("18.00", text(R.id.price));
        screen().findViewById(R.id.complete).performClick();
        host.runUntil("[screen] OrderDishActivity", 5);
        // The cart lives in SelectedDishManager, so the price added on the search screen is still
        // shown after going back.
        assertEquals("18.00", text(R.id.price));
    }

    @Test
    public void cartChangesQuantitiesAndDropsEmptiedLines() throws Exception {
        openMenu(DATA);
        screen().findViewById(R.id.shopping_cart).performClick();
        // An empty cart only raises a toast, and the screen stays on the menu.
        assertEquals("购物车为空", ShadowToast.getTextOfLatestToast());

        row(screen(), "鱼香肉丝", R.id.add_dish).performClick();
        row(screen(), "酸辣土豆丝", R.id.add_dish).performClick();
        screen().findViewById(R.id.shopping_cart).performClick();
        host.runUntil("[screen] ShoppingCartActivity", 10);
        row(screen(), "酸辣土豆丝", R.id.dish_quantity_add_btn).performClick();
        row(screen(), "鱼香肉丝", R.id.dish_quantity_sub_btn).performClick();
        host.runUntil(null, 1);
        // The potato dish goes to 2 × 18 = 36.00; the fish line dropped to zero and no longer
        // counts.
        assertEquals("36.00", text(R.id.total_dish_amount));
        screen().findViewById(R.id.back).performClick();
        host.runUntil("[screen] OrderDishActivity", 5);
        List<DishTradeItem> cart = SelectedDishManager.getInstance().getSelectedItems();
        // Emptied lines are removed from the cart rather than kept at quantity zero.
        assertEquals(1, cart.size());
        assertEquals("酸辣土豆丝", cart.get(0).getSkuName());
        // The cart badge counts portions (2), not lines (1).
        assertEquals("2", text(R.id.shopping_cart_quantity));
    }

    @Test
    public void orderMemoComesBackToTheCart() throws Exception {
        openMenu(DATA);
        row(screen(), "鱼香肉丝", R.id.add_dish).performClick();
        screen().findViewById(R.id.shopping_cart).performClick();
        host.runUntil("[screen] ShoppingCartActivity", 10);
        screen().findViewById(R.id.trade_memo_btn).performClick();
        host.runUntil("[screen] TradeMemoActivity", 5);
        ((TextView) screen().findViewById(R.id.editText)).setText("靠窗");
        tap(screen(), "少辣");
        screen().findViewById(R.id.complete).performClick();
        host.runUntil("[screen] ShoppingCartActivity", 5);
        // The typed memo comes first and the picked tag follows after a full-width comma; the cart
        // view adds its prefix.
        assertEquals("备注：靠窗，少辣", text(R.id.trade_memo_tv));
        assertEquals("靠窗，少辣", SelectedDishManager.getInstance().getTradeMemo());
    }

    @Test
    public void firstOrderOpensTheTradeOnTheServer() throws Exception {
        openMenu(DATA);
        JsonObject trade = orderFishTwice();
        assertEquals(21, trade.get("tableId").getAsLong());
        assertEquals(1, trade.get("orderingStatus").getAsInt());
        assertEquals(2, trade.get("tradePeopleCount").getAsInt());
        JsonArray items = trade.getAsJsonArray("tradeItems");
        assertEquals(1, items.size());
        assertEquals("鱼香肉丝", items.get(0).getAsJsonObject().get("skuName").getAsString());
        assertEquals(2, items.get(0).getAsJsonObject().get("quantity").getAsInt());
        // Two fish portions at 32 each give the 64 sale amount.
        assertEquals(64, trade.get("saleAmount").getAsInt());
        // Submitting the order empties the local cart.
        assertEquals(0, SelectedDishManager.getInstance().getSelectedItems().size());
    }

    @Test
    public void waiterWithoutSubmitRightIsVerifiedFirst() throws Exception {
        // The second waiter lacks the submit right, so sending the cart leads to the verify
        // screen.
        openMenu(DATA, "5002", "李四", "lisi", 6002L);
        row(screen(), "鱼香肉丝", R.id.add_dish).performClick();
        screen().findViewById(R.id.shopping_cart).performClick();
        host.runUntil("[screen] ShoppingCartActivity", 10);
        screen().findViewById(R.id.shopping_cart_ordering).performClick();
        host.runUntil("[screen] WaiterVerifyActivity", 10);
        host.runUntil(null, 1);
        // This enters the password of a waiter who holds the right; afterwards the stored waiter
        // has become that waiter, as the next assertion shows.
        JobFixture.typePassword(host.current(), "123456");
        host.runUntil("继续点餐", 20);
        assertEquals("张三", UserInfo.getWaiterInfo().userName);
        assertEquals(1, JobFixture.onlyTrade(server).getAsJsonArray("tradeItems").size());
    }

    @Test
    public void addedItemsJoinTheOpenTrade() throws Exception {
        openMenu(DATA);
        orderFishTwice();
        // With a trade open, the start button goes straight to the menu, skipping the guest-count
        // pad.
        screen().findViewById(R.id.begin_main_prompt).performClick();
        host.runUntil("[screen] OrderDishActivity", 20);
        pickType(4);
        row(screen(), "米饭", R.id.add_dish).performClick();
        screen().findViewById(R.id.shopping_cart).performClick();
        host.runUntil("[screen] ShoppingCartActivity", 10);
        // Adding to an open trade hides the order-memo button.
        assertEquals(View.INVISIBLE, screen().findViewById(R.id.trade_memo_btn).getVisibility());
        screen().findViewById(R.id.shopping_cart_ordering).performClick();
        host.runUntil("[screen] BeginActivity", 20);
        JsonObject trade = JobFixture.onlyTrade(server);
        assertEquals(2, trade.getAsJsonArray("tradeItems").size());
        // The second item adds 3 to the earlier 64 and joins the same trade instead of opening a
        // new one.
        assertEquals(67, trade.get("saleAmount").getAsInt());
    }

    @Test
    public void paidTradeShowsTheResultScreen() throws Exception {
        openMenu(DATA);
        JsonObject trade = orderFishTwice();
        long tradeId = trade.get("tradeId").getAsLong();
        // the cashier settles it; the push channel tells the app
        server.store().payTrade(tradeId);
        // payTrade changes the server's trade, and the push to the app brings up the result
        // screen.
        host.runUntil("[screen] TradeResultActivity", 20);
        assertEquals("支付成功", text(R.id.trade_result_title));
        assertEquals(trade.get("tradeNo").getAsString(), text(R.id.trade_result_trade_number));
        assertEquals("A01", text(R.id.trade_result_table_number));
        screen().findViewById(R.id.clear_table_btn).performClick();
        host.runUntil("[screen] BeginActivity", 10);
        // Clearing the table marks the trade detached on the server and puts the start button back
        // to its first prompt.
        assertTrue(JobFixture.onlyTrade(server).get("detached").getAsBoolean());
        assertEquals("开始点餐", text(R.id.begin_main_prompt));
    }

    // ------------------------------------------------------------------ the way there

    /** The stand-in with the device registered, table A01 bound, a waiter (张三) stored; start screen, 2 persons, menu. */
    private void openMenu(String data) throws Exception {
        openMenu(data, "5001", "张三", "zhangsan", 6001L);
    }

    private void openMenu(String data, String userId, String name, String account, long accountId) throws Exception {
        server = StandIn.start(data, "02:00:00:00:00:00");
        JobFixture.bindTable();
        JobFixture.storeWaiter(userId, name, account, accountId);
        // Clears any trade left in local storage by an earlier test, so the first order opens a
        // new one.
        JobFixture.clearTrade();
        host = new KioskHost().launch();
        host.runUntil("[screen] BeginActivity", 60);
        screen().findViewById(R.id.begin_main_prompt).performClick();
        host.runUntil("请输入就餐人数", 10);
        JobFixture.enterNumber(ShadowDialog.getLatestDialog(), "2");
        host.runUntil("[screen] OrderDishActivity", 20);
        // The short run lets the menu finish loading before a test looks up views.
        host.runUntil(null, 2);
    }

    /** 鱼香肉丝 twice from the grid, cart, send to kitchen, confirm the many-portions prompt; the stand-in's trade. */
    private JsonObject orderFishTwice() throws Exception {
        row(screen(), "鱼香肉丝", R.id.add_dish).performClick();
        row(screen(), "鱼香肉丝", R.id.add_dish).performClick();
        screen().findViewById(R.id.shopping_cart).performClick();
        host.runUntil("[screen] ShoppingCartActivity", 10);
        screen().findViewById(R.id.shopping_cart_ordering).performClick();
        host.runUntil("[dialog]", 5);
        dialog().findViewById(R.id.dialog_confirm).performClick();
        // The text waited for appears once the submit has gone through.
        host.runUntil("继续点餐", 20);
        return JobFixture.onlyTrade(server);
    }

    /** The default data plus a dish sold by weight (酱牛肉, 60 a jin) among the staples. */
    private static String dataWithWeighedDish() throws Exception {
        JsonObject data = JobFixture.defaultData();
        JsonArray dishes = data.getAsJsonObject("dish").getAsJsonArray("dishShop");
        // The copy of the dish at index 6 gets its own ids, uuids and sku key, so it adds a row
        // instead of clashing with the original, which deepCopy leaves untouched.
        JsonObject beef = dishes.get(6).getAsJsonObject().deepCopy();
        beef.addProperty("id", 1010);
        beef.addProperty("uuid", "dishshop01010");
        beef.addProperty("brandDishId", 1010);
        beef.addProperty("brandDishUuid", "branddish01010");
        beef.addProperty("name", "酱牛肉");
        beef.addProperty("saleType", 1);
        beef.addProperty("marketPrice", 60);
        beef.addProperty("changePrice", 60);
        beef.addProperty("unitName", "斤");
        beef.addProperty("skuKey", "sku1010");
        dishes.add(beef);
        // write stores the changed data in a file and returns its path for StandIn.start.
        return JobFixture.write(data);
    }

    private View screen() {
        return host.current().getWindow().getDecorView();
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private String text(int id) {
        return ((TextView) screen().findViewById(id)).getText().toString();
    }

    /** Opens the type list and picks a type, as the "types" button does. */
    private void pickType(int position) throws Exception {
        screen().findViewById(R.id.open_dish_type).performClick();
        host.runUntil(null, 1);
        ListView types = (ListView) screen().findViewById(R.id.dish_type_listview);
        // The position is passed as the item id too, and no row view is given.
        types.performItemClick(null, position, position);
        host.runUntil(null, 2);
    }

    /** Taps the shown text (or the view around it that takes the tap). */
    private static void tap(View root, String text) {
        View v = find(root, text);
        // Climbs from the matched text to the nearest ancestor with a click listener; it ends at
        // null when none has one, which the assertion then reports.
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        assertNotNull("nothing to tap at " + text, v);
        v.performClick();
    }

    /** The view with the id in the row (or cell) that shows the text. */
    private static View row(View root, String text, int id) {
        View v = find(root, text);
        assertNotNull("no " + text, v);
        // Climbs from the matched text until an ancestor contains a view with the id; this assumes
        // the row or cell holding the text has one.
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(id);
    }

    private static TextView find(View v, String text) {
        // Hidden or gone views and their subtrees are skipped, so text that is laid out but not
        // visible never matches.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The prefix match lets a dish name find a line with extra text after it; the first match
        // in tree order wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
