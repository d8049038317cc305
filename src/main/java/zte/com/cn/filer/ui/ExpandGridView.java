/*
 * A GridView that can report every item's height to its parent instead of scrolling inside a
 * bounded height. It also fires a long-press drag callback. Each touch is passed through
 * onStartDragEvent: a down records the point and posts mStartDragRunnable after mLongPressTimeout.
 * An up, a cancel or a move beyond the touch slop removes the post. When the runnable fires, it
 * maps the down point to an item and hands that item's position and view to the
 * OnStartDragListener.
 */
package zte.com.cn.filer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

import zte.com.cn.filer.utils.TimeLineUtils;

public class ExpandGridView extends GridView {
    public boolean mIsExpanding = false;
    public OnStartDragListener mOnStartDragListener;
    private boolean mIsMove;
    /**
     * The 1500 ms default is replaced in the constructor by twice the system long-press timeout,
     * so a drag needs a longer hold than an ordinary long press.
     */
    private int mLongPressTimeout = 1500;
    private int mDeviceId = 0;
    private float mLastX;
    private float mLastY;
    private int mTouchSlop;

    private Runnable mStartDragRunnable;

    public ExpandGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.getTouchSlop();
        mLongPressTimeout = ViewConfiguration.getLongPressTimeout() * 2;
        mStartDragRunnable = new Runnable() {
            public void run() {
                // Uses the point recorded on the down event; pointToPosition returns -1 when that
                // point hits no item, and then no callback is made.
                int position = ExpandGridView.this.pointToPosition((int) mLastX, (int) mLastY);
                if ((mOnStartDragListener != null) && (position > -1)) {
                    // Converts the adapter position to a child index, for example position 12 with
                    // first visible 8 gives child 3.
                    View itemView = ExpandGridView.this.getChildAt(position - ExpandGridView.this.getFirstVisiblePosition());
                    mOnStartDragListener.onStartDrag(position, itemView);
                }
            }
        };
    }

    public void setOnStartDragListener(OnStartDragListener listener) {
        this.mOnStartDragListener = listener;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When expanding, the parent's spec is used unchanged. Otherwise a very large AT_MOST
        // height lets the grid measure to the full height of its rows.
        if (this.mIsExpanding)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        else
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST));
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setExpanding(boolean isExpanding) {
        this.mIsExpanding = isExpanding;
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        // The device id of the latest event is stored so that others can read it through
        // getDeviceId.
        mDeviceId = event.getDeviceId();
        onStartDragEvent(event);
        return super.dispatchTouchEvent(event);
    }

    public void onStartDragEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Lifting or cancelling before the timeout removes the pending drag start, so a
                // short tap never starts a drag.
                removeCallbacks(mStartDragRunnable);
                break;
            case MotionEvent.ACTION_DOWN:
                mLastX = x;
                mLastY = y;
                mIsMove = false;
                // In select mode no drag timer is posted at all.
                if (!TimeLineUtils.getSelectMode())
                    postDelayed(mStartDragRunnable, mLongPressTimeout);
                break;
            case MotionEvent.ACTION_MOVE:
                // The distance is measured from the down point, not from the previous move.
                // mIsMove makes the cancel happen once per gesture, and later moves are ignored
                // until the next down.
                if (!mIsMove && (Math.abs(mLastX - event.getX()) > mTouchSlop ||
                        Math.abs(mLastY - event.getY()) > mTouchSlop)) {
                    mIsMove = true;
                    removeCallbacks(mStartDragRunnable);
                }
                break;
            default:
                break;
        }
    }

    public int getDeviceId() {
        return mDeviceId;
    }

    public interface OnStartDragListener {
        void onStartDrag(int position, View itemView);
    }
}
