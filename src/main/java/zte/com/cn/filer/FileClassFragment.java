/*
 * Builds the file manager's main screen: a grid of file categories with counts, shortcut tiles for
 * app and download folders, a list of storage roots, an optional privacy-space entry and a storage
 * usage bar. Each refresh queues Runnables on DataLoader, and each does its counting or package
 * checks off the UI thread. Each task then sends a Message to a Handler that it created when it
 * was built, and that Handler updates the views if the fragment is still added. Results pass
 * through fields and static arrays that both the worker code and the handlers read. A media
 * broadcast receiver re-runs the count and storage-list tasks when storage is mounted, removed or
 * scanned.
 */
package zte.com.cn.filer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ParceledListSlice;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zte.com.cn.filer.DB.FileMgrDBHelper;
import zte.com.cn.filer.ui.GridViewForScrollView;
import zte.com.cn.filer.ui.ListViewForScrollView;
import zte.com.cn.filer.utils.ActivityUtils;
import zte.com.cn.filer.utils.ApkUtils;
import zte.com.cn.filer.utils.DifferenceAreaInterface;
import zte.com.cn.filer.utils.DoubleLayUtils;
import zte.com.cn.filer.utils.DownloadUtils;
import zte.com.cn.filer.utils.FileUtils;
import zte.com.cn.filer.utils.StatisticsInterface;

/**
 * The media receiver is registered on the application context in onCreate and unregistered in
 * onDestroy, so it outlives onCreateView and onDestroyView; its callback checks isAdded before it
 * touches the local list.
 */
public class FileClassFragment extends BaseFragment {
    public static final String TAG = "FileClassFragment";
    public static final String HEARTY_SERVICE_PKG_NAME = "com.talletia.heartyservice";
    public static final String HEARTY_SERVICE_OVERSEAS_PKG_NAME = "com.talletia.hsoverseas";
    public static final String NUBIA_PRIVACY_SPACE_PKG_NAME = "cn.dradaria.privacyspace";
    public static final String WE_CHAT_PKG_NAME = "com.tencent.mm";
    public static final String QQ_PKG_NAME = "com.tencent.mobileqq";
    public static final String SHARE_PKG_NAME = "com.talletia.cn.zteshare";
    public static final String REDMAGIC_SHARE_PKG_NAME = "cn.dradaria.leagueshare";
    public static final String PRIVACY_ZONE_PKG_NAME = "com.talletia.privacyzone";

    private Activity mActivity;
    private View mView;
    private GridViewForScrollView mClassGridview;
    //local list
    private ListViewForScrollView mList;
    private FileLocalAdapter mLocalAdapter;
    /**
     * Order matters: the grid adapter's position i maps to mTypes[i] on click, and getTotalTask
     * uses the same index for totalCache and for the grid child whose count label it updates.
     */
    public static DataService.ViewType[] mTypes = {DataService.ViewType.VIEW_ALBUM, DataService.ViewType.VIEW_MUSIC, DataService.ViewType.VIEW_VIDEO, DataService.ViewType.VIEW_APK, DataService.ViewType.VIEW_ZIP, DataService.ViewType.VIEW_DOC};
    /**
     * Static, so the last counts outlive this fragment instance; a count task posts a UI update
     * only when the new total differs from the cached one.
     */
    public static int[] totalCache = {0, 0, 0, 0, 0, 0};
    /**
     * Slots written by checkMainFolderTask and read by updateMainFolderLayout: 0 and 1 are the two
     * chat-app folders, 2 favourites, 3 the share folder, 4 downloads.
     */
    public static int[] mMainFolderTotalCache = {0, 0, 0, 0, 0};

    private View mWechat;
    private View mQQ;
    private View mFav;
    private View mDownloads;
    private View mDownloads2line;
    private View mShare;
    private LinearLayout mMainFolder2Layout;
    private View mPrivacy;
    private View mDualLayout;
    /**
     * Set only to true by checkHeartyServiceTask on a worker thread; together they decide whether
     * the privacy tile shows and which branch startPrivacyZone takes.
     */
    private boolean mIsHeartyServiceExist = false;
    private boolean mIsHeartyServiceOverseasExist = false;
    private boolean mIsNubiaPrivacySpaceExist = false;
    private boolean mIsWechatExist = false;
    private boolean mIsQQExist = false;
    private boolean mIsShareExist = false;

