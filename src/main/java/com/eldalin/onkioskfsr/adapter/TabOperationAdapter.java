/*
 * Backs the table list of TableOperationActivity with one row per TableInfoUI, choosing a row
 * layout from the table status: occupied single-order, occupied multi-order, done, or empty.
 * getView resets the layouts, shows the one that fits, fills it from the table's trade labels and
 * attaches click listeners. The listeners share state across all rows through each item's
 * clickItem flag and clickIndex; they clear the flags with initClickItemState and redraw through
 * notifyDataSetChanged. Action clicks store the table on DinnerApplication, refresh trade data
 * through TradeManager, then open OrderDishActivity or ShoppingCartActivity for a result. The
 * adapter also reports the absolute screen bounds of the area labels and of the removal layout.
 */
package com.eldalin.onkioskfsr.adapter;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.callwaiter.CallWaiterManager;
import com.eldalin.onkioskfsr.common.AreaPoint;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.DishCache;
import com.eldalin.onkioskfsr.common.DishCache.OnDishCacheInitListener;
import com.eldalin.onkioskfsr.common.TableOperationManager;
import com.eldalin.onkioskfsr.common.entity.base.ResponseObject;
import com.eldalin.onkioskfsr.common.entity.enums.TableStatus;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableInfoUI;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeDetailResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeLableListResp.TradeLabel;
import com.eldalin.onkioskfsr.customer.CustomerManager;
import com.eldalin.onkioskfsr.init.loader.OnDataLoader;
import com.eldalin.onkioskfsr.trade.SelectedDishManager;
import com.eldalin.onkioskfsr.trade.TradeManager;
import com.eldalin.onkioskfsr.trade.TradeManager.TradeRefreshListener;
import com.eldalin.onkioskfsr.ui.OrderDishActivity;
import com.eldalin.onkioskfsr.ui.ShoppingCartActivity;
import com.eldalin.onkioskfsr.ui.TableOperationActivity;
import com.eldalin.onkioskfsr.ui.view.NumberInputDialog;
import com.eldalin.onkioskfsr.ui.view.NumberInputDialog.OpenCallBack;
import com.eldalin.onkioskfsr.util.ToastUtils;
import com.eldalin.onkioskfsr.util.Utils;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

public class TabOperationAdapter extends BaseAdapter {
    /**
     * The caller's list reference is kept and returned by getTabDataList, so the adapter and the
     * caller see the same entries and the same click flags.
     */
    private List<TableInfoUI> mTabDataList;
    private TableOperationActivity mContext;
    /**
     * One instance is reused: getAreaLayoutXYList clears and refills it on every call, so a list
     * returned earlier changes when the method is called again.
     */
    private List<AreaPoint> areaList = new ArrayList<AreaPoint>();
    private LinearLayout linearAreaLayout;
    private RelativeLayout rlTabDel;

    public TabOperationAdapter(TableOperationActivity context, List<TableInfoUI> list, LinearLayout mLl_tabarea,
            RelativeLayout mRlTabDel) {
        mContext = context;
        mTabDataList = list;
        this.linearAreaLayout = mLl_tabarea;
        this.rlTabDel = mRlTabDel;
    }



    /** 区域的坐标集合 */
    public List<AreaPoint> getAreaLayoutXYList() {
        // Every child of the area layout is cast to TextView. Each box uses the child's own
        // top-left corner and height but the whole container's width. For example, a child at (10,
        // 200) with height 50 in a 120-pixel-wide container gives AreaPoint(10, 200, i, 130, 250),
        // where i is the child index.
        areaList.clear();
        for (int i = 0; i < linearAreaLayout.getChildCount(); i++) {
            TextView textView = (TextView) linearAreaLayout.getChildAt(i);
            int width = linearAreaLayout.getWidth();
            int height = textView.getHeight();
            int[] location = Utils.getAbsXY(textView);
            AreaPoint point = new AreaPoint(location[0], location[1], i, (location[0] + width), (location[1] + height));
            areaList.add(point);
        }
        return areaList;
    }

