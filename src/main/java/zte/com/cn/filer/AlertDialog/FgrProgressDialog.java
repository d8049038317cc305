/*
 * Progress dialog for file operations that shows done and total sizes plus a percentage, with a
 * calculating placeholder on both sides until a total is known. Callers feed numbers through
 * update and set the text with updateMsg or updateTip.
 */
package zte.com.cn.filer.AlertDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import zte.com.cn.filer.R;
import zte.com.cn.filer.ui.MyProgressDialog;
import zte.com.cn.filer.utils.FileUtils;

public class FgrProgressDialog extends MyProgressDialog {
    private static final String TAG = "FgrProgressDialog";

    Context mContext ;

    /**
     * Last known total; -1 means no total has been reported yet.
     */
    private long mTotalSize = -1;
    private boolean bShowFormatDateByBit = true;


    public FgrProgressDialog(Context context) {
        super(context);
        mContext = context;
        setProgressNumberFormat(mContext.getResources().getString(R.string.progress_total_calculating) + "/" +
                mContext.getResources().getString(R.string.progress_total_calculating));
    }

    /**
     * Despite its name, this attaches the listener to the negative Cancel button, not to dialog
     * cancellation.
     */
    public void setOnCancelListener(android.content.DialogInterface.OnClickListener onClickListener) {
        setButton(DialogInterface.BUTTON_NEGATIVE,
                mContext.getText(R.string.cancel), onClickListener);
    }

    public void update(long data, long fullData) {
        Log.v(TAG, "currentNum = " + data + " totalNum = " + fullData + " mTotalSize = " + mTotalSize);
        if (fullData > -1) {//always use fulldata if have fulldata
            mTotalSize = fullData;
        }
        // A negative fullData keeps the previous total; while none has arrived, the placeholder
        // stays and the bar is left untouched.
        if (mTotalSize < 0) {
            setProgressNumberFormat(mContext.getResources().getString(R.string.progress_total_calculating)
                    + "/" +
                    mContext.getResources().getString(R.string.progress_total_calculating));
            return;
        }

        if (bShowFormatDateByBit) {
            setProgressNumberFormat(FileUtils.formatSize(data) + "/" + FileUtils.formatSize(mTotalSize));
        } else {
            setProgressNumberFormat(data + "/" + mTotalSize);
        }

        // A zero total would divide by zero below, so the percentage is skipped.
        if(mTotalSize <= 0) {
            return;
        }
        // The multiplication is done in long before the int cast; for example, 512 of 2048 bytes
        // gives 25.
        setProgress((int) (data * 100 / mTotalSize));
    }

    public void updateMsg(String msg) {
        if (null != msg) {
            Log.v(TAG, "msg = " + msg.toString());
        }
        //modify view to support three lines to avoid text cut off
        View vMsg = getWindow().getDecorView();
        if (null != vMsg) {
            TextView view = (TextView) vMsg.findViewById(R.id.message);

            if (null != view) {
                view.setLines(3);
                view.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            }
        }
        // Exceptions from setMessage are printed and swallowed, leaving the previous text in
        // place.
        try {
            setMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like updateMsg, but leaves the message view's line count and ellipsizing unchanged.
     */
    public void updateTip(String msg) {
        if (null != msg) {
            Log.v(TAG, "msg = " + msg.toString());
        }
        try {
            setMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
