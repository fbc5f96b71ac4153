/*
 * Drives a table picker made of a column of area rows, a grid of the tables in the chosen area,
 * and a confirm button that reports the picked table to a listener. The constructor takes the root
 * view and the panel width, looks up the views, loads the bound table from the application, sizes
 * the area list and starts a worker thread that builds one row per area. The worker hands those
 * rows to handler, which adds them, shows the list and loads the tables of the initial area into
 * mTabDataList, the list the grid adapter holds. tabId holds the bound or last picked table; it
 * decides the initial area, which grid cell is selected, and whether a tap is ignored.
 */
package com.eldalin.onkioskfsr.ui.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.adapter.CommonAdapter;
import com.eldalin.onkioskfsr.adapter.ViewHolder;
import com.eldalin.onkioskfsr.common.CustomConfigurationManager;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.entity.TableArea;
import com.eldalin.onkioskfsr.common.entity.enums.TableStatus;
import com.eldalin.onkioskfsr.common.entity.enums.UserRule;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableInfoUI;
import com.eldalin.onkioskfsr.util.ToastUtils;
import com.eldalin.onkioskfsr.util.ViewExpandAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定桌台公共对象
 */
public class TabBindController implements View.OnClickListener {
    private LinearLayout mLlTabList, mLl_tabarea;
    private TextView mTvBind;
    private TextView mTvSelTab;
    private ImageView mIvDef;
    private GridView mGridView;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and never replaced;
     * that way the adapter always sees the current data.
     */
    private ArrayList<TableInfoUI> mTabDataList;
    private CommonAdapter<TableInfoUI> mAdapter;
    private List<TableArea> mTableArea;
    /**
     * areaHeight stays -1 until setTabHeight runs; the load task divides it among the area rows.
     */
    private int areaHeight = -1, areaWidth; // 区域列表高度
    /**
     * Set to true when loading starts and flipped on each toggle tap, after the animation for the
     * current state has started.
     */
    private boolean isOpen = false;
    /**
     * Stays null when the application has no bound table, so no area row matches it.
     */
    private Long mAreaId; // 桌台所在区域id
    /**
     * Holds the highlighted area row so its highlight can be cleared when another area is tapped.
     */
    private TextView mTempAreaTextView;// 临时的区域TextView
    private TableArea mInitArea; // 主线程中加载其桌台的区域
    private TextView mTvConfirmText;
    /**
     * Zero or less means no table is bound or picked yet; showConfirm overwrites it on each pick
     * and finishBindTable after each bind.
     */
    private long tabId;
    private Context mContext;
    private onTableChangeListener mOnTableChangeListener;

    /**
     * tabBinderWidth becomes the width of the area-and-grid panel.
     */
    public TabBindController(View v, int tabBinderWidth) {
        areaWidth = tabBinderWidth;
        initView(v);
        initEvent();
        process();
    }

    private void initView(View v) {
        mContext = v.getContext();
        mTvSelTab = (TextView) v.findViewById(R.id.tvSelTab);
        mTvBind = (TextView) v.findViewById(R.id.tvBind);
        mTvConfirmText = (TextView) v.findViewById(R.id.tvConfirmText);
        mIvDef = (ImageView) v.findViewById(R.id.ivDef);
        mLlTabList = (LinearLayout) v.findViewById(R.id.ll_tablist);
        mLl_tabarea = (LinearLayout) v.findViewById(R.id.ll_tabarea);
        mGridView = (GridView) v.findViewById(R.id.gridTabs);
    }

    private void initEvent() {
        mTvBind.setOnClickListener(this);
        mIvDef.setOnClickListener(this);
        mTvSelTab.setOnClickListener(this);
    }

    private void process() {
        // The list must exist before the worker's message can fill it. The adapter is created
        // after the worker starts but before that message is handled, because handler delivers it
        // on this thread only after the constructor returns.
        mTabDataList = new ArrayList<>();
        initTabInfo();
        loadTableAreaData();
        mAdapter = new TabAdapter(mContext, mTabDataList, R.layout.item_tab);
        mGridView.setAdapter(mAdapter);
    }

    /**
     * 初始化桌台数据
     */
    private void initTabInfo() {
        TableInfoUI tableInfo = DinnerApplication.getInstance().getTabInfo();
        if (tableInfo != null) {
            tabId = tableInfo.getId();
            mAreaId = tableInfo.getAreaId();
            mTvSelTab.setText(tableInfo.getTableName());
        }
    }


    /**
     * 加载桌台数据
     */
    private void loadTableAreaData() {
        mIvDef.setImageResource(R.drawable.tab_open);
        isOpen = true;
        // Must run before the worker starts, because the worker reads areaHeight to size each area
        // row.
        setTabHeight();
        Thread t = new Thread(new TableAreaLoadTask());
        t.start();
    }

