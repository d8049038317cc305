/*
 * Asks the launcher to pin a home-screen shortcut for a file as soon as an instance is
 * constructed. The file's MIME type is resolved through a callback, and inside it the code builds
 * an open intent, picks an icon and submits a ShortcutInfo to ShortcutManager. The icon comes from
 * the memory-cached thumbnail when one is usable, otherwise from a freshly built image thumbnail,
 * and failing that from the drawable resource FileUtils maps the file to.
 */
package zte.com.cn.filer.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.util.Log;

import java.io.File;

import zte.com.cn.filer.AsyncImageLoader;

public class SetDesktopShortcuts {
    private static final String TAG = "SetDesktopShortcuts";

    public SetDesktopShortcuts(Context context, String path) {
        setDesktopShortcuts(context, path);
    }

    private void setDesktopShortcuts(final Context context, final String path) {
        Log.d(TAG, "setIdle() path=" + path);

        final File file = new File(path);
        // Everything after this point runs in the callback, so the shortcut is requested only once
        // MimeType reports a type; that type may be null, which is why each check also falls back
        // to a FileUtils test on the path.
        MimeType.getMimeType(path, new MimeType.MimeTypeCallback() {
            @Override
            public void getMimeType(String mimeType) {
                Intent intent = IntentUtils.getShortcutIntentFromFile(context, file, mimeType);
                Icon icon;
                Bitmap bitmap = AsyncImageLoader.getInstance().getBitmapFromMemoryCache(path);
                Bitmap result;
                // A recycled bitmap cannot be drawn, so it is handled the same way as a cache
                // miss.
                if (bitmap == null || bitmap.isRecycled()) {
                    if ((mimeType != null && mimeType.startsWith("image")) || FileUtils.isImage(path)) {
                        result = BitmapUtils.getImageThumbnail(path, false);
                        if (result != null) {
                            // Rotates the thumbnail by the angle BitmapUtils reports for the file
                            // so the icon appears upright; an angle of zero or less uses the
                            // thumbnail as it is.
                            int degree = BitmapUtils.getBitmapDegree(path);
                            if (degree > 0) {
                                Bitmap rotateBitmap = BitmapUtils.rotateBitmapByDegree(result, degree, true);
                                icon = Icon.createWithAdaptiveBitmap(rotateBitmap);
                            } else {
                                icon = Icon.createWithAdaptiveBitmap(result);
                            }
                        } else {
                            icon = null;
                        }
                    } else {
                        icon = null;
                    }
                    // Covers both non-image files and images whose thumbnail could not be built,
                    // so the shortcut gets an icon in every case.
                    if (icon == null) {
                        int id = FileUtils.getDrawable(context, file);
                        icon = Icon.createWithResource(context, id);
                    }
                } else {
                    if ((mimeType != null && mimeType.startsWith("image")) || FileUtils.isImage(path)) {
                        // Adaptive icons let the launcher mask and crop the image to its icon
                        // shape; the branches below keep the plain bitmap and differ only in what
                        // they log.
                        icon = Icon.createWithAdaptiveBitmap(bitmap);
                        Log.d(TAG, "zoomDrawable image");
                    } else if ((mimeType != null && mimeType.startsWith("application")) || FileUtils.isApk(path)) {
                        icon = Icon.createWithBitmap(bitmap);
                        Log.d(TAG, "zoomDrawable application");
                    } else if ((mimeType != null && mimeType.startsWith("video")) || FileUtils.isVideo(path)) {
                        icon = Icon.createWithBitmap(bitmap);
                        Log.d(TAG, "zoomDrawable video");
                    } else {
                        icon = Icon.createWithBitmap(bitmap);
                        Log.d(TAG, "zoomDrawable mimeType->" + mimeType);
                    }
                }
                // The absolute path is the shortcut id, so files with the same name in different
                // folders map to different shortcut ids.
                ShortcutInfo.Builder shortcutInfoBuilder = new ShortcutInfo.Builder(context, file.getAbsolutePath());
                shortcutInfoBuilder.setIcon(icon);
                shortcutInfoBuilder.setShortLabel(file.getName());
                shortcutInfoBuilder.setIntent(intent);
                ShortcutInfo shortcutInfo = shortcutInfoBuilder.build();
                // pin调用就有弹框提醒
                try {
                    ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
                    // If getSystemService returns null, no shortcut is requested; any exception
                    // from the request is printed and otherwise ignored.
                    if (shortcutManager != null) {
                        shortcutManager.requestPinShortcut(shortcutInfo, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
