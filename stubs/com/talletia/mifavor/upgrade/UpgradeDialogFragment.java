/*
 * Replaces part of the vendor's upgrade library (not available): the platform DialogFragment that
 * holds the upgrade dialog, so that it survives a configuration change. The dialog itself comes
 * from UpdateUtils (a DialogBuilder) through the pending AttachedDialogListener.
 */
package com.talletia.mifavor.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class UpgradeDialogFragment extends DialogFragment {
    private UpdateUtils.AttachedDialogListener mListener;

    public interface DialogBuilder {
        Dialog build(Activity activity);
    }

    public UpgradeDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mListener = UpdateUtils.getInstance().updateAttachedWho(getActivity(), this);
        Dialog dialog = mListener != null ? mListener.buildDialog(getActivity()) : null;
        if (dialog == null) {
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        if (mListener.getResult() != null) {
            setCancelable(!mListener.getResult().isForceUpdate());
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Activity activity = getActivity();
        if (activity != null && activity.isChangingConfigurations()) {
            return;
        }
        // After "yes" (download) or a declined forced update the state has moved on: closing this
        // dialog then does not end the update.
        if (mListener != null && UpdateUtils.getInstance().mState == UpdateUtils.DIALOG) {
            mListener.onDismiss(dialog);
        }
    }
}
