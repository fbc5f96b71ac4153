/*
 * Shows a welcome screen for two seconds and then hands off to the next screen. On creation it
 * reapplies the language when started with the isSwitchLanguage extra, shows the layout and writes
 * the default server addresses and port into GlobalFileStorage. After a language switch it opens
 * BeginActivity with a fade; otherwise it opens LoaderActivity. onDestroy drops the pending task
 * so it cannot fire once the activity is gone.
 */
package com.eldalin.onkioskfsr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.Config;
import com.eldalin.onkioskfsr.common.GlobalFileStorage;
import com.eldalin.onkioskfsr.common.LanguageManager;

/**
 * 欢迎界面
 */
public class DinnerActivity extends FullScreenActivity {

    private boolean isSwitchLanguage;

    private final Handler delayHandler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so whatever it changes on the activity is in place before
        // the layout is inflated.
        initLanguage();
        setContentView(R.layout.activity_dinner);
        initDefaultConfig();
        startDelayFinishTask();
    }

    private void initLanguage() {
        isSwitchLanguage = getIntent().getBooleanExtra("isSwitchLanguage", false);
        if(isSwitchLanguage) {
            LanguageManager.getInstance().updateActivity(this, null);
        }
    }

    /**
     * 初始化默认配置
     */
    private void initDefaultConfig() {
        Config config = Config.getDefaultConfig();
        GlobalFileStorage.saveBaseServerAddress(this, config.getBaseUrl());
        GlobalFileStorage.saveErpServerAddress(this, config.getErpUrl());
        GlobalFileStorage.saveVersionUpdateServerAddress(this, config.getCheckVersionUrl());
        GlobalFileStorage.savePushServerAddress(this, config.getPushServerHost());
        // Integer.valueOf throws NumberFormatException if the configured port is not a decimal
        // integer.
        GlobalFileStorage.savePushServerPort(this, Integer.valueOf(config.getPushServerPort()));
        GlobalFileStorage.saveWeiXinServerUrl(this, config.getWeiXinServerUrl());
    }

    /**
     * 延迟几秒结束
     */
    private void startDelayFinishTask() {
        // After 2000 ms the next screen starts, and finish() removes this one from the back stack.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isSwitchLanguage) {
                    startActivity(new Intent(DinnerActivity.this, BeginActivity.class));
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else {
                    startActivity(new Intent(DinnerActivity.this, LoaderActivity.class));
                }
                finish();
            }

        }, 2000);
    }

    @Override
    protected void onDestroy() {
        // A null token clears every pending callback and message on this handler.
        delayHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


}
