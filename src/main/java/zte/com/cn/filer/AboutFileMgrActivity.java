/*
 * Shows an about screen with the installed version name, checks a remote update service for a
 * newer version, and opens a web page when the registration-number label is tapped. onCreate
 * inflates the layout into the base activity's root, binds either the landscape or portrait copy
 * of each view, sets the header collapsing state and configures the action bar. The update check
 * starts at once if the consent flag in FileMgrConfig is already set; otherwise a consent dialog
 * starts it when the user agrees. The Controller sends device identifiers to the update service,
 * and a result code of 1 sets newVersionFounded and shows the dot on the UI thread, after which
 * tapping the update row starts the update.
 */
package zte.com.cn.filer;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;

import com.talletia.mifavor.androidx.widget.sink.BaseSinkActivity;
import com.talletia.mifavor.upgrade.CheckResult;
import com.talletia.mifavor.upgrade.UpdateUtils;

import org.json.JSONException;
import org.json.JSONObject;

import zte.com.cn.filer.utils.ViewUtils;
import zte.com.cn.filer.utils.ZteFileMgrDialog;

public class AboutFileMgrActivity extends BaseSinkActivity {
    private static final String TAG = "AboutFileMgrActivity";
    /**
     * These view fields point at either the landscape or the portrait copy of each widget, and
     * updateLayout rebinds them on every call.
     */
    private TextView appVersion;
    private RelativeLayout checkUpdate;
    private ImageView newVersionDot;
    private LinearLayout mAboutActivityLayout;
    private TextView mIpcNumber;
    public static final String BEIAN_URI = "https://beian.miit.gov.cn/";

