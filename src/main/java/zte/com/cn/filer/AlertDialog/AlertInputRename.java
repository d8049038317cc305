/*
 * A DialogFragment for renaming the file or folder named in its arguments. It builds its dialog
 * the same way as AlertInput: a byte budget from the parent path, the name preselected up to its
 * extension, and a watcher tying the positive button to non-empty text. OK calls the listener
 * synchronously, passing the onStart(name) result straight to onComplete, whose boolean decides
 * through mShowing whether the dialog closes. onPause always dismisses and drops the dialog, and
 * onSaveInstanceState clears showsDialog before saving.
 */
package zte.com.cn.filer.AlertDialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.talletia.mifavor.widget.AlertDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import zte.com.cn.filer.R;
import zte.com.cn.filer.ui.MyProgressDialog;

public class AlertInputRename extends DialogFragment {
    public static final String DIALOG_TITLE = "dialog_title";
    public static final String FILE_PATH = "file_path";
    private static final int MAX_ABSOLUTEPATH_LENGTH = 4094;
    private static final String TAG = "AlertInputRename";
    private AlertDialog mAlertDialog;
    private EditText mET_Text;
    public TextView mErrorPrompt;
    private OnCompleteListener mListener;
    private int mMaxFileNameLength = 255;
    private MyProgressDialog myProgressDialog;
    private TextWatcher mWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d("AlertInputRename", "beforeTextChanged s = " + s.toString() + " start = " + start + " count = " + count + " after = " + after);
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                if (s.toString().getBytes("UTF-8").length > 0) {
                    AlertInputRename.this.mErrorPrompt.setVisibility(8);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("AlertInputRename", "onTextChanged s = " + s.toString() + " start = " + start + " count = " + count + " before = " + before);
        }

