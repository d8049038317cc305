package zte.com.cn.filer.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleCallback;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.android.providers.media.MediaProvider;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The host's part of the device for tests and the start: the media provider, storage permissions
 * granted as a user would, and files laid onto the device's storage.
 */
public final class Device {

    private static ActivityLifecycleCallback runningTask;

    private Device() {
    }

    /**
     * Installs the media provider under authority "media" and grants the storage permissions,
     * including all-files access (MANAGE_EXTERNAL_STORAGE).
     */
    public static MediaProvider install(Application app) {
        // A device's runtime sets up its JNI constants (file descriptor and buffer classes) once at
        // its start. The native graphics runtime does it on first use, unguarded against a second
        // thread: two thumbnail loaders starting together abort the JVM ("JniConstants: Class not
        // found"). So it is done here, on this thread, before any screen starts.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        MediaProvider provider = Robolectric.setupContentProvider(MediaProvider.class,
                MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // One primary storage volume, as Environment.getExternalStorageDirectory() and the
        // user's external dirs (what isExternalStorageManager() checks) name it. The folder is
        // this test's own: addExternalDir keeps its base across tests, so it is given in full.
        File root = ShadowEnvironment.addExternalDir(
                RuntimeEnvironment.getTempDirectory().create("storage").resolve("emulated/0").toString());
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // The storage's size as the device's storage statistics report it.
        StorageStatsManager stats = (StorageStatsManager) app.getSystemService(Context.STORAGE_STATS_SERVICE);
        shadowOf(stats).setStorageDeviceFreeAndTotalBytes(StorageManager.UUID_DEFAULT, root.getUsableSpace(), root.getTotalSpace());
        // Free and total space of the storage and of the data partition, as StatFs reads them.
        File data = Environment.getDataDirectory();
        data.mkdirs();
        for (File dir : new File[] {root, data}) {
            ShadowStatFs.registerStats(dir, (int) (dir.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                    (int) (dir.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (dir.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        }
        // The app's running task, as the activity manager reports it: its top is the activity
        // last resumed. The lifecycle monitor holds its callbacks weakly, so this field keeps it.
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        runningTask = (activity, stage) -> {
            if (stage == Stage.RESUMED) {
                ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
                task.topActivity = activity.getComponentName();
                task.numActivities = 1;
                shadowOf(activityManager).setTasks(Collections.singletonList(task));
            }
        };
        ActivityLifecycleMonitorRegistry.getInstance().addLifecycleCallback(runningTask);
        return provider;
    }

    /** The device's storage root (Environment.getExternalStorageDirectory()). */
    public static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    /** Writes a file at relPath below the storage root, without scanning it. */
    public static File put(String relPath, byte[] data) throws IOException {
        File file = new File(storage(), relPath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    /** Copies the contents of srcFolder onto the storage root, keeping the folder tree. */
    public static void lay(File srcFolder) throws IOException {
        File[] children = srcFolder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            copy(child, new File(storage(), child.getName()));
        }
    }

    private static void copy(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            dst.mkdirs();
            File[] children = src.listFiles();
            if (children != null) {
                for (File child : children) {
                    copy(child, new File(dst, child.getName()));
                }
            }
        } else {
            dst.getParentFile().mkdirs();
            Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.COPY_ATTRIBUTES);
        }
    }

    /** Lets the app's background loads finish and their results reach the screen. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** Runs the main looper until done holds, for at most 15 seconds. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        waitFor("the condition", done);
    }

    public static void waitFor(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** The texts of the visible text views below view, in screen order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Scans the whole storage through the media provider, as the host does at boot. */
    public static void scanAll() {
        MediaStore.scanFile(RuntimeEnvironment.getApplication().getContentResolver(), storage());
    }
}
