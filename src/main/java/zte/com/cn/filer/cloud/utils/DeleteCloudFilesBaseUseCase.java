/*
 * Deletes cloud files given as recycle-bin entries, using their fsId values. executeUseCase checks
 * the request and the network state, then queues a DeleteFilesTask with DataLoader. The task
 * collects the ids, calls the storage client, and reports through the owning CloudOptSubscriber: a
 * completed event carrying the id list, or a failed event with no payload.
 */
package zte.com.cn.filer.cloud.utils;

import android.os.Message;

import cn.dradaria.cloud.storage.common.bean.RecyclebinFileInfo;
import cn.dradaria.cloud.storage.common.bean.SimpleRes;
import cn.dradaria.cloud.utils.SimpleListener;

import java.util.ArrayList;

import zte.com.cn.filer.DataLoader;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.cloud.common.BaseUseCase;
import zte.com.cn.filer.cloud.common.CloudUtils;
import zte.com.cn.filer.cloud.eventbus.EventCodeContract;

public class DeleteCloudFilesBaseUseCase extends BaseUseCase<DeleteCloudFilesBaseUseCase.RequestValues,
        DeleteCloudFilesBaseUseCase.ResponseValues> {

    private CloudOptSubscriber mCloudOptSubscriber;

    public DeleteCloudFilesBaseUseCase(CloudOptSubscriber subscriber) {
        mCloudOptSubscriber = subscriber;
    }

    @Override
    public void executeUseCase(RequestValues requestValues) {
        // A null request, a null list or no network connection makes the call return with no event
        // sent, so callers get neither a completion nor a failure.
        if (requestValues == null || requestValues.getDeleteFilePaths() == null || !CloudUtils.isNetWorkConnected()) {
            return;
        } else {
            DataLoader.getInstance().addExecuteTask(new DeleteFilesTask(requestValues.getDeleteFilePaths()));
        }
    }

    public static final class RequestValues implements BaseUseCase.RequestValues {
        /**
         * The list holds RecyclebinFileInfo items; getDeleteFilePaths returns it as given.
         */
        private ArrayList<RecyclebinFileInfo> mType;

        public RequestValues(ArrayList<RecyclebinFileInfo> type) {
            mType = type;
        }

        public ArrayList<RecyclebinFileInfo> getDeleteFilePaths() {
            return mType;
        }
    }

    public static final class ResponseValues implements BaseUseCase.ResponseValues {

    }

    class DeleteFilesTask implements Runnable {

        ArrayList<RecyclebinFileInfo> mDeleteFiles;

        public DeleteFilesTask(ArrayList<RecyclebinFileInfo> files) {
            mDeleteFiles = files;
        }

        @Override
        public void run() {
            // Only each item's fsId is sent; for example, two entries yield a two-element id list
            // in the same order. An empty list still reaches the client.
            final ArrayList<String> deletePaths = new ArrayList<String>();
            for (RecyclebinFileInfo file : mDeleteFiles) {
                deletePaths.add(file.fsId);
            }

            CloudStorageClient client = new CloudStorageClient(FileMgrAppImpl.getApplication().getAndroidContext());
            client.deleteFilesByFiledId(deletePaths, new SimpleListener<SimpleRes>() {
                @Override
                public void onComplete(SimpleRes res) {
                    Message msg = new Message();
                    msg.what = EventCodeContract.MOUDLE_CLOUD_DELETE_FILE_COMPLETED;
                    // The completed event carries the id list that was sent, not the
                    // RecyclebinFileInfo items.
                    msg.obj = deletePaths;
                    mCloudOptSubscriber.sendEventToEventBus(msg);
                }

                @Override
                public void onException(int errorCode, String errorString) {
                    Message msg = new Message();
                    msg.what = EventCodeContract.MOUDLE_CLOUD_DELETE_FILE_FAILED;
                    mCloudOptSubscriber.sendEventToEventBus(msg);
                }
            });
        }
    }
}
