/*
 * Checks in the background whether APK files are installed, and remembers which paths were found
 * installed. setInstallTag runs the check on a five-thread pool and records the result in a path
 * list guarded by its own lock. It then posts the boolean to a Handler on the calling thread,
 * which passes it to the callback. isInstalledFromCache reads that list directly; release stops
 * the pool and empties the list, and the next setInstallTag builds a new pool.
 */
package zte.com.cn.filer;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import zte.com.cn.filer.utils.FileUtils;

public class ApkInstalledInfo {
	private static volatile ApkInstalledInfo mInstance;
	private ExecutorService mPool;
	/**
	 * Holds only paths last found installed; a path that is absent may be uninstalled or simply
	 * not checked yet.
	 */
	private List<String> mCache = new ArrayList<>();

	private void initPool() {
		if (mPool == null || mPool.isShutdown())
			mPool = Executors.newFixedThreadPool(5);
	}

	public void release() {
		if (mPool != null) {
			if (!mPool.isShutdown())
				mPool.shutdown();
			// Nulling the field makes initPool create a fresh pool; tasks already queued still
			// run, because shutdown, unlike shutdownNow, lets them finish.
			mPool = null;
		}
		if (mCache != null) {
			mCache.clear();
		}

	}

	public static ApkInstalledInfo getInstance() {
		if (mInstance == null) {
			synchronized (ApkInstalledInfo.class) {
				if (mInstance == null)
					mInstance = new ApkInstalledInfo();
			}
		}
		return mInstance;
	}

	public boolean isInstalledFromCache(String filePath) {
		synchronized (mCache) {
			return mCache.contains(filePath);
		}
	}

	private void updateCache(String filePath, boolean isInstalled) {
		synchronized (mCache) {
			if (isInstalled && !mCache.contains(filePath)) {
				mCache.add(filePath);
			} else if (!isInstalled) {
				mCache.remove(filePath);
			}
		}
	}

	public void setInstallTag(String filePath, View v, apkInstalledInfoCallback callback) {
		final String path = filePath;
		final View v0 = v;
		final apkInstalledInfoCallback callback0 = callback;
		// Created on the calling thread, so that thread needs a Looper, and the callback runs
		// there.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				boolean isInstalled = (boolean) msg.obj;
				callback0.update(v0, isInstalled);
			}
		};
		initPool();
		mPool.submit(new Runnable() {
			@Override
			public void run() {
				boolean isInstalled = FileUtils.isApkInstalled(path);
				// The list is updated before posting, so the callback already sees the new state
				// through isInstalledFromCache.
				updateCache(path, isInstalled);

				Message msg = Message.obtain();
				msg.obj = isInstalled;
				handler.sendMessage(msg);
			}
		});

	}

	public interface apkInstalledInfoCallback {
		void update(View v, boolean isInstalled);
	}
}
