package zte.com.cn.filer;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.drm.DrmManagerClient;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import zte.com.cn.filer.domain.CategoryItem;
import zte.com.cn.filer.service.StorageService;

/**
 * Static helpers of the older generation (FilerActivity and its screens): file types, names,
 * sizes, open/share intents, free-space checks and the media provider batch.
 */
public class Filer {

	private static final String TAG = "Filer";

	/** Set by each old screen on resume; read by OmaDrmUtil. */
	public static DrmManagerClient drmClient;

	/**
	 * Each table holds lowercase extensions without the dot, matched by hasExt after lowercasing
	 * the name's extension.
	 */
	private static final String[] IMAGE_EXT = {"jpg", "jpeg", "png", "gif", "bmp", "webp", "wbmp", "heic"};
	private static final String[] SOUND_EXT = {"mp3", "wav", "ogg", "oga", "aac", "amr", "m4a", "mid", "midi", "flac", "wma", "awb", "imy"};
	private static final String[] VIDEO_EXT = {"mp4", "3gp", "3gpp", "3g2", "avi", "mkv", "mov", "wmv", "flv", "webm", "m4v", "ts", "rmvb"};
	private static final String[] APK_EXT = {"apk"};
	private static final String[] COMPRESS_EXT = {"zip", "rar", "7z", "tar", "gz", "jar"};
	private static final String[] DOC_EXT = {"txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "rtf", "csv", "htm", "html", "xml", "epub"};

	/** The mime table (columns "mimetype", "extension") of the host's file-type provider. */
	public static class MimeColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://talletia.com.cn.filer.mime/mimes");
	}

	/**
	 * Collects files added to or removed from storage and tells the media provider on commit:
	 * removed paths are deleted from MediaStore.Files, added ones are scanned.
	 */
	public static class MediaProviderBatch {
		/** Below this much free space on the data partition the provider cannot be written. */
		private static final long MIN_DATA_SPACE = 1024 * 1024;
		private final Context mContext;
		private final List<String> mAdded = new ArrayList<String>();
		private final List<String> mRemoved = new ArrayList<String>();

		public MediaProviderBatch(Context context) {
			// The application context is kept when there is one, so a long-lived batch does not
			// hold a screen.
			mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}

		public synchronized void add(File file) {
			// Paths are kept in call order and duplicates are not merged, so a file added twice is
			// scanned twice.
			mAdded.add(file.getAbsolutePath());
		}

		public synchronized void remove(File file) {
			mRemoved.add(file.getAbsolutePath());
		}

		public boolean canNotDelMediaFile() {
			// The threshold is 1024 * 1024 = 1048576 usable bytes on the data directory.
			return Environment.getDataDirectory().getUsableSpace() < MIN_DATA_SPACE;
		}

		public void commit() {
			String[] removed;
			String[] added;
			// Both lists are copied and cleared under the lock, and the provider calls run outside
			// it, so add and remove calls made during a commit wait only for the copy and go to
			// the next commit.
			synchronized (this) {
				removed = mRemoved.toArray(new String[0]);
				added = mAdded.toArray(new String[0]);
				mRemoved.clear();
				mAdded.clear();
			}
			ContentResolver cr = mContext.getContentResolver();
			Uri files = MediaStore.Files.getContentUri("external");
			for (String path : removed) {
				try {
					// The range picks every path inside a removed folder: '0' is the character
					// right after '/', so for "/s/a" it matches "/s/a/b" but not "/s/ab" or
					// "/s/a.txt".
					cr.delete(files, MediaStore.MediaColumns.DATA + "=? OR (" + MediaStore.MediaColumns.DATA + ">? AND "
							+ MediaStore.MediaColumns.DATA + "<?)",
							new String[] {path, path + "/", path + "0"});
				} catch (RuntimeException e) {
					// A failed delete is only logged, and the remaining paths are still processed.
					Log.d(TAG, "media remove failed: " + path + " " + e);
				}
			}
			if (added.length > 0) {
				// Null mime types let the scanner work out each file's type; no completion
				// callback is used.
				MediaScannerConnection.scanFile(mContext, added, null, null);
			}
		}
	}

	/** The extension with its dot, e.g. ".zip"; "" when the name has none. */
	public static String getExtension(String name) {
		if (name == null) {
			return null;
		}
		int slash = name.lastIndexOf('/');
		int dot = name.lastIndexOf('.');
		// Also gives "" for a dot that starts the last name, e.g. "a/.cfg" (slash 1, dot 2), and
		// for a dot before the last slash, as in "dir.d/file".
		if (dot <= slash + 1) {
			return "";
		}
		return name.substring(dot);
	}

