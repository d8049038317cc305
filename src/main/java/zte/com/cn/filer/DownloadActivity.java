/*
 * Lists download categories and opens DownloadCategoryActivity for the tapped one. onCreate builds
 * the view and adapter once. Each onResume registers a media receiver and reloads, and every media
 * event reloads again. A loading view is shown, then a worker thread fetches the category ids and
 * the total. The main thread then swaps the adapter data, hides loading, refreshes the menu and
 * writes the total into the title. An empty result shows an animated no-file layout.
 */
package zte.com.cn.filer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.talletia.mifavor.androidx.widget.RecyclerView;

import java.util.ArrayList;

import zte.com.cn.filer.ui.MyActivity;
import zte.com.cn.filer.utils.ActivityUtils;
import zte.com.cn.filer.utils.DownloadUtils;
import zte.com.cn.filer.utils.ViewUtils;

/**
 * To display downloaded classification.
 */
public class DownloadActivity extends MyActivity {

    public static final String TAG = "DownloadActivity";

    /**
     * Created in initList; menu visibility, the empty check and click handling all read it.
     */
    private DownloadAdapter mAdapter;

    private LinearLayout mLoading;

    /**
     * A mount, unmount, removal or eject reloads the list.
     */
    private BroadcastReceiver mMediaScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive() action=" + intent.getAction());
            setData(); //to update data.
        }
    };

    private DataService.ViewType mViewType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate() ");
        super.onCreate(savedInstanceState);

        // Passed on to the search screen as the scope of the search.
        mViewType = DataService.ViewType.VIEW_DOWNLOAD;
        initList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume and unregistered on each pause, so broadcasts only reload
        // while the screen is in the foreground.
        registerBroadcastReceiver();
        setData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterBroadcastReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mAdapter!= null) {
            mAdapter.release();
        }
    }

    private void registerBroadcastReceiver() {
        // privacy file filter, built but not registered
        IntentFilter iFilter1 = new IntentFilter(
                "com.talletia.heartyservice.intent.action.ADD_PRIVACY_FILE_RESULT");
        iFilter1.addDataScheme("file");

        // register SD card listener
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media intents carry file data URIs, so the filter needs this scheme to match them.
        iFilter.addDataScheme("file");
        registerReceiver(mMediaScannerReceiver, iFilter, Context.RECEIVER_EXPORTED);
    }

    private void unRegisterBroadcastReceiver() {
        // Android pairs each onPause with an earlier onResume, so by here the receiver has been
        // registered.
        if (mMediaScannerReceiver != null) {
            unregisterReceiver(mMediaScannerReceiver);
        }
    }

    /**
     * Show the search item only when there is data
     *
     * @param menuInfo
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menuInfo) {
        // The data-only group is always hidden; only search comes back, and only when the adapter
        // has items.
        menuInfo.setGroupVisible(R.id.group_hide_when_no_data, false);
        if (mAdapter != null && mAdapter.getItemCount() > 0) {
            menuInfo.findItem(R.id.menu_search).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen; both branches still fall through to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menu_search) {
            // Only the view type is passed, with no path.
            ActivityUtils.startSearchActivity(getApplicationContext(), null, mViewType);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * initView, as mRecyclerView when empty set loading and empty view.
     */
    private void initList() {
        initContentView();
        // The no-file layout starts hidden; setLoading shows it when a load ends empty.
        mNoFileLayout = (LinearLayout)this.findViewById(R.id.no_file_layout);
        mLoading = (LinearLayout)this.findViewById(R.id.dir_loading_view);
        ((TextView) mLoading.findViewById(android.R.id.message))
                .setText(R.string.loading);

        if (mNoFileLayout != null) {
            mNoFileLayout.setVisibility(View.GONE);
        }

        RecyclerView  mRecyclerListView = (RecyclerView)this.findViewById(R.id.list_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);

        if(mRecyclerListView != null) {
            mRecyclerListView.setLayoutManager(mLayoutManager);
            mAdapter = new DownloadAdapter(this, R.layout.file_list_item);
            mRecyclerListView.setAdapter(mAdapter);
        }

        // A tap turns the row position into a download category id and opens that category.
        mAdapter.setOnItemClickListener(new DownloadAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                int folderId = mAdapter.getDownloadPackageId(position);
                openFile(folderId);
            }
        });
    }

    public void initContentView() {
        super.initTitleView(getString(R.string.grid_download),
                ViewUtils.getItemsString(0), true, true, false);
        // Shows the up arrow that onOptionsItemSelected maps to finish.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (mRootCoordinatorLy == null) {
            Log.w(TAG, "initContentView, mRootCoordinatorLy is null !!!");
            return;
        }
        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(R.layout.file_list, mRootCoordinatorLy, true);
        // Adjusts the bottom bar for the current window; it is called again on configuration and
        // multi-window changes.
        updateSinkState();
    }

    private void setLoading(boolean loading) {
        mLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
        // Only the end of a load with no items shows and animates the no-file layout.
        if (!loading && mAdapter.getItemCount() == 0) {
            mNoFileLayout.setVisibility(View.VISIBLE);
            updateNoFileLayout();
            playNoFileLayoutAnimation();
        }
    }

    public void setDataTask() {
        new Thread() {
            @Override
            public void run() {
                // Both queries run on a worker thread, keeping the main thread free.
                final ArrayList<Integer> downloadList = DownloadUtils.getInstance().getDownloadList(
                        getApplicationContext());
                final int total = DownloadUtils.getInstance().getDownloadTotal(
                        getApplicationContext());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A later load can hide a no-file layout left by an earlier empty one. For
                        // example, empty then total 3 shows it and then hides it.
                        if (total > 0 && mNoFileLayout != null) {
                            mNoFileLayout.setVisibility(View.GONE);
                        }

                        // Data is replaced rather than appended, so repeated reloads on resume or
                        // broadcasts never duplicate rows.
                        mAdapter.clearData();
                        mAdapter.addDownloadList(downloadList);
                        mAdapter.notifyDataSetChanged();

                        setLoading(false);
                        invalidateOptionsMenu();
                        // The qualified super reaches the parent's updateTitleView from the inner
                        // class; the title shows the total, for example 5 items.
                        DownloadActivity.super.updateTitleView(getString(R.string.grid_download),
                                ViewUtils.getItemsString(total), true, true, false);
                    }
                });
            }
        }.start();
    }

    private void setData() {
        // Loading is shown first and hidden by the runnable the worker posts back.
        setLoading(true);
        setDataTask();
    }

    private void openFile(int downloadDir) {
        Log.d(TAG, "openFile downloadDir" + downloadDir);
        Intent intentPdf = new Intent(
                this, DownloadCategoryActivity.class);
        // The category is sent as the view type ordinal, the id under "init_path" as an int, and
        // its title taken from the adapter.
        intentPdf.putExtra("view_type", DataService.ViewType.VIEW_DOWNLOAD_CLASS.ordinal());
        intentPdf.putExtra("init_path", downloadDir);
        intentPdf.putExtra("title_res_id", mAdapter.getTitle(downloadDir));
        startActivity(intentPdf);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // hide or show bottombar.
        updateSinkState();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode,Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode,newConfig);
        // hide or show bottombar.
        updateSinkState();
    }
}
