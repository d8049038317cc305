/*
 * Lays twelve files of several kinds onto the device storage, scans them, and reads each category
 * count from DataService.getTotalCursor. setUp empties the static MediaDbHelper.mDeleteListPaths
 * first, because it would otherwise carry entries from one test into the next. The second test
 * turns on the hide-small-pictures setting and removes song.mp3 through MediaDbHelper. It expects
 * the album and music counts to drop by one each.
 */
package zte.com.cn.filer;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zte.com.cn.filer.DB.MediaDbHelper;
import zte.com.cn.filer.DataService.ViewType;
import zte.com.cn.filer.testing.Device;

/**
 * The home tab's category counts (the views of FileClassFragment.mTypes, through
 * DataService.getTotalCursor), read from the media provider after the files were laid onto the
 * storage and scanned.
 */
@RunWith(RobolectricTestRunner.class)
public class DataServiceCountsTest {
    /**
     * Robolectric's application, used for storage, preferences and every count query.
     */
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // A new process starts with no pending deletions; the list is static.
        MediaDbHelper.mDeleteListPaths.clear();
        Device.install(mApp);
        // 30000 bytes against the 100 of small.png: the size gap lets the hide-small-pictures
        // setting drop small.png alone, taking the album count from 2 to 1.
        Device.put("DCIM/Camera/IMG_1.jpg", new byte[30000]);
        Device.put("Pictures/small.png", new byte[100]);
        Device.put("Music/song.mp3", new byte[10]);
        Device.put("Movies/clip.mp4", new byte[10]);
        Device.put("DCIM/Camera/VID_1.mp4", new byte[10]);
        Device.put("Download/app.apk", new byte[10]);
        Device.put("Download/photos.zip", new byte[10]);
        Device.put("Download/backup.7z", new byte[10]);
        Device.put("Documents/report.pdf", new byte[10]);
        Device.put("Documents/letter.docx", new byte[10]);
        Device.put("notes.txt", new byte[10]);
        // A file under a dot folder; the doc count of 3 (report.pdf, letter.docx, notes.txt) shows
        // it is left out.
        Device.put(".hidden/secret.pdf", new byte[10]);
    }

    @Test
    public void eachCategoryCountsItsFilesOnTheStorage() {
        Device.scanAll();

        // Worked counts: album 2 is IMG_1.jpg and small.png, video 2 is clip.mp4 and VID_1.mp4,
        // zip 2 is photos.zip and backup.7z.
        assertEquals(2, DataService.getTotalCursor(mApp, ViewType.VIEW_ALBUM));
        assertEquals(1, DataService.getTotalCursor(mApp, ViewType.VIEW_MUSIC));
        assertEquals(2, DataService.getTotalCursor(mApp, ViewType.VIEW_VIDEO));
        assertEquals(1, DataService.getTotalCursor(mApp, ViewType.VIEW_APK));
        assertEquals(2, DataService.getTotalCursor(mApp, ViewType.VIEW_ZIP));
        assertEquals(3, DataService.getTotalCursor(mApp, ViewType.VIEW_DOC));
    }

    @Test
    public void hideSmallPicturesAndPendingDeletionsLowerTheCounts() {
        Device.scanAll();
        // commit() writes the setting synchronously, so it is in place before the counts are read.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean(FileMgrSettingActivity.SETTING_HIDE_SMALL_PICS, true).commit();
        // Removing song.mp3 records it as a pending deletion, which takes the music count from 1
        // to 0.
        new MediaDbHelper(mApp).remove(Device.storage() + "/Music/song.mp3");

        assertEquals(1, DataService.getTotalCursor(mApp, ViewType.VIEW_ALBUM));
        assertEquals(0, DataService.getTotalCursor(mApp, ViewType.VIEW_MUSIC));
    }
}
