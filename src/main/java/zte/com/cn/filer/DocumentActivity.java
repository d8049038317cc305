/*
 * Shows stored documents in six tabs, each a DocumentBaseFragment for one group of types, inside a
 * swipeable pager bound to a tab bar. initView builds the fragments and sets mCurFragment to the
 * first tab. Each later page change moves mCurFragment, and most selection, count and layout calls
 * delegate to that fragment's adapter. onResume, and any media mount, eject or scan broadcast it
 * registers for, make every fragment reload. In upload mode a bottom button bar is added and
 * search is hidden.
 */
package zte.com.cn.filer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.talletia.mifavor.widget.PagerSecond;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zte.com.cn.filer.ui.MyViewPager;
import zte.com.cn.filer.utils.ActivityUtils;
import zte.com.cn.filer.utils.FileSizeUtil;
import zte.com.cn.filer.utils.StatisticsInterface;
import zte.com.cn.filer.utils.ViewUtils;

/**
 * Display document list
 * 
 */
public class DocumentActivity extends BaseActivity {

    public static final String TAG = "DocumentActivity";

    //Fragment list
    private ArrayList<Fragment> mFragmentList;

    //document fragment, to display doc,pdf,txt,xlsx, etc...
    private DocumentFragment mDocumentFragment;

    // doc or docx document fragment,
    private DocFragment mDocFragment;

    private PdfFragment mPdfFragment;

    private TxtFragment mTxtFragment;

    private XlsFragment mXlsFragment;

    private PptFragment mPptFragment;

    // current fragment
    private DocumentBaseFragment mCurFragment;

    // fragment tag list
    private String[] mTagsLabeList;

    /**
     * Bound to mViewPager in initTabBar; updateLayout disables it while items are selected.
     */
    private PagerSecond mPagerSecond;

    /**
     * Its setCanScroll is turned off in select mode so swiping cannot change mCurFragment while a
     * selection is open.
     */
    private MyViewPager mViewPager;

    /**
     * Inflated only in upload mode; it stays null otherwise.
     */
    private LinearLayout mButtonBar;

    // Menu MenuMultiSelect
    private MenuItem mMenuMultiSelect;

