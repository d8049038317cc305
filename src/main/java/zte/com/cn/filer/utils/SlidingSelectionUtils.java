/*
 * Implements drag-to-select over a RecyclerView laid out by a GridLayoutManager: once a touch
 * starts on an item's check area, every item between that anchor and the finger is set to one
 * target state, and items the drag leaves are returned to their state from when the drag began.
 * The host feeds every MotionEvent to handleTouch and supplies selection state, item paths and
 * redraws through OnSlidingSelectionListener. When the finger nears the top or bottom edge, a
 * runnable reposted every 10 ms scrolls the list and widens the range to the newly visible items.
 * ACTION_UP or ACTION_CANCEL ends the gesture through clearData.
 */
package zte.com.cn.filer.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.CheckBox;

import androidx.recyclerview.widget.GridLayoutManager;

import com.talletia.mifavor.androidx.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.R;

public class SlidingSelectionUtils {
    private static final int INVALID_INDEX = -1;
    /**
     * Paths that were selected when the drag began; items outside the dragged range are restored
     * from this snapshot.
     */
    private final List<String> originalSelections = new ArrayList<>();
    private int mScrollH;
    private boolean isScrolling;
    private RecyclerView mListView;
    /**
     * Adapter position where the drag started; INVALID_INDEX means no drag is in progress.
     */
    private int touchStartIndex = INVALID_INDEX;
    /**
     * State applied to every item in the range, the opposite of the anchor item's state at the
     * start.
     */
    private boolean targetChecked = false;
    /**
     * Display density truncated to an int, so 2.75 becomes 2; it scales the check-area margin.
     */
    private int mDensity = 3;
    private boolean mIsGrid = false;
    private int mDownX = 0;
    private int mDownY = 0;
    private int mTouchSlop;
    private boolean mIsGridCheckBox = false;
    private OnSlidingSelectionListener mOnSlidingSelectionListener;
    private int mBottomBarHeight;
    private int screenHeight;
    private boolean mIsStartSliding = false;

