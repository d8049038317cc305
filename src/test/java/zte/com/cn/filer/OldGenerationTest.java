/*
 * Drives the older screens through the intents and extras that start them, and checks their lists,
 * copies, moves and media rows against real files under Device.storage. Several screens fill their
 * lists off the main thread, so these tests poll. waitForRows idles the main looper until an
 * adapter has rows, and file results are awaited with bounded sleep loops or Device.waitFor. The
 * write helper creates parent folders and UTF-8 content, so each test lays down only the files it
 * checks.
 */
package zte.com.cn.filer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import zte.com.cn.filer.domain.CategoryItem;
import zte.com.cn.filer.service.CategoryScanService;
import zte.com.cn.filer.testing.Device;

/** The older generation's screens, started the way their own code and manifest filters start them. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OldGenerationTest {
	private Application app;
	/**
	 * Storage root taken from Device.storage in setUp; every file a test writes is placed under
	 * it.
	 */
	private File storage;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Device.install(app);
		storage = Device.storage();
	}

	/** Runs the main looper until the adapter has rows, while the screen's worker thread fills it. */
	private static void waitForRows(android.widget.Adapter adapter) throws InterruptedException {
		// At most 200 rounds of 20 ms, about four seconds. If the adapter stays empty the loop
		// simply ends, and the caller's count assertion reports the failure. Idling after each
		// sleep lets results posted by the worker reach the adapter.
		for (int i = 0; i < 200 && adapter.getCount() == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static File write(File file, String text) throws Exception {
		// Missing parent folders are created first, so callers can pass nested paths such as
		// Backup/2023/old.txt in one call. The returned File lets callers keep the path.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes("UTF-8"));
		}
		return file;
	}

	@Test
	public void chooseActionOpensFilerActivityWithCategoriesAndStorageTab() {
		Intent intent = new Intent(FilerActivity.ACTION_CHOOSE).setPackage(app.getPackageName());
		// Resolving through the package manager checks that the manifest filter for ACTION_CHOOSE
		// points at FilerActivity, rather than naming the class directly.
		ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
		assertEquals(FilerActivity.class.getName(), target.activityInfo.name);

		FilerActivity activity = Robolectric.buildActivity(FilerActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ActionBar bar = activity.getActionBar();
		assertEquals(2, bar.getTabCount());
		assertEquals(app.getString(R.string.cat_tab_title), bar.getTabAt(0).getText().toString());
		assertEquals(app.getString(R.string.phone_desc), bar.getTabAt(1).getText().toString());
		GridView categories = (GridView) activity.findViewById(R.id.gridView_cat);
		// This test writes no files, so the eight cells are present without any scanned content.
		assertEquals(8, categories.getAdapter().getCount());
	}

	@Test
	public void filerListActivityListsFolderAndCopiesFileThere() throws Exception {
		File src = write(new File(storage, "Music/song.txt"), "la la");
		File dest = new File(storage, "Backup");
		// Backup now holds one folder, 2023, and one file, old.txt, at its top level, so a single
		// row is expected below.
		write(new File(dest, "2023/old.txt"), "old");
		Intent intent = new Intent(app, FilerListActivity.class)
				.putExtra(FilerListActivity.EXTR_MODE, FilerListActivity.MODE_COPY)
				.putExtra(FilerListActivity.EXTR_CURDIR, dest.getAbsolutePath())
				.putExtra("_file", src.getAbsolutePath());
		FilerListActivity activity = Robolectric.buildActivity(FilerListActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(R.id.file_list);
		waitForRows(list.getAdapter());
		// choosing where to copy lists the folders only
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(new File(dest, "2023").getAbsolutePath(), list.getAdapter().getItem(0));

		// Done copies the _file extra into EXTR_CURDIR under the source's name, so the result
		// lands at Backup/song.txt.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.options_menu_done));
		File copy = new File(dest, "song.txt");
		// Polls up to 100 times at 50 ms, about five seconds, and idles the looper each round,
		// because the copy may appear only after the click returns.
		for (int i = 0; i < 100 && !copy.exists(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("la la", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
		// A copy leaves the source in place, unlike the move tests below.
		assertTrue(src.exists());
	}

	private CategoryFileListActivity openCategory(int cat, File file) {
		// Registers the file under the category through CategoryScanService before the screen
		// opens. The screen is then started with the category in mode, type 2, and a title
		// resource in name.
		new CategoryScanService().insertRes(app, file.getAbsolutePath(), cat);
		Intent intent = new Intent(app, CategoryFileListActivity.class)
				.putExtra("mode", cat)
				.putExtra("type", 2)
				.putExtra("name", R.string.lb_cat_doc);
		return Robolectric.buildActivity(CategoryFileListActivity.class, intent).setup().get();
	}

	@Test
	public void categoryFileListActivityListsDocumentsAndPicturesByName() throws Exception {
		File doc = write(new File(storage, "Documents/notes.txt"), "notes");
		ListView list = (ListView) openCategory(CategoryItem.CAT_DOC, doc).findViewById(R.id.file_list);
		waitForRows(list.getAdapter());
		// Only the one registered document is listed, and the row item is its absolute path.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(doc.getAbsolutePath(), list.getAdapter().getItem(0));
		// the rows (file_list_item, file_grid_item) show the file's name
		assertTrue(Device.texts(list.getAdapter().getView(0, null, list)).contains("notes.txt"));
		File pic = write(new File(storage, "DCIM/beach.jpg"), "jpg");
		// Pictures are read from file_grid rather than file_list, so the grid's adapter supplies
		// the row.
		GridView grid = (GridView) openCategory(CategoryItem.CAT_IMG, pic).findViewById(R.id.file_grid);
		waitForRows(grid.getAdapter());
		assertTrue(Device.texts(grid.getAdapter().getView(0, null, grid)).contains("beach.jpg"));
	}

	@Test
	public void attachModeStaysOpenWhenAFolderIsLeftWithoutAFile() throws Exception {
		File folder = new File(storage, "Documents/Letters");
		folder.mkdirs();
		// A folder, not a file, is registered as a document, so tapping its row starts a folder
		// screen instead of returning a file.
		new CategoryScanService().insertRes(app, folder.getAbsolutePath(), CategoryItem.CAT_DOC);
		Intent intent = new Intent(app, CategoryFileListActivity.class)
				.putExtra("mode", CategoryItem.CAT_DOC)
				.putExtra("type", 2)
				.putExtra("name", R.string.lb_cat_doc)
				.putExtra("attachFile", true);
		CategoryFileListActivity activity = Robolectric.buildActivity(CategoryFileListActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.file_list);
		waitForRows(list.getAdapter());
		list.getAdapter().getView(0, null, list).performClick();

		// The folder screen was started for a result. Answering it with RESULT_CANCELED models
		// leaving the folder without picking a file, and the attach-mode screen must not finish.
		Intent folderScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(folderScreen, Activity.RESULT_CANCELED, null);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void searchIntentListsMatchingFiles() throws Exception {
		write(new File(storage, "Music/song.txt"), "la");
		write(new File(storage, "Documents/notes.txt"), "n");
		// Scanned so the search can see both files; only song.txt matches the query song.
		Device.scanAll();
		FilerActivity filer = Robolectric.buildActivity(FilerActivity.class,
				new Intent(Intent.ACTION_SEARCH).putExtra("query", "song")).setup().get();
		// FilerActivity passes ACTION_SEARCH on by starting another activity, and resolving that
		// recorded intent must land on SearchActivity.
		Intent search = shadowOf(filer).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(),
				app.getPackageManager().resolveActivity(search, 0).activityInfo.name);
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
		Device.settle();
		RecyclerView list = activity.findViewById(R.id.search_view_list);
		assertEquals(1, list.getAdapter().getItemCount());
		assertTrue(Device.texts(list).contains("song.txt"));
	}

	@Test
	public void cutAndPasteMovesTwoFiles() throws Exception {
		File a = write(new File(storage, "Music/a.txt"), "a");
		File b = write(new File(storage, "Music/b.txt"), "b");
		File dest = new File(storage, "Music/Old");
		dest.mkdirs();
		Robolectric.buildActivity(FilerActivity.class).setup();
		// as FilerActivity's tab starts it for a move of the selection into a tapped folder
		Intent intent = new Intent(app, FilerListActivity.class)
				.putExtra(FilerListActivity.EXTR_MODE, FilerListActivity.MODE_MOVE)
				.putExtra(FilerListActivity.EXTR_SINGLE, false)
				.putExtra("_file", dest.getAbsolutePath())
				.putStringArrayListExtra(FilerListActivity.EXTR_FILES,
						new ArrayList<>(Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath())));
		FilerListActivity activity = Robolectric.buildActivity(FilerListActivity.class, intent).setup().get();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.options_menu_done));
		// Both files must reach Music/Old under their own names, and after that neither may remain
		// in Music.
		Device.waitFor("the move", () -> new File(dest, "a.txt").exists() && new File(dest, "b.txt").exists());
		assertTrue(!a.exists() && !b.exists());
	}

	private static boolean hasMediaRow(File file) {
		// Looks the file up in the external MediaStore files table by its exact DATA path. A null
		// cursor counts as no row, and try-with-resources closes the cursor.
		try (android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				android.provider.MediaStore.Files.getContentUri("external"), null,
				android.provider.MediaStore.MediaColumns.DATA + "=?", new String[] {file.getAbsolutePath()}, null)) {
			return c != null && c.getCount() > 0;
		}
	}

	@Test
	public void movingAFolderKeepsTheMediaRowsOfAFolderWithALikeName() throws Exception {
		write(new File(storage, "Music/Live_2023/a.txt"), "a");
		// The two folder names differ only in an underscore versus a hyphen. In an SQL LIKE
		// pattern an underscore matches any one character, so a path pattern built for the moved
		// folder would also match this folder's files. The last assertion requires this folder's
		// row to stay.
		File other = write(new File(storage, "Music/Live-2023/b.txt"), "b");
		File dest = new File(storage, "Music/Old");
		dest.mkdirs();
		Device.scanAll();
		// The other folder's row must exist before the move, otherwise the final assertion would
		// prove nothing.
		assertTrue(hasMediaRow(other));
		Robolectric.buildActivity(FilerActivity.class).setup();
		Intent intent = new Intent(app, FilerListActivity.class)
				.putExtra(FilerListActivity.EXTR_MODE, FilerListActivity.MODE_MOVE)
				.putExtra(FilerListActivity.EXTR_SINGLE, false)
				.putExtra("_file", dest.getAbsolutePath())
				.putStringArrayListExtra(FilerListActivity.EXTR_FILES, new ArrayList<>(Arrays.asList(
						new File(storage, "Music/Live_2023").getAbsolutePath())));
		FilerListActivity activity = Robolectric.buildActivity(FilerListActivity.class, intent).setup().get();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.options_menu_done));
		// The wait ends once the moved file has a media row at its new path under Music/Old.
		Device.waitFor("the moved folder's media rows", () -> hasMediaRow(new File(dest, "Live_2023/a.txt")));
		assertTrue(hasMediaRow(other));
	}

	@Test
	public void downloadBroadcastOpensAlertAndPhoneFolderIsChosen() throws Exception {
		new File(storage, "Music").mkdirs();
		// After the settings broadcast below, filer records a start of DownLoadAlert, and the
		// alert is built from that recorded intent.
		FilerActivity filer = Robolectric.buildActivity(FilerActivity.class,
				new Intent("talletia.com.cn.filer.Download")).setup().get();
		app.sendBroadcast(new Intent("talletia.com.cn.filer.download.settings")
				.putExtra("filename", "song.mp3").putExtra("filepath", storage.getAbsolutePath() + "/Download"));
		shadowOf(Looper.getMainLooper()).idle();
		ActivityController<DownLoadAlert> alert = Robolectric.buildActivity(DownLoadAlert.class,
				shadowOf(filer).getNextStartedActivity()).setup();
		String phone = app.getString(R.string.phone_desc);
		assertEquals("song.mp3", alert.get().findPreference("filename").getSummary());
		// The path summary shows the storage root as the phone label, so storage plus /Download
		// reads as phone_desc plus /Download.
		assertEquals(phone + "/Download", alert.get().findPreference("filepath").getSummary());

		// the user taps Music on the phone tab, then Done
		ListView rows = (ListView) filer.findViewById(R.id.file_list);
		waitForRows(rows.getAdapter());
		// Music is the only folder this test creates, so it is expected as the first row.
		rows.getAdapter().getView(0, null, rows).performClick();
		FilerListActivity chooser = Robolectric.buildActivity(FilerListActivity.class,
				shadowOf(filer).getNextStartedActivity()).setup().get();
		assertTrue(shadowOf(chooser).clickMenuItem(R.id.options_menu_done));
		assertTrue(chooser.isFinishing());
		// Pausing and resuming the alert makes it show the folder chosen meanwhile, which is now
		// phone_desc plus /Music.
		alert.pause().resume();
		assertEquals(phone + "/Music", alert.get().findPreference("filepath").getSummary());
	}
}
