/*
 * Routes incoming push messages by API path to the matching reload or notification. isInterest
 * answers from a fixed set filled in by the constructor, and takeCare switches on the path. Dish
 * and table changes reload data through OnDataLoader and broadcast an intent on success. Trade-end
 * pushes broadcast a finish intent for the current trade. Sync notifications decode flags that
 * select which reloads run. Member-special pushes trigger a reload only when the payload is a
 * non-empty JSON array. Failures are only logged, never reported back.
 */
package com.eldalin.onkioskfsr.push;

import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.eldalin.onkioskfsr.callwaiter.CallWaiterManager;
import com.eldalin.onkioskfsr.common.CustomConfigurationManager;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.PayManager;
import com.eldalin.onkioskfsr.common.TableOperationManager;
import com.eldalin.onkioskfsr.common.callback.IFailedListener;
import com.eldalin.onkioskfsr.common.callback.ISuccessListener;
import com.eldalin.onkioskfsr.common.entity.PushContent;
import com.eldalin.onkioskfsr.common.entity.TradeLabel;
import com.eldalin.onkioskfsr.common.entity.enums.UserRule;
import com.eldalin.onkioskfsr.customer.CustomerManager;
import com.eldalin.onkioskfsr.init.loader.OnDataLoader;
import com.eldalin.onkioskfsr.trade.TradeManager;

