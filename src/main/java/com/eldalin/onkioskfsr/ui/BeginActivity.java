/*
 * Drives the kiosk's start screen: it shows the shop logo, the bound table and waiter, a looping
 * promo carousel, the cart totals and an entry point for starting or adding to an order. Tapping
 * the main prompt asks TradeManager whether a trade is open. If one is, it goes straight to
 * ordering; if not, it asks for a party size, optionally with a member login in between. Three
 * broadcast receivers keep the screen in step with cart changes, trade completion and WX login
 * results. They share trade and customer state through the manager singletons. A shared Handler
 * runs both the carousel timer and the delayed auto-close of the login-success dialog.
 */
package com.eldalin.onkioskfsr.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.adapter.LoopPagerAdapter;
import com.eldalin.onkioskfsr.adapter.PropagandaAdapter;
import com.eldalin.onkioskfsr.callwaiter.CallWaiterManager;
import com.eldalin.onkioskfsr.common.CustomConfigurationManager;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.DishCache;
import com.eldalin.onkioskfsr.common.LanguageManager;
import com.eldalin.onkioskfsr.common.PayManager;
import com.eldalin.onkioskfsr.common.TimeoutManager;
import com.eldalin.onkioskfsr.common.callback.ChangeListener;
import com.eldalin.onkioskfsr.common.entity.Trade;
import com.eldalin.onkioskfsr.common.entity.TradeLabel;
import com.eldalin.onkioskfsr.common.entity.UserInfo;
import com.eldalin.onkioskfsr.common.entity.enums.TradeStatus;
import com.eldalin.onkioskfsr.common.entity.enums.UserRule;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableInfoUI;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeDetailResp;
import com.eldalin.onkioskfsr.customer.CustomerCenterController;
import com.eldalin.onkioskfsr.customer.CustomerManager;
import com.eldalin.onkioskfsr.init.CacheVideoManager;
import com.eldalin.onkioskfsr.init.loader.OnDataLoader;
import com.eldalin.onkioskfsr.trade.SelectedDishManager;
import com.eldalin.onkioskfsr.trade.TradeManager;
import com.eldalin.onkioskfsr.ui.bitmapTransform.CropRoundTransformation;
import com.eldalin.onkioskfsr.ui.fragment.TabBindDialog;
import com.eldalin.onkioskfsr.ui.view.LoadDialog;
import com.eldalin.onkioskfsr.ui.view.NoScrollViewPager;
import com.eldalin.onkioskfsr.ui.view.NumberInputDialog;
import com.eldalin.onkioskfsr.ui.view.TimeOutRelativeLayout;
import com.eldalin.onkioskfsr.util.ToastUtils;
import com.eldalin.onkioskfsr.util.Utils;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Receivers are registered in onCreate and unregistered in onDestroy, so they keep firing while
 * the activity is stopped; the carousel and idle timeout run only between onStart and onStop.
 */
public class BeginActivity extends FullScreenActivity {

    /**
     * One main-thread Handler for the carousel and the login-success delay; onStop and onDestroy
     * clear everything posted to it.
     */
    private Handler handler;
    /**
     * Self-rescheduling carousel step; onStart posts it and onStop removes it, so a stop/start
     * cycle never leaves two chains running.
     */
    private Runnable propagandaRunnable;
    private BroadcastReceiver shoppingCartDataChangeReceiver;

    private TextView shoppingCartAmount;
    private TextView shoppingCartQuantity;
    private View shoppingCartLayout;
    private View shoppingCartMoneySign;
    private View waitingProgress;
    private TimeOutRelativeLayout timeOutRelativeLayout;
    /**
     * Wraps a PropagandaAdapter; the carousel reads its page count and interval from here.
     */
    private LoopPagerAdapter loopPagerAdapter;
    private NoScrollViewPager viewPager;
    private TextView mainPromptText; // 显示开始点餐或者继续加菜
    private TextView subPromptTable; // 显示桌台信息
    private TextView subPromptWaiter; // 显示服务员信息
    private View subPromptLayout;
    private View tableOpenIndicator; // 点击桌号弹出对话框，更换选择的桌号
    private View playVideoBtn;
    private FrameLayout mFlLanguageView;


    /**
     * Created fresh on each goToOrderActivity call and dismissed on the UI thread once dish data
     * has loaded.
     */
    private LoadDialog initCacheDialog; // 初始化菜品缓存数据使用

    // 检测用户活跃状态
    private OnTimeOutListener timeOutListener = new OnTimeOutListener();

    // 客户中心控制器
    private CustomerCenterController customerCenterController;

