/*
 * Keeps the single kiosk customer session: loginCustomer is set by the login paths and cleared by
 * logout and clear. Each of those changes is announced with a CUSTOMER_LOGIN_LOGOUT broadcast so
 * other screens can react. login posts a MemberLoginReq through the loyalty transfer URL; when the
 * member is not found, the session falls back to a tourist Customer and, for a phone number, a
 * create request is fired off. WeChat login takes two steps: constructWXLoginQRCode stores a fresh
 * uuid in wxScanCodeUuid and encodes it in a QR code, and setWXLoginResult accepts only a result
 * carrying that same uuid before logging in by customer id.
 */
package com.eldalin.onkioskfsr.customer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.GlobalConstants;
import com.eldalin.onkioskfsr.common.OpsRequest;
import com.eldalin.onkioskfsr.common.entity.Coupon;
import com.eldalin.onkioskfsr.common.entity.CustomerLevel;
import com.eldalin.onkioskfsr.common.entity.ReportTransferReq;
import com.eldalin.onkioskfsr.common.entity.TradeCustomerItem;
import com.eldalin.onkioskfsr.common.entity.TradeCustomerItem2;
import com.eldalin.onkioskfsr.common.entity.UserInfo;
import com.eldalin.onkioskfsr.common.entity.base.ResponseObject;
import com.eldalin.onkioskfsr.common.entity.reqandresp.CreateCustomerReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.CreateCustomerResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.MemberLoginReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.MemberLoginResp;
import com.eldalin.onkioskfsr.init.IOperates;
import com.eldalin.onkioskfsr.init.impl.DinnerDalImpl;
import com.eldalin.onkioskfsr.trade.TradeManager;
import com.eldalin.onkioskfsr.util.EncodingHandler;
import com.eldalin.onkioskfsr.util.SystemUtil;
import com.eldalin.onkioskfsr.util.ValueEnumHelper;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import java.util.List;

import org.json.JSONObject;

public class CustomerManager {

	/**
	 * Created once by getInstance and then shared by every caller in the process.
	 */
	private static CustomerManager instance;
	
	/**
	 * Null means nobody is logged in; isTourist and isMember tell the two logged-in kinds apart by
	 * whether a level was resolved.
	 */
	private Customer loginCustomer;
	/**
	 * Taken from DinnerApplication at construction and used for every broadcast and string lookup
	 * below.
	 */
	private Context context;

	
	public synchronized static CustomerManager getInstance() {
		if(instance == null) {
			instance = new CustomerManager();
		}
		
		return instance;
	}
	
	/**
	 * Package-private, so outside this package the instance is reached only through getInstance.
	 */
	CustomerManager() {
		context = DinnerApplication.getInstance();
	}
	
	public Customer getLoginCustomer() {
		return loginCustomer;
	}
	
	/**
	 * 会员退出
	 * @param memberLogoutListener
	 */
	public void logout(final MemberLogoutListener memberLogoutListener) {
		//删除购物车
		TradeManager.getInstance().deleteTradeCustomItem();
		
		// The cart is deleted before the session is dropped, and the broadcast is sent even when
		// nobody was logged in.
		if (loginCustomer != null) {
			loginCustomer = null;
		}
		context.sendBroadcast(new Intent("com.eldalin.onkioskfsr.action.CUSTOMER_LOGIN_LOGOUT"));
		if (memberLogoutListener != null) {
			memberLogoutListener.onSuccess();
		}
	}
	
