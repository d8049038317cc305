/*
 * Draws a circular progress ring: a full background circle, then one or more arcs that start at
 * the top and run clockwise. Colors and progress values live in two parallel arrays that only
 * initRoundProgressView allocates, so it must run before any setProgress variant or the first
 * draw. With multi-color off, only index 0 is drawn; with it on, every index is drawn as
 * consecutive segments, each starting where the previous one ended. The setters write the arrays
 * and call invalidate, and onDraw reads them on the next pass.
 */
package zte.com.cn.filer.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import zte.com.cn.filer.R;

public class RoundProgressView extends View {

    public static final int STROKE = 0;//描边式（看起来像圆环）
    public static final int FILL = 1;//填充式（充满整个圆）
    private int mLength;
    private float[] mProgressArray;
    private int[] mProgressRoundColorArray;
    private int mProgressRoundColor = Color.argb(255, 0, 0, 255);       //进度条颜色
    private int mProgressRoundBgColor = Color.argb(100, 0, 255, 0);    //进度条圆环颜色
    private float mProgressWidth = 20;                               //圆形宽度
    private float mProgress = 70;
    private float mMax = 100;
    private Paint mPaint;
    private boolean mIsMutilColor;
    private int mStyle;
    private Context mContext;
    float mDrawArcStartAngle = 270;            //draw进度条开始位置

    public RoundProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
        mContext = context;
    }

    /**
     * Allocates both arrays with one slot per color resource and resolves each resource to a color
     * value; progress slots start at 0, so only the background shows until progress is set.
     */
    public void initRoundProgressView(int[] colorId) {
        mLength = colorId.length;
        mProgressArray = new float[mLength];
        mProgressRoundColorArray = new int[mLength];
        for (int i = 0; i < colorId.length; i++) {
            mProgressRoundColorArray[i] = mContext.getColor(colorId[i]);
        }

    }

    public RoundProgressView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public RoundProgressView(Context context) {
        this(context, null);
    }

    /**
     * 读取 RoundProgressView 的自定义属性
     *
     * @param context
     * @param attrs
     */
    public void init(Context context, AttributeSet attrs) {
        mPaint = new Paint();
        // Attributes are read by their position in the RoundProgressView styleable array, so these
        // indices must follow that array's declaration order; a missing attribute falls back to
        // the default given beside it.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressView);
        mProgressRoundBgColor = mTypedArray.getColor(2, 0xFFFF0000);//进度条背景色，圆环颜色
        mProgressRoundColor = mTypedArray.getColor(3, 0xFF00FF00);//进度条颜色
        mProgressWidth = mTypedArray.getDimension(4, 10);//进度条宽度
        mMax = mTypedArray.getInteger(0, 100);//进度条最大值
        mIsMutilColor = mTypedArray.getBoolean(1, false);//是否多颜色显示
        mStyle = mTypedArray.getInt(6, 0); //样式：空心/实心
        mTypedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int circleCentreX = width / 2;
        int circleCentreY = height / 2;
        // Subtracting half the stroke width keeps the ring inside the view, because a stroke is
        // centered on its path; for a 200x300 view with width 20, the radius is 100 - 10 = 90 and
        // the ring's outer edge touches x = 0 and x = 200.
        int radius = (int) ((width < height ? circleCentreX : circleCentreY) - mProgressWidth / 2);
        mPaint.setColor(mProgressRoundBgColor);                      //设置圆环背景色
        mPaint.setStyle(Paint.Style.STROKE);                               //设置空心弧线形开始
        mPaint.setStrokeWidth(mProgressWidth);                             //设置弧线宽度
        mPaint.setAntiAlias(true);                                         //抗锯齿
        canvas.drawCircle(circleCentreX, circleCentreY, radius, mPaint);   //画出圆环
        mPaint.setStrokeWidth(mProgressWidth);                             //设置弧线宽度

        RectF mRectF = new RectF(circleCentreX - radius, circleCentreY - radius, circleCentreX + radius, circleCentreY + radius);
        switch (mStyle) {
            case STROKE:
                mPaint.setStyle(Paint.Style.STROKE);
                break;
            case FILL:
                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                break;
        }

        int circle = 1;
        if (mIsMutilColor) {
            circle = mProgressRoundColorArray.length;
        }
        // Reset on every draw because the multi-color loop advances this angle; 270 degrees is the
        // top of the circle, since Android angles run clockwise from the 3 o'clock position.
        mDrawArcStartAngle = 270;
        for (int item = 0; item < circle; item++) {
            mPaint.setColor(mProgressRoundColorArray[item]);
            // The sweep is the value's share of mMax times 360, so a value of 25 with a max of 100
            // gives 90 degrees.
            canvas.drawArc(mRectF, mDrawArcStartAngle, mProgressArray[item] * 360 / mMax, false, mPaint);
            if (mIsMutilColor) {
                // Chains the segments: values 25 and 50 with max 100 draw from 270 to 360 and then
                // from 360 to 540, so the second continues clockwise for half a turn from where
                // the first ended.
                mDrawArcStartAngle = mDrawArcStartAngle + mProgressArray[item] * 360 / mMax;

            }
        }
    }

    //设置进度的最大/当前值
    public synchronized void setMax(float max) {
        this.mMax = max;
    }

    public synchronized void setProgress(float progress) {
        this.mProgress = progress;
        // Writes slot 0 only, which is the single arc drawn when multi-color is off, and resets
        // its color to the configured progress color.
        this.mProgressArray[0] = progress;
        mProgressRoundColorArray[0] = mProgressRoundColor;
        invalidate();
    }


    public synchronized void setProgress(float progress, int argb) {
        this.mProgress = progress;
        this.mProgressArray[0] = progress;
        mProgressRoundColorArray[0] = argb;
        invalidate();
    }

    /**
     * position must be below the length given to initRoundProgressView; the color for that slot is
     * left unchanged.
     */
    public synchronized  void setItemProgress(float progress,int position){
        this.mProgress = progress;
        this.mProgressArray[position] = progress;
        invalidate();
    }

    public synchronized void setProgress(float[] time, int[] argb) {
        // Copies from index 0, so either array being longer than the slot count from
        // initRoundProgressView makes System.arraycopy throw, while shorter arrays leave the
        // remaining slots as they were.
        System.arraycopy(time, 0, mProgressArray, 0, time.length);
        System.arraycopy(argb, 0, mProgressRoundColorArray, 0, argb.length);
        invalidate();

    }

    public synchronized float getMax() {
        return this.mMax;
    }

    public synchronized float getProgress() {
        return this.mProgress;
    }
}
