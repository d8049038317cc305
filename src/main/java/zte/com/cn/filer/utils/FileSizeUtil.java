/*
 * Fills list TextViews with details that are slow to compute: storage space, folder item counts,
 * file size and date, download totals, video counts and video durations, without blocking the
 * caller. Each set method makes a Handler on the calling thread, submits the work to a shared pool
 * of eight threads and posts the finished text back through that Handler. Folder labels and video
 * durations are kept in synchronized maps keyed by path, so a rebound view shows the last value at
 * once. Where a view is tagged with its path, the tag is checked before posting, so a recycled
 * view is not given another item's text.
 */
package zte.com.cn.filer.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import zte.com.cn.filer.DataService;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.FileMgrConfig;
import zte.com.cn.filer.R;
import zte.com.cn.filer.StorageDevice;

public class FileSizeUtil {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile FileSizeUtil mInstance = null;

    /**
     * Path-to-label cache for setDirLabel; pool threads write it while the caller's thread reads
     * it, hence the synchronized wrapper.
     */
    private Map<String, String> cache = Collections.synchronizedMap(new HashMap<String, String>());
    private Map<String, String> mVideoDurationCache = Collections.synchronizedMap(new HashMap<String, String>());

    private ExecutorService pool;

    private FileSizeUtil() {
        cache.clear();
        mVideoDurationCache.clear();
    }

    /**
     * Creates the pool on first use or after release. Core and maximum are both 8 and the queue is
     * unbounded, so at most eight lookups run at once and the rest wait instead of being rejected.
     */
    private void initPool() {
        if (pool == null || pool.isShutdown()) {
            pool = new ThreadPoolExecutor(8, 8, 10, TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>(),
                    new MyThreadFactory("getFileSizeThread"));
        }
    }

    public static FileSizeUtil getInstance() {
        if (mInstance == null) {
            synchronized (FileSizeUtil.class) {
                if (mInstance == null) {
                    mInstance = new FileSizeUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * After this, setDirLabel shows its loading text and setVideoDuration shows nothing until
     * fresh values arrive.
     */
    public void clearCache() {
        if (cache != null) {
            cache.clear();
        }
        if (mVideoDurationCache != null) {
            mVideoDurationCache.clear();
        }

    }

    /**
     * shutdown lets queued tasks finish; dropping the reference makes the next initPool build a
     * new pool.
     */
    public void release() {
        if (pool != null) {
            if (!pool.isShutdown()) {
                pool.shutdown();
            }
            pool = null;
        }

    }

    /**
     * Shows the download total for all paths. Each getDownloadSubTotal call receives the running
     * total and its result replaces it, so after the loop totalSize covers every path; the text is
     * posted only if it differs from what the view shows.
     */
    public void setDownLabel(final ArrayList<String> paths, TextView infoView) {
        final Handler handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                String label = (String) msg.obj;
                infoView.setText(label);
            }
        };
        initPool();

        pool.submit(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                int totalSize = 0;
                for (int i = 0; i < paths.size(); i++) {
                    totalSize = DownloadUtils.getInstance().getDownloadSubTotal(paths.get(i), totalSize);
                }
                String items = getItemsString(totalSize);
                if (!infoView.getText().equals(items)) {
                    msg.obj = items;
                    handler.sendMessage(msg);

                }
            }
        });

    }

    /**
     * Shows cached text or a loading string at once, then recomputes in the background and
     * refreshes the cache. The tag set here is checked again before posting, so if the view has
     * since been bound to another path, the stale result is cached but not shown.
     */
    public void setDirLabel(final Context cx, final String path, final TextView infoView) {
        if (TextUtils.isEmpty(path))
            return;

        infoView.setTag(path);

        if (cache.containsKey(path)) {
            String label = cache.get(path);
            if (!infoView.getText().equals(label)) {
                infoView.setText(label);
            }
        } else {
            infoView.setText(cx.getString(R.string.file_size_loading));
        }

        final Handler handler = new Handler() {
            String lastText;

            public void handleMessage(android.os.Message msg) {

                lastText = (String) msg.obj;
                if (lastText == null)
                    return;
                infoView.setText(lastText);
            }

        };
        initPool();

        pool.submit(new Runnable() {

            @Override
            public void run() {
                Message msg = Message.obtain();
                String label = null;
                File dir = new File(path);

                if (dir.isDirectory()) {
                    // The phone storage root and the SD or OTG roots show free and total space
                    // instead of item counts; the phone total is formatted by getFormatEmmcSize,
                    // the others by getFormatSize.
                    if (path.equalsIgnoreCase(StorageDevice.getPhonePath())) {
                        String totalSize = FileUtils.getFormatEmmcSize(cx, dir.getTotalSpace());
                        String freeSize = FileUtils.getFormatSize(dir.getUsableSpace());
                        label = cx.getString(R.string.space_info, freeSize, totalSize);
                    } else if (path.equalsIgnoreCase(StorageDevice.getSDPath())
                            || StorageDevice.getOTGInfo().contains(path)) {
                        String totalSize = FileUtils.getFormatSize(dir.getTotalSpace());
                        String freeSize = FileUtils.getFormatSize(dir.getUsableSpace());
                        label = cx.getString(R.string.space_info, freeSize, totalSize);
                    } else {
                        // getDirChildren fills counts[0] with the folder count and counts[1] with
                        // the file count; both stay 0 when the folder cannot be listed.
                        int counts[] = new int[2];
                        getDirChildren(cx, dir, counts);
                        int folderCount = counts[0];
                        int fileCount = counts[1];
                        label = cx.getString(R.string.folder_info, folderCount, fileCount)
                                + FileUtils.formatTime(dir.lastModified(), cx);
                    }
                } else {
                    // Anything that is not a directory, including a path that no longer exists,
                    // shows size and modification time.
                    label = FileUtils.getFormatSize(dir.length()) + ", ";
                    label += FileUtils.formatTime(dir.lastModified(), cx);
                }

                // Locking the map makes the put and the view check a single step with respect to
                // any other code that locks cache.
                synchronized (cache) {
                    cache.put(path, label);
                    if (!infoView.getText().equals(label)
                            && infoView.getTag().equals(path)) {
                        msg.obj = label;
                        handler.sendMessage(msg);
                    }

                }
            }
        });

    }

