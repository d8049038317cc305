/*
 * Models one row of the provider's files table: FileInfo fills the shared columns, and init adds
 * the row id, user id, parent id and scan date from the same cursor. PROJECTION names every column
 * init reads, and CONTENT_URI is the authority URI with "files" appended, so a query built from
 * both returns rows this class can load.
 */
package cn.dradaria.cloud.storage.common.provider;

import android.database.Cursor;
import android.net.Uri;

import cn.dradaria.cloud.storage.common.bean.FileInfo;
import cn.dradaria.cloud.utils.CursorUtil;

public class CloudFile extends FileInfo implements CloudStoreContract.FileColumns {
    public static final String TABLE_NAME = "files";
    public static final Uri CONTENT_URI;
    public static final String ROOT_PATH = "/apps/nubia_cloud";

    public long parent;
    public long dateScan;
    public long _id;
    public long userid;

    public static String[] PROJECTION = new String[] {
            _ID,
            USER_ID,
            STORE_TYPE,
            CLOUD_PATH,
            LOCAL_PATH,
            DISPLAY_NAME,
            PARENT,
            IS_DIR,
            FORMAT,
            MIME_TYPE,
            MEDIA_TYPE,
            SIZE,
            MD5,
            DATE_ADDED,
            DATE_MODIFIED,
            DATE_SCAN
    };

    static {
        CONTENT_URI = Uri.withAppendedPath(CloudStoreContract.AUTHORITY_URI, TABLE_NAME);
    }

    @Override
    public void init(Cursor cursor) {
        super.init(cursor);
        _id = CursorUtil.getLong(cursor, _ID);
        userid = CursorUtil.getLong(cursor, USER_ID);
        parent = CursorUtil.getLong(cursor, PARENT);
        dateScan = CursorUtil.getLong(cursor, DATE_SCAN);
    }
}
