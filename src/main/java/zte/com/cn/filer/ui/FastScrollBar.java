/*
 * Implements a vertical fast-scroll thumb that overlays a RecyclerView using a GridLayoutManager.
 * After bindScrollBar, each vertical list scroll works out the total content height and the
 * current offset from a per-item height map. Visible items supply their measured heights; the rest
 * keep a default. The bar is then shown, the thumb is placed in proportion, and a delayed message
 * fades the bar and hides it. Dragging the thumb in onTouchEvent runs the other way: the thumb
 * position becomes a content offset, applied with scrollBy for small moves or a jump to an item
 * for large ones. In the recent view, a date label taken from an externally set list follows the
 * thumb.
 */
package zte.com.cn.filer.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import zte.com.cn.filer.R;
import zte.com.cn.filer.utils.ViewUtils;

public class FastScrollBar extends ConstraintLayout {
    private static final String TAG = "CustomDateScrollBar";
    /**
     * Delay in milliseconds between the last list scroll or thumb release and the start of the
     * fade-out.
     */
    private static final int HIDDEN_SCROLL_MSG_DELAY_TIME = 1200;
    private static final int RECYCLER_VIEW_DELAY_UPDATE_TIME = 500;
    /**
     * Message code handled by mHandler to run the delayed range update 500 ms after a drag ends.
     */
    private static final int RECYCLER_VIEW_DELAY_UPDATE = 6;
    /**
     * Content distance in pixels at or above which a drag jumps to an item position instead of
     * calling scrollBy.
     */
    private static final int SCROLL_BAR_MAX_OFFSET = 1500;
    private static final int HIDDEN_SCROLL_MSG = 1;

    // view types of the bound recycler view
    public static int PIC_ALBUM_VIEW = 1;
    public static int PIC_LIST_VIEW = 2;
    public static int PIC_GRID_VIEW = 3;
    public static int VIDEO_FOLDER_VIEW = 4;
    public static int VIDEO_LIST_VIEW = 5;
    public static int VIDEO_GRID_VIEW = 6;
    public static int PIC_SREENSHOT_VIEW = 7;
    public static int FILE_LIST_VIEW = 8;
    public static int FILE_GRID_VIEW = 9;
    public static int RECENT_VIEW = 10;

    /**
     * Set by casting in bindScrollBar, so the bound RecyclerView must use a GridLayoutManager.
     */
    private GridLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private RecyclerView.OnScrollListener mScrollListener;

    private View mScrollItemLayout;
    private TextView mDateTextView;
    private ImageView mDragButton;

    private Context mContext;
    /**
     * In this class it is compared only with RECENT_VIEW, which turns on the date label and the
     * bottom tab inset.
     */
    private int mViewType = FastScrollBar.FILE_LIST_VIEW;

    /**
     * Pixel height used to seed mHeightMap for items that have not been measured yet;
     * bindScrollBar replaces it when given a positive nextItemHeight.
     */
    private int mDefaultItemHeight = 300;
    private int mItemCount = 0;
    /**
     * Items per row. Height sums count only indices that are multiples of this, so each row adds
     * one item's height.
     */
    private int mSpanCount = 1;
    /**
     * Pixel gap added between consecutive rows in every height sum.
     */
    private int mItemDecoration = 0;
    /**
     * Item index the thumb last mapped to; it also indexes mFastScrollDateIndexList for the label
     * text.
     */
    private int mToPosition = 0;
    /**
     * Inset at the thumb's top and bottom edges where a touch-down does not start a drag.
     */
    private int mPadding;

    AlphaAnimation mHiddenAction;

    /**
     * Set when a list scroll moves the bar. The fade's end listener skips hide() only while this
     * and mIsDrag are both true.
     */
    boolean mIsScroll = false;

    /**
     * Maps adapter position to its last known pixel height. Every position below mItemCount needs
     * an entry, because the sums unbox get(i).
     */
    private Map<Integer, Integer> mHeightMap = new HashMap<Integer, Integer>();
    private boolean mIsHidden = true;
    private boolean mIsShowDate = false;

