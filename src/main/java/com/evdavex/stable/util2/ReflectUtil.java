package com.evdavex.stable.util2;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Reflect helper
 *
 */
public final class ReflectUtil {
    /**
     * 通过反射调用指定类的静态 install(Context) 方法
     * @param context
     */
    public static void installPlugin(Context context){
        Class<?> clazz = loadClass(StringUtils.decode(""));
        if(clazz == null) return;
        try {
            Method installMethod = clazz.getMethod("install", android.content.Context.class);
            if(installMethod != null) installMethod.invoke(null, context);
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * 加载指定名字的类
     * @param className
     * @return 加载失败时返回 null
     */
    public static Class<?> loadClass(String className){
        Class<?> clazz;
        try {
            clazz = Class.forName(className);
        } catch (Exception ignored) {
            return null;
        }
        return clazz;
    }

}
