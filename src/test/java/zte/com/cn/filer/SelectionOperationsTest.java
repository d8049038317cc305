/*
 * Checks the selection action bar of a small BaseActivity subclass by filling its selection list,
 * starting action mode and tapping copy or delete, then reading the results from the files in a
 * temporary folder. Copy goes through a folder picker started for result, and the test feeds the
 * picker's answer back itself. Delete goes through a confirmation dialog fragment. Setup resets
 * the TaskAlertDialog singleton and registers free space for both folders before it builds the
 * activity. Teardown clears the static copy/move running flag so the next test does not inherit
 * it.
 */
package zte.com.cn.filer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.talletia.mifavor.widget.AlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import zte.com.cn.filer.AlertDialog.TaskAlertDialog;
import zte.com.cn.filer.utils.OptionStatus;
import zte.com.cn.filer.testing.Device;

/** The selection's bottom bar hands the selected files to copy and delete. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = FileMgrAppImpl.class)
public class SelectionOperationsTest {
    /**
     * Gives each test fresh src and dest folders and deletes them afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A screen whose selection and folder are set by the test, as a list screen sets them. */
    public static class Screen extends BaseActivity {
        /**
         * getSelectedItem returns this list itself, so the action bar sees exactly the paths that
         * select adds here.
         */
        ArrayList<String> selection = new ArrayList<String>();
        /**
         * Reported by getCurrentDir; setUp assigns it after the activity is built, which works
         * because the getter reads the field on each call.
         */
        String dir;

        @Override
        public ArrayList<String> getSelectedItem() {
            return selection;
        }

        @Override
        public String getCurrentDir() {
            return dir;
        }
    }

    private File src;
    private File dest;
    private Screen screen;

    @Before
    public void setUp() throws Exception {
        // TaskAlertDialog is a process-wide singleton whose handler binds to the looper that made it.
        java.lang.reflect.Field f = TaskAlertDialog.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
        src = tmp.newFolder("src");
        dest = tmp.newFolder("dest");
        // Registers 100000 total, free and available blocks for each folder, so a free-space query
        // on either path reports room for the few bytes copied here.
        ShadowStatFs.registerStats(src, 100000, 100000, 100000);
        ShadowStatFs.registerStats(dest, 100000, 100000, 100000);
        screen = Robolectric.buildActivity(Screen.class).setup().get();
        screen.dir = src.getAbsolutePath();
    }

    @After
    public void tearDown() {
        TaskAlertDialog.setTaskCopyMoveIsRunning(false);
    }

    /**
     * Writes the text as UTF-8 bytes, so "alpha" gives a 5-byte file and "beta" a 4-byte one.
     */
    private File write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /**
     * Adds the paths before startActionMode, so the bar opens with them already selected.
     */
    private void select(File... files) {
        for (File f : files) {
            screen.selection.add(f.getAbsolutePath());
        }
        screen.startActionMode();
    }


    @Test
    public void copyTwoSelectedFilesToThePickedFolder() throws Exception {
        File a = write(src, "a.txt", "alpha");
        File b = write(src, "b.txt", "beta");
        select(a, b);

        screen.findViewById(R.id.action_mode_menu_item_copy).performClick();
        // The copy item does not copy by itself; it starts the picker for result, and the copy
        // begins only when receiveResult delivers RESULT_OK with the chosen folder.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CopMovDirActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(OptionStatus.REQUEST_CODE_COPY, pick.requestCode);
        assertEquals(OptionStatus.REQUEST_CODE_COPY, pick.intent.getIntExtra(OptionStatus.REQUEST_TYPY, -1));
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(OptionStatus.RESULT_DIR_OR_FILE, dest.getAbsolutePath()));

        File copyA = new File(dest, "a.txt");
        File copyB = new File(dest, "b.txt");
        // The copy finishes later, so the test polls until both copies exist with the source
        // lengths (5 and 4 bytes) rather than checking right after the result.
        Device.waitFor(() -> copyA.isFile() && copyB.isFile() && copyB.length() == 4 && copyA.length() == 5);
        assertEquals("beta", new String(Files.readAllBytes(copyB.toPath()), StandardCharsets.UTF_8));
        // Copy leaves the originals in place, and action mode ends once the task starts.
        assertTrue(a.exists() && b.exists());
        assertFalse(screen.isSelectedMode());
    }

    @Test
    public void deleteRemovesOnlyTheSelectedFileOnceConfirmed() throws Exception {
        File a = write(src, "a.txt", "alpha");
        File keep = write(src, "keep.txt", "k");
        select(a);

        screen.findViewById(R.id.action_mode_menu_item_delete).performClick();
        // Idling the main looper lets the confirmation fragment commit before the lookup by its
        // tag, the localized delete string.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(screen.getString(R.string.delete));
        // Nothing is deleted until the positive button is clicked.
        assertTrue(a.exists());
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Device.waitFor(() -> !a.exists());
        assertTrue(keep.exists());
        // Only the unselected keep.txt remains in src.
        assertEquals(Arrays.asList("keep.txt"), Arrays.asList(src.list()));
    }
}
