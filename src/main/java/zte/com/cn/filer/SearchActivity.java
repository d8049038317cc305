/*
 * Runs a file search screen: each change to the query text or the type filters cancels the pending
 * search and schedules a new one 300 ms later on a thread pool. The background task queries
 * MediaStore, the favourites database or the download helper, depending on mViewType. It keeps
 * only entries whose file name contains the keyword, then posts the list to mAdapter on the UI
 * thread. currentSearchTip holds the text of the newest search, and a task whose text no longer
 * matches it drops its results. While the query is empty and no filter is picked, the list shows
 * saved past queries instead, and a long press switches the results into multi-selection mode.
 */
package zte.com.cn.filer;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.AppBarLayout;
import com.talletia.mifavor.widget.SearchViewZTE;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import zte.com.cn.filer.AlertDialog.TaskAlertDialog;
import zte.com.cn.filer.DB.FileMgrDBHelper;
import zte.com.cn.filer.DataService.ViewType;
import zte.com.cn.filer.ui.MyRecyclerView;
import zte.com.cn.filer.ui.MySearchView;
import zte.com.cn.filer.utils.ActivityUtils;
import zte.com.cn.filer.utils.DownloadUtils;
import zte.com.cn.filer.utils.FileUtils;
import zte.com.cn.filer.utils.SlidingSelectionUtils;
import zte.com.cn.filer.utils.StatisticsInterface;
import zte.com.cn.filer.utils.ViewUtils;

