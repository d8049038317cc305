/*
 * Lets the user pick a destination folder, or for an upload a set of files, and returns the choice
 * to the screen that started it. The request type read in initContentView selects the title and
 * whether the list works as a folder picker or a file checklist. Every navigation step goes
 * through openDir, which sets mCurDir before the adapter, title, select button and options menu
 * are refreshed from it. Loading progress arrives from the adapter through setDirLoading. Select
 * builds the result from mCurDir or the adapter's checked paths.
 */
package zte.com.cn.filer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.io.File;
import java.util.ArrayList;

import zte.com.cn.filer.ui.MyRecyclerView;
import zte.com.cn.filer.utils.OptionStatus;

/**
 * The destination chooser that copy, move, extract, compress and upload start for a result. It
 * starts in "request_current_dir" (or at the list of storage roots), walks folders with
 * CopMovDirAdapter and returns the chosen folder under "result_dir_or_file". For an upload
 * ("request_type_int" REQUEST_CODE_ATTACH_PATH or REQUEST_CODE_UPLOAD_FILE) files are checked
 * instead and the list of their paths is returned. The request's extras (e.g.
 * "request_source_path") come back with the result.
 */
public class CopMovDirActivity extends BaseActivity implements CopMovDirAdapter.CopMovDirAdapterCallback {
    private static final String TAG = "CopMovDirActivity";

    /**
     * Read from the intent before initTitleView runs, because getTitleRes needs it for the first
     * title.
     */
    private int mRequestType;
    /**
     * Decides both the list mode and the result's shape: a path list when true, a single folder
     * path when false.
     */
    private boolean mIsUploadFile;
    /** The folder shown; null while the storage roots are listed. */
    private String mCurDir;
    private CopMovDirAdapter mAdapter;
    private LinearLayout mLoadingView;
    private Button mSelectButton;

    @Override
    public void initContentView() {
        // With no "request_type_int" extra the screen behaves as a copy destination picker.
        mRequestType = getIntent().getIntExtra(OptionStatus.REQUEST_TYPY, OptionStatus.REQUEST_CODE_COPY);
        super.initTitleView(getString(getTitleRes()), null, true, true, false);
        if (mRootCoordinatorLy == null) {
            Log.w(TAG, "initContentView, mRootCoordinatorLy is null !!!");
            return;
        }
        getLayoutInflater().inflate(R.layout.cop_mov_dir_list, mRootCoordinatorLy, true);
    }

    private int getTitleRes() {
        switch (mRequestType) {
            case OptionStatus.REQUEST_CODE_COPY:
                return R.string.copmov_title_copy;
            case OptionStatus.REQUEST_CODE_MOVE:
                return R.string.copmov_title_move;
            case OptionStatus.REQUEST_CODE_EXTRACT:
            case OptionStatus.REQUEST_CODE_EXTRACT_PART:
                return R.string.copmov_title_extract;
            case OptionStatus.REQUEST_CODE_COMPRESS:
                return R.string.copmov_title_compress;
            case OptionStatus.REQUEST_CODE_ATTACH_PATH:
            case OptionStatus.REQUEST_CODE_UPLOAD_FILE:
                return R.string.copmov_title_upload;
            default:
                return R.string.copmov_title_choose;
        }
    }

