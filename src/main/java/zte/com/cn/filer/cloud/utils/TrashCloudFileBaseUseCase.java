/*
 * Moves cloud files to the recycle bin on the DataLoader executor and reports the result as an
 * event. executeUseCase rejects a null request, a null file list or a missing network, then queues
 * a TrashFilesTask with the FileInfo list. The task's run reduces each FileInfo to its path,
 * creates a CloudStorageClient and calls trashFiles with those paths. On success a COMPLETED
 * message carries the path list. On failure a FAILED message carries only its event code.
 */
package zte.com.cn.filer.cloud.utils;

import android.os.Message;

import cn.dradaria.cloud.storage.common.bean.FileInfo;
import cn.dradaria.cloud.storage.common.bean.SimpleRes;
import cn.dradaria.cloud.utils.SimpleListener;

import java.util.ArrayList;

import zte.com.cn.filer.DataLoader;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.cloud.common.BaseUseCase;
import zte.com.cn.filer.cloud.common.CloudUtils;
import zte.com.cn.filer.cloud.eventbus.EventCodeContract;

public class TrashCloudFileBaseUseCase extends BaseUseCase<TrashCloudFileBaseUseCase.RequestValues,
        TrashCloudFileBaseUseCase.ResponseValues> {
    private CloudOptSubscriber mCloudOptSubscriber = null;

    public TrashCloudFileBaseUseCase(CloudOptSubscriber cloudOptSubscriber) {
        this.mCloudOptSubscriber = cloudOptSubscriber;
    }

    @Override
    public void executeUseCase(RequestValues requestValues) {
        // Only null is rejected; an empty list still reaches the service.
        if (requestValues == null || requestValues.getTrashFileListPaths() == null) return;
        // With no network nothing is queued and no event is posted.
        if (!CloudUtils.isNetWorkConnected()) return;

        DataLoader.getInstance().addExecuteTask(new TrashFilesTask(requestValues.getTrashFileListPaths()));
    }

    class TrashFilesTask implements Runnable {
        ArrayList<FileInfo> mTrashFiles;

        public TrashFilesTask(ArrayList<FileInfo> filelists) {
            this.mTrashFiles = filelists;
        }

        @Override
        public void run() {
            // Builds a new list of path strings in the same order as the FileInfo list; for
            // example, three FileInfo entries give three paths in that order.
            final ArrayList<String> trashPaths = new ArrayList<>();
            for (FileInfo file : mTrashFiles) {
                trashPaths.add(file.path);
            }
            CloudStorageClient client = new CloudStorageClient(FileMgrAppImpl.getApplication().getAndroidContext());
            client.trashFiles(trashPaths, new SimpleListener<SimpleRes>() {
                @Override
                public void onComplete(SimpleRes arg0) {
                    // trash sucess
                    Message msg = new Message();
                    msg.what = EventCodeContract.MOUDLE_CLOUD_TRASH_FILES_COMPLETED;
                    // obj is the list of trashed paths, so receivers can drop exactly those
                    // entries from their view.
                    msg.obj = trashPaths;
                    mCloudOptSubscriber.sendEventToEventBus(msg);
                }

                @Override
                public void onException(int arg0, String arg1) {
                    // trash fail
                    Message msg = new Message();
                    // The failure event carries neither the error code nor the error text, only
                    // the event code.
                    msg.what = EventCodeContract.MOUDLE_CLOUD_TRASH_FILES_FAILED;
                    mCloudOptSubscriber.sendEventToEventBus(msg);
                }
            });
        }
    }

    /**
     * The request carries whole FileInfo objects, and the task reduces them to their paths before
     * the service call.
     */
    public static final class RequestValues implements BaseUseCase.RequestValues {
        private ArrayList<FileInfo> mTrashFileListPaths;
        private String mPath;

        public RequestValues(ArrayList<FileInfo> filePaths) {
            this.mTrashFileListPaths = filePaths;
        }

        public ArrayList<FileInfo> getTrashFileListPaths() {
            return this.mTrashFileListPaths;
        }

    }

    public static final class ResponseValues implements BaseUseCase.ResponseValues {

        public ResponseValues() {

        }
    }
}
