/*
 * Adds nothing to the flowlayout package's FlowLayout. Its three constructors pass straight to the
 * parent, so measuring and placing children are entirely the parent's.
 */
package com.eldalin.onkioskfsr.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 流式布局(备注标签用), 与flowlayout.FlowLayout相同的排列方式
 */
public class FlowLayout extends com.eldalin.onkioskfsr.ui.view.flowlayout.FlowLayout {

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
