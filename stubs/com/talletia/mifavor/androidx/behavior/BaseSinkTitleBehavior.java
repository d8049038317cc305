/*
 * Replaces part of the vendor UI library (not available): the base of the behaviours that move the
 * sinking page titles (TextViews in the root CoordinatorLayout) with the AppBarLayout. Expanded,
 * a title sits at the bottom of the app bar; as the bar collapses it follows the bar's bottom edge
 * up to the toolbar line, shrinking from the large to the toolbar text size.
 */
package com.talletia.mifavor.androidx.behavior;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public abstract class BaseSinkTitleBehavior extends CoordinatorLayout.Behavior<TextView> {
    protected final float mExpandedScale;
    protected final int mToolbarHeight;
    protected final int mBottomPadding;
    private int mCollapsedTitleWidthDecrement;
    private int mBaseWidth = -1;
    private boolean mHasPrimaryColor;
    private int mPrimaryColor;

    protected BaseSinkTitleBehavior(Context context) {
        TypedValue value = new TypedValue();
        int toolbarHeight = 0;
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            toolbarHeight = TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        mToolbarHeight = toolbarHeight;
        mBottomPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        mExpandedScale = 1.5f;
    }

    public void setCollapsedTitleWidthDecrement(int decrement) {
        mCollapsedTitleWidthDecrement = decrement;
    }

    public void setPrimaryTitleTextColor(int color) {
        mHasPrimaryColor = true;
        mPrimaryColor = color;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, TextView child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    /**
     * Distance from the bar's bottom edge up to this title's top while expanded.
     */
    protected abstract int getExpandedOffset(CoordinatorLayout parent, TextView child);

    /**
     * Top of this title when the bar is fully collapsed.
     */
    protected abstract int getCollapsedTop(CoordinatorLayout parent, TextView child);

    /**
     * Scale of the title at the given collapse fraction (0 expanded, 1 collapsed).
     */
    protected float getScale(float fraction) {
        return mExpandedScale + (1f - mExpandedScale) * fraction;
    }

    protected float getAlpha(float fraction) {
        return 1f;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, TextView child, View dependency) {
        if (!(dependency instanceof AppBarLayout)) {
            return false;
        }
        AppBarLayout bar = (AppBarLayout) dependency;
        int range = bar.getTotalScrollRange();
        float fraction = range > 0 ? Math.min(1f, Math.max(0f, -bar.getTop() / (float) range)) : 1f;
        if (range <= 0 && bar.getHeight() > 2 * mToolbarHeight) {
            fraction = 0f;
        }

        if (mHasPrimaryColor) {
            child.setTextColor(mPrimaryColor);
        }
        float scale = getScale(fraction);
        child.setPivotX(child.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? child.getWidth() : 0);
        child.setPivotY(0);
        child.setScaleX(scale);
        child.setScaleY(scale);
        child.setAlpha(getAlpha(fraction));

        int top = Math.max(bar.getBottom() - getExpandedOffset(parent, child), getCollapsedTop(parent, child));
        child.setTranslationY(top - child.getTop());

        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params != null) {
            if (mBaseWidth < 0) {
                mBaseWidth = params.width;
            }
            if (mBaseWidth > 0) {
                int width = mBaseWidth - Math.round(mCollapsedTitleWidthDecrement * fraction);
                if (params.width != width) {
                    params.width = width;
                    child.setLayoutParams(params);
                }
            }
        }
        return true;
    }
}
