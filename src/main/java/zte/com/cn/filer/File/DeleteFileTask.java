/*
 * Deletes one path or a list of paths on a worker thread, and can overwrite file contents before
 * deleting them. It returns a list whose first entry is a failure message, followed by the paths
 * that failed. run holds a partial wake lock and a running flag on TaskAlertDialog for the whole
 * job, reports "(done/total)" progress through the listener, and calls deleteRecursiveFile for
 * each path. deleteRecursiveFile deletes a directory's children before the directory and passes
 * each removed path to MediaDbHelper, which run commits at the end or on cancel. When the destroy
 * flag is set, destroyFile overwrites every regular file under the path with random text before
 * the normal delete runs.
 */
package zte.com.cn.filer.File;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import zte.com.cn.filer.AlertDialog.TaskAlertDialog;
import zte.com.cn.filer.DB.MediaDbHelper;
import zte.com.cn.filer.R;
import zte.com.cn.filer.utils.FileUtils;
import zte.com.cn.filer.utils.ThreadPool;

public class DeleteFileTask extends FileOperationTask implements ThreadPool.Job<ArrayList<String>>{
    private static final String TAG = "DeleteFileTask";
    /**
     * Number of paths in the list, captured before the loop because the loop empties mListPath as
     * it goes.
     */
    private long mDeleteTotalNum = 0;
    /**
     * Created lazily in run or deleteRecursiveFile; collects removed paths until run calls commit.
     */
    MediaDbHelper mMediadbHelp = null;
    /**
     * When true, each path is overwritten by destroyFile before it is deleted.
     */
    private boolean mDestroy = false;
    /**
     * Static, so the lock and the manager are shared by every DeleteFileTask; each run replaces
     * them with a new lock and sets the field to null after releasing it.
     */
    static PowerManager.WakeLock mWakeLock;
    static PowerManager pm;


    public DeleteFileTask(Context cxt, List<String> filePaths, FileOperationListener listener) {
        super(cxt, filePaths, listener);
    }

    public DeleteFileTask(Context cxt, String singleFilePath, FileOperationListener listener) {
        super(cxt, singleFilePath, listener);
    }

    /**
     * isDestroy selects overwrite-before-delete; the constructors without it leave mDestroy false.
     */
    public DeleteFileTask(Context cxt, List<String> filePaths, FileOperationListener listener,
            boolean isDestroy) {
        super(cxt, filePaths, listener);
        mDestroy = isDestroy;
    }

    public DeleteFileTask(Context cxt, String singleFilePath, FileOperationListener listener,
            boolean isDestroy) {
        super(cxt, singleFilePath, listener);
        mDestroy = isDestroy;
    }

    public static void setWakeLock(PowerManager.WakeLock mWakeLock) {
        DeleteFileTask.mWakeLock = mWakeLock;
    }

    public static void setPowerManager(PowerManager pm) {
        DeleteFileTask.pm = pm;
    }

