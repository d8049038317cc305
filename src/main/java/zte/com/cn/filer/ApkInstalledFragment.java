/*
 * Lists installed apps that are not flagged as system apps and not in ApkUtils' forbidden set, in
 * a RecyclerView shown as a one-column list or a width-based grid, and lets the user launch them
 * or select them by tap, long-press, sliding or select-all. onCreateView reads the spacing
 * dimensions, then initView builds the adapter and layout manager for the stored APK view style
 * and wires the listeners. Each onResume queues a loader Runnable that reads PackageManager,
 * builds and sorts App objects, then hands them through a Handler to the adapter, hides the
 * loading view and binds the fast scroll bar. Selection is keyed by each app's APK path.
 */
package zte.com.cn.filer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import zte.com.cn.filer.AlertDialog.TaskAlertDialog;
import zte.com.cn.filer.ui.FastScrollBar;
import zte.com.cn.filer.ui.GridSpacingItemDecoration;
import zte.com.cn.filer.ui.MyRecyclerView;
import zte.com.cn.filer.utils.AdapterInterface;
import zte.com.cn.filer.utils.ApkUtils;
import zte.com.cn.filer.utils.App;
import zte.com.cn.filer.utils.DifferenceDeviceInterface;
import zte.com.cn.filer.utils.SlidingSelectionUtils;
import zte.com.cn.filer.utils.ViewUtils;

/**
 * @ClassName   ApkInstalledFragment
 * @Description The fragment for the installed apk
 **/
public class ApkInstalledFragment extends ApkBaseFragment {

    private static final String TAG = "ApkInstalledFragment";

    /**
     * Host activity, cast to BaseActivity; it holds the action mode, the shared selected-item list
     * and the content and RecyclerView widths this fragment reads and writes.
     */
    private BaseActivity mActivity;
    private View mView;
    private FileAppAdapter mFileAppAdapter;
    private GridLayoutManager mGridLayoutManager;
    private MyRecyclerView mListView;
    private PackageManager mPackageManager;
    /**
     * Style the current adapter was built for; null forces initView to rebuild the adapter and
     * layout manager.
     */
    private FileMgrConfig.ViewStyle mViewStyle;
    private LinearLayout mLoading;
    private LinearLayout mNoFileLayout;
    private FrameLayout mFirstReminder;
    private Context mContext;
    /**
     * Pixel width of one grid cell, set in updateOrientationConfig and used as the divisor in
     * getFileItemGridCount.
     */
    private float fileGridWidth = 0;

    private int mGridViewTopPadding = 0;
    private int mGridViewBottomPadding = 0;

