/*
 * Draws the image's bitmap as a circle inside the padded area. On each draw the bitmap is scaled
 * and centre-cropped by transform to fill the padded size. createCircleImage then paints a circle
 * and draws the crop over it with SRC_IN, so only pixels inside the circle remain. The matrix,
 * paint and transfer mode are fields reused by every draw.
 */
package com.eldalin.onkioskfsr.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {
    private Matrix tempMatrix;
    private Paint tempPaint;
    private Xfermode xfermode;

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        // SRC_IN keeps source pixels only where the destination, the circle, is already painted.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        tempMatrix = new Matrix();
        tempPaint = new Paint();
        tempPaint.setAntiAlias(true);
        // Only the alpha of this colour matters, because it marks where SRC_IN keeps the image.
        tempPaint.setColor(0xff424242);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if(drawable!=null) {
            try {
                Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                if (checkSourceBitmap(bitmap)) {
                    // The target size is the canvas size minus padding, and the result is drawn at
                    // the padding offset.
                    Bitmap temp = transform(bitmap, canvas.getWidth() - getPaddingLeft() - getPaddingRight(), canvas.getHeight() - getPaddingTop() - getPaddingBottom());
                    Bitmap circleBitmap = createCircleImage(temp);
                    // Both bitmaps are recycled right after use, unless the crop returned the drawable's own bitmap.
                    if(temp != bitmap && !temp.isRecycled()){
                        temp.recycle();
                    }
                    canvas.drawBitmap(circleBitmap, getPaddingLeft(), getPaddingTop(), null);
                    if(!circleBitmap.isRecycled()){
                        circleBitmap.recycle();
                    }
                }
            }catch(OutOfMemoryError e){
                // Running out of memory skips this frame's drawing instead of crashing the view.
                System.gc();
            }
        }
    }

    /**
     * 检查是否合格的图片
     */
    private boolean checkSourceBitmap(Bitmap source){
        // Zero width or height is rejected because transform divides by both.
        return source!=null && source.getWidth()!=0 && source.getHeight()!=0;
    }

    /**
     * 原始图片截取中间部分
     */
    private Bitmap transform(Bitmap source, int tarWidth, int tarHeight) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        // The larger scale makes the image cover the target on both axes. For example, source
        // 200x100 and target 100x100 give scales 0.5 and 1.0, so scale is 1.0, offsetX is |200 -
        // 100| / 2 = 50, offsetY is 0, and a 100x100 region starting at x = 50 is cut out.
        float widthScale = tarWidth*1.0f/sourceWidth;
        float heightScale = tarHeight*1.0f/sourceHeight;
        float scale = Math.max(widthScale, heightScale);
        tempMatrix.setScale(scale, scale);
        float offsetX = Math.abs(sourceWidth - tarWidth/scale)/2;
        float offsetY = Math.abs(sourceHeight - tarHeight/scale)/2;
        float width = tarWidth/scale;
        float height = tarHeight/scale;
        return Bitmap.createBitmap(source, Math.round(offsetX), Math.round(offsetY), Math.round(width), Math.round(height), tempMatrix, true);
    }

    /**
     * 裁剪成圆形图片
     */
    private Bitmap createCircleImage(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  //创建一个长宽不变的bitmap
        Canvas canvas = new Canvas(target);

        // The shared paint still holds SRC_IN from the previous call, so it is cleared before
        // drawing the mask circle.
        tempPaint.setXfermode(null);
        // The radius is half the shorter side, so the circle fits inside a non-square bitmap.
        canvas.drawCircle(width/2, height/2, Math.min(width, height)/2, tempPaint);//在画布内画一个内切圆形

        tempPaint.setXfermode(xfermode);
        canvas.drawBitmap(source, 0, 0, tempPaint);

        return target;
    }
}
