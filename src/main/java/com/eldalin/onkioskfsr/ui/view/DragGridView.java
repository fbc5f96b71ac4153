/*
 * Lets the user long-press a table cell in the grid and drag that table's selected order label
 * onto another table, onto a merge popup, or into a delete area. A press arms mLongClickRunnable.
 * After dragResponseMS, if the pressed table is selected, the runnable renders a "No." bitmap and
 * adds it as a floating window. From then on onTouchEvent handles the touch: each move goes
 * through onDragItem, which moves the image, reports delete-area and area hits, tracks the hovered
 * table (showing mMergeLayout next to it when it has labels) and autoscrolls. On release the drop
 * becomes a delete, a merge into a popup slot, or a transfer or clear-and-transfer, reported
 * through OnChanageListener, and dispatchTouchEvent removes both windows. The handlers share
 * mDownTabInfo, tempPosition2, isWindowCreate and the slot views.
 */
package com.eldalin.onkioskfsr.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.adapter.TabOperationAdapter;
import com.eldalin.onkioskfsr.common.AreaPoint;
import com.eldalin.onkioskfsr.common.TableOperationManager;
import com.eldalin.onkioskfsr.common.entity.enums.TableStatus;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableInfoUI;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeLableListResp;
import com.eldalin.onkioskfsr.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 可长按拖拽桌台label的GridView，支持转台、清台并转台、合并订单和拖到删除区域。
 */
public class DragGridView extends GridView {

    private final Context context;
    /**
     * Delay in milliseconds between ACTION_DOWN and mLongClickRunnable; moving out of the pressed
     * item before then cancels the drag.
     */
    private long dragResponseMS = 1000;// 默认长按毫秒数

    /**
     * Set by mLongClickRunnable from the pressed table's isSel(). While it is true and the
     * floating image exists, onTouchEvent handles moves and release itself instead of passing them
     * to GridView.
     */
    private boolean isDrag = false;//启动判断是否启动了拖动事件

    private Vibrator mVibrator;// 震动器

    /**
     * Holds only the floating drag image; the merge popup goes through mWindowManager2, although
     * both come from the same system service.
     */
    private final WindowManager mWindowManager;// windowmanager

    private final WindowManager mWindowManager2;
    private WindowManager.LayoutParams mWindowLayoutParams;// 窗口的布局参数

    private WindowManager.LayoutParams mWindowLayoutParams2;
    /**
     * True while mMergeLayout is attached through mWindowManager2. removeMergeLayout checks it so
     * the popup is never detached twice, and onSwapItem uses it to choose between tracking the
     * open popup and looking for a new target.
     */
    private boolean isWindowCreate = false;
    private Bitmap mDragBitmap;//拖动的图片

    /**
     * Coordinates relative to this grid, used with pointToPosition.
     */
    private int mDownX;// 按下时点的X轴座标

    private int mDownY;// 按下时点的Y轴座标

    /**
     * Screen coordinates, used to place the floating image before the first move.
     */
    private int mDownRawX;// 按下时点在屏幕上的X轴座标

    private int mDownRawY;// 按下时点在屏幕上的Y轴座标

    /**
     * Screen Y range of the delete area as {top, bottom}, copied from the adapter when a drag
     * starts; it is only tested when it has exactly two entries.
     */
    private int[] mDelLayoutY;//拖动到这个高度以内，就放到垃圾桶中

    /**
     * Finger Y in this view's coordinates, written by onTouchEvent and read by mScrollRunnable to
     * decide whether to keep scrolling.
     */
    private int moveY;

    private int moveX;

    /**
     * Screen position of this grid at the press, raw coordinate minus view coordinate.
     */
    private int mOffset2Left;// 按下时点到控件左边的距离

    private int mOffset2Top;

    /**
     * A quarter of the view height: while the finger is above it, mScrollRunnable scrolls up. For
     * a height of 800 this is 200, and the lower border is 600.
     */
    private int mDownScrollBorder;// 可滚动的最上界

    private int mUpScrollBorder;// 最下界

    /**
     * Pixels passed to smoothScrollBy on each scroll tick; ticks repeat every 25 ms.
     */
    private static final int speed = 20;// 滚动速度

    /**
     * Visible child under the press; isTouchInItem tests moves against its bounds to cancel the
     * pending long press.
     */
    private View mStartDragItemView = null;// 刚开始拖拽时候的Ite那view

    private ImageView mDragImageView;// 被拖动的视图的拷贝图片

    /**
     * Adapter position under the press; mLongClickRunnable reads the table at this position again
     * when it fires.
     */
    private int mDragPosition;// 拖动的item的位置

    /**
     * Offset of the touch inside the pressed cell.
     */
    private int mPoint2ItemTop;// 按下的点到所在item的上边界距离
    private int mPoint2ItemLeft;// 按下的点到所在item的左边界距离

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the view; both runnables run there.
     */
    private Handler mHandler = new Handler();

