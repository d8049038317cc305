/*
 * Builds VoiceBroadCastReceiver, which is an activity here, with the voice action intent, then
 * checks which screen it starts and whether it finishes. A which_item of 1 opens the music
 * category list, 9 opens search with the given text, and 6 opens downloads. An intent without
 * which_item starts nothing.
 */
package zte.com.cn.filer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zte.com.cn.filer.testing.Device;

/** The voice assistant's action opens the category its "which_item" names, or the search with its text. */
@RunWith(RobolectricTestRunner.class)
public class VoiceBroadCastReceiverTest {
    private static final String ACTION = "talletia.com.cn.filer.action_sound_secrtary";

    @Test
    public void opensMusicCategoryOrSearch() {
        Intent music = new Intent(ACTION).putExtra("which_item", 1);
        // setup runs onCreate, which reads the extras and starts the target activity.
        Activity voice = Robolectric.buildActivity(VoiceBroadCastReceiver.class, music).setup().get();
        Intent started = shadowOf(voice).getNextStartedActivity();
        assertEquals(FileListCursorActivity.class.getName(), started.getComponent().getClassName());
        // The category is passed as the ordinal of ViewType.VIEW_MUSIC.
        assertEquals(DataService.ViewType.VIEW_MUSIC.ordinal(), started.getIntExtra("view_type", -1));
        assertTrue(voice.isFinishing());

        Intent search = new Intent(ACTION).putExtra("which_item", 9).putExtra("search_content", "holiday");
        // A new receiver instance is built for the second intent; the first one is already
        // finishing.
        voice = Robolectric.buildActivity(VoiceBroadCastReceiver.class, search).setup().get();
        started = shadowOf(voice).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("holiday", started.getStringExtra("search_content"));
    }

    @Test
    public void downloadsOpenedFirstListTheirSource() throws Exception {
        Device.install(RuntimeEnvironment.getApplication());
        for (String name : new String[] {"a.pdf", "b.txt", "c.zip"}) {
            Device.put("Download/" + name, new byte[10]);
        }
        Device.scanAll();
        // Registers a package under the downloads UI name, which the download list is expected to
        // show as the source row.
        PackageInfo ui = new PackageInfo();
        ui.packageName = "com.android.providers.downloads.ui";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(ui);

        // The voice entry is the app's first screen: no home tab has read the storage roots.
        Activity voice = Robolectric.buildActivity(VoiceBroadCastReceiver.class,
                new Intent(ACTION).putExtra("which_item", 6)).setup().get();
        Intent started = shadowOf(voice).getNextStartedActivity();
        // The started intent is only recorded, so DownloadActivity is built from it directly.
        Activity downloads = Robolectric.buildActivity(DownloadActivity.class, started).setup().get();
        // Polls until the list reads exactly the source package and "3 items", the three files put
        // under Download.
        Device.waitFor(() -> Device.texts(downloads.findViewById(R.id.list_list))
                .toString().equals("[com.android.providers.downloads.ui, 3 items]"));
    }

    @Test
    public void finishesWithoutAnItemToOpen() {
        // Without a which_item extra the activity finishes and starts nothing.
        Activity voice = Robolectric.buildActivity(VoiceBroadCastReceiver.class, new Intent(ACTION)).setup().get();
        assertTrue(voice.isFinishing());
        assertEquals(null, shadowOf(voice).getNextStartedActivity());
    }
}
