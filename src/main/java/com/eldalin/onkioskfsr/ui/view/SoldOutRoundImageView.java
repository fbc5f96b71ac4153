/*
 * Adds a state overlay to the rounded image. After RoundImageView draws, a sold-out state adds a
 * translucent dark rounded mask, a stroked circle and the sold-out text; an out-of-sell-time state
 * adds only the mask and its own text, and sold-out wins when both flags are set. Text may contain
 * '\n'; it is split into lines that are centered together as one block. Color, size and sold-out
 * text come from styled attributes with defaults, and the setters do not redraw by themselves.
 */
package com.eldalin.onkioskfsr.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.eldalin.onkioskfsr.R;

/**
 * 带售罄标记的圆角图片
 * 
 */
public class SoldOutRoundImageView extends RoundImageView {
    /**
     * 是否售罄
     */
    private boolean isSoldOut;
    /**
     * 是否是非售卖时间
     */
    private boolean isOutOfTime;
    /**
     * 文字颜色
     */
    private int textColor;
    /**
     * 文字大小，单位px
     */
    private float textSize;
    /**
     * 售尽的文字提示
     */
    private String soldOutText;
    /**
     * 非售卖时间的文字提示
     */
    private String outOfTimeText;
    /**
     * 用于绘制
     */
    private Paint tempPaint;
    /**
     * 用于绘制
     */
    private RectF tempRectF;

    public SoldOutRoundImageView(Context context) {
        super(context, null);
        init();
    }

