package zte.com.cn.filer.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import zte.com.cn.filer.DataService;
import zte.com.cn.filer.SearchActivity;

/**
 * Storage permission checks and the search screen's entry, shared by every screen.
 */
public class ActivityUtils {
    /**
     * The request code that the screens look for in onRequestPermissionsResult and
     * onActivityResult.
     */
    public static final int REQUEST_PERMISSION_CODE = 500;
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static boolean isPermissionGranted(Context context) {
        for (String permission : STORAGE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when storage access is granted; otherwise asks the user for it and returns
     * false, and the answer comes back to the activity with request code 500.
     */
    public static boolean checkAndRequestPermission(Activity activity) {
        if (isPermissionGranted(activity)) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, REQUEST_PERMISSION_CODE);
        return false;
    }

    /**
     * Opens the search screen within a folder, or within a category when the second argument is
     * the category's selection.
     */
    public static void startSearchActivity(Context context, String currentDir, DataService.ViewType viewType) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("current_dir", currentDir);
        intent.putExtra("ViewType", viewType);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
