/*
 * Shows document files from the media store as a list or a grid, opens them or returns them for
 * upload, and supports selecting by tap, long press, sliding or select-all, plus dragging selected
 * items. onCreate caches the host activity and database helper. onCreateView finds the views,
 * reads grid dimensions, builds the adapter through initView, then starts getDataTask. getDataTask
 * queries on a worker thread and installs the cursor on the UI thread, toggling the loading and
 * empty-state views. Selection lives in the adapter and the activity, and selection changes are
 * followed by refreshing the activity's action-mode title and menu.
 */
package zte.com.cn.filer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import zte.com.cn.filer.AlertDialog.TaskAlertDialog;
import zte.com.cn.filer.DB.FileMgrDBHelper;
import zte.com.cn.filer.ui.FastScrollBar;
import zte.com.cn.filer.ui.GridSpacingItemDecoration;
import zte.com.cn.filer.ui.MyRecyclerView;
import zte.com.cn.filer.utils.ActivityUtils;
import zte.com.cn.filer.utils.DifferenceDeviceInterface;
import zte.com.cn.filer.utils.RemoveNonExistentCursor;
import zte.com.cn.filer.utils.SlidingSelectionUtils;
import zte.com.cn.filer.utils.StartDragUtils;
import zte.com.cn.filer.utils.ViewUtils;
import zte.com.cn.filer.utils.gallary.Utils;

/**
 * Must be hosted by a BaseActivity, because onCreate casts getActivity() to it and throws
 * ClassCastException otherwise.
 */
public class DocumentBaseFragment extends Fragment {
    public Context mContext;
    private BaseActivity mActivity;
    private GridLayoutManager mGridLayoutManager;
    private MyRecyclerView mListView;
    private LinearLayout mNoFileLayout;
    private LinearLayout mLoading;
    /**
     * Cursor last installed in the adapter; set on the UI thread in getDataTask and closed in
     * onDestroy.
     */
    private Cursor mCursor;
    private FileMgrDBHelper mDbHelper;
    /**
     * False while a query or a select-all pass is running; the delayed loading runnable and
     * markAllPath check it.
     */
    private boolean mIsLoaded = false;
    /**
     * Volatile because the query thread's UI step reads it; once set, a late query closes its
     * cursor instead of installing it.
     */
    private volatile boolean mIsDestroyed = false;
    private Handler mHandler = new Handler();
    /**
     * Paths from the last full select-all walk, reused while its size still equals the adapter
     * count, and emptied by clearSelectedPath.
     */
    private ArrayList<String> mMarkAllSelectListCache = new ArrayList<String>();
    private FileListCursorAdapter mCursorAdapter;
    private View mView;

