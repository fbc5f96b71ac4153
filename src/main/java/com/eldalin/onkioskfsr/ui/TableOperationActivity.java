/*
 * Shows the shop's table areas as a vertical strip of labels and the tables of the selected area
 * in a drag grid, and turns drag gestures on that grid into turn-table, merge-order,
 * clear-and-turn and cancel-order requests. A refresh first loads table and area data in the
 * background, then fetches the trade labels, then posts message 100. The handler then rebuilds the
 * strip or reloads the chosen area. mTableArea and mTextList are parallel lists indexed alike, and
 * mIndexTemp and mTempTv track the chosen area. A one-shot RefreshCallBack lets clear-and-turn
 * resume after the reload. Two broadcast receivers are registered in onCreate and unregistered in
 * onDestroy.
 */
package com.eldalin.onkioskfsr.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.adapter.TabOperationAdapter;
import com.eldalin.onkioskfsr.callwaiter.CallWaiterManager;
import com.eldalin.onkioskfsr.common.CustomConfigurationManager;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.GuideManager;
import com.eldalin.onkioskfsr.common.OrderOperationManager;
import com.eldalin.onkioskfsr.common.PayManager;
import com.eldalin.onkioskfsr.common.TableOperationManager;
import com.eldalin.onkioskfsr.common.callback.IFailedListener;
import com.eldalin.onkioskfsr.common.callback.ISuccessListener;
import com.eldalin.onkioskfsr.common.entity.TableArea;
import com.eldalin.onkioskfsr.common.entity.Trade;
import com.eldalin.onkioskfsr.common.entity.TradeLabel;
import com.eldalin.onkioskfsr.common.entity.base.ResponseObject;
import com.eldalin.onkioskfsr.common.entity.enums.TradeStatus;
import com.eldalin.onkioskfsr.common.entity.enums.UserRule;
import com.eldalin.onkioskfsr.common.entity.reqandresp.ClearTableResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableInfoUI;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeDetailResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeLableListResp;
import com.eldalin.onkioskfsr.customer.CustomerManager;
import com.eldalin.onkioskfsr.init.loader.OnDataLoader;
import com.eldalin.onkioskfsr.trade.TradeManager;
import com.eldalin.onkioskfsr.ui.bitmapTransform.CropRoundTransformation;
import com.eldalin.onkioskfsr.ui.view.DragGridView;
import com.eldalin.onkioskfsr.ui.view.LoadDialog;
import com.eldalin.onkioskfsr.ui.view.TradeCancelDialog;
import com.eldalin.onkioskfsr.util.ToastUtils;
import com.eldalin.onkioskfsr.util.Utils;
import com.squareup.picasso.Picasso;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TableOperationActivity extends FullScreenActivity {


    /**
     * Copied from the application's bound table info by initBindTabInfo, and left at 0 until a
     * table is bound. Message 100 reads them to decide which area label starts out highlighted.
     */
    private long mBindTableId, mBindAreaId;
    /**
     * Request code whose result always triggers a refresh in onActivityResult, whatever the result
     * code.
     */
    public static final int LABEL_REQ = 1000;
    /**
     * Request code for PadInfoActivity, opened by a long press on the shop logo. On return the
     * user rule is checked again.
     */
    private static final int SETTING_REQ = 1010;
    private ImageView mIvRefresh;
    private LinearLayout mLl_tabarea;
    /**
     * Same order and length as mTextList: index i of one matches index i of the other. Both are
     * refilled together on the UI thread.
     */
    private List<TableArea> mTableArea = new ArrayList<TableArea>();
    /**
     * The area label that is highlighted now. setAreaTextColor clears its background before moving
     * the highlight.
     */
    private TextView mTempTv;
    private ArrayList<TextView> mTextList = new ArrayList<>();
    /**
     * The no-argument Handler binds to the thread that creates the activity, so message 100 and
     * posted runnables run on the UI thread, where views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100://处理标签刷新
                    // Once the user has picked an area by tap or drag, only that area's tables are
                    // reloaded and the strip is left alone. Nothing in this class sets mIndexTemp
                    // back to -1.
                    if (mIndexTemp != -1) {
                        initTabInfo((TableArea) mTextList.get(mIndexTemp).getTag());
                    } else {
                        // Each label is detached before it is added again, since a view can have
                        // only one parent and addView fails on a view that is still attached.
                        mLl_tabarea.removeAllViews();
                        for (int i = 0; i < mTextList.size(); i++) {
                            TextView textView = mTextList.get(i);
                            textView.setBackgroundResource(0);
                            mLl_tabarea.addView(textView);
                            TableArea area = (TableArea) textView.getTag();
                            // With no bound table (id <= 0) the first area is chosen. Otherwise
                            // the area whose id equals mBindAreaId is chosen. For example, if the
                            // bound area is at index 2, that label turns pink and its tables fill
                            // the grid.
                            if (i == 0 && mBindTableId <= 0) {
                                textView.setBackgroundResource(R.color.selcolor_pink);
                                mTempTv = textView;
                                initTabInfo(area);
                            } else if (area.getId().equals(mBindAreaId)) {
                                textView.setBackgroundResource(R.color.selcolor_pink);
                                mTempTv = textView;
                                initTabInfo(area);
                            }
                        }
                    }
                    // Runs after the grid is filled, so a pending clear-and-turn can find the
                    // refreshed target table in mTableArea.
                    if (mRefreshCallBack != null) {
                        mRefreshCallBack.onEnd();
                    }
                    break;
            }
        }
    };
    /**
     * Built only after waiter verification succeeds (request 4000). Kept so the cancel listener
     * can close it on either outcome.
     */
    private TradeCancelDialog cancelDialog;

    /**
     * -1 means no area has been picked by hand. AreaClick and onAreaUpdate set it to the picked
     * index.
     */
    private int mIndexTemp = -1;
    /**
     * Shares mTabDataList with initTabInfo, which mutates that same list and then notifies the
     * adapter.
     */
    private TabOperationAdapter mAdapter;//餐台列表适配器
    private RelativeLayout mRlTabDel;
    private Animation mAnimRefresh;//刷新动画;
    private DragGridView mGridView;//餐台显示網格
    private List<TableInfoUI> mTabDataList;//对应区域显示餐台信息
    /**
     * 80% of the screen height in pixels, divided among at most five area labels.
     */
    private int mAreaHeight;//区域列高度设置
    /**
     * Set in process(). setAreaHeight and the area task read it, so it must be assigned before
     * initArea runs.
     */
    private TableOperationActivity mContext;
    private LoadDialog initCacheDialog;

    private BroadcastReceiver tradeFinishReceiver;
    private BroadcastReceiver tableChangeReceiver;
    /**
     * Holds the dragged order label while WaiterVerifyActivity runs. It is read back in
     * onActivityResult for request 4000.
     */
    private TradeLableListResp.TradeLabel mDeleteTradeLabel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_operation);
        // Views must exist before process() runs, because refresh, animation and the grid adapter
        // all use them.
        initView();
        // Receivers are registered here and paired with unregisterReceiver in onDestroy.
        initBroadcastReceiver();
        process();
    }

    private void initView() {
        mLl_tabarea = (LinearLayout) findViewById(R.id.ll_tabarea);
        mIvRefresh = (ImageView) findViewById(R.id.ivRefresh);
        findViewById(R.id.llRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                operationTableLoadRefresh();
            }
        });
        mGridView = (DragGridView) findViewById(R.id.dgvTabs);
        mRlTabDel = (RelativeLayout) findViewById(R.id.rl_table_del);
        // Created once. Each request listener shows it in onStart and dismisses it in onFinish.
        createInitCacheDialog();
    }

    private void process() {
        // Assigned before the steps below, since setAreaHeight and TableAreaLoadTask read
        // mContext.
        mContext = this;
        mAnimRefresh = AnimationUtils.loadAnimation(mContext, R.anim.anim_rfresh);
        initShopLogo();
        initBindTabInfo();//绑定点位
        // Starts the background build of area labels. Its message 100 can arrive before or after
        // the refresh below.
        initArea();//加载区域
        initGridList();//初始化網格数据

        // Reloads table and area data and then trade labels. That chain also ends in message 100.
        operationTableLoadRefresh();

        //加载指南
        GuideManager.newInstance().showTableOperationGuide(this);
    }

    private void initShopLogo() {
        ImageView logoView = (ImageView) findViewById(R.id.shop_logo);
        String logoUrl = DinnerApplication.getInstance().getShopLogo();
        // No image is requested for an empty or null URL. The logo view keeps its layout default.
        if (!TextUtils.isEmpty(logoUrl)) {
            Picasso.with(this)
                    .load(logoUrl)
                    .transform(new CropRoundTransformation())
                    .into(logoView);
        }
        // A long press opens the pad settings screen. Returning false leaves the event unconsumed.
        logoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                startActPadInfo();
                return false;
            }
        });
    }

    /**
     * 去查询餐台订单
     */
    private void loadTradeList() {
        // Requests the order labels for all tables. Only an OK response with a non-null label list
        // caches the labels and posts message 100. Every path stops the refresh animation.
        TableOperationManager.getInstance().doReqTabList(this,
                new OnResponseListener<ResponseObject<TradeLableListResp>>() {
                    @Override
                    public void onStart(int what) {
                    }

                    @Override
                    public void onSucceed(int i, Response<ResponseObject<TradeLableListResp>> response) {

                        if (response != null && ResponseObject.isOk(response.get())) {
                            ResponseObject<TradeLableListResp> or = response.get();
                            TradeLableListResp tradeLableList = or.getContent();
                            List<TradeLableListResp.TradeLabel> tabList = tradeLableList.getTradeLabels();
                            // A null list ends the refresh without redrawing, so the grid keeps
                            // its old content.
                            if (tabList == null) {
                                stopAnim();
                                return;
                            }
                            // Re-reads the binding, because clear-and-turn and cancel may have
                            // changed the application's bound table before this refresh.
                            initBindTabInfo();
                            //将标签数据放入缓存
                            TableOperationManager.getInstance().putTradeLabelMaps(tabList);
                            Message msg = Message.obtain();
                            msg.what = 100;
                            handler.sendMessage(msg);
                        }
                        stopAnim();

                    }

                    @Override
                    public void onFailed(int what, Response<ResponseObject<TradeLableListResp>> response) {

                        stopAnim();
                    }

                    @Override
                    public void onFinish(int what) {

                    }
                });
    }

    /**
     * 加载区域
     */
    private void initArea() {
        // Must come first: the load task divides mAreaHeight by the area count.
        setAreaHeight();
        // TableArea.tableAreas() runs off the UI thread. The results come back through the
        // handler.
        new Thread(new TableAreaLoadTask()).start();
    }

    private void initBindTabInfo() {
        // When nothing is bound, the previous ids are kept rather than reset to 0.
        TableInfoUI bindTabinfo = DinnerApplication.getInstance().getTabInfo();
        if (bindTabinfo != null) {
            mBindTableId = bindTabinfo.getId();
            mBindAreaId = bindTabinfo.getAreaId();
        }
    }

    /**
     * Runs on a background thread. It builds the areas and one TextView per area, then hands them
     * to the UI thread to refill mTableArea and mTextList, which the handler later adds to the strip.
     */
    private class TableAreaLoadTask implements Runnable {
        @Override
        public void run() {
            List<TableArea> areaList = TableArea.tableAreas();
            final List<TableArea> tableAreas = new ArrayList<TableArea>();
            final List<TextView> textList = new ArrayList<>();
            // A null or empty result still posts empty lists, so the strip is cleared instead of
            // keeping stale areas.
            if (areaList != null && !areaList.isEmpty()) {
                tableAreas.addAll(areaList);
            }
            int size = tableAreas.size();

            if (size > 0) {
                int areaHeight = 0;
                // For example, with mAreaHeight 864 and 3 areas each label is 288 px tall. With 8
                // areas each is 172 px, since integer division by 5 gives 864/5.
                if (size < 5) {//少于五个区域重新设置高度
                    areaHeight = mAreaHeight / size;
                } else {
                    areaHeight = mAreaHeight / 5;
                }

                for (int i = 0; i < size; i++) {//区域列表显示
                    final TableArea tableArea = tableAreas.get(i);
                    final TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_tab_area, null);
                    textView.setHeight(areaHeight);
                    textView.setText(tableArea.getAreaName());
                    textView.setTag(tableArea);
                    // The index is stored so a tap records the label's position in mTextList as
                    // mIndexTemp.
                    textView.setOnClickListener(new AreaClick(tableArea, textView, i));
                    textList.add(textView);
                }
            }
            // The swap runs on the UI thread. Message 100 is queued behind it, so the handler
            // always sees the new lists.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mTableArea.clear();
                    mTableArea.addAll(tableAreas);
                    mTextList.clear();
                    mTextList.addAll(textList);
                    handler.sendEmptyMessage(100);
                }
            });

        }
    }


    private void setAreaHeight() {
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metric);
        int height = metric.heightPixels;
        // For example, a 1080 px tall screen gives 864 px for the area column.
        mAreaHeight = (int) (height * 0.8);
    }

    private void initGridList() {
        mGridView.setOnChangeListener(getGridListener());
        mTabDataList = new ArrayList<>();//初始化網格数据
        // The adapter also gets the area strip and the delete zone, so it can act on drags that
        // leave the grid.
        mAdapter = new TabOperationAdapter(mContext, mTabDataList, mLl_tabarea, mRlTabDel);
        mGridView.setAdapter(mAdapter);
    }


    /**
     * 进入pad端信息
     */
    private void startActPadInfo() {
        Intent intent = new Intent(this, PadInfoActivity.class);
        startActivityForResult(intent, SETTING_REQ);
    }

    /**
     * Moves the pink highlight from the current label to this one and records it as mTempTv. On
     * the first call there is nothing to clear.
     */
    private void setAreaTextColor(TextView textView) {
        textView.setBackgroundResource(R.color.selcolor_pink);
        if (mTempTv == null) {
            mTempTv = textView;
        } else {
            mTempTv.setBackgroundResource(0);
            mTempTv = textView;
        }
        textView.setBackgroundResource(R.color.selcolor_pink);
    }

    /**
     * Replaces the grid contents in place with the area's tables, converted by
     * TableOperationManager. A null or empty conversion leaves the grid empty, and the adapter is
     * told either way.
     */
    private void initTabInfo(TableArea areas) {
        mTabDataList.clear();
        List<TableInfoUI> tabinfo = TableOperationManager.getInstance().reverseTableInfoUIData(areas.includeTables());
        if (tabinfo != null && tabinfo.size() > 0) {
            mTabDataList.addAll(tabinfo);
        }
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Called on every outcome of loadTradeList and on a failed data load, so the spinner stops
     * however the refresh ends.
     */
    public void stopAnim() {
        mAnimRefresh.reset();// 重置
        mIvRefresh.clearAnimation();// 取消动画
        mIvRefresh.setImageResource(R.drawable.refresh);// 停止动画时显示的图标
    }

    /**
     * The animation is reset and cleared before it starts, so repeated refreshes do not stack
     * animations.
     */
    public void startAnim() {
        mAnimRefresh.reset();
        mIvRefresh.clearAnimation();
        mIvRefresh.setBackgroundResource(R.drawable.refresh);
        mIvRefresh.startAnimation(mAnimRefresh);
    }

    private class AreaClick implements View.OnClickListener {
        private TableArea areas;

        private TextView textView;
        private int index;

        public AreaClick(TableArea areas, TextView textView, int index) {
            this.areas = areas;
            this.textView = textView;
            this.index = index;
        }

        @Override
        public void onClick(View view) {

            // The index is recorded even for the label already highlighted. The highlight and the
            // grid change only when another label is tapped.
            mIndexTemp = index;
            if (mTempTv != textView) {
                setAreaTextColor(textView);
                initTabInfo(areas);
            }
        }
    }


    private void createInitCacheDialog() {
        initCacheDialog = new LoadDialog(this);
        initCacheDialog.setText(R.string.please_wait);
    }

    public void showInitCacheDialog() {
        if (initCacheDialog != null) {
            initCacheDialog.show();
        }
    }

    public void dismissInitCacheDialog() {
        if (initCacheDialog != null) {
            initCacheDialog.dismiss();
        }
    }

    /**
     * 弹出点餐，确认取消页面，以及是不是已绑定user
     */
    public void showConfirmDialog(final TableInfoUI from, final TradeLableListResp.TradeLabel fromLabel,
                                  final TableInfoUI to, String tipInfo, final int flag) {
        // Used for turn-table and clear confirmations, which have no target order label.
        showConfirmDialog(from, fromLabel, to, null, tipInfo, flag);
    }

    private void showConfirmDialog(final TableInfoUI from, final TradeLableListResp.TradeLabel fromLabel,
                                   final TableInfoUI to, final TradeLableListResp.TradeLabel toLabel, String tipInfo, final int flag) {
        // No dialog is shown when no user is bound, so the action is dropped.
        if (TableOperationManager.getInstance().isBindUser()) {
            View dealfailView = LayoutInflater.from(this).inflate(R.layout.dialog_two_buttons, null);
            final Dialog customDialog = new Dialog(this, R.style.mainDialogTheme);
            customDialog.setContentView(dealfailView);
            Utils.setWindowArrtibutes(customDialog.getWindow());
            TextView dialogContent = (TextView) dealfailView.findViewById(R.id.dialog_content);
            dialogContent.setText(tipInfo);
            dealfailView.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // flag selects the request: 1 turns a table, 3 merges two orders, 4 clears the
                    // table.
                    if (flag == 1) {//转台操作
                        TableOperationManager.getInstance().doTurnTableReq(mContext, getTurnTableListener(),
                                from, fromLabel, to);
                    } else if (flag == 2) {

                    } else if (flag == 3) {//并单操作
                        TableOperationManager.getInstance().doMergeOrderReq(mContext, getMergeListener(),
                                from, fromLabel, to, toLabel);
                    } else if (flag == 4) { //清台操作
                        // false means no turn-table follows the clear, so no refresh callback is
                        // installed.
                        TableOperationManager.getInstance().clearTable(mContext, getClearTableListener(false, null, null, null));
                    }
                    // The dialog closes as soon as the request is issued. Request progress is
                    // shown by the load dialog instead.
                    customDialog.dismiss();
                }
            });
            dealfailView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customDialog.dismiss();
                }
            });
            // The dialog can only be closed with one of its two buttons.
            customDialog.setCancelable(false);
            customDialog.show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A refresh runs for LABEL_REQ whatever the result, or for any request that returns
        // RESULT_OK. For example, an OK from request 4000 refreshes and also opens the cancel
        // dialog below.
        if (requestCode == LABEL_REQ || resultCode == RESULT_OK) {
            operationTableLoadRefresh();
        }
        if (requestCode == SETTING_REQ) {
            // After settings, a customer-only rule leaves this screen for BeginActivity and
            // finishes this one.
            if (CustomConfigurationManager.getInstance().getUserRule() == UserRule.CustomerOnly) {
                startActivity(new Intent(this, BeginActivity.class));
                finish();
            }
        } else if (requestCode == 4000 && resultCode == RESULT_OK) {//员工验证通过
            cancelDialog = new TradeCancelDialog(this, mDeleteTradeLabel, getDelListener());
            cancelDialog.show();
        }
    }

    /**
     * 初始化广播监听器
     */
    private void initBroadcastReceiver() {
        //更新订单列表监听器
        tradeFinishReceiver = new BroadcastReceiver() {
            public void onReceive(android.content.Context context, Intent intent) {
                // A missing extra gives 0. The trade is refreshed only when this id matches the
                // current valid trade label.
                long finishTradeId = intent.getLongExtra("tradeId", 0);
                TradeLabel nowTradeLabel = TradeManager.getInstance().getValidTradeLabel();
                if (nowTradeLabel != null && finishTradeId == nowTradeLabel.getTradeId()) {
                    //结算
                    refreshTradeData();
                }
            }
        };
        //更新区域数据
        tableChangeReceiver = new BroadcastReceiver() {
            public void onReceive(android.content.Context context, Intent intent) {
                // A table-change push only re-reads the binding and redraws from cached data.
                // Areas are not fetched again here.
                initBindTabInfo();
                handler.sendEmptyMessage(100);//处理标签刷新
            }
        };
        // These receivers are registered with registerReceiver and are paired with the unregister
        // calls in onDestroy.
        registerReceiver(tradeFinishReceiver, new IntentFilter("com.eldalin.onkioskfsr.action.TRADE_FINISH"));
        registerReceiver(tableChangeReceiver, new IntentFilter("action_push_table_changed"));
    }

    private void refreshTradeData() {

        //初始化
        TradeManager.TradeRefreshListener listener = new TradeManager.TradeRefreshListener() {
            @Override
            public void onFailed(String msg) {
                Log.d("zjc", "refreshTradeData failed, message=" + msg);
            }

            @Override
            public void onTradeNotExist() {
                //清除数据
                PayManager.getInstance().clear();
                TradeManager.getInstance().clear();
                CallWaiterManager.getInstance().clear();
                CustomerManager.getInstance().clear();
            }

            @Override
            public void onSuccess(TradeDetailResp tradeDetailResp) {
                showTradeResult(tradeDetailResp);
                //清除数据
                PayManager.getInstance().clear();
                TradeManager.getInstance().clear();
            }
        };
        TradeManager.getInstance().refreshData(listener);
    }


    /**
     * A finished trade with a valid label resets payment error counts, prints and opens
     * TradeResultActivity. Any other status clears trade, waiter-call and customer data instead.
     */
    private void showTradeResult(TradeDetailResp tradeDetailResp) {
        Trade trade = tradeDetailResp.getTrade();

        if (trade.getTradeStatus() == TradeStatus.FINISH) {
            final TradeLabel nowTradeLabel = TradeManager.getInstance().getValidTradeLabel();
            if (nowTradeLabel != null) {
                //设置支付失败为0
                PayManager.getInstance().initErrorCountMap();
                //打印小票
                PayManager.getInstance().cloudPrint();
                //跳转到结算页面
                SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                Intent intent = new Intent(this, TradeResultActivity.class);
                // The amount is prefixed with the money unit string after Utils sets its scale.
                intent.putExtra("tradeAmount", getString(R.string.money_unit) + Utils.setBigDecimalScale(trade.getTradeAmount()).toString());
                intent.putExtra("tradeNumber", nowTradeLabel.getTradeNo());
                intent.putExtra("tableNumber", DinnerApplication.getInstance().getTabInfo().getTableName());
                intent.putExtra("tradeStartTime", df.format(new Date(nowTradeLabel.getTradeServerCreateTime())));
                intent.putExtra("tradeEndTime", df.format(new Date(trade.getServerUpdateTime())));
                startActivity(intent);
            }
        } else {
            //订单未结账
            TradeManager.getInstance().clear();
            CallWaiterManager.getInstance().clear();
            CustomerManager.getInstance().clear();
        }

    }

    /**
     * Both outcomes close the load dialog and the cancel dialog. Only success refreshes. A failure
     * toasts the server message only when it is non-empty.
     */
    public OrderOperationManager.OnTradeCancelListener getDelListener() {
        OrderOperationManager.OnTradeCancelListener cancelListener = new OrderOperationManager.OnTradeCancelListener() {
            @Override
            public void onSuccess(int flag) {
                dismissInitCacheDialog();//关闭加载框
                ToastUtils.showToast(R.string.cancel_success);

                if (cancelDialog != null) {
                    cancelDialog.dismiss();
                }

                //刷新页面
                operationTableLoadRefresh();
            }

            @Override
            public void onFailed(int flag, String message) {
                dismissInitCacheDialog();//关闭加载框
                if (cancelDialog != null) {
                    cancelDialog.dismiss();
                }

                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showToast(message);
                }
            }
        };

        return cancelListener;
    }

    /**
     * 转台回调以及操作
     */
    public OnResponseListener<ResponseObject<String>> getTurnTableListener() {
        OnResponseListener<ResponseObject<String>> turnTableResponse = new OnResponseListener<ResponseObject<String>>() {
            @Override
            public void onStart(int i) {
                showInitCacheDialog();
            }

            @Override
            public void onSucceed(int i, Response<ResponseObject<String>> response) {
                if (response != null) {
                    if (ResponseObject.isOk(response.get())) {
                        ToastUtils.showToast(R.string.turntable_ok);
                        operationTableLoadRefresh();
                    } else {
                        ResponseObject<String> responseObject = response.get();
                        if (responseObject != null && !TextUtils.isEmpty(responseObject.getMessage())) {
                            ToastUtils.showToast(responseObject.getMessage());
                        }
                    }
                } else {
                    ToastUtils.showToast(R.string.server_error);
                }
            }

            @Override
            public void onFailed(int i, Response<ResponseObject<String>> response) {
                ToastUtils.showToast(R.string.turntable_error);
            }

            @Override
            public void onFinish(int i) {
                dismissInitCacheDialog();
            }
        };

        return turnTableResponse;
    }

    /**
     * 刷新订单和刷新区域餐台
     */
    public void operationTableLoadRefresh() {
        startAnim();
        //刷新餐台
        ISuccessListener loadSuccess = new ISuccessListener() {
            @Override
            public void success() {
                //刷新订单
                loadTradeList();
            }
        };
        IFailedListener loadFailed = new IFailedListener() {
            @Override
            public void failed() {
                //刷新订单
                loadTradeList();
                stopAnim();
            }
        };

        OnDataLoader.tableAndAreaDataLoadASync(this, loadSuccess, loadFailed);
    }

    /**
     * Works like the turn listener, except that a transport failure prefers the response's message
     * and falls back to merge_error.
     */
    public OnResponseListener<ResponseObject<String>> getMergeListener() {
        OnResponseListener<ResponseObject<String>> mergeResponse = new OnResponseListener<ResponseObject<String>>() {
            @Override
            public void onStart(int i) {
                showInitCacheDialog();
            }

            @Override
            public void onSucceed(int i, Response<ResponseObject<String>> response) {
                if (response != null) {
                    if (ResponseObject.isOk(response.get())) {
                        ToastUtils.showToast(R.string.merge_ok);
                        operationTableLoadRefresh();
                    } else {
                        ResponseObject<String> responseObject = response.get();
                        if (responseObject != null && !TextUtils.isEmpty(responseObject.getMessage())) {
                            ToastUtils.showToast(responseObject.getMessage());
                        }
                    }
                } else {
                    ToastUtils.showToast(R.string.server_error);
                }
            }

            @Override
            public void onFailed(int i, Response<ResponseObject<String>> response) {
                if (response != null && response.get() != null && !TextUtils.isEmpty(response.get().getMessage())) {
                    ToastUtils.showToast(response.get().getMessage());
                } else {
                    ToastUtils.showToast(R.string.merge_error);
                }
            }

            @Override
            public void onFinish(int i) {
                dismissInitCacheDialog();
            }
        };

        return mergeResponse;
    }


    public DragGridView.OnChanageListener getGridListener() {

        DragGridView.OnChanageListener changeListener = new DragGridView.OnChanageListener() {
            @Override
            public void onUpTurntable(TableInfoUI from, TradeLableListResp.TradeLabel fromLabel, TableInfoUI to) {
                // Dropping an order on another table asks for confirmation before the turn
                // request.
                if (TableOperationManager.getInstance().isBindUser()) {
                    turnTableDialog(from, fromLabel, to);
                }
            }

            @Override
            public void onUpClearAndTurntable(TableInfoUI from, TradeLableListResp.TradeLabel fromLabel, TableInfoUI to) {
                if (TableOperationManager.getInstance().isBindUser()) {
                    // Binds the target table first, then clears it. With isZt true, a successful
                    // clear queues the turn dialog for after the reload.
                    DinnerApplication.getInstance().setTabInfo(to);
                    TableOperationManager.getInstance().clearTable(mContext, getClearTableListener(true, from, fromLabel, to));
                }
            }

            @Override
            public void onAreaUpdate(int index) {
                // Called when a drag crosses an area label. It switches the highlight and the grid
                // only if the index differs from the current choice.
                if (mIndexTemp != index && mTableArea != null && mTableArea.get(index) != null) {
                    mIndexTemp = index;
                    final TextView textView = mTextList.get(index);
                    setAreaTextColor(textView);
                    final TableArea areas = mTableArea.get(index);
                    initTabInfo(areas);
                }
            }

            @Override
            public void onDragOperation(int type, TradeLableListResp.TradeLabel changeLabel, TableInfoUI to) {
                // Drives the delete zone: 1 shows it, 2 hides it, 3 shows it in the move color,
                // and 4 starts deleting the dragged order.
                switch (type) {
                    case 1://拖拽操作
                        mRlTabDel.setBackgroundResource(R.color.tab_newlayout_color);
                        mRlTabDel.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        mRlTabDel.setBackgroundResource(R.color.tab_newlayout_color);
                        mRlTabDel.setVisibility(View.INVISIBLE);
                        break;
                    case 3://改变颜色
                        mRlTabDel.setBackgroundResource(R.color.tab_newlayout_move_color);
                        mRlTabDel.setVisibility(View.VISIBLE);
                        break;
                    case 4://删除操作
                        if (TableOperationManager.getInstance().isBindUser()) {
                            if (to != null && changeLabel != null) {
                                mRlTabDel.setVisibility(View.INVISIBLE);
                                //设置点位信息
                                DinnerApplication.getInstance().setTabInfo(to);
                                mDeleteTradeLabel = changeLabel;

                                //输入员工密码
                                Intent i = new Intent(TableOperationActivity.this, WaiterVerifyActivity.class);
                                startActivityForResult(i, 4000);
                            }
                        }
                        break;
                }
            }

            @Override
            public void onMergeOrder(TableInfoUI from, TradeLableListResp.TradeLabel fromLabel, TableInfoUI to,
                                     TradeLableListResp.TradeLabel toLabel) {
                if (TableOperationManager.getInstance().isBindUser()) {
                    // For example, area Hall, table A3 and serial 2 give "Hall-A3- No.2". Both
                    // descriptions fill the merge_text format.
                    String fromText = from.getAreaName() + "-" + from.getTableName() + "- No." + fromLabel.getSerialNumber();
                    String toText = to.getAreaName() + "-" + to.getTableName() + "- No." + toLabel.getSerialNumber();
                    String allText = String.format(getString(R.string.merge_text), fromText, toText);
                    showConfirmDialog(from, fromLabel, to, toLabel, allText, 3);
                }
            }
        };
        return changeListener;
    }

    /**
     * Builds the turn-table prompt from the order serial and the two area-table names, then uses
     * flag 1.
     */
    private void turnTableDialog(TableInfoUI from, TradeLableListResp.TradeLabel fromLabel, TableInfoUI to) {
        String fromText = from.getAreaName() + "-" + from.getTableName();
        String toText = to.getAreaName() + "-" + to.getTableName();
        String allText = String.format(getString(R.string.turntable_text), "No." + fromLabel.getSerialNumber(), fromText, toText);
        showConfirmDialog(from, fromLabel, to, allText, 1);
    }

    /**
     * 清台回调
     */
    public OnResponseListener<ResponseObject<ClearTableResp>> getClearTableListener(final boolean isZt, final TableInfoUI from,
                                                                                    final TradeLableListResp.TradeLabel fromLabel, final TableInfoUI to) {
        OnResponseListener<ResponseObject<ClearTableResp>> clearTableListener = new OnResponseListener<ResponseObject<ClearTableResp>>() {
            @Override
            public void onStart(int i) {
                showInitCacheDialog();
            }

            @Override
            public void onSucceed(int i, Response<ResponseObject<ClearTableResp>> response) {
                if (response != null) {
                    ResponseObject<ClearTableResp> result = response.get();
                    // The server message is shown as is, and only an OK response then drops
                    // local order data and reloads.
                    if (result != null) {
                        ToastUtils.showToast(result.getMessage());
                    }
                    if (!ResponseObject.isOk(result)) {
                        return;
                    }
                    //清台清业务数据
                    CallWaiterManager.getInstance().clear();
                    TradeManager.getInstance().clear();
                    CustomerManager.getInstance().clear();
                    if (isZt) {
                        // Installed before the refresh, so the callback is set by the time message
                        // 100 runs at the end of it.
                        initRefreshCallBack(to, from, fromLabel);
                    }
                    //刷新餐台
                    operationTableLoadRefresh();
                } else {
                    ToastUtils.showToast(R.string.server_error);
                }
            }

            @Override
            public void onFailed(int i, Response<ResponseObject<ClearTableResp>> response) {
                ToastUtils.showToast(R.string.server_error);
            }

            @Override
            public void onFinish(int i) {
                dismissInitCacheDialog();
            }
        };
        return clearTableListener;
    }

    @Override
    protected void onDestroy() {

        unregisterReceiver(tradeFinishReceiver);
        unregisterReceiver(tableChangeReceiver);
        // Dismisses the load dialog so its window does not outlive the activity.
        dismissInitCacheDialog();
        super.onDestroy();
    }

    /**
     * Installs a one-shot callback that finds the refreshed target table and opens the turn dialog
     * for it. It copies the table's new update time onto `to` first. If the table is not found,
     * nothing is shown.
     */
    private void initRefreshCallBack(final TableInfoUI to, final TableInfoUI from, final TradeLableListResp.TradeLabel fromLabel) {
        setRefreshCallBack(new RefreshCallBack() {
            @Override
            public void onEnd() {
                // Cleared first, so later message-100 passes do not reopen the dialog.
                setRefreshCallBack(null);
                areaLoop:
                for (TableArea area : mTableArea) {
                    if (area.getId().equals(to.getAreaId())) {
                        for (TableInfoUI tableInfo : area.includeTables()) {
                            if (to.getId().equals(tableInfo.getId())) {
                                to.setUpdateTime(tableInfo.getUpdateTime());
                                turnTableDialog(from, fromLabel, to);
                                // The labeled break leaves both loops once the target table is
                                // found.
                                break areaLoop;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Null except between a successful clear-and-turn clear and the next message 100.
     */
    private RefreshCallBack mRefreshCallBack;

    private void setRefreshCallBack(RefreshCallBack refreshCallBack) {
        this.mRefreshCallBack = refreshCallBack;
    }

    /**
     * onEnd is called by the handler after each message 100 has refilled the grid.
     */
    public interface RefreshCallBack {
        void onEnd();
    }
}
