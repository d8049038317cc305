/*
 * Shows a preference row that adds an optional status text, an indicator inside the widget frame,
 * and layout flags that callers can read back. Setters that touch views act at once when a view is
 * cached, and otherwise store the value. onBindViewHolder looks up the views again and reapplies
 * the stored widths, visibility, enabled state and font setting. Whether the summary sits on the
 * right is fixed when the object is built; it picks the default style and tells binding where to
 * find the status view.
 */
package com.talletia.mifavor.androidx.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.talletia.extres.R;

/**
 * Cached view fields hold the views from the most recent bind and are null until the first one.
 */
public class PreferenceZTEX extends Preference {

    private static final String TAG = "Z#PreferenceZTEXX";

    private Context mContext;
    private TextView mStatusView;
    private View mIndicator;
    private boolean mIsShowIndicator = true;
    private TextView mSummaryView;

    private CharSequence mStatus;
    /**
     * A value of -1 means no width is pending; any other value is applied on the next bind.
     */
    private int mStatusWidth = -1;
    private int mSummaryWidth = -1;
    private boolean mEnabled = true;
    private String mMyTag = "";
    private boolean mIsCard = true;
    private Drawable mMyItemBackground = null;
    private boolean mSpecifyHeight = true;
    /**
     * The default -2 is the same one used when the XML gives no number.
     */
    private int mNumber = -2;
    private boolean mSetSummaryFontVariation = false;

    /**
     * Default taken from the system property, shared by every instance. Each XML-inflated instance
     * keeps its own isSummaryRight value in mSummaryRightAtInit, which binding reads.
     */
    private static boolean mIsSummaryRight = getPropertiesIsSummaryRight();

    /**
     * Instances built with only a Context keep this static default, because only the XML path
     * overwrites it.
     */
    private boolean mSummaryRightAtInit = mIsSummaryRight;

    /**
     * Without attributes there is no XML status, so mStatus starts empty instead of null.
     */
    public PreferenceZTEX(Context context) {
        super(context);
        mContext = context;
        mStatus = "";
    }

    /**
     * isSummaryRight is static, so it can run before super and pick the default style: the
     * right-summary style when true, otherwise the other one.
     */
    public PreferenceZTEX(Context context, AttributeSet attrs) {
        this(context, attrs, isSummaryRight(context, attrs) ?
            R.attr.preferenceStyleMFSX : R.attr.preferenceStyleMFS);
    }

    public PreferenceZTEX(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPrefrenceStatus(context, attrs);
    }

    public PreferenceZTEX(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPrefrenceStatus(context, attrs);
    }

