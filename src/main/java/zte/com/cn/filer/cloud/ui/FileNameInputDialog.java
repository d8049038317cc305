/*
 * Builds and immediately shows a dialog for typing a file name. An input filter caps the name at
 * mMaxFileNameLength units, and a text watcher enables OK only while the text is non-empty. The
 * constructor fills the text first, then attaches the watcher, then builds the dialog, so mDialog
 * exists before any user edit reaches the watcher. On OK the name is validated, and a valid name
 * goes to OnCompleteListener.onComplete together with a CreateCallBack. The dialog closes only
 * when that callback runs, because the dialog's mShowing flag is toggled by reflection to keep it
 * open.
 */
package zte.com.cn.filer.cloud.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.talletia.mifavor.widget.AlertDialog;

import java.lang.reflect.Field;

import zte.com.cn.filer.R;
import zte.com.cn.filer.ui.MyAlertDialog;
import zte.com.cn.filer.utils.FileUtils;
import zte.com.cn.filer.utils.Filer;

public class FileNameInputDialog {

    private static final String TAG = "AlertInput";
    /**
     * Every non-ASCII char counts 3 units and ASCII counts 1. This never undercounts the UTF-8
     * byte length: a surrogate pair gets 6 units for its 4 bytes.
     */
    private static final int CHINESE_CHAR_UNIT = 3;
    private static final int ENGLISH_CHAR_UNIT = 1;

    private OnCompleteListener mListener;
    private EditText mET_Text;
    public TextView mErrorPrompt;
    private MyAlertDialog mMyAlertDialog;
    /**
     * The limit in units. The filter, the watcher and the constructor each check it.
     */
    private int mMaxFileNameLength = 255;

