package zte.com.cn.filer.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import zte.com.cn.filer.ui.MyAlertDialog;

public class IntoFileMgrDialogFragment extends DialogFragment {
    private Context mContext;

    public IntoFileMgrDialogFragment(Context context) {
        this.mContext = context;
    }

    /**
     * Returns the dialog built by MyAlertDialog for the context given to the constructor;
     * savedInstanceState is not used.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final MyAlertDialog pMyAlerDialog = new MyAlertDialog(mContext);
        Dialog dialog = pMyAlerDialog.mDialog;

        return dialog;

    }

    public interface AgreeCallback {
        void OnAgreeListener();
    }

    public void setAgreeCallback(AgreeCallback callback) {

    }

}
