/*
 * Shows an APK file's label and version in a TextView and caches that text per path. getApkVersion
 * first writes what it already knows: the cached name plus ", " plus the given suffix, or the
 * suffix alone. It then parses the archive on a five-thread pool and stores "label version" in a
 * path-keyed map under that map's lock. Finally it posts the result to a Handler on the calling
 * thread, which hands "name, suffix" to the callback instead of setting the text itself.
 * getVersionFromCache reads the same map; release stops the pool and clears the map.
 */
package zte.com.cn.filer;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import zte.com.cn.filer.utils.FileUtils;

public class ApkVersionInfo {
	private static final String TAG = "ApkVersionInfo";
	private static volatile ApkVersionInfo mInstance;
	private ExecutorService mPool;
	private Map<String, String> mCache = new HashMap<>();

	private ApkVersionInfo() {
	}

	private void initPool() {
		if (mPool == null || mPool.isShutdown())
			mPool = Executors.newFixedThreadPool(5);
	}

	public void release() {
		if (mPool != null) {
			if (!mPool.isShutdown())
				mPool.shutdown();
			mPool = null;
		}
		if (mCache != null) {
			mCache.clear();
		}

	}

	public static ApkVersionInfo getInstance() {
		if (mInstance == null) {
			synchronized (ApkVersionInfo.class) {
				if (mInstance == null)
					mInstance = new ApkVersionInfo();
			}
		}
		return mInstance;
	}

	public void getApkVersion(String path, TextView v, String version, ApkVersionInfoCallback callback) {
		// Paths shorter than five characters get only the suffix; for example "a.apk" (5) passes
		// and ".apk" (4) does not.
		if (path == null || path.length() < 5) {
			Log.e(TAG, "getApkVersion() path is incorrect! " + path);
			v.setText(version);
			return;
		}
		final TextView v0 = v;
		final String path0 = path;
		final String head = version;

		// Under a monkey test it returns before touching the text or starting a task.
		if (ActivityManager.isUserAMonkey()) {
			return;
		}

		String cached;
		synchronized (mCache) {
			cached = mCache.get(path0);
		}
		if (cached != null) {
			String newString = cached + ", " + head;
			// The comparison ignores case, so setText runs only when the shown text differs; e.g.
			// cached "Foo 1.0" with suffix "X" gives "Foo 1.0, X".
			if (!newString.equalsIgnoreCase((String) v.getText())) {
				v.setText(newString);
			}
		} else if (!head.equalsIgnoreCase((String) v.getText())) {
			v.setText(head);
		}

		final ApkVersionInfoCallback callback0 = callback;
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String version = (String) msg.obj;
				// Text plus version can only equal the current text when version is empty, so the
				// callback fires for any non-empty name.
				String newString = v0.getText() + version;
				if (version != null && !newString.equalsIgnoreCase((String) v0.getText())) {
					newString = version + ", " + head;
					callback0.updateInfo(v0, newString);
				}
			}
		};
		initPool();
		mPool.submit(new Runnable() {
			@Override
			public void run() {
				PackageInfo apkInfo = FileUtils.getApkPackageName(path0);
				// If parsing returns null, nothing is cached or posted, so the text written
				// earlier stays.
				if (apkInfo != null) {
					ApplicationInfo appInfo = apkInfo.applicationInfo;
					String versionName = FileMgrAppImpl.getApplication().getAndroidContext()
							.getString(R.string.version, apkInfo.versionName);
					// Pointing both source dirs at the archive lets loadLabel read the label from
					// this file rather than from an installed package.
					appInfo.sourceDir = path0;
					appInfo.publicSourceDir = path0;
					String apkName = appInfo.loadLabel(
							FileMgrAppImpl.getApplication().getAndroidContext().getPackageManager()).toString() + " "
							+ versionName;
					synchronized (mCache) {
						mCache.put(path0, apkName);
					}
					Message msg = Message.obtain();
					msg.obj = apkName;
					handler.sendMessage(msg);
				}
			}
		});
	}

	public String getVersionFromCache(String path) {
		synchronized (mCache) {
			// containsKey and get run under the same lock; an unknown path yields null.
			if (mCache.containsKey(path)) {
				return mCache.get(path);
			}
		}
		return null;
	}

	public interface ApkVersionInfoCallback {
		void updateInfo(TextView v, String info);
	}
}
