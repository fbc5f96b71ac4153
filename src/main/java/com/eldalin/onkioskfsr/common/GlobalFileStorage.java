/*
 * Persists server addresses, push settings, evaluated trade ids and loose flags in two private
 * SharedPreferences files, and keeps cashier points and per-customer configuration objects in the
 * ACacheUtils cache. "app_setting" holds the addresses and push state, reached through a passed
 * Context. "info_setting" holds the remaining values, reached either through a passed Context or
 * through DinnerApplication.getInstance(). Every save calls commit(), which writes to disk on the
 * calling thread, so the next read sees the new value. Getters open the file on each call and fall
 * back to "", 0, false or an empty set when a key was never saved.
 */
package com.eldalin.onkioskfsr.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.eldalin.onkioskfsr.common.entity.CashPoint;
import com.eldalin.onkioskfsr.common.entity.CustomConfiguration;
import com.eldalin.onkioskfsr.util.ACacheUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GlobalFileStorage {
	/**
	 * 应用程序设置。
	 */
	public final static String PREFERENCES_APP_SETTING_FILE = "app_setting";
	
	/**
	 * 首选项-产品服务器地址。
	 */
	private static final String PREFERENCE_KEY_ERP_SERVER_ADDRESS = "erp_server_address";
	
	/**
	 * 首选项-基础服务器地址。
	 */
	private static final String PREFERENCE_KEY_BASE_SERVER_ADDRESS = "base_server_address";
	
	/**
	 * 首选项-版本更新服务器地址。
	 */
	private static final String PREFERENCE_KEY_VERSION_UPDATE_SERVER_ADDRESS = "version_update_server_address";
	
	/**
	 * 首选项-消息推送服务服务器地址。
	 */
	private static final String PREFERENCE_KEY_PUSH_SERVER_ADDRESS = "push_server_address";
	
	/**
	 * 首选项-消息推送服务服务器端口。
	 */
	private static final String PREFERENCE_KEY_PUSH_SERVER_PORT = "push_server_port";
	
	/**
	 * 首选项-微信服务器地址。
	 */
	private static final String PREFERENCE_KEY_WEI_XIN_SERVER_URL = "wei_xin_server_url";

	/**
	 * GlobalConstants.getERP_SERVER_ADDRESS calls this each time it builds a URL. An unsaved
	 * address gives "", so the URLs become bare paths.
	 */
	public static final String getErpServerAddress(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				PREFERENCES_APP_SETTING_FILE, Context.MODE_PRIVATE);
		return preferences.getString(PREFERENCE_KEY_ERP_SERVER_ADDRESS, "");
	}

	/**
	 * Overwrites any earlier address. The ERP-based URLs built after this returns use the new
	 * value.
	 */
	public static void saveErpServerAddress(Context context,
			String serverAddress) {
		SharedPreferences preferences = context.getSharedPreferences(
				PREFERENCES_APP_SETTING_FILE, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(PREFERENCE_KEY_ERP_SERVER_ADDRESS, serverAddress);
		editor.commit();
	}

	/**
	 * This address prefixes most endpoint URLs in GlobalConstants.
	 */
	public static final String getBaseServerAddress(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				PREFERENCES_APP_SETTING_FILE, Context.MODE_PRIVATE);
		return preferences.getString(PREFERENCE_KEY_BASE_SERVER_ADDRESS, "");
	}

	public static void saveBaseServerAddress(Context context,
			String serverAddress) {
		SharedPreferences preferences = context.getSharedPreferences(
				PREFERENCES_APP_SETTING_FILE, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(PREFERENCE_KEY_BASE_SERVER_ADDRESS, serverAddress);
		editor.commit();
	}

	public static final String getVersionUpdateServerAddress(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				PREFERENCES_APP_SETTING_FILE, Context.MODE_PRIVATE);
		return preferences.getString(
				PREFERENCE_KEY_VERSION_UPDATE_SERVER_ADDRESS, "");
	}

	public static void saveVersionUpdateServerAddress(Context context,
			String serverAddress) {
		SharedPreferences preferences = context.getSharedPreferences(
				PREFERENCES_APP_SETTING_FILE, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(PREFERENCE_KEY_VERSION_UPDATE_SERVER_ADDRESS,
				serverAddress);
		editor.commit();
	}

	public static final String getPushServerAddress(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				PREFERENCES_APP_SETTING_FILE, Context.MODE_PRIVATE);
		return preferences.getString(PREFERENCE_KEY_PUSH_SERVER_ADDRESS, "");
	}

	public static void savePushServerAddress(Context context,
			String serverAddress) {
		SharedPreferences preferences = context.getSharedPreferences(
				PREFERENCES_APP_SETTING_FILE, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(PREFERENCE_KEY_PUSH_SERVER_ADDRESS, serverAddress);
		editor.commit();
	}

	/**
	 * Returns 0 when no port was saved. A caller can tell "never set" apart from a real port only
	 * by that 0.
	 */
	public static final int getPushServerPort(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				PREFERENCES_APP_SETTING_FILE, Context.MODE_PRIVATE);
		return preferences.getInt(PREFERENCE_KEY_PUSH_SERVER_PORT, 0);
	}

	public static void savePushServerPort(Context context, int port) {
		SharedPreferences preferences = context.getSharedPreferences(
				PREFERENCES_APP_SETTING_FILE, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt(PREFERENCE_KEY_PUSH_SERVER_PORT, port);
		editor.commit();
	}

	public static final String getWeiXinServerUrl(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				PREFERENCES_APP_SETTING_FILE, Context.MODE_PRIVATE);
		return preferences.getString(PREFERENCE_KEY_WEI_XIN_SERVER_URL, "");
	}

	public static void saveWeiXinServerUrl(Context context, String serverAddress) {
		SharedPreferences preferences = context.getSharedPreferences(
				PREFERENCES_APP_SETTING_FILE, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(PREFERENCE_KEY_WEI_XIN_SERVER_URL, serverAddress);
		editor.commit();
	}

	/**
	 * 首选项-push服务状态
	 */
	public static final String PREFERENCE_KEY_PUSH_SERVICE_CONNECTED = "push_service_connected";
	/**
	 * Callers receive the text "true", "false" or "". Boolean.parseBoolean("") yields false, so
	 * parsing cannot tell "never saved" from "disconnected"; compare the string instead.
	 */
	public static final String getPushServiceConnectionStatus(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				PREFERENCES_APP_SETTING_FILE, Context.MODE_PRIVATE);
		// 状态以boolean保存，未保存过时返回空串
		return preferences.contains(PREFERENCE_KEY_PUSH_SERVICE_CONNECTED)
				? String.valueOf(preferences.getBoolean(PREFERENCE_KEY_PUSH_SERVICE_CONNECTED, false)) : "";
	}

	/**
	 * Stored with putBoolean to match getBoolean in the reader. Storing another type under this
	 * key would make that getBoolean throw ClassCastException.
	 */
	public static void savePushServiceConnectionStatus(Context context,boolean connectionStatus) {
		SharedPreferences preferences = context.getSharedPreferences(
				PREFERENCES_APP_SETTING_FILE, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
        editor.putBoolean(PREFERENCE_KEY_PUSH_SERVICE_CONNECTED, connectionStatus);
		editor.commit();
	}
	
	/**
	 *  文件名
	 */
	public static final String PREFERENCES_INFO_SETTING_FILE = "info_setting";
	
	/**
	 *  商户号
	 */
	public static final String PREFERENCE_KEY_SHOP_NUMBER= "shop_number";
	
	/**
	 * 首选项-评价过的交易Id
	 */
	private static final String PREFERENCE_KEY_EVALUATE_TRADE_ID = "evaluate_trade_id";
	
    /**
     *  存储已经评价过的交易Id
     */
    public static void saveEvaluateTradeIdSet(Context context, Set<String> set){
    	// Replaces the whole stored set with the one given. Pass a new set rather than the one
    	// returned by getEvaluateTradeIdSet, because SharedPreferences does not allow changing the
    	// set it returns.
    	SharedPreferences infoSharedPreferences = context.getSharedPreferences(PREFERENCES_INFO_SETTING_FILE, Context.MODE_PRIVATE);
    	Editor editor = infoSharedPreferences.edit();
		editor.putStringSet(PREFERENCE_KEY_EVALUATE_TRADE_ID, set);
		editor.commit();
    }
    
    /**
     * 	获得评价过的交易的Id
     */
    public static Set<String> getEvaluateTradeIdSet(Context context){
    	SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_INFO_SETTING_FILE, Context.MODE_PRIVATE);
    	// Returns a new empty HashSet when nothing has been stored yet, so callers never get null.
    	return sharedPreferences.getStringSet(PREFERENCE_KEY_EVALUATE_TRADE_ID, new HashSet<String>());
    }
	/**
	 * Writes to the same "info_setting" file as the evaluated trade ids. A key equal to
	 * "evaluate_trade_id" or "shop_number" would overwrite those entries.
	 */
	public static void  putStringInfo(String key,String content){
		SharedPreferences infoSharedPreferences = DinnerApplication.getInstance().getSharedPreferences(PREFERENCES_INFO_SETTING_FILE, Context.MODE_PRIVATE);
		Editor editor = infoSharedPreferences.edit();
		editor.putString(key,content);
		editor.commit();
	}

	/**
	 * GuideManager stores its "guide already shown" flag through this method.
	 */
	public static void  putBoolean(String key,boolean value){
		SharedPreferences infoSharedPreferences = DinnerApplication.getInstance().getSharedPreferences(PREFERENCES_INFO_SETTING_FILE, Context.MODE_PRIVATE);
		Editor editor = infoSharedPreferences.edit();
		editor.putBoolean(key,value);
		editor.commit();
	}

	/**
	 * Returns "" when the key is missing.
	 */
	public static String getStringInfo(String key){
		SharedPreferences sharedPreferences = DinnerApplication.getInstance().getSharedPreferences(PREFERENCES_INFO_SETTING_FILE, Context.MODE_PRIVATE);
		return sharedPreferences.getString(key,"");
	}

	/**
	 * Returns false when the key is missing. GuideManager reads that as "guide not yet shown".
	 */
	public static boolean getBooleanInfo(String key){
		SharedPreferences sharedPreferences = DinnerApplication.getInstance().getSharedPreferences(PREFERENCES_INFO_SETTING_FILE, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(key,false);
	}


	/**
	 * Taking an ArrayList here keeps the stored object an ArrayList, which is the only type
	 * getCashierPoint accepts.
	 */
	public static void saveCashierPoint(ArrayList<CashPoint> list) {
		ACacheUtils.getInstance().putCache(GlobalConstants.KEY_CASHIER_POINT , list);
	}

	@SuppressWarnings("unchecked")
	public static List<CashPoint> getCashierPoint(boolean isNull) {
        Object list = ACacheUtils.getInstance().loadCacheObject(GlobalConstants.KEY_CASHIER_POINT);
        if(isNull&&(list==null||!(list instanceof ArrayList))){
            return null;
        }
        return (list!=null&&list instanceof ArrayList)?(ArrayList<CashPoint>)list:new ArrayList<CashPoint>();
	}

    /**
     * Joins the ids of selected cashier points with "_". For example, points 3 (selected), 5 (not
     * selected) and 8 (selected) give "3_8". An empty list or no selected point gives "".
     */
    public static String getCashierPointIds() {
        String str = "";
        // Passing false guarantees a non-null list, so size() below cannot fail on a missing cache
        // entry.
        List<CashPoint> list = getCashierPoint(false);
        if (0 != list.size()) {
            StringBuilder stringBuilder = new StringBuilder();
            for (CashPoint s : list) {
                if (s.isSelected()) {
                    stringBuilder.append(s.getId()).append("_");
                }
            }
            if (stringBuilder.length() > 0) {
                // Drops the "_" appended after the last selected id.
                stringBuilder.setLength(stringBuilder.length() - 1);
                str = stringBuilder.toString();
            }
        }

        return str;
    }
	
	/**
	 * The customer string itself is the cache key, so it shares the ACacheUtils key space with
	 * entries such as KEY_CASHIER_POINT.
	 */
	public static void saveCustomConfiguration(String customer, CustomConfiguration configuration){
		ACacheUtils.getInstance().putCache(customer, configuration);
	}
	
	public static CustomConfiguration getCustomConfiguration(String customer){
		Object result = ACacheUtils.getInstance().loadCacheObject(customer);
		// Returns null both when nothing is cached under the key and when the cached object is not
		// a CustomConfiguration.
		return result != null && result instanceof CustomConfiguration ? (CustomConfiguration)result : null;
	}
}
