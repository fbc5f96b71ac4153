/*
 * Robolectric tests that drive ActivateManager's activation checks after StandIn is started with
 * its data file, reading each outcome through a one-slot buffer. Every listener writes a text
 * summary into outcome[0]. await waits until the slot is filled, returns it and clears it, so
 * consecutive calls in one test each wait for their own result.
 */
package com.eldalin.onkioskfsr.autoactivate;

import com.eldalin.onkioskfsr.common.entity.RespPadInfo;
import com.eldalin.onkioskfsr.ui.DinnerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.KioskHost;
import standin.StandIn;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ActivateManagerTest {

    private StandIn standIn;
    /**
     * A one-element array lets the anonymous listeners store a result even though the field itself
     * is final.
     */
    private final String[] outcome = new String[1];

    @Before
    public void start() throws Exception {
        standIn = StandIn.start("stubs/server/data.json");
        // the launcher writes the server addresses
        Robolectric.buildActivity(DinnerActivity.class).setup();
    }

    @After
    public void stop() {
        standIn.stop();
    }

    /** checkSyncWithPrinter answers from the device registry: unknown first, activated once registered. */
    @Test
    public void activationFollowsTheDeviceRegistry() throws Exception {
        ActivateManager.OnCheckActivateListener listener = new ActivateManager.OnCheckActivateListener() {
            public void onActivated(RespPadInfo padInfo) {
                outcome[0] = "activated " + padInfo.getShopId();
            }

            public void onUnActivated(int type, String message) {
                outcome[0] = "not activated " + type;
            }
        };
        // Before registration the device is unknown and the callback reports type 2; registering
        // KioskHost.DEVICE_MAC in the store turns the same check into activated with shop id
        // 810001.
        assertEquals("not activated 2", check(listener));
        standIn.store().registerDevice(KioskHost.DEVICE_MAC);
        assertEquals("activated 810001", check(listener));
    }

    /** The licence gate: no activation points are bought, so the limit check and the binding are refused. */
    @Test
    public void activationLimitAndBindingAreRefused() throws Exception {
        ActivateManager.getInstance().checkActivateLimit("32001", new ActivateManager.OnCheckActivateLimitListener() {
            public void canActivate() {
                outcome[0] = "can activate";
            }

            public void cannotActivate(int type, String message) {
                outcome[0] = "cannot activate " + type;
            }
        });
        // The limit check must report type 1 before the binding is tried, and the cleared slot
        // makes the second await wait for activateDevice's own callback.
        assertEquals("cannot activate 1", await());
        ActivateManager.getInstance().activateDevice("32001", new ActivateManager.OnActivateListener() {
            public void onActivateSuccess() {
                outcome[0] = "activated";
            }

            public void onActivateFailed(int type, String message) {
                outcome[0] = "failed " + type;
            }
        });
        assertEquals("failed 2", await());
    }

    private String check(ActivateManager.OnCheckActivateListener listener) throws Exception {
        ActivateManager.getInstance().checkActivateStatus(listener);
        return await();
    }

    /**
     * idleUntil gets a condition that holds once a listener has written the slot; clearing the
     * slot afterwards keeps a stale answer from satisfying the next wait.
     */
    private String await() throws Exception {
        KioskHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return outcome[0] != null;
            }
        });
        String result = outcome[0];
        outcome[0] = null;
        return result;
    }
}
