/*
 * Shows the kiosk shopping cart in one of three modes taken from the "actionType" extra (0, 1 or
 * 2). It lists the cart and trade items, and either sends the cart to the kitchen or, in mode 2,
 * starts checkout. onCreate builds the views and registers a receiver that redraws totals, buttons
 * and the list whenever the cart-change action is broadcast; in modes 1 and 2 it also reloads the
 * trade from the server. Ordering runs through an optional waiter check, a progress dialog and a
 * shared TradeOrderingListener that closes the screen on success. Checkout runs through the
 * coupon/points choice and a pay-mode load, then opens PayActivity or does a cash clearing.
 * Results from the memo, verification and operation screens come back through onActivityResult.
 */
package com.eldalin.onkioskfsr.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.adapter.ShoppingCartListAdapter;
import com.eldalin.onkioskfsr.common.AuthManager;
import com.eldalin.onkioskfsr.common.CustomConfigurationManager;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.OrderOperationManager;
import com.eldalin.onkioskfsr.common.PayManager;
import com.eldalin.onkioskfsr.common.TimeoutManager;
import com.eldalin.onkioskfsr.common.entity.TradeLabel;
import com.eldalin.onkioskfsr.common.entity.UserInfo;
import com.eldalin.onkioskfsr.common.entity.base.ResponseObject;
import com.eldalin.onkioskfsr.common.entity.enums.TradeItemOperationType;
import com.eldalin.onkioskfsr.common.entity.enums.TradeStatus;
import com.eldalin.onkioskfsr.common.entity.enums.UserRule;
import com.eldalin.onkioskfsr.common.entity.reqandresp.ShopPayModeResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableInfoUI;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeDetailResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeLableListResp;
import com.eldalin.onkioskfsr.customer.CouponManager;
import com.eldalin.onkioskfsr.customer.CustomerCenterController;
import com.eldalin.onkioskfsr.customer.CustomerManager;
import com.eldalin.onkioskfsr.trade.SelectedDishManager;
import com.eldalin.onkioskfsr.trade.TradeManager;
import com.eldalin.onkioskfsr.ui.fragment.CouponUseFragment;
import com.eldalin.onkioskfsr.ui.view.LoadDialog;
import com.eldalin.onkioskfsr.ui.view.TimeOutRelativeLayout;
import com.eldalin.onkioskfsr.ui.view.TradeCancelDialog;
import com.eldalin.onkioskfsr.ui.view.TradeOperationDialog;
import com.eldalin.onkioskfsr.util.ToastUtils;
import com.eldalin.onkioskfsr.util.Utils;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ShoppingCartActivity extends FullScreenActivity {

	/**
	 * Length of the check lock-out, counted in one-second timer ticks. countDown rests at this
	 * value, and any smaller value means a check was sent recently.
	 */
	public static final int CHECK_REQUEST_SEND_INTERVAL = 60;

	/**
	 * Mode from the intent, 0 when the extra is missing. Mode 0 shows an editable memo and returns
	 * ISINIT=true after ordering. Modes 1 and 2 reload the trade at start. Mode 2 shows the check
	 * button instead of the ordering button and closes when the trade is gone or not CONFIRMED.
	 */
	private int actionType;

	/**
	 * The memo screen receives the current memo under KEY_TRADE_MEMO, but onActivityResult reads
	 * the edited memo back under "TAKEAWAY_MEMO".
	 */
	public static final int REQUEST_TRADE_MEMO = 1000;
	public static final String KEY_TRADE_MEMO = "trade_memo";
	/**
	 * Memo shown on screen and sent with new orders. It is written only by changeTradeMenoStatus,
	 * so the memo button's click handler always reads the latest value.
	 */
	private String currentTradeMemo;

	/**
	 * onActivityResult matches these codes. Each waiter-verify code resumes a different action
	 * after RESULT_OK: modify opens OrderOperationActivity, cancel shows the cancel dialog, and
	 * order calls startOrderingDish(false) so the auth check is not repeated.
	 */
	public static final int REQUEST_OPERATION = 2000;
	public static final int REQUEST_WAITER_VERIFY_MODIFY = 3000;
	public static final int REQUEST_WAITER_VERIFY_CANCEL = 4000;
	public static final int REQUEST_WAITER_VERIFY_ORDER = 5000;

	private TimeOutRelativeLayout timeOutRelativeLayout;
	private BroadcastReceiver receiver;
	private ShoppingCartListAdapter adapter;
	private ListView listView;
	private RelativeLayout trade_operation_btn;
	private FrameLayout tipLayout;
	private TextView tipView;
	private TextView checkPromptText;
	private View orderingPromptLayout;
	private TextView totalQuantity;
	private TextView totalPrice;
	private TextView tvAgoPrice;
	private View orderingButton;
	private View checkButton;
	private TextView checkPrice;

	/**
	 * One listener instance serves every ordering path in startOrderingDish, including the calls
	 * made from the trade-label callbacks.
	 */
	private TradeManager.TradeOrderingListener tradeOrderingListener;
	/**
	 * Written by the Timer thread in startCountDownTimerTask and read on the UI thread by
	 * isCountingDown.
	 */
	private int countDown;
	private Timer countDownTimer;
	/**
	 * loadDialog covers the pay-mode request. progressDialog covers ordering and cannot be
	 * cancelled by the user. onDestroy dismisses both.
	 */
	private LoadDialog loadDialog;
	private LoadDialog progressDialog;
	private TradeCancelDialog cancelDialog;
    private CustomerCenterController customerCenterController;
	private LinearLayout tradeMemoLayout;
	private TextView tradeMemoTv;
	private TextView tradeMemoBtn;
    /**
     * Guest count from the "customerNum" extra, 2 when missing. It is passed to the adapter and to
     * new orders.
     */
    private int personCount;

	private OnTimeOutListener timeOutListener=new OnTimeOutListener();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);
		// initData must run before initUI, because nearly every init step branches on actionType.
		// initUI must create the adapter before the receiver or the trade refresh can try to
		// redraw it.
		initData();
		initUI();
        initCallWaiter();
		initShoppingCartChangeReceiver();
		refreshTradeData();
	}

    private void initCallWaiter(){
        // The lifecycle methods below forward resume, pause and destroy to this controller.
        customerCenterController = new CustomerCenterController(findViewById(R.id.customer_center_root), false);
    }


	private void initData(){
		actionType = getIntent().getIntExtra("actionType", 0);
        personCount = getIntent().getIntExtra("customerNum",2);
		countDown = CHECK_REQUEST_SEND_INTERVAL;
		tradeOrderingListener = new TradeManager.TradeOrderingListener() {
			@Override
			public void onSuccess() {
				dismissProgressDialog();
				Intent data = new Intent();
				// Only mode 0 adds ISINIT. Mode 2 gets no toast but still clears the cart and
				// finishes with RESULT_OK.
				if(actionType == 0){
					data.putExtra("ISINIT",true);
					ToastUtils.showToast( R.string.ordering_success);
				}
				else if (actionType == 1) {
					ToastUtils.showToast( R.string.refresh_ordering_success);
				}

				SelectedDishManager.getInstance().clear();
				setResult(RESULT_OK, data);
				finish();
			}

			@Override
			public void onFailed(String message) {
				dismissProgressDialog();
				// The error text takes the place of the quantity/total layout. It stays until a
				// cart broadcast or a list tap calls setOrderingPrompt again.
				checkPromptText.setVisibility(View.VISIBLE);
				checkPromptText.setText(R.string.ordering_failed);
				orderingPromptLayout.setVisibility(View.GONE);
				ToastUtils.showToast( message);
			}

			@Override
			public void onOpenTableFailed(){
				dismissProgressDialog();
				checkPromptText.setVisibility(View.VISIBLE);
				checkPromptText.setText(R.string.open_table_failed);
				orderingPromptLayout.setVisibility(View.GONE);
				ToastUtils.showToast(R.string.open_table_failed);
			}

			@Override
			public void onDuplicatedOrdering() {
				dismissProgressDialog();
				// A duplicate submit only closes the dialog; the cart and screen stay as they are.
				Log.d("kiosk","onDuplicatedOrdering");
			}
		};
	}

	private void refreshTradeData(){
		// Mode 0 never reloads here. It works only from the local cart in SelectedDishManager.
		if(actionType == 1
				|| actionType == 2){
			TradeManager.getInstance().refreshData(new TradeManager.TradeRefreshListener() {
				@Override
				public void onSuccess(TradeDetailResp tradeDetailResp) {
					// Any status other than CONFIRMED drops the local trade. Mode 2 then closes;
					// mode 1 goes on to load the operation config with the trade cleared.
					if (tradeDetailResp.getTrade().getTradeStatus() != TradeStatus.CONFIRMED) {
						TradeManager.getInstance().clear();
						if (actionType == 2) {
							finish();
							return;
						}
					}
					refreshOperationConfig();
				}

				@Override
				public void onTradeNotExist() {
					TradeManager.getInstance().clear();
					if(actionType == 2){
						finish();
					}
					else if(adapter != null){
						adapter.notifyDataSetChanged();
					}
				}

				// A failed reload is ignored, and whatever trade data is already held stays on
				// screen.
				@Override
				public void onFailed(String message) {
				}
			});
		}
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy, not tied to start/stop. Cart changes
	 * made while another screen covers this one still update these views.
	 */
	private void initShoppingCartChangeReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				setOrderingPrompt(R.string.shopping_cart_check_prompt);
				setOrderingAction();
				refreshListView();
			}
		};
		registerReceiver(receiver, new IntentFilter("com.eldalin.onkioskfsr.action.SHOPPING_CART_DATA_CHANGE"));
	}

	private void refreshListView(){
		if(adapter != null){
			if(actionType == 1
					|| actionType == 2){
				// In modes 1 and 2 the adapter takes its guest count from the loaded trade instead
				// of the intent's customerNum.
				adapter.setPersonCount(TradeManager.getInstance().getPersonCount());
			}
			adapter.notifyDataSetChanged();
		}
	}


	private void initUI(){
		// The root must be set first, because initCustomerLoginTip attaches a touch listener to
		// it. initShoppingCartListView must also run before initTradeMemo, which changes the
		// list's margins.
		timeOutRelativeLayout = (TimeOutRelativeLayout) findViewById(R.id.root);
		initControlBar();
		initShoppingCartListView();
		initTradeMemo();
		initOperationBtn();
		initCustomerLoginTip();
	}

	private void initCustomerLoginTip(){
		tipLayout = (FrameLayout) findViewById(R.id.tip_layout);
		tipView = (TextView) findViewById(R.id.tip);
		// The tip appears only in mode 2 when no customer is logged in. The first ACTION_DOWN
		// anywhere on the root slides it away. After that its visibility is GONE, and the check
		// inside the touch listener blocks further slides even though the listener stays
		// registered.
		if(CustomerManager.getInstance().isLogin()
				|| actionType != 2){
			tipLayout.setVisibility(View.GONE);
		}
		else{
			tipLayout.setVisibility(View.VISIBLE);
			timeOutRelativeLayout.addOnTouchListener(new TimeOutRelativeLayout.OnTouchListener() {
				@Override
				public void onTouch(int action) {
					if(tipLayout.getVisibility() == View.VISIBLE
							&& action == MotionEvent.ACTION_DOWN){
						startTipAnim();
					}
				}
			});
		}
	}

	private void startTipAnim(){
		// A non-zero translationX means a slide has already started, so repeated touches do not
		// restart it. A tip 300 px wide moves from 0 to 300 over one second and is then hidden.
		if(!isFinishing() && tipView.getTranslationX() == 0){
			ObjectAnimator anim = ObjectAnimator.ofFloat(tipView, "translationX", 0, tipView.getWidth());
			anim.setDuration(1000);
			anim.setInterpolator(new DecelerateInterpolator());
			anim.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					tipLayout.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			anim.start();
		}
	}

	private void initOperationBtn(){
		trade_operation_btn = (RelativeLayout) findViewById(R.id.trade_operation_btn);
		// The operation dialog is offered only under UserRule.CustomerAndServer; in any other role
		// the button is hidden.
		if (CustomConfigurationManager.getInstance().getUserRule() == UserRule.CustomerAndServer){
			trade_operation_btn.setVisibility(View.VISIBLE);
		    trade_operation_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TradeOperationDialog tradeOperationDialog = new TradeOperationDialog(ShoppingCartActivity.this, actionType);
					tradeOperationDialog.showWithBlurBackground();
					Utils.restrictClick(trade_operation_btn);
				}
			});
		}else {
			trade_operation_btn.setVisibility(View.GONE);
		}
	}

	private void initTradeMemo() {
        tradeMemoLayout = (LinearLayout) findViewById(R.id.trade_memo_layout);
        tradeMemoTv = (TextView) findViewById(R.id.trade_memo_tv);
        tradeMemoBtn = (TextView) findViewById(R.id.trade_memo_btn);
        // A memo held by SelectedDishManager, even an empty string, wins over the trade's memo.
        // The trade memo is used only when the cart memo is null.
        if(SelectedDishManager.getInstance().getTradeMemo() == null) {
            changeTradeMenoStatus(TradeManager.getInstance().getTradeMemo());
        }else {
            changeTradeMenoStatus(SelectedDishManager.getInstance().getTradeMemo());
        }
    }

    /**
     * Mode 0 shows an editable memo, and modes 1 and 2 show it read-only. In any other mode the
     * memo is only stored. The list margins are set the same way in both branches.
     */
    private void changeTradeMenoStatus(String memoContent) {
        currentTradeMemo = memoContent;
        if (actionType == 0) {
            tradeMemoLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(memoContent)) {
                tradeMemoTv.setText("");
            } else {
                tradeMemoTv.setText(String.format(getString(R.string.trade_memo), memoContent));
            }
            // Each call replaces the previous listener, so there is never more than one handler on
            // the memo button.
            tradeMemoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DinnerApplication.sendUmengEventData("Zhengdanbeizhu");
                    Intent intent = new Intent(ShoppingCartActivity.this, TradeMemoActivity.class);
                    if (!TextUtils.isEmpty(currentTradeMemo)) {
                        intent.putExtra(KEY_TRADE_MEMO, currentTradeMemo);
                    }
                    startActivityForResult(intent, REQUEST_TRADE_MEMO);
                }
            });
            Resources resources = getResources();
            // getDimension returns pixels as a float, and the cast truncates, so 30.7 becomes 30.
            int leftAndRight = (int) resources.getDimension(R.dimen.px30);
            int bottom = (int) resources.getDimension(R.dimen.px23);
            int top = (int) resources.getDimension(R.dimen.px5);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
            params.setMargins(leftAndRight, top, leftAndRight, bottom);
        } else if (actionType == 1 || actionType == 2) {
            if(TextUtils.isEmpty(memoContent)){
                // With no memo, the button and text are hidden. With a memo, only the button is
                // hidden, so the memo cannot be edited in these modes.
                tradeMemoBtn.setVisibility(View.INVISIBLE);
                tradeMemoTv.setVisibility(View.INVISIBLE);
            }else {
                tradeMemoBtn.setVisibility(View.INVISIBLE);
                tradeMemoTv.setText(String.format(getString(R.string.trade_memo), memoContent));
            }
            Resources resources = getResources();
            int leftAndRight = (int) resources.getDimension(R.dimen.px30);
            int bottom = (int) resources.getDimension(R.dimen.px23);
            int top = (int) resources.getDimension(R.dimen.px5);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
            params.setMargins(leftAndRight, top, leftAndRight, bottom);
        }
    }

	private void initProgressDialog(){
		// Every call builds a new dialog and overwrites the field. dismissProgressDialog reaches
		// only the most recent one.
		progressDialog = new LoadDialog(this);
		progressDialog.setText(R.string.please_wait);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	private void dismissProgressDialog(){
		if(progressDialog != null){
			progressDialog.dismiss();
		}
	}

	private void initShoppingCartListView() {
		listView = (ListView) findViewById(R.id.dish_list);
		adapter = new ShoppingCartListAdapter(this, actionType, personCount);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions below the trade's kind count are treated as items already in the
				// trade, so tapping one shows the modify prompt. Later positions bring back the
				// totals.
				int tradeItemNum = TradeManager.getInstance().getTradeKindQuantity();
				if(position < tradeItemNum){
					checkPromptText.setVisibility(View.VISIBLE);
					checkPromptText.setText(R.string.modify_trade_prompt);
					orderingPromptLayout.setVisibility(View.GONE);
				}else {
					setOrderingPrompt(R.string.shopping_cart_check_prompt);
				}
			}
		});
	}

	private String getLocalWaiterInfo(){
		UserInfo info = UserInfo.getWaiterInfo();
		// Falls back to two em dashes when no waiter info is stored.
		return info != null? info.userName : "\u2014\u2014";
	}

	private void initWaiterAndTableInfo(){
		String tableName = "\u2014\u2014";
		String waiterName = getLocalWaiterInfo();

		TableInfoUI mTabInfoBean = DinnerApplication.getInstance().getTabInfo();
		if(mTabInfoBean != null){
			String name = mTabInfoBean.getTableName();
			// The table name keeps the dash placeholder when there is no table info or its name is
			// empty.
			tableName = TextUtils.isEmpty(name) ? tableName : name;
		}

		TextView bindInfo = (TextView) findViewById(R.id.bind_info);
		bindInfo.setText(String.format(getString(R.string.table_title), tableName, waiterName));
	}

	private void initControlBar() {
		initBackButton();
		initWaiterAndTableInfo();
		initOrderingPrompt();
		initOrderingAction();
	}

	private void initOrderingPrompt(){
		orderingPromptLayout = findViewById(R.id.shopping_cart_ordering_prompt);
		checkPromptText = (TextView) findViewById(R.id.shopping_cart_check_prompt);
		totalQuantity = (TextView) findViewById(R.id.total_dish_quantity);
		totalPrice = (TextView) findViewById(R.id.total_dish_amount);
		tvAgoPrice = (TextView) findViewById(R.id.tvAgoPrice);

		setOrderingPrompt(R.string.shopping_cart_check_prompt);
	}

	private void setOrderingPrompt(int checkPromptString){
		// Mode 2 shows only the given text. The other modes show the count and payable total
		// computed from the local cart.
		if(actionType == 2){
			orderingPromptLayout.setVisibility(View.GONE);
			checkPromptText.setVisibility(View.VISIBLE);
			checkPromptText.setText(checkPromptString);
		}
		else{
			orderingPromptLayout.setVisibility(View.VISIBLE);
			checkPromptText.setVisibility(View.GONE);
			totalQuantity.setText(String.valueOf( SelectedDishManager.getInstance().totalNumOfCart()));
			BigDecimal agoPrice = SelectedDishManager.getInstance().totalPriceOfCart();
			BigDecimal privilegeAmount = SelectedDishManager.getInstance().totalPrivilegePriceOfCart();

			// Payable amount is the cart total minus discounts, floored at zero. A total of 100
			// with 15 off shows 85, and 120 off shows 0.
			BigDecimal totalPrivilegePrice = agoPrice.subtract(privilegeAmount);
			if(totalPrivilegePrice.doubleValue() <= BigDecimal.ZERO.doubleValue()){
				totalPrivilegePrice = BigDecimal.ZERO;
			}
			totalPrice.setText(String.valueOf( Utils.setBigDecimalScale(totalPrivilegePrice)));

			//非0执行打折显示
			if(privilegeAmount.doubleValue() !=0.0){
				// The pre-discount total appears only when some discount applies. With 15 off it
				// shows 100 beside the payable 85; with no discount it is hidden.
				tvAgoPrice.setVisibility(View.VISIBLE);
				tvAgoPrice.setText(String.format(getString(R.string.ago_price)
                        , Utils.setBigDecimalScale(agoPrice)));
			}else{
				tvAgoPrice.setVisibility(View.GONE);
			}
		}
	}

	private void initOrderingAction() {
		orderingButton = findViewById(R.id.shopping_cart_ordering);
		checkButton = findViewById(R.id.shopping_cart_check);
		checkPrice = (TextView) findViewById(R.id.check_price);
		initOrderingButtonAction();
		// setOrderingAction must run after the lookups above, because it reads orderingButton,
		// checkButton and checkPrice.
		setOrderingAction();
	}

	/**
	 * Opens TradeResultActivity marked as cash pay. The trade start time comes from the label's
	 * server create time in milliseconds, and the end time is now, both formatted as yyyy/MM/dd
	 * HH:mm. It needs a valid trade label and table info.
	 */
	private void showCheckResultDialog(){
		TradeLabel currentTradeLabel = TradeManager.getInstance().getValidTradeLabel();

		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		Intent intent = new Intent(this, TradeResultActivity.class);
		intent.putExtra("isCashPay", true);
		intent.putExtra("tradeAmount", getString(R.string.money_unit)
                + Utils.setBigDecimalScale(TradeManager.getInstance().getTradeRealityPrice()).toString());
		intent.putExtra("tradeNumber", currentTradeLabel.getTradeNo());
		intent.putExtra("tableNumber", DinnerApplication.getInstance().getTabInfo().getTableName());
		intent.putExtra("tradeStartTime", df.format(new Date(currentTradeLabel.getTradeServerCreateTime())));
		intent.putExtra("tradeEndTime", df.format(new Date()));
		startActivity(intent);
	}

	private boolean isCountingDown(){
		// True from the first timer tick until the task resets countDown to the interval.
		return countDown < CHECK_REQUEST_SEND_INTERVAL;
	}

	private void startCountDownTimerTask(){
		// Each call makes a new Timer and overwrites the field. The first tick comes after one
		// second, and one follows each second after that. From 60, countDown reaches 0 on the
		// sixtieth tick, and the sixty-first tick resets it to 60 and cancels, so the lock-out
		// lasts about a minute.
		countDownTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if(countDown > 0){
					countDown--;
				}
				else {
					countDown = CHECK_REQUEST_SEND_INTERVAL;
					if(countDownTimer != null) {
						countDownTimer.cancel();
					}
				}
			}
		};
		countDownTimer.schedule(task, 1000, 1000);
	}





	private void showCouponUseFragment(boolean isIntegralEnable,boolean isCouponEnable){
		CouponUseFragment cuf = new CouponUseFragment();
		Bundle arguments = new Bundle();
		// CouponUseFragment reads these two keys to know whether points and coupons may be
		// offered.
		arguments.putBoolean("isIntegralEnable", isIntegralEnable);
		arguments.putBoolean("isAllCouponEnable", isCouponEnable);
		cuf.setArguments(arguments);
		cuf.show(getSupportFragmentManager(), CouponUseFragment.NAME);
	}

	private void handlePayMode(){
		DinnerApplication.sendUmengEventData("Xiaofeiqingdandianjijiezhang");
		// A check inside the lock-out only shows a toast. Otherwise pay modes are loaded if none
		// are cached, or used straight away if they are.
		if(isCountingDown()){
			ToastUtils.showToast(R.string.check_request_already_send);
		}
		else {
			//读取支付方式
			if(PayManager.getInstance().getPayList() == null){
				loadPayConfig();
			}else{
				processOrderPayMode();
			}

		}
	}

	private void handleCouponMode(boolean isIntegralEnable, boolean isAllCouponEnable){
		//读取支付方式
		if(PayManager.getInstance().getPayList() == null){
			// Type 2 makes loadPayConfig open the coupon fragment whatever the request's outcome.
			loadPayConfig(2, isIntegralEnable, isAllCouponEnable);
		}else{
			showCouponUseFragment(isIntegralEnable, isAllCouponEnable);
		}

	}

	private void initOrderingButtonAction() {
		checkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				CouponManager couponManager = CustomerManager.getInstance().getCouponManagerInstance();

				// Only a logged-in customer with points or coupons enabled goes to the coupon
				// screen. Everyone else goes straight to payment. The coupon manager is read only
				// in the logged-in branch.
				if(CustomerManager.getInstance().isLogin())
				{

					boolean isIntegralEnable = couponManager.isIntegralEnable();
					boolean isAllCouponEnable = couponManager.isAllCouponEnable();
					if(!isIntegralEnable && !isAllCouponEnable ){
						handlePayMode();
					}else{
						handleCouponMode(isIntegralEnable, isAllCouponEnable);
					}

				}else{
					handlePayMode();
				}
				Utils.restrictClick(checkButton);
			}
		});



		orderingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty cart is rejected with a toast. A cart holding a multi-quantity dish
				// must be confirmed in a dialog before ordering.
				if (SelectedDishManager.getInstance().totalNumOfCart() == 0) {
					ToastUtils.showToast(R.string.shopping_cart_empty);
				} else {
					DinnerApplication.sendUmengEventData("Tongzhichufangzuocai");
					if(SelectedDishManager.getInstance().isExistMultiQuantityDish()) {
						showConfirmMultiQuantityDishDialog();
					} else {
						startOrderingDish(true);
					}
				}
				Utils.restrictClick(orderingButton);
			}
		});
	}

	private void startOrderingDish(boolean needHandleNoAuth) {
		// needHandleNoAuth is false only after WaiterVerifyActivity returned RESULT_OK, so an
		// unauthorised waiter is sent for verification exactly once.
		if(!AuthManager.getInstance().hasOrderAuth(UserInfo.getWaiterInfo())
				&& needHandleNoAuth) {
			Intent intent = new Intent(ShoppingCartActivity.this, WaiterVerifyActivity.class);
			startActivityForResult(intent, REQUEST_WAITER_VERIFY_ORDER);
		}
		else{
			initProgressDialog();
            // Under CustomerAndServer the order is placed directly. In any other role the trade
            // label is refreshed first, so that an already open trade gets added to instead of a
            // second trade being opened.
            if(CustomConfigurationManager.getInstance().getUserRule() == UserRule.CustomerAndServer){
                TradeManager.getInstance().tradeNewOrdering(tradeOrderingListener,personCount,currentTradeMemo);
            }else{
                TradeManager.TradeLabelRefreshListener tradeLabelRefreshListener =
                        new TradeManager.TradeLabelRefreshListener() {

                    @Override
                    public void onTradeChanged(boolean isTradeOpened) {
                        // The progress dialog closes as soon as the label answer arrives. The
                        // ordering call that follows reports through tradeOrderingListener.
                        progressDialog.dismiss();
                        if (isTradeOpened) {
                            TradeManager.getInstance().tradeReOrdering(tradeOrderingListener);
                        } else {
                            // This path opens the trade with a fixed count of 2 and an empty memo,
                            // not personCount and currentTradeMemo.
                            TradeManager.getInstance().tradeNewOrdering(tradeOrderingListener,2,"");
                        }
                    }

                    @Override
                    public void onSuccess(boolean isTradeOpened) {
                        progressDialog.dismiss();
                        if (isTradeOpened) {
                            TradeManager.getInstance().tradeReOrdering(tradeOrderingListener);
                        } else {
                            TradeManager.getInstance().tradeNewOrdering(tradeOrderingListener,
                                    personCount, currentTradeMemo);
                        }
                    }

                    @Override
                    public void onFailed(String message) {
                        progressDialog.dismiss();
                        ToastUtils.showToast(message);
                    }
                };
                TradeManager.getInstance().refreshTradeLabel(tradeLabelRefreshListener);
            }
		}
	}

	private void showConfirmMultiQuantityDishDialog() {
		View customView = LayoutInflater.from(this).inflate(R.layout.dialog_two_buttons, null);
		// The dialog cannot be cancelled, so only its two buttons close it. Confirm continues with
		// the normal auth check.
		final Dialog dialog = new Dialog(this, R.style.mainDialogTheme);
		dialog.setContentView(customView);
		Utils.setWindowArrtibutes(dialog.getWindow());

		((TextView)customView.findViewById(R.id.dialog_content)).setText(R.string.exist_multi_quantity_dish);

		customView.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startOrderingDish(true);
			}
		});

		customView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setCancelable(false);
		dialog.show();
	}

	private void setOrderingAction() {
		if (actionType == 2) {
			checkButton.setVisibility(View.VISIBLE);
			orderingButton.setVisibility(View.GONE);
			BigDecimal salePrice = TradeManager.getInstance().getTradeRealityPrice();
			// Unlike the cart totals, this price is shown with String.valueOf and no call to
			// Utils.setBigDecimalScale.
			checkPrice.setText(String.valueOf(salePrice));
		} else {
			checkButton.setVisibility(View.GONE);
			orderingButton.setVisibility(View.VISIBLE);
		}
	}

	private void initBackButton() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The idle timeout runs only while the screen is visible and stops in onStop.
		TimeoutManager.startTimeout(timeOutRelativeLayout,timeOutListener);
	}

	@Override
	protected void onStop() {
		super.onStop();
		TimeoutManager.stopTimeout(timeOutRelativeLayout);
	}

    @Override
    protected void onResume() {
        super.onResume();
        customerCenterController.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        customerCenterController.onPause();
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes zero-quantity items so that later screens do not see lines the user reduced to
		// nothing.
		SelectedDishManager.getInstance().clearZeroQuantityTradeItems();
		// Matches registerReceiver in onCreate. Dismissing the dialogs as well avoids
		// leaked-window errors from a destroyed activity.
		unregisterReceiver(receiver);
		dismissLoadDialog();
		dismissProgressDialog();
		if (countDownTimer != null) {
			// Cancelling stops the Timer thread, which would otherwise keep ticking after the
			// activity is gone.
			countDownTimer.cancel();
			countDownTimer = null;
		}
        customerCenterController.onDestroy();
        customerCenterController = null;
	}

	/**
	 * Members always go to the payment screen. Otherwise this needs a valid trade label. It then
	 * starts clearing; once that goes through it shows the result screen, starts the countdown
	 * that blocks repeat checks, and begins polling this trade.
	 */
	private void cashPayMode() {
		if(CustomerManager.getInstance().isMember()){
			startActivity(new Intent(this, PayActivity.class));
		}else{
			if(TradeManager.getInstance() != null && TradeManager.getInstance().getValidTradeLabel() != null){
				doClearingAndCheck();
			}
		}
	}

	private void doClearingAndCheck(){
		// Clearing is asynchronous. The trade is refreshed and checked only on success (a null
		// response is a clearing that needed no request); a refusal or failure is shown instead.
		TradeManager.getInstance().doClearing(new OnResponseListener<ResponseObject>() {
			@Override
			public void onStart(int what) {}

			@Override
			public void onSucceed(int what, Response<ResponseObject> response) {
				if (response != null && !ResponseObject.isOk(response.get())) {
					ToastUtils.showToast(R.string.server_error);
					return;
				}
				TradeManager.getInstance().refreshData();
				TradeManager.getInstance().check();
				showCheckResultDialog();
				// Starting the lock-out only after a successful clearing means a refused or failed
				// clearing can be retried at once.
				startCountDownTimerTask();
				openPolling();
			}

			@Override
			public void onFailed(int what, Response<ResponseObject> response) {
				ToastUtils.showToast(R.string.network_error);
			}

			@Override
			public void onFinish(int what) {}
		});
	}

	private void openPolling() {
		// Polling needs the trade id, so nothing starts when no valid trade label is held.
		if (TradeManager.getInstance().getValidTradeLabel() != null) {
			long tradeId = TradeManager.getInstance().getValidTradeLabel().getTradeId();
			PayManager payManager = PayManager.getInstance();
			payManager.startPollingTimer(tradeId);
		}
	}

	private void loadPayConfig(){
		loadPayConfig(1, false, false);
	}

	/**
	 * type 1 continues to payment and type 2 to the coupon fragment. On every outcome type 2 shows
	 * the fragment. For type 1, only an OK response with content caches the pay list and uses
	 * processOrderPayMode; an empty response, a refusal, a finishing activity or a network failure
	 * falls back to cashPayMode. The load dialog spans onStart to onFinish.
	 */
	private void loadPayConfig(final int type, final boolean isIntegralEnable, final boolean isAllCouponEnable){
		final OnResponseListener<ResponseObject<ShopPayModeResp>> payModeListener = new OnResponseListener<ResponseObject<ShopPayModeResp>>() {
			@Override
			public void onStart(int what) {
				showLoadDialog();
			}

			@Override
			public void onSucceed(int what, Response<ResponseObject<ShopPayModeResp>> response) {
				if(!isFinishing() && response != null && ResponseObject.isOk(response.get())){
					ResponseObject<ShopPayModeResp> responseObject = response.get();
					ShopPayModeResp payModeConfig = responseObject.getContent();
					if(payModeConfig == null) {
						if (type == 1) {
							cashPayMode();
						} else if (type == 2) {
							showCouponUseFragment(isIntegralEnable, isAllCouponEnable);
						}
					}else{
						PayManager.getInstance().setPayList(payModeConfig);
						if (type == 1) {
							processOrderPayMode();
						} else if (type == 2) {
							showCouponUseFragment(isIntegralEnable, isAllCouponEnable);
						}
					}
				}
				else{
					if (type == 1) {
						cashPayMode();
					} else if (type == 2) {
						showCouponUseFragment(isIntegralEnable, isAllCouponEnable);
					}
				}
			}

			@Override
			public void onFailed(int what, Response<ResponseObject<ShopPayModeResp>> response) {
				if (type == 1) {
					cashPayMode();
				} else if (type == 2) {
					showCouponUseFragment(isIntegralEnable, isAllCouponEnable);
				}
			}

			@Override
			public void onFinish(int what) {
				dismissLoadDialog();
			}
		};
		PayManager.getInstance().getPayModeList(payModeListener, false);
	}

	private void showLoadDialog(){
		// A new dialog is made per request and overwrites the field, as with progressDialog.
		loadDialog = new LoadDialog(this);
		loadDialog.setText(R.string.please_wait);
		loadDialog.show();
	}

	private void dismissLoadDialog(){
		if(loadDialog != null){
			loadDialog.dismiss();
		}
	}

	private void processOrderPayMode(){
		//檢測是否有支付方式開啟
		boolean isAliPayEnable = PayManager.getInstance().checkAliPayEnable();
		boolean isWxEnable = PayManager.getInstance().checkWeiXinEnable();
		//有線上支付方式或為會員時進入支付頁面
		if(isWxEnable || isAliPayEnable || CustomerManager.getInstance().isMember()){
			startActivity(new Intent(this, PayActivity.class));
		}else{//无需跳转支付页面，直接现金支付
			DinnerApplication.sendUmengEventData("Xianjianzhifu");
			cashPayMode();
		}
	}

	private void refreshOperationConfig(){
		// The list is redrawn only when the config loads; no failure callback is given.
		OrderOperationManager.getInstance().doOperationConfigs(this, new OrderOperationManager.IResultCallback() {
			@Override
			public void resultSuccess() {
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_TRADE_MEMO && resultCode == TradeMemoActivity.RESULT_COMPLETE) {
            // The memo is stored in SelectedDishManager as well as on screen, so initTradeMemo
            // prefers it if the screen is opened again.
            String memoContent = data.getStringExtra("TAKEAWAY_MEMO");
            SelectedDishManager.getInstance().setTradeMemo(memoContent);
            changeTradeMenoStatus(memoContent);
		} else if (requestCode == REQUEST_OPERATION && resultCode == OrderOperationActivity.RESULT_COMPLETE) {
			leaveAfterOperation();
		} else if(requestCode == REQUEST_OPERATION && resultCode == OrderOperationActivity.RESULT_COMPLETE_PREPARE){
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
		} else if (requestCode == REQUEST_WAITER_VERIFY_MODIFY && resultCode == RESULT_OK) {
			Intent verify = new Intent(ShoppingCartActivity.this, OrderOperationActivity.class);
			verify.putExtra("OperationType", TradeItemOperationType.MODIFY);
            startActivityForResult(verify, REQUEST_OPERATION);
		} else if (requestCode == REQUEST_WAITER_VERIFY_CANCEL && resultCode == RESULT_OK) {
			showTradeCancelDialog();
		} else if(requestCode == REQUEST_WAITER_VERIFY_ORDER && resultCode == RESULT_OK){
			startOrderingDish(false);
		}
	}

	private void leaveAfterOperation() {
		// Mode 1 restarts TableOperationActivity as the root of a fresh task, clearing every
		// activity above it. Mode 2 returns RESULT_OK and closes. Mode 0 does nothing here.
		if(actionType == 1){
			Intent intent = new Intent(ShoppingCartActivity.this, TableOperationActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
		else if(actionType == 2){
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * 撤单：员工验证通过后，为当前订单（绑定桌台）选择撤单原因
	 */
	private void showTradeCancelDialog() {
		// Builds the cancel request from the valid trade label and the bound table, so both must
		// be present. The dialog closes on either result, and a failure with an empty message
		// shows nothing.
		TradeLabel validTradeLabel = TradeManager.getInstance().getValidTradeLabel();
		TradeLableListResp.TradeLabel cancelLabel = new TradeLableListResp.TradeLabel();
		cancelLabel.setTableId(DinnerApplication.getInstance().getTabInfo().getId());
		cancelLabel.setTradeId(validTradeLabel.getTradeId());
		cancelLabel.setTradeServerUpdateTime(validTradeLabel.getTradeServerUpdateTime());
		cancelDialog = new TradeCancelDialog(this, cancelLabel, new OrderOperationManager.OnTradeCancelListener() {
			@Override
			public void onSuccess(int flag) {
				cancelDialog.dismiss();
				leaveAfterOperation();
			}

			@Override
			public void onFailed(int flag, String message) {
				cancelDialog.dismiss();
				if (!TextUtils.isEmpty(message)) {
					ToastUtils.showToast(message);
				}
			}
		});
		cancelDialog.show();
	}

	/**
	 * Fires when the root layout reports no touch for the configured time.
	 */
	private class OnTimeOutListener implements TimeOutRelativeLayout.OnTimeOutListener{
		@Override
		public void onTimeOut(long second) {
			if(!TimeoutManager.isBindTrade()){
				// runOnUiThread makes sure the dialog is shown on the main thread, whichever
				// thread calls onTimeOut.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						TimeoutManager.showCountDownDialog(ShoppingCartActivity.this,timeOutRelativeLayout,
								new TimeoutManager.OnDialogTimeOutListener() {
									@Override
									public void onTimeOut() {
										// When the countdown dialog runs out, the cart and
										// logged-in customer are cleared before closing, so the
										// next guest starts empty.
										SelectedDishManager.getInstance().clear();
										CustomerManager.getInstance().clear();
										setResult(RESULT_OK);
										finish();
									}
								});
					}
				});
			}else{
				// When the kiosk is bound to a trade, the idle timeout is switched off instead of
				// showing the dialog.
				TimeoutManager.stopTimeout(timeOutRelativeLayout);
			}


		}
	}

}
