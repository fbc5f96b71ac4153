/*
 * Feeds a ViewPager carousel of promotional images taken from the cached "LOGO_DATA" entries. The
 * constructor keeps the entries that have a non-empty URL and file type 1, and reads the carousel
 * interval from them. When no image qualifies, a single page shows the built-in background, so the
 * pager is never empty.
 */
package com.eldalin.onkioskfsr.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.entity.MultyFileSettingBean;
import com.eldalin.onkioskfsr.ui.bitmapTransform.ResizeTransform;
import com.eldalin.onkioskfsr.util.ACacheUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PropagandaAdapter extends PagerAdapter {
    private Context context;
    private List<String> picUrls;
    /**
     * Interval in milliseconds. Every kept entry with a non-zero interval in seconds overrides it
     * and the last one wins; for example, 8 becomes 8000.
     */
    private int intervalTime = 5000;

    public PropagandaAdapter(Context context) {
        this.context = context;
        picUrls = new ArrayList<>();
        // A missing cache entry gives null, which leaves the URL list empty.
        ArrayList<MultyFileSettingBean.DatasBean> datas = (ArrayList<MultyFileSettingBean.DatasBean>) ACacheUtils.getInstance().loadCacheObject("LOGO_DATA");
        if (datas != null) {
            for (MultyFileSettingBean.DatasBean data : datas) {
                if (!TextUtils.isEmpty(data.getMultiFileUrl()) && data.getFileType() == 1) {
                    picUrls.add(data.getMultiFileUrl());
                    if (data.getCarouselInterval() != 0) {
                        intervalTime = data.getCarouselInterval() * 1000;
                    }
                }
            }
        }
    }
    public int getIntervalTime(){
        return intervalTime;
    }
    @Override
    public int getCount() {
        // Reports one page when there are no URLs, so the background page can still be shown.
        return picUrls.size() == 0 ? 1 : picUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // With no URLs only position 0 exists, and it gets the background drawable.
        if (picUrls.size() == 0) {
            Picasso.with(context).load(R.drawable.begin_background).fit().into(imageView);
        } else {
            // The background also serves as placeholder and error image. fit() waits for the
            // view's size before loading.
            Picasso.with(context).load(picUrls.get(position)).fit().placeholder(R.drawable.begin_background).error(R.drawable.begin_background).transform(new ResizeTransform()).into(imageView);
        }
        // The ImageView itself is the page key, which is why isViewFromObject compares by
        // identity.
        container.addView(imageView);
        return imageView;
    }
}
