package zte.com.cn.filer.utils;

import android.content.Context;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import net.lingala.zip4j.model.FileHeader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import zte.com.cn.filer.BaseActivity;
import zte.com.cn.filer.DB.MediaScanner;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.FilePreViewActivity;

/**
 * Extracts a zip4j archive on a worker pool, reporting progress and results to whichever activity
 * is attached, and asks the UI what to do when a target file already exists.
 */
public class UnZipUtils {
    private FilePreViewActivity mFilePreViewActivity;
    /**
     * Copy buffer size, 2 MiB (2 * 1024 * 1024 bytes); one buffer is allocated per extraction
     * task.
     */
    private static int CACHE_SIZE = 1024 * 1024 * 2;

    private static boolean isEncrypted = false;
    private ExecutorService pool;

    private BaseActivity mBaseActivity;
    private PowerManager mPm;
    private PowerManager.WakeLock mWakeLock;
    private boolean mIsBreak = false;
    boolean mThisOverWrite = false;
    boolean mAllOverWrite = false;
    boolean mThisRename = false;
    boolean mAllRename = false;
    boolean mdlgCancel = false;
    boolean receivedMsg = false;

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
                    List<FileHeader> fileHeaderList = zipFile.getFileHeaders();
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
                    for (FileHeader fileHeader : fileHeaderList) {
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
}
