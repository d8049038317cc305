/*
 * Draws a multi-colored arc gauge: a 222 degree stroke that starts at 159 degrees and is split
 * into one colored segment per color passed to initSegmentedProgressBar. That method must run
 * before setItemProgress, and onDraw draws nothing until it has set the segment count. Each
 * segment's angle is its item value scaled by mMax and then multiplied by mProgress. Segments are
 * laid end to end and clipped to stay below the full sweep, and a tiny round dot marks the end.
 */
package zte.com.cn.filer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import zte.com.cn.filer.utils.ViewUtils;

public class SegmentedProgressBar extends View {

    private Context mContext;
    private Paint mPaint;
    private int arcWidth;
    private int mLength;
    private int[] mProgressRoundColorArray;
    private float[] mProgressArray;
    private float mProgress = 70.0f;
    private float mMax = 100.0f;
    private float mFree = 100.0f;
    private final float sweepAngle = 222.0f;  //进度圆弧总共的弧度
    /**
     * Segments at or below this angle are not drawn, and the closing dot is drawn with this
     * length.
     */
    private final float lastRoundAngle = 0.1f;
    /**
     * Margin kept below the full sweep, so segments end at 221.9 degrees at most.
     */
    private final float deltaRoundAngle = 0.1f;

    private final float lastBaseProgress = 0.4f;
    /**
     * Running end angle of the segments drawn so far in the current onDraw, measured from the 159
     * degree start.
     */
    float mAngleStartPos = 0;
    public SegmentedProgressBar(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mContext = context;
        // Stroke width of 20 dp in pixels; the oval is inset by half of it so the stroke stays
        // inside the view.
        arcWidth = ViewUtils.dp2px(context, 20.0f);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStrokeWidth(arcWidth);
    }

    /**
     * Sizes both arrays to the number of colors and resolves each color resource id; calling it
     * again discards all item progress.
     */
    public void initSegmentedProgressBar(int[] itemsColorArr) {
        mLength = itemsColorArr.length;
        mProgressArray = new float[mLength];
        mProgressRoundColorArray = new int[mLength];
        int len = itemsColorArr.length;
        for (int i = 0; i < len; i++) {
            mProgressRoundColorArray[i] = mContext.getColor(itemsColorArr[i]);
        }
    }

    public SegmentedProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentedProgressBar(Context context) {
        this(context, null);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (mProgress < 0)
            return;
        // Nothing is drawn for a non-positive max, a negative free value, or a view with no size.
        if (mMax <= 0.0f || mFree < 0.0f || width <= 0 || height <= 0)
            return;
        // Width is used for both axes, so the arc is circular and its size depends only on the
        // view width.
        RectF oval = new RectF(arcWidth / 2, arcWidth / 2, width - arcWidth / 2,
                width - arcWidth / 2);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        int i;
        mAngleStartPos = 0;
        float lastAngle = 0.0f;
        float progress;
        for (i = 0; i < mLength; i++) {
            // The first segment keeps a round cap for a rounded start; once a previous segment was
            // visible, later ones use flat caps so the joins have no overlap bulges.
            if (i > 0 && lastAngle > lastRoundAngle) {
                mPaint.setStrokeCap(Paint.Cap.BUTT);
            }
            progress = mProgressArray[i];
            // Example: item 25 with max 100 gives 25 * 222 / 100 = 55.5 degrees, and an mProgress
            // of 0.5 brings it to 27.75.
            lastAngle = progress * sweepAngle / mMax;
            lastAngle = lastAngle * mProgress;
            //有可能大于了总的弧度，就需要更新最后一段的弧度
            if ((mAngleStartPos + lastAngle) > sweepAngle - deltaRoundAngle) {
                // Example: with 200 degrees already drawn and 40 requested, the segment shrinks to
                // 221.9 - 200 = 21.9, and to 0 if nothing is left.
                lastAngle = sweepAngle - deltaRoundAngle - mAngleStartPos;
                lastAngle = lastAngle < 0.0f ? 0.0f : lastAngle;
            }
            mPaint.setColor(mProgressRoundColorArray[i]);
            // Segments of 0.1 degrees or less are neither drawn nor allowed to advance the start
            // position.
            if (lastAngle > lastRoundAngle) {
                canvas.drawArc(oval, 159 + mAngleStartPos, lastAngle, false, mPaint);
                //修改mAngleStartPos值在最后判断前修改
                mAngleStartPos += lastAngle;
            }
            //起始角度不超过总弧度
            if (mAngleStartPos > sweepAngle - deltaRoundAngle) {
                mAngleStartPos = sweepAngle - deltaRoundAngle;
            }
            // After the last segment, a 0.1 degree round-capped arc is drawn at the end position,
            // so all-zero items still show a dot at 159 degrees.
            if (i == (mLength - 1)) {
                //最后一段如果数值太小，需要处理展示为一个圆点的样式
                mPaint.setStrokeCap(Paint.Cap.ROUND);
                canvas.drawArc(oval, 159 + mAngleStartPos, lastRoundAngle, false, mPaint);
            }
        }
    }

    public void setMax(float max) {
        mMax = max;
    }

    public void setFree(float free) {
        mFree = free;
    }

    /**
     * Does not redraw; the value appears on the next draw, for example after setProgress, and
     * index must be below the color count.
     */
    public void setItemProgress(float item, int index) {
        mProgressArray[index] = item;
    }

    /**
     * The only setter here that requests a redraw.
     */
    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }
}
