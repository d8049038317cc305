/*
 * Stores favorite file paths, search history, recently used source folders and recent source files
 * in one SQLite database, through a single shared helper instance. Favorites are kept in step with
 * the MediaStore IS_FAVORITE flag: the public insert and delete calls update MediaStore first and
 * then the local table. Reading favorites runs syncFavList, which checks both sides, drops stale
 * rows and imports favorites that were set only in MediaStore. renameFavFiles leaves renamed paths
 * in mRenamedFavList, and the next sync keeps them and then empties that list. Some reads run on
 * the DataLoader executor and wait at most 100 ms for a result.
 */
package zte.com.cn.filer.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import zte.com.cn.filer.DataLoader;
import zte.com.cn.filer.DataService;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.FileMgrConfig;
import zte.com.cn.filer.utils.FileUtils;

public class FileMgrDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "FileMgrDBHelper";
    private static final String DB_NAME = "FileMgr.db";
    private static final String FAV_TABLE_NAME = "fav_tab"; // 文件收藏夹表
    private static final String RECENT_TABLE_NAME = "rec_tab";
    private static final String SEARCH_SAVED_QUERY_TABLE_NAME = "search_saved_query_tab"; // 搜索历史
    private static final String RECENT_SOURCE_FOLDER_TABLE_NAME = "recent_source_folder_tab";
    private static final String RECENT_SOURCE_FILE_TABLE_NAME = "recent_source_file_tab";
    /**
     * The current schema is version 6; onUpgrade derives its thresholds 3, 4 and 5 from
     * DB_VERSION_5 so the steps line up with the versions that added each table.
     */
    private static final int DB_VERSION = 6;
    private static final int DB_VERSION_5 = 5;

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly constructed helper.
     */
    private static volatile FileMgrDBHelper mInstance = null;
    /**
     * Holds paths that renameFavFiles wrote only to the local table. The next syncFavList keeps
     * these rows even when MediaStore does not mark them as favorites, sets the flag on them, and
     * then clears the list.
     */
    private final ArrayList<String> mRenamedFavList = new ArrayList<String>();
    /**
     * Upper bound on the rows getSearchSavedQuery returns, passed to SQLite as the LIMIT.
     */
    static final int MAX_PROPOSED_SUGGESTIONS = 10;

    private FileMgrDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * The first check skips the lock once the instance exists, and the second check inside the
     * lock stops two threads from both constructing it. The helper is built from the application
     * context, so it does not hold on to any activity.
     */
    public static FileMgrDBHelper getInstance() {
        if (mInstance == null) {
            synchronized (FileMgrDBHelper.class) {
                if (mInstance == null) {
                    mInstance = new FileMgrDBHelper(FileMgrAppImpl.getApplication().getAndroidContext());
                }
            }
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is new, so it builds all five tables at the current
        // schema; existing files go through onUpgrade instead.
        Log.d(TAG, "onCreate() version=" + db.getVersion());
        createFavoriteTable(db);
        createRecentTable(db);
        createSearchSavedQueryTable(db);
        createRecentSourceFolderTable(db);
        createRecentSourceFileTable(db);
    }

    /**
     * Title, size and modify time are copied from the file on disk when the row is inserted and
     * are not refreshed later. add_time holds System.currentTimeMillis() at insert.
     */
    private void createFavoriteTable(SQLiteDatabase db) {
        String sql = "create table " + FAV_TABLE_NAME + " ("
                + "fav_id integer primary key autoincrement,"
                + "fav_path text not null,"
                + "fav_title text not null,"
                + "fav_size long not null,"
                + "fav_modify_time long not null,"
                + "add_time long not null"
                + ");";
        db.execSQL(sql);
    }

    private void createRecentTable(SQLiteDatabase db) {
        String sql = "create table " + RECENT_TABLE_NAME + " ("
                + "recent_id integer primary key autoincrement,"
                + "recent_path text not null," + "recent_title text not null,"
                + "recent_size long not null,"
                + "recent_modify_time long not null," + "add_time long not null"
                + ");";
        db.execSQL(sql);
    }

    /**
     * query_id grows with each insert, so ordering by it in descending order lists the newest
     * searches first.
     */
    private void createSearchSavedQueryTable(SQLiteDatabase db) {
        String sql = "create table "
                + SEARCH_SAVED_QUERY_TABLE_NAME
                + " ("
                + "query_id integer primary key autoincrement,"
                + "search_query text not null"
                + ");";
        db.execSQL(sql);
    }

    private void createRecentSourceFolderTable(SQLiteDatabase db) {
        String sql = "create table "
                + RECENT_SOURCE_FOLDER_TABLE_NAME
                + " ("
                + "recent_source_id integer primary key autoincrement,"
                + "recent_source_path text not null"
                + ");";
        db.execSQL(sql);
    }

    /**
     * Rows are written by insertRecentFilesItem, which adds one row for each entry in its parallel
     * lists.
     */
    private void createRecentSourceFileTable(SQLiteDatabase db) {
        String sql = "create table "
                + RECENT_SOURCE_FILE_TABLE_NAME
                + " ("
                + "recent_source_id integer primary key autoincrement,"
                + "recent_source_media_id long not null,"
                + "recent_source_size long not null,"
                + "recent_source_duration long not null,"
                + "recent_source_path text not null"
                + ");";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each of the three steps below is checked on its own, so a long jump runs several of
        // them. For example, 3 to 6 runs all three steps, 4 to 6 runs the last two, and 5 to 6
        // runs only the last. Exceptions are logged, not rethrown.
        Log.d(TAG, "onUpgrade() old version=" + oldVersion + ", new version="
                + newVersion);
        Cursor c = null;
        try {
            // Moving from version 3 rebuilds fav_tab with the newer columns. Only fav_path is
            // carried over. Title, size and modify time are read from disk now, and add_time is
            // reset to the upgrade time. For a missing file, java.io.File reports length 0 and
            // lastModified 0.
            if (oldVersion == DB_VERSION_5 - 2 && newVersion >= DB_VERSION_5 - 1) {
                db.execSQL("ALTER TABLE fav_tab RENAME TO temp");
                createFavoriteTable(db);
                c = db.query("temp", new String[] { "fav_path", "add_time" }, null, null,
                        null, null, null);
                if (null != c) {
                    // On an empty table moveToFirst leaves the cursor after the last row, so the
                    // loop body never runs.
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        String path = c.getString(c
                                .getColumnIndexOrThrow("fav_path"));
                        ContentValues values = new ContentValues();
                        File file = new File(path);
                        values.put("fav_path", path);
                        values.put("fav_title", file.getName());
                        values.put("fav_size", file.length());
                        values.put("fav_modify_time", file.lastModified());
                        values.put("add_time", System.currentTimeMillis());
                        db.insert("fav_tab", null, values);
                        c.moveToNext();
                    }
                }
                db.execSQL("DROP TABLE IF EXISTS temp");
                // The recent table is dropped and recreated empty here, so its old rows are not
                // migrated.
                db.execSQL("DROP TABLE IF EXISTS rec_tab");
                createRecentTable(db);

            }
            // Search saved query table was added in version 5.
            if (oldVersion <= DB_VERSION_5 - 1 && newVersion >= DB_VERSION_5) {
                // Dropping first lets the CREATE succeed even if a table with this name already
                // exists.
                db.execSQL("DROP TABLE IF EXISTS search_saved_query_tab");
                createSearchSavedQueryTable(db);
            }
            // Recent source folder table and recent source file table were added
            // in version 6.
            if (oldVersion <= DB_VERSION_5 && newVersion >= DB_VERSION) {
                // Both tables are dropped before they are recreated, so an upgrade from 5 never
                // fails on an existing table, but it also discards any rows in them.
                db.execSQL("DROP TABLE IF EXISTS recent_source_folder_tab");
                db.execSQL("DROP TABLE IF EXISTS recent_source_file_tab");
                createRecentSourceFolderTable(db);
                createRecentSourceFileTable(db);
            }
        } catch (Exception ex) {
            Log.e(TAG, "onUpgrade() Exception ex=" + ex);
        } finally {
            if (null != c) {
                c.close();
            }
        }
    }

    /**
     * The first call opens the database, creating it or upgrading it as needed, which can trigger
     * onCreate or onUpgrade.
     */
    public SQLiteDatabase getDB() {
        return getWritableDatabase();
    }

    /**
     * Returns the count after a full syncFavList, so the call is not read-only: it can delete
     * stale favorites and import favorites that exist only in MediaStore. Paths that contain "/."
     * (a hidden segment) are excluded.
     */
    public int getFavTotal(boolean isCheckHidden) {
        SQLiteDatabase db = null;
        List<String> paths = new ArrayList<String>();
        try {
            db = getDB();
            db.beginTransaction();
            Cursor cursor = db.query(FAV_TABLE_NAME,
                    new String[] { "fav_path" }, "fav_path NOT LIKE '%/.%' and "
                            + " fav_id is not null", null, null, null, "add_time");
            syncFavList(cursor, paths);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "getFavNum() java.lang.Exception e=" + e);
        } finally {
            // endTransaction is called only if beginTransaction ran. Without
            // setTransactionSuccessful, for example after an exception, the transaction is rolled
            // back.
            if (null != db && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return paths.size();
    }

    public List<String> queryFav(Context context, DataService.ViewType type) {
        SQLiteDatabase db = null;
        ArrayList<String> paths = new ArrayList<String>();
        try {
            db = getDB();
            DataService.ViewOrder order = FileMgrConfig.getInstance().getViewOrder(type);
            // Maps the configured view order to an SQL ORDER BY. BY_SIZE gives "fav_size"
            // ascending, BY_NAME sorts by title and BY_DATE by file modify time. Any other order
            // lists the most recently added first. Favorites imported during the sync are appended
            // after the sorted rows.
            String orderString = order == DataService.ViewOrder.BY_NAME ? "fav_title" :
                                 order == DataService.ViewOrder.BY_SIZE ? "fav_size" :
                                 order == DataService.ViewOrder.BY_DATE ? "fav_modify_time" : "add_time desc";
            db.beginTransaction();
            Cursor cursor = db.query(FAV_TABLE_NAME, 
                                     new String[] { "fav_path", "fav_title","fav_size","fav_modify_time"},
                                     "fav_path NOT LIKE '%/.%' and " + " fav_id is not null",
                                     null, null, null, orderString);
            syncFavList(cursor, paths);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return paths;
    }

    /**
     * Reconciles the local table with MediaStore. Paths that are kept are added to paths, and
     * lowercase copies go into newList for the second pass. It closes the given cursor and always
     * ends by clearing mRenamedFavList.
     */
    private void syncFavList(Cursor cursor, List<String> paths) {
        List<String> newList = new ArrayList<String>();
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                // Loops getCount times and moves forward at the end of each pass, instead of
                // testing isAfterLast.
                for (int i = 0; i < cursor.getCount(); i++) {
                    String path = cursor.getString(cursor
                            .getColumnIndexOrThrow("fav_path"));
                    // Looks up the MediaStore row whose DATA column matches this path exactly,
                    // reading only its favorite flag.
                    Cursor cur = FileMgrAppImpl.getApplication().getAndroidContext()
                            .getContentResolver().query(MediaStore.Files.getContentUri("external"),
                                    new String[] { MediaStore.Files.FileColumns.IS_FAVORITE },
                                    MediaStore.Files.FileColumns.DATA + "=?",
                                    new String[] { path }, null);
                    if (null != cur) {
                        if ((cur.getCount() > 0 && cur.moveToFirst())) {
                            // Case 1: MediaStore has the row and it is flagged as a favorite. The
                            // path is kept only if the file still exists.
                            if (cur.getInt(cur.getColumnIndexOrThrow(MediaStore.Files.FileColumns.IS_FAVORITE)) == 1
                                    && new File(path).exists()) {
                                // Add the file to list only if it exists.
                                if (!paths.contains(path)) {
                                    paths.add(path);
                                    newList.add(path.toLowerCase());
                                }
                            } else { // Not a favorite in MediaStore, or missing on disk.
                                // Case 2: the row is not flagged, or the file is gone. A
                                // just-renamed path is kept and flagged again; any other path is
                                // removed from both MediaStore and the table.
                                if (mRenamedFavList.contains(path)) {
                                    if (!paths.contains(path)) {
                                        paths.add(path);
                                        newList.add(path.toLowerCase());
                                        updateMediaStoreFav(path, 1);
                                    }
                                } else {
                                    deleteFavItem(path);
                                }
                            }
                        } else {
                            // Case 3: MediaStore has no row for the path. The file on disk decides
                            // whether the path is kept or deleted.
                            if (new File(path).exists()) {
                                // Add the file to list only if it exists.
                                if (!paths.contains(path)) {
                                    paths.add(path);
                                    newList.add(path.toLowerCase());
                                }
                            } else {
                                deleteFavItem(path);
                            }
                        }
                        cur.close();
                    } else {
                        // If the MediaStore query returns null, an existing file is kept, but a
                        // missing one is left in the table instead of being deleted.
                        if (new File(path).exists()) {
                            // Add the file to list only if it exists.
                            if (!paths.contains(path)) {
                                paths.add(path);
                                newList.add(path.toLowerCase());
                            }
                        }
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        // Second pass: imports every favorite that MediaStore knows but the table lacks, so
        // favorites set outside this class show up.
        Cursor cursor1 = FileMgrAppImpl.getAppContext().getContentResolver().query(
                MediaStore.Files.getContentUri("external"),
                new String[] { MediaStore.Files.FileColumns.DATA },
                MediaStore.Files.FileColumns.IS_FAVORITE + " = 1", null, null);
        if (null != cursor1) {
            int count = cursor1.getCount();

            if (cursor1.moveToFirst()) {
                for (int i = 0; i < count; i++) {
                    String path = cursor1.getString(cursor1
                            .getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                    // The match ignores case. For example, a MediaStore path /sdcard/A.jpg matches
                    // a table row /sdcard/a.jpg and is not imported again. Hidden paths are
                    // skipped so they match the "/." filter of the queries.
                    if (!newList.contains(path.toLowerCase()) && !path.contains("/.")) {
                        paths.add(path);
                        insertFavItem(path);
                    }
                    cursor1.moveToNext();
                }
            }
            cursor1.close();
        }
        // Renamed paths are protected for this one sync only; after it they are checked like any
        // other row.
        mRenamedFavList.clear();
    }

    /**
     * The columns are aliased to _id, _data and title so the cursor can feed adapters that expect
     * those names; CursorAdapter requires _id. The caller gives a raw selection with no arguments
     * and must close the returned cursor.
     */
    public Cursor queryFavForSearch(String selection) {
        SQLiteDatabase db = getDB();
        db.beginTransaction();
        Cursor cursor = db.query(FAV_TABLE_NAME, 
                                 new String[] { "fav_id as _id", "fav_path as _data", 
                                                 "fav_title as title" },
                                 selection,
                                 null, null, null, "add_time desc");
        db.setTransactionSuccessful();
        db.endTransaction();
        return cursor; 
    }

    /**
     * Sets the MediaStore flag, then adds a table row without checking for an existing one, so
     * calling it twice leaves two rows.
     */
    public boolean insertFavItem(String path) {
        updateMediaStoreFav(path, 1);
        return insertFavItemToDb(path);
    }
    
    private boolean insertFavItemToDb(String path) {
        boolean isSuccess = true;
        SQLiteDatabase db = null;
        try {
            db = getDB();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            // The stored path and the size and time values all come from
            // FileUtils.getSecurePath(path), not from the raw argument.
            String secureFavPath = FileUtils.getSecurePath(path);
            File file = new File(secureFavPath);
            values.put("fav_path", secureFavPath);
            values.put("fav_title", file.getName());
            values.put("fav_size", file.length());
            values.put("fav_modify_time", file.lastModified());
            values.put("add_time", System.currentTimeMillis());
            db.insert(FAV_TABLE_NAME, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "insertFavItem() java.lang.Exception e=" + e);
            isSuccess = false;
        } finally {
            if (null != db && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return isSuccess;
    }

    /**
     * Clears the MediaStore flag, then removes the table rows. Returns the number of rows deleted,
     * or 0 on error.
     */
    public int deleteFavItem(String path) {
        updateMediaStoreFav(path, 0);
        return deleteFavItemFromDb(path);
    }
    
    private int deleteFavItemFromDb(String path) {
        int result = 0;
        Log.d(TAG, "deleteFavItem() path=" + path);
        SQLiteDatabase db = null;
        try {
            db = getDB();
            db.beginTransaction();
            // The match is exact, and every row with this path is removed, so duplicate rows go
            // together.
            result = db.delete(FAV_TABLE_NAME, "fav_path=?", new String[] { path });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "deleteFavItem() java.lang.Exception e=" + e);
            result = 0;
        } finally {
            if (null != db && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return result;
    }

    /**
     * Done as a delete plus an insert, so the entry gets a new id and an add_time of now.
     */
    public void renameFavItem(String oldPath, String newPath) {
        deleteFavItem(oldPath);
        insertFavItem(newPath);
    }

    /**
     * Rebuilds the path of every favorite under oldFile once oldFile is renamed to mNewName in the
     * same parent folder. For example, with oldFile /sdcard/Docs, name Notes and entry
     * /sdcard/Docs/a.txt, the new path is /sdcard/Notes/a.txt. Each entry is assumed to start with
     * oldFile.
     */
    public void renameFavFiles(String oldFile, List<String> favList, String mNewName) {
        mRenamedFavList.clear();
        try {
            if (favList != null && favList.size() > 0) {
                String parent = new File(oldFile).getParent();
                String newPath = parent + File.separator + mNewName;
                for (String file : favList) {
                    // Replacing the whole string with itself just yields the new path built from
                    // the part after the oldFile prefix.
                    String replaceFile = file.replace(file,
                            newPath + file.substring(oldFile.length()));
                    if(replaceFile.equals(oldFile))
                        continue;
                    // Only the table is written here. MediaStore is flagged during the next sync
                    // through mRenamedFavList. The old rows stay until that sync finds their files
                    // missing and deletes them.
                    insertFavItemToDb(replaceFile);
                    mRenamedFavList.add(replaceFile);
                    Log.d(TAG, "Fav onComplete() old=" + oldFile + ", new=" + replaceFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only fav_path; title, size and the two times keep their old values, and MediaStore
     * is not touched.
     */
    public void modifyFavItem(String oldPath, String newPath) {
        SQLiteDatabase db = null;
        try {
            db = getDB();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("fav_path", newPath);
            db.update(FAV_TABLE_NAME, values, "fav_path=?", new String[] { oldPath });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "modifyFavItem() java.lang.Exception e=" + e);
        } finally {
            if (null != db && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * Runs on the DataLoader executor. Its result is true when at least one row has exactly this
     * path, and false when none does or the query fails.
     */
    class IsFavItemExists implements Callable<Object> {
        public String path;
        boolean ret = false;

        public IsFavItemExists(String path) {
            this.path = path;
        }

        @Override
        public Object call() {
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = getDB();
                db.beginTransaction();
                c = db.query(FAV_TABLE_NAME, new String[] { "fav_id" },
                        "fav_path=?", new String[] { path }, null, null, null);
                if (null != c && c.moveToFirst()) {
                    ret = true;
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(TAG, "isFavItemExists() java.lang.Exception e=" + e);
            } finally {
                if (null != c) {
                    c.close();
                }
                if (null != db && db.inTransaction()) {
                    db.endTransaction();
                }
            }

            return ret;
        }
    }

    /**
     * Waits at most 100 ms. A timeout, an interruption or any failure returns false, the same
     * answer as "not a favorite".
     */
    public boolean isFavItemExists(String path) {
        DataLoader dataLoader = DataLoader.getInstance();
        Future<Object> future = dataLoader.submit((Callable<Object>) new IsFavItemExists(
                path));
        boolean ret = false;
        try {
            ret = (Boolean) future.get(100, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public boolean insertFavItem(ArrayList<String> paths) {
        updateMediaStoreFav(paths, 1);
        return insertFavItemToDb(paths);
    }
    
    /**
     * All paths are inserted in one transaction, so an exception rolls back the whole batch. The
     * raw path is stored, but the file values are read from the path returned by getSecurePath.
     * The single ContentValues is reused, and every key is overwritten on each pass.
     */
    private boolean insertFavItemToDb(ArrayList<String> paths) {
        boolean ret = true;
        SQLiteDatabase db = null;
        try {
            db = getDB();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            for (String path : paths) {
                String secureFavPath = FileUtils.getSecurePath(path);
                File file = new File(secureFavPath);
                values.put("fav_path", path);
                values.put("fav_title", file.getName());
                values.put("fav_size", file.length());
                values.put("fav_modify_time", file.lastModified());
                values.put("add_time", System.currentTimeMillis());
                db.insert(FAV_TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ret = false;
        } finally {
            if (null != db && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return ret;
    }

    /**
     * Java picks this overload for an ArrayList argument. It clears the MediaStore flags in one IN
     * update and then deletes the rows one path at a time.
     */
    public int deleteFavItem(ArrayList<String> paths) {
        
        updateMediaStoreFav(paths, 0);
        return deleteFavItemFromDb(paths);
    }
    
    private int deleteFavItemFromDb(ArrayList<String> paths) {
        int ret = 0;
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = getDB();
            db.beginTransaction();
            for (String path : paths) {
                // Only a non-null cursor is needed before deleting. The deleted counts are summed
                // across paths, and an exception resets the total to 0 and rolls everything back.
                c = db.query(FAV_TABLE_NAME, new String[] { "fav_id" },
                        "fav_path=?", new String[] { path }, null, null, null);
                if (null != c) {
                    ret += db.delete(FAV_TABLE_NAME, "fav_path=?",
                            new String[] { path });
                    c.close();
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ret = 0;
        } finally {
            if (null != c) {
                c.close();
            }
            if (null != db && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return ret;
    }

    /**
     * Returns every favorite path that starts with contain, or null, not an empty list, when none
     * match or the query fails. SQLite LIKE ignores case for ASCII, and % or _ inside contain act
     * as wildcards.
     */
    public List<String> containFavItems(String contain) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<String> ret = null;
        try {
            db = getDB();
            db.beginTransaction();
            String selection = "fav_path LIKE ?";
            cursor = db.query(FAV_TABLE_NAME, new String[] { "fav_path" },
                    selection, new String[] { contain + "%" }, null, null, null);
            db.setTransactionSuccessful();
            if (null != cursor && cursor.moveToFirst()) {
                ret = new ArrayList<>();
                do {
                    String path = cursor.getString(cursor
                            .getColumnIndexOrThrow("fav_path"));
                    ret.add(path);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return ret;
    }

    /**
     * Empties only the local table; MediaStore favorite flags are left unchanged.
     */
    public void cleanFavTable() {
        SQLiteDatabase db = null;
        try {
            db = getDB();
            db.beginTransaction();
            db.execSQL("DELETE FROM " + FAV_TABLE_NAME);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "cleanFavTable() java.lang.Exception e=" + e);
        } finally {
            if (null != db && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * A plain List argument reaches this overload; an ArrayList goes to the other one. It removes
     * the table rows in a single DELETE, for example "fav_path in (?,?,?)" for three paths, and
     * does not touch MediaStore.
     */
    public int deleteFavItem(List<String> paths) {
        try {
            int ret = 0;
            SQLiteDatabase db = getDB();
            db.beginTransaction();
            try {
                ret = 0;
                String whereClause = "fav_path" + composeInString(paths);
                String[] whereArgs = new String[paths.size()];
                paths.toArray(whereArgs);
                ret = db.delete(FAV_TABLE_NAME, whereClause, whereArgs);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != db && db.inTransaction()) {
                    db.endTransaction();
                }
            }
            return ret;
        } catch (Exception e) {
            Log.e(TAG, "deleteRecItem() java.lang.Exception e=" + e);
        }
        return 0;
    }

    public boolean saveSearchQueryItem(String query){
        boolean result = true;
        SQLiteDatabase db = null;
        try {
            db = getDB();
            db.beginTransaction();
            // Insert the new query into search saved query table.
            ContentValues value = new ContentValues();
            value.put("search_query", query);
            // Deleting an equal query before inserting moves a repeated search to the top. For
            // example, saving "cat" again gives it a new, higher query_id.
            db.delete(SEARCH_SAVED_QUERY_TABLE_NAME, "search_query = ?", new String[] { query });
            db.insertOrThrow(SEARCH_SAVED_QUERY_TABLE_NAME, null, value);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "saveSearchQueryItem() java.lang.Exception e=" + e);
            result = false;
        } finally {
            if (null != db && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return result;
    }

    /**
     * Returns up to MAX_PROPOSED_SUGGESTIONS saved queries, newest first, or an empty list on
     * error.
     */
    public ArrayList<String> getSearchSavedQuery() {
        ArrayList<String> list = new ArrayList<String>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getDB();
            db.beginTransaction();
            cursor = db.query(SEARCH_SAVED_QUERY_TABLE_NAME, new String[] { "search_query" },
                    null, null, null ,null, "query_id DESC",
                    String.valueOf(MAX_PROPOSED_SUGGESTIONS));
            db.setTransactionSuccessful();
            if (cursor != null) {
                int count = cursor.getCount();
                if (cursor.moveToFirst()) {
                    for (int i = 0; i < count; i++) {
                        list.add(cursor.getString(0));
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
           e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (null != db && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return list;
    }

    public void cleanSearchSavedQueryTable() {
        SQLiteDatabase db = null;
        try {
            db = getDB();
            db.beginTransaction();
            db.execSQL("DELETE FROM " + SEARCH_SAVED_QUERY_TABLE_NAME);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "cleanSearchSavedQueryTable() java.lang.Exception e=" + e);
        } finally {
            if (null != db && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }
    /**
     * Sets the favorite flag on the MediaStore row whose DATA column equals path exactly; the
     * count of updated rows is ignored.
     */
    private void updateMediaStoreFav(String path, int is_favorite) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.IS_FAVORITE, is_favorite);
        FileMgrAppImpl.getAppContext().getContentResolver()
                .update(MediaStore.Files.getContentUri("external"),
                        values, MediaStore.Files.FileColumns.DATA + "=?",
                        new String[] {path});
    }


    /**
     * Updates all paths in one IN clause. Its placeholders come from composeInString, and its
     * arguments follow the list order.
     */
    private void updateMediaStoreFav(ArrayList<String> paths, int is_favorite) {
        String whereClause = MediaStore.Files.FileColumns.DATA + composeInString(paths);
        String[] whereArgs = new String[paths.size()];
        paths.toArray(whereArgs);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.IS_FAVORITE, is_favorite);
        FileMgrAppImpl.getAppContext().getContentResolver()
                .update(MediaStore.Files.getContentUri("external"),
                        values, whereClause, whereArgs);
    }

    /**
     * Builds one placeholder for each path. For example, two paths give " in (?,?)". An empty list
     * leaves only " in (", so callers must pass at least one path.
     */
    private String composeInString(List<String> paths) {
        int count = paths.size();
        StringBuilder builder = new StringBuilder();
        builder.append(" in (");
        for (int i = 0; i < count; i++) {
            if (paths.size() == ( i + 1)) {
                builder.append("?");
                builder.append(")");
            } else {
                builder.append("?");
                builder.append(",");
            }
        }
        return builder.toString();
    }

    public boolean insertRecentSourceFolder(String sourcePath) {
        boolean result = true;
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = getDB();
            db.beginTransaction();
            c = db.query(RECENT_SOURCE_FOLDER_TABLE_NAME, new String[] {"recent_source_path"}, "recent_source_path=?"
                            , new String[]{sourcePath}, null, null, null);
            // When the folder is already stored, nothing is inserted and the transaction is never
            // marked successful, but the method still returns true.
            if (c != null && c.getCount() > 0) {
                // Do nothing.
            } else {
                ContentValues values = new ContentValues();
                values.put("recent_source_path", sourcePath);
                db.insert(RECENT_SOURCE_FOLDER_TABLE_NAME, null, values);
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (null != db && db.inTransaction()) {
                db.endTransaction();
            }
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Reads all stored source folders, most recently inserted first. It runs on the DataLoader
     * executor through getRecentSourceFolder.
     */
    class GetRecentSourceFolder implements Callable<Object> {
        ArrayList<String> list = new ArrayList<String>();

        @Override
        public Object call() {
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = getDB();
                db.beginTransaction();
                c = db.query(RECENT_SOURCE_FOLDER_TABLE_NAME, new String[] {"recent_source_path"}, null, null, null ,null,"recent_source_id DESC");
                db.setTransactionSuccessful();
                if (c != null) {
                    int count = c.getCount();
                    if (c.moveToFirst()) {
                        for (int i = 0; i < count; i++) {
                            list.add(c.getString(0));
                            c.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
               e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
                if (null != db && db.inTransaction()) {
                    db.endTransaction();
                }
            }
            return list;
        }
    }

    /**
     * Waits at most 100 ms; on a timeout or any failure it returns an empty list.
     */
    public ArrayList<String> getRecentSourceFolder() {
        DataLoader dataLoader = DataLoader.getInstance();
        Future<Object> future = dataLoader
                .submit((Callable<Object>) new GetRecentSourceFolder());
        ArrayList<String> list = new ArrayList<String>();
        try {
            list = (ArrayList<String>) future.get(100, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public void deleteRecentSourceFolder(String sourcePath) {
        SQLiteDatabase db = null;
        try {
            db = getDB();
            db.beginTransaction();
            db.delete(RECENT_SOURCE_FOLDER_TABLE_NAME,
                 "recent_source_path=?", new String[] { sourcePath });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * list holds parallel lists: index 0 has media ids (Long), 1 paths (String), 2 durations
     * (Long) and 3 sizes (Long). The row count comes from list 0. A wrong element type or a
     * shorter list throws, which rolls back every row and returns false.
     */
    public boolean insertRecentFilesItem(List<ArrayList> list) {
        boolean result = true;
        SQLiteDatabase db = null;
        try {
            db = getDB();
            db.beginTransaction();
            for (int i = 0; i < list.get(0).size(); i++) {
                ContentValues values = new ContentValues();
                values.put("recent_source_media_id",(long) (Long) list.get(0).get(i));
                values.put("recent_source_path",(String) list.get(1).get(i));
                values.put("recent_source_duration",(long) (Long) list.get(2).get(i));
                values.put("recent_source_size",(long) (Long) list.get(3).get(i));
                db.insert(RECENT_SOURCE_FILE_TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (null != db && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return result;
    }

    /**
     * Each entry is the path and the media id joined by one space, for example "/sdcard/a.mp3 42".
     * No ORDER BY is given. A path may itself contain spaces, so the id is the text after the last
     * space.
     */
    public ArrayList<String> getRecentSourceFile() {
        ArrayList<String> list = new ArrayList<String>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getDB();
            db.beginTransaction();
            cursor = db.query(RECENT_SOURCE_FILE_TABLE_NAME, new String[] { "recent_source_path", "recent_source_media_id" },
                    null, null, null ,null, null);
            db.setTransactionSuccessful();
            if (cursor != null) {
                int count = cursor.getCount();
                if (cursor.moveToFirst()) {
                    for (int i = 0; i < count; i++) {
                        list.add(cursor.getString(cursor.getColumnIndexOrThrow("recent_source_path")) + " " +
                                 cursor.getLong(cursor.getColumnIndexOrThrow("recent_source_media_id")));
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
           e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (null != db && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return list;
    }

}
