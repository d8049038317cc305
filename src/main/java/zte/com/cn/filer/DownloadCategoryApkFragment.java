/*
 * Lists downloaded APK files in one column using the doc_list layout and a BaseCategoryAdapter in
 * file-list mode. onCreateView inflates the views, reuses or creates the adapter, and calls
 * initView to wire the adapter and listeners. Taps open a file or toggle selection, while long
 * taps start action mode or drag the selected paths. This fragment requests no data itself after
 * creating its view.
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

public class DownloadCategoryApkFragment extends DownloadCategoryFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching, since the fragment manager places the returned view in the
        // container.
        mView = inflater.inflate(R.layout.doc_list, container, false);

        mNoFileLayout = (LinearLayout) mView.findViewById(R.id.no_file_layout);
        mLoading = (LinearLayout) mView.findViewById(R.id.dir_loading_view);
        TextView txtView = (TextView) mLoading.findViewById(android.R.id.message);
        txtView.setText(R.string.loading);

        // The list is found by id in doc_list, and the loading and no-file views come from the
        // same layout.
        mListView = (MyRecyclerView) mView.findViewById(R.id.list_list);
        // One span gives a single-column list.
        mGridLayoutManager = new GridLayoutManager(mActivity,1);
        if(mListView != null)
        mListView.setLayoutManager(mGridLayoutManager);

        // The adapter is created only once per fragment instance and reused when the view is
        // rebuilt.
        if (mBaseCategoryAdapter == null) {
            mBaseCategoryAdapter = new BaseCategoryAdapter(BaseCategoryAdapter.FILE_LIST_VIEW);
        }

        // initView needs mListView and mBaseCategoryAdapter already set, so it comes last.
        initView();
        return mView;
    }

    @Override
    public void updateLayout(int height) {
        // Applies height as bottom padding, zeroes the sides and keeps the top padding.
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

                // A tap toggles selection while the adapter is in select mode. Otherwise it opens
                // the row's path, and an empty or null path is ignored.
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
                // Outside select mode a long tap starts action mode, selects the row and marks it
                // as the long-tap item. Inside select mode it drags only when the row is already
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

        // Each layout change clears the long-tap marker by setting it to -1.
        mListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mBaseCategoryAdapter.setLongClickItem(-1);
            }
        });

        // Drags started by the list itself use the item's path and icon together with the whole
        // selection list.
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

        // Installs the sliding-selection handling defined in the base fragment.
        setOnSlidingSelectionListener();
    }

    @Override
    protected void showFastScroll() {
        // Binding is skipped until mView exists.
        if (mView != null) {
            FastScrollBar scrollBar = (FastScrollBar) mView.findViewById(R.id.scroll_bar);
            scrollBar.bindScrollBar(mListView, FastScrollBar.FILE_LIST_VIEW);
        }
    }
}
