package com.eldalin.onkioskfsr.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.eldalin.onkioskfsr.util.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * 全屏Activity基类: 隐藏状态栏和导航栏, 统计页面会话, 记录是否在前台
 */
public class FullScreenActivity extends AppCompatActivity {

    /**
     * True between onResume and onPause, i.e. while this activity is the one in front.
     */
    private boolean isTopActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setWindowFullScreen(getWindow());
    }

    @Override
    protected void onResume() {
        super.onResume();
        isTopActivity = true;
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isTopActivity = false;
        MobclickAgent.onPause(this);
    }

    public boolean isTopActivity() {
        return isTopActivity;
    }
}
