/*
 * A LinearLayout that calls a listener once the user has not touched it for five minutes. A nested
 * TimeOutCheck owns a java.util.Timer that checks elapsed time every second. Each touch dispatched
 * through the layout, or a call to onSimulateTouch, resets the start time. Construction starts
 * timing, onDestory stops it, and onCreate restarts it with the stored listener. Because the
 * callback runs on the Timer thread, not the UI thread, a listener must switch threads before
 * touching views.
 */
package com.eldalin.onkioskfsr.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 带有超时监测的线性布局 此类将会在用户超时未触摸后，进行超时回调
 * <p/>
 * 1.在初始化布局 onCreate() 中，开始计时 <br>
 * 2.在布局释放 onDestory() 中，结束计时 <br>
 * 3.如果外部有本身的触摸检测，需要在其触摸回调中手动调用 onSimulateTouch() 来通知内部触摸事件，重置计时
 */
public class TimeOutLinearLayout extends LinearLayout {

    /**
     * Null after onDestory; touches and simulated touches are then ignored.
     */
    private TimeOutCheck timeOutCheck;
    /**
     * Kept here so onCreate can hand it to the replacement check.
     */
    private OnTimeOutListener listener;

    public TimeOutLinearLayout(Context context) {
        super(context);
        onCreate();
    }

    public TimeOutLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate();
    }

    public TimeOutLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onCreate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (timeOutCheck != null) {
            // Runs for every event of every action, before children see it, so even touches
            // consumed by a child reset the timer.
            timeOutCheck.onTouch();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 初始化布局
     */
    public void onCreate() {
        // Cancels the previous Timer thread before replacing it, so at most one check runs per
        // layout.
        onDestory();
        timeOutCheck = new TimeOutCheck();
        // Reapplies the saved listener; during construction it is still null.
        setOnTimeOutListener(listener);
    }

    /**
     * 释放布局
     */
    public void onDestory() {
        if (timeOutCheck != null) {
            timeOutCheck.onDestory();
            timeOutCheck = null;
        }
    }

    /**
     * 模拟触摸事件，重置计时
     */
    public void onSimulateTouch() {
        if (timeOutCheck != null) {
            timeOutCheck.onTouch();
        }
    }

    /**
     * 设置超时回调监听器
     */
    public void setOnTimeOutListener(OnTimeOutListener listener) {
        this.listener = listener;
        if (timeOutCheck != null) {
            timeOutCheck.setOnTimeOutListener(listener);
        }
    }

    /**
     * 超时回调监听器
     */
    public static interface OnTimeOutListener {
        void onTimeOut(long max);
    }

    /**
     * 超时检测 timer 如果发现超时，则进行回调
     */
    public static class TimeOutCheck {
        private Timer timer;
        private OnTimeOutListener listener;
        private long current;
        /**
         * Written by both the timer thread and the touch path. It limits callbacks to one per idle
         * stretch until onTouch clears it.
         */
        private volatile boolean timedOut;
        private final static long second1 = 1000; // 1秒
        /**
         * 300000 ms.
         */
        private final static long minute5 = 5 * 60 * second1; // 5分钟

        public TimeOutCheck() {
            startTimer();
        }

        /**
         * 设置超时监听器
         */
        public void setOnTimeOutListener(OnTimeOutListener listener) {
            this.listener = listener;
        }

        /**
         * 开启timer 设置当前的时间 当超时后，进行超时回调
         */
        private void startTimer() {
            Log.i(TimeOutCheck.class.getSimpleName(), "startTimer");
            current = System.currentTimeMillis();
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Example: last touch at time t, tick at t + 300400: elapsed 300400 minus
                    // 300000 is at least 0, so the callback fires once and later ticks skip it.
                    long time = System.currentTimeMillis() - current;
                    if (time - minute5 >= 0 && !timedOut) {
                        timedOut = true;
                        if (listener != null) {
                            // Passes the configured limit, not the measured idle time.
                            listener.onTimeOut(minute5);
                        }
                    }
                }
            };
            // The first check runs one second after start and then every second, so the callback
            // can lag the limit by up to about a second.
            timer.schedule(task, second1, second1);
        }

        /**
         * 释放超时检测
         */
        public void onDestory() {
            current = System.currentTimeMillis();
            if (timer != null) {
                Log.i(TimeOutCheck.class.getSimpleName(), "onDestory");
                // A cancelled Timer cannot be rescheduled, so restarting needs a new TimeOutCheck.
                timer.cancel();
                timer = null;
            }
        }

        /**
         * 触摸事件 用于重置当前时间
         */
        public void onTouch() {
            Log.i(TimeOutCheck.class.getSimpleName(), "onTouch");
            current = System.currentTimeMillis();
            timedOut = false;
        }
    }
}
