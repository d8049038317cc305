/*
 * Reads and writes named settings as text rows through a content provider at CONTENT_URI.
 * BaseSettings holds the single insert path and the single query path, and its typed put and get
 * methods convert values to and from strings around them. User and App fix the URI and pass -1 or
 * 0 as userId, which decides whether a user_id parameter is added to the URI before each call.
 * Reads fall back to a caller default when a row is missing or its text does not parse.
 */
package cn.dradaria.cloud.settings.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.util.Log;

import cn.dradaria.cloud.utils.ContentUriUtil;

public class CloudSettings implements CloudSettingsContract.SettingsColumns {
    private static final String TAG = "CloudSettings";

    public static final String TABLE_NAME = "userconfig";

    /**
     * Base URI of the settings table, formed by appending the table name as a path segment to the
     * authority URI.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(CloudSettingsContract.AUTHORITY_URI,
            TABLE_NAME);

    public static class BaseSettings {
        /**
         * Projection for reads: only the value column, so getString reads it at index 0.
         */
        private static final String[] SELECT_VALUE = new String[] {
            VALUE
        };

        /**
         * Selection that matches one setting by name; the name is bound as a selection argument
         * rather than spliced into the SQL text.
         */
        private static final String NAME_EQ_PLACEHOLDER = NAME + "=?";

        /**
         * Inserts one name/value row and returns true once insert returns without an SQLException;
         * the URI that insert returns is not checked, and any other exception reaches the caller.
         */
        public static boolean putString(ContentResolver resolver, Uri uri,
                int userId,
                String name, String value) {
            // userId 0 passes the URI through ContentUriUtil.addLongParam with USER_ID and 0; -1
            // and every other value leave the URI as given, since no default branch exists.
            switch (userId) {
            case 0:
                uri = ContentUriUtil.addLongParam(uri, USER_ID, 0L);
                break;
            case -1:
                break;
            }
            try {
                ContentValues values = new ContentValues();
                values.put(NAME, name);
                values.put(VALUE, value);
                resolver.insert(uri, values);
                return true;
            } catch (SQLException e) {
                Log.w(TAG, "Can't set key " + name + " in " + uri, e);
                return false;
            }
        }

