/*
 * Collects storage and memory statistics on a dedicated background looper thread and reports them
 * as one combined event. start() creates the HandlerThread and posts a runnable that runs
 * StorageUploadTask on that same looper. The task sends one MSG_ACTION per group of key/value
 * pairs, then a single MSG_FINISH. Because the task runs on the looper thread, none of its
 * messages are handled until it returns, and they are then handled in the order sent. So every
 * MSG_ACTION map is merged into valuesMap before MSG_FINISH builds the event.
 */
package zte.com.cn.filer.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Set;

public class StorageUploadController {
    private static final String TAG = "FileManager:[OwlUploadController]";

    static final int MSG_ACTION = 0;
    static final int MSG_FINISH = 1;

    private final Context mContext;
    private OwlUploadHandler mHandler;
    /**
     * Accumulates the pairs from every MSG_ACTION message. It is read and written only on the
     * handler thread, so it needs no locking. When a key repeats, the later value replaces the
     * earlier one.
     */
    private HashMap<String, String> valuesMap = new HashMap<>();

    public StorageUploadController(Context context) {
        mContext = context;
    }

    public void start() {
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        // The handler must exist before the runnable runs, because the task reads mHandler to send
        // all of its messages.
        mHandler = new OwlUploadHandler(thread.getLooper());
        mHandler.post(new OwlUploadRunnable());
    }

    private class OwlUploadHandler extends Handler {
        private OwlUploadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ACTION:
                    valuesMap.putAll((HashMap<String, String>) msg.obj);
                    break;

                case MSG_FINISH:
                    // Keys and values are walked in the same map iteration, so the n-th word of
                    // action_type pairs with the n-th word of action_value. For example, {a=1,
                    // b=2} gives "a b " and "1 2 ", in unspecified order and with a trailing
                    // space.
                    Set<String> keys = valuesMap.keySet();
                    StringBuilder actions = new StringBuilder();
                    StringBuilder values = new StringBuilder();
                    for (String key : keys) {
                        String value = valuesMap.get(key);
                        actions.append(key).append(" ");
                        values.append(value).append(" ");
                    }

                    Bundle convertData = new Bundle();
                    convertData.putString("owner_name", "talletia.com.cn.filer");
                    convertData.putString("event_name", "storage_usage");
                    convertData.putString("action_type", actions.toString());
                    convertData.putString("action_value", values.toString());
                    convertData.putInt("report_interval", 1);
                    // The whole accumulated map goes out as one event with a report_interval of 1.
                    ZteTrackManager.getInstance().sendEvent(convertData);

                default:
                    break;
            }

        }
    }

    private class OwlUploadRunnable implements Runnable {
        @Override
        public void run() {
            new StorageUploadTask(mContext, mHandler).start();
        }
    }
}
