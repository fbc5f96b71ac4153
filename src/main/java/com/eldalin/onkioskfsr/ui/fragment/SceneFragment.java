/*
 * Lets staff choose between customer-only and mixed customer-and-server ordering, stored as the
 * OnKiosk.User.Scene.User.Role configuration. initCheckBox reads that configuration, derives the
 * rule from it and mirrors it in the two check boxes. Tapping the row of a different rule sends
 * the change to the server. On success all settings are reloaded, the role entry is saved locally,
 * the boxes are refreshed from it, and a SCENE_CHANGE broadcast tells listeners such as
 * LanguageFragment to update. The fields userRule and configuration are assigned only in
 * initCheckBox, so they hold what it last read.
 */
package com.eldalin.onkioskfsr.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.CustomConfigurationManager;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.GlobalFileStorage;
import com.eldalin.onkioskfsr.common.entity.CommercialCustomSettings;
import com.eldalin.onkioskfsr.common.entity.CustomConfiguration;
import com.eldalin.onkioskfsr.common.entity.enums.UserRule;
import com.eldalin.onkioskfsr.trade.SelectedDishManager;
import com.eldalin.onkioskfsr.util.ToastUtils;

import java.util.List;

/**
 * 点餐模式
 */
public class SceneFragment extends UmengFragment implements View.OnClickListener {
    private RelativeLayout rlCustomer;
    private CheckBox cbCustomer;
    private RelativeLayout rlMixed;
    private CheckBox cbMixed;

    private UserRule userRule;
    private CustomConfiguration configuration;
    private CustomConfigurationManager customConfigurationManager = CustomConfigurationManager.getInstance();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.frm_scene, null);
        initView(view);
        initCheckBox();
        return view;
    }

    private void initCheckBox() {
        configuration = customConfigurationManager.getCustomConfiguration("OnKiosk.User.Scene.User.Role");
        userRule = customConfigurationManager.getUserRule(configuration);
        // Customer-only mode also calls SelectedDishManager.resetChangePriceOfTradeItem; any rule
        // other than the two handled here leaves both boxes as they were.
        if (userRule == UserRule.CustomerOnly) {
            cbCustomer.setChecked(true);
            cbMixed.setChecked(false);
            SelectedDishManager.getInstance().resetChangePriceOfTradeItem();
        } else if (userRule == UserRule.CustomerAndServer) {
            cbCustomer.setChecked(false);
            cbMixed.setChecked(true);
        }
    }

    private void initView(View view){
        rlCustomer = (RelativeLayout) view.findViewById(R.id.rl_customer);
        cbCustomer = (CheckBox) view.findViewById(R.id.cb_customer);
        rlMixed = (RelativeLayout) view.findViewById(R.id.rl_mixed);
        cbMixed = (CheckBox) view.findViewById(R.id.cb_mixed);

        // Clicks are handled on the whole rows; this class sets the boxes only in initCheckBox.
        rlCustomer.setOnClickListener(this);
        rlMixed.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_customer:
                // Tapping the mode that is already active sends nothing.
                if (userRule != UserRule.CustomerOnly) {
                    createOrUpdateUserRule(UserRule.CustomerOnly, configuration);
                }
                break;
            case R.id.rl_mixed:
                if (userRule != UserRule.CustomerAndServer) {
                    createOrUpdateUserRule(UserRule.CustomerAndServer, configuration);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The parameter hides the field of the same name. The field changes only when initCheckBox
     * re-reads the saved configuration after a successful reload, so a failed request keeps the
     * old mode.
     */
    private void createOrUpdateUserRule(final UserRule userRule, CustomConfiguration customConfiguration) {
        ToastUtils.showToast(getString(R.string.change_mode_ing));
        customConfigurationManager.createOrUpdateUserRule(userRule, customConfiguration, new CustomConfigurationManager.OnCustomConfigurationListener() {
            @Override
            public void onSuccess(List<CustomConfiguration> customConfigurations) {
                // After the rule is written, the settings are reloaded and the role entry is
                // picked out of the returned list.
                customConfigurationManager.loadCustomConfiguration(new CustomConfigurationManager.OnLoadCustomConfigurationListener() {
                    @Override
                    public void onSuccess(List<CommercialCustomSettings> commercialCustomSettingsList) {
                        for (CommercialCustomSettings settings : commercialCustomSettingsList) {
                            if ("OnKiosk.User.Scene.User.Role".equals(settings.getKey())) {
                                // Copies the setting's fields into a CustomConfiguration so it can
                                // be saved under the same key that initCheckBox reads.
                                CustomConfiguration configuration = new CustomConfiguration();
                                configuration.setId(settings.getId());
                                configuration.setKey(settings.getKey());
                                configuration.setValue(settings.getValue());
                                configuration.setCreatorId(settings.getCreatorId());
                                configuration.setCreatorName(settings.getCreatorName());
                                configuration.setUpdatorId(settings.getUpdatorId());
                                configuration.setUpdatorName(settings.getUpdatorName());

                                GlobalFileStorage.saveCustomConfiguration("OnKiosk.User.Scene.User.Role", configuration);
                                // Runs after the save so that initCheckBox picks up the new role;
                                // the broadcast is sent last, once the local copy is updated.
                                initCheckBox();
                                ToastUtils.showToast(DinnerApplication.getInstance().getString(R.string.change_mode_success));

                                DinnerApplication.getInstance().sendBroadcast(new Intent("com.eldalin.onkioskfsr.action.SCENE_CHANGE"));
                            }
                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        // A load error of 0 shows the server-error toast and 1 shows the
                        // network-error toast; any other code is only logged.
                        if (errorCode == 0) {
                            ToastUtils.showToast(DinnerApplication.getInstance().getString(R.string.change_mode_failed_server_error));
                        } else if (errorCode == 1) {
                            ToastUtils.showToast(DinnerApplication.getInstance().getString(R.string.change_mode_failed_network_error));
                        }

                        Log.e(SceneFragment.class.getSimpleName(), "custom configuration load error, type = " + errorCode);
                    }

                    @Override
                    public void onFinish() {

                    }
                }, false);
            }

            @Override
            public void onFailed(int errorCode) {
                Log.e(SceneFragment.class.getSimpleName(), "custom configuration create or update error, type = " + errorCode);
                // An update error of 0 shows the general failure, 1 the no-waiter message, 2 the
                // server error and 3 the network error; any other code is only logged.
                if (errorCode == 0) {
                    ToastUtils.showToast(getString(R.string.change_mode_failed));
                } else if (errorCode == 1) {
                    ToastUtils.showToast(getString(R.string.change_mode_failed_no_waiter));
                } else if (errorCode == 2) {
                    ToastUtils.showToast(DinnerApplication.getInstance().getString(R.string.change_mode_failed_server_error));
                } else if (errorCode == 3) {
                    ToastUtils.showToast(DinnerApplication.getInstance().getString(R.string.change_mode_failed_network_error));
                }
            }
        });
    }

}