    /**
     * The attribute array must be recycled after reading; it is read a second time later by
     * isSummaryRight.
     */
    private void initPrefrenceStatus(final Context context, final AttributeSet attrs) {
        mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs,
            R.styleable.PreferenceZTE);
        // getString returns null when the attribute is absent; binding treats null and empty the
        // same way through TextUtils.isEmpty.
        mStatus = a.getString(R.styleable.PreferenceZTE_status);
        mMyTag = a.getString(R.styleable.PreferenceZTE_myTag);
        mIsCard = a.getBoolean(R.styleable.PreferenceZTE_isCard, true);
        mMyItemBackground = a.getDrawable(R.styleable.PreferenceZTE_itemBackground);
        mNumber = a.getInt(R.styleable.PreferenceZTE_number, -2);
        mSpecifyHeight = a.getBoolean(R.styleable.PreferenceZTE_specifyHeight, true);
        a.recycle();
        mSummaryRightAtInit = isSummaryRight(context, attrs);
        Log.i(TAG, "init Prefrence Status XPG#, key=" + getKey()
            + ", mStatus=" + mStatus + ", mMyTag=" + mMyTag
            + ", mIsCard=" + mIsCard + ", mNumber=" + mNumber
            + ", mSpecifyHeight=" + mSpecifyHeight);
    }

    public CharSequence getStatus() {
        return mStatus;
    }

    /**
     * The style attribute and the style resource are both 0, so only attributes written on the
     * element itself count, not any theme style.
     */
    private static boolean isSummaryRight(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
            R.styleable.PreferenceZTE, 0, 0);
        // When the attribute is absent, the default is the property's value.
        boolean isRight = a.getBoolean(
            R.styleable.PreferenceZTE_isSummaryRight,
            mIsSummaryRight);
        a.recycle();
        Log.d(TAG, "is Summary Right = " + isRight);
        return isRight;
    }

    /**
     * A true property means the summary defaults to the bottom, so the result is inverted: true
     * gives false. If the read throws, the result falls back to true.
     */
    public static boolean getPropertiesIsSummaryRight() {
        try {
            return !SystemProperties.getBoolean(
                "ro.vendor.feature.summary_default_botttom", false);
        } catch (Exception e) {
            Log.w(TAG, "get Properties Is Summary Right error, e", e);
        }
        return true;
    }

    /**
     * notifyChanged asks for a rebind, and that rebind also sets the view's visibility from the
     * new text.
     */
    public void setStatus(CharSequence status) {
        mStatus = status;
        if (mStatusView != null) {
            mStatusView.setText(status);
        }
        notifyChanged();
    }

    @Override
    public void setSummary(CharSequence summary) {
        Log.d(TAG, "set Summary. mSummaryView=" + mSummaryView);
        // This only makes the view visible. Hiding it on an empty summary is left to the
        // superclass binding.
        if (!TextUtils.isEmpty(summary) && mSummaryView != null) {
            mSummaryView.setVisibility(View.VISIBLE);
        }
        super.setSummary(summary);
    }

    @Override
    public void setSummary(int summaryResId) {
        // The resource is resolved here only to decide visibility; the superclass is still given
        // the id.
        CharSequence summary = mContext.getString(summaryResId);
        Log.d(TAG, "set Summary. ResId mSummaryView=" + mSummaryView);
        if (summary != null && summary.length() > 0 && mSummaryView != null) {
            mSummaryView.setVisibility(View.VISIBLE);
        }
        super.setSummary(summaryResId);
    }

    /**
     * The pending width is stored only while no view is cached. Once stored, it is applied again
     * on every bind that follows.
     */
    public void setSummaryViewWidth(int width) {
        if (mSummaryView != null) {
            ViewGroup.LayoutParams summaryParams = mSummaryView.getLayoutParams();
            // This changes the existing params object in place. Calling setLayoutParams is what
            // makes the view lay itself out again.
            summaryParams.width = width;
            mSummaryView.setLayoutParams(summaryParams);
            Log.d(TAG, "setSummaryViewWidth the width of mSummaryView = "
                + mSummaryView.getLayoutParams().width);
        } else {
            Log.i(TAG, "setSummaryViewWidth mSummaryView = " + mSummaryView);
            mSummaryWidth = width;
        }
    }

    public void setStatusViewWidth(int width) {
        if (mStatusView != null) {
            ViewGroup.LayoutParams statusParams = mStatusView.getLayoutParams();
            statusParams.width = width;
            mStatusView.setLayoutParams(statusParams);
            Log.d(TAG, "setStatusViewWidth the width of mStatusView = "
                + mStatusView.getLayoutParams().width);
        } else {
            Log.i(TAG, "setStatusViewWidth mStatusView = " + mStatusView);
            mStatusWidth = width;
        }
    }

    /**
     * mEnabled keeps the state so that a status view found at a later bind gets the same enabled
     * state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mStatusView != null) {
            mStatusView.setEnabled(enabled);
        }
        mEnabled = enabled;
        Log.d(TAG, "setEnabled out. enabled = " + enabled
            + ", mStatusView = " + mStatusView);
    }

    /**
     * mIsShowIndicator is stored even when no indicator view exists yet, so the next bind shows or
     * hides it to match.
     */
    public void showIndicator(boolean isVisible) {
        if (mIndicator != null) {
            if (isVisible) {
                mIndicator.setVisibility(View.VISIBLE);
            } else {
                mIndicator.setVisibility(View.GONE);
            }
        }
        mIsShowIndicator = isVisible;
        Log.d(TAG, "show Indicator out. mIndicator = " + mIndicator
            + ", isVisible = " + isVisible + ", mIsShowIndicator = " + mIsShowIndicator);
    }

    public void setMyTag(String myTag) {
        mMyTag = myTag;
    }

    public String getMyTag() {
        return mMyTag;
    }

    public void setSpecifyHeight(boolean specifyHeight) {
        mSpecifyHeight = specifyHeight;
    }

    public boolean getSpecifyHeight() {
        return mSpecifyHeight;
    }

    public void setIsCard(boolean isCard) {
        mIsCard = isCard;
    }

    public boolean getIsCard() {
        return mIsCard;
    }

    public void setItemBackground(Drawable background) {
        mMyItemBackground = background;
    }

    public Drawable getItemBackground() {
        return mMyItemBackground;
    }

    public int getNumber() {
        Log.d(TAG,"getNumber... mNumber=" + mNumber + ", key=" + getKey() + ", this = " + this);
        return mNumber;
    }

    public void setNumber(int number) {
        mNumber = number;
        Log.d(TAG,"setNumber... mNumber=" + mNumber + ", key=" + getKey() + ", this = " + this);
    }

    @Override
    public void onBindViewHolder(final PreferenceViewHolder holder) {
        // super binds title and summary first, so the lookups below see views that are already
        // filled in.
        super.onBindViewHolder(holder);

        mSummaryView = (TextView) holder.findViewById(android.R.id.summary);

        // With mSummaryView now cached, this call takes the apply branch rather than storing the
        // width again.
        if (-1 != mSummaryWidth) {
            setSummaryViewWidth(mSummaryWidth);
        }

        if (mSetSummaryFontVariation && mSummaryView != null) {
            mSummaryView.setFontFeatureSettings("tnum");
        }

        // The widget frame in the layout must be a LinearLayout, or this cast throws.
        LinearLayout widgetView = (LinearLayout) holder
            .findViewById(android.R.id.widget_frame);
        if (widgetView != null) {
            mIndicator = widgetView.findViewById(R.id.indicator);
            if (mIndicator != null) {
                if (mIsShowIndicator) {
                    mIndicator.setVisibility(View.VISIBLE);
                } else {
                    mIndicator.setVisibility(View.GONE);
                }
            } else {
                Log.w(TAG, "onBindView mIndicator = " + mIndicator);
            }
        }

        // The status view sits beside the title when the summary is on the right,
        // otherwise inside the widget frame.
        if (mSummaryRightAtInit) {
            // This searches the whole item view. The other branch searches only inside the widget
            // frame.
            mStatusView = (TextView) holder.findViewById(R.id.status);
        } else {
            if (widgetView != null) {
                mStatusView = (TextView) widgetView.findViewById(R.id.status);
            } else {
                Log.d(TAG, "onBindViewHolder widgetView is null.");
            }
        }

        if (mStatusView != null) {
            CharSequence status = getStatus();
            // An empty status hides the view. A pending status width is applied only when there is
            // text to show.
            if (!TextUtils.isEmpty(status)) {
                mStatusView.setText(status);
                mStatusView.setVisibility(View.VISIBLE);
                mStatusView.setEnabled(mEnabled);
                if (-1 != mStatusWidth) {
                    setStatusViewWidth(mStatusWidth);
                }
            } else {
                mStatusView.setVisibility(View.GONE);
            }
        } else {
            Log.w(TAG, "onBindViewHolder mStatusView = " + mStatusView);
        }

        Log.d(TAG, "onBindViewHolder out. this=" + this
            + ", mStatusView=" + mStatusView
            + ", mSummaryView=" + mSummaryView
            + ", mIndicator=" + mIndicator
            + ", widgetView=" + widgetView
            + ", mSetSummaryFontVariation=" + mSetSummaryFontVariation);
    }

    /**
     * The flag makes each later bind apply the tnum feature (tabular figures); the direct call
     * covers a view that is already bound.
     */
    public void setSummaryFontVariationSettings() {
        Log.d(TAG, "set Font Variation Settings tnum."
            + " mSummaryView=" + mSummaryView
            + ", mStatusView=" + mStatusView);
        if (mSummaryView != null) {
            mSummaryView.setFontFeatureSettings("tnum");
        }
        mSetSummaryFontVariation = true;
    }
}
