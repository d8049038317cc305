/*
 * A RelativeLayout for album items that passes each touch to a ClickScaleAnimHelper before normal
 * dispatch, and measures exactly as RelativeLayout does.
 */
package zte.com.cn.filer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import zte.com.cn.filer.utils.ClickScaleAnimHelper;

public class AlbumItemLayout extends RelativeLayout {
    private ClickScaleAnimHelper mCardScaleAnimHelper;

    public AlbumItemLayout(Context context) {
        super(context);
    }

    public AlbumItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Events whose device id is -100 bypass the helper and go straight to the normal dispatch.
        if (event.getDeviceId() == -100)
            return super.dispatchTouchEvent(event);
        // The helper is created lazily on the first touch, once per view, with this view, the
        // class's simple name and 0.92f.
        if (mCardScaleAnimHelper == null) {
            mCardScaleAnimHelper = new ClickScaleAnimHelper(this, getClass().getSimpleName(), 0.92f);
        }
        // The helper sees the event before the children do, and the return value still comes from
        // the normal dispatch, so touch handling is unchanged.
        mCardScaleAnimHelper.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
