/*
 * Runs the dish-ordering screen, where a pager of dish pages sits beside a slide-in list of dish
 * types that stays in step with the page shown. onCreate must run its init steps in order: views
 * and the type adapter first, then the animations and pager built from that adapter, then the
 * receivers and the opening animation. Cart totals come from SelectedDishManager and are refreshed
 * whenever a cart-change broadcast arrives. Leaving, whether by the back button, an idle timeout
 * or an OK result from the cart or search screens, can clear the cart and customer state before
 * the activity finishes. The isEnableOutAnimation flag gates when the type list may animate out.
 */
package com.eldalin.onkioskfsr.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.adapter.DishListPagerAdapter;
import com.eldalin.onkioskfsr.adapter.DishTypeAdapter;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.LanguageManager;
import com.eldalin.onkioskfsr.common.TimeoutManager;
import com.eldalin.onkioskfsr.common.callback.ViewGroupAnimationListener;
import com.eldalin.onkioskfsr.common.entity.DishBrandType;
import com.eldalin.onkioskfsr.common.entity.UserInfo;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableInfoUI;
import com.eldalin.onkioskfsr.customer.CustomerCenterController;
import com.eldalin.onkioskfsr.customer.CustomerManager;
import com.eldalin.onkioskfsr.trade.SelectedDishManager;
import com.eldalin.onkioskfsr.trade.TradeManager;
import com.eldalin.onkioskfsr.ui.view.TimeOutRelativeLayout;
import com.eldalin.onkioskfsr.util.ToastUtils;
import com.eldalin.onkioskfsr.util.Utils;

import java.math.BigDecimal;

/**
 * 点餐页面
 * 
 */
public class OrderDishActivity extends FullScreenActivity implements View.OnClickListener {

	private static final String TAG = OrderDishActivity.class.getSimpleName();

	/**
	 * Request codes for the two child screens; onActivityResult treats both alike.
	 */
	private static final int REQUEST_CODE_SHOPPING_CART_PREVIEW = 11;
	private static final int REQUEST_CODE_SEARCH_DISH = 22;

	/**
	 * True only while the type list is idle and fully shown; closeTypePage does nothing while it
	 * is false.
	 */
	private boolean isEnableOutAnimation = false;

	private View shoppingCartView, backView;
	private TextView shoppingCartQuantityView, shoppingCartPriceView, bindTableView, bindWaiterView, openTypeView,
			pageCodeView;
	/**
	 * Both fields are looked up from the same root id in initView, so they refer to one layout:
	 * one drives the idle timeout, the other is handed to the dish pager.
	 */
	private TimeOutRelativeLayout timeOutRelativeLayout, mRlDishLayoutView;
	private ListView typeListView;
	private LinearLayout typePageLayout;
	private ViewPager viewPager;

	private DishTypeAdapter dishTypeAdapter;
	private DishListPagerAdapter dishListPagerAdapter;

	private LayoutAnimationController inAnimationController, outAnimationController;
	private ViewGroupAnimationListener inAnimationListener, outAnimationListener;

	/**
	 * Runs the delayed close posted by startDefaultAnimation.
	 */
	private Handler handler = new Handler();
	private OnTimeOutListener timeOutListener = new OnTimeOutListener();

