/*
 * Decodes bitmaps from files or resources and resizes them. loadFromFd and loadFromResource decode
 * in two passes: the first reads only the bounds, and the second decodes with a power-of-two
 * sample size from calculateInSize. createScaleBitmap then stretches the result to the exact
 * requested size. resizeAndCropCenter instead keeps the aspect ratio and crops to a square.
 */
package cn.dradaria.cloud.storage.common.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

public class ImageLoaderUtil {

    /**
     * A path containing "../" or "~/" gives null; any other path is decoded whole, at full size.
     */
    public static Bitmap loadSrcBitmapFromFd(String path) {
        if (path.contains("../") || path.contains("~/")) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Scales so the shorter side equals size, then centres and crops the longer side. For example,
     * 200x100 to 50 uses scale 0.5 and draws 100x50 shifted left by 25, which cuts 25 pixels from
     * each side.
     */
    public static Bitmap resizeAndCropCenter(Bitmap bitmap, int size) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w == size && h == size) {
            return bitmap;
        }
        int min = Math.min(w, h);
        float scale = size / (float)min;
        Bitmap bitmapDst = Bitmap.createBitmap(size, size, getConfig(bitmap));
        w = Math.round(bitmap.getWidth() * scale);
        h = Math.round(bitmap.getHeight() * scale);
        Canvas canvas = new Canvas(bitmapDst);
        canvas.translate((size-w) / 2f, (size - h) / 2f);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG));
        return bitmapDst;
    }

    public static Bitmap.Config getConfig(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.getConfig();
        }
        return Bitmap.Config.ARGB_8888;
    }


    public static Bitmap loadFromFd(String path, int dstWidth, int dstHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (path.contains("../") || path.contains("~/")) {
            return null;
        }
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSize(options, dstWidth, dstHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            bitmap = createScaleBitmap(bitmap, dstWidth, dstHeight);
        }
        return bitmap;
    }

    public static Bitmap loadFromResource(Resources res, int resId, int dstWidth, int dstHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSize(options, dstWidth, dstHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
        if (bitmap != null) {
            bitmap = createScaleBitmap(bitmap, dstWidth, dstHeight);
        }
        return bitmap;
    }

    /**
     * Doubles the sample size while both halved dimensions still exceed the target. For 4000x3000
     * to 500x500 it goes 2, then 4, and stops because 2000/4 is not above 500, so the decode comes
     * out at 1000x750.
     */
    private static int calculateInSize(BitmapFactory.Options options, int dstWidth, int dstHeight) {
        final int outHeight = options.outHeight;
        final int outWidth = options.outWidth;
        int inSampleSize = 1;
        if (outHeight > dstHeight || outWidth > dstWidth) {
            final int halfHeight = outHeight / 2;
            final int halfWidth = outWidth / 2;
            while ((halfHeight / inSampleSize) > dstHeight && (halfWidth / inSampleSize) > dstWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * createScaledBitmap can return its input when the sizes already match, so the source is
     * recycled only when a new bitmap was made. Scaling ignores the aspect ratio and uses no
     * filtering.
     */
    private static Bitmap createScaleBitmap(Bitmap bitmap, int dstWidth, int dstHeight) {
        final Bitmap bm = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, false);
        if (bitmap != bm) {
            bitmap.recycle();
        }
        return bm;
    }
}
