package zte.com.cn.filer.utils.gallary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import zte.com.cn.filer.utils.MyThreadFactory;

/**
 * A drawable showing an image file's thumbnail. The thumbnail is decoded on a background thread
 * when the item (path and its version, e.g. the modification time) changes; until then, or when
 * the file cannot be decoded, a plain grey square is drawn.
 */
public class LoadBitmapJobDrawable extends Drawable {
    private static final int THUMBNAIL_SIZE = 256;
    private static final ExecutorService sDecoder =
            Executors.newFixedThreadPool(2, new MyThreadFactory("loadBitmapJob"));
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private String mPath;
    private long mVersion;
    private Bitmap mBitmap;

    public static final int IMAGE_TYPE_SCREENSHOT = 3;
    private int mImageType;

    /**
     * Points the drawable at an image. The flag is the caller's item state (e.g. protected);
     * it does not change how the thumbnail is decoded.
     */
    public void setMediaItem(final String path, final long version, boolean flag) {
        if (path == null || (path.equals(mPath) && version == mVersion)) {
            return;
        }
        mPath = path;
        mVersion = version;
        mBitmap = null;
        invalidateSelf();
        sDecoder.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path);
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(mPath) && version == mVersion) {
                            mBitmap = bitmap;
                            invalidateSelf();
                        }
                    }
                });
            }
        });
    }

    /**
     * The form without a version: the file's modification time stands for it, so an edited file
     * is decoded again.
     */
    public void setMediaItem(String path, boolean flag) {
        setMediaItem(path, path == null ? 0 : new java.io.File(path).lastModified(), flag);
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= THUMBNAIL_SIZE
                && options.outHeight / (sample * 2) >= THUMBNAIL_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (mBitmap == null) {
            canvas.drawColor(Color.LTGRAY);
            return;
        }
        // Centre crop: the largest centred part of the bitmap with the bounds' aspect ratio.
        int bw = mBitmap.getWidth();
        int bh = mBitmap.getHeight();
        float scale = Math.max(bounds.width() / (float) bw, bounds.height() / (float) bh);
        int sw = Math.round(bounds.width() / scale);
        int sh = Math.round(bounds.height() / scale);
        int left = (bw - sw) / 2;
        // A screenshot shows its top part (status bar and title), other images their centre.
        int top = mImageType == IMAGE_TYPE_SCREENSHOT ? 0 : (bh - sh) / 2;
        canvas.drawBitmap(mBitmap, new Rect(left, top, left + sw, top + sh), bounds, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * The kind of image shown; IMAGE_TYPE_SCREENSHOT (3) crops from the top instead of the centre.
     */
    public void setImageType(int imageType) {
        mImageType = imageType;
        invalidateSelf();
    }
}
