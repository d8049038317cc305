/*
 * Creates one folder in cloud storage on a DataLoader background task and reports success or
 * failure as a Message event through the CloudOptSubscriber. executeUseCase drops null requests
 * and empty paths. The task then opens a CloudStorageClient and calls makeDir, and each callback
 * closes that client before posting its event.
 */
package zte.com.cn.filer.cloud.moudles;

import android.os.Message;
import android.text.TextUtils;

import cn.dradaria.cloud.storage.common.bean.FileInfoRes;
import cn.dradaria.cloud.utils.SimpleListener;

import zte.com.cn.filer.DataLoader;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.cloud.common.BaseUseCase;
import zte.com.cn.filer.cloud.utils.CloudOptSubscriber;
import zte.com.cn.filer.cloud.utils.CloudStorageClient;
import zte.com.cn.filer.cloud.eventbus.EventCodeContract;

public class MakeNewFolderBaseUseCase extends BaseUseCase<MakeNewFolderBaseUseCase.RequestValues, MakeNewFolderBaseUseCase.ResponseValues> {

    private CloudOptSubscriber mCloudOptSubscriber;

    public MakeNewFolderBaseUseCase(CloudOptSubscriber cloudOptSubscriber){
        this.mCloudOptSubscriber = cloudOptSubscriber;
    }

    @Override
    public void executeUseCase(RequestValues rv) {
        // No network check is made here; a null or empty path is dropped with no event.
        if(rv!= null && !TextUtils.isEmpty(rv.getFolderPaths())){
            DataLoader.getInstance().addExecuteTask(new MakeNewFolderTask(rv.getFolderPaths()));
        }
    }

    class MakeNewFolderTask implements Runnable{

        String mNewFolderPath;

        public MakeNewFolderTask(String newFolderPath){
            mNewFolderPath = newFolderPath;
        }

        @Override
        public void run() {
            // Repeats the empty check because the task can be built with any string.
            if(TextUtils.isEmpty(mNewFolderPath)){
                return;
            }
            // Final so both anonymous callbacks can close this same client.
            final CloudStorageClient cloudStorageClient = new CloudStorageClient(
                    FileMgrAppImpl.getApplication().getAndroidContext());
            cloudStorageClient.makeDir(mNewFolderPath, new SimpleListener<FileInfoRes>() {
                @Override
                public void onComplete(FileInfoRes fileInfoRes) {
                    // Closing comes first in both callbacks, so the client is released whichever
                    // result arrives.
                    cloudStorageClient.close();
                    Message message = new Message();
                    message.what = EventCodeContract.MOUDLE_CLOUD_MAKE_NEW_FOLDER_COMPLETED;
                    message.obj = fileInfoRes;
                    mCloudOptSubscriber.sendEventToEventBus(message);
                }

                @Override
                public void onException(int code, String msg) {
                    cloudStorageClient.close();
                    Message message = new Message();
                    message.what = EventCodeContract.MOUDLE_CLOUD_MAKE_NEW_FOLDER_FAILED;
                    // The failure event passes the client's error code in arg1 and its message
                    // text in obj.
                    message.arg1 = code;
                    message.obj = msg;
                    mCloudOptSubscriber.sendEventToEventBus(message);
                }
            });
        }
    }

    public static final class RequestValues implements BaseUseCase.RequestValues{

        private String mFolderPaths;
        public RequestValues(String folderPaths){
            mFolderPaths = folderPaths;
        }

        public String getFolderPaths() {
            return mFolderPaths;
        }
    }

    public static final class ResponseValues implements BaseUseCase.ResponseValues{}
}
