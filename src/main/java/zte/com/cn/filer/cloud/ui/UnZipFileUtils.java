/*
 * Extracts ZIP, 7z and RAR archives into a destination folder on a background pool thread, picking
 * the format from the file extension and reporting progress and a UNZIP_* result code to the
 * attached CloudFileListActivity. openZipFile asks for a parent folder, extractArchiveFile derives
 * the target folder and settles a clash with an existing folder, and unZip dispatches to the zip,
 * 7z or rar worker that matches the extension. The singleton's volatile flags are shared between
 * those workers and the handler's thread: mIsBreak cancels a job, and the overwrite, rename and
 * cancel flags carry the user's answers from dialogs shown through the Handler while the worker
 * polls receivedMsg. Each job lazily builds the pool and power manager and holds a partial wake
 * lock while it runs. In its finally block it releases the lock, then shuts the pool down and
 * nulls it so the next call creates a fresh one.
 */
package zte.com.cn.filer.cloud.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import de.innosystec.unrar.Archive;
import de.innosystec.unrar.NativeStorage;
import de.innosystec.unrar.exception.RarException;
import de.innosystec.unrar.rarfile.FileHeader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import zte.com.cn.filer.AlertDialog.AlertMsgDialog;
import zte.com.cn.filer.CopMovDirActivity;
import zte.com.cn.filer.DB.MediaScanner;
import zte.com.cn.filer.File.FileOptionUtils;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.R;
import zte.com.cn.filer.ui.MyAlertDialog;
import zte.com.cn.filer.utils.FileUtils;
import zte.com.cn.filer.utils.MyThreadFactory;

/**
 * Used as a process-wide singleton through getInstance; setActivity must be called for progress,
 * results and overwrite prompts to reach the screen, because every call to the activity is skipped
 * while the reference is null.
 */
public class UnZipFileUtils {
    private static final String TAG = "UnZipFileUtils";
    private static UnZipFileUtils mInstance;
    /**
     * Cancellation flag read by workers before each entry and between buffer reads; volatile so a
     * value set on the UI thread is seen by the worker without locking. Each entry point clears it
     * when it queues a job.
     */
    private volatile boolean mIsBreak = false;

    /**
     * Receiver of progress (unZipUpdateProgress), results (unZipShowResult) and host of the
     * overwrite dialog; after release it is null, and running workers keep extracting but report
     * nothing.
     */
    private CloudFileListActivity mCloudFileListActivity;
    /**
     * Result codes handed to unZipShowResult: success, cancelled through setBreak, any failure
     * (workers use it for every exception, not only I/O ones), and a job that kept at least one
     * existing file and wrote none.
     */
    public static final int UNZIP_SUCCESS       = 0;
    public static final int UNZIP_BREAK         = 1;
    public static final int UNZIP_IOEXCEPTION   = 2;
    public static final int UNZIP_SKIP_ALL_FILE   = 3;
    /**
     * Copy buffer size for ZIP and 7z entries: 2*1024*1024 = 2097152 bytes, allocated by each such
     * job.
     */
    private static int CACHE_SIZE = 2*1024*1024;
    /**
     * 3*1024*1024 is the int 3145728; multiplying by 1024L promotes the product to long, giving
     * 3221225472 with no int overflow.
     */
    public static final long SIZE_3G = 3*1024*1024*1024L;
    private ExecutorService pool;
    /**
     * Fetched from the application context on first use when setPowerManager was not called.
     */
    private PowerManager mPm;
    /**
     * Partial wake lock held by the running worker so the CPU keeps running with the screen off;
     * the worker's finally releases it and sets the field back to null.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * Conflict flags for the prompting workers: the All* flags persist for the rest of a job,
     * while the This* flags and mdlgCancel are cleared after each entry unless the matching All*
     * flag is set. Dialog callbacks write them on the handler's thread and the worker reads them,
     * hence volatile.
     */
    volatile boolean mThisOverWrite = false;
    volatile boolean mAllOverWrite = false;
    volatile boolean mThisRename = false;
    volatile boolean mAllRename = false;
    volatile boolean mdlgCancel = false;
    /**
     * True while a worker waits for the answer to an overwrite prompt; the handler callbacks clear
     * it last, after storing the answer flags, which lets the worker's polling loop continue.
     */
    volatile boolean receivedMsg = false;

    /**
     * Lazily creates the single instance; synchronized so two concurrent first calls cannot create
     * two. Field initialisation also constructs the Handler, so the thread making the first call
     * decides which looper that Handler uses.
     */
    public static synchronized UnZipFileUtils getInstance() {
        if (mInstance == null) {
            mInstance = new UnZipFileUtils();
        }
        return mInstance;
    }

    /**
     * Setting true tells the activity at once that the job was cancelled (UNZIP_BREAK); the worker
     * notices at its next check, deletes the file it was writing and sends no further result.
     * Setting false sends nothing and is done at the start of every job.
     */
    public void setBreak(boolean isBreak) {
        mIsBreak = isBreak;
        if (isBreak && mCloudFileListActivity != null) {
            mCloudFileListActivity.unZipShowResult(UNZIP_BREAK,null);
        }
    }

    /**
     * Lets callers see whether a cancel request is pending.
     */
    public boolean getBreak() {
        return mIsBreak;
    }

    /**
     * The reference is read on each progress update and result, so the activity set here receives
     * them even for a job already running.
     */
    public void setActivity (CloudFileListActivity cloudFileListActivity) {
        mCloudFileListActivity = cloudFileListActivity;
    }

    /**
     * Detaches the activity so later progress and results are dropped, and ends the trigger mode
     * that openZipFile starts.
     */
    public void release() {
        mCloudFileListActivity = null;
        FileOptionUtils.setZperfTriggerModeEnd();
    }
    /**
     * Sums the uncompressed sizes of all entries by walking the ZIP's entries decoded with
     * codeKey; the workers use it as the progress total. A failure is logged and the sum reached
     * so far is returned, which is 0 when the archive could not be opened.
     */
    private long getUnZipFileSize(String zipFile,String codeKey) {
        long result = 0;
        ZipFile zipStream = null;
        try {
            String newZipFilePath = FileUtils.getSecurePath(zipFile);
            zipStream = new ZipFile(newZipFilePath, Charset.forName(codeKey)); // "GBK" "UTF-8"
            Enumeration e = zipStream.entries();
            while (e.hasMoreElements()) {
                ZipEntry tmpEntry = (ZipEntry) e.nextElement();
                result += tmpEntry.getSize();
            }
            // Closed here on success and again in finally; closeQuietly makes the second close
            // harmless.
            zipStream.close();
        } catch (IOException ioe) {
            Log.e(TAG,
                    "getUnZipFileSize() java.io.IOException e=" + ioe);
        } catch (Exception e) {
            Log.e(TAG,
                    "getUnZipFileSize() Exception e=" + e);
        } finally {
            closeQuietly(zipStream);
        }
        return result;
    }

    /**
     * Null-tolerant close for finally blocks: a null argument is ignored, and an IOException is
     * logged instead of replacing the exception already being handled.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.w(TAG, "close failed: " + e);
            }
        }
    }

    /**
     * Lets a caller supply the executor; otherwise each entry point builds an 8-thread pool.
     * Either way the first job to finish shuts it down and nulls the field.
     */
    public void setPool(ExecutorService pool){
        this.pool = pool;
    }

    /**
     * Optional; when unset, the service is fetched from the application context at submission.
     */
    public void setPowerManager(PowerManager PowerManager){
        mPm = PowerManager;
    }

