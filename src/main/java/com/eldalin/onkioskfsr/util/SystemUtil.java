/*
 * Static helpers that report the app's identity and the device's state: fixed app and system type
 * strings, the installed version from PackageManager, the Wi-Fi MAC and SSID, connectivity, random
 * identifiers, resource lookup, text scaling and screen size. The version and Wi-Fi calls reach
 * system services through DinnerApplication.getInstance(), so that instance must exist before they
 * run. isWifiConnected, getDrawableByName, sp2px and getScreenSize use the context or activity
 * passed in instead.
 */
package com.eldalin.onkioskfsr.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;

import com.eldalin.onkioskfsr.common.DinnerApplication;

import java.util.UUID;

/**
 * 设备与应用信息
 */
public class SystemUtil {

    /**
     * 应用类型（服务端按此区分客户端种类）
     */
    private static final String APP_TYPE = "8";

    private static final String SYSTEM_TYPE = "android";

    /**
     * VersionManager sends this value as the appType parameter of its version check.
     */
    public static String getAppType() {
        return APP_TYPE;
    }

    public static String getSystemType() {
        return SYSTEM_TYPE;
    }

    /**
     * Both version getters return an empty string when getPackageInfo gives null; VersionManager
     * sends this one as the versionCode parameter.
     */
    public static String getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    /**
     * Looks up the app's own package with flags 0, which asks for no extra sections;
     * NameNotFoundException is only logged and turned into null.
     */
    private static PackageInfo getPackageInfo() {
        Context context = DinnerApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Wi-Fi 网卡的 MAC 地址，作为设备标识
     */
    public static String getMacAddress() {
        WifiInfo info = getWifiManager().getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }

    /**
     * 当前连接的 Wi-Fi 名称（去掉系统加的引号）
     */
    public static String getConnectWifiSsid() {
        WifiInfo info = getWifiManager().getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return "";
        }
        String ssid = info.getSSID();
        // length > 1 stops a lone quote character from counting as both the opening and the
        // closing quote, where substring(1, 0) would throw; e.g. "\"Shop\"" becomes Shop, while an
        // unquoted name is returned as is.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    private static WifiManager getWifiManager() {
        return (WifiManager) DinnerApplication.getInstance().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi network type is queried; a device that does not support that type gives
        // null here and reports false.
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiInfo != null && wifiInfo.isConnected();
    }

    /**
     * 生成唯一标识（32位，不含"-"的 UUID）
     */
    public static String genOnlyIdentifier() {
        // A UUID string has 36 characters including four hyphens, so removing them leaves 32 hex
        // characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 按名称取 drawable 资源 id，找不到时为 0
     */
    public static int getDrawableByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static float sp2px(Context context, int sp) {
        // scaledDensity includes the user's font-size setting, so the result follows that setting
        // as well as screen density.
        return sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f;
    }

    /**
     * 屏幕尺寸 {宽, 高}（像素）
     */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * 是否为厂商自有设备：此构建无从识别厂商设备，按普通设备（bindDeviceType 3）处理
     */
    public static boolean isKeRuYunDevice() {
        return false;
    }
}
