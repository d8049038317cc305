/*
 * Builds MediaStore queries for the file manager's category views and runs them through the
 * ContentResolver, returning cursors, row counts or per-folder path lists. A ViewType picks the
 * table through getCursorUri, the selection through getCursorWhere (which calls getWhereString for
 * extension filters) and the sort through oderToString, which reads the per-view ViewOrder from
 * FileMgrConfig. Two pieces of shared state run through the methods: FileMgrConfig flags (hide
 * small images, show hidden files) and MediaDbHelper.mDeleteListPaths, whose paths are left out of
 * counts and folder lists. Methods that return a cursor leave closing it to the caller; methods
 * that return counts or lists close their own cursors.
 */
package zte.com.cn.filer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import zte.com.cn.filer.DB.MediaDbHelper;
import zte.com.cn.filer.utils.gallary.Utils;

public class DataService {
    public static final String TAG = "DataService";
    private static final String COL_NAME_PINYIN = "title_pinyin_key";
    public static final String ADAPTER_FROM_PATH = "path";
    public static final String ADAPTER_FROM_TITLE = "title";
    public static final String ADAPTER_FROM_TITLE_ORDER = "title_order";
    public static final String ADAPTER_FROM_SIZE = "size";
    public static final String ADAPTER_FROM_ICON = "icon";
    public static final String ADAPTER_FROM_DATE_MODIFY = "date_modified";
    public static final String ORDER_BY_NAME = "1";
    public static final String ORDER_BY_SIZE = "2";
    public static final String ORDER_BY_TYPE = "3";
    public static final String ORDER_BY_DATE = "4";
    /**
     * Compared against the FORMAT column in getCursorWhere and getRecentFileCursor, so rows whose
     * format equals this value are dropped from file listings.
     */
    public static final String FOLDER_FORMAT = "12289";

    /**
     * Prefix that getTypeCursor puts in front of paths beginning with /sdcard.
     */
    private static final String ROOTUSBNAME = "/storage/";

    /**
     * Selects which selection, table and sort each builder produces. Values with no case in a
     * given switch fall to its default, e.g. getCursorWhere returns null for them and the query is
     * unfiltered.
     */
    public static enum ViewType {
        VIEW_MAIN,
        VIEW_PICTURE,
        VIEW_ALL_PICTURE,
        VIEW_ALBUM,
        VIEW_MUSIC,
        VIEW_VIDEO_FOLDER,
        VIEW_VIDEO,
        VIEW_ALL_VIDEO,
        VIEW_APK,
        VIEW_ZIP,
        VIEW_DOC,
        VIEW_DOWNLOAD,
        VIEW_FAV,
        VIEW_RECENCY,
        VIEW_CERT,
        VIEW_ALL,
        VIEW_SYSTEM,
        VIEW_WE_CHAT,
        VIEW_QQ, VIEW_PRIVATE, VIEW_PRIVATE_OVERSEAS, VIEW_VZW_CLOUD, VIEW_CUBE,
        VIEW_SHARE,
        VIEW_SETTINS,
        VIEW_STORAGE,
        VIEW_SEARCH,
        VIEW_SETTINS_RECENT_SOURCE,
        VIEW_DOWNLOAD_CLASS,
        VIEW_ZIP_PREVIEW,
        VIEW_ABOUT_FILEMGR,
        VIEW_COPMOV,
    }


    /**
     * Per-view sort choice kept in FileMgrConfig and turned into an ORDER BY string by
     * oderToString.
     */
    public static enum ViewOrder {
        BY_NAME,
        BY_SIZE,
        BY_DATE,
        BY_TYPE
    }

