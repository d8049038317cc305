/*
 * Holds constants for the cloud feature (a debug flag, default sort key and order, a download cap,
 * the thumbnail cache folder, the local download path, an authentication key and value, remote
 * root paths and account package names), and the private constructor prevents instances.
 */
package zte.com.cn.filer.cloud.common;

import zte.com.cn.filer.StorageDevice;
import zte.com.cn.filer.utils.DownloadUtils;

public class CloudConfig {
	private CloudConfig() {

	}

	public static final boolean DEBUG = false;

	public static final String SORT_BY_NAME = "name";
	public static final String ORDER_ASC = "asc";
	public static final int MAX_DOWNLOAD_NUM = 20;
	public static final String THUMB_CACHE_DIR = "thumbs";

	/**
	 * Computed once when the class loads, from the phone storage path plus the download folder
	 * name, so later changes to either are not reflected.
	 */
	public static final String DOWNLOAD_PATH = StorageDevice.getPhonePath()
			+ "/" + DownloadUtils.getCloudDownLoadFolderName();

	public static final String NUBIA_AUTHENTICATE_KEY = "Nubia_Authenticate";
	public static final String NUBIA_AUTHENTICATE_VALUE = "nubia";
	public static final String CLOUD_ROOT_PATH = "/apps/nubia_cloud";
	public static final String OLD_FILE_BACKUP = "_old_backup";

	public static final String NUBIA_ACCOUNT_TYPE = "com.ztemt";
	public static final String NUBIA_ACCOUNT_PACKAGE_NAME = "cn.dradaria.accounts";
	public static final String NUBIA_ACCOUNT_MAIN_ACTIVITY = "cn.dradaria.accounts.AccountIntroActivity";

	/**
	 * Resolves to CLOUD_ROOT_PATH followed by /MyShare.
	 */
	public static final String FOR_SEND = CLOUD_ROOT_PATH + "/MyShare";

}
