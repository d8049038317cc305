/*
 * Drives the AlertInputRename dialog fragment inside a bare AppCompatActivity, building it with
 * renameDialog from a title and a file path. The first test wires an OnCompleteListener whose
 * onStart performs the rename and whose onComplete decides whether the dialog closes. It then
 * checks the OK button's enabled state and whether the dialog stays open after a refused rename
 * and closes after a successful one. The second test checks that the name field's initial
 * selection covers only the base of a 255-character name.
 */
package zte.com.cn.filer.AlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.talletia.mifavor.widget.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AlertInputRenameTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void failedRenameKeepsTheDialogOpenAndASuccessfulOneClosesIt() throws Exception {
        final File file = folder.newFile("a.txt");
        // taken.txt already exists, so a rename to it has to be refused.
        folder.newFile("taken.txt");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        AlertInputRename fragment = renameDialog(file);
        // The caller renames in onStart, refusing a name already taken, and reports success in
        // onComplete.
        fragment.setOnCompleteListener(new AlertInputRename.OnCompleteListener() {
            public void onCancel() {
            }

            public int onStart(String name) {
                File target = new File(file.getParentFile(), name);
                // Returns 0 only when the target name is free and renameTo succeeds, and -1
                // otherwise; a.txt is never replaced by an existing file.
                return !target.exists() && file.renameTo(target) ? 0 : -1;
            }

            public boolean onComplete(int result) {
                // Only a 0 from onStart makes onComplete return true, which is the case where the
                // dialog is expected to close.
                return result == 0;
            }
        });
        fragment.show(activity.getSupportFragmentManager(), "rename");
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
        // text2 is the name field, prefilled with the file's current name.
        EditText name = dialog.findViewById(android.R.id.text2);
        assertEquals("a.txt", name.getText().toString());
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        name.setText("");
        // An empty name disables OK, so no rename can be started with it.
        assertFalse(ok.isEnabled());

        name.setText("taken.txt");
        assertTrue(ok.isEnabled());
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the refused name the dialog stays open and a.txt is still in place, so the user
        // can try again.
        assertTrue(dialog.isShowing());
        assertTrue(file.exists());

        name.setText("b.txt");
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // After the successful rename the dialog is gone and a.txt now exists as b.txt.
        assertTrue(new File(folder.getRoot(), "b.txt").exists());
    }

    @Test
    public void aNameAtTheLengthLimitCanBeRetypedOverItsSelection() throws Exception {
        StringBuilder base = new StringBuilder();
        // 251 characters plus ".txt" makes a 255-character file name, which the test treats as the
        // length limit.
        while (base.length() < 251) {
            base.append('n');
        }
        final File file = folder.newFile(base + ".txt");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        AlertInputRename fragment = renameDialog(file);
        fragment.show(activity.getSupportFragmentManager(), "rename");
        shadowOf(Looper.getMainLooper()).idle();

        EditText name = fragment.getDialog().findViewById(android.R.id.text2);
        // The user types over the selected base name, as the keyboard replaces a selection.
        name.getText().replace(name.getSelectionStart(), name.getSelectionEnd(), "b");

        assertEquals("b.txt", name.getText().toString());
    }

    /**
     * The title and the path go into the arguments Bundle under the fragment's own keys, for the
     * fragment to read when it is shown.
     */
    private static AlertInputRename renameDialog(File file) {
        AlertInputRename fragment = new AlertInputRename();
        Bundle args = new Bundle();
        args.putString(AlertInputRename.DIALOG_TITLE, "Rename");
        args.putString(AlertInputRename.FILE_PATH, file.getPath());
        fragment.setArguments(args);
        return fragment;
    }
}
