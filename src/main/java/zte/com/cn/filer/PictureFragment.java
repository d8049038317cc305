/*
 * Shows pictures either as a one-column list or as a multi-column grid, depending on the saved
 * view style for the current view type. initView builds the adapter and layout manager when that
 * style changes, then attaches the selection, drag, click, long-click and scroll listeners to the
 * current adapter. loadData reads picture paths from a media cursor, either for one album path or
 * for all pictures, and skips paths listed in MediaDbHelper.mDeleteListPaths. Configuration
 * changes recompute the window width; in grid style they also recompute the column count and the
 * spacing decoration.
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

import zte.com.cn.filer.DB.MediaDbHelper;
import zte.com.cn.filer.ui.FastScrollBar;
import zte.com.cn.filer.ui.GridSpacingItemDecoration;
import zte.com.cn.filer.ui.MyRecyclerView;
import zte.com.cn.filer.utils.DifferenceDeviceInterface;
import zte.com.cn.filer.utils.FileUtils;
import zte.com.cn.filer.utils.GridSlidingSelectionUtils;
import zte.com.cn.filer.utils.SlidingSelectionUtils;
import zte.com.cn.filer.utils.StartDragUtils;
import zte.com.cn.filer.utils.ViewUtils;

/**
 * Picture Fragment
 */
public class PictureFragment extends BaseCategoryFragment {

    /**
     * Hosts both the list and the grid layouts; initListView and initGridView swap its layout
     * manager, padding, decoration and adapter.
     */
    private MyRecyclerView mGridView;
    private GridLayoutManager mGridLayoutManager;
    /**
     * Default portrait column count, read from resources once when the fragment is constructed.
     */
    private final int mPortraitNumber =
            FileMgrAppImpl.getApplication().getAndroidContext().getResources()
                    .getInteger(R.integer.picture_count_portrait);

    private final int mLandscapeNumber =
            FileMgrAppImpl.getApplication().getAndroidContext().getResources()
                    .getInteger(R.integer.picture_count_landscape);
    /**
     * Column counts used only when the init path is the screenshots folder.
     */
    private final int mSreenshotPortraitNumber = 3;
    private final int mSreenshotLandscapeNumber = 6;
    private int mItemDecorationSpace = 0;
    /**
     * Span counts used by updateOrientationConfig; they start from the resource values and
     * initGridView replaces them for the screenshots folder.
     */
    private int mPortraitSpanCount = mPortraitNumber;
    private int mLandSpanCount = mLandscapeNumber;
    private String mInitPath;
    /**
     * Last applied view style; initView rebuilds adapter and layout only when the stored style
     * differs from this.
     */
    private FileMgrConfig.ViewStyle mViewStyle;
    private GridSpacingItemDecoration mItemDecoration;
    private GridSlidingSelectionUtils mGridSlidingSelectionUtils;
    /**
     * Target cell width in pixels; updateOrientationConfig sets it before calling
     * getPicItemGridCount, which divides by it.
     */
    private float picWidth = 0;
    /**
     * Base column count from which getPicItemCount derives its per-split-mode values.
     */
    private final int mTabletPortraitNumber = 5;
    public String mPath = null;
    public boolean mIsFromStorage = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment arguments take priority; the activity's flag is used only when no arguments
        // were supplied.
        Bundle args = getArguments();
        if (args != null) {
            mIsFromStorage = args.getBoolean("is_from_storage");
        } else {
            mIsFromStorage = mActivity.getIsFromStorage();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.video_fragment_layout, container, false);
        mGridView = mView.findViewById(R.id.list_grid);
        // Clearing these makes initView see a style change, so each new view gets a fresh adapter
        // and a newly created grid manager.
        mViewStyle = null;
        mGridLayoutManager = null;
        mGridView.setItemAnimator(null);
        // A dedicated pool that keeps up to 32 recycled views of view type 0.
        RecyclerView.RecycledViewPool adapterPool = new RecyclerView.RecycledViewPool();
        adapterPool.setMaxRecycledViews(0, 32);
        mGridView.setRecycledViewPool(adapterPool);

