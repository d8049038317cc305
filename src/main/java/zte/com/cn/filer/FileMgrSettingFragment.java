/*
 * Builds the file manager's settings screen from the settings_preference XML and routes clicks on
 * its entries. onCreatePreferences shows or hides the version, about and cloud-disk entries
 * depending on FileUtils device checks. It also attaches change listeners: the cloud-disk switch
 * publishes a boolean through the static mShowCloudDiskValue LiveData and sends a statistics
 * event, and the hide-small-pictures switch sends an app-local broadcast. onPreferenceTreeClick
 * opens the recent-source management and about pages through DifferenceDeviceInterface.
 */
package zte.com.cn.filer;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.Preference;

import com.talletia.mifavor.androidx.preference.PreferenceFragmentCompat;

import zte.com.cn.filer.ui.MySwitchPreference;
import zte.com.cn.filer.utils.DifferenceDeviceInterface;
import zte.com.cn.filer.utils.FileUtils;
import zte.com.cn.filer.utils.StatisticsInterface;

public class FileMgrSettingFragment extends PreferenceFragmentCompat {
    private static final String TAG = "FileMgrSettingActivity";
    private static final String KEY_RECENT_SOURCE_MANAGEMENT = "recent_source_management";
    private static final String KEY_SETTING_ABOUT = "setting_about";
    private MySwitchPreference mShowCloudDisk;
    /**
     * Static, so the value outlives this fragment; the cloud-disk listener sets it with setValue,
     * which must run on the main thread.
     */
    public static MutableLiveData mShowCloudDiskValue = new MutableLiveData();
    private MySwitchPreference mShowHideSmall;
    private Preference mVersion;
    private FileMgrActivity mActivity;
    private Preference mAbout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings_preference);
        mVersion = (Preference) findPreference("settings_version");
        mAbout = (Preference) findPreference(KEY_SETTING_ABOUT);
        // The version entry is shown only when isCTA holds and the about entry only when it does
        // not, so with both present exactly one of them is visible.
        if(!FileUtils.isCTA()){
            if( null != mVersion ){
                mVersion.setVisible(false);
            }
        }
        mShowCloudDisk = (MySwitchPreference) findPreference("settings_show_cloud_disk");
        if(mShowCloudDisk != null){
            // The switch is hidden on single-system devices, in CTA mode, or when the
            // device-manager feature is on together with a security system; only otherwise does it
            // get a listener.
            if( (FileUtils.getDeviceManagerFeature() && FileUtils.isSecuritySystem())
                    || FileUtils.isSingleSystem() || FileUtils.isCTA()){
                mShowCloudDisk.setVisible(false);
            }
            else {
                mShowCloudDisk.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        Log.d(TAG, "onPreferenceTreeClick: sendEvent");
                        // newValue is ignored; the published value is the inverse of what
                        // FileMgrConfig currently reports, so a stored false yields true.
                        // Returning true lets the preference store its new checked state.
                        boolean enable = !FileMgrConfig.getInstance().getShowCloudDisk();
                        mShowCloudDiskValue.setValue(enable);
                        StatisticsInterface.sendEvent(null, "event_disk_switch_click",
                                "disk_switch_on_off",String.valueOf(enable));
                        return true;
                    }
                });
            }
        }
        if(FileUtils.isCTA()) {
            if ( null != mAbout ) {
                mAbout.setVisible(false);
            }
        }


        // The summary is filled even when the entry was hidden above; getCurrentVersion gives an
        // empty string if the package lookup fails.
        if( null != mVersion ){
            mVersion.setSummary(getCurrentVersion());
        }

        mShowHideSmall = (MySwitchPreference) findPreference("settings_hide_small_pics");
        if(mShowHideSmall != null){
            mShowHideSmall.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // getActivity is null once the fragment is detached; the broadcast is then
                    // skipped but the change is still accepted.
                    if( getActivity() != null )
                    {
                        Intent intent = new Intent("zte.intent.action.GET_HIDE_SMALL_PIC");
                        //LBM是一个应用程序内的BroadcastReceiver，所以发送广播时要用LBM
                        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
                    }
                    return true;
                }
            });
        }

    }

    private String getCurrentVersion(){
        PackageManager pkgManager = FileMgrAppImpl.getApplication().getAndroidContext().getPackageManager();
        String pkg = FileMgrAppImpl.getApplication().getAndroidContext().getPackageName();
        try{
            PackageInfo packageInfo = pkgManager.getPackageInfo(pkg,0);
            return packageInfo.versionName;
        }catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "android.content.pm.PackageManager.NameNotFoundException e="+e);
        }
        return "";
    }


    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        String key = preference.getKey();

        // The recent-source case consumes the click by returning true, while the about case breaks
        // out so the superclass still handles the click after the page is started.
        switch (key) {
        // 点击应用管理，可查看所有应用来源
            case KEY_RECENT_SOURCE_MANAGEMENT:
                DifferenceDeviceInterface.startRecentSourceManagement(this.getActivity());
                return true;
            case KEY_SETTING_ABOUT:
                DifferenceDeviceInterface.startAboutFileMgr(this.getActivity());
                break;
        }

        return super.onPreferenceTreeClick(preference);

    }
}
