/*
 * Replaces part of the vendor UI library (not available): the behaviour of the primary title of a
 * page with two titles; expanded it sits above the secondary title, collapsed on the toolbar line.
 */
package com.talletia.mifavor.androidx.behavior;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.talletia.extres.R;

public class PrimaryGroupTitleBehavior extends BaseSinkTitleBehavior {
    public PrimaryGroupTitleBehavior(Context context, boolean hasActionbar, boolean primaryClickable,
            boolean secondaryClickable, boolean hasSearchAction, String title1, String title2) {
        super(context);
    }

    @Override
    protected int getExpandedOffset(CoordinatorLayout parent, TextView child) {
        View secondary = parent.findViewById(R.id.base_sink_page_secondary_title);
        int secondaryHeight = (secondary != null && secondary.getParent() == parent) ? secondary.getHeight() : 0;
        return Math.round(child.getHeight() * mExpandedScale) + secondaryHeight + mBottomPadding;
    }

    @Override
    protected int getCollapsedTop(CoordinatorLayout parent, TextView child) {
        return (mToolbarHeight - child.getHeight()) / 2;
    }
}
