/*
 * Renames files and folders and creates new folders, keeping the thumbnail cache and the media
 * database in step. renameFile checks a proposed name step by step and returns one of the
 * FILE_RENAME_* codes, so the caller picks the message. reNameFile shows toasts itself, and
 * reNameFilePath moves between two full paths with only log output. After a successful rename,
 * toRenameFile records the old and new path with MediaDbHelper. makeNewDirectory offers a free
 * folder name in an input dialog, creates the folder on the DataLoader executor and reports back
 * through a Handler and RefreshDataCallback.
 */
package zte.com.cn.filer.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.talletia.mifavor.androidx.widget.sink.BaseSinkActivity;

import java.io.File;
import java.util.ArrayList;

import zte.com.cn.filer.AlertDialog.AlertInput;
import zte.com.cn.filer.AsyncImageLoader;
import zte.com.cn.filer.DB.MediaDbHelper;
import zte.com.cn.filer.DB.MediaScanner;
import zte.com.cn.filer.DataLoader;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.R;

public class FileOptionsAction {
    static final String TAG = "FileOptionsAction";

    /**
     * Result codes of renameFile: every return in renameFile yields one of these, and
     * FILE_RENAME_SUCCESS is the only one after which the file was actually moved.
     */
    public static final int FILE_RENAME_EMPTY = 0;
    public static final int FILE_RENAME_INVALID = 1;
    public static final int FILE_RENAME_NOT_FOUND = 2;
    public static final int FILE_RENAME_EXISTS = 3;
    public static final int FILE_RENAME_SUCCESS = 4;
    public static final int FILE_RENAME_BANED = 5;
    public static final int FILE_RENAME_DOT = 6;
    public static final int FILE_RENAME_TYPE = 7;
    public static final int FILE_RENAME_SYSTEM = 8;
    public static final int FILE_RENAME_NOT_CREATE = 9;
    public static final int FOLDER_RENAME_EXISTS = 10;
    public static final int FILE_RENAME_DOT_INVALID = 11;
    /**
     * Upper bound on the numbered suffixes makeNewDirectory tries when it looks for an unused
     * default folder name.
     */
    public static final int DIR_DEPTH_NUM = 100;

    /**
     * Linear search for i in list. renameFile uses it to see whether the caller asked to skip a
     * confirmation code, and because of the && order it only reaches this when shouldCallback is
     * true.
     */
    private static boolean isIntInArrays(int i, ArrayList<Integer> list) {
        for (int j = 0; j < list.size(); j++) {
            if (i == (int) list.get(j))
                return true;
        }
        return false;
    }