    /**
     * Set only from the update callback on the UI thread; updateLayout reads it again so the dot
     * is restored on whichever view set is bound after a configuration change.
     */
    private Boolean newVersionFounded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initView looks up views inside the layout that initContentView inflates,
        // so it must run second.
        initContentView();
        initView();
        updateSinkState();
        initActionBar();
    }

    private void initActionBar() {
        super.initTitleView(getString(R.string.about));

        ActionBar actionBar = getSupportActionBar();//获取ActionBar
        // The activity's theme must supply an action bar, or creating this screen throws.
        if (actionBar == null) {
            throw new IllegalArgumentException("No Actionbar in this activity!");
        } else {
            actionBar.setDisplayHomeAsUpEnabled(true);//左上角的图标是否显示,以及图片设置
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    private void initContentView() {
        // When the base root is missing, nothing is inflated and the later view lookups in
        // initView have nothing to find.
        if (null == mRootCoordinatorLy) {
            Log.w(TAG, "initContentView, mRootCoordinatorLy is null !!!");
            return;
        }
        getLayoutInflater().inflate(R.layout.about_layout, mRootCoordinatorLy, true);

        Window mWindow = getWindow();
        // The collapsing toolbar and the status bar get the same activity_bg_color, so the header
        // area shows one color.
        View view = mWindow.getDecorView().findViewById(R.id.base_sink_collapsing_toolbar_layout);
        if (null != view) {
            view.setBackgroundColor(getColor(R.color.activity_bg_color));
        }
        mWindow.setStatusBarColor(getResources().getColor(R.color.activity_bg_color));
    }

    private void initView() {
        mAboutActivityLayout = findViewById(R.id.about_activity_layout);
        updateLayout();
        // The consent flag decides whether the check may run now or must wait for the dialog's
        // agree callback.
        if (FileMgrConfig.getInstance().getShowZteFileManagerDialog()) {
            startCheckNewVersion();
        } else {
            new ZteFileMgrDialog(this).setAgreeCallback(new ZteFileMgrDialog.AgreeCallback() {
                @Override
                public void OnAgreeListener() {
                    startCheckNewVersion();
                }
            });
        }
    }

    private String getCurrentVersion() {
        PackageManager packageManager = FileMgrAppImpl.getApplication().getAndroidContext().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(FileMgrAppImpl.getApplication().getAndroidContext().getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "android.content.pm.PackageManager.NameNotFoundException e=" + e);
            // An empty string means the version label shows blank rather than failing.
            return "";
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void startCheckNewVersion() {
        try {
            UpdateUtils updateInstance = UpdateUtils.getInstance(FileMgrAppImpl.getApplication().getAndroidContext());
            // The literal text "null" is what gets sent as the IMSI value.
            String ismi = "null";
            String imei = getIMEI(FileMgrAppImpl.getApplication().getAndroidContext());
            // Any exception thrown while starting the check is only printed, so the dot just stays
            // hidden.
            updateInstance.checkHasUpdate(new Controller(new NewVersionFoundCallBack() {
                @Override
                public void onFoundNewVersion() {
                    // The view and the flag are changed on the UI thread, so the callback can be
                    // delivered from any thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            newVersionDot.setVisibility(View.VISIBLE);
                            newVersionFounded = true;
                        }
                    });
                }
            },ismi,imei));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whatever updateNow returns, or -1 if it throws; the click handler ignores this
     * value.
     */
    public int updateVersionNow() {
        try {
            return UpdateUtils.getInstance(FileMgrAppImpl.getApplication().getAndroidContext()).updateNow();
        } catch (Exception e) {
            Log.e(TAG, "updateVersionNow: " + e);
        }
        return -1;
    }

    /**
     * Returns true only when an active network exists and reports itself available; with no active
     * network it returns false.
     */
    public static boolean isNetWorkConnected() {
        // 得到网络连接信息
        ConnectivityManager manager = (ConnectivityManager)
                FileMgrAppImpl.getApplication().getAndroidContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // 去进行判断网络是否连接
        if (networkInfo != null){
            return networkInfo.isAvailable();
        }
        return false;
    }

    static interface NewVersionFoundCallBack {
        void onFoundNewVersion();
    }

    /**
     * Bridges the update library to this screen: the request arguments are built once in the
     * constructor and getArgs hands back that same object on every call.
     */
    public static class Controller extends UpdateUtils.UpdateCallbackController {

        private JSONObject args = new JSONObject();
        private NewVersionFoundCallBack newVersionFoundCallBack;
        public Controller(NewVersionFoundCallBack callBack,String ismi,String imei){
            newVersionFoundCallBack=callBack;
            // If any put throws, the keys after it are left out and the partly filled object is
            // still used.
            try {
                args.put("IMSI", ismi);
                args.put("IMEI", imei);
                args.put("aliveUpdateChannel", "ZTEMiFavorInternal");
                args.put("FOR_TEST", false);
                args.put("associationUpgrade", false);
                args.put("appNameOther", "");
                args.put("pkgNameOther", "");
                args.put("versionOther", "");
                args.put("versionCodeOther", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public JSONObject getArgs() {
            return args;
        }

        @Override
        public void onResult(CheckResult result) {
            if (null == result) {
                return;
            }
            String serverVersion = result.getVersion();
            int resultCode = result.getResultCode();
            int intVersion = result.getVersionCode();
            // Only result code 1 counts as a newer version; any other code is only logged.
            if(resultCode == 1) {
                newVersionFoundCallBack.onFoundNewVersion();
            }
            Log.d(TAG,"onResult: resultCode = " + resultCode + ", currentServerVersion is " + intVersion + ", version name is "
                    + serverVersion );
        }

        @Override
        public void onError(String error) {
            Log.e(TAG, "onError: " + error);
        }
    }

    /**
     * From Android 10 (Q) on, the settings ANDROID_ID is used; before that, the telephony device
     * id is read only when READ_PHONE_STATE is granted.
     */
    public static String getIMEI(Context context) {
        String imei = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                imei = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } else {
                if ((telephonyManager != null) && (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
                    imei = telephonyManager.getDeviceId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even after an exception, so a null or empty id always falls back to ANDROID_ID;
            // for example, on API 28 without the permission, imei stays null and becomes the
            // ANDROID_ID.
            if ((imei == null) || ("".equals(imei))) {
                imei = getAndroidId(context);
            }
        }

        return imei;
    }

    private static String getAndroidId(Context context) {
        String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Both steps run again here because the orientation and window mode may have changed
        // without the activity being recreated.
        super.onConfigurationChanged(configuration);
        updateSinkState();
        updateLayout();
    }

    public void updateSinkState() {
        // In landscape (from the resource value) or in multi-window mode, the app bar is collapsed
        // without animation and sinking is disabled; otherwise sinking is enabled again.
        if ((getResources().getInteger(R.integer.orientation) == Configuration.ORIENTATION_LANDSCAPE)
                || isInMultiWindowMode()) {
            // The collapse is posted on mAppBarLy with a 100 ms delay instead of running right
            // away.
            mAppBarLy.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAppBarLy.setExpanded(false, false);
                    disableSinkingExt(true);
                }
            }, 100);
        } else {
            disableSinkingExt(false);
        }

    }

    public void updateLayout() {
        // Exactly one of the two containers is visible, and the fields are rebound to the views
        // inside it.
        if (ViewUtils.getOrientationMode() == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            mAboutActivityLayout.findViewById(R.id.about_activity_layout_land).setVisibility(View.VISIBLE);
            mAboutActivityLayout.findViewById(R.id.about_activity_layout_port).setVisibility(View.GONE);
            checkUpdate = findViewById(R.id.about_new_version_layout_land);
            newVersionDot = findViewById(R.id.about_new_version_dot_land);
            appVersion = findViewById(R.id.app_version_land);
            mIpcNumber = findViewById(R.id.app_icp_land);
        } else {//竖屏
            mAboutActivityLayout.findViewById(R.id.about_activity_layout_land).setVisibility(View.GONE);
            mAboutActivityLayout.findViewById(R.id.about_activity_layout_port).setVisibility(View.VISIBLE);
            checkUpdate = findViewById(R.id.about_new_version_layout_port);
            newVersionDot = findViewById(R.id.about_new_version_dot_port);
            appVersion = findViewById(R.id.app_version_port);
            mIpcNumber = findViewById(R.id.app_icp_port);
        }
        // The text, the dot and both listeners are applied again to the newly bound views, since
        // the other orientation's views keep their own state.
        appVersion.setText(getCurrentVersion());
        // The dot is only ever made visible here, never hidden, so once an update is found it
        // stays shown across rebinds.
        if (newVersionFounded) {
            newVersionDot.setVisibility(View.VISIBLE);
        }
        checkUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network only a toast appears. With consent, a found version starts the
                // update and otherwise a toast names the current version. Without consent,
                // agreeing in the dialog only starts a new check, and a second tap is needed to
                // update.
                if (isNetWorkConnected()) {
                    if (FileMgrConfig.getInstance().getShowZteFileManagerDialog()) {
                        if (newVersionFounded) {
                            updateVersionNow();
                        } else {
                            String ver = getString(R.string.the_latest_version_is, getCurrentVersion());
                            Toast.makeText(AboutFileMgrActivity.this, ver, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        new ZteFileMgrDialog(AboutFileMgrActivity.this).setAgreeCallback(new ZteFileMgrDialog.AgreeCallback() {
                            @Override
                            public void OnAgreeListener() {
                                startCheckNewVersion();
                            }
                        });
                    }
                } else {
                    Toast.makeText(AboutFileMgrActivity.this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
                }
            }
        });
        mIpcNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain VIEW intent carrying BEIAN_URI lets whatever app handles web links open
                // the page.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(BEIAN_URI));
                startActivity(intent);
            }
        });
    }
}
