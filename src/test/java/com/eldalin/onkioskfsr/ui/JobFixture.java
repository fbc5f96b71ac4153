package com.eldalin.onkioskfsr.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.callwaiter.CallWaiterManager;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.DishCache;
import com.eldalin.onkioskfsr.common.PayManager;
import com.eldalin.onkioskfsr.common.entity.UserInfo;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableInfoUI;
import com.eldalin.onkioskfsr.customer.CustomerManager;
import com.eldalin.onkioskfsr.trade.SelectedDishManager;
import com.eldalin.onkioskfsr.trade.TradeManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import standin.KioskHost;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Preconditions and steps the job tests share. */
final class JobFixture {
    private JobFixture() {
    }

    /** Table A01 (id 21, area 大厅 11) bound, as the settings jobs leave it. */
    static void bindTable() {
        TableInfoUI table = new TableInfoUI();
        table.setId(21L);
        table.setTableName("A01");
        table.setAreaId(11L);
        table.setAreaName("大厅");
        DinnerApplication.getInstance().setTabInfo(table);
    }

    static void storeWaiter(String userId, String name, String account, long accountId) {
        UserInfo waiter = new UserInfo();
        waiter.userId = userId;
        waiter.userName = name;
        waiter.account = account;
        waiter.accountId = accountId;
        UserInfo.saveWaiterInfo(waiter);
    }

    /** Waiter 张三 stored, as the settings jobs leave him. */
    static void storeWaiter() {
        storeWaiter("5001", "张三", "zhangsan", 6001L);
    }

    /** Empties the per-trade managers the table binding clears (statics outlive a test in this JVM). */
    static void clearTrade() {
        SelectedDishManager.getInstance().clear();
        TradeManager.getInstance().clear();
        CallWaiterManager.getInstance().clear();
        CustomerManager.getInstance().clear();
        PayManager.getInstance().clear();
    }

    /** Before a launch: table A01 bound, waiter 张三 stored, the per-trade managers empty. */
    static void bindTableAndWaiter() {
        bindTable();
        storeWaiter();
        clearTrade();
    }

    /** The stand-in's default data. */
    static JsonObject defaultData() throws Exception {
        Reader in = new InputStreamReader(new FileInputStream("stubs/server/data.json"), "UTF-8");
        try {
            return JsonParser.parseReader(in).getAsJsonObject();
        } finally {
            in.close();
        }
    }

    /** The data in a temporary file; its path. */
    static String write(JsonObject data) throws Exception {
        File file = File.createTempFile("standin", ".json");
        file.deleteOnExit();
        Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            out.write(data.toString());
        } finally {
            out.close();
        }
        return file.getPath();
    }

    /** The default data with the device's role set to customer-and-waiter (2, a setting job 15 saves), in a temporary file. */
    static String dataWithWaiterRole() throws Exception {
        JsonObject data = defaultData();
        JsonObject role = new JsonObject();
        role.addProperty("id", 1);
        role.addProperty("key", "OnKiosk.User.Scene.User.Role");
        role.addProperty("value", "2");
        JsonArray settings = new JsonArray();
        settings.add(role);
        data.add("customSettings", settings);
        return write(data);
    }

    /** Orders the dishes (with what the cart holds) through the app's own ordering code, 2 persons; the cart is emptied. */
    static void order(KioskHost host, String... dishUuids) throws Exception {
        if (dishUuids.length > 0) {
            DishCache.getInstance().initCacheSync(null);
        }
        for (String uuid : dishUuids) {
            SelectedDishManager.getInstance().addOrEditTradeItem(DishCache.getInstance().getDishShopByUuid(uuid).formatTradeItem());
        }
        final String[] result = new String[1];
        TradeManager.getInstance().tradeNewOrdering(new TradeManager.TradeOrderingListener() {
            @Override
            public void onSuccess() {
                SelectedDishManager.getInstance().clear();
                result[0] = "ok";
            }

            @Override
            public void onDuplicatedOrdering() {
                result[0] = "duplicated";
            }

            @Override
            public void onFailed(String message) {
                result[0] = message;
            }

            @Override
            public void onOpenTableFailed() {
                result[0] = "open table failed";
            }
        }, 2, "");
        for (int i = 0; i < 30 && result[0] == null; i++) {
            host.runUntil("\u0000", 1);
        }
        assertEquals("ok", result[0]);
    }

    /** The stand-in's one trade. */
    static JsonObject onlyTrade(StandIn server) {
        JsonArray trades = server.store().state().getAsJsonArray("trades");
        assertEquals(1, trades.size());
        return trades.get(0).getAsJsonObject();
    }

    /** Whether the stand-in printed a ticket of the kind for the trade. */
    static boolean printed(JsonObject trade, String kind) {
        for (JsonElement print : trade.getAsJsonArray("prints")) {
            if (kind.equals(print.getAsJsonObject().get("kind").getAsString())) {
                return true;
            }
        }
        return false;
    }

    static String lastScreen(KioskHost host) {
        return host.screens().get(host.screens().size() - 1);
    }

    /** A key of the number keypad dialog (the view around its text that takes the tap). */
    static void key(Dialog dialog, String key) {
        View v = findText(dialog.findViewById(R.id.dialog_weight_input_main), key);
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        assertNotNull("no key " + key, v);
        v.performClick();
    }

    /** The text view that shows exactly the text. */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the number on the keypad dialog and confirms it. */
    static void enterNumber(Dialog dialog, String digits) {
        for (char c : digits.toCharArray()) {
            key(dialog, String.valueOf(c));
        }
        dialog.findViewById(R.id.dialog_confirm).performClick();
    }

    /** Taps the digits on the waiter-verify keypad (1-9 in rows of three, 0 bottom middle), as a finger would. */
    static void typePassword(Activity screen, String digits) {
        View keypad = screen.findViewById(R.id.password_input);
        int r = keypad.getHeight() / 11;
        for (char c : digits.toCharArray()) {
            int d = c - '0';
            float x = d == 0 ? 4 * r : r + 3 * r * ((d - 1) % 3);
            float y = d == 0 ? 10 * r : r + 3 * r * ((d - 1) / 3);
            long t = SystemClock.uptimeMillis();
            keypad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            keypad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
    }
}
