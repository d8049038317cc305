package zte.com.cn.filer.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import de.innosystec.unrar.Archive;
import de.innosystec.unrar.NativeStorage;
import de.innosystec.unrar.exception.RarException;
import de.innosystec.unrar.rarfile.FileHeader;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import org.apache.commons.compress.PasswordRequiredException;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.tukaani.xz.CorruptedInputException;

import zte.com.cn.filer.AlertDialog.AlertMsgDialog;
import zte.com.cn.filer.AlertDialog.AlertUnZipFile;
import zte.com.cn.filer.BaseActivity;
import zte.com.cn.filer.CopMovDirActivity;
import zte.com.cn.filer.DB.MediaDbHelper;
import zte.com.cn.filer.DB.MediaScanner;
import zte.com.cn.filer.DataLoader;
import zte.com.cn.filer.File.FileOptionUtils;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.FilePreViewActivity;
import zte.com.cn.filer.R;
import zte.com.cn.filer.ui.MyAlertDialog;

/**
 * Shared singleton: every unzip run reuses the same fields, so progress totals, the media scanner
 * and the overwrite and rename choices carry over between runs unless a caller resets them.
 *
 * Unpacks zip archives, running one decompression task per entry on a
 * thread pool, and holds the overwrite, rename and cancel flags that the
 * tasks consult.
 *
 * Extracts a zip archive on a worker thread and reports progress and the final result to whichever
 * activity is on top.
 *
 * Archive extraction front end. It shows the destination and password dialogs, picks the overwrite
 * or rename path when the target folder exists, and runs the 7z extraction on a worker thread.
 * Progress and results go to the preview activity when it is on top, and to the base activity
 * otherwise.
 *
 * Unpacks 7z archives with commons-compress on a pool thread, reporting progress and results to
 * whichever activity is set, and honours cancellation through mIsBreak.
 *
 * <Desc> 解压缩工具接口 </Desc>
 *
 * Runs RAR extraction on a worker thread. It reports progress and results to whichever of the two
 * activities is set, and coordinates overwrite and rename prompts through handler messages and
 * shared flags.
 *
 * Extracts the selected entries of a RAR archive on a background pool and reports progress and
 * results to the preview activity or the base activity.
 *
 * Extracts the selected entries of a RAR archive on a background thread. It asks the UI about name
 * conflicts, reports progress and results to the activities, and registers written files with
 * MediaScanner.
 *
 * Extracts a zip4j archive on a worker pool, reporting progress and results to whichever activity
 * is attached, and asks the UI what to do when a target file already exists.
 *
 * Extracts the selected entries of a zip4j archive on a worker pool, asking about existing files
 * and reporting progress to the preview activity. It also answers whether a zip or 7z archive is
 * encrypted.
 */
