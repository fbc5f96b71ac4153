/*
 * A RelativeLayout that calls a listener after five minutes without touch and also forwards each
 * touch action to registered listeners. TimeOutCheck runs a java.util.Timer that ticks every
 * second and compares the time since the last touch with the limit. dispatchTouchEvent resets it
 * on every event. onCreate and onDestory start and stop the check, and the timeout callback runs
 * on the Timer thread.
 */
package com.eldalin.onkioskfsr.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 带有超时检测的相对布局 如果超过一定时间，用户没有触摸屏幕则会进行相关回调
 */
public class TimeOutRelativeLayout extends RelativeLayout {

    private TimeOutCheck timeOutCheck;
    private OnTimeOutListener onTimeOutListener;
    /**
     * Listeners are called in the order added. Null is rejected and nothing is ever removed.
     */
    private List<OnTouchListener> onTouchListeners = new ArrayList<>();

    public TimeOutRelativeLayout(Context context) {
        super(context);
        onCreate();
    }

    public TimeOutRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate();
    }

    public TimeOutRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onCreate();
    }

    public void addOnTouchListener(OnTouchListener listener) {
        if (listener != null) {
            onTouchListeners.add(listener);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (timeOutCheck != null) {
            // The reset happens before listeners and children see the event, so touches a child
            // consumes still count.
            timeOutCheck.onTouch();
        }
        for (OnTouchListener listener : onTouchListeners) {
            // Receives the raw getAction value, which for multi-touch pointer events carries
            // pointer-index bits as well as the action.
            listener.onTouch(ev.getAction());
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 初始化布局 开始计时
     */
    public void onCreate() {
        // Stops any running check first, so repeated calls never leave two timers running.
        onDestory();
        timeOutCheck = new TimeOutCheck();
        // Moves the stored listener onto the new check; it is null during construction.
        setOnTimeOutListener(onTimeOutListener);
    }

    /**
     * 销毁布局 结束计时
     */
    public void onDestory() {
        if (timeOutCheck != null) {
            timeOutCheck.onDestory();
            timeOutCheck = null;
        }
    }

    /**
     * For input that does not pass through dispatchTouchEvent but should still count as activity.
     */
    public void onSimulateTouch() {
        if (timeOutCheck != null) {
            timeOutCheck.onTouch();
        }
    }

    public void setOnTimeOutListener(OnTimeOutListener onTimeOutListener) {
        this.onTimeOutListener = onTimeOutListener;
        if (timeOutCheck != null) {
            timeOutCheck.setOnTimeOutListener(onTimeOutListener);
        }
    }

    public static interface OnTouchListener {
        void onTouch(int action);
    }

    public static interface OnTimeOutListener {
        /**
         * @param time 单位毫秒
         */
        public void onTimeOut(long time);
    }

    /**
     * 超时检测线程
     */
    public static class TimeOutCheck {

        private final static long second1 = 1000;
        private final static long minute5 = 5 * 60 * second1;

        private Timer timer;
        private OnTimeOutListener onTimeOutListener;
        private long current;
        /**
         * Volatile because the timer thread sets it and the touch path clears it. It gives one
         * callback per idle stretch.
         */
        private volatile boolean notified;

        public TimeOutCheck() {
            startTimer();
        }

        public void setOnTimeOutListener(OnTimeOutListener onTimeOutListener) {
            this.onTimeOutListener = onTimeOutListener;
        }

        /**
         * 启动线程，时时监听
         */
        private void startTimer() {
            Log.i(TimeOutCheck.class.getSimpleName(), "startTimer");
            current = System.currentTimeMillis();
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    long time = System.currentTimeMillis() - current;
                    // Example: ticks at 299.6 s and 300.6 s after the last touch; only the second
                    // passes the 300000 ms limit and fires, and later ticks skip it until onTouch.
                    if (time - minute5 >= 0 && !notified) {
                        notified = true;
                        if (onTimeOutListener != null) {
                            onTimeOutListener.onTimeOut(minute5);
                        }
                    }
                }
            };
            // First tick after one second, then every second.
            timer.schedule(task, second1, second1);
        }

        /**
         * 停止监听线程
         */
        public void onDestory() {
            current = System.currentTimeMillis();
            if (timer != null) {
                Log.i(TimeOutCheck.class.getSimpleName(), "onDestory");
                // The cancelled Timer is discarded; only a new TimeOutCheck from onCreate resumes
                // checking.
                timer.cancel();
                timer = null;
            }
        }

        /**
         * 如果有触摸屏幕 则需要将时间重置 从0开始计数
         */
        public void onTouch() {
            Log.i(TimeOutCheck.class.getSimpleName(), "onTouch");
            current = System.currentTimeMillis();
            notified = false;
        }
    }
}
