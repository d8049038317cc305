/*
 * Keeps a process-wide cache of storage roots and answers mount and root-directory questions about
 * paths; the roots cover internal phone storage, the SD card, USB OTG drives and a fixed path for
 * user 999. initStorageDevice must run first. It reads the platform's volume list through
 * reflection on StorageManager and wraps each volume in StorageVolumeDisk for the current user. It
 * then sorts the visible volumes into the static fields that the getters, setOtgPath and isRootDir
 * read. isMounted asks StorageManager for a volume's state at call time instead of using the
 * cache.
 */
package zte.com.cn.filer;

import android.content.Context;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StorageDevice {
    public static final String TAG = "StorageDevice";
    private static String PHONE_PATH_TAG = null;
    private static String SD_PATH_TAG = null;
    private static String OTG_PATH_TAG = null;
    /**
     * Fixed root for the user id DUAL_USER_ID; initDisk never resets it.
     */
    private static String DUAL_PATH_TAG = "/storage/emulated/999";
    /**
     * Root path of every visible USB volume found by the last initDisk, in volume-list order.
     */
    private static ArrayList<String> mOtgDeviceInfo = new ArrayList<String>();
    /**
     * Keyed by OTG root path; initDisk adds to this map without clearing it, so entries for drives
     * seen earlier remain.
     */
    private static Map<String, String> mOtgDescriptionName = new HashMap<>();
    private static Map<String, Boolean> mIsOtgVfat = new HashMap<>();
    private static boolean IS_SD_VFAT = false;
    public static final int DUAL_USER_ID = 999;

    public static void setOtgPath(String path) {
        // Selects the first recorded OTG root that is a prefix of path, or leaves null if none is.
        // For example, with roots ["/storage/A"], the path "/storage/A/Music" sets OTG_PATH_TAG to
        // "/storage/A".
        OTG_PATH_TAG = null;
        ArrayList<String> otgDeviceInfo = getOTGInfo();
        if (path == null || otgDeviceInfo == null || otgDeviceInfo.size() <= 0) {
            return;
        }
        for (int i = 0; i < otgDeviceInfo.size(); i++) {
            if (otgDeviceInfo.get(i) != null && path.startsWith(otgDeviceInfo.get(i))) {
                OTG_PATH_TAG = otgDeviceInfo.get(i);
                return;
            }
        }
    }

    public static String getPhonePath() {
        return PHONE_PATH_TAG;
    }

    public static String getSDPath() {
        return SD_PATH_TAG;
    }

    public static String getDualPath() {
        return DUAL_PATH_TAG;
    }

    public static String getOTGPath() {
        return OTG_PATH_TAG;
    }

    //maybe have more OTG_PATH, get all path in this array.
    public static ArrayList<String> getOTGInfo() {
        return mOtgDeviceInfo;
    }

    public static void initStorageDevice(Context context) {

        initDisk(context);
    }

    public static boolean getIsSdVfat() {
        return IS_SD_VFAT;
    }

    public static String getOTGDescriptionName(String path) {
        return mOtgDescriptionName.get(path);
    }

    public static boolean getOTGVfat(String path) {
        // The path must be a key recorded by initDisk, because unboxing a missing entry throws
        // NullPointerException.
        return mIsOtgVfat.get(path);
    }

    private static void initDisk(Context context) {
        // Resets the cached roots before scanning so that roots of removed volumes do not survive;
        // if the volume list cannot be read, every cached root stays null.
        PHONE_PATH_TAG = null;
        SD_PATH_TAG = null;
        OTG_PATH_TAG = null;
        mOtgDeviceInfo.clear();
        mIsOtgVfat.clear();
        IS_SD_VFAT = false;

        List<Object> objectsList = getObjectsList(context);
        if (objectsList == null) {
            Log.e(TAG, "initDisk() no volume list");
            return;
        }
        Iterator iterator = objectsList.iterator();
        while (iterator.hasNext()) {
            StorageVolumeDisk storageVolumeDisk = new StorageVolumeDisk(iterator.next(), UserHandle.myUserId());
            // Invisible volumes are skipped. The checks run in the order SD, USB, SD adopted as
            // internal, then anything else as phone storage. If several volumes fall into one
            // class, the last one wins, except that every USB root is also kept in mOtgDeviceInfo.
            if (storageVolumeDisk.ismVisible()) {
                if (storageVolumeDisk.ismIsSD()) {
                    SD_PATH_TAG = storageVolumeDisk.getPath();
                    IS_SD_VFAT = storageVolumeDisk.getIsVfat();
                } else if (storageVolumeDisk.ismIsUSB()) {
                    OTG_PATH_TAG = storageVolumeDisk.getPath();
                    mOtgDeviceInfo.add(storageVolumeDisk.getPath());
                    mOtgDescriptionName.put(storageVolumeDisk.getPath(), storageVolumeDisk.getDescriptionName());
                    mIsOtgVfat.put(storageVolumeDisk.getPath(), storageVolumeDisk.getIsVfat());
                } else if (storageVolumeDisk.isSDFormatedAsInternal()) {
                    SD_PATH_TAG = storageVolumeDisk.getPath();
                } else {
                    PHONE_PATH_TAG = storageVolumeDisk.getPath();
                }
            }
        }

        Log.d(TAG, "get device phone path = " + PHONE_PATH_TAG + " sd path  = " + SD_PATH_TAG + " dual path =" + DUAL_PATH_TAG + " otgDeviceInfo = " + mOtgDeviceInfo);
    }

    private static List<Object> getObjectsList(Context context) {

        // getVolumes is looked up by reflection as a declared method of StorageManager; any
        // reflection failure is logged and yields null.
        final StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        Method method_getVolumes = null;
        try {
            method_getVolumes = StorageManager.class.getDeclaredMethod("getVolumes");
            if (method_getVolumes != null) {
                return (List<Object>) method_getVolumes.invoke(storageManager);
            }
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "getObjectsList() NoSuchMethodException e=" + e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "getObjectsList() IllegalAccessException e=" + e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getObjectsList() IllegalArgumentException e=" + e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "getObjectsList() InvocationTargetException e=" + e);
        }

        return null;
    }


    public static boolean isMounted(String path) {
        return isMounted_Volume(path);
    }

    private static boolean isMounted_Volume(String path) {
        final StorageManager storageManager = (StorageManager) FileMgrAppImpl.getApplication().getAndroidContext().getSystemService(Context.STORAGE_SERVICE);
        String state = null;
        Method method_getVolumeState;
        try {
            // Both MEDIA_MOUNTED and MEDIA_MOUNTED_READ_ONLY count as mounted; any other state, or
            // a caught reflection failure, gives false.
            method_getVolumeState = StorageManager.class.getDeclaredMethod("getVolumeState", String.class);
            state = (String) method_getVolumeState.invoke(storageManager, path);
            Log.d(TAG, "isMounted() state=" + state + ", volume=" + path);
            if (state.equals(Environment.MEDIA_MOUNTED) ||
                    state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                return true;
            }
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "isOTGMounted() NoSuchMethodException e=" + e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "isOTGMounted() IllegalAccessException e=" + e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "isOTGMounted() IllegalArgumentException e=" + e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "isOTGMounted() InvocationTargetException e=" + e);
        }
        return false;
    }

    public static boolean isRootDir(String path) {
        return isRootDir_Volume(path);
    }

    private static boolean isRootDir_Volume(String path) {
        if (TextUtils.isEmpty(path))
            return false;
        // The comparison ignores case, and equalsIgnoreCase returns false for a null root, so
        // roots that initDisk did not find never match.
        boolean isRootDir =
                path.equalsIgnoreCase(getPhonePath()) ||
                        path.equalsIgnoreCase(getSDPath()) ||
                        path.equalsIgnoreCase(getOTGPath()) ||
                        path.equalsIgnoreCase(getDualPath());

        if (!isRootDir) {
            //isn't a known root path, but may still be one of the common root paths
            isRootDir = path.equalsIgnoreCase("/storage/emulated/0") ||
                    path.equalsIgnoreCase("/storage/sdcard") ||
                    path.equalsIgnoreCase("/storage/sdcard1");
        }
        return isRootDir;
    }
}
