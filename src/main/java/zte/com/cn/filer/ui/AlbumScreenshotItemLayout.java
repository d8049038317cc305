/*
 * A RelativeLayout for screenshot album items that always sizes itself 1.44 times as tall as it is
 * wide. It passes each touch to a ClickScaleAnimHelper before normal dispatch.
 */
package zte.com.cn.filer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import zte.com.cn.filer.utils.ClickScaleAnimHelper;

public class AlbumScreenshotItemLayout extends RelativeLayout {
    private ClickScaleAnimHelper mCardScaleAnimHelper;

    public AlbumScreenshotItemLayout(Context context) {
        super(context);
    }

    public AlbumScreenshotItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumScreenshotItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize(0, spec) gives the spec's size under AT_MOST or EXACTLY and 0 under
        // UNSPECIFIED, so the width is whatever the parent offers.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth();
        // The height follows the width, for example 250 wide gives 360.0.
        double height = width * 1.44;
        int widthMeasureSpecR = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // The cast truncates, so 301 wide gives 433.44, which becomes 433.
        int heightMeasureSpecR = MeasureSpec.makeMeasureSpec((int) height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpecR, heightMeasureSpecR);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Events whose device id is -100 skip the helper; all other events reach it before normal
        // dispatch.
        if(event.getDeviceId() == -100)
            return super.dispatchTouchEvent(event);
        if(mCardScaleAnimHelper == null) {
            mCardScaleAnimHelper = new ClickScaleAnimHelper(this, this.getClass().getSimpleName(), 0.92f);
        }
        mCardScaleAnimHelper.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
