package zte.com.cn.filer;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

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