	private static boolean hasExt(String name, String[] exts) {
		String ext = getExtension(name);
		// A length under 2 covers no extension and a name ending in a bare dot, such as "a.".
		if (ext == null || ext.length() < 2) {
			return false;
		}
		// Locale.ROOT keeps the lowercasing the same in every device language.
		ext = ext.substring(1).toLowerCase(Locale.ROOT);
		for (String e : exts) {
			if (e.equals(ext)) {
				return true;
			}
		}
		return false;
	}

	/** The CategoryItem.CAT_* of a file name, 0 for none. */
	public static int getFileCatId(String name) {
		// The first table that matches decides; media types are checked before the apk, archive
		// and document tables.
		if (hasExt(name, IMAGE_EXT)) return CategoryItem.CAT_IMG;
		if (hasExt(name, SOUND_EXT)) return CategoryItem.CAT_SOUND;
		if (hasExt(name, VIDEO_EXT)) return CategoryItem.CAT_VIDEO;
		return getFileResCatId(name);
	}

	/** The category kept in the app's own table (apk, archive, document), 0 for others. */
	public static int getFileResCatId(String name) {
		if (hasExt(name, APK_EXT)) return CategoryItem.CAT_APK;
		if (hasExt(name, COMPRESS_EXT)) return CategoryItem.CAT_COMPRESS;
		if (hasExt(name, DOC_EXT)) return CategoryItem.CAT_DOC;
		return 0;
	}

	public static boolean isCateResFile(String name) {
		return getFileResCatId(name) != 0;
	}

