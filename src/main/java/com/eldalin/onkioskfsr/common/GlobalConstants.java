/*
 * Holds the string keys, broadcast action names, page limits and payment-mode codes shared across
 * the app, and builds each server endpoint URL when it is asked for. Each URL getter first calls
 * one of four base-address getters, which read the address from GlobalFileStorage using
 * DinnerApplication.getInstance() as the Context. It then appends a fixed path to that address.
 * URLs are not cached, so a newly saved base address is picked up by the next call. When no
 * address has been saved, the stored default is the empty string, so the getters return only the
 * path.
 */
package com.eldalin.onkioskfsr.common;

/**
 * All members are static and the class keeps no state, so every value comes either from a constant
 * or from a fresh preference read.
 */
public class GlobalConstants {
	public static final String _KRY_GLOBAL_MSG_ID = "_kry_global_msg_id";
	/** 已经登录后附加在http头上的商户Id键值 */
	public static final String KRY_SHOP_ID = "kry-api-shop-id";
	/** 已经登录后附加在http头上的品牌Id键值 */
	public static final String KRY_BRAND_ID = "kry-api-brand-id";

	/** 产品功能裁剪缓存 */
	public static final String KEY_ZONE_VERSION = "zone_version";

	public static final String KEY_USER_INFO_LIST = "KEY_USER_INFO_LIST";

	/** 刷卡服务需要的加密参数 */
	public static final String KEY_PADINFO = "PADINFO";
	public static final String KEY_LOGO = "LOGO_DATA";
	/**
	 * GlobalFileStorage.saveCashierPoint and getCashierPoint use this as the ACacheUtils key for
	 * the cashier point list.
	 */
	public static final String KEY_CASHIER_POINT = "CASHIER_POINT_DATA";
	public static final String KEY_AUTH_CACHE = "KEY_AUTH_CACHE";
	public static final String KEY_LOGIN_IS_AUTO = "key_login_is_auto";
	public static final String KEY_DISH_DO = "DISH_DO";
	public static final String KEY_DISH_MAKE = "DISH_MAKE";
	public static final String KEY_DISH_STANDARD = "DISH_STANDARD";
	public static final String KEY_DISH_Remark = "DISH_Remark";
	/** 是否进行语言的切换 在点击切换到中英文的时候，赋值该值为true，在进行语言切换后，需要马上把该值赋值为false */
	public static final String IS_SWITCH_LANGUAGE = "IS_SWITCH_LANGUAGE_KEY";
	public static final String IS_SPEC_SORT = "IS_SPEC_SORT";

	public static final String KEY_BIND_TABID="KEY_BIND_TABID";

	public static final String DOWNLOAD_VIDEO_ID="VIDEO_ID";

	/**返回ACTION TAG*/
	public static final String ACTION_BACK_TAG = "ISINIT";

	/**
	 *  点菜页面，每页初始化时上限显示数量。也就是说每页最多显示这些数量的ItemView
	 */
	public static final int DISHSHOP_ONE_PAGE_LIMIT = 6;

	//服务员页面，每页显示的员工数量
	public static final int WAITER_ONE_PAGE_LIMIT = 12;
	/**
	 * 默认用餐人数
	 */
	public static final int DEFAULT_PERSON_COUNT = 2;

	/**
	 * 默认餐位最大人数
	 */
	public static final int DEFAULT_TABLE_MAX_PERSON_COUNT = 4;
	/**
	 * 临时菜的code
	 */
	public static final String TEMPORARY_DISH_CODE = "kry_linshicai";
	/**
	 *  正常的无效数字
	 */
	public static final int INVALID_NUMBER = -1;
	
	/**
	 *   特殊的无效数字（超出最大数量,最大大于最大的数字）
	 */
	public static final int GREATER_MAX_NUMBER = -2;
	
	/**
	 * 是否允许页面activity加载错误时，继续
	 */
	public final static boolean IS_ENABLE_LOAD_ERROR_CONTINUE = true;

	/**
	 * 菜品类别动画延时（毫秒）
	 */
	public static final int DISH_TYPE_ANIMATION_DELAY = 1000;

	/**
	 * 内存不足提示阈值
	 */
	public static final int MEMORY_LOW_TIP_LIMIT = 50;
	
