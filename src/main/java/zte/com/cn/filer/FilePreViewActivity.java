/*
 * Browses a ZIP, 7z or RAR archive as a virtual folder tree, opens single entries, and extracts
 * either the whole archive or a selection of rows. onCreate works out the archive path and title,
 * then setDataTask lists the root through one of four Set*FileDataTask callables, and the
 * Open*Directory runnables list deeper folders. Both run on DataLoader and send row maps (keys
 * entry_name, name, info, icon) to a Handler built on the UI thread, which redraws the breadcrumbs
 * with updatePathTitle and fills FilePreViewAdapter. Archive type comes from the .7z and .rar
 * extensions; for other archives a UnZipUtils check picks between the zip4j and java.util.zip
 * readers. A tap copies the entry under TEMP_ZIPFILE_PATH and launches the copy, while a long
 * press starts a selection mode whose rows, kept in mSelectedFile and the adapter, feed the
 * extract dialogs that hand the work to UnZipUtils.
 */
package zte.com.cn.filer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.talletia.mifavor.androidx.widget.sink.BaseSinkActivity;
import com.talletia.mifavor.widget.AlertDialog;

import de.innosystec.unrar.Archive;
import de.innosystec.unrar.NativeStorage;
import de.innosystec.unrar.exception.RarException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.attribute.FileTime;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.util.Zip4jUtil;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import zte.com.cn.filer.AlertDialog.AlertMsgDialog;
import zte.com.cn.filer.AlertDialog.AlertUnZipFile;
import zte.com.cn.filer.AlertDialog.ZipProgressDialog;
import zte.com.cn.filer.DB.MediaScanner;
import zte.com.cn.filer.File.FileOptionUtils;
import zte.com.cn.filer.ui.MyAlertDialog;
import zte.com.cn.filer.ui.MyCheckBox;
import zte.com.cn.filer.utils.DifferenceAreaInterface;
import zte.com.cn.filer.utils.FileUtils;
import zte.com.cn.filer.utils.IntentUtils;
import zte.com.cn.filer.utils.MimeType;
import zte.com.cn.filer.utils.UnZipUtils;
import zte.com.cn.filer.utils.ViewUtils;

