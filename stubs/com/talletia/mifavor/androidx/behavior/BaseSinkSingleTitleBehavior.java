/*
 * Replaces part of the vendor UI library (not available): the behaviour of a page's only title,
 * which collapses onto the toolbar line.
 */
package com.talletia.mifavor.androidx.behavior;

import android.content.Context;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class BaseSinkSingleTitleBehavior extends BaseSinkTitleBehavior {
    public BaseSinkSingleTitleBehavior(Context context, boolean hasActionbar, boolean primaryClickable,
            boolean hasSearchAction, String title) {
        super(context);
    }

    @Override
    protected int getExpandedOffset(CoordinatorLayout parent, TextView child) {
        return Math.round(child.getHeight() * mExpandedScale) + mBottomPadding;
    }

    @Override
    protected int getCollapsedTop(CoordinatorLayout parent, TextView child) {
        return (mToolbarHeight - child.getHeight()) / 2;
    }
}
