/*
 * Shows downloaded pictures in a grid. onCreateView inflates pic_grid_tab and reads the spacing
 * between cells. It then calls initView, which builds a new PIC_GRID_VIEW adapter with stable IDs,
 * sets the column count and wires the tap, long-press and drag handling. The column count depends
 * on the screen aspect ratio: 7 columns above 1.8, otherwise 4. It is recalculated by initView, by
 * the public updateOrientationConfig(float), and by onConfigurationChanged when mType is 2. Each
 * recalculation replaces the one GridSpacingItemDecoration held in mItemDecoration.
 */
package zte.com.cn.filer;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import zte.com.cn.filer.ui.FastScrollBar;
import zte.com.cn.filer.ui.GridSpacingItemDecoration;
import zte.com.cn.filer.ui.MyRecyclerView;
import zte.com.cn.filer.utils.GridSlidingSelectionUtils;
import zte.com.cn.filer.utils.StartDragUtils;
import zte.com.cn.filer.utils.ViewUtils;

public class DownloadCategoryPicFragment extends DownloadCategoryFragment{
    private final int mPortraitNumber = 4;
    private final int mLandscapeNumber = 7;
    private int mPortraitSpanCount = mPortraitNumber;
    private int mLandSpanCount = mLandscapeNumber;
    private final int mTabletLandscapeNumber = 6;
    private final int mTabletPortraitNumber  = 5;

    /**
     * This holds the decoration currently attached to the list, so it can be removed before a new
     * one is added.
     */
    private GridSpacingItemDecoration mItemDecoration;
    /**
     * Pixel spacing handed to each new GridSpacingItemDecoration; it is read once in onCreateView.
     */
    private int mItemDecorationSpace;
    /**
     * Width of one picture cell in pixels; getPicItemGridCount divides by it. It stays 0 until
     * updateOrientationConfig(float) sets it.
     */
    private float fileGridWidth = 0;
    private FileMgrConfig.ViewStyle mViewStyle;
    private GridSlidingSelectionUtils mGridSlidingSelectionUtils;
    private int mGridViewTopPadding = 0;
    private int mGridViewBottomPadding = 0;

