package zte.com.cn.filer.utils;
import android.content.Context;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.compress.PasswordRequiredException;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import zte.com.cn.filer.DB.MediaScanner;
import zte.com.cn.filer.DataLoader;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.FilePreViewActivity;

/**
 * Extracts the selected entries of a zip4j archive on a worker pool, asking about existing files
 * and reporting progress to the preview activity. It also answers whether a zip or 7z archive is
 * encrypted.
 */
public class UnZipUtils {

    private PowerManager mPm;
    private PowerManager.WakeLock mWakeLock;

    private FilePreViewActivity mFilePreViewActivity;
    private ExecutorService pool;

    private boolean mIsBreak = false;
    
    /**
     * The copy buffer is 2 * 1024 * 1024 = 2097152 bytes. Each extraction task and each 7z check
     * allocates its own buffer.
     */
    private static int CACHE_SIZE = 2 * 1024 * 1024;
    
    boolean mThisOverWrite = false;
    boolean mAllOverWrite = false;
    boolean mThisRename = false;
    boolean mAllRename = false;
    boolean mdlgCancel = false;
    /**
     * While this is true, the worker thread polls every 5 ms and writes nothing.
     */
    boolean receivedMsg = false;
    /**
     * This is static and keeps the last answer. A failed or timed-out check returns whatever the
     * previous call stored.
     */
    private static boolean isEncrypted = false;
        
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
                }
            }
        });
    }
    
    /**
     * Canonical paths resolve ".." and symbolic links. The walk up the parents accepts the base
     * directory itself or anything below it. Throws if a path cannot be made canonical.
     */
    private static boolean isInsideDir(String dirPath, String filePath) throws IOException {
        File base = new File(dirPath + File.separator).getCanonicalFile();
        File current = new File(filePath).getCanonicalFile();
        while (current != null) {
            if (current.equals(base)) {
                return true;
            }
            current = current.getParentFile();
        }
        return false;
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
     * A name ending in ".7z", in any case, always gives false here. Every other path gets the zip
     * check.
     */
    public boolean doJudgeEncrypt(String path){
        boolean result = false;
        path = FileUtils.getSecurePath(path);
        // Locale.US keeps lowercasing independent of the device locale; for example, under a
        // Turkish locale "I" would not lowercase to "i".
        if (path.toLowerCase(Locale.US).endsWith(".7z")) {
            result = false;
        }else{
            result = zipFileJudgeEncrypted(path);
        }
        return result;
    }
}
