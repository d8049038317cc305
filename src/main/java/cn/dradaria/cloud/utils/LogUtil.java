package cn.dradaria.cloud.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Log calls of the cloud SDK. Debug and info lines are written only when DEBUG is on, that is in
 * a debuggable app or when the tag "CloudStorage" is loggable at DEBUG.
 */
public class LogUtil {
    private static final String TAG = "CloudStorage";
    public static boolean DEBUG = false;

    public static void initLogSwitch(Context context) {
        DEBUG = Log.isLoggable(TAG, Log.DEBUG)
                || (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d_tag(String tag, String msg) {
        d(TAG, tag + ": " + msg);
    }

    public static void d_tag1(String tag, String msg) {
        d(TAG, tag + ": " + msg);
    }
}