    /**
     * fileGridWidth is the per-item width in pixels used by getFileItemGridCount; it stays zero
     * until updateOrientationConfig sets it.
     */
    private GridSpacingItemDecoration mItemDecoration;private float fileGridWidth = 0;
    private int mGridViewTopPadding = 0;
    private int mGridViewBottomPadding = 0;
    private int mPortraitGridViewPadding = 0;
    private int mLandscapeGridViewPadding = 0;
    private int mItemDecorationSpace = 0;
    /**
     * mLandscapeNumber also seeds the span count in initGridView, which updateOrientationConfig
     * then replaces with a width-based count.
     */
    public final int mPortraitNumber = 4;
    public final int mLandscapeNumber = 7;
    private int mPortraitSpanCount = mPortraitNumber;
    private int mLandSpanCount = mLandscapeNumber;protected RecyclerView.LayoutManager mLayoutManger;
    private FileMgrConfig.ViewStyle mViewStyle;
    public final  int mTabletPortraitNumber = 5;
    public final  int mTabletLandscapeNumber = 6;
    /**
     * Taken from the is_from_storage argument; stays false when no arguments bundle is set.
     */
    public boolean mIsFromStorage = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mIsFromStorage = bundle.getBoolean("is_from_storage");
        }
        mActivity = (BaseActivity)getActivity();
        mDbHelper = FileMgrDBHelper.getInstance();
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be found before initView and getDataTask, since both use mListView,
        // mLoading and mNoFileLayout.
        mView = inflater.inflate(R.layout.doc_list, container, false);
        mNoFileLayout = mView.findViewById(R.id.no_file_layout);
        mLoading = mView.findViewById(R.id.dir_loading_view);
        TextView msgV = mLoading.findViewById(android.R.id.message);
        msgV.setText(R.string.loading);
        mListView = mView.findViewById(R.id.list_list);
        // Must run before initView, because the grid path calls updateOrientationConfig, which
        // reads mItemDecorationSpace.
        initOrientationConfig();
        initView();
        getDataTask();
        return mView;
    }

    /**
     * Uses the full window width unless grid display is on and the pad orientation is landscape;
     * then a contentWidth of 0.05 or more subtracts BaseActivity.drawerWidth, and only that branch
     * stores the width on the activity. Example: window 2000 px, drawer 400 px, contentWidth 1600
     * gives 1600 px; contentWidth 0 gives 2000 px.
     */
    public void setContentWidth(float contentWidth) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
        if (DifferenceDeviceInterface.IS_GRID_DISPLAY) {
            if (ViewUtils.getPadOrientationMode(FileMgrActivity.WINDOW_WIDTH) == Configuration.ORIENTATION_LANDSCAPE) {
                if (contentWidth < 0.05) {
                    params.width = (int) FileMgrActivity.WINDOW_WIDTH;
                } else {
                    params.width = (int) (FileMgrActivity.WINDOW_WIDTH - BaseActivity.drawerWidth);
                }
                mActivity.recyclerViewWidth = params.width;
            } else {
                params.width = (int) FileMgrActivity.WINDOW_WIDTH;
            }
        } else {
            params.width = (int) FileMgrActivity.WINDOW_WIDTH;
        }
        mListView.setLayoutParams(params);
    }


    /**
     * Creates a new adapter and layout manager only when the configured style differs from
     * mViewStyle, setting the global grid flag to match. On the first call mViewStyle is null, so
     * an adapter exists before the listeners below are attached. The listeners are attached again
     * on each call, to whichever adapter is current.
     */
    public void initView() {
        // Init configuration
        FileMgrConfig.ViewStyle targetViewStyle = FileMgrConfig.getInstance()
                .getViewStyle(DataService.ViewType.VIEW_DOC);
        //base配置
        if (mActivity.mViewType == DataService.ViewType.VIEW_DOC) {
            targetViewStyle = FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_DOC);
        }
        // Get view list
        if (mViewStyle != targetViewStyle) {
            // Any style other than list goes down the grid path.
            if (targetViewStyle == FileMgrConfig.ViewStyle.VIEW_STYLE_LIST) {
                DifferenceDeviceInterface.IS_GRID_DISPLAY = false;
                initListView();
            } else {
                DifferenceDeviceInterface.IS_GRID_DISPLAY = true;
                initGridView();
            }
            mViewStyle = targetViewStyle;
        }
        //item点击事件
        mCursorAdapter.setOnItemClickListener(new FileListCursorAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // In select mode a tap toggles the item; otherwise a non-empty path is returned to
                // the activity as a one-item list in upload mode, or opened.
                if (mCursorAdapter.isSelectMode()) { // Select mode
                    handleSelect(view, position);
                } else { // Normal mode
                    ArrayList<String> files = new ArrayList<>();

                    String filePath = mCursorAdapter.getPath(position);
                    files.add(filePath);
                    if (!TextUtils.isEmpty(filePath)) {
                        if(mActivity.mIsUpload){
                            mActivity.finishWithCloudData(files);
                        }else{
                            mActivity.openFile(filePath);
                        }
                    }
                }
            }

        });

        mCursorAdapter.setOnItemLongClickListener(new FileListCursorAdapter.OnItemLongClickListener() {

            @Override
            public void onItemLongClick(View view, int position) {
                // A first long press starts action mode (the cloud variant when uploading),
                // selects the item and marks it as long-pressed. While already selecting, a long
                // press starts a drag, but only from an item that is selected.
                if (!mCursorAdapter.isSelectMode()) {
                    if(mActivity.mIsUpload){
                        mActivity.startActionModeWithCloud();
                    }else{
                        mActivity.startActionMode();
                    }
                    handleSelect(view, position);
                    mCursorAdapter.setLongClickItem(position);
                }else{
                    String selectPath = mCursorAdapter.getPath(position);
                    List list = mCursorAdapter.getSelectList();
                    if(!list.contains(selectPath)){
                        return;
                    }
                    ImageView iconImg = (ImageView) view.findViewById(R.id.file_list_icon);
                    StartDragUtils.getInstance().initDrag(view, mCursorAdapter.getSelectList(), iconImg, selectPath, mListView.getDeviceId());
                }
            }
        });

        // Any layout change clears the long-press marker, so it lasts only until the list's bounds
        // next change.
        mListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int leftWidth, int topWidth, int rightWidth, int bottomWidth) {
                mCursorAdapter.setLongClickItem(-1);
            }
        });

        // Sliding selection edits the activity's selected list by path, skipping duplicates and
        // removing by value; updateView then refreshes the title and menu.
        mListView.getSlidingSelectionUtils().setOnSlidingSelectionListener(new SlidingSelectionUtils.OnSlidingSelectionListener() {
            @Override
            public boolean getSelectedMode() {
                return mCursorAdapter.isSelectMode();
            }
            @Override
            public boolean getSelectState(int index) {
                String selectPath = mCursorAdapter.getPath(index);
                List list = mActivity.getSelectedItem();
                if(list.contains(selectPath)){
                    return true;
                }
                return false;
            }

            @Override
            public void addSelectState(int index) {
                String selectPath = mCursorAdapter.getPath(index);
                List list = mActivity.getSelectedItem();
                if(!list.contains(selectPath)){
                    list.add(selectPath);
                }
            }

            @Override
            public void removeSelectState(int index) {
                String selectPath = mCursorAdapter.getPath(index);
                List list = mActivity.getSelectedItem();
                if(list.contains(selectPath)){
                    list.remove(selectPath);
                }
            }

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
                return mCursorAdapter.getPath(position);
            }

            @Override
            public ArrayList<String> getSelectedItem() {
                return mCursorAdapter.getSelectList();
            }
        });
        // Drag started by the list itself, carrying the adapter's whole selection plus the touched
        // item's icon and path.
        mListView.setOnStartDragListener(new MyRecyclerView.OnStartDragListener() {
            @Override // 开始拖动
            public void onStartDrag(int position, View view) {
                String selectPath = mCursorAdapter.getPath(position);
                ImageView iconImg = (ImageView) view.findViewById(R.id.file_list_icon);

                StartDragUtils.getInstance().initDrag(view, mCursorAdapter.getSelectList(), iconImg, selectPath, mListView.getDeviceId());
            }
        });
    }


    /**
     * A one-column GridLayoutManager renders the list, so later span-count updates work the same
     * way for list and grid.
     */
    private void initListView() {

        // New Adapter
        mCursorAdapter = new FileListCursorAdapter(FileMgrConfig.ViewStyle.VIEW_STYLE_LIST,
                DataService.ViewType.VIEW_DOC);
        mGridLayoutManager = new GridLayoutManager(mActivity, 1);
        if (mListView != null) {
            mListView.setPadding(0, 0, 0, 0);
            mListView.setLayoutManager(mGridLayoutManager);
            mListView.setAdapter(mCursorAdapter);
        }
    }


    /**
     * Starts from the landscape column count and top padding, then updateOrientationConfig swaps
     * in the width-based count and item spacing.
     */
    private void initGridView() {
        // New Adapter
        mCursorAdapter = new FileListCursorAdapter(FileMgrConfig.ViewStyle.VIEW_STYLE_GRID, DataService.ViewType.VIEW_DOC);
        mGridLayoutManager = new GridLayoutManager(mActivity, mLandscapeNumber); //默认横屏
        int topPadding = (int) getResources().getDimension(R.dimen.pic_grid_top_padding);
        if (mListView != null) {
            mListView.setPadding(0, topPadding, 0, 0);
            mListView.setLayoutManager(mGridLayoutManager);
            mListView.setViewStyle(false, false);
            mListView.setAdapter(mCursorAdapter);
            updateOrientationConfig(mActivity.curContentWidth);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Converts the new screen width from dp to pixels, e.g. 600 dp at density 2.0 becomes 1200
        // px, and uses it as the content width for the column count.
        FileMgrActivity.WINDOW_WIDTH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, newConfig.screenWidthDp, getResources().getDisplayMetrics());
        mActivity.curContentWidth = FileMgrActivity.WINDOW_WIDTH;
        if (ViewUtils.getPadOrientationMode(FileMgrActivity.WINDOW_WIDTH) == Configuration.ORIENTATION_LANDSCAPE) {
            mActivity.curContentWidth = FileMgrActivity.WINDOW_WIDTH;
        }
        mViewStyle = FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_DOC);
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
     * Recomputes the column count and replaces the spacing decoration. The item width comes from a
     * dimension resource, except in landscape two-thirds split mode, where a fixed dp value is
     * scaled by density: density 3.0 gives 128 × 3 = 384 px, 2.0 gives 316 px, 1.5 gives 262.5 px.
     */
    public void updateOrientationConfig(float contentWidth) {
        fileGridWidth = FileMgrAppImpl.getApplication().getAndroidContext().getResources().getDimensionPixelSize(R.dimen.file_grid_width);// 全局变量
        float density = FileMgrAppImpl.getApplication().getAndroidContext().getResources().getDisplayMetrics().density;
        if (ViewUtils.getPadOrientationMode(FileMgrActivity.WINDOW_WIDTH) == Configuration.ORIENTATION_LANDSCAPE) {
            if (ViewUtils.getPadScreenSplitMode() == ViewUtils.TWO_THIRD_SCREEN) {
                if (density > 2.0) {
                    fileGridWidth = 128 * density;
                } else if (density == 2.0) {
                    fileGridWidth = 158 * density;
                } else {
                    fileGridWidth = 175 * density;
                }
            }
        }
        mViewStyle = FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_DOC);
        int spanCount = mViewStyle == FileMgrConfig.ViewStyle.VIEW_STYLE_GRID
                ? getFileItemGridCount(contentWidth) : 1;
        if (mListView != null) {
            // A manager is created only if none exists; otherwise the span count changes in place
            // and the adapter binding stays.
            if (mGridLayoutManager == null) {
                mGridLayoutManager = new GridLayoutManager(mContext, spanCount);
                mListView.setLayoutManager(mGridLayoutManager);
            } else {
                mGridLayoutManager.setSpanCount(spanCount);
            }
            mLayoutManger = mGridLayoutManager;
            // The old decoration is removed first; adding without removing would stack spacing on
            // every orientation change.
            if (mItemDecoration != null) {
                mListView.removeItemDecoration(mItemDecoration);
                mItemDecoration = null;
            }
            mItemDecoration = new GridSpacingItemDecoration(mItemDecorationSpace);
            mListView.addItemDecoration(mItemDecoration);
        }
    }

    /**
     * Truncates contentWidth divided by the item width, with a floor of three columns. Example:
     * 1600 px over 384 px is 4.17, giving 4; 900 px over 384 px is 2.34, giving 3.
     */
    public int getFileItemGridCount(float contentWidth) {
        Log.d("AudFragment", "getFileItemGridCount: " + contentWidth + " width / picWidth = " + contentWidth / fileGridWidth);
        if (contentWidth / fileGridWidth < 3.0) {
            return 3;
        }
        return (int) (contentWidth / fileGridWidth);
    }

    public FileListCursorAdapter getAdapter() {
        return mCursorAdapter;
    }

    public LinearLayout getNoFileLayout() {
        return mNoFileLayout;
    }

    @Override
    public void onDestroy() {
        // The flag is set before anything is closed, so a query still in flight sees it in its
        // UI-thread step. Errors from closing the cursor are printed and ignored.
        mIsDestroyed = true;
        if (mCursorAdapter != null) {
            mCursorAdapter.clearData();
        }
        if (mCursor != null) {
            try {
                mCursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCursor = null;
        }
        TaskAlertDialog.getInstance().release();
        super.onDestroy();
    }

    /**
     * Runs the query on a new thread and, 130 ms later, shows the loading view only if results
     * have not arrived, so fast loads never show it. Favourites are fetched on the same thread and
     * stored on the activity before the cursor is handed over. If the activity is finishing or
     * destroyed, or the fragment is destroyed when the UI step runs, the new cursor is closed
     * instead of kept.
     */
    public void getDataTask() {
        mIsLoaded = false;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mIsLoaded) {
                    setLoading(true);
                    if (mActivity != null) {
                        mActivity.invalidateOptionsMenu();
                    }
                }
            }
        }, 130L);
        new Thread() {
            public void run() {
                final Cursor cursor = getCursor();
                if (mDbHelper != null) {
                    mActivity.mFavCornerList = mDbHelper.queryFav(mActivity.getApplicationContext(),
                            DataService.ViewType.VIEW_FAV);
                }
                if (mActivity == null || mActivity.isDestroyed() || mActivity.isFinishing()){
                    if (cursor != null) {
                        cursor.close();
                    }
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (mIsDestroyed) {
                            if (cursor != null) {
                                cursor.close();
                            }
                            return;
                        }
                        // mIsLoaded and setLoading(false) run even when the cursor is null, so a
                        // denied or failed query still hides the loading view and lets the adapter
                        // count decide the empty state.
                        mCursor = cursor;
                        // Update view based on cursor
                        if (mCursorAdapter != null && mCursor != null) {
                            try {
                                mCursorAdapter.changeCursor(mCursor);
                                if (mActivity != null) {
                                    mCursorAdapter.setFavCornerList(mActivity.mFavCornerList);
                                    mActivity.invalidateOptionsMenu();
                                    showFastScroll();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        mIsLoaded = true;
                        setLoading(false);
                    }
                });
            }
        }.start();
    }

    /**
     * Does nothing until onCreateView has found the views. While loading, the empty-state view is
     * hidden; afterwards it shows only when the adapter has no items, and the activity is then
     * asked to update it.
     */
    private void setLoading(boolean loading) {
        if (mNoFileLayout == null) {
            return;
        }
        if (mLoading != null) {
            mLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        if (loading) {
            mNoFileLayout.setVisibility(View.GONE);
        } else {
            if (mCursorAdapter.getCount() > 0) {
                mNoFileLayout.setVisibility(View.GONE);
            } else {
                mNoFileLayout.setVisibility(View.VISIBLE);
                mActivity.updateNoFileLayout();
            }
        }
    }

    /**
     * Returns null without querying when ActivityUtils reports no permission. Otherwise it queries
     * external media-store files matching getWhereString, sorted by the order DataService gives
     * for the document view, and wraps the result in RemoveNonExistentCursor. If the query throws,
     * null is returned.
     */
    public Cursor getCursor() {
        Cursor cur = null;
        if (!ActivityUtils.isPermissionGranted(mActivity)) {
            return null;
        }
        String[] columns = new String[] {
                MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED
        };
        String sortOrder = DataService.oderToString(FileMgrAppImpl.getAppContext(),DataService.ViewType.VIEW_DOC);
        ContentResolver cr = FileMgrAppImpl.getAppContext().getContentResolver();
        Uri contentUri = MediaStore.Files.getContentUri("external");
        try {
            cur=cr.query(contentUri, columns, getWhereString(), null, sortOrder);
            cur = new RemoveNonExistentCursor(cur);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cur;
    }

    /**
     * Builds one DISPLAY_NAME LIKE '%.ext' test per getDocType entry, joined with or, e.g.
     * DISPLAY_NAME LIKE '%.docx' or DISPLAY_NAME LIKE '%.doc'. SQLite LIKE ignores ASCII case, so
     * .PDF matches too. The clause also drops the excluded format, any path containing "/."
     * (hidden files and folders), and rows whose media_type is not above zero.
     */
    private String getWhereString() {
        StringBuffer sb = new StringBuffer();
        String[] doc = getDocType();
        sb.append(MediaStore.Files.FileColumns.DISPLAY_NAME + " LIKE ");
        // The counter only decides whether or goes before a term; the trailing space after each
        // pattern keeps the terms apart.
        int i = 0;
        for (String item : doc) {
            if (i > 0) {
                sb.append("or " + MediaStore.Files.FileColumns.DISPLAY_NAME + " LIKE ");
            }
            sb.append("'%." + item + "' ");
            i++;
        }
        // 12289 is the MTP association (folder) format code
        String where = "(" + MediaStore.Files.FileColumns.FORMAT + " is null or (" + MediaStore.Files.FileColumns.FORMAT
                + " is not null and " + MediaStore.Files.FileColumns.FORMAT
                + " !=" + 12289 + ")) and ("
                + sb.toString() + ")" + "and ("
                + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%/.%')" + "and (" + "media_type>0)";
        return where;
    }

    /**
     * Extensions without the dot; each becomes one LIKE term in getWhereString, so adding an entry
     * widens the query.
     */
    public String[] getDocType() {
        return new String[]{"docx", "doc", "xlsx", "xlsm", "xls", "pptx", "ppt", "pps", "txt", "pdf"};
    }

    /**
     * Toggles the path in the adapter's selection and its checkbox, then refreshes the upload
     * button with the new count and the action-mode title and menu. A null path skips the toggle,
     * but the refreshes still run.
     */
    private void handleSelect(View view, int position) {
        List selectItemList = mCursorAdapter.getSelectList();
        String path = mCursorAdapter.getPath(position);
        if(path != null){
            if (selectItemList != null && selectItemList.contains(path)){
                mCursorAdapter.removeSelectItem(path);
                mCursorAdapter.setCheckBoxVisibility(view, false);
            } else {
                mCursorAdapter.addSelectItem(path);
                mCursorAdapter.setCheckBoxVisibility(view, true);
            }
        }
        mActivity.updateUploadModeButton(mCursorAdapter.getSelectListSize());
        mActivity.updateActionModeTitle();
        mActivity.updateActionModeMenu();
    }

    /**
     * Works as a toggle: when the selection size equals the item count, everything is cleared;
     * otherwise everything is selected. For example, 10 items with 10 selected clears all, and
     * with 7 selected it selects the rest. It returns early when there is no adapter or a load is
     * running.
     */
    public void markAllPath() {
        if (mCursorAdapter == null){ //mCursorAdapter可能为空指针
            return;
        }
        if (!mIsLoaded){
            return ;
        }

        if (mCursorAdapter.getSelectListSize() == mCursorAdapter.getCount()) {
            mCursorAdapter.clearSelectList();
            mActivity.updateUploadModeButton(mCursorAdapter.getSelectListSize());
            mActivity.updateActionModeTitle();
            mActivity.updateActionModeMenu();
            updateSelectionData(true);
            setLoading(false);
        } else {
            setLoading(true);
            // A cache from an earlier walk is reused only when its size matches the current count;
            // otherwise the cursor is walked.
            if (mMarkAllSelectListCache.size() == mCursorAdapter.getCount()) {
                mCursorAdapter.addSelectItem(mMarkAllSelectListCache);
                updateSelectionData(true);
                mActivity.updateActionModeTitle();
                mActivity.updateActionModeMenu();
                setLoading(false);
                return;
            }
            new Thread() {
                public void run() {
                    // Cleared before the walk is posted, so a repeated call returns early until
                    // the walk finishes. The walk itself runs on the UI thread.
                    mIsLoaded = false;
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            String path;
                            Cursor cur = mCursorAdapter.getCursor();
                            if (cur != null && cur.getCount() > 0) {
                                if (cur.moveToFirst()) {
                                    do {
                                        path = Utils.getPathByMediaCursor(cur);
                                        mCursorAdapter.addSelectItem(path);
                                    } while (!cur.isClosed() && cur.moveToNext());
                                }
                            }
                            mIsLoaded = true;
                            mActivity.updateActionModeTitle();
                            mActivity.updateActionModeMenu();
                            // Caches the adapter's full selection so the next select-all can skip
                            // the walk.
                            mMarkAllSelectListCache.clear();
                            mMarkAllSelectListCache.addAll(mCursorAdapter.getSelectList());
                            mActivity.updateUploadModeButton(mCursorAdapter.getSelectListSize());
                            updateSelectionData(true);
                            setLoading(false);
                        }
                    });
                }
            }.start();
        }
    }
    /**
     * Only the bottom padding takes the new value; the top padding is kept and the left and right
     * padding are reset to zero.
     */
    public void updateLayout(int padding) {
        if(mListView != null) {
            mListView.setPadding(0, mListView.getPaddingTop(), 0, padding);
        }
    }

    /**
     * Leaves select mode in both adapter and list and drops the select-all cache, so the next
     * select-all walks the cursor again.
     */
    public void clearSelectedPath() {
        if (mCursorAdapter != null) {
            mCursorAdapter.clearSelectList();
            mCursorAdapter.setSelectMode(false);
            updateSelectionData(true);
        }
        if(mListView != null){
            mListView.setSelectMode(false);
        }
        mMarkAllSelectListCache.clear();
    }

    /**
     * Requires onCreateView to have run, because mCursorAdapter is used directly.
     */
    public void updateSelectedMode() {
        mCursorAdapter.setSelectMode(true);
        updateSelectionData(true);
        if(mListView != null){
            mListView.setSelectMode(true);
        }
    }

    /**
     * Rebinds only the visible rows plus eight on each side, clamped to the item range, with
     * isNormal as the payload. Example: rows 20–35 visible of 100 gives a range of 31 starting at
     * 12; with only 30 items the end clamps to 30, giving 18. With nothing visible both positions
     * are -1, so rows 0 to 6 are notified.
     */
    public void updateSelectionData(boolean isNormal){
        if(mGridLayoutManager == null){
            return;
        }
        int first = mGridLayoutManager.findFirstVisibleItemPosition();
        int last = mGridLayoutManager.findLastVisibleItemPosition();
        int fileCount = mCursorAdapter.getItemCount();
        int startLength = first - 8;
        startLength = startLength<0?0:startLength;
        int endLength = last + 8;
        if(endLength > fileCount) {endLength = fileCount;}
        int countLength =  endLength - startLength;
        mCursorAdapter.notifyItemRangeChanged(startLength, countLength, isNormal);
    }
    /**
     * 显示快捷滑动条
     */
    private void showFastScroll() {
        // Rebinds the scroll bar to the list each time getDataTask installs a cursor.
        final FastScrollBar scrollBar = (FastScrollBar) mView.findViewById(R.id.scroll_bar);
        scrollBar.bindScrollBar(mListView, FastScrollBar.FILE_LIST_VIEW);
    }
}
