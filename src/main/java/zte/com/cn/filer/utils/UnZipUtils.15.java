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
 * Extracts the selected entries of a RAR archive on a background thread. It asks the UI about name
 * conflicts, reports progress and results to the activities, and registers written files with
 * MediaScanner.
 */
public class UnZipUtils
{
    private PowerManager mPm;
    private PowerManager.WakeLock mWakeLock;
    
    private ExecutorService pool;
    
    private boolean mIsBreak = false;
    
    boolean mThisOverWrite = false;
    boolean mAllOverWrite = false;
    boolean mThisRename = false;
    boolean mAllRename = false;
    boolean mdlgCancel = false;
    boolean receivedMsg = false;
    
    private BaseActivity mBaseActivity;
    private FilePreViewActivity mFilePreViewActivity;
    
    /**
     * allOverWrite and allRename preset the "apply to all" answers, so no prompt is shown for
     * conflicts they cover.
     */
    public void unRarFile(final String rarPath,final String dstPath,
            final List<Map<String,?>> mSelectedFile,final boolean allOverWrite,
            final boolean allRename,boolean dlgCancel)
    {
    	// Selected entry names are resolved on the calling thread before the task is queued.
    	final ArrayList<String> rarFiles = getRarSelectedEntryName(rarPath,mSelectedFile);
        // Clears any earlier cancel so it does not stop this run.
        setBreak(false);
        
        if(pool == null)
        {
            // The pool is created lazily. The task's finally block shuts it down and clears it, so
            // the next call builds a new one.
            setPool(new ThreadPoolExecutor(8, 8,
                    10L, TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>(),new MyThreadFactory("unRarFileThread")));
        }
        
        if(mPm == null)   setPowerManager((PowerManager) FileMgrAppImpl.getAppContext().getSystemService(Context.POWER_SERVICE));
        setAllOverWrite(allOverWrite);
        setAllRename(allRename);
        setdlgCancel(dlgCancel);
    	
    	pool.submit(new Runnable(){
  
            @Override
            public void run() {
               Log.d("UnZip", "unRarFile() rar file:" + rarPath + ", dst path:" + dstPath);
            // A partial wake lock keeps the CPU running while the screen is off. It is released in
            // finally.
            mWakeLock = mPm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UnZip");
            mWakeLock.acquire();
            
            MediaScanner ms = new MediaScanner(FileMgrAppImpl.getAppContext());
            try {
                String rarPathRace = FileUtils.getSecurePath(rarPath);
                Archive rarArchive = new Archive(new File(rarPathRace));
                FileHeader fileHeader = rarArchive.nextFileHeader();
                
                // The archive is read a second time to total the unpacked sizes used as the
                // progress maximum.
                long mSelectedRarSize = getSelectedRarFileSize(
                        rarPathRace, mSelectedFile);
                boolean unRarFileFlag = false;
                boolean skipFileFlag = false;
                long writeProgress = 0;
                rarArchive.getFileHeaders();
                // Initial progress goes to the preview activity only when its task is on top, and
                // otherwise to BaseActivity.
                if(mFilePreViewActivity != null && isFilePreViewActivityTaskTop())
                    mFilePreViewActivity.unZipUpdateProgress(0, mSelectedRarSize, null);
                else if(mBaseActivity != null)
                    mBaseActivity.unZipUpdateProgress(0, mSelectedRarSize, null);
                while (fileHeader != null) {
                    // Cancel is checked once per header. Pending scanner entries are committed
                    // before leaving.
                    if(mIsBreak)
                    {
                        Log.e("UnZip","unRarFile:run() should break!");
                        ms.commit();
                        break;
                    }
                    String recourcePath = null;
                    // Unicode headers keep the name in getFileNameW. The name is trimmed so it can
                    // match the selected names.
                    if (fileHeader.isUnicode()) {
                        recourcePath = fileHeader.getFileNameW().trim();
                    } else {
                        recourcePath = fileHeader.getFileNameString().trim();
                    }

                    // An entry is written only if it was selected and its target stays inside
                    // dstPath. Backslashes are converted here too, so the checked path is the same
                    // one written below.
                    if(rarFiles.contains(recourcePath) && isInsideDir(dstPath,
                            dstPath + File.separator + recourcePath.replaceAll("\\\\", "/")))
                    {
                        // entry name, used for progress display
                        String fileName = recourcePath;
                        // RAR names may use backslash separators. For example, "docs\a.txt"
                        // becomes "docs/a.txt" before it is joined to dstPath.
                        recourcePath = recourcePath.replaceAll("\\\\", "/");
                        recourcePath = FileUtils.getSecurePath(dstPath + File.separator + recourcePath);
                        
                        if(fileHeader.isDirectory())
                        {
                            File fileDirFile = new File(recourcePath);
                            if(!fileDirFile.exists())
                            {
                                if(fileDirFile.mkdirs())
                                    Log.w("UnZip", "fileDirFile.mkdirs()");
                            }
                        } else {
                            // recourcePath always contains dstPath plus a separator, so
                            // lastIndexOf finds a separator and the parent is at least dstPath.
                            File parentDirFile = new File(FileUtils.getSecurePath(
                                    recourcePath.substring(0,
                                    recourcePath.lastIndexOf(File.separator))));
                            if(!parentDirFile.exists())
                            {
                                if(parentDirFile.mkdirs())
                                    Log.w("UnZip", "fileDirFile.mkdirs()");
                            }
                            
                            // Only the first path component is dropped for display, so "a/b/c.txt"
                            // is shown as "b/c.txt".
                            if (fileName.contains(File.separator)) {
                                fileName = fileName.substring(fileName
                                        .indexOf(File.separator) + 1);
                            }
                            File f = new File(recourcePath);
                            if (f.exists()) {
                                if (!mAllOverWrite && !mAllRename) {
                                    Message msg = new Message();
                                    if (mFilePreViewActivity != null
                                            && isFilePreViewActivityTaskTop()) {
                                        msg = filePreviewHandler.obtainMessage(0, recourcePath);
                                    } else {
                                        msg = handler.obtainMessage(0, recourcePath);
                                    }
                                    msg.sendToTarget();

                                    setReceivedMsg(true);
                                    // The prompt is handled on the UI thread;
                                    // poll until the user's choice arrives.
                                    while (receivedMsg) {
                                        Thread.sleep(5);
                                    }
                                }
                            } else {
                                // A new target needs no prompt. Unless the matching "all" flag is
                                // set, this sets the per-file flags, so the file is written by the
                                // overwrite branch whenever mdlgCancel is false.
                                setThisOverWrite(!mAllOverWrite);
                                setThisRename(!mAllRename);
                            }

                            long fileLen = fileHeader.getFullUnpackSize();
                            // With overwrite-all and mdlgCancel both set, an existing file whose
                            // length equals the unpacked size is taken as already extracted. A
                            // 1024-byte entry over a 1024-byte file is skipped, while a 1000-byte
                            // file is rewritten.
                            if (mAllOverWrite && mdlgCancel) {
                                if (!f.exists() || f.length() != fileLen) {
                                    // should do extraction
                                    if (mIsBreak) {
                                        Log.e("UnZip",
                                                "unRarAllCancel:run() should break unrar one file!");
                                        // Breaking here, before the output stream is opened,
                                        // leaves no new file for this entry.
                                        break;
                                    }
                                    FileOutputStream os = new FileOutputStream(
                                            recourcePath);
                                    // Progress adds the whole entry size before extraction, so
                                    // each update reports this entry as finished.
                                    writeProgress += fileLen;
                                    rarArchive.extractFile(fileHeader, os);
                                    if (mFilePreViewActivity != null) {
                                        mFilePreViewActivity.unZipUpdateProgress(
                                                writeProgress, mSelectedRarSize,
                                                fileName);
                                    }
                                    os.close();
                                    // A cancel that arrives while this entry was being written
                                    // deletes its output, so no file from a cancelled run is kept.
                                    // The loop then stops at the check at the top of the next
                                    // header.
                                    if (mIsBreak) {
                                        Log.e("UnZip",
                                                "unRarAllCancel:run() should break unzip one file end!");
                                        File fbreak = new File(recourcePath);
                                        if (fbreak.exists()) {
                                            if (fbreak.delete())
                                                Log.w("UnZip", "fbreak.delete()");
                                        }
                                        ms.commit();
                                    }
                                    else
                                        ms.add(new File(recourcePath));
                                    unRarFileFlag = true;
                                } else {
                                    Log.w("UnZip",
                                            "unRarAllCancel:run() file is exists:"
                                                    + recourcePath);
                                    skipFileFlag = true;
                                    writeProgress += fileLen;
                                    if (mFilePreViewActivity != null) {
                                        mFilePreViewActivity.unZipUpdateProgress(
                                                writeProgress, mSelectedRarSize,
                                                fileName);
                                    }
                                }
                            }

                            if ((mAllOverWrite || mThisOverWrite) && !mdlgCancel) {
                                Log.e("UnZip", "Unrar or OverWrite");
                                if (mIsBreak) {
                                    Log.e("UnZip",
                                            "unRarAllCancel:run() should break unzip one file!");
                                    break;
                                }
                                FileOutputStream os1 = new FileOutputStream(
                                        recourcePath);
                                writeProgress += fileLen;
                                rarArchive.extractFile(fileHeader, os1);
                                if (mFilePreViewActivity != null) {
                                    mFilePreViewActivity.unZipUpdateProgress(
                                            writeProgress, mSelectedRarSize,
                                            fileName);
                                }
                                os1.close();
                                if (mIsBreak) {
                                    Log.e("UnZip",
                                            "unRar:run() should break unrar one file end!");
                                    File fbreak = new File(recourcePath);
                                    if (fbreak.exists()) {
                                        if (fbreak.delete())
                                            Log.w("UnZip", "fbreak.delete() 0");
                                    }
                                    ms.commit();
                                } else
                                    ms.add(new File(recourcePath));
                                unRarFileFlag = true;
                            } else if ((mAllRename || mThisRename) && !mdlgCancel) {
                                Log.e("UnZip", "UnRar or Rename");
                                // The entry goes to the path returned by differentDirRename
                                // instead of the existing file, and that path is secured again.
                                recourcePath = differentDirRename(recourcePath);
                                recourcePath = FileUtils.getSecurePath(recourcePath);
                                if (mIsBreak) {
                                    Log.e("UnZip",
                                            "unRarAllCancel:run() should break unrar one file!");
                                    break;
                                }
                                FileOutputStream os1 = new FileOutputStream(
                                        recourcePath);
                                writeProgress += fileLen;
                                rarArchive.extractFile(fileHeader, os1);
                                if (mFilePreViewActivity != null) {
                                    mFilePreViewActivity.unZipUpdateProgress(
                                            writeProgress, mSelectedRarSize,
                                            fileName);
                                }
                                os1.close();
                                if (mIsBreak) {
                                    Log.e("UnZip",
                                            "unRar:run() should break unrar one file end!");
                                    File fbreak = new File(recourcePath);
                                    if (fbreak.exists()) {
                                        if (fbreak.delete())
                                            Log.w("UnZip", "fbreak.delete() 0");
                                    }
                                    ms.commit();
                                } else
                                    ms.add(new File(recourcePath));
                                unRarFileFlag = true;
                            } else {
                                // An existing file of a different length with no choice set is
                                // neither written nor counted, and progress does not advance for
                                // it.
                                if (!mAllOverWrite && !mAllRename && f.exists()
                                        && f.length() == fileLen) {
                                    Log.w("UnZip",
                                            "unRar:run() file is exists:"
                                                    + recourcePath);
                                    skipFileFlag = true;
                                    writeProgress += fileLen;
                                    if (mFilePreViewActivity != null) {
                                        mFilePreViewActivity.unZipUpdateProgress(
                                                writeProgress, mSelectedRarSize,
                                                fileName);
                                    }
                                }
                            }
                            // reset the per-file choices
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
                    
                    fileHeader = rarArchive.nextFileHeader();
                }
                rarArchive.close();

                // if all files are already exists, only show message
                if (skipFileFlag && !unRarFileFlag) {
                    if (mIsBreak) {

                    } else {
                        if (mFilePreViewActivity != null)
                            mFilePreViewActivity.unZipShowResult(rarPath, 3, dstPath);
                    }
                } else {
                    if (mIsBreak) {

                    } else {
                        if (mFilePreViewActivity != null)
                            mFilePreViewActivity.unZipShowResult(rarPath, 0, dstPath);
                    }
                }
                ms.commit();
            } catch (IOException e) {
                resetOverWriteValue();
                Log.e("UnZip", "unRar() java.io.IOException e=" + e);
    			e.printStackTrace();
    			
                if(mFilePreViewActivity != null && isFilePreViewActivityTaskTop())
                    mFilePreViewActivity.unZipShowResult(rarPath,2,dstPath);
                else if(mBaseActivity != null)
                    mBaseActivity.unZipShowResult(rarPath,2,dstPath);
                ms.commit();
            } catch (Exception e) {
                resetOverWriteValue();
                e.printStackTrace();
            } finally {
                resetOverWriteValue();
                if(mWakeLock != null)
                {
                    mWakeLock.release();
                    mWakeLock = null;
                }
                Log.e("UnZip","unRarFile() finally &&& ");
                if(pool != null)
                {
                    pool.shutdown();
                    pool = null;
                }
            }
        }
    	});
    }
    
    /**
     * get the total size of the seleted rar files
     */
    public long getSelectedRarFileSize(String rarPath,List<Map<String,?>> mSelectedFile)
    {
        // Returns the sum of unpacked sizes of selected entries, matched by trimmed name. If an
        // exception occurs, the sum so far is returned, which is 0 when the archive cannot be
        // opened.
        long rarFileSize = 0;
        ArrayList<String> rarFiles = getRarSelectedEntryName(rarPath,mSelectedFile);
        try {
            rarPath = FileUtils.getSecurePath(rarPath);
            Archive rarArchive = new Archive(new File(rarPath));
            FileHeader fileHeader = rarArchive.nextFileHeader();
            
            while (fileHeader != null) {
                String recourcePath = null;
                if (fileHeader.isUnicode()) {
                    recourcePath = fileHeader.getFileNameW().trim();
                } else {
                    recourcePath = fileHeader.getFileNameString().trim();
                }
                if(rarFiles.contains(recourcePath))
                {
                    rarFileSize += (long)fileHeader.getFullUnpackSize();
                }
                fileHeader = rarArchive.nextFileHeader();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rarFileSize;
    }
    
    /**
     * Canonical paths resolve ".." and symbolic links before comparing, so an entry named "../x"
     * under base "/sdcard/out" becomes "/sdcard/x" and is rejected. Any IOException counts as
     * outside, so that entry is skipped.
     */
    private static boolean isInsideDir(String baseDir, String path)
    {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator keeps a sibling such as "/sdcard/outer" from matching base
            // "/sdcard/out" by plain prefix.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
