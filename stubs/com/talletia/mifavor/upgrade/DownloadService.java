/*
 * Replaces part of the vendor's upgrade library (not available): downloads the offered APK after
 * the user said yes, shows the progress on the attached activity (cancelling it cancels the
 * download), checks the file against the server's MD5 and hands it to UpdateUtils to install.
 */
package com.talletia.mifavor.upgrade;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DownloadService {
    private static final String TAG = "DownloadService";
    private static final String DIR = "upgrade";

    private final UpdateUtils mUpdate;
    private final Context mContext;
    File downloadFile;
    private UpdateUtils.AttachedDialogListener mListener;
    private Thread mThread;
    private ProgressDialog mProgressDialog;
    private volatile int mProgress;

    public DownloadService(UpdateUtils update, Context context) {
        mUpdate = update;
        mContext = context;
    }

    static String prepareDownloadEnv(Context context) {
        File dir = new File(context.getCacheDir(), DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "cannot make " + dir);
            return null;
        }
        return new File(dir, context.getPackageName() + ".apk").getPath();
    }

    static String encodeGB(String url) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); i = url.offsetByCodePoints(i, 1)) {
            int c = url.codePointAt(i);
            if (c > 0x7f || c == ' ') {
                try {
                    sb.append(URLEncoder.encode(new String(Character.toChars(c)), "UTF-8").replace("+", "%20"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                sb.appendCodePoint(c);
            }
        }
        return sb.toString();
    }

    static void apkFileDelete(Context context) {
        String path = prepareDownloadEnv(context);
        if (path != null) {
            new File(path).delete();
        }
    }

    boolean isStart() {
        return mThread != null && mThread.isAlive();
    }

    boolean isForceUpdate() {
        CheckResult result = mListener != null ? mListener.getResult() : null;
        return result != null && result.isForceUpdate();
    }

    void downloadApk(UpdateUtils.AttachedDialogListener listener) {
        CheckResult result = listener.getResult();
        String path = prepareDownloadEnv(mContext);
        if (result == null || result.getDownloadURL() == null || path == null) {
            Toast.makeText(mContext, R.string.update_check_error_data, Toast.LENGTH_SHORT).show();
            listener.onDismiss(null);
            return;
        }
        mListener = listener;
        mProgress = 0;
        mUpdate.mState = UpdateUtils.DOWNLOADING;
        showProgress(listener.getAttachedWho());
        String md5 = result.getMd5();
        mThread = new Thread(() -> DownloadUtil.get().download(encodeGB(result.getDownloadURL()), path,
                new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(File file) {
                        downloadFile = file;
                        mUpdate.mState = UpdateUtils.FINISH;
                        mUpdate.mH.post(() -> {
                            dismissProgress();
                            boolean sent = md5 == null ? mUpdate.apkFileExist(file.getPath())
                                    : mUpdate.apkFileExist(file.getPath(), md5);
                            if (!sent) {
                                Toast.makeText(mContext, R.string.update_check_error_data, Toast.LENGTH_SHORT).show();
                            }
                            listener.onDismiss(null);
                        });
                    }

                    @Override
                    public void onDownloading(int progress) {
                        mProgress = progress;
                        mUpdate.mH.post(() -> {
                            if (mProgressDialog != null) {
                                mProgressDialog.setProgress(progress);
                            }
                        });
                    }

                    @Override
                    public void onDownloadFailed() {
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }
                        mUpdate.mH.post(() -> {
                            dismissProgress();
                            Toast.makeText(mContext, R.string.update_check_error_net, Toast.LENGTH_SHORT).show();
                            listener.onDismiss(null);
                        });
                    }
                }), TAG);
        mThread.start();
    }

    void reAttachedDialog() {
        Context attached = mUpdate.getAttached();
        if (isStart() && attached instanceof Activity) {
            dismissProgress();
            showProgress((Activity) attached);
        }
    }

    void resumeDialog() {
        reAttachedDialog();
    }

    void cancelDownload() {
        if (mThread != null) {
            mThread.interrupt();
        }
        dismissProgress();
    }

    private void showProgress(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setTitle(R.string.update_update_title);
        mProgressDialog.setMessage(activity.getString(R.string.update_download_new_app_tips));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgress(mProgress);
        mProgressDialog.setCancelable(!isForceUpdate());
        mProgressDialog.setOnDismissListener(mListener);
        mProgressDialog.show();
    }

    private void dismissProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.setOnDismissListener(null);
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
