/*
 * Counts animation ends against the group's current child count and fires onFinish once per full
 * round.
 */
package com.eldalin.onkioskfsr.common.callback;

import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * LayoutAnimationController 的动画监听：每个子View的动画结束都会回调 onAnimationEnd，
 * 等所有子View的动画都结束后才通知一次 onFinish。
 */
public class ViewGroupAnimationListener implements Animation.AnimationListener {

    private ViewGroup mViewGroup;
    private OnAnimationFinishListener mListener;
    private int mEndCount;

    public ViewGroupAnimationListener(ViewGroup viewGroup, OnAnimationFinishListener listener) {
        mViewGroup = viewGroup;
        mListener = listener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        mEndCount++;
        // Example: with 3 children, the third end makes the count 3, so onFinish fires and the
        // count resets to 0 for the next run; children added or removed mid-run change the target.
        if (mEndCount >= mViewGroup.getChildCount()) {
            mEndCount = 0;
            if (mListener != null) {
                mListener.onFinish();
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    public interface OnAnimationFinishListener {
        void onFinish();
    }
}
