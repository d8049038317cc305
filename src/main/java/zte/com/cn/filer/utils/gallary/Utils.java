package zte.com.cn.filer.utils.gallary;

import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Helpers for media-store rows.
 */
public class Utils {

    /**
     * The file path of the cursor's current row: its DATA column, which the media provider keeps
     * as an absolute path.
     */
    public static String getPathByMediaCursor(Cursor cursor) {
        return cursor.getString(
                cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
    }
}
