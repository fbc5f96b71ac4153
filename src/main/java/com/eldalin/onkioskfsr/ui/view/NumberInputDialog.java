/*
 * Numeric keypad dialog opened only through the static open methods, each of which sets a type, a
 * title, optional starting text and one callback. The type decides the length limit, whether a
 * decimal point is accepted, and what confirm does. A static reference holds the one open dialog:
 * showing a new one first closes the old one silently, and the dismiss listener clears the
 * reference. Result callbacks run after dismiss() is called, except onPhoneReturn and onCancel,
 * which run before it.
 */
package com.eldalin.onkioskfsr.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.util.Utils;

import java.math.BigDecimal;

/**
 * 数字键盘对话框: 就餐人数, 菜品数量, 手机号, 称重重量, 修改价格
 * Only one is open at a time; close() shuts it without any callback.
 */
public class NumberInputDialog extends Dialog {

    /**
     * The type fixes the length limit in getMaxLength, whether "." is accepted, and which branch
     * of confirm runs.
     */
    private static final int TYPE_PERSON = 1;
    private static final int TYPE_COUNT = 2;
    private static final int TYPE_PHONE = 3;
    private static final int TYPE_WEIGH = 4;
    private static final int TYPE_PRICE = 5;

    /**
     * 人数和数量最多3位(购物车数量上限999), 手机号11位, 重量和价格8个字符
     */
    private static final int MAX_NUMBER_LENGTH = 3;
    private static final int MAX_PHONE_LENGTH = 11;
    private static final int MAX_DECIMAL_LENGTH = 8;

    /**
     * Only one dialog is tracked at a time: show() replaces it, and close() or the dismiss
     * listener clears it.
     */
    private static NumberInputDialog sDialog;

    private int type;
    private TextView inputText;
    private TextView extButton;
    /**
     * True while the shown text is the value passed in; the first key then replaces it.
     */
    private boolean isInitText = false;
    /**
     * Set when the dialog closes through onCancel or close(), so onDismiss is not reported.
     */
    private boolean isSilent = false;

    private OpenCallBack openCallBack;
    private PhoneCallBack phoneCallBack;
    private MyCallBack myCallBack;

    public interface OpenCallBack {
        void onConfirmBtnClick(int num);

        void onExtBtnClick(int num);
    }

    public interface PhoneCallBack {
        void onCancel();

        void onPhoneReturn(String phone);

        void onDismiss();
    }

    public interface MyCallBack {
        void returnText(BigDecimal value, String text);
    }

