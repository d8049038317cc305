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
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.FilePreViewActivity;

/**
 * Unpacks 7z archives with commons-compress on a pool thread, reporting progress and results to
 * whichever activity is set, and honours cancellation through mIsBreak.
 */
public class UnZipUtils {
    /**
     * Copy buffer size, 1024 * 1024 * 2 = 2,097,152 bytes, allocated once per extraction task.
     */
    private static int CACHE_SIZE = 1024 * 1024 * 2;

    private FilePreViewActivity mFilePreViewActivity;
    private BaseActivity mBaseActivity;
    private boolean mIsBreak = false;
    private android.os.PowerManager.WakeLock mWakeLock;
    private PowerManager mPm;
    private ExecutorService pool ;
    MediaDbHelper mMediadbHelp = null;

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
                    SevenZArchiveEntry entry = (SevenZArchiveEntry) sevenZFile.getNextEntry();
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

                    SevenZArchiveEntry entry = (SevenZArchiveEntry) sevenZFile.getNextEntry();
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
}
