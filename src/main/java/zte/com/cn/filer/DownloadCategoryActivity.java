/*
 * Lists the files found in one download source and splits them into seven tabs: everything,
 * pictures, audio, video, documents, packages and the rest. initView builds the seven page
 * fragments in a fixed order that matches the tab label array and the *_FRAGMENT constants.
 * onResume and media broadcasts call setDataTask, which queues a loadData runnable on DataLoader.
 * That runnable clears and refills the seven shared public lists, sorts paths by the configured
 * order and classifies each path through getCategoryData. It then posts back to a Handler that
 * pushes the lists into the fragments and refreshes the menu. Selection, count and layout calls
 * are delegated to mCurFragment, which follows the selected page.
 */
package zte.com.cn.filer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.talletia.mifavor.widget.PagerSecond;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import zte.com.cn.filer.ui.MyViewPager;
import zte.com.cn.filer.utils.ActivityUtils;
import zte.com.cn.filer.utils.DownloadUtils;
import zte.com.cn.filer.utils.FileSizeUtil;
import zte.com.cn.filer.utils.FileUtils;
import zte.com.cn.filer.utils.OmaDrmUtil;
import zte.com.cn.filer.utils.ViewUtils;

/**
 * Shows downloaded files grouped by category in tabbed pages.
 */
public class DownloadCategoryActivity extends BaseActivity {
    public static final String TAG = "DownloadCategoryActivity";
    
    /**
     * Page type passed to each fragment under FRAGMENT_TYPE; each value is its page index plus
     * one, so ALL is page 0 and OTHER is page 6.
     */
    public static final int ALL_FRAGMENT = 1;
    public static final int PIC_FRAGMENT = 2;
    public static final int AUDIO_FRAGMENT = 3;
    public static final int VIDEO_FRAGMENT = 4;
    public static final int DOC_FRAGMENT = 5;
    public static final int APK_FRAGMENT = 6;
    public static final int OTHER_FRAGMENT = 7;
    public static final String FRAGMENT_TYPE ="fragment_type";
    
    /**
     * Numeric source id read from the init_path extra only for VIEW_DOWNLOAD_CLASS; -1 means none,
     * and loadData then skips the id-based lookup.
     */
    private int mDownloadPackageId = -1;

    /**
     * Handler bound to the looper of the thread that constructs the activity; used only for the
     * delayed loading indicator.
     */
    private Handler mHandler = new Handler();
    /**
     * Set false when a load starts and true once the results reach the fragments; the delayed
     * runnable reads it to decide whether to show loading.
     */
    private boolean mIsLoaded = false;
    /**
     * The seven lists are shared between loadData, which clears and fills them, and
     * addFragmentData, which hands them to the fragments; mAllData receives every classified
     * entry, and each category list holds a subset.
     */
    public List<Map<String, ?>> mAllData = new ArrayList<Map<String, ?>>();
    public  List<Map<String, ?>> mPicData = new ArrayList<Map<String, ?>>();
    public  List<Map<String, ?>> mAudioData = new ArrayList<Map<String, ?>>();
    public  List<Map<String, ?>> mVideoData = new ArrayList<Map<String, ?>>();
    public  List<Map<String, ?>> mDocData = new ArrayList<Map<String, ?>>();
    public  List<Map<String, ?>> mApkData = new ArrayList<Map<String, ?>>();
    public  List<Map<String, ?>> mOtherData = new ArrayList<Map<String, ?>>();
    private String mTitleStr = "";

    private MyViewPager mViewPager;
    /**
     * Tab labels from R.array.download_category, indexed by page position in getPageTitle, so the
     * array needs at least as many entries as mFragmentList.
     */
    private String[] mTagsLabeList;
    private MenuItem mMenuMultiSelect;
    
