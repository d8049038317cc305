/*
 * Renames one cloud file on a DataLoader background task and reports the outcome as a Message
 * event through the CloudOptSubscriber. executeUseCase needs a request, a bean and a network
 * connection. RenameFileTask rejects a missing source or an empty new name and refuses a name
 * equal to the current one. It then sends a single FromToInfo pair to renameFile.
 */
package zte.com.cn.filer.cloud.moudles;

import android.os.Message;
import android.text.TextUtils;

import cn.dradaria.cloud.storage.common.bean.FromToInfo;
import cn.dradaria.cloud.storage.common.bean.FromToRes;
import cn.dradaria.cloud.utils.SimpleListener;

import java.util.ArrayList;

import zte.com.cn.filer.DataLoader;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.cloud.common.BaseUseCase;
import zte.com.cn.filer.cloud.common.CloudUtils;
import zte.com.cn.filer.cloud.moudles.bean.RenameCloudFileMsgBean;
import zte.com.cn.filer.cloud.utils.CloudOptSubscriber;
import zte.com.cn.filer.cloud.utils.CloudStorageClient;
import zte.com.cn.filer.cloud.eventbus.EventCodeContract;

public class RenameFileBaseUseCase extends BaseUseCase<RenameFileBaseUseCase.RequestValues,
        RenameFileBaseUseCase.ResponseValues> {
    private CloudOptSubscriber mCloudOptSubscriber;

    public RenameFileBaseUseCase(CloudOptSubscriber cloudOptSubscriber){
        mCloudOptSubscriber = cloudOptSubscriber;
    }

    @Override
    public void executeUseCase(RequestValues rv) {
        if(rv!= null && rv.getRenameCloudFileMsgBean() !=null && CloudUtils.isNetWorkConnected()){
            DataLoader.getInstance().addExecuteTask(new RenameFileTask(rv.getRenameCloudFileMsgBean()));
        }
    }

    public static final class RequestValues implements BaseUseCase.RequestValues{
        private RenameCloudFileMsgBean mRenameCloudFileMsgBean;
        public RequestValues(RenameCloudFileMsgBean renameCloudFileMsgBean){
            mRenameCloudFileMsgBean = renameCloudFileMsgBean;
        }

        public RenameCloudFileMsgBean getRenameCloudFileMsgBean() {
            return mRenameCloudFileMsgBean;
        }
    }

    class RenameFileTask implements Runnable{
        RenameCloudFileMsgBean mRenameCloudFileMsgBean;
        public RenameFileTask(RenameCloudFileMsgBean renameCloudFileMsgBean){
            mRenameCloudFileMsgBean = renameCloudFileMsgBean;
        }

        @Override
        public void run() {
            // Either missing input ends the task with no event.
            if(mRenameCloudFileMsgBean.mSourceFiles == null || TextUtils.isEmpty(mRenameCloudFileMsgBean.mNewName)){
                return;
            }
            // Only the current display name is trimmed before a case-insensitive compare. So
            // 'Report.pdf ' against 'report.PDF' counts as unchanged and posts the file-exists
            // failure, while ' report.pdf', with its leading space, does not match and goes on to
            // rename.
            if(mRenameCloudFileMsgBean.mSourceFiles.displayName.trim().equalsIgnoreCase(mRenameCloudFileMsgBean.mNewName)){
                Message message = new Message();
                message.what = EventCodeContract.MOUDLE_CLOUD_RENAME_FILE_FAILED_FILE_EXISTS;
                mCloudOptSubscriber.sendEventToEventBus(message);
                return;
            }

            // Final so the completion callback can post this same list.
            final ArrayList<FromToInfo> fromToInfos = new ArrayList<>();
            // The pair is the source's cloud path and the new name exactly as the caller gave it.
            fromToInfos.add(new FromToInfo(mRenameCloudFileMsgBean.mSourceFiles.path, mRenameCloudFileMsgBean.mNewName));

            CloudStorageClient cloudStorageClient = new CloudStorageClient(FileMgrAppImpl.getApplication().getAndroidContext());
            cloudStorageClient.renameFile(fromToInfos, new SimpleListener<FromToRes>() {
                @Override
                public void onComplete( FromToRes fromToRes) {
                    Message message = new Message();
                    message.what = EventCodeContract.MOUDLE_CLOUD_RENAME_FILE_COMPLETED;
                    // Completion sends the requested from/to pairs, not the FromToRes from the
                    // client, so listeners see the name they asked for.
                    message.obj = fromToInfos;
                    mCloudOptSubscriber.sendEventToEventBus(message);
                }

                @Override
                public void onException(int code, String msg) {
                    Message message = new Message();
                    // This failure event carries neither the error code nor the message.
                    message.what = EventCodeContract.MOUDLE_CLOUD_RENAME_FILE_FAILED;
                    mCloudOptSubscriber.sendEventToEventBus(message);
                }
            });
        }
    }

    public static final class ResponseValues implements BaseUseCase.ResponseValues{}
}