        mNoFileLayout = mView.findViewById(R.id.no_file_layout);
        mItemDecorationSpace = (int)getResources().getDimension(R.dimen.pic_grid_item_padding);
        mLoading = (LinearLayout) mView.findViewById(R.id.dir_loading_view);
        ((TextView) mLoading.findViewById(android.R.id.message))
                .setText(R.string.loading);
        // Read before initView because initGridView checks it for the screenshots folder and
        // loadData uses it to pick the album cursor.
        mInitPath = mActivity.getInitPath();
        initView();
        return mView;
    }

    /**
     * In grid display and landscape, a fraction below 0.05 gives the full window width; otherwise
     * the drawer width is subtracted. With width 2000, drawer 400 and f 0.5, the list gets 1600.
     * Only this landscape branch records recyclerViewWidth on the activity.
     */
    public void setContentWidth(float f) {
        Log.d("PicFragment", "setContentWidth: WINDOW_WIDTH = " + FileMgrActivity.WINDOW_WIDTH);
        RelativeLayout.LayoutParams s = (RelativeLayout.LayoutParams) mGridView.getLayoutParams();
        if(DifferenceDeviceInterface.IS_GRID_DISPLAY){
            // 2: landscape
            if (ViewUtils.getPadOrientationMode(FileMgrActivity.WINDOW_WIDTH) == 2) {
                if (f < 0.05) {
                    s.width = (int) FileMgrActivity.WINDOW_WIDTH;
                } else {
                    s.width = (int) (FileMgrActivity.WINDOW_WIDTH - BaseActivity.drawerWidth);
                }
                mActivity.recyclerViewWidth = s.width;
            } else {
                s.width = (int) FileMgrActivity.WINDOW_WIDTH;
            }
        }else{
            s.width = (int) FileMgrActivity.WINDOW_WIDTH;
        }
        Log.d("PicFragment", "setContentWidth: onConfigurationChanged: mGridView width = " + s.width);
        mGridView.setLayoutParams(s);
    }

    /**
     * The VIEW_PICTURE view type uses its own saved style; every other view type uses the
     * all-pictures style. The listeners below are registered on every call because a style change
     * replaces mBaseCategoryAdapter.
     */
    public void initView() {
        FileMgrConfig.ViewStyle curViewStyle = FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_ALL_PICTURE);
        if (mActivity.mViewType == DataService.ViewType.VIEW_PICTURE) {
            curViewStyle = FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_PICTURE);
        }
        Log.d("TAG", "initView: mViewStyle = " + mViewStyle + " curViewStyle = " + curViewStyle);
        if (mViewStyle != curViewStyle) {
            if (curViewStyle == FileMgrConfig.ViewStyle.VIEW_STYLE_LIST) {
                // Also sets the global IS_GRID_DISPLAY flag, which setContentWidth reads.
                DifferenceDeviceInterface.IS_GRID_DISPLAY = false;
                initListView();
            }else {
                DifferenceDeviceInterface.IS_GRID_DISPLAY = true;
                initGridView();
            }
            mViewStyle = curViewStyle;
        }
        // Sliding selection works on adapter positions, while selection state is kept by path, so
        // each callback first resolves the path.
        mGridView.getSlidingSelectionUtils().setOnSlidingSelectionListener(new SlidingSelectionUtils.OnSlidingSelectionListener() {
            @Override
            public boolean getSelectedMode() {
                return mBaseCategoryAdapter.isSelectMode();
            }
            @Override
            public boolean getSelectState(int position) {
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
                // The child index is the adapter position minus the first visible position; for
                // position 12 with 9 first visible, child 3 is used. Off-screen rows give null,
                // and only their selection list entry changes.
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

        mGridView.setOnStartDragListener(new MyRecyclerView.OnStartDragListener() {
            @Override
            public void onStartDrag(int position, View itemView) {
                String path = mBaseCategoryAdapter.getPath(position);
                ImageView iconImage = itemView.findViewById(R.id.file_list_icon);
                StartDragUtils.getInstance().initDrag(itemView, mBaseCategoryAdapter.getSelectList(), iconImage, path, mGridView.getDeviceId());
            }
        });

        // The adapter learns when a drag scroll starts; when scrolling stops, the full selection
        // data is refreshed.
        mGridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    mBaseCategoryAdapter.setScrolling(true);
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mBaseCategoryAdapter.setScrolling(false);
                    updateSelectionData(true);
                }
            }
        });

        // In select mode a tap toggles the item; otherwise the path is opened, or returned as a
        // one-item list when picking for upload. An empty path does nothing.
        mBaseCategoryAdapter.setOnItemClickListener(new BaseCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mBaseCategoryAdapter.isSelectMode()) {
                    handleSelect(view, position);
                } else {
                    ArrayList<String> temp = new ArrayList<String>();
                    String path = mBaseCategoryAdapter.getPath(position);

                    temp.add(path);
                    if (!TextUtils.isEmpty(path)) {
                        if (mActivity.mIsUpload) {
                            mActivity.finishWithCloudData(temp);
                        } else {
                            mActivity.openFile(path);
                        }
                    }
                }
            }
        });

        // Outside select mode a long press starts the action mode (the cloud variant in upload
        // mode) and selects the item. Inside select mode it starts a drag, but only for an item
        // that is already selected and only if the press was not cancelled.
        mBaseCategoryAdapter.setOnItemLongClickListener(new BaseCategoryAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                if (!mBaseCategoryAdapter.isSelectMode()) {
                    mBaseCategoryAdapter.setLongClickItem(position);
                    if (mActivity.mIsUpload) {
                        mActivity.startActionModeWithCloud();
                    } else {
                        mActivity.startActionMode();
                    }
                    handleSelect(view, position);
                } else {
                    if (mGridView.isCancelLongPress()){
                        return;
                    }
                    String path = mBaseCategoryAdapter.getPath(position);
                    if(mBaseCategoryAdapter.getSelectList().contains(path)){
                        ImageView iconImage = view.findViewById(R.id.file_list_icon);
                        StartDragUtils.getInstance().initDrag(view, mBaseCategoryAdapter.getSelectList(), iconImage, path, mGridView.getDeviceId());
                    }
                }
            }
        });
        // Any relayout clears the remembered long-click item by setting it to -1.
        mGridView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mBaseCategoryAdapter.setLongClickItem(-1);
            }
        });
    }

    /**
     * A one-column GridLayoutManager serves as the list; the spacing decoration and padding used
     * by the grid are removed.
     */
    private void initListView(){
        mBaseCategoryAdapter = new BaseCategoryAdapter(BaseCategoryAdapter.PIC_LIST_VIEW);
        mBaseCategoryAdapter.setHasStableIds(true);
        mGridLayoutManager = new GridLayoutManager(mContext, 1);
        mLayoutManger = mGridLayoutManager;
        if (mGridView != null) {
            mGridView.setLayoutManager(mGridLayoutManager);
            mGridView.setPadding(0, 0, 0, 0);

            if (mItemDecoration != null) {
                mGridView.removeItemDecoration(mItemDecoration);
                mItemDecoration = null;
            }
            mGridView.setViewStyle(false, false);
            mGridView.setAdapter(mBaseCategoryAdapter);
        }
    }

    /**
     * The screenshots folder gets its own adapter type and 3 portrait or 6 landscape columns. Any
     * other path uses the plain grid adapter and the current span counts.
     */
    private void initGridView(){
        if (!TextUtils.isEmpty(mInitPath) &&
                mInitPath.equalsIgnoreCase("/storage/emulated/0/Pictures/Screenshots")) {
            mBaseCategoryAdapter = new BaseCategoryAdapter(BaseCategoryAdapter.PIC_SREENSHOT_VIEW);
            mPortraitSpanCount = mSreenshotPortraitNumber;
            mLandSpanCount = mSreenshotLandscapeNumber;
        } else {
            mBaseCategoryAdapter = new BaseCategoryAdapter(BaseCategoryAdapter.PIC_GRID_VIEW);
        }
        mBaseCategoryAdapter.setHasStableIds(true);

        int topViewPadding = (int)getResources().getDimension(R.dimen.pic_grid_top_padding);
        if (mGridView != null) {
            mGridView.setPadding(0, topViewPadding, 0, 0);
            mGridView.setViewStyle(true, true);
            mGridView.setAdapter(mBaseCategoryAdapter);

            // updateOrientationConfig creates the grid manager when none exists, or turns the
            // list's one-column manager into a grid by changing its span count.
            updateOrientationConfig(mActivity.curContentWidth);
        }
    }

    /**
     * Only the bottom padding changes; the side and top padding set by the current style are kept.
     */
    @Override
    public void updateLayout(int bottom) {
        if (mGridView != null)
            mGridView.setPadding(mGridView.getPaddingLeft(), mGridView.getPaddingTop(), mGridView.getPaddingRight(), bottom);
    }

    /**
     * The grid sliding helper is refreshed first, and only when it is non-null, before the base
     * class update.
     */
    @Override
    public void updateSelectionData(boolean isAll) {
        if(mGridSlidingSelectionUtils!=null){
            mGridSlidingSelectionUtils.updateData(isAll);
        }
        super.updateSelectionData(isAll);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        FileMgrAppImpl.getApplication().getAndroidContext().getResources().getDisplayMetrics();
        // Converts the new width in dp to pixels; 800 dp at density 2 gives 1600 px. The content
        // width is set to this same value in both branches.
        FileMgrActivity.WINDOW_WIDTH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, configuration.screenWidthDp, getResources().getDisplayMetrics());
        mActivity.curContentWidth = FileMgrActivity.WINDOW_WIDTH;
        if (ViewUtils.getPadOrientationMode(FileMgrActivity.WINDOW_WIDTH) == 2) {
            mActivity.curContentWidth = FileMgrActivity.WINDOW_WIDTH;
        }
        // Only grid style depends on width, so list style skips recomputing the columns.
        if (mViewStyle == FileMgrConfig.ViewStyle.VIEW_STYLE_GRID) {
            updateOrientationConfig(mActivity.curContentWidth);
            mActivity.recyclerViewWidth = mActivity.curContentWidth;
        }
    }

    /**
     * picWidth normally comes from a dimension resource. In landscape with the two-thirds split it
     * depends on density: 3 gives 384 px, 2 gives 313 px and 1.5 gives 262.5 px. The span count is
     * the landscape count only when the display's pixel width over height exceeds 1.8; for
     * example, 2560 by 1400 gives about 1.83. The old spacing decoration is removed before the new
     * one is added, so spacing never stacks.
     */
    @Override
    public void updateOrientationConfig(float f) {
        float density = 0;
        DisplayMetrics displayMetrics = null;
        displayMetrics = FileMgrAppImpl.getApplication().getAndroidContext().getResources().getDisplayMetrics();
        density = displayMetrics.density;

        picWidth = FileMgrAppImpl.getApplication().getAndroidContext().getResources().getDimensionPixelSize(R.dimen.pic_grid_width);

        if (ViewUtils.getPadOrientationMode(FileMgrActivity.WINDOW_WIDTH) == 2 && ViewUtils.getPadScreenSplitMode() == ViewUtils.TWO_THIRD_SCREEN) {
            if (density > 2) {
                picWidth = 128 * density;
            } else if (density == 2) {
                picWidth = (float) (density * 156.5);
            } else {
                picWidth = 175 * density;
            }
        }
        getPicItemGridCount(f);

        int spanCount = mPortraitSpanCount;

        float w = displayMetrics.widthPixels;
        float h = displayMetrics.heightPixels;
        if (mGridView != null) {
            if ((w / h) > 1.8) {
                spanCount = mLandSpanCount;
            }
            if (mGridLayoutManager == null) {
                mGridLayoutManager = new GridLayoutManager(mContext, spanCount);
                mGridView.setLayoutManager(mGridLayoutManager);
            } else {
                mGridLayoutManager.setSpanCount(spanCount);
            }
            mLayoutManger = mGridLayoutManager;
            if (mItemDecoration != null) {
                mGridView.removeItemDecoration(mItemDecoration);
                mItemDecoration = null;
            }
            mItemDecoration = new GridSpacingItemDecoration(mItemDecorationSpace);
            mGridView.addItemDecoration(mItemDecoration);
        }
    }

    /**
     * Returns how many whole cells of picWidth fit in width f, with a minimum of 3. For example,
     * 1600 / 300 gives 5, while 800 / 300 gives 3 because 2.67 is under the minimum.
     */
    public int getPicItemGridCount(float f) {
        Log.d("PictureFragment", "getPicItemGridCount: " + f + " width / picWidth = " + f / picWidth);
        if (f / picWidth < 3) {
            return 3;
        } else {
            return (int) (f / picWidth);
        }
    }

    /**
     * In portrait, one-third split gives 3, half split gives 4 and any other mode gives 5. In
     * landscape, two-thirds split gives 5, full screen gives 8 and any other mode leaves 0.
     */
    public int getPicItemCount(float f) {
        int item = 0;
        // 1: portrait
        if (ViewUtils.getPadOrientationMode(FileMgrActivity.WINDOW_WIDTH) == 1) {
            if (ViewUtils.getPadScreenSplitMode() == ViewUtils.ONE_THIRD_SCREEN) {
                item = mTabletPortraitNumber - 2;
            } else if (ViewUtils.getPadScreenSplitMode() == ViewUtils.HALF_SCREEN) {
                item = mTabletPortraitNumber - 1;
            } else {
                item = mTabletPortraitNumber;
            }
        } else {
            if (ViewUtils.getPadScreenSplitMode() == ViewUtils.TWO_THIRD_SCREEN) {
                item = mTabletPortraitNumber;
            } else if (ViewUtils.getPadScreenSplitMode() == ViewUtils.FULL_SCREEN) {
                item = mTabletPortraitNumber + 3;
            }
        }
        return item;
    }

    /**
     * Builds one map per picture with its path, its file name as title and sort key, and a
     * broken-picture icon as the placeholder. An exception stops the loop and returns the rows
     * collected so far. The cursor is always closed.
     */
    @Override
    public List<Map<String, ?>> loadData() {
        List<Map<String, ?>> tempList = new ArrayList<Map<String, ?>>();
        Cursor cursor = null;
        try {
            if (!TextUtils.isEmpty(mInitPath)) {
                // Queries one album: the init path is passed with a trailing separator appended.
                cursor = DataService.getAlbumSubCursor(FileMgrAppImpl.getAppContext(), DataService.ViewType.VIEW_PICTURE, mInitPath + File.separator);
            } else {
                cursor = DataService.getPictureCursor(FileMgrAppImpl.getAppContext());
            }
            // A null or empty cursor leaves the list empty.
            if (cursor != null &&
                    cursor.getCount() > 0 &&
                    cursor.moveToFirst()) {
                do {
                    String path = FileUtils.getSecurePath(
                            cursor.getString(cursor.
                                    getColumnIndexOrThrow("_data")));
                    Map<String, Object> map = new HashMap<String, Object>();
                    File f = new File(path);
                    // Paths queued for deletion are left out even if the media cursor still
                    // returns them.
                    if (!MediaDbHelper.mDeleteListPaths.contains(path)) {
                        map.put("path", path);
                        map.put("title", f.getName());
                        map.put("title_order", f.getName());
                        map.put("icon", R.drawable.pic_broken);
                        tempList.add(map);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tempList;
    }

    @Override
    public void updateSelectedMode(boolean isSelectedMode) {
        // Forwards the mode to the list view, which holds its own select-mode state.
        if (mGridView != null) {
            mGridView.setSelectMode(isSelectedMode);
        }
    }

    /**
     * onCreateView overwrites this with the activity's init path, so a value set before view
     * creation is lost.
     */
    public void setInitPath(String path) {
        mInitPath = path;
    }

    public String getInitPath() {
        return mInitPath;
    }

    /**
     * Binding waits for the next global layout so that item views have been measured. The listener
     * removes itself first, so it runs only once. The item height comes from the first visible
     * child and stays 0 when no child is laid out.
     */
    @Override
    protected void showFastScroll() {
        if(mView == null){
            return;
        }
        FastScrollBar fastScrollBar = (FastScrollBar) mView.findViewById(R.id.scroll_bar);
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int visiblePos = mGridLayoutManager.findFirstVisibleItemPosition();
                View v = null;
                int mItemHeight = 0;
                if (visiblePos != RecyclerView.NO_POSITION && (v = mGridLayoutManager.findViewByPosition(visiblePos)) != null) {
                    mItemHeight = v.getHeight();

                }
                fastScrollBar.bindScrollBar(mGridView, FastScrollBar.PIC_GRID_VIEW, mItemHeight, mItemDecorationSpace);
            }
        });
    }
}
