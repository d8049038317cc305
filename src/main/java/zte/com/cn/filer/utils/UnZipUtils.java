package zte.com.cn.filer.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

import zte.com.cn.filer.AlertDialog.AlertMsgDialog;
import zte.com.cn.filer.BaseActivity;
import zte.com.cn.filer.DB.MediaDbHelper;
import zte.com.cn.filer.DB.MediaScanner;
import zte.com.cn.filer.File.FileOptionUtils;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.FilePreViewActivity;
import zte.com.cn.filer.R;

/**
 * Shared singleton: every unzip run reuses the same fields, so progress totals, the media scanner
 * and the overwrite and rename choices carry over between runs unless a caller resets them.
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
    boolean mThisOverWrite = false;
    boolean mAllOverWrite = false;
    boolean mThisRename = false;
    boolean mAllRename = false;
    boolean mdlgCancel = false;
    boolean receivedMsg = false;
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

}
