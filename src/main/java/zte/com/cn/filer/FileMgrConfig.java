/*
 * Stores the file manager's view settings and one-time flags in a private SharedPreferences file
 * named "config". It is reached through a lazily created singleton that shares one Editor and
 * commits synchronously after each write. View style and sort order are saved per
 * DataService.ViewType as enum ordinals, under the type's toString plus "_type" or "_order". The
 * user-facing switches are read instead from the default shared preferences, using keys declared
 * in FileMgrSettingActivity.
 */
package zte.com.cn.filer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class FileMgrConfig {
	public static final String TAG = "Config";
	public static enum ViewStyle {
		VIEW_STYLE_LIST,
		VIEW_STYLE_GRID
	};
	private static final String CONFIG_FILE_NAME = "config";
	private SharedPreferences mSP;
	private SharedPreferences.Editor mEditor;
	/**
	 * volatile is needed for the double-checked locking in getInstance, so that another thread
	 * never sees a half-built instance.
	 */
	private volatile static FileMgrConfig mInstance = null;
	private static String RECENT_TIME_POINT = "recent_time_point";
	private static String APK_SHARE_REMINDER = "apk_share_reminder";
	private static String REFRESH_TIME = "refresh_time"; // save recent's refresh time
	private static String SHOW_RECENT_SOURCE_CONFIRM = "show_recent_source_confirm";
	private static String CREATE_CLOUD_DEFAULT_FOLDER = "create_cloud_default_folder";

	/**
	 * The first call builds the instance from FileMgrAppImpl.getAppContext(), so that context must
	 * already be available by then.
	 */
	public static FileMgrConfig getInstance() {
		if (mInstance == null) {
			synchronized (FileMgrConfig.class) {
				if (mInstance == null) {
					mInstance = new FileMgrConfig(FileMgrAppImpl.getAppContext());
				}
			}
		}
		return mInstance;
	}
	/**
	 * commit() writes to disk synchronously and blocks the calling thread until the write
	 * finishes.
	 */
	private void save(String key, int value) {
		mEditor.putInt(key, value);
		mEditor.commit();
	}

	public FileMgrConfig(Context context) {
		mSP = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		mEditor = mSP.edit();
	}
	
	public ViewStyle getViewStyle(DataService.ViewType type) {
		int index = 0;
		// Main, picture and video views default to the second ViewStyle (grid) when nothing is
		// saved; every other view defaults to list.
		if(type == DataService.ViewType.VIEW_MAIN||type== DataService.ViewType.VIEW_PICTURE||type ==DataService.ViewType.VIEW_VIDEO
			||type == DataService.ViewType.VIEW_ALL_PICTURE||type == DataService.ViewType.VIEW_ALL_VIDEO)
		index = mSP.getInt(type.toString() + "_type", 1);
		else
		index = mSP.getInt(type.toString() + "_type", 0);
		// The stored int is used directly as an ordinal, so reordering ViewStyle would remap
		// styles that are already saved.
		ViewStyle style = ViewStyle.values()[index];
		Log.d(TAG, "getViewStyle() index=" + index + ", style=" + style);
		return style;
	}
	
	private void save(String key, long value) {
		mEditor.putLong(key, value);
		mEditor.commit();
	}

	public void setViewStyle(DataService.ViewType type, ViewStyle style) {
		Log.d(TAG, "setViewStyle() type=" + type + ", style=" + style);
		save(type.toString() + "_type", style.ordinal());
	}

	public DataService.ViewOrder getViewOrder(DataService.ViewType type) {
		int index = 0;
		// If mSP is null the index stays 0, the first ViewOrder.
		if(mSP != null) {
			if( type == DataService.ViewType.VIEW_ALL) {
				index = mSP.getInt(type.toString() + "_order", 0);
			} else {
				index = mSP.getInt(type.toString() + "_order", 2);
			}
		}

		// As with view style, the stored ordinal must still be in range for the current ViewOrder
		// values.
		return DataService.ViewOrder.values()[index];
	}

	public void setViewOrder(DataService.ViewType type, DataService.ViewOrder order) {
		Log.d(TAG, "setViewOrder() type=" + type + ", order=" + order);
		if (type != null) {
			// Calls with a null type are ignored and nothing is written.
			save(type.toString() + "_order", order.ordinal());
		}
	}
	public boolean getShowHidden(){
        return PreferenceManager.getDefaultSharedPreferences(FileMgrAppImpl.getApplication().getAndroidContext()).getBoolean(FileMgrSettingActivity.SETTING_SHOW_HIDDEN, false);
	}
	public boolean getHiddenSmall(){
        return PreferenceManager.getDefaultSharedPreferences(FileMgrAppImpl.getApplication().getAndroidContext()).getBoolean(FileMgrSettingActivity.SETTING_HIDE_SMALL_PICS, false);
	}
	public boolean getShowRecent(){
        return PreferenceManager.getDefaultSharedPreferences(FileMgrAppImpl.getApplication().getAndroidContext()).getBoolean(FileMgrSettingActivity.SETTING_SHOW_RECENTLY_FILES, true);
	}

	public boolean getShowFileManagerDialog(){
		return mSP.getBoolean("show_file_manager_dialog", false);
	}

	public void setShowFileManagerDialog(){
		mEditor.putBoolean("show_file_manager_dialog", true);
		mEditor.commit();
	}

	public boolean getShowZteFileManagerDialog(){
		return mSP.getBoolean("show_zte_file_manager_dialog", false);
	}

	public void setShowZteFileManagerDialog(){
		mEditor.putBoolean("show_zte_file_manager_dialog", true);
		mEditor.commit();
	}
	public boolean getClickZteFileManagerDialog(){
		return mSP.getBoolean("click_zte_file_manager_dialog", false);
	}

	public void setClickZteFileManagerDialog(){
		mEditor.putBoolean("click_zte_file_manager_dialog", true);
		mEditor.commit();
	}

	public void setRecentTimePoint(){
		// Stored in seconds since the epoch, not in milliseconds, so readers of getRecentTimePoint
		// must compare it in seconds. It reads -1 when never set.
		long millis= System.currentTimeMillis()/1000;
		save(RECENT_TIME_POINT, millis);
	}
	public long getRecentTimePoint(Context context){
		return mSP.getLong(RECENT_TIME_POINT, -1);
	}

	public void setApkShareReminder(){
		// One-way flag stored as the int 1; getApkShareReminder returns 0 until this is called.
		save(APK_SHARE_REMINDER, 1);
	}

	public int getApkShareReminder(){
		return mSP.getInt(APK_SHARE_REMINDER, 0);
	}

	public void setRefreshTime(long time) {
		save(REFRESH_TIME, time);
	}

	public long getRefreshTime() {
		// -1 means no refresh time has been saved yet.
		return mSP.getLong(REFRESH_TIME, -1);
	}

	/* It is disabled after the first-time notice.
	*/
	public boolean getShowRecentSourceConfirm() {
		return mSP.getBoolean(SHOW_RECENT_SOURCE_CONFIRM, true);
	}

	public void setShowRecentSourceConfirm(){
		// Writes false, and nothing in this class sets it back, so the confirmation shows only
		// until this is called.
		mEditor.putBoolean(SHOW_RECENT_SOURCE_CONFIRM, false);
		mEditor.commit();
	}

	public boolean getShowCloudDisk() {
		return PreferenceManager.getDefaultSharedPreferences(FileMgrAppImpl.getApplication().getAndroidContext()).getBoolean(FileMgrSettingActivity.SETTING_SHOW_CLOUD_DISK, true);
	}

	public boolean getCreateCloudDefaultFolder() {
		return mSP.getBoolean(CREATE_CLOUD_DEFAULT_FOLDER, false);
	}

	public void setCreateCloudDefaultFolder() {
		// One-way flag: once set to true, nothing in this class clears it.
		mEditor.putBoolean(CREATE_CLOUD_DEFAULT_FOLDER, true);
		mEditor.commit();
	}
}
