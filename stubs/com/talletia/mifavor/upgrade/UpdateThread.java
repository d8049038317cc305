/*
 * Replaces part of the vendor's upgrade library (not available): one update check. It posts the
 * app's package and version (and the values in UpdateParam) to the update server as a form and
 * hands the answer, or the failure, to the HttpUpdateObserver.
 */
package com.talletia.mifavor.upgrade;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class UpdateThread extends Thread {
    private static final String TAG = "UpdateThread";
    private static final int TIMEOUT_MS = 15000;

    private final Context mContext;
    private final HttpUpdateObserver mObserver;
    private final UpdateUtils.UpdateCallback mCallback;
    private final String mUrl;

    public UpdateThread(Context context, HttpUpdateObserver observer, UpdateUtils.UpdateCallback callback, String url) {
        super(TAG);
        mContext = context;
        mObserver = observer;
        mCallback = callback;
        mUrl = url;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            byte[] body = requestBody().getBytes(StandardCharsets.UTF_8);
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int code = conn.getResponseCode();
            Log.d(TAG, "check " + mUrl + " -> HTTP " + code);
            if (code == HttpURLConnection.HTTP_OK) {
                mObserver.onAnswer(read(conn.getInputStream()), mCallback);
            } else {
                mObserver.onFailure(HttpUpdateObserver.RESULT_ERROR, "HTTP " + code, mCallback);
            }
        } catch (IOException e) {
            Log.w(TAG, "check failed: " + e);
            mObserver.onFailure(HttpUpdateObserver.RESULT_NET_ERROR, e.toString(), mCallback);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private String requestBody() {
        String pkg = mContext.getPackageName();
        String versionName = "";
        if (UpdateParam.ASSOCIATION_UPGRADE) {
            pkg = UpdateParam.PKG_NAME_OTHER;
            versionName = UpdateParam.VERSION_OTHER;
        } else {
            try {
                versionName = mContext.getPackageManager().getPackageInfo(pkg, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "no package info: " + e);
            }
        }
        return param("pkgName", pkg) + param("versionCode", String.valueOf(UpdateUtils.getVersionCode(mContext)))
                + param("versionName", versionName) + param("channel", UpdateParam.UPDATE_CHANNEL)
                + param("imsi", UpdateParam.IMSI) + param("imei", UpdateParam.IMEI)
                + param("forTest", String.valueOf(UpdateParam.FOR_TEST));
    }

    private static String param(String name, String value) {
        try {
            return "&" + name + "=" + URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
