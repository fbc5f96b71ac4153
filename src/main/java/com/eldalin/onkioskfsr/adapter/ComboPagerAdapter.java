/*
 * Splits the dishes of a set meal's groups into pager pages of six and keeps a summary TextView
 * showing the current group's allowed range and selected count. The constructor builds the flat
 * ComboPageBean list once. getCurrentItem and getCurrentType map between groups and page positions
 * and record the chosen position in customPosition. getItem then prefers that position when it
 * refreshes the summary. Each page becomes a new SubPagerFragment linked back to this adapter and
 * to the detail fragment.
 */
package com.eldalin.onkioskfsr.adapter;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.eldalin.onkioskfsr.common.entity.ComboPageBean;
import com.eldalin.onkioskfsr.common.entity.DishSetmealGroup;
import com.eldalin.onkioskfsr.common.entity.DishShop;
import com.eldalin.onkioskfsr.ui.fragment.ComboDetailFragment;
import com.eldalin.onkioskfsr.ui.fragment.SubPagerFragment;

import java.util.ArrayList;
import java.util.List;

public class ComboPagerAdapter extends FragmentStatePagerAdapter {
    private List<ComboPageBean> mPageList = new ArrayList<>();
    private ComboDetailFragment comboDetailFragment;
    private int customPosition = -1;
    private TextView mSelectTextView;
    private int selMaxTemp;

    public ComboPagerAdapter(FragmentManager fm, List<DishSetmealGroup> groupList, TextView tvSelectText,
                             ComboDetailFragment comboDetailFragment) {
        super(fm);
        this.comboDetailFragment = comboDetailFragment;
        this.mSelectTextView = tvSelectText;
        int index = 0;
        for (DishSetmealGroup dsg : groupList) {
            List<DishShop> shopDatas = ComboGroupAdapter.getGroupShops(dsg);
            if (shopDatas != null && shopDatas.size() > 0) {
                int all;
                // Ceiling of size over six: 13 dishes give 3 pages holding 6, 6 and 1 dishes, and
                // 12 dishes give 2 pages.
                if (shopDatas.size() % 6 == 0) {
                    all = shopDatas.size() / 6;
                } else {
                    all = (shopDatas.size() / 6 + 1);
                }
                for (int i = 0; i < all; i++) {
                    ComboPageBean page = new ComboPageBean();
                    page.dishSetmealGroup = dsg;
                    page.innerPage = i;
                    page.page = index;
                    int start = i * 6;
                    int end = (i + 1) * 6;
                    if (end > shopDatas.size()) {
                        end = shopDatas.size();
                    }
                    List<DishShop> tempList = shopDatas.subList(start, end);
                    // Copies the slice so the page owns its list rather than holding a subList
                    // view of the group's list.
                    page.dishShops = new ArrayList<>();
                    for (DishShop shop : tempList) {
                        page.dishShops.add(shop);
                    }
                    mPageList.add(page);
                }
            }
        }
    }

    /**
     * 顶部栏切换套餐类型
     */
    public int getCurrentItem(DishSetmealGroup group) {
        // Finds the first page whose group id equals the given one, remembers that page and
        // refreshes the summary. It returns -1 when no page belongs to the group, for example a
        // group with no dishes.
        for (int i = 0; i < mPageList.size(); i++) {
            if (mPageList.get(i).dishSetmealGroup.getId().equals(group.getId())) {
                customPosition = i;
                setSelectText(group);
                return i;
            }
        }
        return -1;
    }

    /**
     * 根据位置获取点餐类型
     */
    public DishSetmealGroup getCurrentType(int position) {
        // A position at or past the end gives null and leaves customPosition unchanged.
        if (position >= mPageList.size()) {
            return null;
        }
        customPosition = position;
        return mPageList.get(position).dishSetmealGroup;
    }

    @Override
    public Fragment getItem(int position) {
        ComboPageBean bean = mPageList.get(position);
        // Once a position has been recorded, the summary follows that page's group rather than the
        // page being built, since a ViewPager also builds neighbouring pages ahead of time.
        if (customPosition != -1) {
            setSelectText(mPageList.get(customPosition).dishSetmealGroup);
        } else {
            setSelectText(bean.dishSetmealGroup);
        }
        SubPagerFragment sub = new SubPagerFragment();
        sub.comboPagerAdapter = this;
        sub.comboDetail = comboDetailFragment;
        sub.setBean(bean);
        return sub;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every fragment on notifyDataSetChanged
        // instead of keeping old pages.
        return PagerAdapter.POSITION_NONE;
    }

    private void setSelectText(DishSetmealGroup group) {
        if (group != null) {
            selectIndexProcess(group, mSelectTextView);
        }
    }

    @Override
    public int getCount() {
        return mPageList.size();
    }

    /**
     * 可选文本处理
     */
    public int selectIndexProcess(DishSetmealGroup item, TextView tvSelectText) {
        // Writes "可选择:" with the red range, then ",已选择:" with the selected count in red, and
        // stores that count back on the group. mustSelCount is 0 here, so no count is reduced.
        int mustSelCount = 0;
        tvSelectText.setText("可选择:");
        selMaxTemp = -1;
        SpannableString selText = getMinToMaxText(item, mustSelCount);
        tvSelectText.append(selText);
        tvSelectText.append(",已选择:");
        int selCount = item.getSelectDishCount();
        selCount = selCount - mustSelCount;
        SpannableString spanText = new SpannableString(selCount + "份");
        spanText.setSpan(new ForegroundColorSpan(Color.RED), 0, spanText.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvSelectText.append(spanText);
        item.setSelCount(selCount);
        return selCount;
    }

    private SpannableString getMinToMaxText(DishSetmealGroup item, int mustSelCount) {
        String selText;
        // The minimum is clamped at 0 and the maximum is reduced only when positive. A real range
        // shows both ends, so 1 and 3 give "1份", a tab-padded "--" and "3份". Equal ends, or a
        // maximum not above the minimum, show the maximum alone, so 2 and 2 give "2份".
        int selMin = item.getOrderMin().intValue();
        int selMax = item.getOrderMax().intValue();
        selMin = selMin - mustSelCount;
        if (selMin < 0) {
            selMin = 0;
        }
        if (selMax > 0) {
            selMax = selMax - mustSelCount;
        }
        if (selMax - selMin > 0) {
            selText = selMin + "份" + "\t--\t" + selMax + "份";
        } else {
            selText = selMax + "份";
        }
        selMaxTemp = selMax;
        SpannableString spanText = new SpannableString(selText);
        spanText.setSpan(new ForegroundColorSpan(Color.RED), 0, spanText.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanText;
    }
}
