/*
 * Shows the video category as a RecyclerView that is either a one-column list or a multi-column
 * grid, based on the stored view style for the all-videos or per-folder video view. onCreateView
 * inflates the layout and calls initView. initView builds a new adapter and layout only when the
 * style changed, then connects the sliding-selection, click, long-click, drag and scroll listeners
 * to the shared adapter and the host activity. In grid style, initOrientationConfig must run
 * before updateOrientationConfig, which sets the padding and span count. loadData reads the video
 * cursor and builds one map per existing file.
 */
package zte.com.cn.filer;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zte.com.cn.filer.ui.FastScrollBar;
import zte.com.cn.filer.ui.GridSpacingItemDecoration;
import zte.com.cn.filer.ui.MyRecyclerView;
import zte.com.cn.filer.utils.DifferenceDeviceInterface;
import zte.com.cn.filer.utils.FileUtils;
import zte.com.cn.filer.utils.SlidingSelectionUtils;
import zte.com.cn.filer.utils.StartDragUtils;
import zte.com.cn.filer.utils.ViewUtils;

public class VideoFragment extends BaseCategoryFragment {
    /**
     * Style that initView last applied. onCreateView resets it to null, so the first initView
     * after inflating always builds a layout; later calls compare against it and skip rebuilding
     * when it is unchanged.
     */
    private FileMgrConfig.ViewStyle mViewStyle;

    /**
     * Column counts read once from integer resources when the fragment object is created.
     * updateOrientationConfig uses mLandscapeNumber when the display aspect ratio exceeds 1.8 and
     * mPortraitNumber otherwise.
     */
    private int mPortraitNumber = FileMgrAppImpl.getApplication().getAndroidContext().getResources()
            .getInteger(R.integer.video_count_portrait);
    private int mLandscapeNumber = FileMgrAppImpl.getApplication().getAndroidContext().getResources()
            .getInteger(R.integer.video_count_landscape);
    /**
     * Pixel paddings and item spacing for the grid. initOrientationConfig fills them from
     * dimension resources before any grid layout is applied, and showFastScroll also passes
     * mGridViewSpacing to the scroll bar.
     */
    private int mGridViewSpacing = 0;
    private int mGridViewTopPadding = 0;
    private int mPortraitGridViewPadding = 0;
    private int mLandscapeGridViewPadding = 0;
    private List<Map<String, ?>> mVideoData = new ArrayList<Map<String, ?>>();

    /**
     * Taken from the is_from_storage argument, or from the host activity when the fragment has no
     * arguments bundle.
     */
    public boolean mIsFromStorage;

    /**
     * Folder whose videos loadData lists. Null or empty means every video from the all-videos
     * cursor.
     */
    private String mInitPath;

    private MyRecyclerView mGridView;
    private GridSpacingItemDecoration mItemDecoration;
    /**
     * Shared by both styles. It is nulled in onCreateView so updateOrientationConfig attaches a
     * new manager to the freshly inflated view instead of only changing the span count of the old
     * one.
     */
    private GridLayoutManager mGridLayoutManager;

