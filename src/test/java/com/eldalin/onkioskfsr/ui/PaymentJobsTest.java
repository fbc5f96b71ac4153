package com.eldalin.onkioskfsr.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.GlobalFileStorage;
import com.eldalin.onkioskfsr.customer.CustomerManager;
import com.eldalin.onkioskfsr.trade.TradeManager;
import com.eldalin.onkioskfsr.ui.fragment.CouponUseFragment;
import com.eldalin.onkioskfsr.ui.view.StoredPayDialog;
import com.eldalin.onkioskfsr.ui.view.TradeEvaluateDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import standin.KioskHost;
import standin.StandIn;

import static com.eldalin.onkioskfsr.ui.JobFixture.lastScreen;
import static com.eldalin.onkioskfsr.ui.JobFixture.printed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Payment (jobs.md G.48–G.57): from the bill's "check" to the pay screen, scan-code pay ended by push or by polling,
 * cash, stored value, coupons and points, the evaluation, and the trade end on the result screen.
 * Native graphics: the test reads the pay QR code off the screen as a phone would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentJobsTest {
    private StandIn server;
    private KioskHost host;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void scanCodePayEndsByPushOnTheResultScreenThenClearsTheTable() throws Exception {
        Activity pay = payScreen(begin("stubs/server/data.json", false));
        assertEquals(View.GONE, pay.findViewById(R.id.tvStoredPay).getVisibility()); // not a member
        pay.findViewById(R.id.tvWxView).performClick();
        phonePays(scanPayCode());
        host.runUntil("[screen] TradeResultActivity", 20);
        String screen = lastScreen(host);
        assertTrue(screen, screen.startsWith("[screen] TradeResultActivity | 支付成功 | 消费金额 | ¥74.00"));
        JsonObject trade = trade();
        assertEquals(3, trade.get("tradePayStatus").getAsInt());
        assertTrue(printed(trade, "cloudPrint"));
        host.current().findViewById(R.id.clear_table_btn).performClick();
        host.runUntil("开始点餐", 20);
        assertTrue(host.current() instanceof BeginActivity);
        assertEquals(null, TradeManager.getInstance().getValidTradeLabel());
    }

    @Test
    public void scanCodePayIsSeenByPollingWhileThePushChannelIsDown() throws Exception {
        Activity pay = payScreen(begin("stubs/server/data.json", true));
        pay.findViewById(R.id.tvZfbView).performClick();
        phonePays(scanPayCode());
        host.runUntil("[screen] TradeResultActivity | 支付成功", 20);
        assertTrue(server.store().pushConnections().isEmpty());
        assertTrue(host.current() instanceof TradeResultActivity);
    }

    @Test
    public void cashCheckPrintsTheBillAndFollowsTheCashier() throws Exception {
        Activity pay = payScreen(begin("stubs/server/data.json", false));
        pay.findViewById(R.id.tvXjView).performClick();
        host.runUntil("[screen] TradeResultActivity", 20);
        assertTrue(lastScreen(host).contains("请等待服务员结账"));
        for (int i = 0; i < 10 && !printed(trade(), "prepareBill"); i++) {
            host.runUntil("\u0000", 1);
        }
        assertTrue(printed(trade(), "prepareBill"));
        assertTrue(server.store().payTrade(trade().get("tradeId").getAsLong())); // the cashier takes the cash
        host.runUntil("[screen] TradeResultActivity | 支付成功", 20);
        host.runUntil("\u0000", 2);
        assertFalse(printed(trade(), "cloudPrint")); // no guest ticket for cash
    }

    @Test
    public void cashOnlyCheckIsNotSentTwiceWithinAMinute() throws Exception {
        Activity cart = cart(begin(dataWithoutOnlinePay(), false));
        cart.findViewById(R.id.shopping_cart_check).performClick();
        host.runUntil("[screen] TradeResultActivity", 20);
        String screen = lastScreen(host);
        assertTrue(screen, screen.contains("请等待服务员结账") && screen.contains("[dialog] | 口味")); // evaluation offered
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        host.current().findViewById(R.id.got_it).performClick();
        host.runUntil("[screen] ShoppingCartActivity", 10);
        host.runUntil("\u0000", 2);
        cart.findViewById(R.id.shopping_cart_check).performClick();
        host.runUntil("\u0000", 2);
        assertEquals("结账请求已发送", ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() == cart);
    }

    @Test
    public void cashCheckRefusedByTheServerShowsNoResult() throws Exception {
        Activity cart = cart(begin(dataWithoutOnlinePay(), true));
        assertTrue(server.store().payTrade(trade().get("tradeId").getAsLong())); // paid at the cashier meanwhile
        cart.findViewById(R.id.shopping_cart_check).performClick();
        host.runUntil("\u0000", 3);
        assertEquals("服务器错误", ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() == cart);
    }

    @Test
    public void cashCheckLeavesADeletedPerPersonChargeOff() throws Exception {
        JsonObject data = JobFixture.defaultData();
        data.getAsJsonObject("dish").getAsJsonArray("extraCharge").get(0).getAsJsonObject().addProperty("statusFlag", 2);
        payScreen(begin(JobFixture.write(data), false)).findViewById(R.id.tvXjView).performClick();
        host.runUntil("[screen] TradeResultActivity", 20);
        assertEquals(0, trade().getAsJsonArray("tradePrivileges").size()); // no 茶位费 on the trade
    }

    @Test
    public void storedValuePayRefusesAWrongPasswordThenPays() throws Exception {
        Activity cart = cart(begin("stubs/server/data.json", false));
        memberLogin();
        cart.findViewById(R.id.shopping_cart_check).performClick();
        View coupons = couponFragmentView();
        coupons.findViewById(R.id.shopping_cart_check).performClick();
        host.runUntil("[screen] PayActivity", 20);
        host.current().findViewById(R.id.tvStoredPay).performClick();
        host.runUntil("请输入 6 位支付密码", 10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof StoredPayDialog);
        TextView prompt = (TextView) dialog.findViewById(R.id.dialog_prompt);
        typeAndConfirm(dialog, "12345"); // too short: only the prompt
        assertEquals("请输入 6 位支付密码", prompt.getText().toString());
        typeAndConfirm(dialog, "123456");
        for (int i = 0; i < 10 && !"储值密码错误".equals(prompt.getText().toString()); i++) {
            host.runUntil("\u0000", 1);
        }
        assertEquals("储值密码错误", prompt.getText().toString());
        typeAndConfirm(dialog, "666666");
        host.runUntil("[screen] TradeResultActivity | 支付成功", 20);
        JsonObject trade = trade();
        assertEquals(3, trade.get("tradePayStatus").getAsInt());
        JsonObject customer = server.store().state().getAsJsonArray("customers").get(0).getAsJsonObject();
        assertEquals(200 - trade.get("tradeAmount").getAsDouble(), customer.get("remainValue").getAsDouble(), 0.001);
    }

    @Test
    public void couponAndPointsLowerThePriceAndGoWithTheSettlement() throws Exception {
        Activity cart = cart(begin("stubs/server/data.json", false));
        memberLogin();
        cart.findViewById(R.id.shopping_cart_check).performClick();
        View coupons = couponFragmentView();
        TextView price = (TextView) coupons.findViewById(R.id.check_price);
        String before = price.getText().toString();
        coupons.findViewById(R.id.checkbox).performClick(); // 500 points: ¥5
        clickText(coupons.findViewById(R.id.recycleView), "满50减10");
        assertEquals(Double.parseDouble(before) - 15, Double.parseDouble(price.getText().toString()), 0.001);
        coupons.findViewById(R.id.shopping_cart_check).performClick();
        host.runUntil("[screen] PayActivity", 20);
        String hint = ((TextView) host.current().findViewById(R.id.tvPayModeHint)).getText().toString();
        assertTrue(hint, hint.contains("优惠券-¥10.0") && hint.contains("积分抵现-¥5.0"));
        host.current().findViewById(R.id.tvXjView).performClick();
        host.runUntil("[screen] TradeResultActivity", 20);
        boolean coupon = false, points = false;
        for (JsonElement p : trade().getAsJsonArray("tradePrivileges")) {
            JsonObject privilege = p.getAsJsonObject();
            coupon |= privilege.get("privilegeType").getAsInt() == 6 && privilege.get("promoId").getAsLong() == 8001;
            points |= privilege.get("privilegeType").getAsInt() == 7 && privilege.get("privilegeAmount").getAsDouble() == -5;
        }
        assertTrue(coupon && points);
        // the cashier takes the cash: the trade is paid and its 500 points are spent
        server.store().payTrade(trade().get("tradeId").getAsLong());
        JsonObject customer = server.store().state().getAsJsonArray("customers").get(0).getAsJsonObject();
        assertEquals(0, customer.get("integral").getAsInt());
    }

    @Test
    public void evaluationNeedsAllThreeRatingsAndIsOfferedOnce() throws Exception {
        payScreen(begin("stubs/server/data.json", false));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TradeEvaluateDialog);
        TextView prompt = (TextView) dialog.findViewById(R.id.dialog_prompt);
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertEquals("请完成所有评价", prompt.getText().toString());
        ((RadioGroup) dialog.findViewById(R.id.evaluate_taste_group)).getChildAt(1).performClick();
        ((RadioGroup) dialog.findViewById(R.id.evaluate_service_group)).getChildAt(2).performClick();
        ((RadioGroup) dialog.findViewById(R.id.evaluate_environment_group)).getChildAt(3).performClick();
        ((TextView) dialog.findViewById(R.id.trade_evaluate_comment)).setText("很好吃");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        for (int i = 0; i < 10 && dialog.isShowing(); i++) {
            host.runUntil("\u0000", 1);
        }
        assertFalse(dialog.isShowing());
        JsonObject trade = trade();
        JsonObject evaluation = trade.getAsJsonObject("evaluation");
        assertEquals(5, evaluation.get("taste").getAsInt());
        assertEquals(3, evaluation.get("serv").getAsInt());
        assertEquals(1, evaluation.get("environment").getAsInt());
        assertEquals("很好吃", evaluation.get("comment").getAsString());
        assertTrue(GlobalFileStorage.getEvaluateTradeIdSet(host.current()).contains(trade.get("tradeId").getAsString()));
        // back to the bill and to the pay screen again: not offered a second time
        host.current().findViewById(R.id.llBack).performClick();
        host.runUntil("[screen] ShoppingCartActivity", 10);
        host.runUntil("\u0000", 2);
        host.current().findViewById(R.id.shopping_cart_check).performClick();
        host.runUntil("[screen] PayActivity", 20);
        assertFalse(lastScreen(host).contains("[dialog]"));
    }

    // ------------------------------------------------------------------ preconditions and steps

    /**
     * The stand-in with the data, table A01 bound and waiter 张三 stored (as the settings jobs leave them), the start screen
     * reached (with the push channel pointed at a closed port when {@code pushDown}) and a trade of two dishes ordered.
     */
    private Activity begin(String data, boolean pushDown) throws Exception {
        server = StandIn.start(data, "02:00:00:00:00:00");
        JobFixture.bindTableAndWaiter();
        host = new KioskHost().launch();
        if (pushDown) {
            host.runUntil("[screen] LoaderActivity", 20);
            GlobalFileStorage.savePushServerPort(host.current(), 9);
        }
        host.runUntil("[screen] BeginActivity", 60);
        Activity begin = host.current();
        CustomerManager.getInstance().clear(); // with the screens' receivers up: the coupons and points choice go too
        for (int i = 0; i < 10 && !pushDown && server.store().pushConnections().isEmpty(); i++) {
            host.runUntil("\u0000", 1);
        }
        JobFixture.order(host, "dishshop01001", "dishshop01002"); // the ordering jobs drive its screens
        TradeManager.getInstance().initData();
        for (int i = 0; i < 20 && TradeManager.getInstance().getTradeKindQuantity() == 0; i++) {
            host.runUntil("\u0000", 1);
        }
        return begin;
    }

    /** The start screen's bill: the cart of the trade (actionType 2). */
    private Activity cart(Activity begin) throws Exception {
        begin.findViewById(R.id.shopping_cart_layout).performClick();
        host.runUntil("[screen] ShoppingCartActivity", 10);
        host.runUntil("\u0000", 2);
        return host.current();
    }

    /** The bill's "check" of a guest who is not logged in: the pay screen (WeChat and Alipay are on in the data). */
    private Activity payScreen(Activity begin) throws Exception {
        cart(begin).findViewById(R.id.shopping_cart_check).performClick();
        host.runUntil("[screen] PayActivity", 20);
        assertTrue(host.current() instanceof PayActivity);
        return host.current();
    }

    /** Member 13800000001 logs in by phone (the member jobs drive the login screens) and the coupons load. */
    private void memberLogin() throws Exception {
        CustomerManager.getInstance().login("13800000001", null, null);
        for (int i = 0; i < 20 && (!CustomerManager.getInstance().isMember() || CustomerManager.getInstance().getCoupons().isEmpty()); i++) {
            host.runUntil("\u0000", 1);
        }
        assertTrue(CustomerManager.getInstance().isMember());
    }

    private View couponFragmentView() throws Exception {
        host.runUntil("\u0000", 2);
        DialogFragment fragment = (DialogFragment) ((AppCompatActivity) host.current()).getSupportFragmentManager()
                .findFragmentByTag(CouponUseFragment.NAME);
        assertNotNull(fragment);
        return fragment.getView();
    }

    /** Waits for the pay dialog's QR code and reads it as a phone's camera would. */
    private String scanPayCode() throws Exception {
        for (int i = 0; i < 20; i++) {
            host.runUntil("\u0000", 1);
            Drawable drawable = ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.ivQrCode)).getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                try {
                    return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                            new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
                } catch (Exception notYet) {
                    // the placeholder image
                }
            }
        }
        throw new AssertionError("no pay QR code");
    }

    /** The guest's phone opens the pay URL. */
    private static void phonePays(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        in.close();
    }

    private static void typeAndConfirm(Dialog dialog, String digits) {
        JobFixture.key(dialog, "清空");
        JobFixture.enterNumber(dialog, digits);
    }

    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View clickable = view;
            while (!clickable.hasOnClickListeners() && clickable.getParent() instanceof View) {
                clickable = (View) clickable.getParent();
            }
            clickable.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** The stand-in's one trade. */
    private JsonObject trade() {
        return JobFixture.onlyTrade(server);
    }

    /** The default data with WeChat and Alipay pay off, in a temporary file. */
    private static String dataWithoutOnlinePay() throws Exception {
        JsonObject data = JobFixture.defaultData();
        data.getAsJsonObject("payMode").addProperty("openWeixinZsPay", 0);
        data.getAsJsonObject("payMode").addProperty("openAlipayZsPay", 0);
        return JobFixture.write(data);
    }
}
