/*
 * Replaces part of the vendor UI library (not available): the secondary tab strip bound to a
 * ViewPager, built on material's TabLayout. Its tabs show the adapter's page titles; a tab click
 * turns the page and the listener set here hears the page changes.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class PagerSecond extends TabLayout {
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;

    public PagerSecond(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null && mListener != null) {
            mViewPager.removeOnPageChangeListener(mListener);
        }
        mViewPager = viewPager;
        setupWithViewPager(viewPager);
        if (mListener != null) {
            viewPager.addOnPageChangeListener(mListener);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (mViewPager != null) {
            if (mListener != null) {
                mViewPager.removeOnPageChangeListener(mListener);
            }
            if (listener != null) {
                mViewPager.addOnPageChangeListener(listener);
            }
        }
        mListener = listener;
    }

    /**
     * A disabled strip also refuses tab clicks.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getTabCount(); i++) {
            Tab tab = getTabAt(i);
            if (tab != null) {
                tab.view.setEnabled(enabled);
            }
        }
    }
}
