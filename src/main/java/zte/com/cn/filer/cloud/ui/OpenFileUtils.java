/*
 * Opens a file from the cloud file list on the device, choosing how by file kind. openFile checks
 * that a path and activity are set and that the file exists, then takes one of three routes:
 * package files go to the installer, with a confirm dialog first when the package is already
 * installed; zip files go to the shared unzip helper; any other file has its MIME type resolved
 * through a callback. After that callback, an OpenFileRunnable queued with DataLoader builds the
 * view intent and posts it to its own Handler. That Handler starts the intent, or shows a list of
 * generic MIME types when no type was found.
 */
package zte.com.cn.filer.cloud.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.talletia.mifavor.widget.AlertDialog;

import java.io.File;

import zte.com.cn.filer.DataLoader;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.R;
import zte.com.cn.filer.utils.DifferenceAreaInterface;
import zte.com.cn.filer.utils.FileUtils;
import zte.com.cn.filer.utils.IntentUtils;
import zte.com.cn.filer.utils.MimeType;

public class OpenFileUtils {

    private static final String TAG = "OpenFileUtils";

    /**
     * Local path of the file to open, set once by the constructor and read by every route,
     * including the dialog callbacks and the queued task.
     */
    private String mPath;

    /**
     * Activity that hosts the dialogs and toasts and starts the viewer or installer; when it is
     * null, openFile returns without doing anything.
     */
    private CloudFileListActivity mActivity;

    public OpenFileUtils(CloudFileListActivity aty, String path) {
        mPath = path;
        mActivity = aty;
    }

