/*
 * Handles fields that hold a list of nested BaseInfo objects. Writing converts each element with
 * its own toJson and stores the resulting array under the key. Reading passes the array to the
 * owner's initFromJsonArray, together with the element class named by the field's FieldType
 * annotation. Putting copies each element into a new instance of that same class.
 */
package com.eldalin.onkioskfsr.common.entity.infotype;

import com.eldalin.onkioskfsr.common.entity.annotation.FieldType;
import com.eldalin.onkioskfsr.common.entity.base.BaseInfo;
import com.eldalin.onkioskfsr.util.ReflectHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseInfoArrayType extends BaseTypeAction {
    @Override
    public void toJson(String key, Field field, BaseInfo baseInfo, JSONObject object) {
        JSONArray jsonArray = new JSONArray();
        // The map entry under key must already be an ArrayList of BaseInfo, because the cast is
        // unchecked.
        ArrayList<BaseInfo> list = (ArrayList<BaseInfo>) baseInfo.getMap().get(key);
        try {
            for (BaseInfo con : list) {
                jsonArray.put(con.toJson());
            }
            // The array is attached only after every element has been converted. A JSONException
            // anywhere in the try is just printed, and key stays absent from object.
            object.put(key, jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initFromJson(String key, Field field, BaseInfo obj, JSONObject cacheObj) {
        try {
            // If key is absent from the cache, the field keeps its current value.
            if (cacheObj.has(key)) {
                JSONArray array = cacheObj.getJSONArray(key);
                // The field must carry FieldType. Its cls is passed by class name, not as a Class
                // object.
                FieldType fieldType = field.getAnnotation(FieldType.class);
                obj.set(key, obj.initFromJsonArray(array, fieldType.cls().getName()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void put(String key, Field field, BaseInfo dstInfo, Object obj) {
        FieldType fieldType = field.getAnnotation(FieldType.class);
        ArrayList<BaseInfo> newlist = new ArrayList<>();
        // When obj is not an ArrayList or the field has no FieldType, dstInfo is left unchanged.
        // Otherwise dstInfo gets a new list of new instances filled by putAll, not the source list
        // or its element objects.
        if (obj instanceof ArrayList && fieldType != null) {
            for (BaseInfo item : (ArrayList<BaseInfo>) obj) {
                BaseInfo newBaseInfo = (BaseInfo) ReflectHelper.newInstance(fieldType.cls().getName());
                newBaseInfo.putAll(item);
                newlist.add(newBaseInfo);
            }
            dstInfo.set(key, newlist);
        }

    }

    @Override
    public Object get(String key, BaseInfo baseInfo) {
        return baseInfo.getObject(key);
    }

}
