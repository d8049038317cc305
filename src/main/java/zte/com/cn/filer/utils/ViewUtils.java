/*
 * Static UI helpers: a select-all icon toggle, dp/px conversion, relative date labels, plural item
 * counts, a clamp, and screen-geometry checks for tablet orientation and split-screen width. The
 * geometry methods share the static screen fields filled by getScreenRatio. getPadOrientationMode
 * and getPadScreenSplitMode call it before reading WINDOW_WIDTH, so each answer uses freshly
 * measured values. The trailing constants pair DocumentsUI document URIs with the matching file
 * paths for the data and obb folders.
 */
package zte.com.cn.filer.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.R;

public class ViewUtils {
    public static final String TAG = "ViewUtils";

    public static void updateMarkSign(Context ctx, ImageView imgView, boolean selectAll) {
        if (imgView == null) {
            return;
        }
        // When everything is already selected, the icon and spoken description offer deselection;
        // otherwise they offer select-all.
        if (selectAll) {
            imgView.setImageDrawable(ctx.getDrawable(R.drawable.done_all_off));
            imgView.setContentDescription(ctx.getResources().getString(R.string.deselect_all));
        } else {
            imgView.setImageDrawable(ctx.getDrawable(R.drawable.done_all));
            imgView.setContentDescription(ctx.getResources().getString(R.string.select_all));
        }
    }

