/*
 * Base fragment for a download category that holds the RecyclerView, its adapter, the loading and
 * empty views, and the selection logic that subclasses reuse. initView reads the stored view style
 * for the activity's current view type, which is share, WeChat or, as the fallback, QQ. Only when
 * that style differs from the last one applied does it rebuild the adapter and layout manager as a
 * one-column list or a multi-column grid. Grid column counts come from the content width divided
 * by a per-cell width, and are recomputed on configuration changes. Selection lives in the
 * adapter's select list. Changes are pushed to the action mode and to a window of rows around the
 * visible ones.
 */
package zte.com.cn.filer;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zte.com.cn.filer.AlertDialog.TaskAlertDialog;
import zte.com.cn.filer.ui.GridSpacingItemDecoration;
import zte.com.cn.filer.ui.MyRecyclerView;
import zte.com.cn.filer.utils.DifferenceDeviceInterface;
import zte.com.cn.filer.utils.SlidingSelectionUtils;
import zte.com.cn.filer.utils.ViewUtils;

public class DownloadCategoryFragment extends Fragment {
    protected RecyclerView.LayoutManager mLayoutManger;
    public MyRecyclerView mListView;
    public BaseCategoryAdapter mBaseCategoryAdapter;
    public View mView;
    public LinearLayout mNoFileLayout;
    public LinearLayout mLoading;
    /**
     * Set from the fragment_type argument in onCreate. It is the adapter type when addData creates
     * an adapter before any view exists.
     */
    public int mType = 1;
    private Cursor mCursor;
    public Context mContext;
    public BaseActivity mActivity;

    /**
     * Last style applied. It starts null, so the first initView rebuilds the views whenever the
     * config returns a non-null style. updateOrientationConfig and onConfigurationChanged also
     * overwrite it with the current style, so a later initView sees no change and does not
     * rebuild.
     */
    private FileMgrConfig.ViewStyle mViewStyle;

    private GridSpacingItemDecoration mItemDecoration;

    private int mItemDecorationSpace;
    public GridLayoutManager mGridLayoutManager;

    private final int mPortraitNumber = 4;
    private final int mLandscapeNumber = 7;

    private int mGridViewTopPadding = 0;
    private int mGridViewBottomPadding = 0;

    /* grid view left & right padding */
    private int mPortraitGridViewPadding = 0;
    private int mLandscapeGridViewPadding = 0;

    /**
     * Pixel width of one grid cell, set in updateOrientationConfig and used as the divisor in
     * getFileItemGridCount.
     */
    public float fileGridWidth = 0;

