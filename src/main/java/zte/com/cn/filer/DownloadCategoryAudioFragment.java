/*
 * Lists downloaded audio files in one column using the doc_list layout and a BaseCategoryAdapter
 * in file-list mode. onCreateView inflates the views, keeps any existing adapter, and calls
 * initView, which attaches the adapter and the tap, long-tap, layout and drag listeners. Taps open
 * files or toggle selection, and long taps enter action mode or start a drag of the selected
 * paths. This fragment requests no data itself after creating its view.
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

public class DownloadCategoryAudioFragment extends DownloadCategoryFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false; the container receives the view from the fragment manager.
        mView = inflater.inflate(R.layout.doc_list, container, false);

        mNoFileLayout = (LinearLayout) mView.findViewById(R.id.no_file_layout);
        mLoading = (LinearLayout) mView.findViewById(R.id.dir_loading_view);
        // The loading view's message text is set to the loading string before anything is shown.
        TextView txtView = (TextView) mLoading.findViewById(android.R.id.message);
        txtView.setText(R.string.loading);

        mListView = (MyRecyclerView) mView.findViewById(R.id.list_list);
        // A grid with a span count of 1 lays rows out as a vertical list.
        mGridLayoutManager = new GridLayoutManager(mActivity,1);
        if(mListView != null)
        mListView.setLayoutManager(mGridLayoutManager);

        // The adapter survives view recreation for the same fragment instance, so it is built only
        // when absent.
        if (mBaseCategoryAdapter == null) {
            mBaseCategoryAdapter = new BaseCategoryAdapter(BaseCategoryAdapter.FILE_LIST_VIEW);
        }

        // Called after the list and adapter are assigned, since initView uses both.
        initView();
        return mView;
    }

    @Override
    public void updateLayout(int height) {
        // Sets the bottom padding to height, with 0 for left and right and the current top
        // padding.
        if (mListView != null) {
            mListView.setPadding(0, mListView.getPaddingTop(), 0,
                    height);
        }
    }


    @Override
    public void initView() {
        super.initView();

        mListView.setAdapter(mBaseCategoryAdapter);
        mBaseCategoryAdapter.setOnItemClickListener(new BaseCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                // In select mode a tap toggles the row. Otherwise the row's file opens when its
                // path is non-empty.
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
                // A long tap outside select mode starts action mode and selects and marks the row.
                // In select mode it drags the selection, but only from a row that is already
                // selected.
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

        // Resets the long-tap item to -1 whenever the list is laid out again.
        mListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mBaseCategoryAdapter.setLongClickItem(-1);
            }
        });

        // List-initiated drags carry the dragged row's path and icon plus the current selection.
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
        // No-op when the view has not been created yet.
        if (mView != null) {
            FastScrollBar scrollBar = (FastScrollBar) mView.findViewById(R.id.scroll_bar);
            scrollBar.bindScrollBar(mListView, FastScrollBar.FILE_LIST_VIEW);
        }
    }
}
