/*
 * Wraps a PropagandaAdapter so a ViewPager shows one extra page after the last, built again from
 * the first inner item. View matching and destruction go straight to the inner adapter, and the
 * interval time is passed through unchanged.
 */
package com.eldalin.onkioskfsr.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * viewPager 实现循环滚动
 * 只需要在原pagerAdapter上包装一层
 */
public class LoopPagerAdapter extends PagerAdapter {

    private PropagandaAdapter innerPagerAdapter;

    public LoopPagerAdapter(PropagandaAdapter innerPagerAdapter) {
        this.innerPagerAdapter = innerPagerAdapter;
    }

    
    public int getInnerCount() {
        return innerPagerAdapter.getCount();
    }


    public int getIntervalTime() {
        return innerPagerAdapter.getIntervalTime();
    }


    @Override
    public int getCount() {
        // An empty inner adapter yields no pages; otherwise one page is added, so 3 inner items
        // give 4 pages.
        return innerPagerAdapter.getCount() == 0 ? 0 : innerPagerAdapter.getCount() + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return innerPagerAdapter.isViewFromObject(view, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The extra last position maps to inner item 0, so with 3 items position 3 builds item 0
        // again.
        if (position < innerPagerAdapter.getCount()) {
            return innerPagerAdapter.instantiateItem(container, position);
        } else {
            return innerPagerAdapter.instantiateItem(container, 0);
        }

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        innerPagerAdapter.destroyItem(container, position, object);
    }

}
