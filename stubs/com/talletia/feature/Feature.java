/*
 * Replaces the vendor's device feature table (com.talletia.feature, not available). A feature
 * KEY is read from the system property ro.vendor.feature.key (lower case); unset gives the default.
 */
package com.talletia.feature;

import android.os.SystemProperties;

import java.util.Locale;

public class Feature {
    private static String prop(String key) {
        return "ro.vendor.feature." + key.toLowerCase(Locale.ROOT);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return SystemProperties.getBoolean(prop(key), defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return SystemProperties.getInt(prop(key), defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return SystemProperties.getLong(prop(key), defaultValue);
    }

    public static String get(String key, String defaultValue) {
        return SystemProperties.get(prop(key), defaultValue);
    }
}