    private int mPortraitGridViewPadding = 0;
    private int mLandscapeGridViewPadding = 0;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.pic_grid_tab, container, false);
        mNoFileLayout = (LinearLayout) mView.findViewById(R.id.no_file_layout);
        mLoading = (LinearLayout) mView.findViewById(R.id.dir_loading_view);

        ((TextView) mLoading.findViewById(android.R.id.message)).setText(R.string.loading);
        mListView = (MyRecyclerView)mView.findViewById(R.id.list_grid);
        mListView.setViewStyle(true, true);

        // getDimension returns pixels as a float; the cast drops the fraction, so 10.5 px becomes
        // 10.
        mItemDecorationSpace = (int)getResources().getDimension(R.dimen.pic_grid_item_padding);
        if (mBaseCategoryAdapter == null) {
            mBaseCategoryAdapter = new BaseCategoryAdapter(BaseCategoryAdapter.PIC_GRID_VIEW);
        }
        initView();
        return mView;
    }

    @Override
    public void initView() {
        FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_SHARE);
        if (mActivity.mViewType == DataService.ViewType.VIEW_SHARE) {
            FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_SHARE);
        } else if (mActivity.mViewType == DataService.ViewType.VIEW_WE_CHAT) {
            FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_WE_CHAT);
        } else {
            FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_QQ);
        }

        // Each call makes a new adapter, replacing any adapter created earlier in onCreateView or
        // before.
        mBaseCategoryAdapter = new BaseCategoryAdapter(BaseCategoryAdapter.PIC_GRID_VIEW);
        // onCreateView sets no layout manager here, so the first call usually creates and attaches
        // one with the aspect-ratio column count.
        updateOrientationConfig();
        // RecyclerView throws if setHasStableIds is called while the adapter has observers, so
        // this must come before setAdapter.
        mBaseCategoryAdapter.setHasStableIds(true);
        mListView.setAdapter(mBaseCategoryAdapter);

        mBaseCategoryAdapter.setOnItemClickListener(new BaseCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (mBaseCategoryAdapter.isSelectMode()) {
                    handleSelect(v, position);
                } else {
                    String path = mBaseCategoryAdapter.getPath(position);
                    if (!TextUtils.isEmpty(path)) {
                        mActivity.openFile(path);
                    }
                }
            }
        });

        mBaseCategoryAdapter.setOnItemLongClickListener(new BaseCategoryAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View v, int position) {
                if (!mBaseCategoryAdapter.isSelectMode()) {
                    mActivity.startActionMode();
                    handleSelect(v, position);
                    mBaseCategoryAdapter.setLongClickItem(position);
                } else {
                    // If MyRecyclerView reports that the long press was cancelled, no drag is
                    // started.
                    if (mListView.isCancelLongPress()) {
                        return;
                    }
                    String filePath = mBaseCategoryAdapter.getPath(position);
                    if ((mBaseCategoryAdapter.getSelectList()).contains(filePath)) {
                        ImageView mFileIcon = (ImageView) v.findViewById(R.id.file_list_icon);
                        StartDragUtils.getInstance().initDrag(v, mBaseCategoryAdapter.getSelectList(), mFileIcon, filePath, mListView.getDeviceId());
                    }
                }
            }
        });

        mListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                // Reset the long-pressed item whenever the layout changes.
                mBaseCategoryAdapter.setLongClickItem(-1);
            }
        });

        mListView.setOnStartDragListener(new MyRecyclerView.OnStartDragListener() {
            @Override
            public void onStartDrag(int position, View view) {
                String filePath = mBaseCategoryAdapter.getPath(position);
                ImageView mFileIcon = (ImageView) view.findViewById(R.id.file_list_icon);
                StartDragUtils.getInstance().initDrag(view, mBaseCategoryAdapter.getSelectList(), mFileIcon, filePath, mListView.getDeviceId());
            }
        });

        setOnSlidingSelectionListener();
    }

    @Override
    public void initListView() {
        super.initListView();
    }

    @Override
    public void initGridView() {
        // Switching to grid mode keeps the current adapter (creating one only if none exists),
        // applies the pic_grid_top_padding top inset with zero bottom, and starts with 4 columns.
        // updateOrientationConfig(curContentWidth) then resets the span count from the aspect ratio.
        if (mBaseCategoryAdapter == null) {
            mBaseCategoryAdapter = new BaseCategoryAdapter(BaseCategoryAdapter.PIC_GRID_VIEW);
        }
        int top = (int) getResources().getDimension(R.dimen.pic_grid_top_padding);
        if(mListView != null) {
            mListView.setPadding(0, top, 0, 0);
            mGridLayoutManager = new GridLayoutManager(mContext, 4);
            mListView.setLayoutManager(mGridLayoutManager);
            mListView.setViewStyle(false, false);

            // The flag is set only when it is still false, because setting it on an adapter that
            // is already attached to a RecyclerView throws even when the value is the same.
            if (!mBaseCategoryAdapter.hasStableIds()) {
                mBaseCategoryAdapter.setHasStableIds(true);
            }
            mListView.setAdapter(mBaseCategoryAdapter);
        }
        // The current content width becomes pos, which sets the cell width and then the column
        // count from the aspect ratio.
        updateOrientationConfig(mActivity.curContentWidth);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The new width in dp is turned into pixels using the display density; for example, 400 dp
        // at density 2.75 gives 1100 px. The result is stored in the static WINDOW_WIDTH and in
        // curContentWidth.
        FileMgrActivity.WINDOW_WIDTH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, configuration.screenWidthDp, this.getResources().getDisplayMetrics());
        mActivity.curContentWidth = FileMgrActivity.WINDOW_WIDTH;

        if (ViewUtils.getPadOrientationMode(FileMgrActivity.WINDOW_WIDTH) == 2) {
            mActivity.curContentWidth = FileMgrActivity.WINDOW_WIDTH;
        }

        mViewStyle = FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_SHARE);
        if (mActivity.mViewType == DataService.ViewType.VIEW_SHARE) {
            mViewStyle = FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_SHARE);
        } else if (mActivity.mViewType == DataService.ViewType.VIEW_WE_CHAT) {
            mViewStyle = FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_WE_CHAT);
        } else {
            mViewStyle = FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_QQ);
        }

        // The column count and decoration are recalculated here only when mType equals 2.
        if (DownloadCategoryPicFragment.this.mType == 2) {
            updateOrientationConfig();
        }
    }

    @Override
    public void updateOrientationConfig(float pos) {
        mViewStyle = FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_SHARE);
        if (mActivity.mViewType == DataService.ViewType.VIEW_SHARE) {
            mViewStyle = FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_SHARE);
        } else if (mActivity.mViewType == DataService.ViewType.VIEW_WE_CHAT) {
            mViewStyle = FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_WE_CHAT);
        } else {
            mViewStyle = FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_QQ);
        }

        // The default cell width comes from the pic_grid_width dimension, in pixels, read through
        // the application context.
        fileGridWidth = FileMgrAppImpl.getApplication().getAndroidContext().getResources().getDimensionPixelSize(R.dimen.pic_grid_width);

        DisplayMetrics metrics = FileMgrAppImpl.getApplication().getAndroidContext().getResources().getDisplayMetrics();
        float screenWidth = metrics.widthPixels;
        float screenHeight = metrics.heightPixels;
        float density = metrics.density;

        // On a pad in two-thirds split mode, the default cell width is replaced by a value that
        // depends on density. At density 3 it is 3 × 128 = 384 px, at density 2 it is 2 × 156.5 =
        // 313 px, and at density 1.5 it is 1.5 × 175 = 262.5 px.
        if (ViewUtils.getPadOrientationMode(FileMgrActivity.WINDOW_WIDTH) == 2
                && ViewUtils.getPadScreenSplitMode() == ViewUtils.TWO_THIRD_SCREEN) {
            // for PAD: split is 2/3
            if ((double)density > 2.0) {
                fileGridWidth = density * 128;
            } else if ((double)density == 2.0) {
                fileGridWidth = (float) (density * 156.5);
            } else {
                fileGridWidth = density * 175;
            }
        }

        getPicItemGridCount(pos);

        if (mBaseCategoryAdapter == null) {
            mBaseCategoryAdapter = new BaseCategoryAdapter(BaseCategoryAdapter.PIC_GRID_VIEW);
        }

        // widthPixels and heightPixels follow the current orientation. A 2400×1080 screen gives
        // 2.22, which is above 1.8, so 7 columns; the same screen held upright gives 0.45, so 4
        // columns.
        double screenAspectRatio = screenWidth / screenHeight;
        int pictureColumn = ((screenAspectRatio > 1.8) ? 7 : 4);

        if(mListView != null) {
            // The layout manager is created only once; later calls only change its span count, so
            // scroll state stays with the same manager.
            if (mGridLayoutManager == null) {
                mGridLayoutManager = new GridLayoutManager(mContext, pictureColumn);
                mListView.setLayoutManager(mGridLayoutManager);
            } else {
                mGridLayoutManager.setSpanCount(pictureColumn);
            }
            // The old decoration is removed before the new one is added; otherwise the spacing
            // would be applied twice.
            if (mItemDecoration != null) {
                mListView.removeItemDecoration(mItemDecoration);
                mItemDecoration = null;
            }
            mItemDecoration = new GridSpacingItemDecoration(mItemDecorationSpace);
            mListView.addItemDecoration(mItemDecoration);
            // Every item is rebound so the cells are drawn again under the new span count.
            mBaseCategoryAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Sets the same aspect-ratio column count and decoration as the public overload. It uses the
     * fragment's own resources, does not set fileGridWidth and does not refresh the adapter.
     */
    private void updateOrientationConfig() {
        int column;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float screenWidth = metrics.widthPixels;
        float screenHeight = metrics.heightPixels;

        double screenAspectRatio = screenWidth / screenHeight;
        column = ((screenAspectRatio > 1.8) ? 7 : 4);

        if(mListView != null) {
            if (mGridLayoutManager == null) {
                mGridLayoutManager = new GridLayoutManager(mContext, column);
                mListView.setLayoutManager(mGridLayoutManager);
            } else {
                mGridLayoutManager.setSpanCount(column);
            }
            if (mItemDecoration != null) {
                mListView.removeItemDecoration(mItemDecoration);
                mItemDecoration = null;
            }
            mItemDecoration = new GridSpacingItemDecoration(mItemDecorationSpace);
            mListView.addItemDecoration(mItemDecoration);
        }
    }

    /**
     * Returns the whole number of cells of width fileGridWidth that fit in pos, with a minimum of
     * 3. For example, 1080 / 300 = 3.6 gives 3, 2000 / 300 = 6.67 gives 6, and 800 / 300 = 2.67 is
     * raised to 3.
     */
    public int getPicItemGridCount(float pos) {
        int columncount = 3;

        Log.d("PictureFragment", "getPicItemGridCount: " + pos + " width / " + "picWidth = " + pos / fileGridWidth);

        if (pos / fileGridWidth < 3.0) {
            columncount = 3;
        } else {
            columncount = (int) (pos / fileGridWidth);
        }

        return columncount;
    }

    @Override
    public void updateLayout(int padding) {
        if (mListView != null) {
            // Unlike the list fragments, this keeps the existing left and right padding and
            // changes only the bottom.
            mListView.setPadding(mListView.getPaddingLeft(), mListView.getPaddingTop(), mListView.getPaddingRight(), padding);
        }
    }

    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                if (mGridSlidingSelectionUtils != null) {
                    mGridSlidingSelectionUtils.setScrollState();
                }

            }

        }

        @Override
        public void onScroll(AbsListView view,
                             int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
        }
    };

    @Override
    protected void showFastScroll() {
        // mView is null before onCreateView, in which case no scroll bar is bound.
        if (mView != null) {
            FastScrollBar mScrollBar = (FastScrollBar) mView.findViewById(R.id.scroll_bar);
            mScrollBar.bindScrollBar(mListView, FastScrollBar.FILE_LIST_VIEW);
        }
    }
}
