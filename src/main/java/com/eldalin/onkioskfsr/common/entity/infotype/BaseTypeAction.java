/*
 * Default per-field behaviour, used directly for STRING fields and as the parent of the numeric,
 * boolean and nested handlers. JSON output writes whatever get returns under the key. A field
 * annotated with RealInterface also gets a second entry under its up name. On input, the key is
 * tried first and the down name second. Subclasses change typing by overriding get and
 * optJsonValue.
 */
package com.eldalin.onkioskfsr.common.entity.infotype;

import android.text.TextUtils;

import com.eldalin.onkioskfsr.common.entity.annotation.RealInterface;
import com.eldalin.onkioskfsr.common.entity.base.BaseInfo;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseTypeAction implements TypeAction {

    @Override
    public void toJson(String key, Field field, BaseInfo baseInfo, JSONObject object) {
        try {
            object.put(key, get(key, baseInfo));
            RealInterface realInterface = field.getAnnotation(RealInterface.class);
            if (realInterface != null) {
                // The up entry reads the same key from baseInfo, but through the handler
                // registered for upType, so that type's getter decides the written value.
                object.put(realInterface.up(), TypeActionManager.getInstance().getTypeAction(realInterface.upType()).get(key, baseInfo));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the raw JSON value, or null when the key is absent. Subclasses override this so a
     * null result still means "missing" while present values come back coerced.
     */
    protected Object optJsonValue(JSONObject object, String key) {
        return object.opt(key);
    }

    @Override
    public void initFromJson(String key, Field field, BaseInfo obj, JSONObject cacheObj) {
        Object value = optJsonValue(cacheObj, key);
        // When the key is missing, the down name is tried instead, and its value is stored as a
        // string through concatenation, so a down value of 12 becomes "12". A value found under
        // the key itself is stored as returned. If neither is present, nothing is set.
        if (value == null) {
            RealInterface realInterface = field.getAnnotation(RealInterface.class);
            if (realInterface != null) {
                value = cacheObj.opt(realInterface.down());
                if (value != null) {
                    obj.set(key, value + "");
                }
            }
        } else {
            obj.set(key, value);
        }
    }

    @Override
    public Object get(String key, BaseInfo baseInfo) {
        return baseInfo.get(key);
    }

    @Override
    public void put(String key, Field field, BaseInfo dstInfo, Object obj) {
        dstInfo.set(key, obj);
    }

    @Override
    public String createTableType() {
        return " TEXT ";
    }

    /**
     * Returns the up name, or null when it is null or empty. The field must carry RealInterface.
     */
    String getUpKey(Field field) {
        RealInterface realInterface = (RealInterface) field.getAnnotation(RealInterface.class);
        if (!TextUtils.isEmpty(realInterface.up())) {
            return realInterface.up();
        }
        return null;
    }

    /**
     * Same rule for the down name: null when it is empty. The field must carry RealInterface.
     */
    String getDownKey(Field field) {
        RealInterface realInterface = (RealInterface) field.getAnnotation(RealInterface.class);
        if (!TextUtils.isEmpty(realInterface.down())) {
            return realInterface.down();
        }
        return null;
    }
}
