/*
 * Shows a rename confirmation dialog as soon as it is constructed, and drives the caller's
 * OnCompleteListener through start, complete and cancel. Pressing OK shows a progress dialog and
 * queues a RenameFile task on DataLoader. That task calls onStart and posts the returned int back
 * to a Handler, which closes the progress dialog and passes the int to onComplete. Whether the
 * confirmation dialog closes or stays open is controlled by the reflective mShowing helpers.
 * setOnCompleteListener has to be called before either button is pressed, because both paths call
 * mListener without a null check.
 */
package zte.com.cn.filer.AlertDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.talletia.mifavor.widget.AlertDialog;

import java.lang.reflect.Field;

import zte.com.cn.filer.DataLoader;
import zte.com.cn.filer.R;
import zte.com.cn.filer.ui.MyProgressDialog;

public class AlertConfirm {
    private OnCompleteListener mListener;
    private MyProgressDialog myProgressDialog;

    /**
     * Builds and shows the dialog at once; the message text comes from the string resource id, and
     * parentPath is not read.
     */
    public AlertConfirm(Context context, int id, String parentPath) {
        createAlertDialog(context, id);
    }

    private class RenameFile implements Runnable {
        DialogInterface dialog;
        /**
         * The no-argument Handler binds to the looper of the thread that constructs RenameFile,
         * which is the OK click handler, so handleMessage runs on the UI thread even when run()
         * does not.
         */
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                AlertConfirm.this.myProgressDialog.dismiss();
                // The int from onStart is handed to onComplete; true restores mShowing and
                // dismisses, false keeps the dialog open for another attempt.
                if (AlertConfirm.this.mListener.onComplete(((Integer) msg.obj).intValue())) {
                    AlertConfirm.this.setDialogDismiss(RenameFile.this.dialog);
                    RenameFile.this.dialog.dismiss();
                } else {
                    AlertConfirm.this.setDialogNotDismiss(RenameFile.this.dialog);
                }
            }
        };

        public RenameFile(DialogInterface dialog) {
            this.dialog = dialog;
        }

        /**
         * Runs wherever DataLoader executes queued tasks; the onStart result travels to the
         * Handler boxed in msg.obj.
         */
        public void run() {
            int id = AlertConfirm.this.mListener.onStart();
            Message msg = this.handler.obtainMessage();
            msg.obj = Integer.valueOf(id);
            msg.what = 1;
            this.handler.sendMessage(msg);
        }
    }

    private void createAlertDialog(final Context context, int id) {
        new AlertDialog.Builder(context).setTitle(R.string.rename).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AlertConfirm.this.myProgressDialog = new MyProgressDialog(context);
                AlertConfirm.this.myProgressDialog.setMessage(context.getString(R.string.renaming));
                AlertConfirm.this.myProgressDialog.show();
                // Cleared before queuing the task so the automatic close after this click is
                // suppressed while the rename runs; the Handler decides later.
                AlertConfirm.this.setDialogNotDismiss(dialog);
                DataLoader.getInstance().addExecuteTask(new RenameFile(dialog));
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Restores mShowing so Cancel closes the dialog even after an earlier OK attempt
                // left it cleared.
                AlertConfirm.this.mListener.onCancel();
                AlertConfirm.this.setDialogDismiss(dialog);
            }
        }).setMessage(context.getString(id)).show();
    }

    // Sets the dialog's private mShowing flag so that a button click closes it.
    private void setDialogDismiss(DialogInterface dialog) {
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Clears the dialog's private mShowing flag so that a button click keeps it open.
    protected void setDialogNotDismiss(DialogInterface dialog) {
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.mListener = listener;
    }

    public interface OnCompleteListener {
        void onCancel();

        boolean onComplete(int i);

        int onStart();
    }
}
