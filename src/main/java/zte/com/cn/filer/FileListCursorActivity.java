/*
 * An activity that shows the files of one media category (pictures of one album, music, archives
 * and so on) in a RecyclerView, as either a one-column list or a grid. initView reads the intent
 * to pick the category, title and layout style, then wires click, long-click, drag-select and drag
 * callbacks to FileListCursorAdapter. The selection is a list of file paths held by the adapter,
 * so every handler works with paths rather than positions. Each onResume registers a media-mount
 * receiver and reloads. A loadData task queries the cursor off the calling thread, and its handler
 * installs the cursor on the thread that created the task.
 */
package zte.com.cn.filer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zte.com.cn.filer.ui.FastScrollBar;
import zte.com.cn.filer.ui.MyGridView;
import zte.com.cn.filer.ui.MyRecyclerView;
import zte.com.cn.filer.utils.ActivityUtils;
import zte.com.cn.filer.utils.GridSlidingSelectionUtils;
import zte.com.cn.filer.utils.OmaDrmUtil;
import zte.com.cn.filer.utils.RemoveNonExistentCursor;
import zte.com.cn.filer.utils.SlidingSelectionUtils;
import zte.com.cn.filer.utils.StartDragUtils;
import zte.com.cn.filer.utils.ViewUtils;
import zte.com.cn.filer.utils.gallary.Utils;

public class FileListCursorActivity extends BaseActivity {

    private static final String TAG = "FileMgr-FileListCursorActivity";
    /**
     * Bound to the thread that creates the activity. setDataTask uses it to delay the loading
     * indicator.
     */
    private Handler mHandler = new Handler();

    /**
     * False from the start of a load or a mark-all walk until its result is applied. markAllPath
     * returns early while it is false, and the delayed loading indicator only appears while it is
     * false.
     */
    private boolean mIsLoaded = false;

    /**
     * Grid column counts. updateOrientationConfig chooses between them from the screen's aspect.
     */
    private int mPortraitNumber = 4;
    private int mLandscapeNumber = 7;
    private MyRecyclerView mListView;
    private MyGridView mGridView;
    private LinearLayout mButtonBar;

    private GridSlidingSelectionUtils mGridSlidingSelectionUtils;
    private SlidingSelectionUtils mSlidingSelectionUtils;

    private FileListCursorAdapter mCursorAdapter;
    private FileMgrConfig.ViewStyle mViewStyle;
    private String mInitPath;
    private LinearLayout mLoading;
    private boolean mIsScrolling = false;
    private String mTitleStr = "";
    private GridLayoutManager mGridLayoutManager;
    public boolean mIsFromStorage = true;

