package zte.com.cn.filer.utils;

import android.content.Context;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import zte.com.cn.filer.BaseActivity;
import zte.com.cn.filer.DB.MediaScanner;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.FilePreViewActivity;

public class UnZipUtils {

    private static int CACHE_SIZE = 1024 * 1024 * 2;
    private boolean mIsBreak = false;
    private PowerManager mPm;
    private PowerManager.WakeLock mWakeLock;
    private ExecutorService pool;
    private BaseActivity mBaseActivity;
    private FilePreViewActivity mFilePreViewActivity;
    boolean mThisOverWrite = false;
    boolean mAllOverWrite = false;
    boolean mThisRename = false;
    boolean mAllRename = false;
    boolean mdlgCancel = false;
    boolean receivedMsg = false;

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
                                    File f = new File(fileDirPath);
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

}
