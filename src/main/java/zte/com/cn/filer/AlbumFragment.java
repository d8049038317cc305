/*
 * Shows picture albums as a grid. loadData asks DataService for album entries, each a "time#path"
 * string, turns each into a map with time, icon, path and title, drops exact duplicates and sorts
 * the list with the album folder comparator. onCreateView wires the adapter's tap, long-press and
 * drag listeners, then reads dimension resources in initOrientationConfig before
 * updateOrientationConfig applies padding, span count and spacing, so that order must be kept.
 * Dragging selected albums carries every picture inside them, which getSelectFileList expands
 * through one media cursor per album. Configuration changes recompute the window width shared
 * through FileMgrActivity and rerun the layout update.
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
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zte.com.cn.filer.ui.FastScrollBar;
import zte.com.cn.filer.ui.GridSpacingItemDecoration;
import zte.com.cn.filer.ui.MyRecyclerView;
import zte.com.cn.filer.utils.FileUtils;
import zte.com.cn.filer.utils.GridSlidingSelectionUtils;
import zte.com.cn.filer.utils.RespondDragUtils;
import zte.com.cn.filer.utils.StartDragUtils;
import zte.com.cn.filer.utils.ViewUtils;
import zte.com.cn.filer.utils.gallary.Utils;

public class AlbumFragment extends BaseCategoryFragment {

    private GridLayoutManager mGridLayoutManager;
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;
    private MyRecyclerView mGridView;
    /**
     * Span count used when the display's width-to-height ratio is 1.8 or less; read from
     * application resources when the fragment object is built.
     */
    private final int mPortraitNumber = FileMgrAppImpl.getApplication().getAndroidContext()
            .getResources().getInteger(R.integer.album_count_portrait);
    /**
     * Span count used when the display's width-to-height ratio is above 1.8.
     */
    private final int mLandscapeNumber = FileMgrAppImpl.getApplication().getAndroidContext()
            .getResources().getInteger(R.integer.album_count_landscape);
    private final int mTabletLandscapeNumber = 5;
    private final int mTabletPortraitNumber = 4;
    /**
     * Paddings and spacing in pixels; they stay zero until initOrientationConfig runs.
     */
    private int mGridViewTopPadding = 0;
    private int mGridViewBottomPadding = 0;
    private int mPortraitGridViewPadding = 0;
    private int mLandscapeGridViewPadding = 0;
    /**
     * Rows backing the grid, one map per album; loadData clears and refills this same list and
     * returns it, so callers hold a live reference.
     */
    private List<Map<String, ?>> mAlbumData = new ArrayList<Map<String, ?>>();
    private int mItemDecorationSpace = 0;
    /**
     * Target cell width in pixels; updateOrientationConfig resets it on every call.
     */
    private float albumWidth = 0.0F;
    public boolean  mIsFromStorage = false;

    private GridSlidingSelectionUtils mGridSlidingSelectionUtils;
    private GridSpacingItemDecoration mItemDecoration;

    private AbsListView.OnScrollListener mScrollListener =  new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE && mGridSlidingSelectionUtils != null) {
                mGridSlidingSelectionUtils.setScrollState();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them mIsFromStorage stays false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mIsFromStorage = bundle.getBoolean("is_from_storage");
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.file_album_grid, container, false);
        mBaseCategoryAdapter = new BaseCategoryAdapter(BaseCategoryAdapter.PIC_ALBUM_VIEW);
        mNoFileLayout = (LinearLayout) mView.findViewById(R.id.no_file_layout);
        updateNoFileLayout();
        mLoading = (LinearLayout) mView.findViewById(R.id.dir_loading_view);
        ((TextView)mLoading.findViewById(android.R.id.message)).setText(R.string.loading);

        mGridView = (MyRecyclerView) mView.findViewById(R.id.file_album_grid);
        // Nulling the manager makes updateOrientationConfig build a fresh GridLayoutManager for
        // this newly inflated RecyclerView instead of only changing the span count of the old one.
        mGridLayoutManager = null;
        mGridView.setItemAnimator(null);

        // Stable ids let the RecyclerView keep each cell tied to its item across
        // notifyDataSetChanged, so the adapter must return consistent ids per album.
        mBaseCategoryAdapter.setHasStableIds(true);
        mGridView.setAdapter(mBaseCategoryAdapter);

        mBaseCategoryAdapter.setOnItemClickListener(new BaseCategoryAdapter.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                // In select mode a tap only toggles the album's selection and opens nothing.
                if (mBaseCategoryAdapter.isSelectMode()) {
                    handleSelect(view, position);
                    return;
                }
                String folderPath = mBaseCategoryAdapter.getPath(position);
                String tile = mBaseCategoryAdapter.getTitle(view);
                Intent intent = new Intent(mContext, PictureClassListActivity.class);
                intent.putExtra("view_type", DataService.ViewType.VIEW_PICTURE.ordinal());
                intent.putExtra("title_res_id", tile);
                intent.putExtra("init_path", folderPath);
                intent.putExtra("is_from_storage", false);
                intent.putExtra("upload_file", mActivity.mIsUpload);
                // In upload mode the host activity starts the picture list for a result (request
                // code 10), so the host receives what the user picks.
                if (mActivity.mIsUpload) {
                    mActivity.startActivityForResult(intent, 10);
                } else {
                    startActivity(intent);
                }
            }
        });

        mBaseCategoryAdapter.setOnItemLongClickListener(
                new BaseCategoryAdapter.OnItemLongClickListener() {
                    @Override public void onItemLongClick(final View view, final int position) {
                        // Outside select mode a long press enters action mode and selects the
                        // pressed album; in upload mode long presses are ignored.
                        if (!mBaseCategoryAdapter.isSelectMode()) {
                            if (mActivity.mIsUpload) {
                                return;
                            }
                            mActivity.startActionMode();
                            handleSelect(view, position);
                            mBaseCategoryAdapter.setLongClickItem(position);
                        } else {
                            // In select mode, long-pressing an album that is already selected
                            // starts a drag of all pictures in all selected albums; pressing an
                            // unselected album does nothing.
                            String selectPath = mBaseCategoryAdapter.getPath(position);
                            List<String> selectFileList = mBaseCategoryAdapter.getSelectList();
                            if (selectFileList.contains(selectPath)) {
                                ImageView imageView = (ImageView) view.findViewById(R.id.file_list_icon);
                                String srcfolderPath = mBaseCategoryAdapter.getFolderPath(position);
                                int deviceId = mGridView.getDeviceId();
                                StartDragUtils.getInstance().initDrag(view, getSelectFileList(),
                                        imageView, srcfolderPath, deviceId);
                            }
                        }
                    }
                });

        mGridView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                                 int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Any layout change clears the long-press highlight; -1 stands for no item.
                mBaseCategoryAdapter.setLongClickItem(-1);
            }
        });

        // MyRecyclerView's own drag gesture starts the same drag as the long press, but without
        // checking that the pressed album is selected.
        mGridView.setOnStartDragListener(new MyRecyclerView.OnStartDragListener() {
            @Override public void onStartDrag(int position, View view) {
                String srcfolderPath = mBaseCategoryAdapter.getFolderPath(position);
                ImageView imageView = (ImageView) view.findViewById(R.id.file_list_icon);
                int deviceId = mGridView.getDeviceId();
                StartDragUtils.getInstance().initDrag(view, getSelectFileList(),
                        imageView, srcfolderPath, deviceId);
            }
        });

        // initOrientationConfig must run before updateOrientationConfig, otherwise padding and
        // spacing would be applied as zero.
        initRespondDragListener();
        initOrientationConfig();
        updateOrientationConfig(mActivity.curContentWidth);
        return mView;
    }

    /**
     * Only in pad orientation mode 2 is the width changed: the full window width when the given
     * width is below 0.05, else the window width minus the drawer width, also stored as the
     * activity's recyclerViewWidth. For example a 2000 px window with a 400 px drawer gives 1600.
     * In other modes the params are set back unchanged.
     */
    public void setContentWidth(float width) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mGridView
                .getLayoutParams();
        if (ViewUtils.getPadOrientationMode(FileMgrActivity.WINDOW_WIDTH) == 2) {

            if (width < 0.05) {
                layoutParams.width = (int) FileMgrActivity.WINDOW_WIDTH;
            } else {
                layoutParams.width = (int) (FileMgrActivity.WINDOW_WIDTH - BaseActivity.drawerWidth);
            }
            mActivity.recyclerViewWidth = layoutParams.width;
        }
        Log.d("PicFragment", "setContentWidth: onConfigurationChanged: mGridView width = "
                + layoutParams.width);
        mGridView.setLayoutParams(layoutParams);
    }

    /**
     * Registers the grid as a drop target; the listener maps a drop location, an adapter position,
     * to that album's path.
     */
    private void initRespondDragListener() {
        RespondDragUtils.getInstance().respondDrag(mGridView);
        RespondDragUtils.getInstance()
                .setOnDropLocationListener(new RespondDragUtils.OnDragDropLocationListener() {
                    @Override
                    public String getPath(int location) {
                        return mBaseCategoryAdapter.getPath(location);
                    }
                });
    }

    @Override
    public void updateLayout(int bottomPadding) {
        // Can be called before the view exists, so a missing grid is skipped; only the bottom
        // padding changes.
        if (mGridView != null) {
            mGridView.setPadding(mGridView.getPaddingLeft(), mGridView.getPaddingTop(),
                    mGridView.getPaddingRight(), bottomPadding);
        }
    }

    /**
     * Each selected album path, with a separator appended, is queried through a media cursor and
     * every picture path is added, so results come in selection order. An exception for one album
     * is printed and that album is skipped, each cursor is closed in finally, and an empty
     * selection gives an empty list.
     */
    public ArrayList<String> getSelectFileList() {
        ArrayList<String> files = new ArrayList<String>();
        ArrayList<String> selectedFiles = mBaseCategoryAdapter.getSelectList();
        for (int count = 0; count < selectedFiles.size(); count++) {
            String selectPath = selectedFiles.get(count);
            selectPath = selectPath + File.separator;
            Cursor cursor = DataService.getAlbumSubCursor(mContext, DataService.ViewType.VIEW_PICTURE, selectPath);
            try {
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            String path = Utils.getPathByMediaCursor(cursor);
                            files.add(path);
                        } while (cursor.moveToNext());
                    }
                }
            }

            catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return files;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Converts the new screen width from dp to pixels, e.g. 400 dp at density 2.75 gives 1100
        // px.
        FileMgrActivity.WINDOW_WIDTH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                newConfig.screenWidthDp, getResources().getDisplayMetrics());

        mActivity.curContentWidth = FileMgrActivity.WINDOW_WIDTH;
        if (ViewUtils.getPadOrientationMode(FileMgrActivity.WINDOW_WIDTH) == 2) {
            mActivity.curContentWidth = FileMgrActivity.WINDOW_WIDTH;
        }
        updateOrientationConfig(mActivity.curContentWidth);
        // The grid is given the full content width.
        mActivity.recyclerViewWidth = mActivity.curContentWidth;
    }

    private void initOrientationConfig() {
        // getDimension returns pixels as a float; the int cast truncates the fraction.
        mGridViewTopPadding = (int) getResources().getDimension(R.dimen.pic_grid_top_padding);
        mGridViewBottomPadding =
                (int) getResources().getDimension(R.dimen.mfvc_xlarge_padding);

        mPortraitGridViewPadding = (int) getResources()
                .getDimension(R.dimen.album_grid_portrait_padding);
        mLandscapeGridViewPadding = (int) getResources()
                .getDimension(R.dimen.album_grid_landscape_padding);

        mItemDecorationSpace = (int)
                getResources().getDimension(R.dimen.album_grid_padding);
    }

    @Override
    public void updateOrientationConfig(float width) {
        // Starts from the resource cell width and overrides it only in the case below.
        albumWidth = FileMgrAppImpl.getApplication().getAndroidContext()
                .getResources().getDimensionPixelSize(R.dimen.album_grid_width);

        DisplayMetrics dm = FileMgrAppImpl.getApplication().getAndroidContext()
                .getResources().getDisplayMetrics();

        float density = dm.density;
        // In pad mode 2 with a two-thirds split screen, the cell width is a fixed dp count scaled
        // by density: 154 above density 2, 190 at exactly 2, 198 below. Density 2.5 gives 154 ×
        // 2.5 = 385 px.
        if (ViewUtils.getPadOrientationMode(FileMgrActivity.WINDOW_WIDTH) == 2
                && ViewUtils.getPadScreenSplitMode() == ViewUtils.TWO_THIRD_SCREEN) {
            if (density > 2.0) {
                albumWidth = 154 * density;
            } else if (density == 2.0) {
                albumWidth = 190 * density;
            } else {
                albumWidth = 198 * density;
            }
        }

        getAlbumItemGridCount(width);
        int gridNumber = mPortraitNumber;
        float screenWidth = dm.widthPixels;
        float screenHight = dm.heightPixels;
        if (mGridView != null) {
            // The choice comes from the display metrics, not from the width argument: 2400 × 1080
            // has ratio 2.22 and uses the landscape padding and count, while 1080 × 2400 (ratio
            // 0.45) uses portrait.
            if ((screenWidth / screenHight) > 1.8) {
                mGridView.setPadding(mLandscapeGridViewPadding, mGridViewTopPadding,
                        mLandscapeGridViewPadding, mGridViewBottomPadding);
                gridNumber = mLandscapeNumber;
            } else {
                mGridView.setPadding(mPortraitGridViewPadding, mGridViewTopPadding,
                        mPortraitGridViewPadding, mGridViewBottomPadding);
            }

            // An existing manager is kept and only its span count changes, which preserves the
            // scroll position.
            if (mGridLayoutManager == null) {
                mGridLayoutManager = new GridLayoutManager(mContext, gridNumber);
                mGridView.setLayoutManager(mGridLayoutManager);
            } else {
                mGridLayoutManager.setSpanCount(gridNumber);
            }

            // The old decoration is removed first; otherwise each call would stack another spacing
            // on top.
            if (mItemDecoration != null) {
                mGridView.removeItemDecoration(mItemDecoration);
                mItemDecoration = null;
            }
            mItemDecoration =
                new GridSpacingItemDecoration(mItemDecorationSpace);
            mGridView.addItemDecoration(mItemDecoration);
            // Shares the manager with the base class through mLayoutManger.
            mLayoutManger = mGridLayoutManager;
            // Rebinds every cell so the new span count and spacing take effect.
            mBaseCategoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * get the Album Item Grid Counts in the current window or Pad Orientation Mode
     *
     * @param width window current width.
     * @return Item Grid counts
     */
    public int getAlbumItemGridCount(float width) {
        // With r = width / albumWidth: r below 3 gives 3, r from 3 up to 4 gives 4, otherwise r
        // truncated, then capped at 6. With albumWidth 300: width 500 gives 3, 1100 gives 4, 1600
        // gives 5, 2000 gives 6.
        int count = (width / albumWidth) < 3 ? 3 : (width / albumWidth) < 4 ?
                4 : (int) (width / albumWidth);
        return count > 6 ? 6 : count;
    }

    @Override public List<Map<String, ?>> loadData() {
        // Clears and refills the shared list, so a caller's earlier reference sees the new rows.
        mAlbumData.clear();
        addAlbumData(DataService.getAlbumData(FileMgrAppImpl.getAppContext(),
                DataService.ViewType.VIEW_ALBUM));
        return mAlbumData;
    }

    private void addAlbumData(List<String> list) {
        for (String dir : list) {
            // Every entry must contain '#': text before the first '#' is the modify time and the
            // rest is the path, e.g. "123#/sdcard/DCIM/x.jpg" gives time "123" and path
            // "/sdcard/DCIM/x.jpg".
            String modifyTime = dir.substring(0, dir.indexOf("#"));
            String path = dir.substring(dir.indexOf("#") + 1, dir.length());
            addData(path, modifyTime);
        }
        // A failed sort is printed and the rows stay in insertion order.
        try {
            sortData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sortData() {
        Comparator comparator =
                new FileMgrComparator().getAlbumFolderComparator();
        try {
            Collections.sort(mAlbumData, comparator);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The path is a file inside the album; the album title is derived from its parent folder's
     * path and name and written into the map.
     */
    private void addData(String path, String modifyTime) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("date_modified", modifyTime);
        map.put("icon", R.drawable.listicon_picture);
        path = FileUtils.getSecurePath(path);
        File file = new File(path);
        map.put("path", path);
        getTitleFromPath(file.getParent(), file.getParentFile().getName(), map);

        // HashMap equality compares every key and value, so only entries with the same time, icon,
        // path and title count as duplicates; each check scans the whole list.
        if (!mAlbumData.contains(map)) {
            mAlbumData.add(map);
        }
    }

    /**
     * Waits for the next global layout and then unregisters itself so it runs only once. It
     * measures the first visible cell's height, or 0 if none is laid out, and binds the scroll bar
     * with that height and the item spacing.
     */
    @Override
    protected void showFastScroll() {
        if (mView != null) {
            final FastScrollBar scrollBar = (FastScrollBar) mView.findViewById(R.id.scroll_bar);
            mGridView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            mGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            int height = 0;
                            int position = mGridLayoutManager.findFirstVisibleItemPosition();
                            if (position != RecyclerView.NO_POSITION) {
                                View child = mGridLayoutManager.findViewByPosition(position);
                                if (child != null) {
                                    height = child.getHeight();
                                }
                            }
                            scrollBar.bindScrollBar(mGridView,
                                    FastScrollBar.PIC_ALBUM_VIEW, height, mItemDecorationSpace);
                        }
                    });
        }
    }
}
