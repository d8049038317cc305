/*
 * Lists a user's installed applications through the system package manager binder. For user 999 it
 * narrows that list to the package names a companion app supplies. The companion list is read only
 * when the companion package is installed for user 0 and carries this app's signature. Its code is
 * then loaded through a package context and called by reflection. Failures are logged and become a
 * null result rather than an exception.
 */
package zte.com.cn.filer.utils;

import android.app.AppGlobals;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ParceledListSlice;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
* Helper for double lay app
*/
public class DoubleLayUtils {
    private static final String TAG = "DoubleLayUtils";

    private static final String DOUBLE_LAY_PKG_NAME = "com.talletia.cn.doubleapp";
    private static final String DOUBLE_GET_APPS_LIST_METHOD = "getAppsListNative";
    private static final String DOUBLE_UPDATE_CLASS = "com.talletia.cn.doubleapp.common.UpdateUtils";

    private static final int DOUBLE_USERID = 999;

    /**
     * Binder-level package manager, used because it takes an explicit user id for the
     * installed-applications query, while mPm serves the install and signature checks.
     */
    private IPackageManager mIPm;
    private PackageManager mPm;
    private Context mContext;

    public DoubleLayUtils(Context context) {
        mContext = context;
        mIPm = AppGlobals.getPackageManager();
        mPm = mContext.getPackageManager();
    }

    /**
     * Returns null when the system query throws. For user 999 the result may be emptied or be a
     * newly built slice.
     */
    public ParceledListSlice<ApplicationInfo> getInstalledApplications(int flags, int userId) {
        return getInstalledApplicationsInternal(flags, userId);
    }

    private ParceledListSlice<ApplicationInfo> getInstalledApplicationsInternal(int flags, int userId) {
        ParceledListSlice<ApplicationInfo> doubleApp = null;
        try {
            doubleApp = mIPm.getInstalledApplications(flags, userId);
        } catch (Exception e) {
            Log.d(TAG, "getInstalledApplicationsInternal exception");
            e.printStackTrace();
            return null;
        } catch (Error e) {
            Log.d(TAG, "getInstalledApplicationsInternal error" + e.toString());
            e.printStackTrace();
            return null;
        }

        // Any other user gets the system result unchanged.
        if (userId != DOUBLE_USERID) {
            return doubleApp;
        }

        // For the double lay user only the apps supported by the double lay app are kept
        List<String> installApps = getSupportAppsList();
        // Without a companion list nothing is allowed, so the slice's own list is emptied in place
        // and returned.
        if (installApps == null) {
            doubleApp.getList().clear();
            return doubleApp;
        }

        List<ApplicationInfo> list = new ArrayList<ApplicationInfo>();
        // Keeps system order: installed [a, b, c] with supported [c, a] yields [a, c]. contains is
        // a linear scan, so cost grows with both list sizes.
        for (int i = 0; i < doubleApp.getList().size(); i++) {
            if (installApps.contains(doubleApp.getList().get(i).packageName)) {
                list.add(doubleApp.getList().get(i));
            }
        }

        return new ParceledListSlice<ApplicationInfo>(list);
    }

    public List<String> getSupportAppsList() {
        List<String> appsList = null;
        // Both checks must pass before any companion code is loaded; otherwise null is returned.
        if (isPackageInstalled(DOUBLE_LAY_PKG_NAME, 0)
                && mPm.checkSignatures(mContext.getPackageName(), DOUBLE_LAY_PKG_NAME)
                        == PackageManager.SIGNATURE_MATCH) {
            try{
                // CONTEXT_INCLUDE_CODE gives this context a class loader over the companion's
                // code, which readAppsList needs. Any failure leaves appsList null.
                Context context = mContext.createPackageContext( DOUBLE_LAY_PKG_NAME, Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
                appsList = readAppsList(context);
            } catch (Exception e){
                Log.d(TAG, "error = " + e);
                e.printStackTrace();
            }
        }

        return appsList;
    }

    private boolean isPackageInstalled(String packageName, int userId) {
        boolean isInstalled = false;
        PackageInfo packageInfo;
        try {
            packageInfo = mPm.getPackageInfoAsUser(packageName,
                    PackageManager.GET_ACTIVITIES, userId);

            if (packageInfo != null) {
                isInstalled = true;
            }
        } catch (Exception e) {
            Log.d(TAG, "updatePreference error: " + packageName);
            e.printStackTrace();
        }

        return isInstalled;
    }

    private List<String> readAppsList(Context context) {
        List<String> appsList = null;
        try {
            // The loaded class needs a constructor taking a Context. The method must be declared
            // on that exact class, not inherited, and setAccessible lets a non-public one be
            // invoked.
            Object updateObj = context.getClassLoader()
                    .loadClass(DOUBLE_UPDATE_CLASS)
                    .getConstructor(Context.class)
                    .newInstance(context);

            Method method = updateObj.getClass()
                    .getDeclaredMethod(DOUBLE_GET_APPS_LIST_METHOD);
            method.setAccessible(true);

            // getAppsListNative in doubleApp UpdateUtils returns an array of lists; the second one is used.
            List<String>[] runAppAndShowAppList = (List<String>[]) method.invoke(updateObj);
            appsList = runAppAndShowAppList[1];
        } catch (Exception e) {
            Log.d(TAG, "readStringArray error");
            e.printStackTrace();
        }

        return appsList;
    }
}
