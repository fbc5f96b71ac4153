/*
 * Long variant. JSON output reads through getLong, it shares the INTEGER column type with the
 * integer handler, and parsed values are coerced with optLong.
 */
package com.eldalin.onkioskfsr.common.entity.infotype;

import com.eldalin.onkioskfsr.common.entity.base.BaseInfo;

import org.json.JSONObject;

public class LongType extends BaseTypeAction {

    @Override
    public String createTableType() {
        return " INTEGER ";
    }

    @Override
    public Object get(String key, BaseInfo baseInfo) {
        return baseInfo.getLong(key);
    }

    @Override
    protected Object optJsonValue(JSONObject object, String key) {
        // The has() check returns null for a missing key so the inherited down-name fallback can
        // run. optLong by itself would give 0 for a missing key.
        if (object.has(key)) {
            return object.optLong(key);
        } else {
            return null;
        }
    }

}
