/*
 * Runs file copy, move and delete jobs on the application thread pool and mirrors their progress
 * and outcome in dialogs on the main thread. Each start method records the caller's delegate and
 * alert dialog, shows a progress dialog, tags the shared completion listener with an action code,
 * then submits a CopyFileTask, MoveFileTask or DeleteFileTask. Worker callbacks arrive through a
 * FileOperationListener and are turned into Messages for FileOperationHandler, which runs on the
 * main looper. That handler updates the dialogs, shows overwrite or VFAT confirmation fragments,
 * and on hide or failure dismisses the dialogs and asks the delegate to reload its list. The
 * instance is a lazy singleton, while the activity and the copy/move progress dialog are static,
 * so setActivity must be called before copy or move starts or they return early.
 */
package zte.com.cn.filer.AlertDialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zte.com.cn.filer.BaseActivity;
import zte.com.cn.filer.File.CopyFileTask;
import zte.com.cn.filer.File.DeleteFileTask;
import zte.com.cn.filer.File.FileOperationListener;
import zte.com.cn.filer.File.FileOptionUtils;
import zte.com.cn.filer.File.MoveFileTask;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.R;
import zte.com.cn.filer.utils.FileSizeUtil;
import zte.com.cn.filer.utils.FileUtils;
import zte.com.cn.filer.utils.Future;
import zte.com.cn.filer.utils.FutureListener;
import zte.com.cn.filer.utils.ThreadPool;

/**
 * Fields below describe the single operation in flight, so starting a new task overwrites the
 * delegate, alert dialog, job handle and file count left by the previous one.
 */
public class TaskAlertDialog {

    /**
     * Static so setActivity works without the instance; release clears it, and while it is null
     * copy and move starts return early and no confirmation fragments are shown.
     */
    private static BaseActivity mBaseActivity;
    /**
     * Progress dialog for copy and move, created lazily against mBaseActivity; hideFileDialog and
     * release reset it to null so the next operation builds a fresh one.
     */
    private static CopMovProgressDialog mCopMovProgressDialog;
    private static TaskAlertDialog mInstance = null;
    /**
     * Progress dialog supplied by the delete callers; hideFileDialog drops it after dismissing.
     */
    private FgrProgressDialog mFileDialog;
    /**
     * Handle of the most recently submitted job, the one cancelFileTask cancels.
     */
    private Future<ArrayList<String>> mFileTask;
    private Delegate mDelegate;
    private AlertMsgDialog mAlertMsgDig = null;
    /**
     * Number of files in the current copy or move, passed to the overwrite and VFAT confirmation
     * fragments.
     */
    private int mFileCount = 0;
    /**
     * Replaced wholesale by the worker through setDeleteFiles and handed to showFailedMessage when
     * a failure is displayed.
     */
    private ArrayList<String> mDeleteFile = new ArrayList<String>();
    /**
     * String resource id used as the copy/move dialog title and passed to the overwrite fragment.
     */
    private int mDialogTilte;
    /**
     * -1 means the total is not known yet; FILE_MSG_START sets it and hideFileDialog resets it to
     * -1. The copy/move dialog is always updated against this value rather than the total carried
     * by each progress update.
     */
    private long mTotalSize = -1;

    /**
     * Message codes handled by FileOperationHandler; workers never touch dialogs directly, they
     * post one of these.
     */
    static final int FILE_MSG_START = 1;
    static final int FILE_MSG_UPDATE = 2;
    static final int FILE_MSG_UPDATE_WITH_MSG = 3;
    static final int FILE_MSG_HIDE = 4;
    static final int FILE_MSG_FAILED = 5;
    static final int FILE_MSG_ALERT_COMFIRM = 6;
    static final int FILE_MSG_UPDATE_TIP = 7;
    static final int FILE_MSG_VFAT_ALERT_COMFIRM = 8;

    /**
     * Read by release and by the size job; callers set it through setTaskCopyMoveIsRunning, and
     * the cancel listener and release clear it.
     */
    private static boolean TASK_COPYMOVE_ISRUNING = false;
    private static final String TAG = "TaskAlertDialog";
    /**
     * Action codes stored in mFileTaskListener and carried in FILE_MSG_FAILED and FILE_MSG_HIDE.
     * The two public ones are error types a worker can pass to onShowReasonMessage, which
     * displayFailedMessage then treats as the action.
     */
    private static final int FILE_OPERATION_COPY = 1;
    private static final int FILE_OPERATION_MOVE = 2;
    private static final int FILE_OPERATION_DELETE = 3;
    public static final int FILE_OPERATION_STORAGE_FULL = 4;
    private static final int FILE_OPERATION_DELETE_TEMP = 5;
    public static final int FILE_OPERATION_SHOW_COPY_MOVE_TIP = 6;

