/*
 * Hosts a tabbed screen of category pages, with each page being a BaseCategoryFragment held in
 * mFragmentList and shown through mViewPager and the mPagerSecond tab bar. Subclasses fill the
 * empty initViewPager, setDataTask and updateViewType hooks. mCurFragment is the page the user is
 * on, and almost every selection, back-key and layout request is forwarded to it. While resumed
 * with permission, media mount and scan broadcasts reload the list. Dropped paths are copied into
 * the current directory.
 */
package zte.com.cn.filer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talletia.mifavor.widget.PagerSecond;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zte.com.cn.filer.ui.MyViewPager;
import zte.com.cn.filer.utils.ActivityUtils;
import zte.com.cn.filer.utils.FileSizeUtil;
import zte.com.cn.filer.utils.RespondDragUtils;

/**
 * Before the first page change, mCurFragment is null unless a subclass sets it, and the null
 * checks below then turn requests into no-ops or zero counts.
 */
public class BaseCategoryActivity extends BaseActivity {
    public static final String TAG = "BaseCategoryActivity";

    public static final String CURRENT_TAB = "current tab";

    public MyViewPager mViewPager;
    public int mCurrentTab = 0;
    public ArrayList<Fragment> mFragmentList;
    public BaseCategoryFragment mCurFragment;

