/*
 * DialogFragment that asks for confirmation before the Hide action and names an app taken from the
 * APP_NAME argument. onCreateDialog builds the dialog with the widget library's
 * AlertDialog.Builder, stores it in a MyAlertDialog wrapper's mDialog and returns it. Hide calls
 * FileMgrConfig.setShowRecentSourceConfirm when the checkbox is ticked, then runs the
 * ConfirmCallback.
 */
package zte.com.cn.filer.AlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.talletia.mifavor.widget.AlertDialog;

import zte.com.cn.filer.FileMgrConfig;
import zte.com.cn.filer.R;
import zte.com.cn.filer.ui.MyAlertDialog;

public class RecentSourceConfirmDialogFragment extends DialogFragment {

    public static final String APP_NAME = "app_name";
    /**
     * Optional; when it is null, Hide only applies the checkbox choice and dismisses.
     */
    private ConfirmCallback mConfirmCallback;
    private MyAlertDialog mMyAlertDialog;

    public void setConfirmCallback(ConfirmCallback confirmCallback) {
        mConfirmCallback = confirmCallback;
    }

    public interface ConfirmCallback {
        void OnConfirmListener();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment must be given an arguments bundle; getArguments returns null when none was
        // set, and the next line would then throw.
        Bundle bundle = getArguments();
        showConfirmDialog(bundle.getString(APP_NAME));
        // Touches outside do not close the dialog; only a button does.
        mMyAlertDialog.mDialog.setCanceledOnTouchOutside(false);
        return mMyAlertDialog.mDialog;
    }

    private void showConfirmDialog(String resumeAppName) {
        Context activity = getActivity();
        LinearLayout linearLayout = (LinearLayout) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.recent_source_confirm_layout, null);
        final CheckBox checkbox = (CheckBox) linearLayout.findViewById(R.id.confirm_checkbox);
        String text = getString(R.string.recent_source_confirm_message, resumeAppName);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.attention).setMessage(text).setView(linearLayout)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(R.string.hide, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The checkbox only decides whether
                        // FileMgrConfig.setShowRecentSourceConfirm is called; the callback runs
                        // either way.
                        if (checkbox.isChecked()) {
                            FileMgrConfig.getInstance().setShowRecentSourceConfirm();
                        }
                        if (mConfirmCallback != null) {
                            mConfirmCallback.OnConfirmListener();
                        }
                        dialog.dismiss();
                    }
                });
        mMyAlertDialog = new MyAlertDialog(getActivity());
        // The wrapper only carries the built dialog, which onCreateDialog reads back from mDialog.
        mMyAlertDialog.mDialog = builder.create();
    }
}
