/*
 * Settings screen that hosts FileMgrSettingFragment inside the collapsing title layout provided by
 * BaseSinkActivity. onCreate sets up up-navigation, inflates the settings layout and places the
 * fragment in it, then sets the sinking state. Configuration and multi-window changes re-run the
 * sinking check, which collapses the app bar in landscape or multi-window mode. The key constants
 * here name the default-preference entries that FileMgrConfig reads.
 */
package zte.com.cn.filer;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.ActionBar;

import com.talletia.mifavor.androidx.widget.sink.BaseSinkActivity;

public class FileMgrSettingActivity extends BaseSinkActivity {
    private static final String TAG = "FileMgrSettingActivity";
    public static final String SETTING_SHOW_HIDDEN = "settings_show_hidden";
    public static final String SETTING_HIDE_SMALL_PICS = "settings_hide_small_pics";
    public static final String SETTING_SHOW_RECENTLY_FILES = "settings_show_recently_files";
    public static final String SETTING_SHOW_CLOUD_DISK = "settings_show_cloud_disk";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is checked first, so an activity without one fails before any content is
        // inflated.
        initActionbar();
        initContentView();
        updateSinkState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initPageSinkStatus(false);
    }

    private void initContentView() {
        super.initTitleView(getString(R.string.menu_settings), null, true, true, false);
        // Without the root layout the method returns early, and no fragment is added and no
        // colours are set.
        if (mRootCoordinatorLy == null) {
            Log.w(TAG, "initContentView, mRootCoordinatorLy is null !!!");
            return;
        }
        getLayoutInflater().inflate(R.layout.setting_activity, mRootCoordinatorLy, true);
        // replace swaps out any fragment already in the container; the transaction is not run at
        // once but is queued with commit.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.activity_settings_container, new FileMgrSettingFragment())
                .commit();
        Log.w(TAG, "initContentView out");
        Window window = getWindow();
        View collapsingToolbarLyt = window.getDecorView().findViewById(R.id.base_sink_collapsing_toolbar_layout);
        if (collapsingToolbarLyt != null) {
            // The toolbar area and the status bar share the page background colour, so the title
            // region blends with the content.
            collapsingToolbarLyt.setBackgroundColor(getColor(R.color.activity_bg_color));
        }
        window.setStatusBarColor(getResources().getColor(R.color.activity_bg_color));
    }

    private void initActionbar() {
        ActionBar ab = getSupportActionBar();
        if (ab == null) {
            // Throws rather than carry on, since the up button set on the next line needs an
            // action bar.
            throw new IllegalArgumentException(getLocalClassName() + ": No Actionbar in this activity!");
        }
        ab.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            try {
                // The up arrow acts as back. Exceptions from onBackPressed, such as an
                // IllegalStateException raised after state is saved, are only printed, and the
                // item still counts as handled.
                onBackPressed();
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSinkState();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        updateSinkState();
    }

    private void updateSinkState() {
        if ((this.getResources().getInteger(R.integer.orientation) != 2)
                && (!this.isInMultiWindowMode())) {
            // Portrait and not in multi-window mode: sinking stays enabled.
            disableSinkingExt(false);
        } else {
            // landscape or multi-window: collapse the app bar and disable sinking
            mAppBarLy.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAppBarLy.setExpanded(false, false);
                    disableSinkingExt(true);
                }
            }, 100);
        }
    }
}
