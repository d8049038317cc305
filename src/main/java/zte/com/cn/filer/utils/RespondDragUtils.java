/*
 * Lets one RecyclerView accept drag and drop of files. respondDrag installs a drag listener on the
 * view. While the drag moves, the listener highlights the item under the finger and auto-scrolls
 * near the top or bottom edge. On drop, it converts the clip's URIs to paths and passes them with
 * the target item's path to OnDragDropListener. The highlighted view and the scroll flags are
 * shared state between these steps. The listeners should be set before a drop, and respondDrag
 * must run before clearData, which uses mRecyclerView.
 */
package zte.com.cn.filer.utils;

import android.content.ClipData;
import android.content.ClipDescription;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;

import com.talletia.mifavor.androidx.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.R;

public class RespondDragUtils {

    private static final String TAG = "RespondDragUtils";
    /**
     * A single shared instance; calling respondDrag on another RecyclerView replaces
     * mRecyclerView, so only one list is served at a time.
     */
    private static RespondDragUtils sInstance;
    private RecyclerView mRecyclerView;
    private OnDragDropListener mOnDragDropListener;
    private OnDragDropLocationListener mOnDragDropLocationListener;
    private int mViewHeight = 0;//RecycleView 高度
    /**
     * Distance in pixels from the top or bottom edge within which auto-scroll starts.
     */
    private final int mMinHeightToScroll = 30;
    /**
     * Pixels moved per scroll step; the sign sets the direction.
     */
    private int mScrollH = 10;  //滚动速度
    /**
     * mIsScrolling is true while a scroll runnable is queued; setting mStopScroll asks that
     * runnable to end the loop on its next run.
     */
    private boolean mStopScroll = true;
    private boolean mIsScrolling = false;

    private View mCurTargetDragView;

    public void setOnDragDropListener(OnDragDropListener listener) {
        mOnDragDropListener = listener;
    }

    public void setOnDropLocationListener(OnDragDropLocationListener listener) {
        mOnDragDropLocationListener = listener;
    }

    /**
     * Created lazily under the class lock.
     */
    public static RespondDragUtils getInstance() {
        synchronized (RespondDragUtils.class) {
            if (sInstance == null) {
                sInstance = new RespondDragUtils();
            }
        }
        return sInstance;
    }

