/*
 * Shows short toasts on the application context from any thread: directly on the main thread,
 * elsewhere by posting to a main-looper Handler.
 */
package com.eldalin.onkioskfsr.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.eldalin.onkioskfsr.common.DinnerApplication;

/**
 * 全局 Toast，可在任意线程调用（切到主线程显示）
 */
public class ToastUtils {

    public static void showToast(int resId) {
        showToast(DinnerApplication.getInstance().getString(resId));
    }

    public static void showToast(final String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(DinnerApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
        } else {
            // Creating a Toast needs a Looper thread; the posted Runnable captures the final text
            // and shows it on a later main-loop pass.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DinnerApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