	/**
	 * All five payment codes are negative and none equals -1 or -2. A check against INVALID_NUMBER
	 * or GREATER_MAX_NUMBER therefore never matches a payment code.
	 */
	public static final int ORDER_PAY_METHOD_WECHAT = -5;//微信
	public static final int ORDER_PAY_METHOD_ZHIFUBAO = -6;//支付宝
	public static final int ORDER_PAY_METHOD_BAIDUQIANBAO = -7;//百度钱包
	/**
	 * The two non-wallet modes sit at -100 and -200, well apart from the wallet codes -5 to -7.
	 */
	public static final int CASH_PAYMODE = -100;
	public static final int DEPOSIT_PAYMODE = -200;
	
	/**
	 *  行业场景改变
	 */
	public static final String SCENE_CHANGE = "com.eldalin.onkioskfsr.action.SCENE_CHANGE";
	
	/**
	 *  交易完成操作
	 */
	public static final String TRADE_END_ACTION = "com.eldalin.onkioskfsr.action.TRADE_FINISH";
	
	/**
	 *  CALL WAITOR确认回调
	 */
	public static final String PUSH_CALL_WAITER_CONFIRM_ACTION = "com.eldalin.onkioskfsr.action.CALL_WAITER_CONFIRM";
	
	/**
	 *  微信登陆成功广播ACTION
	 */
	public static final String PUSH_WX_LOGIN_SUCCESS_ACTION = "com.eldalin.onkioskfsr.action.WX_LOGIN_SUCCESS";
	
	/**
	 *  会员领取优惠券成功广播
	 */
	public static final String MEMBER_LOAD_COUPON_SUCCESS_ACTION = "com.eldalin.onkioskfsr.action.LOAD_COUPON_SUCCESS";
	
	/**
	 *  推送连接状态变化广播ACTION
	 */
	public static final String PUSH_CONNECTION_STATUS_CHANGE_ACTION = "com.eldalin.onkioskfsr.action.PUSH_CONNECTION_STATUS_CHANGE";
	
	/**
	 *  购物车数据变化广播ACTION
	 */
	public static final String SHOPPING_CART_DATA_CHANGE_ACTION = "com.eldalin.onkioskfsr.action.SHOPPING_CART_DATA_CHANGE";
	
	/**
	 *  动画广播ACTION
	 */
	public static final String ANIM_ACTION = "com.eldalin.onkioskfsr.action.ANIM_ADD";
	/**
	 * 客户登录登出的广播Action
	 */
	public static final String CUSTOMER_LOGIN_LOGOUT_ACTION = "com.eldalin.onkioskfsr.action.CUSTOMER_LOGIN_LOGOUT";

	/**
	 * 推送菜品变化的Action
	 */
	public static final String ACTION_PUSH_DISH_CHANGED = "action_push_dish_changed";

	/**
	 * 推送餐位变化的Action
	 */
	public static final String ACTION_PUSH_TABLE_CHANGED = "action_push_table_changed";
	/**
	 * 产品服务器地址，本地有缓存，直接调用不请求网络
	 */
	public static String getERP_SERVER_ADDRESS() {
		// Reads the ERP address from the "app_setting" preferences on every call and returns "" if
		// it was never saved. The ERP-based URLs below (pad init, version zone, activation)
		// inherit that empty prefix.
		return GlobalFileStorage.getErpServerAddress(DinnerApplication
				.getInstance());
	}

	/**
	 * 基础服务器地址，本地有缓存，直接调用不请求网络
	 */
	public static String getBASE_SERVER_ADDRESS() {
		// This base address prefixes most of the endpoints in this class. Because each call
		// re-reads the preference, a value changed through GlobalFileStorage.saveBaseServerAddress
		// applies to the next URL built.
		return GlobalFileStorage.getBaseServerAddress(DinnerApplication
				.getInstance());
	}

	/**
	 * 版本升级服务器地址，本地有缓存，直接调用不请求网络
	 */
	public static String getVERSION_UPDATE_SERVER_ADDRESS() {
		// Only getVERSION_UPDATE_CHECK_API builds on this address.
		return GlobalFileStorage.getVersionUpdateServerAddress(DinnerApplication
				.getInstance());
	}

