/*
 * A Picasso transformation that shrinks a bitmap until its pixel count is at most 1024 × 1024,
 * keeping the aspect ratio. A bitmap already within the limit is returned as it is.
 */
package com.eldalin.onkioskfsr.ui.bitmapTransform;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class ResizeTransform implements Transformation {

    private final static int WIDTH_MAX = 1024;
    private final static int HEIGHT_MAX = 1024;

    @Override
    public Bitmap transform(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleFactor = 1.0f;

        float w = (float) width / scaleFactor;
        float h = (float) height / scaleFactor;
        // shrink by sqrt(2) steps until the pixel count fits the limit
        while (!(w * h <= WIDTH_MAX * HEIGHT_MAX)) {
            // A 2048×2048 image needs three steps. At factor 1.999396 it is still about 1024.3
            // squared, just over 1,048,576, so the next factor, 2.827146, gives 724×724 after the
            // int casts.
            scaleFactor *= 1.414f;
            w = width / scaleFactor;
            h = height / scaleFactor;
        }
        if (scaleFactor != 1) {
            w = width / scaleFactor;
            h = height / scaleFactor;
            Bitmap temp = Bitmap.createScaledBitmap(bitmap, (int) w, (int) h, true);
            bitmap.recycle();
            bitmap = temp;
        }
        return bitmap;
    }

    @Override
    public String key() {
        return "resize";
    }

}
