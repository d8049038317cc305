/*
 * Shows the cloud recycle bin as a paged list and lets the user select rows to restore or
 * permanently delete. A CloudBinPresenter built in onCreate runs the queries and file operations.
 * It reports back through the ICloudContract.ICloudBinView callbacks, which repack each result as
 * a Message and post it to mHandler, so handleMessage updates views on the thread that built the
 * activity. Query pages accumulate in sourceFileList, which is handed to CloudBinAdapter. A long
 * press starts a selection mode in which mSelectedFileList, mSelectedFileId and the adapter's own
 * selection change together, and the bottom bar acts on them.
 */
package zte.com.cn.filer.cloud.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import cn.dradaria.cloud.storage.common.bean.RecyclebinFileInfo;
import cn.dradaria.cloud.storage.common.bean.RecyclebinListInfoRes;

import com.talletia.mifavor.utils.UIUtils;
import com.talletia.mifavor.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import zte.com.cn.filer.DataLoader;
import zte.com.cn.filer.R;
import zte.com.cn.filer.cloud.eventbus.EventBusMgr;
import zte.com.cn.filer.ui.MyActivity;
import zte.com.cn.filer.ui.MyCheckBox;
import zte.com.cn.filer.utils.ViewUtils;
import zte.com.cn.filer.cloud.eventbus.EventCodeContract;

