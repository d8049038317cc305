/*
 * Runs the update check end to end against a LocalUpdateServer that serves a version.properties
 * file and a 100 KiB apk from a temporary folder. Before each test the UpdateUtils singleton is
 * cleared by reflection, and after each test the server is stopped. The newer-version test follows
 * the result callback, then updateNow, then the dialog that AttachedActivity shows, then the
 * install intent its positive button starts. The same-version test expects only a toast and no
 * saved result.
 */
package com.talletia.mifavor.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import zte.com.cn.filer.testing.Device;

/** The update check through UpdateUtils against the local update server (the manifest's versionCode is 145000). */
@RunWith(RobolectricTestRunner.class)
public class UpdateUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalUpdateServer server;

    @Before
    public void freshUpdateUtils() throws Exception {
        // Clearing the static field by reflection makes getInstance(app) build a new instance in
        // each test, so state held by the previous test's instance cannot carry over.
        Field instance = UpdateUtils.class.getDeclaredField("updateUtils");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Writes the given properties text as version.properties next to a filer.apk of 100 * 1024
     * zero bytes, which the text's apk key names. It then starts the server and points the update
     * check at it through UpdateConfig.sApkCheckUrl.
     */
    private void serve(String versionFile) throws Exception {
        File file = tmp.newFile("version.properties");
        Files.write(file.toPath(), versionFile.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(tmp.getRoot(), "filer.apk").toPath(), new byte[100 * 1024]);
        server = new LocalUpdateServer(file, 0);
        server.start();
        UpdateConfig.sApkCheckUrl = server.getCheckUrl();
    }


    @Test
    public void newerVersionIsOfferedShownAndDownloadedForInstall() throws Exception {
        serve("packageName=zte.com.cn.filer\nversionCode=145001\nversionName=14.5.001\n"
                + "releaseNotes=Faster lists\napk=filer.apk\n");
        // checkHasUpdate returns its status at once, and the CheckResult arrives later through
        // onResult, so the result is held in an AtomicReference and waited for.
        AtomicReference<CheckResult> answer = new AtomicReference<>();
        int rst = UpdateUtils.getInstance(app).checkHasUpdate(new UpdateUtils.UpdateCallbackController() {
            @Override
            public JSONObject getArgs() {
                return null;
            }

            @Override
            public void onResult(CheckResult result) {
                answer.set(result);
            }

            @Override
            public void onError(String message) {
            }
        });
        assertEquals(UpdateUtils.OK, rst);
        Device.waitFor(() -> answer.get() != null);
        // The served versionCode 145001 is one above the manifest's 145000, so the result reports
        // an update with code 1 and carries that version through.
        assertEquals(1, answer.get().getResultCode());
        assertEquals(145001, answer.get().getVersionCode());

        // No screen of the app is visible: updateNow opens AttachedActivity, which shows the saved update.
        assertEquals(UpdateUtils.OK, UpdateUtils.getInstance().updateNow());
        // updateNow does not show the dialog itself; it starts AttachedActivity, and that intent
        // is read from the application's shadow.
        Intent attached = shadowOf(app).getNextStartedActivity();
        assertEquals(AttachedActivity.class.getName(), attached.getComponent().getClassName());
        // The started intent is fed to a real AttachedActivity so that the dialog it shows can be
        // inspected.
        AttachedActivity activity = Robolectric.buildActivity(AttachedActivity.class, attached).setup().get();
        Device.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's fields come from the served file: versionName goes into the version line
        // and releaseNotes into the info text.
        assertEquals("Version: 14.5.001", ((TextView) dialog.findViewById(R.id.update_version)).getText().toString());
        assertEquals("Faster lists", ((TextView) dialog.findViewById(R.id.update_info)).getText().toString());

        // button1 is the dialog's positive button; the test waits for the activity to finish
        // before reading the install intent it started.
        dialog.findViewById(android.R.id.button1).performClick();
        Device.waitFor(() -> activity.isFinishing());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is handed to the installer through the app's FileProvider authority rather than
        // as a file path.
        assertEquals("zte.com.cn.filer.fileProvider", install.getData().getAuthority());
        // The file at the path that prepareDownloadEnv returns must hold all 100 * 1024 served
        // bytes, so the download ran to completion.
        assertEquals(100 * 1024, new File(DownloadService.prepareDownloadEnv(app)).length());
    }

    @Test
    public void sameVersionSaysUpToDate() throws Exception {
        serve("packageName=zte.com.cn.filer\nversionCode=145000\nversionName=14.5.000\napk=filer.apk\n");
        // The served versionCode equals the manifest's, so the check ends with a toast saying no
        // update is needed.
        assertEquals(UpdateUtils.OK, UpdateUtils.getInstance(app).updateIfNeed(true));
        Device.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.update_alert_not_need), ShadowToast.getTextOfLatestToast());
        // Nothing is saved for an up-to-date check, so reading the saved result gives null.
        assertNull(UpdateUtils.getCheckResultFormSaved(app));
    }
}