	/**
	 * Both receivers are registered during onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver shoppingCartChangeReceiver;
	private BroadcastReceiver customerReceiver;// 会员登录/登出广播接收器

	/**
	 * 会员中心
	 */
	private CustomerCenterController customerCenterController;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_dish);
		initView();
		initEvent();
		// initData needs dishTypeAdapter from initView, and startDefaultAnimation needs the
		// animation controllers built in initData.
		initData();
		initCallWaiter();
		initShoppingCartChangeReceiver();
		initCustomerReceiver();
		startDefaultAnimation();
	}

	private void initCustomerReceiver() {
		customerReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The pager adapter exists only when there is at least one dish type, so it may be
				// null here.
				if (dishListPagerAdapter != null) {
					dishListPagerAdapter.notifyDataSetChanged();
				}
			}
		};

		registerReceiver(customerReceiver, new IntentFilter("com.eldalin.onkioskfsr.action.CUSTOMER_LOGIN_LOGOUT"));
	}

	/**
	 * 初始化呼叫服务员
	 */
	private void initCallWaiter() {
		customerCenterController = new CustomerCenterController(findViewById(R.id.customer_center_root), false);
	}

	private void startDefaultAnimation() {
		// Only when no trade items exist yet is the type list briefly shown: opened without
		// animation, then animated out after one second.
		if (TradeManager.getInstance().getTradeKindQuantity() == 0) {
			if (dishTypeAdapter.getCount() > 0) {
				// Passing false sets isEnableOutAnimation directly, so the delayed closeTypePage
				// call is allowed to run.
				openTypePage(false);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						closeTypePage();
					}
				}, 1000);
			}
		}
	}

	private void initShoppingCartChangeReceiver() {
		shoppingCartChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				setShoppingCartData();
			}
		};
		registerReceiver(shoppingCartChangeReceiver,
				new IntentFilter("com.eldalin.onkioskfsr.action.SHOPPING_CART_DATA_CHANGE"));
	}

	@Override
	protected void onStart() {
		// Paired with stopTimeout in onStop, so the idle countdown runs only while the screen is
		// visible.
		super.onStart();
		// 开启超时自动返回首页
		TimeoutManager.startTimeout(timeOutRelativeLayout, timeOutListener);
	}

	@Override
	protected void onStop() {
		super.onStop();

		TimeoutManager.stopTimeout(timeOutRelativeLayout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 呼叫服务员
		customerCenterController.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 呼叫服务员
		customerCenterController.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(shoppingCartChangeReceiver);
		unregisterReceiver(customerReceiver);
		customerCenterController.onDestroy();
		customerCenterController = null;
	}

	private void initView() {
		timeOutRelativeLayout = (TimeOutRelativeLayout) findViewById(R.id.root);
		backView = findViewById(R.id.back);

		// mRlDishLayoutView is passed to the dish pager adapter together with the price view.
		mRlDishLayoutView = (TimeOutRelativeLayout) findViewById(R.id.root);

		shoppingCartView = findViewById(R.id.shopping_cart);
		shoppingCartQuantityView = (TextView) findViewById(R.id.shopping_cart_quantity);
		shoppingCartPriceView = (TextView) findViewById(R.id.price);

		bindTableView = (TextView) findViewById(R.id.bind_table);
		bindWaiterView = (TextView) findViewById(R.id.bind_waiter);

		openTypeView = (TextView) findViewById(R.id.open_dish_type);
		typePageLayout = (LinearLayout) findViewById(R.id.type_page);
		typeListView = (ListView) findViewById(R.id.dish_type_listview);
		dishTypeAdapter = new DishTypeAdapter(this);
		typeListView.setAdapter(dishTypeAdapter);

		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list stays disabled until the in-animation listener re-enables it the next
				// time the page is opened.
				typeListView.setEnabled(false);
				DishBrandType dishBrandType = dishTypeAdapter.getItem(position);
				dishListPagerAdapter.setCurrentItem(dishBrandType);
				closeTypePage();
			}
		});

		typeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scrolling blocks the out-animation so the page cannot close mid-fling; it is
				// allowed again once the list settles.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					isEnableOutAnimation = true;
				} else {
					isEnableOutAnimation = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		viewPager = (ViewPager) findViewById(R.id.viewPager);

		pageCodeView = (TextView) findViewById(R.id.page_code);
		findViewById(R.id.goto_search_dish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DinnerApplication.sendUmengEventData("Sousuo");

				Intent intent = new Intent(OrderDishActivity.this, SearchDishActivity.class);
				// Forwards the caller's customerNum extra, or 2 if the caller gave none.
				intent.putExtra("customerNum", getIntent().getIntExtra("customerNum", 2));
				startActivityForResult(intent, REQUEST_CODE_SEARCH_DISH);
			}
		});
	}

	private void initEvent() {
		backView.setOnClickListener(this);
		shoppingCartView.setOnClickListener(this);
		openTypeView.setOnClickListener(this);
		typePageLayout.setOnClickListener(this);
	}

	/**
	 * Recomputes the cart badge and price from SelectedDishManager, and is called at start-up and
	 * from the cart-change receiver.
	 */
	private void setShoppingCartData() {
		int totalQuantity = SelectedDishManager.getInstance().totalNumOfCart();
		BigDecimal totalPrice = SelectedDishManager.getInstance().totalPriceOfCart();
		shoppingCartQuantityView.setText(String.valueOf(totalQuantity));
		// 需要减去优惠
		BigDecimal privilegeAmount = SelectedDishManager.getInstance().totalPrivilegePriceOfCart();
		// Example: a total of 50 with a discount of 60 gives -10, which the check below clamps to
		// zero before formatting.
		totalPrice = totalPrice.subtract(privilegeAmount);
		// 如果优惠超过价格则显示0.00
		if (totalPrice.compareTo(BigDecimal.ZERO) <= 0) {
			totalPrice = BigDecimal.ZERO;
		}
		shoppingCartPriceView.setText(String.valueOf(Utils.setBigDecimalScale(totalPrice)));
	}

	private void initListViewAnimation() {
		Animation inAnimation = AnimationUtils.loadAnimation(this, R.anim.dish_type_in);
		// setFillAfter keeps each row in its final animated state, so rows stay hidden after the
		// out-animation until the next in-animation.
		inAnimation.setFillAfter(true);
		inAnimationController = new LayoutAnimationController(inAnimation);
		inAnimationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
		// Each row starts its animation 0.2 of the animation's duration after the one before, so
		// rows sweep in one by one from the top.
		inAnimationController.setDelay(0.2f);
		inAnimationListener = new ViewGroupAnimationListener(typeListView,
				new ViewGroupAnimationListener.OnAnimationFinishListener() {
			@Override
			public void onFinish() {
				// Input and closing are re-enabled only when the whole in-animation has finished,
				// so a tap during the animation cannot start the out-animation early.
				typeListView.setEnabled(true);
				isEnableOutAnimation = true;
			}
		});
		inAnimation.setAnimationListener(inAnimationListener);

		Animation outAnimation = AnimationUtils.loadAnimation(this, R.anim.dish_type_out);
		outAnimation.setFillAfter(true);
		outAnimationController = new LayoutAnimationController(outAnimation);
		outAnimationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
		outAnimationController.setDelay(0.2f);
		outAnimationListener = new ViewGroupAnimationListener(typeListView,
				new ViewGroupAnimationListener.OnAnimationFinishListener() {
			@Override
			public void onFinish() {
				// The type page is hidden only after the out-animation ends, and the collapsed
				// type label takes its place.
				typePageLayout.setVisibility(View.GONE);
				openTypeView.setVisibility(View.VISIBLE);
			}
		});
		outAnimation.setAnimationListener(outAnimationListener);
	}

	private void initData() {
		initListViewAnimation();
		setShoppingCartData();

		String waiterName = getBindWaiterName();
		// A missing waiter, or one with an empty name, shows the default bind text instead.
		if (waiterName == null) {
			bindWaiterView.setText(R.string.default_bind_info);
		} else {
			bindWaiterView.setText(String.format(getString(R.string.waiter_info), waiterName));
		}
		String tableName = getBindTableName();
		if (tableName == null) {
			bindTableView.setText(R.string.default_bind_info);
		} else {
			bindTableView.setText(String.format(getString(R.string.table_info), tableName));
		}

		// The collapsed label shows the first type's name; if there are no types, the label is
		// hidden and no pager is created.
		if (dishTypeAdapter.getCount() > 0) {
			DishBrandType type = dishTypeAdapter.getItem(0);
			openTypeView.setText(LanguageManager.getInstance().findByBrandTypeName(type));
		} else {
			openTypeView.setVisibility(View.GONE);
		}

		if (dishTypeAdapter.getCount() > 0) {
			// 创建Adapter
			dishListPagerAdapter = new DishListPagerAdapter(this, mRlDishLayoutView, shoppingCartPriceView);
			viewPager.setAdapter(dishListPagerAdapter);
			// 设置不会被销毁的页面数
			viewPager.setOffscreenPageLimit(2);
			// 设置起始页面
			viewPager.setCurrentItem(0);
			// 设置页面切换监听
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				// Starts true for each gesture and is cleared by any pixel movement, so it stays
				// true only when a swipe could not move the page, that is, at an edge.
				boolean isMoveToBorder = true;

				@Override
				public void onPageSelected(int position) {
					// Keeps the type list in step with the pager: clears the old selection, marks
					// the new page's type, re-sorts on its position and redraws.
					DishBrandType dishBrandType = dishListPagerAdapter.getCurrentType(position);
					dishTypeAdapter.clearAllSelect();
					dishBrandType.setSelect(true);
					dishTypeAdapter.reSort(dishBrandType.getPosition());
					dishTypeAdapter.notifyDataSetChanged();

					openTypeView.setText(LanguageManager.getInstance().findByBrandTypeName(dishBrandType));

					// 设置页码
					initPageCode();
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					if (positionOffsetPixels > 0) {
						isMoveToBorder = false;
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					if (state == ViewPager.SCROLL_STATE_IDLE) {
						// Example: on page 0 a swipe toward the previous page produces no positive
						// offset, so on idle the first-page toast shows. With a single page,
						// current is 0, so the first-page message is the one shown.
						if (isMoveToBorder) {
							int current = viewPager.getCurrentItem();
							if (current == 0) {
								ToastUtils.showToast(R.string.viewpager_first_page);
							} else if (current == dishListPagerAdapter.getCount() - 1) {
								ToastUtils.showToast(R.string.viewpager_last_page);
							}
						}
						// Reset for the next gesture.
						isMoveToBorder = true;
					}
				}
			});
		}
		// 设置页码
		initPageCode();
	}

	/**
	 * 当前页码-总数(当前页码+1)
	 */
	private void initPageCode() {
		// With no pager, or one with no pages, the page counter is hidden.
		if (dishListPagerAdapter == null) {
			pageCodeView.setVisibility(View.GONE);
			return;
		}
		int total = dishListPagerAdapter.getCount();
		if (total == 0) {
			pageCodeView.setVisibility(View.GONE);
			return;
		}
		pageCodeView.setVisibility(View.VISIBLE);
		// Example: on the first of 5 pages the format receives 1 and 5.
		pageCodeView.setText(String.format(getString(R.string.order_current_page), (viewPager.getCurrentItem() + 1),
				total));
	}

	/**
	 * Returns null when no waiter is bound or the name is empty, and initData treats that as "not
	 * bound".
	 */
	private String getBindWaiterName() {
		UserInfo userInfo = UserInfo.getWaiterInfo();
		if (userInfo == null) {
			return null;
		} else {
			String waiterName = userInfo.userName;
			if (TextUtils.isEmpty(waiterName)) {
				return null;
			} else {
				return waiterName;
			}
		}
	}

	/**
	 * Same rule as for the waiter: null for no table or an empty table name.
	 */
	private String getBindTableName() {
		TableInfoUI table = DinnerApplication.getInstance().getTabInfo();
		if (table == null) {
			return null;
		} else {
			String tableName = table.getTableName();
			if (TextUtils.isEmpty(tableName)) {
				return null;
			} else {
				return tableName;
			}
		}
	}

	private void openTypePage(boolean isNeedAnim) {
		typePageLayout.setVisibility(View.VISIBLE);
		openTypeView.setVisibility(View.GONE);
		// Redraws the list so rows that a previous out-animation left hidden can be laid out again
		// before the in-animation runs.
		dishTypeAdapter.notifyDataSetChanged();
		if (dishTypeAdapter.getCount() > 0) {
			typeListView.setSelection(0);
		}

		if (isNeedAnim) {
			// Disabled until the in-animation listener re-enables it and allows closing.
			typeListView.setEnabled(false);

			typeListView.setLayoutAnimation(inAnimationController);
			typeListView.startLayoutAnimation();
		} else {
			isEnableOutAnimation = true;
		}
	}

	/**
	 * Calls are ignored while the list is scrolling or animating in; clearing the flag after
	 * starting stops repeated taps from restarting the out-animation.
	 */
	public void closeTypePage() {
		if (isEnableOutAnimation) {
			if (dishTypeAdapter.getCount() > 0) {
				// Scrolls back to the top so the animation starts from the first visible row.
				typeListView.setSelection(0);
			}
			typeListView.setEnabled(false);

			typeListView.setLayoutAnimation(outAnimationController);
			typeListView.startLayoutAnimation();

			isEnableOutAnimation = false;
		}
	}

	private void startShoppingCartActivity() {
		// 校验已点的数量
		int shoppingCartNum = SelectedDishManager.getInstance().totalNumOfCart();
		// An empty cart only shows a toast and does not open the cart screen.
		if (shoppingCartNum == 0) {
			ToastUtils.showToast(R.string.shopping_cart_empty);
		} else {

			TradeManager.getInstance().getTradeKindQuantity();

			Intent intent = new Intent(OrderDishActivity.this, ShoppingCartActivity.class);

			// 0：新建订单，1：已有订单
			intent.putExtra("actionType", TradeManager.getInstance().getValidTradeLabel() == null ? 0 : 1);
			intent.putExtra("customerNum", getIntent().getIntExtra("customerNum", 2));

			startActivityForResult(intent, REQUEST_CODE_SHOPPING_CART_PREVIEW);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// An OK result from either child screen is passed on to this activity's caller, and this
		// screen closes as well.
		if (requestCode == REQUEST_CODE_SHOPPING_CART_PREVIEW || requestCode == REQUEST_CODE_SEARCH_DISH) {

			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Sends the system back key through the back view's click handling, so it gets the same
		// confirm dialogs.
		backView.performClick();
	}

	private void showFinishConfirmDialog() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_two_buttons, null);

		final Dialog dialog = new Dialog(this, R.style.mainDialogTheme);
		dialog.setContentView(contentView);

		Utils.setWindowArrtibutes(dialog.getWindow());

		TextView dialogContent = (TextView) contentView.findViewById(R.id.dialog_content);
		dialogContent.setText(R.string.shopping_cart_clear_prompt);

		// The view with id dialog_confirm is labelled cancel and only dismisses; the one with id
		// dialog_cancel is labelled OK and carries out the clearing.
		TextView confirmButton = (TextView) contentView.findViewById(R.id.dialog_confirm);
		confirmButton.setText(R.string.cancel);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		TextView cancelButton = (TextView) contentView.findViewById(R.id.dialog_cancel);
		cancelButton.setText(R.string.ok);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Clears the cart before finishing, so the dishes picked here are dropped.
				SelectedDishManager.getInstance().clear();
				// 被点菜返回也要清掉Customer的内存状态
				CustomerManager.getInstance().clear();
				finish();
			}
		});

		dialog.show();
	}

	/**
	 * 离开点菜页面是，清除会员数据（离开时未下单）
	 */
	private void showClearCustomerDialog() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_two_buttons, null);

		final Dialog dialog = new Dialog(this, R.style.mainDialogTheme);
		dialog.setContentView(contentView);

		Utils.setWindowArrtibutes(dialog.getWindow());

		TextView dialogContent = (TextView) contentView.findViewById(R.id.dialog_content);
		// Unlike the cart dialog, this one clears only the customer state and leaves the cart
		// alone.
		dialogContent.setText(R.string.customer_clear_prompt);

		TextView confirmButton = (TextView) contentView.findViewById(R.id.dialog_confirm);
		confirmButton.setText(R.string.cancel);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		TextView cancelButton = (TextView) contentView.findViewById(R.id.dialog_cancel);
		cancelButton.setText(R.string.ok);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 被点菜返回也要清掉Customer的内存状态
				CustomerManager.getInstance().clear();
				finish();
			}
		});

		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Three outcomes: a filled cart with no trade items asks before clearing the cart; a
			// logged-in customer with no valid trade label asks before clearing the customer;
			// otherwise the screen just closes.
			if (SelectedDishManager.getInstance().totalNumOfCart() > 0
					&& TradeManager.getInstance().getTradeKindQuantity() == 0) {
				showFinishConfirmDialog();
				DinnerApplication.sendUmengEventData("Diandanyefanhuikaishiye_wudingdanshi");
			} else {
				// 会员状态开启且未下单（临时开台）
				if (CustomerManager.getInstance().isLogin()
						&& TradeManager.getInstance().getValidTradeLabel() == null) {
					DinnerApplication.sendUmengEventData("Diandanyefanhuikaishiye_wudingdanshi");
					showClearCustomerDialog();
				} else
					finish();
			}
			break;
		case R.id.open_dish_type:
			DinnerApplication.sendUmengEventData("Qiehuanfenlei");

			openTypePage(true);
			break;
		case R.id.type_page:
			closeTypePage();
			break;
		case R.id.shopping_cart:
			startShoppingCartActivity();
			// Applied after the cart screen is started, to block rapid repeated taps on the cart
			// button.
			Utils.restrictClick(shoppingCartView);
			break;

		default:
			break;
		}
	}

	/**
	 * Receives idle timeouts from the root layout while the timeout runs between onStart and
	 * onStop.
	 */
	private class OnTimeOutListener implements TimeOutRelativeLayout.OnTimeOutListener {

		@Override
		public void onTimeOut(long second) {
			// 桌台已绑定则不自动返回首页，未绑定则弹出倒计时自动返回
			if (!TimeoutManager.isBindTrade()) {
				// The dialog is shown through runOnUiThread, so it is built on the UI thread
				// whichever thread raised the timeout.
				OrderDishActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						TimeoutManager.showCountDownDialog(OrderDishActivity.this, timeOutRelativeLayout,
								new TimeoutManager.OnDialogTimeOutListener() {

									@Override
									public void onTimeOut() {
										DinnerApplication.sendUmengEventData("Chaoshizidongfanhui");
										// When the countdown expires, the cart and customer state
										// are cleared in the same way as the confirm dialogs
										// before the screen closes.
										SelectedDishManager.getInstance().clear();
										// 被点菜返回也要清掉Customer的内存状态
										CustomerManager.getInstance().clear();
										finish();
									}
								});
					}
				});
			} else {
				// With a trade bound, the timeout is stopped instead, so this screen is never
				// closed automatically.
				TimeoutManager.stopTimeout(timeOutRelativeLayout);
			}
		}
	}

	/**
	 * Exposes the pager that initData set up; it holds an adapter only when dish types exist.
	 */
	public ViewPager getViewPager() {
		return viewPager;
	}

}
