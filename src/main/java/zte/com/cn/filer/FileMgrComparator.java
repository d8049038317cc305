/*
 * Supplies the comparators the file manager sorts with, for three kinds of item: maps holding
 * "path" and "title_order" values, App objects, and plain path strings. The map and string
 * comparators put null paths last and query the file system through File for directory status,
 * length or modification time. On a tie they fall back to compareNum, a natural order that splits
 * text into digit runs and non-digit runs. Non-digit runs and App names go through one static
 * Chinese-locale Collator. The public getters hand out the final comparator fields, so callers get
 * the same instance on every call.
 */
package zte.com.cn.filer;

import java.io.File;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

import zte.com.cn.filer.utils.App;

public class FileMgrComparator {

	public static final String TAG = "FileMgrComparator";

	// 使用CHINA语言环境的Collator进行比较
	private static Comparator<Object> mComparator = Collator.getInstance(Locale.CHINA);

	/**
	 * Sorts folder listings: entries with a path come before entries without one, directories come
	 * before every other entry, and entries of the same kind are ordered naturally by title_order.
	 */
	private final Comparator<Map<String, ?>> mFolderComparator = new Comparator<Map<String, ?>>() {
		@Override
		public int compare(Map<String, ?> object1, Map<String, ?> object2) {
			String path1 = null;
			String path2 = null;

			path1 = (String) object1.get("path");
			path2 = (String) object2.get("path");
			if (path1 == null && path2 == null) return 0;
			if (path1 != null && path2 != null) {
				File file1 = new File(path1);
				File file2 = new File(path2);

				// A path that is neither a file nor a directory, such as a missing one, never wins
				// here and sorts with the regular files.
				if (file1.isDirectory()) {	// 文件夹始终排前面
					if (!file2.isDirectory()) {
						return -1;
					}
				} else {
					if (file2.isDirectory()) {
						return 1;
					}
				}
				// compareNum returns 0 when either title is null, so an entry without a
				// title_order ties with its neighbour here.
				return stringCompare((String) object1.get("title_order"), (String) object2.get("title_order"));
			} else {
				// Exactly one path is null at this point, and that entry sorts after the other.
				if (path1 == null) return 1;
				if (path2 == null) return -1;
			}
			return 0;
		}
	};

	/**
	 * Same null-path rule as the folder comparator, but it never touches the file system and
	 * orders purely by title_order.
	 */
	private final Comparator<Map<String, ?>> mAlbumFolderComparator = new Comparator<Map<String, ?>>() {
		@Override
		public int compare(Map<String, ?> object1, Map<String, ?> object2) {
			String path1 = null;
			String path2 = null;

			path1 = (String) object1.get("path");
			path2 = (String) object2.get("path");
			if (path1 == null && path2 == null) return 0;
			if (path1 != null && path2 != null) {
				return stringCompare((String) object1.get("title_order"), (String) object2.get("title_order"));
			} else {
				if (path1 == null) return 1;
				if (path2 == null) return -1;
			}
			return 0;
		}
	};

	/**
	 * Directories come first, ordered by title. Files follow, largest first, with equal sizes
	 * ordered by title.
	 */
	private final Comparator<Map<String, ?>> mFileComparatorBySize = new Comparator<Map<String, ?>>() {
		@Override
		public int compare(Map<String, ?> object1, Map<String, ?> object2) {
			String path1 = null;
			String path2 = null;

			path1 = (String) object1.get("path");
			path2 = (String) object2.get("path");
			if (path1 == null && path2 == null) return 0;
			if (path2 == null) return -1;
			if (path1 == null) return 1;

			File file1 = new File(path1);
			File file2 = new File(path2);

			if (file1.isDirectory() && file2.isDirectory()) {
				return stringCompare((String) object1.get("title_order"), (String) object2.get("title_order"));
			} else if (file1.isFile() && file2.isFile()) {
				Long num1 = file1.length();
				// Arguments are swapped to get a descending order: for a 10-byte file1 and a
				// 20-byte file2, Long(20).compareTo(10) is 1, so file1 sorts after file2.
				int diff = Long.valueOf(file2.length()).compareTo(num1);
				if (diff == 0)
					return stringCompare((String) object1.get("title_order"), (String) object2.get("title_order"));

				return diff;
			} else if (file1.isFile() && file2.isDirectory()) {
				return 1;
			} else if (file1.isDirectory() && file2.isFile()) {
				return -1;
			} else {
				// Reached when at least one path is neither a file nor a directory, for example a
				// path that no longer exists; these fall back to title order.
				return stringCompare((String) object1.get("title_order"), (String) object2.get("title_order"));
			}
		}
	};

