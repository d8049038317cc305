/*
 * Builds intents and URIs for opening, sharing, encrypting and dragging files, and asks the media
 * scanner to index new files. Several builders resolve a file the same way: they look its path up
 * in a MediaStore collection through DataService.getTypeCursor and append the row's _id. When no
 * row matches, they fall back to getUriForFile, which gives a FileProvider URI or null. The
 * shortcut and view/share builders also grant read, write and persistable access on the URI to
 * every package whose activity resolves the intent. Every method is static, and two of them are
 * synchronized on the class.
 */
package zte.com.cn.filer.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import zte.com.cn.filer.BaseActivity;
import zte.com.cn.filer.DataService;
import zte.com.cn.filer.DirActivity;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.R;

public class IntentUtils {
    /**
     * Returns contentUri with the _id of the first row matched for filePath appended, for example
     * <contentUri>/42. It returns null when the cursor is null or empty, and it closes the cursor
     * on both paths.
     */
    public static Uri getContentUri(Context context, Uri contentUri, String filePath) {
        Cursor cursorUri = DataService.getTypeCursor(context, contentUri, filePath);
        final Uri uriAppendId;
        if (cursorUri != null && cursorUri.moveToFirst()) {
            uriAppendId = ContentUris.withAppendedId(contentUri,
                    cursorUri.getLong(cursorUri.getColumnIndex("_id")));
        } else {
            uriAppendId = null;
        }
        Log.e("IntentUtils", "uriAppendId->" + uriAppendId);
        if (cursorUri != null) {
            cursorUri.close();
        }
        return uriAppendId;
    }

