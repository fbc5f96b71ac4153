package com.eldalin.onkioskfsr.ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.KioskHost;
import standin.StandIn;

import static org.junit.Assert.assertTrue;

/** The start from the launcher, before and behind the activation gate. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StandIn server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void unknownDeviceEndsAtActivationDialog() throws Exception {
        server = StandIn.start("stubs/server/data.json");
        KioskHost host = new KioskHost().launch();
        // Waits, with a limit of 30, until a dialog appears.
        host.runUntil("[dialog]", 30);
        assertTrue(host.current() instanceof LoaderActivity);
        assertTrue(host.screens().get(host.screens().size() - 1).contains("设备激活"));
    }

    @Test
    public void registeredDeviceLoadsToBeginScreen() throws Exception {
        // The only change from the first test is the address argument, and with it the start
        // passes the activation gate.
        server = StandIn.start("stubs/server/data.json", "02:00:00:00:00:00");
        KioskHost host = new KioskHost().launch();
        host.runUntil("[screen] BeginActivity", 60);
        assertTrue(host.current() instanceof BeginActivity);
    }
}