    /**
     * Fragment of the page currently shown; starts as the all page and is replaced in
     * onPageSelected. Every selection and count method below reads it.
     */
    private DownloadCategoryFragment mCurFragment;
    private DownloadCategoryAllFragment mAllFragment;
    private DownloadCategoryPicFragment mPictureFragment;
    private DownloadCategoryAudioFragment mAudioFragment;
    private DownloadCategoryVideoFragment  mVideoFragment;
    private DownloadCategoryDocFragment mDocFragment;
    private DownloadCategoryApkFragment mApkFragment;
    private DownloadCategoryOtherFragment mOtherFragment;
    private PagerSecond mPagerSecond;
    private ArrayList<Fragment> mFragmentList;

    @Override
    public void initContentView() {
        // Without the root container there is nowhere to attach doc_layout, so the method only
        // logs and returns.
        if (null == mRootCoordinatorLy) {
            Log.w(TAG, "initContentView, mRootCoordinatorLy is null !!!");
            return;
        }
        getLayoutInflater().inflate(R.layout.doc_layout, mRootCoordinatorLy, true);
    }

    @Override
    public void initView() {
        Log.d(TAG, "initView");

        // A missing extra falls back to VIEW_PICTURE; an index outside the enum range makes
        // values()[typeIndex] throw ArrayIndexOutOfBoundsException.
        int typeIndex = getIntent().getIntExtra("view_type", DataService.ViewType.VIEW_PICTURE.ordinal());
        mViewType = DataService.ViewType.values()[typeIndex];
        if (mViewType == DataService.ViewType.VIEW_DOWNLOAD_CLASS) {
            mDownloadPackageId = getIntent().getIntExtra("init_path", -1);
        }
        // May be null if the extra is absent; it is only used as the title in the fallback branch.
        mTitleStr = getIntent().getStringExtra("title_res_id");
        
        mTagsLabeList = getResources().getStringArray(R.array.download_category);
        
        mFragmentList = new ArrayList<Fragment>();
        mAllFragment = new DownloadCategoryAllFragment();
        
        // Each fragment gets its page type in its arguments so it can tell which category it
        // shows.
        Bundle allBundle = new Bundle();
        allBundle.putInt(FRAGMENT_TYPE, ALL_FRAGMENT);
        mAllFragment.setArguments(allBundle);
        mPictureFragment = new DownloadCategoryPicFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(FRAGMENT_TYPE, PIC_FRAGMENT);
        mPictureFragment.setArguments(bundle);
        
        mAudioFragment = new DownloadCategoryAudioFragment();
        bundle = new Bundle();
        bundle.putInt(FRAGMENT_TYPE, AUDIO_FRAGMENT);
        mAudioFragment.setArguments(bundle);
        mVideoFragment = new DownloadCategoryVideoFragment();
        bundle = new Bundle();
        bundle.putInt(FRAGMENT_TYPE, VIDEO_FRAGMENT);
        mVideoFragment.setArguments(bundle);
        mDocFragment = new DownloadCategoryDocFragment();
        bundle = new Bundle();
        bundle.putInt(FRAGMENT_TYPE, DOC_FRAGMENT);
        mDocFragment.setArguments(bundle);
        
        mApkFragment = new DownloadCategoryApkFragment();
        bundle = new Bundle();
        bundle.putInt(FRAGMENT_TYPE, APK_FRAGMENT);
        mApkFragment.setArguments(bundle);
        
        mOtherFragment = new DownloadCategoryOtherFragment();
        bundle = new Bundle();
        bundle.putInt(FRAGMENT_TYPE, OTHER_FRAGMENT);
        mOtherFragment.setArguments(bundle);
        
        
        // The add order fixes page positions and must agree with the label array and the page type
        // constants.
        mFragmentList.add(mAllFragment);
        mFragmentList.add(mPictureFragment);
        mFragmentList.add(mAudioFragment);
        mFragmentList.add(mVideoFragment);
        mFragmentList.add(mDocFragment);
        mFragmentList.add(mApkFragment);
        mFragmentList.add(mOtherFragment);
        
        // Remove the page fragments from the manager before handing them to the pager
        FragmentManager fragmentManager = getSupportFragmentManager();  
        FragmentTransaction transaction = fragmentManager.beginTransaction();  
        for (Fragment fragment : mFragmentList) {
            transaction.remove(fragment);
        }
        transaction.commitAllowingStateLoss(); 
        // executePendingTransactions runs the removal synchronously, so it is finished before the
        // adapter below starts adding fragments.
        fragmentManager.executePendingTransactions();  
        
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(
                getSupportFragmentManager(), mFragmentList);
        mPagerSecond = (PagerSecond) findViewById(R.id.tabBar);
        mViewPager = (MyViewPager) findViewById(R.id.file_mgr_pager);
        // A limit of size minus one, six for seven pages, keeps every page alive so addData
        // reaches all fragments and none is torn down while paging.
        mViewPager.setOffscreenPageLimit(mFragmentList.size() - 1);
        mViewPager.setAdapter(adapter);
        
        // The pager opens on position 0, so the all fragment is the current one until a page
        // change.
        mCurFragment = (DownloadCategoryFragment) mFragmentList.get(0);
        
        initTabBar();
        
        // The item count starts at zero here; updateOptionsMenu replaces it with the loaded count.
        if (mViewType == DataService.ViewType.VIEW_WE_CHAT) {
            super.initTitleView(getString(R.string.download_wechat), 
                                ViewUtils.getItemsString(0), true, true, false);
        } else if (mViewType == DataService.ViewType.VIEW_QQ) {
            super.initTitleView(getString(R.string.download_qq), 
                                ViewUtils.getItemsString(0), true, true, false);
        } else if (mViewType == DataService.ViewType.VIEW_SHARE) {
            super.initTitleView(DownloadUtils.getInstance().getZTEShareName(),
                                ViewUtils.getItemsString(0), true, true, false);
        } else {
            super.initTitleView(mTitleStr, ViewUtils.getItemsString(0), true, true, false);
        }
        mActionBar.setDisplayHomeAsUpEnabled(true);
    }
    
