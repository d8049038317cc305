/*
 * Reads typed column values from a Cursor by column name. When getColumnIndex reports -1 because
 * the column is absent or not in the projection, an IllegalStateException naming the column is
 * thrown instead of passing -1 to the cursor. The cursor must already be positioned on a row.
 */
package cn.dradaria.cloud.utils;

import android.database.Cursor;

public class CursorUtil {
    /**
     * The column index is looked up on every call, so reading many rows repeats a name search per
     * value.
     */
    public static long getLong(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        if (index >= 0) {
            return cursor.getLong(index);
        } else {
            throw new IllegalStateException("column not exist or not selected:" + name);
        }
    }

    public static int getInt(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        if (index >= 0) {
            return cursor.getInt(index);
        } else {
            throw new IllegalStateException("column not exist or not selected:" + name);
        }
    }

    /**
     * Any narrowing of the stored value to short is done by the cursor implementation, not here.
     */
    public static short getShort(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        if (index >= 0) {
            return cursor.getShort(index);
        } else {
            throw new IllegalStateException("column not exist or not selected:" + name);
        }
    }

    /**
     * The byte array is returned exactly as the cursor supplies it.
     */
    public static byte[] getBlob(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        if (index >= 0) {
            return cursor.getBlob(index);
        } else {
            throw new IllegalStateException("column not exist or not selected:" + name);
        }
    }

    /**
     * For a row whose column holds text, this returns it unchanged; the name check is the same as
     * the other getters.
     */
    public static String getString(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        if (index >= 0) {
            return cursor.getString(index);
        } else {
            throw new IllegalStateException("column not exist or not selected:" + name);
        }
    }
    
    /**
     * Same name check as the other getters, with the float conversion left to the cursor.
     */
    public static float getFloat(Cursor cursor,String name){
    	int index = cursor.getColumnIndex(name);
        if (index >= 0) {
            return cursor.getFloat(index);
        } else {
            throw new IllegalStateException("column not exist or not selected:" + name);
        }
    }
}
