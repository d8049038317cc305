/*
 * Gives a view press feedback: the caller forwards the view's touch events, a press shrinks the
 * view and a release or cancel grows it back. Both runs are ValueAnimators that share one
 * interpolator and map a 0..1 fraction to a scale relative to mBeforeAnimScale, the scale captured
 * when the press began. The shrink target comes from a fixed base or from the view's measured
 * diagonal in dp. The grow run starts from wherever the shrink had reached, so a quick tap does
 * not jump. A press while either animator is running is ignored.
 */
package zte.com.cn.filer.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

public class ClickScaleAnimHelper {
    private static final String TAG = "ClickScaleAnimHelper";

    private View mView;
    private Context mContext;
    private String mViewTag;

    private float mTotalMovedX;
    private float mTotalMovedY;
    private float mLastTouchX;
    private float mLastTouchY;

    private boolean mCalculateScaleByWidthHeight = false;
    private static final float DEFAULT_SCALE_MIN = 0.96f;
    /**
     * mMinScaleSize is the live target that both update listeners read; mMinScaleBase is copied
     * into it on each press when size-based scaling is off or the view is unmeasured.
     */
    private float mMinScaleSize = DEFAULT_SCALE_MIN;
    private float mMinScaleBase = DEFAULT_SCALE_MIN;
    private ValueAnimator mBigToSmallValueAnimator = null;
    private ValueAnimator mSmallToBigValueAnimator = null;
    private SpringAnimation mSmallToBigSpringAnimation = null;
    /**
     * Every animated scale is a multiple of this press-time scale, so a view already at 1.2
     * shrinks to 1.2 × 0.96 = 1.152.
     */
    private float mBeforeAnimScale = 1.0f;

    private static final boolean DEBUG = false;

    public ClickScaleAnimHelper(View view, String viewTag) {
        this(view, viewTag, false);
    }

    /**
     * Chains to the flag constructor with size-based scaling off, then overrides the base, so min
     * becomes the shrink target on every press.
     */
    public ClickScaleAnimHelper(View view, String viewTag, float min) {
        this(view, viewTag, false);
        mMinScaleSize = min;
        mMinScaleBase = mMinScaleSize;
    }

    public ClickScaleAnimHelper(View view, String viewTag, boolean calculateScaleByWidthHeight) {
        mView = view;
        mContext = view.getContext();
        mViewTag = viewTag;
        // Marks the view clickable, so Android's default touch handling consumes the press and the
        // same gesture's move, up and cancel events keep reaching the view.
        mView.setClickable(true);
        mCalculateScaleByWidthHeight = calculateScaleByWidthHeight;
        mMinScaleBase = 0.96f;
    }

    private static void setAnimObjectScale(View animObject, float scale) {
        if (animObject != null) {
            animObject.setScaleX(scale);
            animObject.setScaleY(scale);
        }
    }

    /**
     * Reads only X, because setAnimObjectScale writes the same value to X and Y.
     */
    private static float getAnimObjectCurScale(View animObject) {
        return animObject.getScaleX();
    }

    public static Point getAnimObjectWidthHeight(View animObject) {
        Point point = new Point();
        point.x = animObject.getMeasuredWidth();
        point.y = animObject.getMeasuredHeight();
        return point;
    }

    private static float getMinScaleSize(View animObject, boolean calculateScaleByWidthHeight) {
        float minScaleSize = DEFAULT_SCALE_MIN;
        if (animObject == null)
            return minScaleSize;
        if (calculateScaleByWidthHeight) {
            Point point = getAnimObjectWidthHeight(animObject);
            if ((point.x > 0) && (point.y > 0)) {
                int dpWidth = ViewUtils.px2dp(animObject.getContext(), point.x);
                int dpHeight = ViewUtils.px2dp(animObject.getContext(), point.y);
                // px2dp returns whole dp. Example: a 100×100 dp view has a diagonal of about
                // 141.4, and 141.4 / 44 + 87.88 = 91.09 gives 0.911; at 300×300 dp the result of
                // 0.975 is clamped to 0.97. An unmeasured view keeps 0.96.
                double diagonalLength = Math.sqrt(dpWidth * dpWidth + dpHeight * dpHeight);
                double baseLength = 44.0;
                double baseValue = 87.88;
                // 缩放值限定在0.9到0.97之间
                minScaleSize = Math.min(Math.max((float) (diagonalLength / baseLength + baseValue) / 100.0f, 0.90f), 0.97f);
            }
        }
        return minScaleSize;
    }