	/**
	 * 微信服务器地址
	 */
	public static String getWEI_XIN_SERVER_ADDRESS() {
		// Only getWEI_XIN_LOGIN_URL and getTRADE_EVALUATE_URL build on this address.
		return GlobalFileStorage.getWeiXinServerUrl(DinnerApplication
				.getInstance());
	}
	
	/**
	 * 获取菜品列表的接口地址
	 */
	public static String getDISH_LIST_URL() {
		// The path is appended exactly as written, so the stored base must not end with a slash,
		// or the URL will contain "//". With no base saved, the result is just the path beginning
		// "/CalmRouter".
		return getBASE_SERVER_ADDRESS() + "/CalmRouter/on_mobile/dish/list";
	}
	
	/**
	 * 获取餐位列表的接口地址
	 */
	public static String getTABLE_LIST_URL() {
		return getBASE_SERVER_ADDRESS() + "/CalmRouter/on_mobile/table/list";
	}
	
	/**
	 * 获取餐位交易数量列表的接口地址
	 */
	public static String getTABLE_DETAIL_LIST_URL() {
		return getBASE_SERVER_ADDRESS() + "/CalmRouter/on_mobile/table/info_list";
	}
	

	/**
	 * 获取推荐品的接口地址
	 */
	public static String getDISH_BRAND_MEDIA_URL() {
		return getBASE_SERVER_ADDRESS() + "/CalmRouter/on_mobile/dish/dish_brand_media_info";
	}
	
	/**
	 * 查询客户当前餐位数量的接口
	 */
	public static String getCHECK_TRADE_COUNT_URL() {
		return getBASE_SERVER_ADDRESS() + "/CalmRouter/on_mobile/table/check_trade_count";
	}
	
	/**
	 * 查询客户已下单未结账的交易详情
	 */
	public static String getGET_TRADE_DETAIL_URL() {
		// Shares the base address with the table endpoints above, but sits under the trade path
		// rather than the table path.
		return getBASE_SERVER_ADDRESS() + "/CalmRouter/on_mobile/trade/trade_info";
	}
	
	/**
	 * 确认订单时开台接口
	 */
	public static String getOPEN_TRADE_URL() {
		return getBASE_SERVER_ADDRESS() + "/CalmRouter/on_mobile/table/open_trade";
	}
	
	/**
	 * 移动订单点菜下单接口
	 */
	public static String getTRADE_ORDERING_URL() {
		return getBASE_SERVER_ADDRESS() + "/CalmRouter/on_mobile/trade/ordering";
	}
	
	/**
	 * 移动订单点菜修改接口
	 */
	public static String getTRADE_MODIFY_URL() {
		return getBASE_SERVER_ADDRESS() + "/CalmRouter/on_mobile/trade/additem";
	}
	
	/**
	 * 点菜后，打印接口前，后端有处理的接口
	 */
	public static String getPRINT_PRAPARE_TRADE_URL() {
		return getBASE_SERVER_ADDRESS() + "/CalmRouter/on_mobile/print/printpreparetrade";
	}
	
	/**
	 * 清台接口
	 */
	public static String getCLEAR_TABLE_URL() {
		return getBASE_SERVER_ADDRESS() + "/CalmRouter/on_mobile/table/clear";
	}
	
	/**
	 * 打包费修改请求
	 */
	public static String getUPDATE_EXTRA_CHARGE_URL() {
		return getBASE_SERVER_ADDRESS() + "/CalmRouter/on_mobile/trade/batchUpdateExtraFee";
	}
	
	/**
	 * 呼叫服务员请求
	 */
	public static String getCREATE_CALL_WAITER_URL() {
		// The two call-waiter endpoints use the "v1/bellservice" path rather than "on_mobile".
		return getBASE_SERVER_ADDRESS() + "/CalmRouter/v1/bellservice/callWaiter/create";
	}
	
	/**
	 * 查询呼叫请求
	 */
	public static String getQUERY_CALL_WAITER_URL() {
		return getBASE_SERVER_ADDRESS() + "/CalmRouter/v1/bellservice/callWaiter/query";
	}
	
	/**
	 * Unlike its neighbours this getter has no "get" prefix and no Javadoc. It still builds the
	 * shop pay-mode URL from the base address.
	 */
	public static String GET_PAYMODE(){
		return getBASE_SERVER_ADDRESS() + "/CalmRouter/on_mobile/shop/pay_mode";
	}
	
