/*
 * Downloads a batch of cloud files into the local download folder on a background task, and
 * reports progress and results as Message events through the CloudOptSubscriber. executeUseCase
 * checks the request and the network, then queues a DownloadTask on DataLoader. The task refuses
 * batches that contain a directory or more than 20 entries. It maps each cloud path to a local
 * path, keeps only paths that resolve inside CloudConfig.DOWNLOAD_PATH, and hands the resulting
 * DownloadFileTask list to CloudStorageClient. Finished downloads are registered with MediaScanner
 * before the completion event is posted.
 */
package zte.com.cn.filer.cloud.moudles;

import android.os.Message;
import android.text.TextUtils;

import cn.dradaria.cloud.storage.common.bean.DownloadFileTask;
import cn.dradaria.cloud.storage.common.bean.FileInfo;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.utils.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import zte.com.cn.filer.DB.MediaScanner;
import zte.com.cn.filer.DataLoader;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.cloud.common.BaseUseCase;
import zte.com.cn.filer.cloud.common.CloudConfig;
import zte.com.cn.filer.cloud.common.CloudUtils;
import zte.com.cn.filer.cloud.utils.CloudOptSubscriber;
import zte.com.cn.filer.cloud.utils.CloudStorageClient;
import zte.com.cn.filer.cloud.eventbus.EventCodeContract;

