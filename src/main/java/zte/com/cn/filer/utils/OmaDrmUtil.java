/*
 * Answers every DRM query with a fixed result: nothing is protected, the type is IS_NOT_DRM_FILE
 * (-1), and the stream and instance are null.
 */
package zte.com.cn.filer.utils;

import java.io.InputStream;

public class OmaDrmUtil {
    public static final int IS_NOT_DRM_FILE = -1;

    public boolean isProtectedFile(String filePath) {
        return false;
    }

    public static InputStream getDrmInputStream(String filePath) {
        return null;
    }

    public int getDrmFileType(String filePath) {
        return IS_NOT_DRM_FILE;
    }

    public static OmaDrmUtil getInstance() {
        return null;
    }

    public void getDrmFiles() {

    }
}
