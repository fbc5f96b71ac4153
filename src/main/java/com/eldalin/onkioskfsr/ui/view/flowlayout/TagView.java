/*
 * A FrameLayout that stores a checked flag and adds state_checked to its drawable state, which the
 * wrapped adapter view picks up through duplicated parent state.
 */
package com.eldalin.onkioskfsr.ui.view.flowlayout;

import android.content.Context;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

/**
 * 标签容器: 包住适配器给出的一个View并保存选中状态, 子View随父View的状态显示(state_checked)
 */
public class TagView extends FrameLayout implements Checkable {
    private boolean isChecked;
    private static final int[] CHECK_STATE = new int[]{android.R.attr.state_checked};

    public TagView(Context context) {
        super(context);
    }

    /**
     * Index 0 is the adapter view that TagFlowLayout adds as the only child.
     */
    public View getTagView() {
        return getChildAt(0);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for the state_checked entry merged below.
        int[] states = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(states, CHECK_STATE);
        }
        return states;
    }

    @Override
    public void setChecked(boolean checked) {
        // Drawable state is refreshed only on a real change, so a repeated setChecked(true) does
        // no work.
        if (this.isChecked != checked) {
            this.isChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked);
    }
}