	/** 旧的按手机号查询的登陆接口 **/
	@Deprecated
	public void login2(final MemberLoginListener memberLoginListener, final String mobile) {
		
		CustomerQueryReq customerQueryReq = new CustomerQueryReq();
		customerQueryReq.setMobile(mobile);
		
		DinnerDalImpl dinnerDal = new DinnerDalImpl(new IOperates.ImplContext(){
			@Override
			public Context getContext() {
				return context;
			}});
		
		OnResponseListener<ResponseObject<Customer>> onResponseListener = new OnResponseListener<ResponseObject<Customer>>() {
			
			@Override
			public void onStart(int what) {
				
			}
			
			@Override
			public void onSucceed(int what,Response<ResponseObject<Customer>> response) {
				if (response != null) {
					ResponseObject<Customer> rspObj = response.get();
					// Only an ok response with content becomes a member session; the phone number
					// from the call is stored on it, since the request had no other way to carry
					// it back.
					if (ResponseObject.isOk(rspObj)) {
						Customer customer = response.get().getContent();
						if (customer != null) {
							customer.setLevel(formatCustomerLevel(customer.getLevelId()));
							customer.setMobile(mobile);
							loginCustomer = customer;
							context.sendBroadcast(new Intent("com.eldalin.onkioskfsr.action.CUSTOMER_LOGIN_LOGOUT"));
							if (memberLoginListener != null) {
								memberLoginListener.onSuccess();
							}
							return;
						}
					} else if (rspObj != null 
							&& (rspObj.getStatusCode() == 1109 || rspObj.getStatusCode() == 1124)) {
						Log.d("CustomerManager", "customer login onSucceed, tourist! ");
						//游客模式
						loginCustomer = new Customer(context.getString(R.string.customer_tourist));
						loginCustomer.setMobile(mobile);
						context.sendBroadcast(new Intent("com.eldalin.onkioskfsr.action.CUSTOMER_LOGIN_LOGOUT"));
						if (memberLoginListener != null) {
							memberLoginListener.onSuccess();
						}
						return;
					} 
					else if (rspObj != null) {
						if (memberLoginListener != null) {
							memberLoginListener.onFailed(rspObj.getMessage());
						}
						return;
					}
				}
				// Reached when the response is null, or when it is ok but carries no Customer.
				if (memberLoginListener != null) {
					memberLoginListener.onFailed(context.getString(R.string.server_error));
				}
				Log.d("CustomerManager", "customer login onSucceed but error");
			}
			
			@Override
			public void onFinish(int what) {

			}
			
			@Override
			public void onFailed(int what,Response<ResponseObject<Customer>> response) {
				Log.d("CustomerManager", "customer login onFailed");
				if (memberLoginListener != null) {
					memberLoginListener.onFailed(context.getString(R.string.network_error));
				}
			}
		};
		
		dinnerDal.queryCustomer(customerQueryReq, onResponseListener);
	}
	
	/**
	 * 会员登陆
	 * @param mobile(手机号)
	 * @param memberLoginListener
	 */
	public void login(final String mobile,final String customerId, final MemberLoginListener memberLoginListener) {
		login(mobile, customerId, memberLoginListener, false);
	}
	