        /**
         * Returns the value of the first row whose name matches, or null when no row matches or
         * the provider gives no cursor.
         */
        public static String getString(ContentResolver resolver, Uri uri, int userId,
                String name) {
            switch (userId) {
            case 0:
                uri = ContentUriUtil.addLongParam(uri, USER_ID, 0L);
                break;
            case -1:
            }
            Cursor c = null;
            String value = null;
            try {
                // The two trailing nulls are the sort order and the cancellation signal, so row
                // order is whatever the provider returns and only the first row counts if a name
                // appears more than once.
                c = resolver.query(uri, SELECT_VALUE,
                        NAME_EQ_PLACEHOLDER, new String[] {
                            name
                        }, null, null);
                if (c == null) {
                    Log.w(TAG, "Can't get key " + name + " from " + uri);
                    return null;
                }
                if (c.moveToNext()) {
                    value = c.getString(0);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return value;
        }

        /**
         * Stored as decimal text, e.g. 42L becomes "42", which getInt can also read back while it
         * fits in an int.
         */
        public static boolean putLong(ContentResolver resolver, Uri uri, int userId,
                String name, long value) {
            return putString(resolver, uri, userId, name, Long.toString(value));
        }

        /**
         * Missing or unparsable text yields defaultValue: "12" gives 12, while "abc" or text
         * written by putFloat such as "1.5" throws NumberFormatException and falls back.
         */
        public static long getLong(ContentResolver resolver, Uri uri, int userId,
                String name, long defaultValue) {
            String valString = getString(resolver, uri, userId, name);
            long value = defaultValue;
            try {
                value = valString != null ? Long.parseLong(valString) : defaultValue;
            } catch (NumberFormatException e) {
                value = defaultValue;
            }
            return value;

        }

        public static boolean putInt(ContentResolver resolver, Uri uri, int userId,
                String name, int value) {
            return putString(resolver, uri, userId, name, Integer.toString(value));
        }

        /**
         * Same fallback as getLong over the int range: "2147483648" overflows int, throws and
         * returns defaultValue.
         */
        public static int getInt(ContentResolver resolver, Uri uri, int userId,
                String name, int defaultValue) {
            String valString = getString(resolver, uri, userId, name);
            int value = defaultValue;
            try {
                value = valString != null ? Integer.parseInt(valString) : defaultValue;
            } catch (NumberFormatException e) {
                value = defaultValue;
            }
            return value;
        }

        /**
         * Float.toString keeps a decimal point, e.g. 1.5f is stored as "1.5", so getInt and
         * getLong cannot parse it and return their defaults.
         */
        public static boolean putFloat(ContentResolver resolver, Uri uri, int userId,
                String name, float value) {
            return putString(resolver, uri, userId, name, Float.toString(value));
        }

        public static float getFloat(ContentResolver resolver, Uri uri, int userId,
                String name, float defaultValue) {
            String valString = getString(resolver, uri, userId, name);
            float value = defaultValue;
            try {
                value = valString != null ? Float.parseFloat(valString) : defaultValue;
            } catch (NumberFormatException e) {
                value = defaultValue;
            }
            return value;
        }

        public static boolean putBoolean(ContentResolver resolver, Uri uri, int userId,
                String name, boolean value) {
            return putString(resolver, uri, userId, name, Boolean.toString(value));
        }

        /**
         * Boolean.parseBoolean never throws: text equal to "true" ignoring case gives true, and
         * any other stored text, such as "1" or "yes", gives false rather than defaultValue; only
         * a missing row yields defaultValue.
         */
        public static boolean getBoolean(ContentResolver resolver, Uri uri, int userId,
                String name, boolean defaultValue) {
            String valString = getString(resolver, uri, userId, name);
            boolean value = defaultValue;
            try {
                value = valString != null ? Boolean.parseBoolean(valString) : defaultValue;
            } catch (NumberFormatException e) {
                value = defaultValue;
            }
            return value;
        }

    }

    /**
     * Settings addressed with userId -1, so every call uses CONTENT_URI without a user_id
     * parameter.
     */
    public static class User extends BaseSettings {

        public static boolean putString(ContentResolver resolver, String name, String value) {
            return putString(resolver, CONTENT_URI, -1, name, value);
        }

        public static String getString(ContentResolver resolver, String name) {
            return getString(resolver, CONTENT_URI, -1, name);
        }

        public static boolean putInt(ContentResolver resolver, String name, int value) {
            return putInt(resolver, CONTENT_URI, -1, name, value);
        }

        public static int getInt(ContentResolver resolver, String name, int defaultValue) {
            return getInt(resolver, CONTENT_URI, -1, name, defaultValue);
        }

        public static boolean putLong(ContentResolver resolver, String name, long value) {
            return putLong(resolver, CONTENT_URI, -1, name, value);
        }

        public static long getLong(ContentResolver resolver, String name, long defaultValue) {
            return getLong(resolver, CONTENT_URI, -1, name, defaultValue);
        }

        public static boolean putFloat(ContentResolver resolver, String name, float value) {
            return putFloat(resolver, CONTENT_URI, -1, name, value);
        }

        public static float getFloat(ContentResolver resolver, String name, float defaultValue) {
            return getFloat(resolver, CONTENT_URI, -1, name, defaultValue);
        }

        public static boolean putBoolean(ContentResolver resolver, String name, boolean value) {
            return putBoolean(resolver, CONTENT_URI, -1, name, value);
        }

        public static boolean getBoolean(ContentResolver resolver, String name,
                boolean defaultValue) {
            return getBoolean(resolver, CONTENT_URI, -1, name, defaultValue);
        }
    }

    /**
     * Settings addressed with userId 0, so every call passes CONTENT_URI through addLongParam with
     * USER_ID and 0 before the insert or query.
     */
    public static class App extends BaseSettings {
        public static boolean putString(ContentResolver resolver, String name, String value) {
            return putString(resolver, CONTENT_URI, 0, name, value);
        }

        public static String getString(ContentResolver resolver, String name) {
            return getString(resolver, CONTENT_URI, 0, name);
        }

        public static boolean putInt(ContentResolver resolver, String name, int value) {
            return putInt(resolver, CONTENT_URI, 0, name, value);
        }

        public static int getInt(ContentResolver resolver, String name, int defaultValue) {
            return getInt(resolver, CONTENT_URI, 0, name, defaultValue);
        }

        public static boolean putLong(ContentResolver resolver, String name, long value) {
            return putLong(resolver, CONTENT_URI, 0, name, value);
        }

        public static long getLong(ContentResolver resolver, String name, long defaultValue) {
            return getLong(resolver, CONTENT_URI, 0, name, defaultValue);
        }

        public static boolean putFloat(ContentResolver resolver, String name, float value) {
            return putFloat(resolver, CONTENT_URI, 0, name, value);
        }

        public static float getFloat(ContentResolver resolver, String name, float defaultValue) {
            return getFloat(resolver, CONTENT_URI, 0, name, defaultValue);
        }

        public static boolean putBoolean(ContentResolver resolver, String name, boolean value) {
            return putBoolean(resolver, CONTENT_URI, 0, name, value);
        }

        public static boolean getBoolean(ContentResolver resolver, String name,
                boolean defaultValue) {
            return getBoolean(resolver, CONTENT_URI, 0, name, defaultValue);
        }

    }
}
