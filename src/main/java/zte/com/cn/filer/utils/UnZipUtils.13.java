package zte.com.cn.filer.utils;
import android.content.Context;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import de.innosystec.unrar.Archive;
import de.innosystec.unrar.rarfile.FileHeader;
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
 * Runs RAR extraction on a worker thread. It reports progress and results to whichever of the two
 * activities is set, and coordinates overwrite and rename prompts through handler messages and
 * shared flags.
 */
public class UnZipUtils {
    private BaseActivity mBaseActivity;
    private FilePreViewActivity mFilePreViewActivity;
    private PowerManager mPm;
    private PowerManager.WakeLock mWakeLock;
    private ExecutorService pool;
    /**
     * Set from outside to stop the current extraction. It is checked between entries and around
     * each file write.
     */
    private boolean mIsBreak = false;
    boolean mThisOverWrite = false;
    boolean mAllOverWrite = false;
    boolean mThisRename = false;
    boolean mAllRename = false;
    boolean mdlgCancel = false;
    /**
     * True while the worker waits for an answer to a conflict prompt.
     */
    boolean receivedMsg = false;

    /**
     * Extracts a RAR archive into dstPath on the worker pool. For entries that already exist the
     * user is asked through the handler unless overwrite or rename was chosen for all entries.
     */
    public void unRarFile(final String rarPath, final String dstPath, boolean overWrite, boolean rename, boolean dlgCancel) {
        // Clears a break left over from an earlier run so it does not stop this one at the first
        // entry.
        setBreak(false);
        if (pool == null) {
            // The pool is created lazily because the finally block of each run shuts it down and
            // sets it to null.
            setPool(new ThreadPoolExecutor(8, 8, 10L, TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>(), new MyThreadFactory("unRarFileThread")));
        }
        if (mPm == null) {
            setPowerManager((PowerManager) FileMgrAppImpl.getAppContext().getSystemService(Context.POWER_SERVICE));
        }
        setAllOverWrite(overWrite);
        setAllRename(rename);
        setdlgCancel(dlgCancel);
        pool.submit(new Runnable() {
                    @Override
                    public void run() {
                        boolean extractFileSuccess = false;
                        boolean skipCurrentFile = false;
                        long totalSize = 0;
                        long finalSize = 0;
                        Log.d("UnZip", "unRarFile() rar file:" + rarPath + ", dst path:" + dstPath);
                        // A partial wake lock keeps the CPU running while the screen is off. It is
                        // released in the finally block.
                        mWakeLock = mPm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UnZip");
                        mWakeLock.acquire();
                        FileHeader fileHeader = null;
                        MediaScanner mediaScanner = new MediaScanner(FileMgrAppImpl.getAppContext());

                        try {
                            String secureRarPath = FileUtils.getSecurePath(rarPath);
                            Archive archive = new Archive(new File(secureRarPath));
                            // The first header is read before the loop. getFileHeaders is used
                            // only to sum the sizes for progress.
                            fileHeader = archive.nextFileHeader();
                            List<FileHeader> fileList = archive.getFileHeaders();
                            for ( int i = 0; i < fileList.size(); i++) {
                               // The total includes every header, directories and entries later
                               // skipped as outside dstPath. Progress can therefore end below
                               // totalSize.
                               totalSize += fileList.get(i).getFullUnpackSize();
                            }
                            // Progress goes to the preview activity when its task is on top,
                            // otherwise to the base activity. If neither is set, nothing is
                            // reported.
                            if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                mFilePreViewActivity.unZipUpdateProgress(finalSize, totalSize, null);
                            } else {
                                if (mBaseActivity != null) {
                                    mBaseActivity.unZipUpdateProgress(finalSize, totalSize, null);
                                }
                            }
                            while (fileHeader != null) {
                                // A cancel is checked at the start of each entry, and again before
                                // and after each extraction.
                                if (mIsBreak) {
                                    Log.e("UnZip", "unRarFile:run() should break!");
                                    mediaScanner.commit();
                                    break;
                                }
                                String fileNameW ;
                                if (fileHeader.isUnicode()) {
                                    fileNameW =  fileHeader.getFileNameW().trim();
                                } else {
                                    fileNameW = fileHeader.getFileNameString().trim();
                                }
                                // Backslash separators become "/", so "docs\a.txt" is written as
                                // dstPath/docs/a.txt.
                                String zipOutPath = fileNameW.replaceAll("\\\\", "/");
                                int pos;
                                zipOutPath = dstPath + File.separator + zipOutPath;
                                zipOutPath = FileUtils.getSecurePath(zipOutPath);
                                // An entry name containing ".." or an absolute part can resolve
                                // outside dstPath. Such entries are skipped, and the next header
                                // is read before continuing so the loop moves on.
                                if (!isInsideDir(dstPath, zipOutPath)) {
                                    Log.w("UnZip", "unRarFile() skip entry outside dst path:" + fileNameW);
                                    fileHeader = archive.nextFileHeader();
                                    continue;
                                }
                                if (fileHeader.isDirectory()) {
                                    // create the directory entry under the destination path
                                    File fileDirFile;
                                    fileDirFile = new File(zipOutPath);
                                    if (!fileDirFile.exists()) {
                                        boolean created = fileDirFile.mkdirs();
                                        if (created) {
                                            Log.w("UnZip", "fileDirFile.mkdirs()");
                                        }
                                    }
                                } else {
                                    // The parent directory of the entry is created before the
                                    // output stream is opened, since FileOutputStream does not
                                    // create directories.
                                    pos = zipOutPath.lastIndexOf(File.separator);
                                    String headerDirPath = zipOutPath.substring(0, pos);
                                    headerDirPath = FileUtils.getSecurePath(headerDirPath);
                                    File dirFile = new File(headerDirPath);
                                    if(!dirFile.exists()) {
                                        boolean created = dirFile.mkdirs();
                                        if (created) {
                                            Log.w("UnZip", "fileDirFile.mkdirs()");
                                        }
                                    }
                                    // Only the name shown in progress loses its first path
                                    // component: "docs/sub/a.txt" is shown as "sub/a.txt".
                                    if(fileNameW.contains(File.separator)){
                                        pos = fileNameW.indexOf(File.separator);
                                        fileNameW = fileNameW.substring(pos+1);
                                    }
                                    File headerFile = new File(zipOutPath);
                                    if (headerFile.exists()) {
                                        if (!mAllOverWrite && !mAllRename) {
                                            new Message();
                                            if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                                filePreviewHandler.obtainMessage(0,zipOutPath).sendToTarget();
                                            } else {
                                                handler.obtainMessage(0,zipOutPath).sendToTarget();
                                            }
                                            // wait until the user has answered the overwrite/rename prompt
                                            setReceivedMsg(true);
                                            while(receivedMsg){
                                                Thread.sleep(5);
                                            }
                                        }
                                    } else {
                                                // A file that does not exist yet is written through
                                                // the overwrite branch unless the dialog was
                                                // cancelled. mAllOverWrite covers the case where
                                                // mThisOverWrite is left false.
                                                setThisOverWrite(!mAllOverWrite);
                                                setThisRename(!mAllRename);
                                    }

                                    long rarFileSize = fileHeader.getFullUnpackSize();
                                    // Overwrite-all combined with a cancelled dialog means
                                    // existing files whose size equals the unpacked size are
                                    // skipped and all others are written. Only the length is
                                    // compared, not the content.
                                    if (mAllOverWrite && mdlgCancel) {
                                        if (headerFile.exists() && (headerFile.length() == rarFileSize)) {
                                            skipCurrentFile = true;
                                            Log.w("UnZip", "unRarAllCancel:run() file is exists:" + zipOutPath);
                                            finalSize += rarFileSize;
                                            if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                                mFilePreViewActivity.unZipUpdateProgress(finalSize, totalSize, fileNameW);
                                            } else {
                                                if (mBaseActivity != null) {
                                                    mBaseActivity.unZipUpdateProgress(finalSize, totalSize, fileNameW);
                                                }
                                            }
                                        } else {
                                            if (mIsBreak) {
                                                Log.e("UnZip", "unRarAllCancel:run() should break unrar one file!");
                                                break;
                                            }
                                            FileOutputStream fileOutputStream = new FileOutputStream(zipOutPath);
                                            // finalSize is advanced before extraction, so the
                                            // progress call right after it reports this entry as
                                            // complete.
                                            finalSize += rarFileSize;
                                            archive.extractFile(fileHeader, fileOutputStream);
                                            if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                                mFilePreViewActivity.unZipUpdateProgress(finalSize, totalSize, fileNameW);
                                            } else {
                                                if (mBaseActivity != null) {
                                                    mBaseActivity.unZipUpdateProgress(finalSize, totalSize, fileNameW);
                                                }
                                            }
                                            fileOutputStream.close();

                                            // A break requested while this entry was being written
                                            // deletes the partial file and commits the scanner.
                                            // The check at the top of the loop then stops the run.
                                            if (mIsBreak) {
                                                Log.e("UnZip", "unRarAllCancel:run() should break unzip one file end!");
                                                File fbreak = new File(zipOutPath);
                                                if (fbreak.exists()) {
                                                    boolean deleted = fbreak.delete();
                                                    if (deleted) {
                                                        Log.w("UnZip", "fbreak.delete()");
                                                    }
                                                }
                                                mediaScanner.commit();
                                            } else {
                                                mediaScanner.add(new File(zipOutPath));
                                            }
                                            extractFileSuccess = true;
                                        }
                                    }
                                    if ((mAllOverWrite || mThisOverWrite) && !mdlgCancel) {
                                        Log.e("UnZip", "Unrar or OverWrite");
                                        if (mIsBreak) {
                                            Log.e("UnZip", "unRarAllCancel:run() should break unzip one file!");
                                            break;
                                        }
                                        FileOutputStream fileOutputStream = new FileOutputStream(zipOutPath);
                                        finalSize += rarFileSize;
                                        archive.extractFile(fileHeader, fileOutputStream);
                                        if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                            mFilePreViewActivity.unZipUpdateProgress(finalSize, totalSize, fileNameW);
                                        } else {
                                            if (mBaseActivity != null) {
                                                mBaseActivity.unZipUpdateProgress(finalSize, totalSize, fileNameW);
                                            }
                                        }
                                        fileOutputStream.close();

                                        if (mIsBreak) {
                                            Log.e("UnZip", "unRar:run() should break unrar one file end!");
                                            File fbreak = new File(zipOutPath);
                                            if (fbreak.exists()) {
                                                boolean deleted = fbreak.delete();
                                                if (deleted) {
                                                    Log.w("UnZip", "fbreak.delete() 0");
                                                }
                                            }

                                            mediaScanner.commit();
                                        } else {
                                            mediaScanner.add(new File(zipOutPath));
                                        }
                                        extractFileSuccess = true;
                                    } else if (!mdlgCancel && (mAllRename || mThisRename)) {
                                        Log.e("UnZip", "UnRar or Rename");
                                        // The renamed path is new, so it is checked against
                                        // dstPath again before anything is written.
                                        zipOutPath = differentDirRename(zipOutPath);
                                        zipOutPath = FileUtils.getSecurePath(zipOutPath);
                                        if (!isInsideDir(dstPath, zipOutPath)) {
                                            Log.w("UnZip", "unRarFile() skip entry outside dst path:" + fileNameW);
                                            fileHeader = archive.nextFileHeader();
                                            continue;
                                        }
                                        if (mIsBreak) {
                                            Log.e("UnZip", "unRarAllCancel:run() should break unrar one file!");
                                            break;
                                        }
                                        FileOutputStream fileOutputStream = new FileOutputStream(zipOutPath);
                                        finalSize += rarFileSize;
                                        archive.extractFile(fileHeader, fileOutputStream);
                                        if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                            mFilePreViewActivity.unZipUpdateProgress(finalSize, totalSize, fileNameW);
                                        } else {
                                            if (mBaseActivity != null) {
                                                mBaseActivity.unZipUpdateProgress(finalSize, totalSize, fileNameW);
                                            }
                                        }
                                        fileOutputStream.close();

                                        if (mIsBreak) {
                                            Log.e("UnZip", "unRar:run() should break unrar one file end!");
                                            File fbreak = new File(zipOutPath);
                                            if (fbreak.exists()) {
                                                boolean deleted = fbreak.delete();
                                                if (deleted) {
                                                    Log.w("UnZip", "fbreak.delete() 0");
                                                }
                                            }
                                            mediaScanner.commit();
                                        } else {
                                            mediaScanner.add(new File(zipOutPath));
                                        }
                                        extractFileSuccess = true;
                                    } else if (!mAllOverWrite && !mAllRename) {
                                        if (headerFile.exists() && (headerFile.length() == rarFileSize)) {
                                            skipCurrentFile = true;
                                            Log.w("UnZip", "unRar:run() file is exists:" + zipOutPath);
                                            finalSize += rarFileSize;
                                            if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                                mFilePreViewActivity.unZipUpdateProgress(finalSize, totalSize, fileNameW);
                                            } else {
                                                if (mBaseActivity != null) {
                                                    mBaseActivity.unZipUpdateProgress(finalSize, totalSize, fileNameW);
                                                }
                                            }
                                        }
                                    }
                                    // Per-entry choices are cleared unless an "all" choice is in
                                    // effect, so the next conflict prompts again.
                                    if (!mAllOverWrite) {
                                        setThisOverWrite(false);
                                        setdlgCancel(false);
                                    }
                                    if (!mAllRename) {
                                        setThisRename(false);
                                        setdlgCancel(false);
                                    }
                                }
                                fileHeader = archive.nextFileHeader();
                            }
                            archive.close();
                            // Result 3 is sent only when something was skipped and nothing was
                            // extracted. Otherwise result 0 is sent. After a break no result is
                            // sent.
                            boolean onlySkip = (skipCurrentFile && !extractFileSuccess);
                            if (!mIsBreak) {
                                if (onlySkip) {
                                    if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                        mFilePreViewActivity.unZipShowResult(rarPath, 3, dstPath) ;
                                    } else {
                                        if (mBaseActivity != null) {
                                            mBaseActivity.unZipShowResult(rarPath, 3, dstPath);
                                        }
                                    }
                                } else {
                                    if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                        mFilePreViewActivity.unZipShowResult(rarPath, 0, dstPath);
                                    } else {
                                        if (mBaseActivity != null) {
                                            mBaseActivity.unZipShowResult(rarPath, 0, dstPath);
                                        }
                                    }
                                }
                            }
                            mediaScanner.commit();
                        } catch (IOException e) {
                            resetOverWriteValue();
                            Log.e("UnZip", "unRar() java.io.IOException e=" + e);
                            e.printStackTrace();
                            if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                mFilePreViewActivity.unZipShowResult(rarPath, 2, dstPath);
                            } else {
                                if (mBaseActivity != null) {
                                    mBaseActivity.unZipShowResult(rarPath, 2, dstPath);
                                }
                            }
                            mediaScanner.commit();
                        } catch (Exception e) {
                            resetOverWriteValue();
                            e.printStackTrace();
                        } finally {
                            // Always restores the choice flags, releases the wake lock and retires
                            // the pool, so the next call starts from a clean state.
                            resetOverWriteValue();
                            if (mWakeLock != null) {
                                mWakeLock.release();
                                mWakeLock = null;
                            }
                            Log.e("UnZip", "unRarFile() finally &&& ") ;
                            if (pool != null) {
                                pool.shutdown();
                                pool = null;
                            }
                        }
                    }
                }
        );
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. Adding a
     * separator to the base keeps a sibling from matching: with base "/sdcard/out",
     * "/sdcard/outx/a" fails and "/sdcard/out/a" passes. An IOException here reaches the
     * IOException handler in unRarFile and is reported as result 2.
     */
    private static boolean isInsideDir(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }
}
