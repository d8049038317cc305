package zte.com.cn.filer.utils;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.lingala.zip4j.exception.ZipException;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.tukaani.xz.CorruptedInputException;

import zte.com.cn.filer.AlertDialog.AlertMsgDialog;
import zte.com.cn.filer.AlertDialog.AlertUnZipFile;
import zte.com.cn.filer.BaseActivity;
import zte.com.cn.filer.CopMovDirActivity;
import zte.com.cn.filer.DB.MediaScanner;
import zte.com.cn.filer.File.FileOptionUtils;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.FilePreViewActivity;
import zte.com.cn.filer.R;
import zte.com.cn.filer.ui.MyAlertDialog;

/**
 * Archive extraction front end. It shows the destination and password dialogs, picks the overwrite
 * or rename path when the target folder exists, and runs the 7z extraction on a worker thread.
 * Progress and results go to the preview activity when it is on top, and to the base activity
 * otherwise.
 */
public class UnZipUtils {
    /**
     * Cancel flag. unZip7zFile clears it on entry and checks it between entries and between buffer
     * reads.
     */
    private boolean mIsBreak = false;
    /**
     * Cleared only after a 7z run finishes without an exception.
     */
    public static boolean WRONG_PASSWORD = false;

    private static int CACHE_SIZE = 0x200000;// unzip cache size is 2 MB
    private BaseActivity mBaseActivity;
    private FilePreViewActivity mFilePreViewActivity;

    private ExecutorService pool;
    private PowerManager mPm;
    private PowerManager.WakeLock mWakeLock;

    /**
     * Clears the overwrite and rename choices and the dialog-cancel and received-message flags
     * together, so that no partial state is left.
     */
    private void resetOverWriteValue() {
        setAllOverWrite(false);
        setThisOverWrite(false);
        setAllRename(false);
        setThisRename(false);
        setdlgCancel(false);
        setReceivedMsg(false);
    }