    /**
     * Counts direct children only, not recursively. Hidden entries (names starting with a dot) are
     * skipped unless showHidden is on, and on the abroad branch the Android data and obb folders
     * of the primary storage are not counted. Example: a, .b and a folder c with showHidden off
     * give counts {1, 1}.
     */
    private void getDirChildren(Context context, File dir, int counts[]) {

        if (!dir.exists()) {
            return;
        }
        if (!dir.isDirectory()) {
            return;
        }

        int folderCount = 0;
        int fileCount = 0;
        // Reset before listing, so a null result from listFiles leaves both counts at 0.
        counts[0] = 0;
        counts[1] = 0;

        File[] files = dir.listFiles();
        boolean showHidden = FileMgrConfig.getInstance().getShowHidden();

        if (files == null)
            return;

        for (final File file : files) {
            if (!showHidden && file.getName().startsWith(".")) {
                continue;
            }

            if (file.isDirectory()) {
                if (FileUtils.isAbroadBranch() &&
                        (file.getAbsolutePath().toLowerCase().equals("/storage/emulated/0/android/data") || file
                                .getAbsolutePath().toLowerCase().equals("/storage/emulated/0/android/obb"))) {
                } else {
                    folderCount++;
                }
            } else {
                fileCount++;
            }
        }
        counts[0] = folderCount;
        counts[1] = fileCount;
    }

    /**
     * Shows how many rows getVideoSubCursor returns for filePath, or 0 when the cursor is null;
     * the cursor is closed once counted, and there is no tag check here.
     */
    public void setVideoFolderSize(final Context cx, final String filePath, final TextView infoView) {
        if (TextUtils.isEmpty(filePath))
            return;
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                String num = (String) msg.obj;
                infoView.setText(num);
            }
        };
        initPool();

        pool.submit(new Runnable() {

            @Override
            public void run() {
                Message msg = Message.obtain();
                Cursor c = DataService.getVideoSubCursor(cx, DataService.ViewType.VIEW_VIDEO, filePath);
                String fileCounts;
                if (c != null) {
                    int count = c.getCount();
                    fileCounts = String.valueOf(count);
                    c.close();
                } else {
                    fileCounts = String.valueOf(0);
                }
                if (!fileCounts.equals(infoView.getText().toString())) {
                    msg.obj = fileCounts;
                    handler.sendMessage(msg);
                }

            }
        });
    }

    /**
     * Works like setDirLabel but for a video's play length: cached text is shown at once, nothing
     * is shown while the first lookup runs, and the tag check keeps a recycled view from getting
     * another file's duration.
     */
    public void setVideoDuration(final String path, final TextView infoView) {
        if (TextUtils.isEmpty(path))
            return;

        infoView.setTag(path);

        if (mVideoDurationCache.containsKey(path)) {
            String label = mVideoDurationCache.get(path);
            if (!infoView.getText().toString().equals(label)) {
                infoView.setText(label);
            }
        }

        final Handler handler = new Handler() {
            String lastText;

            public void handleMessage(android.os.Message msg) {

                lastText = (String) msg.obj;
                if (lastText == null)
                    return;
                infoView.setText(lastText);
            }

        };
        initPool();

        pool.submit(new Runnable() {

            @Override
            public void run() {
                Message msg = Message.obtain();
                String label = null;
                long duration = getDuration(path);
                label = FileUtils.getVideoTimeFormat(duration);

                mVideoDurationCache.put(path, label);
                if (!infoView.getText().toString().equals(label)
                        && infoView.getTag().equals(path)) {
                    msg.obj = label;
                    handler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * Prepares a MediaPlayer synchronously just to read its length in milliseconds. The duration
     * is read in finally, so it is taken even when setDataSource or prepare threw, and the player
     * is released in the same block.
     */
    private long getDuration(String videoUrl) {
        MediaPlayer player = new MediaPlayer();
        long duration;
        try {
            player.setDataSource(videoUrl);
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            duration = player.getDuration();
            player.release();
        }
        return duration;
    }

    /**
     * Chooses the plural form from the count but uses quantity 1 for any count up to 1, so 0 also
     * gets the one-item form. For example, items 0 uses quantity 1 and items 3 uses quantity 3;
     * the count itself is always the format argument.
     */
    public static String getItemsString(int items) {
        String selected = FileMgrAppImpl.getApplication().getAndroidContext().getResources()
                .getQuantityString(R.plurals.download_size, 1, items);
        if (items > 1) {
            selected = FileMgrAppImpl.getApplication().getAndroidContext().getResources()
                    .getQuantityString(R.plurals.download_size, items, items);
        }
        return selected;
    }

}
