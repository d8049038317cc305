/*
 * Gathers static helpers for a file manager. They sum file and folder sizes, either in parallel
 * with a fork/join pool or by plain recursion, and tell file types apart by suffix, MIME type or a
 * media store lookup. They also pick list icons and rendered icon bitmaps, round storage capacity
 * to nominal sizes, convert between mount paths and localized display paths, read device feature
 * flags from system properties, and resolve uris to file paths. The methods are independent and
 * need no call order; the type and icon helpers test suffixes in a fixed order where the first
 * match wins. Shared state is small: mIsAbroad caches one property read and mFileFilter decides
 * what getSubFileAndFolder hides, while storage roots come from StorageDevice and the app context
 * from FileMgrAppImpl on every call.
 */
package zte.com.cn.filer.utils;

import android.app.ActivityManager;
import android.app.ResourcesManager;
import android.app.usage.StorageStatsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileFilter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinTask;
import java.util.concurrent.RecursiveTask;

import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.FileMgrConfig;
import zte.com.cn.filer.R;
import zte.com.cn.filer.StorageDevice;

public class FileUtils {
    public static final String TAG = "FileUtils";

    /**
     * Unit selectors for getFormatValue; any other value makes it return 0.0.
     */
    public static final int SIZETYPE_B = 1;
    public static final int SIZETYPE_KB = 2;
    public static final int SIZETYPE_MB = 3;
    public static final int SIZETYPE_GB = 4;

    /**
     * Hong Kong Chinese locale, compared with the default locale in formatTime alongside
     * Locale.TAIWAN and Locale.CHINA to choose a year-first pattern.
     */
    public static final Locale mLocaleHK = new Locale("zh", "HK");
    public static final int MAX_FILE_OPERATION_NUMBER = 100;
    /**
     * Decimal (power-of-ten) byte units used by getFormatValue, unlike the 1024-based steps of the
     * float-based formatter further down.
     */
    public static final long GIGABYTE_IN_BYTES = 1000000000;
    public static final long MEGABYTE_IN_BYTES = 1000000;
    public static final long KILOBYTE_IN_BYTES = 1000;

    /**
     * Passed as the flags argument of the reflective three-argument Formatter.formatFileSize call
     * in formatSize.
     */
    public static final int FLAG_LONGER = 128;

    /**
     * Return values of getHardVendorString, chosen from Build.HARDWARE.
     */
    public static final String HARDWARE_MTK = "MTK";
    public static final String HARDWARE_QCOM = "QCOM";
    public static final String HARDWARE_SPREADTRUM = "SPREADTRUM";

    /**
     * Cache for isAbroadBranch: -1 means not yet read, while 1 and 0 hold the answer, so after the
     * first call no system property is read again.
     */
    private static int mIsAbroad = -1;

    /**
     * Fork/join task that sums file lengths under one path: plain files are added inline and each
     * subdirectory becomes a child task, so the tree is walked in parallel by whatever pool
     * invokes the root task.
     */
    private static class FileSizeFinder extends RecursiveTask<Long> {
        final File file;
        /**
         * When false, children whose name starts with a dot are skipped together with everything
         * below them; the starting path itself is never filtered.
         */
        boolean isShowHidden;

        public FileSizeFinder(File theFile, boolean showHidden) {
            file = theFile;
            isShowHidden = showHidden;
        }

        @Override
        protected Long compute() {
            Long size = 0L;
            // A regular file at the root yields its own length; a missing path or an unreadable
            // directory makes listFiles return null, so the result is 0.
            if (file.isFile()) {
                size = file.length();
            } else {
                final File[] children = file.listFiles();
                if (children != null) {
                    List<ForkJoinTask<Long>> tasks = new ArrayList<ForkJoinTask<Long>>();

                    for (final File child : children) {
                        if (!isShowHidden && child.getName().startsWith(".")) {
                            continue;
                        }
                        // Files are summed here rather than forked, so tasks are created only for
                        // subdirectories and their count equals the number of subdirectories
                        // walked.
                        if (child.isFile()) {
                            size += child.length();
                        } else {
                            tasks.add(new FileSizeFinder(child, isShowHidden));
                        }
                    }

                    // invokeAll forks every child task and waits for all of them, so join only
                    // collects finished results. Example: a folder with files of 10 and 20 bytes
                    // and one subfolder holding 5 bytes sums to 35.
                    for (final ForkJoinTask<Long> task : invokeAll(tasks)) {
                        size += task.join();
                    }
                }
            }
            return size;
        }
    }

    /**
     * Sums the path with the fork/join walk, honoring the hidden setting, and formats the total
     * through getFormatSize, which uses the app context inside formatSize.
     */
    public static String getAutoFileOrFilesSize(Context context, String filePath, boolean showHidden) {
        long blockSize = getFileOrFilesSizeWithFork(filePath, showHidden);

        return getFormatSize(blockSize);
    }

    /**
     * Creates a fresh ForkJoinPool per call and shuts it down after the blocking invoke, so no
     * worker pool outlives the call. The path must not start with ./ or ../, since getSecurePath
     * then gives null and new File(null) throws NullPointerException.
     */
    public static long getFileOrFilesSizeWithFork(String filePath, boolean showHidden) {
        ForkJoinPool pool = new ForkJoinPool();
        long blockSize = 0;
        String path = getSecurePath(filePath);
        blockSize = pool.invoke(new FileSizeFinder(new File(path), showHidden));
        Log.d(TAG, "blockSize->" + blockSize + " shutdown->" + pool.isShutdown());
        // shutdown only stops new submissions; the work is already done because invoke blocks
        // until the root task completes.
        if (!pool.isShutdown()) {
            pool.shutdown();
        }
        return blockSize;
    }

    /**
     * Sequential size walk that, unlike the fork/join version, counts hidden entries too. Any
     * exception in the walk is caught here and the result is 0, not a partial sum, because
     * blockSize is assigned only when the helper returns.
     */
    public static long getFileOrFilesSize(String filePath) {
        long blockSize = 0;
        File file = new File(filePath);
        try {
            if (file.isDirectory()) {
                blockSize = getFolderSize(file);
            } else {
                blockSize = getFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getAutoFileOrFilesSize() get failure!");
        }
        return blockSize;
    }

    /**
     * Only logs whether the path is a directory, a file or absent; it changes nothing and returns
     * nothing.
     */
    public static void checkFileExist(File file) {
        Log.v(TAG, "check file :" + file.getAbsolutePath());
        if (file.isDirectory()) {
            Log.v(TAG, "file:" + file.getAbsolutePath() + " is directory");
        } else if (file.isFile()) {
            Log.v(TAG, "file:" + file.getAbsolutePath() + " is file");
        }
        if (!file.exists()) {
            Log.v(TAG, "file:" + file.getAbsolutePath() + " is not exit");
        }
    }

    /**
     * Returns the text from the last dot to the end, dot included, lower-cased in the default
     * locale, or null with no dot. Example: "/a/b.Tar.GZ" gives ".gz"; the dot is not limited to
     * the last path segment, so "/a.b/c" gives ".b/c".
     */
    public static String getExtension(String uri) {
        int dot = uri.lastIndexOf(".");
        return (dot == -1) ? null : uri.substring(dot).toLowerCase();
    }

    /**
     * Directories and missing paths give 0 plus an error log instead of an exception.
     */
    private static long getFileSize(File file) throws Exception {
        long size = 0;
        if (!file.isFile()) {
            Log.e(TAG, "getFileSize() file is not exist!");
        } else {
            size = file.length();
        }
        return size;
    }

    /**
     * Recursive depth-first sum in which an unlistable directory contributes 0; the recursion
     * depth equals the nesting depth of the folders.
     */
    private static long getFolderSize(File folder) throws Exception {
        long folderSize = 0;
        File[] fileList = folder.listFiles();
        if (fileList == null) {
            return 0;
        }
        for (File file : fileList) {
            if (file.isDirectory()) {
                folderSize += getFolderSize(file);
            } else {
                folderSize += getFileSize(file);
            }
        }
        return folderSize;
    }

    /**
     * Tries the three-argument Formatter.formatFileSize(Context, long, int) by reflection with
     * FLAG_LONGER; if that method can't be found or the call throws, falls back to the public
     * two-argument overload with the same app context.
     */
    public static String formatSize(long size) {
        String ret = null;
        try {
            Class<?> tempClass = Formatter.class;
            Method getValue = tempClass.getMethod(
                    "formatFileSize", Context.class, long.class, int.class);
            // The receiver argument of invoke is ignored for a static method, so passing the Class
            // object there has no effect.
            Object value = getValue.invoke(tempClass,
                    FileMgrAppImpl.getAppContext(), size, FLAG_LONGER);
            ret = (String) value;
        } catch (Exception e) {
            ret = Formatter.formatFileSize(FileMgrAppImpl.getAppContext(), size);
        }
        return ret;
    }

    /**
     * Converts bytes to the chosen decimal unit and rounds to two decimals by formatting with
     * "#.00" and parsing the text back. Example: 1,234,567 bytes with SIZETYPE_MB is 1.234567,
     * formatted "1.23" and returned as 1.23.
     */
    private static double getFormatValue(long size, int flag) {
        double retValue = 0.0;
        DecimalFormat df = new DecimalFormat("#.00");
        switch (flag) {
            case SIZETYPE_B:
                retValue = Double.valueOf(df.format((double)size)).doubleValue();
                break;
            case SIZETYPE_KB:
                retValue = Double.valueOf(df.format(size / (double)KILOBYTE_IN_BYTES)).doubleValue();
                break;
            case SIZETYPE_MB:
                retValue = Double.valueOf(df.format(size / (double)MEGABYTE_IN_BYTES)).doubleValue();
                break;
            case SIZETYPE_GB:
                retValue = Double.valueOf(df.format(size / (double)GIGABYTE_IN_BYTES)).doubleValue();
                break;

        }
        return retValue;
    }

    /**
     * Case-insensitive suffix test against a fixed list; null or empty gives false. Only the
     * string is examined, so the file need not exist.
     */
    public static boolean isImage(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        filePath = filePath.toLowerCase(Locale.US);
        final String[] image_extensions = {".png", ".jpg", ".bmp", ".wbmp", ".gif", ".jpeg", ".heic",
                "webp"};
        for (int i = 0; i < image_extensions.length; i++) {
            if (filePath.endsWith(image_extensions[i]))
                return true;
        }
        return false;
    }

    /**
     * Decides by the MIME type that MimeType derives for the File; true only for a non-null type
     * starting with "audio".
     */
    public static boolean isAudio(String filePath) {
        final String path = getSecurePath(filePath);
        String mimetype = MimeType.getMIMEType(new File(path));
        return mimetype != null && mimetype.startsWith("audio");
    }

    /**
     * Asks the media store whether an audio row exists whose DATA column equals the path, bound as
     * a selection argument; only the row count matters, not the projected MIME column. A null
     * cursor or any exception gives false, and the cursor is closed in finally on every path.
     */
    public static boolean isAudioByMedia(String filePath) {
        final String sPath = filePath;
        final String SELECTION = MediaStore.Audio.Media.DATA + " is ?";
        final String[] SELECTION_ARGV = new String[] { sPath };
        final String[] FILE_PROJECTION = new String[] { MediaStore.Audio.Media.MIME_TYPE };
        Cursor albumCursor = null;
        int count = 0;
        try {
            ContentResolver resolver = FileMgrAppImpl.getApplication().getAndroidContext().getContentResolver();
            albumCursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    FILE_PROJECTION, SELECTION, SELECTION_ARGV, null);
            if (null == albumCursor) {
                return false;
            }
            count = albumCursor.getCount();
            if (count > 0) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (null != albumCursor) {
                albumCursor.close();
            }
        }
        return false;
    }

