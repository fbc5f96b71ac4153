/*
 * Reports each fragment as an analytics page, opened in onResume and closed in onPause under the
 * runtime subclass's simple name, so subclasses need no tracking code.
 */
package com.eldalin.onkioskfsr.ui.fragment;

import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟页面统计的Fragment基类, 页面名为类名
 */
public class UmengFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }
}
