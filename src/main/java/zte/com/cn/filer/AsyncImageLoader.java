/*
 * Loads thumbnails and icons for file rows off the UI thread and hands them back on the thread
 * that asked. The singleton keeps a byte-sized LruCache of bitmaps keyed by path and a
 * synchronized map of installed-app icons keyed by package name. It also keeps three lazily built
 * eight-thread pools: one general pool, one for video thumbnails and one for video folder
 * thumbnails. Each load method creates a Handler on the calling thread and submits a task that
 * decodes, adds the bitmap to the cache and posts it. The Handler then wraps the result and calls
 * the callback. release uses shutdownNow, so pending work is dropped and the next load rebuilds
 * the pool.
 */
package zte.com.cn.filer;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import zte.com.cn.filer.utils.BitmapUtils;
import zte.com.cn.filer.utils.FileUtils;
import zte.com.cn.filer.utils.MyThreadFactory;

public class AsyncImageLoader {
	public static final String TAG = "AsyncImageLoader";
	public static final int RES_PICTURE = 1;
	public static final int RES_VIDEO = 2;
	public static final int RES_APK = 3;
	private static volatile AsyncImageLoader mInstance;
	private int mFileResType;
	/**
	 * Static, but built in the private constructor, so it exists once the singleton does.
	 */
	private static LruCache<String, Bitmap> mMemoryCache;

	private ExecutorService mPool;
	private ExecutorService mVideoFolderPool;
	private ExecutorService mVideoPool;

