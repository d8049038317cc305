/*
 * Browses one directory at a time beneath the phone, SD and USB storage roots and shows its
 * entries in either a list or a grid. The same screen also serves as a destination or file picker
 * for copy, move, extract, compress, attach and change-compress-path flows, chosen by the int in
 * the "_mode" extra. Every reload goes through the reflashData overloads into syncFillData, which
 * runs FillDataTask off the UI thread and pushes the sorted paths into whichever FileAdapter is
 * visible. The selection lives in mYanked, with folder, file and forward-lock counters kept by
 * yank_file and unyank_file and shown in action mode by updateActionBar. The static mMenuAction
 * drives menu layout, which entries the loader keeps, and what Done and Cancel do.
 */
package zte.com.cn.filer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.drm.DrmManagerClient;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zte.com.cn.filer.domain.FileListViewHolder;
import zte.com.cn.filer.service.CategoryScanService;
import zte.com.cn.filer.service.StorageService;
import zte.com.cn.filer.utils.FileSyncFiller;
import zte.com.cn.filer.utils.FileSyncFilter;
import zte.com.cn.filer.utils.FilerSorter;
import zte.com.cn.filer.utils.SearchDateUtil;
import zte.com.cn.filer.utils.ThumbnailLoader;
import zte.com.cn.filer.utils.UIConfig;
import zte.com.cn.filer.utils.UnZip;
import zte.com.cn.filer.utils.ZipCompress;

/**
 * 展示文件列表
 */