	/**
	 * Files against files and directories against directories are ordered newest first, with equal
	 * times ordered by title; directories come before files.
	 */
	private final Comparator<Map<String, ?>> mFileComparatorByModify = new Comparator<Map<String, ?>>() {
		@Override
		public int compare(Map<String, ?> object1, Map<String, ?> object2) {
			String path1 = null;
			String path2 = null;

			path1 = (String) object1.get("path");
			path2 = (String) object2.get("path");
			if (path1 == null && path2 == null) return 0;
			if (path2 == null) return -1;
			if (path1 == null) return 1;// object1排在object2后面

			File file1 = new File(path1);
			File file2 = new File(path2);

			if ((file1.isFile() && file2.isFile()) || (file1.isDirectory() && file2.isDirectory())) {
				Long num1 = file1.lastModified();
				// Same swapped-argument trick as the size order: a larger lastModified on file2
				// gives a positive result, so newer entries come first.
				int diff = Long.valueOf(file2.lastModified()).compareTo(num1);
				if (diff == 0)
					return stringCompare((String) object1.get("title_order"), (String) object2.get("title_order"));
				return diff;
			} else if (file1.isFile() && file2.isDirectory()) {
				return 1;
			} else if (file1.isDirectory() && file2.isFile()) {
				return -1;
			} else {
				return stringCompare((String) object1.get("title_order"), (String) object2.get("title_order"));
			}
		}
	};

	/**
	 * Directories first, by title. Files are grouped by the text that StrStoken returns, so
	 * "b.jpg" comes before "a.png" because "jpg" sorts before "png"; files in the same group are
	 * ordered by title.
	 */
	private final Comparator<Map<String, ?>> mFileComparatorByType = new Comparator<Map<String, ?>>() {
		@Override
		public int compare(Map<String, ?> object1, Map<String, ?> object2) {
			String path1 = null;
			String path2 = null;

			path1 = (String) object1.get("path");
			path2 = (String) object2.get("path");
			if (path1 == null && path2 == null) return 0;
			if (path1 == null) return 1;// object1排在object2后面
			if (path2 == null) return -1;

			File file1 = new File(path1);
			File file2 = new File(path2);

			if (file1.isDirectory() && file2.isDirectory()) {
				return stringCompare((String) object1.get("title_order"), (String) object2.get("title_order"));
			} else if (file1.isFile() && file2.isFile()) {
				int type = stringCompare(StrStoken(file1), StrStoken(file2));
				if (type == 0)
					return stringCompare((String) object1.get("title_order"), (String) object2.get("title_order"));

				return type;
			} else if (file1.isFile() && file2.isDirectory()) {
				return 1;
			} else if (file1.isDirectory() && file2.isFile()) {
				return -1;
			} else {
				return stringCompare((String) object1.get("title_order"), (String) object2.get("title_order"));
			}
		}
	};

	/**
	 * Ascending, so the oldest update time comes first, which is the opposite of the newest-first
	 * file orders above.
	 */
	private final Comparator<App> mAppComparatorByModify = new Comparator<App>() {

		@Override
		public int compare(App object1, App object2) {
			if (object1.getLastUpdateTime() > object2.getLastUpdateTime()) {
				return 1;
			} else if (object1.getLastUpdateTime() < object2.getLastUpdateTime()) {
				return -1;
			} else {
				return 0;
			}
		}
	};