    public final int mTabletPortraitNumber = 5;
    public final int mTabletLandscapeNumber = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity must be a BaseActivity, or this cast throws ClassCastException.
        mActivity = (BaseActivity) getActivity();
        mContext = getActivity().getApplicationContext();

        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = bundle.getInt("fragment_type", mType);
        }
    }

    public void updateLayout(int gridViewPaddingToTop) {

    }

    public void initView() {
        initOrientationConfig();
        Log.d("DownloadCategoryFragment", "initView: mActivity.mViewType = " + mActivity.mViewType);
        FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_SHARE);
        FileMgrConfig.ViewStyle curViewStyle;
        // Picks the style for the current view type. Any type other than share or WeChat reads the
        // QQ style.
        if (mActivity.mViewType == DataService.ViewType.VIEW_SHARE) {
            curViewStyle = FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_SHARE);
        } else if (mActivity.mViewType == DataService.ViewType.VIEW_WE_CHAT) {
            curViewStyle = FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_WE_CHAT);
        } else {
            curViewStyle = FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_QQ);
        }
        Log.d("DownloadCategoryFragment", "mViewStyle = " + mViewStyle + " curViewStyle = " + curViewStyle);
        // Views are rebuilt only when the style changed, so repeated initView calls with the same
        // style keep the existing adapter.
        if (mViewStyle != curViewStyle) {
            if (curViewStyle == FileMgrConfig.ViewStyle.VIEW_STYLE_LIST) {
                // This global flag is what setContentWidth later reads to choose list or grid
                // sizing.
                DifferenceDeviceInterface.IS_GRID_DISPLAY = false;
                initListView();
            } else {
                DifferenceDeviceInterface.IS_GRID_DISPLAY = true;
                initGridView();
            }
            mViewStyle = curViewStyle;
        }
    }

    public void initListView() {
        mBaseCategoryAdapter =
                new BaseCategoryAdapter(BaseCategoryAdapter.FILE_LIST_VIEW);
        mGridLayoutManager = new GridLayoutManager(mContext, 1);
        if (mListView != null) {
            mListView.setLayoutManager(mGridLayoutManager);
            // Grid mode's top padding and item decoration are removed so list rows start flush.
            mListView.setPadding(0, 0, 0, 0);
            if (mItemDecoration != null) {
                mListView.removeItemDecoration(mItemDecoration);
                mItemDecoration = null;
            }
            mListView.setViewStyle(false, false);
            mBaseCategoryAdapter.setHasStableIds(true);
            mListView.setAdapter(mBaseCategoryAdapter);
        }
    }

    public void initGridView() {
        mBaseCategoryAdapter =
                new BaseCategoryAdapter(BaseCategoryAdapter.FILE_GRID_VIEW);
        int paddingTop = (int) getResources().getDimension(R.dimen.pic_grid_top_padding);
        if (mListView != null) {
            mListView.setPadding(0, paddingTop, 0, 0);
            // Starts with six spans. updateOrientationConfig below then sets the real count from
            // the content width when the stored style is grid.
            mGridLayoutManager = new GridLayoutManager(mContext, 6);
            mListView.setLayoutManager(mGridLayoutManager);
            mListView.setViewStyle(false, false);
            mBaseCategoryAdapter.setHasStableIds(true);
            mListView.setAdapter(mBaseCategoryAdapter);
        }
        // This runs even when mListView is null, because only the span count depends on the layout
        // manager.
        updateOrientationConfig(mActivity.curContentWidth);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Converts screenWidthDp to pixels, for example 400 dp at density 2.75 gives 1100 px. That
        // width becomes the activity's content width.
        FileMgrActivity.WINDOW_WIDTH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, config.screenWidthDp,
                getResources().getDisplayMetrics());
        mActivity.curContentWidth = FileMgrActivity.WINDOW_WIDTH;
        if(ViewUtils.getPadOrientationMode(FileMgrActivity.WINDOW_WIDTH) == 2)
            mActivity.curContentWidth = FileMgrActivity.WINDOW_WIDTH;
        mViewStyle = FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_SHARE);
        if (mActivity.mViewType == DataService.ViewType.VIEW_SHARE) {
            mViewStyle = FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_SHARE);
        } else if (mActivity.mViewType == DataService.ViewType.VIEW_WE_CHAT) {
            mViewStyle = FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_WE_CHAT);
        } else {
            mViewStyle = FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_QQ);
        }
        // Only grid mode needs a column recount. The same width is then recorded as
        // recyclerViewWidth.
        if (mViewStyle == FileMgrConfig.ViewStyle.VIEW_STYLE_GRID) {
            updateOrientationConfig(mActivity.curContentWidth);
            mActivity.recyclerViewWidth = mActivity.curContentWidth;
        }
    }

    public void setContentWidth(float with) {
        // The list's layout params must be RelativeLayout params for this cast.
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
        if (DifferenceDeviceInterface.IS_GRID_DISPLAY) {
            // Only grid display in pad orientation mode 2 subtracts the drawer width. A with value
            // below 0.05 keeps the full window width. Otherwise, for example, 2000 minus a 400
            // drawer gives 1600. Only this branch updates recyclerViewWidth.
            if(ViewUtils.getPadOrientationMode(FileMgrActivity.WINDOW_WIDTH) == 2) {
                if (with < 0.05) {
                    para.width = (int) FileMgrActivity.WINDOW_WIDTH;
                } else {
                    para.width = (int) (FileMgrActivity.WINDOW_WIDTH - BaseActivity.drawerWidth);
                }
                mActivity.recyclerViewWidth = para.width;
            } else {
                para.width = (int) FileMgrActivity.WINDOW_WIDTH;
            }
        } else {
            para.width = (int) FileMgrActivity.WINDOW_WIDTH;
        }
        mListView.setLayoutParams(para);
    }

    public void updateOrientationConfig(float contentWidth) {
        mViewStyle = FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_SHARE);
        if (mActivity.mViewType == DataService.ViewType.VIEW_SHARE) {
            mViewStyle = FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_SHARE);
        } else if (mActivity.mViewType == DataService.ViewType.VIEW_WE_CHAT) {
            mViewStyle = FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_WE_CHAT);
        } else {
            mViewStyle = FileMgrConfig.getInstance().getViewStyle(DataService.ViewType.VIEW_QQ);
        }
        Resources resources = FileMgrAppImpl.getApplication().getAndroidContext().getResources();
        // The default cell width comes from the file_grid_width dimension.
        fileGridWidth = resources.getDimensionPixelSize(R.dimen.file_grid_width);

        float density = resources.getDisplayMetrics().density;
        // In pad orientation mode 2 at two-thirds split, the cell width becomes 128 dp above
        // density 2, 158 dp at exactly 2 and 175 dp below 2. For example, density 3 gives 384 px.
        if (ViewUtils.getPadOrientationMode(FileMgrActivity.WINDOW_WIDTH) == 2
                && ViewUtils.getPadScreenSplitMode() == ViewUtils.TWO_THIRD_SCREEN) {
            if (density > 2.0) {
                fileGridWidth = 128 * density;
            } else if (density == 2.0) {
                fileGridWidth = 158 * density;
            } else {
                fileGridWidth = 175 * density;
            }
        }
        int column = getFileItemGridCount(contentWidth);
        // The span count is applied only in grid style, so a list keeps its single column.
        if (mGridLayoutManager != null && mViewStyle == FileMgrConfig.ViewStyle.VIEW_STYLE_GRID) {
            mGridLayoutManager.setSpanCount(column);
        }
    }

    /**
     * Floors contentWidth divided by the cell width, with a minimum of 3. For example, 1600 / 384
     * is about 4.17 and gives 4 columns, while 1000 / 384 is about 2.6 and is raised to 3.
     */
    public int getFileItemGridCount(float contentWidth) {
        int column = 0;
        float columns = contentWidth / fileGridWidth;
        Log.d("AudFragment", "getFileItemGridCount: " + contentWidth + " width / picWidth = " + columns);
        if (columns < 3.0F) {
            column = 3;
        } else {
            column = (int)columns;
        }
        return column;
    }

    private void initOrientationConfig() {
        // The (int) casts truncate fractional pixel dimensions.
        mGridViewTopPadding = (int) getResources().getDimension(R.dimen.file_grid_top_padding);
        mGridViewBottomPadding = (int) getResources().getDimension(R.dimen.file_gird_bottom_padding);
        mPortraitGridViewPadding = (int) getResources().getDimension(R.dimen.file_grid_portrait_padding);
        mLandscapeGridViewPadding = (int) getResources().getDimension(R.dimen.file_grid_landscape_padding);
        mItemDecorationSpace = (int) getResources().getDimension(R.dimen.file_grid_item_padding);
    }

    public BaseCategoryAdapter getAdapter() {
        return mBaseCategoryAdapter;
    }

    public LinearLayout getNoFileLayout() {
        return mNoFileLayout;
    }

    @Override
    public void onDestroy() {
        // The cursor is closed and cleared so it is released only once.
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        // Releases the shared dialog and clears the shared data loader when this fragment is
        // destroyed.
        TaskAlertDialog.getInstance().release();
        DataLoader.getInstance().clear();
        super.onDestroy();
    }

    /**
     * Does nothing until onCreateView has set mNoFileLayout. While loading, the empty view is
     * hidden. Afterwards it shows only when the adapter has no items, and then the activity
     * refreshes its own empty state.
     */
    public void setLoading(boolean iLodaing) {
        if (null == mNoFileLayout)
            return;

        if (mLoading != null) {
            mLoading.setVisibility(iLodaing ? View.VISIBLE : View.GONE);
        }

        if (iLodaing) {
            mNoFileLayout.setVisibility(View.GONE);
        } else if (mBaseCategoryAdapter.getItemCount() > 0) {
            mNoFileLayout.setVisibility(View.GONE);
        } else {
            mNoFileLayout.setVisibility(View.VISIBLE);
            mActivity.updateNoFileLayout();
        }
    }

    /**
     * Toggles one row: a selected path is removed and its checkbox hidden, otherwise the path is
     * added and the checkbox shown.
     */
    public void handleSelect(View view, int position) {
        List<String> selectedList = mBaseCategoryAdapter.getSelectList();
        String path = mBaseCategoryAdapter.getPath(position);
        // A null path changes nothing, but the action mode title and menu are still refreshed.
        if (path != null) {
            if (selectedList != null && selectedList.contains(path)) {
                mBaseCategoryAdapter.removeSelectItem(path);
                mBaseCategoryAdapter.setCheckBoxVisibility(view, false);
            } else {
                mBaseCategoryAdapter.addSelectItem(path);
                mBaseCategoryAdapter.setCheckBoxVisibility(view, true);
            }
        }
        mActivity.updateActionModeTitle();
        mActivity.updateActionModeMenu();
    }
    public void markAllPath() {
        // Works as a toggle. When the selected count equals the item count, the selection is
        // cleared. An empty list with nothing selected also takes this branch.
        if (mBaseCategoryAdapter == null) return;
        setLoading(true);
        if (mBaseCategoryAdapter.getSelectListSize() == mBaseCategoryAdapter.getItemCount()) {
            mBaseCategoryAdapter.clearSelectList();
            mActivity.updateActionModeTitle();
            mActivity.updateActionModeMenu();
            setLoading(false);
            updateSelectionData(false);
        } else {
            // Paths are added on the UI thread, posted from a background thread while the loading
            // view shows. The action mode and visible rows are refreshed afterwards.
            new Thread(){
                @Override
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (Map map: mBaseCategoryAdapter.getData()) {
                                // Each data map must hold a String under "path", or this cast
                                // fails.
                                String path = (String)map.get("path");
                                mBaseCategoryAdapter.addSelectItem(path);
                            }
                            mActivity.updateActionModeTitle();
                            mActivity.updateActionModeMenu();
                            setLoading(false);
                            updateSelectionData(true);
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Can run before onCreateView. An adapter of type mType is created if none exists, and
     * onCreateView keeps it.
     */
    public void addData(List<Map<String, ?>> data) {
        if (mBaseCategoryAdapter == null) {
            mBaseCategoryAdapter = new BaseCategoryAdapter(mType);
        }
        mBaseCategoryAdapter.addData(data);
        updateNoFileLayout();
        showFastScroll();
    }

    protected void showFastScroll() {
    }

    public void updateNoFileLayout() {
        // Unlike setLoading, this ignores the loading state and only looks at the item count.
        if (null == mNoFileLayout) return;

        if (mBaseCategoryAdapter.getItemCount() > 0) {
            mNoFileLayout.setVisibility(View.GONE);
        } else {
            mNoFileLayout.setVisibility(View.VISIBLE);
            mActivity.updateNoFileLayout();
        }
    }
    /**
     * Needs mListView to be set, so it is called from a subclass's initView after the list exists.
     */
    public void setOnSlidingSelectionListener(){
        mListView.getSlidingSelectionUtils().setOnSlidingSelectionListener(new SlidingSelectionUtils.OnSlidingSelectionListener() {
            @Override
            public boolean getSelectedMode() {
                return mBaseCategoryAdapter.isSelectMode();
            }

            @Override
            public boolean getSelectState(int position) {
                String path = mBaseCategoryAdapter.getPath(position);
                // A row counts as selected when the activity's selected-item list holds its path.
                if(mActivity.getSelectedItem().contains(path)){
                    return true;
                }else{
                    return false;
                }
            }

            @Override
            public void addSelectState(int position) {
                String path = mBaseCategoryAdapter.getPath(position);
                // The contains check keeps a path from being added twice while a slide passes over
                // the same row again.
                if(!mActivity.getSelectedItem().contains(path)){
                    mActivity.getSelectedItem().add(path);
                }
            }

            @Override
            public void removeSelectState(int position) {
                String path = mBaseCategoryAdapter.getPath(position);
                if(mActivity.getSelectedItem().contains(path)){
                    mActivity.getSelectedItem().remove(path);
                }
            }

            @Override
            public void updateView() {
                mActivity.updateActionModeTitle();
                mActivity.updateActionModeMenu();
            }

            @Override
            public String getPath(int position){
                return mBaseCategoryAdapter.getPath(position);
            }

            @Override
            public ArrayList<String> getSelectedItem(){
                return mBaseCategoryAdapter.getSelectList();
            }

            @Override
            public void setExpanded(){
                mActivity.setExpanded();
            }
        });
    }

    /**
     * Leaves select mode in both the adapter and the list, and refreshes nearby rows without the
     * select payload.
     */
    public void clearSelectedPath() {
        if (mBaseCategoryAdapter != null) {
            mBaseCategoryAdapter.clearSelectList();
            mBaseCategoryAdapter.setSelectMode(false);
            updateSelectionData(false);
        }
        if(mListView != null) mListView.setSelectMode(false);
    }

    /**
     * Enters select mode in both the adapter and the list. Rows are refreshed with false, so no
     * items become selected.
     */
    public void updateSelectedMode() {
        if (mBaseCategoryAdapter != null) {
            mBaseCategoryAdapter.setSelectMode(true);
            updateSelectionData(false);
        }
        if(mListView != null) mListView.setSelectMode(true);
    }

    /**
     * Refreshes the visible rows plus 8 on each side, passing isSelect as the payload. For
     * example, rows 10 to 20 visible out of 25 items give first 2 and last 25, so 23 rows are
     * notified. With an empty list the positions are -1, which clamp to a count of 0.
     */
    public void updateSelectionData(boolean isSelect) {
        if (mGridLayoutManager == null) return;
        int firstItem = mGridLayoutManager.findFirstVisibleItemPosition();
        int lastItem = mGridLayoutManager.findLastVisibleItemPosition();
        firstItem = firstItem - 8;
        lastItem = lastItem + 8;
        int itemCount = mBaseCategoryAdapter.getItemCount();
        firstItem = firstItem < 0 ? 0 : firstItem;
        lastItem = lastItem > itemCount ? itemCount : lastItem;
        mBaseCategoryAdapter.notifyItemRangeChanged(firstItem, lastItem - firstItem, isSelect);
    }
}
