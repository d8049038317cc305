/*
 * Gathers device statistics and hands them to a Handler as maps of string keys to string values:
 * data partition space, media and document counts, package locations, folder sizes and memory
 * figures. start() runs seven collectors in a fixed order. Each collector sends its own MSG_ACTION
 * map through sendMsg, and start() then sends MSG_FINISH so the receiver can combine everything.
 * Folder totals come from a ForkJoin walk in which getFolderData tasks merge FolderData results.
 * All of this runs synchronously on the calling thread, and start() returns only after MSG_FINISH
 * is queued.
 */
package zte.com.cn.filer.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.RecursiveTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zte.com.cn.filer.FileMgrAppImpl;

public class StorageUploadTask {

    private final Context mContext;
    private Handler mHandler;

    /**
     * Static, and rebuilt by initFileTypeAction on every getFileTypeCount call, so each sent map
     * is a new object that this run no longer changes after sending it.
     */
    private static HashMap<String, String> mFileTypeAction;

    private static final String FILE_TYPE_KEY_ALBUM = "pic_album";
    private static final String FILE_TYPE_KEY_CAMERA = "pic_Camera";
    private static final String FILE_TYPE_KEY_SCREENSHOTS = "pic_Screenshots";
    private static final String FILE_TYPE_KEY_MUSIC = "music_song";
    private static final String FILE_TYPE_KEY_MUSIC_RECORD = "music_record";
    private static final String FILE_TYPE_KEY_VIDEO_CAMERA = "video_camera";
    private static final String FILE_TYPE_KEY_VIDEO_SCREEN = "video_screen";
    private static final String FILE_TYPE_KEY_VIDEO_OTHER = "video_other";
    private static final String FILE_TYPE_KEY_DOCUMENT_WORD = "document_word";
    private static final String FILE_TYPE_KEY_DOCUMENT_EXCEL = "document_excel";
    private static final String FILE_TYPE_KEY_DOCUMENT_PPT = "document_ppt";
    private static final String FILE_TYPE_KEY_DOCUMENT_PDF = "document_pdf";
    /**
     * Rows whose MediaStore format column equals this value are left out of the document query.
     */
    private static final String FOLDER_FORMAT = "12289";
    /**
     * The folder collectors send their map only when it holds exactly this many entries: a count
     * and a total size.
     */
    private static final int ACTION_SIZE = 2 ;
    /**
     * Captures the digit run just before " kB". For example, "MemTotal:   5678 kB" yields "5678".
     */
    private static final String REGEX = "([0-9]\\d*) kB";
    /**
     * Rebuilt on each getMeminfo call. It holds the meminfo field names that are reported.
     */
    private static HashSet<Object> meminfoKeySet;