    public SlidingSelectionUtils(RecyclerView recyclerView, int bottomBarHeight) {
        mListView = recyclerView;
        mBottomBarHeight = bottomBarHeight;
        try {
            // If any call in this block throws IllegalStateException, the fields not yet assigned
            // keep their defaults: density 3, screen height 0 and touch slop 0.
            mDensity = (int) FileMgrAppImpl.getApplication().getAndroidContext().getResources().getDisplayMetrics().density;
            DisplayMetrics realSize = new DisplayMetrics();
            ((WindowManager) FileMgrAppImpl.getApplication().getAndroidContext().getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getRealMetrics(realSize);
            screenHeight = realSize.heightPixels;

            final ViewConfiguration configuration = ViewConfiguration.get(FileMgrAppImpl.getApplication().getAndroidContext());
            mTouchSlop = configuration.getScaledTouchSlop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    public void setOnSlidingSelectionListener(OnSlidingSelectionListener listener) {
        mOnSlidingSelectionListener = listener;
    }

    private void initData() {
        clearData();

        initOriginalSelections();
    }

    public void clearData() {
        mListView.removeCallbacks(scrollRunnable);
        stopScroll = true;
        isScrolling = false;
        touchStartIndex = INVALID_INDEX;
        originalSelections.clear();
    }

    /**
     * Calls the listener only when the state actually differs and returns whether it did, so
     * handleMove can call updateView once for the whole pass.
     */
    private boolean setItem(int pos, boolean value) {
        boolean changed = false;
        if (value != mOnSlidingSelectionListener.getSelectState(pos)) {
            changed = true;
            if (value) {
                mOnSlidingSelectionListener.addSelectState(pos);
            } else {
                mOnSlidingSelectionListener.removeSelectState(pos);
            }
            updateCheckBox(pos, value);
        }
        return changed;
    }

    private void updateCheckBox(int idxStart, boolean value) {
        // The child index is the position minus the first visible position; for an item off screen
        // getChildAt returns null, so only the listener's state changes and the row shows it when
        // rebound.
        View view = mListView.getChildAt(idxStart - findFirstVisibleItemPosition());
        updateCheckBox(view, value);
    }

    private void updateCheckBox(View view, boolean checked) {
        // Grid style uses an image view whose selected state shows the mark, plus a background
        // view shown only when checked; list style uses a CheckBox that is set only when it
        // differs.
        if (mIsGridCheckBox) {
            if (view != null) {
                View rowCheckBg = view.findViewById(R.id.row_check);
                View rowCheck = view.findViewById(R.id.file_list_row_check_imageview);
                rowCheck.setVisibility(View.VISIBLE);
                rowCheck.setSelected(checked);
                if (checked) {
                    rowCheckBg.setVisibility(View.VISIBLE);
                } else {
                    rowCheckBg.setVisibility(View.GONE);
                }
            }
        } else {
            if (view != null) {
                CheckBox rowCheckBox = view.findViewById(R.id.checkbox_file_list_row_check);
                if (rowCheckBox != null && rowCheckBox.isChecked() != checked) {
                    rowCheckBox.setChecked(checked);
                }
            }
        }
    }

    private void handleMove(int idxStart, int idxEnd) {
        boolean changed = false;
        int idxAll = mListView.getLayoutManager().getItemCount();
        // Walks every item, not only the range, so shrinking the drag restores the items it drops:
        // with anchor 5 and the finger moving back from 8 to 6, items 5 and 6 get the target state
        // and 7 and 8 are restored from the snapshot by path. Items with a null path are left
        // alone.
        for (int idxCurr = 0; idxCurr < idxAll; idxCurr++) {
            if (idxStart <= idxCurr && idxCurr <= idxEnd) {
                changed |= setItem(idxCurr, targetChecked);
            } else {
                if (mOnSlidingSelectionListener.getPath(idxCurr) != null) {
                    boolean currChecked = originalSelections.contains(mOnSlidingSelectionListener.getPath(idxCurr));
                    changed |= setItem(idxCurr, currChecked);
                }
            }
        }
        if (changed) {
            mOnSlidingSelectionListener.updateView();
        }
    }

    private int pointToPosition(int x, int y) {
        View child = mListView.findChildViewUnder(x, y);
        int pos = INVALID_INDEX;
        if (child != null) {
            pos = mListView.getChildViewHolder(child).getAdapterPosition();
        }
        return pos;
    }

    public boolean handleTouch(MotionEvent event) {
        // Sliding is armed only by a down event while the listener reports selection mode; until
        // then every event returns false so the list handles it as usual.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mOnSlidingSelectionListener.getSelectedMode()) {
                mIsStartSliding = true;
            }
        }

        if (!mIsStartSliding) {
            return false;
        }

        int currX = (int) event.getX();
        int currY = (int) event.getY();

        int pos = pointToPosition(currX, currY);
        boolean didStartSelect = touchStartIndex != INVALID_INDEX;
        View touchChild = null;
        // A position of -1 under the finger gives a negative index and leaves touchChild null.
        if ((pos - findFirstVisibleItemPosition()) >= 0) {
            touchChild = mListView.getChildAt(pos - findFirstVisibleItemPosition());
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = currX;
            mDownY = currY;
            boolean isDownTouchCheckBox = touchChild != null ? isTouchCheckBox(touchChild, (int) event.getRawX(), (int) event.getRawY()) : false;
            // In list mode the drag starts at once if the down lands on the check area; grid mode
            // waits for a horizontal move.
            if (!mIsGrid) {
                handleActionDown(pos, isDownTouchCheckBox, touchChild);
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (touchStartIndex != INVALID_INDEX) {
                // While auto-scrolling, the runnable drives the range, so handleMove runs here
                // only when the finger is away from the edges.
                boolean stopScroll = handleScrollScreen(event);
                if (!stopScroll) {
                    if (pos >= 0) {
                        handleMove(Math.min(touchStartIndex, pos), Math.max(touchStartIndex, pos));
                    }
                }
            } else if (mIsGrid) {
                int offsetX = Math.abs(currX - mDownX);
                int offsetY = Math.abs(currY - mDownY);
                // A grid drag starts only once the horizontal distance from the down point exceeds
                // the touch slop and is at least the vertical distance, which leaves vertical
                // swipes to scroll the grid; the start is treated as a check-area touch wherever
                // the finger is.
                if (Math.abs(currX - mDownX) > mTouchSlop && offsetY <= offsetX) {
                    handleActionDown(pos, true, touchChild);
                    if (touchChild != null) {
                        touchChild.clearAnimation();
                    }
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            clearData();
            mIsStartSliding = false;
        }
        // True when a drag was active before or after this event, telling the caller to consume
        // it.
        return didStartSelect | touchStartIndex != INVALID_INDEX;
    }

    private void handleActionDown(int pos, boolean isDownTouchCheckBox, View v) {
        if (isDownTouchCheckBox) {
            touchDownCheckBoxFirstTime(pos, v);
        }
    }

    private boolean stopScroll;
    /**
     * Only the first call posts the runnable; later calls just change the step, so at most one
     * scroll chain runs at a time.
     */
    private void startScrolling(int h) {
        mScrollH = h;
        stopScroll = false;
        if (!isScrolling) {
            isScrolling = true;
            postScroll();
        }
    }

    private void postScroll() {
        mListView.postDelayed(scrollRunnable, 10);
    }

    /**
     * Each run, while stopScroll is false, scrolls by mScrollH pixels, widens the range to the
     * first visible item when scrolling up or the last when scrolling down, and reposts itself;
     * once stopScroll is set it ends and clears both flags so a later startScrolling can post
     * again.
     */
    private final Runnable scrollRunnable = () -> {
        if (stopScroll) {
            stopScroll = false;
            isScrolling = false;
        } else {
            mListView.scrollBy(0, mScrollH);
            int pos;
            if (mScrollH < 0) {
                pos = findFirstVisibleItemPosition();
            } else {
                pos = findLastVisibleItemPosition();
            }
            handleMove(Math.min(touchStartIndex, pos), Math.max(touchStartIndex, pos));
            postScroll();
        }
    };

    private boolean handleScrollScreen(MotionEvent event) {
        int y = (int) event.getY();
        boolean toScroll = true;

        // Edge zones are 30 px: for a 1000 px list with a 150 px bottom bar, y below 30 scrolls up
        // 10 px per step and y above 820 scrolls down; a list that cannot scroll further that way
        // stops instead.
        if (y < 30) {
            if (mListView.canScrollVertically(-1)) {
                startScrolling(-10);
            } else {
                stopScroll = true;
            }
        } else if (mListView.getHeight() - y < mBottomBarHeight + 30) {
            if (mListView.canScrollVertically(1)) {
                startScrolling(10);
            } else {
                stopScroll = true;
            }
        } else {
            // Between the zones, a finger within 30 px of the physical screen bottom asks the
            // listener to expand; this returns true without starting a scroll, so the range is not
            // updated on that event.
            int topSpace = screenHeight - (int) event.getRawY();
            if (topSpace < 30) {
                if (mOnSlidingSelectionListener != null) {
                    mOnSlidingSelectionListener.setExpanded();
                }
            } else {
                stopScroll = true;
                toScroll = false;
            }
        }
        return toScroll;
    }

    public void touchDownCheckBoxFirstTime(int pos, View v) {
        // Resets any previous drag and snapshots the selection before the anchor item changes, so
        // the snapshot holds that item's state from before the drag.
        initData();
        targetChecked = !mOnSlidingSelectionListener.getSelectState(pos);
        if (targetChecked) {
            mOnSlidingSelectionListener.addSelectState(pos);
        } else {
            mOnSlidingSelectionListener.removeSelectState(pos);
        }
        updateCheckBox(v, targetChecked);
        touchStartIndex = pos;
        mOnSlidingSelectionListener.updateView();
    }

    private void initOriginalSelections() {
        originalSelections.clear();
        originalSelections.addAll(mOnSlidingSelectionListener.getSelectedItem());
    }

    private boolean isTouchCheckBox(View v, int rawX, int rawY) {
        View view1;
        if (mIsGridCheckBox) {
            view1 = v.findViewById(R.id.file_list_row_check_imageview);
        } else {
            view1 = v.findViewById(R.id.checkbox_file_list_row_check);
        }
        boolean touchCheckBox = false;
        if (view1 != null) {
            // The hit area is the check view grown by 16 times the density in pixels on each side;
            // with density 3 and a 60 px wide view at screen x 900, touches from x 852 to 1008
            // count.
            int offset = 16 * mDensity;
            int[] location = new int[2];
            view1.getLocationOnScreen(location);
            int left = location[0] - offset;
            int top = location[1] - offset;
            int right = left + view1.getWidth();
            int bottom = top + view1.getHeight() + 2 * offset;
            if (rawY >= top && rawY <= bottom && rawX >= left && rawX <= right + 2 * offset) {
                touchCheckBox = true;
            }
        }
        return touchCheckBox;
    }

    private int findFirstVisibleItemPosition() {
        // The cast requires a GridLayoutManager; any other layout manager throws
        // ClassCastException here.
        return ((GridLayoutManager) mListView.getLayoutManager()).findFirstVisibleItemPosition();
    }

    private int findLastVisibleItemPosition() {
        return ((GridLayoutManager) mListView.getLayoutManager()).findLastVisibleItemPosition();
    }

    public void initViewStyle(boolean isGrid, boolean isGridCheckBox) {
        mIsGrid = isGrid;
        mIsGridCheckBox = isGridCheckBox;
    }

    public void initStartSliding() {
        // Disarms sliding so that later events are ignored until the next down event in selection
        // mode.
        mIsStartSliding = false;
    }

    public interface OnSlidingSelectionListener {
        boolean getSelectState(int pos);

        void addSelectState(int pos);

        void removeSelectState(int pos);

        void updateView();

        boolean getSelectedMode();
        /**
         * Paths of the currently selected items, compared against getPath results when unselected
         * items are restored.
         */
        ArrayList<String> getSelectedItem();

        void setExpanded();

        String getPath(int pos);
    }

}
