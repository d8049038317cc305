/*
 * Opens each category screen (pictures, videos, documents, apks, downloads) with the view_type
 * ordinal and title extras, after laying files onto the device storage with Device.put and usually
 * scanning them with Device.scanAll. open builds the activity and settles it, fragment finds a
 * tab's page by its exact class, and the assertions read the texts that Device.texts collects from
 * a page's views. Installed apps are faked through the shadow package manager. One test draws the
 * album grid into a bitmap and compares pixel colours. setUp clears MediaDbHelper.mDeleteListPaths
 * and installs the device before each test.
 */
package zte.com.cn.filer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talletia.mifavor.widget.PagerSecond;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.GraphicsMode;

import zte.com.cn.filer.DB.MediaDbHelper;
import zte.com.cn.filer.DataService.ViewType;
import zte.com.cn.filer.testing.Device;

/**
 * The category screens opened as the home tab's grid opens them (extras view_type and
 * title_res_id), each listing the files laid onto the device's storage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class CategoryScreensTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // This list is static, so it is cleared to keep one test's entries from reaching the next.
        MediaDbHelper.mDeleteListPaths.clear();
        Device.install(mApp);
    }

    @Test
    public void picturesAreGroupedIntoAlbumsWithTheirCounts() throws Exception {
        Device.put("DCIM/Camera/IMG_1.jpg", new byte[30000]);
        Device.put("DCIM/Camera/IMG_2.jpg", new byte[30000]);
        Device.put("Pictures/Holiday/beach.jpg", new byte[30000]);
        Device.scanAll();

        PictureActivity activity = open(PictureActivity.class, ViewType.VIEW_ALBUM, R.string.grid_pic);

        List<String> albums = Device.texts(fragment(activity, AlbumFragment.class).getView());
        // Each album's count is the text right after its name: Camera holds IMG_1 and IMG_2, and
        // Holiday holds beach.jpg.
        assertEquals("2", albums.get(albums.indexOf("Camera") + 1));
        assertEquals("1", albums.get(albums.indexOf("Holiday") + 1));

        // The Camera album opens with its pictures at the grid's cell height.
        ViewGroup grid = activity.findViewById(R.id.file_album_grid);
        // Clicking the row that shows "Camera" starts PictureClassListActivity, which is then
        // built from the intent it started.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (Device.texts(grid.getChildAt(i)).contains("Camera")) {
                grid.getChildAt(i).performClick();
            }
        }
        Activity album = Robolectric.buildActivity(PictureClassListActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        Device.settle();
        ViewGroup pictures = album.findViewById(R.id.list_grid);
        assertEquals(2, pictures.getChildCount());
        // Each picture cell is exactly as tall as the pic_grid_item_height dimension.
        assertEquals(mApp.getResources().getDimensionPixelSize(R.dimen.pic_grid_item_height),
                pictures.getChildAt(0).getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAlbumGridShowsThePicturesOwnColours() throws Exception {
        // Each album gets a single-colour picture, so the drawn grid can be checked for both
        // colours.
        Device.put("DCIM/Camera/IMG_1.png", png(Color.RED));
        Device.put("Pictures/Holiday/beach.png", png(Color.BLUE));
        Device.scanAll();

        View grid = fragment(open(PictureActivity.class, ViewType.VIEW_ALBUM, R.string.grid_pic), AlbumFragment.class).getView();

        // Thumbnails load after the screen settles, so the test waits until a drawn frame contains
        // both pure colours.
        Device.waitFor("the thumbnails", () -> colours(grid).containsAll(List.of(Color.RED, Color.BLUE)));
    }

    @Test
    public void videosAreGroupedIntoTheirFolders() throws Exception {
        Device.put("Movies/clip.mp4", new byte[4000]);
        Device.put("DCIM/Camera/VID_1.mp4", new byte[4000]);
        // A picture is laid in the Camera folder too; only the videos should be grouped.
        Device.put("DCIM/Camera/IMG_1.jpg", new byte[30000]);
        Device.scanAll();

        VideoActivity activity = open(VideoActivity.class, ViewType.VIEW_VIDEO, R.string.grid_video);

        List<String> folders = Device.texts(fragment(activity, VideoFolderFragment.class).getView());
        assertTrue(folders.toString(), folders.contains("Movies"));
        assertTrue(folders.toString(), folders.contains("Camera"));
        // countOf counts the visible title views, so exactly two folder rows show and the picture
        // adds none.
        assertEquals(folders.toString(), 2, countOf(fragment(activity, VideoFolderFragment.class).getView(), R.id.file_list_title));
    }

    @Test
    public void eachDocumentShowsInItsTypesTab() throws Exception {
        Device.put("Documents/report.pdf", new byte[10]);
        Device.put("Documents/letter.docx", new byte[10]);
        Device.put("notes.txt", new byte[10]);
        Device.scanAll();

        DocumentActivity activity = open(DocumentActivity.class, ViewType.VIEW_DOC, R.string.grid_doc);

        List<String> all = Device.texts(fragment(activity, DocumentFragment.class).getView());
        assertTrue(all.toString(), all.containsAll(List.of("report.pdf", "letter.docx", "notes.txt")));
        // The PDF tab holds report.pdf but not the docx, and the doc tab holds letter.docx but not
        // the txt.
        List<String> pdf = Device.texts(fragment(activity, PdfFragment.class).getView());
        assertTrue(pdf.toString(), pdf.contains("report.pdf"));
        assertFalse(pdf.toString(), pdf.contains("letter.docx"));
        List<String> doc = Device.texts(fragment(activity, DocFragment.class).getView());
        assertTrue(doc.toString(), doc.contains("letter.docx"));
        assertFalse(doc.toString(), doc.contains("notes.txt"));
    }

    @Test
    public void apkFilesAndInstalledAppsHaveTheirTabs() throws Exception {
        Device.put("Download/tool.apk", new byte[10]);
        Device.scanAll();
        // Only the faked package lists the app label "Notes Pro" under the installed tab.
        install("com.example.notes", "Notes Pro");

        ApkActivity activity = open(ApkActivity.class, ViewType.VIEW_APK, R.string.app_name);

        assertTrue(Device.texts(fragment(activity, ApkFragment.class).getView()).toString(),
                Device.texts(fragment(activity, ApkFragment.class).getView()).contains("tool.apk"));
        List<String> apps = Device.texts(fragment(activity, ApkInstalledFragment.class).getView());
        assertTrue(apps.toString(), apps.contains("Notes Pro"));
    }

    @Test
    public void apkFilesInGridStyleFillSeveralColumns() throws Exception {
        Device.put("Download/tool.apk", new byte[10]);
        Device.scanAll();
        // The grid style is set before the screen opens, so the page builds its list with a
        // GridLayoutManager.
        FileMgrConfig.getInstance().setViewStyle(ViewType.VIEW_APK, FileMgrConfig.ViewStyle.VIEW_STYLE_GRID);

        ApkActivity activity = open(ApkActivity.class, ViewType.VIEW_APK, R.string.app_name);

        RecyclerView files = fragment(activity, ApkFragment.class).getView().findViewById(R.id.list_list);
        // At the 360dp width set for this class the grid has at least three columns.
        assertTrue(((GridLayoutManager) files.getLayoutManager()).getSpanCount() >= 3);
    }

    @Test
    public void aLongPressOnAnInstalledAppGivesShareAndInfo() throws Exception {
        Device.put("Download/tool.apk", new byte[10]);
        // A file named after the faked app's sourceDir, so sharing the installed app can resolve
        // to a real media row.
        Device.put("com.example.notes.apk", new byte[10]);
        Device.scanAll();
        install("com.example.notes", "Notes Pro");
        ApkActivity activity = open(ApkActivity.class, ViewType.VIEW_APK, R.string.app_name);
        PagerSecond tabs = activity.findViewById(R.id.tabBar);
        // Tab 1 is the installed-apps page.
        tabs.getTabAt(1).view.performClick();
        Device.settle();

        RecyclerView apps = fragment(activity, ApkInstalledFragment.class).getView().findViewById(R.id.list_list);
        // The list holds this app too; the row of the installed app is the one showing its name.
        for (int i = 0; i < apps.getChildCount(); i++) {
            if (Device.texts(apps.getChildAt(i)).contains("Notes Pro")) {
                apps.getChildAt(i).performLongClick();
            }
        }
        // The info item's parent is the action bar, and its texts are the labels of the items it
        // shows.
        View bar = (View) activity.findViewById(R.id.action_mode_menu_item_info).getParent();
        assertEquals(List.of("Share", "Info"), Device.texts(bar));
        assertTrue(activity.findViewById(R.id.action_mode_menu_item_info).isEnabled());

        activity.findViewById(R.id.action_mode_menu_item_info).performClick();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.detail_title);
        assertEquals("Notes Pro", title.getText().toString());

        activity.findViewById(R.id.action_mode_menu_item_share).performClick();
        Device.waitFor("the chooser", () -> shadowOf(activity).peekNextStartedActivity() != null);
        // Share starts a chooser that wraps the send intent; the stream Uri inside must lead to a
        // media row whose DATA column is the app's sourceDir.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Cursor row = mApp.getContentResolver().query(send.getParcelableExtra(Intent.EXTRA_STREAM),
                new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(Device.storage() + "/com.example.notes.apk", row.getString(0));

        // Back ends the action mode. Tab 0 is the apk files page, whose long press gives the full
        // file menu.
        activity.onBackPressed();
        tabs.getTabAt(0).view.performClick();
        Device.settle();
        RecyclerView files = fragment(activity, ApkFragment.class).getView().findViewById(R.id.list_list);
        files.getChildAt(0).performLongClick();
        assertEquals(List.of("Copy", "Move", "Delete", "Share", "More"), Device.texts(bar));
    }

    @Test
    public void downloadsAreListedUnderTheAppThatMadeThem() throws Exception {
        Device.put("Download/report.pdf", new byte[2048]);
        // Files under Download are listed under the app installed with the downloads package name,
        // shown by its label.
        install("com.android.providers.downloads.ui", "Download Manager");

        DownloadActivity activity = open(DownloadActivity.class, ViewType.VIEW_DOWNLOAD, R.string.grid_download);

        List<String> rows = Device.texts(activity.findViewById(R.id.list_list));
        assertTrue(rows.toString(), rows.contains("Download Manager"));
    }

    @Test
    public void beamAndCloudDownloadsAreListedUnderTheirApps() throws Exception {
        Device.put("beam/photo.jpg", new byte[2048]);
        Device.put("CloudDownload/notes.pdf", new byte[2048]);
        install("com.android.nfc", "Android Beam");
        // The cloud package name comes from resources, and its row shows the zte_cloud_disk_name
        // string instead of the faked label "Cloud".
        install(mApp.getString(R.string.cloud_package_name), "Cloud");

        DownloadActivity activity = open(DownloadActivity.class, ViewType.VIEW_DOWNLOAD, R.string.grid_download);

        List<String> rows = Device.texts(activity.findViewById(R.id.list_list));
        assertTrue(rows.toString(), rows.contains("Android Beam"));
        assertTrue(rows.toString(), rows.contains(mApp.getString(R.string.zte_cloud_disk_name)));
    }

    @Test
    public void anEmptyCategoryShowsItsEmptyView() throws Exception {
        // Only an mp3 is laid down, so the documents category has nothing to list.
        Device.put("Music/song.mp3", new byte[10]);
        Device.scanAll();

        DocumentActivity activity = open(DocumentActivity.class, ViewType.VIEW_DOC, R.string.grid_doc);

        View page = fragment(activity, DocumentFragment.class).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_file_layout).getVisibility());
        assertEquals(0, countOf(page, R.id.file_list_title));
    }

    /** Starts the screen as FileClassFragment does and lets its loads reach the screen. */
    private <T extends Activity> T open(Class<T> screen, ViewType type, int titleRes) throws InterruptedException {
        Intent intent = new Intent(mApp, screen);
        // The type is passed as its ordinal, and the title as its string even though the key is
        // title_res_id.
        intent.putExtra("view_type", type.ordinal());
        intent.putExtra("title_res_id", mApp.getString(titleRes));
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Device.settle();
        return activity;
    }

    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // sourceDir points at "<package>.apk" at the storage root, which the share test lays down
        // as a real file.
        info.applicationInfo.sourceDir = Device.storage() + "/" + packageName + ".apk";
        shadowOf(mApp.getPackageManager()).installPackage(info);
    }

    private static byte[] png(int colour) {
        // A 300 by 200 bitmap of one colour, saved as lossless PNG so the exact colour survives
        // decoding.
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The colours of the view as drawn on the screen. */
    private static Set<Integer> colours(View view) {
        // The bitmap takes the view's laid-out size, so the view must already be measured; the set
        // holds each distinct ARGB value drawn.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        int[] pixels = new int[shot.getWidth() * shot.getHeight()];
        shot.getPixels(pixels, 0, shot.getWidth(), 0, 0, shot.getWidth(), shot.getHeight());
        return IntStream.of(pixels).boxed().collect(Collectors.toSet());
    }

    private static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Classes are compared exactly, so a subclass page does not match; when no page
            // matches, an AssertionError names the class it looked for.
            if (f.getClass() == type) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " page");
    }


    private static int countOf(View view, int id) {
        // Counts the view itself when its id matches and it is VISIBLE, then adds the counts of
        // all its children; the recursion runs into every child whatever the parent's visibility.
        int n = view.getId() == id && view.getVisibility() == View.VISIBLE ? 1 : 0;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                n += countOf(group.getChildAt(i), id);
            }
        }
        return n;
    }

}
