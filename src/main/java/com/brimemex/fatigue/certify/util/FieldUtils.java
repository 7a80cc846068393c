/*
 * Reflection helpers: getDeclaredField finds a field declared on the given class and makes it
 * accessible. setFieldValue writes a value into such a field, first clearing the field's final
 * flag when it is set.
 */
package com.brimemex.fatigue.certify.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class FieldUtils {
    /**
     * @param clazz        字段所在的类
     * @param declaredName 字段的名称
     */
    public static Field getDeclaredField(Class<?> clazz, String declaredName) {
        try {
            // Only fields declared on clazz itself are found, not inherited ones. A missing name
            // returns null instead of throwing, so callers must null-check the result.
            final Field field = clazz.getDeclaredField(declaredName);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }


        /**
         * @param target 实例对象
         */
        public static boolean setFieldValue(Object target, Field field, Object value) {
            try {
                if(Modifier.isFinal(field.getModifiers())){
                    //通过 accessFlags 去掉该字段的 final 标志，使其可以被修改
                    Field accessFlags = Field.class.getDeclaredField("accessFlags");
                    accessFlags.setAccessible(true);
                    accessFlags.setInt(field, field.getModifiers() & ~Modifier.FINAL);
                }
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                field.set(target, value);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        }

}
