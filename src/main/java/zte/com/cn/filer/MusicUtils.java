package zte.com.cn.filer;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

/**
 * Sound settings of the older generation's context menu (only what FilerItemContextMenu calls).
 */
public class MusicUtils {
	private static final String TAG = "MusicUtils";

	/**
	 * Makes the audio file at path the sound of the system setting named by key
	 * (Settings.System.RINGTONE or NOTIFICATION_SOUND), through its media provider row.
	 */
	public static void setRingtone(Context context, String path, String key) {
		ContentResolver cr = context.getContentResolver();
		Uri uri = null;
		String title = new java.io.File(path).getName();
		Cursor c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE},
				MediaStore.Audio.Media.DATA + "=?", new String[] {path}, null);
		if (c != null) {
			if (c.moveToFirst()) {
				uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
				if (c.getString(1) != null) {
					title = c.getString(1);
				}
			}
			c.close();
		}
		boolean done = false;
		if (uri != null) {
			try {
				done = Settings.System.putString(cr, key, uri.toString());
			} catch (SecurityException e) {
				Log.d(TAG, "cannot write " + key + ": " + e);
			}
		}
		int msg = Settings.System.NOTIFICATION_SOUND.equals(key) ? R.string.notification_ringtone_set : R.string.ringtone_set;
		Toast.makeText(context, done ? context.getString(msg, title) : context.getString(R.string.ringtone_set_fail),
				Toast.LENGTH_SHORT).show();
	}
}