	/**
	 * 生成每个不同的支付链接
	 */
	public static String getGeneratePayUrl(){
		// This and getOrderStatus use the "v1/trade" path under the base address, while the wallet
		// request endpoints below use "on_mobile/pay_gkzs".
		return getBASE_SERVER_ADDRESS() + "/CalmRouter/v1/trade/createScanCodePayUrl";
	}
	
	/**
	 * 微信付款
	 */
	public static String getWeCharPay() {
		return getBASE_SERVER_ADDRESS()
				+ "/CalmRouter/on_mobile/pay_gkzs/wx_req";
	}
	
	/**
	 * 支付宝付款
	 */
	public static String getAliPay(){
		return getBASE_SERVER_ADDRESS()+"/CalmRouter/on_mobile/pay_gkzs/alipay_req";
	}
	
	/**
	 * 获取百度二维码
	 */
	public static String getBaiduQRCode() {
		return getBASE_SERVER_ADDRESS()
				+ "/CalmRouter/v1/trade/baidu/scancode";
	}
	
	/**
	 * 查询扫码付款结果
	 */
	public static String getOrderStatus(){
		return getBASE_SERVER_ADDRESS() + "/CalmRouter/v1/trade/getTradeIfPaid";
	}
	
	/**
	 * 查询桌态操作使用餐位信息
	 */
	public static String getTABLE_PART_INFO_URL(){
		return getBASE_SERVER_ADDRESS() + "/CalmRouter/on_mobile/table/partinfo";
	}
	
	/**
	 * 设备初始化（与打印机同步检查）的接口地址
	 */
	public static String getINIT_PAD_URL() {
		// Uses the ERP address, not the base address, so it depends on saveErpServerAddress having
		// run first.
		return getERP_SERVER_ADDRESS() + "/version/checkSyncWithPrinter";
	}

	/**
	 * 验证版本功能裁剪
	 */
	public static String getVALIDATE_VERSION_ZONE_URL() {
		// ERP-based like getINIT_PAD_URL; the result is "/api/cashier/validateVersionZone" alone
		// when no ERP address is stored.
		return getERP_SERVER_ADDRESS() + "/api/cashier/validateVersionZone";
	}
	
	/**
	 * 数据同步
	 */
	public static String getSYNC_OWNS_URL() {
		return getBASE_SERVER_ADDRESS() + "/CalmRouter/v1/sync/owns";
	}

	/**
	 * 云打印接口
	 */
	public static String getCLOUD_PRINT_URL() {
		return getBASE_SERVER_ADDRESS() + "/CalmRouter/v2/trade/cloud_print";
	}
	
	/**
	 * 获取版本更新的地址
	 */
	public static String getVERSION_UPDATE_CHECK_API() {
		// The only endpoint on the version-update server; it depends on
		// saveVersionUpdateServerAddress.
		return getVERSION_UPDATE_SERVER_ADDRESS() + "/version/checkVersion";
	}
	
	/**
	 * 心行会员的转账功能
	 */
	public static String getMindTransfer_URL(){
		return getBASE_SERVER_ADDRESS() + "/CalmRouter/on_mobile/v2/mind/transfer";
	}

	/**
	 * 刷一刷登陆接口地址，对接微信方
	 */
	public static String getWEI_XIN_LOGIN_URL() {
		// Built on the WEI_XIN server address rather than the base address, so it works only after
		// saveWeiXinServerUrl has stored a value.
		return getWEI_XIN_SERVER_ADDRESS() + "/user/loginPosScanCode";
	}
	
	/**
	 * 评价提交服务地址
	 */
	public static String getTRADE_EVALUATE_URL(){
		// Shares the WEI_XIN server with the login URL. The path ends in ".json", unlike the other
		// endpoints.
		return getWEI_XIN_SERVER_ADDRESS() + "/order/addMarkRecord.json";
	}
	
	/**
	 * 客户查询接口
	 */
	public static String getCUSTOMER_QUERY_URL(){
		return getBASE_SERVER_ADDRESS() + "/CalmRouter/v1/member/query";
	}
	
	/**
	 * 客户解绑接口
	 */
	public static String getCustomerUnBindURL(){
		return getBASE_SERVER_ADDRESS()+"/CalmRouter/on_mobile/customer/trade_unbinding";
	}
	
