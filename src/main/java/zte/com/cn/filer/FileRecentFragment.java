/*
 * Lists media files modified since 30 days before today's local midnight, grouped into sections,
 * and keeps a sticky section title and a fast-scroll date index in step with the list. onResume
 * reads the show-recent setting and queues getRecentDataRunnable on DataLoader. That task reads a
 * DataService cursor on a worker thread and builds mSeqMap, mSectionIndexList and
 * mFastScrollDateIndexList. It then posts to its Handler, which passes the map to the adapter,
 * chooses the list, empty or hidden layout, and binds the fast scroll bar. mIsGettingData is set
 * when a load starts and cleared in the handler, so loads never overlap.
 */
package zte.com.cn.filer;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.talletia.mifavor.androidx.widget.RecyclerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import zte.com.cn.filer.DB.FileMgrDBHelper;
import zte.com.cn.filer.ui.FastScrollBar;
import zte.com.cn.filer.utils.FileUtils;
import zte.com.cn.filer.utils.TimeLineUtils;

public class FileRecentFragment extends BaseFragment {

    private FileMgrActivity mActivity;
    private View mView;
    private RecyclerView mRecentListView;
    private NestedScrollView mNoRecentFileLayout;
    private NestedScrollView mHideRecentFileLayout;
    private RecentFragmentAdapter mRecentFragmentAdapter;
    /**
     * Re-read from config in every onResume; when false, no query runs and the hidden-files layout
     * is shown instead.
     */
    private boolean mIsShowRecentlyFiles = true;
    /**
     * Local midnight of today in epoch milliseconds; getTimePoint sets it together with mCurTime
     * and m30RangeTime before each load.
     */
    private long mCurDayPoint = 0;
    private long mCurTime = 0;
    /**
     * Query cutoff in seconds, matching the date_modified column, which is stored in seconds.
     */
    private long m30RangeTime = 0;
    /**
     * One time title per section, in section order. The scroll listener indexes it with the
     * adapter position, so each adapter item is one section. The same title can repeat when one
     * day holds several folders or file types.
     */
    private volatile ArrayList<String> mSectionIndexList = new ArrayList<>();
    /**
     * Position of the first visible section at the last scroll, reused to restore the sticky title
     * after a reload.
     */
    private int mLastFirstVisibleItem = 0;
    private GridLayoutManager mGridLayoutManager;
    /**
     * Key is [time title, folder, file type]. Value is four parallel lists: 0 ids, 1 paths, 2
     * durations, 3 sizes. Insertion order follows the first appearance of each key in the cursor.
     */
    private volatile LinkedHashMap<ArrayList<String>, ArrayList<ArrayList>> mSeqMap = new LinkedHashMap<>();
    /**
     * Milliseconds; divided by 1000 before it is used as a date_modified cutoff.
     */
    private long mLastRefreshTime = -1;
    /**
     * Set by a runnable when it starts and cleared by its handler; a run that finds it set returns
     * without loading.
     */
    private boolean mIsGettingData = false;
    public float recentOnePicWidth = 0;
    private LinearLayout mTitleLayout;
    private TextView mTitle;
    /**
     * Date string per section, parallel to mSectionIndexList, passed to the fast scroll bar.
     */
    private volatile ArrayList<String> mFastScrollDateIndexList = new ArrayList<>();
    /**
     * Pending block requests from the adapter menu. The next load writes them to the database on
     * the worker thread and then clears them.
     */
    private String mSourceFile;
    private ArrayList<ArrayList> mSourceFolders = new ArrayList<>();
    /**
     * The empty-state view picked for the current orientation; playNoFileLayoutAnimation plays it.
     */
    private View mNoFileView;

