/*
 * Relative layout for picture items that is always measured as a square based on its width. While
 * pressed, it scales to 0.9 through a ClickScaleAnimHelper created on the first animated touch.
 * clearAnimation also cancels that helper's animation.
 */
package zte.com.cn.filer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import zte.com.cn.filer.utils.ClickScaleAnimHelper;

public class PictureItemLayout extends RelativeLayout {

    private ClickScaleAnimHelper mCardScaleAnimHelper;

    public PictureItemLayout(Context context) {
        super(context);
    }

    public PictureItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PictureItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the width the parent allows, then makes the height equal to it: a 300 px wide cell
        // is measured as 300 by 300, whatever height was offered.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        widthMeasureSpec = heightMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
                MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(event.getDeviceId() == -100){  // events with this device id skip the scale animation
            return super.dispatchTouchEvent(event);
        }
        if(mCardScaleAnimHelper == null) {
            // Created on the first animated event, so a view that is never touched has no helper
            // and clearAnimation only calls the parent.
            mCardScaleAnimHelper = new ClickScaleAnimHelper(this, this.getClass().getSimpleName(), 0.9f);
        }
        mCardScaleAnimHelper.dispatchTouchEvent(event);
        // The helper only observes the event; children still receive it, and the parent's result
        // is returned.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void clearAnimation() {
        if(mCardScaleAnimHelper != null) {
            mCardScaleAnimHelper.cancelAnimation();
        }
        super.clearAnimation();
    }
}
