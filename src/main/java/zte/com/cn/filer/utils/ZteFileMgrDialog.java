package zte.com.cn.filer.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.talletia.mifavor.widget.AlertDialog;

import zte.com.cn.filer.FileMgrConfig;
import zte.com.cn.filer.R;
import zte.com.cn.filer.ui.MyAlertDialog;

/**
 * Asks for the user's consent before the about screen contacts the update server. Agreeing is
 * kept in FileMgrConfig (show_zte_file_manager_dialog), so it is asked until the user agrees.
 */
public class ZteFileMgrDialog extends DialogFragment {
    private static final String TAG = "ZteFileMgrDialog";
    private Context mContext;
    private AgreeCallback mCallback;

    /** Used by the fragment manager when it restores the dialog, which onCreate then drops. */
    public ZteFileMgrDialog() {
    }

    public ZteFileMgrDialog(Context context) {
        this.mContext = context;
    }

    /**
     * A restored dialog has lost its context and callback, so it is dismissed; the about screen
     * asks again as it is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mCallback == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    /**
     * Returns the dialog built by MyAlertDialog for the context given to the constructor;
     * savedInstanceState is not used.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final MyAlertDialog pMyAlerDialog = new MyAlertDialog(mContext);
        pMyAlerDialog.mDialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.zte_file_mgr_dialog_title)
                .setMessage(R.string.zte_file_mgr_dialog_message)
                .setPositiveButton(R.string.zte_file_mgr_dialog_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FileMgrConfig.getInstance().setShowZteFileManagerDialog();
                        if (mCallback != null) {
                            mCallback.OnAgreeListener();
                        }
                    }
                })
                .setNegativeButton(R.string.zte_file_mgr_dialog_disagree, null)
                .create();
        Dialog dialog = pMyAlerDialog.mDialog;

        return dialog;

    }

    public interface AgreeCallback {
        void OnAgreeListener();
    }

    public void setAgreeCallback(AgreeCallback callback) {
        mCallback = callback;
        show(((FragmentActivity) mContext).getSupportFragmentManager(), TAG);
    }

}
