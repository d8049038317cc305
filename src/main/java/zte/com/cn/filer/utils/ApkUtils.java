package zte.com.cn.filer.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Installed applications as the APK category counts and lists them.
 */
public class ApkUtils {
    /**
     * Packages that may not be sent to others. This build bans none.
     */
    public static Collection<String> getForbiddenApks() {
        return Collections.emptySet();
    }

    /**
     * Counts the installed apps that the installed-apps tab shows: no system apps and none that
     * are banned from sending.
     */
    public static int getInstalledApkTotal(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> infos = packageManager.getInstalledApplications(0);
        int total = 0;
        for (ApplicationInfo info : infos) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !getForbiddenApks().contains(info.packageName)) {
                total++;
            }
        }
        return total;
    }
}
