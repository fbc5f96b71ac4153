/*
 * Lets the user search cached dishes, add them to the cart with a flying-image animation, and open
 * the cart preview. onCreate builds the views, then registers a broadcast receiver that refreshes
 * the cart quantity and price whenever the cart-change action is broadcast; onDestroy unregisters
 * it. Each edit in the search box refills the list that the adapter shares, then shows either the
 * list or the empty view. An inactivity timeout runs on the root layout between onStart and
 * onStop. When it fires and no trade is bound, a countdown dialog can clear the cart and customer
 * data and finish with RESULT_OK. A RESULT_OK from the cart screen is passed back to this screen's
 * caller and closes this screen as well.
 */
package com.eldalin.onkioskfsr.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.adapter.DishSearchListAdapter;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.DishCache;
import com.eldalin.onkioskfsr.common.TimeoutManager;
import com.eldalin.onkioskfsr.common.entity.DishShop;
import com.eldalin.onkioskfsr.common.entity.UserInfo;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableInfoUI;
import com.eldalin.onkioskfsr.customer.CustomerManager;
import com.eldalin.onkioskfsr.trade.SelectedDishManager;
import com.eldalin.onkioskfsr.trade.TradeManager;
import com.eldalin.onkioskfsr.ui.bitmapTransform.CropRoundTransformation;
import com.eldalin.onkioskfsr.ui.view.ClearEditText;
import com.eldalin.onkioskfsr.ui.view.TimeOutRelativeLayout;
import com.eldalin.onkioskfsr.util.ToastUtils;
import com.eldalin.onkioskfsr.util.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SearchDishActivity extends FullScreenActivity {

    private ClearEditText clearEditText; //搜索框
    private ListView listView; // 搜索结果列表
    private View resultEmptyView;
    private DishSearchListAdapter adapter;
    /**
     * The same list object is handed to the adapter, so it is changed in place with clear and
     * addAll; assigning a new list here would leave the adapter showing the old data.
     */
    private List<DishShop> dishShopList; // 搜索结果缓存

    private TextView shoppingCartQuantityView; //购物车成员数据显示
    private TextView shoppingCartPriceView;    //购物车价格

    private TimeOutRelativeLayout timeOutRelativeLayout; // 超时检测布局
    /**
     * Created when the field is initialised, so it already exists when onStart passes it to
     * TimeoutManager.
     */
    private OnTimeOutListener timeOutListener = new OnTimeOutListener();
    private BroadcastReceiver shoppingCartChangeReceiver;

    /**
     * onActivityResult matches this code to tell a cart-screen result from any other result.
     */
    private static final int REQUEST_CODE_SHOPPING_CART_PREVIEW = 11;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_dish);
        initUI();
        initShoppingCartChangeReceiver();
    }

    private void initUI() {
        // initMainViews runs first because the animation and the timeout both use
        // timeOutRelativeLayout. initSearchListView comes before initSearchInputView because the
        // text watcher uses the list, adapter and views it creates.
        initMainViews();
        initSearchListView();
        initSearchInputView();
        initShoppingCartView();
        initTableView();
    }

    private void initSearchInputView() {
        clearEditText = (ClearEditText) findViewById(R.id.editText);

        View complete = findViewById(R.id.complete);
        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBord();
                finish();
            }
        });

        clearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change runs a fresh search of the dish cache with the whole current
                // text, not only the changed characters.
                List<DishShop> results = DishCache.getInstance().searchDishCache(s);

                dishShopList.clear();
                dishShopList.addAll(results);
                adapter.notifyDataSetChanged();

                // With no matches, the list is hidden and the empty view shown. Otherwise the list
                // jumps back to the first row, so a new result set is not shown from the old
                // scroll position.
                if (results.isEmpty()) {
                    listView.setVisibility(View.GONE);
                    resultEmptyView.setVisibility(View.VISIBLE);
                } else {
                    listView.setSelection(0);
                    listView.setVisibility(View.VISIBLE);
                    resultEmptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initSearchListView() {
        dishShopList = new ArrayList<>();
        // Before anything is typed, the list shows every cached dish.
        dishShopList.addAll(DishCache.getInstance().getCacheDishShops());
        adapter = new DishSearchListAdapter(this, dishShopList);

        // 列表项点击事件回调，添加到购物车的动画
        adapter.setAddCallBack(new DishSearchListAdapter.AddCallBack() {
            @Override
            public void callBackAnim(View clickedView) {
                // A null view gets no animation.
                if (clickedView != null) {
                    createAnimationImage(clickedView);
                }
            }
        });

        resultEmptyView = findViewById(R.id.search_result_empty);
        listView = (ListView) findViewById(R.id.dish_search_list);
        listView.setAdapter(adapter);
    }

    // 点击列表项，添加菜品到购物车的动画
    private void createAnimationImage(final View clickedView) {
        //创建动画图片
        final ImageView goods = new ImageView(this);
        // The clicked view's tag carries the dish image URL. A null or empty tag falls through to
        // the default cover.
        String imgUrl = (String) clickedView.getTag();
        // Success and error both start the flight, so the image still animates when loading fails.
        // For a URL, the error drawable then shows the default cover.
        Callback callback = new Callback() {
            @Override
            public void onSuccess() {
                startAddShoppingCartAnimation(clickedView, goods);
            }

            @Override
            public void onError() {
                startAddShoppingCartAnimation(clickedView, goods);
            }
        };

        //获取图片资源后，创建动画
        if (!TextUtils.isEmpty(imgUrl)) {
            Picasso.with(this).load(imgUrl)
                    .fit()
                    .error(R.drawable.def_cover)
                    .transform(new CropRoundTransformation()).into(goods, callback);
        } else {
            // The default cover is loaded with NO_STORE, so this load does not put it into
            // Picasso's memory cache.
            Picasso.with(this)
                    .load(R.drawable.def_cover)
                    .fit()
                    .transform(new CropRoundTransformation())
                    .memoryPolicy(MemoryPolicy.NO_STORE)
                    .into(goods, callback);
        }

        // The image view is sized from the px60 dimension and added right away, before loading
        // completes. It sits at the layout's default position, so the translation values set later
        // act as coordinates within the root layout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) (getResources().getDimension(R.dimen.px60)), (int) (getResources()
                .getDimension(R.dimen.px60)));
        timeOutRelativeLayout.addView(goods, params);
    }

    //添加菜品到购物车运动轨迹动画
    private void startAddShoppingCartAnimation(final View clickedView, final View animationView){

        // All three window locations are moved into the root layout's coordinates by subtracting
        // the root's own window offset. With the root at (0,100) and the clicked view at
        // (300,500), the start point is (300,400).
        int[] parentLocation = new int[2];
        timeOutRelativeLayout.getLocationInWindow(parentLocation);

        int[] startLoc = new int[2];
        clickedView.getLocationInWindow(startLoc);

        int[] endLoc = new int[2];
        shoppingCartPriceView.getLocationInWindow(endLoc);

        // 开始点的坐标值，即被点击视图相对父布局的x，y坐标
        float startX = startLoc[0] - parentLocation[0];
        float startY = startLoc[1] - parentLocation[1];

        // The target is a fifth of the way into the price text. With the price view at window x
        // 800, width 200 and the root at x 0, toX is 800 + 40 = 840.
        float toX = endLoc[0] - parentLocation[0] + shoppingCartPriceView.getWidth()/5; // 动画结束点的X坐标
        float toY = endLoc[1] - parentLocation[1];

        Path path = new Path();
        path.moveTo(startX, startY);
        // The control point is at the horizontal midpoint and at the start's height, so the image
        // first moves sideways and then curves toward the cart. For start (300,400) and end
        // (840,900), the control point is (570,400).
        path.quadTo((startX + toX) / 2, startY, toX, toY);

        final PathMeasure mPathMeasure = new PathMeasure(path, false);
        final float[] position = new float[2];

        //属性动画
        ValueAnimator mValueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
        mValueAnimator.setDuration(700);
        mValueAnimator.setInterpolator(new AccelerateInterpolator());
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                mPathMeasure.getPosTan(value, position, null);
                animationView.setTranslationX(position[0]);
                animationView.setTranslationY(position[1]);
            }
        });
        mValueAnimator.start();

        // The listener is attached right after start(), but the end event comes later, so it still
        // arrives. Removing the temporary image on end keeps repeated taps from piling up views in
        // the root layout.
        mValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                timeOutRelativeLayout.removeView(animationView);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    private void initTableView() {
        TextView bindTable = (TextView) findViewById(R.id.bind_table);
        TextView bindWaiter = (TextView) findViewById(R.id.bind_waiter);

        // The helpers return null for a missing or empty name, so a single null check picks the
        // default text.
        String waiter_name = getBindWaiterName();
        if(waiter_name == null) {
            bindWaiter.setText(R.string.default_bind_info);
        }else {
            bindWaiter.setText(String.format(getString(R.string.waiter_info), waiter_name));
        }

        String name = getBindTableName();
        if(name == null) {
            bindTable.setText(R.string.default_bind_info);
        }else {
            bindTable.setText(String.format(getString(R.string.table_info), name));
        }
    }

    private void initMainViews() {
        timeOutRelativeLayout = (TimeOutRelativeLayout)findViewById(R.id.root);

        View backView = findViewById(R.id.back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initShoppingCartView() {
        View shoppingCartView = findViewById(R.id.shopping_cart);

        shoppingCartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startShoppingCartActivity();
            }
        });

        shoppingCartQuantityView = (TextView)findViewById(R.id.shopping_cart_quantity);
        shoppingCartPriceView = (TextView)findViewById(R.id.price);
        setShoppingCartData();
    }


    /**
     * Folds "no waiter info" and "empty user name" into one null result.
     */
    private String getBindWaiterName(){
        UserInfo info = UserInfo.getWaiterInfo();
        String name = info == null ? null : info.userName;
        return TextUtils.isEmpty(name) ? null : name;
    }

    private String getBindTableName() {
        TableInfoUI info = DinnerApplication.getInstance().getTabInfo();
        String name = info == null ? null : info.getTableName();
        return TextUtils.isEmpty(name) ? null : name;
    }

    private void startShoppingCartActivity(){
        // An empty cart (count 0) shows a toast instead of opening the cart screen.
        int shoppingCartNum = SelectedDishManager.getInstance().totalNumOfCart();

        if(shoppingCartNum == 0) {
            ToastUtils.showToast(R.string.shopping_cart_empty);
        }else {
            Intent intent = new Intent(this, ShoppingCartActivity.class);
            int actionType;

            // actionType is 0 when no valid trade label exists and 1 otherwise. The cart screen
            // receives it under "actionType".
            if(TradeManager.getInstance().getValidTradeLabel() == null){
                actionType = 0;
            }else {
                actionType = 1;
            }

            intent.putExtra("actionType", actionType);
            // Passes on the customerNum extra this screen was started with, or 2 when the caller
            // gave none.
            intent.putExtra("customerNum", getIntent().getIntExtra("customerNum", 2));
            startActivityForResult(intent, REQUEST_CODE_SHOPPING_CART_PREVIEW);
        }

    }

    //设置购物车数据
    private void setShoppingCartData() {
        int totalQuantity = SelectedDishManager.getInstance().totalNumOfCart();
        BigDecimal totalPrice = SelectedDishManager.getInstance().totalPriceOfCart();

        shoppingCartQuantityView.setText(String.valueOf(totalQuantity));
        BigDecimal privilegeAmount = SelectedDishManager.getInstance().totalPrivilegePriceOfCart();

        // The shown price is the cart total minus the privilege amount, clamped at zero. A total
        // of 50 with a privilege of 60 shows 0, scaled by Utils.setBigDecimalScale.
        BigDecimal price = totalPrice.subtract(privilegeAmount);
        if (price.compareTo(BigDecimal.ZERO) <= 0){
            price = BigDecimal.ZERO;
        }
        shoppingCartPriceView.setText(String.valueOf(Utils.setBigDecimalScale(price)));
    }

    //购物数据更改receiver
    private void initShoppingCartChangeReceiver() {
        shoppingCartChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setShoppingCartData();
            }
        };

        // The receiver is registered in onCreate and removed in onDestroy, so the cart header
        // keeps updating even while the activity is stopped.
        registerReceiver(shoppingCartChangeReceiver, new IntentFilter("com.eldalin.onkioskfsr.action.SHOPPING_CART_DATA_CHANGE"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK from the cart screen closes this screen and passes the cart's data to the
        // caller. Other results leave the search open.
        if (requestCode == REQUEST_CODE_SHOPPING_CART_PREVIEW && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void hideKeyBord() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The keyboard is hidden only when the input method manager reports itself active.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(clearEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;

        // Back is handled on key up: it hides the keyboard, finishes without setting a result, and
        // returns true to consume the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideKeyBord();
            finish();
            ret = true;
        }else {
            ret = super.onKeyUp(keyCode, event);
        }

        return ret;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The timeout watches the root layout only while the activity is started; onStop stops it.
        TimeoutManager.startTimeout(timeOutRelativeLayout, timeOutListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        TimeoutManager.stopTimeout(timeOutRelativeLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(shoppingCartChangeReceiver);
    }

    private class OnTimeOutListener implements TimeOutRelativeLayout.OnTimeOutListener {

        private OnTimeOutListener() {
        }

        @Override
        public void onTimeOut(long second) {
            // When a trade is bound, the timeout is stopped instead of counting down. Otherwise
            // the countdown dialog is posted through runOnUiThread.
            if (TimeoutManager.isBindTrade()) {
                TimeoutManager.stopTimeout(timeOutRelativeLayout);
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        TimeoutManager.showCountDownDialog(SearchDishActivity.this, timeOutRelativeLayout, new TimeoutManager.OnDialogTimeOutListener() {
                            @Override
                            public void onTimeOut() {
                                DinnerApplication.sendUmengEventData("Chaoshizidongfanhui");
                                // On dialog timeout, selected dishes and customers are cleared
                                // before finishing with RESULT_OK and no data.
                                SelectedDishManager.getInstance().clear();
                                CustomerManager.getInstance().clear();
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                });
            }
        }
    }

}
