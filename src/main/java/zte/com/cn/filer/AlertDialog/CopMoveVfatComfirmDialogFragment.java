/*
 * Prompts with cancel and skip-file buttons, and returns the answer through static flags the
 * caller reads with the getters. show puts a title string, message and item count in the
 * arguments. onCreateDialog builds the dialog and shows the checkbox row when the count is above
 * 1. Skip sets only mdlgComfResult, while the cancel button, back and the builder's cancel
 * listener also set mdlgCancel. Every path stores the checkbox state in mIsOverwriteChecked. While
 * that is true, setInitStatus keeps the earlier answer.
 */
package zte.com.cn.filer.AlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.talletia.mifavor.widget.AlertDialog;

import zte.com.cn.filer.R;
import zte.com.cn.filer.ui.MyAlertDialog;
import zte.com.cn.filer.utils.LogUtils;

public class CopMoveVfatComfirmDialogFragment extends DialogFragment {
    private MyAlertDialog mMyAlertDialog;
    /**
     * Kept so the fragment-level onCancel can read the checkbox. It is null until
     * showOverwriteDialog runs, which onCancel checks before reading it.
     */
    private CheckBox mCheckBox;
    //true: dismiss dialog, false: nothing to do.
    private static boolean mdlgComfResult = false;
    private static boolean mdlgCancel = false;
    private static boolean mIsOverwriteChecked = false;
    private static final String TAG = "CopMoveVfatComfirmDialogFragment";

    public static boolean isMdlgCancel() {
        return mdlgCancel;
    }

    public static boolean ismIsOverwriteChecked() {
        return mIsOverwriteChecked;
    }

    public static boolean isMdlgComfResult() {
        return mdlgComfResult;
    }

    /**
     * Clears the flags only when the last answer was unchecked; a checked answer stays in force.
     * Called from onCreateDialog.
     */
    public static void setInitStatus(){
      if(!mIsOverwriteChecked) {
          mdlgComfResult = false;
          mdlgCancel = false;
          mIsOverwriteChecked = false;
      }
    }

    /**
     * The only reset here that clears mIsOverwriteChecked once it is true.
     */
    public static void clearData() {
        mdlgComfResult = false;
        mdlgCancel = false;
        mIsOverwriteChecked = false;
    }

    private static final String DIALOG_TITLE = "dialog_title";
    private static final String FILE_SIZE = "file_size";
    private static final String DIALOG_MSG = "dialog_msg";

    /**
     * Unlike the overwrite prompt, the title is passed as a string rather than a resource id. A
     * fileSize above 1 shows the checkbox row.
     */
    public static CopMoveVfatComfirmDialogFragment show(FragmentManager fragmentManager,
            String title, String msg, int fileSize) {
        CopMoveVfatComfirmDialogFragment dialog = new CopMoveVfatComfirmDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(DIALOG_TITLE, title);
        bundle.putInt(FILE_SIZE, fileSize);
        bundle.putString(DIALOG_MSG, msg);
        dialog.setArguments(bundle);
        fragmentManager.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setInitStatus();
        Bundle bundle = getArguments();
        String title = bundle.getString(DIALOG_TITLE);
        int fileSize = bundle.getInt(FILE_SIZE);
        String msg = bundle.getString(DIALOG_MSG);
        showOverwriteDialog(title, msg, fileSize);
        mMyAlertDialog.mDialog.setCanceledOnTouchOutside(false);
        return mMyAlertDialog.mDialog;
    }

    /**
     * Back-press cancel. Unlike the overwrite prompt, it also records the checkbox, and it falls
     * back to false when the view was never built.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Log.i(LogUtils.getLineInfo(), "dialog confirm cancel");
        mdlgComfResult = true;
        mIsOverwriteChecked = mCheckBox != null && mCheckBox.isChecked();
        mdlgCancel = true;
    }

    /**
     * Inflates the message layout, wires the checkbox row and builds a two-button dialog into
     * mMyAlertDialog.mDialog, which onCreateDialog returns.
     */
    private void showOverwriteDialog(String title, String msg, int fileSize) {
        final Context hostile = getActivity();
        LayoutInflater inflater = (LayoutInflater) hostile
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout linearLayout = (LinearLayout) inflater.inflate(
                R.layout.message_overwrite, null);

        TextView tv = (TextView) linearLayout.findViewById(R.id.overwrite_message);
        final CheckBox cb = (CheckBox) linearLayout.findViewById(R.id.overwrite_checkbox);
        mCheckBox = cb;
        final LinearLayout cblayout = (LinearLayout) linearLayout.findViewById(R.id.overwrite_check);
        tv.setText(msg);
        if (fileSize > 1) {
            cblayout.setVisibility(View.VISIBLE);
        } else {
            cblayout.setVisibility(View.GONE);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(hostile).setTitle(title).setView(linearLayout);
        // The cancel button sets mdlgComfResult and mdlgCancel, the same as back or the cancel
        // listener.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                mdlgComfResult = true;
                mIsOverwriteChecked = cb.isChecked();
                mdlgCancel = true;
                dialog.dismiss();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.i(LogUtils.getLineInfo(), "dialog confirm cancel");
                mdlgComfResult = true;
                mIsOverwriteChecked = cb.isChecked();
                mdlgCancel = true;
            }
        });
        // Skip sets only mdlgComfResult, so the caller sees confirmed without cancel.
        builder.setPositiveButton(R.string.skip_file, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mIsOverwriteChecked = cb.isChecked();
                mdlgComfResult = true;
                dialog.dismiss();
            }
        });
        mMyAlertDialog = new MyAlertDialog(getActivity());
        mMyAlertDialog.mDialog = builder.create();
    }
}
