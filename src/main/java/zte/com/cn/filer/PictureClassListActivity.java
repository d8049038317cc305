/*
 * Shows one list of pictures, either all pictures or those of a single folder, through a
 * PictureFragment declared in its layout. initContentView reads the folder path, title and storage
 * flag from the intent and picks the view type from the path. The other overrides pass selection,
 * counts, menus and reloads on to that fragment, returning 0 or null when the fragment or its
 * adapter is missing. While the screen is resumed, media mount, unmount, removal and eject
 * broadcasts reload the fragment's data, and each onResume reloads it as well.
 */
package zte.com.cn.filer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zte.com.cn.filer.utils.ActivityUtils;

public class PictureClassListActivity extends BaseActivity {

    private static final String TAG = "FileMgr-PictureClassListActivity";
    private String mInitPath;
    private String mTitleStr;
    private PictureFragment mPictureFragment;
    private boolean isFromStorage;

    /**
     * Every registered media action triggers the same reload; the action itself is only logged.
     */
    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive() action=" + action);
            if (mPictureFragment != null) {
                mPictureFragment.getDataTask();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsUpload = getIntent().getBooleanExtra("upload_file", false);
    }

    @Override
    public void updateOptionsMenu(Menu menu) {
        // The no-data group is shown only when the adapter holds items; with data, the new item is
        // hidden.
        if (mPictureFragment != null && mPictureFragment.getAdapter() != null &&
                mPictureFragment.getAdapter().getItemCount() > 0) {
            menu.setGroupVisible(R.id.group_hide_when_no_data, true);
            menu.findItem(R.id.menu_new).setVisible(false);
        } else {
            menu.setGroupVisible(R.id.group_hide_when_no_data, false);
        }

        if (mIsUpload) {
            menu.findItem(R.id.menu_search).setVisible(false);
        }
    }

    @Override
    public void startSearchActivity() {
        // The search is limited to this screen's folder path and view type.
        ActivityUtils.startSearchActivity(getApplicationContext(), mInitPath, mViewType);
    }

    @Override
    public void initContentView() {
        if (mRootCoordinatorLy == null) {
            Log.w(TAG, "initContentView, mRootCoordinatorLy is null !!!");
            return;
        }

        // May be null or empty; an empty path selects the all-pictures view.
        mInitPath = getIntent().getStringExtra("init_path");

        // Despite the extra's name, its value is used as the title text itself; when empty, the
        // app name is used instead.
        mTitleStr = getIntent().getStringExtra("title_res_id");
        isFromStorage = getIntent().getBooleanExtra("is_from_storage", false);

        if (TextUtils.isEmpty(mInitPath)) {
            mViewType = DataService.ViewType.VIEW_ALL_PICTURE;
        } else {
            mViewType = DataService.ViewType.VIEW_PICTURE;
        }

        if (TextUtils.isEmpty(mTitleStr)) {
            mTitleStr = getString(R.string.app_name);
        }

        super.initTitleView(mTitleStr, null, true, true, false);

        getLayoutInflater().inflate(R.layout.picture_class_layout, mRootCoordinatorLy, true);
        // The fragment exists only after the inflate above, so it is looked up afterwards.
        mPictureFragment = (PictureFragment) getSupportFragmentManager()
                .findFragmentById(R.id.picture_fragment);

        // The fragment's arguments always carry is_from_storage as true, whatever the intent says,
        // while getIsFromStorage reports the intent's value.
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_from_storage", true);

        if (mPictureFragment != null) {
            mPictureFragment.setArguments(bundle);
        }
    }

    @Override
    public void initView() {
        if (mPictureFragment != null) {
            mPictureFragment.initView();
        }
    }

    @Override
    public int getAdapterCount() {
        if (mPictureFragment != null && mPictureFragment.getAdapter() != null) {
            return mPictureFragment.getAdapter().getItemCount();
        }

        return 0;
    }

    @Override
    protected void updateFavorite() {
        if (mPictureFragment != null){
            mPictureFragment.getDataTask();
        }
    }