    /**
     * Installed on the alert dialog by copy and move; the only implementation here ignores the
     * state and deletes the given list as temporary files.
     */
    public interface CopyAndMoveCallback{
        public void showResult(int state, ArrayList<String> list);
    }

    public static void setTaskCopyMoveIsRunning(boolean flag){
        TASK_COPYMOVE_ISRUNING = flag;
    }

    public static boolean getTaskCopyMoveIsRunning(){
        return TASK_COPYMOVE_ISRUNING;
    }

    /**
     * Attached to both progress dialogs: cancels the job, which also posts a hide message, then
     * clears the running flag.
     */
    private DialogInterface.OnClickListener mCancelListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            cancelFileTask();

            TaskAlertDialog.setTaskCopyMoveIsRunning(false);
        }
    };

    public static void setActivity(BaseActivity activity){
        mBaseActivity = activity;
    }

    /**
     * Drops the static activity and copy/move dialog. Only a delete job flagged as running is
     * cancelled here; a copy or move keeps going, and because the activity is null its later
     * progress updates create no new dialog.
     */
    public void release(){
        mBaseActivity = null;
        mCopMovProgressDialog = null;
        if(mFileTaskListener != null && mFileTaskListener.getAction() == FILE_OPERATION_DELETE
                && getTaskCopyMoveIsRunning()){
            Log.d(TAG,"cancel delete fileTask");
            TaskAlertDialog.setTaskCopyMoveIsRunning(false);
            cancelFileTask();
        }
    }

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static TaskAlertDialog getInstance(){
        if(mInstance == null){
            mInstance = new TaskAlertDialog();
        }
        return mInstance;
    }

    /**
     * The handler is bound to the main looper, so every handleMessage branch runs on the UI thread
     * whichever thread posted the message.
     */
    public TaskAlertDialog(){
        mContext = FileMgrAppImpl.getApplication().getAndroidContext();
        mThreadPool = ((FileMgrAppImpl) mContext).getThreadPool();
        mUIHandler = new FileOperationHandler(mContext.getMainLooper());
    }

    /**
     * Carries the action and file name that the start methods set before submitting, so the
     * completion callback can tell which operation finished and which file to name.
     */
    abstract class ActionFutureListener<T> implements FutureListener<T> {
        protected int mAction;
        protected String mFileName;

        public void setAction(int action) {
            mAction = action;
        }

        public int getAction() {
            return mAction;
        }

        public void setFileName(String name) {
            mFileName = name;
        }

        abstract public void onFutureDone(Future<T> future);
    }

    /**
     * Called when the job finishes. A non-empty result holds a message first and failed paths
     * after it; for example ["No space", "/a/b.txt"] gives msg "No space", size 1, name "/a/b.txt"
     * and arg {1, action}. A null or empty result counts as success.
     */
    private ActionFutureListener<ArrayList<String>> mFileTaskListener = new ActionFutureListener<ArrayList<String>>() {
        @Override
        public void onFutureDone(Future<ArrayList<String>> future) {
            ArrayList<String> temp = future.get();
            if (temp != null && temp.size() > 0) {
                int action = mAction;
                // Removing the message leaves temp holding only failed paths, so its size is the
                // error count.
                String msg = temp.remove(0);
                String name = mFileName;
                int size = temp.size();
                int arg[] = new int[]{size, action};
                Message error = mUIHandler.obtainMessage(FILE_MSG_FAILED, arg);
                Bundle bundle = new Bundle();
                // A single failed path takes precedence over the name recorded at start, so a
                // multi-file job with one failure still names that file.
                if (size == 1) {
                    name = temp.get(0);
                }
                // Name is null when several files were given and several failed; the bundle then
                // lacks filename and path and the handler falls back to "".
                if(null != name) {
                    File file = new File(name);
                    bundle.putString("msg_filename", file.getName());
                    bundle.putString("msg_filepath",file.getAbsolutePath());
                }
                bundle.putString("msg_show", msg);
                error.setData(bundle);
                mUIHandler.sendMessage(error);
            } else {
                // arg1 carries the action and arg2 of 1 marks success for the hide branch.
                Message message = mUIHandler.obtainMessage(FILE_MSG_HIDE, mAction, 1);
                mUIHandler.sendMessage(message);
            }
        }
    };

    /**
     * Called from worker threads; each callback only packs its arguments into a Message for the
     * main-thread handler.
     */
    private FileOperationListener mFileOperationListener = new FileOperationListener() {
        @Override
        public void onOperationStart(long mFileSizeForPreComputing) {
            // The precomputed size is boxed as a Long and becomes mTotalSize in the FILE_MSG_START
            // branch.
            Message message = mUIHandler.obtainMessage(FILE_MSG_START, Long.valueOf(mFileSizeForPreComputing));
            mUIHandler.sendMessage(message);
        }

        public void onUpdateProgress(long curSize, long totalSize) {
            // Dropping any queued update first keeps at most one pending progress message, so a
            // fast worker cannot flood the queue and the dialog shows the newest values.
            mUIHandler.removeMessages(FILE_MSG_UPDATE);
            long arg[] = new long[2];
            arg[0] = curSize;
            arg[1] = totalSize;
            Message message = mUIHandler.obtainMessage(FILE_MSG_UPDATE, arg);
            mUIHandler.sendMessage(message);
        }

        public void onUpdateProgressWithMsg(String fileName) {
            // Same coalescing as progress: only the latest file name waits in the queue.
            mUIHandler.removeMessages(FILE_MSG_UPDATE_WITH_MSG);
            Message msg = mUIHandler.obtainMessage(FILE_MSG_UPDATE_WITH_MSG);
            msg.obj = fileName;
            mUIHandler.sendMessage(msg);
        }

        public void onShowAlertMsgDialog(String filename, File destFile, String title) {
            // A pending confirmation request is replaced, so only the newest conflict is offered.
            mUIHandler.removeMessages(FILE_MSG_ALERT_COMFIRM);
            Message msg = mUIHandler.obtainMessage(FILE_MSG_ALERT_COMFIRM);
            msg.obj = filename;
            Bundle bundle = new Bundle();
            bundle.putString("filename", title);
            bundle.putString("destfile", destFile.getAbsolutePath());
            msg.setData(bundle);
            // arg1 is 1 when the destination exists as a regular file and 0 otherwise, letting the
            // overwrite fragment tell files from folders.
            msg.arg1 = destFile.isFile() ? 1 : 0;
            mUIHandler.sendMessage(msg);
        }

        @Override
        public void onShowReasonMessage(int errorType, String reason) {
            // Error count 0 with the error type in the action slot; for example
            // FILE_OPERATION_STORAGE_FULL leads displayFailedMessage to the memory_full title with
            // the reason as text.
            int arg[] = new int[]{0, errorType};
            Message error = mUIHandler.obtainMessage(FILE_MSG_FAILED, arg);
            Bundle bundle = new Bundle();
            bundle.putString("msg_show", reason);
            error.setData(bundle);
            mUIHandler.sendMessage(error);
        }

        @Override
        public void setDeleteFiles(ArrayList<String> deleteFile) {
            // Keeps the worker's list reference itself; later failure dialogs show its contents.
            mDeleteFile = deleteFile;
        }

        @Override
        public void onShowVfatComfirmDialog(String title, String message) {
            // Unlike the progress messages these are not coalesced, so each request reaches the
            // handler.
            Message error = mUIHandler.obtainMessage(FILE_MSG_VFAT_ALERT_COMFIRM);
            Bundle bundle = new Bundle();
            bundle.putString("msg_title", title);
            bundle.putString("msg_show", message);
            error.setData(bundle);
            mUIHandler.sendMessage(error);
        }

        @Override
        public void onUpdateProgressTip(String tip) {
            mUIHandler.removeMessages(FILE_MSG_UPDATE_TIP);
            Message msg = mUIHandler.obtainMessage(FILE_MSG_UPDATE_TIP);
            msg.obj = tip;
            mUIHandler.sendMessage(msg);
        }
    };

    /**
     * Returns early without a dialog or job when the alert dialog or activity is missing. The
     * progress dialog is only created while the activity is alive; otherwise updateFileDialogCount
     * creates it on the first progress message. With an empty list it returns after the dialog is
     * shown, without submitting a job.
     */
    public void startCopyTask(List<String> files, String destination, Delegate delegate,
                              AlertMsgDialog msgBox, String mediaScanAction) {
        mDelegate = delegate;
        mAlertMsgDig = msgBox;
        mDialogTilte = R.string.copying;

        if (mAlertMsgDig == null || mBaseActivity == null) {
            Log.d(TAG, "startCopyTask NULL return");
            return;
        }

        if (mCopMovProgressDialog == null) {
            if (mBaseActivity != null) {
                if (mBaseActivity != null && !mBaseActivity.isDestroyed() && !mBaseActivity.isFinishing()) {
                    mCopMovProgressDialog = new CopMovProgressDialog(mBaseActivity,
                            mDialogTilte);
                    mCopMovProgressDialog.setOnCancelListener(mCancelListener);
                    mCopMovProgressDialog.show();
                }
            }
        }

        FileOptionUtils.setZperfTriggerModeStart();  // perf
        // Clears state held by the confirmation fragments so choices from a previous operation do
        // not carry into this one.
        CopMovOverwriteDialogFragment.clearData();
        CopMoveVfatComfirmDialogFragment.clearData();
        mAlertMsgDig.setAlertMsg(R.string.copying, files.size());
        mAlertMsgDig.setCallBack(mCopyAndMoveCallback);
        mFileTaskListener.setAction(FILE_OPERATION_COPY);
        mFileCount = files.size();
        if(mFileCount <= 0) {
            Log.d(TAG, "startCopyTask file count return");
            return;
        }

        if (mFileCount == 1) {
            // Recording the single name lets a failure message name the file even if the worker
            // reports no path.
            mFileTaskListener.setFileName(files.get(0));
            mFileTask = mThreadPool.submit(new CopyFileTask(mContext, files.get(0), mFileOperationListener, destination).setMediaScanAction(mediaScanAction), mFileTaskListener);
        } else {
            mFileTask = mThreadPool.submit(new CopyFileTask(mContext, files, mFileOperationListener, destination).setMediaScanAction(mediaScanAction), mFileTaskListener);
        }
        // A separate size job computes the total for the progress bar; its Future is not kept, so
        // cancelFileTask does not reach it.
        mThreadPool.submit(new getFileOrFilesSize(files));
    }

    /**
     * Same sequence as startCopyTask, but no size job is submitted, so mTotalSize stays -1 unless
     * the move worker itself calls onOperationStart.
     */
    public void startMoveTask(List<String> files, String destination, Delegate delegate,
                              AlertMsgDialog msgBox, String mediaScanAction) {
        mDelegate = delegate;
        mAlertMsgDig = msgBox;
        mDialogTilte = R.string.moving;

        if (mAlertMsgDig == null || mBaseActivity == null) {
            Log.d(TAG, "startMoveTask NULL return");
            return;
        }
        FileOptionUtils.setZperfTriggerModeStart();  // perf
        if (mCopMovProgressDialog == null) {
            if (mBaseActivity != null) {
                if (mBaseActivity != null && !mBaseActivity.isDestroyed() && !mBaseActivity.isFinishing()) {
                    mCopMovProgressDialog = new CopMovProgressDialog(mBaseActivity,
                            mDialogTilte);
                    mCopMovProgressDialog.setOnCancelListener(mCancelListener);
                    mCopMovProgressDialog.show();
                }

            }
        }
        CopMovOverwriteDialogFragment.clearData();
        CopMoveVfatComfirmDialogFragment.clearData();
        mAlertMsgDig.setAlertMsg(R.string.moving, files.size());
        mAlertMsgDig.setCallBack(mCopyAndMoveCallback);
        mFileTaskListener.setAction(FILE_OPERATION_MOVE);
        mFileCount = files.size();
        if(mFileCount <= 0) {
            Log.d(TAG, "startMoveTask file count return");
            return;
        }
        if (1 == mFileCount) {
            mFileTaskListener.setFileName(files.get(0));
            mFileTask = mThreadPool.submit(new MoveFileTask(mContext, files.get(0), mFileOperationListener, destination).setMediaScanAction(mediaScanAction), mFileTaskListener);
        } else {
            // Null name makes a multi-file failure rely on the failed paths in the result list.
            mFileTaskListener.setFileName(null);
            mFileTask = mThreadPool.submit(new MoveFileTask(mContext, files, mFileOperationListener, destination).setMediaScanAction(mediaScanAction), mFileTaskListener);
        }
    }

    /**
     * Uses the caller's FgrProgressDialog instead of the copy/move dialog. deleteTemp picks a
     * non-cancelable dialog titled for clearing temporary files. An empty list posts FILE_MSG_HIDE
     * with arg2 0 so the dialog is dismissed and the delegate reloads.
     */
    public void startDeleteTask(List<String> files, FgrProgressDialog progressDialog,
                                Delegate delegate, AlertMsgDialog msgBox, boolean deleteTemp) {
        mDelegate = delegate;
        mFileDialog = progressDialog;
        mAlertMsgDig = msgBox;

        if (msgBox == null || progressDialog == null) {
            Log.d(TAG, "startDeleteTask NULL return");
            return;
        }
        FileOptionUtils.setZperfTriggerModeStart();  // perf
        if(deleteTemp){
            showFileDialog(FILE_OPERATION_DELETE_TEMP);
            mFileTaskListener.setAction(FILE_OPERATION_DELETE_TEMP);
        } else {
            showFileDialog(FILE_OPERATION_DELETE);
            mFileTaskListener.setAction(FILE_OPERATION_DELETE);
        }
        mAlertMsgDig.setAlertMsg(R.string.deleting, files.size());
        int count = files.size();
        if(count <= 0) {
            Log.d(TAG, "startMoveTask file count return");
            mUIHandler.sendMessage(mUIHandler.obtainMessage(FILE_MSG_HIDE, 0, 0));
            return;
        }
        if (count == 1) {
            mFileTaskListener.setFileName(files.get(0));
            mFileTask = mThreadPool.submit(new DeleteFileTask(mContext, files.get(0), mFileOperationListener), mFileTaskListener);
        } else {
            mFileTaskListener.setFileName(null);
            mFileTask = mThreadPool.submit(new DeleteFileTask(mContext, files, mFileOperationListener), mFileTaskListener);
        }
        // Cleared after submission so later size queries are recomputed rather than read from
        // cache.
        FileSizeUtil.getInstance().clearCache();
    }

    /**
     * Same flow as startDeleteTask, except isDestroy selects the DeleteFileTask constructors that
     * take that flag, and the size cache is left alone.
     */
    public void startDestroyTask(List<String> files, FgrProgressDialog progressDialog,
                                 Delegate delegate, AlertMsgDialog msgBox, boolean deleteTemp, boolean isDestroy) {
        mDelegate = delegate;
        mFileDialog = progressDialog;
        mAlertMsgDig = msgBox;
        if (msgBox == null || progressDialog == null) {
            return;
        }
        FileOptionUtils.setZperfTriggerModeStart();  // perf
        if(deleteTemp){
            showFileDialog(FILE_OPERATION_DELETE_TEMP);
            mFileTaskListener.setAction(FILE_OPERATION_DELETE_TEMP);
        } else {
            showFileDialog(FILE_OPERATION_DELETE);
            mFileTaskListener.setAction(FILE_OPERATION_DELETE);
        }
        mFileTaskListener.setAction(deleteTemp ? FILE_OPERATION_DELETE_TEMP : FILE_OPERATION_DELETE);
        mAlertMsgDig.setAlertMsg(R.string.deleting, files.size());
        int count = files.size();
        if(count <= 0) {
            mUIHandler.sendMessage(mUIHandler.obtainMessage(FILE_MSG_HIDE, 0, 0));
            return;
        }
        if (count == 1) {
            mFileTaskListener.setFileName(files.get(0));
            if (isDestroy) {
                mFileTask = mThreadPool.submit(new DeleteFileTask(mContext, files.get(0), mFileOperationListener, isDestroy), mFileTaskListener);
            } else {
                mFileTask = mThreadPool.submit(new DeleteFileTask(mContext, files.get(0), mFileOperationListener), mFileTaskListener);
            }
        } else {
            mFileTaskListener.setFileName(null);
            if (isDestroy) {
                mFileTask = mThreadPool.submit(new DeleteFileTask(mContext, files, mFileOperationListener, isDestroy), mFileTaskListener);
            } else {
                mFileTask = mThreadPool.submit(new DeleteFileTask(mContext, files, mFileOperationListener), mFileTaskListener);
            }
        }
    }

    /**
     * Maps an action to title, bar style and cancelability: DELETE gives the deleting title with a
     * cancelable spinner, DELETE_TEMP a spinner that cannot be cancelled, COPY and MOVE a
     * horizontal bar.
     */
    private void showFileDialog(int what) {
        boolean bHorizontal = false;
        boolean bCancelable = true;
        int titleId = 0;
        switch (what) {
            case FILE_OPERATION_COPY:
                titleId = R.string.copying;
                bHorizontal = true;
                break;
            case FILE_OPERATION_MOVE:
                titleId = R.string.moving;
                bHorizontal = true;
                break;
            case FILE_OPERATION_DELETE:
                titleId = R.string.deleting;
                break;
            case FILE_OPERATION_DELETE_TEMP:
                bCancelable = false;
                titleId = R.string.settings_clear_temporary;
                break;
            default:
                bHorizontal = true;
                break;
        }
        if (mFileDialog != null) {
            initFileDialog(bHorizontal, bCancelable);
            mFileDialog.setTitle(titleId);

            // Any exception from show is printed and the job still proceeds without a visible
            // dialog.
            try {
                mFileDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The cancel listener is attached only for cancelable kinds, and setCancelable(false) is
     * applied in every case.
     */
    private void initFileDialog(boolean bHorizontal, boolean bCancelable) {
        Log.v(TAG, "initFileDialog bHorizontal= " + bHorizontal);
        if (mFileDialog != null) {
            if (bCancelable) {
                mFileDialog.setOnCancelListener(mCancelListener);
            }
            if (bHorizontal) {
                Log.v(TAG, "setProgressStyle = 1");
                mFileDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // The horizontal bar's maximum is 100.
                mFileDialog.setMax(100);
            } else {
                Log.v(TAG, "setProgressStyle = 0");
                mFileDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
            mFileDialog.setCancelable(false);
        }
    }

    /**
     * The hide message is posted right after the cancel request, so dialogs close and the list
     * reloads without waiting for the job to stop; arg2 0 marks it as not successful.
     */
    private void cancelFileTask() {
        Log.v(TAG, "FileTaskCancel");
        if (mFileTask != null) {
            Log.v(TAG, "mFileTask.cancel");
            mFileTask.cancel();
        }
        Message cancel = mUIHandler.obtainMessage(FILE_MSG_HIDE, 0, 0);
        mUIHandler.sendMessage(cancel);
    }

    /**
     * The delete dialog receives the total from each update, while the copy/move dialog receives
     * mTotalSize. If the copy/move dialog does not exist yet and the activity is alive, it is
     * built and shown here.
     */
    private void updateFileDialogCount(long value, long total) {
        if (mFileDialog != null) {
            mFileDialog.update(value, total);
        }

        if (mCopMovProgressDialog != null) {
            mCopMovProgressDialog.update(value, mTotalSize);
        }

        if (mCopMovProgressDialog == null) {
            if (mBaseActivity != null) {
                if (mBaseActivity != null && !mBaseActivity.isDestroyed() && !mBaseActivity.isFinishing()) {
                    mCopMovProgressDialog = new CopMovProgressDialog(mBaseActivity,
                            mDialogTilte);
                    mCopMovProgressDialog.setOnCancelListener(mCancelListener);
                    mCopMovProgressDialog.show();
                }
            }
        }
    }

    /**
     * Only the delete dialog shows the current file name; the copy/move dialog is not touched.
     */
    private void updateFileDialogMsg(String filename) {
        if (mFileDialog != null) {
            mFileDialog.updateMsg(filename);
        }
    }

    private void updateFileDialogTip(String tip) {
        if (mFileDialog != null) {
            mFileDialog.updateTip(tip);
        }
    }

    /**
     * Dismiss failures are logged, not thrown, and both dialog references plus the total are reset
     * so the next operation starts clean.
     */
    private void hideFileDialog(int error, boolean isSuccessed) {
        if (mFileDialog != null) {
            try {
                mFileDialog.dismiss();
            } catch (Exception e) {
                Log.v(TAG, "e = " + e.toString());
            }
        }
        if (mCopMovProgressDialog != null) {
            try {
                mCopMovProgressDialog.dismiss();
            } catch (Exception e) {
                Log.v(TAG, "e = " + e.toString());
            }
        }

        mCopMovProgressDialog = null;
        mFileDialog = null;
        mTotalSize = -1;
    }

    /**
     * Picks title and text by action. A copy with errorCount 1 uses copying_one_file_fail with the
     * name and reason; errorCount 3 uses copying_files_fail with "3". Delete ignores the reason
     * unless the path is special. A hide message is posted before the failure dialog is shown.
     */
    private void displayFailedMessage(int errorCount, int action, String reason, String fileName, String filePath) {
        String t = null;
        int title = 0;
        switch (action) {
            case FILE_OPERATION_SHOW_COPY_MOVE_TIP:
                title = R.string.attention;
                t = reason;
                break;
            case FILE_OPERATION_STORAGE_FULL:
                title = R.string.memory_full;
                t = reason;
                break;
            case FILE_OPERATION_COPY:
                title = R.string.copying_fail;
                t = (errorCount == 1) ? mContext.getResources().getString(R.string.copying_one_file_fail, "" + fileName, reason) :
                            mContext.getResources().getString(R.string.copying_files_fail, "" + errorCount, reason);
                break;
            case FILE_OPERATION_MOVE:
                String s = reason;
                // Case-insensitive match against three Android directories on primary storage
                // swaps in the system-directory message; an empty filePath from the handler never
                // matches.
                if(filePath.toLowerCase().equals("/storage/emulated/0/android/obb")||filePath.toLowerCase().equals("/storage/emulated/0/android/data")||filePath.toLowerCase().equals("/storage/emulated/0/android")){
                    s = mContext.getResources().getString(R.string.move_system_directory_message);
                }
                title = R.string.moving_fail;
                t = (errorCount == 1) ? mContext.getResources().getString(R.string.moving_one_files_fail, "" + fileName, s) :
                            mContext.getResources().getString(R.string.moving_files_fail, "" + errorCount, s);
                break;
            case FILE_OPERATION_DELETE:
                title = R.string.deleting_fail;
                //Android/obb,/Android/data,/Android
                if(filePath.toLowerCase().equals("/storage/emulated/0/android/obb")||filePath.toLowerCase().equals("/storage/emulated/0/android/data")||filePath.toLowerCase().equals("/storage/emulated/0/android")){
                    t = (errorCount == 1) ? mContext.getResources().getString(R.string.delete_one_files_fail_message, fileName, mContext.getResources().getString(R.string.delete_system_directory_message)) :
                            mContext.getResources().getString(R.string.delete_files_fail_message, errorCount, mContext.getResources().getString(R.string.delete_system_directory_message));
                }else{
                    // Ordinary delete failures show only the error count, not the worker's reason.
                    t = mContext.getResources().getString(R.string.deleting_files_fail, "" + errorCount);
                }
                break;
            default:
                t = "option failed";
                break;
        }
        // arg2 0 makes the hide branch treat this as unsuccessful.
        Message error = mUIHandler.obtainMessage(FILE_MSG_HIDE, action, 0);
        mUIHandler.sendMessage(error);
        mAlertMsgDig.showFailedMessage(title, t, mDeleteFile);
    }

    /**
     * Needs a live activity; creates an alert dialog on demand and runs a temp-file delete with
     * the activity as delegate.
     */
    public void DeleteTempFile(ArrayList<String> files) {
        if (mBaseActivity == null) {
            return;
        }
        if (mBaseActivity != null && !mBaseActivity.isDestroyed() && !mBaseActivity.isFinishing()) {
            if (mAlertMsgDig == null) {
                mAlertMsgDig = new AlertMsgDialog(mBaseActivity);
            }
            startDeleteTask(files, new FgrProgressDialog(mBaseActivity), mBaseActivity, mAlertMsgDig, true);
        }
    }

    private CopyAndMoveCallback mCopyAndMoveCallback = new CopyAndMoveCallback(){
        @Override
        public void showResult(int copyState, ArrayList<String> checkedList) {
            Log.d(TAG, "CopyFileTaskCallback copyState=" + copyState);
            DeleteTempFile(checkedList);
        }
    };

    private Context mContext;
    private ThreadPool mThreadPool;
    private Handler mUIHandler;

    /**
     * Bound to the main looper by the constructor, so dialog and fragment calls below happen on
     * the UI thread.
     */
    class FileOperationHandler extends Handler {
        public FileOperationHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case FILE_MSG_START:
                    // The Long boxed in onOperationStart becomes the total, and the dialog is
                    // shown at zero progress.
                    mTotalSize = (Long)message.obj;
                    updateFileDialogCount(0,mTotalSize);
                    break;
                case FILE_MSG_UPDATE:
                    long arg[] = (long[]) message.obj;
                    if (arg != null) {
                        updateFileDialogCount(arg[0], arg[1]);
                    }
                    break;
                case FILE_MSG_UPDATE_WITH_MSG:
                    String filename = (String) message.obj;
                    if (filename != null) {
                        updateFileDialogMsg(filename);
                    }
                    break;
                case FILE_MSG_HIDE:
                    FileOptionUtils.setZperfTriggerModeEnd();  // perf
                    // arg1 is the action and arg2 of 1 means the listener saw success.
                    int action = message.arg1;

                    boolean isSuccessed = (message.arg2 == 1);
                    hideFileDialog(action,!isSuccessed);
                    // Every hide, whether success, failure or cancel, asks the delegate to refresh
                    // its list.
                    if(mDelegate != null) {
                        mDelegate.reloadListView();
                    }
                    break;
                case FILE_MSG_FAILED:
                    // The bundle strings default to "" so displayFailedMessage never receives null
                    // paths; any exception it throws is logged and the message dropped.
                    int msgArg[] = (int[]) message.obj;
                    String msg = message.getData().getString("msg_show", "");

                    String failedFileName = message.getData().getString("msg_filename", "");
                    String filePath = message.getData().getString("msg_filepath", "");
                    if (msgArg != null) {
                        try {
                            displayFailedMessage(msgArg[0], msgArg[1], msg, failedFileName, filePath);
                        } catch (Exception e) {
                            Log.d(TAG, "displayFailedMessage exception" + e.toString());
                        }
                    }
                    break;
                case FILE_MSG_ALERT_COMFIRM:
                    String title = message.getData().getString("filename", "null");
                    String destFilePath = message.getData().getString("destfile", "null");
                    // Fragments are shown only while the activity is alive; any exception from
                    // show is printed and ignored.
                    if (mBaseActivity != null && !mBaseActivity.isDestroyed() && !mBaseActivity.isFinishing()) {
                        try{
                            // Passes the title id, file count, conflicting name from obj, the
                            // file/folder flag in arg1, the title and the destination path.
                            CopMovOverwriteDialogFragment.show(mBaseActivity.getSupportFragmentManager(), mDialogTilte, mFileCount, (String) message.obj, message.arg1, title, destFilePath);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    break;
                case FILE_MSG_UPDATE_TIP:
                    String tip = (String) message.obj;
                    if (tip != null) {
                        updateFileDialogTip(tip);
                    }
                    break;
                case FILE_MSG_VFAT_ALERT_COMFIRM:
                    String title_vfat = message.getData().getString("msg_title", "null");
                    String show = message.getData().getString("msg_show", "null");
                    if (mBaseActivity != null && !mBaseActivity.isDestroyed() && !mBaseActivity.isFinishing()) {
                        try{
                            // Shows the VFAT confirmation with the worker's title, message and the
                            // current file count.
                            CopMoveVfatComfirmDialogFragment.show(mBaseActivity.getSupportFragmentManager(),  title_vfat, show, mFileCount);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Called after each hide message; its return value is ignored here.
     */
    public interface Delegate {
        public boolean reloadListView();
    }

    /**
     * Copies the list so later changes by the caller do not affect it, sums
     * FileUtils.getFileOrFilesSizeWithFork over each path, and reports the sum through
     * onOperationStart only while the running flag is set. For sizes 1000 and 2500 it reports
     * 3500, which becomes mTotalSize. It always returns null.
     */
    private class getFileOrFilesSize implements ThreadPool.Job<ArrayList<String>> {
        List<String> mListpath;

        public getFileOrFilesSize(List<String> files) {
            mListpath = new ArrayList<String>();
            mListpath.addAll(files);
        }

        @Override
        public ArrayList<java.lang.String> run(ThreadPool.JobContext context) {
            long size = 0;
            for (int index = 0; index < mListpath.size(); index++) {
                String path = mListpath.get(index);
                long getFileOrFilesSizeWithFork = FileUtils.getFileOrFilesSizeWithFork(path, true);
                size += getFileOrFilesSizeWithFork;
            }
            if (mFileOperationListener != null && TaskAlertDialog.getTaskCopyMoveIsRunning() == true) {
                mFileOperationListener.onOperationStart(size);
            }
            return null;
        }

    }
}