	/**
	 * Uses the collator directly rather than compareNum, so digit runs in app names are compared
	 * as text, not as numbers.
	 */
	private final Comparator<App> mAppComparatorByName = new Comparator<App>() {

		@Override
		public int compare(App object1, App object2) {
			return mComparator.compare(object1.getName(), object2.getName());
		}
	};

	/**
	 * Descending, so the largest app comes first.
	 */
	private final Comparator<App> mAppComparatorBySize = new Comparator<App>() {

		@Override
		public int compare(App object1, App object2) {
			if (object1.getSize() > object2.getSize()) {
				return -1;
			} else if (object1.getSize() < object2.getSize()) {
				return 1;
			} else {
				return 0;
			}
		}
	};

	/**
	 * Natural order over the whole path string, so the directory part takes part in the ordering,
	 * not only the file name.
	 */
	private final Comparator<String> mFileListComparatorByName = new Comparator<String>() {

		@Override
		public int compare(String object1, String object2) {
			return compareNum(object1, object2);
		}
	};

	/**
	 * Same largest-first order as the map version, with no file/directory split; ties are ordered
	 * naturally by the full path.
	 */
	private final Comparator<String> mFileListComparatorBySize = new Comparator<String>() {

		@Override
		public int compare(String object1, String object2) {
			String path1 = null;
			String path2 = null;

			path1 = object1;
			path2 = object2;
			if (path1 == null && path2 == null) return 0;
			if (path2 == null) return -1;
			if (path1 == null) return 1;

			File file1 = new File(path1);
			File file2 = new File(path2);

			Long num1 = file1.length();
			int diff = Long.valueOf(file2.length()).compareTo(num1);
			if (diff == 0)
				return stringCompare(path1, path2);

			return diff;

		}
	};

	/**
	 * Newest first by lastModified, ties broken by natural order of the full path.
	 */
	private final Comparator<String> mFileListComparatorByModify = new Comparator<String>() {
		@Override
		public int compare(String object1, String object2) {

			String path1 = null;
			String path2 = null;

			path1 = object1;
			path2 = object2;
			if (path1 == null && path2 == null) return 0;
			if (path2 == null) return -1;
			if (path1 == null) return 1;// object1排在object2后面

			File file1 = new File(path1);
			File file2 = new File(path2);

			Long num1 = file1.lastModified();
			int diff = Long.valueOf(file2.lastModified()).compareTo(num1);
			if (diff == 0)
				return stringCompare(path1, path2);

			return diff;

		}
	};

	/**
	 * Groups paths by StrStoken's text, then by natural order of the full path.
	 */
	private final Comparator<String> mFileListComparatorByType = new Comparator<String>() {
		@Override
		public int compare(String object1, String object2) {
			String path1 = null;
			String path2 = null;

			path1 = object1;
			path2 = object2;
			if (path1 == null && path2 == null) return 0;
			if (path1 == null) return 1;// object1排在object2后面
			if (path2 == null) return -1;

			File file1 = new File(path1);
			File file2 = new File(path2);

			int type = stringCompare(StrStoken(file1), StrStoken(file2));
			if (type == 0)
				return stringCompare(path1, path2);

			return type;

		}
	};

	/**
	 * 自然排序: compares the strings chunk by chunk, splitting them into numeric and nonnumeric parts
	 */
	private static int compareNum(String str, String str2) {
		// Returns 0 if either string is null, so null is treated as equal to any string.
		if (str == null || str2 == null) return 0;
		int i = 0, j = 0;
		int length = str.length();
		int length2 = str2.length();

		while (i < length && j < length2) {
			String chunk1 = getChunk(str, length, i);
			i += chunk1.length();
			String chunk2 = getChunk(str2, length2, j);
			j += chunk2.length();

			int result = 0;
			// compare the characters
			if (isDigit(chunk1.charAt(0)) && isDigit(chunk2.charAt(0))) {
				int chunk1Length = chunk1.length();
				result = chunk1Length - chunk2.length();
				if (result == 0) {
					for (int index = 0; index < chunk1Length; index++) {
						// First differing digit decides, e.g. '3' - '5' = -2.
						result = chunk1.charAt(index) - chunk2.charAt(index);
						if (result != 0) {
							return result;
						}
					}
				}
			} else {
				// Text runs, and pairs where one run is digits and the other is not, are ranked by
				// the collator.
				result = mComparator.compare(chunk1, chunk2);
			}

			if (result != 0)
				return result;
		}
		// All compared chunks were equal, so the shorter string comes first: "a1" against "a1b"
		// gives 3 - 2 = 1 for the longer one.
		return length - length2;
	}

