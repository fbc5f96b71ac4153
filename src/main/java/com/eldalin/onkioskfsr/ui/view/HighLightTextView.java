/*
 * Finds runs of digits in the text already shown and wraps one of them in a foreground colour
 * span, then replaces the text with the spanned copy. The colour is whatever setHighLightColor
 * last set, red by default.
 */
package com.eldalin.onkioskfsr.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 高亮文字: 用高亮颜色显示当前文字中的某个数字, 如页码"2/5"中的当前页2
 */
public class HighLightTextView extends TextView {

    private int mHighLightColor = Color.RED;

    public HighLightTextView(Context context) {
        super(context);
    }

    public HighLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighLightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }

    /**
     * Colours the index-th (from 1) of the count numbers in the current text. highLight(1, 2) on
     * "2/5" colours "2". Nothing changes when the text holds fewer numbers.
     */
    public void highLight(int index, int count) {
        CharSequence text = getText();
        Matcher matcher = Pattern.compile("\\d+").matcher(text);
        int found = 0;
        // Only the first count numbers are considered, so an index above count, or of 0 or less,
        // colours nothing. For example, highLight(3, 2) on "1/2/3" leaves the text as is.
        while (found < count && matcher.find()) {
            found++;
            if (found == index) {
                // Spans already on the text are copied along, so an earlier highlight remains
                // after a second call.
                SpannableString spannable = new SpannableString(text);
                spannable.setSpan(new ForegroundColorSpan(mHighLightColor), matcher.start(), matcher.end(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                setText(spannable);
                return;
            }
        }
    }
}