	public void login(final String mobile,final String customerId, 
			final MemberLoginListener memberLoginListener, final boolean isAutoLogin) {
		// With neither identifier there is nothing to send, so the method returns without calling
		// the listener or broadcasting.
		if(TextUtils.isEmpty(mobile) && TextUtils.isEmpty(customerId)){
			return;
		}
		
		String url = GlobalConstants.getLoyaltyTransfer_URL();
		ReportTransferReq<MemberLoginReq> req = new ReportTransferReq<>();
		req.setUrl("v2_member_posLogin");
		req.setMethod("POST");

		MemberLoginReq memberLoginReq = new MemberLoginReq();
		memberLoginReq.setBrandId(DinnerApplication.getInstance().getShopCommercialId());
		memberLoginReq.setCommercialId(DinnerApplication.getInstance().getShopId());
		memberLoginReq.setClientType("kiosk");
		// The phone takes precedence. For example, with an empty mobile and customerId "42",
		// loginType is "102" and loginId is "42"; any non-empty mobile gives type "0" and the
		// mobile as loginId.
		memberLoginReq.setLoginType(TextUtils.isEmpty(mobile)?"102":"0");//0:手机号 102：customerID
		memberLoginReq.setLoginId(TextUtils.isEmpty(mobile)?customerId:mobile);

		req.setPostData(memberLoginReq);

		OnResponseListener<ResponseObject<MemberLoginResp>> onResponseListener = new OnResponseListener<ResponseObject<MemberLoginResp>>() {
			@Override
			public void onStart(int what) {

			}

			@Override
			public void onSucceed(int what,Response<ResponseObject<MemberLoginResp>> response) {
				if (response != null) {
					ResponseObject rspObj = response.get();
					if (ResponseObject.isOk(rspObj)) {
						MemberLoginResp memberLoginResp= (MemberLoginResp) response.get().getContent();
						// 等于1表示正常
						if (memberLoginResp != null && memberLoginResp.getCode().equals("1")
								&& memberLoginResp.getResult() != null) {
							final Customer customer = memberLoginResp.getResult();
							// Level id 0 marks a tourist: the name is replaced with the tourist
							// label and no level lookup is done.
							if(customer.getLevelId() == 0){
								customer.setCustomerName(context.getString(R.string.customer_tourist));
								loginCustomer = customer;
							}else {
								customer.setLevel(formatCustomerLevel(customer.getLevelId()));
								loginCustomer = customer;
							}
							
							// In this branch the listener runs before the broadcast, while the
							// branch below broadcasts first; both put isAutoLogin under
							// key_login_is_auto.
							if (memberLoginListener != null) {
								memberLoginListener.onSuccess();
							}
							Intent intent = new Intent("com.eldalin.onkioskfsr.action.CUSTOMER_LOGIN_LOGOUT");
							intent.putExtra("key_login_is_auto", isAutoLogin);
							context.sendBroadcast(intent);
							return;
						} else {
							//会员不存在，创建会员
							loginCustomer = new Customer(context.getString(R.string.customer_tourist));
							if(!TextUtils.isEmpty(mobile)) {
								loginCustomer.setMobile(mobile);
							}
							Intent intent = new Intent("com.eldalin.onkioskfsr.action.CUSTOMER_LOGIN_LOGOUT");
							intent.putExtra("key_login_is_auto", isAutoLogin);
							context.sendBroadcast(intent);
							if (memberLoginListener != null) {
								memberLoginListener.onSuccess();
							}
							// Creation runs only for a phone login, and its result is not
							// observed, so loginCustomer stays the tourist set above.
							if(!TextUtils.isEmpty(mobile)) {
								//仅通过手机号才自动创建用户
								createCustomer(mobile);
							}
							return;
						}
					}
				}
				// Reached when the response is null or not ok.
				if (memberLoginListener != null) {
					memberLoginListener.onFailed(context.getString(R.string.server_error));
				}
			}

			@Override
			public void onFinish(int what) {

			}

			@Override
			public void onFailed(int what,Response<ResponseObject<MemberLoginResp>> response) {
				Log.d("CustomerManager", "customer login onFailed");
				if (memberLoginListener != null) {
					memberLoginListener.onFailed(context.getString(R.string.network_error));
				}
			}
		};
		
		OpsRequest.createRequest("memberLogin", url, req, OpsRequest.getResponseType(MemberLoginResp.class), onResponseListener);
	}

	/**
	 * 创建会员
	 * @param mobile
	 */
	public void createCustomer(String mobile) {
		String url = GlobalConstants.getLoyaltyTransfer_URL();
		ReportTransferReq<CreateCustomerReq> req = new ReportTransferReq<>();
		req.setUrl("v2_member_createCustomer");
		req.setMethod("GET");

		CreateCustomerReq createCustomerReq = new CreateCustomerReq();
		createCustomerReq.setBrandId(DinnerApplication.getInstance().getShopCommercialId());
		createCustomerReq.setSource(17);
		createCustomerReq.setClientType("kiosk");

		UserInfo userInfo = UserInfo.getWaiterInfo();
		if (userInfo != null) {
			// Long.parseLong throws NumberFormatException on a non-numeric userId, and in that
			// case the request below is never sent.
			createCustomerReq.setUserId(Long.parseLong(userInfo.userId));//员工Id
		}

		createCustomerReq.setLoginType(0);
		createCustomerReq.setLoginId(mobile);

		req.setPostData(createCustomerReq);

		// Every callback is empty, so the outcome of creation is neither stored nor reported.
		OnResponseListener<ResponseObject<CreateCustomerResp>> onResponseLsn = new OnResponseListener<ResponseObject<CreateCustomerResp>>() {
			@Override
			public void onStart(int what) {

			}

			@Override
			public void onSucceed(int what,Response<ResponseObject<CreateCustomerResp>> response) {

			}

			@Override
			public void onFinish(int what) {

			}

			@Override
			public void onFailed(int what,Response<ResponseObject<CreateCustomerResp>> response) {

			}
		};

		OpsRequest.createRequest("createCustomer", url, req, OpsRequest.getResponseType(CreateCustomerResp.class), onResponseLsn);
	}
	