import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushBusiness {
	public static final String PUSH_BUSINESS_TRADE_STATUS_CHANGE = "/trade/status/change";
	public static final String PUSH_BUSINESS_TRADE_CREATE = "/trade/create";
	public static final String PUSH_BUSINESS_ONMOBILE_NEW_DINNER_THIRD_TRADE = "/on_mobile/new_dinner_third_trade";
	public static final String PUSH_BUSINESS_ONMOBILE_DISH_CHANGE = "/on_mobile/dish_change";
	public static final String PUSH_BUSINESS_ONMOBILE_TABLE_CHANGE = "/on_mobile/table_change";
	public static final String PUSH_BUSINESS_ONMOBILE_TABLE_AREA_CHANGE = "/on_mobile/table_area_change";
	public static final String PUSH_BUSINESS_ONMOBILE_PAYMENT_RS = "/on_mobile/push_payment_rs";
	public static final String PUSH_BUSINESS_SELF_ANDROID_TRADE_END = "/self_android/push_trade_end";
	public static final String PUSH_BUSINESS_TRADE_EXPECT_TIME_URGE = "/trade/expectTime/urge";
	public static final String PUSH_BUSINESS_SYNC_NOTIFY = "/sync/notify";
	public static final String PUSH_BUSINESS_WX_SCANCODE_LOGIN_RESULT = "/weixin_scancode/login_rs";
	public static final String PUSH_BUSINESS_MEMBER_SPECIAL = "/koisk/sync/data";

	/**
	 * TRADE_CREATE, NEW_DINNER_THIRD_TRADE, PAYMENT_RS and EXPECT_TIME_URGE are declared but never
	 * added here, so isInterest returns false for them. A null pushApi makes TreeSet.contains
	 * throw NullPointerException.
	 */
	private Set interestSet = new TreeSet<String>();

	public PushBusiness() {
		this.interestSet.add(PUSH_BUSINESS_TRADE_STATUS_CHANGE);
		this.interestSet.add(PUSH_BUSINESS_ONMOBILE_DISH_CHANGE);
		this.interestSet.add(PUSH_BUSINESS_ONMOBILE_TABLE_CHANGE);
		this.interestSet.add(PUSH_BUSINESS_ONMOBILE_TABLE_AREA_CHANGE);
		this.interestSet.add(PUSH_BUSINESS_SELF_ANDROID_TRADE_END);
		this.interestSet.add(PUSH_BUSINESS_SYNC_NOTIFY);
		this.interestSet.add(PUSH_BUSINESS_WX_SCANCODE_LOGIN_RESULT);
		this.interestSet.add(PUSH_BUSINESS_MEMBER_SPECIAL);
	}
	
	public boolean isInterest(String pushApi) {
		return this.interestSet.contains(pushApi);
	}
	
	private void notifyTradeEnd(final String content) {
	    try {
            Log.i("txg", " push notifyTradeEnd" );
            // The pay flag is set before parsing, so it stays set even when content is not valid
            // JSON or has no tradeId.
            PayManager.getInstance().setPushTrade(true);
            JSONObject jsonObj = new JSONObject(content);
            long tradeId = jsonObj.getLong("tradeId");

            //如果收到的账单号 与 当前正在使用的交易号一致，则进入结束已结束的页面
            TradeLabel currentTradeLabel = TradeManager.getInstance().getValidTradeLabel();
            // For example, a push with tradeId 42 while the current trade is 42 broadcasts
            // TRADE_FINISH with extra 42. A push with 41, or one that arrives when there is no
            // valid trade label, sends nothing.
            if (currentTradeLabel != null && currentTradeLabel.getTradeId() == tradeId){
                Intent intent = new Intent("com.eldalin.onkioskfsr.action.TRADE_FINISH");
                intent.putExtra("tradeId", tradeId);
                DinnerApplication.getInstance().sendBroadcast(intent);
            }
        } catch (Exception e) {
            // Any parse error, including a missing tradeId, is printed and swallowed.
            e.printStackTrace();
        }
    }
	
	/**
	 * Reloads only the basic dish data, not the full dish loader, and broadcasts
	 * action_push_dish_changed only when the reload succeeds.
	 */
	private void loadDishData() {
		ISuccessListener dishSuccessListener = new ISuccessListener() {
			
			@Override
			public void success() {
			    Log.i(PushBusiness.class.getSimpleName(), "load dish success, send broadcast");
			    DinnerApplication.getInstance().sendBroadcast(new Intent("action_push_dish_changed"));
			}
		};
		
		IFailedListener dishFailedListener = new IFailedListener() {
			
			@Override
			public void failed() {
			    Log.e(PushBusiness.class.getSimpleName(), "load dish failed");
			}
		};
		
		OnDataLoader.basicDishDataLoadSync(DinnerApplication.getInstance(), dishSuccessListener, dishFailedListener);
	}
	
	private void loadTableAndArea() {
		ISuccessListener tableSuccessListener = new ISuccessListener() {
			
			@Override
			public void success() {
			    Log.i(PushBusiness.class.getSimpleName(), "load table or area success, send broadcast");

			    // In CustomerAndServer mode, the table list request is issued before the broadcast
			    // is sent.
			    if (CustomConfigurationManager.getInstance().getUserRule() == UserRule.CustomerAndServer) {
			        TableOperationManager.getInstance().doReqTabListSync();
                }

			    DinnerApplication.getInstance().sendBroadcast(new Intent("action_push_table_changed"));
			}
		};
		
		IFailedListener tableFailedListener = new IFailedListener() {
			
			@Override
			public void failed() {
			    Log.e(PushBusiness.class.getSimpleName(), "load table or area failed");
			}
		};
		
		// Both TABLE_CHANGE and TABLE_AREA_CHANGE end up here, and either one reloads tables and
		// areas together.
		OnDataLoader.tableAndAreaDataLoadSync(DinnerApplication.getInstance(), tableSuccessListener, tableFailedListener);
	}
	
	private void queryCallWaiter() {
		// Broadcasts CALL_WAITER_CONFIRM only when CallWaiterManager already reports feedback;
		// otherwise this does nothing.
		if(CallWaiterManager.getInstance().isGotCallWaiterFeedBack()){
			DinnerApplication.getInstance().sendBroadcast(new Intent("com.eldalin.onkioskfsr.action.CALL_WAITER_CONFIRM"));
		}
	}
	
	private void notifyWXScanCodeLoginResult(String content) {
		CustomerManager.getInstance().setWXLoginResult(content);
	}

	private void notifyMemberSpecialChange(String content){
		try {
			JSONArray modules = new JSONArray(content);
			// The array only decides whether the reload runs; its contents are not passed on. A
			// payload of [] returns without reloading, and invalid JSON or a non-array throws
			// JSONException, which is logged below.
			if(modules == null || modules.length() == 0){
				return;
			}
			ISuccessListener successListener = new ISuccessListener() {
				@Override
				public void success() {
					Log.i(PushBusiness.class.getSimpleName(), "会员特价菜推送成功");
				}
			};
			IFailedListener failedListener = new IFailedListener() {
				@Override
				public void failed() {
					Log.i(PushBusiness.class.getSimpleName(), "会员特价菜推送解析失败");
				}
			};
			OnDataLoader.memberSpecialDataLoadSync(DinnerApplication.getInstance(), successListener, failedListener);
		}catch (JSONException e) {
			e.printStackTrace();
			Log.i(PushBusiness.class.getSimpleName(), "会员特价菜推送解析失败");
		}
	}
	
	/**
	 * A null pushApi makes the string switch throw NullPointerException.
	 */
	public void takeCare(String pushApi, String content) {
		Log.d("zjc", "push Api:" + pushApi + ", content:" + content);
		switch(pushApi) {
            // These four trade paths are recognized but do nothing.
            case PUSH_BUSINESS_TRADE_STATUS_CHANGE:
            case PUSH_BUSINESS_TRADE_CREATE:
            case PUSH_BUSINESS_ONMOBILE_NEW_DINNER_THIRD_TRADE:

            case PUSH_BUSINESS_TRADE_EXPECT_TIME_URGE:
			break;
		case PUSH_BUSINESS_ONMOBILE_DISH_CHANGE:
			loadDishData();
			break;
		case PUSH_BUSINESS_ONMOBILE_TABLE_CHANGE:
		case PUSH_BUSINESS_ONMOBILE_TABLE_AREA_CHANGE:
			loadTableAndArea();
			break;
        case PUSH_BUSINESS_SELF_ANDROID_TRADE_END:
            notifyTradeEnd(content);
            break;
		case PUSH_BUSINESS_SYNC_NOTIFY:
			// Null content skips all sync work. Otherwise the three flags are checked
			// independently, so a single push can trigger, in this order, a dish reload, a
			// call-waiter check and a table reload.
			if(content != null) { 
				Gson gson = new Gson();
				PushContent pc = gson.fromJson(content, PushContent.class);
				
				if(pc != null && pc.isShouldLoadDish()) {
					Log.i("zjc", "should load dish");
					//需要更新菜品
					loadDishData();
				}
				
				if (pc != null && pc.isShouldQueryCallWaiter()) {
					Log.i("zjc", "should query callWaiter");
					queryCallWaiter();
				}

				if(pc != null && pc.isShouldLoadTable()) {
					Log.i("zjc", "should load table");
					//需要更新桌台
					loadTableAndArea();
				}
			}
			break;
		case PUSH_BUSINESS_WX_SCANCODE_LOGIN_RESULT:
			// The raw content is handed to CustomerManager without being parsed here.
			notifyWXScanCodeLoginResult(content);
			break;
		case PUSH_BUSINESS_MEMBER_SPECIAL:
			notifyMemberSpecialChange(content);
		default:
			break;
		}
	}
	
}
