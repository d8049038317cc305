/*
 * Sends analytics events and starts a storage upload when the screen turns off. A feature flag,
 * read once when the class loads, gates both initialization and event sending. sendEvent builds
 * its bundle with StatisticsData.getBundle and passes it to the track manager singleton, so
 * initStatistics has to run first for events to reach an initialized manager.
 */
package zte.com.cn.filer.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import zte.com.cn.filer.FileMgrAppImpl;

public class StatisticsInterface {

    private static final String TAG = "StatisticsInterface";
    /**
     * Evaluated once in static initialization; if it is false, initStatistics and sendEvent do
     * nothing for the rest of the process.
     */
    private static final boolean ENABLE = FeatureUtils.getBoolean("ZTE_FEATURE_MINDSYNC_ANALYTICS",
            "ro.vendor.feature.zte_feature_mindsync_analytics", false);

    private static boolean getBoolean(String key, boolean defaultValue) throws IllegalArgumentException {

        try {
            Class<?> FeatureClass = Class.forName("com.talletia.feature.Feature");
            Method getBoolean = FeatureClass.getDeclaredMethod("getBoolean", String.class, boolean.class);
            getBoolean.setAccessible(true);
            // Looks up a static method by reflection; the receiver argument is ignored for static
            // methods. Any of the four caught failures is logged, and the default is returned.
            boolean featureValue = (boolean) getBoolean.invoke(FeatureClass, key, defaultValue);
            return featureValue;
        } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException | ClassNotFoundException exception) {
                ZteTrackManager.ZLog.d(TAG, "Failed to invoke FeatureClass.getBoolean()" + exception);
        }
        return defaultValue;
    }

    public static void initStatistics(Context context) {
        if (ENABLE) {
            ZteTrackManager.getInstance().init(context);
        }
    }

    private static BroadcastReceiver mScreenStatusReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                // Screen-on is also registered, but only screen-off has a case here; each
                // screen-off creates a new upload controller and starts it.
                case Intent.ACTION_SCREEN_OFF:
                    new StorageUploadController(FileMgrAppImpl.getApplication().getAndroidContext()).start();
                    break;
            }
        }
    };

    private static void registerScreenStatusReceiver(Context context) {
        IntentFilter screenStatusIF = new IntentFilter();
        screenStatusIF.addAction(Intent.ACTION_SCREEN_OFF);
        screenStatusIF.addAction(Intent.ACTION_SCREEN_ON);
        context.registerReceiver(mScreenStatusReciver, screenStatusIF, Context.RECEIVER_EXPORTED);
    }


    /**
     * The fragment argument is not used in this method; the event is built and sent only when
     * ENABLE is true.
     */
    public static void sendEvent(String fragment, String event_name, String para_action, String para_item) {
        if (ENABLE) {
            Bundle bundle = StatisticsData.getBundle(event_name, para_action, para_item);
            ZteTrackManager.getInstance().sendEvent(bundle);
        }
    }

}
