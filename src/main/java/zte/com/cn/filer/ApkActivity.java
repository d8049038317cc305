/*
 * Shows two pager pages, an ApkFragment at index 0 and an ApkInstalledFragment at index 1, and
 * forwards selection, menu, back and layout calls to whichever of them the pager currently shows.
 * initView builds the fragments and the pager, and onPageSelected then swaps mCurFragment and
 * mCurrentTab, which the delegating methods read through isAdapterUsable. A media broadcast
 * receiver, registered in onResume and removed in onPause, reloads both pages and recounts the
 * menu. Sharing selected installed apps runs on the DataLoader executor, which gathers each app's
 * sourceDir path and hands the list to mHandler so the share chooser is started on the main
 * thread.
 */
package zte.com.cn.filer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.talletia.mifavor.widget.PagerSecond;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import zte.com.cn.filer.AlertDialog.DetailHelper;
import zte.com.cn.filer.DB.MediaDbHelper;
import zte.com.cn.filer.File.FileOptionUtils;
import zte.com.cn.filer.ui.MyViewPager;
import zte.com.cn.filer.utils.ActivityUtils;
import zte.com.cn.filer.utils.AdapterInterface;
import zte.com.cn.filer.utils.ApkUtils;
import zte.com.cn.filer.utils.DifferenceAreaInterface;
import zte.com.cn.filer.utils.FileSizeUtil;
import zte.com.cn.filer.utils.ViewUtils;

public class ApkActivity extends BaseActivity {
    private final static String TAG = "ApkActivity";
    private static final String APK = ".apk";
    private static final String ODEX = ".odex";
    private static final String OAT32 = "oat/arm";
    private static final String OAT64 = "oat/arm64";
    private static final long LOW_STORAGE_THRESHOLD = 20000000;// 20 MB
    private PackageManager mPackageManager;