    public SoldOutRoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SoldOutRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SoldOutRoundImageView, defStyle, 0);
        // 索引2: 文字颜色, 索引3: 文字大小, 索引1: 提示文字
        textColor = a.getColor(2, 0xFFFFFFFF);
        // Default size is 15 dp in pixels, e.g. 30 px at density 2.
        textSize = a.getDimension(3, 15 * metrics.density);
        soldOutText = a.getString(1);
        // Falls back to the sold_out string when the attribute is absent.
        if (soldOutText == null) {
            soldOutText = context.getString(R.string.sold_out);
        }
        // The out-of-time text always comes from resources; no attribute sets it.
        outOfTimeText = context.getString(R.string.out_of_sell_time);
        if (outOfTimeText == null) {
            outOfTimeText = context.getString(R.string.out_of_sell_time);
        }
        a.recycle();
        init();
    }

    private void init() {
        tempPaint = new Paint();
        tempPaint.setAntiAlias(true);
        tempRectF = new RectF();
    }

    /**
     * 设置是否非售卖时间
     * 
     * @param outOfTime
     */
    public void setOutOfTime(boolean outOfTime) {
        isOutOfTime = outOfTime;
    }
    
    /**
     * 返回是否非售卖时间
     */
    public boolean isOutOfTime() {
        return isOutOfTime;
    }

    /**
     * 设置是否售罄
     * 
     * @param soldOut
     */
    public void setSoldOut(boolean soldOut) {
        isSoldOut = soldOut;
    }

    /**
     * 返回是否售罄
     */
    public boolean isSoldOut() {
        return this.isSoldOut;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so the overlay lands on top of it.
        super.onDraw(canvas);
        if (isSoldOut) {
            drawRoundRectModal(canvas);
            drawCircle(canvas);
            drawBusinessText(canvas, soldOutText);
        } else if (isOutOfTime) {
            drawRoundRectModal(canvas);
            drawBusinessText(canvas, outOfTimeText);
        }
    }

    // 绘制半透明遮罩
    private void drawRoundRectModal(Canvas canvas) {
        int left = getPaddingLeft();
        int right = getPaddingRight();
        int top = getPaddingTop();
        int bottom = getPaddingBottom();

        int w = canvas.getWidth() - left - right;
        int h = canvas.getHeight() - top - bottom;
        // A new bitmap is made on every draw; a zero or negative w or h makes createBitmap throw.
        Bitmap modal = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if (modal == null) {
            return;
        }
        Canvas drawToCanvas = new Canvas(modal);
        // Translucent black, with 0x9f as the alpha byte.
        tempPaint.setColor(0x9f000000);
        tempPaint.setStyle(Paint.Style.FILL);
        float round = getRound();
        if (isHalf()) {
            // In half mode the rect extends round past the bottom, so its lower corners fall
            // outside the bitmap and only the top corners show rounded, matching RoundImageView's
            // half shape.
            tempRectF.set(0, 0, w, h + round);
        } else {
            tempRectF.set(0, 0, w, h);
        }
        drawToCanvas.drawRoundRect(tempRectF, round, round, tempPaint);

        canvas.drawBitmap(modal, left, top, null);
    }

    // 绘制圆圈
    private void drawCircle(Canvas canvas) {
        int left = getPaddingLeft();
        int right = getPaddingRight();
        int top = getPaddingTop();
        int bottom = getPaddingBottom();

        int w = canvas.getWidth() - left - right;
        int h = canvas.getHeight() - top - bottom;

        final int minWH = Math.min(w, h);
        // Radius is 2.5 text sizes, capped at 3/8 of the shorter side; e.g. textSize 30 gives 75,
        // but a 160 px side caps it at 60, with a stroke of 3.
        float radiu = textSize * 2.5F;
        if (radiu > minWH * 3F / 8) {
            radiu = minWH * 3F / 8;
        }
        float strokeWidth = textSize / 10F;
        tempPaint.setColor(textColor);
        tempPaint.setStyle(Paint.Style.STROKE);
        tempPaint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(w / 2, h / 2, radiu, tempPaint);
    }

    // 获取字符串带换行的行数
    private int getTextLines(String text) {
        // One line plus one per '\n', counted recursively; e.g. "a\nb\nc" gives 3 and "" gives 1.
        int count = 1;
        int index = text.indexOf('\n');
        if (index != -1) {
            count = getTextLines(text.substring(index + 1));
            count++;
        }
        return count;
    }

    // 绘制单行文字，多行文字整体垂直居中
    private void drawOneLineText(Canvas canvas, String text, int lineCount, int fullLine) {
        tempPaint.setColor(textColor);
        tempPaint.setTextSize(textSize);
        tempPaint.setStrokeWidth(0);
        // Centered across the whole canvas width, and clamped at 0 when the text is wider than the
        // canvas.
        float posX = (canvas.getWidth() - tempPaint.measureText(text)) / 2;
        posX = posX < 0 ? 0 : posX;
        // Line pitch is textSize plus a sixth of it as spacing.
        float posY = textSize + textSize / 6F;
        Paint.FontMetrics metrics = tempPaint.getFontMetrics();
        posY = (canvas.getHeight() - fullLine * textSize - (fullLine - 1) * textSize / 6F) / 2 + lineCount * posY - metrics.ascent;
        posY = posY < 0 ? 0 : posY;
        canvas.drawText(text, posX, posY, tempPaint);
    }

    // 调用drawOneLineText绘制文字，遇到换行时递归调用自身，不再有换行时递归结束
    private void drawMultiLineText(Canvas canvas, String text, int lineCount, int fullLine) {
        // Each recursion draws the text up to the next '\n' and passes the rest on with lineCount
        // raised by one.
        int index = text.indexOf('\n');
        if (index == -1) {
            drawOneLineText(canvas, text, lineCount, fullLine);
        } else {
            String cur = text.substring(0, index);
            drawOneLineText(canvas, cur, lineCount, fullLine);
            cur = text.substring(index + 1);
            drawMultiLineText(canvas, cur, lineCount + 1, fullLine);
        }
    }

    // 绘制文字
    private void drawBusinessText(Canvas canvas, String text) {
        int fullLine = getTextLines(text);
        // Lines are numbered from 0, matching the offsets in drawOneLineText.
        drawMultiLineText(canvas, text, 0, fullLine);
    }
}
