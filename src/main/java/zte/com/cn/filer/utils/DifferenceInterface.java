/*
 * Offers an updateRingtone hook whose body does nothing.
 */
package zte.com.cn.filer.utils;

import android.net.Uri;

public class DifferenceInterface {
	private static final String TAG = "DifferenceInterface";

	public static void updateRingtone(int type, Uri mUri) {

	}
}
