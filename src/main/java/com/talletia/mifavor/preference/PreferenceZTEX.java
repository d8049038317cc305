/*
 * An Android Preference that adds a status text, an optional indicator view and a summary placed
 * either to the right of the title or below it. Setters store their values in fields and, when a
 * view is already bound, also apply them to it at once. onBindView looks the views up again on
 * each bind and reapplies the stored status, widths, enabled state and indicator visibility. The
 * summary position comes from the isSummaryRight attribute, which falls back to a system-property
 * default; in the two-argument constructor it also picks the default style.
 */
package com.talletia.mifavor.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemProperties;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.extres.R;

public class PreferenceZTEX extends Preference{
    private static final String TAG = "Z#PreferenceZTEX";
    private Context mContext;
    private TextView mStatusView ;
    private TextView mSummaryView ;
    /**
     * Defaults to true, so the indicator is shown unless showIndicator(false) is called.
     */
    private boolean mIsShowIndicator = true;
    private View mIndicator;
    private CharSequence mStatus;
    /**
     * A value of -1 means no width has been requested, and onBindView applies a stored width only
     * when it is not -1.
     */
    private int mStatusWidth = -1;
    private int mSummaryWidth = -1;
    private boolean mEnabled = true;
    /**
     * Default taken from the system property, shared by every instance. Each preference keeps its
     * own isSummaryRight value in mSummaryRight, which onBindView reads.
     */
    private static boolean mIsSummaryRight = getPropertiesIsSummaryRight();
    /**
     * Field initializers run before any constructor body, so every instance starts from the static
     * default; initPrefrenceStatus may then override it.
     */
    private boolean mSummaryRight = mIsSummaryRight;
    private CharSequence mMyTag = "";

    /**
     * This constructor skips initPrefrenceStatus, so mMyTag stays "" and mSummaryRight keeps the
     * static default.
     */
    public PreferenceZTEX( Context context ) {
        super(context);
        mContext = context;
        mStatus = "";
    }

    public PreferenceZTEX(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initPrefrenceStatus(context, attrs);
    }

    public PreferenceZTEX(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPrefrenceStatus(context, attrs);
    }

    public PreferenceZTEX(Context context, AttributeSet attrs) {
        // The style must be chosen before the superclass constructor runs, which is why
        // isSummaryRight is static and reads attrs directly. The delegated constructor already
        // calls initPrefrenceStatus, so this second call reads the same attributes again.
        this(context, attrs, (isSummaryRight(context, attrs)) ?
                 R.attr.preferenceStyleZTEX : com.talletia.extres.R.attr.preferenceStyleZTE);
        initPrefrenceStatus(context, attrs);
    }