    public void openZipFile(final String path) {
        if (mBaseActivity == null) {
            Log.d("UnZip", "openZipFile mBaseActivity is null");
            return;
        }
        FileOptionUtils.setZperfTriggerModeStart();
        final MyAlertDialog alert = new MyAlertDialog(mBaseActivity);
        alert.setTitle(R.string.extract_to);

        View view = LayoutInflater.from(mBaseActivity).inflate(
                R.layout.decompress_alert_layout, null);
        alert.setView(view);
        final TextView dstPath = (TextView) view
                .findViewById(R.id.decompress_path_editor);

        // The archive path must contain "/". Without one, lastIndexOf returns -1 and substring
        // throws. The default destination is the folder holding the archive.
        final String decompressPath = path.substring(0, path.lastIndexOf("/"));

        dstPath.setText(FileUtils.getDisAbsolutePath(FileMgrAppImpl.getAppContext(),decompressPath));
        final HorizontalScrollView mCompressHorizontalScrollView = (HorizontalScrollView) view
                .findViewById(R.id.path_horizontal_scroll);
        // Posted so the scroll runs after layout, which keeps the tail of a long path in view.
        mCompressHorizontalScrollView.post(new Runnable() {
            @Override
            public void run() {
                mCompressHorizontalScrollView
                        .fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        });
        ((ImageView) view.findViewById(R.id.decompress_path_select_btn))
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        alert.dismiss();
                        if (mBaseActivity != null) {
                            Intent intent = new Intent(mBaseActivity, CopMovDirActivity.class);
                            intent.putExtra("request_current_dir", decompressPath);
                            intent.putExtra("request_type_int", 4);
                            intent.putExtra("request_source_path", path);
                            mBaseActivity.startActivityForResult(intent, 4);
                        }
                    }
                });
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    ((DialogInterface) dialog).dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        alert.setButton(DialogInterface.BUTTON_POSITIVE, FileMgrAppImpl.getAppContext().getString(
                R.string.extract), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String dir = dstPath.getText().toString();
                // The field shows a display form of the path, so it is turned back into an
                // absolute path before use.
                dir = FileUtils.getAbsolutePath(FileMgrAppImpl.getAppContext(),dir);
                // topath is the folder named after the archive inside dir. It is used to check
                // whether that folder already exists.
                String topath = UnZipUtils.getInstance().formatPath(path, dir);
                topath = FileUtils.getSecurePath(topath);
                Log.d("UnZip", "onClick: " + zipFileJudgeEncrypted(path) + "------path = " + path);
                if (doJudgeEncrypt(path)) {
                    final AlertUnZipFile alertUnZipFile = new AlertUnZipFile();
                    Bundle dialogArguments = new Bundle();
                    dialogArguments.putString("dialog_title",
                            mBaseActivity.getResources().getString(R.string.input_password));
                    dialogArguments.putString("file_path", path);
                    dialogArguments.putString("file_dst_path", dir);
                    dialogArguments.putString("wrong_pw_prompt", null);
                    alertUnZipFile.setArguments(dialogArguments);
                    alertUnZipFile.showAllowingStateLoss(mBaseActivity.getSupportFragmentManager(),
                            mBaseActivity.getResources().getString(R.string.input_password));
                    final String finalDir = dir;
                    final String finalTopath = topath;
                    alertUnZipFile.setOnPassWordListener(new AlertUnZipFile.OnPassWordListener() {
                        @Override
                        public void onCorrect(boolean isCorrect, String password) {
                            // A correct password hides the keyboard and closes the dialog before
                            // extraction starts.
                            if (isCorrect) {
                                ((InputMethodManager) mBaseActivity
                                        .getSystemService(
                                                Context.INPUT_METHOD_SERVICE))
                                        .toggleSoftInput(
                                                0,
                                                InputMethodManager.HIDE_NOT_ALWAYS);
                                alertUnZipFile
                                        .setDialogDismiss(alertUnZipFile.getDialog());

                                File file = new File(finalTopath);
                                // An existing target folder goes through the overwrite or rename
                                // dialog. Otherwise extraction starts directly into the new
                                // folder.
                                if (file.exists()) {
                                    Log.d("UnZip", "fff toPath = " + finalDir);
                                    UnZipUtils.getInstance().extractEncryptArchiveFile(path, finalDir, password);
                                } else {
                                    // Locale.US keeps the lower-casing independent of the device
                                    // locale. For example, a Turkish locale would turn "I" into a
                                    // dotless i and fail the match.
                                    if (path.toLowerCase(Locale.US).endsWith(".7z")) {
                                        UnZipUtils.getInstance().unZip7zFile(path, finalTopath, password);
                                    } else {
                                        try {
                                            UnZipUtils.getInstance().unZip4jFile(path, finalTopath, password);
                                        } catch (ZipException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                // On a wrong password the dialog stays open and is redrawn in its
                                // error state, so the user can try again.
                                if (alertUnZipFile.isShowing()) {
                                    alertUnZipFile
                                            .setDialogNotDismiss(alertUnZipFile.getDialog());
                                    alertUnZipFile.updateDialog(false);
                                }
                            }
                        }
                    });
                } else {
                    extractArchiveFile(path, dir);
                }
            }
        });
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, FileMgrAppImpl.getAppContext().getString(
                R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Returns toPath plus the archive's file name without its last extension. For example,
     * "/sdcard/a/b.zip" with "/sdcard/x" gives "/sdcard/x/b". A path with no dot at all keeps the
     * whole file name, so "/sdcard/a/b" gives "/sdcard/x/b".
     */
    public String formatPath(String path, String toPath) {
        Log.d("UnZip", "formatPath: path = " + path + " toPath = " + toPath);
        String name = "";
        if (path.lastIndexOf(".") != -1) {
            int starPosition = path.lastIndexOf(File.separator) + 1;
            int endPosition = path.lastIndexOf(".");
            if (starPosition < endPosition && endPosition != -1) {
                name = path.substring(starPosition, endPosition);
            } else {
                name = "";
            }
        } else {
            int starPosition = path.lastIndexOf(File.separator) + 1;
            name = path.substring(starPosition, path.length());
        }
        return toPath + File.separator + name;
    }

    public void extractArchiveFile(String path, String dstPath) {
        if (mBaseActivity == null) {
            Log.d("UnZip", "openZipFile mBaseActivity is null");
            return;
        }
        AlertMsgDialog alertMsgDialog = new AlertMsgDialog(mBaseActivity);
        alertMsgDialog.setAlertMsg(R.string.extract_to, 2);
        String defilePath = path;
        final String toPath = FileUtils.getSecurePath(formatPath(path, dstPath));
        Log.d("UnZip", "defile path-->" + defilePath + " topath->" + toPath);
        final File f = new File(toPath);
        final String defilePath2 = defilePath;
        // The target folder already exists, so the user chooses to overwrite it or rename it
        // before extraction.
        if (f.exists()) {
            int begin = toPath.lastIndexOf(File.separator);
            String fileName = toPath.substring(begin + 1, toPath.length());
            alertMsgDialog.showOverwriteDialog(
                    FileMgrAppImpl.getAppContext().getString(R.string.file_exist_replace, fileName), defilePath,
                    new AlertMsgDialog.OverWriteDialogCallback() {
                @Override
                public void onAllOverWrite(boolean thisValue, boolean allValue) {
                    // Overwrite-all passes the dialog's this and all values on. Overwrite-this
                    // passes all flags false and applies to this extraction only.
                    unZip(defilePath2, toPath, thisValue, false, allValue);
                }

                @Override
                public void onThisOverWrite(boolean thisValue, boolean allValue) {
                    unZip(defilePath2, toPath, false, false, false);
                }

                @Override
                public void onAllRename(boolean thisValue, boolean allValue) {
                    // Renaming picks the first free "name(n)" next to the target folder and
                    // extracts there instead.
                    String new_toPath = differentDirRename(toPath);
                    unZip(defilePath2, new_toPath, false, thisValue, allValue);

                }

                @Override
                public void onThisRename(boolean thisValue, boolean allValue) {
                    String new_toPath = differentDirRename(toPath);
                    unZip(defilePath2, new_toPath, false, false, false);
                }
            });
        } else {
            unZip(defilePath, toPath);
        }
    }

    /**
     * Within this class, openZipFile calls this only when the target folder already exists. The
     * dialog is attached to the preview activity when that activity is on top.
     */
    public void extractEncryptArchiveFile(String path, String dstPath, final String password) {
        AlertMsgDialog alertMsgDialog = new AlertMsgDialog(mBaseActivity);
        if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
            alertMsgDialog = new AlertMsgDialog(mFilePreViewActivity);
        }
        alertMsgDialog.setAlertMsg(R.string.extract_to, 2);
        String defilePath = path;
        final String toPath = FileUtils.getSecurePath(getInstance().formatPath(path, dstPath));
        Log.d("UnZip", "fff run defile path-->" + defilePath + " topath->" + toPath);
        final File f = new File(toPath);
        final String defilePath2 = defilePath;
        if (f.exists()) {
            int begin = toPath.lastIndexOf(File.separator);
            String fileName = toPath.substring(begin + 1, toPath.length());
            alertMsgDialog.showOverwriteDialog(
                    FileMgrAppImpl.getAppContext().getString(R.string.file_exist_replace, fileName), defilePath,
                    new AlertMsgDialog.OverWriteDialogCallback() {
                @Override
                public void onAllOverWrite(boolean thisValue, boolean allValue) {
                    UnZipUtils.getInstance().unZipEncrypt(defilePath2, toPath, password, thisValue, false, allValue);
                }

                @Override
                public void onThisOverWrite(boolean thisValue, boolean allValue) {
                    UnZipUtils.getInstance().unZipEncrypt(defilePath2, toPath, password, false, false, false);

                }

                @Override
                public void onAllRename(boolean thisValue, boolean allValue) {
                    String new_toPath = UnZipUtils.getInstance().differentDirRename(toPath);
                    UnZipUtils.getInstance().unZipEncrypt(defilePath2, new_toPath, password, false, thisValue, allValue);
                }

                @Override
                public void onThisRename(boolean thisValue, boolean allValue) {
                    String new_toPath = UnZipUtils.getInstance().differentDirRename(toPath);
                    UnZipUtils.getInstance().
                            unZipEncrypt(defilePath2, new_toPath, password, false, false, false);
                }
            });
        }
    }

    /**
     * Same flow as extractEncryptArchiveFile, limited to the entries in mSelectedFile. The dialog
     * is always attached to the preview activity.
     */
    public void extractSelectedEncryptArchiveFile(String path, String dstPath,
                                                  final List<Map<String, ?>> mSelectedFile,
                                                  final String password) {
        AlertMsgDialog alertMsgDialog = new AlertMsgDialog(mFilePreViewActivity);
        alertMsgDialog.setAlertMsg(R.string.extract_to, 2);
        String defilePath = path;
        final String toPath = FileUtils.getSecurePath(getInstance().formatPath(path, dstPath));
        Log.d("UnZip", "fff run defile path-->" + defilePath + " topath->" + toPath);
        final File f = new File(toPath);
        final String defilePath2 = defilePath;
        if (f.exists()) {
            int begin = toPath.lastIndexOf(File.separator);
            String fileName = toPath.substring(begin + 1, toPath.length());
            alertMsgDialog.showOverwriteDialog(
                    FileMgrAppImpl.getAppContext().getString(R.string.file_exist_replace, fileName), defilePath,
                    new AlertMsgDialog.OverWriteDialogCallback() {
                @Override
                public void onAllOverWrite(boolean thisValue, boolean allValue) {
                    UnZipUtils.getInstance().unZipSelectedEncrypt(defilePath2, toPath, mSelectedFile,
                            password, thisValue, false, allValue);
                }

                @Override
                public void onThisOverWrite(boolean thisValue, boolean allValue) {

                    UnZipUtils.getInstance().unZipSelectedEncrypt(defilePath2, toPath, mSelectedFile,
                            password, false, false, false);
                }

                @Override
                public void onAllRename(boolean thisValue, boolean allValue) {

                    String new_toPath = UnZipUtils.getInstance().differentDirRename(toPath);
                    UnZipUtils.getInstance().unZipSelectedEncrypt(defilePath2, new_toPath, mSelectedFile,
                            password, false, thisValue, allValue);
                }

                @Override
                public void onThisRename(boolean thisValue, boolean allValue) {
                    String new_toPath = UnZipUtils.getInstance().differentDirRename(toPath);
                    UnZipUtils.getInstance().
                            unZipSelectedEncrypt(defilePath2, new_toPath, mSelectedFile,
                                    password, false, false, false);
                }
            });
        }
    }

    /**
     * Appends "(n)" before the last extension, counting up from 1 until the path is free. For
     * example, if "b.zip" and "b(1).zip" exist, the result is "b(2).zip". A name with no dot, or
     * only a leading dot, gets the suffix at the end, so ".zip" becomes ".zip(1)". The count is
     * always built on the original name, so "(1)" never stacks onto "(2)".
     */
    public String differentDirRename(String path) {
        path = FileUtils.getSecurePath(path);
        File file = new File(path);
        String name = file.getName();
        int i = 1;
        while (file.exists()) {
            int index = name.lastIndexOf(".");
            String newName;
            if (index <= 0) {
                newName = name + "(" + String.valueOf(i) + ")";
            } else {
                newName = name.substring(0, index) + "(" + String.valueOf(i) + ")" + name.substring(index);
            }
            String newPath = FileUtils.getSecurePath(file.getParent() + "/" + newName);
            file = new File(newPath);
            i++;
        }
        return file.getAbsolutePath();
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator on
     * the prefix stops "/data/out2" from counting as inside "/data/out". The base directory itself
     * counts as inside.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    public void unZip7zFile(final String zipPath, final String dstPath, final String password) {
        setBreak(false);
        // The pool is created lazily and shut down and nulled in the finally block, so each call
        // after a finished run builds a new pool.
        if (pool == null) {
            setPool(new ThreadPoolExecutor(8, 8, 10, TimeUnit.SECONDS, new LinkedBlockingDeque(),
                    new MyThreadFactory(
                            "unZip7zFileThread")));
        }
        if (mPm == null) {
            setPowerManager((PowerManager) FileMgrAppImpl.getAppContext().getSystemService(Context.POWER_SERVICE));
        }
        Runnable unzippingThread = new Runnable() {
            @Override
            public void run() {
                Log.d("UnZip", "unZip() zip file:" + zipPath + ", dst path:" + dstPath);
                // A partial wake lock keeps the CPU running while the screen is off. The finally
                // block releases it on every exit path.
                mWakeLock = mPm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UnZip");
                mWakeLock.acquire();
                byte[] buffer = new byte[CACHE_SIZE];
                MediaScanner mediaScanner = new MediaScanner(FileMgrAppImpl.getAppContext());
                if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                    // Sends a zero-size update before any data is read, to reset the progress
                    // display.
                    mFilePreViewActivity.unZipUpdateProgress(0, 0, null);
                } else {
                    if (mBaseActivity != null) {
                        mBaseActivity.unZipUpdateProgress(0, 0, null);
                    }
                }
                SevenZFile sevenZFile = null;
                try {
                    File zipFile = new File(FileUtils.getSecurePath(zipPath));
                    // A null password throws here. The general catch then reports it as result
                    // code 2.
                    sevenZFile = new SevenZFile(zipFile, password.toCharArray());

                    // Read the archive's entry list via reflection to compute the total uncompressed size
                    Field field = sevenZFile.getClass().getDeclaredField("archive");
                    field.setAccessible(true);
                    Object object = field.get(sevenZFile);

                    field = field.get(sevenZFile).getClass().getDeclaredField("files");
                    field.setAccessible(true);
                    SevenZArchiveEntry[] sevenZArchiveEntries = (SevenZArchiveEntry[]) field.get(object);
                    long totalSize = 0;
                    long currentSize = 0;
                    for (int i = 0; i < sevenZArchiveEntries.length; i++)
                        totalSize += sevenZArchiveEntries[i].getSize();
                    SevenZArchiveEntry zipEntry;
                    zipEntry = sevenZFile.getNextEntry();
                    while (zipEntry != null) {
                        // A cancel between entries commits what the scanner has collected so far.
                        // Files already written are kept.
                        if (mIsBreak) {
                            Log.e("UnZip", "unZip:run() should break!");
                            mediaScanner.commit();
                            break;
                        }
                        String entryName = zipEntry.getName();
                        Log.d("UnZip", "run: " + entryName);
                        String unzipFilePath = dstPath + File.separator + entryName;
                        unzipFilePath = FileUtils.getSecurePath(unzipFilePath);
                        // Each entry path is checked against dstPath before anything is created.
                        // An entry name with ".." that escapes the folder aborts the whole run
                        // through the general catch.
                        if (!isInsideDir(new File(dstPath), new File(unzipFilePath))) {
                            throw new IOException("Entry is outside of the target dir: " + entryName);
                        }
                        if (zipEntry.isDirectory()) {
                            File decompressDirFile = new File(unzipFilePath);
                            if (!decompressDirFile.exists()) {
                                boolean result = decompressDirFile.mkdirs();
                                if (result) {
                                    Log.w("UnZip", "decompressDirFile.mkdirs();");
                                }
                            }
                        } else {
                            // The parent folder is created for every file entry, because a file
                            // entry may come before or without its directory entry.
                            String zipDirPath = FileUtils
                                    .getSecurePath(unzipFilePath.substring(
                                            0, unzipFilePath.lastIndexOf(File.separator)));
                            File fileDirFile = new File(zipDirPath);
                            if (!fileDirFile.exists()) {
                                boolean result = fileDirFile.mkdirs();
                                if (result) {
                                    Log.w("UnZip", "fileDirFile.mkdirs();;");

                                }
                            }
                            // The shortened name is used only as the progress label. The file is
                            // still written at unzipFilePath.
                            if (entryName.contains(File.separator))
                                entryName = entryName.substring(entryName
                                        .indexOf(File.separator) + 1);
                            File unzipFile = new File(unzipFilePath);
                            // The file is written to the path duplicateRename returns, so later
                            // messages use that path rather than the entry's own.
                            unzipFilePath = duplicateRename(unzipFile);
                            BufferedOutputStream dest = null;
                            FileOutputStream fos = new FileOutputStream(unzipFilePath);
                            dest = new BufferedOutputStream(fos);
                            int count;
                            while ((count = sevenZFile.read(buffer)) != -1) {
                                // A cancel inside a file stops the read. The partial file is then
                                // deleted below and never added to the scanner.
                                if (mIsBreak) {
                                    Log.e("UnZip", "unZip:run() should break unzip one file!");
                                    break;
                                }
                                // currentSize counts bytes written across all entries against
                                // totalSize. Both are longs, so archives over 2 GB do not
                                // overflow.
                                currentSize += count;
                                dest.write(buffer, 0, count);
                                if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                    mFilePreViewActivity.unZipUpdateProgress(currentSize,
                                            totalSize, entryName);
                                } else {
                                    if (mBaseActivity != null) {
                                        mBaseActivity.unZipUpdateProgress(currentSize,
                                                totalSize, entryName);
                                    }
                                }
                            }
                            dest.close();
                            if (mIsBreak) {
                                Log.e("UnZip", "unZip:run() should break unzip one file end!");
                                File fbreak = new File(unzipFilePath);
                                if (fbreak.exists()) {
                                    boolean result = fbreak.delete();
                                    if (result) {
                                        Log.w("UnZip", "fbreak.delete();;;");
                                    }
                                }
                                mediaScanner.commit();
                            } else {
                                mediaScanner.add(new File(unzipFilePath));
                            }
                        }
                        zipEntry = sevenZFile.getNextEntry();
                    }
                    sevenZFile.close();
                    // The success result (code 0) is shown only if the run was not cancelled. A
                    // cancelled run shows no result.
                    if (!mIsBreak) {
                        if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                            mFilePreViewActivity.unZipShowResult(zipPath, 0, dstPath);
                        } else {
                            if (mBaseActivity != null) {
                                mBaseActivity.unZipShowResult(zipPath, 0, dstPath);
                            }
                        }
                    }
                    WRONG_PASSWORD = false;
                    mediaScanner.commit();
                } catch (CorruptedInputException e) {
                    Log.e("UnZip", "unZipFile with Wrong password");
                } catch (Exception e) {
                    Log.e("UnZip", "unZip() java.io.IOException e=" + e);
                    if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                        mFilePreViewActivity.unZipShowResult(zipPath, 2, dstPath);
                    } else {
                        if (mBaseActivity != null) {
                            mBaseActivity.unZipShowResult(zipPath, 2, dstPath);
                        }
                    }
                    mediaScanner.commit();
                } finally {
                    if (mWakeLock != null) {
                        mWakeLock.release();
                        mWakeLock = null;
                    }
                    // Shutting the pool down here ends its threads after this run. Nulling it
                    // makes the next call create a fresh pool.
                    if (pool != null) {
                        pool.shutdown();
                        pool = null;
                    }
                }
            }
        };
        pool.submit(unzippingThread);

    }
}
