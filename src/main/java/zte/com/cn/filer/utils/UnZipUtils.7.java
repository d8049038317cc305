package zte.com.cn.filer.utils;
import android.content.Context;
import android.os.PowerManager;
import android.util.Log;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.compress.PasswordRequiredException;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import zte.com.cn.filer.BaseActivity;
import zte.com.cn.filer.DB.MediaDbHelper;
import zte.com.cn.filer.DB.MediaScanner;
import zte.com.cn.filer.File.FileOptionUtils;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.FilePreViewActivity;

public class UnZipUtils {
    /**
     * 1024 * 2048 = 2,097,152 bytes (2 MiB), allocated once per extraction task.
     */
    private static int CACHE_SIZE = 1024 * 2048;

    private PowerManager mPm;
    private PowerManager.WakeLock mWakeLock;
    private BaseActivity mBaseActivity;
    private FilePreViewActivity mFilePreViewActivity;
    private ExecutorService pool;
    private boolean mIsBreak = false;
    MediaDbHelper mMediadbHelp = null;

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

    private static boolean isInsideDir(String baseDir, String path) throws IOException {
        // Canonical paths resolve ".." segments and symlinks before the comparison. A failure here
        // throws IOException, which the caller's generic catch reports with status 2.
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // The prefix ends with a separator so a sibling does not pass as inside: with base
        // "/sd/out", the target "/sd/outer/x" is rejected while "/sd/out/x" is accepted. The base
        // itself is also accepted.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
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

}
