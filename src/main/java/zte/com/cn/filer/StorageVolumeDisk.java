/*
 * Turns one platform VolumeInfo object into plain fields by calling its methods through
 * reflection. The fields are the path for a user, visibility, the SD, USB, adopted-SD and vfat
 * flags, and the disk description. The constructor stores the user id first and then runs
 * covert_M, which needs that id to resolve the per-user path. Fields stay at their false or null
 * defaults when the object is not a VolumeInfo or a reflective call fails.
 */
package zte.com.cn.filer;

import android.util.Log;

import java.lang.reflect.Method;

public class StorageVolumeDisk {

    public static final String TAG = "StorageVolumeDisk";
    private String mPath = null;

    public boolean ismIsUSB() {
        return mIsUSB;
    }

    private void setmIsUSB(boolean mIsUSB) {
        this.mIsUSB = mIsUSB;
    }

    public boolean ismIsSD() {
        return mIsSD;
    }

    private void setmIsSD(boolean mIsSD) {
        this.mIsSD = mIsSD;
    }

    private boolean mIsUSB = false;
    private boolean mIsSD = false;

    private boolean mVisible = false;

    private String mDescriptionName = null;


    public StorageVolumeDisk(Object volume, int userId) {
        mUserId = userId;
        covert_M(volume);
    }

    public boolean ismVisible() {
        return mVisible;
    }

    public void setmVisible(boolean mVisible) {
        this.mVisible = mVisible;
    }

    /**
     * Whether this visible primary volume lives under /mnt/expand/, i.e. an SD card formatted as internal storage.
     */
    private boolean mIsSDFormatedAsInternal = false;

    public boolean isSDFormatedAsInternal() {
        return mIsSDFormatedAsInternal;
    }

    public void setIsSDFormatedAsInternal(boolean isSDFormatedAsInternal) {
        mIsSDFormatedAsInternal = isSDFormatedAsInternal;
    }

    private void setDescriptionName(String descriptionName) {
        mDescriptionName = descriptionName;
    }

    public String getDescriptionName() {
        return mDescriptionName;
    }

    private boolean mIsVfat = false;

    public void setIsVfat(boolean isVfat) {
        mIsVfat = isVfat;
    }

    public boolean getIsVfat() {
        return mIsVfat;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    private int mUserId;

    private void covert_M(Object storage) {
        if (storage != null && storage.getClass().getName().equals("android.os.storage.VolumeInfo")) {
            Class<?> clazz = storage.getClass();
            Object disk = null;
            Method method = null;
            // The vfat flag is read from the volume's toString text before any reflection, so it
            // is set even if the later calls fail.
            setIsVfat(storage.toString().contains("fsType=vfat"));
            // These calls run in sequence in one try block, so an exception keeps the values set
            // before it and skips the rest, including the adopted-SD check.
            try {
                method = clazz.getDeclaredMethod("getDisk");
                Class[] paramTypes = {int.class};
                Object[] args = {mUserId};
                disk = method.invoke(storage);
                Method getPath = clazz.getDeclaredMethod("getPathForUser", paramTypes);
                Object path = getPath.invoke(storage, args);
                if (path != null) {
                    setPath(path.toString());
                }

                Method isVisible = clazz.getDeclaredMethod("isVisible");
                this.setmVisible((Boolean) isVisible.invoke(storage));

                Method getInternalPath = clazz.getDeclaredMethod("getInternalPath");
                Object internalPath = getInternalPath.invoke(storage);

                // isPrimary is invoked only when the internal path is non-null and the volume is
                // visible, because && stops at the first false operand.
                if (internalPath != null && mVisible && (Boolean) clazz.getDeclaredMethod("isPrimary").invoke(storage)
                        && internalPath.toString().startsWith("/mnt/expand/")) {
                    this.setIsSDFormatedAsInternal(true);
                }
            } catch (Exception e) {
                Log.e(TAG, "covert_M ,try, Exception.", e);
            }

            // The disk flags come from scanning DiskInfo's declared methods by name. Each call has
            // its own try, so a failing isSd does not stop isUsb or getDescription from being
            // read. With no disk, both flags stay false, and StorageDevice treats the volume as
            // phone storage unless it is adopted SD.
            if (disk != null && disk.getClass().getName().equals("android.os.storage.DiskInfo")) {
                Method[] methods = disk.getClass().getDeclaredMethods();
                for (Method getDisc : methods) {
                    try {
                        if (getDisc.getName().equals("isSd")) {
                            Object isSD = getDisc.invoke(disk);
                            this.setmIsSD((Boolean) isSD);
                        } else if (getDisc.getName().equals("isUsb")) {
                            Object isUSB = getDisc.invoke(disk);
                            this.setmIsUSB((Boolean) isUSB);
                        } else if (getDisc.getName().equals("getDescription")) {
                            Object descriptionName = getDisc.invoke(disk);
                            this.setDescriptionName((String) descriptionName);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "covert_M ,for, Exception.", e);
                    }
                }
            }
        }
    }
}