    /** 清除桌台的坐标Y集合,长度为2, location[0]:top, location[1]:bottom */
    public int[] getTabDelLayoutY() {
        // Only the vertical span is returned. For example, a layout whose top is at 600 with
        // height 80 gives {600, 680}.
        int[] location = Utils.getAbsXY(rlTabDel);
        int left = location[0];
        int top = location[1];
        return new int[] { top, (top + rlTabDel.getHeight()) };
    }

    public List<TableInfoUI> getTabDataList() {
        return mTabDataList;
    }

    @Override
    public int getCount() {
        return mTabDataList.size();
    }

    @Override
    public TableInfoUI getItem(int position) {
        return mTabDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot in the list rather than a
        // particular table.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Row views are recycled, so every visibility, text and listener a row may show has to be
        // set again on each call, or values from the previous table remain.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_operation_tab, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TableInfoUI itemData = getItem(position);

        List<TradeLabel> labels = itemData.getLabelList();

        // The people count adds up every label on the table, not only the selected one. Labels
        // with 2 and 3 people at a 6-seat table display "5/6".
        int peopleCount = getPeopleCount(labels);

        viewHolder.tableName.setText(itemData.getTableName());
        viewHolder.tablePerson.setText(peopleCount + "/" + itemData.getTablePersonCount());

        // This must run before disposeItemView, which picks its branch from the layout visibility
        // set here.
        initItemViewVisible(itemData, viewHolder);

        TradeLabel label = null;

        // clickIndex must be a valid index into the labels. With no labels the label stays null,
        // and only the single-order branch checks for that.
        if (labels.size() > 0) {
            label = labels.get(itemData.getClickIndex());
        }

        disposeItemView(viewHolder, itemData, labels, label);

        return convertView;
    }

    private int getPeopleCount(List<TradeLabel> labels) {
        int peopleCount = 0;
        for (TradeLabel tll : labels) {
            peopleCount += tll.getTradePeopleCount();
        }
        return peopleCount;
    }

    private void disposeItemView(ViewHolder viewHolder, TableInfoUI itemData, List<TradeLabel> labels,
            TradeLabel label) {
        // The branches follow whichever layout initItemViewVisible made visible. The multi-order
        // branch dereferences label without a check, so an occupied table shown in multi-order
        // mode needs at least one label.
        if (viewHolder.llMultiLayout.getVisibility() == View.VISIBLE) {

            // The highlight is hidden first because a recycled view may still show it;
            // setTabLayoutBg shows it again only for the clicked table.
            viewHolder.multiImgBackground.setVisibility(View.GONE);

            initMultiLayout(viewHolder, itemData, labels);

            viewHolder.tvMultiPrice.setText(mContext.getString(R.string.money_unit) + label.getTradeAmount());
            viewHolder.tvMultiPerson.setText(label.getTradePeopleCount() + "");
            viewHolder.tvMultiMin.setText(Utils.distanceTiem(label.getTradeServerCreateTime()));

            // One listener serves both buttons; MyOpertionClick tells them apart by view id.
            MyOpertionClick click = new MyOpertionClick(itemData, label);
            viewHolder.tvMultiAddDish.setOnClickListener(click);
            viewHolder.tvMultiAccounts.setOnClickListener(click);
            viewHolder.flMultiLayoutContent.setOnClickListener(new TableClick(itemData));
            viewHolder.tvMultiPerson.setOnClickListener(new ModifyPersonClick(label.getTradePeopleCount(), label));
        } else if (viewHolder.singleTabLayout.getVisibility() == View.VISIBLE) {
            // When an occupied table has no labels, the single layout's fields and listeners are
            // left as they are.
            if (label != null) {
                viewHolder.tvCode.setText("No." + label.getSerialNumber());
                viewHolder.tvPrice.setText(mContext.getString(R.string.money_unit) + label.getTradeAmount());
                viewHolder.tvPerson.setText(label.getTradePeopleCount() + "");
                viewHolder.tvMin.setText(Utils.distanceTiem(label.getTradeServerCreateTime()));

                // The highlight is hidden and then shown again only for the clicked table, so a
                // recycled row never keeps another table's highlight.
                viewHolder.singleBackgroundView.setVisibility(View.GONE);
                if (itemData.isClickItem()) {
                    viewHolder.singleBackgroundView.setVisibility(View.VISIBLE);
                }

                MyOpertionClick click = new MyOpertionClick(itemData, label);
                viewHolder.tvAddDish.setOnClickListener(click);
                viewHolder.tvAccounts.setOnClickListener(click);
                viewHolder.singleTabLayout.setOnClickListener(new TableClick(itemData));
                viewHolder.tvPerson.setOnClickListener(new ModifyPersonClick(label.getTradePeopleCount(), label));
            }
        } else if (viewHolder.newTabLayout.getVisibility() == View.VISIBLE) {
            viewHolder.newTabLayout.setOnClickListener(new NewOrderClick(itemData));
        } else if (viewHolder.clearTabLayout.getVisibility() == View.VISIBLE) {
            viewHolder.clearTabLayout.setOnClickListener(new ClearTabClick(itemData));
        }
    }

