package zte.com.cn.filer.utils.gallary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Sample sizes and centre crops for thumbnails.
 */
public class BitmapUtils {

    /**
     * The power-of-two sample size whose result is at most scale times the original size (the
     * smallest such size, at least 1).
     */
    public static int computeSampleSize(float scale) {
        int initial = Math.max(1, (int) Math.ceil(1 / scale));
        int sample = 1;
        while (sample < initial) {
            sample <<= 1;
        }
        return sample;
    }

    /**
     * The power-of-two sample size whose result is at least scale times the original size (the
     * largest such size, at least 1).
     */
    public static int computeSampleSizeLarger(float scale) {
        int initial = (int) Math.floor(1 / scale);
        if (initial <= 1) {
            return 1;
        }
        int sample = 1;
        while (sample * 2 <= initial) {
            sample <<= 1;
        }
        return sample;
    }

    /**
     * Scales the bitmap so its shorter side is size, crops the centre size x size square and
     * turns it by rotation degrees. A null bitmap gives null.
     */
    public static Bitmap resizeAndCropCenter(Bitmap bitmap, int size, int rotation, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float scale = (float) size / Math.min(w, h);
        Bitmap target = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Matrix matrix = new Matrix();
        matrix.postTranslate(-w / 2f, -h / 2f);
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation);
        matrix.postTranslate(size / 2f, size / 2f);
        canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        if (recycle) {
            bitmap.recycle();
        }
        return target;
    }
}
