/*
 * A FlowLayout whose children come from a TagAdapter, each wrapped in a checkable TagView.
 * setAdapter and later adapter notifications rebuild every child and reset the selection to the
 * adapter's pre-checked positions, capped by mSelectedMax. A tap toggles one container and updates
 * the selected positions before the click listener runs. Child index equals adapter position,
 * which doSelect relies on.
 */
package com.eldalin.onkioskfsr.ui.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * 可多选的标签流式布局: 点击切换标签的选中状态, 然后回调OnTagClickListener
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

    private TagAdapter mTagAdapter;
    /**
     * Adapter positions now checked, kept in step with each TagView's checked flag.
     */
    private Set<Integer> mSelectedView = new HashSet<Integer>();
    private OnTagClickListener mOnTagClickListener;
    /**
     * 最多可选个数, -1为不限
     */
    protected int mSelectedMax = -1;

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
    }

    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        // The adapter must not be null; registering here routes later adapter notifications to
        // onChanged.
        mTagAdapter.setOnDataChangedListener(this);
        changeAdapter();
    }

    public TagAdapter getAdapter() {
        return mTagAdapter;
    }

    /**
     * A copy, so later changes to the selection or to the adapter's pre-checked set do not reach
     * it.
     */
    public Set<Integer> getSelectedList() {
        return new HashSet<Integer>(mSelectedView);
    }

    @Override
    public void onChanged() {
        changeAdapter();
    }

    /**
     * Rebuilds every tag; the selection becomes the adapter's pre-checked positions.
     */
    @SuppressWarnings("unchecked")
    private void changeAdapter() {
        removeAllViews();
        mSelectedView.clear();
        Set<Integer> preCheckedList = mTagAdapter.getPreCheckedList();
        for (int i = 0; i < mTagAdapter.getCount(); i++) {
            View tagView = mTagAdapter.getView(this, i, mTagAdapter.getItem(i));
            final TagView tagViewContainer = new TagView(getContext());
            // The adapter's view mirrors the container's drawable state, so a state_checked
            // selector on it follows the container.
            tagView.setDuplicateParentStateEnabled(true);
            // The adapter view's params go to the container, which FlowLayout measures and places,
            // so margins set on the adapter view take effect there.
            if (tagView.getLayoutParams() != null) {
                tagViewContainer.setLayoutParams(tagView.getLayoutParams());
            } else {
                tagViewContainer.setLayoutParams(generateDefaultLayoutParams());
            }
            tagViewContainer.addView(tagView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(tagViewContainer);

            // Pre-checked positions are taken in index order until the cap is reached: with
            // mSelectedMax 1 and pre-checked {2, 4}, only tag 2 is checked.
            if (preCheckedList.contains(i) && (mSelectedMax == -1 || mSelectedView.size() < mSelectedMax)) {
                tagViewContainer.setChecked(true);
                mSelectedView.add(i);
            }

            final int position = i;
            tagViewContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection changes first, so a listener calling getSelectedList sees the new
                    // state; the listener's return value is not used.
                    doSelect(tagViewContainer, position);
                    if (mOnTagClickListener != null) {
                        mOnTagClickListener.onTagClick(tagViewContainer.getTagView(), position, TagFlowLayout.this);
                    }
                }
            });
        }
    }

    private void doSelect(TagView child, int position) {
        if (!child.isChecked()) {
            // 单选: 选中新的标签时取消之前的标签
            if (mSelectedMax == 1 && mSelectedView.size() == 1) {
                Integer preIndex = mSelectedView.iterator().next();
                ((TagView) getChildAt(preIndex)).setChecked(false);
                mSelectedView.remove(preIndex);
            } else if (mSelectedMax > 0 && mSelectedView.size() >= mSelectedMax) {
                return;
            }
            child.setChecked(true);
            mSelectedView.add(position);
        } else {
            child.setChecked(false);
            mSelectedView.remove(position);
        }
    }
}
