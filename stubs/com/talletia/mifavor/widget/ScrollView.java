/*
 * Replaces part of the vendor UI library (not available): the vendor scroll view, a plain
 * android.widget.ScrollView.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ScrollView extends android.widget.ScrollView {
    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
