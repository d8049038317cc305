/*
 * Static helpers that turn files into bitmaps for display: sampled image thumbnails (with DRM
 * images read through a separate stream), video frame thumbnails through a reflectively driven
 * media retriever, icons pulled from APK archives, and scaled or rotated decodes. Several decoders
 * first read only the image bounds, derive an inSampleSize from them, then decode again with the
 * same Options. Most failures are logged and turned into a null result instead of being thrown.
 * EXIF orientation can be read as degrees and then applied with rotateBitmapByDegree.
 */
package zte.com.cn.filer.utils;

import android.app.ResourcesManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Video.Thumbnails;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.StorageDevice;

public class BitmapUtils {
    public static final String TAG = "BitmapUtils";
    public static final int ALBUM_IMAGE_SIZE = 320;

    public BitmapUtils() {
    }

    /**
     * Rounds the raw sample factor up to a power of two when it is 8 or less, and otherwise up to
     * the next multiple of 8. For example, a raw factor of 5 becomes 8 by doubling 1, 2, 4, 8, and
     * a raw factor of 10 becomes (10 + 7) / 8 * 8 = 16.
     */
    public static int computeSampleSize(Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;

            while(roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * Either limit can be disabled by passing -1. lowerBound is the smallest factor that keeps the
     * pixel count within maxNumOfPixels, and upperBound is the largest factor that keeps the
     * shorter side at least minSideLength (128 when disabled). If the two limits conflict, the
     * pixel limit wins. Example: a 4000x3000 image with minSideLength 300 and maxNumOfPixels
     * 120000 gives lowerBound ceil(sqrt(100)) = 10 and upperBound min(13, 10) = 10, so the result
     * is 10.
     */
    private static int computeInitialSampleSize(Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = maxNumOfPixels == -1 ? 1 : (int)Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = minSideLength == -1 ? 128 : (int)Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        if (upperBound < lowerBound) {
            return lowerBound;
        } else {
            return maxNumOfPixels == -1 && minSideLength == -1 ? 1 : (minSideLength == -1 ? lowerBound : upperBound);
        }
    }

    public static Bitmap getImageThumbnail(String path, boolean isDrm) {
        Bitmap src = null;
        // Paths shorter than five characters are rejected before any file is opened.
        if (path.length() < 5) {
            Log.e("BitmapUtils", "getImageThumbnail() path is not correct! path=" + path + " isDrm = " + isDrm);
            return null;
        } else {
            Log.d("BitmapUtils", "getImageThumbnail isDrm = " + isDrm);
            Options options = new Options();
            options.inPreferredConfig = Config.ARGB_8888;
            options.inJustDecodeBounds = true;

            int width;
            FileInputStream fis;
            FileDescriptor fd;
            try {
                fis = new FileInputStream(path);
                fd = fis.getFD();
            } catch (Exception e) {
                Log.w("BitmapUtils", e);
                return null;
            }

            // bounds are always read from the plain file descriptor
            BitmapFactory.decodeFileDescriptor(fd, null, options);

            width = options.outWidth;
            int height = options.outHeight;
            // The sample size starts from the ratio of the 320-pixel target to the image's shorter
            // side.
            options.inSampleSize = zte.com.cn.filer.utils.gallary.BitmapUtils.computeSampleSizeLarger(320.0F / (float)Math.min(width, height));
            // If the sampled image would still exceed 400*400*4 = 640000 pixels, the sample size
            // is recomputed from the square root of the pixel ratio, so both dimensions shrink
            // evenly.
            if (width / options.inSampleSize * (height / options.inSampleSize) > 400 * 400 * 4) {
                options.inSampleSize = zte.com.cn.filer.utils.gallary.BitmapUtils.computeSampleSize((float)Math.sqrt((double)(400 * 400 * 4.0F / (width * height))));
            }

            options.inJustDecodeBounds = false;
            // Plain files are decoded from the already opened descriptor. DRM files are decoded
            // from a separate input stream, which is closed here, while fis itself stays open
            // until after cropping.
            if (!isDrm) {
                src = BitmapFactory.decodeFileDescriptor(fd, null, options);
            } else {
                InputStream is = OmaDrmUtil.getDrmInputStream(path);
                src = BitmapFactory.decodeStream(is, null, options);
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Center-crops the result to 320x320. Flag 2 is ThumbnailUtils' recycle-input option,
            // so the intermediate bitmap is recycled once the crop is made.
            src = ThumbnailUtils.extractThumbnail(src, 320, 320, 2);

            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return src;
        }
    }

    /**
     * Loads MediaMetadataRetriever by reflection, sets the file as its source and takes the frame
     * at time 0. The frame is then resized and center-cropped to the size LowEndPhoneUtils
     * reports. Every listed exception is logged and leads to null.
     */
    public static Bitmap createVideoThumbnail(String filePath) {
        Class<?> clazz = null;
        Object instance = null;

        try {
            clazz = Class.forName("android.media.MediaMetadataRetriever");
            instance = clazz.newInstance();
            Method method = clazz.getMethod("setDataSource", new Class[]{String.class});
            method.invoke(instance, new Object[]{filePath});
            int fixedTargetSize = LowEndPhoneUtils.getVideoImageSize();
            Method method2 = clazz.getMethod("getFrameAtTime", new Class[]{Long.TYPE});
            Bitmap bmp = (Bitmap)method2.invoke(instance, new Object[]{Long.valueOf(0L)});
            bmp = zte.com.cn.filer.utils.gallary.BitmapUtils.resizeAndCropCenter(bmp, fixedTargetSize, 0, true);
            return bmp;
        } catch (IllegalArgumentException e) {
            Log.e("BitmapUtils", "createVideoThumbnail", e);
        } catch (RuntimeException e) {
            Log.e("BitmapUtils", "createVideoThumbnail", e);
        } catch (InstantiationException e) {
            Log.e("BitmapUtils", "createVideoThumbnail", e);
        } catch (InvocationTargetException e) {
            Log.e("BitmapUtils", "createVideoThumbnail", e);
        } catch (ClassNotFoundException e) {
            Log.e("BitmapUtils", "createVideoThumbnail", e);
        } catch (NoSuchMethodException e) {
            Log.e("BitmapUtils", "createVideoThumbnail", e);
        } catch (IllegalAccessException e) {
            Log.e("BitmapUtils", "createVideoThumbnail", e);
        } finally {
            // This finally block runs on success too, so the retriever is released even after a
            // thumbnail has been returned.
            try {
                if (instance != null) {
                    Method method3 = clazz.getMethod("release", new Class[0]);
                    method3.invoke(instance, new Object[0]);
                }
            } catch (Exception e) {
                // release failures are ignored
            }
        }

        return null;
    }

    public static Bitmap getVideoThumbnailByPath(String path) {
        return createVideoThumbnail(path);
    }

    public static Bitmap getVideoThumbnail(String path) {
        return getVideoThumbnailByPath(path);
    }

    public static Bitmap getVideoThumbnailByMedia(int id) {
        ContentResolver resolver = FileMgrAppImpl.getApplication().getAndroidContext().getContentResolver();
        // Kind 1 is MediaStore's MINI_KIND thumbnail.
        return Thumbnails.getThumbnail(resolver, (long)id, 1, (Options)null);
    }

    /**
     * Reads the archive's package info (flag 1 asks for activities) and loads the application
     * icon. A BitmapDrawable yields its own bitmap. An adaptive icon is flattened by drawing its
     * background and then its foreground into a new ARGB bitmap at the layer's intrinsic size. Any
     * other drawable type, or any Exception or Error, leaves the result null.
     */
    public static Bitmap getApkIcon(String path) {
        Bitmap icon = null;

        try {
            PackageManager pm = FileMgrAppImpl.getApplication().getAndroidContext().getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(path, 1);
            if (info != null) {
                ApplicationInfo appInfo = info.applicationInfo;
                // Pointing both source paths at the archive lets loadIcon read resources from the
                // uninstalled APK file itself.
                appInfo.sourceDir = path;
                appInfo.publicSourceDir = path;
                Drawable iconDrawable = appInfo.loadIcon(pm);
                if (iconDrawable instanceof BitmapDrawable) {
                    icon = ((BitmapDrawable)iconDrawable).getBitmap();
                } else if (iconDrawable instanceof AdaptiveIconDrawable) {
                    Drawable[] drawables = new Drawable[]{((AdaptiveIconDrawable)iconDrawable).getBackground(), ((AdaptiveIconDrawable)iconDrawable).getForeground()};
                    LayerDrawable ld = new LayerDrawable(drawables);
                    icon = Bitmap.createBitmap(ld.getIntrinsicWidth(), ld.getIntrinsicHeight(), Config.ARGB_8888);
                    Canvas canvas = new Canvas(icon);
                    ld.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    ld.draw(canvas);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        } finally {
            // For archives on OTG storage, resources cached for that path are invalidated, whether
            // or not the icon could be loaded.
            if (StorageDevice.getOTGPath() != null && path.startsWith(StorageDevice.getOTGPath())) {
                try {
                    ResourcesManager.getInstance().invalidatePath(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        return icon;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive results to the nearest pixel, so 10 dp at
        // density 2.75 gives 27.5 + 0.5, which becomes 28.
        return (int)(dpValue * scale + 0.5F);
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(pxValue / scale + 0.5F);
    }

    /**
     * Without a positive width and height, options stay null and the file is decoded at full size.
     * Otherwise the bounds are read and computeSampleSize gets the shorter requested side and the
     * requested area; a 400x300 request for a 4000x3000 image yields a raw factor of 10, rounded
     * to 16. An OutOfMemoryError returns null.
     */
    public static Bitmap getBitmapFromFile1(String path, int width, int height) {
        File file = new File(path);
        Options options = null;
        if (!file.exists()) {
            return null;
        } else {
            if (width > 0 && height > 0) {
                options = new Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int minSideLength = Math.min(width, height);
                options.inSampleSize = computeSampleSize(options, minSideLength, width * height);
                options.inJustDecodeBounds = false;
                options.inInputShareable = true;
                options.inPurgeable = true;
            }

            try {
                return BitmapFactory.decodeFile(file.getPath(), options);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public static Bitmap getBitmapFromFile(String path, int width, int height) {
        Bitmap bitmap = null;
        File file = new File(path);
        if (!file.exists()) {
            bitmap = null;
            return bitmap;
        } else {
            Options opts = null;
            // Positive dimensions only switch on this fixed preset: a sample size of 4 with
            // RGB_565 and a 100 KB temp buffer, so a 4000x3000 image decodes to 1000x750. The
            // requested width and height are not used otherwise.
            if (width > 0 && height > 0) {
                opts = new Options();
                opts.inDither = false;
                opts.inPurgeable = true;
                opts.inTempStorage = new byte[102400];
                opts.inJustDecodeBounds = false;
                opts.inPreferredConfig = Config.RGB_565;
                opts.inSampleSize = 4;
                opts.inInputShareable = true;
            }

            FileInputStream inputStream = null;

            try {
                file = new File(path);
                inputStream = new FileInputStream(file);
                bitmap = BitmapFactory.decodeFileDescriptor(inputStream.getFD(), null, opts);
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // The stream is closed in every path, including after a successful decode has been
                // returned.
                if (null != inputStream) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * Maps the EXIF orientation tag (1 if it is absent) to a clockwise rotation: 3 gives 180, 6
     * gives 90 and 8 gives 270. Every other value, including the mirrored ones, and any
     * IOException give 0.
     */
    public static int getBitmapDegree(String path) {
        int degree = 0;

        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt("Orientation", 1);
            switch(orientation) {
                case 3:
                    degree = 180;
                    break;
                case 4:
                case 5:
                case 7:
                default:
                    break;
                case 6:
                    degree = 90;
                    break;
                case 8:
                    degree = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return degree;
    }

    /**
     * Builds a filtered, rotated copy. If memory runs out, the original is returned unchanged. The
     * original is recycled only when isRecycle is set and a distinct bitmap came back, so the
     * bitmap being returned is never recycled.
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree, boolean isRecycle) {
        Matrix m = new Matrix();
        m.postRotate((float)degree);
        Bitmap bitmap = null;

        try {
            bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        if (bitmap == null) {
            bitmap = bm;
        }

        if (bm != bitmap && isRecycle) {
            bm.recycle();
        }

        return bitmap;
    }
}