    /**
     * Suffix-only audio check with no lower-casing, so callers pass an already lower-cased path,
     * as getDefaultIconDrawableId does.
     */
    public static boolean isAudioByMimeType(String filePath) {
        String videotypes[] = { ".amr", ".3ga", ".wav", ".mp3", ".ogg", ".midi", ".m4a", ".rtttl",
                ".rtx",
                ".imy", ".aac", ".mid", ".wma", ".flac", ".awb", ".smf", ".ape", ".mxmf", ".dff"
        };
        for (int i = 0; i < videotypes.length; i++) {
            if (filePath.endsWith(videotypes[i]))
                return true;
        }
        return false;
    }

    /**
     * Same as isAudio, but true for a MIME type starting with "video".
     */
    public static boolean isVideo(String filePath) {
        final String path = getSecurePath(filePath);
        String mimetype = MimeType.getMIMEType(new File(path));
        return mimetype != null && mimetype.startsWith("video");
    }

    /**
     * Suffix-only, case-insensitive video check that reads no file data; null or empty gives
     * false, and repeated suffixes in the list don't change the result.
     */
    public static boolean isVideoByMimeType(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        filePath = filePath.toLowerCase(Locale.US);
        final String[] video_extensions = {".3gp", ".mp4", ".m4v", ".wmv", ".webm", ".mpeg", ".mpg",
                ".3gpp", ".3g2", ".3gpp2", ".mkv", ".ts", ".m2ts", ".m2t", ".mts", ".mov", ".divx",
                ".vob", ".flv", ".asf", ".rmvb", ".wmv", ".asf", ".avi" };
        for (int i = 0; i < video_extensions.length; i++) {
            if (filePath.endsWith(video_extensions[i]))
                return true;
        }
        return false;
    }

