/*
 * Splits the waiters returned by UserInfo.queryWaiterInfos into pages of twelve and builds one
 * WaiterInfoFragment per page, passing it that page's slice and page number as arguments. Each
 * waiter's position field is set to its index in the full list, and getSelectWaiter expects that
 * same index. Selection changes reach every page through closeAllPageSelectStatus and select.
 */
package com.eldalin.onkioskfsr.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.eldalin.onkioskfsr.common.entity.UserInfo;
import com.eldalin.onkioskfsr.ui.fragment.WaiterInfoFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Des:服务员列表分页
 */
public class WaiterPagerAdapter extends FragmentPagerAdapter {

    private List<WaiterInfoFragment> fragments = new ArrayList<>();
    private List<UserInfo> waiterInfos;

    public WaiterPagerAdapter(FragmentManager fm) {
        super(fm);
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // A null result is treated as no waiters, which gives zero pages and zero fragments.
        waiterInfos = UserInfo.queryWaiterInfos();
        if (waiterInfos == null) {
            waiterInfos = new ArrayList<>();
        }
        for (int i = 0; i < waiterInfos.size(); i++) {
            waiterInfos.get(i).position = i;
        }
        // Ceiling division: 25 waiters gives 25 / 12 + 1 = 3 pages, while 24 gives exactly 2.
        int allPage = 0;
        if (waiterInfos.size() % 12 == 0) {
            allPage = waiterInfos.size() / 12;
        } else {
            allPage = waiterInfos.size() / 12 + 1;
        }
        if (allPage != 0) {
            for (int i = 0; i < allPage; i++) {
                int startIndex = i * 12;
                int endIndex = (i + 1) * 12;
                // Clamps the last slice, so with 25 waiters page 2 covers indices 24 up to 25 and
                // holds one waiter.
                if (endIndex > waiterInfos.size()) {
                    endIndex = waiterInfos.size();
                }
                ArrayList<UserInfo> item = subList(waiterInfos, startIndex, endIndex);
                WaiterInfoFragment fragment = new WaiterInfoFragment();
                Bundle bundle = new Bundle();
                // The slice is passed as an ArrayList because putSerializable needs a Serializable
                // value.
                bundle.putSerializable("waiter_list", item);
                bundle.putInt("page", i);
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
        }
    }

    public int getAllDataLength() {
        return waiterInfos.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * 获取选中的服务员信息
     */
    public UserInfo getSelectWaiter(int selectPosition) {
        // Out-of-range indices, including -1 for no selection, return null instead of throwing.
        if (selectPosition >= 0 && selectPosition < waiterInfos.size()) {
            return waiterInfos.get(selectPosition);
        }
        return null;
    }

    /**
     * 截取列表
     */
    public ArrayList<UserInfo> subList(List<UserInfo> waiterInfos, int start, int end) {
        ArrayList<UserInfo> part = new ArrayList<>();
        for (int x = start; x < end; x++) {
            part.add(waiterInfos.get(x));
        }
        return part;
    }

    /**
     * 关闭所有fragment的服务员选中状态
     */
    public void closeAllPageSelectStatus() {
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).closeSelectStatus();
        }
    }

    /**
     * 选中某个页面的某个服务员
     *
     * @param page     页面位置
     * @param position 服务员位置
     */
    public void select(int page, int position) {
        // page must be below getCount(), otherwise the list lookup throws.
        fragments.get(page).changeSelectStatus(position);
    }
}