public class FilePreViewActivity extends BaseSinkActivity implements
        AbsListView.OnScrollListener, ListView.OnItemClickListener,
        ListView.OnItemLongClickListener, View.OnClickListener {
    private static final String TAG = "FilePreViewActivity";
    /**
     * Root folder for entries copied out for opening. Each archive gets a subfolder named by its
     * title up to the first dot, so entry "docs/b.txt" of "my.file.zip" lands at this path plus
     * "my/docs/b.txt". isInsideDir checks that every such target stays below this folder.
     */
    public static final String TEMP_ZIPFILE_PATH = "/storage/emulated/0/android/data/talletia.com.cn.filer/cache/temp/";

    /**
     * Bottom bar used in selection mode, holding the extract-selected button; setBottomVisible
     * shows either this bar or mListBottomView, never both.
     */
    public FrameLayout mBottomExtractView;

    /**
     * Bottom bar used outside selection mode, holding the extract-all button.
     */
    public LinearLayout mListBottomView;

    private Button mExtractAll;

    private ViewGroup mExtractFile;

    /**
     * Extract-selected button. updateBottomState enables or disables it together with its icon and
     * label, so all three always share one state.
     */
    private LinearLayout mExtractFileButton;

    private ImageView mExtractImageView;

    private TextView mExtractTextView;

    /**
     * Adapter holding the rows of the folder on screen and its own selection list, which the click
     * handlers keep in step with mSelectedFile.
     */
    FilePreViewAdapter mFilePreViewAdapter;

    ListView mListView;

    /**
     * Rows picked in selection mode, in the order they were picked. The tap and long-press
     * handlers toggle entries here and in the adapter together. exitActionModes leaves this list
     * filled, so the extract dialogs, the password callbacks and request 9 in onActivityResult can
     * still read it after selection mode has ended.
     */
    private List<Map<String, ?>> mSelectedFile = new ArrayList<Map<String, ?>>();

    /**
     * Future of the latest root-listing task. Each set*FileDataTask cancels it before submitting a
     * new one, and onDestroy cancels it too. The Open*Directory and extraction runnables are
     * queued through addExecuteTask and are not tracked here.
     */
    private Future mSetFileDataFuture;

    private List<Map<String, ?>> mData = new ArrayList<Map<String, ?>>();

    /**
     * Extraction progress dialog. unZipUpdateProgress creates it on first use; unZipShowResult and
     * unZipDismissProgress dismiss it and set it back to null. All three touch it only inside
     * runnables posted to the main thread.
     */
    private ZipProgressDialog mProgressDialog;

    /**
     * Loading row that setLoading shows while an entry is being copied out for opening.
     */
    private LinearLayout mLoadingProgressView;

    /**
     * Mark-all icon inside the action bar's custom view. startActionMode binds it, so it stays
     * null until the first long press.
     */
    public ImageView mMarkAllView;
    public ActionBar mActionBar;
    /**
     * Custom action-bar view inflated in initActionBar. It is made visible when selection mode
     * starts and hidden when it ends.
     */
    private View mCustomView;

    /**
     * Extra keys for the archive's display name and file path. onCreate reads them when the
     * activity is started without ACTION_VIEW.
     */
    public static final String ZIP_NAME = "zip_file_Name";
    public static final String ZIP_PATH = "zip_file_path";

    /**
     * Virtual root path: "/" followed by the archive title, e.g. "/a.zip". Every mCurrentPath
     * value starts with it. The folder listers strip it plus one slash to get the entry-name
     * prefix.
     */
    public String ZIP_ROOT_PATH = "";

    /**
     * Copy buffer size for entry extraction: 2 * 1024 * 1024 = 2,097,152 bytes, allocated once for
     * each extraction task.
     */
    private static int CACHE_SIZE = 2*1024*1024;
    /**
     * Handler on the main looper, because the activity is constructed on the main thread. Toasts
     * and progress updates are posted through it, so loader threads can trigger them.
     */
    private Handler mHandler = new Handler();

    /**
     * Completion flag for opening an entry. Each openFileIn* clears it and schedules a check 130
     * ms later. The extraction task sets it once the copy is done, so a copy that finishes in time
     * never shows the loading row.
     */
    private boolean mIsLoaded = false;

    /**
     * Virtual path of the folder being shown, e.g. "/a.zip/docs/img". The Open*Directory tasks
     * set it on the main thread when their rows arrive. The back and breadcrumb handlers derive the
     * parent folder from it.
     */
    public String mCurrentPath;
    /**
     * Archive display name (last path segment) and archive file path. Both are set in onCreate and
     * not changed afterwards; every reader and extraction call works from mPath.
     */
    private String mTitle = "";
    private String mPath = "";

    /**
     * Breadcrumb strip after the root label. Child i shows the folder name at depth i+1 below the
     * archive root.
     */
    LinearLayout mPathHorizontalContainer;
    HorizontalScrollView mPathHorizontalScrollView;

    /**
     * Root breadcrumb showing the archive name; tapping it lists the archive root again.
     */
    TextView mZipFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // There are two ways in. An ACTION_VIEW intent has its data URI turned into a file path,
        // possibly by copying the content into the cache. Otherwise the ZIP_NAME and ZIP_PATH
        // extras give the title and path directly.
        Intent intent = getIntent();

        if (intent.getAction() != null &&
                Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = FileUtils.getSecureUri(intent.getData());
            String path = FileUtils.getSecurePath(getPathFromFileProviderUri(uri));

            // When no path could be resolved, mTitle and mPath keep their empty defaults, and the
            // root path becomes just "/".
            if (path != null) {
                // Title is the text after the last separator: "/dir/a.zip" gives "a.zip".
                mTitle = path.substring(path.lastIndexOf(File.separator)+1);
                mPath = path;
            }
        } else {
            mTitle = getIntent().getStringExtra(ZIP_NAME);
            mPath = getIntent().getStringExtra(ZIP_PATH);
        }

        // Root and current path start out equal. Navigation later appends "/folder" segments to
        // mCurrentPath, e.g. "/a.zip/docs".
        mCurrentPath = ZIP_ROOT_PATH = "/" + mTitle;
        Log.d(TAG, "unzip ZIP_ROOT_PATH = " + ZIP_ROOT_PATH);

        // Order matters. The layout must be inflated before initView looks up the list and
        // breadcrumb views, and the custom action-bar view must exist before startActionMode reads
        // from it.
        initContentView();
        initActionBar();
        initView();
    }

    /**
     * Turns a content URI into a readable file path. The provider is asked for the _data column;
     * when it has one, that path is returned. Otherwise the content is copied into the external
     * cache under the _display_name value. A null URI, a null cursor or an empty result gives
     * null.
     */
    public String getPathFromFileProviderUri(Uri attachmentUri){
        String path = null;
        if (attachmentUri == null)
            return null;
        // Attempt to get a cursor
        String [] projection = new String[] { "_data", "_display_name"};
        Cursor cursor = getContentResolver().query(attachmentUri, projection, null, null, null);
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                int pathIndex = cursor.getColumnIndex("_data");
                if(pathIndex > -1) {
                    path = cursor.getString(pathIndex);
                } else {
                    // No path column: copy the content into a cached file
                    int displayNameIndex = cursor.getColumnIndex("_display_name");

                    path = getPathFromInputStreamUri(this, attachmentUri, cursor.getString(displayNameIndex));
                }
            }
            // The cursor is closed on every branch that obtained one, including when moveToFirst
            // finds no row.
            cursor.close();
        }
        return path;
    }

    /**
     * Copies the content behind a URI into the cache and returns the copy's path. The copy runs on
     * DataLoader, but the caller waits for it at most 800 ms. A timeout, a rejected name or any
     * other exception is printed and yields null. A URI without an authority is not read at all.
     */
    private String getPathFromInputStreamUri(Context context, Uri uri, String displayName) {
        String filePath = null;
        if (uri.getAuthority() != null) {
            InputStream inputStream = null;
            createTemporalFile temporalFileTask;
            try {
                inputStream = getContentResolver().openInputStream(uri);
                temporalFileTask = new createTemporalFile(context, inputStream, displayName);

                // get() throws TimeoutException after 800 ms, and the catch turns that into a null
                // path. A null File from the task makes getPath() throw, which ends the same way.
                File file = (File) DataLoader.getInstance().submit(temporalFileTask).get(800L, TimeUnit.MILLISECONDS);
                filePath = file.getPath();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The input stream is closed here whether the copy succeeded, failed or timed out.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return filePath;
    }


    //cache files come from other apps
    private class createTemporalFile implements Callable{

        private Context context;
        private InputStream inputStream;
        private String fileName;

        public createTemporalFile(Context context, InputStream inputStream, String fileName) {
            this.context = context;
            this.inputStream = inputStream;
            this.fileName = fileName;
        }

        /**
         * Writes the stream into the app's external cache directory under the given name and
         * returns the File, or null when the stream is null. The stream is read here but closed by
         * its owner, getPathFromInputStreamUri.
         */
        @Override
        public Object call() throws Exception {
            File file = null;
            if (inputStream != null) {
                byte[] buffer = new byte[8 * 1024];
                File cacheDir = context.getExternalCacheDir();
                file = new File(cacheDir, fileName);
                // Rejects display names whose canonical path leaves the cache folder, e.g.
                // "../x.zip". When there is no external cache directory, the check is made against
                // a File with an empty path instead.
                if (!isInsideDir(cacheDir != null ? cacheDir : new File(""), file)) {
                    throw new IOException("Invalid file name: " + fileName);
                }
                if (file.exists()) {
                    file.delete();
                }
                OutputStream output = new FileOutputStream(file);
                try {
                    int read;
                    // Copies in 8 KiB chunks until read returns -1. Only the bytes actually read
                    // are written, so a short last chunk is copied correctly.
                    while ((read = inputStream.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                    }
                    output.flush();
                } finally {
                    // Closing is attempted even when a read or write threw; the original exception
                    // still propagates to the Future.
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return file;
        }
    }

    /**
     * Tests containment by comparing canonical paths, which resolve ".." segments and symbolic
     * links. A separator is appended to the base before the prefix test, so a sibling with a
     * longer name does not match: base "/c/temp" accepts "/c/temp/a/b.txt" but rejects
     * "/c/temp2/x". The base itself is rejected, because "/c/temp" does not start with "/c/temp/".
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String base = baseDir.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Inflates the list layout into the coordinator root supplied by BaseSinkActivity. Both bottom
     * bars are pinned to its bottom edge, and the extract-all bar starts out visible. Without a
     * root it logs and returns, leaving the bar and button fields null.
     */
    public void initContentView() {
        if (mRootCoordinatorLy == null) {
            Log.w(TAG, "initContentView, mRootCoordinatorLy is null !!!");
            return;
        }
        getLayoutInflater().inflate(R.layout.file_preview_list_layout,
                mRootCoordinatorLy, true);

        mListBottomView = (LinearLayout) getLayoutInflater().inflate(
                R.layout.file_preview_bottombar, mRootCoordinatorLy, false);

        mBottomExtractView = (FrameLayout) getLayoutInflater().inflate(
                R.layout.file_preview_action_mode_bottombar, mRootCoordinatorLy,
                false);

        mExtractAll = (Button) mListBottomView
                .findViewById(R.id.button_extract_all);
        mExtractAll.setText(R.string.extract_all);
        mExtractAll.setOnClickListener(this);
        mExtractFile = (ViewGroup) mBottomExtractView
                .findViewById(R.id.file_preview_actionmode_bottombar);

        mExtractFileButton = (LinearLayout) mExtractFile.findViewById(R.id.zip_file_extract);

        mExtractImageView = (ImageView) mExtractFile.findViewById(R.id.operateView_extract);
        mExtractTextView = (TextView) mExtractFile.findViewById(R.id.operateTextView_extract);

        mExtractFileButton.setOnClickListener(this);

        // Both bars share one layout-params object: full width, the bottom tab height and bottom
        // gravity. They occupy the same spot, so visibility alone decides which one shows.
        CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.mfvc_bottom_tab_height));
        lp.gravity = Gravity.BOTTOM;
        mRootCoordinatorLy.addView(mListBottomView, lp);
        mRootCoordinatorLy.addView(mBottomExtractView, lp);
        mBottomExtractView.setVisibility(View.GONE);
    }

    /**
     * Turns on the Up arrow, which reaches onOptionsItemSelected as android.R.id.home, and
     * installs the selection-mode custom view. Throws if the theme gives the activity no action
     * bar.
     */
    private void initActionBar(){
        mActionBar = getSupportActionBar();
        if (mActionBar == null) {
            throw new IllegalArgumentException("No Actionbar in this activity!");
        }
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowCustomEnabled(true);
        mCustomView = LayoutInflater.from(this).inflate(
                R.layout.dir_action_mode, null);
        mActionBar.setCustomView(mCustomView);
    }

    /**
     * Wires the list and breadcrumb views, shows the root crumb and starts loading the archive
     * root. Must run after initContentView, whose layout holds these views.
     */
    public void initView() {
        // Show Action bar
        super.initTitleView(mTitle, null, true, true, false);

        mZipFileName = (TextView) findViewById(R.id.crumb_local_bt);
        mZipFileName.setVisibility(View.VISIBLE);
        mZipFileName.setText(mTitle);
        mZipFileName.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.dir_list);
        mListView.setDivider(null);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        mPathHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.breadcrumb_scroll);
        mPathHorizontalContainer = (LinearLayout) findViewById(R.id.breadcrumb_scroll_linear);

        mFilePreViewAdapter = new FilePreViewAdapter(this);
        mListView.setAdapter(mFilePreViewAdapter);
        mLoadingProgressView = (LinearLayout) findViewById(R.id.dir_loading_view);

        // The root path produces an empty crumb list, so only the archive-name label shows until a
        // folder is opened.
        updatePathTitle(ZIP_ROOT_PATH, true);
        setDataTask(mPath);

    }

    /**
     * Formats a timestamp with a pattern chosen from the default locale and the 12/24-hour
     * setting. For exact matches of Locale.TAIWAN, Locale.CHINA and FileUtils.mLocaleHK the year
     * comes first, with the AM/PM marker before the hour in 12-hour mode. en_AU puts the day
     * first, and every other locale puts the month first; at 24 hours in en_US the pattern is
     * "M/d/yyyy HH:mm".
     */
    public static String formatTime(FileTime time, Context context) {
        boolean is24Format = DateFormat.is24HourFormat(context);
        // This starting value is always replaced by one of the branches below.
        String preFormat = "yyyy/M/d HH:mm";
        if (!Locale.getDefault().equals(Locale.TAIWAN) &&
                !Locale.getDefault().equals(Locale.CHINA) &&
                !Locale.getDefault().equals(FileUtils.mLocaleHK)) {
            if (Locale.getDefault().toString().equalsIgnoreCase("en_AU")) {
                preFormat = is24Format ? "d/M/yyyy HH:mm" : "d/M/yyyy h:mm a";
            } else {
                preFormat = is24Format ? "M/d/yyyy HH:mm" : "M/d/yyyy h:mm a";
            }
        } else {
            preFormat = is24Format ? "yyyy/M/d HH:mm" : "yyyy/M/d a h:mm";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(preFormat);
        // FileTime is converted to epoch milliseconds. SimpleDateFormat then formats them in the
        // default time zone and locale.
        return sdf.format(time.toMillis());
    }

    /**
     * Same pattern choice as the FileTime overload, applied to a Date; 7z and RAR entry times use
     * this overload.
     */
    public static String formatTime(Date date, Context context) {
        boolean is24Format = DateFormat.is24HourFormat(context);
        String preFormat = "yyyy/M/d HH:mm";
        if (!Locale.getDefault().equals(Locale.TAIWAN) &&
                !Locale.getDefault().equals(Locale.CHINA) &&
                !Locale.getDefault().equals(FileUtils.mLocaleHK)) {
            if (Locale.getDefault().toString().equalsIgnoreCase("en_AU")) {
                preFormat = is24Format ? "d/M/yyyy HH:mm" : "d/M/yyyy h:mm a";
            } else {
                preFormat = is24Format ? "M/d/yyyy HH:mm" : "M/d/yyyy h:mm a";
            }
        } else {
            preFormat = is24Format ? "yyyy/M/d HH:mm" : "yyyy/M/d a h:mm";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(preFormat);
        return sdf.format(date);
    }

    /**
     * Same pattern choice for epoch milliseconds; zip4j header times reach it after Zip4jUtil
     * converts them from DOS format.
     */
    public static String formatTime(long millis, Context context) {
        boolean is24Format = DateFormat.is24HourFormat(context);
        String preFormat = "yyyy/M/d HH:mm";
        if (!Locale.getDefault().equals(Locale.TAIWAN) &&
                !Locale.getDefault().equals(Locale.CHINA) &&
                !Locale.getDefault().equals(FileUtils.mLocaleHK)) {
            if (Locale.getDefault().toString().equalsIgnoreCase("en_AU")) {
                preFormat = is24Format ? "d/M/yyyy HH:mm" : "d/M/yyyy h:mm a";
            } else {
                preFormat = is24Format ? "M/d/yyyy HH:mm" : "M/d/yyyy h:mm a";
            }
        } else {
            preFormat = is24Format ? "yyyy/M/d HH:mm" : "yyyy/M/d a h:mm";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(preFormat);
        return sdf.format(millis);
    }

    /**
     * Enters selection mode. It binds the mark-all icon, shows the custom action-bar view,
     * refreshes the options menu and swaps the extract-all bar for the extract-selected bar. The
     * caller sets the adapter's action-mode flag itself.
     */
    public void startActionMode() {
        mMarkAllView = ((ImageView) mCustomView.findViewById(R.id.iv_markall_selected));
        mMarkAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markOrUnMarkAll();
            }
        });
        mActionBar.getCustomView().setVisibility(View.VISIBLE);
        invalidateOptionsMenu();

        setBottomVisible(false);
    }

    /**
     * The Up arrow behaves like Back: it leaves selection mode, or climbs one folder, before it
     * ever leaves the activity.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                doOnBackPressed();
                return true;
            }

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns 0 until initView has created the adapter.
     */
    public int getSelectListSize() {
        if(mFilePreViewAdapter != null) {
            return mFilePreViewAdapter.getSelectListSize();
        }
        return 0;
    }

    /**
     * Relies on initView having created the adapter.
     */
    public int getAdapterCount() {
        return mFilePreViewAdapter.getCount();
    }

    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }

    /**
     * Back works in three stages. Selection mode is left first; after that each press climbs one
     * folder, and only at the archive root does the activity finish. From "/a.zip/docs/img", the
     * first press shows "/a.zip/docs", the second reloads the root, and the third closes the
     * screen.
     */
    public void doOnBackPressed() {
        Log.d(TAG, "doOnBackPressed: ");
        if (mFilePreViewAdapter.isActionMode()) {
            exitActionMode();
            return;
        }

        if (!TextUtils.isEmpty(mCurrentPath) && ZIP_ROOT_PATH.equals(mCurrentPath)) {
            super.onBackPressed();
        } else {
            Log.d(TAG, "doOnBackPressed: unzip");
            backToParentDir();
        }
    }

    /**
     * Leaves selection mode and empties the selection in both mSelectedFile and the adapter. It
     * then restores the extract-all bar, the list checkboxes and the archive-name title.
     */
    public void exitActionMode() {
        clearSelectList();
        mFilePreViewAdapter.clearSelectList();
        mFilePreViewAdapter.setActionMode(false);

        mActionBar.getCustomView().setVisibility(View.GONE);
        invalidateOptionsMenu();

        setBottomVisible(true);
        mFilePreViewAdapter.notifyDataSetChanged();
        exitSelectionMode();
    }

    /**
     * Leaves selection mode like exitActionMode but keeps mSelectedFile and the adapter's
     * selection. The extract-selected click uses it because the destination dialog, the
     * folder-picker result (request 9) and the password callbacks read mSelectedFile after the
     * mode has ended.
     */
    public void exitActionModes() {
        mFilePreViewAdapter.setActionMode(false);
        mActionBar.getCustomView().setVisibility(View.GONE);
        invalidateOptionsMenu();

        setBottomVisible(true);
        mFilePreViewAdapter.notifyDataSetChanged();
        exitSelectionMode();
    }

    /**
     * Puts the archive name back as the title after the selection count was shown there.
     */
    public void exitSelectionMode() {
        super.updateTitleView(mTitle, null, true, true, false);
    }

    /**
     * Updates the mark-all sign and the title with the number of selected items.
     */
    public void updateActionModeTitle() {
        int selected = getSelectListSize();
        ViewUtils.updateMarkSign(this, mMarkAllView, (selected == getAdapterCount()));
        if (selected == 0) {
            super.updateTitleView(getString(R.string.tap_to_select), null, true,true,false);
        } else {

            super.updateTitleView(getString(R.string.select, String.valueOf(selected)), null, true,true,false);
        }

    }

    public void markOrUnMarkAll() {
        markAllPath();
    }

    /**
     * Toggles between all and nothing. When every row is already selected, the selection is
     * cleared in place on the UI thread. Otherwise a snapshot of the rows is taken on the loader
     * thread, and the rows are added and the title, bottom bar and list refreshed through
     * runOnUiThread.
     */
    public void markAllPath() {

        if (mFilePreViewAdapter == null) {
            return;
        }

        // A full selection means the tap clears everything, while a partial or empty selection
        // means the tap selects every row. With no rows, 0 equals 0 and the clear branch runs.
        if (mFilePreViewAdapter.getSelectListSize() ==  mFilePreViewAdapter
                .getCount()) {
            clearSelectList();
            mFilePreViewAdapter.clearSelectList();
            updateActionModeTitle();
            updateBottomState(0);
            mFilePreViewAdapter.notifyDataSetChanged();
            return;
        } else {
            DataLoader.getInstance().addExecuteTask(new Runnable() {
                @Override
                public void run() {
                    final List<Map<String, ?>> entryList = new ArrayList<Map<String, ?>>();
                    // Copies the adapter's rows into a local list, so the UI-thread loop below
                    // walks a fixed snapshot.
                    entryList.addAll(mFilePreViewAdapter.getSourceData());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mFilePreViewAdapter == null) {
                                return;
                            }
                            for (Map<String, ?> entry : entryList) {
                                // The contains check keeps mSelectedFile free of duplicates when
                                // some rows were already picked. The adapter call is made for
                                // every row.
                                if (mSelectedFile.contains(entry) == false) {
                                    mSelectedFile.add(entry);
                                }
                                mFilePreViewAdapter.addSelectItem(entry);
                            }
                            mFilePreViewAdapter.getSelectList();

                            updateActionModeTitle();
                            // Every row is now selected, so the row count is passed and the
                            // extract button is enabled whenever the folder has rows.
                            updateBottomState(mFilePreViewAdapter.getCount());
                            mFilePreViewAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    /**
     * Empties both selection lists; the adapter must already exist.
     */
    public void clearSelectList() {

        if(mSelectedFile != null) {
            mSelectedFile.clear();
        }
        mFilePreViewAdapter.clearSelectList();

    }

    /**
     * Shows exactly one of the two bottom bars: true shows the extract-all bar, false the
     * extract-selected bar. Does nothing before initContentView has built them.
     */
    public void setBottomVisible(boolean isVisible) {
        if ( mListBottomView != null) {
            if (isVisible) {
                mListBottomView.setVisibility(View.VISIBLE);
                mBottomExtractView.setVisibility(View.GONE);
            } else {
                mListBottomView.setVisibility(View.GONE);
                mBottomExtractView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * The extract button, its icon and its label are enabled only while at least one row is
     * selected; 0 or a negative count disables all three.
     */
    public void updateBottomState(int selectListSize){

        if(selectListSize > 0){
            mExtractFileButton.setEnabled(true);
            mExtractImageView.setEnabled(true);
            mExtractTextView.setEnabled(true);

        }else {
            mExtractFileButton.setEnabled(false);
            mExtractImageView.setEnabled(false);
            mExtractTextView.setEnabled(false);
        }

    }

    /**
     * Handles the four clickable views: extract-all, the root crumb, a folder crumb and
     * extract-selected.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_extract_all:
                Log.d(TAG, "onClick: extract all files");
                // extractAllZipFile only opens the destination dialog. Whole-archive extraction
                // never reads mSelectedFile, so clearing the selection right afterwards does not
                // affect it.
                extractAllZipFile();
                exitActionMode();

                break;
            case R.id.crumb_local_bt:
                Log.d(TAG, "onClick: updateSourceData setData");
                if (mFilePreViewAdapter.isActionMode()) {
                    exitActionMode();
                }

                // Going back to the root: all folder crumbs are removed and mCurrentPath is reset
                // before the reload. setDataTask then chooses the root loader for the archive type
                // again.
                mPathHorizontalContainer.removeAllViews();
                mCurrentPath = ZIP_ROOT_PATH;

                setDataTask(mPath);

                Log.d(TAG, "onClick: updateSourceData mData = " + mData);
                break;
            case R.id.crumb_item:
                if (mFilePreViewAdapter.isActionMode()) {
                    exitActionMode();
                }

                // Each crumb carries, in this tag, the path that updatePathTitle was building when
                // the crumb was created.
                Object o = view.getTag(R.id.tag_id_cloud_path_tab_tv);
                if (o != null && o instanceof String) {
                    String path = (String) o;
                    Log.d(TAG, "onClick: openZipDirectory: " + path);
                    // The last segment is the folder name. The full path is passed as parentPath,
                    // so the Open* task lists exactly that folder instead of deriving a path from
                    // mCurrentPath.
                    String dirName = path.substring(path.lastIndexOf(File.separator)+1);
                    String zipFilePath = FileUtils.getSecurePath(mPath);
                    // The type is checked by lower-cased extension using Locale.US, so ".RAR" and
                    // ".rar" match alike on any device language. Anything that is neither 7z nor
                    // RAR is treated as ZIP, and doJudgeEncrypt then picks the zip4j or
                    // java.util.zip lister.
                    boolean is7z = zipFilePath.toLowerCase(Locale.US).endsWith(".7z");
                    boolean isRar = zipFilePath.toLowerCase(Locale.US).endsWith(".rar");
                    boolean isZip = UnZipUtils.getInstance().doJudgeEncrypt(zipFilePath);

                    if(is7z) {
                        open7zDirectory(dirName, path);
                    } else if (isRar) {
                        Log.d(TAG, "openDirectory: rar");
                        openRarDirectory(dirName, path);
                    } else {
                        if (!isZip) {
                            openZipDirectory(dirName, path);
                        } else {
                            openEncryptZipDirectory(dirName, path);
                        }
                    }
                }

                break;
            case R.id.zip_file_extract:

                // exitActionModes is used instead of exitActionMode, so the selection stays
                // available to the dialog just opened.
                extractSelectZipFile();
                exitActionModes();
                break;
            default:
                break;
        }
    }

    /**
     * Posts to mHandler, so it works the same when called from loader threads or from inside
     * dialog callbacks.
     */
    private void showToast(final String msg){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FilePreViewActivity.this, msg,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Lets the user pick a broad MIME family for a file whose type is unknown, then sends
     * ACTION_VIEW with a content URI from IntentUtils. Positions 0 to 4 of the open_file_as array
     * map to text, audio, video, image and application; any other position leaves the type null. A
     * null URI ends the flow with no message, and a missing viewer gives a toast.
     */
    private void chooseOpenMethod(final String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(FilePreViewActivity.this);
        builder.setTitle(getString(R.string.menu_openby));
        builder.setItems(getResources().getStringArray(R.array.open_file_as), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String mimeType = null;
                switch (which) {
                    case 0:
                        mimeType = "text/*";
                        break;
                    case 1:
                        mimeType = "audio/*";
                        break;
                    case 2:
                        mimeType = "video/*";
                        break;
                    case 3:
                        mimeType = "image/*";
                        break;
                    case 4:
                        mimeType = "application/*";
                        break;
                }

                dialog.dismiss();

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Grants the receiving app read access to the content URI for this launch.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                File file = new File(path);
                Uri uri = IntentUtils.getUriForFile(getApplicationContext(), file);
                if (uri == null) {
                    return;
                }
                intent.setDataAndType(uri, mimeType);

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "openFile() ActivityNotFoundException mimeType=" + mimeType);
                    showToast(getString(R.string.activity_not_found));
                }
            }
        });
        // Only Back is consumed: it dismisses the chooser. Other keys reach the list.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }

                return false;
            }
        });
        builder.create().show();
    }


    /**
     * Climbs one folder in an archive read through java.util.zip. The parent is mCurrentPath cut
     * at its last slash. "/a.zip/docs/img" gives "/a.zip/docs", which is reopened by the name
     * "docs", while "/a.zip/docs" gives the root, which the root loader reloads. doOnBackPressed
     * reaches this only when mCurrentPath differs from the root.
     */
    public void zipFileBackToParentDir() {


        String parentPath = null;
        ArrayList<Map<String, ?>> list = new ArrayList<Map<String, ?>>();

        Log.d(TAG, "backToParentDir: mCurrentPath = " + mCurrentPath);

        int index = mCurrentPath.lastIndexOf(File.separator);
        if (index > 0) {
            parentPath = mCurrentPath.substring(0, index);
        }

        // At the root, mCurrentPath is set here because the root loaders never set it themselves;
        // their handler redraws the crumbs from it.
        if(parentPath.equals(ZIP_ROOT_PATH)) {
            mCurrentPath = ZIP_ROOT_PATH;
            setZipFileDataTask();
        } else {
            // The crumbs are trimmed before the load starts. The Open* handler later redraws them
            // from the same path once the rows arrive.
            updatePathTitle(parentPath, true);
            String dirName = parentPath.substring(parentPath.lastIndexOf(File.separator) + 1);
            // Set now and set again to the same value by the task's handler, so a second back
            // press before the rows arrive already climbs from the parent.
            mCurrentPath = parentPath;
            openZipDirectory(dirName, parentPath);
        }
    }

    /**
     * Same climb as zipFileBackToParentDir, for archives read through zip4j. The root is reloaded
     * by setEncryptZipFileDataTask and inner folders by openEncryptZipDirectory.
     */
    public void encryptZipFileBackToParentDir() {

        String parentPath = null;
        ArrayList<Map<String, ?>> list = new ArrayList<Map<String, ?>>();

        Log.d(TAG, "backToParentDir: mCurrentPath = " + mCurrentPath);

        int index = mCurrentPath.lastIndexOf(File.separator);
        if(index > 0) {
            parentPath = mCurrentPath.substring(0, index);
        }
        if(parentPath.equals(ZIP_ROOT_PATH)) {
            mCurrentPath = ZIP_ROOT_PATH;
            setEncryptZipFileDataTask();
            Log.d(TAG, "backToParentDir: " + mCurrentPath);
        } else {
            updatePathTitle(parentPath, true);
            String dirName = parentPath.substring(parentPath.lastIndexOf(File.separator) + 1);
            mCurrentPath = parentPath;
            openEncryptZipDirectory(dirName, parentPath);
        }
    }

    /**
     * Same climb for 7z archives, using set7zFileDataTask at the root and open7zDirectory below
     * it.
     */
    public void sevenZipBackToParentDir() {


        String parentPath = null;
        ArrayList<Map<String, ?>> list = new ArrayList<Map<String, ?>>();

        Log.d(TAG, "backToParentDir: mCurrentPath = " + mCurrentPath);

        int index = mCurrentPath.lastIndexOf(File.separator);
        if (index > 0) {
            parentPath = mCurrentPath.substring(0, index);
        }

        if(parentPath.equals(ZIP_ROOT_PATH)) {
            mCurrentPath = ZIP_ROOT_PATH;
            set7zFileDataTask();
            Log.d(TAG, "backToParentDir: " + mCurrentPath);
        } else {
            updatePathTitle(parentPath, true);
            String dirName = parentPath.substring(parentPath.lastIndexOf(File.separator) + 1);
            mCurrentPath = parentPath;
            open7zDirectory(dirName, parentPath);
        }
    }

    /**
     * Same climb for RAR archives. The virtual path always uses "/"; OpenRarDirectory converts it
     * to the backslash form itself.
     */
    public void rarBackToParentDir() {

        String parentPath = null;
        ArrayList<Map<String, ?>> list = new ArrayList<Map<String, ?>>();

        Log.d(TAG, "backToParentDir: mCurrentPath = " + mCurrentPath);

        int index = mCurrentPath.lastIndexOf(File.separator);
        if(index > 0) {
            parentPath = mCurrentPath.substring(0, index);
        }

        if(parentPath.equals(ZIP_ROOT_PATH)) {
            mCurrentPath = ZIP_ROOT_PATH;
            setRarFileDataTask();
            Log.d(TAG, "backToParentDir: " + mCurrentPath);
        } else {
            updatePathTitle(parentPath, true);
            String dirName = parentPath.substring(parentPath.lastIndexOf(File.separator) + 1);
            mCurrentPath = parentPath;
            openRarDirectory(dirName, parentPath);
        }

    }

    /**
     * Picks the one-folder climb by archive type, using the same extension tests as setDataTask.
     * For ZIP files it calls zipFileJudgeEncrypted, as setDataTask does, so the root is reloaded
     * through the same reader that first listed it.
     */
    public void backToParentDir() {

        boolean isZip = UnZipUtils.getInstance().zipFileJudgeEncrypted(mPath);


        String zipFilePath = FileUtils.getSecurePath(mPath);
        boolean is7z = zipFilePath.toLowerCase(Locale.US).endsWith(".7z");
        boolean isRar = zipFilePath.toLowerCase(Locale.US).endsWith(".rar");



        if(is7z) {
            sevenZipBackToParentDir();
        } else if (isRar) {
            rarBackToParentDir();
        } else if (!isZip) {
            zipFileBackToParentDir();
        } else {
            encryptZipFileBackToParentDir();
        }

    }

    /**
     * Rebuilds the breadcrumb strip for a virtual folder path. Names below the root are collected
     * deepest first, reversed, and compared with the existing crumbs position by position.
     * Matching crumbs stay, a mismatch is replaced by a new crumb, and crumbs past the new depth
     * are removed. With crumbs [docs], "/a.zip/docs/img" adds "img"; with [docs, img],
     * "/a.zip/docs" removes "img". A false isDirectory or an empty path just removes the last
     * crumb.
     */
    public void updatePathTitle(String path, boolean isDirectory) {
        int count = mPathHorizontalContainer.getChildCount();
        if (isDirectory && !TextUtils.isEmpty(path)) {

            String text = path;
            ArrayList<String> fromTitleList = new ArrayList<String>();
            String securePath = FileUtils.getSecurePath(path);

            File ff = new File(securePath);
            // When the path exists as a directory on the device, the strip is left unchanged.
            if(ff.isDirectory()) {
                return;
            }
            // Walks up one segment at a time until the root is reached, so the path must lie under
            // ZIP_ROOT_PATH. For "/a.zip/docs/img" the list becomes [img, docs].
            while(!ff.getPath().equals(ZIP_ROOT_PATH)){
                fromTitleList.add(text.substring(text.lastIndexOf(File.separator) + 1));
                text = text.substring(0,text.lastIndexOf(File.separator));
                ff = ff.getParentFile();
            }




            // breadcrumb_text_color marks the current level. The root label gets it only when no
            // folder is open; otherwise it takes the other color and a folder crumb carries the
            // mark.
            if(fromTitleList.size() == 0) {
                mZipFileName.setTextColor(FileMgrAppImpl.getApplication().getAndroidContext().getColor(R.color.breadcrumb_text_color));
            } else {
                mZipFileName.setTextColor(FileMgrAppImpl.getApplication().getAndroidContext().getResources().getColor(R.color.mfv_filemgr_actb_icon));
            }

            List<String> backTitleList = new ArrayList<String>(); //保存TitleView上所有pathtitle

            // Records the texts of the crumbs already shown and recolors them. The crumb at the
            // new deepest index gets breadcrumb_text_color, and the others get the icon color.
            for (int index = 0; index < count; index++) {
                LinearLayout pathTabItem = (LinearLayout) mPathHorizontalContainer.getChildAt(index);
                if (pathTabItem != null && pathTabItem instanceof LinearLayout) {

                    backTitleList.add(
                        ((TextView) pathTabItem.findViewById(R.id.crumb_item)).getText().toString().trim());
                    if(index == fromTitleList.size() - 1) {
                        ((TextView) pathTabItem.findViewById(R.id.crumb_item)).setTextColor(
                                FileMgrAppImpl.getApplication().getAndroidContext().getColor(R.color.breadcrumb_text_color));
                    } else {
                        ((TextView) pathTabItem.findViewById(R.id.crumb_item)).setTextColor(
                                FileMgrAppImpl.getApplication().getAndroidContext().getResources().getColor(R.color.mfv_filemgr_actb_icon));
                    }

                }
            }

            Collections.reverse(fromTitleList);
            int i = 0;
            TextView textView = null;
            for (i = 0; i < fromTitleList.size(); i++) {
                String fromTitle = fromTitleList.get(i);
                // The same name at the same depth keeps the existing crumb.
                if (i < backTitleList.size() && backTitleList.get(i).equals(fromTitle) == true) {
                    continue;
                }

                // A different name at an existing position: that crumb is removed, and the new one
                // is inserted at the same index below.
                if (backTitleList.size() > 0) {
                    if (i < count && backTitleList.get(i).equals(fromTitle) == false) {
                        mPathHorizontalContainer.removeViews(i, 1);
                    }
                }

                LinearLayout pathTab = (LinearLayout) View.inflate(this, R.layout.bread_crumb_item, null);
                textView = (TextView) pathTab.findViewById(R.id.crumb_item);
                textView.setText(fromTitle);
                textView.setTextColor(
                        FileMgrAppImpl.getApplication().getAndroidContext().getColor(R.color.breadcrumb_text_color));
                // onClick's crumb_item case reads this tag.
                textView.setTag(R.id.tag_id_cloud_path_tab_tv, path);
                textView.setOnClickListener(this);
                textView.setVisibility(View.VISIBLE);
                mPathHorizontalContainer.addView(pathTab, i);
            }

            // After the loop, i equals the new depth. Crumbs at that index or beyond belong to the
            // old, deeper path; they are removed from the end backward so the lower indexes stay
            // valid.
            if (count > i) {
                for (int j = count - 1; j > i - 1; j--) {
                    mPathHorizontalContainer.removeViews(j, 1);
                }
            }

            // Once the newest crumb has been laid out, the strip scrolls to its right end. The
            // listener removes itself first, so it fires only once. No scroll happens when every
            // crumb was kept, because textView stays null.
            if (textView != null) {
                final TextView lastTextView = textView;
                textView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                lastTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                mPathHorizontalScrollView.smoothScrollTo(
                                        mPathHorizontalContainer.getWidth() + lastTextView.getWidth(), 0);
                            }
                        });
            }
        } else {
            // Non-directory or empty path: only the last crumb is dropped, and only if one exists.
            int lastIndex = count - 1;
            if (lastIndex < 0) {
                return;
            }
            mPathHorizontalContainer.removeViews(lastIndex, 1);
        }
    }

    /**
     * In selection mode a tap toggles the row. Otherwise a folder row opens that folder, and a
     * file row copies the entry out and opens it. Folder rows are recognized by the trailing
     * separator that the listers add to entry_name.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {

        Map<String, ?> entry = (Map<String, ?>) adapterview
                .getItemAtPosition(position);

        String name = (String) entry.get("name");
        String entryName = (String) entry.get("entry_name");

        Log.d(TAG, "onItemClick: " + name);
        Log.d(TAG, "onItemClick: " + entryName);

        MyCheckBox myCheckBox = (MyCheckBox) view
                .findViewById(R.id.checkbox_file_list_row_check);
        if (mFilePreViewAdapter.isActionMode()) {
            if (mSelectedFile.contains(entry)) {
                mSelectedFile.remove(entry);
                // The adapter's selection is updated together with mSelectedFile so the two match;
                // the checkbox is set directly for immediate feedback.
                mFilePreViewAdapter.updateSelectedData(entry, false);
                myCheckBox.setChecked(false);
            } else {
                mSelectedFile.add(entry);
                mFilePreViewAdapter.updateSelectedData(entry, true);
                myCheckBox.setChecked(true);
                mFilePreViewAdapter.setActionMode(true);
            }
            updateActionModeTitle();
            updateBottomState(mFilePreViewAdapter.getSelectListSize());
            return;
        } else {
            // openDirectory gets the display name, which is appended to mCurrentPath. openFile
            // gets the full entry name needed to find the entry inside the archive.
            if(isDirectory(entryName)) {
                openDirectory(name, mPath);
            } else {
                openFile(entryName, mPath);
            }
        }
    }

    /**
     * Outside selection mode, a long press starts the mode with only this row selected; inside it,
     * a long press toggles the row like a tap. Returning true consumes the event, so the list does
     * not also deliver onItemClick.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterview, View view, int position,
                                   long id) {

        Map<String, ?> entry = (Map<String, ?>) adapterview
                .getItemAtPosition(position);
        String name = (String) entry.get("name");

        MyCheckBox myCheckBox = (MyCheckBox) view
                .findViewById(R.id.checkbox_file_list_row_check);
        if (mFilePreViewAdapter.isActionMode()) {
            if (mSelectedFile.contains(entry)) {
                mSelectedFile.remove(entry);
                mFilePreViewAdapter.updateSelectedData(entry, false);
                myCheckBox.setChecked(false);
            } else {
                mSelectedFile.add(entry);
                mFilePreViewAdapter.updateSelectedData(entry, true);
                myCheckBox.setChecked(true);
                mFilePreViewAdapter.setActionMode(true);
            }
        } else {
            startActionMode();
            // A new list replaces any selection kept from an earlier extract, so the mode always
            // starts with exactly this row.
            mSelectedFile = new ArrayList<Map<String, ?>>();
            mSelectedFile.add(entry);
            myCheckBox.setChecked(true);
            mFilePreViewAdapter.setActionMode(true);
            mFilePreViewAdapter.updateSelectedData(mSelectedFile);
        }

        updateActionModeTitle();
        updateBottomState(mFilePreViewAdapter.getSelectListSize());
        return true;
    }


    /**
     * A trailing "/" marks ZIP and 7z folder rows, and a trailing backslash marks RAR folder rows.
     * "docs/" is a folder; "docs/a.txt" is not.
     */
    public boolean isDirectory(String entryName) {
        return entryName.endsWith("/") || entryName.endsWith("\\");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // cancel(true) interrupts the root loader if it is still running. The Open* and extraction
        // runnables are not held in a Future here.
        if (mSetFileDataFuture != null) {
            mSetFileDataFuture.cancel(true);
        }
        DataLoader.getInstance().clear();
    }

    /**
     * Returns the folder_info text (child folder and file counts) for one folder of a zip4j-read
     * archive. The count runs on DataLoader, and the caller waits for it at most 800 ms. On
     * timeout or error the text is empty, so the row shows only its date.
     */
    public String getEncryptZipDirSize(String dirEntryName) {

        String dirSizes = null;

        Future future = DataLoader.getInstance().submit(new getEncryptZipDirSize(dirEntryName));
        try {
            dirSizes = (String) future.get(800L, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            dirSizes = "";
        }


        return dirSizes;
    }

    /**
     * Counts the direct children under a header-name prefix such as "docs/". A child folder is a
     * directory header whose remainder has its only "/" at the end; a child file is a header whose
     * remainder has no "/". So "docs/img/" counts as a folder, "docs/a.txt" as a file, and
     * "docs/img/b.png" as neither. Folders without their own header are not counted.
     */
    private class getEncryptZipDirSize implements Callable {
        public String dirEntryName;
        public getEncryptZipDirSize(String dirEntryName) {
            this.dirEntryName = dirEntryName;
        }

        @Override
        public Object call() {
            String dirSizes = null;
            try {
                int fileCount = 0, folderCount = 0;
                String zipFilePath = FileUtils.getSecurePath(mPath);
                ZipFile mZipFile = new ZipFile(zipFilePath);
                mZipFile.setFileNameCharset("GBK");
                List fileHeaderList = mZipFile.getFileHeaders();
                for (Iterator iterator = fileHeaderList.iterator(); iterator.hasNext(); ) {
                    FileHeader fileHeader = (FileHeader) iterator.next();
                    String entryName = null;
                    entryName = fileHeader.getFileName();
                    // The length test skips the folder's own header, such as "docs/" itself.
                    if (entryName.startsWith(dirEntryName) && entryName.length() > dirEntryName.length()) {
                        if (fileHeader.isDirectory() && (entryName.substring(dirEntryName.length()).indexOf("/") ==
                                entryName.substring(dirEntryName.length()).length() - 1)) {
                            folderCount += 1;
                        } else if (entryName.startsWith(dirEntryName) && !entryName.substring(dirEntryName.length()).contains("/")) {
                            fileCount += 1;
                        }
                    }

                    // Rebuilt after every header, so the last header leaves the final counts. With
                    // no headers, or after an exception, the result stays null.
                    dirSizes = getString(R.string.folder_info, folderCount, fileCount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            return dirSizes;
        }


    }


    /**
     * Same bounded 800 ms wait as getEncryptZipDirSize, for archives read through java.util.zip;
     * on timeout or error it returns an empty string.
     */
    public String getZipDirSize(String dirEntryName) {

        String dirSizes = null;

        Future future = DataLoader.getInstance().submit(new getZipDirSize(dirEntryName));
        try {
            dirSizes = (String) future.get(800L, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            dirSizes = "";
        }

        return dirSizes;
    }

    /**
     * Counts direct children under a prefix, including folders that exist only as the first
     * segment of deeper entry names. fileNameList keeps each folder name once, so "docs/img/" and
     * "docs/img/b.png" add a single folder. Under "docs/", the entries "docs/img/",
     * "docs/img/b.png", "docs/a.txt" and "docs/c/d.txt" give 2 folders and 1 file.
     */
    private class getZipDirSize implements Callable {
        public String dirEntryName;
        public getZipDirSize(String dirEntryName) {
            this.dirEntryName = dirEntryName;
        }

        @Override
        public Object call() {
            String dirSizes = null;
            int fileCount = 0, folderCount = 0;

            try {
                String zipFilePath = FileUtils.getSecurePath(mPath);
                // Entry names are decoded as GBK, the charset the ZIP listers use, so this prefix
                // matches the names in their rows.
                java.util.zip.ZipFile zipFile = new java.util.zip.ZipFile(zipFilePath,Charset.forName("GBK"));

                Enumeration<? extends ZipEntry> enums = zipFile.entries();
                ArrayList<String> fileNameList = new ArrayList<String>();
                while (enums.hasMoreElements()) {
                    final Map<String, Object> map = new HashMap<String, Object>();
                    ZipEntry zipEntry = enums.nextElement();
                    String entryName = zipEntry.getName();

                    if (entryName.startsWith(dirEntryName) && entryName.length() > dirEntryName.length()) {
                        String relName = entryName.substring(dirEntryName.length());

                        if(zipEntry.isDirectory()) {
                            // File.separator is "/" on Android, which is also the ZIP name
                            // separator.
                            String fileName = relName.substring(0, relName.indexOf(File.separator));
                            if (!fileNameList.contains(fileName)) {
                                fileNameList.add(fileName);
                                folderCount++;
                            }
                        } else {
                            if (!relName.contains("/")) {
                                fileCount++;
                            } else {
                                String fileName = relName.substring(0, relName.indexOf(File.separator));
                                if (!fileNameList.contains(fileName)) {
                                    fileNameList.add(fileName);
                                    folderCount++;
                                }

                            }
                        }

                    }
                    // Rebuilt after every entry, as in the zip4j version. The last entry leaves
                    // the final text, and an empty archive leaves null.
                    dirSizes = getString(R.string.folder_info, folderCount, fileCount);
                }

                zipFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }



            return dirSizes;
        }


    }



    /**
     * Same bounded 800 ms wait for 7z archives; on timeout or error it returns an empty string.
     */
    public String get7zDirSize(String dirEntryName) {

        String dirSizes = null;

        Future future = DataLoader.getInstance().submit(new get7zDirSize(dirEntryName));
        try {
            dirSizes = (String) future.get(800L, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            dirSizes = "";
        }

        return dirSizes;
    }

    /**
     * Counts the entries under a 7z folder prefix whose remaining name contains no "/".
     * isDirectory() separates folders from files.
     */
    private class get7zDirSize implements Callable {
        public String dirEntryName;
        public get7zDirSize(String dirEntryName) {

            this.dirEntryName = dirEntryName;

        }

        @Override
        public Object call() {

            String dirSizes = null;
            int fileCount = 0, folderCount = 0;
            try {
                String zipFilePath = FileUtils.getSecurePath(mPath);
                SevenZFile sevenZFile = new SevenZFile(new File(zipFilePath));

                // Accessing Archive instance variable

                Field archiveField = sevenZFile.getClass().getDeclaredField("archive");
                archiveField.setAccessible(true);
                Object archiveObject = archiveField.get(sevenZFile);
                // Reading Archive Files Fields
                Field filesField = archiveField.get(sevenZFile).getClass().getDeclaredField("files");
                filesField.setAccessible(true);
                SevenZArchiveEntry[] files = (SevenZArchiveEntry[]) filesField.get(archiveObject);

                // getNextEntry walks the entries in archive order and returns null after the last
                // one.
                SevenZArchiveEntry entry = sevenZFile.getNextEntry();
                while (entry != null) {

                    final Map<String, Object> map = new HashMap<String, Object>();
                    String entryName = entry.getName();
                    Log.d(TAG, "get7zDirSize set7zFileDataTask: " + entryName);

                    if (entryName.startsWith(dirEntryName)) {
                        String relName = entryName.substring(dirEntryName.length() + 1);

                        if (!relName.contains("/")) {
                            if(entry.isDirectory()) {
                                folderCount++;
                            } else {
                                fileCount++;
                            }
                        }
                    }
                    entry = sevenZFile.getNextEntry();
                }

                // Set once after the walk; an exception during the walk leaves the result null.
                dirSizes = getString(R.string.folder_info, folderCount, fileCount);

                sevenZFile.close();
            } catch (Exception e) {
                Log.e(TAG, "unZip() java.io.IOException e=" + e);
            }


            return dirSizes;
        }


    }

    /**
     * Same bounded 800 ms wait for RAR archives. The prefix ends with a backslash, e.g. docs
     * followed by a backslash.
     */
    public String getRarDirSize(String dirEntryName) {

        String dirSizes = null;

        Future future = DataLoader.getInstance().submit(new getRarDirSize(dirEntryName));
        try {
            dirSizes = (String) future.get(800L, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            dirSizes = "";
        }

        return dirSizes;
    }

    /**
     * Counts the headers under a backslash-terminated RAR prefix whose remainder contains no
     * further backslash. isDirectory() splits them into folders and files.
     */
    private class getRarDirSize implements Callable {
        public String dirEntryName;
        public getRarDirSize(String dirEntryName) {
            this.dirEntryName = dirEntryName;
        }

        @Override
        public Object call() {
            Log.d(TAG, "getRarDirSize: " + dirEntryName);

            String dirSizes = null;
            int fileCount = 0, folderCount = 0;

            try {
                String zipFilePath = FileUtils.getSecurePath(mPath);
                Archive rarFiles = new Archive(new NativeStorage(new File(zipFilePath)));
                de.innosystec.unrar.rarfile.FileHeader fh = rarFiles.nextFileHeader();
                // An archive that yields no first header is reported as not a RAR archive, and the
                // catch then leaves the result null.
                if (fh == null) {
                    throw new RarException(RarException.RarExceptionType.notRarArchive);
                }

                while (fh != null) {

                    Log.d(TAG, "getRarDirSize: " + fh.getFileNameW().trim());
                    final Map<String, Object> map = new HashMap<String, Object>();
                    String entryName;
                    // Unicode headers carry the wide name, other headers only the byte-string
                    // name. Both are trimmed before matching.
                    if(fh.isUnicode()) {
                        entryName = fh.getFileNameW().trim();
                    } else {
                        entryName = fh.getFileNameString().trim();
                    }
                    if (entryName.startsWith(dirEntryName)) {

                        // With prefix docs plus a backslash, a header docs\a.txt is a direct
                        // child, while docs\img\b.png is not, because its remainder contains
                        // another backslash.
                        boolean isDirect = entryName.substring(dirEntryName.length()).contains("\\") ? false : true;
                        if (fh.isDirectory() && isDirect) {
                            folderCount++;
                        } else if (!fh.isDirectory() && isDirect) {
                            fileCount++;
                        }

                    }

                    fh = rarFiles.nextFileHeader();
                }




                dirSizes = getString(R.string.folder_info, folderCount, fileCount);

                rarFiles.close();
            } catch (Exception e) {
                e.printStackTrace();
            }



            return dirSizes;
        }


    }



    /**
     * Starts listing the 7z root. Any root listing still pending is cancelled first, with
     * interruption, and the new Future replaces it.
     */
    public void set7zFileDataTask() {

        if (mSetFileDataFuture != null) {
            mSetFileDataFuture.cancel(true);
        }

        mSetFileDataFuture = DataLoader.getInstance().submit(new Set7zFileDataTask());
    }

    /**
     * Lists the top level of a 7z archive: entries whose name contains no "/". Folder rows get "/"
     * appended to entry_name so isDirectory recognizes them, plus a folder_info count; file rows
     * get size and date. A folder appears only if the archive has an entry for it. Rows gathered
     * before an exception are still sent.
     */
    class Set7zFileDataTask implements Callable {

        /**
         * Created when the task object is built. set7zFileDataTask is always called from UI-thread
         * handlers, so this Handler runs on the main looper and may touch views.
         */
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // The caller has already set mCurrentPath to the root, so this redraws the crumbs
                // for the root.
                updatePathTitle(mCurrentPath, true);
                mListView.setAdapter(mFilePreViewAdapter);
                mFilePreViewAdapter.updateSourceData((List)msg.obj);
            }
        };

        @Override
        public Object call() throws Exception {
            final List<Map<String, ?>> datas1=new ArrayList<Map<String, ?>>();


            byte[] buffer =new byte[CACHE_SIZE];

            MediaScanner mediaScanner = new MediaScanner(FileMgrAppImpl.getAppContext());
            try {
                String zipFilePath = FileUtils.getSecurePath(mPath);
                SevenZFile sevenZFile = new SevenZFile(new File(zipFilePath));


                // Accessing Archive instance variable

                Field archiveField = sevenZFile.getClass().getDeclaredField("archive");
                archiveField.setAccessible(true);
                Object archiveObject = archiveField.get(sevenZFile);
                // Reading Archive Files Fields
                Field filesField = archiveField.get(sevenZFile).getClass().getDeclaredField("files");
                filesField.setAccessible(true);
                SevenZArchiveEntry[] files = (SevenZArchiveEntry[]) filesField.get(archiveObject);

                SevenZArchiveEntry entry = sevenZFile.getNextEntry();
                while (entry != null) {

                    final Map<String, Object> map = new HashMap<String, Object>();
                    String entryName = entry.getName();
                    Log.d(TAG, "set7zFileDataTask: " + entryName);

                    if (!entryName.contains(java.io.File.separator)) {
                        //get children files of parent
                        if (entry.isDirectory()) {
                            // The count looks under the name plus "/", and the folder text is
                            // followed directly by the date.
                            String dirSize = get7zDirSize(entryName + "/")
                                    + FilePreViewActivity.formatTime(entry.getLastModifiedDate(),
                                    FileMgrAppImpl.getApplication().getAndroidContext());
                            map.put("entry_name", entryName + "/");
                            map.put("name", entryName);
                            map.put("info", dirSize);
                            int iconId = FilePreViewAdapter.getDefaultIconDrawableId(entryName, true);
                            map.put("icon", iconId);
                        } else {
                            String fileSize = FileUtils.getFormatSize(entry.getSize()) + ", "
                                    + FilePreViewActivity.formatTime(entry.getLastModifiedDate(),
                                    FileMgrAppImpl.getApplication().getAndroidContext());
                            map.put("entry_name", entryName);
                            map.put("info", fileSize);
                            map.put("name", entryName);
                            int iconId = FilePreViewAdapter.getDefaultIconDrawableId(entryName, false);
                            map.put("icon", iconId);
                        }

                        datas1.add(map);
                    }

                    entry = sevenZFile.getNextEntry();
                }

                sevenZFile.close();
                mediaScanner.commit();
            } catch (Exception e) {
                Log.e(TAG, "unZip() java.io.IOException e=" + e);
            }

            Log.d(TAG, "set7zFileDataTask: " + datas1);
            Message msg = new Message();
            msg.obj = datas1;
            handler.sendMessage(msg);

            return datas1;
        }
    }

    /**
     * Starts listing the root of a ZIP read through java.util.zip, cancelling any pending root
     * listing first.
     */
    public void setZipFileDataTask() {

        if (mSetFileDataFuture != null) {
            mSetFileDataFuture.cancel(true);
        }

        mSetFileDataFuture = DataLoader.getInstance().submit(new SetZipFileDataTask());
    }

    /**
     * Lists the top level of a ZIP read through java.util.zip. Each entry maps to its first path
     * segment: a top-level file becomes a file row, and anything deeper becomes a folder row for
     * that segment, whether or not the folder has its own entry. fileList keeps each folder once.
     * Entries "docs/", "docs/a.txt", "b.txt" and "c/d.txt" give the rows docs, b.txt and c.
     */
    class SetZipFileDataTask implements Callable {

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                updatePathTitle(mCurrentPath, true);
                mListView.setAdapter(mFilePreViewAdapter);
                mFilePreViewAdapter.updateSourceData((List)msg.obj);
            }
        };

        @Override
        public Object call() throws Exception {
            Log.d(TAG, "setZipFileDataTask: " + ZIP_ROOT_PATH);
            List<Map<String, ?>> datas1 = new ArrayList<Map<String, ?>>();
            mData.clear();

            try {
                String zipFilePath = FileUtils.getSecurePath(mPath);
                // Entry names are decoded as GBK, as in the other java.util.zip readers in this
                // class.
                java.util.zip.ZipFile zipFile = new java.util.zip.ZipFile(zipFilePath,Charset.forName("GBK"));
                Enumeration<? extends ZipEntry> enums = zipFile.entries();
                ZipEntry zipEntry;
                ArrayList<String> fileList = new ArrayList<String>();
                while (enums.hasMoreElements()) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    zipEntry = enums.nextElement();
                    String entryName = zipEntry.getName();
                    Log.d(TAG, "setZipFileDataTask: " + entryName);

                    String name = entryName;
                    String fileName;
                    map.put("entry_name", entryName);
                    if (zipEntry.isDirectory()) {
                        // For a directory entry the first segment is the top folder: "docs/img/"
                        // gives "docs".
                        fileName = name.substring(0, name.indexOf(File.separator));
                        if (fileList.contains(fileName)) {
                            continue;
                        }
                        // The folder's date comes from the first entry seen for it, which may be a
                        // deeper entry.
                        String fileSize = getZipDirSize(fileName + "/") +
                                FilePreViewActivity.formatTime(zipEntry.getLastModifiedTime(),
                                        FileMgrAppImpl.getApplication().getAndroidContext());
                        fileList.add(fileName);
                        map.put("entry_name", fileName + "/");
                        map.put("name", fileName);
                        map.put("info", fileSize);
                        int iconId = FilePreViewAdapter.getDefaultIconDrawableId(fileName, true);
                        map.put("icon", iconId);
                    } else {
                        if (!name.contains(File.separator)) {
                            fileName = name;
                            map.put("entry_name", fileName);
                            map.put("name", fileName);
                            String fileSize = FileUtils.getFormatSize(zipEntry.getSize()) + ", "
                                    + FilePreViewActivity.formatTime(zipEntry.getLastModifiedTime(),
                                    FileMgrAppImpl.getApplication().getAndroidContext());
                            map.put("info", fileSize);
                            int iconId = FilePreViewAdapter.getDefaultIconDrawableId(fileName, false);
                            map.put("icon", iconId);
                        } else {
                            // A deeper file implies its top folder: "c/d.txt" gives folder "c".
                            fileName = name.substring(0, name.indexOf(File.separator));
                            if (fileList.contains(fileName)) {
                                continue;
                            }
                            String fileSize = getZipDirSize(fileName + "/")
                                    + FilePreViewActivity.formatTime(zipEntry.getLastModifiedTime(),
                                    FileMgrAppImpl.getApplication().getAndroidContext());
                            fileList.add(fileName);
                            map.put("entry_name", fileName + "/");
                            map.put("name", fileName);
                            map.put("info", fileSize);
                            int iconId = FilePreViewAdapter.getDefaultIconDrawableId(fileName, true);
                            map.put("icon", iconId);
                        }
                    }
                    datas1.add(map);
                    Log.d(TAG, "unzip setData getZipFileName: entryName = " + name + "    fileName = " + fileName);
                }

                zipFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }


            Log.d(TAG, "setDataTask: " + datas1);
            Message msg = new Message();
            msg.obj = datas1;
            handler.sendMessage(msg);
            return datas1;
        }
    }


    /**
     * Starts listing the RAR root, cancelling any pending root listing first.
     */
    public void setRarFileDataTask() {
        if (mSetFileDataFuture != null) {
            mSetFileDataFuture.cancel(true);
        }

        mSetFileDataFuture = DataLoader.getInstance().submit(new SetRarFileDataTask());
    }

    /**
     * Lists the top level of a RAR archive: headers whose name contains no backslash. Folder rows
     * get a trailing backslash on entry_name, which isDirectory recognizes, and a count from
     * getRarDirSize; file rows get unpacked size and date. Folders appear only through their own
     * headers.
     */
    class SetRarFileDataTask implements Callable {

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                updatePathTitle(mCurrentPath, true);
                mListView.setAdapter(mFilePreViewAdapter);
                mFilePreViewAdapter.updateSourceData((List)msg.obj);
            }
        };

        @Override
        public Object call() throws Exception {
            List<Map<String, ?>> datas1=new ArrayList<Map<String, ?>>();

            try {

                ArrayList<String> fileList = new ArrayList<String>();
                String zipFilePath = FileUtils.getSecurePath(mPath);
                Archive rarFiles = new Archive(new NativeStorage(new File(zipFilePath)));
                de.innosystec.unrar.rarfile.FileHeader fh = rarFiles.nextFileHeader();
                // An archive with no first header is reported as not RAR, and the catch then sends
                // an empty list.
                if (fh == null) {
                    throw new RarException(RarException.RarExceptionType.notRarArchive);
                }

                while (fh != null) {

                    Log.d(TAG, "setRarFileDataTask: " + fh.getFileNameW().trim());
                    Map<String,Object> map = new HashMap<String,Object>();

                    String entryName;
                    if (fh.isUnicode()) {
                        entryName = fh.getFileNameW().trim();
                    } else {
                        entryName = fh.getFileNameString().trim();
                    }
                    String name = entryName;
                    if (fh.isDirectory() && !entryName.contains("\\")) {
                        String fileName = name;
                        String fileSize = getRarDirSize(fileName + "\\")
                                + FilePreViewActivity.formatTime(fh.getMTime(),
                                FileMgrAppImpl.getApplication().getAndroidContext());
                        map.put("entry_name", fileName + "\\");
                        map.put("name", fileName);
                        map.put("info",fileSize);
                        int iconId = FilePreViewAdapter.getDefaultIconDrawableId(fileName, true);
                        map.put("icon",iconId);
                        datas1.add(map);


                    } else if (!entryName.contains("\\")) {
                        String fileName = entryName;
                        map.put("entry_name", fileName);
                        map.put("name", fileName);
                        String fileSize = FileUtils.getFormatSize(fh.getUnpSize()) + ", "
                                + FilePreViewActivity.formatTime(fh.getMTime(),
                                FileMgrAppImpl.getApplication().getAndroidContext());
                        map.put("info", fileSize);
                        int iconId = FilePreViewAdapter.getDefaultIconDrawableId(fileName, false);
                        map.put("icon", iconId);
                        datas1.add(map);
                    }

                    fh = rarFiles.nextFileHeader();
                }

                rarFiles.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

            Message msg = new Message();
            msg.obj = datas1;
            handler.sendMessage(msg);

            return datas1;
        }
    }

    /**
     * Starts the zip4j root listing, cancelling any pending root listing first.
     */
    public void setEncryptZipFileDataTask() {
        List<Map<String,?>> datas1=new ArrayList<Map<String,?>>();

        if (mSetFileDataFuture != null) {
            mSetFileDataFuture.cancel(true);
        }

        mSetFileDataFuture = DataLoader.getInstance().submit(new SetEncryptZipFileDataTask());
    }

    /**
     * Lists the top level of a ZIP read through zip4j. As in the java.util.zip version, each
     * header maps to its first segment, and fileList keeps each folder once. A folder row created
     * from a directory header keeps that header's full name as entry_name, while one implied by a
     * deeper file gets the segment plus "/". Headers "docs/" and "docs/a.txt" give the single row
     * docs.
     */
    class SetEncryptZipFileDataTask implements Callable {

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                updatePathTitle(mCurrentPath, true);
                mListView.setAdapter(mFilePreViewAdapter);
                mFilePreViewAdapter.updateSourceData((List<Map<String, ?>>)msg.obj);
            }
        };

        @Override
        public Object call() throws Exception {
            Log.d(TAG, "SetEncryptZipFileDataTask: ");
            List<Map<String,?>> datas1=new ArrayList<Map<String,?>>();

            try {
                final ArrayList<String> fileList = new ArrayList<>();
                String zipFilePath = FileUtils.getSecurePath(mPath);
                ZipFile mZipFile = new ZipFile(zipFilePath);
                mZipFile.setFileNameCharset("GBK");
                List fileHeaderList = mZipFile.getFileHeaders();
                Log.d(TAG, "SetEncryptZipFileDataTask: " + fileHeaderList.size());
                for (Iterator iterator = fileHeaderList.iterator(); iterator.hasNext(); ) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    FileHeader fileHeader = (FileHeader) iterator.next();
                    String entryName = null;
                    entryName = fileHeader.getFileName();
                    Log.d(TAG, "SetEncryptZipFileDataTask: entryName = " + entryName + "=== " + fileHeader.isDirectory());
                    String name = "";
                    int iconId = -1;

                    if(fileHeader.isDirectory()) {
                        // First segment of the directory header: "docs/img/" gives "docs".
                        name = entryName.substring(0, entryName.indexOf(File.separator));
                        if(fileList.contains(name)) {
                            continue;
                        } else {
                            fileList.add(name);
                            // The folder row's date comes from the header that first introduced
                            // the folder. zip4j keeps DOS times, which are converted to epoch
                            // milliseconds for formatTime.
                            String fileSize = getEncryptZipDirSize(name + "/") +
                                    FilePreViewActivity.formatTime(Zip4jUtil.dosToJavaTme(fileHeader.getLastModFileTime()),
                                            FileMgrAppImpl.getApplication().getAndroidContext());
                            map.put("entry_name", entryName);
                            map.put("name", name);
                            map.put("info", fileSize);
                            iconId = FilePreViewAdapter.getDefaultIconDrawableId(name, true);
                            map.put("icon", iconId);
                        }
                    } else {
                        if (!entryName.contains("/")) {
                            name = entryName;
                            map.put("entry_name", name);
                            map.put("name", name);
                            String fileSize = FileUtils.getFormatSize(fileHeader.getUncompressedSize()) + ", "
                                    + FilePreViewActivity.formatTime(Zip4jUtil.dosToJavaTme(fileHeader.getLastModFileTime()),
                                    FileMgrAppImpl.getApplication().getAndroidContext());
                            map.put("info", fileSize);
                            iconId = FilePreViewAdapter.getDefaultIconDrawableId(name, false);
                            map.put("icon", iconId);
                        } else {
                            name = entryName.substring(0, entryName.indexOf(File.separator));
                            if (fileList.contains(name)) {
                                continue;
                            } else {
                                fileList.add(name);
                                String fileSize = getEncryptZipDirSize(name + "/")
                                        + FilePreViewActivity.formatTime(Zip4jUtil.dosToJavaTme(fileHeader.getLastModFileTime()),
                                        FileMgrAppImpl.getApplication().getAndroidContext());
                                map.put("entry_name", name + "/");
                                map.put("name", name);
                                map.put("info", fileSize);
                                iconId = FilePreViewAdapter.getDefaultIconDrawableId(name, true);
                                map.put("icon", iconId);

                            }
                        }
                    }
                    datas1.add(map);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            Log.d(TAG, "SetEncryptZipFileDataTask: " + datas1);
            Message msg = new Message();
            msg.obj = datas1;
            handler.sendMessage(msg);

            return datas1;
        }
    }

    /**
     * Chooses the root loader for the archive at path. 7z and RAR are chosen by extension;
     * otherwise zipFileJudgeEncrypted returning false selects the java.util.zip loader and true
     * selects the zip4j loader. A null secure path starts no load.
     */
    public void setDataTask(String path) {

        boolean isZipFile = UnZipUtils.getInstance().zipFileJudgeEncrypted(path);
        String zipFilePath = FileUtils.getSecurePath(path);
        if(zipFilePath != null) {
            boolean is7z = zipFilePath.toLowerCase(Locale.US).endsWith(".7z");
            boolean isRar = zipFilePath.toLowerCase(Locale.US).endsWith(".rar");

            if (is7z) {
                set7zFileDataTask();
            } else if (isRar) {
                setRarFileDataTask();
            } else if (!isZipFile) {
                setZipFileDataTask();
            } else {
                setEncryptZipFileDataTask();
            }
        }

    }

    /**
     * The four open*Directory methods queue a lister on DataLoader. The task object, and with it
     * its Handler, is built here; every caller in this class runs on the UI thread, so the Handler
     * posts there. A null parentPath makes the task derive the folder path from mCurrentPath at
     * this moment.
     */
    public void openEncryptZipDirectory(String dirName, String parentPath){

        DataLoader.getInstance().addExecuteTask(new OpenEncryptZipDirectory(dirName, parentPath));

    }

    public void openZipDirectory(String dirName, String parentPath) {

        DataLoader.getInstance().addExecuteTask(new OpenZipDirectory(dirName, parentPath));

    }


    public void open7zDirectory(String dirName, String parentPath) {

        DataLoader.getInstance().addExecuteTask(new Open7zDirectory(dirName, parentPath));

    }

    public void openRarDirectory(String dirName, String parentPath) {

        DataLoader.getInstance().addExecuteTask(new OpenRarDirectory(dirName, parentPath));

    }

    /**
     * Opens a child of the current folder by name. Passing null as parentPath makes the task build
     * the path as mCurrentPath + "/" + name, so tapping "img" at "/a.zip/docs" lists
     * "/a.zip/docs/img". The ZIP reader is chosen by calling doJudgeEncrypt on mPath.
     */
    public void openDirectory(String fileName, String zipFile) {

        Log.d(TAG, "openDirectory: rar " + fileName);

        String zipFilePath = FileUtils.getSecurePath(zipFile);
        boolean is7z = zipFilePath.toLowerCase(Locale.US).endsWith(".7z");
        boolean isRar = zipFilePath.toLowerCase(Locale.US).endsWith(".rar");
        boolean isZip = UnZipUtils.getInstance().doJudgeEncrypt(mPath);


        if (is7z) {
            open7zDirectory(fileName, null);
        } else if (isRar) {
            Log.d(TAG, "openDirectory: rar");
            openRarDirectory(fileName, null);
        } else {
            if (!isZip) {
                openZipDirectory(fileName, null);
            } else {
                openEncryptZipDirectory(fileName, null);
            }
        }
    }

    /**
     * Lists one folder of a zip4j-read archive. The entry prefix is derived from the folder's
     * path: root "/a.zip" and "/a.zip/docs" give "docs/". Only direct
     * children are shown. Folders appear only through their own directory headers, and headers
     * with deeper names are skipped.
     */
    private class OpenEncryptZipDirectory implements Runnable {

        private String dirEntryName;
        private String parentPath;
        /**
         * Runs on the UI thread because the task is built there. mCurrentPath changes only when
         * the rows arrive; until then, back and crumb taps still act on the previous folder.
         */
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                List<Map<String, ?>> datas = new ArrayList<Map<String, ?>>();
                List<Map<String, ?>> data = (List<Map<String, ?>>) msg.obj;
                mCurrentPath = parentPath;
                updatePathTitle(mCurrentPath, true);
                mListView.setAdapter(mFilePreViewAdapter);
                mFilePreViewAdapter.updateSourceData(data);
            }
        };

        public OpenEncryptZipDirectory(String dirEntryName, String parentPath) {
            this.dirEntryName = dirEntryName;
            // Without an explicit parentPath, the folder path is taken from mCurrentPath now,
            // during construction on the UI thread, not later on the loader thread.
            this.parentPath = parentPath != null ? parentPath : mCurrentPath + "/" + dirEntryName;
        }

        @Override
        public void run() {
            List<Map<String, ?>> datas = new ArrayList<Map<String, ?>>();
            dirEntryName = parentPath.substring(ZIP_ROOT_PATH.length() + 1) + "/";
            Log.d(TAG, "OpenEncryptZipDirectory: mCurrentPath = " + mCurrentPath + "     dirEntryName = " + dirEntryName);

            try {
                ArrayList<String> fileList = new ArrayList<>();

                String zipFilePath = FileUtils.getSecurePath(mPath);
                ZipFile mZipFile = new ZipFile(zipFilePath);
                mZipFile.setFileNameCharset("GBK");

                List fileHeaderList = mZipFile.getFileHeaders();
                Log.d(TAG, "OpenEncryptZipDirectory: " + fileHeaderList.size());
                for (Iterator iterator = fileHeaderList.iterator(); iterator.hasNext(); ) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    FileHeader fileHeader = (FileHeader) iterator.next();
                    String entryName = null;
                    entryName = fileHeader.getFileName();
                    Log.d(TAG, "OpenEncryptZipDirectory: entryName = " + entryName + "=== " + fileHeader.isDirectory());
                    if (entryName.startsWith(dirEntryName) && entryName.length() > dirEntryName.length()) {
                        if (fileHeader.isDirectory() && (entryName.substring(dirEntryName.length()).indexOf("/") ==
                                entryName.substring(dirEntryName.length()).length() - 1)) {
                            // The folder name is the remainder without its trailing slash: under
                            // "docs/", the header "docs/img/" gives "img".
                            String folderName = entryName.substring(dirEntryName.length(),entryName.lastIndexOf(File.separator));
                            String fileSize = getEncryptZipDirSize(entryName) + FilePreViewActivity.formatTime(Zip4jUtil.dosToJavaTme(fileHeader.getLastModFileTime()),
                                    FileMgrAppImpl.getApplication().getAndroidContext());
                            map.put("entry_name", entryName);
                            map.put("name", folderName);
                            map.put("info", fileSize);
                            int iconId = FilePreViewAdapter.getDefaultIconDrawableId(entryName, true);
                            map.put("icon", iconId);
                        } else if (entryName.startsWith(dirEntryName) && !entryName.substring(dirEntryName.length()).contains("/")) {
                            String name = entryName.substring(dirEntryName.length());
                            map.put("entry_name", entryName);
                            map.put("name", name);
                            String fileSize = FileUtils.getFormatSize(fileHeader.getUncompressedSize()) + ", "
                                    + FilePreViewActivity.formatTime(Zip4jUtil.dosToJavaTme(fileHeader.getLastModFileTime()),
                                    FileMgrAppImpl.getApplication().getAndroidContext());
                            map.put("info", fileSize);
                            int iconId = FilePreViewAdapter.getDefaultIconDrawableId(entryName, false);
                            map.put("icon", iconId);
                        } else {
                            // Deeper headers, such as "docs/img/b.png" under "docs/", add no row.
                            continue;
                        }

                        datas.add(map);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The list is sent even when reading failed, so the adapter shows an empty or partial
            // folder instead of the old one.
            Message message = new Message();
            message.what = 1;

            message.obj = datas;
            handler.sendMessage(message);
            Log.d(TAG, "OpenEncryptZipDirectory: " + datas);
        }
    }

    /**
     * Lists one folder of a ZIP read through java.util.zip. The prefix is the virtual path without
     * the root and its slash, plus "/", so "/a.zip/docs/img" gives "docs/img/". Folders implied by
     * deeper entries also appear, each once through fileList, and every folder row gets prefix +
     * name + "/" as entry_name. Under "docs/", entries "docs/img/", "docs/img/x.png", "docs/a.txt"
     * and "docs/c/d.txt" give the rows img, a.txt and c.
     */
    private class OpenZipDirectory implements Runnable {

        private String dirEntryName;
        private String parentPath;
        /**
         * Runs on the UI thread like the other listers' handlers, and sets mCurrentPath only when
         * the rows arrive.
         */
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                List<Map<String, ?>> data = (List<Map<String, ?>>) msg.obj;

                mCurrentPath = parentPath;
                updatePathTitle(mCurrentPath, true);
                mListView.setAdapter(mFilePreViewAdapter);
                mFilePreViewAdapter.updateSourceData(data);
            }
        };

        public OpenZipDirectory(String dirEntryName, String parentPath) {
            this.dirEntryName = dirEntryName;
            this.parentPath = parentPath != null ? parentPath : mCurrentPath + "/" + dirEntryName;
        }

        @Override
        public void run() {

            Log.d(TAG, "openZipDirectory: dirEntryName = " + dirEntryName + "----parentPath = " + parentPath);
            List<Map<String, ?>> datas = new ArrayList<Map<String, ?>>();
            // Recomputed from parentPath here; the value passed to the constructor is only logged.
            dirEntryName = parentPath.substring(ZIP_ROOT_PATH.length() + 1) + "/";
            Log.d(TAG, "openZipDirectory: mCurrentPath = " + mCurrentPath + "     dirEntryName = " + dirEntryName);
            try {
                String zipFilePath = FileUtils.getSecurePath(mPath);
                java.util.zip.ZipFile zipFile = new java.util.zip.ZipFile(zipFilePath,Charset.forName("GBK"));
                Enumeration<? extends ZipEntry> enums = zipFile.entries();
                ZipEntry zipEntry;
                ArrayList<String> fileList = new ArrayList<String>();
                while (enums.hasMoreElements()) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    zipEntry = enums.nextElement();
                    String entryName = zipEntry.getName();

                    // The length test leaves out the folder's own entry, e.g. "docs/img/" when
                    // listing "docs/img/".
                    if (entryName.startsWith(dirEntryName) && entryName.length() > dirEntryName.length()) {
                        if(zipEntry.isDirectory()) {
                            String relName = entryName.substring(dirEntryName.length());
                            // First segment of the remainder: "img/sub/" gives "img", so deeper
                            // directory entries fold into the same row.
                            String folderName = relName.substring(0, relName.indexOf(File.separator));
                            String fileSize = getZipDirSize(dirEntryName + folderName + "/") +
                                    FilePreViewActivity.formatTime(zipEntry.getLastModifiedTime(),
                                            FileMgrAppImpl.getApplication().getAndroidContext());
                            map.put("entry_name", dirEntryName + folderName + "/");
                            if(fileList.contains(folderName)) {
                                continue;
                            } else {
                                fileList.add(folderName);
                                map.put("name", folderName);
                                map.put("info", fileSize);
                                int iconId = FilePreViewAdapter.getDefaultIconDrawableId(entryName, true);
                                map.put("icon", iconId);
                                datas.add(map);
                            }
                        } else {
                            String relName = entryName.substring(dirEntryName.length());
                            if(!relName.contains("/")) {
                                String fileSize = FileUtils.getFormatSize(zipEntry.getSize()) + ", "
                                        + FilePreViewActivity.formatTime(zipEntry.getLastModifiedTime(),
                                        FileMgrAppImpl.getApplication().getAndroidContext());
                                map.put("entry_name", entryName);
                                map.put("name", relName);
                                map.put("info", fileSize);
                                int iconId = FilePreViewAdapter.getDefaultIconDrawableId(entryName, false);
                                map.put("icon", iconId);
                                datas.add(map);
                            } else {
                                String folderName = relName.substring(0,relName.indexOf(File.separator));

                                if(!fileList.contains(folderName)) {
                                    fileList.add(folderName);
                                    String fileSize = getZipDirSize(dirEntryName + folderName + "/")
                                            + FilePreViewActivity.formatTime(zipEntry.getLastModifiedTime(),
                                            FileMgrAppImpl.getApplication().getAndroidContext());
                                    map.put("entry_name", dirEntryName + folderName + "/");
                                    map.put("name", folderName);
                                    map.put("info", fileSize);
                                    int iconId = FilePreViewAdapter.getDefaultIconDrawableId(dirEntryName +  folderName + "/", true);
                                    map.put("icon", iconId);
                                    datas.add(map);
                                }
                            }
                        }
                    }
                }

                zipFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Message message = new Message();
            message.what = 1;

            message.obj = datas;
            handler.sendMessage(message);
            Log.d(TAG, "OpenEncryptZipDirectory: " + datas);
        }
    }

    /**
     * Lists one folder of a 7z archive: entries that start with the prefix (e.g. "docs/") and
     * contain no further "/". Folder rows get "/" appended to entry_name and a count from
     * get7zDirSize under the name plus "/"; file rows get size and date. Folders without their own
     * entry do not appear.
     */
    private class Open7zDirectory implements Runnable {

        private String dirEntryName;
        private String parentPath;
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                List<Map<String, ?>> data = (List<Map<String, ?>>) msg.obj;

                mCurrentPath = parentPath;
                updatePathTitle(mCurrentPath, true);
                mListView.setAdapter(mFilePreViewAdapter);
                mFilePreViewAdapter.updateSourceData(data);
            }
        };

        public Open7zDirectory(String dirEntryName, String parentPath) {
            this.dirEntryName = dirEntryName;
            this.parentPath = parentPath != null ? parentPath : mCurrentPath + "/" + dirEntryName;
        }

        @Override
        public void run() {
            List<Map<String, ?>> datas = new ArrayList<Map<String, ?>>();
            // Prefix from the virtual path: "/a.zip/docs" under root "/a.zip" gives "docs/".
            dirEntryName = parentPath.substring(ZIP_ROOT_PATH.length() + 1) + "/";

            try {
                String zipFilePath = FileUtils.getSecurePath(mPath);
                SevenZFile sevenZFile = new SevenZFile(new File(zipFilePath));

                // Accessing Archive instance variable

                Field archiveField = sevenZFile.getClass().getDeclaredField("archive");
                archiveField.setAccessible(true);
                Object archiveObject = archiveField.get(sevenZFile);
                // Reading Archive Files Fields
                Field filesField = archiveField.get(sevenZFile).getClass().getDeclaredField("files");
                filesField.setAccessible(true);
                SevenZArchiveEntry[] files = (SevenZArchiveEntry[]) filesField.get(archiveObject);

                SevenZArchiveEntry entry = sevenZFile.getNextEntry();
                while (entry != null) {

                    final Map<String, Object> map = new HashMap<String, Object>();
                    String entryName = entry.getName();
                    Log.d(TAG, "set7zFileDataTask: " + entryName);

                    if (entryName.startsWith(dirEntryName)) {
                        if (!(entryName.substring(dirEntryName.length()).contains("/"))) {
                            String name = entryName.substring(dirEntryName.length());
                            if (entry.isDirectory()) {
                                String fileSize = get7zDirSize(entryName + "/") + FilePreViewActivity.formatTime(entry.getLastModifiedDate(),
                                        FileMgrAppImpl.getApplication().getAndroidContext());
                                map.put("entry_name", entryName + "/");
                                map.put("name", name);
                                map.put("info", fileSize);
                                int iconId = FilePreViewAdapter.getDefaultIconDrawableId(entryName, true);
                                map.put("icon", iconId);
                            } else {
                                String fileSize = FileUtils.getFormatSize(entry.getSize()) + ", "
                                        + FilePreViewActivity.formatTime(entry.getLastModifiedDate(),
                                        FileMgrAppImpl.getApplication().getAndroidContext());
                                map.put("entry_name", entryName);
                                map.put("info", fileSize);
                                map.put("name", name);
                                int iconId = FilePreViewAdapter.getDefaultIconDrawableId(entryName, false);
                                map.put("icon", iconId);
                            }


                            datas.add(map);

                        }

                    }
                    entry = sevenZFile.getNextEntry();

                }
                sevenZFile.close();
            } catch (Exception e) {
                Log.e(TAG, "unZip() java.io.IOException e=" + e);
            }

            Log.d(TAG, "open7zDirectory: " + datas);
            Message message = new Message();
            message.what = 1;

            message.obj = datas;
            // Sent even when reading threw, so a failed read shows an empty folder.
            handler.sendMessage(message);
        }
    }

    /**
     * Lists one folder of a RAR archive: headers that start with the backslash prefix and contain
     * no further backslash. Folder rows get a trailing backslash on entry_name so isDirectory
     * recognizes them, and both kinds use the part after the prefix as their name.
     */
    private class OpenRarDirectory implements Runnable {

        private String dirEntryName;
        private String parentPath;
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                List<Map<String, ?>> data = (List<Map<String, ?>>) msg.obj;

                mCurrentPath = parentPath;
                updatePathTitle(mCurrentPath, true);
                mListView.setAdapter(mFilePreViewAdapter);
                mFilePreViewAdapter.updateSourceData(data);
            }
        };

        public OpenRarDirectory(String dirEntryName, String parentPath) {
            this.dirEntryName = dirEntryName;
            this.parentPath = parentPath != null ? parentPath : mCurrentPath + "/" + dirEntryName;
        }

        @Override
        public void run() {
            // For "/a.rar/docs/img" under root "/a.rar", the prefix becomes docs, a backslash, img
            // and a trailing backslash.
            List<Map<String, ?>> datas = new ArrayList<Map<String, ?>>();
            // The "/" between levels becomes a backslash, and a trailing backslash is
            // added.
            dirEntryName = parentPath.substring(ZIP_ROOT_PATH.length() + 1).replace("/", "\\") + "\\";

            try {

                ArrayList<String> fileList = new ArrayList<String>();
                String zipFilePath = FileUtils.getSecurePath(mPath);
                Archive rarFiles = new Archive(new NativeStorage(new File(zipFilePath)));
                de.innosystec.unrar.rarfile.FileHeader fh = rarFiles.nextFileHeader();
                if (fh == null) {
                    throw new RarException(RarException.RarExceptionType.notRarArchive);
                }

                while (fh != null) {

                    Log.d(TAG, "setRarFileDataTask: " + fh.getFileNameW().trim());
                    final Map<String,Object> map = new HashMap<String,Object>();

                    String entryName;
                    if (fh.isUnicode()) {
                        entryName = fh.getFileNameW().trim();
                    } else {
                        entryName = fh.getFileNameString().trim();
                    }
                    if (entryName.startsWith(dirEntryName) && !entryName.substring(dirEntryName.length()).contains("\\")) {
                        String relName = entryName.substring(dirEntryName.length());
                        String fileSize = null;
                        boolean isFolder = false;
                        if (fh.isDirectory()) {
                            fileSize = getRarDirSize(entryName + "\\")
                                    + FilePreViewActivity.formatTime(fh.getMTime(),
                                    FileMgrAppImpl.getApplication().getAndroidContext());
                            map.put("entry_name", entryName + "\\");
                            map.put("name", relName);
                            isFolder = true;
                        } else {
                            map.put("entry_name", entryName);
                            map.put("name", relName);
                            fileSize = FileUtils.getFormatSize(fh.getUnpSize()) + ", "
                                    + FilePreViewActivity.formatTime(fh.getMTime(),
                                    FileMgrAppImpl.getApplication().getAndroidContext());
                        }

                        map.put("info",fileSize);
                        //   set icon
                        int iconId = FilePreViewAdapter.getDefaultIconDrawableId(entryName,isFolder);
                        map.put("icon",iconId);
                        datas.add(map);
                    }

                    fh = rarFiles.nextFileHeader();
                }

                rarFiles.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

            Message message = new Message();
            message.what = 1;

            message.obj = datas;
            handler.sendMessage(message);
        }
    }


    /**
     * Opens one ZIP entry. When doJudgeEncrypt reports that the archive needs a password, a
     * password dialog comes first, and only a correct password starts the copy through zip4j; a
     * wrong one keeps the dialog open in its error state. Otherwise the entry is copied at once
     * through java.util.zip.
     */
    public void openZipFile(final String entryName, final String zipFile) {

        boolean isZip = UnZipUtils.getInstance().doJudgeEncrypt(zipFile);
        // The archive's parent folder, passed to the dialog as its destination argument.
        String dstPath = zipFile.substring( 0,zipFile.lastIndexOf( "/" ));
        if(isZip){
            final AlertUnZipFile alertUnZipFile = new AlertUnZipFile();
            Bundle bundle =  new Bundle();
            bundle.putString("dialog_title",getResources().getString(R.string.input_password));
            bundle.putString("file_path",zipFile);
            bundle.putString("file_dst_path",dstPath);
            bundle.putString("wrong_pw_prompt",null);
            alertUnZipFile.setArguments(bundle);

            alertUnZipFile.showAllowingStateLoss(getSupportFragmentManager(),
                    getResources().getString(R.string.input_password));
            alertUnZipFile.setOnPassWordListener(new AlertUnZipFile.OnPassWordListener(){

                @Override
                public void onCorrect(boolean isCorrect, String password) {
                    Log.d(TAG, "onCorrect: " + isCorrect);
                    if(isCorrect) {
                        // Correct password: the dialog is closed and the entry is copied through
                        // zip4j with that password.
                        alertUnZipFile.setDialogDismiss(alertUnZipFile.getDialog());
                        openFileInEncryptZip(entryName, zipFile, password);
                    } else {
                        // Wrong password: the dialog stays up and switches to its error state,
                        // provided it is still showing.
                        if(alertUnZipFile.isShowing()) {
                            alertUnZipFile.setDialogNotDismiss(alertUnZipFile.getDialog());
                            alertUnZipFile.updateDialog(false);
                        }
                    }
                }

            });
        } else {
            openFileInZip(entryName, zipFile);
        }

    }

    /**
     * Opens one 7z entry. When doJudgeEncrypt reports that the archive needs one, a password is
     * asked for first and then passed to the SevenZFile reader.
     */
    public void open7zFile(final String entryName, final String zipFile) {

        boolean isZip = UnZipUtils.getInstance().doJudgeEncrypt(zipFile);
        if(isZip){
            final AlertUnZipFile alertUnZipFile = new AlertUnZipFile();
            Bundle bundle =  new Bundle();
            bundle.putString("dialog_title",getResources().getString(R.string.input_password));
            bundle.putString("file_path",zipFile);
            bundle.putString("file_dst_path","");
            bundle.putString("wrong_pw_prompt",null);
            alertUnZipFile.setArguments(bundle);

            alertUnZipFile.showAllowingStateLoss(getSupportFragmentManager(),
                    getResources().getString(R.string.input_password));
            alertUnZipFile.setOnPassWordListener(new AlertUnZipFile.OnPassWordListener(){

                @Override
                public void onCorrect(boolean isCorrect, String password) {

                    if(isCorrect) {
                        alertUnZipFile.setDialogDismiss(alertUnZipFile.getDialog());
                        openFileInEncrypt7Z(entryName, zipFile, password);
                    } else {
                        if(alertUnZipFile.isShowing()) {
                            alertUnZipFile.setDialogNotDismiss(alertUnZipFile.getDialog());
                            alertUnZipFile.updateDialog(false);
                        }
                    }
                }

            });
        } else {
            openFileIn7Z(entryName, zipFile);
        }

    }

    /**
     * RAR entries are copied with no password step.
     */
    public void openRarFile(final String entryName, final String zipFile) {

        openFileInRar(entryName, zipFile);
    }

    /**
     * Chooses how to open an entry by archive extension; ZIP covers everything that is not .7z or
     * .rar.
     */
    public void openFile(final String entryName, final String zipFile) {

        final String zipFilePath = FileUtils.getSecurePath(zipFile);
        boolean is7z = zipFilePath.toLowerCase(Locale.US).endsWith(".7z");
        boolean isRar = zipFilePath.toLowerCase(Locale.US).endsWith(".rar");


        if (is7z) {
            open7zFile(entryName, zipFile);
        } else if (isRar) {
            openRarFile(entryName, zipFile);
        } else {
            openZipFile(entryName, zipFile);
        }
    }

    /**
     * Shows the loading row only when the copy takes longer than 130 ms. The delayed check reads
     * mIsLoaded, which is cleared here right after posting and set to true by the task when the
     * copy is done.
     */
    public void openFileInZip(final String entryName, final String zipFile) {

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mIsLoaded == false) {
                    setLoading(true);
                }
            }
        }, 130);
        mIsLoaded = false;
        openZipFiles(entryName, zipFile);

    }

    /**
     * Same delayed loading row as openFileInZip, then copies the entry through zip4j with the
     * given password.
     */
    public void openFileInEncryptZip(final String entryName, final String zipFile, String pw) {

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mIsLoaded == false) {
                    setLoading(true);
                }
            }
        }, 130);
        mIsLoaded = false;
        openEncryptZipFiles(entryName, zipFile, pw);

    }

    /**
     * Same delayed loading row, then copies the entry from a 7z archive opened without a password.
     */
    public void openFileIn7Z(final String entryName, final String zipFile) {

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mIsLoaded == false) {
                    setLoading(true);
                }
            }
        }, 130);
        mIsLoaded = false;
        open7ZFiles(entryName, zipFile);

    }

    /**
     * Same delayed loading row, then copies the entry from a 7z archive opened with the given
     * password.
     */
    public void openFileInEncrypt7Z(final String entryName, final String zipFile, String pw) {

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mIsLoaded == false) {
                    setLoading(true);
                }
            }
        }, 130);
        mIsLoaded = false;
        openEncrypt7ZFiles(entryName, zipFile, pw);

    }

    /**
     * Same delayed loading row, then copies the entry from the RAR archive.
     */
    public void openFileInRar(final String entryName, final String zipFile) {

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mIsLoaded == false) {
                    setLoading(true);
                }
            }
        }, 130);
        mIsLoaded = false;
        openRarFiles(entryName, zipFile);

    }

    /**
     * Copies one entry of a password-protected 7z archive into the temp folder, then opens the
     * copy on the UI thread. The target is TEMP_ZIPFILE_PATH + title up to its first dot + "/" +
     * entry name, so title "a.7z" and entry "docs/b.txt" give ".../temp/a/docs/b.txt". The path is
     * sent to openFile(String) in every case, and that method reports a missing file.
     */
    public void openEncrypt7ZFiles(final String entryName, final String zipFile, final String pw) {

        DataLoader.getInstance().addExecuteTask(new Runnable() {

            private byte[] buffer = new byte[CACHE_SIZE];

            // Created with the runnable on the UI thread, so openFile(String) runs there.
            final Handler handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    String path = (String) msg.obj;
                    openFile(path);

                }
            };

            @Override
            public void run() {
                final String path = TEMP_ZIPFILE_PATH + mTitle.substring(0, mTitle.indexOf(".")) + "/" + entryName;
                String path1 = FileUtils.getSecurePath(path);
                try {
                    // Entry names that resolve outside the temp root, for example through "..",
                    // are refused before anything is written.
                    if (!isInsideDir(new File(TEMP_ZIPFILE_PATH), new File(path1))) {
                        throw new IOException("Invalid entry name: " + entryName);
                    }
                    String zipFilePath = FileUtils.getSecurePath(zipFile);
                    SevenZFile sevenZFile = new SevenZFile(new File(zipFilePath), pw.toCharArray());

                    // Accessing Archive instance variable

                    Field archiveField = sevenZFile.getClass().getDeclaredField("archive");
                    archiveField.setAccessible(true);
                    Object archiveObject = archiveField.get(sevenZFile);
                    // Reading Archive Files Fields
                    Field filesField = archiveField.get(sevenZFile).getClass().getDeclaredField("files");
                    filesField.setAccessible(true);
                    SevenZArchiveEntry[] files = (SevenZArchiveEntry[]) filesField.get(archiveObject);

                    SevenZArchiveEntry entry = sevenZFile.getNextEntry();
                    while (entry != null) {
                        String entryName1 =  entry.getName();
                        if(entryName.equals(entryName1)) {

                            int n = 0;
                            // Parent folders of the entry are created under the archive's temp
                            // folder as needed.
                            String fileDirName = path1.substring(0,path1.lastIndexOf(File.separator));
                            File fileDirFile = new File(fileDirName);
                            if(!fileDirFile.exists()) {
                                if(fileDirFile.mkdirs()) {
                                    Log.w(TAG, "fileDirFile.mkdirs();;");
                                }

                            }

                            File file = new File(path1);
                            FileOutputStream out = new FileOutputStream(path1);

                            BufferedOutputStream bos = new BufferedOutputStream(out);
                            // read() returns bytes of the current entry only, and -1 at its end.
                            while ((n = sevenZFile.read(buffer)) != -1){
                                Log.d(TAG, "open7zFile: readCount = " + n);
                                bos.write(buffer, 0, n);
                            }

                            bos.close();
                        }
                        entry = sevenZFile.getNextEntry();
                    }

                    sevenZFile.close();
                    // Marked done after the whole walk, whether or not an entry matched. This
                    // stops the delayed check from showing the loading row and hides the row if it
                    // already shows.
                    mIsLoaded = true;
                    setLoading(false);
                } catch (Exception e) {
                    Log.e(TAG, "openFile: Exception = " + e);
                    e.printStackTrace();
                }
                Message message = new Message();
                message.obj = path1;
                handler.sendMessage(message);

            }
        });
    }

    /**
     * Same copy-and-open as openEncrypt7ZFiles, for 7z archives opened without a password.
     */
    public void open7ZFiles(final String entryName, final String zipFile) {

        DataLoader.getInstance().addExecuteTask(new Runnable() {

            private byte[] buffer = new byte[CACHE_SIZE];

            final Handler handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    String path = (String) msg.obj;
                    openFile(path);

                }
            };

            @Override
            public void run() {

                final String path = TEMP_ZIPFILE_PATH + mTitle.substring(0, mTitle.indexOf(".")) + "/" + entryName;
                String path1 = FileUtils.getSecurePath(path);
                try {
                    if (!isInsideDir(new File(TEMP_ZIPFILE_PATH), new File(path1))) {
                        throw new IOException("Invalid entry name: " + entryName);
                    }
                    String zipFilePath = FileUtils.getSecurePath(zipFile);
                    SevenZFile sevenZFile = new SevenZFile(new File(zipFilePath));

                    // Accessing Archive instance variable

                    Field archiveField = sevenZFile.getClass().getDeclaredField("archive");
                    archiveField.setAccessible(true);
                    Object archiveObject = archiveField.get(sevenZFile);
                    // Reading Archive Files Fields
                    Field filesField = archiveField.get(sevenZFile).getClass().getDeclaredField("files");
                    filesField.setAccessible(true);
                    SevenZArchiveEntry[] files = (SevenZArchiveEntry[]) filesField.get(archiveObject);

                    SevenZArchiveEntry entry = sevenZFile.getNextEntry();
                    while (entry != null) {
                        String entryName1 =  entry.getName();
                        if(entryName.equals(entryName1)) {

                            int n = 0;
                            String fileDirName = path1.substring(0, path1.lastIndexOf(File.separator));
                            File fileDirFile = new File(fileDirName);
                            if (!fileDirFile.exists()) {
                                if (fileDirFile.mkdirs()) {
                                    Log.w(TAG, "fileDirFile.mkdirs();;");
                                }

                            }
                            File file = new File(path1);
                            FileOutputStream out = new FileOutputStream(path1);

                            BufferedOutputStream bos = new BufferedOutputStream(out);
                            while ((n = sevenZFile.read(buffer)) != -1) {
                                Log.d(TAG, "open7zFile: readCount = " + n);
                                bos.write(buffer, 0, n);
                            }

                            bos.close();
                        }
                        entry = sevenZFile.getNextEntry();
                    }

                    sevenZFile.close();
                    mIsLoaded = true;
                    setLoading(false);
                } catch (Exception e) {
                    Log.e(TAG, "openFile: Exception = " + e);
                    e.printStackTrace();
                }
                Message message = new Message();
                message.obj = path1;
                handler.sendMessage(message);

            }
        });
    }

    /**
     * Copies one entry of a ZIP read through zip4j into the temp folder and opens the copy. The
     * password is applied only when zip4j reports the archive as encrypted. Unlike the 7z version,
     * the done flag is set right after the matching entry is written, while the loop still visits
     * the remaining headers.
     */
    public void openEncryptZipFiles(final String entryName, final String zipFile, final String pw) {

        DataLoader.getInstance().addExecuteTask(new Runnable() {

            final byte[] buffer = new byte[CACHE_SIZE];

            final Handler handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    String path = (String) msg.obj;
                    openFile(path);

                }
            };

            @Override
            public void run() {

                final String path = TEMP_ZIPFILE_PATH + mTitle.substring(0, mTitle.indexOf(".")) + "/" + entryName;
                String path1 = FileUtils.getSecurePath(path);
                try {
                    if (!isInsideDir(new File(TEMP_ZIPFILE_PATH), new File(path1))) {
                        throw new IOException("Invalid entry name: " + entryName);
                    }
                    String zipFilePath = FileUtils.getSecurePath(zipFile);
                    ZipFile mZipFile = new ZipFile(zipFilePath);
                    mZipFile.setFileNameCharset("GBK");
                    if (mZipFile.isEncrypted()) {
                        mZipFile.setPassword(pw.toCharArray());

                    }
                    List fileHeaderList = mZipFile.getFileHeaders();
                    Log.d(TAG, "SetEncryptZipFileDataTask: " + fileHeaderList.size());


                    for (Iterator iterator = fileHeaderList.iterator(); iterator.hasNext(); ) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        FileHeader fileHeader = (FileHeader) iterator.next();
                        String entryName1 = null;
                        entryName1 = fileHeader.getFileName();
                        Log.d(TAG, "SetEncryptZipFileDataTask: entryName = " + entryName1 + "=== " + fileHeader.isDirectory());
                        if(entryName.equals(entryName1)) {

                            int n = 0;
                            String fileDirName = path1.substring(0,path1.lastIndexOf(File.separator));
                            File fileDirFile = new File(fileDirName);
                            if(!fileDirFile.exists()) {
                                if(fileDirFile.mkdirs()) {
                                    Log.w(TAG, "fileDirFile.mkdirs();;");
                                }

                            }
                            File file = new File(path1);
                            FileOutputStream out = new FileOutputStream(path1);

                            BufferedOutputStream bos = new BufferedOutputStream(out);
                            BufferedInputStream is = new BufferedInputStream(mZipFile.getInputStream(fileHeader));
                            while ((n = is.read(buffer)) != -1){
                                Log.d(TAG, "open7zFile: readCount = " + n);
                                bos.write(buffer, 0, n);
                            }

                            bos.close();
                            is.close();
                            mIsLoaded = true;
                            setLoading(false);
                        }
                    }

                } catch (Exception e) {

                    Log.e(TAG, "openFile: Exception = " + e);
                    e.printStackTrace();
                }
                Message message = new Message();
                message.obj = path1;
                handler.sendMessage(message);

            }
        });
    }

    /**
     * Copies one entry of a ZIP read through java.util.zip into the temp folder and opens it. The
     * entry is found by exact name match, with names decoded as GBK.
     */
    public void openZipFiles(final String entryName, final String zipFile) {

        DataLoader.getInstance().addExecuteTask(new Runnable() {

            final byte[] buffer = new byte[CACHE_SIZE];

            final Handler handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    String path = (String) msg.obj;
                    openFile(path);

                }
            };

            @Override
            public void run() {

                final String path = TEMP_ZIPFILE_PATH + mTitle.substring(0, mTitle.indexOf(".")) + "/" + entryName;
                String path1 = FileUtils.getSecurePath(path);
                try {
                    if (!isInsideDir(new File(TEMP_ZIPFILE_PATH), new File(path1))) {
                        throw new IOException("Invalid entry name: " + entryName);
                    }
                    String zipFilePath = FileUtils.getSecurePath(zipFile);
                    java.util.zip.ZipFile mZipFile = new java.util.zip.ZipFile(zipFilePath,Charset.forName("GBK"));
                    Enumeration<? extends ZipEntry> enums = mZipFile.entries();
                    ZipEntry zipEntry;

                    while (enums.hasMoreElements()) {
                        zipEntry = enums.nextElement();

                        String entryName1 = zipEntry.getName();
                        if(entryName.equals(entryName1)) {

                            int n = 0;
                            String fileDirName = path1.substring(0,path1.lastIndexOf(File.separator));
                            File fileDirFile = new File(fileDirName);
                            if(!fileDirFile.exists()) {
                                if(fileDirFile.mkdirs()) {
                                    Log.w(TAG, "fileDirFile.mkdirs();;");
                                }
                            }
                            FileOutputStream out = new FileOutputStream(path1);
                            BufferedOutputStream bos = new BufferedOutputStream(out);
                            BufferedInputStream is = new BufferedInputStream(mZipFile.getInputStream(zipEntry));
                            while ((n = is.read(buffer)) != -1){
                                bos.write(buffer, 0, n);
                            }
                            bos.close();
                            is.close();
                            mIsLoaded = true;
                            setLoading(false);
                        }
                    }
                    mZipFile.close();
                } catch (Exception e) {
                    Log.e(TAG, "openFile: Exception = " + e);
                    e.printStackTrace();
                }
                Message message = new Message();
                message.obj = path1;
                handler.sendMessage(message);

            }
        });
    }

    /**
     * Copies one entry of the RAR archive at mPath into the temp folder and opens it. Backslashes
     * in the entry name become "/" for the target path, so docs\b.txt lands at
     * .../temp/a/docs/b.txt. The match against the headers still uses the original name.
     */
    public void openRarFiles(final String entryName, final String zipFile) {

        DataLoader.getInstance().addExecuteTask(new Runnable() {

            final Handler handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    String path = (String) msg.obj;
                    openFile(path);

                }
            };

            @Override
            public void run() {
                // The literal is the regex for a single backslash; every backslash becomes "/".
                String entryNameTemp = entryName.replaceAll("\\\\","/");
                final String path = TEMP_ZIPFILE_PATH + mTitle.substring(0, mTitle.indexOf(".")) + "/" + entryNameTemp;
                String path1 = FileUtils.getSecurePath(path);
                try {
                    final ArrayList<String> fileList = new ArrayList<String>();
                    if (!isInsideDir(new File(TEMP_ZIPFILE_PATH), new File(path1))) {
                        throw new IOException("Invalid entry name: " + entryName);
                    }
                    String zipFilePath = FileUtils.getSecurePath(mPath);
                    Archive rarFiles = new Archive(new NativeStorage(new File(zipFilePath)));
                    de.innosystec.unrar.rarfile.FileHeader fh = rarFiles.nextFileHeader();
                    if (fh == null) {
                        throw new RarException(RarException.RarExceptionType.notRarArchive);
                    }

                    while (fh != null) {

                        Log.d(TAG, "setRarFileDataTask: " + fh.getFileNameW().trim());
                        final Map<String,Object> map = new HashMap<String,Object>();

                        String entryName1;
                        if (fh.isUnicode()) {
                            entryName1 = fh.getFileNameW().trim();
                        } else {
                            entryName1 = fh.getFileNameString().trim();
                        }
                        if(entryName.equals(entryName1)) {

                            String fileDirName = path1.substring(0,path1.lastIndexOf(File.separator));
                            File fileDirFile = new File(fileDirName);
                            if(!fileDirFile.exists()) {
                                if(fileDirFile.mkdirs()) {
                                    Log.w(TAG, "fileDirFile.mkdirs();;");
                                }
                            }
                            int dataSize = (int) fh.getFullUnpackSize();
                            FileOutputStream os = new FileOutputStream(path1);
                            // On failure the archive is closed and the exception is rethrown to
                            // the outer catch; the output stream is closed either way.
                            try {
                                rarFiles.extractFile(fh, os);
                            } catch (Exception ex) {
                                rarFiles.close();
                                throw ex;
                            } finally {
                                os.close();
                            }
                        }
                        fh = rarFiles.nextFileHeader();
                    }
                    rarFiles.close();
                    // Marked done after the header walk, whether or not an entry matched.
                    mIsLoaded = true;
                    setLoading(false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message message = new Message();
                message.obj = path1;
                handler.sendMessage(message);

            }
        });

    }


    /**
     * Opens an extracted copy. A missing file gives a toast, which is how a failed or unmatched
     * extraction shows up. APKs go to the installer, with a confirmation first when FileUtils
     * reports the package as already installed. Any other file gets its MIME type and is launched
     * by OpenFileRunnable.
     */
    public void openFile(String path) {

        File file = new File(path);
        Log.d(TAG, "path = " + path + " file exits = " + file.exists());
        if(!file.exists()) {
            Toast.makeText(FilePreViewActivity.this, R.string.file_item_not_exist,
                    Toast.LENGTH_LONG).show();
            return;
        }

        if(FileUtils.isApk(path)) {
            //open apk file
            Log.w(TAG, "openFile() is apk! path=" + path);
            if(FileUtils.isApkInstalled(path)){
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.apk_open_title);
                builder.setMessage(R.string.apk_open_message);
                final String _path = path;
                builder.setPositiveButton(R.string.re_install,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                installApk(_path);
                            }
                        });
                builder.setNegativeButton(R.string.cancel,null);
                builder.show();
            }else{
                installApk(path);
            }
        } else {
            String mimeType = MimeType.getMIMEType(file);
            DataLoader.getInstance().addExecuteTask(
                    new OpenFileRunnable(path, mimeType));
        }
    }

    /**
     * Changes the loading row through runOnUiThread, so extraction tasks can call it from loader
     * threads.
     */
    private void setLoading(final boolean isLoading) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingProgressView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Hands this activity to UnZipUtils and opens the destination dialog for the whole archive.
     */
    public void extractAllZipFile() {
        UnZipUtils.getInstance().setFilePreViewActivity(FilePreViewActivity.this);
        extractZipFile(mPath);
    }

    /**
     * Asks where to extract the whole archive, starting from the archive's own folder. The folder
     * icon hands over to CopMovDirActivity with request 4, which onActivityResult handles. The
     * Extract button resolves the typed path and either extracts at once or, for a
     * password-protected archive, after a password dialog.
     */
    public void extractZipFile(final String path) {
        FileOptionUtils.setZperfTriggerModeStart();

        final MyAlertDialog alert = new MyAlertDialog(this);
        alert.setTitle(R.string.extract_to);
        View view = LayoutInflater.from(this).inflate(
                R.layout.decompress_alert_layout, null);
        alert.setView(view);
        final TextView dstPath = (TextView) view
                .findViewById(R.id.decompress_path_editor);

        // A path without "/" has no parent folder to offer, so no dialog is shown at all.
        if (path.length() > 0 && path.contains("/")) {
            final String mDisplayPath = path.substring(0, path.lastIndexOf("/"));

            dstPath.setText(FileUtils.getDisAbsolutePath(
                    FileMgrAppImpl.getAppContext(), mDisplayPath));

            final HorizontalScrollView mCompressHorizontalScrollView = (HorizontalScrollView) view
                    .findViewById(R.id.path_horizontal_scroll);
            // Scrolls the path display to its right end after layout, so the deepest folder name
            // is visible.
            mCompressHorizontalScrollView.post(new Runnable() {

                @Override
                public void run() {
                    mCompressHorizontalScrollView
                            .fullScroll(View.FOCUS_RIGHT);
                }
            });

            ImageView selectBtn = (ImageView) view
                    .findViewById(R.id.decompress_path_select_btn);
            selectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    Intent intent = new Intent(FilePreViewActivity.this,
                            CopMovDirActivity.class);
                    intent.putExtra("request_current_dir",
                            mDisplayPath);

                    intent.putExtra("request_type_int", 4);

                    intent.putExtra("request_source_path", path);
                    // Request code 4 sends the picked folder to the whole-archive branch of
                    // onActivityResult; the source path travels in the intent.
                    startActivityForResult(intent, 4);
                }
            });

            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            alert.setButton(DialogInterface.BUTTON_POSITIVE, FileMgrAppImpl
                            .getAppContext().getString(R.string.extract),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String desPath = FileUtils.getAbsolutePath(
                                    FileMgrAppImpl.getAppContext(), dstPath
                                            .getText().toString());

                            // Final target that UnZipUtils.formatPath derives from the archive and
                            // the destination. Whether it already exists decides below between the
                            // overwrite flow and a fresh extraction.
                            String toPath = FileUtils.getSecurePath(UnZipUtils.getInstance().formatPath(path, desPath));

                            Log.d(TAG, "fff path = " + path + " ----- desPath = "
                                    + desPath);

                            dialog.dismiss();


                            boolean isZip = UnZipUtils.getInstance().doJudgeEncrypt(path);
                            Log.d(TAG, "onClick: " + UnZipUtils.getInstance().zipFileJudgeEncrypted(path) + "------path = " + path);
                            // When no password is needed, extractArchiveFile checks for an
                            // existing target and asks before overwriting.
                            if(!isZip) {
                                extractArchiveFile(path, desPath);
                            } else {
                                final AlertUnZipFile alertUnZipFile = new AlertUnZipFile();
                                Bundle bundle =  new Bundle();
                                bundle.putString("dialog_title",getResources().getString(R.string.input_password));
                                bundle.putString("file_path",path);
                                bundle.putString("file_dst_path",desPath);
                                bundle.putString("wrong_pw_prompt",null);
                                alertUnZipFile.setArguments(bundle);

                                alertUnZipFile.showAllowingStateLoss(getSupportFragmentManager(),
                                        getResources().getString(R.string.input_password));
                                alertUnZipFile.setOnPassWordListener(new AlertUnZipFile.OnPassWordListener(){

                                    @Override
                                    public void onCorrect(boolean isCorrect, String password) {

                                        if(isCorrect) {
                                            // Hides the soft keyboard left open by the password
                                            // field before extraction starts.
                                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                            alertUnZipFile.setDialogDismiss(alertUnZipFile.getDialog());

                                            // An existing target goes through UnZipUtils'
                                            // overwrite-aware extraction. Otherwise a fresh
                                            // extraction runs, through the 7z or zip4j routine
                                            // depending on the extension.
                                            if(new File(toPath).exists()) {
                                                Log.d(TAG, "fff toPath = " + toPath);
                                                UnZipUtils.getInstance().extractEncryptArchiveFile(path,desPath,password);
                                            } else {
                                                boolean is7z = path.toLowerCase(Locale.US).endsWith(".7z");

                                                if(is7z) {
                                                    UnZipUtils.getInstance().unZip7zFile(path, toPath, password);
                                                } else {
                                                    try {
                                                        UnZipUtils.getInstance().unZip4jFile(path, toPath, password);
                                                    } catch (ZipException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                            }

                                        } else {
                                            if(alertUnZipFile.isShowing()) {
                                                alertUnZipFile.setDialogNotDismiss(alertUnZipFile.getDialog());
                                                alertUnZipFile.updateDialog(false);
                                            }
                                        }
                                    }

                                });

                            }

                        }
                    });
            alert.setButton(DialogInterface.BUTTON_NEGATIVE, FileMgrAppImpl.getAppContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();

        }

    }


    /**
     * Extracts the whole archive to the target UnZipUtils.formatPath derives from srcPath and
     * desPath. If the target exists, an overwrite dialog offers overwrite or rename, for this item
     * or all; the rename choices extract into a name from differentDirRename(toPath). Otherwise
     * extraction starts directly.
     */
    public void extractArchiveFile(final String srcPath, String desPath) {
        final AlertMsgDialog dialog = new AlertMsgDialog(this);
        dialog.setAlertMsg(R.string.extract_to, 2);

        String fileName = UnZipUtils.getInstance().formatPath(srcPath,desPath);
        Log.d(TAG, "extractArchiveFile: run " + desPath);
        final String toPath = FileUtils.getSecurePath(fileName);
        Log.d(TAG, "run defile path-->" + srcPath
                + " topath->" + toPath);


        File file1 = new File(toPath);

        if (file1.exists()) {
            // Only the target's last segment appears in the question.
            String mDisplayPath = toPath.substring(
                    toPath.lastIndexOf(File.separator) + 1, toPath.length());
            dialog.showOverwriteDialog(FileMgrAppImpl.getAppContext().getString(R.string.file_exist_replace, mDisplayPath),
                    srcPath,new AlertMsgDialog.OverWriteDialogCallback() {
                        @Override
                        public void onAllOverWrite(boolean isCheckBox, boolean isFolder) {
                            UnZipUtils.getInstance().unZip(srcPath, toPath, isCheckBox, false, isFolder);
                        }

                        @Override
                        public void onThisOverWrite(boolean isCheckBox, boolean isFolder) {
                            UnZipUtils.getInstance().unZip(srcPath, toPath, false, false, false);
                        }

                        @Override
                        public void onAllRename(boolean isCheckBox, boolean isFolder) {
                            String suffix = UnZipUtils.getInstance().differentDirRename(toPath);
                            UnZipUtils.getInstance().unZip(srcPath, suffix, false, isCheckBox,isFolder);
                        }

                        @Override
                        public void onThisRename(boolean isCheckBox, boolean isFolder) {
                            String suffix = UnZipUtils.getInstance().differentDirRename(toPath);
                            UnZipUtils.getInstance().unZip(srcPath, suffix, false, false,false);
                        }
                    });

        } else {

            UnZipUtils.getInstance().unZip(srcPath, toPath);
        }


    }

    /**
     * Password version of extractArchiveFile. It shows the overwrite dialog without first checking
     * whether the target exists, and passes pw to every unZipEncrypt call.
     */
    public void extractEncryptArchiveFile(final String srcPath, String desPath, final String pw) {
        final AlertMsgDialog dialog = new AlertMsgDialog(this);
        dialog.setAlertMsg(R.string.extract_to, 2);

        String fileName = UnZipUtils.getInstance().formatPath(srcPath,desPath);
        Log.d(TAG, "extractArchiveFile: run " + desPath);
        final String toPath = FileUtils.getSecurePath(fileName);
        Log.d(TAG, "run defile path-->" + srcPath
                + " topath->" + toPath);

        String mDisplayPath = toPath.substring(
                toPath.lastIndexOf(File.separator) + 1, toPath.length());
        dialog.showOverwriteDialog(FileMgrAppImpl.getAppContext().getString(R.string.file_exist_replace, mDisplayPath),
                srcPath, new AlertMsgDialog.OverWriteDialogCallback() {
                    @Override
                    public void onAllOverWrite(boolean isCheckBox, boolean isFolder) {
                        UnZipUtils.getInstance().unZipEncrypt(srcPath, toPath, pw,isCheckBox, false,isFolder);
                    }

                    @Override
                    public void onThisOverWrite(boolean isCheckBox, boolean isFolder) {
                        UnZipUtils.getInstance().unZipEncrypt(srcPath, toPath, pw,false, false,false);
                    }

                    @Override
                    public void onAllRename(boolean isCheckBox, boolean isFolder) {
                        String suffix = UnZipUtils.getInstance().differentDirRename(toPath);
                        UnZipUtils.getInstance().unZipEncrypt(srcPath, suffix, pw,false, isCheckBox, isFolder);
                    }

                    @Override
                    public void onThisRename(boolean isCheckBox, boolean isFolder) {
                        String suffix = UnZipUtils.getInstance().differentDirRename(toPath);
                        UnZipUtils.getInstance().unZipEncrypt(srcPath, suffix, pw,false, false,false);
                    }
                });


    }

    /**
     * Hands this activity to UnZipUtils and opens the destination dialog for the rows in
     * mSelectedFile.
     */
    public void extractSelectZipFile() {
        WeakReference<FilePreViewActivity> activityRef = new WeakReference<>(FilePreViewActivity.this);
        UnZipUtils.getInstance().setFilePreViewActivity(activityRef.get());

        extractSelectedFile(mPath, mSelectedFile);
    }

    /**
     * Selection version of extractZipFile. The dialog is the same, but the folder picker uses
     * request 9, and every branch passes selectedFile on to UnZipUtils.
     */
    public void extractSelectedFile(final String path, final List<Map<String, ?>> selectedFile) {
        FileOptionUtils.setZperfTriggerModeStart();
        final MyAlertDialog alert = new MyAlertDialog(this);
        alert.setTitle(R.string.extract_to);
        View view = LayoutInflater.from(this).inflate(
                R.layout.decompress_alert_layout, null);
        alert.setView(view);
        final TextView dstPath = (TextView) view
                .findViewById(R.id.decompress_path_editor);

        if (path.length() > 0 && path.contains("/")) {
            final String mDisplayPath = path.substring(0, path.lastIndexOf("/"));

            dstPath.setText(FileUtils.getDisAbsolutePath(
                    FileMgrAppImpl.getAppContext(), mDisplayPath));

            final HorizontalScrollView mCompressHorizontalScrollView = (HorizontalScrollView) view
                    .findViewById(R.id.path_horizontal_scroll);
            mCompressHorizontalScrollView.post(new Runnable() {

                @Override
                public void run() {
                    mCompressHorizontalScrollView
                            .fullScroll(View.FOCUS_RIGHT);
                }
            });

            ImageView selectBtn = (ImageView) view
                    .findViewById(R.id.decompress_path_select_btn);
            selectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    Intent intent = new Intent(FilePreViewActivity.this,
                            CopMovDirActivity.class);
                    intent.putExtra("request_current_dir",
                            mDisplayPath);

                    intent.putExtra("request_type_int", 9);

                    intent.putExtra("request_source_path", path);
                    startActivityForResult(intent, 9);
                }
            });

            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            alert.setButton(DialogInterface.BUTTON_POSITIVE, FileMgrAppImpl
                              .getAppContext().getString(R.string.extract),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String desPath = FileUtils.getAbsolutePath(
                                    FileMgrAppImpl.getAppContext(), dstPath
                                            .getText().toString());


                            String toPath = FileUtils.getSecurePath(UnZipUtils.getInstance().formatPath(path, desPath));

                            Log.d(TAG, "onClick: " + UnZipUtils.getInstance().zipFileJudgeEncrypted(path) + "------path = " + path);


                            boolean isZip = UnZipUtils.getInstance().doJudgeEncrypt(path);

                            if(!isZip) {
                                extractSelectArchiveFile(path, desPath, selectedFile);
                            } else {
                                final AlertUnZipFile alertUnZipFile = new AlertUnZipFile();
                                Bundle bundle =  new Bundle();
                                bundle.putString("dialog_title",getResources().getString(R.string.input_password));
                                bundle.putString("file_path",path);
                                bundle.putString("file_dst_path",desPath);
                                bundle.putString("wrong_pw_prompt",null);
                                alertUnZipFile.setArguments(bundle);

                                alertUnZipFile.showAllowingStateLoss(getSupportFragmentManager(),
                                        getResources().getString(R.string.input_password));
                                alertUnZipFile.setOnPassWordListener(new AlertUnZipFile.OnPassWordListener(){

                                    @Override
                                    public void onCorrect(boolean isCorrect, String password) {

                                        if(isCorrect) {
                                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                            alertUnZipFile.setDialogDismiss(alertUnZipFile.getDialog());

                                            if(new File(toPath).exists()) {
                                                UnZipUtils.getInstance().extractSelectedEncryptArchiveFile(path,desPath,selectedFile,password);
                                            } else {
                                                boolean is7z = path.toLowerCase(Locale.US).endsWith(".7z");

                                                if(is7z) {
                                                    UnZipUtils.getInstance().unZip7zFile(path, toPath,selectedFile, password);
                                                } else {
                                                    try {
                                                        UnZipUtils.getInstance().unZip4jFile(path, toPath,selectedFile, password);
                                                    } catch (ZipException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                            }

                                        } else {
                                            if(alertUnZipFile.isShowing()) {
                                                alertUnZipFile.setDialogNotDismiss(alertUnZipFile.getDialog());
                                                alertUnZipFile.updateDialog(false);
                                            }
                                        }
                                    }

                                });

                            }

                        }
                    });


            alert.setButton(DialogInterface.BUTTON_NEGATIVE, FileMgrAppImpl.getAppContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();

        }

    }

    /**
     * Selection version of extractArchiveFile: each unZip call also receives selectedFile, and the
     * overwrite dialog appears only when the target exists.
     */
    public void extractSelectArchiveFile(final String srcPath, String desPath, final List<Map<String, ?>> selectedFile) {
        final AlertMsgDialog dialog = new AlertMsgDialog(this);
        dialog.setAlertMsg(R.string.extract_to, 2);

        final String toPath = FileUtils.getSecurePath(UnZipUtils.getInstance().formatPath(srcPath,desPath));
        Log.d(TAG, "run defile path-->" + srcPath
                + " topath->" + toPath);

        File file1 = new File(toPath);
        if (file1.exists()) {

            String mDisplayPath = toPath.substring(
                    toPath.lastIndexOf(File.separator) + 1, toPath.length());
            dialog.showOverwriteDialog(FileMgrAppImpl.getAppContext().getString(R.string.file_exist_replace, mDisplayPath),
                    srcPath, new AlertMsgDialog.OverWriteDialogCallback() {
                        @Override
                        public void onAllOverWrite(boolean isCheckBox, boolean isFolder) {
                            UnZipUtils.getInstance().unZip(srcPath, toPath, selectedFile, isCheckBox, false, isFolder);
                        }

                        @Override
                        public void onThisOverWrite(boolean isCheckBox, boolean isFolder) {
                            UnZipUtils.getInstance().unZip(srcPath, toPath, selectedFile, false, false, false);
                        }

                        @Override
                        public void onAllRename(boolean isCheckBox, boolean isFolder) {
                            String suffix = UnZipUtils.getInstance().differentDirRename(toPath);
                            UnZipUtils.getInstance().unZip(srcPath, suffix, selectedFile, false, isCheckBox, isFolder);
                        }

                        @Override
                        public void onThisRename(boolean isCheckBox, boolean isFolder) {
                            String suffix = UnZipUtils.getInstance().differentDirRename(toPath);
                            UnZipUtils.getInstance().unZip(srcPath, suffix, selectedFile, false, false, false);
                        }
                    });


        } else {

            UnZipUtils.getInstance().unZip(srcPath, toPath,selectedFile);
        }


    }

    /**
     * Receives extraction progress. Updates are posted to the main thread and ignored once the
     * activity is finishing or destroyed. The progress dialog is created on the first update and
     * then updated with each position and file path.
     */
    public void unZipUpdateProgress(final long curPos, final long maxPos,final String filePath) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if(FilePreViewActivity.this.isDestroyed() || isFinishing()){
                    return;
                }
                // No new dialog is created while UnZipUtils.getBreak() returns true; an existing
                // dialog is still updated.
                if (mProgressDialog == null && !UnZipUtils.getInstance().getBreak()) {
                    mProgressDialog = new ZipProgressDialog(
                            FilePreViewActivity.this, R.string.extract);
                }

                if (mProgressDialog != null) {
                    mProgressDialog.setVal(curPos, maxPos,filePath);
                }
            }
        });
    }

    /**
     * Closes the progress dialog, then reports the result code. 0 shows the success toast and 3
     * shows nothing. Any other value shows a failure toast when srcPath is null, or the failure
     * dialog for srcPath otherwise.
     */
    public void unZipShowResult(final String srcPath, final int isSuccess,final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                Log.d(TAG, "mUnZipCallback:showResult() isSuccess="
                        + isSuccess);
                switch (isSuccess) {

                    case 3:
                        break;

                    case 0:
                        Toast.makeText(FilePreViewActivity.this,
                                R.string.unzip_success, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        if (srcPath == null) {
                            Toast.makeText(FilePreViewActivity.this, R.string.unzip_fail,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            createExtractFailedDialog(srcPath);
                        }
                        break;
                }

            }
        });
    }

    /**
     * Closes the progress dialog without reporting a result.
     */
    public void unZipDismissProgress() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        });
    }

    public void createExtractFailedDialog( final String path) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.unzip_file_failed)
                .setTitle(R.string.unzip_fail)
                .setPositiveButton(R.string.continued,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent intent = new Intent(
                                        Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                String pathTemp = FileUtils.getSecurePath(path);
                                File file = new File(pathTemp);
                                Uri uri = IntentUtils.getUriForFile(getApplicationContext(), file);
                                if (uri == null) {
                                    return;
                                }
                                String mime = MimeType.getMIMEType(file);
                                String type = mime != null ? mime : "*/*";
                                intent.setDataAndType(uri, type);

                                try {
                                    startActivity(Intent.createChooser(
                                            intent, getText(R.string.other_apps_open)));
                                } catch (android.content.ActivityNotFoundException ex) {
                                    showToast(getString(R.string.activity_not_found));
                                }

                            }
                        }).setNegativeButton(R.string.cancel, null).create().show();

    }

    /**
     * Handles the folder picker's answer; only RESULT_OK with a non-empty result_dir_or_file
     * counts. Request 4 extracts the whole archive there, and request 9 extracts the current
     * mSelectedFile, each through the same password step as the dialogs. The source archive path
     * is read back from the returned intent's request_source_path extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String desPath;
        String toPath;

        if (RESULT_OK == resultCode) {
            desPath = data
                    .getStringExtra("result_dir_or_file");
            if (!TextUtils.isEmpty(desPath)) {
                switch (requestCode) {
                    case 4:
                        String filePath = data.getStringExtra("request_source_path");

                        Log.d(TAG, "onActivityResult() filePath=" + filePath + ", path=" + desPath);
                        toPath = FileUtils.getSecurePath(UnZipUtils.getInstance().formatPath(filePath,desPath));

                        boolean isZip = UnZipUtils.getInstance().doJudgeEncrypt(filePath);
                        if(!isZip) {
                            extractArchiveFile(filePath, desPath);
                        } else {
                            final AlertUnZipFile alertUnZipFile = new AlertUnZipFile();
                            Bundle bundle =  new Bundle();
                            bundle.putString("dialog_title",getResources().getString(R.string.input_password));
                            bundle.putString("file_path",filePath);
                            bundle.putString("file_dst_path",desPath);
                            bundle.putString("wrong_pw_prompt",null);
                            alertUnZipFile.setArguments(bundle);

                            alertUnZipFile.showAllowingStateLoss(getSupportFragmentManager(),
                                    getResources().getString(R.string.input_password));
                            alertUnZipFile.setOnPassWordListener(new AlertUnZipFile.OnPassWordListener(){

                                @Override
                                public void onCorrect(boolean isCorrect, String password) {

                                    if(isCorrect) {
                                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                        alertUnZipFile.setDialogDismiss(alertUnZipFile.getDialog());

                                        if(new File(toPath).exists()) {
                                            UnZipUtils.getInstance().extractEncryptArchiveFile(filePath,desPath,password);
                                        } else {
                                            boolean is7z = filePath.toLowerCase(Locale.US).endsWith(".7z");

                                            if(is7z) {
                                                UnZipUtils.getInstance().unZip7zFile(filePath, toPath, password);
                                            } else {
                                                try {
                                                    UnZipUtils.getInstance().unZip4jFile(filePath, toPath, password);
                                                } catch (ZipException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                        }

                                    } else {
                                        if(alertUnZipFile.isShowing()) {
                                            alertUnZipFile.setDialogNotDismiss(alertUnZipFile.getDialog());
                                            alertUnZipFile.updateDialog(false);
                                        }
                                    }
                                }

                            });

                        }


                        break;
                    case 9:
                        String path1 = data.getStringExtra("request_source_path");

                        String toPath1 = FileUtils.getSecurePath(UnZipUtils.getInstance().formatPath(path1, desPath));
                        boolean isZip1 = UnZipUtils.getInstance().doJudgeEncrypt(path1);
                        Log.d(TAG, "onClick: " + UnZipUtils.getInstance().zipFileJudgeEncrypted(path1) + "------path = " + desPath);

                        if (!isZip1) {
                            // mSelectedFile is still filled here because the extract-selected
                            // click left selection mode through exitActionModes.
                            extractSelectArchiveFile(path1, desPath, mSelectedFile);
                        } else {
                            final AlertUnZipFile alertUnZipFile = new AlertUnZipFile();
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_title", getResources().getString(R.string.input_password));
                            bundle.putString("file_path", path1);
                            bundle.putString("file_dst_path", desPath);
                            bundle.putString("wrong_pw_prompt", null);
                            alertUnZipFile.setArguments(bundle);

                            alertUnZipFile.showAllowingStateLoss(getSupportFragmentManager(),
                                    getResources().getString(R.string.input_password));
                            alertUnZipFile.setOnPassWordListener(new AlertUnZipFile.OnPassWordListener() {

                                @Override
                                public void onCorrect(boolean isCorrect, String password) {

                                    if (isCorrect) {
                                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                        alertUnZipFile.setDialogDismiss(alertUnZipFile.getDialog());

                                        if (new File(toPath1).exists()) {
                                            UnZipUtils.getInstance().extractSelectedEncryptArchiveFile(path1, desPath, mSelectedFile, password);
                                        } else {
                                            boolean is7z = path1.toLowerCase(Locale.US).endsWith(".7z");

                                            if (is7z) {
                                                UnZipUtils.getInstance().unZip7zFile(path1, toPath1, mSelectedFile, password);
                                            } else {
                                                try {
                                                    UnZipUtils.getInstance().unZip4jFile(path1, toPath1, mSelectedFile, password);
                                                } catch (ZipException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                        }

                                    } else {
                                        if (alertUnZipFile.isShowing()) {
                                            alertUnZipFile.setDialogNotDismiss(alertUnZipFile.getDialog());
                                            alertUnZipFile.updateDialog(false);
                                        }
                                    }
                                }

                            });

                        }
                        break;
                }

            }

        }

        // The superclass is called for every result, whether handled here or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Launches the platform package installer for path, using the MIME type at row 0, column 1 of
     * MimeType.MIME_MapTable. The first intent names the installer's InstallStart component. If
     * that component is not found, a fresh intent without one is tried, and only if that also
     * fails is a toast shown.
     */
    private void installApk(String path) {

        String mime = MimeType.MIME_MapTable[0][1];
        if (mime != null) {
            Intent intent = DifferenceAreaInterface
                    .getIntentFromFile(FileMgrAppImpl.getApplication()
                            .getAndroidContext(), new File(path), Intent.ACTION_VIEW, mime);
            intent.setClassName("com.android.packageinstaller",
                    "com.android.packageinstaller.InstallStart");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG,
                        "installApk() ActivityNotFoundException mimeType="
                                + mime);
                intent = DifferenceAreaInterface.getIntentFromFile(FileMgrAppImpl.getApplication()
                        .getAndroidContext(), new File(path), Intent.ACTION_VIEW, mime);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ee) {
                    showToast(getString(R.string.activity_not_found));
                }
            }
        }

    }

    /**
     * Builds the ACTION_VIEW intent for an extracted file on the loader thread and launches it on
     * the UI thread. Without a MIME type, chooseOpenMethod is shown instead. A missing viewer
     * gives one toast; any other failure gives a toast naming the file.
     */
    class OpenFileRunnable implements Runnable {

        private String path;
        private String mimeType;

        /**
         * Runs on the UI thread because openFile(String) constructs this runnable there.
         */
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (mimeType != null) {
                    Intent intent = (Intent) msg.obj;
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "openFile() ActivityNotFoundException mimeType="
                                + mimeType);
                        showToast(getString(R.string.activity_not_found));
                    } catch (Exception ex) {
                        Log.e(TAG, "openFile() Exception");
                        showToast(getString(
                                R.string.open_installed_apk_failed,
                                new File(path).getName()));
                    }
                } else {
                    Log.e(TAG, "openFile() mimeType is NULL of file:" + path);
                    try {
                        chooseOpenMethod(path);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "openFile() ActivityNotFoundException mimeType="
                                + mimeType);
                        showToast(getString(R.string.activity_not_found));
                    } catch (Exception ex) {
                        Log.e(TAG, "openFile() Exception");
                        showToast(getString(
                                R.string.open_installed_apk_failed,
                                new File(path).getName()));
                    }
                }
            }
        };

        public OpenFileRunnable(String path, String mimeType) {
            super();
            this.path = path;
            this.mimeType = mimeType;
        }

        @Override
        public void run() {

            Intent intent = DifferenceAreaInterface.getIntentFromFile(FileMgrAppImpl.getApplication()
                    .getAndroidContext(), new File(path), Intent.ACTION_VIEW, mimeType);

            Message message = handler.obtainMessage();
            message.what = 1;

            message.obj = intent;
            handler.sendMessage(message);
        }
    }

    /**
     * Required by AbsListView.OnScrollListener; scrolling needs no handling here.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }
}
