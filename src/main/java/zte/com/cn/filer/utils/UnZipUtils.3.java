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
import java.nio.charset.Charset;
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
 * Extracts a zip archive on a worker thread and reports progress and the final result to whichever
 * activity is on top.
 */
public class UnZipUtils {

    /**
     * 2 MiB copy buffer. It is allocated once per run and reused for every entry.
     */
    private static int CACHE_SIZE = 0x200000;

    private PowerManager mPm;
    private PowerManager.WakeLock mWakeLock;
    private boolean mIsBreak = false;

    boolean mThisOverWrite = false;
    boolean mAllOverWrite = false;
    boolean mThisRename = false;
    boolean mAllRename = false;
    boolean mdlgCancel = false;
    boolean receivedMsg = false;

    private BaseActivity mBaseActivity;
    private FilePreViewActivity mFilePreViewActivity;

    private ExecutorService pool;

    /**
     * True when path resolves to baseDir itself or to something below it, with both sides
     * canonicalised first so ".." segments and symlinks are resolved. The trailing separator keeps
     * "/sdcard/out2/a" from counting as inside "/sdcard/out".
     */
    private static boolean isInsideDir(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Returns immediately. The options are stored in fields before the task is queued, and the
     * task reads them while running.
     */
    public void unZipFile(final String zipFilePath, final String dstpath, boolean isAllOverWrite, boolean isAllRename, boolean isAllCancel, final String charset) {
        // Clears a stop request left over from an earlier run.
        setBreak(false);
        // The pool is shut down and dropped in the finally block below, so each call starts with a
        // fresh one.
        if (pool == null)
            setPool(Executors.newFixedThreadPool(8));
        if (mPm == null)
            setPowerManager((PowerManager) FileMgrAppImpl.getAppContext().getSystemService(Context.POWER_SERVICE));
        setAllOverWrite(isAllOverWrite);
        setAllRename(isAllRename);
        setdlgCancel(isAllCancel);
        pool.submit(new Runnable() {
            @Override
            public void run() {
                Log.d("UnZip", "unZip() zip file:" + zipFilePath + ", dst path:" + dstpath);
                int onlyIgnored = 0;
                int hasUnzipped = 0;
                // A partial wake lock keeps the CPU running while the screen is off. It is
                // released in finally on every path.
                mWakeLock = mPm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UnZip");
                mWakeLock.acquire();
                long totaSize = getUnZipFileSize(zipFilePath, charset);
                // currentSize counts uncompressed bytes written plus the sizes of skipped files,
                // measured against totaSize.
                long currentSize = 0;
                MediaScanner scanner = new MediaScanner(FileMgrAppImpl.getAppContext());
                try {
                    byte[] buffer = new byte[CACHE_SIZE];

                    String securezipFilePath = FileUtils.getSecurePath(zipFilePath);
                    // The charset decodes entry names. An unknown charset name throws an unchecked
                    // exception, which falls into the generic catch, and then no result is shown.
                    ZipFile zipfile = new ZipFile(securezipFilePath, Charset.forName(charset));

                    Enumeration e = zipfile.entries();
                    while (e.hasMoreElements()) {
                        // A stop request is checked before each entry and before each buffer
                        // write.
                        if (!mIsBreak) {
                            ZipEntry zipEntry = (ZipEntry) e.nextElement();
                            String zipEntryName = zipEntry.getName();
                            String path = FileUtils.getSecurePath(dstpath + File.separator + zipEntryName);
                            // Entries whose name resolves outside dstpath, such as "../x.txt", are
                            // skipped rather than written.
                            if (!isInsideDir(dstpath, path)) {
                                Log.w("UnZip", "unZip() entry outside dst path skipped:" + zipEntryName);
                                continue;
                            }

                            if (zipEntry.isDirectory()) {
                                File dirFile = new File(path);
                                if (!dirFile.exists()) {
                                    if (dirFile.mkdirs()) {
                                        Log.w("UnZip", "fileDirFile.mkdirs()");
                                    }
                                }
                                continue;
                            }

                            // path always contains a separator because one is added after dstpath,
                            // so lastIndexOf never returns -1 here.
                            String dir = path.substring(0, path.lastIndexOf(File.separator));
                            String paths = FileUtils.getSecurePath(dir);
                            File fileDirFile = new File(paths);
                            if (!fileDirFile.exists()) {
                                if (fileDirFile.mkdirs()) {
                                    Log.w("UnZip", "fileDirFile.mkdirs()");
                                }
                            }
                            // Progress shows the name without its first segment, so "docs/a/b.txt"
                            // becomes "a/b.txt". A name without a separator is shown whole.
                            String relativePath = zipEntryName;
                            if (zipEntryName.contains(File.separator)) {
                                relativePath = zipEntryName.substring(zipEntryName.indexOf(File.separator) + 1);
                            }

                            File targetFile = new File(path);
                            // An existing target with neither "all" choice set needs an answer
                            // from the user. The path goes to the handler of the activity on top,
                            // and this worker then polls every 5 ms until receivedMsg is cleared
                            // elsewhere. The dialog answer is expected to set the per-file or
                            // all-files flags read below.
                            if (targetFile.exists()) {
                                if (!mAllOverWrite && !mAllRename) {
                                    Message message = new Message();
                                    // Progress, dialogs and results go to the preview activity
                                    // when it is on top of its task, and otherwise to the base
                                    // activity if one is set.
                                    if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                        message = filePreviewHandler.obtainMessage(0, path);
                                    } else {
                                        message = handler.obtainMessage(0, path);
                                    }
                                    message.sendToTarget();
                                    // wait until the user has answered the conflict dialog
                                    setReceivedMsg(true);
                                    while (receivedMsg) {
                                        Thread.sleep(5);
                                    }
                                }
                            } else {
                                // A new file takes the overwrite branch below unless overwrite-all
                                // is set. With overwrite-all it takes that branch anyway, so a
                                // missing file is written unless mdlgCancel is set.
                                setThisOverWrite(!mAllOverWrite);
                                setThisRename(!mAllRename);
                            }

                            long size = zipEntry.getSize();
                            // Overwrite-all combined with cancel means an existing file whose
                            // length equals the entry's uncompressed size is kept and only
                            // counted. Anything else is written here. The !mdlgCancel checks below
                            // stop it from being written twice. getSize() returns -1 when the size
                            // is unknown, so such entries are never treated as already present.
                            if (mAllOverWrite && mdlgCancel) {
                                if (targetFile.exists() && targetFile.length() == size) {
                                    Log.w("UnZip", "unZipAllCancel:run() file is exists:" + path);
                                    currentSize += size;
                                    if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                        mFilePreViewActivity.unZipUpdateProgress(currentSize, totaSize, relativePath);
                                    } else {
                                        if (mBaseActivity != null) {
                                            mBaseActivity.unZipUpdateProgress(currentSize, totaSize, relativePath);
                                        }
                                    }
                                    onlyIgnored = 1;
                                } else {
                                    FileOutputStream out = new FileOutputStream(path);
                                    BufferedOutputStream bos = new BufferedOutputStream(out);

                                    BufferedInputStream bis = new BufferedInputStream(zipfile.getInputStream(zipEntry));
                                    int readSize = bis.read(buffer);

                                    while (readSize != -1) {
                                        if (!mIsBreak) {
                                            currentSize += readSize;
                                            bos.write(buffer, 0, readSize);
                                            if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                                mFilePreViewActivity.unZipUpdateProgress(currentSize, totaSize, relativePath);
                                            } else {
                                                if (mBaseActivity != null) {
                                                    mBaseActivity.unZipUpdateProgress(currentSize, totaSize, relativePath);
                                                }
                                            }
                                            readSize = bis.read(buffer);
                                        } else {
                                            Log.e("UnZip", "unZipAllCancel:run() should break unzip one file!");
                                            break;
                                        }
                                    }

                                    bos.close();
                                    bis.close();
                                    // After a stop request, the partly written file is deleted and
                                    // the scanner flushes what it has queued so far.
                                    if (mIsBreak) {
                                        Log.e("UnZip", "unZipAllCancel:run() should break unzip one file end!");
                                        File fbreak = new File(path);
                                        if (fbreak.exists()) {
                                            if (fbreak.delete()) {
                                                Log.w("UnZip", "fbreak.delete()");
                                            }
                                        }
                                        scanner.commit();
                                    } else {
                                        scanner.add(new File(path));//add to database
                                    }
                                    hasUnzipped = 1;
                                }
                            }

                            // Exactly one of the overwrite, rename or skip branches runs per
                            // entry. Which one depends on the flags set above or by the dialog.
                            if ((mAllOverWrite || mThisOverWrite) && !mdlgCancel) {
                                //unzip file (overwrite)
                                Log.e("UnZip", "Unzip or OverWrite");
                                FileOutputStream out = new FileOutputStream(path);
                                BufferedOutputStream bos = new BufferedOutputStream(out);

                                BufferedInputStream bis = new BufferedInputStream(zipfile.getInputStream(zipEntry));
                                int readSize = bis.read(buffer);

                                while (readSize != -1) {
                                    if (!mIsBreak) {
                                        currentSize += readSize;
                                        bos.write(buffer, 0, readSize);
                                        if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                            mFilePreViewActivity.unZipUpdateProgress(currentSize, totaSize, relativePath);
                                        } else {
                                            if (mBaseActivity != null) {
                                                mBaseActivity.unZipUpdateProgress(currentSize, totaSize, relativePath);
                                            }
                                        }
                                        readSize = bis.read(buffer);
                                    } else {
                                        Log.e("UnZip", "unZip:run() should break unzip one file!");
                                        break;
                                    }
                                }

                                bos.close();
                                bis.close();
                                if (mIsBreak) {
                                    Log.e("UnZip", "unZip:run() should break unzip one file end!");
                                    File fbreak = new File(path);
                                    if (fbreak.exists()) {
                                        if (fbreak.delete()) {
                                            Log.w("UnZip", "fbreak.delete() 0");
                                        }
                                    }
                                    scanner.commit();
                                } else {
                                    scanner.add(new File(path));//add to database
                                }
                                hasUnzipped = 1;
                            } else if ((mAllRename || mThisRename) && !mdlgCancel) {
                                Log.e("UnZip", "Unzip or Rename");

                                // The data goes to the path returned by differentDirRename, and
                                // that path, not path, is the one added to the scanner or deleted
                                // on stop.
                                String tmppath = FileUtils.getSecurePath(differentDirRename(path));
                                FileOutputStream tmpout = new FileOutputStream(tmppath);
                                BufferedOutputStream tmpbos = new BufferedOutputStream(tmpout);

                                BufferedInputStream tmpbis = new BufferedInputStream(zipfile.getInputStream(zipEntry));
                                int tmpreadSize = tmpbis.read(buffer);

                                while (tmpreadSize != -1) {
                                    if (!mIsBreak) {
                                        currentSize += tmpreadSize;
                                        tmpbos.write(buffer, 0, tmpreadSize);
                                        if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                            mFilePreViewActivity.unZipUpdateProgress(currentSize, totaSize, relativePath);
                                        } else {
                                            if (mBaseActivity != null) {
                                                mBaseActivity.unZipUpdateProgress(currentSize, totaSize, relativePath);
                                            }
                                        }
                                        tmpreadSize = tmpbis.read(buffer);
                                    } else {
                                        Log.e("UnZip", "unZip:run() should break unzip one file!");
                                        break;
                                    }
                                }

                                tmpbos.close();
                                tmpbis.close();
                                if (!mIsBreak) {
                                    scanner.add(new File(tmppath));//add to database
                                } else {
                                    Log.e("UnZip", "unZip:run() should break unzip one file end!");
                                    File fbreak = new File(tmppath);
                                    if (fbreak.exists()) {
                                        if (fbreak.delete()) {
                                            Log.w("UnZip", "fbreak.delete() 0");
                                        }
                                    }
                                    scanner.commit();
                                }
                                hasUnzipped = 1;
                            } else if (!mAllOverWrite && !mAllRename) {
                                if (targetFile.exists()) {
                                    if (targetFile.length() == size) {
                                        Log.w("UnZip", "unZip:run() file is exists:" + path);
                                        currentSize += size;
                                        if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                            mFilePreViewActivity.unZipUpdateProgress(currentSize, totaSize, relativePath);
                                        } else {
                                            if (mBaseActivity != null) {
                                                mBaseActivity.unZipUpdateProgress(currentSize, totaSize, relativePath);
                                            }
                                        }
                                        onlyIgnored = 1;
                                    }
                                }
                            }

                            // Per-file answers last for one entry only, so they are cleared unless
                            // the matching "all" choice is set. mdlgCancel survives only when both
                            // overwrite-all and rename-all are set.
                            if (!mAllOverWrite) {
                                setThisOverWrite(false);
                                setdlgCancel(false);
                            }

                            if (!mAllRename) {
                                setThisRename(false);
                                setdlgCancel(false);
                            }
                        } else {
                            Log.e("UnZip", "unZip:run() should break!");
                            scanner.commit();
                            break;
                        }
                    }
                    zipfile.close();

