/*
 * Replaces part of the vendor's upgrade library (not available): the bare activity that UpdateUtils
 * starts when no screen of the app is visible, so that the upgrade dialog has a window. It shows
 * the saved update (or the dialog of the update in progress) and closes with it.
 */
package com.talletia.mifavor.upgrade;

import android.app.Activity;
import android.os.Bundle;

public class AttachedActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        UpdateUtils update = UpdateUtils.getInstance(this);
        if (update.mState == UpdateUtils.IDLE) {
            update.customizedUpdate(this, this::finish);
        } else if (update.updateAttachedWho(this, null) == null || !update.buildDialogFragment()) {
            finish();
        }
    }
}