    public static int dp2px(Context ctx, float dpValue) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel, e.g. 10dp
        // at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dp(Context ctx, float pxValue) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        // Same rounding in reverse, e.g. 28px at density 2.75 gives 10.18 + 0.5, truncated to 10.
        return (int) (pxValue / scale + 0.5f);

    }

    public static String getDateString(long date) {
        Context mContext = FileMgrAppImpl.getAppContext().getApplicationContext();
        // Only the language is compared, so every Chinese region takes the localized full-date
        // branch.
        boolean langChina = "zh".equals(
                mContext.getResources().getConfiguration().locale.getLanguage());

        int flags;
        boolean b24 = DateFormat.is24HourFormat(mContext);
        if (b24) {
            flags = DateUtils.FORMAT_24HOUR;
        } else {
            flags = DateUtils.FORMAT_12HOUR;
        }

        Date sourceDate = new Date(date);
        long currentTimeMillis = System.currentTimeMillis();
        Date currentDate = new Date(currentTimeMillis);
        String result = "";
        // Branches run from nearest to farthest: same calendar day shows only the time, a one-day
        // gap shows the yesterday string, and the same year shows abbreviated month and day. Older
        // dates show the year, using the platform format for Chinese and M/d/yyyy otherwise.
        long numberOfDaysBetween = getNumberOfDaysPassed(date, currentTimeMillis);
        if (numberOfDaysBetween == 0) {
            result = DateUtils.formatDateTime(mContext, date, DateUtils.FORMAT_SHOW_TIME);
        } else if (numberOfDaysBetween == 1) {
            result = mContext.getString(R.string.yesterday);
        } else if (sourceDate.getYear() == currentDate.getYear()) {
            result = DateUtils.formatDateTime(mContext, date, flags | DateUtils.FORMAT_ABBREV_MONTH
                    | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE);
        } else if (langChina) {
            result = DateUtils.formatDateTime(mContext, date, flags | DateUtils.FORMAT_SHOW_YEAR
                    | DateUtils.FORMAT_SHOW_DATE);
        } else {
            result = getExplicitFormattedTime(date, flags, "M/d/yyyy",
                    "M/d/yyyy").toString();
        }

        return result;
    }

    /**
     * Converts each timestamp to a Julian day using the UTC offset in force at that instant, so a
     * daylight-saving change between the two dates does not shift the count. The result is the
     * absolute gap in calendar days, e.g. 23:59 and 00:01 on the next day give 1.
     */
    private static synchronized long getNumberOfDaysPassed(long dateTimestamp, long currentTimestamp) {
        Time time = new Time();
        time.set(dateTimestamp);
        int day1 = Time.getJulianDay(dateTimestamp, time.gmtoff);
        time.set(currentTimestamp);
        int day2 = Time.getJulianDay(currentTimestamp, time.gmtoff);
        return Math.abs(day2 - day1);
    }

    private static CharSequence getExplicitFormattedTime(long timestamp, int flags, String format24Hour,
                                                        String format12Hour) {
        // The 24-hour pattern is chosen only when the FORMAT_24HOUR bit is set in flags; otherwise
        // the 12-hour pattern is used.
        final boolean use24Hour = (flags & DateUtils.FORMAT_24HOUR) == DateUtils.FORMAT_24HOUR;
        SimpleDateFormat formatter = use24Hour ? new SimpleDateFormat(format24Hour)
                : new SimpleDateFormat(format12Hour);
        return formatter.format(new Date(timestamp));
    }

    public static String getItemsString(int itemCount) {
        // Counts of 1 or less use quantity 1, so 0 items still takes the singular form with the
        // number 0 inserted; larger counts use their own quantity.
        String str = FileMgrAppImpl.getApplication().getAndroidContext().getResources().getQuantityString(
                R.plurals.object_detail, 1, itemCount);
        if (itemCount > 1) {
            str = FileMgrAppImpl.getApplication().getAndroidContext().getResources().getQuantityString(
                    R.plurals.object_detail, itemCount, itemCount);
        }

        return str;
    }

    /**
     * Filled by getScreenRatio from the physical display size. WINDOW_WIDTH holds the short side
     * minus the navigation bar height and WINDOW_HEIGHT the long side.
     */
    private static float screenWidth;
    private static float screenHeight;
    private static float WINDOW_HEIGHT;
    private static float WINDOW_WIDTH;
    private static float SCREEN_RATIO;

    public static float getScreenRatioValue() {
        // Zero means not yet measured, so the ratio is computed once and cached, e.g. 1080x2400
        // gives 2400 / 1080 ≈ 2.22.
        if (SCREEN_RATIO == 0) {
            getScreenRatio();
        }
        return SCREEN_RATIO;
    }

    private static void getScreenRatio() {
        WindowManager wm = (WindowManager) FileMgrAppImpl.getApplication().getAndroidContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        // getRealSize includes system decorations, so the stored sizes are the whole panel rather
        // than the app window.
        display.getRealSize(point);
        screenWidth = point.x;
        screenHeight = point.y;
        int height = getNavHeight();
        // Normalizes to long side over short side, so the ratio is at least 1 whatever the current
        // rotation.
        if(screenWidth > screenHeight){
            WINDOW_WIDTH = screenHeight;
            WINDOW_HEIGHT = screenWidth;
            SCREEN_RATIO = screenWidth / screenHeight;
        } else {
            WINDOW_WIDTH = screenWidth;
            WINDOW_HEIGHT = screenHeight;
            SCREEN_RATIO = screenHeight / screenWidth;
        }
        if(height > 0){
            WINDOW_WIDTH -= height;
        }
    }

    public static int getOrientationMode() {
        Resources resource = FileMgrAppImpl.getApplication().getAndroidContext().getResources();
        DisplayMetrics dm = resource.getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        float screenRatio = (float) screenWidth / screenHeight;
        // Uses the current window metrics, so a wide phone (2400 / 1080 ≈ 2.22) counts as
        // landscape, while a near-square window at or below 1.5 counts as portrait.
        if (screenRatio > 1.5) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    /**
     * PAD form orientation
     *
     * @return value could be {@link Configuration#ORIENTATION_PORTRAIT}, {@link Configuration#ORIENTATION_LANDSCAPE}
     */
    public static int getPadOrientationMode(float windowWidth) {
        Resources resource = FileMgrAppImpl.getApplication().getAndroidContext().getResources();
        DisplayMetrics dm = resource.getDisplayMetrics();
        float density = dm.density;
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;
        getScreenRatio();
        boolean isMultiMode = false;
        // ratio against the real (physical) screen width
        float ratio = windowWidth / ViewUtils.screenWidth;
        // A width just under half the physical width, and different from the metrics width, is
        // treated as a side-by-side multi-window pane; otherwise the metrics width replaces the
        // passed width.
        if (0.49 < ratio && ratio < 0.5 &&
                Math.abs(windowWidth - screenWidth) > 0.000001f) {
            isMultiMode = true;
        } else {
            isMultiMode = false;
        }
        if (!isMultiMode) {
            windowWidth = screenWidth;
        }
        float windowHeight = screenHeight;
        // On low-density tablets held wider than tall, the window height is taken as the short
        // side minus the navigation bar.
        if (density < 2.0 && ViewUtils.screenWidth > ViewUtils.screenHeight) {
            windowHeight = WINDOW_WIDTH;
        }
        // Landscape is reported only when the height matches that short side within 1px and the
        // window is wider than tall. Example: a 2560x1600 panel with an 80px bar gives
        // WINDOW_WIDTH 1520, and a 2560x1520 window gives landscape.
        if (Math.abs(windowHeight - WINDOW_WIDTH) < 1.0f) {
            if (windowWidth / windowHeight > 1.0f) {
                return Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Return codes of getPadScreenSplitMode, which returns -1 when no code applies.
     */
    public static int FULL_SCREEN = 0;
    public static int TWO_THIRD_SCREEN = 1;
    public static int HALF_SCREEN = 2;
    public static int ONE_THIRD_SCREEN = 3;


    public static int getPadScreenSplitMode() {
        Resources resource = FileMgrAppImpl.getApplication().getAndroidContext().getResources();
        DisplayMetrics dm = resource.getDisplayMetrics();
        float windowWidth = dm.widthPixels;
        float windowHeight = dm.heightPixels;
        getScreenRatio();
        // Classifies only windows whose height matches the short side minus the bar. With height
        // 1520, widths of 2560, 1700, 1270 and 840 give ratios 1.68, 1.12, 0.84 and 0.55, mapping
        // to full, two-thirds, half and one-third.
        if (Math.abs(windowHeight - WINDOW_WIDTH) < 1.0f) {
            float ratio = windowWidth / windowHeight;
            if (ratio > 1.5) {
                return FULL_SCREEN;
            } else {
                if (ratio > 1.0f) {
                    return TWO_THIRD_SCREEN;
                } else {
                    if (ratio > 0.75) {
                        return HALF_SCREEN;
                    } else {
                        return ONE_THIRD_SCREEN;
                    }
                }
            }
        }
        return -1;
    }

    public static int getNavHeight(){
        int navHeight = 0;
        Resources resources = FileMgrAppImpl.getApplication().getAndroidContext().getResources();
        // Reads the platform's navigation bar height dimension by name from the android package.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        navHeight = resources.getDimensionPixelSize(resourceId);
        return navHeight;
    }

    /**
     * Upper bound is checked first, so if min exceeds max a value above max returns max.
     */
    public static int clamp(int value, int min, int max) {
        if (value > max) {
            return max;
        }
        if (value < min) {
            return min;
        }
        return value;
    }

    /**
     * The two URIs address the same data and obb folders as the file paths defined below.
     */
    public static final String DOCUMENTSUI_ACTIVITY_NAME = "com.android.documentsui.files.FilesActivity";
    public static final String ANDROID_DATA_URI = "content://com.android.externalstorage.documents/document/primary%3AAndroid%2Fdata";
    public static final String ANDROID_OBB_URI = "content://com.android.externalstorage.documents/document/primary%3AAndroid%2Fobb";
    public static final String ANDROID_PATH = "/storage/emulated/0/android";
    public static final String ANDROID_DATA_PATH = ANDROID_PATH + "/data";
    public static final String ANDROID_OBB_PATH = ANDROID_PATH + "/obb";
}
