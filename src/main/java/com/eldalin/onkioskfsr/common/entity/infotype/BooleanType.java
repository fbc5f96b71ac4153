/*
 * Boolean variant. JSON output reads the value through getBoolean and the column type is BOOLEAN,
 * while parsing is inherited unchanged.
 */
package com.eldalin.onkioskfsr.common.entity.infotype;

import com.eldalin.onkioskfsr.common.entity.base.BaseInfo;

public class BooleanType extends BaseTypeAction {
    @Override
    public String createTableType() {
        return " BOOLEAN ";
    }

    @Override
    public Object get(String key, BaseInfo baseInfo) {
        return baseInfo.getBoolean(key);
    }

}
