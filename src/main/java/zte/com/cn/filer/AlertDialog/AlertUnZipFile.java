/*
 * Runs a password prompt for an encrypted archive as a DialogFragment. onCreateDialog reads the
 * archive path, destination and title from the arguments and builds the input view and an
 * AlertDialog. OK asks UnZipUtils whether the typed password opens the archive and passes the
 * verdict and the text to an OnPassWordListener. Input length is capped by a byte estimate derived
 * from the parent directory path, OK is enabled only while the field holds text, and a
 * wrong-password line appears only when the host calls updateDialog(false).
 */
package zte.com.cn.filer.AlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talletia.mifavor.widget.AlertDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;

import zte.com.cn.filer.R;
import zte.com.cn.filer.utils.FileUtils;
import zte.com.cn.filer.utils.UnZipUtils;

public class AlertUnZipFile extends DialogFragment {
    /**
     * Byte budget for a whole path; the parent directory's UTF-8 length is subtracted from it to
     * get the room left for input.
     */
    private static final int MAX_ABSOLUTEPATH_LENGTH = 4094;
    public static boolean SHOW_WRONG_PASSWORD_ATTENTION = false;
    public static final String UNZIP_DIALOG_TITLE = "dialog_title";
    public static final String UNZIP_FILE_PATH = "file_path";
    public static final String UNZIP_FILE_DST_PATH = "file_dst_path";
    public static final String UNZIP_SHOW_WRONG_PASSWORD_PROMPT = "wrong_pw_prompt";
    private static final String TAG = "AlertUnZipFile";
    public String title;
    public String fileAbsolutePath;
    public String fileDstPath;
    public String showWrongPassWordAttention;
    private AlertDialog mAlertDialog;
    private int mMaxFileNameLength = 255;
    private Context mContext;
    private EditText mEditText;
    private ImageView mShowPassWordIcon;
    private boolean mShowPassWord = false;
    private HideReturnsTransformationMethod transformationMethod;
    private TextView mTextView;
    private OnPassWordListener mOnPassWordListener;
    private ZipProgressDialog mZipProgressDialog;