    /**
     * Cast from getAdapter() on every valid press, so the adapter must be a TabOperationAdapter.
     */
    private TabOperationAdapter mAdapete;

    /**
     * Table under the press. Its getClickIndex() picks which of its labels is being dragged.
     */
    private TableInfoUI mDownTabInfo;

    /**
     * Layout inflated for each drag only so it can be rendered into mDragBitmap.
     */
    private View mDragItemView;//拖拽的toobar label 父item
    /**
     * Up to three slots in the merge popup, filled by showLastLayoutValue. Each slot's tag holds
     * the TradeLabel that a drop on it passes as toLabel.
     */
    private TextView tvNoView;
    private TextView tvNoView2;
    private TextView tvNoView3;
    private View llNoView3;
    /**
     * Inflated once in the constructor and reused for every popup, which is why
     * showLastLayoutValue resets every slot before filling it.
     */
    private View mMergeLayout;
    /**
     * Screen positions of the slots, recomputed before every hit test because the popup moves with
     * its target.
     */
    private int[] llNoXY;
    private int[] tvNoXY;
    private int[] tvNoXY2;
    private int[] tvNoXY3;

    /**
     * Disabled while a drag runs so the release is not taken as a click. Being non-null also tells
     * the ACTION_UP branch of dispatchTouchEvent that a drag started and needs cleanup.
     */
    private View mDragClickLayout;//拖拽的Item里面的点击布局,position值的，如果选中的是多个的父布局，就为多个的父布局，单个的同理
    /**
     * Screen rectangles fetched from the adapter when a drag starts. When the finger enters one,
     * onAreaUpdate receives its index.
     */
    private List<AreaPoint> mAreaPointList;

    private OnChanageListener onChanageListener;
    /**
     * Label row of the last hovered table, painted orange. It is restored to the plain stroke when
     * another table is hovered, when the finger leaves the grid, and on release.
     */
    private View tempViewBg;
    /**
     * Last hovered adapter position; it stays -1 until a valid cell is hovered. windowLabelUp
     * treats it as the merge target.
     */
    private int tempPosition2 = -1;
    /**
     * Horizontal overlap, in pixels, between the hovered cell and the merge popup placed next to
     * it.
     */
    private float px18 = getResources().getDimension(R.dimen.px18);

    /**
     * 定义接口，交换两个拖动的Item的数据
     */
    public interface OnChanageListener {
        /**
         * 拖到合并单上的合并，得到移动的label， 和固定的label
         */
        void onMergeOrder(TableInfoUI fromInfo, TradeLableListResp.TradeLabel fromLabel, TableInfoUI toInfo, TradeLableListResp.TradeLabel toLabel);

        /**
         * Called on each move with the index of the first AreaPoint that contains the finger.
         */
        void onAreaUpdate(int position);

        /**
         * 拖拽了从一个桌子上到另一个桌子 ，fromLabel 是from中被拖拽的label
         */
        void onUpTurntable(TableInfoUI from, TradeLableListResp.TradeLabel fromLabel, TableInfoUI to);

        /**
         * 清台并拖拽  ，fromLabel 是from中被拖拽的label
         */
        void onUpClearAndTurntable(TableInfoUI from, TradeLableListResp.TradeLabel fromLabel, TableInfoUI to);

        /**
         * 拖拽的状态
         * 1. 拖拽
         * 2. 停止检测
         * 3. 拖拽到删除区域
         * 4. 已清楚label
         */
        void onDragOperation(int staus, TradeLableListResp.TradeLabel label, TableInfoUI fromInfo);
    }

    /**
     * Several call sites use the listener without a null check, so it has to be set before any
     * drag can start.
     */
    public void setOnChangeListener(OnChanageListener onChanageListener) {
        this.onChanageListener = onChanageListener;
    }

