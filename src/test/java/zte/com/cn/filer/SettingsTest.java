/*
 * Runs the launcher activity on a fake device storage holding one music file and one dot file, and
 * toggles settings by clicking the row whose title matches a string resource. Each test then reads
 * the effect from the home tab, the recent tab or a newly opened folder. Setup clears two static
 * singletons so they are built again on this test's application. The about tests write a version
 * properties file, serve it from a LocalUpdateServer, point UpdateConfig's check URL at it, and
 * answer the consent dialog. The server is stopped after each test.
 */
package zte.com.cn.filer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talletia.mifavor.upgrade.AttachedActivity;
import com.talletia.mifavor.upgrade.LocalUpdateServer;
import com.talletia.mifavor.upgrade.UpdateConfig;
import com.talletia.mifavor.upgrade.UpdateUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zte.com.cn.filer.testing.Device;

/**
 * The settings tab of the launcher: each switch, tapped as a user would, changes what the home tab,
 * the recent tab and a folder show; its about row opens the about screen, which checks for updates
 * at the local update server once the user agrees.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class SettingsTest {
    /**
     * Holds version.properties; openAbout creates it with newFile, so openAbout can run only once
     * per test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private FileMgrActivity activity;
    /**
     * Stays null unless openAbout ran, which is why stopServer checks it.
     */
    private LocalUpdateServer server;
    /**
     * Kept so a test can recreate the about activity through its controller.
     */
    private ActivityController<AboutFileMgrActivity> about;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Singletons that would keep the previous test's application.
        for (Field f : new Field[] {FileMgrConfig.class.getDeclaredField("mInstance"),
                UpdateUtils.class.getDeclaredField("updateUtils")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        // Puts a 100-byte file under Music and a 10-byte dot file at the storage root, and scans
        // them before the activity is built, so the first tab already sees them.
        Device.install(app);
        Device.put("Music/song.mp3", new byte[100]);
        Device.put(".secret", new byte[10]);
        Device.scanAll();
        activity = Robolectric.buildActivity(FileMgrActivity.class).setup().get();
        Device.settle();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private void tab(int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        Device.settle();
    }

    /** Taps the settings row titled titleRes on the settings tab. */
    private void tapSetting(int titleRes) throws InterruptedException {
        // The settings tab is opened first so that the fragment tagged "tab2" exists before its
        // list is read.
        tab(R.id.tab_settings);
        RecyclerView list = ((FileMgrSettingFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("tab2")).getListView();
        String title = app.getString(titleRes);
        // Only the RecyclerView's laid-out children are searched, so a row scrolled off screen
        // would be missed; the tall 1400dp screen set in @Config gives the rows room.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(android.R.id.title);
            // contentEquals compares the row's CharSequence text, which need not be a String, with
            // the resource title.
            if (text != null && title.contentEquals(text.getText())) {
                row.performClick();
                Device.settle();
                return;
            }
        }
        // Fails with the title when no row matches, for example after a string or the list's
        // layout changes.
        throw new AssertionError("no settings row " + title);
    }

    /** Opens the phone's root from the home tab's storage list, as a user would. */
    private DirActivity openPhone() throws InterruptedException {
        tab(R.id.tab_home);
        ListView roots = activity.findViewById(R.id.local_main_list);
        // Clicks position 0 of the storage list, and the next line asserts that this is the phone
        // storage root.
        roots.performItemClick(roots.getAdapter().getView(0, null, roots), 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Device.storage().getPath(), open.getStringExtra("dir_path_init"));
        // The activity started by the click is only recorded, so it is built from the recorded
        // intent; each call builds a new DirActivity that reads the current settings.
        DirActivity dir = Robolectric.buildActivity(DirActivity.class, open).setup().get();
        Device.settle();
        return dir;
    }

    @Test
    public void showHiddenFilesListsTheDotFileInAFolder() throws Exception {
        // The root holds Music and .secret: 1 entry while hidden files are off, 2 after the first
        // tap, and 1 again after the second tap.
        assertEquals(1, openPhone().getAdapterCount());
        tapSetting(R.string.settings_show_hidden_title);
        assertEquals(2, openPhone().getAdapterCount());
        tapSetting(R.string.settings_show_hidden_title);
        assertEquals(1, openPhone().getAdapterCount());
    }

    @Test
    public void recentFilesOffShowsTheHiddenStateInsteadOfTheTimeline() throws Exception {
        tab(R.id.tab_recent);
        // The recent fragment's view is fetched once and read again after the setting changes, so
        // the same view must switch from the list to the hidden-state layout.
        View recent = activity.getSupportFragmentManager().findFragmentByTag("tab1").getView();
        assertEquals(View.VISIBLE, recent.findViewById(R.id.recent_list_view).getVisibility());
        tapSetting(R.string.settings_show_recently_files_title);
        tab(R.id.tab_recent);
        assertEquals(View.VISIBLE, recent.findViewById(R.id.hide_recently_files_layout).getVisibility());
        assertEquals(View.GONE, recent.findViewById(R.id.recent_list_view).getVisibility());
    }

    @Test
    public void cloudDiskSwitchRemovesAndRestoresTheHomeEntry() throws Exception {
        // The cloud entry lives in the home tab's layout and is looked up once; the switch only
        // changes its visibility.
        View cloud = activity.findViewById(R.id.cloud_layout);
        assertEquals(View.VISIBLE, cloud.getVisibility());
        tapSetting(R.string.settings_show_cloud_disk_title);
        tab(R.id.tab_home);
        assertEquals(View.GONE, cloud.getVisibility());
        tapSetting(R.string.settings_show_cloud_disk_title);
        tab(R.id.tab_home);
        assertEquals(View.VISIBLE, cloud.getVisibility());
    }

    /** Opens the about screen from the settings tab, serving versionFile at the local update server. */
    private AboutFileMgrActivity openAbout(String versionFile) throws Exception {
        File file = tmp.newFile("version.properties");
        Files.write(file.toPath(), versionFile.getBytes(StandardCharsets.UTF_8));
        // Passes 0 as the port and then reads the actual check URL from getCheckUrl.
        server = new LocalUpdateServer(file, 0);
        server.start();
        // The static check URL is set before the about screen opens, so its check goes to this
        // server.
        UpdateConfig.sApkCheckUrl = server.getCheckUrl();
        tapSetting(R.string.about);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutFileMgrActivity.class.getName(), started.getComponent().getClassName());
        // The about activity is only recorded as started, so it is built from that intent, and its
        // controller is kept for recreate.
        about = Robolectric.buildActivity(AboutFileMgrActivity.class, started).setup();
        AboutFileMgrActivity screen = about.get();
        Device.settle();
        // Shows the installed version name, which the up-to-date test also formats into its toast.
        assertEquals("14.5.000.000.2405151421",
                ((TextView) screen.findViewById(R.id.app_version_port)).getText().toString());
        return screen;
    }

    private static void answerConsent(AboutFileMgrActivity screen, int button) {
        // Finds the consent dialog fragment by its tag and clicks the given button on its dialog.
        DialogFragment consent = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("ZteFileMgrDialog");
        ((com.talletia.mifavor.widget.AlertDialog) consent.getDialog()).getButton(button).performClick();
    }


    @Test
    public void aboutShowsTheNewVersionDotAfterConsentAndOffersTheUpdate() throws Exception {
        // Serves versionCode 145001, one above the 145000 that the up-to-date test treats as
        // current, so the new-version dot is expected.
        AboutFileMgrActivity screen = openAbout(
                "packageName=zte.com.cn.filer\nversionCode=145001\nversionName=14.5.001\nreleaseNotes=Faster lists\n");
        View dot = screen.findViewById(R.id.about_new_version_dot_port);
        assertEquals(View.GONE, dot.getVisibility());
        answerConsent(screen, Dialog.BUTTON_POSITIVE);
        // The check runs over HTTP after consent, so the test polls for the dot instead of
        // asserting at once.
        Device.waitFor(() -> dot.getVisibility() == View.VISIBLE);

        // The about screen hands the update to the application context, so the upgrade dialog
        // comes up in the library's AttachedActivity.
        screen.findViewById(R.id.about_new_version_layout_port).performClick();
        // Because the update goes through the application context, the started intent is recorded
        // on the application's shadow, not on the about screen's.
        Intent attached = shadowOf(app).getNextStartedActivity();
        assertEquals(AttachedActivity.class.getName(), attached.getComponent().getClassName());
        // Building AttachedActivity is what shows the upgrade dialog, whose version line the test
        // then reads.
        Robolectric.buildActivity(AttachedActivity.class, attached).setup();
        Device.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView version = ShadowDialog.getLatestDialog().findViewById(com.talletia.mifavor.upgrade.R.id.update_version);
        assertEquals("Version: 14.5.001", version.getText().toString());
    }

    @Test
    public void aboutRecreatedBeforeConsentAsksAgainAndChecksAfterIt() throws Exception {
        openAbout("packageName=zte.com.cn.filer\nversionCode=145001\nversionName=14.5.001\n");
        // Recreating before consent must show the consent dialog again in the new instance, and
        // agreeing there must still trigger the check.
        AboutFileMgrActivity screen = about.recreate().get();
        Device.settle();
        answerConsent(screen, Dialog.BUTTON_POSITIVE);
        View dot = screen.findViewById(R.id.about_new_version_dot_port);
        Device.waitFor(() -> dot.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aboutSaysUpToDateWhenTheServerHasTheSameVersion() throws Exception {
        AboutFileMgrActivity screen = openAbout(
                "packageName=zte.com.cn.filer\nversionCode=145000\nversionName=14.5.000\n");
        answerConsent(screen, Dialog.BUTTON_POSITIVE);
        Device.settle();
        screen.findViewById(R.id.about_new_version_layout_port).performClick();
        // With the same versionCode 145000 on the server, tapping the check row shows a toast with
        // the installed version name and the dot stays hidden.
        assertEquals(app.getString(R.string.the_latest_version_is, "14.5.000.000.2405151421"),
                ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.about_new_version_dot_port).getVisibility());
    }

    @Test
    public void withoutConsentNothingIsCheckedAndTheCheckRowAsksAgain() throws Exception {
        AboutFileMgrActivity screen = openAbout(
                "packageName=zte.com.cn.filer\nversionCode=145001\nversionName=14.5.001\n");
        answerConsent(screen, Dialog.BUTTON_NEGATIVE);
        Device.settle();
        assertEquals(View.GONE, screen.findViewById(R.id.about_new_version_dot_port).getVisibility());
        // Declining dismisses the consent dialog without checking; tapping the check row then
        // shows the dialog again.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("ZteFileMgrDialog"));
        screen.findViewById(R.id.about_new_version_layout_port).performClick();
        Device.settle();
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("ZteFileMgrDialog"));
    }
}
