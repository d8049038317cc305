/*
 * Shows a flat list of files for the download view (one download package) or the favorites view,
 * and lets the user open, select or drag them. setDataTask builds the rows on a worker thread: it
 * gathers paths, drops missing files, sorts them by the configured order, and hands the result to
 * the FileListAdapter on the UI thread. It runs on every onResume and on each media broadcast
 * received by mScannerReceiver, which is registered in onResume and unregistered in onPause.
 * Selection state lives in the adapter's select list. Clicks, long clicks, sliding selection and
 * the select-all and clear actions all read and change that list, then refresh the action-mode
 * title and menu.
 */
package zte.com.cn.filer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import zte.com.cn.filer.utils.ActivityUtils;
import zte.com.cn.filer.utils.DownloadUtils;
import zte.com.cn.filer.utils.FileUtils;
import zte.com.cn.filer.utils.OmaDrmUtil;
import zte.com.cn.filer.utils.SlidingSelectionUtils;
import zte.com.cn.filer.utils.StartDragUtils;
import zte.com.cn.filer.utils.ViewUtils;

/**
 * Fills in the BaseActivity hooks for content, title, menu, selection, back handling and reloads,
 * using one single-column RecyclerView backed by mAdapter.
 */
public class FileListActivity extends BaseActivity{
    private static final String TAG = "FileMgr-FileListActivity";
    private FileListAdapter mAdapter;
    private MyRecyclerView mListView;
    private LinearLayout mLoading;

    /**
     * Set to false when a load starts and to true when its data reaches the adapter, so the
     * delayed loading indicator only appears if loading is still running.
     */
    private boolean mIsLoaded = false;
    /**
     * Created on the thread that constructs the activity, so the delayed loading check posted
     * through it runs on that thread.
     */
    private Handler mHandler = new Handler();
    private String mTitleStr = "";
    private GridLayoutManager mGridLayoutManager;
    private SlidingSelectionUtils mSlidingSelectionUtils;
    /**
     * Read from the "init_path" extra only in the download view; the default of -1 means no
     * download files are fetched.
     */
    private int mDownloadPackageId;