    StorageUploadTask(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public void start() {
        getDataStatus();
        getFileTypeCount();
        getFilesTotalCount();
        getPackagesInDataCount();
        getFileInAndroid();
        getFileInTencent();
        getMeminfo();
        // MSG_FINISH goes last, so a receiver that handles messages in order already has every
        // earlier map when it builds the event.
        Message msg = new Message();
        msg.what = StorageUploadController.MSG_FINISH;
        mHandler.sendMessage(msg);
    }

    public void getDataStatus() {
        // Free and total bytes of the data partition are reported as decimal strings.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        final long dataavail = statFs.getAvailableBytes();
        final long datatotal = statFs.getTotalBytes();
        HashMap<String, String> values = new HashMap<>();
        values.put("data_available_size", String.valueOf(dataavail));
        values.put("data_total_size", String.valueOf(datatotal));
        sendMsg(values);
    }


    public void getFileTypeCount() {
        int pictureNumInCamera = 0;
        int screenshotNum = 0;
        ContentResolver cr = FileMgrAppImpl.getAppContext().getContentResolver();
        initFileTypeAction();
        // The same projection is reused for the audio, video and file queries below.
        final String[] projection = new String[]{
                MediaStore.MediaColumns.DATA,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.RELATIVE_PATH,
        };
        StringBuilder where = new StringBuilder();
        Cursor mImagesCursor = null;
        // Holds distinct bucket ids, and its size is reported as the album count. For example,
        // images in buckets 5, 5 and 9 give 2.
        HashSet<Integer> albumBucketId = new HashSet<>();
        try {
            mImagesCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    where.toString(),
                    null, null);

            if (mImagesCursor != null) {

                while (mImagesCursor.moveToNext()) {

                    int album_id = mImagesCursor.getInt(mImagesCursor.getColumnIndexOrThrow(
                            MediaStore.Images.Media.BUCKET_ID));

                    if (!albumBucketId.contains(album_id)) {
                        albumBucketId.add(album_id);
                    }

                    String imagePath = mImagesCursor.getString(mImagesCursor.getColumnIndexOrThrow(
                            MediaStore.Images.Media.RELATIVE_PATH));

                    // The comparison is an exact, case-insensitive match on the relative path, so
                    // images in subfolders of DCIM/Camera or Pictures/Screenshots are not counted.
                    if (imagePath.equalsIgnoreCase("DCIM/Camera/")) {
                        pictureNumInCamera++;
                    }

                    if (imagePath.equalsIgnoreCase("Pictures/Screenshots/")) {
                        screenshotNum++;
                    }
                }

            }
        } catch (Exception e) {
            // Any failure ends the image scan early. The counts reached so far are still stored
            // below.
            e.printStackTrace();
        } finally {
            if (mImagesCursor != null) {
                mImagesCursor.close();
            }
        }

        mFileTypeAction.put(FILE_TYPE_KEY_ALBUM + "_count", String.valueOf(albumBucketId.size()));
        mFileTypeAction.put(FILE_TYPE_KEY_CAMERA + "_count", String.valueOf(pictureNumInCamera));
        mFileTypeAction.put(FILE_TYPE_KEY_SCREENSHOTS + "_count", String.valueOf(screenshotNum));

        // The music and recording queries split audio rows on whether the path contains
        // "/Records/". If a cursor is null, that key keeps the "0" seeded by initFileTypeAction.
        Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, "_data not like '%/Records/%'",
                null, null);
        if (cursor != null) {
            mFileTypeAction.put(FILE_TYPE_KEY_MUSIC + "_count", String.valueOf(cursor.getCount()));
            cursor.close();
        }

        cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                "_data like '%/Records/%'",
                null, null);
        if (cursor != null) {
            mFileTypeAction.put(FILE_TYPE_KEY_MUSIC_RECORD + "_count", String.valueOf(cursor.getCount()));
            cursor.close();
        }

        // The three video queries sort rows into camera (under the primary storage DCIM/Camera and
        // without "/Screenshots/"), screen ("/Screenshots/" and not under camera) and other
        // (neither). A path that matches both patterns falls into none of the three.
        cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                "_data not like '%/Screenshots/%' and _data like '/storage/emulated/0/DCIM/Camera/%'",
                null, null);
        if (cursor != null) {
            mFileTypeAction.put(FILE_TYPE_KEY_VIDEO_CAMERA + "_count", String.valueOf(cursor.getCount()));
            cursor.close();
        }

        cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                "_data like '%/Screenshots/%' and _data not like '/storage/emulated/0/DCIM/Camera/%'",
                null, null);
        if (cursor != null) {
            mFileTypeAction.put(FILE_TYPE_KEY_VIDEO_SCREEN + "_count", String.valueOf(cursor.getCount()));
            cursor.close();
        }

        cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                "_data not like '%/Screenshots/%' and _data not like '/storage/emulated/0/DCIM/Camera/%'",
                null, null);
        if (cursor != null) {
            mFileTypeAction.put(FILE_TYPE_KEY_VIDEO_OTHER + "_count", String.valueOf(cursor.getCount()));
            cursor.close();
        }

        // Excludes rows with the folder format and any path containing "/.", which covers hidden
        // files and everything under hidden folders.
        cursor = cr.query(MediaStore.Files.getContentUri("external"), projection,
                "(format is null or (format is not null and format !=" + FOLDER_FORMAT + "))"
                        + " and (_data NOT LIKE '%/.%')",
                null, null);
        int mTypeWord = 0;
        int mTypePPT = 0;
        int mTypeExcel = 0;
        int mTypePdf = 0;
        // Classifies each path by its lower-cased extension, and the first match wins. For
        // example, "/x/Report.DOCX" becomes "report.docx" and counts as Word. Other extensions are
        // ignored.
        while (cursor != null && cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)).toLowerCase(Locale.US);
            if (path.endsWith(".doc") || path.endsWith(".docx")) {
                mTypeWord++;
            } else if (path.endsWith(".xls") || path.endsWith(".xlsx") || path.endsWith(".xlsm")) {
                mTypeExcel++;
            } else if (path.endsWith(".ppt") || path.endsWith(".pptx") || path.endsWith(".pps")) {
                mTypePPT++;
            } else if (path.endsWith(".pdf")) {
                mTypePdf++;
            }
        }
        mFileTypeAction.put(FILE_TYPE_KEY_DOCUMENT_WORD + "_count", String.valueOf(mTypeWord));
        mFileTypeAction.put(FILE_TYPE_KEY_DOCUMENT_EXCEL + "_count", String.valueOf(mTypeExcel));
        mFileTypeAction.put(FILE_TYPE_KEY_DOCUMENT_PPT + "_count", String.valueOf(mTypePPT));
        mFileTypeAction.put(FILE_TYPE_KEY_DOCUMENT_PDF + "_count", String.valueOf(mTypePdf));
        if (cursor != null) {
            cursor.close();
        }

        // All twelve keys are sent, and any category that was never counted stays at "0".
        sendMsg(mFileTypeAction);
    }

    /**
     * Seeds all twelve keys with "0", so the sent map always carries every key even when a query
     * returns null or fails.
     */
    private void initFileTypeAction() {
        mFileTypeAction = new HashMap<>();
        mFileTypeAction.put(FILE_TYPE_KEY_ALBUM + "_count", "0");
        mFileTypeAction.put(FILE_TYPE_KEY_CAMERA + "_count", "0");
        mFileTypeAction.put(FILE_TYPE_KEY_SCREENSHOTS + "_count", "0");
        mFileTypeAction.put(FILE_TYPE_KEY_MUSIC + "_count", "0");
        mFileTypeAction.put(FILE_TYPE_KEY_MUSIC_RECORD + "_count", "0");
        mFileTypeAction.put(FILE_TYPE_KEY_VIDEO_CAMERA + "_count", "0");
        mFileTypeAction.put(FILE_TYPE_KEY_VIDEO_SCREEN + "_count", "0");
        mFileTypeAction.put(FILE_TYPE_KEY_VIDEO_OTHER + "_count", "0");
        mFileTypeAction.put(FILE_TYPE_KEY_DOCUMENT_WORD + "_count", "0");
        mFileTypeAction.put(FILE_TYPE_KEY_DOCUMENT_EXCEL + "_count", "0");
        mFileTypeAction.put(FILE_TYPE_KEY_DOCUMENT_PPT + "_count", "0");
        mFileTypeAction.put(FILE_TYPE_KEY_DOCUMENT_PDF + "_count", "0");

    }

    /**
     * Walks the whole primary storage root and skips hidden entries. Each call uses a fresh pool,
     * invoke blocks until the walk completes, and the pool is then shut down so its idle workers
     * can end.
     */
    private void getFilesTotalCount() {
        ForkJoinPool forkJoinPool = new ForkJoinPool();
        getFolderData folderData = new getFolderData(new File("/storage/emulated/0/"), false);
        FolderData result = forkJoinPool.invoke(folderData);

        if (!forkJoinPool.isShutdown()) {
            forkJoinPool.shutdown();
        }
        HashMap<String, String> allfileValues = new HashMap<>();
        // The count covers files only, because directories are never added to it.
        allfileValues.put("allfile_count", String.valueOf(result.getFolderCount()));
        allfileValues.put("allfile_total_size", String.valueOf(result.getFolderTotalSize()));
        if (allfileValues.size() == ACTION_SIZE) {
            sendMsg(allfileValues);
        }
    }

    /**
     * Skips packages whose names start with "cn.dradaria" or "com.android". Of the rest, counts those
     * whose sourceDir begins with "/data".
     */
    private void getPackagesInDataCount() {
        int resultCount = 0;
        PackageManager packageManager = mContext.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        for (PackageInfo pkgInfo : packages) {
            String pkgName = pkgInfo.packageName;
            if (!pkgName.startsWith("cn.dradaria") && !pkgName.startsWith("com.android")) {
                try {
                    ApplicationInfo info = packageManager.getApplicationInfo(pkgName, 0);
                    String path = info.sourceDir;
                    if (path.startsWith("/data")) {
                        resultCount++;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A package removed between the listing and this lookup throws here. It is
                    // logged and not counted.
                    e.printStackTrace();
                }
            }
        }
        HashMap<String, String> appValues = new HashMap<>();
        appValues.put("app_installed_in_data", String.valueOf(resultCount));
        sendMsg(appValues);
    }

    //文件夹的大小统计/storage/emulated/0/Android
    public void getFileInAndroid() {
        // Does the same walk as getFilesTotalCount, rooted at the Android folder of primary
        // storage and reported under android_count and android_total_size.
        ForkJoinPool forkJoinPool = new ForkJoinPool();
        getFolderData folderData = new getFolderData(new File("/storage/emulated/0/Android/"), false);
        FolderData result = forkJoinPool.invoke(folderData);

        if (!forkJoinPool.isShutdown()) {
            forkJoinPool.shutdown();
        }
        HashMap<String, String> androidValues = new HashMap<>();
        androidValues.put("android_count", String.valueOf(result.getFolderCount()));
        androidValues.put("android_total_size", String.valueOf(result.getFolderTotalSize()));
        if (androidValues.size() == ACTION_SIZE) {
            sendMsg(androidValues);
        }
    }

    //文件夹的大小统计/storage/emulated/0/tencent
    private void getFileInTencent() {
        // Does the same walk, rooted at the tencent folder of primary storage and reported under
        // tencent_count and tencent_total_size.
        ForkJoinPool forkJoinPool = new ForkJoinPool();
        getFolderData folderData = new getFolderData(new File("/storage/emulated/0/tencent/"), false);
        FolderData result = forkJoinPool.invoke(folderData);
        if (!forkJoinPool.isShutdown()) {
            forkJoinPool.shutdown();
        }

        HashMap<String, String> allfileValues = new HashMap<>();
        allfileValues.put("tencent_count", String.valueOf(result.getFolderCount()));
        allfileValues.put("tencent_total_size", String.valueOf(result.getFolderTotalSize()));
        if (allfileValues.size() == ACTION_SIZE) {
            sendMsg(allfileValues);
        }
    }

    /**
     * Reads /proc/meminfo line by line and keeps only the fields named in meminfoKeySet. Each kept
     * value is the kB number as a digit string under the key "meminfo_" plus the field name. For
     * example, "MemFree:  1234 kB" becomes meminfo_MemFree=1234.
     */
    private void getMeminfo() {
        BufferedReader br = null;
        FileReader fr = null;
        try {
            fr = new FileReader("/proc/meminfo");
            br = new BufferedReader(fr);
            String meminfoEach = "";
            HashMap<String, String> values = new HashMap<>();
            initMemInfoKeySet();
            Pattern pattern = Pattern.compile(REGEX);
            while ((meminfoEach = br.readLine()) != null) {
                int index = meminfoEach.indexOf(":");
                // The key is the text before the first colon and is matched exactly, so a field
                // such as "SwapCached" does not match "Cached".
                String key = meminfoEach.substring(0, index);
                if (meminfoKeySet.contains(key)) {
                    Matcher matcher = pattern.matcher(meminfoEach);
                    // find searches the whole line and takes the first number followed by " kB".
                    if (matcher.find()) {
                        String value = matcher.group(1);
                        if (value != null) {
                            values.put("meminfo_" + key, value);
                        }
                    }
                }
            }
            // The map is sent only when the whole file was read without an IOException. Otherwise
            // no memory figures are reported.
            sendMsg(values);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the BufferedReader also closes the FileReader, and closing a reader a
                // second time has no further effect.
                if (br != null) {
                    br.close();
                }
                if (fr != null) {
                    fr.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void initMemInfoKeySet(){
        meminfoKeySet = new HashSet<>();
        meminfoKeySet.add("MemTotal");
        meminfoKeySet.add("MemFree");
        meminfoKeySet.add("Cached");
        meminfoKeySet.add("Mlocked");
        meminfoKeySet.add("SwapTotal");
        meminfoKeySet.add("SwapFree");
        meminfoKeySet.add("Slab");
        meminfoKeySet.add("Shmem");
    }


    /**
     * The map is sent by reference, and the controller copies its entries into its own map with
     * putAll.
     */
    private void sendMsg(HashMap<String, String> actionMap) {
        Message msg_1 = new Message();
        msg_1.what = StorageUploadController.MSG_ACTION;
        msg_1.obj = actionMap;
        mHandler.sendMessage(msg_1);
    }

    /**
     * Computes the file count and total byte size under a path. Files in a directory are added
     * directly, and each subdirectory becomes its own subtask. Entries whose names start with "."
     * are skipped unless isShowHidden is set.
     */
    private class getFolderData extends RecursiveTask<FolderData> {
        final File file;
        boolean isShowHidden;

        public getFolderData(File file, boolean isShowHidden) {
            this.file = file;
            this.isShowHidden = isShowHidden;
        }

        @Override
        protected FolderData compute() {
            FolderData folderData = new FolderData();
            // If the starting path is itself a file, its size is added but the count stays 0.
            if (file.isFile()) {
                folderData.addSize(file.length());
            } else {
                File[] files = file.listFiles();
                // listFiles returns null for a missing path, an unreadable directory or an I/O
                // error, and that subtree then contributes nothing.
                if (files == null) {
                    return folderData;
                }
                List<getFolderData> taskList = new ArrayList<>();
                for (File fs : files) {
                    if (!isShowHidden && fs.getName().startsWith(".")) {
                        continue;
                    }
                    if (fs.isFile()) {
                        folderData.addSize(fs.length());
                        folderData.addCount(1);
                    } else {
                        getFolderData task = new getFolderData(fs, isShowHidden);
                        taskList.add(task);
                    }
                }
                // invokeAll forks every subtask and waits for all of them, so the join calls below
                // return results that are already computed.
                Collection<getFolderData> results = invokeAll(taskList);
                for (getFolderData task : results) {
                    // For example, a directory holding a.txt (10 bytes) and sub/b.txt (5 bytes)
                    // yields count 2 and size 15.
                    FolderData folderDataTemp = task.join();
                    folderData.addSize(folderDataTemp.getFolderTotalSize());
                    folderData.addCount(folderDataTemp.getFolderCount());
                }
            }
            return folderData;
        }

    }

    /**
     * A mutable accumulator. Each task creates and fills its own instance, so instances are not
     * shared between threads.
     */
    public class FolderData {
        private long mFolderTotalSize = 0;
        private int mFolderCount = 0;

        public void addSize(long size) {
            mFolderTotalSize = (mFolderTotalSize + size);
        }

        public void addCount(int count) {
            mFolderCount = (mFolderCount + count);
        }

        public long getFolderTotalSize() {
            return mFolderTotalSize;
        }

        public int getFolderCount() {
            return mFolderCount;
        }
    }
}
