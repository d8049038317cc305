/*
 * Replaces part of the vendor UI library (not available): the vendor text field, a plain
 * android.widget.EditText.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;

public class EditTextZTE extends android.widget.EditText {
    public EditTextZTE(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
