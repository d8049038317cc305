package zte.com.cn.filer.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import zte.com.cn.filer.Filer;
import zte.com.cn.filer.domain.CategoryItem;

/**
 * Thumbnails of the older generation's file lists: pictures, videos and the icons of APK files,
 * decoded on a worker thread and kept in a memory cache by path. A loaded thumbnail is set on the
 * ImageView when its tag still holds the file's path.
 */
public enum ThumbnailLoader {
	INSTANCE;

	private static final String TAG = "ThumbnailLoader";
	private final LruCache<String, Drawable> mCache = new LruCache<String, Drawable>(200);
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ThreadPoolExecutor mPool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<Runnable>());
	private Context mContext;

	/**
	 * Returns the cached thumbnail of the file, or null. With bindTag the view's tag is set to the
	 * file's path. Unless scrolling, a missing thumbnail of a picture, video or APK is loaded in
	 * the background and then shown in the view if it still shows that file.
	 */
	public Drawable loadDrawable(boolean isScrolling, final File file, final ImageView view,
			Context context, final boolean isList, boolean bindTag) {
		final String path = file.getAbsolutePath();
		if (bindTag) {
			view.setTag(path);
		}
		Drawable cached = mCache.get(path);
		if (cached != null || isScrolling || file.isDirectory()) {
			return cached;
		}
		final int cat = Filer.getFileCatId(file.getName());
		if (cat != CategoryItem.CAT_IMG && cat != CategoryItem.CAT_VIDEO && cat != CategoryItem.CAT_APK) {
			return null;
		}
		mContext = context.getApplicationContext();
		mPool.execute(new Runnable() {
			public void run() {
				final Drawable d = decode(path, cat, UIConfig.getThumbnailWidth(isList));
				if (d == null) {
					return;
				}
				mCache.put(path, d);
				mHandler.post(new Runnable() {
					public void run() {
						if (path.equals(view.getTag())) {
							view.setImageDrawable(d);
						}
					}
				});
			}
		});
		return null;
	}

	private Drawable decode(String path, int cat, int size) {
		try {
			Bitmap bitmap = null;
			if (cat == CategoryItem.CAT_IMG) {
				bitmap = decodeSampled(path, size);
			} else if (cat == CategoryItem.CAT_VIDEO) {
				bitmap = ThumbnailUtils.createVideoThumbnail(path, UIConfig.getVideoThumbnailKind(true));
			} else {
				return loadAppIcon(path, true);
			}
			return bitmap == null ? null : new BitmapDrawable(mContext.getResources(), bitmap);
		} catch (RuntimeException e) {
			Log.d(TAG, "no thumbnail for " + path + ": " + e);
			return null;
		}
	}

	private static Bitmap decodeSampled(String path, int size) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (size > 0 && opts.outWidth / (sample * 2) >= size && opts.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** Drops the loads not yet started. */
	public void stopLoad() {
		mPool.getQueue().clear();
	}

	public void clearCache() {
		stopLoad();
		mCache.evictAll();
	}

	public Drawable getDrawableFromCache(String path) {
		return mCache.get(path);
	}

	public Bitmap getImageThumbnailClassic(String path) {
		return decodeSampled(path, UIConfig.short_icon_size);
	}

	/** The icon of an APK file; with cache it is kept with the thumbnails. */
	public Drawable loadAppIcon(String path, boolean cache) {
		Drawable icon = mCache.get(path);
		if (icon != null || mContext == null) {
			return icon;
		}
		PackageManager pm = mContext.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(path, 0);
		if (info == null || info.applicationInfo == null) {
			return null;
		}
		ApplicationInfo app = info.applicationInfo;
		app.sourceDir = path;
		app.publicSourceDir = path;
		icon = app.loadIcon(pm);
		if (cache && icon != null) {
			mCache.put(path, icon);
		}
		return icon;
	}

	public Bitmap zoomDrawable(Drawable drawable, int w, int h) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
