/*
 * Replaces part of the vendor's upgrade library (not available): the question shown when the user
 * declines a forced update: leave the app (positive) or download the update after all.
 */
package com.talletia.mifavor.upgrade;

import android.app.Activity;
import android.app.AlertDialog;

public class DialogBuild {
    public interface Callback {
        void onClick(boolean isPositiveButton);
    }

    static AlertDialog buildDialog(Activity activity, String info, Callback callback) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(info)
                .setCancelable(false)
                .setPositiveButton(R.string.update_force_exit, (d, which) -> callback.onClick(true))
                .setNegativeButton(R.string.update_force_download, (d, which) -> callback.onClick(false))
                .create();
        dialog.show();
        return dialog;
    }
}