    private LinearLayout mProgressBar;
    private String mBackupPath;
    /**
     * Any matching media broadcast (mount, unmount, removal, eject or scanner finished) reloads
     * both pages and leaves selection mode through reloadListView.
     */
    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG,"onReceive() action=" + intent.getAction());
            reloadListView();
        }
    };
    /**
     * Created lazily by deleteRecursiveFile, so it exists only once a delete has run; each
     * successful delete also removes that path's row through it.
     */
    private MediaDbHelper mMediadbHelp = null;
    /**
     * The what code CopyRunnable posts to mHandler once the source paths are gathered; mHandler
     * handles no other code.
     */
    private static final int EVENT_COMPLETE = 1062;
    private String[] mTagsLabelList;

    private PagerSecond mPagerSecond;
    private MyViewPager mViewPager;
    /**
     * Index of the visible page: 0 is the ApkFragment page and 1 is the installed-apps page, as
     * set by onPageSelected.
     */
    private int mCurrentTab=0;
    private ApkBaseFragment mCurFragment;
    private ArrayList<Fragment> mFragmentList;
    private ApkFragment mApkFragment;
    private ApkInstalledFragment mApkInstalledFragment;
    private MenuItem mMenuMultiSelect;

    private void initTabBar() {
        mPagerSecond.setViewPager(mViewPager);
        MyOnPageChangeListener onPageChangeListener = new MyOnPageChangeListener();
        mPagerSecond.setOnPageChangeListener(onPageChangeListener);
    }

    @Override
    public void updateActionModeMenu() {
        // The installed-apps page uses its own action mode menu; page 0 keeps the base class menu.
        if (1 == mCurrentTab) {
            updateActionModeMenuInInstallApp();
        }else{
            super.updateActionModeMenu();
        }
    }

    @Override
    public void initContentView(){
        super.initTitleView(getString(R.string.grid_apk),null,true,true,false);
        // Without the root coordinator layout there is nowhere to inflate into, so the method
        // returns after building the title and inflates no content.
        if (mRootCoordinatorLy == null) {
            Log.w(TAG,"initContentView, mRootCoordinatorLy is null !!!");
            return ;
        }
        getLayoutInflater().inflate(R.layout.activitiy_apk,mRootCoordinatorLy,true);
    }

    @Override
    public void initView() {
        mTagsLabelList = getResources().getStringArray(R.array.apk_type);
        mPackageManager = getApplicationContext().getPackageManager();
        // Temporary share folder under external storage; shareFiles clears it recursively before
        // every share of installed apps.
        mBackupPath = Environment.getExternalStorageDirectory() + "/" + ".tempapk/";

        mProgressBar = (LinearLayout) findViewById(R.id.dir_loading_view);
        ((TextView)mProgressBar.findViewById(android.R.id.message)).setText(R.string.loading);
        mFragmentList = new ArrayList<>();
        mApkFragment = new ApkFragment();
        Bundle bundle = new Bundle();
        // Both fragments get the same is_from_storage flag, so they read the same argument key.
        bundle.putBoolean("is_from_storage",true);
        mApkFragment.setArguments(bundle);
        mApkInstalledFragment = new ApkInstalledFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putBoolean("is_from_storage",true);
        mApkInstalledFragment.setArguments(bundle1);
        mFragmentList.add(mApkFragment);
        mFragmentList.add(mApkInstalledFragment);

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction supportFT = supportFragmentManager.beginTransaction();
        // Removes any instances of these fragments from the manager, and
        // executePendingTransactions applies that at once, so the adapter below attaches the new
        // fragments instead of meeting stale ones.
        for(Fragment f:mFragmentList){
            supportFT.remove(f);
        }
        supportFT.commitAllowingStateLoss();
        supportFragmentManager.executePendingTransactions();

        MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);
        mPagerSecond = (PagerSecond) findViewById(R.id.tabBar);
        mViewPager = (MyViewPager) findViewById(R.id.file_mgr_pager);
        // With two pages the limit is 1, which keeps both fragments alive off screen so
        // reloadListView can refresh both at the same time.
        mViewPager.setOffscreenPageLimit(mFragmentList.size() - 1);
        mViewPager.setAdapter(myFragmentPagerAdapter);
        // Page 0 is current until onPageSelected reports another page; the tab bar is wired only
        // after the adapter is set, because setViewPager reads the pager.
        mCurFragment = (ApkBaseFragment) mFragmentList.get(0);
        initTabBar();
        mViewType = DataService.ViewType.VIEW_APK;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // In selection mode the whole data group is hidden; otherwise it is shown with the new and
        // view-by items hidden, and updateOptionsMenu may hide the group again later, once the
        // background count finishes.
        if (isSelectedMode()) {
            menu.setGroupVisible(R.id.group_hide_when_no_data, false);
        } else {
            menu.setGroupVisible(R.id.group_hide_when_no_data, true);
            menu.findItem(R.id.menu_new).setVisible(false);
            menu.findItem(R.id.menu_viewby).setVisible(false);
            updateOptionsMenu(menu);
        }
        return true;
    }

    /**
     * Counts the apks in the background and updates the menu and title on the UI thread.
     *
     * @param menu Menu
     */
    @Override
    public void updateOptionsMenu(Menu menu) {
        // Kept in a field so the UI-thread callback below can enable or disable it after the
        // count.
        mMenuMultiSelect = menu.findItem(R.id.menu_multi_select);
        DataLoader.getInstance().addExecuteTask(new Runnable() {
            int totalDB = 0;

            @Override
            public void run() {
                try {
                    // Total = rows of the APK view in DataService plus the installed-APK count
                    // from ApkUtils; for example 3 + 5 gives 8, which goes to the title text
                    // through ViewUtils.getItemsString.
                    totalDB = DataService.getTotalCursor(getApplicationContext(),
                            DataService.ViewType.VIEW_APK)
                            + ApkUtils.getInstalledApkTotal(getApplicationContext());
                    final List<ApplicationInfo> installApkInfo =
                            mPackageManager.getInstalledApplications(0);
                    // Read on the worker thread, so it reflects whichever fragment is current when
                    // the task runs.
                    final int adapterCount = getAdapterCount();
                    ApkActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapterCount == 0) {
                                mMenuMultiSelect.setEnabled(false);
                            } else {
                                mMenuMultiSelect.setEnabled(true);
                            }
                            // The group is hidden only when there are no counted APKs and no
                            // installed app passes isInstalledApkNumGtThanZero; any exception
                            // above is printed and the menu stays as onPrepareOptionsMenu left it.
                            if (totalDB <= 0 && !isInstalledApkNumGtThanZero(installApkInfo)) {
                                menu.setGroupVisible(R.id.group_hide_when_no_data, false);
                            }
                            ApkActivity.super.updateTitleView(
                                    ApkActivity.this.getString(R.string.grid_apk),
                                    ViewUtils.getItemsString(totalDB), 
                                    true, true, false );
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes nothing and does not call the superclass, so no fragment or view state goes into the
     * bundle; initView builds and attaches fresh fragments each time.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * onBackPressed
     *
     */
    @Override
    public void doOnBackPressed() {
        // Before a page has an adapter the back key behaves as default; afterwards it first leaves
        // selection mode, and only a second press runs the default back handling.
        if (!isAdapterUsable()) {
            super.onBackPressed();
            return ;
        }
        AdapterInterface mAdapter = mCurFragment.getAdapter();
        if (mAdapter.isSelectMode()) {
            leaveActionMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }

    @Override
    public boolean reloadListView() {
        // Leaves selection mode first, since both lists are then reloaded and old selections would
        // not match the new data; invalidateOptionsMenu causes onPrepareOptionsMenu to run again,
        // which recounts through updateOptionsMenu.
        leaveActionMode();
        if (mApkFragment != null) {
            mApkFragment.getDataTask();
        }
        if (mApkInstalledFragment != null) {
            mApkInstalledFragment.getDataTask();
        }
        invalidateOptionsMenu();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only when the permission check returns true, on the
        // application context, and onPause unregisters it from that same context.
        if(ActivityUtils.checkAndRequestPermission(this)){
            IntentFilter scannerFilter = new IntentFilter();
            scannerFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            scannerFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            scannerFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
            scannerFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            scannerFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            // Media broadcasts carry a file URI as data, and a filter that declares no data scheme
            // does not match intents that have data, so this line is needed for any of the actions
            // to arrive.
            scannerFilter.addDataScheme("file");
            getApplicationContext().registerReceiver(mScannerReceiver, scannerFilter,
                    Context.RECEIVER_EXPORTED);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // When onResume skipped registration, unregisterReceiver throws
            // IllegalArgumentException; the catch logs it so onPause still completes.
            getApplicationContext().unregisterReceiver(mScannerReceiver);
        } catch (Exception e) {
            Log.e(TAG,"onPause() Exception ex=" + e);
        }
    }

    /**
     * Returns true at the first app without FLAG_SYSTEM whose package is not in
     * ApkUtils.getForbiddenApks; for [system app, forbidden user app, other user app] it returns
     * on the third, and an empty list gives false.
     */
    private boolean isInstalledApkNumGtThanZero(List<ApplicationInfo> installApkInfo) {
        for (ApplicationInfo info : installApkInfo) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                //skip apks which are banned to send
                if (ApkUtils.getForbiddenApks().contains(info.packageName)){
                    continue;
                }

                return true;
            }
        }
        return false;
    }

    @Override
    public void shareFiles() {
        if (!isAdapterUsable()) {
            return ;
        }
        // When the adapter reports no selected package names, the base class shares the selected
        // files; otherwise the selected items are installed apps and their package files are
        // shared.
        if (mCurFragment.getAdapter().getSelectedPackageName() == null) {
            super.shareFiles();
        } else {
            // The temp folder is emptied before each share, even when the share then stops because
            // nothing is selected or the count is over 100.
            deleteRecursiveFile(new File(mBackupPath));
            if (getSelectListSize() < 1) {
                return ;
            }
            // More than 100 selected items are refused with a toast, so 100 is still allowed.
            if(getSelectListSize()>100){
                Toast.makeText(this,R.string.cannot_share_100files,Toast.LENGTH_LONG).show();
               return;
            }
            List<ApplicationInfo> installApk;
            try {
                installApk = mPackageManager.getInstalledApplications(0);
            } catch (Exception e) {
                e.printStackTrace();
                return ;
            }
            final ArrayList<ApplicationInfo> selectedApk = new ArrayList<>();
            final ArrayList<String> apkSelectedPackageName =
                    mCurFragment.getAdapter().getSelectedPackageName();
            if (apkSelectedPackageName == null) {
                return ;
            }
            // Keeps only non-system apps whose package name matches a selected name; a name listed
            // twice adds the same ApplicationInfo twice.
            for (ApplicationInfo info : installApk) {
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    for (String packageName : apkSelectedPackageName) {
                        if (info.packageName.equals(packageName)) {
                            selectedApk.add(info);
                        }
                    }
                }
            }
            //share all selected:get all the path
            DataLoader.getInstance().addExecuteTask(new CopyRunnable(selectedApk));
        }
    }

    /**
     * Runs on the DataLoader executor; dests is filled once per instance, so every share makes a
     * new CopyRunnable.
     */
    private class CopyRunnable implements Runnable {
        private ArrayList<ApplicationInfo> infos;
        private ArrayList<String> dests = new ArrayList<>();
        private String dest;

        public CopyRunnable(ArrayList<ApplicationInfo> info) {
            infos = info;
        }

        @Override
        public void run() {
            setLoadingProgressVisible(View.VISIBLE);
            for (ApplicationInfo info:infos) {
            // Takes each app's sourceDir path as it stands and does not copy the file; apps with a
            // null sourceDir are left out of the list.
            String destPath = getAppSourceDir(info);
            if (destPath != null) {
                dests.add(destPath);
            }
            }
            setLoadingProgressVisible(View.GONE);

            // Passes the path list to mHandler so the share intent is built and the chooser
            // started on the main thread.
            Message msg = mHandler.obtainMessage(EVENT_COMPLETE);
            msg.obj = dests;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Deletes depth-first: a directory's children go before the directory itself, and each path
     * that is deleted also has its media database row removed. Each node has its own try/catch, so
     * a failure is logged and its siblings are still tried.
     */
    private void deleteRecursiveFile(File f) {
        if (mMediadbHelp == null) {
            mMediadbHelp = new MediaDbHelper(this);
        }
        if (f.isFile()) {
            String temp = f.getAbsolutePath();
            try {
                if (FileOptionUtils.delete(temp)) {
                    mMediadbHelp.remove(temp);
                }
            } catch (Exception e) {
                Log.e(TAG, "close file failed! e= " + e.toString());
                e.printStackTrace();
            }
        } else if (f.isDirectory()) {
            Log.d(TAG, "prepare file for delete: length = " + f.length() + ",exists = "
                    + f.exists());
            try {
                File[] files = f.listFiles();
                if (files != null) {
                    for (File file : files) {
                        deleteRecursiveFile(file);
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "prepare file for delete failed! e= " + e.toString());
                e.printStackTrace();
            }
            Log.v(TAG, "file.name = " + f.getAbsolutePath());
            try {
                String temp = f.getAbsolutePath();
                if (FileOptionUtils.delete(temp)) {
                    mMediadbHelp.remove(temp);
                } else {
                    Log.v(TAG, "delete failed dir file:" + f.getAbsolutePath());
                }
            } catch (Exception e) {
                Log.e(TAG, "close file failed! e= " + e.toString());
                e.printStackTrace();
            }
        } else {
            // Neither file nor directory, for example a path that no longer exists; a delete is
            // still tried and a false result is only logged.
            String temp = f.getAbsolutePath();
            try {
                if (FileOptionUtils.delete(temp)) {
                    mMediadbHelp.remove(temp);
                } else {
                    Log.v(TAG, "delete failed file:" + f.getAbsolutePath());
                }
            } catch (Exception e1) {
                Log.e(TAG, "close file failed! e= " + e1.toString());
                e1.printStackTrace();
            }
        }
    }

    @Override
    public boolean onBottomItemClicked(int id) {
        // The info action opens DetailHelper for the first selected app, taking its label from
        // getSelectedAppName and its package name from getSelectList; the click counts as handled
        // even when nothing is shown.
        if (R.id.action_mode_menu_item_info == id) {
            if (!isAdapterUsable()) {
                return true ;
            }
            AdapterInterface mAdapter = mCurFragment.getAdapter();
            String appName = mAdapter.getSelectedAppName().get(0);
            String appPackageName = mAdapter.getSelectList().get(0);
            if (TextUtils.isEmpty(appPackageName)) {
                return true;
            }
            // The path part of the detail dialog is hidden because an installed app is shown by
            // package rather than by file path.
            DetailHelper myDetailHelper = new DetailHelper(this, appPackageName, appName, false);
            myDetailHelper.hidePathLayout();
            return true;
        } else {
            return super.onBottomItemClicked(id);
        }
    }

    class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> mList;

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
            super(fm);
            mList = list;
        }

        @Override
        public Fragment getItem(int i) {
            return mList.get(i);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are indexed by page position, so the apk_type string array must have at least
            // as many entries as mFragmentList (two).
            return mTagsLabelList[position];
        }

    }

    class MyOnPageChangeListener  implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {
            if(mPagerSecond!=null){
                // Every delegating method reads mCurFragment, so after this swap selection, menu
                // and layout calls act on the newly shown page; mCurrentTab drives
                // updateActionModeMenu.
                mCurFragment = (ApkBaseFragment) mFragmentList.get(position);
                mCurrentTab=position;
                if(getAdapterCount()<=0){
                    updateNoFileLayout();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }
    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * handleMessage runs there and may start activities and show toasts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_COMPLETE:
                    ArrayList<String> arrayList = (ArrayList<String>)msg.obj;
                    if(arrayList == null || arrayList.size() < 1){
                        return;
                    }
                    // A single-file intent is built from the first path and replaced by a
                    // multi-share intent when more than one item is selected; for example 3
                    // selected apps yield a multi-share of every gathered path.
                    Intent intent = DifferenceAreaInterface.getSingleShareIntent(
                            ApkActivity.this.getApplicationContext(), arrayList.get(0));
                    if(getSelectListSize() > 1){
                        intent = DifferenceAreaInterface.getMultiShareIntent(
                                        ApkActivity.this.getApplicationContext(),arrayList);
                    }
                    // A null intent from DifferenceAreaInterface means the path could not be
                    // shared, and the user sees the invalid file name toast.
                    if (intent != null) {
                        startActivity(Intent.createChooser(intent,getText(R.string.share)));
                    } else {
                        Toast.makeText(ApkActivity.this,
                                R.string.filename_invalid, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    private String getAppName(ApplicationInfo appInfo) {
        String result;
        result = appInfo.loadLabel(mPackageManager).toString();
        return result;
    }

    private String getAppSourceDir(ApplicationInfo apkApp) {
        return apkApp.sourceDir;
    }

    private String backupApp(ApplicationInfo applicationInfo) {
        String appSoueceDir = getAppSourceDir(applicationInfo);
        String appName = getAppName(applicationInfo);
        String appBackupPath = mBackupPath + appName + APK;
        FileChannel fileChannelIn = null, fileChannelOut = null;
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            File outputPath = new File(mBackupPath);
            if (!outputPath.exists()) {
                outputPath.mkdirs();
            }
            File appBackupFile = new File(appBackupPath);
            if (appBackupFile.exists()) {
                appBackupFile.delete();
            }
            appBackupFile.createNewFile();

            inputStream = new FileInputStream(new File(appSoueceDir));
            outputStream = new FileOutputStream(appBackupFile);
            fileChannelIn = inputStream.getChannel();
            fileChannelOut = outputStream.getChannel();
            final int HEAD_SIZE = (1024 * 1024);
            while (fileChannelIn.position() != fileChannelIn.size()) {
                int mapSize = fileChannelIn.size() - fileChannelIn.position() < HEAD_SIZE ?
                        (int) (fileChannelIn.size() - fileChannelIn.position()) : HEAD_SIZE;
                mapSize = (int) fileChannelIn.transferTo(fileChannelIn.position(), mapSize, fileChannelOut);
                // transferTo() with an explicit position does not move the channel, so the
                // position is advanced here by the bytes sent, which can be fewer than asked.
                // Without this the loop would never end.
                fileChannelIn.position(fileChannelIn.position() + mapSize);
            }
            fileChannelIn.close();
            fileChannelOut.close();
            inputStream.close();
            outputStream.close();
            return appBackupPath;
        } catch (IOException e) {
            Log.d(TAG, e.toString());
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (fileChannelIn != null) {
                    fileChannelIn.close();
                }
                if (fileChannelOut != null) {
                    fileChannelOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void setLoadingProgressVisible(final int visibility) {
        // Posted to the UI thread because CopyRunnable calls this from the executor thread, and
        // views may only be changed on the main thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(visibility);
            }
        });
    }

    private boolean checkStorageFull(ArrayList<ApplicationInfo> info) {
        long needSize = 0;
        for(ApplicationInfo in : info){
            needSize += new File(in.sourceDir).length();
        }
        long backupDirAvailable = new File(mBackupPath).getParentFile().getFreeSpace();
        return needSize > backupDirAvailable ?
                true : backupDirAvailable - needSize < LOW_STORAGE_THRESHOLD;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared singletons the APK pages fill; an exception from one release is
        // printed and skips the releases after it, but never leaves onDestroy.
        try {
            FileSizeUtil.getInstance().release();
            AsyncImageLoader.getInstance().release();
            ApkInstalledInfo.getInstance().release();
            ApkVersionInfo.getInstance().release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void markAllPath(){
        if(mCurFragment != null) {
            mCurFragment.markAllPath();
        }
    }

    @Override
    public String getCurrentDir() {
        String ret = null;
        if(mCurFragment != null && mCurFragment.getAdapter() != null) {
            List<String> list = mCurFragment.getAdapter().getSelectList();
            // Only with exactly one selection: the text before the last separator is returned, so
            // "/data/app/x/base.apk" gives "/data/app/x"; any other selection count gives null.
            if (list.size() == 1) {
                String apkPackagePath = list.get(0);
                int index = apkPackagePath.lastIndexOf(File.separator);
                ret = apkPackagePath.substring(0, index);
            }
        }
        return ret;
    }

    @Override
    public ArrayList<String> getSelectedItem(){
        if(isAdapterUsable()){
            return mCurFragment.getAdapter().getSelectList();
        }
        // Hands back a fresh empty list rather than null when no adapter is ready, so callers can
        // iterate without a check.
        return new ArrayList<String>();
    }

    @Override
    public int getSelectListSize() {
        if(isAdapterUsable()){
            return mCurFragment.getAdapter().getSelectListSize();
        }
        return 0;
    }
    @Override
    public int getSelectedDrmNum(){
        if(isAdapterUsable()) {
            return mCurFragment.getAdapter().getSelectDrmNum();
        }
        return 0;
    }

    @Override
    public void updateSelectedMode(){
        if (isAdapterUsable()) {
            AdapterInterface mAdapter = mCurFragment.getAdapter();
            // Turns on selection mode in the adapter before the fragment refreshes, so the refresh
            // already sees it.
            mAdapter.setSelectMode(true);
            mCurFragment.updateSelectedMode();
        }
    }

    @Override
    public int getAdapterCount(){
        if(isAdapterUsable()){
            return mCurFragment.getAdapter().getCount();
        }
        return 0;
    }

    @Override
    public void startSearchActivity(){
        // Passes the same selection used for the APK view's rows, so the search covers the same
        // entries as this screen.
        String selection = DataService.getCursorSelection(getApplicationContext(),
                DataService.ViewType.VIEW_APK);
        ActivityUtils.startSearchActivity(getApplicationContext(),selection,
                DataService.ViewType.VIEW_APK);
    }
    @Override
    public void clearSelectedPath(){
        if(mCurFragment != null) {
            mCurFragment.clearSelectedPath();
        }
    }

    @Override
    public LinearLayout getNoFileLayout(){
        if(mCurFragment != null){
            return mCurFragment.getNoFileLayout();
        }
        return null;
    }

    /**
     * True only when there is a current fragment and its adapter exists; the delegating methods
     * return 0, an empty list or do nothing until then.
     */
    private boolean isAdapterUsable(){
        return ((mCurFragment == null) || (mCurFragment.getAdapter() == null))?false:true;
    }

    @Override
    public void updateLayout(boolean isUpdate) {
        if(mCurFragment == null) {
            return;
        }
        // While the bottom bar shows, the page is laid out with the bottom bar height as an
        // offset, and both the tab bar and swiping are locked so the selection stays on one page;
        // false undoes both.
        if(isUpdate){
            mCurFragment.updateLayout(mBottomBarHeight);
            mPagerSecond.setEnabled(false);
            mViewPager.setCanScroll(false);
        }else{
            mCurFragment.updateLayout(0);
            mPagerSecond.setEnabled(true);
            mViewPager.setCanScroll(true);
        }
    }
}
