/*
 * Shows the entries of one storage directory in a single-column list and lets the user browse into
 * folders, open files, select entries, and drag entries out or drop them in. The shown directory
 * is held in mCurDir, which launch and new intents, saved state, breadcrumb taps, item clicks,
 * back navigation and the media receiver can change. These paths reach the screen through doDirIn
 * or backToParentDir, which update the breadcrumb and call setData. setData runs FillDataTask,
 * which lists and sorts the directory off the UI thread and gives the rows to the adapter in
 * onPostExecute, where any scroll position saved for that directory is restored. Selection state
 * lives in the adapter, and the activity keeps the action-mode title, menu and visible rows in
 * step with it.
 */
package zte.com.cn.filer;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zte.com.cn.filer.DB.FileMgrDBHelper;
import zte.com.cn.filer.ui.FastScrollBar;
import zte.com.cn.filer.ui.MyRecyclerView;
import zte.com.cn.filer.utils.AbstractAsyncTaskExecutorUtils;
import zte.com.cn.filer.utils.ActivityUtils;
import zte.com.cn.filer.utils.FileUtils;
import zte.com.cn.filer.utils.OmaDrmUtil;
import zte.com.cn.filer.utils.RespondDragUtils;
import zte.com.cn.filer.utils.SlidingSelectionUtils;
import zte.com.cn.filer.utils.StartDragUtils;

/**
 * Implements the BaseActivity hooks (doDirIn, getCurrentDir, selection counts, menu and layout
 * updates) on top of one DirAdapter, so every selection query is answered by that adapter's select
 * list.
 */
public class DirActivity extends BaseActivity {
    public static final String TAG = "DirActivity";
    private LinearLayout mLoadingView;
    private MyRecyclerView mListView;
    private DirAdapter mAdapter;
    private BreadcrumbNavigation mBreadcrumb;
    /**
     * Directory currently shown; it can still be null after initView when no extra carried it, and
     * doResume replaces a missing or nonexistent value with the phone storage path before loading.
     */
    private String mCurDir;
    /**
     * True while FillDataTask's doInBackground is running; setData returns early while it is set,
     * and doDirIn and backToParentDir clear it first so that a running load sees false at its next
     * check and returns null.
     */
    private boolean mIsRunningFillDataTask = false;
    public static final String INTENT_FROM_MAIN = "from_main";
    /**
     * When set, back navigation finishes the activity on reaching this directory (compared
     * ignoring case) instead of walking up to the storage root.
     */
    private String mFromMainDir;
    /**
     * Created on the first setData with a pool size of 1 and reused for every later load;
     * onDestroy releases it.
     */
    private FillDataTask mFileDataTask;
    private FileMgrDBHelper mDbHelper;
    /**
     * False from setData until the task posts its result or is cancelled; the delayed runnable in
     * setData reads it so the loading view only appears when a load takes longer than 130 ms.
     */
    private boolean mIsLoaded = false;
    private GridLayoutManager mGridLayoutManager;

    private Handler mHandler = new Handler();

