/*
 * Robolectric tests of PushBusiness, where isInterest decides which push paths are accepted and
 * takeCare turns a payload into app state and local broadcasts. broadcasts filters every intent
 * the shadow application has recorded by action. That record is not cleared within a test, so its
 * counts include earlier calls in the same test.
 */
package com.eldalin.onkioskfsr.push;

import android.content.Intent;

import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.PayManager;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeLableListResp;
import com.eldalin.onkioskfsr.trade.TradeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Which pushes PushService hands on (isInterest) and what takeCare does with them.
 */
@RunWith(RobolectricTestRunner.class)
public class PushBusinessTest {

    private final PushBusiness business = new PushBusiness();

    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(DinnerApplication.getInstance()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    @Test
    public void onlyHandledPathsAreOfInterest() {
        assertTrue(business.isInterest(PushBusiness.PUSH_BUSINESS_SELF_ANDROID_TRADE_END));
        assertTrue(business.isInterest(PushBusiness.PUSH_BUSINESS_SYNC_NOTIFY));
        assertTrue(business.isInterest(PushBusiness.PUSH_BUSINESS_WX_SCANCODE_LOGIN_RESULT));
        assertFalse(business.isInterest(PushBusiness.PUSH_BUSINESS_TRADE_CREATE));
    }

    @Test
    public void tradeEndFinishesOnlyTheOpenTrade() {
        TradeLableListResp.TradeLabel label = new TradeLableListResp.TradeLabel();
        label.setTradeId(7L);
        label.setTableId(5L);
        TradeManager.getInstance().formatLabelAndrefreshData(label, null);

        // Trade 7 is open, so a push for trade 8 sends no TRADE_FINISH, yet the push-trade flag is
        // expected to be set afterwards.
        business.takeCare(PushBusiness.PUSH_BUSINESS_SELF_ANDROID_TRADE_END, "{\"tradeId\":8}");
        assertTrue(broadcasts("com.eldalin.onkioskfsr.action.TRADE_FINISH").isEmpty());
        assertTrue(PayManager.getInstance().isPushTrade());

        business.takeCare(PushBusiness.PUSH_BUSINESS_SELF_ANDROID_TRADE_END, "{\"tradeId\":7}");
        List<Intent> finished = broadcasts("com.eldalin.onkioskfsr.action.TRADE_FINISH");
        // The record is cumulative, so exactly one intent means the trade-8 push added none; the
        // extra's default of 0 cannot pass for 7.
        assertEquals(1, finished.size());
        assertEquals(7L, finished.get(0).getLongExtra("tradeId", 0));
    }

    @Test
    public void foreignWeiXinLoginResultIsAFailedLogin() {
        business.takeCare(PushBusiness.PUSH_BUSINESS_WX_SCANCODE_LOGIN_RESULT,
                "{\"result\":true,\"uuid\":\"not-this-kiosk\",\"customer\":{}}");
        List<Intent> results = broadcasts("com.eldalin.onkioskfsr.action.WX_LOGIN_SUCCESS");
        assertEquals(1, results.size());
        // A result of true for another kiosk's uuid is still reported as a failed login; with a
        // default of true, reading false proves the extra was written.
        assertFalse(results.get(0).getBooleanExtra("loginResult", true));
    }
}
