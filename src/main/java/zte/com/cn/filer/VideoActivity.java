/*
 * Shows videos in two swipeable pages, a folder view at position 0 and an all-videos list at
 * position 1, both created in initViewPager and reachable through mFragmentList and mCurFragment.
 * updateViewType keeps mViewType in step with the page position, and updateOptionsMenu uses
 * mViewType, the upload flag and the all-videos item count to set menu items and the title.
 * Selection queries such as getSelectFileList and getCurrentDir read from the current page's
 * fragment. onActivityResult either passes a chosen file list to finishWithCloudData or, in upload
 * mode, closes the screen when the result reports a cancel click.
 */
package zte.com.cn.filer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talletia.mifavor.widget.PagerSecond;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zte.com.cn.filer.ui.MyViewPager;
import zte.com.cn.filer.utils.ViewUtils;

public class VideoActivity extends BaseCategoryActivity {

    public static final String TAG = "VideoActivity";
    private List<Map<String, ?>> mVideoFolderData = new ArrayList<Map<String, ?>>();
    private List<Map<String, ?>> mVideoData = new ArrayList<Map<String, ?>>();
    private VideoFolderFragment mVideoFolderFragment;
    private VideoFragment mVideoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Upload mode defaults to false when the extra is absent; it later hides search and
        // disables multi-select on the folder page.
        mIsUpload = getIntent().getBooleanExtra("upload_file", false);
    }

    @Override
    public void initContentView() {
        // The title starts with an item count of 0; updateOptionsMenu replaces it once the
        // all-videos adapter has a count.
        initTitleView(this.getString(R.string.grid_video), ViewUtils.getItemsString(0),
                true, true, false);

        if (mRootCoordinatorLy == null) {
            Log.w(TAG, "initContentView, mRootCoordinatorLy is null !!!");
            return;
        }
        getLayoutInflater().inflate(R.layout.doc_layout, mRootCoordinatorLy, true);
    }

    public void initViewPager() {
        mViewType = DataService.ViewType.VIEW_VIDEO_FOLDER;
        mTagsLabeList = getResources().getStringArray(R.array.video_category);
        mFragmentList = new ArrayList<Fragment>();
        mVideoFolderFragment = new VideoFolderFragment();

        // fragment_type 1 marks the folder page and 2 the all-videos page; both are flagged as
        // coming from storage.
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_type", 1);
        bundle.putBoolean("is_from_storage", true);
        mVideoFolderFragment.setArguments(bundle);

        mVideoFragment = new VideoFragment();
        Bundle bundleV = new Bundle();
        bundleV.putInt("fragment_type", 2);
        bundleV.putBoolean("is_from_storage", true);
        mVideoFragment.setArguments(bundleV);

        // Insertion order fixes the pager positions that updateViewType relies on: index 0 is the
        // folder page and index 1 is all videos.
        mFragmentList.add(mVideoFolderFragment);
        mFragmentList.add(mVideoFragment);

        // Remove any previously attached instances of these fragments before building the pager
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (Fragment rdx : mFragmentList) {
            ft.remove(rdx);
        }
        ft.commitAllowingStateLoss();
        // Runs the removal immediately, so the adapter below starts against a manager without
        // these fragments.
        fm.executePendingTransactions();

        MyFragmentPagerAdapter mFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),
                mFragmentList);

        mPagerSecond = (PagerSecond) findViewById(R.id.tabBar);
        mViewPager = (MyViewPager) findViewById(R.id.file_mgr_pager);
        // With two fragments the limit is 1, so the page that is not shown stays alive rather than
        // being torn down on swipe.
        mViewPager.setOffscreenPageLimit(mFragmentList.size() - 1);
        mViewPager.setAdapter(mFragmentPagerAdapter);

        // The first page is the folder page, matching the VIEW_VIDEO_FOLDER type set at the start
        // of this method.
        mCurFragment = (BaseCategoryFragment) mFragmentList.get(0);
    }

    public void updateOptionsMenu(Menu menu) {
        // On the folder page with data, "new" is hidden and sort and view-by are disabled;
        // multi-select depends only on upload mode.
        if (mViewType == DataService.ViewType.VIEW_VIDEO_FOLDER) {
            if (getAdapterCount() > 0) {
                menu.setGroupVisible(R.id.group_hide_when_no_data, true);
                MenuItem newMenuItem = menu.findItem(R.id.menu_new);
                newMenuItem.setVisible(false);
                MenuItem sortbyMenuItem = menu.findItem(R.id.menu_sortby);
                sortbyMenuItem.setEnabled(false);
                MenuItem viewbyMenuItem = menu.findItem(R.id.menu_viewby);
                viewbyMenuItem.setEnabled(false);
            } else {
                menu.setGroupVisible(R.id.group_hide_when_no_data, false);
            }

            if (mIsUpload) {
                MenuItem selectMenuItem = menu.findItem(R.id.menu_multi_select);
                selectMenuItem.setEnabled(false);
            } else {
                MenuItem selectMenuItem = menu.findItem(R.id.menu_multi_select);
                selectMenuItem.setEnabled(true);
            }
        } else {
            if (getAdapterCount() > 0) {
                menu.setGroupVisible(R.id.group_hide_when_no_data, true);
                MenuItem item = menu.findItem(R.id.menu_new);
                item.setVisible(false);
            } else {
                menu.setGroupVisible(R.id.group_hide_when_no_data, false);
            }
        }

        if (mIsUpload) {
            MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
            searchMenuItem.setVisible(false);
        }
        // The title count always comes from the all-videos adapter, whichever page is shown. It is
        // rewritten only when it differs: with 12 videos, if the secondary title already equals
        // getItemsString(12) and the primary title is grid_video, nothing is updated.
        if (mVideoFragment.getAdapter() != null) {
            String secondaryTitle = mSecondaryTitle.getText().toString();
            String primaryTitle = mPrimaryTitle.getText().toString();
            String contentCount = ViewUtils.getItemsString(mVideoFragment.getAdapter().getItemCount());
            String videoTitle = getString(R.string.grid_video);
            if (!(contentCount.equals(secondaryTitle) && primaryTitle.equals(videoTitle))) {
                super.updateTitleView(videoTitle, contentCount, true, true, false);
            }
        }
    }

    public void setDataTask() {
        // Each fragment gets this activity before it loads, and the null checks skip fragments
        // that initViewPager has not created yet.
        if( mVideoFolderFragment != null ) {
            mVideoFolderFragment.mActivity = this;
            mVideoFolderFragment.getDataTask();
        }

        if( mVideoFragment != null ) {
            mVideoFragment.mActivity = this;
            mVideoFragment.getDataTask();
        }
    }

    @Override
    public void updateViewType(int position) {
        // Any position other than 0 maps to the all-videos type.
        if (position == 0) {
            mViewType = DataService.ViewType.VIEW_VIDEO_FOLDER;
        } else {
            mViewType = DataService.ViewType.VIEW_ALL_VIDEO;
        }
    }

    public void initView() {
        // Only the all-videos page is re-initialised; on the folder page this does nothing.
        if (mCurFragment != null && mCurFragment == mVideoFragment)
            mVideoFragment.initView();
    }

    @Override
    public ArrayList getSelectFileList() {
        if (mCurFragment != null && mCurFragment == mVideoFolderFragment){
            return mVideoFolderFragment.getSelectFileList();
        }else{
            return super.getSelectFileList();
        }
    }

    @Override
    public String getCurrentDir() {
        // Returns null unless exactly one item is selected. StorageDevice.setOtgPath receives that
        // single path before the storage-root comparison. Otherwise "/storage/a/Movies/x.mp4"
        // gives "/storage/a/Movies".
        String currentDir = null;
        if (mCurFragment == null || mCurFragment.getAdapter() == null) {
            return currentDir;
        }
        List<String> paths = mCurFragment.getAdapter().getSelectList();
        if (paths.size() == 1) {
            currentDir = paths.get(0);
            StorageDevice.setOtgPath(currentDir);
            // Storage roots are returned as they are; other paths yield their parent directory
            if(!(currentDir.equals(StorageDevice.getPhonePath()) || (StorageDevice.getOTGPath()!=null && currentDir.equals(StorageDevice.getOTGPath())))){
                currentDir = currentDir.substring(0, currentDir.lastIndexOf(File.separator));
            }
        }
        return currentDir;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            // Request code 10 results carry a "result_dir_or_file" string list, which is passed to
            // finishWithCloudData.
            if (requestCode == 10) {
                ArrayList<String> filesList = data.getStringArrayListExtra("result_dir_or_file");
                finishWithCloudData(filesList);
            }
        } else {
            // A non-OK result closes this screen only in upload mode and only when the returned
            // intent sets click_cancel.
            if (mIsUpload && data != null && data.getBooleanExtra("click_cancel",false)){
                finish();
            }
        }
    }
}
