/*
 * Wraps the CloudStorage instance from CloudStorageFactory for one context and forwards each
 * operation to it, so results come back through SimpleListener or ProgressListener callbacks. Both
 * folder listings pass a fixed sort by name in ascending order. Uploads go through a wrapping
 * listener that logs each callback and passes it on only when a listener was given. Callers create
 * a client for a task and call close when done, as the transfer-page switch in CloudOptSubscriber
 * does.
 */
package zte.com.cn.filer.cloud.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.dradaria.cloud.storage.common.CloudStorage;
import cn.dradaria.cloud.storage.common.CloudStorageFactory;
import cn.dradaria.cloud.storage.common.bean.FileInfoRes;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.bean.FromToInfo;
import cn.dradaria.cloud.storage.common.bean.FromToRes;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.storage.common.bean.RecyclebinListInfoRes;
import cn.dradaria.cloud.storage.common.bean.SimpleRes;
import cn.dradaria.cloud.storage.common.bean.ThumbnailRes;
import cn.dradaria.cloud.utils.ProgressListener;
import cn.dradaria.cloud.utils.SimpleListener;

import java.util.ArrayList;
import java.util.List;

public class CloudStorageClient {
    /**
     * Storage instance fetched once in the constructor and used by every method, including close.
     */
    private CloudStorage mCloudStorage;
    private static final String TAG = "FileManager:[CloudStorageClient]";


    public CloudStorageClient(Context context) {
        mCloudStorage = CloudStorageFactory.get(context);
    }


    /**
     * Lists a whole remote folder, sorted by name ascending, without paging.
     */
    public void queryRemoteFileList(String dir, SimpleListener<ListInfoRes> listener){
        mCloudStorage.queryRemoteFileList(dir, "name", "asc", listener);
    }


    /**
     * Paged listing: marker and limit are passed through unchanged, with the sort fixed to name
     * ascending.
     */
    public void queryRemoteFileListByPage(String dir, String marker, int limit, SimpleListener<ListInfoRes> listener){
        mCloudStorage.queryRemoteFileListByPage(dir, "name", 
                "asc", marker, limit, listener);
    }


    /**
     * The wrapper logs every exception and status callback and forwards each only when
     * progressListener is non-null, so a null listener is accepted here.
     */
    public void uploadFile(List<FileTransferTask> list, final ProgressListener<FileTransferTask> progressListener){
        mCloudStorage.uploadFile(list, new ProgressListener<FileTransferTask>() {

            @Override
            public void onException(int code, String from) {
                Log.d(TAG, "upload exception:" + code + " " + from);
                if(progressListener != null){
                    progressListener.onException(code, from);
                }
            }

            @Override
            public synchronized void onStatus(int status, long progress, long
                    total, FileTransferTask fileTransferTask) {
                Log.d(TAG, "upload status:" + status + " " + progress + " " + total);
                if(progressListener != null){
                    progressListener.onStatus(status, progress, total, fileTransferTask);
                }
            }


            // The wrapper always reports an interval of 0 to the library; the caller's own
            // progressInterval is never consulted.
            @Override
            public long progressInterval() {
                return 0;
            }
        });

    }

    public void downloadFile(List<FileTransferTask> list, ProgressListener<FileTransferTask> progressListener){
        mCloudStorage.downloadFile(list, progressListener);
    }


    public void makeDir(String dir,  SimpleListener<FileInfoRes> listener){
        mCloudStorage.makeDir(dir, listener);
    }


    public void renameFile(List<FromToInfo> fromToInfo,  SimpleListener<FromToRes> listener){
        mCloudStorage.renameFiles(fromToInfo, listener);
    }


    public void moveFiles(List<FromToInfo> fromToInfo,  SimpleListener<FromToRes> listener){
        mCloudStorage.moveFiles(fromToInfo, listener);
    }


    public void deleteFiles(List<String> filePaths,  SimpleListener<SimpleRes> listener){
        mCloudStorage.deleteFiles(filePaths, listener);
    }


    /**
     * The parameters are reordered for the library call, which takes the format before the width
     * and height.
     */
    public void getThumbnails (String filePath, int width, int height, int
            format,  SimpleListener<ThumbnailRes> listener){
        mCloudStorage.thumbnail(filePath, format, width, height, listener);
    }


    public void switchToTransferPage(Activity activity, int requestCode) {
        mCloudStorage.switchToTransferPage(activity, requestCode);
    }


    /**
     * Releases the storage instance held since construction.
     */
    public void close() {
        mCloudStorage.close();
    }


    public void trashFiles(ArrayList<String> filePaths,  SimpleListener<SimpleRes> listener){
        mCloudStorage.trashFiles(filePaths, listener);
    }


    public void restoreFiles(ArrayList<String> filePaths,  SimpleListener<SimpleRes> listener){
        mCloudStorage.restoreFiles(filePaths, listener);
    }


    /**
     * Deletes by file id rather than by path; DeleteCloudFilesBaseUseCase passes fsId values here.
     */
    public void deleteFilesByFiledId(ArrayList<String> fileIds,
             SimpleListener<SimpleRes> listener){
        mCloudStorage.deleteFilesByFiledId(fileIds, listener);
    }

    public void clearRecyclebin (SimpleListener<SimpleRes> listener){
        mCloudStorage.clearRecyclebin(listener);
    }


    public void getRecyclebinList(String marker,int limit,
             SimpleListener<RecyclebinListInfoRes> listener){
        mCloudStorage.getRecyclebinList(marker, limit, listener);
    }

}
