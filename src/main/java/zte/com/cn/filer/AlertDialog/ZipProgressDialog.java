/*
 * Horizontal progress dialog for compress and extract jobs. The constructor wires the Cancel
 * button to cancel(), and the cancel listener sets the break flag of ZipUtils or of the UnZipUtils
 * instance, depending on the title. The running job calls setVal again and again to push the
 * current file name, byte counts and percentage, and the first call also shows the dialog.
 */
package zte.com.cn.filer.AlertDialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import zte.com.cn.filer.R;
import zte.com.cn.filer.ui.MyProgressDialog;
import zte.com.cn.filer.utils.FileUtils;
import zte.com.cn.filer.utils.UnZipUtils;
import zte.com.cn.filer.utils.ZipUtils;

public class ZipProgressDialog extends MyProgressDialog {

    private static final String TAG = "zipProgressDialog";

    /**
     * The limit is counted in GBK bytes, so a two-byte character uses two of the 24.
     */
    private static final int mMaxMessageLength = 24;

    public ZipProgressDialog(final Context context, final int titleResId) {
        super(context);

        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setTitle(titleResId);

        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // The dialog can't be cancelled with Back or an outside touch, so the Cancel button is the
        // only path into onCancel.
        setCancelable(false);

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Titles other than compress_title and extract set no flag, so cancelling only
                // closes the dialog.
                if (titleResId != R.string.compress_title) {
                    if (titleResId == R.string.extract) {
                        UnZipUtils.getInstance().setBreak(true);
                    }
                } else {
                    ZipUtils.setBreak(true);
                }
            }
        });
    }

    public void setVal(long progress, long total, String message) {

        if (message != null) {

            int len = 0;
            try {
                // If GBK is not supported, len stays 0 and the message is shown uncut.
                len = message.getBytes("GBK").length;
            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
            }

            // Long names keep their tail. A 30-character ASCII name is cut to its last 24
            // characters (24 bytes) and shown after "...". A name of 24 two-byte characters (48
            // bytes) is not shortened by the first cut, so the second cut drops (48 - 24) / 2 = 12
            // leading characters, which leaves 24 bytes.
            if (len > mMaxMessageLength) {

                message = message.substring((message
                        .length() > mMaxMessageLength) ? (message.length() - mMaxMessageLength)
                        : 0);

                len = 0;
                try {
                    len = message.getBytes("GBK").length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (len > mMaxMessageLength) {
                    message = message.substring((len - mMaxMessageLength) / 2);
                    String head = "...";
                    setMessage(head + message);
                } else {
                    String head = "...";
                    setMessage(head + message);
                }
            } else {
                setMessage(message);
            }
        } else {
            setMessage(" ");
        }

        // 0/0 means the total is still being counted, so placeholder text replaces the size pair.
        if (progress == 0 && total == 0) {
            setProgressNumberFormat(getContext().getString(
                    R.string.progress_total_calculating));
            setProgress(0);
        } else {
            setProgressNumberFormat(FileUtils.formatSize(progress) + "/"
                    + FileUtils.formatSize(total));
            // progress * 100 is computed as a long before the cast, so 512 of 2048 gives 25; a
            // zero total with non-zero progress shows 100.
            setProgress((total == 0) ? 100 : (int) (progress * 100 / total));
        }

        // Because the dialog is shown lazily, a caller can construct it and just call setVal; a
        // failure from show() is only logged.
        if (!isShowing()) {
            try {
                show();
            } catch (Exception e) {
                Log.d(TAG, "setVal exception" + e);
            }
        }

    }
}