    /**
     * Tells the adapter whether the user is touch-scrolling and redraws all rows; a fling state
     * leaves the adapter's flag as it was.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                mAdapter.onScroll(false);
                mAdapter.notifyDataSetChanged();
            } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                mAdapter.onScroll(true);
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    @Override
    public void initContentView(){
        if (null == mRootCoordinatorLy){
            Log.w(TAG, "initContentView, mRootCoordinatorLy is null !!!");
            return;
        }
        // The list layout is inflated into the root layout supplied by BaseActivity and attached
        // to it directly.
        getLayoutInflater().inflate(R.layout.file_list_sliding, mRootCoordinatorLy, true);
    }

    @Override
    public void initView() {
        // The "view_type" extra is an ordinal into ViewType.values() and defaults to the picture
        // view; an ordinal outside that array throws ArrayIndexOutOfBoundsException.
        int viewType = getIntent().getIntExtra("view_type",DataService.ViewType.VIEW_PICTURE.ordinal());
        mViewType = DataService.ViewType.values()[viewType];
        if(mViewType == DataService.ViewType.VIEW_DOWNLOAD){
            mDownloadPackageId = getIntent().getIntExtra("init_path",-1);
        }
      
        // The extra named "title_res_id" is read as a literal string; a missing or empty value
        // falls back to the app name.
        mTitleStr = getIntent().getStringExtra("title_res_id");
        if (null == mTitleStr || mTitleStr.isEmpty()){
            mTitleStr = getString(R.string.app_name);
        }

        // The item count starts at 0 because the adapter does not exist yet; updateOptionsMenu
        // later replaces it with the real count.
        super.initTitleView(mTitleStr, ViewUtils.getItemsString(0),true, true, false);
        initLayout();
    }

    @Override
    public void updateOptionsMenu(Menu menu){
        // With items present, the data group is shown but "new" and "view by" stay hidden; with no
        // items, the whole group is hidden.
        if (null != mAdapter && mAdapter.getItemCount() > 0){
            menu.setGroupVisible(R.id.group_hide_when_no_data, true);
            menu.findItem(R.id.menu_new).setVisible(false);
            menu.findItem(R.id.menu_viewby).setVisible(false);
        } else{
            menu.setGroupVisible(R.id.group_hide_when_no_data, false);
        }
        if (null != mAdapter){
            super.updateTitleView(mTitleStr, ViewUtils.getItemsString(mAdapter.getItemCount()),true, true, false);
        }
    }

    @Override
    public void startSearchActivity() {
        // The search is scoped to the selection string DataService builds for this view type.
        String dirpath = DataService.getCursorSelection(getApplicationContext(), mViewType);
        ActivityUtils.startSearchActivity(getApplicationContext(), dirpath, mViewType);
    }

    private void initLayout(){
        mNoFileLayout = (LinearLayout) findViewById(R.id.no_file_layout);
        mLoading = (LinearLayout) findViewById(R.id.dir_loading_view);
        TextView loading_internet = (TextView) mLoading.findViewById(android.R.id.message);
        loading_internet.setText(R.string.loading);

        mListView = (MyRecyclerView) findViewById(R.id.list_list);
        // A span count of 1 makes the grid act as a plain vertical list; updateSelectionData also
        // uses this manager to find the visible positions.
        mGridLayoutManager = new GridLayoutManager(FileListActivity.this, 1);

        if (null != mListView) {
            mListView.setLayoutManager(mGridLayoutManager);
            mAdapter = new FileListAdapter(R.layout.file_list_item);
            mListView.setAdapter(mAdapter);
        }
      
        mAdapter.setOnItemClickListener(new FileListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String filePath = mAdapter.getFilePath(position);
                // A position with no path is ignored.
                if (null == filePath){
                    return;
                }
                // In select mode a tap toggles selection instead of opening the item.
                if (mAdapter.isSelectMode()){
                    handleSelect(filePath, view);
                } else{
                    File file = new File(filePath);
                    if (file.isDirectory()){
                        // dir
                        Intent subDir = new Intent(FileListActivity.this, DirActivity.class);
                        // DirActivity gets the folder path as "dir_path_init", plus an empty extra
                        // keyed by its own class name.
                        subDir.setAction("android.intent.action.RUN");
                        subDir.putExtra("dir_path_init", filePath);
                        subDir.putExtra(DirActivity.class.getName(), "");
                        // A failure to start the activity is logged rather than thrown, so the tap
                        // does not crash the list.
                        try{
                            startActivity(subDir);
                        } catch (Exception e){
                            Log.e(TAG, "startDirActivity Exception e=" +e);
                        }
                    } else{
                        // file
                        openFile(filePath);
                    }
                }
            }
        });
        mAdapter.setOnItemLongClickListener(new FileListAdapter.OnItemLongClickListener(){
            @Override
            public void onItemLongClick(View view, int position) {
                String filePath = mAdapter.getFilePath(position);
                // The first long click enters action mode before the null check, so a row without
                // a path still enters select mode with nothing selected; otherwise the row is
                // selected and highlighted.
                if (!mAdapter.isSelectMode()) {
                    startActionMode();
                    if (null == filePath){
                        return;
                    }
                    handleSelect(filePath, view);
                    //show the long click item's bg
                    mAdapter.setLongClickItem(position);
                } else {
                    // In select mode, a long click only starts a drag when the pressed row is
                    // already selected; the drag carries the whole selection and uses the row icon
                    // as its image.
                    if (getSelectedItem().contains(filePath)){
                        ImageView icon = (ImageView) view.findViewById(R.id.file_list_icon);
                        StartDragUtils.getInstance().initDrag(view,getSelectedItem(),icon,filePath,mListView.getDeviceId());
                    }

                }
            }
        });
        mListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Any relayout of the list clears the long-click highlight, because -1 marks no
                // row.
                mAdapter.setLongClickItem(-1);
            }
        });
        // Sliding selection works by adapter position; this listener maps each position to a path
        // and stores it in the adapter's select list.
        mListView.getSlidingSelectionUtils().setOnSlidingSelectionListener(new SlidingSelectionUtils.OnSlidingSelectionListener() {
            @Override
            public boolean getSelectedMode() {
                return mAdapter.isSelectMode();
            }

            @Override
            public boolean getSelectState(int position) {
                String path = mAdapter.getFilePath(position);
                ArrayList<String> selectedItems = getSelectedItem();
                // A position whose path is null counts as unselected, unless the list itself holds
                // null.
                if (selectedItems.contains(path))
                    return true;
                else return false;
            }

            @Override
            public void addSelectState(int position) {
                String path = mAdapter.getFilePath(position);
                mAdapter.addSelectItem(path);
            }

            @Override
            public void removeSelectState(int position) {
                String path = mAdapter.getFilePath(position);
                mAdapter.removeSelectItem(path);
            }

            @Override
            public void updateView() {
                updateActionModeTitle();
                updateActionModeMenu();
            }

            @Override
            public void setExpanded() {
                // The app bar is collapsed with animation while a sliding selection runs.
                if (mAppBarLy != null)
                    mAppBarLy.setExpanded(false, true);
            }

            @Override
            public String getPath(int position) {
                return mAdapter.getFilePath(position);
            }

            @Override
            public ArrayList<String> getSelectedItem() {
                return mAdapter.getSelectList();
            }
        });
        mListView.setOnStartDragListener(new MyRecyclerView.OnStartDragListener() {
            @Override
            public void onStartDrag(int position, View view) {
                String filePath = mAdapter.getFilePath(position);
                ImageView icon = (ImageView) view.findViewById(R.id.file_list_icon);
                // Starts a drag from the list's own gesture, using the current selection and the
                // path at the touched position.
                StartDragUtils.getInstance().initDrag(view,getSelectedItem(),icon,filePath,mListView.getDeviceId());
            }
        });
      }

    @Override
    public int getAdapterCount() {
        return mAdapter.getItemCount();
      }

    @Override
    public void updateSelectedMode() {
        // Switches the list and the adapter into select mode, then rebinds the rows near the
        // screen so their checkboxes appear.
        mListView.setSelectMode(true);
        mAdapter.setSelectMode(true);
        updateSelectionData(true);
    }

    @Override
    public int getSelectListSize(){
        // Falls back to the base count when the adapter has not been created.
        if (null != mAdapter){
            return mAdapter.getSelectListSize();
        }
        else return super.getSelectListSize();
    }

    @Override
    public int getSelectedDrmNum() {
        return mAdapter.getSelectedDrmNum();
    }

    @Override
    public int getSelectedDirNum() {
        return mAdapter.getSelectedDirNum();
    }

    @Override
    public ArrayList<String> getSelectedItem() {
        return mAdapter.getSelectList();
    }

    @Override
    public String getCurrentDir(){
        List<String> selectList = mAdapter.getSelectList();
        // A parent folder is reported only when exactly one item is selected, e.g.
        // "/sdcard/Download/a.txt" gives "/sdcard/Download"; with none or several selected it
        // returns null, and a path with no separator throws StringIndexOutOfBoundsException.
        if (selectList.size() == 1){
            String filePath = selectList.get(0);
            return filePath.substring(0,filePath.lastIndexOf(File.separator));
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // The "file" data scheme is needed because these media broadcasts carry file URIs; without
        // it the filter would match none of them.
        filter.addDataScheme("file");
        getApplicationContext().registerReceiver(mScannerReceiver, filter, Context.RECEIVER_EXPORTED);
        // Reloads on every resume, so changes made while paused are shown.
        setDataTask();
    }

    @Override
    protected void onDestroy(){
        if (mAdapter != null){
            // The adapter data is cleared and the image loader's pool released before the base
            // teardown.
            mAdapter.clearData();
        }
        AsyncImageLoader.getInstance().releasePool();
        super.onDestroy();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // unregisterReceiver throws when the receiver is not registered; the exception is logged
        // instead.
        try{
            getApplicationContext().unregisterReceiver(mScannerReceiver);
        }catch (Exception ex){
            Log.e(TAG, "onPause() Exception ex="+ex);
        }
    }

    private void setLoading(boolean loading) {
        // Showing the loader hides the empty view; hiding it shows either the list or the animated
        // empty view, depending on the adapter's item count.
        mLoading.setVisibility(loading?View.VISIBLE:View.GONE);
        if (loading) {
            mNoFileLayout.setVisibility(View.GONE);
        } else {
            Log.d(TAG, "setLoading() total="+mAdapter.getItemCount()+", select size="+mAdapter.getSelectListSize());
            if (mAdapter.getItemCount() > 0) {
                mNoFileLayout.setVisibility(View.GONE);
            } else {
                mNoFileLayout.setVisibility(View.VISIBLE);
                updateNoFileLayout();
                playNoFileLayoutAnimation();
            }
        }
    }

    private void handleSelect(String path, View view) {
        List<String> selectItemList = mAdapter.getSelectList();
        if (null != path){
            // Toggles one path: if it is not in the list (or the list is null) it is added and its
            // checkbox shown, otherwise it is removed. The title and menu are refreshed even when
            // the path is null.
            if (null == selectItemList || !selectItemList.contains(path)){
                mAdapter.addSelectItem(path);
                mAdapter.setCheckBoxVisibility(view, true);
            } else{
                mAdapter.removeSelectItem(path);
                mAdapter.setCheckBoxVisibility(view, false);
            }
        } else{
            Log.e(TAG, "handleSelect() path is NULL!");
        }
        updateActionModeTitle();
        updateActionModeMenu();
    }

    @Override
    public void markAllPath() {
        if (null == mAdapter){
            return;
        }
        setLoading(true);
        // When the selection count equals the item count, select-all acts as a toggle and clears
        // everything.
        if (mAdapter.getSelectListSize() == mAdapter.getItemCount()) {
            mAdapter.clearSelectList();
            updateActionModeTitle();
            updateActionModeMenu();

            updateSelectionData(true);
            setLoading(false);
        } else {
            new Thread() {
                @Override
                public void run() {
                    // The data is read on a worker thread, but each path is added on the UI
                    // thread; paths already selected are passed again, and how repeats are handled
                    // is up to addSelectItem.
                    final List<Map<String, ?>> list = mAdapter.getData();

                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            for (Map<String, ?> map : list) {
                                String path = (String) map.get("path");
                                mAdapter.addSelectItem(path);
                            }
                            updateActionModeTitle();
                            updateActionModeMenu();

                            updateSelectionData(true);
                            setLoading(false);
                        }
                    });

                }
            }.start();
        }
    }

    @Override
    public void clearSelectedPath() {
        // Leaves select mode on the list and the adapter, then rebinds the nearby rows so their
        // checkboxes are hidden.
        mListView.setSelectMode(false);
        mAdapter.clearSelectList();
        mAdapter.setSelectMode(false);

        updateSelectionData(true);
    }

    @Override
    public boolean reloadListView() {
        // Leaves action mode before reloading, so no stale selection refers to rows that are about
        // to be replaced; always returns true.
        leaveActionMode();
        setDataTask();
        return true;
    }

    @Override
    public void doOnBackPressed() {
        // While selecting, Back only leaves select mode; otherwise it goes to the default
        // handling, and any exception it throws is printed and swallowed.
        if (mAdapter.isSelectMode()) {
            leaveActionMode();
        } else {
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

    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive() action=" + intent.getAction());
            // Every mount, unmount, removal or eject broadcast triggers a full reload.
            setDataTask();
        }
    };

    public void setDataTask() {
        // The loading indicator is scheduled only when the permission check passes, but the load
        // thread starts either way.
        if (ActivityUtils.checkAndRequestPermission(FileListActivity.this)){
            mIsLoaded = false;
            // If the data arrives within 130 ms, mIsLoaded is already true and the loader never
            // shows, so fast loads do not flash it.
            mHandler.postDelayed(new Runnable(){
                                     @Override
                                     public void run() {
                                         if (!mIsLoaded)
                                             setLoading(true);
                                     }
                                 },
                    130);
        }

        new Thread() {
            // These stay empty for view types other than download and favorites, which yields an
            // empty list and the no-file view.
            List<String> pathList = new ArrayList<String>();
            List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();

            @Override
            public void run() {
                OmaDrmUtil omaDrmUtil = OmaDrmUtil.getInstance();
                if (null != omaDrmUtil){
                    // Refreshes the DRM file state before rows are built; its return value is not
                    // used here.
                    omaDrmUtil.getDrmFiles();
                }
            
                if(mViewType == DataService.ViewType.VIEW_DOWNLOAD){
                    if(mDownloadPackageId > -1){
                        pathList = DownloadUtils.getInstance().getDownloadFiles(getApplicationContext(),mDownloadPackageId,null);
                    }
                }
                else if(mViewType == DataService.ViewType.VIEW_FAV){
                    pathList = FileMgrDBHelper.getInstance().queryFav(getApplicationContext(),mViewType);
                }
                if (null != pathList && pathList.size() > 0) {
                    for (String path : pathList) {
                        // Each path goes through getSecurePath before the existence check, and
                        // rows are built only for files that still exist.
                        path = FileUtils.getSecurePath(path);
                        File file = new File(path);
                        if (!file.exists()) continue;
                        int resId = FileUtils.getDefaultIconDrawableId(path);

                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("path", path);
                        map.put("title", new File(path).getName());
                        // The title and the sort key are both the plain file name.
                        map.put("title_order", new File(path).getName());
                        map.put("icon", resId);

                        // contains compares maps with equals, so an identical entry is skipped;
                        // e.g. a path listed twice produces one row, since its name and icon are
                        // also the same.
                        if (!data.contains(map)) {
                            data.add(map);
                        }
                    }
                }
                // The sort key comes from the per-view configuration: date, size or type, and any
                // other order falls back to the folder comparator.
                DataService.ViewOrder viewOrder = FileMgrConfig.getInstance().getViewOrder(mViewType);
                FileMgrComparator fileMgrComparator = new FileMgrComparator();
                Comparator comparator;
                if (DataService.ViewOrder.BY_DATE == viewOrder){
                    comparator = fileMgrComparator.getFileComparatorByModify();
                } else if (DataService.ViewOrder.BY_SIZE == viewOrder){
                    comparator = fileMgrComparator.getFileComparatorBySize();
                } else if (DataService.ViewOrder.BY_TYPE == viewOrder){
                    comparator = fileMgrComparator.getFileComparatorByType();
                } else{
                    comparator = fileMgrComparator.getFolderComparator();
                }
                // A comparator failure (Collections.sort can throw IllegalArgumentException on an
                // inconsistent comparator) is printed, and the data is still delivered.
                try{
                    Collections.sort(data, comparator);
                } catch (Exception e){
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // mIsLoaded is set before setLoading(false), so a pending 130 ms check
                        // will not bring the loader back.
                        mAdapter.addData(data);
                        mIsLoaded = true;
                        setLoading(false);
                        // The menu is rebuilt so the menu items and item count match the new data.
                        invalidateOptionsMenu();
                        // The fast scroll bar is bound again after each load.
                        showFastScroll();
                    }

                });
            }
        }.start();
    }

    /**
     * update the list padding when ime shown
     * @param bShow
     *     true when ime shown, false when ime hidden
     */
    @Override
    public void updateLayout(boolean bShow){
        if (null == mListView){
            return;
        }
        if (bShow){
            // With the keyboard up, the bottom padding becomes the bottom bar height so the last
            // rows are not covered; the top padding is kept and the sides are zeroed.
            mListView.setPadding(0,mListView.getPaddingTop(),0,mBottomBarHeight);
        } else{
            mListView.setPadding(0,mListView.getPaddingTop(),0,0);
        }
    }

