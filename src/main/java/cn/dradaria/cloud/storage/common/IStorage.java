/*
 * Declares the asynchronous operations a cloud storage backend offers: login, user and quota info,
 * listing, search, metadata and thumbnails, folder and file management, the recycle bin, transfer
 * tasks and cloud download tasks. No method returns a result directly; each delivers its outcome
 * through a SimpleListener, and transfer-task calls take a ProgressListener of FileTransferTask
 * for progress reports. close() narrows Closeable.close by declaring no IOException.
 */
package cn.dradaria.cloud.storage.common;

import cn.dradaria.cloud.storage.common.account.AuthReq;
import cn.dradaria.cloud.storage.common.account.PCSAccountInfo;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadListRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadQueryProgressRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadQueryStatusRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadRes;
import cn.dradaria.cloud.storage.common.bean.DiffRes;
import cn.dradaria.cloud.storage.common.bean.FileInfoRes;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.bean.FromToInfo;
import cn.dradaria.cloud.storage.common.bean.FromToRes;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.storage.common.bean.MetaRes;
import cn.dradaria.cloud.storage.common.bean.QuotaRes;
import cn.dradaria.cloud.storage.common.bean.RecyclebinListInfoRes;
import cn.dradaria.cloud.storage.common.bean.SimpleRes;
import cn.dradaria.cloud.storage.common.bean.ThumbnailRes;
import cn.dradaria.cloud.storage.common.bean.UserInfoRes;
import cn.dradaria.cloud.utils.ProgressListener;
import cn.dradaria.cloud.utils.SimpleListener;

import java.io.Closeable;
import java.util.List;

public interface IStorage extends Closeable{
    /**
     * A key name and three type values; this interface declares them, but none of its method
     * signatures refers to them.
     */
    String STORE_TYPE = "store_type";
    String TYPE_ALL = "all";
    String TYPE_FILE = "file";
    String TYPE_FOLDER = "folder";

    /**
     * Signs in with the given AuthReq and reports the resulting PCSAccountInfo to the listener.
     */
    void loginPCS(final AuthReq authReq, SimpleListener<PCSAccountInfo> simpleListener);

    void getUserInfo(final SimpleListener<UserInfoRes> simpleListener);

    void getQuota(final SimpleListener<QuotaRes> simpleListener);

    /**
     * Takes an amount to add next to the listener; the listener receives a QuotaRes.
     */
    void updateQuota(final SimpleListener<QuotaRes> simpleListener, final long add);

    /**
     * Pages a media list of the given MediaType by a start position and a second int named offset.
     */
    void getMediaStreamList(final MediaType mediaType, final int start, final int offset,
                                   final SimpleListener<ListInfoRes> simpleListener);

    void getFileList(final String dirPath, final String orderBy, final String order,
                            final SimpleListener<ListInfoRes> simpleListener);
    void search(final String dirPath, final String query, final boolean isRecursive,
                       final boolean showCategory, final SimpleListener<ListInfoRes> simpleListener);

    void getFileMeta(final String filePath, final boolean needThumbnail,
                            final SimpleListener<MetaRes> simpleListener);

    void thumbnail(final String filePath, final int quality, final int width, final int height, final SimpleListener<ThumbnailRes> simpleListener);

    void makeDir(final String path, final SimpleListener<FileInfoRes> simpleListener);

    /**
     * Upload and download each accept a batch of tasks in one call, sharing one progress listener
     * across the batch.
     */
    void uploadFile(final List<FileTransferTask> fileTransferTasks, final ProgressListener<FileTransferTask> progressListener);

    void downloadFile(final List<FileTransferTask> fileTransferTasks, final ProgressListener<FileTransferTask> progressListener);

    /**
     * Takes two listeners: one receives the task list, the other receives progress of those tasks.
     */
    void getFileTaskList(final SimpleListener<List<FileTransferTask>> simpleListener, final ProgressListener<FileTransferTask> progressListener);

    void pauseTask(final FileTransferTask fileTransferTask, final ProgressListener<FileTransferTask> progressListener);

