/*
 * Replaces part of the vendor UI library (not available): the vendor switch row, an androidx
 * SwitchPreferenceCompat with the isCard and number attributes of the PreferenceZTE styleable.
 */
package com.talletia.mifavor.androidx.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.SwitchPreferenceCompat;

import com.talletia.extres.R;

public class SwitchPreferenceZTE extends SwitchPreferenceCompat {
    private boolean mIsCard = true;
    private int mNumber = PreferenceGroupAdapter.NUM_DEFAULT;

    public SwitchPreferenceZTE(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public SwitchPreferenceZTE(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SwitchPreferenceZTE(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SwitchPreferenceZTE(Context context) {
        super(context);
    }

    private void init(Context context, AttributeSet attrs) {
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