    /**
     * Returns silently on a null path or activity, or when the file does not exist. The apk check
     * runs before the zip check, so a path both helpers accept is handled as a package.
     */
    public void openFile() {
        if (mPath == null || mActivity == null) {
            Log.d(TAG, "openFile return");
            return;
        }
        File f = new File(mPath);
        Log.d(TAG, "path = "+ mPath + " file exits = "+ f.exists());
        if (!f.exists()) {
            return;
        }
        if (FileUtils.isApk(mPath)) {
            Log.w(TAG, "openFile() is apk! path=" + mPath);
            // An installed package gets a dialog whose positive button reinstalls and whose
            // negative button only dismisses; a package that is not installed goes straight to the
            // installer.
            if (FileUtils.isApkInstalled(mPath)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(R.string.apk_open_title);
                builder.setMessage(R.string.apk_open_message);
                builder.setPositiveButton(R.string.re_install,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                installApk(mPath);
                            }
                        });
                builder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            } else {
                installApk(mPath);
            }
        } else if (FileUtils.isZip(mPath)) {
            // Both calls go to the same singleton: the activity is set first, then the archive is
            // opened.
            UnZipFileUtils.getInstance().setActivity(mActivity);
            UnZipFileUtils.getInstance().openZipFile(mPath);
        } else {
            // The MIME type arrives through a callback and may be null; building the intent is
            // handed to DataLoader, and the null case is handled later in the runnable's handler.
            MimeType.getMimeType(mPath, new MimeType.MimeTypeCallback() {
                @Override
                public void getMimeType(String mimeType) {
                    DataLoader.getInstance().addExecuteTask(new OpenFileRunnable(mPath, mimeType));
                }
            });
        }
    }

    /**
     * Fallback when no MIME type is known. It shows the open_file_as string array as a list, maps
     * the chosen position to a wildcard type, and sends ACTION_VIEW for a content Uri with read
     * permission granted, so the array's order must match the switch below.
     */
    private void chooseOpenMethod(final String path) {
        new AlertDialog.Builder(mActivity).setTitle(R.string.menu_openby)
                .setItems(FileMgrAppImpl.getApplication()
                        .getAndroidContext().getResources().getStringArray(R.array.open_file_as),
                         new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String mimeType = null;
                                switch (which) {
                                    case 0:
                                        mimeType = "text/*";
                                        break;
                                    case 1:
                                        mimeType = "audio/*";
                                        break;
                                    case 2:
                                        mimeType = "video/*";
                                        break;
                                    case 3:
                                        mimeType = "image/*";
                                        break;
                                    case 4:
                                        mimeType = "application/*";
                                        break;
                                    default:
                                        break;
                                }
                                dialog.dismiss();

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // The read grant lets the receiving app open the Uri that
                                // IntentUtils builds for the file.
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                File file = new File(path);
                                Uri uri = IntentUtils.getUriForFile(FileMgrAppImpl
                                        .getApplication().getAndroidContext(), file);
                                // Nothing starts when no Uri could be built or no type was picked;
                                // a missing viewer app is reported with a toast instead of an
                                // exception.
                                if (uri != null && mimeType != null) {
                                    intent.setDataAndType(uri, mimeType);
                                    try {
                                        mActivity.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        Log.e(TAG, "openFile() ActivityNotFoundException mimeType=" + mimeType);
                                        Toast.makeText(mActivity,
                                                R.string.activity_not_found,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Only Back is consumed: it closes the list. Other keys reach the list.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            return true;
                        }
                        return false;
                    }
                }).create().show();
    }

    /**
     * Sends the package to the system through an ACTION_VIEW intent built by
     * DifferenceAreaInterface, typed with the entry in the first row, second column of
     * MimeType.MIME_MapTable; when that entry is null, no intent is sent.
     */
    private void installApk(String path) {
        String mimeType = MimeType.MIME_MapTable[0][1];
        if (mimeType != null) {
            File file = new File(path);
            Intent intent = DifferenceAreaInterface.getIntentFromFile(
                    FileMgrAppImpl.getApplication().getAndroidContext(),
                    file, Intent.ACTION_VIEW, mimeType);
            try {
                mActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "installApk() ActivityNotFoundException mimeType=" + mimeType);
                Toast.makeText(mActivity, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the view intent in run(), then passes it to its own handler, which starts the
     * activity or falls back to the type chooser.
     */
    class OpenFileRunnable implements Runnable {

        private String path;

        private String mimeType;

        /**
         * A Handler built without a Looper binds to the looper of the thread that constructs this
         * runnable, so handleMessage runs there whichever thread calls run().
         */
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // With a known type the prepared intent is started; a missing activity and any
                // other exception each get their own toast.
                if (mimeType != null) {
                    Intent intent = (Intent) msg.obj;
                    try {
                        mActivity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "openFile() ActivityNotFoundException mimeType=" + mimeType);
                        Toast.makeText(mActivity, R.string.activity_not_found,
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Log.e(TAG, "openFile() Exception");
                        Toast.makeText(mActivity, R.string.open_installed_apk_failed,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // With no type the user picks one in chooseOpenMethod; the failure toast's
                    // string is formatted with the file's name.
                    Log.e(TAG, "openFile() mimeType is NULL of file:" + path);
                    try {
                        chooseOpenMethod(path);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "openFile() ActivityNotFoundException mimeType=" + mimeType);
                        Toast.makeText(mActivity, R.string.activity_not_found,
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Log.e(TAG, "openFile() Exception");
                        String message = FileMgrAppImpl.getApplication().getAndroidContext()
                                .getString(R.string.open_installed_apk_failed,
                                        new File(path).getName());
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        public OpenFileRunnable(String path, String mimeType) {
            this.path = path;
            this.mimeType = mimeType;
        }
        @Override
        public void run() {
            // The intent is built with the possibly null mimeType; the handler checks that value
            // again before starting it.
            File file = new File(path);
            Intent intent = DifferenceAreaInterface.getIntentFromFile(
                    mActivity, file, Intent.ACTION_VIEW, mimeType);
            // obtainMessage ties the message to this handler, so sendMessage delivers the intent
            // to handleMessage on the handler's thread.
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = intent;
            handler.sendMessage(msg);
        }
    }
}
