package zte.com.cn.filer.utils;

import android.os.SystemProperties;
import android.util.Log;

import com.talletia.feature.Feature;

/**
 * Each getter reads from Feature. It falls back to the system property only when Feature's class
 * is missing at runtime. Any other exception returns defaultValue without trying the property.
 */
public class FeatureUtils {

    private static final String TAG = FeatureUtils.class.getSimpleName();

    /**
     * zte feature for boolean
     *
     * @param featureKey feature name
     * @param propsKey system property used when the feature class is missing
     * @param defaultValue return default
     * @return true or false
     */
    public static boolean getBoolean(String featureKey, String propsKey, boolean defaultValue) {
        boolean ret = defaultValue;

        try {
            ret = Feature.getBoolean(featureKey, defaultValue);
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "getBoolean() error: " + e);
            ret = getSystemPropertiesBoolean(propsKey, defaultValue);
        } catch (Exception e) {
            Log.e(TAG, "getBoolean() exception: " + e);
        } catch (NoSuchMethodError error) {
            Log.e(TAG,"NoSuchMethodError exception: " + error);
        }
        // Every lookup is logged with its keys and result, including when defaultValue was used.
        Log.d(TAG, "getBoolean featureKey = " + featureKey + ", propsKey = " + propsKey + ", ret = " + ret);
        return ret;
    }

    /**
     * Returns defaultValue when the property is unset or reading it throws.
     */
    public static boolean getSystemPropertiesBoolean(String item, boolean defaultValue) {
        boolean ret = defaultValue;
        try {
            ret = SystemProperties.getBoolean(item, defaultValue);
        } catch (Exception e){
            Log.e(TAG, "getSystemPropertiesBoolean exception : " + e);
        }
        return ret;
    }


    /**
     * zte feature for int
     *
     * @param featureKey feature name
     * @param propsKey system property used when the feature class is missing
     * @param defaultValue return default
     * @return int
     */
    public static int getInt(String featureKey, String propsKey, int defaultValue) {
        int ret = defaultValue;

        try {
            ret = Feature.getInt(featureKey, defaultValue);
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "getInt() error: " + e);
            ret = getSystemPropertiesInt(propsKey, defaultValue);
        } catch (Exception e) {
            Log.e(TAG, "getInt() exception: " + e);
        }
        Log.d(TAG, "getInt featureKey = " + featureKey + ", propsKey = " + propsKey + ", ret = " + ret);
        return ret;
    }

    public static int getSystemPropertiesInt(String item, int defaultValue) {
        int ret = defaultValue;
        try {
            ret = SystemProperties.getInt(item, defaultValue);
        } catch (Exception e){
            Log.e(TAG, "getSystemPropertiesInt exception : " + e);
        }
        return ret;
    }


    /**
     * zte feature for String
     *
     * @param featureKey feature name
     * @param propsKey system property used when the feature class is missing
     * @param defaultValue return default
     * @return string
     */
    public static String getString(String featureKey, String propsKey, String defaultValue ) {
        String ret = defaultValue;

        // The result can be null only if defaultValue is null or Feature.get returns null.
        try {
            ret = Feature.get(featureKey, defaultValue);
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "getString() error: " + e);
            ret = getSystemPropertiesString(propsKey, defaultValue);
        } catch (Exception e) {
            Log.e(TAG, "getString() exception: " + e);
        }
        Log.d(TAG, "getString featureKey = " + featureKey + ", propsKey = " + propsKey + ", ret = " + ret);
        return ret;
    }

    public static String getSystemPropertiesString(String item, String defaultValue) {
        String ret = defaultValue;
        try {
            ret = SystemProperties.get(item, defaultValue);
        } catch (Exception e){
            Log.e(TAG, "getSystemPropertiesString exception : " + e);
        }
        return ret;
    }

    /**
     * zte feature for long
     *
     * @param featureKey feature name
     * @param propsKey system property used when the feature class is missing
     * @param defaultValue return default
     * @return long
     */
    public static Long getLong(String featureKey, String propsKey, long defaultValue) {
        long ret = defaultValue;

        try {
            ret = Feature.getLong(featureKey, defaultValue);
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "getLong() error: " + e);
            ret = getSystemPropertiesLong(propsKey, defaultValue);
        } catch (Exception e) {
            Log.e(TAG, "getLong() exception: " + e);
        }
        Log.d(TAG, "getLong featureKey = " + featureKey  + ", propsKey = " + propsKey + ", ret = " + ret);
        return ret;
    }

    public static Long getSystemPropertiesLong(String item, long defaultValue) {
        long ret = defaultValue;
        try {
            ret = SystemProperties.getLong(item, defaultValue);
        } catch (Exception e){
            Log.e(TAG, "getSystemPropertiesLong exception : " + e);
        }
        return ret;
    }
}
