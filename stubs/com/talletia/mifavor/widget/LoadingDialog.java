/*
 * Replaces part of the vendor UI library (not available): a single loading dialog per activity,
 * shown with a title and message and cancelled by the caller, built on the vendor ProgressDialog.
 */
package com.talletia.mifavor.widget;

import android.content.Context;

import java.util.WeakHashMap;

public class LoadingDialog {
    private static final WeakHashMap<Context, LoadingDialog> sInstances = new WeakHashMap<>();

    private final Context mContext;
    private ProgressDialog mDialog;

    private LoadingDialog(Context context) {
        mContext = context;
    }

    public static synchronized LoadingDialog getInstance(Context context) {
        LoadingDialog instance = sInstances.get(context);
        if (instance == null) {
            instance = new LoadingDialog(context);
            sInstances.put(context, instance);
        }
        return instance;
    }

    public ProgressDialog show(String title, String message, boolean cancelable) {
        cancelDialog();
        mDialog = new ProgressDialog(mContext);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setTitle(title);
        mDialog.setMessage(message);
        mDialog.setCancelable(cancelable);
        mDialog.show();
        return mDialog;
    }

    public void cancelDialog() {
        if (mDialog != null) {
            mDialog.cancel();
            mDialog = null;
        }
    }
}
