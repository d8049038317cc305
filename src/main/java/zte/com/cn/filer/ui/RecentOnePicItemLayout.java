/*
 * Relative layout for a single recent picture that measures itself at a fixed size from two
 * integer resources in dp, ignoring the space its parent offers. While pressed, it scales to 0.92
 * through a ClickScaleAnimHelper created on the first animated touch.
 */
package zte.com.cn.filer.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import zte.com.cn.filer.utils.ClickScaleAnimHelper;

import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.R;

public class RecentOnePicItemLayout extends RelativeLayout {


    private ClickScaleAnimHelper mCardScaleAnimHelper;

    public RecentOnePicItemLayout(Context context) {
        super(context);
    }

    public RecentOnePicItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecentOnePicItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This call only meets the measure contract; the final size comes from super.onMeasure
        // with the fixed specs built below.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        // Density is read from the application context's resources, while the two sizes come from
        // this view's resources.
        Resources res = FileMgrAppImpl.getApplication().getAndroidContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        float scale = dm.density;
        // Each size is the integer dp value times the density, truncated: a width of 100 at
        // density 2.75 gives 275 px.
        int childWidthSize = (int) (getResources().getInteger(R.integer.recent_one_pic_width) * scale);
        int childHeightSize = (int) (getResources().getInteger(R.integer.recent_one_pic_height) * scale);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
                MeasureSpec.EXACTLY);
        // Both specs are EXACTLY, so the parent's width and height specs have no effect on the
        // final size.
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
            // Created on the first animated touch and reused for every later touch.
            mCardScaleAnimHelper = new ClickScaleAnimHelper(this,
                    this.getClass().getSimpleName(), 0.92f);
        }
        mCardScaleAnimHelper.dispatchTouchEvent(event);
        // The helper only observes the event; children still receive it, and the parent's result
        // is returned.
        return super.dispatchTouchEvent(event);
    }
}
