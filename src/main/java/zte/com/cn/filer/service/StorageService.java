/*
 * Discovers the device's storage roots and publishes them through static fields that other classes
 * read, chiefly rootPaths, the list of root directories with display names. initZTEStorageState
 * asks StorageManager for its volume list through reflection, takes the first removable volume as
 * the SD card and the first non-removable one as phone storage, and adds a USB OTG entry when that
 * feature is enabled and mounted. If the reflective lookup fails, initStorageState rebuilds the
 * same fields from Environment and a scan of sibling directories. Both paths clear and refill the
 * shared list, so callers must re-read it after each call.
 */
package zte.com.cn.filer.service;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import zte.com.cn.filer.FilerActivity;
import zte.com.cn.filer.R;
import zte.com.cn.filer.domain.StorageItem;
import zte.com.cn.filer.domain.StorageVolume;
import zte.com.cn.filer.utils.UIConfig;

public class StorageService {
    private static final String TAG= "StorageService";
    /**
     * Shared, unsynchronized list of roots shown to the user and walked by global searches; each
     * init call clears and rebuilds it.
     */
    public static List<StorageItem> rootPaths = new ArrayList<StorageItem>();
    /**
     * Stays null until an init call finds an SD volume (or, in the fallback, the external storage
     * path).
     */
    public static String SD_PATH_TAG = null;
    public static String PHONE_PATH_TAG = null;
    /**
     * Serves both as the root path of the OTG entry and as the volume whose state otgDeviceExists
     * queries.
     */
    public static String UDISK_PATH_TAG = "/mnt/usbdrive";
    public static String mediaFileTag = "/storage/";
    public static boolean havePhoneStorage = false;
    public static boolean supportDRM = true;
    public static boolean storageMounted = false; //内存卡是否挂载
    public static boolean storageExist = false;//uSD卡存在
    public static boolean phoneMounted = true;
    public static boolean sdMounted = false;
    /**
     * Only ever set to true in this class, so once an OTG device is seen, later getOTGVolume calls
     * skip the state check.
     */
    public static boolean otgMounted = false; //OTG 设备挂载
    
    public static void initZTEStorageState(Context context) {
    	StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
    	try {
    		// A missing hidden method throws here, and the outer catch then falls back to
    		// initStorageState.
    		Method m = StorageManager.class.getDeclaredMethod("getVolumeList");
    		if (m != null) {
    			try {
    				// Cleared first so repeated calls do not stack duplicate entries.
    				rootPaths.clear();
    				String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
    				// This is the parent of the external storage directory, e.g.
    				// "/storage/emulated/0" gives "/storage/emulated".
    				mediaFileTag = sdpath.substring(0,(sdpath.lastIndexOf("/")));
    				// Receives the same parent-directory value as mediaFileTag.
    				FilerActivity.rootUsbName = sdpath.substring(0,(sdpath.lastIndexOf("/")));

    				Object[] volumeList = (Object[]) m.invoke(storageManager);
    				StorageVolume sdcardVolume = getSdCardVolume(context,volumeList);
    				StorageVolume phoneStorage = getPhoneVolume(context,volumeList);
                    // Built from UDISK_PATH_TAG, not from volumeList.
                    StorageVolume otgVolume = getOTGVolume(context); //OTG device

    				//add OTG to the first place of list
                    if (otgVolume != null) {
                        String name = context.getString(R.string.usb_device);
                        StorageItem item = new StorageItem();
                        item.setRootPath(UDISK_PATH_TAG);
                        item.setDesc(name);
                        // Every entry is inserted at index 0, so the last one added ends up first:
                        // OTG, then SD, then phone gives the final order phone, SD card, USB
                        // device.
                        rootPaths.add(0,item);
                    }

    				if(sdcardVolume != null){
    					Method m1 = StorageManager.class.getDeclaredMethod("getVolumeState", String.class);
    					String status = (String) m1.invoke(storageManager, sdcardVolume.getPath());
    	    			// A read-only mount still counts as mounted for the SD card, unlike the
    	    			// OTG check, which accepts only "mounted".
    	    			if (status.equals("mounted") || status.equals("mounted_ro")) {
    	    				sdMounted = true;
    	    			} else {
    	    				sdMounted = false;
    	    			}

                        SD_PATH_TAG = sdcardVolume.getPath();
                        String name = context.getString(R.string.sdcard_desc);
                        StorageItem item = new StorageItem();
                        item.setRootPath(SD_PATH_TAG);
                        item.setDesc(name);
                        rootPaths.add(0, item);
                    }
					
					// Without a non-removable volume, PHONE_PATH_TAG keeps whatever value an
					// earlier call left.
					if (null != phoneStorage) {
						havePhoneStorage = true;
						PHONE_PATH_TAG = phoneStorage.getPath();
				        String name = context.getString(R.string.phone_desc);
				        StorageItem item = new StorageItem();
				        item.setRootPath(PHONE_PATH_TAG);
				        item.setDesc(name);
				        rootPaths.add(0,item);
					} else {
						havePhoneStorage = false;
					}
					
    			} catch (Exception e) {
    				// An exception here leaves rootPaths holding only the entries added before it,
    				// with no fallback.
    				e.printStackTrace();
    			}
    		} else {
    			initStorageState(context);
    		}
    	} catch (Exception e) {
    		// Also reached when StorageManager.getVolumeList cannot be found or accessed.
    		initStorageState(context);
    	}
    	Log.d(TAG, "init storage state end!");

        if (rootPaths != null) {
            for (StorageItem item : rootPaths) {
                Log.d(TAG,"StorageItem: name["+item.getDesc()+"], path["+item.getRootPath()+"]");
            }
        }
    	Log.d(TAG, "SDCard mounted:" + sdMounted);
    	Log.d(TAG, "Phone exists:" + havePhoneStorage);
    }

