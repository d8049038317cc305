/*
 * Lists APK files from the MediaStore external files table in a RecyclerView, shown either as a
 * one-column list or as a grid, and handles multi-selection and dragging of those files.
 * onCreateView inflates the layout, loads grid dimensions and calls initView, which builds the
 * adapter for the configured view style and attaches the click, long-click, drag and
 * sliding-selection listeners. Each onResume runs getDataTask, which queries the cursor and the
 * favorites list on a worker thread and then, on the UI thread, hands the cursor to the adapter
 * and switches the loading and empty views. Selection lives in the adapter's select list, and the
 * hosting activity's action mode title and menu are refreshed after each change. Grid column
 * counts come from the content width divided by a per-cell width.
 */
package zte.com.cn.filer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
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

public class ApkFragment extends ApkBaseFragment {

    /**
     * Set by updateOrientationConfig to the same GridLayoutManager held in mGridLayoutManager.
     */
    protected RecyclerView.LayoutManager mLayoutManger;
    public static final String TAG = "ApkFragment";
    /**
     * Cursor from the latest getDataTask query. It is assigned on the worker thread, handed to the
     * adapter on the UI thread and closed in onDestroy.
     */
    private Cursor mCursor;
    private View mView;
    private MyRecyclerView mListView;
    private LinearLayout mNoFileLayout;
    private LinearLayout mLoading;
    private FileMgrDBHelper mDbHelper;
    private FileListCursorAdapter mCursorAdapter;
    private BaseActivity mActivity;
    private Context mContext;
    /**
     * Style the current adapter was built for, compared in initView to decide whether to rebuild
     * the adapter and layout manager.
     */
    private FileMgrConfig.ViewStyle mViewStyle;
    /**
     * Pixel width of one grid cell, recomputed by updateOrientationConfig and used as the divisor
     * in getFileItemGridCount.
     */
    private float fileGridWidth = 0;
    private GridLayoutManager mGridLayoutManager;
    private GridSpacingItemDecoration mItemDecoration;
    /**
     * Pixel sizes read from dimension resources by initOrientationConfig; mItemDecorationSpace is
     * the spacing passed to each new GridSpacingItemDecoration.
     */
    private int mGridViewTopPadding = 0;
    private int mGridViewBottomPadding = 0;
    private int mPortraitGridViewPadding = 0;
    private int mLandscapeGridViewPadding = 0;
    private int mItemDecorationSpace = 0;
    /**
     * Span presets. initGridView starts its grid with mLandscapeNumber - 1, that is 6 columns,
     * before updateOrientationConfig sets the real count.
     */
    public final int mPortraitNumber = 4;
    public final int mLandscapeNumber = 7;
    public final int mTabletPortraitNumber = 5;
    public final int mTabletLandscapeNumber = 6;
    private int mPortraitSpanCount = mPortraitNumber;
    private int mLandSpanCount = mLandscapeNumber;
    /**
     * Read from the "is_from_storage" argument; stays false when the fragment has no arguments.
     */
    public boolean mIsFromStorage = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null)
        {
            mIsFromStorage = bundle.getBoolean("is_from_storage");
        }
        mActivity = (BaseActivity) getActivity();
        // The application context is used for the content resolver in getCursor and for a layout
        // manager created in updateOrientationConfig.
        mDbHelper = FileMgrDBHelper.getInstance();
        mContext=getActivity().getApplicationContext();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_list, container, false);

        mNoFileLayout = (LinearLayout) mView.findViewById(R.id.no_file_layout);

        mLoading = (LinearLayout) mView.findViewById(R.id.dir_loading_view);
        // The loading view reuses the platform message id for its text.
        TextView loadingText = (TextView) mLoading.findViewById(android.R.id.message);
        loadingText.setText(R.string.loading);

        mListView = (MyRecyclerView) mView.findViewById(R.id.list_list);

        mViewStyle = null;
        // Dimensions are loaded before initView because initGridView calls
        // updateOrientationConfig, which reads mItemDecorationSpace.
        initOrientationConfig();
        initView();
        return mView;
    }
    /**
     * Sets the list width from FileMgrActivity.WINDOW_WIDTH. Only in grid display with pad
     * orientation mode 2 is the drawer width subtracted, and only when deltaDistancePercent is at
     * least 0.05: 0.5 gives window minus drawer, 0.02 gives the full window. In that mode the
     * result is also stored as the activity's recyclerViewWidth.
     */
    public void setContentWidth(float deltaDistancePercent){
        RelativeLayout.LayoutParams layerMgrContainerParams = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
        if(DifferenceDeviceInterface.IS_GRID_DISPLAY){
            if(ViewUtils.getPadOrientationMode(FileMgrActivity.WINDOW_WIDTH) == 2){
                if(deltaDistancePercent < 0.05){
                    layerMgrContainerParams.width = (int) FileMgrActivity.WINDOW_WIDTH;
                } else {
                    layerMgrContainerParams.width = (int) (FileMgrActivity.WINDOW_WIDTH - BaseActivity.drawerWidth);
                }
                mActivity.recyclerViewWidth = layerMgrContainerParams.width;
            } else {
                layerMgrContainerParams.width = (int) FileMgrActivity.WINDOW_WIDTH;
            }
        } else{
            layerMgrContainerParams.width = (int) FileMgrActivity.WINDOW_WIDTH;
        }
        Log.d("PicFragment", "setContentWidth: onConfigurationChanged: mGridView width = " + layerMgrContainerParams.width);
        mListView.setLayoutParams(layerMgrContainerParams);
    }
    public void initView() {
        FileMgrConfig.ViewStyle viewStyle = FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_APK);
        if(mActivity.mViewType == DataService.ViewType.VIEW_APK) {
            viewStyle = FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_APK);
        }
        // mViewStyle is cleared for each new view, so the first call builds the adapter. Later
        // calls rebuild it only when the style changed, but the listeners below are always
        // attached to the current adapter.
        if (mViewStyle != viewStyle) {
            // A list style clears the global IS_GRID_DISPLAY flag that setContentWidth reads; any
            // other style is treated as grid and sets it.
            if (viewStyle == FileMgrConfig.ViewStyle.VIEW_STYLE_LIST) {
                DifferenceDeviceInterface.IS_GRID_DISPLAY = false;
                initListView();
            } else {
                DifferenceDeviceInterface.IS_GRID_DISPLAY = true;
                initGridView();
            }
            mViewStyle = viewStyle;
        }

        mCursorAdapter.setOnItemClickListener(new FileListCursorAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(View childView, int position) {
                // In select mode a click toggles the item; otherwise the file opens only when the
                // adapter returns a non-empty path.
                if (mCursorAdapter.isSelectMode()) {
                    handleSelect(childView, position);
                } else {
                    String path = mCursorAdapter.getPath(position);
                    if (!TextUtils.isEmpty(path)) {
                        mActivity.openFile(path);
                    }
                }
            }
        });

        mCursorAdapter.setOnItemLongClickListener(new FileListCursorAdapter.OnItemLongClickListener(){

            @Override
            public void onItemLongClick(View childView, int position) {
                // Outside select mode a long click starts it; inside, a long click on a selected item starts a drag
                if (!mCursorAdapter.isSelectMode()) {
                    mActivity.startActionMode();
                    handleSelect(childView, position);
                    // Marks the item that started select mode; the layout listener below resets
                    // this to -1.
                    mCursorAdapter.setLongClickItem(position);
                } else {
                    String path = mCursorAdapter.getPath(position);
                    // The drag starts only when this item's path is already selected, and it
                    // carries the whole select list plus this item's icon.
                    if (mCursorAdapter.getSelectList().contains(mCursorAdapter.getPath(position))){
                        ImageView iconImageView = (ImageView) childView.findViewById(R.id.file_list_icon);
                        StartDragUtils.getInstance().initDrag(childView, mCursorAdapter.getSelectList(), iconImageView, path, mListView.getDeviceId());
                    }
                }
            }
        });
        mListView.setOnStartDragListener(new MyRecyclerView.OnStartDragListener() {
            @Override
            public void onStartDrag(int dragPosition, View dragView) {
                // Drag started by MyRecyclerView itself goes through the same initDrag call as a
                // long click on a selected item.
                String path = mCursorAdapter.getPath(dragPosition);
                ImageView iconImageView = (ImageView) dragView.findViewById(R.id.file_list_icon);
                StartDragUtils.getInstance().initDrag(dragView, mCursorAdapter.getSelectList(), iconImageView, path, mListView.getDeviceId());
            }
        });
        mListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener(){
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Any layout change of the list clears the long-click marker.
                mCursorAdapter.setLongClickItem(-1);
            }
        });
        // Sliding selection reads and writes the activity's selected-item list, while
        // getSelectedItem below returns the adapter's select list.
        mListView.getSlidingSelectionUtils().setOnSlidingSelectionListener(new SlidingSelectionUtils.OnSlidingSelectionListener() {
            @Override
            public boolean getSelectedMode() {
                return mCursorAdapter.isSelectMode();
            }
            @Override
            public boolean getSelectState(int position) {
                String path = mCursorAdapter.getPath(position);
                if(mActivity.getSelectedItem().contains(path)) {
                    return true;
                }
                return false;
            }
            @Override
            public void addSelectState(int position) {
                String path = mCursorAdapter.getPath(position);
                // The contains check keeps a path from being added twice when a slide passes the
                // same item again.
                if(!mActivity.getSelectedItem().contains(path)) {
                    mActivity.getSelectedItem().add(path);
                }
            }
            @Override
            public void removeSelectState(int position) {
                String path = mCursorAdapter.getPath(position);
                if(mActivity.getSelectedItem().contains(path)) {
                    mActivity.getSelectedItem().remove(path);
                }
            }
            @Override
            public void updateView(){
                mActivity.updateActionModeTitle();
                mActivity.updateActionModeMenu();
            }
            @Override
            public void setExpanded(){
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
    }

    //list view list layout
    private void initListView() {
        // A one-span GridLayoutManager is used so list and grid share one manager type, which
        // updateSelectionData and updateOrientationConfig rely on.
        mCursorAdapter = new FileListCursorAdapter(FileMgrConfig.ViewStyle.VIEW_STYLE_LIST, DataService.ViewType.VIEW_APK);
        mGridLayoutManager = new GridLayoutManager(mActivity, 1);
        // Without a list view the adapter and manager are still created but not attached.
        if(mListView != null) {
            mListView.setPadding(0, 0, 0, 0);
            mListView.setLayoutManager(mGridLayoutManager);
            mListView.setAdapter(mCursorAdapter);
        }
    }

    //list view grid layout
    private void initGridView() {
        mCursorAdapter = new FileListCursorAdapter(FileMgrConfig.ViewStyle.VIEW_STYLE_GRID, DataService.ViewType.VIEW_APK );
        mGridLayoutManager = new GridLayoutManager(mActivity, mLandscapeNumber - 1 );
        // Grid mode uses the pic_grid_top_padding dimension as the list's top padding.
        int mGridViewTopPadding  = (int) getResources().getDimension(R.dimen.pic_grid_top_padding);
        if (mListView != null) {
            mListView.setPadding(0, mGridViewTopPadding, 0, 0);
            mListView.setLayoutManager(mGridLayoutManager);
            mListView.setViewStyle(false,false);
            mListView.setAdapter(mCursorAdapter);
            // Replaces the initial 6-column span with one computed from the activity's current
            // content width.
            updateOrientationConfig(mActivity.curContentWidth);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Converts the new width from dp to pixels, e.g. 411 dp at density 2.625 gives about
        // 1078.9 px.
        FileMgrActivity.WINDOW_WIDTH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                newConfig.screenWidthDp, getResources().getDisplayMetrics());
        mActivity.curContentWidth = FileMgrActivity.WINDOW_WIDTH;
        if(ViewUtils.getPadOrientationMode(FileMgrActivity.WINDOW_WIDTH) == 2){
            mActivity.curContentWidth = FileMgrActivity.WINDOW_WIDTH;
        }
        // Grid spans are recomputed for the new width, and the activity's recyclerViewWidth is set
        // to the same value.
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
    public void updateOrientationConfig(float windowWidth){
        // Starts from the file_grid_width dimension in pixels as the width of one cell.
        fileGridWidth = FileMgrAppImpl.getApplication().getAndroidContext().getResources().getDimensionPixelSize(R.dimen.file_grid_width);
        float scale = FileMgrAppImpl.getApplication().getAndroidContext().getResources().getDisplayMetrics().density;
        // In pad orientation mode 2 with a two-thirds split, the cell width is density times 128,
        // 158 or 175 for density above, equal to or below 2; e.g. density 3 gives 384 px.
        if(ViewUtils.getPadOrientationMode(FileMgrActivity.WINDOW_WIDTH) == 2){
            if(ViewUtils.getPadScreenSplitMode() == ViewUtils.TWO_THIRD_SCREEN){
                if(scale > 2){
                    fileGridWidth = scale * 128;
                }else if(scale == 2){
                    fileGridWidth = scale * 158;
                }else{
                    fileGridWidth = scale * 175;
                }
            }
        }
        FileMgrConfig.ViewStyle viewStyle = FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_APK);
        // List style always uses one span; grid style derives the span from the given width.
        int spanCount = viewStyle == FileMgrConfig.ViewStyle.VIEW_STYLE_GRID ? getFileItemGridCount(windowWidth) : 1;
        if (mListView != null) {
            // When no manager exists yet, one is created with the application context and attached
            // here.
            if(mGridLayoutManager == null){
                mGridLayoutManager = new GridLayoutManager(mContext, spanCount);
                mListView.setLayoutManager(mGridLayoutManager);
            } else{
                mGridLayoutManager.setSpanCount(spanCount);
            }
            mLayoutManger = mGridLayoutManager;
            //item padding
            if (mItemDecoration != null) {
                // The old decoration is removed first, so repeated calls do not stack item
                // spacing.
                mListView.removeItemDecoration(mItemDecoration);
                mItemDecoration = null;
            }
            mItemDecoration = new GridSpacingItemDecoration(mItemDecorationSpace);
            mListView.addItemDecoration(mItemDecoration);
        }
    }
    /**
     * Returns the width divided by the cell width, truncated, with a floor of 3: 2000/300 gives 6,
     * 1080/300 gives 3, and 800/300 (2.67) is raised to 3.
     */
    public int getFileItemGridCount(float width){
        if(width / fileGridWidth < 3){
            return 3;
        }
        return (int)(width / fileGridWidth);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reloads on every resume, so the list reflects files that changed while the fragment was
        // in the background.
        getDataTask();
    }

    @Override
    public FileListCursorAdapter getAdapter() {
        return mCursorAdapter;
    }

    @Override
    public LinearLayout getNoFileLayout() {
        return mNoFileLayout;
    }

    @Override
    public void onDestroy() {
        if(mCursorAdapter != null) {
            // Adapter data is cleared before the cursor is closed.
            mCursorAdapter.clearData();
        }
        if(mCursor != null) {
            try {
                // A CursorWrapper whose wrapped cursor is null is only logged, not closed.
                // Exceptions from close are printed, and the field is cleared in every case.
                if(mCursor instanceof CursorWrapper) {
                    CursorWrapper wrappedCursor = (CursorWrapper)mCursor;
                    if(wrappedCursor.getWrappedCursor() != null) {
                        mCursor.close();
                    }
                    else {
                        Log.d(TAG, "onDestroy, handleMessage, wrappedCursor is null !!!");
                    }
                }
                else {
                    mCursor.close();
                    Log.d(TAG, "onDestroy, handleMessage, cursor is not instanceof CursorWrapper, call changeCursor");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            mCursor = null;
        }
        // Releases the TaskAlertDialog singleton along with the fragment.
        TaskAlertDialog.getInstance().release();

        super.onDestroy();
    }

    @Override
    public void getDataTask() {
        isLoaded = false;
        if (!isLoaded) {
            setLoading(true);
        }
        // The query and the favorites lookup run off the UI thread; only adapter and view updates
        // are posted back.
        new Thread(){
            @Override
            public void run() {
                mCursor = getCursor();
                if(null != mDbHelper) {
                    mActivity.mFavCornerList = mDbHelper.queryFav(mActivity.getApplicationContext(), DataService.ViewType.VIEW_FAV);
                }
                // If the activity is gone or finishing after the query, the UI update is skipped
                // and the new cursor is never handed to the adapter.
                if(mActivity == null || mActivity.isDestroyed() || mActivity.isFinishing()) {
                    return ;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null cursor, from missing permission or a failed query, leaves the
                        // adapter's old data, but the loading state still ends below.
                        if (mCursorAdapter != null && mCursor != null) {
                            try {
                                if (mCursor instanceof CursorWrapper) {
                                    CursorWrapper wrappedCursor = (CursorWrapper)mCursor;
                                    if (wrappedCursor.getWrappedCursor() != null) {
                                        // A wrapper is passed to the adapter only when it has an
                                        // underlying cursor.
                                        mCursorAdapter.changeCursor(mCursor);
                                    }
                                    else
                                    {
                                        Log.d(TAG, "loadData, handleMessage, wrappedCursor is null !!!");
                                    }
                                }
                                else {
                                    mCursorAdapter.changeCursor(mCursor);
                                    Log.d(TAG, "loadData, handleMessage, cursor is not instanceof CursorWrapper, call changeCursor");
                                }
                                mCursorAdapter.setFavCornerList(mActivity.mFavCornerList);
                            } catch (Exception e) {
                                Log.e(TAG, "loadData, handleMessage, Exception", e);
                            }

                        }
                        // These steps run whether or not the cursor was swapped, so the loading
                        // view always clears and the fast scroll bar is rebound.
                        isLoaded = true;
                        setLoading(false);
                        if (mActivity != null) {
                            mActivity.invalidateOptionsMenu();
                        }
                        showFastScroll();
                    }
                });
            }
        }.start();
    }


    /**
     * Does nothing before the view exists. While loading, the empty layout is hidden; afterwards
     * it shows only when the adapter has no rows, and the activity is asked to update it.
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


    public Cursor getCursor() {
        Cursor cursor = null;
        // Without the storage permission no query is made and null is returned.
        boolean isshowFile = ActivityUtils.isPermissionGranted(mActivity);
        if(!isshowFile) {
            return null;
        }
        // Queries the external files table for id, path, name, size and modified date, sorted by
        // the order DataService gives for the APK view.
        final Uri contentUri = MediaStore.Files.getContentUri("external");
        final String[] columns = { FileColumns._ID, FileColumns.DATA, FileColumns.DISPLAY_NAME,
                FileColumns.SIZE, FileColumns.DATE_MODIFIED };

        final String orderBy = DataService.oderToString(mContext, DataService.ViewType.VIEW_APK);

        if(mActivity == null)
        {
          // Falls back to the fragment's activity, cast to ApkActivity, if no activity was stored
          // in onCreate.
          mActivity=(ApkActivity)this.getActivity();
        }
        ContentResolver contentResolver = mContext.getContentResolver();
        try {
            // If the query throws, the exception is printed and the null cursor is returned.
            cursor = contentResolver.query(contentUri, columns, getWhereString(), null, orderBy);
            FileMgrConfig.getInstance().getViewOrder(DataService.ViewType.VIEW_APK);
            // Callers receive this RemoveNonExistentCursor wrapper, not the raw resolver cursor.
            cursor = new RemoveNonExistentCursor(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    // Non-directory .apk files, skipping hidden paths
    private String getWhereString(){
            // Rows with a null format pass the first clause. The name must end in .apk, and any
            // path containing "/." is dropped, e.g. /sdcard/.cache/a.apk.
            return "(format is null or (format is not null and format != 12289))" + " and (" + new StringBuffer().append(FileColumns.DISPLAY_NAME + " LIKE '%.apk'").toString() +")" + "and (_data NOT LIKE '%/.%')";
    }

    /**
     * Handle the select action when clicking the item.
     */
    private void handleSelect(View v, int position) {
        // Toggles the item's path in the adapter's select list and updates the checkbox on the
        // clicked view. A null path changes nothing, but the title and menu still refresh.
        List<String> selectList = mCursorAdapter.getSelectList();
        String path = mCursorAdapter.getPath(position);
        if (path != null) {
            if (selectList != null && selectList.contains(path)) {
                mCursorAdapter.removeSelectItem(path);
                mCursorAdapter.setCheckBoxVisibility(v, false);
            } else {
                mCursorAdapter.addSelectItem(path);
                mCursorAdapter.setCheckBoxVisibility(v, true);
            }
        }
        mActivity.updateActionModeTitle();
        mActivity.updateActionModeMenu();
    }

    @Override
    public void markAllPath() {
        if (mCursorAdapter==null) {
            return;
        }

        setLoading(true);
        // Works as a toggle: with 10 of 10 selected it clears the selection; with 9 of 10 it
        // selects every row.
        if(mCursorAdapter.getSelectListSize()==mCursorAdapter.getCount()) {
            mCursorAdapter.clearSelectList();
            mActivity.updateActionModeTitle();
            mActivity.updateActionModeMenu();
            updateSelectionData(true);
            setLoading(false);
        } else{
            // The thread only posts back to the UI thread, so the whole select-all pass runs on
            // the UI thread.
            new Thread(){
                @Override
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter's cursor is walked on the UI thread, where its rows are
                            // bound. A null or empty cursor adds nothing, but the action mode and
                            // item refresh below still run.
                            Cursor cac = mCursorAdapter.getCursor();
                            String path;
                            if (null != cac && cac.getCount() > 0  && cac.moveToFirst()) {
                                do {
                                    // Each row's path is read from the media cursor and added to
                                    // the adapter's select list.
                                    path=Utils.getPathByMediaCursor(cac);
                                    mCursorAdapter.addSelectItem(path);
                                } while (cac.moveToNext());
                            }
                            mActivity.updateActionModeTitle();
                            mActivity.updateActionModeMenu();
                            updateSelectionData(true);
                            setLoading(false);
                        }
                    });
                }
            }.start();
        }
    }

    @Override
    public void updateLayout(int paddingBottom) {
        if (mListView != null) {
            // Keeps the current top padding, zeroes the sides and applies the new bottom padding.
            mListView.setPadding(0, mListView.getPaddingTop(), 0, paddingBottom);
        }
    }

    @Override
    public void clearSelectedPath() {
        // Leaves select mode in the adapter and the list view, clearing the list first and
        // refreshing visible items so their checkboxes update.
        if(mCursorAdapter != null){
            mCursorAdapter.clearSelectList();
            mCursorAdapter.setSelectMode(false);
            updateSelectionData(true);
        }
        if (mListView != null) {
            mListView.setSelectMode(false);
        }
    }

    @Override
    public void updateSelectedMode() {
        // Requires the view to exist, since mListView is used without a null check.
        mListView.setSelectMode(true);
        updateSelectionData(true);
    }

    /**
     * Refreshes items near the screen. With rows 3 to 12 visible and 15 items, the start is max(0,
     * 3-8) = 0 and the end min(12+8, 15) = 15, so 15 items from position 0 are notified. The delay
     * flag is passed to the adapter's notify call.
     */
    public void updateSelectionData(boolean delay) {
        if(mGridLayoutManager == null) return;
        // Refresh the visible items plus a margin of 8 on each side
        int mFirstPosition = mGridLayoutManager.findFirstVisibleItemPosition();
        int mEndPosition = mGridLayoutManager.findLastVisibleItemPosition()+ 8;
        mFirstPosition = mFirstPosition - 8;
        int mLastPosition = mCursorAdapter.getItemCount();
        if(mFirstPosition < 0) {
            mFirstPosition = 0;
        }
        if(mEndPosition > mLastPosition)
        {
            mEndPosition = mLastPosition;
        }
        mCursorAdapter.notifyItemRangeChanged(mFirstPosition, mEndPosition-mFirstPosition, delay);
    }

    private void showFastScroll() {
        if (mView != null) {
            FastScrollBar scrollBar = mView.findViewById(R.id.scroll_bar);
            // The scroll bar is rebound to the list after each load, in file-list mode.
            scrollBar.bindScrollBar(mListView, FastScrollBar.FILE_LIST_VIEW);
        }
    }
}