    /**
     * Builds the extension filter on _display_name for the apk, zip, doc, cert and cube views; any
     * other view gets an empty string. Each extension becomes one LIKE '%.ext' term, and the terms
     * are joined with or. For example, VIEW_ZIP gives _display_name LIKE '%.7z' or _display_name
     * LIKE '%.zip' and so on up to '%.rar'. getCursorWhere wraps the result in parentheses so that
     * the or-chain stays separate from the surrounding and terms.
     */
    private static String getWhereString(ViewType viewMapType) {
        String[] zipNames = {"7z", "zip", "jar", "tar", "rar"};

        String[] docNames = {"docx", "doc", "xlsx", "xlsm", "xls", "pptx", "ppt",
                "pps", "txt", "pdf"};
        // SQLite LIKE compares ASCII letters without regard to case by default, so these
        // upper-case extensions still match names such as a.p12.
        String[] certNames = {"P12", "PFX", "CER", "CRT"};
        StringBuffer whereStrings = new StringBuffer();
        switch (viewMapType) {
            case VIEW_APK:
                whereStrings.append("_display_name LIKE '%.apk'");
                break;
            case VIEW_ZIP:
                whereStrings.append("_display_name LIKE ");
            {
                // tat counts the terms written so far. The joining or is written only before the
                // second and later terms, so the clause never starts with or.
                int tat = 0;
                for (String tmp : zipNames) {
                    if (tat > 0) {
                        whereStrings.append(" or _display_name LIKE ");
                    }
                    tat++;
                    whereStrings.append("'%." + tmp + "' ");
                }
            }
            break;
            case VIEW_DOC:
                whereStrings.append("_display_name LIKE ");
            {
                int tat = 0;
                for (String tmp : docNames) {
                    if (tat > 0) {
                        whereStrings.append("or _display_name LIKE ");
                    }
                    tat++;
                    whereStrings.append("'%." + tmp + "' ");
                }
            }
            break;
            case VIEW_CERT:
                whereStrings.append("_display_name LIKE ");
            {
                int tat = 0;
                for (String tmp : certNames) {
                    if (tat > 0) {
                        whereStrings.append("or _display_name LIKE ");
                    }
                    tat++;
                    whereStrings.append("'%." + tmp + "' ");
                }
            }
            break;
            case VIEW_CUBE:
                whereStrings.append("_display_name LIKE '%.cube'");
                break;
            default:
                break;
        }
        return whereStrings.toString();
    }