    @Override
    protected void updateFavorite(){
        // Only the favorites view depends on favorite changes, so only it reloads.
        if (DataService.ViewType.VIEW_FAV == mViewType){
            reloadListView();
        }
    }
    
    public void updateSelectionData(boolean isUpdateAll) {
        if(mGridLayoutManager == null) return;
        // Rebinds the visible rows plus 8 on each side, clamped to the range from 0 to the item
        // count. Example: visible 20 to 30 with 35 items gives start 12, end 38 clamped to 35, so
        // 23 rows. With nothing visible, -1 becomes -9, which is clamped to 0.
        int firstVisiblePosition = mGridLayoutManager.findFirstVisibleItemPosition() - 8;
        int lastVisiblePosition = mGridLayoutManager.findLastVisibleItemPosition() + 8;
        int len = mAdapter.getItemCount();
        if (firstVisiblePosition < 0) firstVisiblePosition = 0;
        if (lastVisiblePosition > len) lastVisiblePosition = len;
        // isUpdateAll is passed as the change payload, so the adapter can do a partial rebind.
        mAdapter.notifyItemRangeChanged(firstVisiblePosition,lastVisiblePosition-firstVisiblePosition,isUpdateAll);
    }

    private void showFastScroll(){
        // The scroll bar is looked up again on each call and bound in file-list mode.
        FastScrollBar scrollBar = findViewById(R.id.scroll_bar);
        scrollBar.bindScrollBar(mListView, FastScrollBar.FILE_LIST_VIEW);
    }
}
