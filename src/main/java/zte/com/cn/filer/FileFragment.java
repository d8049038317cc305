/*
 * Shows one directory's entries as either a list or a grid of absolute paths, all held in one
 * shared path list. fillData lists the directory on a new thread, filters and sorts the entries,
 * then posts MSG_FILE_EMPTY to the main-thread handler. The handler copies the list into whichever
 * adapter is active, updates the empty-state views and the scroll position, and clears isFilling.
 * selectSort re-sorts the same list in an AsyncTask. Row binding loads thumbnails through
 * ThumbnailLoader, which the scroll listener stops during a fling and reapplies when scrolling
 * goes idle. Clicks start FilerListActivity with a numeric mode in the intent extras.
 */
package zte.com.cn.filer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import zte.com.cn.filer.domain.FileListViewHolder;
import zte.com.cn.filer.service.CategoryScanService;
import zte.com.cn.filer.utils.FilerSorter;
import zte.com.cn.filer.utils.ThumbnailLoader;
import zte.com.cn.filer.utils.UIConfig;

/**
 * The inherited fields mCurDir, enable and mStartActivityListener hold the shown directory, gate
 * listing (when enable is false, only the no_sdcard_prompt message is shown) and start the next
 * screens.
 */
public class FileFragment extends SuperFragment {
    private static final String TAG = "FileFragment";

    /**
     * sort() compares its argument against these four values. Any other value leaves fileList in
     * listing order.
     */
    private static int SORT_BY_NAME = 0;
    public static int SORT_BY_SIZE = 1;
    public static int SORT_BY_TYPE = 2;
    public static int SORT_BY_MODIFY = 3;

    private GridView fileGridView;
    private ListView fileListView;

    private TextView tv_nofiles;
    
    /**
     * Set only when a .zip row is clicked. onActivityResult later passes it to createNextIntent
     * with mode 4.
     */
    private File curFile = null;
    
    /**
     * getView shows the check icon on every row while this is true. A change only appears on rows
     * that are bound again.
     */
    public boolean isSelectedMode = false;
    /**
     * Passed to ThumbnailLoader.loadDrawable from getView and from the idle pass. It is true from
     * a touch scroll or fling until the next idle state.
     */
    private boolean isScrolling = false;
    
    /**
     * Guards fillData so only one listing thread runs at a time. It is cleared when MSG_FILE_EMPTY
     * is handled, or by the worker when enable is false.
     */
    private boolean isFilling = false;
    /**
     * Set in onCreate. fillData returns without work until then.
     */
    private boolean isCreated = false;

    private ImageView iv_empty_folder;

    /**
     * Both views have their own adapter, but setData only feeds the one that matches
     * UIConfig.isShowList. After switching views, changeView must reload the other adapter.
     */
    private FileAdapter mListAdapter;
    private FileAdapter mGridAdapter;

    private ProgressBar pb_loading;

