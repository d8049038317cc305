/*
 * Holds one installed application's display data for the installed-apps list. Every field starts
 * as null or zero and is filled through its setter by whoever builds the list. The getters return
 * exactly what was last set, with no checks or defaults.
 */
package zte.com.cn.filer.utils;

import android.graphics.drawable.Drawable;

/**
 * An installed application as the installed-apps list shows it: label, icon, version, install
 * path (the APK's source dir), package name, size and last update time.
 */
public class App {
    private String mName;
    /**
     * getIcon hands back this same Drawable object, so a change to its bounds or state is seen by
     * every view that uses it.
     */
    private Drawable mIcon;
    private String mVersionName;
    private int mVersionCode;
    /**
     * A long, unlike the int version code, and zero until set.
     */
    private long mLastUpdateTime;
    private String mPath;
    private String mPackageName;
    /**
     * Zero until setSize is called, so a zero size cannot be told apart from a size that was never
     * filled in.
     */
    private long mSize;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public void setVersionName(String versionName) {
        mVersionName = versionName;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(int versionCode) {
        mVersionCode = versionCode;
    }

    public long getLastUpdateTime() {
        return mLastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        mLastUpdateTime = lastUpdateTime;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }
}
