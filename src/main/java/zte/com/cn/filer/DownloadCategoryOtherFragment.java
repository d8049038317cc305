/*
 * Shows a list of downloaded files in one column. onCreateView inflates doc_list, attaches a
 * one-column GridLayoutManager and creates a FILE_LIST_VIEW adapter if there is none. It then
 * calls initView, which attaches the adapter and sets the tap, long-press, layout-change and drag
 * listeners. A tap selects the item in select mode and opens the file otherwise. A long press
 * starts select mode, or drags the current selection when the pressed item is already selected.
 * mListView, mBaseCategoryAdapter, mActivity and the other m-fields come from
 * DownloadCategoryFragment and are shared with its code.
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

public class DownloadCategoryOtherFragment extends DownloadCategoryFragment {
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.doc_list, container, false);
        mNoFileLayout = (LinearLayout) mView.findViewById(R.id.no_file_layout);
        mLoading = (LinearLayout) mView.findViewById(R.id.dir_loading_view);
        ((TextView) mLoading.findViewById(android.R.id.message)).setText(R.string.loading);
        mListView = (MyRecyclerView)mView.findViewById(R.id.list_list);
        // A GridLayoutManager with span count 1 lays the items out as a plain vertical list.
        mGridLayoutManager = new GridLayoutManager(mActivity, 1);
        if(mListView != null) {
            mListView.setLayoutManager(mGridLayoutManager);
        }

        // The adapter is created only when the field is still null, so a view built again for the
        // same fragment reuses it.
        if (mBaseCategoryAdapter == null) {
            mBaseCategoryAdapter = new BaseCategoryAdapter(BaseCategoryAdapter.FILE_LIST_VIEW);
        }
        // initView uses mListView and mBaseCategoryAdapter directly, so it must run after both are
        // assigned above.
        initView();
        return mView;
    }

    @Override
    public void updateLayout(int padding) {
        if (mListView != null) {
            // Horizontal padding is forced to zero, the top padding is kept, and only the bottom
            // padding takes the given value.
            mListView.setPadding(0, mListView.getPaddingTop(), 0, padding);
        }
    }

    @Override
    public void initView() {
        // The parent's setup runs first, and the adapter and listeners are attached after it.
        super.initView();
        mListView.setAdapter(mBaseCategoryAdapter);

        mBaseCategoryAdapter.setOnItemClickListener(new BaseCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (mBaseCategoryAdapter.isSelectMode()) {
                    handleSelect(v, position);
                } else {
                    String path = mBaseCategoryAdapter.getPath(position);
                    // A null or empty path is ignored, so tapping such a row does nothing outside
                    // select mode.
                    if (!TextUtils.isEmpty(path)) {
                        mActivity.openFile(path);
                    }
                }
            }
        });

        mBaseCategoryAdapter.setOnItemLongClickListener(new BaseCategoryAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View v, int position) {
                // Outside select mode, the first long press opens the action mode, selects the
                // pressed row and records it as the long-clicked item.
                if (!mBaseCategoryAdapter.isSelectMode()) {
                    mActivity.startActionMode();
                    handleSelect(v, position);
                    mBaseCategoryAdapter.setLongClickItem(position);
                } else {
                    String filePath = mBaseCategoryAdapter.getPath(position);
                    // In select mode, a drag starts only when the pressed row's path is already in
                    // the selection list; otherwise the long press does nothing.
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

        // A drag started by the list itself passes the whole selection without checking that the
        // pressed row is part of it.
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
        // mView stays null until onCreateView has run, so calling this earlier binds nothing.
        if (mView != null) {
            FastScrollBar mScrollBar = (FastScrollBar) mView.findViewById(R.id.scroll_bar);
            mScrollBar.bindScrollBar(mListView, FastScrollBar.FILE_LIST_VIEW);
        }
    }
}
