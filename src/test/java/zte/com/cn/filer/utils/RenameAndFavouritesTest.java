/*
 * Exercises FileOptionsAction.renameFile on real files in a temporary folder and the favourites
 * table of FileMgrDBHelper. Each rename returns a result code: success, or a refusal for blank,
 * illegal, existing or type-changing names, in which case the file must stay in place. A changed
 * extension is refused until the caller passes that code back in the ignore list. The last two
 * tests install the device's storage so that the media provider and file checks can take part.
 */
package zte.com.cn.filer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;

import android.database.Cursor;
import android.provider.MediaStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import zte.com.cn.filer.DB.FileMgrDBHelper;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.testing.Device;

/** Rename with its name checks (FileOptionsAction) and the favourites table (FileMgrDBHelper). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = FileMgrAppImpl.class)
public class RenameAndFavouritesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Gathers the result codes the caller has already accepted, such as FILE_RENAME_TYPE after the
     * user confirms.
     */
    private int rename(File file, String name, Integer... ignore) {
        ArrayList<Integer> ignored = new ArrayList<Integer>();
        for (Integer i : ignore) {
            ignored.add(i);
        }
        return FileOptionsAction.renameFile(file.getAbsolutePath(), name, ignored, true);
    }

    @Test
    public void renameGivesTheFileItsNewName() throws Exception {
        File a = tmp.newFile("a.txt");

        assertEquals(FileOptionsAction.FILE_RENAME_SUCCESS, rename(a, "b.txt"));
        assertFalse(a.exists());
        assertTrue(new File(a.getParent(), "b.txt").exists());
    }

    @Test
    public void emptyOrBlankNameIsRefused() throws Exception {
        File a = tmp.newFile("a.txt");

        // A name of spaces only counts as empty.
        assertEquals(FileOptionsAction.FILE_RENAME_EMPTY, rename(a, "   "));
        assertTrue(a.exists());
    }

    @Test
    public void nameWithIllegalCharactersIsRefused() throws Exception {
        File a = tmp.newFile("a.txt");

        assertEquals(FileOptionsAction.FILE_RENAME_INVALID, rename(a, "b?.txt"));
        // A slash is refused too, so a rename cannot move the file into another folder.
        assertEquals(FileOptionsAction.FILE_RENAME_INVALID, rename(a, "x/b.txt"));
        assertTrue(a.exists());
    }

    @Test
    public void existingNamesAreRefusedAsFileOrFolder() throws Exception {
        File a = tmp.newFile("a.txt");
        tmp.newFile("b.txt");
        tmp.newFolder("c");

        assertEquals(FileOptionsAction.FILE_RENAME_EXISTS, rename(a, "b.txt"));
        // The clash is reported with a different code depending on whether the taken name is a
        // file or a folder.
        assertEquals(FileOptionsAction.FOLDER_RENAME_EXISTS, rename(a, "c"));
        assertTrue(a.exists());
    }

    @Test
    public void changedExtensionAsksFirstAndRenamesOnceConfirmed() throws Exception {
        File a = tmp.newFile("a.txt");

        // Changing ".txt" to ".md" is held back with FILE_RENAME_TYPE and the file keeps its name.
        assertEquals(FileOptionsAction.FILE_RENAME_TYPE, rename(a, "a.md"));
        assertTrue(a.exists());
        // Passing FILE_RENAME_TYPE back lets the same rename through.
        assertEquals(FileOptionsAction.FILE_RENAME_SUCCESS,
                rename(a, "a.md", FileOptionsAction.FILE_RENAME_TYPE));
        assertTrue(new File(a.getParent(), "a.md").exists());
    }

    @Test
    public void favouriteIsAddedAndRemoved() throws Exception {
        String path = tmp.newFile("fav.txt").getAbsolutePath();
        FileMgrDBHelper db = FileMgrDBHelper.getInstance();

        assertTrue(db.insertFavItem(path));
        assertTrue(db.isFavItemExists(path));
        // The delete returns the number of rows removed, one for the single insert.
        assertEquals(1, db.deleteFavItem(path));
        assertFalse(db.isFavItemExists(path));
    }

    private static boolean inMediaStore(File file) {
        // Looks for rows in the external files table whose DATA column equals the file's full
        // path.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Files.getContentUri("external"), null,
                MediaStore.Files.FileColumns.DATA + "=?", new String[] { file.getAbsolutePath() }, null)) {
            return c != null && c.getCount() > 0;
        }
    }

    /**
     * "my_dir" and "myXdir" differ only where an SQL LIKE pattern's "_" would match any character,
     * so renaming the first must not remove the media rows of the second.
     */
    @Test
    public void renamingAFolderKeepsTheMediaRowsOfALookAlikeFolder() throws Exception {
        Device.install(RuntimeEnvironment.getApplication());
        File old = Device.put("my_dir/a.jpg", new byte[10]);
        File other = Device.put("myXdir/b.jpg", new byte[10]);
        Device.scanAll();
        assertTrue(inMediaStore(other));

        assertEquals(FileOptionsAction.FILE_RENAME_SUCCESS, rename(old.getParentFile(), "renamed"));
        // The old rows are removed asynchronously, so the test waits for them before checking the
        // other folder.
        Device.waitFor("the old rows to go", () -> !inMediaStore(old));

        assertTrue(inMediaStore(other));
    }

    @Test
    public void favouriteOfADeletedFileLeavesTheTable() throws Exception {
        Device.install(RuntimeEnvironment.getApplication());
        File file = tmp.newFile("gone.txt");
        FileMgrDBHelper db = FileMgrDBHelper.getInstance();
        // Empties the table first so the count of zero reflects only this test's entry.
        db.cleanFavTable();
        assertTrue(db.insertFavItem(file.getAbsolutePath()));
        assertTrue(file.delete());

        // With its file deleted, the favourite is no longer counted nor found.
        assertEquals(0, db.getFavTotal(false));
        assertFalse(db.isFavItemExists(file.getAbsolutePath()));
    }
}
