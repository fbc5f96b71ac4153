/*
 * Draws a horizontal progress bar with a "current / max" label, driven by a list of loading steps.
 * Each call to progressing() moves the target forward by an equal share of the remaining progress,
 * divided by the step count, and stops short of 90 percent. finish() runs the bar to max and then
 * calls the finish listener. target is the latest goal, while current is the value shown, moved
 * toward the goal by a 500 ms animation. The colour, size and listener setters return this so
 * calls can be chained.
 */
package com.eldalin.onkioskfsr.ui.view;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LoadProgressView extends View {

    public static final String ACTION_UPDATE_PROGRESS = "update.progress.when.loader";
    public static final String KEY_IS_FINISH = "isFinish";

    //进度条最大值
    private int max = 100;

    //当前进度
    private int current = 0;

    // Progress value that the latest progressing animation is heading to.
    private int target = 0;

    //进行中步骤时能占到的剩余进度值
    private int remain = max - current;

    //前景色/进度条已完成部分颜色
    private int foregroundColor = 0xff00ff00;

    //背景色/进度条未完成部分颜色
    private int backgroundColor = 0xff888888;

    //当前进度字体颜色
    private int textColor = 0xff0000ff;

    //当前进度字体大小
    private int textSize = 30;

    /**
     * One paint reused for the background, the bar and the text in every onDraw.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Only the size of this list is read, in progressing(), to split the remaining progress into
     * steps.
     */
    private List<String> tasks = new ArrayList<String>();

    public LoadProgressView(Context context) {
        super(context);
        init();
    }

    public LoadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化任务列表
     */
    private void init() {
        // Twenty steps in all; resetTask leaves out the first two.
        tasks.add("CHECK_MAC");
        tasks.add("CHECK_UPDATE_VERSION");
        tasks.add("LOAD_DishShop");
        tasks.add("LOAD_DishSetmeal");
        tasks.add("LOAD_DishBrandProperty");
        tasks.add("LOAD_dishBrandMedia");
        tasks.add("LOAD_DishBrandType");
        tasks.add("LOAD_DishProperty");
        tasks.add("LOAD_DishUnitDictionary");
        tasks.add("LOAD_DishPropertyType_DishSetmealGroup_extraCharge_takeawayMemo_ReasonSetting");
        tasks.add("LOAD_CrmCustomerLevelRights_MemberPriceTemplet_CustomerLevel");
        tasks.add("LOAD_MemberPriceTempletDetail");
        tasks.add("LOAD_TableArea");
        tasks.add("LOAD_PAY_MODE_LIST");
        tasks.add("LOAD_LOGO_PIC_VIDEO");
        tasks.add("LOAD_CASHIER_POINT");
        tasks.add("LOAD_CustomConfiguration");
        tasks.add("LOAD_TableConfig");
        tasks.add("LOAD_USER");
        tasks.add("LOAD_AUTH");
    }

    /**
     * 重置任务列表(不含校验mac码和检查版本更新)
     */
    public void resetTask() {
        tasks.clear();
        tasks.add("LOAD_DishShop");
        tasks.add("LOAD_DishSetmeal");
        tasks.add("LOAD_DishBrandProperty");
        tasks.add("LOAD_dishBrandMedia");
        tasks.add("LOAD_DishBrandType");
        tasks.add("LOAD_DishProperty");
        tasks.add("LOAD_DishUnitDictionary");
        tasks.add("LOAD_DishPropertyType_DishSetmealGroup_extraCharge_takeawayMemo_ReasonSetting");
        tasks.add("LOAD_CrmCustomerLevelRights_MemberPriceTemplet_CustomerLevel");
        tasks.add("LOAD_MemberPriceTempletDetail");
        tasks.add("LOAD_TableArea");
        tasks.add("LOAD_PAY_MODE_LIST");
        tasks.add("LOAD_LOGO_PIC_VIDEO");
        tasks.add("LOAD_CASHIER_POINT");
        tasks.add("LOAD_CustomConfiguration");
        tasks.add("LOAD_TableConfig");
        tasks.add("LOAD_USER");
        tasks.add("LOAD_AUTH");
        // remain is recomputed from the value shown, so the 18 steps share what is left. For
        // example, at current 40, remain is 60 and each step adds about 3.33.
        remain = max - current;
    }

    /**
     * 设置颜色
     *
     * @param foregroundColor 前景色 (0xffff0000:红色, 0xff00ff00:绿色, 0xff0000ff:蓝色, 0xffffffff:白色...)
     * @param backgroundColor 背景色
     * @param textColor       字体颜色
     */
    public LoadProgressView color(int foregroundColor, int backgroundColor, int textColor) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        return this;
    }

    /**
     * 设置字体大小
     *
     * @param textSize 字体大小
     */
    public LoadProgressView textSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    private OnProgressFinishListener listener;

    /**
     * 进度完成监听
     */
    public static interface OnProgressFinishListener {
        public void onFinish();
    }

    /**
     * 设置完成监听
     */
    public LoadProgressView listener(OnProgressFinishListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 根据给定的百分比继续执行
     *
     * @param currentMaxPercent <=1.0f
     */
    public LoadProgressView progressing(float currentMaxPercent) {
        // Progress only moves forward. A percent at or below the latest target just redraws. The new
        // value is truncated to an int.
        if (target * 1.0f / max < currentMaxPercent) {
            // With max 100, a percent of 0.457 gives 45.
            int newProgress = (int) (max * currentMaxPercent);
            target = newProgress;
            // The animation starts from the value shown, which may lag behind the previous target.
            startAnimation(current, newProgress, false);
        }
        invalidate();
        return this;
    }

    /**
     * 每调用一次, 进度条进入下一步骤
     */
    public void progressing() {
        // Example: remain 100 and 20 tasks give dx 5. At target 40 the percent is 0.45. The step
        // starts from the latest target, so a call made mid-animation loses no progress.
        float dx = 1.0f / tasks.size() * remain;
        float percent = (target + dx) / max;
        // Steps that would reach 90 percent or more are dropped, leaving the rest of the bar to
        // finish(). For example, target 88 plus dx 5 gives 0.93, so nothing happens.
        if (percent < 0.9f) {
            progressing(percent);
        }
    }


    /**
     * Animates an int from `from` to `to` over 500 ms, writing each frame into current and
     * redrawing. Only an animation started with isFinished set calls the listener when it ends.
     */
    private void startAnimation(int from, int to, final boolean isFinished) {
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofInt("progress", from, to)).setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                current = (Integer) animation.getAnimatedValue("progress");
                invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isFinished && listener != null) {
                    listener.onFinish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * 完成/结束
     */
    public void finish(OnProgressFinishListener listener) {
        // Replaces any listener set earlier through listener().
        this.listener = listener;
        // Runs from the value shown to max, whatever the target is; target itself is not updated.
        startAnimation(current, max, true);
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(backgroundColor);
        // The background fills the whole view. The foreground is then drawn over it with a width
        // of current / max; for example, current 45 on a 400 px view gives 180 px.
        canvas.drawRect(new RectF(0f, 0f, getWidth(), getHeight()), mPaint);

        float scale = current * 1.0f / max;
        mPaint.setColor(foregroundColor);
        canvas.drawRect(new RectF(0f, 0f, getWidth() * scale, getHeight()), mPaint);

        String text = current + " / " + max;
        mPaint.setTextSize(textSize);
        mPaint.setColor(textColor);
        mPaint.setFakeBoldText(true);
        // Centres the label horizontally using its measured width.
        float dx = (getWidth() - mPaint.measureText(text)) / 2;

        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        // Places the baseline so the text's top-to-bottom box is centred vertically: half the
        // height plus half the text height, minus the descent below the baseline.
        float dy = getHeight() / 2 + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        canvas.drawText(text, dx, dy, mPaint);
    }
}
