/*
 * Counts media items per album on a fixed pool of five threads and caches the counts by album
 * path. loadAlbumSize builds its Handler on the calling thread, so it needs a thread with a
 * Looper. The worker queries the cursor, stores the count and posts it back, so the callback runs
 * on the caller's thread with the given TextView. getSizeFromCache returns 0 for an unknown path,
 * the same as for an empty album. release shuts the pool down and clears the cache; the next load
 * creates a new pool.
 */
package zte.com.cn.filer;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AlbumSizeLoader {
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private volatile static AlbumSizeLoader mInstance;
    private Map<String, Integer> mCache = new HashMap<>();
    private ExecutorService mPool;

    public static AlbumSizeLoader getInstance() {
        if (mInstance == null) {
            synchronized (AlbumSizeLoader.class) {
                if (mInstance == null) {
                    mInstance = new AlbumSizeLoader();
                }
            }
        }
        return mInstance;
    }

    private void initPool() {
        if (mPool == null || mPool.isShutdown()) {
            mPool = Executors.newFixedThreadPool(5);
        }
    }

    /**
     * shutdown lets queued tasks finish; they still write their counts into the cache after it has
     * been cleared.
     */
    public synchronized void release() {
        if (mPool != null) {
            if (!mPool.isShutdown()) {
                mPool.shutdown();
            }
            mPool = null;
        }
        if (mCache != null) {
            mCache.clear();
        }
    }

    public synchronized int getSizeFromCache(String path) {
        if (mCache == null || mCache.isEmpty()) {
            return 0;
        }
        if (mCache.containsKey(path)) {
            return mCache.get(path);
        }
        return 0;
    }

    public void loadAlbumSize(Context context, DataService.ViewType type,
            TextView textView, String albumPath, AlbumSizeCallback callback) {
        // The Handler is bound to the caller's Looper, which is how the count gets back to that
        // thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                callback.albumSizeLoaded(textView, msg.arg1);
            }
        };
        initPool();
        mPool.submit(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                Cursor cursor = null;
                try {
                    cursor = DataService.getAlbumSubCursor(context, type,
                            albumPath);
                    if (cursor != null) {
                        count = cursor.getCount();
                    }
                } finally {
                    // The cursor is closed even if the query throws; the exception then ends the
                    // task, so no count is cached and no callback is made.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                addSizeToCache(albumPath, count);
                Message message = Message.obtain();
                message.arg1 = count;
                handler.sendMessage(message);
            }
        });
    }

    private synchronized void addSizeToCache(String albumPath, int count) {
        if (mCache == null) {
            mCache = new HashMap<>();
        }
        mCache.put(albumPath, count);
    }

    public interface AlbumSizeCallback {
        void albumSizeLoaded(TextView textView, int count);
    }
}
