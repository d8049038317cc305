package zte.com.cn.filer.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor's analytics SDK (an outside service that is not rebuilt here): it
 * keeps the events that the app sends, in order, and logs them; nothing leaves the device.
 */
public class ZteTrackManager {
    private static final String TAG = "ZteTrackManager";
    private static final ZteTrackManager sInstance = new ZteTrackManager();
    private final List<Bundle> mEvents = new ArrayList<Bundle>();
    private Context mContext;

    public static ZteTrackManager getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public synchronized void sendEvent(Bundle event) {
        Log.d(TAG, "sendEvent " + event);
        mEvents.add(event);
    }

    public synchronized List<Bundle> getEvents() {
        return new ArrayList<Bundle>(mEvents);
    }

    public static class ZLog {
        public static void d(String tag, String msg) {
            Log.d(tag, msg);
        }
    }
}
