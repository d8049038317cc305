/*
 * Opens FileMgrActivity's recent tab over four files dated two and three days back, and reads the
 * screen's texts in order. It then hides one source from a card's menu and restores it from the
 * management screen. setUp fixes the modification times and formats the expected date titles with
 * the app's recent_date_day pattern in the default locale. The tall w360dp-h1400dp qualifier gives
 * the list room to lay out both days' cards at once.
 */
package zte.com.cn.filer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.talletia.mifavor.widget.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import zte.com.cn.filer.testing.Device;
import zte.com.cn.filer.utils.DifferenceDeviceInterface;

/**
 * The recent tab of the launcher: files laid into two folders on two days are listed under their
 * dates and sources; hiding a source removes its files, and the management screen brings them back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class RecentTimelineTest {
    private Application mApp;
    private String mDay2;
    /**
     * Date titles for two and three days ago, formatted in setUp with recent_date_day.
     */
    private String mDay3;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        Device.install(mApp);
        long day2 = noonDaysAgo(2);
        long day3 = noonDaysAgo(3);
        // Times step back from noon two days ago: IMG_1 at 12:00, IMG_2 at 11:59 and report.pdf at
        // 11:00 on the same date, then letter.docx at noon the day before. Starting from noon
        // keeps the one-hour offset on the same date.
        Device.put("DCIM/Camera/IMG_1.jpg", new byte[30000]).setLastModified(day2);
        Device.put("DCIM/Camera/IMG_2.jpg", new byte[30000]).setLastModified(day2 - 60000);
        Device.put("Notes/report.pdf", new byte[30000]).setLastModified(day2 - 3600000);
        Device.put("Notes/letter.docx", new byte[30000]).setLastModified(day3);
        Device.scanAll();
        // The pattern is the app's own recent_date_day string, so the expected titles use the same
        // format resource as the list.
        SimpleDateFormat format = new SimpleDateFormat(mApp.getString(R.string.recent_date_day), Locale.getDefault());
        mDay2 = format.format(day2);
        mDay3 = format.format(day3);
    }

    @Test
    public void recentTabListsFilesUnderTheirDatesAndSources() throws Exception {
        FileMgrActivity activity = openRecentTab().get();

        View list = activity.findViewById(R.id.recent_list_view);
        List<String> screen = Device.texts(list);
        // The sticky title is the list's sibling; each card holds a title row under the same id.
        List<String> sticky = Device.texts(sibling(list, R.id.recent_time_title_layout));
        // The sticky title shows the newer of the two days.
        assertTrue(sticky.toString(), sticky.contains(mDay2));
        // Newest first: the date title of the first card, the pictures of Camera, the Notes
        // document of the same day, then the older day with its own title.
        assertInOrder(screen, mDay2, "Camera", "Pictures", "Notes", "report.pdf", mDay3, "Notes", "letter.docx");
    }

    @Test
    public void hiddenSourceLeavesTheTabAndTheManagementScreenBringsItBack() throws Exception {
        ActivityController<FileMgrActivity> controller = openRecentTab();
        FileMgrActivity activity = controller.get();

        // cardOf returns the first matching child, so this is the newer day's Notes card.
        View notesCard = cardOf(activity.findViewById(R.id.recent_list_view), "Notes");
        notesCard.findViewById(R.id.enter_folder).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the block-all item, as though the user had
        // picked it.
        shadowOf(popup).getOnMenuItemClickListener()
                .onMenuItemClick(popup.getMenu().findItem(R.id.recent_item_menu_block_all));
        Device.settle();
        // Confirms, through its neutral button, the dialog tagged with the
        // manage_hidden_file_sources text.
        pressNeutral(activity, mApp.getString(R.string.manage_hidden_file_sources));

        // Blocking Notes removes its files from both days, including letter.docx from day three,
        // while Camera stays.
        List<String> screen = Device.texts(activity.findViewById(R.id.recent_list_view));
        assertTrue(screen.toString(), screen.contains("Camera"));
        assertFalse(screen.toString(), screen.contains("Notes"));
        assertFalse(screen.toString(), screen.contains("letter.docx"));

        // The management screen is started through DifferenceDeviceInterface, then built from the
        // recorded intent.
        DifferenceDeviceInterface.startRecentSourceManagement(activity);
        Intent manage = shadowOf(activity).getNextStartedActivity();
        RecentSourceManagementActivity management = Robolectric
                .buildActivity(RecentSourceManagementActivity.class, manage).setup().get();
        Device.settle();
        View list = management.findViewById(R.id.list_list);
        assertTrue(Device.texts(list).toString(), Device.texts(list).contains("Notes"));
        // Restoring asks for confirmation. The dialog tagged with the resume text is confirmed,
        // and Notes must then leave the hidden list.
        cardOf(list, "Notes").findViewById(R.id.source_restore_button).performClick();
        Device.settle();
        pressNeutral(management, mApp.getString(R.string.resume));
        assertFalse(Device.texts(list).contains("Notes"));

        // Pausing and resuming the launcher brings Notes back to the recent tab, in its original
        // place after Camera.
        controller.pause().resume();
        Device.settle();
        screen = Device.texts(activity.findViewById(R.id.recent_list_view));
        assertInOrder(screen, "Camera", "Notes", "report.pdf", mDay3, "Notes", "letter.docx");
    }

    private ActivityController<FileMgrActivity> openRecentTab() throws InterruptedException {
        ActivityController<FileMgrActivity> controller = Robolectric.buildActivity(FileMgrActivity.class).setup();
        Device.settle();
        controller.get().findViewById(R.id.tab_recent).performClick();
        Device.settle();
        return controller;
    }

    /**
     * Finds the dialog fragment by tag, so the tag must be the exact text the screen used. The
     * cast expects the widget library's AlertDialog.
     */
    private void pressNeutral(FragmentActivity activity, String tag) throws InterruptedException {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Device.settle();
    }

    /**
     * For example, days = 2 gives the date two days before today at 12:00:00.000 local time;
     * DAY_OF_YEAR arithmetic rolls back into the previous month or year when needed.
     */
    private static long noonDaysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -days);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Lets the background loads finish and their results reach the screen. */

    private static View sibling(View view, int id) {
        // Searches only the view's direct parent, and fails with an AssertionError when no child
        // has the id.
        ViewGroup parent = (ViewGroup) view.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i).getId() == id) {
                return parent.getChildAt(i);
            }
        }
        throw new AssertionError("no sibling with id " + id);
    }

    /** The direct child of the list that shows the given text. */
    private static View cardOf(View list, String text) {
        // Returns the first direct child whose texts contain the string, so when two Notes cards
        // exist the newer day's card is chosen.
        ViewGroup group = (ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (Device.texts(group.getChildAt(i)).contains(text)) {
                return group.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text + " in " + Device.texts(list));
    }

    /**
     * Each expected text is searched only after the previous match, so repeated texts are matched
     * in turn. With screen [A, B, C, B] and expected B, B, the first B is found at 1 and from
     * becomes 2; the second B is at 1 in the sublist, and from becomes 4.
     */
    private static void assertInOrder(List<String> screen, String... expected) {
        int from = 0;
        for (String text : expected) {
            int at = screen.subList(from, screen.size()).indexOf(text);
            assertTrue(text + " after position " + from + " in " + screen, at >= 0);
            from += at + 1;
        }
    }

}
