/*
 * Reports each dialog fragment as an analytics page, opened in onResume and closed in onPause
 * under the runtime subclass's simple name, so subclasses are tracked without code of their own.
 */
package com.eldalin.onkioskfsr.ui.fragment;

import android.support.v4.app.DialogFragment;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟页面统计的DialogFragment基类, 页面名为类名
 */
public class UmengDialogFragment extends DialogFragment {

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
