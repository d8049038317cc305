/*
 * Grid view with overscroll effects turned off that records whether it is between a measure pass
 * and the following layout pass.
 */
package zte.com.cn.filer.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.talletia.mifavor.widget.GridView;

public class MyGridView extends GridView {
    /**
     * True from the start of onMeasure until onLayout runs, so code called while the grid measures
     * can check it directly or through isOnMeasure.
     */
    public boolean isOnMeasure;

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set before the parent measures, so anything invoked from inside super.onMeasure already
        // sees true.
        isOnMeasure = true;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        isOnMeasure = false;
        super.onLayout(changed, l, t, r, b);
    }

    public boolean isOnMeasure() {
        return isOnMeasure;
    }
}