    /**
     * Requires arguments, because a null bundle throws here; initEncryptAlertDialog also assigns
     * mEditText and the other views the listeners use.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        title = bundle.getString(UNZIP_DIALOG_TITLE);
        fileAbsolutePath = bundle.getString(UNZIP_FILE_PATH);
        fileDstPath = bundle.getString(UNZIP_FILE_DST_PATH);
        showWrongPassWordAttention = bundle.getString(UNZIP_SHOW_WRONG_PASSWORD_PROMPT);

        initEncryptAlertDialog(title, fileAbsolutePath,fileDstPath,showWrongPassWordAttention);
        return mAlertDialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A null mAlertDialog, e.g. after an earlier pause, fails inside the try in
        // setDialogDismiss and is only logged; afterwards isShowing reports false.
        setDialogDismiss(mAlertDialog);
        if(mAlertDialog!=null){
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // With showsDialog false, the saved state records the fragment as not showing a dialog, so
        // a restored instance does not try to recreate it.
        setShowsDialog(false);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds in a fixed order: views first, since the watcher and the OK handler use mEditText,
     * then the dialog, then the button and keyboard settings that need mAlertDialog to exist.
     */
    private void initEncryptAlertDialog(final String title, final String absolutePath,final String dstPath, String showWrongPassAttention) {
        File file = new File(absolutePath);
        String currentPath = file.getParent();
        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.encrypted_alert_layout, null);
        try {
            byte[] path = currentPath.getBytes("UTF-8");
            // Example: a parent path of 16 UTF-8 bytes leaves 4094 - 16 = 4078, which is then
            // clamped to 255; a parent of 4100 bytes gives 0 instead of a negative value.
            mMaxFileNameLength = MAX_ABSOLUTEPATH_LENGTH - path.length > 0 ? MAX_ABSOLUTEPATH_LENGTH - path.length : 0;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (mMaxFileNameLength > 255) {
            mMaxFileNameLength = 255;
        }
        updateETtext(file, view);
        setTextChangedListener();
        createAlertDialog(title, view,absolutePath,dstPath);
        // With no room at all, OK is disabled here, and afterTextChanged returns early, so typing
        // never enables it.
        if (mMaxFileNameLength <= 0) {
            mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }
        mAlertDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * OK only reports the check result; any retry or extraction is left to the listener, and when
     * none is set the result is dropped.
     */
    private void createAlertDialog(final String title, View view,final String filePath,final String fileDstPath) {
        FileUtils.getSecurePath(UnZipUtils.getInstance().formatPath(filePath, fileDstPath));
        mAlertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String mInputText = mEditText.getText().toString();
                        FileUtils.getSecurePath(filePath);
                        boolean correct =  UnZipUtils.getInstance().isPassWordRight(filePath,fileDstPath,mInputText);
                        if (mOnPassWordListener != null) {
                            mOnPassWordListener.onCorrect(correct,mInputText);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Sets mShowing back to true through setDialogDismiss, reversing any
                        // earlier setDialogNotDismiss on this dialog.
                        setDialogDismiss(dialogInterface);
                    }
                })
                .create();
    }

    public void setOnPassWordListener(OnPassWordListener onPassWordListener) {
        mOnPassWordListener = onPassWordListener;
    }

    public interface OnPassWordListener {
        void onCorrect(boolean isCorrect,String password);

    }

    private void setTextChangedListener() {
        mEditText.addTextChangedListener(mWatcher);
    }

    /**
     * Finds the input views and starts the field masked with the closed-eye icon, then installs
     * the eye toggle and the length filter; the wrong-password line starts hidden while the field
     * is empty.
     */
    private void updateETtext(File file, View view) {
        mEditText = (EditText) view.findViewById(R.id.input_password);
        mShowPassWordIcon = (ImageView) view.findViewById(R.id.show_password);
        mShowPassWordIcon.setImageResource(R.drawable.visibility_off);
        mTextView = (TextView) view.findViewById(R.id.wrong_pw_promt_text);

        PasswordTransformationMethod passwordMethod = PasswordTransformationMethod.getInstance();
        mEditText.setTransformationMethod(passwordMethod);

        mShowPassWordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Masked input switches to HideReturnsTransformationMethod, which shows the
                // characters, and back again, with the icon and mShowPassWord swapped together.
                if (!mShowPassWord) {

                    mShowPassWordIcon.setImageDrawable(getResources().getDrawable(R.drawable.visibility));
                    mShowPassWord = true;
                    transformationMethod = HideReturnsTransformationMethod.getInstance();
                    mEditText.setTransformationMethod(transformationMethod);

                } else {

                    mShowPassWordIcon.setImageDrawable(getResources().getDrawable(R.drawable.visibility_off));
                    mShowPassWord = false;
                    PasswordTransformationMethod transformationMethod = PasswordTransformationMethod.getInstance();
                    mEditText.setTransformationMethod(transformationMethod);

                }
                // Puts the cursor at the end of the trimmed text after the switch; with "ab  " it
                // lands at position 2, before the spaces.
                if (!"".equals(mEditText.getText().toString().trim())) {
                    mEditText.setSelection(mEditText.getText().toString().trim().length());
                }
            }
        });
        if (TextUtils.isEmpty(mEditText.getText())) {
            mTextView.setVisibility(View.GONE);
        }
        mEditText.requestFocus();
        mEditText.setFilters(new InputFilter[]{filter});
    }

    private TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            Log.d(TAG, "beforeTextChanged start = " + start + " count = " + count
                    + " after = " + after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            try {
                // Any non-empty text hides the wrong-password line, so it vanishes as soon as the
                // user edits after a failed try.
                if (s.toString().getBytes("UTF-8").length > 0) {
                    mTextView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "onTextChanged start = " + start + " count = " + count
                    + " before = " + before);
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                byte[] bytes = s.toString().getBytes("UTF-8");
                Log.d(TAG, "mMaxFileNameLength = " + mMaxFileNameLength);
                if (mMaxFileNameLength <= 0) {
                    return;
                }
                // An empty field hides the prompt and disables OK; any text enables OK again.
                if (bytes.length <= 0) {
                    mTextView.setVisibility(View.GONE);
                    mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
                Log.d(TAG, "afterTextChanged length = " + s.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Limits the input by its estimated byte length (non-ASCII chars counted as multi-byte)
    InputFilter filter = new InputFilter() {
        // Counts each character below 128 as the byte length of an ASCII letter and any other
        // character as that of a CJK character, both measured in the platform default charset, and
        // keeps the running total at most mMaxFileNameLength. The existing text is counted first,
        // in full, including any range the edit replaces.
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            int chineseCharLength = "中".getBytes().length;
            int engCharLength = "A".getBytes().length;
            int hasCalcLength = 0;

            int i;
            // If the existing text alone passes the limit, the prefix of it that still fits is
            // returned in place of source.
            for (i = 0; hasCalcLength <= mMaxFileNameLength && i < dest.length(); ) {
                if (dest.charAt(i++) < 128) {
                    hasCalcLength += engCharLength;
                } else {
                    hasCalcLength += chineseCharLength;
                }
                if (hasCalcLength > mMaxFileNameLength) {
                    i--;
                    return dest.subSequence(0, i);
                }
            }
            // Example with one byte per ASCII letter, a limit of 5, existing "abc" and typed
            // "defg": d makes 4, e makes 5, f makes 6, so i steps back to 2, the loop stops and
            // "de" is returned.
            for (i = 0; hasCalcLength <= mMaxFileNameLength && i < source.length(); ) {
                if (source.charAt(i++) < 128) {
                    hasCalcLength += engCharLength;
                } else {
                    hasCalcLength += chineseCharLength;
                }
                if (hasCalcLength > mMaxFileNameLength) {
                    i--;
                }
            }
            if (i < source.length()) {
                return source.subSequence(0, i);
            }
            return source;
        }
    };


    /**
     * Shows the fragment with commitAllowingStateLoss, which, unlike show(), does not throw after
     * the activity has saved its state. The private mDismissed and mShownByMe fields of
     * DialogFragment are set by reflection to the values show() would set; if a field is missing,
     * the error is only logged and the add still happens.
     */
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        try {
            Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(AlertUnZipFile.this, false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        try {
            Field shown = DialogFragment.class.getDeclaredField("mShownByMe");
            shown.setAccessible(true);
            shown.set(AlertUnZipFile.this, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Writes true into the private mShowing field declared by the direct superclass of the
     * dialog's class; android.app.Dialog skips dismissing while mShowing is false. Any failure,
     * including a null dialog or a missing field, is only logged.
     */
    public void setDialogDismiss(DialogInterface dialog) {
        try {
            Field field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, true);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * Writes false into the same mShowing field, so a later dismiss on an android.app.Dialog
     * returns early until setDialogDismiss sets it back to true.
     */
    public void setDialogNotDismiss(DialogInterface dialog) {
        try {
            Field field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, false);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    public boolean isShowing(){
        if(mAlertDialog!=null){
            return mAlertDialog.isShowing();
        }
        return false;
    }
    /**
     * Called with false to show the wrong-password line after a failed check; true changes
     * nothing, and the line hides itself once the user types.
     */
    public void updateDialog(boolean isAllowed){
        if(!isAllowed){
            mTextView.setVisibility(View.VISIBLE);
        }
    }
}
