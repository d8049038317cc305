/*
 * Replaces part of the vendor UI library (not available): the second vendor list row type; it
 * has the same card attributes as ListPreferenceZTE.
 */
package com.talletia.mifavor.androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

public class ListPreferenceZTEX extends ListPreferenceZTE {
    public ListPreferenceZTEX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
