/*
 * Contract for one field type. key names the value both in a BaseInfo and in JSON, and field gives
 * reflective access to its annotations. The methods write to JSON, read from JSON, give a column
 * type fragment, store a value into a destination and read a typed value back.
 */
package com.eldalin.onkioskfsr.common.entity.infotype;

import com.eldalin.onkioskfsr.common.entity.base.BaseInfo;

import java.lang.reflect.Field;

import org.json.JSONObject;

public interface TypeAction {
    void toJson(String key, Field field, BaseInfo baseInfo, JSONObject object);

    void initFromJson(String key, Field field, BaseInfo obj, JSONObject cacheObj);

    String createTableType();

    void put(String key, Field field, BaseInfo dstInfo, Object obj);

    Object get(String key, BaseInfo baseInfo);
}
