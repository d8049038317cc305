package zte.com.cn.filer.utils;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import de.innosystec.unrar.Archive;
import de.innosystec.unrar.exception.RarException;
import de.innosystec.unrar.rarfile.FileHeader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.lingala.zip4j.exception.ZipException;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.tukaani.xz.CorruptedInputException;
import zte.com.cn.filer.AlertDialog.AlertUnZipFile;
import zte.com.cn.filer.BaseActivity;
import zte.com.cn.filer.DB.MediaScanner;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.FilePreViewActivity;
import zte.com.cn.filer.R;

public class UnZipUtils {
    /**
     * 2 MiB (2,097,152 bytes) read buffer. Each extraction or password check allocates its own
     * buffer.
     */
    private static int CACHE_SIZE = 1024 * 1024 * 2;
    private FilePreViewActivity mFilePreViewActivity;
    private BaseActivity mBaseActivity;
    private ExecutorService pool;
    private PowerManager.WakeLock mWakeLock;
    private PowerManager mPm;
    private ZipFile mZipFile;
    private boolean mIsBreak = false;

    public void unZipFile(final String zipPath, final String dstPath, final String charset, List<Map<String, ?>> mSelectedFile) {
        // Entry names are read from mSelectedFile before the preview's selection is cleared.
        final ArrayList<String> mSelectedNames = getZipSelectedEntryName(zipPath, mSelectedFile);
        mFilePreViewActivity.clearSelectList();
        // Clears a cancel left by an earlier run; otherwise the new task would stop at its first
        // entry.
        setBreak(false);
        if (pool == null) {
            // Eight threads, but each call submits one task. The finally block shuts the pool down
            // and nulls it, so the next call builds a fresh pool.
            setPool(new ThreadPoolExecutor(8, 8, 10, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(), new MyThreadFactory("unZipFileThread")));
        }
        if (mPm == null) {
            setPowerManager((PowerManager) FileMgrAppImpl.getAppContext().getSystemService(Context.POWER_SERVICE));
        }
        pool.submit(new Runnable() {
            @Override
            public void run() {
                Log.d("UnZip", "unZip() zip file:" + zipPath + ", dst path:" + dstPath);
                // A partial wake lock keeps the CPU running with the screen off during long
                // extractions. It is released in the finally block on success, cancel and
                // IOException alike.
                mWakeLock = mPm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UnZip");
                mWakeLock.acquire();
                long decompressTotalSize = 0;
                byte[] buf = new byte[CACHE_SIZE];
                MediaScanner scanner = new MediaScanner(FileMgrAppImpl.getAppContext());
                if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                    mFilePreViewActivity.unZipUpdateProgress(0, 0, null);
                } else if (mBaseActivity != null) {
                    mBaseActivity.unZipUpdateProgress(0, 0, null);
                }
                // The total for progress is computed once, before extraction starts.
                long totalSelectedSize = getSelectedUnZipFileSize(zipPath, charset, mSelectedFile);
                try {
                    String filePath = FileUtils.getSecurePath(zipPath);
                    ZipFile zipFile = new ZipFile(filePath, Charset.forName(charset));
                    int resultCode = 0;// success finished
                    Log.d("UnZip", "run: " + zipFile.getName());
                    Log.d("UnZip", "run: " + zipFile.size());
                    Enumeration<? extends ZipEntry> mEntries = zipFile.entries();
                    while (mEntries.hasMoreElements()) {
                        // Cancel is checked between entries. Files already written stay on disk,
                        // and the scanner is committed so they get indexed.
                        if (mIsBreak) {
                            Log.e("UnZip", "unZip:run() should break!");
                            scanner.commit();
                            break;
                        }
                        ZipEntry entry = mEntries.nextElement();
                        String entryName = entry.getName();
                        // Only names returned by getZipSelectedEntryName are extracted. A selected
                        // folder brings in every entry whose name starts with it.
                        if (!mSelectedNames.contains(entryName)){
                            continue;
                        }
                        String decompressNewFile = dstPath + File.separator + entryName;
                        //if not directory or file under directory ,we need create new decompressNewFile file or directory
                        decompressNewFile = FileUtils.getSecurePath(decompressNewFile);
                        // Entries whose resolved path leaves dstPath, such as "../x.txt", are
                        // skipped rather than written.
                        if (!isInsideDir(dstPath, new File(decompressNewFile))) {
                            Log.w("UnZip", "unZip:run() skip entry outside destination: " + entryName);
                            continue;
                        }
                        if (!entry.isDirectory()) {
                            // dstPath plus a separator is always prepended, so lastIndexOf finds
                            // at least that separator and the substring is the entry's parent
                            // folder.
                            String fileDirString = decompressNewFile.substring(0, decompressNewFile.lastIndexOf(File.separator));
                            fileDirString = FileUtils.getSecurePath(fileDirString);
                            File fileDirFile = new File(fileDirString);
                            if (!fileDirFile.exists()) {
                                if (fileDirFile.mkdirs()) {
                                    Log.w("UnZip", "fileDirFile.mkdirs();;");
                                }
                            }
                            // Progress shows the name without its first path segment: "a/b/c.txt"
                            // is shown as "b/c.txt".
                            String name = entryName;
                            if (entryName.contains(File.separator)) {
                                name = entryName.substring(entryName.indexOf(File.separator) + 1);
                            }
                            File f = new File(decompressNewFile);
                            // Later steps use the returned path, which may differ from the entry's
                            // own path.
                            decompressNewFile = duplicateRename(f);
                            FileOutputStream fOut = new FileOutputStream(decompressNewFile);
                            BufferedOutputStream baos = new BufferedOutputStream(fOut);
                            InputStream is = zipFile.getInputStream(entry);
                            BufferedInputStream bais = new BufferedInputStream(is);
                            int read = bais.read(buf);
                            while (read != -1) {
                                if (mIsBreak) {
                                    Log.e("UnZip", "unZip:run() should break unzip one file!");
                                    break;
                                }
                                // Counts bytes across all selected entries, so progress runs
                                // toward totalSelectedSize, not the size of one file.
                                decompressTotalSize = decompressTotalSize + read;
                                baos.write(buf, 0, read);
                                if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                                    mFilePreViewActivity.unZipUpdateProgress(decompressTotalSize, totalSelectedSize, name);
                                } else if (mBaseActivity != null) {
                                    mBaseActivity.unZipUpdateProgress(decompressTotalSize, totalSelectedSize, name);
                                }
                                read = bais.read(buf);
                            }
                            baos.close();
                            bais.close();
                            // On a cancel mid-file, the partial output is deleted and the scanner
                            // flushed. The loop then continues, and the check at the top of the
                            // loop breaks out.
                            if (mIsBreak) {
                                Log.e("UnZip", "unZip:run() should break unzip one file end!");
                                File fbreak = new File(decompressNewFile);
                                if (fbreak.exists()) {
                                    if (fbreak.delete()){
                                        Log.w("UnZip", "fbreak.delete();;;");
                                    }
                                }
                                scanner.commit();
                                continue;
                            }
                            scanner.add(new File(decompressNewFile));
                        } else {
                            File decompressDirFile = new File(decompressNewFile);
                            if (!decompressDirFile.exists()) {
                                if (decompressDirFile.mkdirs()) {
                                    Log.w("UnZip", "decompressDirFile.mkdirs();");
                                }
                            }
                        }
                    }
                    zipFile.close();
                    // A cancelled run reports no result.
                    if (!mIsBreak) {
                        if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                            mFilePreViewActivity.unZipShowResult(zipPath, resultCode, dstPath);
                        } else if (mBaseActivity != null) {
                            mBaseActivity.unZipShowResult(zipPath, resultCode, dstPath);
                        }
                    }
                    scanner.commit();
                } catch (IOException e) {
                    Log.e("UnZip", "unZip() java.io.IOException e=" + e);
                    // 2 reports an I/O failure, 0 a finished extraction.
                    int resultCode = 2;
                    if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
                        mFilePreViewActivity.unZipShowResult(zipPath, resultCode, dstPath);
                    } else if (mBaseActivity != null) {
                        mBaseActivity.unZipShowResult(zipPath, resultCode, dstPath);
                    }
                    scanner.commit();
                } finally {
                    if (mWakeLock != null) {
                        mWakeLock.release();
                        mWakeLock = null;
                    }
                    if(pool!=null) {
                        pool.shutdown();
                        pool = null;
                    }
                }
            }
        });
    }

    /**
     * 获取需要解压的7z压缩文件中的所有结点的名字
     * @param filePath
     * @param mSelectedFile
     * @param password
     * @return
     */
    public ArrayList<String> get7zSelectedEntryName(String filePath, List<Map<String, ?>> mSelectedFile, String password) {
        ArrayList<String> selectedZipEntryNames = new ArrayList<String>();
        for (Map<String, ?> item : mSelectedFile) {
            // The archive is reopened and fully scanned once per selected item. A name matched by
            // several items is added more than once.
            String entryName = (String) item.get("entry_name");
            Log.d("UnZip", "getSelectedEntryName: entryName = " + entryName);
            try {
                String securePath = FileUtils.getSecurePath(filePath);
                SevenZFile archiveStream;
                if(password != null) {
                    archiveStream = new SevenZFile(new File(securePath), password.toCharArray());
                }else {
                    archiveStream = new SevenZFile(new File(securePath));
                }
                Field field = archiveStream.getClass().getDeclaredField("archive");
                field.setAccessible(true);
                Object archive = field.get(archiveStream);
                Field field1 = field.get(archiveStream).getClass().getDeclaredField("files");
                field1.setAccessible(true);
                SevenZArchiveEntry[] files = (SevenZArchiveEntry[]) field1.get(archive);
                SevenZArchiveEntry entry = archiveStream.getNextEntry();
                while (entry != null) {
                    String curEntryName = entry.getName();
                    // Drops the last character of the selected name before prefix matching, so
                    // "docs/" matches "docs/a.txt". An empty name makes substring throw, and the
                    // catch below then adds nothing for that item.
                    if (entryName != null && (entryName.equals(curEntryName) || curEntryName.startsWith(entryName.substring(0, entryName.length() - 1)))) {
                        selectedZipEntryNames.add(curEntryName);
                    }
                    entry = archiveStream.getNextEntry();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return selectedZipEntryNames;
    }

    /**
     *获取需要解压的rar压缩文件中的所有结点的名字
     * @param filePath
     * @param mSelectedFile
     * @return
     */
    public ArrayList<String> getRarSelectedEntryName(String filePath, List<Map<String, ?>> mSelectedFile) {
        ArrayList<String> selectedZipEntryNames = new ArrayList<String>();
        for (Map<String, ?> item : mSelectedFile) {
            String entry = (String) item.get("entry_name");
            Log.d("UnZip", "getZipSelectedEntryName: entry = " + entry);
            try {
                String securePath = FileUtils.getSecurePath(filePath);
                final Archive archive = new Archive(new File(securePath));
                FileHeader fileHeader = archive.nextFileHeader();
                // An archive with no headers is reported as not a RAR archive. The catch logs it
                // and this item adds nothing.
                if (fileHeader == null) {
                    throw new RarException(RarException.RarExceptionType.notRarArchive);
                }
                while (fileHeader != null) {
                    Log.d("UnZip", "setRarFileDataTask: "+ fileHeader.getFileNameW().trim());
                    final HashMap<String, Object> map = new HashMap<>();
                    String fileName;
                    if (fileHeader.isUnicode()) {
                        fileName = fileHeader.getFileNameW().trim();
                    } else {
                        fileName = fileHeader.getFileNameString().trim();
                    }
                    // Names are trimmed before matching; the selected name is not.
                    if (entry != null && (fileName.equals(entry) || fileName.startsWith(entry))) {
                        selectedZipEntryNames.add(fileName);
                    }
                    fileHeader = archive.nextFileHeader();
                }
                archive.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return selectedZipEntryNames;
    }

    /**
     * 获取需要解压的除7z和rar格式压缩文件之外的压缩文件中的所有结点的名字
     * @param filePath
     * @param mSelectedFile
     * @return
     */
    public ArrayList<String> getZipSelectedEntryName(String filePath, List<Map<String, ?>> mSelectedFile) {
        ArrayList<String> selectedZipEntryNames = new ArrayList<String>();
        for (Map<String, ?> item : mSelectedFile) {
            String entry = (String) item.get("entry_name");
            Log.d("UnZip", "getZipSelectedEntryName: entry = " + entry);
            try {
                String securePath = FileUtils.getSecurePath(filePath);
                // Names are always decoded as GBK here, but unZipFile decodes them with its own
                // charset argument. Both must give the same name for an entry to pass the contains
                // check in unZipFile.
                ZipFile zipFile = new ZipFile(securePath, Charset.forName("GBK"));
                Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
                while (zipEntries.hasMoreElements()) {
                    ZipEntry zipEntry = zipEntries.nextElement();
                    String name = zipEntry.getName();
                    if (entry != null && (name.equals(entry) || name.startsWith(entry))) {
                        selectedZipEntryNames.add(name);
                    }
                }
                zipFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("UnZip", "getZipSelectedEntryName: " + selectedZipEntryNames);
        return selectedZipEntryNames;
    }

    /**
     * 获取需要解压的加密的zip压缩文件中的所有结点的名字
     * @param filePath
     * @param mSelectedFile
     * @param password
     * @return
     */
    public ArrayList<String> getEncryptZipSelectedEntryName(String filePath, List<Map<String, ?>> mSelectedFile, String password) {
        ArrayList<String> selectedZipEntryNames = new ArrayList<String>();
        for (Map<String, ?> item : mSelectedFile) {
            String entry = (String) item.get("entry_name");
            Log.d("UnZip", "getZipSelectedEntryName: entry = " + entry);
            try {
                String securePath = FileUtils.getSecurePath(filePath);
                net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(securePath);
                zipFile.setFileNameCharset("GBK");
                List<net.lingala.zip4j.model.FileHeader> headers = zipFile.getFileHeaders();
                if (!zipFile.isValidZipFile()) {
                    Log.e("UnZip", "getEncryptZipSelectedEntryName: ");
                }
                // The password is set only for encrypted archives. A null password with an
                // encrypted archive throws, and the catch skips the item.
                if (zipFile.isEncrypted()) {
                    zipFile.setPassword(password.toCharArray());
                }
                for (net.lingala.zip4j.model.FileHeader header : headers) {
                    String name = header.getFileName();
                    if (entry != null && (name.equals(entry) || name.startsWith(entry))) {
                        selectedZipEntryNames.add(name);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("UnZip", "getEncryptZipSelectedEntryName: " + selectedZipEntryNames);
        return selectedZipEntryNames;
    }

    //解压前检查输入的密码是否正确
    public boolean is7zPassWordRight(final String zipPath, String dstPath, String passWord) {
        // Only CorruptedInputException counts as a wrong password. Every other failure leaves the
        // result true.
        boolean result = true;
        byte[] buf = new byte[CACHE_SIZE];
        try {
            String filePath = FileUtils.getSecurePath(zipPath);
            SevenZFile archiveStream = new SevenZFile(new File(filePath), passWord.toCharArray());
            Field field = archiveStream.getClass().getDeclaredField("archive");
            field.setAccessible(true);
            Object archive = field.get(archiveStream);
            Field field1 = field.get(archiveStream).getClass().getDeclaredField("files");
            field1.setAccessible(true);
            SevenZArchiveEntry[] files = (SevenZArchiveEntry[]) field1.get(archive);
            SevenZArchiveEntry entry = archiveStream.getNextEntry();
            while (entry != null) {
                // Reads the first chunk of each entry so decryption actually runs and a wrong key
                // surfaces as corrupted input.
                archiveStream.read(buf);
                entry = archiveStream.getNextEntry();
            }
            archiveStream.close();
        } catch (CorruptedInputException e1) {
            result = false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean isZipPassWordRight(final String file, String dstPath, String passWord) throws ZipException {
        String filePath = file;
        filePath = FileUtils.getSecurePath(filePath);
        final String fPassword = passWord;
        byte[] buf = new byte[CACHE_SIZE];
        boolean result = true;
        long decompressTotalSize = 0;
        try {
            net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(filePath);
            zipFile.setFileNameCharset("GBK");
            // An archive that is not a valid zip is reported as having a right password, so the
            // caller goes on to extract.
            if (!zipFile.isValidZipFile()) {
                return true;
            }
            final File fsrc = new File(filePath);
            String name = fsrc.getName();
            name = name.substring(0, name.indexOf("."));
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(fPassword.toCharArray());
            }
            List<net.lingala.zip4j.model.FileHeader> headers = zipFile.getFileHeaders();
            for (net.lingala.zip4j.model.FileHeader header : headers) {
                if (!header.isDirectory()) {
                    InputStream is = zipFile.getInputStream(header);
                    BufferedInputStream bais = new BufferedInputStream(is);
                    // One read from the first file entry is enough: any byte decoded means the
                    // password worked. A read of an empty file adds -1, so the loop moves on. If
                    // no file yields a byte, true is returned.
                    decompressTotalSize += bais.read(buf);
                    if (decompressTotalSize > 0) {
                        return true;
                    }
                }
            }
            return result;
        } catch (ZipException e) {
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("UnZip", "unZip4jFile IOException = " + e);
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public boolean isPassWordRight(String file, String dstPath, String passWord) {
        boolean result = true;
        // Dispatch is by extension only, compared in lower case with Locale.US so the result does
        // not depend on the device locale.
        if(FileUtils.getSecurePath(file).toLowerCase(Locale.US).endsWith(".7z")) {
            result = is7zPassWordRight(file, dstPath, passWord);
        } else {
            try {
                result = isZipPassWordRight(file, dstPath, passWord);
            } catch (ZipException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 创建是否输入正确的密码的提示框
     *
     * @param zipPath
     * @param dstPath
     */
    public void createDialog(String zipPath, String dstPath) {
        AlertUnZipFile dialog = new AlertUnZipFile();
        Bundle args = new Bundle();
        args.putString("dialog_title", mFilePreViewActivity.getResources().getString(R.string.input_password));
        args.putString("file_path", zipPath);
        args.putString("file_dst_path", dstPath);
        args.putString("wrong_pw_prompt", "true");
        dialog.setArguments(args);
        dialog.setArguments(args);
        dialog.showAllowingStateLoss(mFilePreViewActivity.getSupportFragmentManager(), mFilePreViewActivity.getResources().getString(R.string.input_password));
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the check. The
     * base gets a trailing separator so that a base of "/sdcard/out" does not accept
     * "/sdcard/out2/a". A path equal to the base counts as inside. Any IOException returns false,
     * and callers then skip the entry.
     */
    private static boolean isInsideDir(String baseDir, File target) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String path = target.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.equals(base) || path.startsWith(prefix);
        } catch (IOException e) {
            Log.e("UnZip", "isInsideDir() IOException e=" + e);
            return false;
        }
    }

    private void sendMessage(String path, long size, String name) {
        Message message = Message.obtain();
        // what = 1 carries one progress step. The bundle holds the file path, a byte count and the
        // display name.
        message.what = 1;
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        bundle.putLong("size", size);
        bundle.putString("name", name);
        message.obj = bundle;
        // The preview handler is used only while the preview activity is at the top of its task.
        if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
            filePreviewHandler.sendMessage(message);
        } else {
            handler.sendMessage(message);
        }
    }

    // 解压zip文件中一个结点到文件夹(线程任务)
    private class SingleZipEntryDecomTask implements Runnable {
        ZipFile mZipFile;
        ZipEntry mZipEntry;
        String mDecompressNewFile = null;
        String mName;

        SingleZipEntryDecomTask(ZipFile zipFile, ZipEntry zipEntry, String decompressNewFile) {
            mZipFile = zipFile;
            mZipEntry = zipEntry;
            mDecompressNewFile = decompressNewFile;
        }

        @Override
        public void run() {
            File file = new File(mDecompressNewFile + File.separator + mZipEntry.getName());//需要解压后文件夹名称
            if (!isInsideDir(mDecompressNewFile, file)) {
                Log.w("UnZip", "SingleZipEntryDecomTask skip entry outside destination: " + mZipEntry.getName());
                return;
            }
            if (mZipEntry.isDirectory()) {
                file.mkdirs();
                // For a directory entry, mName is still null, because it is set only in the file
                // branch.
                sendMessage(file.getAbsolutePath(), mZipEntry.getSize(),mName);
            } else {
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                String name = mZipEntry.getName();
                if (name.contains(File.separator)) {
                    mName = name.substring(name.indexOf(File.separator) + 1);
                }else {
                    mName = name;
                }
                FileOutputStream fos = null;
                BufferedInputStream bis = null;
                try {
                    bis = new BufferedInputStream(mZipFile.getInputStream(mZipEntry));
                    fos = new FileOutputStream(file);
                    byte[] buf = new byte[CACHE_SIZE];
                    int read = bis.read(buf);
                    while (read != -1) {
                        if (mIsBreak) {
                            break;
                        }
                        fos.write(buf, 0, read);
                        // Sends the size of this chunk, not a running total.
                        sendMessage(file.getAbsolutePath(), read, mName);
                        read = bis.read(buf);
                    }
                    // A cancel deletes the partial file. The streams are closed in the finally
                    // block.
                    if (mIsBreak && file.exists()) {
                        if (file.delete()){
                            Log.w("UnZip", "fbreak.delete();;;");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        if (bis != null) {
                            bis.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    //判断文件是否加密
    private static class judgeZipFileEncrypted implements Callable {
        boolean mIsEncrypted = false;

        public String filePath;

        public judgeZipFileEncrypted(String path) {
            filePath = path;
        }

        /**
         * Returns false for an invalid zip or any read error, as well as for an unencrypted file.
         */
        @Override
        public Object call() {
            try {
                String securePath = FileUtils.getSecurePath(filePath);
                net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(securePath);
                if(!zipFile.isValidZipFile()) {
                    mIsEncrypted = false;
                    throw new Exception("file is invalid");
                }
                mIsEncrypted = zipFile.isEncrypted();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mIsEncrypted;
        }
    }

    public interface UnZipUtilsCallback {
        void updateProgress(long curSize, long totalSize, String name);

        void showResult(int result, String dstPath);
    }
}