public class UnZipUtils {
	private static final String TAG = "UnZip";
    private static boolean isEncrypted = false;
    public static boolean WRONG_PASSWORD = false;
    /**
     * The L suffix keeps the product in long arithmetic: 3 * 1024^3 = 3,221,225,472, which is
     * larger than Integer.MAX_VALUE and would overflow as an int.
     */
    public static final long SIZE_3G = 3L * 1024 * 1024 * 1024;
    private PowerManager mPm;
    private PowerManager.WakeLock mWakeLock;
    private ExecutorService pool;
    private static UnZipUtils mInstance;
    private boolean mIsBreak = false;
    private MediaScanner mMediaScanner;
    private BaseActivity mBaseActivity;
    private FilePreViewActivity mFilePreViewActivity;
    private ZipFile mZipFile;
    /**
     * 1024 * 1024 * 2 = 2,097,152 bytes.
     */
    private static int CACHE_SIZE=1024 * 1024 * 2;
    MediaDbHelper mMediadbHelp = null;
    private long mTotalSize = 0;
    private ArrayList<String> mZipFileList = new ArrayList<String>();
    private long mZipStartTime = 0;
    public static final int UNZIP_SUCCESS = 0;
    public static final int UNZIP_BREAK = 1;
    public static final int UNZIP_IOEXCEPTION = 2;
    public static final int UNZIP_SKIP_ALL_FILE = 3;
    volatile boolean mThisOverWrite = false;
    volatile boolean mAllOverWrite = false;
    volatile boolean mThisRename = false;
    volatile boolean mAllRename = false;
    volatile boolean mdlgCancel = false;
    volatile boolean receivedMsg = false;
    private long mReadSize = 0;
    public static synchronized UnZipUtils getInstance() {
        if (mInstance == null) {
            mInstance = new UnZipUtils();
        }
        return mInstance;
    }
    public void setBreak(boolean isBreak) {
        this.mIsBreak = isBreak;
        // Setting true reports UNZIP_BREAK at once. The preview page gets it when it is on top,
        // otherwise the base activity does. Setting false only clears the flag.
        if (isBreak) {
            if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                mFilePreViewActivity.unZipShowResult(null, UnZipUtils.UNZIP_BREAK, null);
            } else if (mBaseActivity != null) {
                mBaseActivity.unZipShowResult(null, UnZipUtils.UNZIP_BREAK, null);
            }
        }
    }
    public boolean getBreak() {
        return mIsBreak;
    }
    public void setActivity(BaseActivity activity) {
        this.mBaseActivity = activity;
    }
    public void setFilePreViewActivity(FilePreViewActivity activity) {
        this.mFilePreViewActivity = activity;
    }
    /**
     * getRunningTasks(1) returns at most the top task, and get(0) assumes it is not empty. The
     * check matches the exact class name, so a subclass of FilePreViewActivity does not count.
     */
    private boolean  isFilePreViewActivityTaskTop(){
        //only handle messages when the file preview page is the top activity
        ActivityManager activityManager = (ActivityManager) FileMgrAppImpl.getApplication().getAndroidContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        String className=runningTaskInfos.get(0).topActivity.getClassName();
        if(className.equals(FilePreViewActivity.class.getName())){
            return true;
        }
        return false;
    }
    /**
     * Only the base activity reference is cleared. mFilePreViewActivity stays set.
     */
    public void release() {

        mBaseActivity = null;
        FileOptionUtils.setZperfTriggerModeEnd();
    }
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // While no usable activity exists, messages are dropped whole, including their sizes,
            // so mReadSize does not advance for them.
            if (mBaseActivity == null || mBaseActivity.isFinishing()
					|| mBaseActivity.isDestroyed()) {
        	       return;
                }
            // what == 1 is a progress message whose Bundle carries "path", "size" and "name". Any
            // other what is treated as an overwrite prompt whose obj is the conflicting target
            // path.
            if (msg.what == 1) {
                Bundle bundle = (Bundle) msg.obj;
                String zipPath = bundle.getString("path");
                long size = bundle.getLong("size");
                String name = bundle.getString("name");
                // Each extracted path is queued for the media scanner once, however many progress
                // messages name it.
                if (!mZipFileList.contains(zipPath)) {
                    mZipFileList.add(zipPath);
                    mMediaScanner.add(new File(zipPath));
                }
                mReadSize += size;
                // On break, the queued paths are committed and the archive is closed, but no
                // result is sent from here. setBreak already sent UNZIP_BREAK.
                if (mIsBreak) {
                    mMediaScanner.commit();
                    mZipFileList.clear();
                    if (mZipFile != null) {
                        try {
                            mZipFile.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (mReadSize == mTotalSize) {
                    if (mBaseActivity != null) {
                        mBaseActivity.unZipShowResult(zipPath, UnZipUtils.UNZIP_SUCCESS, zipPath);
                    }
                    Log.d(TAG, "extract zip time = " + (System.currentTimeMillis() - mZipStartTime));
                    mMediaScanner.commit();
                    mZipFileList.clear();
                    if (mZipFile != null) {
                        try {
                            mZipFile.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (mBaseActivity != null) {
                        mBaseActivity.unZipUpdateProgress(mReadSize, mTotalSize, name);
                    }
                }
                return;
            }
            String defilepath = (String) msg.obj;
            AlertMsgDialog mAlertDlg = new AlertMsgDialog(mBaseActivity);
            mAlertDlg.setAlertMsg(R.string.extract_to,
                    2);
            Log.d(TAG, "defile path 0-->" + defilepath);
            // Takes the part after the last separator, for example "/sdcard/a/b.txt" gives
            // "b.txt". With no separator, lastIndexOf returns -1 and the whole string is kept.
            String strFileName = defilepath.substring(defilepath.lastIndexOf(File.separator) + 1, defilepath.length());
            String tempfile = FileMgrAppImpl.getAppContext()
                    .getString(R.string.file_exist_replace, strFileName);
            File tempf = new File(defilepath);
            // Passes 1 when the existing target is a regular file and 0 when it is a directory or
            // does not exist.
            mAlertDlg.showOverwriteDialog(tempfile, tempf.isFile() ? 1:0, defilepath, new AlertMsgDialog.OverWriteDialogCallback() {
                @Override
                public void onAllOverWrite(boolean isallenble, boolean dlgcancel) {
                    UnZipUtils.this.setAllOverWrite(isallenble);
                    UnZipUtils.this.setThisOverWrite(false);
                    UnZipUtils.this.setdlgCancel(dlgcancel);
                    UnZipUtils.this.setReceivedMsg(false);
                }

                @Override
                public void onThisOverWrite(boolean isThisenble, boolean dlgcancel) {
                    UnZipUtils.this.setAllOverWrite(false);
                    UnZipUtils.this.setThisOverWrite(isThisenble);
                    UnZipUtils.this.setdlgCancel(dlgcancel);
                    UnZipUtils.this.setReceivedMsg(false);
                }

                @Override
                public void onAllRename(boolean isallRename, boolean dlgcancel) {
                    UnZipUtils.this.setAllRename(isallRename);
                    UnZipUtils.this.setThisRename(false);
                    UnZipUtils.this.setdlgCancel(dlgcancel);
                    UnZipUtils.this.setReceivedMsg(false);
                }

                @Override
                public void onThisRename(boolean isThisRename, boolean dlgcancel) {
                    UnZipUtils.this.setAllRename(false);
                    UnZipUtils.this.setThisRename(isThisRename);
                    UnZipUtils.this.setdlgCancel(dlgcancel);
                    UnZipUtils.this.setReceivedMsg(false);
                }
            });
        }
    };
    private Handler filePreviewHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The same flow as handler, but it is driven by the preview activity, and success and
            // progress are shown only while that page is on top.
            if (mFilePreViewActivity == null || mFilePreViewActivity.isFinishing()||mFilePreViewActivity.isDestroyed()) {
                return;
            }
            if (msg.what == 1) {
                Bundle bundle = (Bundle) msg.obj;
                String zipPath = bundle.getString("path");
                long size = bundle.getLong("size");
                String name = bundle.getString("name");
                if (!mZipFileList.contains(zipPath)) {
                    mZipFileList.add(zipPath);
                    mMediaScanner.add(new File(zipPath));
                }
                mReadSize += size;
                if (mIsBreak) {
                    mMediaScanner.commit();
                    mZipFileList.clear();
                    if (mZipFile != null) {
                        try {
                            mZipFile.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (mReadSize == mTotalSize) {
                    //update the UI only when the file preview page is on top
                    if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                        mFilePreViewActivity.unZipShowResult(zipPath, UnZipUtils.UNZIP_SUCCESS, zipPath);
                    }
                    Log.d(TAG, "extract zip time = " + (System.currentTimeMillis() - mZipStartTime));
                    mMediaScanner.commit();
                    mZipFileList.clear();
                    if (mZipFile != null) {
                        try {
                            mZipFile.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    //update the UI only when the file preview page is on top
                    if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                        mFilePreViewActivity.unZipUpdateProgress(mReadSize, mTotalSize, name);
                    }
                }
                return;
            }
            String defilepath = (String) msg.obj;
            AlertMsgDialog mAlertDlg = new AlertMsgDialog(mFilePreViewActivity);
            mAlertDlg.setAlertMsg(R.string.extract_to,
                    2);
            Log.d(TAG, "defile path 0-->" + defilepath);
            String strFileName = defilepath.substring(defilepath.lastIndexOf(File.separator) + 1, defilepath.length());
            String tempfile = FileMgrAppImpl.getAppContext()
                    .getString(R.string.file_exist_replace, strFileName);
            File tempf = new File(defilepath);
            mAlertDlg.showOverwriteDialog(tempfile, tempf.isFile() ? 1:0, defilepath, new AlertMsgDialog.OverWriteDialogCallback() {
                @Override
                public void onAllOverWrite(boolean isallenble, boolean dlgcancel) {
                    UnZipUtils.this.setAllOverWrite(isallenble);
                    UnZipUtils.this.setThisOverWrite(false);
                    UnZipUtils.this.setdlgCancel(dlgcancel);
                    UnZipUtils.this.setReceivedMsg(false);
                }

                @Override
                public void onThisOverWrite(boolean isThisenble, boolean dlgcancel) {
                    UnZipUtils.this.setAllOverWrite(false);
                    UnZipUtils.this.setThisOverWrite(isThisenble);
                    UnZipUtils.this.setdlgCancel(dlgcancel);
                    UnZipUtils.this.setReceivedMsg(false);
                }

                @Override
                public void onAllRename(boolean isallRename, boolean dlgcancel) {
                    UnZipUtils.this.setAllRename(isallRename);
                    UnZipUtils.this.setThisRename(false);
                    UnZipUtils.this.setdlgCancel(dlgcancel);
                    UnZipUtils.this.setReceivedMsg(false);
                }

                @Override
                public void onThisRename(boolean isThisRename, boolean dlgcancel) {
                    UnZipUtils.this.setAllRename(false);
                    UnZipUtils.this.setThisRename(isThisRename);
                    UnZipUtils.this.setdlgCancel(dlgcancel);
                    UnZipUtils.this.setReceivedMsg(false);
                }
            });
        }
    };
    /**
     * Sums the uncompressed entry sizes to form the progress total. On an IOException it returns
     * the sum reached so far.
     */
    private long getUnZipFileSize(String zipFile, String charset) {
        long unZipFileSize = 0;
        try {
            String filename = FileUtils.getSecurePath(zipFile);
            ZipFile zip = new ZipFile(filename, Charset.forName(charset));
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                long size = entries.nextElement().getSize();
                unZipFileSize += size;
            }
            zip.close();
        } catch (IOException e) {
            Log.e(TAG, "getUnZipFileSize() java.io.IOException e=" + e);
            return unZipFileSize;
        } catch (Exception e) {
            Log.e(TAG, "getUnZipFileSize() Exception e=" + e);
        }
        return unZipFileSize;
    }
    /**
     * An entry counts only if its exact name is in the selected list. A name that occurs in
     * several entries adds each one's size.
     */
    private long getSelectedUnZipFileSize(String zipFile, String charset, List<Map<String, ?>> mSelectedFilePaths) {
        ArrayList<String> selectedFileEntryList = getZipSelectedEntryName(zipFile, mSelectedFilePaths);
        long unZipFileSize = 0;
        try {
            String filename = FileUtils.getSecurePath(zipFile);
            ZipFile zip = new ZipFile(filename, Charset.forName(charset));
            Enumeration<? extends ZipEntry> entries = zip.entries();
            ZipEntry zipEntry = null;
            while (entries.hasMoreElements()) {
                zipEntry = entries.nextElement();
                if (selectedFileEntryList.contains(zipEntry.getName())) {
                    long size = zipEntry.getSize();
                    unZipFileSize += size;
                }
            }
            zip.close();
        } catch (IOException e) {
            e.printStackTrace();
            return unZipFileSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unZipFileSize;
    }

    public void setPool(ExecutorService pool) {
        this.pool = pool;
    }
    public void setPowerManager(PowerManager pm) {
        this.mPm = pm;
    }
    /**
     * This overload starts a fresh MediaScanner and zeroes mReadSize before dispatching. The
     * extension test uses Locale.US so the lowercasing does not depend on the device locale. Names
     * not ending in .7z or .rar are handled as ZIP.
     */
    public void unZip(final String zipFile, final String filepath) {
        mMediaScanner = new MediaScanner(FileMgrAppImpl.getAppContext());
        mReadSize = 0;
        String zipFileName = FileUtils.getSecurePath(zipFile);
        boolean is7zFileUsed = zipFileName.toLowerCase(Locale.US).endsWith(".7z");
        boolean isRarFileUsed = zipFileName.toLowerCase(Locale.US).endsWith(".rar");
        //update the UI of the file preview page only when it is on top
        if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
            mFilePreViewActivity.unZipUpdateProgress(0, 0, null);
        } else if (mBaseActivity != null) {
            mBaseActivity.unZipUpdateProgress(0, 0, null);
        }
        if (is7zFileUsed) {
            unZip7zFile(zipFileName, filepath);
        } else if (isRarFileUsed) {
            unRarFile(zipFileName, filepath);
        } else {
            try {
                // GBK is tried first. An IllegalArgumentException causes one retry as UTF-8, and
                // that retry sits outside this try, so its exceptions reach the caller.
                unZipFile(zipFile, filepath, "GBK");
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
                unZipFile(zipFileName, filepath, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                // Any other failure marks the run as broken and reports UNZIP_IOEXCEPTION.
                mIsBreak = true;
                if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                    mFilePreViewActivity.unZipShowResult(zipFile, UnZipUtils.UNZIP_IOEXCEPTION, filepath);
                } else if (mBaseActivity != null) {
                    mBaseActivity.unZipShowResult(zipFile, UnZipUtils.UNZIP_IOEXCEPTION, filepath);
                }
            }
        }
    }
    /**
     * Same dispatch as the two-argument unZip, with overwrite, rename and skip passed through. It
     * does not reset mReadSize or create a new MediaScanner here.
     */
    public void unZip(final String zipFile, final String filepath, final boolean isOverWrite,
                      final boolean mIsrename,final boolean mIsSkip) {
        String zipFileName = FileUtils.getSecurePath(zipFile);
        boolean is7zFileUsed = zipFileName.toLowerCase(Locale.US).endsWith(".7z");
        boolean isRarFileUsed = zipFileName.toLowerCase(Locale.US).endsWith(".rar");
        //update the UI of the file preview page only when it is on top
        if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
            mFilePreViewActivity.unZipUpdateProgress(0, 0, null);
        } else if (mBaseActivity != null) {
            mBaseActivity.unZipUpdateProgress(0, 0, null);
        }
        if (is7zFileUsed) {
            unZip7zFile(zipFileName, filepath, isOverWrite, mIsrename, mIsSkip);
        } else if (isRarFileUsed) {
            unRarFile(zipFileName, filepath, isOverWrite, mIsrename, mIsSkip);
        } else {
            try {
                unZipFile(zipFile, filepath, isOverWrite, mIsrename, mIsSkip,"GBK");
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
                unZipFile(zipFileName, filepath, isOverWrite, mIsrename, mIsSkip,"UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                    mFilePreViewActivity.unZipShowResult(zipFile, UnZipUtils.UNZIP_IOEXCEPTION, filepath);
                } else if (mBaseActivity != null) {
                    mBaseActivity.unZipShowResult(zipFile, UnZipUtils.UNZIP_IOEXCEPTION, filepath);
                }
            }
        }
    }
    /**
     * Selected-entry extraction reports only to the preview page, and without checking whether it
     * is on top.
     */
    public void unZip(final String zipFile, final String filepath, final List<Map<String, ?>> mSelectedFileList) {
        String zipFileName = FileUtils.getSecurePath(zipFile);
        boolean is7zFileUsed = zipFileName.toLowerCase(Locale.US).endsWith(".7z");
        boolean israrFile = zipFileName.toLowerCase(Locale.US).endsWith(".rar");
        if (mFilePreViewActivity != null) {
            mFilePreViewActivity.unZipUpdateProgress(0, 0, null);
        }
        if (is7zFileUsed) {
            unZip7zFile(zipFileName, filepath, mSelectedFileList);
        } else if (israrFile) {
            unRarFile(zipFileName, filepath, mSelectedFileList);
        } else {
            try {
                unZipFile(zipFile, filepath,"GBK", mSelectedFileList);
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
                unZipFile(zipFileName, filepath,"UTF-8", mSelectedFileList);
            } catch (Exception e) {
                e.printStackTrace();
                if (mFilePreViewActivity != null) {
                    mFilePreViewActivity.unZipShowResult(zipFile, UnZipUtils.UNZIP_IOEXCEPTION, filepath);
                }
            }
        }
    }
    public void unZip(final String zipFile, final String filepath, final List<Map<String, ?>> mSelectedFileList,
                      final boolean isOverWrite, final boolean mIsrename, final boolean mIsSkip) {
        String zipFileName = FileUtils.getSecurePath(zipFile);
        boolean is7zFileUsed = zipFileName.toLowerCase(Locale.US).endsWith(".7z");
        boolean isRarFileUsed = zipFileName.toLowerCase(Locale.US).endsWith(".rar");
        if (mFilePreViewActivity != null) {
            mFilePreViewActivity.unZipUpdateProgress(0, 0, null);
        }
        if (is7zFileUsed) {
            unZip7zFile(zipFileName, filepath, mSelectedFileList, isOverWrite, mIsrename, mIsSkip);
        } else if (isRarFileUsed) {
            unRarFile(zipFileName, filepath, mSelectedFileList, isOverWrite, mIsrename, mIsSkip);
        } else {
            try {
                unZipFile(zipFile, filepath,mSelectedFileList,isOverWrite, mIsrename, mIsSkip,"GBK");
            }catch(IllegalArgumentException e1){
				e1.printStackTrace();
				unZipFile(zipFileName, filepath, mSelectedFileList, isOverWrite, mIsrename, mIsSkip,"UTF-8");
			} catch (Exception e) {
                e.printStackTrace();
                if (mFilePreViewActivity != null) {
                    mFilePreViewActivity.unZipShowResult(zipFile, UnZipUtils.UNZIP_IOEXCEPTION, filepath);
                }
            }
        }
    }
    /**
     * Only .7z has its own path. Every other name, including .rar, goes through zip4j. An
     * IllegalArgumentException is logged and no result is reported.
     */
    public void unZipEncrypt(final String zipFile, final String filepath, final String PassWord,
                             final boolean isOverWrite, final boolean mIsrename, final boolean mIsSkip) {
        String zipFileName = FileUtils.getSecurePath(zipFile);
        boolean is7zFileUsed = zipFileName.toLowerCase(Locale.US).endsWith(".7z");
        //update the UI of the file preview page only when it is on top
        if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
            mFilePreViewActivity.unZipUpdateProgress(0, 0, null);
        } else if (mBaseActivity != null) {
            mBaseActivity.unZipUpdateProgress(0, 0, null);
        }
        if (is7zFileUsed) {
            unZip7zFile(zipFileName, filepath, PassWord, isOverWrite, mIsrename, mIsSkip);
        } else {
            try {
                unZip4jFile(zipFile, filepath, PassWord, isOverWrite, mIsrename, mIsSkip);
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                    mFilePreViewActivity.unZipShowResult(zipFile, UnZipUtils.UNZIP_IOEXCEPTION, filepath);
                } else if (mBaseActivity != null) {
                    mBaseActivity.unZipShowResult(zipFile, UnZipUtils.UNZIP_IOEXCEPTION, filepath);
                }
            }
        }
    }
    /**
     * Like unZipEncrypt, but limited to the selected entries, and it reports only to the preview
     * page.
     */
    public void unZipSelectedEncrypt(final String zipFile, final String filepath,
                                     final List<Map<String, ?>> selectedFileList, final String PassWord, final boolean isOverWrite, final boolean mIsrename,
                                     final boolean mIsSkip) {
        String zipFileName = FileUtils.getSecurePath(zipFile);
        boolean is7zFileUsed = zipFileName.toLowerCase(Locale.US).endsWith(".7z");
        if (mFilePreViewActivity != null) {
            mFilePreViewActivity.unZipUpdateProgress(0, 0, null);
        }
        if (is7zFileUsed) {
            unZip7zFile(zipFileName, filepath, PassWord, selectedFileList, isOverWrite, mIsrename, mIsSkip);
        } else {
            try {
                unZip4jFile(zipFile, filepath, PassWord, selectedFileList, isOverWrite, mIsrename, mIsSkip);
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                if (mFilePreViewActivity != null) {
                    mFilePreViewActivity.unZipShowResult(zipFile, UnZipUtils.UNZIP_IOEXCEPTION, filepath);
                }
            }
        }
    }

    /**
     * Returns true if any entry name, read as GBK, holds a character above U+00FF or any entry is
     * larger than SIZE_3G. Returns false on IOException.
     */
    private boolean isContainGBK(final String zipFile) {
        try {
            String filename = FileUtils.getSecurePath(zipFile);
            org.apache.commons.compress.archivers.zip.ZipFile zip =
                    new org.apache.commons.compress.archivers.zip.ZipFile(filename, "GBK");
            Enumeration<ZipArchiveEntry>  entries =zip.getEntries();
            zip.close();
            while (entries.hasMoreElements()) {
                ZipArchiveEntry archiveEntry = entries.nextElement();
                String entryName = archiveEntry.getName();
                long size = archiveEntry.getSize();
                // non-ASCII entry names or entries larger than 3G
                if (Pattern.compile("[^\\x00-\\xff]").matcher(entryName).find() || size > SIZE_3G) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Every entry is listed before any task is submitted, so mTotalSize already holds the whole
     * archive's size when the tasks start. The method returns once the tasks are queued, not when
     * they finish.
     */
    public void unZipFile(String zipFile, String dstPath, String charsets) {
        mZipStartTime = System.currentTimeMillis();

        mZipFileList.clear();

        mTotalSize = 0;
        // Clears a break flag left by an earlier run before the new run starts.
        setBreak(false);
        if (pool == null) {
            setPool(Executors.newFixedThreadPool(8));
        }

        if (mPm == null) {
            setPowerManager((PowerManager) FileMgrAppImpl.getAppContext().getSystemService(
                    Context.POWER_SERVICE));
        }

        Log.d("UnZip", "unZip() zip file:" + zipFile + ", dst path:" + dstPath);
        // A new wake lock is made on every call and released once the queued tasks have ended.
        mWakeLock = mPm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UnZip");
        mWakeLock.acquire();
        String unZipFile = FileUtils.getSecurePath(zipFile);
        try {
            ArrayList<SingleZipEntryDecomTask> taskList = new ArrayList<SingleZipEntryDecomTask>();

            // An unknown or null charset name throws here, and the failure is reported through the
            // catch block below.
            mZipFile = new ZipFile(unZipFile, Charset.forName(charsets));
            Enumeration<? extends ZipEntry> zipEnum = mZipFile.entries();
            while (zipEnum != null && zipEnum.hasMoreElements()) {
                ZipEntry entry = zipEnum.nextElement();
                mTotalSize += entry.getSize();
                taskList.add(new SingleZipEntryDecomTask(mZipFile, entry, dstPath));
            }

            for (SingleZipEntryDecomTask task : taskList) {
                pool.execute(task);
            }
        } catch (Exception ex) {
            mIsBreak = true;
            // 2 reports a failed extraction to the activity
            if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                mFilePreViewActivity.unZipShowResult(zipFile, 2, dstPath);
            } else if (mBaseActivity != null) {
                mBaseActivity.unZipShowResult(zipFile, 2, dstPath);
            }
            mMediaScanner.commit();
        } finally {
            if (mWakeLock != null) {
                releaseWakeLockWhenDone(pool, mWakeLock);
                mWakeLock = null;
            }

            // shutdown() still runs the queued tasks but refuses new ones. Nulling the pool makes
            // the next call build a fresh one.
            if (pool != null) {
                pool.shutdown();
                pool = null;
            }
        }
    }

    // Releases the lock once every task queued on the pool has ended, or at once without a pool.
    private void releaseWakeLockWhenDone(final ExecutorService runPool, final PowerManager.WakeLock lock) {
        if (runPool == null) {
            lock.release();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    runPool.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    lock.release();
                }
            }
        }).start();
    }

    // Returns a free path next to the file by appending "(n)" before the extension.
    private String duplicateRename(File file) {
        String oldFileName = file.getName();
        String newFileName = "";
        int index = 1;
        File newNameFile = file;
        while (newNameFile.exists()) {
            if (oldFileName.lastIndexOf(".") > 0) {
                newFileName = oldFileName.substring(0, oldFileName.lastIndexOf("."))
                        + "(" + String.valueOf(index) + ")" + oldFileName
                        .substring(oldFileName.lastIndexOf("."));
            } else
                newFileName = oldFileName + "(" + String.valueOf(index) + ")";

            String newFilePath = file.getParent() + "/" + newFileName;
            newNameFile = new File(FileUtils.getSecurePath(newFilePath));
            index++;
        }
        Log.v("UnZip", "File = " + file.getAbsolutePath() + "newFile = " +
                newNameFile.getAbsolutePath());
        return newNameFile.getAbsolutePath();
    }

    public void setThisOverWrite(boolean overwrite) {
        mThisOverWrite = overwrite;
    }

    public void setAllOverWrite(boolean allOverWrite) {
        mAllOverWrite = allOverWrite;
    }

    public void setThisRename(boolean rename) {
        mThisRename = rename;
    }

    public void setAllRename(boolean allRename) {
        mAllRename = allRename;
    }

    public void setdlgCancel(boolean dlgCancel) {
        mdlgCancel = dlgCancel;
    }

    public void setReceivedMsg(boolean receivedMsg) {
        this.receivedMsg = receivedMsg;
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links, so the check uses the real locations.
     */
    private static boolean isInsideDir(String dir, String path) throws IOException {
        String base = new File(dir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // The trailing separator keeps a sibling with a shared prefix outside. Example: for base
        // "/sdcard/out", "/sdcard/outside/x" fails, while "/sdcard/out/x" passes.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        // A target equal to the base itself counts as inside, as for an entry that resolves to
        // destDir.
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Returns immediately. The options are stored in fields before the task is queued, and the
     * task reads them while running.
     */
    public void unZipFile(final String zipFilePath, final String dstpath, boolean isAllOverWrite, boolean isAllRename, boolean isAllCancel, final String charset) {
        // Clears a stop request left over from an earlier run.
        setBreak(false);
        // The pool is shut down and dropped in the finally block below, so each call starts with a
        // fresh one.
        if (pool == null)
            setPool(Executors.newFixedThreadPool(8));
        if (mPm == null)
            setPowerManager((PowerManager) FileMgrAppImpl.getAppContext().getSystemService(Context.POWER_SERVICE));
        setAllOverWrite(isAllOverWrite);
        setAllRename(isAllRename);
        setdlgCancel(isAllCancel);
        pool.submit(new Runnable() {
            @Override
            public void run() {
                Log.d("UnZip", "unZip() zip file:" + zipFilePath + ", dst path:" + dstpath);
                int onlyIgnored = 0;
                int hasUnzipped = 0;
                // A partial wake lock keeps the CPU running while the screen is off. It is
                // released in finally on every path.
                mWakeLock = mPm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UnZip");
                mWakeLock.acquire();
                long totaSize = getUnZipFileSize(zipFilePath, charset);
                // currentSize counts uncompressed bytes written plus the sizes of skipped files,
                // measured against totaSize.
                long currentSize = 0;
                MediaScanner scanner = new MediaScanner(FileMgrAppImpl.getAppContext());
                try {
                    byte[] buffer = new byte[CACHE_SIZE];

                    String securezipFilePath = FileUtils.getSecurePath(zipFilePath);
                    // The charset decodes entry names. An unknown charset name throws an unchecked
                    // exception, which falls into the generic catch, and result 2 is shown.
                    ZipFile zipfile = new ZipFile(securezipFilePath, Charset.forName(charset));

                    Enumeration e = zipfile.entries();
                    while (e.hasMoreElements()) {
                        // A stop request is checked before each entry and before each buffer
                        // write.
                        if (!mIsBreak) {
                            ZipEntry zipEntry = (ZipEntry) e.nextElement();
                            String zipEntryName = zipEntry.getName();
                            String path = FileUtils.getSecurePath(dstpath + File.separator + zipEntryName);
                            // Entries whose name resolves outside dstpath, such as "../x.txt", are
                            // skipped rather than written.
                            if (!isInsideDir(dstpath, path)) {
                                Log.w("UnZip", "unZip() entry outside dst path skipped:" + zipEntryName);
                                continue;
                            }

                            if (zipEntry.isDirectory()) {
                                File dirFile = new File(path);
                                if (!dirFile.exists()) {
                                    if (dirFile.mkdirs()) {
                                        Log.w("UnZip", "fileDirFile.mkdirs()");
                                    }
                                }
                                continue;
                            }

                            // path always contains a separator because one is added after dstpath,
                            // so lastIndexOf never returns -1 here.
                            String dir = path.substring(0, path.lastIndexOf(File.separator));
                            String paths = FileUtils.getSecurePath(dir);
                            File fileDirFile = new File(paths);
                            if (!fileDirFile.exists()) {
                                if (fileDirFile.mkdirs()) {
                                    Log.w("UnZip", "fileDirFile.mkdirs()");
                                }
                            }
                            // Progress shows the name without its first segment, so "docs/a/b.txt"
                            // becomes "a/b.txt". A name without a separator is shown whole.
                            String relativePath = zipEntryName;
                            if (zipEntryName.contains(File.separator)) {
                                relativePath = zipEntryName.substring(zipEntryName.indexOf(File.separator) + 1);
                            }

                            File targetFile = new File(path);
                            // An existing target with neither "all" choice set needs an answer
                            // from the user. The path goes to the handler of the activity on top,
                            // and this worker then polls every 5 ms until receivedMsg is cleared
                            // elsewhere. The dialog answer is expected to set the per-file or
                            // all-files flags read below.
                            if (targetFile.exists()) {
                                if (!mAllOverWrite && !mAllRename) {
                                    Message message = new Message();
                                    // Progress, dialogs and results go to the preview activity
                                    // when it is on top of its task, and otherwise to the base
                                    // activity if one is set.
                                    if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                        message = filePreviewHandler.obtainMessage(0, path);
                                    } else {
                                        message = handler.obtainMessage(0, path);
                                    }
                                    message.sendToTarget();
                                    // wait until the user has answered the conflict dialog
                                    setReceivedMsg(true);
                                    while (receivedMsg) {
                                        Thread.sleep(5);
                                    }
                                }
                            } else {
                                // A new file takes the overwrite branch below unless overwrite-all
                                // is set. With overwrite-all it takes that branch anyway, so a
                                // missing file is written unless mdlgCancel is set.
                                setThisOverWrite(!mAllOverWrite);
                                setThisRename(!mAllRename);
                            }

                            long size = zipEntry.getSize();
                            // Overwrite-all combined with cancel means an existing file whose
                            // length equals the entry's uncompressed size is kept and only
                            // counted. Anything else is written here. The !mdlgCancel checks below
                            // stop it from being written twice. getSize() returns -1 when the size
                            // is unknown, so such entries are never treated as already present.
                            if (mAllOverWrite && mdlgCancel) {
                                if (targetFile.exists() && targetFile.length() == size) {
                                    Log.w("UnZip", "unZipAllCancel:run() file is exists:" + path);
                                    currentSize += size;
                                    if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                        mFilePreViewActivity.unZipUpdateProgress(currentSize, totaSize, relativePath);
                                    } else {
                                        if (mBaseActivity != null) {
                                            mBaseActivity.unZipUpdateProgress(currentSize, totaSize, relativePath);
                                        }
                                    }
                                    onlyIgnored = 1;
                                } else {
                                    FileOutputStream out = new FileOutputStream(path);
                                    BufferedOutputStream bos = new BufferedOutputStream(out);

                                    BufferedInputStream bis = new BufferedInputStream(zipfile.getInputStream(zipEntry));
                                    int readSize = bis.read(buffer);

                                    while (readSize != -1) {
                                        if (!mIsBreak) {
                                            currentSize += readSize;
                                            bos.write(buffer, 0, readSize);
                                            if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                                mFilePreViewActivity.unZipUpdateProgress(currentSize, totaSize, relativePath);
                                            } else {
                                                if (mBaseActivity != null) {
                                                    mBaseActivity.unZipUpdateProgress(currentSize, totaSize, relativePath);
                                                }
                                            }
                                            readSize = bis.read(buffer);
                                        } else {
                                            Log.e("UnZip", "unZipAllCancel:run() should break unzip one file!");
                                            break;
                                        }
                                    }

                                    bos.close();
                                    bis.close();
                                    // After a stop request, the partly written file is deleted and
                                    // the scanner flushes what it has queued so far.
                                    if (mIsBreak) {
                                        Log.e("UnZip", "unZipAllCancel:run() should break unzip one file end!");
                                        File fbreak = new File(path);
                                        if (fbreak.exists()) {
                                            if (fbreak.delete()) {
                                                Log.w("UnZip", "fbreak.delete()");
                                            }
                                        }
                                        scanner.commit();
                                    } else {
                                        scanner.add(new File(path));//add to database
                                    }
                                    hasUnzipped = 1;
                                }
                            }

                            // Exactly one of the overwrite, rename or skip branches runs per
                            // entry. Which one depends on the flags set above or by the dialog.
                            if ((mAllOverWrite || mThisOverWrite) && !mdlgCancel) {
                                //unzip file (overwrite)
                                Log.e("UnZip", "Unzip or OverWrite");
                                FileOutputStream out = new FileOutputStream(path);
                                BufferedOutputStream bos = new BufferedOutputStream(out);

                                BufferedInputStream bis = new BufferedInputStream(zipfile.getInputStream(zipEntry));
                                int readSize = bis.read(buffer);

                                while (readSize != -1) {
                                    if (!mIsBreak) {
                                        currentSize += readSize;
                                        bos.write(buffer, 0, readSize);
                                        if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                            mFilePreViewActivity.unZipUpdateProgress(currentSize, totaSize, relativePath);
                                        } else {
                                            if (mBaseActivity != null) {
                                                mBaseActivity.unZipUpdateProgress(currentSize, totaSize, relativePath);
                                            }
                                        }
                                        readSize = bis.read(buffer);
                                    } else {
                                        Log.e("UnZip", "unZip:run() should break unzip one file!");
                                        break;
                                    }
                                }

                                bos.close();
                                bis.close();
                                if (mIsBreak) {
                                    Log.e("UnZip", "unZip:run() should break unzip one file end!");
                                    File fbreak = new File(path);
                                    if (fbreak.exists()) {
                                        if (fbreak.delete()) {
                                            Log.w("UnZip", "fbreak.delete() 0");
                                        }
                                    }
                                    scanner.commit();
                                } else {
                                    scanner.add(new File(path));//add to database
                                }
                                hasUnzipped = 1;
                            } else if ((mAllRename || mThisRename) && !mdlgCancel) {
                                Log.e("UnZip", "Unzip or Rename");

                                // The data goes to the path returned by differentDirRename, and
                                // that path, not path, is the one added to the scanner or deleted
                                // on stop.
                                String tmppath = FileUtils.getSecurePath(differentDirRename(path));
                                FileOutputStream tmpout = new FileOutputStream(tmppath);
                                BufferedOutputStream tmpbos = new BufferedOutputStream(tmpout);

                                BufferedInputStream tmpbis = new BufferedInputStream(zipfile.getInputStream(zipEntry));
                                int tmpreadSize = tmpbis.read(buffer);

                                while (tmpreadSize != -1) {
                                    if (!mIsBreak) {
                                        currentSize += tmpreadSize;
                                        tmpbos.write(buffer, 0, tmpreadSize);
                                        if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                            mFilePreViewActivity.unZipUpdateProgress(currentSize, totaSize, relativePath);
                                        } else {
                                            if (mBaseActivity != null) {
                                                mBaseActivity.unZipUpdateProgress(currentSize, totaSize, relativePath);
                                            }
                                        }
                                        tmpreadSize = tmpbis.read(buffer);
                                    } else {
                                        Log.e("UnZip", "unZip:run() should break unzip one file!");
                                        break;
                                    }
                                }

                                tmpbos.close();
                                tmpbis.close();
                                if (!mIsBreak) {
                                    scanner.add(new File(tmppath));//add to database
                                } else {
                                    Log.e("UnZip", "unZip:run() should break unzip one file end!");
                                    File fbreak = new File(tmppath);
                                    if (fbreak.exists()) {
                                        if (fbreak.delete()) {
                                            Log.w("UnZip", "fbreak.delete() 0");
                                        }
                                    }
                                    scanner.commit();
                                }
                                hasUnzipped = 1;
                            } else if (!mAllOverWrite && !mAllRename) {
                                if (targetFile.exists()) {
                                    if (targetFile.length() == size) {
                                        Log.w("UnZip", "unZip:run() file is exists:" + path);
                                        currentSize += size;
                                        if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                            mFilePreViewActivity.unZipUpdateProgress(currentSize, totaSize, relativePath);
                                        } else {
                                            if (mBaseActivity != null) {
                                                mBaseActivity.unZipUpdateProgress(currentSize, totaSize, relativePath);
                                            }
                                        }
                                        onlyIgnored = 1;
                                    }
                                }
                            }

                            // Per-file answers last for one entry only, so they are cleared unless
                            // the matching "all" choice is set. mdlgCancel survives only when both
                            // overwrite-all and rename-all are set.
                            if (!mAllOverWrite) {
                                setThisOverWrite(false);
                                setdlgCancel(false);
                            }

                            if (!mAllRename) {
                                setThisRename(false);
                                setdlgCancel(false);
                            }
                        } else {
                            Log.e("UnZip", "unZip:run() should break!");
                            scanner.commit();
                            break;
                        }
                    }
                    zipfile.close();

                    // No result is shown after a stop. An archive where nothing was written and
                    // nothing was skipped, such as an empty one, reports 0.
                    if (!mIsBreak) {
                        // result 3: only existing files were skipped, 0: success
                        if (onlyIgnored != 0 && hasUnzipped == 0) {
                            if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                mFilePreViewActivity.unZipShowResult(zipFilePath, 3, dstpath);
                            } else {
                                if (mBaseActivity != null) {
                                    mBaseActivity.unZipShowResult(zipFilePath, 3, dstpath);
                                }
                            }
                        } else {
                            if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                mFilePreViewActivity.unZipShowResult(zipFilePath, 0, dstpath);
                            } else {
                                if (mBaseActivity != null) {
                                    mBaseActivity.unZipShowResult(zipFilePath, 0, dstpath);
                                }
                            }
                        }
                    }
                    scanner.commit();
                } catch (IOException e) {
                    resetOverWriteValue();
                    Log.e("UnZip", "unZip() java.io.IOException e=" + e);
                    e.printStackTrace();
                    // result 2: failure
                    if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                        mFilePreViewActivity.unZipShowResult(zipFilePath, 2, dstpath);
                    } else {
                        if (mBaseActivity != null) {
                            mBaseActivity.unZipShowResult(zipFilePath, 2, dstpath);
                        }
                    }
                    scanner.commit();
                } catch (Exception e) {
                    resetOverWriteValue();
                    e.printStackTrace();
                    if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                        mFilePreViewActivity.unZipShowResult(zipFilePath, 2, dstpath);
                    } else if (mBaseActivity != null) {
                        mBaseActivity.unZipShowResult(zipFilePath, 2, dstpath);
                    }
                    scanner.commit();
                } finally {
                    // Runs after both catches as well, so the flags are always cleared once the
                    // task ends.
                    resetOverWriteValue();
                    if (mWakeLock != null) {
                        mWakeLock.release();
                        mWakeLock = null;
                    }
                    Log.e("UnZip", "unZip() finally &&& ");
                    if (pool != null) {
                        pool.shutdown();
                        pool = null;
                    }
                }
            }
        });
    }

    /**
     * The selected entry names, the flags and the pool are set up on the calling thread. The
     * extraction itself runs on the pool.
     */
    public void unZipFile( final String zipPath, final String dstPath, final List<Map<String, ?>> mSelectedFile,
                          final boolean isAllCover, final boolean isAllRename, final boolean isCancel,final String charSet) {
        // Computed once before the task is submitted. Entries whose names are not in this list are
        // ignored by the loop.
        final ArrayList<String> ZipEntryNameList = getZipSelectedEntryName(zipPath, mSelectedFile);
        setBreak(false);
        if ( pool == null)
            setPool(new ThreadPoolExecutor(8, 8, 10L, TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>(), new MyThreadFactory("unZipFileThread")));
        if ( mPm == null) {
            setPowerManager((PowerManager) FileMgrAppImpl.getAppContext().getSystemService(Context.POWER_SERVICE));
        }

        setAllOverWrite(isAllCover);
        setAllRename(isAllRename);
        setdlgCancel(isCancel);
        pool.submit(new Runnable() {

            @Override
            public void run() {
                Log.d("UnZip","unZip() zip file:" + zipPath + ", dst path:" + dstPath);
                // A partial wake lock keeps the CPU running while the screen is off. It is
                // released in the finally block on every exit path.
                mWakeLock = mPm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UnZip");
                mWakeLock.acquire();
                // The denominator for all progress updates. doneSize grows by bytes written plus
                // the sizes of skipped files.
                final long totalSize = getSelectedUnZipFileSize(zipPath, charSet, mSelectedFile);
                MediaScanner scanner = new MediaScanner(FileMgrAppImpl.getAppContext());
                try {
                    byte[] buffer = new byte[CACHE_SIZE];
                    String filePath = FileUtils.getSecurePath(zipPath);
                    ZipFile zipFile = new ZipFile(filePath, Charset.forName(charSet));
                    Enumeration<?> enumeration = zipFile.entries();
                    long doneSize = 0;
                    // an existing file of the same size was skipped
                    boolean hasSkippedFile = false;
                    // at least one file was written
                    boolean hasUnZippedFile = false;
                    while (enumeration.hasMoreElements()) {
                        if (mIsBreak) {
                            Log.e("UnZip", "unZip:run() should break!");
                            scanner.commit();
                            break;
                        }
                        ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
                        String entryName = zipEntry.getName();
                        //only zipEntryNameList contains entryName is  selected
                        if (!ZipEntryNameList.contains(entryName)) {
                            continue;
                        }

                        // The entry name comes straight from the archive and may contain "..", so
                        // this path is checked against dstPath before anything is created or
                        // written.
                        String path = dstPath + File.separator + entryName;
                        String securePath = FileUtils.getSecurePath(path);
                        // Entries that resolve outside dstPath are skipped without touching the
                        // disk and without adding to doneSize.
                        if (!isInsideDir(dstPath, securePath)) {
                            Log.w("UnZip", "unZip:run() entry outside dst path skipped:" + entryName);
                            continue;
                        }
                        if (zipEntry.isDirectory()) {
                            File fdir = new File(securePath);
                            if (!fdir.exists() && fdir.mkdirs()) {
                                Log.w("UnZip","fileDirFile.mkdirs()");
                            }
                            continue;
                        }

                        // the directory that the file is in may not exist yet,
                        // such as abc.zip includes abc/abc1/abc.txt and the directory abc/abc1/ does not exist,we will create it!
                        String securePath2 = FileUtils.getSecurePath(securePath.substring(0, securePath
                                .lastIndexOf(File.separator)));
                        // An entry may name a file whose parent folders have no directory entry of
                        // their own, so they are created here.
                        File fileDir = new File(securePath2);
                        if (!fileDir.exists() && fileDir.mkdirs()) {
                            Log.w("UnZip","fileDirFile.mkdirs()");
                        }

                        // Only the first path segment is stripped, and only for the progress text.
                        // For example, "abc/abc1/abc.txt" becomes "abc1/abc.txt", while securePath
                        // keeps the full path.
                        if (entryName.contains(File.separator))
                            entryName = entryName.substring(entryName
                                    .indexOf(File.separator) + 1);
                        File file = new File(securePath);
                        if(file.exists()){
                            if (!mAllOverWrite && !mAllRename) {
                                // ask the user how to handle the existing file and wait for the answer
                                Message msg = new Message();
                                if(null != mFilePreViewActivity && isFilePreViewActivityTaskTop()) {
                                    msg = filePreviewHandler.obtainMessage(0,securePath);
                                } else {
                                    msg = handler.obtainMessage(0,securePath);
                                }
                                msg.sendToTarget();
                                setReceivedMsg(true);
                                // Polls every 5 ms and blocks this worker until receivedMsg turns
                                // false. The per-file flags read below are only meaningful after
                                // that.
                                while(receivedMsg){
                                    Thread.sleep(5);
                                }
                            }
                        } else {
                            // A new file gets both per-file flags unless an "all" mode is set. The
                            // overwrite branch is tested first, so it wins and the file is simply
                            // written.
                            setThisOverWrite(!mAllOverWrite);
                            setThisRename(!mAllRename);
                        }

                        long targerFileSize = zipEntry.getSize();
                        // In this mode an existing file of the same size is kept, and any other
                        // file is written. The later branches all require !mdlgCancel, so the
                        // entry is never written twice.
                        if (mAllOverWrite && mdlgCancel) {
                            if (file.exists() && (file.length() == targerFileSize)) {//如果原来存在同名文件,并且大小一样则跳过
                                Log.w("UnZip","unZipAllCancel:run() file is exists:"+securePath);
                                doneSize += targerFileSize;
                                if(null != mFilePreViewActivity && isFilePreViewActivityTaskTop()) {
                                    mFilePreViewActivity.unZipUpdateProgress(doneSize,totalSize,entryName);
                                } else if(mBaseActivity != null) {
                                    mBaseActivity.unZipUpdateProgress(doneSize,totalSize,entryName);
                                }
                                hasSkippedFile = true;
                            } else {
                                FileOutputStream fos = new FileOutputStream(securePath);
                                BufferedOutputStream bos = new BufferedOutputStream(fos);
                                BufferedInputStream bistream = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                                // A break stops copying mid-file. The partial output is then
                                // deleted below rather than left truncated.
                                int byteCount = bistream.read(buffer);
                                while (byteCount != -1) {
                                    if (mIsBreak) {
                                        Log.e("UnZip", "unZipAllCancel:run() should break unzip one file!");
                                        break;
                                    }
                                    doneSize += byteCount;
                                    bos.write(buffer, 0, byteCount);
                                    // Progress goes to the preview activity while it exists and is
                                    // on top of its task. Otherwise it goes to mBaseActivity, if
                                    // that is set.
                                    if(null != mFilePreViewActivity && isFilePreViewActivityTaskTop()) {
                                        mFilePreViewActivity.unZipUpdateProgress(doneSize,totalSize,entryName);
                                    } else if(mBaseActivity != null) {
                                        mBaseActivity.unZipUpdateProgress(doneSize,totalSize,entryName);
                                    }
                                    byteCount = bistream.read(buffer);
                                }
                                bos.close();
                                bistream.close();
                                if(mIsBreak){
                                    Log.e("UnZip", "unZipAllCancel:run() should break unzip one file end!");
                                    File fbreak = new File(securePath);
                                    if(fbreak.exists() && fbreak.delete()){
                                        Log.w("UnZip","fbreak.delete()");
                                    }
                                    scanner.commit();
                                }else{
                                    scanner.add(new File(securePath));
                                }
                                hasUnZippedFile = true;
                            }
                        }

                        // Overwrite is checked before rename, so when both flags are set the
                        // existing file is replaced.
                        if ((mAllOverWrite || mThisOverWrite) && !mdlgCancel) {
                            Log.e("UnZip", "Unzip or OverWrite");
                            FileOutputStream fos = new FileOutputStream(securePath);
                            BufferedOutputStream bos = new BufferedOutputStream(fos);
                            BufferedInputStream bistream = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                            int byteCount = bistream.read(buffer);
                            while (byteCount != -1) {
                                if (mIsBreak) {
                                    Log.e("UnZip", "unZip:run() should break unzip one file!");
                                    break;
                                }
                                doneSize += byteCount;
                                bos.write(buffer, 0, byteCount);
                                if(null != mFilePreViewActivity && isFilePreViewActivityTaskTop()) {
                                    mFilePreViewActivity.unZipUpdateProgress(doneSize,totalSize,entryName);
                                } else if(mBaseActivity != null) {
                                    mBaseActivity.unZipUpdateProgress(doneSize,totalSize,entryName);
                                }
                                byteCount = bistream.read(buffer);
                            }

                            bos.close();
                            bistream.close();
                            if(mIsBreak){
                                Log.e("UnZip", "unZip:run() should break unzip one file end!");
                                File fbreak = new File(securePath);
                                if(fbreak.exists() && fbreak.delete())
                                    Log.w("UnZip","fbreak.delete() 0");
                                scanner.commit();
                            }else{
                                scanner.add(new File(securePath));
                            }
                            hasUnZippedFile = true;
                        } else if ((mAllRename || mThisRename) && !mdlgCancel) {
                            // Writes to the name differentDirRename returns, so the existing file
                            // at securePath is left as it is.
                            Log.e("UnZip", "Unzip or Rename");
                            String reName = FileUtils.getSecurePath(differentDirRename(securePath));
                            FileOutputStream fos = new FileOutputStream(reName);
                            BufferedOutputStream bos = new BufferedOutputStream(fos);
                            BufferedInputStream bistream = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                            int byteCount = bistream.read(buffer);
                            while (byteCount != -1) {
                                if (mIsBreak) {
                                   Log.e("UnZip", "unZip:run() should break unzip one file!");
                                    break;
                                }
                                doneSize += byteCount;
                                bos.write(buffer, 0, byteCount);
                                if(null != mFilePreViewActivity && isFilePreViewActivityTaskTop()) {
                                    mFilePreViewActivity.unZipUpdateProgress(doneSize,totalSize,entryName);
                                } else if(mBaseActivity != null) {
                                    mBaseActivity.unZipUpdateProgress(doneSize,totalSize,entryName);
                                }
                                byteCount = bistream.read(buffer);
                            }
                            bos.close();
                            bistream.close();
                            if(mIsBreak){
                                Log.e("UnZip", "unZip:run() should break unzip one file end!");
                                File fbreak = new File(reName);
                                if(fbreak.exists() && fbreak.delete())
                                    Log.w("UnZip","fbreak.delete() 0");
                                scanner.commit();
                            }else{
                                scanner.add(new File(reName));
                            }
                            hasUnZippedFile = true;
                        } else if (!mAllOverWrite && !mAllRename
                                && file.exists()
                                && (file.length() == targerFileSize)) {//如果原来存在同名文件,并且大小一样则跳过
                            // Reached only when there is no "all" choice, no per-file choice, and
                            // an existing file whose length equals the entry's uncompressed size.
                            // Its size still counts toward doneSize so the progress can reach
                            // totalSize.
                            Log.w("UnZip","unZip:run() file is exists:"+securePath);
                            doneSize += targerFileSize;
                            if(null != mFilePreViewActivity && isFilePreViewActivityTaskTop()) {
                                mFilePreViewActivity.unZipUpdateProgress(doneSize,totalSize,entryName);
                            } else if(mBaseActivity != null) {
                                mBaseActivity.unZipUpdateProgress(doneSize,totalSize,entryName);
                            }
                            hasSkippedFile = true;
                        }

                        // the per-file choices only last for one file
                        if (!mAllOverWrite) {
                            // Per-file answers apply to one entry only. They are cleared here
                            // unless the matching "all" choice keeps them.
                            setThisOverWrite(false);
                            setdlgCancel(false);
                        }
                        if (!mAllRename) {
                            setThisRename(false);
                            setdlgCancel(false);
                        }
                    }
                    zipFile.close();

                    if(!mIsBreak){
                        // tell the user what happened
                        if (hasSkippedFile && !hasUnZippedFile) {
                            // Code 3 is passed only when at least one file was skipped and none
                            // was written. Otherwise 0 is passed, including when nothing matched
                            // the selection.
                            if(null != mFilePreViewActivity && isFilePreViewActivityTaskTop()) {
                                mFilePreViewActivity.unZipShowResult(zipPath,3,dstPath);
                            } else if(mBaseActivity != null) {
                                mBaseActivity.unZipShowResult(zipPath,3,dstPath);
                            }
                        } else {
                            if(null != mFilePreViewActivity && isFilePreViewActivityTaskTop()) {
                                mFilePreViewActivity.unZipShowResult(zipPath,0,dstPath);
                            } else if(mBaseActivity != null) {
                                mBaseActivity.unZipShowResult(zipPath,0,dstPath);
                            }
                        }
                    }

                    // Media scanning of the files added above happens here, after the archive is
                    // closed.
                    scanner.commit();
                } catch (IOException e) {
                    resetOverWriteValue();
                    Log.e("UnZip", "unZip() java.io.IOException e="+e);
                    e.printStackTrace();
                    if(null != mFilePreViewActivity && isFilePreViewActivityTaskTop()) {
                        mFilePreViewActivity.unZipShowResult(zipPath,2,dstPath);
                    } else if(mBaseActivity != null) {
                        mBaseActivity.unZipShowResult(zipPath,2,dstPath);
                    }
                    scanner.commit();
                } catch (Exception e) {
                    resetOverWriteValue();
                    e.printStackTrace();
                } finally {
                    // Runs on every exit, so the "all" choices never carry over into the next
                    // call.
                    resetOverWriteValue();
                    if ( mWakeLock != null) {
                        mWakeLock.release();
                        mWakeLock = null;
                    }
                    Log.e("UnZip", "unZip() finally &&& ");
                    if ( pool != null) {
                        pool.shutdown();
                        pool = null;
                    }
                }

            }
        });
    }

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
                    dialog.dismiss();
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
     * Both paths are made canonical first, so ".." segments and symbolic links cannot take an
     * entry outside dstPath unnoticed. If either lookup throws IOException, the whole extraction
     * stops and result 2 is reported.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (targetPath.equals(basePath)) {
            return true;
        }
        // The separator is added so that a sibling directory sharing a name prefix is rejected.
        // With base "/sdcard/out", "/sdcard/output/x" fails and "/sdcard/out/x" passes.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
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

    /**
     * Unzip a 7z file by commons-compress to a specified path
     *
     * @param zipFile,
     *            Is the path to the Unzip file
     * @param destDir,
     *            is to unzip the destination directory
     */
    public void unZip7zFile(final String zipFile, final String destDir) {
        // Clear any earlier cancel request so it does not stop this new run.
        setBreak(false);
        if (pool == null) {
            // The pool is shut down and nulled in the task's finally block, so each call after a
            // finished run builds a fresh one.
            setPool(new ThreadPoolExecutor(8, 8, 10, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(), new MyThreadFactory("unZip7zFileThread")));
        }
        if (mPm == null) {
            setPowerManager((PowerManager) FileMgrAppImpl.getAppContext().getSystemService(Context.POWER_SERVICE));
        }
        Runnable unzipFilesThread = new Runnable() {
            @Override
            public void run() {
                if (mMediadbHelp == null) {
                    mMediadbHelp = new MediaDbHelper(mBaseActivity);
                }
                Log.d("UnZip", "unZip() zip file:" + zipFile + ", dst path:" + destDir);
                // A partial wake lock keeps the CPU running while the screen is off. It is
                // released in the finally block on every exit path.
                mWakeLock = mPm.newWakeLock(android.os.PowerManager.PARTIAL_WAKE_LOCK, "UnZip");
                mWakeLock.acquire();
                byte cache[] = new byte[CACHE_SIZE];
                MediaScanner mediaScanner = new MediaScanner(FileMgrAppImpl.getAppContext());
                String fileZipName;
                // Progress and results go to the preview activity only while its task is on top;
                // otherwise they go to mBaseActivity, if set.
                if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                    mFilePreViewActivity.unZipUpdateProgress(0, 0, null);
                } else if (mBaseActivity != null) {
                    mBaseActivity.unZipUpdateProgress(0, 0, null);
                }
                try {
                    String fileName = FileUtils.getSecurePath(zipFile);
                    String destPath = null;
                    File file = new File(fileName);
                    SevenZFile sevenZFile = new SevenZFile(file);
                    // The entry list is read through reflection on the private "archive" and
                    // "files" fields so every size can be summed before extracting. If either
                    // field name is absent, the exception is caught below and reported with result
                    // 2.
                    Field privateFieldf1 = sevenZFile.getClass().getDeclaredField("archive");
                    privateFieldf1.setAccessible(true);
                    Object object = privateFieldf1.get(sevenZFile);
                    Field privateFieldf2 = privateFieldf1.get(sevenZFile).getClass()
                            .getDeclaredField("files");
                    privateFieldf2.setAccessible(true);
                    SevenZArchiveEntry[] files = (SevenZArchiveEntry[]) privateFieldf2
                            .get(object);
                    long fileZipSize = 0;
                    long sizeTotal = 0;
                    // sizeTotal is the sum of all uncompressed entry sizes. Example: entries of 3
                    // MB and 5 MB give 8 MB as the progress denominator.
                    for (int i = 0; i < files.length; i++) {
                        sizeTotal += files[i].getSize();
                    }
                    SevenZArchiveEntry entry = sevenZFile.getNextEntry();
                    while (entry != null) {
                        // Cancellation is checked before each entry. Files already written are
                        // kept and handed to the media scanner.
                        if (mIsBreak) {
                            Log.e("UnZip", "unZip:run() should break!");
                            mediaScanner.commit();
                            break;
                        }
                        fileZipName = entry.getName();
                        // The entry name comes from the archive. Its resolved path must stay under
                        // destDir, or the whole extraction fails with result 2.
                        destPath = FileUtils.getSecurePath(destDir + File.separator
                                + fileZipName);
                        if (!isInsideDir(destDir, destPath)) {
                            throw new IOException("Entry is outside of the target dir: " + fileZipName);
                        }
                        if (!entry.isDirectory()) {
                            // Parent directory of the output file. Entries may arrive without a
                            // separate directory entry, so it is created here.
                            String fileDir = FileUtils.getSecurePath(destPath.substring(0,
                                            destPath.lastIndexOf(File.separator)));
                            File fileDirFile = new File(fileDir);
                            if (!fileDirFile.exists()) {
                                if (fileDirFile.mkdirs()) {
                                    Log.w("UnZip", "fileDirFile.mkdirs();;");
                                }
                            }
                            // Only the display name is shortened, by dropping the first path
                            // segment. Example: "a/b/c.txt" shows as "b/c.txt". destPath is
                            // unchanged.
                            if (fileZipName.contains(File.separator)) {
                                fileZipName = fileZipName.substring(fileZipName.indexOf(File.separator)+1);
                            }
                            File f = new File(destPath);
                            // From here on, the path returned by duplicateRename is the one
                            // written, deleted on cancel and scanned.
                            destPath = duplicateRename(f);
                            FileOutputStream out = new FileOutputStream(destPath);
                            BufferedOutputStream bos = new BufferedOutputStream(out);
                            int nNumber;
                            // sevenZFile.read returns data of the current entry only, and -1 at
                            // its end.
                            nNumber = sevenZFile.read(cache);
                            while (nNumber != -1) {
                                if (mIsBreak) {
                                    Log.e("UnZip", "unZip:run() should break unzip one file!");
                                    break;
                                }
                                // fileZipSize accumulates across all entries, so progress is
                                // overall bytes rather than per-file bytes.
                                fileZipSize += nNumber;
                                bos.write(cache, 0, nNumber);
                                if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                    mFilePreViewActivity.unZipUpdateProgress(fileZipSize, sizeTotal, fileZipName);
                                } else if (mBaseActivity != null) {
                                    mBaseActivity.unZipUpdateProgress(fileZipSize, sizeTotal, fileZipName);
                                }
                                nNumber = sevenZFile.read(cache);
                            }
                            bos.close();
                            // On cancel, the partly written file is removed so no truncated output
                            // remains, and the files scanned so far are committed.
                            if (mIsBreak) {
                                Log.e("UnZip", "unZip:run() should break unzip one file end!");
                                File fileF = new File(destPath);
                                if (fileF.exists()) {
                                    if (fileF.delete()) {
                                        Log.w("UnZip", "fbreak.delete();;;");
                                    }
                                }
                                mediaScanner.commit();
                            } else {
                                mediaScanner.add(new File(destPath));
                            }
                        } else {
                            File decompressDirFile = new File(destPath);
                            if (!decompressDirFile.exists()) {
                                if (decompressDirFile.mkdirs()) {
                                    Log.w("UnZip", "decompressDirFile.mkdirs();");
                                }
                            }
                        }
                        entry = sevenZFile.getNextEntry();
                    }
                    sevenZFile.close();
                    // A success result is sent only when the loop was not cancelled. On cancel, no
                    // result is shown.
                    if (!mIsBreak) {
                        if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                            mFilePreViewActivity.unZipShowResult(zipFile, 0, destDir);
                        } else if (mBaseActivity != null) {
                            mBaseActivity.unZipShowResult(zipFile, 0, destDir);
                        }
                    }
                    mediaScanner.commit();
                } catch (PasswordRequiredException e) {
                    if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                        mFilePreViewActivity.unZipShowResult(zipFile, 2, destDir);
                    } else if (mBaseActivity != null) {
                        mBaseActivity.unZipShowResult(zipFile, 2, destDir);
                    }
                    e.printStackTrace();
                } catch (Exception e) {
                    if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                        mFilePreViewActivity.unZipShowResult(zipFile, 2, destDir);
                    } else if (mBaseActivity != null) {
                        mBaseActivity.unZipShowResult(zipFile, 2, destDir);
                    }
                    mediaScanner.commit();
                } finally {
                    // Runs after success, cancel or failure, so the wake lock is never held past
                    // the task and the pool is closed after its single job.
                    if (mWakeLock != null) {
                        mWakeLock.release();
                        mWakeLock = null;
                    }
                    if (pool != null) {
                        pool.shutdown();
                        pool = null;
                    }
                }
            }
        };
        pool.submit(unzipFilesThread);
    }

    /**
     * Decompress the specified folder of the 7z file to the specified directory
     *
     * @param zipFile , Is the path to the Unzip file
     * @param destDir , is to unzip the destination directory
     * @param selectedFile,
     *            Is the list of selected entries to decompress
     */
    public void unZip7zFile(final String zipFile, final String destDir, final List<Map<String, ?>> selectedFile) {
        // The selected entry names are resolved on the calling thread before the task is queued.
        ArrayList<String> entryNames = get7zSelectedEntryName(zipFile, selectedFile, null);
        // Clear any earlier cancel request so it does not stop this new run.
        setBreak(false);
        if (pool == null) {
            setPool(new ThreadPoolExecutor(8, 8, 10, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(), new MyThreadFactory("unZip7zFileThread")));
        }
        if (mPm == null) {
            setPowerManager((PowerManager) FileMgrAppImpl.getAppContext().getSystemService(Context.POWER_SERVICE));
        }
        Runnable unzipFilesThread = new Runnable() {
            @Override
            public void run() {
                if (mMediadbHelp == null) {
                    mMediadbHelp = new MediaDbHelper(mBaseActivity);
                }
                Log.d("UnZip", "unZip() zip file:" + zipFile + ", dst path:" + destDir);
                // A partial wake lock keeps the CPU running while the screen is off. It is
                // released in the finally block on every exit path.
                mWakeLock = mPm.newWakeLock(android.os.PowerManager.PARTIAL_WAKE_LOCK, "UnZip");
                mWakeLock.acquire();
                byte cache[] = new byte[CACHE_SIZE];
                MediaScanner mediaScanner = new MediaScanner(FileMgrAppImpl.getAppContext());
                // Progress and results go to the preview activity only while its task is on top;
                // otherwise they go to mBaseActivity, if set.
                if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                    mFilePreViewActivity.unZipUpdateProgress(0, 0, null);
                } else if (mBaseActivity != null) {
                    mBaseActivity.unZipUpdateProgress(0, 0, null);
                }
                try {
                    String fileName = FileUtils.getSecurePath(zipFile);
                    String destPath = null;
                    File file = new File(fileName);
                    SevenZFile sevenZFile = new SevenZFile(file);
                    String fileZipName1;

                    Field privateFieldf1 = sevenZFile.getClass().getDeclaredField("archive");
                    privateFieldf1.setAccessible(true);
                    Object f1 = privateFieldf1.get(sevenZFile);
                    Field privateFieldf2 = privateFieldf1.get(sevenZFile).getClass()
                            .getDeclaredField("files");
                    privateFieldf2.setAccessible(true);
                    SevenZArchiveEntry[] files = (SevenZArchiveEntry[]) privateFieldf2
                            .get(f1);
                    long fileZipSize = 0;
                    // The denominator covers only the selected entries, so progress reaches the
                    // total once they are all written.
                    long sizeTotal = get7zFileSize(zipFile, null, selectedFile);

                    SevenZArchiveEntry entry = sevenZFile.getNextEntry();
                    // Every entry is still stepped through because the archive is read
                    // sequentially. Entries not in entryNames are passed over without writing.
                    while (entry != null) {
                        if (mIsBreak) {
                            Log.e("UnZip", "unZip:run() should break!");
                            mediaScanner.commit();
                            break;
                        }
                        fileZipName1 = entry.getName();
                        boolean saveFile = false;
                        // Matching is by exact entry name. A selected directory only creates its
                        // own folder; its children must also be in entryNames to be written.
                        saveFile = entryNames.contains(fileZipName1);
                        if (saveFile) {
                            // The entry name comes from the archive. Its resolved path must stay
                            // under destDir, or the whole extraction fails with result 2.
                            destPath = FileUtils.getSecurePath(destDir + File.separator
                                    + fileZipName1);
                            if (!isInsideDir(destDir, destPath)) {
                                throw new IOException("Entry is outside of the target dir: " + fileZipName1);
                            }
                            if (!entry.isDirectory()) {
                                String fileDir = FileUtils.getSecurePath(destPath.substring(0,
                                                destPath.lastIndexOf(File.separator)));
                                File fileDirFile = new File(fileDir);
                                if (!fileDirFile.exists()) {
                                    if (fileDirFile.mkdirs()) {
                                        Log.w("UnZip", "fileDirFile.mkdirs();;");
                                    }
                                }
                                // Only the display name is shortened, by dropping the first path
                                // segment. destPath is unchanged.
                                if (fileZipName1.contains(File.separator)) {
                                    fileZipName1 = fileZipName1
                                            .substring(fileZipName1
                                            .indexOf(File.separator) + 1);
                                }
                                File f = new File(destPath); 
                                // From here on, the path returned by duplicateRename is the one
                                // written, deleted on cancel and scanned.
                                destPath = duplicateRename(f);
                                FileOutputStream out = new FileOutputStream(destPath);
                                BufferedOutputStream bos = new BufferedOutputStream(out);
                                int nNumber = sevenZFile.read(cache);
                                Log.d("UnZip", "zip run: readCount = " + nNumber);
                                while (nNumber != -1) {
                                    if (mIsBreak) {
                                        Log.e("UnZip", "unZip:run() should break unzip one file!");
                                        break;
                                    }
                                    // fileZipSize accumulates across all selected entries, so
                                    // progress is overall bytes rather than per-file bytes.
                                    fileZipSize += nNumber;
                                    bos.write(cache, 0, nNumber);
                                    if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                        mFilePreViewActivity.unZipUpdateProgress(fileZipSize, sizeTotal, fileZipName1);
                                    } else if (mBaseActivity != null) {
                                        mBaseActivity.unZipUpdateProgress(fileZipSize, sizeTotal, fileZipName1);
                                    }
                                    nNumber = sevenZFile.read(cache);
                                }
                                bos.close();
                                // On cancel, the partly written file is removed and the files
                                // scanned so far are committed.
                                if (mIsBreak) {
                                    Log.e("UnZip", "unZip:run() should break unzip one file end!");
                                    File fileF = new File(destPath);
                                    if (fileF.exists()) {
                                        if (fileF.delete()) {
                                            Log.w("UnZip", "fbreak.delete();;;");
                                        }
                                    }
                                    mediaScanner.commit();
                                } else {
                                    mediaScanner.add(new File(destPath));
                                }
                            } else {

                                File decompressDirFile = new File(destPath);
                                if (!decompressDirFile.exists()) {
                                    if (decompressDirFile.mkdirs()) {
                                        Log.w("UnZip", "decompressDirFile.mkdirs();");
                                    }
                                }
                            }
                        }
                        entry = sevenZFile.getNextEntry();
                    }
                    sevenZFile.close();
                    if (!mIsBreak) {
                        if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                            mFilePreViewActivity.unZipShowResult(zipFile, 0, destDir);
                        } else if (mBaseActivity != null) {
                            mBaseActivity.unZipShowResult(zipFile, 0, destDir);
                        }
                    }
                    mediaScanner.commit();
                } catch (PasswordRequiredException e) {
                    if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                        mFilePreViewActivity.unZipShowResult(zipFile, 2, destDir);
                    } else if (mBaseActivity != null) {
                        mBaseActivity.unZipShowResult(zipFile, 2, destDir);
                    }
                    e.printStackTrace();
                } catch (Exception e) {
                    if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                        mFilePreViewActivity.unZipShowResult(zipFile, 2, destDir);
                    } else if (mBaseActivity != null) {
                        mBaseActivity.unZipShowResult(zipFile, 2, destDir);
                    }
                    mediaScanner.commit();
                } finally {
                    // Runs after success, cancel or failure, so the wake lock is never held past
                    // the task and the pool is closed after its single job.
                    if (mWakeLock != null) {
                        mWakeLock.release();
                        mWakeLock = null;
                    }
                    if (pool != null) {
                        pool.shutdown();
                        pool = null;
                    }
                }
            }
        };
        pool.submit(unzipFilesThread);
    }

    public void unZip7zFile(final String zipPath, final String dstPath, final List<Map<String, ?>> mSelectedFile, final String password) {
        // The selected names are worked out on the calling thread before the task is queued. Only
        // entries whose names appear in this list are written.
        final ArrayList<String> selectedEntryName = get7zSelectedEntryName(zipPath,mSelectedFile,password);
        setBreak(false);
        if (pool == null) {
            setPool(new ThreadPoolExecutor(8, // core thread pool size
                    8, // maximum thread pool size
                    10L, // keep-alive time for idle threads
                    TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(),
                    new MyThreadFactory("unZip7zFileThread")));
        }
        if(mPm == null){
            setPowerManager((PowerManager) FileMgrAppImpl.getAppContext().getSystemService(
                    Context.POWER_SERVICE));
        }
        pool.submit(new Runnable() {

            public void run(){
                long readLen = 0;
                long totalLen = 0;
                if(mMediadbHelp == null) {
                    mMediadbHelp =new MediaDbHelper(mBaseActivity);
                }
                Log.d("UnZip", "unZip() zip file:" + zipPath+ ", dst path:" + dstPath);
                // The partial wake lock keeps the CPU running while extracting with the screen
                // off. It is taken inside the task, so it is held only while the task runs.
                mWakeLock = mPm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UnZip");
                mWakeLock.acquire();
                byte[] buffer = new byte[CACHE_SIZE];
                final MediaScanner mediaScanner = new MediaScanner(
                        FileMgrAppImpl.getAppContext());
                // Progress goes to the preview screen only while its task is on top. Otherwise it
                // goes to the base activity, if one is set.
                if( mFilePreViewActivity != null &&
                        isFilePreViewActivityTaskTop()){
                    mFilePreViewActivity.unZipUpdateProgress(0,0,null);
                } else if(mBaseActivity != null) {
                    mBaseActivity.unZipUpdateProgress(0,0,null);
                }
                try {
                    String secureZipPath = FileUtils.getSecurePath(zipPath);
                    SevenZFile sevenZFile = new SevenZFile(new File(secureZipPath), password.toCharArray());
                    Field isa = sevenZFile.getClass().getDeclaredField("archive");
                    isa.setAccessible(true);
                    Object aObj = isa.get(sevenZFile);
                    Field files = isa.get(sevenZFile).getClass().getDeclaredField("files");
                    files.setAccessible(true);
                    SevenZArchiveEntry[] entries = (SevenZArchiveEntry[]) files.get(aObj);
                    totalLen = get7zFileSize(zipPath, password, mSelectedFile);
                    SevenZArchiveEntry entry = sevenZFile.getNextEntry();
                    while (entry != null) {
                        // Cancellation is checked before each entry and again after each buffer
                        // read, so a stop waits at most one read of up to CACHE_SIZE bytes.
                        if (mIsBreak == true) {
                            Log.e("UnZip", "unZip:run() should break!");
                            mediaScanner.commit();
                            break;
                        }
                        String zipFileName = entry.getName();
                        boolean isZipfileSelect = false;
                        isZipfileSelect = selectedEntryName.contains(zipFileName);

                        if (isZipfileSelect) {
                            String destFileStr = dstPath + File.separator + zipFileName;
                            // Entry names come from the archive and may hold ".." segments. Any
                            // entry that would resolve outside dstPath is skipped before a
                            // directory or file is created for it.
                            if (!isInsideDir(dstPath + File.separator, destFileStr)) {
                                Log.w("UnZip", "skip entry outside dst path: " + zipFileName);
                                entry = sevenZFile.getNextEntry();
                                continue;
                            }
                            destFileStr = FileUtils.getSecurePath(destFileStr);
                            if (entry.isDirectory()) {
                                File decompressDirFile = new File(destFileStr);
                                if (!decompressDirFile.exists()) {
                                    if (decompressDirFile.mkdirs()) {
                                        Log.w("UnZip",
                                                "decompressDirFile.mkdirs();");
                                    }
                                }
                                entry = sevenZFile.getNextEntry();
                                continue;
                            }

                            // Get one zip file entry and write the entry data
                            // into one file.
                            String fileDirStr = FileUtils.getSecurePath(destFileStr.substring(0, destFileStr.lastIndexOf(File.separator)));
                            File fileDirFile = new File(fileDirStr);
                            if (!fileDirFile.exists()) {
                                if (fileDirFile.mkdirs()) {
                                    Log.w("UnZip", "fileDirFile.mkdirs();;");
                                }
                            }
                            // Only the part after the first separator is shown in the progress.
                            if (zipFileName.contains(File.separator)) {
                                zipFileName = zipFileName.substring(zipFileName
                                        .indexOf(File.separator) + 1);
                            }

                            File file = new File(destFileStr);
                            // From here on the file is written to the path returned by
                            // duplicateRename. Later steps (partial delete, media scan) must use
                            // destFileStr, not file.
                            destFileStr = duplicateRename(file);

                            FileOutputStream fos = new FileOutputStream(
                                    destFileStr);
                            BufferedOutputStream bos = new BufferedOutputStream(fos);
                            int readCount = sevenZFile.read(buffer);
                            Log.d("UnZip", "zip run: readCount = " + readCount);
                            while (readCount != -1) {
                                if (mIsBreak == true) {
                                    Log.e("UnZip",
                                            "unZip:run() should break unzip one file!");
                                    break;
                                }
                                // readLen is never reset between entries and totalLen covers all
                                // selected entries, so progress is reported for the whole
                                // extraction, not per file.
                                readLen += readCount;

                                bos.write(buffer, 0, readCount);

                                if( mFilePreViewActivity != null &&
                                        isFilePreViewActivityTaskTop()){
                                    mFilePreViewActivity.unZipUpdateProgress(readLen,
                                            totalLen,zipFileName);
                                }else if(mBaseActivity != null) {
                                    mBaseActivity.unZipUpdateProgress(readLen,
                                            totalLen,zipFileName);
                                }
                                readCount = sevenZFile.read(buffer);
                            }
                            bos.close();

                            // On cancel the partly written file is deleted and not scanned. The
                            // continue leads back to the check at the loop head, which commits the
                            // scanner and leaves the loop.
                            if (mIsBreak == true) {
                                Log.e("UnZip",
                                        "unZip:run() should break unzip one file end!");
                                final File fbreak = new File(
                                        destFileStr);
                                if (fbreak.exists()) {
                                    if (fbreak.delete()) {
                                        Log.w("UnZip", "fbreak.delete();;;");
                                    }
                                }
                                mediaScanner.commit();
                                entry = sevenZFile.getNextEntry();
                                continue;
                            }

                            // Only fully written files are queued for the media scanner, which is
                            // committed once at the end or on break or error.
                            mediaScanner.add(new File(destFileStr));
                        }
                        entry = sevenZFile.getNextEntry();
                    }


                    sevenZFile.close();
                    // A cancelled run shows no result. A completed run reports status 0, and the
                    // generic catch reports status 2.
                    if (!mIsBreak) {
                        if( mFilePreViewActivity != null &&
                                isFilePreViewActivityTaskTop()){
                            mFilePreViewActivity.unZipShowResult(zipPath,
                                    0,dstPath);
                        }else if(mBaseActivity != null) {
                            mBaseActivity.unZipShowResult(zipPath,
                                    0,dstPath);
                        }
                    }
                    mediaScanner.commit();
                } catch (PasswordRequiredException e) {
                    e.printStackTrace();
                }catch (Exception e) {
                    if( mFilePreViewActivity != null &&
                            isFilePreViewActivityTaskTop()){
                        mFilePreViewActivity.unZipShowResult(zipPath,
                                2,dstPath);
                    }else if(mBaseActivity != null) {
                        mBaseActivity.unZipShowResult(zipPath, 2,dstPath);
                    }
                    mediaScanner.commit();
                } finally {
                    if (mWakeLock != null) {
                        mWakeLock.release();
                        mWakeLock = null;
                    }
                    // The pool is shut down and cleared after every run, so the next call to
                    // unZip7zFile builds a new one.
                    if (pool != null) {
                        pool.shutdown();
                        pool = null;
                    }
                }

            }

        });
    }

    private boolean deleteRecursiveFile(File file) {
        if(mMediadbHelp == null)
            mMediadbHelp = new MediaDbHelper(mBaseActivity);
        // Media database entries are removed only when the delete on disk reports success.
        if (file.isFile()) {
            final String filePath = file.getAbsolutePath();
            try {
                if(FileOptionUtils.delete(filePath)) {
                    mMediadbHelp.remove(filePath);
                    return true;
                }
                Log.v("UnZip", "delete failed file:"+ file.getAbsolutePath());
                return false;
            } catch (Exception e) {
                Log.e("UnZip", "close file failed! e= " + e.toString());
                e.printStackTrace();
                return true;
            }
        } else if (file.isDirectory()) {
            Log.d("UnZip", "prepare file for delete: length = "+file.length()+",exists = "+file.exists());
            try {
                // Children are deleted first because a directory is removed only after its
                // contents are gone. listFiles returns null when the directory cannot be read.
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        deleteRecursiveFile(f);
                    }
                }
            } catch (Exception e) {
                Log.e("UnZip", "prepare file for delete failed! e= " + e.toString());
                e.printStackTrace();
            }

            Log.v("UnZip", "file.name = " + file.getAbsolutePath());
            try {
                final String dirPath = file.getAbsolutePath();
                if(FileOptionUtils.delete(dirPath)){
                    mMediadbHelp.remove(dirPath);
                    return true;
                }
                Log.v("UnZip", "delete failed dir file:"+ file.getAbsolutePath());
                return false;
            } catch (Exception e) {
                Log.e("UnZip", "close file failed! e= " + e.toString());
                e.printStackTrace();
                return true;
            }
        }else{
            final String filePath = file.getAbsolutePath();
            try {
                if(FileOptionUtils.delete(filePath)){
                    mMediadbHelp.remove(filePath);
                    return true;
                }else{
                    Log.v("UnZip", "delete failed file:"+file.getAbsolutePath());
                    return false;
                }
            } catch (Exception e) {
                Log.e("UnZip", "close file failed! e= " + e.toString());
                e.printStackTrace();
                return true;
            }
        }

    }
	
	/**
	 * @param zipPath
	 *            this parameter is file path string for zip
	 * @param dstPath
	 *            the directory the entries are extracted into
	 * @param overWriteAll
	 *            overwrite every existing file
	 * @param renameAll
	 *            rename every extracted file that already exists
	 * @param dlgCancel
	 *            the conflict dialog was cancelled
	 */
	public void unZip7zFile(final String zipPath, final String dstPath,boolean overWriteAll, boolean renameAll,boolean dlgCancel) {
		// Clears a stop request left from an earlier extraction before starting.
		setBreak(false);
		if (pool == null) {
			// Eight threads over an unbounded queue, so submissions are never rejected. Each task
			// shuts the pool down when it finishes, and the next call builds a new one.
			setPool(new ThreadPoolExecutor(8, 8, 10, TimeUnit.SECONDS,
					new LinkedBlockingDeque<Runnable>(),
					new MyThreadFactory("unZip7zFileThread")));
		}
		if (mPm == null) {
			setPowerManager((PowerManager) FileMgrAppImpl.getAppContext()
					.getSystemService(Context.POWER_SERVICE));
		}
		setAllOverWrite(overWriteAll);
		setAllRename(renameAll);
		setdlgCancel(dlgCancel);
		
		pool.submit(new Runnable() {
			boolean isOnlyFolder = false;

			@Override
			public void run() {
				Log.d("UnZip","unZip() zip file:" + zipPath + ", dst path:" + dstPath);
				
				// A partial wake lock keeps the CPU running with the screen off. It is released in
				// finally.
				mWakeLock = mPm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"UnZip");
				mWakeLock.acquire();
				MediaScanner scanner = new MediaScanner(FileMgrAppImpl.getAppContext());
				try {
					byte[] buf = new byte[CACHE_SIZE];
					String srcPath = FileUtils.getSecurePath(zipPath);
					SevenZFile sevenFile = new SevenZFile(new File(srcPath));
					// read the entry list through reflection to get the total size up front
					Field archive_field = sevenFile.getClass().getDeclaredField("archive");
					archive_field.setAccessible(true);
					Object archive_object = archive_field.get(sevenFile);
					Field files_field = archive_field.get(sevenFile).getClass().getDeclaredField("files");
					files_field.setAccessible(true);
					SevenZArchiveEntry[] sevenZArchiveEntries = (SevenZArchiveEntry[]) files_field.get(archive_object);
					int length = sevenZArchiveEntries.length;
					boolean unZipFile = false;
					long fileLength = 0;
					long current = 0;
					// Progress total: entries of 3 MB and 5 MB give 8 MB. Entries skipped as
					// outside dstPath never add to current, so progress can end below this total.
					for (int i = 0; i < length; i++) {
						fileLength += sevenZArchiveEntries[i].getSize();
					}

					SevenZArchiveEntry entry = null;
					entry = sevenFile.getNextEntry();
					while (entry != null) {
						if(!mIsBreak){
							
							String entryName = entry.getName();
							String fileName = FileUtils.getSecurePath(dstPath + File.separator + entryName);
							if (!isInsideDir(dstPath, fileName)) {
								Log.w("UnZip", "unZip:run() skip entry outside dst path:" + entryName);
								entry = sevenFile.getNextEntry();
								continue;
							}
							if (entry.isDirectory()) {
								File fileDirFile = new File(fileName);
								if (!fileDirFile.exists()) {
									if (fileDirFile.mkdirs()) {
										Log.w("UnZip", "fileDirFile.mkdirs()");
									}
								}
								entry = sevenFile.getNextEntry();
								continue;
							}
							
							// Creates the parent folder for file entries, since archives may omit
							// directory entries.
							String dirPaths = FileUtils.getSecurePath(fileName.substring(0, fileName.lastIndexOf(File.separator)));
							File fileDirFile = new File(dirPaths);
							if (!fileDirFile.exists()) {
								if (fileDirFile.mkdirs()) {
									Log.w("UnZip", "fileDirFile.mkdirs()");
								}
							}
							// Only the progress label changes here: "a/b/c.txt" shows as
							// "b/c.txt". The output path in fileName was built before this.
							if(entryName.contains(File.separator)){
								entryName = entryName.substring(entryName.indexOf(File.separator)+1);
							}
							File mFile = new File(fileName);
							if (mFile.exists()) {
								// An "all" choice already decides this file, so no dialog is
								// shown.
								if(mAllOverWrite || mAllRename) {
								} else {
									// ask the user what to do and wait for the answer
									Message msg = new Message();
									// The dialog and progress go to the preview activity only
									// while its task is on top. Otherwise they go to the base
									// activity.
									if(null != mFilePreViewActivity && isFilePreViewActivityTaskTop()){
										msg = filePreviewHandler.obtainMessage(0, fileName);
									}else{
										msg = handler.obtainMessage(0, fileName);
									}
									msg.sendToTarget();
									// The flag is raised after the message is sent. The loop then
									// blocks this worker thread, polling every 5 ms, until
									// receivedMsg is cleared with the user's answer.
									setReceivedMsg(true);
									while (receivedMsg){
										Thread.sleep(5);
									}
								}
							} else {
								// A new file gets the opposite of the "all" flags. With neither
								// flag set, mThisOverWrite is true, so the new file takes the
								// plain write branch below rather than the rename one.
								setThisOverWrite(!mAllOverWrite);
								setThisRename(!mAllRename);
							}
							long fileSize = entry.getSize();
							// With overwrite-all and a cancelled dialog, an existing file of the
							// same size is kept and counted as done. Any other file is written
							// over.
							if ((mAllOverWrite && mdlgCancel)) {
								if (mFile.exists() && mFile.length() == fileSize) {
									Log.w("UnZip", "unZipAllCancel:run() file is exists:" + fileName);
									isOnlyFolder = true;
									current += fileSize;
									if (null != mFilePreViewActivity && isFilePreViewActivityTaskTop()) {
										mFilePreViewActivity.unZipUpdateProgress(current, fileLength, entryName);
									} else if (mBaseActivity != null) {
										mBaseActivity.unZipUpdateProgress(current, fileLength, entryName);
									}
								} else {
									FileOutputStream fos = new FileOutputStream(fileName);
									BufferedOutputStream bos = new BufferedOutputStream(fos);
									int readSize = 0;
									readSize = sevenFile.read(buf);
									while (readSize != -1) {
										if(!mIsBreak){
											current += readSize;
											bos.write(buf, 0, readSize);
											if (null != mFilePreViewActivity && isFilePreViewActivityTaskTop()) {
												mFilePreViewActivity.unZipUpdateProgress(current, fileLength, entryName);
											} else if (mBaseActivity != null) {
												mBaseActivity.unZipUpdateProgress(current, fileLength, entryName);
											}
											readSize = sevenFile.read(buf);
										} else {
											Log.e("UnZip", "unZipAllCancel:run() should break unzip one file!");
											break;	
										}
									}
									bos.close();
									// An interrupted entry leaves a partial file. It is deleted
									// rather than handed to the scanner.
									if(mIsBreak){
										Log.e("UnZip", "unZipAllCancel:run() should break unzip one file end!");
										File fbreak = new File(fileName);
										if(fbreak.exists()){
											if(fbreak.delete()){
												Log.w("UnZip", "fbreak.delete()");
											}
										}
										scanner.commit();
									} else {
										scanner.add(new File(fileName));
									}
									unZipFile = true;
								}
							}else if (mAllOverWrite || mThisOverWrite  && !mdlgCancel){
								Log.e("UnZip", "Unzip or OverWrite");
								FileOutputStream fos = new FileOutputStream(fileName);
								BufferedOutputStream bos = new BufferedOutputStream(fos);
								int readSize = 0;
								readSize = sevenFile.read(buf);
								while (readSize != -1) {
									if(!mIsBreak){
										current += readSize;
										bos.write(buf, 0, readSize);
										if (null != mFilePreViewActivity && isFilePreViewActivityTaskTop()) {
											mFilePreViewActivity.unZipUpdateProgress(current, fileLength, entryName);
										} else if (mBaseActivity != null) {
											mBaseActivity.unZipUpdateProgress(current, fileLength, entryName);
										}
										readSize = sevenFile.read(buf);
									} else {
										Log.e("UnZip", "unZip:run() should break unzip one file!");
										break;
									}
								}
								bos.close();
								if(mIsBreak){
									Log.e("UnZip", "unZip:run() should break unzip one file end!");
									File fbreak = new File(fileName);
									if(fbreak.exists()){
										if(fbreak.delete()){
											Log.w("UnZip", "fbreak.delete() 0");
										}
									}
									scanner.commit();
								} else {
									scanner.add(new File(fileName));
								}
								unZipFile = true;
							} else {
								if((mAllRename || mThisRename) && !mdlgCancel){
									Log.e("UnZip", "Unzip or Rename");
									fileName = FileUtils.getSecurePath(differentDirRename(fileName));
									FileOutputStream fos = new FileOutputStream(fileName);
									BufferedOutputStream bos = new BufferedOutputStream(fos);
									int readSize = 0;
									readSize = sevenFile.read(buf);
									while (readSize != -1) {
										if(!mIsBreak){
											current += readSize;
											bos.write(buf, 0, readSize);
											if (null != mFilePreViewActivity && isFilePreViewActivityTaskTop()) {
												mFilePreViewActivity.unZipUpdateProgress(current, fileLength, entryName);
											} else if (mBaseActivity != null) {
												mBaseActivity.unZipUpdateProgress(current, fileLength, entryName);
											}
											readSize = sevenFile.read(buf);
										} else {
											Log.e("UnZip", "unZip:run() should break unzip one file!");
											break;
										}
									}
									bos.close();
									if(mIsBreak){
										Log.e("UnZip", "unZip:run() should break unzip one file end!");
										File fbreak = new File(fileName);
										if(fbreak.exists()){
											if(fbreak.delete()){
												Log.w("UnZip", "fbreak.delete() 0");
											}
										}
										scanner.commit();
									} else {
										scanner.add(new File(fileName));
									}
									unZipFile = true;
								} else if (mFile.exists() && mFile.length() == fileSize && !mAllOverWrite && !mAllRename) {												
									Log.w("UnZip", "unZip:run() file is exists:" + fileName);
									current += fileSize;
									if (null != mFilePreViewActivity && isFilePreViewActivityTaskTop()) {
										mFilePreViewActivity.unZipUpdateProgress(current, fileLength, entryName);
									} else if (mBaseActivity != null) {
										mBaseActivity.unZipUpdateProgress(current, fileLength, entryName);
									}
									isOnlyFolder = true;
								}
							}
							// A per-file answer applies to one entry only. It is cleared unless an
							// "all" choice stays in force.
							if (!mAllOverWrite ) {
								setThisOverWrite(false);
								setdlgCancel(false);
							}
							if (!mAllRename) {
								setThisRename(false);
								setdlgCancel(false);
							}
						} else {
							Log.e("UnZip", "unZip:run() should break!");								
							scanner.commit();
							break;
						}
						entry = sevenFile.getNextEntry();
					}
					sevenFile.close();
					if (!mIsBreak) {
						// Result 3 when entries were only skipped and none written. Otherwise
						// result 0. An IOException reports 2.
						if (isOnlyFolder && !unZipFile) {
							if(null != mFilePreViewActivity && isFilePreViewActivityTaskTop()){
								mFilePreViewActivity.unZipShowResult(zipPath,3,dstPath);
										 
							}else if (mBaseActivity != null) {
								mBaseActivity.unZipShowResult(zipPath,3,dstPath);
							}
						} else {
							if(null != mFilePreViewActivity && isFilePreViewActivityTaskTop()){
								mFilePreViewActivity.unZipShowResult(zipPath,0,dstPath);
										 
							}else if (mBaseActivity != null) {
								mBaseActivity.unZipShowResult(zipPath,0,dstPath);
							}
						}
					}
					scanner.commit();
					
				} catch (IOException e) {
					resetOverWriteValue();
					Log.e("UnZip", "unZip() java.io.IOException e=" + e);
					e.printStackTrace();
					if (null != mFilePreViewActivity && isFilePreViewActivityTaskTop()) {
						mFilePreViewActivity.unZipShowResult(zipPath,2,dstPath);
					} else if (mBaseActivity != null) {
						mBaseActivity.unZipShowResult(zipPath, 2, dstPath); 
					}
					scanner.commit();
				} catch (Exception e) {
					resetOverWriteValue();
					e.printStackTrace();
				} finally {
					// Runs on success and on failure, so the overwrite flags and the wake lock
					// never outlive the task.
					resetOverWriteValue();
					if(mWakeLock != null){
						mWakeLock.release();
						mWakeLock = null;
					}
					Log.e("UnZip", "unZip() finally &&& ");
					if(pool !=null){
						pool.shutdown();
						pool = null;
					}
					
				}
			
			}
		});
	}

    public void unZip7zFile(final String zipPath, final String dstPath,
                            final String password, final boolean AllOverWrite,
                            final boolean AllRename, final boolean dlgCancel) {
        // This clears a stop request left over from an earlier run. Without it, a new extraction
        // would stop at its first entry.
        setBreak(false);
        // The pool is set to null in the finally block after each run, so every call builds a new
        // pool.
        if (null == pool) {
            setPool(new ThreadPoolExecutor(8, 8, 10L, TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>(),
                    new MyThreadFactory("unZip7zFileThread")));
        }

        if (null == mPm) {
            setPowerManager((PowerManager) FileMgrAppImpl.getAppContext().getSystemService(
                    Context.POWER_SERVICE));
        }
        setAllOverWrite(AllOverWrite);
        setAllRename(AllRename);
        setdlgCancel(dlgCancel);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Log.d("UnZip", "unZip() zip file:" + zipPath + ", dst path:" + dstPath);
                // A partial wake lock keeps the CPU running while extracting with the screen off.
                // It is released in finally on every exit path.
                mWakeLock = mPm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UnZip");
                mWakeLock.acquire();
                long total=0;
                MediaScanner scanner = new MediaScanner(FileMgrAppImpl.getAppContext());
                {
                    BufferedOutputStream os = null;
                    SevenZFile sevenZFile = null;
                    try {
                        boolean isUnZipped = false;
                        boolean isShowExistFile = false;
                        // One 2 MiB buffer is allocated per run and reused for every entry.
                        byte[] buffer = new byte[CACHE_SIZE];

                        String securePath = FileUtils.getSecurePath(zipPath);
                        // A null password throws before any entry is read. That exception lands in
                        // the generic catch, which shows no result.
                        sevenZFile = new SevenZFile(new File(securePath), password.toCharArray());
                        SevenZArchiveEntry entry = null;
                        //get all file total size
                        Field archiveField = sevenZFile.getClass()
                                .getDeclaredField("archive");
                        archiveField.setAccessible(true);
                        Object archive = archiveField.get(sevenZFile);
                        Field getFile = archiveField.get(sevenZFile).getClass().getDeclaredField("files");
                        getFile.setAccessible(true);
                        SevenZArchiveEntry[] sevenZFiles = (SevenZArchiveEntry[]) getFile.get(archive);
                        for (int i = 0; i < sevenZFiles.length; i++) {
                            SevenZArchiveEntry e = sevenZFiles[i];
                            total += e.getSize();
                        }
                        long currPosition = 0;
                        while ((entry = sevenZFile.getNextEntry()) != null) {
                            if (mIsBreak) {
                                Log.e("UnZip", "unZip:run() should break!");
                                // Files added so far are still handed to the media scanner before
                                // the loop ends.
                                scanner.commit();
                                break;
                            }
                            String name = entry.getName();
                            final String fileDirPath = FileUtils.getSecurePath(dstPath + File.separator + name);
                            // An entry whose resolved path falls outside dstPath is skipped
                            // without counting its bytes, so progress then stays below total.
                            if (!isInsideDir(new File(dstPath), new File(fileDirPath))) {
                                Log.w("UnZip", "unZip:run() skip entry outside of dst path:" + name);
                                continue;
                            }
                            File fileDirFile = null;
                            if (entry.isDirectory()) {
                                fileDirFile = new File(fileDirPath);
                                if (!fileDirFile.exists() && fileDirFile.mkdirs()) {
                                    Log.w("UnZip", "fileDirFile.mkdirs()");
                                }
                                continue;
                            } else {
                                // The parent directory is the part of the target path before its
                                // last separator. It is created first so that FileOutputStream can
                                // open the file.
                                String fileFullPath = fileDirPath.substring(0, fileDirPath.lastIndexOf(File.separator));
                                fileFullPath = FileUtils.getSecurePath(fileFullPath);
                                fileDirFile = new File(fileFullPath);
                                if (!fileDirFile.exists() && fileDirFile.mkdirs()) {
                                    Log.w("UnZip", "fileDirFile.mkdirs()");
                                }
                            }

                            //ignore path
                            if (name.contains(File.separator)) {
                                name = name.substring(name.indexOf(File.separator) + 1);
                            }

                            File fbreak = new File(fileDirPath);
                            if (fbreak.exists()) {
                                if (!mAllOverWrite && !mAllRename) {
                                    Message m = new Message();
                                    if (null != mFilePreViewActivity
                                            && isFilePreViewActivityTaskTop()) {
                                        m = filePreviewHandler.obtainMessage(
                                                0, fileDirPath);
                                        m.sendToTarget();
                                    } else {
                                        m = handler.obtainMessage(0,
                                                fileDirPath);
                                        m.sendToTarget();
                                    }
                                    // The flag is raised only after the question has been posted.
                                    // This worker then polls every 5 ms until the flag is cleared.
                                    // The answer is expected to set the mThis and mAll flags that
                                    // the branches below read.
                                    setReceivedMsg(true); // the message has been sent,but not received
                                    while (receivedMsg) { // wait until the answer has been processed
                                        Thread.sleep(5);
                                    }
                                }
                            } else {
                                // A target that does not exist yet sets at least one per-file
                                // flag, so it is written by the overwrite branch. Overwrite is
                                // tested before rename, so when both flags are set the file is
                                // overwritten, not renamed.
                                setThisOverWrite(!mAllOverWrite);
                                setThisRename(!mAllRename);
                            }

                            long size_file = entry.getSize();
                            // With overwrite-all and dlgCancel both set, an existing file of the
                            // same length as the entry is kept untouched. Only a missing file, or
                            // one whose length differs, is rewritten.
                            if (mAllOverWrite && mdlgCancel){
                                //overwrite all files already exist

                                if ((!fbreak.exists() || fbreak.length() != size_file)) {
                                    os = new BufferedOutputStream(new FileOutputStream(fileDirPath));
                                    int len1;
                                    // read returns data of the current entry only and gives -1 at
                                    // that entry's end, so each loop copies exactly one file.
                                    while ((len1 = sevenZFile.read(buffer)) != -1) {
                                        if (mIsBreak) {
                                            Log.e("UnZip", "unZipAllCancel:run() should break unzip one file!");
                                            break;
                                        }
                                        currPosition += len1;
                                        os.write(buffer, 0, len1);
                                        // notify ui refresh
                                        if (null != mFilePreViewActivity
                                                && isFilePreViewActivityTaskTop()) {
                                            mFilePreViewActivity.unZipUpdateProgress(
                                                    currPosition, total, name);
                                        } else if (null != mBaseActivity) {
                                            mBaseActivity.unZipUpdateProgress(currPosition,
                                                    total, name);
                                        }
                                    }
                                    os.close();
                                    // A stop requested mid-file breaks only the copy loop. The
                                    // half-written file is deleted here, and the outer loop stops
                                    // when it checks mIsBreak at the next entry.
                                    if (mIsBreak) {
                                        Log.e("UnZip", "unZipAllCancel:run() should break unzip one file end!");
                                        if (fbreak.exists()) {
                                            if (fbreak.delete()) {
                                                Log.w("UnZip", "fbreak.delete()");
                                            }
                                        }
                                        scanner.commit();
                                    } else {
                                        File f = new File(fileDirPath);
                                        scanner.add(f);
                                    }
                                    isUnZipped = true;
                                } else {
                                    Log.w("UnZip", "unZipAllCancel:run() file is exists:" + fileDirPath);
                                    isShowExistFile = true;
                                    // Skipped bytes are still added to the position, so progress
                                    // can reach total even when files are not rewritten.
                                    currPosition += size_file;
                                    //notify ui refresh
                                    if (null != mFilePreViewActivity
                                            && isFilePreViewActivityTaskTop()) {
                                        mFilePreViewActivity.unZipUpdateProgress(currPosition,
                                                total, name);
                                    } else if (null != mBaseActivity) {
                                        mBaseActivity.unZipUpdateProgress(currPosition,
                                                total, name);
                                    }
                                }

                            } else if ((mAllOverWrite || mThisOverWrite) && !mdlgCancel) {
                                //overwrite the file, or write it when it does not exist yet
                                Log.e("UnZip", "Unzip or OverWrite");
                                os = new BufferedOutputStream(new FileOutputStream(fileDirPath));
                                int len1;
                                len1 = sevenZFile.read(buffer);
                                while ((len1 != -1)) {
                                    if (mIsBreak) {
                                        Log.e("UnZip","unZip:run() should break unzip one file!");
                                        break;
                                    }
                                    currPosition += len1;
                                    os.write(buffer, 0, len1);
                                    // notify ui refresh
                                    if (null != mFilePreViewActivity
                                            && isFilePreViewActivityTaskTop()) {
                                        mFilePreViewActivity.unZipUpdateProgress(currPosition,
                                                total, name);
                                    } else if (null != mBaseActivity) {
                                        mBaseActivity.unZipUpdateProgress(currPosition,
                                                total, name);
                                    }
                                    len1 = sevenZFile.read(buffer);
                                }

                                os.close();
                                // The stream is closed before the delete, so the partly written
                                // target is removed and no truncated file remains.
                                if (mIsBreak) {
                                    Log.e("UnZip","unZip:run() should break unzip one file end!");
                                    if (fbreak.exists()) {
                                        if (fbreak.delete()) {
                                            Log.w("UnZip", "fbreak.delete() 0");
                                        }
                                    }
                                    scanner.commit();
                                } else {
                                    File f = new File(fileDirPath);
                                    scanner.add(f);
                                }
                                isUnZipped = true;
                            } else if ((mAllRename || mThisRename) && !mdlgCancel) {
                                //rename all files already exist
                                Log.e("UnZip", "Unzip or Rename");
                                // The entry is written under a new name from differentDirRename,
                                // so the existing file stays as it is.
                                String RenameDir = differentDirRename(fileDirPath);
                                fbreak = new File(FileUtils.getSecurePath(RenameDir));
                                os = new BufferedOutputStream(new FileOutputStream((FileUtils
                                        .getSecurePath(RenameDir))));
                                int len1;
                                len1 = sevenZFile.read(buffer);
                                while ((len1 != -1)) {
                                    if (mIsBreak) {
                                        Log.e("UnZip",
                                                "unZip:run() should break unzip one file!");
                                        break;
                                    }
                                    currPosition += len1;
                                    os.write(buffer, 0, len1);
                                    // notify ui refresh
                                    if (null != mFilePreViewActivity
                                            && isFilePreViewActivityTaskTop()) {
                                        mFilePreViewActivity.unZipUpdateProgress(
                                                currPosition, total, name);
                                    } else if (null != mBaseActivity) {
                                        mBaseActivity.unZipUpdateProgress(currPosition,
                                                total, name);
                                    }
                                    len1 = sevenZFile.read(buffer);
                                }

                                os.close();
                                if (mIsBreak) {
                                    Log.e("UnZip","unZip:run() should break unzip one file end!");
                                    if (fbreak.exists()) {
                                        if (fbreak.delete()) {
                                            Log.w("UnZip", "fbreak.delete() 0");
                                        }
                                    }
                                    scanner.commit();
                                } else {
                                    File f = fbreak;
                                    scanner.add(f);
                                }
                                isUnZipped = true;
                            } else if (!mAllOverWrite && !mAllRename
                                    && fbreak.exists()
                                    && fbreak.length() == size_file) {
                                //ignore file already exist
                                Log.w("UnZip", "unZip:run() file is exists:" + fileDirPath);
                                isShowExistFile = true;
                                currPosition += size_file;
                                // notify ui refresh
                                if (null != mFilePreViewActivity
                                        && isFilePreViewActivityTaskTop()) {
                                    mFilePreViewActivity.unZipUpdateProgress(currPosition,
                                            total, name);
                                } else if (null != mBaseActivity) {
                                    mBaseActivity.unZipUpdateProgress(currPosition,
                                            total, name);
                                }
                            }
                            // Unless an all-mode is active, the per-file answer and dlgCancel are
                            // cleared, so the next existing file asks again.
                            if (!mAllOverWrite) {
                                setThisOverWrite(false);
                                setdlgCancel(false);
                            }
                            if (!mAllRename) {
                                setThisRename(false);
                                setdlgCancel(false);
                            }
                        }

                        sevenZFile.close();

                        //Two kinds of situation need notify
                        // all files exist or all files not exist
                        if (isShowExistFile && !isUnZipped && !mIsBreak) {
                            if (null != mFilePreViewActivity
                                    && isFilePreViewActivityTaskTop()) {
                                mFilePreViewActivity.unZipShowResult(zipPath,
                                        3, dstPath);
                            } else if (null != mBaseActivity) {
                                mBaseActivity.unZipShowResult(zipPath,
                                        3, dstPath);
                            }
                        } else if (!mIsBreak) {
                            if (null != mFilePreViewActivity
                                    && isFilePreViewActivityTaskTop()) {
                                mFilePreViewActivity.unZipShowResult(zipPath,
                                        0, dstPath);
                            } else if (null != mBaseActivity) {
                                mBaseActivity.unZipShowResult(zipPath,
                                        0, dstPath);
                            }
                        }

                        scanner.commit();
                    } catch (IOException e) {
                        resetOverWriteValue();
                        Log.e("UnZip", "unZip() java.io.IOException e=" + e);
                        e.printStackTrace();
                        if (null != mFilePreViewActivity
                                && isFilePreViewActivityTaskTop()) {
                            mFilePreViewActivity.unZipShowResult(zipPath, 2, dstPath);
                        } else if (null != mBaseActivity) {
                            mBaseActivity.unZipShowResult(zipPath, 2, dstPath);
                        }
                        scanner.commit();
                    } catch (Exception e) {
                        resetOverWriteValue();
                        e.printStackTrace();
                    } finally {
                        // The overwrite and rename choices are reset on every exit, so a later
                        // extraction starts without earlier answers.
                        resetOverWriteValue();
                        if (null != mWakeLock) {
                            mWakeLock.release();
                            mWakeLock = null;
                        }
                        Log.e("UnZip", "unZip() finally &&& ");
                        // The pool is shut down from inside its own task. This lets the running
                        // task finish and makes the next call build a new pool.
                        if (pool != null) {
                            pool.shutdown();
                            pool = null;
                        }
                    }
                }
            }
        };
        pool.submit(runnable);
    }
	
	public void unZip7zFile(final String zipPath, final String dstPath, final List<Map<String, ?>> mSelectedFile,
			boolean mAllOverWrite_, boolean mAllRename_, boolean mdlgCancel_) {
		final ArrayList<String> selectedList = get7zSelectedEntryName(zipPath, mSelectedFile, null);
		// Clears a cancel left over from an earlier run before the task is queued.
		setBreak(false);
		if (pool == null)
			setPool(new ThreadPoolExecutor(8, 8, 10L, TimeUnit.SECONDS, new LinkedBlockingDeque(), new MyThreadFactory("unZip7zFileThread")));
		if (mPm == null)
			setPowerManager((PowerManager) FileMgrAppImpl.getAppContext().getSystemService("power"));
		setAllOverWrite(mAllOverWrite_);
		setAllRename(mAllRename_);
		setdlgCancel(mdlgCancel_);
		pool.submit(new Runnable() {

			public void run() {
				Log.d("UnZip", (new StringBuilder()).append("unZip() zip file:").append(zipPath).append(", dst path:").append(dstPath).toString());
				// Level 1 is a partial wake lock, which keeps the CPU running while the screen is
				// off during extraction.
				mWakeLock = mPm.newWakeLock(1, "UnZip");
				mWakeLock.acquire();
				boolean needBreak;
				long currentFileSize;
				long totalSize;
				MediaScanner scaner;
				int overWriteOrSkipCount;
				int unzipCount;
				scaner = new MediaScanner(FileMgrAppImpl.getAppContext());
				needBreak = false;
				overWriteOrSkipCount = 0;
				currentFileSize = 0L;
			    unzipCount = 0;
				try {
					// The 2 MiB buffer (2 × 1024 × 1024) is allocated once per run.
					byte buff[] = new byte[CACHE_SIZE];
					String un7zZipPath = FileUtils.getSecurePath(zipPath);
					SevenZFile zzf = new SevenZFile(new File(un7zZipPath));
					
					// Reads the archive's entry table through reflection
				    final Field archive = zzf.getClass().getDeclaredField("archive");  
				    archive.setAccessible(true);  
				    final Object obj = archive.get(zzf);  
				    final Field files = archive.get(zzf).getClass().getDeclaredField("files");  
				    files.setAccessible(true);  
				    final SevenZArchiveEntry[] entries = (SevenZArchiveEntry[]) files.get(obj);  
					
					totalSize = get7zFileSize(zipPath, null, mSelectedFile);
					// The entry only advances inside the not-broken branch. A break runs the else
					// branch, which sets needBreak and so ends the loop.
					for (SevenZArchiveEntry zze = zzf.getNextEntry(); zze != null && !needBreak;)
					   if(!mIsBreak) {
						needBreak = false;
						String mEntryName = zze.getName();
						if(selectedList.contains(mEntryName)){
							String entryName = FileUtils.getSecurePath((new StringBuilder()).append(dstPath).append(File.separator).append(mEntryName).toString());
							// This check runs before any directory or file is created, so an entry
							// name that climbs out of dstPath writes nothing.
							if (!isInsideDir(dstPath, entryName)) {
								Log.w("UnZip", (new StringBuilder()).append("unZip:run() entry outside dst path skipped:").append(mEntryName).toString());
							} else if (zze.isDirectory()) {
								File fileDirFile = new File(entryName);
								if (!fileDirFile.exists())
									if (fileDirFile.mkdirs())
										Log.w("UnZip", "fileDirFile.mkdirs()");
							} else {
								// The parent directory is created before the output stream is
								// opened.
								int idx = entryName.lastIndexOf(File.separator);
								String directoryName = entryName.substring(0, idx);
								String securePath = FileUtils.getSecurePath(directoryName);
								File dirFileDir = new File(securePath);
								if (!dirFileDir.exists()) {
									if (dirFileDir.mkdirs()) 
										Log.w("UnZip", "fileDirFile.mkdirs()");
								}
								// Name shown in the progress display
								if (mEntryName.contains(File.separator)) 
									mEntryName = mEntryName.substring(mEntryName.indexOf(File.separator) + 1);
								File f = new File(entryName);
										
								// A new file gets the per-file overwrite flag unless overwrite-all
								// is on, so it is written by the overwrite branch below. That
								// branch is checked before rename.
								if (!f.exists()) {
									setThisOverWrite(!mAllOverWrite);
									setThisRename(!mAllRename);
								} else if (!mAllOverWrite && !mAllRename) {
									Message msg = new Message();
									Message msgPre;
									// The question goes to the preview handler only while the
									// preview activity is on top of its task.
									if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop())
										msgPre = filePreviewHandler.obtainMessage(0, entryName);
									else
										msgPre = handler.obtainMessage(0, entryName);
									msgPre.sendToTarget();
									setReceivedMsg(true);
									// Waits until the confirm dialog has been answered
									while(receivedMsg)
										Thread.sleep(5);
								}
								
								long enSize = zze.getSize();
								if (mAllOverWrite) {
									// With overwrite-all plus dialog cancel, only same-size files
									// are skipped and the rest are written here. The branch below
									// excludes this case through !mdlgCancel.
									if (mdlgCancel) {
										// An existing file of the same length as the entry counts
										// as already extracted. Its size is still added to the
										// progress, so currentFileSize can reach totalSize.
										if (f.exists() && f.length() == enSize) {
											Log.w("UnZip", (new StringBuilder()).append("unZipAllCancel:run() file is exists:").append(entryName).toString());
											currentFileSize = currentFileSize + enSize;
											overWriteOrSkipCount++;
											if (mFilePreViewActivity != null)
												mFilePreViewActivity.unZipUpdateProgress(currentFileSize, totalSize, mEntryName);
										} else {
											FileOutputStream out = new FileOutputStream(entryName);
											BufferedOutputStream Bout = new BufferedOutputStream(out);
											// SevenZFile.read returns data of the current entry
											// only and -1 at its end.
											int b = zzf.read(buff);
											while (b != -1) {
												if (mIsBreak) {
													Log.e("UnZip", "unZipAllCancel:run() should break unzip one file!");
													break;
												}
												currentFileSize += b;
												Bout.write(buff, 0, b);
												if (mFilePreViewActivity != null)
													mFilePreViewActivity.unZipUpdateProgress(currentFileSize, totalSize, mEntryName);
												b = zzf.read(buff);
											} 
											Bout.close();
											// A cancelled file is left partly written, so it is
											// deleted. commit flushes the files already added to
											// the scanner.
											if (mIsBreak) {
												Log.e("UnZip", "unZipAllCancel:run() should break unzip one file end!");
												File fbreak = new File(entryName);
												if (fbreak.exists()) {
													if (fbreak.delete())
														Log.w("UnZip", "fbreak.delete()");
												}
												scaner.commit();
											} else {
												scaner.add(new File(entryName));
											}
											unzipCount++;
										}
									}
								}

								if ((mAllOverWrite || mThisOverWrite) && !mdlgCancel) {
									Log.e("UnZip", "Unzip or OverWrite");
									FileOutputStream out = new FileOutputStream(entryName);
									BufferedOutputStream Bout = new BufferedOutputStream(out);
									int b = zzf.read(buff);
									while (b != -1) {
										if (mIsBreak) {
											Log.e("UnZip", "unZip:run() should break unzip one file!");
											break;
										}
										currentFileSize += b;
										Bout.write(buff, 0, b);
										if (mFilePreViewActivity != null)
											mFilePreViewActivity.unZipUpdateProgress(currentFileSize, totalSize, mEntryName);
										b = zzf.read(buff);
									} 
									Bout.close();
									if (mIsBreak) {
										Log.e("UnZip", "unZip:run() should break unzip one file end!");
										File fbreak = new File(entryName);
										if (fbreak.exists()){
										    if(fbreak.delete()){									
									      Log.w("UnZip", "fbreak.delete() 0");
										    }
										}
										scaner.commit();
									} else {
										File cFile = new File(entryName);
										scaner.add(cFile);
									}
									unzipCount++;
								} else if ((mAllRename || mThisRename) && !mdlgCancel) {
									String reFile;
									Log.e("UnZip", "Unzip or Rename");
									// Writes to a new name beside the existing file, and the
									// existing file stays untouched.
									reFile = differentDirRename(entryName);
									String renameFile = FileUtils.getSecurePath(reFile);
								    FileOutputStream out = new FileOutputStream(renameFile);
									BufferedOutputStream Bout = new BufferedOutputStream(out);
									int b = zzf.read(buff);
									while (b != -1) {
										if (mIsBreak) {
											Log.e("UnZip", "unZip:run() should break unzip one file!");
											break;
										}
										currentFileSize += b;
										Bout.write(buff, 0, b);
										if (mFilePreViewActivity != null)
											mFilePreViewActivity.unZipUpdateProgress(currentFileSize, totalSize, mEntryName);
										b = zzf.read(buff);
									} 
									Bout.close();
									if (mIsBreak) {
										Log.e("UnZip", "unZip:run() should break unzip one file end!");
										File fbreak = new File(renameFile);
										if (fbreak.exists()){
										    if(fbreak.delete()){									
										      Log.w("UnZip", "fbreak.delete() 0");
											}
										
										}
										scaner.commit();
									} else {
										File cFile = new File(renameFile);
										scaner.add(cFile);
									}
									unzipCount++;
								} else if (!mAllOverWrite && !mAllRename) {
									if (f.exists() && f.length() == enSize) {
										Log.w("UnZip", (new StringBuilder()).append("unZip:run() file is exists:").append(entryName).toString());
										currentFileSize = currentFileSize + enSize;
										overWriteOrSkipCount++;
										if (mFilePreViewActivity != null)
											mFilePreViewActivity.unZipUpdateProgress(currentFileSize, totalSize, mEntryName);
									}
								}
								// Per-file choices are cleared unless an "all" option is set, so
								// one dialog answer applies to one file only.
								if (!mAllOverWrite) {
									setThisOverWrite(false);
									setdlgCancel(false);
								}
								if (!mAllRename) {
									setThisRename(false);
									setdlgCancel(false);
								}
							}
						}
						zze = zzf.getNextEntry();
					} else {
						Log.e("UnZip", "unZip:run() should break!");
						scaner.commit();
						needBreak = true;
					}
					zzf.close();
					if (!mIsBreak) {
						// Result 3: every selected file already existed and was skipped
						if (overWriteOrSkipCount != 0 && unzipCount == 0) {
							if (mFilePreViewActivity != null)
								mFilePreViewActivity.unZipShowResult(zipPath, 3, dstPath);
						} else {
							if (mFilePreViewActivity != null)
								mFilePreViewActivity.unZipShowResult(zipPath, 0, dstPath);
						}
					}
					scaner.commit();
				} catch (IOException e) {
					resetOverWriteValue();
					Log.e("UnZip", (new StringBuilder()).append("unZip() java.io.IOException e=").append(e).toString());
					e.printStackTrace();
					if (mFilePreViewActivity != null)
						mFilePreViewActivity.unZipShowResult(zipPath, 2, dstPath);
					scaner.commit();
				} catch (Exception e) {
					resetOverWriteValue();
					e.printStackTrace();
				} finally {
					// Always releases the wake lock and clears the per-file and "all" choices,
					// whether the run ended normally or by exception.
					resetOverWriteValue();
					if (mWakeLock != null) {
						mWakeLock.release();
						mWakeLock = null;
					}
					Log.e("UnZip", "unZip() finally &&& ");
					if (pool != null) {
						pool.shutdown();
						pool = null;
					}
				}
			}
		});
	}

	public void unZip7zFile(final String zipPath, final String dstPath, final String password, final List<Map<String, ?>> mSelectedFile,
				final boolean allOverWrite, final boolean allRename, final boolean dlgCancel) {
		// Selected entry names are resolved on the caller's thread, before the task is queued.
		final ArrayList<String> mSelectedEntryName = get7zSelectedEntryName(zipPath, mSelectedFile,password);
		// Clears any break left over from an earlier run.
		setBreak(false);
		if (pool == null) {
			setPool(new ThreadPoolExecutor(8, 8, 10, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(),
					new MyThreadFactory("unZip7zFileThread")));
		}
		if (mPm == null) {
			setPowerManager((PowerManager) (FileMgrAppImpl.getAppContext().
					getSystemService(Context.POWER_SERVICE)));
		}
		setAllOverWrite(allOverWrite);
		setAllRename(allRename);
		setdlgCancel(dlgCancel);
		pool.submit(new Runnable() {
			@Override
			public void run() {
				Log.d("UnZip", "unZip() zip file:" + zipPath + ", dst path:" + dstPath);
				// A partial wake lock keeps the CPU running while extracting with the screen off.
				// It is released in finally.
				mWakeLock = mPm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UnZip");
				mWakeLock.acquire();
				MediaScanner mediaScanner = new MediaScanner(FileMgrAppImpl.getAppContext());
				try {
					byte[] datas = new byte[CACHE_SIZE];
					int len = 0;
					long mTotal = 0;
					long handleFile = 0L;
					SevenZFile ze = null;
					SevenZArchiveEntry entry = null;
					String fname;
					String outFName;

					ze = new SevenZFile(new File(FileUtils.getSecurePath(zipPath)), password.toCharArray());

					// get entrylist from sevenZFile
					final String archiveFileClass = "archive";
					final Class<?> archiveClass = ze.getClass();
					final String fileEntryArrayClass = "files";
					Field archiveField = archiveClass.getDeclaredField(archiveFileClass);
					archiveField.setAccessible(true);
					Object archiveObject = archiveField.get(ze);

					Object fileEntryArrayObject = archiveField.get(ze);
					Class<?> classOfcls2 = fileEntryArrayObject.getClass();
					Field fieldcls2 = classOfcls2.getDeclaredField(fileEntryArrayClass);
					fieldcls2.setAccessible(true);
					SevenZArchiveEntry[] valuecls2 = (SevenZArchiveEntry[]) fieldcls2.get(archiveObject);

					mTotal = get7zFileSize(zipPath, password, mSelectedFile);
					entry = ze.getNextEntry();

					boolean skipped=false;
					boolean done=false;
					while (entry != null) {
						if(mIsBreak){
							Log.e("UnZip", "unZip:run() should break!");
							mediaScanner.commit();
							break;
						}

						fname = entry.getName();

						// Unselected entries are passed over without reading their data.
						if(!mSelectedEntryName.contains(fname)){
							entry = ze.getNextEntry();
							continue;
						}

						outFName = dstPath+File.separator+fname;
						outFName = FileUtils.getSecurePath(outFName);
						// An entry whose resolved path leaves dstPath, such as "../x", is skipped
						// and nothing is written for it.
						if (!isWithinDir(dstPath, outFName)) {
							Log.w("UnZip", "unZip:run() entry outside destination skipped:" + fname);
							entry = ze.getNextEntry();
							continue;
						}
						if(!entry.isDirectory()){
							File fileDir = null;
							// outFName always holds a separator because it is built as dstPath
							// plus separator plus name.
							int pos = outFName.lastIndexOf(File.separator);
							String dirPath = outFName.substring(0, pos);
							dirPath = FileUtils.getSecurePath(dirPath);
							fileDir = new File(dirPath);
							if (!fileDir.exists()) {
                                if(fileDir.mkdirs()){
                                    Log.w("UnZip", "fileDirFile.mkdirs()");
                                }
							}

							// Drops the first path element for the progress label, so "a/b/c.txt"
							// becomes "b/c.txt".
							if (fname.contains(File.separator)) {
								fname = fname.substring(fname.indexOf(File.separator) + 1);
							}

							final File entryAlreadyExists = new File(outFName);
							if (entryAlreadyExists.exists()) {
								if (!mAllOverWrite && !mAllRename) {
									Message message = new Message();
									if(mFilePreViewActivity!=null&&isFilePreViewActivityTaskTop())
									{
										message=filePreviewHandler.obtainMessage(0, outFName);
									}else{

										message=handler.obtainMessage(0, outFName);
									}
									message.sendToTarget();
									setReceivedMsg(true);

									// wait until the overwrite/rename dialog has been answered
									while(receivedMsg)
									{
										Thread.sleep(5);
									}
								}
							}else {
								// With no existing file, one per-file flag is always true or an
								// all-flag already is, so one of the write branches below runs.
								setThisOverWrite(!mAllOverWrite);
								setThisRename(!mAllRename);
							}

							long filesize = entry.getSize();
							// Once all files are set to overwrite after a dialog cancel, an
							// existing file of the same size is kept and only counted as progress.
							// A missing file or one of a different size is rewritten.
							if(mAllOverWrite && mdlgCancel){
								if (!entryAlreadyExists.exists() || entryAlreadyExists.length() != filesize) {
									FileOutputStream out = new FileOutputStream(outFName);
									BufferedOutputStream dest = new BufferedOutputStream(out);

									// read returns -1 at the end of the current entry, not the
									// archive.
									while((len = ze.read(datas))!=-1) {
										if(mIsBreak)
										{
											Log.e("UnZip", "unZipAllCancel:run() should break unzip one file!");
											break;
										}

										handleFile += len;
										dest.write(datas, 0, len);

										if (mFilePreViewActivity != null) {
											mFilePreViewActivity.unZipUpdateProgress(handleFile, mTotal, fname);
										}
									}
									dest.close();
									// After a break, the partly written file is deleted so no
									// truncated output is left.
									if(mIsBreak)
									{
										Log.e("UnZip", "unZipAllCancel:run() should break unzip one file end!");
										File fbreak = new File(outFName);
										if (fbreak.exists() && fbreak.delete()){
											Log.w("UnZip", "fbreak.delete()");
										}
										mediaScanner.commit();
									}else{
										mediaScanner.add(new File(outFName));
									}
									done = true;

								} else {
									Log.w("UnZip", "unZipAllCancel:run() file is exists:" + outFName);
									// Skipped bytes still count toward handleFile so progress can
									// reach mTotal.
									handleFile += filesize;
									if(mFilePreViewActivity!=null) {
										mFilePreViewActivity.unZipUpdateProgress(handleFile, mTotal, fname);
									}
									skipped = true;
								}
							}else if((mAllOverWrite || mThisOverWrite)&& !mdlgCancel ){
								Log.e("UnZip", "Unzip or OverWrite");
								FileOutputStream out = new FileOutputStream(outFName);
								BufferedOutputStream dest = new BufferedOutputStream(out);

								while((len = ze.read(datas))!=-1) {
									if(mIsBreak)
									{
										Log.e("UnZip", "unZip:run() should break unzip one file!");
										break;
									}

									handleFile += len;
									dest.write(datas, 0, len);
									if(mFilePreViewActivity!=null) {
										mFilePreViewActivity.unZipUpdateProgress(handleFile, mTotal, fname);
									}
								}
								dest.close();

								if(mIsBreak)
								{
									Log.e("UnZip", "unZip:run() should break unzip one file end!");
									File fbreak = new File(outFName);
									if (fbreak.exists() && fbreak.delete()){
										Log.w("UnZip", "fbreak.delete() 0");
									}

									mediaScanner.commit();
								}else{
									mediaScanner.add(new File(outFName));
								}
								done = true;
							}else if((mAllRename || mThisRename) && !mdlgCancel){
                                Log.e("UnZip", "Unzip or Rename");
                                // Writes to the name from differentDirRename so the existing file
                                // is kept.
                                outFName=differentDirRename(outFName);
                                outFName = FileUtils.getSecurePath(outFName);
								FileOutputStream out = new FileOutputStream(outFName);
								BufferedOutputStream dest = new BufferedOutputStream(out);

								while((len = ze.read(datas))!=-1) {
									if(mIsBreak)
									{
										Log.e("UnZip", "unZip:run() should break unzip one file!");
										break;
									}

									handleFile += len;

									dest.write(datas, 0, len);
									if(mFilePreViewActivity!=null) {
										mFilePreViewActivity.unZipUpdateProgress(handleFile, mTotal, fname);
									}
								}
								dest.close();

								if(mIsBreak)
								{
									Log.e("UnZip", "unZip:run() should break unzip one file end!");
									File fbreak = new File(outFName);
									if (fbreak.exists() && fbreak.delete()){
										Log.w("UnZip", "fbreak.delete() 0");
									}

									mediaScanner.commit();
								}else{
									mediaScanner.add(new File(outFName));
								}
								done = true;
							}
							else if (!mAllOverWrite && !mAllRename && entryAlreadyExists.exists() && entryAlreadyExists.length() == filesize) {
								Log.w("UnZip", "unZip:run() file is exists:" + outFName);
								handleFile += filesize;
								if(mFilePreViewActivity!=null) {
									mFilePreViewActivity.unZipUpdateProgress(handleFile, mTotal, fname);
								}
								skipped = true;
							}
                            // Per-file answers are cleared here, so the next existing file asks
                            // again unless an all-flag is set.
                            if(!mAllOverWrite)
                            {
                                setThisOverWrite(false);
                                setdlgCancel(false);
                            }
                            if(!mAllRename)
                            {
                                setThisRename(false);
                                setdlgCancel(false);
                            }
						}else{
							File fileDir = new File(outFName);
							if (!fileDir.exists() && fileDir.mkdirs()) {
								Log.w("UnZip", "fileDirFile.mkdirs()");
							}
						}
						entry = ze.getNextEntry();
					}

					ze.close();
					if(!mIsBreak){
						// Result 3 means every handled file was skipped and none written. Result 0
						// means otherwise, and result 2 is used on IOException.
						if(skipped && !done){
							if(mFilePreViewActivity!=null) {
								mFilePreViewActivity.unZipShowResult(zipPath, 3, dstPath);
							}
						}
						else{
							if(mFilePreViewActivity!=null) {
								mFilePreViewActivity.unZipShowResult(zipPath, 0, dstPath);
							}
						}
					}
					mediaScanner.commit();

				} catch (IOException e) {
					resetOverWriteValue();

					Log.e("UnZip", "unZip() java.io.IOException e=" + e);
					e.printStackTrace();
					if(mFilePreViewActivity!=null) {
						mFilePreViewActivity.unZipShowResult(zipPath, 2, dstPath);
					}
					mediaScanner.commit();

				} catch (Exception e) {
					resetOverWriteValue();
					e.printStackTrace();
				} finally {
					// The pool is shut down after this single task and set to null, so the next
					// call builds a new executor.
					resetOverWriteValue();
					if (null != mWakeLock) {
						mWakeLock.release();
						mWakeLock = null;
					}
					Log.e("UnZip", "unZip() finally &&& ");
					if (pool != null) {
						pool.shutdown();
						pool = null;
					}
			   }
			}
		});
	}

	/**
	 * Both paths are made canonical, so ".." parts and symlinks are resolved before comparing. The
	 * separator is added to the prefix so that a sibling such as "/sd/outX" does not pass for base
	 * "/sd/out". A path equal to the base counts as inside. A failure to resolve a path throws
	 * IOException, which ends the run with result 2.
	 */
	private static boolean isWithinDir(String baseDir, String path) throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}


	/**
	 * <Desc> 解压rar文件，写入到指定的路径 </Desc>
	 */
	public void unRarFile(final String rarPath, final String dstPath) {
		// Clears any earlier cancel so this run starts fresh.
		setBreak(false);
		if (pool == null) {
			setPool(new ThreadPoolExecutor(8, 8, 10, TimeUnit.SECONDS,
					new LinkedBlockingDeque<Runnable>(),
					new MyThreadFactory("unRarFileThread")));
		}
		if(mPm == null){
			setPowerManager((PowerManager) FileMgrAppImpl.getAppContext()
					.getSystemService(Context.POWER_SERVICE));
		}
		pool.submit(new Runnable() {
			@Override
			public void run() {
				Log.d("UnZip", "unRar() rar file:" + rarPath + ", dst path:" + dstPath);
				// The partial wake lock keeps the CPU running with the screen off until finally
				// releases it.
				mWakeLock = mPm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UnZip");
				mWakeLock.acquire();
				byte[] buf = new byte[CACHE_SIZE];
				MediaScanner mScanner = new MediaScanner(FileMgrAppImpl.getAppContext());
				if(mFilePreViewActivity != null && isFilePreViewActivityTaskTop()){
					mFilePreViewActivity.unZipUpdateProgress(0,0,null);
				} else if (mBaseActivity != null){
					mBaseActivity.unZipUpdateProgress(0,0,null);
				}
				try {
					String securePath = FileUtils.getSecurePath(rarPath);
					Archive archive = new Archive(new NativeStorage(new File(securePath)));
					FileHeader fh = archive.nextFileHeader();
					String entryFileName;
					// The total is the sum of unpacked sizes over all headers, including
					// directories. For example, 3 + 5 bytes gives a total of 8.
					int fileTotal = archive.getFileHeaders().size();
					long current = 0;
					long total = 0;
					for(int i=0; i < fileTotal; i++){
						total = total + archive.getFileHeaders().get(i).getFullUnpackSize();
					}
					if(mFilePreViewActivity != null && isFilePreViewActivityTaskTop()){
						mFilePreViewActivity.unZipUpdateProgress(current,total,null);
					} else if (mBaseActivity != null){
						mBaseActivity.unZipUpdateProgress(current,total,null);
					}
					// An archive with no headers is reported through the catch below with result
					// code 2.
					if (fh == null) {
						throw new RarException(RarException.RarExceptionType.notRarArchive);
					}
					while (fh != null ) {
						// Cancellation is checked before each entry; the scanner is committed so
						// earlier files stay indexed.
						if(!mIsBreak) {

							if (fh.isUnicode()) {
								entryFileName = (fh.getFileNameW().trim());
							} else {
								entryFileName = (fh.getFileNameString().trim());
							}
							// Backslash separators become "/" so those entries nest as
							// subdirectories and still pass the isInsideDir check.
							String entryPath = entryFileName.replaceAll("\\\\", "/");
							String smbPath = dstPath + File.separator + entryPath;
							String securePath2 = FileUtils.getSecurePath(smbPath);
							if (!isInsideDir(dstPath, securePath2)) {
								Log.w("UnZip", "unRar() skip entry outside dst path: " + entryPath);
								// The header must advance before continue, or the loop would test
								// the same skipped entry forever.
								fh = archive.nextFileHeader();
								continue;
							}
							File decompressDirFile;
							if (fh.isDirectory()) {

								decompressDirFile = new File(securePath2);
								if (!decompressDirFile.exists()) {
									if (decompressDirFile.mkdirs()) {
										Log.w("UnZip", "decompressDirFile.mkdirs();");
									}
								}
							} else {
								//ensure the directory is exist.
								String secContent = securePath2.substring(0, securePath2.lastIndexOf(File.separator));
								String securePath3 = FileUtils.getSecurePath(secContent);
								File fileDirFile = new File(securePath3);
								if (!fileDirFile.exists()) {
									if (fileDirFile.mkdirs()) {
										Log.w("UnZip", "fileDirFile.mkdirs();");
									}
								}


								//Ensure filename could be showed.
								if(entryFileName.contains(File.separator)){
									// This only trims the name used for progress; everything up to
									// the first separator is removed.
									int index = entryFileName.indexOf(File.separator);
									entryFileName = entryFileName.substring(index + 1);

								}

								//Ensure not duplicate file.
								File f = new File(securePath2);
								securePath2 = duplicateRename(f);
								long unpackedSize = fh.getFullUnpackSize();
								FileOutputStream fos = new FileOutputStream(securePath2);
								// The count advances before extraction, so the progress shown
								// already includes this entry.
								current = current + unpackedSize;
								archive.extractFile(fh, fos);
								if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
									mFilePreViewActivity.unZipUpdateProgress(current, total, entryFileName);
								} else if (mBaseActivity != null) {
									mBaseActivity.unZipUpdateProgress(current, total, entryFileName);
								}
								fos.close();
								// A cancel during extraction deletes the file just written instead
								// of adding it to the scanner.
								if (mIsBreak) {
									Log.e("UnZip", "unRar:run() should break unrar one file end!");
									File fbreak = new File(securePath2);
									if (fbreak.exists()) {
										if (fbreak.delete()) {
											Log.w("UnZip", "fbreak.delete();");
										}
									}
									mScanner.commit();
								} else {
									//Add it to database.
									File f3 = new File(securePath2);
									mScanner.add(f3);
								}
							}
						} else{
							Log.e("UnZip", "unRar:run() should break!");
							mScanner.commit();
							break;
						}
						fh = archive.nextFileHeader();
					}


					archive.close();
					if (!mIsBreak) {
						if(mFilePreViewActivity != null && isFilePreViewActivityTaskTop()){
							mFilePreViewActivity.unZipShowResult(rarPath, 0, dstPath);
						} else if (mBaseActivity != null){
							mBaseActivity.unZipShowResult(rarPath, 0, dstPath);
						}
					}
					mScanner.commit();
				} catch (IOException e) {
					Log.e("UnZip", "unRar() java.io.IOException e=" + e);
					if(mFilePreViewActivity != null && isFilePreViewActivityTaskTop()){
						mFilePreViewActivity.unZipShowResult(rarPath, 2, dstPath);
					} else if (mBaseActivity != null){
						mBaseActivity.unZipShowResult(rarPath, 2, dstPath);
					}
				} catch (Exception e){
					if(mFilePreViewActivity != null && isFilePreViewActivityTaskTop()){
						mFilePreViewActivity.unZipShowResult(rarPath, 2, dstPath);
					} else if (mBaseActivity != null){
						mBaseActivity.unZipShowResult(rarPath, 2, dstPath);
					}
					e.printStackTrace();
				} finally{
					// The pool is shut down and nulled after each job, so the next call builds a
					// new one.
					if(mWakeLock!=null){
						mWakeLock.release();
						mWakeLock = null;
					}
					if (pool != null) {
						pool.shutdown();
						pool = null;
					}
				}
			}

			
		});
	}

    /**
     * Extracts a RAR archive into dstPath on the worker pool. For entries that already exist the
     * user is asked through the handler unless overwrite or rename was chosen for all entries.
     */
    public void unRarFile(final String rarPath, final String dstPath, boolean overWrite, boolean rename, boolean dlgCancel) {
        // Clears a break left over from an earlier run so it does not stop this one at the first
        // entry.
        setBreak(false);
        if (pool == null) {
            // The pool is created lazily because the finally block of each run shuts it down and
            // sets it to null.
            setPool(new ThreadPoolExecutor(8, 8, 10L, TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>(), new MyThreadFactory("unRarFileThread")));
        }
        if (mPm == null) {
            setPowerManager((PowerManager) FileMgrAppImpl.getAppContext().getSystemService(Context.POWER_SERVICE));
        }
        setAllOverWrite(overWrite);
        setAllRename(rename);
        setdlgCancel(dlgCancel);
        pool.submit(new Runnable() {
                    @Override
                    public void run() {
                        boolean extractFileSuccess = false;
                        boolean skipCurrentFile = false;
                        long totalSize = 0;
                        long finalSize = 0;
                        Log.d("UnZip", "unRarFile() rar file:" + rarPath + ", dst path:" + dstPath);
                        // A partial wake lock keeps the CPU running while the screen is off. It is
                        // released in the finally block.
                        mWakeLock = mPm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UnZip");
                        mWakeLock.acquire();
                        FileHeader fileHeader = null;
                        MediaScanner mediaScanner = new MediaScanner(FileMgrAppImpl.getAppContext());

                        try {
                            String secureRarPath = FileUtils.getSecurePath(rarPath);
                            Archive archive = new Archive(new NativeStorage(new File(secureRarPath)));
                            // The first header is read before the loop. getFileHeaders is used
                            // only to sum the sizes for progress.
                            fileHeader = archive.nextFileHeader();
                            List<FileHeader> fileList = archive.getFileHeaders();
                            for ( int i = 0; i < fileList.size(); i++) {
                               // The total includes every header, directories and entries later
                               // skipped as outside dstPath. Progress can therefore end below
                               // totalSize.
                               totalSize += fileList.get(i).getFullUnpackSize();
                            }
                            // Progress goes to the preview activity when its task is on top,
                            // otherwise to the base activity. If neither is set, nothing is
                            // reported.
                            if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                mFilePreViewActivity.unZipUpdateProgress(finalSize, totalSize, null);
                            } else {
                                if (mBaseActivity != null) {
                                    mBaseActivity.unZipUpdateProgress(finalSize, totalSize, null);
                                }
                            }
                            while (fileHeader != null) {
                                // A cancel is checked at the start of each entry, and again before
                                // and after each extraction.
                                if (mIsBreak) {
                                    Log.e("UnZip", "unRarFile:run() should break!");
                                    mediaScanner.commit();
                                    break;
                                }
                                String fileNameW ;
                                if (fileHeader.isUnicode()) {
                                    fileNameW =  fileHeader.getFileNameW().trim();
                                } else {
                                    fileNameW = fileHeader.getFileNameString().trim();
                                }
                                // Backslash separators become "/", so "docs\a.txt" is written as
                                // dstPath/docs/a.txt.
                                String zipOutPath = fileNameW.replaceAll("\\\\", "/");
                                int pos;
                                zipOutPath = dstPath + File.separator + zipOutPath;
                                zipOutPath = FileUtils.getSecurePath(zipOutPath);
                                // An entry name containing ".." or an absolute part can resolve
                                // outside dstPath. Such entries are skipped, and the next header
                                // is read before continuing so the loop moves on.
                                if (!isInsideDir(dstPath, zipOutPath)) {
                                    Log.w("UnZip", "unRarFile() skip entry outside dst path:" + fileNameW);
                                    fileHeader = archive.nextFileHeader();
                                    continue;
                                }
                                if (fileHeader.isDirectory()) {
                                    // create the directory entry under the destination path
                                    File fileDirFile;
                                    fileDirFile = new File(zipOutPath);
                                    if (!fileDirFile.exists()) {
                                        boolean created = fileDirFile.mkdirs();
                                        if (created) {
                                            Log.w("UnZip", "fileDirFile.mkdirs()");
                                        }
                                    }
                                } else {
                                    // The parent directory of the entry is created before the
                                    // output stream is opened, since FileOutputStream does not
                                    // create directories.
                                    pos = zipOutPath.lastIndexOf(File.separator);
                                    String headerDirPath = zipOutPath.substring(0, pos);
                                    headerDirPath = FileUtils.getSecurePath(headerDirPath);
                                    File dirFile = new File(headerDirPath);
                                    if(!dirFile.exists()) {
                                        boolean created = dirFile.mkdirs();
                                        if (created) {
                                            Log.w("UnZip", "fileDirFile.mkdirs()");
                                        }
                                    }
                                    // Only the name shown in progress loses its first path
                                    // component: "docs/sub/a.txt" is shown as "sub/a.txt".
                                    if(fileNameW.contains(File.separator)){
                                        pos = fileNameW.indexOf(File.separator);
                                        fileNameW = fileNameW.substring(pos+1);
                                    }
                                    File headerFile = new File(zipOutPath);
                                    if (headerFile.exists()) {
                                        if (!mAllOverWrite && !mAllRename) {
                                            new Message();
                                            if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                                filePreviewHandler.obtainMessage(0,zipOutPath).sendToTarget();
                                            } else {
                                                handler.obtainMessage(0,zipOutPath).sendToTarget();
                                            }
                                            // wait until the user has answered the overwrite/rename prompt
                                            setReceivedMsg(true);
                                            while(receivedMsg){
                                                Thread.sleep(5);
                                            }
                                        }
                                    } else {
                                                // A file that does not exist yet is written through
                                                // the overwrite branch unless the dialog was
                                                // cancelled. mAllOverWrite covers the case where
                                                // mThisOverWrite is left false.
                                                setThisOverWrite(!mAllOverWrite);
                                                setThisRename(!mAllRename);
                                    }

                                    long rarFileSize = fileHeader.getFullUnpackSize();
                                    // Overwrite-all combined with a cancelled dialog means
                                    // existing files whose size equals the unpacked size are
                                    // skipped and all others are written. Only the length is
                                    // compared, not the content.
                                    if (mAllOverWrite && mdlgCancel) {
                                        if (headerFile.exists() && (headerFile.length() == rarFileSize)) {
                                            skipCurrentFile = true;
                                            Log.w("UnZip", "unRarAllCancel:run() file is exists:" + zipOutPath);
                                            finalSize += rarFileSize;
                                            if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                                mFilePreViewActivity.unZipUpdateProgress(finalSize, totalSize, fileNameW);
                                            } else {
                                                if (mBaseActivity != null) {
                                                    mBaseActivity.unZipUpdateProgress(finalSize, totalSize, fileNameW);
                                                }
                                            }
                                        } else {
                                            if (mIsBreak) {
                                                Log.e("UnZip", "unRarAllCancel:run() should break unrar one file!");
                                                break;
                                            }
                                            FileOutputStream fileOutputStream = new FileOutputStream(zipOutPath);
                                            // finalSize is advanced before extraction, so the
                                            // progress call right after it reports this entry as
                                            // complete.
                                            finalSize += rarFileSize;
                                            archive.extractFile(fileHeader, fileOutputStream);
                                            if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                                mFilePreViewActivity.unZipUpdateProgress(finalSize, totalSize, fileNameW);
                                            } else {
                                                if (mBaseActivity != null) {
                                                    mBaseActivity.unZipUpdateProgress(finalSize, totalSize, fileNameW);
                                                }
                                            }
                                            fileOutputStream.close();

                                            // A break requested while this entry was being written
                                            // deletes the partial file and commits the scanner.
                                            // The check at the top of the loop then stops the run.
                                            if (mIsBreak) {
                                                Log.e("UnZip", "unRarAllCancel:run() should break unzip one file end!");
                                                File fbreak = new File(zipOutPath);
                                                if (fbreak.exists()) {
                                                    boolean deleted = fbreak.delete();
                                                    if (deleted) {
                                                        Log.w("UnZip", "fbreak.delete()");
                                                    }
                                                }
                                                mediaScanner.commit();
                                            } else {
                                                mediaScanner.add(new File(zipOutPath));
                                            }
                                            extractFileSuccess = true;
                                        }
                                    }
                                    if ((mAllOverWrite || mThisOverWrite) && !mdlgCancel) {
                                        Log.e("UnZip", "Unrar or OverWrite");
                                        if (mIsBreak) {
                                            Log.e("UnZip", "unRarAllCancel:run() should break unzip one file!");
                                            break;
                                        }
                                        FileOutputStream fileOutputStream = new FileOutputStream(zipOutPath);
                                        finalSize += rarFileSize;
                                        archive.extractFile(fileHeader, fileOutputStream);
                                        if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                            mFilePreViewActivity.unZipUpdateProgress(finalSize, totalSize, fileNameW);
                                        } else {
                                            if (mBaseActivity != null) {
                                                mBaseActivity.unZipUpdateProgress(finalSize, totalSize, fileNameW);
                                            }
                                        }
                                        fileOutputStream.close();

                                        if (mIsBreak) {
                                            Log.e("UnZip", "unRar:run() should break unrar one file end!");
                                            File fbreak = new File(zipOutPath);
                                            if (fbreak.exists()) {
                                                boolean deleted = fbreak.delete();
                                                if (deleted) {
                                                    Log.w("UnZip", "fbreak.delete() 0");
                                                }
                                            }

                                            mediaScanner.commit();
                                        } else {
                                            mediaScanner.add(new File(zipOutPath));
                                        }
                                        extractFileSuccess = true;
                                    } else if (!mdlgCancel && (mAllRename || mThisRename)) {
                                        Log.e("UnZip", "UnRar or Rename");
                                        // The renamed path is new, so it is checked against
                                        // dstPath again before anything is written.
                                        zipOutPath = differentDirRename(zipOutPath);
                                        zipOutPath = FileUtils.getSecurePath(zipOutPath);
                                        if (!isInsideDir(dstPath, zipOutPath)) {
                                            Log.w("UnZip", "unRarFile() skip entry outside dst path:" + fileNameW);
                                            fileHeader = archive.nextFileHeader();
                                            continue;
                                        }
                                        if (mIsBreak) {
                                            Log.e("UnZip", "unRarAllCancel:run() should break unrar one file!");
                                            break;
                                        }
                                        FileOutputStream fileOutputStream = new FileOutputStream(zipOutPath);
                                        finalSize += rarFileSize;
                                        archive.extractFile(fileHeader, fileOutputStream);
                                        if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                            mFilePreViewActivity.unZipUpdateProgress(finalSize, totalSize, fileNameW);
                                        } else {
                                            if (mBaseActivity != null) {
                                                mBaseActivity.unZipUpdateProgress(finalSize, totalSize, fileNameW);
                                            }
                                        }
                                        fileOutputStream.close();

                                        if (mIsBreak) {
                                            Log.e("UnZip", "unRar:run() should break unrar one file end!");
                                            File fbreak = new File(zipOutPath);
                                            if (fbreak.exists()) {
                                                boolean deleted = fbreak.delete();
                                                if (deleted) {
                                                    Log.w("UnZip", "fbreak.delete() 0");
                                                }
                                            }
                                            mediaScanner.commit();
                                        } else {
                                            mediaScanner.add(new File(zipOutPath));
                                        }
                                        extractFileSuccess = true;
                                    } else if (!mAllOverWrite && !mAllRename) {
                                        if (headerFile.exists() && (headerFile.length() == rarFileSize)) {
                                            skipCurrentFile = true;
                                            Log.w("UnZip", "unRar:run() file is exists:" + zipOutPath);
                                            finalSize += rarFileSize;
                                            if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                                mFilePreViewActivity.unZipUpdateProgress(finalSize, totalSize, fileNameW);
                                            } else {
                                                if (mBaseActivity != null) {
                                                    mBaseActivity.unZipUpdateProgress(finalSize, totalSize, fileNameW);
                                                }
                                            }
                                        }
                                    }
                                    // Per-entry choices are cleared unless an "all" choice is in
                                    // effect, so the next conflict prompts again.
                                    if (!mAllOverWrite) {
                                        setThisOverWrite(false);
                                        setdlgCancel(false);
                                    }
                                    if (!mAllRename) {
                                        setThisRename(false);
                                        setdlgCancel(false);
                                    }
                                }
                                fileHeader = archive.nextFileHeader();
                            }
                            archive.close();
                            // Result 3 is sent only when something was skipped and nothing was
                            // extracted. Otherwise result 0 is sent. After a break no result is
                            // sent.
                            boolean onlySkip = (skipCurrentFile && !extractFileSuccess);
                            if (!mIsBreak) {
                                if (onlySkip) {
                                    if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                        mFilePreViewActivity.unZipShowResult(rarPath, 3, dstPath) ;
                                    } else {
                                        if (mBaseActivity != null) {
                                            mBaseActivity.unZipShowResult(rarPath, 3, dstPath);
                                        }
                                    }
                                } else {
                                    if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                        mFilePreViewActivity.unZipShowResult(rarPath, 0, dstPath);
                                    } else {
                                        if (mBaseActivity != null) {
                                            mBaseActivity.unZipShowResult(rarPath, 0, dstPath);
                                        }
                                    }
                                }
                            }
                            mediaScanner.commit();
                        } catch (IOException e) {
                            resetOverWriteValue();
                            Log.e("UnZip", "unRar() java.io.IOException e=" + e);
                            e.printStackTrace();
                            if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                mFilePreViewActivity.unZipShowResult(rarPath, 2, dstPath);
                            } else {
                                if (mBaseActivity != null) {
                                    mBaseActivity.unZipShowResult(rarPath, 2, dstPath);
                                }
                            }
                            mediaScanner.commit();
                        } catch (Exception e) {
                            resetOverWriteValue();
                            e.printStackTrace();
                        } finally {
                            // Always restores the choice flags, releases the wake lock and retires
                            // the pool, so the next call starts from a clean state.
                            resetOverWriteValue();
                            if (mWakeLock != null) {
                                mWakeLock.release();
                                mWakeLock = null;
                            }
                            Log.e("UnZip", "unRarFile() finally &&& ") ;
                            if (pool != null) {
                                pool.shutdown();
                                pool = null;
                            }
                        }
                    }
                }
        );
    }

    public void unRarFile(final String rarPath, final String dstPath,
            final List<Map<String, ?>> mSelectedFile) {
        // Entry names are resolved on the calling thread, before the preview's selection list is
        // cleared.
        final ArrayList<String> entryNames = getRarSelectedEntryName(rarPath,
                mSelectedFile);
        mFilePreViewActivity.clearSelectList();

        // Clears any cancel left over from a previous run, so it cannot abort this one.
        setBreak(false);

        // The finally block shuts the pool down and nulls it, so each call builds a fresh one. The
        // unbounded deque means submissions are never rejected.
        if (pool == null) {
            setPool(new ThreadPoolExecutor(8, 8,
                    10L, TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>(),
                    new MyThreadFactory("unZip7zFileThread")));
        }

        if (mPm == null) {
            Context context = FileMgrAppImpl.getAppContext();
            setPowerManager((PowerManager) context.getSystemService(Context.POWER_SERVICE));
        }

        pool.submit(new Runnable() {
            @Override
            public void run() {
                Log.d("UnZip", "unRar() rar file:" + rarPath + ", dst path:"
                        + dstPath);

                // A partial wake lock keeps the CPU running with the screen off during long
                // extractions. It is released in finally.
                mWakeLock = mPm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "UnZip");
                mWakeLock.acquire();

                long curCopyFileSize = 0;

                byte[] buf = new byte[CACHE_SIZE];

                final MediaScanner scanner = new MediaScanner(
                        FileMgrAppImpl.getAppContext());

                // Progress goes to the preview activity only while its task is on top. Otherwise
                // it goes to the base activity.
                if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                    mFilePreViewActivity.unZipUpdateProgress(0, 0, null);
                } else if (mBaseActivity != null) {
                    mBaseActivity.unZipUpdateProgress(0, 0, null);
                }

                try {
                    String securePath = FileUtils.getSecurePath(rarPath);
                    Archive a = new Archive(new NativeStorage(new File(securePath)));
                    FileHeader fh = a.nextFileHeader();
                    // Total size of the selected entries, used as the progress denominator.
                    long mTotalFileSize = getSelectedRarFileSize(
                            securePath, mSelectedFile);
                    a.getFileHeaders();

                    if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                        mFilePreViewActivity.unZipUpdateProgress(0,
                                mTotalFileSize, null);
                    } else if (mBaseActivity != null) {
                        mBaseActivity.unZipUpdateProgress(0,
                                mTotalFileSize, null);
                    }

                    // An archive with no first header is reported like any other failure, with
                    // result code 2.
                    if (fh == null) {
                        throw new RarException(RarException.RarExceptionType.notRarArchive);
                    }

                    while (fh != null) {
                        if (mIsBreak) {
                            Log.e("UnZip", "unRar:run() should break!");
                            scanner.commit();
                            break;
                        }
                        // The name is trimmed so it matches the names gathered in entryNames.
                        String fileNameString = fh.isUnicode() ? fh
                                .getFileNameW().trim() : fh
                                .getFileNameString().trim();
                        String path = fileNameString;

                        if (entryNames.contains(path)) {
                            // Backslash separators become "/", so "a\\b.txt" extracts as "a/b.txt"
                            // under dstPath.
                            path = path.replaceAll("\\\\", "/");

                            path = FileUtils.getSecurePath(dstPath + File.separator + path);

                            // Entries that resolve outside dstPath, for example "../x", are
                            // skipped. The header must advance before continue, or the loop would
                            // revisit the same entry.
                            if (!isInsideDir(new File(dstPath), new File(path))) {
                                Log.w("UnZip", "unRar() skip entry outside dst path: "
                                        + fileNameString);
                                fh = a.nextFileHeader();
                                continue;
                            }

                            if (fh.isDirectory()) {
                                File decompressDirFile = new File(path);
                                if (!decompressDirFile.exists()) {
                                    if (decompressDirFile.mkdirs()) {
                                        Log.w("UnZip",
                                                "decompressDirFile.mkdirs();");
                                    }
                                }
                            } else {
                                // The path always contains a separator, because it was built from
                                // dstPath plus a separator.
                                String fileDirString = path.substring(0,
                                        path.lastIndexOf(File.separator));
                                fileDirString = FileUtils.getSecurePath(fileDirString);

                                File fileDirFile = new File(fileDirString);
                                if (!fileDirFile.exists()) {
                                    if (fileDirFile.mkdirs()) {
                                        Log.w("UnZip", "fileDirFile.mkdirs();");
                                    }
                                }
                                // Only the first component is dropped for display, so
                                // "dir/sub/f.txt" shows as "sub/f.txt".
                                if (fileNameString.contains(File.separator)) {
                                    fileNameString = fileNameString
                                            .substring(fileNameString
                                                    .indexOf(File.separator) + 1);
                                }
                                File file = new File(path);
                                // The output path may change here. The later write, delete and
                                // scan all use the returned path.
                                path = duplicateRename(file);
                                long fileSize = fh.getFullUnpackSize();

                                FileOutputStream os = new FileOutputStream(path);
                                // An entry's size is counted before extraction, so progress
                                // reports it as done once extractFile returns.
                                curCopyFileSize += fileSize;
                                a.extractFile(fh, os);

                                if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                    mFilePreViewActivity.unZipUpdateProgress(
                                            curCopyFileSize, mTotalFileSize,
                                            fileNameString);
                                } else if (mBaseActivity != null) {
                                    mBaseActivity.unZipUpdateProgress(
                                            curCopyFileSize, mTotalFileSize,
                                            fileNameString);
                                }

                                os.close();

                                // On cancel, the file just written is deleted and not scanned. The
                                // loop then exits at the next check.
                                if (mIsBreak) {
                                    Log.e("UnZip",
                                            "unRar:run() should break unrar one file end!");
                                    File fbreak = new File(path);
                                    if (fbreak.exists()) {
                                        if (fbreak.delete()) {
                                            Log.w("UnZip", "fbreak.delete();");
                                        }
                                    }
                                    scanner.commit();
                                } else {
                                    scanner.add(new File(path));
                                }
                            }
                        }
                        fh = a.nextFileHeader();
                    }
                    a.close();

                    // Code 0 is sent only when the run completed without cancel. The catch blocks
                    // send 2.
                    if (!mIsBreak) {
                        if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                            mFilePreViewActivity.unZipShowResult(rarPath, 0,
                                    dstPath);
                        } else if (mBaseActivity != null) {
                            mBaseActivity.unZipShowResult(rarPath, 0, dstPath);
                        }
                    }
                    // Commits even after a cancel, so files extracted before it are still scanned.
                    scanner.commit();
                } catch (IOException e) {
                    Log.e("UnZip", "unRar() java.io.IOException e=" + e);

                    if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                        mFilePreViewActivity.unZipShowResult(rarPath, 2,
                                dstPath);
                    } else if (mBaseActivity != null) {
                        mBaseActivity.unZipShowResult(rarPath, 2,
                                dstPath);
                    }
                    return;
                } catch (Exception e) {
                    if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                        mFilePreViewActivity.unZipShowResult(rarPath, 2,
                                dstPath);
                    } else if (mBaseActivity != null) {
                        mBaseActivity.unZipShowResult(rarPath, 2,
                                dstPath);
                    }
                    e.printStackTrace();
                } finally {
                    // shutdown lets this task finish. Nulling the pool makes the next call create
                    // a new one.
                    if (mWakeLock != null) {
                        mWakeLock.release();
                        mWakeLock = null;
                    }
                    if(pool != null){
                        pool.shutdown();
                        pool = null;
                    }
                }
            }
        });
    }
    
    /**
     * allOverWrite and allRename preset the "apply to all" answers, so no prompt is shown for
     * conflicts they cover.
     */
    public void unRarFile(final String rarPath,final String dstPath,
            final List<Map<String,?>> mSelectedFile,final boolean allOverWrite,
            final boolean allRename,boolean dlgCancel)
    {
    	// Selected entry names are resolved on the calling thread before the task is queued.
    	final ArrayList<String> rarFiles = getRarSelectedEntryName(rarPath,mSelectedFile);
        // Clears any earlier cancel so it does not stop this run.
        setBreak(false);
        
        if(pool == null)
        {
            // The pool is created lazily. The task's finally block shuts it down and clears it, so
            // the next call builds a new one.
            setPool(new ThreadPoolExecutor(8, 8,
                    10L, TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>(),new MyThreadFactory("unRarFileThread")));
        }
        
        if(mPm == null)   setPowerManager((PowerManager) FileMgrAppImpl.getAppContext().getSystemService(Context.POWER_SERVICE));
        setAllOverWrite(allOverWrite);
        setAllRename(allRename);
        setdlgCancel(dlgCancel);
    	
    	pool.submit(new Runnable(){
  
            @Override
            public void run() {
               Log.d("UnZip", "unRarFile() rar file:" + rarPath + ", dst path:" + dstPath);
            // A partial wake lock keeps the CPU running while the screen is off. It is released in
            // finally.
            mWakeLock = mPm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UnZip");
            mWakeLock.acquire();
            
            MediaScanner ms = new MediaScanner(FileMgrAppImpl.getAppContext());
            try {
                String rarPathRace = FileUtils.getSecurePath(rarPath);
                Archive rarArchive = new Archive(new NativeStorage(new File(rarPathRace)));
                FileHeader fileHeader = rarArchive.nextFileHeader();
                
                // The archive is read a second time to total the unpacked sizes used as the
                // progress maximum.
                long mSelectedRarSize = getSelectedRarFileSize(
                        rarPathRace, mSelectedFile);
                boolean unRarFileFlag = false;
                boolean skipFileFlag = false;
                long writeProgress = 0;
                rarArchive.getFileHeaders();
                // Initial progress goes to the preview activity only when its task is on top, and
                // otherwise to BaseActivity.
                if(mFilePreViewActivity != null && isFilePreViewActivityTaskTop())
                    mFilePreViewActivity.unZipUpdateProgress(0, mSelectedRarSize, null);
                else if(mBaseActivity != null)
                    mBaseActivity.unZipUpdateProgress(0, mSelectedRarSize, null);
                while (fileHeader != null) {
                    // Cancel is checked once per header. Pending scanner entries are committed
                    // before leaving.
                    if(mIsBreak)
                    {
                        Log.e("UnZip","unRarFile:run() should break!");
                        ms.commit();
                        break;
                    }
                    String recourcePath = null;
                    // Unicode headers keep the name in getFileNameW. The name is trimmed so it can
                    // match the selected names.
                    if (fileHeader.isUnicode()) {
                        recourcePath = fileHeader.getFileNameW().trim();
                    } else {
                        recourcePath = fileHeader.getFileNameString().trim();
                    }

                    // An entry is written only if it was selected and its target stays inside
                    // dstPath. Backslashes are converted here too, so the checked path is the same
                    // one written below.
                    if(rarFiles.contains(recourcePath) && isInsideDir(dstPath,
                            dstPath + File.separator + recourcePath.replaceAll("\\\\", "/")))
                    {
                        // entry name, used for progress display
                        String fileName = recourcePath;
                        // RAR names may use backslash separators. For example, "docs\a.txt"
                        // becomes "docs/a.txt" before it is joined to dstPath.
                        recourcePath = recourcePath.replaceAll("\\\\", "/");
                        recourcePath = FileUtils.getSecurePath(dstPath + File.separator + recourcePath);
                        
                        if(fileHeader.isDirectory())
                        {
                            File fileDirFile = new File(recourcePath);
                            if(!fileDirFile.exists())
                            {
                                if(fileDirFile.mkdirs())
                                    Log.w("UnZip", "fileDirFile.mkdirs()");
                            }
                        } else {
                            // recourcePath always contains dstPath plus a separator, so
                            // lastIndexOf finds a separator and the parent is at least dstPath.
                            File parentDirFile = new File(FileUtils.getSecurePath(
                                    recourcePath.substring(0,
                                    recourcePath.lastIndexOf(File.separator))));
                            if(!parentDirFile.exists())
                            {
                                if(parentDirFile.mkdirs())
                                    Log.w("UnZip", "fileDirFile.mkdirs()");
                            }
                            
                            // Only the first path component is dropped for display, so "a/b/c.txt"
                            // is shown as "b/c.txt".
                            if (fileName.contains(File.separator)) {
                                fileName = fileName.substring(fileName
                                        .indexOf(File.separator) + 1);
                            }
                            File f = new File(recourcePath);
                            if (f.exists()) {
                                if (!mAllOverWrite && !mAllRename) {
                                    Message msg = new Message();
                                    if (mFilePreViewActivity != null
                                            && isFilePreViewActivityTaskTop()) {
                                        msg = filePreviewHandler.obtainMessage(0, recourcePath);
                                    } else {
                                        msg = handler.obtainMessage(0, recourcePath);
                                    }
                                    msg.sendToTarget();

                                    setReceivedMsg(true);
                                    // The prompt is handled on the UI thread;
                                    // poll until the user's choice arrives.
                                    while (receivedMsg) {
                                        Thread.sleep(5);
                                    }
                                }
                            } else {
                                // A new target needs no prompt. Unless the matching "all" flag is
                                // set, this sets the per-file flags, so the file is written by the
                                // overwrite branch whenever mdlgCancel is false.
                                setThisOverWrite(!mAllOverWrite);
                                setThisRename(!mAllRename);
                            }

                            long fileLen = fileHeader.getFullUnpackSize();
                            // With overwrite-all and mdlgCancel both set, an existing file whose
                            // length equals the unpacked size is taken as already extracted. A
                            // 1024-byte entry over a 1024-byte file is skipped, while a 1000-byte
                            // file is rewritten.
                            if (mAllOverWrite && mdlgCancel) {
                                if (!f.exists() || f.length() != fileLen) {
                                    // should do extraction
                                    if (mIsBreak) {
                                        Log.e("UnZip",
                                                "unRarAllCancel:run() should break unrar one file!");
                                        // Breaking here, before the output stream is opened,
                                        // leaves no new file for this entry.
                                        break;
                                    }
                                    FileOutputStream os = new FileOutputStream(
                                            recourcePath);
                                    // Progress adds the whole entry size before extraction, so
                                    // each update reports this entry as finished.
                                    writeProgress += fileLen;
                                    rarArchive.extractFile(fileHeader, os);
                                    if (mFilePreViewActivity != null) {
                                        mFilePreViewActivity.unZipUpdateProgress(
                                                writeProgress, mSelectedRarSize,
                                                fileName);
                                    }
                                    os.close();
                                    // A cancel that arrives while this entry was being written
                                    // deletes its output, so no file from a cancelled run is kept.
                                    // The loop then stops at the check at the top of the next
                                    // header.
                                    if (mIsBreak) {
                                        Log.e("UnZip",
                                                "unRarAllCancel:run() should break unzip one file end!");
                                        File fbreak = new File(recourcePath);
                                        if (fbreak.exists()) {
                                            if (fbreak.delete())
                                                Log.w("UnZip", "fbreak.delete()");
                                        }
                                        ms.commit();
                                    }
                                    else
                                        ms.add(new File(recourcePath));
                                    unRarFileFlag = true;
                                } else {
                                    Log.w("UnZip",
                                            "unRarAllCancel:run() file is exists:"
                                                    + recourcePath);
                                    skipFileFlag = true;
                                    writeProgress += fileLen;
                                    if (mFilePreViewActivity != null) {
                                        mFilePreViewActivity.unZipUpdateProgress(
                                                writeProgress, mSelectedRarSize,
                                                fileName);
                                    }
                                }
                            }

                            if ((mAllOverWrite || mThisOverWrite) && !mdlgCancel) {
                                Log.e("UnZip", "Unrar or OverWrite");
                                if (mIsBreak) {
                                    Log.e("UnZip",
                                            "unRarAllCancel:run() should break unzip one file!");
                                    break;
                                }
                                FileOutputStream os1 = new FileOutputStream(
                                        recourcePath);
                                writeProgress += fileLen;
                                rarArchive.extractFile(fileHeader, os1);
                                if (mFilePreViewActivity != null) {
                                    mFilePreViewActivity.unZipUpdateProgress(
                                            writeProgress, mSelectedRarSize,
                                            fileName);
                                }
                                os1.close();
                                if (mIsBreak) {
                                    Log.e("UnZip",
                                            "unRar:run() should break unrar one file end!");
                                    File fbreak = new File(recourcePath);
                                    if (fbreak.exists()) {
                                        if (fbreak.delete())
                                            Log.w("UnZip", "fbreak.delete() 0");
                                    }
                                    ms.commit();
                                } else
                                    ms.add(new File(recourcePath));
                                unRarFileFlag = true;
                            } else if ((mAllRename || mThisRename) && !mdlgCancel) {
                                Log.e("UnZip", "UnRar or Rename");
                                // The entry goes to the path returned by differentDirRename
                                // instead of the existing file, and that path is secured again.
                                recourcePath = differentDirRename(recourcePath);
                                recourcePath = FileUtils.getSecurePath(recourcePath);
                                if (mIsBreak) {
                                    Log.e("UnZip",
                                            "unRarAllCancel:run() should break unrar one file!");
                                    break;
                                }
                                FileOutputStream os1 = new FileOutputStream(
                                        recourcePath);
                                writeProgress += fileLen;
                                rarArchive.extractFile(fileHeader, os1);
                                if (mFilePreViewActivity != null) {
                                    mFilePreViewActivity.unZipUpdateProgress(
                                            writeProgress, mSelectedRarSize,
                                            fileName);
                                }
                                os1.close();
                                if (mIsBreak) {
                                    Log.e("UnZip",
                                            "unRar:run() should break unrar one file end!");
                                    File fbreak = new File(recourcePath);
                                    if (fbreak.exists()) {
                                        if (fbreak.delete())
                                            Log.w("UnZip", "fbreak.delete() 0");
                                    }
                                    ms.commit();
                                } else
                                    ms.add(new File(recourcePath));
                                unRarFileFlag = true;
                            } else {
                                // An existing file of a different length with no choice set is
                                // neither written nor counted, and progress does not advance for
                                // it.
                                if (!mAllOverWrite && !mAllRename && f.exists()
                                        && f.length() == fileLen) {
                                    Log.w("UnZip",
                                            "unRar:run() file is exists:"
                                                    + recourcePath);
                                    skipFileFlag = true;
                                    writeProgress += fileLen;
                                    if (mFilePreViewActivity != null) {
                                        mFilePreViewActivity.unZipUpdateProgress(
                                                writeProgress, mSelectedRarSize,
                                                fileName);
                                    }
                                }
                            }
                            // reset the per-file choices
                            if (!mAllOverWrite) {
                                setThisOverWrite(false);
                                setdlgCancel(false);
                            }
                            if (!mAllRename) {
                                setThisRename(false);
                                setdlgCancel(false);
                            }
                        }
                    }
                    
                    fileHeader = rarArchive.nextFileHeader();
                }
                rarArchive.close();

                // if all files are already exists, only show message
                if (skipFileFlag && !unRarFileFlag) {
                    if (mIsBreak) {

                    } else {
                        if (mFilePreViewActivity != null)
                            mFilePreViewActivity.unZipShowResult(rarPath, 3, dstPath);
                    }
                } else {
                    if (mIsBreak) {

                    } else {
                        if (mFilePreViewActivity != null)
                            mFilePreViewActivity.unZipShowResult(rarPath, 0, dstPath);
                    }
                }
                ms.commit();
            } catch (IOException e) {
                resetOverWriteValue();
                Log.e("UnZip", "unRar() java.io.IOException e=" + e);
    			e.printStackTrace();
    			
                if(mFilePreViewActivity != null && isFilePreViewActivityTaskTop())
                    mFilePreViewActivity.unZipShowResult(rarPath,2,dstPath);
                else if(mBaseActivity != null)
                    mBaseActivity.unZipShowResult(rarPath,2,dstPath);
                ms.commit();
            } catch (Exception e) {
                resetOverWriteValue();
                e.printStackTrace();
            } finally {
                resetOverWriteValue();
                if(mWakeLock != null)
                {
                    mWakeLock.release();
                    mWakeLock = null;
                }
                Log.e("UnZip","unRarFile() finally &&& ");
                if(pool != null)
                {
                    pool.shutdown();
                    pool = null;
                }
            }
        }
    	});
    }
    
    /**
     * get the total size of the seleted rar files
     */
    public long getSelectedRarFileSize(String rarPath,List<Map<String,?>> mSelectedFile)
    {
        // Returns the sum of unpacked sizes of selected entries, matched by trimmed name. If an
        // exception occurs, the sum so far is returned, which is 0 when the archive cannot be
        // opened.
        long rarFileSize = 0;
        ArrayList<String> rarFiles = getRarSelectedEntryName(rarPath,mSelectedFile);
        try {
            rarPath = FileUtils.getSecurePath(rarPath);
            Archive rarArchive = new Archive(new NativeStorage(new File(rarPath)));
            FileHeader fileHeader = rarArchive.nextFileHeader();
            
            while (fileHeader != null) {
                String recourcePath = null;
                if (fileHeader.isUnicode()) {
                    recourcePath = fileHeader.getFileNameW().trim();
                } else {
                    recourcePath = fileHeader.getFileNameString().trim();
                }
                if(rarFiles.contains(recourcePath))
                {
                    rarFileSize += fileHeader.getFullUnpackSize();
                }
                fileHeader = rarArchive.nextFileHeader();
            }
            rarArchive.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rarFileSize;
    }
    private static final String TAG_UNZIP = "UnZip";

    // Unzip zip4j file

    public void unZip4jFile(final String src,final String dst,final String passWord) throws net.lingala.zip4j.exception.ZipException {
        Log.d(TAG_UNZIP, "unZip4jFile: zipPath = " + src+ "   dstPath = "+dst);
        setBreak(false);

        if (pool == null) {
            // Created lazily. The queue is unbounded, so submissions queue behind the 8 threads
            // instead of being rejected.
            setPool(new ThreadPoolExecutor(8, 8, 10,
                TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(), new MyThreadFactory("unZip4jFileThread")));
        }

        if (mPm == null) {
            // Fetched once and reused by later calls.
            setPowerManager((PowerManager) FileMgrAppImpl.getAppContext().getSystemService(Context.POWER_SERVICE));
        }
        pool.submit(new Runnable() {
            public void run() {

                Log.d(TAG_UNZIP, "unZip4jFile unZip() zip file:" + src + ", dst path:" + dst);

                // Acquire a wake lock to keep cpu running
                mWakeLock = mPm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,TAG_UNZIP);
                mWakeLock.acquire();

                int count = 0;
                // The buffer is 2 MiB (2 * 1024 * 1024 bytes) per read. A new one is allocated for
                // each task.
                byte[] buffer = new byte[CACHE_SIZE];
                long zipFileSize = 0;

                MediaScanner mediaScanner = new MediaScanner(FileMgrAppImpl.getAppContext());
                // Progress goes to the preview activity only while it is the top of its task;
                // otherwise it goes to the base activity. The values (0, 0, null) start the
                // progress from zero.
                if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                    mFilePreViewActivity.unZipUpdateProgress(0, 0, null);
                } else if (mBaseActivity != null) {
                    mBaseActivity.unZipUpdateProgress(0, 0, null);
                }

                String newPath = FileUtils.getSecurePath(src);
                try {
                    // Measured before extraction and used as the denominator of every progress
                    // update.
                    long total = getUnZip4jFileSize(newPath, passWord);
                    Log.d(TAG_UNZIP,"unZip4jFile zipFile total = "+total);
                    net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(newPath);
                    //Set charset
                    zipFile.setFileNameCharset("GBK");
                    @SuppressWarnings("unchecked")
                    List<net.lingala.zip4j.model.FileHeader> fileHeader = zipFile.getFileHeaders();

                    if (zipFile.isValidZipFile()) {
                        String zipName = new File(newPath).getName();
                        // Cuts at the first dot. Example: "a.b.zip" gives "a".
                        String baseName = zipName.substring(0, zipName.indexOf("."));
                        File unZipDir = new File(dst + File.separator + baseName);
                        if (unZipDir.isDirectory() && !unZipDir.exists()) {
                            unZipDir.mkdirs();
                        }
                        if (zipFile.isEncrypted()) {
                            // A password is applied only to encrypted archives, and it must be
                            // non-null then.
                            zipFile.setPassword(passWord.toCharArray());
                        }
                        for (net.lingala.zip4j.model.FileHeader fileHeader1 : fileHeader) {
                            String fileName = fileHeader1.getFileName();
                            String filePath = dst + File.separator + fileName;
                            // Entries whose resolved path leaves dst, for example "../x", are
                            // skipped. Nothing is written for them.
                            if (!isInsideDir(dst, filePath)) {
                                Log.w(TAG_UNZIP, "skip entry outside dst path: " + fileName);
                                continue;
                            }
                            if (!fileHeader1.isDirectory()) {
                                // Parent folders are created here because an archive may list
                                // files without separate directory entries.
                                File fileDirFile = new File(FileUtils.getSecurePath(filePath.substring(0, filePath.lastIndexOf(File.separator))));
                                if (!fileDirFile.exists()) {
                                    if (fileDirFile.mkdirs()) {
                                        Log.w(TAG_UNZIP, "fileDirFile.mkdirs();;");
                                    }
                                }
                                // The shortened name is used only as the progress label. Example:
                                // "dir/sub/a.txt" becomes "sub/a.txt".
                                if (fileName.contains(File.separator)) {
                                    fileName = fileName.substring(fileName.indexOf(File.separator) + 1);
                                }

                                // begin unZip file

                                File dstFile = new File(filePath);

                                // duplicate rename
                                String newName = duplicateRename(dstFile);
                                // duplicate rename end


                                FileOutputStream out = new FileOutputStream(newName);
                                BufferedOutputStream os = new BufferedOutputStream(out);

                                InputStream is = zipFile.getInputStream(fileHeader1);
                                BufferedInputStream bs = new BufferedInputStream(is);

                                // Data goes to newName, the path returned by duplicateRename, not
                                // to filePath. Everything after this point for the entry uses
                                // newName.
                                count = bs.read(buffer);

                                while (count != -1) {

                                    // Cancellation is checked once per chunk, so at most one
                                    // buffer is written after mIsBreak is set.
                                    if (mIsBreak) {
                                        Log.e(TAG_UNZIP, "unZip:run() should break unzip one file!");
                                        break;
                                    }

                                    // This is a running total across all entries and is never
                                    // reset per entry, so it stays comparable to total.
                                    zipFileSize += count;
                                    os.write(buffer, 0, count);
                                    //update progress bar
                                    if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                        mFilePreViewActivity.unZipUpdateProgress(zipFileSize, total, fileName);
                                    } else if (mBaseActivity != null) {
                                        mBaseActivity.unZipUpdateProgress(zipFileSize, total, fileName);
                                    }
                                    count = bs.read(buffer);
                                }

                                // Both streams are closed before the delete below, whether the
                                // loop ended normally or by break.
                                os.close();
                                bs.close();

                                // The partial file is removed and the scan list is committed.
                                // While mIsBreak stays set, each remaining file entry is opened,
                                // stopped on its first chunk and deleted the same way. Directory
                                // entries are still created.
                                if (mIsBreak) {
                                    Log.e(TAG_UNZIP, "unZip:run() should break unzip one file end!");
                                    File fbreak = new File(newName);
                                    if (fbreak.exists()) {
                                        if (fbreak.delete()) {
                                            Log.w(TAG_UNZIP, "fbreak.delete();;;");
                                        }
                                    }
                                    mediaScanner.commit();
                                    continue;
                                }


                                //create index
                                mediaScanner.add(new File(newName));
                                // unZip file end

                            } else {
                                File fileDirFile = new File(filePath);
                                if (!fileDirFile.exists()) {
                                    if (fileDirFile.mkdirs()) {
                                        Log.w(TAG_UNZIP, "fileDirFile.mkdirs()");
                                    }
                                }

                            }
                        }
                        // The result is reported only when the run was not cancelled.
                        if (!mIsBreak) {
                            if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                mFilePreViewActivity.unZipShowResult(src, 0, dst);
                            } else if (mBaseActivity != null) {
                                mBaseActivity.unZipShowResult(src, 0, dst);
                            }
                        }
                        // This is cleared only after the loop completes. An exception skips it and
                        // leaves the previous value.
                        WRONG_PASSWORD = false;
                        mediaScanner.commit();

                    }
                } catch (net.lingala.zip4j.exception.ZipException e) {
                    Log.d(TAG_UNZIP, "unZip4jFile run: zipFile exception");
                    if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                        mFilePreViewActivity.unZipShowResult(src, 2, dst);
                    } else if (mBaseActivity != null) {
                        mBaseActivity.unZipShowResult(src, 2, dst);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    // Runs on every exit path, so the wake lock never outlives the task.
                    if (mWakeLock != null) {
                        mWakeLock.release();
                        mWakeLock = null;
                    }

                    // The pool is shut down after each task, so the next call builds a new one.
                    // Tasks already queued still run after shutdown.
                    if(pool!=null){
                        pool.shutdown();
                        pool=null;
                    }
                }
            }
        });

    }
    //Unzip the selected file from Encrypted   zip file
    public void unZip4jFile(final String src, final String dst,final List<Map<String, ?>> mSelectedFile,final String passWord) throws net.lingala.zip4j.exception.ZipException {

        //Get selected file fullPathName as ArrayList  selectedEntryName
        final ArrayList<String> selectedEntryName=getEncryptZipSelectedEntryName(src,mSelectedFile,passWord);

        //clear mSelectedList
        mFilePreViewActivity.clearSelectList();
        setBreak(false);

        if (pool == null) {
            setPool(new ThreadPoolExecutor(8, 8, 10,
                    TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(), new MyThreadFactory("unZip4jFileThread")));
        }

        if (mPm == null) {
            setPowerManager((PowerManager) FileMgrAppImpl.getAppContext().getSystemService(Context.POWER_SERVICE));
        }
        pool.submit(new Runnable() {
            public void run() {

                Log.d(TAG_UNZIP, "unZip4jFile unZip() zip file:" + src + ", dst path:" + dst);
                //set wake lock
                mWakeLock = mPm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        TAG_UNZIP);
                mWakeLock.acquire();

                int count = 0;
                byte[] buffer = new byte[CACHE_SIZE];
                long zipFileSize = 0;

                MediaScanner mediaScanner = new MediaScanner(FileMgrAppImpl
                        .getAppContext());
                if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                    mFilePreViewActivity.unZipUpdateProgress(0, 0, null);
                } else if (mBaseActivity != null) {
                    mBaseActivity.unZipUpdateProgress(0, 0, null);
                }

                String newPath=FileUtils.getSecurePath(src);
                try {
                    // Only the selected entries are counted, so progress reaches total when the
                    // selection is done.
                    long total = getSelectedUnZip4jFileSize(newPath, passWord, mSelectedFile);
                    Log.d(TAG_UNZIP,"unZip4jFile zipFile total = "+total);
                    net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(newPath);
                    //Set charset
                    zipFile.setFileNameCharset("GBK");
                    @SuppressWarnings("unchecked")
                    List<net.lingala.zip4j.model.FileHeader> fileHeader = zipFile.getFileHeaders();

                    if (zipFile.isValidZipFile()) {
                        String zipName = new File(newPath).getName();
                        String baseName = zipName.substring(0, zipName.indexOf("."));
                        File unZipDir = new File(dst + File.separator + baseName);
                        if (unZipDir.isDirectory() && !unZipDir.exists()) {
                            unZipDir.mkdirs();
                        }
                        if (zipFile.isEncrypted()) {
                            zipFile.setPassword(passWord.toCharArray());
                        }
                        for (net.lingala.zip4j.model.FileHeader fileHeader1 : fileHeader) {
                            //Get fileName
                            String fileName = fileHeader1.getFileName();
                            // Matching is exact on the full entry name, so an entry is extracted
                            // only if its path appears in selectedEntryName.
                            if (selectedEntryName.contains(fileName)) {


                                String filePath = dst + File.separator + fileName;
                                if (!isInsideDir(dst, filePath)) {
                                    Log.w(TAG_UNZIP, "skip entry outside dst path: " + fileName);
                                    continue;
                                }
                                if (!fileHeader1.isDirectory()) {
                                    File fileDirFile = new File(FileUtils.getSecurePath(filePath.substring(0, filePath.lastIndexOf(File.separator))));
                                    if (!fileDirFile.exists()) {
                                        if (fileDirFile.mkdirs()) {
                                            Log.w(TAG_UNZIP, "fileDirFile.mkdirs();;");
                                        }
                                    }
                                    if (fileName.contains(File.separator)) {
                                        fileName = fileName.substring(fileName.indexOf(File.separator) + 1);
                                    }

                                    // begin unZip file

                                    File dstFile = new File(filePath);

                                    // duplicate rename
                                    String newName = duplicateRename(dstFile);
                                    // duplicate rename end


                                    FileOutputStream out = new FileOutputStream(newName);
                                    BufferedOutputStream os = new BufferedOutputStream(out);

                                    InputStream is = zipFile.getInputStream(fileHeader1);
                                    BufferedInputStream bs = new BufferedInputStream(is);

                                    count = bs.read(buffer);

                                    while (count != -1) {

                                        if (mIsBreak) {
                                            Log.e(TAG_UNZIP, "unZip:run() should break unzip one file!");
                                            break;
                                        }

                                        zipFileSize += count;
                                        os.write(buffer, 0, count);
                                        //update progress bar
                                        if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                            mFilePreViewActivity.unZipUpdateProgress(zipFileSize, total, fileName);
                                        } else if (mBaseActivity != null) {
                                            mBaseActivity.unZipUpdateProgress(zipFileSize, total, fileName);
                                        }
                                        count = bs.read(buffer);
                                    }

                                    os.close();
                                    bs.close();

                                    if (mIsBreak) {
                                        Log.e(TAG_UNZIP, "unZip:run() should break unzip one file end!");
                                        File fbreak = new File(newName);
                                        if (fbreak.exists()) {
                                            if (fbreak.delete()) {
                                                Log.w(TAG_UNZIP, "fbreak.delete();;;");
                                            }
                                        }
                                        mediaScanner.commit();
                                        continue;
                                    }


                                    //create index
                                    mediaScanner.add(new File(newName));
                                    // unZip file end

                                } else {
                                    File fileDirFile = new File(filePath);
                                    if (!fileDirFile.exists()) {
                                        if (fileDirFile.mkdirs()) {
                                            Log.w(TAG_UNZIP, "fileDirFile.mkdirs()");
                                        }
                                    }

                                }
                            }
                        }


                        if (!mIsBreak) {
                            if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                mFilePreViewActivity.unZipShowResult(src, 0, dst);
                            } else if (mBaseActivity != null) {
                                mBaseActivity.unZipShowResult(src, 0, dst);
                            }
                        }
                        WRONG_PASSWORD = false;
                        mediaScanner.commit();

                    }
                } catch (net.lingala.zip4j.exception.ZipException e) {
                    Log.d(TAG_UNZIP, "unZip4jFile run: zipFile exception");
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    if (mWakeLock != null) {
                        mWakeLock.release();
                        mWakeLock = null;
                    }

                    // Same as the single-archive case: the pool is discarded after each task.
                    if(pool==null){
                        return;
                    }
                    pool.shutdown();
                    pool=null;

                }
            }
        });

    }

    public void unZip4jFile(final String zipName, final String targetDirectory,
                            final String mPassword, boolean alloverwrite, boolean allrename, boolean dlgCancel) {
        // Clears any earlier cancel request so a new run is not stopped by it.
        setBreak(false);
        if (pool == null) {
            // Created once and reused; core and max are both 8, and the unbounded queue means
            // submissions are never rejected.
            setPool(new ThreadPoolExecutor(8, 8,
                    10, TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>(),
                    new MyThreadFactory("unZip4jFileThread")));
        }
        if (mPm == null) {
            setPowerManager((PowerManager) FileMgrAppImpl.getAppContext().getSystemService(Context.POWER_SERVICE));
        }
        // The choice flags are set before submitting so the task starts with them.
        setAllOverWrite(alloverwrite);
        setAllRename(allrename);
        setdlgCancel(dlgCancel);
        pool.submit(new Runnable() {
            @Override
            public void run() {
                // A partial wake lock keeps the CPU running while the screen is off during
                // extraction.
                mWakeLock = mPm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UnZip");
                mWakeLock.acquire();
                MediaScanner arg = new MediaScanner(FileMgrAppImpl.getAppContext());
                byte[] b = new byte[CACHE_SIZE];
                String safePath = FileUtils.getSecurePath(zipName);
                try {
                    // Total size is taken before extraction; every progress callback reports count
                    // against it.
                    long total = getUnZip4jFileSize(safePath, mPassword);
                    Log.d("UnZip", "unZip4jFile zipFile total = " + total);
                    net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(safePath);
                    // Set before the headers are read so entry names are decoded as GBK.
                    zipFile.setFileNameCharset("GBK");
                    List<net.lingala.zip4j.model.FileHeader> fileHeaderList = zipFile.getFileHeaders();
                    // An invalid archive returns with no result callback and no media commit.
                    if (!zipFile.isValidZipFile()) {
                        return;
                    }
                    File zipFileName = new File(safePath);
                    // Keeps the name up to the first dot, e.g. "photos.2020.zip" gives "photos". A
                    // name with no dot makes substring throw, which the outer catch turns into a
                    // silent stop.
                    String zipFileName0 = zipFileName.getName().substring(
                            0,
                            zipFileName.getName().indexOf("."));
                    String dstPath = targetDirectory + File.separator
                            + zipFileName0;
                    File destDir = new File(dstPath);
                    if (destDir.isDirectory() && !destDir.exists()) {
                        destDir.mkdirs();
                    }
                    if (zipFile.isEncrypted()) {
                        // Only encrypted archives need the password; a null password here throws
                        // and ends the task in the catch.
                        zipFile.setPassword(mPassword.toCharArray());
                    }
                    String fileDir;
                    long count = 0;
                    boolean isAlreadyExtract = false;
                    boolean isAlreadyExist = false;
                    for (net.lingala.zip4j.model.FileHeader fileHeader : fileHeaderList) {
                        String fileName = fileHeader.getFileName();
                        fileDir = targetDirectory + File.separator + fileName;
                        fileDir = FileUtils.getSecurePath(fileDir);
                        // Canonical-path check so entries such as "../x" or symlinked paths cannot
                        // be written outside targetDirectory; such entries are skipped, not fatal.
                        if (!isInsideDirectory(targetDirectory, fileDir)) {
                            Log.w("UnZip", "skip entry outside target directory: " + fileName);
                            continue;
                        }
                        if (fileHeader.isDirectory()) {
                            File fileDirFile = new File(fileDir);
                            if (!fileDirFile.exists()) {
                                if (fileDirFile.mkdirs()) {
                                    Log.w("UnZip", "fileDirFile.mkdirs()");
                                }
                            }
                        } else {
                            // Creates the entry's parent directory, since archives may list files
                            // without their directory entries.
                            String fileDir0 = fileDir.substring(0,
                                    fileDir.lastIndexOf(File.separator));
                            fileDir0 = FileUtils.getSecurePath(fileDir0);
                            File fileDirFile0 = new File(fileDir0);
                            if (!fileDirFile0.exists()) {
                                if (fileDirFile0.mkdirs()) {
                                    Log.w("UnZip", "fileDirFile.mkdirs();;");
                                }
                            }
                            // Drops the first path component for display only, e.g. "docs/a/b.txt"
                            // becomes "a/b.txt"; fileDir still holds the full path.
                            if (fileName.contains(File.separator)) {
                                fileName = fileName.substring(fileName.indexOf(File.separator) + 1);
                            }

                            File file = new File(fileDir);
                            if (file.exists()) {
                                // The UI is only asked when no "apply to all" choice has been
                                // made.
                                if (!(mAllOverWrite | mAllRename)) {

                                    Message msg = new Message();
                                    Message mHandler;
                                    if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                        // The question goes to the preview screen's handler when
                                        // that activity is on top, otherwise to the general
                                        // handler.
                                        mHandler = filePreviewHandler.obtainMessage(0, fileDir);
                                    } else {
                                        mHandler = handler.obtainMessage(0, fileDir);
                                    }
                                    // Notify the UI layer and wait until it answers
                                    mHandler.sendToTarget();
                                    setReceivedMsg(true);
                                    // Polls every 5 ms and blocks this worker until receivedMsg is
                                    // cleared elsewhere; the overwrite, rename and cancel flags
                                    // read below are taken as that answer.
                                    while (receivedMsg) {
                                        Thread.sleep(5);
                                    }
                                }
                            } else {
                                // For a new file both per-file flags are set unless the matching
                                // "all" flag is; the overwrite branch is tested first, so the file
                                // is written once at its own path.
                                setThisOverWrite(!mAllOverWrite);
                                setThisRename(!mAllRename);
                            }

                            long leng = fileHeader.getUncompressedSize();
                            // Overwrite-all with dialog cancel writes only files that are missing
                            // or differ in size from the entry; the branches below require
                            // !mdlgCancel, so a file is never written twice.
                            if (mAllOverWrite && mdlgCancel) {
                                if (!file.exists() || (file.length() != leng)) {
                                    BufferedOutputStream bos;
                                    FileOutputStream fos;
                                    fos = new FileOutputStream(fileDir);
                                    bos = new BufferedOutputStream(fos);
                                    BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(fileHeader));
                                    // count accumulates across all entries, so progress is
                                    // archive-wide, not per file.
                                    int c = bis.read(b);
                                    while (c != -1) {
                                        // Stop copying once the unzip has been cancelled
                                        if (mIsBreak) {
                                            Log.e("UnZip", "unZipAllCancel:run() should break unzip one file!");
                                            break;
                                        }
                                        count += c;
                                        bos.write(b, 0, c);
                                        if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                            mFilePreViewActivity.unZipUpdateProgress(count, total, fileName);

                                        } else if (mBaseActivity != null) {
                                            mBaseActivity.unZipUpdateProgress(count, total, fileName);
                                        }
                                        c = bis.read(b);
                                    }
                                    bos.close();
                                    bis.close();
                                    // A cancelled copy leaves a partial file, which is deleted;
                                    // media changes gathered so far are committed.
                                    if (mIsBreak) {
                                        Log.e("UnZip", "unZipAllCancel:run() should break unzip one file end!");
                                        final File fbreak = new File(fileDir);
                                        if (fbreak.exists()) {
                                            if (fbreak.delete()) {
                                                Log.w("UnZip", "fbreak.delete()");
                                            }
                                        }
                                        arg.commit();
                                    } else {
                                        arg.add(new File(fileDir));
                                    }

                                    isAlreadyExtract = true;
                                } else {
                                    Log.w("UnZip", "unZipAllCancel:run() file is exists:" + fileDir);
                                    // Skipped bytes still count so the progress can reach total.
                                    count += leng;
                                    if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                        mFilePreViewActivity.unZipUpdateProgress(count, total, fileName);
                                    } else if (mBaseActivity != null) {
                                        mBaseActivity.unZipUpdateProgress(count, total, fileName);
                                    }
                                    isAlreadyExist = true;
                                }
                            }
                            if ((mAllOverWrite | mThisOverWrite) && !mdlgCancel) {
                                Log.e("UnZip", "Unzip or OverWrite");

                                BufferedOutputStream bos;
                                FileOutputStream fos;
                                fos = new FileOutputStream(fileDir);
                                bos = new BufferedOutputStream(fos);
                                BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(fileHeader));
                                int c = bis.read(b);
                                while (c != -1) {
                                    // Stop copying once the unzip has been cancelled
                                    if (mIsBreak) {
                                        Log.e("UnZip", "unZip:run() should break unzip one file!");
                                        break;
                                    }
                                    count += c;
                                    bos.write(b, 0, c);
                                    if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                        mFilePreViewActivity.unZipUpdateProgress(count, total, fileName);

                                    } else if (mBaseActivity != null) {
                                        mBaseActivity.unZipUpdateProgress(count, total, fileName);
                                    }
                                    c = bis.read(b);
                                }
                                bos.close();
                                bis.close();
                                if (mIsBreak) {
                                    Log.e("UnZip", "unZip:run() should break unzip one file end!");
                                    final File fbreak = new File(fileDir);
                                    if (fbreak.exists()) {
                                        if (fbreak.delete()) {
                                            Log.w("UnZip", "fbreak.delete() 0");
                                        }
                                    }
                                    arg.commit();
                                } else {
                                    arg.add(new File(fileDir));
                                }
                                isAlreadyExtract = true;
                            } else if ((mAllRename | mThisRename) && !mdlgCancel) {
                                Log.e("UnZip", "Unzip or Rename");
                                // Writes to a different name so the existing file is kept.
                                fileDir = FileUtils.getSecurePath(differentDirRename(fileDir));
                                BufferedOutputStream bos;
                                FileOutputStream fos;
                                fos = new FileOutputStream(fileDir);
                                bos = new BufferedOutputStream(fos);
                                BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(fileHeader));
                                int c = bis.read(b);
                                while (c != -1) {
                                    // Stop copying once the unzip has been cancelled
                                    if (mIsBreak) {
                                        Log.e("UnZip", "unZip:run() should break unzip one file!");
                                        break;
                                    }
                                    count += c;
                                    bos.write(b, 0, c);
                                    if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                        mFilePreViewActivity.unZipUpdateProgress(count, total, fileName);

                                    } else if (mBaseActivity != null) {
                                        mBaseActivity.unZipUpdateProgress(count, total, fileName);
                                    }
                                    c = bis.read(b);
                                }

                                bos.close();
                                bis.close();
                                if (mIsBreak) {
                                    Log.e("UnZip", "unZip:run() should break unzip one file end!");
                                    final File fbreak = new File(fileDir);
                                    if (fbreak.exists()) {
                                        if (fbreak.delete()) {
                                            Log.w("UnZip", "fbreak.delete() 0");
                                        }
                                    }
                                    arg.commit();
                                } else {
                                    arg.add(new File(fileDir));
                                }

                                isAlreadyExtract = true;
                            } else if (!(mAllOverWrite | mAllRename)) {
                                // Nothing is written; a same-size existing file is counted as
                                // already extracted.
                                if (file.exists() && (file.length() == leng)) {
                                    Log.w("UnZip", "unZip:run() file is exists:" + fileDir);
                                    count += leng;
                                    if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                        mFilePreViewActivity.unZipUpdateProgress(count, total, fileName);
                                    } else if (mBaseActivity != null) {
                                        mBaseActivity.unZipUpdateProgress(count, total, fileName);
                                    }
                                    isAlreadyExist = true;
                                }
                            }

                            // Per-file answers and the dialog cancel flag are reset unless an
                            // "all" choice keeps them for later entries.
                            if (!mAllOverWrite) {
                                setThisOverWrite(false);
                                setdlgCancel(false);
                            }

                            if (!mAllRename) {
                                setThisRename(false);
                                setdlgCancel(false);
                            }
                        }
                    }

                    // Result code 3 is reported only when some files already existed and none were
                    // written; any write gives code 0.
                    boolean isOnlyExistFile = false;

                    if (isAlreadyExist && !isAlreadyExtract) {
                        isOnlyExistFile = true;
                    }

                    // A cancelled run reports no result.
                    if (!mIsBreak) {

                        if (isOnlyExistFile) {
                            if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                mFilePreViewActivity.unZipShowResult(zipName, 3, targetDirectory);
                            } else if (mBaseActivity != null) {
                                mBaseActivity.unZipShowResult(zipName, 3, targetDirectory);

                            }
                        } else {
                            if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                mFilePreViewActivity.unZipShowResult(zipName, 0, targetDirectory);
                            } else if (mBaseActivity != null) {
                                mBaseActivity.unZipShowResult(zipName, 0, targetDirectory);
                            }
                        }
                    }
                    // Files added to the scanner are committed once, after the whole archive.
                    arg.commit();
                } catch (Exception e) {
                    // Any failure, including an I/O error in the path check, ends the whole task
                    // without a result callback.
                    e.printStackTrace();
                } finally {
                    resetOverWriteValue();
                    if (mWakeLock != null) {
                        mWakeLock.release();
                        mWakeLock = null;
                    }
                }
            }
        });
    }

    /**
     * Compares canonical paths so ".." and symlinks are resolved first. The trailing separator
     * stops "/sdcard/ab" from matching base "/sdcard/a".
     */
    private static boolean isInsideDirectory(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }
        
    /**
     * Returns at once; the extraction runs on the pool. The selected entry names are captured on
     * the caller thread before the activity's selection is cleared.
     */
    public void unZip4jFile(final String zipPath, final String dstPath, final String passWord,
            final List<Map<String, ?>> mSelectedFile, boolean aowtFlg,
            boolean aReFlag,boolean rqCancel) {
        final ArrayList<String> entrys = getEncryptZipSelectedEntryName(zipPath, mSelectedFile, passWord);
        mFilePreViewActivity.clearSelectList();
        // Clears a cancel left over from an earlier run, so it cannot stop this one.
        setBreak(false);

        // Core and maximum are both 8, and the deque is unbounded, so a submit is queued and never
        // rejected.
        if (pool == null) {
            setPool(new ThreadPoolExecutor(8 // core thread pool size
                    , 8 // maximum thread pool size
                    , 10, // time to live
                    TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(),
                    new MyThreadFactory("unZip4jFileThread")));
        }
        if (mPm == null) {
            setPowerManager((PowerManager) FileMgrAppImpl.getAppContext()
                    .getSystemService(Context.POWER_SERVICE));
        }
        // The choice flags are set before submit, so the task sees them when it starts.
        setAllOverWrite(aowtFlg);
        setAllRename(aReFlag);
        setdlgCancel(rqCancel);
        pool.submit(new Runnable() {
            @Override
            public void run() {
                // A partial wake lock keeps the CPU running while the screen is off during a long
                // extraction.
                mWakeLock = mPm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UnZip");
                mWakeLock.acquire();
                MediaScanner mediaScanner = new MediaScanner(FileMgrAppImpl.getAppContext());
                long writeLen = 0;
                byte[] buffer = new byte[CACHE_SIZE];
                long fileTotalSize = 0;
                String originalZipFile_ = FileUtils.getSecurePath(zipPath);
                try {
                    // This is the progress denominator: the summed uncompressed size of the
                    // selected entries only.
                    fileTotalSize = getSelectedUnZip4jFileSize(originalZipFile_, passWord, mSelectedFile);
                    Log.d("UnZip", "unZip4jFile zipFile total = " + fileTotalSize);
                    boolean totalSkip = false;
                    net.lingala.zip4j.core.ZipFile zFile = new net.lingala.zip4j.core.ZipFile(originalZipFile_);
                    // Names are decoded as GBK here and in the size pass. That way the contains()
                    // checks below match the same strings.
                    zFile.setFileNameCharset("GBK");
                    @SuppressWarnings("unchecked")
                    List<net.lingala.zip4j.model.FileHeader> fileHeaders = zFile.getFileHeaders();
                    // An invalid archive ends the task without any result callback.
                    if (!zFile.isValidZipFile()) {
                        return;
                    }
                    String zipFileName = new File(originalZipFile_).getName();
                    // The prefix runs up to the first dot, so "a.b.zip" gives "a".
                    String zipPrefixName = zipFileName.substring(0, zipFileName.indexOf("."));
                    String dstDirPath = dstPath + File.separator+ zipPrefixName;
                    File file = new File(dstDirPath);
                    if (file.isDirectory()) {
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                    }
                    if (zFile.isEncrypted()) {
                        zFile.setPassword(passWord.toCharArray());
                    }
                    // set once any selected entry has been written
                    boolean overwriteFlg = false;
                    for (net.lingala.zip4j.model.FileHeader fileHeader : fileHeaders) {
                        String entryname = fileHeader.getFileName();
                        // Only entries whose exact decoded name was selected are extracted.
                        boolean inList = entrys.contains(entryname);
                        if (!inList) {
                            continue;
                        }
                        String dstFileName = dstPath + File.separator+ entryname;
                        // The entry name is joined to dstPath and then checked canonically. Names
                        // such as "../x" that resolve outside dstPath are skipped.
                        dstFileName = FileUtils.getSecurePath(dstFileName);
                        if (!isInsideDir(dstPath, dstFileName)) {
                            Log.w("UnZip", "unZip4jFile entry outside destination: " + entryname);
                            continue;
                        }
                        File f = new File(dstFileName);
                        if (fileHeader.isDirectory()) {
                            File fileDirFile = new File(dstFileName);
                            if (!fileDirFile.exists()) {
                                boolean mkdir = fileDirFile.mkdirs();
                                if (mkdir) {
                                    Log.w("UnZip", "fileDirFile.mkdirs()");
                                }
                            }
                        } else {
                            String dstDirPathFileName = dstFileName;
                            // The parent directory must exist before FileOutputStream can create
                            // the file.
                            String dstDirPath_ = dstDirPathFileName.substring(0, dstDirPathFileName.lastIndexOf(File.separator));
                            dstDirPath_ = FileUtils.getSecurePath(dstDirPath_);
                            File fileDirFile_ = new File(dstDirPath_);
                            if (!fileDirFile_.exists()) {
                                boolean mkdir = fileDirFile_.mkdirs();
                                if (mkdir) {
                                    Log.w("UnZip", "fileDirFile.mkdirs();;");
                                }
                            }
                            // Only the display name for progress is shortened here, e.g.
                            // "dir/sub/a.txt" becomes "sub/a.txt". The output path in dstFileName
                            // is already fixed.
                            if (entryname.contains(File.separator)) {
                                entryname = entryname.substring(entryname.indexOf(File.separator) + 1);
                            }
                            // An existing file prompts the user unless a blanket overwrite or
                            // rename choice is already in force.
                            if (f.exists()) {
                                if (!(mAllOverWrite || mAllRename)) {
                                    // ask the user what to do and wait for the answer
                                    Message message = new Message();
                                    // The prompt goes to the preview activity's handler only when
                                    // that activity is on top; otherwise the general handler gets
                                    // it.
                                    if (mFilePreViewActivity == null || !isFilePreViewActivityTaskTop()) {
                                        message = handler.obtainMessage(0, dstFileName);
                                    } else {
                                        message = filePreviewHandler.obtainMessage(0, dstFileName);
                                    }
                                    message.sendToTarget();
                                    // Blocks this worker until the answer clears receivedMsg. The
                                    // this/all flags read below are the ones in place at that
                                    // moment.
                                    setReceivedMsg(true);
                                    while (receivedMsg) {
                                        Thread.sleep(5);
                                    }
                                }
                            } else {
                                // For a new file with no blanket choice, both "this" flags become
                                // true. The overwrite branch is tested first, so the file is
                                // written under its own name, not renamed.
                                setThisOverWrite(!mAllOverWrite);
                                setThisRename(!mAllRename);
                            }
                            long entrySize_ = fileHeader.getUncompressedSize();
                            // Overwrite-all combined with a cancelled dialog rewrites only missing
                            // files or files whose length differs from the entry. An equal-length
                            // file counts as skipped, and its size still advances the progress.
                            if (mAllOverWrite && mdlgCancel) {
                                if (!f.exists() || f.length() != entrySize_) {
                                    FileOutputStream fos = new FileOutputStream(dstFileName);
                                    BufferedOutputStream bos = new BufferedOutputStream(fos);
                                    BufferedInputStream bis = new BufferedInputStream(
                                            zFile.getInputStream(fileHeader));
                                    int sz_ = -1;
                                    sz_ = bis.read(buffer);
                                    // Set as soon as a write starts, so a write that is later
                                    // cancelled still counts as "not all skipped".
                                    overwriteFlg = true;
                                    while (sz_ != -1) {
                                        // Cancel is checked once per chunk of up to 2 MiB. The
                                        // partial file is deleted after the streams are closed.
                                        if (mIsBreak) {
                                            Log.e("UnZip",
                                                    "unZipAllCancel:run() should break unzip one file!");
                                            break;
                                        } else {
                                            writeLen += sz_;
                                            bos.write(buffer, 0, sz_);
                                            if (mFilePreViewActivity != null) {
                                                mFilePreViewActivity.unZipUpdateProgress(writeLen,
                                                        fileTotalSize, entryname);
                                            }
                                        }
                                        sz_ = bis.read(buffer);
                                    }
                                    bos.close();
                                    bis.close();
                                    if (mIsBreak) {
                                        Log.e("UnZip",
                                                "unZipAllCancel:run() should break unzip one file end!");
                                        File fbreak = new File(dstFileName);
                                        if (fbreak.exists()) {
                                            boolean delete = fbreak.delete();
                                            if (delete) {
                                                Log.w("UnZip", "fbreak.delete()");
                                            }
                                        }
                                        // On cancel, the files queued so far are still handed to
                                        // the media scanner.
                                        mediaScanner.commit();
                                    } else {
                                        mediaScanner.add(new File(dstFileName));
                                    }
                                } else {
                                    totalSkip = true;
                                    Log.w("UnZip", "unZipAllCancel:run() file is exists:" + dstFileName);
                                    writeLen += entrySize_;
                                    if (mFilePreViewActivity != null) {
                                        mFilePreViewActivity.unZipUpdateProgress(writeLen, fileTotalSize,
                                                entryname);
                                    }
                                }
                            }
                            // Overwrite is tested before rename, so when both flags are true the
                            // file is overwritten.
                            if ((mAllOverWrite || mThisOverWrite) && !mdlgCancel) {
                                Log.e("UnZip", "Unzip or OverWrite");
                                FileOutputStream fos = new FileOutputStream(dstFileName);
                                BufferedOutputStream bos = new BufferedOutputStream(fos);
                                BufferedInputStream bis = new BufferedInputStream(zFile.getInputStream(fileHeader));
                                int sz_ = -1;
                                sz_ = bis.read(buffer);
                                overwriteFlg = true;
                                while (sz_ != -1) {
                                    if (mIsBreak) {
                                        Log.e("UnZip", "unZip:run() should break unzip one file!");
                                        break;
                                    } else {
                                        writeLen += sz_;
                                        bos.write(buffer, 0, sz_);
                                        if (mFilePreViewActivity != null) {
                                            mFilePreViewActivity.unZipUpdateProgress(writeLen, fileTotalSize,
                                                    entryname);
                                        }
                                    }
                                    sz_ = bis.read(buffer);
                                }
                                bos.close();
                                bis.close();
                                if (mIsBreak) {
                                    Log.e("UnZip", "unZip:run() should break unzip one file end!");
                                    File fbreak = new File(dstFileName);
                                    if (fbreak.exists()) {
                                        boolean delete = fbreak.delete();
                                        if (delete) {
                                            Log.w("UnZip", "fbreak.delete() 0");
                                        }
                                    }
                                    mediaScanner.commit();
                                } else {
                                    mediaScanner.add(new File(dstFileName));
                                }
                            } else if ((mAllRename || mThisRename) && !mdlgCancel) {
                                    Log.e("UnZip", "Unzip or Rename");
                                    // The data goes to the name returned by differentDirRename,
                                    // and the existing file is left as it is.
                                    dstFileName = differentDirRename(dstFileName);
                                    dstFileName = FileUtils.getSecurePath(dstFileName);
                                    FileOutputStream fos = new FileOutputStream(dstFileName);
                                    BufferedOutputStream bos = new BufferedOutputStream(fos);
                                    BufferedInputStream bis = new BufferedInputStream(
                                            zFile.getInputStream(fileHeader));
                                    int sz_ = -1;
                                    sz_ = bis.read(buffer);
                                    overwriteFlg = true;
                                    while (sz_ != -1) {
                                        if (mIsBreak) {
                                            Log.e("UnZip",
                                                    "unZip:run() should break unzip one file!");
                                            break;
                                        } else {
                                            writeLen += sz_;
                                            bos.write(buffer, 0, sz_);
                                            if (mFilePreViewActivity != null) {
                                                mFilePreViewActivity.unZipUpdateProgress(writeLen,
                                                        fileTotalSize, entryname);
                                            }
                                        }
                                        sz_ = bis.read(buffer);
                                    }
                                    bos.close();
                                    bis.close();
                                    if (mIsBreak) {
                                        Log.e("UnZip",
                                                "unZip:run() should break unzip one file end!");
                                        File fbreak = new File(dstFileName);
                                        if (fbreak.exists()) {
                                            boolean delete = fbreak.delete();
                                            if (delete) {
                                                Log.w("UnZip", "fbreak.delete() 0");
                                            }
                                        }
                                        mediaScanner.commit();
                                    } else {
                                        mediaScanner.add(new File(dstFileName));
                                    }
                                } else {
                                    // Without an overwrite or rename choice, an existing file is
                                    // counted as skipped only when its length equals the entry
                                    // size. Otherwise it is neither written nor added to the
                                    // progress.
                                    if (!(mAllOverWrite || mAllRename) && f.exists()
                                            && f.length() == entrySize_) {
                                        Log.w("UnZip", "unZip:run() file is exists:" + dstFileName);
                                        writeLen += entrySize_;
                                        if (mFilePreViewActivity != null) {
                                            mFilePreViewActivity.unZipUpdateProgress(writeLen, fileTotalSize,
                                                    entryname);
                                        }
                                        totalSkip = true;
                                    }
                                }
                            // Per-file answers are reset for the next entry unless a blanket
                            // choice covers them. The dialog-cancel flag is cleared whenever
                            // either blanket flag is off.
                            if (!mAllOverWrite) {
                                setThisOverWrite(false);
                                setdlgCancel(false);
                            }
                            if (!mAllRename) {
                                setThisRename(false);
                                setdlgCancel(false);
                            }
                        }
                    }
                    // Result 3 needs at least one skip and no write. With no matching entries both
                    // flags stay false, and result 0 is shown.
                    boolean isAllSkip = false;
                    if (totalSkip && !overwriteFlg){
                        isAllSkip = true;
                    }
                    // A cancelled run shows no result.
                    if (!mIsBreak) {
                        if (isAllSkip) {
                            if (mFilePreViewActivity != null) {
                                // 3: every selected entry was skipped
                                mFilePreViewActivity.unZipShowResult(zipPath,
                                        3, dstPath);
                            }
                        } else {
                            if (mFilePreViewActivity != null) {
                                mFilePreViewActivity.unZipShowResult(zipPath,
                                        0, dstPath);
                            }
                        }

                    }
                    mediaScanner.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (mWakeLock != null) {
                        mWakeLock.release();
                        mWakeLock = null;
                    }
                }
            }
        });
    }

    /**
     * Sums the uncompressed size of every entry. On an error the sum so far is returned; a null
     * password throws before the loop, so the result is 0.
     */
    private long getUnZip4jFileSize(String zipFilePath, String password) {
        long mFileSize = 0;
        try {
            String originalZipFile_ = FileUtils.getSecurePath(zipFilePath);
            net.lingala.zip4j.core.ZipFile zFile = new net.lingala.zip4j.core.ZipFile(originalZipFile_);
            zFile.setFileNameCharset("GBK");
            zFile.setPassword(password.toCharArray());
            @SuppressWarnings("unchecked")
            List<net.lingala.zip4j.model.FileHeader> fileHeaders = zFile.getFileHeaders();
            for (net.lingala.zip4j.model.FileHeader fileHeader : fileHeaders) {
                long entrySize_ = fileHeader.getUncompressedSize();
                mFileSize += entrySize_;
            }
        } catch (Exception e) {
            Log.e("UnZip","getUnZipFileSize() Exception e=" + e);
        }
        return mFileSize;
    }
    
    /**
     * Same sum, restricted to the selected entry names, and with the same partial result on error.
     */
    private long getSelectedUnZip4jFileSize(String zipFilePath, String password, List<Map<String, ?>> mZipEntry) {
        long mFileSize = 0;
        ArrayList<String> mSelected = getEncryptZipSelectedEntryName(zipFilePath, mZipEntry, password);
        try {
            String originalZipFile_ = FileUtils.getSecurePath(zipFilePath);
            net.lingala.zip4j.core.ZipFile zFile = new net.lingala.zip4j.core.ZipFile(originalZipFile_);
            zFile.setFileNameCharset("GBK");
            zFile.setPassword(password.toCharArray());
            @SuppressWarnings("unchecked")
            List<net.lingala.zip4j.model.FileHeader> fileHeaders = zFile.getFileHeaders();
            for (net.lingala.zip4j.model.FileHeader fileHeader : fileHeaders) {
                String entryname = fileHeader.getFileName();
                boolean inList = mSelected.contains(entryname);
                if (!inList) {
                    continue;
                }
                long entrySize_ = fileHeader.getUncompressedSize();
                mFileSize += entrySize_;
            }
        } catch (Exception e) {
            Log.e("UnZip","getUnZipFileSize() Exception e=" + e);
        }
        return mFileSize;
    }
    
    /**
     * Yields true only for a valid archive that zip4j reports as encrypted. Any failure yields
     * false.
     */
    private static class judgeZipFileEncrypted implements Callable {
        boolean mIsEncrypted = false;
        public String filePath;
        public judgeZipFileEncrypted(String path){
            this.filePath = path;
        }

        @Override
        public Object call() {
            try {
                String securePath = FileUtils.getSecurePath(filePath);
                net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(
                        securePath);
                if (!(zipFile.isValidZipFile())) {
                    mIsEncrypted = false;
                    // Thrown only to reach the log in the catch block; the result stays false.
                    throw new Exception("file is invalid");
                } else {
                    mIsEncrypted = zipFile.isEncrypted();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mIsEncrypted;
        }
    };
    
    /**
     * Sums the sizes of the selected 7z entries. As a side effect it clears the activity's
     * selection. The reflective read of the private "archive" and "files" fields depends on that
     * library's internals; if they differ it throws, and the result is 0.
     */
    private long get7zFileSize(String zipFilePath, String password, List<Map<String, ?>> selectRar) {
        ArrayList<String> entryNames = get7zSelectedEntryName(zipFilePath, selectRar, password);
        mFilePreViewActivity.clearSelectList();
        long fileTotalSize = 0;
        try {
            SevenZArchiveEntry entry = null;
            SevenZFile sevenZFile = null;
            String zip_ = FileUtils.getSecurePath(zipFilePath);
            if (password != null) {
                sevenZFile = new SevenZFile(new File(zip_), password.toCharArray());
            } else {
                sevenZFile = new SevenZFile(new File(zip_));
            }
            Field declaredField = sevenZFile.getClass().getDeclaredField("archive");
            declaredField.setAccessible(true);
            Object object = declaredField.get(sevenZFile);
            Field declaredField_ = declaredField.get(sevenZFile).getClass().getDeclaredField("files");
            declaredField_.setAccessible(true);
            SevenZArchiveEntry[] objectrc = (SevenZArchiveEntry[])declaredField_.get(object);
            entry = sevenZFile.getNextEntry();
            while (entry != null) {
                boolean inList = entryNames.contains(entry.getName());
                if (!inList) {
                    entry = sevenZFile.getNextEntry();
                    continue;
                }
                fileTotalSize += entry.getSize();
                entry = sevenZFile.getNextEntry();
            }
            sevenZFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileTotalSize;
    }

    /**
     * Waits at most 800 ms. On a timeout or failure the previous static value is returned.
     */
    public boolean zipFileJudgeEncrypted(String path) {
        try {
            Future future = DataLoader.getInstance().submit(
                    new judgeZipFileEncrypted(path));
            isEncrypted = (boolean) future.get(800, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isEncrypted;
    }

    /**
     * Opens the archive without a password and reads the start of each entry, which forces
     * decoding. Encrypted headers or content then raise PasswordRequiredException, which gives
     * true. Every other error gives false.
     */
    public boolean seven7zJudgeEncrypted(String path) {
        byte[] cache = new byte[CACHE_SIZE];
        try {
            SevenZArchiveEntry entry_ = null;
            String zip_ = FileUtils.getSecurePath(path);
            SevenZFile sevenZFile = new SevenZFile(new File(zip_));
            Field declaredField = sevenZFile.getClass().getDeclaredField(
                    "archive");
            declaredField.setAccessible(true);
            Object object = declaredField.get(sevenZFile);
            Field declaredField_ = declaredField.get(sevenZFile).getClass()
                    .getDeclaredField("files");
            declaredField_.setAccessible(true);
            @SuppressWarnings("unused")
            SevenZArchiveEntry[] objectrc = (SevenZArchiveEntry[]) declaredField_
                    .get(object);
            entry_ = sevenZFile.getNextEntry();
            while (entry_ != null) {

                sevenZFile.read(cache);
                entry_ = sevenZFile.getNextEntry();
            }
            sevenZFile.close();
            return false;
        } catch (PasswordRequiredException e) {
            return true;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A name ending in ".7z", in any case, gets the 7z check. Every other path gets the zip
     * check.
     */
    public boolean doJudgeEncrypt(String path){
        boolean result = false;
        path = FileUtils.getSecurePath(path);
        // Locale.US keeps lowercasing independent of the device locale; for example, under a
        // Turkish locale "I" would not lowercase to "i".
        if (path.toLowerCase(Locale.US).endsWith(".7z")) {
            result = seven7zJudgeEncrypted(path);
        }else{
            result = zipFileJudgeEncrypted(path);
        }
        return result;
    }

    public void unZipFile(final String zipPath, final String dstPath, final String charset, List<Map<String, ?>> mSelectedFile) {
        // Entry names are read from mSelectedFile before the preview's selection is cleared.
        final ArrayList<String> mSelectedNames = getZipSelectedEntryName(zipPath, mSelectedFile);
        mFilePreViewActivity.clearSelectList();
        // Clears a cancel left by an earlier run; otherwise the new task would stop at its first
        // entry.
        setBreak(false);
        if (pool == null) {
            // Eight threads, but each call submits one task. The finally block shuts the pool down
            // and nulls it, so the next call builds a fresh pool.
            setPool(new ThreadPoolExecutor(8, 8, 10, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(), new MyThreadFactory("unZipFileThread")));
        }
        if (mPm == null) {
            setPowerManager((PowerManager) FileMgrAppImpl.getAppContext().getSystemService(Context.POWER_SERVICE));
        }
        pool.submit(new Runnable() {
            @Override
            public void run() {
                Log.d("UnZip", "unZip() zip file:" + zipPath + ", dst path:" + dstPath);
                // A partial wake lock keeps the CPU running with the screen off during long
                // extractions. It is released in the finally block on success, cancel and
                // IOException alike.
                mWakeLock = mPm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UnZip");
                mWakeLock.acquire();
                long decompressTotalSize = 0;
                byte[] buf = new byte[CACHE_SIZE];
                MediaScanner scanner = new MediaScanner(FileMgrAppImpl.getAppContext());
                if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                    mFilePreViewActivity.unZipUpdateProgress(0, 0, null);
                } else if (mBaseActivity != null) {
                    mBaseActivity.unZipUpdateProgress(0, 0, null);
                }
                // The total for progress is computed once, before extraction starts.
                long totalSelectedSize = getSelectedUnZipFileSize(zipPath, charset, mSelectedFile);
                try {
                    String filePath = FileUtils.getSecurePath(zipPath);
                    ZipFile zipFile = new ZipFile(filePath, Charset.forName(charset));
                    int resultCode = 0;// success finished
                    Log.d("UnZip", "run: " + zipFile.getName());
                    Log.d("UnZip", "run: " + zipFile.size());
                    Enumeration<? extends ZipEntry> mEntries = zipFile.entries();
                    while (mEntries.hasMoreElements()) {
                        // Cancel is checked between entries. Files already written stay on disk,
                        // and the scanner is committed so they get indexed.
                        if (mIsBreak) {
                            Log.e("UnZip", "unZip:run() should break!");
                            scanner.commit();
                            break;
                        }
                        ZipEntry entry = mEntries.nextElement();
                        String entryName = entry.getName();
                        // Only names returned by getZipSelectedEntryName are extracted. A selected
                        // folder brings in every entry whose name starts with it.
                        if (!mSelectedNames.contains(entryName)){
                            continue;
                        }
                        String decompressNewFile = dstPath + File.separator + entryName;
                        //if not directory or file under directory ,we need create new decompressNewFile file or directory
                        decompressNewFile = FileUtils.getSecurePath(decompressNewFile);
                        // Entries whose resolved path leaves dstPath, such as "../x.txt", are
                        // skipped rather than written.
                        if (!isInsideDir(dstPath, new File(decompressNewFile))) {
                            Log.w("UnZip", "unZip:run() skip entry outside destination: " + entryName);
                            continue;
                        }
                        if (!entry.isDirectory()) {
                            // dstPath plus a separator is always prepended, so lastIndexOf finds
                            // at least that separator and the substring is the entry's parent
                            // folder.
                            String fileDirString = decompressNewFile.substring(0, decompressNewFile.lastIndexOf(File.separator));
                            fileDirString = FileUtils.getSecurePath(fileDirString);
                            File fileDirFile = new File(fileDirString);
                            if (!fileDirFile.exists()) {
                                if (fileDirFile.mkdirs()) {
                                    Log.w("UnZip", "fileDirFile.mkdirs();;");
                                }
                            }
                            // Progress shows the name without its first path segment: "a/b/c.txt"
                            // is shown as "b/c.txt".
                            String name = entryName;
                            if (entryName.contains(File.separator)) {
                                name = entryName.substring(entryName.indexOf(File.separator) + 1);
                            }
                            File f = new File(decompressNewFile);
                            // Later steps use the returned path, which may differ from the entry's
                            // own path.
                            decompressNewFile = duplicateRename(f);
                            FileOutputStream fOut = new FileOutputStream(decompressNewFile);
                            BufferedOutputStream baos = new BufferedOutputStream(fOut);
                            InputStream is = zipFile.getInputStream(entry);
                            BufferedInputStream bais = new BufferedInputStream(is);
                            int read = bais.read(buf);
                            while (read != -1) {
                                if (mIsBreak) {
                                    Log.e("UnZip", "unZip:run() should break unzip one file!");
                                    break;
                                }
                                // Counts bytes across all selected entries, so progress runs
                                // toward totalSelectedSize, not the size of one file.
                                decompressTotalSize = decompressTotalSize + read;
                                baos.write(buf, 0, read);
                                if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                    mFilePreViewActivity.unZipUpdateProgress(decompressTotalSize, totalSelectedSize, name);
                                } else if (mBaseActivity != null) {
                                    mBaseActivity.unZipUpdateProgress(decompressTotalSize, totalSelectedSize, name);
                                }
                                read = bais.read(buf);
                            }
                            baos.close();
                            bais.close();
                            // On a cancel mid-file, the partial output is deleted and the scanner
                            // flushed. The loop then continues, and the check at the top of the
                            // loop breaks out.
                            if (mIsBreak) {
                                Log.e("UnZip", "unZip:run() should break unzip one file end!");
                                File fbreak = new File(decompressNewFile);
                                if (fbreak.exists()) {
                                    if (fbreak.delete()){
                                        Log.w("UnZip", "fbreak.delete();;;");
                                    }
                                }
                                scanner.commit();
                                continue;
                            }
                            scanner.add(new File(decompressNewFile));
                        } else {
                            File decompressDirFile = new File(decompressNewFile);
                            if (!decompressDirFile.exists()) {
                                if (decompressDirFile.mkdirs()) {
                                    Log.w("UnZip", "decompressDirFile.mkdirs();");
                                }
                            }
                        }
                    }
                    zipFile.close();
                    // A cancelled run reports no result.
                    if (!mIsBreak) {
                        if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                            mFilePreViewActivity.unZipShowResult(zipPath, resultCode, dstPath);
                        } else if (mBaseActivity != null) {
                            mBaseActivity.unZipShowResult(zipPath, resultCode, dstPath);
                        }
                    }
                    scanner.commit();
                } catch (IOException e) {
                    Log.e("UnZip", "unZip() java.io.IOException e=" + e);
                    // 2 reports an I/O failure, 0 a finished extraction.
                    int resultCode = 2;
                    if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                        mFilePreViewActivity.unZipShowResult(zipPath, resultCode, dstPath);
                    } else if (mBaseActivity != null) {
                        mBaseActivity.unZipShowResult(zipPath, resultCode, dstPath);
                    }
                    scanner.commit();
                } finally {
                    if (mWakeLock != null) {
                        mWakeLock.release();
                        mWakeLock = null;
                    }
                    if(pool!=null) {
                        pool.shutdown();
                        pool = null;
                    }
                }
            }
        });
    }

    /**
     * 获取需要解压的7z压缩文件中的所有结点的名字
     * @param filePath
     * @param mSelectedFile
     * @param password
     * @return
     */
    public ArrayList<String> get7zSelectedEntryName(String filePath, List<Map<String, ?>> mSelectedFile, String password) {
        ArrayList<String> selectedZipEntryNames = new ArrayList<String>();
        for (Map<String, ?> item : mSelectedFile) {
            // The archive is reopened and fully scanned once per selected item. A name matched by
            // several items is added more than once.
            String entryName = (String) item.get("entry_name");
            Log.d("UnZip", "getSelectedEntryName: entryName = " + entryName);
            try {
                String securePath = FileUtils.getSecurePath(filePath);
                SevenZFile archiveStream;
                if(password != null) {
                    archiveStream = new SevenZFile(new File(securePath), password.toCharArray());
                }else {
                    archiveStream = new SevenZFile(new File(securePath));
                }
                Field field = archiveStream.getClass().getDeclaredField("archive");
                field.setAccessible(true);
                Object archive = field.get(archiveStream);
                Field field1 = field.get(archiveStream).getClass().getDeclaredField("files");
                field1.setAccessible(true);
                SevenZArchiveEntry[] files = (SevenZArchiveEntry[]) field1.get(archive);
                SevenZArchiveEntry entry = archiveStream.getNextEntry();
                while (entry != null) {
                    String curEntryName = entry.getName();
                    // A selected name matches itself and, as a folder, every entry beneath it, so
                    // "docs" matches "docs/a.txt" but not "docs2/a.txt".
                    if (entryName != null && (entryName.equals(curEntryName) || curEntryName.startsWith(entryName.endsWith(File.separator) ? entryName : entryName + File.separator))) {
                        selectedZipEntryNames.add(curEntryName);
                    }
                    entry = archiveStream.getNextEntry();
                }
                archiveStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return selectedZipEntryNames;
    }

    /**
     *获取需要解压的rar压缩文件中的所有结点的名字
     * @param filePath
     * @param mSelectedFile
     * @return
     */
    public ArrayList<String> getRarSelectedEntryName(String filePath, List<Map<String, ?>> mSelectedFile) {
        ArrayList<String> selectedZipEntryNames = new ArrayList<String>();
        for (Map<String, ?> item : mSelectedFile) {
            String entry = (String) item.get("entry_name");
            Log.d("UnZip", "getZipSelectedEntryName: entry = " + entry);
            try {
                String securePath = FileUtils.getSecurePath(filePath);
                final Archive archive = new Archive(new NativeStorage(new File(securePath)));
                FileHeader fileHeader = archive.nextFileHeader();
                // An archive with no headers is reported as not a RAR archive. The catch logs it
                // and this item adds nothing.
                if (fileHeader == null) {
                    throw new RarException(RarException.RarExceptionType.notRarArchive);
                }
                while (fileHeader != null) {
                    Log.d("UnZip", "setRarFileDataTask: "+ fileHeader.getFileNameW().trim());
                    final HashMap<String, Object> map = new HashMap<>();
                    String fileName;
                    if (fileHeader.isUnicode()) {
                        fileName = fileHeader.getFileNameW().trim();
                    } else {
                        fileName = fileHeader.getFileNameString().trim();
                    }
                    // Names are trimmed before matching; the selected name is not.
                    if (entry != null && (fileName.equals(entry) || fileName.startsWith(entry))) {
                        selectedZipEntryNames.add(fileName);
                    }
                    fileHeader = archive.nextFileHeader();
                }
                archive.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return selectedZipEntryNames;
    }

    /**
     * 获取需要解压的除7z和rar格式压缩文件之外的压缩文件中的所有结点的名字
     * @param filePath
     * @param mSelectedFile
     * @return
     */
    public ArrayList<String> getZipSelectedEntryName(String filePath, List<Map<String, ?>> mSelectedFile) {
        ArrayList<String> selectedZipEntryNames = new ArrayList<String>();
        for (Map<String, ?> item : mSelectedFile) {
            String entry = (String) item.get("entry_name");
            Log.d("UnZip", "getZipSelectedEntryName: entry = " + entry);
            try {
                String securePath = FileUtils.getSecurePath(filePath);
                // Names are always decoded as GBK here, but unZipFile decodes them with its own
                // charset argument. Both must give the same name for an entry to pass the contains
                // check in unZipFile.
                ZipFile zipFile = new ZipFile(securePath, Charset.forName("GBK"));
                Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
                while (zipEntries.hasMoreElements()) {
                    ZipEntry zipEntry = zipEntries.nextElement();
                    String name = zipEntry.getName();
                    if (entry != null && (name.equals(entry) || name.startsWith(entry))) {
                        selectedZipEntryNames.add(name);
                    }
                }
                zipFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("UnZip", "getZipSelectedEntryName: " + selectedZipEntryNames);
        return selectedZipEntryNames;
    }

    /**
     * 获取需要解压的加密的zip压缩文件中的所有结点的名字
     * @param filePath
     * @param mSelectedFile
     * @param password
     * @return
     */
    public ArrayList<String> getEncryptZipSelectedEntryName(String filePath, List<Map<String, ?>> mSelectedFile, String password) {
        ArrayList<String> selectedZipEntryNames = new ArrayList<String>();
        for (Map<String, ?> item : mSelectedFile) {
            String entry = (String) item.get("entry_name");
            Log.d("UnZip", "getZipSelectedEntryName: entry = " + entry);
            try {
                String securePath = FileUtils.getSecurePath(filePath);
                net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(securePath);
                zipFile.setFileNameCharset("GBK");
                List<net.lingala.zip4j.model.FileHeader> headers = zipFile.getFileHeaders();
                if (!zipFile.isValidZipFile()) {
                    Log.e("UnZip", "getEncryptZipSelectedEntryName: ");
                }
                // The password is set only for encrypted archives. A null password with an
                // encrypted archive throws, and the catch skips the item.
                if (zipFile.isEncrypted()) {
                    zipFile.setPassword(password.toCharArray());
                }
                for (net.lingala.zip4j.model.FileHeader header : headers) {
                    String name = header.getFileName();
                    if (entry != null && (name.equals(entry) || name.startsWith(entry))) {
                        selectedZipEntryNames.add(name);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("UnZip", "getEncryptZipSelectedEntryName: " + selectedZipEntryNames);
        return selectedZipEntryNames;
    }

    //解压前检查输入的密码是否正确
    public boolean is7zPassWordRight(final String zipPath, String dstPath, String passWord) {
        // A wrong key can also decode to data that fails its checksum or ends early, an
        // IOException; so both that and CorruptedInputException count as a wrong password.
        boolean result = true;
        byte[] buf = new byte[CACHE_SIZE];
        try {
            String filePath = FileUtils.getSecurePath(zipPath);
            SevenZFile archiveStream = new SevenZFile(new File(filePath), passWord.toCharArray());
            Field field = archiveStream.getClass().getDeclaredField("archive");
            field.setAccessible(true);
            Object archive = field.get(archiveStream);
            Field field1 = field.get(archiveStream).getClass().getDeclaredField("files");
            field1.setAccessible(true);
            SevenZArchiveEntry[] files = (SevenZArchiveEntry[]) field1.get(archive);
            SevenZArchiveEntry entry = archiveStream.getNextEntry();
            while (entry != null) {
                // Reads the first chunk of each entry so decryption actually runs and a wrong key
                // surfaces as corrupted input.
                archiveStream.read(buf);
                entry = archiveStream.getNextEntry();
            }
            archiveStream.close();
        } catch (CorruptedInputException e1) {
            result = false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean isZipPassWordRight(final String file, String dstPath, String passWord) throws ZipException {
        String filePath = file;
        filePath = FileUtils.getSecurePath(filePath);
        final String fPassword = passWord;
        byte[] buf = new byte[CACHE_SIZE];
        boolean result = true;
        long decompressTotalSize = 0;
        try {
            net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(filePath);
            zipFile.setFileNameCharset("GBK");
            // An archive that is not a valid zip is reported as having a right password, so the
            // caller goes on to extract.
            if (!zipFile.isValidZipFile()) {
                return true;
            }
            final File fsrc = new File(filePath);
            String name = fsrc.getName();
            name = name.substring(0, name.indexOf("."));
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(fPassword.toCharArray());
            }
            List<net.lingala.zip4j.model.FileHeader> headers = zipFile.getFileHeaders();
            for (net.lingala.zip4j.model.FileHeader header : headers) {
                if (!header.isDirectory()) {
                    InputStream is = zipFile.getInputStream(header);
                    BufferedInputStream bais = new BufferedInputStream(is);
                    // Any password decodes the bytes; the CRC is checked only when the entry,
                    // read to its end, is closed, and a wrong one then throws. An empty file
                    // moves the loop on. If no file yields a byte, true is returned.
                    int count;
                    while ((count = bais.read(buf)) != -1) {
                        decompressTotalSize += count;
                    }
                    bais.close();
                    if (decompressTotalSize > 0) {
                        return true;
                    }
                }
            }
            return result;
        } catch (ZipException e) {
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("UnZip", "unZip4jFile IOException = " + e);
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public boolean isPassWordRight(String file, String dstPath, String passWord) {
        boolean result = true;
        // Dispatch is by extension only, compared in lower case with Locale.US so the result does
        // not depend on the device locale.
        if(FileUtils.getSecurePath(file).toLowerCase(Locale.US).endsWith(".7z")) {
            result = is7zPassWordRight(file, dstPath, passWord);
        } else {
            try {
                result = isZipPassWordRight(file, dstPath, passWord);
            } catch (ZipException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 创建是否输入正确的密码的提示框
     *
     * @param zipPath
     * @param dstPath
     */
    public void createDialog(String zipPath, String dstPath) {
        AlertUnZipFile dialog = new AlertUnZipFile();
        Bundle args = new Bundle();
        args.putString("dialog_title", mFilePreViewActivity.getResources().getString(R.string.input_password));
        args.putString("file_path", zipPath);
        args.putString("file_dst_path", dstPath);
        args.putString("wrong_pw_prompt", "true");
        dialog.setArguments(args);
        dialog.setArguments(args);
        dialog.showAllowingStateLoss(mFilePreViewActivity.getSupportFragmentManager(), mFilePreViewActivity.getResources().getString(R.string.input_password));
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the check. The
     * base gets a trailing separator so that a base of "/sdcard/out" does not accept
     * "/sdcard/out2/a". A path equal to the base counts as inside. Any IOException returns false,
     * and callers then skip the entry.
     */
    private static boolean isInsideDir(String baseDir, File target) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String path = target.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.equals(base) || path.startsWith(prefix);
        } catch (IOException e) {
            Log.e("UnZip", "isInsideDir() IOException e=" + e);
            return false;
        }
    }

    private void sendMessage(String path, long size, String name) {
        Message message = Message.obtain();
        // what = 1 carries one progress step. The bundle holds the file path, a byte count and the
        // display name.
        message.what = 1;
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        bundle.putLong("size", size);
        bundle.putString("name", name);
        message.obj = bundle;
        // The preview handler is used only while the preview activity is at the top of its task.
        if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
            filePreviewHandler.sendMessage(message);
        } else {
            handler.sendMessage(message);
        }
    }

    // 解压zip文件中一个结点到文件夹(线程任务)
    private class SingleZipEntryDecomTask implements Runnable {
        ZipFile mZipFile;
        ZipEntry mZipEntry;
        String mDecompressNewFile = null;
        String mName;

        SingleZipEntryDecomTask(ZipFile zipFile, ZipEntry zipEntry, String decompressNewFile) {
            mZipFile = zipFile;
            mZipEntry = zipEntry;
            mDecompressNewFile = decompressNewFile;
        }

        @Override
        public void run() {
            File file = new File(mDecompressNewFile + File.separator + mZipEntry.getName());//需要解压后文件夹名称
            if (!isInsideDir(mDecompressNewFile, file)) {
                Log.w("UnZip", "SingleZipEntryDecomTask skip entry outside destination: " + mZipEntry.getName());
                return;
            }
            if (mZipEntry.isDirectory()) {
                file.mkdirs();
                // For a directory entry, mName is still null, because it is set only in the file
                // branch.
                sendMessage(file.getAbsolutePath(), mZipEntry.getSize(),mName);
            } else {
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                String name = mZipEntry.getName();
                if (name.contains(File.separator)) {
                    mName = name.substring(name.indexOf(File.separator) + 1);
                }else {
                    mName = name;
                }
                FileOutputStream fos = null;
                BufferedInputStream bis = null;
                try {
                    bis = new BufferedInputStream(mZipFile.getInputStream(mZipEntry));
                    fos = new FileOutputStream(file);
                    byte[] buf = new byte[CACHE_SIZE];
                    int read = bis.read(buf);
                    while (read != -1) {
                        if (mIsBreak) {
                            break;
                        }
                        fos.write(buf, 0, read);
                        // Sends the size of this chunk, not a running total.
                        sendMessage(file.getAbsolutePath(), read, mName);
                        read = bis.read(buf);
                    }
                    // A cancel deletes the partial file. The streams are closed in the finally
                    // block.
                    if (mIsBreak && file.exists()) {
                        if (file.delete()){
                            Log.w("UnZip", "fbreak.delete();;;");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        if (bis != null) {
                            bis.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public interface UnZipUtilsCallback {
        void updateProgress(long curSize, long totalSize, String name);

        void showResult(int result, String dstPath);
    }

}
