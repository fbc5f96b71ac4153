/*
 * Static helpers for money rounding, dialog window setup, click debouncing, keyboard hiding,
 * view-to-bitmap rendering, blurring, MD5 hashing and elapsed-time labels. Both bitmap capture
 * methods go through drawToBitmap, which needs a view with a laid-out size. convertViewToBitmap
 * therefore measures and lays the view out first, while copyActivityToBitmap relies on the window
 * already being laid out. The class keeps no state; restrictClick's only lasting effect is a
 * delayed re-enable posted to the main looper.
 */
package com.eldalin.onkioskfsr.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;

/**
 * 通用工具
 */
public class Utils {

    /**
     * 默认的防重复点击间隔（毫秒）
     */
    private static final int RESTRICT_CLICK_MILLIS = 1000;

    /**
     * 金额保留两位小数，四舍五入
     */
    public static BigDecimal setBigDecimalScale(BigDecimal value) {
        // HALF_UP rounds 2.345 to 2.35 and 2.344 to 2.34; a value with fewer decimals is padded,
        // so 3 becomes 3.00.
        return value.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * 弹框窗口：全屏并隐藏导航栏
     */
    public static void setWindowArrtibutes(Window window) {
        WindowManager.LayoutParams lp = window.getAttributes();
        // OR keeps the flags already on the window, while systemUiVisibility on the next line is
        // replaced outright.
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        window.setAttributes(lp);
    }

    /**
     * 窗口铺满整个屏幕
     */
    public static void setWindowFullScreen(Window window) {
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 防止短时间内多次触发点击事件
     */
    public static void restrictClick(View view) {
        restrictClick(view, RESTRICT_CLICK_MILLIS);
    }

    public static void restrictClick(final View view, int millis) {
        // setEnabled(false) runs on the caller's thread, so call this from the UI thread; the
        // re-enable always runs on the main looper once the delay has passed.
        view.setEnabled(false);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, millis);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * View 在屏幕上的绝对坐标 {x, y}
     */
    public static int[] getAbsXY(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    /**
     * 把（未显示的）View 测量、布局后绘制成图片
     */
    public static Bitmap convertViewToBitmap(View view) {
        // UNSPECIFIED with size 0 lets the view take the size its content wants, and laying it out
        // at the origin sets getWidth/getHeight, so an unattached view can still be drawn; a view
        // that measures to zero width or height still yields null.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return drawToBitmap(view);
    }

    /**
     * 当前 Activity 的截图，窗口尚未布局时返回 null
     */
    public static Bitmap copyActivityToBitmap(Activity activity) {
        return drawToBitmap(activity.getWindow().getDecorView());
    }

    private static Bitmap drawToBitmap(View view) {
        // Bitmap.createBitmap throws for a zero width or height, so a view that has not been laid
        // out gives null instead.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static boolean isBitmapValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * RenderScript 高斯模糊（半径 1~25），失败时返回 null
     */
    public static Bitmap doBlurByRenderScript(Context context, Bitmap source, int radius) {
        RenderScript rs = null;
        try {
            Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            rs = RenderScript.create(context);
            Allocation input = Allocation.createFromBitmap(rs, source);
            Allocation outAllocation = Allocation.createTyped(rs, input.getType());
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // Clamps to the 1 to 25 range that ScriptIntrinsicBlur accepts: 0 becomes 1, 40
            // becomes 25.
            blur.setRadius(Math.max(1, Math.min(25, radius)));
            blur.setInput(input);
            blur.forEach(outAllocation);
            outAllocation.copyTo(output);
            return output;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (rs != null) {
                rs.destroy();
            }
        }
    }

    /**
     * 32位小写十六进制 MD5
     */
    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0 to 255, so a byte of -1 prints ff, and
                // %02x pads 10 to 0a; the 16 digest bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // getInstance and getBytes declare checked exceptions that MD5 and UTF-8 do not raise
            // on the platform, so they are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * 从下单时间到现在经过的分钟数，如 "12min"
     */
    public static String distanceTiem(long serverCreateTime) {
        // Integer division truncates, so 125000 ms elapsed gives 2; a creation time in the future
        // gives a negative count, which max turns into 0min.
        long minutes = (System.currentTimeMillis() - serverCreateTime) / (60 * 1000);
        return Math.max(0, minutes) + "min";
    }
}
