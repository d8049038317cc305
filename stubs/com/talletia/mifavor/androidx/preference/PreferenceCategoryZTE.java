/*
 * Replaces part of the vendor UI library (not available): the vendor category row, an androidx
 * PreferenceCategory with the isCard and myTag attributes of the PreferenceZTE styleable. Its
 * divider flags are the ones androidx gave the row at its last binding (allowDividerAbove/Below).
 */
package com.talletia.mifavor.androidx.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import com.talletia.extres.R;

public class PreferenceCategoryZTE extends PreferenceCategory {
    private boolean mIsCard = true;
    private String mMyTag;
    private boolean mDividerAllowedAbove;
    private boolean mDividerAllowedBelow;

    public PreferenceCategoryZTE(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreferenceZTE);
        mIsCard = a.getBoolean(R.styleable.PreferenceZTE_isCard, true);
        mMyTag = a.getString(R.styleable.PreferenceZTE_myTag);
        a.recycle();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        mDividerAllowedAbove = holder.isDividerAllowedAbove();
        mDividerAllowedBelow = holder.isDividerAllowedBelow();
    }

    public boolean getIsCard() {
        return mIsCard;
    }

    public String getMyTag() {
        return mMyTag;
    }

    public boolean isDividerAllowedAbove() {
        return mDividerAllowedAbove;
    }

    public boolean isDividerAllowedBelow() {
        return mDividerAllowedBelow;
    }
}
