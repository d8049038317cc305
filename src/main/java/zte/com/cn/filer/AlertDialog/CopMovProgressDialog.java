/*
 * Horizontal progress dialog for a copy or move that shows bytes done over the total and shows
 * itself on the first update with a known total. Until a total of zero or more arrives, both sides
 * of the number text read the calculating string. The negative button calls cancel() by default
 * and can be replaced through setOnCancelListener. setCancelable(false) keeps back from dismissing
 * the dialog.
 */
package zte.com.cn.filer.AlertDialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import zte.com.cn.filer.R;
import zte.com.cn.filer.ui.MyProgressDialog;
import zte.com.cn.filer.utils.FileUtils;

public class CopMovProgressDialog extends MyProgressDialog {
    private static final String TAG = "CopMovProgressDialog";
    private Context mContext = null;
    /**
     * -1 means unknown. A later update passing -1 keeps the last known total.
     */
    private long mTotalSize = -1;
    /**
     * Only read, never changed in this class, so the formatted-size branch is the one taken.
     */
    private boolean bShowFormatDateByBit = true;

    public CopMovProgressDialog(Context context, int title) {
        super(context);
        mContext = context;
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setTitle(title);
        initProgressNumber();
        DialogInterface.OnClickListener cancelBtnListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        };

        this.setButton(DialogInterface.BUTTON_NEGATIVE,
                mContext.getString(R.string.cancel),
                cancelBtnListener);
        setCancelable(false);
    }

    /**
     * Installs the given click listener on the negative button, replacing the default one that
     * calls cancel().
     */
    public void setOnCancelListener(DialogInterface.OnClickListener cancelListener) {
        setButton(DialogInterface.BUTTON_NEGATIVE,
                mContext.getText(R.string.cancel),
                cancelListener);
    }

    public void update(long currentNum, long totalNum) {
        Log.v(TAG, "currentNum = " + currentNum + " totalNum = " + totalNum + " mTotalSize = " + mTotalSize);
        if (totalNum > -1) {
            mTotalSize = totalNum;
        }
        // While no total is known, this returns before showing the dialog, so the dialog stays
        // hidden.
        if (mTotalSize < 0) {
            initProgressNumber();
            return;
        }
        if (bShowFormatDateByBit) {
            setProgressNumberFormat(FileUtils.formatSize(currentNum) + "/"
                    + FileUtils.formatSize(mTotalSize));
        } else {
            setProgressNumberFormat(currentNum + "/" + mTotalSize);
        }
        // Skipping a zero total avoids dividing by zero. Example: 250 of 1000 sets progress 25, a
        // value out of 100.
        if(mTotalSize > 0){
            setProgress((int)(currentNum * 100 /mTotalSize));
        }

        // A failure from show() is logged and ignored, so an update never throws from here.
        if (!this.isShowing()) {
            try {
                this.show();
            } catch (Exception e) {
                Log.d(TAG, "update exception" + e);
            }
        }
    }

    private void initProgressNumber() {
        setProgressNumberFormat(mContext.getResources().getString(R.string.progress_total_calculating) + "/"
                        + mContext.getResources().getString(R.string.progress_total_calculating));
    }

}
