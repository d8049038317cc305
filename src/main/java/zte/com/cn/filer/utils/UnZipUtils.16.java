package zte.com.cn.filer.utils;
import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.lingala.zip4j.exception.ZipException;
import zte.com.cn.filer.BaseActivity;
import zte.com.cn.filer.DB.MediaScanner;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.FilePreViewActivity;

public class UnZipUtils {

    private static int CACHE_SIZE = 2097152;
    private BaseActivity mBaseActivity;
    private boolean mIsBreak = false;
    private static boolean isEncrypted=false;
    private ExecutorService pool;
    private FilePreViewActivity mFilePreViewActivity;
    private PowerManager mPm;
    private PowerManager.WakeLock mWakeLock;
    public static boolean WRONG_PASSWORD = false;
    private static final String TAG_UNZIP = "UnZip";

    /**
     * Resolves both paths canonically, so ".." segments and symlinks are followed before
     * comparing. Example: dir "/sdcard/x" and entry "../y" give target "/sdcard/y", which does not
     * start with "/sdcard/x/", so the result is false.
     */
    private static boolean isInsideDir(String dir, String filePath) throws IOException {
        String base = new File(dir + File.separator).getCanonicalPath();
        String target = new File(filePath).getCanonicalPath();
        // The trailing separator stops a sibling such as "/sdcard/xy" from matching the base
        // "/sdcard/x".
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        // The second test accepts a target that is the directory itself.
        return target.startsWith(base) || (target + File.separator).equals(base);
    }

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

}
