/*
 * Measures the GridView with a huge AT_MOST height, which lets it grow to show all rows inside a
 * scrolling parent. The value is Integer.MAX_VALUE >> 2 because a MeasureSpec stores its size in
 * 30 bits. The public flag is true from measuring until the next layout.
 */
package zte.com.cn.filer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewForScrollView extends GridView {

    /**
     * Set in onMeasure and cleared in onLayout, so readers can tell a measure pass from a real
     * layout.
     */
    public boolean isOnMeasure;

    public GridViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure with an unbounded height so every row is laid out inside a scroll view
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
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
