/*
 * Reads Android system properties by looking up the SystemProperties class at run time and calling
 * its static methods through reflection. Any lookup or call failure is logged and replaced by a
 * fallback value rather than thrown, and the two methods share no state.
 */
package zte.com.cn.filer.utils;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reads system properties through android.os.SystemProperties, found by reflection with the
 * context's class loader. An unreadable property gives "" (get) or the default (getBoolean).
 */
public class SystemPropertiesProxy {
    private static final String TAG = "SystemPropertiesProxy";

    public static String get(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class, String.class);
            // The target method is static, so the receiver is null; an unset key also yields "",
            // the same as a failure.
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            Log.d(TAG, "get " + key + " failed: " + e);
            return "";
        }
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        try {
            Class<?> properties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method getBoolean = properties.getMethod("getBoolean", String.class, boolean.class);
            return (Boolean) getBoolean.invoke(null, key, def);
        } catch (Exception e) {
            Log.d(TAG, "getBoolean " + key + " failed: " + e);
            return def;
        }
    }
}
