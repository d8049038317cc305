/*
 * Replaces part of the vendor UI library (not available): the vendor button, a plain
 * android.widget.Button.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ButtonZTE extends android.widget.Button {
    public ButtonZTE(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
