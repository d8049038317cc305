/*
 * Defines the settings provider's authority, its base content URI, and the column names shared by
 * the settings table.
 */
package cn.dradaria.cloud.settings.common;

import android.net.Uri;

public class CloudSettingsContract {
    public static final String AUTHORITY = "com.talletia.cloud.settings";

    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    public interface SettingsColumns {
        String _ID = "_id";

        String NAME = "name";

        String VALUE = "value";

        String USER_ID = "user_id";

    }
}
