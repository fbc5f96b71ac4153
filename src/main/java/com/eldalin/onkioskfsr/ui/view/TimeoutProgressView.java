/*
 * Draws a circular countdown: a filled white disc inside a ring. The ring is drawn as two arcs
 * from 12 o'clock, progress then the rest. start drives the sweep angle from 0 to 360 over the
 * given seconds and redraws on each animation frame. end cancels the animation and leaves the
 * angle at its last value.
 */
package com.eldalin.onkioskfsr.ui.view;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.eldalin.onkioskfsr.R;

/**
 * 倒计时进度
 */
public class TimeoutProgressView extends View {

    private ValueAnimator anim;
    private Paint paint;
    private int colorBg; //背景颜色
    private int colorProgress; //进度颜色
    private int colorProgressNor; //普通进度颜色
    /**
     * Used as the ring's stroke width and also as the inset of the disc and ring from the edges.
     */
    private int padding; //进度宽度
    private RectF rect;

    /**
     * Degrees of progress, from 0 to 360, set by the animator.
     */
    private float angle = 0;

    public TimeoutProgressView(Context context) {
        super(context);
        init();
    }

    public TimeoutProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimeoutProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        colorBg = Color.WHITE;
        colorProgress = Color.parseColor("#fdd96b");
        colorProgressNor = Color.parseColor("#f1f1f1");
        padding = (int) getResources().getDimension(R.dimen.px10);
        rect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //背景色
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colorBg);
        // The radius comes from the width only. Example: width 200 and padding 10 give radius 90,
        // centred in the canvas.
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, (canvas.getWidth() - padding * 2) / 2 ,paint);

        //进度
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(colorProgress);
        paint.setStrokeWidth(padding);
        // Inset by half the stroke plus one pixel so the stroke, which is centred on the oval, is
        // not clipped at the view edge.
        rect.set(padding / 2 + 1, padding / 2 + 1, canvas.getWidth() - padding / 2 - 1, canvas.getHeight() - padding / 2 - 1);
        // -90 starts at 12 o'clock. With angle 90, progress covers top to 3 o'clock, and the
        // second arc covers the other 270 degrees.
        canvas.drawArc(rect, -90, angle, false, paint);
        //背景进度
        paint.setColor(colorProgressNor);
        canvas.drawArc(rect, angle - 90, 360 - angle, false, paint);
    }

    /**
     * 开始倒计时
     * @param second 计时时长
     */
    public void start(int second) {
        end();
        // Cancels any running countdown first. Seconds become milliseconds, so start(30) runs for
        // 30000 ms.
        anim = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofFloat("angle", 0, 360)).setDuration(second * 1000);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (Float) animation.getAnimatedValue("angle");
                invalidate();
            }
        });
        anim.start();
    }

    /**
     * 结束倒计时
     */
    public void end() {
        if (anim != null) {
            anim.cancel();
            anim = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both dimensions, so the view is measured square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