    // Filled and sorted on worker threads while the main thread copies it, so every change makes
    // a new array and a reader always sees one whole version.
    private List<String> fileList = new CopyOnWriteArrayList<String>();


    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        
        @Override
        public void onScrollStateChanged(AbsListView v, int scrollState) {
            switch (scrollState) {
            // get the small image when scrolling end
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                isScrolling = false;
                
                // Adapter position of child 0. Child i is at position first + i.
                int first = v.getFirstVisiblePosition();
                
                final int end = v.getChildCount();
                View childView;
                // Only the visible rows are reloaded, now that scrolling has stopped and
                // isScrolling is false.
                for (int i = 0; i < end; i++) {
                    childView = v.getChildAt(i);
                    // Child i maps to adapter position first + i. This reads the adapter's copy,
                    // which is what the rows show while a worker refills fileList.
                    File file= new File((String) v.getItemAtPosition(first  + i));

                    FileListViewHolder vh = (FileListViewHolder)childView.getTag();

                    // Rows without a holder tag are skipped.
                    if (vh!=null) {
                    Drawable cache = ThumbnailLoader.INSTANCE.loadDrawable(
                            isScrolling, file,
                            vh.mime, getActivity(), UIConfig.isShowList, false);

                    // A null result from the loader falls back to the type icon chosen by
                    // Filer.getDrawable for this file.
                    if (cache == null) {
                        vh.mime.setImageResource(zte.com.cn.filer.
                                Filer.getDrawable(getActivity(), file));
                    } else {
                        vh.mime.setImageDrawable(cache);
                    }
                    }
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                isScrolling = true;
                break;
            // A fling also cancels pending thumbnail loads. A touch scroll only marks the list as
            // moving.
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                isScrolling = true;
                ThumbnailLoader.INSTANCE.stopLoad();
                break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }


    };

    /**
     * Created on the thread that builds the fragment, so these cases run there and may touch
     * views. MSG_ADD_DATA and MSG_CLEAR_DATA change fileList from this thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_LOADING_END:
                setData(fileList);

                showLoading(false);
                break;
            // Sent after every finished listing, empty or not. arg1 is the string resource shown
            // when nothing is listed, arg2 is the position to scroll to, and obj is the boolean
            // keepPos.
            case MSG_FILE_EMPTY:
                setData(fileList);

                // The views are null until onCreateView has run. A listing that finishes earlier
                // only refreshes the adapters.
                if (tv_nofiles != null && fileListView != null) {
                    // getString throws IllegalStateException once the fragment is detached, so the
                    // failure is logged instead of crashing.
                    try {
                        listShow(getString(msg.arg1));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                showLoading(false);
                // With keepPos false the list jumps to arg2. The no-storage message leaves arg2 at
                // its default of 0, so that case jumps to the top.
                if (!(Boolean) msg.obj) { // keepPos

                    setSelection(msg.arg2);
                }
                // Cleared only after the results are applied, so a new fillData can start from
                // here on.
                isFilling = false;
                break;
            case MSG_ADD_DATA:
                fileList.add((String) msg.obj);
                break;
            case MSG_CLEAR_DATA:
                fileList.clear();
                break;

            }
        }
    };

    /**
     * The what codes this fragment's handler understands.
     */
    private static final int MSG_LOADING_END = 0x30001;
    private static final int MSG_FILE_EMPTY = 0x30002;
    private static final int MSG_ADD_DATA = 0x30003;
    private static final int MSG_CLEAR_DATA = 0x30004;

    /**
     * The grid columns are reset for the new orientation before the superclass handles the change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        setGridColoums();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Orientations other than landscape and portrait leave the column count unchanged.
     * fileGridView must already be set by onCreateView.
     */
    private void setGridColoums(){
        int type=getResources().getConfiguration().orientation;
        if (type == Configuration.ORIENTATION_LANDSCAPE) {  
            fileGridView.setNumColumns(UIConfig.LANDSCAPE_GRID_SIZE);
        } else if (type == Configuration.ORIENTATION_PORTRAIT) {  
            fileGridView.setNumColumns(UIConfig.PORTRAIT_GRID_SIZE);
            
            }
    }
    
    
    /**
     * synchronized makes the isFilling check-and-set atomic across callers. The worker thread runs
     * outside the lock and changes fileList directly.
     */
    private synchronized void fillData(final String rootPath ,final String showFilePath
            , final boolean keepPos) {
        Log.d(TAG,"fillData:"+rootPath+"   isFilling:"+isFilling+"   isCreated:"+isCreated);


        // bail out if the fragment can no longer resolve resources
        try {
            // getString throws once the fragment is detached, so this call only probes whether
            // resources can still be reached. The message itself is not used.
            getString(R.string.no_sdcard_prompt);
        }catch (Exception e) {
            Log.d("FileFragment", "fillData end, exception, getstring error");
            return;
        }

        // Creation is checked before isFilling, so a call before onCreate never sets isFilling.
        if (!isCreated) {
            Log.d(TAG, "fillData end , not created ");
            return;
        }else if (isFilling) {
            Log.d(TAG, "fillData end , filldata is running ");
            return;
        }
        isFilling = true;

        // The worker reads mCurDir when it runs, not rootPath, so this assignment must come before
        // start().
        mCurDir = rootPath;
        showLoading(true);
        new Thread(){
        public void run() {
            Log.d(TAG, "fillData thread start!"+mCurDir);
            // Clearing the shared list does not blank the screen, because each adapter shows its
            // own copy until the handler pushes the new one.
            fileList.clear();
            File rootFile = new File(mCurDir);
            // With enable false the worker lists nothing and posts only the no-storage prompt. It
            // also clears isFilling here, before the handler does.
            if (!enable) {
                Message msg = mHandler.obtainMessage(MSG_FILE_EMPTY);
                msg.arg1 = R.string.no_sdcard_prompt; 
                msg.obj = keepPos ;

                mHandler.sendMessage(msg);
                isFilling = false;
            } else {
                // File.list() returns null when the path is not a readable directory. fileList
                // then stays empty and the no_files text is shown.
                String[] paths = rootFile.list();
                if (paths != null) {
                    for (String path : paths) {
                        // A raised globalStopFlag ends the scan early. Entries added so far are
                        // still sorted and shown.
                        if (UIConfig.globalStopFlag) {
                            break;
                        }
                        //judge this file whether need to show .dot
                        if (FilerActivity.showDot ? true : !path.startsWith(".")) {
                            File tmpFile = new File(mCurDir + File.separator
                                    + path);
                            // in menu actions 1 to 3 only directories are listed
                            if (!tmpFile.isFile()
                                    || (FilerActivity.menuAction != 1
                                    && FilerActivity.menuAction != 2
                                    && FilerActivity.menuAction != 3))
                                fileList.add(tmpFile.getAbsolutePath());
                        }
                    }
                }

                // The order comes from FilerActivity.SORT_RECORD, so a selectSort choice holds
                // only until the next fill unless that record changes.
                sort(FilerActivity.SORT_RECORD);
                Message msg = mHandler.obtainMessage(MSG_FILE_EMPTY);
                msg.arg1 = R.string.no_files; 
                int showPos = 0;
                if(showFilePath!=null){
                    // The index is taken after sorting. For example, with sorted [a, b, c] and
                    // showFilePath b, showPos becomes 1.
                    showPos = fileList.indexOf(showFilePath);
                }

                Log.d(TAG,"fillData end:"+mCurDir +"  size:"+fileList.size());
                
                msg.arg2 = showPos ;
                msg.obj = keepPos;
                mHandler.sendMessage(msg);
            }

        }
        }.start();

    }

    /**
     * The three overloads all go through fillData and do nothing while a fill is running. keepPos
     * true skips the scroll, and showFilePath scrolls to that entry.
     */
    public void reflashData(String rootPath , boolean keepPos) {
        Log.d(TAG,"reflashData(String rootPath, boolean keepPos)");
        fillData(rootPath,null,keepPos);
    }        

    public void reflashData(String rootPath) {
        Log.d(TAG,"reflashData(String rootPath)");
        fillData(rootPath,null,false);
    }
    public void reflashData(String rootPath , String showFilePath) {
        Log.d(TAG,"reflashData(String rootPath, String showFilePath)");
        fillData(rootPath,showFilePath,false);
    }

    /**
     * Sorts the current fileList on the AsyncTask thread without relisting the directory.
     * onPostExecute then runs on the main thread and pushes a copy to the active adapter.
     */
    public void selectSort(int num) {
        showLoading(true);
        final AsyncTask<Integer, Integer, Integer> sortTask = new AsyncTask<Integer, Integer, Integer>() {
            @Override
            protected Integer doInBackground(Integer... params) {
                int sortType = params[0];
                sort(sortType);
                return sortType;
            }

            @Override
            protected void onPostExecute(Integer result) {
                setData(fileList);
                showLoading(false);
            }
        };
        sortTask.execute(num);
    }

    /**
     * Sorts fileList in place with the matching comparator.
     */
    private void sort(int num) {
        if (num == SORT_BY_NAME) {
            Collections.sort(fileList, FilerSorter.mFileComparatorByName);
        } else if (num == SORT_BY_SIZE) {
            Collections.sort(fileList, FilerSorter.mFileComparatorBySize);
        } else if (num == SORT_BY_TYPE) {
            Collections.sort(fileList, FilerSorter.mFileComparatorByClass);
        } else if (num == SORT_BY_MODIFY) {
            Collections.sort(fileList, FilerSorter.mFileComparatorByModify);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * A null msg keeps the current text. 0 and 8 are the values of View.VISIBLE and View.GONE, so
     * the folder image is hidden only while the no-storage prompt is shown.
     */
    private void listShow(String msg) {

        int iv_empty_visible=0;
        if (msg != null) {
            tv_nofiles.setText(msg);
        }
        if(tv_nofiles.getText().toString().equals(getString(R.string.no_sdcard_prompt))) {
            iv_empty_visible=8;
        }
        
        // Decides from fileList itself, not from the adapter's copy.
        if (fileList.size() > 0) {
            setNoFilesShow(false,View.GONE);
        } else {
            setNoFilesShow(true,iv_empty_visible);
        }
    }
    
    /**
    *
    * @param isShow
    *            :true is no files and false has files
    */
    private void setNoFilesShow(boolean isShow,int iv_empty_visible) {
        // isShow true hides both file views and shows the text. iv_empty_visible is applied to the
        // folder image in either case.
        if (isShow) {
            fileListView.setVisibility(View.GONE);
            fileGridView.setVisibility(View.GONE);
            tv_nofiles.setVisibility(View.VISIBLE);
        }else {
            showFileView();
            tv_nofiles.setVisibility(View.GONE);
        }
        iv_empty_folder.setVisibility(iv_empty_visible);
        
    }

    /**
     * Exactly one of the two views is visible, chosen by UIConfig.isShowList.
     */
    private void showFileView() {
        if (UIConfig.isShowList) {
            fileListView.setVisibility(View.VISIBLE);
            fileGridView.setVisibility(View.GONE);
        } else {
            fileGridView.setVisibility(View.VISIBLE);
            fileListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setCurDir(String curDir) {
        super.setCurDir(curDir);
    }

    /**
     * isCreated must be set before fillData, or fillData would return at once. The listing can
     * finish before onCreateView, which then copies whatever fileList holds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        isCreated = true;
        Log.d(TAG,"on fileFragment create fillData");
        fillData(mCurDir,null,false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.file_list, container, false);
        fileListView = (ListView) view.findViewById(R.id.file_list);
        fileGridView = (GridView) view.findViewById(R.id.file_grid);

        tv_nofiles = (TextView) view.findViewById(R.id.file_noitem);
        pb_loading = (ProgressBar) view.findViewById(R.id.pb_file_loading);
        iv_empty_folder = (ImageView)view.findViewById(R.id.file_empty_folder);

        // Shows the no-storage text before any listing finishes.
        if (!enable) {
            tv_nofiles.setText(R.string.no_sdcard_prompt);
        }

        // Both adapters are built here, but only the active one gets the current list below.
        mListAdapter = new FileAdapter(true);
        fileListView.setAdapter(mListAdapter);

        mGridAdapter = new FileAdapter(false);
        fileGridView.setAdapter(mGridAdapter);
        // One listener serves both views and reads positions from whichever view sent the event.
        fileListView.setOnScrollListener(mOnScrollListener);
        fileGridView.setOnScrollListener(mOnScrollListener);
        if (UIConfig.isShowList) {
            mListAdapter.setData(fileList);
        }else {
            mGridAdapter.setData(fileList);
        }
        
        setGridColoums();

        // Applies the empty or non-empty state for the list as it is now, keeping the text from
        // the layout or the no-storage prompt.
        listShow(null);
        return view;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 5 with RESULT_OK is handled, and that case needs a non-null data
        // Intent. A true "noSelectPath" extra reloads the directory. Otherwise the zip saved in
        // curFile is opened again in mode 4.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            boolean isSelectPath = data.getBooleanExtra("noSelectPath", false);
            
            if(isSelectPath) {
                Log.d(TAG,"on fileFragment onActivityResult fillData");
                reflashData(mCurDir);
            }else {
                Intent intent = createNextIntent(curFile, 4);
                getActivity().startActivity(intent);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the FilerListActivity intent with the extras _curDir (the parent folder), _mode,
     * _file and _position. It also sets UIConfig.isRootCopyOrMove for every mode.
     */
    public Intent createNextIntent(File file, int mode) {
        Intent intent = new Intent(getActivity(), FilerListActivity.class);

        Bundle data = new Bundle();

        data.putString("_curDir", file.getParent());
        data.putInt("_mode", mode);
        data.putString("_file", file.getAbsolutePath());

        UIConfig.isRootCopyOrMove=true;
        // Modes 0, 1 and 2 carry the current first visible position. Every other mode carries 0.
        if (1 == mode ||
                2 == mode ||
                0 == mode) {
            data.putInt("_position",getFirstItemPos());
        }else {
            data.putInt("_position",0);
        }

        intent.putExtras(data);
        return intent;
    }

    /**
     * Reads the view that is currently shown, so it depends on UIConfig.isShowList matching the
     * visible view.
     */
    public int getFirstItemPos() {
        return (UIConfig.isShowList ? fileListView
                .getFirstVisiblePosition() : fileGridView
                .getFirstVisiblePosition());
    }

    /**
     * Does nothing before onCreateView has found the progress bar.
     */
    private void showLoading(boolean bool){
        if (pb_loading != null) {

            if (bool) {
                pb_loading.setVisibility(View.VISIBLE);
            }else{
                pb_loading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Feeds only the adapter of the active view. The adapters are null before onCreateView, so
     * calls that early are skipped.
     */
    private void setData(List<String> list){

        if (UIConfig.isShowList) {
            if (mListAdapter != null) {
                mListAdapter.setData(list);
            }    
        }else {
            if (mGridAdapter != null) {

                mGridAdapter.setData(list);
            }
        }
    }

    /**
     * Scrolls only the active view, and skips it while it is still null.
     */
    private void setSelection(int i){

        if (UIConfig.isShowList) {
            if (fileListView != null) {
                fileListView.setSelection(i);

            }

        }else {
            if (fileGridView != null) {
                fileGridView.setSelection(i);

            }
        }
    }

    /**
     * Meant to follow a change of UIConfig.isShowList. The newly shown adapter may hold an older
     * copy, so it is reloaded from fileList.
     */
    public void changeView() {
        showFileView();
        setData(fileList);
    }

    //Adapter of FileFragment
    private class FileAdapter extends BaseAdapter{
        private boolean isList = true;
        /**
         * This default is always replaced in the constructor: the list layout when isList is true,
         * the grid layout otherwise.
         */
        private int itemViewId = R.layout.file_list_item;
        private LayoutInflater mInflater;
        private List<String> mList = new ArrayList<String>();
        public FileAdapter(boolean isList){
            super();
            // Takes the inflater from the attached activity, so adapters can only be built while
            // the fragment is attached.
            mInflater = LayoutInflater.from(getActivity());
            this.isList = isList;
            itemViewId = isList?R.layout.file_list_item:R.layout.file_grid_item;
        }

        /**
         * The adapter keeps its own copy, so the worker can clear and refill fileList without
         * touching what is on screen. Copying fileList sees one whole version of it.
         */
        public void setData(List<String> list){
            try {
                mList = new ArrayList<String>();
                for (String string : list) {
                    mList.add(string);
                }
                notifyDataSetChanged();
            } catch (Exception e) {
                Log.d(TAG, "set data error!"+e.getMessage());
            }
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
            // Positions double as ids, because the rows are plain paths with no other key.
            return pos;
        }
        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            FileListViewHolder holder;
            // Recycled rows reuse their holder. size and mtime are only looked up for the list
            // layout and stay null in the grid.
            if (view == null) {
                view = mInflater.inflate(itemViewId, null);
                holder = new FileListViewHolder();

                holder.name = (TextView) view.findViewById(R.id.row_name);
                holder.mime = (ImageView) view.findViewById(R.id.row_mimetype);
                holder.check = (ImageView)view.findViewById(R.id.row_check);
                if (isList) {
                    holder.size = (TextView) view
                            .findViewById(R.id.row_size);
                    holder.mtime = (TextView) view
                            .findViewById(R.id.row_mtime);
                }
                view.setTag(holder);
            } else {
                holder = (FileListViewHolder) view.getTag();
            }
            final String fileItem = mList.get(pos);
            final File file = new File(fileItem);
            FileListViewHolder vh = (FileListViewHolder) view.getTag();
            ImageView check = vh.check;
            // The path is tagged on the icon before loading. The check further down compares this
            // tag, so an icon meant for another path is not written into a reused row.
            vh.mime.setTag(fileItem);
            vh.name.setText(file.getName());

            // Folders get a fixed icon and no size or date.
            if (file.isDirectory()) {
                if (isList) {
                    vh.size.setVisibility(View.GONE);
                    vh.mtime.setVisibility(View.GONE);
                }
                vh.mime.setImageResource(R.drawable.mimetype_folder);
            } else {
                // Using the mini-thumb mode.
                if (isList) {
                    vh.size.setVisibility(View.VISIBLE);
                    vh.mtime.setVisibility(View.VISIBLE);
                }
                final Drawable drawable = ThumbnailLoader.INSTANCE.loadDrawable(
                        isScrolling, file, vh.mime, getActivity(),UIConfig.isShowList,true);
                // only update the icon if the view still shows this file
                String mediaType = (String) vh.mime.getTag();
                // Sets the icon only if the icon still carries this row's path.
                if (mediaType != null && mediaType.equals(file.getAbsolutePath())) {
                if (drawable == null) {
                    vh.mime.setImageResource(zte.com.cn.filer.
                            Filer.getDrawable(getActivity(), file));
                } else {
                    vh.mime.setImageDrawable(drawable);
                }
                }
                if (isList) {
                    // Only list rows show the size, formatted by Filer.format_size, and the date
                    // in the device's date format.
                    vh.size.setText(Filer.format_size(file.length()));
                    vh.mtime.setText(DateFormat
                            .getDateFormat(getActivity()).format(file.lastModified()));
                }
            }

            if (isSelectedMode) {
                check.setVisibility(View.VISIBLE);
            } else {
                check.setVisibility(View.GONE);
            }

            // Each bind replaces the listeners, and they capture this row's file.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (file.isDirectory()) {
                        // In choose mode, menuAction picks the _mode: 1 gives 1, 2 gives 2, 3
                        // gives 5, 4 gives 8 with request code 8, and 5 gives 10. Any other action
                        // puts no _mode. The yanked paths go along as _files.
                        if (FilerActivity.isChooseMode) {

                            int code = 0;
                            Intent intent = new Intent(getActivity(), FilerListActivity.class);

                            Bundle data = new Bundle();
                            data.putString("_curDir", file.getParent());

                            switch (FilerActivity.menuAction) {
                                case 1: 
                                    data.putInt("_mode", 1);
                                    break;
                                case 2: 
                                    data.putInt("_mode", 2);
                                    break;
                                case 3: 
                                    data.putInt("_mode", 5);
                                    break;
                                case 4: 
                                    data.putInt("_mode", 8);
                                    code = 8;
                                    break;
                                case 5: 
                                    data.putInt("_mode", 10);
                                    break;
                            }
                            data.putString("_file", file.getAbsolutePath());
                            data.putStringArrayList("_files",FilerActivity.mYanked);
                            data.putBoolean("_single", false);

                            UIConfig.isRootCopyOrMove=true;
                            data.putInt("_position",0);
                            intent.putExtras(data);

                            mStartActivityListener.parentStartActivity(intent, code);
                        } else {
                            // Outside choose mode, the folder is opened as a new screen in mode 3.
                            Intent intent = createNextIntent(file, 3);
                            mStartActivityListener.parentStartActivity(intent, 0);
                            Log.d(TAG,"open file:"+file.getAbsolutePath());
                        }

                    } else {        
                        // Action 4 returns the tapped file as the activity result, as a file URI
                        // with its folder and name, then sends a broadcast. A file that no longer
                        // exists is ignored.
                        if (FilerActivity.menuAction == 4) {  
                            if (file.exists()) {
                                final Intent intent = new Intent();  
                                Uri uri = Uri.fromFile(file);
                                intent.setData(uri);
                                intent.putExtra("currentDir", mCurDir);
                                intent.putExtra("fileName", file.getName());
                                getActivity().setResult(Activity.RESULT_OK, intent);                             
                                getActivity().sendBroadcast(new Intent("talletia.com.cn.filer.forcefinish"));
                            }
                        } else {    
                            // Every other file is recorded as recent before it is opened.
                            new CategoryScanService().insertRecent(getActivity(),file.getAbsolutePath());
                            // The lower-casing makes ".ZIP" match too. Zips go to mode 11, and
                            // curFile keeps the file for onActivityResult.
                            if (file.getName().toLowerCase().endsWith(".zip")){
                                curFile = file;
                                Intent  extractIntent = createNextIntent(file, 11);
                                mStartActivityListener.parentStartActivity(extractIntent, 0);
                            } else {
                                Filer.openFile(getActivity(), file);
                            }
                        }
                    }
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press opens mode 0 for the file and consumes the event. In action 4
                    // it returns false and is left to the view.
                    if (FilerActivity.menuAction != 4) {
                        Intent intent = createNextIntent(file, 0);
                        mStartActivityListener.parentStartActivity(intent, 0);
                        return true;
                    }
                    return false;
                }
            });

            return view;
        }
    }
}
