/*
 * Shows or hides the cloud disk entry on the main layout and starts the cloud file list activity
 * through three startCloudActivity overloads, which differ in their network check and extras.
 */
package zte.com.cn.filer.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import zte.com.cn.filer.FileMgrActivity;
import zte.com.cn.filer.FileMgrConfig;
import zte.com.cn.filer.R;
import zte.com.cn.filer.cloud.common.CloudUtils;
import zte.com.cn.filer.cloud.ui.CloudFileListActivity;

public class DifferenceUserInterface {
    public static final boolean INCLUDE_CLOUD = true;

    public static void initCloudItem(final Activity activity, View mainLayout) {
        final View cloudLayout = mainLayout.findViewById(R.id.cloud_layout);
        boolean showCloudDisk = FileMgrConfig.getInstance().getShowCloudDisk();
        // The configured setting is forced to hidden when FileUtils reports the device-manager
        // feature on a security system, a single system, or CTA.
        if (((FileUtils.getDeviceManagerFeature() && FileUtils.isSecuritySystem()) || FileUtils.isSingleSystem()) || FileUtils.isCTA()) {
            showCloudDisk = false;
        }
        if (INCLUDE_CLOUD && showCloudDisk) {
            cloudLayout.setVisibility(View.VISIBLE);
            // With the entry shown, its cloud_disk_info child is hidden, and a click sends a
            // statistics event before opening the cloud screen.
            mainLayout.findViewById(R.id.cloud_disk_info).setVisibility(View.GONE);
            if (cloudLayout != null) {
                cloudLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsInterface.sendEvent(
                                "event_click_local_filelist",
                                "event_click_local_filelist",
                                "local_filelist_click",
                                "cloud_disk");
                        startCloudActivity(activity);
                    }
                });
            }
        } else {
            cloudLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Without a network it only shows a toast. Otherwise it opens the cloud list, or, when
     * FileMgrActivity's static account flag is set, casts the activity to FileMgrActivity and asks
     * it to start its account screen, so that case needs a FileMgrActivity.
     */
    public static void startCloudActivity(final Activity activity) {
        if (!CloudUtils.isNetWorkConnected()) {
            Toast.makeText(activity, R.string.network_is_not_connected, Toast.LENGTH_SHORT).show();
        } else if (!FileMgrActivity.hasNoneZteAccount) {
            activity.startActivity(new Intent(activity, CloudFileListActivity.class));
        } else {
            ((FileMgrActivity) activity).startZteAccountActivity();
        }
    }

    /**
     * This overload skips the network check. With a source path it sends the path and request type
     * 8 and starts for result with code 8; otherwise it starts plainly.
     */
    public static void startCloudActivity(Activity activity, String sourcePath) {
        Intent cloudDiskIntent = new Intent(activity, CloudFileListActivity.class);
        if (sourcePath != null) {
            cloudDiskIntent.putExtra("request_source_path", sourcePath);
            cloudDiskIntent.putExtra("request_type_int", 8);
            activity.startActivityForResult(cloudDiskIntent, 8);
        } else {
            activity.startActivity(cloudDiskIntent);
        }
    }

    /**
     * Works like the single-path overload, but checks the network first and passes a list of paths
     * as the request_source_path extra.
     */
    public static void startCloudActivity(final Activity activity, ArrayList<String> path) {
        if (!CloudUtils.isNetWorkConnected()) {
            Toast.makeText(activity, R.string.network_is_not_connected, Toast.LENGTH_SHORT).show();
        } else {
            Intent cloudDiskIntent = new Intent(activity, CloudFileListActivity.class);
            if (path != null) {
                cloudDiskIntent.putExtra("request_source_path", path);
                cloudDiskIntent.putExtra("request_type_int", 8);
                activity.startActivityForResult(cloudDiskIntent, 8);
            } else {
                activity.startActivity(cloudDiskIntent);
            }
        }
    }
}
