/*
 * Moves a set of cloud files into one target folder on a DataLoader background task and reports
 * the result as a Message event through the CloudOptSubscriber. executeUseCase needs a request, a
 * bean and a network connection. MoveCloudFilesTask builds one FromToInfo per source and sends
 * them all in a single moveFiles call. Each callback closes the client before posting its event.
 */
package zte.com.cn.filer.cloud.moudles;

import android.os.Message;
import android.text.TextUtils;

import cn.dradaria.cloud.storage.common.bean.FileInfo;
import cn.dradaria.cloud.storage.common.bean.FromToInfo;
import cn.dradaria.cloud.storage.common.bean.FromToRes;
import cn.dradaria.cloud.utils.SimpleListener;

import java.io.File;
import java.util.ArrayList;

import zte.com.cn.filer.DataLoader;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.cloud.common.BaseUseCase;
import zte.com.cn.filer.cloud.common.CloudUtils;
import zte.com.cn.filer.cloud.moudles.bean.MoveCloudFilesMsgBean;
import zte.com.cn.filer.cloud.utils.CloudOptSubscriber;
import zte.com.cn.filer.cloud.utils.CloudStorageClient;
import zte.com.cn.filer.cloud.eventbus.EventCodeContract;

public class MoveCloudFilesBaseUseCase extends BaseUseCase<MoveCloudFilesBaseUseCase.RequestValues,
        MoveCloudFilesBaseUseCase.ResponseValues> {
    private CloudOptSubscriber mCloudOptSubscriber;
    public MoveCloudFilesBaseUseCase(CloudOptSubscriber cloudOptSubscriber){
        mCloudOptSubscriber = cloudOptSubscriber;
    }

    @Override
    public void executeUseCase(RequestValues rv) {
        // If any check fails, the move is not queued and no event is posted.
        if(rv!= null && rv.getMoveCloudFilesMsgBean() !=null && CloudUtils.isNetWorkConnected()){
            DataLoader.getInstance().addExecuteTask(new MoveCloudFilesTask(rv.getMoveCloudFilesMsgBean()));
        }
    }

    public static final class RequestValues implements BaseUseCase.RequestValues{
        private MoveCloudFilesMsgBean mMoveCloudFilesMsgBean;
        public RequestValues(MoveCloudFilesMsgBean moveCloudFilesMsgBean){
            mMoveCloudFilesMsgBean = moveCloudFilesMsgBean;
        }

        public MoveCloudFilesMsgBean getMoveCloudFilesMsgBean() {
            return mMoveCloudFilesMsgBean;
        }
    }

    class MoveCloudFilesTask implements Runnable{
        MoveCloudFilesMsgBean mMoveCloudFilesMsgBean;
        public MoveCloudFilesTask(MoveCloudFilesMsgBean moveCloudFilesMsgBean){
            mMoveCloudFilesMsgBean = moveCloudFilesMsgBean;
        }

        @Override
        public void run() {
            // An empty target or a null source list ends the task silently; an empty source list
            // still reaches moveFiles with no entries.
            if(TextUtils.isEmpty(mMoveCloudFilesMsgBean.mTargetPath)){
                return;
            }
            if(mMoveCloudFilesMsgBean.mSourceFiles == null){
                return;
            }
            ArrayList<FromToInfo> froms = new ArrayList<>();
            // Each destination is the target folder, then File.separator, then CloudUtils.getName
            // of the source path. For target '/backup' and a name 'a.txt' this gives
            // '/backup/a.txt' on Android, where the separator is '/'.
            for(FileInfo fileInfo:mMoveCloudFilesMsgBean.mSourceFiles){
                froms.add(new FromToInfo(fileInfo.path, mMoveCloudFilesMsgBean.mTargetPath + File.separator
                        + CloudUtils.getName(fileInfo.path)));
            }

            // Final so the callbacks can close it once the single request ends.
            final CloudStorageClient cloudStorageClient = new CloudStorageClient(
                    FileMgrAppImpl.getApplication().getAndroidContext());
            cloudStorageClient.moveFiles(froms, new SimpleListener<FromToRes>() {
                @Override
                public void onComplete(FromToRes fromToRes) {
                    cloudStorageClient.close();
                    Message message = new Message();
                    message.what = EventCodeContract.MOUDLE_CLOUD_MOVE_FILE_COMPLETED;
                    // Completion hands listeners the FromToRes from the client; the failure event
                    // below carries no code or message.
                    message.obj = fromToRes;
                    mCloudOptSubscriber.sendEventToEventBus(message);
                }

                @Override
                public void onException(int code, String msg) {
                    cloudStorageClient.close();
                    Message message = new Message();
                    message.what = EventCodeContract.MOUDLE_CLOUD_MOVE_FILE_FAILED;
                    mCloudOptSubscriber.sendEventToEventBus(message);
                }
            });

        }
    }

    public static final class ResponseValues implements BaseUseCase.ResponseValues{}
}
