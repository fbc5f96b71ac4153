/*
 * Implements the interface directly rather than extending BaseTypeAction, so it has no
 * RealInterface handling. Only get does anything. put, toJson and initFromJson do nothing for
 * these fields, and createTableType returns null instead of a column type.
 */
package com.eldalin.onkioskfsr.common.entity.infotype;

import com.eldalin.onkioskfsr.common.entity.base.BaseInfo;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class ObjectType implements TypeAction {


    @Override
    public void put(String key, Field field, BaseInfo dstInfo, Object obj) {

    }

    @Override
    public Object get(String key, BaseInfo baseInfo) {
        return baseInfo.getObject(key);
    }

    @Override
    public String createTableType() {
        return null;
    }

    @Override
    public void toJson(String key, Field field, BaseInfo baseInfo, JSONObject object) {

    }

    @Override
    public void initFromJson(String key, Field field, BaseInfo obj, JSONObject cacheObj) {

    }

}
