/*
 * Fetches one page of a remote folder listing on the DataLoader executor and posts the result as
 * an event. executeUseCase rejects a null request, an empty path or a missing network, then queues
 * a QueryTask with the path, the page marker and MAX_LIMIT. The task's run creates a
 * CloudStorageClient and asks for that page. On success a COMPLETED message carries the
 * ListInfoRes in obj and its next marker in the bundle. On failure the error is logged and a
 * FAILED message carries the code in arg1 and the text in obj.
 */
package zte.com.cn.filer.cloud.utils;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.utils.SimpleListener;

import zte.com.cn.filer.DataLoader;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.cloud.common.BaseUseCase;
import zte.com.cn.filer.cloud.common.CloudUtils;
import zte.com.cn.filer.cloud.eventbus.EventCodeContract;

public class QueryRemoteFileListsBaseUseCase extends BaseUseCase<QueryRemoteFileListsBaseUseCase.RequestValues, QueryRemoteFileListsBaseUseCase.ResponseValues> {
    /**
     * Page size for every request: each call returns at most 200 entries.
     */
    private int MAX_LIMIT = 200;
    private CloudOptSubscriber mCloudOptSubscriber = null;

    public QueryRemoteFileListsBaseUseCase(CloudOptSubscriber cloudOptSubscriber) {
        this.mCloudOptSubscriber = cloudOptSubscriber;
    }

    @Override
    public void executeUseCase(RequestValues requestValues) {
        // Each of these three guards returns silently and posts no event, so a caller sees neither
        // COMPLETED nor FAILED for a rejected request.
        if (requestValues == null) return;
        String currentPath = requestValues.getCurrentPaths();
        if (TextUtils.isEmpty(currentPath)) return;
        if (!CloudUtils.isNetWorkConnected()) return;

        DataLoader.getInstance().addExecuteTask(new QueryTask(requestValues.getCurrentPaths(), requestValues.getCurrentMarker(), MAX_LIMIT));
    }

    class QueryTask implements Runnable {

        String mCurrentPath;
        String mNextMarker;
        int limit;

        public QueryTask(String path, String next, int l) {
            this.mCurrentPath = path;
            this.mNextMarker = next;
            this.limit = l;
        }

        @Override
        public void run() {
            // The task keeps its own copy of the path and checks it again before any client is
            // created; an empty path ends the run without an event.
            if (TextUtils.isEmpty(mCurrentPath)) return;

            // A fresh client is built on every run from the application context, so no client
            // state is carried from one page to the next.
            final CloudStorageClient client = new CloudStorageClient(FileMgrAppImpl.getApplication().getAndroidContext());
            client.queryRemoteFileListByPage(mCurrentPath, mNextMarker, limit, new SimpleListener<ListInfoRes>() {
                @Override
                public void onComplete(ListInfoRes res) {
                    //success callback with information
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    // The next marker goes in the bundle under "marker"; passing it back with the
                    // same path in a new RequestValues fetches the following page.
                    bundle.putString("marker", res.nextMarker);
                    msg.setData(bundle);
                    msg.what = EventCodeContract.MOUDLE_CLOUD_QUERY_REMOTE_FILE_LIST_COMPLETED;
                    msg.obj = res;
                    mCloudOptSubscriber.sendEventToEventBus(msg);
                }

                @Override
                public void onException(int code, String msg) {
                    //error callback with information about cause
                    Log.d("QueryRemoteFileListsBaseUseCase", "onException errCode = " + code);
                    Message m = new Message();
                    m.what = EventCodeContract.MOUDLE_CLOUD_QUERY_REMOTE_FILE_LIST_FAILED;
                    // The failure event keeps both the service error code and its text, so
                    // receivers can react to the specific code.
                    m.arg1 = code;
                    m.obj = msg;
                    mCloudOptSubscriber.sendEventToEventBus(m);
                }
            });
        }
    }

    public static final class RequestValues implements BaseUseCase.RequestValues {
        private String mCurrentPaths;
        private String mNextMarker;

        public RequestValues(String currentPaths, String NextMarker) {
            this.mCurrentPaths = currentPaths;
            this.mNextMarker = NextMarker;
        }

        public String getCurrentPaths() {
            return this.mCurrentPaths;
        }

        public String getCurrentMarker() {
            return this.mNextMarker;
        }
    }

    public static final class ResponseValues implements BaseUseCase.ResponseValues {
        @SuppressWarnings("unused")
        public ResponseValues() {
        }

    }
}