    /**
     * Private, so only the static open methods build a dialog, each setting exactly one callback
     * field.
     */
    private NumberInputDialog(Context context, int type, int titleId, String initText) {
        super(context, R.style.mainDialogTheme);
        this.type = type;
        Utils.setWindowArrtibutes(getWindow());
        // The weight keypad layout, with a title, a unit label and an extra button added.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_weight_scale_input, null);
        setContentView(contentView);
        ((TextView) contentView.findViewById(R.id.dialog_title)).setText(titleId);
        inputText = (TextView) contentView.findViewById(R.id.dialog_weight_input_text);
        // Filled from the keypad only, so the input method never opens.
        inputText.setFocusable(false);
        extButton = (TextView) contentView.findViewById(R.id.dialog_cancel);
        // The unit label and the extra button start hidden; openInputPrice, openSelectPerson and
        // openInputPhone reveal them.
        contentView.findViewById(R.id.dialog_input_unit).setVisibility(View.GONE);
        extButton.setVisibility(View.GONE);
        // With null or empty text, the field stays empty and isInitText stays false.
        if (!TextUtils.isEmpty(initText)) {
            inputText.setText(initText);
            isInitText = true;
        }
        initKeys(contentView);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The reference is cleared only if it still points to this dialog, because close()
                // clears it itself and a newer dialog may already be stored by the time this
                // listener runs.
                if (sDialog == NumberInputDialog.this) {
                    sDialog = null;
                }
                if (!isSilent && phoneCallBack != null) {
                    phoneCallBack.onDismiss();
                }
            }
        });
    }

    /**
     * 选择就餐人数, 附带"我是会员"按钮
     */
    public static void openSelectPerson(Context context, OpenCallBack callBack) {
        NumberInputDialog dialog = new NumberInputDialog(context, TYPE_PERSON, R.string.input_person_count, null);
        dialog.openCallBack = callBack;
        dialog.extButton.setText(R.string.i_am_member);
        dialog.extButton.setVisibility(View.VISIBLE);
        show(dialog);
    }

    /**
     * 选择或修改就餐人数, count为当前人数(0表示新开单)
     */
    public static void openSelectPersonModify(Context context, int count, OpenCallBack callBack) {
        // A count of 0 or less opens with an empty field.
        NumberInputDialog dialog = new NumberInputDialog(context, TYPE_PERSON, R.string.input_person_count,
                count > 0 ? String.valueOf(count) : null);
        dialog.openCallBack = callBack;
        show(dialog);
    }

    /**
     * 输入菜品数量
     */
    public static void openSelectedDishCount(Context context, OpenCallBack callBack) {
        NumberInputDialog dialog = new NumberInputDialog(context, TYPE_COUNT, R.string.input_dish_count, null);
        dialog.openCallBack = callBack;
        show(dialog);
    }

    /**
     * 输入手机号登录会员; 关闭按钮回调onCancel, 取消按钮或确认后回调onDismiss
     */
    public static void openInputPhone(Context context, PhoneCallBack callBack) {
        NumberInputDialog dialog = new NumberInputDialog(context, TYPE_PHONE, R.string.input_phone, null);
        dialog.phoneCallBack = callBack;
        dialog.extButton.setText(R.string.cancel);
        dialog.extButton.setVisibility(View.VISIBLE);
        show(dialog);
    }

    /**
     * 输入称重菜品的重量, currentWeight为已输入的重量(可为空)
     */
    public static void openWeigh(Context context, MyCallBack callBack, String currentWeight) {
        NumberInputDialog dialog = new NumberInputDialog(context, TYPE_WEIGH, R.string.input_weight, currentWeight);
        dialog.myCallBack = callBack;
        show(dialog);
    }

    /**
     * 修改价格, unitText显示在输入框后面(如"/份")
     */
    public static void openInputPrice(Context context, MyCallBack callBack, String currentPrice, String unitText) {
        NumberInputDialog dialog = new NumberInputDialog(context, TYPE_PRICE, R.string.input_price, currentPrice);
        dialog.myCallBack = callBack;
        // The content view is set in the constructor, so the unit label can be found before the
        // dialog is shown.
        TextView unitView = (TextView) dialog.findViewById(R.id.dialog_input_unit);
        unitView.setText(unitText);
        unitView.setVisibility(View.VISIBLE);
        show(dialog);
    }

    /**
     * 关闭打开的键盘, 不回调
     */
    public static void close() {
        if (sDialog != null) {
            // The reference is cleared and isSilent is set before dismiss, so the dismiss listener
            // reports nothing to phoneCallBack.
            NumberInputDialog dialog = sDialog;
            sDialog = null;
            dialog.isSilent = true;
            dialog.dismiss();
        }
    }

    private static void show(NumberInputDialog dialog) {
        // close() runs first, so an open keypad is dismissed silently before the new one takes its
        // place.
        close();
        sDialog = dialog;
        dialog.show();
    }

    private void initKeys(View contentView) {
        // Each child of each LinearLayout row under the keypad root gets keyListener. Rows of any
        // other type, and views nested deeper, get no key handler.
        View keyboard = contentView.findViewById(R.id.dialog_weight_input_main);
        if (keyboard instanceof LinearLayout) {
            LinearLayout rootLayout = (LinearLayout) keyboard;
            for (int i = 0; i < rootLayout.getChildCount(); i++) {
                View layout = rootLayout.getChildAt(i);
                if (layout instanceof LinearLayout) {
                    LinearLayout childLayout = (LinearLayout) layout;
                    for (int j = 0; j < childLayout.getChildCount(); j++) {
                        childLayout.getChildAt(j).setOnClickListener(keyListener);
                    }
                }
            }
        }

        //删除键
        contentView.findViewById(R.id.dialog_input_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence text = inputText.getText();
                // Deleting ends the starting-text state, so the next key appends: starting text
                // "12", then delete, then 5 gives "15".
                isInitText = false;
                if (text.length() > 0) {
                    inputText.setText(text.subSequence(0, text.length() - 1));
                }
            }
        });

        //关闭按钮
        contentView.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the phone keypad this reports onCancel and marks the dialog silent, so
                // onDismiss is not reported as well. Other types close without any callback.
                if (phoneCallBack != null) {
                    isSilent = true;
                    phoneCallBack.onCancel();
                }
                dismiss();
            }
        });

        //确认按钮
        contentView.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        //附加按钮: 我是会员 / 取消
        extButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The person keypad's member button needs a number above 0 and does nothing
                // otherwise. The phone keypad's cancel button has no openCallBack, so it simply
                // dismisses, which reports onDismiss.
                if (openCallBack != null) {
                    int num = getNumber();
                    if (num > 0) {
                        dismiss();
                        openCallBack.onExtBtnClick(num);
                    }
                } else {
                    dismiss();
                }
            }
        });
    }

    private View.OnClickListener keyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Children that are not TextViews are ignored.
            if (!(v instanceof TextView)) {
                return;
            }
            String key = ((TextView) v).getText().toString();
            // While the starting text is shown, a key replaces it: starting text "3" then key 5
            // gives "5".
            String text = isInitText ? "" : inputText.getText().toString();
            if (key.equals(".")) {
                // 只有重量和价格可以输入小数
                if ((type == TYPE_WEIGH || type == TYPE_PRICE) && !text.contains(".")) {
                    // The point is added at most once and skips the length check, so "12345678"
                    // followed by "." becomes "12345678.".
                    text = text + key;
                }
            } else if (text.length() < getMaxLength()) {
                // Digits are appended only below the limit, so a 12th phone digit is ignored.
                text = text + key;
            }
            // This is cleared even when a key was dropped, so pressing "." on a person keypad with
            // starting text "4" leaves the field empty.
            isInitText = false;
            inputText.setText(text);
        }
    };

    private int getMaxLength() {
        switch (type) {
            case TYPE_PHONE:
                return MAX_PHONE_LENGTH;
            case TYPE_WEIGH:
            case TYPE_PRICE:
                return MAX_DECIMAL_LENGTH;
            default:
                return MAX_NUMBER_LENGTH;
        }
    }

    /**
     * The typed whole number, or 0 when nothing is typed.
     */
    private int getNumber() {
        String text = inputText.getText().toString();
        // Reached only for the person and count keypads. Keyed input there is at most three digits
        // and never takes ".", which keeps parseInt within int range.
        return TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
    }

    private void confirm() {
        String text = inputText.getText().toString();
        switch (type) {
            case TYPE_PERSON:
            case TYPE_COUNT:
                int num = getNumber();
                // A value of 0 or an empty field leaves the dialog open.
                if (num > 0) {
                    dismiss();
                    openCallBack.onConfirmBtnClick(num);
                }
                break;
            case TYPE_PHONE:
                if (!TextUtils.isEmpty(text)) {
                    // onPhoneReturn runs first; dismiss then reports onDismiss.
                    phoneCallBack.onPhoneReturn(text);
                    dismiss();
                }
                break;
            case TYPE_WEIGH:
            case TYPE_PRICE:
                BigDecimal value;
                try {
                    // An empty field or a lone "." throws here and leaves the dialog open, while
                    // "5." and ".5" parse as 5 and 0.5.
                    value = new BigDecimal(text);
                } catch (NumberFormatException e) {
                    return;
                }
                dismiss();
                // The caller receives both the parsed value and the text exactly as typed.
                myCallBack.returnText(value, text);
                break;
            default:
                break;
        }
    }
}
