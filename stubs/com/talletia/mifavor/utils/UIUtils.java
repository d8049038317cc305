/*
 * Replaces part of the vendor UI library (not available): shows or hides a bottom bar by sliding
 * it in from or out to the bottom edge.
 */
package com.talletia.mifavor.utils;

import android.view.View;

public class UIUtils {
    private static final long DURATION = 200;

    public static void setBottomBarVisibilityWithAnim(final View bar, final int visibility) {
        bar.animate().cancel();
        if (visibility == View.VISIBLE) {
            if (bar.getVisibility() != View.VISIBLE) {
                bar.setTranslationY(bar.getHeight());
                bar.setVisibility(View.VISIBLE);
            }
            bar.animate().translationY(0).setDuration(DURATION).start();
        } else {
            bar.animate().translationY(bar.getHeight()).setDuration(DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    bar.setVisibility(visibility);
                    bar.setTranslationY(0);
                }
            }).start();
        }
    }
}