    @Override
    public void updateOptionsMenu(Menu menu) {
        // Kept so onPageSelected can enable or disable multi-select per page.
        mMenuMultiSelect = menu.findItem(R.id.menu_multi_select);
        // The count shown is the size of the full list whichever tab is selected; with no files
        // the data-dependent menu group is hidden.
        int size = mAllData.size();
        if (size > 0) {
            menu.setGroupVisible(R.id.group_hide_when_no_data, true);
            menu.findItem(R.id.menu_new).setVisible(false);
            menu.findItem(R.id.menu_viewby).setVisible(false);
        } else {
            menu.setGroupVisible(R.id.group_hide_when_no_data, false);
        }
        // Title update errors are printed and swallowed so the menu still appears.
        try {
            if (mViewType == DataService.ViewType.VIEW_WE_CHAT) {
                super.updateTitleView(getString(R.string.download_wechat), 
                                      ViewUtils.getItemsString(size), true, true, false);
            } else if (mViewType == DataService.ViewType.VIEW_QQ) {
                super.updateTitleView(getString(R.string.download_qq), 
                                      ViewUtils.getItemsString(size), true, true, false);
            } else if (mViewType == DataService.ViewType.VIEW_SHARE) {
                super.updateTitleView(DownloadUtils.getInstance().getZTEShareName(), 
                                      ViewUtils.getItemsString(size), true, true, false);
            } else {
                super.updateTitleView(mTitleStr, ViewUtils.getItemsString(size), true, true, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doOnBackPressed() {
        // Without a current fragment or its adapter there is no selection to leave, so back
        // behaves normally.
        if (!isAdapterUsable()) {
            super.onBackPressed();
            return;
        }
        // In select mode, back only leaves the mode; a second press finishes the activity.
        if (mCurFragment.getAdapter().isSelectMode()) {
            leaveActionMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }

    @Override
    public boolean reloadListView() {
        // Selection is ended before the shared lists are cleared and rebuilt by the new load.
        leaveActionMode();
        setDataTask();
        return true;
    }

    /**
     * Serves the prebuilt fragments from mFragmentList instead of creating them in getItem, so the
     * fragment fields above refer to the same instances the pager shows.
     */
    class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<Fragment> mList;

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
            super(fm);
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
            // Label at the same index as the page; position 0 is the all tab.
            return mTagsLabeList[position];
        }
    }

    // Loads the file lists in the background, showing the loading state if it takes a while
    public void setDataTask() {
        Log.d(TAG, "setDataTask");
        // Without storage permission nothing is loaded; the helper handles requesting it.
        if (!ActivityUtils.checkAndRequestPermission(this)) {
            return;
        }
        
        mIsLoaded = false;
        // The loading state appears only if the load is still unfinished after 130 ms, so quick
        // loads show no indicator. Example: a load finishing in 80 ms sets mIsLoaded first and
        // this runnable then does nothing.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (!mIsLoaded) {
                    mCurFragment.setLoading(true);
                }
            }
        }, 130);

