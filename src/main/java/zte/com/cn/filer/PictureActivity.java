/*
 * Picture category screen that pages between an album view and an all-pictures view, each held by
 * its own fragment in a view pager. initViewPager builds both fragments and makes the album page
 * current. updateViewType switches mViewType between the two views, and updateOptionsMenu sets the
 * menu items and the title count from that type. In upload mode, which comes from the intent,
 * album multi-select and search are turned off, and a cancelled picker result closes the screen.
 */
package zte.com.cn.filer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talletia.mifavor.widget.PagerSecond;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zte.com.cn.filer.ui.MyViewPager;
import zte.com.cn.filer.utils.ViewUtils;

public class PictureActivity extends BaseCategoryActivity {
    public static final String TAG = "PictureActivity";
    private AlbumFragment mAlbumFragment;
    private PictureFragment mPictureFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsUpload = getIntent().getBooleanExtra("upload_file", false);
    }

    @Override
    public void initContentView() {
        // The title starts with the count for zero items; updateOptionsMenu later replaces it with
        // the picture fragment's real count.
        String len = ViewUtils.getItemsString(0);
        String title = getString(R.string.grid_pic);
        super.initTitleView(title, len, true, true, false);
        if (mRootCoordinatorLy == null) {
            Log.w(TAG, "initContentView, mRootCoordinatorLy is null !!!");
            return;
        }
        getLayoutInflater().inflate(R.layout.doc_layout, mRootCoordinatorLy, true);
    }

    @Override
    public void initViewPager() {
        // The album page is index 0 and is made current at the end, so the view type starts out
        // matching it.
        mViewType = DataService.ViewType.VIEW_ALBUM;

        mTagsLabeList = getResources().getStringArray(
                R.array.picture_category);

        mFragmentList = new ArrayList<>();

        mAlbumFragment = new AlbumFragment();
        Bundle bundle1 = new Bundle();
        // The two fragments differ only in fragment_type (3 here, 4 below); both are marked
        // is_from_storage.
        bundle1.putInt("fragment_type", 3);
        bundle1.putBoolean("is_from_storage", true);
        mAlbumFragment.setArguments(bundle1);

        mPictureFragment = new PictureFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("fragment_type", 4);
        bundle2.putBoolean("is_from_storage", true);
        mPictureFragment.setArguments(bundle2);

        mFragmentList.add(mAlbumFragment);
        mFragmentList.add(mPictureFragment);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Removes these instances and runs the transaction at once through
        // executePendingTransactions, so the removal is finished before the adapter is attached
        // below.
        for (Fragment f : mFragmentList) {
            ft.remove(f);
        }
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();

        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(
                getSupportFragmentManager(), mFragmentList);
        mPagerSecond = (PagerSecond) findViewById(R.id.tabBar);
        mViewPager = (MyViewPager) findViewById(R.id.file_mgr_pager);
        // With two pages the limit is 1, so the page that is not shown stays alive instead of
        // being destroyed.
        mViewPager.setOffscreenPageLimit(mFragmentList.size() - 1);
        mViewPager.setAdapter(adapter);
        mCurFragment = (BaseCategoryFragment) mFragmentList.get(0);
    }

    @Override
    public void updateOptionsMenu(Menu menu) {
        // In the album view with data, the new item is hidden and sort and view options are
        // disabled. Multi-select is enabled only outside upload mode.
        if (mViewType == DataService.ViewType.VIEW_ALBUM) {
            if (getAdapterCount() > 0) {
                menu.setGroupVisible(R.id.group_hide_when_no_data, true);
                menu.findItem(R.id.menu_new).setVisible(false);
                menu.findItem(R.id.menu_sortby).setEnabled(false);
                menu.findItem(R.id.menu_viewby).setEnabled(false);
            } else {
                menu.setGroupVisible(R.id.group_hide_when_no_data, false);
            }

            if (mIsUpload) {
                menu.findItem(R.id.menu_multi_select).setEnabled(false);
            } else {
                menu.findItem(R.id.menu_multi_select).setEnabled(true);
            }
        } else {
            if (getAdapterCount() > 0) {
                menu.setGroupVisible(R.id.group_hide_when_no_data, true);
                menu.findItem(R.id.menu_new).setVisible(false);
            } else {
                menu.setGroupVisible(R.id.group_hide_when_no_data, false);
            }
        }

        if (mIsUpload) {
            menu.findItem(R.id.menu_search).setVisible(false);
        }

        // Needs initViewPager to have run, because mPictureFragment is dereferenced here. The
        // count always comes from the picture fragment, even while the album page is shown. The
        // title is rewritten only when the count string or the title text has changed.
        if (mPictureFragment.getAdapter() != null) {
            String oldLen = mSecondaryTitle.getText().toString();
            String oldTitle = mPrimaryTitle.getText().toString();

            String len = ViewUtils.getItemsString(mPictureFragment.getAdapter().getItemCount());
            String title = getString(R.string.grid_pic);

            if (!len.equals(oldLen) || !oldTitle.equals(title)) {
                super.updateTitleView(title, len, true, true, false);
            }

        }

    }

    @Override
    public void updateViewType(int viewType) {
        // Page 0 maps to the album view; any other value maps to all pictures.
        if (viewType == 0) {
            mViewType = DataService.ViewType.VIEW_ALBUM;
        } else {
            mViewType = DataService.ViewType.VIEW_ALL_PICTURE;
        }
    }

    @Override
    public void initView() {
        if (mCurFragment != null && mCurFragment == mPictureFragment) {
            mPictureFragment.initView();
        }
    }

    @Override
    public ArrayList getSelectFileList() {
        if (mCurFragment != null && mCurFragment == mAlbumFragment) {
            return mAlbumFragment.getSelectFileList();
        }

        return super.getSelectFileList();
    }

    @Override
    public void setDataTask() {
        if (mAlbumFragment != null) {
            // Each fragment gets this activity assigned before its data task starts.
            mAlbumFragment.mActivity = this;
            mAlbumFragment.getDataTask();
        }

        if (mPictureFragment != null) {
            mPictureFragment.mActivity = this;
            mPictureFragment.getDataTask();
        }
    }

    @Override
    public String getCurrentDir() {
        List<String> list = mCurFragment.getAdapter().getSelectList();
        String dirPath = null;

        // Only a single selection yields a directory; none or several return null.
        if (list.size() == 1) {
            dirPath = list.get(0);

            // The selected path is passed to setOtgPath before the comparison below reads the
            // phone and OTG paths.
            StorageDevice.setOtgPath(dirPath);

            // A selection equal to the phone path or the OTG path is kept whole. Any other path is
            // cut to its parent, e.g. /x/DCIM/a.jpg gives /x/DCIM.
            if (!dirPath.equals(StorageDevice.getPhonePath())
                    && (StorageDevice.getOTGPath() == null
                    || !dirPath.equals(StorageDevice.getOTGPath()))) {
                dirPath = dirPath.substring(0, dirPath.lastIndexOf(File.separator));
            }
        }

        return dirPath;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            // Request 10 returns a list under result_dir_or_file, which is handed to
            // finishWithCloudData.
            if (requestCode == 10) {
                ArrayList<String> list = data.getStringArrayListExtra("result_dir_or_file");

                finishWithCloudData(list);
            }
        } else {
            // A non-OK result closes the screen only in upload mode, and only when the result
            // carries click_cancel set to true.
            if (mIsUpload && data != null) {
                boolean clickCancel = data.getBooleanExtra("click_cancel",
                        false);

                if (clickCancel) {
                    finish();
                }
            }
        }
    }
}
