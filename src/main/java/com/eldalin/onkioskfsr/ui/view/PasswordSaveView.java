/*
 * Shows six dots that fill as password digits are entered and checks the digits against a user's
 * account once all six are in. Callers add digits with input and remove them with delete. The
 * digits live in passwordSave, and each dot's isInput mirrors one position. On the sixth digit,
 * with userInfo set, UserManager.checkUserPassword runs. Its callback reports the result to the
 * listener and schedules clearInput after CLEAR_TIME milliseconds. onMeasure rebuilds the dots and
 * re-marks the filled ones, so a layout pass keeps the shown progress.
 */
package com.eldalin.onkioskfsr.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.UserManager;
import com.eldalin.onkioskfsr.common.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 密码保存View
 */
public class PasswordSaveView extends View {

    /**
     * Delay in milliseconds between reporting a check result and wiping the entry.
     */
    private static final int CLEAR_TIME = 2000;

    private int bgColor = Color.parseColor("#9fa0a0");

    private int radius = (int) getResources().getDimension(R.dimen.px6);
    private int padding = (int) getResources().getDimension(R.dimen.px8);

    /**
     * Password length and dot count; digits are refused once this many are stored.
     */
    private int size = 6;

    private List<Dot> dots = new ArrayList<>();

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private StringBuilder passwordSave = new StringBuilder();

    private UserInfo userInfo;

    /**
     * Bound to the constructing thread's looper, which runs the delayed clearInput.
     */
    private Handler handler = new Handler();

    /**
     * onResult gives the check outcome; onClear fires when the entry becomes empty, through
     * clearInput or by deleting the last digit.
     */
    public interface OnPasswordValidListener {
        void onResult(boolean isRight);

        void onClear();
    }

    private OnPasswordValidListener listener;

    public void setOnPasswordValidListener(OnPasswordValidListener listener) {
        this.listener = listener;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public PasswordSaveView(Context context) {
        super(context);
    }

    public PasswordSaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasswordSaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Six dots of diameter 2r with five gaps: for r = 6 and padding 8 this gives 72 + 40 = 112
        // wide and 12 high.
        int width = radius * 2 * size + padding * (size - 1);
        int height = radius * 2;

        int centerY = radius;

        dots.clear();
        for (int i = 0; i < size; i++) {

            int centerX = radius + (radius * 2 + padding) * i;
            Dot dot = new Dot(centerX, centerY);
            dots.add(dot);
        }

        // The list was just rebuilt, so the dots for digits already typed are filled again.
        for (int i = 0; i < passwordSave.length(); i++) {
            dots.get(i).isInput = true;
        }
        invalidate();
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }


    @Override
    protected void onDraw(Canvas canvas) {

        for (Dot dot : dots) {
            dot.onDraw(canvas, paint);
        }
    }

    public class Dot {

        public int centerX;
        public int centerY;
        public boolean isInput = false;

        public Dot(int centerX, int centerY) {
            this.centerX = centerX;
            this.centerY = centerY;
        }

        public void onDraw(Canvas canvas, Paint paint) {

            paint.setColor(bgColor);
            if (isInput) {
                paint.setStyle(Paint.Style.FILL);
            } else {
                paint.setStyle(Paint.Style.STROKE);
            }

            canvas.drawCircle(centerX, centerY, radius, paint);
        }

    }


    public void input(int number) {
        // Non-digits are ignored, as is any input once six digits are held, including while a
        // result waits to be cleared.
        if (number < 0 || number > 9 || passwordSave.length() == size) {
            return;
        }

        if (dots.size() < passwordSave.length()) {
            Log.d("PasswordSaveView", "异常错误");
        } else {
            passwordSave.append(number);
            // The newest digit fills the dot at its position.
            dots.get(passwordSave.length() - 1).isInput = true;
            invalidate();
            // Without userInfo no check runs, and the full entry stays until clearInput is called.
            if (passwordSave.length() == size && userInfo != null) {
                UserManager.getInstance().checkUserPassword(userInfo.account, passwordSave.toString(), new UserManager.OnCheckPasswordListener() {
                    @Override
                    public void onCheckResult(boolean isRight) {
                        if (listener != null) {
                            listener.onResult(isRight);
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clearInput();
                            }
                        }, CLEAR_TIME);
                    }
                });
            }
        }
    }

    public void delete() {
        // Deleting is refused once the entry is full, so a submitted password cannot be edited
        // before it is cleared.
        if (passwordSave == null || passwordSave.length() == size) {
            return;
        }

        if (dots.size() < passwordSave.length()) {
            Log.d("PasswordSaveView", "异常错误");
        } else {
            if (passwordSave.length() > 0) {
                dots.get(passwordSave.length() - 1).isInput = false;
                passwordSave.setLength(passwordSave.length() - 1);
                // Emptying the entry by deleting notifies onClear, as clearInput does.
                if (passwordSave.length() == 0 && listener != null) {
                    listener.onClear();
                }

                invalidate();
            }
        }
    }

    /**
     * Empties the entry, unfills every dot and calls onClear whenever a listener is set, even if
     * nothing was typed.
     */
    public void clearInput() {
        passwordSave.setLength(0);
        for (Dot dot : dots) {
            dot.isInput = false;
        }
        if (listener != null) {
            listener.onClear();
        }
        invalidate();
    }
}
