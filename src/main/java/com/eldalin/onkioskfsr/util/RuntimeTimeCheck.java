/*
 * Times a code section per thread with SystemClock.elapsedRealtime, which wall-clock changes do
 * not affect.
 */
package com.eldalin.onkioskfsr.util;

import android.os.SystemClock;
import android.util.Log;

/**
 * 代码运行耗时统计：start() 与 end() 之间的耗时写入日志（按线程分别计时）
 */
public class RuntimeTimeCheck {

    private static final String TAG = "RuntimeTimeCheck";

    private static final ThreadLocal<Long> sStartTime = new ThreadLocal<>();

    public static void start() {
        sStartTime.set(SystemClock.elapsedRealtime());
    }

    public static void end() {
        Long startTime = sStartTime.get();
        // end() without start() logs nothing, remove() keeps a second end() silent, and a repeated
        // start() restarts timing. Example: start at 1000 and end at 1250 logs 250ms.
        if (startTime == null) {
            return;
        }
        sStartTime.remove();
        Log.d(TAG, "耗时 " + (SystemClock.elapsedRealtime() - startTime) + "ms");
    }
}