    public void respondDrag(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mRecyclerView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                switch (event.getAction()) {
                    // Returning true here keeps this view receiving the rest of the drag's events.
                    // The height is cached now for the edge checks in handleScrollScreen.
                    case DragEvent.ACTION_DRAG_STARTED: {
                        getViewHeight();
                        View view = mRecyclerView.findChildViewUnder(x, y);
                        if (view != null) {
                            mCurTargetDragView = view;
                        }
                        return true;
                    }
                    case DragEvent.ACTION_DRAG_ENTERED: {
                        break;
                    }
                    case DragEvent.ACTION_DRAG_LOCATION: {
                        View view = mRecyclerView.findChildViewUnder(x, y);
                        if (view != null) {
                            //当前位于一个Item上，交换
                            if (mCurTargetDragView != view) {
                                if (mCurTargetDragView != null) {
                                    mCurTargetDragView.setBackgroundColor(0);
                                }
                                mCurTargetDragView = view;
                                mCurTargetDragView.setBackgroundColor(FileMgrAppImpl.getAppContext().getColor(R.color.mfv_common_btn_pressed_bg));
                            }
                        } else {
                            //当前位于空白处，背景色复位
                            if (mCurTargetDragView != null) {
                                mCurTargetDragView.setBackgroundColor(0);
                                mCurTargetDragView = null;
                            }
                        }
                        //滚动屏幕
                        handleScrollScreen(y);
                        return true;
                    }

                    // Exiting the view falls through to the end handling: both clear the highlight
                    // and stop scrolling.
                    case DragEvent.ACTION_DRAG_EXITED:

                    case DragEvent.ACTION_DRAG_ENDED: {
                        if (mCurTargetDragView != null) {
                            mCurTargetDragView.setBackgroundColor(0);
                            mCurTargetDragView = null;
                        }
                        clearData();
                        return true;
                    }

                    // The highlight color is cleared, but mCurTargetDragView is kept so that
                    // getClipData can still read the drop target's position.
                    case DragEvent.ACTION_DROP: {
                        if (mCurTargetDragView != null) {
                            mCurTargetDragView.setBackgroundColor(0);
                        }
                        getClipData(event);
                        clearData();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Collects the dropped paths and the target directory, then notifies the drop listener.
     */
    private void getClipData(DragEvent event) {
        ClipData clipData = event.getClipData();
        if (clipData == null) {
            Log.d(TAG, "clipData is null ");
            return;
        }
        boolean isFileMgr = false;
        ClipDescription description = clipData.getDescription();
        // isFileMgr becomes true whenever the description has any extras bundle; the boolean is
        // only logged.
        if (description != null && description.getExtras() != null) {
            Log.d(TAG, "clipData.getDescription().getExtras() = " + clipData.getDescription().getExtras().getBoolean("isFromFileMgr"));
            isFileMgr = true;
        }

        String destPath = null;
        if (mOnDragDropLocationListener != null) {
            int destPosition = getDestPosition();
            Log.d(TAG, "destPosition = " + destPosition);
            // With no item under the drop, the position is -1 and destPath stays null.
            if (destPosition >= 0) {
                destPath = mOnDragDropLocationListener.getPath(getDestPosition());
            }
        }

        // A drop from this file manager onto empty space is ignored. A drop from elsewhere is
        // still delivered, with a null destPath.
        if (destPath == null && isFileMgr) {
            return;
        }
        //遍历获取多选项
        List<String> list = new ArrayList<>();
        for (int i = 0, n = clipData.getItemCount(); i < n; i++) {
            ClipData.Item item = clipData.getItemAt(i);
            // Each clip item's URI is converted to a filesystem path, then passed through
            // getSecurePath.
            String filePath = FileUtils.getSecurePath(FileUtils.convertUriToPath(item.getUri()));
            list.add(filePath);
        }
        if (mOnDragDropListener != null) {

            mOnDragDropListener.onDragDropListener(list, destPath, isFileMgr);
        }
    }

    private int getDestPosition() {
        int position = -1;
        if (mCurTargetDragView == null) {
            return position;
        }
        position = mRecyclerView.getChildViewHolder(mCurTargetDragView).getAdapterPosition();
        return position;
    }

    /**
     * Removes any queued scroll step and resets both flags, so the next startScrolling posts a new
     * loop.
     */
    public void clearData() {
        //去掉自动滚动
        mRecyclerView.removeCallbacks(scrollRunnable);
        mStopScroll = true;
        mIsScrolling = false;
    }

    /**
     * With a height of 1000, y=20 scrolls up by 10 and y=985 scrolls down (1000-985=15<30). A y in
     * between, or an edge the list can't scroll past, sets mStopScroll.
     */
    private void handleScrollScreen(int y) {
        if (y < mMinHeightToScroll) {
            //top
            if (mRecyclerView.canScrollVertically(-1)) {
                //向上滚动
                mScrollH = -10;
                startScrolling();
            } else {
                mStopScroll = true;
            }
        } else if (mViewHeight - y < mMinHeightToScroll) {
            //bottom
            if (mRecyclerView.canScrollVertically(1)) {
                //向下滚动
                mScrollH = 10;
                startScrolling();
            } else {
                mStopScroll = true;
            }
        } else {
            mStopScroll = true;
        }
    }

    /**
     * Each run scrolls mScrollH pixels and re-posts itself 10 ms later, roughly 10 px per 10 ms.
     * Once mStopScroll is set, it clears both flags and stops.
     */
    private final Runnable scrollRunnable = () -> {
        if (mStopScroll) {
            mStopScroll = false;
            mIsScrolling = false;
        } else {
            mRecyclerView.scrollBy(0, mScrollH);
            postScroll();
        }
    };

    /**
     * Only posts when no loop is running, so repeated location events change the direction without
     * stacking runnables.
     */
    private void startScrolling() {
        mStopScroll = false;
        if (!mIsScrolling) {
            mIsScrolling = true;
            postScroll();
        }
    }

    private void postScroll() {
        mRecyclerView.postDelayed(scrollRunnable, 10);
    }

    private void getViewHeight() {
        mViewHeight = mRecyclerView.getHeight();
    }

    public interface OnDragDropListener {
        void onDragDropListener(List<String> list, String destDir, boolean fromFileMgr);
    }

    public interface OnDragDropLocationListener {
        String getPath(int position);
    }
}
