/*
 * Builds intents that open or share local files, preferring a MediaStore content URI found by path
 * and falling back to IntentUtils' file-provider helpers when the lookup finds no row. Cloud calls
 * are passed through to DifferenceUserInterface. Before either share intent is built, the cloud
 * file list activity is disabled in the app's own package whenever FileUtils reports a security,
 * single or CTA system. Both share methods grant read, write and persistable access on each URI to
 * three fixed receiver packages and tag the intent with a share_from extra.
 */
package zte.com.cn.filer.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

import zte.com.cn.filer.DataService;
import zte.com.cn.filer.cloud.ui.CloudFileListActivity;

public class DifferenceAreaInterface {
    private static final String TAG = "DifferenceAreaInterface";
    public static final boolean IS_ABROAD = false;
    public static final String DOCUMENTSUI_PACKAGE_NAME = "com.android.documentsui";

    public static void startCloudActivity(final Activity activity, ArrayList<String> list) {
        DifferenceUserInterface.startCloudActivity(activity, list);
    }

    public static void initCloudItem(final Activity activity, View mainLayout) {
        DifferenceUserInterface.initCloudItem(activity, mainLayout);
    }

    /**
     * With a null mime it returns a bare Intent with no action or data. Otherwise the collection
     * is chosen by the mime prefix: image/png maps to the Images collection and application/pdf to
     * the generic Files collection. The first matching row's _ID is then appended to that
     * collection URI.
     */
    public static Intent getIntentFromFile(Context context, File openFile, String action, String mime) {
        Cursor cursorPath = null;
        Intent intent = new Intent();
        if (mime != null) {
            String filePath = openFile.getAbsolutePath();
            Uri contentUri = null;
            if (mime.startsWith("video")) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if (mime.startsWith("image")) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if (mime.startsWith("audio")) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                contentUri = MediaStore.Files.getContentUri("external");
            }
            // The cursor is closed on both branches below, after its _ID has been read.
            cursorPath = DataService.getTypeCursor(context, contentUri, filePath);
            if ((cursorPath != null) && cursorPath.moveToFirst()) {
                Uri uri_q = contentUri;
                Uri uriAppendId = ContentUris.withAppendedId(uri_q, cursorPath.getLong(cursorPath.getColumnIndex(MediaStore.Files.FileColumns._ID)));
                Log.d(TAG, "uriAppendId->" + uriAppendId);
                intent.setAction(action);
                intent.setDataAndType(uriAppendId, mime);
                intent.putExtra(Intent.EXTRA_STREAM, uriAppendId);
                intent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                // When no row is found, the whole intent is replaced by the helper's, so the
                // action passed in is not set on this branch.
                intent = IntentUtils.getFileProviderUriIntent(context, openFile.getPath(), mime, false);
            }
            if (cursorPath != null) {
                cursorPath.close();
            }
        }
        Log.d(TAG, "getIntentFromFile intent = " + intent);
        return intent;
    }

    /**
     * pathList must be non-null and hold at least one path, since the first path's mime is read
     * before any check. Any entry that is empty after getSecurePath, or that names no existing
     * file, makes the whole method return null.
     */
    public static Intent getMultiShareIntent(Context context, ArrayList<String> pathList) {
        ArrayList<String> tempPathList = new ArrayList<String>();
        tempPathList.addAll(pathList);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        String mimeType = MimeType.getMimeType(tempPathList.get(0));
        String perMimeType = "*";
        if (mimeType != null) {
            perMimeType = mimeType.split("/")[0];
        }
        Uri contentUrl;
        if (FileUtils.isSecuritySystem() || FileUtils.isSingleSystem() || FileUtils.isCTA()) {
            setComponentAvailable(context, CloudFileListActivity.class.getCanonicalName(), false);
        }
        contentUrl = MediaStore.Files.getContentUri("external");

        /* 所有文件是否同属第一个文件的主类型 */
        boolean imageTypeFlag = true;
        String shareType = "*/*";
        for (String imagePath: tempPathList) {
            imagePath = FileUtils.getSecurePath(imagePath);
            if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists())
                return null;
            if (imageTypeFlag && (MimeType.getMimeType(imagePath) != null)
                    && MimeType.getMimeType(imagePath).startsWith(perMimeType)) {
                shareType = perMimeType + "/*";
            } else {
                shareType = "*/*";
                imageTypeFlag = false;
            }
            // A file with neither a MediaStore URI nor a provider URI is skipped without error, so
            // the stream list can be shorter than pathList.
            Uri uri = IntentUtils.getContentUri(context, contentUrl, imagePath);
            if (uri == null)
                uri = IntentUtils.getUriForFile(context, new File(imagePath));
            if (uri != null) {
                imageUris.add(uri);
                // Each URI also gets read, write and persistable grants for three fixed packages
                // directly, on top of the flags set on the intent.
                context.grantUriPermission("com.talletia.cn.zteshare", uri, Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.grantUriPermission("cn.dradaria.share", uri, Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.grantUriPermission("cn.dradaria.leagueshare", uri, Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        intent.setType(shareType);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        intent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("share_from", "talletia.com.cn.filer");
        return intent;
    }

    /**
     * Returns null for an empty path, or when the path from getSecurePath names no existing file.
     */
    public static Intent getSingleShareIntent(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        path = FileUtils.getSecurePath(path);
        if (!new File(path).exists()) {
            return null;
        }
        if (FileUtils.isSecuritySystem() || FileUtils.isSingleSystem() || FileUtils.isCTA()) {
            setComponentAvailable(context, CloudFileListActivity.class.getCanonicalName(), false);
        }
        Intent intent = new Intent();
        Cursor cursorPath = null;
        String mimeType = MimeType.getMimeType(path);
        intent.setAction(Intent.ACTION_SEND);
        // Unlike getIntentFromFile, this always queries the generic Files collection, whatever the
        // mime type.
        Uri contentUrl = MediaStore.Files.getContentUri("external");
        cursorPath = DataService.getTypeCursor(context, contentUrl, path);
        if ((cursorPath != null) && cursorPath.moveToFirst()) {
            Uri uri_q = contentUrl;
            Uri uriAppendId = ContentUris.withAppendedId(uri_q, cursorPath.getLong(cursorPath.getColumnIndex(MediaStore.Files.FileColumns._ID)));
            Log.e("IntentUtils", "getSingleShareIntent uriAppendId->" + uriAppendId + "mimeType->" + mimeType);
            if (mimeType != null) {
                intent.setType(mimeType);
            } else {
                intent.setType("*/*");
            }
            intent.putExtra(Intent.EXTRA_STREAM, uriAppendId);
            intent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.grantUriPermission("com.talletia.cn.zteshare", uriAppendId, Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.grantUriPermission("cn.dradaria.share", uriAppendId, Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.grantUriPermission("cn.dradaria.leagueshare", uriAppendId, Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            Log.d("IntentUtils", "getSingleShareIntent ContentUris is null ");
            // The fallback intent replaces the one built above; share_from is added after both
            // branches, so either result carries it.
            intent = IntentUtils.getFileProviderUriIntent(context, path, mimeType, true);
        }
        intent.putExtra("share_from", "talletia.com.cn.filer");
        if (cursorPath != null) {
            cursorPath.close();
        }
        return intent;
    }

    private static void setComponentAvailable(Context context, String className, boolean available) {
        if (className == null) {
            return;
        }
        // The component is looked up in this application's own package, so only the app's own
        // classes can be toggled; a null class name does nothing.
        setComponentAvailable(context, new ComponentName(context.getApplicationContext().getPackageName(), className), available);
    }

    private static void setComponentAvailable(Context context, ComponentName componentName, boolean available) {
        if (componentName == null) {
            return;
        }
        // DONT_KILL_APP keeps the running process alive after the change, and SYNCHRONOUS makes
        // the setting be written before the call returns.
        context.getApplicationContext().getPackageManager().setComponentEnabledSetting(/* Note 这里第一个参数是ComponentName */
                componentName,
                available ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP | PackageManager.SYNCHRONOUS);
    }
}