    private void initMultiLayout(ViewHolder viewHolder, TableInfoUI itemData, List<TradeLabel> labels) {
        createTopTab(viewHolder, itemData, labels, 0);
        setTabLayoutBg(itemData, viewHolder);
    }


    private void setTabLayoutBg(TableInfoUI itemData, ViewHolder viewHolder) {

        // Selected tabs 0, 1 and 2 each get their own content background variant. Any other index
        // leaves the background as it was.
        switch (itemData.getClickIndex()) {
        case 0:
            viewHolder.flMultiLayoutContent.setBackgroundResource(R.drawable.shape_blue_topleft_none);
            break;
        case 1:
            viewHolder.flMultiLayoutContent.setBackgroundResource(R.drawable.shape_blue);
            break;
        case 2:
            viewHolder.flMultiLayoutContent.setBackgroundResource(R.drawable.shape_blue_topright_none);
            break;

        default:
            break;
        }


        // The highlight overlay appears only when the whole table is selected, and it uses the
        // variant that matches the selected tab.
        if (itemData.isClickItem()) {
            viewHolder.multiImgBackground.setVisibility(View.VISIBLE);

            switch (itemData.getClickIndex()) {
            case 0:
                viewHolder.multiImgBackground.setBackgroundResource(R.drawable.shape_table_click_bg_lefttop);
                break;
            case 1:
                viewHolder.multiImgBackground.setBackgroundResource(R.drawable.shape_table_click_bg);
                break;

            case 2:
                viewHolder.multiImgBackground.setBackgroundResource(R.drawable.shape_table_click_bg_right);
                break;

            default:
                break;
            }

        }
    }

