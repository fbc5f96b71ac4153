package com.eldalin.onkioskfsr.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: runs the app's start as Android would, from the launcher through LoaderActivity,
 * and returns the screen LoaderActivity hands on to when its loading chain is done.
 */
public class KioskStart {

    public static final String DEVICE_MAC = "02:00:00:00:00:00";

    public static Intent launch() throws Exception {
        Robolectric.buildActivity(DinnerActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        Intent loader = nextStarted();
        Robolectric.buildActivity(LoaderActivity.class, loader).setup();
        for (int i = 0; i < 600; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Intent next = nextStarted();
            if (next != null) {
                return next;
            }
        }
        throw new AssertionError("the loader never finished");
    }

    /** Runs the main looper in real time until the condition holds. */
    public static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