    /**
     * Returns an empty list when everything was deleted or the job was cancelled before any
     * failure; otherwise index 0 holds a user-facing message and the later entries hold failed
     * paths or names.
     */
    @Override
    public ArrayList<String> run(ThreadPool.JobContext jc) {
        ArrayList<String> failedPaths = new ArrayList<String>();

        jc.setMode(0);


        // Every return path clears this flag, and the finally block clears it again in case an
        // exception escapes.
        TaskAlertDialog.setTaskCopyMoveIsRunning(true);

        setPowerManager((PowerManager) this.mContext.getSystemService(Context.POWER_SERVICE));
        // PARTIAL_WAKE_LOCK keeps the CPU running with the screen off, so a long delete is not
        // suspended.
        setWakeLock(pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Filer"));
        if (mWakeLock != null) {
            mWakeLock.acquire();
        }
        try {

        if (null == mMediadbHelp) {
            mMediadbHelp = new MediaDbHelper(mContext);
        }

        if (isOperateSingleItem()) {
            // A null single path fails at once with the empty-name message, and nothing is
            // deleted.
            if (null == mItemPath) {
                if (mWakeLock != null) {
                    Log.e(TAG, "file release wakelock success1");
                    mWakeLock.release();
                    mWakeLock = null;
                }
                TaskAlertDialog.setTaskCopyMoveIsRunning(false);
                setFailedShowMsg(failedPaths, mContext.getString(R.string.filename_empty));
                return failedPaths;
            }

            if (mListener != null) {
               String msg = "(0/1)" + FileUtils.getRelativePath(mContext, mItemPath);
               mListener.onUpdateProgressWithMsg(msg);
            }

            File deleteFile = new File(mItemPath);
            Log.d(TAG, "new file for delete files: exists = " + deleteFile.exists() + ", length = " + deleteFile.length());
            // Overwriting runs first, and the delete below still runs on the same path whatever
            // destroyFile returned.
            if (mDestroy) {
                destroyFile(mContext, mItemPath);
            }
            // Both branches commit, so removals of children deleted before a failure are still
            // recorded.
            if (!deleteRecursiveFile(jc, deleteFile, failedPaths)) {
                // delete false
                setFailedShowMsg(failedPaths, mContext.getString(R.string.deleting_fail));
                failedPaths.add(deleteFile.getAbsolutePath());
                Log.d(TAG, "new file for delete failed: file name" + deleteFile.getAbsolutePath());
                mMediadbHelp.commit();
            } else {
                mMediadbHelp.commit();
                if (mListener != null) {
                    // The completion message shows the full path, while the starting message shows
                    // the relative path.
                    String msg = "(1/1)" + mItemPath;
                    mListener.onUpdateProgressWithMsg(msg);
                }
            }
            if (mWakeLock != null) {
                Log.e(TAG, "file release wakelock success2");
                mWakeLock.release();
                mWakeLock = null;
            }
            TaskAlertDialog.setTaskCopyMoveIsRunning(false);

            return failedPaths;
        } else {
            mDeleteTotalNum = mListPath.size();
            // A job cancelled before the loop returns an empty list without deleting or committing
            // anything.
            if (jc.isCancelled()) {
                if (mWakeLock != null) {
                    Log.e(TAG, "file release wakelock success3");
                    mWakeLock.release();
                    mWakeLock = null;
                }
                TaskAlertDialog.setTaskCopyMoveIsRunning(false);
                return failedPaths;
            } else {
                 String msg = "(" + 0 + "/" + mDeleteTotalNum + ")";
                if (mListener != null) {
                    mListener.onUpdateProgressWithMsg(msg + FileUtils.getRelativePath(mContext, mListPath.get(0)));
                }
            }
            File deleteFile = null;
            int nDeleted = 0;
            // This is the same list, not a copy: remove(0) below consumes the task's own
            // mListPath, so the loop bound comes from mDeleteTotalNum.
            List<String> deletedPath = mListPath;
            for (int i = 0; i < mDeleteTotalNum; i++) {
                // Cancel is checked before each path; paths removed so far are committed, and the
                // unprocessed ones stay in mListPath.
                if (jc.isCancelled()) {
                    mMediadbHelp.commit();
                    if (mWakeLock != null) {
                        Log.e(TAG, "file release wakelock success4");
                        mWakeLock.release();
                        mWakeLock = null;
                    }
                    TaskAlertDialog.setTaskCopyMoveIsRunning(false);

                    return failedPaths;
                }

                String path = deletedPath.remove(0);
                // A null entry counts as a failure and is recorded as an empty string; it skips
                // the progress counter.
                if (null == path) {
                    setFailedShowMsg(failedPaths,mContext.getString(R.string.deleting_fail));
                    failedPaths.add(null == path ? "" : path);
                    continue;
                }
                deleteFile = new File(path);
                if (mDestroy) {
                    destroyFile(mContext, path);
                }
                if (!deleteRecursiveFile(jc, deleteFile, failedPaths)) {
                    setFailedShowMsg(failedPaths,mContext.getString(R.string.deleting_fail));
                    failedPaths.add(deleteFile.getAbsolutePath());
                }
                // Counts processed paths whether they failed or not, so with 5 paths the third one
                // finished reports (3/5).
                nDeleted += 1;

                if (mListener != null) {
                    String msg = "(" + nDeleted + "/" + mDeleteTotalNum + ")";
                    mListener.onUpdateProgressWithMsg(msg + FileUtils.getRelativePath(mContext, path));
                }
            }
        }

        // Normal end of the list branch; the single-item branch has already returned.
        mMediadbHelp.commit();
        if (mWakeLock != null) {
            Log.e(TAG, "file release wakelock success5");
            mWakeLock.release();
            mWakeLock = null;
        }
        Log.v(TAG, "failedPaths.size = " + failedPaths.size());

        TaskAlertDialog.setTaskCopyMoveIsRunning(false);
        return failedPaths;
        } finally {
            // This release covers exceptions; on normal returns the lock was already released and
            // set to null.
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
                mWakeLock = null;
            }
            TaskAlertDialog.setTaskCopyMoveIsRunning(false);
        }
    }

