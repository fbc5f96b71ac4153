/*
 * Handles a field that holds one nested BaseInfo. Writing stores the nested object's own JSON
 * under the key, and only when it is non-null. Reading builds a new instance of the class named by
 * the field's FieldType annotation and fills it from the nested JSON object. Putting copies into
 * such an instance when the annotation is present.
 */
package com.eldalin.onkioskfsr.common.entity.infotype;

import com.eldalin.onkioskfsr.common.entity.annotation.FieldType;
import com.eldalin.onkioskfsr.common.entity.base.BaseInfo;
import com.eldalin.onkioskfsr.util.ReflectHelper;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseInfoType extends BaseTypeAction {
    @Override
    public void toJson(String key, Field field, BaseInfo baseInfo, JSONObject object) {
        BaseInfo item = (BaseInfo) baseInfo.getMap().get(key);
        if (item != null) {
            try {
                object.put(key, item.toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initFromJson(String key, Field field, BaseInfo obj, JSONObject cacheObj) {
        try {
            FieldType fieldType = field.getAnnotation(FieldType.class);
            BaseInfo item = (BaseInfo) ReflectHelper.newInstance(fieldType.cls().getName());
            // Unlike the array handler, this path does no has() check first. A missing or
            // non-object key makes getJSONObject throw a JSONException, which is printed, and the
            // field is not set.
            obj.set(key, item.initFromJson(cacheObj.getJSONObject(key)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void put(String key, Field field, BaseInfo dstInfo, Object obj) {
        FieldType fieldType = field.getAnnotation(FieldType.class);
        // With FieldType, obj must be a BaseInfo and its contents go into a new instance. Without
        // it, dstInfo stores the very obj reference it was given.
        if (fieldType != null) {
            BaseInfo newBaseInfo = (BaseInfo) ReflectHelper.newInstance(fieldType.cls().getName());
            newBaseInfo.putAll((BaseInfo) obj);
            dstInfo.set(key, newBaseInfo);
        } else {
            dstInfo.set(key, obj);
        }
    }

    @Override
    public Object get(String key, BaseInfo baseInfo) {
        return baseInfo.getObject(key);
    }

}
