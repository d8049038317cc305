/*
 * Relative layout for screenshot thumbnails whose height is the given width times the screen ratio
 * value from ViewUtils. While pressed, it scales to 0.92 through a ClickScaleAnimHelper created on
 * the first animated touch.
 */
package zte.com.cn.filer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import zte.com.cn.filer.utils.ClickScaleAnimHelper;

import zte.com.cn.filer.utils.ViewUtils;

public class ScreenshotLayout extends RelativeLayout {

    private ClickScaleAnimHelper mCardScaleAnimHelper;
    public ScreenshotLayout(Context context) {
        super(context);
    }

    public ScreenshotLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenshotLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first call only settles the width; the final size comes from super.onMeasure with
        // the exact specs below.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        // Height is the width times the ratio, truncated: a width of 300 with a ratio of 2.0 gives
        // a 300 by 600 layout.
        int childHeightSize = (int) (childWidthSize * ViewUtils.getScreenRatioValue());
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
                MeasureSpec.EXACTLY);
        // Both specs are EXACTLY, so the height the parent offered is ignored.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize,
                MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(event.getDeviceId() == -100){  // events with this device id skip the scale animation
            return super.dispatchTouchEvent(event);
        }
        if(mCardScaleAnimHelper == null) {
            // Created on the first animated touch; after that, each event goes to the helper
            // before the children, and the parent's result is returned.
            mCardScaleAnimHelper = new ClickScaleAnimHelper(this, this.getClass().getSimpleName(),0.92f);
        }
        mCardScaleAnimHelper.dispatchTouchEvent(event);

        return super.dispatchTouchEvent(event);
    }
}
