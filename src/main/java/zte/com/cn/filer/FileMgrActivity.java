package zte.com.cn.filer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;

import zte.com.cn.filer.utils.ActivityUtils;
import zte.com.cn.filer.utils.TimeLineUtils;

/**
 * The launcher. Its tabs are the home page (categories, app folders, storage roots), the recent
 * files and the settings; the tab bar at the bottom switches between them, and each tab's
 * fragment is kept while another one shows.
 */
public class FileMgrActivity extends BaseActivity {
    private static final String TAG = "FileMgrActivity";

    /**
     * The window's width in pixels, which the category screens lay their grids out by.
     */
    public static float WINDOW_WIDTH = 0;
    /**
     * True while no account is signed in for the cloud disk; its entry then asks for a sign-in
     * first.
     */
    public static boolean hasNoneZteAccount = false;

    private static final int TAB_HOME = 0;
    private static final int TAB_RECENT = 1;
    private static final int TAB_SETTINGS = 2;
    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_recent, R.id.tab_settings};
    private static final int[] TAB_TITLES = {R.string.app_name, R.string.tab_recent, R.string.menu_settings};
    private final Fragment[] mTabs = new Fragment[TAB_IDS.length];
    private int mCurrentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WINDOW_WIDTH = getResources().getDisplayMetrics().widthPixels;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initContentView() {
        super.initTitleView(getString(R.string.app_name), null, true, false, false);
        if (mRootCoordinatorLy == null) {
            Log.w(TAG, "initContentView, mRootCoordinatorLy is null !!!");
            return;
        }
        getLayoutInflater().inflate(R.layout.file_mgr_main, mRootCoordinatorLy, true);
    }

    @Override
    public void initView() {
        mViewType = DataService.ViewType.VIEW_MAIN;
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int tab = i;
            findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(tab);
                }
            });
        }
        showTab(TAB_HOME);
    }

    private Fragment createTab(int tab) {
        if (tab == TAB_RECENT) {
            return new FileRecentFragment();
        }
        if (tab == TAB_SETTINGS) {
            return new FileMgrSettingFragment();
        }
        return new FileClassFragment();
    }

    private void showTab(int tab) {
        if (tab == mCurrentTab) {
            return;
        }
        if (isSelectedMode()) {
            leaveActionMode();
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < mTabs.length; i++) {
            String tag = "tab" + i;
            if (mTabs[i] == null) {
                mTabs[i] = fm.findFragmentByTag(tag);
            }
            if (i == tab) {
                if (mTabs[i] == null) {
                    mTabs[i] = createTab(i);
                    ft.add(R.id.file_mgr_content, mTabs[i], tag);
                } else {
                    ft.show(mTabs[i]);
                }
                ft.setMaxLifecycle(mTabs[i], Lifecycle.State.RESUMED);
            } else if (mTabs[i] != null) {
                // A hidden tab is paused, so showing it again resumes it and it reloads what the
                // settings may have changed meanwhile (hidden files, the cloud entry, recent files).
                ft.hide(mTabs[i]);
                ft.setMaxLifecycle(mTabs[i], Lifecycle.State.STARTED);
            }
            findViewById(TAB_IDS[i]).setSelected(i == tab);
        }
        ft.commitNow();
        mCurrentTab = tab;
        updateTitleView(getString(TAB_TITLES[tab]), null, true, false, false);
        invalidateOptionsMenu();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The home tab fills itself once storage access is granted.
        if (requestCode == ActivityUtils.REQUEST_PERMISSION_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && mTabs[TAB_HOME] instanceof FileClassFragment) {
            ((FileClassFragment) mTabs[TAB_HOME]).resumeData();
        }
    }

    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }

    // ---- recent tab: its selection lives in TimeLineUtils ----

    /** The recent tab's fragment while it is the tab shown, else null. */
    private FileRecentFragment getShownRecentFragment() {
        if (mCurrentTab == TAB_RECENT && mTabs[TAB_RECENT] instanceof FileRecentFragment) {
            return (FileRecentFragment) mTabs[TAB_RECENT];
        }
        return null;
    }

    /** A long press on a recent file starts the selection. */
    public void startSelect() {
        startActionMode();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FileRecentFragment recent = getShownRecentFragment();
        if (recent != null && item.getItemId() == R.id.menu_multi_select) {
            recent.startSelectedMode();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void markAllPath() {
        FileRecentFragment recent = getShownRecentFragment();
        if (recent != null) {
            recent.markAllSeclectPath();
            updateActionModeTitle();
            updateActionModeMenu();
        }
    }

    @Override
    public int getAdapterCount() {
        FileRecentFragment recent = getShownRecentFragment();
        return recent != null ? recent.getAllDataCount() : super.getAdapterCount();
    }

    @Override
    public ArrayList<String> getSelectedItem() {
        if (getShownRecentFragment() != null) {
            return new ArrayList<String>(TimeLineUtils.getSelectedList());
        }
        return super.getSelectedItem();
    }

    @Override
    public void clearSelectedPath() {
        TimeLineUtils.clearSelectedList();
        TimeLineUtils.setSelectMode(false);
    }
    // ---- cloud disk ----

    /**
     * Opens the account app's sign-in screen, for a user with no account who asks for the cloud
     * disk. Without the account app on the device only a toast is shown.
     */
    public void startZteAccountActivity() {
        Intent intent = new Intent();
        // The account app of CloudConfig.NUBIA_ACCOUNT_PACKAGE_NAME / NUBIA_ACCOUNT_MAIN_ACTIVITY.
        intent.setClassName("cn.dradaria.accounts", "cn.dradaria.accounts.AccountIntroActivity");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "startZteAccountActivity: no account app", e);
            Toast.makeText(this, R.string.cloud_no_account_app, Toast.LENGTH_SHORT).show();
        }
    }
}

