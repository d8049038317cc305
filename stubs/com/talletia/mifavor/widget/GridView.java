/*
 * Replaces part of the vendor UI library (not available): the vendor grid view, a plain
 * android.widget.GridView.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;

public class GridView extends android.widget.GridView {
    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
