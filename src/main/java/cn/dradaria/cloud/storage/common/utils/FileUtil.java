/*
 * String helpers for slash-separated cloud paths, plus a file-size formatter. genPath normalises a
 * path by collapsing repeated slashes and dropping a trailing one. The other path methods run
 * their input through it first, so callers may pass unnormalised paths. join and the two-argument
 * genPath build a child path from a parent and a name.
 */
package cn.dradaria.cloud.storage.common.utils;

import android.content.Context;
import android.text.format.Formatter;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {

    private static final char separatorChar = '/';
    private static final String separator = "/";

    public static String formatSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    /**
     * http and https URLs come back untouched, so their "//" survives. Example: "//a///b/" is
     * compacted in place to "/a/b/", then the trailing slash is dropped, giving "/a/b". Both "/"
     * and "///" become "/", and when nothing is removed the original string is returned.
     */
    public static String genPath(final String path) {
        if (path == null) {
            return null;
        }

        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }

        final char[] chars = path.toCharArray();
        final int n = chars.length;
        int index = 0;
        boolean lastIsSlash = false;
        for (int i = 0; i < n; i++) {
            final char c = chars[i];
            if (c == '/') {
                if (lastIsSlash == false) {
                    lastIsSlash = true;
                    chars[index++] = '/';
                }
            } else {
                lastIsSlash = false;
                chars[index++] = c;
            }
        }

        if (lastIsSlash == true && index > 1) {
            index--;
        }

        if (index == n) {
            return path;
        }

        return new String(chars, 0, index);
    }

    /**
     * Both arguments must be non-empty, or NullPointerException is thrown; the joined result is
     * normalised, so "/a/" plus "/b" gives "/a/b".
     */
    public static String genPath(String parent, String name) {
        if (name == null || name.isEmpty()) {
            throw new NullPointerException("name is empty");
        }
        if (parent == null || parent.isEmpty()) {
            throw new NullPointerException("name is empty");
        }
        return genPath(join(parent, name));
    }

    /**
     * A slash is added only when neither side already has one at the join, so "/a" and "b" give
     * "/a/b"; a doubled slash is left for genPath to collapse.
     */
    private static String join(String parent, String child) {
        boolean parentEndsWithSeparator;
        boolean childStartWithSeparator;
        boolean addSeparator;
        int parentLength = parent.length();
        parentEndsWithSeparator = false;
        if (parentLength > 0) {
            // uri默认以 '/' 分隔，文件以系统默认"/"分隔
            parentEndsWithSeparator = (parent.charAt(parentLength - 1) == separatorChar);
        }

        childStartWithSeparator = false;
        if (child.length() > 0) {
            childStartWithSeparator = (child.charAt(0) == '/');
        }

        if (parentEndsWithSeparator) {
            addSeparator = false;
        } else {
            addSeparator = !childStartWithSeparator;
        }

        if (addSeparator) {
            return new StringBuilder().append(parent).append(separatorChar).append(child).toString();
        } else {
            return new StringBuilder().append(parent).append(child).toString();
        }
    }

    /**
     * Returns null for a path with no slash and for "/". A path whose only slash is the leading
     * one gets "/" as its parent, so "/a" gives "/" and "/a/b" gives "/a".
     */
    public static String getParent(String path) {
        path = genPath(path);
        int length = path.length();
        int firstInPath = 0;
        int index = path.lastIndexOf(separatorChar);
        if (index == -1 || path.charAt(length - 1) == separatorChar) {
            return null;
        }
        if (path.indexOf(separatorChar) == index && path.charAt(firstInPath) == separatorChar) {
            return path.substring(0, index + 1);
        }
        return path.substring(0, index);
    }

    /**
     * Returns the text after the last slash, or null when there is no slash or nothing follows it,
     * so both "abc" and "/" give null.
     */
    public static String getName(String path) {
        path = genPath(path);
        int index = path.lastIndexOf(separator);
        if (index < 0 || index + 1 >= path.length()) {
            return null;
        }
        return path.substring(index + 1, path.length());
    }

    /**
     * Counts slashes after normalising, except that "/" counts as 0; "/a/b" has depth 2.
     */
    public static int getDepth(String uri) {
        int count = 0;
        uri = genPath(uri);
        if (uri.length() > 1) {
            char[] chars = uri.toCharArray();
            for (char c : chars) {
                if (separatorChar == c) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * A dot before the last slash belongs to a directory name, not an extension. The name gets
     * "(", a 17-digit timestamp, a random 0–999 and ")" placed before the extension, so "/d/a.txt"
     * becomes "/d/a(<timestamp><n>).txt".
     */
    public static String autoRenamePath(String path, int count) {
        String newName;
        path = FileUtil.genPath(path);

        int indexOfDote = path.lastIndexOf('.');
        if (indexOfDote < path.lastIndexOf(separatorChar)) {
            indexOfDote = -1;
        }
        int pathLength = path.length();
        String fileType = indexOfDote >= 0 ? path.substring(indexOfDote, pathLength) : ""; // 文件类型
        String fileNameRemovedType = indexOfDote >= 0 ? path.substring(0, indexOfDote) : path; // 去掉文件类型的文件全路径

        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String timestamp = format.format(date);
        int randomInt = (int) (Math.random() * 1000);
        Log.v("FileUtil", " autoRenamePath:" + timestamp + " " + randomInt);
        newName = fileNameRemovedType + "(" + timestamp + randomInt + ")" + fileType;
        return newName;
    }
}