	public static String getMimeFromFile(Context context, File file) {
		if (file.isDirectory()) {
			return null;
		}
		String ext = getExtension(file.getName());
		if (ext == null || ext.length() < 2) {
			return null;
		}
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.substring(1).toLowerCase(Locale.ROOT));
	}

	/** The type that the extension (with its dot) names, else the given one. */
	public static String getRealType(Context context, String extension, String mimeType, File file) {
		// The extension includes its dot, so lengths 0 and 1 skip the lookup and keep the given
		// type.
		if (extension.length() > 1) {
			String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					extension.substring(1).toLowerCase(Locale.ROOT));
			if (type != null) {
				return type;
			}
		}
		return mimeType;
	}

	public static int getDrawable(Context context, File file) {
		if (file.isDirectory()) {
			return R.drawable.icon_folder;
		}
		switch (getFileCatId(file.getName())) {
		case CategoryItem.CAT_IMG: return R.drawable.ic_category_picture;
		case CategoryItem.CAT_SOUND: return R.drawable.ic_category_music;
		case CategoryItem.CAT_VIDEO: return R.drawable.ic_category_video;
		case CategoryItem.CAT_APK: return R.drawable.ic_category_applications;
		case CategoryItem.CAT_COMPRESS: return R.drawable.ic_category_archives;
		case CategoryItem.CAT_DOC: return R.drawable.ic_category_documents;
		default: return R.drawable.icon_null;
		}
	}

	public static String format_size(long size) {
		// Worked case: 1536 gives value 1.5 after one division and unit 0, printed as "1.50 KB";
		// the loop stops at TB, so larger sizes show more than 1024 TB.
		if (size < 1024) {
			return size + " B";
		}
		String[] units = {"KB", "MB", "GB", "TB"};
		double value = size;
		int unit = -1;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.getDefault(), "%.2f %s", value, units[unit]);
	}

	/** Bytes of a file, or of all files under a folder. */
	public static long disk_usage(File file) {
		// Folders are summed recursively; a folder whose listing returns null counts as 0 bytes.
		if (!file.isDirectory()) {
			return file.length();
		}
		long total = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				total += disk_usage(child);
			}
		}
		return total;
	}

	public static boolean isValidFilename(String name) {
		if (name == null || name.trim().length() == 0 || name.equals(".") || name.equals("..")) {
			return false;
		}
		for (char c : name.toCharArray()) {
			// Control characters below 0x20 and the characters / \ : * ? " < > | are rejected.
			if (c < 0x20 || "/\\:*?\"<>|".indexOf(c) >= 0) {
				return false;
			}
		}
		return true;
	}

	public static String deleteDotAndSpaces(String fileName) {
		return zte.com.cn.filer.utils.Filer.deleteDotAndSpaces(fileName);
	}

	/** "name.zip" for a file "name.ext" or a folder "name". */
	public static String getZipName(File file) {
		String name = file.getName();
		String ext = getExtension(name);
		// Only files lose their extension: "a.tar.gz" becomes "a.tar.zip", while a folder "v1.2"
		// becomes "v1.2.zip".
		if (!file.isDirectory() && ext.length() > 0) {
			name = name.substring(0, name.length() - ext.length());
		}
		return name + ".zip";
	}

	/** The path with its storage root shown by the root's name, e.g. "Phone/Music/a.mp3". */
	public static String getRelativePath(String path, Context context) {
		String[][] roots = {
				{StorageService.PHONE_PATH_TAG, context.getString(R.string.phone_desc)},
				{StorageService.SD_PATH_TAG, context.getString(R.string.sdcard_desc)},
				{StorageService.UDISK_PATH_TAG, context.getString(R.string.usb_device)}};
		for (String[] root : roots) {
			// Matching the root exactly or followed by "/" keeps a sibling whose name merely
			// begins with the root's text from being renamed; a null root tag is skipped.
			if (root[0] != null && (path.equals(root[0]) || path.startsWith(root[0] + "/"))) {
				return root[1] + path.substring(root[0].length());
			}
		}
		return path;
	}

	/** Enough room for a new folder on the destination's storage. */
	public static boolean canCopyToData(File dest) {
		// Any usable space above zero is taken as room enough for a folder.
		return usableSpace(dest) > 0;
	}

	/** Enough room on the destination's storage for the source file. */
	public static boolean canCopyToData(File src, File dest) {
		return usableSpace(dest) >= src.length();
	}

	private static long usableSpace(File file) {
		File f = file;
		// The destination may not exist yet, so the nearest existing ancestor's storage is
		// measured; when no ancestor exists the space is 0 and every check fails.
		while (f != null && !f.exists()) {
			f = f.getParentFile();
		}
		return f == null ? 0 : f.getUsableSpace();
	}

	/** "can_compress": the sources fit on the archive's storage; "totle_size": their bytes. */
	public static Bundle canCompress(List<String> paths, String dest) {
		long total = 0;
		for (String path : paths) {
			total += disk_usage(new File(path));
		}
		Bundle data = new Bundle();
		// Callers read the keys spelled exactly as "totle_size" and "can_compress".
		data.putLong("totle_size", total);
		data.putBoolean("can_compress", usableSpace(new File(dest)) >= total);
		return data;
	}

	private static Intent viewIntent(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (file.isDirectory()) {
			// A folder opens in FilerActivity with its file Uri, with no type set.
			intent.setClass(context, FilerActivity.class);
			intent.setData(Uri.fromFile(file));
		} else {
			String type = getMimeFromFile(context, file);
			intent.setDataAndType(Uri.fromFile(file), type != null ? type : "*/*");
		}
		return intent;
	}

	public static void openFile(Context context, File file) {
		Intent intent = viewIntent(context, file);
		// The read grant goes only with open intents; shortcut intents from the same builder do
		// not carry it.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.d(TAG, "no app opens " + file);
			Toast.makeText(context, R.string.no_app_to_open, Toast.LENGTH_SHORT).show();
		}
	}

	public static Intent getShortcutIntentFromFile(Context context, File file) {
		return viewIntent(context, file);
	}

	public static Intent getSingleShareIntent(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		String type = getMimeFromFile(context, file);
		intent.setType(type != null ? type : "*/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		return intent;
	}

	public static Intent getMultiShareIntent(Context context, ArrayList<String> paths) {
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		ArrayList<Uri> uris = new ArrayList<Uri>();
		String type = null;
		for (String path : paths) {
			File file = new File(path);
			uris.add(Uri.fromFile(file));
			String t = getMimeFromFile(context, file);
			t = t != null ? t : "*/*";
			if (type == null) {
				type = t;
			} else if (!type.equals(t)) {
				String major = type.substring(0, type.indexOf('/'));
				type = t.startsWith(major + "/") ? major + "/*" : "*/*";
			}
		}
		intent.setType(type != null ? type : "*/*");
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		return intent;
	}

	public static void setImageFromUri(ImageView view, Uri uri) {
		view.setImageURI(uri);
	}
}
