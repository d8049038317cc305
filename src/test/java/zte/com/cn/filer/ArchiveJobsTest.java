/*
 * Runs the archive jobs of ZipUtils and UnZipUtils on files in a temporary folder, and also drives
 * them through DirActivity and FilePreViewActivity the way a user would. setUp resets both
 * singletons, hands them a fresh BaseActivity host and registers storage stats for the scratch
 * folder. The helpers write and read UTF-8 text and build a plain zip holding a.txt and sub/b.txt.
 * The jobs finish asynchronously, so each test polls with Device.waitFor for the expected file
 * contents instead of asserting right after the call. Encrypted archives go through the extract
 * menu and the password dialog, where a wrong password must keep the dialog open.
 */
package zte.com.cn.filer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.talletia.mifavor.widget.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;

import zte.com.cn.filer.utils.UnZipUtils;
import zte.com.cn.filer.utils.ZipUtils;
import zte.com.cn.filer.testing.Device;
import zte.com.cn.filer.ui.MyRecyclerView;

/** Compress, extract (zip, encrypted zip, 7z, rar) and preview, as the host activity drives them. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ArchiveJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * host is the activity both helpers report to. dir is the scratch storage folder; one test
     * points it at the device's Download folder instead.
     */
    private BaseActivity host;
    private File dir;

    @Before
    public void setUp() throws Exception {
        // Both helpers are process-wide singletons whose handlers bind to the looper that made
        // them; each test starts from a fresh instance on its own main looper.
        for (Class<?> c : new Class<?>[] {UnZipUtils.class, ZipUtils.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // The reset comes first, so the getInstance calls below create new helpers on this test's
        // looper before setActivity hands them the host.
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        UnZipUtils.getInstance().setActivity(host);
        ZipUtils.getInstance().setActivity(host);
        dir = tmp.newFolder("sd");
        // The device storage that the compress job checks for free space.
        ShadowStatFs.registerStats(dir, 4096, 4096, 4096);
    }

    private File write(String path, String text) throws Exception {
        File f = new File(dir, path);
        // Parent folders are created so that nested paths such as "a/x.txt" or "plain/a.txt" can
        // be written.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }


    private static Callable<Boolean> hasText(File f, String text) {
        // This is a polled condition, true only once the path is a regular file holding exactly
        // the expected text, so a file that is still half written keeps the wait going.
        return () -> f.isFile() && text.equals(read(f));
    }

    private File plainZip() throws Exception {
        File zip = new File(dir, "plain.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a.txt"));
            out.write("alpha".getBytes(StandardCharsets.UTF_8));
            // A folder path inside the zip, so extraction has to create sub/ and the preview shows
            // "sub" as a folder row.
            out.putNextEntry(new ZipEntry("sub/b.txt"));
            out.write("beta".getBytes(StandardCharsets.UTF_8));
        }
        return zip;
    }

    @Test
    public void compressTwoFilesIntoZip() throws Exception {
        File a = write("a.txt", "alpha");
        File b = write("b.txt", "beta");
        File zip = new File(dir, "two.zip");
        ZipUtils.getInstance().compress(host, Arrays.asList(a.getPath(), b.getPath()), zip.getPath());
        // The zip can exist before all its entries are written, so the wait opens it and counts
        // entries; an open that fails on a partial file counts as not ready yet.
        Device.waitFor(() -> {
            if (!zip.isFile()) {
                return false;
            }
            try (java.util.zip.ZipFile z = new java.util.zip.ZipFile(zip)) {
                return z.size() == 2;
            } catch (Exception e) {
                return false;
            }
        });
        try (java.util.zip.ZipFile z = new java.util.zip.ZipFile(zip)) {
            try (InputStream in = z.getInputStream(z.getEntry("b.txt"))) {
                assertEquals("beta", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
    }

    /** Compresses the two files with a password and extracts the archive with it; returns the folder. */
    private File compressWithPasswordAndExtract(File a, File b) throws Exception {
        File zip = new File(dir, "secret.zip");
        ZipUtils.getInstance().compressEncryptFile(host, Arrays.asList(a.getPath(), b.getPath()),
                zip.getPath(), "pw1234");
        // Waits until zip4j reads a valid archive with both file headers before it checks
        // encryption and extracts.
        Device.waitFor(() -> zip.isFile() && new ZipFile(zip).isValidZipFile()
                && new ZipFile(zip).getFileHeaders().size() == 2);
        assertTrue(new ZipFile(zip).isEncrypted());
        File out = new File(dir, "out");
        ZipFile z = new ZipFile(zip);
        // Extraction uses the same password that compressEncryptFile was given.
        z.setPassword("pw1234".toCharArray());
        z.extractAll(out.getPath());
        return out;
    }

    @Test
    public void compressWithPasswordMakesEncryptedZip() throws Exception {
        File out = compressWithPasswordAndExtract(write("a.txt", "alpha"), write("b.txt", "beta"));
        assertEquals("beta", read(new File(out, "b.txt")));
    }

    @Test
    public void compressWithPasswordKeepsTwoFilesOfOneNameApart() throws Exception {
        // Both sources are named x.txt but sit in different folders. Extraction puts them side by
        // side, so the second one is stored as x(1).txt instead of overwriting the first.
        File out = compressWithPasswordAndExtract(write("a/x.txt", "first"), write("b/x.txt", "second"));
        assertEquals("first", read(new File(out, "x.txt")));
        assertEquals("second", read(new File(out, "x(1).txt")));
    }

    @Test
    public void extractZipIntoFolder() throws Exception {
        File zip = plainZip();
        File out = new File(dir, "plain");
        UnZipUtils.getInstance().unZip(zip.getPath(), out.getPath());
        Device.waitFor(hasText(new File(out, "sub/b.txt"), "beta"));
        Device.waitFor(hasText(new File(out, "a.txt"), "alpha"));
    }

    /** DirActivity on the storage root: long press the archive, More, Extract, then Extract to its folder. */
    private DirActivity extractFromDir() throws Exception {
        // Opens DirActivity on the storage root through dir_path_init; the long press goes to the
        // first row of the list after it settles.
        DirActivity activity = Robolectric.buildActivity(DirActivity.class, new Intent(RuntimeEnvironment
                .getApplication(), DirActivity.class).putExtra("dir_path_init", Device.storage().getPath()))
                .setup().get();
        Device.settle();
        ((MyRecyclerView) activity.findViewById(R.id.dir_list)).getChildAt(0).performLongClick();
        activity.findViewById(R.id.action_mode_menu_item_more).performClick();
        PopupMenu more = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener is called directly with the Extract item, as a tap on that
        // menu entry would do.
        shadowOf(more).getOnMenuItemClickListener().onMenuItemClick(more.getMenu().findItem(R.id.context_menu_extract));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Types the password into the password dialog and presses OK; returns the dialog. */
    private static AlertDialog enter(DirActivity activity, String password) {
        // The password dialog is a DialogFragment whose tag is the input_password string, so it is
        // looked up through the fragment manager.
        AlertDialog d = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.input_password))).getDialog();
        ((EditText) d.findViewById(R.id.input_password)).setText(password);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the password check run and update the dialog before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    /** A wrong password keeps the dialog open with its prompt; the right one extracts. */
    private void refuseWrongThenExtract(File archive, String wrong, String name, String text) throws Exception {
        DirActivity activity = extractFromDir();
        AlertDialog d = enter(activity, wrong);
        assertTrue(d.isShowing());
        TextView prompt = d.findViewById(R.id.wrong_pw_promt_text);
        // The wrong-password prompt is shown inside the same dialog rather than in a new one.
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals("Wrong password, try again", prompt.getText().toString());
        enter(activity, "right");
        // The output folder is named after the archive without its extension and sits beside it,
        // so locked.zip and locked.7z both extract into "locked".
        File out = new File(archive.getParentFile(), "locked");
        Device.waitFor(hasText(new File(out, name), text));
    }

    @Test
    public void encryptedZipRefusesWrongPasswordAndOpensWithRightOne() throws Exception {
        // Readies the device storage that DirActivity browses and that the archive is written to.
        Device.install(RuntimeEnvironment.getApplication());
        File src = write("in/c.txt", "gamma");
        File zip = new File(Device.storage(), "locked.zip");
        ZipParameters p = new ZipParameters();
        p.setCompressionMethod(Zip4jConstants.COMP_STORE);
        p.setEncryptFiles(true);
        p.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        // Entries are stored without compression and use standard zip encryption with the password
        // "right", the one refuseWrongThenExtract enters second.
        p.setPassword("right".toCharArray());
        new ZipFile(zip).addFile(src, p);
        refuseWrongThenExtract(zip, "wrong", "c.txt", "gamma");
    }

    @Test
    public void encrypted7zAsksForItsPasswordAndExtractsEveryFile() throws Exception {
        Device.install(RuntimeEnvironment.getApplication());
        File archive = new File(Device.storage(), "locked.7z"); // 7z a -pright: a.txt, sub/b.txt
        try (InputStream in = getClass().getResourceAsStream("/archive/locked.7z")) {
            Files.copy(in, archive.toPath());
        }
        // This key decodes this archive's block to data that fails its checksum, not to corrupt input.
        refuseWrongThenExtract(archive, "w191", "sub/b.txt", "beta");
        // The other entry is waited for too, so every file of the 7z is extracted and not only the
        // nested one.
        Device.waitFor(hasText(new File(archive.getParentFile(), "locked/a.txt"), "alpha"));
    }

    @Test
    public void extract7z() throws Exception {
        File archive = new File(dir, "seven.7z");
        try (SevenZOutputFile out = new SevenZOutputFile(archive)) {
            // The content is read from in7/d.txt but the entry is named d/d.txt, so the extracted
            // path follows the entry name.
            SevenZArchiveEntry e = out.createArchiveEntry(write("in7/d.txt", "delta"), "d/d.txt");
            out.putArchiveEntry(e);
            out.write("delta".getBytes(StandardCharsets.UTF_8));
            out.closeArchiveEntry();
        }
        File out = new File(dir, "seven");
        UnZipUtils.getInstance().unZip(archive.getPath(), out.getPath());
        Device.waitFor(hasText(new File(out, "d/d.txt"), "delta"));
    }

    @Test
    public void extractRar() throws Exception {
        File rar = new File(dir, "sample.rar");
        try (InputStream in = getClass().getResourceAsStream("/archive/sample.rar")) {
            Files.copy(in, rar.toPath());
        }
        File out = new File(dir, "sample");
        UnZipUtils.getInstance().unZip(rar.getPath(), out.getPath());
        // The resource's files end with a newline, and the comparison is exact.
        Device.waitFor(hasText(new File(out, "hello.txt"), "hello rar\n"));
        Device.waitFor(hasText(new File(out, "docs/note.txt"), "note in rar\n"));
    }

    // Opens the plain zip in the preview and waits for its two root rows.
    private FilePreViewActivity previewOfPlainZip() throws Exception {
        File zip = plainZip();
        Intent intent = new Intent().putExtra(FilePreViewActivity.ZIP_NAME, zip.getName())
                .putExtra(FilePreViewActivity.ZIP_PATH, zip.getPath());
        FilePreViewActivity preview = Robolectric.buildActivity(FilePreViewActivity.class, intent)
                .setup().get();
        // The root shows two rows, a.txt and the folder sub; b.txt only appears one level down.
        Device.waitFor(() -> preview.mFilePreViewAdapter.getSourceData().size() == 2);
        return preview;
    }

    @Test
    public void previewListsTheArchiveRoot() throws Exception {
        FilePreViewActivity preview = previewOfPlainZip();
        List<String> names = new ArrayList<>();
        for (Map<String, ?> row : preview.mFilePreViewAdapter.getSourceData()) {
            names.add(String.valueOf(row.get("name")));
        }
        assertTrue(names.toString(), names.contains("a.txt") && names.contains("sub"));
    }

    @Test
    public void previewFolderTappedTwiceShowsItsEntries() throws Exception {
        FilePreViewActivity preview = previewOfPlainZip();
        int sub = 0;
        // Row order is not fixed, so the index of the "sub" row is searched for.
        while (!"sub".equals(preview.mFilePreViewAdapter.getSourceData().get(sub).get("name"))) {
            sub++;
        }
        // a second tap on the folder row while the first tap's listing is on its way to the screen
        View row = preview.mFilePreViewAdapter.getView(sub, null, preview.mListView);
        preview.mListView.performItemClick(row, sub, sub);
        Thread.sleep(300);
        preview.mListView.performItemClick(row, sub, sub);
        Device.settle();
        List<Map<String, ?>> rows = preview.mFilePreViewAdapter.getSourceData();
        // After both taps the list shows the contents of sub just once, a single b.txt row,
        // instead of going in twice.
        assertEquals(1, rows.size());
        assertEquals("b.txt", rows.get(0).get("name"));
    }

    @Test
    public void extractAllFromAZipOpenedByViewWritesTheEntries() throws Exception {
        Device.install(RuntimeEnvironment.getApplication());
        dir = new File(Device.storage(), "Download");
        dir.mkdirs();
        // scanFile returns a content Uri, so the preview opens from ACTION_VIEW data rather than
        // from the ZIP_NAME and ZIP_PATH extras.
        Uri uri = MediaStore.scanFile(RuntimeEnvironment.getApplication().getContentResolver(), plainZip());
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/zip");
        FilePreViewActivity preview = Robolectric.buildActivity(FilePreViewActivity.class, view).setup().get();
        Device.waitFor(() -> preview.mFilePreViewAdapter.getSourceData().size() == 2);
        preview.findViewById(R.id.button_extract_all).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Extract all writes into a folder named after the zip, next to it in Download.
        Device.waitFor(hasText(new File(dir, "plain/sub/b.txt"), "beta"));
        assertEquals("alpha", read(new File(dir, "plain/a.txt")));
    }

    @Test
    public void mergeIntoExistingFolderForAllOverwritesChangedFiles() throws Exception {
        File zip = plainZip();
        File target = new File(dir, "plain");
        // plain/a.txt already exists with different text, so extraction into dir runs into a
        // conflict and shows a dialog.
        write("plain/a.txt", "changed");
        UnZipUtils.getInstance().extractArchiveFile(zip.getPath(), dir.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.overwrite_checkbox)).setChecked(true);
        // With the overwrite box checked, the neutral button merges into the existing folder for
        // every file and replaces a.txt.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Device.waitFor(hasText(new File(target, "sub/b.txt"), "beta"));
        Device.waitFor(hasText(new File(target, "a.txt"), "alpha"));
        // Merging means no second folder plain(1) is created.
        assertFalse(new File(dir, "plain(1)").exists());
    }
}
