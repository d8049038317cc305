/*
 * Shows downloaded videos as a list in one column, using a VIDEO_LIST_VIEW adapter. onCreateView
 * inflates doc_list, sets a one-column GridLayoutManager and calls initView. initView attaches the
 * adapter and sets the tap, long-press, layout-change and drag listeners. A tap selects the row in
 * select mode and opens the file otherwise. A long press starts select mode, or drags the
 * selection when the pressed row is already selected. The m-fields come from
 * DownloadCategoryFragment and are shared with its selection and sliding-selection code.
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

public class DownloadCategoryVideoFragment extends DownloadCategoryFragment {
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.doc_list, container, false);
        mNoFileLayout = (LinearLayout) mView.findViewById(R.id.no_file_layout);
        mLoading = (LinearLayout) mView.findViewById(R.id.dir_loading_view);
        ((TextView) mLoading.findViewById(android.R.id.message)).setText(R.string.loading);
        mListView = (MyRecyclerView)mView.findViewById(R.id.list_list);
        // With span count 1, the grid manager lays the rows out as a simple vertical list.
        mGridLayoutManager = new GridLayoutManager(mActivity, 1);
        if(mListView != null) {
            mListView.setLayoutManager(mGridLayoutManager);
        }

        // An adapter left from an earlier view of the same fragment is kept; a new one is made
        // only when the field is null.
        if (mBaseCategoryAdapter == null) {
            mBaseCategoryAdapter = new BaseCategoryAdapter(BaseCategoryAdapter.VIDEO_LIST_VIEW);
        }
        // This must follow the assignments above, since initView dereferences mListView and
        // mBaseCategoryAdapter without checking them.
        initView();
        return mView;
    }

    @Override
    public void updateLayout(int padding) {
        if (mListView != null) {
            // Left and right padding become zero, the top is kept, and the bottom takes the given
            // padding.
            mListView.setPadding(0, mListView.getPaddingTop(), 0, padding);
        }
    }

    @Override
    public void initView() {
        // The parent's initView runs before this class attaches its adapter and listeners.
        super.initView();
        mListView.setAdapter(mBaseCategoryAdapter);

        mBaseCategoryAdapter.setOnItemClickListener(new BaseCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (mBaseCategoryAdapter.isSelectMode()) {

                    handleSelect(v, position);
                } else {
                    String path = mBaseCategoryAdapter.getPath(position);
                    // Rows whose path is null or empty are not opened.
                    if (!TextUtils.isEmpty(path)) {
                        mActivity.openFile(path);
                    }
                }
            }
        });

        mBaseCategoryAdapter.setOnItemLongClickListener(new BaseCategoryAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View v, int position) {
                // The first long press outside select mode starts the action mode, selects the row
                // and marks it as the long-clicked item.
                if (!mBaseCategoryAdapter.isSelectMode()) {
                    mActivity.startActionMode();
                    handleSelect(v, position);
                    mBaseCategoryAdapter.setLongClickItem(position);
                } else {
                    String filePath = mBaseCategoryAdapter.getPath(position);
                    // Once select mode is on, a long press starts a drag only on a row whose path
                    // is already selected.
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

        // The list's own drag gesture hands over the full selection and does not check whether the
        // pressed row is in it.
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
    protected void showFastScroll() {
        // Before onCreateView, mView is null and no scroll bar is bound.
        if (mView != null) {
            FastScrollBar mScrollBar = (FastScrollBar) mView.findViewById(R.id.scroll_bar);
            mScrollBar.bindScrollBar(mListView, FastScrollBar.FILE_LIST_VIEW);
        }
    }
}