    /**
     * Keeps index 0 of failedPaths as the one message slot: the first failure inserts it and later
     * ones overwrite it, so paths added after it are never displaced.
     */
    private void setFailedShowMsg(ArrayList<String> failedPaths, String msg){
        if (failedPaths.isEmpty()) {
            failedPaths.add(msg);
        } else {
            failedPaths.set(0, msg);
        }
    }

    /**
     * For a directory, collects every regular file beneath it and overwrites each one; for
     * anything else, overwrites the path itself. Returns false for an empty path, or for a
     * directory that cannot be listed or holds no files. Otherwise it returns the result of the
     * last file overwritten.
     */
    public boolean destroyFile(Context context, String rootFile) {
        if (TextUtils.isEmpty(rootFile)) {
            return false;
        }
        File file = new File(rootFile);

        Log.v(TAG, "destroyFile path" + rootFile);
        Log.v(TAG, "destroyFile isDirectory" + file.isDirectory());
        ArrayList<String> filePath = new ArrayList<String>();
        if (file.isDirectory()) {
            filePath = refreshFileList(rootFile);
            Log.v(TAG, "destroyFile filePath" + filePath);
            if (filePath != null) {
                // The joined paths only test for emptiness: a directory tree with no regular files
                // leaves rootFile empty, and the method returns false.
                String deletePath = "";
                for (String fPath : filePath) {
                    deletePath += fPath;
                }
                rootFile = deletePath;
            } else {
                rootFile = "";
            }
        }
        Log.v(TAG, "destroyFile deletePath" + rootFile);
        if ("".equals(rootFile)) {
            return false;
        }

        boolean result = false;
        if (!file.isDirectory()) {
            result = destroySingleFile(rootFile);

        } else {
            for (String fPath : filePath) {
                // delete all files in the catalog
                result = destroySingleFile(fPath);
            }
        }

        return result;
    }