    public String[] mTagsLabeList;
    public PagerSecond mPagerSecond;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tab is restored before initViewPager so that a subclass can open the pager on the
        // saved page.
        if (null != savedInstanceState) {
            mCurrentTab = savedInstanceState.getInt(CURRENT_TAB);
        }
        // initViewPager must run first, because initTabBar dereferences mPagerSecond and
        // mViewPager, which only a subclass can assign.
        initViewPager();
        initTabBar();
        mIsShowFavCorner = true;
        initDragDropListener();
    }

    private void initDragDropListener() {
        RespondDragUtils.getInstance().setOnDragDropListener(new RespondDragUtils.OnDragDropListener() {
            @Override
            public void onDragDropListener(List<String> paths, String currentDir, boolean dragDrop) {
                // An explicit target directory wins; otherwise the drop goes to the directory this
                // screen reports as current.
                if (null == currentDir) {
                    currentDir = getCurrentDir();
                }
                if (null == currentDir) {
                    return;
                }
                if (!new File(currentDir).isDirectory()) {
                    return;
                }
                if (null == paths || paths.size() <= 0) {
                    return;
                }
                // Skip when dropping files back into their own folder
                if (new File(paths.get(0)).getParent().equals(currentDir)) {
                    return;
                }
                startCopy(paths, currentDir);
            }
        });
    }

    @Override
    public void doOnBackPressed() {
        // Without a usable adapter the back key is swallowed and the activity stays open.
        if (!isAdapterUsable()) {
            return;
        }

        if (mCurFragment.getAdapter().isSelectMode()) {
            leaveActionMode();
        } else {
            try {
                // This calls the superclass onBackPressed rather than this class's override, which
                // would loop back into doOnBackPressed.
                super.onBackPressed();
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
    public boolean reloadListView() {
        // Leaving action mode first drops the old selection before the data behind it is reloaded.
        leaveActionMode();
        setDataTask();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is only registered once permission is granted, but the data load below runs
        // either way.
        if (ActivityUtils.checkAndRequestPermission(this)) {

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
            intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            // Media broadcasts carry a file: data URI, and a filter with no data scheme would not
            // match them.
            intentFilter.addDataScheme("file");
            getApplicationContext().registerReceiver(mScannerReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        }
        setDataTask();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Unregistering a receiver that was never registered throws, which happens when
            // onResume skipped registration, so the exception is logged instead.
            getApplicationContext().unregisterReceiver(mScannerReceiver);
        } catch (Exception ex) {
            Log.e(TAG, "onPause() Exception ex=" + ex);
        }
    }

    private void initTabBar() {
        mPagerSecond.setViewPager(mViewPager);
        MyOnPageChangeListener listener = new MyOnPageChangeListener();
        mPagerSecond.setOnPageChangeListener(listener);
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // updateViewType runs while mCurFragment still points at the page being left.
            updateViewType(position);
            if (null != mPagerSecond) {
                mCurFragment = ((BaseCategoryFragment) mFragmentList.get(position));
                updateNoFileLayout();
                invalidateOptionsMenu();
                // mCurrentTab is only updated here, so it is the value onSaveInstanceState stores.
                mCurrentTab = position;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    public void initViewPager() {
    }

    class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keeps the list reference it is given, so the pager sees later changes to mFragmentList.
         */
        private ArrayList<Fragment> mList;

        public MyFragmentPagerAdapter(FragmentManager supportFragmentManager, ArrayList<Fragment> list) {
            super(supportFragmentManager);
            this.mList = list;
        }

        @Override
        public Fragment getItem(int position) {
            return mList.get(position);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // mTagsLabeList must hold at least as many labels as the fragment list holds pages, or
            // this index fails.
            return mTagsLabeList[position];
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Both are shared singletons, and releasing them when this activity is destroyed
            // affects any other user of them.
            FileSizeUtil.getInstance().release();
            AsyncImageLoader.getInstance().release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDataTask() {

    }

    @Override
    public void markAllPath() {
        if (mCurFragment != null) {
            mCurFragment.markAllPath();
        }
    }

    public void updateViewType(int position) {

    }

    @Override
    protected void updateFavorite() {
        if (null != mCurFragment) {
            mCurFragment.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(CURRENT_TAB, mCurrentTab);
    }

    @Override
    public ArrayList<String> getSelectedItem() {
        // Callers get an empty list, not null, when no page adapter is ready.
        ArrayList<String> list = new ArrayList<>();
        if (isAdapterUsable()) {
            list = mCurFragment.getAdapter().getSelectList();
        }
        return list;
    }

    @Override
    public int getSelectListSize() {
        int size = 0;
        if (isAdapterUsable()) {
            size = mCurFragment.getAdapter().getSelectListSize();
        }
        return size;
    }

    @Override
    public int getSelectedDrmNum() {
        int size = 0;
        if (isAdapterUsable()) {
            size = mCurFragment.getAdapter().getSelectDrmNum();
        }
        return size;
    }

    @Override
    public void updateSelectedMode() {
        if (isAdapterUsable()) {
            mCurFragment.getAdapter().setSelectMode(true);
            mCurFragment.updateSelectionData(false);
            mCurFragment.updateSelectedMode(true);
        }
    }

    @Override
    public int getAdapterCount() {
        int size = 0;
        if (isAdapterUsable()) {
            size = mCurFragment.getAdapter().getItemCount();
        }
        return size;
    }

    @Override
    public void startSearchActivity() {
        // The search is limited by the same cursor selection as the current view type, mViewType.
        String selectStr = DataService.getCursorSelection(getApplicationContext(), mViewType);
        ActivityUtils.startSearchActivity(getApplicationContext(), selectStr, mViewType);
    }

    @Override
    public void clearSelectedPath() {
        if (mCurFragment != null) {
            mCurFragment.clearSelectedPath();
        }
    }

    @Override
    public LinearLayout getNoFileLayout() {
        if (mCurFragment != null) {
            return mCurFragment.getNoFileLayout();
        }
        return null;
    }

    private boolean isAdapterUsable() {
        return mCurFragment != null && mCurFragment.getAdapter() != null;
    }

    /**
     * Every matching media broadcast triggers a full reload, which also leaves action mode.
     */
    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive() action=" + intent.getAction());
            reloadListView();
        }
    };

    @Override
    public void updateLayout(boolean hasBottomBar) {
        if (mCurFragment == null) {
            return;
        }
        if (hasBottomBar) {
            // With a bottom bar present the page is told its height, for example mBottomBarHeight;
            // without one it is told 0.
            mCurFragment.updateLayout(mBottomBarHeight);
        } else {
            mCurFragment.updateLayout(0);
        }
        // During selection the tab bar and swiping are both disabled, so the selection stays on
        // one page.
        if (isSelectedMode()) {
            mPagerSecond.setEnabled(false);
            mViewPager.setCanScroll(false);
        } else {
            mPagerSecond.setEnabled(true);
            mViewPager.setCanScroll(true);
        }
    }
}
