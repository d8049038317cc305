/*
 * Drives the cloud list and recycle bin screens under Robolectric the way a user would, then
 * checks each result against the files the installed storage service keeps on disk. Before each
 * test, setUp installs the device's storage, media provider and permissions, then the cloud
 * service. The helpers open the list activity, find rows by display name, and send clicks and long
 * clicks straight to the activity's item listeners. Listings load in the background, so each step
 * waits through Device.waitFor, which idles the main looper until a condition holds or 15 seconds
 * pass. The dialog helpers act on the latest dialog shown, so they must follow the action that
 * opened it.
 */
package zte.com.cn.filer.cloud.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.dradaria.cloud.storage.common.bean.FileInfo;

import com.talletia.cloud.CloudServiceInstaller;
import com.talletia.cloud.StorageEngineService;
import com.talletia.mifavor.widget.AlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zte.com.cn.filer.R;
import zte.com.cn.filer.cloud.common.CloudConfig;
import zte.com.cn.filer.testing.Device;

/**
 * The cloud screens as a user drives them (CloudFileListActivity, CloudBinActivity -> presenters ->
 * event bus -> use cases -> CloudStorageClient -> the storage engine service), checked against what
 * the service's folder holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CloudScreensTest {
    /**
     * Cloud path the list opens at. cloud() prefixes it, so tests name files from the root, for
     * example "/docs" becomes ROOT + "/docs", and mCurrentPath is compared against the full path.
     */
    private static final String ROOT = "/apps/nubia_cloud";

    private Application mApp;
    /**
     * Set by openList; every row helper reads it, so each test must open the list before selecting
     * or clicking.
     */
    private CloudFileListActivity mList;

    @Before
    public void setUp() {
        // The device is installed before the cloud service, on the application Robolectric creates
        // for this test.
        mApp = RuntimeEnvironment.getApplication();
        Device.install(mApp);
        CloudServiceInstaller.install(mApp);
    }

    /**
     * Maps a path below ROOT to the local file the service keeps for it, so tests lay inputs and
     * check results directly on disk.
     */
    private File cloud(String path) {
        return CloudServiceInstaller.cloudFile(mApp, ROOT + path);
    }


    private ArrayList<String> shownNames() {
        ArrayList<String> names = new ArrayList<String>();
        // Names come in adapter order, so the list's toString also checks ordering, for example
        // "[docs, a.txt]".
        for (FileInfo info : mList.mCloudFileListAdapter.getSourceData()) {
            names.add(info.displayName);
        }
        return names;
    }

    private void openList() throws Exception {
        mList = Robolectric.buildActivity(CloudFileListActivity.class).setup().get();
        // Either view means loading has finished: a cloud with no files ends on the empty view
        // rather than the list.
        Device.waitFor("the cloud root listed", () -> mList.mShowingView == mList.mListView
                || mList.mShowingView == mList.mEmptyView);
    }

    private void waitForListing(String what, BooleanSupplier done) throws Exception {
        // Also requiring the loading view to be gone stops a condition that held before a reload,
        // such as a name still shown, from passing while the reload runs.
        Device.waitFor(what, () -> mList.mShowingView != mList.mLoadingProgressView && done.getAsBoolean());
    }

    private View row(String name) {
        ListView list = mList.mListView;
        // Gives the list a size of 1080 by 4000 pixels before a row view is built from its
        // adapter.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getCount(); i++) {
            FileInfo info = (FileInfo) list.getItemAtPosition(i);
            if (info.displayName.equals(name)) {
                // Builds a new row view from the adapter (no view to reuse), so a row outside the
                // laid-out area can still be passed to the listeners.
                return list.getAdapter().getView(i, null, list);
            }
        }
        // Fails the test with the missing name instead of returning null.
        throw new AssertionError(name + " not shown");
    }

    private int position(String name) {
        for (int i = 0; i < mList.mListView.getCount(); i++) {
            // The list has no header rows, so this index serves as both position and id in the
            // listener calls.
            if (((FileInfo) mList.mListView.getItemAtPosition(i)).displayName.equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not shown");
    }

    private void click(String name) {
        int i = position(name);
        // Passes the position twice, as both the position and the id argument.
        mList.onItemClick(mList.mListView, row(name), i, i);
    }

    private void select(String name) {
        int i = position(name);
        // A long click puts the list into selection, after which tests press the rename, move,
        // download or delete views found by id on the activity.
        mList.onItemLongClick(mList.mListView, row(name), i, i);
    }

    /** Types into the latest name dialog and presses OK. */
    private void typeName(String name) {
        // Expects the latest dialog to be the mifavor AlertDialog with its name field at
        // android.R.id.text2; any other dialog fails the cast.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.text2)).setText(name);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Presses the positive button of the confirmation that delete and download open.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void layCloudFile(String path, String text) throws Exception {
        File file = cloud(path);
        // Creates missing parent folders, so a nested path such as "/docs/b.txt" also makes
        // "docs".
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    @Test
    public void opensTheCloudListWithTheServiceFolder() throws Exception {
        cloud("/docs").mkdirs();
        layCloudFile("/a.txt", "a");
        openList();
        assertEquals(mList.mListView, mList.mShowingView);
        // The folder comes before the file even though it was made first only by chance of the
        // code order here; the expected string fixes that order.
        assertEquals("[docs, a.txt]", shownNames().toString());

        click("docs");
        // docs holds nothing, so opening it ends on the empty view.
        waitForListing("docs opened", () -> mList.mShowingView == mList.mEmptyView);
        assertEquals(ROOT + "/docs", mList.mCurrentPath);
    }

    @Test
    public void makesAFolder() throws Exception {
        openList();
        shadowOf(mList).clickMenuItem(R.id.cloud_menu_new_folder);
        typeName("docs");
        waitForListing("docs listed", () -> shownNames().contains("docs"));
        // The listing alone is not trusted: the folder must exist in the service's storage.
        assertTrue(cloud("/docs").isDirectory());
    }

    @Test
    public void uploadsTwoLocalFilesIntoTheFolderShown() throws Exception {
        cloud("/docs").mkdirs();
        File a = Device.put("Documents/a.txt", "first".getBytes());
        File b = Device.put("Documents/b.txt", "second".getBytes());
        openList();
        click("docs");
        // docs is empty, so the wait is on the current path rather than on a row.
        waitForListing("docs opened", () -> ROOT.concat("/docs").equals(mList.mCurrentPath));

        shadowOf(mList).clickMenuItem(R.id.cloud_menu_upload);
        Intent pick = shadowOf(mList).getNextStartedActivityForResult().intent;
        // The picker is expected to be opened with request type 6.
        assertEquals(6, pick.getIntExtra("request_type_int", -1));
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(a.getPath());
        picked.add(b.getPath());
        // Delivers the two picked paths under "result_dir_or_file" as the picker's OK result.
        shadowOf(mList).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("result_dir_or_file", picked));

        // docs started empty, so two rows mean both uploads were listed.
        waitForListing("both uploads listed", () -> shownNames().size() == 2);
        assertEquals("first", new String(Files.readAllBytes(cloud("/docs/a.txt").toPath())));
        assertEquals("second", new String(Files.readAllBytes(cloud("/docs/b.txt").toPath())));
    }

    @Test
    public void renamesAFile() throws Exception {
        layCloudFile("/a.txt", "a");
        openList();
        select("a.txt");
        mList.findViewById(R.id.cloud_menu_rename).performClick();
        typeName("c.txt");
        waitForListing("c.txt listed", () -> shownNames().contains("c.txt"));
        // The rename must move the file, not copy it: the old name is gone and the contents move
        // with it.
        assertFalse(cloud("/a.txt").exists());
        assertEquals("a", new String(Files.readAllBytes(cloud("/c.txt").toPath())));
    }

    @Test
    public void aNameOverTheLengthLimitTakesNoMoreTextButCanBeRetyped() throws Exception {
        // Each "\u00e9" counts 3 units against the 255 limit, so the name counts 304.
        String longName = "\u00e9".repeat(100) + ".txt";
        layCloudFile("/" + longName, "a");
        openList();
        select(longName);
        mList.findViewById(R.id.cloud_menu_rename).performClick();
        // The rename dialog's name field, already holding the long name.
        EditText name = ShadowDialog.getLatestDialog().findViewById(android.R.id.text2);

        // The name is already over the limit, so the appended "x" is refused and the text stays
        // unchanged.
        name.getText().append("x");
        assertEquals(longName, name.getText().toString());
        // The dialog selects the name before ".txt", so replacing that selection with "c" leaves
        // "c.txt", 5 units, well under 255, and the edit is accepted.
        name.getText().replace(name.getSelectionStart(), name.getSelectionEnd(), "c");
        assertEquals("c.txt", name.getText().toString());
    }

    @Test
    public void movesAFileIntoAnotherFolder() throws Exception {
        cloud("/docs").mkdirs();
        layCloudFile("/docs/b.txt", "b");
        openList();
        click("docs");
        waitForListing("docs listed", () -> shownNames().contains("b.txt"));

        select("b.txt");
        mList.findViewById(R.id.cloud_menu_move).performClick();
        // Going back while a move is pending returns to the root and keeps the move.
        mList.onBackPressed();
        waitForListing("root listed", () -> ROOT.equals(mList.mCurrentPath) && shownNames().contains("docs"));
        // Pastes into the folder now shown, the root.
        mList.findViewById(R.id.cloud_move_paste).performClick();

        waitForListing("b.txt moved", () -> shownNames().contains("b.txt"));
        assertEquals("b", new String(Files.readAllBytes(cloud("/b.txt").toPath())));
        // A move, not a copy: the source is gone from docs.
        assertFalse(cloud("/docs/b.txt").exists());
    }

    @Test
    public void downloadsAFileToLocalStorage() throws Exception {
        // Laying the file also creates docs in the cloud.
        layCloudFile("/docs/b.txt", "second");
        openList();
        click("docs");
        waitForListing("docs listed", () -> shownNames().contains("b.txt"));

        select("b.txt");
        mList.findViewById(R.id.cloud_menu_download).performClick();
        confirm();

        // The download keeps the cloud folder tree below DOWNLOAD_PATH.
        File local = new File(CloudConfig.DOWNLOAD_PATH + "/docs/b.txt");
        // Waits for the file and for the toast naming its local path, so the check does not pass
        // on a partly written file.
        Device.waitFor("downloaded", () -> local.isFile() && ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().equals(mList.getString(R.string.cloud_downloaded, local.getPath())));
        assertArrayEquals("second".getBytes(), Files.readAllBytes(local.toPath()));
    }

    /** Moves name to the recycle bin from the list, and opens the bin screen from the menu. */
    private CloudBinActivity trashAndOpenBin(String name) throws Exception {
        select(name);
        mList.findViewById(R.id.cloud_menu_delete).performClick();
        confirm();
        waitForListing(name + " gone from the list", () -> !shownNames().contains(name));
        shadowOf(mList).clickMenuItem(R.id.cloud_menu_recycle_bin);
        Intent open = shadowOf(mList).getNextStartedActivity();
        // Robolectric only records the started intent, so the bin activity is built from it here.
        CloudBinActivity bin = Robolectric.buildActivity(CloudBinActivity.class, open).setup().get();
        // Waits until the bin shows at least one entry, the trashed item.
        Device.waitFor("bin listed", () -> bin.mCloudBinAdapter.getCount() > 0);
        return bin;
    }

    private void selectInBin(CloudBinActivity bin, int position) {
        ListView list = bin.mListView;
        // Builds a row view from the bin adapter to pass to its long-click listener, as row() does
        // for the list.
        View row = list.getAdapter().getView(position, null, list);
        bin.onItemLongClick(list, row, position, position);
    }

    @Test
    public void movesAFileToTheRecycleBinAndRestoresIt() throws Exception {
        layCloudFile("/b.txt", "b");
        openList();
        CloudBinActivity bin = trashAndOpenBin("b.txt");
        assertFalse(cloud("/b.txt").exists());
        assertEquals("b.txt", bin.mCloudBinAdapter.getSourceData().get(0).displayName);

        selectInBin(bin, 0);
        // container1 is the restore action on the bin's selection bar.
        bin.findViewById(R.id.container1).performClick();
        // Restored means back in the cloud and gone from the bin.
        Device.waitFor("restored", () -> cloud("/b.txt").isFile() && bin.mCloudBinAdapter.getCount() == 0);
        assertEquals("b", new String(Files.readAllBytes(cloud("/b.txt").toPath())));
    }

    @Test
    public void deletesAFileForeverFromTheRecycleBin() throws Exception {
        layCloudFile("/c.txt", "c");
        openList();
        CloudBinActivity bin = trashAndOpenBin("c.txt");

        selectInBin(bin, 0);
        // container2 deletes the entry for good, after a confirmation.
        bin.findViewById(R.id.container2).performClick();
        confirm();
        Device.waitFor("bin emptied", () -> bin.mCloudBinAdapter.getCount() == 0);
        assertFalse(cloud("/c.txt").exists());
        File binDir = new File(mApp.getFilesDir(), "cloud_recyclebin");
        // The bin's folder may be missing or empty; list() returns null when it is missing.
        assertTrue(binDir.list() == null || binDir.list().length == 0);
    }

    @Test
    public void aFolderNameThatExistsInTheCloudFailsWithTheServiceMessage() throws Exception {
        openList();
        // Made in the cloud after the list was loaded, so only the service knows the name.
        layCloudFile("/docs/x.txt", "x");
        shadowOf(mList).clickMenuItem(R.id.cloud_menu_new_folder);
        typeName("docs");
        // The service's error code appears in parentheses at the end of the failure toast.
        Device.waitFor("failure shown", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().endsWith("(" + StorageEngineService.ERROR_FILE_EXISTS + ")"));
        // The existing folder and its file are left as they were.
        assertTrue(cloud("/docs/x.txt").isFile());
    }
}