    // MediaScanner's broadcastReceiver
    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive() action=" + intent.getAction());
            // Any of the filtered media actions reloads all six tabs; reloadListView leaves select
            // mode first.
            reloadListView();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // This flag decides whether initContentView adds the bottom bar and whether
        // updateOptionsMenu hides search.
        mIsUpload = intent.getBooleanExtra("upload_file", false);
    }

    /**
     * Not calling super keeps the fragment manager from storing the pager fragments, so the fresh
     * instances made in initView are the only ones in use.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //state is not saved, so fragments are not restored
    }

    @Override
    public void initContentView() {
        // The title starts at a count of zero; updateOptionsMenu later rewrites it with the real
        // count.
        super.initTitleView(getString(R.string.grid_doc),
                ViewUtils.getItemsString(0), true, true, false);

        // Without the root layout nothing is inflated and no button bar is added.
        if (mRootCoordinatorLy == null) {
            Log.w(TAG, "initContentView, mRootCoordinatorLy is null !!!");
            return;
        }

        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(R.layout.doc_layout, mRootCoordinatorLy, true);
        if (mIsUpload) {
            final LayoutInflater temInflater = getLayoutInflater();
            // attachToRoot is false so the bar can be added below with CoordinatorLayout params
            // rather than the inflater's.
            mButtonBar = (LinearLayout) temInflater.inflate(R.layout.bottombar, mRootCoordinatorLy, false);

            //add button bar bottom.
            CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.mfvc_bottom_tab_height));
            // Bottom gravity pins the bar to the lower edge, with a fixed height taken from
            // mfvc_bottom_tab_height.
            lp.gravity = Gravity.BOTTOM;
            mRootCoordinatorLy.addView(mButtonBar, lp);
        }
    }

    /**
     * Init current view
     */
    @Override
    public void initView() {
        // Labels are indexed by tab position in getPageTitle and onPageSelected, so the array
        // needs at least six entries, in the same order as mFragmentList.
        mTagsLabeList = getResources().getStringArray(R.array.doc_type);

        mFragmentList = new ArrayList<Fragment>();

        //doc,docx,xls,xlsx,xlsm,ppt,pptx,pps,txt,pdf
        mDocumentFragment = new DocumentFragment();
        // Every fragment gets the same argument, "is_from_storage" set to true.
        Bundle documentBundle = new Bundle();
        documentBundle.putBoolean("is_from_storage", true);
        mDocumentFragment.setArguments(documentBundle);

        //doc,docx
        mDocFragment = new DocFragment();
        Bundle docBundle = new Bundle();
        docBundle.putBoolean("is_from_storage", true);
        mDocFragment.setArguments(docBundle);

        //pdf
        mPdfFragment = new PdfFragment();
        Bundle pdfBundle = new Bundle();
        pdfBundle.putBoolean("is_from_storage", true);
        mPdfFragment.setArguments(pdfBundle);

        //txt
        mTxtFragment = new TxtFragment();
        Bundle txtBundle = new Bundle();
        txtBundle.putBoolean("is_from_storage", true);
        mTxtFragment.setArguments(txtBundle);

        //xls,xlsx
        mXlsFragment = new XlsFragment();
        Bundle xlsBundle = new Bundle();
        xlsBundle.putBoolean("is_from_storage", true);
        mXlsFragment.setArguments(xlsBundle);

        //ppt,pptx
        mPptFragment = new PptFragment();
        Bundle pptBundle = new Bundle();
        pptBundle.putBoolean("is_from_storage", true);
        mPptFragment.setArguments(pptBundle);

        // Insertion order fixes the tab index: 0 all types, 1 doc, 2 pdf, 3 txt, 4 xls, 5 ppt.
        mFragmentList.add(mDocumentFragment);
        mFragmentList.add(mDocFragment);
        mFragmentList.add(mPdfFragment);
        mFragmentList.add(mTxtFragment);
        mFragmentList.add(mXlsFragment);
        mFragmentList.add(mPptFragment);

        // The removal is committed allowing state loss so it cannot throw after state is saved.
        // executePendingTransactions runs it at once, before the adapter below starts adding
        // fragments.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (Fragment fragment : mFragmentList) {
            ft.remove(fragment);
        }
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();

        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),
                mFragmentList);

        mPagerSecond = (PagerSecond) this.findViewById(R.id.tabBar);
        mViewPager = (MyViewPager) this.findViewById(R.id.file_mgr_pager);
        // A limit of size minus one, here five, keeps all six pages alive. Each fragment therefore
        // stays created when reloadListView or a tab switch reaches it.
        mViewPager.setOffscreenPageLimit(mFragmentList.size() - 1);
        mViewPager.setAdapter(adapter);
        // The first tab is current until onPageSelected changes it; the cast needs every list
        // entry to be a DocumentBaseFragment.
        mCurFragment = (DocumentBaseFragment) (mFragmentList.get(0));

        initTabBar();
        mViewType = DataService.ViewType.VIEW_DOC;
    }

    @Override
    public void updateOptionsMenu(Menu menu) {
        // Kept so onPageSelected can enable or disable multi-select when the tab changes.
        mMenuMultiSelect = menu.findItem(R.id.menu_multi_select);

        // The count always comes from the all-types fragment, whichever tab is shown. For example,
        // an empty adapter gives 0, which hides the data-only group and puts a zero count in the
        // title.
        int listSize = 0;
        if (mDocumentFragment != null) {
            if (mDocumentFragment.getAdapter() != null) {
                listSize = mDocumentFragment.getAdapter().getItemCount();
            }
        }
        // With data the group is shown, but new and view-by stay hidden for this screen.
        if (listSize > 0) {
            menu.setGroupVisible(R.id.group_hide_when_no_data, true);
            MenuItem menuNew = menu.findItem(R.id.menu_new);
            MenuItem menuViewBy = menu.findItem(R.id.menu_viewby);
            if (menuNew != null) {
                menuNew.setVisible(false);
            }
            if (menuViewBy != null) {
                menuViewBy.setVisible(false);
            }
        } else {
            menu.setGroupVisible(R.id.group_hide_when_no_data, false);
        }

        if (mIsUpload) {
            // Search is hidden while picking a file to upload.
            menu.findItem(R.id.menu_search).setVisible(false);
        }

        super.updateTitleView(getString(R.string.grid_doc),
                ViewUtils.getItemsString(listSize), true, true, false);
    }

    @Override
    public String getCurrentDir() {
        // Returns the parent folder of a single selected file, for example "/sdcard/Docs/a.pdf"
        // gives "/sdcard/Docs". With zero or several selections, or no adapter, it returns null.
        String path = null;
        if (mCurFragment != null && mCurFragment.getAdapter() != null) {
            List<String> list = mCurFragment.getAdapter().getSelectList();
            if (list.size() == 1) {
                String item = list.get(0);
                int n = item.lastIndexOf(File.separator);
                path = item.substring(0, n);
            }
        }
        return path;
    }

    /**
     * Handle system back key
     */
    @Override
    public void doOnBackPressed() {
        // With no current adapter there is no select mode to leave, so back behaves normally.
        if (!isAdapterUsable()) {
            super.onBackPressed();
            return;
        }

        // In select mode the first back press only leaves select mode and keeps the page open.
        if (mCurFragment.getAdapter().isSelectMode()) {
            leaveActionMode();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Leave select mode or close the page
     */
    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }

    @Override
    public boolean reloadListView() {
        // Select mode is left before reloading so no selection outlives the lists it pointed into.
        leaveActionMode();
        if (mDocumentFragment != null) {
            // Each non-null fragment is asked to reload its own list.
            mDocumentFragment.getDataTask();
        }
        if (mDocFragment != null) {
            mDocFragment.getDataTask();
        }
        if (mPdfFragment != null) {
            mPdfFragment.getDataTask();
        }
        if (mTxtFragment != null) {
            mTxtFragment.getDataTask();
        }
        if (mXlsFragment != null) {
            mXlsFragment.getDataTask();
        }
        if (mPptFragment != null) {
            mPptFragment.getDataTask();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only when the permission check passes, but the list reloads
        // either way.
        if (ActivityUtils.checkAndRequestPermission(this)) {
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
            iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            // Media intents carry file data URIs; without a matching scheme the filter would match
            // none of them.
            iFilter.addDataScheme("file");
            // Registered on the application context, the same context onPause unregisters from.
            getApplicationContext().registerReceiver(
                    mScannerReceiver,
                    iFilter,
                    Context.RECEIVER_EXPORTED);
        }
        reloadListView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The catch covers pauses where the permission check failed and the receiver was never
        // registered, which makes unregisterReceiver throw.
        try {
            getApplicationContext().unregisterReceiver(mScannerReceiver);
        } catch (Exception ex) {
            Log.e(TAG, "onPause() Exception ex=" + ex);
        }
    }

    /**
     * Init PageTap bar
     */
    private void initTabBar() {
        // Binds the tab bar to the pager; the listener below receives page changes through the tab
        // bar.
        mPagerSecond.setViewPager(mViewPager);
        MyOnPageChangeListener listener = new MyOnPageChangeListener();
        mPagerSecond.setOnPageChangeListener(listener);
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int page) {
        }

        @Override
        public void onPageScrolled(int page, float arg1, int arg3) {
        }

        @Override
        public void onPageSelected(int page) {
            if (mPagerSecond != null) {
                // The newly shown fragment becomes current. The item count is then read from its
                // adapter, an empty tab shows the no-file layout, and multi-select is enabled only
                // with at least one item.
                mCurFragment = (DocumentBaseFragment) (mFragmentList.get(page));
                int count = getAdapterCount();
                if (count <= 0) {
                    updateNoFileLayout();
                }
                if (mMenuMultiSelect != null) {
                    mMenuMultiSelect.setEnabled(count > 0);
                }
                // Reports the chosen tab by its label, for example index 2 sends the third
                // doc_type entry.
                StatisticsInterface.sendEvent(null, "event_choose_file_type", "file_type", mTagsLabeList[page]);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Shared size and image loaders are released with the activity; a failure is only
            // printed.
            FileSizeUtil.getInstance().release();
            AsyncImageLoader.getInstance().release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves the shared fragment list by position; the titles come from the same label array.
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> mList;

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
            super(fm);
            mList = list;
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
            return mTagsLabeList[position];
        }
    }

    @Override
    public void markAllPath() {
        // No null check here: mCurFragment is set in initView.
        mCurFragment.markAllPath();
    }

    @Override
    public ArrayList<String> getSelectedItem() {
        if (isAdapterUsable()) {
            return mCurFragment.getAdapter().getSelectList();
        } else {
            // Returns an empty list, never null, when no adapter is ready.
            return new ArrayList<>();
        }
    }

    @Override
    public int getSelectListSize() {
        if (isAdapterUsable()) {
            return mCurFragment.getAdapter().getSelectListSize();
        } else {
            return 0;
        }
    }

    @Override
    public int getSelectedDrmNum() {
        if (isAdapterUsable()) {
            return mCurFragment.getAdapter().getSelectDrmNum();
        } else {
            return 0;
        }
    }

    @Override
    public void updateSelectedMode() {
        if (isAdapterUsable()) {
            mCurFragment.updateSelectedMode();
        }
    }

    @Override
    public int getAdapterCount() {
        if (isAdapterUsable()) {
            return mCurFragment.getAdapter().getCount();
        } else {
            return 0;
        }
    }

    @Override
    public void startSearchActivity() {
        // The search is scoped by the cursor selection DataService builds for the document view
        // type.
        String path = DataService.getCursorSelection(getApplicationContext(), DataService.ViewType.VIEW_DOC);
        ActivityUtils.startSearchActivity(getApplicationContext(), path, DataService.ViewType.VIEW_DOC);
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
        } else {
            return null;
        }
    }

    private boolean isAdapterUsable() {
        return mCurFragment != null && mCurFragment.getAdapter() != null;
    }

    @Override
    public void updateLayout(boolean hasActionBar) {
        if (mCurFragment == null) {
            return;
        }
        // With the action bar shown, the fragment is given the bottom bar height as its offset;
        // otherwise it gets zero.
        if (hasActionBar) {
            mCurFragment.updateLayout(mBottomBarHeight);
        } else {
            mCurFragment.updateLayout(0);
        }
        // While items are selected, tabs and swiping are locked so the selection stays on one
        // fragment.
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
        if(mAppBarLy != null) {
            // Collapses the app bar with animation.
            mAppBarLy.setExpanded(false, true);
        }
    }
}
