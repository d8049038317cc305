/*
 * Shows a titled list dialog with one checkable row per entry and a cancel button, and reports the
 * value paired with the tapped row. Entries are the display labels and entry values are the
 * strings reported back; the two arrays are matched by index. Callers fill them through
 * initionalize or the setters, optionally set the current value, register an
 * OnChoiceChangeListener and then call showDialog. Tapping a row dismisses the dialog and passes
 * the matching value to the listener.
 */
package zte.com.cn.filer.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.talletia.mifavor.widget.AlertDialog;

import zte.com.cn.filer.R;

public class SingleChoiceDialog implements DialogInterface.OnDismissListener {
    private String mDialogTitle;
    private String mNegativeButtonText;
    private String[] mEntries;
    private String mDefaultValue;
    private String mValue;
    private String[] mEntryValues;
    private AlertDialog.Builder mBuilder;
    private int mDialogLayoutResId;
    private int mClickedDialogEntryIndex;
    private Context mContext;
    private DialogInterface.OnClickListener mClickListener;
    private Dialog mDialog;
    private OnChoiceChangeListener mOnChoiceChangListener;

    public SingleChoiceDialog(Context context) {
        mContext = context;
    }

    /**
     * Loads title, labels and values from resources, uses the shared cancel string, and makes the
     * default the current value so its row is preselected.
     */
    public void initionalize(int title, int entries, int entriesValue, String defaultValue) {
        mDialogTitle = mContext.getResources().getString(title);
        mEntries = mContext.getResources().getStringArray(entries);
        mEntryValues = mContext.getResources().getStringArray(entriesValue);
        mDefaultValue = defaultValue;
        mNegativeButtonText = mContext.getResources().getString(R.string.cancel);
        mDialogLayoutResId = R.layout.single_choice_list;
        setValue(mDefaultValue);
    }

    public void setOnclickListener(DialogInterface.OnClickListener listener) {
        mClickListener = listener;
    }

    public void setEntries(String[] entries) {
        // Stores a copy, so later changes to the caller's array do not affect the dialog.
        mEntries = entries.clone();
    }

    public void setEntries(int entriesResId) {
        setEntries(mContext.getResources().getStringArray(entriesResId));
    }

    public void setEntryValues(String[] entryValues) {
        mEntryValues = entryValues.clone();
    }

    public void setEntryValues(int entryValuesResId) {
        setEntryValues(mContext.getResources().getStringArray(entryValuesResId));
    }

    public void setDefaultValue(String defaultValue) {
        mDefaultValue = defaultValue;
    }

    public void setDialogTitle(String title) {
        mDialogTitle = title;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public void setValueIndex(int index) {
        if (mEntryValues != null) {
            // index must be a valid position in the values array, or the lookup throws.
            setValue(mEntryValues[index].toString());
        }
    }

    public String getValue() {
        return mValue;
    }

    public CharSequence getEntry() {
        int index = getValueIndex();
        // Returns null when the current value is not among the entry values, since the index is
        // then -1.
        return index >= 0 && mEntries != null ? mEntries[index] : null;
    }

    public int findIndexOfValue(String value) {
        if (value != null && mEntryValues != null) {
            // Scans from the end, so if a value appears twice the higher index wins; a null value
            // or an unset array gives -1.
            for (int i = mEntryValues.length - 1; i >= 0; --i) {
                if (mEntryValues[i].equals(value)) {
                    return i;
                }
            }
        }

        return -1;
    }

    private int getValueIndex() {
        return findIndexOfValue(mValue);
    }

    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        if (mEntries != null && mEntryValues != null) {
            // The current value's index becomes the checked row; -1 shows no row checked.
            mClickedDialogEntryIndex = getValueIndex();
            builder.setSingleChoiceItems(mEntries, mClickedDialogEntryIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mClickedDialogEntryIndex = which;
                    dialog.dismiss();
                    onDialogClosed(mClickedDialogEntryIndex == -2);
                }
            });
            // No positive button is shown: a tap on a row commits the choice by itself.
            builder.setPositiveButton(null, null);
        } else {
            // Thrown when either array is unset, which happens if showDialog runs before
            // initionalize or before both setters.
            throw new IllegalStateException("ListPreference requires an entries array and an entryValues array.");
        }
    }

    public void showDialog() {
        // A new builder and dialog are made on each call, so values changed through the setters
        // apply the next time the dialog is shown.
        mBuilder = new AlertDialog.Builder(mContext).setTitle(mDialogTitle).setNegativeButton(mNegativeButtonText, mClickListener);
        onPrepareDialogBuilder(mBuilder);
        mDialog = mBuilder.create();
        mDialog.setOnDismissListener(this);
        mDialog.show();
    }

    protected void onDialogClosed(boolean positiveResult) {
        String value;
        if (mClickedDialogEntryIndex >= 0 && mEntryValues != null) {
            // Starts from the first entry value and replaces it with the clicked one; if that
            // index is beyond the values array, the exception is printed and the first value is
            // reported instead.
            value = mEntryValues[0].toString();
            try {
                value = mEntryValues[mClickedDialogEntryIndex].toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // mValue is not updated here, so a later showDialog still preselects the earlier value
            // unless the listener calls setValue.
            mOnChoiceChangListener.onChoiceChange(value);

        }
    }

    protected View onCreateDialogView() {
        if (mDialogLayoutResId == 0) {
            return null;
        } else {
            // Uses the builder's context, so this works only after showDialog has created
            // mBuilder.
            LayoutInflater inflater = LayoutInflater.from(mBuilder.getContext());
            return inflater.inflate(mDialogLayoutResId, null);
        }
    }

    public void onClick(DialogInterface dialog, int which) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dropping the reference means a dismissed dialog is not kept; showDialog builds a new one
        // each time anyway.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public interface OnChoiceChangeListener {
        void onChoiceChange(Object newValue);
    }

    public void setOnChoiceChangeListener(OnChoiceChangeListener listener) {
        mOnChoiceChangListener = listener;
    }
}
