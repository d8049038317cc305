/*
 * Shows the modal dialogs of a copy or move task: a failure notice that passes the affected paths
 * to a CopyAndMoveCallback, and a conflict prompt offering skip, merge or overwrite and, in one
 * variant, rename. Each conflict button sets flags that callers can poll through the isMdlg
 * getters and, if an OverWriteDialogCallback was passed, also reports the choice through it. The
 * apply-to-all checkbox state outlives a single dialog: while it is set, setInitStatus leaves the
 * previous answer in place so later conflicts can reuse it. setAlertMsg supplies the title and
 * file count that the conflict prompts read.
 */
package zte.com.cn.filer.AlertDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.mifavor.widget.AlertDialog;

import java.util.ArrayList;

import zte.com.cn.filer.R;
import zte.com.cn.filer.utils.LogUtils;

public class AlertMsgDialog {

    Context mContext;
    /**
     * Only the failure dialog uses it; while it is null, pressing OK just closes that dialog.
     */
    private TaskAlertDialog.CopyAndMoveCallback mCallBack;
    /**
     * Set true by every conflict button and by the cancel listener, marking that the user has
     * answered; cleared only by setInitStatus or setMdlgComfResult.
     */
    private boolean mdlgComfResult = false;
    private boolean mdlgOverWrite = false;
    private boolean mdlgRename = false;
    /**
     * Set by Skip, by Rename and by cancelling alike, so on its own it does not say which one
     * happened; check mdlgRename as well.
     */
    private boolean mdlgCancel = false;
    private ArrayList<String> deleteFile = new ArrayList<String>();
    /**
     * Checkbox state read at the moment a conflict button is pressed; only a later button press
     * changes it, and while it is true setInitStatus keeps the earlier flags.
     */
    private boolean mIsOverwriteChecked = false;
    /**
     * Read only by the four-argument showOverwriteDialog, which shows the apply-to-all row only
     * when this is above 1.
     */
    private int mFileNum = 0;
    private int mTitle_Res;
    /**
     * The three-argument showOverwriteDialog replaces it with a new builder, while the
     * four-argument one reuses whatever builder is here, resetting title, view and all three
     * buttons each time.
     */
    private AlertDialog.Builder mBuilderShowOver;
    private AlertDialog.Builder mBuilderFailed;

    public AlertMsgDialog(Context mContext) {
        this.mContext = mContext;
        mBuilderShowOver = new AlertDialog.Builder(mContext);
        mBuilderFailed = new AlertDialog.Builder(mContext);
    }

    public boolean isMdlgRename() {
        return mdlgRename;
    }

    public void setCallBack(TaskAlertDialog.CopyAndMoveCallback callBack) {
        mCallBack = callBack;
    }

    /**
     * Clears all four answer flags before a new conflict, except when apply-to-all was checked:
     * then the last answer, e.g. mdlgOverWrite true from a Merge press, survives and
     * isMdlgOverWrite keeps returning it.
     */
    public void setInitStatus() {
        if (!mIsOverwriteChecked) {
            mdlgComfResult = false;
            mdlgOverWrite = false;
            mdlgRename = false;
            mdlgCancel = false;
        }
    }

    public boolean isMdlgOverWrite() {
        return mdlgOverWrite;
    }

    public boolean isMdlgComfResult() {
        return mdlgComfResult;
    }

    public void setMdlgComfResult(boolean mdlgComfResult) {
        this.mdlgComfResult = mdlgComfResult;
    }

    public boolean ismIsOverwriteChecked() {
        return mIsOverwriteChecked;
    }

    /**
     * Call before showing a conflict prompt: both versions take their title from titleRes, and the
     * four-argument one uses fileNum to decide whether the checkbox row appears.
     */
    public void setAlertMsg(int titleRes, int fileNum) {
        mFileNum = fileNum;
        mTitle_Res = titleRes;
    }

