/*
 * Fetches one page of the cloud recycle bin listing on the DataLoader executor and reports the
 * outcome as an event. executeUseCase checks the network and queues a QueryTask. The task's run
 * creates a CloudStorageClient and requests at most MAX_LIMIT entries, starting at the request's
 * marker. The listener turns success into a COMPLETED message carrying the result and its next
 * marker, and failure into a FAILED message carrying the error. Both messages go to the
 * CloudOptSubscriber given to the constructor.
 */
package zte.com.cn.filer.cloud.utils;

import android.os.Bundle;
import android.os.Message;

import cn.dradaria.cloud.storage.common.bean.RecyclebinListInfoRes;
import cn.dradaria.cloud.utils.SimpleListener;

import zte.com.cn.filer.DataLoader;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.cloud.common.BaseUseCase;
import zte.com.cn.filer.cloud.common.CloudUtils;
import zte.com.cn.filer.cloud.eventbus.EventCodeContract;

public class QueryCloudBinFileListBaseUseCase extends BaseUseCase<QueryCloudBinFileListBaseUseCase.RequestValues, QueryCloudBinFileListBaseUseCase.ResponseValues> {

    /**
     * Page size sent with every request, so each call asks for at most 200 entries.
     */
    private int MAX_LIMIT = 200;
    private CloudOptSubscriber mCloudOptSubscriber = null;

    public QueryCloudBinFileListBaseUseCase(CloudOptSubscriber cloudOptSubscriber) {
        this.mCloudOptSubscriber = cloudOptSubscriber;
    }

    @Override
    public void executeUseCase(RequestValues requestValues) {
        // With no network nothing is queued and no event is posted, so a receiver waiting for
        // COMPLETED or FAILED gets neither.
        if (!CloudUtils.isNetWorkConnected()) return;

        // The marker is read here, on the calling thread, and copied into the task, so the task
        // does not hold on to the RequestValues object.
        DataLoader.getInstance().addExecuteTask(new QueryTask(requestValues.getCurrentMarker(), MAX_LIMIT));
    }

    class QueryTask implements Runnable {
        String mNextMarker;
        int limit;

        public QueryTask(String next, int l) {
            this.mNextMarker = next;
            this.limit = l;
        }

        @Override
        public void run() {
            CloudStorageClient client = new CloudStorageClient(FileMgrAppImpl.getApplication().getAndroidContext());
            client.getRecyclebinList(mNextMarker, limit, new SimpleListener<RecyclebinListInfoRes>() {
                @Override
                public void onComplete(RecyclebinListInfoRes res) {
                    //success callback with information
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    // The next marker is also put in the bundle under "marker", so a receiver can
                    // request the following page by passing it into a new RequestValues without
                    // unpacking obj.
                    bundle.putString("marker", res.nextMarker);
                    msg.setData(bundle);
                    msg.what = EventCodeContract.MOUDLE_CLOUD_QUERY_CLOUD_BIN_FILES_COMPLETED;
                    msg.obj = res;
                    mCloudOptSubscriber.sendEventToEventBus(msg);
                }

                @Override
                public void onException(int code, String msg) {
                    //error callback with information about cause
                    Message m = new Message();
                    m.what = EventCodeContract.MOUDLE_CLOUD_QUERY_CLOUD_BIN_FILES_FAILED;
                    // arg1 carries the service error code and obj carries the error text.
                    m.arg1 = code;
                    m.obj = msg;
                    mCloudOptSubscriber.sendEventToEventBus(m);
                }
            });
        }
    }

    public static final class RequestValues implements BaseUseCase.RequestValues {
        private String mNextMarker;

        public RequestValues(String currentPath, String NextMarker) {
            this.mNextMarker = NextMarker;
        }

        public String getCurrentMarker() {
            return this.mNextMarker;
        }
    }

    public static final class ResponseValues implements BaseUseCase.ResponseValues {
        public ResponseValues() {

        }
    }
}
