/*
 * A RelativeLayout that always measures as a square whose side is the width offered by the parent.
 * It passes each touch to a ClickScaleAnimHelper before normal dispatch.
 */
package zte.com.cn.filer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import zte.com.cn.filer.utils.ClickScaleAnimHelper;

public class ClickScaleLayout extends RelativeLayout {
    private ClickScaleAnimHelper mCardScaleAnimHelper;

    public ClickScaleLayout(Context context) {
        super(context);
    }

    public ClickScaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickScaleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize(0, spec) takes the spec's size under AT_MOST or EXACTLY and 0 under
        // UNSPECIFIED, so an unspecified width yields a 0 by 0 layout.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth();
        int widthMeasureSpecR = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // The height spec reuses the width, so 320 wide becomes exactly 320 by 320 for the
        // children as well.
        int heightMeasureSpecR = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpecR, heightMeasureSpecR);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Events whose device id is -100 bypass the helper.
        if(event.getDeviceId() == -100)
            return super.dispatchTouchEvent(event);
        if(mCardScaleAnimHelper == null) {
            // Unlike the album layouts, this helper is built with the boolean true rather than a
            // scale factor.
            mCardScaleAnimHelper = new ClickScaleAnimHelper(this, this.getClass().getSimpleName(), true);
        }
        mCardScaleAnimHelper.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