    /**
     * Dispatches on the lower-cased extension of the resolved path: '.7z' and '.rar' go to their
     * workers and everything else is treated as ZIP. Example: 'Backup.RAR' lowercases to
     * 'backup.rar' and goes to unRarFile. These workers never prompt; a clashing file gets a
     * numbered name from duplicateRename, and the call returns as soon as the job is queued.
     */
    public void unZip(String zipFile,String destinationFile) {
        String newZipFilePath = FileUtils.getSecurePath(zipFile);
        boolean mIs7Zip = newZipFilePath.toLowerCase(Locale.US).endsWith(".7z");
        boolean mIsRar = newZipFilePath.toLowerCase(Locale.US).endsWith(".rar");
        // Resets the activity's progress display before the job is queued.
        if (mCloudFileListActivity != null) {
            mCloudFileListActivity.unZipUpdateProgress(0, 0, null);
        }
        if (mIs7Zip) {
            unZip7zFile(newZipFilePath,destinationFile);
        } else if (mIsRar) {
            unRarFile(newZipFilePath, destinationFile);
        } else {
            try {
                // GBK is tried first for entry names; the worker retries with UTF-8 when a name
                // cannot be decoded. The first attempt passes the raw path, and unZipFile
                // resolves it with getSecurePath itself.
                unZipFile(zipFile, destinationFile,"GBK");
            } catch(IllegalArgumentException e) {
                // Reached only when queueing the job throws, since extraction failures are handled
                // inside the worker; the UTF-8 call then resubmits with the resolved path.
                e.printStackTrace();
                unZipFile(newZipFilePath, destinationFile,"UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                // Any other failure while queueing is reported as UNZIP_IOEXCEPTION.
                if (mCloudFileListActivity != null) {
                    mCloudFileListActivity.unZipShowResult(UNZIP_IOEXCEPTION, destinationFile);
                }
            }
        }
    }

    /**
     * Same dispatch as the two-argument unZip, but forwards the starting conflict flags from the
     * folder-level dialog in extractArchiveFile: allOverWrite and allRename become the job's
     * all-choices and alldlgCancel the starting mdlgCancel. The workers reached from here ask
     * about each clashing file instead of renaming it without a prompt.
     */
    public void unZip(String zipFile,String destinationFile,boolean allOverWrite,boolean allRename,boolean alldlgCancel) {
        String newZipFilePath = FileUtils.getSecurePath(zipFile);
        boolean mIs7Zip = newZipFilePath.toLowerCase(Locale.US).endsWith(".7z");
        boolean mIsRar = newZipFilePath.toLowerCase(Locale.US).endsWith(".rar");
        if (mCloudFileListActivity != null) {
            mCloudFileListActivity.unZipUpdateProgress(0, 0, null);
        }
        if (mIs7Zip) {
            unZip7zFile(newZipFilePath,destinationFile,allOverWrite,allRename,alldlgCancel);
        } else if (mIsRar) {
            unRarFile(newZipFilePath, destinationFile,allOverWrite,allRename,alldlgCancel);
        } else {
            try {
                unZipFile(zipFile, destinationFile,allOverWrite,allRename,alldlgCancel,"GBK");
            } catch(IllegalArgumentException e) {
                // As above, this handler runs only when queueing throws.
                e.printStackTrace();
                unZipFile(newZipFilePath, destinationFile,allOverWrite,allRename,alldlgCancel,"UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                if (mCloudFileListActivity != null) {
                    mCloudFileListActivity.unZipShowResult(UNZIP_IOEXCEPTION, destinationFile);
                }
            }
        }
    }

    /**
     * Queues a ZIP extraction that never overwrites: a clashing file gets a numbered name from
     * duplicateRename. Entry names are decoded with codeKey, and a GBK decoding failure makes the
     * worker resubmit itself with UTF-8 once its own cleanup is done. Synchronized on the
     * instance, so submissions, including that retry, are serialised with the pool shutdown in the
     * workers' finally blocks.
     */
    public synchronized void unZipFile(final String zipFile,final String destinationFile,
        final String codeKey) {
        // Clears any cancel left from a previous job; with false no UNZIP_BREAK is sent.
        setBreak(false);
        if  (null == pool) {
            // Eight core and eight maximum threads with an unbounded queue; with core equal to
            // maximum, the 10-second keep-alive never retires a thread.
            setPool(new ThreadPoolExecutor(8,8,10,TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>(),
                    new MyThreadFactory("unZip7zFileThread")));
        }
        if (null == mPm) {
            setPowerManager(
                (PowerManager) FileMgrAppImpl.getAppContext().getSystemService(Context.POWER_SERVICE));
        }
        pool.submit(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"unZip() zip file:"+zipFile+", dst path:"+destinationFile);
                PowerManager pm = mPm;
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UnZipFileUtils");

                // Held from here until finally, covering the size pass and the copy loop.
                mWakeLock.acquire();

                long  totalUnzipFileSize = 0;
                long  totalRealUnzipFileSize = 0;
                byte[] buff = new byte[CACHE_SIZE];
                MediaScanner scanner = new MediaScanner(FileMgrAppImpl.getAppContext());
                if (mCloudFileListActivity != null) {
                    mCloudFileListActivity.unZipUpdateProgress(0, 0, null);
                }
                int count = -1;
                // Opens the archive a first time only to total the uncompressed sizes; progress is
                // totalRealUnzipFileSize out of this value.
                totalUnzipFileSize = getUnZipFileSize(zipFile, codeKey);
                ZipFile zipStream = null;
                BufferedOutputStream dest = null;
                BufferedInputStream is = null;
                boolean retryUtf8 = false;
                try {
                    String newZipFilePath = FileUtils.getSecurePath(zipFile);
                    // Charset.forName throws UnsupportedCharsetException, which is an
                    // IllegalArgumentException, for an unknown name, so the handler below treats
                    // that like a decoding failure.
                    zipStream = new ZipFile(newZipFilePath, Charset.forName(codeKey)); // "GBK" "UTF-8"
                    // Every entry name is decoded first, so a bad name fails before anything is written.
                    Collections.list(zipStream.entries());
                    Enumeration e = zipStream.entries();
                    while (e.hasMoreElements()) {
                        // Checked before each entry; the scanner is committed with the files added
                        // so far before leaving the loop.
                        if (mIsBreak) {
                            Log.e(TAG,"unZip:run() should break!");
                            scanner.commit();
                            break;
                        }
                        ZipEntry tmpEntry = (ZipEntry) e.nextElement();
                        String fileName = tmpEntry.getName();
                        // Entry names are joined to the destination as they are, e.g. 'docs/a.txt'
                        // under '/sdcard/out' gives '/sdcard/out/docs/a.txt'.
                        String tmpDstFile = destinationFile + File.separator + fileName;
                        tmpDstFile = FileUtils.getSecurePath(tmpDstFile);
                        // Entries whose canonical target lies outside destinationFile, such as
                        // names beginning with '../', are skipped and nothing is written for them.
                        if (!isInsideDir(destinationFile, tmpDstFile)) {
                            Log.w(TAG, "unZip() skip entry outside destination: " + fileName);
                            continue;
                        }
                        // Directory entries only create the folder; the files under it arrive as
                        // their own entries.
                        if (tmpEntry.isDirectory()) {
                            File fileDirFile = new File(tmpDstFile);
                            if (!fileDirFile.exists()) {
                                if(fileDirFile.mkdirs()) {
                                    Log.w(TAG, "decompressDirFile.mkdirs();");
                                }
                            }
                            continue;
                        }
                        // Parent folder of the target, created here because an archive may list a
                        // file without a separate entry for its directory. Example:
                        // '/sdcard/out/docs/a.txt' gives '/sdcard/out/docs'.
                        String tmpDstFilter = tmpDstFile.substring(0,tmpDstFile.lastIndexOf(File.separator));
                        tmpDstFilter = FileUtils.getSecurePath(tmpDstFilter);
                        File decompressDirFile = new File(tmpDstFilter);
                        if (!decompressDirFile.exists()) {
                            if (decompressDirFile.mkdirs()) {
                                Log.w(TAG, "fileDirFile.mkdirs();;");
                            }
                        }

                        // Shortens the name that serves only as the progress label by dropping its
                        // first path component: 'docs/sub/a.txt' becomes 'sub/a.txt'.
                        if (fileName.contains(File.separator)) {
                            fileName = fileName.substring(fileName.indexOf(File.separator) + 1);
                        }

                        File zipFiles = new File(tmpDstFile);
                        // rename same name
                        final String newTmpDstFile = duplicateRename(zipFiles);
                        // Writes to the name duplicateRename picked, so an existing file is never
                        // replaced: 'a.txt' next to an existing 'a.txt' becomes 'a(1).txt'.
                        FileOutputStream fout = new FileOutputStream(newTmpDstFile);
                        // dest and is live outside the try so finally can close them when a read
                        // or write throws.
                        dest = new BufferedOutputStream(fout);
                        is = new BufferedInputStream(zipStream.getInputStream(tmpEntry));
                        // Copies in CACHE_SIZE chunks and reports the running byte count after
                        // each chunk; a cancel stops the copy mid-file.
                        while ((count = is.read(buff)) != -1) {
                            if (mIsBreak) {
                                Log.e(TAG,"unZip:run() should break unzip one file!");
                                break;
                            }
                            totalRealUnzipFileSize += count;
                            dest.write(buff, 0, count);
                            if (mCloudFileListActivity != null) {
                                mCloudFileListActivity.unZipUpdateProgress(totalRealUnzipFileSize, totalUnzipFileSize, fileName);
                            }
                        }
                        dest.close();
                        is.close();
                        // A cancelled file is partial, so it is deleted instead of being passed to
                        // the scanner; the check at the top of the loop then ends the job.
                        if (mIsBreak) {
                            Log.e(TAG,"unZip:run() should break unzip one file end!");
                            File fbreak = new File(newTmpDstFile);
                            if (fbreak.exists()) {
                                if (fbreak.delete()) {
                                    Log.w(TAG, "fbreak.delete();;;");
                                }
                            }
                            scanner.commit();
                        } else {
                            // Completed files are queued for the media scanner.
                            scanner.add(new File(newTmpDstFile));
                        }
                    }
                    zipStream.close();
                    // Success is reported only when no cancel arrived; on cancel setBreak has
                    // already reported UNZIP_BREAK.
                    if (!mIsBreak && mCloudFileListActivity != null) {
                        mCloudFileListActivity.unZipShowResult(UNZIP_SUCCESS,destinationFile);
                    }
                    scanner.commit();
                } catch (IOException e) {
                    // I/O failures, including an unreadable archive or a failed canonical-path
                    // lookup in isInsideDir, end the job with UNZIP_IOEXCEPTION.
                    Log.e(TAG,"unZip() java.io.IOException e=" + e);
                    if (mCloudFileListActivity != null) {
                        mCloudFileListActivity.unZipShowResult(UNZIP_IOEXCEPTION, destinationFile);
                    }
                    scanner.commit();
                } catch (IllegalArgumentException e) {
                    // ZipFile throws IllegalArgumentException for a name that cannot be decoded in
                    // the charset. A GBK failure schedules a UTF-8 retry instead of a report
                    // unless the user cancelled, while a UTF-8 failure is reported.
                    Log.e(TAG,"unZip() IllegalArgumentException e=" + e);
                    if ("GBK".equals(codeKey) && !mIsBreak) {
                        retryUtf8 = true;
                    } else if (mCloudFileListActivity != null) {
                        mCloudFileListActivity.unZipShowResult(UNZIP_IOEXCEPTION, destinationFile);
                    }
                    scanner.commit();
                }  finally {
                    // Closes whatever an exception left open during the copy.
                    closeQuietly(is);
                    closeQuietly(dest);
                    closeQuietly(zipStream);
                    if (mWakeLock != null) {
                        mWakeLock.release();
                        mWakeLock = null;
                    }
                    // shutdown lets tasks already queued finish but rejects new submissions;
                    // nulling under the instance lock makes the next synchronized entry point
                    // build a new pool.
                    synchronized (UnZipFileUtils.this) {
                        if (pool != null) {
                            pool.shutdown();
                            pool = null;
                        }
                    }
                }
                // The retry runs after finally, when the pool is already null, so unZipFile builds
                // a new one instead of submitting to the shut-down pool, which would reject it. It
                // passes the resolved path and UTF-8.
                if (retryUtf8) {
                    unZipFile(FileUtils.getSecurePath(zipFile), destinationFile, "UTF-8");
                }
            }
        });
    }

    /**
     * Returns the absolute path of the first free name next to file, inserting '(n)' before the
     * last dot and counting from 1. Example: with 'a.txt' and 'a(1).txt' present it returns
     * '.../a(2).txt'. A name with no dot or only a leading dot gets the suffix at the end, so
     * '.nomedia' becomes '.nomedia(1)'. When file does not exist its own absolute path is
     * returned, and each candidate is rebuilt from the original name so suffixes never stack.
     */
    private String duplicateRename(File file) {
        String tmp_newFilePath = "";
        String fileName = file.getName();
        File newFile = file;
        int i = 1;

        while (newFile.exists()) {
            int pos = fileName.lastIndexOf(".");
            String tmp_newFileName = "";
            if (pos <= 0) {
                tmp_newFileName = fileName + "(" + String.valueOf(i) + ")";
            } else {
                tmp_newFileName = fileName.substring(0, pos) + "(" + String.valueOf(i) + ")" + fileName.substring(pos);
            }

            // Candidates are joined with '/' and passed through getSecurePath like the other
            // output paths.
            tmp_newFilePath = file.getParent() + "/" + tmp_newFileName;
            tmp_newFilePath = FileUtils.getSecurePath(tmp_newFilePath);
            newFile = new File(tmp_newFilePath);
            i++;
        }
        Log.v(TAG,"File = "+file.getAbsolutePath() +"newFile = "+newFile.getAbsolutePath());
        return newFile.getAbsolutePath();
    }
    /**
     * Plain setters for the conflict flags; the dialog callbacks, resetOverWriteValue and the
     * workers all go through them.
     */
    public void setThisOverWrite(boolean mThisOverWrite){
            this.mThisOverWrite = mThisOverWrite;
    }
    public void setAllOverWrite(boolean mAllOverWrite){
            this.mAllOverWrite = mAllOverWrite;
    }
    public void setThisRename(boolean mThisRename){
            this.mThisRename = mThisRename;
    }
    public void setAllRename(boolean mAllRename){
            this.mAllRename = mAllRename;
    }
    public void setdlgCancel(boolean mdlgCancel){
            this.mdlgCancel = mdlgCancel;
    }
    public void setReceivedMsg(boolean receivedMsg){
            this.receivedMsg = receivedMsg;
    }

    /**
     * Queues a ZIP extraction that asks about each existing file instead of renaming it. For each
     * entry the worker uses the flags to overwrite, write under a new name from
     * differentDirRename, or keep the existing file. It reports UNZIP_SKIP_ALL_FILE when at least
     * one file was kept and none written. As in the three-argument form, a GBK decoding failure
     * resubmits the job with UTF-8.
     */
    public synchronized void unZipFile(final String zipFile,final String destinationFile,
                          final boolean allOverWrite,final boolean allRename,final boolean alldlgCancel,final String codeKey) {
            setBreak(false);
            if(null == pool) {
                setPool(new ThreadPoolExecutor(8,8,10,TimeUnit.SECONDS,
                        new LinkedBlockingDeque<Runnable>(),
                        new MyThreadFactory("unZip7zFileThread")));
            }
            if (null == mPm) {
                setPowerManager((PowerManager) FileMgrAppImpl.getAppContext().getSystemService(Context.POWER_SERVICE));
            }
            // Stores the starting flags before the job is queued, so they are in place when the
            // worker starts; resetOverWriteValue clears them all when the worker ends.
            setAllOverWrite(allOverWrite);
            setAllRename(allRename);
            setdlgCancel(alldlgCancel);
            pool.submit(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG,"unZip() zip file:"+zipFile+", dst path:"+destinationFile);
                    PowerManager pm = mPm;
                    mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UnZipFileUtils");

                    mWakeLock.acquire();

                    long  totalUnzipFileSize = 0;
                    long  totalRealUnzipFileSize = 0;
                    // Size pass with the same charset; progress uses it as the total.
                    totalUnzipFileSize = getUnZipFileSize(zipFile, codeKey);
                    MediaScanner scanner = new MediaScanner(FileMgrAppImpl.getAppContext());
                    boolean retryUtf8 = false;
                    ZipFile zipStream = null;
                    try {
                        int count = -1;
                        byte[] buff = new byte[CACHE_SIZE];
                        // needskip records that an existing file was kept and createFile that
                        // something was written; together they choose between UNZIP_SUCCESS and
                        // UNZIP_SKIP_ALL_FILE.
                        boolean needskip = false;
                        boolean createFile = false;
                        String newZipFilePath = FileUtils.getSecurePath(zipFile);
                        zipStream = new ZipFile(newZipFilePath, Charset.forName(codeKey)); // "GBK" "UTF-8"
                        // Every entry name is decoded first, so a bad name fails before anything is written.
                        Collections.list(zipStream.entries());
                        Enumeration e = zipStream.entries();
                        while (e.hasMoreElements()) {
                            if (mIsBreak) {
                                Log.e(TAG,"unZip:run() should break!");
                                scanner.commit();
                                break;
                            }
                            ZipEntry tmpEntry = (ZipEntry) e.nextElement();
                            String fileName = tmpEntry.getName();
                            String tmpDstFile = destinationFile + File.separator + fileName;
                            tmpDstFile = FileUtils.getSecurePath(tmpDstFile);
                            if (!isInsideDir(destinationFile, tmpDstFile)) {
                                Log.w(TAG, "unZip() skip entry outside destination: " + fileName);
                                continue;
                            }
                            if (tmpEntry.isDirectory()) {
                                File fileDirFile = new File(tmpDstFile);
                                if (!fileDirFile.exists()) {
                                    if(fileDirFile.mkdirs()) {
                                        Log.w(TAG, "fileDirFile.mkdirs()");
                                    }
                                }
                                continue;
                            }

                            String tmpDstFilter = tmpDstFile.substring(0,tmpDstFile.lastIndexOf(File.separator));
                            tmpDstFilter = FileUtils.getSecurePath(tmpDstFilter);
                            File decompressDirFile = new File(tmpDstFilter);
                            if (!decompressDirFile.exists()) {
                                if (decompressDirFile.mkdirs()) {
                                    Log.w(TAG, "fileDirFile.mkdirs()");
                                }
                            }
                            if (fileName.contains(File.separator)) {
                              fileName= fileName.substring(fileName.indexOf(File.separator)+1);
                            }
                            File decompressSinglePathFile = new File(tmpDstFile);
                            // An existing target triggers a prompt unless an all-choice already
                            // applies; the handler callback sets the flags read by the branches
                            // below.
                            if (decompressSinglePathFile.exists()) {
                                //same name
                                if (!mAllOverWrite && !mAllRename) {
                                    Message msg = handler.obtainMessage(0,tmpDstFile);
                                    msg.sendToTarget();
                                    // Handshake with the handler: receivedMsg is raised after the
                                    // message is sent and cleared by a dialog callback, and the
                                    // worker polls every 5 ms. Thread.sleep can throw
                                    // InterruptedException. That lands in the catch (Exception)
                                    // below and ends the job with UNZIP_IOEXCEPTION.
                                    receivedMsg = true;
                                    // wait until the user has answered the overwrite dialog
                                    while (receivedMsg){
                                        Thread.sleep(5);
                                    }
                                }
                            } else {
                                // For a new target each this-flag is set to the inverse of its
                                // all-flag. With both all-flags false the overwrite branch wins
                                // because it is tested first, so the file is simply created. With
                                // allRename set, mThisOverWrite is still true and the file is also
                                // written at its own name.
                                setThisOverWrite(!mAllOverWrite);
                                setThisRename(!mAllRename);
                            }
                            // Entry size from the archive, compared with an existing file's length
                            // to decide whether that file can be kept.
                            long longNeedUzipSize = tmpEntry.getSize();
                            // With overwrite-all and mdlgCancel both set, an existing file of the
                            // same length is kept and its size counted as done, and any other file
                            // is written at its own name. Only this block acts in that state,
                            // since each branch below needs !mdlgCancel or !mAllOverWrite.
                            if (mAllOverWrite && mdlgCancel) {
                                if (decompressSinglePathFile.exists() && ((decompressSinglePathFile.length()) == longNeedUzipSize)) {
                                    Log.w(TAG,"unZipAllCancel:run() file is exists:"+tmpDstFile);
                                    // Counting the kept file's size keeps the progress bar
                                    // advancing as if it had been extracted.
                                    totalRealUnzipFileSize += longNeedUzipSize;
                                    if (mCloudFileListActivity != null) {
                                        mCloudFileListActivity.unZipUpdateProgress(totalRealUnzipFileSize, totalUnzipFileSize, fileName);
                                    }
                                    needskip = true;
                                } else {
                                    FileOutputStream fout = new FileOutputStream(tmpDstFile);
                                    BufferedOutputStream dest = new BufferedOutputStream(fout);
                                    BufferedInputStream is = new BufferedInputStream(zipStream.getInputStream(tmpEntry));
                                    while ((count = is.read(buff)) != -1) {
                                        if (mIsBreak) {
                                            Log.e(TAG,"unZipAllCancel:run() should break unzip one file!");
                                            break;
                                        }
                                        totalRealUnzipFileSize += count;
                                        dest.write(buff, 0, count);
                                        if (mCloudFileListActivity != null) {
                                            mCloudFileListActivity.unZipUpdateProgress(totalRealUnzipFileSize, totalUnzipFileSize, fileName);
                                        }
                                    }
                                    dest.close();
                                    is.close();
                                    if (mIsBreak) {
                                        Log.e(TAG,"unZipAllCancel:run() should break unzip one file end!");
                                        File fbreak = new File(tmpDstFile);
                                        if (fbreak.exists()) {
                                            if (fbreak.delete()) {
                                                Log.w(TAG, "fbreak.delete()");
                                            }
                                        }
                                        scanner.commit();
                                    } else {
                                        scanner.add(new File(tmpDstFile));
                                    }
                                    createFile = true;
                                }
                            }
                            // Overwrite branch, taken for an overwrite answer or a new file; the
                            // entry is written over tmpDstFile in place.
                            if ((mAllOverWrite || mThisOverWrite) && (!mdlgCancel)) {
                                Log.e(TAG,"Unzip or OverWrite");
                                FileOutputStream fout = new FileOutputStream(tmpDstFile);
                                BufferedOutputStream dest = new BufferedOutputStream(fout);
                                BufferedInputStream is = new BufferedInputStream(zipStream.getInputStream(tmpEntry));
                                while ((count = is.read(buff)) != -1) {
                                    if (mIsBreak) {
                                        Log.e(TAG,"unZip:run() should break unzip one file!");
                                        break;
                                    }
                                    totalRealUnzipFileSize += count;
                                    dest.write(buff, 0, count);
                                    if (mCloudFileListActivity != null) {
                                        mCloudFileListActivity.unZipUpdateProgress(totalRealUnzipFileSize, totalUnzipFileSize, fileName);
                                    }
                                }
                                dest.close();
                                is.close();
                                if (mIsBreak) {
                                    Log.e(TAG,"unZip:run() should break unzip one file end!");
                                    File fbreak = new File(tmpDstFile);
                                    if (fbreak.exists()) {
                                        if (fbreak.delete()) {
                                            Log.w(TAG, "fbreak.delete() 0");
                                        }
                                    }
                                    scanner.commit();
                                } else {
                                    scanner.add(new File(tmpDstFile));
                                }
                                createFile = true;
                            } else if ((mAllRename || mThisRename) && (!mdlgCancel)) {
                                // Rename branch: differentDirRename picks the first free '(n)'
                                // name beside the existing file, e.g. 'a.txt' becomes 'a(1).txt',
                                // and the entry is written there.
                                Log.e(TAG,"Unzip or Rename");
                                tmpDstFile = FileUtils.getSecurePath(differentDirRename(tmpDstFile));
                                FileOutputStream fout = new FileOutputStream(tmpDstFile);
                                BufferedOutputStream dest = new BufferedOutputStream(fout);
                                BufferedInputStream is = new BufferedInputStream(zipStream.getInputStream(tmpEntry));
                                while ((count = is.read(buff)) != -1) {
                                    if (mIsBreak) {
                                        Log.e(TAG,"unZip:run() should break unzip one file!");
                                        break;
                                    }
                                    totalRealUnzipFileSize += count;
                                    dest.write(buff, 0, count);
                                    if (mCloudFileListActivity != null) {
                                        mCloudFileListActivity.unZipUpdateProgress(totalRealUnzipFileSize, totalUnzipFileSize, fileName);
                                    }
                                }
                                dest.close();
                                is.close();
                                if (mIsBreak) {
                                    Log.e(TAG,"unZip:run() should break unzip one file end!");
                                    File fbreak = new File(tmpDstFile);
                                    if (fbreak.exists()) {
                                        if (fbreak.delete()) {
                                            Log.w(TAG, "fbreak.delete() 0");
                                        }
                                    }
                                    scanner.commit();
                                } else {
                                    scanner.add(new File(tmpDstFile));
                                }
                                createFile = true;
                            } else if (!mAllOverWrite && !mAllRename && decompressSinglePathFile.exists()
                                    && decompressSinglePathFile.length() == longNeedUzipSize) {
                                // Keep branch: with no overwrite or rename chosen, an existing
                                // file whose length equals the entry size is left and counted as
                                // done; a file with a different length is also left, but not
                                // counted and not marked as skipped.
                                Log.w(TAG,"unZip:run() file is exists:"+tmpDstFile);
                                totalRealUnzipFileSize += longNeedUzipSize;
                                if (mCloudFileListActivity != null) {
                                    mCloudFileListActivity.unZipUpdateProgress(totalRealUnzipFileSize, totalUnzipFileSize, fileName);
                                }
                                needskip = true;
                            }
                            // This-choices and mdlgCancel last for one entry only, while an
                            // all-choice keeps its flag for the rest of the job. Both blocks clear
                            // mdlgCancel, so it survives the entry only when both all-flags are
                            // set.
                            if (!mAllOverWrite) {
                                setThisOverWrite(false);
                                setdlgCancel(false);
                            }
                            if (!mAllRename) {
                                setThisRename(false);
                                setdlgCancel(false);
                            }
                        }
                        zipStream.close();
                        if (!mIsBreak) {
                            // Example: three entries that all exist with matching sizes and a keep
                            // answer set needskip and never createFile, giving
                            // UNZIP_SKIP_ALL_FILE.
                            if (needskip && !createFile) {
                                 if (mCloudFileListActivity != null) {
                                     mCloudFileListActivity.unZipShowResult(UNZIP_SKIP_ALL_FILE, destinationFile);
                                 }
                            } else {
                                 if (mCloudFileListActivity != null) {
                                     mCloudFileListActivity.unZipShowResult(UNZIP_SUCCESS, destinationFile);
                                 }
                            }
                        }
                        scanner.commit();
                    } catch (IOException e) {
                        // Flags are cleared on every exit path so a later job does not inherit
                        // this job's answers.
                        resetOverWriteValue();
                        Log.e(TAG,"unZip() java.io.IOException e=" + e);
                        e.printStackTrace();
                        if (mCloudFileListActivity != null) {
                            mCloudFileListActivity.unZipShowResult(UNZIP_IOEXCEPTION, destinationFile);
                        }
                        scanner.commit();
                    } catch (Exception e) {
                        // Exceptions other than IOException, including an interrupted wait, reset
                        // the flags. A name that fails to decode as GBK is retried with UTF-8;
                        // anything else reports UNZIP_IOEXCEPTION.
                        resetOverWriteValue();
                        e.printStackTrace();
                        if (e instanceof IllegalArgumentException && "GBK".equals(codeKey) && !mIsBreak) {
                            retryUtf8 = true;
                        } else if (mCloudFileListActivity != null) {
                            mCloudFileListActivity.unZipShowResult(UNZIP_IOEXCEPTION, destinationFile);
                        }
                    } finally {
                        closeQuietly(zipStream);
                        // Clears every conflict flag and receivedMsg so the next job starts from
                        // defaults.
                        resetOverWriteValue();
                        if (mWakeLock != null) {
                            mWakeLock.release();
                            mWakeLock = null;
                        }
                        Log.e(TAG,"unZip() finally &&& ");
                        synchronized (UnZipFileUtils.this) {
                            if (pool != null) {
                                pool.shutdown();
                                pool = null;
                            }
                        }
                     }
                    // Same ordering as the three-argument worker: the job is resubmitted after the
                    // pool was nulled, with the caller's original flags, which unZipFile stores
                    // again before queueing.
                    if (retryUtf8) {
                        unZipFile(FileUtils.getSecurePath(zipFile), destinationFile, allOverWrite, allRename, alldlgCancel, "UTF-8");
                    }
                }
            });

        }

    /**
     * Runs on the looper of the thread that created the singleton, since the no-argument Handler
     * constructor binds to the current thread's looper. It shows the per-file overwrite prompt
     * that workers request with what 0 and the target path as obj.
     */
    @SuppressLint("HandlerLeak")
    private  Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // When the activity is missing or finishing, no dialog is shown and receivedMsg is
            // cleared with no choice recorded, so the waiting worker keeps the existing file.
            if (mCloudFileListActivity == null || mCloudFileListActivity.isFinishing() || mCloudFileListActivity.isDestroyed()) {
                setReceivedMsg(false);
                return;
            }
            // The prompt text uses the last path component: '/sdcard/out/docs/a.txt' shows
            // 'a.txt'.
            final String defile = (String)msg.obj;
            AlertMsgDialog alertMsgDialog = new AlertMsgDialog(mCloudFileListActivity);
            alertMsgDialog.setAlertMsg(R.string.extract_to, 2);
            Log.d(TAG,"defile path 0-->"+defile);
            int pos = defile.lastIndexOf(File.separator)+1;
            String Default = defile.substring(pos,defile.length());
            String msg_message = FileMgrAppImpl.getAppContext().getString(R.string.file_exist_replace, Default);
            boolean isFile = new File(defile).isFile();
            // The dialog gets 1 for a regular file and 0 otherwise.
            int type = isFile?1:0;
            alertMsgDialog.showOverwriteDialog(msg_message, type,defile, new AlertMsgDialog.OverWriteDialogCallback() {

                // Each callback stores the answer and clears receivedMsg last, so the polling
                // worker sees the new flags when it wakes. Rename-all sets mAllRename from the
                // first argument and mdlgCancel from the second and clears the this-rename flag.
                @Override
                public void onAllRename(boolean alldlgCancel, boolean renameDlgCancel) {
                    setAllRename(alldlgCancel);
                    setThisRename(false);
                    setdlgCancel(renameDlgCancel);
                    setReceivedMsg(false);
                }

                // Overwrite-all: mAllOverWrite comes from the first argument and mdlgCancel from
                // the second.
                @Override
                public void onAllOverWrite(boolean alldlgCancel, boolean renameDlgCancel) {
                    setAllOverWrite(alldlgCancel);
                    setThisOverWrite(false);
                    setdlgCancel(renameDlgCancel);
                    setReceivedMsg(false);
                }

                // Rename this file only: clears the all-rename choice and sets mThisRename from
                // the first argument.
                @Override
                public void onThisRename(boolean thisdlgCancel, boolean renameDlgCancel) {
                    setAllRename(false);
                    setThisRename(thisdlgCancel);
                    setdlgCancel(renameDlgCancel);
                    setReceivedMsg(false);
                }

                // Overwrite this file only: clears the all-overwrite choice and sets
                // mThisOverWrite from the first argument.
                @Override
                public void onThisOverWrite(boolean thisdlgCancel, boolean renameDlgCancel) {
                    setAllOverWrite(false);
                    setThisOverWrite(thisdlgCancel);
                    setdlgCancel(renameDlgCancel);
                    setReceivedMsg(false);
                }
            });
        }
    };

    /**
     * Sets all conflict flags and receivedMsg to false; the prompting workers call it from their
     * catch and finally blocks.
     */
    private void resetOverWriteValue() {
            setAllOverWrite(false);
            setThisOverWrite(false);
            setAllRename(false);
            setThisRename(false);
            setdlgCancel(false);
            setReceivedMsg(false);
    }

    /**
     * Shows the 'extract to' dialog for a local archive, prefilled with the archive's own folder.
     * The extract button maps the displayed path back to an absolute one and calls
     * extractArchiveFile, and the folder button closes the dialog and opens CopMovDirActivity
     * instead. Does nothing without an attached activity; otherwise it starts the trigger mode
     * that release ends.
     */
    public void openZipFile(String localPath) {
        if (mCloudFileListActivity == null) {
            return;
        } else {
            FileOptionUtils.setZperfTriggerModeStart();
        }
        MyAlertDialog dialog = new MyAlertDialog(mCloudFileListActivity);
        dialog.setTitle(R.string.extract_to);

        View decompressView = LayoutInflater.from(mCloudFileListActivity).inflate(R.layout.decompress_alert_layout, null);
        dialog.setView(decompressView);
        TextView pathText=(TextView)decompressView.findViewById(R.id.decompress_path_editor);
        // localPath must contain '/', or substring gets -1 and throws. Example:
        // '/sdcard/Download/a.zip' gives '/sdcard/Download'.
        String currentPath = localPath.substring(0, localPath.lastIndexOf("/"));
        // The field shows the display form of the folder; the positive button maps it back with
        // getAbsolutePath.
        pathText.setText(FileUtils.getDisAbsolutePath(FileMgrAppImpl.getAppContext(), currentPath));

        HorizontalScrollView mCompressHorizontalScrollView=(HorizontalScrollView)decompressView.findViewById(R.id.path_horizontal_scroll);
        // Posted so the scroll runs after layout, when the view knows its width; scrolling to the
        // right end keeps the deepest folder name visible.
        mCompressHorizontalScrollView.post(new Runnable() {
            @Override
            public void run() {
                mCompressHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
        final MyAlertDialog alertDialog = dialog;
        final String displsyPath = currentPath;
        final String zipPath = localPath;
        final ImageView pathSelecetButton=(ImageView)decompressView.findViewById(R.id.decompress_path_select_btn);
        pathSelecetButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // The picker starts with request code 4 and gets the current folder, request type
                // 4 and the archive path as extras.
                alertDialog.dismiss();
                if (mCloudFileListActivity != null) {
                    final Intent pathSelectorIntent = new Intent(mCloudFileListActivity, CopMovDirActivity.class);
                    pathSelectorIntent.putExtra("request_current_dir", displsyPath);
                    pathSelectorIntent.putExtra("request_type_int", 4);
                    pathSelectorIntent.putExtra("request_source_path",zipPath);
                    mCloudFileListActivity.startActivityForResult(pathSelectorIntent, 4);
                }
            }
        });

        // Cancelling only dismisses; an exception from dismiss is printed and ignored.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, FileMgrAppImpl.getAppContext().getString(R.string.extract),
                new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The field is read at click time, so the path shown when the button is pressed is
                // used; extractArchiveFile then appends the archive's base name.
                String topPath = FileUtils.getAbsolutePath(FileMgrAppImpl.getAppContext(), pathText.getText().toString());

                dialog.dismiss();
                extractArchiveFile(zipPath, topPath);
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,FileMgrAppImpl.getAppContext().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }
    /**
     * Builds the target folder as currentPath plus the archive name without its last extension.
     * Example: '/sdcard/a/photos.zip' with '/sdcard/out' gives '/sdcard/out/photos', and a name
     * with no dot is kept whole. When the last dot is not after the last separator, as in
     * '/sdcard/a.b/file' or a name such as '.zip', the base is empty and the result is currentPath
     * followed by a separator.
     */
    public String formatPath(String localPath,String currentPath) {
        String Default = "";
        if (localPath.lastIndexOf(".") != -1) {
            int pos = localPath.lastIndexOf(File.separator) + 1;
            int len = localPath.lastIndexOf(".");
            if (pos < len) {
                Default = localPath.substring(pos, len);
            } else {
                Default = "";
            }
        } else {
            int pos = localPath.lastIndexOf(File.separator);
            Default = localPath.substring(pos + 1, localPath.length());
        }
        Default = currentPath + File.separator + Default;
        return Default;
    }

    /**
     * Derives the target folder with formatPath and starts extraction. If that folder exists the
     * user chooses first: the rename answers extract into the next free name from
     * differentDirRename, e.g. 'photos' becomes 'photos(1)', and the overwrite answers extract
     * into the existing folder. A new folder goes to the non-prompting unZip, which settles
     * clashes inside with duplicateRename. Returns at once when no activity is attached.
     */
    public void extractArchiveFile(final String defile, final String currentPath) {
        if (mCloudFileListActivity == null) {return;}
        AlertMsgDialog alertMsgDialog = new AlertMsgDialog(mCloudFileListActivity);
        alertMsgDialog.setAlertMsg(R.string.extract_to, 2);
        String tomPath = formatPath(defile, currentPath);
        tomPath = FileUtils.getSecurePath(tomPath);
        final String topPath = tomPath;
        Log.d(TAG,"defile path-->"+defile+" topath->"+topPath);
        File file = new File(topPath);
        if (file.exists()) {
            int pos = topPath.lastIndexOf(File.separator) + 1;
            int len = topPath.length();
            String Default = topPath.substring(pos, len);
            String message = FileMgrAppImpl.getAppContext().getString(R.string.file_exist_replace, Default);
            alertMsgDialog.showOverwriteDialog(message, defile, new AlertMsgDialog.OverWriteDialogCallback() {

                @Override
                public void onAllRename(boolean alldlgCancel,boolean renameDlgCancel) {
                    String newPath = differentDirRename(topPath);
                    // Rename-all: the first callback argument becomes allRename and the second the
                    // job's starting mdlgCancel.
                    unZip(defile, newPath, false, alldlgCancel,renameDlgCancel);
                }

                @Override
                public void onAllOverWrite(boolean alldlgCancel,boolean renameDlgCancel) {
                    // Overwrite-all: the first argument becomes allOverWrite and the second the
                    // starting mdlgCancel.
                    unZip(defile, topPath, alldlgCancel, false,renameDlgCancel);
                }

                @Override
                public void onThisRename(boolean thisdlgCancel,boolean renameDlgCancel) {
                    String newPath = differentDirRename(topPath);
                    // Single-choice answers start the job with every flag false, so each clashing
                    // file inside the new folder is prompted for.
                    unZip(defile, newPath, false, false, false);
                }

                @Override
                public void onThisOverWrite(boolean thisdlgCancel,boolean renameDlgCancel) {
                    // Extracts into the existing folder with all flags false, prompting for each
                    // clashing file.
                    unZip(defile, topPath, false, false, false);
                }
            });
        } else {
            // New folder: the default worker never prompts.
            unZip(defile, topPath);
        }
    }

    /**
     * Same numbering rule as duplicateRename, but it takes a path string, resolves it with
     * getSecurePath first and does not log; it serves both folders and single files. Example: with
     * '/sdcard/out/photos' taken it returns '/sdcard/out/photos(1)'. A name like 'v1.2' is split
     * at its last dot, giving 'v1(1).2'.
     */
    private String differentDirRename(String localPath) {
        String newpath = FileUtils.getSecurePath(localPath);
        File localpathFile = new File(newpath);
        String tmp_newFilePath = "";
        String fileName = localpathFile.getName();
        File newFile = localpathFile;
        int i = 1;

        while (newFile.exists()) {
            int pos = fileName.lastIndexOf(".");
            String tmp_newFileName = "";
            if (pos <= 0) {
                tmp_newFileName = fileName + "(" + String.valueOf(i) + ")";
            } else {
                tmp_newFileName = fileName.substring(0, pos) + "(" + String.valueOf(i) + ")" + fileName.substring(pos);
            }

            tmp_newFilePath = localpathFile.getParent() + "/" + tmp_newFileName;
            tmp_newFilePath = FileUtils.getSecurePath(tmp_newFilePath);
            newFile = new File(tmp_newFilePath);
            i++;
        }
        return newFile.getAbsolutePath();
    }

    /**
     * Compares canonical paths, so '..' segments and symbolic links are resolved before the check.
     * The separator is appended to the base so a sibling with a common prefix is rejected: base
     * '/sdcard/out' does not contain '/sdcard/out2/a'. The base itself counts as inside. Throws
     * IOException when a path cannot be canonicalised, and the callers' handlers report that as a
     * failure.
     */
    private static boolean isInsideDir(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Queues a 7z extraction that never overwrites: clashing files get numbered names from
     * duplicateRename. SevenZFile is read in order: getNextEntry moves to the next entry and read
     * returns that entry's bytes until -1. Any exception, including one from the reflection step,
     * ends the job with UNZIP_IOEXCEPTION, and there is no charset retry.
     */
    public synchronized void unZip7zFile(final String zipFile,final String destinationFile) {
        setBreak(false);
        if  (null == pool) {
            setPool(new ThreadPoolExecutor(8,8,10,TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>(),
                    new MyThreadFactory("unZip7zFileThread")));
        }
        if (null == mPm) {
            setPowerManager(
                (PowerManager) FileMgrAppImpl.getAppContext().getSystemService(Context.POWER_SERVICE));
        }
        pool.submit(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"unZip() zip file:"+zipFile+", dst path:"+destinationFile);
                PowerManager pm = mPm;
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UnZipFileUtils");

                mWakeLock.acquire();

                long  totalUnzipFileSize = 0;
                long  totalRealUnzipFileSize = 0;
                byte[] buff = new byte[CACHE_SIZE];
                MediaScanner scanner = new MediaScanner(FileMgrAppImpl.getAppContext());
                if (mCloudFileListActivity != null) {
                    mCloudFileListActivity.unZipUpdateProgress(0, 0, null);
                }
                int count = -1;
                SevenZFile zipfile = null;
                BufferedOutputStream dest = null;
                try {
                    String zipEntryPath = "";
                    String newZipFilePath = FileUtils.getSecurePath(zipFile);
                    zipfile = new SevenZFile(new File(newZipFilePath));
                    // read the entry list through the private archive to get the total size up front
                    Field field = zipfile.getClass().getDeclaredField("archive");
                    field.setAccessible(true);
                    Object archive = field.get(zipfile);
                    SevenZArchiveEntry[] tmpEntry = null;
                    // getDeclaredField throws NoSuchFieldException when the class has no field of
                    // that name, which ends the job with UNZIP_IOEXCEPTION.
                    Field modifiersField = field.get(zipfile).getClass().getDeclaredField("files");
                    modifiersField.setAccessible(true);
                    tmpEntry = (SevenZArchiveEntry[]) modifiersField.get(archive);
                    for (int i = 0; i < tmpEntry.length; i++) {
                        totalUnzipFileSize += (tmpEntry[i]).getSize();
                    }
                    // Every path through the loop must call getNextEntry before continuing, or the
                    // same entry would be processed again forever.
                    SevenZArchiveEntry archiveEntry = zipfile.getNextEntry();
                    while (archiveEntry != null) {
                        if (mIsBreak) {
                            Log.e(TAG,"unZip:run() should break!");
                            scanner.commit();
                            break;
                        }
                        zipEntryPath = archiveEntry.getName();
                        String tmpDstFile = destinationFile + File.separator + zipEntryPath;
                        tmpDstFile = FileUtils.getSecurePath(tmpDstFile);
                        if (!isInsideDir(destinationFile, tmpDstFile)) {
                            Log.w(TAG, "unZip() skip entry outside destination: " + zipEntryPath);
                            archiveEntry = zipfile.getNextEntry();
                            continue;
                        }
                        if (archiveEntry.isDirectory()) {
                            File fileDirFile = new File(tmpDstFile);
                            if (!fileDirFile.exists()) {
                                if(fileDirFile.mkdirs()) {
                                    Log.w(TAG, "decompressDirFile.mkdirs();");
                                }
                            }
                            archiveEntry = zipfile.getNextEntry();
                            continue;
                        }
                        String tmpDstFilter = tmpDstFile.substring(0,tmpDstFile.lastIndexOf(File.separator));
                        tmpDstFilter = FileUtils.getSecurePath(tmpDstFilter);
                        File decompressDirFile = new File(tmpDstFilter);
                        if (!decompressDirFile.exists()) {
                            if (decompressDirFile.mkdirs()) {
                                Log.w(TAG, "fileDirFile.mkdirs();;");
                            }
                        }
                        if (zipEntryPath.contains(File.separator)) {
                            zipEntryPath = zipEntryPath.substring(zipEntryPath.indexOf(File.separator) + 1);
                        }

                        File decompressSinglePathFile = new File(tmpDstFile);
                        // duplicateRename keeps existing files: the entry goes to the first free
                        // '(n)' name.
                        String defile = duplicateRename(decompressSinglePathFile);
                        FileOutputStream fout = new FileOutputStream(defile);
                        dest = new BufferedOutputStream(fout);
                        // read fills buff from the current entry only and returns -1 at its end.
                        count = zipfile.read(buff);
                        while (count != -1) {
                            if (mIsBreak) {
                                Log.e(TAG,"unZip:run() should break unzip one file!");
                                break;
                            }
                            totalRealUnzipFileSize += count;
                            dest.write(buff, 0, count);
                            if (mCloudFileListActivity != null) {
                                mCloudFileListActivity.unZipUpdateProgress(totalRealUnzipFileSize, totalUnzipFileSize,
                                    zipEntryPath);
                            }
                            count = zipfile.read(buff);
                        }
                        dest.close();
                        // A cancelled file is partial, so it is deleted instead of being scanned.
                        if (mIsBreak) {
                            Log.e(TAG,"unZip:run() should break unzip one file end!");
                            File fbreak = new File(defile);
                            if (fbreak.exists()) {
                                if (fbreak.delete()) {
                                    Log.w(TAG, "fbreak.delete();;;");
                                }
                            }
                            scanner.commit();
                        } else {
                            scanner.add(new File(defile));
                        }
                        archiveEntry = zipfile.getNextEntry();
                    }
                    zipfile.close();
                    if (!mIsBreak && mCloudFileListActivity != null) {
                        mCloudFileListActivity.unZipShowResult(UNZIP_SUCCESS,destinationFile);
                    }
                    scanner.commit();
                } catch (Exception e) {
                    // Every failure, including reflection and canonical-path errors, reports
                    // UNZIP_IOEXCEPTION.
                    Log.e(TAG,"unZip() java.io.IOException e=" + e);
                    if (mCloudFileListActivity != null) {
                        mCloudFileListActivity.unZipShowResult(UNZIP_IOEXCEPTION, destinationFile);
                    }
                    scanner.commit();
                }finally {
                    closeQuietly(dest);
                    closeQuietly(zipfile);
                    if (mWakeLock != null) {
                        mWakeLock.release();
                        mWakeLock = null;
                    }
                    synchronized (UnZipFileUtils.this) {
                        if (pool != null) {
                            pool.shutdown();
                            pool = null;
                        }
                    }
                }
            }
        });
    }

    /**
     * Prompting 7z worker with the same per-entry decisions as the prompting ZIP worker, read in
     * order from SevenZFile. Directory entries create the folder, and files pass through the
     * conflict prompt, then an overwrite, keep or rename outcome. Any exception, including an
     * interrupted wait, resets the flags and reports UNZIP_IOEXCEPTION.
     */
    public synchronized void unZip7zFile(final String zipFile,final String destinationFile,final boolean allOverWrite,
        final boolean allRename,final boolean alldlgCancel) {
            setBreak(false);
            if  (null == pool) {
                setPool(new ThreadPoolExecutor(8,8,10,TimeUnit.SECONDS,
                        new LinkedBlockingDeque<Runnable>(),
                        new MyThreadFactory("unZip7zFileThread")));
            }
            if (null == mPm) {
                setPowerManager(
                    (PowerManager) FileMgrAppImpl.getAppContext().getSystemService(Context.POWER_SERVICE));
            }
            setAllOverWrite(allOverWrite);
            setAllRename(allRename);
            setdlgCancel(alldlgCancel);
            pool.submit(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG,"unZip() zip file:"+zipFile+", dst path:"+destinationFile);
                    PowerManager pm = mPm;
                    mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UnZipFileUtils");

                    mWakeLock.acquire();

                    long  totalUnzipFileSize = 0;
                    long  totalRealUnzipFileSize = 0;

                    MediaScanner scanner = new MediaScanner(FileMgrAppImpl.getAppContext());
                    SevenZFile zipfile = null;
                    try {
                        int count = -1;
                        byte[] buff = new byte[CACHE_SIZE];
                        boolean needskip = false;
                        boolean createFile = false;
                        String zipEntryPath = "";
                        String newZipFilePath = FileUtils.getSecurePath(zipFile);
                        zipfile = new SevenZFile(new File(newZipFilePath));
                        // read the entry list through the private archive to get the total size up front
                        Field field = zipfile.getClass().getDeclaredField("archive");
                        field.setAccessible(true);
                        Object archive = field.get(zipfile);
                        SevenZArchiveEntry[] tmpEntry = null;
                        Field modifiersField = field.get(zipfile).getClass().getDeclaredField("files");
                        modifiersField.setAccessible(true);
                        tmpEntry = (SevenZArchiveEntry[]) modifiersField.get(archive);
                        for (int i = 0; i < tmpEntry.length; i++) {
                            totalUnzipFileSize += (tmpEntry[i]).getSize();
                        }
                        SevenZArchiveEntry archiveEntry = zipfile.getNextEntry();
                        while (archiveEntry != null) {
                            if (mIsBreak) {
                                Log.e(TAG,"unZip:run() should break!");
                                scanner.commit();
                                break;
                            }
                            zipEntryPath = archiveEntry.getName();
                            String tmpDstFile = destinationFile + File.separator + zipEntryPath;
                            tmpDstFile = FileUtils.getSecurePath(tmpDstFile);
                            if (!isInsideDir(destinationFile, tmpDstFile)) {
                                Log.w(TAG, "unZip() skip entry outside destination: " + zipEntryPath);
                                archiveEntry = zipfile.getNextEntry();
                                continue;
                            }
                            File file;
                            if (archiveEntry.isDirectory()) {
                                file = new File(tmpDstFile);
                                if (!file.exists()) {
                                    if(file.mkdirs()) {
                                        Log.w(TAG, "fileDirFile.mkdirs()");
                                    }
                                }
                            } else{
                                String tmpDstFilter = tmpDstFile.substring(0,tmpDstFile.lastIndexOf(File.separator));
                                tmpDstFilter = FileUtils.getSecurePath(tmpDstFilter);
                                file = new File(tmpDstFilter);
                                if(!file.exists()) {
                                    if(file.mkdirs()) {
                                        Log.w(TAG, "fileDirFile.mkdirs()");
                                    }
                                }
                                if (zipEntryPath.contains(File.separator)) {
                                    zipEntryPath = zipEntryPath.substring(zipEntryPath.indexOf(File.separator)+1);
                                }
                                file = new File(tmpDstFile);
                                // Existing file without an all-choice: the worker posts the prompt
                                // and blocks until a callback, or a handler that finds no usable
                                // activity, clears receivedMsg.
                                if (file.exists()) {
                                    if (!mAllOverWrite && !mAllRename) {
                                        Message msg = handler.obtainMessage(0,tmpDstFile);
                                        msg.sendToTarget();
                                        receivedMsg = true;
                                        // wait until the user has answered the overwrite dialog
                                        while (receivedMsg){
                                            Thread.sleep(5);
                                        }
                                    }
                                } else {
                                    setThisOverWrite(!mAllOverWrite);
                                    setThisRename(!mAllRename);
                                }
                                long longNeedUzipSize = archiveEntry.getSize();

                                // Overwrite-all with mdlgCancel: a missing file or one of a
                                // different length is written, and an equal-length file is kept
                                // and counted.
                                if (mAllOverWrite && mdlgCancel) {
                                    if (!file.exists() || file.length() != longNeedUzipSize) {
                                        FileOutputStream fout = new FileOutputStream(tmpDstFile);
                                        BufferedOutputStream dest = new BufferedOutputStream(fout);
                                        count = zipfile.read(buff);
                                        while (count != -1) {
                                            if (mIsBreak) {
                                                Log.e(TAG,"unZipAllCancel:run() should break unzip one file!");
                                                break;
                                            }
                                            totalRealUnzipFileSize += count;
                                            dest.write(buff, 0, count);
                                            if (mCloudFileListActivity != null) {
                                                mCloudFileListActivity.unZipUpdateProgress(totalRealUnzipFileSize, totalUnzipFileSize, zipEntryPath);
                                            }
                                            count = zipfile.read(buff);
                                        }
                                        dest.close();
                                        if (mIsBreak) {
                                            Log.e(TAG,"unZipAllCancel:run() should break unzip one file end!");
                                            File fbreak = new File(tmpDstFile);
                                            if (fbreak.exists()) {
                                                if (fbreak.delete()) {
                                                    Log.w(TAG, "fbreak.delete()");
                                                }
                                            }
                                            scanner.commit();
                                        } else {
                                            scanner.add(new File(tmpDstFile));
                                        }
                                        createFile = true;
                                    } else {
                                        Log.w(TAG,"unZipAllCancel:run() file is exists:"+tmpDstFile);
                                        totalRealUnzipFileSize += longNeedUzipSize;
                                        if (mCloudFileListActivity != null) {
                                            mCloudFileListActivity.unZipUpdateProgress(totalRealUnzipFileSize, totalUnzipFileSize, zipEntryPath);
                                        }
                                        needskip = true;
                                    }
                                }
                                // Overwrite answer or new file: written at its own name.
                                if ((mAllOverWrite || mThisOverWrite) && (!mdlgCancel)) {
                                    Log.e(TAG,"Unzip or OverWrite");
                                    FileOutputStream fout = new FileOutputStream(tmpDstFile);
                                    BufferedOutputStream dest = new BufferedOutputStream(fout);
                                    count = zipfile.read(buff);
                                    while (count != -1) {
                                        if (mIsBreak) {
                                            Log.e(TAG,"unZip:run() should break unzip one file!");
                                            break;
                                        }

                                        totalRealUnzipFileSize += count;
                                        dest.write(buff, 0, count);
                                        if (mCloudFileListActivity != null) {
                                            mCloudFileListActivity.unZipUpdateProgress(totalRealUnzipFileSize, totalUnzipFileSize, zipEntryPath);
                                        }
                                        count = zipfile.read(buff);
                                    }
                                    dest.close();
                                    if (mIsBreak) {
                                        Log.e(TAG,"unZip:run() should break unzip one file end!");
                                        File fbreak = new File(tmpDstFile);
                                        if (fbreak.exists()) {
                                            if (fbreak.delete()) {
                                                Log.w(TAG, "fbreak.delete() 0");
                                            }
                                        }
                                        scanner.commit();
                                    } else {
                                        scanner.add(new File(tmpDstFile));
                                    }
                                    createFile = true;
                                } else if ((!mAllRename && !mThisRename) || mdlgCancel) {
                                    // Reached with no rename chosen or with mdlgCancel set: an
                                    // equal-length existing file is kept and counted when no
                                    // all-choice applies; otherwise nothing is written for this
                                    // entry.
                                    if (!mAllOverWrite && !mAllRename && file.exists() && file.length() == longNeedUzipSize) {
                                        Log.w(TAG,"unZip:run() file is exists:"+tmpDstFile);
                                        totalRealUnzipFileSize += longNeedUzipSize;
                                        if (mCloudFileListActivity != null) {
                                            mCloudFileListActivity.unZipUpdateProgress(totalRealUnzipFileSize, totalUnzipFileSize, zipEntryPath);
                                        }
                                        needskip = true;
                                    }
                                } else {
                                    // Rename: the entry is written to the next free '(n)' name
                                    // beside the existing file.
                                    Log.e(TAG,"Unzip or Rename");
                                    String defile = differentDirRename(tmpDstFile);
                                    defile = FileUtils.getSecurePath(defile);
                                    FileOutputStream fout = new FileOutputStream(defile);
                                    BufferedOutputStream dest = new BufferedOutputStream(fout);
                                    count = zipfile.read(buff);
                                    while (count != -1) {
                                        if (mIsBreak) {
                                            Log.e(TAG,"unZip:run() should break unzip one file!");
                                            break;
                                        }
                                        totalRealUnzipFileSize += count;
                                        dest.write(buff, 0, count);
                                        if (mCloudFileListActivity != null) {
                                            mCloudFileListActivity.unZipUpdateProgress(totalRealUnzipFileSize, totalUnzipFileSize, zipEntryPath);
                                        }
                                        count = zipfile.read(buff);
                                    }
                                    dest.close();
                                    if (mIsBreak) {
                                        Log.e(TAG,"unZip:run() should break unzip one file end!");
                                        File fbreak = new File(defile);
                                        if (fbreak.exists()) {
                                            if (fbreak.delete()) {
                                                Log.w(TAG, "fbreak.delete() 0");
                                            }
                                        }
                                        scanner.commit();
                                    } else {
                                        scanner.add(new File(defile));
                                    }
                                    createFile = true;
                                }
                                // Per-entry choices expire here, as in the ZIP worker.
                                if (!mAllOverWrite) {
                                    setThisOverWrite(false);
                                    setdlgCancel(false);
                                }
                                if (!mAllRename) {
                                    setThisRename(false);
                                    setdlgCancel(false);
                                }
                            }

                            // Advances the reader; an entry that was kept is passed over without
                            // being read here.
                            archiveEntry = zipfile.getNextEntry();
                        }
                        zipfile.close();
                        if (!mIsBreak) {
                            if (needskip && !createFile) {
                                if (mCloudFileListActivity != null) {
                                    mCloudFileListActivity.unZipShowResult(UNZIP_SKIP_ALL_FILE,destinationFile);
                                }
                            } else {
                                if (mCloudFileListActivity != null) {
                                    mCloudFileListActivity.unZipShowResult(UNZIP_SUCCESS,destinationFile);
                                }
                            }
                        }
                        scanner.commit();
                    } catch (IOException e) {
                        resetOverWriteValue();
                        Log.e(TAG,"unZip() java.io.IOException e=" + e);
                        e.printStackTrace();
                        if (mCloudFileListActivity != null) {
                            mCloudFileListActivity.unZipShowResult(UNZIP_IOEXCEPTION, destinationFile);
                        }
                        scanner.commit();
                    }catch (Exception e) {
                        resetOverWriteValue();
                        e.printStackTrace();
                        if (mCloudFileListActivity != null) {
                            mCloudFileListActivity.unZipShowResult(UNZIP_IOEXCEPTION, destinationFile);
                        }
                    } finally {
                        closeQuietly(zipfile);
                        resetOverWriteValue();
                        if (mWakeLock != null) {
                            mWakeLock.release();
                            mWakeLock = null;
                        }
                        Log.e(TAG,"unZip() finally &&& ");
                        synchronized (UnZipFileUtils.this) {
                            if (pool != null) {
                                pool.shutdown();
                                pool = null;
                            }
                        }
                    }
                }
            });
        }

    /**
     * Queues a RAR extraction with the unrar Archive that never overwrites: each file goes to a
     * name from duplicateRename. extractFile writes each entry whole, so progress advances one
     * file at a time and a cancel takes effect only between files. An archive without a first
     * header is reported as a failure.
     */
    public synchronized void unRarFile(final String rarFile, final String destinationFile) {
        setBreak(false);
        if (null == pool) {
            setPool(new ThreadPoolExecutor(8, 8, 10, TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>(),
                    new MyThreadFactory("unRarFileThread")));
        }
        if (null == mPm) {
            setPowerManager(
                    (PowerManager) FileMgrAppImpl.getAppContext().getSystemService(Context.POWER_SERVICE));
        }
        pool.submit(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"unRar() rar file:"+rarFile+", dst path:"+destinationFile);
                PowerManager pm = mPm;
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UnZipFileUtils");

                mWakeLock.acquire();

                long totalUnzipFileSize = 0;
                long totalRealUnzipFileSize = 0;
                byte[] buff = new byte[CACHE_SIZE];
                MediaScanner scanner = new MediaScanner(FileMgrAppImpl.getAppContext());
                if (mCloudFileListActivity != null) {
                    mCloudFileListActivity.unZipUpdateProgress(0, 0, null);
                }
                String zipEntryPath = "";
                Archive archive = null;
                FileOutputStream fos = null;
                try {
                    String newRarFilePath = FileUtils.getSecurePath(rarFile);
                    archive=new Archive(new NativeStorage(new File(newRarFilePath)));
                    // The first header is read before the header list is used for the total size,
                    // and it is where the loop below starts.
                    FileHeader fh = archive.nextFileHeader();
                    List <FileHeader> fhdList = archive.getFileHeaders();
                    for (int i = 0; i < fhdList.size(); i++) {
                        totalUnzipFileSize += fhdList.get(i).getFullUnpackSize();
                    }
                    if (mCloudFileListActivity != null) {
                        // The total is announced before any file is written.
                        mCloudFileListActivity.unZipUpdateProgress(0, totalUnzipFileSize, null);
                    }
                    // No first header raises a RarException, which the generic handler reports as
                    // UNZIP_IOEXCEPTION.
                    if (fh == null) {
                        throw new RarException(RarException.RarExceptionType.notRarArchive);
                    }
                    while (fh != null) {
                        if (mIsBreak) {
                            Log.e(TAG,"unRar:run() should break!");
                            scanner.commit();
                            break;
                        }

                        // Unicode headers carry the name in getFileNameW; the others use
                        // getFileNameString.
                        if (fh.isUnicode()) {
                            zipEntryPath = (fh.getFileNameW().trim());
                        } else {
                            zipEntryPath = (fh.getFileNameString().trim());
                        }
                        // Backslash separators become '/', so 'docs\a.txt' maps to 'docs/a.txt';
                        // the progress label is cut from the unconverted name.
                        String entryPath = zipEntryPath.replaceAll("\\\\", "/");
                        String tmpDstFile = destinationFile + File.separator + entryPath;
                        tmpDstFile = FileUtils.getSecurePath(tmpDstFile);
                        if (!isInsideDir(destinationFile, tmpDstFile)) {
                            Log.w(TAG, "unRar() skip entry outside destination: " + entryPath);
                            fh = archive.nextFileHeader();
                            continue;
                        }
                        if (fh.isDirectory()) {
                            File file = new File(tmpDstFile);
                            if (!file.exists()) {
                                if(file.mkdirs()) {
                                    Log.w(TAG, "decompressDirFile.mkdirs();");
                                }
                            }
                        } else {
                            String tmpDstFilter = tmpDstFile.substring(0,tmpDstFile.lastIndexOf(File.separator));
                            tmpDstFilter = FileUtils.getSecurePath(tmpDstFilter);
                            File file = new File(tmpDstFilter);
                            if (!file.exists()) {
                                if(file.mkdirs()) {
                                    Log.w(TAG, "fileDirFile.mkdirs();");
                                }
                            }
                            if (zipEntryPath.contains(File.separator)) {
                                zipEntryPath= zipEntryPath.substring(zipEntryPath.indexOf(File.separator)+1);
                            }
                            String defile = duplicateRename(new File(tmpDstFile));
                            long singleFileSize = fh.getFullUnpackSize();
                            // fos lives outside the try so finally closes it when extractFile
                            // throws.
                            fos = new FileOutputStream(defile);
                            // Progress is counted by the header's full unpack size before
                            // extractFile writes the whole entry.
                            totalRealUnzipFileSize += singleFileSize;

                            archive.extractFile(fh, fos);

                            if (mCloudFileListActivity != null) {
                                mCloudFileListActivity.unZipUpdateProgress(totalRealUnzipFileSize, totalUnzipFileSize, zipEntryPath);
                            }

                            fos.close();
                            // A cancel is seen only after the file is complete; that file is then
                            // deleted.
                            if (mIsBreak) {
                                Log.e(TAG,"unRar:run() should break unrar one file end!");
                                File fbreak = new File(defile);
                                if (fbreak.exists()) {
                                    if (fbreak.delete()) {
                                        Log.w(TAG, "fbreak.delete();");
                                    }
                                }
                                scanner.commit();
                            } else {
                                scanner.add(new File(defile));
                            }
                        }
                        fh = archive.nextFileHeader();
                    }
                    archive.close();
                    if (!mIsBreak && mCloudFileListActivity != null) {
                        mCloudFileListActivity.unZipShowResult(UNZIP_SUCCESS, destinationFile);
                    }
                    scanner.commit();
                } catch (IOException e) {
                    Log.e(TAG, "unRar() java.io.IOException e=" + e);
                    if (mCloudFileListActivity != null) {
                        mCloudFileListActivity.unZipShowResult(UNZIP_IOEXCEPTION, destinationFile);
                    }
                } catch (Exception e) {
                    if (mCloudFileListActivity != null) {
                        mCloudFileListActivity.unZipShowResult(UNZIP_IOEXCEPTION,destinationFile);
                    }
                    e.printStackTrace();
                } finally {
                    closeQuietly(fos);
                    closeQuietly(archive);
                    if (mWakeLock != null) {
                        mWakeLock.release();
                        mWakeLock = null;
                    }
                    synchronized (UnZipFileUtils.this) {
                        if (pool != null) {
                            pool.shutdown();
                            pool = null;
                        }
                    }
                }
            }
        });
    }
    /**
     * Prompting RAR worker. Each file entry runs the same conflict handshake as the other
     * prompting workers, then is written in place for overwrite or a new file, written to a
     * differentDirRename name, kept when an equal-length file exists, or left alone. A cancel
     * noticed just before a write leaves the header loop at once, and the job ends with no result
     * beyond the UNZIP_BREAK already sent by setBreak.
     */
    public synchronized void unRarFile(final String rarFile,final String destinationFile,final boolean allOverWrite,final boolean allRename,final boolean alldlgCancel) {
        setBreak(false);
        if (null == pool) {
            setPool(new ThreadPoolExecutor(8,8,10, TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>(),
                    new MyThreadFactory("unRarFileThread")));
        }
        if (null == mPm) {
            setPowerManager(
                    (PowerManager) FileMgrAppImpl.getAppContext().getSystemService(Context.POWER_SERVICE));
        }
        setAllOverWrite(allOverWrite);
        setAllRename(allRename);
        setdlgCancel(alldlgCancel);
        pool.submit(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "unRarFile() rar file:" + rarFile + ", dst path:" + destinationFile);
                PowerManager pm = mPm;
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UnZipFileUtils");

                mWakeLock.acquire();

                // Loop counter for the size pass, cast back to int for list access.
                long i = 0;
                long totalUnzipFileSize = 0;
                long totalRealUnzipFileSize = 0;
                MediaScanner scanner = new MediaScanner(FileMgrAppImpl.getAppContext());
                Archive archive = null;
                try {
                    boolean needskip = false;
                    boolean createFile = false;
                    String zipEntryPath = "";
                    String newRarFilePath = FileUtils.getSecurePath(rarFile);
                    archive = new Archive(new NativeStorage(new File(newRarFilePath)));
                    FileHeader fh = archive.nextFileHeader();
                    List<FileHeader> fhdList = archive.getFileHeaders();
                    for (i = 0; i < fhdList.size(); i++) {
                        totalUnzipFileSize += fhdList.get((int) i).getFullUnpackSize();
                    }
                    if (mCloudFileListActivity != null) {
                        mCloudFileListActivity.unZipUpdateProgress(0, totalUnzipFileSize, null);
                    }
                    while (fh != null) {
                        if (mIsBreak) {
                            Log.e(TAG,"unRarFile:run() should break!");
                            scanner.commit();
                            break;
                        }

                        if (fh.isUnicode()) {
                            zipEntryPath = (fh.getFileNameW().trim());
                        } else {
                            zipEntryPath = (fh.getFileNameString().trim());
                        }
                        String entryPath = zipEntryPath.replaceAll("\\\\", "/");
                        String tmpDstFile = destinationFile + File.separator + entryPath;
                        tmpDstFile = FileUtils.getSecurePath(tmpDstFile);
                        if (!isInsideDir(destinationFile, tmpDstFile)) {
                            Log.w(TAG, "unRarFile() skip entry outside destination: " + entryPath);
                            fh = archive.nextFileHeader();
                            continue;
                        }
                        File file;
                        if (fh.isDirectory()) {
                            file = new File(tmpDstFile);
                            if (!file.exists()) {
                                if (file.mkdirs()) {
                                    Log.w(TAG, "fileDirFile.mkdirs()");
                                }
                            }
                        } else {
                            String tmpDstFilter = tmpDstFile.substring(0, tmpDstFile.lastIndexOf(File.separator));
                            tmpDstFilter = FileUtils.getSecurePath(tmpDstFilter);
                            file = new File(tmpDstFilter);
                            if (!file.exists()) {
                                if (file.mkdirs()) {
                                    Log.w(TAG, "fileDirFile.mkdirs()");
                                }
                            }
                            if (zipEntryPath.contains(File.separator)) {
                                zipEntryPath = zipEntryPath.substring(zipEntryPath.indexOf(File.separator) + 1);
                            }
                            file = new File(tmpDstFile);
                            if (file.exists()) {
                                if (!mAllOverWrite && !mAllRename) {
                                    Message msg = handler.obtainMessage(0, tmpDstFile);
                                    msg.sendToTarget();
                                    receivedMsg = true;
                                    // wait until the user has answered the overwrite dialog
                                    while (receivedMsg) {
                                        Thread.sleep(5);
                                    }
                                }
                            } else {
                                setThisOverWrite(!mAllOverWrite);
                                setThisRename(!mAllRename);
                            }
                            long longNeedUzipSize = fh.getFullUnpackSize();
                            FileOutputStream oputstream;
                            // Overwrite-all with mdlgCancel: an equal-length file is kept, and
                            // anything else is written in place.
                            if (mAllOverWrite && mdlgCancel) {
                                if (file.exists() && ((file.length()) == longNeedUzipSize)) {
                                    Log.w(TAG, "unRarAllCancel:run() file is exists:" + tmpDstFile);
                                    totalRealUnzipFileSize += longNeedUzipSize;
                                    if (mCloudFileListActivity != null) {
                                        mCloudFileListActivity.unZipUpdateProgress(totalRealUnzipFileSize,
                                                totalUnzipFileSize, zipEntryPath);
                                    }
                                    needskip = true;
                                } else {
                                    if (mIsBreak) {
                                        Log.e(TAG,"unRarAllCancel:run() should break unrar one file!");
                                        // This break leaves the header loop, not just this entry,
                                        // since no inner loop encloses it.
                                        break;
                                    }
                                    oputstream = new FileOutputStream(tmpDstFile);
                                    totalRealUnzipFileSize += longNeedUzipSize;
                                    archive.extractFile(fh, oputstream);

                                    if (mCloudFileListActivity != null) {
                                        mCloudFileListActivity.unZipUpdateProgress(totalRealUnzipFileSize, totalUnzipFileSize, zipEntryPath);
                                    }

                                    oputstream.close();
                                    if (mIsBreak) {
                                        Log.e(TAG,"unRarAllCancel:run() should break unzip one file end!");
                                        File fbreak = new File(tmpDstFile);
                                        if (fbreak.exists()) {
                                            if (fbreak.delete()) {
                                                Log.w(TAG, "fbreak.delete()");
                                            }
                                        }
                                        scanner.commit();
                                    } else {
                                        scanner.add(new File(tmpDstFile));
                                    }
                                    createFile = true;
                                }
                            }
                            // Neither overwrite choice, or mdlgCancel set: go on to the rename or
                            // keep decision; otherwise the else below overwrites in place.
                            if ((!mAllOverWrite && !mThisOverWrite) || mdlgCancel) {
                                // No rename choice, or mdlgCancel set: an equal-length existing
                                // file is kept when no all-choice applies; otherwise nothing is
                                // written.
                                if (((!mAllRename) && (!mThisRename)) || mdlgCancel) {
                                    if (!mAllOverWrite && !mAllRename && file.exists() && file.length() == longNeedUzipSize) {
                                        Log.w(TAG,"unRar:run() file is exists:"+tmpDstFile);
                                        totalRealUnzipFileSize += longNeedUzipSize;
                                        if (mCloudFileListActivity != null) {
                                            mCloudFileListActivity.unZipUpdateProgress(totalRealUnzipFileSize, totalUnzipFileSize, zipEntryPath);
                                        }
                                        needskip = true;
                                    }
                                } else {
                                    Log.e(TAG,"UnRar or Rename");
                                    // Rename: extract to the next free '(n)' name beside the
                                    // existing file.
                                    String defile = differentDirRename(tmpDstFile);
                                    defile = FileUtils.getSecurePath(defile);
                                    if (mIsBreak) {
                                        Log.e(TAG,"unRarAllCancel:run() should break unrar one file!");
                                        break;
                                    }
                                    oputstream = new FileOutputStream(defile);
                                    totalRealUnzipFileSize += longNeedUzipSize;
                                    archive.extractFile(fh, oputstream);
                                    if (mCloudFileListActivity != null) {
                                        mCloudFileListActivity.unZipUpdateProgress(totalRealUnzipFileSize, totalUnzipFileSize, zipEntryPath);
                                    }

                                    oputstream.close();
                                    if (mIsBreak) {
                                        Log.e(TAG,"unRar:run() should break unrar one file end!");
                                        File fbreak = new File(defile);
                                        if (fbreak.exists()) {
                                            if (fbreak.delete()) {
                                                Log.w(TAG, "fbreak.delete() 0");
                                            }
                                        }
                                        scanner.commit();
                                    } else {
                                        scanner.add(new File(defile));
                                    }
                                    createFile = true;
                                }
                            } else {
                                // Overwrite answer or new file: extracted at its own name.
                                Log.e(TAG,"Unrar or OverWrite");
                                if (mIsBreak) {
                                    Log.e(TAG,"unRarAllCancel:run() should break unzip one file!");
                                    break;
                                }
                                oputstream = new FileOutputStream(tmpDstFile);
                                totalRealUnzipFileSize += longNeedUzipSize;
                                archive.extractFile(fh, oputstream);
                                if (mCloudFileListActivity != null) {
                                    mCloudFileListActivity.unZipUpdateProgress(totalRealUnzipFileSize, totalUnzipFileSize, zipEntryPath);
                                }
                                oputstream.close();
                                if (mIsBreak) {
                                    Log.e(TAG,"unRar:run() should break unrar one file end!");
                                    File fbreak = new File(tmpDstFile);
                                    if (fbreak.exists()) {
                                        if (fbreak.delete()) {
                                            Log.w(TAG, "fbreak.delete() 0");
                                        }
                                    }
                                    scanner.commit();
                                } else {
                                    scanner.add(new File(tmpDstFile));
                                }
                                createFile = true;
                            }
                            // Per-entry choices expire here, while all-choices persist.
                            if (!mAllOverWrite) {
                                setThisOverWrite(false);
                                setdlgCancel(false);
                            }
                            if (!mAllRename) {
                                setThisRename(false);
                                setdlgCancel(false);
                            }
                        }
                        fh = archive.nextFileHeader();
                    }
                    archive.close();
                    boolean needskip_all = false;
                    // At least one file kept and none written.
                    if (needskip && !createFile) {
                        needskip_all = true;
                    }
                    if (!mIsBreak) {
                        if (needskip_all) {
                            if (mCloudFileListActivity != null) {
                                mCloudFileListActivity.unZipShowResult(UNZIP_SKIP_ALL_FILE, destinationFile);
                            }
                        } else {
                            if (mCloudFileListActivity != null) {
                                mCloudFileListActivity.unZipShowResult(UNZIP_SUCCESS, destinationFile);
                            }
                        }
                    }
                    scanner.commit();
                } catch (IOException e) {
                    resetOverWriteValue();
                    Log.e(TAG, "unRar() java.io.IOException e=" + e);
                    e.printStackTrace();
                    if (mCloudFileListActivity != null) {
                        mCloudFileListActivity.unZipShowResult(UNZIP_IOEXCEPTION, destinationFile);
                    }
                    scanner.commit();
                } catch (Exception e) {
                    resetOverWriteValue();
                    e.printStackTrace();
                    if (mCloudFileListActivity != null) {
                        mCloudFileListActivity.unZipShowResult(UNZIP_IOEXCEPTION, destinationFile);
                    }
                } finally {
                    closeQuietly(archive);
                    resetOverWriteValue();
                    if (mWakeLock != null) {
                        mWakeLock.release();
                        mWakeLock = null;
                    }
                    Log.e(TAG,"unRarFile() finally &&& ");
                    synchronized (UnZipFileUtils.this) {
                        if (pool != null) {
                            pool.shutdown();
                            pool = null;
                        }
                    }
                }
            }
        });
    }
}
