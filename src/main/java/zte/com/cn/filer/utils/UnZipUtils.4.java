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
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import zte.com.cn.filer.BaseActivity;
import zte.com.cn.filer.DB.MediaScanner;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.FilePreViewActivity;

public class UnZipUtils {
    /**
     * 2 MiB (1024*1024*2 = 2,097,152 bytes), allocated once per task and reused for every entry.
     */
    private static int CACHE_SIZE = 1024*1024*2;
    private BaseActivity mBaseActivity;
    private FilePreViewActivity mFilePreViewActivity;
    private PowerManager mPm;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Eight threads, created lazily on the first call. The finally block shuts the pool down and
     * nulls it, so the next call builds a new one.
     */
    private ExecutorService pool;// multi thread
    /**
     * Checked before each entry and after each buffer read. A set flag stops the task and
     * suppresses the result message.
     */
    private boolean mIsBreak = false;
    boolean mThisOverWrite = false;
    boolean mAllOverWrite = false;
    boolean mThisRename = false;
    boolean mAllRename = false;
    boolean mdlgCancel = false;
    boolean receivedMsg = false;

    /**
     * Both paths are made canonical so ".." segments and symbolic links are resolved before
     * comparing. The prefix gets a trailing separator so that "/sdcard/out2/a" does not count as
     * inside "/sdcard/out".
     */
    private static boolean isInsideDir(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * The selected entry names, the flags and the pool are set up on the calling thread. The
     * extraction itself runs on the pool.
     */
    public void unZipFile( final String zipPath, final String dstPath, final List<Map<String, ?>> mSelectedFile,
                          final boolean isAllCover, final boolean isAllRename, final boolean isCancel,final String charSet) {
        // Computed once before the task is submitted. Entries whose names are not in this list are
        // ignored by the loop.
        final ArrayList<String> ZipEntryNameList = getZipSelectedEntryName(zipPath, mSelectedFile);
        setBreak(false);
        if ( pool == null)
            setPool(new ThreadPoolExecutor(8, 8, 10L, TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>(), new MyThreadFactory("unZipFileThread")));
        if ( mPm == null) {
            setPowerManager((PowerManager) FileMgrAppImpl.getAppContext().getSystemService(Context.POWER_SERVICE));
        }

        setAllOverWrite(isAllCover);
        setAllRename(isAllRename);
        setdlgCancel(isCancel);
        pool.submit(new Runnable() {

            @Override
            public void run() {
                Log.d("UnZip","unZip() zip file:" + zipPath + ", dst path:" + dstPath);
                // A partial wake lock keeps the CPU running while the screen is off. It is
                // released in the finally block on every exit path.
                mWakeLock = mPm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UnZip");
                mWakeLock.acquire();
                // The denominator for all progress updates. doneSize grows by bytes written plus
                // the sizes of skipped files.
                final long totalSize = getSelectedUnZipFileSize(zipPath, charSet, mSelectedFile);
                MediaScanner scanner = new MediaScanner(FileMgrAppImpl.getAppContext());
                try {
                    byte[] buffer = new byte[CACHE_SIZE];
                    String filePath = FileUtils.getSecurePath(zipPath);
                    ZipFile zipFile = new ZipFile(filePath, Charset.forName(charSet));
                    Enumeration<?> enumeration = zipFile.entries();
                    long doneSize = 0;
                    // an existing file of the same size was skipped
                    boolean hasSkippedFile = false;
                    // at least one file was written
                    boolean hasUnZippedFile = false;
                    while (enumeration.hasMoreElements()) {
                        if (mIsBreak) {
                            Log.e("UnZip", "unZip:run() should break!");
                            scanner.commit();
                            break;
                        }
                        ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
                        String entryName = zipEntry.getName();
                        //only zipEntryNameList contains entryName is  selected
                        if (!ZipEntryNameList.contains(entryName)) {
                            continue;
                        }

                        // The entry name comes straight from the archive and may contain "..", so
                        // this path is checked against dstPath before anything is created or
                        // written.
                        String path = dstPath + File.separator + entryName;
                        String securePath = FileUtils.getSecurePath(path);
                        // Entries that resolve outside dstPath are skipped without touching the
                        // disk and without adding to doneSize.
                        if (!isInsideDir(dstPath, securePath)) {
                            Log.w("UnZip", "unZip:run() entry outside dst path skipped:" + entryName);
                            continue;
                        }
                        if (zipEntry.isDirectory()) {
                            File fdir = new File(securePath);
                            if (!fdir.exists() && fdir.mkdirs()) {
                                Log.w("UnZip","fileDirFile.mkdirs()");
                            }
                            continue;
                        }

                        // the directory that the file is in may not exist yet,
                        // such as abc.zip includes abc/abc1/abc.txt and the directory abc/abc1/ does not exist,we will create it!
                        String securePath2 = FileUtils.getSecurePath(securePath.substring(0, securePath
                                .lastIndexOf(File.separator)));
                        // An entry may name a file whose parent folders have no directory entry of
                        // their own, so they are created here.
                        File fileDir = new File(securePath2);
                        if (!fileDir.exists() && fileDir.mkdirs()) {
                            Log.w("UnZip","fileDirFile.mkdirs()");
                        }

                        // Only the first path segment is stripped, and only for the progress text.
                        // For example, "abc/abc1/abc.txt" becomes "abc1/abc.txt", while securePath
                        // keeps the full path.
                        if (entryName.contains(File.separator))
                            entryName = entryName.substring(entryName
                                    .indexOf(File.separator) + 1);
                        File file = new File(securePath);
                        if(file.exists()){
                            if (!mAllOverWrite && !mAllRename) {
                                // ask the user how to handle the existing file and wait for the answer
                                Message msg = new Message();
                                if(null != mFilePreViewActivity && isFilePreViewActivityTaskTop()) {
                                    msg = filePreviewHandler.obtainMessage(0,securePath);
                                } else {
                                    msg = handler.obtainMessage(0,securePath);
                                }
                                msg.sendToTarget();
                                setReceivedMsg(true);
                                // Polls every 5 ms and blocks this worker until receivedMsg turns
                                // false. The per-file flags read below are only meaningful after
                                // that.
                                while(receivedMsg){
                                    Thread.sleep(5);
                                }
                            }
                        } else {
                            // A new file gets both per-file flags unless an "all" mode is set. The
                            // overwrite branch is tested first, so it wins and the file is simply
                            // written.
                            setThisOverWrite(!mAllOverWrite);
                            setThisRename(!mAllRename);
                        }

                        long targerFileSize = zipEntry.getSize();
                        // In this mode an existing file of the same size is kept, and any other
                        // file is written. The later branches all require !mdlgCancel, so the
                        // entry is never written twice.
                        if (mAllOverWrite && mdlgCancel) {
                            if (file.exists() && (file.length() == targerFileSize)) {//如果原来存在同名文件,并且大小一样则跳过
                                Log.w("UnZip","unZipAllCancel:run() file is exists:"+securePath);
                                doneSize += targerFileSize;
                                if(null != mFilePreViewActivity && isFilePreViewActivityTaskTop()) {
                                    mFilePreViewActivity.unZipUpdateProgress(doneSize,totalSize,entryName);
                                } else if(mBaseActivity != null) {
                                    mBaseActivity.unZipUpdateProgress(doneSize,totalSize,entryName);
                                }
                                hasSkippedFile = true;
                            } else {
                                FileOutputStream fos = new FileOutputStream(securePath);
                                BufferedOutputStream bos = new BufferedOutputStream(fos);
                                BufferedInputStream bistream = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                                // A break stops copying mid-file. The partial output is then
                                // deleted below rather than left truncated.
                                int byteCount = bistream.read(buffer);
                                while (byteCount != -1) {
                                    if (mIsBreak) {
                                        Log.e("UnZip", "unZipAllCancel:run() should break unzip one file!");
                                        break;
                                    }
                                    doneSize += byteCount;
                                    bos.write(buffer, 0, byteCount);
                                    // Progress goes to the preview activity while it exists and is
                                    // on top of its task. Otherwise it goes to mBaseActivity, if
                                    // that is set.
                                    if(null != mFilePreViewActivity && isFilePreViewActivityTaskTop()) {
                                        mFilePreViewActivity.unZipUpdateProgress(doneSize,totalSize,entryName);
                                    } else if(mBaseActivity != null) {
                                        mBaseActivity.unZipUpdateProgress(doneSize,totalSize,entryName);
                                    }
                                    byteCount = bistream.read(buffer);
                                }
                                bos.close();
                                bistream.close();
                                if(mIsBreak){
                                    Log.e("UnZip", "unZipAllCancel:run() should break unzip one file end!");
                                    File fbreak = new File(securePath);
                                    if(fbreak.exists() && fbreak.delete()){
                                        Log.w("UnZip","fbreak.delete()");
                                    }
                                    scanner.commit();
                                }else{
                                    scanner.add(new File(securePath));
                                }
                                hasUnZippedFile = true;
                            }
                        }

                        // Overwrite is checked before rename, so when both flags are set the
                        // existing file is replaced.
                        if ((mAllOverWrite || mThisOverWrite) && !mdlgCancel) {
                            Log.e("UnZip", "Unzip or OverWrite");
                            FileOutputStream fos = new FileOutputStream(securePath);
                            BufferedOutputStream bos = new BufferedOutputStream(fos);
                            BufferedInputStream bistream = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                            int byteCount = bistream.read(buffer);
                            while (byteCount != -1) {
                                if (mIsBreak) {
                                    Log.e("UnZip", "unZip:run() should break unzip one file!");
                                    break;
                                }
                                doneSize += byteCount;
                                bos.write(buffer, 0, byteCount);
                                if(null != mFilePreViewActivity && isFilePreViewActivityTaskTop()) {
                                    mFilePreViewActivity.unZipUpdateProgress(doneSize,totalSize,entryName);
                                } else if(mBaseActivity != null) {
                                    mBaseActivity.unZipUpdateProgress(doneSize,totalSize,entryName);
                                }
                                byteCount = bistream.read(buffer);
                            }

                            bos.close();
                            bistream.close();
                            if(mIsBreak){
                                Log.e("UnZip", "unZip:run() should break unzip one file end!");
                                File fbreak = new File(securePath);
                                if(fbreak.exists() && fbreak.delete())
                                    Log.w("UnZip","fbreak.delete() 0");
                                scanner.commit();
                            }else{
                                scanner.add(new File(securePath));
                            }
                            hasUnZippedFile = true;
                        } else if ((mAllRename || mThisRename) && !mdlgCancel) {
                            // Writes to the name differentDirRename returns, so the existing file
                            // at securePath is left as it is.
                            Log.e("UnZip", "Unzip or Rename");
                            String reName = FileUtils.getSecurePath(differentDirRename(securePath));
                            FileOutputStream fos = new FileOutputStream(reName);
                            BufferedOutputStream bos = new BufferedOutputStream(fos);
                            BufferedInputStream bistream = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                            int byteCount = bistream.read(buffer);
                            while (byteCount != -1) {
                                if (mIsBreak) {
                                   Log.e("UnZip", "unZip:run() should break unzip one file!");
                                    break;
                                }
                                doneSize += byteCount;
                                bos.write(buffer, 0, byteCount);
                                if(null != mFilePreViewActivity && isFilePreViewActivityTaskTop()) {
                                    mFilePreViewActivity.unZipUpdateProgress(doneSize,totalSize,entryName);
                                } else if(mBaseActivity != null) {
                                    mBaseActivity.unZipUpdateProgress(doneSize,totalSize,entryName);
                                }
                                byteCount = bistream.read(buffer);
                            }
                            bos.close();
                            bistream.close();
                            if(mIsBreak){
                                Log.e("UnZip", "unZip:run() should break unzip one file end!");
                                File fbreak = new File(reName);
                                if(fbreak.exists() && fbreak.delete())
                                    Log.w("UnZip","fbreak.delete() 0");
                                scanner.commit();
                            }else{
                                scanner.add(new File(reName));
                            }
                            hasUnZippedFile = true;
                        } else if (!mAllOverWrite && !mAllRename
                                && file.exists()
                                && (file.length() == targerFileSize)) {//如果原来存在同名文件,并且大小一样则跳过
                            // Reached only when there is no "all" choice, no per-file choice, and
                            // an existing file whose length equals the entry's uncompressed size.
                            // Its size still counts toward doneSize so the progress can reach
                            // totalSize.
                            Log.w("UnZip","unZip:run() file is exists:"+securePath);
                            doneSize += targerFileSize;
                            if(null != mFilePreViewActivity && isFilePreViewActivityTaskTop()) {
                                mFilePreViewActivity.unZipUpdateProgress(doneSize,totalSize,entryName);
                            } else if(mBaseActivity != null) {
                                mBaseActivity.unZipUpdateProgress(doneSize,totalSize,entryName);
                            }
                            hasSkippedFile = true;
                        }

                        // the per-file choices only last for one file
                        if (!mAllOverWrite) {
                            // Per-file answers apply to one entry only. They are cleared here
                            // unless the matching "all" choice keeps them.
                            setThisOverWrite(false);
                            setdlgCancel(false);
                        }
                        if (!mAllRename) {
                            setThisRename(false);
                            setdlgCancel(false);
                        }
                    }
                    zipFile.close();

                    if(!mIsBreak){
                        // tell the user what happened
                        if (hasSkippedFile && !hasUnZippedFile) {
                            // Code 3 is passed only when at least one file was skipped and none
                            // was written. Otherwise 0 is passed, including when nothing matched
                            // the selection.
                            if(null != mFilePreViewActivity && isFilePreViewActivityTaskTop()) {
                                mFilePreViewActivity.unZipShowResult(zipPath,3,dstPath);
                            } else if(mBaseActivity != null) {
                                mBaseActivity.unZipShowResult(zipPath,3,dstPath);
                            }
                        } else {
                            if(null != mFilePreViewActivity && isFilePreViewActivityTaskTop()) {
                                mFilePreViewActivity.unZipShowResult(zipPath,0,dstPath);
                            } else if(mBaseActivity != null) {
                                mBaseActivity.unZipShowResult(zipPath,0,dstPath);
                            }
                        }
                    }

                    // Media scanning of the files added above happens here, after the archive is
                    // closed.
                    scanner.commit();
                } catch (IOException e) {
                    resetOverWriteValue();
                    Log.e("UnZip", "unZip() java.io.IOException e="+e);
                    e.printStackTrace();
                    if(null != mFilePreViewActivity && isFilePreViewActivityTaskTop()) {
                        mFilePreViewActivity.unZipShowResult(zipPath,2,dstPath);
                    } else if(mBaseActivity != null) {
                        mBaseActivity.unZipShowResult(zipPath,2,dstPath);
                    }
                    scanner.commit();
                } catch (Exception e) {
                    resetOverWriteValue();
                    e.printStackTrace();
                } finally {
                    // Runs on every exit, so the "all" choices never carry over into the next
                    // call.
                    resetOverWriteValue();
                    if ( mWakeLock != null) {
                        mWakeLock.release();
                        mWakeLock = null;
                    }
                    Log.e("UnZip", "unZip() finally &&& ");
                    if ( pool != null) {
                        pool.shutdown();
                        pool = null;
                    }
                }

            }
        });
    }
}
