/*
 * Relative layout that measures itself as a square whose side is the width the parent allows.
 */
package zte.com.cn.filer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import zte.com.cn.filer.R;

public class ScreenshotAlbumLayout extends RelativeLayout {

    private int mPadding = 0;
    public ScreenshotAlbumLayout(Context context) {
        super(context);
    }

    public ScreenshotAlbumLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor reads the large padding dimension, truncated to whole pixels; the
        // other constructors leave the field at 0.
        mPadding = (int) this.getResources().getDimension(R.dimen.mfvc_large_padding);
    }

    public ScreenshotAlbumLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with a default of 0 yields 0 for an unspecified width, and the square
        // then collapses to 0 by 0.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        // Both specs become the width exactly, so a 240 px wide slot yields a 240 by 240 layout.
        widthMeasureSpec = heightMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
                MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