    /**
     * Callers must pass every touch event of the view here; any other action, moves included,
     * changes nothing.
     */
    public void dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                doClickScaleAnim(true);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                doClickScaleAnim(false);
                break;
            default:
                break;
        }
    }

    private void doClickScaleAnim(boolean down) {
        if (down) {
            // 动画进行中时忽略新的按下
            if ((mBigToSmallValueAnimator != null && mBigToSmallValueAnimator.isRunning())
                    || (mSmallToBigValueAnimator != null && mSmallToBigValueAnimator.isRunning()))
                return;
            // The release branch restores the view only when this flag and a shrink animator are
            // both set, so a release after an ignored press does nothing.
            mIsScaleBigToSmall = true;
            initBigToSmallValueAnimatorIfNeed();
            if (mBigToSmallValueAnimator != null) {
                if (!mBigToSmallValueAnimator.isRunning()) {
                    mBigToSmallValueAnimator.start();
                }
            }

            // The early return means the grow animator cannot be running here; it is dropped so
            // the next release builds a fresh one that recomputes its start point.
            if (mSmallToBigValueAnimator != null) {
                mSmallToBigValueAnimator.cancel();
                mSmallToBigValueAnimator = null;
            }
        } else {
            // The shrink is cancelled where it stands and nulled, so its listener stops writing
            // the scale before the grow run reads the current scale.
            if (mBigToSmallValueAnimator != null && mIsScaleBigToSmall) {
                mBigToSmallValueAnimator.cancel();
                mBigToSmallValueAnimator = null;

                initSmallToBigAnimationIfNeed();
                if (mSmallToBigValueAnimator != null) {
                    if (!mSmallToBigValueAnimator.isRunning()) {
                        mSmallToBigValueAnimator.start();
                    }
                }
            }
            mIsScaleBigToSmall = false;
        }
    }

    private boolean mIsScaleBigToSmall = false;
    private PathInterpolator pathInterpolator = new PathInterpolator(0.33f, 0.00f, 0.33f, 1.00f);
    private final int mToSmallDuration = 200;
    private final int mToBigDuration = 400;

    /**
     * Recomputes the target and captures the starting scale on every press, since the size can
     * change between presses; the animator itself is built once and reused until a release nulls
     * it.
     */
    private void initBigToSmallValueAnimatorIfNeed() {
        int measuredWidth = mView.getMeasuredWidth(), measuredHeight = mView.getMeasuredHeight();
        if (mCalculateScaleByWidthHeight && (measuredWidth != 0) && (measuredHeight != 0)) {
            mMinScaleSize = getMinScaleSize(mView, mCalculateScaleByWidthHeight);
        } else {
            mMinScaleSize = mMinScaleBase;
        }

        mBeforeAnimScale = getAnimObjectCurScale(mView);
        if (mBigToSmallValueAnimator == null) {
            mBigToSmallValueAnimator = ValueAnimator.ofFloat(0, 1);
            mBigToSmallValueAnimator.setInterpolator(pathInterpolator);
            mBigToSmallValueAnimator.setDuration(mToSmallDuration);
            mBigToSmallValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float ratio = (float) animation.getAnimatedValue();
                    // Runs from 1 down to mMinScaleSize: with a target of 0.96 and a starting
                    // scale of 1.0, fraction 0.5 gives 0.98.
                    float scaleSize = 1.00f - ratio * (1.00f - mMinScaleSize);
                    scaleSize *= mBeforeAnimScale;
                    setAnimObjectScale(mView, scaleSize);
                }
            });
            mBigToSmallValueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation, boolean isReverse) {
                    super.onAnimationEnd(animation, isReverse);
                }
            });
        }
    }

    /**
     * Builds, once, a spring on scaleX with stiffness 300 and damping ratio 0.72 that copies each
     * value into scaleY; each call retargets its rest position to the scale captured at the last
     * press.
     */
    private void initSmallToBigSpringAnimationIfNeed() {
        if (mSmallToBigSpringAnimation == null) {
            mSmallToBigSpringAnimation = new SpringAnimation(mView, SpringAnimation.SCALE_X, 1.0f);
            mSmallToBigSpringAnimation.getSpring().setStiffness(300f);
            mSmallToBigSpringAnimation.getSpring().setDampingRatio(0.72f);
            mSmallToBigSpringAnimation.setStartVelocity(0.0f);
            mSmallToBigSpringAnimation.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
                @Override
                public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                    Log.d(TAG, mViewTag + ", SmallToBig onAnimationUpdate value=" + value);
                    mView.setScaleY(value);
                }
            });
        }
        mSmallToBigSpringAnimation.getSpring().setFinalPosition(mBeforeAnimScale);
    }

    private void initSmallToBigAnimationIfNeed() {
        if (mSmallToBigValueAnimator == null) {
            mSmallToBigValueAnimator = ValueAnimator.ofFloat(0, 1);
            mSmallToBigValueAnimator.setInterpolator(pathInterpolator);
            mSmallToBigValueAnimator.setDuration(mToBigDuration);

            // Reuses mMinScaleSize as the grow start, as a fraction of the press-time scale: a
            // release halfway through a 0.96 shrink reads 0.98 and grows from 0.98 to 1.0. A zero
            // starting scale falls back to 1.0, which avoids dividing by zero.
            mMinScaleSize = mBeforeAnimScale != 0f ? getAnimObjectCurScale(mView) / mBeforeAnimScale : 1.0f;

            mSmallToBigValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float ratio = (float) animation.getAnimatedValue();
                    float scaleSize = mMinScaleSize + ratio * (1.00f - mMinScaleSize);
                    scaleSize *= mBeforeAnimScale;
                    setAnimObjectScale(mView, scaleSize);
                }
            });

            mSmallToBigValueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation, boolean isReverse) {
                    super.onAnimationEnd(animation, isReverse);
                }
            });
        }
    }

    /**
     * Behaves as a release, so it restores the view only while a press is in progress.
     */
    public void cancelAnimation() {
        doClickScaleAnim(false);
    }
}
