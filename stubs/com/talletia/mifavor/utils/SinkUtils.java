/*
 * Replaces part of the vendor UI library (not available): helpers of the sinking (collapsing)
 * title pages.
 */
package com.talletia.mifavor.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.talletia.extres.R;

public class SinkUtils {
    /**
     * The title spans the window width less the start and end paddings of the page.
     */
    public static int calculateTitleViewWidth(Context context) {
        Resources res = context.getResources();
        int width = res.getDisplayMetrics().widthPixels - 2 * res.getDimensionPixelSize(R.dimen.mfvc_xlarge_padding);
        return Math.max(width, 0);
    }

    public static boolean isLandscape(Resources resources) {
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
