/*
 * Adds two listener hooks to ScrollView. Every scroll change is passed on as the new vertical
 * offset. A touch whose lift lands within the system touch slop of its press on both axes is
 * reported as a click. Either listener may be left unset, and every touch still reaches
 * ScrollView, so scrolling works as usual.
 */
package com.eldalin.onkioskfsr.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * 可监听滚动位置和点击的ScrollView
 * onScroll reports the vertical offset on every scroll change; onClik reports a tap (not a drag)
 * that no child handled.
 */
public class MyScrollView extends ScrollView {

    private OnScrollListener onScrollListener;
    private OnScrollClikListener onScrollClikListener;
    private float mDownX;
    private float mDownY;
    /**
     * The scaled touch slop in pixels, taken from ViewConfiguration in the constructor.
     */
    private int mTouchSlop;

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    public interface OnScrollClikListener {
        void onClik();
    }

    public MyScrollView(Context context) {
        // Delegates so that the two-argument constructor, which sets mTouchSlop, always runs.
        this(context, null);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void setOnMyClickListener(OnScrollClikListener onScrollClikListener) {
        this.onScrollClikListener = onScrollClikListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScroll(t);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // With a slop of 16, a lift 5 px right and 10 px down is a click, but one 20 px
                // down is not. The click fires before ScrollView handles the lift.
                if (Math.abs(ev.getX() - mDownX) < mTouchSlop && Math.abs(ev.getY() - mDownY) < mTouchSlop
                        && onScrollClikListener != null) {
                    onScrollClikListener.onClik();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