    /**
     * On any media removal, eject, mount or unmount, refreshes storage info and reloads mCurDir;
     * when mCurDir lies under an SD or OTG path that is no longer mounted, it also triggers back
     * handling so the screen leaves the vanished volume.
     */
    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Storage paths must be refreshed before the prefix and mounted checks below, which
            // read StorageDevice state.
            StorageDevice.initStorageDevice(context);
            Log.d(TAG, "mScannerReceiver:run() mCurDir=" + mCurDir);
            doDirIn(mCurDir);
            String sdPath = StorageDevice.getSDPath();
            String otgPath = StorageDevice.getOTGPath();
            if ((sdPath != null && mCurDir != null && mCurDir.startsWith(sdPath) && !StorageDevice.isMounted(sdPath))
                    || (otgPath != null && mCurDir != null && mCurDir.startsWith(otgPath) && !StorageDevice.isMounted(otgPath))) {
                mCurDir = sdPath;
                onBackPressed();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        // Storage device info is initialised here only when the launching intent lacks an extra
        // keyed by this class's name.
        if (!getIntent().hasExtra(DirActivity.class.getName())){
            StorageDevice.initStorageDevice(getApplicationContext());
        }

        mViewType = DataService.ViewType.VIEW_ALL;
        mFromMainDir = getIntent().getStringExtra(INTENT_FROM_MAIN);

        // Must run before any load, because it creates the adapter and breadcrumb that updateTitle
        // and setData use.
        initDirView();

        mCurDir = getIntent().getStringExtra("dir_path_init");
        StorageDevice.setOtgPath(mCurDir);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media broadcasts carry file: URIs, and a filter with actions but no data scheme does not
        // match intents that carry data, so without this the receiver would get none of them.
        intentFilter.addDataScheme("file");
        // Registered on the application context, so onDestroy must unregister from that same
        // context.
        getApplicationContext().registerReceiver(mScannerReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        mDbHelper = FileMgrDBHelper.getInstance();
        mIsShowFavCorner = true;

        initRespondDragListener();

        initDragDropListener();
    }

    /**
     * Lets the list act as a drop target and maps a drop position to the path of the adapter row
     * under it.
     */
    private void initRespondDragListener() {
        RespondDragUtils.getInstance().respondDrag(mListView);
        // 获得拖拽的位置
        RespondDragUtils.getInstance().setOnDropLocationListener(new RespondDragUtils.OnDragDropLocationListener() {
            @Override
            public String getPath(int position) {
                return mAdapter.getFilePath(position);
            }
        });
    }

    /**
     * Copies dropped files into the folder row they were dropped on, or into mCurDir when no row
     * path is given, then opens that folder; a non-directory target or one that is itself among
     * the dragged paths is ignored, so a folder cannot be copied into itself.
     */
    private void initDragDropListener() {
        // 拖拽完成后将文件复制到目标目录
        RespondDragUtils.getInstance().setOnDragDropListener(new RespondDragUtils.OnDragDropListener() {
            @Override
            public void onDragDropListener(List<String> dragFile, String dropLocation, boolean isFavEnter) {
                if (dropLocation == null) {
                    dropLocation = getCurrentDir();
                }
                if (dropLocation == null) {
                    return;
                }
                if (new File(dropLocation).isDirectory() && !dragFile.contains(dropLocation)) {
                    startCopy(dragFile, dropLocation);
                    doDirIn(dropLocation);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // Saves the scroll position for mCurDir so it can be restored when this directory loads
        // again.
        setOldItemPosition();
        // Clearing the intent makes the next doResume pass null to handleIntent, so the launch
        // extra is not applied again and the current directory survives pause and resume.
        setIntent(null);
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
        // Stored so the onResume that follows handles the new intent through handleIntent.
        setIntent(intent);
        if (intent != null && intent.getStringExtra("dir_path_init") != null) {
            mCurDir = intent.getStringExtra("dir_path_init");
            Log.d(TAG, "onNewIntent mCurDir = " + mCurDir);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        doResume();
    }

    /**
     * Order matters: handleIntent may change mCurDir first, then the result is validated, a
     * missing directory falls back to phone storage, and the directory is loaded only when the
     * permission check passes.
     */
    private void doResume() {
        Intent intent = getIntent();
        handleIntent(intent);

        String deCodeFileStr = FileUtils.getSecurePath(mCurDir);
        if (deCodeFileStr == null || !(new File(deCodeFileStr).exists())) {
            // Only a run launch gets the not-exist toast; other launches fall back to phone
            // storage silently.
            if (intent != null && Intent.ACTION_RUN.equalsIgnoreCase(intent.getAction())) {
                Log.d(TAG, "file item not exit");
                Toast.makeText(this, R.string.file_item_not_exist, Toast.LENGTH_LONG).show();
            }
            mCurDir = StorageDevice.getPhonePath();
        }
        StorageDevice.setOtgPath(mCurDir);

        // No load happens here when the check fails; a denial reported for request code 500
        // finishes the activity in onRequestPermissionsResult.
        if (ActivityUtils.checkAndRequestPermission(this)){
            doDirIn(mCurDir);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Permission results for request 500 can also arrive as an activity result; they are
        // forwarded with the extras' arrays, or empty arrays when data is null, and empty arrays
        // never finish the activity.
        if (requestCode == 500){
            if (resultCode == RESULT_OK){
                onRequestPermissionsResult(requestCode,
                        data != null ? data.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"): new String[0],
                        data!= null? data.getIntArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"):new int[0]);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 500) {
            // Only the first result is checked; if it is not granted the activity finishes,
            // because the list cannot be read without it.
            if (grantResults != null && grantResults.length > 0
                    && PackageManager.PERMISSION_GRANTED != grantResults[0]) {
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Any intent with an action and a dir_path_init extra sets mCurDir and leaves selection mode;
     * only when mCurDir is still null does a run intent's data URI get resolved through the media
     * store.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Log.d(TAG, "handleIntent() action=" + action + ", mCurDir=" + mCurDir);
        if (action != null) {
            String path = intent.getStringExtra("dir_path_init");
            // Leaving selection mode first keeps items selected in one directory from carrying
            // over into another.
            if (isSelectedMode()) {
                leaveActionMode();
            }
            if (path != null && path != mCurDir) {
                mCurDir = path;
                Log.d(TAG, "handleIntent() mCurDir=" + mCurDir);
            }
        }

        if (mCurDir != null){
            return;
        }

        if (action != null && action.equalsIgnoreCase(Intent.ACTION_RUN)) {

            if (intent.getData()!= null) {
                String sourceFilePath = "";
                Cursor cursor = null;

                try {
                    Uri data = intent.getData();
                    String path = data.getPath();
                    // The last path segment of the URI is taken as the media id; for a data path
                    // ending in /files/42 the id is 42.
                    String id = path.substring(path.lastIndexOf("/") + 1);
                    cursor = DataService.getCursorById(getApplicationContext(), id);
                    if (cursor != null && cursor.moveToFirst()) {
                        // The _data column holds the file system path of that media row.
                        sourceFilePath = cursor.getString(cursor.getColumnIndex("_data"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                if (!handlePath(sourceFilePath)) {
                    Log.d(TAG, "handleIntent() no path in Intent's data area!");
                    Log.d(TAG, "handleIntent() handle the path in Extra(dir_path_init)! ret=" + handlePath(mCurDir));
                }
            }
        }
    }

    /**
     * Returns true for every non-null path: a missing path only shows a toast and leaves mCurDir
     * unchanged, a directory becomes mCurDir, and a file selects its parent, so a path ending in
     * /DCIM/a.jpg opens its DCIM folder.
     */
    private boolean handlePath(String path) {
        if (path != null) {
            String encodePath = FileUtils.getSecurePath(path);
            File file = new File(encodePath);
            if (!file.exists()) {
                Log.d(TAG, "handlePath() " + encodePath + " is not exists! parent=" + file.getParent());
                Toast.makeText(this, R.string.file_item_not_exist, Toast.LENGTH_LONG).show();
            } else if (file.isDirectory()) {
                mCurDir = encodePath;
            } else {
                mCurDir = file.getParent();
            }

            return true;
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, so the call is guarded.
            getApplicationContext().unregisterReceiver(mScannerReceiver);
        } catch (Exception e) {
            Log.e(TAG, "onPause() Exception ex=" + e);
        }
        if (mAdapter != null) {
            mAdapter.clearData();
        }
        mSelectedDirNum = 0;
        // Releases the shared image loader pool and the fill task so no background work outlives
        // the activity.
        AsyncImageLoader.getInstance().releasePool();
        cancelSetData();
        super.onDestroy();
    }

    /**
     * Builds the list with a one-column grid and wires breadcrumb navigation, item clicks and long
     * clicks, sliding selection and drag start, all of which map adapter positions to file paths.
     */
    private void initDirView() {
        mListView = (MyRecyclerView) findViewById(R.id.dir_list);
        mGridLayoutManager = new GridLayoutManager(this,1);
        if (mListView != null) {
            mListView.setLayoutManager(mGridLayoutManager);
            mAdapter = new DirAdapter(R.layout.file_list_item);
            // Stable ids let the list keep row identity when selection changes trigger range
            // updates.
            mAdapter.setHasStableIds(true);
            mListView.setAdapter(mAdapter);
        }
        mBreadcrumb = (BreadcrumbNavigation) findViewById(R.id.breadcrumb_title_path);
        // A breadcrumb tap leaves selection mode before navigating so selections stay tied to one
        // directory.
        mBreadcrumb.setOnListion(new BreadcrumbNavigation.Delegate() {
            @Override
            public void breadCrumbPath(String path) {
                if (isSelectedMode()){
                    leaveActionMode();
                }
                doDirIn(path);
            }
        });
        mAdapter.setOnItemClickListener(new FileListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String path = mAdapter.getFilePath(position);
                if (path == null) {
                    return;
                }

                // Saves the scroll position before leaving, so returning to this directory
                // restores where the user was.
                setOldItemPosition();
                File file = new File(path);
                // In selection mode a tap toggles selection for both files and folders instead of
                // opening them.
                if (mAdapter.isSelectMode()) {
                    handleSelect(path, view);
                } else if (file.isDirectory()) {
                    initDirView();
                    doDirIn(path);
                } else {
                    openFile(path);
                }
            }
        });
        mAdapter.setOnItemLongClickListener(new FileListAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                String path = mAdapter.getFilePath(position);
                if (path == null) {
                    return;
                }
                // The first long press enters action mode, selects the item and marks it as the
                // long-clicked row; a later long press on an already selected row, outside the two
                // restricted Android data and obb directories, starts dragging the whole
                // selection.
                if (!mAdapter.isSelectMode()) {
                    setOldItemPosition();
                    startActionMode();
                    handleSelect(path, view);
                    mAdapter.setLongClickItem(position);
                } else {
                    if (!path.toLowerCase().equals("/storage/emulated/0/android/data")
                        && !path.toLowerCase().equals("/storage/emulated/0/android/obb") && getSelectedItem().contains(path)){
                        ImageView imageView = view.findViewById(R.id.file_list_icon);
                        StartDragUtils.getInstance().initDrag(view, getSelectedItem(), imageView, path, mListView.getDeviceId());
                    }
                }
            }
        });
        mListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Any relayout clears the long-click mark, with -1 meaning no row.
                mAdapter.setLongClickItem(-1);
            }
        });
        // Sliding selection works by position, while selection is keyed by path, so every callback
        // converts a position to its path and skips rows that have none.
        mListView.getSlidingSelectionUtils().setOnSlidingSelectionListener(new SlidingSelectionUtils.OnSlidingSelectionListener() {
            @Override
            public boolean getSelectedMode() {
                return mAdapter.isSelectMode();
            }

            @Override
            public boolean getSelectState(int position) {
                String path = mAdapter.getFilePath(position);
                return path != null && getSelectedItem().contains(path);
            }

            @Override
            public void addSelectState(int position) {
                String path = mAdapter.getFilePath(position);
                if (path != null) {
                    mAdapter.addSelectItem(path);
                }
            }

            @Override
            public void removeSelectState(int position) {
                String path = mAdapter.getFilePath(position);
                if (path != null) {
                    mAdapter.removeSelectItem(path);
                }
            }

            @Override
            public void updateView() {
                updateActionModeTitle();
                updateActionModeMenu();
            }

            @Override
            public void setExpanded() {
                if (mAppBarLy != null) {
                    // Collapses the app bar during a sliding selection.
                    mAppBarLy.setExpanded(false, true);
                }
            }

            @Override
            public String getPath(int position) {
                return mAdapter.getFilePath(position);
            }

            @Override
            public ArrayList<String> getSelectedItem() {
                return  mAdapter.getSelectList();
            }
        });
        mListView.setOnStartDragListener(new MyRecyclerView.OnStartDragListener() {
            @Override
            public void onStartDrag(int position, View itemView) {
                String path = mAdapter.getFilePath(position);
                if (path == null) {
                    return;
                }
                // The two restricted Android data and obb directories can never be dragged.
                if (!path.toLowerCase().equals("/storage/emulated/0/android/data") &&
                        !path.toLowerCase().equals("/storage/emulated/0/android/obb")) {
                    ImageView imageView = itemView.findViewById(R.id.file_list_icon);
                    StartDragUtils.getInstance().initDrag(itemView, getSelectedItem(), imageView, path, mListView.getDeviceId());
                }
            }
        });
    }
    @Override
    public void initContentView() {
        // Inflates the directory list layout into the root layout from BaseActivity; nothing is
        // inflated when that root is missing.
        super.initTitleView(getString(R.string.name_phone),null,true,true,false);
        if (mRootCoordinatorLy == null) {
            Log.w(TAG, "initContentView, mRootCoordinatorLy is null !!!");
            return;
        }
        getLayoutInflater().inflate(R.layout.dir_list, mRootCoordinatorLy, true);
    }
    /**
     * Toggles one path in the adapter's selection and updates that row's checkbox directly instead
     * of rebinding; the title and menu are refreshed even when the path is null.
     */
    private void handleSelect(String path, View view) {
        List<String> list = mAdapter.getSelectList();
        if (path != null) {
            if (list != null && list.contains(path)) {
                mAdapter.removeSelectItem(path);
                mAdapter.setCheckBoxVisibility(view, false);
            } else {
                mAdapter.addSelectItem(path);
                mAdapter.setCheckBoxVisibility(view, true);
            }
        } else {
            Log.e(TAG, "handleSelect() path is NULL!");
        }
        updateActionModeTitle();
        updateActionModeMenu();
    }

    @Override
    public void markAllPath() {
        if (mAdapter == null) {
            return;
        }
        // Acts as a toggle: with 10 rows and all 10 selected, everything is cleared; with 7
        // selected, every row is added.
        if (mAdapter.getSelectListSize() == mAdapter.getItemCount()) {
            mAdapter.clearSelectList();
            updateActionModeTitle();
            updateActionModeMenu();
            updateSelectionData(true);
        } else {
            // Adding every item runs on a worker thread, and the title, menu and row updates are
            // posted back to the UI thread.
            new Thread() {
                @Override
                public void run() {
                    mAdapter.addAllSelectItem();
                    DirActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mAdapter == null) {
                                return;
                            }
                            updateActionModeTitle();
                            updateActionModeMenu();
                            updateSelectionData(true);
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Chooses which empty-state layout mNoFileLayout refers to and hides the other one; it runs on
     * every setLoading so it follows mCurDir, and it returns early while mCurDir is null.
     */
    private void initLoadingAndNoFileView() {
        if (mCurDir == null){
            return;
        }
        // Lower-casing makes any letter case of the two restricted directories match.
        if (mCurDir.toLowerCase().equals("/storage/emulated/0/android/data") || mCurDir.toLowerCase().equals("/storage/emulated/0/android/obb")){
            // These directories get a restricted empty view whose portrait and landscape buttons
            // open the system file browser instead.
            mNoFileLayout = (LinearLayout) findViewById(R.id.no_file_restricted_layout);
            findViewById(R.id.no_file_layout).setVisibility(View.GONE);
            findViewById(R.id.port_view_in_file_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToFiles();
                }
            });
            findViewById(R.id.land_view_in_file_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToFiles();
                }
            });
        } else {
            mNoFileLayout = (LinearLayout) findViewById(R.id.no_file_layout);
            findViewById(R.id.no_file_restricted_layout).setVisibility(View.GONE);
        }
        mLoadingView = (LinearLayout) findViewById(R.id.dir_loading_view);
        TextView loadingTextView = (TextView) mLoadingView.findViewById(android.R.id.message);
        loadingTextView.setText(R.string.loading);
    }

    /**
     * Opens the system documents UI on the Android data document, or on obb when that directory is
     * shown; any failure to start it shows a toast instead of crashing.
     */
    private void goToFiles(){
        Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3AAndroid%2Fdata");
        if (mCurDir.toLowerCase().equals("/storage/emulated/0/android/obb")) {
            uri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3AAndroid%2Fobb");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setComponent(new ComponentName("com.android.documentsui", "com.android.documentsui.files.FilesActivity"));
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG,"goToFiles ActivityNotFoundException");
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG,"goToFilesException");
            Toast.makeText(this, R.string.open_installed_apk_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides or shows the loading view; once loading ends, the empty-state layout is shown only
     * when the adapter has no rows.
     */
    public void setLoading(boolean loading) {
        Log.v(TAG,"setLoading val = " + loading);
        initLoadingAndNoFileView();
        mLoadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (!loading) {
            mNoFileLayout.setVisibility(mAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            updateNoFileLayout();
        }
    }

    /**
     * Returns true when back was handled, either by finishing or by moving up one level; it
     * returns false for a null or relative mCurDir, and doOnBackPressed then falls through to the
     * default back behaviour.
     */
    private boolean doDirBack() {
        Log.d(TAG, "doDirBack() mCurDir=" + mCurDir);
        if (mCurDir == null) {
            return false;
        }

        if (mFromMainDir != null) {
            Log.d(TAG, "doDirBack() mCurDir=" + mCurDir);
            // When opened from the main screen, back stops at that starting directory or at a
            // storage root rather than climbing above it.
            if (mCurDir.equalsIgnoreCase(mFromMainDir) || StorageDevice.isRootDir(mCurDir)) {
                this.finish();
            } else {
                backToParentDir();
            }
            return true;
        }

        if (mCurDir.startsWith("/")) {
            if (StorageDevice.isRootDir(mCurDir)) {
                this.finish();
            } else {
                backToParentDir();
            }
            return  true;
        }
        return false;
    }

    /**
     * Clearing the running flag makes an unfinished load stop and lets setData start the parent's
     * load; for example, /storage/emulated/0/DCIM/Camera moves to /storage/emulated/0/DCIM.
     */
    private void backToParentDir() {
        mIsRunningFillDataTask = false;
        if(StorageDevice.isRootDir(mCurDir)){
            finish();
        }
        String encodePath = FileUtils.getSecurePath(mCurDir);
        File file = new File(encodePath);
        if (!file.exists()) {
            Toast.makeText(this, R.string.not_do_backup, Toast.LENGTH_SHORT).show();
        }
        String parent = file.getParent();
        mCurDir = parent;
        updateTitle(mCurDir);
        setData(mCurDir);
    }

    /**
     * Maps a path to a storage display name by prefix in the fixed order SD, phone, OTG, dual
     * drive, so the first match wins; a path matching none is returned unchanged.
     */
    private String handleTitleText(String text) {
        String sdPath = StorageDevice.getSDPath();
        String phonePath = StorageDevice.getPhonePath();
        String otgPath = StorageDevice.getOTGPath();
        String dualPath = StorageDevice.getDualPath();
        if (text != null) {
            if (sdPath != null && text.startsWith(sdPath)) {
                text = this.getString(R.string.name_sd);
            } else if (phonePath != null && text.startsWith(phonePath)) {
                text = this.getString(R.string.name_phone);
            } else if (otgPath != null && text.startsWith(otgPath)) {
                text = StorageDevice.getOTGDescriptionName(otgPath);
            } else if (dualPath != null && text.startsWith(dualPath)) {
                text = this.getString(R.string.dual_drive);
            }
        }
        return text;
    }

    /**
     * Every navigation funnels through here; resetting the running flag first both stops any
     * running load and keeps setData from returning early.
     */
    @Override
    public void doDirIn(String curDir) {
        mIsRunningFillDataTask = false;
        this.mCurDir = curDir;
        updateTitle(curDir);
        setData(curDir);
    }

    private void updateTitle(String curDir) {
        mBreadcrumb.setPath(curDir);
    }

    /**
     * Leaves selection mode and reloads the current directory from disk.
     */
    @Override
    public boolean reloadListView() {
        leaveActionMode();
        doDirIn(mCurDir);
        return true;
    }

    @Override
    public String getCurrentDir() {
        return mCurDir;
    }

    @Override
    public void startSearchActivity() {
        ActivityUtils.startSearchActivity(this, mCurDir, DataService.ViewType.VIEW_ALL);
    }

    /**
     * mCurDir must be non-null here because it is lower-cased directly.
     */
    @Override
    public void updateOptionsMenu(Menu menu) {
        // Restricted directories hide the data-dependent menu group; a non-empty list shows it but
        // hides view-by, and an empty list keeps only New.
        if (mCurDir.toLowerCase().equals("/storage/emulated/0/android/data") || mCurDir.toLowerCase().equals("/storage/emulated/0/android/obb")) {
            menu.setGroupVisible(R.id.group_hide_when_no_data, false);
        } else {
            if (mAdapter != null && mAdapter.getItemCount() > 0) {
                menu.setGroupVisible(R.id.group_hide_when_no_data, true);
                menu.findItem(R.id.menu_viewby).setVisible(false);
            } else {
                menu.setGroupVisible(R.id.group_hide_when_no_data, false);
                menu.findItem(R.id.menu_new).setVisible(true);
            }
        }
        if (!TextUtils.isEmpty(mCurDir)) {
            // The title shows the storage name for the path prefix, not the directory name.
            super.updateTitleView(handleTitleText(mCurDir), null, true, true, false);
        }
    }

    /**
     * Switches both the list and the adapter into selection mode and rebinds the rows near the
     * screen so checkboxes appear.
     */
    @Override
    public void updateSelectedMode() {
        if (mListView != null) {
            mListView.setSelectMode(true);
        }
        mAdapter.setSelectMode( true);
        updateSelectionData(true);
    }
    /**
     * Back first leaves selection mode, then climbs directories, and only uses the default
     * behaviour when doDirBack declines.
     */
    @Override
    public void doOnBackPressed() {
        if(mAdapter.isSelectMode()){
            leaveActionMode();
        }else if (!doDirBack()) {
            try{
                super.onBackPressed();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }

    @Override
    public int getAdapterCount() {
        return mAdapter.getItemCount();
    }

    @Override
    public int getSelectListSize() {
       if(mAdapter != null){
            return mAdapter.getSelectListSize();
       }
       return super.getSelectListSize();
    }

    @Override
    public ArrayList<String> getSelectedItem() {
        return mAdapter.getSelectList();
    }

    @Override
    public int getSelectedDirNum() {
        // Also caches the count in mSelectedDirNum for BaseActivity.
        mSelectedDirNum = mAdapter.getSelectedDirNum();
        return mSelectedDirNum;
    }

    @Override
    public int getSelectedDrmNum() {
        return mAdapter.getSelectedDrmNum();
    }

    @Override
    protected int getRestrictedNum() {
        return mAdapter.getSelectedRestrictedNum();
    }

    /**
     * Leaves selection mode in both adapter and list and rebinds the rows near the screen so
     * checkboxes disappear.
     */
    @Override
    public void clearSelectedPath() {
        mAdapter.setSelectMode(false);
        mAdapter.clearSelectList();
        updateSelectionData(true);
        if (mListView != null) {
            mListView.setSelectMode(false);
        }
        mSelectedDirNum = 0;
    }

    @Override
    public void refreshDataAfterMakeNewDirectory( String dirName, String text) {
        if (mAdapter.getItemCount() == 0) {
            doDirIn(new File(dirName).getParent());
        } else {
            addNewDirectoryData(dirName, text);
        }

        if (mNoFileLayout != null) {
            mNoFileLayout.setVisibility(mAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            updateNoFileLayout();
        }
        mAdapter.notifyDataSetChanged();
        if (mListView != null) {
            mListView.scrollToPosition(0);
        }
    }

    /**
     * Skipped while a load is running; otherwise clears the favourites, schedules the loading view
     * after 130 ms, and starts the fill task on curDir.
     */
    public void setData(String curDir) {
        if (mIsRunningFillDataTask) {
            return;
        }

        mFavCornerList.clear();
        // The loading view appears only if the load has not finished within 130 ms, so fast loads
        // do not flicker.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mIsLoaded) {
                    setLoading(true);
                }
            }
        }, 130);

        // Reset after posting is still in time, because the runnable cannot run before this method
        // returns on the UI thread.
        mIsLoaded = false;
        if (mFileDataTask == null) {
            mFileDataTask = new FillDataTask(1);
        }

        if (mFileDataTask != null) {
            mFileDataTask.execute(curDir);
        }
    }

    private void cancelSetData() {
        if (mFileDataTask != null) {
            mFileDataTask.release();
        }
    }

    /**
     * Builds a folder row with path, title, an empty size and the folder icon; contains compares
     * maps by all entries, so only a row with exactly these four entries counts as already
     * present.
     */
    private void addNewDirectoryData(final String path, final String title) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("path", path);
        map.put("title", title);
        map.put("size", "");
        map.put("icon", R.drawable.listicon_folder);
        if (!mAdapter.getData().contains(map)) {
            mAdapter.getData().add(0, map);
        }
    }

    @Override
    public void updateLayout(boolean withActionMode) {
        if (mListView == null) {
            return;
        }
        // During action mode the bottom padding equals the bottom bar height so the last rows stay
        // above the bar.
        if (withActionMode) {
            mListView.setPadding(0, mListView.getPaddingTop(), 0, mBottomBarHeight);
        } else {
            mListView.setPadding(0, mListView.getPaddingTop(), 0, 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the shown directory under the same key the launch intent uses.
        outState.putString("dir_path_init", this.mCurDir);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("dir_path_init")) {
            // Restores the shown directory so the resume load reopens the same one.
            mCurDir = savedInstanceState.getString("dir_path_init");
            Log.d(TAG, "onRestoreInstanceState" + mCurDir);
        }
    }
    @Override
    protected void updateFavorite() {
        // Rebinds every row so favourite corner marks match the refreshed favourites list.
        mAdapter.setFavCornerList(mFavCornerList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Static, so saved positions outlive this activity instance; keyed by directory path, with the
     * value pos#top, for example 12#-40 for first visible row 12 whose top is 40 px above the
     * list.
     */
    private static Map<String, String> mOldPosition = new HashMap<>();
    private void setOldPos(String path, int pos, int top) {
        Log.d(TAG, "pos-->" + pos + " path-->" + path);
        mOldPosition.put(path, pos + "#" + top);
    }

    public void setToPos(int pos,int off) {
        if(mGridLayoutManager != null){
            mGridLayoutManager.scrollToPositionWithOffset(pos,off);
        }
  }

    /**
     * Records the first visible row and its top offset for mCurDir, so the restore in the fill
     * task lands on the same row and pixel offset.
     */
    private void setOldItemPosition() {
        if(mListView == null || mGridLayoutManager == null){
            return;
        }
        View v = mListView.getChildAt(0);
        int top = v != null ? v.getTop():0;
        setOldPos(mCurDir, mGridLayoutManager.findFirstVisibleItemPosition(),top);
    }
    /**
     * Rebinds the visible rows plus 8 on each side, clamped to the list; with rows 20 to 29
     * visible and 100 items it notifies from 12 with a count of 25, and with 30 items the end is
     * clamped to 30, giving a count of 18.
     */
    public void updateSelectionData(boolean hasAnimator) {
       if(mGridLayoutManager == null){
           return;
       }
        // refresh the visible items plus a margin on each side
        int itemTotal = 8;
        int firstPosition = mGridLayoutManager.findFirstVisibleItemPosition() - itemTotal;
        int lastPosition = mGridLayoutManager.findLastVisibleItemPosition() + itemTotal;
        int itemCount = mAdapter.getItemCount();
        if (firstPosition < 0) {
            firstPosition = 0;
        }
        if (lastPosition > itemCount) {
            lastPosition = itemCount;
        }
        mAdapter.notifyItemRangeChanged(firstPosition, lastPosition - firstPosition, hasAnimator);
    }

    private void showFastScroll() {
       // Binds the fast scroll bar after each load so it matches the new row count.
       FastScrollBar scroll = (FastScrollBar) findViewById(R.id.scroll_bar);
       scroll.bindScrollBar(mListView,FastScrollBar.FILE_LIST_VIEW);
    }

    private final AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                mAdapter.onScroll(false);
                mAdapter.notifyDataSetChanged();
            }else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                mAdapter.onScroll(true);
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
        }
    };

    @Override
    public String getIsRefreshAfterMediaScanFinish() {
        return null;
    }

    // //////////////////////////////////////////////////////FillDataTask
    private class FillDataTask extends AbstractAsyncTaskExecutorUtils<String, Integer, List<Map<String, ?>>> {
        private String mRootDir;
        /**
         * Rows handed to the adapter on success; cleared before each run.
         */
        List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();

        public FillDataTask(int poolSize) {
            super(poolSize);
        }

        @Override
        protected void onPreExecute() {
            data.clear();
        }

        @Override
        protected List<Map<String, ?>> doInBackground(String curDir) {
            if (isCancelled()) {
                return null;
            }
            Log.d(TAG, "doInBackground start mCurrentDir=" + mCurDir);
            // While this is set, further setData calls return early until this run ends or is
            // stopped.
            mIsRunningFillDataTask = true;
            List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();
            if (TextUtils.isEmpty(mCurDir)) {
                // Falls back to phone storage for an empty directory.
                mCurDir = StorageDevice.getPhonePath();
            }
            // Remembered separately so onPostExecute restores the scroll position of the directory
            // actually loaded, even if mCurDir changes meanwhile.
            mRootDir = mCurDir;
            if (!mIsRunningFillDataTask) {
                Log.d(TAG, "doInBackground(1) stop loading! mCurrentDir=" + mCurDir);
                return null;
            }
            if (OmaDrmUtil.getInstance() != null) {
                // Asks the DRM helper, when present, to refresh its DRM file data before rows are
                // built.
                OmaDrmUtil.getInstance().getDrmFiles();
            }

            long startTime = System.currentTimeMillis();
            try {
                String realPath = FileUtils.getSecurePath(mRootDir);
                // The restricted Android data and obb directories are never listed; they show the
                // restricted empty view instead.
                if (realPath.toLowerCase().equals("/storage/emulated/0/android/data") || realPath.toLowerCase().equals("/storage/emulated/0/android/obb")){
                    return null;
                }
                File fromFile = new File(realPath);
                File[] listedFiles = FileUtils.getSubFileAndFolder(fromFile);
                long listFilesTime = System.currentTimeMillis();
                Log.d(TAG,"doInBackground listFilesTime =" + (listFilesTime - startTime));
                // A null listing ends the load with no rows.
                if (listedFiles == null) {
                    return null;
                }

                if (mDbHelper != null) {
                    // Favourites are queried here so onPostExecute can give the adapter the list
                    // that matches these rows.
                    mFavCornerList = mDbHelper.queryFav(getApplicationContext(), DataService.ViewType.VIEW_FAV);
                }

                Log.d(TAG,"doInBackground queryFavTime =" + (System.currentTimeMillis() - listFilesTime));

                // Each row holds path, title and a title copy used for ordering; the loop stops as
                // soon as a navigation clears the running flag.
                for (File file : listedFiles) {
                    if (!mIsRunningFillDataTask) {
                        Log.d(TAG, "doInBackground(2) stop loading! mCurrentDir=" + mCurDir);
                        return null;
                    }
                    final String path = file.getAbsolutePath();
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("path", path);
                    map.put("title", file.getName());
                    map.put("title_order", file.getName());
                    list.add(map);
                }

                long sortStartTime = System.currentTimeMillis();
                // Uses the configured order by date, size or type, and the folder comparator for
                // any other value.
                DataService.ViewOrder viewOrder =  FileMgrConfig.getInstance().getViewOrder(DataService.ViewType.VIEW_ALL);
                FileMgrComparator fileComparator = new FileMgrComparator();
                Comparator dirComparator = viewOrder == DataService.ViewOrder.BY_DATE ? fileComparator.getFileComparatorByModify() :
                        viewOrder == DataService.ViewOrder.BY_SIZE  ? fileComparator.getFileComparatorBySize() :
                        viewOrder == DataService.ViewOrder.BY_TYPE  ? fileComparator.getFileComparatorByType() :
                        fileComparator.getFolderComparator();
                try {
                    // A failed sort is logged and the rows are kept in listing order.
                    Collections.sort(list,dirComparator);
                }catch(Exception e){
                    e.printStackTrace();
                }
                Log.d(TAG,"doInBackground sortTime =" + (System.currentTimeMillis() - sortStartTime));

                if (!mIsRunningFillDataTask) {
                    Log.d(TAG, "doInBackground(3) stop loading! mCurrentDir=" + mCurDir);
                    return null;
                }
            } catch (Exception e) {
                Log.e(TAG, "doInBackground() Exception ex=" + e);
                e.printStackTrace();
                mIsRunningFillDataTask = false;
                // Any other failure still returns the rows built so far and clears the running
                // flag.
                return list;
            }
            Log.d(TAG, "doInBackground FillDataTask time =" +(System.currentTimeMillis() - startTime));
            mIsRunningFillDataTask = false;
            return list;
        }

        @Override
        protected void onPostExecute(List<Map<String, ?>> list) {
            if (isCancelled()) {
                return;
            }
            if (list != null && list.size() >= 0) {
                data = new ArrayList<Map<String, ?>>(list);
                mAdapter.setShowNickName(StorageDevice.isRootDir(mCurDir));
                mAdapter.addData(data);
            }
            mAdapter.setFavCornerList(mFavCornerList);
            mIsLoaded = true;
            setLoading(false);
            playNoFileLayoutAnimation();
            if (mOldPosition != null && mOldPosition.containsKey(mRootDir)) {
                String oldLoc = mOldPosition.get(mRootDir);
                if (oldLoc != null) {
                    // A saved 12#-40 splits into position 12 and offset -40, and the entry is
                    // removed so later loads start at the top.
                    String[] oldPos = oldLoc.split("#");
                    int pos = Integer.parseInt(oldPos[0]);
                    int top = Integer.parseInt(oldPos[1]);
                    setToPos(pos, top);
                    mOldPosition.remove(mRootDir);
                }
            }
            invalidateOptionsMenu();
            showFastScroll();
        }

        @Override
        protected void onCancelled(List<Map<String, ?>> list) {
            super.onCancelled(list);
            mIsLoaded = true;
            mIsRunningFillDataTask = false;
            Log.e(TAG, "FillDataTask onCancelled");
            setLoading(false);
            playNoFileLayoutAnimation();
            if (mOldPosition != null && mOldPosition.containsKey(mRootDir)) {
                String oldLoc = mOldPosition.get(mRootDir);
                if (oldLoc != null) {
                    String[] oldPos = oldLoc.split("#");
                    int pos = Integer.parseInt(oldPos[0]);
                    int top = Integer.parseInt(oldPos[1]);
                    setToPos(pos, top);
                    mOldPosition.remove(mRootDir);
                }
            }
        }
    }
}