    @Override
    public void updateSelectedMode() {
        if (mPictureFragment != null && mPictureFragment.getAdapter() != null) {
            // The adapter's select mode is switched on before the fragment refreshes its selection
            // data and mode.
            mPictureFragment.getAdapter().setSelectMode(true);
            mPictureFragment.updateSelectionData(true);
            mPictureFragment.updateSelectedMode(true);
        }
    }

    @Override
    public int getSelectListSize() {
        if (mPictureFragment != null && mPictureFragment.getAdapter() != null) {
            return mPictureFragment.getAdapter().getSelectListSize();
        }
        return 0;
    }

    @Override
    public int getSelectedDrmNum() {
        if (mPictureFragment != null && mPictureFragment.getAdapter() != null) {
            return mPictureFragment.getAdapter().getSelectDrmNum();
        }

        return 0;
    }

    @Override
    public ArrayList<String> getSelectedItem() {
        if (mPictureFragment != null && mPictureFragment.getAdapter() != null) {
            return mPictureFragment.getAdapter().getSelectList();
        }

        return super.getSelectedItem();
    }

    @Override
    public String getCurrentDir() {

        if (mPictureFragment != null && mPictureFragment.getAdapter() != null) {
            List<String> list = mPictureFragment.getAdapter().getSelectList();
            String dirPath = null;

            // Exactly one selected file yields its parent directory, e.g. /a/b/c.jpg gives /a/b;
            // zero or several selections give null.
            if (list.size() == 1) {
                dirPath = list.get(0);
                dirPath = dirPath.substring(0, dirPath.lastIndexOf(File.separator));
            }

            return dirPath;
        }

        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);

        // Media broadcasts carry file: URIs, and a filter with no data scheme would not match
        // them.
        intentFilter.addDataScheme("file");
        // Registered on the application context at each resume and removed in onPause, so the
        // receiver is live only while the screen is in front.
        getApplicationContext().registerReceiver(mScannerReceiver, intentFilter,
                Context.RECEIVER_EXPORTED);

        if (mPictureFragment != null) {
            mPictureFragment.getDataTask();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the shared image loader's pool before the base class tears down.
        AsyncImageLoader.getInstance().releasePool();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws if the receiver is not registered; the catch logs that
            // instead of failing the pause.
            getApplicationContext().unregisterReceiver(mScannerReceiver);
        } catch (Exception e) {
            Log.e(TAG, "onPause() Exception ex=" + e);
        }
    }

    @Override
    public void markAllPath() {
        if (mPictureFragment != null){
            mPictureFragment.markAllPath();
        }
    }

    @Override
    public void clearSelectedPath() {
        if (mPictureFragment != null){
            mPictureFragment.clearSelectedPath();
        }
    }

    @Override
    public boolean reloadListView() {
        // Selection mode is left first, then data reloads; the method always returns true.
        leaveActionMode();

        if (mPictureFragment != null){
            mPictureFragment.getDataTask();
        }

        return true;
    }

    @Override
    public void doOnBackPressed() {
        // In selection mode, back only ends that mode and restores the title without a count.
        // Otherwise the default back handling runs, and any exception is printed instead of
        // thrown.
        if (isSelectedMode()) {
            leaveActionMode();
            super.updateTitleView(mTitleStr, null, true, true, false);
        } else {
            try {
                super.onBackPressed();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }

    @Override
    public void updateLayout(boolean enableBottomBar){
        if(mPictureFragment == null){
            return;
        }

        // When the bottom bar is shown, the fragment gets its height; when hidden, it gets 0.
        if(enableBottomBar){
            mPictureFragment.updateLayout(mBottomBarHeight);
        }else {
            mPictureFragment.updateLayout(0);
        }
    }

    @Override
    public void exitSelectionMode(){
        // Restores the title with no secondary text.
        super.updateTitleView(mTitleStr, null, true, true, false);
    }

    @Override
    public String getInitPath(){
        return mInitPath;
    }

    @Override
    public boolean getIsFromStorage(){
        return isFromStorage;
    }
}