	/**
	 * Returns the longest run starting at marker in which every character is a digit, or every
	 * character is not a digit. The marker must be below slength; compareNum's loop ensures this,
	 * and each chunk has at least one character, so that loop always advances.
	 */
	private static final String getChunk(String s, int slength, int marker) {
		StringBuilder chunk = new StringBuilder();
		char c = s.charAt(marker);
		chunk.append(c);
		marker++;
		if (isDigit(c)) {
			while (marker < slength) {
				c = s.charAt(marker);
				if (!isDigit(c)) {
					break;
				}
				chunk.append(c);
				marker++;
			}
		} else {
			while (marker < slength) {
				c = s.charAt(marker);
				if (isDigit(c)) {
					break;
				}
				chunk.append(c);
				marker++;
			}
		}
		return chunk.toString();
	}

	private int stringCompare(String str1, String str2) {
		return compareNum(str1, str2);
	}

	private static final boolean isDigit(char ch) {
		// Only the ASCII digits '0' to '9' count; other Unicode digits are treated as text.
		return ch >= 48 && ch <= 57;
	}

	/**
	 * get folder comparator
	 */
	public Comparator<Map<String, ?>> getFolderComparator() {
		// Each getter returns a final field, so repeated calls share one comparator object.
		return mFolderComparator;
	}

	/**
	 * get album folder comparator
	 */
	public Comparator<Map<String, ?>> getAlbumFolderComparator() {
		return mAlbumFolderComparator;
	}

	/**
	 * get file comparator by size
	 */
	public Comparator<Map<String, ?>> getFileComparatorBySize() {
		return mFileComparatorBySize;
	}

	/**
	 * get file comparator by modify
	 */
	public Comparator<Map<String, ?>> getFileComparatorByModify() {
		return mFileComparatorByModify;
	}

	/**
	 * get file comparator by type
	 */
	public Comparator<Map<String, ?>> getFileComparatorByType() {
		return mFileComparatorByType;
	}

	/**
	 * @param file
	 *            file
	 * @return get extension of a file, or the whole name if it has none
	 */
	private String StrStoken(File file) {
		String type = file.getName();
		int end = type.lastIndexOf(".");
		if (end == -1) {
			return file.getName();
		} else {
			return file.getName().substring(end + 1, file.getName().length());
		}

	}

	/**
	 * @return the mAppComparatorByModify
	 */
	public Comparator<App> getmAppComparatorByModify() {
		return mAppComparatorByModify;
	}

	/**
	 * @return the mAppComparatorByName
	 */
	public Comparator<App> getmAppComparatorByName() {
		return mAppComparatorByName;
	}

	/**
	 * @return the mAppComparatorBySize
	 */
	public Comparator<App> getmAppComparatorBySize() {
		return mAppComparatorBySize;
	}

	/**
	 * @return the mFileListComparatorByName
	 */
	public Comparator<String> getFileListComparatorByName() {
		// Natural-order comparator for raw path strings, as used by the path-list sorts.
		return mFileListComparatorByName;
	}

	/**
	 * @return the mFileListComparatorBySize
	 */
	public Comparator<String> getFileListComparatorBySize() {
		return mFileListComparatorBySize;
	}

	/**
	 * @return the mFileListComparatorByModify
	 */
	public Comparator<String> getFileListComparatorByModify() {
		return mFileListComparatorByModify;
	}

	/**
	 * @return the mFileListComparatorByType
	 */
	public Comparator<String> getFileListComparatorByType() {
		return mFileListComparatorByType;
	}

}
