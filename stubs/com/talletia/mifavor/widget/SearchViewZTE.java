/*
 * Replaces part of the vendor UI library (not available): the vendor search view, an
 * android.widget.SearchView (its OnCloseListener and OnQueryTextListener are inherited).
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SearchViewZTE extends android.widget.SearchView {
    public SearchViewZTE(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
