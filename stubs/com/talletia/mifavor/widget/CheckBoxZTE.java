/*
 * Replaces part of the vendor UI library (not available): the vendor check box, a plain
 * android.widget.CheckBox.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CheckBoxZTE extends android.widget.CheckBox {
    public CheckBoxZTE(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
