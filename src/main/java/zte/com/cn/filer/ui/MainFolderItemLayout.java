/*
 * Provides a RelativeLayout card that forces its own width to a quarter of the screen's shorter
 * side, less padding on both sides. It passes every touch event to a ClickScaleAnimHelper before
 * normal dispatch.
 */
package zte.com.cn.filer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import zte.com.cn.filer.utils.ClickScaleAnimHelper;

import zte.com.cn.filer.R;

public class MainFolderItemLayout extends RelativeLayout {
    private DisplayMetrics mDisplayMetrics;
    private int mLayoutPadding;
    private ClickScaleAnimHelper mCardScaleAnimHelper;

    /**
     * This constructor leaves mLayoutPadding at zero, so the width uses the full short side.
     */
    public MainFolderItemLayout(Context context) {
        super(context);
    }

    public MainFolderItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLayoutPadding = getResources().getDimensionPixelOffset(R.dimen.main_folder_layout_padding);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //Measure Width
        int measuredWidth = getDefaultSize(0, widthMeasureSpec);
        //Measure Height
        int measuredHeight = getDefaultSize(0, heightMeasureSpec);
        // This gives a measured size from the incoming specs; the super.onMeasure call below
        // replaces it using the exact width spec.
        setMeasuredDimension(measuredWidth, measuredHeight);
        mDisplayMetrics = getResources().getDisplayMetrics();
        if (mDisplayMetrics != null) {
            float realWidth = mDisplayMetrics.widthPixels < mDisplayMetrics.heightPixels ?
                    mDisplayMetrics.widthPixels :mDisplayMetrics.heightPixels;
            // a quarter of the shorter screen side, minus the layout padding
            int childWidth = ((int) realWidth - 2*mLayoutPadding) / 4;
            // Example: on a 1080 × 2340 screen with padding 40, the width is (1080 - 80) / 4 = 250
            // px, passed as EXACTLY.
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(childWidth,View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The helper is created on the first touch and reused for later events on this view.
        if (mCardScaleAnimHelper == null) {
            mCardScaleAnimHelper = new ClickScaleAnimHelper(this,
                    this.getClass().getSimpleName(), true);
        }
        mCardScaleAnimHelper.dispatchTouchEvent(event);
        // The helper gets each event first, but the returned result comes from normal dispatch.
        return super.dispatchTouchEvent(event);
    }
}
