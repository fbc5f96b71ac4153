package com.eldalin.onkioskfsr.ui;

import android.app.Dialog;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.entity.DishShop;
import com.eldalin.onkioskfsr.common.entity.UserInfo;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableInfoUI;
import com.eldalin.onkioskfsr.customer.CustomerManager;
import com.eldalin.onkioskfsr.db.CalmDatabaseHelper;
import com.eldalin.onkioskfsr.trade.SelectedDishManager;
import com.eldalin.onkioskfsr.trade.TradeManager;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.KioskHost;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Member jobs on a trade (jobs.md 60, 61): the trade's member is logged in again on the start screen, and logs out of it. */
@RunWith(RobolectricTestRunner.class)
public class MemberTradeJobsTest {
    private StandIn server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void tradeMemberLogsInAgainAndLogoutUnbindsHer() throws Exception {
        server = StandIn.start("stubs/server/data.json", KioskHost.DEVICE_MAC);
        KioskHost host = new KioskHost().launch();
        host.runUntil("[screen] BeginActivity", 60);
        UserInfo.saveWaiterInfo(UserInfo.queryWaiterInfos().get(0));
        TableInfoUI table = new TableInfoUI();
        table.setId(21L);
        DinnerApplication.getInstance().setTabInfo(table);

        // the member orders 宫保鸡丁 (ordering's own tests drive this through the screens), then leaves
        CustomerManager.getInstance().login("13800000001", null, null);
        host.runUntil("我的优惠券", 15);
        Dao<DishShop, Long> dishes = CalmDatabaseHelper.getHelper(RuntimeEnvironment.getApplication()).getDao(DishShop.class);
        DishShop dish = dishes.queryForId(1001L);
        SelectedDishManager.getInstance().addOrEditTradeItem(dish.formatTradeItem());
        JobFixture.order(host);
        CustomerManager.getInstance().clear();
        host.runUntil("会员登录", 5);

        // back on the start screen the trade is reloaded and its member logged in again (job 60)
        TradeManager.getInstance().initData();
        host.runUntil("王女士", 15);
        host.runUntil(null, 2);

        // customer centre → log out → confirm: the member is unbound from the trade (job 61)
        host.current().findViewById(R.id.customer_login_btn).performClick();
        host.runUntil("退出登录", 5);
        ShadowDialog.getLatestDialog().findViewById(R.id.logout).performClick();
        host.runUntil("确定退出登录吗？", 5);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_confirm).performClick();
        host.runUntil(null, 5);
        assertFalse(CustomerManager.getInstance().isLogin());
        JsonObject trade = server.store().state().getAsJsonArray("trades").get(0).getAsJsonObject();
        assertEquals(0, trade.getAsJsonArray("tradeCustomers").size());
        assertEquals(0, trade.get("privilegeAmount").getAsBigDecimal().signum());
        assertTrue(TradeManager.getInstance().getTradeDetailResp().getTradeCustomer().isEmpty());
    }
}