	/**
	 * Set by constructWXLoginQRCode. A WeChat result is accepted only if its uuid equals this
	 * value, so results for any earlier QR code are rejected. While it is still null, every result
	 * fails the check.
	 */
	private String wxScanCodeUuid;
	
	/** 微信登陆结果回调 **/
    public void setWXLoginResult(String resultJson) {

        try {
            JSONObject json = new JSONObject(resultJson);
            boolean loginResult = json.getBoolean("result") && json.getString("uuid").equals(wxScanCodeUuid);
            if (loginResult) {
                JSONObject customerObj = json.getJSONObject("customer");
                // A customer passes only with status 0, isDisable other than 1, and a
                // customerMainId present; a missing key or any other value turns the result into
                // failure.
                if (customerObj.isNull("status") || customerObj.getInt("status") != 0) {
                    //用户状态异常
                    loginResult = false;
                }
                if (customerObj.isNull("isDisable") || customerObj.getInt("isDisable") == 1) {
                    //用户被禁用
                    loginResult = false;
                }
                if (customerObj.isNull("customerMainId")) {
                    //无主账号ID
                    loginResult = false;
                }
                if (loginResult) {
                    final String mobile;
                    final long customerId = customerObj.getLong("customerMainId");
                    if (customerObj.isNull("mobile")) {
                        mobile = null;
                    } else {
                        mobile = customerObj.getString("mobile");
                    }
                    final String iconUrl;
                    if (customerObj.isNull("wxIconUrl")) {
                        iconUrl = null;
                    } else {
                        iconUrl = customerObj.getString("wxIconUrl");
                    }

                    // A customerMainId of 0 is treated as having no account.
                    if (customerId != 0) {
						// Mobile and icon from the WeChat payload are applied only after login
						// succeeds, so they overwrite what the login response set. A tourist
						// fallback inside login also counts as success here.
						login(null,String.valueOf(customerId), new CustomerManager.MemberLoginListener() {
                            @Override
                            public void onSuccess() {
                                if (mobile != null) {
                                    loginCustomer.setMobile(mobile);
                                }
                                if (iconUrl != null) {
                                    loginCustomer.setIconUrl(iconUrl);
                                }
                                onWXLoginResult(true);
                            }

                            @Override
                            public void onFailed(String error) {
                                Log.d("CustomerManager", "wx login onFailed");
                                onWXLoginResult(false);
                            }
                        });
                    } else {
                        onWXLoginResult(false);
                    }

                } else {
                    //登陆失败
                    onWXLoginResult(false);
                }
            } else {
                onWXLoginResult(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Malformed JSON or a missing required key lands here and is reported as a failure.
            onWXLoginResult(false);
        }
    }

    /**
     * Reports the outcome on the WX_LOGIN_SUCCESS action, whose loginResult extra is true only
     * after the by-id login succeeded; failures use the same action with false.
     */
    private void onWXLoginResult(boolean result) {
        Intent intent = new Intent("com.eldalin.onkioskfsr.action.WX_LOGIN_SUCCESS");
        intent.putExtra("loginResult", result);
        DinnerApplication.getInstance().sendBroadcast(intent);
    }
	
	/**
	 * Looks up the stored level record by id and converts its numeric level through
	 * ValueEnumHelper. It returns null when no record exists, and that null level is what
	 * isTourist checks for.
	 */
	private MemberLevelEnum formatCustomerLevel(long levelId) {
		CustomerLevel customerLevel = CustomerLevel.query(levelId);
		MemberLevelEnum mle = null;
		if (customerLevel != null) {
			ValueEnumHelper<Integer, MemberLevelEnum> vs = 
					new ValueEnumHelper<Integer, MemberLevelEnum>(MemberLevelEnum.class);
			mle = vs.toEnum(customerLevel.getLevel());
		}
		return mle;
	}

	/**
	 * With nobody logged in, both isTourist and isMember return false.
	 */
	public boolean isTourist(){
		return loginCustomer != null && loginCustomer.getLevel() == null;
	}

	public boolean isMember(){
		return loginCustomer != null && loginCustomer.getLevel() != null;
	}
	
	public boolean isLogin() {
		return loginCustomer != null;
	}
	
	/**
	 * 登陆接口与退订接口的回调
	 *
	 */
	public interface MemberLoginListener {
		void onSuccess();
		void onFailed(String msg);
	}
	
	public interface MemberLogoutListener {
		void onSuccess();
		void onFailed();
	}
	
	/**
	 * Unlike logout, this keeps the cart and calls no listener.
	 */
	public void clear(){
		loginCustomer = null;
		context.sendBroadcast(new Intent("com.eldalin.onkioskfsr.action.CUSTOMER_LOGIN_LOGOUT"));
	}

	/**
	 * 根据订单顾客信息登录
	 * @param customers
	 */
	@Deprecated
	public void loginFromTradeCustomer(List<TradeCustomerItem> customers){
		// Only the first item of type 2 that has a phone is used, and the login runs without a
		// listener.
		if(customers != null && !customers.isEmpty()){
			for (TradeCustomerItem item : customers) {
				if(item.getCustomerType() == 2
						&& item.getCustomerPhone() != null){
					login(item.getCustomerPhone(), null, null);
					break;
				}
			}
		}
	}

	/**
	 * Only the first item of type 2 with a non-zero id is used. The login is marked automatic and
	 * has no listener, so a success is visible only through the broadcast.
	 */
	public void loginFromTradeCustomer2(List<TradeCustomerItem2> customers){
		if(customers != null && !customers.isEmpty()){
			for (TradeCustomerItem2 item : customers) {
				if(item.getCustomerType() == 2
						&& item.getId() != 0){
					login(null,String.valueOf(item.getId()), null, true);
					break;
				}
			}
		}
	}
	
	/** 下面是二维码生成的代码 **/
	/**
	 * 根据微信授权专用URL输出二维码图片
	 * @return 生成之后的图片
	 */
	public Bitmap constructWXLoginQRCode(View mView) {
		Bitmap mQRBitmap = null;
		// A new uuid is made on every call, so setWXLoginResult stops accepting any QR code shown
		// before.
		try {
			// 生成二维码图片
			wxScanCodeUuid = SystemUtil.genOnlyIdentifier();

			String url = GlobalConstants.getWEI_XIN_LOGIN_URL() + "?shopId="
							+ DinnerApplication.getInstance().getShopId() 
							+ "&uuid=" + wxScanCodeUuid
							+ "&posDeviceID=" + SystemUtil.getMacAddress()
							+ "&appType=" + SystemUtil.getAppType();
			
			// The view is measured with UNSPECIFIED specs, so its natural width becomes the QR
			// size even before layout has run.
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			mView.measure(w, h);
			int size = mView.getMeasuredWidth();
			
			// 生成二维码图片
			mQRBitmap = EncodingHandler.createQRCode(url, size);
			
		} catch (Exception e) {
		}
		// Null if anything in the try throws, including the encoding; by then wxScanCodeUuid may
		// already hold the new uuid.
		return mQRBitmap;
	}

	/**
	 * A null level, or a constant with no case such as __UNKNOWN__, keeps customer_level_none.
	 */
	public static int getMemberLevelImage(MemberLevelEnum memberLevelEnum) {
		int resImgId = R.drawable.customer_level_none;
		if(memberLevelEnum != null){
			switch (memberLevelEnum){
				case JUNIOR:
					resImgId = R.drawable.customer_level_1;
					break;
				case INTERMEDIATE:
					resImgId = R.drawable.customer_level_2;
					break;
				case SENIOR:
					resImgId = R.drawable.customer_level_3;
					break;
				case SUPER:
					resImgId = R.drawable.customer_level_4;
					break;
				case DIAMOND:
					resImgId = R.drawable.customer_level_5;
					break;
			}
		}
		return resImgId;
	}

	/***
	 *
	 * @return 当前会员的优惠券
	 */
	public List<Coupon> getCoupons(){
		// Coupons come from the shared CouponManager, not from loginCustomer.
		return CouponManager.getInstance()
				.getCoupons();
	}

	public CouponManager getCouponManagerInstance(){
		return CouponManager.getInstance();
	}
}
