/*
 * Finds the download folders of known apps on internal storage and on a mounted SD card, then
 * counts or lists the files inside them. Two index-aligned tables drive this: entry i of the
 * package-name table owns the sub-directory group at entry i of the directory table. Indices
 * returned by getDownloadList can therefore be passed back to getDownloadSubPaths,
 * getDownloadFiles and getDownloadPackageNames. Paths are built by appending each sub-directory to
 * the phone and SD roots from StorageDevice. The recursive walks skip names starting with a dot.
 * Several methods read string resources through the application object, picked by share feature
 * flags.
 */
package zte.com.cn.filer.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.R;
import zte.com.cn.filer.StorageDevice;

public class DownloadUtils {
    private static final String TAG = "DownloadUtils";
    /**
     * Static initialisation calls getCloudPackageName, which reads a resource through the
     * application object, so that object must already be available when this class is first
     * touched. The resource value becomes the last entry, paired with the last sub-directory
     * group.
     */
    private static final String[] DOWNLOAD_PACKAGE_NAMES = {
            "com.android.bluetooth",
            "com.android.providers.downloads.ui",
            "cuuca.sendfiles.Activity",
            "com.android.nfc",
            "com.UCMobile",
            "com.tencent.mtt",
            "com.ss.android.article.news",
            "com.baidu.searchbox",
            "com.qihoo.browser",
            "com.sina.weibo",
            "com.immomo.momo",
            "zte.com.market",
            "com.quark.browser",
            "com.dewmobile.kuaiya",
            "com.lenovo.anyshare",
            "com.tencent.androidqqmail",

            "com.tencent.qqmusic",
            "com.kugou.android",
            "com.netease.cloudmusic",
            "cn.kuwo.player",
            "fm.xiami.main",
            "cmccwm.mobilemusic",

            "com.baidu.netdisk",

            getCloudPackageName()
    };

    // Sub directories of each app, in the same order as DOWNLOAD_PACKAGE_NAMES
    private static final String[][] DOWNLOAD_SUB_DIRS = {
            {
                    "/bluetooth",
            },
            {
                    "/Download",
            },
            {
                    "/WeShare/trans",
                    "/WeShare/backup",
            },
            {"/beam"},
            {
                    "/UCDownloads",
            },
            //com.tencent.mtt 腾讯浏览器
            {
                    "/QQBrowser/图片收藏",
                    "/QQBrowser/视频",
                    "/QQBrowser/音乐",
                    "/QQBrowser/安装包",
                    "/QQBrowser/文档",
                    "/QQBrowser/其他",
            },

            //com.ss.android.article.news      今日头条
            {
                    "/news_article",
            },

            //com.baidu.searchbox      百度
            {
                    "/baidu/searchbox/downloads"
            },

            //com.qihoo.browser      360浏览器
            {
                    "/360browser/download"
            },

            //com.sina.weibo       新浪微博
            {
                    "/sina/weibo/download/",
                    "/sina/weibo/weibo/",
                    "/sina/weibo/storage/photoalbum_save/weibo"
            },

            //com.immomo.momo      陌陌
            {
                    "/immomo/MOMO"

            },

            //zte.com.market        应用商场
            {
                    "/zte.com.market.datas"
            },

            //Quark      夸克浏览器
            {
                    "/Quark/Download"
            },
            //zapya
            {
                    "/zapya/app",
                    "/zapya/music",
                    "/zapya/photo",
                    "/zapya/video"
            },

            //qiezi
            {
                    "/qiezi/apps",
                    "/qiezi/audios",
                    "/qiezi/contacts",
                    "/qiezi/files",
                    "/qiezi/pictures",
                    "/qiezi/videos"
            },

            //com.tencent.androidqqmail QQ邮箱
            {
                    "/download/qqmail",
            },

            //QQ音乐
            {
                    "/qqmusic/song",
            },
             //酷狗音乐
            {
                    "/kgmusic/download",
            },
             //网易云音乐
            {
                    "/netease/cloudmusic/Music",
            },
             //酷我音乐
            {
                    "/kuwomusic/music",
            },
             //虾米音乐
            {
                    "/xiami/audios",
            },
             //咪咕音乐
            {
                    "/12530/download",
            },
            //百度网盘
            {
                    "/BaiduNetdisk",
            },
            {
                    "/" + getCloudDownLoadFolderName(),
            },
    };
    /**
     * Paths relative to a storage root, kept outside the index-aligned tables, so the index-based
     * methods do not include them. They fit the String[] overloads such as getDownloadSubPaths and
     * getDownloadFiles.
     */
    public static final String[] WE_CHAT_SUB_DIRS = {
            //WE_CHAT
            "/Tencent/MicroMsg/WeiXin/",
            "/Tencent/MicroMsg/Download/",
            "/Pictures/WeiXin/",
            "/Download/WeiXin",
            "/Pictures/WeChat/",
            "/Download/WeChat"
    };

