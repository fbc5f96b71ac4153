/*
 * Draws its bitmap drawable scaled to cover the padded area, center-cropped and masked to rounded
 * corners, either all four or only the top two. onDraw crops with transform, masks the crop with
 * round, then draws the result at the padding offset; both intermediate bitmaps are recycled after
 * each draw. The mask is drawn first and the image then goes through SRC_IN, so only pixels under
 * the rounded shape keep the image. Radius and half mode come from styled attributes or the
 * setters, which do not redraw by themselves.
 */
package com.eldalin.onkioskfsr.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.eldalin.onkioskfsr.R;

public class RoundImageView extends ImageView {

    private float round; // 圆角半径
    private boolean isHalf; // 是否只有上半边圆角
    private Paint tempPaint;
    private RectF tempRectF;
    /**
     * SRC_IN keeps the drawn image only where the mask already has alpha.
     */
    private Xfermode xfermode;
    private Matrix tempMatrix;

    public RoundImageView(Context context) {
        super(context, null);
        init();
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView, defStyle, 0);

        // 索引1: 圆角半径, 索引0: 是否只有上半边圆角
        round = a.getDimension(1, 0);
        isHalf = a.getBoolean(0, false);
        a.recycle();
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes as they are, whatever the mode or drawable size, so the view fills
        // what its parent offers.
        int imageW = MeasureSpec.getSize(widthMeasureSpec);
        int imageH = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(imageW, imageH);
    }

    public float getRound() {
        return round;
    }

    public void setRound(float round) {
        this.round = round;
    }

    public boolean isHalf() {
        return isHalf;
    }

    public void setHalf(boolean isHalf) {
        this.isHalf = isHalf;
    }

    private void init() {
        tempRectF = new RectF();
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        tempMatrix = new Matrix();
        tempPaint = new Paint();
        tempPaint.setAntiAlias(true);
        // Only the mask's alpha matters, since the image is drawn over it with SRC_IN.
        tempPaint.setColor(0xff424242);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        try {
            // The drawable must be a BitmapDrawable; any other type makes this cast throw.
            Bitmap b = ((BitmapDrawable) drawable).getBitmap();
            if (!checkSourceBitmap(b)) {
                return;
            }

            Bitmap b2 = transform(b, canvas.getWidth() - getPaddingLeft() - getPaddingRight(),
                    canvas.getHeight() - getPaddingTop() - getPaddingBottom());
            Bitmap roundBitmap = round(b2);
            // createBitmap may return the source itself, so b2 is recycled only when it is a new
            // bitmap.
            if (b2 != b && !b2.isRecycled()) {
                b2.recycle();
            }

            canvas.drawBitmap(roundBitmap, getPaddingLeft(), getPaddingTop(), null);
            if (!roundBitmap.isRecycled()) {
                roundBitmap.recycle();
            }
        } catch (OutOfMemoryError e) {
            // On memory exhaustion nothing is drawn for this frame.
            System.gc();
        }
    }

    // 圆角进行遮罩成像
    private Bitmap round(Bitmap source) {

        int width = source.getWidth();
        int height = source.getHeight();

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        canvas.drawARGB(0, 0, 0, 0);
        tempPaint.setXfermode(null);
        if (isHalf) {
            // 绘制矩形
            tempRectF.set(0, round, width, height);
            canvas.drawRect(tempRectF, tempPaint);
            // 绘制圆角
            tempRectF.set(0, 0, width, round * 2);
            canvas.drawRoundRect(tempRectF, round, round, tempPaint);
        } else {
            tempRectF.set(0, 0, width, height);
            canvas.drawRoundRect(tempRectF, round, round, tempPaint);
        }

        tempPaint.setXfermode(xfermode);
        // The source is drawn at 0,0 with no scaling, so it must already have the mask's size,
        // which transform gives it.
        canvas.drawBitmap(source, 0, 0, tempPaint);

        return result;
    }

    // 检查图片
    private boolean checkSourceBitmap(Bitmap bitmap) {
        // Zero-sized bitmaps are rejected because transform divides by width and height.
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return false;
        }

        return true;
    }

    // 根据尺寸裁剪图片
    private Bitmap transform(Bitmap source, int targetWidth, int targetHeight) {
        int sw = source.getWidth();
        int sh = source.getHeight();

        float scaleX = targetWidth * 1.0F / sw;
        float scaleY = targetHeight * 1.0F / sh;
        // The larger scale makes the image cover both target sides; the excess is cropped evenly
        // from both ends.
        float scale = Math.max(scaleX, scaleY);

        tempMatrix.setScale(scale, scale);

        // E.g. a 200x100 source into 100x100: scale is 1, dx 50, dy 0, so the middle 100x100 is
        // cut out.
        float dx = Math.abs(sw - targetWidth / scale) / 2;
        float dy = Math.abs(sh - targetHeight / scale) / 2;
        float dw = targetWidth / scale;
        float dh = targetHeight / scale;

        return Bitmap.createBitmap(source, Math.round(dx), Math.round(dy), Math.round(dw), Math.round(dh), tempMatrix, true);
    }
}
