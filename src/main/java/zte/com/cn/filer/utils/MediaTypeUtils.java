package zte.com.cn.filer.utils;

import java.io.File;

/**
 * Tells a file's media kind from its MIME type (MimeType's table, then the platform's map).
 */
public class MediaTypeUtils {
    private static final MediaTypeUtils INSTANCE = new MediaTypeUtils();

    public static MediaTypeUtils getInstance() {
        return INSTANCE;
    }

    public boolean isImage(String path) {
        if (path == null) {
            return false;
        }
        String mimeType = MimeType.getMIMEType(new File(path));
        return mimeType != null && mimeType.startsWith("image/");
    }
}
