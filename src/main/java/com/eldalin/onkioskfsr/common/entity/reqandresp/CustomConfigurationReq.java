/*
 * Serializable wrapper around a list of settings. Java serialization needs the list and its items
 * to be serializable at run time.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

import com.eldalin.onkioskfsr.common.entity.CustomConfiguration;

import java.io.Serializable;
import java.util.List;

public class CustomConfigurationReq implements Serializable {
    private List<CustomConfiguration> settingItems;

    public List<CustomConfiguration> getSettingItems() {
        return settingItems;
    }

    public void setSettingItems(List<CustomConfiguration> settingItems) {
        this.settingItems = settingItems;
    }

}