                    // No result is shown after a stop. An archive where nothing was written and
                    // nothing was skipped, such as an empty one, reports 0.
                    if (!mIsBreak) {
                        // result 3: only existing files were skipped, 0: success
                        if (onlyIgnored != 0 && hasUnzipped == 0) {
                            if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                mFilePreViewActivity.unZipShowResult(zipFilePath, 3, dstpath);
                            } else {
                                if (mBaseActivity != null) {
                                    mBaseActivity.unZipShowResult(zipFilePath, 3, dstpath);
                                }
                            }
                        } else {
                            if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                mFilePreViewActivity.unZipShowResult(zipFilePath, 0, dstpath);
                            } else {
                                if (mBaseActivity != null) {
                                    mBaseActivity.unZipShowResult(zipFilePath, 0, dstpath);
                                }
                            }
                        }
                    }
                    scanner.commit();
                } catch (IOException e) {
                    resetOverWriteValue();
                    Log.e("UnZip", "unZip() java.io.IOException e=" + e);
                    e.printStackTrace();
                    // result 2: failure
                    if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                        mFilePreViewActivity.unZipShowResult(zipFilePath, 2, dstpath);
                    } else {
                        if (mBaseActivity != null) {
                            mBaseActivity.unZipShowResult(zipFilePath, 2, dstpath);
                        }
                    }
                    scanner.commit();
                } catch (Exception e) {
                    resetOverWriteValue();
                    e.printStackTrace();
                } finally {
                    // Runs after both catches as well, so the flags are always cleared once the
                    // task ends.
                    resetOverWriteValue();
                    if (mWakeLock != null) {
                        mWakeLock.release();
                        mWakeLock = null;
                    }
                    Log.e("UnZip", "unZip() finally &&& ");
                    if (pool != null) {
                        pool.shutdown();
                        pool = null;
                    }
                }
            }
        });
    }
}