    /**
     * Checks run from cheapest to costliest: the name alone, then the file system, then the
     * confirmation prompts, and only then the rename, so a failure at any step leaves the disk
     * untouched. A caller that got FILE_RENAME_DOT or FILE_RENAME_TYPE can call again with that
     * code in renameIgnore, or with shouldCallback false, to go ahead.
     */
    public static int renameFile(String oldfileAbsolutePath, String newfilename,
            ArrayList<Integer> renameIgnore, Boolean shouldCallback) {
        // The name as it was typed, before cleaning
        String typedFilename = newfilename;
        newfilename = FileUtils.deleteDotAndSpaces(newfilename);
        // trim() then removes leading and trailing whitespace from whatever FileUtils returned, so
        // a name made only of spaces ends up empty here.
        newfilename = newfilename.trim();
        if (newfilename == null || newfilename.length() == 0) {
            return FILE_RENAME_EMPTY;
        }

        if (!FileUtils.isValidFilename(newfilename)) {
            return FILE_RENAME_INVALID;
        }

        // A name of just . or .. would point at the folder itself or its parent, so it is refused
        // even though it passed the validity check.
        if ((".").equals(newfilename) || ("..").equals(newfilename)) {
            return FILE_RENAME_DOT_INVALID;
        }
        Log.v(TAG, "oldfileAbsolutePath = " + oldfileAbsolutePath);

        // Worked out before anything is moved, because afterwards the old path no longer exists
        // and isTypeChanged would see no file.
        Boolean isTypeChange = isTypeChanged(oldfileAbsolutePath, newfilename);

        String secureOldFileAbsolutePath = FileUtils.getSecurePath(oldfileAbsolutePath);
        File oldfile = new File(secureOldFileAbsolutePath);
        // The new path is the old file's parent plus the cleaned name, so renameFile never moves a
        // file into another folder.
        String secureNewFileAbsolutePath = FileUtils.getSecurePath(oldfile.getParent() + "/" + newfilename);
        File newfile = new File(secureNewFileAbsolutePath);
        // Drops any cached image for the destination path, so a thumbnail left from an earlier
        // file of that name is not shown for the renamed one.
        AsyncImageLoader.getInstance().removeMemoryCacheItem(newfile.getAbsolutePath());
        // Names that match ignoring case are rejected with FILE_RENAME_BANED, so an unchanged name
        // and a case-only change such as Photo.jpg to photo.jpg both end here.
        if (!oldfile.getName().toLowerCase().equals(newfile.getName().toLowerCase())) {
            // On the abroad branch the new path may not become the Android data or obb folder of
            // the primary storage.
            if (FileUtils.isAbroadBranch() && (secureNewFileAbsolutePath.toLowerCase().equals
                    ("/storage/emulated/0/android/data")
                    || secureNewFileAbsolutePath.toLowerCase().equals("/storage/emulated/0/android/obb"))) {
                return FILE_RENAME_NOT_CREATE;
            }
            if (!oldfile.exists()) {
                return FILE_RENAME_NOT_FOUND;
            }
            // A clashing file and a clashing folder get different codes so the caller can word its
            // message.
            if (newfile.exists()) {
                if (!newfile.isDirectory()) {
                    return FILE_RENAME_EXISTS;
                } else {
                    return FOLDER_RENAME_EXISTS;
                }
            }
            // The hidden-name and type-change warnings below are skipped when shouldCallback is
            // false or the matching code is listed in renameIgnore.
            if (newfilename.startsWith(".") && shouldCallback && !isIntInArrays(FILE_RENAME_DOT, renameIgnore)) {
                return FILE_RENAME_DOT;
            }

            if (isTypeChange && shouldCallback && !isIntInArrays(FILE_RENAME_TYPE, renameIgnore)) {
                return FILE_RENAME_TYPE;
            }

            // renameTo reports failure by returning false, which maps to FILE_RENAME_SYSTEM; the
            // media database is only told after it succeeds.
            if (oldfile.renameTo(newfile)) {
                toRenameFile(oldfile.getAbsolutePath(), newfile);
                return FILE_RENAME_SUCCESS;
            } else {
                return FILE_RENAME_SYSTEM;
            }
        } else {
            return FILE_RENAME_BANED;
        }
    }