    private BroadcastReceiver wxLoginSuccessReceiver;
    private Dialog wxLoginDialog; // 会员扫码登录
    /**
     * Party size chosen before taking the member-login path, kept until ordering starts; 0 means
     * no size is pending, and the `> 0` checks use that to skip opening the order screen.
     */
    private int tempPersonCount = 0;
    private BroadcastReceiver tradeFinishReceiver;
    /**
     * Request codes passed to startActivityForResult and told apart in onActivityResult.
     */
    private static final int REQUEST_CODE_SETTING = 100;
    private static final int REQUEST_CODE_ORDERING = 101;


    /** life cycle */

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_begin);

        // The handler must exist before initUI, because the carousel runnable and later dialog
        // delays post to it.
        initHandler();
        initUI();
        initBroadcastReceiver();
    }

    /**
     * Builds the Handler and the carousel runnable only; nothing is posted until onStart.
     */
    private void initHandler() {
        handler = new Handler();
        propagandaRunnable = new Runnable() {
            @Override
            public void run() {
                if (viewPager != null) {
                    int currentItem = viewPager.getCurrentItem();
                    // Advances one page and wraps by the adapter count; with a count of 4, page 3
                    // goes to 0. Landing on the last page also arms the page listener's jump back
                    // to 0.
                    currentItem = (currentItem + 1) % loopPagerAdapter.getCount();
                    viewPager.setCurrentItem(currentItem, true);
                    // Re-posts itself with the adapter's interval, so the loop runs until the
                    // handler's callbacks are removed.
                    handler.postDelayed(this, loopPagerAdapter.getIntervalTime());
                }
            }
        };
    }

    /**
     * The controller takes the left customer-center view; onResume, onPause and onDestroy forward
     * to it, and the cart receiver asks it to refresh the customer info.
     */
    private void initCallWaiter() {
        View leftLayout = findViewById(R.id.customer_center_root);
        customerCenterController = new CustomerCenterController(leftLayout, true);
    }

    /**
     * Logo first, then the main layout (which also builds the carousel adapter that onStart
     * reads), then the cart, customer center and language button.
     */
    private void initUI() {
        initShopLogo();
        initMainLayout();
        initShoppingCartLayout();
        initCallWaiter();
        initLanguage();
    }

    // 切换语言
    private void initLanguage() {
        // 切换语言按钮
        mFlLanguageView = ((FrameLayout) findViewById(R.id.play_language_btn));
        // The language button is hidden unless LanguageManager reports language switching as
        // enabled.
        int visibility = LanguageManager.getInstance().isLanguageEnable() ? View.VISIBLE : View.GONE;
        mFlLanguageView.setVisibility(visibility);
        // Switching language restarts the flow in DinnerActivity with the isSwitchLanguage flag
        // and finishes this screen, rather than updating it in place.
        mFlLanguageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DinnerApplication.sendUmengEventData("Kaishiyeqiehuanyuyan");
                Intent intent = new Intent(BeginActivity.this, DinnerActivity.class);
                intent.putExtra("isSwitchLanguage", true);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        });
    }

    /** broadCastReceiver init */

    private void initBroadcastReceiver() {
        // Each receiver is registered once here and unregistered once in onDestroy; adding another
        // means adding its unregister there too.
        initShoppingCartChangeReceiver();
        initCurrentTradeFinishReceiver();
        initWXLoginSuccessReceiver();
    }

    /**
     * Acts only while the scan-login dialog is showing, so a login broadcast that arrives after
     * the user closed or left the dialog is ignored.
     */
    private void initWXLoginSuccessReceiver() {
        wxLoginSuccessReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (wxLoginDialog != null && wxLoginDialog.isShowing()) {
                    wxLoginDialog.dismiss();
                    DinnerApplication.sendUmengEventData("Saomadenglu_kaishidiancan");
                    // A missing loginResult extra counts as failure and shows the failure toast.
                    boolean result = intent.getBooleanExtra("loginResult", false);
                    if (result) {
                        String customerName = CustomerManager.getInstance().getLoginCustomer().getCustomerName();
                        showWXLoginSuccessDialog(customerName);// 显示登录成功对话框
                    } else {
                        ToastUtils.showToast(R.string.customer_login_failed);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter("com.eldalin.onkioskfsr.action.WX_LOGIN_SUCCESS");
        registerReceiver(wxLoginSuccessReceiver, filter);
    }

    /**
     * Reacts only to completion of the trade this kiosk currently holds, compared by trade id.
     */
    private void initCurrentTradeFinishReceiver() {
        tradeFinishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing tradeId reads as 0, which only matches a valid label whose id is also
                // 0.
                long tradeId = intent.getLongExtra("tradeId", 0L);
                TradeLabel tradeLabel = TradeManager.getInstance().getValidTradeLabel();
                if (tradeLabel != null && tradeId == tradeLabel.getTradeId()) {
                    // 收到当前交易完成消息，刷新交易显示结果
                    refreshTradeData();
                }
            }
        };
        IntentFilter filter = new IntentFilter("com.eldalin.onkioskfsr.action.TRADE_FINISH");
        registerReceiver(tradeFinishReceiver, filter);
    }

    /**
     * Asks TradeManager to reload the trade; the result picks between showing the finished trade
     * and clearing the local trade state.
     */
    private void refreshTradeData() {
        TradeManager.TradeRefreshListener listener = new TradeManager.TradeRefreshListener() {
            @Override
            public void onFailed(String message) {
                Log.d("zjc", "refreshTradeData failed, message=" + message);
            }

            @Override
            public void onTradeNotExist() {
                PayManager.getInstance().clear();
                TradeManager.getInstance().clear();
                CallWaiterManager.getInstance().clear();
                CustomerManager.getInstance().clear();
            }

            @Override
            public void onSuccess(TradeDetailResp tradeDetailResp) {
                // showTradeResult reads TradeManager's current label, so it is called before
                // TradeManager is cleared.
                showTradeResult(tradeDetailResp);

                PayManager.getInstance().clear();
                TradeManager.getInstance().clear();
            }
        };
        TradeManager.getInstance().refreshData(listener);
    }

    /**
     * Opens the result screen only when the trade status is FINISH and a valid label still exists;
     * a trade that ended in any other status just clears trade, call-waiter and customer state
     * without showing a result.
     */
    private void showTradeResult(TradeDetailResp tradeDetailResp) {
        Trade trade = tradeDetailResp.getTrade();
        if (trade.getTradeStatus() == TradeStatus.FINISH) {
            TradeLabel tradeLabel = TradeManager.getInstance().getValidTradeLabel();
            if (tradeLabel != null) {
                PayManager.getInstance().initErrorCountMap();
                PayManager.getInstance().cloudPrint();
                // The start and end times are both formatted as year/month/day and hour:minute;
                // the start comes from the label's server create time and the end from the trade's
                // server update time.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                Intent intent = new Intent(BeginActivity.this, TradeResultActivity.class);
                // The amount is prefixed with the localized money unit after Utils adjusts its
                // scale.
                String tradeAmount = getString(R.string.money_unit) + Utils.setBigDecimalScale(trade.getTradeAmount()).toString();
                intent.putExtra("tradeAmount", tradeAmount);
                intent.putExtra("tradeNumber", tradeLabel.getTradeNo());
                TableInfoUI tableInfo = DinnerApplication.getInstance().getTabInfo();
                intent.putExtra("tableNumber", tableInfo.getTableName());
                intent.putExtra("tradeStartTime", sdf.format(new Date(tradeLabel.getTradeServerCreateTime())));
                intent.putExtra("tradeEndTime", sdf.format(new Date(trade.getServerUpdateTime())));
                startActivity(intent);
            }
        } else {
            TradeManager.getInstance().clear();
            CallWaiterManager.getInstance().clear();
            CustomerManager.getInstance().clear();
        }
    }

    /**
     * On any cart change the prompt text, totals, video button and customer info are all
     * recomputed from the managers, so this screen keeps no cart state of its own.
     */
    private void initShoppingCartChangeReceiver() {
        shoppingCartDataChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setMainPromptText();
                setBillData();
                initPlayVideoBtn();// init视频按钮
                customerCenterController.setCustomerInfoLayout();
            }
        };
        IntentFilter filter = new IntentFilter("com.eldalin.onkioskfsr.action.SHOPPING_CART_DATA_CHANGE");
        registerReceiver(shoppingCartDataChangeReceiver, filter);
    }

    // 显示登录成功对话框
    private void showWXLoginSuccessDialog(String customerName) {
        // Shows the member's name briefly, then closes itself after 2 seconds. If a party size was
        // chosen before login, ordering starts at that point.
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_customer_wx_login_success, null);
        final Dialog dialog = new Dialog(this, R.style.mainDialogTheme);
        dialog.setContentView(contentView);
        Utils.setWindowArrtibutes(dialog.getWindow());
        TextView nameText = (TextView) contentView.findViewById(R.id.wx_login_customer_name);
        nameText.setText(customerName);
        // This is posted on the shared handler, so onStop's removeCallbacksAndMessages also drops
        // this pending dismissal and the order start that follows it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                // goToOrderActivity resets tempPersonCount to 0, so this check stops a second
                // order screen from opening if another path already started one.
                if (tempPersonCount > 0) {
                    goToOrderActivity(tempPersonCount);
                }
            }
        }, 2000);// 延时2秒自动关闭对话框
        dialog.show();
    }

    // 扫码登录对话框
    private void showCustomerWXLoginDialog() {
        // Scan-to-login dialog with three exits: close (go on as a guest), phone login (swap to a
        // number pad), or a WX login broadcast handled by wxLoginSuccessReceiver.
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_customer_wx_login, null);
        wxLoginDialog = new Dialog(this, R.style.mainDialogTheme);
        wxLoginDialog.setContentView(contentView);
        Utils.setWindowArrtibutes(wxLoginDialog.getWindow());
        contentView.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing skips login and orders with the stored party size, with no `> 0` check
                // here.
                wxLoginDialog.dismiss();
                goToOrderActivity(tempPersonCount);
            }
        });
        ImageView qr = (ImageView) contentView.findViewById(R.id.wx_login_qr_code);
        // The QR bitmap may come back null, in which case the ImageView keeps its layout default.
        Bitmap qrBitmap = CustomerManager.getInstance().constructWXLoginQRCode(qr);
        if (qrBitmap != null) {
            qr.setImageBitmap(qrBitmap);
        }

        // The QR dialog is dismissed before the number pad opens; cancelling the pad calls this
        // method again to rebuild the QR dialog.
        contentView.findViewById(R.id.customer_phone_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxLoginDialog.dismiss();
                NumberInputDialog.openInputPhone(BeginActivity.this, new NumberInputDialog.PhoneCallBack() {
                    @Override
                    public void onCancel() {
                        showCustomerWXLoginDialog();
                    }

                    @Override
                    public void onPhoneReturn(String phone) {
                        DinnerApplication.sendUmengEventData("Shoujihaodenglu_kaishidiancan");
                        CustomerManager.MemberLoginListener listener = new CustomerManager.MemberLoginListener() {
                            @Override
                            public void onSuccess() {
                                ToastUtils.showToast(R.string.customer_login_success);
                            }

                            @Override
                            public void onFailed(String message) {
                                ToastUtils.showToast(message);
                            }
                        };
                        // Ordering starts right after login is requested rather than in the
                        // listener, so the order screen opens whether or not login succeeds; the
                        // listener only shows a toast.
                        CustomerManager.getInstance().login(phone, null, listener);
                        if (tempPersonCount > 0) {
                            goToOrderActivity(tempPersonCount);
                        }
                    }

                    @Override
                    public void onDismiss() {
                        if (tempPersonCount > 0) {
                            goToOrderActivity(tempPersonCount);
                        }
                    }
                });
            }
        });

        // Not cancelable, so back or an outside tap can't leave the flow without choosing one of
        // the dialog's buttons.
        wxLoginDialog.setCancelable(false);
        wxLoginDialog.show();
    }


    /** 游戏提示 */

    private void showConstructionDialog() {
        // Two-button dialog: confirm only closes it; cancel also sends the user to the system home
        // screen.
        View contentView = LayoutInflater.from(BeginActivity.this).inflate(R.layout.dialog_two_buttons, null);
        final Dialog dialog = new Dialog(BeginActivity.this, R.style.mainDialogTheme);
        dialog.setContentView(contentView);
        Utils.setWindowArrtibutes(dialog.getWindow());
        TextView dialogContent = (TextView) contentView.findViewById(R.id.dialog_content);
        dialogContent.setText(R.string.feature_no_ready);
        TextView confirm = (TextView) contentView.findViewById(R.id.dialog_confirm);
        confirm.setText(R.string.keep_ordering);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView cancel = (TextView) contentView.findViewById(R.id.dialog_cancel);
        cancel.setText(R.string.quit);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DinnerApplication.sendUmengEventData("Youxituichu");
                dialog.dismiss();
                // Launching the home intent leaves this activity in place; it is not finished.
                Intent i = new Intent(Intent.ACTION_MAIN); // 回到系统桌面
                i.addCategory(Intent.CATEGORY_HOME);
                startActivity(i);
            }
        });
        // Not cancelable, so one of the two buttons must be chosen.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Wires the game button, the main prompt and the table and waiter line, then builds the
     * carousel and video button; onStart relies on loopPagerAdapter having been set here.
     */
    private void initMainLayout() {
        timeOutRelativeLayout = (TimeOutRelativeLayout) findViewById(R.id.root);
        final View playGameBtn = findViewById(R.id.play_game_btn);
        playGameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DinnerApplication.sendUmengEventData("Youxi");
                showConstructionDialog();
                // Guards against repeated taps in quick succession, using Utils' default delay.
                Utils.restrictClick(playGameBtn);// 防止短时间内多次触发此响应事件
            }
        });
        mainPromptText = (TextView) findViewById(R.id.begin_main_prompt);
        subPromptLayout = findViewById(R.id.begin_sub_prompt_layout);
        subPromptTable = (TextView) findViewById(R.id.table_prompt);
        subPromptWaiter = (TextView) findViewById(R.id.waiter_prompt);
        tableOpenIndicator = findViewById(R.id.table_open_indicator);

        // 点击开始点餐或加菜开始一个交易
        mainPromptText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a bound table nothing is refreshed; the tap only takes the click
                // restriction below.
                TableInfoUI mTabInfoBean = DinnerApplication.getInstance().getTabInfo();
                if (mTabInfoBean != null) {
                    // All three callbacks go to ordering when a trade is open and to the
                    // party-size dialog when it is not, then hide the spinner and show the prompt
                    // again.
                    TradeManager.TradeLabelRefreshListener listener = new TradeManager.TradeLabelRefreshListener() {
                        @Override
                        public void onFailed(String message) {
                            // 刷新交易信息失败，但要展示菜单加菜
                            Log.d("zjc", "tradeLabelRefresh onFailed, " + message);
                            // If the refresh fails, the local kind count decides instead: any
                            // dishes already in the trade mean adding to an open order.
                            int num = TradeManager.getInstance().getTradeKindQuantity();
                            if (num > 0) {
                                DinnerApplication.sendUmengEventData("Jiacai");
                                goToOrderActivity(TradeManager.getInstance().getPersonCount());
                            } else {
                                DinnerApplication.sendUmengEventData("Kaishidiancan");
                                showInputCustomerNumberDialog();
                            }
                            waitingProgress.setVisibility(View.GONE);
                            mainPromptText.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onSuccess(boolean isTradeOpened) {
                            if (isTradeOpened) {
                                // 交易已开
                                DinnerApplication.sendUmengEventData("Jiacai");
                                goToOrderActivity(TradeManager.getInstance().getPersonCount());
                            } else {
                                // 没有交易，重新开启交易
                                DinnerApplication.sendUmengEventData("Kaishidiancan");
                                showInputCustomerNumberDialog();
                            }
                            waitingProgress.setVisibility(View.GONE);
                            mainPromptText.setVisibility(View.VISIBLE);
                        }

                        // Same branching as onSuccess, taken when TradeManager reports that the
                        // trade changed during the refresh.
                        @Override
                        public void onTradeChanged(boolean isTradeOpened) {
                            if (isTradeOpened) {
                                // 交易已开
                                DinnerApplication.sendUmengEventData("Jiacai");
                                goToOrderActivity(TradeManager.getInstance().getPersonCount());
                            } else {
                                // 没有交易，重新开启交易
                                DinnerApplication.sendUmengEventData("Kaishidiancan");
                                showInputCustomerNumberDialog();
                            }
                            waitingProgress.setVisibility(View.GONE);
                            mainPromptText.setVisibility(View.VISIBLE);
                        }
                    };
                    // The refresh is asynchronous; the spinner replaces the prompt until one of
                    // the callbacks restores it.
                    TradeManager.getInstance().refreshTradeLabel(listener);
                    waitingProgress.setVisibility(View.VISIBLE);
                    mainPromptText.setVisibility(View.GONE);
                }
                // A 3000 ms restriction, longer than the default, covering the network round trip.
                Utils.restrictClick(mainPromptText, 3000);
            }
        });
        // Table and waiter text must be set before the carousel and video button are built; all
        // three are also refreshed later on their own paths.
        initWaiterAndTableInfo();
        initLanguage();
        initViewPager();
        initPlayVideoBtn();
    }

    /**
     * Called again on each cart change, so visibility follows the current bind state and cached
     * video.
     */
    private void initPlayVideoBtn() {
        playVideoBtn = findViewById(R.id.play_video);
        // The button shows only when TimeoutManager reports a bound trade and a cached video
        // exists; otherwise it is hidden and gets no listener.
        if (!TimeoutManager.isBindTrade() || CacheVideoManager.getCacheVideo() == null) {
            playVideoBtn.setVisibility(View.GONE);
            return;
        } else {
            playVideoBtn.setVisibility(View.VISIBLE);
        }
        // The listener is replaced on every call, so calling this repeatedly attaches only one
        // handler.
        playVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DinnerApplication.sendUmengEventData("Shouyedianjibofangshipin");
                Intent intent = new Intent(BeginActivity.this, VideoActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化宣传图轮播，滚动到最后一页后回到第一页
     */
    private void initViewPager() {
        viewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
        // Manual swiping is turned off; pages change only from propagandaRunnable.
        viewPager.setNoScroll(true);
        loopPagerAdapter = new LoopPagerAdapter(new PropagandaAdapter(this));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Set when the last page is selected, and consumed once scrolling settles, so the jump
            // to 0 happens after the animation finishes rather than during it.
            boolean shouldToZero = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With a count of 4, selecting position 3 arms the reset.
                if (position == loopPagerAdapter.getCount() - 1) {
                    shouldToZero = true;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A non-animated jump to page 0 once scrolling is idle, so the wrap from last to
                // first is not shown as a backward scroll.
                if (state == ViewPager.SCROLL_STATE_IDLE && shouldToZero) {
                    viewPager.setCurrentItem(0, false);
                    shouldToZero = false;
                }
            }
        });
        viewPager.setAdapter(loopPagerAdapter);
    }

    /**
     * Dish data must be loaded and cached before OrderDishActivity opens, so the blocking loaders
     * run on a worker thread behind a loading dialog.
     */
    private void goToOrderActivity(final int personCount) {
        // 启动点餐，要先完成数据初始化
        showInitCacheDialog();
        // A new thread per call; the loaders below are synchronous and would block the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Dish data first, then table and area data, then the online-statistics upload,
                // and only then the dish cache build.
                OnDataLoader.dishDataLoadSync(BeginActivity.this, null, null);
                OnDataLoader.tableAndAreaDataLoadSync(BeginActivity.this, null, null);
                OnDataLoader.updateStatisticsOnline();// 上传在线统计信息
                // onComplete may run off the UI thread, so the dialog and the activity start are
                // posted back with runOnUiThread.
                DishCache.getInstance().initCacheSync(new DishCache.OnDishCacheInitListener() {
                    @Override
                    public void onComplete() {

                        // If the activity is finishing by the time the cache is ready, the order
                        // screen is not started and the loading dialog is left as is.
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissInitCacheDialog();
                                    Intent intent = new Intent(BeginActivity.this, OrderDishActivity.class);
                                    intent.putExtra("customerNum", personCount);
                                    startActivityForResult(intent, REQUEST_CODE_ORDERING);
                                }
                            });
                        }
                    }
                });
            }
        }).start();

        // Runs as soon as the thread starts, not after loading; the party size was already
        // captured in the final personCount parameter, so clearing it here does not change what is
        // passed to the order screen.
        tempPersonCount = 0;// 清空临时就餐人数
    }

    /**
     * Replaces the field with a new dialog on each call; only the latest one is dismissed later.
     */
    private void showInitCacheDialog() {
        initCacheDialog = new LoadDialog(this);
        initCacheDialog.setText(R.string.dish_loading_prompt);
        initCacheDialog.show();
    }

    /**
     * Null-checked because ordering may be reached before any loading dialog was created.
     */
    private void dismissInitCacheDialog() {
        if (initCacheDialog != null) {
            initCacheDialog.dismiss();
        }
    }

    /**
     * 弹出选择人数窗口
     */
    private void showInputCustomerNumberDialog() {
        // A finishing activity can't host the dialog, and this can be called from async trade
        // callbacks after the user has left.
        if (isFinishing()) {
            return;
        }
        // Confirm orders at once with the chosen size; the extra button stores the size and goes
        // through member login first.
        NumberInputDialog.openSelectPerson(BeginActivity.this, new NumberInputDialog.OpenCallBack() {
            @Override
            public void onConfirmBtnClick(int num) {
                goToOrderActivity(num);
            }

            @Override
            public void onExtBtnClick(int num) {
                DinnerApplication.sendUmengEventData("Woshihuiyuan_kaishidiancan");
                // The size is parked in tempPersonCount because the login dialogs open ordering
                // later from their own callbacks.
                tempPersonCount = num;
                showCustomerWXLoginDialog();
            }
        });
    }

    /**
     * With an empty cart the amount field shows a label instead of a price and the currency sign
     * is hidden; the quantity is always written, so an empty cart shows 0.
     */
    private void setBillData() {
        int total = TradeManager.getInstance().getTradeTotalQuantity();
        if (total == 0) {
            shoppingCartAmount.setText(R.string.bill_list);
            shoppingCartMoneySign.setVisibility(View.GONE);
        } else {
            String tradeAmount = calculateTotalBillAmount();
            shoppingCartAmount.setText(tradeAmount);
            shoppingCartMoneySign.setVisibility(View.VISIBLE);
        }
        shoppingCartQuantity.setText(String.valueOf(total));

    }

    /**
     * Uses the trade's actual price, with negatives clamped to zero.
     */
    private String calculateTotalBillAmount() {
        // 使用交易实际价格，负数按0显示
        BigDecimal tradeAmount = TradeManager.getInstance().getTradeRealityPrice();
        // For example, -3.50 is shown as "0"; the comparison goes through doubleValue.
        if (tradeAmount.doubleValue() < 0) {
            tradeAmount = BigDecimal.ZERO;
        }
        // toPlainString avoids scientific notation, so a value like 1E+2 prints as "100".
        return tradeAmount.toPlainString();
    }

    /**
     * 初始化购物车
     */
    private void initShoppingCartLayout() {
        shoppingCartAmount = (TextView) findViewById(R.id.shopping_cart_amount);
        shoppingCartQuantity = (TextView) findViewById(R.id.shopping_cart_quantity);
        shoppingCartLayout = findViewById(R.id.shopping_cart_layout);
        shoppingCartMoneySign = findViewById(R.id.shopping_cart_money_sign);
        waitingProgress = findViewById(R.id.begin_wait_order_progress);
        // An empty cart shows a toast instead of opening the cart screen; the click is restricted
        // either way.
        shoppingCartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int total = TradeManager.getInstance().getTradeTotalQuantity();
                if (total == 0) {
                    ToastUtils.showToast(R.string.bill_empty);
                } else {
                    DinnerApplication.sendUmengEventData("Dianjixiaofeiqingdan");
                    gotoShoppingCartActivity();
                }
                Utils.restrictClick(shoppingCartLayout);
            }
        });
        // Fills in the totals once at startup; after that, the cart-change receiver keeps them
        // current.
        setBillData();
    }

    /**
     * Checks the kind count again, so the cart screen opens only when the trade holds at least one
     * dish kind.
     */
    private void gotoShoppingCartActivity() {
        int kindTotal = TradeManager.getInstance().getTradeKindQuantity();
        if (kindTotal > 0) {
            Intent intent = new Intent(BeginActivity.this, ShoppingCartActivity.class);
            // Opens the cart in action type 2 with the trade's party size; returning with
            // RESULT_OK reloads trade data in onActivityResult.
            intent.putExtra("actionType", 2);
            intent.putExtra("customerNum", TradeManager.getInstance().getPersonCount());
            startActivityForResult(intent, REQUEST_CODE_ORDERING);
            DishCache dishCache = DishCache.getInstance();
            // Member-special prices are cached after the cart screen has started, and
            // SelectedDishManager is told to refresh the UI when loading completes.
            if (dishCache.needInitMemberSpecialCache()) {
                dishCache.initMemberSpecialCache(new DishCache.OnDishCacheInitListener() {
                    @Override
                    public void onComplete() {
                        SelectedDishManager.getInstance().sendNotifyUI();
                    }
                });
            }
        }
    }

    private String getLocalWaiterInfo() {
        UserInfo userInfo = UserInfo.getWaiterInfo();
        // The dash placeholder stands in for a missing waiter; initWaiterAndTableInfo compares the
        // table name against the same string.
        return userInfo != null ? userInfo.userName : "——";
    }

    /**
     * 店铺logo图标
     */
    private void initShopLogo() {
        ImageView shopLogo = (ImageView) findViewById(R.id.shop_logo);
        String url = DinnerApplication.getInstance().getShopLogo();
        // An empty or null URL skips loading and leaves the layout's default image.
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(this)
                    .load(url)
                    .transform(new CropRoundTransformation())
                    .into(shopLogo);
        }
        // Long-pressing the logo opens device settings; returning from there re-checks the user
        // role in onActivityResult.
        shopLogo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startActPadInfo();
                // Returning false leaves the long press unconsumed, so normal click handling may
                // still run.
                return false;
            }
        });
    }

    private void startActPadInfo() {
        Intent intent = new Intent(BeginActivity.this, PadInfoActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SETTING);
    }



    /**
     * Returning from settings either hands off to table operation (finishing this screen) or
     * refreshes the table, waiter and language views; a successful return from ordering or the
     * cart reloads trade data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SETTING) {
            // 从设置界面返回，在服务员点餐模式下，初始化绑定桌台信息界面
            UserRule roleType = CustomConfigurationManager.getInstance().getUserRule();
            // In CustomerAndServer mode the table-binding screen takes over and this activity
            // finishes.
            if (roleType == UserRule.CustomerAndServer) {
                Intent intent = new Intent(BeginActivity.this, TableOperationActivity.class);
                startActivity(intent);
                finish();
            } else {
                initWaiterAndTableInfo();
                initLanguage();
            }

        } else if (requestCode == REQUEST_CODE_ORDERING && resultCode == RESULT_OK) {
            // 从点餐界面和购物车界面返回
            TradeManager.getInstance().initData();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The carousel only auto-advances when there is more than one real page.
        if (loopPagerAdapter.getInnerCount() > 1) {
            handler.postDelayed(propagandaRunnable, loopPagerAdapter.getIntervalTime());
        }
        // The idle timer is restarted on every start, so a timeout that was stopped after binding
        // a trade is checked again next time.
        TimeoutManager.startTimeout(timeOutRelativeLayout, timeOutListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes the carousel step and any pending login-success dismissal, so nothing posted to
        // the handler runs while the screen is hidden.
        handler.removeCallbacksAndMessages(null);
        TimeoutManager.stopTimeout(timeOutRelativeLayout);
    }

    /**
     * The customer-center controller follows the activity's resume and pause.
     */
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

    /**
     * Unregisters all three receivers registered in onCreate; a receiver left registered after
     * destroy would leak the activity.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(shoppingCartDataChangeReceiver);
        unregisterReceiver(tradeFinishReceiver);
        unregisterReceiver(wxLoginSuccessReceiver);

        shoppingCartDataChangeReceiver = null;
        // Cleared again here because onStop may not have run before destroy.
        handler.removeCallbacksAndMessages(null);

        customerCenterController.onDestroy();
        customerCenterController = null;

        // Closes any number-input dialog still open, since it was created with this activity as
        // its context.
        NumberInputDialog.close();
        super.onDestroy();
    }

    // 根据获取的当前交易，设置mainPromptText的提示文字 开餐or加菜
    private void setMainPromptText() {
        // The start prompt shows only when the trade has no dish kinds and no detail response is
        // loaded; either one switches the text to adding dishes.
        if (TradeManager.getInstance().getTradeKindQuantity() == 0 && TradeManager.getInstance().getTradeDetailResp() == null) {
            mainPromptText.setText(R.string.start_order);
        } else {
            mainPromptText.setText(R.string.refresh_ordering);
        }
    }

    /** 绑定桌台相关 */
    private void initWaiterAndTableInfo() {
        // The dash placeholders and the binding prompt cover the case where no table is bound or
        // the table name is empty.
        String tableName = "——";
        String waiterName = getLocalWaiterInfo();
        int mainPromptId = R.string.binding_table_prompt;
        TableInfoUI mTabInfoBean = DinnerApplication.getInstance().getTabInfo();
        if (mTabInfoBean != null) {
            String name = mTabInfoBean.getTableName();
            // A bound table with an empty name counts as unbound.
            if (!TextUtils.isEmpty(name)) {
                tableName = name;
                // Picks start versus add-dishes from the kind count. For example, 0 kinds shows
                // start_order and 2 kinds shows refresh_ordering.
                mainPromptId = TradeManager.getInstance().getTradeKindQuantity() == 0 ? R.string.start_order : R.string.refresh_ordering;
                // Trade data is loaded only once a named table is known.
                TradeManager.getInstance().initData();
            }
        }
        mainPromptText.setText(mainPromptId);
        subPromptTable.setText(String.format(getString(R.string.table_info), tableName));
        subPromptWaiter.setText(String.format(getString(R.string.waiter_info), waiterName));

        // Clears any listener from an earlier call, since onActivityResult runs this again and the
        // table may have been unbound.
        subPromptLayout.setOnClickListener(null);
        // Rebinding from this screen is offered only for a named table in CustomerAndServer mode.
        if (!tableName.equals("——") &&
                CustomConfigurationManager.getInstance().getUserRule() == UserRule.CustomerAndServer) {
            tableOpenIndicator.setVisibility(View.VISIBLE);
            subPromptLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DinnerApplication.sendUmengEventData("Kaishiyeqiehuanzhuotai");
                    // Only the table text is updated from the dialog; the waiter callback is left
                    // empty.
                    TabBindDialog tabBindDialog = new TabBindDialog(BeginActivity.this);
                    tabBindDialog.setChangeListener(new ChangeListener() {
                        @Override
                        public void retTabName(String tabName) {
                            // 桌台信息变化，更新开始点餐界面显示
                            subPromptTable.setText(String.format(getString(R.string.table_info), tabName));
                        }

                        @Override
                        public void retWaiterName(String waiter) {
                        }
                    });
                    tabBindDialog.show();
                }
            });
        } else {
            tableOpenIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the idle timer; when no trade is bound it hands off to the idle video, and once a
     * trade is bound it stops the timer.
     */
    private class OnTimeOutListener implements TimeOutRelativeLayout.OnTimeOutListener {
        @Override
        public void onTimeOut(long second) {
            if (!TimeoutManager.isBindTrade()) {
                TimeoutManager.showVideo(BeginActivity.this, timeOutRelativeLayout);
            } else {
                // Stopping here leaves the timer off until the next onStart restarts it.
                TimeoutManager.stopTimeout(timeOutRelativeLayout);
            }
        }
    }

}