    /**
     * Case-insensitive document suffix test; every suffix in the list has its own MIME branch in
     * getExternalTypeForEmpty.
     */
    public static boolean isDoc(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        filePath = filePath.toLowerCase(Locale.US);
        final String[] doc_extensions = {".htm", ".html", ".txt", ".vcf", ".wml", ".webarchivexml",
                ".doc",
                ".docx", ".pdf", ".ppt", ".pps", ".pptx", ".xls", ".xlsx", ".xlsm", ".xhtml",
                ".vcs",
                ".ics", ".rtf" };
        for (int i = 0; i < doc_extensions.length; i++) {
            if (filePath.endsWith(doc_extensions[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts ".apk" and also ".apk.1", ignoring case.
     */
    public static boolean isApk(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        filePath = filePath.toLowerCase(Locale.US);
        return filePath.endsWith(".apk") || filePath.endsWith(".apk.1");
    }

    /**
     * Certificate-container suffixes, ignoring case; the path must be non-null because it is
     * lower-cased before any check.
     */
    public static boolean isCer(String filePath) {
        filePath = filePath.toLowerCase(Locale.US);
        final String[] cer_extensions = {
                ".crt", ".p12", ".cer", ".pfx"
        };
        for (int i = 0; i < cer_extensions.length; i++) {
            if (filePath.endsWith(cer_extensions[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Treats two paths as on the same mount when their first 20 characters match and both agree on
     * being inside the Android/data tree and the Android/obb tree. Example: "/storage/emulated/0/"
     * is exactly 20 characters, so "/storage/emulated/0/Download/a" and
     * "/storage/emulated/0/Android/data/x" pass the prefix test but differ on the data check and
     * give false.
     */
    public static boolean isSameMountDot(String path1, String path2) {
        if (path1 == null || path2 == null) {
            return false;
        }
        Log.v(TAG, "path1 = " + path1 + "path2 = " + path2);
        // regionMatches returns false when either string is shorter than 20 characters, so short
        // paths give false here.
        if (path1.regionMatches(0, path2, 0, 20)) {
            boolean ch1 = path1.toLowerCase().startsWith("/storage/emulated/0/android/data");
            boolean ch2 = path1.toLowerCase().startsWith("/storage/emulated/0/android/obb");
            boolean ch3 = path2.toLowerCase().startsWith("/storage/emulated/0/android/data");
            boolean ch4 = path2.toLowerCase().startsWith("/storage/emulated/0/android/obb");
            // Each flag must agree across the pair: being under the data tree on one side only, or
            // under the obb tree on one side only, means different mounts. The prefixes are
            // compared lower-cased, so Android/Data matches as well.
            if ((ch1 && !ch3) || (!ch1 && ch3) || (ch2 && !ch4) || (!ch2 && ch4)) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Archive suffixes that get the compressed-file icon; this list includes .tar, which isZip
     * does not.
     */
    public static boolean isZipDefaultIcon(String filePath) {
        filePath = filePath.toLowerCase(Locale.US);
        final String[] cer_extensions = {
                ".zip", ".jar", ".tar", ".7z", ".rar"
        };
        for (int i = 0; i < cer_extensions.length; i++) {
            if (filePath.endsWith(cer_extensions[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Archive suffix test that getExternalTypeForEmpty uses to map archives not handled by its
     * explicit branches to application/zip.
     */
    public static boolean isZip(String filePath) {
        filePath = filePath.toLowerCase(Locale.US);
        final String[] cer_extensions = {
                ".zip", ".jar", ".7z", "rar"
        };
        for (int i = 0; i < cer_extensions.length; i++) {
            if (filePath.endsWith(cer_extensions[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rejects names containing path or reserved characters, and names whose UTF-8 encoding is
     * empty or longer than 4095 bytes, so an empty string is invalid. The catch exists only
     * because getBytes(String) declares UnsupportedEncodingException; Java requires every platform
     * to support UTF-8.
     */
    public static boolean isValidFilename(String filename) {
        try {
            byte[] byteArray = filename.getBytes("UTF-8");
            if (filename.contains("//")
                    || filename.contains("\\")
                    || filename.contains(":")
                    || filename.contains("?")
                    || filename.contains("\"")
                    || filename.indexOf('*') >= 0
                    || filename.indexOf('/') >= 0
                    || filename.indexOf('>') >= 0
                    || filename.indexOf('<') >= 0
                    || filename.indexOf('|') >= 0
                    || byteArray.length == 0
                    || byteArray.length > 4095) {
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Returns false only when the name ends with ".zip" and is more than just ".zip"; any other
     * name, including ".zip" alone, returns true. Example: "a.zip" gives false and "a.rar" gives
     * true; the comparison is case-sensitive.
     */
    public static boolean isValidCompressFilename(String filename) {
        boolean isZip = true;
        if (filename.endsWith(".zip") && !filename.equals(".zip")) {
            isZip = false;
        }
        return isZip;
    }

    /**
     * Removes trailing spaces by walking back from the last character until a non-space is found;
     * only spaces are removed. Example: for "ab  " the walk stops at index 1, i becomes 2 and
     * substring(0, 2) gives "ab". The walk stops at index 0 without testing it, so a name made
     * only of spaces keeps its first character.
     */
    public static String deleteDotAndSpaces(String fileName) {
        if (fileName.length() < 1)
            return fileName;

        String testChar = "" + fileName.charAt(fileName.length() - 1);
        int i = fileName.length() - 1;
        while (" ".equals(testChar) && i != 0) {

            testChar = "" + fileName.charAt(--i);
        }
        i++;
        return fileName.substring(0, i);
    }

    /**
     * Maps a path to a MIME type by ordered suffix checks, then falls back to the archive, apk,
     * image, audio and video helpers; a directory or an unmatched path gives null. Order matters:
     * explicit suffixes win over the helpers, and the audio and video helpers come last because
     * they derive a type from the File.
     */
    public static String getExternalTypeForEmpty(Context context, String path) {
        String rc;
        final String filePath = path.toLowerCase(Locale.US);

        Log.v(TAG, "getExternalTypeForEmpty path = " + path);
        // Only the directory test touches the file system; every later branch looks at the string
        // alone, except the audio and video helpers.
        if (new File(path).isDirectory()) {
            return null;
        } else if (filePath.endsWith(".txt")) {
            rc = "text/plain";
        } else if (filePath.endsWith(".doc")) {
            rc = "application/msword";
        } else if (filePath.endsWith(".docx")) {
            rc = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        } else if (filePath.endsWith(".xls")) {
            rc = "application/vnd.ms-excel";
        } else if (filePath.endsWith(".xlsx")) {
            rc = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        } else if (filePath.endsWith(".xlsm")) {
            rc = "application/vnd.ms-excel.sheet.macroenabled.12";
        } else if (filePath.endsWith(".xhtml")) {
            rc = "application/xhtml+xml";
        } else if (filePath.endsWith(".ppt") || filePath.endsWith(".ppts")
                || filePath.endsWith(".pps")) {
            rc = "application/vnd.ms-powerpoint";
        } else if (filePath.endsWith(".pptx")) {
            rc = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
        } else if (filePath.endsWith(".pdf")) {
            rc = "application/pdf";
        } else if (filePath.endsWith(".htm") || filePath.endsWith(".html")) {
            rc = "text/html";
        } else if (filePath.endsWith(".vcs") || filePath.endsWith(".ics")) {
            rc = "text/x-vcalendar";
        } else if (filePath.endsWith(".vcf")) {
            rc = "text/x-vcard";
        } else if (filePath.endsWith(".wml")) {
            rc = "text/vnd.wap.wml";
        } else if (filePath.endsWith(".webarchivexml")) {
            rc = "application/x-webarchive-xml";
        } else if (filePath.endsWith(".rtf")) {
            rc = "application/rtf";
        } else if (filePath.endsWith(".zip")) {
            rc = "application/zip";
        } else if (filePath.endsWith(".tar")) {
            rc = "application/x-tar";
        } else if (filePath.endsWith(".7z")) {
            rc = "application/7z";
        } else if (filePath.endsWith(".jar")) {
            rc = "application/jar-archive";
        } else if (isZip(path)) {
            rc = "application/zip";
        } else if (isApk(path)) {
            rc = "application/vnd.android.package-archive";
        } else if (isImage(path)) {
            // Media gets wildcard subtypes, since no exact subtype is derived here.
            rc = "image/*";
        } else if (isAudio(path)) {
            rc = "audio/*";
        } else if (isVideo(path)) {
            rc = "video/*";
        } else {
            rc = null;
        }
        return rc;
    }

    /**
     * Returns the audio-track drawable tinted with the list icon tint color; every path gets the
     * same icon.
     */
    public static Drawable getMusicIconDrawable(Context context, String filePath) {
        Drawable icon = context.getDrawable(R.drawable.audiotrack);
        icon.setTint(context.getColor(R.color.listview_icon_tint));
        return icon;
    }

    /**
     * Resolves a list icon drawable. A null path gives the unknown icon and a real directory on
     * disk the folder icon; otherwise suffix checks run in a fixed order, followed by the archive,
     * audio, image, video, apk and certificate helpers. The first matching branch wins, so ".rtf"
     * gets the text icon before any helper runs; audio and video go through the MIME-based helpers
     * and images through MediaTypeUtils.
     */
    public static Drawable getDefaultIconDrawable(String filePath) {
        int tempId = R.drawable.listicon_unknow;
        if (filePath == null) {
            return FileMgrAppImpl.getApplication().getAndroidContext().getDrawable(R.drawable.listicon_unknow);
        }
        final String lowerFilePath = filePath.toLowerCase(Locale.US);

        // Uses the original path rather than the lower-cased copy, because this check reads the
        // file system.
        if (new File(filePath).isDirectory()) {
            tempId = R.drawable.listicon_folder;
        } else if (lowerFilePath.endsWith(".txt") || lowerFilePath.endsWith(".log")) {
            tempId = R.drawable.listicon_txt;
        } else if (lowerFilePath.endsWith(".doc") || lowerFilePath.endsWith(".docx")) {
            tempId = R.drawable.listicon_word;
        } else if (lowerFilePath.endsWith(".xls") || lowerFilePath.endsWith(".xlsx")
                || lowerFilePath.endsWith(".xlsm")) {
            tempId = R.drawable.listicon_xls;
        } else if (lowerFilePath.endsWith(".ppt") || lowerFilePath.endsWith(".pptx")
                || lowerFilePath.endsWith(".pps")) {
            tempId = R.drawable.listicon_ppt;
        } else if (lowerFilePath.endsWith(".pdf")) {
            tempId = R.drawable.listicon_pdf;
        } else if (lowerFilePath.endsWith(".htm") || lowerFilePath.endsWith(".html")) {
            tempId = R.drawable.listicon_html;
        } else if (lowerFilePath.endsWith(".vcs") || lowerFilePath.endsWith(".ics")) {
            tempId = R.drawable.listicon_almanac;
        } else if (lowerFilePath.endsWith(".vcf")) {
            tempId = R.drawable.listicon_contact;
        } else if (lowerFilePath.endsWith(".wml")) {
            tempId = R.drawable.listicon_wml;
        } else if (lowerFilePath.endsWith(".webarchivexml") || lowerFilePath.endsWith(".rtf")) {
            tempId = R.drawable.listicon_txt;
        } else if (lowerFilePath.endsWith(".exe")) {
            tempId = R.drawable.listicon_exe;
        } else if (lowerFilePath.endsWith(".cube")) {
            tempId = R.drawable.listicon_cube;
        } else if (lowerFilePath.endsWith(".epub")) {
            tempId = R.drawable.listicon_txt;
        } else if (isZipDefaultIcon(filePath)) {
            tempId = R.drawable.listicon_compress;
        } else if (isAudio(filePath)) {
            tempId = R.drawable.listicon_audio;
        } else if (MediaTypeUtils.getInstance().isImage(filePath)) {
            tempId = R.drawable.listicon_picture;
        } else if (isVideo(filePath)) {
            tempId = R.drawable.listicon_video;
        } else if (isApk(filePath)) {
            tempId = R.drawable.listicon_apk;
        } else if (isCer(filePath)) {
            tempId = R.drawable.listicon_certificate;
        } else {
            tempId = R.drawable.listicon_unknow;
        }

        return FileMgrAppImpl.getApplication().getAndroidContext().getDrawable(tempId);
    }

    /**
     * Returns the same kind of list icon as getDefaultIconDrawable, but as a resource id and
     * decided by suffix alone: audio and video use the suffix lists and images use isImage, so no
     * MIME lookup is made. Some branches return at once and others set tempId, which gives the
     * same id either way; an unmatched path keeps the initial unknown icon.
     */
    public static int getDefaultIconDrawableId(String filePath) {
        int tempId = R.drawable.listicon_unknow;

        if (filePath == null) {
            return R.drawable.listicon_unknow;
        }

        final String path = getSecurePath(filePath);
        final String lowerFilePath = path.toLowerCase(Locale.US);

        // This is the only check that reads the file system.
        if (new File(path).isDirectory()) {
            tempId = R.drawable.listicon_folder;
        } else if (lowerFilePath.endsWith(".txt") || lowerFilePath.endsWith(".log")) {
            tempId = R.drawable.listicon_txt;
        } else if (lowerFilePath.endsWith(".doc") || lowerFilePath.endsWith(".docx")) {
            return R.drawable.listicon_word;
        } else if (lowerFilePath.endsWith(".xls") || lowerFilePath.endsWith(".xlsx")
                || lowerFilePath.endsWith(".xlsm")) {
            return R.drawable.listicon_xls;
        } else if (lowerFilePath.endsWith(".ppt") || lowerFilePath.endsWith(".pptx")
                || lowerFilePath.endsWith(".pps")) {
            return R.drawable.listicon_ppt;
        } else if (lowerFilePath.endsWith(".pdf")) {
            return R.drawable.listicon_pdf;
        } else if (lowerFilePath.endsWith(".htm") || lowerFilePath.endsWith(".html")) {
            return R.drawable.listicon_html;
        } else if (lowerFilePath.endsWith(".vcs") || lowerFilePath.endsWith(".ics")) {
            return R.drawable.listicon_almanac;
        } else if (lowerFilePath.endsWith(".vcf")) {
            return R.drawable.listicon_contact;
        } else if (lowerFilePath.endsWith(".wml")) {
            return R.drawable.listicon_wml;
        } else if (lowerFilePath.endsWith(".webarchivexml") || lowerFilePath.endsWith(".rtf")) {
            tempId = R.drawable.listicon_txt;
        } else if (lowerFilePath.endsWith(".exe")) {
            return R.drawable.listicon_exe;
        } else if (lowerFilePath.endsWith(".cube")) {
            return R.drawable.listicon_cube;
        } else if (lowerFilePath.endsWith(".epub")) {
            tempId = R.drawable.listicon_txt;
        } else if (isZipDefaultIcon(path)) {
            tempId = R.drawable.listicon_compress;
        } else if (isAudioByMimeType(lowerFilePath)) {
            tempId = R.drawable.listicon_audio;
        } else if (isImage(path)) {
            tempId = R.drawable.listicon_picture;
        } else if (isVideoByMimeType(lowerFilePath)) {
            tempId = R.drawable.listicon_video;
        } else if (isApk(path)) {
            tempId = R.drawable.listicon_apk;
        } else if (isCer(path)) {
            tempId = R.drawable.listicon_certificate;
        }

        return tempId;
    }

    /**
     * Variant that takes the directory flag from the caller instead of asking the file system.
     * Unlike the one-argument version, it maps ".wml" to the text icon.
     */
    public static Drawable getDefaultIconDrawable(String filePath, boolean isDir) {
        int tempId = R.drawable.listicon_unknow;
        if (filePath == null) {
            return FileMgrAppImpl.getApplication().getAndroidContext().getDrawable(R.drawable.listicon_unknow);
        }

        final String lowerFilePath = filePath.toLowerCase(Locale.US);

        if (isDir) {
            tempId = R.drawable.listicon_folder;
        } else if (lowerFilePath.endsWith(".txt") || lowerFilePath.endsWith(".log")) {
            tempId = R.drawable.listicon_txt;
        } else if (lowerFilePath.endsWith(".doc") || lowerFilePath.endsWith(".docx")) {
            tempId = R.drawable.listicon_word;
        } else if (lowerFilePath.endsWith(".xls") || lowerFilePath.endsWith(".xlsx")
                || lowerFilePath.endsWith(".xlsm")) {
            tempId = R.drawable.listicon_xls;
        } else if (lowerFilePath.endsWith(".ppt") || lowerFilePath.endsWith(".pptx")
                || lowerFilePath.endsWith(".pps")) {
            tempId = R.drawable.listicon_ppt;
        } else if (lowerFilePath.endsWith(".pdf")) {
            tempId = R.drawable.listicon_pdf;
        } else if (lowerFilePath.endsWith(".htm") || lowerFilePath.endsWith(".html")) {
            tempId = R.drawable.listicon_html;
        } else if (lowerFilePath.endsWith(".vcs") || lowerFilePath.endsWith(".ics")) {
            tempId = R.drawable.listicon_almanac;
        } else if (lowerFilePath.endsWith(".vcf")) {
            tempId = R.drawable.listicon_contact;
        } else if (lowerFilePath.endsWith(".wml")) {
            tempId = R.drawable.listicon_txt;
        } else if (lowerFilePath.endsWith(".webarchivexml")) {
            tempId = R.drawable.listicon_txt;
        } else if (lowerFilePath.endsWith(".rtf")) {
            tempId = R.drawable.listicon_txt;
        } else if (lowerFilePath.endsWith(".exe")) {
            tempId = R.drawable.listicon_exe;
        } else if (lowerFilePath.endsWith(".cube")) {
            tempId = R.drawable.listicon_cube;
        } else if (lowerFilePath.endsWith(".epub")) {
            tempId = R.drawable.listicon_txt;
        } else if (isZipDefaultIcon(filePath)) {
            tempId = R.drawable.listicon_compress;
        } else if (isAudio(filePath)) {
            tempId = R.drawable.listicon_audio;
        } else if (MediaTypeUtils.getInstance().isImage(filePath)) {
            tempId = R.drawable.listicon_picture;
        } else if (isVideo(filePath)) {
            tempId = R.drawable.listicon_video;
        } else if (isApk(filePath)) {
            tempId = R.drawable.listicon_apk;
        } else if (isCer(filePath)) {
            tempId = R.drawable.listicon_certificate;
        } else {
            tempId = R.drawable.listicon_unknow;
        }

        return FileMgrAppImpl.getApplication().getAndroidContext().getDrawable(tempId);
    }

    /**
     * Picks from a separate drawable set and returns ids; it has no .log, .cube, .epub or
     * certificate branches, so those fall through to the helpers or to the unknown file icon.
     * filePath must be non-null, since it is lower-cased before any check.
     */
    public static int getDefaultIconId(Context context, String filePath) {
        int tempId = 0;
        final String lowerFilePath = filePath.toLowerCase(Locale.US);
        if (new File(filePath).isDirectory()) {
            tempId = R.drawable.folder;
        } else if (lowerFilePath.endsWith(".txt")) {
            tempId = R.drawable.correction_fill;
        } else if (lowerFilePath.endsWith(".doc") || lowerFilePath.endsWith(".docx")) {
            tempId = R.drawable.office_doc;
        } else if (lowerFilePath.endsWith(".xls") || lowerFilePath.endsWith(".xlsx")
                || lowerFilePath.endsWith(".xlsm")) {
            tempId = R.drawable.office_xlsx;
        } else if (lowerFilePath.endsWith(".ppt") || lowerFilePath.endsWith(".pptx")
                || lowerFilePath.endsWith(".pps")) {
            tempId = R.drawable.office_ppt;
        } else if (lowerFilePath.endsWith(".pdf")) {
            tempId = R.drawable.office_pdf;
        } else if (lowerFilePath.endsWith(".htm") || lowerFilePath.endsWith(".html")) {
            tempId = R.drawable.html;
        } else if (lowerFilePath.endsWith(".vcs") || lowerFilePath.endsWith(".ics")) {
            tempId = R.drawable.almanac;
        } else if (lowerFilePath.endsWith(".vcf")) {
            tempId = R.drawable.contact_management;
        } else if (lowerFilePath.endsWith(".wml")) {
            tempId = R.drawable.document;
        } else if (lowerFilePath.endsWith(".webarchivexml") || lowerFilePath.endsWith(".rtf")) {
            tempId = R.drawable.document;
        } else if (lowerFilePath.endsWith(".exe")) {
            tempId = R.drawable.exe;
        } else if (isZipDefaultIcon(filePath)) {
            tempId = R.drawable.file_compress;
        } else if (isAudio(filePath)) {
            tempId = R.drawable.audiotrack;
        } else if (MediaTypeUtils.getInstance().isImage(filePath)) {
            tempId = R.drawable.image;
        } else if (isVideo(filePath)) {
            tempId = R.drawable.play_circle_fill;
        } else if (isApk(filePath)) {
            tempId = R.drawable.zte_market;
        } else {
            tempId = R.drawable.unknown_file;
        }
        return tempId;
    }

    /**
     * Chooses a glyph and a background color per type in the same order as getDefaultIconId, then
     * renders both into one bitmap with drawableToBitmap(Context, int, int). Here .txt has its own
     * glyph and .xhtml joins the html branch.
     */
    public static Bitmap getDefaultIcon(Context context, String filePath) {
        int tempId = 0;
        int colorId = 0;
        final String lowerFilePath = filePath.toLowerCase(Locale.US);
        if (new File(filePath).isDirectory()) {
            tempId = R.drawable.folder;
            colorId = R.color.main_color_pictures;
        } else if (lowerFilePath.endsWith(".txt")) {
            tempId = R.drawable.txt;
            colorId = R.color.main_color_documents;
        } else if (lowerFilePath.endsWith(".doc") || lowerFilePath.endsWith(".docx")) {
            tempId = R.drawable.office_doc;
            colorId = R.color.main_color_documents;
        } else if (lowerFilePath.endsWith(".xls") || lowerFilePath.endsWith(".xlsx")
                || lowerFilePath.endsWith(".xlsm")) {
            tempId = R.drawable.office_xlsx;
            colorId = R.color.main_color_documents;
        } else if (lowerFilePath.endsWith(".ppt") || lowerFilePath.endsWith(".pptx")
                || lowerFilePath.endsWith(".pps")) {
            tempId = R.drawable.office_ppt;
            colorId = R.color.main_color_documents;
        } else if (lowerFilePath.endsWith(".pdf")) {
            tempId = R.drawable.office_pdf;
            colorId = R.color.main_color_documents;
        } else if (lowerFilePath.endsWith(".htm") || lowerFilePath.endsWith(".html")
                || lowerFilePath.endsWith(".xhtml")) {
            tempId = R.drawable.html;
            colorId = R.color.main_color_documents;
        } else if (lowerFilePath.endsWith(".vcs") || lowerFilePath.endsWith(".ics")) {
            tempId = R.drawable.almanac;
            colorId = R.color.main_color_documents;
        } else if (lowerFilePath.endsWith(".vcf")) {
            tempId = R.drawable.contact_management;
            colorId = R.color.main_color_documents;
        } else if (lowerFilePath.endsWith(".wml")) {
            tempId = R.drawable.document;
            colorId = R.color.main_color_documents;
        } else if (lowerFilePath.endsWith(".webarchivexml") || lowerFilePath.endsWith(".rtf")) {
            tempId = R.drawable.document;
            colorId = R.color.main_color_documents;
        } else if (lowerFilePath.endsWith(".exe")) {
            tempId = R.drawable.exe;
            colorId = R.color.main_color_download;
        } else if (isZipDefaultIcon(filePath)) {
            tempId = R.drawable.file_compress;
            colorId = R.color.main_color_archives;
        } else if (isAudio(filePath)) {
            tempId = R.drawable.audiotrack;
            colorId = R.color.main_color_music;
        } else if (MediaTypeUtils.getInstance().isImage(filePath)) {
            tempId = R.drawable.image;
            colorId = R.color.main_color_pictures;
        } else if (isVideo(filePath)) {
            tempId = R.drawable.play_arrow;
            colorId = R.color.main_color_videos;
        } else if (isApk(filePath)) {
            tempId = R.drawable.zte_market;
            colorId = R.color.main_color_apps;
        } else {
            tempId = R.drawable.unknown_file;
            colorId = R.color.main_color_download;
        }

        // The result is a white glyph centered on a filled circle of the chosen color, twice the
        // glyph's intrinsic size.
        return drawableToBitmap(context, tempId, colorId);
    }

    /**
     * Formats with 1024-based steps and two decimals, choosing bytes, KB, MB, GB or TB by
     * thresholds, where 1099511627776 is 1024 to the fourth power; zero is shown as "0" with the
     * KB unit. Example: 1536 bytes is at least 1024 and below 1048576, so 1536 / 1024 = 1.5 is
     * printed as "1.50" followed by the KB unit string.
     */
    public static String getNubiaFormatSize(Context context, float sizeBytes) {
        String fileSizeString;

        if (sizeBytes == 0) {
            fileSizeString = "0" + context.getString(R.string.volumeinfounit_kb);
            return fileSizeString;
        }
        DecimalFormat df = new DecimalFormat("#.00");

        if (sizeBytes < 1024) {
            fileSizeString =
                    df.format((double)sizeBytes) + context.getString(R.string.byteShort);
        } else if (sizeBytes < 1048576) {
            fileSizeString = df.format((double)sizeBytes / 1024)
                    + context.getString(R.string.volumeinfounit_kb);
        } else if (sizeBytes < 1073741824) {
            fileSizeString = df.format((double)sizeBytes / 1048576)
                    + context.getString(R.string.volumeinfounit_mb);
        } else if (sizeBytes < 1099511627776f) {
            fileSizeString = df.format((double)sizeBytes / 1073741824)
                    + context.getString(R.string.volumeinfounit);
        } else {
            fileSizeString = df.format((double)sizeBytes / 1099511627776f)
                    + context.getString(R.string.volumeinfounit_tb);
        }

        return fileSizeString;
    }

    /**
     * Truncates the float to whole bytes before formatting with formatSize, so any fraction is
     * dropped.
     */
    public static String getFormatSize(float sizeBytes) {
        return formatSize((long)sizeBytes);
    }

    /**
     * Rounds a byte count up to the nominal storage size, in decimal bytes.
     *
     * @param sizeBytes the size in bytes
     */
    public static long formatEmmcSize(long sizeBytes) {
        long result;
        // The size is measured in binary gigabytes, and the smallest power-of-two bucket from 2 to
        // 512 that holds it is returned as that many decimal gigabytes. Example: 6,000,000,000
        // bytes is about 5.59 GiB, which falls in (4, 8], so the result is 8,000,000,000.
        float size = sizeBytes / (float) (1024 * 1024 * 1024);
        Log.d(TAG, "formatEmmcSize,input:" + sizeBytes + "," + size + "GB");
        if (size > 0 && size <= 2) {
            // 2 * 1000 * 1000 * 1000 still fits in an int, so this branch needs no cast; the
            // larger buckets cast to long first so the multiplication can't overflow int.
            result = 2 * 1000 * 1000 * 1000;
        } else if (size > 2 && size <= 4) {
            result = (long) 4 * 1000 * 1000 * 1000;
        } else if (size > 4 && size <= 8) {
            result = (long) 8 * 1000 * 1000 * 1000;
        } else if (size > 8 && size <= 16) {
            result = (long) 16 * 1000 * 1000 * 1000;
        } else if (size > 16 && size <= 32) {
            result = (long) 32 * 1000 * 1000 * 1000;
        } else if (size > 32 && size <= 64) {
            result = (long) 64 * 1000 * 1000 * 1000;
        } else if (size > 64 && size <= 128) {
            result = (long) 128 * 1000 * 1000 * 1000;
        } else if (size > 128 && size <= 256) {
            result = (long) 256 * 1000 * 1000 * 1000;
        } else if (size > 256 && size <= 512) {
            result = (long) 512 * 1000 * 1000 * 1000;
        } else {
            // Above 512 GiB, and for zero or negative input, the GiB value is truncated to whole
            // gigabytes and multiplied by 10^9, so an input of 0 gives 0.
            result = (long) size * 1000 * 1000 * 1000;
        }
        return result;
    }

    /**
     * Prefers the total bytes StorageStatsManager reports for the default internal volume; the
     * Long stays null only when that call throws, and then totalSize is rounded with
     * formatEmmcSize(long).
     */
    public static long formatEmmcSize(Context context, long totalSize) {
        StorageStatsManager storageStatsManager =
                (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        UUID uuid = StorageManager.UUID_DEFAULT;
        Long internalTotalSystemSpace = null;
        try {
            internalTotalSystemSpace = storageStatsManager.getTotalBytes(uuid);
            Log.d(TAG, "formatEmmcSize from uuid = " + internalTotalSystemSpace);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (internalTotalSystemSpace != null) {
            return internalTotalSystemSpace;
        } else {
            return formatEmmcSize(totalSize);
        }
    }

    /**
     * Gets the internal capacity, system-reported or else rounded, and formats it with the
     * platform formatter through getFormatSize.
     */
    public static String getFormatEmmcSize(Context context, long sizeBytes) {
        String sizeStr = "";

        sizeBytes = formatEmmcSize(context, sizeBytes);
        sizeStr = getFormatSize(sizeBytes);
        return sizeStr;
    }

    /**
     * Reads the volume size from StatFs and rounds it up to a power of two in GiB, returned in
     * bytes. The loop raises order until 2^order <= size < 2^(order+1) and then takes 2^(order+1).
     * Example: 50 GiB stops at order 5, since 32 <= 50 < 64, and gives 64 GiB in bytes.
     */
    public static long formatEmmcSize(String source) {
        StatFs statfs = new StatFs(source);
        long blockSize = statfs.getBlockSize();
        double nTotalBlocks = statfs.getBlockCount();
        double nTotalSpace = nTotalBlocks * blockSize;
        double nTotalSpaceGB = nTotalSpace / Math.pow(1024, 3);

        int order = 0;
        if (nTotalSpaceGB < 1) {
            // Volumes under 1 GiB skip the bucket search, and the GiB fraction is multiplied by
            // 1,000,000 instead.
            return (long) (nTotalSpaceGB * 1000.0 * 1000.0);
        }

        // Once the size is at least 1 this condition always holds, so the loop ends only through
        // break when the bucket is found.
        while (nTotalSpaceGB > 0) {
            if ((nTotalSpaceGB >= Math.pow(2, order + 1))
                    || (nTotalSpaceGB < Math.pow(2, order))) {
                order++;
            } else {
                break;
            }
        }

        double flashTotalSpace = Math.pow(2, order + 1);
        // From 1024 GiB up, the bucket is rescaled so that 1024 becomes 1000 before conversion;
        // for example order 9 gives 1024, then 1000, returned as 1000 * 1024^3 bytes.
        if (flashTotalSpace >= 1024) {
            flashTotalSpace = (flashTotalSpace / 1024.0) * 1000.0;
        }
        return (long) (flashTotalSpace * 1024.0 * 1024.0 * 1024.0);
    }

    /**
     * Runs the same bucket search as formatEmmcSize(String) but returns display text. Under 1 GiB
     * it gives the whole number of MiB with the MB unit; otherwise it gives the bucket followed by
     * ".0" and the GB unit. Example: 50 GiB gives "64.0" followed by the GB unit string.
     */
    public static String getFormatEmmcSize(Context context, String source) {
        StatFs statfs = new StatFs(source);
        long blockSize = statfs.getBlockSize();
        double nTotalBlocks = statfs.getBlockCount();
        double nTotalSpace = nTotalBlocks * blockSize;
        double nTotalSpaceGB = nTotalSpace / Math.pow(1024, 3);

        int order = 0;
        if (nTotalSpaceGB < 1) {
            return ((int) (nTotalSpaceGB * 1024.0)) + context.getString(R.string.volumeinfounit_mb);
        }

        while (nTotalSpaceGB > 0) {
            if ((nTotalSpaceGB >= Math.pow(2, order + 1))
                    || (nTotalSpaceGB < Math.pow(2, order))) {
                order++;
            } else {
                break;
            }
        }

        String tempFormatEmmcSize = ((int) (Math.pow(2, order + 1))) + ".0"
                + context.getString(R.string.volumeinfounit);
        // Order 9 or higher means a bucket of at least 1024 GiB, shown in TB by dividing by 1000
        // and flooring, so 1024 becomes "1" followed by the TB unit.
        if (order >= 9) {
            tempFormatEmmcSize = ((int) Math.floor((Math.pow(2, order + 1)) / 1000.0))
                    + context.getString(R.string.volumeinfounit_tb);
        }
        return tempFormatEmmcSize;
    }

    /**
     * Accepts only files that are neither dot-prefixed nor hidden.
     */
    private static FileFilter mFileFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            boolean isAccept = true;
            if (pathname.getName().startsWith(".")) {
                isAccept = false;
            } else if (pathname.isHidden()) {
                isAccept = false;
            }
            return isAccept;
        }
    };

    /**
     * Lists children unfiltered when the show-hidden setting is on, and through mFileFilter
     * otherwise; as with File.listFiles, a non-directory or an I/O error gives null.
     */
    public static File[] getSubFileAndFolder(File file) {
        if (FileMgrConfig.getInstance().getShowHidden()) {
            return file.listFiles();
        } else {
            return file.listFiles(mFileFilter);
        }
    }

    /**
     * Reads the package info of an apk archive.
     *
     * @param path
     * @return the package info, or null on failure
     */
    public static PackageInfo getApkPackageName(String path) {
        PackageInfo pkgInfo = null;
        try {
            // getPackageArchiveInfo parses the archive without installing it; a parse failure
            // returns null from the call, and any exception also gives null.
            pkgInfo = FileMgrAppImpl.getApplication().getAndroidContext().getPackageManager()
                    .getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs in finally, so it follows both success and failure: an archive on the OTG
            // volume has its path passed to ResourcesManager.invalidatePath, and any error there
            // is only logged.
            if (StorageDevice.getOTGPath() != null
                    && path.startsWith(StorageDevice.getOTGPath())) {
                try {
                    ResourcesManager.getInstance().invalidatePath(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return pkgInfo;
    }

    /**
     * Returns whether the given package is installed.
     */
    public static boolean isInstallPackage(String packageName) {
        boolean installed = false;
        PackageManager pm = FileMgrAppImpl.getApplication().getAndroidContext().getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package; that is the only
            // exception caught here, so others propagate to the caller.
            pm.getPackageInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "isInstallPackage() NameNotFoundException e=" + e);
            installed = false;
        }
        return installed;
    }

    /**
     * Returns whether the apk at the path is installed with the same version; a RuntimeException
     * while checking counts as installed.
     */
    public static boolean isApkInstalled(String path) {
        if (path == null || "".equals(path)) {
            Log.e(TAG, "isApkInstalled() error to return without operate! path=" + path);
            return false;
        }
        // During a monkey test run every apk reads as not installed.
        if (ActivityManager.isUserAMonkey()) {
            return false;
        }
        PackageInfo pkgInfo = getApkPackageName(path);
        // A null result means the archive couldn't be parsed, which counts as not installed.
        if (pkgInfo == null) {
            return false;
        }
        try {
            PackageInfo pi = FileMgrAppImpl.getApplication().getAndroidContext().getPackageManager()
                    .getPackageInfo(pkgInfo.packageName, 1);
            // Installed means the same package name with an equal versionName (ignoring case) and
            // an equal versionCode; any version difference counts as not installed.
            if (!(pkgInfo.versionName.equalsIgnoreCase(pi.versionName)
                    && pkgInfo.versionCode == pi.versionCode)) {
                Log.w(TAG, "isApkInstalled() " + pkgInfo.packageName + " is NOT installed!");
                return false;
            } else {
                Log.d(TAG, "isApkInstalled() " + pkgInfo.packageName + " is installed!");
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "isApkInstalled() NameNotFoundException: "
                    + pkgInfo.packageName + " is NOT installed!");
            return false;
        } catch (RuntimeException e) {
            Log.e(TAG, "path=" + path + " pkgName: " + pkgInfo.packageName);
            Log.e(TAG, "isApkInstalled() e=" + e);
            e.printStackTrace();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "path=" + path + " pkgName: " + pkgInfo.packageName);
            Log.e(TAG, "isApkInstalled() ex=" + e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Calls android.os.SystemProperties.get(String) by reflection, loading the class through the
     * app's class loader. It returns true only when the multi-SIM config property equals one of
     * two fixed values, ignoring case; any failure, such as the class or method being unavailable,
     * leaves false.
     */
    public static boolean isDoubleCardProjectEx() {
        boolean isDoubleCardProject = false;
        ClassLoader loader = FileMgrAppImpl.getApplication().getAndroidContext().getClassLoader();
        Class<?> systemPropertiesClass;
        try {
            systemPropertiesClass = loader.loadClass("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", new Class[] { String.class });
            String simType = (String) m.invoke(systemPropertiesClass,
                    "persist.radio.multisim.config");
            Log.d(TAG, "isDoubleCardProjectEx() simType=" + simType);
            if (simType.equalsIgnoreCase("dsds") || simType.equalsIgnoreCase("dsda")) {
                isDoubleCardProject = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "isDoubleCardProject() model=" + (Build.MODEL));
        return isDoubleCardProject;
    }

    /**
     * Tell Whether or Not to support Nike name input or not
     *
     * @return true if it support Nike name else false
     */
    public static boolean isSupportNikeName() {
        Log.d(TAG, "isDoubleCardProject() model=" + (Build.MODEL));
        // True only when the default locale equals Locale.CHINA exactly, so zh_TW or zh_HK give
        // false, and isAbroadBranch is false; the log line records only Build.MODEL.
        return Locale.getDefault().equals(Locale.CHINA) && !isAbroadBranch();
    }

    public static int getDrawable(Context context, File fileObj) {
        int id = 0;
        String path = fileObj.getAbsolutePath();

        // Directories get the folder icon directly; every other file goes through
        // getDefaultIconId.
        if (fileObj.isDirectory()) {
            id = R.drawable.folder;
        } else {
            id = getDefaultIconId(context, path);
        }
        return id;
    }

    public static Bitmap getImageThumbnailClassic(String filePath) {
        Bitmap retThumbnail = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; both are
        // reset first so that a failed decode reads as zero and the method returns null.
        options.inJustDecodeBounds = true;
        options.outWidth = 0;
        options.outHeight = 0;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(filePath, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            // sample down so that the decoded image is about 90x90
            int sampleSize = Math.max(
                    Math.max(
                            (options.outWidth + 90 - 1) / 90,
                            (options.outHeight + 90 - 1) / 90),
                    1);
            // Example: a 1000x600 image gives max((1000 + 89) / 90, (600 + 89) / 90) = max(12, 7)
            // = 12 as the sample size.
            options.inSampleSize = sampleSize;
            // The second pass must turn inJustDecodeBounds off, or decodeFile would again return
            // no bitmap.
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
            if (bitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                drawable.setGravity(Gravity.CENTER);
                drawable.setBounds(0, 0, 90, 90);
                // getBitmap returns the decoded bitmap itself, so the result has the sampled size
                // rather than exactly 90x90; a failed full decode leaves null.
                retThumbnail = drawable.getBitmap();
            }
        }
        return retThumbnail;
    }

    /**
     * Scales by independent x and y factors, so the aspect ratio is not kept. Example: 200x100 to
     * 50x50 uses factors 0.25 and 0.5; the final true turns on filtering while scaling.
     */
    private static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) w / width);
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Rasterizes at intrinsic size, using 16-bit RGB_565 for opaque drawables and ARGB_8888
     * otherwise to keep alpha. The drawable must have a positive intrinsic size, because
     * Bitmap.createBitmap rejects the -1 that size-less drawables report.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Fills a circle of the given color in a bitmap twice the drawable's intrinsic size, then
     * draws the white-tinted drawable at its intrinsic size in the middle. Example: a 24x24 glyph
     * gives a 48x48 bitmap with glyph bounds (12, 12, 36, 36).
     */
    private static Bitmap drawableToBitmap(Context context, int idResId, int idColor) {
        Drawable drawable = context.getResources().getDrawable(idResId);
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        drawable.setTint(0xFFFFFFFF);
        Bitmap bitmap = Bitmap.createBitmap(2 * w, 2 * h,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(w / 2, h / 2, w + (w / 2), h + (h / 2));
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setColor(context.getColor(idColor));
        paint.setAntiAlias(true);
        // The oval is drawn before the glyph so the glyph stays on top; the reverse order would
        // cover the glyph with the circle.
        canvas.drawOval(new RectF(0, 0, 2 * w, 2 * h), paint);

        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Tints the drawable black, rasterizes it at intrinsic size with drawableToBitmap and scales
     * the result to exactly w by h, ignoring the aspect ratio.
     */
    public static Bitmap zoomDrawable(Context context, int drawableId, int w, int h) {
        Drawable drawable = context.getDrawable(drawableId);
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        drawable.setTint(0xFF000000);
        Bitmap oldbmp = drawableToBitmap(drawable);
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) w / width);
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height, matrix, true);
        return newbmp;
    }

    /**
     * Scales a bitmap to exactly w by h with filtering, using separate x and y factors.
     */
    public static Bitmap zoomDrawable(Bitmap oldbmp, int w, int h) {
        int width = oldbmp.getWidth();
        int height = oldbmp.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) w / width);
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height, matrix, true);
        return newbmp;
    }

    public static boolean isAbroadBranch() {
        // The build custom property, vendor key first, is read only on the first call; the cache
        // holds 1 when the value equals "abroad" ignoring case, and 0 otherwise.
        if (mIsAbroad == -1) {
            String buildCustom = getCompatibleSystemProerty("ro.mifavor.custom",
                    "ro.vendor.mifavor.custom");
            if (buildCustom.equalsIgnoreCase("abroad")) {
                mIsAbroad = 1;
            } else {
                mIsAbroad = 0;
            }
        }
        return mIsAbroad == 1;
    }

    /**
     * Reads the vendor key first and falls back to the plain key only when the vendor value is
     * empty and the two keys differ, so passing the same key twice reads it only once.
     */
    public static String getCompatibleSystemProerty(String key, String vendorKey) {
        String value = SystemPropertiesProxy.get(vendorKey);
        if (TextUtils.isEmpty(value) && !vendorKey.equals(key)) {
            value = SystemPropertiesProxy.get(key);
        }
        return value;
    }

    /**
     * Turns a real mount path into a display path by replacing the SD, phone or dual root with "/"
     * plus its localized label. Example: with an SD root "/storage/sd" and the label "SD card",
     * "/storage/sd/DCIM" becomes "/SD card/DCIM". A null context or path comes back unchanged, and
     * roots are checked in the order SD, phone, dual, OTG.
     */
    public static String getDisAbsolutePath(Context context, String absolutePath) {
        String dispalyPath = absolutePath;

        Log.d(TAG, "getDisAbsolutePath absolutePath = " + absolutePath);
        if (null == context) {
            return dispalyPath;
        }
        if (absolutePath == null) {
            return dispalyPath;
        }
        // Testing root plus separator keeps a sibling such as "/storage/sd2" from matching the
        // root "/storage/sd".
        if (StorageDevice.getSDPath() != null
                && (absolutePath.startsWith(StorageDevice.getSDPath() + File.separator) || absolutePath
                        .equals(StorageDevice.getSDPath()))) {
            dispalyPath = File.separator + context.getString(R.string.sdcard_desc)
                    + absolutePath.substring(StorageDevice.getSDPath().length());
        } else if (StorageDevice.getPhonePath() != null
                && (absolutePath.startsWith(StorageDevice.getPhonePath() + File.separator) || absolutePath
                        .equals(StorageDevice.getPhonePath()))) {
            dispalyPath = File.separator + context.getString(R.string.phone_desc)
                    + absolutePath.substring(StorageDevice.getPhonePath().length());
        } else if (StorageDevice.getDualPath() != null
                && (absolutePath.startsWith(StorageDevice.getDualPath() + File.separator) || absolutePath
                        .equals(StorageDevice.getDualPath()))) {
            dispalyPath = File.separator + context.getString(R.string.dual_drive)
                    + absolutePath.substring(StorageDevice.getDualPath().length());
        } else if (StorageDevice.getOTGPath() != null) {
            if (absolutePath.length() - StorageDevice.getOTGPath().length() >= 1) {
                dispalyPath = File.separator
                        + StorageDevice.getOTGDescriptionName(StorageDevice.getOTGPath())
                        + absolutePath.substring(StorageDevice.getOTGPath().length());
            } else {
                dispalyPath = File.separator
                        + StorageDevice.getOTGDescriptionName(StorageDevice.getOTGPath());
            }
        }
        return dispalyPath;
    }

    /**
     * Reverses getDisAbsolutePath: a display path equal to "/label" or starting with "/label/" has
     * that label and its leading separator replaced by the mount root. Example: "/SD card/DCIM"
     * with the label "SD card" cuts 7 + 1 = 8 characters and gives the SD root followed by
     * "/DCIM". Unmatched paths, a null path and a null context come back unchanged.
     */
    public static String getAbsolutePath(Context context, String disAbsolutePath) {
        String absolutePath = disAbsolutePath;
        Log.d(TAG, "getAbsolutePath disdbsolutepath = " + disAbsolutePath);
        if (null == context) {
            return absolutePath;
        }
        if (disAbsolutePath == null) {
            return absolutePath;
        }
        if (StorageDevice.getSDPath() != null
                && ((disAbsolutePath.startsWith(File.separator
                        + context.getString(R.string.sdcard_desc) + File.separator) || disAbsolutePath
                        .equals(File.separator
                                + context.getString(R.string.sdcard_desc))))) {
            absolutePath = StorageDevice.getSDPath()
                    + disAbsolutePath.substring(context.getString(R.string.sdcard_desc)
                            .length() + 1);
        } else if (StorageDevice.getPhonePath() != null
                && ((disAbsolutePath.startsWith(File.separator
                        + context.getString(R.string.phone_desc) + File.separator) || disAbsolutePath
                        .equals(File.separator
                                + context.getString(R.string.phone_desc))))) {
            absolutePath = StorageDevice.getPhonePath()
                    + disAbsolutePath.substring(context.getString(R.string.phone_desc)
                            .length() + 1);
        } else if (StorageDevice.getDualPath() != null
                && ((disAbsolutePath.startsWith(File.separator
                        + context.getString(R.string.dual_drive) + File.separator) || disAbsolutePath
                        .equals(File.separator
                                + context.getString(R.string.dual_drive))))) {
            absolutePath = StorageDevice.getDualPath()
                    + disAbsolutePath.substring(context.getString(R.string.dual_drive)
                            .length() + 1);
        } else if (StorageDevice.getOTGPath() != null
                && ((disAbsolutePath.startsWith(File.separator
                        + StorageDevice.getOTGDescriptionName(StorageDevice.getOTGPath())
                        + File.separator) || disAbsolutePath.equals(File.separator
                        + StorageDevice.getOTGDescriptionName(StorageDevice.getOTGPath()))))) {
            absolutePath = StorageDevice.getOTGPath()
                    + disAbsolutePath.substring(StorageDevice.getOTGDescriptionName(
                            StorageDevice.getOTGPath()).length()
                            + 1);
        }
        return absolutePath;
    }

    public static String formatTime(long fileTime, Context context) {
        Log.d(TAG, "formatTime: " + fileTime);
        // Picks a pattern from the default locale and the system 12/24-hour setting: year first
        // for Taiwan, China and Hong Kong, day first for en_AU, and month first otherwise.
        // SimpleDateFormat formats in the default locale, and the epoch-millisecond long is boxed
        // to a Long, which format(Object) accepts as a Number.
        boolean is24 = DateFormat.is24HourFormat(context);
        String DATETIME_FORMAT = "M/d/yyyy h:mm a";
        if (Locale.getDefault().equals(Locale.TAIWAN)
                || Locale.getDefault().equals(Locale.CHINA)
                || Locale.getDefault().equals(mLocaleHK)) {
            if (is24) {
                DATETIME_FORMAT = "yyyy/M/d HH:mm";
            } else {
                DATETIME_FORMAT = "yyyy/M/d a h:mm";
            }
        } else if (Locale.getDefault().toString().equalsIgnoreCase("en_AU")) {
            if (is24) {
                DATETIME_FORMAT = "d/M/yyyy HH:mm";
            } else {
                DATETIME_FORMAT = "d/M/yyyy h:mm a";
            }
        } else {
            if (is24) {
                DATETIME_FORMAT = "M/d/yyyy HH:mm";
            } else {
                DATETIME_FORMAT = "M/d/yyyy h:mm a";
            }
        }
        SimpleDateFormat simpleformat = new SimpleDateFormat(
                DATETIME_FORMAT);
        return simpleformat.format(fileTime);
    }

    /**
     * Returns true as soon as an empty path is seen, or a file name that equals an earlier one
     * ignoring case; only the last path segment counts. Example: "/a/Foo.txt" and "/b/foo.TXT"
     * give true. Each contains call scans the whole list, so the check is quadratic in the list
     * size.
     */
    public static boolean isDuplicateName(List<String> pathList) {
        ArrayList<String> arraylistName = new ArrayList<String>();
        for (int i = 0; i < pathList.size(); i++) {
            String path = pathList.get(i);
            if (TextUtils.isEmpty(path)) {
                return true;
            }
            File file = new File(path);
            String namePath = file.getName();
            if (arraylistName.contains(namePath.toLowerCase())) {
                arraylistName.clear();
                return true;
            } else {
                arraylistName.add(namePath.toLowerCase());
            }
        }
        arraylistName.clear();
        return false;
    }

    public static boolean getDeviceManagerFeature() {
        Log.d(TAG, "getDeviceManagerFeature enter");
        // Reads a boolean system property through SystemPropertiesProxy, defaulting to false when
        // it is unset.
        boolean isAMProj = SystemPropertiesProxy.getBoolean(FileMgrAppImpl.getApplication().getAndroidContext(),
                "ro.vendor.feature.for_zte_cell", false);
        Log.d(TAG, "isAMProj = " + isAMProj);
        return isAMProj;
    }

    public static boolean isSecuritySystem() {
        boolean isSecuritySystem = false;
        String secPro = SystemPropertiesProxy.get("ro.container.security");
        // True only when the property value is exactly "true"; a missing value or any other text
        // gives false.
        if ("true".equals(secPro)) {
            isSecuritySystem = true;
        }
        Log.d(TAG, "isSecuritySystem = " + isSecuritySystem);
        return isSecuritySystem;
    }

    public static boolean allowCopyFile() {
        // Copying is allowed unless the property says otherwise, since the default is true.
        return SystemPropertiesProxy.getBoolean(FileMgrAppImpl.getApplication().getAndroidContext(),
                "persist.sys.copy.enable", true);
    }

    public static String getHardVendorString() {
        String hardwareString = Build.HARDWARE;
        Log.d(TAG, "hardware = " + hardwareString);
        // String.matches needs the whole hardware string to fit the pattern, so a value that
        // merely contains one of the patterns, or any unrecognised hardware, ends in the last
        // branch.
        if (hardwareString.matches("qcom")) {
            return HARDWARE_QCOM;
        } else if (hardwareString.matches("mt[0-9]*")) {
            return HARDWARE_MTK;
        } else {
            return HARDWARE_SPREADTRUM;
        }
    }

    /**
     * Returns null for a null path or one starting with "./" or "../", and the input unchanged
     * otherwise. Only the start is checked, so "/a/../b" passes; callers that build a File from
     * the result must handle null.
     */
    public static String getSecurePath(String filePath) {
        String path = filePath;
        if (path == null) {
            return null;
        }
        if ((path.startsWith("../")) || (path.startsWith("./"))) {
            return null;
        }
        return path;
    }

    /**
     * Applies the same leading ./ or ../ rule to the uri's string form and returns a newly parsed
     * Uri, or null when the rule fails.
     */
    public static Uri getSecureUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        Uri ret = null;
        final String path = uri.toString();
        if (path != null && !path.startsWith("../") && !path.startsWith("./")) {
            ret = Uri.parse(path);
        }
        return ret;
    }

    /**
     * Builds a display path like getDisAbsolutePath with three differences: paths under /data/app
     * or /system/ are left unchanged, the OTG form has no leading separator, and the result is ""
     * when nothing matches and no OTG root exists. absolutePath must be non-null.
     */
    public static String getRelativePath(Context context, String absolutePath) {
        if ((StorageDevice.getSDPath() != null && absolutePath
                .startsWith(StorageDevice.getSDPath() + File.separator))
                || absolutePath.equals(StorageDevice.getSDPath())) {
            absolutePath = File.separator + context.getString(R.string.sdcard_desc)
                    + absolutePath.substring(StorageDevice.getSDPath().length());
        } else if ((StorageDevice.getPhonePath() != null && absolutePath
                .startsWith(StorageDevice.getPhonePath() + File.separator))
                || absolutePath.equals(StorageDevice.getPhonePath())) {
            absolutePath = File.separator + context.getString(R.string.phone_desc)
                    + absolutePath.substring(StorageDevice.getPhonePath().length());
        } else if ((StorageDevice.getDualPath() != null && absolutePath
                .startsWith(StorageDevice.getDualPath() + File.separator))
                || absolutePath.equals(StorageDevice.getDualPath())) {
            absolutePath = File.separator + context.getString(R.string.dual_drive)
                    + absolutePath.substring(StorageDevice.getDualPath().length());
        } else if (absolutePath.startsWith("/data/app") || absolutePath.startsWith("/system/")) {
            // app and system paths are returned unchanged
        } else if (StorageDevice.getOTGPath() != null) {
            // Any path reaching this branch is treated as OTG and cut by the length of the OTG
            // root, without checking that it starts with that root.
            absolutePath = StorageDevice.getOTGDescriptionName(StorageDevice.getOTGPath())
                    + absolutePath.substring(StorageDevice.getOTGPath().length());
        } else {
            absolutePath = "";
        }

        return absolutePath;
    }

    /**
     * Returns the part after the mount root, such as "/DCIM" for a path under the SD root and ""
     * for the root itself. App and system paths come back whole, and an unmatched path gives ""
     * unless an OTG root exists.
     */
    public static String getRelativePath(String absolutePath) {
        String relativePath = "";
        if ((StorageDevice.getSDPath() != null && absolutePath
                .startsWith(StorageDevice.getSDPath() + File.separator))
                || absolutePath.equals(StorageDevice.getSDPath())) {
            relativePath = absolutePath.substring(StorageDevice.getSDPath().length());
        } else if ((StorageDevice.getPhonePath() != null && absolutePath
                .startsWith(StorageDevice.getPhonePath() + File.separator))
                || absolutePath.equals(StorageDevice.getPhonePath())) {
            relativePath = absolutePath.substring(StorageDevice.getPhonePath().length());
        } else if ((StorageDevice.getDualPath() != null && absolutePath
                .startsWith(StorageDevice.getDualPath() + File.separator))
                || absolutePath.equals(StorageDevice.getDualPath())) {
            relativePath = absolutePath.substring(StorageDevice.getDualPath().length());
        } else if (absolutePath.startsWith("/data/app") || absolutePath.startsWith("/system/")) {
            relativePath = absolutePath;
        } else if (StorageDevice.getOTGPath() != null) {
            relativePath = absolutePath.substring(StorageDevice.getOTGPath().length());
        } else {
            relativePath = "";
        }
        return relativePath;
    }

    public static String getVideoTimeFormat(long duration) {
        // Splits milliseconds into whole hours, minutes and seconds, and shows hours only when
        // nonzero. Example: 3,725,000 ms is 3725 s, which gives 1 h, 2 min and 5 s and the text
        // "1:02:05"; 65,000 ms gives "01:05". Hours are not capped, so 36,000,000 ms shows
        // "10:00:00".
        int time = (int) (duration / 1000);
        int minute = time / 60 % 60;
        int second = time % 60;
        int hour = time / 3600;
        if (hour > 0) {
            return String.format("%d:%02d:%02d", hour, minute, second).toString();
        } else {
            return String.format("%02d:%02d", minute, second).toString();
        }
    }

    /**
     * Chooses a screen title for a path: the localized name for the SD, phone, OTG or dual root,
     * the last path segment for anything under the SD or phone root, and the given title
     * otherwise; a null path gives null. The SD and phone tests use startsWith without a
     * separator, while OTG and dual match only the exact root.
     */
    public static String getRelativeTitle(String currentPath, String title) {
        String safePath = getSecurePath(currentPath);
        final String sdPath = StorageDevice.getSDPath();
        final String phonePath = StorageDevice.getPhonePath();
        final String usbPath = StorageDevice.getOTGPath();
        final String dualPath = StorageDevice.getDualPath();
        String usb = null;
        if (currentPath != null) {
            if (sdPath != null && currentPath.startsWith(sdPath)) {
                if (currentPath.equals(sdPath)) {
                    usb = FileMgrAppImpl.getApplication().getAndroidContext().getString(R.string.name_sd);
                } else {
                    usb = new File(safePath).getName();
                }
            } else if (phonePath != null && currentPath.startsWith(phonePath)) {
                if (currentPath.equals(phonePath)) {
                    usb = FileMgrAppImpl.getApplication().getAndroidContext().getString(R.string.name_phone);
                } else {
                    usb = new File(safePath).getName();
                }
            } else if (usbPath != null && currentPath.equals(usbPath)) {
                usb = FileMgrAppImpl.getApplication().getAndroidContext().getString(R.string.name_otg);
            } else if (dualPath != null && currentPath.equals(dualPath)) {
                usb = FileMgrAppImpl.getApplication().getAndroidContext().getString(R.string.dual_drive);
            } else {
                usb = title;
            }
        }
        return usb;
    }

    /**
     * get the name of file by path
     *
     * @param path the file path
     */
    public static String getFileNameFromPath(String path) {
        // Takes everything after the last separator; with no separator lastIndexOf gives -1, so
        // the whole string comes back, and a trailing separator gives "".
        return path.substring(path.lastIndexOf(File.separator) + 1);
    }

    public static boolean getLowEndPhone() {
        final Boolean boolCfgVal = Boolean.valueOf(false);
        final Boolean boolRoVal = Boolean.valueOf(FeatureUtils.
                         getBoolean("MYOS_FEATURE_LOW_END_PHONE",
                                "ro.vendor.feature.myos_feature_low_end_phone", false));
        // ORing with a constant false leaves the flag that FeatureUtils reads from a config key
        // and a property key, with false as the default.
        return (boolCfgVal | boolRoVal);
    }

    /**
     * Resolves a uri to a file path by scheme. Media store content uris are queried for their DATA
     * column, other content uris go through getPathInfoFromFileProviderUri, and file uris give
     * their path; a null uri, a missing scheme or any other scheme gives null.
     */
    public static String convertUriToPath(Uri uri) {
        String path = null;
        if (null == uri) {
            return null;
        }
        final String scheme = uri.getScheme();
        final String authority = uri.getAuthority();
        if (null == scheme) {
            return null;
        } else if (scheme.equals(ContentResolver.SCHEME_CONTENT) && authority != null) {
            if (MediaStore.AUTHORITY.equals(authority)) {
                ContentResolver cr = FileMgrAppImpl.getApplication().getAndroidContext().getContentResolver();
                Cursor cursor = null;
                try {
                    // Only the first row's DATA value is used; a query failure or an empty cursor
                    // leaves the path null, and the cursor is closed in finally.
                    cursor = cr.query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
                    if (cursor != null && cursor.moveToNext()) {
                        path = cursor.getString(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (null != cursor) {
                        cursor.close();
                    }
                }
                return path;
            } else {
                return getPathInfoFromFileProviderUri(uri);
            }
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        } else {
            return null;
        }
    }

    /**
     * Calls private members of androidx FileProvider by reflection: getPathStrategy(Context,
     * String) builds the path mapping for the uri's authority, and PathStrategy.getFileForUri
     * turns the uri into a File. A non-content uri, any exception from the reflection or lookup,
     * or a non-File result gives null.
     */
    public static String getPathInfoFromFileProviderUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        final String scheme = uri.getScheme();
        if (scheme == null || !scheme.equals(ContentResolver.SCHEME_CONTENT)) {
            return null;
        }
        try {
            Class<?> fileProvider = FileProvider.class;
            Method getPathStrategy = fileProvider.getDeclaredMethod("getPathStrategy",
                    Context.class, String.class);
            getPathStrategy.setAccessible(true);
            // The receiver is null because getPathStrategy is static.
            Object provider = getPathStrategy.invoke(null,
                    FileMgrAppImpl.getApplication().getAndroidContext(), uri.getAuthority());

            // "$PathStrategy" is the binary name of the nested type, which is the form
            // Class.forName needs.
            Class<?> pathStrategy = Class.forName(fileProvider.getName() + "$PathStrategy");
            Method getFileForUri = pathStrategy.getDeclaredMethod("getFileForUri", Uri.class);
            getFileForUri.setAccessible(true);
            Object tmpFile = getFileForUri.invoke(provider, uri);
            if (tmpFile instanceof File) {
                return ((File) tmpFile).getAbsolutePath();
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean getDestroyFileFeature() {
        // Returns true unconditionally.
        return true;
    }

    public static boolean isSupportZTETheme() {
        // Returns true unconditionally.
        return true;
    }

    public static boolean getRedMagicShareFeature() {
        boolean cfgFeatureRedMagicShare = false;
        // The flag is read through FeatureUtils with a config key and a property key, and is false
        // by default.
        boolean roFeatureRedMagicShare = FeatureUtils.getBoolean("ZTE_FEATURE_RED_MAGIC_SHARE",
                "ro.vendor.feature.zte_feature_red_magic_share", cfgFeatureRedMagicShare);
        return roFeatureRedMagicShare;
    }

    public static boolean getNubiaShareFeature() {
        boolean cfgFeatureNubiaShare = false;
        // The flag is read through FeatureUtils with a config key and a property key, and is false
        // by default.
        boolean roFeatureNubiaShare = FeatureUtils.getBoolean("ZTE_FEATURE_NUBIA_SHARE",
                "ro.vendor.feature.zte_feature_nubia_share", cfgFeatureNubiaShare);
        return roFeatureNubiaShare;
    }

    public static boolean isSingleSystem() {
        final Boolean boolCfgVal = Boolean.valueOf(false);
        final Boolean boolRoVal = Boolean.valueOf(FeatureUtils.
                getBoolean("ZTE_FEATURE_ZMP_SINGSYS",
                        "ro.vendor.feature.zte_feature_zmp_singsys", false));
        // ORing with a constant false leaves the FeatureUtils flag, whose default is false.
        return (boolCfgVal | boolRoVal);
    }

    public static boolean isCTA() {
        // The flag is read through FeatureUtils with a config key and a property key, and is false
        // by default.
        final boolean featureCTASupport = FeatureUtils.
                getBoolean("ZTE_FEATURE_CTA_SUPPORT", "ro.vendor.feature.zte_feature_cta_support",
                        false);
        return featureCTASupport;
    }

    public static boolean isVoiceCapable() {
        TelephonyManager tm = (TelephonyManager) FileMgrAppImpl.getApplication().getAndroidContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        boolean voiceCapable = false;
        // A null TelephonyManager gives false; otherwise the platform's voice capability is
        // returned and logged.
        if (tm != null) {
            voiceCapable = tm.isVoiceCapable();
        }
        Log.d(TAG, "isVoiceCapable = " + voiceCapable);
        return voiceCapable;
    }
}