    public float mSlideOffSet = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a FileMgrActivity, or this cast throws ClassCastException.
        mActivity = (FileMgrActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.recent_layout, container, false);
        mRecentListView = mView.findViewById(R.id.recent_list_view);
        mNoRecentFileLayout = mView.findViewById(R.id.no_recent_file_layout);
        mHideRecentFileLayout = mView.findViewById(R.id.hide_recently_files_layout);
        mTitleLayout = mView.findViewById(R.id.recent_time_title_layout);
        mTitle = mView.findViewById(R.id.recent_time_title);
        initRecentFilesListView();

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsShowRecentlyFiles = FileMgrConfig.getInstance().getShowRecent();
        getRecentDataTask();
    }

    private void initRecentFilesListView() {
        // Column count is computed from the activity content width before the adapter is created,
        // so the first layout uses it.
        TimeLineUtils.getInstance().updatePicNumColumns(mActivity.curContentWidth);
        // Span count 1: each row is a whole section, and the adapter lays out the pictures inside
        // it.
        mGridLayoutManager = new GridLayoutManager(getActivity(), 1);
        if (mRecentListView != null) {
            mRecentListView.setLayoutManager(mGridLayoutManager);
            mRecentFragmentAdapter = new RecentFragmentAdapter(getActivity(), mGridLayoutManager);
            mRecentListView.setAdapter(mRecentFragmentAdapter);
            mRecentListView.addOnScrollListener(new androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(androidx.recyclerview.widget.RecyclerView recyclerView, int dx, int dy) {
                    // The cast works because GridLayoutManager extends LinearLayoutManager.
                    int topVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    // Guards an empty list and positions outside the section list, such as -1 when
                    // no child is laid out.
                    if (topVisibleItem < 0 || mSectionIndexList.size() <= 0 || topVisibleItem >= mSectionIndexList.size()) {
                        return;
                    }
                    // Index just after the last section carrying the same title. With titles
                    // [Today, Today, Yesterday], top 1 gives 2, which equals top + 1, so the title
                    // is pushed; top 0 also gives 2, which does not equal 1, so it is not pushed.
                    int subTopVisibleItem = mSectionIndexList.lastIndexOf(mSectionIndexList.get(topVisibleItem)) + 1;

                    // On a section change the previous push offset is cleared before the new title
                    // is shown.
                    if (topVisibleItem != mLastFirstVisibleItem) {
                        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mTitleLayout.getLayoutParams();
                        mlp.topMargin = 0;
                        mTitleLayout.setLayoutParams(mlp);
                        mTitle.setText(mSectionIndexList.get(topVisibleItem));
                    }

                    // Push the sticky title up when the last item of its section scrolls under it
                    if (subTopVisibleItem == topVisibleItem + 1) {
                        // Child 0 is the view of the first visible section, since each adapter
                        // item is a section.
                        View subTopView = recyclerView.getChildAt(0);
                        if (subTopView != null) {
                            final int titleHeight = mTitleLayout.getHeight();
                            final int bottom = subTopView.getBottom();
                            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mTitleLayout.getLayoutParams();
                            // A negative top margin slides the title up with the section's bottom
                            // edge. With title height 60 and bottom 20, topMargin becomes -40.
                            if (bottom < titleHeight) {
                                float pushedDistance = bottom - titleHeight;
                                mlp.topMargin = (int) pushedDistance;
                                mTitleLayout.setLayoutParams(mlp);
                            } else {
                                // Resets only when a push was applied, which avoids a layout
                                // request on every scroll frame.
                                if (mlp.topMargin != 0) {
                                    mlp.topMargin = 0;
                                    mTitleLayout.setLayoutParams(mlp);
                                }
                            }
                        }
                    }
                    mLastFirstVisibleItem = topVisibleItem;
                }
            });
        }
        // Starting selection from an item is handed to the activity, which owns the action mode.
        mRecentFragmentAdapter.setStartSelectListener(new RecentFragmentAdapter.OnStartSelectListener() {
            @Override
            public void onStartSelect() {
                mActivity.startSelect();
            }
        });
        // Registered on the shared TimeLineUtils instance, so each view creation replaces the
        // listener set before.
        TimeLineUtils.getInstance().setOnSelectedModeExitListener(new TimeLineUtils.OnSelectedModeExitListener() {
            @Override
            public void onSelectedModeExit() {
                if (mRecentFragmentAdapter != null) {
                    mRecentFragmentAdapter.SelectedModeExit();
                }
            }
        });

        // Both menu actions only store the request and reload; getRecentFiles writes it to the
        // database and rebuilds the sections without the blocked items.
        mRecentFragmentAdapter.setRecentMenuItemClickListener(new RecentFragmentAdapter.OnRecentMenuItemClickListener() {
            @Override
            public void onMenuBlockAllClick(String SourceFile) {
                mSourceFile = SourceFile;
                getRecentDataTask();
            }

            @Override
            public void onMenuBlockFileClick(ArrayList<ArrayList> files) {
                mSourceFolders = files;
                getRecentDataTask();
            }
        });
    }

    /**
     * Takes the last refresh time from config and lets getRefreshDataRunnable decide whether
     * anything changed since then.
     */
    public void refreshData() {
        mLastRefreshTime = FileMgrConfig.getInstance().getRefreshTime();
        DataLoader.getInstance().addExecuteTask(new getRefreshDataRunnable());
    }

    /**
     * The hidden branch updates views directly, so callers must be on the main thread.
     */
    public void getRecentDataTask() {
        if (mIsShowRecentlyFiles) {
            DataLoader.getInstance().addExecuteTask(new getRecentDataRunnable());
        } else {
            updateHideRecentView();
        }
    }

    /**
     * Gathers every path (value list 1) from all sections. If the selection size already equals
     * the adapter's total count, the call clears the selection, acting as a toggle; otherwise the
     * selection is replaced by all paths.
     */
    public void markAllSeclectPath() {
        ArrayList selectList = new ArrayList();
        for (Map.Entry<ArrayList<String>, ArrayList<ArrayList>> entry : mSeqMap.entrySet()) {
            selectList.addAll(entry.getValue().get(1));
        }
        if (getAllDataCount() == TimeLineUtils.getSelectedList().size()) {
            TimeLineUtils.clearSelectedList();
        } else {
            TimeLineUtils.clearSelectedList();
            TimeLineUtils.getSelectedList().addAll(selectList);
        }
        if (mRecentFragmentAdapter != null) {
            mRecentFragmentAdapter.notifyDataSetChanged();
        }
    }

    public int getAllDataCount() {
        if(mRecentFragmentAdapter == null){
            return 0;
        }
        return mRecentFragmentAdapter.getAllDataCount();
    }

    /**
     * Runs on the worker thread. getTimePoint comes first so the cutoff and today's boundary are
     * current. If parsing throws, the exception is logged, the fields keep the previous data, and
     * the cursor is still closed.
     */
    public void getRecentData() {
        getTimePoint();
        Cursor cursor = DataService.getRecentFileCursor(m30RangeTime);
        try {
            if (cursor != null) {
                getRecentFiles(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void getRecentFiles(Cursor cursor) {
        // The load fills new collections and hands them over at the end, because the list and
        // its scroll listener read the current ones on the main thread meanwhile.
        ArrayList<String> sectionIndexList = new ArrayList<>();
        ArrayList<String> fastScrollDateIndexList = new ArrayList<>();
        LinkedHashMap<ArrayList<String>, ArrayList<ArrayList>> seqMap = new LinkedHashMap<>();

        // Cleared after insertion so one menu request is written only once.
        if (!TextUtils.isEmpty(mSourceFile)) {
            FileMgrDBHelper.getInstance().insertRecentSourceFolder(mSourceFile);
            mSourceFile = null;
        }
        if (mSourceFolders.size() > 0) {
            FileMgrDBHelper.getInstance().insertRecentFilesItem(mSourceFolders);
            mSourceFolders.clear();
        }
        // Read after the inserts above so a block made just now already applies to this load.
        ArrayList<String> SourceFiles = FileMgrDBHelper.getInstance().getRecentSourceFile();
        ArrayList<String> SourceFolders = FileMgrDBHelper.getInstance().getRecentSourceFolder();

        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    // The mapped path is used for the existence check and for locating the last
                    // separator; the raw path stays the stored value and key.
                    String mapPath = FileUtils.getSecurePath(path);
                    File f = new File(mapPath);
                    // Entries whose file no longer exists on disk are skipped.
                    if (!f.exists()) {
                        continue;
                    }
                    String folder = path.substring(0, mapPath.lastIndexOf(File.separator));
                    // Files in a blocked folder are skipped entirely.
                    if (SourceFolders.contains(folder)) {
                        continue;
                    }
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("date_modified"));
                    int mType = cursor.getInt(cursor.getColumnIndexOrThrow("media_type"));
                    long duration = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow("_size"));
                    // date_modified is in seconds, for example 1,700,000,000 becomes
                    // 1,700,000,000,000 ms.
                    long dateMills = timestamp * 1000;
                    String timeTitle = getTimeKey(dateMills);

                    String fileType = TimeLineUtils.getInstance().getFileType(mapPath, mType);
                    // ArrayList equality compares contents, so rows with the same title, folder
                    // and type find the same map entry.
                    ArrayList<String> indexTitle = new ArrayList<String>();
                    indexTitle.add(timeTitle);
                    indexTitle.add(folder);
                    indexTitle.add(fileType);
                    // Blocked single files are stored as the path and id joined by a space.
                    if (SourceFiles.contains(path + " " + id)) {
                        continue;
                    }
                    // All four lists get one element per file, keeping index i aligned across id,
                    // path, duration and size.
                    if (seqMap.containsKey(indexTitle)) {
                        seqMap.get(indexTitle).get(0).add(id);
                        seqMap.get(indexTitle).get(1).add(path);
                        seqMap.get(indexTitle).get(2).add(duration);
                        seqMap.get(indexTitle).get(3).add(size);
                    } else {
                        // add new data
                        ArrayList<Long> idItems = new ArrayList<>();
                        ArrayList<String> pathItems = new ArrayList<>();
                        ArrayList<Long> durationItems = new ArrayList<>();
                        ArrayList<Long> sizeItems = new ArrayList<>();
                        idItems.add(id);
                        pathItems.add(path);
                        durationItems.add(duration);
                        sizeItems.add(size);
                        ArrayList<ArrayList> tmpItems = new ArrayList<>();
                        tmpItems.add(idItems);
                        tmpItems.add(pathItems);
                        tmpItems.add(durationItems);
                        tmpItems.add(sizeItems);
                        seqMap.put(indexTitle, tmpItems);

                        // Section and date entries are added only when a new key is created, so
                        // both lists have exactly one entry per map key, in map order.
                        sectionIndexList.add(timeTitle);
                        String dateIndex = getDateIndex(dateMills);
                        fastScrollDateIndexList.add(dateIndex);
                    }
                } while (cursor.moveToNext());
            }
        }
        // Whole collections are swapped in at the end, so readers see either the old data or the
        // complete new data.
        mSectionIndexList = sectionIndexList;
        mFastScrollDateIndexList = fastScrollDateIndexList;
        mSeqMap = seqMap;
    }

    /**
     * Times after today's midnight get a relative string from DateUtils, and one starting with "0"
     * (such as "0 minutes ago") becomes the timeline_title_just text. Older times use the day
     * pattern, so all files of one earlier day share a title.
     */
    public String getTimeKey(long date) {
        if (date > mCurDayPoint) {
            String timeTitle = DateUtils.getRelativeTimeSpanString(date).toString();
            if (timeTitle.startsWith("0")) {
                timeTitle = FileMgrAppImpl.getAppContext().getString(R.string.timeline_title_just);
            }
            return timeTitle;
        } else {
            return getDateIndex(date);
        }
    }

    /**
     * A new formatter on each call avoids sharing a SimpleDateFormat between threads. getString
     * needs the fragment attached; when it is not, the throw is caught in getRecentData.
     */
    private String getDateIndex(long date) {
        Date Date = new Date(date);
        String mPattern = getString(R.string.recent_date_day);
        SimpleDateFormat mFormat;
        mFormat = new SimpleDateFormat(mPattern, Locale.getDefault());
        return mFormat.format(Date);
    }

    /**
     * The remainder of (now + offset) by 86400000 is the time since local midnight. With now
     * 90,000,000 and offset 3,600,000, the remainder is 7,200,000, giving a day point of
     * 82,800,000. Raw offset ignores daylight saving.
     */
    private void getTimePoint() {
        mCurTime = System.currentTimeMillis();
        long offSet = TimeZone.getDefault().getRawOffset();
        mCurDayPoint = mCurTime - (mCurTime + offSet) % 86400000;
        // The L suffix keeps 2,592,000,000 from overflowing int arithmetic.
        long MON_30DAYTIME = 30 * 86400000L;
        m30RangeTime = (mCurDayPoint - MON_30DAYTIME) / 1000;
    }

    /**
     * The adapter item count decides between the list with its sticky title and the empty layout;
     * the hidden layout is always hidden here.
     */
    private void updateNoRecentView() {
        if(mRecentFragmentAdapter == null) return;
        if (mRecentFragmentAdapter.getItemCount() > 0) {
            mTitleLayout.setVisibility(View.VISIBLE);
            mRecentListView.setVisibility(View.VISIBLE);
            mHideRecentFileLayout.setVisibility(View.GONE);
            mNoRecentFileLayout.setVisibility(View.GONE);
        } else {
            mTitleLayout.setVisibility(View.GONE);
            mRecentListView.setVisibility(View.GONE);
            mHideRecentFileLayout.setVisibility(View.GONE);
            mNoRecentFileLayout.setVisibility(View.VISIBLE);

            updateNoRecentlyFilesLayout();
        }

    }

    /**
     * Handles views that are not inflated yet; any exception is logged and not rethrown.
     */
    private void updateHideRecentView() {
        try {
            if (mIsShowRecentlyFiles) {
                updateNoRecentView();
            } else {
                mTitleLayout.setVisibility(View.GONE);
                mRecentListView.setVisibility(View.GONE);
                mHideRecentFileLayout.setVisibility(View.VISIBLE);
                mNoRecentFileLayout.setVisibility(View.GONE);

                updateHideRecentlyFilesLayout();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only the visible state is re-laid: the hidden or empty layout is redone for the new
     * orientation, or the column count is recomputed and the list rebound.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!mIsShowRecentlyFiles) {
            updateHideRecentlyFilesLayout();
            return ;
        } else {
            if (mRecentFragmentAdapter == null) return;
            if (mRecentFragmentAdapter.getItemCount() == 0) {
                updateNoRecentlyFilesLayout();
            } else {
                TimeLineUtils.getInstance().updatePicNumColumns(mActivity.curContentWidth);
                mRecentFragmentAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Stores the slide offset in TimeLineUtils and the adapter before rebinding, so rows are
     * measured with the new width and offset.
     */
    public void updateOrientationConfig(float contentWidth, float slideOffSet) {
        TimeLineUtils.getInstance().setSlideOffSet(slideOffSet);
        TimeLineUtils.getInstance().updatePicNumColumns(contentWidth);
        if (mRecentFragmentAdapter != null) {
            mRecentFragmentAdapter.mSlideOffSet = getSlideOffSet();
            mRecentFragmentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns when the fragment is detached, because resources are unavailable then. An
     * orientation value of 2 selects the land views; any other value selects the port views.
     */
    public void updateHideRecentlyFilesLayout() {
        if (!isAdded()) {
            return;
        }
        int currentOrientation = getResources().getInteger(R.integer.orientation);
        if (currentOrientation == 2) {
            mHideRecentFileLayout.findViewById(R.id.hide_recently_files_layout_land).setVisibility(View.VISIBLE);
            mHideRecentFileLayout.findViewById(R.id.hide_recently_files_layout_port).setVisibility(View.GONE);
            mNoFileView = mHideRecentFileLayout.findViewById(R.id.land_hide_file_view);
        } else {
            mHideRecentFileLayout.findViewById(R.id.hide_recently_files_layout_land).setVisibility(View.GONE);
            mHideRecentFileLayout.findViewById(R.id.hide_recently_files_layout_port).setVisibility(View.VISIBLE);
            mNoFileView = mHideRecentFileLayout.findViewById(R.id.port_hide_file_view);
        }
    }

    public void updateNoRecentlyFilesLayout() {
        if (!isAdded()) {
            return;
        }
        int currentOrientation = getResources().getInteger(R.integer.orientation);
        if (currentOrientation == 2) {
            mNoRecentFileLayout.findViewById(R.id.no_recently_files_layout_land).setVisibility(View.VISIBLE);
            mNoRecentFileLayout.findViewById(R.id.no_recently_files_layout_port).setVisibility(View.GONE);
            mNoFileView = mNoRecentFileLayout.findViewById(R.id.land_no_file_view);
        } else {
            mNoRecentFileLayout.findViewById(R.id.no_recently_files_layout_land).setVisibility(View.GONE);
            mNoRecentFileLayout.findViewById(R.id.no_recently_files_layout_port).setVisibility(View.VISIBLE);
            mNoFileView = mNoRecentFileLayout.findViewById(R.id.port_no_file_view);
        }
    }

    /**
     * Plays only while the list is gone, meaning an empty or hidden layout is on screen, using
     * whichever view the last layout update picked.
     */
    public void playNoFileLayoutAnimation() {
        if (mNoFileView != null && mNoFileView instanceof LottieAnimationView) {
            if (mRecentListView.getVisibility() == View.GONE) {
                ((LottieAnimationView) mNoFileView).playAnimation();
            }
        }
    }

    /**
     * When selection mode is already on, a second start is routed to the activity's mark-all.
     * Otherwise it turns the mode on, rebinds the rows and opens the action mode.
     */
    public void startSelectedMode() {
        if (mActivity == null || mRecentFragmentAdapter == null) {
            return;
        }
        if (TimeLineUtils.getSelectMode()) {
            mActivity.markAllPath();
        } else {
            TimeLineUtils.setSelectMode(true);
            mRecentFragmentAdapter.notifyDataSetChanged();
            mActivity.startActionMode();
            mActivity.updateActionModeTitle();
            mActivity.updateActionModeMenu();
        }
    }

    public void setSlideOffSet(float offSet) {
        mSlideOffSet = offSet;
    }

    public float getSlideOffSet() {
        return mSlideOffSet;
    }

    /**
     * Rebinds after every load so the bar gets the new date index list.
     */
    private void showFastScroll() {
        FastScrollBar fScrollBar = mView.findViewById(R.id.scroll_bar);
        fScrollBar.bindScrollBar(mRecentListView, FastScrollBar.RECENT_VIEW);
        fScrollBar.setFastScrollDateIndex(mFastScrollDateIndexList);
    }

    private class getRecentDataRunnable implements Runnable {
        /**
         * Created when the runnable is constructed, so messages are handled on the thread that
         * queued the task.
         */
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Cleared before the attachment check, so a detached fragment does not block later
                // loads.
                mIsGettingData = false;
                if (!isAdded()) {
                    return ;
                }
                if (mGridLayoutManager != null) {
                    // Scrolling to the current first visible position keeps the view from jumping
                    // when the adapter data is replaced.
                    int scrollToPosition = mGridLayoutManager.findFirstVisibleItemPosition();
                    if (scrollToPosition != -1) {
                        mGridLayoutManager.scrollToPosition(scrollToPosition);
                    }
                }

                if (mRecentFragmentAdapter != null) {
                    mRecentFragmentAdapter.setData(mSeqMap);
                }
                updateNoRecentView();
                // Restores the sticky title from the last scroll position when that index still
                // exists in the new sections.
                if (mSectionIndexList.size() > 0 && mLastFirstVisibleItem < mSectionIndexList.size()) {
                    mTitle.setText(mSectionIndexList.get(mLastFirstVisibleItem));
                }
                mIsGettingData = false;

                FileMgrActivity activity = mActivity;
                showFastScroll();
            }
        };

        @Override
        public void run() {
            // A run that overlaps a load in progress is dropped, not queued.
            if (mIsGettingData) {
                return;
            }
            mIsGettingData = true;
            getRecentData();
            Message msg = handler.obtainMessage();
            handler.sendMessage(msg);
        }
    }

    /**
     * Reloads only when files changed after the last refresh time, and reports the count in a
     * toast.
     */
    private class getRefreshDataRunnable implements Runnable {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mIsGettingData = false;
                if(!isAdded()){
                    return ;
                }
                String tips;
                // arg1 holds the number of files since the last refresh. It stays 0 when the
                // cursor is null, which leads to the no-file tip.
                if (msg.arg1 > 0) {
                    if (mGridLayoutManager != null) {
                        int scrollToPosition = mGridLayoutManager.findFirstVisibleItemPosition();
                        if (scrollToPosition != -1) {
                            mGridLayoutManager.scrollToPosition(scrollToPosition);
                        }
                    }

                    if (mRecentFragmentAdapter != null) {
                        mRecentFragmentAdapter.setData(mSeqMap);
                    }
                    updateNoRecentView();
                    if (mSectionIndexList.size() > 0 && mLastFirstVisibleItem < mSectionIndexList.size()) {
                        mTitle.setText(mSectionIndexList.get(mLastFirstVisibleItem));
                    }
                    // The count is formatted into the refresh tip, for example 3 new files.
                    tips = getString(R.string.recent_refresh_tips, msg.arg1);
                } else {
                    tips = getString(R.string.recent_refresh_no_file_tips);
                }

                Toast.makeText(getActivity(), tips, Toast.LENGTH_LONG).show();
            }
        };

        @Override
        public void run() {
            if (mIsGettingData) {
                return;
            }
            mIsGettingData = true;
            Message msg;
            msg = handler.obtainMessage();
            // Counts files modified since the last refresh; if there are any, getRecentData
            // rebuilds the full 30-day range, not only the new files.
            Cursor cursor = DataService.getRecentFileCursor(mLastRefreshTime / 1000);
            if (cursor != null) {
                int recentNum = cursor.getCount();
                if (recentNum > 0) {
                    getRecentData();
                }
                msg.arg1 = recentNum;
                cursor.close();
            }
            handler.sendMessage(msg);
        }
    }
}
