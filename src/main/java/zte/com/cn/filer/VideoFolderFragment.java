/*
 * Shows the device's video folders as a grid and lets the user open a folder, select folders, or
 * drag the videos inside them. loadData asks DataService for folder paths, and addVideoFolderData
 * turns each path into a map with path, icon and title entries, drops exact duplicates and sorts
 * the list. onCreateView wires clicks, long clicks, sliding selection and drag callbacks to the
 * shared BaseCategoryAdapter. It then calls initOrientationConfig before updateOrientationConfig,
 * because the latter uses the paddings read by the former. updateOrientationConfig also creates
 * mGridLayoutManager, which the sliding-selection and fast-scroll callbacks rely on. Configuration
 * changes recompute the window width and rerun updateOrientationConfig to pick span count and
 * padding.
 */
package zte.com.cn.filer;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import zte.com.cn.filer.ui.FastScrollBar;
import zte.com.cn.filer.ui.GridSpacingItemDecoration;
import zte.com.cn.filer.ui.MyRecyclerView;
import zte.com.cn.filer.utils.FileUtils;
import zte.com.cn.filer.utils.RespondDragUtils;
import zte.com.cn.filer.utils.SlidingSelectionUtils;
import zte.com.cn.filer.utils.StartDragUtils;
import zte.com.cn.filer.utils.ViewUtils;
import zte.com.cn.filer.utils.gallary.Utils;

public class VideoFolderFragment extends BaseCategoryFragment {

    /**
     * One map per folder row, with "path", "icon" and whatever getTitleFromPath adds; loadData
     * clears and refills this same list instance and returns it.
     */
    private List<Map<String, ?>> mVideoFolderData = new ArrayList<Map<String, ?>>();

    private GridLayoutManager mGridLayoutManager;
    private MyRecyclerView mGridView;

    /**
     * Column counts come from integer resources at construction; updateOrientationConfig picks one
     * of the two by screen aspect ratio.
     */
    private int mPortraitNumber = FileMgrAppImpl.getApplication().getAndroidContext().getResources().getInteger(R.integer.video_folder_count_portrait);
    private int mLandscapeNumber = FileMgrAppImpl.getApplication().getAndroidContext().getResources().getInteger(R.integer.video_folder_count_landscape);
    /**
     * Pixel sizes filled by initOrientationConfig; they stay zero until onCreateView has run.
     */
    private int mGridViewSpacing = 0;
    private int mGridViewTopPadding = 0;
    private int mGridViewBottomPadding = 0;
    private int mPortraitGridViewPadding = 0;
    private int mLandscapeGridViewPadding = 0;

    private final int mTabletLandscapeNumber = 5;
    private final int mTabletPortraitNumber = 4;

    /**
     * Item width in pixels used to derive a column count; reassigned on every
     * updateOrientationConfig call.
     */
    private float videoFolderWidth = 0;

    /**
     * Set from the "is_from_storage" argument; stays false when the fragment has no arguments or
     * the key is absent.
     */
    public boolean mIsFromStorage = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // read whether this fragment was opened from storage
        Bundle bundle = getArguments();
        if (bundle != null) {
            mIsFromStorage = bundle.getBoolean("is_from_storage");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.video_grid, container, false);

        // A fresh adapter in folder mode is built for each created view and stored in the
        // base-class field the rest of the fragment uses.
        mBaseCategoryAdapter = new BaseCategoryAdapter(BaseCategoryAdapter.VIDEO_FOLDER_VIEW);


        mNoFileLayout = (LinearLayout) mView.findViewById(R.id.no_file_layout);
        updateNoFileLayout();

        //initialize loading text
        mLoading = (LinearLayout) mView.findViewById(R.id.dir_loading_view);
        ((TextView) mLoading.findViewById(android.R.id.message)).setText(R.string.loading);

        mGridView = (MyRecyclerView) mView.findViewById(R.id.list_grid);
        // Cleared so updateOrientationConfig builds a new manager for this new view instead of
        // updating one attached to an earlier view.
        mGridLayoutManager = null;

