/*
 * Fixed device flags plus launch helpers that start the recent-source management and about screens
 * and forward cloud uploads to DifferenceAreaInterface, while fragment updates are a no-op.
 */
package zte.com.cn.filer.utils;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

import zte.com.cn.filer.AboutFileMgrActivity;
import zte.com.cn.filer.DataService;
import zte.com.cn.filer.RecentSourceManagementActivity;

public class DifferenceDeviceInterface {
    public static final boolean IS_TABLET = false;
    public static final boolean IS_DRAWER_OPEN = false;
    /**
     * This is the only non-final flag here, so it is shared mutable state that callers can change
     * at run time.
     */
    public static boolean IS_GRID_DISPLAY = false;

    public static void updateCurFragment(Activity activity, DataService.ViewType viewType, String sourcePath, String sourceTitle) {
    }

    public static void startRecentSourceManagement(Activity activity) {
        activity.startActivity(new Intent(activity, RecentSourceManagementActivity.class));
    }

    public static void startAboutFileMgr(Activity activity) {
        activity.startActivity(new Intent(activity, AboutFileMgrActivity.class));
    }

    public static void uploadFileToCloudDisk(Activity activity, ArrayList<String> pathList) {
        DifferenceAreaInterface.startCloudActivity(activity, pathList);
    }
}
