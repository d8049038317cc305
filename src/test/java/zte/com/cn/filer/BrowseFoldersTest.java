/*
 * Browses a storage holding Music/Rock/song.mp3 and Music/other.mp3 with DirActivity. It goes in
 * twice with doDirIn, comes back once with Back and then jumps to the root through the first
 * breadcrumb. It settles after each step before reading the current folder and the row count.
 */
package zte.com.cn.filer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import zte.com.cn.filer.testing.Device;

/** DirActivity opened on the storage root walks two folders in, then back by Back and by the breadcrumb. */
@RunWith(RobolectricTestRunner.class)
public class BrowseFoldersTest {


    @Test
    public void walksTwoLevelsInAndBack() throws Exception {
        Device.install(RuntimeEnvironment.getApplication());
        Device.put("Music/Rock/song.mp3", new byte[10]);
        Device.put("Music/other.mp3", new byte[10]);
        String root = Device.storage().getAbsolutePath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DirActivity.class)
                .putExtra("dir_path_init", root);
        DirActivity activity = Robolectric.buildActivity(DirActivity.class, intent).setup().get();
        Device.settle();
        // The root holds only Music, so it lists one row.
        assertEquals(1, activity.getAdapterCount());
        // The folder row's counts are set apart from its date.
        List<String> row = Device.texts(activity.findViewById(R.id.dir_list));
        // Music holds one folder (Rock) and one file (other.mp3), and the row's second text opens
        // with those counts before the date.
        assertTrue(row.toString(), row.get(1).startsWith("1 folders, 1 files, "));

        activity.doDirIn(root + "/Music");
        Device.settle();
        activity.doDirIn(root + "/Music/Rock");
        Device.settle();
        assertEquals(root + "/Music/Rock", activity.getCurrentDir());
        // Rock holds only song.mp3.
        assertEquals(1, activity.getAdapterCount());

        activity.onBackPressed();
        Device.settle();
        assertEquals(root + "/Music", activity.getCurrentDir());
        // Back returns one level to Music, which lists Rock and other.mp3.
        assertEquals(2, activity.getAdapterCount());

        activity.findViewById(R.id.breadcrumb_first).performClick();
        Device.settle();
        // The first breadcrumb jumps straight to the root without stopping at Music.
        assertEquals(new File(root).getPath(), activity.getCurrentDir());
    }
}