        // The lists are filled by the queued runnable; results come back through its handler.
        DataLoader.getInstance().addExecuteTask(new loadData());
    }

    /**
     * One load pass. Its field initializers run when setDataTask constructs it, which also binds
     * handler to that caller's looper.
     */
    private class loadData implements Runnable {
        /**
         * Starts empty, so a view type with no matching source and no package id yields no files
         * but still completes.
         */
        ArrayList<String> pathList = new ArrayList<String>();

        @Override
        public void run() {
            Log.d(TAG, "loadData start");
            // Refreshes the DRM file information before getCategoryData queries file types.
            if (OmaDrmUtil.getInstance() != null) {
                OmaDrmUtil.getInstance().getDrmFiles();
            }
            // All lists are cleared first so a reload replaces the previous results instead of
            // appending to them.
            mPicData.clear();
            mAudioData.clear();
            mVideoData.clear();
            mDocData.clear();
            mApkData.clear();
            mOtherData.clear();
            mAllData.clear();
            // Source choice: the three named view types each read their own directories; otherwise
            // a non-negative package id selects files by id, and with neither pathList stays
            // empty.
            if (mViewType == DataService.ViewType.VIEW_WE_CHAT) {
                pathList = DownloadUtils.getInstance().getDownloadFiles(getApplicationContext(), DownloadUtils.WE_CHAT_SUB_DIRS, null);
            } else if (mViewType == DataService.ViewType.VIEW_QQ) {
                pathList = DownloadUtils.getInstance().getDownloadFiles(getApplicationContext(), DownloadUtils.QQ_SUB_DIRS, null);
            } else if (mViewType == DataService.ViewType.VIEW_SHARE) {
                pathList = DownloadUtils.getInstance().getDownloadFiles(getApplicationContext(), 
                                                                        DownloadUtils.getInstance().getZTESharePath(), null);
            } else if (mDownloadPackageId > -1) {
                pathList = DownloadUtils.getInstance().getDownloadFiles(getApplicationContext(), mDownloadPackageId, null);
            }
            if (null != pathList && pathList.size() > 0) {
                // Name order is the default; date, size and type replace it, and any other
                // configured order keeps name.
                DataService.ViewOrder viewOrder = FileMgrConfig.getInstance().getViewOrder(mViewType);
                 FileMgrComparator comparator = new FileMgrComparator();
                Comparator resultComparator = comparator.getFileListComparatorByName();
                if (DataService.ViewOrder.BY_DATE == viewOrder) {
                    resultComparator = comparator.getFileListComparatorByModify();
                } else if (DataService.ViewOrder.BY_SIZE == viewOrder) {
                    resultComparator = comparator.getFileListComparatorBySize();
                } else  if (DataService.ViewOrder.BY_TYPE == viewOrder) {
                    resultComparator = comparator.getFileListComparatorByType();
                }
                // A failing comparator is printed and the list is classified in whatever order it
                // then has.
                try {
                    Collections.sort(pathList, resultComparator);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                // Classifying in sorted order means every tab list keeps the same relative order
                // as the full list.
                for (String filterPath : pathList) {
                    getCategoryData(filterPath);
                }
            }

            // The message is sent even when no paths were found, so fragments receive empty lists
            // and loading is cleared.
            Message msg = handler.obtainMessage();
            handler.sendMessage(msg);
            Log.d(TAG, "loadData end");
        }

        /**
         * Runs on the looper this handler was created on, the thread that called setDataTask, so
         * fragment updates and the menu refresh happen there and not on the loader thread.
         */
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                addFragmentData();
                mIsLoaded = true;
                mCurFragment.setLoading(false);
            }
        };
    }

    /**
     * Pushes each shared list to its fragment, skipping any fragment field that is null, and ends
     * by invalidating the menu so the item count and menu groups reflect the new data.
     */
    public void addFragmentData() {
        if(mAllFragment != null){
            mAllFragment.addData(mAllData);
        }
        if(mDocFragment != null){
            mDocFragment.addData(mDocData);
        }
        if(mPictureFragment != null){
            mPictureFragment.addData(mPicData);
        }
        if(mAudioFragment != null){
            mAudioFragment.addData(mAudioData);
        }
        if(mVideoFragment != null){
            mVideoFragment.addData(mVideoData);
        }
        if(mDocFragment != null){
            mDocFragment.addData(mDocData);
        }
        if(mApkFragment != null){
            mApkFragment.addData(mApkData);
        }
        if(mOtherFragment != null){
            mOtherFragment.addData(mOtherData);
        }
        invalidateOptionsMenu();
    }

    private void getCategoryData(String item) {
        // Extension and MIME checks use this lower-case copy with Locale.US so letter case never
        // changes the category; the map keeps the original path and name.
        String temp = item.toLowerCase(Locale.US);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("path", item);
        map.put("title", new File(item).getName());
        // title_order repeats the file name under a separate key used for ordering.
        map.put("title_order", new File(item).getName());
        // Use the DRM file type if there is one
        int drmType = -1;
        // getDrmFileType returns -1 for non-DRM files; any other result is compared with drawable
        // ids below, so it acts as the icon of its category.
        if (OmaDrmUtil.getInstance() != null 
            && OmaDrmUtil.getInstance().getDrmFileType(item) != -1) {
            drmType = OmaDrmUtil.getInstance().getDrmFileType(item);
        }
        
        // Extension checks run first and take priority over MIME and DRM checks; the first match
        // decides the category. Example: Report.PDF becomes report.pdf, gets the pdf icon and goes
        // to the document list.
        if (temp.endsWith(".txt")) {
            map.put("icon", R.drawable.listicon_txt);
            mDocData.add(map);
        } else if (temp.endsWith(".doc") 
            || temp.endsWith(".docx")) {
            map.put("icon", R.drawable.listicon_word);
            mDocData.add(map);
        }  else if (temp.endsWith(".xls") 
            || temp.endsWith(".xlsx")
            || temp.endsWith(".xlsm")) {
            map.put("icon", R.drawable.listicon_xls);
            mDocData.add(map);
        } else if (temp.endsWith(".ppt") 
            || temp.endsWith(".pptx")
            || temp.endsWith(".pps")) {
            map.put("icon", R.drawable.listicon_ppt);
            mDocData.add(map);
        } else if (temp.endsWith(".pdf")) {
            map.put("icon", R.drawable.listicon_pdf);
            mDocData.add(map);
        } else if (temp.endsWith(".log")) {
            map.put("icon", R.drawable.listicon_txt);
            mOtherData.add(map);
        } else if (temp.endsWith(".html") 
            || temp.endsWith(".htm")) {
            map.put("icon", R.drawable.listicon_html);
            mOtherData.add(map);
        } else  if (temp.endsWith(".vcs") 
            || temp.endsWith(".ics")) {
            map.put("icon", R.drawable.listicon_almanac);
            mOtherData.add(map);
        } else if (temp.endsWith(".vcf")) {
            map.put("icon", R.drawable.listicon_contact);
            mOtherData.add(map);
        }  else if (temp.endsWith(".wml")) {
            map.put("icon", R.drawable.listicon_wml);
            mOtherData.add(map);
        } else if (temp.endsWith(".webarchivexml") 
            || temp.endsWith(".rtf")) {
            map.put("icon", R.drawable.listicon_txt);
            mOtherData.add(map);
        } else if (temp.endsWith(".exe")) {
            map.put("icon", R.drawable.listicon_exe);
            mOtherData.add(map);
        } else if (temp.endsWith(".cube")) {
            map.put("icon", R.drawable.listicon_cube);
            mOtherData.add(map);
        } else if (temp.endsWith(".zip") 
            || temp.endsWith(".jar")
            || temp.endsWith(".tar") 
            || temp.endsWith(".7z")
            || temp.endsWith(".rar")) {
            map.put("icon", R.drawable.listicon_compress);
            mOtherData.add(map);
        } else if (FileUtils.isAudioByMimeType(temp) 
            || drmType == R.drawable.listicon_audio) {
            map.put("icon", R.drawable.listicon_audio);
            mAudioData.add(map);
        } else if (FileUtils.isImage(item) || drmType == R.drawable.listicon_picture) {
            // Picture entries start with the broken-image icon; no other icon is set for them
            // here.
            map.put("icon", R.drawable.pic_broken);
            mPicData.add(map);
        }  else if (FileUtils.isVideoByMimeType(temp) || drmType == R.drawable.listicon_video) {
            map.put("icon", R.drawable.listicon_video);
            // Video entries get a size of zero in the map.
            map.put("size", 0L);
            mVideoData.add(map);
        } else if (FileUtils.isApk(item)) {
            map.put("icon", R.drawable.listicon_apk);
            mApkData.add(map);
        } else if(FileUtils.isCer(item)){
            map.put("icon", R.drawable.listicon_certificate);
            mOtherData.add(map);
        } else {
            // Anything unmatched gets the unknown icon and lands in the other list.
            map.put("icon", R.drawable.listicon_unknow);
            mOtherData.add(map);
        }
        // Every entry also goes into the full list, so its size equals the number of paths
        // classified.
        mAllData.add(map);
    }

    /**
     * Opens the file with a fresh MediaPlayer and reads its duration, releasing the player before
     * returning; exceptions from setDataSource or prepare are printed and not rethrown.
     */
    private long getDuration(String path) {
        long d = 0;
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The duration is reported even when preparing fails
            d = mediaPlayer.getDuration();
            mediaPlayer.release();
            return d;
        }
    }

    /**
     * Does not call super, so nothing is written to outState for this activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        if (ActivityUtils.checkAndRequestPermission(this)) {
            // The receiver listens for mount, unmount, removal, eject and scanner-finished events
            // on file URIs. It is registered only when permission is held, and on the application
            // context, so onPause must remove it.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
            intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            intentFilter.addDataScheme("file");
            getApplicationContext().registerReceiver(mScannerReceiver, intentFilter,
                                                     Context.RECEIVER_EXPORTED);
        }
        // Loads on every resume; setDataTask itself returns early without permission.
        setDataTask();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver was never
            // registered, as when permission was missing in onResume; the catch logs it.
            getApplicationContext().unregisterReceiver(mScannerReceiver);
        } catch (Exception ex) {
            Log.e(TAG, "onPause() Exception ex=" + ex);
        }
    }
    
    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive() action=" + intent.getAction());
            // Each media event triggers a full reload, which also leaves select mode.
            reloadListView();
        }
    };
    
    /**
     * This method is used to init TabBar
     */
    private void initTabBar() {
        // Ties the tab bar to the pager so tab taps and swipes stay in step; page changes are
        // reported through the listener.
        mPagerSecond.setViewPager(mViewPager);
        MyOnPageChangeListener pageListener = new MyOnPageChangeListener();
        mPagerSecond.setOnPageChangeListener(pageListener);
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (null!= mPagerSecond) {
                // Switching pages retargets every delegating method below to the new page's
                // fragment.
                mCurFragment = (DownloadCategoryFragment) mFragmentList.get(position);
                int size = getAdapterCount();
                // On an empty page the empty-state layout is refreshed, and multi-select is
                // enabled only when the page has items.
                if (size <= 0) {
                    updateNoFileLayout();
                }
                if (null != mMenuMultiSelect) {
                    mMenuMultiSelect.setEnabled(size > 0);
                }
            }
        }
        
    }
    

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Release errors are printed so destruction still completes.
            FileSizeUtil.getInstance().release();
            AsyncImageLoader.getInstance().release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void markAllPath() {
        // Select-all applies only to the current page.
        mCurFragment.markAllPath();
    }

    @Override
    public ArrayList<String> getSelectedItem() {
        // Without a usable adapter an empty list is returned instead of null.
        if (isAdapterUsable()) {
            return mCurFragment.getAdapter().getSelectList();
        }
        return new ArrayList<String>();
    }

    @Override
    public int getSelectListSize() {
        if (isAdapterUsable()) {
            return mCurFragment.getAdapter().getSelectListSize();
        }
        return 0;
    }
    
    @Override
    public int getSelectedDrmNum() {
        if (isAdapterUsable()) {
            return mCurFragment.getAdapter().getSelectDrmNum();
        }
        return 0;
    }

    @Override
    public void updateSelectedMode() {
        if (null != mCurFragment) {
            mCurFragment.updateSelectedMode();
        }
    }

    @Override
    public int getAdapterCount() {
        if (isAdapterUsable()) {
            return mCurFragment.getAdapter().getItemCount();
        }
        return 0;
    }

    @Override
    public void startSearchActivity() {
        // The search scope comes from a selection built for this view type.
        String storageSelectsion = DataService.getCursorSelection(
                getApplicationContext(), mViewType);
        ActivityUtils.startSearchActivity(getApplicationContext(),
                storageSelectsion, mViewType);
    }

    @Override
    public void clearSelectedPath() {
        if (null != mCurFragment) {
            mCurFragment.clearSelectedPath();
        }
    }

    @Override
    public LinearLayout getNoFileLayout() {
        if (null != mCurFragment) {
            return mCurFragment.getNoFileLayout();
        }
        return null;
    }

    /**
     * Guard used by the delegating methods; true only when a current fragment and its adapter both
     * exist.
     */
    private boolean isAdapterUsable() {
        if (null != mCurFragment && null != mCurFragment.getAdapter()) {
            return true;
        }
        return false;
    }

    @Override
    public void updateLayout(boolean displayBottomBar) {
        if (mCurFragment == null) return;
        // Pads the current page by the bottom bar height when the bar shows, and by zero
        // otherwise.
        if (displayBottomBar) {
            mCurFragment.updateLayout(mBottomBarHeight);
        } else {
            mCurFragment.updateLayout(0);
        }
        // In select mode, tabs and swiping are disabled so the selection stays on one page.
        if (isSelectedMode()) {
            mPagerSecond.setEnabled(false);
            mViewPager.setCanScroll(false);
        } else {
            mPagerSecond.setEnabled(true);
            mViewPager.setCanScroll(true);
        }
    }
    
    @Override
    public void setExpanded() {
        if (null != mAppBarLy) {
            // Collapses the app bar with animation.
            mAppBarLy.setExpanded(false, true);
        }
    }
    
}
