/*
 * Maps a file name's last extension to a MIME type. The case-insensitive lookup tries the app's
 * own table first, top to bottom, and then the platform's MimeTypeMap. The string form returns
 * null for an unknown type, the File form returns the wildcard type, and the callback form passes
 * the string result straight on.
 */
package zte.com.cn.filer.utils;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * MIME types by file extension: the app's own table first (row 0 is the package type, read by
 * callers as MIME_MapTable[0][1]), then the platform's MimeTypeMap.
 */
public class MimeType {

    public interface MimeTypeCallback {
        void getMimeType(String mimeType);
    }

    /**
     * Each key is lowercase and starts with a dot, because lookups compare against the lowercased
     * substring from the last dot. The first matching row wins.
     */
    public static final String[][] MIME_MapTable = {
            {".apk", "application/vnd.android.package-archive"},
            {".txt", "text/plain"}, {".log", "text/plain"}, {".xml", "text/xml"},
            {".htm", "text/html"}, {".html", "text/html"}, {".vcf", "text/x-vcard"},
            {".vcs", "text/x-vcalendar"}, {".doc", "application/msword"},
            {".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {".xls", "application/vnd.ms-excel"},
            {".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {".ppt", "application/vnd.ms-powerpoint"},
            {".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {".pdf", "application/pdf"}, {".zip", "application/zip"},
            {".rar", "application/x-rar-compressed"}, {".7z", "application/x-7z-compressed"},
            {".jpg", "image/jpeg"}, {".jpeg", "image/jpeg"}, {".png", "image/png"},
            {".gif", "image/gif"}, {".bmp", "image/bmp"}, {".wbmp", "image/vnd.wap.wbmp"},
            {".webp", "image/webp"}, {".heic", "image/heic"},
            {".mp3", "audio/mpeg"}, {".wav", "audio/x-wav"}, {".amr", "audio/amr"},
            {".ogg", "audio/ogg"}, {".aac", "audio/aac"}, {".flac", "audio/flac"},
            {".m4a", "audio/mp4"}, {".mid", "audio/midi"},
            {".mp4", "video/mp4"}, {".3gp", "video/3gpp"}, {".mkv", "video/x-matroska"},
            {".avi", "video/x-msvideo"}, {".webm", "video/webm"}, {".mov", "video/quicktime"},
    };

    /** The type of a path, or null when its extension is unknown. */
    public static String getMimeType(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        // Returns null when there is no dot at all, or when the last dot sits in a directory name.
        // For example, in "a.b/file" the dot is at 1 and the slash at 3.
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return null;
        }
        // Locale.US keeps lowercasing independent of the device language. For example, "Photo.JPG"
        // becomes ".jpg" and maps to image/jpeg.
        String ext = path.substring(dot).toLowerCase(Locale.US);
        for (String[] row : MIME_MapTable) {
            if (row[0].equals(ext)) {
                return row[1];
            }
        }
        // The platform map takes the extension without its dot, so the dot is dropped here. A name
        // ending in a dot passes an empty extension.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.substring(1));
    }

    public static void getMimeType(String path, MimeTypeCallback callback) {
        // The callback runs at once on the caller's thread and may receive null.
        callback.getMimeType(getMimeType(path));
    }

    /** The type of a file, or the wildcard type when its extension is unknown. */
    public static String getMIMEType(File file) {
        // Only the file's own name is looked up, so dots in its parent folders never count. This
        // method never returns null.
        String type = getMimeType(file.getName());
        return type == null ? "*/*" : type;
    }
}
