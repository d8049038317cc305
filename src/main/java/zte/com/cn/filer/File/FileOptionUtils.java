/*
 * Copies, moves and renames files and whole directory trees, reporting the outcome as one of the
 * STATE_ codes rather than by throwing. copy and move recurse through directories; for each
 * regular file they check free space, may stop at a confirmation dialog for very large files bound
 * for vfat storage, then transfer the bytes while polling
 * TaskAlertDialog.getTaskCopyMoveIsRunning() so the task can be cancelled. Transferred bytes
 * accumulate in the static mCopiedSize total, which is pushed to the FileOperationListener.
 * Finished pairs are recorded in the MediaDbHelper, and leftover destination paths in some failure
 * or cancel cases go into the caller's vfatFiles list. moveOnSameMountDot renames in place instead
 * of copying, and the remaining methods start or end a performance boost through reflection.
 */
package zte.com.cn.filer.File;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import zte.com.cn.filer.AlertDialog.CopMoveVfatComfirmDialogFragment;
import zte.com.cn.filer.AlertDialog.TaskAlertDialog;
import zte.com.cn.filer.DB.MediaDbHelper;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.R;
import zte.com.cn.filer.StorageDevice;
import zte.com.cn.filer.utils.FeatureUtils;
import zte.com.cn.filer.utils.FileOptionsAction;
import zte.com.cn.filer.utils.FileUtils;

/**
 * Stateless apart from the static progress total, timing total, binder token and cached feature
 * flag, so every operation in one process shares those values.
 */
public class FileOptionUtils {
    /**
     * Result codes returned by copy, move and moveOnSameMountDot; the numeric values do not follow
     * declaration order (STATE_DISK_FULL is 3), so compare against the constants, not the order.
     */
    public static final int STATE_OK = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_PARAM_ERROR = 4;
    public static final int STATE_SOURCE_NOT_FIND = 5;
    public static final int STATE_DISK_FULL = 3;
    public static final int STATE_SOURCE_DES_SAME = 6;
    public static final int STATE_FILENAME_INVALID = 7;
    public static final int STATE_FILENAME_EXIST = 8;
    public static final int STATE_DELETE_FAILED = 9;
    public static final int STATE_DIR_IS_EMPTY = 10;
    public static final int STATE_FILE_IS_NOT_DELETE = 11;
    public static final int STATE_CANCEL = 12;
    public static final int STATE_SKIP_OVER_MAX = 13;
    public static final int STATE_CANCEL_OVER_MAX = 14;
    /**
     * Files of 4,000,000,000 bytes or more trigger the vfat confirmation path in copy and move
     * when the destination is vfat SD or OTG storage.
     */
    public static final long MAX_SIZE_4G = 4000000000L;
    /**
     * Bytes kept in reserve: a file is refused with STATE_DISK_FULL unless it fits in the
     * available space minus this amount.
     */
    private static final long LOW_STORAGE_THRESHOLD = 20000000L;

    /**
     * Files larger than this many bytes are copied with buffered streams; smaller ones go through
     * FileChannel.transferTo.
     */
    private static final long COPY_MAX_WITH_FILECANEL = 1000000000L;
    /**
     * Running byte total across every file of a task, shared by copy, move and moveOnSameMountDot;
     * it is not reset here, so the caller must call setCopiedSize(0) before starting a new task or
     * progress carries over.
     */
    private static long mCopiedSize = 0;
    /**
     * Used both as the stream buffer length and as the largest chunk handed to one transferTo
     * call.
     */
    private static final int STREAM_STORE = 2000000;

    /**
     * Duration argument passed unchanged to the reflected acquirePerformanceLock call.
     */
    private static final int CUBE_DURATION = 1800000;
    private static final int PERFORMANCE_LOCK_TYPE_COPY_FILE = 114;
    private static final String TAG_FOR_COPY_FILE = "zte.filer.copyfile";
    /**
     * One token shared by requestZCubeBoost and releaseZCubeBoost, so the release call refers to
     * the same lock the request took.
     */
    private static IBinder mFileBinderRunning = new Binder();
    /**
     * Sum of milliseconds spent in the transfer loops over the process lifetime; it is only
     * logged.
     */
    private static long time_copy = 0;
    static final String TAG = "FileOptionUtils";

    /**
     * null means the feature flag has not been read yet; isZCube fills it on first use.
     */
    private static Boolean sIsZCube = null;


    /**
     * Sets the progress base; a caller resuming a task can pass the bytes already counted so
     * onUpdateProgress continues from there.
     */
    public static void setCopiedSize(long size) {
        mCopiedSize = size;
    }

