/*
 * Exercises drag and drop in the file lists. One test builds a clip of two content Uris with a
 * description marked isFromFileMgr. It dispatches the started, location, drop and ended events at
 * the centre of the Inbox row, then polls the main looper until both copies appear. The other two
 * tests long-click a row twice and read the ClipData captured by Robolectric's window-manager
 * shadow. The first click enters selection mode and the second starts the drag. CopyingBitmap
 * backs those two tests, making a whole copy of a mutable bitmap a new bitmap.
 */
package zte.com.cn.filer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.PersistableBundle;
import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

import zte.com.cn.filer.testing.Device;
import zte.com.cn.filer.ui.MyRecyclerView;
import zte.com.cn.filer.utils.FileUtils;
import zte.com.cn.filer.utils.IntentUtils;
import zte.com.cn.filer.utils.MimeType;

/**
 * The drag-and-drop pair: a drop onto a folder row copies the dragged files into that folder, and a
 * drag started from a selected picture carries that picture's Uri.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class DragAndDropTest {

    /**
     * Builds one drag event at list coordinates (x, y); the clip description comes from the clip
     * and is null when the clip is null, as it is for every event here but the drop.
     */
    private static DragEvent event(int action, float x, float y, ClipData clip) {
        return DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y)
                .setClipData(clip).setClipDescription(clip == null ? null : clip.getDescription()).build();
    }

    /** The content Uri that a drag from this program carries for a file. */
    private static Uri uri(File file) {
        // The Uri is built from the file's path and the MIME type derived from the file, the same
        // pair the drag code is given.
        return IntentUtils.getFileUri(file.getPath(), MimeType.getMIMEType(file));
    }

    @Test
    public void dropOntoAFolderRowCopiesTheTwoFilesThere() throws Exception {
        Device.install(RuntimeEnvironment.getApplication());
        File a = Device.put("Camera/a.jpg", "alpha".getBytes());
        File b = Device.put("Camera/b.txt", "beta".getBytes());
        File inbox = new File(Device.storage(), "Inbox");
        inbox.mkdirs();
        Device.scanAll();
        String root = Device.storage().getAbsolutePath();
        DirActivity activity = Robolectric.buildActivity(DirActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DirActivity.class)
                        .putExtra("dir_path_init", root)).setup().get();
        Device.settle();

        MyRecyclerView list = activity.findViewById(R.id.dir_list);
        // Only rows currently laid out are children, so the search covers what fits on the
        // 1400dp-high screen the class configures; rows without a title view are skipped.
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView title = child.findViewById(R.id.file_list_title);
            if (title != null && "Inbox".contentEquals(title.getText())) {
                row = child;
            }
        }
        assertNotNull(row);
        // The description has the label "file drag", accepts any MIME type, and carries the
        // isFromFileMgr flag in its extras.
        ClipDescription description = new ClipDescription("file drag", new String[] {"*/*"});
        PersistableBundle extras = new PersistableBundle();
        extras.putBoolean("isFromFileMgr", true);
        description.setExtras(extras);
        ClipData clip = new ClipData(description, new ClipData.Item(uri(a)));
        clip.addItem(new ClipData.Item(uri(b)));
        // The centre of the row in the list's coordinates; for example, a row with top 200 and
        // height 100 gives y = 250.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;

        // The four events come in the order a drag delivers them; only the drop carries the clip.
        list.dispatchDragEvent(event(DragEvent.ACTION_DRAG_STARTED, x, y, null));
        list.dispatchDragEvent(event(DragEvent.ACTION_DRAG_LOCATION, x, y, null));
        list.dispatchDragEvent(event(DragEvent.ACTION_DROP, x, y, clip));
        list.dispatchDragEvent(event(DragEvent.ACTION_DRAG_ENDED, x, y, null));

        File copyA = new File(inbox, "a.jpg");
        File copyB = new File(inbox, "b.txt");
        // Polls at most 150 times, idling the main looper and sleeping 20 ms each time (about 3 s
        // of sleep), until the copies reach 5 and 4 bytes.
        for (int i = 0; i < 150 && !(copyA.length() == 5 && copyB.length() == 4); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("beta", new String(Files.readAllBytes(copyB.toPath())));
        assertEquals(5, copyA.length());
        // A drop copies: both source files stay in Camera.
        assertTrue(a.exists() && b.exists());
        // After the drop the activity shows the Inbox folder.
        assertEquals(inbox.getPath(), activity.getCurrentDir());
    }

    /**
     * Bitmap as a device has it: a whole copy of a mutable bitmap (the drag shadow's copy of the
     * icon's drawing cache) is a new bitmap. Robolectric's legacy shadow hands back the source.
     */
    @Implements(Bitmap.class)
    public static class CopyingBitmap extends ShadowLegacyBitmap {
        @Implementation
        protected static Bitmap createBitmap(Bitmap src, int x, int y, int width, int height, Matrix m, boolean filter) {
            // Only a full-size request on a mutable source gets a new, immutable copy; any other
            // request goes to the legacy shadow unchanged.
            if (src.isMutable() && width == src.getWidth() && height == src.getHeight()) {
                return src.copy(src.getConfig(), false);
            }
            return ShadowLegacyBitmap.createBitmap(src, x, y, width, height, m, filter);
        }
    }

    @Test
    @Config(shadows = CopyingBitmap.class)
    public void aDragFromASelectedPictureCarriesItsUri() throws Exception {
        Device.install(RuntimeEnvironment.getApplication());
        File picture = Device.put("DCIM/Camera/IMG_1.jpg", new byte[30000]);
        Device.scanAll();
        PictureClassListActivity activity = Robolectric.buildActivity(PictureClassListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PictureClassListActivity.class)
                        .putExtra("view_type", DataService.ViewType.VIEW_PICTURE.ordinal())
                        .putExtra("title_res_id", "Camera")
                        .putExtra("init_path", picture.getParent())).setup().get();
        Device.settle();
        MyRecyclerView grid = activity.findViewById(R.id.list_grid);

        // The first long click puts the grid into selection mode; the settle lets that take effect
        // before the drag starts.
        grid.getChildAt(0).performLongClick();
        Device.settle();
        assertTrue(activity.isSelectedMode());
        // The capture is cleared so the assertions read only the clip from the second long click,
        // the one that starts the drag.
        ShadowWindowManagerGlobal.clearLastDragClipData();
        grid.getChildAt(0).performLongClick();

        // What the view handed to the window session in View.startDragAndDrop.
        ClipData clip = ShadowWindowManagerGlobal.getLastDragClipData();
        assertNotNull(clip);
        assertEquals(1, clip.getItemCount());
        Uri uri = clip.getItemAt(0).getUri();
        assertEquals("content", uri.getScheme());
        // convertUriToPath must map the carried content Uri back to the picture's file path.
        assertEquals(picture.getPath(), FileUtils.convertUriToPath(uri));
    }

    @Test
    @Config(shadows = CopyingBitmap.class)
    public void aDragOfASelectedFolderIsMarkedAsAFolderDrag() throws Exception {
        Device.install(RuntimeEnvironment.getApplication());
        new File(Device.storage(), "Inbox").mkdirs();
        DirActivity activity = Robolectric.buildActivity(DirActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DirActivity.class)
                        .putExtra("dir_path_init", Device.storage().getAbsolutePath())).setup().get();
        Device.settle();
        MyRecyclerView list = activity.findViewById(R.id.dir_list);

        // The only entry made in the storage root is Inbox; as in the picture test, the first long
        // click selects and the second drags.
        list.getChildAt(0).performLongClick();
        Device.settle();
        ShadowWindowManagerGlobal.clearLastDragClipData();
        list.getChildAt(0).performLongClick();

        // A folder drag uses the label "folder drag", where file drags use "file drag".
        assertEquals("folder drag", ShadowWindowManagerGlobal.getLastDragClipData().getDescription().getLabel());
    }
}
