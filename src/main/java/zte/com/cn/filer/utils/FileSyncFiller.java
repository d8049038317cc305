/*
 * Single-instance enum declaring a file-matching predicate and a completion callback.
 */
package zte.com.cn.filer.utils;

import java.io.File;

public enum FileSyncFiller {
	INSTANCE;

	public static interface FillFilter {
		boolean match(File file);
	}

	public static interface FillCallback {
		void onDone();
	}

}