    private TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            Log.d(TAG, "beforeTextChanged s = " + s.toString() + " start = " + start
                    + " count = " + count + " after = " + after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any non-empty text hides the error prompt. getBytes with a named charset declares a
            // checked exception, which is why the try is needed.
            try {
                if (s.toString().getBytes("UTF-8").length > 0) {
                    mErrorPrompt.setVisibility(View.GONE);//delete prompt
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "onTextChanged s = " + s.toString() + " start = " + start
                    + " count = " + count + " before = " + before);
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                byte[] bytes = s.toString().getBytes("UTF-8");
                Log.d(TAG, "mMaxFileNameLength = " + mMaxFileNameLength);
                // With a non-positive limit, the OK button stays as the constructor left it.
                if (mMaxFileNameLength <= 0) return;
                if (bytes.length <= 0) {//input data length <= 0 disable OK button
                    mMyAlertDialog.mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    mErrorPrompt.setVisibility(View.GONE);//delete prompt
                } else {//enable OK button
                    mMyAlertDialog.mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
                Log.d(TAG, "afterTextChanged s = " + s.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    // Limits the name length, counting ASCII chars as 1 unit and others as 3 units
    InputFilter filter = new InputFilter() {

        // Counts dest without the range dstart..dend being replaced. It then adds source chars
        // until the limit is passed. A dest already over the limit takes no input.
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            int destLen = 0;
            int dindex = 0;
            while (destLen <= mMaxFileNameLength && dindex < dest.length()) {
                if (dindex >= dstart && dindex < dend) {
                    dindex++;
                    continue;
                }
                char c = dest.charAt(dindex);
                if (c < 128) {
                    destLen += ENGLISH_CHAR_UNIT;
                } else {
                    destLen += CHINESE_CHAR_UNIT;
                }
                if (destLen > mMaxFileNameLength) {
                    return "";
                }
                dindex++;
            }

            // Example with a limit of 255: dest counts 253 units outside the replaced range and
            // source is "a中". "a" brings the total to 254 and "中" to 257, so the loop stops with
            // sindex 1 and only "a" is inserted.
            int sindex = 0;
            while (destLen <= mMaxFileNameLength && sindex < source.length()) {
                char c = source.charAt(sindex);
                if (c < 128) {
                    destLen += ENGLISH_CHAR_UNIT;
                } else {
                    destLen += CHINESE_CHAR_UNIT;
                }
                if (destLen > mMaxFileNameLength) {
                    break;
                }
                sindex++;
            }

            // If only part of the source fits, the prefix that fits is returned. If all of it
            // fits, source itself is returned.
            if (sindex < source.length()) {
                return source.subSequence(0, sindex);
            } else {
                return source;
            }
        }

    };

    /**
     * The dialog is already showing when this returns, so setOnCompleteListener must be called
     * right after. Both buttons and the dismiss handler call mListener without a null check.
     */
    public FileNameInputDialog(final Context context, final int title, String value) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.rename, null);

        // The text is set before the watcher and the filter are attached, so the initial value is
        // neither filtered nor seen by the watcher.
        updateETtext(value, layout);

        setTextChangedListener();
        createAlertDialog(context, title, layout);

        if (mMaxFileNameLength <= 0)
            mMyAlertDialog.mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

        mMyAlertDialog.mDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * value must be non-null, because lastIndexOf is called on it.
     */
    private void updateETtext(String value, View layout) {

        //ErrorPromptText
        mErrorPrompt = (TextView) layout.findViewById(R.id.errorMessage);
        mET_Text = (EditText) layout.findViewById(android.R.id.text2);
        mET_Text.setHint("");
        mET_Text.setText(value);
        mET_Text.requestFocus();
        // Selects the part before the last dot, so typing replaces the name and keeps the
        // extension. For example, "photo.jpg" selects 0..5 ("photo"). A name starting with a dot
        // gives an empty selection at 0, and a name with no dot is fully selected.
        int pos = value.lastIndexOf('.');
        if (pos != -1)
            mET_Text.setSelection(0, pos);
        else
            mET_Text.selectAll();

        if (TextUtils.isEmpty(mET_Text.getText())) {
            mErrorPrompt.setVisibility(View.GONE);
        }

        mET_Text.setFilters(new InputFilter[]{filter});
    }

    private void createAlertDialog(final Context context, final int title, View layout) {

        mMyAlertDialog = new MyAlertDialog(context);
        mMyAlertDialog.mDialog = new AlertDialog
                .Builder(context)
                .setTitle(title)
                .setView(layout)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mListener.onCancel();
                        setDialogDismiss(dialog);
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // Done before any check, so every return path below leaves the dialog
                        // open. Only the callback's setDialogDismiss makes it closable again.
                        setDialogNotDismiss(dialog);

                        String input = mET_Text.getText().toString();

                        // A whitespace-only name counts as empty.
                        if (input == null || input.trim().length() == 0) {
                            String errorMessage = context.getString(R.string.filename_empty);
                            mErrorPrompt.setText(errorMessage);
                            mErrorPrompt.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            // Validity is judged on the name after Filer.deleteDotAndSpaces and
                            // trim, but onComplete receives the raw text.
                            if (!FileUtils.isValidFilename(Filer.deleteDotAndSpaces(input).trim())) {
                                String errorMessage = context.getString(R.string.filename_contain_invalid);
                                mErrorPrompt.setText(errorMessage);
                                mErrorPrompt.setVisibility(View.VISIBLE);
                                return;
                            }
                        }

                        // The listener decides when the dialog closes: it stays open until the
                        // listener calls callBack.onComplete.
                        mListener.onComplete(mET_Text.getText().toString(), new CreateCallBack() {
                            @Override
                            public void onComplete() {
                                // The flag must be restored before dismiss(), because otherwise
                                // dismiss returns without closing.
                                setDialogDismiss(dialog);
                                dialog.dismiss();
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface
                        .OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Restoring mShowing here lets the dialog's own closing work, even after
                        // an earlier OK click with an error left the flag cleared.
                        mListener.onCancel();
                        setDialogDismiss(dialog);
                    }
                })
                .show();
    }

    /**
     * Passed to the listener with each accepted name. Calling onComplete closes the dialog.
     */
    public interface CreateCallBack {
        public void onComplete();
    }

    /**
     * onComplete gets the raw EditText text. onCancel is called from the negative button and from
     * every dismissal.
     */
    public interface OnCompleteListener {
        public void onComplete(String strResult, CreateCallBack callBack);

        public void onCancel();
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        mListener = listener;
    }

    // Sets the dialog's private mShowing flag so that dismiss() closes it again
    private void setDialogDismiss(DialogInterface dialog) {
        // The field is looked up only on the dialog's direct superclass. If it is not found there,
        // the exception is printed and the flag is left unchanged.
        Class superclass = dialog.getClass().getSuperclass();
        try {
            Field field = superclass.getDeclaredField("mShowing");
            field.setAccessible(true);

            field.set(dialog, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Clears the dialog's private mShowing flag so that a button click does not close it
    protected void setDialogNotDismiss(DialogInterface dialog) {
        // Same lookup as setDialogDismiss, but it clears the flag instead of setting it.
        Class superclass = dialog.getClass().getSuperclass();
        try {
            Field field = superclass.getDeclaredField("mShowing");
            field.setAccessible(true);

            field.set(dialog, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setTextChangedListener() {
        // Skipped when the layout has no EditText with id text2.
        if (mET_Text != null)
            mET_Text.addTextChangedListener(mWatcher);
    }

    public void dismiss() {
        // Re-arms mShowing first, so closing works even if an OK click left it cleared.
        setDialogDismiss(mMyAlertDialog.mDialog);
        mMyAlertDialog.mDialog.dismiss();
    }
}
