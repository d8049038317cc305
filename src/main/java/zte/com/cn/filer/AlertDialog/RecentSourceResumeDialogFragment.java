/*
 * DialogFragment that asks whether to resume, naming an app from the APP_NAME argument in its
 * message. The built dialog is stored in a MyAlertDialog wrapper's mDialog and returned from
 * onCreateDialog; the Resume button runs the ResumeCallback when one is set.
 */
package zte.com.cn.filer.AlertDialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.talletia.mifavor.widget.AlertDialog;

import zte.com.cn.filer.R;
import zte.com.cn.filer.ui.MyAlertDialog;

public class RecentSourceResumeDialogFragment extends DialogFragment {
    private ResumeCallback mResumeCallback;
    public static final String APP_NAME = "app_name";
    private MyAlertDialog mMyAlertDialog;

    /**
     * Despite its name, this stores the ResumeCallback fired by the Resume button; when none is
     * set, Resume only dismisses.
     */
    public void setConfirmCallback(ResumeCallback ResumeCallback) {
        mResumeCallback = ResumeCallback;
    }

    public interface ResumeCallback {
        void OnResumeListener();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An arguments bundle is required; getArguments returns null when none was set, and the
        // next line would then throw.
        Bundle bundle = getArguments();
        showConfirmDialog(bundle.getString(APP_NAME));
        mMyAlertDialog.mDialog.setCanceledOnTouchOutside(false);
        return mMyAlertDialog.mDialog;
    }

    private void showConfirmDialog(String resumeAppName) {
        FragmentActivity activity = getActivity();
        String text = getString(R.string.recent_source_resume_message, resumeAppName);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.resume).setMessage(text)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(R.string.resume, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback runs before the dialog is dismissed, while it is still
                        // showing.
                        if (mResumeCallback != null) {
                            mResumeCallback.OnResumeListener();
                        }
                        dialog.dismiss();
                    }
                });
        mMyAlertDialog = new MyAlertDialog(getActivity());
        mMyAlertDialog.mDialog = builder.create();
    }
}
