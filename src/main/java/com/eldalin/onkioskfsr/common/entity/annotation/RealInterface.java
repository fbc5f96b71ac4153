/*
 * A runtime field annotation holding alternate key names for upload and download, and the value
 * type used on upload. BaseInfo itself only looks for FieldType, not this annotation.
 */
package com.eldalin.onkioskfsr.common.entity.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 接口字段名映射：up 为上传时另写的键（按 upType 取值），down 为本键缺失时读取的键。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RealInterface {
    String up() default "";

    String down() default "";

    FieldType.Type upType() default FieldType.Type.STRING;
}
