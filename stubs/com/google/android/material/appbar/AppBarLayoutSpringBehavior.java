/*
 * Replaces part of the vendor UI library (not available): the vendor app bar behaviour placed in
 * material's package. It is material's AppBarLayout.Behavior with a switch that stops nested
 * scrolling content from collapsing or expanding the bar (it does not stretch past the top).
 */
package com.google.android.material.appbar;

import android.content.Context;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class AppBarLayoutSpringBehavior extends AppBarLayout.Behavior {
    private boolean mAcceptNestedScroll = true;

    public AppBarLayoutSpringBehavior(Context context) {
        super(context, null);
    }

    public void setAcceptNestedScroll(boolean accept) {
        mAcceptNestedScroll = accept;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild,
            View target, int nestedScrollAxes, int type) {
        return mAcceptNestedScroll
                && super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }
}