public class CloudBinActivity extends MyActivity implements
        ListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        View.OnClickListener, Handler.Callback, ICloudContract.ICloudBinView {

    private final static String TAG = "CloudBinActivity";
    /**
     * Set to 1 at the end of onCreate and back to 0 by initCloudBinView, so only the first
     * onResume after creation starts a load through getDataTask.
     */
    private int FIRST_START = 0;
    ArrayList<RecyclebinFileInfo> mPasteFileList = new ArrayList<>();
    /**
     * Every row received since the last fresh query: a fresh query (mHasNextPage false) clears it,
     * a follow-up page is appended, and the whole list is what the adapter receives.
     */
    List<RecyclebinFileInfo> sourceFileList = new ArrayList<>();
    /**
     * Selected rows, kept in step with mSelectedFileId and the adapter's selection by onItemClick,
     * onItemLongClick, markAllPath and clearSelectList; its size drives the bottom bar's enabled
     * state.
     */
    ArrayList<RecyclebinFileInfo> mSelectedFileList = new ArrayList<>();
    /**
     * The fsId of each selected row, in selection order; a restore sends this list, not the rows,
     * to the presenter.
     */
    ArrayList<String> mSelectedFileId = new ArrayList<>();
    ArrayList<String> mPasteFileId = new ArrayList<>();
    /**
     * Page size used by the scroll test in initView: another page is requested only when the list
     * holds exactly this many rows per page fetched so far, e.g. 200 after one page, 400 after
     * two.
     */
    public static int MAX_LOADING_FILES = 200;
    /**
     * Pages requested so far; it starts at 1 for the first query and goes up by one in
     * loadMoreData before each follow-up query.
     */
    public int pageNumber = 1;
    /**
     * Marker read from the last successful query reply and passed to the next loadMoreData query;
     * a fresh load sends null instead.
     */
    public String mNextMarker = null;
    /**
     * True from loadMoreData until the next initCloudBinView, telling queryTrashFilesSuccess to
     * append rather than replace.
     */
    public Boolean mHasNextPage = false;


    public ListView mListView;
    public CloudBinAdapter mCloudBinAdapter;
    CloudBinPresenter mCloudBinPresenter;
    /**
     * Created without an explicit Looper, so it binds to the thread that constructs the activity;
     * every presenter callback below posts here so view work runs on that thread.
     */
    Handler mHandler = new Handler(this);
    View mShowingView;
    View mEmptyView;
    View mErrorView;
    View mLoadingProgressView;
    LinearLayout mLoadingProgress;
    public ActionBar mActionBar;
    private View mCustomView;
    /**
     * Read once in onCreate and used as the list's bottom padding while the bottom bar shows, so
     * the last rows can scroll clear of the bar.
     */
    public int mBottomBarHeight;
    private ImageView mMarkAllView;
    private ViewGroup mListBottomView;

    private ViewGroup mButtonContainer1;
    private ViewGroup mButtonContainer2;

    private ImageView mOperateView1;
    private ImageView mOperateView2;
    private TextView mOperateTextView1;
    private TextView mOperateTextView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusMgr eventBus = new EventBusMgr("EventBus");
        // The presenter is started before any view exists; its results reach the views only
        // through mHandler, whose messages are handled after onCreate has returned.
        mCloudBinPresenter = new CloudBinPresenter(this, eventBus);
        mCloudBinPresenter.start();
        mBottomBarHeight = getResources().
                getDimensionPixelSize(R.dimen.bottom_bar_height);
        // Order matters: initContentView adds the list layout and the bottom bar to the root
        // layout, and initView and initBottomBarView then look their views up by id.
        initActionBar();
        initContentView();
        initView();
        initBottomBarView();
        updateSinkState();
        FIRST_START = 1;
    }
    public void initContentView() {
        // mRootCoordinatorLy comes from MyActivity; when it is null, neither the list layout nor
        // the bottom bar is added.
        if (mRootCoordinatorLy == null) {
            Log.w(TAG, "initContentView, mRootCoordinatorLy is null !!!");
            return;
        }
        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(R.layout.cloud_bin_layout, mRootCoordinatorLy, true);

        // The bottom bar is inflated unattached so it can be added with its own CoordinatorLayout
        // params: full width, the tab height, pinned to the bottom edge, hidden until selection
        // mode starts.
        mListBottomView = (ViewGroup)getLayoutInflater().inflate(R.layout.operations_bottombar2, mRootCoordinatorLy, false);
        int tabHeight = getResources().getDimensionPixelSize(R.dimen.mfvc_bottom_tab_height);
        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.
                LayoutParams.MATCH_PARENT, tabHeight);
        layoutParams.gravity = Gravity.BOTTOM;
        mRootCoordinatorLy.addView(mListBottomView, layoutParams);

        mListBottomView.setVisibility(View.GONE);
        super.initTitleView(getString(R.string.cloud_bin), null, true, true, false);
    }

    private void initActionBar() {
        mActionBar = getSupportActionBar();
        if (mActionBar == null) {
            // Selection mode relies on the custom view set below, so an activity without an action
            // bar fails here with an exception.
            throw new IllegalArgumentException("No Actionbar in this activity!");
        }
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Holds the select-all icon that startActionMode wires up; its visibility is switched when
        // entering and leaving selection mode.
        mCustomView = inflater.inflate(R.layout.dir_action_mode, null);
        mActionBar.setCustomView(mCustomView);
    }

    private void initView() {

        mNoFileLayout = (LinearLayout) findViewById(R.id.no_file_layout);
        // The error view and the empty view are the same no-file layout; callers run
        // updateNoFileLayout from the base class after switching to it.
        mErrorView = findViewById(R.id.no_file_layout);
        mEmptyView = findViewById(R.id.no_file_layout);
        mListView = (ListView) findViewById(R.id.cloud_bin_list);
        mCloudBinAdapter = new CloudBinAdapter(this,mCloudBinPresenter);
        mLoadingProgressView = findViewById(R.id.dir_loading_view);
        TextView mLoadingView = (TextView) mLoadingProgressView.findViewById(android.R.id.message);
        mLoadingView.setText(R.string.loading);
        // The loading footer is inflated unattached and only sits under the list while a follow-up
        // page is loading.
        mLoadingProgress = (LinearLayout)LayoutInflater.from(this).
                inflate(R.layout.loading_progress_layout, null);
        mListView.setAdapter(mCloudBinAdapter);
        mListView.setDivider(null);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        // The list uses this anonymous listener; the activity's own OnScrollListener methods are
        // never registered with it.
        mListView.setOnScrollListener(new ListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load the next page once the last row of a full page is reached
                if (scrollState == SCROLL_STATE_IDLE) {
                    // ListView.getCount includes the footer while it is attached. With pageNumber
                    // 1 and 200 rows the test passes; with 350 rows after two pages (400 needed)
                    // it fails, so a short page ends paging.
                    if (view.getLastVisiblePosition() == view.getCount() - 1
                            && view.getCount() == MAX_LOADING_FILES * pageNumber) {
                        loadMoreData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void updateSinkState() {
        // When the orientation resource reads 2 or the window is in multi-window mode, the app bar
        // is collapsed without animation and sinking is disabled after a 100 ms delay; otherwise
        // sinking is re-enabled at once.
        if (getResources().getInteger(R.integer.orientation) == 2 || isInMultiWindowMode()) {
            mAppBarLy.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAppBarLy.setExpanded(false, false);
                    disableSinkingExt(true);
                }
            }, 100);
        } else {
            disableSinkingExt(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rerun on every configuration change so the collapse rule follows rotation and
        // multi-window changes.
        updateSinkState();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The up arrow takes the same path as the back key, so it leaves selection mode
                // before it closes the activity.
                doOnBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Each delete or restore result closes the loading dialog; a success asks the
            // presenter to refresh, while a failure only shows a toast and keeps the list as it
            // is.
            case EventCodeContract.MOUDLE_CLOUD_DELETE_FILE_COMPLETED: // delete succeeded
                LoadingDialog.getInstance(this).cancelDialog();
                mCloudBinPresenter.refresh(this);
                return true;
            case EventCodeContract.MOUDLE_CLOUD_DELETE_FILE_FAILED: // delete failed
                LoadingDialog.getInstance(this).cancelDialog();
                Toast.makeText(this, R.string.deleting_fail, Toast.LENGTH_SHORT).show();
                return true;
            case EventCodeContract.MOUDLE_CLOUD_RESTORE_FILES_COMPLETED: // restore succeeded
                LoadingDialog.getInstance(this).cancelDialog();
                Toast.makeText(this, R.string.restored, Toast.LENGTH_SHORT).show();
                mCloudBinPresenter.refresh(this);
                return true;
            case EventCodeContract.MOUDLE_CLOUD_RESTORE_FILES_FAILED: // restore failed
                LoadingDialog.getInstance(this).cancelDialog();
                Toast.makeText(this, R.string.failed_to_restore, Toast.LENGTH_SHORT).show();
                return true;
            case EventCodeContract.MOUDLE_CLOUD_QUERY_CLOUD_BIN_FILES_COMPLETED: // trash query succeeded
                // The marker travels in the message's data Bundle set by queryTrashFilesCompleted,
                // and it is stored before the rows are applied so the next page request can use
                // it.
                if(msg.obj != null && msg.obj instanceof RecyclebinListInfoRes) {
                    Bundle data = msg.getData();
                    mNextMarker = data != null ? data.getString("marker") : null;
                    queryTrashFilesSuccess(((RecyclebinListInfoRes)msg.obj).list, mNextMarker);
                }
                return true;
            case EventCodeContract.MOUDLE_CLOUD_QUERY_CLOUD_BIN_FILES_FAILED: // trash query failed
                // The loading footer is removed for a failed first load and for a failed follow-up
                // page alike; the error view replaces the list only when nothing is loaded, so
                // earlier pages stay visible.
                mListView.removeFooterView(mLoadingProgress);
                mLoadingProgress.setVisibility(View.GONE);
                if (mCloudBinAdapter.getCount() == 0) {
                    mCloudBinPresenter.changeView(mErrorView, this);
                    updateNoFileLayout();
                } else {
                    mCloudBinPresenter.changeView(mListView, this);
                }
                // obj carries the error text set by queryTrashFileFailed; a null text gives no
                // toast.
                if (msg.obj instanceof String) {
                    Toast.makeText(this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                }
                return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }

    public void doOnBackPressed() {
        // Back leaves selection mode first and closes the activity only when selection mode is
        // off.
        if(mCloudBinAdapter != null && mCloudBinAdapter.isActionMode()) {
            leaveActionMode();
        } else {
            finish();
        }
    }

    void queryTrashFilesSuccess(List<RecyclebinFileInfo> recyclebinFileLists, String marker) {
        // Rows are applied only on the main looper's thread and only for a non-null list;
        // otherwise the reply is dropped and the views stay as they were.
        if(recyclebinFileLists != null && Thread.currentThread().getId() ==
                Looper.getMainLooper().getThread().getId()){
            // A fresh load replaces the rows and a follow-up page adds to them, e.g. two full
            // pages give 400 rows.
            if(!mHasNextPage){
                sourceFileList.clear();
            }
            sourceFileList.addAll(recyclebinFileLists);
            // When no rows are held at all, the adapter is cleared and the empty view is shown.
            if (sourceFileList.size() == 0) {
                mCloudBinAdapter.clearDataList();
                mCloudBinPresenter.changeView(mEmptyView, this);
                updateNoFileLayout();
                playNoFileLayoutAnimation();
            } else {
                mCloudBinPresenter.changeView(mListView, this);
                // The adapter gets the whole accumulated list, not just the new page, and the
                // loading footer goes away at the same time; a page whose first element is null
                // leaves both untouched.
                if(recyclebinFileLists.isEmpty() || recyclebinFileLists.get(0)!=null) {
                    mListView.removeFooterView(mLoadingProgress);
                    mLoadingProgress.setVisibility(View.GONE);
                    mCloudBinAdapter.updateSourceData(sourceFileList);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only while FIRST_START is set and selection mode is off; initCloudBinView clears
        // the flag, so later returns to the activity do not reload here.
        if(FIRST_START != 0 && !mCloudBinAdapter.isActionMode()) {
            getDataTask();
        }
    }

    public void getDataTask() {
        initCloudBinView();
    }

    private void loadMoreData() {
        Log.d(TAG, "loadMoreData: ");
        // The footer shows progress under the last row, and the pageNumber increment raises the
        // row count the scroll test needs next, e.g. from 200 to 400.
        mListView.addFooterView(mLoadingProgress);
        mLoadingProgress.setVisibility(View.VISIBLE);
        mHasNextPage = true;
        pageNumber++;
        mCloudBinPresenter.queryTrashFiles(this, mNextMarker);
    }
    public void clearSelectList() {
        // Clears only the activity's lists; the adapter's selection is cleared separately, as
        // leaveActionMode and markAllPath do.
        if (mSelectedFileList != null) {
            mSelectedFileList.clear();
        }
        if (mSelectedFileId != null) {
            mSelectedFileId.clear();
        }
    }

    public void startActionMode() {
        // The select-all icon is looked up in the action bar's custom view on each entry into
        // selection mode.
        mMarkAllView = (ImageView) mCustomView.findViewById(R.id.iv_markall_selected);
        mMarkAllView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                markOrUnMarkAll();
            }
        });
        mActionBar.getCustomView().setVisibility(View.VISIBLE);
        invalidateOptionsMenu();
        setBottomVisible(true);

       // Bottom padding equal to the bar height keeps the last rows reachable above the bottom
       // bar; leaveActionMode sets it back to 0.
       mListView.setPadding(mListView.getPaddingLeft(),mListView.getPaddingTop(),
               mListView.getPaddingRight(),mBottomBarHeight);
    }

    public void leaveActionMode() {
        // Both the activity's lists and the adapter's selection are cleared before the adapter
        // leaves selection mode; then the title returns to the bin name and the list is redrawn
        // without check marks.
        clearSelectList();
        mCloudBinAdapter.clearSelectList();
        mCloudBinAdapter.setActionMode(false);
        mActionBar.getCustomView().setVisibility(View.GONE);
        invalidateOptionsMenu();
        setBottomVisible(false);
        mListView.setPadding(mListView.getPaddingLeft(),mListView.getPaddingTop(),
                mListView.getPaddingRight(),0);
        super.updateTitleView(getString(R.string.cloud_bin), null, true, true, false);
        mCloudBinAdapter.notifyDataSetChanged();
    }


    public void setBottomVisible(boolean flage) {
        if (mListBottomView != null) {
            if (flage) {
                // The navigation bar colour follows the bottom bar: one colour while the bar
                // shows, the page background colour once it is hidden.
                UIUtils.setBottomBarVisibilityWithAnim(mListBottomView, View.VISIBLE);
                getWindow().setNavigationBarColor(getColor(R.color.mfvc_bottom_tab_bg_color_disable_anim));
                getWindow().setNavigationBarDividerColor(getColor(R.color.mfvc_bottom_tab_bg_color_disable_anim));
            } else {
                UIUtils.setBottomBarVisibilityWithAnim(mListBottomView, View.GONE);
                getWindow().setNavigationBarColor(getColor(R.color.mfvc_bg_color));
                getWindow().setNavigationBarDividerColor(getColor(R.color.mfvc_bg_color));
            }
        }
    }



    public void markOrUnMarkAll() {
        markAllPath();
    }

    public void markAllPath() {
        if (mCloudBinAdapter == null) {
            return;
        }

        // Acts as a toggle: when the adapter's selection already covers every row, all selections
        // are cleared; otherwise every row is selected, e.g. 3 of 5 selected becomes 5, and 5 of 5
        // becomes 0.
        if (mCloudBinAdapter.getSelectedListSize() == mCloudBinAdapter.getCount()) {
            clearSelectList();
            mCloudBinAdapter.clearSelectList();
            updateActionModeTitle();
            updateBottomBarState(mSelectedFileList.size());
            mCloudBinAdapter.notifyDataSetChanged();
        } else {
            // Marking all walks the whole source list on the UI thread. Views are refreshed
            // afterwards through runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<RecyclebinFileInfo> list = new ArrayList<>();
                    list.addAll(mCloudBinAdapter.getSourceData());
                    for (RecyclebinFileInfo temp : list) {
                        // The contains check keeps rows and ids that were already selected from
                        // being added twice to the activity's lists, while addSelectItem below is
                        // still called for every row.
                        if (!mSelectedFileList.contains(temp)) {
                            mSelectedFileList.add(temp);
                            mSelectedFileId.add(temp.fsId);
                        }
                        mCloudBinAdapter.addSelectItem(temp);
                    }
                    mCloudBinAdapter.getSelectList();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mCloudBinAdapter == null ) {
                                return;
                            }
                            updateActionModeTitle();
                            updateBottomBarState(mSelectedFileList.size());
                            mCloudBinAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    public void updateActionModeTitle() {
        int count = mCloudBinAdapter.getSelectedListSize();
        // The mark-all icon shows the all-selected state only when the adapter's selection count
        // equals its row count.
        boolean isAll = count == mCloudBinAdapter.getCount();
        ViewUtils.updateMarkSign(this, mMarkAllView, isAll);
        String title;
        // With no selection the title prompts the user to tap; otherwise the count fills the
        // select string, e.g. 3 selected rows give that text with "3".
        if (count == 0) {
            title = getString(R.string.tap_to_select);
        } else {
            title = getString(R.string.select, String.valueOf(count));
        }
        super.updateTitleView(title, null, true, true, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.container1:
                // Restore passes the selected ids and leaves selection mode right after the
                // request is made.
                mCloudBinPresenter.restoreFile(this, mSelectedFileId);
                leaveActionMode();
                // restore files
                break;
            case R.id.container2:
                // Delete keeps selection mode and passes a message text built from the current
                // selection.
                mCloudBinPresenter.deleteFile(this,getDeleteMessage());
                // completely delete
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Clicks outside selection mode do nothing; inside it, the row is toggled in the
        // activity's lists, the adapter and its check box together, and then the title and buttons
        // are updated.
        final RecyclebinFileInfo temp = (RecyclebinFileInfo) parent.getItemAtPosition(position);
        MyCheckBox mChooseImageView = (MyCheckBox)view.findViewById(R.id.checkbox_file_list_row_check);
        if (mCloudBinAdapter.isActionMode()) {
            if (!mSelectedFileList.contains(temp)) {
                mSelectedFileList.add(temp);
                mSelectedFileId.add(temp.fsId);
                mCloudBinAdapter.addSelectItem(temp);
                mChooseImageView.setChecked(true);
            } else {
                mSelectedFileList.remove(temp);
                mSelectedFileId.remove(temp.fsId);
                mCloudBinAdapter.removeSelectItem(temp);
                mChooseImageView.setChecked(false);
            }
            updateActionModeTitle();
            updateBottomBarState(mSelectedFileList.size());
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final RecyclebinFileInfo temp = (RecyclebinFileInfo) parent.getItemAtPosition(position);
        MyCheckBox mChooseImageView = (MyCheckBox)view.findViewById(R.id.checkbox_file_list_row_check);

        // A long press only starts selection mode; during selection mode it returns false and
        // leaves the event unhandled.
        if (!mCloudBinAdapter.isActionMode()) {
            startActionMode();
            mSelectedFileList.add(temp);
            mSelectedFileId.add(temp.fsId);
            mChooseImageView.setChecked(true);
            mCloudBinAdapter.setActionMode(true);
            // The pressed row is marked selected in the adapter, and every row is redrawn so the
            // check boxes appear.
            mCloudBinAdapter.updateSelectedData(temp, true);
            updateActionModeTitle();
            updateBottomBarState(mSelectedFileList.size());
            mCloudBinAdapter.notifyDataSetChanged();
            return true;
        } else {
            return false;
        }
    }
    public String getDeleteMessage() {
        // Exactly one selected row gives the single-file text; otherwise, when every row is
        // selected, the all-files text is used; any other selection gives the multiple-files text
        // with the count, e.g. 4 of 10 rows gives that text with 4.
        if(mSelectedFileList.size() == 1){
            return getResources().getString(R.string.completely_delete_single_file);
        }else if(mCloudBinAdapter.getSelectedListSize() == mCloudBinAdapter.getCount()){
            return getResources().getString(R.string.completely_delete_all_files);
        }else{
            return getResources().getString(R.string.completely_delete_multiple_files,
                    mCloudBinAdapter.getSelectedListSize());
        }
    }

    public void setPresenter(ICloudContract.IPresenter presenter) {

    }

    public void initCloudBinView() {
        // Starts a fresh load: appending is switched off, the loading view replaces the list, and
        // the first page is requested with a null marker.
        mHasNextPage = false;
        mCloudBinPresenter.changeView(mLoadingProgressView, this);
        mCloudBinPresenter.queryTrashFiles(this, null);
        FIRST_START = 0;
    }


    @Override
    public void queryTrashFilesCompleted(RecyclebinListInfoRes recyclebinList, String marker) {
        // The reply is packed into a message with the marker in a data Bundle, so handleMessage
        // applies it on the handler's thread whatever thread calls this.
        Message msg = Message.obtain();
        msg.what = EventCodeContract.MOUDLE_CLOUD_QUERY_CLOUD_BIN_FILES_COMPLETED;
        msg.obj = recyclebinList;
        Bundle data = new Bundle();
        data.putString("marker",marker);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void queryTrashFileFailed(int err_no, String errMsg) {
        Message msg = Message.obtain();
        msg.what = EventCodeContract.MOUDLE_CLOUD_QUERY_CLOUD_BIN_FILES_FAILED;
        // The error code goes in arg1, which handleMessage does not read; the text goes in obj for
        // the toast.
        msg.arg1 = err_no;
        msg.obj = errMsg;
        mHandler.sendMessage(msg);
    }

    /**
     * These views belong to the bottom bar that initContentView adds, so each lookup is
     * null-checked before a listener, icon or label is set.
     */
    private void initBottomBarView() {
        mButtonContainer1 = (ViewGroup)findViewById(R.id.container1);
        if (mButtonContainer1 != null) {
            mButtonContainer1.setOnClickListener(this);
        }

        mButtonContainer2 = (ViewGroup)findViewById(R.id.container2);
        if (mButtonContainer2 != null) {
            mButtonContainer2.setOnClickListener(this);
        }

        mOperateView1 = (ImageView)findViewById(R.id.operateView1);
        if (mOperateView1 != null) {
            mOperateView1.setImageResource(R.drawable.settings_backup_restore);
        }

        mOperateView2 = (ImageView)findViewById(R.id.operateView2);
        if (mOperateView2 != null) {
            mOperateView2.setImageResource(R.drawable.delete);
        }

        mOperateTextView1 = (TextView)findViewById(R.id.operateTextView1);
        if (mOperateTextView1 != null) {
            mOperateTextView1.setText(R.string.restore);
        }

        mOperateTextView2 = (TextView)findViewById(R.id.operateTextView2);
        if (mOperateTextView2 != null) {
            mOperateTextView2.setText(R.string.completely_delete);
        }
    }

    private void updateBottomBarState(int selectedCount) {
        // Both buttons, with their icons and labels, are enabled exactly when at least one row is
        // selected.
        if (selectedCount > 0){
            if (mButtonContainer1 != null) {
                mButtonContainer1.setEnabled(true);
                mOperateView1.setEnabled(true);
                mOperateTextView1.setEnabled(true);
            }
            if (mButtonContainer2 != null) {
                mButtonContainer2.setEnabled(true);
                mOperateView2.setEnabled(true);
                mOperateTextView2.setEnabled(true);
            }
        } else {

            if (mButtonContainer1 != null) {
                mButtonContainer1.setEnabled(false);
                mOperateView1.setEnabled(false);
                mOperateTextView1.setEnabled(false);
            }
            if (mButtonContainer2 != null) {
                mButtonContainer2.setEnabled(false);
                mOperateView2.setEnabled(false);
                mOperateTextView2.setEnabled(false);
            }
        }
    }

    @Override
    public void reSendToUIHandler(Message msg) {
        // The fields are copied into a newly obtained Message, so the caller's own instance is
        // never enqueued on this handler.
        Message newMsg = Message.obtain();
        newMsg.copyFrom(msg);
        mHandler.sendMessage(newMsg);
    }

}
