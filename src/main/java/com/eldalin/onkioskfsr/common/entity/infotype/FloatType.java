/*
 * Float variant. Only get differs: it reads through getFloat, and parsing and the TEXT column type
 * are inherited.
 */
package com.eldalin.onkioskfsr.common.entity.infotype;

import com.eldalin.onkioskfsr.common.entity.base.BaseInfo;

public class FloatType extends BaseTypeAction {
    @Override
    public Object get(String key, BaseInfo baseInfo) {
        return baseInfo.getFloat(key);
    }

}
