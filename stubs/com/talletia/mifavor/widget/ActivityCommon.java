/*
 * Replaces part of the vendor UI library (not available): the helper that vendor activities own
 * from onCreate to onDestroy. It lets the window draw the system bar backgrounds, so the colours
 * the screens give the status and navigation bars show.
 */
package com.talletia.mifavor.widget;

import android.app.Activity;
import android.view.WindowManager;

public class ActivityCommon {
    private Activity mActivity;

    public ActivityCommon(Activity activity) {
        mActivity = activity;
    }

    public void onCreate() {
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    public void onDestroy() {
        mActivity = null;
    }
}
