/*
 * Presenter for the cloud file list screen. It turns user actions on CloudFileListActivity into
 * Messages posted on the event bus, and onEvent turns bus events back into calls on the IView.
 * Most methods read and write the activity's fields directly (mCurrentPath, mSelectedFileList,
 * mSelectedFileListSize, mPasteFileList, mShowingView and its dialogs), so the presenter and
 * activity share that state, and several methods silently return when called off the main thread.
 * Listing is paged: queryRemoteFiles puts a "marker" string in the Message Bundle, and onEvent
 * reads the next marker back from the result under the same key. start creates a
 * CloudOptSubscriber and posts it on the bus with code 1; stop posts code 2 twice, once with that
 * subscriber and once with this presenter.
 */
package zte.com.cn.filer.cloud.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.cloud.storage.common.bean.FileInfo;
import cn.dradaria.cloud.storage.common.bean.FileInfoRes;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;

import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.ProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zte.com.cn.filer.CopMovDirActivity;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.R;
import zte.com.cn.filer.cloud.common.CloudUtils;
import zte.com.cn.filer.cloud.eventbus.BaseUIPresenter;
import zte.com.cn.filer.cloud.eventbus.IEventBusContract;
import zte.com.cn.filer.cloud.moudles.bean.LoadCloudThumbNailMsgBean;
import zte.com.cn.filer.cloud.moudles.bean.MoveCloudFilesMsgBean;
import zte.com.cn.filer.cloud.moudles.bean.RenameCloudFileMsgBean;
import zte.com.cn.filer.cloud.utils.CloudOptSubscriber;
import zte.com.cn.filer.ui.MyCheckBox;
import zte.com.cn.filer.utils.FileUtils;
import zte.com.cn.filer.cloud.eventbus.EventCodeContract;

class CloudPresenter extends BaseUIPresenter implements ICloudContract.IPresenter {
    private static final int ERR_CODE = 39020;
    /**
     * Receives every callback dispatched from onEvent; set once in the constructor.
     */
    private ICloudContract.IView mUIOperation;
    /**
     * Created in start only when a bus exists. stop sends whatever this holds, so it is null in
     * stop's message if start never built it.
     */
    private CloudOptSubscriber mCloudOptSubscriber;

    CloudPresenter(ICloudContract.IView mIUIOperation, IEventBusContract.IPublisher iPublisher) {
        // The publisher is kept by BaseUIPresenter; every send in this class goes through
        // getEventBus.
        super(iPublisher);
        mUIOperation = mIUIOperation;
    }

    @Override
    public void onEvent(Message msg) {
        // Typed payloads are unpacked only when obj has the expected class; otherwise the event is
        // dropped without calling the view.
        switch (msg.what) {
            case EventCodeContract.MOUDLE_CLOUD_UPLOADING_FILE:
                mUIOperation.startUploadingFiles();
                break;
            case EventCodeContract.MOUDLE_CLOUD_UPLOAD_FILE_FAILED:
                mUIOperation.uploadFilesFailed(msg);
                break;
            case EventCodeContract.MOUDLE_CLOUD_UPLOAD_FILE_COMPLETED:
                if (msg.obj != null && msg.obj instanceof FileTransferTask) {
                    mUIOperation.uploadFilesCompleted((FileTransferTask) msg.obj);
                }
                break;
            case EventCodeContract.MOUDLE_CLOUD_MAKE_NEW_FOLDER_FAILED:
                mUIOperation.makeCloudDirFailed(msg);
                break;
            case EventCodeContract.MOUDLE_CLOUD_MAKE_NEW_FOLDER_COMPLETED:
                if (msg.obj != null && msg.obj instanceof FileInfoRes) {
                    mUIOperation.makeCloudDirCompleted((FileInfoRes) msg.obj);
                }
                break;
            case EventCodeContract.MOUDLE_CLOUD_QUERY_REMOTE_FILE_LIST_FAILED:
                if (msg.obj != null && msg.obj instanceof String) {
                    // arg1 carries the error code and obj the error text; both go to the view
                    // together.
                    mUIOperation.queryRemoteFileFailed(msg.arg1, (String) msg.obj);
                }
                break;
            case EventCodeContract.MOUDLE_CLOUD_QUERY_REMOTE_FILE_LIST_COMPLETED:
                if (msg.obj != null && msg.obj instanceof ListInfoRes) {
                    // The next-page marker is read from the Bundle under "marker", the key
                    // queryRemoteFiles writes; a missing key yields null.
                    Bundle data = msg.getData();
                    String nextMarker = data.getString("marker");
                    mUIOperation.queryRemoteFilesCompleted((ListInfoRes) msg.obj, nextMarker);
                }
                break;
            // These results are not unpacked here: the whole Message goes to the view's UI
            // handler, which reads what, arg1 and obj itself.
            case EventCodeContract.MOUDLE_CLOUD_DOWNLOAD_FILES_FAILED:
            case EventCodeContract.MOUDLE_CLOUD_DOWNLOAD_FILES_COMPLETED:
            case EventCodeContract.MOUDLE_CLOUD_MOVE_FILE_COMPLETED:
            case EventCodeContract.MOUDLE_CLOUD_MOVE_FILE_FAILED:
            case EventCodeContract.MOUDLE_CLOUD_DELETE_FILE_COMPLETED:
            case EventCodeContract.MOUDLE_CLOUD_DELETE_FILE_FAILED:
            case EventCodeContract.MOUDLE_CLOUD_RENAME_FILE_FAILED_FILE_EXISTS:
            case EventCodeContract.MOUDLE_CLOUD_RENAME_FILE_FAILED:
            case EventCodeContract.MOUDLE_CLOUD_RENAME_FILE_COMPLETED:
            case EventCodeContract.MOUDLE_CLOUD_DOWNLOADING_FILES:
            case EventCodeContract.MOUDLE_CLOUD_TRASH_FILES_COMPLETED:
            case EventCodeContract.MOUDLE_CLOUD_TRASH_FILES_FAILED:
                mUIOperation.reSendToUIHandler(msg);
                break;
            case EventCodeContract.MOUDLE_CLOUD_LOAD_THUMBNAI_COMPLETE:
                if (msg.obj != null && msg.obj instanceof LoadCloudThumbNailMsgBean) {
                    mUIOperation.loadCloudThumbNailCompleted((LoadCloudThumbNailMsgBean) msg.obj);
                }
                break;
            case EventCodeContract.MOUDLE_CLOUD_SHOW_LOCAL_FILES_COMPLETED:
                mUIOperation.doOpenLocalFile();
                break;
            default:
                // Codes not listed above fall through to the base presenter.
                super.onEvent(msg);
        }
    }

