/*
 * Asks the user to confirm a delete with the message from the arguments, and runs a caller-set
 * DeleteCallback when the delete button is pressed. DIALOG_MESSAGE must be in the arguments before
 * the dialog is created. updateDeleteMessage can change the text later. The cancel button has no
 * listener.
 */
package zte.com.cn.filer.AlertDialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.talletia.mifavor.widget.AlertDialog;

import zte.com.cn.filer.R;

public class DeleteFileDialogFragment extends DialogFragment {
    private AlertDialog mAlertDialog;
    private DeleteCallback mDeleteCallback;

    public interface DeleteCallback {
        void OnDeleteListener();
    }

    public void setDeleteCallback(DeleteCallback deleteCallback) {
        this.mDeleteCallback = deleteCallback;
    }

    public static final String DIALOG_MESSAGE = "dialog_message";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Saving showsDialog as false means a fragment restored from this state does not show the
     * dialog again. mDeleteCallback is not part of the saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        setShowsDialog(false);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments must be non-null here, or getString throws.
        Bundle bundle = getArguments();
        String message = bundle.getString(DIALOG_MESSAGE);
        mAlertDialog = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(mDeleteCallback != null){
                            mDeleteCallback.OnDeleteListener();
                        }
                    }
                })
                .setRecommendButtonTextColor(true)
                .setNegativeButton(R.string.cancel, null)
                .setTitle(R.string.delete)
                .setMessage(message)
                .create();
        return mAlertDialog;
    }
    /**
     * mAlertDialog is set only in onCreateDialog, so this method and isShowing need it to have run
     * first.
     */
    public void updateDeleteMessage(String msg) {
        mAlertDialog.setMessage(msg);
    }

    public boolean isShowing(){
        return mAlertDialog.isShowing();
    }
}
