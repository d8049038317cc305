/*
 * Asks the cloud service on the DataLoader executor to restore recycle-bin entries, and reports
 * the result as an event. executeUseCase rejects a null request, a null path list or a missing
 * network, then queues a RestoreFilesTask with the list. The task's run copies the paths, creates
 * a CloudStorageClient and calls restoreFiles. On success a COMPLETED message carries the copied
 * path list. On failure a FAILED message carries only its event code.
 */
package zte.com.cn.filer.cloud.utils;

import android.os.Message;

import cn.dradaria.cloud.storage.common.bean.SimpleRes;
import cn.dradaria.cloud.utils.SimpleListener;

import java.util.ArrayList;

import zte.com.cn.filer.DataLoader;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.cloud.common.BaseUseCase;
import zte.com.cn.filer.cloud.common.CloudUtils;
import zte.com.cn.filer.cloud.eventbus.EventCodeContract;

public class RestoreCloudFileBaseUseCase extends BaseUseCase<RestoreCloudFileBaseUseCase.RequestValues,
        RestoreCloudFileBaseUseCase.ResponseValues> {
    private CloudOptSubscriber mCloudOptSubscriber = null;

    public RestoreCloudFileBaseUseCase(CloudOptSubscriber cloudOptSubscriber) {
        this.mCloudOptSubscriber = cloudOptSubscriber;
    }

    @Override
    public void executeUseCase(RestoreCloudFileBaseUseCase.RequestValues requestValues) {
        // Only null is rejected; an empty list still passes and is sent to the service.
        if (requestValues == null || requestValues.getRestoreFilePaths() == null) return;
        // With no network nothing is queued and no event is posted.
        if (!CloudUtils.isNetWorkConnected()) return;

        DataLoader.getInstance().addExecuteTask(new RestoreFilesTask(requestValues.getRestoreFilePaths()));
    }

    class RestoreFilesTask implements Runnable {
        ArrayList<String> mRestoreFiles;

        public RestoreFilesTask(ArrayList<String> filenames) {
            this.mRestoreFiles = filenames;
        }

        @Override
        public void run() {
            // Copying into a new list at run time means the list sent to the service, and later
            // posted on success, does not change if the caller afterwards edits the list it passed
            // in.
            final ArrayList<String> restorePaths = new ArrayList<>();
            restorePaths.addAll(mRestoreFiles);
            CloudStorageClient client = new CloudStorageClient(FileMgrAppImpl.getApplication().getAndroidContext());
            client.restoreFiles(restorePaths, new SimpleListener<SimpleRes>() {
                @Override
                public void onComplete(SimpleRes res) {
                    //success callback with information
                    Message msg = new Message();
                    msg.what = EventCodeContract.MOUDLE_CLOUD_RESTORE_FILES_COMPLETED;
                    // obj is the copied list of restored paths, so receivers know which entries
                    // came back.
                    msg.obj = restorePaths;
                    mCloudOptSubscriber.sendEventToEventBus(msg);
                }

                @Override
                public void onException(int code, String msg) {
                    //error callback with information about cause
                    Message m = new Message();
                    // The failure event carries neither the error code nor the error text, only
                    // the event code.
                    m.what = EventCodeContract.MOUDLE_CLOUD_RESTORE_FILES_FAILED;
                    mCloudOptSubscriber.sendEventToEventBus(m);
                }
            });
        }
    }

    public static final class RequestValues implements BaseUseCase.RequestValues {
        private ArrayList<String> mRestoreFilePaths;

        public RequestValues(ArrayList<String> restoreFilePaths) {
            this.mRestoreFilePaths = restoreFilePaths;
        }

        public ArrayList<String> getRestoreFilePaths() {
            return this.mRestoreFilePaths;
        }

    }

    public static final class ResponseValues implements BaseUseCase.ResponseValues {
        public ResponseValues() {

        }
    }
}