public class SearchActivity extends BaseActivity
                            implements MySearchView.OnBackClickListener {

    private static final String TAG = "SearchActivity";

    /**
     * Positions of the category chips in the filter strip; the archive chip sits at
     * FILER_APK_INDEX + 1, the sixth position.
     */
    private final static int FILER_PIC_INDEX = 0;
    private final static int FILER_AUDIO_INDEX = 1;
    private final static int FILER_VIDEO_INDEX = 2;
    private final static int FILER_DOC_INDEX = 3;
    private final static int FILER_APK_INDEX = 4;

    /**
     * Launching with this action forces a search over all files, whatever ViewType extra came with
     * the intent.
     */
    private String shortcutAction = "android.intent.action.ACTION_SEARCH";

    private SearchAdapter mAdapter;
    private MyRecyclerView mListView;
    private MySearchView mSearchView;
    private SearchSavedQueryAdapter mQueryAdapter;
    FileMgrDBHelper mDbHelper;
    private String mSearchContent;

    private View mSearchLoading;
    /**
     * Either a path prefix, a raw SQL condition for the DOC, APK and ZIP view types, or a numeric
     * category string for VIEW_DOWNLOAD, depending on mViewType.
     */
    private String mCurrentDir = "";
    /**
     * Text of the most recently started search; background tasks compare their own text against it
     * to tell whether their results are still wanted.
     */
    private String currentSearchTip = "";
    /**
     * Future of the pending debounced search; cancelling it interrupts a task that has not
     * finished.
     */
    private ScheduledFuture<?> searhcScheduledFuture;
    private ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(10);

    // for search filter
    private MyRecyclerView mFilterRecyclerView;
    private SearchFilterAdapter mSearchFilterAdapter;
    private LinearLayout mFilterTypeLayout;
    private LinearLayoutManager mFilterLayoutManager;

    /**
     * Selected sub-type chip; its text is used as a file-name suffix in the query, and null means
     * no suffix filter.
     */
    private TextView mCurFilterMimeType;
    /**
     * Selected category chip, compared by identity against the cached mFilter* views below; null
     * means no category filter.
     */
    private View mCurFilterType;

    /**
     * Chip views cached lazily by initFilterView; each stays null until its chip has been laid out
     * once.
     */
    private View mFilterImage;
    private View mFilterMusic;
    private View mFilterVideo;
    private View mFilterDoc;
    private View mFilterApk;
    private View mFilterArchive;

    private View noFileLayout;
    private ScheduledFuture<?> mGetSearchSavedQueryFuture;
    /**
     * Keyword for the current search; saveQuery stores it in the history when a result is opened.
     */
    private String mKeyWord = "";
    /**
     * Set once a file is opened from the results, so that onResume hides the keyboard on return
     * instead of reopening it.
     */
    private boolean mIsClickFile = false;

    // SQL expression extracting the file name (text after the last '/') from _data
    private String setDisplayName = " (select"
            + " substr(_data, -instr("
            + "(WITH reverse(i, c) AS ("
            + "values(-1, '') "
            + " UNION ALL SELECT i-1, substr(_data, i, 1) AS r FROM reverse "
            + " WHERE r!='' )"
            + " SELECT group_concat(c, '') as t FROM reverse), '/')+1) ";

    /**
     * Reports the close as handled by returning true, so the search field stays in its expanded
     * state.
     */
    private SearchViewZTE.OnCloseListener mOnCloseListener = new SearchViewZTE.OnCloseListener() {

        @Override
        public boolean onClose() {
            return true;
        }
    };

    private SearchViewZTE.OnQueryTextListener mOnQueryTextListener = new SearchViewZTE.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String newText) {
            if(currentSearchTip == null || !newText.equals(currentSearchTip)) {
                currentSearchTip = newText;
                showSearchTip(newText);
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if(searhcScheduledFuture != null) {
                searhcScheduledFuture.cancel(true);
            }
            if(mAdapter != null) {
                mAdapter.clearData();
            }
            mKeyWord = "";
            currentSearchTip = "";
            // Clearing the text after at least one search has run, with no category chip active,
            // goes back to the saved-query history.
            if(newText != null && newText.length() == 0){
                if (searhcScheduledFuture != null && mCurFilterType == null){
                    setLoading(false);
                    hideNoFileLayout();
                    initSavedQueryView();
                }
            }
            // With a category chip active, an empty keyword still searches: the LIKE pattern
            // becomes '%%' and matches every row of that category.
            if((newText != null && newText.length() > 0) || (mCurFilterType != null)){
                Log.d(TAG, "onQueryTextChange() newText=" + newText);
                initSearchView();
                setLoading(true);
                currentSearchTip = newText;
                showSearchTip(newText);
                mKeyWord = newText;
            }
            // Any edit ends selection mode, because the selected paths belong to the list that was
            // just cleared.
            if(mAdapter != null && mAdapter.isSelectMode()){
                leaveActionMode();
            }
            return true;
        }
    };

    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            Log.d(TAG,"onScrollStateChanged() scrollState=" + scrollState);
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    mAdapter.onScroll(false);
                    mAdapter.notifyDataSetChanged();
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    mAdapter.onScroll(true);
                    break;
                case SCROLL_STATE_FLING:
                    break;
                default:
                    break;
            }
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Debounces by 300 ms through schedule(); once the executor has been shut down in onDestroy,
     * it shows the empty-result view instead of queueing work.
     */
    public void showSearchTip(String newText) {
        mKeyWord = newText;
        if(!scheduledExecutor.isShutdown()) {
            searhcScheduledFuture = schedule(new SearchTipThread(newText), 300);
        } else {
            setLoading(false);
            showNoFileLayout();
        }
    }

    /**
     * Builds and runs the MediaStore query for the current view type, keyword, directory and
     * filters; it returns null when the active category chip cannot match this view type, and
     * reLoadDate turns null into an empty list. It runs on the executor thread.
     */
    public Cursor setData() {
        String[] projection = new String[] {
                FileColumns._ID,
                FileColumns.DATA,
        };
        // quotes are doubled so the keyword stays inside the SQL string literal
        String keyWord = mKeyWord != null ? mKeyWord.replace("'", "''") : null;
        Uri uri = MediaStore.Files.getContentUri("external");
        // Default pattern: the path must start with mCurrentDir and contain the keyword somewhere
        // after it, e.g. dir "/sdcard/DCIM" and keyword "cat" give _data LIKE '/sdcard/DCIM%cat%'
        // COLLATE NOCASE, which also matches folder names. reLoadDate later narrows this to file
        // names.
        String selection = FileColumns.DATA + " LIKE '" + mCurrentDir.replace("'", "''") + "%"
                + keyWord + "%' COLLATE NOCASE";
        Cursor cursor = null;
        switch (mViewType) {
            case VIEW_PICTURE:
                // Uses the images collection but keeps the path-prefix selection from above.
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
            case VIEW_ALBUM:
            case VIEW_ALL_PICTURE:
                // A category chip for another media kind means this view can hold no match, so the
                // query is skipped entirely.
                if (mCurFilterType != null && mCurFilterType != mFilterImage) {
                    return null;
                }
                // Album and all-pictures views ignore mCurrentDir and match on the display name
                // only.
                selection = FileColumns.DISPLAY_NAME + " LIKE '%" + keyWord + "%' COLLATE NOCASE";
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
            case VIEW_MUSIC:
                if (mCurFilterType != null && mCurFilterType != mFilterMusic) {
                    return null;
                }
                selection = FileColumns.DISPLAY_NAME + " LIKE '%" + keyWord + "%' COLLATE NOCASE";
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            case VIEW_VIDEO:
            case VIEW_ALL_VIDEO:
            case VIEW_VIDEO_FOLDER:
                if (mCurFilterType != null && mCurFilterType != mFilterVideo) {
                    return null;
                }
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            case VIEW_FAV:
                // The trailing ')' closes the '(select' that opens setDisplayName. The recursive
                // CTE reverses _data and instr finds the first '/' in the reversed text: for
                // "/a/bc" the reversed text is "cb/a/", instr gives 3, the start is -2 and the
                // last two characters "bc" are taken. Favourites come from the app's own database,
                // so the mime suffix below is never applied to them.
                selection = setDisplayName + " LIKE '%" + keyWord + "%' COLLATE NOCASE)";
                return mDbHelper.queryFavForSearch(selection);
            case VIEW_DOC:
                if (mCurFilterType != null && mCurFilterType != mFilterDoc) {
                    return null;
                }
                // mCurrentDir is spliced in unquoted here, so for these view types the current_dir
                // extra is expected to be a SQL condition, joined by 'and' to the name match.
                selection = mCurrentDir + " and " + FileColumns.DISPLAY_NAME
                        + " LIKE '%" + keyWord + "%' COLLATE NOCASE";
                break;
            case VIEW_APK:
                if (mCurFilterType != null && mCurFilterType != mFilterApk) {
                    return null;
                }
                selection = mCurrentDir + " and " + FileColumns.DISPLAY_NAME
                        + " LIKE '%" + keyWord + "%' COLLATE NOCASE";
                break;
            case VIEW_ZIP:
                if (mCurFilterType != null && mCurFilterType != mFilterArchive) {
                    return null;
                }
                selection = mCurrentDir + " and " + FileColumns.DISPLAY_NAME
                        + " LIKE '%" + keyWord + "%' COLLATE NOCASE";
                break;
            default:
                selection = getDefaultSelection(selection);
                break;
        }
        // Restricts to names ending in the chip's text, e.g. a chip reading ".pdf" adds
        // DISPLAY_NAME LIKE '%.pdf'.
        if(mCurFilterMimeType != null) {
            selection += " AND "+FileColumns.DISPLAY_NAME
                + " LIKE '%" + mCurFilterMimeType.getText() +"'";
        }
        Log.d(TAG, "setData() selection=" + selection);

        // A failing query is only logged; the cursor stays null and the search shows no results.
        try {
            cursor = getContentResolver().query(uri, projection, selection,
                                null, null);
        } catch(Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "setData() mSearchDir=" + mCurrentDir + ", mKeyWord=" + mKeyWord);
        return cursor;
    }

    /**
     * Used for every view type that has no case of its own: ANDs a category condition onto the
     * path pattern. Images, audio and video use the MediaStore media_type column; documents, APKs
     * and archives take their condition from DataService.getCursorSelection.
     */
    private String getDefaultSelection(String selection) {
        if (mCurFilterType != null) {
            if (mCurFilterType == mFilterImage) {
                selection += " AND " + FileColumns.MEDIA_TYPE +
                        " = " + FileColumns.MEDIA_TYPE_IMAGE;
            } else if (mCurFilterType == mFilterMusic) {
                selection += " AND " + FileColumns.MEDIA_TYPE +
                        " = " + FileColumns.MEDIA_TYPE_AUDIO;
            } else if (mCurFilterType == mFilterVideo) {
                selection += " AND " + FileColumns.MEDIA_TYPE +
                        " = " + FileColumns.MEDIA_TYPE_VIDEO;
            } else if (mCurFilterType == mFilterDoc) {
                selection += " AND " + DataService.getCursorSelection(
                        this.getApplicationContext(), ViewType.VIEW_DOC);
            } else if (mCurFilterType == mFilterApk) {
                selection += " AND " + DataService.getCursorSelection(
                        this.getApplicationContext(), ViewType.VIEW_APK);
            } else if (mCurFilterType == mFilterArchive) {
                selection += " AND " + DataService.getCursorSelection(
                        this.getApplicationContext(), ViewType.VIEW_ZIP);
            }
        }
        if(mCurFilterMimeType != null) {
            selection += " AND "+FileColumns.DISPLAY_NAME
                + " LIKE '%" + mCurFilterMimeType.getText() +"'";
        }
        return selection;
    }

    /**
     * Turns the cursor into list rows keyed path, title, title_order and icon, and always closes
     * the cursor. A null or empty cursor yields an empty list.
     */
    private ArrayList<Map<String, ?>> reLoadDate(Cursor cursor, String newText) {
        ArrayList<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
        try {
            if (null == cursor || cursor.getCount() <= 0) {
                return data;
            }
            if (cursor.moveToFirst()) {
                String path;
                do {
                    int index = cursor.getColumnIndexOrThrow(FileColumns.DATA);
                    path = cursor.getString(index);
                    path = FileUtils.getSecurePath(path);

                    // The bare storage root row is left out of results.
                    if(!"/storage/emulated".equals(path)){
                        Map<String, Object> map = new HashMap<String, Object>();
                        File f = new File(path);
                        // Case-insensitive name check: the path pattern can match a keyword that
                        // appears only in a parent folder, so "/DCIM/cats/1.jpg" passes the query
                        // for "cat" but is dropped here.
                        if (f.getName().toLowerCase().contains(newText.toLowerCase())){
                            int file_icon = FileUtils.getDefaultIconDrawableId(path);
                            map.put("path", path);
                            map.put("title", f.getName());
                            map.put("title_order", f.getName());
                            map.put("icon",  file_icon);
                            // HashMap equality compares all four entries, so a path reported twice
                            // is added once; each check scans the whole list.
                            if (!data.contains(map)){
                                data.add(map);
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Cancels the previous search before queueing the new one, so only the latest keystroke's
     * search runs.
     */
    public ScheduledFuture<?> schedule(Runnable task, long delay) {
        if(searhcScheduledFuture != null) {
            searhcScheduledFuture.cancel(true);
        }
        return scheduledExecutor.schedule(task, delay, TimeUnit.MILLISECONDS);
    }

    @Override
    public void initContentView() {
        super.initTitleView(getString(R.string.search_hint), null, true, true, false);
        // Hides the title once the collapsing app bar shows no more than twice the action bar
        // height, unless selection mode needs it. E.g. height 200, offset -100 and bar 56 give 100
        // <= 112, so the title is hidden.
        mAppBarLy.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if(verticalOffset + appBarLayout.getHeight() <= getSupportActionBar().getHeight() * 2){
                    if(isSelectedMode()) {
                        updateTitleAlpha(1f);
                    } else {
                        updateTitleAlpha(0f);
                    }
                } else {
                    updateTitleAlpha(1f);
                }
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Without the root layout, the search content is not inflated at all.
        if (mRootCoordinatorLy == null) {
            Log.w(TAG, "initContentView, mRootCoordinatorLy is null !!!");
            return;
        }
        getLayoutInflater().inflate(R.layout.file_search, mRootCoordinatorLy, true);
    }

    private void updateTitleAlpha(float val) {
        if(mPrimaryTitle != null) {
            mPrimaryTitle.setAlpha(val);
        }
        if(mSecondaryTitle != null) {
            mSecondaryTitle.setAlpha(val);
        }
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        // The ViewType and current_dir extras select which source and scope setData and
        // SearchTipThread search; a missing ViewType falls back to VIEW_ALL below.
        ViewType viewType = (ViewType)intent.getSerializableExtra("ViewType");
        if (null != viewType) {
            mViewType = viewType;
        }
        Log.d(TAG, "onCreate viewType = " + viewType +
                " mViewType = " + mViewType);

        String dirPath = intent.getStringExtra("current_dir");
        if (null != dirPath) {
            mCurrentDir = dirPath;
        }
        Log.d(TAG, "onCreate dir = " + dirPath +
                " mCurrentDir = " + mCurrentDir);
        if (getIntent().getAction() != null && getIntent().getAction().equals(shortcutAction)){
            mViewType  = ViewType.VIEW_ALL;
        }
        if(mViewType == null){
            mViewType = ViewType.VIEW_ALL;
        }
        StatisticsInterface.sendEvent(
                        "event_click_search",
                        "event_click_search",
                        "StartSearchCategory",
                        mViewType.toString());
        mSearchContent = getIntent().getStringExtra("search_content");
        mSearchLoading = findViewById(R.id.search_view_loading);
        TextView loadingText = (TextView) mSearchLoading.findViewById(android.R.id.message);
        loadingText.setText(R.string.searching);

        // Must run before mSearchView is used below, since it looks the view up in mCustomView,
        // which setActionBarCustomView has to have inflated beforehand.
        initActionbar();
        mDbHelper = FileMgrDBHelper.getInstance();
        mListView = (MyRecyclerView) findViewById(R.id.search_view_list);
        mFilterRecyclerView = (MyRecyclerView) findViewById(R.id.search_filter_list);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(SearchActivity.this, 1);
        if (mListView != null) {
            mListView.setLayoutManager(gridLayoutManager);
        }

        // The results adapter is created here but only attached to the list by initSearchView;
        // until then the list shows mQueryAdapter's history.
        mAdapter = new SearchAdapter(R.layout.file_list_item);
        mSearchView.setOnBackClickListener(this);
        mQueryAdapter = new SearchSavedQueryAdapter(this);
        initSearchFilter();

        noFileLayout = (View) findViewById(R.id.no_file_layout);
        TextView noFileTipPort = (TextView) (noFileLayout.findViewById(R.id.no_file_layout_port)
                .findViewById(R.id.common_nodata_txt_bottom));
        TextView noFileTipLand = (TextView) (noFileLayout.findViewById(R.id.no_file_layout_land)
                .findViewById(R.id.common_nodata_txt_bottom));
        noFileTipPort.setText(R.string.no_results);
        noFileTipLand.setText(R.string.no_results);
        mAdapter.setOnItemLongClickListener(new FileListAdapter.OnItemLongClickListener() {

            @Override
            public void onItemLongClick(View view, int position) {
                StatisticsInterface.sendEvent(
                                        "event_click_search",
                                        "event_click_search",
                                        "search_data_operate",
                                        "ACTION_LONG_CLICK");
                Log.d(TAG, " get into longclick");
                // The first long press enters selection mode: the search field is swapped for the
                // select-all control and the pressed item becomes the first selection.
                if (!mAdapter.isSelectMode()) {
                    mSearchView.setVisibility(View.GONE);
                    View allSelect = (View) mCustomView.findViewById(R.id.iv_markall_selected);
                    allSelect.setVisibility(View.VISIBLE);
                    startActionMode();
                    String path = mAdapter.getFilePath(position);
                    Log.d(TAG, "path = " + path);
                    if (path == null) {
                        return;
                    }
                    handleSelect(path, view);
                    mAdapter.setLongClickItem(position);
                }
            }
        });
        mQueryAdapter.setOnItemClickListener(new SearchSavedQueryAdapter.OnItemClickListener() {

            @Override
            public void onQueryItemClick(String query) {
                // Picking a saved query swaps to the results adapter and searches for that text
                // right away.
                initSearchView();
                mSearchView.setQuery(query, false);
                showSearchTip(query);
            }

            @Override
            public void onClearItemClick() {
                clearSavedQueryView();
            }
        });

        mListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Any relayout, such as rotation or the keyboard resizing the list, drops the
                // long-press highlight.
                mAdapter.setLongClickItem(-1);
            }
        });

        // With no search_content extra, the screen opens on the query history; otherwise
        // initActionbar has already put the text into the search view.
        if (TextUtils.isEmpty(mSearchContent)) {
            initSavedQueryView();
        } else {
            initSearchView();
        }

        mAdapter.setOnItemClickListener(new FileListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                Log.d(TAG, "get into onItemClick()");
                StatisticsInterface.sendEvent(
                                        "event_click_search",
                                        "event_click_search",
                                        "search_data_operate",
                                        "ACTION_CLICK");
                if (mAdapter.isSelectMode()) {
                    String path = mAdapter.getFilePath(position);
                    Log.d(TAG, "path = " + path);
                    if (path == null) {
                        return;
                    }
                    handleSelect(path, view);
                } else {
                    // Opening a result is what records the keyword in the history; typing alone
                    // never saves it.
                    saveQuery();
                    String path = mAdapter.getFilePath(position);
                    Log.d(TAG, "path = " + path);
                    if (path == null) {
                        return;
                    }
                    File file = new File(path);
                    // Directories are opened in DirActivity and this screen finishes; files are
                    // opened in place.
                    if (file.isDirectory()) {
                        Log.e(TAG, "openFile() is Dir=" + path);
                        finish();
                        Intent intent = new Intent(SearchActivity.this, DirActivity.class);
                        intent.setAction(Intent.ACTION_RUN);
                        intent.putExtra("dir_path_init", path);
                        intent.putExtra(DirActivity.class.getName(), "");
                        startActivity(intent);
                    } else {
                        mIsClickFile = true;
                        openFile(path);
                    }
                }
            }
        });
        mListView.getSlidingSelectionUtils().setOnSlidingSelectionListener(new SlidingSelectionUtils.OnSlidingSelectionListener() {
            @Override
            public boolean getSelectedMode() {
                return mAdapter.isSelectMode();
            }

            @Override
            public boolean getSelectState(int position) {
                String path = mAdapter.getFilePath(position);
                // getSelectedItem here is the listener's own method, which returns the adapter's
                // selection list.
                if (this.getSelectedItem().contains(path)) {
                    return true;
                }
                return false;
            }

            @Override
            public void addSelectState(int position) {
                String path = mAdapter.getFilePath(position);
                mAdapter.addSelectItem(path);
            }

            @Override
            public void removeSelectState(int position) {
                String path = mAdapter.getFilePath(position);
                mAdapter.removeSelectItem(path);
            }

            @Override
            public void updateView() {
                updateActionModeTitle();
                updateActionModeMenu();
            }

            @Override
            public void setExpanded() {
                if(mAppBarLy != null) {
                    mAppBarLy.setExpanded(false, true);
                }
            }

            @Override
            public String getPath(int position) {
                return mAdapter.getFilePath(position);
            }

            @Override
            public ArrayList<String> getSelectedItem() {
                return mAdapter.getSelectList();
            }
        });
        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Scrolling hides the keyboard only when there are results, so it stays up over
                // the empty history or no-result view.
                if(mAdapter != null && mAdapter.getItemCount() > 0) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchView.getWindowToken(),0);
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent (MotionEvent ev){
                // Re-installs the list's touch listener on every dispatched event; returning false
                // leaves the touch for the list to handle normally.
                mListView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                                if(v instanceof RecyclerView) {
                                    if(mAdapter != null && mAdapter.getItemCount() > 0) {
                                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(),0);
                                    }
                                }
                            }
                            return false;
                        }
                    });
        return super.dispatchTouchEvent(ev);
    }


    private void initSearchFilter(){
        if (mFilterRecyclerView == null) {
            return;
        }
        mFilterTypeLayout = (LinearLayout) findViewById(R.id.search_filter_type_layout);
        mFilterLayoutManager = new LinearLayoutManager(this);
        mFilterLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mFilterRecyclerView.setLayoutManager(mFilterLayoutManager);

        mSearchFilterAdapter = new SearchFilterAdapter(this);
        mFilterRecyclerView.setAdapter(mSearchFilterAdapter);
        mSearchFilterAdapter.setOnItemClickListener(
                new SearchFilterAdapter.OnItemClickListener(){
                    @Override
                    public void onFilterItemClick(View v, int position) {
                        // Filters are frozen during selection mode, matching the dimming done by
                        // setFilterViewEnabled.
                        if (isSelectedMode()) {
                            return;
                        }
                        // The chip views are looked up on the first click because they only exist
                        // once the strip has been laid out.
                        initFilterView();
                        updateFilterTypeLayout(v, position);
                        startSearchWithFilter();
                    }
        });
    }

    /**
     * findViewByPosition returns null for chips not yet laid out or scrolled out of the strip; the
     * null checks let a later call fill in what an earlier one missed. A cached view that is later
     * recycled for another position is kept as it is.
     */
    private void initFilterView() {
        if (mFilterLayoutManager == null) {
            return;
        }
        if (mFilterImage == null) {
            mFilterImage = mFilterLayoutManager.findViewByPosition(FILER_PIC_INDEX);
        }

        if (mFilterMusic == null) {
            mFilterMusic = mFilterLayoutManager.findViewByPosition(FILER_AUDIO_INDEX);
        }

        if (mFilterVideo == null) {
            mFilterVideo = mFilterLayoutManager.findViewByPosition(FILER_VIDEO_INDEX);
        }

        if (mFilterDoc == null) {
            mFilterDoc = mFilterLayoutManager.findViewByPosition(FILER_DOC_INDEX);
        }

        if (mFilterApk == null) {
            mFilterApk = mFilterLayoutManager.findViewByPosition(FILER_APK_INDEX);
        }

        if (mFilterArchive == null) {
            mFilterArchive = mFilterLayoutManager.findViewByPosition(FILER_APK_INDEX + 1);
        }
    }

    /**
     * Shows the history adapter at once and loads its rows 100 ms later on the executor, replacing
     * any pending load. After shutdown the list stays on the adapter's current rows.
     */
    private void initSavedQueryView() {
        mListView.setAdapter(mQueryAdapter);
        super.updateTitleView(getString(R.string.search_hint), null, true, true, true);
        if (!scheduledExecutor.isShutdown()) {
            if(mGetSearchSavedQueryFuture != null) {
                mGetSearchSavedQueryFuture.cancel(true);
            }
            mGetSearchSavedQueryFuture = scheduledExecutor.schedule(new GetSearchSavedQueryThread(),
                    100, TimeUnit.MILLISECONDS);
        }
    }

    private void clearSavedQueryView() {
        mDbHelper.cleanSearchSavedQueryTable();
        mQueryAdapter.clearData();
    }

    private void initSearchView() {
        if (mListView != null) {
            mListView.setAdapter(mAdapter);
        }
    }

    private void saveQuery() {
        // Blank keywords and automated monkey test runs are never written to the history.
        if (!TextUtils.isEmpty(mKeyWord.trim()) && !ActivityManager.isUserAMonkey()) {
            mDbHelper.saveSearchQueryItem(mKeyWord);
        }
        Log.d(TAG, "saveQuery " + mKeyWord);
    }

    @Override
    public void updateOptionsMenu(Menu menu) {
        // The menu group for actions that need data is always hidden on this screen.
        menu.setGroupVisible(R.id.group_hide_when_no_data, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A new search_content replaces the field's text; an empty extra leaves the current query
        // as it is.
        mSearchContent = getIntent().getStringExtra("search_content");
        Log.d(TAG, "onNewIntent mSearchContent" + mSearchContent);
        if (!TextUtils.isEmpty(mSearchContent)) {
            mSearchView.setQuery(mSearchContent, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        doResume();
        if(mIsClickFile) {
            InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchView.getWindowToken(),0);
            mSearchView.clearFocus();
        }
    }

    private void doResume(){
        // The receiver is registered on every resume and removed in onPause. The file data scheme
        // is required because these media broadcasts carry file: URIs, and a filter with a scheme
        // matches only intents whose data uses it.
        IntentFilter f = new IntentFilter("android.intent.action.MEDIA_SCANNER_FINISHED");
        f.addAction("android.intent.action.MEDIA_UNMOUNTED");
        f.addAction("android.intent.action.MEDIA_MOUNTED");
        f.addDataScheme("file");
        getApplicationContext().registerReceiver(mScannerReceiver, f, Context.RECEIVER_EXPORTED);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(),0);
        // With permission already held, the current query is run again so files that changed while
        // the screen was in the background show up; otherwise the request ends in
        // onRequestPermissionsResult.
        if (ActivityUtils.checkAndRequestPermission(this)) {
            research();
        }
    }

    @Override
    protected void onActivityResult(int i, int i1, Intent intent) {
        super.onActivityResult(i, i1, intent);
        // Permission results that come back as an activity result under request code 500 are sent
        // to onRequestPermissionsResult. A null intent gives empty arrays, which that method
        // ignores.
        if (i == 500 && i1 == RESULT_OK) {
            String[] perms = new String[0];
            String[] permissionName = intent != null
                    ? intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")
                    : perms;
            int[] grantResults = new int[0];
            int[] permissionResult = intent != null
                    ? intent.getIntArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS")
                    : grantResults;
            onRequestPermissionsResult(i, permissionName, permissionResult);
        }
    }

    /**
     * Returns the parent folder only when exactly one item is selected, e.g. "/sdcard/a/b.txt"
     * gives "/sdcard/a"; for zero or several selections it returns null.
     */
    @Override
    public String getCurrentDir() {
        String currentDir = null;
        ArrayList<String> selectList = mAdapter.getSelectList();
        if(selectList.size() == 1) {
            String path = selectList.get(0);
            int index = path.lastIndexOf(File.separator);
            currentDir = path.substring(0, index);
        }
        return currentDir;
    }

    @Override
    public void onRequestPermissionsResult(
                int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 500: {
                if (grantResults != null && grantResults.length > 0) {
                    // A nonzero first result means the permission was denied, so the screen
                    // closes; when granted, the current query is searched again.
                    if(grantResults[0] != 0) {
                        finish();
                    } else {
                        research();
                    }
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Unregistering a receiver that was never registered throws, so the exception is
            // caught and logged.
            getApplicationContext().unregisterReceiver(mScannerReceiver);
        } catch (Exception e) {
            Log.e(TAG, "onPause() Exception ex=" + e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter.clearData();
        }
        if (searhcScheduledFuture != null){
            searhcScheduledFuture.cancel(true);
        }
        if (mGetSearchSavedQueryFuture != null) {
            mGetSearchSavedQueryFuture.cancel(true);
        }
        // shutdownNow stops queued searches and history loads; after this showSearchTip only shows
        // the empty view.
        if (scheduledExecutor != null) {
            scheduledExecutor.shutdownNow();
        }
        mIsClickFile = false;
        TaskAlertDialog.getInstance().release();
    }

    @Override
    public void setActionBarCustomView() {
        final LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mCustomView = inflater.inflate(R.layout.file_search_bar, null);
    }

    private void initActionbar() {

        mSearchView = (MySearchView) mCustomView.findViewById(R.id.search_view);
        // Expands the search field and attaches the listeners before any query text is set, so a
        // prefilled search_content goes through the same listeners as typing.
        mSearchView.onActionViewExpanded();
        mSearchView.setOnCloseListener(mOnCloseListener);
        mSearchView.setOnQueryTextListener(mOnQueryTextListener);
        // A 50 ms fade-in for the search field when the action bar appears.
        AnimationSet as = new AnimationSet(false);
        AlphaAnimation aa = new AlphaAnimation(0, 1);
        aa.setDuration(50);
        as.addAnimation(aa);
        mActionBar.setCustomView(mCustomView);
        mSearchView.setAnimation(as);
        mSearchView.setIconified(false);
        if (!TextUtils.isEmpty(mSearchContent)) {
            mSearchView.setQuery(mSearchContent, false);
        }
    }

    @Override
    public void doOnBackPressed(){
        // Back first leaves selection mode; only a second back clears the query, hides the
        // keyboard and leaves the screen.
        if(mAdapter.isSelectMode()) {
            leaveActionMode();
        } else {
            mSearchView.setQuery("", false);
            try{
                InputMethodManager imm =
                    (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearchView.getWindowToken(),0);
            } catch (Exception e){
                e.printStackTrace();
            }
            super.onBackPressed();
        }
    }

    @Override
    public void exitSelectionMode() {
        View customView = mActionBar.getCustomView();
        customView.setVisibility(View.VISIBLE);
        mSearchView.setVisibility(View.VISIBLE);
        View allSelect = mCustomView.findViewById(R.id.iv_markall_selected);
        allSelect.setVisibility(View.GONE);
        // Puts the last searched text back into the field, which was hidden during selection mode.
        mSearchView.setQuery(currentSearchTip,false);
        super.updateTitleView(getString(R.string.search_hint), null,
                true, true, true);
    }

    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }

    @Override
    public void onBackClicked() {
        doOnBackPressed();
    }

    /**
     * Always hides the no-result view first; when loading ends it shows it again only if the
     * adapter is empty. It posts to the UI thread because search tasks call it from the executor.
     */
    private void setLoading(final boolean val) {
        runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    hideNoFileLayout();
                    mSearchLoading.setVisibility(val ? View.VISIBLE : View.GONE);
                    if(!val){
                        if (mAdapter.getItemCount() > 0){
                            hideNoFileLayout();
                        } else {
                            showNoFileLayout();
                        }
                    }
                }
            });
    }

    private void research() {
        CharSequence newText = mSearchView.getQuery();
        Log.d(TAG, "research() key=" + newText);
        // Submits the current text again with submit set to true; an empty field starts nothing.
        if(newText.length() > 0) {
            mSearchView.setQuery(newText, true);
        }
    }

    @Override
    public void markAllPath() {
        if(mAdapter == null) {
            return;
        }
        setLoading(true);
        // Acts as a toggle: when every row is already selected, the selection is cleared instead.
        if(mAdapter.getSelectListSize() == mAdapter.getItemCount()){
            mAdapter.clearSelectList();
            updateActionModeTitle();
            updateActionModeMenu();
            mAdapter.notifyDataSetChanged();
            setLoading(false);
        } else {
            // The adapter's rows are copied on a worker thread, and the selections are then added
            // on the UI thread, where the adapter is read for redraw.
            new Thread() {
                @Override
                public void run() {
                    final ArrayList<Map<String, ?>> mapList = new ArrayList<Map<String, ?>>();
                    mapList.addAll(mAdapter.getData());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for(Map<String, ?> map : mapList) {
                                String path = (String) map.get("path");
                                mAdapter.addSelectItem(path);
                            }
                            updateActionModeTitle();
                            updateActionModeMenu();
                            mAdapter.notifyDataSetChanged();
                            setLoading(false);
                         }
                      });
                  }
            }.start();
        }
    }

    /**
     * Toggles one path in the selection and updates that row's check box directly, then refreshes
     * the action-mode title and menu.
     */
    private void handleSelect(String path, View view) {
        ArrayList<String> selectList = mAdapter.getSelectList();
        if (path != null) {
            if (selectList != null && selectList.contains(path)) {
                mAdapter.removeSelectItem(path);
                mAdapter.setCheckBoxVisibility(view, false);
            } else {
                mAdapter.addSelectItem(path);
                mAdapter.setCheckBoxVisibility(view, true);
            }
        } else {
            Log.e(TAG, "handleSelect() path is NULL!");
        }
        updateActionModeTitle();
        updateActionModeMenu();
    }

    @Override
    public void updateSelectedMode() {
        // Pairs with clearSelectedPath: one turns select mode on for the adapter and list and
        // disables the filters, the other reverses all three.
        mAdapter.setSelectMode(true);
        mAdapter.notifyDataSetChanged();
        if (mListView != null) {
            mListView.setSelectMode(true);
        }
        setFilterViewEnabled(false);
    }

    @Override
    public int getAdapterCount(){
        return mAdapter.getItemCount();
    }

    @Override
    public ArrayList<String> getSelectedItem() {
        if(mAdapter != null) {
            return mAdapter.getSelectList();
        } else {
            return new ArrayList<String>();
        }
    }

    @Override
    public int getSelectedDirNum() {
        return mAdapter.getSelectedDirNum();
    }

    @Override
    public int getSelectedDrmNum() {
        return mAdapter.getSelectedDrmNum();
    }

    @Override
    public int getSelectListSize() {
        if(mAdapter != null) {
            return mAdapter.getSelectListSize();
        } else {
            return super.getSelectListSize();
        }
    }

    @Override
    public void clearSelectedPath() {
        // The selection is cleared before select mode is turned off, so the redraw shows no
        // checked rows.
        mAdapter.clearSelectList();
        mAdapter.setSelectMode(false);
        mAdapter.notifyDataSetChanged();
        if (mListView != null) {
            mListView.setSelectMode(false);
        }
        setFilterViewEnabled(true);
    }

    @Override
    public boolean reloadListView() {
        // Runs the last search again after leaving selection mode, so changes from an operation on
        // the selected files appear.
        leaveActionMode();
        showSearchTip(currentSearchTip);
        return true;
    }

    @Override
    public void updateLayout(boolean verticalLayout){
        if(mListView == null) {
            return;
        }
        // In the vertical layout the list keeps bottom padding equal to the bottom bar so the last
        // row is not covered.
        if(verticalLayout) {
            mListView.setPadding(0, mListView.getPaddingTop(), 0, mBottomBarHeight);
        } else {
            mListView.setPadding(0, mListView.getPaddingTop(), 0, 0);
        }
    }

    private void updateFilterTypeLayout(View v, int position) {
        // Tapping the selected chip clears the category. Tapping another chip moves the selection,
        // and the old chip's sub-type row is removed first.
        if (v.isSelected()) {
            mCurFilterType = null;
            v.setSelected(false);
            hideFilterTypeLayout();
        } else {
            if(mCurFilterType != null){
                mCurFilterType.setSelected(false);
                hideFilterTypeLayout();
            }
            v.setSelected(true);
            mCurFilterType = v;
            // The APK chip has no sub-type row; each other chip inflates its own in
            // showFilterTypeLayout.
            if (position != FILER_APK_INDEX) {
                showFilterTypeLayout(position);
            }
        }
    }

    /**
     * Toggles a sub-type chip by view id; only one can be selected, and tapping the selected one
     * again clears the suffix filter.
     */
    private void updateFilterMimeTypeLayout(int id) {
        TextView tv = (TextView)findViewById(id);
        if (tv.isSelected()) {
            tv.setSelected(false);
            mCurFilterMimeType = null;
        } else {
            if (mCurFilterMimeType != null) {
                mCurFilterMimeType.setSelected(false);
            }
            mCurFilterMimeType = tv;
            tv.setSelected(true);
        }
    }

    View.OnClickListener mOnFilterMimeTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isSelectedMode()) {
                return;
            }
            updateFilterMimeTypeLayout(v.getId());
            startSearchWithFilter();
        }
    };

    private void hideFilterTypeLayout() {
        // removeAllViews discards the inflated sub-type chips, and with them any selection held by
        // mCurFilterMimeType's view.
        if (mFilterTypeLayout != null && mFilterTypeLayout.getVisibility() == View.VISIBLE) {
            mFilterTypeLayout.removeAllViews();
            mFilterTypeLayout.setVisibility(View.GONE);
        }
    }

    private void showFilterTypeLayout(int position) {
        if (mFilterTypeLayout == null) {
            return;
        }
        hideFilterTypeLayout();
        mFilterTypeLayout.setVisibility(View.VISIBLE);
        // A new category starts with no suffix filter, since the previous sub-type chips are being
        // replaced.
        mCurFilterMimeType = null;
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        if (position == FILER_PIC_INDEX) {
            inflater.inflate(R.layout.search_filter_type_image_layout, mFilterTypeLayout, true);
        } else if (position == FILER_AUDIO_INDEX) {
            inflater.inflate(R.layout.search_filter_type_music_layout, mFilterTypeLayout, true);
        } else if (position == FILER_VIDEO_INDEX) {
            inflater.inflate(R.layout.search_filter_type_video_layout, mFilterTypeLayout, true);
        } else if (position == FILER_DOC_INDEX) {
            inflater.inflate(R.layout.search_filter_type_doc_layout, mFilterTypeLayout, true);
        } else {
            inflater.inflate(R.layout.search_filter_type_archive_layout, mFilterTypeLayout, true);
        }
        // Each inflated child acts as a sub-type chip sharing one click listener, which tells them
        // apart by view id.
        for (int i = mFilterTypeLayout.getChildCount() - 1; i >= 0; i--) {
            mFilterTypeLayout.getChildAt(i).setOnClickListener(mOnFilterMimeTypeClickListener);
        }
    }

    private void startSearchWithFilter() {
        // With neither a category nor a keyword, and once a search has run, the screen goes back
        // to the history instead of listing every file.
        if(mCurFilterType == null && TextUtils.isEmpty(mKeyWord)) {
            if(searhcScheduledFuture != null){
                setLoading(false);
                hideNoFileLayout();
                initSavedQueryView();
                mAdapter.clearData();
                return;
            }
        }
        initSearchView();
        setLoading(true);
        showSearchTip(mKeyWord);
    }

    private void setFilterViewEnabled(boolean enabled) {
        // 0.26 alpha greys out the category chips and any visible sub-type chips during selection
        // mode.
        float alpha = enabled ? 1.0f : 0.26f;
        setFilterTypeViewAlpha(alpha);
        if (mFilterImage != null) {
            mFilterImage.setAlpha(alpha);
        }
        if (mFilterMusic != null) {
            mFilterMusic.setAlpha(alpha);
        }
        if (mFilterVideo != null) {
            mFilterVideo.setAlpha(alpha);
        }
        if (mFilterDoc != null) {
            mFilterDoc.setAlpha(alpha);
        }
        if (mFilterApk != null) {
            mFilterApk.setAlpha(alpha);
        }
        if (mFilterArchive != null) {
            mFilterArchive.setAlpha(alpha);
        }
    }

    private void setFilterTypeViewAlpha(float alpha) {
        if (mFilterTypeLayout == null || mFilterTypeLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        for (int i = mFilterTypeLayout.getChildCount() - 1; i >= 0; i--) {
            mFilterTypeLayout.getChildAt(i).setAlpha(alpha);
        }
    }

    private void hideNoFileLayout() {
        if (noFileLayout != null) {
            noFileLayout.setVisibility(View.GONE);
        }
    }

    private void showNoFileLayout() {
        if (noFileLayout != null) {
            noFileLayout.setVisibility(View.VISIBLE);
            // The empty view holds portrait and landscape variants; only the one for the current
            // orientation is shown, without its top text, and its animation is started.
            if (ViewUtils.getOrientationMode() == Configuration.ORIENTATION_LANDSCAPE) {
                if (noFileLayout.findViewById(R.id.no_file_layout_port) != null) {
                    noFileLayout.findViewById(R.id.no_file_layout_port).setVisibility(View.GONE);
                }
                if (noFileLayout.findViewById(R.id.no_file_layout_land) != null) {
                    noFileLayout.findViewById(R.id.no_file_layout_land).setVisibility(View.VISIBLE);
                    if (noFileLayout.findViewById(R.id.no_file_layout_land)
                            .findViewById(R.id.common_nodata_txt_top) != null) {
                        noFileLayout.findViewById(R.id.no_file_layout_land)
                                .findViewById(R.id.common_nodata_txt_top).setVisibility(View.GONE);
                    }
                }
            } else {
                if (noFileLayout.findViewById(R.id.no_file_layout_land) != null) {
                    noFileLayout.findViewById(R.id.no_file_layout_land).setVisibility(View.GONE);
                }
                if (noFileLayout.findViewById(R.id.no_file_layout_port) != null) {
                    noFileLayout.findViewById(R.id.no_file_layout_port).setVisibility(View.VISIBLE);
                    if (noFileLayout.findViewById(R.id.no_file_layout_port)
                            .findViewById(R.id.common_nodata_txt_top) != null) {
                        noFileLayout.findViewById(R.id.no_file_layout_port)
                                .findViewById(R.id.common_nodata_txt_top).setVisibility(View.GONE);
                    }
                }
            }
            ((LottieAnimationView) noFileLayout.findViewById(R.id.common_nodata_img))
                    .playAnimation();
        }
    }

    @Override
    public void updateNoFileLayout() {
        showNoFileLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After rotation the empty view is shown again so the variant for the new orientation
        // replaces the old one; this only happens when a search with a keyword or category
        // returned nothing.
        if ((!TextUtils.isEmpty(mKeyWord) || mCurFilterType != null)
                && mAdapter.getItemCount() == 0) {
            updateNoFileLayout();
        }
    }

    /**
     * One debounced search: it runs on the executor, gathers rows, then posts them to the adapter
     * with a result count in the title.
     */
    class SearchTipThread implements Runnable{
        ArrayList<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
        String newText;
        public SearchTipThread(String newText) {
            this.newText = newText;
        }

        @Override
        public void run() {
            // A task whose text is no longer the latest search does nothing; the same check runs
            // again on the UI thread, because typing can continue while the query runs.
            if(newText != null && newText.equals(currentSearchTip)) {
                Log.d(TAG,"onQueryTextChange() newText run ="+ newText);
                mAdapter.setKeyWord(newText);
                ArrayList<String> dirList = null;
                if(mViewType == ViewType.VIEW_DOWNLOAD) {
                    // For downloads, mCurrentDir holds a numeric category; an empty value becomes
                    // -1.
                    int category = (!TextUtils.isEmpty(mCurrentDir)) ?
                                    Integer.parseInt(mCurrentDir) : -1;
                    // The download-based view types search through DownloadUtils instead of
                    // MediaStore, each with its own category or directory set.
                    dirList = DownloadUtils.getInstance().getDownloadFiles(
                                        getApplicationContext(), category, newText);
                } else if(mViewType == ViewType.VIEW_WE_CHAT) {
                    dirList = DownloadUtils.getInstance().getDownloadFiles(
                                        getApplicationContext(), DownloadUtils.WE_CHAT_SUB_DIRS, newText);
                } else if(mViewType == ViewType.VIEW_QQ) {
                    dirList = DownloadUtils.getInstance().getDownloadFiles(
                                        getApplicationContext(), DownloadUtils.QQ_SUB_DIRS, newText);
                } else if(mViewType == ViewType.VIEW_SHARE) {
                    dirList = DownloadUtils.getInstance().getDownloadFiles(
                            getApplicationContext(), DownloadUtils.getInstance().getZTESharePath(), newText);
                } else {
                    Cursor cursor=setData();
                    data=reLoadDate(cursor, newText);
                }
                if (null != dirList && dirList.size() > 0){
                    for (String ss : dirList){
                        File file = new File(ss);
                        // Listed paths that no longer exist on disk are skipped; rows use the same
                        // keys and duplicate check as reLoadDate.
                        if (file.exists()){
                            int file_icon = FileUtils.getDefaultIconDrawableId(ss);
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("path", ss);
                            map.put("title", file.getName());
                            map.put("title_order", file.getName());
                            map.put("icon",  file_icon);
                            if (!data.contains(map)){
                                data.add(map);
                            }
                        }
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have been closed while the query ran, so nothing is
                        // touched then.
                        if (isDestroyed() || isFinishing()) {
                            return;
                        }
                        if(newText != null && newText.equals(currentSearchTip)) {
                            mAdapter.addData(data);
                            int size = data.size();
                            String title = getString(R.string.search_hint);
                            String summary = getString(R.string.no_match);
                            if(size > 0) {
                                // The summary reports the match count, or the no-match text when
                                // the list is empty.
                                summary = getString(R.string.number_of_files_found, data.size());
                            }
                            SearchActivity.super.updateTitleView(title, summary, true, true, true);
                        }
                        // Loading ends even when the result was stale, so the spinner does not
                        // stay up; the newer task redraws when it finishes.
                        setLoading(false);
                     }
                });
            }
        }
    }

    /**
     * Reads the stored query history on the executor thread and hands it to mQueryAdapter on the
     * UI thread, skipping the handoff if the activity is closing.
     */
    class GetSearchSavedQueryThread implements Runnable{
        ArrayList<String> savedQuery = new ArrayList<String>();

        @Override
        public void run() {
            savedQuery.addAll(mDbHelper.getSearchSavedQuery());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed() || isFinishing()) {
                        return;
                    }
                    mQueryAdapter.addData(savedQuery);
                }
            });

        }
    }

    /**
     * Any media scan-finished, mount or unmount broadcast runs the current query again; a mount
     * also shows the spinner first, since newly mounted storage can add matches.
     */
    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive() action=" + action);
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                setLoading(true);
            }
            research();
        }
    };
}
