/*
 * A six-character masked field that never takes focus, so digits reach it only through code such
 * as setText or append, and that input still passes the length filter.
 */
package com.eldalin.onkioskfsr.ui.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 储值支付密码输入框: 6位, 掩码显示, 只由对话框自带的数字键盘填入(不弹出系统键盘)
 */
public class PayPasswordInputView extends EditText {

    private static final int PASSWORD_LENGTH = 6;

    public PayPasswordInputView(Context context) {
        super(context);
        init();
    }

    public PayPasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PayPasswordInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The filter also trims input set from code: appending a seventh digit to "123456" leaves
        // the text unchanged.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        // Without focus the field never opens the system keyboard.
        setFocusable(false);
        setCursorVisible(false);
    }
}
