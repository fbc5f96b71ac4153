/*
 * Loads images into ImageViews through Picasso and falls back to the default cover drawable.
 */
package com.eldalin.onkioskfsr.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.eldalin.onkioskfsr.R;
import com.squareup.picasso.Picasso;

/**
 * Picasso 图片加载
 */
public class PicassoUtils {

    /**
     * 加载网络图片，加载中与失败时显示默认封面
     */
    public static void loadUrlImageView(Context context, String url, ImageView imageView) {
        // A null or empty URL goes straight to the default cover without a network request.
        if (TextUtils.isEmpty(url)) {
            loadLocalImageView(context, R.drawable.def_cover, imageView);
            return;
        }
        // The loading cover stays until the image arrives.
        Picasso.with(context).load(url).placeholder(R.drawable.loading_cover).error(R.drawable.def_cover).into(imageView);
    }

    /**
     * 加载本地资源图片
     */
    public static void loadLocalImageView(Context context, int resId, ImageView imageView) {
        Picasso.with(context).load(resId).into(imageView);
    }
}
