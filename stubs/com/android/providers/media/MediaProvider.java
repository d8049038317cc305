// Stand-in for the device's media provider, a host part that Robolectric lacks (see the class comment).
package com.android.providers.media;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.media.MediaFile;
import android.media.MediaMetadataRetriever;
import android.mtp.MtpConstants;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.util.Log;

import java.io.File;
import java.util.Locale;

/**
 * Stands in for the device's media provider (authority "media"), which the Android host has and
 * Robolectric lacks. It keeps one SQLite table of rows for the files on the device's storage and
 * answers MediaStore queries on the Files, Images, Audio and Video URIs of any volume ("external",
 * "external_primary"), with or without an appended id; selection, arguments and sort order go to
 * SQLite as given. Scans come in through call("scan_file") (what MediaStore.scanFile and
 * MediaScannerConnection.scanFile send) and the ACTION_MEDIA_SCANNER_SCAN_FILE broadcast: a scan
 * adds or refreshes the path's row, removes it when the file is gone, and walks a folder.
 */
public class MediaProvider extends ContentProvider {
    private static final String TAG = "MediaProvider";
    private static final String TABLE = "files";

    private static final int FILES = 1;
    private static final int FILES_ID = 2;
    private static final int IMAGES = 3;
    private static final int IMAGES_ID = 4;
    private static final int AUDIO = 5;
    private static final int AUDIO_ID = 6;
    private static final int VIDEO = 7;
    private static final int VIDEO_ID = 8;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // Every volume name matches through the * segment and all of them read the one files
        // table, so "internal" and "external" URIs see the same rows here; the device's provider
        // keeps the internal volume in a database of its own.
        MATCHER.addURI(MediaStore.AUTHORITY, "*/file", FILES);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/file/#", FILES_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/images/media", IMAGES);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/images/media/#", IMAGES_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media", AUDIO);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/video/media", VIDEO);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/video/media/#", VIDEO_ID);
    }

    private SQLiteOpenHelper mHelper;

    private final BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Uri data = intent.getData();
            if (data != null && "file".equals(data.getScheme()) && data.getPath() != null) {
                scan(new File(data.getPath()));
            }
        }
    };

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "external.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "_data TEXT UNIQUE,"
                        + "_display_name TEXT,"
                        + "title TEXT,"
                        + "_size INTEGER,"
                        + "mime_type TEXT,"
                        + "media_type INTEGER DEFAULT 0,"
                        + "format INTEGER,"
                        + "parent INTEGER,"
                        + "bucket_id INTEGER,"
                        + "bucket_display_name TEXT,"
                        + "relative_path TEXT,"
                        + "volume_name TEXT,"
                        + "date_added INTEGER,"
                        + "date_modified INTEGER,"
                        + "duration INTEGER,"
                        + "is_music INTEGER DEFAULT 0,"
                        + "is_favorite INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        getContext().registerReceiver(mScanReceiver, filter, Context.RECEIVER_EXPORTED);
        return true;
    }

    /** Limits a query, update or delete to the rows that the URI names. */
    private SQLiteQueryBuilder builder(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE);
        if (match == IMAGES || match == IMAGES_ID) {
            qb.appendWhere(FileColumns.MEDIA_TYPE + "=" + FileColumns.MEDIA_TYPE_IMAGE);
        } else if (match == AUDIO || match == AUDIO_ID) {
            qb.appendWhere(FileColumns.MEDIA_TYPE + "=" + FileColumns.MEDIA_TYPE_AUDIO);
        } else if (match == VIDEO || match == VIDEO_ID) {
            qb.appendWhere(FileColumns.MEDIA_TYPE + "=" + FileColumns.MEDIA_TYPE_VIDEO);
        }
        if (match % 2 == 0) {
            if (match != FILES_ID) {
                qb.appendWhere(" AND ");
            }
            qb.appendWhere(FileColumns._ID + "=" + ContentUris.parseId(uri));
        }
        return qb;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Rows come back with no permission or owner check and no filtering of pending or trashed
        // items, unlike the device's provider, which limits what each caller can see.
        Cursor c = builder(uri).query(mHelper.getReadableDatabase(), projection, selection,
                selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor c = query(uri, new String[] {FileColumns.MIME_TYPE}, null, null, null)) {
            // A collection URI such as .../images/media gives null here, and an id URI gives that
            // row's stored mime_type; the device's provider answers collection URIs with a
            // vnd.android.cursor.dir type.
            return MATCHER.match(uri) % 2 == 0 && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Rows given a _data get the columns a scan would derive from that path, unless set. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        builder(uri);
        ContentValues row = new ContentValues();
        String path = values.getAsString(FileColumns.DATA);
        if (path != null) {
            row.putAll(describe(new File(path)));
        }
        row.putAll(values);
        long id = mHelper.getWritableDatabase().insertOrThrow(TABLE, null, row);
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = builder(uri).update(mHelper.getWritableDatabase(), values, selection,
                selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = builder(uri).delete(mHelper.getWritableDatabase(), selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (MediaStore.SCAN_FILE_CALL.equals(method)) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, scan(new File(arg)));
            return out;
        }
        return super.call(method, arg, extras);
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * Brings the rows for path up to date with the storage: a file or folder gets its row added or
     * refreshed (a folder also its contents, and rows below it whose files are gone are removed);
     * a path that no longer exists loses its row and the rows below it. Returns the row's URI, or
     * null when the path is gone.
     */
    public Uri scan(File file) {
        String path = file.getAbsolutePath();
        SQLiteDatabase db = mHelper.getWritableDatabase();
        Uri uri = null;
        if (!file.exists()) {
            db.delete(TABLE, FileColumns.DATA + "=? OR " + FileColumns.DATA + " LIKE ? ESCAPE '\\'",
                    new String[] {path, escapeLike(path) + "/%"});
        } else {
            // The storage root itself has no row, only what it holds.
            if (!file.equals(Environment.getExternalStorageDirectory())) {
                uri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL, upsert(db, file));
            }
            if (file.isDirectory()) {
                try (Cursor c = db.query(TABLE, new String[] {FileColumns.DATA},
                        FileColumns.DATA + " LIKE ? ESCAPE '\\'",
                        new String[] {escapeLike(path) + "/%"}, null, null, null)) {
                    while (c.moveToNext()) {
                        if (!new File(c.getString(0)).exists()) {
                            db.delete(TABLE, FileColumns.DATA + "=?", new String[] {c.getString(0)});
                        }
                    }
                }
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        scan(child);
                    }
                }
            }
        }
        Log.d(TAG, "scan " + path + " -> " + uri);
        notifyChange(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL));
        return uri;
    }

    private static String escapeLike(String s) {
        return s.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    private long upsert(SQLiteDatabase db, File file) {
        ContentValues values = describe(file);
        String[] args = {file.getAbsolutePath()};
        try (Cursor c = db.query(TABLE, new String[] {FileColumns._ID}, FileColumns.DATA + "=?",
                args, null, null, null)) {
            if (c.moveToFirst()) {
                values.remove(FileColumns.DATE_ADDED);
                db.update(TABLE, values, FileColumns.DATA + "=?", args);
                return c.getLong(0);
            }
        }
        return db.insertOrThrow(TABLE, null, values);
    }

    /** The columns that the host's scanner derives from a file on the storage. */
    private static ContentValues describe(File file) {
        ContentValues v = new ContentValues();
        String path = file.getAbsolutePath();
        String name = file.getName();
        File parent = file.getParentFile();
        v.put(FileColumns.DATA, path);
        v.put(FileColumns.DISPLAY_NAME, name);
        v.put(FileColumns.SIZE, file.isDirectory() ? 0 : file.length());
        v.put(FileColumns.DATE_MODIFIED, file.lastModified() / 1000);
        v.put(FileColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        v.put(FileColumns.VOLUME_NAME, MediaStore.VOLUME_EXTERNAL_PRIMARY);
        if (parent != null) {
            v.put(FileColumns.BUCKET_ID, parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
            v.put(FileColumns.BUCKET_DISPLAY_NAME, parent.getName());
        }
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        String dir = parent == null ? "" : parent.getAbsolutePath() + "/";
        if (dir.startsWith(root)) {
            v.put(FileColumns.RELATIVE_PATH, dir.substring(root.length()));
        }
        if (file.isDirectory()) {
            v.put(FileColumns.TITLE, name);
            v.put(FileColumns.FORMAT, MtpConstants.FORMAT_ASSOCIATION);
            v.put(FileColumns.MEDIA_TYPE, FileColumns.MEDIA_TYPE_NONE);
            return v;
        }
        int dot = name.lastIndexOf('.');
        v.put(FileColumns.TITLE, dot > 0 ? name.substring(0, dot) : name);
        String mime = MediaFile.getMimeTypeForFile(path);
        v.put(FileColumns.MIME_TYPE, mime);
        v.put(FileColumns.FORMAT, MediaFile.getFormatCode(name, mime));
        int mediaType = mediaType(mime);
        v.put(FileColumns.MEDIA_TYPE, mediaType);
        v.put(MediaStore.Audio.AudioColumns.IS_MUSIC,
                mediaType == FileColumns.MEDIA_TYPE_AUDIO ? 1 : 0);
        if (mediaType == FileColumns.MEDIA_TYPE_AUDIO || mediaType == FileColumns.MEDIA_TYPE_VIDEO) {
            v.put(FileColumns.DURATION, duration(path));
        }
        return v;
    }

    private static int mediaType(String mime) {
        if (MediaFile.isAudioMimeType(mime)) {
            return FileColumns.MEDIA_TYPE_AUDIO;
        } else if (MediaFile.isVideoMimeType(mime)) {
            return FileColumns.MEDIA_TYPE_VIDEO;
        } else if (MediaFile.isImageMimeType(mime)) {
            return FileColumns.MEDIA_TYPE_IMAGE;
        } else if (MediaFile.isPlayListMimeType(mime)) {
            return FileColumns.MEDIA_TYPE_PLAYLIST;
        } else if (MediaFile.isDocumentMimeType(mime)) {
            return FileColumns.MEDIA_TYPE_DOCUMENT;
        }
        return FileColumns.MEDIA_TYPE_NONE;
    }

    /** Duration in ms from the file's metadata, or null when it has none that can be read. */
    private static Long duration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? null : Long.valueOf(ms);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
