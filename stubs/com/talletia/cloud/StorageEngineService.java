/*
 * Replaces: the storage engine service of the vendor cloud app (package com.talletia.cloud, found
 * by action nubia.cloud.action.StorageManager, bound with nubia.cloud.action.ALiPCSEngine). This
 * stand-in keeps the "cloud" in a local folder of the device (files/cloud, the recycle bin in
 * files/cloud_recyclebin) and answers through the same IStorageEngine binder. The account is a
 * plain sign-in stand-in: one signed-in user, made on first use.
 */
package com.talletia.cloud;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.webkit.MimeTypeMap;

import cn.dradaria.cloud.storage.common.IFileTaskCallback;
import cn.dradaria.cloud.storage.common.IStorageEngine;
import cn.dradaria.cloud.storage.common.IStorageEngineCallback;
import cn.dradaria.cloud.storage.common.MediaType;
import cn.dradaria.cloud.storage.common.account.AuthReq;
import cn.dradaria.cloud.storage.common.account.PCSAccountInfo;
import cn.dradaria.cloud.storage.common.bean.FileInfo;
import cn.dradaria.cloud.storage.common.bean.FileInfoRes;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.bean.FromToInfo;
import cn.dradaria.cloud.storage.common.bean.FromToRes;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.storage.common.bean.MetaRes;
import cn.dradaria.cloud.storage.common.bean.RecyclebinFileInfo;
import cn.dradaria.cloud.storage.common.bean.RecyclebinListInfoRes;
import cn.dradaria.cloud.storage.common.bean.SimpleRes;
import cn.dradaria.cloud.storage.common.bean.ThumbnailRes;
import cn.dradaria.cloud.storage.common.bean.UserInfoRes;
import cn.dradaria.cloud.storage.common.utils.FileUtil;
import cn.dradaria.cloud.storage.common.utils.ImageLoaderUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StorageEngineService extends Service {
    private static final String TAG = "StorageEngineService";

    public static final String ROOT = "/apps/nubia_cloud";
    public static final int ERROR_NOT_FOUND = -1001;
    public static final int ERROR_FILE_EXISTS = -1002;
    public static final int ERROR_IO = -1003;
    public static final int ERROR_UNSUPPORTED = -1004;
    public static final int ERROR_BAD_PATH = -1005;
    /** The app's code for "not enough space" (UploadFileBaseUseCase). */
    public static final int ERROR_NO_SPACE = -2011;

    private File mCloudDir;
    private File mBinDir;
    /** Every request runs here in order, as a remote service answers apart from its caller. */
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    private final List<FileTransferTask> mTasks = Collections.synchronizedList(new ArrayList<FileTransferTask>());

    @Override
    public void onCreate() {
        super.onCreate();
        mCloudDir = new File(getFilesDir(), "cloud");
        mBinDir = new File(getFilesDir(), "cloud_recyclebin");
        new File(mCloudDir, ROOT).mkdirs();
        mBinDir.mkdirs();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind " + intent);
        return mBinder;
    }

    @Override
    public void onDestroy() {
        mWorker.shutdown();
        super.onDestroy();
    }

    /** A failed request: carries the code and message for onException. */
    private static class CloudException extends Exception {
        final int code;

        CloudException(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private interface Job {
        void run() throws Exception;
    }

    /** Runs the job on the worker; a CloudException or IOException goes to cb.onException. */
    private void post(final IStorageEngineCallback cb, final Job job) {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    job.run();
                } catch (CloudException e) {
                    answerError(cb, e.code, e.getMessage());
                } catch (Exception e) {
                    Log.d(TAG, "request failed", e);
                    answerError(cb, ERROR_IO, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    private static void answerError(IStorageEngineCallback cb, int code, String msg) {
        try {
            if (cb != null) {
                cb.onException(code, msg);
            }
        } catch (RemoteException e) {
            Log.d(TAG, "caller gone", e);
        }
    }

    private void unsupported(IStorageEngineCallback cb) {
        answerError(cb, ERROR_UNSUPPORTED, "not supported by the local storage service");
    }

    /** The local file of a cloud path; the path must lie under ROOT. */
    File local(String cloudPath) throws CloudException {
        String path = cloudPath == null ? null : FileUtil.genPath(cloudPath);
        if (path == null || !(path.equals(ROOT) || path.startsWith(ROOT + "/"))
                || path.contains("/../") || path.endsWith("/..")) {
            throw new CloudException(ERROR_BAD_PATH, "bad cloud path: " + cloudPath);
        }
        return new File(mCloudDir, path);
    }

    private File existing(String cloudPath) throws CloudException {
        File file = local(cloudPath);
        if (!file.exists()) {
            throw new CloudException(ERROR_NOT_FOUND, "no such file: " + cloudPath);
        }
        return file;
    }

    private String cloudPath(File file) {
        return file.getAbsolutePath().substring(mCloudDir.getAbsolutePath().length());
    }

    private static MediaType mediaType(String name) {
        int dot = name.lastIndexOf('.');
        String mime = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        if (mime == null) {
            return MediaType.UNKNOWN;
        } else if (mime.startsWith("image/")) {
            return MediaType.IMAGE;
        } else if (mime.startsWith("video/")) {
            return MediaType.VIDEO;
        } else if (mime.startsWith("audio/")) {
            return MediaType.AUDIO;
        }
        return MediaType.UNKNOWN;
    }

    private static <T extends FileInfo> T fill(T info, File file, String path) {
        info.path = path;
        info.displayName = FileUtil.getName(path);
        info.isDir = file.isDirectory();
        info.size = info.isDir ? 0 : file.length();
        info.mTime = file.lastModified() / 1000;
        info.cTime = info.mTime;
        info.mediaType = info.isDir ? MediaType.UNKNOWN : mediaType(info.displayName);
        if (info.isDir) {
            File[] children = file.listFiles();
            for (int i = 0; children != null && i < children.length && !info.hasSubFolder; i++) {
                info.hasSubFolder = children[i].isDirectory();
            }
        }
        return info;
    }

    private FileInfo info(File file) {
        return fill(new FileInfo(), file, cloudPath(file));
    }

    /** One page of a folder: folders first, then by name; marker is the offset of the page. */
    private ListInfoRes list(String path, String order, String marker, int limit) throws CloudException {
        File dir = existing(path);
        if (!dir.isDirectory()) {
            throw new CloudException(ERROR_NOT_FOUND, "not a folder: " + path);
        }
        File[] files = dir.listFiles();
        final boolean desc = "desc".equalsIgnoreCase(order);
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                int byName = a.getName().compareToIgnoreCase(b.getName());
                return desc ? -byName : byName;
            }
        });
        int start = offset(marker);
        int end = limit > 0 ? Math.min(files.length, start + limit) : files.length;
        ListInfoRes res = new ListInfoRes(0, null);
        for (int i = start; i < end; i++) {
            res.list.add(info(files[i]));
        }
        res.nextMarker = end < files.length ? String.valueOf(end) : null;
        return res;
    }

    private static int offset(String marker) throws CloudException {
        if (marker == null || marker.isEmpty()) {
            return 0;
        }
        try {
            return Math.max(0, Integer.parseInt(marker));
        } catch (NumberFormatException e) {
            throw new CloudException(ERROR_BAD_PATH, "bad marker: " + marker);
        }
    }

    private static void copy(File from, File to, FileTransferTask task, IFileTaskCallback ftc)
            throws IOException, RemoteException {
        long total = from.length();
        long interval = ftc != null ? ftc.progressInterval() : 0;
        long lastReport = System.currentTimeMillis();
        long done = 0;
        to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                task.setCurrentSize(done);
                if (interval > 0 && System.currentTimeMillis() - lastReport >= interval) {
                    lastReport = System.currentTimeMillis();
                    status(ftc, FileTransferTask.STATE_TASK_RUNNING, done, total, task);
                }
            }
        }
    }

    private static void copyTree(File from, File to) throws IOException, RemoteException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (File child : from.listFiles()) {
                copyTree(child, new File(to, child.getName()));
            }
        } else {
            copy(from, to, new FileTransferTask(from.getPath(), to.getPath(), false,
                    FileTransferTask.UpDownloadPolicy.OTHER, FileTransferTask.TYPE_TASK_UPLOAD), null);
        }
    }

    static boolean deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        return file.delete();
    }

    private static void status(IFileTaskCallback ftc, int status, long progress, long total,
            FileTransferTask task) throws RemoteException {
        task.setStatusTaskCode(status);
        if (ftc != null) {
            ftc.onFileTaskStatus(status, progress, total, task);
        }
    }

    /** The target of a transfer under its policy: only OVERWRITE replaces a file that is there. */
    private static File target(File wanted, FileTransferTask task) {
        if (!wanted.exists() || task.uPolicy == FileTransferTask.UpDownloadPolicy.OVERWRITE) {
            return wanted;
        }
        File renamed = new File(FileUtil.autoRenamePath(wanted.getPath(), 1));
        task.renameTarget(task.getTarget().substring(0, task.getTarget().length() - wanted.getName().length())
                + renamed.getName());
        return renamed;
    }

    /** Copies each task in turn: RUNNING, then DONE with the final target, or onException. */
    private void transfer(final List<FileTransferTask> tasks, final IFileTaskCallback ftc, final boolean upload) {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                for (FileTransferTask task : tasks) {
                    mTasks.add(task);
                    try {
                        File from = upload ? new File(task.getSource()) : existing(task.getSource());
                        if (!from.isFile()) {
                            throw new CloudException(ERROR_NOT_FOUND, "no such file: " + task.getSource());
                        }
                        File wanted = upload ? local(task.getTarget()) : new File(task.getTarget());
                        task.setTotalSize(from.length());
                        File parent = wanted.getParentFile();
                        parent.mkdirs();
                        if (parent.getUsableSpace() < from.length()) {
                            status(ftc, ERROR_NO_SPACE, 0, from.length(), task);
                            continue;
                        }
                        File to = target(wanted, task);
                        status(ftc, FileTransferTask.STATE_TASK_RUNNING, 0, from.length(), task);
                        copy(from, to, task, ftc);
                        status(ftc, FileTransferTask.STATE_TASK_DONE, from.length(), from.length(), task);
                    } catch (Exception e) {
                        Log.d(TAG, "transfer failed " + task, e);
                        task.setStatusTaskCode(FileTransferTask.STATE_TASK_FAILED);
                        try {
                            if (ftc != null) {
                                ftc.onException(e instanceof CloudException ? ((CloudException) e).code : ERROR_IO,
                                        String.valueOf(e.getMessage()));
                            }
                        } catch (RemoteException re) {
                            Log.d(TAG, "caller gone", re);
                        }
                    }
                }
            }
        });
    }

    /** Renames or moves each item; the first failure is answered with onException. */
    private void moveAll(final List<FromToInfo> items, final IStorageEngineCallback cb, final boolean rename,
            final boolean keepSource) {
        post(cb, new Job() {
            @Override
            public void run() throws Exception {
                FromToRes res = new FromToRes(0, null);
                CloudException failure = null;
                for (FromToInfo item : items) {
                    FromToInfo result = new FromToInfo(item.getSource(), item.getTarget(), 0, null);
                    try {
                        File from = existing(item.getSource());
                        String target = rename ? FileUtil.getParent(item.getSource()) + "/" + item.getTarget()
                                : item.getTarget();
                        if (rename && (item.getTarget() == null || item.getTarget().contains("/"))) {
                            throw new CloudException(ERROR_BAD_PATH, "bad name: " + item.getTarget());
                        }
                        File to = local(target);
                        if (to.exists()) {
                            throw new CloudException(ERROR_FILE_EXISTS, "file exists: " + target);
                        }
                        if ((to.getPath() + "/").startsWith(from.getPath() + "/")) {
                            throw new CloudException(ERROR_BAD_PATH, "target inside source: " + target);
                        }
                        to.getParentFile().mkdirs();
                        if (keepSource) {
                            copyTree(from, to);
                        } else if (!from.renameTo(to)) {
                            throw new CloudException(ERROR_IO, "can't move " + item.getSource());
                        }
                    } catch (CloudException e) {
                        result = new FromToInfo(item.getSource(), item.getTarget(), e.code, e.getMessage());
                        failure = failure != null ? failure : e;
                    }
                    res.list.add(result);
                }
                if (failure != null) {
                    throw failure;
                } else if (keepSource) {
                    cb.onCopyFiles(res);
                } else if (rename) {
                    cb.onRenameFiles(res);
                } else {
                    cb.onMoveFiles(res);
                }
            }
        });
    }

    private File binData(String fsId) throws CloudException {
        if (fsId == null || fsId.contains("/") || fsId.contains("..")
                || !new File(mBinDir, fsId + ".properties").isFile()) {
            throw new CloudException(ERROR_NOT_FOUND, "not in the recycle bin: " + fsId);
        }
        return new File(mBinDir, fsId);
    }

    private static Properties binInfo(File data) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(data.getPath() + ".properties")) {
            properties.load(in);
        }
        return properties;
    }

    private List<RecyclebinFileInfo> binList() throws IOException {
        List<RecyclebinFileInfo> list = new ArrayList<RecyclebinFileInfo>();
        File[] files = mBinDir.listFiles();
        for (File file : files != null ? files : new File[0]) {
            if (!file.getName().endsWith(".properties")) {
                continue;
            }
            String fsId = file.getName().substring(0, file.getName().length() - ".properties".length());
            File data = new File(mBinDir, fsId);
            Properties properties = binInfo(data);
            RecyclebinFileInfo info = fill(new RecyclebinFileInfo(), data, properties.getProperty("path"));
            info.fsId = fsId;
            info.trashTime = Long.parseLong(properties.getProperty("trashTime"));
            list.add(info);
        }
        Collections.sort(list, new Comparator<RecyclebinFileInfo>() {
            @Override
            public int compare(RecyclebinFileInfo a, RecyclebinFileInfo b) {
                return Long.compare(b.trashTime, a.trashTime);
            }
        });
        return list;
    }

    private SharedPreferences account() {
        SharedPreferences prefs = getSharedPreferences("cloud_account", MODE_PRIVATE);
        if (!prefs.contains("userId")) {
            prefs.edit().putString("userId", UUID.randomUUID().toString())
                    .putLong("createdAt", System.currentTimeMillis() / 1000).commit();
        }
        return prefs;
    }

    private final IStorageEngine.Stub mBinder = new IStorageEngine.Stub() {

        @Override
        public void loginPCS(AuthReq authReq, final IStorageEngineCallback callback) {
            post(callback, new Job() {
                @Override
                public void run() throws Exception {
                    callback.onLogin(new PCSAccountInfo(0, account().getString("userId", null)));
                }
            });
        }

        @Override
        public void getUserInfo(final IStorageEngineCallback callback) {
            post(callback, new Job() {
                @Override
                public void run() throws Exception {
                    SharedPreferences prefs = account();
                    callback.onGetUserInfo(new UserInfoRes(0, null, prefs.getString("userId", null),
                            prefs.getLong("createdAt", 0)));
                }
            });
        }

        @Override
        public int getStorageEngineVersion() {
            return 1;
        }

        @Override
        public void makeDir(final String path, final IStorageEngineCallback callback) {
            post(callback, new Job() {
                @Override
                public void run() throws Exception {
                    File dir = local(path);
                    if (dir.exists()) {
                        throw new CloudException(ERROR_FILE_EXISTS, "file exists: " + path);
                    }
                    if (!dir.mkdirs()) {
                        throw new CloudException(ERROR_IO, "can't make " + path);
                    }
                    FileInfoRes res = new FileInfoRes(0, null);
                    res.commonFileInfo = info(dir);
                    callback.onMakeDir(res);
                }
            });
        }

        @Override
        public void getFileMeta(final String file, boolean showDirSize, final IStorageEngineCallback callback) {
            post(callback, new Job() {
                @Override
                public void run() throws Exception {
                    MetaRes res = new MetaRes(0, null);
                    res.commonFileInfo = info(existing(file));
                    res.type = res.commonFileInfo.mediaType;
                    callback.onGetFileMeta(res);
                }
            });
        }

        @Override
        public void getFileList(String path, String sortBy, String order, IStorageEngineCallback callback) {
            getFileListByPage(path, sortBy, order, null, 0, callback);
        }

        @Override
        public void getFileListByPage(final String path, String sortBy, final String order, final String marker,
                final int limit, final IStorageEngineCallback callback) {
            post(callback, new Job() {
                @Override
                public void run() throws Exception {
                    callback.onGetFileList(list(path, order, marker, limit));
                }
            });
        }

        @Override
        public void queryRemoteFileList(String path, String sortBy, String order, IStorageEngineCallback callback) {
            getFileListByPage(path, sortBy, order, null, 0, callback);
        }

        @Override
        public void queryRemoteFileListByPage(String path, String sortBy, String order, String marker, int limit,
                IStorageEngineCallback callback) {
            getFileListByPage(path, sortBy, order, marker, limit, callback);
        }

        @Override
        public void moveFiles(List<FromToInfo> listFromTo, IStorageEngineCallback callback) {
            moveAll(listFromTo, callback, false, false);
        }

        @Override
        public void renameFiles(List<FromToInfo> listFromTo, IStorageEngineCallback callback) {
            moveAll(listFromTo, callback, true, false);
        }

        @Override
        public void copyFiles(List<FromToInfo> listFromTo, IStorageEngineCallback callback) {
            moveAll(listFromTo, callback, false, true);
        }

        @Override
        public void deleteFiles(final List<String> files, final IStorageEngineCallback callback) {
            post(callback, new Job() {
                @Override
                public void run() throws Exception {
                    for (String path : files) {
                        if (!deleteTree(existing(path))) {
                            throw new CloudException(ERROR_IO, "can't delete " + path);
                        }
                    }
                    callback.onDeleteFiles(new SimpleRes(0, null));
                }
            });
        }

        @Override
        public void thumbnail(final String path, int quality, final int width, final int height,
                final IStorageEngineCallback callback) {
            post(callback, new Job() {
                @Override
                public void run() throws Exception {
                    File file = existing(path);
                    Bitmap bitmap = mediaType(file.getName()) == MediaType.IMAGE && width > 0 && height > 0
                            ? ImageLoaderUtil.loadFromFd(file.getPath(), width, height) : null;
                    if (bitmap == null) {
                        throw new CloudException(ERROR_UNSUPPORTED, "no thumbnail for " + path);
                    }
                    ThumbnailRes res = new ThumbnailRes(0, null);
                    res.bitmap = bitmap;
                    callback.onThumbnail(res);
                }
            });
        }

        @Override
        public void uploadFile(List<FileTransferTask> fileList, IFileTaskCallback taskCallback) {
            transfer(fileList, taskCallback, true);
        }

        @Override
        public void downloadFile(List<FileTransferTask> fileList, IFileTaskCallback taskCallback) {
            transfer(fileList, taskCallback, false);
        }

        @Override
        public void getFileTaskList(final IStorageEngineCallback callback, IFileTaskCallback taskCallback) {
            post(callback, new Job() {
                @Override
                public void run() throws Exception {
                    synchronized (mTasks) {
                        callback.onGetFileTaskListFinished(new ArrayList<FileTransferTask>(mTasks));
                    }
                }
            });
        }

        @Override
        public void trashFiles(final List<String> files, final IStorageEngineCallback callback) {
            post(callback, new Job() {
                @Override
                public void run() throws Exception {
                    for (String path : files) {
                        File file = existing(path);
                        String fsId = UUID.randomUUID().toString();
                        Properties properties = new Properties();
                        properties.setProperty("path", FileUtil.genPath(path));
                        properties.setProperty("trashTime", String.valueOf(System.currentTimeMillis() / 1000));
                        File data = new File(mBinDir, fsId);
                        try (OutputStream out = new FileOutputStream(data.getPath() + ".properties")) {
                            properties.store(out, null);
                        }
                        if (!file.renameTo(data)) {
                            new File(data.getPath() + ".properties").delete();
                            throw new CloudException(ERROR_IO, "can't move to the recycle bin: " + path);
                        }
                    }
                    callback.onTrashFile(new SimpleRes(0, null));
                }
            });
        }

        @Override
        public void getRecyclebinList(final String marker, final int limit, final IStorageEngineCallback callback) {
            post(callback, new Job() {
                @Override
                public void run() throws Exception {
                    List<RecyclebinFileInfo> all = binList();
                    int start = Math.min(offset(marker), all.size());
                    int end = limit > 0 ? Math.min(all.size(), start + limit) : all.size();
                    RecyclebinListInfoRes res = new RecyclebinListInfoRes(0, null);
                    res.list.addAll(all.subList(start, end));
                    res.nextMarker = end < all.size() ? String.valueOf(end) : null;
                    callback.onGetRecyclebinList(res);
                }
            });
        }

        @Override
        public void restoreFiles(final List<String> fsIds, final IStorageEngineCallback callback) {
            post(callback, new Job() {
                @Override
                public void run() throws Exception {
                    for (String fsId : fsIds) {
                        File data = binData(fsId);
                        File to = local(binInfo(data).getProperty("path"));
                        if (to.exists()) {
                            to = new File(FileUtil.autoRenamePath(to.getPath(), 1));
                        }
                        to.getParentFile().mkdirs();
                        if (!data.renameTo(to)) {
                            throw new CloudException(ERROR_IO, "can't restore " + fsId);
                        }
                        new File(data.getPath() + ".properties").delete();
                    }
                    callback.onRestoreFile(new SimpleRes(0, null));
                }
            });
        }

        @Override
        public void deleteFilesByFiledId(final List<String> fsIds, final IStorageEngineCallback callback) {
            post(callback, new Job() {
                @Override
                public void run() throws Exception {
                    for (String fsId : fsIds) {
                        File data = binData(fsId);
                        deleteTree(data);
                        new File(data.getPath() + ".properties").delete();
                    }
                    callback.onDeleteFiles(new SimpleRes(0, null));
                }
            });
        }

        @Override
        public void clearRecyclebin(final IStorageEngineCallback callback) {
            post(callback, new Job() {
                @Override
                public void run() throws Exception {
                    for (File file : mBinDir.listFiles()) {
                        deleteTree(file);
                    }
                    callback.onClearRecyclebin(new SimpleRes(0, null));
                }
            });
        }

        // Requests that no caller of this device makes: answered as not supported.

        @Override
        public void getQuota(IStorageEngineCallback callback) {
            unsupported(callback);
        }

        @Override
        public void updateQuota(IStorageEngineCallback callback, long size) {
            unsupported(callback);
        }

        @Override
        public void getMediaStreamList(int mediaType, int start, int limit, IStorageEngineCallback callback) {
            unsupported(callback);
        }

        @Override
        public void search(String path, String key, boolean recursive, boolean hasDir,
                IStorageEngineCallback callback) {
            unsupported(callback);
        }

        @Override
        public void diffWithCursor(String cursor, IStorageEngineCallback callback) {
            unsupported(callback);
        }

        @Override
        public void addCloudDownloadTask(String sourceUrl, String serverPath, long rateLimit, long timeout,
                String callbackUrl, IStorageEngineCallback callback) {
            unsupported(callback);
        }

        @Override
        public void getCloudDownloadTaskList(int start, int limit, int asc, boolean needTaskInfo,
                IStorageEngineCallback callback) {
            unsupported(callback);
        }

        @Override
        public void queryCloudDownloadTaskStatus(List<String> taskIdList, IStorageEngineCallback callback) {
            unsupported(callback);
        }

        @Override
        public void queryCloudDownloadTaskProgress(List<String> taskIdList, IStorageEngineCallback callback) {
            unsupported(callback);
        }

        @Override
        public void cancelCloudDownloadTask(String taskId, IStorageEngineCallback callback) {
            unsupported(callback);
        }

        @Override
        public void cloudMatch(FileTransferTask fileInfo, int policy, IStorageEngineCallback callback) {
            unsupported(callback);
        }

        @Override
        public void checkCloudFilesExit(List<String> paths, IStorageEngineCallback callback) {
            unsupported(callback);
        }

        @Override
        public void getFileListExByPage(String path, String type, String by, String order, String marker, int limit,
                IStorageEngineCallback callback) {
            unsupported(callback);
        }

        // Transfers finish inside one request, so there is nothing to pause, restart or remove.

        @Override
        public void pauseTask(FileTransferTask fileTask, IFileTaskCallback taskCallback) throws RemoteException {
            taskUnsupported(taskCallback);
        }

        @Override
        public void restartTask(FileTransferTask fileTask, IFileTaskCallback taskCallback) throws RemoteException {
            taskUnsupported(taskCallback);
        }

        @Override
        public void removeTask(FileTransferTask fileTask, IFileTaskCallback taskCallback) throws RemoteException {
            taskUnsupported(taskCallback);
        }

        @Override
        public void pauseAllTask(int taskType, IFileTaskCallback taskCallback) throws RemoteException {
            taskUnsupported(taskCallback);
        }

        @Override
        public void removeAllTask(int taskType, IFileTaskCallback taskCallback) throws RemoteException {
            taskUnsupported(taskCallback);
        }

        @Override
        public void restartAllTask(int taskType, IFileTaskCallback taskCallback) throws RemoteException {
            taskUnsupported(taskCallback);
        }

        private void taskUnsupported(IFileTaskCallback taskCallback) throws RemoteException {
            if (taskCallback != null) {
                taskCallback.onException(ERROR_UNSUPPORTED, "not supported by the local storage service");
            }
        }
    };
}
