/*
 * Shows one non-cancelable dialog naming the permission the user must grant. It is built once per
 * instance and rebuilt only after a button has cleared it.
 */
package zte.com.cn.filer.AlertDialog;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.List;

import zte.com.cn.filer.R;
import zte.com.cn.filer.ui.MyAlertDialog;

/**
 * Explains missing permissions. Cancel finishes the activity; the other button opens the
 * all-files-access settings for this package (its app details settings before Android 11).
 */
public class PermissionDialog {
    private MyAlertDialog alertDialog;
    public static final int REQUEST_PERMISSION_SETTING = 0x4E;

    public PermissionDialog(Activity activity,List<String> permissions){
        showDialog(activity,permissions);
    }

    /**
     * Does nothing while this instance still holds a dialog; both buttons set alertDialog to null,
     * so a later call builds a new one.
     */
    public void showDialog(Activity activity,List<String> permissions){
        if(alertDialog == null){
            final String settingTitle = activity.getResources().getString(R.string.app_permissions);
            final String settingCancel = activity.getResources().getString(R.string.cancel);
            final String settingOK = activity.getResources().getString(R.string.permission_grant_dialog_set);
            alertDialog = new MyAlertDialog(activity);
            alertDialog.setTitle(settingTitle);
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, settingCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    alertDialog = null;
                    activity.finish();
                }
            });
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, settingOK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    alertDialog = null;
                    // The all-files-access screen exists from Android 11 (VERSION_CODES.R); older
                    // releases get the app details screen. The package URI points either screen at
                    // this app.
                    Intent intent = new Intent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                            ? Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION
                            : Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            });
            StringBuilder messageBody = new StringBuilder();
            messageBody.append(activity.getResources().getString(R.string.permission_grant_dialog_note)+"\n");
            // Only MANAGE_EXTERNAL_STORAGE adds a line, numbered by its position in permissions
            // plus one; with that permission second in the list, the line starts with 2. Other
            // permissions add nothing.
            for(int i = 0;i < permissions.size() ; i++){
                if(permissions.get(i).equals(Manifest.permission.MANAGE_EXTERNAL_STORAGE)){
                    messageBody.append("\n");
                    messageBody.append(String.valueOf(i + 1));
                    messageBody.append(".");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        messageBody.append(activity.getResources().getString(R.string.permission_allow_all_files));
                    } else {
                        messageBody.append(activity.getResources().getString(R.string.permission_storage));
                    }
                }
            }
            alertDialog.setMessage(messageBody.toString());
            // Back and outside touches cannot close it, so the user must pick Cancel, which
            // finishes the activity, or the settings button.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }
}