    @Override
    public void initView() {
        mViewType = DataService.ViewType.VIEW_COPMOV;
        // Only REQUEST_CODE_ATTACH_PATH and REQUEST_CODE_UPLOAD_FILE turn on check boxes; every
        // other request type picks a folder.
        mIsUploadFile = mRequestType == OptionStatus.REQUEST_CODE_ATTACH_PATH
                || mRequestType == OptionStatus.REQUEST_CODE_UPLOAD_FILE;
        MyRecyclerView listView = (MyRecyclerView) findViewById(R.id.dir_list);
        mLoadingView = (LinearLayout) findViewById(R.id.dir_loading_view);
        mSelectButton = (Button) findViewById(R.id.copmov_select);
        // Without the list view nothing is wired up, not even the buttons.
        if (listView == null) {
            return;
        }
        mAdapter = new CopMovDirAdapter(this, R.layout.file_list_item, this, mIsUploadFile);
        mAdapter.setSelectMode(mIsUploadFile);
        mAdapter.setOnItemClickListener(new CopMovDirAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onEntryClick(position);
            }
        });
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(mAdapter);

        mSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithChoice();
            }
        });
        findViewById(R.id.copmov_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // A start path that is not an existing folder, such as a file or a removed card, falls
        // back to the list of storage roots (null).
        String startDir = getIntent().getStringExtra(OptionStatus.REQUEST_CURRENT_DIR);
        if (startDir != null && !new File(startDir).isDirectory()) {
            startDir = null;
        }
        openDir(startDir);
    }

    /**
     * A folder row opens that folder in every mode. A file row toggles its check only in upload
     * mode and is ignored otherwise. Only the clicked row is redrawn, and the select button is
     * re-evaluated because the count may have gone to or from zero.
     */
    private void onEntryClick(int position) {
        String path = mAdapter.getPath(position);
        if (path == null || path.isEmpty()) {
            return;
        }
        if (new File(path).isDirectory()) {
            openDir(path);
        } else if (mIsUploadFile) {
            if (mAdapter.getSelectList().contains(path)) {
                mAdapter.removeSelectItem(path);
            } else {
                mAdapter.addSelectItem(path);
            }
            mAdapter.notifyItemChanged(position);
            updateSelectButton();
        }
    }

    @Override
    public void doDirIn(String path) {
        openDir(path);
    }

    /**
     * mCurDir is set first because updateSelectButton and updateOptionsMenu both read it. Passing
     * null shows the storage roots.
     */
    private void openDir(String dir) {
        mCurDir = dir;
        mAdapter.setData(dir);
        updateTitleView(getString(getTitleRes()), dir, true, true, false);
        updateSelectButton();
        invalidateOptionsMenu();
    }

    private void updateSelectButton() {
        if (mSelectButton == null) {
            return;
        }
        // In upload mode the button needs at least one checked file. Otherwise it needs a real
        // folder, so it is off on the roots list.
        mSelectButton.setEnabled(mIsUploadFile ? mAdapter.getSelectListSize() > 0 : mCurDir != null);
    }

    /**
     * The request's extras are copied into the result so the caller gets back what it sent, such
     * as the source path. At the roots list in folder mode nothing is returned and the screen
     * stays open.
     */
    private void finishWithChoice() {
        Intent data = new Intent();
        Bundle request = getIntent().getExtras();
        if (request != null) {
            data.putExtras(request);
        }
        if (mIsUploadFile) {
            // The checked paths are copied into a new ArrayList because the extra must be an
            // ArrayList.
            data.putStringArrayListExtra(OptionStatus.RESULT_DIR_OR_FILE, new ArrayList<String>(mAdapter.getSelectList()));
        } else if (mCurDir != null) {
            data.putExtra(OptionStatus.RESULT_DIR_OR_FILE, mCurDir);
        } else {
            return;
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public String getCurrentDir() {
        return mCurDir;
    }

    /** Back goes up one folder; from a storage root to the list of roots; from there it cancels. */
    @Override
    public void onBackPressed() {
        if (mCurDir == null) {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        } else if (StorageDevice.isRootDir(mCurDir)) {
            openDir(null);
        } else {
            // For example, /storage/emulated/0/Music goes to /storage/emulated/0. A storage root
            // itself is handled by the branch above instead.
            openDir(new File(mCurDir).getParent());
        }
    }

    @Override
    public void setDirLoading(boolean isLoading) {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
        // The menu is rebuilt once a listing finishes, so updateOptionsMenu runs again.
        if (!isLoading) {
            invalidateOptionsMenu();
        }
    }

    @Override
    public int getAdapterCount() {
        return mAdapter == null ? 0 : mAdapter.getItemCount();
    }

    /** Only the sort order applies here; it is kept apart from the browser's (VIEW_COPMOV). */
    @Override
    public void updateOptionsMenu(Menu menu) {
        hide(menu, R.id.menu_search);
        hide(menu, R.id.menu_multi_select);
        hide(menu, R.id.menu_viewby);
        hide(menu, R.id.menu_new);
        // The roots list has no folder contents to sort, so the sort entry is hidden there.
        if (mCurDir == null) {
            hide(menu, R.id.menu_sortby);
        }
    }

    private static void hide(Menu menu, int id) {
        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setVisible(false);
        }
    }

    @Override
    public boolean reloadListView() {
        if (mAdapter == null) {
            return false;
        }
        // The flag is set before setData so the adapter sees it during this reload. The same
        // folder is reloaded, or the roots list when mCurDir is null.
        mAdapter.mIsClickedMenu = true;
        mAdapter.setData(mCurDir);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Cancels any listing still in progress before the activity goes away.
        if (mAdapter != null) {
            mAdapter.cancelSetData();
        }
        super.onDestroy();
    }
}
