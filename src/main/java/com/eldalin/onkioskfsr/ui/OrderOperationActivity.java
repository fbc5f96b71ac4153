/*
 * Shows a list of an order's dishes for one chosen operation and sends that operation: modify,
 * prepare, cook or remind. The operation type comes from the launching intent. process() uses it
 * to pick a list adapter, the title and the hint text. The confirm button then sends the request
 * through OrderOperationManager or TradeManager, or, for prepare, copies flags back onto
 * SelectedDishManager's items without a request. A broadcast can swap in an edited item while in
 * modify mode. A select-all checkbox, kept in step through the adapter's notify callback, toggles
 * every row. The activity finishes with RESULT_COMPLETE or RESULT_COMPLETE_PREPARE when an
 * operation succeeds.
 */
package com.eldalin.onkioskfsr.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.adapter.OrderOperationByModifyAdapter;
import com.eldalin.onkioskfsr.adapter.OrderOperationByOptionAdapter;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.LanguageManager;
import com.eldalin.onkioskfsr.common.OrderOperationManager;
import com.eldalin.onkioskfsr.common.entity.TradeItem;
import com.eldalin.onkioskfsr.common.entity.UserInfo;
import com.eldalin.onkioskfsr.common.entity.base.ResponseObject;
import com.eldalin.onkioskfsr.common.entity.enums.PrepareDishFlag;
import com.eldalin.onkioskfsr.common.entity.enums.TradeItemOperationType;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableInfoUI;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeDetailResp;
import com.eldalin.onkioskfsr.trade.ComboTradeItem;
import com.eldalin.onkioskfsr.trade.DishTradeItem;
import com.eldalin.onkioskfsr.trade.SelectedDishManager;
import com.eldalin.onkioskfsr.trade.TradeManager;
import com.eldalin.onkioskfsr.ui.view.LoadDialog;
import com.eldalin.onkioskfsr.util.ToastUtils;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OrderOperationActivity extends FullScreenActivity {

    private LinearLayout mBackView;
    private TextView mTitleView;
    private TextView mBindInfoView;
    private TextView mConfirmTextView;
    private View mCheckButton;
    private ListView mOperationListView;
    private TextView mHintTextView;
    /**
     * Read from the intent in initTitleAndConfirmText(). Every branch in the click handlers, the
     * list setup and the hint compares against it, so it must be set before initListView() runs.
     */
    private TradeItemOperationType mOperationType;
    /**
     * Re-read from the list view before each use, because the adapter is only created in
     * initListView() and can be replaced.
     */
    private BaseAdapter mBaseAdapter;
    private BroadcastReceiver mReceiver;
    /**
     * Result code set after a successful modify, cook or remind.
     */
    public static final int RESULT_COMPLETE = 2000;
    /**
     * Result code set only by doPrepareDish(), so the caller can tell that the prepare flags on
     * SelectedDishManager's items were changed locally.
     */
    public static final int RESULT_COMPLETE_PREPARE = 3000;
    private CheckBox mCheckBox;
    private View mBottomLayout, mLineView;
    /**
     * Number of rows shown in the hint. It is set to the list size when the list loads, then to
     * the adapter's selected count once an option adapter exists.
     */
    private int mDataSize = 0;
    /**
     * Shared by every request path. It is shown before a call and dismissed in that call's
     * listeners.
     */
    private LoadDialog progressDialog;
    // Message 100 carries the dishes to add after a subtract-and-add modification
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    List<DishTradeItem> addList = (List<DishTradeItem>) msg.obj;
                    addDish(addList);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_operation);
        // Views must be bound before initEvent() attaches listeners and before process() fills
        // them.
        initView();
        initEvent();
        process();
    }


    private void initView() {
        mTitleView = (TextView) findViewById(R.id.operation_title);
        mBindInfoView = (TextView) findViewById(R.id.bind_info);
        mConfirmTextView = (TextView) findViewById(R.id.confirmText);
        mHintTextView = (TextView) findViewById(R.id.hintText);
        mOperationListView = (ListView) findViewById(R.id.dish_list);
        mBackView = (LinearLayout) findViewById(R.id.back);
        mCheckButton = findViewById(R.id.shopping_cart_check);
        mBottomLayout = findViewById(R.id.ll_bottom);
        mLineView = findViewById(R.id.v_line);
        mCheckBox = (CheckBox) findViewById(R.id.checkBox);
    }


    private void initEvent() {
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving modify mode discards the shared dish selection. The other modes leave it
                // intact.
                if (mOperationType == TradeItemOperationType.MODIFY) {
                    SelectedDishManager.getInstance().clear();
                } else if (mOperationType == TradeItemOperationType.PREPARE) {

                }
                finish();
            }
        });

        setCheckAllEvent();

        mCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is fetched at click time because initListView() may have set it, or
                // set none if the list was empty.
                mBaseAdapter = (BaseAdapter) mOperationListView.getAdapter();
                // Dispatch by operation. An unknown or null type does nothing.
                if (mOperationType == TradeItemOperationType.MODIFY) {
                    doModify();
                } else if (mOperationType == TradeItemOperationType.PREPARE) {
                    doPrepareDish();
                } else if (mOperationType == TradeItemOperationType.COOK) {
                    doCookingDish();
                } else if (mOperationType == TradeItemOperationType.REMIND) {
                    doHurryDish();
                }
            }
        });
    }

    private void setCheckAllEvent() {
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBox();
            }
        });
        // The whole bottom row acts as the checkbox. It flips the box by hand, since a click on
        // the row does not toggle it the way a direct click on the CheckBox does, and then applies
        // the same logic.
        mBottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckBox.isChecked()) {
                    mCheckBox.setChecked(false);
                } else {
                    mCheckBox.setChecked(true);
                }
                clickBox();
            }
        });
    }

    /**
     * Applies the select-all state to every row of the option adapter. Checking marks each item
     * with REMIND in remind mode, or with prepare flag YES otherwise. Unchecking clears both the
     * flag and the op type, so one path serves every mode. The adapter is cast to
     * OrderOperationByOptionAdapter, which initListView() only creates for the non-modify modes,
     * where the bottom row stays visible.
     */
    private void clickBox() {
        boolean isChecked = mCheckBox.isChecked();
        OrderOperationByOptionAdapter optionAdapter = (OrderOperationByOptionAdapter) mOperationListView.getAdapter();
        for (DishTradeItem tradeItem : optionAdapter.getTradeData()) {
            if (isChecked) {
                if (mOperationType == TradeItemOperationType.REMIND) {
                    tradeItem.setOpType(TradeItemOperationType.REMIND);
                } else {
                    tradeItem.setPrepareFlag(PrepareDishFlag.YES);
                }
            } else {
                tradeItem.setPrepareFlag(PrepareDishFlag.NO);
                tradeItem.setOpType(null);
            }
        }
        // Redraws the rows so the per-row check states match the new flags.
        optionAdapter.notifyDataSetChanged();
    }

    private void process() {
        // Resets the manager's selection map before any list is built from it.
        OrderOperationManager.getInstance().initSelectedItemMap();
        // The dialog must exist before any request can call show().
        initProgressDialog(this);
        // Sets mOperationType, which the following steps depend on. If the extra is missing this
        // calls finish(), but the remaining steps still run in this call.
        initTitleAndConfirmText();
        initWaiterAndTableInfo();
        initListView();
        // Runs after initListView() because the hint reads the selected count from the adapter
        // just set.
        initTextHint();
        // Registered last. onDestroy() unregisters it, and that works because this step runs even
        // when an earlier step has called finish().
        registerChangeListReceiver();
    }

    /**
     * Sends the adapter's chosen items as a cook request. The dialog is shown in onStart and
     * dismissed in onFinish, so it brackets the whole request. A success finishes with
     * RESULT_COMPLETE. A not-ok body or a transport failure shows the save-failed toast. An empty
     * selection sends nothing.
     */
    private void doCookingDish() {
        OrderOperationByOptionAdapter modifyAdapter = (OrderOperationByOptionAdapter) mBaseAdapter;
        List<TradeItem> list = modifyAdapter.getItems();
        if (list.size() > 0) {
            OrderOperationManager.getInstance().doCookingDish(this, list, new OnResponseListener<ResponseObject<String>>() {
                @Override
                public void onStart(int what) {
                    progressDialog.show();
                }

                @Override
                public void onSucceed(int what, Response<ResponseObject<String>> response) {
                    // A null response shows nothing, but onFinish still dismisses the dialog.
                    if (response != null) {
                        if (ResponseObject.isOk(response.get())) {
                            ToastUtils.showToast(R.string.cook_success);
                            setResult(RESULT_COMPLETE);
                            finish();
                        } else {
                            ToastUtils.showToast(R.string.trade_evaluate_save_data_fail);
                        }
                    }
                }

                @Override
                public void onFailed(int what, Response<ResponseObject<String>> response) {
                    ToastUtils.showToast(R.string.trade_evaluate_save_data_fail);
                }

                @Override
                public void onFinish(int what) {
                    progressDialog.dismiss();
                }
            });
        } else {
            ToastUtils.showToast(R.string.not_dishcook_empty);
        }
    }

    /**
     * Same flow as doCookingDish for remind, except the dialog is shown before the request starts.
     * A not-ok body shows the server's message when it is non-empty, falling back to the generic
     * save-failed text.
     */
    private void doHurryDish() {
        OrderOperationByOptionAdapter modifyAdapter = (OrderOperationByOptionAdapter) mBaseAdapter;
        List<TradeItem> list = modifyAdapter.getItems();
        if (list.size() > 0) {
            progressDialog.show();
            OrderOperationManager.getInstance().doHurryDish(this, list, new OnResponseListener<ResponseObject<String>>() {
                @Override
                public void onStart(int what) {
                }

                @Override
                public void onSucceed(int what, Response<ResponseObject<String>> response) {
                    if (response != null) {
                        if (ResponseObject.isOk(response.get())) {
                            ToastUtils.showToast(R.string.hurry_success);
                            setResult(RESULT_COMPLETE);
                            finish();
                        } else {
                            String msg = response.get().getMessage();
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.showToast(response.get().getMessage());
                            } else {
                                ToastUtils.showToast(R.string.trade_evaluate_save_data_fail);
                            }
                        }
                    } else {
                        ToastUtils.showToast(R.string.trade_evaluate_save_data_fail);
                    }
                }

                @Override
                public void onFailed(int what, Response<ResponseObject<String>> response) {
                }

                @Override
                public void onFinish(int what) {
                    progressDialog.dismiss();
                }
            });
        } else {
            ToastUtils.showToast(R.string.not_hurry_empty);
        }
    }

    /**
     * Applies prepare without a network call. The rows are deep clones of SelectedDishManager's
     * items, so nothing is written until confirm. At least one row must be YES. Then each shared
     * item takes the flag of the clone with the same uuid. Example: three selected dishes with the
     * second unticked gives count 2, so the shared items end as YES, NO, YES. A shared item with
     * no matching uuid keeps its flag.
     */
    private void doPrepareDish() {
        OrderOperationByOptionAdapter modifyAdapter = (OrderOperationByOptionAdapter) mBaseAdapter;
        List<DishTradeItem> list = modifyAdapter.getTradeData();
        int count = 0;
        for (DishTradeItem tradeItem : list) {
            if (tradeItem.getPrepareFlag() == PrepareDishFlag.YES) {
                count++;
            }
        }
        if (count > 0) {
            for (DishTradeItem tradeItem : SelectedDishManager.getInstance().getSelectedItems()) {
                for (DishTradeItem dishTradeItem : list) {
                    if (dishTradeItem.getUuid().equals(tradeItem.getUuid())) {
                        tradeItem.setPrepareFlag(dishTradeItem.getPrepareFlag());
                        break;
                    }
                }
            }
            setResult(RESULT_COMPLETE_PREPARE);
            finish();
        } else {
            ToastUtils.showToast(R.string.not_dishjq_empty);
        }
    }

    /**
     * Hands the edited rows to OrderOperationManager, which sorts the changes into added and
     * retreated dishes and calls back once. Additions go straight to addDish. Retreats, and
     * retreats with additions, go through subtractDish, which passes the additions on to run after
     * the minus succeeds. A null or empty list only shows a toast.
     */
    private void doModify() {
        OrderOperationByModifyAdapter modifyAdapter = (OrderOperationByModifyAdapter) mBaseAdapter;
        List<DishTradeItem> list = modifyAdapter.getTradeData();
        if (list != null && list.size() > 0) {
            OrderOperationManager.getInstance().doOperationModify(list, new OrderOperationManager.IModifyResultCallback() {
                @Override
                public void add(List<DishTradeItem> addList) {
                    addDish(addList);
                }

                @Override
                public void subtract(List<DishTradeItem> retreatList) {
                    subtractDish(retreatList, null);
                }

                @Override
                public void subtractAndAdd(List<DishTradeItem> addList, List<DishTradeItem> retreatList) {
                    subtractDish(retreatList, addList);
                }
            });
        } else {
            ToastUtils.showToast(R.string.not_dish_empty);
        }
    }

    /**
     * Builds the after-retreat copy of each retreated dish and submits the minus request. addList
     * is null for a plain subtract. Otherwise it is held in the response listener and added once
     * the minus succeeds.
     */
    private void subtractDish(List<DishTradeItem> retreatList, final List<DishTradeItem> addList) {
        progressDialog.show();
        try {
            OrderOperationByModifyAdapter modifyAdapter = (OrderOperationByModifyAdapter) mBaseAdapter;
            List<DishTradeItem> newItems = new ArrayList<>();
            // Each adapter row matched to a retreat entry by uuid yields one new item. Rows with
            // no match are not sent.
            for (DishTradeItem tradeItem : modifyAdapter.getTradeData()) {
                for (DishTradeItem sub : retreatList) {
                    if (tradeItem.getUuid().equals(sub.getUuid())) {
                        DishTradeItem newItem = (DishTradeItem) tradeItem.deepClone();
                        // For combos, the retreat entry's own clone is used, likely to keep its
                        // child items, but the quantity comes from the edited row.
                        if (newItem instanceof ComboTradeItem) {
                            newItem = (DishTradeItem) sub.deepClone();
                            newItem.setQuantity(tradeItem.getQuantity());
                        }
                        BigDecimal subQ = sub.getQuantity();
                        BigDecimal subReturn = sub.getReturnQuantity();
                        newItem.setParentId(sub.getParentId());
                        // When the retreat entry's quantity plus its return quantity is zero, the
                        // new item is sent with quantity zero. Example: quantity 0 and return 0
                        // give 0, so the copy's quantity becomes 0 whatever the row held. Quantity
                        // 1 and return 0 keep the copied quantity.
                        if (subQ.add(subReturn).compareTo(BigDecimal.ZERO) == 0) {
                            newItem.setQuantity(BigDecimal.ZERO);
                        }
                        newItems.add(newItem);
                    }
                }
            }
            TradeManager.getInstance().orderMinusDish(retreatList, newItems, getMinusListener(addList));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initProgressDialog(Context context) {
        progressDialog = new LoadDialog(context);
        progressDialog.setText(R.string.please_wait);
        // Not cancelable, so the user cannot dismiss it while a request is running.
        progressDialog.setCancelable(false);
    }

    private void initTitleAndConfirmText() {
        // The intent must carry a serializable "OperationType" extra. Without it the activity
        // shows the empty-dish toast and finishes.
        if (getIntent() != null && getIntent().getSerializableExtra("OperationType") != null) {
            mOperationType = (TradeItemOperationType) getIntent().getSerializableExtra("OperationType");
            String titleText = "";
            if (mOperationType == TradeItemOperationType.MODIFY) {
                titleText = getString(R.string.order_modify_text);
            } else if (mOperationType == TradeItemOperationType.PREPARE) {
                titleText = getString(R.string.order_rouse_text);
            } else if (mOperationType == TradeItemOperationType.COOK) {
                titleText = getString(R.string.order_open_text);
            } else if (mOperationType == TradeItemOperationType.REMIND) {
                titleText = getString(R.string.order_urge_text);
            }
            mTitleView.setText(titleText);
            // The confirm label is the operation_confirm format with the title as its argument. An
            // unmatched type leaves both the title and the label built from an empty string.
            String confirmText = String.format(getString(R.string.operation_confirm), titleText);
            mConfirmTextView.setText(confirmText);
        } else {
            ToastUtils.showToast(R.string.not_dish_empty);
            finish();
        }
    }

    /**
     * Rebuilds the hint from the current count and colours that count red. It runs once at
     * start-up and again from the adapter's notify callback on every selection change. In modify
     * mode the adapter is not an option adapter, so the count stays the loaded list size.
     */
    private void initTextHint() {
        mBaseAdapter = (BaseAdapter) mOperationListView.getAdapter();
        if (mBaseAdapter != null && mBaseAdapter instanceof OrderOperationByOptionAdapter) {
            OrderOperationByOptionAdapter modifyAdapter = (OrderOperationByOptionAdapter) mBaseAdapter;
            mDataSize = modifyAdapter.getSelectNum();
        }
        // The red span starts at index 3 for the option modes and at index 1 for modify, and runs
        // for one character more than the count's digits. Example: a count of 12 outside English
        // gives the span 3 to 6. In English it starts at 0 and ends at the digit count, 0 to 2, so
        // the number leads the English text.
        int startSize = 3;
        String textHint = "";
        if (mOperationType == TradeItemOperationType.MODIFY) {
            startSize = 1;
            textHint = String.format(getString(R.string.operation_modify_hint), String.valueOf(mDataSize));
        } else if (mOperationType == TradeItemOperationType.PREPARE) {
            textHint = String.format(getString(R.string.operation_jq_hint), String.valueOf(mDataSize));
        } else if (mOperationType == TradeItemOperationType.COOK) {
            textHint = String.format(getString(R.string.operation_cooking_hint), String.valueOf(mDataSize));
        } else if (mOperationType == TradeItemOperationType.REMIND) {
            textHint = String.format(getString(R.string.operation_hurry_hint), String.valueOf(mDataSize));
        }
        // Plural is applied by text replacement on the formatted string, so it only affects text
        // that contains "dish".
        if (mDataSize > 1) {
            textHint = textHint.replace("dish", "dishes");
        }
        // Highlight the count inside the hint text
        int endSize = startSize + 1 + String.valueOf(mDataSize).length();
        if (LanguageManager.getInstance().isCurrentLanguageEn()) {
            startSize = 0;
            endSize = String.valueOf(mDataSize).length();
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(textHint);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(0xFFFF0000);
        // The indices are not checked against the text length, so each hint string must be long
        // enough for the computed range.
        builder.setSpan(redSpan, startSize, endSize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mHintTextView.setText(builder);
    }

    private void initWaiterAndTableInfo() {
        // The dash is the placeholder used when no table or waiter is known.
        String tableName = "——";
        String waiterName = getLocalWaiterInfo();
        // The table comes from application-wide state, not from the intent.
        TableInfoUI mTabInfoBean = DinnerApplication.getInstance().getTabInfo();
        if (mTabInfoBean != null) {
            String name = mTabInfoBean.getTableName();
            if (!TextUtils.isEmpty(name)) {
                tableName = name;
            }
        }
        mBindInfoView.setText(String.format(getString(R.string.table_title), tableName, waiterName));
    }

    private String getLocalWaiterInfo() {
        UserInfo info = UserInfo.getWaiterInfo();
        return info != null ? info.userName : "——";
    }

    /**
     * Picks the loader and adapter for the mode. Modify mode hides the select-all row and its
     * divider, since it uses OrderOperationByModifyAdapter, which has no bulk selection. An
     * unmatched type leaves the list without an adapter.
     */
    private void initListView() {
        if (mOperationType == TradeItemOperationType.MODIFY) {
            loadModifyListView();
            mBottomLayout.setVisibility(View.GONE);
            mLineView.setVisibility(View.GONE);
        } else if (mOperationType == TradeItemOperationType.PREPARE) {
            loadRouseListView();
        } else if (mOperationType == TradeItemOperationType.COOK) {
            loadCookDishListView();
        } else if (mOperationType == TradeItemOperationType.REMIND) {
            loadHurryListView();
        }
    }

    /**
     * Remind rows come from the manager. An empty list shows a toast and finishes, but mDataSize
     * is still set afterwards, as 0.
     */
    private void loadHurryListView() {
        List<DishTradeItem> list = OrderOperationManager.getInstance().getByHurryDishData();
        if (list.size() > 0) {
            OrderOperationByOptionAdapter mAdapter = new OrderOperationByOptionAdapter(this, list,
                    TradeItemOperationType.REMIND, getSizeListener());
            mOperationListView.setAdapter(mAdapter);
        } else {
            ToastUtils.showToast(R.string.not_hurry_empty);
            finish();
        }
        mDataSize = list.size();
    }

    private void loadCookDishListView() {
        List<DishTradeItem> list = OrderOperationManager.getInstance().getByCookDishData();
        if (list.size() > 0) {
            OrderOperationByOptionAdapter mAdapter = new OrderOperationByOptionAdapter(this, list,
                    TradeItemOperationType.COOK, getSizeListener());
            mOperationListView.setAdapter(mAdapter);
        } else {
            ToastUtils.showToast(R.string.not_dishcook_empty);
            finish();
        }
        mDataSize = list.size();
    }

    /**
     * Prepare rows are deep clones of the shared selection, each pre-marked YES so every row
     * starts selected. An item whose clone fails is skipped, so the list can be shorter than the
     * selection.
     */
    private void loadRouseListView() {
        List<DishTradeItem> list = new ArrayList<>();
        for (DishTradeItem tradeItem : SelectedDishManager.getInstance().getSelectedItems()) {
            try {
                DishTradeItem newItem = (DishTradeItem) tradeItem.deepClone();
                newItem.setPrepareFlag(PrepareDishFlag.YES);
                list.add(newItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (list.size() > 0) {
            OrderOperationByOptionAdapter mAdapter = new OrderOperationByOptionAdapter(this, list,
                    TradeItemOperationType.PREPARE, getSizeListener());
            mOperationListView.setAdapter(mAdapter);
        } else {
            ToastUtils.showToast(R.string.not_dishjq_empty);
            finish();
        }
        mDataSize = list.size();
    }

    /**
     * Modify rows come from the manager. An empty result shows a toast and finishes.
     */
    private void loadModifyListView() {
        List<DishTradeItem> dishTradeList = OrderOperationManager.getInstance().getOperationByModifyData();
        if (dishTradeList.size() > 0) {
            OrderOperationByModifyAdapter mAdapter = new OrderOperationByModifyAdapter(this, dishTradeList);
            mOperationListView.setAdapter(mAdapter);
        } else {
            ToastUtils.showToast(R.string.not_dish_empty);
            finish();
        }
        mDataSize = dishTradeList.size();
    }

    /**
     * Listens for the shopping-cart-change broadcast, which other screens send after editing an
     * item, so modify mode can show the edited copy.
     */
    private void registerChangeListReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshListView();
            }
        };
        registerReceiver(mReceiver, new IntentFilter("com.eldalin.onkioskfsr.action.SHOPPING_CART_DATA_CHANGE"));
    }

    /**
     * Only acts in modify mode and only when the manager holds a pending item. It deep clones that
     * item and clears the manager's slot with null so the same edit is not applied twice. It then
     * builds a new list where the row with the same uuid is replaced by the clone, keeping the
     * order, and hands that list to the adapter.
     */
    private void refreshListView() {
        if (mOperationListView != null && mOperationListView.getAdapter() != null) {
            mBaseAdapter = (BaseAdapter) mOperationListView.getAdapter();
            if (mBaseAdapter instanceof OrderOperationByModifyAdapter) {
                DishTradeItem dishTradeItem = OrderOperationManager.getInstance().getDishTradeItem();
                if (dishTradeItem != null) {
                    OrderOperationByModifyAdapter modifyAdapter = (OrderOperationByModifyAdapter) mBaseAdapter;
                    List<DishTradeItem> datas = modifyAdapter.getTradeData();
                    List<DishTradeItem> newDatas = new ArrayList<>();
                    try {
                        DishTradeItem newDti = (DishTradeItem) dishTradeItem.deepClone();
                        // Cleared right after cloning, before the list is rebuilt.
                        OrderOperationManager.getInstance().putSingleTradeItem(null);
                        if (datas != null && datas.size() > 0) {
                            for (DishTradeItem data : datas) {
                                if (data.getUuid().equals(newDti.getUuid())) {
                                    newDatas.add(newDti);
                                } else {
                                    newDatas.add(data);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    modifyAdapter.refreshListData(newDatas);
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared operation state so the next screen starts fresh. Unregistering pairs
        // with the registration in process().
        OrderOperationManager.getInstance().clear();
        unregisterReceiver(mReceiver);
    }


    /**
     * Passes the additions through the manager, which returns the list to submit, and sends it as
     * an add-dish order. getAddListener() dismisses the dialog on every outcome.
     */
    private void addDish(List<DishTradeItem> addList) {
        progressDialog.show();
        List<DishTradeItem> newList = OrderOperationManager.getInstance().addDishData(addList);
        TradeManager.getInstance().tradeAddDishByOperation(getAddListener(), newList);
    }

    /**
     * Handles the minus response for subtractDish. On success with pending additions, it reloads
     * the trade first and then posts message 100 with a 1500 ms delay so addDish runs on the
     * refreshed data. The dialog is dismissed in between and shown again by addDish. Success with
     * nothing to add finishes with RESULT_COMPLETE. A not-ok or null response shows the server
     * message when present, otherwise the server-error text.
     */
    private OnResponseListener<ResponseObject> getMinusListener(final List<DishTradeItem> addList) {
        OnResponseListener<ResponseObject> listener = new OnResponseListener<ResponseObject>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, final Response<ResponseObject> response) {
                if (response != null) {
                    ResponseObject<String> responseObject = response.get();
                    if (ResponseObject.isOk(responseObject)) {
                        // addList is the retreat-and-add case. Null or empty means a plain
                        // subtract.
                        if (addList != null && addList.size() > 0) {
                            TradeManager.getInstance().refreshData(new TradeManager.TradeRefreshListener() {
                                @Override
                                public void onSuccess(TradeDetailResp tradeDetailResp) {
                                    Message msg = Message.obtain();
                                    msg.obj = addList;
                                    msg.what = 100;
                                    // Message 100 is the code the mHandler switch handles. The
                                    // list travels in msg.obj and is cast back to
                                    // List<DishTradeItem> there.
                                    mHandler.sendMessageDelayed(msg, 1500);
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void onFailed(String message) {

                                }

                                @Override
                                public void onTradeNotExist() {

                                }
                            });
                        } else {
                            progressDialog.dismiss();
                            ToastUtils.showToast(R.string.modify_success);
                            setResult(RESULT_COMPLETE);
                            finish();
                        }
                    } else {
                        progressDialog.dismiss();
                        if (response != null && response.get() != null && !TextUtils.isEmpty(response.get().getMessage())) {
                            ToastUtils.showToast(response.get().getMessage());
                        } else {
                            ToastUtils.showToast(R.string.server_error);
                        }
                    }
                } else {
                    progressDialog.dismiss();
                    if (response != null && response.get() != null && !TextUtils.isEmpty(response.get().getMessage())) {
                        ToastUtils.showToast(response.get().getMessage());
                    } else {
                        ToastUtils.showToast(R.string.server_error);
                    }
                }
            }

            // A transport failure ends the operation with the dialog dismissed and the generic
            // server-error toast.
            @Override
            public void onFailed(int what, Response<ResponseObject> response) {
                Log.i("txg", "onFailed: ");
                progressDialog.dismiss();
                ToastUtils.showToast(R.string.server_error);
            }

            @Override
            public void onFinish(int what) {

            }
        };
        return listener;
    }

    /**
     * Listener for the add-dish order. Every callback dismisses the dialog, and only onSuccess
     * finishes the activity with RESULT_COMPLETE. A failure shows the message passed in, and a
     * failed table opening shows its own toast.
     */
    private TradeManager.TradeOrderingListener getAddListener() {
        TradeManager.TradeOrderingListener listener = new TradeManager.TradeOrderingListener() {
            @Override
            public void onSuccess() {
                progressDialog.dismiss();
                ToastUtils.showToast(R.string.modify_success);
                setResult(RESULT_COMPLETE);
                finish();
            }

            @Override
            public void onFailed(String message) {
                progressDialog.dismiss();
                ToastUtils.showToast(message);
            }

            @Override
            public void onOpenTableFailed() {
                progressDialog.dismiss();
                ToastUtils.showToast(R.string.open_table_failed);
            }

            @Override
            public void onDuplicatedOrdering() {
                progressDialog.dismiss();
                Log.d("zjc", "onDuplicatedOrdering");
            }
        };
        return listener;
    }

    /**
     * Callback the option adapters call on every selection change. It rebuilds the hint with the
     * new selected count. It ticks the select-all box only when every row is selected and unticks
     * it otherwise. Example: 4 rows with 3 selected unticks it, and ticking the last row ticks it.
     */
    public OrderOperationByOptionAdapter.INotifyCallback getSizeListener() {
        OrderOperationByOptionAdapter.INotifyCallback callback = new OrderOperationByOptionAdapter.INotifyCallback() {
            @Override
            public void notity() {
                initTextHint();

                mBaseAdapter = (BaseAdapter) mOperationListView.getAdapter();
                if (mBaseAdapter != null && mBaseAdapter instanceof OrderOperationByOptionAdapter) {
                    OrderOperationByOptionAdapter modifyAdapter = (OrderOperationByOptionAdapter) mBaseAdapter;
                    if (modifyAdapter.getTradeData().size() != modifyAdapter.getSelectNum()) {
                        mCheckBox.setChecked(false);
                    } else {
                        mCheckBox.setChecked(true);
                    }
                }

            }
        };
        return callback;
    }


}
