/*
 * Drives member login on the order screen through KioskHost against a StandIn server loaded from
 * the stub data. Each test first walks from the start screen through the guest-count pad to the
 * order screen. It then logs in by phone, by a QR scan whose URL is opened over HTTP in place of a
 * phone, or directly through CustomerManager. Finally it checks the screen text, the manager state
 * or the customers the server stored. startAtOrderScreen assigns both fields, so every test must
 * call it before anything else.
 */
package com.eldalin.onkioskfsr.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.entity.UserInfo;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableInfoUI;
import com.eldalin.onkioskfsr.customer.CustomerManager;
import com.eldalin.onkioskfsr.trade.SelectedDishManager;
import com.google.gson.JsonElement;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import standin.KioskHost;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Member jobs on the order screen (jobs.md 58, 59, 61, 62, 24): login by phone and by WeChat QR, coupons, member prices. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {
    private StandIn server;
    private KioskHost host;

    /** The managers are singletons that outlive a test in this JVM: start logged out with an empty cart, as the start screen does. */
    @Before
    public void loggedOut() {
        CustomerManager.getInstance().clear();
        SelectedDishManager.getInstance().clear();
    }

    @After
    public void stopServer() {
        // The server here is the one that startAtOrderScreen started, so the next test's
        // StandIn.start begins again from the data file.
        server.stop();
    }

    /** Phone login on the order screen: the customer centre opens with the member and her coupons. */
    @Test
    public void phoneLoginOpensCustomerCentreWithCoupons() throws Exception {
        startAtOrderScreen();
        loginByPhone("13800000001");
        host.runUntil("满50减10", 15);
        // host.screens() holds one text dump per screen, and its last entry is the newest. The
        // dump joins the shown texts with " | ", and passing it as the assertion message prints
        // the whole screen when the check fails.
        String screen = host.screens().get(host.screens().size() - 1);
        assertTrue(screen, screen.contains("退出登录 | 王女士 | 积分 | 500 | 余额 | 200.00 | 我的优惠券 | 2"));
    }

    /** An unknown number logs in a tourist, and the stand-in gets the new customer. */
    @Test
    public void unknownPhoneLogsInTourist() throws Exception {
        startAtOrderScreen();
        loginByPhone("13900000009");
        assertTrue(CustomerManager.getInstance().isTourist());
        boolean created = false;
        // Every customer in the server state is scanned, and |= keeps the flag true once any
        // mobile matches, so neither the order of customers nor duplicates change the result.
        for (JsonElement c : server.store().state().getAsJsonArray("customers")) {
            created |= "13900000009".equals(c.getAsJsonObject().get("mobile").getAsString());
        }
        assertTrue(created);
    }

    /** The phone that scans the QR code opens its URL; the push result logs the member in. */
    @Test
    public void wxQrScanLogsInThroughPush() throws Exception {
        startAtOrderScreen();
        host.current().findViewById(R.id.customer_login_btn).performClick();
        host.runUntil("请使用微信扫码登录", 5);
        // After the wait for the QR prompt, the latest dialog is the QR login dialog.
        Dialog qr = ShadowDialog.getLatestDialog();
        ImageView image = (ImageView) qr.findViewById(R.id.wx_login_qr_code);
        // The QR image must be a BitmapDrawable holding the rendered code; decode turns it back
        // into the login URL.
        String url = decode(((BitmapDrawable) image.getDrawable()).getBitmap());
        // Opening the decoded URL with the member's mobile appended plays the phone's part;
        // getResponseCode sends the request, and the server then pushes the result that shows the
        // success text.
        HttpURLConnection phone = (HttpURLConnection) new URL(url + "&mobile=13800000001").openConnection();
        assertEquals(200, phone.getResponseCode());
        host.runUntil("登录成功", 15);
        assertTrue(host.screens().get(host.screens().size() - 1).contains("王女士"));
        assertTrue(CustomerManager.getInstance().isMember());
    }

    /** A logged-in member sees the member price of 宫保鸡丁 (38, member 34) in the cart total. */
    @Test
    public void memberSeesMemberPriceInCart() throws Exception {
        startAtOrderScreen();
        // Logs in by calling CustomerManager.login with the mobile only, so the test skips the
        // login dialogs that the other tests cover.
        CustomerManager.getInstance().login("13800000001", null, null);
        host.runUntil("我的优惠券", 15);
        // parentWithText returns the group that directly holds the dish name. The loop climbs from
        // that group until an ancestor contains an add_dish button, which is the grid cell, so it
        // assumes the dish cell has one.
        View cell = parentWithText(host.current().getWindow().getDecorView(), "宫保鸡丁");
        while (cell.findViewById(R.id.add_dish) == null) {
            cell = (View) cell.getParent();
        }
        cell.findViewById(R.id.add_dish).performClick();
        // A null text makes runUntil just run the app for 3 without waiting for any text.
        host.runUntil(null, 3);
        TextView total = (TextView) host.current().findViewById(R.id.shopping_cart).findViewById(R.id.price);
        // One portion at 34.00 shows the member price, not the dish's 38.
        assertEquals("34.00", total.getText().toString());
    }

    /**
     * Sets both fields, stores the first waiter as the current one and binds table id 21 through
     * DinnerApplication, so that the start button leads to the guest-count pad; two guests are
     * typed there.
     */
    private void startAtOrderScreen() throws Exception {
        server = StandIn.start("stubs/server/data.json", KioskHost.DEVICE_MAC);
        host = new KioskHost().launch();
        host.runUntil("[screen] BeginActivity", 60);
        UserInfo.saveWaiterInfo(UserInfo.queryWaiterInfos().get(0));
        TableInfoUI table = new TableInfoUI();
        table.setId(21L);
        DinnerApplication.getInstance().setTabInfo(table);
        host.current().findViewById(R.id.begin_main_prompt).performClick();
        host.runUntil("请输入就餐人数", 10);
        type("2");
        host.runUntil("[screen] OrderDishActivity", 30);
        // The extra run lets the order screen finish filling its menu before a test looks up
        // views.
        host.runUntil(null, 3);
    }

    private void loginByPhone(String mobile) throws Exception {
        host.current().findViewById(R.id.customer_login_btn).performClick();
        host.runUntil("[dialog]", 5);
        ShadowDialog.getLatestDialog().findViewById(R.id.customer_phone_login_btn).performClick();
        host.runUntil("请输入手机号", 5);
        type(mobile);
        // An unknown mobile also reaches the coupon text, so isLogin holds for a tourist as well
        // as for a member.
        host.runUntil("我的优惠券", 15);
        assertTrue(CustomerManager.getInstance().isLogin());
    }

    /** Types into the showing number pad and confirms. */
    private void type(String text) {
        // The latest dialog must be the number pad, since the lookups assume its input field and
        // confirm button; setText replaces whatever was typed before.
        Dialog pad = ShadowDialog.getLatestDialog();
        ((TextView) pad.findViewById(R.id.dialog_weight_input_text)).setText(text);
        pad.findViewById(R.id.dialog_confirm).performClick();
    }

    /**
     * Copies the ARGB pixels row by row, with the width as stride, into zxing's luminance source.
     * The PURE_BARCODE hint says the image holds only the code, unskewed. decode throws if no code
     * is found.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** The cell (parent of the text view) that shows the text. */
    private static View parentWithText(View view, String text) {
        // Searches depth-first and returns the direct parent of the first TextView whose full text
        // equals the argument; it is an exact match, not a prefix.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                    return group;
                }
                View found = parentWithText(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null means that no TextView in this subtree shows the text.
        return null;
    }
}