    /**
     * On idle, turns off the adapter's scrolling flag and redraws, then lets the grid sliding
     * helper refresh its scroll state. On a touch scroll, turns the flag on and redraws. Fling
     * state changes leave the flag as it is.
     */
    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                mIsScrolling = false;
                mCursorAdapter.setScrolling(false);
                mCursorAdapter.notifyDataSetChanged();
                if (mGridSlidingSelectionUtils != null) {
                    mGridSlidingSelectionUtils.setScrollState();
                }
            } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                mIsScrolling = true;
                mCursorAdapter.setScrolling(true);
                mCursorAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Data-dependent menu items are shown only when the adapter has rows. Within that group, "new"
     * is always hidden and "view by" stays only for pictures. Upload mode also hides search. The
     * subtitle is refreshed with the current item count.
     */
    @Override
    public void updateOptionsMenu(Menu menu) {
        if (mCursorAdapter != null && mCursorAdapter.getItemCount() > 0) {
            menu.setGroupVisible(R.id.group_hide_when_no_data, true);
            menu.findItem(R.id.menu_new).setVisible(false);
            if (mViewType != DataService.ViewType.VIEW_PICTURE) {
                menu.findItem(R.id.menu_viewby).setVisible(false);
            }
        } else {
            menu.setGroupVisible(R.id.group_hide_when_no_data, false);
        }
        if (mIsUpload) {
            menu.findItem(R.id.menu_search).setVisible(false);
        }
        super.updateTitleView(mTitleStr, ViewUtils.getItemsString(this.mCursorAdapter.getItemCount()), true, true, false);
    }

    @Override
    public void startSearchActivity() {
        final String selectString = DataService.getCursorSelection(
                getApplicationContext(), mViewType);
        ActivityUtils.startSearchActivity(getApplicationContext(), selectString, mViewType);
    }

    @Override
    public void initContentView() {
        if (mRootCoordinatorLy == null) {
            Log.w(TAG, "initContentView, mRootCoordinatorLy is null !!!");
        }
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        String action = intent.getAction();
        mIsUpload = intent.getBooleanExtra("upload_file", false);

        Log.d(TAG, "action" + action);
        if (!TextUtils.isEmpty(action) && action.equals(Intent.ACTION_GET_CONTENT)) {
            String type = intent.getType();
            if ("audio/*".equals(type)) {
                mViewType = DataService.ViewType.VIEW_MUSIC;
                mTitleStr = getString(R.string.grid_music);
            }
            if ("application/zip".equals(type)) {
                mViewType = DataService.ViewType.VIEW_ZIP;
                mTitleStr = getString(R.string.grid_zip);
            }
        } else if (!TextUtils.isEmpty(action) && action.equals("intent.action.SELECT_CUBE_FILE")) {
            mIsUpload = true;
            mViewType = DataService.ViewType.VIEW_CUBE;
        } else {

            int mViewTypeInt = getIntent().getIntExtra("view_type", DataService.ViewType.VIEW_PICTURE.ordinal());
            mViewType = DataService.ViewType.values()[mViewTypeInt];

            // Read as a ready-made string, despite the extra's name. A missing or empty value
            // falls through to the defaults below.
            mTitleStr = getIntent().getStringExtra("title_res_id");
        }



        if (mTitleStr == null || mTitleStr.isEmpty()) {
            if (mViewType == DataService.ViewType.VIEW_MUSIC) {
                mTitleStr = getString(R.string.grid_music);
            } else if (mViewType == DataService.ViewType.VIEW_ZIP) {
                mTitleStr = getString(R.string.grid_zip);
            } else {
                mTitleStr = getString(R.string.app_name);
            }
        }

        if (mViewType == DataService.ViewType.VIEW_PICTURE) {
            // Only the picture category uses a start path. loadData queries the album under this
            // folder.
            mInitPath = getIntent().getStringExtra("init_path");
        }

        // With no category there is no saved style to look up, so the list style is used.
        if (mViewType == null) {
            mViewStyle = FileMgrConfig.ViewStyle.VIEW_STYLE_LIST;
        } else {
            mViewStyle = FileMgrConfig.getInstance().getViewStyle(mViewType);
        }

        Log.d(TAG, "initLayout() mViewStyle=" + mViewStyle + ", mViewType=" + mViewType);
        final boolean isListStyle = mViewStyle == FileMgrConfig.ViewStyle.VIEW_STYLE_LIST;
        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(R.layout.file_list_sliding, mRootCoordinatorLy, true);
        mListView = (MyRecyclerView) findViewById(R.id.list_list);

        // A span count of 1 lays the rows out as a list, and 4 lays them out as a grid (7 in
        // landscape, set by updateOrientationConfig below).
        if (isListStyle) {
            // A span count of 1 is what makes the list style appear as a single column.
            mGridLayoutManager = new GridLayoutManager(this, 1);
        } else {
            mGridLayoutManager = new GridLayoutManager(this, 4);
        }


        mCursorAdapter = new FileListCursorAdapter(mViewStyle, mViewType);

        if (mListView != null) {
            mListView.setLayoutManager(mGridLayoutManager);
        }
        if (!isListStyle) {
            updateOrientationConfig();
        }

        mNoFileLayout = (LinearLayout) findViewById(R.id.no_file_layout);
        mLoading = (LinearLayout) findViewById(R.id.dir_loading_view);
        TextView loadingMsg = mLoading.findViewById(android.R.id.message);
        loadingMsg.setText(R.string.loading);

        mCursorAdapter.setHasStableIds(true);
        mListView.setAdapter(mCursorAdapter);

        // Connects drag-to-select on the RecyclerView to the adapter's path-based selection. Each
        // callback turns the position into a path, and adding or removing an item refreshes the
        // upload button count.
        mListView.getSlidingSelectionUtils().setOnSlidingSelectionListener(
                new SlidingSelectionUtils.OnSlidingSelectionListener() {
                    @Override
                    public boolean getSelectedMode(){
                        return mCursorAdapter.isSelectMode();
                    }

                    @Override
                    public boolean getSelectState(int position) {
                        String path = mCursorAdapter.getPath(position);
                        if (getSelectedItem().contains(path)) {
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void addSelectState(int position) {
                        String path = mCursorAdapter.getPath(position);
                        mCursorAdapter.addSelectItem(path);
                        updateUploadModeButton(mCursorAdapter.getSelectListSize());
                    }

                    @Override
                    public void removeSelectState(int position) {
                        String path = mCursorAdapter.getPath(position);
                        mCursorAdapter.removeSelectItem(path);
                        updateUploadModeButton(mCursorAdapter.getSelectListSize());
                    }

                    @Override
                    public void updateView() {
                        updateActionModeTitle();
                        updateActionModeMenu();
                    }

                    @Override
                    public void setExpanded() {
                        if (mAppBarLy != null) {
                            mAppBarLy.setExpanded(false, true);
                        }
                    }

                    @Override
                    public String getPath(int position) {
                        return mCursorAdapter.getPath(position);
                    }

                    @Override
                    public ArrayList<String> getSelectedItem() {
                        return  mCursorAdapter.getSelectList();
                    }
                });

        mCursorAdapter.setOnItemClickListener(new FileListCursorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.d(TAG, "onItemClick() total=" + mCursorAdapter.getCount()
                        + ", select size=" + mCursorAdapter.isSelectMode());
                String path = mCursorAdapter.getPath(position);
                ArrayList<String> pathList = new ArrayList<String>();
                pathList.add(path);

                if (getPickMode()) {
                    if (mViewType == DataService.ViewType.VIEW_MUSIC) {
                        finishWithData(path, "audio/*");
                    } else {
                        finishWithData(path, "application/zip");
                    }
                } else if (mCursorAdapter.isSelectMode()) {
                    handleSelect(view, position);
                } else {
                    if (mIsUpload) {
                        finishWithCloudData(pathList);
                    } else if (!TextUtils.isEmpty(path)) {
                        openFile(path);
                    }
                }
            }
        });
        mCursorAdapter.setOnItemLongClickListener(new FileListCursorAdapter.OnItemLongClickListener(){
            @Override
            public void onItemLongClick(View view, int position) {
                //doNothing when on PickMode
                if (getPickMode()) {
                    return;
                }
                if (!mCursorAdapter.isSelectMode()) {
                    if (mIsUpload) {
                        startActionModeWithCloud();
                    } else {
                        startActionMode();
                    }
                    handleSelect(view, position);
                    mCursorAdapter.setLongClickItem(position);
                } else {
                    String path = mCursorAdapter.getPath(position);
                    if (getSelectedItem().contains(path)) {
                        ImageView iconView = view.findViewById(R.id.file_list_icon);
                        StartDragUtils.getInstance().initDrag(view, getSelectedItem(),
                                iconView, path, mListView.getDeviceId());
                    }
                }
            }

        });
        mListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                    int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A layout change invalidates the remembered position, so -1 clears it.
                mCursorAdapter.setLongClickItem(-1);
            }
        });

        mListView.setOnStartDragListener(new MyRecyclerView.OnStartDragListener() {
            // Drags started by the RecyclerView itself carry the current selection along with the
            // dragged item's path.
            @Override
            public void onStartDrag(int postition, View view) {
                String path = mCursorAdapter.getPath(postition);
                ImageView iconView = view.findViewById(R.id.file_list_icon);
                StartDragUtils.getInstance().initDrag(view, getSelectedItem(),
                        iconView, path, mListView.getDeviceId());
            }
        });
        // The title starts with a count of zero. updateOptionsMenu sets the real count once the
        // data has loaded.
        super.initTitleView(mTitleStr, ViewUtils.getItemsString(0), true, true, false);
    }

    @Override
    public int getAdapterCount() {
        return mCursorAdapter.getCount();
    }

    @Override
    public void updateSelectedMode() {
        mCursorAdapter.setSelectMode(true);
        updateSelectionData(true);
        if (mListView != null) {
            mListView.setSelectMode(true);
        }
    }

    @Override
    public int getSelectListSize() {
        // Falls back to the base class count before initView has created the adapter.
        return mCursorAdapter != null ? mCursorAdapter.getSelectListSize() : super.getSelectListSize();
    }

    @Override
    public int getSelectedDrmNum() {
        return mCursorAdapter.getSelectDrmNum();
    }

    @Override
    public ArrayList<String> getSelectedItem() {
        return mCursorAdapter != null ? mCursorAdapter.getSelectList() : new ArrayList<String>();
    }

    @Override
    public String getCurrentDir() {
        // Returns a value only when exactly one path is selected: everything before its last
        // separator. For example "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM". Any other selection
        // size gives null.
        String rslt = null;
        List<String> sel = mCursorAdapter.getSelectList();

        if (sel.size() == 1) {
            String file = sel.get(0);
            final int lastindex = file.lastIndexOf(File.separator);
            rslt = file.substring(0, lastindex);
        }
        return rslt;
    }

    /**
     * Any media mount, unmount, removal or eject reloads the whole list, whatever the action was.
     */
    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive() action=" + action);
            setDataTask();
        }

    };

    @Override
    protected void onResume() {
        super.onResume();

        // Registration is paired with the unregister in onPause. The "file" data scheme is needed
        // because these media broadcasts carry a file URI, and a filter without a matching scheme
        // would not receive them.
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addDataScheme("file");
        getApplicationContext().registerReceiver(mScannerReceiver, filter, Context.RECEIVER_EXPORTED);

        // Reloads on every resume, so changes made while the activity was in the background show
        // up.
        setDataTask();
    }

    @Override
    protected void onDestroy() {
        if (mCursorAdapter != null) {
            // The adapter's data is cleared and the shared image loader pool is released before
            // the activity is torn down.
            mCursorAdapter.clearData();
        }
        AsyncImageLoader.getInstance().releasePool();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws, so the exception is logged
        // instead of crashing the pause.
        try {
            getApplicationContext().unregisterReceiver(mScannerReceiver);
        } catch (Exception ex) {
            Log.e(TAG, "onPause() Exception ex=" + ex);
        }
    }

    /**
     * Showing the loading view always hides the empty-folder view. Hiding it shows the
     * empty-folder view, with its animation, only when the adapter has no rows.
     */
    private void setLoading(boolean loading) {
        mLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loading) {
            mNoFileLayout.setVisibility(View.GONE);
        } else {
            Log.d(TAG, "setLoading() total=" + mCursorAdapter.getCount()
                    + ", select size=" + mCursorAdapter.getSelectListSize());
            if (mCursorAdapter.getCount() > 0) {
                mNoFileLayout.setVisibility(View.GONE);
            } else {
                mNoFileLayout.setVisibility(View.VISIBLE);
                updateNoFileLayout();
                playNoFileLayoutAnimation();
            }
        }
    }

    private void handleSelect(View view, int postion) {
        // Toggles membership by path rather than by position. Whichever branch runs, the title,
        // menu and upload button are refreshed, even when the path is null and nothing changes.
        List<String> selectList = mCursorAdapter.getSelectList();
        String path = mCursorAdapter.getPath(postion);
        if (path != null) {
            if (selectList != null && selectList.contains(path)) {
                mCursorAdapter.removeSelectItem(path);
                mCursorAdapter.setCheckBoxVisibility(view, false);
            } else {
                mCursorAdapter.addSelectItem(path);
                mCursorAdapter.setCheckBoxVisibility(view, true);
            }
        } else {
            Log.e(TAG, "handleSelect() path is NULL!");
        }
        updateActionModeTitle();
        updateActionModeMenu();
        updateUploadModeButton(mCursorAdapter.getSelectListSize());
    }

    /**
     * The full path list from the last completed mark-all. A repeat "select all" reuses it when
     * its size still matches the row count. exitSelectionMode empties it.
     */
    private ArrayList<String> mMarkAllSelectListCache = new ArrayList<>();
    @Override
    public void markAllPath() {
        // Acts as a toggle, and does nothing until a load has finished. When every row is already
        // selected, the selection is cleared. Otherwise the cached list is reused if it fits, or
        // the cursor is walked on a new thread.
        if (mCursorAdapter == null) {
            return;
        }
        if (!mIsLoaded) {
            return;
        }
        setLoading(true);
        // Equal counts are taken to mean that everything is selected. For example, 12 selected of
        // 12 rows clears the selection, while 11 of 12 selects all.
        if (mCursorAdapter.getSelectListSize() == mCursorAdapter.getCount()) {
            mCursorAdapter.clearSelectList();
            updateUploadModeButton(mCursorAdapter.getSelectListSize());
            updateActionModeTitle();
            updateActionModeMenu();
            updateSelectionData(true);
            setLoading(false);
            if (mGridSlidingSelectionUtils != null) {
                mGridSlidingSelectionUtils.updateData(false);
            }
        } else {
            if (mMarkAllSelectListCache.size() == mCursorAdapter.getCount()) {
                mCursorAdapter.addSelectItem(mMarkAllSelectListCache);
                updateUploadModeButton(mCursorAdapter.getSelectListSize());
                updateSelectionData(true);
                updateActionModeTitle();
                updateActionModeMenu();
                setLoading(false);
                return;
            }
            // Blocks another markAllPath, and keeps the delayed loading indicator valid, until the
            // walk below finishes.
            mIsLoaded = false;
            new Thread() {
                @Override
                public void run() {
                    final ArrayList<String> paths = new ArrayList<>();
                    try {
                        // The walk reads the adapter's current cursor and stops early if the
                        // cursor is closed midway. Any exception ends the walk with the paths
                        // collected so far.
                        Cursor cursor = mCursorAdapter.getCursor();
                        if (cursor != null && cursor.getCount() > 0) {
                            if (cursor.moveToFirst()) {
                                do {
                                    String filePath = Utils.getPathByMediaCursor(cursor);
                                    paths.add(filePath);
                                } while (!cursor.isClosed() && cursor.moveToNext());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Selection changes and view updates happen back on the UI thread. The walk
                    // result is stored in the cache for the next "select all".
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mIsLoaded = true;
                            for (String filePath : paths) {
                                mCursorAdapter.addSelectItem(filePath);
                            }
                            updateActionModeTitle();
                            updateActionModeMenu();
                            mMarkAllSelectListCache.clear();
                            mMarkAllSelectListCache.addAll(mCursorAdapter.getSelectList());
                            updateUploadModeButton(mCursorAdapter.getSelectListSize());
                            updateSelectionData(true);
                            setLoading(false);
                            if (mGridSlidingSelectionUtils != null) {
                                mGridSlidingSelectionUtils.updateData(true);
                            }
                        }
                    });
                }
            }.start();
        }

    }

    @Override
    public void clearSelectedPath() {
        // Leaves selection mode in the adapter and the RecyclerView, and refreshes the visible
        // rows so their checkboxes disappear.
        mCursorAdapter.clearSelectList();
        mCursorAdapter.setSelectMode(false);
        updateSelectionData(true);
        if (mGridSlidingSelectionUtils != null) {
            mGridSlidingSelectionUtils.updateData(false);
        }
        if (mListView != null) {
            mListView.setSelectMode(false);
        }
    }

    @Override
    public boolean reloadListView() {
        // Action mode is closed first so no selection survives the reload.
        leaveActionMode();
        setDataTask();
        return true;
    }

    @Override
    public void doOnBackPressed() {
        // Back first leaves selection mode. Otherwise pick mode announces it is ending with a
        // broadcast before the normal back handling, whose exceptions are logged instead of
        // thrown.
        if (isSelectedMode()) {
            leaveActionMode();
        } else {
            if (getPickMode()) {
                sendBroadcast(new Intent("talletia.com.cn.filer.pickmode"));
            }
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

    /**
     * Loads only once permission is granted. The loading view is posted with a 130 ms delay and
     * shown only if mIsLoaded is still false by then, so a load that ends within 130 ms never
     * flashes it.
     */
    private void setDataTask() {
        if (ActivityUtils.checkAndRequestPermission(this)) {
            mIsLoaded = false;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mIsLoaded) {
                        setLoading(true);
                    }
                }
            }, 130);
            DataLoader.getInstance().addExecuteTask(new loadData());
        }
    }

    /**
     * The task is built in setDataTask, so its Handler is bound to that thread's looper. run()
     * stores the cursor in the shared field and posts a message, and handleMessage reads that
     * field on the Handler's thread.
     */
    private class loadData implements Runnable {
        Cursor cursor = null;
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // With a non-null cursor it is swapped into the adapter. Either way the load
                // counts as finished: the loading view is hidden, the menu is rebuilt and the
                // fast-scroll bar is bound.
                if (mCursorAdapter != null && cursor != null) {
                    try {
                        mCursorAdapter.changeCursor(cursor);
                        mCursorAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mIsLoaded = true;
                setLoading(false);
                invalidateOptionsMenu();
                showFastScroll();
            }

        };

        @Override
        public void run() {
            // Asks OmaDrmUtil to fetch its DRM file data before the cursor query, when an instance
            // is available.
            if (OmaDrmUtil.getInstance() != null) {
                OmaDrmUtil.getInstance().getDrmFiles();
            }
            if (mViewType == DataService.ViewType.VIEW_PICTURE) {
                if (mInitPath != null) {
                    // Folder paths get a trailing separator before the album query. When no start
                    // path is given, cursor stays null for pictures.
                    cursor = DataService.getAlbumSubCursor(getApplicationContext(), mViewType, mInitPath + File.separator);
                }
            } else {
                cursor = DataService.getCursor(getApplicationContext(), mViewType);
            }

            // Every result, null or not, is wrapped in RemoveNonExistentCursor before it is handed
            // to the adapter.
            cursor = new RemoveNonExistentCursor(cursor);

            final Message msg = handler.obtainMessage();
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the grid style depends on orientation. The list style keeps its single column.
        if (mViewStyle == FileMgrConfig.ViewStyle.VIEW_STYLE_GRID) {
            updateOrientationConfig();
        }
    }

    private void updateOrientationConfig() {
        // Compares width/7 with height/4 to decide the orientation. On a 1080x2340 screen, 154 <
        // 585 gives 4 columns. On a 2340x1080 screen, 334 > 270 gives 7 columns.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        final int widthPixel = dm.widthPixels;
        final int heightPixel = dm.heightPixels;
        final int landnumColumns = widthPixel / mLandscapeNumber;
        final int portnumColumns = heightPixel / mPortraitNumber;

        int colums = 1;
        if (landnumColumns > portnumColumns) {
            colums = 2;
        } else {
            colums = 1;
        }

        if (mGridLayoutManager != null) {
            mGridLayoutManager.setSpanCount(colums == 1 ? mPortraitNumber : mLandscapeNumber);
        }

        // The grid view is updated only when it is not null.
        if (mGridView != null) {
            if (colums == 1) {
                mGridView.setNumColumns(mPortraitNumber);
            } else {
                mGridView.setNumColumns(mLandscapeNumber);
            }
        }
    }

    /**
     * Returns 0 when no grid view is set.
     */
    public int getWidth() {
        int colwidth = 0;
        if (mGridView != null) {
            colwidth = mGridView.getColumnWidth();
        }
        return colwidth;
    }

    @Override
    public void updateLayout(boolean show) {
        if (mListView == null) {
            return;
        }
        // When the bottom bar is shown, the list gets bottom padding equal to the bar's height, so
        // the bar does not cover the last rows. Hiding the bar removes the padding.
        if (show) {
            mListView.setPadding(mListView.getPaddingLeft(), mListView.getPaddingTop(),
                    mListView.getPaddingRight(), mBottomBarHeight);
        } else {
            mListView.setPadding(mListView.getPaddingLeft(), mListView.getPaddingTop(),
                    mListView.getPaddingRight(), 0);
        }
    }

    @Override
    public void exitSelectionMode() {
        mMarkAllSelectListCache.clear();
    }

    /**
     * Rebinds the visible rows plus 8 rows on each side, clamped to the adapter. For example, with
     * rows 3 to 14 visible out of 20, start becomes 0 and end becomes 20, so 20 rows change. The
     * flag is passed as the change payload.
     */
    public  void updateSelectionData(boolean invalidate) {
        if (mGridLayoutManager == null) {
            return;
        }
        int start = mGridLayoutManager.findFirstVisibleItemPosition();
        int end = mGridLayoutManager.findLastVisibleItemPosition();
        int childCount = mCursorAdapter.getItemCount();
        start -= 8;
        end += 8;
        if (start < 0) {
            start = 0;
        }
        if (end > childCount) {
            end = childCount;
        }
        mCursorAdapter.notifyItemRangeChanged(start, end - start, invalidate);
    }

    private void showFastScroll() {
        // Binds the fast-scroll bar after each load, so it matches the new row count.
        FastScrollBar fastScrollBar = findViewById(R.id.scroll_bar);
        fastScrollBar.bindScrollBar(mListView, FastScrollBar.FILE_LIST_VIEW);

    }
}
