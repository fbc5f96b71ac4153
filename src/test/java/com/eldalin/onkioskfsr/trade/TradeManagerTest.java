package com.eldalin.onkioskfsr.trade;

import android.content.Intent;

import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.entity.DishProperty;
import com.eldalin.onkioskfsr.common.entity.DishShop;
import com.eldalin.onkioskfsr.common.entity.TradeItem;
import com.eldalin.onkioskfsr.common.entity.TradeItemProperty;
import com.eldalin.onkioskfsr.common.entity.UserInfo;
import com.eldalin.onkioskfsr.common.entity.enums.PropertyKind;
import com.eldalin.onkioskfsr.common.entity.enums.TradeStatus;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableInfoUI;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeDetailResp;
import com.eldalin.onkioskfsr.db.CalmDatabaseHelper;
import com.j256.ormlite.dao.Dao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.concurrent.Callable;

import standin.KioskHost;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TradeManagerTest {

    private StandIn standIn;
    /**
     * A one-element array lets the anonymous listeners record a result. null means no callback has
     * fired yet.
     */
    private final String[] outcome = new String[1];

    @After
    public void stop() {
        // Null when the test failed before the server was started.
        if (standIn != null) {
            standIn.stop();
        }
    }

    /**
     * A cart ordered at a bound table opens a trade and shows up in trade_info with the right amounts,
     * a second order goes in as additem, and the pushed trade-end after payment reaches PushBusiness.
     */
    @Test
    public void orderShowsInTradeInfoAndTradeEndPushArrives() throws Exception {
        standIn = StandIn.start("stubs/server/data.json", KioskHost.DEVICE_MAC);
        new KioskHost().launch().runUntil("[screen] BeginActivity", 60);
        CalmDatabaseHelper db = CalmDatabaseHelper.getHelper(RuntimeEnvironment.getApplication());
        Dao<DishShop, Long> dishes = db.getDao(DishShop.class);
        Dao<DishProperty, Long> properties = db.getDao(DishProperty.class);
        // Saves the first waiter found in the app's stored list as the current waiter.
        UserInfo.saveWaiterInfo(UserInfo.queryWaiterInfos().get(0));
        TableInfoUI table = new TableInfoUI();
        table.setId(21L);
        DinnerApplication.getInstance().setTabInfo(table);
        KioskHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !standIn.store().pushConnections().isEmpty();
            }
        });

        // 宫保鸡丁 x2 (38) with 特辣 (+1), 少盐 (a memo) and 加饭 (feed, 2)
        SingleTradeItem dish = (SingleTradeItem) dishes.queryForId(1001L).formatTradeItem();
        dish.addDishProperty(properties.queryForId(402L));
        dish.addDishProperty(properties.queryForId(403L));
        dish.addFeed(dishes.queryForId(1009L));
        SelectedDishManager.getInstance().addOrEditTradeItem(dish);
        // Raises the line to two portions, which is why each extra below counts twice.
        SelectedDishManager.getInstance().addNumOfTradeItem(dish);
        order(true);

        TradeDetailResp detail = TradeManager.getInstance().getTradeDetailResp();
        assertEquals(TradeStatus.CONFIRMED, detail.getTrade().getTradeStatus());
        // The per-portion price is 38 + 1 (特辣) + 2 (加饭 feed) = 41, and 41 x 2 = 82.
        assertEquals(0, new BigDecimal("82").compareTo(detail.getTrade().getTradeAmount()));
        // The two items are the dish and its feed, which carries the dish as parentUuid.
        assertEquals(2, detail.getTradeItems().size());
        for (TradeItem item : detail.getTradeItems()) {
            if (item.getParentUuid() == null) {
                assertEquals(0, new BigDecimal("82").compareTo(item.getActualAmount()));
                assertTrue(item.getTradeMemo().contains("少盐"));
            }
        }
        // 少盐 goes into the memo, so 特辣 is the only property row. Its amount is +1 x 2 portions =
        // 2.
        assertEquals(1, detail.getTradeItemProperties().size());
        TradeItemProperty property = detail.getTradeItemProperties().get(0);
        assertEquals(PropertyKind.PROPERTY, property.getPropertyType());
        assertEquals(0, new BigDecimal("2").compareTo(property.getAmount()));

        // a second order on the same trade: 柠檬茶 (16)
        SelectedDishManager.getInstance().addOrEditTradeItem(dishes.queryForId(1005L).formatTradeItem());
        // Adds to the open trade instead of opening a new one.
        order(false);
        detail = TradeManager.getInstance().getTradeDetailResp();
        // 82 from the first order plus 16 for the tea.
        assertEquals(0, new BigDecimal("98").compareTo(detail.getTrade().getTradeAmount()));
        assertEquals(3, detail.getTradeItems().size());

        // the cashier takes the money: the stand-in pushes the trade end
        final long tradeId = detail.getTrade().getId();
        assertTrue(standIn.store().payTrade(tradeId));
        KioskHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Only the first TRADE_FINISH broadcast found is checked. If it carries a
                // different tradeId, the wait goes on.
                for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                    if ("com.eldalin.onkioskfsr.action.TRADE_FINISH".equals(intent.getAction())) {
                        return intent.getLongExtra("tradeId", 0) == tradeId;
                    }
                }
                return false;
            }
        });
    }

    /** Orders the cart (new trade or additem), then reloads its label and detail as the screens do. */
    private void order(boolean isNew) throws Exception {
        // Cleared first, so the wait below cannot end on an earlier call's result.
        outcome[0] = null;
        final TradeManager.TradeRefreshListener reloaded = new TradeManager.TradeRefreshListener() {
            public void onSuccess(TradeDetailResp tradeDetailResp) {
                outcome[0] = "ok";
            }

            public void onTradeNotExist() {
                outcome[0] = "trade not found";
            }

            public void onFailed(String message) {
                outcome[0] = "refresh failed " + message;
            }
        };
        TradeManager.TradeOrderingListener listener = new TradeManager.TradeOrderingListener() {
            public void onSuccess() {
                // The cart is emptied before the reload so the next order starts from an empty
                // cart.
                SelectedDishManager.getInstance().clear();
                // Both a plain refresh and a changed trade lead to the same detail reload, so
                // either path ends in reloaded.
                TradeManager.getInstance().refreshTradeLabel(new TradeManager.TradeLabelRefreshListener() {
                    public void onSuccess(boolean isTradeExist) {
                        TradeManager.getInstance().refreshData(reloaded);
                    }

                    public void onTradeChanged(boolean isTradeExist) {
                        TradeManager.getInstance().refreshData(reloaded);
                    }

                    public void onFailed(String message) {
                        outcome[0] = "label refresh failed " + message;
                    }
                });
            }

            public void onDuplicatedOrdering() {
                outcome[0] = "duplicated";
            }

            public void onFailed(String message) {
                outcome[0] = "failed " + message;
            }

            public void onOpenTableFailed() {
                outcome[0] = "open table failed";
            }
        };
        if (isNew) {
            TradeManager.getInstance().tradeNewOrdering(listener, 2, "");
        } else {
            TradeManager.getInstance().tradeReOrdering(listener);
        }
        // Ends as soon as any callback writes outcome. On a failure, the assertion message carries
        // the failure text, such as "duplicated" or "failed ...".
        KioskHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return outcome[0] != null;
            }
        });
        assertEquals("ok", outcome[0]);
        // A successful reload must have left a detail with at least one item.
        assertNotNull(TradeManager.getInstance().getTradeDetailResp());
        assertFalse(TradeManager.getInstance().getTradeDetailResp().getTradeItems().isEmpty());
    }
}