public class FilerListActivity extends Activity implements
        SearchView.OnQueryTextListener, SearchView.OnCloseListener, ActionMode.Callback {

    /**
     * Intent extra key read once in onCreate. Its int value is one of the MODE_ constants below
     * and decides which flow the screen starts in. onCreate also accepts the value 11, written
     * there as MODE_EXTRACT + 7.
     */
    public static final String EXTR_MODE = "_mode";

    /**
     * Opens with the "_file" path already selected and starts action mode straight away. showPos
     * comes from EXTR_POS so the first load scrolls back to where the caller was.
     */
    public static final int MODE_YANK = 0;

    public static final int MODE_COPY = 1;

    public static final int MODE_MOVE = 2;

    public static final int MODE_OPEN = 3;

    public static final int MODE_EXTRACT = 4;

    /**
     * Picking a download directory. Done stores curDir in DownLoadAlert.downloadFilepath,
     * broadcasts the app's force-finish action and closes this screen.
     */
    public static final int MODE_ATTACH = 5;

    public static final int MODE_COMPRESS = 6;

    public static final int MODE_ATTACH_PATH = 7;

    /**
     * Picking one file. A tap on a file returns its Uri, its directory and its name as the
     * activity result instead of opening the file, and long press selection is switched off.
     */
    public static final int MODE_ATTACH_FILE = 8;

    /**
     * Picking an output directory for compression. The chosen path, or a cancel flag, goes back in
     * a result intent. Directories listed in EXTR_FILES are hidden so a source cannot become its
     * own target.
     */
    public static final int MODE_CHANGE_COMPRESS_PATH = 10;

    /**
     * Path extra. Depending on the mode it names the single source file, the directory to start
     * in, or the archive to extract. onCreate mostly reads it through the same literal "_file".
     */
    public static final String EXTR_FILE = "_file";

    /**
     * List of selected absolute paths, used when EXTR_SINGLE is false. It replaces mYanked as a
     * whole rather than being merged into it.
     */
    public static final String EXTR_FILES = "_files";

    /**
     * Adapter position to scroll to after the first load. Only the copy, move and yank modes
     * honour it; the other modes scroll to the top.
     */
    public static final String EXTR_POS = "_position";

    public static final String EXTR_CURDIR = "_curDir";

    /**
     * Defaults to true when absent, which makes onCreate read one path from "_file" instead of the
     * EXTR_FILES list.
     */
    public static final String EXTR_SINGLE = "_single";

    /**
     * In open mode, true expands the search view on the first window focus and swaps the
     * action-bar layout for the search layout.
     */
    public static final String EXTR_FILTER = "_req_filter";

    /**
     * When true, launchSearch passes FilerActivity.rootUsbName as the search root instead of
     * curDir. The flag is also forwarded to FileSyncFilter on every filter run. A submitted query
     * clears it.
     */
    public static final String EXTR_GLOBAL_SEARCH = "_global_search";

    /**
     * Built by compressFile. MENU_ATTACH_PATH is only ever set from this dialog's onChoosePath
     * callback, so whenever that action is current the field is non-null. The fill filter and the
     * Done and Cancel handlers rely on that.
     */
    private CompressAlert compressAlert = null;

    /**
     * Scroll position to restore. It is seeded from EXTR_POS and saved as the last visible row in
     * onPause. Reload callbacks set it back to 0, or to a path's index in fileList.
     */
    int showPos = 0;

    /**
     * Fallback source array handed to FileSystem.copy or FileSystem.move when Paste is pressed
     * with an empty mYanked.
     */
    String[] mCopyMoveSrc;

    /**
     * Selection size, folders plus files, written by updateActionBar. startActionMode compares it
     * with getDirNum to pick the select-all icon.
     */
    int mFileTotalNum = 0;

    /**
     * -1 until onCreate copies EXTR_MODE into it. onWindowFocusChanged rewrites it to MODE_ATTACH
     * after handling mode 11, so that branch runs only once.
     */
    private int viewMode = -1;

    String inputFilePath;

    /**
     * Selected files that are DRM-protected and forward-locked. Any nonzero value blocks sharing,
     * just as a selected folder does.
     */
    private int mForwardLockFileNum = 0;

    private int mFolderNum = 0;

    private int mFileNum = 0;

    /**
     * Active search type. type_name means free text matched against names. Any other value means
     * the query holds a date-range string from SearchDateUtil and nameSearch becomes false.
     */
    private int queryType = R.id.type_name;

    /**
     * Breadcrumb entry that leaves this screen for the category tab: picking it sets
     * UIConfig.tab_idx to 0 and finishes.
     */
    private String catPath = "/cat";

    /**
     * Directory shown now. syncFillData overwrites it with every load and copies it into
     * UIConfig.globalCurDir. The copy/move Paste action uses it as the target.
     */
    private String curDir = "/storage";

    /**
     * Zip name chosen in the compress dialog before path picking began. It is passed back to
     * compressAlert.show when Done or Cancel ends MENU_ATTACH_PATH, so the dialog reopens with the
     * same name.
     */
    private String compressDefaultValue = null;

    /**
     * Trimmed search text. An empty value means no filtering. FileAdapter also uses it to
     * highlight matches in names.
     */
    private String mSearchString = "";

    private ActionMode actionMode;

    /**
     * Archive to extract, or the last file acted on from the More menu. UnZip reads it when Done
     * is pressed in MENU_EXTRACT, and mode 11 opens the chooser for it.
     */
    private File curFile = null;

    /**
     * True while multi-select is active. Rows then show check boxes, and a tap toggles selection
     * instead of opening the entry.
     */
    private boolean isSelectedMode = false;

    /**
     * Passed to ThumbnailLoader on every request. Fling and touch scrolling set it so loads are
     * deferred, and the idle state clears it and loads the visible rows.
     */
    private boolean isScrolling = false;

    /**
     * True while the list serves as a destination picker. Check boxes, the empty-folder message
     * and image, and the storage and exit options are hidden. updateOptionMenuItemState sets it to
     * the opposite of its state argument.
     */
    private boolean isChooseMode = false;

    /**
     * Whether menu items are enabled. initalMenuItemState recomputes it from fileList being
     * non-empty (except in attach-file mode), so values set elsewhere only last until its next
     * run.
     */
    private boolean menuEnable = true;

    /**
     * Set at the end of onCreateOptionsMenu. Before that, initalMenuItemState does nothing, and
     * FillDataTask's worker waits on this flag.
     */
    private boolean menuInit = false;

    private boolean mkdirEnable = true;

    /**
     * True while the search view is attached to the window. It changes the row text and the menu
     * layout, and it makes onDirItemClick clear the query.
     */
    private boolean isSearchMode = false;

    /**
     * Guards leaveActionMode against running twice, since finishing the action mode calls back
     * into it through onDestroyActionMode.
     */
    private boolean mActionModeStarted = false;

    /**
     * True when every entry counted by getDirNum is selected. The select-all button uses it to
     * decide between unmarking everything and markAll.
     */
    private boolean mMarkedAll = false;

    /**
     * Passed to the delete dialog as its recursive flag.
     */
    private boolean mRecursiveDelete = true;

    private Button mSearchChooseBtn;

    private SearchView mSearchView;

    /**
     * Exactly one of the show-dot and hide-dot options is visible, depending on
     * FilerActivity.showDot. The flag is static, so the choice is shared with other screens.
     */
    private MenuItem hideDotOption;

    private MenuItem showDotOption;

    private MenuItem sortOption;

    private MenuItem mkdirOption;

    private MenuItem mkdirAction;

    private MenuItem cancelOption;

    private MenuItem doneOption;

    private MenuItem searchOption;

    private MenuItem searchAction;

    private MenuItem multSelectOption;

    private MenuItem storageOption;

    private MenuItem exitOption;

    private MenuItem viewByOption;

    /**
     * Adapter behind the ListView. mGridAdapter backs the GridView. Only the one that matches
     * isShowList is kept current.
     */
    private FileAdapter mListAdapter;

    private FileAdapter mGridAdapter;

    private View moreOptionsView;

    private View mSearchActionView;

    private View mSelectAllButton;

    private View mkdirActionView;

    private ImageView mSelectionButton;

    /**
     * Empty-state text. listShow compares its current text with the no-SD and search-empty strings
     * to decide whether the empty-folder image and the loading mask go away.
     */
    private TextView tv_nofiles;

    private ImageView iv_empty_folder;

    /**
     * Formatted "selected N" text, rebuilt by updateActionBar and shown on the action-mode count
     * button.
     */
    private String mTitleSelectedMessage;

    /**
     * Modal loading overlay for directory loads, sorting and markAll. Cancelling it only sets
     * stopMark, which markAll's worker polls.
     */
    private LoadingMask mask;

    private View customView;

    /**
     * Set on the first window focus. Until then onResume does not reload, and fileLoading and
     * configureTitleBar skip the menu updates.
     */
    private boolean isCreated = false;

    /**
     * Action-bar button showing the current path. configureTitleBar recreates it on every call.
     * Tapping it opens the breadcrumb popup built from pathArray.
     */
    public Button mOrderMenuButton;

    /**
     * Local copy of the global UIConfig.isShowList, chosen in the view-by dialog. Every helper
     * that touches the list or the grid branches on it.
     */
    private boolean isShowList = true;

    private ListView fileListView;

    private GridView fileGridView;

    /**
     * True while the search text is non-empty. In that state every reflashData overload reruns the
     * search instead of reloading the directory.
     */
    private boolean isFilterMode = false;

    private boolean reqFilter = false;

    private boolean searchGlobal = false;

    /**
     * Unfiltered, sorted result of the last directory load. syncFillData clears it at once, and
     * FillDataTask replaces the whole list object when it finishes.
     */
    private List<String> fileList = new ArrayList<String>();

    /**
     * Working copy for sorting, so that a background sort never touches the adapter's live list.
     */
    private List<String> filterFileList;

    /**
     * Breadcrumb entries, root first, rebuilt by initPathArray on each load and shown by
     * FilePathAdapter.
     */
    private ArrayList<File> pathArray = new ArrayList<File>();

    /**
     * Selected absolute paths, each kept only once by yank_file. In copy, move, compress and
     * change-path flows it holds the source paths while the user navigates to a destination.
     */
    private ArrayList<String> mYanked = new ArrayList<String>();

    /**
     * Items that initalMenuItemState enables or disables together, rebuilt on each
     * onPrepareOptionsMenu.
     */
    private List<MenuItem> menuList = new ArrayList<MenuItem>();

    /**
     * First visible row per directory path. It is saved for the parent when entering a subfolder
     * and read back when returning by Back or the breadcrumb popup.
     */
    private Map<String, Integer> posMap = new HashMap<String, Integer>();

    /**
     * Lets only one load run at a time. syncFillData ignores calls while it is set, and
     * FillDataTask clears it at the very end of onPostExecute.
     */
    private boolean isFillDataRunning = false;

    /**
     * Cancel flag for markAll's background loop, set from the mask's cancel listener and reset
     * before and after each run.
     */
    private boolean stopMark = false;

    /**
     * Forwarded to FileSyncFilter as its name-search flag. onQueryTextChange sets it from
     * queryType.
     */
    private boolean nameSearch = true;

    private static final String TAG = "FilerListActivity";

    /** 根据名称排序 **/
    public static int SORT_BY_NAME = 0;

    /** 根据大小排序 **/
    public static int SORT_BY_SIZE = 1;

    /** 根据类型排序 **/
    public static int SORT_BY_TYPE = 2;

    /** 根据修改时间排序 **/
    public static int SORT_BY_MODIFY = 3;

    /** 默认命令 **/
    public static final int MENU_DEFAULT = 0;

    /** 复制命令 **/
    public static final int MENU_COPY = 1;

    /** 剪切命令 **/
    public static final int MENU_MOVE = 2;

    /** 删除命令 **/
    public static final int MENU_DELETE = 3;

    /** 分享命令 **/
    public static final int MENU_SHARE = 4;

    /** 解压命令 **/
    public static final int MENU_EXTRACT = 5;

    /**
     * Action while choosing where the zip goes, after the compress dialog's choose-path step.
     * Loads hide files and any directory the dialog reports through containDir.
     */
    public static final int MENU_ATTACH_PATH = 6;

    /**
     * Action for MODE_ATTACH. The list shows directories only, and Done accepts curDir as the
     * download folder.
     */
    public static final int MENU_ATTACH = 7;

    /**
     * Action for MODE_ATTACH_FILE. configAttachMenu hides every option except Cancel.
     */
    public static final int MENU_ATTACH_FILE = 9;

    /** 压缩命令 **/
    public static final int MENU_COMPRESS = 8;

    /**
     * Action for MODE_CHANGE_COMPRESS_PATH. Loads show directories only, leaving out those in
     * mYanked.
     */
    public static final int MENU_CHANGE_COMPRESS_PATH = 10;

    public static final int MENU_EXTRACT_PRE = 11;

    /**
     * Messages from FileSyncFilter to queryHandler: clear the list, add one match (its path is
     * msg.obj), and the search has ended.
     */
    public static final int MSG_SET_LIST_ZERO = 4097;

    public static final int MSG_SYNC_FILTER_FIND = 4098;

    public static final int MSG_SYNC_FILTER_END = 4099;

    /**
     * Static, so it is shared by every instance of this activity and outlives it. onCreate resets
     * it before applying the mode, and onDestroy resets it after copy, move or extract.
     */
    public static int mMenuAction;

    /**
     * Created during field setup on the UI thread, so it handles filter results there. Matches
     * arrive one message at a time and are appended to whichever adapter is visible.
     */
    private Handler queryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_LIST_ZERO:
                    List<String> list = new ArrayList<String>();
                    setData(list);
                    break;
                case MSG_SYNC_FILTER_FIND:
                    addData(msg.obj.toString());
                    break;
                case MSG_SYNC_FILTER_END:
                    // With isFilter true, listShow checks the adapter's data rather than fileList.
                    // The empty message therefore appears only when no FIND message added a path.
                    listShow(getString(R.string.search_empty), true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shared by the list and the grid. Fling stops thumbnail loading. When scrolling settles,
     * thumbnails are loaded for the rows on screen only.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_FLING: {
                    isScrolling = true;
                    ThumbnailLoader.INSTANCE.stopLoad();
                    break;
                }
                case SCROLL_STATE_IDLE: {
                    isScrolling = false;

                    // load thumbnails for the rows now on screen
                    int first = view.getFirstVisiblePosition();
                    // getChildCount counts only the attached row views, so child i shows adapter
                    // position first + i. The size check stops at the end of the data, for example
                    // when a filter has just shrunk it.
                    int end = view.getChildCount();

                    for (int i = 0;
                            i < end && first + i < getData().size();
                            i++) {
                        View v = view.getChildAt(i);
                        File file = new File(getData().get(first + i));
                        FileListViewHolder holder = (FileListViewHolder) v.getTag();

                        // Rows without a holder are skipped.
                        if (holder != null) {
                            Drawable cache = ThumbnailLoader.INSTANCE.loadDrawable(isScrolling,
                                    file, holder.mime, FilerListActivity.this, isShowList, false);
                            // A null drawable means no thumbnail is ready, so the generic icon for
                            // the file type is set in its place.
                            if (cache == null) {
                                holder.mime.setImageResource(Filer
                                        .getDrawable(FilerListActivity.this, file));
                            } else {
                                holder.mime.setImageDrawable(cache);
                            }
                        }
                    }
                    break;
                }
                case SCROLL_STATE_TOUCH_SCROLL: {
                    isScrolling = true;
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Reads the launch mode, prepares the selection and flags, and starts the first load. It also
     * registers the storage-change receiver and disables menus when the start directory lies on an
     * unmounted card.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_list);

        // Cancelling the mask only raises stopMark. Directory loads ignore it; only markAll's
        // worker polls it.
        mask = new LoadingMask(this);
        mask.setCanceledOnTouchOutside(false);
        mask.setCancelListener(new LoadingMask.CancelListener() {
            @Override
            public void cancel() {
                stopMark = true;
            }
        });
        // The shared static action is reset before the mode switch, so state left by an earlier
        // instance cannot change this screen's menus or filter.
        mMenuAction = MENU_DEFAULT;

        isShowList = UIConfig.isShowList;

        fileListView = (ListView) findViewById(R.id.file_list);
        fileGridView = (GridView) findViewById(R.id.file_grid);

        tv_nofiles = (TextView) findViewById(R.id.file_noitem);
        iv_empty_folder = (ImageView) findViewById(R.id.file_empty_folder);

        // The launching intent must carry extras, because getExtras returns null when it has none.
        Bundle extr = getIntent().getExtras();
        viewMode = extr.getInt(EXTR_MODE);
        curDir = extr.getString(EXTR_CURDIR);
        // A missing flag counts as a single selection.
        boolean isSingle = extr.getBoolean(EXTR_SINGLE, true);

        boolean showCompAlert = true;

        // Each mode sets some of mYanked, curDir, curFile and mMenuAction. Copy, move, extract,
        // change-path and download-path also set isChooseMode, so the list becomes a destination
        // picker.
        switch (viewMode) {
            // yank_file adds the path and its counters, and updateActionBar(true) then opens
            // action mode even though nothing was tapped.
            case MODE_YANK:
                inputFilePath = extr.getString("_file");
                showPos = extr.getInt(EXTR_POS);
                if (inputFilePath != null) {
                    yank_file(new File(inputFilePath));
                }
                updateActionBar(true);
                break;
            case MODE_COPY:
                if (isSingle) {
                    inputFilePath = extr.getString("_file");
                    if (inputFilePath != null) {
                        mYanked.add(inputFilePath);
                    }
                } else {
                    // For a multi-selection, "_file" carries the directory to start in, with
                    // curDir as the fallback, and EXTR_FILES replaces mYanked.
                    curDir = extr.getString("_file", curDir);
                    mYanked = extr.getStringArrayList(EXTR_FILES);
                }
                showPos = extr.getInt(EXTR_POS);
                mMenuAction = MENU_COPY;
                isChooseMode = true;
                break;

            case MODE_MOVE:
                if (isSingle) {
                    inputFilePath = extr.getString("_file");
                    if (inputFilePath != null) {
                        mYanked.add(inputFilePath);
                    }
                } else {
                    curDir = extr.getString("_file", curDir);
                    mYanked = extr.getStringArrayList(EXTR_FILES);
                }
                showPos = extr.getInt(EXTR_POS);
                mMenuAction = MENU_MOVE;
                isChooseMode = true;
                break;
            // Open mode treats "_file" as the directory to show and reads the search flags used by
            // configureTitleBar and onWindowFocusChanged.
            case MODE_OPEN:
                curDir = extr.getString("_file");
                reqFilter = extr.getBoolean(EXTR_FILTER, false);
                searchGlobal = extr.getBoolean(EXTR_GLOBAL_SEARCH, false);
                break;
            // curFile is the archive and curDir stays as given. Because MENU_EXTRACT is set, the
            // fill filter hides files and only directories can be picked as the target.
            case MODE_EXTRACT:
                inputFilePath = extr.getString("_file");
                showPos = 0;
                curFile = new File(inputFilePath);
                mMenuAction = MENU_EXTRACT;
                isChooseMode = true;
                updateActionBar(false);
                Toast.makeText(this, R.string.dest_directory_toast, Toast.LENGTH_SHORT).show();
                break;
            case MODE_ATTACH:
                mMenuAction = MENU_ATTACH;
                isChooseMode = true;
                curDir = extr.getString("_file", curDir);
                break;
            // Compress mode keeps isChooseMode false. The showCompAlert extra, default true, is
            // read only for a single path. False makes onCreate skip straight to path choosing.
            case MODE_COMPRESS:
                if (isSingle) {
                    inputFilePath = extr.getString("_file");
                    if (inputFilePath != null) {
                        mYanked.add(inputFilePath);
                    }
                    showCompAlert = extr.getBoolean("showCompAlert", true);
                } else {
                    curDir = extr.getString("_file", curDir);
                    mYanked = extr.getStringArrayList(EXTR_FILES);
                }
                showPos = 0;
                mMenuAction = MENU_COMPRESS;
                break;
            case MODE_ATTACH_FILE:
                mMenuAction = MENU_ATTACH_FILE;
                curDir = extr.getString(EXTR_FILE, curDir);
                break;
            case MODE_CHANGE_COMPRESS_PATH:
                mMenuAction = MENU_CHANGE_COMPRESS_PATH;
                curDir = extr.getString(EXTR_FILE, curDir);
                mYanked = extr.getStringArrayList(EXTR_FILES);
                isChooseMode = true;
                break;
            // Value 11. The archive is stored here but the chooser is not started yet;
            // onWindowFocusChanged opens it on first focus and then changes viewMode.
            case MODE_EXTRACT + 7:
                inputFilePath = extr.getString("_file");
                showPos = 0;
                curFile = new File(inputFilePath);
                mMenuAction = MENU_DEFAULT;
                break;
            default:
                break;
        }

        // Both adapters are created and attached, but setData, getData and the other helpers only
        // touch the one that matches isShowList.
        mListAdapter = new FileAdapter(true);
        fileListView.setOnScrollListener(mOnScrollListener);
        fileListView.setAdapter(mListAdapter);

        mGridAdapter = new FileAdapter(false);
        fileGridView.setOnScrollListener(mOnScrollListener);
        fileGridView.setAdapter(mGridAdapter);

        // First load. The mask shows at once, and the callback restores the caller's position for
        // copy, move and yank, or scrolls to the top otherwise.
        fileLoading(true);
        syncFillData(curDir, new FileSyncFiller.FillCallback() {
            @Override
            public void onDone() {
                if (viewMode == MODE_COPY || viewMode == MODE_MOVE || viewMode == MODE_YANK) {
                    setSelection(showPos);
                } else {
                    setSelection(0);
                }
            }
        });
        // Runs before the first window focus, so only the path button and the title are set up and
        // the menu layout is left alone.
        configureTitleBar(null);

        // The app's own storage-change action, registered as not exported to other apps and
        // unregistered in onDestroy.
        IntentFilter f = new IntentFilter();
        f.addAction("talletia.com.cn.filer.sdcardchange");
        registerReceiver(sdStorageReceiver, f, Context.RECEIVER_NOT_EXPORTED);

        // Menus start disabled when the start directory is on an unmounted SD card or USB drive.
        // The prefix test needs the separator, so a sibling name such as the SD tag followed by
        // "2" does not match.
        if (curDir.equals(StorageService.SD_PATH_TAG)
                || curDir.startsWith(StorageService.SD_PATH_TAG + File.separator)) {
            if (!StorageService.sdMounted) {
                menuEnable = false;
                mkdirEnable = false;
            }

        }

        if (curDir.equals(StorageService.UDISK_PATH_TAG)
                || curDir.startsWith(StorageService.UDISK_PATH_TAG + File.separator)) {
            if (!StorageService.otgMounted) {
                menuEnable = false;
                mkdirEnable = false;
            }
        }

        // The column count follows the current orientation. onConfigurationChanged repeats this
        // after a rotation.
        setGridColoums();

        // The dialog is built right away. With showCompAlert false, choosePath then runs at once
        // and hands control to onChoosePath.
        if (viewMode == MODE_COMPRESS) {
            compressFile();
            if (!showCompAlert) {
                compressAlert.choosePath();
            }
        }
    }

    /**
     * Unregisters the receiver. After copy, move or extract it also resets the static action, the
     * selection and the menus, so the next screen does not inherit the picking state.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(sdStorageReceiver);
        if (mMenuAction == MENU_COPY || mMenuAction == MENU_MOVE
                || mMenuAction == MENU_EXTRACT) {
            mMenuAction = MENU_DEFAULT;
            unmarkAll();
            configureTitleBar(null);
            leaveActionMode();
            menuEnable = true;
            mkdirEnable = true;
            initalMenuItemState();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Saves the last visible row, not the first, as the position to restore.
        showPos = getLastVisiblePos();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // A new DrmManagerClient is stored in the static Filer.drmClient on every resume, after
        // the previous one is released.
        if (Filer.drmClient != null) {
            Filer.drmClient.release();
        }
        Filer.drmClient = new DrmManagerClient(this);
        // Reloads only after the first focus and when no load is running. This picks up changes
        // made while paused; the keepPos overload leaves the scroll position alone.
        if (isCreated && !isFillDataRunning) {
            reflashData(curDir, true);
        }
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        setGridColoums();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Other orientation values, such as undefined, keep the current column count.
     */
    private void setGridColoums() {
        int type = getResources().getConfiguration().orientation;
        if (type == Configuration.ORIENTATION_LANDSCAPE) {
            fileGridView.setNumColumns(UIConfig.LANDSCAPE_GRID_SIZE);
        } else if (type == Configuration.ORIENTATION_PORTRAIT) {
            fileGridView.setNumColumns(UIConfig.PORTRAIT_GRID_SIZE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Request 5 is the extract chooser, and request 0 is the search screen started by
            // launchSearch. Other codes are passed on untouched.
            if (requestCode == 5) {
                // When noSelectPath is true the chooser supplies extractPath and the list jumps
                // there. Otherwise this screen becomes the target picker in MENU_EXTRACT, with
                // curFile as the archive.
                boolean isSelectPath = data.getBooleanExtra("noSelectPath", false);
                if (isSelectPath) {
                    curDir = data.getStringExtra("extractPath");
                    reflashData(curDir);
                    configureTitleBar(null);
                } else {
                    mMenuAction = MENU_EXTRACT;
                    updateActionBar(false);
                    invalidateFiles();
                    Toast.makeText(this, R.string.dest_directory_toast, Toast.LENGTH_SHORT).show();

                }
            } else if (requestCode == 0) {
                // A search result carrying the choose action is forwarded unchanged as this
                // screen's result, and the screen closes.
                String action = data.getAction();
                if (action != null && action.equals("talletia.com.cn.filer.choose")) {
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options, menu);

        MenuItem item = menu.findItem(R.id.options_menu_search);
        // Collapsing the search item clears an active filter through an empty query, so the full
        // listing returns, and the new-folder action shows again.
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if (isFilterMode) {
                    mSearchView.setQuery("", false);
                }
                mkdirAction.setVisible(true);
                return true;
            }
        });
        View v = item.getActionView();

        mSearchView = (SearchView) v.findViewById(R.id.sv_search);
        initalSearchView(mSearchView);

        mSearchChooseBtn = (Button) v.findViewById(R.id.btn_search_type);

        // The popup switches between name search and date ranges. Name search makes the field
        // editable and empties it. A date item puts its range string into a read-only field, and
        // setQuery fires onQueryTextChange, which runs the filter.
        mSearchChooseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchTypeContextMenu contextMenu = new SearchTypeContextMenu(FilerListActivity.this,
                        mSearchChooseBtn);
                PopupMenu popupMenu = contextMenu.createPopup();
                contextMenu.setMenuItemClickListener(new SearchTypeContextMenu.MenuItemClickListener() {
                    @Override
                    public boolean menuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.type_name:
                                mSearchView.setIconifiedByDefault(false);
                                queryType = R.id.type_name;
                                UIConfig.setSearchViewEditable(mSearchView, true);
                                mSearchChooseBtn.setText(R.string.menu_searchctx_name);
                                mSearchView.setQuery("", false);
                                break;
                            // The date header entry does nothing by itself. Only the actual range
                            // entries reach the default branch.
                            case R.id.type_date:
                                break;

                            default:
                                mSearchView.setIconifiedByDefault(true);
                                queryType = R.id.type_date;
                                UIConfig.setSearchViewEditable(mSearchView, false);
                                mSearchChooseBtn.setText(R.string.menu_searchctx_date);
                                mSearchView.setQuery(SearchDateUtil.getDateString(item
                                        .getItemId()), false);
                                break;
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
        });

        // Both action views get custom click handlers that route through actionItemClick rather
        // than onOptionsItemSelected.
        mSearchActionView = menu.findItem(R.id.action_menu_search).getActionView();
        UIConfig.bindActionMenuItem(mSearchActionView, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionItemClick(R.id.action_menu_search);
            }
        }, R.string.search_memu, R.drawable.ic_menu_search_holo_light);

        mkdirActionView = menu.findItem(R.id.action_menu_mkdir).getActionView();
        UIConfig.bindActionMenuItem(mkdirActionView, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionItemClick(R.id.action_menu_mkdir);
            }
        }, R.string.new_directory, R.drawable.ic_menu_newdirectory_holo_light);

        // FillDataTask's worker waits for this flag before returning. This lets onPostExecute's
        // initalMenuItemState find every item.
        menuInit = true;
        return true;
    }

    /**
     * Looks up every item again on each prepare and rebuilds menuList, then lets
     * initalMenuItemState decide visibility and enabled state.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        searchAction = menu.findItem(R.id.action_menu_search);
        mkdirAction = menu.findItem(R.id.action_menu_mkdir);

        searchOption = menu.findItem(R.id.options_menu_search);
        cancelOption = menu.findItem(R.id.options_menu_cancel);
        doneOption = menu.findItem(R.id.options_menu_done);
        mkdirOption = menu.findItem(R.id.options_menu_mkdir);
        sortOption = menu.findItem(R.id.options_menu_sort);

        viewByOption = menu.findItem(R.id.options_menu_viewby);

        // Exactly one dot-file toggle is shown: the one that would flip the current static showDot
        // value.
        showDotOption = menu.findItem(R.id.options_menu_showdotfile);
        showDotOption.setVisible(!FilerActivity.showDot);
        hideDotOption = menu.findItem(R.id.options_menu_hidedotfile);
        hideDotOption.setVisible(FilerActivity.showDot);
        multSelectOption = menu.findItem(R.id.options_menu_select);
        storageOption = menu.findItem(R.id.options_menu_storage);
        storageOption.setVisible(true);
        exitOption = menu.findItem(R.id.options_menu_exit);
        exitOption.setVisible(true);

        menuList.clear();
        menuList.add(searchAction);
        menuList.add(mkdirAction);
        menuList.add(searchOption);
        menuList.add(mkdirOption);
        menuList.add(sortOption);
        menuList.add(showDotOption);
        menuList.add(hideDotOption);
        menuList.add(multSelectOption);
        menuList.add(viewByOption);
        initalMenuItemState();

        return true;
    }

    /**
     * state true selects the browsing layout and state false the picking layout, with Done and
     * Cancel. In search mode the search entries are hidden whatever the state. Choose mode hides
     * storage and exit.
     */
    private void updateOptionMenuItemState(boolean state) {
        // 更改多选按钮的under actionbar状态
        isChooseMode = !state;
        // Picking actions whose Done means "use this folder" get the Done title, and copy or move
        // gets Paste.
        if (mMenuAction == MENU_EXTRACT || mMenuAction == MENU_ATTACH_PATH
                || mMenuAction == MENU_ATTACH || mMenuAction == MENU_CHANGE_COMPRESS_PATH) {
            doneOption.setTitle(R.string.done);
        } else {
            doneOption.setTitle(R.string.paste);
        }
        multSelectOption.setVisible(state);
        mkdirAction.setVisible(state);

        doneOption.setVisible(!state);
        cancelOption.setVisible(!state);
        mkdirOption.setVisible(!state);
        storageOption.setVisible(!state);
        if (isSearchMode) {
            searchOption.setVisible(false);
            mkdirOption.setVisible(true);
            collapseSearchView();
            searchAction.setVisible(false);
            mkdirAction.setVisible(false);
        } else {
            // In the picking layout the search option moves into the overflow and the search
            // action view leaves the bar.
            searchOption.setVisible(state ? false : true);
            if (!state) {
                collapseSearchView();
            }
            mkdirAction.setVisible(state);
            searchAction.setVisible(state);

        }

        // if is choose mode (copy , extract , etc ) dosen't show storage
        // settings and exit
        if (isChooseMode) {
            storageOption.setVisible(false);
            exitOption.setVisible(false);
        }
    }

    /**
     * Handles the bar and overflow options. Done and Cancel branch on mMenuAction, because the
     * same two options end every picking flow.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Up is turned into a Back key press, so onKeyDown either climbs one directory or
            // closes the screen.
            case android.R.id.home:
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                handled = true;
                break;
            case R.id.options_menu_cancel:
                // Attach-type flows and change-path end the screen here; change-path returns a
                // result with the cancelChoose flag set.
                if (mMenuAction == MENU_ATTACH) {
                    sendBroadcast(new Intent("talletia.com.cn.filer.forcefinish"));
                    finish();
                    handled = true;
                    break;
                } else if (mMenuAction == MENU_ATTACH_FILE) {
                    sendBroadcast(new Intent("talletia.com.cn.filer.forcestop"));
                    finish();
                    handled = true;
                    break;
                } else if (mMenuAction == MENU_CHANGE_COMPRESS_PATH) {
                    Intent intent = new Intent("talletia.com.cn.filer.choose");
                    Bundle bundle = new Bundle();
                    bundle.putInt("ResultActionFlag", MODE_CHANGE_COMPRESS_PATH);
                    bundle.putBoolean("cancelChoose",true);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK,intent);
                    finish();
                    handled = true;
                    break;

                } else if (mMenuAction == MENU_ATTACH_PATH) {
                    // The compress dialog reopens with the earlier name and last path, and the
                    // list returns to that path. The code below then also runs.
                    compressAlert.show(compressDefaultValue, compressAlert.getlastPath());
                    mMenuAction = MENU_DEFAULT;
                    unmarkAll();
                    curDir = compressAlert.getlastPath();
                    reflashData(curDir);
                    configureTitleBar(null);
                    leaveActionMode();
                    initalMenuItemState();
                }
                // The nested checks close the screen when curDir is on SD, USB or phone storage
                // that is no longer available. Otherwise selection and action are reset and the
                // directory reloads at the same first visible row.
                if ((!curDir.equals(StorageService.SD_PATH_TAG) &&
                        !curDir.startsWith(StorageService.SD_PATH_TAG + File.separator))
                        || StorageService.sdMounted) {
                    if ((!curDir.equals(StorageService.UDISK_PATH_TAG) &&
                            !curDir.startsWith(StorageService.UDISK_PATH_TAG + File.separator))
                            || StorageService.otgMounted) {
                        if ((!curDir.equals(StorageService.PHONE_PATH_TAG) &&
                                !curDir.startsWith(StorageService.PHONE_PATH_TAG + File.separator))
                                || StorageService.havePhoneStorage) {
                            mMenuAction = MENU_DEFAULT;
                            isChooseMode = false;
                            unmarkAll();
                            reflashData(curDir, getFirstVisiblePos());
                            configureTitleBar(null);
                            leaveActionMode();
                            initalMenuItemState();
                            dataSetChange();

                        } else {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    } else {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                } else {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                handled = true;
                break;
            case R.id.options_menu_done:
                // Clears FilerActivity's static picking state before the action-specific work, for
                // all Done branches.
                FilerActivity.isChooseMode = false;
                FilerActivity.menuAction = MENU_DEFAULT;
                if (mMenuAction == MENU_COPY) {
                    final AlertLog log = new AlertLog(FilerListActivity.this,
                            R.string.copying_fail,
                            R.string.copy_title, R.drawable.ic_menu_copy_holo_light);

                    log.setDoneListener(new AlertLog.DoneListener() {
                        @Override
                        public void done() {
                            mMenuAction = MENU_DEFAULT;
                            configureTitleBar(null);
                            unmarkAllAfterCopy();
                            leaveActionMode();
                            menuEnable = true;
                            initalMenuItemState();
                            sendBroadcast(new Intent("talletia.com.cn.filer.mediaCateScan"));
                        }
                    });

                    // Sources are the current selection, or mCopyMoveSrc when the selection is
                    // empty. The target is always curDir.
                    if (mYanked.size() > 0) {
                        FileSystem.copy(FilerListActivity.this, log, mYanked
                                .toArray(new String[0]),
                                new File(curDir));
                    } else {
                        FileSystem.copy(FilerListActivity.this, log, mCopyMoveSrc, new File(curDir));
                    }
                } else if (mMenuAction == MENU_MOVE) {
                    final AlertLog log = new AlertLog(FilerListActivity.this,
                            R.string.moving_fail,
                            R.string.move_title, R.drawable.ic_menu_move_holo_light);

                    log.setDoneListener(new AlertLog.DoneListener() {
                        @Override
                        public void done() {
                            mMenuAction = MENU_DEFAULT;
                            configureTitleBar(null);
                            unmarkAllAfterCopy();
                            leaveActionMode();
                            menuEnable = true;
                            initalMenuItemState();
                            sendBroadcast(new Intent("talletia.com.cn.filer.mediaCateScan"));
                        }
                    });

                    if (mYanked.size() > 0) {
                        FileSystem.move(FilerListActivity.this, log, mYanked.toArray(new String[0]),
                                new File(curDir));
                    } else {
                        FileSystem.move(FilerListActivity.this, log, mCopyMoveSrc, new File(curDir));
                    }
                } else if (mMenuAction == MENU_EXTRACT) {
                    // UnZip extracts curFile into curDir. On completion a success toast appears
                    // only if the log was not cancelled and holds no failures, then the action is
                    // reset and the list reloads.
                    final AlertLog log = new AlertLog(FilerListActivity.this,
                            R.string.extract_failed, R.string.extract_title,
                            R.drawable.ic_menu_compress_holo_light);
                    log.setDoneListener(new AlertLog.DoneListener() {
                        @Override
                        public void done() {
                            if (!log.isCancelled() && !log.haveFailMessage()) {
                                Toast.makeText(FilerListActivity.this, R.string.extract_file_success,
                                        Toast.LENGTH_LONG).show();
                            }
                            mMenuAction = MENU_DEFAULT;
                            configureTitleBar(null);
                            reflashData(curDir);

                        }
                    });
                    new UnZip(FilerListActivity.this, log, curFile.getAbsolutePath(),
                            curDir);
                } else if (mMenuAction == MENU_ATTACH_PATH) {
                    // curDir becomes the zip's output directory, passed back to the dialog
                    // together with the kept name.
                    if (compressAlert != null) {
                        compressAlert.show(compressDefaultValue, curDir);
                        mMenuAction = MENU_DEFAULT;
                        unmarkAll();
                        configureTitleBar(null);
                        leaveActionMode();
                        initalMenuItemState();
                    }
                } else if (mMenuAction == MENU_ATTACH) {
                    // The path is accepted when it lies under the media-file tag or the SD card is
                    // mounted. Otherwise a toast is shown and break leaves the switch before
                    // handled is set, so the method returns false.
                    if (curDir.startsWith(StorageService.mediaFileTag)
                            || StorageService.sdMounted) {
                        DownLoadAlert.downloadFilepath = curDir;
                        sendBroadcast(new Intent("talletia.com.cn.filer.forcefinish"));
                        finish();
                    } else {
                        Toast.makeText(FilerListActivity.this, R.string.download_invaild_path,
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                } else if (mMenuAction == MENU_CHANGE_COMPRESS_PATH) {
                    // The chosen directory goes back in a result intent with the change-path flag
                    // and cancelChoose set to false.
                    Intent intent = new Intent("talletia.com.cn.filer.choose");
                    Bundle bundle = new Bundle();
                    bundle.putInt("ResultActionFlag", MODE_CHANGE_COMPRESS_PATH);
                    bundle.putString("ChoosePath", curDir);
                    bundle.putBoolean("cancelChoose",false);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK,intent);
                    finish();
                }
                handled = true;
                break;

            case R.id.options_menu_mkdir:
                makeNewDirectory();
                handled = true;
                break;
            case R.id.options_menu_viewby:
                showViewByDialog();
                handled = true;
                break;
            case R.id.options_menu_sort:
                showSortDialog();
                handled = true;
                break;
            // showDot is static and is read by the fill filter, markAll and getDirNum, so the
            // reload applies it at once.
            case R.id.options_menu_showdotfile:
                FilerActivity.showDot = true;
                reflashData(curDir);
                menuEnable = true;
                initalMenuItemState();
                handled = true;
                break;
            case R.id.options_menu_hidedotfile:
                FilerActivity.showDot = false;
                reflashData(curDir);
                menuEnable = true;
                initalMenuItemState();
                handled = true;
                break;
            // Enters multi-select without any selection. The adapter redraws first so check boxes
            // appear.
            case R.id.options_menu_select:
                isSelectedMode = true;
                dataSetChange();
                startActionMode();
                handled = true;
                break;
            case R.id.options_menu_storage:
                // Opens the system storage settings screen.
                Intent storageSettingsIntent = new Intent("android.settings.MEMORY_CARD_SETTINGS");
                startActivity(storageSettingsIntent);
                handled = true;
                break;
            // Broadcasts the app's force-stop action before closing.
            case R.id.options_menu_exit:
                sendBroadcast(new Intent("talletia.com.cn.filer.forcestop"));
                finish();
                handled = true;
                break;
            default:
                break;
        }

        return handled;
    }

    /**
     * Recomputes visibility and enabled state of every option from mMenuAction, isChooseMode,
     * isSearchMode and fileList. It is a no-op until the menu exists. Attach-file mode hides
     * everything except Cancel.
     */
    private void initalMenuItemState() {
        if (menuInit) {
            if (mMenuAction == MENU_ATTACH_FILE) {
                configAttachMenu();
            } else {
                multSelectOption.setVisible(true);
                viewByOption.setVisible(true);
                searchOption.setVisible(!isSearchMode);
                storageOption.setVisible(true);
                exitOption.setVisible(true);

                // Picking layout: no multi-select, Done and Cancel shown, and new folder moved
                // into the overflow. Storage and exit are hidden only when isChooseMode is also
                // set.
                if (mMenuAction == MENU_COPY || mMenuAction == MENU_MOVE
                        || mMenuAction == MENU_EXTRACT || mMenuAction == MENU_ATTACH
                        || mMenuAction == MENU_ATTACH_PATH
                        || mMenuAction == MENU_CHANGE_COMPRESS_PATH) {
                    multSelectOption.setVisible(false);
                    if (isChooseMode) {
                        storageOption.setVisible(false);
                        exitOption.setVisible(false);
                    }
                    if (mMenuAction == MENU_EXTRACT || mMenuAction == MENU_ATTACH
                            || mMenuAction == MENU_ATTACH_PATH
                            || mMenuAction == MENU_CHANGE_COMPRESS_PATH) {
                        doneOption.setTitle(R.string.done);
                    } else {
                        doneOption.setTitle(R.string.paste);
                    }
                    cancelOption.setVisible(true);
                    mkdirAction.setVisible(false);
                    searchAction.setVisible(false);
                    mkdirOption.setVisible(true);

                    // Done is disabled while curDir lies on an unmounted SD card or USB drive, so
                    // nothing can be pasted or extracted there.
                    if ((!curDir.equals(StorageService.SD_PATH_TAG) &&
                            !curDir.startsWith(StorageService.SD_PATH_TAG + File.separator))
                            || StorageService.sdMounted) {
                        if ((!curDir.equals(StorageService.UDISK_PATH_TAG) &&
                                !curDir.startsWith(StorageService.UDISK_PATH_TAG + File.separator))
                                || StorageService.otgMounted) {
                            doneOption.setEnabled(true);
                        } else {
                            doneOption.setEnabled(false);
                        }
                    } else {
                        doneOption.setEnabled(false);
                    }

                } else {
                    // Browsing layout: search and new-folder actions sit in the bar, and the Done,
                    // Cancel and overflow copies are hidden.
                    if (mMenuAction == MENU_ATTACH_FILE) {
                        multSelectOption.setVisible(false);
                    } else {
                        multSelectOption.setVisible(true);
                    }
                    searchAction.setVisible(!isSearchMode);
                    mkdirAction.setVisible(true);
                    cancelOption.setVisible(false);
                    doneOption.setVisible(false);
                    searchOption.setVisible(false);
                    mkdirOption.setVisible(false);
                }
                // An empty directory disables every item in menuList. For example, entering an
                // empty folder greys out search, sort and multi-select. Values set by callers are
                // replaced here.
                menuEnable = fileList.size() > 0 ? true : false;

                for (MenuItem menu : menuList) {
                    menu.setEnabled(menuEnable);
                }
                if (menuEnable) {
                    UIConfig.setBindMenuItem(searchAction,
                            R.drawable.ic_menu_search_holo_light, menuEnable);
                    UIConfig.setBindMenuItem(mkdirAction,
                            R.drawable.ic_menu_newdirectory_holo_light, menuEnable);

                } else {
                    // When disabled, search always gets the grey icon. The new-folder icon turns
                    // grey only when storage is available and mkdirEnable is false; on an
                    // unmounted SD or USB path it keeps its normal icon.
                    UIConfig.setBindGreyMenuItem(searchAction,
                            R.drawable.ic_menu_search_disabled, menuEnable);
                    if ((!curDir.equals(StorageService.SD_PATH_TAG) &&
                            !curDir.startsWith(StorageService.SD_PATH_TAG + File.separator))
                            || StorageService.sdMounted) {
                        if ((!curDir.equals(StorageService.UDISK_PATH_TAG) &&
                                !curDir.startsWith(StorageService.UDISK_PATH_TAG + File.separator))
                                || StorageService.otgMounted) {
                            if (!mkdirEnable) {
                                UIConfig.setBindGreyMenuItem(mkdirAction,
                                        R.drawable.ic_menu_newdirectory_disabled, menuEnable);
                            }
                        } else {
                            UIConfig.setBindMenuItem(mkdirAction,
                                    R.drawable.ic_menu_newdirectory_holo_light, menuEnable);
                        }
                    } else {
                        UIConfig.setBindMenuItem(mkdirAction,
                                R.drawable.ic_menu_newdirectory_holo_light, menuEnable);
                    }
                }
                // The new-folder action is shown exactly when the search action is, whatever the
                // branches above decided.
                mkdirAction.setVisible(searchAction.isVisible());

            }
        }

    }

    /**
     * Attach-file flow: Cancel is the only option left, so the user can only pick a file or back
     * out.
     */
    private void configAttachMenu() {
        cancelOption.setVisible(true);
        searchAction.setVisible(false);
        mkdirAction.setVisible(false);
        searchOption.setVisible(false);
        doneOption.setVisible(false);
        mkdirOption.setVisible(false);
        sortOption.setVisible(false);
        showDotOption.setVisible(false);
        hideDotOption.setVisible(false);
        multSelectOption.setVisible(false);
        storageOption.setVisible(false);
        exitOption.setVisible(false);
        viewByOption.setVisible(false);

    }

    private boolean mActionBarBoolean;

    /**
     * Rebuilds the custom action-bar view on every call: a new path button with its click handler
     * and path text. With reqFilter the search layout replaces it. After first focus it also
     * switches the menu layout by action. title only sets the activity title.
     */
    private boolean configureTitleBar(String title) {

        mActionBarBoolean = getWindow().hasFeature(Window.FEATURE_ACTION_BAR);
        ActionBar actionBar = null;
        if (mActionBarBoolean) {
            actionBar = getActionBar();
        }
        setHomeDiaplsy(actionBar);

        View mTitleActionBar = LayoutInflater.from(this).inflate(R.layout.action_mode_main, null);
        mOrderMenuButton = (Button) mTitleActionBar.findViewById(R.id.order_menu);
        mOrderMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                createPathPopupWindow();
            }
        });
        File f = new File(curDir);
        // A failure while labelling the path is logged, and the bar is still installed.
        try {
            setActionBarPathTitle(f);
        } catch (Exception e) {
            Log.e(TAG, "file path null", e);
        }
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                    ActionBar.DISPLAY_SHOW_CUSTOM);
            if (reqFilter) {
                actionBar.setIcon(R.drawable.icon_null);
                mTitleActionBar = LayoutInflater.from(this)
                        .inflate(R.layout.search_actionbar_view, null);
            }
            actionBar.setCustomView(mTitleActionBar, layoutParams);
        }

        // Copy, move, extract, attach-path and change-path get the picking layout. Other actions
        // get the browsing layout once the menu items exist.
        if (isCreated) {
            if (mMenuAction == MENU_COPY || mMenuAction == MENU_MOVE
                    || mMenuAction == MENU_EXTRACT || mMenuAction == MENU_ATTACH_PATH
                    || mMenuAction == MENU_CHANGE_COMPRESS_PATH) {
                updateOptionMenuItemState(false);
            } else if (searchOption != null) {
                updateOptionMenuItemState(true);
            }
        }

        if (title != null) {
            setTitle(title);
        } else {
            setTitle(getString(R.string.app_name));
        }
        return true;
    }

    /**
     * Storage roots show their descriptive names. Deeper paths go through getRelativePath; for
     * example the SD tag followed by "/Music" shows the SD description followed by "/Music".
     * Trailing spaces pad the button text.
     */
    public void setActionBarPathTitle(File f) {
        if (f.getAbsolutePath().equals(StorageService.SD_PATH_TAG)) {
            mOrderMenuButton.setText(getString(UIConfig.rootSdcardDescription) + "    ");
        } else if (f.getAbsolutePath().equals(StorageService.PHONE_PATH_TAG)) {
            mOrderMenuButton.setText(getString(UIConfig.rootPhoneDescription) + "    ");
        } else if (f.getAbsolutePath().equals(StorageService.UDISK_PATH_TAG)) {
            mOrderMenuButton.setText(getString(UIConfig.rootUsbDescription) + "    ");
        } else {
            mOrderMenuButton.setText(getRelativePath(f.getAbsolutePath()) + "    ");
            Log.i(TAG, getRelativePath(f.getAbsolutePath()) + "");
        }
    }

    /**
     * create action mode
     */
    public ActionMode startActionMode() {
        // Starts selection mode with this activity as callback and installs a custom view with the
        // count button and select-all toggle. The icon compares the selection size with getDirNum,
        // which counts the directory again, or the filtered rows.
        Log.d(TAG, "startActionMode");
        mActionModeStarted = true;
        isSelectedMode = true;

        actionMode = startActionMode(FilerListActivity.this);
        customView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.action_mode, null);

        final Button mSelectMenuButton = (Button) customView.findViewById(R.id.selection_menu);
        mSelectAllButton = customView.findViewById(R.id.selectall_icon_text);
        mSelectionButton = (ImageView) customView.findViewById(R.id.selection_all);
        if (mFileTotalNum == getDirNum(new File(curDir))) {
            mSelectionButton
                    .setImageResource(UIConfig.isGreenTheme ? R.drawable.menu_markall_selected_light
                            : R.drawable.menu_markall_selected_light_com);
        } else {
            mSelectionButton
                    .setImageResource(UIConfig.isGreenTheme ? R.drawable.menu_markall_light
                            : R.drawable.menu_markall_light_com);
        }
        // When everything is marked, the selection is cleared and the count text reset. Otherwise
        // markAll selects everything in the background, and the icon is switched to the marked
        // state at once.
        mSelectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMarkedAll) {
                    isSelectedMode = true;
                    unmarkAll();
                    dataSetChange();
                    mSelectMenuButton.setText(R.string.select_button_title);
                    updateActionBar(true);
                } else {
                    markAll();
                    mSelectionButton
                            .setImageResource(UIConfig.isGreenTheme ? R.drawable.
                                    menu_markall_selected_light
                                    : R.drawable.menu_markall_selected_light_com);
                }
            }

        });
        // With nothing selected the button shows the plain title instead of "selected 0".
        if (mFolderNum + mFileNum == 0) {
            mSelectMenuButton.setText(R.string.select_button_title);
        } else {
            mSelectMenuButton.setText(mTitleSelectedMessage);
        }

        actionMode.setCustomView(customView);
        return actionMode;
    }

    /**
     * Does nothing unless action mode is open. The flag is cleared first, because
     * actionMode.finish calls onDestroyActionMode, which comes back here. In copy, move, extract
     * and attach-path flows the selection is kept, since it holds the sources.
     */
    private void leaveActionMode() {
        if (mActionModeStarted) {
            mActionModeStarted = false;
            isSelectedMode = false;
            if (mMenuAction == MENU_COPY || mMenuAction == MENU_MOVE
                    || mMenuAction == MENU_EXTRACT || mMenuAction == MENU_ATTACH_PATH) {
                // if copy or move, only menuAction status changed
                Log.e(TAG, "copy or move");
            } else {
                mYanked.clear();

                mFileNum = 0;
                mFolderNum = 0;
                mForwardLockFileNum = 0;
                mMenuAction = MENU_DEFAULT;
                mMarkedAll = false;
            }
            invalidateFiles();
            if (actionMode != null) {
                actionMode.finish();
            }
        }
    }

    /**
     * Inflates the operations menu of the selection mode.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Items are only inflated here. Their custom views and grey states are set in
        // updateActionMode, through onPrepareActionMode.
        mode.getMenuInflater().inflate(R.menu.operation, menu);
        return true;
    }

    /**
     * Binds each action item's custom view to onActionItemClicked. With nothing selected all five
     * are greyed. Share is greyed when a folder or a forward-locked file is in the selection.
     */
    private void updateActionMode(ActionMode mode) {
        if (mode != null) {
            Menu menu = mode.getMenu();
            final MenuItem optionDelete = menu.findItem(R.id.options_menu_delete);
            final MenuItem optionShare = menu.findItem(R.id.options_menu_share);
            final MenuItem optionCopy = menu.findItem(R.id.options_menu_copy);
            final MenuItem optionMove = menu.findItem(R.id.options_menu_move);
            final MenuItem optionMore = menu.findItem(R.id.options_menu_more);

            UIConfig.bindActionMenuItem(FilerListActivity.this, optionDelete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onActionItemClicked(mode, optionDelete);
                }
            }, R.string.delete, R.drawable.ic_menu_delete_holo_light);
            UIConfig.bindActionMenuItem(FilerListActivity.this, optionShare, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onActionItemClicked(mode, optionShare);
                }
            }, R.string.share, R.drawable.ic_menu_share_holo_light);
            UIConfig.bindActionMenuItem(FilerListActivity.this, optionCopy, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onActionItemClicked(mode, optionCopy);
                }
            }, R.string.copy, R.drawable.ic_menu_copy_holo_light);
            UIConfig.bindActionMenuItem(FilerListActivity.this, optionMove, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onActionItemClicked(mode, optionMove);
                }
            }, R.string.move, R.drawable.ic_menu_move_holo_light);
            UIConfig.bindActionMenuItem(FilerListActivity.this, optionMore, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onActionItemClicked(mode, optionMore);
                }
            }, R.string.more, R.drawable.ic_menu_moreoverflow_normal_holo_light);

            moreOptionsView = optionMore.getActionView();

            // A selection containing any folder or forward-locked file cannot be shared, which
            // matches the check in the share handler.
            if (mYanked != null && mYanked.size() > 0) {
                if (mFolderNum > 0 || mForwardLockFileNum > 0) {
                    UIConfig.setBindGreyMenuItem(optionShare,
                            R.drawable.ic_menu_share_holo_light_disabled, true);
                }
            } else {
                UIConfig.setBindGreyMenuItem(optionDelete,
                        R.drawable.ic_menu_delete_holo_light_disabled, false);
                UIConfig.setBindGreyMenuItem(optionShare,
                        R.drawable.ic_menu_share_holo_light_disabled, false);
                UIConfig.setBindGreyMenuItem(optionCopy,
                        R.drawable.ic_menu_copy_holo_light_disabled, false);
                UIConfig.setBindGreyMenuItem(optionMove,
                        R.drawable.ic_menu_move_holo_light_disabled, false);
                UIConfig.setBindGreyMenuItem(optionMore,
                        R.drawable.ic_menu_moreoverflow_normal_holo_light_disable, false);
            }
            // Covers a selection of files only in which at least one is forward-locked.
            if (mFolderNum == 0) {
                if (mForwardLockFileNum > 0) {
                    UIConfig.setBindGreyMenuItem(optionShare,
                            R.drawable.ic_menu_share_holo_light_disabled, false);

                }
            }

        }
    }

    /**
     * Central refresh after any selection change. It recounts, syncs the select-all icon and
     * mMarkedAll, drops paths that no longer exist, then starts, updates or leaves action mode.
     * canStart lets an empty selection still open action mode. Picking actions leave action mode
     * and switch the menus.
     */
    private void updateActionBar(boolean canStart) {
        mTitleSelectedMessage = "";
        // For example, 2 folders and 3 files give 5, which is formatted into the "selected"
        // string.
        mFileTotalNum = mFolderNum + mFileNum;
        mTitleSelectedMessage = getString(R.string.select, String.valueOf(mFileTotalNum));
        if (mSelectionButton != null) {
            // getDirNum lists the directory again, hiding dot files unless showDot is set.
            // Selecting 5 of 5 visible entries shows the fully marked icon and sets mMarkedAll.
            if (mFileTotalNum == getDirNum(new File(curDir))) {
                mMarkedAll = true;
                mSelectionButton
                        .setImageResource(UIConfig.isGreenTheme ? R.drawable.menu_markall_selected_light
                                : R.drawable.menu_markall_selected_light_com);
            } else {
                mMarkedAll = false;
                mSelectionButton
                        .setImageResource(UIConfig.isGreenTheme ? R.drawable.menu_markall_light
                                : R.drawable.menu_markall_light_com);
            }
        }
        mActionBarBoolean = getWindow().hasFeature(Window.FEATURE_ACTION_BAR);
        if (mActionBarBoolean) {
            ActionBar actionBar = getActionBar();
            setHomeDiaplsy(actionBar);
        }
        int mYankSize = mYanked.size();
        if (mYankSize > 0) {
            // drop selected entries whose files no longer exist
            for (int i = 0; i < mYankSize; i++) {
                File f = new File(mYanked.get(i));
                if (!f.exists()) {
                    // Removing shifts later items left, so i is stepped back to re-examine the
                    // slot and the bound is refreshed.
                    mYanked.remove(i);
                    mYankSize = mYanked.size();
                    i--;
                }
            }
            // With no picking action, action mode is opened on the first selection. Later it only
            // gets a new count, and invalidate re-runs updateActionMode to re-grey items.
            if (mMenuAction == MENU_DEFAULT) {
                if (!mActionModeStarted) {
                    startActionMode();
                } else {
                    Button mSelectMenuButton = (Button) customView.findViewById(R.id.selection_menu);
                    mSelectMenuButton.setText(mTitleSelectedMessage);
                    if (mMenuAction != MENU_COPY && mMenuAction != MENU_MOVE
                            && mMenuAction != MENU_EXTRACT && mMenuAction != MENU_ATTACH_PATH
                            && actionMode != null) {
                        actionMode.invalidate();
                    }
                }
            }
            // Once the compress output path is being chosen, action mode closes and the title bar
            // changes to the picking layout.
            if (mMenuAction == MENU_ATTACH_PATH && mActionModeStarted) {
                configureTitleBar(null);
                leaveActionMode();
            }
        } else if (mActionModeStarted) {
            configureTitleBar(null);
            leaveActionMode();
        } else if (canStart) {
            // Used by long press and yank mode, so action mode can open even before anything is
            // selected.
            startActionMode();
            if (viewMode == MODE_YANK) {
                Button mSelectMenuButton = (Button) customView.findViewById(R.id.selection_menu);
                mSelectMenuButton.setText(mTitleSelectedMessage);
            }
        }
        // Copy, move, extract and attach-path leave selection mode and re-enable the menus before
        // picking. This runs only after first focus, so onCreate's own calls skip it.
        if (isCreated && (mMenuAction == MENU_COPY || mMenuAction == MENU_MOVE
                || mMenuAction == MENU_EXTRACT || mMenuAction == MENU_ATTACH_PATH)) {
            leaveActionMode();
            menuEnable = true;
            initalMenuItemState();
            configureTitleBar(null);
        }
    }

    /**
     * Runs when action mode starts and after each invalidate, so the grey states always follow the
     * current counters.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        updateActionMode(mode);
        return true;
    }

    /**
     * Covers action mode closed by the system, such as by its done button or Back.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        leaveActionMode();
    }

    /**
     * Handles the items of the selection action mode.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        // Handles the selection-mode actions. Copy and move do not act right away: they switch the
        // screen into destination picking and keep the selection.
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.options_menu_delete:
                // After deletion the selection and action reset, and the directory reloads without
                // moving. A media category rescan is then broadcast.
                final FileSystem.OnDeleteListener deleteListener = new FileSystem.OnDeleteListener() {

                    @Override
                    public void OnDeleteDone() {
                        mMenuAction = MENU_DEFAULT;
                        unmarkAll();
                        reflashData(curDir, null, false, false);
                        sendBroadcast(new Intent("talletia.com.cn.filer.mediaCateScan"));
                    }
                };
                // The listener is stored statically in FileSystem, and the dialog title is built
                // from fresh folder and file counts.
                FileSystem.setDeleteDoneListener(deleteListener);
                FileSystem.deleteFileDialog(FilerListActivity.this, getDeleteTitle(null),
                        mYanked.toArray(new String[0]),
                        mRecursiveDelete);
                handled = true;
                break;
            case R.id.options_menu_share:
                Intent intent = null;
                // A single path uses the single-item share intent and more than one the multi-item
                // intent. Both go through the system chooser.
                if (mFolderNum > 0 || mForwardLockFileNum > 0) {
                    Toast.makeText(this, R.string.cannot_share_folders, Toast.LENGTH_SHORT).show();
                } else {
                    if (mYanked.size() == 1) {
                        intent = Filer.getSingleShareIntent(this, new File(mYanked.get(0)));
                    } else if (mYanked.size() > 1) {
                        intent = Filer.getMultiShareIntent(this, mYanked);
                    }
                    Intent chooIntent = Intent.createChooser(intent, getText(R.string.share));
                    startActivity(chooIntent);
                }

                handled = true;
                break;
            case R.id.options_menu_copy:
                // Search is collapsed first so the destination list is a real directory listing
                // rather than filter results.
                if (isSearchMode) {
                    collapseSearchView();
                }
                Toast.makeText(FilerListActivity.this, R.string.dest_directory_toast,
                        Toast.LENGTH_SHORT).show();
                // The selection stays in mYanked. The reload hides files through the fill filter,
                // and updateActionBar leaves action mode and shows Paste and Cancel.
                mMenuAction = MENU_COPY;
                reflashData(curDir, getFirstVisiblePos());
                updateActionBar(false);
                handled = true;
                break;
            case R.id.options_menu_move:
                if (isSearchMode) {
                    collapseSearchView();
                }
                Toast.makeText(FilerListActivity.this, R.string.dest_directory_toast,
                        Toast.LENGTH_SHORT).show();
                mMenuAction = MENU_MOVE;

                reflashData(curDir, getFirstVisiblePos());
                updateActionBar(false);
                handled = true;
                break;

            case R.id.options_menu_more:
                // More acts on the first selected path only. showAllOptions is false for a
                // multi-selection, so the popup offers fewer entries, and it does nothing with an
                // empty selection.
                boolean showAllOptions = true;
                if (mYanked != null && mYanked.size() != 0) {
                    if (mYanked.size() > 1) {
                        showAllOptions = false;
                    }
                } else {
                    break;
                }

                // The popup is anchored to the More action view that updateActionMode captured.
                final File selectFile = new File(mYanked.get(0));
                final FilerItemContextMenu contextMenu = new FilerItemContextMenu(this, selectFile,
                        moreOptionsView, showAllOptions);
                PopupMenu popupMenu = contextMenu.creatContextMenu();
                contextMenu.setMenuItemClickListener(new FilerItemContextMenu.MenuItemClickListener() {
                    @Override
                    public boolean menuItemClick(MenuItem item) {
                        return ContextMenuClick(item, selectFile, contextMenu);
                    }
                });
                popupMenu.show();
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    /**
     * Runs one More-menu entry for f. curFile is set first so a later MENU_EXTRACT can use it.
     * Most entries end by clearing the selection, which also leaves action mode.
     */
    public boolean ContextMenuClick(MenuItem item, File f, FilerItemContextMenu contextMenu) {
        boolean handled = true;
        curFile = f;
        switch (item.getItemId()) {
            // Opens the extract chooser as request 5. onActivityResult then either jumps to the
            // extracted path or turns this screen into the target picker.
            case R.id.context_menu_extract:
                mMenuAction = MENU_DEFAULT;
                unmarkAll();
                Intent extractIntent = new Intent(FilerListActivity.this,
                        ExtractChooseActivity.class);
                extractIntent.putExtra("_extractfilepath", f.getAbsolutePath());
                extractIntent.putExtra("_showRoot", false);
                startActivityForResult(extractIntent, 5);
                break;
            case R.id.context_menu_compress:
                if (isSearchMode) {
                    collapseSearchView();
                }
                compressFile();
                break;
            case R.id.context_menu_rename:
                contextMenu.renameFile();
                // On success the list reloads and scrolls to the renamed entry, whose path is
                // built from the old parent and the new name.
                contextMenu.setOnRenameListener(new FilerItemContextMenu.OnRenameListener() {

                    @Override
                    public void OnRenameSuccess(String value) {
                        mMenuAction = MENU_DEFAULT;
                        unmarkAll();
                        reflashData(curDir, f.getParent() + File.separator + value, false, true);

                    }
                });
                break;
            case R.id.context_menu_addfavorite:
                contextMenu.setFavorite();
                mMenuAction = MENU_DEFAULT;
                unmarkAll();
                break;
            case R.id.context_menu_rmfavorite:
                contextMenu.rmFavorite(null);
                mMenuAction = MENU_DEFAULT;
                unmarkAll();
                break;
            case R.id.context_menu_info:
                contextMenu.showFileInfo();
                mMenuAction = MENU_DEFAULT;
                unmarkAll();
                break;
            case R.id.context_menu_setaudio:
                contextMenu.setAudio();
                mMenuAction = MENU_DEFAULT;
                unmarkAll();
                break;
            case R.id.context_menu_setIdle:
                contextMenu.setIdle();
                mMenuAction = MENU_DEFAULT;
                unmarkAll();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Opens the compress dialog for the current selection and wires its three outcomes: compress
     * now, cancel, or pick an output directory here first.
     */
    private void compressFile() {
        // The default name is the current folder's name plus ".zip", for example "Photos.zip"
        // inside Photos. A single selection uses Filer.getZipName for that file instead.
        String defaultZipValue = new File(curDir).getName() + ".zip";
        if (mYanked.size() == 1) {
            defaultZipValue = Filer.getZipName(new File(mYanked.get(0)));
        }
        compressAlert = new CompressAlert(FilerListActivity.this,
                R.string.comp_alert_title,
                mYanked, new CompressAlert.OnCompleteListener() {
                    @Override
                    public boolean onComplete(final String value, String base, List<String> filePaths) {

                        // value and base come from the dialog and are handed to ZipCompress. The
                        // log's done listener runs after compression.
                        AlertLog log = new AlertLog(FilerListActivity.this,
                                R.string.copying_fail,
                                R.string.compress_title, R.drawable.ic_menu_compress_holo_light);
                        log.setDoneListener(new AlertLog.DoneListener() {
                            @Override
                            public void done() {
                                // Resets selection and menus, reloads in place, records value with
                                // CategoryScanService under category 5, and broadcasts a
                                // size-change for that category with the fixed size -2.
                                allVariablesRecovery();
                                mMenuAction = MENU_DEFAULT;
                                configureTitleBar(null);
                                leaveActionMode();
                                menuEnable = true;
                                initalMenuItemState();
                                reflashData(curDir, null, false, false);
                                CategoryScanService scanService = new CategoryScanService();
                                scanService.insertRes(FilerListActivity.this, value, 5);
                                Intent mIntent = new Intent("talletia.com.cn.filer.cateSizeChange");
                                mIntent.putExtra("cate_id", 5);
                                mIntent.putExtra("cate_size", -2);
                                FilerListActivity.this.sendBroadcast(mIntent);
                            }
                        });

                        // With no paths to compress, the progress log is dismissed and ZipCompress
                        // never runs.
                        if (filePaths.size() > 0) {
                            new ZipCompress(log, filePaths, value, base,
                                    FilerListActivity.this).compress();
                        } else {
                            log.dismiss();
                        }
                        return true;
                    }

                    // Cancelling resets selection and action and reloads without moving.
                    @Override
                    public void onCancel() {
                        mMenuAction = MENU_DEFAULT;
                        unmarkAll();
                        reflashData(curDir, null, false, false);
                    }

                    // Enters MENU_ATTACH_PATH, so the list shows directories only. A single
                    // selection stays in curDir, while a multi-selection starts at the phone root,
                    // or the SD root when there is no phone storage.
                    @Override
                    public void onChoosePath(String value) {
                        compressDefaultValue = value;
                        mMenuAction = MENU_ATTACH_PATH;
                        updateActionBar(false);
                        invalidateFiles();
                        if (mYanked.size() > 1) {
                            if (StorageService.havePhoneStorage) {
                                curDir = StorageService.PHONE_PATH_TAG;
                            } else {
                                curDir = StorageService.SD_PATH_TAG;
                            }
                        }
                        reflashData(curDir);
                        configureTitleBar(null);
                        Toast.makeText(FilerListActivity.this, R.string.dest_directory_toast,
                                Toast.LENGTH_SHORT).show();
                    }
                });
        compressAlert.show(defaultZipValue, curDir);
    }

    /**
     * Membership test on absolute paths, used by rows to draw the check state and toggle on tap.
     */
    private boolean is_file_yanked(File file) {
        return mYanked.contains(file.getAbsolutePath());
    }

    /**
     * Adds the path once, so repeated calls cannot inflate the counters. Folders raise mFolderNum.
     * Files raise mFileNum, and also mForwardLockFileNum when DRM-protected and forward-locked.
     * Callers redraw.
     */
    public void yank_file(File file) {
        if (!mYanked.contains(file.getAbsolutePath())) {
            mYanked.add(file.getAbsolutePath());
            if (file.isDirectory()) {
                mFolderNum++;
            } else {
                if (OmaDrmUtil.isProtectedFile(this, file.getAbsolutePath())
                        && OmaDrmUtil.isForwardLock(file.getAbsolutePath())) {
                    mForwardLockFileNum++;
                }
                mFileNum++;
            }
        }
    }

    /**
     * Mirror of yank_file: removes the path and lowers the matching counter with the same DRM
     * test. Unlike yank_file it also redraws the visible adapter.
     */
    public void unyank_file(File file) {
        if (mYanked.contains(file.getAbsolutePath())) {
            mYanked.remove(file.getAbsolutePath());
            if (file.isDirectory()) {
                mFolderNum--;
            } else {
                if (OmaDrmUtil.isProtectedFile(this, file.getAbsolutePath())
                        && OmaDrmUtil.isForwardLock(file.getAbsolutePath())) {
                    mForwardLockFileNum--;
                }
                mFileNum--;
            }
        }
        dataSetChange();
    }

    /**
     * allVariablesRecovery also resets mMenuAction and calls updateActionBar(false), so an open
     * action mode closes.
     */
    private void unmarkAll() {
        mMarkedAll = false;
        allVariablesRecovery();
    }

    // unmark all and selected the file to center
    private void unmarkAll(String fileName) {
        // An empty name reloads without moving. Otherwise the list scrolls to that entry in
        // curDir, as used after paste.
        if (fileName.equals("")) {
            reflashData(curDir, null, false, false);
        } else {
            reflashData(curDir, curDir + File.separator + fileName, false, true);
        }
        allVariablesRecovery();
        mMarkedAll = false;
    }

    /**
     * Selects everything in the background. In filter mode the paths shown at call time are taken;
     * otherwise every entry of curDir on disk, without dot files unless showDot. Cancelling the
     * mask stops the loop, and what was collected is still yanked.
     */
    private void markAll() {
        mask.show();
        stopMark = false;
        // The shown paths are copied on the UI thread before the task starts, so the worker never
        // reads the live adapter list.
        final List<String> shown = new ArrayList<String>(getData());
        final List<File> toMark = new ArrayList<File>();
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                File[] files = new File(curDir).listFiles();
                if (files != null) {
                    mMarkedAll = true;
                    if (isFilterMode) {
                        for (String path : shown) {
                            if (!stopMark) {
                                File tmpFile = new File(path);
                                // Entries are collected here; onPostExecute calls yank_file on
                                // the UI thread, then redraws and updates the action bar.
                                toMark.add(tmpFile);
                            } else {
                                return null;
                            }
                        }
                    } else {

                        for (File file : files) {
                            if (stopMark) {
                                return null;
                            }
                            if (FilerActivity.showDot ? true : !file.getName().startsWith(".")) {
                                toMark.add(file);
                            }
                        }
                    }
                }

                return null;
            }

            // Selection changes happen on the UI thread, followed by a redraw and updateActionBar,
            // which updates the icon and mMarkedAll.
            @Override
            protected void onPostExecute(String result) {
                for (File file : toMark) {
                    yank_file(file);
                }
                mask.dismiss();
                stopMark = false;
                invalidateFiles();
                updateActionBar(false);
            }
        }.execute("");
    }

    /**
     * Clears selection and counters, resets the action, and lets updateActionBar close action mode
     * or refresh its count.
     */
    public void allVariablesRecovery() {
        mYanked.clear();
        mFileNum = 0;
        mFolderNum = 0;
        mForwardLockFileNum = 0;
        mMenuAction = MENU_DEFAULT;
        updateActionBar(false);
    }

    /** 操作完毕后，重置状态 **/
    private void unmarkAllAfterCopy() {
        // Entries of FileSystem.mFilesRealCpMov are reduced to bare names in place and sorted with
        // the name comparator. The first one is scrolled to; for example, pasted "b.txt" and
        // "a.txt" scroll to "a.txt".
        for (int i = 0; i < FileSystem.mFilesRealCpMov.size(); i++) {
            FileSystem.mFilesRealCpMov.set(i, new File(FileSystem.mFilesRealCpMov.get(i)).getName());
        }
        if (FileSystem.mFilesRealCpMov.size() > 0) {
            Collections
                    .sort(FileSystem.mFilesRealCpMov, FilerSorter.mFileComparatorByName);
            unmarkAll(FileSystem.mFilesRealCpMov.get(0));
        } else {
            unmarkAll("");
        }
    }

    private String getDeleteTitle(String path) {
        // The local count shadows the field, so the title never changes mFileTotalNum. A non-null
        // path counts as one entry, and null recounts folders and files from mYanked.
        int mFileTotalNum = 0;
        Log.d("FilerDelete", "path1111" + path);
        if (path != null) {
            mFileTotalNum++;
        } else {
            calculateFilesNum();
            mFileTotalNum = mFolderNum + mFileNum;
        }
        Log.d("FilerDelete", "mFolderNum" + mFolderNum);
        Log.d("FilerDelete", "mFileNum" + mFileNum);
        Log.d("FilerDelete", "mFileTotalNum" + mFileTotalNum);
        String message = "";
        // Chooses a message by counts. For example, 2 folders and 3 files use folders_files_delete
        // with "2" and "3"; 1 folder and 1 file use folder_file_delete. With nothing selected the
        // message stays empty.
        if (mFileTotalNum > 1) {// multi files selected
            if (mFolderNum == 0) { // only files selected
                message = getString(R.string.files_delete, String.valueOf(mFileNum));
            } else if (mFileNum == 0) { // only folders selected
                message = getString(R.string.folders_delete, String.valueOf(mFolderNum));
            } else if (mFileTotalNum == 2) { // a folder and a file selected
                message = getString(R.string.folder_file_delete, String.valueOf(mFolderNum),
                        String.valueOf(mFileNum));
            } else if (mFolderNum == 1) { // 1 folder selected
                message = getString(R.string.folder_files_delete, String.valueOf(mFolderNum),
                        String.valueOf(mFileNum));
            } else if (mFileNum == 1) { // 1 file selected
                message = getString(R.string.folders_file_delete, String.valueOf(mFolderNum),
                        String.valueOf(mFileNum));
            } else {
                message = getString(R.string.folders_files_delete, String.valueOf(mFolderNum),
                        String.valueOf(mFileNum));
            }
        } else if (mFileTotalNum == 1) {
            // A single entry is named in the message, taken from path or from the only selected
            // entry.
            String oneFileName;
            if (path != null) {
                oneFileName = new File(path).getName();
            } else {
                oneFileName = new File(mYanked.get(0)).getName();
            }
            message = getString(R.string.one_file_delete, oneFileName);
        }
        return message;
    }

    /**
     * Recounts folders and files from what the paths are on disk now. The forward-lock counter is
     * left unchanged.
     */
    private void calculateFilesNum() {
        mFolderNum = 0;
        mFileNum = 0;
        if (mYanked != null) {
            int len = mYanked.size();
            for (int i = 0; i < len; i++) {
                File f = new File(mYanked.get(i));
                if (f.isDirectory()) {
                    mFolderNum++;
                } else {
                    mFileNum++;
                }
            }
        }
    }

    private void actionItemClick(int itemId) {
        switch (itemId) {
            case R.id.action_menu_mkdir:
                makeNewDirectory();
                break;
            case R.id.action_menu_search:
                expendSearchView();
                break;
            default:
                break;
        }
    }

    /**
     * Every manual expansion starts as an editable name search, whatever type was used before.
     */
    private void expendSearchView() {
        queryType = R.id.type_name;
        mSearchChooseBtn.setText(R.string.menu_searchctx_name);
        UIConfig.setSearchViewEditable(mSearchView, true);
        searchOption.expandActionView();
        mSearchView.setIconified(false);
    }

    /**
     * Skipped while filtering, so the active result list and its query stay visible.
     */
    private void collapseSearchView() {
        if (!isFilterMode) {
            mSearchView.setIconified(true);
            mSearchView.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            searchOption.collapseActionView();
        }

    }

    /**
     * Suggests a free default folder name and opens the name dialog. The creation itself happens
     * in the dialog's completion callback.
     */
    public void makeNewDirectory() {
        Log.d(TAG, "prepare make new dir in " + curDir);
        String name = getString(R.string.dialog_mkdir_hint);
        File newDir = new File(new File(curDir), name);
        int i = 1;
        // Tries the hint, then "hint (1)", "hint (2)" and so on, with fewer than
        // FilerActivity.createNewDirLayer steps. If the hint and "hint (1)" exist, the loop stops
        // at "hint (2)"; if the limit is hit, the name may still exist.
        for (; i < FilerActivity.createNewDirLayer && newDir.exists(); newDir = new File(curDir, name), i++) {
            name = getString(R.string.dialog_mkdir_hint) + " (" + String.valueOf(i) + ")";
        }
        Log.d(TAG, "new dir name 1 " + newDir.getName());
        AlertInput ai = new AlertInput(this, R.string.dialog_mkdir_title, getString(R.string.dialog_mkdir_splash), name);
        // Returns true only after a creation attempt, whether or not it worked. Empty, invalid or
        // existing names report a toast and return false.
        ai.setOnCompleteListener(new AlertInput.OnCompleteListener() {
            @Override
            public boolean onComplete(String value) {
                String msg = "";
                boolean handled = false;
                Log.d(TAG, "new dir input name 1 " + value);
                String mValue = value;
                // A null or blank name is rejected before any cleaning.
                if (value == null || value.trim().length() == 0) {
                    msg = getString(R.string.filename_empty, mValue);
                    Toast.makeText(FilerListActivity.this, msg, Toast.LENGTH_LONG).show();
                    Log.d(TAG, "new dir empty ");
                } else {
                    // Dots and spaces are handled by Filer.deleteDotAndSpaces before the validity
                    // and existence checks, and the result names the new folder.
                    mValue = Filer.deleteDotAndSpaces(mValue);
                    mValue.trim();

                    File f = new File(new File(curDir), mValue);
                    boolean validFilename = Filer.isValidFilename(mValue);

                    if (!validFilename) {
                        msg = getString(R.string.filename_invalid, mValue);
                        Toast.makeText(FilerListActivity.this, msg, Toast.LENGTH_LONG).show();
                        Log.d(TAG, "new dir invalidFilename " + mValue);
                    } else if (f.exists()) {
                        msg = getString(R.string.file_exists, mValue);
                        Toast.makeText(FilerListActivity.this, msg, Toast.LENGTH_LONG).show();
                        Log.d(TAG, "new dir exists " + mValue);
                    } else {
                        // A failed mkdir is reported with the storage-full message. The list
                        // reloads either way and scrolls to the attempted path.
                        if (f.mkdir()) {
                            String value_msg = "\"" + mValue + "\"";
                            msg = getString(R.string.directory_created, value_msg);

                        } else {
                            Log.e(TAG, "make dir error : " + f.getAbsolutePath());
                            msg = getString(R.string.sdcard_full);
                        }
                        Log.d(TAG, "new dir make msg:" + msg);
                        Toast.makeText(FilerListActivity.this, msg, Toast.LENGTH_LONG).show();
                        reflashData(curDir, f.getAbsolutePath(), false, true);
                        handled = true;
                    }
                }
                return handled;
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "new dir calcel");
            }
        });
    }

    /**
     * The choice is stored in the static FilerActivity.SORT_RECORD, which FillDataTask applies to
     * every later load. selectSort re-sorts what is on screen now.
     */
    private void showSortDialog() {
        CharSequence[] items = { getResources().getString(R.string.sort_by_name),
                getResources().getString(R.string.sort_by_size),
                getResources().getString(R.string.sort_by_type),
                getResources().getString(R.string.sort_by_modify) };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.order));
        builder.setSingleChoiceItems(items, FilerActivity.SORT_RECORD,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        FilerActivity.SORT_RECORD = item;
                        selectSort(item);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Switching mode clears the thumbnail cache and sets the global UIConfig.isShowList before
     * changeView swaps the views. Picking the current mode only closes the dialog.
     */
    private void showViewByDialog() {
        final int selectItem;
        int i;
        CharSequence[] items = { getResources().getString(R.string.view_by_list),
                getResources().getString(R.string.view_by_icon) };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        i = isShowList ? 0 : 1;
        builder.setTitle(getResources().getString(R.string.viewby));
        selectItem = i;
        builder.setSingleChoiceItems(items, selectItem,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (item != selectItem) {
                            ThumbnailLoader.INSTANCE.clearCache();
                            UIConfig.isShowList = item == 0 ? true : false;
                            isShowList = UIConfig.isShowList;
                            changeView();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Moves curDir to its parent with the saved scroll position and returns true. It returns false
     * at a storage root. Outside MENU_ATTACH_PATH it also returns false one level below a root, so
     * Back leaves instead of showing the root.
     */
    private synchronized boolean backToUpperDir() {
        Log.d(TAG, "back to " + curDir);
        boolean result;
        try {
            if (curDir == null || curDir.equals("")) {
                return false;
            }
            File curFile = new File(curDir);

            // For example, in normal browsing the SD tag followed by "/Music" returns false. The
            // SD tag followed by "/Music/Pop" goes up to ".../Music".
            if (mMenuAction != MENU_ATTACH_PATH) {
                if (StorageService.havePhoneStorage && curFile.getParent().equals(StorageService.PHONE_PATH_TAG)) {
                    return false;
                }
                if (curFile.getParent().equals(StorageService.SD_PATH_TAG)) {
                    return false;
                }
                if (curFile.getParent().equals(StorageService.UDISK_PATH_TAG)) {
                    return false;
                }
            }

            if (StorageService.havePhoneStorage && curDir.equals(StorageService.PHONE_PATH_TAG)) {
                return false;
            }
            if (curDir.equals(StorageService.SD_PATH_TAG)) {
                return false;
            }
            if (curDir.equals(StorageService.UDISK_PATH_TAG)) {
                return false;
            }

            File f = new File(curDir);
            // A directory that no longer exists starts finish, but the climb still happens. An
            // exception, such as a null parent, makes the method return false.
            if (!f.exists()) {
                finish();
            }
            curDir = f.getParent();
            int showPos = 0;
            if (posMap.containsKey(curDir)) {
                showPos = posMap.get(curDir);
            }
            reflashData(curDir, showPos);
            configureTitleBar(null);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Back climbs a directory when possible. At the top, copy and move return the selection with a
     * root_page flag and the operation code, then the screen closes. The existing fall-through
     * passes the key to the default handling.
     */
    @Override
    public boolean onKeyDown(int code, KeyEvent event) {
        boolean handled = true;
        switch (code) {
            case KeyEvent.KEYCODE_BACK:
                if (backToUpperDir()) {
                    return handled;
                }

                // The result is sent under the choose action with "yanked", "root_page" and "op",
                // so the caller can continue the operation elsewhere.
                if (mMenuAction == MENU_COPY) {
                    Intent action = new Intent();
                    action.setAction("talletia.com.cn.filer.choose");
                    Bundle data = new Bundle();
                    data.putStringArrayList("yanked", mYanked);
                    data.putBoolean("root_page", true);
                    data.putInt("op", MENU_COPY);
                    action.putExtras(data);
                    setResult(RESULT_OK, action);
                    finish();
                } else if (mMenuAction == MENU_MOVE) {
                    Intent action = new Intent();
                    action.setAction("talletia.com.cn.filer.choose");
                    Bundle data = new Bundle();
                    data.putStringArrayList("yanked", mYanked);
                    data.putBoolean("root_page", true);
                    data.putInt("op", MENU_MOVE);
                    action.putExtras(data);
                    setResult(RESULT_OK, action);
                    finish();
                }
                if (viewMode == MODE_COPY || viewMode == MODE_MOVE) {
                    setResult(Activity.RESULT_OK);
                }
                finish();
                // falls through to the default key handling
            default:
                handled = super.onKeyDown(code, event);
                break;
        }
        return handled;
    }

    /**
     * Builds the breadcrumb popup from pathArray. Picking a storage root while browsing jumps to
     * the matching tab in FilerActivity by setting UIConfig.tab_idx and closing. While picking, it
     * navigates there in place.
     */
    private void createPathPopupWindow() {
        final ListPopupWindow pathPopup = new ListPopupWindow(FilerListActivity.this, null);
        pathPopup.setAnchorView(mOrderMenuButton);
        FilePathAdapter filePathAdapter = new FilePathAdapter();
        filePathAdapter.setData(pathArray);
        pathPopup.setAdapter(filePathAdapter);
        pathPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = pathArray.get(position).getAbsolutePath();
                int showPos = 0;
                if (posMap.containsKey(path)) {
                    showPos = posMap.get(path);
                }
                // The category pseudo path always closes this screen and selects tab 0.
                if (path.equals(catPath)) {
                    UIConfig.tab_idx = 0;
                    finish();
                } else if (path.equals(StorageService.SD_PATH_TAG)) {
                    // While browsing, the root selects its tab and closes. While picking, the root
                    // loads here, with menus enabled by its mount state.
                    if (mMenuAction == MENU_DEFAULT) {
                        UIConfig.tab_idx = FilerActivity.sdcardFragIdx;
                        finish();
                    } else {
                        menuEnable = StorageService.sdMounted;
                        reflashData(StorageService.SD_PATH_TAG, showPos);
                        configureTitleBar(null);
                    }
                } else if (path.equals(StorageService.PHONE_PATH_TAG)) {
                    if (mMenuAction == MENU_DEFAULT) {
                        UIConfig.tab_idx = FilerActivity.phoneFragIdx;
                        finish();
                    } else {
                        menuEnable = StorageService.havePhoneStorage;
                        reflashData(StorageService.PHONE_PATH_TAG, showPos);
                        configureTitleBar(null);
                    }
                } else if (path.equals(StorageService.UDISK_PATH_TAG)) {
                    if (mMenuAction == MENU_DEFAULT) {
                        UIConfig.tab_idx = FilerActivity.usbFragIdx;
                        finish();
                    } else {
                        menuEnable = StorageService.otgMounted;
                        reflashData(StorageService.UDISK_PATH_TAG, showPos);
                        configureTitleBar(null);
                    }
                } else {
                    // Any deeper breadcrumb loads in place with its saved position. Menus are
                    // enabled by the mount state of the storage it lies on.
                    curDir = path;
                    reflashData(path, showPos);
                    setActionBarPathTitle(new File(path));
                    if (curDir.equals(StorageService.SD_PATH_TAG) ||
                            curDir.startsWith(StorageService.SD_PATH_TAG + File.separator)) {
                        if (!StorageService.sdMounted) {
                            menuEnable = false;
                        } else {
                            menuEnable = true;
                        }
                    } else if (curDir.startsWith(StorageService.PHONE_PATH_TAG + File.separator) &&
                            !StorageService.havePhoneStorage) {
                        menuEnable = false;
                    } else if (curDir.equals(StorageService.UDISK_PATH_TAG) ||
                            curDir.startsWith(StorageService.UDISK_PATH_TAG + File.separator)) {
                        if (!StorageService.otgMounted) {
                            menuEnable = false;
                        } else {
                            menuEnable = true;
                        }
                    } else {
                        menuEnable = true;
                    }
                }
                initalMenuItemState();
                pathPopup.dismiss();
            }
        });

        pathPopup.setModal(true);
        // Sizes scale with UIConfig.scale; for example, a scale of 2 makes the popup 522 pixels
        // wide, shifted 112 left and 10 down.
        pathPopup.setWidth((int) (261 * UIConfig.scale));
        pathPopup.setHorizontalOffset(-(int) (56 * UIConfig.scale));
        pathPopup.setVerticalOffset((int) (5 * UIConfig.scale));
        pathPopup.show();
    }
    
    /**
     * Renders breadcrumb rows. Storage roots show their descriptive name and icon without indent
     * or arrow. Other folders show an indent and an arrow, and the row for curDir is highlighted.
     */
    private class FilePathAdapter extends BaseAdapter {

        private List<File> data = new ArrayList<File>();

        private LayoutInflater mInflater;

        public FilePathAdapter() {
            mInflater = LayoutInflater.from(FilerListActivity.this);
        }

        /**
         * The entries are copied into the adapter's own list. A null list keeps the old rows but
         * still notifies.
         */
        public void setData(List<File> list) {
            if (list != null) {
                data.clear();
                for (File file : list) {
                    data.add(file);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.file_path_list_item, parent, false);
            }
            File mFile = data.get(position);
            String mFileName = mFile.getName();
            String mFilePath = mFile.getAbsolutePath();
            ImageView mLeftImage = (ImageView) convertView.findViewById(R.id.path_image);
            ImageView mLeftImageNull = (ImageView) convertView.findViewById(R.id.path_image_null);
            ImageView mLeftImageArrow = (ImageView) convertView.findViewById(R.id.path_image_arrow);
            TextView mLeftText = (TextView) convertView.findViewById(R.id.path_text);
            View mPath = convertView.findViewById(R.id.path_item);
            // A folder's name is replaced by the storage description only for the three root
            // paths; other rows keep the folder's own name.
            if (mFileName != null) {
                if (mFilePath.equals(StorageService.SD_PATH_TAG)) {
                    mFileName = getString(UIConfig.rootSdcardDescription);
                    mLeftImageNull.setVisibility(View.GONE);
                    mLeftImageArrow.setVisibility(View.GONE);
                    mLeftImage.setImageResource(R.drawable.ic_sdcard);
                    mPath.setBackgroundResource(R.drawable.list_bg_dark);
                }else if (mFilePath.equals(StorageService.PHONE_PATH_TAG)) {
                    mFileName = getString(UIConfig.rootPhoneDescription);
                    mLeftImageNull.setVisibility(View.GONE);
                    mLeftImageArrow.setVisibility(View.GONE);
                    mLeftImage.setImageResource(R.drawable.ic_device);
                    mPath.setBackgroundResource(R.drawable.list_bg_dark);
                } else if(mFilePath.equals(StorageService.UDISK_PATH_TAG)) {
                    mFileName = getString(UIConfig.rootUsbDescription);
                    mLeftImageNull.setVisibility(View.GONE);
                    mLeftImageArrow.setVisibility(View.GONE);
                    mLeftImage.setImageResource(R.drawable.icon_folder);
                    mPath.setBackgroundResource(R.drawable.list_bg_dark);
                } else{
                    mLeftImageNull.setVisibility(View.VISIBLE);
                    mLeftImageArrow.setVisibility(View.VISIBLE);
                    mLeftImage.setImageResource(R.drawable.icon_folder);
                    if (mFilePath.equals(curDir)) {
                        int color = getResources().getColor(R.color.holo_blue_light);
                        convertView.setBackgroundColor(color);
                    } else {
                        mPath.setBackgroundDrawable(null);
                    }
                }
                mLeftText.setText(mFileName);
            }
            return convertView;
        }
    }

    /**
     * Drives search mode from window attachment. Attaching sets isSearchMode and the menu layout.
     * Detaching restores the menus and icon, and closes the screen if curDir is a storage root.
     */
    private void initalSearchView(SearchView searchView) {
        if (searchView != null) {
            searchView.setIconifiedByDefault(true);
            searchView.setOnQueryTextListener(this);
            searchView.setSubmitButtonEnabled(false);
            searchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

                @Override
                public void onViewDetachedFromWindow(View v) {
                    setSearchItemState();
                    getActionBar().setIcon(R.drawable.filer);
                    backFinish();

                }

                @Override
                public void onViewAttachedToWindow(View v) {
                    isSearchMode = true;

                    if (mMenuAction == MENU_COPY || mMenuAction == MENU_MOVE
                            || mMenuAction == MENU_EXTRACT || mMenuAction == MENU_ATTACH_PATH) {
                        updateOptionMenuItemState(false);
                    } else if (searchOption != null) {
                        updateOptionMenuItemState(true);
                    }
                    getActionBar().setIcon(R.drawable.icon_null);
                }
            });
        }

    }

    /**
     * Hides the search UI and starts the search screen through an explicit component, with the
     * trimmed query, its type and a root directory. Request 0 lets onActivityResult forward a
     * choose result.
     */
    private void launchSearch(String query, ComponentName componentName, int queryType) {
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchManager.stopSearch();
        mSearchView.setIconified(true);
        mSearchView.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        searchOption.collapseActionView();

        Intent intent = new Intent(Intent.ACTION_SEARCH);
        // Global search starts from FilerActivity.rootUsbName; otherwise it starts from the
        // current directory.
        if (searchGlobal) {
            intent.putExtra("CurDir", FilerActivity.rootUsbName);
        } else {
            intent.putExtra("CurDir", curDir);
        }
        intent.putExtra(SearchManager.QUERY, query.trim());
        intent.putExtra("queryType", queryType);
        intent.setComponent(new ComponentName("talletia.com.cn.filer",
                "talletia.com.cn.filer.SearchActivity"));
        startActivityForResult(intent, 0);
    }

    /**
     * Leaves search mode. The search action comes back to the bar only outside the picking
     * actions, which keep their own layout.
     */
    private void setSearchItemState() {
        this.isSearchMode = false;
        if (mMenuAction != MENU_COPY && mMenuAction != MENU_MOVE
                && mMenuAction != MENU_EXTRACT && mMenuAction != MENU_ATTACH_PATH) {
            searchAction.setVisible(true);
            searchOption.setVisible(false);
        }
    }

    /**
     * Returning false keeps the search view's default close behaviour.
     */
    @Override
    public boolean onClose() {
        return false;
    }

    /**
     * Loads rootPath unless a load is already running; in that case the call and its callback are
     * dropped. Unmounted SD or USB paths show the no-card prompt with no task. Otherwise
     * FillDataTask lists the directory while the breadcrumb is rebuilt here.
     */
    private synchronized void syncFillData(String rootPath, FileSyncFiller.FillCallback callback) {
        if (!isFillDataRunning) {
            isFillDataRunning = true;
            Log.d(TAG, "FillData:" + rootPath);

            ThumbnailLoader.INSTANCE.stopLoad();
            // fileList is emptied at once, so menu checks made during the load see an empty
            // directory until the task delivers its result.
            this.fileList.clear();

            // curDir changes before the mount checks, so an unmounted path still becomes the
            // current directory.
            curDir = rootPath;
            UIConfig.globalCurDir = curDir;
            File rootFile = new File(curDir);

            if ((curDir.equals(StorageService.SD_PATH_TAG) || curDir
                    .startsWith(StorageService.SD_PATH_TAG + File.separator))
                    && !StorageService.sdMounted) {
                if (tv_nofiles != null && fileListView != null) {
                    fileLoading(false);
                    listShow(getString(R.string.no_sdcard_prompt), false);
                }
                isFillDataRunning = false;
            } else if ((curDir.equals(StorageService.UDISK_PATH_TAG) || curDir
                    .startsWith(StorageService.UDISK_PATH_TAG + File.separator))
                    && !StorageService.otgMounted) {
                if (tv_nofiles != null && fileListView != null) {
                    fileLoading(false);
                    listShow(getString(R.string.no_sdcard_prompt), false);
                }
                isFillDataRunning = false;
            } else {
                new FillDataTask(rootFile, callback, new FileSyncFiller.FillFilter() {
                    @Override
                    public boolean match(File file) {
                        // Dot entries are hidden unless showDot is set. Files appear only outside
                        // the picking actions. Directories are hidden when the compress dialog
                        // contains them during attach-path, or when they are sources in
                        // change-path. For example, in MENU_COPY "a.txt" is dropped and "Docs"
                        // kept.
                        return (FilerActivity.showDot || !file.getName().startsWith("."))
                                && (file.isFile() ? mMenuAction != MENU_COPY
                                        && mMenuAction != MENU_MOVE && mMenuAction != MENU_EXTRACT
                                        && mMenuAction != MENU_ATTACH_PATH
                                        && mMenuAction != MENU_ATTACH && mMenuAction != MENU_CHANGE_COMPRESS_PATH
                                        : (mMenuAction != MENU_ATTACH_PATH || !compressAlert
                                                .containDir(file.getAbsolutePath()))
                                                && (mMenuAction != MENU_CHANGE_COMPRESS_PATH|| !mYanked.contains(file.getAbsolutePath())));
                    }
                }).execute(rootFile);

                // A breadcrumb build failure is logged and does not stop the load.
                try {
                    initPathArray(curDir);
                } catch (Exception e) {
                    Log.e(TAG, "init path array error!", e);
                }
            }

        }
    }

    /**
     * Four overloads share one filter-mode branch, which clears the list and reruns the search on
     * curDir, ignoring rootPath. They differ only in the callback after a normal load; this one
     * scrolls to the top.
     */
    public void reflashData(String rootPath) {
        if (isFilterMode) {
            queryHandler.sendEmptyMessage(MSG_SET_LIST_ZERO);
            FileSyncFilter.filter(new File(curDir), mSearchString, queryHandler, searchGlobal, nameSearch);
        } else {
            fileLoading(true);
            syncFillData(rootPath, new FileSyncFiller.FillCallback() {
                @Override
                public void onDone() {
                    showPos = 0;
                    setSelection(showPos);
                }
            });
        }
    }

    /**
     * No callback is passed, so the scroll position is not touched. keepPos itself is not read.
     */
    public void reflashData(String rootPath, boolean keepPos) {
        if (isFilterMode) {
            queryHandler.sendEmptyMessage(MSG_SET_LIST_ZERO);
            FileSyncFilter.filter(new File(curDir), mSearchString, queryHandler, searchGlobal, nameSearch);
        } else {
            fileLoading(true);
            syncFillData(rootPath, null);
        }
    }

    /**
     * Setting the adapters again resets their scroll, after which pos is selected. This is used to
     * keep the user's place after back navigation or copy and move.
     */
    public void reflashData(String rootPath, final int pos) {
        if (isFilterMode) {
            queryHandler.sendEmptyMessage(MSG_SET_LIST_ZERO);
            FileSyncFilter.filter(new File(curDir), mSearchString, queryHandler, searchGlobal, nameSearch);
        } else {
            fileLoading(true);
            syncFillData(rootPath, new FileSyncFiller.FillCallback() {
                @Override
                public void onDone() {
                    fileListView.setAdapter(mListAdapter);
                    fileGridView.setAdapter(mGridAdapter);
                    dataSetChange();
                    setSelection(pos);
                }
            });
        }
    }

    /**
     * With change false nothing moves. With isShowFirst the list goes to the top. Otherwise it
     * goes to visiblePath's index in fileList, which indexOf gives as -1 when the path is absent.
     */
    public void reflashData(String rootPath, final String visiblePath, final boolean isShowFirst,
            final boolean change) {
        if (isFilterMode) {
            queryHandler.sendEmptyMessage(MSG_SET_LIST_ZERO);
            FileSyncFilter.filter(new File(curDir), mSearchString, queryHandler, searchGlobal, nameSearch);
        } else {
            fileLoading(true);
            syncFillData(rootPath, new FileSyncFiller.FillCallback() {
                @Override
                public void onDone() {
                    if (change) {
                        if (isShowFirst) {
                            showPos = 0;
                            setSelection(showPos);
                        } else {
                            showPos = fileList.indexOf(visiblePath);
                            setSelection(showPos);
                        }
                    }
                }
            });
        }
    }

    /**
     * One load of a directory. The worker filters and sorts the paths; onPostExecute publishes
     * them and finishes the single-load cycle begun by syncFillData.
     */
    private class FillDataTask extends AsyncTask<File, Integer, List<String>> {

        private FileSyncFiller.FillFilter fillFilter;

        private File rootFile;

        private FileSyncFiller.FillCallback callback;

        public FillDataTask(File rootFile, FileSyncFiller.FillCallback callback,
                FileSyncFiller.FillFilter filter) {
            this.fillFilter = filter;
            this.rootFile = rootFile;
            this.callback = callback;
        }

        @Override
        protected List<String> doInBackground(File... params) {
            List<String> tmpList = new ArrayList<String>();
            if (rootFile.exists()) {
                // A missing directory or an unreadable listing gives an empty result, which
                // onPostExecute shows as an empty folder.
                String[] paths = rootFile.list();
                if (paths != null) {
                    for (String path : paths) {
                        String absPath = rootFile.getAbsolutePath() + File.separator + path;
                        File tmpFile = new File(absPath);
                        if (fillFilter != null && fillFilter.match(tmpFile)) {
                            tmpList.add(absPath);
                        }
                    }
                    // Sorting uses the static choice from the sort dialog, so every load keeps the
                    // user's order.
                    sort(FilerActivity.SORT_RECORD, tmpList);
                    menuEnable = fileList.size() > 0;

                    // Polls every 20 ms until the options menu exists, so onPostExecute's menu
                    // update finds its items. Interrupts are swallowed and the wait goes on.
                    if (!menuInit) { // make sure the menu is inited before data
                                     // changed
                        do {
                            try {
                                Thread.currentThread();
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                            }
                        } while (!menuInit);
                    }
                }

            }
            return tmpList;
        }

        @Override
        protected void onPostExecute(List<String> result) {
            // The whole list object is replaced, so earlier references to fileList no longer see
            // new loads.
            fileList = result;
            if (tv_nofiles != null && fileListView != null) {
                listShow(null, false);
            }
            setData(fileList);
            fileLoading(false);

            if (callback != null) {
                callback.onDone();
            }

            // Menu errors are printed and ignored, so the running flag below is always cleared.
            try {
                initalMenuItemState();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared only after the callback, so any reload started from inside a callback is
            // ignored by syncFillData.
            isFillDataRunning = false;
        }

    }

    /**
     * An empty query leaves filter mode and shows the full listing again. Any text enters filter
     * mode, clears the list and starts FileSyncFilter, whose matches come back through
     * queryHandler.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        boolean handled = false;
        mSearchString = query.trim();

        // Date queries turn off name matching, so the filter reads the text as a date range.
        nameSearch = queryType == R.id.type_name;
        if (TextUtils.isEmpty(mSearchString)) {
            isFilterMode = false;
            setData(fileList);
            listShow(getString(R.string.no_files), false);
        } else {
            isFilterMode = true;

            queryHandler.sendEmptyMessage(MSG_SET_LIST_ZERO);
            FileSyncFilter.filter(new File(curDir), mSearchString, queryHandler,
                    searchGlobal, nameSearch);
            handled = true;
        }
        return handled;
    }

    /**
     * Submitting collapses the search UI, which keeps an active filter, resets the type to name
     * search, and clears the global-search flag.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        collapseSearchView();
        queryType = R.id.type_name;
        updateActionBar(false);
        searchGlobal = false;
        return true;
    }

    /**
     * On the app's storage-change broadcast the current directory reloads. If it lies on SD or USB
     * storage, menus follow the mount state, and the screen closes when that storage is gone.
     */
    private BroadcastReceiver sdStorageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("talletia.com.cn.filer.sdcardchange")) {
                Log.d(TAG, "received " + intent.getAction());
                reflashData(curDir);
                if (curDir.equals(StorageService.SD_PATH_TAG)
                      || curDir.startsWith(StorageService.SD_PATH_TAG + File.separator)) {
                    menuEnable = StorageService.sdMounted;
                    initalMenuItemState();
                    if (!StorageService.sdMounted) {
                        finish();
                    }
                } else if (curDir.equals(StorageService.UDISK_PATH_TAG)
                        || curDir.startsWith(StorageService.UDISK_PATH_TAG + File.separator)) {
                    menuEnable = StorageService.otgMounted;
                    initalMenuItemState();
                    if (!StorageService.otgMounted) {
                        finish();
                    }
                }
            }
        }
    };

    /**
     * This helper and those below act only on the view or adapter that matches isShowList. The
     * hidden one keeps stale data until changeView copies fileList into it.
     */
    private int getFirstVisiblePos() {
        return isShowList ? fileListView.getFirstVisiblePosition() : fileGridView
                .getFirstVisiblePosition();
    }

    private int getLastVisiblePos() {
        return isShowList ? fileListView.getLastVisiblePosition() : fileGridView
                .getLastVisiblePosition();
    }

    private void dataSetChange() {
        if (isShowList) {
            mListAdapter.notifyDataSetChanged();
        } else {
            mGridAdapter.notifyDataSetChanged();
        }
    }

    private void setData(List<String> list) {
        if (isShowList) {
            if (mListAdapter != null) {
                mListAdapter.setData(list);
            }
        } else {
            if (mGridAdapter != null) {
                mGridAdapter.setData(list);
            }
        }
    }

    private List<String> getData() {
        return isShowList ? mListAdapter.getData() : mGridAdapter.getData();
    }

    private void addData(String path) {
        if (isShowList) {
            mListAdapter.addData(path);
        } else {
            mGridAdapter.addData(path);
        }
    }

    private void invalidateFiles() {
        if (isShowList) {
            fileListView.invalidateViews();
        } else {
            fileGridView.invalidateViews();
        }
    }

    /**
     * Backs either the list, with size and date columns, or the grid. It keeps its own copy of the
     * paths, and its rows read activity state (selection, search, choose mode and action) on every
     * bind.
     */
    private class FileAdapter extends BaseAdapter {

        private boolean isList = true;

        private int itemViewId = R.layout.file_list_item;

        private LayoutInflater mInflater;

        private List<String> mList = new ArrayList<String>();

        public FileAdapter(boolean isList) {
            mInflater = LayoutInflater.from(FilerListActivity.this);
            this.isList = isList;
            itemViewId = isList ? R.layout.file_list_item : R.layout.file_grid_item;
        }

        /**
         * A fresh list is built each time, so the adapter never shares a caller's list; a null
         * list empties it.
         */
        public void setData(List<String> list) {
            mList = new ArrayList<String>();
            if (list != null) {
                for (String string : list) {
                    mList.add(string);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Used for filter results, which arrive one path per handler message.
         */
        public void addData(String path) {
            mList.add(path);
            notifyDataSetChanged();
        }

        public List<String> getData() {
            return mList;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int pos) {
            return mList.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            FileListViewHolder holder;
            // Rows are reused through FileListViewHolder. Size and date views are looked up only
            // for the list layout, and grid rows leave them null.
            if (view == null) {
                view = mInflater.inflate(itemViewId, null);
                holder = new FileListViewHolder();
                holder.name = (TextView) view.findViewById(R.id.row_name);
                holder.mime = (ImageView) view.findViewById(R.id.row_mimetype);
                holder.check = (ImageView) view.findViewById(R.id.row_check);
                if (isList) {
                    holder.size = (TextView) view.findViewById(R.id.row_size);
                    holder.mtime = (TextView) view.findViewById(R.id.row_mtime);
                }
                view.setTag(holder);
            } else {
                holder = (FileListViewHolder) view.getTag();
            }

            String fileItem = "";
            // An out-of-range position is caught and logged, and the row is then bound to an empty
            // path.
            try {
                fileItem = mList.get(pos);
                holder.path = fileItem;
            } catch (Exception e) {
                e.printStackTrace();
            }
            final File file = new File(fileItem);
            final ImageView check = holder.check;

            // The icon view is tagged with the path so the check after loadDrawable applies an
            // icon only if the view still shows this file.
            holder.mime.setTag(fileItem);
            holder.name.setText(file.getName());

            // In search mode, names get match highlighting, folder rows show their full path in
            // the size field, and file rows show the path instead of size and date.
            if (isSearchMode) {
                holder.name.setText(FileSyncFilter.getFormatName(file.getName(), mSearchString));
            } else {
                holder.name.setText(file.getName());
            }

            // The checked look is drawn only in the default action. During copy or move the same
            // selection shows unchecked.
            if (is_file_yanked(file) && mMenuAction == MENU_DEFAULT) {
                if (!isList) {
                    view.setBackgroundResource(R.drawable.grid_selected);
                }
                holder.check.setImageResource(R.drawable.btn_check_on_holo_light);
            } else {
                if (!isList) {
                    view.setBackgroundDrawable(null);
                }
                holder.check.setImageResource(R.drawable.btn_check_off_holo_light);
            }

            if (file.isDirectory()) {
                if (isList) {
                    holder.size.setVisibility(View.GONE);
                    holder.mtime.setVisibility(View.GONE);
                    if (isSearchMode) {
                        holder.size.setVisibility(View.VISIBLE);
                        holder.size.setText(file.getAbsolutePath());
                    }
                }
                holder.mime.setImageResource(R.drawable.mimetype_folder);
            } else {
                if (isList) {
                    holder.size.setVisibility(View.VISIBLE);
                    holder.mtime.setVisibility(View.VISIBLE);
                    if (isSearchMode) {
                        holder.mtime.setVisibility(View.GONE);
                    }
                }
                Drawable drawable = ThumbnailLoader.INSTANCE.loadDrawable(isScrolling, file,
                        holder.mime, FilerListActivity.this, isShowList, true);

                // A drawable is applied only when the view's tag still names this file. A null
                // drawable means the generic icon for the file's type is used.
                String tag = (String) holder.mime.getTag();
                if (tag != null && tag.equals(file.getAbsolutePath())) {
                    if (drawable == null) {
                        holder.mime.setImageResource(Filer.getDrawable(FilerListActivity.this, file));
                    } else {
                        holder.mime.setImageDrawable(drawable);
                    }
                }
                if (isList) {
                    if (isSearchMode) {
                        holder.size.setText(file.getAbsolutePath());
                    } else {
                        holder.size.setText(Filer.format_size(file.length()));
                    }
                    holder.mtime.setText(DateFormat.getDateFormat(FilerListActivity.this).format(
                            file.lastModified()));
                }
            }
            // Check boxes show only in selection mode and never while picking a destination.
            if (isChooseMode) {
                check.setVisibility(View.GONE);
            } else if (isSelectedMode) {
                check.setVisibility(View.VISIBLE);
            } else {
                check.setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In selection mode a tap toggles the entry and refreshes the action bar
                    // without allowing it to open action mode.
                    if (isSelectedMode) {
                        if (is_file_yanked(file)) {
                            unyank_file(file);
                            if (!isList) {
                                v.setBackgroundDrawable(null);
                            }
                            v.setSelected(false);
                        } else {
                            yank_file(file);
                            if (!isList) {
                                v.setBackgroundResource(R.drawable.grid_selected);
                            }
                            v.setSelected(true);
                        }
                        updateActionBar(false);
                        notifyDataSetChanged();
                    } else {
                        // A folder tap navigates into it. A file tap first records it as recent,
                        // then attaches it, sends a zip to the extract chooser (request 5), or
                        // opens it.
                        if (file.isDirectory()) {
                            onDirItemClick(file);
                        } else {
                            new CategoryScanService().insertRecent(FilerListActivity.this,
                                    file.getAbsolutePath());
                            if (mMenuAction == MENU_ATTACH_FILE) {
                                attachFile(file);
                            } else {
                                // The zip test ignores case, so "A.ZIP" also goes to the extract
                                // chooser.
                                if (file.getName().toLowerCase().endsWith(".zip")) {
                                    curFile = file;
                                    Intent extractIntent = new Intent(FilerListActivity.this,
                                            ExtractChooseActivity.class);
                                    extractIntent.putExtra("_extractfilepath", file.getAbsolutePath());
                                    extractIntent.putExtra("_showRoot", false);
                                    startActivityForResult(extractIntent, 5);
                                } else {
                                    onFileItemClick(file);
                                }
                            }
                        }
                    }
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false in attach-file mode leaves the long press unhandled, so
                    // selection cannot start there.
                    if (mMenuAction == MENU_ATTACH_FILE) {
                        return false;
                    }

                    if (is_file_yanked(file)) {
                        unyank_file(file);
                        if (!isList) {
                            v.setBackgroundDrawable(null);
                        }
                        check.setImageResource(R.drawable.btn_check_off_holo_light);
                    } else {
                        yank_file(file);
                        if (!isList) {
                            v.setBackgroundResource(R.drawable.grid_selected);
                        }
                        check.setImageResource(R.drawable.btn_check_on_holo_light);
                    }
                    // canStart true is what makes the first long press open action mode.
                    updateActionBar(true);
                    notifyDataSetChanged();
                    return true;
                }
            });

            return view;
        }

    }

    public void changeView() {
        int pos;
        // isShowList has already changed, so the position is read from the view that was visible
        // before. The new view is then shown and loaded from fileList.
        if (isShowList) {
            pos = fileGridView.getFirstVisiblePosition();
        } else {
            pos = fileListView.getFirstVisiblePosition();
        }

        showFileView();

        setData(fileList);

        setSelection(pos);
    }

    /**
     * Sorts a copy of what is shown now in the background, then shows the result. Filter results
     * are therefore re-sorted, not reloaded.
     */
    public void selectSort(final int num) {
        fileLoading(true);
        filterFileList = new ArrayList<String>(getData());
        new AsyncTask<Integer, Integer, Integer>() {
            @Override
            protected Integer doInBackground(Integer... params) {
                int sortType = params[0];
                sort(sortType, filterFileList);
                return sortType;
            }

            @Override
            protected void onPostExecute(Integer result) {
                setData(filterFileList);
                fileLoading(false);
            }
        }.execute(num);
    }

    /**
     * Sorts the adapter's own list in place and does not notify the adapter.
     */
    private void sort(int num) {
        filterFileList = getData();
        sort(num, filterFileList);
    }

    /**
     * An unknown sort value leaves the order unchanged.
     */
    private void sort(int num, List<String> list) {
        if (num == SORT_BY_NAME) {
            Collections.sort(list, FilerSorter.mFileComparatorByName);
        } else if (num == SORT_BY_SIZE) {
            Collections.sort(list, FilerSorter.mFileComparatorBySize);
        } else if (num == SORT_BY_TYPE) {
            Collections.sort(list, FilerSorter.mFileComparatorByClass);
        } else if (num == SORT_BY_MODIFY) {
            Collections.sort(list, FilerSorter.mFileComparatorByModify);
        }
    }

    /**
     * Rebuilds the breadcrumb list, which starts with the phone root when phone storage exists.
     * For example, the SD tag followed by "/A/B", with SD mounted and no USB drive, gives phone,
     * SD, SD/A and SD/A/B.
     */
    private synchronized void initPathArray(String curPath) {
        pathArray = new ArrayList<File>();
        pathArray.clear();
        if(StorageService.havePhoneStorage){
            pathArray.add(new File(StorageService.PHONE_PATH_TAG));
        }
        File f = new File(curPath);
        // At any storage root the crumbs list the SD root and the USB root when the drive is
        // mounted. Both inner branches add the same entries.
        if (curPath.equals(StorageService.PHONE_PATH_TAG) ||
                curPath.equals(StorageService.SD_PATH_TAG) ||
                curPath.equals(StorageService.UDISK_PATH_TAG)) {
            if (curPath.equals(StorageService.UDISK_PATH_TAG)) {
                if (StorageService.SD_PATH_TAG != null) {
                    pathArray.add(new File(StorageService.SD_PATH_TAG));
                }
                if (StorageService.otgMounted) {
                    pathArray.add(new File(StorageService.UDISK_PATH_TAG));
                }
            } else {
                if (StorageService.SD_PATH_TAG != null) {
                    pathArray.add(new File(StorageService.SD_PATH_TAG));
                }
                if (StorageService.otgMounted) {
                    pathArray.add(new File(StorageService.UDISK_PATH_TAG));
                }
            }
        } else if (curPath.startsWith(StorageService.PHONE_PATH_TAG + "/")) {
            // Phone paths list the phone subfolders first, then the SD root and, when mounted, the
            // USB root.
            findItemPath(f, StorageService.PHONE_PATH_TAG);
            if (StorageService.SD_PATH_TAG != null) {
                pathArray.add(new File(StorageService.SD_PATH_TAG));
            }
            if (StorageService.otgMounted) {
                pathArray.add(new File(StorageService.UDISK_PATH_TAG));
            }
        } else if (curPath.startsWith(StorageService.SD_PATH_TAG + "/")) {
            // SD paths give crumbs only while the card is mounted; otherwise the list holds just
            // the phone root, if any.
            if (StorageService.sdMounted) {
                pathArray.add(new File(StorageService.SD_PATH_TAG));
                findItemPath(f, StorageService.SD_PATH_TAG);
                if (StorageService.otgMounted) {
                    pathArray.add(new File(StorageService.UDISK_PATH_TAG));
                }
            }
        } else {
            // Every other path, including USB subfolders, gets the SD root, then the USB root and
            // its subfolders when the drive is mounted.
            if (StorageService.SD_PATH_TAG != null) {
                pathArray.add(new File(StorageService.SD_PATH_TAG));
            }
            if (StorageService.otgMounted) {
                pathArray.add(new File(StorageService.UDISK_PATH_TAG));
                findItemPath(f, StorageService.UDISK_PATH_TAG);
            }
        }
    }

    /**
     * Adds one crumb per folder level below rootPath.
     */
    private void findItemPath(File f, String rootPath) {
        String path = f.getAbsolutePath();
        // For example, with root "/r" and path "/r/a/b", the remainder "/a/b" splits into "", "a"
        // and "b". The empty piece is skipped, so "/r/a" and "/r/a/b" are added.
        String[] paths = path.substring(rootPath.length()).split("/");
        String parentPath = rootPath;
        for (String itemPath : paths) {
            if (itemPath.length() > 0) {
                parentPath = parentPath + "/" + itemPath;
                pathArray.add(new File(parentPath));
            }
        }
    }

    /**
     * Swaps the storage root prefix for its description, keeping the rest of the path. A root path
     * on its own is returned as is, because the test needs the trailing separator.
     */
    private String getRelativePath(String absolutePath) {
        if (absolutePath.startsWith(StorageService.SD_PATH_TAG + "/")) {
            absolutePath = getString(UIConfig.rootSdcardDescription)
                    + absolutePath.substring(StorageService.SD_PATH_TAG.length());
        } else if (absolutePath.startsWith(StorageService.UDISK_PATH_TAG + "/")) {
            absolutePath = getString(UIConfig.rootUsbDescription)
                    + absolutePath.substring(StorageService.UDISK_PATH_TAG.length());
        } else if (absolutePath.startsWith(StorageService.PHONE_PATH_TAG + "/")) {
            absolutePath = getString(UIConfig.rootPhoneDescription)
                    + absolutePath.substring(StorageService.PHONE_PATH_TAG.length());
        }
        return absolutePath;
    }

    public void onFileItemClick(File file) {
        if (mMenuAction == MENU_ATTACH_FILE) {
            attachFile(file);
        } else {
            Filer.openFile(this, file);
        }
    }

    /**
     * Returns the file's Uri, its directory and its name to the caller and closes. A file that no
     * longer exists is ignored and the screen stays.
     */
    public void attachFile(File file) {
        if (file.exists()) {
            final Intent in = new Intent();
            Uri uri = Uri.fromFile(file);
            in.setData(uri);
            in.putExtra("currentDir", curDir);
            in.putExtra("fileName", file.getName());
            setResult(RESULT_OK, in);
            finish();
        }
    }

    /**
     * Clearing the query ends filter mode through onQueryTextChange. The first visible row is
     * saved for the parent before curDir moves into the folder.
     */
    public void onDirItemClick(File file) {
        if (isSearchMode) {
            mSearchView.setQuery("", false);
        }
        int curPos = getFirstVisiblePos();
        posMap.put(file.getParent(), curPos);

        curDir = file.getAbsolutePath();
        reflashData(file.getAbsolutePath());
        configureTitleBar(null);
        updateActionBar(false);
    }

    /**
     * Counts entries for the select-all check. In filter mode the count is the rows shown.
     * Otherwise names on disk are counted, dot files only when showDot is set, with a missing
     * directory replaced by the SD root.
     */
    public int getDirNum(File my_new_dir) {
        int ret = 0;
        if (isFilterMode) {
            ret = getData().size();
        } else {
            File new_dir = my_new_dir;
            ArrayList<String> filesOfDir = new ArrayList<String>();
            String[] ls;
            Log.d("Filer", "get dir num , new_dir=" + new_dir.getAbsolutePath());
            // A listing exception returns 0, and a null listing counts as empty.
            if (!new_dir.exists()) {
                new_dir = new File(StorageService.SD_PATH_TAG);
            }
            try {
                String path = new_dir.getAbsolutePath();
                File curDir = new File(path);
                ls = curDir.list();
            } catch (Exception e) {
                return ret;
            }
            if (ls != null) {
                for (int i = 0; i < ls.length; i++) {
                    if (FilerActivity.showDot) {
                        filesOfDir.add(ls[i]);
                        continue;
                    }
                    if (!ls[i].startsWith(".")) {
                        filesOfDir.add(ls[i]);
                    }
                }
            } else
                Log.e(TAG, "get num list is null ");
            ret = filesOfDir.size();
            Log.e(TAG, "get num return size = " + ret);
        }
        return ret;
    }

    private void setSelection(int pos) {
        if (isShowList) {
            fileListView.setSelection(pos);
        } else {
            fileGridView.setSelection(pos);
        }
    }

    /**
     * Showing the empty state hides both the list and the grid. While picking, the text and image
     * are hidden too, so the screen stays blank.
     */
    private void setNoFilesShow(boolean isShow, int iv_empty_visible) {
        if (isShow) {
            fileListView.setVisibility(View.GONE);
            fileGridView.setVisibility(View.GONE);
            if (isChooseMode) {
                tv_nofiles.setVisibility(View.GONE);
                iv_empty_visible = View.GONE;
            } else {
                tv_nofiles.setVisibility(View.VISIBLE);
            }
        } else {
            showFileView();
            tv_nofiles.setVisibility(View.GONE);
        }
        iv_empty_folder.setVisibility(iv_empty_visible);
    }

    /**
     * Updates the empty-state text when text is given, then shows the empty state if the relevant
     * data is empty: adapter rows for filter results, or fileList otherwise.
     */
    private void listShow(String text, boolean isFilter) {
        int iv_empty_visible = View.VISIBLE;
        if (text != null) {
            tv_nofiles.setText(text);
        }

        // The no-card and no-results messages hide the empty-folder image and dismiss the loading
        // mask.
        if (tv_nofiles.getText().toString().equals(getString(R.string.no_sdcard_prompt))
                || tv_nofiles.getText().toString().equals(getString(R.string.search_empty))) {
            iv_empty_visible = View.GONE;
            fileLoading(false);
        }
        if (isFilter) {
            if (getData() == null || getData().size() <= 0) {
                setNoFilesShow(true, iv_empty_visible);
            } else {
                setNoFilesShow(false, View.GONE);
            }
        } else {
            if (fileList == null || fileList.size() <= 0) {
                setNoFilesShow(true, iv_empty_visible);
            } else {
                setNoFilesShow(false, View.GONE);
            }
        }
    }

    /**
     * Shows or hides the mask. After first focus, menus are disabled while loading and
     * re-evaluated when loading ends. Any exception, for example from the dialog, is printed and
     * ignored.
     */
    private void fileLoading(boolean show) {
        try {
            if (show) {
                mask.show();
            } else {
                mask.dismiss();
            }
            if (isCreated) {
                menuEnable = !show;
                initalMenuItemState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFileView() {
        if (isShowList) {
            fileListView.setVisibility(View.VISIBLE);
            fileGridView.setVisibility(View.GONE);
        } else {
            fileGridView.setVisibility(View.VISIBLE);
            fileListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Marks the screen as created, which lets reloads on resume and menu updates from
            // fileLoading and configureTitleBar go ahead.
            isCreated = true;
            // The search expands only once, on the first focus after opening with the filter
            // extra.
            if (reqFilter) {
                expendSearchView();
                reqFilter = false;
            }
            // Mode 11 opens the extract chooser for curFile on first focus. viewMode is changed at
            // once so a later focus does not reopen it.
            if (viewMode == MODE_EXTRACT + 7) {
                viewMode = MODE_ATTACH;
                Intent extractIntent = new Intent(FilerListActivity.this,
                        ExtractChooseActivity.class);
                extractIntent.putExtra("_extractfilepath", curFile.getAbsolutePath());
                extractIntent.putExtra("_showRoot", false);
                startActivityForResult(extractIntent, 5);
            }

        }
    }

    private void setHomeDiaplsy(ActionBar actionbar) {
        if (actionbar != null && actionbar.isShowing()) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Closes the screen when the search view detaches while curDir is empty or a storage root,
     * since there is no parent to return to.
     */
    private void backFinish() {
        boolean canFinish = false;
        if (curDir == null || curDir.equals("")) {
            canFinish = true;
        }

        if (StorageService.havePhoneStorage && curDir.equals(StorageService.PHONE_PATH_TAG)) {
            canFinish = true;
        }

        if (curDir.equals(StorageService.SD_PATH_TAG)) {
            canFinish = true;
        }
        if (curDir.equals(StorageService.UDISK_PATH_TAG)) {
            canFinish = true;
        }
        if (canFinish) {
            finish();
        }
    }
}
