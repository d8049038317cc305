/*
 * Turns finger drags on a grid RecyclerView into range selection, while vertical drags scroll the
 * list and short taps toggle one item. The touch listener set up in the constructor sorts each
 * gesture using the down and move distances, compared with the touch slop and the long-press
 * timeout. A horizontal drag that starts on one item enters multi-select mode. From then on, each
 * new item under the finger sets the range between the anchor item and the current item to the
 * opposite of the anchor's original state. Near the top or bottom edge, a Handler-posted runnable
 * keeps scrolling and extends the range. Selection state lives in the listener. mEverySelectList
 * keeps a copy of it, taken at every touch up, and restores items that leave the dragged range.
 */
package zte.com.cn.filer.utils;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.GridLayoutManager;

import com.talletia.mifavor.androidx.widget.RecyclerView;

import java.util.ArrayList;

public class GridSlidingSelectionUtils {
    private int mFirstTouchDownX;
    private int mFirstTouchDownY;
    private int mFirstTouchMoveX;
    private int mFirstTouchMoveY;
    private int mTouchSlop;
    private int mDeltaX;
    private int mDeltaY;
    private long mLastDownEventTime;
    private long mDeltaTime;
    private int mMinTouchPos;
    private int mMaxTouchPos;
    private int mRawX;
    private int mRawY;
    private int mX;
    private int mY;
    private OnGridSlidingSelectionListener mOnGridSlidingSelectionListener;
    private RecyclerView mGridView;
    private boolean isDownScroll = false;
    private boolean isUpScroll = false;
    /**
     * Pixels passed to scrollBy on each auto-scroll tick; negative scrolls up. It is set again to
     * -10 or 10 on every touch event over an item.
     */
    private int mScrollHeight = -10;
    private boolean mIsEnterTouchDown = false;
    private int mFirstTouchDownPos = -1;
    private int mFirstTouchMovePos = -1;
    /**
     * Selection state of the anchor item when the gesture began: true means the drag deselects,
     * false means it selects.
     */
    private boolean mFirstPosState = false;
    /**
     * Last adapter position handled in this gesture, or -1 when none. It skips repeated work on
     * the same item and decides the early exit for touches outside items.
     */
    private int lastPosition = -1;
    private boolean mIsSetFirstPos = false;
    private int mCurrentPos = -1;
    /**
     * Set by every touch event over an item and cleared by each runnable tick, so the runnable
     * uses mCurrentPos only when a fresh event arrived since the last tick.
     */
    private boolean mEntryTouch = false;
    /**
     * Position the runnable last applied, so the range is not recomputed on every 10 ms tick while
     * the finger stays on one item.
     */
    private int mRunableLastPos = -1;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the object must
     * be built on a thread that has one.
     */
    private Handler mHandler = new Handler();
    private boolean mIsScroll = false;
    private boolean mIsMoveMulti = false;
    private boolean mIsClickSingle = false;

    /**
     * Copy of selected positions, stored as decimal strings and refreshed at every touch up or
     * cancel; contains() is a linear search.
     */
    private ArrayList<String> mEverySelectList;

    public GridSlidingSelectionUtils(RecyclerView gridView) {
        mGridView = gridView;
        mEverySelectList = new ArrayList<>();
        if (null != mGridView) {
            // Field initializers run before the constructor body, so mTouchListener is already
            // non-null here.
            mGridView.setOnTouchListener(this.mTouchListener);
            // Density-scaled distance in pixels that a finger must move before the motion counts
            // as a drag.
            mTouchSlop = ViewConfiguration.get(mGridView.getContext()).getScaledTouchSlop();
        }
    }

    /**
     * Clears the scroll classification so that later moves in the same gesture can be classified
     * again.
     */
    public void setScrollState() {
        mIsScroll = false;
    }

    public void setOnGridSlidingSelectionListener(
            OnGridSlidingSelectionListener onGridSlidingSelectionListener) {
        mOnGridSlidingSelectionListener = onGridSlidingSelectionListener;
    }