    @Override
    public void start() {
        if (getEventBus() != null) {
            // The subscriber is given its name, the number 5 and the bus.
            mCloudOptSubscriber = new CloudOptSubscriber("cloudOptSubscriber", 5, getEventBus());
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = mCloudOptSubscriber;
            getEventBus().sendEvent(msg, 0);
        }
    }

    @Override
    public void stop() {
        if (getEventBus() != null) {
            Message msg = Message.obtain();
            msg.what = 2;
            // Sent with the same code 2 as the presenter message below; the subscriber goes first.
            msg.obj = mCloudOptSubscriber;
            getEventBus().sendEvent(msg, 0);

            Message msgPresenter = Message.obtain();
            msgPresenter.what = 2;
            msgPresenter.obj = this;
            getEventBus().sendEvent(msgPresenter, 0);
        }
    }

    @Override
    public void anylysisIntentInfo(CloudFileListActivity context) {
        Intent intent = context.getIntent();
        //判断是否为文本分享
        String type = intent.getType();
        Parcelable uri = intent.getParcelableExtra(intent.EXTRA_STREAM);
        //第一种情况
        if (uri == null) {
            String text = intent.getStringExtra(intent.EXTRA_TEXT);
            if (text != null && !text.isEmpty()) {
                //第二种情况
                Toast.makeText(context, R.string.can_not_share, Toast.LENGTH_SHORT).show();
                context.finish();
                return;
            }
        }
        //第三种情况
        if ("text/plain".equals(type)) {
            //只是简单的判断了是否为/data/data的资源,可以根据其他条件来进行拒绝分享
            if (uri != null && uri.toString().startsWith("file:///data/data")) {
                Toast.makeText(context, R.string.can_not_share, Toast.LENGTH_SHORT).show();
                context.finish();
                return;
            }
        }
        //第四种情况
        //判断是否为联系人的分享
        if (uri != null && uri.toString().startsWith("content://com.android.contacts")) {
            Toast.makeText(context, R.string.can_not_share, Toast.LENGTH_SHORT).show();
            context.finish();
            return;
        }

        String action = intent.getAction();
        if (action != null) {
            if (!CloudUtils.isNetWorkConnected()) {
                Toast.makeText(context, R.string.network_is_not_connected, Toast.LENGTH_SHORT).show();
                // Switches the screen to the empty view so the list area is not left blank while
                // offline.
                changeView(context.mEmptyView, context);
                return;
            }

            if (action.equals(context.ACTION_START_CLOUD_FROM_USER_CENTRE)) {
                return;
            }

            prepareToUploadFile(context);
        }
    }

