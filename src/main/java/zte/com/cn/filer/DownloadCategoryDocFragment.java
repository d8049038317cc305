/*
 * Shows downloaded documents as a one-column list, inflating the doc_list layout and wiring the
 * inherited RecyclerView and adapter to clicks, long clicks, drags and sliding selection.
 * onCreateView builds the views and a list adapter, then calls initView. initView first runs the
 * parent's style setup, which may replace the adapter and layout manager, and only then attaches
 * listeners to whichever adapter is current. A click opens the file or toggles its selection,
 * depending on select mode. A long click either enters action mode or starts dragging the selected
 * files.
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

public class DownloadCategoryDocFragment extends DownloadCategoryFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.doc_list, container, false);
        mNoFileLayout = (LinearLayout) mView.findViewById(R.id.no_file_layout);
        mLoading = (LinearLayout)mView.findViewById(R.id.dir_loading_view);
        TextView text = (TextView)mLoading.findViewById(android.R.id.message);
        text.setText(R.string.loading);

        mListView = (MyRecyclerView) mView.findViewById(R.id.list_list);
        // One span makes the grid manager lay rows out as a plain vertical list. The parent's
        // initView may swap in its own manager if the stored style has changed.
        mGridLayoutManager = new GridLayoutManager(mActivity, 1);
        if (mListView != null) {
            mListView.setLayoutManager(mGridLayoutManager);
        }
        // Only creates an adapter when none exists yet, such as one already made by addData, so
        // that adapter and its data are kept.
        if (mBaseCategoryAdapter == null) {
            mBaseCategoryAdapter =
                    new BaseCategoryAdapter(BaseCategoryAdapter.FILE_LIST_VIEW);
        }
        initView();
        return mView;
    }

    @Override
    protected void showFastScroll() {
        if (mView != null) {
            FastScrollBar scrollBar = (FastScrollBar) mView.findViewById(R.id.scroll_bar);
            // Expects the layout to contain a scroll_bar view. It is bound again each time addData
            // delivers rows.
            scrollBar.bindScrollBar(mListView, FastScrollBar.FILE_LIST_VIEW);
        }
    }

    @Override
    public void initView() {
        // The parent call may replace mBaseCategoryAdapter, so the adapter and listeners below
        // must be set after it to reach the adapter actually shown.
        super.initView();
        mListView.setAdapter(mBaseCategoryAdapter);
        mBaseCategoryAdapter.setOnItemClickListener(new BaseCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // In select mode a tap toggles the row. Otherwise it opens the row's path.
                if (mBaseCategoryAdapter.isSelectMode()) {
                    handleSelect(view, position);
                } else {
                    String path = mBaseCategoryAdapter.getPath(position);
                    // Rows with a null or empty path are ignored, so openFile never receives one.
                    if (!TextUtils.isEmpty(path)) {
                        mActivity.openFile(path);
                    }
                }
            }
        });

        mBaseCategoryAdapter.setOnItemLongClickListener(new BaseCategoryAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                // Outside select mode a long press starts action mode, selects the pressed row and
                // remembers its position.
                if (!mBaseCategoryAdapter.isSelectMode()) {
                    mActivity.startActionMode();
                    handleSelect(view, position);
                    mBaseCategoryAdapter.setLongClickItem(position);
                }
                else{
                    String path = mBaseCategoryAdapter.getPath(position);
                    // In select mode a long press starts a drag only when the pressed row is
                    // already selected, carrying the whole select list.
                    if (mBaseCategoryAdapter.getSelectList().contains(path)) {
                        ImageView icon = view.findViewById(R.id.file_list_icon);
                        StartDragUtils.getInstance().initDrag(view,
                                mBaseCategoryAdapter.getSelectList(), icon, path,
                                mListView.getDeviceId());
                    }
                }
            }
        });

        mListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Any relayout resets the remembered long-clicked row to -1.
                mBaseCategoryAdapter.setLongClickItem(-1);
            }
        });

        mListView.setOnStartDragListener(new MyRecyclerView.OnStartDragListener() {
            @Override
            public void onStartDrag(int position, View view) {
                // Drags started by the list itself use the same path, icon and select list as a
                // long press.
                String path = mBaseCategoryAdapter.getPath(position);
                ImageView icon = view.findViewById(R.id.file_list_icon);
                StartDragUtils.getInstance().initDrag(view, mBaseCategoryAdapter.getSelectList(), icon, path,
                        mListView.getDeviceId());
            }
        });
        setOnSlidingSelectionListener();
    }

    @Override
    public void updateLayout(int gridViewPaddingToTop){
        if (mListView != null) {
            // Left and right padding become 0 and the top padding is kept. gridViewPaddingToTop is
            // applied as the bottom padding.
            mListView.setPadding(0, mListView.getPaddingTop(), 0, gridViewPaddingToTop);
        }
    }
}
