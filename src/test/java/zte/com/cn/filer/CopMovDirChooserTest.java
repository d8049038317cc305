/*
 * Drives the copy/move destination chooser and the directory screen under Robolectric. The first
 * test starts CopMovDirActivity with a copy request rooted at the storage and a source path. It
 * then enters the first row of the chooser's list, presses select, and reads back the activity
 * result. The second test selects two files in DirActivity and presses copy, then move. It answers
 * each chooser request itself with a result intent naming the target folder, then waits until both
 * files are there.
 */
package zte.com.cn.filer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import zte.com.cn.filer.testing.Device;
import zte.com.cn.filer.utils.OptionStatus;
import zte.com.cn.filer.ui.MyRecyclerView;

/** The destination chooser walks from its start folder into a sub-folder and returns it, with the request's source path. */
@RunWith(RobolectricTestRunner.class)
public class CopMovDirChooserTest {

    @Test
    public void picksADestinationFolder() throws Exception {
        Device.install(RuntimeEnvironment.getApplication());
        // Backup is the folder the row click below is expected to enter, as the result check at
        // the end shows; keep.txt gives it content.
        Device.put("Backup/keep.txt", new byte[10]);
        String root = Device.storage().getAbsolutePath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CopMovDirActivity.class)
                .putExtra(OptionStatus.REQUEST_TYPY, OptionStatus.REQUEST_CODE_COPY)
                .putExtra(OptionStatus.REQUEST_CURRENT_DIR, root)
                .putExtra(OptionStatus.REQUEST_SOURCE_PATH, root + "/a.txt");
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are looked up.
        CopMovDirActivity activity = Robolectric.buildActivity(CopMovDirActivity.class, intent).setup().get();
        Device.settle();
        // Both buttons are checked through FileMgrActivityTest's helper before select is clicked.
        FileMgrActivityTest.assertWholeInWindow(activity.findViewById(R.id.copmov_cancel));
        FileMgrActivityTest.assertWholeInWindow(activity.findViewById(R.id.copmov_select));
        RecyclerView list = activity.findViewById(R.id.dir_list);
        // A measure and layout pass is needed before the click: without attached rows,
        // findViewHolderForAdapterPosition returns null and the click would throw a
        // NullPointerException.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Clicking adapter position 0 opens that folder in the chooser; the settle that follows
        // lets the chooser's current directory change before select is pressed.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Device.settle();
        activity.findViewById(R.id.copmov_select).performClick();

        // The result must carry root + "/Backup" as RESULT_DIR_OR_FILE and echo the request's
        // source path unchanged.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(root + "/Backup", result.getStringExtra(OptionStatus.RESULT_DIR_OR_FILE));
        assertEquals(root + "/a.txt", result.getStringExtra(OptionStatus.REQUEST_SOURCE_PATH));
    }

    /** DirActivity hands two selected files to the chooser; the picked folder gets a copy, then the moved files. */
    @Test
    public void copiesThenMovesTwoSelectedFiles() throws Exception {
        Device.install(RuntimeEnvironment.getApplication());
        File a = Device.put("Docs/a.txt", "alpha".getBytes());
        File b = Device.put("Docs/b.txt", "beta".getBytes());
        // The dir_path_init extra opens the list on Docs, the parent of a.txt and b.txt.
        DirActivity activity = Robolectric.buildActivity(DirActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DirActivity.class)
                        .putExtra("dir_path_init", a.getParent())).setup().get();
        // Two passes over the same two files: "Copies" uses the copy menu item and leaves the
        // sources in place, then "Moved" uses the move item, which takes them away.
        for (String folder : new String[] {"Copies", "Moved"}) {
            File dest = new File(Device.storage(), folder);
            dest.mkdirs();
            Device.settle();
            MyRecyclerView list = activity.findViewById(R.id.dir_list);
            // The long click on the first row starts selection with that row; the plain click on
            // the second row adds it, giving two selected files.
            list.getChildAt(0).performLongClick();
            list.getChildAt(1).performClick();
            activity.findViewById(folder.equals("Copies") ? R.id.action_mode_menu_item_copy
                    : R.id.action_mode_menu_item_move).performClick();
            // The copy or move item starts the chooser for a result; the test feeds that recorded
            // request a RESULT_OK with the destination path, shaped like the result the first test
            // reads.
            ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                    new Intent().putExtra(OptionStatus.RESULT_DIR_OR_FILE, dest.getAbsolutePath()));
            // The lengths 5 and 4 are the byte counts of "alpha" and "beta", so a half-written
            // file does not end the wait.
            Device.waitFor(() -> new File(dest, "a.txt").length() == 5 && new File(dest, "b.txt").length() == 4);
        }
        // After the move pass neither source file may remain in Docs.
        assertFalse(a.exists() || b.exists());
    }
}