    // pad适配层的参数
    private final int mTabletLandscapeNumber = 4; // 平板横屏图片倍列数
    private final int mTabletPortraitNumber = 3; // 平板竖屏图片倍列数
    /**
     * Pixel item width that updateOrientationConfig sets and getVideoItemGridCount divides by.
     */
    private float videoItemWidth = 0;             // item的宽度

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mIsFromStorage = bundle.getBoolean("is_from_storage");
        } else {
            mIsFromStorage = mActivity.getIsFromStorage();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.video_fragment_layout, container, false);

        mGridView = (MyRecyclerView) mView.findViewById(R.id.list_grid);
        // Clearing the cached style and layout manager makes initView rebuild the adapter and
        // layout for this new RecyclerView, even when the stored style has not changed.
        mViewStyle = null;
        mGridLayoutManager = null;
        mNoFileLayout = (LinearLayout) mView.findViewById(R.id.no_file_layout);
        mLoading = (LinearLayout) mView.findViewById(R.id.dir_loading_view);
        TextView loadingMsg = (TextView) mLoading.findViewById(android.R.id.message);
        loadingMsg.setText(R.string.loading);
        initView();
        return mView;
    }


    /**
     * Sets the list width in pixels from WINDOW_WIDTH. The drawer width is subtracted only when
     * grid display is on, pad orientation mode is 2 and dimension is at least 0.05. In that mode
     * the width is also stored as the activity's recyclerViewWidth. Example: window 2000, drawer
     * 400 and dimension 0.5 give 1600, while dimension 0.01 gives 2000.
     */
    public void setContentWidth(float dimension) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mGridView.getLayoutParams();
        if (DifferenceDeviceInterface.IS_GRID_DISPLAY) {
            if (ViewUtils.getPadOrientationMode(FileMgrActivity.WINDOW_WIDTH) == 2) {
                if (dimension < 0.05) {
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

        Log.d("PicFragment", "setContentWidth: onConfigurationChanged: mGridView width = " + params.width);
        mGridView.setLayoutParams(params);
    }

    public void initView() {
        // The per-folder video style overrides the all-videos style while the activity shows
        // VIEW_VIDEO.
        FileMgrConfig.ViewStyle newViewStyle = FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_ALL_VIDEO);
        if (mActivity.mViewType == DataService.ViewType.VIEW_VIDEO) {
            newViewStyle = FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_VIDEO);
        }

        if (mViewStyle != newViewStyle) {
            if (newViewStyle == FileMgrConfig.ViewStyle.VIEW_STYLE_LIST) {
                // IS_GRID_DISPLAY is a shared static flag, and setContentWidth reads it to decide
                // whether the drawer width can be subtracted.
                DifferenceDeviceInterface.IS_GRID_DISPLAY = false;
                initListView();
            } else {
                DifferenceDeviceInterface.IS_GRID_DISPLAY = true;
                initGridView();
            }

            mViewStyle = newViewStyle;
        }

        // Reattached on every initView call and bound to the current adapter, so drag-to-select
        // reads and changes the selection of whichever adapter is active.
        mGridView.getSlidingSelectionUtils().
                setOnSlidingSelectionListener(new SlidingSelectionUtils.OnSlidingSelectionListener() {

                    @Override
                    public boolean getSelectedMode() {
                        return mBaseCategoryAdapter.isSelectMode();
                    }

                    @Override
                    public boolean getSelectState(int position) {
                        // Selection state is checked against the activity's selected list, while
                        // add and remove go through the adapter.
                        String path = mBaseCategoryAdapter.getPath(position);

                        if (mActivity.getSelectedItem().contains(path)) {
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void addSelectState(int position) {
                        String path = mBaseCategoryAdapter.getPath(position);
                        mBaseCategoryAdapter.addSelectItem(path);
                        // Converts the adapter position to a child index by subtracting the first
                        // visible position. For an off-screen item getChildAt returns null, so
                        // only the selection list changes and no checkbox is updated.
                        View view = mGridView.getChildAt(position - mGridLayoutManager.findFirstVisibleItemPosition());
                        if (view != null) {
                            mBaseCategoryAdapter.setCheckBoxVisibility(view, true);
                        }
                    }

                    @Override
                    public void removeSelectState(int position) {
                        String path = mBaseCategoryAdapter.getPath(position);
                        mBaseCategoryAdapter.removeSelectItem(path);
                        View view = mGridView.getChildAt(position - mGridLayoutManager.findFirstVisibleItemPosition());
                        if (view != null) {
                            mBaseCategoryAdapter.setCheckBoxVisibility(view, false);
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
        mGridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // While the user drags, the adapter is told it is scrolling. When the list comes
                // to rest the flag is cleared and selection data is refreshed through the base
                // class.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    mBaseCategoryAdapter.setScrolling(true);
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mBaseCategoryAdapter.setScrolling(false);
                    updateSelectionData(true);
                }
            }
        });

        mBaseCategoryAdapter.setOnItemClickListener(new BaseCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mActivity.getPickMode()) {
                    String filePath = mBaseCategoryAdapter.getPath(position);

                    if (!TextUtils.isEmpty(filePath)) {
                        mActivity.finishWithData(filePath, "video/*");
                    }
                } else if (mBaseCategoryAdapter.isSelectMode()) {
                    handleSelect(view, position);
                } else {
                    ArrayList<String> itemList = new ArrayList<String>();
                    String filePath = mBaseCategoryAdapter.getPath(position);
                    itemList.add(filePath);
                    if (!TextUtils.isEmpty(filePath)) {
                        if (mActivity.mIsUpload) {
                            mActivity.finishWithCloudData(itemList);
                        } else {
                            mActivity.openFile(filePath);
                        }
                    }
                }
            }
        });

        mBaseCategoryAdapter.setOnItemLongClickListener(new BaseCategoryAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                // Outside select mode, a long press starts the action mode (the cloud variant when
                // uploading), selects the item and records it as the long-clicked item. In select
                // mode, pressing an item that is already selected starts a drag of the whole
                // selection, unless the RecyclerView cancelled the press.
                if (!mBaseCategoryAdapter.isSelectMode()) {
                    if (mActivity.mIsUpload) {
                        mActivity.startActionModeWithCloud();
                    } else {
                        mActivity.startActionMode();
                    }
                    handleSelect(view, position);
                    mBaseCategoryAdapter.setLongClickItem(position);
                } else {
                    if (mGridView.isCancelLongPress()) {
                        return;
                    }
                    final String filePath = mBaseCategoryAdapter.getPath(position);

                    ArrayList<String> selectStringList = mBaseCategoryAdapter.getSelectList();
                    if (selectStringList.contains(filePath)) {
                        ImageView icon = (ImageView) view.findViewById(R.id.file_list_icon);
                        StartDragUtils.getInstance().initDrag(view, mBaseCategoryAdapter.getSelectList(), icon, filePath, mGridView.getDeviceId());
                    }
                }
            }
        });

        mGridView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Any layout change clears the long-clicked marker by setting it to -1.
                mBaseCategoryAdapter.setLongClickItem(-1);
            }
        });

        mGridView.setOnStartDragListener(new MyRecyclerView.OnStartDragListener() {
            @Override
            public void onStartDrag(int position, View view) {
                // A drag started by the RecyclerView carries the current selection list, together
                // with the touched item's icon and path.
                final String filePath = mBaseCategoryAdapter.getPath(position);
                ImageView icon = (ImageView) view.findViewById(R.id.file_list_icon);
                StartDragUtils.getInstance().initDrag(view, mBaseCategoryAdapter.getSelectList(), icon, filePath, mGridView.getDeviceId());
            }
        });

    }

    /**
     * List style uses a new list adapter and a one-column GridLayoutManager, shared with the base
     * class's mLayoutManger. It also clears the padding and removes the grid spacing decoration.
     */
    private void initListView() {
        mBaseCategoryAdapter = new BaseCategoryAdapter(BaseCategoryAdapter.VIDEO_LIST_VIEW);
        mLayoutManger = mGridLayoutManager = new GridLayoutManager(mContext, 1);
        if (mGridView != null) {
            mGridView.setLayoutManager(mGridLayoutManager);
            mGridView.setPadding(0, 0, 0, 0);
            if (mItemDecoration != null) {
                mGridView.removeItemDecoration(mItemDecoration);
                mItemDecoration = null;
            }
            mGridView.setAdapter(mBaseCategoryAdapter);

            mGridView.setViewStyle(false, false);
        }
    }


    /**
     * Order matters: initOrientationConfig fills the padding fields and decoration first, and the
     * adapter must exist before updateOrientationConfig calls notifyDataSetChanged on it.
     */
    private void initGridView() {
        initOrientationConfig();
        mBaseCategoryAdapter = new BaseCategoryAdapter(BaseCategoryAdapter.VIDEO_GRID_VIEW);
        updateOrientationConfig(mActivity.curContentWidth);
        if (mGridView != null) {
            mGridView.setViewStyle(true, true);
            mGridView.setAdapter(mBaseCategoryAdapter);
        }
    }

    /**
     * Changes only the bottom padding and keeps the other three sides.
     */
    public void updateLayout(int offsetBottom) {
        if (mGridView != null) {
            mGridView.setPadding(mGridView.getPaddingLeft(), mGridView.getPaddingTop(),
                    mGridView.getPaddingRight(), offsetBottom);
        }
    }

    public void updateSelectionData(boolean isScroll) {
        super.updateSelectionData(isScroll);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics localDisplayMetrics = FileMgrAppImpl.getApplication().getAndroidContext().getResources()
                .getDisplayMetrics();
        // Converts the new screenWidthDp to pixels; for example, 600 dp at density 2 gives 1200.
        // The result becomes both WINDOW_WIDTH and the activity's content width.
        FileMgrActivity.WINDOW_WIDTH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, newConfig.screenWidthDp,
                getResources().getDisplayMetrics());
        mActivity.curContentWidth = FileMgrActivity.WINDOW_WIDTH;
        if (ViewUtils.getPadOrientationMode(FileMgrActivity.WINDOW_WIDTH) == 2) {
            mActivity.curContentWidth = FileMgrActivity.WINDOW_WIDTH;
        }

        // Overwrites the cached style with the stored one, so a later initView sees no change and
        // does not rebuild. In grid style, the padding and span count are recomputed for the new
        // width, which also becomes recyclerViewWidth.
        mViewStyle = FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_ALL_VIDEO);
        if (mActivity.mViewType == DataService.ViewType.VIEW_VIDEO) {
            mViewStyle = FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_VIDEO);
        }

        if (mViewStyle == FileMgrConfig.ViewStyle.VIEW_STYLE_GRID) {
            updateOrientationConfig(mActivity.curContentWidth);
            mActivity.recyclerViewWidth = mActivity.curContentWidth;
        }
    }

    /**
     * Removes any earlier spacing decoration before adding a new one, so spacing is not applied
     * twice when the grid is rebuilt.
     */
    private void initOrientationConfig() {
        mGridViewTopPadding = (int) getResources().getDimension(R.dimen.video_grid_top_padding);
        mPortraitGridViewPadding = (int) getResources().getDimension(R.dimen.video_grid_portrait_padding);
        mLandscapeGridViewPadding = (int) getResources().getDimension(R.dimen.video_grid_land_padding);
        mGridViewSpacing = (int) getResources().getDimension(R.dimen.video_grid_item_padding);
        if (mItemDecoration != null) {
            mGridView.removeItemDecoration(mItemDecoration);
            mItemDecoration = null;
        }
        mItemDecoration = new GridSpacingItemDecoration(mGridViewSpacing);
        mGridView.addItemDecoration(mItemDecoration);
    }

    public void updateOrientationConfig(float w) {
        videoItemWidth = FileMgrAppImpl.getApplication().getAndroidContext().getResources()
                .getDimensionPixelSize(R.dimen.video_grid_width);

        DisplayMetrics localDisplayMetrics = FileMgrAppImpl.getApplication().getAndroidContext().getResources()
                .getDisplayMetrics();
        float mScreenDensity = localDisplayMetrics.density;

        // In pad orientation mode 2 with two-thirds split, the item width becomes a fixed dp value
        // times the display density instead of the video_grid_width resource. For example, density
        // 2.0 gives 235 × 2 = 470 px.
        if (ViewUtils.getPadOrientationMode(FileMgrActivity.WINDOW_WIDTH) == 2 &&
                ViewUtils.getPadScreenSplitMode() == ViewUtils.TWO_THIRD_SCREEN) {

            if (mScreenDensity == 2.325f) {
                videoItemWidth = 190.0f * mScreenDensity;
            } else if (mScreenDensity == 2.0) {
                videoItemWidth = 235.0f * mScreenDensity;
            } else {
                videoItemWidth = 238.0f * mScreenDensity;
            }
        }

        int videoItemGridCount = getVideoItemGridCount(w);
        int listColumnCount = mPortraitNumber; // 此处操作不应该影响手机上mPortraitNumber
        int padding, paddingLeft, paddingRight, paddingbottom;

        DisplayMetrics dm = localDisplayMetrics;
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;

        // Layout depends on the display aspect ratio. Above 1.8 (for example 2400 × 1080, about
        // 2.22) it uses the landscape column count and side padding. Any lower ratio keeps the
        // portrait count and padding. Both use the grid top padding and zero bottom padding.
        if (mGridView != null) {
            if ((screenWidth / screenHeight) > 1.8) {
                listColumnCount = mLandscapeNumber;
                paddingLeft = mLandscapeGridViewPadding;
                paddingRight = mLandscapeGridViewPadding;
                paddingbottom = 0;
                mGridView.setPadding(paddingLeft, mGridViewTopPadding, paddingRight, paddingbottom);
            } else {
                padding = mPortraitGridViewPadding;
                mGridView.setPadding(padding, mGridViewTopPadding, padding, 0);
            }
            // A null manager is created and attached to the view; otherwise only its span count
            // changes. In both cases the base class's mLayoutManger points at it and the adapter
            // rebinds.
            if (mGridLayoutManager == null) {
                mGridLayoutManager = new GridLayoutManager(mContext, listColumnCount);
                mGridView.setLayoutManager(mGridLayoutManager);
            } else {
                mGridLayoutManager.setSpanCount(listColumnCount);
            }
            mLayoutManger = mGridLayoutManager;
            mBaseCategoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Divides the width by the item width. A ratio below 2.5 gives 2, a ratio from 2.5 up to 3
     * gives 3, and 3 or more gives the truncated ratio. Example: 1600 / 470 ≈ 3.4 gives 3, and
     * 1000 / 470 ≈ 2.1 gives 2.
     */
    public int getVideoItemGridCount(float x) {
        Log.d("TAG", "getVideoItemGridCount: " + x + " width / picWidth = " + x / videoItemWidth);
        if (x / videoItemWidth < 2.5) {
            return 2;
        } else if (x / videoItemWidth < 3) {
            return 3;
        } else {
            return (int) (x / videoItemWidth);
        }
    }

    /**
     * Uses the sub-folder cursor, with a trailing separator, when mInitPath is set, and the
     * all-videos cursor otherwise. On any exception the stack trace is printed and the rows
     * gathered so far are returned. The cursor is closed in every case.
     */
    public List<Map<String, ?>> loadData() {
        List<Map<String, ?>> videoData = new ArrayList<Map<String, ?>>();
        Cursor cursor = null;
        try {
            if (!TextUtils.isEmpty(mInitPath)) {
                cursor = DataService.getVideoSubCursor(FileMgrAppImpl.getAppContext(),
                        DataService.ViewType.VIEW_VIDEO, mInitPath + File.separator);
            } else {
                cursor = DataService.getVideoCursor(FileMgrAppImpl.getAppContext(), DataService.ViewType.VIEW_ALL_VIDEO);
            }
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        String data = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                        // Read as int from the duration column, then widened to long.
                        long duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));

                        // The _data path goes through getSecurePath, and a row is kept only if the
                        // resulting file exists.
                        String finalPath = FileUtils.getSecurePath(data);
                        Map<String, Object> item = new HashMap<String, Object>();
                        File f = new File(finalPath);
                        if (f.exists()) {
                            item.put("path", finalPath);
                            item.put("title", f.getName());
                            item.put("title_order", f.getName());
                            item.put("icon", R.drawable.pic_broken_video);
                            // The size entry holds the duration value, not a file length.
                            item.put("size", duration);
                            // Maps compare by their entries, so a row with the same path, name,
                            // icon and duration as an earlier row is dropped.
                            if (!videoData.contains(item)) {
                                videoData.add(item);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videoData;
    }

    public void setInitPath(String path) {
        mInitPath = path;
    }

    /**
     * Passes the flag straight to the RecyclerView's select mode.
     */
    public void updateSelectedMode(boolean bSelectedAll) {
        mGridView.setSelectMode(bSelectedAll);
    }

    /**
     * Waits for the next global layout so item views exist, and removes the listener so it runs
     * once. It then measures the first visible item's height, which is 0 when no item is laid out,
     * and binds the fast scroll bar with that height and the grid spacing.
     */
    @Override
    protected void showFastScroll() {
        if (mView != null) {
            final FastScrollBar scrollBar = (FastScrollBar) mView.findViewById(R.id.scroll_bar);
            ViewTreeObserver vto = mGridView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int firstPosition = mGridLayoutManager.findFirstVisibleItemPosition();
                    int itemHeight = 0;
                    View firstItem = null;
                    if (firstPosition != RecyclerView.NO_POSITION && (firstItem = mGridLayoutManager.findViewByPosition(firstPosition)) != null) {
                        itemHeight = firstItem.getHeight();
                    }
                    scrollBar.bindScrollBar(mGridView, FastScrollBar.VIDEO_GRID_VIEW, itemHeight,
                            mGridViewSpacing);
                }
            });
        }
    }
}