    /**
     * Label tabs occupy children 0, 1 and 3 of llAddTrade; child 2 is skipped. With one label,
     * child 1 is gone and child 3 is invisible but keeps its space. With two labels, child 3 is
     * gone. With three, all three are shown and the add-order button is hidden, so a table can
     * gain no further order here. Any other size leaves the visibilities as they were.
     */
    private void createTopTab(ViewHolder viewHolder, TableInfoUI itemData, List<TradeLabel> labels, final int itemWidth) {
        int size = labels.size();

        switch (size) {
        case 1:
            viewHolder.llAddTrade.getChildAt(0).setVisibility(View.VISIBLE);
            viewHolder.llAddTrade.getChildAt(1).setVisibility(View.GONE);
            viewHolder.llAddTrade.getChildAt(3).setVisibility(View.INVISIBLE);
            viewHolder.ivAddNewOrder.setVisibility(View.VISIBLE);
            break;
        case 2:
            viewHolder.llAddTrade.getChildAt(0).setVisibility(View.VISIBLE);
            viewHolder.llAddTrade.getChildAt(1).setVisibility(View.VISIBLE);
            viewHolder.llAddTrade.getChildAt(3).setVisibility(View.GONE);
            viewHolder.ivAddNewOrder.setVisibility(View.VISIBLE);
            break;
        case 3:
            viewHolder.llAddTrade.getChildAt(0).setVisibility(View.VISIBLE);
            viewHolder.llAddTrade.getChildAt(1).setVisibility(View.VISIBLE);
            viewHolder.llAddTrade.getChildAt(3).setVisibility(View.VISIBLE);
            viewHolder.ivAddNewOrder.setVisibility(View.GONE);
            break;


        default:
            break;
        }
        for (int i = 0; i < labels.size(); i++) {
            int index = i;

            // The third label (i == 2) goes to child 3 because child 2 is not a label tab.
            if (i == 2) {
                index += 1;
            }
            final TextView text = (TextView) viewHolder.llAddTrade.getChildAt(index);

            TradeLabel label = labels.get(i);
            text.setText("No." + label.getSerialNumber());
            // The tag holds the label index, not the child index, so the click handler can store
            // it directly as clickIndex.
            text.setTag(i);

            // The selected tab gets the selected background, which is replaced by a stronger one
            // when the whole table is also clicked.
            if (i == itemData.getClickIndex()) {
                text.setBackgroundResource(R.drawable.table_top_number_sel);

                if (itemData.isClickItem()) {
                    text.setBackgroundResource(R.drawable.select_tabtop_bg);
                }
            } else {
                text.setBackgroundResource(R.drawable.table_top_number);
            }
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking a tab clears clickItem on every table, so afterwards no table is
                    // highlighted; only the selected order on this table changes before the
                    // redraw.
                    initClickItemState();
                    int clickTag = (Integer) text.getTag();
                    itemData.setClickIndex(clickTag);
                    notifyDataSetChanged();
                }
            });
        }

        // The add-order button starts the same new-order flow as an empty table.
        viewHolder.ivAddNewOrder.setOnClickListener(new NewOrderClick(itemData));
    }

    /**
     * All four layouts are hidden first so that a recycled row shows only one. A status other than
     * the three handled here leaves the row showing only its name and count.
     */
    private void initItemViewVisible(TableInfoUI itemData, ViewHolder viewHolder) {
        viewHolder.singleTabLayout.setVisibility(View.GONE);
        viewHolder.clearTabLayout.setVisibility(View.GONE);
        viewHolder.newTabLayout.setVisibility(View.GONE);
        viewHolder.llMultiLayout.setVisibility(View.GONE);

        if (itemData.getTableStatus() == TableStatus.OCCUPIED) {
            // Rendering marks an occupied table as selected on the data item itself, not only on
            // the view.
            itemData.setSel(true);
            // Whether an occupied table shows the multi-order or single-order layout is decided by
            // one global TableOperationManager setting, not per table.
            if (TableOperationManager.getInstance().isTableMultiOrder()) {
                viewHolder.llMultiLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.singleTabLayout.setVisibility(View.VISIBLE);
            }
        } else if (itemData.getTableStatus() == TableStatus.DONE) {
            viewHolder.clearTabLayout.setVisibility(View.VISIBLE);
        } else if (itemData.getTableStatus() == TableStatus.EMPTY) {
            viewHolder.newTabLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up every child view once per inflated row; getView reuses the holder from the view
     * tag.
     */
    public class ViewHolder {
        public TextView tableName;
        public TextView tablePerson;
        public RelativeLayout newTabLayout;
        public View newTvTable;
        public View newImgTable;
        public RelativeLayout clearTabLayout;
        public View clearIvTable;
        public View clearTvTable;
        public FrameLayout singleTabLayout;
        public LinearLayout singleBackgroundView;
        public TextView tvAddDish;
        public TextView tvAccounts;
        public TextView tvCode;
        public TextView tvPrice;
        public TextView tvPerson;
        public TextView tvMin;
        public LinearLayout llMultiLayout;
        public FrameLayout flMultiLayoutContent;
        public LinearLayout multiImgBackground;
        public TextView tvMultiAddDish;
        public TextView tvMultiAccounts;
        public LinearLayout llAddTrade;
        public View ivAddNewOrder;
        public TextView tvMultiPerson;
        public TextView tvMultiMin;
        public TextView tvMultiPrice;

        public ViewHolder(View convertView) {
            tableName = (TextView) convertView.findViewById(R.id.tableName);
            tablePerson = (TextView) convertView.findViewById(R.id.tablePerson);
            newTabLayout = (RelativeLayout) convertView.findViewById(R.id.rlNewTabLayout);
            newTvTable = convertView.findViewById(R.id.tvNewOrderText);

            newImgTable = convertView.findViewById(R.id.ivNewTab);
            clearTabLayout = (RelativeLayout) convertView.findViewById(R.id.rlClearTabLayout);
            clearIvTable = convertView.findViewById(R.id.ivClearTab);
            clearTvTable = convertView.findViewById(R.id.tvClearTab);

            singleTabLayout = (FrameLayout) convertView.findViewById(R.id.flSingleLayout);
            singleBackgroundView = (LinearLayout) convertView.findViewById(R.id.singleImgBackground);
            tvAddDish = (TextView) convertView.findViewById(R.id.tvAddDish);
            tvAccounts = (TextView) convertView.findViewById(R.id.tvAccounts);
            tvCode = (TextView) convertView.findViewById(R.id.tvCode);
            tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            tvPerson = (TextView) convertView.findViewById(R.id.tvPerson);
            tvMin = (TextView) convertView.findViewById(R.id.tvMin);

            llMultiLayout = (LinearLayout) convertView.findViewById(R.id.llMultiLayout);
            flMultiLayoutContent = (FrameLayout) convertView.findViewById(R.id.flMultiLayoutContent);
            multiImgBackground = (LinearLayout) convertView.findViewById(R.id.multiImgBackground);
            tvMultiAddDish = (TextView) convertView.findViewById(R.id.tvMultiAddDish);
            tvMultiAccounts = (TextView) convertView.findViewById(R.id.tvMultiAccounts);
            llAddTrade = (LinearLayout) convertView.findViewById(R.id.llAddTrade);
            ivAddNewOrder = convertView.findViewById(R.id.ivAddNewOrder);
            tvMultiPerson = (TextView) convertView.findViewById(R.id.tvMultiPerson);
            tvMultiMin = (TextView) convertView.findViewById(R.id.tvMultiMin);
            tvMultiPrice = (TextView) convertView.findViewById(R.id.tvMultiPrice);

        }
    }

    /**
     * Makes this table the only clicked one: all flags are cleared and then only this item is set
     * before the redraw.
     */
    private class TableClick implements OnClickListener {

        private TableInfoUI clickInfo;

        public TableClick(TableInfoUI clickInfo) {
            this.clickInfo = clickInfo;
        }

        @Override
        public void onClick(View v) {
            initClickItemState();
            clickInfo.setClickItem(true);
            notifyDataSetChanged();
        }
    }

    /**
     * Stores the table as the application's current table and clears every highlight before
     * acting. Both actions run only when TableOperationManager reports a bound user; otherwise the
     * click only clears the highlight. The loading dialog shown before each refresh is dismissed
     * on every path: directly, through gotoShoppingCartActivity, or on the UI thread by
     * goToOrderActivity.
     */
    private class MyOpertionClick implements OnClickListener {

        private TableInfoUI info;
        private TradeLabel label;

        MyOpertionClick(TableInfoUI info, TradeLabel label) {
            this.info = info;
            this.label = label;
        }

        @Override
        public void onClick(View v) {
            DinnerApplication.getInstance().setTabInfo(info);
            initClickItemState();
            notifyDataSetChanged();

            switch (v.getId()) {
            case R.id.tvAccounts:
            case R.id.tvMultiAccounts:

                if (TableOperationManager.getInstance().isBindUser()) {


                    mContext.showInitCacheDialog();
                    // All three outcomes open the cart; gotoShoppingCartActivity itself decides
                    // from the trade quantity whether there is anything to show.
                    TradeManager.getInstance().formatLabelAndrefreshData(label, new TradeRefreshListener() {
                        @Override
                        public void onTradeNotExist() {
                            gotoShoppingCartActivity();
                        }

                        @Override
                        public void onSuccess(TradeDetailResp tradeDetailResp) {
                            gotoShoppingCartActivity();
                        }

                        @Override
                        public void onFailed(String errorMessage) {
                            gotoShoppingCartActivity();
                        }
                    });
                }
                break;
            case R.id.tvAddDish:
            case R.id.tvMultiAddDish:

                if (TableOperationManager.getInstance().isBindUser()) {

                    DinnerApplication.sendUmengEventData("Jiacai");
                    mContext.showInitCacheDialog();
                    // Only a successful refresh continues to ordering, using the person count held
                    // by TradeManager. A missing trade or a failure closes the dialog and shows a
                    // toast instead.
                    TradeManager.getInstance().formatLabelAndrefreshData(label, new TradeRefreshListener() {
                        @Override
                        public void onTradeNotExist() {
                            mContext.dismissInitCacheDialog();
                            ToastUtils.showToast(R.string.server_error);
                        }

                        @Override
                        public void onSuccess(TradeDetailResp tradeDetailResp) {
                            goToOrderActivity(TradeManager.getInstance().getPersonCount());
                        }

                        @Override
                        public void onFailed(String errorMessage) {
                            mContext.dismissInitCacheDialog();
                            ToastUtils.showToast(errorMessage);
                        }
                    });
                }
                break;

            default:
                break;
            }
        }
    }

    /**
     * Starts a fresh order for a table. The dialog opens with a person count of 0, and its extra
     * button does nothing.
     */
    private class NewOrderClick implements OnClickListener {

        private TableInfoUI info;

        NewOrderClick(TableInfoUI info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {

            NumberInputDialog.openSelectPersonModify(mContext, 0, new OpenCallBack() {

                @Override
                public void onExtBtnClick(int personCount) {

                }

                @Override
                public void onConfirmBtnClick(int personCount) {

                    // The four managers are cleared before ordering so that dishes, trade,
                    // waiter-call and customer state from an earlier table do not carry into this
                    // one.
                    if (TableOperationManager.getInstance().isBindUser()) {

                        DinnerApplication.sendUmengEventData("Kaishidiancan");
                        DinnerApplication.getInstance().setTabInfo(info);
                        SelectedDishManager.getInstance().clear();
                        TradeManager.getInstance().clear();
                        CallWaiterManager.getInstance().clear();
                        CustomerManager.getInstance().clear();

                        mContext.showInitCacheDialog();
                        goToOrderActivity(personCount);
                    }
                }
            });
        }
    }

    /**
     * Only records the table and asks for confirmation, passing 4 as the last argument; the
     * activity acts on the answer.
     */
    private class ClearTabClick implements OnClickListener {

        private TableInfoUI info;

        public ClearTabClick(TableInfoUI itemData) {
            this.info = itemData;
        }

        @Override
        public void onClick(View v) {
            DinnerApplication.getInstance().setTabInfo(info);
            mContext.showConfirmDialog(null, null, null, mContext.getString(R.string.is_clear_table), 4);
        }

    }

    /** 修改就餐人数 */
    private class ModifyPersonClick implements OnClickListener {

        /**
         * The current person count of the label, used to prefill the dialog.
         */
        private int count;
        private TradeLabel label;

        private ModifyPersonClick(int count, TradeLabel label) {
            this.count = count;
            this.label = label;
        }

        @Override
        public void onClick(View v) {
            if (TableOperationManager.getInstance().isBindUser()) {
                NumberInputDialog.openSelectPersonModify(mContext, count, new OpenCallBack() {
                    @Override
                    public void onExtBtnClick(int personCount) {

                    }

                    @Override
                    public void onConfirmBtnClick(int personCount) {
                        // The loading dialog opened here is closed in the listener's onFinish,
                        // whatever the request outcome.
                        mContext.showInitCacheDialog();
                        TableOperationManager.getInstance().doUpdatePersonCount(mContext, personCount, label,
                                getModifyPersonCountListener());
                    }
                });
            }

        }

        private OnResponseListener<ResponseObject<String>> modifyPersonCountListener;

        public OnResponseListener<ResponseObject<String>> getModifyPersonCountListener() {
            // Each call builds a new listener and overwrites the field, so the field always holds
            // the most recent one.
            modifyPersonCountListener = new OnResponseListener<ResponseObject<String>>() {

                @Override
                public void onStart(int what) {

                }

                @Override
                public void onSucceed(int what, Response<ResponseObject<String>> response) {
                    // The table is refreshed only when the response body reports success; a failed
                    // request or a non-OK body only closes the dialog.
                    if (ResponseObject.isOk(response.get())) {
                        ToastUtils.showToast(R.string.modify_person_ok);
                        mContext.operationTableLoadRefresh();
                    }
                }

                @Override
                public void onFailed(int what, Response<ResponseObject<String>> response) {
                }

                @Override
                public void onFinish(int what) {
                    mContext.dismissInitCacheDialog();
                }
            };
            return modifyPersonCountListener;
        }
    }

    /**
     * The person count is copied to a final local so the anonymous classes below can read it.
     */
    private void goToOrderActivity(int personCount) {// 到达下单界面
        final int cacheCustomerNum = personCount;

        // The synchronous loads run off the UI thread in order: dishes, then tables and areas,
        // then statistics, then the dish cache.
        new Thread(new Runnable() {

            @Override
            public void run() {
                OnDataLoader.dishDataLoadSync(mContext, null, null);

                OnDataLoader.tableAndAreaDataLoadSync(mContext, null, null);

                // 刷新统计数据
                OnDataLoader.updateStatisticsOnline();

                DishCache.getInstance().initCacheSync(new OnDishCacheInitListener() {

                    @Override
                    public void onComplete() {
                        // onComplete may run on another thread, so the dialog and launch are
                        // posted to the UI thread. If the activity is finishing, nothing is posted
                        // and the dialog is not dismissed here.
                        if (!mContext.isFinishing()) {
                            mContext.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    mContext.dismissInitCacheDialog();
                                    Intent intent = new Intent(mContext, OrderDishActivity.class);
                                    intent.putExtra("customerNum", cacheCustomerNum);
                                    // Uses the same request code, LABEL_REQ, as the shopping cart
                                    // launch below.
                                    mContext.startActivityForResult(intent, TableOperationActivity.LABEL_REQ);
                                }
                            });
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Clears the clicked flag on every table; callers must call notifyDataSetChanged for the rows
     * to redraw.
     */
    public void initClickItemState() {
        for (TableInfoUI info : mTabDataList) {
            info.setClickItem(false);
        }
    }

    private void gotoShoppingCartActivity() {
        // The dialog is closed first so that every outcome below leaves it dismissed.
        mContext.dismissInitCacheDialog();
        int tradeNum = TradeManager.getInstance().getTradeTotalQuantity();
        // A quantity of zero only shows a toast. A negative quantity sends the event but opens
        // nothing, because the launch below requires a positive total.
        if (tradeNum == 0) {
            ToastUtils.showToast(R.string.bill_empty);
        } else {
            DinnerApplication.sendUmengEventData("Dianjixiaofeiqingdan");
            if (tradeNum > 0) {
                Intent intent = new Intent(mContext, ShoppingCartActivity.class);
                intent.putExtra("actionType", 2);
                intent.putExtra("customerNum", TradeManager.getInstance().getPersonCount());
                mContext.startActivityForResult(intent, TableOperationActivity.LABEL_REQ);
                // The member special cache is filled after the cart starts, if needed; once it
                // completes, the selected-dish manager is told to refresh its UI.
                DishCache dishCache = DishCache.getInstance();
                if (dishCache.needInitMemberSpecialCache()) {
                    dishCache.initMemberSpecialCache(new OnDishCacheInitListener() {

                        @Override
                        public void onComplete() {
                            SelectedDishManager.getInstance().sendNotifyUI();
                        }
                    });
                }
            }
        }
    }
}
