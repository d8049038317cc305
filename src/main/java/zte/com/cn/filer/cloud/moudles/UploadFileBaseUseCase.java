/*
 * Uploads local files into a cloud folder on a DataLoader background task and reports each file's
 * result as Message events through the CloudOptSubscriber. executeUseCase queues an
 * UploadFilesTask for any non-null path list. The task checks the network, picks a default folder
 * when none is given, builds one UploadFileTask per file with the RENAME policy, starts the upload
 * and posts an uploading event. An AtomicInteger counts the tasks still open, so the shared client
 * is closed after the last one ends.
 */
package zte.com.cn.filer.cloud.moudles;

import android.os.Message;
import android.text.TextUtils;

import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.bean.UploadFileTask;
import cn.dradaria.cloud.utils.ProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import zte.com.cn.filer.DataLoader;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.cloud.common.BaseUseCase;
import zte.com.cn.filer.cloud.common.CloudUtils;
import zte.com.cn.filer.cloud.utils.CloudOptSubscriber;
import zte.com.cn.filer.cloud.utils.CloudStorageClient;
import zte.com.cn.filer.cloud.eventbus.EventCodeContract;

public class UploadFileBaseUseCase extends BaseUseCase<UploadFileBaseUseCase.RequestValues,
        UploadFileBaseUseCase.ResponseValues> {

    private CloudOptSubscriber mCloudOptSubscriber;

    public UploadFileBaseUseCase(CloudOptSubscriber cloudOptSubscriber){
        mCloudOptSubscriber = cloudOptSubscriber;
    }

    @Override
    public void executeUseCase(RequestValues rv) {
        // The network check is not made here but inside the task, just before work starts.
        if(rv != null && rv.getUploadPaths()!= null){
            ArrayList<String> uploads =  rv.getUploadPaths();
            DataLoader.getInstance().addExecuteTask(new UploadFilesTask(uploads, rv.getUploadTargetFolder()));
        }
    }

    public static final class RequestValues implements BaseUseCase.RequestValues{
        private ArrayList<String> mUploadPaths;
        private String mUploadTargetFolder;
        public RequestValues(ArrayList<String> uploadPaths, String targetFolder){
            mUploadPaths = uploadPaths;
            mUploadTargetFolder = targetFolder;
        }

        public String getUploadTargetFolder() {
            return mUploadTargetFolder;
        }

        public ArrayList<String> getUploadPaths() {
            return mUploadPaths;
        }
    }

    public static final class ResponseValues implements BaseUseCase.ResponseValues {}

    class UploadFilesTask implements Runnable{
        private String mUploadTargetFolder;
        ArrayList<String> mUploadPaths;
        public UploadFilesTask(ArrayList<String> uploadPaths, String targetFolder){
            mUploadPaths = uploadPaths;
            mUploadTargetFolder = targetFolder;
        }
        @Override
        public void run() {
            if(mUploadPaths == null || !CloudUtils.isNetWorkConnected()){
                return;
            }
            // A null or empty target folder is replaced by a fixed default folder; the field
            // itself is overwritten, so later runs of this task object use the default too.
            if(TextUtils.isEmpty(mUploadTargetFolder)){
                mUploadTargetFolder = "/apps/nubia_cloud/MyShare";
            }
            ArrayList<FileTransferTask> tasks = new ArrayList<>();
            // The remote path is the folder, then File.separator, then CloudUtils.getName of the
            // local path, so folder '/x' and name 'a.jpg' give '/x/a.jpg'. Each task is marked as
            // a file, not a directory.
            for(String file:mUploadPaths){
                tasks.add(new UploadFileTask(file, mUploadTargetFolder + File.separator +
                        CloudUtils.getName(file), false, FileTransferTask.UpDownloadPolicy.RENAME));
            }

            final CloudStorageClient uploadClient = new CloudStorageClient(FileMgrAppImpl.getApplication().getAndroidContext());
            // Starts at the task count, and each done, space-error or exception callback subtracts
            // one; the callback that brings it to zero closes uploadClient, so with three files
            // the third ending closes it. The atomic decrement stops two callbacks from reading
            // the same count.
            final AtomicInteger pending = new AtomicInteger(tasks.size());

            uploadClient.uploadFile(tasks, new ProgressListener<FileTransferTask>() {
                @Override
                public void onStatus(int status, long progress, long total, FileTransferTask fileTransferTask) {
                    // Status 106 posts the completion event; the client is closed once every
                    // task has ended. Status -2011 posts the failure event with that code in arg1 and
                    // the task in obj. Other codes are ignored.
                    switch (status) {
                        case FileTransferTask.STATE_TASK_DONE:
                            Message message1 = new Message();
                            message1.what = EventCodeContract.MOUDLE_CLOUD_UPLOAD_FILE_COMPLETED;
                            message1.obj = fileTransferTask;
                            mCloudOptSubscriber.sendEventToEventBus(message1);
                            if (pending.decrementAndGet() == 0) uploadClient.close();
                            break;
                        case EventCodeContract.ERROR_CODE_SPACE_NOT_ENOUGH:
                            Message message = new Message();
                            message.what = EventCodeContract.MOUDLE_CLOUD_UPLOAD_FILE_FAILED;
                            message.arg1 = EventCodeContract.ERROR_CODE_SPACE_NOT_ENOUGH;
                            message.obj = fileTransferTask;
                            mCloudOptSubscriber.sendEventToEventBus(message);
                            if (pending.decrementAndGet() == 0) uploadClient.close();
                            break;
                    }
                }

                @Override
                public void onException(int code, String msg) {
                    Message message = new Message();
                    // This failure carries no code or task, unlike the space-error case above.
                    message.what = EventCodeContract.MOUDLE_CLOUD_UPLOAD_FILE_FAILED;
                    mCloudOptSubscriber.sendEventToEventBus(message);
                    if (pending.decrementAndGet() == 0) uploadClient.close();
                }

                @Override
                public long progressInterval() {
                    return 0;
                }
            });

            // Posted only after uploadFile returns, so whether it comes before or after the first
            // status events depends on when the client calls back.
            Message message1 = new Message();
            message1.what = EventCodeContract.MOUDLE_CLOUD_UPLOADING_FILE;
            mCloudOptSubscriber.sendEventToEventBus(message1);

        }
    }
}
