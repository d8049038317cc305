/*
 * Replaces part of the vendor UI library (not available): the vendor preference row. It has the
 * card attributes, status and indicator of the in-tree PreferenceZTEX, so it builds on it.
 */
package com.talletia.mifavor.androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

public class PreferenceZTE extends PreferenceZTEX {
    public PreferenceZTE(Context context) {
        super(context);
    }

    public PreferenceZTE(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceZTE(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PreferenceZTE(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
