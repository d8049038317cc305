/*
 * Activity base that shows the matching landscape or portrait variant of an empty-state panel and
 * turns app bar sinking on or off by orientation. updateNoFileLayout shows one of the two child
 * layouts inside mNoFileLayout and stores that variant's animation view. playNoFileLayoutAnimation
 * therefore has nothing to play until updateNoFileLayout has run at least once.
 * onConfigurationChanged repeats the switch while the panel is visible.
 */
package zte.com.cn.filer.ui;

import android.content.res.Configuration;
import android.view.View;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.talletia.mifavor.androidx.widget.sink.BaseSinkActivity;

import zte.com.cn.filer.R;
import zte.com.cn.filer.utils.ViewUtils;

public class MyActivity extends BaseSinkActivity {

    /**
     * Assigned from outside; while it is null, updateNoFileLayout returns early and the animation
     * view stays unset.
     */
    public LinearLayout mNoFileLayout;
    /**
     * Kept as a plain View; playNoFileLayoutAnimation checks at play time whether it really is a
     * LottieAnimationView.
     */
    private View mLottieAnimationView;

    /**
     * update no_file_layout
     */
    public void updateNoFileLayout() {
        if (null == mNoFileLayout) {
            return;
        }
        if (ViewUtils.getOrientationMode() == Configuration.ORIENTATION_LANDSCAPE) {
            mNoFileLayout.findViewById(R.id.no_file_layout_land).setVisibility(View.VISIBLE);
            mNoFileLayout.findViewById(R.id.no_file_layout_port).setVisibility(View.GONE);
            mLottieAnimationView = mNoFileLayout.findViewById(R.id.land_no_file_view);
        } else {
            mNoFileLayout.findViewById(R.id.no_file_layout_land).setVisibility(View.GONE);
            mNoFileLayout.findViewById(R.id.no_file_layout_port).setVisibility(View.VISIBLE);
            mLottieAnimationView = mNoFileLayout.findViewById(R.id.port_no_file_view);
        }
    }

    public void playNoFileLayoutAnimation() {
        if (mLottieAnimationView != null && mLottieAnimationView instanceof LottieAnimationView) {
            ((LottieAnimationView) mLottieAnimationView).playAnimation();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A hidden panel is not switched here and keeps its previous variant until
        // updateNoFileLayout is called again.
        if (mNoFileLayout != null && mNoFileLayout.getVisibility() == View.VISIBLE) {
            updateNoFileLayout();
        }
    }

    public void updateSinkState() {
        // Orientation is read from an integer resource, so it follows the resource configuration
        // in effect.
        int orientation = this.getResources().getInteger(R.integer.orientation);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE || isInMultiWindowMode()) {
            // The collapse runs 100 ms later on the app bar; it collapses without animation first
            // and only then disables sinking.
            mAppBarLy.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAppBarLy.setExpanded(false, false);
                    disableSinkingExt(true);
                }
            }, 100);
        } else {
            disableSinkingExt(false);
        }
    }
}
