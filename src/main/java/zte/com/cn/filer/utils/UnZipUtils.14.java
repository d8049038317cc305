package zte.com.cn.filer.utils;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import de.innosystec.unrar.Archive;
import de.innosystec.unrar.exception.RarException;
import de.innosystec.unrar.rarfile.FileHeader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import zte.com.cn.filer.BaseActivity;
import zte.com.cn.filer.DB.MediaScanner;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.FilePreViewActivity;

/**
 * Extracts the selected entries of a RAR archive on a background pool and reports progress and
 * results to the preview activity or the base activity.
 */
public class UnZipUtils {

    private static int CACHE_SIZE = 2 * 1024 * 1024;

    private PowerManager mPm;
    private PowerManager.WakeLock mWakeLock;
    private FilePreViewActivity mFilePreViewActivity;
    private BaseActivity mBaseActivity;
    private boolean mIsBreak = false;

    private ExecutorService pool;

    /**
     * Canonical paths resolve ".." and symlinks before the comparison. The trailing separator
     * stops "/sdcard/outer/x" from matching base "/sdcard/out".
     */
    private static boolean isInsideDir(File dir, File target) throws IOException {
        String base = dir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // A base that already ends in a separator, such as "/", is not given a second one.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return targetPath.equals(base) || targetPath.startsWith(prefix);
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
                    Archive a = new Archive(new File(securePath));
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
}