    /**
     * Finds the media row whose DATA equals the given path in the given table and returns its _ID,
     * DATA and TITLE. A null or empty path returns null without querying, and a query exception is
     * logged and also yields null. The caller owns the returned cursor and must close it.
     */
    public static Cursor getTypeCursor(Context context, Uri contentUri, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
    
        String[] projection = {
                BaseColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.TITLE
        };

        String[] param = new String[1];
        // The path is rewritten before matching, e.g. "/sdcard/a.txt" becomes
        // "/storage/sdcard/a.txt", with a single slash between the parts.
        if (path.startsWith("/sdcard")) {
            param[0] = new String(ROOTUSBNAME + path.substring(1));
        } else {
            param[0] = path;
        }
        Cursor cursor = null;
        // The path is passed as a bound argument rather than spliced into the SQL, so quotes in
        // file names need no escaping here.
        String where = MediaStore.MediaColumns.DATA + "=?";
        try {
            cursor = context.getContentResolver().query(contentUri,
                    projection, where, param, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Hands callers the same selection that getCursor uses. It is null for views that have no
     * filter.
     */
    public static String getCursorSelection(Context context, ViewType viewMapType) {
        return getCursorWhere(context, viewMapType);
    }

    /**
     * Reads one row of the external Files table by numeric _ID and returns _ID and DATA. ids must
     * parse as an int: a value such as "12a" throws NumberFormatException, which is logged and
     * yields null. Because it is parsed first, only an int value is concatenated into the where
     * clause.
     */
    public static Cursor getCursorById(Context context, String ids) {
        String[] projection = {
                BaseColumns._ID,
                MediaStore.MediaColumns.DATA
        };
        Cursor cursor = null;
        try {
            int id = Integer.parseInt(ids);
            String where = MediaStore.MediaColumns._ID + "=" + id;
            Uri contentUri = MediaStore.Files.getContentUri("external");
            cursor = context.getContentResolver().query(contentUri,
                    projection, where, null, null);
        } catch (Exception e) {
            Log.d(TAG, "getCursorById catch exception e = " + e);
            return cursor;
        }

        return cursor;
    }

    /**
     * Main category query. It selects id, path, display name, size, title and modification date,
     * takes its selection from getCursorWhere, its sort from oderToString and its table from
     * getCursorUri. A query exception is logged and gives null. The cursor is moved to its first
     * row before it is returned, so callers that read straight away get row 0; the caller must
     * close it.
     */
    public static Cursor getCursor(Context context, final ViewType viewMapType) {

        String[] projection = {
                BaseColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.TITLE,
                MediaStore.MediaColumns.DATE_MODIFIED
        };

        String sortOrder = DataService.oderToString(context, viewMapType);

        String where = getCursorWhere(context, viewMapType);

        Cursor cursor = null;
        ContentResolver cr = context.getContentResolver();
        long start = System.currentTimeMillis();
        try {
            Uri uri = getCursorUri(viewMapType);
            cursor = cr.query(uri, projection, where, null, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v(TAG, "getCursor time = " + (System.currentTimeMillis() - start));
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Counts the entries a view would show, minus those whose path is in
     * MediaDbHelper.mDeleteListPaths. Album, music and video query their media tables directly;
     * album also applies the small-image filter. Every other view reuses getCursor. The result is
     * 0 when the query throws or returns no cursor. Example: 10 rows, 2 of whose paths are pending
     * deletion, give 8.
     */
    public static int getTotalCursor(Context context, final ViewType viewMapType) {
        int totalNumber = 0;
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        try {
            final String[] projection = {
                    MediaStore.MediaColumns.DATA,
            };
            StringBuffer buffer = new StringBuffer();

            buffer.append(MediaStore.MediaColumns.DATA + " is not null");
            if (viewMapType == ViewType.VIEW_ALBUM) {
                if (FileMgrConfig.getInstance().getHiddenSmall()) {
                    buffer.append(" and " + MediaStore.MediaColumns.SIZE + ">20480");
                }
                cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        buffer.toString(), null, null);
            } else if (viewMapType == ViewType.VIEW_MUSIC) {
                final Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                cursor = cr.query(musicUri, projection, null, null, null);
            } else if (viewMapType == ViewType.VIEW_VIDEO) {
                final Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                cursor = cr.query(videoUri, projection, null, null, null);
            } else {
                cursor = getCursor(context, viewMapType);
            }
            if (cursor == null) {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        // The count starts at getCount and is reduced once for each row found in the delete set,
        // so the loop only ever subtracts.
        totalNumber = cursor.getCount();
        if (totalNumber > 0) {
            if (cursor.moveToFirst()) {
                do {
                    int colIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                    String cursorPath = cursor.getString(colIndex);
                    if (MediaDbHelper.mDeleteListPaths.contains(cursorPath)) {
                        totalNumber--;
                    }
                } while (cursor.moveToNext());
            }
        }
        // This method opened the cursor, including the one it got from getCursor, so it closes it
        // here.
        cursor.close();

        return totalNumber;
    }

    /**
     * Video-table query that adds duration to the columns. Unless hidden files are shown, it
     * excludes names starting with a dot and rows with a null DATA; when they are shown, where
     * stays null and every row is returned. Unlike getCursor, a query exception is not caught here
     * and reaches the caller.
     */
    public static Cursor getVideoCursor(Context context, final ViewType viewMapType) {
        String[] projection = {
                BaseColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.TITLE,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.Video.VideoColumns.DURATION
        };

        String sortOrder = DataService.oderToString(context, viewMapType);

        String where = null;
        if (!FileMgrConfig.getInstance().getShowHidden()) {
            where = MediaStore.MediaColumns.DISPLAY_NAME + " NOT LIKE '.%' and " +
                    MediaStore.MediaColumns.DATA + " is not null";
        }

        ContentResolver cr = context.getContentResolver();
        long start = System.currentTimeMillis();

        final Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        Cursor cursor = cr.query(videoUri, projection, where, null, sortOrder);

        Log.v(TAG, "getCursor time = " + (System.currentTimeMillis() - start));
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Returns the images directly inside one folder, using the prefix pair from
     * getAlbumCursorWhere and the view's sort order. A query exception is logged and returns null.
     * The caller closes the cursor.
     */
    public static Cursor getAlbumSubCursor(Context context, ViewType viewMapType, String bucket) {
        final String[] projection = {
                BaseColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.DATE_MODIFIED};

        ContentResolver cr = context.getContentResolver();

        String where = getAlbumCursorWhere(context, viewMapType, bucket);

        String sortOrder = DataService.oderToString(context, viewMapType);

        try {
            final Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return cr.query(imagesUri,
                    projection, where, null, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds one entry per image bucket for the album grid. Rows arrive in the view's sort order,
     * and the first row seen for each BUCKET_ID whose path is not pending deletion becomes that
     * bucket's cover; later rows of the same bucket are skipped. Each entry is the modification
     * value, a # and the path, e.g. 123#/sdcard/DCIM/a.jpg.
     */
    public static List<String> getAlbumData(Context context, final ViewType viewMapType) {
        List<String> folderData = new ArrayList<String>();

        final String[] projection = {
                BaseColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.Images.Media.BUCKET_ID
        };

        ContentResolver cr = context.getContentResolver();

        String sortOrder = DataService.oderToString(context, viewMapType);
        StringBuilder where = new StringBuilder();
        // When small images are hidden, images of size 20480 or less never become covers.
        if (FileMgrConfig.getInstance().getHiddenSmall()) {
            where.append(MediaStore.MediaColumns.SIZE + ">20480");
        }

        Cursor cursor = null;
        try {
            final Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            cursor = cr.query(imagesUri,
                    projection, where.toString(), null, sortOrder);

            HashSet<Integer> tempSetId = new HashSet<Integer>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int bid = cursor.getInt(cursor.getColumnIndexOrThrow(
                            MediaStore.Images.ImageColumns.BUCKET_ID));
                    if (tempSetId.contains(bid)) {
                        continue;
                    } else {
                        String displayPath = Utils.getPathByMediaCursor(cursor);
                        // A bucket is marked as seen only when its row survives the delete check,
                        // so if the first row is pending deletion, the next surviving row of that
                        // bucket can still become its cover.
                        if (!MediaDbHelper.mDeleteListPaths.contains(displayPath)) {
                            tempSetId.add(bid);
                            String modified = cursor.getLong(cursor
                                    .getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED)) + "#";
                            folderData.add(modified + displayPath);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return folderData;
    }

    /**
     * Only VIEW_MUSIC maps to the audio media table. Every other view reads the external Files
     * table, which is why getCursorWhere filters by MEDIA_TYPE.
     */
    public static Uri getCursorUri(ViewType viewMapType) {

        Uri contentUri = MediaStore.Files.getContentUri("external");

        switch (viewMapType) {
            case VIEW_MUSIC:
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;

            default:
                break;
        }

        return contentUri;
    }

    /**
     * Builds a LIKE pair that keeps files directly inside the bucket folder. Single quotes are
     * doubled for the SQL literal, and % is escaped with a backslash to match the escape clause.
     * Example: /sdcard/DCIM/ gives DATA like '/sdcard/DCIM/%' and DATA not like
     * '/sdcard/DCIM/%/%', so /sdcard/DCIM/a.jpg matches but /sdcard/DCIM/sub/b.jpg does not.
     * bucket must not be null.
     */
    private static String getAlbumCursorWhere(Context context, ViewType viewMapType, String bucket) {
        Log.d(TAG, "getAlbumCursorWhere :: path = " + bucket);
        bucket = bucket.replace("'", "''");
        bucket = bucket.replace("%", "\\%");
        String where = MediaStore.MediaColumns.DATA
                + " like '" + bucket + "%'"
                + "escape '\\'"
                + " and "
                + MediaStore.MediaColumns.DATA
                + " not like '" + bucket + "%" + File.separator + "%'"
                + "escape '\\'";

        if (FileMgrConfig.getInstance().getHiddenSmall()) {
            where += " and " + MediaStore.MediaColumns.SIZE + ">20480";
        }

        return where;
    }

    /**
     * Selection for getCursor. Picture and album test for the image media type, plus a size above
     * 20480 when small images are hidden; video tests for the video type. The extension views join
     * a non-folder format test, the getWhereString list and a rule that excludes dot paths;
     * documents also require a media type above MEDIA_TYPE_NONE. A null view or any other view
     * returns null, so music gets every row of the audio table chosen by getCursorUri.
     */
    private static String getCursorWhere(Context context, ViewType viewMapType) {

        String where = null;
        if (viewMapType == null) {
            return where;
        }

        switch (viewMapType) {
            case VIEW_PICTURE:
                if (FileMgrConfig.getInstance().getHiddenSmall()) {
                    where = FileColumns.MEDIA_TYPE + "="
                            + FileColumns.MEDIA_TYPE_IMAGE + " and "
                            + MediaStore.MediaColumns.SIZE + ">20480";
                } else {
                    where = FileColumns.MEDIA_TYPE + "="
                            + FileColumns.MEDIA_TYPE_IMAGE;
                }
                break;
            case VIEW_ALBUM:
                if (FileMgrConfig.getInstance().getHiddenSmall()) {
                    where = FileColumns.MEDIA_TYPE + "="
                            + FileColumns.MEDIA_TYPE_IMAGE + " and "
                            + MediaStore.MediaColumns.SIZE + ">20480";
                } else {
                    where = FileColumns.MEDIA_TYPE + "="
                            + FileColumns.MEDIA_TYPE_IMAGE;
                }
                break;
            case VIEW_VIDEO:
                where = FileColumns.MEDIA_TYPE + "=" + FileColumns.MEDIA_TYPE_VIDEO;
                break;
            case VIEW_APK:
            case VIEW_ZIP:
            case VIEW_CERT:
            case VIEW_CUBE:
                where = "(" + FileColumns.FORMAT + " is null or " + "(" + FileColumns.FORMAT
                        + " is not null and " + FileColumns.FORMAT + " != " + FOLDER_FORMAT
                        + ")" + ") and (" + getWhereString(viewMapType) + ")and ("
                        + FileColumns.DATA + " NOT LIKE '%/.%')";
                break;
            case VIEW_DOC:
                where = "(" + FileColumns.FORMAT + " is null or " + "(" + FileColumns.FORMAT
                        + " is not null and " + FileColumns.FORMAT + " !=" + FOLDER_FORMAT + ")"
                        + ") and (" + getWhereString(viewMapType) + ")and ("
                        + FileColumns.DATA + " NOT LIKE '%/.%')" + "and (" + FileColumns.MEDIA_TYPE + ">"
                        + FileColumns.MEDIA_TYPE_NONE + ")";
                break;

            default:
                break;
        }

        return where;
    }

    public static ViewOrder getViewOrder(Context context, ViewType viewMapType) {
        return FileMgrConfig.getInstance().getViewOrder(viewMapType);
    }

    /**
     * Turns the stored ViewOrder into an ORDER BY string. By name sorts on display name, except
     * that the doc, zip, cert, apk and download views sort on title. Date and size sort
     * descending. By type puts MIME type first, then title for those same five views or display
     * name for the rest; e.g. VIEW_MUSIC by type gives mime_type, _display_name COLLATE UNICODE.
     */
    public static String oderToString(Context context, ViewType viewMapType) {

        ViewOrder order = DataService.getViewOrder(context, viewMapType);

        String sort = MediaStore.MediaColumns.TITLE + " COLLATE UNICODE";

        switch (order) {
            case BY_NAME:
                sort = MediaStore.MediaColumns.DISPLAY_NAME + " COLLATE UNICODE";
                if (viewMapType == ViewType.VIEW_DOC || viewMapType == ViewType.VIEW_ZIP
                        || viewMapType == ViewType.VIEW_CERT || viewMapType == ViewType.VIEW_APK
                        || viewMapType == ViewType.VIEW_DOWNLOAD) {
                    sort = MediaStore.MediaColumns.TITLE + " COLLATE UNICODE";
                }
                break;
            case BY_DATE:
                sort = MediaStore.MediaColumns.DATE_MODIFIED + " COLLATE UNICODE DESC";
                break;
            case BY_SIZE:
                sort = MediaStore.MediaColumns.SIZE + " COLLATE UNICODE DESC";
                break;
            case BY_TYPE:
                if (!(viewMapType == ViewType.VIEW_DOC || viewMapType == ViewType.VIEW_ZIP
                        || viewMapType == ViewType.VIEW_CERT || viewMapType == ViewType.VIEW_APK
                        || viewMapType == ViewType.VIEW_DOWNLOAD)) {
                    sort = MediaStore.MediaColumns.DISPLAY_NAME + " COLLATE UNICODE";
                }
                sort = MediaStore.Files.FileColumns.MIME_TYPE + ", " + sort;
                break;
        }

        Log.d(TAG, "oderToString() ret=" + sort + ", type=" + viewMapType);
        return sort;
    }

    /**
     * Queries the Files table for one view within a storage root, returning id, path, name, size
     * and title. A query exception is logged and gives null. The caller closes the cursor.
     */
    public static Cursor getStorageSizeCursor(Context context, ViewType viewMapType,
                                              String storagePath) {
        Cursor cursor = null;
        try {
            String[] projection = {
                    BaseColumns._ID,
                    MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.SIZE,
                    MediaStore.MediaColumns.TITLE
            };

            String where = getStorageSizeCursorWhere(context, viewMapType, storagePath);

            ContentResolver cr = context.getContentResolver();
            Uri uri = MediaStore.Files.getContentUri("external");
            cursor = cr.query(uri, projection, where, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Picture, music and video add a match on DATA starting with storagePath to their media-type
     * test, and apk, zip and doc pass to getStorageWhereString. Any other view keeps '1 = 1 ',
     * which matches every row.
     */
    private static String getStorageSizeCursorWhere(Context context, ViewType viewMapType,
                                                    String storagePath) {
        String where = "1 = 1 ";
        switch (viewMapType) {
            case VIEW_PICTURE:
                if (FileMgrConfig.getInstance().getHiddenSmall()) {
                    where = FileColumns.MEDIA_TYPE + "="
                            + FileColumns.MEDIA_TYPE_IMAGE + " and "
                            + MediaStore.MediaColumns.SIZE + ">20480";
                } else {
                    where = FileColumns.MEDIA_TYPE + "="
                            + FileColumns.MEDIA_TYPE_IMAGE;
                }
                where += " and " + MediaStore.MediaColumns.DATA + " like '" + storagePath + "%' ";
                break;
            case VIEW_MUSIC:
                where = FileColumns.MEDIA_TYPE + "="
                        + FileColumns.MEDIA_TYPE_AUDIO + " and "
                        + MediaStore.MediaColumns.DATA + " like '" + storagePath + "%' ";
                break;
            case VIEW_VIDEO:
                where = FileColumns.MEDIA_TYPE + "="
                        + FileColumns.MEDIA_TYPE_VIDEO + " and "
                        + MediaStore.MediaColumns.DATA + " like '" + storagePath + "%' ";
                break;
            case VIEW_APK:
            case VIEW_ZIP:
            case VIEW_DOC:
                where = getStorageWhereString(viewMapType, storagePath);
                break;
        }
        return where;
    }

    /**
     * Path-based extension filter for a storage root. APK needs a separator after the root
     * ('<root>/%.apk'). For zip and doc, each extension term is followed by its own root test,
     * giving DATA LIKE '%.jar' and DATA LIKE '<root>%' or DATA LIKE '%.7z' and so on. The zip list
     * here has only jar, 7z and zip.
     */
    private static String getStorageWhereString(ViewType viewMapType, String storagePath) {
        String[] zipNames = {"jar", "7z", "zip"};
        String[] docNames = {"docx", "doc", "xlsx", "xlsm", "xls", "pptx", "ppt",
                "pps", "txt", "pdf"};
        StringBuffer whereStrings = new StringBuffer();
        switch (viewMapType) {
            case VIEW_APK:
                whereStrings.append(MediaStore.MediaColumns.DATA + " LIKE '"
                        + storagePath + "/%.apk'");
                break;
            case VIEW_ZIP:
                whereStrings.append(MediaStore.MediaColumns.DATA + " LIKE ");
            {
                int tat = 0;
                for (String tmp : zipNames) {
                    if (tat > 0) {
                        whereStrings.append(" or " + MediaStore.MediaColumns.DATA
                                + " LIKE ");
                    }
                    tat++;
                    whereStrings.append("'%." + tmp + "' ");
                    whereStrings.append(" and " + MediaStore.MediaColumns.DATA
                            + " LIKE '" + storagePath + "%' ");
                }
            }
            break;
            case VIEW_DOC:
                whereStrings.append(MediaStore.MediaColumns.DATA + " LIKE ");
            {
                int tat = 0;
                for (String tmp : docNames) {
                    if (tat > 0) {
                        whereStrings.append(" or " + MediaStore.MediaColumns.DATA
                                + " LIKE ");
                    }
                    tat++;
                    whereStrings.append("'%." + tmp + "' ");
                    whereStrings.append(" and " + MediaStore.MediaColumns.DATA
                            + " LIKE '" + storagePath + "%' ");
                }
            }
            break;
            default:
                break;
        }
        return whereStrings.toString();
    }

    /**
     * Returns one path per video bucket: the first row of each BUCKET_ID whose path is not pending
     * deletion, in the provider's default order, since no sort is passed. As in getAlbumData, a
     * first row that is pending deletion does not claim the bucket. Entries are plain paths,
     * without the # prefix that getAlbumData uses.
     */
    public static List<String> getVideoFolderData(Context context, final ViewType viewMapType) {
        List<String> folderData = new ArrayList<String>();

        final String[] projection = {
                BaseColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.Video.VideoColumns.BUCKET_ID
        };

        ContentResolver cr = context.getContentResolver();

        final Uri videosUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String where = null;

        Cursor cursor = null;
        try {
            cursor = cr.query(videosUri,
                    projection, where, null, null);
            HashSet<String> tempSetData = new HashSet<String>();
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        String displayPath = Utils.getPathByMediaCursor(cursor);
                        if (!MediaDbHelper.mDeleteListPaths.contains(displayPath)) {
                            String video_path = cursor.getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.BUCKET_ID));
                            if (tempSetData.contains(video_path)) {
                                // A continue inside the do-while still evaluates moveToNext, so
                                // duplicate buckets advance to the next row as normal.
                                continue;
                            } else {
                                tempSetData.add(video_path);
                                folderData.add(displayPath);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return folderData;
    }

    /**
     * Applies the same folder-only LIKE pair as getAlbumCursorWhere to the video table, with
     * duration in the columns and no size filter. A query exception is logged and returns null;
     * the caller closes the cursor.
     */
    public static Cursor getVideoSubCursor(Context context, ViewType viewMapType, String bucket) {

        Log.d(TAG, "getVideoSubCursor :: path = " + bucket);

        final String[] projection = {
                BaseColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE,
                MediaStore.Video.VideoColumns.DURATION
        };

        ContentResolver cr = context.getContentResolver();

        bucket = bucket.replace("'", "''");
        bucket = bucket.replace("%", "\\%");

        String where = MediaStore.MediaColumns.DATA
                + " like '" + bucket + "%'"
                + "escape '\\'" + " and "
                + MediaStore.MediaColumns.DATA
                + " not like '" + bucket + "%" + File.separator + "%'"
                + "escape '\\'";

        String sortOrder = DataService.oderToString(context, viewMapType);

        try {
            final Uri imagesUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            return cr.query(imagesUri,
                    projection, where, null, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns all images with a non-null path in VIEW_ALL_PICTURE's sort order, dropping those of
     * size 20480 or less when small images are hidden. The cursor is moved to its first row, and a
     * query exception is not caught here.
     */
    public static Cursor getPictureCursor(Context context) {
        String[] projection = {
                BaseColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.TITLE,
                MediaStore.MediaColumns.DATE_MODIFIED
        };

        String sortOrder = DataService.oderToString(context, ViewType.VIEW_ALL_PICTURE);
        String where = MediaStore.MediaColumns.DATA + " is not null";
        if (FileMgrConfig.getInstance().getHiddenSmall()) {
            where += " and " + MediaStore.MediaColumns.SIZE + ">20480";
        }

        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, where, null, sortOrder);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Returns files whose date_modified is greater than lastModifedTime, so the argument must use
     * that column's unit. A file qualifies if it is an image, audio or video, or ends in one of
     * the listed extensions. Dot paths and rows whose format equals FOLDER_FORMAT are excluded,
     * and results come newest first. The query uses the application context, and an exception is
     * logged and gives null.
     */
    public static Cursor getRecentFileCursor(long lastModifedTime) {
        Cursor cursor = null;
        try {
            String[] projection = {
                    BaseColumns._ID,
                    MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.DATE_MODIFIED,
                    FileColumns.MEDIA_TYPE,
                    MediaStore.Video.VideoColumns.DURATION,
                    MediaStore.MediaColumns.SIZE
            };

            String[] fileNames = {"apk", "7z", "zip", "jar", "tar", "rar", "docx",
                    "doc", "xlsx", "xlsm", "xls", "pptx", "ppt", "pps", "pdf"};
            String where = "date_modified>" + lastModifedTime;
            where += " and " + "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + " ="
                    + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            where += " or " + MediaStore.Files.FileColumns.MEDIA_TYPE + " ="
                    + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
            where += " or " + MediaStore.Files.FileColumns.MEDIA_TYPE + " ="
                    + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            for (String tmp : fileNames) {
                where += " or " + MediaStore.MediaColumns.DISPLAY_NAME + " LIKE '%."
                        + tmp + "' ";
            }
            where += ")";
            where += "and (" + FileColumns.DATA + " NOT LIKE '%/.%')";
            where += "and (" + FileColumns.FORMAT + " is null or " + FileColumns.FORMAT + " != "
                    + FOLDER_FORMAT + ")";

            if (FileMgrConfig.getInstance().getHiddenSmall()) {
                where += " and " + MediaStore.Files.FileColumns.SIZE + ">20480";
            }
            Uri uri = MediaStore.Files.getContentUri("external");
            Context ctx = FileMgrAppImpl.getAppContext();
            cursor = ctx.getContentResolver()
                    .query(uri, projection, where, null,
                            MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }
}
