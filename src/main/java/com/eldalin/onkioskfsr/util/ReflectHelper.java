/*
 * Creates an object from a class name through its no-argument constructor.
 */
package com.eldalin.onkioskfsr.util;

/**
 * 反射工具
 */
public class ReflectHelper {

    /**
     * 通过类名以无参构造方法创建实例
     */
    public static Object newInstance(String className) {
        try {
            // Any failure, such as an unknown class or no accessible no-argument constructor, is
            // rethrown unchecked with the cause attached.
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new RuntimeException("can not create instance of " + className, e);
        }
    }
}