    private void initPrefrenceStatus(Context context, AttributeSet attrs) {
        mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreferenceZTE);
        // getString returns null when the attribute is absent, so mStatus and mMyTag can be null.
        // onBindView tests the status with TextUtils.isEmpty, which treats null as empty.
        mStatus = a.getString(R.styleable.PreferenceZTE_status);
        mMyTag = a.getString(R.styleable.PreferenceZTE_myTag);
        a.recycle();
        mSummaryRight = isSummaryRight(context, attrs);
        Log.i(TAG, "initPrefrenceStatus mStatus=" + mStatus + ", mMyTag=" + mMyTag);
    }

    public CharSequence getStatus(){
        return mStatus;
    }

    public CharSequence getMyTag() {
        return mMyTag;
    }

    private static boolean isSummaryRight(Context context, AttributeSet attrs){
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreferenceZTE, 0, 0);
        boolean isRight = a.getBoolean(R.styleable.PreferenceZTE_isSummaryRight, mIsSummaryRight);
        a.recycle();
        Log.d(TAG, "is Summary Right = " + isRight);
        return isRight;
    }

    public static boolean getPropertiesIsSummaryRight() {
        try {
            // The property being true means the summary goes at the bottom, so it is inverted. An
            // unset property gives false, which makes the summary right. Any exception also falls
            // back to right.
            return !SystemProperties.getBoolean("ro.vendor.feature.summary_default_botttom", false);
        } catch (Exception e) {
            Log.w(TAG, "get Properties Is Summary Right error, e", e);
            return true;
        }
    }

    public void setStatus(CharSequence status){
        mStatus = status;
        if(mStatusView != null) {
            mStatusView.setText(status);
        }
        // Asks for a rebind so that onBindView reapplies the status and its visibility.
        notifyChanged();
    }

    public void setMyTag(CharSequence myTag) {
        mMyTag = myTag;
    }


    @Override
    public void setSummary(CharSequence summary) {
        // This only makes the summary view visible. An empty summary does not hide it here.
        if(!TextUtils.isEmpty(summary)) {
            if(mSummaryView != null) {
                mSummaryView.setVisibility(View.VISIBLE);
            }
        }
        super.setSummary(summary);
    }

    @Override
    public void setSummary(int summaryResId) {
        // The string is resolved only to test whether it is empty; the superclass resolves the id
        // again.
        String summary = mContext.getString(summaryResId);
        if(summary != null && summary.length() > 0) {
            if(mSummaryView != null) {
                mSummaryView.setVisibility(View.VISIBLE);
            }
        }
        super.setSummary(summaryResId);
    }

    /**
     * Before a bind, the width is saved and applied in onBindView. Once bound, it is applied
     * directly and mSummaryWidth is left unchanged, so a later bind reapplies only a width that
     * was saved earlier.
     */
    public void setSummaryViewWidth(int width){
        if(mSummaryView != null){
            ViewGroup.LayoutParams  lp = mSummaryView.getLayoutParams();
            lp.width = width;
            mSummaryView.setLayoutParams(lp);
            Log.d(TAG, "setSummaryViewWidth the width of mSummaryView = "
                    + mSummaryView.getLayoutParams().width);
        } else {
            Log.i(TAG, "setSummaryViewWidth mSummaryView = " + mSummaryView);
            mSummaryWidth = width;
        }

    }

    public void setStatusViewWidth(int width){
        if(mStatusView != null){
            ViewGroup.LayoutParams  lp = mStatusView.getLayoutParams();
            lp.width = width;
            mStatusView.setLayoutParams(lp);
            Log.d(TAG, "setStatusViewWidth the width of mStatusView = "
                    + mStatusView.getLayoutParams().width);
        } else {
            Log.i(TAG, "setStatusViewWidth mStatusView = " + mStatusView);
            mStatusWidth = width;
        }

    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mStatusView != null) {
            mStatusView.setEnabled(enabled);
        }
        // Kept so that onBindView can apply the state to a newly found status view.
        mEnabled = enabled;
        Log.d(TAG, "setEnabled out. enabled = " + enabled + ", mStatusView = " + mStatusView);
    }

    public void showIndicator(boolean isVisible){
        if(mIndicator != null) {
            if(isVisible)
                mIndicator.setVisibility(View.VISIBLE);
            else
                mIndicator.setVisibility(View.GONE);
        }
        // Stored so that later binds restore the same visibility.
        mIsShowIndicator = isVisible;
        Log.d(TAG, "show Indicator out. mIndicator = " + mIndicator + ", isVisible = " + isVisible + ", mIsShowIndicator = " + mIsShowIndicator);
    }

    @Override
    protected void onBindView(View view)
    {
        super.onBindView(view);
        // Views are fetched on every bind because onBindView may receive a different view each
        // time.
        mSummaryView = (TextView) view.findViewById(android.R.id.summary );
        if(-1 != mSummaryWidth) {
            setSummaryViewWidth(mSummaryWidth);
        }

        LinearLayout widgetView = (LinearLayout)view.findViewById(
                android.R.id.widget_frame);

        // With the summary on the right, the status is searched for across the whole row.
        // Otherwise it is searched for only inside widget_frame. If that frame is missing,
        // mStatusView keeps the reference from the previous bind.
        if (mSummaryRight) {
            mStatusView = (TextView) view.findViewById(R.id.status);
        } else {
            if (widgetView != null) {
                mStatusView = (TextView) widgetView.findViewById(R.id.status);
            } else {
                Log.w(TAG, "onBindView widgetView = " + widgetView);
            }
        }

        if (mStatusView != null) {
            CharSequence Status = getStatus();
            if (!TextUtils.isEmpty(Status)) {
                mStatusView.setText(Status);
                mStatusView.setVisibility(View.VISIBLE);
                mStatusView.setEnabled(mEnabled);
                // A stored width is applied only when the status is non-empty.
                if(-1 != mStatusWidth){
                    setStatusViewWidth(mStatusWidth);
                }
            } else {
                mStatusView.setVisibility(View.GONE);
            }
        } else {
           Log.w(TAG, "onBindView mStatusView = " + mStatusView);
        }

        if(widgetView != null) {
            // The indicator is looked up only inside widget_frame. If the frame is missing,
            // mIndicator keeps its earlier value.
            mIndicator = (View)widgetView.findViewById(R.id.indicator);
            if(mIndicator != null) {
                if(mIsShowIndicator )
                    mIndicator.setVisibility(View.VISIBLE);
                else
                    mIndicator.setVisibility(View.GONE);
            } else {
                Log.w(TAG, "onBindView mIndicator = " + mIndicator);
            }
        }
    }
}
