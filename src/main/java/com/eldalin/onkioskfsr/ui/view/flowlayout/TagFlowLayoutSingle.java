/*
 * Caps the selection at one tag, so pre-checking keeps only the lowest position and tapping
 * another tag moves the check to it.
 */
package com.eldalin.onkioskfsr.ui.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 单选的标签流式布局: 最多一个选中标签, 选中另一个时替换
 */
public class TagFlowLayoutSingle extends TagFlowLayout {

    public TagFlowLayoutSingle(Context context) {
        super(context);
        // Tags are built only later by setAdapter, so the cap applies from the first build.
        mSelectedMax = 1;
    }

    public TagFlowLayoutSingle(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSelectedMax = 1;
    }

    public TagFlowLayoutSingle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSelectedMax = 1;
    }
}
