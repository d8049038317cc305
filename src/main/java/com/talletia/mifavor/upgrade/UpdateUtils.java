/*
 * Drives an in-app update flow: it asks a server whether a newer build exists, shows an upgrade
 * dialog, downloads the APK and hands it to the system installer. A single process-wide instance
 * allows one flow at a time through the volatile mState, which moves from IDLE through check,
 * dialog, download and finish states and returns to IDLE via finish(). Public entry points report
 * int status codes rather than throwing. A check result kept in shared preferences can later be
 * turned into a dialog by customizedUpdate, and AttachedDialogListener sends the user's button
 * choice to DownloadService. Code that changes state locks on the permissions array and then
 * checks mState again.
 */
package com.talletia.mifavor.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.talletia.mifavor.widget.AlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUtils implements UpgradeDialogFragment.DialogBuilder {
    /**
     * Status codes returned by the public entry points: OK (0) means the request was accepted or
     * nothing was needed, and each negative value names the first precondition that failed.
     * ALREADY_UPGRADE is returned whenever mState is not IDLE.
     */
    public static final int OK = 0;
    public static final int NO_PERMISSION = -1;
    public static final int NO_ACTIVITY = -2;
    public static final int ALREADY_UPGRADE = -3;
    public static final int NO_CALLBACK = -4;

    public static final int NO_UPGRADE = -5;
    public static final int NO_NETWORK = -6;
    public static final int DOWNLOAD_INIT_FAILED = -7;

    private static final String TAG = "UpdateUtils";

    private static final String TEST = "1";
    /**
     * Installer intent extras: installApk adds the originating uid and the application label only
     * when the app runs as SYSTEM_UID (1000).
     */
    public static final String EXTRA_ORIGINATING_UID = "android.intent.extra.ORIGINATING_UID";
    public static final int SYSTEM_UID = 1000;
    public static final String APPLICATION_LABEL = "application_label";
    /**
     * Request code passed to startActivityForResult when the installer is launched from an
     * attached Activity.
     */
    private static final int RESULT_CODE_INSTALL = 1012;
    private static final int RESULT_CODE_UPDATE = 1011;
    private static final String SETTINGS_PACKAGE_NAME = "com.android.settings";
    private static final String PREF_NAME = "upgrade";
    private static final String KEY_UPDATE_INFO = "update_info";
    /**
     * Key in the JSON arguments of UpdateCallbackController that is copied into
     * UpdateParam.UPDATE_CHANNEL.
     */
    private static final String REQ_ATTR_UPDATE_CHANNEL = "aliveUpdateChannel";
    /**
     * Held softly so the long-lived singleton does not keep an Activity alive; getAttached may
     * return null once the reference is collected. Work that must outlive the screen uses
     * mAppContext instead.
     */
    private SoftReference<Context> mAttached;
    private Context mAppContext;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile UpdateUtils updateUtils;
    /**
     * Main-looper handler used to post toasts and the delayed exit from worker threads; finish()
     * clears everything queued on it.
     */
    Handler mH;

    /**
     * Cached installed versionCode, filled lazily by getVersionCode and shared across instances.
     */
    private static Integer sVersionCode;

    /**
     * Flow states. CHECK is set when a network check starts, DIALOGING while a saved result is
     * turned into a dialog, DIALOG once the dialog fragment is requested, FORCE after a forced
     * update is declined, and DOWNLOADING and FINISH around background downloads. finish() brings
     * the flow back to IDLE.
     */
    static final int IDLE = 0;
    private static final int CHECK = 1;
    private static final int DIALOGING = 2;
    static final int DIALOG = 3;
    static final int FORCE = 4;
    static final int DOWNLOAD = 5;
    static final int DOWNLOADING = 6;
    static final int FINISH = 7;

    /**
     * Read and written from the main thread, from download threads and from the check thread, so
     * it is volatile. Transitions out of IDLE are made inside synchronized (permissions) with a
     * second check of the state.
     */
    volatile int mState;
    private AttachedDialogListener listener;
    private DownloadService mDownloadService;
    public static final String INSTALL_SOURCE_FROM_UPGRADE = "install_source_from_upgrade";
    /**
     * Set by updateNow(true). sendInstallIntent then skips the installer once, clears the flag and
     * exits the app.
     */
    private boolean isSilent;
    //本次检查结果是否需要toast提示
    private boolean mShowToast;

    private UpdateUtils(Context context) {
        this.mAttached = new SoftReference<>(context);
        this.mAppContext = context.getApplicationContext();
    }

    /**
     * Varargs lets callers that only need the current instance pass no context; with zero
     * arguments this returns whatever exists, possibly null. With exactly one context it creates
     * the instance on first use, or swaps the attached context when a different one is passed.
     * Creation also reads a system property and, if the property is set, points
     * UpdateConfig.sApkCheckUrl at the test endpoint before any check runs.
     */
    public static UpdateUtils getInstance(Context... contexts) {
        if (contexts.length == 1) {
            Context c = contexts[0];
            if (updateUtils == null) {
                Log.d(TAG, "getInstance: updateUtils == null");
                synchronized (UpdateUtils.class) {
                    if (updateUtils == null) {
                        updateUtils = new UpdateUtils(c);
                        // Initial state and main-thread handler are set inside the lock, before
                        // other threads can see the instance.
                        updateUtils.mState = IDLE;
                        updateUtils.mH = new Handler(Looper.getMainLooper());
                        if (readProp()) {
                            UpdateConfig.sApkCheckUrl = "https://upgrade-test.example/AppUpgradeServer/api/singleUpdate";
                            Log.w(TAG, "switch2Test...");
                        }
                    }
                }
            } else if (c != updateUtils.mAttached.get()) {
                Log.d(TAG, "getInstance: c is change !" + c);
                updateUtils.mAttached = new SoftReference<>(c);
            }
        }
        return updateUtils;
    }

    Context getAttached() {
        return mAttached.get();
    }

    /**
     * isUpgrading runs first and has side effects: if a dialog, download or finished file is
     * pending, it resumes or installs that instead of starting a new check, and OK is returned. A
     * new check starts only from IDLE with permissions and a network. The callback is used only
     * when exactly one is passed, otherwise null is given to doUpdate.
     */
    public int updateIfNeed(boolean showToast, VisitorCallback... callbacks) {
        Log.d(TAG, "VZL updateIfNeed");
        int rst = OK;
        //If apk is downloading, state is DOWNLOADING
        if (isUpgrading()) {
            Log.d(TAG, "updateIfNeed  isUpgrading ");
            return OK;
        }
        if (mState == IDLE) {
            if (alreadyHasPermissions()) {
                if (isNetConnection(mAppContext)) {
                    mState = CHECK;
                    mShowToast = showToast;
                    // mShowToast is recorded before the check starts so that onResult can decide
                    // whether a "no update" result should be toasted.
                    doUpdate(callbacks.length == 1 ? callbacks[0] : null);
                    Log.d(TAG, "checkVersion start..");
                } else {
                    rst = NO_NETWORK;
                }
            } else {
                Log.d(TAG, "checkVersion requestPermissions start..");
                Context attached = getAttached();
                if (null != attached && attached instanceof Activity) {
                    String[] rt = permissionList.toArray(new String[permissionList.size()]);
                    // Request code 1011 is passed here; the missing permissions are the ones
                    // collected in permissionList by alreadyHasPermissions just above.
                    ActivityCompat.requestPermissions((Activity) attached, rt, 1011);
                    rst = NO_PERMISSION;
                } else {
                    Log.w(TAG, "The context is not activity");
                    rst = NO_ACTIVITY;
                }
            }
        } else {
            Log.w(TAG, "The Check is running mState:" + mState);
            rst = ALREADY_UPGRADE;
        }

        return rst;
    }

    /**
     * Wraps the caller's two-argument callback in an UpdateCallback, so hasUpdate is true only for
     * result codes 1 or 2. The callback is called right away only when permissions are missing;
     * failures for network or a busy state are reported only through the returned code, and the
     * callback is never invoked.
     */
    public int checkHasUpdate(ResultCallback callback) {
        Log.d(TAG, "VZL checkHasUpdate");
        if (callback == null) {
            return NO_CALLBACK;
        }
        int rst = OK;
        if (alreadyHasPermissions()) {
            if (isNetConnection(mAppContext)) {
                if (mState == IDLE) {
                    // The state is checked once without the lock and again inside it, so two
                    // threads that both saw IDLE cannot both start a check.
                    synchronized (permissions) {
                        if (mState == IDLE) {
                            mState = CHECK;
                            doUpdate(new UpdateCallback() {
                                @Override
                                public void onResult(CheckResult result) {
                                    final boolean hasUpdate = hasResultUpdate(result.getResultCode());
                                    callback.onResult(hasUpdate, "UpdateInfo after request");
                                }

                                @Override
                                public void onError(String message) {
                                    callback.onResult(false, message);
                                }
                            });
                        } else {
                            rst = ALREADY_UPGRADE;
                        }
                    }
                } else {
                    rst = ALREADY_UPGRADE;
                }
            } else {
                rst = NO_NETWORK;
            }
        } else {
            callback.onResult(false, "Not has all permission");
            rst = NO_PERMISSION;
        }
        return rst;
    }

    /**
     * rst starts as ALREADY_UPGRADE, so a controller that arrives while mState is not IDLE gets
     * that code without anything being changed. The controller's JSON arguments are copied into
     * the static UpdateParam fields before the check; the association fields later change what
     * getVersionCode reports.
     */
    public int checkHasUpdate(UpdateCallbackController controller) {
        int rst = ALREADY_UPGRADE;
        if (controller != null) {
            if (isNetConnection(mAppContext)) {
                if (mState == IDLE) {
                    JSONObject args = controller.getArgs();
                    if (args != null) {
                        // The fields are read in order and a JSONException on a missing key stops
                        // at that key, so later fields keep their previous static values while the
                        // check still goes ahead.
                        try {
                            UpdateParam.IMSI = args.getString("IMSI");
                            UpdateParam.IMEI = args.getString("IMEI");
                            UpdateParam.FOR_TEST = args.getBoolean("FOR_TEST");
                            UpdateParam.UPDATE_CHANNEL = args.getString(REQ_ATTR_UPDATE_CHANNEL);
                            UpdateParam.ASSOCIATION_UPGRADE = args.getBoolean("associationUpgrade");
                            UpdateParam.APP_NAME_OTHER = args.getString("appNameOther");
                            UpdateParam.PKG_NAME_OTHER = args.getString("pkgNameOther");
                            UpdateParam.VERSION_OTHER = args.getString("versionOther");
                            UpdateParam.VERSION_CODE_OTHER = args.getInt("versionCodeOther");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    synchronized (permissions) {
                        if (mState == IDLE) {
                            mState = CHECK;
                            doUpdate(controller);
                            rst = OK;
                        }
                    }
                }
            } else {
                rst = NO_NETWORK;
            }
        } else {
            rst = NO_CALLBACK;
        }
        return rst;
    }

    /**
     * Passing true turns on silent mode for the install that follows. If the attached Activity is
     * alive and its decor view is VISIBLE, the saved result is shown on it directly; otherwise
     * AttachedActivity is started in a new task to host the dialog.
     */
    public int updateNow(boolean... args) {
        Log.d(TAG, "updateNow len:" + args.length);
        int rst = OK;
        if (isNetConnection(mAppContext)) {
            if (mState == IDLE) {
                if (args.length == 1 && args[0]) {
                    Log.d(TAG, "updateNow: isSilent = true");
                    isSilent = true;
                }
                // Starts at 1, which is not View.VISIBLE (0). A missing, finishing or non-Activity
                // context therefore falls to the AttachedActivity branch, and the cast below is
                // reached only when attached is a live Activity.
                int visible = 1;
                Context attached = getAttached();
                if (attached instanceof Activity) {
                    Activity a = (Activity) attached;
                    if (!a.isFinishing() && !a.isDestroyed()) {
                        visible = a.getWindow().getDecorView().getVisibility();
                        Log.d(TAG, "updateNow visible:" + visible);
                    }
                }
                visible = visible == View.VISIBLE ? 0 : 1;
                if (visible == 0) {
                    rst = customizedUpdate((Activity) attached, null);
                } else {
                    Intent in = new Intent(mAppContext, AttachedActivity.class);
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mAppContext.startActivity(in);
                }
            } else {
                rst = ALREADY_UPGRADE;
                Log.d(TAG, "updateNow ALREADY_UPGRADE state:" + mState);
            }
        } else {
            rst = NO_NETWORK;
        }
        return rst;
    }

    /**
     * Downloads without any dialog, reporting to the caller's listener. It needs a listener and a
     * result with a download URL, then permissions, a network and an IDLE state. Success leaves
     * mState at FINISH, so a later updateIfNeed installs the file through isUpgrading. Failure
     * deletes the partial APK and resets mState to IDLE so a retry is possible.
     */
    public int updateBackground(DownloadUtil.OnDownloadListener downListener, CheckResult result) {
        Log.d(TAG, "updateBackground enter");
        int code = OK;

        if (null == downListener || result == null || result.getDownloadURL() == null) {
            code = NO_CALLBACK;
        } else if (alreadyHasPermissions()) {
            if (isNetConnection(mAppContext)) {
                code = ALREADY_UPGRADE;
                if (mState == IDLE) {
                    synchronized (permissions) {
                        if (mState == IDLE) {
                            code = OK;
                            // A null path means the download location could not be prepared; the
                            // state stays IDLE and DOWNLOAD_INIT_FAILED is returned.
                            String filePath = DownloadService.prepareDownloadEnv(mAppContext);
                            if (filePath != null) {
                                Log.d(TAG, "filePath = " + filePath);
                                String url = result.getDownloadURL();
                                // Set before the thread starts, so that concurrent callers see a
                                // busy flow at once.
                                mState = DOWNLOADING;
                                new Thread(() -> DownloadUtil.get().download(DownloadService.encodeGB(url), filePath,
                                        new DownloadUtil.OnDownloadListener() {
                                            @Override
                                            public void onDownloadSuccess(File file) {
                                                mState = FINISH;
                                                downListener.onDownloadSuccess(file);
                                            }

                                            @Override
                                            public void onDownloading(int progress) {
                                                downListener.onDownloading(progress);
                                            }

                                            @Override
                                            public void onDownloadFailed() {
                                                mState = IDLE;
                                                DownloadService.apkFileDelete(mAppContext);
                                                downListener.onDownloadFailed();
                                            }
                                        })).start();
                            } else {
                                code = DOWNLOAD_INIT_FAILED;
                            }
                        }
                    }
                }
            } else {
                code = NO_NETWORK;
            }
        } else {
            code = NO_PERMISSION;
        }
        Log.d(TAG, "updateBackground: resultCode rst = " + code);
        return code;
    }

    /**
     * Returns -3 (ALREADY_UPGRADE) when busy, 0 when a saved update exists and the dialog is being
     * prepared, and -5 (NO_UPGRADE) when nothing usable is saved. In that last case the flow is
     * reset and the dismiss listener is told at once. The saved result is processed by onResult on
     * a new thread while mState is DIALOGING.
     */
    int customizedUpdate(Activity who, DismissListener listener) {
        int rst = -3;
        if (mState == IDLE) {
            synchronized (permissions) {
                if (mState == IDLE) {
                    CheckResult result = hasSavedUpdateInfo(mAppContext);
                    if (result != null) {
                        rst = 0;
                        mState = DIALOGING;
                        new Thread(() -> onResult(new AttachedDialogListener(result, who, listener))).start();
                    } else {
                        finish();
                        if (null != listener) {
                            listener.onDismiss();
                        }
                        rst = -5;
                        Log.w(TAG, "No updateInfo is saved");
                    }
                }
            }
        }

        return rst;
    }

    /**
     * Parses the stored check response again with HttpUpdateObserver.doCheck; a missing or empty
     * string, including the "" written by clearUpdateResult, yields null.
     */
    public static CheckResult getCheckResultFormSaved(Context context) {
        String info = readUpdateResult(context);
        CheckResult result = null;
        if (!TextUtils.isEmpty(info)) {
            result = HttpUpdateObserver.doCheck(info);
        }
        return result;
    }

    /**
     * Lazily creates a single DownloadService bound to this instance; finish() drops it, so the
     * next flow gets a new one.
     */
    DownloadService getService() {
        if (mDownloadService == null) {
            mDownloadService = new DownloadService(this, mAppContext);
        }
        return mDownloadService;
    }

    /**
     * Any state other than IDLE or CHECK counts as an upgrade in progress, and this method takes
     * the matching resume action. With a live DownloadService, a finished download goes to the
     * installer and anything else re-attaches the dialog. Without one, FINISH (reached through
     * updateBackground) installs the file found at the prepared path, and the remaining states
     * show a toast and open AttachedActivity.
     */
    private boolean isUpgrading() {
        Log.d(TAG, "isUpgrading  mState = " + mState);
        if (mState != IDLE && mState != UpdateUtils.CHECK) {
            if (mDownloadService != null) {
                Log.d(TAG, "mDownloadService  ...ing");
                if (mState == FINISH) {
                    Log.d(TAG, "mDownloadService  ...install test ");
                    sendInstallIntent(mAppContext, mDownloadService.downloadFile);
                } else {
                    Log.d(TAG, "mDownloadService  ...reAttachedDialog ");
                    mDownloadService.reAttachedDialog();
                }
            } else if (mState == FINISH) {
                String filePath = DownloadService.prepareDownloadEnv(mAppContext);
                Log.d(TAG, "apk file exist redirect install");
                apkFileExist(filePath);
            } else {
                Log.d(TAG, "isUpgrading should show dialog, but now may just toast");
                Toast.makeText(mAppContext, R.string.update_download_new_app_tips, Toast.LENGTH_SHORT).show();
                Intent in = new Intent(mAppContext, AttachedActivity.class);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mAppContext.startActivity(in);
            }

            return true;
        }

        return false;
    }

    /**
     * Launches the installer when a file exists at the path; an empty path or a missing file
     * returns false and installs nothing.
     */
    boolean apkFileExist(String downloadFilePath) {
        if ((TextUtils.isEmpty(downloadFilePath))) {
            return false;
        }
        File file = new File(downloadFilePath);
        if (file.exists()) {
            sendInstallIntent(mAppContext, file);
            return true;
        }
        return false;
    }

    /**
     * Installs only when the file's MD5 matches the expected value, compared ignoring case. A
     * mismatched file is deleted so it will be downloaded again, while a null digest returns false
     * and leaves the file in place.
     */
    boolean apkFileExist(String downloadFilePath, String resultMd5) {
        Log.d(TAG, "apkFileExist()");
        if ((TextUtils.isEmpty(downloadFilePath))) {
            Log.d(TAG, "mibdu: filePath is empty!");
            return false;
        }
        File file = new File(downloadFilePath);
        if (file.exists()) {
            Log.d(TAG, "file is exists");
            String md5File = MD5Util.getFileMD5(downloadFilePath);
            if (md5File == null) {
                return false;
            }
            Log.e(TAG, "md5File = " + md5File + " resultMd5 = " + resultMd5);
            if (md5File.equalsIgnoreCase(resultMd5)) {
                sendInstallIntent(mAppContext, file);
                return true;
            } else {
                deleteFile(downloadFilePath);
            }
        }
        return false;
    }

    private void deleteFile(String downLoadPath) {
        if (TextUtils.isEmpty(downLoadPath)) {
            return;
        }
        File file = new File(downLoadPath);
        Log.d(TAG, "deleteFile filePath " + downLoadPath);
        deleteFile(file);
    }

    /**
     * The boolean returned by delete is not checked; a SecurityException is logged and ignored.
     */
    private void deleteFile(File file) {
        if (file.exists()) {
            Log.d(TAG, "deleteFile file " + file.getAbsolutePath());
            try {
                file.delete();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isDownloading() {
        if (mDownloadService != null && mDownloadService.isStart()) {
            Log.d(TAG, "service isStart");
            mDownloadService.resumeDialog();

            return true;
        }

        return false;
    }


    @Override
    public Dialog build(Activity context) {
        if (listener != null && mState == DIALOG) {
            CheckResult result = listener.getResult();
            View v = LayoutInflater.from(mAppContext).inflate(R.layout.dialog_update_layout, null);
            ((TextView) v.findViewById(R.id.update_version)).setText(mAppContext.getString(R.string.update_version, result.getVersion()));
            ((TextView) v.findViewById(R.id.update_size)).setText(mAppContext.getString(R.string.update_size, result.getApkSizeMB()));
            ((TextView) v.findViewById(R.id.update_info)).setText(result.getReleaseNotes());

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.update_update_title);
            builder.setView(v);
            if (result.isForceUpdate()) {
                builder.setCancelable(false);
            }
            builder.setPositiveButton(R.string.update_alert_yes, listener);
            builder.setNegativeButton(R.string.update_alert_no, listener);
            return builder.create();
        }

        return null;
    }

    /**
     * The fragment tag is the current state as text, for example "3" while in DIALOG. If the
     * target Activity has already been collected, onDismiss(null) is called, which ends the flow
     * whatever the state.
     */
    boolean buildDialogFragment() {
        if (listener != null) {
            Activity attachedWho = listener.getAttachedWho();
            if (null != attachedWho) {
                UpgradeDialogFragment fragment = new UpgradeDialogFragment();
                fragment.show(attachedWho.getFragmentManager(), String.valueOf(mState));
                return true;
            }
            listener.onDismiss(null);
        }
        return false;
    }

    AttachedDialogListener updateAttachedWho(Activity who, UpgradeDialogFragment fragment) {
        if (listener != null) {
            listener.setAttachedWho(who, fragment);
        }
        return listener;
    }

    /**
     * Result codes 1 and 2 keep the listener, install this instance as its dialog builder and show
     * the dialog. Code 0 deletes any downloaded APK before reporting. Every other code goes to
     * onError, which ends the flow. This method may run on the worker thread started by
     * customizedUpdate.
     */
    void onResult(AttachedDialogListener listener) {
        CheckResult result = listener.getResult();
        int rst = result.getResultCode();
        switch (rst) {
            case 0:
                Log.d(TAG, "No new version found");
                DownloadService.apkFileDelete(mAppContext);
                onError(result.getResultCode(), listener);
                break;
            case 1:
            case 2:
                this.listener = listener;
                listener.setBuilder(this);
                mState = DIALOG;
                buildDialogFragment();
                break;
            default:
                onError(result.getResultCode(), listener);
                break;
        }

        //toast提示只用于本次检查
        mShowToast = false;
    }

    /**
     * Maps the check code to a message: -2, -1 and -3 each have their own error string, 0 shows
     * "no update needed" only when mShowToast was set, and any other code shows nothing. The toast
     * and the dismissal are posted together to the main thread, so the flow ends only after the
     * toast has been shown.
     */
    private void onError(int httpRst, AttachedDialogListener listener) {
        int id;
        switch (httpRst) {
            case -2:
                id = R.string.update_check_error_net;
                break;
            case -1:
                id = R.string.update_check_error;
                break;
            case 0:
                if (mShowToast) {
                    id = R.string.update_alert_not_need;
                } else {
                    id = -1;
                }
                break;
            case -3:
                id = R.string.update_check_error_data;
                break;
            default:
                id = -1;
                break;
        }

        if (id != -1) {
            String msg = mAppContext.getString(id);
            mH.post(() -> {
                Toast.makeText(mAppContext, msg, Toast.LENGTH_SHORT).show();
                listener.onDismiss(null);
            });
        } else {
            listener.onDismiss(null);
        }

    }

    /**
     * Returns the singleton to IDLE and drops the service and listener. Clearing the handler also
     * cancels runnables that are still queued, such as a pending toast or the delayed exit
     * scheduled by exitApp.
     */
    void finish() {
        mH.removeCallbacksAndMessages(null);
        mState = IDLE;
        mDownloadService = null;
        listener = null;
    }

    /**
     * Serves both as the list of runtime permissions to check and as the monitor for all state
     * transitions out of IDLE.
     */
    private final String[] permissions = new String[0];

    private List<String> permissionList = new ArrayList<>();

    /**
     * The list is cleared first so repeated calls do not pile up entries, and it is filled only on
     * API 23 and later, where runtime grants apply. As declared, the permissions array has no
     * entries, so the list stays empty.
     */
    private boolean alreadyHasPermissions() {
        permissionList.clear();
        if (Build.VERSION.SDK_INT >= 23) {
            checkPermissions();
        }
        return permissionList.size() == 0;
    }

    /**
     * The URL is read when the check starts, so the test endpoint chosen in getInstance applies to
     * every check that follows.
     */
    private void doUpdate(UpdateCallback callback) {
        Log.d(TAG, "doUpdate start..");
        HttpUpdateObserver observer = new HttpUpdateObserver(mAppContext, this);
        new UpdateThread(mAppContext, observer, callback, UpdateConfig.sApkCheckUrl).start();
    }

    private boolean mCanExitApp = true;

    /**
     * The exit is delayed by 500 ms so that already posted UI work, such as starting the
     * installer, can run first. killProcess is tried only if System.exit throws.
     */
    void exitApp(Context context) {
        if (!mCanExitApp) {
            Log.d(TAG, "exitApp return because set");
            return;
        }
        Log.d(TAG, "exitApp start..");
        mH.postDelayed(() -> {
            try {
                System.exit(0);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Exception es) {
                    es.printStackTrace();
                }
            }

        }, 500L);
    }

    /**
     * In normal mode it opens the installer and, for a forced update being handled by
     * DownloadService, also exits the app. In silent mode no installer is shown: the flag is
     * cleared for next time and the app exits.
     */
    public void sendInstallIntent(Context context, File downloadFile) {
        Log.d(TAG, "sendInstallIntent silent:" + isSilent + " this:" + this);
        if (!isSilent) {
            installApk(context, downloadFile);
            if (mDownloadService != null && mDownloadService.isForceUpdate()) {
                exitApp(context);
            }
        } else {
            isSilent = false;
            exitApp(context);
        }
    }

    private void installSilencely(Context context, File file) {
        Log.d(TAG, "installSilencely: deprecated...");
    }

    public int silentInstallPMS(Context context, File file) {
        Log.d(TAG, "silentInstallPMS: deprecated...");
        return -1;
    }

    boolean isWiFiActive(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return "WIFI".equalsIgnoreCase(networkInfo.getTypeName());
            }
        }
        return false;
    }

    /**
     * Counts as online only when an active network exists and reports both isConnected and the
     * CONNECTED state; a null context or manager gives false.
     */
    private boolean isNetConnection(Context context) {
        boolean isConnect = false;
        if (context != null) {
            ConnectivityManager cmanager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cmanager != null) {
                NetworkInfo activeNetworkInfo = cmanager.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected()
                        && activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    isConnect = true;
                }
            }
        }
        return isConnect;
    }

    private void checkPermissions() {
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(mAppContext, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permissions[i]);
            }
        }
    }

    /**
     * From Android N onward the APK must be shared as a content URI with a read grant. The
     * FileProvider authority is the package name plus ".files" for the settings package and plus
     * ".fileProvider" otherwise, for example "a.b.fileProvider", and it must match a provider
     * declared by the app. Older releases use a plain file URI.
     */
    private void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (SETTINGS_PACKAGE_NAME.equals(context.getPackageName())) {
                Log.d(TAG, "installApk: package name = com.android.settings");
                intent.putExtra("allow_system_grant_uri_permission", "true");
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".files", file);
            } else {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
            }
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
        //系统uid时附带来源信息
        if (SYSTEM_UID == getApplicationUid(context)) {
            intent.putExtra(EXTRA_ORIGINATING_UID, getApplicationUid(context));
            intent.putExtra(APPLICATION_LABEL, getApplicationLabel(context));
            intent.putExtra("allow_system_grant_uri_permission", "true");
        }
        intent.putExtra(INSTALL_SOURCE_FROM_UPGRADE, true);
        intent.putExtra("EXTRA_CALLING_PACKAGE", context.getPackageName());
        // From an attached Activity the installer is started for a result with
        // RESULT_CODE_INSTALL; without one the application context needs FLAG_ACTIVITY_NEW_TASK.
        Context attached = getAttached();
        if (attached instanceof Activity) {
            Log.d(TAG, "installApk  " + attached.getClass() + " intent = " + intent.toString());
            ((Activity) attached).startActivityForResult(intent, RESULT_CODE_INSTALL);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

    /**
     * Returns -1 when the package manager is missing or the package cannot be found, which never
     * equals SYSTEM_UID.
     */
    private int getApplicationUid(Context context) {
        PackageManager pm = context.getPackageManager();
        int uid = -1;
        if (pm != null) {
            try {
                ApplicationInfo applicationinfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                uid = applicationinfo.uid;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "getApplicationUid: uid = " + uid);
        return uid;
    }

    /**
     * Falls back to an empty label on any failure, so the caller always gets a non-null string.
     */
    private String getApplicationLabel(Context context) {
        PackageManager pm = context.getPackageManager();
        CharSequence label = "";
        if (pm != null) {
            try {
                ApplicationInfo applicationinfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                label = applicationinfo.loadLabel(pm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.d(TAG, "getApplicationLabel: label = " + label);
        return label.toString();
    }

    private void startInstallPermissionSettingActivity(Context context) {
        Log.d(TAG, "startInstallPermissionSettingActivity " + context.getClass());
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
        intent.putExtra("EXTRA_CALLING_PACKAGE", context.getPackageName());
        Exception exception = new Exception();
        exception.printStackTrace();
        ((Activity) context).startActivityForResult(intent, UpdateUtils.RESULT_CODE_INSTALL);
    }

    /**
     * commit writes synchronously, so the value is on disk when this returns.
     */
    private void saveUpdateInfo(String key, String info) {
        mAppContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, info).commit();
    }

    /**
     * Reads a value once: a non-null value is removed with apply, so a second read returns null.
     */
    String readClearUpdateInfo(String key) {
        SharedPreferences preferences = mAppContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String info = preferences.getString(key, null);
        if (info != null) {
            preferences.edit().remove(key).apply();
        }
        return info;
    }

    protected static void saveUpdateResult(Context context, String result) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(KEY_UPDATE_INFO, result).commit();
    }

    protected static void clearUpdateResult(Context context) {
        // Writes an empty string instead of removing the key; readers treat it as nothing saved
        // through TextUtils.isEmpty.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(KEY_UPDATE_INFO, "").commit();
    }

    protected static String readUpdateResult(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_UPDATE_INFO, null);
    }

    /**
     * Returns the saved result only when it still offers an update that is newer than the
     * installed build. Otherwise the stored entry is cleared and null is returned. For example, a
     * saved versionCode of 120 with 120 installed clears the entry, while 121 keeps it.
     */
    protected static CheckResult hasSavedUpdateInfo(Context context) {
        CheckResult checkResult = getCheckResultFormSaved(context);
        boolean hasUpdate = false;
        Log.d(TAG, "hasSavedUpdateInfo checkResult:" + checkResult);
        if (checkResult != null) {
            hasUpdate = hasResultUpdate(checkResult.getResultCode());
            Log.d(TAG, "hasSavedUpdateInfo hasUpdate:" + hasUpdate);
            if (!hasUpdate || checkResult.getVersionCode() <= getVersionCode(context)) {
                UpdateUtils.clearUpdateResult(context);
                checkResult = null;
            }
        }
        return checkResult;
    }

    /**
     * In association mode this reports the other package's versionCode taken from the controller
     * arguments and ignores the installed build. Otherwise the installed versionCode is looked up
     * once and cached; a failed lookup caches 0, so any saved result with a positive code then
     * counts as newer.
     */
    protected static int getVersionCode(Context context) {
        if (UpdateParam.ASSOCIATION_UPGRADE) {
            Log.d(TAG, "getVersionCode: association_upgrade = true versionCode other = " + UpdateParam.VERSION_CODE_OTHER);
            return UpdateParam.VERSION_CODE_OTHER;
        } else if (sVersionCode != null) {
            return sVersionCode;
        } else {
            PackageManager packageManager = context.getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                sVersionCode = packageInfo.versionCode;
            } catch (Exception e) {
                e.printStackTrace();
                sVersionCode = 0;
            }
            Log.d(TAG, "getVersionCode: return versionCode = " + sVersionCode);
            return sVersionCode;
        }
    }

    /**
     * Runs getprop and switches to test mode only when the first line of output is exactly "1". A
     * second property is read only if the first did not match, and any read error leaves test mode
     * off.
     */
    private static boolean readProp() {
        boolean test = false;
        Process process = getProcessFromRuntime("getprop com.talletia.mifavor.upgrade.test");
        if (process != null) {
            try (InputStreamReader isr = new InputStreamReader(process.getInputStream(), Charset.defaultCharset());
                 BufferedReader reader = new BufferedReader(isr)) {
                String str = reader.readLine();
                test = TEST.equals(str);
                // fall back to the vendor property
                if (!test) {
                    process = getProcessFromRuntime("getprop vendor.com.zte.mifavor.upgrade.test");
                    if (process != null) {
                        try (InputStreamReader isr1 = new InputStreamReader(process.getInputStream(), Charset.defaultCharset());
                             BufferedReader reader1 = new BufferedReader(isr1)) {
                            str = reader1.readLine();
                            test = TEST.equals(str);
                        } catch (Exception e1) {
                            Log.e("TAG", "readprop error: " + e1);
                        }
                    }
                }
            } catch (Exception e2) {
                Log.e(TAG, "read prop Error :", e2);
            }
        }
        return test;
    }

    /**
     * Any Throwable from exec, including a SecurityException, is logged and turned into null,
     * which readProp treats as the property being unset.
     */
    private static Process getProcessFromRuntime(String commands) {
        Process process;
        try {
            process = Runtime.getRuntime().exec(commands);
        } catch (Throwable throwable) {
            Log.e(TAG, "readProp", throwable);
            process = null;
        }
        return process;
    }

    /**
     * Ties one check result to the Activity and dialog fragment showing it and handles that
     * dialog's clicks and dismissal. Activity and fragment are held softly so a pending dialog
     * does not keep them in memory. Until setBuilder is called, buildDialog falls back to a plain
     * error dialog.
     */
    static class AttachedDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
        private SoftReference<Activity> who;
        private CheckResult result;
        private DismissListener listener;
        private UpgradeDialogFragment.DialogBuilder builder;
        private SoftReference<UpgradeDialogFragment> fragment;

        AttachedDialogListener(CheckResult result, Activity who, DismissListener listener) {
            this.result = result;
            this.who = new SoftReference<>(who);
            this.listener = listener;
        }

        void setBuilder(UpgradeDialogFragment.DialogBuilder builder) {
            this.builder = builder;
        }

        /**
         * Without a builder it returns an error dialog whose OK button calls onDismiss(null), so
         * the flow is still reset.
         */
        Dialog buildDialog(Activity context) {
            if (builder != null) {
                return this.builder.build(context);
            } else {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                builder.setTitle(R.string.update_check_error);
                builder.setPositiveButton(R.string.update_alert_ok, (dialog1, which) ->
                        onDismiss(null)
                );
                Log.w(TAG, "No DialogBuilder is set");
                return builder.create();
            }
        }

        CheckResult getResult() {
            return result;
        }

        Activity getAttachedWho() {
            return who.get();
        }

        /**
         * A new soft reference is made only when the Activity or fragment actually changed, for
         * example after the Activity is recreated.
         */
        void setAttachedWho(Activity who, UpgradeDialogFragment fragment) {
            if (this.who == null || this.who.get() != who) {
                this.who = new SoftReference<>(who);
            }
            if (this.fragment == null || this.fragment.get() != fragment) {
                this.fragment = new SoftReference<>(fragment);
            }
        }

        UpgradeDialogFragment getFragment() {
            if (fragment != null) {
                return fragment.get();
            }
            return null;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            UpdateUtils update = UpdateUtils.getInstance();
            Log.d(TAG, "state:" + update.mState + " dialogInterface:" + dialog);
            if (update != null && (update.mState == DIALOG || update.mState == FINISH || update.mState == DOWNLOADING || dialog == null)) {
                Log.d(TAG, "do finish");
                if (update.mState == DOWNLOADING) {
                    update.getService().cancelDownload();
                }
                update.finish();
                if (listener != null) {
                    listener.onDismiss();
                }
                builder = null;
                result = null;
                listener = null;
                who = null;
                fragment = null;
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Log.d(TAG, "dialog onClick");
            Activity context = getAttachedWho();
            if (null != context) {
                UpdateUtils update = UpdateUtils.getInstance();
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    Log.d(TAG, "BUTTON_POSITIVE onClick");
                    update.getService().downloadApk(this);
                } else if (DialogInterface.BUTTON_NEGATIVE == which) {
                    Log.d(TAG, "BUTTON_NEGATIVE onClick");
                    if (result.isForceUpdate()) {
                        update.mState = FORCE;
                        Log.d(TAG, "isForceUpdate");
                        String info = context.getString(R.string.update_force_info, result.getOneWordsAppDesc());
                        DialogBuild.buildDialog(context, info, isPositiveButton -> {
                            Log.d(TAG, "isPositiveButton:" + isPositiveButton);
                            if (isPositiveButton) {
                                update.exitApp(context);
                            } else {
                                update.getService().downloadApk(this);
                            }
                        });
                    }
                }
            }
        }
    }

    public interface DismissListener {
        void onDismiss();
    }

    public interface ResultCallback {
        void onResult(boolean hasUpdate, String message);
    }

    /**
     * Codes 0, 1 and 2 are treated as a valid server answer; any other value counts as an error.
     */
    protected static boolean hasResult(int rst) {
        return rst == 1 || rst == 2 || rst == 0;
    }

    /**
     * Only codes 1 and 2 mean an update is available; these are the codes for which onResult shows
     * the dialog.
     */
    public static boolean hasResultUpdate(int rst) {
        return rst == 1 || rst == 2;
    }

    protected interface UpdateCallback {
        void onResult(CheckResult result);

        void onError(String message);
    }

    /**
     * Check callback that also supplies the JSON arguments
     * checkHasUpdate(UpdateCallbackController) copies into UpdateParam before the check.
     */
    public static abstract class UpdateCallbackController implements UpdateCallback {
        abstract public JSONObject getArgs();
    }

    /**
     * Callback that only logs the result code; subclasses must still implement onError.
     */
    public static abstract class VisitorCallback implements UpdateCallback {

        @Override
        public void onResult(CheckResult result) {
            Log.d(TAG, "VisitorCallback resultCode:" + result.getResultCode());
        }
    }
}