	/**
	 * 交易结算接口
	 */
	public static String getClearingURL(){
		return getBASE_SERVER_ADDRESS()+"/CalmRouter/on_mobile/trade/settle_accounts";
	}
	
	/** 
	 * 查询当前商户注册的pos数量
	 */
	public static String getActivateLimitURL(){
		// ERP-based, alongside getActivateURL; both use the "api/koisk" path as written.
		return getERP_SERVER_ADDRESS()+"/api/koisk/activationPointCountQuery";
	}
	
	/** 
	 * 激活报备接口
	 */
	public static String getActivateURL(){
		return getERP_SERVER_ADDRESS()+"/api/koisk/equipmentCommercialBindSave";
	}
	
	/** 
	 * 线下支付接口（添加会员线下支付）
	 */
	public static String getOfflineCashPay(){
		return getBASE_SERVER_ADDRESS()+"/CalmRouter/on_mobile/trade/payment/offline_cash_pay";
	}
	
	/**
	 *  会员向会员转账
	 */
	public static String getLoyaltyTransfer_URL(){
		return getBASE_SERVER_ADDRESS()+"/CalmRouter/on_mobile/loyalty/transfer";
	}
	
	/**
	 * 获取公司的自定义配置信息
	 */
	public static String getCustomConfiguration(){
		// This path has no "on_mobile" or version segment; it sits directly under
		// "CalmRouter/commercial".
		return getBASE_SERVER_ADDRESS()+"/CalmRouter/commercial/settings";
	}

	
	/**
	 *  获取退菜的接口
	 */
	public static String getRefundDish_URL(){
		return getBASE_SERVER_ADDRESS() + "/CalmRouter/on_mobile/v2/trade/refund_item";
	}
	
	/**
	 *  查询菜品可用操作的接口
	 */
	public static String getOperationConfig_URL(){
		return getBASE_SERVER_ADDRESS() + "/CalmRouter/on_mobile/trade/queryTradeItemOperations";
	}
	
	/**
	 *  菜品操作 - 划菜，核销，撤单
	 */
	public static String getOperationCooking_URL(){
		return getBASE_SERVER_ADDRESS() + "/CalmRouter/on_mobile/dish/cooking";
	}
	
	/**
	 *  批量催菜接口
	 */
	public static String getBatchHurryUrl(){
		return getBASE_SERVER_ADDRESS() + "/CalmRouter/on_mobile/trade/batchHurry";
	}
	
	/**
	 *  交易作废接口
	 */
	public static String getTradeCancelURL(){
		return getBASE_SERVER_ADDRESS() + "/CalmRouter/on_mobile/trade/newcancel";
	}
	
	/**
	 *  餐位信息
	 */
	public static String getTradeInfoListURL(){
		return getBASE_SERVER_ADDRESS() + "/CalmRouter/on_mobile/table/trade_info";
	}
	
	/**
	 *  点标签
	 */
	public static String getLableExchangeURL(){
		return getBASE_SERVER_ADDRESS() + "/CalmRouter/on_mobile/table/exchange";
	}
	
	/**
	 *  合单
	 */
	public static String getMergeOrderURL(){
		return getBASE_SERVER_ADDRESS() + "/CalmRouter/on_mobile/trade/mergeOrder";
	}
	
	/**
	 *  更新用餐人数
	 */
	public static String getUpdatePeopleCountURL(){
		return getBASE_SERVER_ADDRESS() + "/CalmRouter/on_mobile/trade/updatePeopleCount";
	}
	
	/**
	 *  作废授权转移
	 */
	public static String getAuthTransferURL(){
		// Its path sits directly under "CalmRouter/trade", while the two talent transfer URLs
		// below use "on_mobile/talent".
		return getBASE_SERVER_ADDRESS() + "/CalmRouter/trade/auth/transfer";
	}
	
    /**
     * 创网接口:授权号转移
     */
    public static String getTalentAuthTransferURL(){
        // This and getTalentAccountTransferURL differ only in the last path segment.
        return getBASE_SERVER_ADDRESS()+"/CalmRouter/on_mobile/talent/auth_transfer";
    }

    /**
     * 创网接口:账号转移
     */
    public static String getTalentAccountTransferURL(){
        return getBASE_SERVER_ADDRESS()+"/CalmRouter/on_mobile/talent/account_transfer";
    }
}