        public void afterTextChanged(Editable s) {
            try {
                byte[] sbsBytes = s.toString().getBytes("UTF-8");
                Log.d("AlertInputRename", "mMaxFileNameLength = " + AlertInputRename.this.mMaxFileNameLength);
                if (AlertInputRename.this.mMaxFileNameLength <= 0) {
                    return;
                }
                if (sbsBytes.length <= 0) {
                    AlertInputRename.this.mAlertDialog.getButton(-1).setEnabled(false);
                    AlertInputRename.this.mErrorPrompt.setVisibility(8);
                } else {
                    AlertInputRename.this.mAlertDialog.getButton(-1).setEnabled(true);
                }
                Log.d("AlertInputRename", "afterTextChanged s = " + s.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public interface OnCompleteListener {
        void onCancel();

        boolean onComplete(int i);

        int onStart(String str);
    }

    private class renameFile implements Callable {
        private renameFile() {
        }

        public Object call() {
            return Integer.valueOf(AlertInputRename.this.mListener.onStart(AlertInputRename.this.mET_Text.getText().toString()));
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        initAlertInputRenameDialog(args.getString(DIALOG_TITLE), args.getString(FILE_PATH));
        return this.mAlertDialog;
    }

    /**
     * showsDialog is set to false before the superclass saves state, so the saved fragment state
     * carries the false value.
     */
    public void onSaveInstanceState(Bundle outState) {
        setShowsDialog(false);
        super.onSaveInstanceState(outState);
    }

    /**
     * Restores mShowing before dismissing so a dialog held open by a failed rename still closes;
     * if mAlertDialog is already null, the reflective call fails inside its try and is only
     * logged.
     */
    public void onPause() {
        super.onPause();
        setDialogDismiss(this.mAlertDialog);
        AlertDialog alertDialog = this.mAlertDialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
            // Nulled so the delayed re-show in onConfigurationChanged skips a dismissed dialog.
            this.mAlertDialog = null;
        }
    }

    private void initAlertInputRenameDialog(String dialogTitle, String filePath) {
        File fi = new File(filePath);
        String mParentName = fi.getParent();
        View layout = ((LayoutInflater) getActivity().getSystemService("layout_inflater")).inflate(R.layout.rename, null);
        try {
            byte[] sbsParentBytes = mParentName.getBytes("UTF-8");
            // Same budget as AlertInput: 4094 bytes minus the parent's UTF-8 length, floored at 0
            // and capped at 255 below.
            this.mMaxFileNameLength = 4094 - sbsParentBytes.length > 0 ? 4094 - sbsParentBytes.length : 0;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (this.mMaxFileNameLength > 255) {
            this.mMaxFileNameLength = 255;
        }
        updateETtext(fi, layout);
        setTextChangedListener();
        createAlertDialog(dialogTitle, layout);
        if (this.mMaxFileNameLength <= 0) {
            this.mAlertDialog.getButton(-1).setEnabled(false);
        }
        this.mAlertDialog.getWindow().setSoftInputMode(5);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Non-portrait orientations hide the dialog and re-show it 500 ms later; the null checks
        // in the Runnable cover onPause having run in between.
        if (newConfig.orientation != 1) {
            AlertDialog alertDialog = this.mAlertDialog;
            if (alertDialog != null) {
                alertDialog.hide();
            }
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    if (AlertInputRename.this.mAlertDialog != null) {
                        AlertInputRename.this.mAlertDialog.show();
                    }
                    if (AlertInputRename.this.mET_Text != null) {
                        AlertInputRename.this.mET_Text.requestFocus();
                    }
                }
            }, 500);
        }
    }

    // Limits the name to mMaxFileNameLength bytes, counting non-ASCII characters with the width of a CJK character.
    InputFilter filter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int chineseLen = "\u4e2d".getBytes().length;
            int eLen = "A".getBytes().length;
            int total = 0;
            // All of dest is counted except the replaced range. With UTF-8, ASCII weighs 1 and
            // other UTF-16 units weigh 3, so 255 fits 85 non-ASCII characters.
            for (int index = 0; total <= AlertInputRename.this.mMaxFileNameLength && index < dest.length(); index++) {
                if (index >= dstart && index < dend) {
                    continue;
                }
                if (dest.charAt(index) < 128) {
                    total += eLen;
                } else {
                    total += chineseLen;
                }
                if (total > AlertInputRename.this.mMaxFileNameLength) {
                    return dest.subSequence(0, index);
                }
            }
            int index = 0;
            // Weighs source after the unreplaced part of dest; e.g. a 5-character ASCII name fully
            // selected and replaced by a 3-byte-weighted character counts 0 from dest and 3 from
            // source, so the edit is accepted.
            while (total <= AlertInputRename.this.mMaxFileNameLength && index < source.length()) {
                if (source.charAt(index) < 128) {
                    total += eLen;
                } else {
                    total += chineseLen;
                }
                if (total <= AlertInputRename.this.mMaxFileNameLength) {
                    index++;
                }
            }
            // The whole source is kept only if every character fit; otherwise the longest fitting
            // prefix replaces it.
            return index < source.length() ? source.subSequence(0, index) : source;
        }
    };

    private void updateETtext(File finame, View layout) {
        String filename = finame.getName();
        this.mET_Text = (EditText) layout.findViewById(android.R.id.text2);
        this.mET_Text.setHint("");
        this.mErrorPrompt = (TextView) layout.findViewById(R.id.errorMessage);
        this.mET_Text.setText(filename);
        this.mET_Text.requestFocus();
        // Selects up to the last '.' for files only, e.g. "a.tar.gz" selects "a.tar"; directories
        // and dotless names are selected whole.
        int dot = finame.isFile() ? filename.lastIndexOf(46) : -1;
        if (dot != -1) {
            this.mET_Text.setSelection(0, dot);
        } else {
            this.mET_Text.selectAll();
        }
        if (TextUtils.isEmpty(this.mET_Text.getText())) {
            this.mErrorPrompt.setVisibility(8);
        }
        this.mET_Text.setFilters(new InputFilter[]{this.filter});
    }

    private void createAlertDialog(String dialogTitle, View layout) {
        // Created but not shown; the DialogFragment shows whatever onCreateDialog returns.
        this.mAlertDialog = new AlertDialog.Builder(getActivity()).setTitle(dialogTitle).setView(layout).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AlertInputRename.this.myProgressDialog = new MyProgressDialog(AlertInputRename.this.getActivity());
                AlertInputRename.this.myProgressDialog.setMessage(AlertInputRename.this.getActivity().getString(R.string.renaming));
                AlertInputRename.this.myProgressDialog.show();
                if (AlertInputRename.this.mListener != null) {
                    // Runs on the UI thread inside the click; the int from onStart(text) goes
                    // straight to onComplete, true lets the click close the dialog, and false
                    // clears mShowing so it stays open.
                    if (AlertInputRename.this.mListener.onComplete(AlertInputRename.this.mListener.onStart(AlertInputRename.this.mET_Text.getText().toString()))) {
                        AlertInputRename.this.setDialogDismiss(dialog);
                    } else {
                        AlertInputRename.this.setDialogNotDismiss(dialog);
                    }
                }
                // The progress dialog is shown and dismissed within this one click handler, around
                // the synchronous listener calls.
                AlertInputRename.this.myProgressDialog.dismiss();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            // Restores mShowing so Cancel closes the dialog even after a rename that returned
            // false.
            public void onClick(DialogInterface dialog, int which) {
                if (AlertInputRename.this.mListener != null) {
                    AlertInputRename.this.mListener.onCancel();
                }
                AlertInputRename.this.setDialogDismiss(dialog);
            }
        }).create();
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.mListener = listener;
    }

    // Sets the dialog's private mShowing flag so that a button click closes it.
    private void setDialogDismiss(DialogInterface dialog) {
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Clears the dialog's private mShowing flag so that a button click keeps it open.
    protected void setDialogNotDismiss(DialogInterface dialog) {
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setTextChangedListener() {
        // Called after updateETtext's setText, so the initial name does not reach the watcher
        // before mAlertDialog exists.
        this.mET_Text.addTextChangedListener(this.mWatcher);
    }
}
