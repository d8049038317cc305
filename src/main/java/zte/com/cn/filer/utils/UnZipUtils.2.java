package zte.com.cn.filer.utils;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;
import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import zte.com.cn.filer.BaseActivity;
import zte.com.cn.filer.DB.MediaScanner;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.FilePreViewActivity;

/**
 * Unpacks zip archives, running one decompression task per entry on a
 * thread pool, and holds the overwrite, rename and cancel flags that the
 * tasks consult.
 */
public class UnZipUtils {
    private boolean mIsBreak = false;
    private ExecutorService pool = null;

    private ZipFile mZipFile = null;
    private long mTotalSize = 0;
    private BaseActivity mBaseActivity = null;
    private FilePreViewActivity mFilePreViewActivity;
    private ArrayList<String> mZipFileList = new ArrayList<String>();

    private long mZipStartTime = 0;

    private PowerManager mPm = null;
    private PowerManager.WakeLock mWakeLock = null;

    private MediaScanner mMediaScanner;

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
        // A new wake lock is made on every call and released in the finally block.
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
                mWakeLock.release();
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

    boolean mThisOverWrite = false;
    boolean mAllOverWrite = false;
    boolean mThisRename = false;
    boolean mAllRename = false;
    boolean mdlgCancel = false;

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

    boolean receivedMsg = false;

    public void setReceivedMsg(boolean receivedMsg) {
        this.receivedMsg = receivedMsg;
    }
}
