/*
 * A runtime field annotation that gives a BaseInfo field its value type and, for nested BaseInfo
 * types, the element class. BaseInfo collects only fields carrying it and picks a TypeAction by
 * the declared type.
 */
package com.eldalin.onkioskfsr.common.entity.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 声明 BaseInfo 字段的类型；BASEINFO / BASEINFO_ARRAY 字段用 cls 指明元素类。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldType {
    Type type() default Type.STRING;

    /**
     * Object.class is the default when no element class is given.
     */
    Class<?> cls() default Object.class;

    enum Type {
        INTEGER, BOOLEAN, FLOAT, STRING, LONG, BASEINFO, BASEINFO_ARRAY, OBJECT
    }
}