    /**
     * Broadcasts a scan request for newFilePath as a file URI, then blocks the calling thread for
     * 400 ms, so a caller on the UI thread stalls that long. An interruption is only printed, and
     * the method then returns.
     */
    public static void scanMediaProvide(Context context, String newFilePath) {
        final Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(newFilePath)));
        context.sendBroadcast(scanIntent);
        try {
            Thread.currentThread();
            Thread.sleep(400);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static synchronized Intent getIntentForEncryFromFile(Context context, File file) {
        Intent intent = new Intent();
        Uri uri;
        String mimeType = null;
        String action = "com.talletia.heartyservice.intent.action.ADD_PRIVACY_FILE";
        if (FileUtils.getExtension(file.getName()) != null) {
            mimeType = MimeType.getMimeType(file.getAbsolutePath());
        }
        // The test uses contains, not startsWith: "video/mp4" selects the video action, and so
        // does any type with "video" anywhere in it.
        if (mimeType != null && mimeType.contains("video")) {
            action = "com.talletia.heartyservice.intent.action.ADD_PRIVACY_VIDEO";
        } else if (mimeType != null && mimeType.contains("image")) {
            action = "com.talletia.heartyservice.intent.action.ADD_PRIVACY_IMAGE";
        } else {
            mimeType = "*/*";
        }
        // The Files collection covers every media kind, so one lookup serves videos, images and
        // other files alike.
        uri = getContentUri(context, MediaStore.Files.getContentUri("external"), file.getAbsolutePath());
        if (uri != null) {
            // Percent-encodes '#' as %23 so that Uri.parse keeps it in the path instead of
            // starting a fragment at it.
            intent.setDataAndType(Uri.parse(uri.toString().replaceAll("#", "%23")), mimeType);
        } else {
            // If both the media lookup and the FileProvider fail, the intent carries the action
            // but no data or type.
            uri = getUriForFile(context, file);
            if (uri != null) {
                intent.setDataAndType(uri, mimeType);
            }
        }
        intent.setAction(action);
        return intent;
    }

    public static synchronized Intent getShortcutIntentFromFile(Context context, File file, String mimeType) {
        Uri uri = null;
        String action;
        Intent intent;
        // A directory leaves uri null, so the intent gets no data and no grants. It becomes an
        // explicit intent to DirActivity that carries the path in the "dir_path_init" extra.
        if (file.isDirectory()) {
            mimeType = "text/directory";
            action = Intent.ACTION_RUN;
            intent = new Intent(context, DirActivity.class);
            intent.putExtra("dir_path_init", file.getAbsolutePath());
        } else if (mimeType != null && (mimeType.startsWith("image") || mimeType.startsWith("audio") || mimeType.startsWith("video"))) {
            action = Intent.ACTION_VIEW;
            intent = new Intent();
            uri = Uri.fromFile(file);
        } else {
            uri = getUriForFile(context, file);
            action = Intent.ACTION_VIEW;
            intent = new Intent();
            if (mimeType == null) {
                mimeType = "*/*";
            }
        }
        if (uri != null) {
            intent.setDataAndType(uri, mimeType);
            // Data and type must be set before this query, because activity resolution depends on
            // them; each matching package then receives the grant.
            for (ResolveInfo resolveInfo :
                    context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                context.grantUriPermission(resolveInfo.activityInfo.packageName, uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            }
        }
        // Set after construction, so the directory intent's explicit component stays and only the
        // action is added.
        intent.setAction(action);
        Log.d("IntentUtils", "getShortcutIntentFromFile = " + intent);
        return intent;
    }

    /**
     * isSend chooses ACTION_SEND over ACTION_VIEW; both kinds carry the same data, type and
     * EXTRA_STREAM.
     */
    public static Intent getFileProviderUriIntent(Context context, String filePath, String mimeType, boolean isSend) {
        Intent intent;
        if (isSend) {
            intent = new Intent(Intent.ACTION_SEND);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
        }
        if (mimeType == null) {
            mimeType = "*/*";
        }
        String securePath = FileUtils.getSecurePath(filePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = getUriForFile(context, new File(securePath));
            if (uri != null) {
                intent.setDataAndType(uri, mimeType);
                // Putting the URI in EXTRA_STREAM as well lets ACTION_SEND receivers find it where
                // they look for shared content.
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // 授权信任，使得第三方app view、share方式打开文件能成功
                for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                    context.grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                }
                // 指定系统及几个特殊第三方应用具有读写权限
                context.grantUriPermission("android", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                context.grantUriPermission("com.talletia.cn.zteshare", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                context.grantUriPermission("cn.dradaria.share", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                context.grantUriPermission("cn.dradaria.leagueshare", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                Log.d("IntentUtils", "getFileProviderUriIntent uri->" + uri);
            }
        } else {
            intent.setDataAndType(Uri.fromFile(new File(securePath)), mimeType);
        }
        return intent;
    }

    /**
     * Uses the authority from R.string.fileprovider_name. Any exception, such as a file outside
     * the provider's configured roots, is printed and null is returned.
     */
    public static Uri getUriForFile(Context context, File file) {
        Uri uri = null;
        try {
            uri = FileProvider.getUriForFile(context, context.getString(R.string.fileprovider_name), file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * 优先取媒体库的content uri，取不到时使用FileProvider的uri
     */
    public static Uri getFileUri(String filePath, String mimeType) {
        // The application context comes from FileMgrAppImpl rather than from a parameter. The
        // media lookup uses filePath as given, while the FileProvider fallback uses the secure
        // path.
        String securePath = FileUtils.getSecurePath(filePath);
        File file = new File(securePath);

        Uri sourceUri = null;
        // A null mimeType skips the media lookup and goes straight to the FileProvider URI.
        if (mimeType != null) {
            Uri contentUri;
            // The MIME prefix picks the collection: "audio/mpeg" selects the Audio table, and a
            // type matching none of the three selects the Files table.
            if (mimeType.startsWith("video")) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if (mimeType.startsWith("image")) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if (mimeType.startsWith("audio")) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                contentUri = MediaStore.Files.getContentUri("external");
            }
            Cursor cursorUri = DataService.getTypeCursor(FileMgrAppImpl.getApplication().getAndroidContext(), contentUri, filePath);
            if (cursorUri != null && cursorUri.moveToFirst()) {
                sourceUri = ContentUris.withAppendedId(contentUri,
                        cursorUri.getLong(cursorUri.getColumnIndex("_id")));
            }
            if (cursorUri != null) {
                cursorUri.close();
            }
        }
        if (sourceUri == null) {
            sourceUri = getUriForFile(FileMgrAppImpl.getApplication().getAndroidContext(), file);
        }
        return sourceUri;
    }

    /**
     * Sends a square drag icon and the dragged files to PKG_NAME_MULTSCR as a START_DRAG
     * broadcast.
     */
    public static void sendDragIntentToMultScr(
            ArrayList<String> mdragImageList, ImageView ivDrag, String curClickFilePath, String PKG_NAME_MULTSCR) {
        Log.d("IntentUtils", "sendDragIntentToMultScr");
        // get drag view finalBgBitmap
        ivDrag.setDrawingCacheEnabled(true);
        // Copies the drawing cache before disabling it, since disabling the cache releases the
        // bitmap it held.
        Bitmap finalBgBitmap = Bitmap.createBitmap(ivDrag.getDrawingCache());
        ivDrag.setDrawingCacheEnabled(false);
        int longer = finalBgBitmap.getWidth();
        int shorter = finalBgBitmap.getHeight();
        int d = Math.min(longer, shorter);

        // Center-crops to a square. A 300x200 view gives d=200, left=50, top=0, so the 200x200
        // crop starts at x=50; a 200x300 view gives top=50 instead.
        int left = 0, top = 0;
        if (longer > shorter) {
            left = (longer - shorter) / 2;
        } else {
            top = (shorter - longer) / 2;
        }
        // A square view has left and top both 0, so it skips the crop and the recycle.
        if (left > 0 || top > 0) {
            Bitmap tempBitmap = Bitmap.createBitmap(finalBgBitmap, left, top, d, d);
            finalBgBitmap.recycle(); //回收不用的bitmap
            finalBgBitmap = tempBitmap;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 1 is the lowest lossy setting, which keeps the icon bytes in the broadcast
        // small.
        finalBgBitmap.compress(Bitmap.CompressFormat.WEBP_LOSSY, 1, baos);
        byte[] iconBytes = baos.toByteArray();
        Log.d("IntentUtils", "sendDragIntentToMultScr iconBytes = " + iconBytes.length);

        Intent intent = new Intent();
        intent.setAction("com.talletia.screencastservice.action.START_DRAG");
        String touchFileType = null;
        // Only com.talletia.multscr gets granted content URIs, and touchFileType stays null unless
        // curClickFilePath is in the list. Other packages get raw paths.
        if (PKG_NAME_MULTSCR.equals("com.talletia.multscr")) {
            ArrayList<Uri> imageUris = new ArrayList<>();
            for (int i = 0; i < mdragImageList.size(); i++) {
                String mdragImageFilePath = FileUtils.getSecurePath(mdragImageList.get(i));
                String MIMEType = MimeType.getMIMEType(new File(mdragImageFilePath));
                Uri sourceUri = getFileUri(mdragImageFilePath, MIMEType);
                if (sourceUri != null) {
                    FileMgrAppImpl.getAppContext().grantUriPermission("com.talletia.multscr", sourceUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    imageUris.add(sourceUri);
                }
                if (curClickFilePath.equals(mdragImageFilePath)) {
                    touchFileType = MIMEType;
                }
            }
            // Paths whose URI resolves to null are left out, so this list can be shorter than
            // mdragImageList.
            intent.putExtra(Intent.EXTRA_STREAM, imageUris);
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, mdragImageList);
        }
        intent.putExtra("com.talletia.screencastservice.extra.DRAG_ICON", iconBytes);
        // The folder count is read from a shared static in BaseActivity at send time.
        intent.putExtra("FOLDER_NUM", BaseActivity.mSelectedDirNum);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, touchFileType);

        Log.d("IntentUtils", "sendDragIntentToMultScr FOLDER_NUM = " + BaseActivity.mSelectedDirNum + " curType = " + touchFileType);

        // setPackage limits delivery of the broadcast to PKG_NAME_MULTSCR.
        intent.setPackage(PKG_NAME_MULTSCR);
        FileMgrAppImpl.getAppContext().sendBroadcast(intent);

    }

}
