/*
 * A DialogFragment that asks for a new folder name next to the path passed in its arguments,
 * validates it, and hands it to an OnCompleteListener. onCreateDialog reads the title and path,
 * derives a byte budget for the name from the parent path, fills and selects the EditText,
 * attaches the watcher and input filter, then builds the dialog. The OK handler clears mShowing
 * first, so every validation failure leaves the dialog open with an error shown. On success the
 * listener receives a CreateCallBack, and that callback alone restores mShowing and closes the
 * dialog. The watcher keeps the positive button disabled while the text is empty.
 */
package zte.com.cn.filer.AlertDialog;

import android.app.Dialog;
import android.content.Context;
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
import com.talletia.mifavor.widget.EditTextZTE;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;

import zte.com.cn.filer.R;
import zte.com.cn.filer.utils.FileUtils;
import zte.com.cn.filer.utils.Filer;

public class AlertInput extends DialogFragment {
    private static final int MAX_ABSOLUTEPATH_LENGTH = 4094;
    private static final String TAG = "AlertInput";
    private AlertDialog mAlertDialog;
    private EditText mET_Text;
    private TextView mErrorPrompt;
    private OnCompleteListener mListener;
    /**
     * Starts at 255 and is recomputed in initAlertInputDialog from the parent path's UTF-8 length,
     * so it only ever ends up between 0 and 255.
     */
    private int mMaxFileNameLength = 255;
    private String mParentName;
    /**
     * Mirrors the field state into the UI: non-empty text hides the error prompt (GONE), and the
     * positive button is enabled only while the text has at least one byte.
     */
    private TextWatcher mWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d("AlertInput", "beforeTextChanged s = " + s.toString() + " start = " + start + " count = " + count + " after = " + after);
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                if (s.toString().getBytes("UTF-8").length > 0) {
                    AlertInput.this.mErrorPrompt.setVisibility(8);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("AlertInput", "onTextChanged s = " + s.toString() + " start = " + start + " count = " + count + " before = " + before);
        }