    /**
     * delete the file corresponded to the file path
     * @param fPath the file need delete
     * @return if delete successfully will return true,otherwise return false
     */
    public boolean destroySingleFile(String fPath) {

        // Strips the trailing space that refreshFileList appends to each file path.
        fPath = fPath.trim();
        boolean result = false;
        File file = new File(fPath);
        long length = file.length();
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            // Opening the stream truncates the file, which is why the original length was read
            // beforehand.
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            StringBuilder contentBuilder = new StringBuilder();
            // A 36-character UUID repeated 100000 times gives a 3,600,000-byte buffer of text.
            String string = UUID.randomUUID().toString();
            int count = 100000;
            for (int i = 0; i < count; i++) {
                contentBuilder.append(string);
            }
            byte[] contentbytes = contentBuilder.toString().getBytes();
            int bytesLen = contentbytes.length;
            // Writes whole chunks, then a final partial chunk, until the old length is covered:
            // for 5,000,000 bytes it writes 3,600,000 then 1,400,000, after which length is
            // negative and the loop ends.
            while (length > 0) {
                if (length > bytesLen) {
                    bos.write(contentbytes, 0, bytesLen);
                } else {
                    bos.write(contentbytes, 0, (int) length);
                }
                length -= contentbytes.length;
            }
            bos.flush();
            // Syncs to storage so the overwritten bytes reach the disk before the delete.
            fos.getFD().sync();
            // The result is true only if every write succeeded and the file was then deleted; any
            // exception leaves it false.
            result = file.delete();
            fos.close();
            bos.close();
        } catch (Exception e) {
            Log.d(TAG, "destroyFile Exception = " + e.toString());
        } finally {
            // Closing the buffered stream also closes fos, so only one of the two is closed here.
            try {
                if (bos != null) {
                    bos.close();
                } else if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                Log.d(TAG, "destroyFile close Exception = " + e.toString());
            }
        }
        return result;

    }



    /**
     * return the ArrayList contains all item in the root file
     * @param root the dir will be refreshed
     * @return ArrayList contains all items
     */
    public ArrayList<String> refreshFileList(String root) {
        // Returns null when root cannot be listed, for example when it is not a directory.
        // Otherwise it returns a flat list of the regular files under root at any depth, without
        // the directories themselves.
        File roots = new File(root);
        File[] files = roots.listFiles();

        ArrayList<String> filePath = new ArrayList<String>();
        if (files == null) {
            return null;
        }

        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                Log.d(TAG, "refreshFileList files[i].isDirectory()" + files[i].isDirectory());
                ArrayList<String> subPaths = refreshFileList(files[i].getAbsolutePath());
                if (subPaths != null) {
                    filePath.addAll(subPaths);
                }
            } else {
                // A space is appended to every file path, and destroySingleFile trims it off.
                filePath.add(files[i].getAbsolutePath() + " ");
                Log.d(TAG, "refreshFileList filePath" + filePath);
            }

        }
        Log.d(TAG, "refreshFileList filePath end" + filePath);
        return filePath;
    }



    /**
     * Deletes a file, or a directory's contents followed by the directory, and passes each removed
     * path to mMediadbHelp. Returns false only when a delete reports failure; a thrown exception
     * or a cancel returns true, so the caller does not add the path to its failures.
     */
    private boolean deleteRecursiveFile(ThreadPool.JobContext jc, File file, List<String> failedList) {
        if (null == mMediadbHelp) {
            mMediadbHelp = new MediaDbHelper(mContext);
        }

        if (file.isFile()) {
            String fileName = file.getAbsolutePath();
            try {
                if (FileOptionUtils.delete(fileName)) {
                    mMediadbHelp.remove(fileName);
                } else {
                    Log.v(TAG, "delete failed file:" + file.getAbsolutePath());
                    return false;
                }
            } catch (Exception e) {
                Log.e(TAG, "close file failed! e= " + e.toString());
                e.printStackTrace();
                return true;
            }
        } else {
            // file is directory or not exists,
            if (!file.isDirectory()) {
                // is not dir, not exist
                String fileName = file.getAbsolutePath();
                try {
                    if (FileOptionUtils.delete(fileName)) {
                        mMediadbHelp.remove(fileName);
                    } else {
                        Log.v(TAG, "delete failed file:" + file.getAbsolutePath());
                        return false;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "close file failed! e= " + e.toString());
                    e.printStackTrace();
                    return true;
                }
            } else {
                Log.d(TAG, "prepare file for delete: length = " + file.length() + ","
                        + "exists = " + file.exists());
                try {
                    boolean bDelete = true;
                    File[] files = file.listFiles();
                    if (null != files) {
                        for (File child : files) {
                            // On cancel, the remaining children and the directory itself are left
                            // in place.
                            if (jc.isCancelled()) {
                                return true;
                            }
                            bDelete = deleteRecursiveFile(jc, child, failedList);
                            // A failed child is recorded by name only, after making sure index 0
                            // holds the message; the loop goes on with the other children.
                            if (!bDelete) {
                                if (failedList.isEmpty()) {
                                    failedList.add(mContext.getString(R.string.deleting_fail));
                                }
                                failedList.add(child.getName());
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "prepare file for delete failed! e= " + e.toString());
                    e.printStackTrace();
                }
                if (jc.isCancelled()) {
                    return true;
                }
                Log.v(TAG, "file.name = " + file.getAbsolutePath());

                // The directory itself is deleted last, after every child has been tried.
                try {
                    String fileName = file.getAbsolutePath();
                    if (FileOptionUtils.delete(fileName)) {
                        mMediadbHelp.remove(fileName);
                    } else {
                        Log.v(TAG, "delete failed dir file:" + file.getAbsolutePath());
                        return false;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "close file failed! e= " + e.toString());
                    e.printStackTrace();
                    return true;
                }

            }
        }
        return true;
    }

}