    /**
     * Collects local paths for the send actions and hands them to uploadFiles. For a single share,
     * an unresolvable URI or a zero-length regular file aborts with a toast. For a multiple share,
     * one unresolvable URI aborts the whole batch, but zero-length files are skipped with at most
     * one toast. A path that is not a regular file skips the length check and is added. Example:
     * three URIs that all resolve to empty files give one toast, isEmpty stays true and nothing is
     * uploaded.
     */
    public void prepareToUploadFile(CloudFileListActivity context) {
        if (!CloudUtils.isNetWorkConnected()) {
            return;
        }
        Intent intent = context.getIntent();
        ArrayList<String> paths = new ArrayList<String>();

        boolean isEmpty = true;
        String action = intent.getAction();

        boolean isEmptyToast = false;
        if (context.ACTION_START_CLOUD_SEND_SINGLE_FILE.equals(action)) {
            Uri uri = intent.getParcelableExtra(intent.EXTRA_STREAM);
            if (uri == null) {
                return;
            }
            String path = FileUtils.convertUriToPath(uri);
            // The resolved path goes through getSecurePath before use; an empty result counts as a
            // missing file.
            path = FileUtils.getSecurePath(path);
            if (TextUtils.isEmpty(path)) {
                Toast.makeText(context, R.string.file_item_not_exist, Toast.LENGTH_SHORT).show();
                return;
            }
            File file = new File(path);
            if (file.isFile() && file.length() == 0) {
                Toast.makeText(context, R.string.can_not_upload_empty_file, Toast.LENGTH_SHORT).show();
                return;
            } else {
                paths.add(path);
                isEmpty = false;
            }
        } else if (context.ACTION_START_CLOUD_SEND_MULTIPLE_FILE.equals(action)) {
            ArrayList<Uri> uris = intent.getParcelableArrayListExtra(intent.EXTRA_STREAM);
            for (Uri uri : uris) {
                String path = FileUtils.convertUriToPath(uri);
                path = FileUtils.getSecurePath(path);
                if (TextUtils.isEmpty(path)) {
                    Toast.makeText(context, R.string.file_item_not_exist, Toast.LENGTH_SHORT).show();
                    return;
                }
                File file = new File(path);
                if (file.isFile() && file.length() == 0) {
                    // isEmptyToast makes sure only the first empty file in the batch produces a
                    // toast.
                    if (isEmptyToast == false) {
                        isEmptyToast = true;
                        Toast.makeText(context, R.string.can_not_upload_empty_file, Toast.LENGTH_SHORT).show();
                    }
                    continue;
                } else {
                    paths.add(path);
                    isEmpty = false;
                }
            }
        }
        if (isEmpty == true) {
            return;
        }
        //上传文件
        uploadFiles(new ArrayList<String>(paths));
        paths.clear();
    }

    @Override
    public void uploadFiles(ArrayList<String> paths) {
        if (paths == null || paths.size() == 0) {
            return;
        }
        //开始上传
        if (!CloudUtils.isNetWorkConnected()) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = EventCodeContract.MOUDLE_CLOUD_UPLOAD_FILE;
        msg.obj = paths;
        getEventBus().sendEvent(msg, 0);
    }

