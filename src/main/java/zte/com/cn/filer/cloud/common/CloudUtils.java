package zte.com.cn.filer.cloud.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zte.com.cn.filer.FileMgrAppImpl;

public class CloudUtils {

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager)
                FileMgrAppImpl.getApplication().getAndroidContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetWorkConnected() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isAvailable();
    }

    public static boolean isMobileNetWork() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * The last segment of a cloud or local path: "/apps/nubia_cloud/a/b.jpg" gives "b.jpg".
     */
    public static String getName(String path) {
        if (path == null) {
            return null;
        }
        String trimmed = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
        return trimmed.substring(trimmed.lastIndexOf('/') + 1);
    }

    /**
     * Every file under dir (dir itself when it is a file), as absolute paths.
     */
    public static List<String> findDirSubFile(File dir) {
        List<String> result = new ArrayList<String>();
        if (dir.isFile()) {
            result.add(dir.getAbsolutePath());
            return result;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                result.addAll(findDirSubFile(child));
            }
        }
        return result;
    }
}