    /**
     * Compares the text after the last dot of each name, case-sensitively, and a name without a
     * dot counts as having an empty type. Examples: a.txt to a.pdf gives true, a.txt to b.txt
     * gives false, a to a.txt gives true. Folders and missing paths always give false, because
     * isFile is false for them.
     */
    public static Boolean isTypeChanged(String oldfileAbsolutePath, String newfilename) {
        Boolean result = false;

        File file = new File(oldfileAbsolutePath);
        if (!file.isFile()) {
            result = false;
        } else {
            String newFileType = newfilename.substring(newfilename.lastIndexOf(".") + 1);
            // With no dot, lastIndexOf is -1, so substring(0) returns the whole name; this test
            // turns that case into an empty type.
            newFileType = newfilename.equals(newFileType) ? "" : newFileType;
            String oldfileType = file.getName().substring(file.getName().lastIndexOf(".") + 1);
            oldfileType = file.getName().equals(oldfileType) ? "" : oldfileType;
            if (!newFileType.equals(oldfileType)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Toast-reporting variant: it runs the same name-cleaning and validity checks but shows
     * failures as long toasts and returns only true or false. Unlike renameFile, it uses the path
     * as given without getSecurePath and has no case-only, protected-folder or confirmation
     * checks, so any existing destination blocks the rename.
     */
    public static Boolean reNameFile(Context context, String oldfileAbsolutePath,
            String newfilename) {
        Boolean bool = false;

        newfilename = FileUtils.deleteDotAndSpaces(newfilename);
        newfilename = newfilename.trim();
        if (newfilename == null || newfilename.length() == 0) {
            Toast.makeText(context, context.getString(R.string.filename_empty), Toast.LENGTH_LONG)
                    .show();
            return bool;
        }

        if (!FileUtils.isValidFilename(newfilename)) {
            Toast.makeText(context, context.getString(R.string.filename_contain_invalid),
                    Toast.LENGTH_LONG).show();
            return bool;
        }
        Log.v(TAG, "oldfileAbsolutePath = " + oldfileAbsolutePath);
        Log.v(TAG, "newfilename = " + newfilename);
        File oldfile = new File(oldfileAbsolutePath);
        File newfile = new File(oldfile.getParent() + "/" + newfilename);
        AsyncImageLoader.getInstance().removeMemoryCacheItem(newfile.getAbsolutePath());
        if (!oldfile.exists()) {
            Toast.makeText(context,
                    context.getString(R.string.file_not_found, oldfile.getName()),
                    Toast.LENGTH_LONG).show();
            return bool;
        }

        if (newfile.exists()) {
            Toast.makeText(context, context.getString(R.string.file_exists, newfilename),
                    Toast.LENGTH_LONG).show();
            return bool;
        }

        if (oldfile.renameTo(newfile)) {
            toRenameFile(oldfile.getAbsolutePath(), newfile);
            return true;
        } else {
            Toast.makeText(context, context.getString(R.string.file_not_renamed),
                    Toast.LENGTH_LONG).show();
            return bool;
        }
    }

    /**
     * Moves one File to another full path, which may lie in a different folder. It returns false
     * with only a log line when either argument is null, the source is missing or the destination
     * already exists.
     */
    public static Boolean reNameFilePath(Context context, File oldfilenamePath,
            File newfilenamePath) {
        Boolean bool = false;
        if (oldfilenamePath == null || newfilenamePath == null) {
            return bool;
        }
        Log.v(TAG, "oldfileAbsolutePath = " + oldfilenamePath.getAbsolutePath().toString());
        Log.v(TAG, "newfilenamePath = " + newfilenamePath.getAbsolutePath().toString());
        if (!oldfilenamePath.exists()) {
            Log.v(TAG, "file is not exists : " + oldfilenamePath.getAbsolutePath());
            return bool;
        }
        if (newfilenamePath.exists()) {
            Log.v(TAG, "dest file is exists : " + newfilenamePath.getAbsolutePath());
            return bool;
        }

        String oldFileName = oldfilenamePath.getAbsolutePath();
        if (oldfilenamePath.renameTo(newfilenamePath)) {
            return true;
        } else {
            File oldFile = new File(newfilenamePath.getAbsolutePath());
            if (oldFile.delete()) {
                Log.v(TAG, "old file delete sucsess: " + oldFile.getAbsolutePath());
            } else {
                Log.v(TAG, "old file delete failed: " + oldFile.getAbsolutePath());
            }
            Log.v(TAG, "move file failed: " + oldFileName);
            return bool;
        }
    }

    /**
     * Precondition: activity must be a BaseSinkActivity, since the dialog is shown through its
     * support fragment manager. curPath is the folder that will hold the new directory; it goes
     * through getSecurePath, and the method stops silently if that gives an empty path.
     */
    public static void makeNewDirectory(final Activity activity, String curPath, final RefreshDataCallback callback) {
        if (TextUtils.isEmpty(curPath)) {
            Toast.makeText(activity, activity.getString(R.string.file_operation_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        final String newCurPath = FileUtils.getSecurePath(curPath);
        if (TextUtils.isEmpty(newCurPath)) {
            return;
        }

        // Create a initial folder
        String str = activity.getString(R.string.dialog_mkdir_hint);
        // Picks the first free default name: the hint text, then hint (1), hint (2) and so on.
        // count ends the search after hint (99), so if every name up to that exists, the dialog is
        // still offered hint (99), an existing path.
        File mkdirectory = new File(new File(newCurPath), str);
        int count = 1;
        while (mkdirectory.exists() && count < DIR_DEPTH_NUM) {
            str = activity.getString(R.string.dialog_mkdir_hint) + " (" + String.valueOf(count) + ")";
            mkdirectory = new File(newCurPath, str);
            count++;
        }
        AlertInput alertInput = new AlertInput();
        Bundle bundle = new Bundle();
        // Title and suggested path go to the dialog as fragment arguments; the value later passed
        // to onComplete is treated as a bare name and joined to newCurPath.
        bundle.putString("dialog_title", activity.getString(R.string.dialog_mkdir_title));
        bundle.putString("file_path", mkdirectory.getAbsolutePath());
        alertInput.setArguments(bundle);
        alertInput.show(((BaseSinkActivity) activity).getSupportFragmentManager(), activity.getString(R.string.rename));
        alertInput.setOnCompleteListener(new AlertInput.OnCompleteListener() {
            @Override
            public void onComplete(final String value, final AlertInput.CreateCallBack createCallBack) {
                // The typed name is joined to the already secured parent path and passed through
                // getSecurePath again before use.
                final String dir = newCurPath + File.separator + value;
                final String path = FileUtils.getSecurePath(dir);
                final File target = new File(path);
                // mkdir runs as a task on the DataLoader executor, so the file-system call stays
                // off the thread that handled the dialog.
                DataLoader.getInstance().addExecuteTask(new Runnable() {
                    // Built with the no-argument constructor while the Runnable is created inside
                    // onComplete, so it binds to that thread's Looper; the toast, refreshData and
                    // createCallBack therefore run there, not on the executor.
                    final Handler handler = new Handler() {
                        public void handleMessage(Message msg) {
                            String message = "";
                            // msg.obj carries the mkdir result as a Boolean. refreshData runs only
                            // on success, while createCallBack.onComplete and the toast run in
                            // both cases, so the dialog is always told the work ended.
                            if (msg.obj != null && (Boolean) msg.obj) {
                                message = "\"" + value + "\"";
                                message = activity.getString(R.string.directory_created, message);
                                callback.refreshData(target.getAbsolutePath(), target.getName());
                            } else {
                                message = activity.getString(R.string.file_operation_fail);
                            }
                            createCallBack.onComplete();
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        }
                    };

                    @Override
                    public void run() {
                        Message msg = handler.obtainMessage();

                        // mkdir creates only the last path element and fails if the name is taken
                        // or the parent is missing; on success the new folder is handed to the
                        // media scanner.
                        if (target.mkdir()) {
                            msg.obj = true;
                            scanFileAsync(activity.getApplicationContext(), target.getAbsolutePath());
                        } else {
                            Log.e(TAG, "make dir error : " + target.getAbsolutePath());
                            msg.obj = false;
                        }
                        handler.sendMessage(msg);
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });

    }

    /**
     * Queues one path on a fresh MediaScanner and commits it straight away.
     */
    private static void scanFileAsync(Context context, String str) {
        MediaScanner scanner = new MediaScanner(context);
        scanner.add(str);
        scanner.commit();
    }

    /**
     * Tells the media database that oldPath now lives at newFile: it adds the old-to-new pair with
     * addList, passes oldPath to removeDirList, then commits the batch. Both renameFile and
     * reNameFile call it only after a successful rename.
     */
    private static void toRenameFile(String oldPath, File newFile) {
        if (oldPath == null) {
            return;
        }
        MediaDbHelper client = new MediaDbHelper(FileMgrAppImpl.getApplication()
                .getAndroidContext(), "talletia.com.cn.filer.intent.action.ACTION_MEDIA_SCAN_FINISHED");
        client.addList(oldPath, newFile.getAbsolutePath());
        client.removeDirList(oldPath);
        client.commit();
    }

    /**
     * After makeNewDirectory creates a folder, receives the new folder's absolute path and name on
     * the Handler's thread.
     */
    public interface RefreshDataCallback {
        void refreshData(String path, String name);
    }
}
