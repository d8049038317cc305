/*
 * Shows one embedded VideoFragment, either for the folder given in the "init_path" extra or for
 * all videos when no path is given. Most methods forward to that fragment or its adapter and
 * return 0, null or the base result when either is missing. A media broadcast receiver is
 * registered in onResume and unregistered in onPause, and it reloads the fragment's data while the
 * screen is in the foreground. Back presses first leave selection mode and restore the title, and
 * only a later press leaves the screen.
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
import android.view.MenuItem;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zte.com.cn.filer.utils.ActivityUtils;

public class VideoClassListActivity extends BaseActivity {
    private final static String TAG = "FileMgr-VideoClassListActivity";

    private VideoFragment mVideoFragment;
    private String mInitPath;
    private String mTitleStr;
    private boolean isFromStorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In upload mode the search item is hidden in updateOptionsMenu.
        mIsUpload = getIntent().getBooleanExtra("upload_file", false);
    }

    @Override
    public void updateOptionsMenu(Menu menu) {
        // The data-dependent menu group is shown only when the adapter holds at least one item,
        // and "new" is always hidden then.
        if ( mVideoFragment != null && mVideoFragment.getAdapter() != null
                && mVideoFragment.getAdapter().getItemCount() > 0) {
            menu.setGroupVisible(R.id.group_hide_when_no_data, true);
            MenuItem item = menu.findItem(R.id.menu_new);
            item.setVisible(false);
        } else {
            menu.setGroupVisible(R.id.group_hide_when_no_data, false);
        }

        if (mIsUpload) {
            MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
            searchMenuItem.setVisible(false);
        }
    }

    @Override
    public void startSearchActivity() {
        // The search screen receives this list's folder path, null for the all-videos list, and
        // the current view type.
        ActivityUtils.startSearchActivity(getApplicationContext(), mInitPath,mViewType);
    }

    @Override
    public void initContentView() {
        if (mRootCoordinatorLy == null) {
            Log.w(TAG, "initContentView, mRootCoordinatorLy is null !!!");
            return;
        }

        mInitPath = getIntent().getStringExtra("init_path");
        mTitleStr = getIntent().getStringExtra("title_res_id");
        isFromStorage = getIntent().getBooleanExtra("is_from_storage", false);

        // A missing or empty path selects the all-videos list; otherwise the list is limited to
        // the given folder.
        if (TextUtils.isEmpty(mInitPath)) {
            mViewType = DataService.ViewType.VIEW_ALL_VIDEO;
        } else {
            mViewType = DataService.ViewType.VIEW_VIDEO;
        }

        if (TextUtils.isEmpty(mTitleStr)) {
            // Falls back to the app name when no title extra is supplied.
            mTitleStr = getString(R.string.app_name);
        }

        super.initTitleView(mTitleStr,null,true, true, false);
        getLayoutInflater().inflate(R.layout.video_class_layout, mRootCoordinatorLy, true);
        // The fragment is declared in the inflated layout, so the lookup must follow the inflate
        // call; if it is absent, every later method skips the fragment.
        mVideoFragment = (VideoFragment)getSupportFragmentManager().findFragmentById(R.id.video_fragment);
        Bundle bundle = new Bundle();
        // The fragment is always told it comes from storage, whatever the intent extra said; the
        // extra is kept separately for getIsFromStorage.
        bundle.putBoolean("is_from_storage", true);
        if (mVideoFragment != null) {
            mVideoFragment.setArguments(bundle);
            mVideoFragment.setInitPath(mInitPath);
        }
    }

    @Override
    public void initView() {
        if( mVideoFragment != null ) {
            mVideoFragment.initView();
        }
    }

    @Override
    protected void updateFavorite() {
        if( mVideoFragment != null ) {
            mVideoFragment.getDataTask();
        }
    }

    @Override
    public int getAdapterCount(){
        if( mVideoFragment != null && mVideoFragment.getAdapter() != null ){
            return mVideoFragment.getAdapter().getItemCount();
        }

        return 0;
    }

    /**
     * Switches the adapter into select mode, redraws it, then tells the fragment so it can update
     * its own state.
     */
    public void updateSelectedMode() {
        if( mVideoFragment != null && mVideoFragment.getAdapter() != null){
            mVideoFragment.getAdapter().setSelectMode(true);
            mVideoFragment.getAdapter().notifyDataSetChanged();
            mVideoFragment.updateSelectedMode(true);
        }
    }


    public int getSelectListSize(){
        if( mVideoFragment != null && mVideoFragment.getAdapter() != null ){
            return mVideoFragment.getAdapter().getSelectListSize();
        }

        return 0;
    }

    @Override
    public int getSelectedDrmNum() {
        if( mVideoFragment != null && mVideoFragment.getAdapter() != null ){
            return mVideoFragment.getAdapter().getSelectDrmNum() ;
        }
        return 0;
    }

    @Override
    public ArrayList<String> getSelectedItem() {
        if( mVideoFragment != null && mVideoFragment.getAdapter() != null ){
            return mVideoFragment.getAdapter().getSelectList();
        }
        return super.getSelectedItem() ;
    }

    @Override
    public String getCurrentDir() {
        String currentDir = null;
        if( mVideoFragment != null && mVideoFragment.getAdapter() != null){
            List<String> paths = mVideoFragment.getAdapter().getSelectList();
            if (paths.size() == 1) {
                currentDir = paths.get(0);
                // Unlike the category screen, storage roots get no special case: the file name is
                // always cut off, so "/sdcard/Movies/a.mp4" gives "/sdcard/Movies". Any other
                // selection count gives null.
                return currentDir.substring(0, currentDir.lastIndexOf(File.separator));
            }
        }
        return currentDir;
    }

    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d(TAG, "onReceive() action=" + intent.getAction());
            // Every listed action triggers the same full reload; the action is only logged.
            if (mVideoFragment != null) {
                mVideoFragment.getDataTask();
            }
        }
    };

    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media mount broadcasts carry a file: URI, and a filter that declares no data scheme
        // would not match them.
        intentFilter.addDataScheme("file");
        // Registration on the application context is paired with unregistration in onPause, so
        // updates arrive only while this screen is resumed.
        getApplicationContext().registerReceiver(mScannerReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        // Data is reloaded on every resume, not only on media events.
        if(mVideoFragment != null){
            mVideoFragment.getDataTask();
        }
    }

    @Override
    protected void onDestroy() {
        AsyncImageLoader.getInstance().releaseVideoPool();
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws if the receiver is not registered, for example after a
            // failed registration; the exception is logged and not rethrown.
            getApplicationContext().unregisterReceiver(mScannerReceiver);
        } catch (Exception ex) {
            Log.e(TAG, "onPause() Exception ex=" + ex);
        }
    }

    public void markAllPath() {
       if( mVideoFragment != null ){
           mVideoFragment.markAllPath();
       }
    }

    public void clearSelectedPath() {
      if( mVideoFragment != null ){
          mVideoFragment.clearSelectedPath();
      }
    }

    public boolean reloadListView() {
        // Selection mode is left before reloading so no stale selection survives the refresh; the
        // result is always true.
        leaveActionMode();
        if( mVideoFragment != null ){
            mVideoFragment.getDataTask();
        }
        return true;
   }

    public void doOnBackPressed(){
        // A back press in selection mode only exits selection and restores the title, without
        // leaving the screen.
        if (isSelectedMode()) {
            leaveActionMode();
            super.updateTitleView(mTitleStr,null,true, true, false);
            return;
        }
        if(getPickMode()){
            // In pick mode the pickmode broadcast is sent before the screen closes.
            sendBroadcast(new Intent("talletia.com.cn.filer.pickmode"));
        }
        try {
            super.onBackPressed();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }

    public void updateLayout(boolean hideButtom){
        if( mVideoFragment == null ){
            return;
        }
        // When the bottom bar is hidden, its height is passed to the fragment's layout update,
        // otherwise 0.
        if(hideButtom){
            mVideoFragment.updateLayout(mBottomBarHeight);
        }else{
            mVideoFragment.updateLayout(0);
        }
    }

    public void exitSelectionMode(){
        super.updateTitleView(mTitleStr,null,true, true, false);
    }

    public LinearLayout getNoFileLayout(){
        if( mVideoFragment != null ){
           return mVideoFragment.getNoFileLayout();
        }

        return null;
    }

    public boolean getIsFromStorage(){
        return isFromStorage;
    }
}