    @Override
    public void queryRemoteFiles(CloudFileListActivity context, String path, String nextMarker) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        Message msg = Message.obtain();
        msg.what = EventCodeContract.MOUDLE_CLOUD_QUERY_REMOTE_FILE_LIST;
        msg.obj = path;
        Bundle bundle = new Bundle();
        bundle.putString("marker", nextMarker);
        msg.setData(bundle);
        getEventBus().sendEvent(msg, 0);
    }

    @Override
    public void makeCloudDir(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return;
        }

        Message msg = new Message();
        msg.what = EventCodeContract.MOUDLE_CLOUD_MAKE_NEW_FOLDER;
        msg.obj = dirPath;
        getEventBus().sendEvent(msg, 0);
    }

    @Override
    public void loadThumbNail(String binPath, ImageView imageView) {
        if (TextUtils.isEmpty(binPath) || imageView == null) {
            return;
        }
        // The bean pairs the target ImageView with the path and builds the start message itself;
        // onEvent hands a LoadCloudThumbNailMsgBean from the completion event to the view.
        LoadCloudThumbNailMsgBean msgBean = new LoadCloudThumbNailMsgBean(imageView, binPath);
        getEventBus().sendEvent(msgBean.getStartLoadThumbNailMessage(), 0);
    }

    @Override
    public void updateMenu(CloudFileListActivity context) {
        // changeView calls this after every view switch; it returns early while no view is showing
        // or no menu exists.
        if (context.mShowingView == null || context.mMenu == null) {
            return;
        }

        context.mShowingView.getId();
    }

    @Override
    public void handleException(int code, String msg, CloudFileListActivity context) {
        Log.d("TAG", "handleException: " + msg);
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if(msg.equalsIgnoreCase("null")){
            return;
        }
        msg += "(" + code + ")";
        changeView(context.mErrorView, context);
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void changeView(View view, CloudFileListActivity context) {
        if (view == null || (Thread.currentThread().getId() !=
                Looper.getMainLooper().getThread().getId())) {
            return;
        }
        if (context.mShowingView == null) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        } else if (context.mShowingView != view) {
            if (context.mShowingView.getVisibility() != View.GONE) {
                context.mShowingView.setVisibility(View.GONE);
            }
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        }
        context.mShowingView = view;
        context.mCloudPresenter.updateMenu(context);
    }

    @Override
    public void changeScrollPathTip(String path, boolean isCreateNewView, CloudFileListActivity cloudFileListActivity) {
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            return;
        }
        // childCount is captured once, before any views are added or removed, and the trimming
        // loop below relies on this original count.
        int childCount = cloudFileListActivity.mPathHorizontalContainer.getChildCount();
        if (isCreateNewView && !TextUtils.isEmpty(path)) {
            ArrayList<String> mDirs = new ArrayList<String>();
            File file = new File(path);
            if (file.isDirectory()) {
                return;
            }
            // Names are collected leaf first until the fixed cloud root string is reached, so the
            // path must be that root or lie below it. Example: root/a/b gives [b, a]; the root
            // itself gives an empty list.
            while (!file.getPath().equals("/apps/nubia_cloud")) {
                mDirs.add(file.getName());
                file = file.getParentFile();
            }
            //如果为全部的云文件
            if (mDirs.size() == 0) {
                cloudFileListActivity.mCloudStorageName.setTextColor(FileMgrAppImpl.getApplication().getAndroidContext().getResources().getColor(R.color.breadcrumb_text_color));
            } else {
                cloudFileListActivity.mCloudStorageName.setTextColor(FileMgrAppImpl.getApplication().getAndroidContext().getResources().getColor(R.color.mfv_filemgr_actb_icon));
            }
            ArrayList<String> mLastDirs = new ArrayList<String>();
            for (int i = 0; i < childCount; i++) {
                LinearLayout childAt = (LinearLayout) cloudFileListActivity.mPathHorizontalContainer.getChildAt(i);

                if (childAt == null || !(childAt instanceof LinearLayout)) {
                    continue;
                }
                String text = ((TextView) childAt.findViewById(R.id.crumb_item)).getText().toString().trim();
                mLastDirs.add(text);
                // mDirs is still leaf first here, so its size equals the depth and index size-1 is
                // the deepest level. Example: depth 2 highlights child 1 and gives every other
                // crumb the ordinary colour.
                if (i == mDirs.size() - 1) {
                    ((TextView) childAt.findViewById(R.id.crumb_item)).setTextColor(FileMgrAppImpl.getApplication().getAndroidContext().getResources().getColor(R.color.breadcrumb_text_color));
                } else {
                    ((TextView) childAt.findViewById(R.id.crumb_item)).setTextColor(FileMgrAppImpl.getApplication().getAndroidContext().getResources().getColor(R.color.mfv_filemgr_actb_icon));
                }
            }
            int index = -1;
            TextView animTVTmp = null;
            // Reversed to root-first order so index i lines up with crumb position i in the row.
            Collections.reverse(mDirs);
            for (int i = 0; i < mDirs.size(); i++) {
                String str = mDirs.get(i);
                index = i;
                // A crumb whose text already matches this level is kept untouched.
                if (i < mLastDirs.size() && mLastDirs.get(i).equals(str)) {

                } else {

                    // A mismatching crumb at this position is removed and replaced by a new one
                    // inserted at the same index. Example: row [a, c, d] and path root/a/b: i=0
                    // keeps a, i=1 replaces c with b, giving [a, b, d].
                    if (mLastDirs.size() > 0 && i < childCount && !mLastDirs.get(i).equals(str)) {
                        cloudFileListActivity.mPathHorizontalContainer.removeViews(i, 1);
                    }

                    LinearLayout itemTab = (LinearLayout) View.inflate(cloudFileListActivity, R.layout.bread_crumb_item, null);
                    TextView tv = (TextView) itemTab.findViewById(R.id.crumb_item);
                    animTVTmp = tv;
                    tv.setText(str);
                    tv.setTextColor(FileMgrAppImpl.getApplication().getAndroidContext().getResources().getColor(R.color.breadcrumb_text_color));
                    // The activity is the click listener, and every crumb inserted in this call is
                    // tagged with the same full target path.
                    tv.setTag(R.id.tag_id_cloud_path_tab_tv, path);
                    tv.setOnClickListener(cloudFileListActivity);
                    tv.setVisibility(View.VISIBLE);
                    cloudFileListActivity.mPathHorizontalContainer.addView(itemTab, i);
                }
            }
            // index ends at the last level (or -1 for the root), so every crumb past it is removed
            // from the end backwards. Continuing the example, [a, b, d] with index 1 and
            // childCount 3 removes position 2, leaving [a, b].
            if (childCount > index + 1) {
                for (int j = childCount - 1; j > index + 1 - 1; j--) {
                    cloudFileListActivity.mPathHorizontalContainer.removeViews(j, 1);
                }
            }

            if (animTVTmp != null) {
                final TextView animTVTmpTrim = animTVTmp;
                // Widths are only known after layout, so the scroll waits for the next global
                // layout; the listener removes itself so the scroll happens once.
                animTVTmpTrim.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        animTVTmpTrim.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        cloudFileListActivity.mPathHorizontalScrollView.smoothScrollTo(cloudFileListActivity.mPathHorizontalContainer.getWidth() + animTVTmpTrim.getWidth(), 0);
                    }
                });
            }

        } else {
            // An empty row has nothing to drop.
            if (childCount == 0 || (childCount - 1) < 0) {
                return;
            }
            cloudFileListActivity.mPathHorizontalContainer.removeViews(childCount - 1, 1);
        }
    }

    @Override
    public void openDirectory(String path, CloudFileListActivity context) {
        if (!CloudUtils.isNetWorkConnected()) {
            Toast.makeText(context, R.string.network_is_not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        context.mNextMarker = null;
        context.mHasNextPage = false;
        if (TextUtils.isEmpty(path) ||
                Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            return;
        }
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(context.mCurrentPath) && !path.equals(context.mCurrentPath)) {
            changeScrollPathTip(path, true, context);
            context.mCurrentPath = path;
        }
        refresh(context);
    }

    @Override
    public void refresh(CloudFileListActivity context) {
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            return;
        }
        context.pageNumber = 1;
        context.mHasNextPage = false;
        changeView(context.mLoadingProgressView, context);
        context.mListView.setAdapter(null);
        context.mListView.setAdapter(context.mCloudFileListAdapter);
        queryRemoteFiles(context, context.mCurrentPath, null);
    }

    @Override
    public void backToParentPath(CloudFileListActivity context) {
        if (TextUtils.isEmpty(context.mCurrentPath)) {
            return;
        }
        String parentPath = new File(context.mCurrentPath).getParent();
        changeScrollPathTip(parentPath, true, context);

        context.mCurrentPath = parentPath;
        if (!CloudUtils.isNetWorkConnected()) {
            Toast.makeText(context, R.string.network_is_not_connected, Toast.LENGTH_SHORT).show();
            changeView(context.mErrorView, context);
            return;
        }
        refresh(context);
    }

    @Override
    public void checkAdapterItemCheckbokStatus(CloudFileListActivity context) {
        if (isAllAdapterItemSelected(context)) {
            context.mSelectedFileList.clear();
            context.mSelectedFileListSize = 0;
            context.mCloudFileListAdapter.updateSelectedData(context.mSelectedFileList);
        } else {
            context.mSelectedFileList.clear();
            context.mSelectedFileListSize = 0;
            for (int i = 0; i < context.mCloudFileListAdapter.getCount(); ++i) {
                FileInfo item = (FileInfo) context.mCloudFileListAdapter.getItem(i);
                context.mSelectedFileList.add(item);
                context.mSelectedFileListSize += item.size;
            }
            context.mCloudFileListAdapter.updateSelectedData(context.mSelectedFileList);
        }
    }

    @Override
    public boolean isAllAdapterItemSelected(CloudFileListActivity context) {
        // Only counts are compared, not which items are selected; an empty adapter with an empty
        // selection counts as all selected.
        return context.mCloudFileListAdapter.getCount() == context.mSelectedFileList.size() ? true : false;
    }

    @Override
    public boolean onItemLongClick(CloudFileListActivity context, AdapterView<?> parent, View view, int positiom, long id) {
        FileInfo firstClickFile = (FileInfo) parent.getItemAtPosition(positiom);
        MyCheckBox mMyCheckBox = (MyCheckBox) view.findViewById(R.id.checkbox_file_list_row_check);

        if (context.mCloudFileListAdapter.isActionMode()) {
            // contains and remove use FileInfo equality to find the item in the selection.
            if (context.mSelectedFileList.contains(firstClickFile)) {
                context.mSelectedFileList.remove(firstClickFile);
                context.mSelectedFileListSize -= firstClickFile.size;
                context.mCloudFileListAdapter.updateSelectedData(firstClickFile, false);
                mMyCheckBox.setChecked(false);
            } else {
                context.mSelectedFileList.add(firstClickFile);
                context.mSelectedFileListSize += firstClickFile.size;
                context.mCloudFileListAdapter.updateSelectedData(firstClickFile, true);
                mMyCheckBox.setChecked(true);
            }
        } else {
            context.mSelectedFileList.add(firstClickFile);
            context.mSelectedFileListSize += firstClickFile.size;
            context.mCloudFileListAdapter.setActionMode(true);
            context.mCloudFileListAdapter.updateSelectedData(context.mSelectedFileList);
        }
        return true;
    }

    @Override
    public void donwloadFiles(ArrayList<FileInfo> fileList) {
        if (fileList == null) {
            return;
        }
        Message msg = new Message();
        msg.what = EventCodeContract.MOUDLE_CLOUD_DOWNLOAD_FILES;
        msg.obj = fileList;
        getEventBus().sendEvent(msg, 0);
    }

    @Override
    public void openTransferPages(CloudFileListActivity context) {
        Message msg = new Message();
        msg.what = EventCodeContract.MOUDLE_CLOUD_SWITCH_TRANSFER_PAGE;
        // The activity itself travels as obj; switchTransferPage below sends the same message.
        msg.obj = context;
        getEventBus().sendEvent(msg, 0);
    }

    @Override
    public void openFile(CloudFileListActivity cloudFileListActivity, FileInfo mFileInfo) {
        if (!TextUtils.isEmpty(mFileInfo.localPath) && mFileInfo.size != 0) {
            OpenFileUtils openFileUtils = new OpenFileUtils(cloudFileListActivity, mFileInfo.localPath);
            openFileUtils.openFile();
        } else {
            if (!CloudUtils.isNetWorkConnected()) {
                Toast.makeText(cloudFileListActivity, R.string.network_is_not_connected,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (cloudFileListActivity.mConfirmDownloadDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(cloudFileListActivity);
                builder.setTitle(R.string.attention);

                if (CloudUtils.isMobileNetWork()) {
                    builder.setMessage(FileMgrAppImpl.getApplication().getAndroidContext().getString(R.string.download_by_datastream,
                            FileUtils.formatSize(mFileInfo.size)));
                } else {
                    builder.setMessage(R.string.transmission_list_download);
                }
                cloudFileListActivity.mConfirmDownloadDialog = builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        cloudFileListActivity.mConfirmDownloadDialog.dismiss();
                        // The field is reset in both buttons and in the dismiss listener, so the
                        // next call can build a fresh dialog.
                        cloudFileListActivity.mConfirmDownloadDialog = null;
                    }
                }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        cloudFileListActivity.mConfirmDownloadDialog.dismiss();
                        cloudFileListActivity.mConfirmDownloadDialog = null;

                        ArrayList<FileInfo> downloadFiles = new ArrayList<FileInfo>();
                        downloadFiles.add(mFileInfo);
                        donwloadFiles(downloadFiles);
                        openTransferPages(cloudFileListActivity);
                    }

                }).create();
                // Not cancelable, so only the two buttons close the dialog.
                cloudFileListActivity.mConfirmDownloadDialog.setCancelable(false);
                cloudFileListActivity.mConfirmDownloadDialog.show();
                cloudFileListActivity.mConfirmDownloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cloudFileListActivity.mConfirmDownloadDialog = null;
                    }
                });
            }
        }
    }

    public void switchTransferPage(CloudFileListActivity context) {
        Message msg = new Message();
        msg.what = EventCodeContract.MOUDLE_CLOUD_SWITCH_TRANSFER_PAGE;
        msg.obj = context;
        getEventBus().sendEvent(msg, 0);
    }

    /**
     * Reloads the first page quietly, without resetting paging or showing the loading view, and is
     * skipped in action mode so the selection is not disturbed.
     */
    public void refreshCloudPage(CloudFileListActivity context) {
        if (CloudUtils.isNetWorkConnected() && !context.mCloudFileListAdapter.isActionMode()) {
            queryRemoteFiles(context, context.mCurrentPath, null);
        }
    }

    public void mkDirNewFolder(CloudFileListActivity cloudFileListActivity) {
        // Builds the new-folder dialog and stores it on the activity.
        cloudFileListActivity.mNameInputDialog = new FileNameInputDialog(cloudFileListActivity,
                R.string.dialog_mkdir_title, FileMgrAppImpl.getApplication().getAndroidContext().getString(R.string.dialog_mkdir_hint));
        cloudFileListActivity.mNameInputDialog.setOnCompleteListener(new FileNameInputDialog.OnCompleteListener() {
            @Override
            public void onComplete(String content, FileNameInputDialog.CreateCallBack createCallBack) {
                // The name is compared exactly against every display name in the current listing;
                // a match shows the error inside the dialog and returns before
                // createCallBack.onComplete.
                List<FileInfo> dataList = cloudFileListActivity.mCloudFileListAdapter.getSourceData();
                for (FileInfo fileInfo : dataList) {
                    if (fileInfo.displayName.equals(content)) {
                        cloudFileListActivity.mNameInputDialog.mErrorPrompt.setText(R.string.fail_to_create_exists);
                        cloudFileListActivity.mNameInputDialog.mErrorPrompt.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                if (cloudFileListActivity.mOperatingProgressDialog != null) {
                    cloudFileListActivity.mOperatingProgressDialog.show();
                }
                cloudFileListActivity.updateLocalMode();
                Message msg = Message.obtain();
                msg.what = EventCodeContract.MOUDLE_CLOUD_MAKE_NEW_FOLDER;
                // The new folder path is the current path plus "/" plus the name, for example
                // "/x/docs" and "report" give "/x/docs/report".
                msg.obj = cloudFileListActivity.mCurrentPath + "/" + content;
                getEventBus().sendEvent(msg, 0);
                createCallBack.onComplete();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Renames the first selected item only. Any open name dialog is dismissed and replaced.
     */
    public void renameFile(final CloudFileListActivity cloudFileListActivity) {
        if (!CloudUtils.isNetWorkConnected()) {
            Toast.makeText(cloudFileListActivity, R.string.network_is_not_connected, Toast.LENGTH_SHORT).show();
        }
        if (cloudFileListActivity.mSelectedFileList.isEmpty()) {
            return;
        }
        // The item is held in a final local, so the listener does not read the selection list
        // after exitActionMode runs below.
        final FileInfo fileInfo = cloudFileListActivity.mSelectedFileList.get(0);
        if (cloudFileListActivity.mNameInputDialog != null) {
            cloudFileListActivity.mNameInputDialog.dismiss();
            cloudFileListActivity.mNameInputDialog = null;
        }
        cloudFileListActivity.mNameInputDialog = new FileNameInputDialog(cloudFileListActivity,
                R.string.rename, fileInfo.displayName);
        cloudFileListActivity.mNameInputDialog.setOnCompleteListener(new FileNameInputDialog.OnCompleteListener() {
            @Override
            public void onComplete(String content, FileNameInputDialog.CreateCallBack createCallBack) {
                List<FileInfo> dataList = cloudFileListActivity.mCloudFileListAdapter.getSourceData();
                // This loop variable hides the selected item only inside the loop; the bean
                // afterwards uses the outer selected FileInfo. Because the item's own name is in
                // the listing too, entering the unchanged name shows the error.
                for (FileInfo fileInfo : dataList) {
                    if (fileInfo.displayName.equals(content)) {
                        cloudFileListActivity.mNameInputDialog.mErrorPrompt.setText(R.string.fail_to_rename);
                        cloudFileListActivity.mNameInputDialog.mErrorPrompt.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                RenameCloudFileMsgBean renameBean = new RenameCloudFileMsgBean(fileInfo, content);
                getEventBus().sendEvent(renameBean.getRenameCloudFileMessage(), 0);
            }

            @Override
            public void onCancel() {
            }
        });
        // Action mode is left right after the dialog is set up, before the user answers.
        cloudFileListActivity.exitActionMode();
    }

    public void uploadFile(CloudFileListActivity cloudFileListActivity) {
        //上传
        Intent i = new Intent(cloudFileListActivity, CopMovDirActivity.class);
        // The picker is opened with request type 6; its result returns to the activity under
        // startUploadFilePickActivity_requestCode.
        i.putExtra("request_type_int", 6);
        cloudFileListActivity.startActivityForResult(i, cloudFileListActivity.startUploadFilePickActivity_requestCode);
        Toast.makeText(cloudFileListActivity, cloudFileListActivity.getResources().getString(
                R.string.select_file_tip), Toast.LENGTH_SHORT).show();
    }

    /**
     * str becomes the confirm dialog's message. Offline shows a toast and no dialog.
     */
    public void deleteFile(final CloudFileListActivity cloudFileListActivity, String str) {
        if (!CloudUtils.isNetWorkConnected()) {
            Toast.makeText(cloudFileListActivity, R.string.network_is_not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(cloudFileListActivity);

        builder.setPositiveButton(R.string.delete,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (cloudFileListActivity.mOperatingProgressDialog != null) {
                            cloudFileListActivity.mOperatingProgressDialog.dismiss();
                            cloudFileListActivity.mOperatingProgressDialog = null;
                        }
                        // Any earlier progress dialog is dismissed and replaced, so only one is
                        // tracked in the field.
                        cloudFileListActivity.mOperatingProgressDialog = new ProgressDialog(cloudFileListActivity);
                        cloudFileListActivity.mOperatingProgressDialog.setProgressStyle(0);
                        cloudFileListActivity.mOperatingProgressDialog.setMessage(cloudFileListActivity
                                .getString(R.string.deleting));
                        cloudFileListActivity.mOperatingProgressDialog.show();
                        Message msg = new Message();
                        msg.what = EventCodeContract.MOUDLE_CLOUD_TRASH_FILES;
                        cloudFileListActivity.mPasteFileList.clear();
                        // The selection is copied into mPasteFileList before exitActionMode.
                        // msg.obj is that activity list itself, not a copy, so it must not be
                        // cleared or refilled while the trash request may still read it.
                        cloudFileListActivity.mPasteFileList.addAll(new ArrayList<FileInfo>(cloudFileListActivity.mSelectedFileList));
                        msg.obj = cloudFileListActivity.mPasteFileList;
                        getEventBus().sendEvent(msg, 0);
                        cloudFileListActivity.exitActionMode();
                    }
                }).setRecommendButtonTextColor(true).
                setNegativeButton(R.string.cancel, null).setTitle(R.string.delete).setMessage(str).show();
    }

    /**
     * Starts a move: the selection is copied into mPasteFileList, the move bar is shown and
     * long-click is turned off until setPasteStateToNormal turns it back on.
     */
    public void initMoveFile(CloudFileListActivity cloudFileListActivity) {
        if (!CloudUtils.isNetWorkConnected()) {
            Toast.makeText(cloudFileListActivity, R.string.network_is_not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        cloudFileListActivity.mPasteFileList.clear();
        cloudFileListActivity.mPasteFileList.addAll(new ArrayList<FileInfo>(cloudFileListActivity.mSelectedFileList));
        cloudFileListActivity.initMoveBottomBarView();
        cloudFileListActivity.exitActionMode();
        cloudFileListActivity.mListView.setLongClickable(false);
    }

    /**
     * The target is the directory shown at the time of the call. A folder moved into itself or
     * below it fails with a toast; a move into the items' own parent is dropped quietly. Either
     * way, and after a real move, the paste state is reset. The bean gets mPasteFileList, which
     * the reset does not clear.
     */
    public void moveFile(CloudFileListActivity cloudFileListActivity) {
        if (!legalPaste(cloudFileListActivity, cloudFileListActivity.mCurrentPath)) {
            Toast.makeText(cloudFileListActivity, R.string.moving_fail,
                    Toast.LENGTH_SHORT).show();
            setPasteStateToNormal(cloudFileListActivity);
            return;
        }
        if (!needMove(cloudFileListActivity,cloudFileListActivity.mCurrentPath)) {
            setPasteStateToNormal(cloudFileListActivity);
            return;
        }
        MoveCloudFilesMsgBean moveFilesBean = new MoveCloudFilesMsgBean(cloudFileListActivity.mCurrentPath, cloudFileListActivity.mPasteFileList);
        getEventBus().sendEvent(moveFilesBean.getMoveFilesMessage(), 0);
        setPasteStateToNormal(cloudFileListActivity);
        if (cloudFileListActivity.mOperatingProgressDialog != null) {
            cloudFileListActivity.mOperatingProgressDialog.dismiss();
            cloudFileListActivity.mOperatingProgressDialog = null;
        }
        cloudFileListActivity.mOperatingProgressDialog = new ProgressDialog(cloudFileListActivity);
        cloudFileListActivity.mOperatingProgressDialog.setProgressStyle(0);
        cloudFileListActivity.mOperatingProgressDialog.setMessage(cloudFileListActivity
                .getString(R.string.moving));
        cloudFileListActivity.mOperatingProgressDialog.show();
    }

    /**
     * Rejects an empty selection, any folder, and more than 20 items, e.g. 21 files show the limit
     * toast. The selection is copied into mPasteFileList before the network check. On a mobile
     * network the dialog shows the total selected size from mSelectedFileListSize. Every outcome
     * past the checks, offline, cancel or OK, exits action mode.
     */
    public void downloadFile(final CloudFileListActivity cloudFileListActivity) {
        if (cloudFileListActivity.mSelectedFileList == null
                || cloudFileListActivity.mSelectedFileList.size() == 0) {
            return;
        } else {
            for (FileInfo fileInfo : cloudFileListActivity.mSelectedFileList) {
                if (fileInfo.isDir == true) {
                    Toast.makeText(cloudFileListActivity, R.string.can_not_download_folder, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (cloudFileListActivity.mSelectedFileList.size() > 20) {
                Toast.makeText(cloudFileListActivity, R.string.download_file_num_limit_tip, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        cloudFileListActivity.mPasteFileList.clear();
        cloudFileListActivity.mPasteFileList.addAll(new ArrayList<FileInfo>(cloudFileListActivity.mSelectedFileList));

        if (!CloudUtils.isNetWorkConnected()) {
            Toast.makeText(cloudFileListActivity, R.string.network_is_not_connected, Toast.LENGTH_SHORT).show();
            cloudFileListActivity.exitActionMode();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(cloudFileListActivity);
            builder.setTitle(R.string.attention);
            if (CloudUtils.isMobileNetWork()) {
                builder.setMessage(FileMgrAppImpl.getApplication().getAndroidContext().getString(R.string.download_by_datastream,
                        FileUtils.formatSize(cloudFileListActivity.mSelectedFileListSize)));
            } else {
                builder.setMessage(R.string.transmission_list_download);
            }
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    cloudFileListActivity.exitActionMode();
                }
            }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Message msg = new Message();
                    msg.what = EventCodeContract.MOUDLE_CLOUD_DOWNLOAD_FILES;
                    // As in deleteFile, the activity's own mPasteFileList is the payload, not a
                    // copy.
                    msg.obj = cloudFileListActivity.mPasteFileList;
                    getEventBus().sendEvent(msg, 0);
                    cloudFileListActivity.exitActionMode();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        }
    }

    @Override
    public Boolean onMenuItemClick(CloudFileListActivity cloudFileListActivity, MenuItem item) {
        return true;
    }

    @Override
    public Boolean openLocalFile(CloudFileListActivity cloudFileListActivity) {
        Message msg = new Message();
        msg.what = EventCodeContract.MOUDLE_CLOUD_SHOW_LOCAL_FILES;
        getEventBus().sendEvent(msg, 0);
        return true;
    }

    /**
     * Only the first item's parent is compared with the target. Example: target "/r/a" and first
     * item "/r/a/x.txt" give equal parents, so no move is needed. An empty paste list also returns
     * false.
     */
    private boolean needMove(CloudFileListActivity cloudFileListActivity, String str) {
        FileInfo fileInfo = null;
        List<FileInfo> list = new ArrayList<FileInfo>(cloudFileListActivity.mPasteFileList);
        if (list.size() > 0) {
            fileInfo = list.get(0);
        }
        if (fileInfo != null) {
            return !str.equals(new File(fileInfo.path).getParent());
        } else {
            list.clear();
            return false;
        }
    }

    /**
     * Only folders are checked. Appending "/" to both paths stops sibling prefixes from matching:
     * moving "/r/ab" into "/r/abc" is allowed, while into "/r/ab/sub" or "/r/ab" itself it is
     * rejected.
     */
    private boolean legalPaste(CloudFileListActivity cloudFileListActivity, String targetFolderPath) {
        List<FileInfo> files = cloudFileListActivity.mPasteFileList;

		/* check copy or move to the sub folder */
        for (FileInfo info : files) {
            if (info.isDir) {
                String selectedPath = info.path;
                String pastePath = targetFolderPath;
                selectedPath = selectedPath + "/";
                pastePath = pastePath + "/";
                if (pastePath.startsWith(selectedPath)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Undoes initMoveFile: hides the move bar, clears the selection and its size and turns
     * long-click back on; mPasteFileList is left as is.
     */
    private void setPasteStateToNormal(CloudFileListActivity cloudFileListActivity) {
        cloudFileListActivity.destroyMoveBottomBarView();

        cloudFileListActivity.mSelectedFileList.clear();
        cloudFileListActivity.mSelectedFileListSize = 0;
        cloudFileListActivity.mListView.setLongClickable(true);
    }
}