    private int mPortraitGridViewPadding = 0;
    private int mLandscapeGridViewPadding = 0;
    /**
     * Spacing passed to each GridSpacingItemDecoration; it must be read before the first
     * updateOrientationConfig call.
     */
    private int mItemDecorationSpace = 0;
    public final int mPortraitNumber = 4;
    public final int mLandscapeNumber = 7;
    private int mPortraitSpanCount = mPortraitNumber;
    private int mLandSpanCount = mLandscapeNumber;
    public final int mTabletPortraitNumber = 5;
    public final int mTabletLandscapeNumber = 6;
    private GridSpacingItemDecoration mItemDecoration;
    /**
     * Set from the "is_from_storage" argument in onCreate.
     */
    public boolean mIsFromStorage = false;
    /**
     * Points at the same object as mGridLayoutManager after each updateOrientationConfig call.
     */
    protected RecyclerView.LayoutManager mLayoutManger;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mIsFromStorage = bundle.getBoolean("is_from_storage");
        }
        mActivity = (BaseActivity) getActivity();
        // The PackageManager comes from the application context; it is used by the loader Runnable
        // and by openApp.
        mContext = getActivity().getApplicationContext();
        mPackageManager = mContext.getPackageManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_list, container, false);
        mNoFileLayout = (LinearLayout) mView.findViewById(R.id.no_file_layout);
        mFirstReminder = (FrameLayout) mView.findViewById(R.id.first_reminder);
        mLoading = (LinearLayout) mView.findViewById(R.id.dir_loading_view);
        final TextView msg = (TextView) mLoading.findViewById(android.R.id.message);
        msg.setText(R.string.loading);
        mListView = (MyRecyclerView) mView.findViewById(R.id.list_list);
        // Clearing the style makes the initView call below build a new adapter for this new view.
        mViewStyle = null;
        // Must run before initView, since initGridView calls updateOrientationConfig, which reads
        // mItemDecorationSpace.
        initOrientationConfig();
        initView();

        // The reminder panel shows only while the stored reminder value is 0; tapping its button
        // stores the setting and hides the panel for this view.
        if (0 == FileMgrConfig.getInstance().getApkShareReminder()) {
            mFirstReminder.setVisibility(View.VISIBLE);
            mView.findViewById(R.id.first_reminder_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileMgrConfig.getInstance().setApkShareReminder();
                    mFirstReminder.setVisibility(View.GONE);
                }
            });
        }

        return mView;
    }

    /**
     * Picks the RecyclerView width from the static window width. Only in grid display with pad
     * orientation mode 2 is the drawer width subtracted, e.g. window 2000 and drawer 400 give
     * 1600, and only that branch stores the result in recyclerViewWidth. A content width under
     * 0.05 keeps the full window width.
     */
    public void setContentWidth(float curContentWidth) {
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
        if (DifferenceDeviceInterface.IS_GRID_DISPLAY) {
            if (ViewUtils.getPadOrientationMode(FileMgrActivity.WINDOW_WIDTH) == 2) {
                if (curContentWidth < 0.05) {
                    layout.width = (int) FileMgrActivity.WINDOW_WIDTH;
                } else {
                    layout.width = (int) (FileMgrActivity.WINDOW_WIDTH - BaseActivity.drawerWidth);
                }
                mActivity.recyclerViewWidth = layout.width;
            } else {
                layout.width = (int) FileMgrActivity.WINDOW_WIDTH;
            }
        } else {
            layout.width = (int) FileMgrActivity.WINDOW_WIDTH;
        }
        Log.d("PicFragment", "setContentWidth: onConfigurationChanged: mGridView width = " + layout.width);
        mListView.setLayoutParams(layout);
    }

    public void initView() {
        FileMgrConfig.ViewStyle viewStyle = FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_APK);
        if (mActivity.mViewType == DataService.ViewType.VIEW_APK) {
            viewStyle = FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_APK);
        }

        // The adapter and layout manager are rebuilt only when the stored style differs.
        // mViewStyle is cleared for each new view, so the first call builds them. IS_GRID_DISPLAY is a
        // shared static flag, and setContentWidth reads it.
        if (mViewStyle != viewStyle) {
            if (viewStyle == FileMgrConfig.ViewStyle.VIEW_STYLE_LIST) {
                DifferenceDeviceInterface.IS_GRID_DISPLAY = false;
                initListView();
            } else {
                DifferenceDeviceInterface.IS_GRID_DISPLAY = true;
                initGridView();
            }
            mViewStyle = viewStyle;
        }

        // Set the click
        mFileAppAdapter.setOnItemClickListener(new FileAppAdapter.OnItemClickListener() {
            public void onItemClick(View v, int position) {
                if (!mFileAppAdapter.isSelectMode()) {
                    String packageName = mFileAppAdapter.getData().get(position).getPackageName();
                    openApp(packageName);
                } else {
                    handleSelect(v, position);
                }
            }
        });

        // Set the long click
        mFileAppAdapter.setOnItemLongClickListener(new FileAppAdapter.OnItemLongClickListener() {
            // A long press only acts outside select mode: it starts action mode, selects the row
            // and marks it as the long-clicked item.
            @Override
            public void onItemLongClick(View v, int position) {
                if (!mFileAppAdapter.isSelectMode()) {
                    mActivity.startActionMode();
                    handleSelect(v, position);
                    mFileAppAdapter.setLongClickItem(position);
                }
            }
        });

        // Set the on view layout change listener
        mListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                    int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Any layout change clears the long-click mark by setting it to -1.
                mFileAppAdapter.setLongClickItem(-1);
            }
        });

        // sliding select
        mListView.getSlidingSelectionUtils().setOnSlidingSelectionListener(
                new SlidingSelectionUtils.OnSlidingSelectionListener() {

            @Override
            public void updateView() {
                mActivity.updateActionModeTitle();
                mActivity.updateActionModeMenu();
            }

            @Override
            public void setExpanded() {
                mActivity.setExpanded();
            }

            @Override
            public String getPath(int position) {
                return mFileAppAdapter.getPath(position);
            }

            @Override
            public boolean getSelectedMode() {
                return mFileAppAdapter.isSelectMode();
            }

            @Override
            public boolean getSelectState(int position) {
                String path = mFileAppAdapter.getPath(position);
                if (mActivity.getSelectedItem().contains(path)) {
                    return true;
                }
                return false;
            }

            @Override
            public void addSelectState(int position) {
                String path = mFileAppAdapter.getPath(position);
                // The contains check keeps a path from being added twice when the slide passes
                // over the same row again.
                if (!mActivity.getSelectedItem().contains(path)) {
                    mActivity.getSelectedItem().add(path);
                }
            }

            @Override
            public void removeSelectState(int position) {
                String path = mFileAppAdapter.getPath(position);
                if (mActivity.getSelectedItem().contains(path)) {
                    mActivity.getSelectedItem().remove(path);
                }
            }

            @Override
            public ArrayList<String> getSelectedItem() {
                return mFileAppAdapter.getSelectList();
            }
        });
    }

    /**
     * List style uses a single-span GridLayoutManager and no padding.
     */
    private void initListView() {
        mFileAppAdapter = new FileAppAdapter(FileMgrConfig.ViewStyle.VIEW_STYLE_LIST, mActivity);
        mGridLayoutManager = new GridLayoutManager(mActivity, 1);
        if (null != mListView) {
            mListView.setPadding(0, 0, 0, 0);
            mListView.setLayoutManager(mGridLayoutManager);
            mListView.setAdapter(mFileAppAdapter);
        }
    }

    private void initGridView() {
        mFileAppAdapter = new FileAppAdapter(FileMgrConfig.ViewStyle.VIEW_STYLE_GRID, mActivity);
        // The 6 spans are a starting value; updateOrientationConfig below replaces them with the
        // width-based count.
        mGridLayoutManager = new GridLayoutManager(mActivity, 6);
        final int topPadding = (int) getResources().getDimension(R.dimen.pic_grid_top_padding);

        if (null != mListView) {
            mListView.setPadding(0, topPadding, 0, 0);
            mListView.setLayoutManager(mGridLayoutManager);
            mListView.setViewStyle(false, false);
            mListView.setAdapter(mFileAppAdapter);
            updateOrientationConfig(mActivity.curContentWidth);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts the new screen width from dp to pixels, e.g. 600 dp at density 2.0 gives 1200
        // px, and stores it as the shared window width.
        FileMgrActivity.WINDOW_WIDTH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, configuration.screenWidthDp, metrics);
        mActivity.curContentWidth = FileMgrActivity.WINDOW_WIDTH;
        if (ViewUtils.getPadOrientationMode(FileMgrActivity.WINDOW_WIDTH) == 2) {
            mActivity.curContentWidth = FileMgrActivity.WINDOW_WIDTH;
        }

        // The span count is recalculated from the new width, and the same width is stored as the
        // RecyclerView width.
        updateOrientationConfig(mActivity.curContentWidth);
        mActivity.recyclerViewWidth = mActivity.curContentWidth;
    }

    private void initOrientationConfig() {
        mGridViewTopPadding = (int) getResources().getDimension(R.dimen.file_grid_top_padding);
        mGridViewBottomPadding = (int) getResources().getDimension(R.dimen.file_gird_bottom_padding);

        mPortraitGridViewPadding = (int) getResources().getDimension(R.dimen.file_grid_portrait_padding);
        mLandscapeGridViewPadding = (int) getResources().getDimension(R.dimen.file_grid_landscape_padding);

        mItemDecorationSpace = (int) getResources().getDimension(R.dimen.file_grid_item_padding);
    }

    /**
     * Sets the cell width, computes the span count and reinstalls the spacing decoration. Calling
     * it again is expected, after configuration changes as well as from initGridView.
     */
    public void updateOrientationConfig(float curContentWidth) {
        fileGridWidth = FileMgrAppImpl.getApplication().getAndroidContext().getResources().
                getDimensionPixelSize(R.dimen.file_grid_width);

        final float density = FileMgrAppImpl.getApplication().getAndroidContext().getResources().getDisplayMetrics().density;

        // In pad orientation mode 2 with the two-thirds split, the cell width is fixed by density:
        // 3.0 gives 3.0 × 128 = 384 px, 2.0 gives 316 px, and 1.5 gives 262.5 px.
        if ((ViewUtils.getPadOrientationMode(FileMgrActivity.WINDOW_WIDTH) == 2)
                && (ViewUtils.getPadScreenSplitMode() == ViewUtils.TWO_THIRD_SCREEN)) {
            if (density > 2.0) {
                fileGridWidth = density * 128;
            } else if (density == 2.0) {
                fileGridWidth = density * 158;
            } else {
                fileGridWidth = density * 175;
            }
        }

        FileMgrConfig.ViewStyle style = FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_APK);

        int spanCount = getFileItemGridCount(curContentWidth);
        // List style always gets one span, whatever the width.
        if (style != FileMgrConfig.ViewStyle.VIEW_STYLE_GRID) {
            spanCount = 1;
        }

        if (null != mListView) {
            if (null == mGridLayoutManager) {
                mGridLayoutManager = new GridLayoutManager(mContext, spanCount);
                mListView.setLayoutManager(mGridLayoutManager);
            } else {
                // When the layout manager already exists it is reused, and its span count is set
                // to the grid count in grid style and to 1 in list style.
                mGridLayoutManager.setSpanCount(spanCount);
            }
            mLayoutManger = mGridLayoutManager;

            // The old decoration is removed before the new one is added, so repeated calls do not
            // stack spacing.
            if (null != mItemDecoration) {
                mListView.removeItemDecoration(mItemDecoration);
                mItemDecoration = null;
            }

            mItemDecoration = new GridSpacingItemDecoration(mItemDecorationSpace);
            mListView.addItemDecoration(mItemDecoration);
        }
    }

    /**
     * Truncates content width divided by cell width, with a floor of 3 columns. With a 300 px
     * cell, 1080 px gives 3.6, so 3; 2000 px gives 6; 800 px gives 2.67, below 3, so 3.
     */
    public int getFileItemGridCount(float curContentWidth) {
        Log.d("AudFragment", "getFileItemGridCount: " + curContentWidth + " width / picWidth = "
                + (curContentWidth / fileGridWidth));
        int fileItemSpanCount = (int) (curContentWidth / fileGridWidth);
        if ((curContentWidth / fileGridWidth) < 3.0) {
            fileItemSpanCount = 3;
        }
        return fileItemSpanCount;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes the list reflect apps installed or removed while the
        // fragment was away.
        getDataTask();
    }

    @Override
    public void getDataTask() {
        // Shows the loading view, then queues a fresh loader; isLoaded stays false until the
        // Handler reports completion.
        isLoaded = false;
        if (!isLoaded) {
            setLoading(true);
        }
        DataLoader.getInstance().addExecuteTask(new getInstalledData());
    }

    /**
     * Loader task: run builds the app list, and the Handler created with it delivers the result.
     */
    private class getInstalledData implements Runnable {
        private List<App> apps;
        /**
         * A no-argument Handler binds to the looper of the thread that creates it; this object is
         * created in getDataTask, called from onResume, so handleMessage runs on the main thread.
         */
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                // apps stays null if run failed before assigning it; the adapter then keeps its
                // old data, but loading is still hidden and the menu refreshed.
                if (null != mFileAppAdapter && apps != null) {
                    mFileAppAdapter.updateData(apps);
                }
                isLoaded = true;
                setLoading(false);

                if (mActivity != null) {
                    mActivity.invalidateOptionsMenu();
                }
                showFastScroll();
            }
        };
        List<ApplicationInfo> infos;

        @Override
        public void run() {
            try {
                infos = mPackageManager.getInstalledApplications(0);

                apps = getApps(infos);

                apps = getOrderedApps(apps);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Sending from finally means the Handler always runs, even after an exception, so
                // the loading view never stays up.
                Message msg = handler.obtainMessage();
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Sorts the list in place with the stored APK order: BY_DATE uses the modify-time comparator,
     * BY_SIZE the size comparator, and any other value the name comparator. A comparator exception
     * is caught and the list is returned in whatever order it reached.
     */
    private List<App> getOrderedApps(List<App> apps) {
        final DataService.ViewOrder order = FileMgrConfig.getInstance().getViewOrder(DataService.ViewType.VIEW_APK);
        final FileMgrComparator comparator = new FileMgrComparator();

        final Comparator<App> sort = DataService.ViewOrder.BY_DATE == order ? comparator.getmAppComparatorByModify()
                : DataService.ViewOrder.BY_SIZE == order ? comparator.getmAppComparatorBySize() :
                        comparator.getmAppComparatorByName();
        try {
            Collections.sort(apps, sort);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apps;
    }

    /**
     * Turns ApplicationInfo entries into App objects for apps whose FLAG_SYSTEM bit is clear and
     * whose package is not forbidden.
     */
    private List<App> getApps(List<ApplicationInfo> infoList) throws PackageManager.NameNotFoundException {
        final ArrayList<App> appList = new ArrayList<App>();
        for (final ApplicationInfo info : infoList) {
            if (((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                    && !ApkUtils.getForbiddenApks().contains(info.packageName)) {
                // If a package is removed between listing and this lookup, only this entry is
                // skipped.
                final PackageInfo packageInfo;
                try {
                    packageInfo = mPackageManager.getPackageInfo(info.packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    continue;
                }
                final App app = new App();
                final CharSequence label = info.loadLabel(mPackageManager);
                app.setName(label.toString());
                app.setIcon(info.loadIcon(mPackageManager));
                app.setVersionName(packageInfo.versionName);
                app.setVersionCode(packageInfo.versionCode);
                app.setLastUpdateTime(packageInfo.lastUpdateTime);
                app.setPath(info.sourceDir);// Note that info.sourceDir is the path of the file
                app.setPackageName(info.packageName);
                // The size is the length of the sourceDir file only; java.io.File.length returns 0
                // when that file cannot be read.
                app.setSize(new File(app.getPath()).length());
                appList.add(app);
            }
        }
        return appList;
    }

    /**
     * Does nothing before the view exists. Showing loading always hides the empty layout; hiding
     * it shows the empty layout only when the adapter has no items, and then asks the activity to
     * update it.
     */
    private void setLoading(boolean visible) {
        if (mNoFileLayout == null) {
            return;
        }

        if (mLoading != null) {
            mLoading.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (visible) {
            mNoFileLayout.setVisibility(View.GONE);
        } else {
            // Needs mFileAppAdapter, which initView creates when the view is built.
            if (mFileAppAdapter.getItemCount() > 0) {
                mNoFileLayout.setVisibility(View.GONE);
            } else {
                mNoFileLayout.setVisibility(View.VISIBLE);
                mActivity.updateNoFileLayout();
            }
        }
    }

    /** Open the application. */
    public void openApp(String packageName) {
        PackageInfo pi = null;
        Intent intent = null;
        try {
            Log.d(TAG, "openApp packageName = " + packageName);
            pi = mPackageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "openApp " + e.getMessage());
        } catch (NullPointerException e2) {
            Log.d(TAG, "openApp" + e2.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An unknown or unresolvable package ends the call without any message to the user.
        if (pi == null) {
            return;
        }

        intent = new Intent("android.intent.action.MAIN", null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(pi.packageName);
        try {
            // Queries launcher activities of that package; if there are none, next() throws
            // NoSuchElementException, which the catch below turns into a failure toast naming the
            // app.
            ResolveInfo ri = mPackageManager.queryIntentActivities(intent, 0).iterator().next();
            if (ri != null) {
                String packageContext = ri.activityInfo.packageName;
                String activityName = ri.activityInfo.name;
                Intent launchIntent = new Intent("android.intent.action.MAIN");
                launchIntent.addCategory("android.intent.category.LAUNCHER");
                // NEW_TASK is needed because the launch goes through the application context
                // rather than an activity.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.setComponent(new ComponentName(packageContext, activityName));
                mActivity.getApplicationContext().startActivity(launchIntent);
            }
        } catch (Exception ex) {
            Toast.makeText(mActivity,
                    mActivity.getString(R.string.open_installed_apk_failed, pi.applicationInfo.loadLabel(mPackageManager)
                            .toString()), Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    /**
     * Toggles the row's path in the adapter's select list and its checkbox, then refreshes the
     * action-mode title and menu. Those run even when the path is null and nothing changes.
     */
    private void handleSelect(final View view, int position) {
        List<String> mSelectList = mFileAppAdapter.getSelectList();
        final String selectPath = mFileAppAdapter.getPath(position);
        if (null != selectPath) {
            if ((null != mSelectList) && (mSelectList.contains(selectPath))) {
                mFileAppAdapter.removeSelectItem(selectPath);
                mFileAppAdapter.setCheckBoxVisibility(view, false);
            } else {
                mFileAppAdapter.addSelectItem(selectPath);
                mFileAppAdapter.setCheckBoxVisibility(view, true);
            }
        }

        mActivity.updateActionModeTitle();
        mActivity.updateActionModeMenuInInstallApp();
    }

    @Override
    public AdapterInterface getAdapter() {
        return mFileAppAdapter;
    }

    @Override
    public LinearLayout getNoFileLayout() {
        return mNoFileLayout;
    }

    @Override
    public void onDestroy() {
        if (null != mFileAppAdapter) {
            mFileAppAdapter.clearData();
        }
        // Releases the shared TaskAlertDialog instance along with this fragment.
        TaskAlertDialog.getInstance().release();
        super.onDestroy();
    }

    /**
     * Works as a toggle: when every item is already selected, e.g. 10 of 10, it clears the
     * selection; otherwise, e.g. 4 of 10, it adds every path.
     */
    @Override
    public void markAllPath() {
        if(null == mFileAppAdapter) {
            return;
        }

        setLoading(true);
        // The loading view covers the change, and setLoading(false) at the end of either branch
        // also re-checks the empty layout.
        if (mFileAppAdapter.getSelectListSize() == mFileAppAdapter.getItemCount()) {
            mFileAppAdapter.clearSelectList();
            mActivity.updateActionModeTitle();
            mActivity.updateActionModeMenuInInstallApp();
            updateSelectionData(true);
            setLoading(false);
        } else {
            // The paths are added on the UI thread, posted from a worker thread. Title, menu
            // and row updates follow once all paths are in.
            new Thread() {
                @Override
                public void run() {
                    // The new thread only posts this Runnable, so the loop over adapter data runs
                    // on the UI thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (App app : mFileAppAdapter.getData()) {
                                String path = app.getPath();
                                mFileAppAdapter.addSelectItem(path);
                            }
                            mActivity.updateActionModeTitle();
                            mActivity.updateActionModeMenuInInstallApp();
                            updateSelectionData(true);
                            setLoading(false);
                        }
                    });
                }
            }.start();
        }
    }

    @Override
    public void updateLayout(int bottomPadding) {
        if (null != mListView) {
            // Keeps the current top padding and replaces only the bottom padding.
            mListView.setPadding(0, mListView.getPaddingTop(), 0, bottomPadding);
        }
    }

    /**
     * Leaves select mode in both the adapter and the RecyclerView, clears the selected paths and
     * refreshes the rows.
     */
    @Override
    public void clearSelectedPath() {
        if (null != mFileAppAdapter) {
            mFileAppAdapter.clearSelectList();
            mFileAppAdapter.setSelectMode(false);
            updateSelectionData(true);
        }
        mListView.setSelectMode(false);
    }

    @Override
    public void updateSelectedMode() {
        mListView.setSelectMode(true);
        updateSelectionData(true);
    }

    /**
     * Refreshes the rows near the visible range rather than the whole list, passing isChanged as
     * the payload.
     */
    public void updateSelectionData(boolean isChanged) {
        if (null == mGridLayoutManager) {
            return;
        }

        final int CONST_NUM = 8;
        // Refresh the visible items plus a margin on either side, clamped to the data range
        int start = mGridLayoutManager.findFirstVisibleItemPosition() - CONST_NUM;
        int end = mGridLayoutManager.findLastVisibleItemPosition() + CONST_NUM;
        final int ITEM_COUNT = mFileAppAdapter.getItemCount();
        if (start < 0) {
            start = 0;
        }
        if (end > ITEM_COUNT) {
            end = ITEM_COUNT;
        }

        mFileAppAdapter.notifyItemRangeChanged(start, end - start, isChanged);
    }

    /**
     * Runs after each load completes, binding the scroll bar to the list in file-list mode.
     */
    private void showFastScroll() {
        if (null != mView) {
            final FastScrollBar fastScrollBar = (FastScrollBar) mView.findViewById(R.id.scroll_bar);
            fastScrollBar.bindScrollBar(mListView, FastScrollBar.FILE_LIST_VIEW);
        }
    }
}
