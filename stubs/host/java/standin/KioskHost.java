// Stand-in for the Android device that hosts the app, written for this project's runs and tests: under Robolectric
// it creates the app, launches the launcher, runs the main looper, starts each activity the app asks for and prints
// each screen it shows (its activity and visible texts). It does the host's part only.
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldalin.onkioskfsr.ui.DinnerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KioskHost {

    /** The MAC address this device reports under Robolectric (its Wi-Fi info). */
    public static final String DEVICE_MAC = "02:00:00:00:00:00";

    /** The start: the stand-in with its default data, then the launcher, until the screens settle. */
    @Test
    public void start() throws Exception {
        StandIn server = StandIn.start(System.getProperty("standin.data", "stubs/server/data.json"));
        try {
            new KioskHost().launch().runUntil(null, 30);
        } finally {
            server.stop();
        }
    }

    private final List<ActivityController<? extends Activity>> mStarted = new ArrayList<>();
    private final List<Activity> mCallers = new ArrayList<>();
    private final List<Intent> mRequests = new ArrayList<>();
    private final List<String> mScreens = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
    private String mLastScreen;

    /** Launches the launcher activity, as the home screen does. */
    public KioskHost launch() {
        start(new Intent(RuntimeEnvironment.getApplication(), DinnerActivity.class), null);
        return this;
    }

    /**
     * Runs the main looper in real time, starting each activity and service the app asks for, until a screen whose text holds
     * {@code until} shows (any settled screen when null) or {@code seconds} pass. Returns the current activity.
     */
    public Activity runUntil(String until, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        long settled = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            // Robolectric logs every start in both queues (plain starts with request code -1): each is started once
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                ShadowActivity.IntentForResult forResult = shadowOf(mStarted.get(0).get()).getNextStartedActivityForResult();
                start(next, forResult != null && forResult.requestCode >= 0 ? current() : null);
            }
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                startService(service);
            }
            String screen = screen();
            if (!screen.equals(mLastScreen)) {
                mLastScreen = screen;
                mScreens.add(screen);
                System.out.println(screen);
                settled = System.currentTimeMillis();
            }
            if (until != null ? screen.contains(until) : System.currentTimeMillis() - settled > 5000) {
                break;
            }
        }
        return current();
    }

    /** Runs the main looper in real time until the condition holds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Every screen printed so far. */
    public List<String> screens() {
        return mScreens;
    }

    public Activity current() {
        for (int i = mStarted.size() - 1; i >= 0; i--) {
            if (!mStarted.get(i).get().isFinishing()) {
                return mStarted.get(i).get();
            }
        }
        return null;
    }

    private void start(Intent intent, Activity caller) {
        if (intent.getComponent() == null) {
            return; // the home screen or another app: nothing of this app to start
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (current() != null) {
                controllerOf(current()).pause().stop();
            }
            mStarted.add(Robolectric.buildActivity(cls, intent).setup());
            mCallers.add(caller);
            mRequests.add(intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One instance per service class, created on its first start, as the system does. */
    private void startService(Intent intent) {
        try {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = mServices.get(name);
            if (controller == null) {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                mServices.put(name, controller);
                // a bind with the same intent gets this running instance's binder
                shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                        intent, intent.getComponent(), controller.get().onBind(intent));
            }
            controller.withIntent(intent).startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> c : mStarted) {
            if (c.get() == activity) {
                return c;
            }
        }
        return null;
    }

    /** The activity on top and the texts it shows, a showing dialog's texts after them. */
    private String screen() {
        for (int i = mStarted.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = mStarted.get(i);
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
                Activity caller = mCallers.get(i);
                if (caller != null && !caller.isFinishing()) {
                    shadowOf(caller).receiveResult(mRequests.get(i), shadowOf(c.get()).getResultCode(),
                            shadowOf(c.get()).getResultIntent());
                }
                if (current() != null && current() != c.get()) {
                    controllerOf(current()).restart().start().resume();
                }
            }
        }
        Activity activity = current();
        StringBuilder sb = new StringBuilder("[screen] ");
        sb.append(activity == null ? "(none)" : activity.getClass().getSimpleName());
        if (activity != null) {
            texts(activity.getWindow().getDecorView(), sb);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                sb.append(" [dialog]");
                texts(dialog.getWindow().getDecorView(), sb);
            }
        }
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(" | ").append(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), sb);
            }
        }
    }
}