    /**
     * Runs for every event before any child or onTouchEvent sees it, so the long press is armed
     * and cancelled here whichever view ends up consuming the touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) ev.getX();
                mDownY = (int) ev.getY();
                // 获取按下时点的Item位置
                mDragPosition = pointToPosition(mDownX, mDownY);
                // Press outside any cell: nothing is armed and GridView handles the event as
                // usual.
                if (mDragPosition == AdapterView.INVALID_POSITION) {
                    return super.dispatchTouchEvent(ev);
                }
                mDownRawX = (int) ev.getRawX();
                mDownRawY = (int) ev.getRawY();
                // 延迟为长按响应时间，默认为1s
                mHandler.postDelayed(mLongClickRunnable, dragResponseMS);
                // 计算出当前按下点距离父控件的距离
                mOffset2Top = (int) (ev.getRawY() - mDownY);
                mOffset2Left = (int) (ev.getRawX() - mDownX);
                // 判断滚动方向时，滚动区域的最大不可超过的位置
                mDownScrollBorder = getHeight() / 4;
                mUpScrollBorder = getHeight() * 3 / 4;
                // 初始化按下点的Item的view的位置属性
                initChildItem();
                break;
            case MotionEvent.ACTION_CANCEL:
            // Release or cancel stops the pending long press and any scroll loop, then resets the
            // adapter's click state and the hovered highlight.
            case MotionEvent.ACTION_UP: // 用户松开之后，终止Runnable，否则有长按事件就无法响应
                mHandler.removeCallbacks(mLongClickRunnable);
                mHandler.removeCallbacks(mScrollRunnable);
                if (mAdapete != null) {
                    mAdapete.initClickItemState();
                    mAdapete.notifyDataSetChanged();
                }
                if (tempViewBg != null) {
                    tempViewBg.setBackgroundResource(R.drawable.shape_round_stroke);
                }
                // Dispatched before the cleanup below, so the drop handling in onTouchEvent, when
                // it runs, still finds both windows attached.
                boolean multiUp = super.dispatchTouchEvent(ev);
                // A drag was started: re-enable the item, detach both windows and report status 2
                // (stopped). If onTouchEvent already detached them, the removals are no-ops
                // because removeDragImage nulls its view and removeMergeLayout checks
                // isWindowCreate.
                if (mDragClickLayout != null) {
                    //事件传递逻辑
                    mDragClickLayout.setEnabled(true);
                    mDragClickLayout = null;
                    removeDragImage();
                    removeMergeLayout();
                    onChanageListener.onDragOperation(2, null, null);
                }
                return multiUp;
            case MotionEvent.ACTION_MOVE:
                // These locals shadow the moveX and moveY fields; only onTouchEvent writes the
                // fields.
                int moveX = (int) ev.getX();
                int moveY = (int) ev.getY();
                // 判断拖动事件是否超出Item区域范围
                if (!isTouchInItem(mStartDragItemView, moveX, moveY)) {
                    // 拖动时，终止长按事件。
                    mHandler.removeCallbacks(mLongClickRunnable);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Runs on every press that lands on a cell. It maps the adapter position to a visible child
     * (position 10 with first visible 8 gives child 2), stores the touch offset inside it, and
     * reloads the adapter and the pressed table.
     */
    public void initChildItem() {
        // 获取按下时间的item在view中的位置
        mStartDragItemView = getChildAt(mDragPosition - getFirstVisiblePosition());
        // 点中的座标在item内的相对位置
        mPoint2ItemTop = mDownY - mStartDragItemView.getTop();
        mPoint2ItemLeft = mDownX - mStartDragItemView.getLeft();
        // 获取adapter
        mAdapete = (TabOperationAdapter) getAdapter();

        mDownTabInfo = (TableInfoUI) mAdapete.getTabDataList().get(mDragPosition);
    }


    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The merge popup is inflated here with no parent and kept for the life of the view.
     */
    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mWindowManager2 = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mMergeLayout = LayoutInflater.from(context).inflate(R.layout.layout_merge_order, null);
        this.context = context;
    }

    /**
     * 生成拖动的Item图片信息图片
     *
     * @param bitmap
     * @param x      点距离所有父控件左边的距离
     * @param y      点距离所有父控件上边的距离
     */
    private void createDragImage(Bitmap bitmap, int x, int y) {
        mWindowLayoutParams = new WindowManager.LayoutParams();
        mWindowLayoutParams.format = PixelFormat.TRANSLUCENT; // 图片之外的其他地方透明
        mWindowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;//重新定位的0，0的位置，
        // The image sits 50 px left of and 100 px above the finger; onDragItem keeps the same
        // offset so it does not jump on the first move.
        mWindowLayoutParams.x = mDownRawX - 50;
        mWindowLayoutParams.y = mDownRawY - 100;

        mWindowLayoutParams.width = LayoutParams.WRAP_CONTENT;
        mWindowLayoutParams.height = LayoutParams.WRAP_CONTENT;

        // Not focusable and not touchable, so the touch stream keeps reaching this grid while the
        // image floats above it.
        mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        // Android only lets an app add this window type if it holds the system overlay permission.
        mWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;// 设置悬浮窗体属性

        mDragImageView = new ImageView(getContext());
        mDragImageView.setImageBitmap(bitmap);
        mWindowManager.addView(mDragImageView, mWindowLayoutParams);
        // Status 1 tells the listener that a drag is in progress.
        onChanageListener.onDragOperation(1, null, null);
    }

    /**
     * Places the merge popup at screen position (x, y) as computed by initNotWindowMove. isEnd
     * selects the arrow facing left. The window is added only when showLastLayoutValue returns
     * true, and isWindowCreate is set before addView.
     */
    private void createDragImageMerge(int x, int y, TableInfoUI tableInfoUI, boolean isEnd) {
        boolean isOK = showLastLayoutValue(isEnd, tableInfoUI);//显示坐下右下角格子的值，如果不显示就不创建

        if (!isOK) {
            return;
        }
        mWindowLayoutParams2 = new WindowManager.LayoutParams();
        mWindowLayoutParams2.format = PixelFormat.TRANSLUCENT; // 图片之外的其他地方透明
        mWindowLayoutParams2.gravity = Gravity.TOP | Gravity.LEFT;//重新定位的0，0的位置，
        mWindowLayoutParams2.x = x;
        mWindowLayoutParams2.y = y;

        mWindowLayoutParams2.type = WindowManager.LayoutParams.TYPE_PHONE;// 设置悬浮窗体属性

        mWindowLayoutParams2.width = LayoutParams.WRAP_CONTENT;
        mWindowLayoutParams2.height = LayoutParams.WRAP_CONTENT;

        mWindowLayoutParams2.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        isWindowCreate = true;
        mWindowManager2.addView(mMergeLayout, mWindowLayoutParams2);
    }

    /**
     * Fills the popup slots with the labels a dragged label can merge into and returns whether a
     * popup should appear. Over the pressed table itself, the dragged label is left out (matched
     * by trade number and trade id), and a table with one label or none returns false. Example:
     * own table with 3 labels, dragging one of them, leaves 2 slots.
     */
    private boolean showLastLayoutValue(boolean isEnd, TableInfoUI tableInfoUI) {
        List<TradeLableListResp.TradeLabel> values = new ArrayList<>();
        if (tableInfoUI.getId().equals(mDownTabInfo.getId())) {//如果相等，先清楚自己的label
            Log.i("txg", "what: ");
            if (tableInfoUI.getLabelList().size() <= 1) {
                return false;
            }

            TradeLableListResp.TradeLabel tl = mDownTabInfo.getLabelList().get(mDownTabInfo.getClickIndex());
            for (TradeLableListResp.TradeLabel label : tableInfoUI.getLabelList()) {
                if (!(tl.getTradeNo().equals(label.getTradeNo()) && tl.getTradeId().equals(label.getTradeId()))) {
                    values.add(label);
                }
            }
        } else {
            values = tableInfoUI.getLabelList();
        }

        int size = values.size();
        View viewleft = mMergeLayout.findViewById(R.id.iv_left_merge);
        View viewright = mMergeLayout.findViewById(R.id.iv_right_merge);

        // Right arrow when the popup sits to the left of a last-column cell, left arrow otherwise.
        if (isEnd) {
            viewright.setVisibility(View.VISIBLE);
            viewleft.setVisibility(View.GONE);
        } else {
            viewright.setVisibility(View.GONE);
            viewleft.setVisibility(View.VISIBLE);
        }

        tvNoView = (TextView) mMergeLayout.findViewById(R.id.tv_no_1);
        tvNoView2 = (TextView) mMergeLayout.findViewById(R.id.tv_no_2);
        tvNoView3 = (TextView) mMergeLayout.findViewById(R.id.tv_no_3);
        llNoView3 = mMergeLayout.findViewById(R.id.ll_no_3);
        // Every slot is hidden first because the layout is reused between popups.
        tvNoView.setVisibility(View.GONE);
        tvNoView2.setVisibility(View.GONE);
        tvNoView3.setVisibility(View.GONE);
        llNoView3.setVisibility(View.GONE);
        if (size == 1) {
            // With one label, the second slot is kept INVISIBLE rather than GONE, so it still
            // takes up space.
            tvNoView2.setVisibility(View.INVISIBLE);
            tvNoView.setVisibility(View.VISIBLE);

            tvNoView.setText("No." + values.get(0).getSerialNumber());
            tvNoView.setTag(values.get(0));
        } else if (size == 2) {
            tvNoView2.setVisibility(View.VISIBLE);
            tvNoView.setVisibility(View.VISIBLE);

            tvNoView.setText("No." + values.get(0).getSerialNumber());
            tvNoView.setTag(values.get(0));

            tvNoView2.setText("No." + values.get(1).getSerialNumber());
            tvNoView2.setTag(values.get(1));
        } else if (size == 3) {
            tvNoView.setVisibility(View.VISIBLE);
            tvNoView2.setVisibility(View.VISIBLE);
            tvNoView3.setVisibility(View.VISIBLE);
            llNoView3.setVisibility(View.VISIBLE);

            tvNoView.setText("No." + values.get(0).getSerialNumber());
            tvNoView.setTag(values.get(0));

            tvNoView2.setText("No." + values.get(1).getSerialNumber());
            tvNoView2.setTag(values.get(1));


            tvNoView3.setText("No." + values.get(2).getSerialNumber());
            tvNoView3.setTag(values.get(2));
        }
        return true;
    }

    /**
     * Takes over only once a drag is active; otherwise GridView scrolls and clicks as usual. While
     * dragging, every event is consumed by returning true.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isDrag && mDragImageView != null) {
            moveX = (int) ev.getX();
            moveY = (int) ev.getY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Adapter position under the finger at release, or -1 when outside every cell.
                    int tempPosition = pointToPosition(moveX, moveY);
                    int moveRawY = (int) ev.getRawY();
                    int moveRawX = (int) ev.getRawX();
                    int clickIndex = mDownTabInfo.getClickIndex();

                    List<TradeLableListResp.TradeLabel> labelsfrom = mDownTabInfo.getLabelList();
                    // With no labels there is nothing to drop, and removing the windows is left to
                    // dispatchTouchEvent.
                    if (!labelsfrom.isEmpty()) {
                        TradeLableListResp.TradeLabel labelfrom = labelsfrom.get(clickIndex);
                        // The delete area is checked before any table, so status 4 wins even over
                        // a cell.
                        if (mDelLayoutY != null && mDelLayoutY.length == 2 && moveRawY >= mDelLayoutY[0] && moveRawY <= mDelLayoutY[1]) {
                            onChanageListener.onDragOperation(4, labelfrom, mDownTabInfo);
                        } else {
                            // With the popup open, releasing anywhere other than the hovered cell
                            // counts as a merge attempt, because the popup covers the neighbouring
                            // cell. Example: hovering cell 5 opens the popup over cell 6, so a
                            // release on cell 6 gives 6 != 5 and goes to windowLabelUp.
                            if (isWindowCreate && tempPosition != tempPosition2) {
                                windowLabelUp(moveRawX, moveRawY);
                            } else {
                                notWindomLabelUp(tempPosition, labelfrom);
                            }
                            onChanageListener.onDragOperation(2, null, null);
                        }

                        removeDragImage();
                        removeMergeLayout();
                        isDrag = false;
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    onDragItem(moveX, moveY, ev);
                    break;
                default:
                    break;
            }
        } else {
            return super.onTouchEvent(ev);
        }
        return true;
    }

    /**
     * Transfers the label to the table under the finger. Nothing happens on -1 or on the pressed
     * table itself. The drop is refused when single-order mode meets an OCCUPIED target, or
     * multi-order mode meets a target holding 3 or more labels. Otherwise DONE leads to
     * clear-and-transfer and OCCUPIED or EMPTY to a plain transfer; other statuses do nothing.
     */
    private void notWindomLabelUp(int tempPosition, TradeLableListResp.TradeLabel labelfrom) {
        if (tempPosition != -1) {
            TableInfoUI infoUI = (TableInfoUI) mAdapete.getTabDataList().get(tempPosition);
            List<TradeLableListResp.TradeLabel> labels = infoUI.getLabelList();
            if (!infoUI.getId().equals(mDownTabInfo.getId())) {
                boolean isComplete = false;
                if (!TableOperationManager.getInstance().isTableMultiOrder() && infoUI.getTableStatus() == TableStatus.OCCUPIED) {
                    isComplete = true;
                }
                if (TableOperationManager.getInstance().isTableMultiOrder() && labels != null && labels.size() >= 3) {
                    isComplete = true;
                }

                if (!isComplete && onChanageListener != null) {
                    if (infoUI.getTableStatus() == TableStatus.DONE) {//清台并转台
                        onChanageListener.onUpClearAndTurntable(mDownTabInfo, labelfrom, infoUI);
                    } else if (infoUI.getTableStatus() == TableStatus.OCCUPIED ||
                            infoUI.getTableStatus() == TableStatus.EMPTY) {//转台
                        onChanageListener.onUpTurntable(mDownTabInfo, labelfrom, infoUI);
                    }
                }
            }
        }
    }

    /**
     * Merges into the label of the slot under the finger. The target is the hovered table
     * tempPosition2. slotCount repeats showLastLayoutValue's count: the target's labels, minus one
     * on the pressed table because the dragged label is excluded. Slots are hit-tested in screen
     * coordinates and the first hit wins. A miss, or a count of 0 or above 3, does nothing.
     */
    private void windowLabelUp(int moveRawX, int moveRawY) {
        TableInfoUI infoUI = (TableInfoUI) mAdapete.getTabDataList().get(tempPosition2);
        List<TradeLableListResp.TradeLabel> labelto = infoUI.getLabelList();
        if (labelto.size() > 0) {
            List<TradeLableListResp.TradeLabel> labelsfrom = mDownTabInfo.getLabelList();
            TradeLableListResp.TradeLabel labelfrom = labelsfrom.get(mDownTabInfo.getClickIndex());
            TableInfoUI toTabInfo = (TableInfoUI) mAdapete.getTabDataList().get(tempPosition2);
            int slotCount = labelto.size();
            if (infoUI.getId().equals(mDownTabInfo.getId())) {
                slotCount--;
            }
            switch (slotCount) {
                case 1:
                    tvNoXY = Utils.getAbsXY(tvNoView);
                    if (tvNoView != null && moveRawX >= tvNoXY[0] && moveRawX <= tvNoXY[0] + tvNoView.getWidth() && moveRawY >= tvNoXY[1] && moveRawY <= tvNoXY[1] + tvNoView.getHeight()) {
                        onChanageListener.onMergeOrder(mDownTabInfo, labelfrom, toTabInfo, (TradeLableListResp.TradeLabel) tvNoView.getTag());
                    }
                    break;
                case 2:
                    tvNoXY = Utils.getAbsXY(tvNoView);
                    tvNoXY2 = Utils.getAbsXY(tvNoView2);
                    if (tvNoView != null && moveRawX >= tvNoXY[0] && moveRawX <= tvNoXY[0] + tvNoView.getWidth() && moveRawY >= tvNoXY[1] && moveRawY <= tvNoXY[1] + tvNoView.getHeight()) {
                        onChanageListener.onMergeOrder(mDownTabInfo, labelfrom, toTabInfo, (TradeLableListResp.TradeLabel) tvNoView.getTag());
                    } else if (tvNoView2 != null && moveRawX >= tvNoXY2[0] && moveRawX <= tvNoXY2[0] + tvNoView2.getWidth() && moveRawY >= tvNoXY2[1] && moveRawY <= tvNoXY2[1] + tvNoView2.getHeight()) {
                        onChanageListener.onMergeOrder(mDownTabInfo, labelfrom, toTabInfo, (TradeLableListResp.TradeLabel) tvNoView2.getTag());
                    }
                    break;
                case 3:
                    tvNoXY = Utils.getAbsXY(tvNoView);
                    tvNoXY2 = Utils.getAbsXY(tvNoView2);
                    tvNoXY3 = Utils.getAbsXY(tvNoView3);

                    if (tvNoView != null && moveRawX >= tvNoXY[0] && moveRawX <= tvNoXY[0] + tvNoView.getWidth() && moveRawY >= tvNoXY[1] && moveRawY <= tvNoXY[1] + tvNoView.getHeight()) {
                        onChanageListener.onMergeOrder(mDownTabInfo, labelfrom, toTabInfo, (TradeLableListResp.TradeLabel) tvNoView.getTag());
                    } else if (tvNoView2 != null && moveRawX >= tvNoXY2[0] && moveRawX <= tvNoXY2[0] + tvNoView2.getWidth() && moveRawY >= tvNoXY2[1] && moveRawY <= tvNoXY2[1] + tvNoView2.getHeight()) {
                        onChanageListener.onMergeOrder(mDownTabInfo, labelfrom, toTabInfo, (TradeLableListResp.TradeLabel) tvNoView2.getTag());
                    } else if (tvNoView3 != null && moveRawX >= tvNoXY3[0] && moveRawX <= tvNoXY3[0] + tvNoView3.getWidth() && moveRawY >= tvNoXY3[1] && moveRawY <= tvNoXY3[1] + tvNoView3.getHeight()) {
                        onChanageListener.onMergeOrder(mDownTabInfo, labelfrom, toTabInfo, (TradeLableListResp.TradeLabel) tvNoView3.getTag());
                    }
                    break;
            }
        }
    }

    /**
     * Edges are inclusive, and the coordinates must be in this grid's space, the same as
     * getLeft()/getTop().
     */
    private boolean isTouchInItem(View dragView, int x, int y) {
        if (dragView == null) {
            return false;
        }
        int leftOffset = dragView.getLeft();
        int topOffset = dragView.getTop();
        return x >= leftOffset && x <= leftOffset + dragView.getWidth() && y >= topOffset
                && y <= topOffset + dragView.getHeight();
    }

    /**
     * 拖动结束后
     */
    private void removeDragImage() {
        if (mDragImageView != null) {
            // Detaches immediately and clears the field, so a second call does nothing.
            mWindowManager.removeViewImmediate(mDragImageView);
            mDragImageView = null;
        }
    }

    /**
     * The popup view itself is kept for reuse; only its window is detached.
     */
    private void removeMergeLayout() {
        if (mMergeLayout != null) {
            if (isWindowCreate) {
                mWindowManager2.removeViewImmediate(mMergeLayout);
            }
            isWindowCreate = false;
        }
    }

    /**
     * Runs on every drag move. The image follows the finger with the same offsets as
     * createDragImage. Status 3 or 1 is reported on every move depending on the delete area, and
     * the hovered target is updated. The scroll loop is restarted last.
     */
    private void onDragItem(int moveX, int moveY, MotionEvent ev) {
        mWindowLayoutParams.x = (int) ev.getRawX() - 50;
        mWindowLayoutParams.y = (int) ev.getRawY() - 100;
        mWindowManager.updateViewLayout(mDragImageView, mWindowLayoutParams); // 时刻记得更新View
        int moveRawX = (int) ev.getRawX();
        int moveRawY = (int) ev.getRawY();

        if (mDelLayoutY != null && mDelLayoutY.length == 2) {
            if (moveRawY <= mDelLayoutY[1] && moveRawY >= mDelLayoutY[0]) {
                onChanageListener.onDragOperation(3, null, null);
            } else {
                onChanageListener.onDragOperation(1, null, null);
            }
        }

        if (null != mAreaPointList) {
            for (AreaPoint point : mAreaPointList) {
                // Bounds are inclusive; only the first matching area is reported per move.
                if (moveRawY <= point.endY && moveRawY >= point.pointY && moveRawX <= point.endX && moveRawX >= point.pointX) {
                    if (onChanageListener != null) {
                        onChanageListener.onAreaUpdate(point.index);
                    }
                    Log.i("txg", "已在范围，需切换到 : " + point.index);
                    break;
                }
            }
        }

        // 交换Item的执行效果
        onSwapItem(moveX, moveY, ev);
        // 拖动到界面边缘时进行滚动
        mHandler.removeCallbacks(mScrollRunnable);
        mHandler.post(mScrollRunnable);
    }

    /**
     * While the popup is open, checks that the finger stays in the region made of the hovered cell
     * plus the popup; otherwise looks for a new target. The region uses the first child's size, so
     * cells are treated as equal in size. Example: a cell at x 100, y 200 with 150x120 children
     * covers x 100..400, y 200..320.
     */
    private void onSwapItem(int moveX, int moveY, MotionEvent ev) {

        if (isWindowCreate) {

            View child = this.getChildAt(0);

            View hovered = getChildAt(tempPosition2 - getFirstVisiblePosition());
            // The hovered cell has scrolled out of view, so the popup is closed.
            if (hovered == null) {
                removeMergeLayout();
                return;
            }
            int[] xys = Utils.getAbsXY(hovered);
            // Assumes four columns: positions 3, 7, 11 are in the last column, where the popup
            // opens to the left. For a cell at x 550 the region then spans x 400..700.
            int tempResult = (tempPosition2 + 1) % 4;
            int x = xys[0];
            int resultX = xys[0];
            int resultY = xys[1];
            boolean isEnd = false;
            int moveRawX = (int) ev.getRawX();
            int moveRawY = (int) ev.getRawY();


            if (tempResult == 0) {
                x = xys[0] + child.getWidth();
                resultX = x - child.getWidth() * 2;
                resultY = resultY + child.getHeight();
                isEnd = true;
            } else {
                resultX = resultX + child.getWidth() * 2;
                resultY = resultY + child.getHeight();
            }

            judgeDistances(x, xys[1], resultX, resultY, moveRawX, moveRawY, isEnd);
        } else {
            initNotWindowMove(moveX, moveY);
        }
    }

    /**
     * Leaving the region closes the popup, and the next move goes back to looking for a target in
     * initNotWindowMove. Inside the region, every slot is reset to blue and the first slot
     * containing the finger is darkened.
     */
    private void judgeDistances(int x, int y, int tempX, int tempY, int moveRawX, int moveRawY, boolean isEnd) {
        Log.i("txg", "judgeDistances: 1");
        if (isEnd) {
            if (!(moveRawX <= x && moveRawX >= tempX && moveRawY >= y && moveRawY <= tempY)) {
                Log.i("txg", "judgeDistances: 2");
                removeMergeLayout();
                return;
            }
        } else {
            if (!(moveRawX >= x && moveRawX <= tempX && moveRawY >= y && moveRawY <= tempY)) {
                removeMergeLayout();
                return;
            }
        }
        Log.i("txg", "judgeDistances: 3");
        tvNoView.setBackgroundResource(R.drawable.shape_blue);
        tvNoView2.setBackgroundResource(R.drawable.shape_blue);
        tvNoView3.setBackgroundResource(R.drawable.shape_blue);

        tvNoXY = Utils.getAbsXY(tvNoView);
        tvNoXY2 = Utils.getAbsXY(tvNoView2);
        tvNoXY3 = Utils.getAbsXY(tvNoView3);


        if (tvNoView != null && moveRawX >= tvNoXY[0] && moveRawX <= tvNoXY[0] + tvNoView.getWidth() && moveRawY >= tvNoXY[1] && moveRawY <= tvNoXY[1] + tvNoView.getHeight()) {
            tvNoView.setBackgroundResource(R.drawable.shape_blue_dark);
        } else if (tvNoView2 != null && moveRawX >= tvNoXY2[0] && moveRawX <= tvNoXY2[0] + tvNoView2.getWidth() && moveRawY >= tvNoXY2[1] && moveRawY <= tvNoXY2[1] + tvNoView2.getHeight()) {
            tvNoView2.setBackgroundResource(R.drawable.shape_blue_dark);
        } else if (tvNoView3 != null && moveRawX >= tvNoXY3[0] && moveRawX <= tvNoXY3[0] + tvNoView3.getWidth() && moveRawY >= tvNoXY3[1] && moveRawY <= tvNoXY3[1] + tvNoView3.getHeight()) {
            tvNoView3.setBackgroundResource(R.drawable.shape_blue_dark);
        }
    }

    /**
     * Highlights the table under the finger, restores the previous one, and records it in
     * tempPosition2. If that table has labels, it opens the popup beside it, overlapping by px18
     * and a fifth of the cell height down. Example: a cell at x 100, 150 wide, px18 = 18, gives
     * boxX 232. A last-column cell at x 550 gives 382.
     */
    private void initNotWindowMove(int moveX, int moveY) {
        View stopView;
        int tempPosition = pointToPosition(moveX, moveY);

        if (tempPosition != -1) {
            TableInfoUI infoUI = (TableInfoUI) mAdapete.getTabDataList().get(tempPosition);
            List<TradeLableListResp.TradeLabel> labels = infoUI.getLabelList();//有选择的label
            stopView = getChildAt(tempPosition - getFirstVisiblePosition());
            //这个是选中的item
            LinearLayout ll_label_top = (LinearLayout) stopView.findViewById(R.id.ll_label_top);
            ll_label_top.setBackgroundResource(R.drawable.shape_round_stroke_orange);

            if (tempViewBg == null) {
                tempViewBg = ll_label_top;
            } else if (tempViewBg != ll_label_top) {
                tempViewBg.setBackgroundResource(R.drawable.shape_round_stroke);
                tempViewBg = ll_label_top;
            }

            // After this, windowLabelUp and onSwapItem refer to this table.
            if (tempPosition2 != tempPosition) {
                tempPosition2 = tempPosition;
            }
            Log.i("txg", "移动中经过的 position: " + tempPosition2);
            if (labels.size() > 0) {

                int[] xys = Utils.getAbsXY(stopView);
                int tempResult = (tempPosition + 1) % 4;
                if (tempResult == 0) {
                    int boxX = (int) (xys[0] - stopView.getWidth() - px18);
                    int boxY = xys[1] + stopView.getHeight() / 5;
                    createDragImageMerge(boxX, boxY, infoUI, true);
                } else {
                    int boxX = (int) (xys[0] + stopView.getWidth() - px18);
                    int boxY = xys[1] + stopView.getHeight() / 5;
                    createDragImageMerge(boxX, boxY, infoUI, false);
                }
            }

        } else {
            if (tempViewBg != null) {
                tempViewBg.setBackgroundResource(R.drawable.shape_round_stroke);
            }
        }
    }

    /**
     * 拖动的时候，开启线程滚动listview
     */
    private Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            int scrollY;
            // Reschedules itself every 25 ms while moveY is beyond a border. With a height of 800,
            // a finger at y 650 scrolls down 20 px per tick until it moves back inside 200..600.
            if (moveY > mUpScrollBorder) {
                scrollY = speed;
                mHandler.postDelayed(mScrollRunnable, 25);
            } else if (moveY < mDownScrollBorder) {
                scrollY = -speed;
                mHandler.postDelayed(mScrollRunnable, 25);
            } else {
                scrollY = 0;
                mHandler.removeCallbacks(mScrollRunnable);
            }
            // In the middle band the loop stops and the call scrolls 0 px.
            smoothScrollBy(scrollY, 10);// 滚动listview到指定的位置
        }
    };
    /**
     * 用户按下一段时间后执行，选中的label开始拖拽
     */
    private Runnable mLongClickRunnable = new Runnable() {
        @Override
        public void run() {
            mDownTabInfo = (TableInfoUI) mAdapete.getTabDataList().get(mDragPosition);
            // Only a selected table can be dragged; otherwise isDrag ends up false and the press
            // stays an ordinary touch.
            isDrag = mDownTabInfo.isSel();

            if (isDrag) {
                try {
                    // Clears any image still floating from a previous drag before a new one is
                    // created.
                    removeDragImage();
                    // Multi-order and single-order cells have different click containers, so the
                    // one to disable depends on the mode.
                    if (TableOperationManager.getInstance().isTableMultiOrder()) {
                        mDragClickLayout = getChildAt(mDragPosition - getFirstVisiblePosition()).findViewById(R.id.flMultiLayoutContent);
                    } else {
                        mDragClickLayout = getChildAt(mDragPosition - getFirstVisiblePosition()).findViewById(R.id.flSingleLayout);
                    }
                    mDragClickLayout.setEnabled(false);
                    mDragItemView = LayoutInflater.from(getContext()).inflate(R.layout.layout_drag_item, null);
                    TextView textView = (TextView) mDragItemView.findViewById(R.id.tvDragText);//先只考虑设置No.的值

                    // The label at the table's click index is the one dragged; its serial number
                    // is the only text drawn on the image.
                    int clickIndex = mDownTabInfo.getClickIndex();
                    List<TradeLableListResp.TradeLabel> labels = mDownTabInfo.getLabelList();
                    TradeLableListResp.TradeLabel dragLabel = labels.get(clickIndex);

                    textView.setText("No." + dragLabel.getSerialNumber());
                    mDragBitmap = Utils.convertViewToBitmap(mDragItemView);
                    mVibrator.vibrate(50);// 震动一下
                    // Target areas and the delete range are read once per drag; later layout
                    // changes are not seen until the next drag.
                    mAreaPointList = mAdapete.getAreaLayoutXYList();
                    mDelLayoutY = mAdapete.getTabDelLayoutY();
                    createDragImage(mDragBitmap, mDownX, mDownY);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    };

}