    /**
     * The bulk pause, restart and remove calls take a FileTaskType, which can be ALL, DOWNLOAD or
     * UPLOAD.
     */
    void pauseAllTask(final FileTaskType taskType, final ProgressListener<FileTransferTask> progressListener);

    void restartTask(final FileTransferTask fileTransferTask, final ProgressListener<FileTransferTask> progressListener);

    void restartAllTask(final FileTaskType taskType, final ProgressListener<FileTransferTask> progressListener);

    void removeTask(final FileTransferTask fileTransferTask, final ProgressListener<FileTransferTask> progressListener);

    void removeAllTask(final FileTaskType taskType, final ProgressListener<FileTransferTask> progressListener);

    /**
     * Reports changes relative to the given cursor string as a DiffRes.
     */
    void diffWithCursor(final String cursor, final SimpleListener<DiffRes> simpleListener);

    /**
     * Copy, move and rename each take a list of FromToInfo pairs and answer with a single
     * FromToRes.
     */
    abstract void copyFiles(final List<FromToInfo> fromToInfoList, final SimpleListener<FromToRes> simpleListener);

    void moveFiles(final List<FromToInfo> fromToInfoList, final SimpleListener<FromToRes> simpleListener);

    void renameFiles(final List<FromToInfo> fromToInfoList, final SimpleListener<FromToRes> simpleListener);

    /**
     * Trash, restore and both delete calls take a list of id strings and answer with a SimpleRes.
     */
    void trashFiles(final List<String> fileIdList, final SimpleListener<SimpleRes> simpleListener);

    void restoreFiles(final List<String> fileIdList, final SimpleListener<SimpleRes> simpleListener);

    void deleteFiles(final List<String> fileIdList, final SimpleListener<SimpleRes> simpleListener);

    void deleteFilesByFiledId(final List<String> fileIdList, final SimpleListener<SimpleRes> simpleListener);

    void getRecyclebinList(final String orderBy,final int count,final SimpleListener<RecyclebinListInfoRes> simpleListener);

    void clearRecyclebin(final SimpleListener<SimpleRes> simpleListener);

    /**
     * Takes one task and an UpDownloadPolicy and answers with a FileInfoRes.
     */
    void cloudMatch(FileTransferTask fileTransferTask, FileTransferTask.UpDownloadPolicy policy, SimpleListener<FileInfoRes> simpleListener);

    void checkCloudFilesExit(List<String> pathList, SimpleListener<ListInfoRes> simpleListener);

    /**
     * Paged listing adds a cursor string and an int named covers to getFileList's ordering
     * arguments; the Ex variant also takes a type string.
     */
    void getFileListByPage(final String dirPath, final String orderBy, final String order,final String cursor, final int covers, final SimpleListener<ListInfoRes> simpleListener);

    void getFileListExByPage(final String dirPath, final String orderBy, final String order,final String cursor, final String type,final int covers, final SimpleListener<ListInfoRes> simpleListener);

    /**
     * Cloud download tasks are identified by workId strings: a single one to add or cancel, lists
     * of them for status and progress queries.
     */
    void addCloudDownloadTask(final String url, final String path, final long fileSize, final long fileModifyTime, final String workId, final SimpleListener<CloudDownloadRes> simpleListener);

    void getCloudDownloadTaskList(final int start, final int count, final int status, final boolean isAsc, final SimpleListener<CloudDownloadListRes> simpleListener);

    void queryCloudDownloadTaskStatus(final List<String> workIds, final SimpleListener<CloudDownloadQueryStatusRes> simpleListener);

    void queryCloudDownloadTaskProgress(final List<String> workIds, final SimpleListener<CloudDownloadQueryProgressRes> simpleListener);

    void cancelCloudDownloadTask(final String workId, final SimpleListener<CloudDownloadRes> simpleListener);

    /**
     * Overrides Closeable.close without throws IOException, so callers need no checked-exception
     * handling.
     */
    @Override
    void close();
}
