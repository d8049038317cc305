/*
 * Replaces part of the vendor UI library (not available): the behaviour of the secondary title,
 * shown under the primary one while expanded; it fades out as the bar collapses under the toolbar.
 */
package com.talletia.mifavor.androidx.behavior;

import android.content.Context;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class SecondaryGroupTitleBehavior extends BaseSinkTitleBehavior {
    public SecondaryGroupTitleBehavior(Context context, boolean hasActionbar, boolean secondaryClickable,
            boolean hasSearchAction, String fatherTitle, String title) {
        super(context);
    }

    @Override
    protected float getScale(float fraction) {
        return 1f;
    }

    @Override
    protected float getAlpha(float fraction) {
        return 1f - fraction;
    }

    @Override
    protected int getExpandedOffset(CoordinatorLayout parent, TextView child) {
        return child.getHeight() + mBottomPadding;
    }

    @Override
    protected int getCollapsedTop(CoordinatorLayout parent, TextView child) {
        return mToolbarHeight - child.getHeight();
    }
}
