/*
 * Fragment-hosted progress dialog for a copy or move that forwards its cancel button to a
 * caller-set CancelCallback. show adds the fragment with only a title id. onCreateDialog retains
 * the fragment and builds a horizontal dialog with a maximum of 100. The caller then pushes byte
 * counts through update and text through updateMsg or updateTip. Each of these does nothing until
 * onCreateDialog has created mDialog.
 */
package zte.com.cn.filer.AlertDialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.R;
import zte.com.cn.filer.ui.MyProgressDialog;
import zte.com.cn.filer.utils.FileUtils;

public class CopMovProgressDialogFragment extends DialogFragment {
    private static final String TAG = "CopMovProgressDialogFragment";
    private static final String DIALOG_TITLE = "dialog_title";
    private MyProgressDialog mDialog;
    /**
     * -1 means unknown. An update passing -1 keeps the last stored total.
     */
    private long mTotalSize = -1;
    private CancelCallback mCancelCallback;

    public interface CancelCallback {
        void OnCancelListener();
    }

    public void setCancelCallback(CancelCallback cancelCallback) {
        this.mCancelCallback = cancelCallback;
    }

    public static CopMovProgressDialogFragment show(FragmentManager fragmentManager,int titleId) {
        CopMovProgressDialogFragment dialog = new CopMovProgressDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(DIALOG_TITLE, titleId);
        dialog.setArguments(bundle);
        fragmentManager.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A retained instance keeps mTotalSize and mCancelCallback across configuration changes,
        // so the caller's fragment reference and callback stay in use.
        setRetainInstance(true);
        Bundle bundle = getArguments();
        int titleId = bundle.getInt(DIALOG_TITLE);
        mDialog = new MyProgressDialog(getActivity());
        initDialog(titleId);
        return mDialog;
    }

    private void initDialog(int titleId) {
        mDialog.setTitle(FileMgrAppImpl.getAppContext().getString(titleId));
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                FileMgrAppImpl.getAppContext().getText(R.string.cancel),
                mCancelListener);
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The maximum of 100 matches update, which turns the counts into a percent.
        mDialog.setMax(100);
    }

    /**
     * Null-checked, so a click before setCancelCallback does nothing extra.
     */
    private DialogInterface.OnClickListener mCancelListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
                if(mCancelCallback != null){
                    mCancelCallback.OnCancelListener();
                }
        }
    };

    /**
     * Returns early until onCreateDialog has run. While the total is still negative, the text
     * shows the calculating string. A total of 0 updates the text but skips progress to avoid
     * dividing by zero. Example: 512 of 2048 sets progress 25.
     */
    public void update(long currentNum, long totalNum) {
        Log.v(TAG, "currentNum = " + currentNum + " totalNum = " + totalNum + " mTotalSize = " + mTotalSize);
        if(mDialog == null){
            return;
        }
        if (totalNum > -1) {
            mTotalSize = totalNum;
        }
        if (mTotalSize < 0) {
            mDialog.setProgressNumberFormat(getResources().getString(R.string.progress_total_calculating) + "/"
                    + getResources().getString(R.string.progress_total_calculating));
            return;
        }
        mDialog.setProgressNumberFormat(FileUtils.formatSize(currentNum)
                + "/" + FileUtils.formatSize(mTotalSize));
        if (mTotalSize <= 0) {
            return;
        }
        int progress = (int) (currentNum * 100 / mTotalSize);
        mDialog.setProgress(progress);
    }
    /**
     * Any exception from setMessage is printed and swallowed, so callers never see it.
     */
    public void updateMsg(String msg) {
        if (mDialog != null) {
            try {
                mDialog.setMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Sets the same message text as updateMsg, with the same exception handling.
     */
    public void updateTip(String msg) {
        if (mDialog != null) {
            try {
                mDialog.setMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