    /**
     * 设置列表高度
     */
    private void setTabHeight() {
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metric);
        int screenHeight = metric.heightPixels;
        // Example: a screen 1920 pixels tall gives a list 768 pixels tall.
        int height = (int) (screenHeight * 0.4);
        areaHeight = height;
        ViewGroup.LayoutParams lp = mLlTabList.getLayoutParams();
        lp.width = areaWidth;
        lp.height = height;
        mLlTabList.setLayoutParams(lp);
        // The list stays hidden but still laid out until handler adds the area rows and shows it;
        // if no areas load, it stays hidden.
        mLlTabList.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivDef:
            case R.id.tvSelTab:
                // startAnimator reads isOpen before it is flipped, so it sees the state the list
                // is leaving.
                startAnimator();
                isOpen = !isOpen;
                mAdapter.notifyDataSetChanged();
                break;

            case R.id.tvBind:
                DinnerApplication.sendUmengEventData("Qiehuanzhuotai");
                if (mOnTableChangeListener != null) {
                    // The tag is the table last passed to showConfirm, or null if none was picked;
                    // the listener receives it in either case.
                    TableInfoUI table = (TableInfoUI) mTvBind.getTag();
                    mOnTableChangeListener.onTableChange(table);
                }
                break;

            default:
                break;
        }
    }

    public void finishBindTable() {
        // Does nothing unless a table was picked through showConfirm. Otherwise the picked table
        // becomes tabId and the header goes back to showing only its name.
        TableInfoUI tab = (TableInfoUI) mTvBind.getTag();
        if (tab != null) {
            String tabName = tab.getTableName();
            tabId = tab.getId();
            mTvSelTab.setVisibility(View.VISIBLE);
            mTvConfirmText.setVisibility(View.GONE);
            mTvBind.setVisibility(View.GONE);
            mTvSelTab.setText(tabName);
            mTvConfirmText.setText(tabName);
            mTvBind.setText(R.string.confirm_bind);
            ToastUtils.showToast(R.string.bind_ok);
        }
    }

    /**
     * 桌台adapter
     */
    private class TabAdapter extends CommonAdapter<TableInfoUI> {

        public TabAdapter(Context context, List<TableInfoUI> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, final TableInfoUI item, View view, int position) {
            TextView tabName = (TextView) view;
            tabName.setText(item.getTableName());
            if (item.isSel()) {
                if (item.getTableStatus() != TableStatus.EMPTY)
                    tabName.setBackgroundResource(R.drawable.tab_occupied_sel);
                else tabName.setBackgroundResource(R.drawable.tab_sel);
            } else {
                if (item.getTableStatus() != TableStatus.EMPTY)
                    tabName.setBackgroundResource(R.drawable.tab_occupied_nor);
                else tabName.setBackgroundResource(R.drawable.tab_nor);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the table already held in tabId, whether bound or just picked, is
                    // ignored.
                    if (tabId > 0L && item.getId().equals(tabId)) {
                        return;
                    }
                    // Clears every selection first, so at most one cell is marked.
                    initTabSelData();
                    item.setSel(true);
                    // Under the CustomerAndServer rule the cell is marked but no confirm view
                    // appears, so tvBind keeps whatever tag it already had.
                    if (CustomConfigurationManager.getInstance().getUserRule() != UserRule.CustomerAndServer) {
                        showConfirm(item);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 初始化桌台选择数据
     */
    private void initTabSelData() {
        if (mTabDataList != null) {
            for (TableInfoUI index : mTabDataList) {
                index.setSel(false);
            }
        }
    }

    /**
     * 初始化桌台数据
     */
    private void initTabData(TableArea area) {
        mTabDataList.clear();
        List<TableInfoUI> includeTables = area.includeTables();
        // An area with no tables leaves the grid empty. Otherwise only the first table whose id
        // equals tabId is marked.
        if (includeTables != null && includeTables.size() > 0) {
            mTabDataList.addAll(includeTables);
            for (TableInfoUI index : mTabDataList) {
                if (index.getId().equals(tabId)) {
                    index.setSel(true);
                    break;
                }
            }
        }
    }

    /**
     * 显示确认视图
     */
    private void showConfirm(TableInfoUI tab) {
        Long id = tab.getId();
        // If the picked table is the one the application already has bound, the confirm controls
        // stay hidden and only the name is shown; otherwise the bind button and the confirm text
        // take its place.
        if (id.equals(DinnerApplication.getInstance().getTabId())) {
            mTvBind.setVisibility(View.GONE);
            mTvConfirmText.setVisibility(View.GONE);
            mTvSelTab.setVisibility(View.VISIBLE);
        } else {
            mTvBind.setVisibility(View.VISIBLE);
            mTvConfirmText.setVisibility(View.VISIBLE);
            mTvSelTab.setVisibility(View.GONE);
        }
        // Setting tabId here turns a second tap on the same cell into a no-op.
        tabId = id;
        mTvBind.setTag(tab);
        mTvSelTab.setText(tab.getTableName());
        mTvConfirmText.setText(tab.getTableName());
        // tabId was just set to the picked id, so positive ids get the update label and all others
        // get the bind label.
        if (tabId > 0L)
            mTvBind.setText(R.string.confirm_update);
        else
            mTvBind.setText(R.string.confirm_bind);
    }

    /**
     * 加载桌台区域数据
     */
    private class TableAreaLoadTask implements Runnable {
        @Override
        public void run() {
            // Runs on a worker thread; areaHeight must already be set.
            mTableArea = TableArea.tableAreas();
            int size = mTableArea != null ? mTableArea.size() : 0;
            if (mTableArea != null && size > 0) {
                // With no bound table the first area is the initial one. Otherwise mInitArea is
                // set below only when an area id matches mAreaId, and it stays null if none does,
                // which leaves the grid empty.
                if (tabId <= 0) {
                    mInitArea = mTableArea.get(0); // 初始化桌台数据
                }

                int textHeight;
                // Example with areaHeight 768: five areas give 768 / 3.5, truncated to 219 pixels
                // each, so about three and a half rows are visible; two areas give 384 each and
                // fill the list exactly.
                if (size >= 4) {
                    textHeight = (int) (areaHeight / 3.5f);
                } else {
                    textHeight = areaHeight / size;
                }
                List<TextView> textViews = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    TableArea area = mTableArea.get(i);
                    TextView view = (TextView) LayoutInflater.from(mContext).inflate(
                            R.layout.item_tab_area, null);
                    view.setHeight(textHeight);
                    view.setText(area.getAreaName());

                    view.setOnClickListener(new AreaClick(area, view));
                    // When nothing is bound, row 0 is highlighted and the mAreaId test is skipped
                    // for that row.
                    if (i == 0 && tabId <= 0) {
                        view.setBackgroundResource(R.color.selcolor_pink);
                        mTempAreaTextView = view;
                    } else if (area.getId().equals(mAreaId)) {
                        view.setBackgroundResource(R.color.selcolor_pink);
                        mTempAreaTextView = view;
                        mInitArea = area;
                    }

                    textViews.add(view);
                }
                // Only reached with at least one area, so when there are no areas no message is
                // sent. The rows are not added here; handler adds them on the thread that
                // constructed this controller.
                Message msg = Message.obtain();
                msg.obj = textViews;
                msg.what = MSG_ADD_AREA_VIEWS;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 区域点击
     */
    private class AreaClick implements View.OnClickListener {
        private TableArea area;
        private TextView textView;

        public AreaClick(TableArea area, TextView textView) {
            this.area = area;
            this.textView = textView;
        }

        @Override
        public void onClick(View v) {
            // The tapped row is highlighted before the same-row check, so tapping it again just
            // reapplies the highlight and returns without reloading the grid.
            textView.setBackgroundResource(R.color.selcolor_pink);
            if (mTempAreaTextView == null) {
                mTempAreaTextView = textView;
            } else {
                if (mTempAreaTextView == textView) {
                    return;
                }
                // Resource 0 removes the previous row's background.
                mTempAreaTextView.setBackgroundResource(0);
                mTempAreaTextView = textView;
            }
            initTabData(area);
            mAdapter.notifyDataSetChanged();
        }
    }

    private static final int MSG_ADD_AREA_VIEWS = 100;
    // 区域视图在子线程创建，交给主线程添加
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler was created without a Looper argument, so it runs on the thread that
            // constructed the controller. Rows are added and the list shown before the grid is
            // filled for mInitArea.
            switch (msg.what) {
                case MSG_ADD_AREA_VIEWS:
                    // msg.obj is the TextView list built in TableAreaLoadTask, and
                    // MSG_ADD_AREA_VIEWS is the only what value sent.
                    List<TextView> textViews = (List<TextView>) msg.obj;
                    for (TextView view : textViews) {
                        mLl_tabarea.addView(view);
                    }
                    mLlTabList.setVisibility(View.VISIBLE);
                    if (mInitArea != null) {
                        initTabData(mInitArea);
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * 展开收起动画
     */
    private void startAnimator() {
        // Both branches run the same ViewExpandAnimation on the list and differ only in the icon
        // set when it ends: tab_open when leaving the closed state and tab_def when leaving the
        // open state. The second branch is skipped while the list is GONE.
        if (!isOpen) {
            ViewExpandAnimation animation = new ViewExpandAnimation(mLlTabList);
            mLlTabList.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mIvDef.setImageResource(R.drawable.tab_open);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            if (mLlTabList != null && mLlTabList.getVisibility() != View.GONE) {
                ViewExpandAnimation animation = new ViewExpandAnimation(mLlTabList);
                mLlTabList.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mIvDef.setImageResource(R.drawable.tab_def);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }
    }

    /**
     * The owner implements this to perform the actual binding; it is called with tvBind's tag.
     */
    public interface onTableChangeListener {
        void onTableChange(TableInfoUI table);
    }

    public void setOnTableChangeListener(onTableChangeListener onTableChangeListener) {
        this.mOnTableChangeListener = onTableChangeListener;
    }
}
