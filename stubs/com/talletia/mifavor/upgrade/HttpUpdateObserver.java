/*
 * Replaces part of the vendor's upgrade library (not available): turns the update server's JSON
 * answer into a CheckResult, keeps an offered update as UpdateUtils' saved result (what updateNow
 * shows later), ends the check and reports it. A check started by updateIfNeed (no callback or a
 * VisitorCallback) goes on to the upgrade dialog or the matching toast.
 */
package com.talletia.mifavor.upgrade;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUpdateObserver {
    private static final String TAG = "HttpUpdateObserver";
    static final int RESULT_NO_UPDATE = 0;
    static final int RESULT_ERROR = -1;
    static final int RESULT_NET_ERROR = -2;
    static final int RESULT_DATA_ERROR = -3;

    private final Context mContext;
    private final UpdateUtils mUpdate;

    public HttpUpdateObserver(Context context, UpdateUtils update) {
        mContext = context;
        mUpdate = update;
    }

    static CheckResult doCheck(String json) {
        try {
            JSONObject o = new JSONObject(json);
            return new CheckResult(o.getInt("resultCode"), o.optString("versionName"), o.optInt("versionCode"),
                    o.optString("downloadUrl", null), o.optLong("apkSize"), o.optString("releaseNotes"),
                    o.optBoolean("forceUpdate"), o.optString("appDesc"), o.optString("md5", null));
        } catch (JSONException e) {
            Log.w(TAG, "bad answer: " + e);
            return new CheckResult(RESULT_DATA_ERROR);
        }
    }

    void onAnswer(String json, UpdateUtils.UpdateCallback callback) {
        CheckResult result = doCheck(json);
        Log.d(TAG, "onAnswer " + result);
        if (UpdateUtils.hasResultUpdate(result.getResultCode())) {
            UpdateUtils.saveUpdateResult(mContext, json);
        } else if (result.getResultCode() == RESULT_NO_UPDATE) {
            UpdateUtils.clearUpdateResult(mContext);
        }
        mUpdate.mState = UpdateUtils.IDLE;
        if (callback != null) {
            callback.onResult(result);
        }
        if (callback == null || callback instanceof UpdateUtils.VisitorCallback) {
            Context attached = mUpdate.getAttached();
            Activity who = attached instanceof Activity ? (Activity) attached : null;
            if (UpdateUtils.hasResultUpdate(result.getResultCode())) {
                mUpdate.customizedUpdate(who, null);
            } else {
                mUpdate.onResult(new UpdateUtils.AttachedDialogListener(result, who, null));
            }
        }
    }

    void onFailure(int resultCode, String message, UpdateUtils.UpdateCallback callback) {
        mUpdate.mState = UpdateUtils.IDLE;
        if (callback != null) {
            callback.onError(message);
        }
        if (callback == null || callback instanceof UpdateUtils.VisitorCallback) {
            mUpdate.onResult(new UpdateUtils.AttachedDialogListener(new CheckResult(resultCode), null, null));
        }
    }
}
