package zte.com.cn.filer;

import android.graphics.drawable.Drawable;

/**
 * Plain holder for the header of a recent-file group: icon, title text, source app name and file
 * type. The values are not checked, and each stays null until set.
 */
public class RecentTitleInfo {
    Drawable mIcon;

    String mTitleInfo;

    String mAppName;

    String mFileType;

    /**
     * Set icon.
     *
     * @param icon: icon
     */
    void setIcon(Drawable icon) {
        this.mIcon = icon;
    }

    /**
     * Set title info.
     *
     * @param title: form title info
     */
    void setTitleInfo(String title) {
        this.mTitleInfo = title;
    }

    /**
     * Set App Name.
     *
     * @param appName: form appName
     */
    void setAppName(String appName) {
        this.mAppName = appName;
    }

    /**
     * Set file type info.
     *
     * @param fileType: form fileType info
     */
    void setFileTypeInfo(String fileType) {
        this.mFileType = fileType;
    }

    /**
     * Get icon.
     *
     * @return Icon.
     */
    Drawable getIcon() {
        return mIcon;
    }

    /**
     * Get title info.
     *
     * @return String.
     */
    String getTitleInfo() {
        return mTitleInfo;
    }

    /**
     * Get app name info.
     *
     * @return String.
     */
    String getAppName() {
        return mAppName;
    }

    /**
     * Get file type info.
     *
     * @return String.
     */
    String getFileTypeInfo() {
        return mFileType;
    }

}