    /**
     * Grid column counts; initColumns and onConfigurationChanged pick one by aspect ratio.
     */
    private final int mPortraitNumber = 3;
    private final int mLandscapeNumber = 6;
    private FileClassAdapter mClassAdapter;
    private View mCloud;
    /**
     * Number of applications returned by getDualDirInfo; setTopLData adds the dual storage row
     * only when this is above zero.
     */
    private int mDualNum;
    /**
     * Result of the last permission check in resumeData; the media receiver reloads category
     * counts only while this is true.
     */
    private boolean mIsRequestPermission = false;
    private List<ApplicationInfo> mApplications = new ArrayList<>();
    private FrameLayout mStorageDetailLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once here; resumeData and refreshData return early while it is null, and the
        // receiver registration on the next line depends on it.
        mActivity = getActivity();
        registerReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mView = inflater.inflate(R.layout.main, container, false);

        mClassGridview = (GridViewForScrollView) mView.findViewById(R.id.class_gridview);
        mClassAdapter = new FileClassAdapter(mActivity);

        // Must run after mClassAdapter is created on the line above, because it sets the adapter's
        // minimum item height.
        initColumns();
        mClassGridview.setAdapter(mClassAdapter);

        mClassAdapter.setOnItemClickListener(new FileClassAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                onClassificationGridviewItemClick(mTypes[i]);
            }
        });
        mList = (ListViewForScrollView) mView.findViewById(R.id.local_main_list);
        mLocalAdapter = new FileLocalAdapter(mActivity);
        mList.setAdapter(mLocalAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                String path = mLocalAdapter.getPath(pos);
                // Only the literal primary-storage path is reported as "phone"; any other row,
                // including SD card and OTG rows, is reported with the "dual_apps" label.
                if ("/storage/emulated/0".equals(path)) {
                    StatisticsInterface.sendEvent("event_click_local_filelist", "event_click_local_filelist", "local_filelist_click", "phone");
                } else {
                    StatisticsInterface.sendEvent("event_click_local_filelist", "event_click_local_filelist", "local_filelist_click", "dual_apps");
                }
                showPathList(path);
            }
        });
        mMainFolder2Layout = (LinearLayout) mView.findViewById(R.id.main_folder_2_line_layout);
        mPrivacy = mView.findViewById(R.id.privacy_layout);

        mDualLayout = mView.findViewById(R.id.dual_layout);
        mDualLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsInterface.sendEvent("event_click_local_filelist", "event_click_local_filelist", "local_filelist_click", "dual_apps");
                // Opens the directory browser at the dual path; showPathList does nothing if
                // storage permission is not granted.
                showPathList(StorageDevice.getDualPath());
            }
        });
        mWechat = mView.findViewById(R.id.main_wechat);
        mWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClassificationGridviewItemClick(DataService.ViewType.VIEW_WE_CHAT);
            }
        });
        mQQ = mView.findViewById(R.id.main_qq);
        mQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClassificationGridviewItemClick(DataService.ViewType.VIEW_QQ);
            }
        });
        mFav = mView.findViewById(R.id.main_fav);
        mFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClassificationGridviewItemClick(DataService.ViewType.VIEW_FAV);
            }
        });
        mDownloads = mView.findViewById(R.id.main_download);
        mDownloads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClassificationGridviewItemClick(DataService.ViewType.VIEW_DOWNLOAD);
            }
        });
        mDownloads2line = mView.findViewById(R.id.main_download_2);
        mDownloads2line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClassificationGridviewItemClick(DataService.ViewType.VIEW_DOWNLOAD);
            }
        });
        mShare = mView.findViewById(R.id.main_share);
        TextView titleView = (TextView) mShare.findViewById(R.id.main_folder_name);
        // The share tile's title comes from DownloadUtils rather than a layout string; its count
        // label is filled in later by updateMainFolderLayout.
        titleView.setText(DownloadUtils.getInstance().getZTEShareName());
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClassificationGridviewItemClick(DataService.ViewType.VIEW_SHARE);
            }
        });

        mStorageDetailLayout = (FrameLayout) mView.findViewById(R.id.storage_detail_layout);
        // The storage frame and the analysis text share one listener, so either one opens the
        // system storage settings.
        mStorageDetailLayout.setOnClickListener(mOnStorageClick);
        mStorageProgressBar = (ProgressBar) mView.findViewById(R.id.storage_progress_bar);
        mStorageInfo = (TextView) mView.findViewById(R.id.storage_info);
        mStorageAnalysis = (TextView) mView.findViewById(R.id.storage_analysis);
        mStorageAnalysis.setOnClickListener(mOnStorageClick);
        return mView;
    }

    /**
     * Returns silently without permission; otherwise opens DirActivity at the given path through
     * the "dir_path_init" extra, and shows a toast if no activity resolves.
     */
    private void showPathList(String path) {
        if (!ActivityUtils.isPermissionGranted(mActivity)) {
            return;
        }
        Intent intent = new Intent(mActivity, DirActivity.class);
        intent.putExtra("dir_path_init", path);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pixel heights loaded by initColumns and reused by onConfigurationChanged; mOrientation is
     * derived from aspect ratio, not from the system orientation, and drives the download tile
     * layout choice.
     */
    private int mPortraitHeight = 0;
    private int mLandscapeHeight = 0;
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Picks grid columns from the screen's width-to-height ratio in pixels: 1080x2340 gives about
     * 0.46, so portrait with 3 columns; 2340x1080 gives about 2.17, above 1.5, so landscape with 6
     * columns and the landscape item height.
     */
    private void initColumns() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float h = dm.heightPixels;
        float w = dm.widthPixels;
        mPortraitHeight = getResources().getDimensionPixelSize(R.dimen.classification_item_height);
        mLandscapeHeight = getResources().getDimensionPixelSize(R.dimen.classification_item_landscape_height);
        float ratio = w / h;
        if (ratio > 1.5) {
            mOrientation = Configuration.ORIENTATION_LANDSCAPE;
            mClassAdapter.setMinimumHeight(mLandscapeHeight);
            mClassGridview.setNumColumns(mLandscapeNumber);
        } else {
            mOrientation = Configuration.ORIENTATION_PORTRAIT;
            mClassAdapter.setMinimumHeight(mPortraitHeight);
            mClassGridview.setNumColumns(mPortraitNumber);
        }
    }

    /**
     * Queues the package checks whose handler shows or hides the privacy tile.
     */
    private void initHeartyServiceView() {
        //check if the privacy zone is installed
        DataLoader.getInstance().addExecuteTask(new checkHeartyServiceTask());
    }

    private void initMainFolderView() {
        DataLoader.getInstance().addExecuteTask(new checkMainFolderTask());
    }

    /**
     * Runs on the UI thread from the main-folder handler and from onConfigurationChanged, and
     * copies the cached counts into each tile's count label. A tile whose package was not found is
     * hidden, but favourites and both download tiles are always updated.
     */
    private void updateMainFolderLayout() {
        if (mIsWechatExist) {
            mWechat.setVisibility(View.VISIBLE);
            TextView title = (TextView) mWechat.findViewById(R.id.main_folder_total);
            title.setText(String.valueOf(mMainFolderTotalCache[0]));
        } else {
            mWechat.setVisibility(View.GONE);
        }
        if (mIsQQExist) {
            mQQ.setVisibility(View.VISIBLE);
            TextView title = (TextView) mQQ.findViewById(R.id.main_folder_total);
            title.setText(String.valueOf(mMainFolderTotalCache[1]));
        } else {
            mQQ.setVisibility(View.GONE);
        }
        if (mIsShareExist) {
            mShare.setVisibility(View.VISIBLE);
            TextView title = (TextView) mShare.findViewById(R.id.main_folder_total);
            title.setText(String.valueOf(mMainFolderTotalCache[3]));
        } else {
            mShare.setVisibility(View.GONE);
        }
        TextView title = (TextView) mFav.findViewById(R.id.main_folder_total);
        title.setText(String.valueOf(mMainFolderTotalCache[2]));

        title = (TextView) mDownloads.findViewById(R.id.main_folder_total);
        title.setText(String.valueOf(mMainFolderTotalCache[4]));

        title = (TextView) mDownloads2line.findViewById(R.id.main_folder_total);
        title.setText(String.valueOf(mMainFolderTotalCache[4]));
        //display the download layout or the download_2 layout
        if (!mIsQQExist || !mIsWechatExist || !mIsShareExist) {
            //some of the other folders are missing, use the first style
            mDownloads.setVisibility(View.VISIBLE);
            mMainFolder2Layout.setVisibility(View.GONE);
        } else {
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                mDownloads.setVisibility(View.GONE);
                mMainFolder2Layout.setVisibility(View.VISIBLE);
            } else {
                mDownloads.setVisibility(View.VISIBLE);
                mMainFolder2Layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tries targets in a fixed priority: the first flag's action, then a launch intent for
     * PRIVACY_ZONE_PKG_NAME, then the third flag's action. The last branch requests a launch
     * intent for NUBIA_PRIVACY_SPACE_PKG_NAME. getLaunchIntentForPackage returns null when no
     * launchable activity exists, and any exception from starting it is caught and logged.
     */
    private void startPrivacyZone() {
        StatisticsInterface.sendEvent("event_click_local_filelist", "event_click_local_filelist", "local_filelist_click", "privacy_space");
        if (mIsHeartyServiceExist) {
            startHeartyServiceByAction("com.talletia.heartyservice.intent.action.startActivity.PRIVACY_START");
        } else if (mIsHeartyServiceOverseasExist) {
            try {
                PackageManager packageManager = mActivity.getApplicationContext().getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(PRIVACY_ZONE_PKG_NAME);
                startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, "startPrivacyZone Exception e=" + e);
            }
        } else if (mIsNubiaPrivacySpaceExist) {
            startHeartyServiceByAction("cn.dradaria.privacyspace.intent.action.startActivity.PRIVACY_LOGIN");
        } else {
            try {
                PackageManager packageManager = mActivity.getApplicationContext().getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(NUBIA_PRIVACY_SPACE_PKG_NAME);
                startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, "startPrivacyZone Exception e=" + e);
            }
        }
    }

    /**
     * Starts an implicit intent carrying only an action; if nothing resolves, the exception is
     * logged and the click has no visible effect.
     */
    private void startHeartyServiceByAction(String action) {
        try {
            Intent intent = new Intent();
            intent.setAction(action);
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "startHeartyServiceByAction Exception e=" + e);
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume() ===begin===");
        super.onResume();
        resumeData();
    }

    /**
     * Runs on every resume. The permission helper both checks and requests, and data loads only
     * when it reports true, so the first resume after a fresh install may show no data until the
     * next resume.
     */
    public void resumeData() {
        if (mActivity == null) {
            return;
        }
        mIsRequestPermission = ActivityUtils.checkAndRequestPermission(mActivity);
        if (mIsRequestPermission) {
            // Storage roots are re-read before refreshData so the local list and storage bar use
            // current mount points.
            StorageDevice.initStorageDevice(FileMgrAppImpl.getApplication().getAndroidContext());
            refreshData();
            DifferenceAreaInterface.initCloudItem(mActivity, mView);
        }
    }

    /**
     * Queues five independent background tasks; their handlers run in whatever order the tasks
     * finish, and each one updates only its own views.
     */
    public void refreshData() {
        if(mActivity == null) {
            return;
        }
        getTotalTask();
        initHeartyServiceView();
        initMainFolderView();
        getLocalTask();
        getStorageInfo();
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Runs on the main thread, so the Handlers inside the tasks it creates bind to the main
     * looper. Counts reload only after permission was granted, storage roots are always re-read,
     * and the local list reloads only while the fragment is attached.
     */
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only these six actions trigger a reload; any other broadcast that matches the filter
            // is ignored here.
            if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED) || action.equals(Intent.ACTION_MEDIA_REMOVED) || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL) || action.equals(Intent.ACTION_MEDIA_EJECT) || action.equals(Intent.ACTION_MEDIA_MOUNTED) || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                if (mIsRequestPermission) {
                    getTotalTask();
                }
                StorageDevice.initStorageDevice(context);
                if (isAdded()) {
                    getLocalTask();
                }
            }
        }
    };

    /**
     * The "file" data scheme is required because these media broadcasts carry a file URI; without
     * it the filter would not match them. The receiver is registered as exported so system media
     * broadcasts can reach it.
     */
    private void registerReceiver() {
        IntentFilter inFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        inFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        inFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        inFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        inFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        inFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        inFilter.addAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        inFilter.addDataScheme("file");
        mActivity.getApplicationContext().registerReceiver(mScanReceiver, inFilter, Context.RECEIVER_EXPORTED_UNAUDITED);
    }

    /**
     * For the APK category the count is package files found by the cursor query plus installed
     * apps, for example 12 files and 40 installed apps give 52; every other type uses the cursor
     * count alone.
     */
    private int getTotal(DataService.ViewType viewType) {
        int total = 0;
        if (viewType == DataService.ViewType.VIEW_APK) {
            total = DataService.getTotalCursor(mActivity.getApplicationContext(), viewType);
            total += ApkUtils.getInstalledApkTotal(mActivity.getApplicationContext());
        } else {
            total = DataService.getTotalCursor(mActivity.getApplicationContext(), viewType);
        }
        return total;
    }

    /**
     * One instance per category; mIdIndex is both the totalCache slot and the grid child position
     * whose count label is updated.
     */
    private class getTotal implements Runnable {
        private DataService.ViewType mViewType;
        private int mIdIndex;

        public getTotal(DataService.ViewType viewType, int index) {
            mViewType = viewType;
            mIdIndex = index;
        }

        /**
         * Created when the task is constructed on the calling thread, so messages are handled on
         * that thread's looper. getChildAt counts visible children, and if the child is absent the
         * resulting exception is caught and printed.
         */
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!isAdded()) {
                    return;
                }
                try {
                    View view = mClassGridview.getChildAt(msg.arg1);
                    TextView title = (TextView) view.findViewById(R.id.main_grid_total);
                    title.setText(String.valueOf(msg.arg2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        /**
         * Skips the UI message when the total matches the cache; a category that stays at 0 from
         * the start never gets a message from here.
         */
        public void run() {
            int total = getTotal(mViewType);
            if (totalCache[mIdIndex] != total) {
                Log.d(TAG, "getTotalTask runOnUiThread" + mIdIndex);
                totalCache[mIdIndex] = total;
                Message msg = handler.obtainMessage();
                msg.arg1 = mIdIndex;
                msg.arg2 = total;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * The index i walks mTypes in step, keeping each task's slot aligned with its grid position.
     */
    private void getTotalTask() {
        int i = 0;
        for (DataService.ViewType item : mTypes) {
            DataLoader.getInstance().addExecuteTask(new getTotal(item, i));
            i++;
        }
    }

    /**
     * Three types start DownloadCategoryActivity directly, without a title extra and outside the
     * try block, and return early. The rest pick a target activity and title, then fall through to
     * the shared launch below.
     */
    private void onClassificationGridviewItemClick(DataService.ViewType type) {
        if (!ActivityUtils.isPermissionGranted(mActivity)) {
            return;
        }
        int resId = R.string.app_name;
        Class<?> activity = null;
        if (type == DataService.ViewType.VIEW_WE_CHAT) {
            StatisticsInterface.sendEvent("event_click_cata_wechat", "event_click_category_Item", "Category", "10");
            Intent i = new Intent(mActivity.getApplicationContext(), DownloadCategoryActivity.class);
            i.putExtra("view_type", type.ordinal());
            startActivity(i);
            return;
        } else if (type == DataService.ViewType.VIEW_QQ) {
            StatisticsInterface.sendEvent("event_click_cata_qq", "event_click_category_Item", "Category", "9");
            Intent i = new Intent(mActivity.getApplicationContext(), DownloadCategoryActivity.class);
            i.putExtra("view_type", type.ordinal());
            startActivity(i);
            return;
        } else if (type == DataService.ViewType.VIEW_FAV) {
            resId = R.string.grid_fav;
            StatisticsInterface.sendEvent("event_click_cata_fav", "event_click_category_Item", "Category", "8");
            activity = FileListActivity.class;
        } else if (type == DataService.ViewType.VIEW_ALBUM) {
            resId = R.string.grid_pic;
            StatisticsInterface.sendEvent("event_click_cata_pic", "event_click_category_Item", "Category", "1");
            activity = PictureActivity.class;
        } else if (type == DataService.ViewType.VIEW_VIDEO) {
            resId = R.string.grid_video;
            StatisticsInterface.sendEvent("event_click_cata_video", "event_click_category_Item", "Category", "3");
            activity = VideoActivity.class;
        } else if (type == DataService.ViewType.VIEW_DOWNLOAD) {
            StatisticsInterface.sendEvent("event_click_cata_download", "event_click_category_Item", "Category", "7");
            activity = DownloadActivity.class;
        } else if (type == DataService.ViewType.VIEW_SHARE) {
            Intent i = new Intent(mActivity.getApplicationContext(), DownloadCategoryActivity.class);
            i.putExtra("view_type", type.ordinal());
            startActivity(i);
            return;
        } else if (type == DataService.ViewType.VIEW_DOC) {
            StatisticsInterface.sendEvent("event_click_cata_doc", "event_click_category_Item", "Category", "4");
            activity = DocumentActivity.class;
        } else if (type == DataService.ViewType.VIEW_APK) {
            StatisticsInterface.sendEvent("event_click_cata_apk", "event_click_category_Item", "Category", "6");
            activity = ApkActivity.class;
        } else if (type == DataService.ViewType.VIEW_MUSIC) {
            resId = R.string.grid_music;
            StatisticsInterface.sendEvent("event_click_cata_music", "event_click_category_Item", "Category", "2");
            activity = FileListCursorActivity.class;
        } else {
            resId = R.string.grid_zip;
            StatisticsInterface.sendEvent("event_click_cata_zip", "event_click_category_Item", "Category", "5");
            activity = FileListCursorActivity.class;
        }
        // Download, document and APK keep the default app_name title because they do not change
        // resId.
        Intent i = new Intent(mActivity.getApplicationContext(), activity);
        i.putExtra("view_type", type.ordinal());
        i.putExtra("title_res_id", getString(resId));
        try {
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes the home button and does nothing else, so no parent navigation happens here.
        if (item.getItemId() == android.R.id.home) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses the same 1.5 threshold as initColumns, but computed from dp sizes, then recomputes the
     * download tile layout because it depends on mOrientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        float ratio = (float) newConfig.screenWidthDp / newConfig.screenHeightDp;
        if (ratio > 1.5) {
            mClassGridview.setNumColumns(mLandscapeNumber);
            mClassAdapter.setMinimumHeight(mLandscapeHeight);
            mOrientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            mClassGridview.setNumColumns(mPortraitNumber);
            mClassAdapter.setMinimumHeight(mPortraitHeight);
            mOrientation = Configuration.ORIENTATION_PORTRAIT;
        }
        updateMainFolderLayout();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Unregisters from the same application context used in registerReceiver; an exception, such
     * as from an unregistered receiver, is logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            mActivity.getApplicationContext().unregisterReceiver(mScanReceiver);
        } catch (Exception e) {
            Log.e(TAG, "onPause() java.lang.Exception e=" + e);
        }
    }

    //start the main folder task
    private class checkMainFolderTask implements Runnable {
        /**
         * Handler fields in these task classes bind to the looper of the thread that creates the
         * task; here that is the UI thread via refreshData.
         */
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(!isAdded()) {
                    return;
                }
                updateMainFolderLayout();
            }
        };

        /**
         * Sets each presence flag and its count slot, then always sends the message so the tiles
         * refresh. Favourites respect the show-hidden setting, and downloads (slot 4) are counted
         * on every run.
         */
        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            if (FileUtils.isInstallPackage(WE_CHAT_PKG_NAME)) {
                mIsWechatExist = true;
                mMainFolderTotalCache[0] = DownloadUtils.getInstance().getDownloadTotal(mActivity.getApplicationContext(), DownloadUtils.WE_CHAT_SUB_DIRS);
            }
            if (FileUtils.isInstallPackage(QQ_PKG_NAME)) {
                mIsQQExist = true;
                mMainFolderTotalCache[1] = DownloadUtils.getInstance().getDownloadTotal(mActivity.getApplicationContext(), DownloadUtils.QQ_SUB_DIRS);
            }
            // Either of the two share packages is enough to show the share tile, and its count
            // comes from the share folder path that DownloadUtils reports.
            if (FileUtils.isInstallPackage(SHARE_PKG_NAME) || FileUtils.isInstallPackage(REDMAGIC_SHARE_PKG_NAME)) {
                mIsShareExist = true;
                mMainFolderTotalCache[3] = DownloadUtils.getInstance().getDownloadTotal(mActivity.getApplicationContext(), DownloadUtils.getInstance().getZTESharePath());
            }
            boolean showHidden = FileMgrConfig.getInstance().getShowHidden();
            mMainFolderTotalCache[2] = FileMgrDBHelper.getInstance().getFavTotal(showHidden);
            mMainFolderTotalCache[4] = DownloadUtils.getInstance().getDownloadTotal(mActivity.getApplicationContext());
            handler.sendMessage(msg);
        }
    }

    //start the privacy zone task
    private class checkHeartyServiceTask implements Runnable {
        /**
         * The privacy tile is hidden only when none of the three packages was found; the click
         * listener is attached each time the tile is shown.
         */
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(!isAdded()) {
                    return;
                }
                if (!mIsHeartyServiceExist && !mIsHeartyServiceOverseasExist && !mIsNubiaPrivacySpaceExist) {
                    mPrivacy.setVisibility(View.GONE);
                } else {
                    mPrivacy.setVisibility(View.VISIBLE);
                    mPrivacy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startPrivacyZone();
                        }
                    });
                }
            }
        };

        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            if (FileUtils.isInstallPackage(HEARTY_SERVICE_PKG_NAME)) {
                mIsHeartyServiceExist = true;
            }
            if (FileUtils.isInstallPackage(PRIVACY_ZONE_PKG_NAME)) {
                mIsHeartyServiceOverseasExist = true;
            }
            if (FileUtils.isInstallPackage(NUBIA_PRIVACY_SPACE_PKG_NAME)) {
                mIsNubiaPrivacySpaceExist = true;
            }
            handler.sendMessage(msg);
        }
    }

    ///local dir
    private class setLocalItemTask implements Runnable {
        /**
         * A null obj, meaning the build failed, leaves the list unchanged.
         */
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(!isAdded()) {
                    return;
                }
                if (msg.obj != null) {
                    List list = (List) msg.obj;
                    mLocalAdapter.addData(list);
                }
            }
        };

        /**
         * The finally block sends the message even when setTopLData throws, so the handler always
         * runs, with a null list on failure.
         */
        public void run() {
            List list = null;
            Message msg = handler.obtainMessage();
            try {
                list = setTopLData();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                msg.obj = list;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Builds one map per storage root with keys "title", "size", "icon" and "path", in the order
     * phone, dual, SD card, then each mounted OTG device. FileLocalAdapter.getPath reads the
     * "path" key back on click.
     */
    private List<Map<String, ?>> setTopLData() {
        List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();
        String phonePath = StorageDevice.getPhonePath();
        if (phonePath != null) {
            Log.d(TAG, "settopLData() add phone dir=" + phonePath);
            Map data = new HashMap<String, Drawable>();
            data.put("title", getString(R.string.name_phone));
            // The phone row's total goes through getFormatEmmcSize; the SD and OTG rows use plain
            // getFormatSize.
            data.put("size", getPhoneInfo(phonePath));
            data.put("icon", getResources().getDrawable(R.drawable.phone_android));
            data.put("path", phonePath);
            list.add(data);
        }
        String dualPath = StorageDevice.getDualPath();
        if (dualPath != null) {
            Log.d(TAG, "settopLData() add dual dir=" + dualPath);
            Map data = new HashMap<String, Drawable>();
            data.put("title", getString(R.string.dual_drive));
            data.put("size", getDualDirInfo());
            data.put("icon", getResources().getDrawable(R.drawable.duplicator));
            data.put("path", dualPath);
            if (mDualNum > 0) {
                list.add(data);
            }
        }

        String sdPath = StorageDevice.getSDPath();
        // An SD or OTG path that is known but not mounted is left out.
        if (sdPath != null && StorageDevice.isMounted(sdPath)) {
            Log.d(TAG, "settopLData() add sd dir=" + sdPath);
            Map data = new HashMap<String, Drawable>();
            data.put("title", getString(R.string.name_sd));
            data.put("size", getDirInfo(sdPath));
            data.put("icon", getResources().getDrawable(R.drawable.sd_card));
            data.put("path", sdPath);
            list.add(data);
        }
        ArrayList<String> otgArrayList = StorageDevice.getOTGInfo();
        if (otgArrayList != null && otgArrayList.size() > 0) {
            for (int i = 0; i < otgArrayList.size(); i++) {
                String path = otgArrayList.get(i);
                if (StorageDevice.isMounted(path)) {
                    Map data = new HashMap<String, Drawable>();
                    data.put("title", StorageDevice.getOTGDescriptionName(path));
                    data.put("size", getDirInfo(path));
                    data.put("icon", getResources().getDrawable(R.drawable.storage_devices));
                    data.put("path", path);
                    list.add(data);
                }
            }
        }
        return list;
    }

    /**
     * Replaces mApplications with the returned list each call and uses its size as both mDualNum
     * and the displayed count; if no slice comes back, the displayed count is "0".
     */
    private String getDualDirInfo() {
        mApplications = new ArrayList<ApplicationInfo>();
        DoubleLayUtils doubleLayUtils = new DoubleLayUtils(mActivity.getApplicationContext());
        ParceledListSlice<ApplicationInfo> slice = doubleLayUtils.getInstalledApplications(33280, 999);
        String size = "0";
        if (slice != null) {
            mApplications.addAll(slice.getList());
            mDualNum = mApplications.size();
            size = Integer.toString(mApplications.size());
        }
        return getString(R.string.dual_info, size);
    }

    /**
     * Shows usable space, which can be smaller than free space, against the total size of the
     * filesystem holding path.
     */
    private String getDirInfo(String path) {
        File file = new File(path);
        long sizeTotal = file.getTotalSpace();
        long sizeAvail = file.getUsableSpace();
        String sizeInfo = getString(R.string.space_info, FileUtils.getFormatSize(sizeAvail), FileUtils.getFormatSize(sizeTotal));
        return sizeInfo;
    }

    /**
     * Same as getDirInfo except the total is formatted with getFormatEmmcSize, which takes a
     * context, unlike plain getFormatSize.
     */
    private String getPhoneInfo(String path) {
        File file = new File(path);
        long sizeTotal = file.getTotalSpace();
        long sizeAvail = file.getUsableSpace();
        String sizeInfo = getString(R.string.space_info, FileUtils.getFormatSize(sizeAvail), FileUtils.getFormatEmmcSize(mActivity.getApplicationContext(), sizeTotal));
        return sizeInfo;
    }

    /**
     * Queues a rebuild of the storage root list; called from refreshData and from the media
     * receiver.
     */
    private void getLocalTask() {
        DataLoader.getInstance().addExecuteTask(new setLocalItemTask());
    }

    /**
     * Bound in onCreateView and written only by getStorageTask's handler.
     */
    private ProgressBar mStorageProgressBar;
    private TextView mStorageInfo;
    private TextView mStorageAnalysis;

    /**
     * Sends a statistics event, then opens the system internal storage settings screen; a missing
     * activity is caught and printed.
     */
    private View.OnClickListener mOnStorageClick = new View.OnClickListener() {
        public void onClick(View v) {
            StatisticsInterface.sendEvent("event_click_storage_analysis", "event_click_storage_analysis", null, null);
            final Intent intent = new Intent();
            intent.setAction("android.settings.INTERNAL_STORAGE_SETTINGS");
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sums the phone and mounted SD storage in the background and hands the totals to the UI
     * through a Bundle.
     */
    private class getStorageTask implements Runnable {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!isAdded()) {
                    return;
                }
                if (msg.getData() == null) {
                    return;
                }
                long used = msg.getData().getLong("used");
                long total = msg.getData().getLong("total");
                String path = msg.getData().getString("path");
                String usedStr = FileUtils.getFormatSize(used);
                String totalStr = FileUtils.getFormatSize(total);
                String storageInfo = getString(R.string.space_info_storage, usedStr, totalStr);
                int progress = 0;
                // A zero total leaves progress at 0 and avoids division by zero; 28 GB used of 128
                // GB gives 28*100/128 = 21.
                if (total > 0) {
                    progress = (int) (used * 100 / total);
                }
                mStorageProgressBar.setProgress(progress);
                mStorageInfo.setText(storageInfo);
            }
        };

        /**
         * The phone total is passed through formatEmmcSize and the SD total is used raw, so the
         * two are summed on different bases.
         */
        public void run() {
            String path = StorageDevice.getPhonePath();
            long total = 0;
            long available = 0;
            if (path != null) {
                File file = new File(path);
                long sizeTotal = FileUtils.formatEmmcSize(FileMgrAppImpl.getApplication().getAndroidContext(), file.getTotalSpace());
                total += sizeTotal;
                long sizeAvail = file.getUsableSpace();
                available += sizeAvail;
                Log.d(TAG, "phone total size = " + total);
            }
            path = StorageDevice.getSDPath();
            if (path != null && StorageDevice.isMounted(path)) {
                File file = new File(path);
                long sizeTotal = file.getTotalSpace();
                total += sizeTotal;
                long sizeAvail = file.getUsableSpace();
                available += sizeAvail;
                Log.d(TAG, "sd and phone total size = " + total);
            }
            // Clamped at zero because the adjusted phone total can be smaller than the usable
            // space added to available.
            long used = total - available;
            if (used < 0)
                used = 0;
            path = StorageDevice.getPhonePath();

            Message msg = handler.obtainMessage();
            Bundle data = new Bundle();
            data.putLong("total", total);
            data.putLong("used", used);
            data.putString("path", path);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    /**
     * Queues the storage usage task whose handler fills mStorageProgressBar and mStorageInfo.
     */
    private void getStorageInfo() {
        DataLoader.getInstance().addExecuteTask(new getStorageTask());
    }
}
