package zte.com.cn.filer.utils.gallary;

import android.database.Cursor;
import android.provider.MediaStore;

public class Utils {

    /**
     * The file path of the cursor's current media row (its _data column), or null when the
     * cursor has no such column.
     */
    public static String getPathByMediaCursor(Cursor cursor) {
        int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
        return index < 0 ? null : cursor.getString(index);
    }
}
