package zte.com.cn.filer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import zte.com.cn.filer.utils.ThreadPool;

/**
 * The application. It is created before any other class of the app runs, so the singletons that
 * read resources while they load (e.g. DownloadUtils) can reach it through getApplication().
 */
public class FileMgrAppImpl extends Application {
    private static final String TAG = "FileMgrAppImpl";
    private static FileMgrAppImpl sInstance;
    private ThreadPool mThreadPool;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // The storage roots are read once, as the first screen is created, so that a screen opened
        // before the home tab (a voice entry, a shortcut, a picker) builds its paths from them.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                StorageDevice.initStorageDevice(FileMgrAppImpl.this);
                unregisterActivityLifecycleCallbacks(this);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static FileMgrAppImpl getApplication() {
        return sInstance;
    }

    public static Context getAppContext() {
        return sInstance.getApplicationContext();
    }

    /**
     * The application itself, which callers may cast back to FileMgrAppImpl.
     */
    public Context getAndroidContext() {
        return this;
    }

    /**
     * The pool that runs the file operations (copy, move, delete), made on first use.
     */
    public synchronized ThreadPool getThreadPool() {
        if (mThreadPool == null) {
            mThreadPool = new ThreadPool();
        }
        return mThreadPool;
    }

    /**
     * A low-RAM device gets the smaller thumbnail and preview sizes (LowEndPhoneUtils).
     */
    public static boolean isLowEndPhone() {
        ActivityManager am = (ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }
}