        mGridView.setViewStyle(false, true);

        mGridView.setAdapter(mBaseCategoryAdapter);

        mBaseCategoryAdapter.setOnItemClickListener(new BaseCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mBaseCategoryAdapter.isSelectMode()) {
                    //多选模式下的操作，选中/非选中，只要操作CheckBox的选中和非选中就行
                    handleSelect(view, position);
                } else {
                    //非多选模式下，打开该视频文件夹的列表
                    String path = mBaseCategoryAdapter.getPath(position);
                    String title = mBaseCategoryAdapter.getTitle(position);

                    // The opened list gets the folder title and path; "is_from_storage" is always
                    // false here, whatever mIsFromStorage holds.
                    Intent intent = new Intent(mContext, VideoClassListActivity.class);
                    intent.putExtra("title_res_id", title);
                    intent.putExtra("init_path", path);
                    intent.putExtra("is_from_storage", false);
                    intent.putExtra("upload_file", mActivity.mIsUpload);
                    // Request code 10 goes through the activity's startActivityForResult, so the
                    // result is delivered to the activity rather than to this fragment.
                    if (mActivity.mIsUpload) {
                        //上传选择文件时，以等待结果的方式启动
                        mActivity.startActivityForResult(intent, 10);
                    } else {
                        startActivity(intent);
                    }
                }
            }
        });

        mBaseCategoryAdapter.setOnItemLongClickListener(new BaseCategoryAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                if (mBaseCategoryAdapter.isSelectMode()) {
                    //多选模式下的操作
                    ArrayList<String> selectedList = mBaseCategoryAdapter.getSelectList();
                    // A drag starts only when the long-pressed folder is already selected;
                    // long-pressing an unselected folder in select mode does nothing.
                    if (selectedList.contains(mBaseCategoryAdapter.getPath(position))) {
                        ImageView imageView = (ImageView) view.findViewById(R.id.file_list_icon);
                        //处于拖拽模式，初始化拖拽的信息
                        StartDragUtils.getInstance().initDrag(view, getSelectFileList(),
                                imageView, mBaseCategoryAdapter.getFolderPath(position), mGridView.getDeviceId());
                    }
                } else {
                    //上传选择文件时不进入多选模式
                    if (mActivity.mIsUpload) {
                        return;
                    }

                    //非多选模式下的操作
                    mActivity.startActionMode();
                    // Outside select mode a long press enters action mode, selects the pressed
                    // folder and remembers it as the long-click item.
                    handleSelect(view, position);
                    mBaseCategoryAdapter.setLongClickItem(position);
                }
            }
        });

        mGridView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Any layout change of the grid resets the long-click marker to -1.
                mBaseCategoryAdapter.setLongClickItem(-1);
            }
        });

        //multi select
        mGridView.getSlidingSelectionUtils().setOnSlidingSelectionListener(new SlidingSelectionUtils.OnSlidingSelectionListener() {
            @Override
            public boolean getSelectedMode() {
                return mBaseCategoryAdapter.isSelectMode();
            }

            @Override
            public boolean getSelectState(int position) {
                String path = mBaseCategoryAdapter.getPath(position);
                // Selection state is read from the activity's selected items, while add and remove
                // below write to the adapter's select list.
                if (mActivity.getSelectedItem().contains(path)) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void addSelectState(int position) {
                String path = mBaseCategoryAdapter.getPath(position);
                mBaseCategoryAdapter.addSelectItem(path);

                // getChildAt takes an index among attached children, so the adapter position is
                // offset by the first visible one: position 14 with first visible 12 gives child
                // 2. An off-screen item yields null and only its selection data changes.
                View childView = mGridView.getChildAt(position - mGridLayoutManager.findFirstVisibleItemPosition());
                if (childView != null) {
                    mBaseCategoryAdapter.setCheckBoxVisibility(childView, true);
                }
            }

            @Override
            public void removeSelectState(int position) {
                String path = mBaseCategoryAdapter.getPath(position);
                mBaseCategoryAdapter.removeSelectItem(path);

                View childView = mGridView.getChildAt(position - mGridLayoutManager.findFirstVisibleItemPosition());
                if (childView != null) {
                    mBaseCategoryAdapter.setCheckBoxVisibility(childView, false);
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
                return mBaseCategoryAdapter.getPath(position);
            }

            @Override
            public ArrayList<String> getSelectedItem() {
                return mBaseCategoryAdapter.getSelectList();
            }
        });

        //拖拽执行的初始化
        mGridView.setOnStartDragListener(new MyRecyclerView.OnStartDragListener() {
            @Override
            public void onStartDrag(int position, View view) {
                // The drag carries every video file inside all selected folders, with the pressed
                // folder's path as the drag source.
                String folderPath = mBaseCategoryAdapter.getFolderPath(position);
                ImageView imageView = (ImageView) view.findViewById(R.id.file_list_icon);
                //处于拖拽模式，初始化拖拽的信息
                StartDragUtils.getInstance().initDrag(view, getSelectFileList(),
                        imageView, folderPath, mGridView.getDeviceId());
            }
        });

        //拖拽响应处理
        initRespondDragListener();

        // init OrientationConfig
        initOrientationConfig();
        updateOrientationConfig(mActivity.curContentWidth);
        return mView;
    }

    public void setContentWidth(float width) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mGridView.getLayoutParams();
        // Only pad orientation mode 2 resizes the grid: a width under 0.05 uses the full window
        // width, otherwise the drawer width is subtracted, e.g. 2000 - 400 = 1600. Other modes
        // reapply the existing params unchanged.
        if (ViewUtils.getPadOrientationMode(FileMgrActivity.WINDOW_WIDTH) == 2) {
            if (width < 0.05) {
                layoutParams.width = (int) FileMgrActivity.WINDOW_WIDTH;
            } else {
                layoutParams.width = (int) (FileMgrActivity.WINDOW_WIDTH - BaseActivity.drawerWidth);
            }
            mActivity.recyclerViewWidth = layoutParams.width;
        }
        Log.d("PicFragment", "setContentWidth: onConfigurationChanged: mGridView width = " + layoutParams.width);
        mGridView.setLayoutParams(layoutParams);
    }

    private void initRespondDragListener() {
        // Registers the grid as a drop target; the listener maps a drop position to that item's
        // folder path.
        RespondDragUtils.getInstance().respondDrag(mGridView);

        RespondDragUtils.getInstance().setOnDropLocationListener(new RespondDragUtils.OnDragDropLocationListener() {
            @Override
            public String getPath(int position) {
                return mBaseCategoryAdapter.getPath(position);
            }
        });
    }

    @Override
    public void updateLayout(int paddingBottom) {
        if (mGridView != null) {
            // Bottom padding is the base value plus the given extra, e.g. 48 + 120 = 168; because
            // it starts from mGridViewBottomPadding, repeated calls do not accumulate.
            mGridView.setPadding(mGridView.getPaddingLeft(), mGridView.getPaddingTop(), mGridView.getPaddingRight(), mGridViewBottomPadding + paddingBottom);
        }
    }

    @Override
    public void updateSelectionData(boolean isSelectMode) {
        super.updateSelectionData(isSelectMode);
    }

    /**
     * Expands the selected folders into individual video file paths by running one media query per
     * folder and reading each row's path.
     */
    public ArrayList<String> getSelectFileList() {
        ArrayList<String> selectFileList = new ArrayList<>();

        // The size is read once, while the list itself is fetched again on every pass.
        int selectListSize = mBaseCategoryAdapter.getSelectListSize();
        for (int i=0; i<selectListSize; i++) {
            String folderPath = mBaseCategoryAdapter.getSelectList().get(i);
            String selectStr = folderPath + File.separator;
            // The query takes the folder path with a trailing separator appended.
            Cursor cursor = DataService.getVideoSubCursor(mContext, DataService.ViewType.VIEW_VIDEO, selectStr);
            try {
                if (null != cursor && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            selectFileList.add(Utils.getPathByMediaCursor(cursor));
                        } while (cursor.moveToNext());
                    }
                }
                // Closing and nulling here means the finally block only closes a cursor left open
                // by an exception.
                if (null != cursor) {
                    cursor.close();
                    cursor = null;
                }
            } catch (Exception e) {
                // A failing folder is logged and skipped, so the result may hold only part of that
                // folder's files while later folders are still processed.
                e.printStackTrace();
            } finally {
                if ((cursor != null) && (!cursor.isClosed())) {
                    cursor.close();
                }
            }
        }

        return selectFileList;
    }

    @Override
    public List<Map<String, ?>> loadData() {
        // Clearing first matters because addVideoFolderData appends to the field rather than
        // building a new list.
        mVideoFolderData.clear();
        addVideoFolderData(DataService.getVideoFolderData(FileMgrAppImpl.getAppContext(), DataService.ViewType.VIEW_VIDEO_FOLDER));
        return mVideoFolderData;
    }

    private void addVideoFolderData(List<String> list) {
        String path;
        String title;
        String secureFolderStr;
        Map<String, Object> map;
        try {
            Iterator<String> iterator = list.iterator();
            while (iterator.hasNext()) {
                map = new HashMap<String, Object>();
                path = iterator.next();

                // The title comes from the parent of the secure form of the path, while the map
                // keeps the raw path.
                secureFolderStr = FileUtils.getSecurePath(path);
                File secureFolder = new File(secureFolderStr);

                title = secureFolder.getParent();
                getTitleFromPath(title, secureFolder.getParentFile().getName(), map);

                map.put("path", path);
                map.put("icon", R.drawable.pic_broken_video);

                // HashMap equality compares every entry, so only rows identical in path, icon and
                // title are dropped.
                if (!mVideoFolderData.contains(map)) {
                    mVideoFolderData.add(map);
                }
            }
            // Sorting runs once after all rows are added; an exception anywhere in the loop skips
            // the remaining paths and this sort.
            sortData();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void sortData() {
        // Uses the album-folder ordering; a failed sort is logged and the list keeps its insertion
        // order.
        Comparator comparator = new FileMgrComparator().getAlbumFolderComparator();
        try {
            Collections.sort(mVideoFolderData, comparator);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        FileMgrAppImpl.getApplication().getAndroidContext().getResources().getDisplayMetrics();
        // Converts the new width from dp to pixels, e.g. 800 dp at density 2.5 gives 2000 px.
        FileMgrActivity.WINDOW_WIDTH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                newConfig.screenWidthDp, getResources().getDisplayMetrics());
        mActivity.curContentWidth = FileMgrActivity.WINDOW_WIDTH;

        if (ViewUtils.getPadOrientationMode(FileMgrActivity.WINDOW_WIDTH) == 2) {
            mActivity.curContentWidth = FileMgrActivity.WINDOW_WIDTH;
        }
        // The new width drives span count and padding and is also recorded as the recycler width
        // on the activity.
        updateOrientationConfig(mActivity.curContentWidth);
        mActivity.recyclerViewWidth = mActivity.curContentWidth;
    }

    private void initOrientationConfig() {
        // These values must be read before updateOrientationConfig, which applies them as grid
        // padding.
        mGridViewTopPadding = (int) getResources().getDimension(R.dimen.video_grid_top_padding);
        mGridViewBottomPadding = (int) getResources().getDimension(R.dimen.mfvc_xlarge_padding);
        mPortraitGridViewPadding = (int) getResources().getDimension(R.dimen.video_grid_portrait_padding);
        mLandscapeGridViewPadding = (int) getResources().getDimension(R.dimen.video_grid_land_padding);
        mGridViewSpacing = (int) getResources().getDimension(R.dimen.video_grid_item_padding);

        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(mGridViewSpacing);
        // The spacing decoration is added once per created view, here rather than in
        // updateOrientationConfig, which can run many times.
        mGridView.addItemDecoration(itemDecoration);
    }

    @Override
    public void updateOrientationConfig(float width) {
        DisplayMetrics dm = FileMgrAppImpl.getApplication().getAndroidContext().getResources().getDisplayMetrics();
        // The resource width is the default; in pad mode 2 with a two-thirds split it is replaced
        // by a density-based size, e.g. 154 × 3.0 = 462 px, 190 × 2.0 = 380 px, 198 × 1.5 = 297
        // px.
        videoFolderWidth = FileMgrAppImpl.getApplication().getAndroidContext().getResources().getDimensionPixelSize(R.dimen.album_grid_width);
        float density = dm.density;
        if (ViewUtils.getPadOrientationMode(FileMgrActivity.WINDOW_WIDTH) == 2 &&
                ViewUtils.getPadScreenSplitMode() == ViewUtils.TWO_THIRD_SCREEN) {
            if (density > 2.0) {
                videoFolderWidth = 154 * density;
            } else if (density == 2.0) {
                videoFolderWidth = 190 * density;
            } else {
                videoFolderWidth = 198 * density;
            }
        }

        getVideoFolderItemGridCount(width);
        int number = mPortraitNumber;
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;
        if (mGridView != null) {
            // A width-to-height ratio above 1.8 picks the landscape count and padding: 2400×1080
            // gives 2.22 and landscape, 1080×2400 gives 0.45 and portrait.
            if (screenWidth / screenHeight > 1.8) {
                number = mLandscapeNumber;
                mGridView.setPadding(mLandscapeGridViewPadding, mGridViewTopPadding,
                        mLandscapeGridViewPadding, mGridViewBottomPadding);
            } else {
                mGridView.setPadding(mPortraitGridViewPadding, mGridViewTopPadding,
                        mPortraitGridViewPadding, mGridViewBottomPadding);
            }

            // The manager is created once per view; later calls only change its span count so
            // scroll state is kept.
            if (mGridLayoutManager == null) {
                mGridLayoutManager = new GridLayoutManager(mContext, number);
                mGridView.setLayoutManager(mGridLayoutManager);
            } else {
                mGridLayoutManager.setSpanCount(number);
            }

            mLayoutManger = mGridLayoutManager;
            // Rebinding all items makes the adapter lay rows out for the new span count.
            mBaseCategoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Divides the width by the item width: below 3 gives 3, below 4 gives 4, otherwise the
     * whole-number quotient, capped at 6. For example 1600 / 462 = 3.46 gives 4, 3000 / 462 = 6.49
     * gives 6, and 4000 / 462 = 8.66 gives 8, then the cap makes it 6.
     */
    public int getVideoFolderItemGridCount(float width) {
        int count;
        if (width/videoFolderWidth < 3) {
            //宽度不足 3 列时，按照 3 个进行处理显示
            count = 3;
        } else if (width/videoFolderWidth < 4) {
            count = 4;
        } else {
            count = (int) (width/videoFolderWidth);
        }
        if (count > 6) {
            count = 6;
        }
        return count;
    }

    @Override
    public void updateSelectedMode(boolean isSelected) {
        if (mGridView != null) {
            // Null-checked because the mode can change before onCreateView has created the grid.
            mGridView.setSelectMode(isSelected);
        }
    }

    @Override
    protected void showFastScroll() {
        if (mView != null) {
            final FastScrollBar scrollBar = (FastScrollBar) mView.findViewById(R.id.scroll_bar);
            // Waiting for the next global layout means child heights are measured; the listener
            // removes itself so the bar is bound once per call.
            mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    // Stays 0 when the grid has no visible items, and the bar is still bound with
                    // that height.
                    int viewHeight = 0;
                    int position = mGridLayoutManager.findFirstVisibleItemPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // the first visible item is always the first attached child
                        View headView = mGridView.getChildAt(0);
                        if (headView != null) {
                            viewHeight = headView.getHeight();
                        }
                    }

                    scrollBar.bindScrollBar(mGridView, FastScrollBar.VIDEO_FOLDER_VIEW, viewHeight, mGridViewSpacing);
                }
            });
        }
    }
}
