/*
 * An Android screen that lists files from a DataService cursor and hands the one the user taps
 * back to the calling activity. The intent action picks the cursor's view type once in onCreate,
 * and that type feeds both the adapter and every later query. onResume reloads the list only after
 * ActivityUtils reports the permission check passed, and a denied permission request closes the
 * screen. A tap on a row with a non-empty path finishes the activity with that path and a content
 * URI for it.
 */
package zte.com.cn.filer;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.talletia.mifavor.androidx.widget.RecyclerView;

import java.io.File;

import zte.com.cn.filer.ui.MyActivity;
import zte.com.cn.filer.utils.ActivityUtils;
import zte.com.cn.filer.utils.IntentUtils;

public class FileListCertActivity extends MyActivity {

    private static final String TAG = "FileListCursorActivity";

    private LinearLayout mLoading;

    private FileListCursorAdapter mCursorAdapter;
    /**
     * Set once in onCreate before initLayout, because the adapter is built with it and
     * changeCursor queries with it.
     */
    private DataService.ViewType mViewType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getAction();
        // Only this exact action selects VIEW_CERT; any other action, or none, falls back to
        // VIEW_CUBE.
        if ("intent.action.SELECT_CERT_FILE".equals(action)) {
            mViewType = DataService.ViewType.VIEW_CERT;
        } else {
            mViewType = DataService.ViewType.VIEW_CUBE;
        }
        initContentView();
        initActionBar();

        initLayout();
    }

    private void initContentView() {
        // Without the root container nothing is inflated, so the findViewById calls in initLayout
        // would return null and the views it uses would fail.
        if (mRootCoordinatorLy == null) {
            Log.w(TAG, "initContentView, mRootCoordinatorLy is null !!!");
            return;
        }
        getLayoutInflater().inflate(R.layout.file_list, mRootCoordinatorLy, true);

        updateSinkState();
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            // Up navigation and the title view rely on the support action bar, so a theme without
            // one fails here rather than later.
            throw new IllegalArgumentException("No Actionbar in this activity!");
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        super.initTitleView(getString(R.string.app_name), null, true, true, false);
    }

    private void initLayout() {
        mNoFileLayout = (LinearLayout) findViewById(R.id.no_file_layout);

        mLoading = (LinearLayout) findViewById(R.id.dir_loading_view);
        TextView tv = ((TextView)mLoading.findViewById(android.R.id.message));
        tv.setText(R.string.loading);

        // Rows always use the list style, and the view type decides which entries the adapter
        // shows.
        mCursorAdapter = new FileListCursorAdapter(FileMgrConfig.ViewStyle.VIEW_STYLE_LIST, mViewType);
        RecyclerView listView = (RecyclerView)findViewById(R.id.list_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(mCursorAdapter);
        mCursorAdapter.setOnItemClickListener(new FileListCursorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.d(TAG, "onItemClick() total="+mCursorAdapter.getCount()+", select size="+mCursorAdapter.isSelectMode());
                final String path = mCursorAdapter.getPath(position);
                // A row with an empty path is ignored and the screen stays open, so nothing is
                // returned for it.
                if (!TextUtils.isEmpty(path)) {
                    finishWithData(path);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        initPageSinkStatus(false);
        // When the check does not pass, no cursor is loaded here, and the outcome arrives through
        // onRequestPermissionsResult or onActivityResult.
        if (ActivityUtils.checkAndRequestPermission(this)) {
            changeCursor();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 500 matches the one handled in onRequestPermissionsResult, and -1 is
        // RESULT_OK. The permission extras are forwarded, with empty arrays when no intent came
        // back.
        if (requestCode == 500 && resultCode == -1) {
            onRequestPermissionsResult(requestCode,
                    ((data != null) ? data.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES") : new String[]{}),
                    ((data != null) ? data.getIntArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS") : new int[]{}));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 500) {
            // Only the first result is checked, and a denial ends the screen. Empty or missing
            // results leave it open without loading anything.
            if (grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void setLoading(boolean loading) {
        mLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loading) {
            mNoFileLayout.setVisibility(View.GONE);
        } else {
            // The empty-state layout depends on the adapter count, so this must run after the new
            // cursor is set.
            if (mCursorAdapter.getCount() > 0) {
                mNoFileLayout.setVisibility(View.GONE);
            } else {
                mNoFileLayout.setVisibility(View.VISIBLE);
                updateNoFileLayout();
                playNoFileLayoutAnimation();
            }
        }
    }

    private void finishWithData(String path) {
        Intent resultData = new Intent();
        Bundle extras = new Bundle();
        File file = new File(path);

        // These flags let the caller read and write the URI that is attached as the result data.
        resultData.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri fileUri = IntentUtils.getUriForFile(getApplicationContext(), file);
        // When no URI can be built, no result is set, so the caller gets the default
        // RESULT_CANCELED while the screen still closes.
        if (fileUri != null) {
            extras.putString("result_dir_or_file", path);
            resultData.putExtras(extras);
            resultData.setData(fileUri);
            setResult(RESULT_OK, resultData);
        }
        finish();
    }

    private void changeCursor() {
        // Called from onResume on the main thread, so runOnUiThread runs the block at once, and
        // the query runs on the main thread before onResume returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLoading(true);
                Cursor cursor = DataService.getCursor(getApplicationContext(), mViewType);
                // The loading view is hidden only after the new cursor is in the adapter, so the
                // empty-state check sees the fresh count.
                mCursorAdapter.changeCursor(cursor);
                setLoading(false);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSinkState();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        updateSinkState();
    }

    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Idle clears the adapter's scrolling flag and touch scrolling sets it, each followed
            // by a full redraw. Other states, such as flinging, match no case and keep the current
            // flag.
            switch (scrollState){
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE :
                    mCursorAdapter.setScrolling(false);
                    mCursorAdapter.notifyDataSetChanged();
                    break;

                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL :
                    mCursorAdapter.setScrolling(true);
                    mCursorAdapter.notifyDataSetChanged();
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

}
