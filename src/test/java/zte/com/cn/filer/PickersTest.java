/*
 * Starts the two picker activities with the intents another app would send, taps the first listed
 * file and reads the activity result. Each test scans one file into fresh storage, so the first
 * row is that file. The audio result only has to end in the file's name, while the certificate
 * result must also use the content scheme.
 */
package zte.com.cn.filer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import zte.com.cn.filer.testing.Device;

/** GET_CONTENT audio/* and SELECT_CERT_FILE: the caller gets the chosen file's Uri back. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /**
     * Settles first so the rows exist. Measuring and laying out at 1080 by 1920 makes the
     * RecyclerView create view holders; without this, findViewHolderForAdapterPosition(0) returns
     * null and the click throws.
     */
    private static void clickFirst(Activity activity, int listId) throws Exception {
        Device.settle();
        RecyclerView list = activity.findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    @Test
    public void getContentReturnsTheChosenAudioFile() throws Exception {
        Device.install(RuntimeEnvironment.getApplication());
        File song = Device.put("Music/song.mp3", new byte[10]);
        Device.scanAll();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*")
                .setClass(RuntimeEnvironment.getApplication(), FileListCursorActivity.class);
        Activity activity = Robolectric.buildActivity(FileListCursorActivity.class, intent).setup().get();
        clickFirst(activity, R.id.list_list);

        // Tapping the row must finish with RESULT_OK and carry the file's Uri as data; for
        // song.mp3 the last path segment is song.mp3.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri uri = shadowOf(activity).getResultIntent().getData();
        assertEquals(song.getName(), uri.getLastPathSegment());
    }

    @Test
    public void selectCertReturnsAContentUriOfTheCertificate() throws Exception {
        Device.install(RuntimeEnvironment.getApplication());
        Device.put("Download/wifi.p12", new byte[10]);
        Device.scanAll();
        Intent intent = new Intent("intent.action.SELECT_CERT_FILE")
                .setClass(RuntimeEnvironment.getApplication(), FileListCertActivity.class);
        Activity activity = Robolectric.buildActivity(FileListCertActivity.class, intent).setup().get();
        clickFirst(activity, R.id.list_list);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri uri = shadowOf(activity).getResultIntent().getData();
        assertEquals("content", uri.getScheme());
        // Only the ending of the path is checked, not the authority or the folders before the
        // name.
        assertTrue(uri.getPath().endsWith("wifi.p12"));
    }
}
