/*
 * Animates a view's layout height between zero and a full height fixed once in the constructor,
 * expanding a view that is not visible and collapsing one that is. The constructor already changes
 * the view, so build it right before the animation starts. Each frame writes the new height into
 * the shared layout params and requests layout.
 */
package com.eldalin.onkioskfsr.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 展开/收起动画：View 不可见时从 0 展开到布局高度，可见时收起到 0 后隐藏
 */
public class ViewExpandAnimation extends Animation {

    private static final long DURATION = 300;

    private View mView;
    private ViewGroup.LayoutParams mLayoutParams;
    private int mFullHeight;
    private boolean mExpand;

    public ViewExpandAnimation(View view) {
        mView = view;
        mLayoutParams = view.getLayoutParams();
        // Uses an explicit layout height first, then the current height, then a measure pass with
        // the parent's width as an upper limit and no height limit; wrap_content and match_parent
        // are negative, so they fall through.
        mFullHeight = mLayoutParams.height > 0 ? mLayoutParams.height : view.getHeight();
        if (mFullHeight <= 0) {
            int parentWidth = view.getParent() instanceof View ? ((View) view.getParent()).getWidth() : 0;
            int widthSpec = parentWidth > 0
                    ? View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.AT_MOST)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            mFullHeight = view.getMeasuredHeight();
        }
        mExpand = view.getVisibility() != View.VISIBLE;
        if (mExpand) {
            mLayoutParams.height = 0;
            view.setLayoutParams(mLayoutParams);
            view.setVisibility(View.VISIBLE);
        }
        setDuration(DURATION);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            // With a full height of 200 at time 0.25, expanding gives 50 and collapsing gives 150.
            float fraction = mExpand ? interpolatedTime : 1.0f - interpolatedTime;
            mLayoutParams.height = (int) (mFullHeight * fraction);
        } else {
            // 结束时恢复原高度，收起的则隐藏
            mLayoutParams.height = mFullHeight;
            if (!mExpand) {
                mView.setVisibility(View.GONE);
            }
        }
        mView.requestLayout();
    }
}