    public static final String[] QQ_SUB_DIRS = {
            //QQ
            "/Tencent/QQ_Images",
            "/Tencent/QQfile_recv",
            "/Pictures/QQ"
    };

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance, and
     * the lock is taken only while it is still null.
     */
    private static volatile DownloadUtils mInstance = null;

    public static DownloadUtils getInstance() {
        if (mInstance == null) {
            synchronized (DownloadUtils.class) {
                if (mInstance == null) {
                    mInstance = new DownloadUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns table indices, in table order, of apps that are installed and have at least one
     * non-empty download folder on either root. If only com.android.bluetooth at index 0 has
     * files, the result is [0].
     */
    public ArrayList<Integer> getDownloadList(Context context) {
        ArrayList<Integer> dataList = new ArrayList<Integer>();
        for (int i = 0; i < DOWNLOAD_SUB_DIRS.length; i++) {
            final String[] subDirs = DOWNLOAD_SUB_DIRS[i];
            boolean isExist = checkAppExists(context, DOWNLOAD_PACKAGE_NAMES[i]);
            if (isExist) {
                ArrayList<String> subPaths = getDownloadSubPaths(context, subDirs);
                if (subPaths != null && subPaths.size() > 0) {
                    dataList.add(i);
                }
            }
        }
        return dataList;
    }

    /**
     * Each sub-directory is tried under the phone root and then, when an SD path exists and is
     * mounted, under the SD root. A path is kept only if it lists at least one entry. With phone
     * root P and a mounted SD root S, {"/beam"} can give [P/beam, S/beam]. The context argument is
     * not read.
     */
    public ArrayList<String> getDownloadSubPaths(Context context, String[] subDirs) {
        ArrayList<String> subPaths = new ArrayList<>();
        for (int j = 0; j < subDirs.length; j++) {
            String subDir = subDirs[j];
            String path = StorageDevice.getPhonePath() + subDir;
            File webFile = new File(path);
            if (isShow(webFile)) {
                subPaths.add(path);
            }
            String sdPath = StorageDevice.getSDPath();
            if (sdPath != null && StorageDevice.isMounted(sdPath)) {
                path = sdPath + subDir;
                webFile = new File(path);
                if (isShow(webFile)) {
                    subPaths.add(path);
                }
            }
        }
        return subPaths;
    }

    /**
     * Same walk as the String[] overload, but it keeps any path that exists, even an empty
     * directory. It can therefore return paths that getDownloadList does not count. type must be a
     * valid table index.
     */
    public ArrayList<String> getDownloadSubPaths(Context context, int type) {
        final String[] subDirs = DOWNLOAD_SUB_DIRS[type];
        ArrayList<String> subPaths = new ArrayList<String>();
        for (int j = 0; j < subDirs.length; j++) {
            String subDir = subDirs[j];
            String path = StorageDevice.getPhonePath() + subDir;
            File webFile = new File(path);
            if (webFile.exists()) {
                subPaths.add(path);
            }
            String sdPath = StorageDevice.getSDPath();
            if (sdPath != null && StorageDevice.isMounted(sdPath)) {
                path = sdPath + subDir;
                webFile = new File(path);
                if (webFile.exists()) {
                    subPaths.add(path);
                }
            }
        }
        return subPaths;
    }

    /**
     * index must lie within the package-name table; values from getDownloadList do.
     */
    public String getDownloadPackageNames(int index) {
        return DOWNLOAD_PACKAGE_NAMES[index];
    }

    /**
     * False for an empty directory, and also for a missing path or a regular file, because
     * listFiles returns null for those.
     */
    private boolean isShow(File file) {
        File[] allFiles = file.listFiles();
        if (allFiles == null || allFiles.length == 0) {
            return false;
        }
        return true;
    }

    /**
     * Flattens the paths of every installed app's non-empty folders into one list, in table order.
     */
    public ArrayList<String> getDownloadPaths(Context context) {
        ArrayList<String> dataList = new ArrayList<String>();
        for (int i = 0; i < DOWNLOAD_SUB_DIRS.length; i++) {
            final String[] subDirs = DOWNLOAD_SUB_DIRS[i];
            boolean isExist = checkAppExists(context, DOWNLOAD_PACKAGE_NAMES[i]);
            if (isExist) {
                ArrayList<String> subPaths = getDownloadSubPaths(context, subDirs);
                if (subPaths != null && subPaths.size() > 0) {
                    dataList.addAll(subPaths);
                }
            }
        }
        return dataList;
    }

    /**
     * Counts visible files under all download paths, threading the running count through
     * getDownloadSubTotal as an accumulator.
     */
    public int getDownloadTotal(Context context) {
        int size = 0;
        ArrayList<String> dataList = getDownloadPaths(context);
        for (int i = 0; i < dataList.size(); i++) {
            size = getDownloadSubTotal(dataList.get(i), size);
        }
        return size;
    }

    public int getDownloadTotal(Context context, String[] subDirs) {
        int size = 0;
        ArrayList<String> dataList = getDownloadSubPaths(context, subDirs);
        for (int i = 0; i < dataList.size(); i++) {
            size = getDownloadSubTotal(dataList.get(i), size);
        }
        return size;
    }

    /**
     * Adds to size the number of non-directory entries under path, recursing into sub-directories.
     * It skips any name starting with a dot, including whole hidden directories. A folder holding
     * a.jpg, .nomedia and sub/b.mp3, called with size 5, returns 7. A null, missing or unlistable
     * path returns size unchanged.
     */
    public int getDownloadSubTotal(String path, int size) {
        if (path == null) {
            return size;
        }
        File file = new File(path);
        if (!file.exists()) {
            return size;
        }
        File[] allFiles = file.listFiles();
        if (allFiles == null) {
            return size;
        }
        for (File childFile : allFiles) {
            if (childFile.getName().startsWith(".")) {
                continue;
            }
            if (childFile.isDirectory()) {
                size = getDownloadSubTotal(childFile.getAbsolutePath(), size);
            } else {
                size += 1;
            }
        }
        return size;
    }

    /**
     * A negative type means all download paths; otherwise type selects one table group and must be
     * below the table length.
     */
    public ArrayList<String> getDownloadFiles(Context context, int type, String fileType) {
        ArrayList<String> filePaths = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        if (type < 0) {
            paths = getDownloadPaths(context);
        } else {
            paths = getDownloadSubPaths(context, DOWNLOAD_SUB_DIRS[type]);
        }
        for (int i = 0; i < paths.size(); i++) {
            getAllFilePaths(paths.get(i), filePaths, fileType);
        }
        return filePaths;
    }

    /**
     * GET_UNINSTALLED_PACKAGES also finds packages that were uninstalled with their data kept. An
     * empty name counts as absent.
     */
    private boolean checkAppExists(Context context, String strPackageName) {
        if (TextUtils.isEmpty(strPackageName)) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        try {
            pm.getApplicationInfo(strPackageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Maps a folder path back to its owning package. The phone root is stripped when it is
     * non-empty and a prefix; otherwise the SD root is stripped. The remainder must equal a table
     * sub-directory exactly. With phone root P, P/beam leaves "/beam" and returns com.android.nfc,
     * while P/beam/x returns null. replace removes every occurrence of the root, not just the
     * prefix. path must not be null.
     */
    public String getPackageName(String path) {
        String phonePath = StorageDevice.getPhonePath();
        String sdPath = StorageDevice.getSDPath();
        if (!TextUtils.isEmpty(phonePath) && path.startsWith(phonePath)) {
            path = path.replace(phonePath, "");
        } else if (sdPath != null && path.startsWith(sdPath)) {
            path = path.replace(sdPath, "");
        }
        for (int i = 0; i < DOWNLOAD_SUB_DIRS.length; i++) {
            final String[] subDirs = DOWNLOAD_SUB_DIRS[i];
            for (int j = 0; j < subDirs.length; j++) {
                String str = subDirs[j];
                if (path.equals(str)) {
                    return DOWNLOAD_PACKAGE_NAMES[i];
                }
            }
        }
        return null;
    }

    public ArrayList<String> getDownloadFiles(Context context, String[] subDirs, String fileType) {
        ArrayList<String> filePaths = new ArrayList<>();
        ArrayList<String> paths = getDownloadSubPaths(context, subDirs);
        for (int i = 0; i < paths.size(); i++) {
            getAllFilePaths(paths.get(i), filePaths, fileType);
        }
        Log.d(TAG, "files.size = " + filePaths.size());
        return filePaths;
    }

    /**
     * Appends matching paths to list in listing order and returns that same list. fileType is
     * matched as a substring of the lower-cased name, so it must be lower case: ".pdf" matches
     * Report.PDF and also a.pdf.bak. A null or empty fileType accepts every visible file.
     */
    private ArrayList<String> getAllFilePaths(String filePath, ArrayList<String> list, String fileType) {
        File directory = new File(filePath);
        Log.d(TAG, "getAllFilePaths filePath = " + filePath);
        if (!directory.exists()) {
            return list;
        }
        File[] files = directory.listFiles();
        if (files == null) {
            return list;
        }
        Log.d(TAG, "files.length = " + files.length);
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                getAllFilePaths(file.getAbsolutePath(), list, fileType);
            } else {
                if (!TextUtils.isEmpty(fileType)) {
                    if (file.getName().toLowerCase().contains(fileType)) {
                        list.add(file.getAbsolutePath());
                    }
                } else {
                    list.add(file.getAbsolutePath());
                }
            }
        }
        return list;
    }

    /**
     * Returns a one-element array holding a share-path string resource, picked by the first
     * feature flag that is set, with a default when neither flag is set.
     */
    public String[] getZTESharePath() {
        String[] path = new String[1];
        if (FileUtils.getRedMagicShareFeature()) {
            path[0] = FileMgrAppImpl.getApplication().getAndroidContext().getString(R.string.redmagic_share_path);
        } else if(FileUtils.getNubiaShareFeature()) {
            path[0] = FileMgrAppImpl.getApplication().getAndroidContext().getString(R.string.nubia_share_path);
        } else {
            path[0] = FileMgrAppImpl.getApplication().getAndroidContext().getString(R.string.zte_share_path);
        }
        return path;
    }

    /**
     * Uses the same flag order as the share path, so name and path stay paired.
     */
    public String getZTEShareName() {
        String name = "";
        if (FileUtils.getRedMagicShareFeature()) {
            name = FileMgrAppImpl.getApplication().getAndroidContext().getString(R.string.redmagic_share);
        } else if(FileUtils.getNubiaShareFeature()) {
            name = FileMgrAppImpl.getApplication().getAndroidContext().getString(R.string.nubia_share);
        } else {
            name = FileMgrAppImpl.getApplication().getAndroidContext().getString(R.string.zte_share);
        }
        return name;
    }

    /**
     * Either flag selects the same alternate resource. The result is read once at class
     * initialisation and becomes the last sub-directory group.
     */
    public static  String getCloudDownLoadFolderName() {
        String name = "";
        if (FileUtils.getRedMagicShareFeature() || FileUtils.getNubiaShareFeature()) {
            name = FileMgrAppImpl.getApplication().getAndroidContext().getString(R.string.nubia_cloud_download_folder_name);
        } else {
            name = FileMgrAppImpl.getApplication().getAndroidContext().getString(R.string.zte_cloud_download_folder_name);
        }
        return name;
    }
    public static String getCloudPackageName() {
        String name = "";
        name = FileMgrAppImpl.getApplication().getAndroidContext().getString(R.string.cloud_package_name);
        return name;
    }
    public static String getCloudDiskName() {
        String name = "";
        if (FileUtils.getNubiaShareFeature() || FileUtils.getRedMagicShareFeature()) {
            name = FileMgrAppImpl.getApplication().getAndroidContext().getString(R.string.nubia_cloud_disk_name);
        } else {
            name = FileMgrAppImpl.getApplication().getAndroidContext().getString(R.string.zte_cloud_disk_name);
        }
        return name;
    }

}