        public void afterTextChanged(Editable s) {
            try {
                byte[] sbsBytes = s.toString().getBytes("UTF-8");
                Log.d("AlertInput", "mMaxFileNameLength = " + AlertInput.this.mMaxFileNameLength);
                // With no byte budget left, the watcher never re-enables the positive button that
                // initAlertInputDialog disabled.
                if (AlertInput.this.mMaxFileNameLength <= 0) {
                    return;
                }
                if (sbsBytes.length <= 0) {
                    AlertInput.this.mAlertDialog.getButton(-1).setEnabled(false);
                    AlertInput.this.mErrorPrompt.setVisibility(8);
                } else {
                    AlertInput.this.mAlertDialog.getButton(-1).setEnabled(true);
                }
                Log.d("AlertInput", "afterTextChanged s = " + s.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The arguments must carry the title and path under AlertInputRename's keys; the returned
     * dialog is created but not yet shown.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        initAlertInputDialog(args.getString(AlertInputRename.DIALOG_TITLE), args.getString(AlertInputRename.FILE_PATH));
        return this.mAlertDialog;
    }

    private void initAlertInputDialog(String dialogTitle, String filePath) {
        File fi = new File(filePath);
        this.mParentName = fi.getParent();
        View layout = ((LayoutInflater) getActivity().getSystemService("layout_inflater")).inflate(R.layout.rename, null);
        try {
            byte[] sbsParentBytes = this.mParentName.getBytes("UTF-8");
            // Whole path limited to 4094 bytes minus the parent; e.g. a 4000-byte parent leaves
            // 94, a 19-byte parent leaves 4075 (then capped to 255), a parent of 4094 bytes or
            // more leaves 0.
            this.mMaxFileNameLength = 4094 - sbsParentBytes.length > 0 ? 4094 - sbsParentBytes.length : 0;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (this.mMaxFileNameLength > 255) {
            this.mMaxFileNameLength = 255;
        }
        // Order matters: the watcher is attached after updateETtext's setText, because the watcher
        // dereferences mAlertDialog, which only exists after createAlertDialog.
        updateETtext(fi, layout);
        setTextChangedListener();
        createAlertDialog(getActivity(), dialogTitle, layout);
        // getButton(-1) is the positive button; a zero budget disables it permanently, since the
        // watcher's early return never turns it back on.
        if (this.mMaxFileNameLength <= 0) {
            this.mAlertDialog.getButton(-1).setEnabled(false);
        }
        this.mAlertDialog.getWindow().setSoftInputMode(5);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // For any orientation other than portrait (1), the dialog is hidden, then re-shown and the
        // field refocused 500 ms later on the main looper.
        if (newConfig.orientation != 1) {
            AlertDialog alertDialog = this.mAlertDialog;
            if (alertDialog != null) {
                alertDialog.hide();
            }
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    if (AlertInput.this.mAlertDialog != null) {
                        AlertInput.this.mAlertDialog.show();
                    }
                    if (AlertInput.this.mET_Text != null) {
                        AlertInput.this.mET_Text.requestFocus();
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
            // Weighs every character of dest, including any range the edit replaces; if dest alone
            // exceeds the budget, the replacement returned is dest's prefix before the overflowing
            // character.
            for (int index = 0; total <= AlertInput.this.mMaxFileNameLength && index < dest.length(); index++) {
                if (dest.charAt(index) < 128) {
                    total += eLen;
                } else {
                    total += chineseLen;
                }
                if (total > AlertInput.this.mMaxFileNameLength) {
                    return dest.subSequence(0, index);
                }
            }
            int index = 0;
            // Takes source characters while they fit; e.g. a budget of 255 with 250 ASCII already
            // in dest and two CJK characters typed gives 253 after the first (kept) and 256 after
            // the second (dropped), so one character is accepted.
            while (total <= AlertInput.this.mMaxFileNameLength && index < source.length()) {
                if (source.charAt(index) < 128) {
                    total += eLen;
                } else {
                    total += chineseLen;
                }
                if (total <= AlertInput.this.mMaxFileNameLength) {
                    index++;
                }
            }
            // Returning source unchanged accepts the edit as typed; a shorter subsequence
            // truncates it.
            return index < source.length() ? source.subSequence(0, index) : source;
        }
    };

    private void updateETtext(File finame, View layout) {
        String filename = finame.getName();
        this.mET_Text = (EditTextZTE) layout.findViewById(android.R.id.text2);
        this.mET_Text.setHint("");
        this.mErrorPrompt = (TextView) layout.findViewById(R.id.errorMessage);
        this.mET_Text.setText(filename);
        this.mET_Text.requestFocus();
        // For files, the name up to the last '.' is selected so typing keeps the extension, e.g.
        // "report.pdf" selects "report"; a leading dot (".nomedia") gives an empty selection at 0,
        // and directories or dotless names select everything.
        int dot = finame.isFile() ? filename.lastIndexOf(46) : -1;
        if (dot != -1) {
            this.mET_Text.setSelection(0, dot);
        } else {
            this.mET_Text.selectAll();
        }
        if (TextUtils.isEmpty(this.mET_Text.getText())) {
            this.mErrorPrompt.setVisibility(8);
        }
        // Replaces any filters from the layout, so this byte budget is the only input filter on
        // the field.
        this.mET_Text.setFilters(new InputFilter[]{this.filter});
    }

    private void createAlertDialog(final Context context, String dialogTitle, View layout) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Fires on every dismissal, so onCancel is also called after a successful create and after
        // Cancel, which has already called it once.
        builder.setTitle(dialogTitle).setView(layout).setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (AlertInput.this.mListener != null) {
                    AlertInput.this.mListener.onCancel();
                }
                AlertInput.this.setDialogDismiss(dialog);
            }
        }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                // Cleared first so each error branch below returns with the dialog still open;
                // only the CreateCallBack path restores it.
                AlertInput.this.setDialogNotDismiss(dialog);
                if (AlertInput.this.mET_Text.getText().toString() == null || AlertInput.this.mET_Text.getText().toString().trim().length() == 0) {
                    String errorStr = context.getString(R.string.filename_empty);
                    AlertInput.this.mErrorPrompt.setText(errorStr);
                    AlertInput.this.mErrorPrompt.setVisibility(0);
                    return;
                }
                // The existence and validity checks use this cleaned and trimmed name inside the
                // parent, resolved through FileUtils.getSecurePath.
                String folderName = Filer.deleteDotAndSpaces(AlertInput.this.mET_Text.getText().toString()).trim();
                File fi = new File(FileUtils.getSecurePath(AlertInput.this.mParentName + File.separator + folderName));
                if (!FileUtils.isValidFilename(folderName)) {
                    String errorStr2 = context.getString(R.string.filename_contain_invalid);
                    AlertInput.this.mErrorPrompt.setText(errorStr2);
                    AlertInput.this.mErrorPrompt.setVisibility(0);
                } else if (FileUtils.isAbroadBranch() && (fi.getAbsolutePath().toLowerCase().equals("/storage/emulated/0/android/data") || fi.getAbsolutePath().toLowerCase().equals("/storage/emulated/0/android/obb"))) {
                    String errorStr3 = context.getString(R.string.can_not_create_folder);
                    AlertInput.this.mErrorPrompt.setText(errorStr3);
                    AlertInput.this.mErrorPrompt.setVisibility(0);
                } else if (".".equals(folderName) || "..".equals(folderName)) {
                    String errorStr4 = context.getString(R.string.filename_contain_dot_invalid);
                    AlertInput.this.mErrorPrompt.setText(errorStr4);
                    AlertInput.this.mErrorPrompt.setVisibility(0);
                } else if (fi.exists()) {
                    String errorStr5 = context.getString(R.string.folder_name_exists);
                    AlertInput.this.mErrorPrompt.setText(errorStr5);
                    AlertInput.this.mErrorPrompt.setVisibility(0);
                } else {
                    // The listener receives the raw field text, not the cleaned folderName; the
                    // dialog stays open until the listener invokes the callback.
                    AlertInput.this.mListener.onComplete(AlertInput.this.mET_Text.getText().toString(), new CreateCallBack() {
                        public void onComplete() {
                            AlertInput.this.setDialogDismiss(dialog);
                            dialog.dismiss();
                        }
                    });
                }
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            // Restores mShowing so Cancel closes the dialog after an earlier failed OK attempt;
            // the listener may be absent here.
            public void onClick(DialogInterface dialog, int which) {
                if (AlertInput.this.mListener != null) {
                    AlertInput.this.mListener.onCancel();
                }
                AlertInput.this.setDialogDismiss(dialog);
            }
        });
        this.mAlertDialog = builder.create();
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
        EditText editText = this.mET_Text;
        if (editText != null) {
            editText.addTextChangedListener(this.mWatcher);
        }
    }

    public interface CreateCallBack {
        void onComplete();
    }

    public interface OnCompleteListener {
        void onCancel();

        void onComplete(String str, CreateCallBack createCallBack);
    }
}