public class DownloadFilesBaseUseCase extends
        BaseUseCase<DownloadFilesBaseUseCase.RequestValues, DownloadFilesBaseUseCase.ResponseValues> {

    /**
     * Receives every event this use case posts; both the outer class and the DownloadTask
     * callbacks send through it.
     */
    public CloudOptSubscriber mCloudOptSubscriber;

    public DownloadFilesBaseUseCase(CloudOptSubscriber cloudOptSubscriber){
        mCloudOptSubscriber = cloudOptSubscriber;
    }

    /**
     * Compares canonical paths, so '..' segments and symbolic links are resolved before the prefix
     * test. The separator is appended to the base so that base '/sdcard/Dl' does not accept
     * '/sdcard/Dl2/a.jpg'. The base folder itself also fails the test, and any IOException while
     * resolving counts as outside.
     */
    private static boolean isInsideDownloadFolder(String filePath) {
        try {
            String base = new File(CloudConfig.DOWNLOAD_PATH).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void executeUseCase(RequestValues values) {
        // A null request or a null list does nothing; with no network the call also returns at
        // once and posts no event.
        if(values != null && values.getDownloadFilePaths() != null){
            if(!CloudUtils.isNetWorkConnected()){
                return;
            }
            // The list is handed over by reference, so the task works on the same ArrayList object
            // the caller holds.
            DataLoader.getInstance().addExecuteTask(new DownloadTask(values.getDownloadFilePaths()));
        }
    }

    public static final class RequestValues implements BaseUseCase.RequestValues{
        private ArrayList<FileInfo> mDownloadFilePaths;
        public RequestValues(ArrayList<FileInfo> downloadFilePaths){
            mDownloadFilePaths = downloadFilePaths;
        }

        public ArrayList<FileInfo> getDownloadFilePaths() {
            return mDownloadFilePaths;
        }
    }

    final class  DownloadTask implements Runnable{

        private ArrayList<FileInfo> mDownLoadFilePaths;

        DownloadTask(ArrayList<FileInfo> downloadFilePaths){
            mDownLoadFilePaths = downloadFilePaths;
        }

        @Override
        public void run() {
            if(mDownLoadFilePaths==null) {
                return;
            }

            // A single directory anywhere in the batch stops the whole batch before any download
            // starts, with one failure event.
            for (FileInfo fileInfo : mDownLoadFilePaths) {
                if(fileInfo.isDir){
                    Message message = new Message();
                    message.what = EventCodeContract.MOUDLE_CLOUD_DOWNLOAD_FILES_FAILED_CAN_NOT_DOWNLOAD_DIR;
                    mCloudOptSubscriber.sendEventToEventBus(message);
                    return;
                }
            }

            // Batches larger than 20 are refused outright; a batch of exactly 20 is allowed.
            if(mDownLoadFilePaths.size()>20){
                Message message = new Message();
                message.what = EventCodeContract.MOUDLE_CLOUD_DOWNLOAD_FILES_FAILED_DOWNLOAD_NUM_LIMIT;
                mCloudOptSubscriber.sendEventToEventBus(message);
                return;
            }

            ArrayList<FileTransferTask> fileTransferTasks = new ArrayList<>();
            // Locks the list while walking it; this only excludes other code that synchronizes on
            // the same list object.
            synchronized (mDownLoadFilePaths){
                ListIterator<FileInfo> downloadFiles = mDownLoadFilePaths.listIterator();
                while(downloadFiles.hasNext()){
                    FileInfo file = downloadFiles.next();
                    // drop the fixed-length cloud path prefix
                    String imageName = file.path.substring(17);
                    // The local target is the download folder followed directly by the rest of the
                    // cloud path, so any subfolders in that rest are kept.
                    String filePath = CloudConfig.DOWNLOAD_PATH + imageName;
                    // Entries whose resolved path leaves the download folder are dropped with no
                    // event, and the rest of the batch still downloads.
                    if (!isInsideDownloadFolder(filePath)) {
                        continue;
                    }
                    fileTransferTasks.add(new DownloadFileTask(file.path, filePath, file.isDir, FileTransferTask.UpDownloadPolicy.OTHER));
                }
            }

            CloudStorageClient cloudStorageClient = new CloudStorageClient(FileMgrAppImpl.getApplication().getAndroidContext());
             cloudStorageClient.downloadFile(fileTransferTasks, new ProgressListener<FileTransferTask>() {
                 // Per-listener flag so the downloading event is posted only once, on the first
                 // status callback; that callback returns without reaching the status switch.
                 boolean isSendDowndingFiles = false;
                 @Override
                 public void onStatus(int status, final long progress, final long total, final FileTransferTask fileTransferTask) {
                     if(!isSendDowndingFiles) {
                         Message message = Message.obtain();
                         message.what = EventCodeContract.MOUDLE_CLOUD_DOWNLOADING_FILES;
                         mCloudOptSubscriber.sendEventToEventBus(message);
                         isSendDowndingFiles = true;
                         return;
                     }

                     switch (status) {
                         case FileTransferTask.STATE_TASK_DONE:
                             // A done task with no target falls through to default and posts
                             // nothing.
                             if (fileTransferTask!=null && !TextUtils.isEmpty(fileTransferTask.getTarget())) {
                                 // Collects the files under the target through
                                 // CloudUtils.findDirSubFile and commits them to MediaScanner
                                 // before listeners hear of completion.
                                 List<String> strings = CloudUtils.findDirSubFile(new File(fileTransferTask.getTarget()));
                                 MediaScanner mediaScanner = new MediaScanner(FileMgrAppImpl.getAppContext());
                                 mediaScanner.addAll(strings);
                                 mediaScanner.commit();
                                 Message message = new Message();
                                 message.what = EventCodeContract.MOUDLE_CLOUD_DOWNLOAD_FILES_COMPLETED;
                                 message.obj = fileTransferTask;
                                 mCloudOptSubscriber.sendEventToEventBus(message);
                                 break;
                             }
                         default:
                             break;
                     }
                 }

                 @Override
                 public void onException(int code, String msg) {
                     // This failure event carries neither the error code nor the message.
                     Message message = new Message();
                     message.what = EventCodeContract.MOUDLE_CLOUD_DOWNLOAD_FILES_FAILED;
                     mCloudOptSubscriber.sendEventToEventBus(message);
                 }

                 @Override
                 public long progressInterval() {
                     return 0;
                 }
             });
        }
    }

    public static final class ResponseValues implements BaseUseCase.ResponseValues{}
}
