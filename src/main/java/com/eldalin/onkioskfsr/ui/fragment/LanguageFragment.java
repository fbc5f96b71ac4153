/*
 * Holds one switch for the second or switched language and keeps it in step with the stored flag
 * and the current ordering mode. The check listener saves every change under
 * IS_SWITCH_LANGUAGE_KEY and sends an analytics event; the click listener runs after the toggle
 * and asks LanguageManager to update the activity, but only in customer-and-server mode. process()
 * restores the switch, picks the label texts and registers a receiver for the SCENE_CHANGE
 * broadcast that SceneFragment sends, which swaps the labels when the mode changes. The receiver
 * is unregistered in onDestroy.
 */
package com.eldalin.onkioskfsr.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.CustomConfigurationManager;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.GlobalFileStorage;
import com.eldalin.onkioskfsr.common.LanguageManager;
import com.eldalin.onkioskfsr.common.entity.enums.UserRule;

/**
 * 二语 切换界面
 */
public class LanguageFragment extends UmengFragment {
    private CheckBox checkBox;
    private TextView tvLanguageText;
    private TextView tvLanguageTextHint;
    private LanguageManager.LanguageCallBack callBack;
    private BroadcastReceiver sceneChangeReceiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frm_language, null);
        initView(view);
        // initEvent runs before process, so the setChecked calls in process pass through the check
        // listener: a restored state that differs from the box's current state is saved again and
        // logged as an analytics event.
        initEvent();
        process();
        return view;
    }

    private void initView(View view) {
        checkBox = (CheckBox) view.findViewById(R.id.cb_switch_language);
        tvLanguageText = (TextView) view.findViewById(R.id.tvLanguageText);
        tvLanguageTextHint = (TextView) view.findViewById(R.id.tvLanguageTextHint);
    }

    private void initEvent() {
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                //设置是否切换为English状态
                GlobalFileStorage.putBoolean("IS_SWITCH_LANGUAGE_KEY", b);
                if(b) {
                    DinnerApplication.sendUmengEventData("Dieryuyan_kai");
                } else {
                    DinnerApplication.sendUmengEventData("Dieryuyan_guan");
                }
            }
        });
        // A user tap toggles the box first and then calls this listener, so the new flag is
        // already stored when checkedLanguage runs.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkedLanguage();
            }
        });
    }

    private void checkedLanguage() {
        // Only the mixed customer-and-server mode updates the activity's language straight away;
        // the callback passed here does nothing.
        if (CustomConfigurationManager.getInstance().getUserRule() == UserRule.CustomerAndServer) {
            LanguageManager.getInstance().updateActivity(getActivity(), new LanguageManager.LanguageCallBack() {
                @Override
                public void updateEnd() {
                }
            });
        }
    }

    private void process() {
        initSceneChangeReceiver();
        boolean isEnable = LanguageManager.getInstance().isLanguageEnable();
        checkBox.setChecked(isEnable);
        if (CustomConfigurationManager.getInstance().getUserRule() == UserRule.CustomerAndServer) {
            tvLanguageText.setText(R.string.second_language);
            tvLanguageTextHint.setText(R.string.second_language_hint_text);
            // In mixed mode the switch stays on only when the current language is English. For
            // example, enabled = true with a non-English language ends unchecked, and the check
            // listener then stores false.
            boolean isEn = LanguageManager.getInstance().isCurrentLanguageEn();
            if (!isEn) {
                checkBox.setChecked(isEn);
            }
        }else {
            tvLanguageText.setText(R.string.switch_Language);
            tvLanguageTextHint.setText(R.string.switch_Language_hint);
        }
    }

    public void setLanguageListener(LanguageManager.LanguageCallBack listener) {
        this.callBack = listener;
    }

    private void initSceneChangeReceiver() {
        sceneChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Guards against a broadcast arriving while the label views are not bound.
                if (tvLanguageText == null || tvLanguageTextHint == null) {
                    return;
                }

                if (CustomConfigurationManager.getInstance().getUserRule() == UserRule.CustomerAndServer) {
                    tvLanguageText.setText(R.string.second_language);
                    tvLanguageTextHint.setText(R.string.second_language_hint_text);
                } else {
                    tvLanguageText.setText(R.string.switch_Language);
                    tvLanguageTextHint.setText(R.string.switch_Language_hint);
                }
            }
        };
        getActivity().registerReceiver(sceneChangeReceiver, new IntentFilter("com.eldalin.onkioskfsr.action.SCENE_CHANGE"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if process() has created the receiver.
        if (null != sceneChangeReceiver) {
            getActivity().unregisterReceiver(sceneChangeReceiver);
        }
    }
}
