package com.letv.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Finds hidden methods and fields by walking the class and its superclasses. Both lookups return
 * null when nothing matches, and make what they find accessible.
 */
public class ReflectionUtils {

    public static Method findMethod(Class<?> clazz, String name, Class<?>[] paramTypes) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && Arrays.equals(m.getParameterTypes(), paramTypes)) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        return null;
    }

    public static Field findField(Class<?> clazz, String name, Class<?> type) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name) && (type == null || type.equals(f.getType()))) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }
}
