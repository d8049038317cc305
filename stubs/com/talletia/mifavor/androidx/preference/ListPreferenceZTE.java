/*
 * Replaces part of the vendor UI library (not available): the vendor list row, an androidx
 * ListPreference with the isCard and number attributes of the PreferenceZTE styleable.
 */
package com.talletia.mifavor.androidx.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import com.talletia.extres.R;

public class ListPreferenceZTE extends ListPreference {
    private boolean mIsCard = true;
    private int mNumber = PreferenceGroupAdapter.NUM_DEFAULT;

    public ListPreferenceZTE(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreferenceZTE);
        mIsCard = a.getBoolean(R.styleable.PreferenceZTE_isCard, true);
        mNumber = a.getInt(R.styleable.PreferenceZTE_number, PreferenceGroupAdapter.NUM_DEFAULT);
        a.recycle();
    }

    public boolean getIsCard() {
        return mIsCard;
    }

    public int getNumber() {
        return mNumber;
    }
}
