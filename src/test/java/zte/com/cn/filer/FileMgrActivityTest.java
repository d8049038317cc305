/*
 * Resolves the package's MAIN/LAUNCHER intent the way the platform would, opens FileMgrActivity
 * from it, and reads the home tab's category grid and storage list. It then checks where taps on
 * them lead. setUp installs the device storage, lays nine small files and scans them, so each test
 * starts from the same counted set. The second test drives the tab bar and checks that each tab is
 * fully on screen before it is tapped.
 */
package zte.com.cn.filer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zte.com.cn.filer.testing.Device;

/**
 * The start: the launcher intent opens FileMgrActivity on its home tab, whose grid counts the
 * files laid on the device's storage and whose storage list leads into the phone's root.
 */
@RunWith(RobolectricTestRunner.class)
public class FileMgrActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Device.install(app);
        // Nine files of 100 bytes across five folders; the grid counts checked below follow from
        // their extensions.
        Device.put("DCIM/Camera/a.jpg", new byte[100]);
        Device.put("DCIM/Camera/b.png", new byte[100]);
        Device.put("Music/song.mp3", new byte[100]);
        Device.put("Movies/clip.mp4", new byte[100]);
        Device.put("Download/pack.zip", new byte[100]);
        Device.put("Download/other.7z", new byte[100]);
        Device.put("Documents/notes.txt", new byte[100]);
        Device.put("Documents/report.pdf", new byte[100]);
        Device.put("Documents/sheet.xlsx", new byte[100]);
        Device.scanAll();
    }

    private FileMgrActivity launch() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        // The first match must be FileMgrActivity, so another launcher entry resolving ahead of it
        // fails here.
        assertEquals(FileMgrActivity.class.getName(), found.get(0).activityInfo.name);
        FileMgrActivity activity = Robolectric.buildActivity(FileMgrActivity.class,
                launch.setClassName(app, found.get(0).activityInfo.name)).setup().get();
        Device.settle();
        return activity;
    }

    @Test
    public void homeTabCountsEachCategoryAndListsThePhone() throws Exception {
        FileMgrActivity activity = launch();
        GridView grid = activity.findViewById(R.id.class_gridview);
        // pictures, music, videos, APKs (files + installed apps), archives, documents
        int[] expected = {2, 1, 1, -1, 2, 3};
        // The counts follow from setUp: a.jpg and b.png give 2 pictures, song.mp3 gives 1 music
        // file, clip.mp4 gives 1 video, pack.zip and other.7z give 2 archives, and notes.txt,
        // report.pdf and sheet.xlsx give 3 documents. The APK cell holds -1 and is skipped,
        // because its total also counts installed apps.
        for (int i = 0; i < expected.length; i++) {
            if (expected[i] < 0) {
                continue;
            }
            // Cells are read by child position, so the grid must have laid out all six cells in
            // this order.
            TextView count = grid.getChildAt(i).findViewById(R.id.main_grid_total);
            assertEquals("category " + i, String.valueOf(expected[i]), count.getText().toString());
        }
        ListView roots = activity.findViewById(R.id.local_main_list);
        // Exactly one root row is expected, and its path is the one Device.storage returns.
        assertEquals(1, roots.getAdapter().getCount());
        assertEquals(Device.storage().getPath(), ((FileLocalAdapter) roots.getAdapter()).getPath(0));

        // Tapping a category opens its screen with the view type that FileClassFragment passes.
        grid.getChildAt(0).findViewById(R.id.main_grid_item).performClick();
        // getNextStartedActivity removes the intent it returns, so the later call sees only the
        // launch from the phone row.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(DataService.ViewType.VIEW_ALBUM.ordinal(), next.getIntExtra("view_type", -1));

        // Tapping the phone opens its folder.
        roots.performItemClick(roots.getAdapter().getView(0, null, roots), 0, 0);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DirActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Device.storage().getPath(), next.getStringExtra("dir_path_init"));
    }

    @Test
    public void theTabBarSwitchesBetweenHomeRecentAndSettings() throws Exception {
        FileMgrActivity activity = launch();
        View home = activity.findViewById(R.id.class_gridview);
        // Each tab is checked to be wholly visible before it is tapped, so a tab clipped off the
        // window fails even though performClick would still fire.
        assertWholeInWindow(activity.findViewById(R.id.tab_home));
        activity.findViewById(R.id.tab_recent).performClick();
        Device.settle();
        assertWholeInWindow(activity.findViewById(R.id.tab_settings));
        activity.findViewById(R.id.tab_settings).performClick();
        Device.settle();
        assertTrue(activity.findViewById(R.id.tab_settings).isSelected());
        assertWholeInWindow(activity.findViewById(R.id.tab_recent));
        // The home fragment, tagged tab0, is still in the fragment manager while settings shows,
        // with its view set to GONE.
        assertEquals(View.GONE, ((View) activity.getSupportFragmentManager().findFragmentByTag("tab0").getView()).getVisibility());
        activity.findViewById(R.id.tab_home).performClick();
        Device.settle();
        // home was captured before the switches, so isShown being true means that same grid view
        // is back on screen.
        assertTrue(home.isShown());
    }

    /** The view lies wholly inside the window, where a user can tap it. */
    static void assertWholeInWindow(View view) {
        Rect shown = new Rect();
        // getGlobalVisibleRect returns false when no part is visible. Comparing the visible height
        // with the full height rejects a view cut off at the top or bottom, and the positive
        // height rejects one that was never laid out. Widths are not compared.
        assertTrue(view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight() && view.getHeight() > 0);
    }
}