    /**
     * Non-cancelable notice whose only button is OK; the paths passed in are handed to mCallBack
     * with the code 2 when OK is pressed.
     */
    public void showFailedMessage(int title, String message, final ArrayList<String> deleteFile) {
        mBuilderFailed
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An empty list reports nothing, so the callback is only told when
                                // there are paths to act on.
                                if (deleteFile.size() > 0) {
                                    if (mCallBack != null) {
                                        mCallBack.showResult(2, deleteFile);
                                    }
                                }
                            }
                        }
                ).show();
    }

    /**
     * Conflict prompt with Skip and Merge only; the checkbox row is visible here regardless of
     * mFileNum, and there is no rename button because a fresh builder is made on each call.
     */
    public void showOverwriteDialog(String message,String info,final OverWriteDialogCallback callback) {

        LinearLayout layout;
        TextView view;
        CheckBox checkbox;
        LinearLayout checkLayout;
        layout = (LinearLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.message_overwrite, null);
        view = (TextView) layout.findViewById(R.id.overwrite_message);
        checkbox = (CheckBox) layout.findViewById(R.id.overwrite_checkbox);
        checkLayout = (LinearLayout) layout.findViewById(R.id.overwrite_check);
        view.setText(message);
        checkLayout.setVisibility(View.VISIBLE);
        mBuilderShowOver = new AlertDialog.Builder(mContext);
        mBuilderShowOver
                .setTitle(mTitle_Res)
                .setView(layout)
                .setNegativeButton(R.string.log_btn_skip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Log.i(LogUtils.getLineInfo(), "dialog confirm negative");
                        mdlgComfResult = true;
                        // The checkbox is read when the button is pressed, so its final state
                        // decides between the all and the single callback.
                        mIsOverwriteChecked = checkbox.isChecked();
                        mdlgCancel = true;
                        if (callback != null) {
                            if (mIsOverwriteChecked) {
                                // Skip with apply-to-all calls onAllOverWrite(true, true), the
                                // second argument marking a skip; without it,
                                // onThisOverWrite(false, true) is called, since mdlgCancel was
                                // just set.
                                callback.onAllOverWrite(mIsOverwriteChecked,true);
                            } else {
                                callback.onThisOverWrite(false,mdlgCancel);
                            }
                        }
                        dialogInterface.dismiss();
                    }
                }).setNeutralButton(R.string.log_btn_merger, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Log.i(LogUtils.getLineInfo(), "dialog confirm positive");
                mIsOverwriteChecked = checkbox.isChecked();
                mdlgOverWrite = true;
                mdlgComfResult = true;
                if (callback != null) {
                    if (mIsOverwriteChecked) {
                        callback.onAllOverWrite(mIsOverwriteChecked,false);
                    } else {
                        callback.onThisOverWrite(true,false);
                    }
                }
                dialogInterface.dismiss();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.i(LogUtils.getLineInfo(), "dialog confirm cancel");
                mdlgComfResult = true;
                mdlgCancel = true;
            }
        });
        mBuilderShowOver.setCancelable(false);
        mBuilderShowOver.show();

    }

    /**
     * Full conflict prompt with Skip, Rename and a neutral button; titleRes does not set the title
     * but picks the neutral label: 1 gives Overwrite, any other value gives Merge.
     */
    public void showOverwriteDialog(String message, int titleRes, String info, final OverWriteDialogCallback callback) {

        LinearLayout layout;
        TextView view;
        CheckBox checkbox;
        LinearLayout checkLayout;
        layout = (LinearLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.message_overwrite, null);
        view = (TextView) layout.findViewById(R.id.overwrite_message);
        int neutralTxt;
        if (titleRes == 1) {
            neutralTxt = R.string.log_btn_overwrite;
        } else {
            neutralTxt = R.string.log_btn_merger;
        }
        checkbox = (CheckBox) layout.findViewById(R.id.overwrite_checkbox);
        checkLayout = (LinearLayout) layout.findViewById(R.id.overwrite_check);
        view.setText(message);
        // With one file, e.g. after setAlertMsg(title, 1), the apply-to-all row is hidden.
        if (mFileNum > 1) {
            checkLayout.setVisibility(View.VISIBLE);
        } else {
            checkLayout.setVisibility(View.GONE);
        }
        mBuilderShowOver
                .setTitle(mTitle_Res)
                .setView(layout)
                .setNegativeButton(R.string.log_btn_skip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Log.i(LogUtils.getLineInfo(), "dialog confirm negative");
                        mdlgComfResult = true;
                        mIsOverwriteChecked = checkbox.isChecked();
                        mdlgCancel = true;
                        if (callback != null) {
                            if (mIsOverwriteChecked) {
                                callback.onAllOverWrite(mIsOverwriteChecked,true);
                            } else {
                                callback.onThisOverWrite(false,mdlgCancel);
                            }
                        }
                        dialogInterface.dismiss();
                    }
                }).setNeutralButton(neutralTxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Log.i(LogUtils.getLineInfo(), "dialog confirm positive");
                mIsOverwriteChecked = checkbox.isChecked();
                mdlgOverWrite = true;
                mdlgComfResult = true;
                if (callback != null) {
                    if (mIsOverwriteChecked) {
                        callback.onAllOverWrite(mIsOverwriteChecked,false);
                    } else {
                        callback.onThisOverWrite(true,false);
                    }
                }
                dialogInterface.dismiss();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.i(LogUtils.getLineInfo(), "dialog confirm cancel");
                mdlgComfResult = true;
                mdlgCancel = true;
            }
        });
        {
            mBuilderShowOver.setPositiveButton(R.string.log_btn_rename, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Log.i(LogUtils.getLineInfo(), "dialog confirm rename");
                    mdlgComfResult = true;
                    mdlgRename = true;
                    mIsOverwriteChecked = checkbox.isChecked();
                    // Rename also sets mdlgCancel, so callers polling flags must test mdlgRename
                    // before treating mdlgCancel as a skip.
                    mdlgCancel = true;
                    if (callback != null) {
                        if (mIsOverwriteChecked) {
                            callback.onAllRename(mIsOverwriteChecked,false);
                        } else {
                            callback.onThisRename(true,false);
                        }
                    }
                    dialogInterface.dismiss();
                }
            });
        }
        mBuilderShowOver.setCancelable(false);
        mBuilderShowOver.show();

    }

    public interface OnCompleteListener {

        void onOverwrite();

        void onRenameOk();

        void onCancel();
    }

    /**
     * Choices reported by the conflict buttons: the All methods get the checkbox state, which is
     * true whenever they are called, plus whether the choice was a skip; the This methods get
     * whether the action was done plus the same skip flag.
     */
    public interface OverWriteDialogCallback{
        void onAllRename(boolean checked,boolean isCancel);
        void onThisRename(boolean renamed,boolean isCancel);
        void onAllOverWrite(boolean checked,boolean isCancel);
        void onThisOverWrite(boolean overwrite,boolean isCancel);
    }

    public boolean isMdlgCancel() {
        return mdlgCancel;
    }


}