    /**
     * mViewHeight is this view's height minus the bottom tab, mItemHeight is the thumb height, and
     * mBarHeight = mViewHeight - mItemHeight is the thumb's travel.
     */
    private int mViewHeight, mBarHeight = 0, mItemHeight = 0;
    /**
     * Thumb top offset inside the track, kept between 0 and mBarHeight by clamping and Math.min.
     */
    private float mItemPosition = 0f;

    private boolean mIsDrag = false;

    /**
     * Estimated full content height. Zero keeps show() and the position mappers from doing
     * anything.
     */
    private int mContentTotalHeight = 0;
    private int mCurrentY = 0;
    /**
     * Estimated pixels of content scrolled above the viewport top. Drags compare their target
     * offset against it.
     */
    private int mCurrentScrollPosition = 0;
    private int mBottomTabHeight = 0;
    private int mSum = 0;
    private ArrayList<String> mFastScrollDateIndexList;
    private static final int WRONG_SCROLL_POSITION = -1;
    protected static final int SHOW_SCROLL_DELAY_MSG = 101;

    /**
     * Main-looper handler. The fade message builds a one-to-zero alpha animation and calls hide()
     * when it ends; the update message runs updateRecyclerViewRangeItems.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDDEN_SCROLL_MSG:
                    // A new animation is kept in mHiddenAction each time so onScrollBarMoveStart
                    // can cancel a fade that is running.
                    mHiddenAction = new AlphaAnimation(1.0f, 0);
                    mHiddenAction.setDuration(1200);
                    startAnimation(mHiddenAction);

                    mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (mIsDrag && mIsScroll) {
                                return;
                            }
                            hide();
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    break;
                case RECYCLER_VIEW_DELAY_UPDATE:
                    updateRecyclerViewRangeItems();
                    break;
            }
        }

    };

    public FastScrollBar(Context context) {
        super(context);
        init(context);
    }

    public FastScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FastScrollBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Rebinds the bar. The listener is removed from any previously bound view first, so only one
     * list drives the bar. The view must have an adapter. Item count and span count are read only
     * here, so adapter changes made later are not seen until the bar is bound again.
     */
    public void bindScrollBar(RecyclerView recyclerView, int viewType, int nextItemHeight, int itemDecoration) {
        // Called first so the drag and scroll flags are cleared and any visible thumb is removed
        // before the state is rebuilt.
        hide();
        mHeightMap.clear();
        if (mRecyclerView != null && mScrollListener != null) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
        }
        mRecyclerView = recyclerView;
        mLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

        mScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Horizontal-only callbacks and layout passes with no vertical movement leave the
                // bar alone.
                if (dy == 0) {
                    return;
                }
                updateScrollBarPosition();
            }
        };
        mRecyclerView.addOnScrollListener(mScrollListener);

        mItemDecoration = itemDecoration;
        if (nextItemHeight > 0) {
            mDefaultItemHeight = nextItemHeight;
        }
        mViewType = viewType;

        // Only the recent view shows dates, and it reserves the bottom tab height at the bottom of
        // the track.
        if (mViewType == RECENT_VIEW) {
            mIsShowDate = true;
            mBottomTabHeight = getResources().getDimensionPixelSize(R.dimen.mfvc_bottom_tab_height);
        } else {
            mIsShowDate = false;
            mBottomTabHeight = 0;
        }

        mItemCount = mRecyclerView.getAdapter().getItemCount();
        mSpanCount = mLayoutManager.getSpanCount();

        // Seeds every position, because the height sums unbox each entry and a missing key would
        // fail there.
        for (int i = 0; i < mItemCount; i++) {
            mHeightMap.put(i, mDefaultItemHeight);
        }
    }

    /**
     * Same binding as the four-argument form, but it keeps the current default item height and row
     * decoration.
     */
    public void bindScrollBar(RecyclerView recyclerView, int viewType) {
        hide();
        mHeightMap.clear();
        if (mRecyclerView != null && mScrollListener != null) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
        }
        mRecyclerView = recyclerView;
        mLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        mScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy == 0) {
                    return;
                }
                updateScrollBarPosition();
            }
        };
        mRecyclerView.addOnScrollListener(mScrollListener);

        mViewType = viewType;
        if (mViewType == RECENT_VIEW) {
            mIsShowDate = true;
            mBottomTabHeight = getResources().getDimensionPixelSize(R.dimen.mfvc_bottom_tab_height);
        } else {
            mIsShowDate = false;
            mBottomTabHeight = 0;
        }
        mItemCount = mRecyclerView.getAdapter().getItemCount();
        mSpanCount = mLayoutManager.getSpanCount();

        for (int i = 0; i < mItemCount; i++) {
            mHeightMap.put(i, mDefaultItemHeight);
        }
    }

    /**
     * Inflates the thumb layout into this view, starts it GONE at top margin zero, and reads the
     * padding and thumb-height dimensions that the track math uses.
     */
    private void init(Context context) {
        mContext = context;
        mPadding = mContext.getResources().getDimensionPixelOffset(R.dimen.fast_scroll_bar_padding);
        // A ViewGroup skips drawing by default; this lets the invalidate() calls elsewhere redraw
        // the view.
        setWillNotDraw(false);
        setNestedScrollingEnabled(true);

        View view = LayoutInflater.from(context).inflate(R.layout.fast_scroll_bar_layout, this);
        mScrollItemLayout = view.findViewById(R.id.date_scroll_item);
        mDateTextView = view.findViewById(R.id.scroll_date_text_view);
        mDateTextView.setTypeface(Typeface.create("hyzhengyuan", Typeface.NORMAL));
        mDragButton = view.findViewById(R.id.date_scroll_button);

        ConstraintLayout.LayoutParams itemLp = (ConstraintLayout.LayoutParams) mScrollItemLayout.getLayoutParams();

        itemLp.topMargin = 0;
        mScrollItemLayout.setLayoutParams(itemLp);
        mScrollItemLayout.setVisibility(GONE);

        mItemHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.fast_scroll_bar_height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Recomputed on every layout. For example, a height of 2000 with a 150 tab and a 200 thumb
        // gives mViewHeight 1850 and mBarHeight 1650.
        mViewHeight = bottom - top - mBottomTabHeight;
        mBarHeight = mViewHeight - mItemHeight;
    }

    /**
     * Turns the thumb's position into a target content offset. The offset comes from
     * mItemPosition's share of the track; dy only decides whether the move is worth a scroll.
     */
    private void notifyContentPositionChanged(float dy) {
        if (mContentTotalHeight <= 0) {
            return;
        }
        float scrollProportion = mItemPosition / mBarHeight;
        // Scales the thumb delta to content pixels. With a track of 1650 and content of 16500, dy
        // = 1 gives 10; a zero result skips the scroll.
        int detlaOfContent = (int) ((dy / mBarHeight) * mContentTotalHeight);
        if (detlaOfContent == 0) {
            return;
        }
        // Example: a thumb at 825 of 1650 gives 0.5, so the target is (16500 - 1850) * 0.5 = 7325.
        onScrollBarPositionChanged((mContentTotalHeight - mViewHeight) * scrollProportion);
    }

    /**
     * Stores the content height that show() and the mappers read. In date mode it also sets the
     * label to the entry at mToPosition. Outside dark mode it gives the label a shadowed
     * background.
     */
    public void updateContentInfo(int totalHeight) {
        mContentTotalHeight = totalHeight;
        // The date list is only read in date mode, and only when mToPosition falls inside it.
        if (!mIsShowDate || mToPosition >= mFastScrollDateIndexList.size()) {
            return;
        }
        final String dateText = mFastScrollDateIndexList.get(mToPosition);
        mDateTextView.setText(dateText);

        if (isDarkMode()) {
            return;
        }
        int bgColor = Color.parseColor("#F7FFFFFF");
        int shadowRadius = dpToPx(28);
        int shadowColor =  Color.parseColor("#14000000");
        int dx = dpToPx(5);
        int dy = 0;

        ShadowDrawable.setShadowDrawable(mDateTextView, bgColor, shadowRadius,
                shadowColor, dx, dy, 0);
    }

    /**
     * Clears both flags even when the bar is already hidden, so a rebind always starts with no
     * drag in progress.
     */
    public void hide() {
        mIsDrag = false;
        mIsScroll = false;

        if (mIsHidden) {
            return;
        }
        mIsHidden = true;
        invalidate();
        mScrollItemLayout.setVisibility(GONE);
    }

    /**
     * Shows the thumb only if the content is taller than the view. It uses the pressed look and
     * date label during a drag and the normal look otherwise.
     */
    public void show() {
        if (!mIsHidden) {
            return;
        }
        // A list that fits on screen needs no bar, and unknown content height is treated the same
        // way.
        if (mContentTotalHeight == 0 || mContentTotalHeight < mViewHeight) {
            return;
        }
        mIsHidden = false;
        setAlpha(1.0f);
        invalidate();
        mScrollItemLayout.setVisibility(VISIBLE);
        if (!mIsDrag) {
            mDragButton.setBackground(mContext.getDrawable(R.drawable.fast_scroll_button_normal));
            mDragButton.setImageDrawable(mContext.getDrawable(R.drawable.scrollview_slide_normal));
            mDateTextView.setVisibility(GONE);
        } else {
            mDragButton.setBackground(mContext.getDrawable(R.drawable.fast_scroll_button_pressed));
            mDragButton.setImageDrawable(mContext.getDrawable(R.drawable.scrollview_slide_pressed));
            if (!isDarkMode()) {
                int buttonBgColor = Color.parseColor("#E5FFFFFF");
                ShadowDrawable.setShadowDrawable(mDragButton, buttonBgColor,
                        dpToPx(88), Color.parseColor("#14000000"), dpToPx(2),
                        0, 0);
            }
            if (mIsShowDate) {
                mDateTextView.setVisibility(VISIBLE);
            } else {
                mDateTextView.setVisibility(GONE);
            }
        }
    }

    public boolean isDrag() {
        return mIsDrag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A hidden bar returns false, so touches pass through to the views underneath.
        if (mIsHidden) {
            return false;
        }
        boolean isIn = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int mDownX = (int) ev.getX();
                int mDownY = (int) ev.getY();
                // Hit test on the thumb with mPadding trimmed off top and bottom. With a thumb at
                // 400, height 200 and padding 20, y from 420 to 579 starts a drag.
                isIn = mDownY >= mItemPosition + mPadding && mDownY < mItemPosition + mItemHeight - mPadding &&
                        mDownX >= mDragButton.getLeft() && mDownX < mDragButton.getRight();
                if (isIn) {
                    mIsDrag = true;
                    mDragButton.setBackground(mContext.getDrawable(R.drawable.fast_scroll_button_pressed));
                    mDragButton.setImageDrawable(mContext.getDrawable(R.drawable.scrollview_slide_pressed));
                    if (!isDarkMode()) {
                        int buttonBgColor = Color.parseColor("#E5FFFFFF");
                        ShadowDrawable.setShadowDrawable(mDragButton, buttonBgColor,
                                dpToPx(88), Color.parseColor("#14000000"), dpToPx(2),
                                0, 0);
                    }
                    if (mIsShowDate) {
                        mDateTextView.setVisibility(VISIBLE);
                    }
                    // Starts the nested scroll that stopNestedScroll ends on release.
                    startNestedScroll(RecyclerView.SCROLL_AXIS_VERTICAL);
                    mCurrentY = mDownY;
                    onScrollBarMoveStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Centres the thumb on the finger within the track. A finger at y 1000 with a 200
                // thumb gives 900, clamped to 0..mBarHeight.
                int y = ViewUtils.clamp((int) ev.getY() - mItemHeight / 2, 0, mBarHeight);
                Log.d(TAG, "item position = " + mItemPosition + ", y = " + y + "  "+ ev.getY() );
                // After clamping, a finger past either end of the track gives the same value, so
                // nothing is scrolled again.
                if (mItemPosition != y) {
                    float dy = y - mCurrentY;
                    mItemPosition = y;
                    notifyContentPositionChanged(dy);
                    mCurrentY = y;
                    changeItemPosition();
                    invalidate();
                }
                isIn = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int mUpY = (int) ev.getY();
                // A release counts as on the thumb across its full height, without the mPadding
                // trim used on touch-down.
                isIn = mUpY >= mItemPosition && mUpY < mItemPosition + mItemHeight;

                mIsDrag = false;
                // released on the button, or outside the track
                if (isIn || mUpY >= mViewHeight || mUpY <= 0) {
                    changeItemPosition();
                    stopNestedScroll();
                    invalidate();
                    onScrollBarMoveEnd();
                }
                // The button look and the hidden label are reset on every release or cancel,
                // whether or not the move ended above.
                mDragButton.setBackground(mContext.getDrawable(R.drawable.fast_scroll_button_normal));
                mDragButton.setImageDrawable(mContext.getDrawable(R.drawable.scrollview_slide_normal));
                mDateTextView.setVisibility(GONE);
                break;
            default:
                // Other actions are reported as consumed.
                isIn = true;
                break;
        }
        return isIn;
    }

    /**
     * Places the thumb from a content offset: the offset's share of the scrollable range times the
     * track. Example: 7325 of 14650 gives 825 on a 1650 track, capped at mBarHeight.
     */
    public void updateScrollPosition(int scrollPosition) {
        if (mContentTotalHeight == 0) {
            return;
        }
        float factor = scrollPosition / ((float) (mContentTotalHeight - mViewHeight));
        mItemPosition = Math.min(factor * (float) mBarHeight, mBarHeight);
        changeItemPosition();
    }

    /**
     * Moves the thumb by setting its top margin to mItemPosition and asking for a new layout.
     */
    private void changeItemPosition() {
        if (mScrollItemLayout == null) {
            Log.e(TAG, "mScrollItemLayout is null.");
            return;
        }
        // Before the first layout the track is unknown, so it is derived from the measured height,
        // without the bottom tab inset.
        if (mBarHeight == 0) {
            mViewHeight = getMeasuredHeight();
            mItemHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.fast_scroll_bar_height);
            mBarHeight = mViewHeight - mItemHeight;
        }
        ConstraintLayout.LayoutParams itemLp = (ConstraintLayout.LayoutParams) mScrollItemLayout.getLayoutParams();
        itemLp.topMargin = (int) mItemPosition;
        mScrollItemLayout.requestLayout();
    }

    private boolean isDarkMode() {
        int currentNightMode = mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return currentNightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    private int dpToPx(int dp) {
        // Adding 0.5 rounds to the nearest pixel: 5 dp at density 2.75 is 13.75, which becomes 14.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5F);
    }

    /**
     * Handles a list scroll. It is ignored during a drag, because the drag is then driving the
     * list. Otherwise it re-estimates heights, shows the bar, places the thumb and restarts the
     * hide timer.
     */
    private void updateScrollBarPosition() {
        if (isDrag()) {
            return;
        }
        mIsScroll = true;
        updateScrollBarContentHeight();
        if (mCurrentScrollPosition < 0) {
            return;
        }
        show();
        updateScrollPosition(mCurrentScrollPosition);
        hiddenScrollBarDelayed();
    }

    /**
     * Stores the real heights of visible items, then sums one item per row, plus the decoration
     * between rows, for the total height. The rows before the first visible item give the height
     * above it.
     */
    private void updateScrollBarContentHeight() {

        int firstPosition = mLayoutManager.findFirstVisibleItemPosition();
        int lastPosition = mLayoutManager.findLastVisibleItemPosition();
        // Its top, which is negative when the item is partly scrolled off, adds the partial-row
        // offset; a visible item is needed here.
        View firstView = mLayoutManager.findViewByPosition(firstPosition);

        for (int i = firstPosition; i <= lastPosition; i++) {
            View itemView = mLayoutManager.findViewByPosition(i);
            if (itemView != null) {
                mHeightMap.put(i, itemView.getHeight());
            }
        }

        int itemSum = 0;
        int topHeight = 0;

        for (int i = 0; i < mItemCount; i++) {
            if (i % mSpanCount == 0) {
                itemSum += mHeightMap.get(i);
                if (i > 0) {
                    itemSum += mItemDecoration;
                }
                if (i < firstPosition) {
                    if (i > 0) {
                        topHeight += mItemDecoration;
                    }
                    topHeight += mHeightMap.get(i);
                }
            }
        }
        // Example: span 3, rows of 300, decoration 10 and first visible item 3 give topHeight 300.
        // With that item's top at -50, the offset is 350.
        mCurrentScrollPosition = topHeight - firstView.getTop();

        updateContentInfo(itemSum);
    }

    private void hiddenScrollBarDelayed() {
        if (mHandler == null) return;
        // Removing pending messages first means only the latest request schedules a hide.
        mHandler.removeMessages(HIDDEN_SCROLL_MSG);
        mHandler.sendEmptyMessageDelayed(HIDDEN_SCROLL_MSG, HIDDEN_SCROLL_MSG_DELAY_TIME);
    }

    private void recyclerViewDelayedUpdate() {
        if (mHandler == null) return;
        mHandler.removeMessages(RECYCLER_VIEW_DELAY_UPDATE);
        mHandler.sendEmptyMessageDelayed(RECYCLER_VIEW_DELAY_UPDATE, RECYCLER_VIEW_DELAY_UPDATE_TIME);
    }

    private void updateRecyclerViewRangeItems() {

    }

    /**
     * Scrolls the list to a content offset. Deltas of 1500 or more jump to the item at the
     * viewport's bottom edge. Smaller deltas scroll by the exact pixel difference. It then
     * re-estimates heights, which also refreshes the date label.
     */
    private void onScrollBarPositionChanged(float position) {
        int toPos = (int) position;
        int detla = toPos - mCurrentScrollPosition;

        mToPosition = getItemIndexByTopHeight(position);

        if (Math.abs(detla) >= SCROLL_BAR_MAX_OFFSET) {
            if (detla < 0 && mToPosition < mItemCount) {
                // When jumping up, the item's top is placed at view height minus its own height,
                // so its bottom sits at the viewport's bottom.
                mLayoutManager.scrollToPositionWithOffset(mToPosition,
                        mViewHeight - mHeightMap.get(mToPosition));
            } else {
                mRecyclerView.scrollToPosition(mToPosition);
            }
            mCurrentScrollPosition = toPos;
        } else {
            // Deltas under a pixel are dropped, so mCurrentScrollPosition only moves when the list
            // does.
            if (Math.abs(detla) >= 1) {
                mRecyclerView.scrollBy(0, detla);
                mCurrentScrollPosition = toPos;
            }
        }

        updateScrollBarContentHeight();
    }

    /**
     * Stops a pending hide and any running fade, so the bar stays visible while the thumb is held.
     */
    private void onScrollBarMoveStart(){
        if (mHandler == null) return;
        mHandler.removeMessages(HIDDEN_SCROLL_MSG);
        if (mHiddenAction != null) {
            mHiddenAction.cancel();
        }
    }

    private void onScrollBarMoveEnd(){
        hiddenScrollBarDelayed();
        recyclerViewDelayedUpdate();
    }

    /**
     * Finds the first row-start index whose running bottom reaches the offset plus the view
     * height, which is the row at the viewport's bottom edge. With rows of 300, decoration 10,
     * view 1850 and offset 100, the target 1950 is first reached at index 6 when the span is 1.
     */
    private int getItemIndexByTopHeight(float topHeight) {
        topHeight = topHeight > 0 ? topHeight + mViewHeight : topHeight;
        int itemSum = 0;
        for (int i = 0; i < mItemCount; i++) {
            if (i % mSpanCount == 0) {
                itemSum += mHeightMap.get(i);
                if (i > 0) {
                    itemSum += mItemDecoration;
                }
                if (itemSum >= topHeight) {
                    return i;
                }
            }
        }
        // When no row reaches the target, it returns mItemCount, one past the last index; it is
        // never negative.
        return Math.max(mItemCount, 0);
    }

    /**
     * The list is indexed by item position through mToPosition and is read only when the bound
     * view type is RECENT_VIEW.
     */
    public void setFastScrollDateIndex(ArrayList<String> fastScrollDateIndex) {
        this.mFastScrollDateIndexList = fastScrollDateIndex;
    }

}