    View.OnTouchListener mTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mOnGridSlidingSelectionListener == null) {
                return false;
            }

            if (!mOnGridSlidingSelectionListener.getSelectedMode()) {
                return false;
            }

            int action = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();
            mRawX = (int) event.getRawX();
            mRawY = (int) event.getRawY();
            // -1 when no child lies under the point; otherwise the adapter position of that
            // child's holder.
            int position = pointToPosition((int) event.getX(), (int) event.getY());

            // Not over an item and nothing dragged yet, so the event goes to the RecyclerView
            // unchanged.
            if (position < 0 && lastPosition < 0) {
                return false;
            } else if (position < 0 && lastPosition >= 0 && action != MotionEvent.ACTION_UP
                    && action != MotionEvent.ACTION_CANCEL) {
                // Finger is past the last item: select it when touching the empty area to its right
                int lastVisibleStartPosition = ((GridLayoutManager) (mGridView.getLayoutManager())).findLastVisibleItemPosition();

                // Acts only when the last visible adapter position equals the last child index;
                // that value is then also used as a child index.
                if (lastVisibleStartPosition == mGridView.getChildCount() - 1) {
                    int[] location = new int[2];
                    if (mGridView.getChildAt(lastVisibleStartPosition) == null) {
                        return true;
                    }
                    mGridView.getChildAt(lastVisibleStartPosition).getLocationOnScreen(location);

                    View view = mGridView.getChildAt(lastVisibleStartPosition);
                    int left = location[0];
                    int top = location[1];
                    int right = left + view.getMeasuredWidth();
                    int bottom = top + view.getMeasuredHeight();

                    // Raw screen coordinates are compared with the child's on-screen box, so only
                    // touches to the right of the last item and below its top select it.
                    if (mRawX > right && mRawX <= mGridView.getWidth() && mRawY >= top) {
                        if (lastPosition != lastVisibleStartPosition) {
                            selectAndunselect(lastVisibleStartPosition);
                            lastPosition = lastVisibleStartPosition;
                        }
                    }
                }

                // The event is consumed even when nothing was selected, which keeps the list from
                // scrolling during a drag past the last item.
                return true;
            } else {

                mCurrentPos = position;
                mEntryTouch = true;
                mY = y;
                mX = x;

                // Auto-scroll when the finger is near the top or bottom edge
                isUpScroll = (mGridView.canScrollVertically(-1)
                        && y < ((int) (mGridView.getChildAt(0).getHeight() / 1.5)));

                // Position is non-negative here, so at least one child exists and getChildAt(0) is
                // not null. The edge zone is the first child's height divided by 1.5; for example,
                // 300 px gives 200 px.
                isDownScroll = (mGridView.canScrollVertically(1)
                        && (Math.abs(mGridView.getHeight() - y) <=
                        (int) (mGridView.getChildAt(0).getHeight() / 1.5)));
                // Any case that is not an upward scroll uses +10, but the runnable is only started
                // while one of the edge flags is set.
                if (isUpScroll) {
                    mScrollHeight = -10;
                } else {
                    mScrollHeight = 10;
                }

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // A new gesture resets lastPosition, so the first move is always
                        // processed.
                        lastPosition = -1;
                        mFirstTouchDownX = x;
                        mFirstTouchDownY = y;
                        mFirstTouchDownPos = position;

                        mLastDownEventTime = event.getEventTime();
                        mIsEnterTouchDown = true;


                        // The anchor's current state decides whether this gesture selects or
                        // deselects.
                        if (mOnGridSlidingSelectionListener.getSelectState(mFirstTouchDownPos)) {
                            mFirstPosState = true;
                        } else {
                            mFirstPosState = false;
                        }
                        // Returning false lets the RecyclerView also receive the down event, so a
                        // scroll or fling can still start from it.
                        return false;

                    case MotionEvent.ACTION_MOVE:
                        // Until the gesture is classified, each move measures its distance from
                        // the down point and becomes the new anchor candidate; after that these
                        // values stay fixed.
                        if (!mIsMoveMulti && !mIsScroll) {

                            mFirstTouchMoveX = x;
                            mFirstTouchMoveY = y;
                            mDeltaTime = event.getEventTime() - mLastDownEventTime;
                            mDeltaX = Math.abs(mFirstTouchMoveX - mFirstTouchDownX);
                            mDeltaY = Math.abs(mFirstTouchMoveY - mFirstTouchDownY);

                            mFirstTouchMovePos = position;
                            mMinTouchPos = mFirstTouchMovePos;
                            mMaxTouchPos = mFirstTouchMovePos;
                        }


                        // Reached when no down was recorded, for example after a scroll reset. The
                        // current move then becomes the anchor, with zero distances and zero
                        // elapsed time.
                        if (!mIsEnterTouchDown) {

                            mFirstTouchDownX = mFirstTouchMoveX;
                            mFirstTouchDownY = mFirstTouchMoveY;
                            mFirstTouchDownPos = mFirstTouchMovePos;
                            mDeltaTime = 0;
                            mDeltaX = 0;
                            mDeltaY = 0;
                            mIsEnterTouchDown = true;


                            if (mOnGridSlidingSelectionListener.getSelectState(mFirstTouchDownPos)) {
                                mFirstPosState = true;
                            } else {
                                mFirstPosState = false;
                            }
                        }

                        // Classification only happens within the long-press timeout of the down
                        // event; after that the gesture keeps whatever mode it has.
                        if (mDeltaTime < ViewConfiguration.getLongPressTimeout()) {

                            // Horizontal drag starting on the same item enters multi-selection
                            if ((mFirstTouchDownPos == mFirstTouchMovePos)) {
                                if (!mIsMoveMulti) {
                                    // Example: slop 24, dx 30, dy 10 enters multi-select. Equal dx
                                    // and dy also qualify.
                                    if ((mDeltaX > mTouchSlop) && (mDeltaY <= mDeltaX)) {
                                        mIsMoveMulti = true;
                                    }
                                }

                            }


                            // Vertical drag is treated as a normal scroll
                            if (!mIsMoveMulti) {
                                if (!mIsScroll) {

                                    // Requires a strictly larger vertical distance. With dx equal
                                    // to dy on different items, neither mode is entered.
                                    if ((mDeltaY > mTouchSlop) && (mDeltaX < mDeltaY)) {

                                        mIsScroll = true;
                                    }
                                }
                            }
                        }

                        // A scroll drops all drag state and returns false so the RecyclerView
                        // scrolls. mIsScroll stays set until up, cancel or setScrollState.
                        if (mIsScroll) {
                            mIsEnterTouchDown = false;
                            lastPosition = -1;
                            mMaxTouchPos = -1;
                            mMinTouchPos = -1;
                            mIsMoveMulti = false;
                            mIsClickSingle = false;
                            mDeltaX = 0;
                            mDeltaY = 0;
                            return false;
                        } else {
                            if (mIsMoveMulti && (isUpScroll || isDownScroll)) {
                                // Posts only once. The runnable re-posts itself every 10 ms, and
                                // leaving the edge zone removes it.
                                if (!mHandler.hasCallbacks(runnable)) {
                                    mHandler.postDelayed(runnable, 200);
                                }
                            } else {
                                if (null != mHandler) {
                                    mHandler.removeCallbacks(runnable);
                                }
                            }


                            // While the finger stays on the same item, only the first visit to the
                            // anchor toggles it once; later moves there change nothing.
                            if (mIsMoveMulti && lastPosition == position) {
                                if (!mIsSetFirstPos) {
                                    if (lastPosition == mFirstTouchMovePos) {
                                        mIsSetFirstPos = true;
                                        if (mFirstPosState) {
                                            if (mOnGridSlidingSelectionListener.getSelectState(mFirstTouchMovePos)) {
                                                mOnGridSlidingSelectionListener.removeSelectState(mFirstTouchMovePos);
                                            }
                                        } else {
                                            if (!mOnGridSlidingSelectionListener.getSelectState(mFirstTouchMovePos)) {
                                                mOnGridSlidingSelectionListener.addSelectState(mFirstTouchMovePos);
                                            }
                                        }
                                        mOnGridSlidingSelectionListener.updateView();
                                    }
                                }
                                return true;
                            } else if (mIsMoveMulti && !isUpScroll && !isDownScroll) {
                                selectAndunselect(position);
                            }
                            lastPosition = position;

                            mOnGridSlidingSelectionListener.updateView();
                            return true;
                        }

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Time since the last down event; together with the slop test it separates
                        // a tap from a long press.
                        mDeltaTime = event.getEventTime() - mLastDownEventTime;
                        // A tap is a gesture that was neither scroll nor multi-select, stayed
                        // within the slop on both axes and ended within the long-press timeout.
                        if (action == MotionEvent.ACTION_UP && !mIsScroll && !mIsMoveMulti && !mIsClickSingle) {
                            if ((mDeltaX <= mTouchSlop) && (mDeltaY <= mTouchSlop)) {
                                if ((mDeltaTime <= ViewConfiguration.getLongPressTimeout())) {
                                    mIsClickSingle = true;
                                }
                            }
                        }

                        // Refreshes the copy from the listener for every index before the tap
                        // toggle, so a cleared item is removed and a newly set one is added. The
                        // cost grows with count times list size.
                        for (int i = 0; i < mOnGridSlidingSelectionListener.getCount(); i++) {
                            String num = Integer.toString(i);
                            if (mOnGridSlidingSelectionListener.getSelectState(i)) {
                                if (!mEverySelectList.contains(num)) {
                                    mEverySelectList.add(num);
                                }
                            } else {
                                if (mEverySelectList.contains(num)) {
                                    mEverySelectList.remove(num);
                                }
                            }

                        }

                        // The tapped item is set to the opposite of the anchor's recorded state,
                        // and the copy is updated by hand because it was refreshed just before.
                        if (mIsClickSingle && position >= 0) {
                            if (mFirstPosState) {
                                mOnGridSlidingSelectionListener.removeSelectState(position);
                                String s = Integer.toString(position);
                                if (mEverySelectList.contains(s)) {
                                    mEverySelectList.remove(s);
                                }
                            } else {
                                mOnGridSlidingSelectionListener.addSelectState(position);
                                String s = Integer.toString(position);
                                if (!mEverySelectList.contains(s)) {
                                    mEverySelectList.add(s);
                                }
                            }
                        }


                        // Resets all gesture state so the next down starts from a clean anchor
                        // with no mode set.
                        mFirstPosState = false;
                        mFirstTouchMovePos = -1;
                        mFirstTouchDownPos = -1;
                        mIsEnterTouchDown = false;
                        lastPosition = -1;
                        mMaxTouchPos = -1;
                        mMinTouchPos = -1;
                        mIsMoveMulti = false;
                        mIsClickSingle = false;
                        mIsScroll = false;
                        mIsSetFirstPos = false;
                        mDeltaX = 0;
                        mDeltaY = 0;
                        mRunableLastPos = -1;


                        // Stops any running auto-scroll loop when the finger lifts or the gesture
                        // is cancelled.
                        if (null != mHandler) {
                            mHandler.removeCallbacks(runnable);
                        }
                        mOnGridSlidingSelectionListener.updateView();
                        break;
                    default:
                        break;
                }
                return true;
            }
        }
    };

    /**
     * One auto-scroll tick: it works out the item under the finger, applies the range, scrolls and
     * schedules the next tick.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            int position;
            // Without a fresh event, the stored point is tested again because the content has
            // moved under a still finger.
            if (!(mCurrentPos != -1 && mEntryTouch)) {
                position = pointToPosition(mX, mY);
                // Over a gap, this falls back to the extreme position reached in the scroll
                // direction, using the lowest when moving up and the highest when moving down.
                if (position < 0 && isUpScroll) {
                    position = mMinTouchPos;
                }

                if (position < 0 && isDownScroll) {
                    position = mMaxTouchPos;
                }

                int lastVisibleStartPosition = ((GridLayoutManager) (mGridView.getLayoutManager())).findLastVisibleItemPosition();
                // Same right-of-last-item rule as in the touch listener, used only when not
                // scrolling down.
                if (position < 0 && !isDownScroll
                        && mMaxTouchPos < lastVisibleStartPosition
                        && lastVisibleStartPosition == mGridView.getChildCount() - 1) {

                    int[] location = new int[2];
                    mGridView.getChildAt(lastVisibleStartPosition).getLocationOnScreen(location);

                    View view = mGridView.getChildAt(lastVisibleStartPosition);
                    int left = location[0];
                    int top = location[1];
                    int right = left + view.getMeasuredWidth();

                    if (mRawX > right && mRawX <= mGridView.getWidth() && mRawY >= top) {
                        if (lastPosition != lastVisibleStartPosition) {
                            position = lastVisibleStartPosition;
                        }
                    }
                }
            } else {
                position = mCurrentPos;
            }

            mEntryTouch = false;

            // The range is applied only when the position changed since the previous tick.
            if (mIsMoveMulti && position >= 0 && mRunableLastPos != position) {
                selectAndunselect(position);
                mRunableLastPos = position;
            }

            // Scrolls, then re-posts itself, so the loop runs until removeCallbacks is called on a
            // move outside the edge zones, an up or a cancel.
            mGridView.scrollBy(0, mScrollHeight);
            mHandler.postDelayed(this, 10);
            lastPosition = position;
            mOnGridSlidingSelectionListener.updateView();
        }
    };

    /**
     * Takes coordinates relative to the RecyclerView and returns an adapter position, or -1 when
     * no child is under the point.
     */
    private int pointToPosition(int x, int y) {
        View childView = mGridView.findChildViewUnder(x, y);
        return childView != null ? mGridView.getChildViewHolder(childView).getAdapterPosition() : -1;
    }

    /**
     * Sets every visible item from the anchor to position, both ends included, to the drag state
     * and restores other visible items from the copy. Example: anchor 5, finger on 9, anchor
     * unselected: items 5 to 9 are selected. Moving back to 7 restores 8 and 9. Items that are not
     * visible are never touched.
     */
    private void selectAndunselect(int position) {
        int min = position, max = mFirstTouchMovePos;
        // Tracks the lowest and highest positions reached, which the runnable uses as fallbacks
        // over gaps.
        if (position < mMinTouchPos) {
            mMinTouchPos = position;
        }

        if (mMaxTouchPos < position) {
            mMaxTouchPos = position;
        }

        if (position > mFirstTouchMovePos) {
            min = mFirstTouchMovePos;
            max = position;
        }

        int firstVisibelPos = ((GridLayoutManager) (mGridView.getLayoutManager())).findFirstVisibleItemPosition();
        int lastVisibleStartPosition = ((GridLayoutManager) (mGridView.getLayoutManager())).findLastVisibleItemPosition();
        for (int j = firstVisibelPos; j <= lastVisibleStartPosition; j++) {

            // Items outside the range return to the state they had at the last touch up.
            if (j < min || j > max) {
                // Outside the dragged range: restore the state saved at the last touch up
                if (mOnGridSlidingSelectionListener.getSelectState(j)
                        && !mEverySelectList.contains(Integer.toString(j))
                ) {
                    mOnGridSlidingSelectionListener.removeSelectState(j);
                }
                if (!mOnGridSlidingSelectionListener.getSelectState(j)
                        && mEverySelectList.contains(Integer.toString(j))) {
                    mOnGridSlidingSelectionListener.addSelectState(j);
                }


            } else if (j >= min && j <= max) {
                if (mFirstPosState) {
                    if (mOnGridSlidingSelectionListener.getSelectState(j)) {
                        mOnGridSlidingSelectionListener.removeSelectState(j);
                    }
                } else {
                    if (!mOnGridSlidingSelectionListener.getSelectState(j)) {
                        mOnGridSlidingSelectionListener.addSelectState(j);
                    }
                }
            }
        }
    }

    /**
     * Empties the copy, so until the next touch up a drag deselects visible items outside its
     * range.
     */
    public void clearData() {
        mEverySelectList.clear();
    }

    /**
     * Keeps the copy in line with a select-all or clear-all done outside a gesture: every index
     * from 0 to getCount()-1, or nothing.
     */
    public void updateData(boolean mIsSelectAll) {
        if (mIsSelectAll) {
            mEverySelectList.clear();
            for (int i = 0; i < mOnGridSlidingSelectionListener.getCount(); i++) {
                mEverySelectList.add(Integer.toString(i));
            }
        } else {
            mEverySelectList.clear();
        }
    }

    /**
     * Callbacks through which the selection, keyed by adapter position, is stored and drawn;
     * updateView follows each batch of changes.
     */
    public interface OnGridSlidingSelectionListener {
        void updateView();

        void addSelectState(int position);

        void removeSelectState(int position);

        boolean getSelectState(int position);

        int getCount();

        /**
         * While false, every touch is handed straight to the RecyclerView.
         */
        boolean getSelectedMode();
    }
}
