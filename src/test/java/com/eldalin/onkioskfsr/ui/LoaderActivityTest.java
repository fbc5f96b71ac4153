/*
 * Starts the StandIn server with the fixture data from JobFixture.dataWithWaiterRole, launches the
 * kiosk through KioskHost and waits until the table-operation screen comes up. It then checks what
 * the loading chain left behind in the database, the singleton managers and the file storage. The
 * @After hook stops the server so that each test runs against its own instance.
 */
package com.eldalin.onkioskfsr.ui;

import com.eldalin.onkioskfsr.common.CustomConfigurationManager;
import com.eldalin.onkioskfsr.common.GlobalFileStorage;
import com.eldalin.onkioskfsr.common.PayManager;
import com.eldalin.onkioskfsr.common.entity.DishShop;
import com.eldalin.onkioskfsr.common.entity.DishSetmeal;
import com.eldalin.onkioskfsr.common.entity.Tables;
import com.eldalin.onkioskfsr.common.entity.UserInfo;
import com.eldalin.onkioskfsr.common.entity.enums.UserRule;
import com.eldalin.onkioskfsr.db.CalmDatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.KioskHost;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoaderActivityTest {

    private StandIn standIn;

    @After
    public void stop() {
        // The field stays null if the test failed before StandIn.start returned; skipping stop()
        // then keeps a NullPointerException from hiding the real failure.
        if (standIn != null) {
            standIn.stop();
        }
    }

    /** The loading chain (server.md §9) fills the database and caches, then hands on as the shop's role says. */
    @Test
    public void loadingChainFillsDatabaseAndCaches() throws Exception {
        standIn = StandIn.start(JobFixture.dataWithWaiterRole(), KioskHost.DEVICE_MAC);

        KioskHost host = new KioskHost().launch();

        // runUntil waits up to 60 for the screen marker and returns the activity shown at that
        // point; the instanceof check proves that the shop's role led to the table screen.
        assertTrue(host.runUntil("[screen] TableOperationActivity", 60) instanceof TableOperationActivity);
        CalmDatabaseHelper db = CalmDatabaseHelper.getHelper(RuntimeEnvironment.getApplication());
        // These counts of dish, set-meal and table rows must match the fixture; changing the
        // fixture data changes them.
        assertEquals(9, db.getDao(DishShop.class).countOf());
        assertEquals(5, db.getDao(DishSetmeal.class).countOf());
        assertEquals(6, db.getDao(Tables.class).countOf());
        assertEquals(UserRule.CustomerAndServer, CustomConfigurationManager.getInstance().getUserRule());
        assertTrue(PayManager.getInstance().checkWeiXinEnable());
        assertEquals(2, GlobalFileStorage.getCashierPoint(false).size());
        assertEquals(2, UserInfo.queryWaiterInfos().size());
        // This relies on the order of queryWaiterInfos: the first entry must be the fixture's
        // first waiter.
        assertEquals("张三", UserInfo.queryWaiterInfos().get(0).userName);
    }
}