    /**
     * Returns the first removable volume in list order, or null if there is none; later removable
     * volumes are ignored.
     */
    private static StorageVolume getSdCardVolume(Context context, Object[] volumeList) {
        StorageVolume sdCardVolume = null;
        for (Object object : volumeList) {
            StorageVolume volume = new StorageVolume(object);
            if (volume.isRemovable()) {
                sdCardVolume = volume;
                break;
            }
        }
        return sdCardVolume;
    }

    /**
     * Returns the first non-removable volume in list order, or null.
     */
    private static StorageVolume getPhoneVolume(Context context, Object[] volumeList) {
        StorageVolume phoneVolume = null;
        for (Object object : volumeList) {
            StorageVolume volume = new StorageVolume(object);
            if (!volume.isRemovable()) {
                phoneVolume = volume;
                break;
            }
        }
        return phoneVolume;
    }

    /**
     * Returns null when UIConfig.supportOTG is off or no USB device is mounted; otherwise it
     * returns a volume built from UDISK_PATH_TAG marked removable and not emulated.
     */
    private static StorageVolume getOTGVolume(Context context) {
        StorageVolume otgVolume = null;

        if (!UIConfig.supportOTG) {
            return otgVolume;
        }

        if (otgMounted) {
            otgVolume = new StorageVolume();
            otgVolume.setPath(UDISK_PATH_TAG);
            otgVolume.setEmulated(false);
            otgVolume.setRemovable(true);
        } else {
            if (otgDeviceExists(context)) {
                otgMounted = true;

                otgVolume = new StorageVolume();
                otgVolume.setPath(UDISK_PATH_TAG);
                otgVolume.setEmulated(false);
                otgVolume.setRemovable(true);
            }
        }

        return otgVolume;
    }

    /**
     * Queries the state of UDISK_PATH_TAG through the hidden getVolumeState; any reflection
     * failure yields an empty state and therefore false.
     */
    public static boolean otgDeviceExists(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        boolean isOtgDeviceExists = false;
        String state = "";
        try {
            Method getVolumeState = StorageManager.class.getDeclaredMethod("getVolumeState", String.class);
            state = (String) getVolumeState.invoke(storageManager, UDISK_PATH_TAG);
        } catch (Exception e) {
            state = "";
        }
        Log.d(TAG, "otg state is " + state);
        isOtgDeviceExists = (Environment.MEDIA_MOUNTED.equals(state));
        Log.d(TAG, "isOtgDeviceExists is " + isOtgDeviceExists);
        return isOtgDeviceExists;
    }
	
	 /**
	  * Fallback when the hidden volume API cannot be used: the external storage directory becomes
	  * the SD card, and a sibling directory whose path contains "sdcard" becomes phone storage.
	  */
	 public static void initStorageState(Context context) {
        rootPaths.clear();
        sdMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
		mediaFileTag = sdpath.substring(0,(sdpath.lastIndexOf("/")));
		FilerActivity.rootUsbName = sdpath.substring(0,(sdpath.lastIndexOf("/")));
        SD_PATH_TAG = sdpath;
        File devRoot = new File(SD_PATH_TAG);
        devRoot = devRoot.getParentFile();
        File[] devFiles = devRoot.listFiles();
        havePhoneStorage = false;
        // For example, with SD_PATH_TAG "/mnt/sdcard", a sibling "/mnt/sdcard2" matches and
        // becomes PHONE_PATH_TAG; a null listing is treated as empty.
        for (File file : devFiles != null ? devFiles : new File[0]) {
            if (file.isDirectory()) {
                String path = file.getAbsolutePath();
                if (path.contains("sdcard") && !path.equals(SD_PATH_TAG)) {
                    PHONE_PATH_TAG = path;
                    havePhoneStorage = true;
                    break;
                }
            }
        }
        Log.d(TAG, "SD Card mounted:" + sdMounted);

        StorageItem sdItem = new StorageItem();
        sdItem.setRootPath(SD_PATH_TAG);
        sdItem.setDesc(context.getString(R.string.sdcard_desc));
        // The SD entry is added even when sdMounted is false; a phone entry is then inserted ahead
        // of it.
        rootPaths.add(0, sdItem);
        if (havePhoneStorage) {
            StorageItem phoneItem = new StorageItem();
            phoneItem.setRootPath(PHONE_PATH_TAG);
            phoneItem.setDesc(context.getString(R.string.phone_desc));
            rootPaths.add(0, phoneItem);
        }
    }
}
