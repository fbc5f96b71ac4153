/*
 * Draws a numeric keypad and reports taps to a listener. Keys 1 to 9 sit in a 3 by 3 grid, 0 is
 * centred in a fourth row and a text delete key sits to its right. onMeasure derives the key
 * radius from the given height and fixes the width. It then rebuilds the Dot and Delete objects,
 * whose hit rectangles depend on that radius. onTouchEvent records the key pressed on ACTION_DOWN
 * and cancels the press if the finger leaves it. It calls the listener only when the finger lifts
 * over that same key.
 */
package com.eldalin.onkioskfsr.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.eldalin.onkioskfsr.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 密码输入组件
 */
public class PasswordInputView extends View {

    /**
     * Marks the delete key in touchNumber, outside the digit range 0 to 9; -1 there means no key
     * is pressed.
     */
    private static final int DELETE_NUMBER = 10;

    private int bgColor = Color.parseColor("#e7e7e7");
    private int textColor = Color.parseColor("#333333");
    private int textSizeNumber = (int)getResources().getDimension(R.dimen.px28s);
    private int textSizeDelete = (int)getResources().getDimension(R.dimen.px20s);

    private int radius;
    private int padding;

    private List<Dot> dots = new ArrayList<>();
    private Delete delete;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Digits arrive through onNumberClick and the delete key through onDeleteClick; nothing is
     * reported while no listener is set.
     */
    public interface OnNumberClickListener{
        void onNumberClick(int number);
        void onDeleteClick();
    }

    private OnNumberClickListener listener;
    public void setOnNumberClickListener(OnNumberClickListener listener){
        this.listener = listener;
    }

    public PasswordInputView(Context context) {
        super(context);
    }

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasswordInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Four rows of keys 2r high plus three gaps of r make 11r, so r is height / 11; the width
        // is three keys plus two gaps, 8r. A height of 440 gives r = 40 and a width of 320.
        radius = (int)(height * 1.0f / 11);
        padding = radius;
        int width = radius * 8;

        dots.clear();
        for (int i = 0; i < 9; i++){
            // Key i sits in column i % 3 and row i / 3, one cell every 3r: key 5 (i = 4) is
            // centred at (4r, 4r), which is (160, 160) for r = 40.
            int centerX = radius + (radius * 2 + padding) * (i % 3);
            int centerY = radius + (radius * 2 + padding) * (i / 3);

            Dot dot = new Dot(i + 1, centerX, centerY);
            dots.add(dot);
        }

        // The bottom row leaves the left slot empty: 0 is centred at (4r, 10r) and delete at (7r,
        // 10r).
        dots.add(new Dot(0, radius + radius * 2 + padding, radius + radius * 2 * 3 + padding * 3));
        delete = new Delete(radius + radius * 2 * 2 + padding * 2, radius + radius * 2 * 3 + padding * 3);

        // Width is forced to exactly 8r; the height spec passes through unchanged.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        for (Dot dot : dots){
            dot.onDraw(canvas, paint);
        }

        delete.onDraw(canvas, paint);
    }

    private int touchNumber = -1;
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                for (Dot dot : dots){
                    if (dot.isContain(event.getX(), event.getY())){
                        clearAllStatus();
                        dot.isTouch = true;
                        touchNumber = dot.number;
                        invalidate();
                        return true;
                    }
                }

                if (delete.isContain(event.getX(), event.getY())){
                    clearAllStatus();
                    delete.isTouch = true;
                    touchNumber = DELETE_NUMBER;
                    invalidate();
                }

                // Down is always consumed, even off any key, so the MOVE and UP events of the
                // gesture keep coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving off the pressed key or onto another cancels the press; touchNumber then
                // stays -1, so sliding back does not re-arm it.
                if (touchNumber != -1){
                    int number = getTouchNumber(event.getX(), event.getY());
                    if (number == -1){
                        clearAllStatus();
                        break;
                    }

                    if (touchNumber != number){
                        clearAllStatus();
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                if (touchNumber != -1){
                    int number = getTouchNumber(event.getX(), event.getY());
                    // A tap counts only if the finger lifts on the same key it went down on.
                    if (touchNumber == number && listener != null){
                        if (touchNumber == DELETE_NUMBER){
                            listener.onDeleteClick();
                        } else {
                            listener.onNumberClick(touchNumber);
                        }
                    }
                }

                clearAllStatus();
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Clears every key's highlight and the pressed key, then redraws.
     */
    private void clearAllStatus(){

        for (Dot dot : dots){
            dot.isTouch = false;
        }

        delete.isTouch = false;
        touchNumber = -1;
        invalidate();
    }

    /**
     * Hit-tests the digits first, then delete, and returns the digit, DELETE_NUMBER, or -1 for a
     * point on no key.
     */
    private int getTouchNumber(float x, float y){
        for (Dot dot : dots){
            if (dot.isContain(x, y)){
                return dot.number;
            }
        }

        if (delete.isContain(x, y)){
            return DELETE_NUMBER;
        }

        return -1;
    }

    public class Dot{

        public int number;
        public int centerX;
        public int centerY;
        public boolean isTouch = false;

        public String text;
        public RectF rectF;

        public Dot(int number, int centerX, int centerY){
            this.number = number;
            this.centerX = centerX;
            this.centerY = centerY;
            this.text = String.valueOf(number);
            // Square hit area around the circle, so touches just outside the drawn circle near its
            // corners still count.
            rectF = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        }

        public boolean isContain(float x, float y){
            return rectF.contains(x, y);
        }

        public void onDraw(Canvas canvas, Paint paint){

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(textSizeNumber);

            Paint.FontMetrics metrics = paint.getFontMetrics();

            float x = centerX - paint.measureText(text) / 2;
            // Moves the baseline so the font's full height is centred on centerY instead of
            // resting on it.
            float y = centerY + (metrics.bottom - metrics.top) / 2 - metrics.bottom;
            canvas.drawText(text, x, y, paint);

            paint.setStrokeWidth(2);
            paint.setColor(bgColor);

            // Idle keys show an outline and a pressed key is filled with bgColor.
            if (isTouch){
                paint.setStyle(Paint.Style.FILL);
            } else {
                paint.setStyle(Paint.Style.STROKE);
            }

            canvas.drawCircle(centerX, centerY, radius, paint);
        }

    }

    public class Delete{

        public int centerX;
        public int centerY;
        public boolean isTouch = false;

        public String text;
        public RectF rectF;

        public Delete(int centerX, int centerY){
            this.centerX = centerX;
            this.centerY = centerY;
            this.text = getContext().getString(R.string.delete);
            rectF = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        }

        public boolean isContain(float x, float y){
            return rectF.contains(x, y);
        }

        public void onDraw(Canvas canvas, Paint paint){

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(textSizeDelete);

            Paint.FontMetrics metrics = paint.getFontMetrics();
            float x = centerX - paint.measureText(text) / 2;
            float y = centerY + (metrics.bottom - metrics.top) / 2 - metrics.bottom;
            canvas.drawText(text, x, y, paint);

            paint.setColor(bgColor);

            // Delete has no outline; its circle is drawn only while pressed.
            if (isTouch){
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX, centerY, radius, paint);
            }

        }

    }

}
