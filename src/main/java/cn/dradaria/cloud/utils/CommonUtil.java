/*
 * Small device and path helpers. isZteRom tests the device model string. isSafePath rejects null,
 * empty, "..", "~" and root forms outright. It then canonicalizes the path and rejects anything
 * equal to or inside the external storage Android/data or Android/obb directories.
 */
package cn.dradaria.cloud.utils;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class CommonUtil {

    /**
     * 判断是不是中兴的设备
     */
    public static boolean isZteRom() {
        // True when Build.MODEL contains "NX667" anywhere in the string.
        return Build.MODEL.contains("NX667");
    }
    
    public static boolean isSafePath(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        // Both entries end in "/", but canonicalPath drops the trailing slash, so the equality and
        // dir + "/" prefix checks compare like with like.
        String[] invalidPaths = new String[] {
                Environment.getExternalStorageDirectory().getPath() + "/Android/data/",
                Environment.getExternalStorageDirectory().getPath() + "/Android/obb/",
        };
        boolean isValidPath = true;

        //路径禁止带..返回上级目录
        if (path.contains("../") || path.endsWith("/..") || "..".equals(path)
                || path.contains("~") || "/".equals(path)) {
            isValidPath = false;
        } else {
            String canonical = canonicalPath(path);
            for (String p : invalidPaths) {
                String dir = canonicalPath(p);
                // Appending "/" keeps sibling names from matching. For example,
                // ".../Android/data/x" is rejected, while ".../Android/database" is not.
                if (canonical.equals(dir) || canonical.startsWith(dir + "/")) {
                    isValidPath = false;
                    break;
                }
            }
        }
        return isValidPath;
    }

    /**
     * getCanonicalPath resolves "." segments and symlinks. If it throws, the absolute path is used
     * instead, which resolves neither, and a relative path is resolved against the process working
     * directory.
     */
    private static String canonicalPath(String path) {
        File file = new File(path);
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getAbsolutePath();
        }
    }

}
