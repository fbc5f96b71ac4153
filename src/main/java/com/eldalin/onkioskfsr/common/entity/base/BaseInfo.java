/*
 * Keeps every value in one HashMap keyed by string, with getters that coerce stored objects to
 * boolean, float, int or long. JSON conversion and putAll walk the class chain for fields
 * annotated with @FieldType. Each such field's name serves as its map key, and the field is passed
 * to the TypeAction that TypeActionManager returns for its declared type. The fields act as a list
 * of keys and types, and the map holds the data.
 */
package com.eldalin.onkioskfsr.common.entity.base;

import com.eldalin.onkioskfsr.common.entity.annotation.FieldType;
import com.eldalin.onkioskfsr.common.entity.infotype.TypeAction;
import com.eldalin.onkioskfsr.common.entity.infotype.TypeActionManager;
import com.eldalin.onkioskfsr.util.ReflectHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 以 Map 保存数据的模型。子类用 @FieldType 声明字段，字段名即键，
 * 转换 JSON 和复制时按字段类型交给 infotype 里对应的 TypeAction。
 */
public class BaseInfo implements Serializable {

    /**
     * This map is the only storage. getMap returns the live map, so callers can change the data
     * without going through set.
     */
    private HashMap<String, Object> mMap = new HashMap<String, Object>();

    public BaseInfo() {
    }

    public Map<String, Object> getMap() {
        return mMap;
    }

    public void set(String key, Object value) {
        mMap.put(key, value);
    }

    public Object get(String key) {
        return mMap.get(key);
    }

    public Object getObject(String key) {
        return mMap.get(key);
    }

    /**
     * Boolean values come back as they are. Any Number counts by its int value, so 2 gives true
     * and 0.5 truncates to 0 and gives false. Other values go through Boolean.parseBoolean of
     * their text ("TRUE" gives true, "yes" gives false), and a missing key gives false.
     */
    public boolean getBoolean(String key) {
        Object value = mMap.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && Boolean.parseBoolean(value.toString());
    }

    /**
     * Numbers convert directly, and other values are parsed from their text. "1.5" gives 1.5,
     * while "abc" or a missing key gives 0.
     */
    public float getFloat(String key) {
        Object value = mMap.get(key);
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        try {
            return value == null ? 0 : Float.parseFloat(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Number.intValue truncates, so a stored 3.9 gives 3. Text must be a plain integer: "3.9"
     * fails Integer.parseInt and gives 0.
     */
    public int getInt(String key) {
        Object value = mMap.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? 0 : Integer.parseInt(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Works like getInt with long range. "12345678901" parses here, while getInt would return 0
     * for the same text.
     */
    public long getLong(String key) {
        Object value = mMap.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0 : Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Only annotated fields are written. Map keys with no matching annotated field never reach the
     * JSON.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        for (Field field : typedFields()) {
            typeAction(field).toJson(field.getName(), field, this, object);
        }
        return object;
    }

    /**
     * 按声明的字段读入 JSON，返回自身
     */
    public BaseInfo initFromJson(JSONObject object) {
        for (Field field : typedFields()) {
            typeAction(field).initFromJson(field.getName(), field, this, object);
        }
        // Returning this lets a new instance be created and filled in one expression, as
        // initFromJsonArray does.
        return this;
    }

    /**
     * 每个元素建一个 className 的实例
     */
    public ArrayList<BaseInfo> initFromJsonArray(JSONArray array, String className) {
        // The instance this is called on is not changed; each element gets a fresh instance. An
        // element that throws JSONException is logged and skipped, so the result can be shorter
        // than the array.
        ArrayList<BaseInfo> list = new ArrayList<BaseInfo>();
        for (int i = 0; i < array.length(); i++) {
            try {
                BaseInfo item = (BaseInfo) ReflectHelper.newInstance(className);
                list.add(item.initFromJson(array.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 复制 info 中已有的各字段值
     */
    public void putAll(BaseInfo info) {
        for (Field field : typedFields()) {
            String key = field.getName();
            // This uses containsKey rather than a null check, so a key present with a null value
            // is still copied.
            if (info.getMap().containsKey(key)) {
                typeAction(field).put(key, field, this, info.getMap().get(key));
            }
        }
    }

    private List<Field> typedFields() {
        List<Field> fields = new ArrayList<Field>();
        // Climbs from the runtime class up to, but not including, BaseInfo, so annotated fields in
        // intermediate superclasses are included too. The list is rebuilt on every call, and Java
        // does not guarantee the order of getDeclaredFields.
        for (Class<?> cls = getClass(); cls != null && cls != BaseInfo.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                if (field.getAnnotation(FieldType.class) != null) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static TypeAction typeAction(Field field) {
        // Only called with fields from typedFields, so the annotation lookup is never null here.
        return TypeActionManager.getInstance().getTypeAction(field.getAnnotation(FieldType.class).type());
    }
}
