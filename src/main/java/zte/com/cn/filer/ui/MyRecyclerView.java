/*
 * Recycler view that adds two touch behaviors on top of normal scrolling: a delayed long press
 * that reports the item under the finger to an OnStartDragListener, and sliding selection through
 * SlidingSelectionUtils while select mode is on. dispatchTouchEvent passes every event to the drag
 * timer in onStartDragEvent first. In select mode it then offers the event to the selector, and
 * hands it to the parent when the selector does not consume it. It also keeps the device id of the
 * latest event.
 */
package zte.com.cn.filer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.talletia.mifavor.androidx.widget.RecyclerView;

import zte.com.cn.filer.R;
import zte.com.cn.filer.utils.SlidingSelectionUtils;

public class MyRecyclerView extends RecyclerView {

    private boolean mIsSelectMode = false;
    private SlidingSelectionUtils mSlidingSelectionUtils;
    private float mLastX;
    private float mLastY;
    private int mTouchSlop;
    /**
     * Used only by the one-argument constructor; the attribute constructor replaces it with twice
     * the system long-press timeout, so a 400 ms system value gives 800 ms.
     */
    private int mLongPressTimeout = 1500;
    /**
     * Set once the current gesture moves past the touch slop, cleared on each down, and returned
     * by isCancelLongPress.
     */
    private boolean mIsMove;
    /**
     * Device id of the last dispatched event, returned by getDeviceId.
     */
    private int mDeviceId = 0;

    public OnStartDragListener mOnStartDragListener;

    public void setOnStartDragListener(OnStartDragListener listener) {
        mOnStartDragListener = listener;
    }


    public interface OnStartDragListener {
        void onStartDrag(int position, View childView);
    }

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The selector gets this view and the bottom bar height in pixels.
        mSlidingSelectionUtils = new SlidingSelectionUtils(this,
                getResources().getDimensionPixelSize(R.dimen.bottom_bar_height));
        mTouchSlop = ViewConfiguration.getTouchSlop();
        mLongPressTimeout = ViewConfiguration.getLongPressTimeout() * 2;
        // Runs after the timeout. It looks up the child under the down position, not under the
        // current finger position, and reports it only when that child maps to an adapter
        // position.
        mStartDragRunnable = new Runnable() {
            @Override
            public void run() {
                View childView = findChildViewUnder(mLastX, mLastY);
                int position = pointToPosition(childView
                );
                // A position of -1 means no child lies under the down point, so no drag is
                // reported.
                if (mOnStartDragListener != null && position > -1) {
                    mOnStartDragListener.onStartDrag(position, childView);
                }
            }
        };
    }

    public SlidingSelectionUtils getSlidingSelectionUtils() {
        return mSlidingSelectionUtils;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        mDeviceId = e.getDeviceId();
        // The drag timer sees every event before any consumer, so it is still scheduled or
        // cancelled even when the selector takes the event.
        onStartDragEvent(e);
        if (mIsSelectMode) {
            // When the selector consumes an event, the parent never receives it, so that event
            // causes no item click or scroll.
            if (mSlidingSelectionUtils.handleTouch(e)) {
                return true;
            } else {
                return super.dispatchTouchEvent(e);
            }
        } else {
            return super.dispatchTouchEvent(e);
        }
    }

    public void setSelectMode(boolean isSelectMode) {
        mIsSelectMode = isSelectMode;
        // Every mode change also resets the selector's sliding state.
        mSlidingSelectionUtils.initStartSliding();
    }

    public void setViewStyle(boolean isRelatedRecent, boolean isCategory) {
        mSlidingSelectionUtils.initViewStyle(isRelatedRecent, isCategory);
    }


    private Runnable mStartDragRunnable;


    /**
     * Starts the long-press drag timer on down and cancels it on up or on movement beyond the touch slop.
     */
    public void onStartDragEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = x;
                mLastY = y;
                mIsMove = false;
                // No drag is scheduled in select mode, so a long-press drag can start only from
                // normal mode.
                if (!mIsSelectMode) {
                    postDelayed(mStartDragRunnable, mLongPressTimeout);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsMove) {
                    // Distance is measured from the down point, so small moves add up; with a slop
                    // of 8 px, a 9 px shift on either axis cancels the timer for the rest of the
                    // gesture.
                    if (Math.abs(mLastX - event.getX()) > mTouchSlop ||
                            Math.abs(mLastY - event.getY()) > mTouchSlop) {
                        mIsMove = true;
                        removeCallbacks(mStartDragRunnable);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling before the timeout ends the gesture without a drag.
                removeCallbacks(mStartDragRunnable);
                break;
            default:
                break;
        }
    }

    public int getDeviceId() {
        return mDeviceId;
    }

    /**
     * True once the current gesture has moved past the touch slop.
     */
    public boolean isCancelLongPress() {
        return mIsMove;
    }

    /**
     * Maps a child view to its adapter position, or to -1 when the view is null.
     */
    private int pointToPosition(View v) {
        if (v != null) {
            return getChildViewHolder(v).getAdapterPosition();
        }
        return -1;
    }
}