    /**
     * Recursively copies srcfile to newFile and returns a STATE_ code. For directories, it creates
     * the target and copies each child, stopping at the first child result of disk full, failure
     * or cancel. For files, it checks space and the vfat size rule, then transfers the bytes. Both
     * File arguments, helper, progressListener and vfatFiles must be non-null, because they are
     * dereferenced without checks.
     */
    public static int copy(File srcfile, File newFile,
                           MediaDbHelper helper, FileOperationListener progressListener, ArrayList<String> vfatFiles) {
        // Precondition check on both paths; a null File would throw here instead of yielding
        // STATE_PARAM_ERROR.
        if ((TextUtils.isEmpty(srcfile.getAbsolutePath())) || (TextUtils.isEmpty(newFile.getAbsolutePath()))) {
            return STATE_PARAM_ERROR;
        }
        boolean dstPath = false;
        Log.d(TAG, "src = " + srcfile.getAbsolutePath().toString() + " dst = " + newFile.getAbsolutePath().toString());
        // dstPath marks a destination under the SD card path. On that storage, failed or cancelled
        // children are reported through vfatFiles instead of deleting the target directory.
        if ((StorageDevice.getSDPath() != null) && (newFile.getAbsolutePath().startsWith(StorageDevice.getSDPath()))) {
            dstPath = true;
            Log.d(TAG, "copy dstPath is start with SD path! " + StorageDevice.getSDPath());
        }
        // A missing source yields STATE_SOURCE_NOT_FIND, unlike move, which returns
        // STATE_PARAM_ERROR for the same case.
        if (!srcfile.exists()) {
            Log.d(TAG, "srcFile = " + srcfile.getAbsolutePath() + "is not exists");
            return STATE_SOURCE_NOT_FIND;
        }
        if (srcfile.isDirectory()) {
            // listFiles returns null when the directory cannot be read; that case falls through
            // and is treated like an empty directory, so the empty target is still created and
            // recorded.
            File[] currentFiles = srcfile.listFiles();
            // An existing target directory is reused and merged into; only when it is absent and
            // mkdirs also fails does the copy stop with STATE_FAILED.
            if (newFile.exists() || newFile.mkdirs()) {
                if (currentFiles != null) {
                    for (File srcfile_v : currentFiles) {
                        Log.d(TAG, "srcfile_v.getAbsolutePath() = " + srcfile_v.getAbsolutePath());
                        // Each child keeps its own name under the new directory, so the tree shape
                        // is preserved one level per recursive call.
                        File dstfile = new File((newFile.getPath() + File.separator) + srcfile_v.getName());
                        int result = copy(srcfile_v, dstfile, helper, progressListener, vfatFiles);
                        // Child results other than disk full, failure and cancel, including
                        // STATE_OK, STATE_SKIP_OVER_MAX and STATE_CANCEL_OVER_MAX, let the loop go
                        // on to the next child.
                        if (STATE_DISK_FULL == result) {
                            File[] files = newFile.listFiles();
                            // If nothing was copied into the new directory it is removed.
                            // Otherwise the partial directory is kept and recorded in the helper
                            // so its contents are still tracked.
                            if (files != null && files.length == 0 && newFile.delete()) {
                                Log.d(TAG, "file.delete");
                            } else {
                                helper.addList(srcfile.getAbsolutePath(), newFile.getAbsolutePath());
                            }
                            return STATE_DISK_FULL;
                        } else if (STATE_FAILED == result) {
                            // On SD destinations, the failed child path is handed back through
                            // vfatFiles (unless it is a directory), leaving cleanup to the caller.
                            // Elsewhere, the target directory is deleted, which File.delete only
                            // manages when it is already empty.
                            if (dstPath) {
                                Log.d(TAG, "copyFail dstPath is start with SD path! #1 " + StorageDevice.getSDPath());
                                if (!dstfile.isDirectory()) {
                                    vfatFiles.add(dstfile.getAbsolutePath());
                                }
                            } else {
                                if (newFile.exists() && newFile.delete()) {
                                    Log.e(TAG, "###: file.delete() #1");
                                }
                            }
                            return STATE_FAILED;
                        } else if (STATE_CANCEL == result) {
                            if (dstPath) {
                                Log.d(TAG, "copyFail dstPath is start with SD path! #1 " + StorageDevice.getSDPath());
                                if (!dstfile.isDirectory()) {
                                    vfatFiles.add(dstfile.getAbsolutePath());
                                }
                            }
                            return STATE_CANCEL;
                        }

                    }
                }
                // Reached only when every child returned a result that does not stop the loop; the
                // directory pair is recorded once, after its children.
                helper.addList(srcfile.getAbsolutePath(), newFile.getAbsolutePath());
            } else {
                Log.d(TAG, "file = " + newFile.getAbsolutePath() + "mkdir failed");
                return STATE_FAILED;
            }
            return STATE_OK;
        } else {
            File dir = newFile.getParentFile();
            long diskAvaliableSize = dir.getFreeSpace();
            // The free space actually used comes from StatFs on the parent directory; the earlier
            // getFreeSpace value is replaced on the next lines.
            StatFs statfs = new StatFs(newFile.getParent());
            int nBlocSize = statfs.getBlockSize();
            int nAvailaBlock = statfs.getAvailableBlocks();
            // The cast applies before multiplying, so the product is computed in long. For
            // example, 2,000,000 blocks of 4096 bytes give 8,192,000,000 bytes, which would
            // overflow an int.
            long nSDFreeSize = (long) nAvailaBlock * nBlocSize - LOW_STORAGE_THRESHOLD;
            diskAvaliableSize = (long) nAvailaBlock * nBlocSize;
            long fileSize = srcfile.length();

            // Example: 10,000 free blocks of 4096 bytes give 40,960,000 available and 20,960,000
            // after the reserve. A 30,000,000-byte file passes this first check but fails the next
            // one and returns STATE_DISK_FULL.
            if (fileSize > diskAvaliableSize) {
                Log.e(TAG, "disk is full can not copy diskAvaliableSize = " + diskAvaliableSize);
                return STATE_DISK_FULL;
            }
            if (nSDFreeSize < fileSize) {
                Log.e(TAG, "disk is full can not copy diskAvaliableSize = " + diskAvaliableSize);
                return STATE_DISK_FULL;

            }
            Log.d(TAG, "fileSize = " + fileSize);

            // Applies to files of at least MAX_SIZE_4G going under the SD path when it reports
            // vfat, or under the OTG path when that mount reports vfat; other destinations skip
            // straight to the transfer.
            if (((StorageDevice.getSDPath() != null) && (newFile.getAbsolutePath().startsWith(StorageDevice.getSDPath())) && (StorageDevice.getIsSdVfat()) && (fileSize >= MAX_SIZE_4G))
                    ||((StorageDevice.getOTGPath() !=null) && (newFile.getAbsolutePath().startsWith(StorageDevice.getOTGPath())) && (StorageDevice.getOTGVfat(StorageDevice.getOTGPath())) && (fileSize >= MAX_SIZE_4G))) {

                // When the dialog's overwrite option is already checked, the choice is reused and
                // the file is skipped without asking again.
                if (!CopMoveVfatComfirmDialogFragment.ismIsOverwriteChecked()) {
                    String msgTitle = FileMgrAppImpl.getApplication().getAndroidContext().getString(R.string.copying_fail);
                    String msgText = FileMgrAppImpl.getApplication().getAndroidContext().getString(R.string.copying_one_file_fail,
                            srcfile.getName(),
                            FileMgrAppImpl.getApplication().getAndroidContext().getString(R.string.copy_move_over_max_size));
                    // Blocks this thread until the dialog reports a result, then maps a cancel to
                    // STATE_CANCEL_OVER_MAX and a confirmation to STATE_SKIP_OVER_MAX.
                    showVfatComfirm(msgTitle, msgText, progressListener);

                    if (CopMoveVfatComfirmDialogFragment.isMdlgCancel()) {
                        return STATE_CANCEL_OVER_MAX;
                    }
                    // showVfatComfirm returns only after isMdlgComfResult() has reported true.
                    // Unless that flag is cleared in between, a non-cancel answer therefore lands
                    // here and the file is skipped rather than copied.
                    if (CopMoveVfatComfirmDialogFragment.isMdlgComfResult()) {
                        return STATE_SKIP_OVER_MAX;
                    }
                } else {
                    return STATE_SKIP_OVER_MAX;
                }

            }

            // Example: a 1,500,000,000-byte file takes this stream path in 2,000,000-byte reads,
            // while a 900,000,000-byte file takes the channel path below.
            if (fileSize > COPY_MAX_WITH_FILECANEL) {
                byte[] buffer = new byte[STREAM_STORE];
                long start_copy = System.currentTimeMillis();
                BufferedInputStream inputStream = null;
                BufferedOutputStream outputStream = null;
                try {
                    // The task may have been stopped before this file started. Any old destination
                    // file is removed, and in this branch that case returns STATE_FAILED rather
                    // than STATE_CANCEL.
                    if (!TaskAlertDialog.getTaskCopyMoveIsRunning()) {
                        if (dstPath) {
                            Log.d(TAG, "copyFail dstPath is start with SD path! #2 " + StorageDevice.getSDPath());
                            if (newFile.exists()) {
                                newFile.delete();
                            }
                        } else {
                            if (newFile.exists() && newFile.delete()) {
                                Log.e(TAG, "###: file.delete() #2");
                            }
                        }
                        return STATE_FAILED;
                    }
                    inputStream = new BufferedInputStream(new FileInputStream(srcfile));
                    outputStream = new BufferedOutputStream(new FileOutputStream(newFile));
                    int len;
                    // The running flag is checked after each read, so cancellation takes effect
                    // within one buffer of up to 2,000,000 bytes. A read of 0 or -1 (end of file)
                    // also ends the loop.
                    while (((len = inputStream.read(buffer)) > 0) && TaskAlertDialog.getTaskCopyMoveIsRunning()) {
                        outputStream.write(buffer, 0, len);
                        mCopiedSize += len;
                        // -1L is passed as the second progress argument; the listener receives
                        // only the cumulative total, not a per-file size.
                        progressListener.onUpdateProgress(mCopiedSize, -1L);
                        progressListener.onUpdateProgressTip(srcfile.getName());
                    }
                    time_copy += (System.currentTimeMillis() - start_copy);
                    Log.d(TAG, "BufferedInputStream value time = " + (System.currentTimeMillis() - start_copy) + " timt_copy = " + time_copy);
                    // Only a destination shorter than the source while the task is stopped counts
                    // as a cancel. The partial file's path goes to vfatFiles for the caller to
                    // handle, and the helper is not updated.
                    if ((srcfile.length() > newFile.length()) && (!TaskAlertDialog.getTaskCopyMoveIsRunning())) {
                        Log.d(TAG, "copy cancel #1");
                        if (newFile.exists()) {
                            vfatFiles.add(newFile.getAbsolutePath());
                        }
                        return STATE_CANCEL;
                    } else {
                        // Every other outcome, including a loop that ended at end of file, records
                        // the source-to-destination pair in the helper.
                        helper.addList(srcfile.getAbsolutePath(), newFile.getAbsolutePath());
                    }
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "copy() FileNotFoundException e=" + e);
                    return STATE_FAILED;
                } catch (IOException e) {
                    Log.e(TAG, "copy() IOException e=" + e);
                    if (dstPath) {
                        Log.d(TAG, "copyFail dstPath is start with SD path! #3 " + StorageDevice.getSDPath());
                        if (newFile.exists()) {
                            newFile.delete();
                        }
                    } else {
                        if (newFile.exists() && newFile.delete()) {
                            Log.d(TAG, "###: file.delete() #3");
                        }
                    }
                    Log.e(TAG, "###:" + e.getMessage());
                    return STATE_FAILED;
                } catch (Exception e) {
                    Log.e(TAG, "copy() Exception e=" + e);
                    if (newFile.exists()) {
                        newFile.delete();
                    }
                    return STATE_FAILED;
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            Log.e(TAG, "copy() IOException e=" + e);
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            Log.e(TAG, "copy() IOException e=" + e);
                        }
                    }
                }
                return STATE_OK;
            }

            // Channel path for files of at most COPY_MAX_WITH_FILECANEL bytes; it follows the same
            // cancel and bookkeeping rules as the stream path.
            long start_copy = System.currentTimeMillis();
            FileInputStream fins = null;
            FileOutputStream fouts = null;
            FileChannel fc_in = null;
            FileChannel fc_out = null;
            try {
                // A task already stopped before opening returns STATE_CANCEL here, after removing
                // any existing destination file.
                if (!TaskAlertDialog.getTaskCopyMoveIsRunning()) {
                    if (dstPath) {
                        Log.d(TAG, "copyFail dstPath is start with SD path! #5" + StorageDevice.getSDPath());
                        if (newFile.exists()) {
                            newFile.delete();
                        }
                    } else {
                        if (newFile.exists() && newFile.delete()) {
                            Log.d(TAG, "###: file.delete() #5");
                        }
                    }
                    return STATE_CANCEL;
                }
                fins = new FileInputStream(srcfile);
                fouts = new FileOutputStream(newFile);
                fc_in = fins.getChannel();
                fc_out = fouts.getChannel();
                // The loop ends when the input position reaches the file size or the task stops;
                // the position only moves through the explicit update after each transfer.
                while ((TaskAlertDialog.getTaskCopyMoveIsRunning()) && (!(fc_in.position() == fc_in.size()))) {
                    long size = fc_in.size();
                    long position = fc_in.position();
                    long chunkSize = 0l;
                    // Example: a 5,000,000-byte file moves in chunks of 2,000,000, 2,000,000 and
                    // 1,000,000 bytes, the last chunk being the remainder.
                    if ((size - position) < STREAM_STORE) {
                        chunkSize = fc_in.size() - fc_in.position();
                    } else {
                        chunkSize = STREAM_STORE;
                    }
                    // transferTo with an explicit position leaves the channel's own position
                    // unchanged. That is why the next line advances it by the bytes transferred,
                    // which can be fewer than asked, and the loop condition depends on that advance.
                    chunkSize = fc_in.transferTo(fc_in.position(), chunkSize, fc_out);
                    fc_in.position(fc_in.position() + chunkSize);

                    mCopiedSize += chunkSize;
                    progressListener.onUpdateProgress(mCopiedSize, -1L);
                    progressListener.onUpdateProgressTip(srcfile.getName());

                }
                time_copy += (System.currentTimeMillis() - start_copy);
                Log.d(TAG, "value time = " + (System.currentTimeMillis() - start_copy) + " timt_copy = " + time_copy);
                // Same cancel test as the stream path: a short destination with the task stopped
                // is returned as STATE_CANCEL and listed in vfatFiles.
                if ((srcfile.length() > newFile.length()) && (!TaskAlertDialog.getTaskCopyMoveIsRunning())) {
                    Log.d(TAG, "copy cancel #2");
                    if (newFile.exists()) {
                        vfatFiles.add(newFile.getAbsolutePath());
                    }
                    return STATE_CANCEL;
                } else {
                    helper.addList(srcfile.getAbsolutePath(), newFile.getAbsolutePath());
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "copy() FileNotFoundException e=" + e);
                e.printStackTrace();
                return STATE_FAILED;
            } catch (IOException e) {
                Log.e(TAG, "copy() IOException e=" + e);
                if (dstPath) {
                    Log.d(TAG, "copyFail dstPath is start with SD path! #6" + StorageDevice.getSDPath());
                    if (newFile.exists()) {
                        newFile.delete();
                    }
                } else {
                    if (newFile.exists() && newFile.delete()) {
                        Log.d(TAG, "###: file.delete() #6");
                    }
                }
                Log.e(TAG, "###:" + e.getMessage());
                return STATE_FAILED;
            } finally {
                if (fc_in != null) {
                    try {
                        fc_in.close();
                    } catch (IOException e) {
                        Log.e(TAG, "copy() IOException e=" + e);
                    }
                }
                if (fc_out != null) {
                    try {
                        fc_out.close();
                    } catch (IOException e) {
                        Log.e(TAG, "copy() IOException e=" + e);
                    }
                }
                if (fins != null) {
                    try {
                        fins.close();
                    } catch (IOException e) {
                        Log.e(TAG, "copy() IOException e=" + e);
                    }
                }
                if (fouts != null) {
                    try {
                        fouts.close();
                    } catch (IOException e) {
                        Log.e(TAG, "copy() IOException e=" + e);
                    }
                }
            }
            return STATE_OK;
        }
    }

    /**
     * Removes a single file or an empty directory and reports success. An empty path or a path
     * that no longer exists counts as success; a non-empty directory makes File.delete return
     * false, and any exception is logged and turned into false.
     */
    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        try {

            File file = new File(path);
            if (!file.exists()) {
                return true;
            } else {
                return file.delete();
            }

        } catch (Exception ex) {
            Log.v(TAG, "Delete Exception e = " + ex.toString());
            return false;
        }
    }

    /**
     * Moves srcfile to newFile by copying and then deleting the source, recursing through
     * directories. On failure or cancel it keeps partial destination files and lists them in
     * vfatFiles instead of deleting them. Returns STATE_PARAM_ERROR when either path is empty or
     * the source is missing.
     */
    public static int move(File srcfile, File newFile, MediaDbHelper helper, FileOperationListener progressListener, ArrayList<String> vfatFiles) {
        if (!TextUtils.isEmpty(srcfile.getAbsolutePath()) && !TextUtils.isEmpty(newFile.getAbsolutePath())) {
            Log.v(TAG, "src = " + srcfile.getAbsolutePath().toString() + " dst = " + newFile.getAbsolutePath().toString());

            boolean dstPath = false;
            if ((StorageDevice.getSDPath() != null) && (newFile.getAbsolutePath().startsWith(StorageDevice.getSDPath()))) {
                dstPath = true;
                Log.d(TAG, "move dstPath is start with SD path! " + StorageDevice.getSDPath());
            }
            // Unlike copy, a missing source here reports STATE_PARAM_ERROR, not
            // STATE_SOURCE_NOT_FIND.
            if (!srcfile.exists()) {
                Log.v(TAG, "srcFile = " + srcfile.getAbsolutePath() + " is not exists");
                return STATE_PARAM_ERROR;
            }
            // Moving a path onto itself is refused; copying and then deleting the source would
            // otherwise destroy the only copy.
            if (srcfile.getAbsolutePath().equals(newFile.getAbsolutePath())) {//not move self
                return STATE_SOURCE_DES_SAME;
            }
            if (srcfile.isDirectory()) {
                File[] currentFiles = srcfile.listFiles();
                // Child results are handled as in copy: disk full, failure and cancel stop the
                // loop, and every other code moves on to the next child.
                if (newFile.exists() || newFile.mkdirs()) {
                    if (currentFiles != null) {
                        for (File srcfile_v : currentFiles) {
                            Log.v(TAG, "srcfile_v.getAbsolutePath() = " + srcfile_v.getAbsolutePath());
                            File dstfile = new File((newFile.getPath() + File.separator) + srcfile_v.getName());
                            int result = move(srcfile_v, dstfile, helper, progressListener, vfatFiles);
                            if (STATE_DISK_FULL == result) {
                                File[] files = newFile.listFiles();
                                // An empty new directory is removed after a disk-full child; a
                                // non-empty one is kept and recorded so the already-moved files
                                // stay tracked.
                                if (files != null && files.length == 0 && newFile.delete()) {
                                    Log.v(TAG, "0 file.delete");
                                } else {
                                    helper.addList(srcfile.getAbsolutePath(), newFile.getAbsolutePath());
                                }
                                return STATE_DISK_FULL;
                            } else if (STATE_FAILED == result) {
                                // On SD destinations, the failed child is listed in vfatFiles;
                                // elsewhere the target directory is deleted, which only succeeds
                                // if it is empty.
                                if (dstPath) {
                                    Log.d(TAG, "moveFail dstPath is start with SD path! #0 " + StorageDevice.getSDPath());
                                    if (!dstfile.isDirectory()) {
                                        vfatFiles.add(dstfile.getAbsolutePath());
                                    }
                                } else {
                                    if (newFile.exists() && newFile.delete()) {
                                        Log.e(TAG, "file.delete() FileOptionUtils #0");
                                    }
                                }
                                return STATE_FAILED;
                            } else if (STATE_CANCEL == result) {
                                if (dstPath) {
                                    Log.d(TAG, "copyFail dstPath is start with SD path! #1 " + StorageDevice.getSDPath());
                                    if (!dstfile.isDirectory()) {
                                        vfatFiles.add(dstfile.getAbsolutePath());
                                    }
                                }
                                return STATE_CANCEL;
                            }
                        }
                    }
                    String tmnm = srcfile.getAbsolutePath();
                    // The source directory is removed only if it is now empty and the task is
                    // still running; a skipped child leaves it non-empty, so this reports
                    // STATE_FAILED even though the rest moved.
                    if (delete(srcfile.getAbsolutePath()) && TaskAlertDialog.getTaskCopyMoveIsRunning()) {
                        // On success, the helper gets the new pair and the old source path is
                        // removed. tmnm holds the same source path captured before the delete.
                        helper.addList(srcfile.getAbsolutePath(), newFile.getAbsolutePath());
                        helper.remove(tmnm);
                        return STATE_OK;
                    } else {
                        helper.addList(srcfile.getAbsolutePath(), newFile.getAbsolutePath());
                        Log.d(TAG, "getTaskCopyMoveIsRunning() = " + TaskAlertDialog.getTaskCopyMoveIsRunning());
                        Log.d(TAG, "#1 newFile = " + newFile.getAbsolutePath() + "delete failed");
                        return STATE_FAILED;
                    }
                } else {
                    Log.v(TAG, "file = " + newFile.getAbsolutePath() + "mkdir failed");
                    return STATE_FAILED;
                }
            } else {
                // Free-space and reserve checks match copy; for example, 20,960,000 usable bytes
                // after the reserve refuse a 30,000,000-byte file with STATE_DISK_FULL.
                File dir = newFile.getParentFile();
                long diskAvaliableSize = dir.getFreeSpace();
                StatFs statfs = new StatFs(newFile.getParent());
                int nBlocSize = statfs.getBlockSize();
                int nAvailaBlock = statfs.getAvailableBlocks();
                diskAvaliableSize = (long) nAvailaBlock * nBlocSize;
                long nSDFreeSize = (long) nAvailaBlock * nBlocSize - LOW_STORAGE_THRESHOLD;
                long fileSize = srcfile.length();
                if (fileSize > diskAvaliableSize) {
                    Log.e(TAG, "disk is full can not copy diskAvaliableSize = " + diskAvaliableSize);
                    return STATE_DISK_FULL;
                }
                if (nSDFreeSize < fileSize) {
                    Log.e(TAG, "disk is full can not copy diskAvaliableSize = " + diskAvaliableSize);
                    return STATE_DISK_FULL;
                }

                // Same vfat rule as copy, using the moving message strings; the source is left in
                // place when the file is skipped or cancelled.
                if (((StorageDevice.getSDPath() != null) && (newFile.getAbsolutePath().startsWith(StorageDevice.getSDPath())) && (StorageDevice.getIsSdVfat()) && (fileSize >= MAX_SIZE_4G))
                        ||((StorageDevice.getOTGPath() !=null) && (newFile.getAbsolutePath().startsWith(StorageDevice.getOTGPath())) && (StorageDevice.getOTGVfat(StorageDevice.getOTGPath())) && (fileSize >= MAX_SIZE_4G))) {

                    if (!CopMoveVfatComfirmDialogFragment.ismIsOverwriteChecked()) {
                        String msgTitle = FileMgrAppImpl.getApplication().getAndroidContext().getString(R.string.moving_fail);
                        String msgText = FileMgrAppImpl.getApplication().getAndroidContext().getString(R.string.moving_one_files_fail, srcfile.getName(),
                                FileMgrAppImpl.getApplication().getAndroidContext().getString(R.string.copy_move_over_max_size));
                        showVfatComfirm(msgTitle, msgText, progressListener);

                        if (CopMoveVfatComfirmDialogFragment.isMdlgCancel()) {
                            return STATE_CANCEL_OVER_MAX;
                        }
                        if (CopMoveVfatComfirmDialogFragment.isMdlgComfResult()) {
                            return STATE_SKIP_OVER_MAX;
                        }
                    } else {
                        return STATE_SKIP_OVER_MAX;
                    }

                }

                // Stream path for files over COPY_MAX_WITH_FILECANEL bytes; every exit inside its
                // try returns, so control never falls through to the channel path below.
                if (fileSize > COPY_MAX_WITH_FILECANEL) {
                    byte[] buffer = new byte[STREAM_STORE];
                    long start_copy = System.currentTimeMillis();
                    BufferedInputStream inputStream = null;
                    BufferedOutputStream outputStream = null;
                    try {
                        // A stopped task returns STATE_CANCEL here. An existing destination is
                        // listed in vfatFiles instead of being deleted; the branches above differ
                        // only in their log message.
                        if (!TaskAlertDialog.getTaskCopyMoveIsRunning()) {
                            if (dstPath) {
                                Log.d(TAG, "moveFail dstPath is start with SD path! #1" + StorageDevice.getSDPath());
                            } else {
                                Log.e(TAG, "file.delete() FileOptionUtils #1");
                            }
                            if (newFile.exists()) {
                                vfatFiles.add(newFile.getAbsolutePath());
                            }
                            return STATE_CANCEL;
                        }
                        inputStream = new BufferedInputStream(new FileInputStream(srcfile));
                        outputStream = new BufferedOutputStream(new FileOutputStream(newFile));
                        int len;
                        while (((len = inputStream.read(buffer)) > 0) && TaskAlertDialog.getTaskCopyMoveIsRunning()) {
                            outputStream.write(buffer, 0, len);
                            mCopiedSize += len;
                            progressListener.onUpdateProgress(mCopiedSize, -1L);
                            progressListener.onUpdateProgressTip(srcfile.getName());
                        }
                        // Flushing first makes newFile.length() below include bytes still held in
                        // the output buffer, so a complete copy is not mistaken for a short one.
                        outputStream.flush();
                        time_copy += (System.currentTimeMillis() - start_copy);
                        Log.v(TAG, "BufferedInputStream value time = " + (System.currentTimeMillis() - start_copy) + " timt_copy = " + time_copy);
                        String tmnm = srcfile.getAbsolutePath();
                        // The source is deleted only after this check passes, so a cancelled move
                        // keeps the source intact alongside the partial destination.
                        if ((srcfile.length() > newFile.length()) && (!TaskAlertDialog.getTaskCopyMoveIsRunning())) {
                            Log.d(TAG, "move cancel");
                            if (newFile.exists()) {
                                vfatFiles.add(newFile.getAbsolutePath());
                            }
                            return STATE_CANCEL;
                        } else {
                            // If the source cannot be deleted, the file now exists in both places;
                            // the pair is still recorded and STATE_FAILED returned.
                            if (delete(srcfile.getAbsolutePath())) {
                                helper.addList(srcfile.getAbsolutePath(), newFile.getAbsolutePath());
                                helper.remove(tmnm);
                                return STATE_OK;
                            } else {
                                helper.addList(srcfile.getAbsolutePath(), newFile.getAbsolutePath());
                                Log.d(TAG, "#2 newFile = " + newFile.getAbsolutePath() + "delete failed");
                                return STATE_FAILED;
                            }
                        }
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "copy() FileNotFoundException e=" + e);
                        if (newFile.exists()) {
                            vfatFiles.add(newFile.getAbsolutePath());
                        }
                        return STATE_FAILED;
                    } catch (IOException e) {
                        Log.e(TAG, "move() IOException e=" + e);
                        if (dstPath) {
                            Log.d(TAG, "moveFail dstPath is start with SD path! #2" + StorageDevice.getSDPath());
                        } else {
                            Log.e(TAG, "file.delete() FileOptionUtils #2");
                        }
                        if (newFile.exists()) {
                            vfatFiles.add(newFile.getAbsolutePath());
                        }
                        Log.e(TAG, "###:" + e.getMessage());
                        return STATE_FAILED;
                    } catch (Exception e) {
                        Log.e(TAG, "move() Exception e=" + e);
                        if (newFile.exists()) {
                            vfatFiles.add(newFile.getAbsolutePath());
                        }
                        return STATE_FAILED;
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                Log.e(TAG, "copy() IOException e=" + e);
                            }
                        }
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                Log.e(TAG, "copy() IOException e=" + e);
                            }
                        }
                    }
                }

                // Channel path for files of at most COPY_MAX_WITH_FILECANEL bytes, using the same
                // chunked transferTo loop as copy.
                long start_copy = System.currentTimeMillis();
                FileInputStream fins = null;
                FileOutputStream fouts = null;
                FileChannel fc_in = null;
                FileChannel fc_out = null;
                try {
                    // Cancellation before opening returns STATE_CANCEL and lists any existing
                    // destination, without deleting it.
                    if (!TaskAlertDialog.getTaskCopyMoveIsRunning()) {
                        if (dstPath) {
                            Log.d(TAG, "moveFail dstPath is start with SD path! #3" + StorageDevice.getSDPath());
                        } else {
                            Log.e(TAG, "file.delete() FileOptionUtils #3");
                        }
                        if (newFile.exists()) {
                            vfatFiles.add(newFile.getAbsolutePath());
                        }
                        return STATE_CANCEL;
                    }
                    fins = new FileInputStream(srcfile);
                    fouts = new FileOutputStream(newFile);
                    fc_in = fins.getChannel();
                    fc_out = fouts.getChannel();
                    // Each pass transfers at most STREAM_STORE bytes and then moves the input
                    // position forward by the bytes actually transferred, so the loop stops at end
                    // of file or when the task stops.
                    while ((TaskAlertDialog.getTaskCopyMoveIsRunning()) && (!(fc_in.position() == fc_in.size()))) {
                        long size = fc_in.size();
                        long position = fc_in.position();
                        long chunkSize = 0l;
                        if ((size - position) < STREAM_STORE) {
                            chunkSize = fc_in.size() - fc_in.position();
                        } else {
                            chunkSize = STREAM_STORE;
                        }
                        chunkSize = fc_in.transferTo(fc_in.position(), chunkSize, fc_out);
                        fc_in.position(fc_in.position() + chunkSize);

                        mCopiedSize += chunkSize;
                        progressListener.onUpdateProgress(mCopiedSize, -1L);
                        progressListener.onUpdateProgressTip(srcfile.getName());

                    }
                    time_copy += (System.currentTimeMillis() - start_copy);
                    Log.v(TAG, "BufferedInputStream value time = " + (System.currentTimeMillis() - start_copy) + " timt_copy = " + time_copy);
                    String tmnm = srcfile.getAbsolutePath();
                    // A short destination with the task stopped keeps the source and returns
                    // STATE_CANCEL; otherwise the source is deleted and the database is updated.
                    if ((srcfile.length() > newFile.length()) && (!TaskAlertDialog.getTaskCopyMoveIsRunning())) {
                        Log.d(TAG, "move cancel");
                        if (newFile.exists()) {
                            vfatFiles.add(newFile.getAbsolutePath());
                        }
                        return STATE_CANCEL;
                    } else {
                        // The source is removed only after a full transfer, and the helper entry
                        // for the old path is dropped only if that delete succeeds.
                        if (delete(srcfile.getAbsolutePath())) {
                            helper.addList(srcfile.getAbsolutePath(), newFile.getAbsolutePath());
                            helper.remove(tmnm);
                            return STATE_OK;
                        } else {
                            helper.addList(srcfile.getAbsolutePath(), newFile.getAbsolutePath());
                            Log.d(TAG, "#3 newFile = " + newFile.getAbsolutePath() + "delete failed");
                            return STATE_FAILED;
                        }
                    }
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "copy() FileNotFoundException e=" + e);
                    if (newFile.exists()) {
                        vfatFiles.add(newFile.getAbsolutePath());
                    }
                    return STATE_FAILED;
                } catch (IOException e) {
                    Log.e(TAG, "copy() IOException e=" + e);
                    if (dstPath) {
                        Log.d(TAG, "moveFail dstPath is start with SD path! #4" + StorageDevice.getSDPath());
                    } else {
                        Log.d(TAG, "file.delete() FileOptionUtils #4");
                    }
                    if (newFile.exists()) {
                        vfatFiles.add(newFile.getAbsolutePath());
                    }
                    Log.e(TAG, "###:" + e.getMessage());
                    return STATE_FAILED;
                } finally {
                    if (fc_in != null) {
                        try {
                            fc_in.close();
                        } catch (IOException e) {
                            Log.e(TAG, "move() IOException e=" + e);
                        }
                    }
                    if (fc_out != null) {
                        try {
                            fc_out.close();
                        } catch (IOException e) {
                            Log.e(TAG, "move() IOException e=" + e);
                        }
                    }
                    if (fins != null) {
                        try {
                            fins.close();
                        } catch (IOException e) {
                            Log.e(TAG, "copy() IOException e=" + e);
                        }
                    }
                    if (fouts != null) {
                        try {
                            fouts.close();
                        } catch (IOException e) {
                            Log.e(TAG, "copy() IOException e=" + e);
                        }
                    }
                }
            }

        }
        // Reached only when one of the two paths is empty; every other path through the method
        // returns earlier.
        return STATE_PARAM_ERROR;
    }

    /**
     * Moves by renaming, for a source and destination on the same mount, so no bytes are copied.
     * An existing destination directory is merged into child by child. An existing destination
     * file is deleted and then replaced, and otherwise the source is renamed with
     * FileOptionsAction.reNameFilePath. Progress advances by the size of the renamed item.
     */
    public static int moveOnSameMountDot(Context context, File srcfile, File newFile,
                                         MediaDbHelper helper, FileOperationListener progressListener) {
        if (TextUtils.isEmpty(srcfile.getAbsolutePath()) || TextUtils.isEmpty(newFile.getAbsolutePath())) {
            return STATE_PARAM_ERROR;
        }
        Log.v(TAG, "moveOnSameMountDot src = " + srcfile.getAbsolutePath().toString() + " dst = " + newFile.getAbsolutePath().toString());
        if (!srcfile.exists()) {
            Log.v(TAG, "srcfile is not exists");
            return STATE_SOURCE_NOT_FIND;
        }
        if (srcfile.getAbsolutePath().equals(newFile.getAbsolutePath())) {//not move self
            return STATE_SOURCE_DES_SAME;
        }
        Log.v(TAG, "newFile.path = " + newFile.getAbsolutePath());
        // Only an existing destination needs merging or replacement; a missing one is handled in a
        // single rename at the end.
        if (newFile.exists()) {
            if (newFile.isDirectory()) {
                // Directory onto existing directory: each child is moved into the destination
                // recursively, so nested existing directories are merged the same way.
                if (srcfile.isDirectory()) {
                    File[] currentFiles = srcfile.listFiles();
                    if (currentFiles != null) {
                        for (File srcfile_v : currentFiles) {
                            Log.v(TAG, "srcfile_v.getAbsolutePath() = " + srcfile_v.getAbsolutePath());
                            File dstfile = new File((newFile.getPath() + File.separator) + srcfile_v.getName());
                            // Child results are not checked; a child that fails stays in the
                            // source directory, which then makes the directory delete below fail.
                            moveOnSameMountDot(context, srcfile_v, dstfile, helper, progressListener);
                        }
                    }
                    String tmnm = srcfile.getAbsolutePath();
                    // Success requires the source directory to be empty afterwards and the task to
                    // be running; only the old path is removed from the helper, since children
                    // were renamed individually.
                    if (delete(srcfile.getAbsolutePath()) && TaskAlertDialog.getTaskCopyMoveIsRunning()) {
                        helper.remove(tmnm);
                        return STATE_OK;
                    } else {
                        Log.d(TAG, "moveOnSameMountDot getTaskCopyMoveIsRunning() = " + TaskAlertDialog.getTaskCopyMoveIsRunning());
                        Log.v(TAG, "#4 newFile = " + newFile.getAbsolutePath() + "delete failed");
                        return STATE_FAILED;
                    }
                } else {
                    // A file cannot replace an existing directory, so this case fails without
                    // changing anything.
                    Log.v(TAG, "moveOnSameMountDot  failed");
                    return STATE_FAILED;
                }
            } else {
                // The existing destination file is deleted before the rename. If the rename then
                // fails, that file is gone and the source is unchanged.
                if (newFile.delete()) {
                    if (FileOptionsAction.reNameFilePath(context, srcfile, newFile)) {
                        // The size is read from the new path after the rename, because the source
                        // path no longer exists by then.
                        mCopiedSize += FileUtils.getFileOrFilesSize(newFile.getAbsolutePath());
                        progressListener.onUpdateProgress(mCopiedSize, -1L);
                        progressListener.onUpdateProgressTip(srcfile.getName());
                        return STATE_OK;
                    } else {
                        Log.v(TAG, "moveOnSameMountDot reNameFilePath failed");
                        return STATE_FAILED;
                    }
                } else {
                    Log.v(TAG, "moveOnSameMountDot delete failed");
                    return STATE_FAILED;
                }
            }
        } else {
            // A missing destination takes the whole source in one rename; for a directory,
            // FileUtils.getFileOrFilesSize is asked for the size of the renamed directory in a
            // single call.
            if (FileOptionsAction.reNameFilePath(context, srcfile, newFile)) {
                mCopiedSize += FileUtils.getFileOrFilesSize(newFile.getAbsolutePath());
                progressListener.onUpdateProgress(mCopiedSize, -1L);
                progressListener.onUpdateProgressTip(srcfile.getName());
                return STATE_OK;
            } else {
                Log.v(TAG, "moveOnSameMountDot reNameFilePath failed");
                return STATE_FAILED;
            }
        }
    }


    /**
     * Asks the listener to show the vfat dialog, then blocks the calling thread until
     * CopMoveVfatComfirmDialogFragment reports a result. With a null listener no dialog is
     * requested, but the wait still runs until the flag is set.
     */
    private static void showVfatComfirm(String msgTitle, String msgText, FileOperationListener progressListener) {
        if (progressListener != null) {
            progressListener.onShowVfatComfirmDialog(msgTitle, msgText);
        }

        // Polls every 500 ms. Nothing here sets the flag, so the call returns only after code
        // elsewhere sets it.
        while (!CopMoveVfatComfirmDialogFragment.isMdlgComfResult()) {
            Log.d(TAG, "showVfatComfirm replace2");
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Log.e(TAG, "file system : " + e.toString());
                e.printStackTrace();
            }
        }
    }


    /**
     * Starts the boost for a copy or move task and must be paired with setZperfTriggerModeEnd.
     * Monkey test runs skip both calls, and isZCube selects which of the two mechanisms is used.
     */
    public static void setZperfTriggerModeStart() {
        //ZCube
        if (ActivityManager.isUserAMonkey()) {
            return;
        }
        if (isZCube()) {
            requestZCubeBoost();
        } else {
            triggerZPerfMode();
        }
    }

    /**
     * Ends whichever boost setZperfTriggerModeStart began; because both consult the cached isZCube
     * value, they always take the same branch.
     */
    public static void setZperfTriggerModeEnd() {
        //ZCube
        if (ActivityManager.isUserAMonkey()) {
            return;
        }
        if (isZCube()) {
            releaseZCubeBoost();
        } else {
            endZPerfMode();
        }

    }

    /**
     * Calls the performance manager through reflection so the code still runs where that class is
     * absent. Any lookup or invocation exception is logged and the request is dropped.
     */
    public static void triggerZPerfMode() {
        try {
            Class manger = Class.forName("com.talletia.performance.zperf.ZPerfManager");
            Method method = manger.getMethod("getInstance");
            // getInstance is static, so the class object passed as receiver is ignored by
            // Method.invoke; the returned singleton receives the trigger call.
            Object object = method.invoke(manger);
            Method method_trigger = manger.getMethod("triggerZPerfMode", int.class);
            // Start value; endZPerfMode sends 0xCC through the same triggerZPerfMode method.
            int param = 0xCB;
            method_trigger.invoke(object, param);
        } catch (Exception e) {
            Log.d(TAG, "setZperfTriggerModeStart Exception = " + e.toString());
        }

    }

    /**
     * Mirror of triggerZPerfMode with the end value; failures are logged and ignored, so a missing
     * start does not stop it from running.
     */
    public static void endZPerfMode() {
        try {
            Class manger = Class.forName("com.talletia.performance.zperf.ZPerfManager");

            Method method = manger.getMethod("getInstance");

            Object object = method.invoke(manger);
            Method method_trigger = manger.getMethod("triggerZPerfMode", int.class);
            int param = 0xCC;

            method_trigger.invoke(object, param);

        } catch (Exception e) {

            Log.d(TAG, "setZperfTriggerModeEnd Exception = " + e.toString());
        }
    }

    /**
     * Reads the feature flag once, defaulting to false, and caches it; later changes to the
     * property are not seen until the process restarts.
     */
    public static Boolean isZCube() {

        if (null == sIsZCube) {
            sIsZCube = FeatureUtils.getBoolean("ZTE_FEATURE_ZPERF_CUBE", "persist.sys.debug_cubeserver", false);
        }
        return sIsZCube;
    }

    /**
     * Acquires a performance lock through a static reflected method, keyed by the shared binder
     * token, with tag TAG_FOR_COPY_FILE, type 114 and CUBE_DURATION. Failures are only logged.
     */
    public static void requestZCubeBoost() {
        try {
            Class manger = Class.forName("com.talletia.performance.mindsync.MindSyncManager$Trigger");
            Method method = manger.getMethod("acquirePerformanceLock", IBinder.class, String.class, int.class, long.class);
            // CUBE_DURATION is an int here; Method.invoke unboxes it and widens it to the declared
            // long parameter.
            method.invoke(manger, mFileBinderRunning, TAG_FOR_COPY_FILE, PERFORMANCE_LOCK_TYPE_COPY_FILE, CUBE_DURATION);

        } catch (Exception e) {
            Log.e(TAG, "requestCubeBoost exception" + e);
            e.getStackTrace();
        }
    }

    /**
     * Releases the lock held under the same mFileBinderRunning token used by requestZCubeBoost;
     * exceptions are logged and otherwise ignored.
     */
    public static void releaseZCubeBoost() {
        try {
            Class manger = Class.forName("com.talletia.performance.mindsync.MindSyncManager$Trigger");
            Method method = manger.getMethod("releasePerformanceLock", IBinder.class);
            method.invoke(manger, mFileBinderRunning);

        } catch (Exception e) {
            Log.e(TAG, "requestCubeBoost exception" + e);
            e.getStackTrace();
        }
    }

}