	/**
	 * Keyed by package name, not path, and emptied as a whole by removeMemoryCacheItem.
	 */
	private static Map<String, Drawable> mAppDrawableMap = Collections.synchronizedMap(new HashMap<String, Drawable>());

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl);
	}

	public interface ImageLoadedCallback {
		void imageLoaded(Drawable imageDrawable, ImageView imageView, ImageView videoIcon, String imageUrl, int resType);
	}

	private AsyncImageLoader() {
		Log.d(TAG, "AsyncImageLoader() ");

		// Get max available VM memory, exceeding this amount will throw an
		// OutOfMemory exception.
		final long maxMemory = Runtime.getRuntime().maxMemory();
		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = (int) (maxMemory / 8);

		// The budget is an eighth of the heap limit in bytes; e.g. a 256 MiB limit gives 33554432
		// bytes.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			// Each entry weighs its byte count, so a 100×100 ARGB_8888 bitmap costs 40000 bytes of
			// the budget.
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// The cache size will be measured in bytes rather than number
				// of items.
				return value.getByteCount();
			}
		};
	}

	private void initPool() {
		// Core and maximum are both 8 with an unbounded deque, so at most eight tasks run at once
		// and the rest wait; the 10-second keep-alive never trims core threads here.
		if (mPool == null || mPool.isShutdown())
			mPool = new ThreadPoolExecutor(8, 8, 10, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(),
					new MyThreadFactory("getImageThread"));
	}

	private void initVideoFolderPool() {
		if (mVideoFolderPool == null || mVideoFolderPool.isShutdown())
			mVideoFolderPool = new ThreadPoolExecutor(8, 8, 10, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(),
					new MyThreadFactory("getVideoFolderImageThread"));
	}

	private void initVideoPool() {
		if (mVideoPool == null || mVideoPool.isShutdown())
			mVideoPool = new ThreadPoolExecutor(8, 8, 10, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(),
					new MyThreadFactory("getVideoImageThread"));
	}

	public static AsyncImageLoader getInstance() {
		if (mInstance == null) {
			synchronized (AsyncImageLoader.class) {
				if (mInstance == null)
					mInstance = new AsyncImageLoader();
			}
		}
		return mInstance;
	}

	public void release() {
		releasePool();
		releaseVideoFolderPool();
		releaseVideoPool();
	}

	public void releasePool() {
		if (mPool != null) {
			// shutdownNow interrupts running tasks and discards queued ones, so their handlers
			// never get a message.
			mPool.shutdownNow();
			mPool = null;
		}
	}

	public void releaseVideoFolderPool() {
		if (mVideoFolderPool != null) {
			mVideoFolderPool.shutdownNow();
			mVideoFolderPool = null;
		}
	}

	public void releaseVideoPool() {
		if (mVideoPool != null) {
			mVideoPool.shutdownNow();
			mVideoPool = null;
		}
	}

	/**
	 * Dropping one path also clears every cached app icon, so the next loadInstalledApkDrawable
	 * queries the package manager again.
	 */
	public synchronized void removeMemoryCacheItem(String key) {
		mMemoryCache.remove(key);
		mAppDrawableMap.clear();
	}

	public synchronized void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// The first bitmap stored for a key wins; a later one is only logged, so a refreshed image
		// needs removeMemoryCacheItem first. Null bitmaps are never stored, so failed loads are
		// tried again next time.
		if (mMemoryCache.get(key) == null) {
			if (key != null && bitmap != null) {
				mMemoryCache.put(key, bitmap);
			}
		} else {
			Log.w(TAG, "addBitmapToMemoryCache() image already exist! " + key);
		}
	}

	public synchronized Bitmap getBitmapFromMemoryCache(String key) {
		Bitmap bmp = mMemoryCache.get(key);
		// A recycled bitmap counts as a miss, so callers get null rather than a recycled bitmap.
		if (key != null && bmp != null && !bmp.isRecycled()) {
			return bmp;
		} else {
			return null;
		}
	}

	/**
	 * This always returns null for a non-null path, and the drawable arrives later through the
	 * callback. It may be null when loading fails or the type is neither video nor APK. The type
	 * is passed to loadImageFromPath on the worker.
	 */
	public Drawable loadDrawable(final int fileType, final String imagePath, final ImageView imageView,
			final ImageView videoIcon, final ImageLoadedCallback imageLoadedCallback, final boolean isUnderDrm) {
		mFileResType = fileType;
		// A null path gets an empty drawable at once, no task is submitted, and the callback is
		// never called.
		if (imagePath == null) {
			return new BitmapDrawable(Resources.getSystem(), (Bitmap) null);
		}

		// Unlike the video loaders, this handler calls the callback even when the bitmap is null,
		// passing a null drawable.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Drawable drawable = null;
				if (msg.obj != null) {
					Bitmap bmp = (Bitmap) msg.obj;
					Resources resources = Resources.getSystem();
					drawable = new BitmapDrawable(resources, bmp);
				}
				imageLoadedCallback.imageLoaded(drawable, imageView, videoIcon, imagePath, fileType);
			}
		};
		initPool();
		mPool.submit(new Runnable() {
			@Override
			public void run() {
				synchronized (this) {
					// loadImageFromPath has already cached a non-null result before this line
					// runs.
					Bitmap bmp = loadImageFromPath(fileType, imagePath, isUnderDrm);
					addBitmapToMemoryCache(imagePath, bmp);
					Message msg = handler.obtainMessage(0, bmp);
					handler.sendMessage(msg);
				}
			}
		});
		return null;
	}

	public Bitmap loadVideoClassBitmap(final String videoPath, final ImageView imageView,
			final BitmapCallback bitmapCallback) {
		if (videoPath == null) {
			return null;
		}

		// On a hit the bitmap comes back synchronously and the callback is not used; on a miss
		// this returns null and the callback fires later.
		Bitmap bp = getBitmapFromMemoryCache(videoPath);
		if (bp != null) {
			return bp;
		}

		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A null thumbnail produces no callback at all, so the caller keeps whatever it
				// showed.
				if (msg.obj != null) {
					Bitmap bmp = (Bitmap) msg.obj;
					bitmapCallback.bitmapLoaded(bmp, imageView, videoPath);
				}
			}
		};

		// Video thumbnails go to their own pool, so they queue apart from mPool's icon tasks.
		initVideoPool();
		mVideoPool.submit(new Runnable() {
			@Override
			public void run() {
				synchronized (this) {
					Bitmap bmp = BitmapUtils.getVideoThumbnail(videoPath);
					addBitmapToMemoryCache(videoPath, bmp);
					Message msg = handler.obtainMessage(0, bmp);
					handler.sendMessage(msg);
				}
			}
		});

		return null;
	}

	/**
	 * Same flow as loadVideoClassBitmap, but it runs on the video folder pool, so the two kinds of
	 * thumbnail never wait on each other.
	 */
	public Bitmap loadVideoFolderBitmap(final String videoPath, final ImageView imageView,
			final BitmapCallback bitmapCallback) {
		if (videoPath == null) {
			return null;
		}

		Bitmap bp = getBitmapFromMemoryCache(videoPath);
		if (bp != null) {
			return bp;
		}

		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.obj != null) {
					Bitmap bmp = (Bitmap) msg.obj;
					bitmapCallback.bitmapLoaded(bmp, imageView, videoPath);
				}
			}
		};

		initVideoFolderPool();
		mVideoFolderPool.submit(new Runnable() {
			@Override
			public void run() {
				synchronized (this) {
					Bitmap bmp = BitmapUtils.getVideoThumbnail(videoPath);
					addBitmapToMemoryCache(videoPath, bmp);
					Message msg = handler.obtainMessage(0, bmp);
					handler.sendMessage(msg);
				}
			}
		});

		return null;
	}

	public Drawable loadApkDrawable(final String imagePath, final ImageView imageView,
			final ImageCallback imageCallback) {
		if (imagePath == null) {
			return new BitmapDrawable(Resources.getSystem(), (Bitmap) null);
		}
		Bitmap bp = getBitmapFromMemoryCache(imagePath);
		if (bp != null) {
			return new BitmapDrawable(Resources.getSystem(), bp);
		}

		// On a cache miss under a monkey test, bp is null here, so an empty drawable is returned
		// and nothing is loaded.
		if (ActivityManager.isUserAMonkey()) {
			return new BitmapDrawable(Resources.getSystem(), bp);
		}

		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Drawable drawable = null;
				if (msg.obj != null) {
					Bitmap bmp = (Bitmap) msg.obj;
					Resources resources = Resources.getSystem();
					drawable = new BitmapDrawable(resources, bmp);
				}
				// A failed icon extraction reaches the callback as a null drawable.
				imageCallback.imageLoaded(drawable, imageView, imagePath);
			}
		};
		initPool();
		mPool.submit(new Runnable() {
			@Override
			public void run() {
				synchronized (this) {
					Bitmap bmp = BitmapUtils.getApkIcon(imagePath);
					addBitmapToMemoryCache(imagePath, bmp);
					Log.w(TAG, "loadDrawable() ++++" + imagePath);
					Message msg = handler.obtainMessage(0, bmp);
					handler.sendMessage(msg);
				}
			}
		});
		return null;
	}

	private Bitmap loadImageFromPath(int fileType, String imagePath, boolean isUnderDrm) {
		Bitmap bmp = null;

		Log.d(TAG, "loadImageFromPath isDrm = " + isUnderDrm);

		if (fileType == RES_VIDEO) {
			bmp = BitmapUtils.getVideoThumbnail(imagePath);
		} else if (fileType == RES_APK) {

			// Under a monkey test APK archives are not parsed, and the early return skips caching.
			if (ActivityManager.isUserAMonkey()) {
				return null;
			}

			bmp = BitmapUtils.getApkIcon(imagePath);
			Log.d(TAG, "loadImageFromPath() path=" + imagePath + ", bmp=" + bmp);
		}
		// Caching happens on the worker, so a cache lookup made before the handler runs can
		// already return this bitmap.
		addBitmapToMemoryCache(imagePath, bmp);

		return bmp;
	}

	public void loadInstalledApkDrawable(final String packageName, final ImageView imageView,
			final ImageCallback imageCallback) {
		// A cached icon is delivered synchronously, but the task below still runs, so the callback
		// can fire twice for one call.
		if (mAppDrawableMap.containsKey(packageName)) {
			imageCallback.imageLoaded(mAppDrawableMap.get(packageName), imageView, packageName);
		}
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.obj != null) {
					imageCallback.imageLoaded((Drawable) msg.obj, imageView, packageName);
				}
			}
		};
		initPool();
		mPool.submit(new Runnable() {
			@Override
			public void run() {
				synchronized (this) {
					Drawable icon = null;
					final PackageManager pm = FileMgrAppImpl.getApplication().getAndroidContext().getPackageManager();
					try {
						final PackageInfo packInfo = pm.getPackageInfo(packageName, 0);
						final ApplicationInfo appInfo = packInfo.applicationInfo;
						icon = appInfo.loadIcon(pm);
						// On NameNotFoundException the icon stays null, nothing is stored, and the
						// handler skips the callback.
						mAppDrawableMap.put(packageName, icon);
					} catch (final NameNotFoundException e) {
						e.printStackTrace();
					}
					Message msg = handler.obtainMessage(0, icon);
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Picks the image from the file's default icon id: video files get a thumbnail plus overlays,
	 * APKs get their icon, and other files get the default resource id in arg1.
	 */
	public void loadDrawable(final String filePath, final ImageView imageView, final ImageView mask,
			final ImageView videoIcon) {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// video icon defaults to gone
				videoIcon.setVisibility(View.GONE);
				mask.setVisibility(View.GONE);

				if (msg.obj != null) {
					Bitmap bmp = (Bitmap) msg.obj;
					imageView.setImageBitmap(bmp);
					if (msg.what == RES_VIDEO) {
						videoIcon.setVisibility(View.VISIBLE);
						mask.setVisibility(View.VISIBLE);
					}
				} else {
					// Reached when no bitmap came back; arg1 carries the default icon id set in
					// the last branch of the task.
					imageView.setImageResource(msg.arg1);
				}
			}
		};
		initPool();
		mPool.submit(new Runnable() {
			@Override
			public void run() {
				synchronized (this) {
					int iconId = FileUtils.getDefaultIconDrawableId(filePath);
					if (iconId == R.drawable.listicon_video) {
						// The message carries the type, so the handler shows the video
						// overlays for this result.
						mFileResType = RES_VIDEO;
						Bitmap bmp = BitmapUtils.getVideoThumbnail(filePath);
						addBitmapToMemoryCache(filePath, bmp);

						Message msg = handler.obtainMessage(RES_VIDEO, bmp);
						handler.sendMessage(msg);
					} else if (iconId == R.drawable.listicon_apk) {
						mFileResType = RES_APK;
						Bitmap bmp = BitmapUtils.getApkIcon(filePath);
						addBitmapToMemoryCache(filePath, bmp);

						// what is 0 here, so an APK icon never turns on the video overlays.
						Message msg = handler.obtainMessage(0, bmp);
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage();
						msg.arg1 = iconId;
						handler.sendMessage(msg);
					}
				}
			}
		});
	}

	/**
	 * Used by both video loaders; it is called only with a non-null bitmap.
	 */
	public interface BitmapCallback {
		void bitmapLoaded(Bitmap bitmap, ImageView imageView, String imageUrl);
	}
}
