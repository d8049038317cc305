/*
 * Runs CopyFileTask, MoveFileTask and DeleteFileTask on the app's ThreadPool against two temporary
 * folders. Each test checks the files on disk and the failure list the job returns. Listener
 * stands in for the progress UI: it records whether the latest wake lock is held at each progress
 * update. On a name clash it saves the message and clashing file and releases a latch. The clash
 * tests wait on that latch, show CopMovOverwriteDialogFragment themselves, press a button or back,
 * idle the main looper, then wait for the job.
 */
package zte.com.cn.filer.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.talletia.mifavor.widget.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;

import zte.com.cn.filer.AlertDialog.CopMovOverwriteDialogFragment;
import zte.com.cn.filer.AlertDialog.TaskAlertDialog;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.R;
import zte.com.cn.filer.testing.Device;
import zte.com.cn.filer.utils.Future;
import zte.com.cn.filer.utils.FutureListener;
import zte.com.cn.filer.utils.ThreadPool;

/**
 * Copy, move and delete jobs run on the app's ThreadPool as TaskAlertDialog submits them; a name
 * clash is answered through the app's overwrite dialog, shown the way TaskAlertDialog shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = FileMgrAppImpl.class)
public class FileOperationsTest {
    /**
     * A fresh folder tree for every test, removed after it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File src;
    private File dest;
    private ThreadPool pool;
    private Listener listener;
    private List<String> clashTexts;

    /** Records the progress callbacks; a name clash releases the latch with the clashing file. */
    private static class Listener implements FileOperationListener {
        /**
         * A count of one, so only the first clash is awaited.
         */
        final CountDownLatch clash = new CountDownLatch(1);
        /**
         * The fields are volatile because the job's thread writes them and the test thread reads
         * them.
         */
        volatile String clashMessage;
        volatile File clashFile;
        /**
         * Boxed, so it stays null until the first progress update; reading it in assertTrue would
         * then throw a NullPointerException instead of passing.
         */
        volatile Boolean wakeLockHeld;

        public void onUpdateProgressTip(String s) { }
        public void onUpdateProgress(long done, long total) {
            // Checks, at the moment progress is reported, whether the most recently created wake
            // lock is still held.
            wakeLockHeld = ShadowPowerManager.getLatestWakeLock().isHeld();
        }
        public void onUpdateProgressWithMsg(String msg) { }
        public void onOperationStart(long total) { }
        public void setDeleteFiles(ArrayList<String> paths) { }
        public void onShowReasonMessage(int id, String reason) { }
        public void onShowVfatComfirmDialog(String title, String msg) { }

        /**
         * dir is the clashing file already in the destination; it is later passed to the dialog as
         * the existing file.
         */
        public void onShowAlertMsgDialog(String msg, File dir, String srcPath) {
            clashMessage = msg;
            clashFile = dir;
            clash.countDown();
        }
    }

    @Before
    public void setUp() throws Exception {
        src = tmp.newFolder("src");
        dest = tmp.newFolder("dest");
        // Robolectric's StatFs reports no space unless told otherwise.
        ShadowStatFs.registerStats(dest, 100000, 100000, 100000);
        ShadowStatFs.registerStats(src, 100000, 100000, 100000);
        pool = ((FileMgrAppImpl) FileMgrAppImpl.getApplication().getAndroidContext()).getThreadPool();
        listener = new Listener();
        CopMovOverwriteDialogFragment.clearData();
    }

    @After
    public void tearDown() {
        // The running flag is static, so it is reset after each test to keep it from leaking into
        // the next.
        TaskAlertDialog.setTaskCopyMoveIsRunning(false);
    }

    private File write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return f;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private ArrayList<String> copy(File... files) {
        ArrayList<String> paths = new ArrayList<String>();
        for (File f : files) {
            paths.add(f.getAbsolutePath());
        }
        // get() blocks until the copy ends; the returned list holds failures and is empty when all
        // files were copied.
        return pool.submit(new CopyFileTask(FileMgrAppImpl.getAppContext(), paths, listener,
                dest.getAbsolutePath())).get();
    }

    /** Copies one clashing file and answers the overwrite dialog with the given button. */
    private ArrayList<String> copyAnsweringClash(File file, int button) throws Exception {
        // A bare activity provides the fragment manager the dialog fragment needs.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Future<ArrayList<String>> future = pool.submit(new CopyFileTask(FileMgrAppImpl.getAppContext(),
                new ArrayList<String>(Arrays.asList(file.getAbsolutePath())), listener,
                dest.getAbsolutePath()));
        // Waits up to 10 s for the clash callback; the answer is given before future.get, which
        // returns only once the job has ended.
        assertTrue(listener.clash.await(10, TimeUnit.SECONDS));
        CopMovOverwriteDialogFragment.show(activity.getSupportFragmentManager(), R.string.copying, 1,
                listener.clashMessage, 1, file.getAbsolutePath(), listener.clashFile.getAbsolutePath());
        // Idling runs the fragment transaction, so the dialog exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's texts are captured before the click, for the size assertions.
        clashTexts = Device.texts(dialog.getWindow().getDecorView());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return future.get();
    }

    @Test
    public void copyTwoFilesIntoAnotherFolder() throws Exception {
        File a = write(src, "a.txt", "alpha");
        File b = write(src, "b.txt", "beta");

        ArrayList<String> failed = copy(a, b);

        assertTrue(failed.isEmpty());
        assertEquals("alpha", read(new File(dest, "a.txt")));
        assertEquals("beta", read(new File(dest, "b.txt")));
        assertTrue(a.exists());
    }

    @Test
    public void copyIntoOwnSubfolderIsRefused() throws Exception {
        File folder = new File(src, "folder");
        assertTrue(folder.mkdir());
        dest = new File(folder, "inner");
        assertTrue(dest.mkdir());
        ShadowStatFs.registerStats(dest, 100000, 100000, 100000);

        ArrayList<String> failed = copy(folder);

        // A refusal is reported as a pair: index 0 holds the folder_to_itself message, index 1 the
        // refused folder's path.
        assertEquals(FileMgrAppImpl.getAppContext().getString(R.string.folder_to_itself), failed.get(0));
        assertEquals(folder.getAbsolutePath(), failed.get(1));
        assertFalse(new File(dest, "folder").exists());
    }

    @Test
    public void copyKeepsTheWakeLockForTheItemsAfterARefusedFolder() throws Exception {
        File folder = new File(src, "folder");
        assertTrue(folder.mkdir());
        File a = write(src, "a.txt", "alpha");
        dest = new File(folder, "inner");
        assertTrue(dest.mkdir());
        ShadowStatFs.registerStats(dest, 100000, 100000, 100000);

        // The refused folder comes first, so the job must go on to copy a.txt and still hold the
        // wake lock while reporting progress.
        ArrayList<String> failed = copy(folder, a);

        assertEquals(folder.getAbsolutePath(), failed.get(1));
        assertEquals("alpha", read(new File(dest, "a.txt")));
        assertTrue(listener.wakeLockHeld);
    }

    @Test
    public void clashAnsweredOverwriteReplacesTheFile() throws Exception {
        File a = write(src, "a.txt", "new");
        write(dest, "a.txt", "older");

        // BUTTON_NEUTRAL is the overwrite answer: after it, a single a.txt holds the new text.
        ArrayList<String> failed = copyAnsweringClash(a, DialogInterface.BUTTON_NEUTRAL);

        // The dialog names the file in the folder "Existing" and the copied one "Incoming".
        assertEquals("Size: 5 B", clashTexts.get(clashTexts.indexOf("Existing") + 1));
        assertEquals("Size: 3 B", clashTexts.get(clashTexts.indexOf("Incoming") + 1));
        assertTrue(failed.isEmpty());
        assertEquals(FileMgrAppImpl.getAppContext().getString(R.string.file_exist_replace, "a.txt"),
                listener.clashMessage);
        assertEquals("new", read(new File(dest, "a.txt")));
        assertEquals(1, dest.list().length);
    }

    @Test
    public void clashAnsweredRenameKeepsBoth() throws Exception {
        File a = write(src, "a.txt", "new");
        write(dest, "a.txt", "old");

        // BUTTON_POSITIVE keeps both: the old a.txt is untouched and a second entry appears beside
        // it.
        copyAnsweringClash(a, DialogInterface.BUTTON_POSITIVE);

        assertEquals("old", read(new File(dest, "a.txt")));
        assertEquals(2, dest.list().length);
    }

    @Test
    public void clashAnsweredSkipLeavesTheFile() throws Exception {
        File a = write(src, "a.txt", "new");
        write(dest, "a.txt", "old");

        // BUTTON_NEGATIVE skips: the folder keeps its one old file.
        copyAnsweringClash(a, DialogInterface.BUTTON_NEGATIVE);

        assertEquals("old", read(new File(dest, "a.txt")));
        assertEquals(1, dest.list().length);
    }

    @Test
    public void clashAnsweredWithTheBackKeyEndsTheCopyAndLeavesTheFile() throws Exception {
        File a = write(src, "a.txt", "new");
        write(dest, "a.txt", "old");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final CountDownLatch done = new CountDownLatch(1);
        // A FutureListener is used here instead of get(), and its latch is released when the job
        // is done.
        pool.submit(new CopyFileTask(FileMgrAppImpl.getAppContext(),
                new ArrayList<String>(Arrays.asList(a.getAbsolutePath())), listener,
                dest.getAbsolutePath()), new FutureListener<ArrayList<String>>() {
            public void onFutureDone(Future<ArrayList<String>> future) {
                done.countDown();
            }
        });
        assertTrue(listener.clash.await(10, TimeUnit.SECONDS));
        CopMovOverwriteDialogFragment.show(activity.getSupportFragmentManager(), R.string.copying, 1,
                listener.clashMessage, 1, a.getAbsolutePath(), listener.clashFile.getAbsolutePath());
        shadowOf(Looper.getMainLooper()).idle();

        // Pressing back on the dialog must end the job without writing; the done latch proves it
        // ended.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("old", read(new File(dest, "a.txt")));
        assertEquals(1, dest.list().length);
    }

    @Test
    public void copyInSameFolderMakesACopyBesideIt() throws Exception {
        File a = write(src, "a.txt", "alpha");
        // Copying into the source folder itself must leave the original and add a second entry
        // beside it.
        dest = src;

        copy(a);

        assertEquals(2, src.list().length);
        assertEquals("alpha", read(a));
    }

    @Test
    public void moveTakesTheFileAway() throws Exception {
        File a = write(src, "a.txt", "alpha");

        ArrayList<String> failed = pool.submit(new MoveFileTask(FileMgrAppImpl.getAppContext(),
                a.getAbsolutePath(), listener, dest.getAbsolutePath())).get();

        // The move may return either null or an empty list when nothing failed.
        assertTrue(failed == null || failed.isEmpty());
        assertFalse(a.exists());
        assertEquals("alpha", read(new File(dest, "a.txt")));
    }

    @Test
    public void deleteRemovesAFolderWithItsContents() throws Exception {
        File folder = new File(src, "folder");
        assertTrue(folder.mkdir());
        write(folder, "x.txt", "x");
        File keep = write(src, "keep.txt", "k");

        // Only the folder is deleted; keep.txt beside it must remain, and the folder's x.txt goes
        // with it.
        ArrayList<String> failed = pool.submit(new DeleteFileTask(FileMgrAppImpl.getAppContext(),
                new ArrayList<String>(Arrays.asList(folder.getAbsolutePath())), listener)).get();

        assertTrue(failed == null || failed.isEmpty());
        assertFalse(folder.exists());
        assertTrue(keep.exists());
    }
}
