/*
 * Lists the recent-file source folders stored in FileMgrDBHelper and lets the user restore them.
 * onCreate inflates the layout into the base activity's root container, sets up the action bar and
 * attaches the adapter to the RecyclerView. onResume reloads the folder list from the database
 * once the permission check passes. Tapping a row's restore button opens a confirmation dialog; on
 * confirm, the folder is deleted from that database list and the screen reloads, and updateLayout
 * shows the empty-state view when no folders remain.
 */
package zte.com.cn.filer;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.talletia.mifavor.androidx.widget.RecyclerView;

import java.util.ArrayList;

import zte.com.cn.filer.AlertDialog.RecentSourceResumeDialogFragment;
import zte.com.cn.filer.DB.FileMgrDBHelper;
import zte.com.cn.filer.ui.MyActivity;
import zte.com.cn.filer.utils.ActivityUtils;

/**
 * This class is used to show the list of hidden recent file source folders and restore them.
 *
 ***/
public class RecentSourceManagementActivity extends MyActivity {
    private static final String TAG = "RecentSourceManagementActivity";
    private RecentSourceManagementAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
        initActionBar();
        initLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading is skipped whenever the permission check fails.
        if (!ActivityUtils.checkAndRequestPermission(this)) {
            return;
        }
        updateData();
    }

    /**
     * Reads the folders from the database again on every call, then updates the empty state after
     * the adapter holds the new count.
     */
    private void updateData() {
        ArrayList<String> folderList = FileMgrDBHelper.getInstance().getRecentSourceFolder();
        mAdapter.updateData(folderList);
        updateLayout();
    }

    /**
     * Initialize content view
     */
    private void initContentView() {
        // mRootCoordinatorLy comes from MyActivity. If it is null, nothing is inflated and later
        // findViewById calls return null.
        if (mRootCoordinatorLy == null) {
            Log.w(TAG, "initContentView, mRootCoordinatorLy is null !!!");
            return;
        }
        getLayoutInflater().inflate(R.layout.recent_source_list, mRootCoordinatorLy, true);
        updateSinkState();
    }

    /**
     * Initialize actionbar
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            // A missing action bar stops onCreate with this exception.
            throw new IllegalArgumentException("No Actionbar in this activity!");
        }
        super.initTitleView(getString(R.string.manage_hidden_file_sources),
                null, true, true, false);
    }

    /**
     * Initialize list view.
     */
    private void initLayout() {
        // mNoFileLayout is inherited from MyActivity, and updateLayout shows it when the list is
        // empty.
        mNoFileLayout = (LinearLayout) this.findViewById(R.id.no_file_layout);

        mAdapter = new RecentSourceManagementAdapter(this);
        mAdapter.setOnButtonClickListener(new RecentSourceManagementAdapter.OnButtonClickListener() {
            @Override
            public void onButtonClick(String folderPath, String appName) {
                showRecentSourceResumeDialog(folderPath, appName);
            }
        });
        final RecyclerView listView = (RecyclerView) this.findViewById(R.id.list_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        // listView is null when the content view was not inflated.
        if (listView != null) {
            listView.setLayoutManager(layoutManager);
            listView.setAdapter(mAdapter);
        }
    }

    /**
     * Show RecentSourceResumeDialog.
     *
     * @param folderPath
     * @param appName
     */
    private void showRecentSourceResumeDialog(final String folderPath, String appName) {
        RecentSourceResumeDialogFragment resumeDialogFragment = new RecentSourceResumeDialogFragment();
        Bundle bundle = new Bundle();
        // The name shown on the row is passed to the dialog under the key app_name.
        bundle.putString("app_name", appName);
        resumeDialogFragment.setArguments(bundle);
        resumeDialogFragment.show(getSupportFragmentManager(), getString(R.string.resume));
        // The callback captures folderPath, so confirming removes exactly that folder from the
        // database and then reloads the list.
        resumeDialogFragment.setConfirmCallback(new RecentSourceResumeDialogFragment.ResumeCallback() {
            @Override
            public void OnResumeListener() {
                FileMgrDBHelper.getInstance().deleteRecentSourceFolder(folderPath);
                updateData();
            }
        });
    }

    /**
     * Update no file layout
     */
    private void updateLayout() {
        // In the empty state, the MyActivity helpers also refresh and animate the no-file view.
        if (mAdapter.getItemCount() > 0) {
            mNoFileLayout.setVisibility(View.GONE);
        } else {
            mNoFileLayout.setVisibility(View.VISIBLE);
            updateNoFileLayout();
            playNoFileLayoutAnimation();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up button closes this screen.
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
