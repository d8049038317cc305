/*
 * Replaces part of the vendor UI library (not available): the vendor progress dialog, a vendor
 * AlertDialog holding a spinner or a horizontal bar with its number and percent lines. Styles use
 * the values of android.app.ProgressDialog.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.NumberFormat;

public class ProgressDialog extends AlertDialog {
    public static final int STYLE_SPINNER = 0;
    public static final int STYLE_HORIZONTAL = 1;

    private final ProgressBar mSpinner;
    private final ProgressBar mHorizontal;
    private final View mNumbers;
    private final TextView mNumberView;
    private final TextView mPercentView;
    private String mNumberFormat = "%1d/%2d";

    public ProgressDialog(Context context) {
        super(context);
        Context c = getContext();
        LinearLayout panel = new LinearLayout(c);
        panel.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (24 * c.getResources().getDisplayMetrics().density);
        panel.setPadding(pad, 0, pad, 0);

        mSpinner = new ProgressBar(c);
        mSpinner.setIndeterminate(true);
        panel.addView(mSpinner, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mHorizontal = new ProgressBar(c, null, android.R.attr.progressBarStyleHorizontal);
        mHorizontal.setMax(100);
        panel.addView(mHorizontal, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout numbers = new LinearLayout(c);
        mPercentView = new TextView(c);
        numbers.addView(mPercentView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        mNumberView = new TextView(c);
        numbers.addView(mNumberView);
        mNumbers = numbers;
        panel.addView(numbers, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setView(panel);
        setProgressStyle(STYLE_SPINNER);
    }

    public void setProgressStyle(int style) {
        boolean horizontal = style == STYLE_HORIZONTAL;
        mSpinner.setVisibility(horizontal ? View.GONE : View.VISIBLE);
        mHorizontal.setVisibility(horizontal ? View.VISIBLE : View.GONE);
        mNumbers.setVisibility(horizontal ? View.VISIBLE : View.GONE);
        updateNumbers();
    }

    public void setMax(int max) {
        mHorizontal.setMax(max);
        updateNumbers();
    }

    public void setProgress(int value) {
        mHorizontal.setProgress(value);
        updateNumbers();
    }

    /**
     * The format gets the progress and the maximum as arguments, so plain text is shown as it is.
     */
    public void setProgressNumberFormat(String format) {
        mNumberFormat = format;
        updateNumbers();
    }

    private void updateNumbers() {
        int progress = mHorizontal.getProgress();
        int max = mHorizontal.getMax();
        mNumberView.setText(mNumberFormat == null ? "" : String.format(mNumberFormat, progress, max));
        double percent = max > 0 ? (double) progress / max : 0;
        mPercentView.setText(NumberFormat.getPercentInstance().format(percent));
    }
}
