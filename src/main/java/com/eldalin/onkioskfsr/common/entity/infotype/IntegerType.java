/*
 * Integer variant. JSON output reads through getInt, the column type is INTEGER, and parsed values
 * are coerced with optInt.
 */
package com.eldalin.onkioskfsr.common.entity.infotype;

import com.eldalin.onkioskfsr.common.entity.base.BaseInfo;

import org.json.JSONObject;

public class IntegerType extends BaseTypeAction {
    @Override
    public String createTableType() {
        return " INTEGER ";
    }

    @Override
    public Object get(String key, BaseInfo baseInfo) {
        return baseInfo.getInt(key);
    }

    @Override
    protected Object optJsonValue(JSONObject object, String key) {
        // The has() check keeps null for a missing key, so the inherited down-name fallback still
        // runs. optInt by itself would return 0 there.
        if (object.has(key)) {
            return object.optInt(key);
        } else {
            return null;
        }
    }
}
