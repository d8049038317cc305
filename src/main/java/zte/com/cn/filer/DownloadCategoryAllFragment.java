/*
 * Shows downloaded files of every type as a single-column list backed by a BaseCategoryAdapter in
 * file-list mode, built on the doc_list layout. onCreateView inflates the views, creates the
 * adapter if the fragment has none, and wires the listeners in initView. After that it asks
 * DownloadCategoryActivity to supply the data. A tap either toggles selection or opens the file, a
 * long tap enters action mode or drags the selection, and any layout change clears the remembered
 * long-tap row.
 */
package zte.com.cn.filer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import zte.com.cn.filer.ui.FastScrollBar;
import zte.com.cn.filer.ui.MyRecyclerView;
import zte.com.cn.filer.utils.StartDragUtils;

public class DownloadCategoryAllFragment extends DownloadCategoryFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.doc_list, container, false);

        mNoFileLayout = (LinearLayout) mView.findViewById(R.id.no_file_layout);
        mLoading = (LinearLayout) mView.findViewById(R.id.dir_loading_view);
        TextView txtView = (TextView) mLoading.findViewById(android.R.id.message);
        txtView.setText(R.string.loading);

        mListView = (MyRecyclerView) mView.findViewById(R.id.list_list);
        // A span count of 1 makes the grid behave as a plain vertical list.
        mGridLayoutManager = new GridLayoutManager(mActivity,1);
        mListView.setLayoutManager(mGridLayoutManager);

        // The adapter is kept when the view is recreated for the same fragment instance, so its
        // data and selection survive.
        if (mBaseCategoryAdapter == null) {
            mBaseCategoryAdapter = new BaseCategoryAdapter(BaseCategoryAdapter.FILE_LIST_VIEW);
        }

        // Must run after mListView and the adapter are assigned, because initView dereferences
        // both.
        initView();

        // Data is requested only after the list and adapter exist, so the activity can fill an
        // adapter that is already attached.
        if((mActivity != null) && (mActivity instanceof DownloadCategoryActivity)){
           DownloadCategoryActivity activity = (DownloadCategoryActivity)mActivity;
           activity.addFragmentData();

        }


        return mView;
    }

    @Override
    public void updateLayout(int height) {
        // Only the bottom padding changes; left and right are forced to 0 and the top is kept.
        if (mListView != null) {
            mListView.setPadding(0, mListView.getPaddingTop(), 0,
                    height);
        }
    }


    @Override
    public void initView() {
        // Runs the base setup before this class attaches the adapter and listeners.
        super.initView();

        mListView.setAdapter(mBaseCategoryAdapter);
        mBaseCategoryAdapter.setOnItemClickListener(new BaseCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                // In select mode a tap toggles the row; otherwise the file opens, but only when
                // the adapter returns a non-empty path.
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
                // The first long tap starts action mode, selects the row and records it as the
                // long-tap item. A later long tap on an already selected row drags the whole
                // selection.
                if (!mBaseCategoryAdapter.isSelectMode()) {
                    mActivity.startActionMode();

                    handleSelect(v, position);
                    mBaseCategoryAdapter.setLongClickItem(position);
                } else {
                    String path = mBaseCategoryAdapter.getPath(position);
                    if (mBaseCategoryAdapter.getSelectList().contains(path)) {
                        ImageView icon = (ImageView) v.findViewById(R.id.file_list_icon);
                        StartDragUtils.getInstance().initDrag(v,
                                mBaseCategoryAdapter.getSelectList(), icon, path,
                                mListView.getDeviceId());
                    }
                }

            }
        });

        // Any relayout, such as rotation or padding from updateLayout, resets the long-tap item to
        // -1, meaning none.
        mListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mBaseCategoryAdapter.setLongClickItem(-1);
            }
        });

        // A drag that MyRecyclerView starts carries the current selection list, with the dragged
        // row's path and icon.
        mListView.setOnStartDragListener(new MyRecyclerView.OnStartDragListener() {
            @Override
            public void onStartDrag(int item, View v) {
                String path = mBaseCategoryAdapter.getPath(item);
                ImageView icon = (ImageView) v.findViewById(R.id.file_list_icon);
                StartDragUtils.getInstance().initDrag(v,
                        mBaseCategoryAdapter.getSelectList(), icon, path,
                        mListView.getDeviceId());
            }
        });

        setOnSlidingSelectionListener();
    }

    @Override
    protected void showFastScroll() {
        // Does nothing before onCreateView has set mView.
        if (mView != null) {
            FastScrollBar scrollBar = (FastScrollBar) mView.findViewById(R.id.scroll_bar);
            scrollBar.bindScrollBar(mListView, FastScrollBar.FILE_LIST_VIEW);
        }
    }
}
