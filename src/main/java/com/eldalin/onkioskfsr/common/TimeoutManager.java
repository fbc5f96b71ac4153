/*
 * Static helpers for the kiosk idle timeout. The start and stop methods pass the listener to the
 * timeout layouts and start or stop their timers. showVideo opens VideoActivity when a cached
 * video exists and otherwise stops the layout's timer. showCountDownDialog shows a per-second
 * countdown that either ends in onTimeOut or is cancelled by a tap; both paths run the cancel
 * listener, which stops the progress view and the ticks and reports a simulated touch to the
 * layout.
 */
package com.eldalin.onkioskfsr.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.init.CacheVideoManager;
import com.eldalin.onkioskfsr.trade.TradeManager;
import com.eldalin.onkioskfsr.ui.VideoActivity;
import com.eldalin.onkioskfsr.ui.view.TimeOutLinearLayout;
import com.eldalin.onkioskfsr.ui.view.TimeOutRelativeLayout;
import com.eldalin.onkioskfsr.ui.view.TimeoutProgressView;
import com.eldalin.onkioskfsr.util.Utils;

import java.util.List;

public class TimeoutManager {

    /**
     * 开始计时
     *
     * @param linearLayout
     * @param onTimeOutListener
     */
    public static void startTimeout(TimeOutLinearLayout linearLayout, TimeOutLinearLayout.OnTimeOutListener onTimeOutListener) {
        // A null layout is ignored. The listener is set before onCreate so it is in place when the
        // timer starts.
        if (linearLayout != null) {
            linearLayout.setOnTimeOutListener(onTimeOutListener);
            linearLayout.onCreate();
        }
    }

    /**
     * 开始计时
     *
     * @param relativeLayout
     * @param onTimeOutListener
     */
    public static void startTimeout(TimeOutRelativeLayout relativeLayout, TimeOutRelativeLayout.OnTimeOutListener onTimeOutListener) {
        if (relativeLayout != null) {
            relativeLayout.setOnTimeOutListener(onTimeOutListener);
            relativeLayout.onCreate();
        }
    }

    /**
     * 停止计时
     * @param linearLayout
     */
    public static void stopTimeout(TimeOutLinearLayout linearLayout) {
        if (linearLayout != null) {
            linearLayout.onDestory();
        }
    }

    /**
     * 停止计时
     * @param relativeLayout
     */
    public static void stopTimeout(TimeOutRelativeLayout relativeLayout) {
        if (relativeLayout != null) {
            relativeLayout.onDestory();
        }
    }

    /**
     * 显示视频
     *
     * @param activity
     * @param relativeLayout
     */
    public static void showVideo(Activity activity, TimeOutRelativeLayout relativeLayout) {
        // With no cached video, the layout's timer is stopped instead of opening the video screen.
        if (CacheVideoManager.getCacheVideo() == null) {
            if (relativeLayout != null) {
                relativeLayout.onDestory();
            }
        } else {
            Intent intent = new Intent(activity, VideoActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * 判断是否绑定订单
     *
     * @return
     */
    public static boolean isBindTrade() {
        // True when the current trade holds any nonzero kind quantity.
        return TradeManager.getInstance().getTradeKindQuantity() != 0;
    }

    /**
     * 判断Activity是否在展示
     *
     * @param activity
     * @return
     */
    public static boolean isForeground(Activity activity) {

        // Checks only the top activity of the single most recent task and compares class names.
        // getRunningTasks is deprecated from API 21 and may return only the caller's own tasks
        // there.
        ActivityManager am = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (activity.getClass().getName().equals(cpn.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public interface OnDialogTimeOutListener {
        void onTimeOut();
    }

    /**
     * 倒计时对话框
     *
     * @param activity
     * @param relativeLayout
     * @param listener
     */
    public static void showCountDownDialog(final Activity activity, final TimeOutRelativeLayout relativeLayout, final OnDialogTimeOutListener listener) {
        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_no_button, null);

        final Dialog dialog = new Dialog(activity, R.style.mainDialogTheme);
        Utils.setWindowArrtibutes(dialog.getWindow());
        dialog.setContentView(view);

        final TimeoutProgressView progressView = (TimeoutProgressView) view.findViewById(R.id.progressView);
        final TextView secondView = (TextView) view.findViewById(R.id.secondView);
        progressView.start(16);

        // The view's tag holds the remaining seconds. Each tick subtracts one and shows it: 15
        // becomes 14 after one second, 0 is shown after 15 seconds, and the tick after that
        // reaches -1 and times out.
        view.setTag(15);

        //倒计时
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int count = (int) view.getTag();
                count--;
                view.setTag(count);
                // Timing out calls cancel, so the cancel listener below also runs on this path,
                // not only after a tap.
                if (count < 0) {
                    dialog.cancel();
                    if (listener != null) {
                        listener.onTimeOut();
                    }
                } else {
                    secondView.setText(String.format(activity.getString(R.string.timeout_tip3), count));
                    handler.postDelayed(this, 1000);
                }
            }
        }, 1000);

        //附加操作
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progressView.end();
                // Removes the pending tick, so a tap stops the countdown and onTimeOut is never
                // called.
                handler.removeCallbacksAndMessages(null);
                relativeLayout.onSimulateTouch();
            }
        });

        // A tap anywhere on the dialog content cancels it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        dialog.show();
    }
}
