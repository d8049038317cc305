/*
 * Supplies the data behind the file categories. Image, audio and video counts and paths come from
 * the MediaStore, while CAT_APK, CAT_COMPRESS and CAT_DOC files are found by walking the file tree
 * and are stored in the category table. A scan calls scanAll on a root with isRoot true, which
 * spreads the top-level folders over a four-thread pool and collects matches in the three shared
 * lists. replaceResData then rewrites the table from those lists and empties them. Favorites and
 * recents live in their own tables; methods that take a Context open and close their own
 * connection.
 */
package zte.com.cn.filer.service;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import zte.com.cn.filer.Filer;
import zte.com.cn.filer.domain.CategoryItem;
import zte.com.cn.filer.utils.UIConfig;

public class CategoryScanService {

	private final static String TAG = "CategoryScanService";
	
	/**
	 * Filled by addResPath from several scan threads at once. Only replaceResData and clean empty
	 * them.
	 */
	public final ArrayList<String> appFileList = new ArrayList<String>();
	public final ArrayList<String> docFileList = new ArrayList<String>();
	public final ArrayList<String> archFileList = new ArrayList<String>();
	
	
    /**
     * Each worker walks one top-level folder per task. The futures are kept in result so that the
     * root scanAll call can wait for all of them.
     */
    private ExecutorService pool = Executors.newFixedThreadPool(4);  
    List<Future<Boolean>> result = new ArrayList<Future<Boolean>>();
	
    public synchronized void clean() {
    	appFileList.clear();
    	docFileList.clear();
    	archFileList.clear();
    }
    
	/**
	 * Returns the number of MediaStore rows for the image, audio or video category, or -1 for any
	 * other category. A null cursor gives 0. Audio counts only rows flagged as music, and files
	 * are not checked for existence, unlike in queryPaths.
	 */
	public synchronized int queryMediaCount(Context context, int cat) {
		int count = 0;
		String[] columns = {BaseColumns._ID};
		Uri uriExt = null;
		
		if (cat == CategoryItem.CAT_IMG) {
			uriExt = Images.Media.EXTERNAL_CONTENT_URI;
		} else if (cat == CategoryItem.CAT_SOUND) {
			uriExt = Audio.Media.EXTERNAL_CONTENT_URI;
		} else if (cat == CategoryItem.CAT_VIDEO) {
			uriExt = Video.Media.EXTERNAL_CONTENT_URI;
		} else {
			return -1;
		}
		
		ContentResolver cr = context.getContentResolver();
		Cursor curExt = null;
		
		if (cat == CategoryItem.CAT_SOUND) {
			curExt = cr.query(uriExt, columns, Audio.Media.IS_MUSIC + "==1", null, null);
		} else {
			curExt = cr.query(uriExt, columns, null, null,null);
		}
		
		
		if (curExt != null){
			curExt.moveToFirst();
			count += curExt.getCount();
			curExt.close();
		}

		
		return count;
	}

	/**
	 * Counts category-table rows of the given type without checking whether the files still exist;
	 * returns 0 for a null context.
	 */
	public synchronized int queryResCount(Context ctx,int cat) {

		int count = 0;
		
		if (ctx == null)
			return count;
		
		SQLiteDatabase db = new CategoryDBProvider(ctx).getReadableDatabase();
		Cursor ret;
		
		ret = db.query(CategoryDBProvider.CATE_TABLE_NAME, new String[]{"cat_id"}, "cat_type" + "=?", new String[]{String.valueOf(cat)}, null, null, null);

		if (ret != null) {
			count = ret.getCount();
			ret.close();
		}

		db.close();
		
		return count;
	}
	
	public synchronized void deleteRes(Context ctx, String path) {
		SQLiteDatabase db = new CategoryDBProvider(ctx).getWritableDatabase();

		db.delete(CategoryDBProvider.CATE_TABLE_NAME, "cat_path" + "=?", new String[]{path});

		db.close();
	}
	
	/**
	 * Updates every row whose path equals oldPath, so a path stored under several types is renamed
	 * in all of them.
	 */
	public synchronized void renameRes(Context ctx, String path,String oldPath) {
		SQLiteDatabase db = new CategoryDBProvider(ctx).getWritableDatabase();
		ContentValues vlu = new ContentValues();
		vlu.put("cat_path", path);
		db.update(CategoryDBProvider.CATE_TABLE_NAME,vlu, "cat_path" + "=?", new String[]{oldPath});
		db.close();
	}

	
	public synchronized void insertRes(Context ctx, String path, int cat) {
		SQLiteDatabase db = new CategoryDBProvider(ctx).getWritableDatabase();
		ContentValues vlu = new ContentValues();
		vlu.put("cat_path", path);
		vlu.put("cat_type", cat);
		db.insert(CategoryDBProvider.CATE_TABLE_NAME, null, vlu);
		db.close();
	}
	/**
	 * Returns null, not an empty list, for non-media categories. Column 1 is DATA, the file path,
	 * and rows whose file is missing are left out.
	 */
	public synchronized List<String> queryPaths(Context context, int cat) {
		List<String> result = new ArrayList<String>();
		String[] columns = {BaseColumns._ID, MediaColumns.DATA};
		Uri uriExt = null;
		
		if (cat == CategoryItem.CAT_IMG) {
			uriExt = Images.Media.EXTERNAL_CONTENT_URI;
		} else if (cat == CategoryItem.CAT_SOUND) {
			uriExt = Audio.Media.EXTERNAL_CONTENT_URI;
		} else if (cat == CategoryItem.CAT_VIDEO) {
			uriExt = Video.Media.EXTERNAL_CONTENT_URI;
		} else {
			return null;
		}
		
		ContentResolver cr = context.getContentResolver();
		Cursor curExt = null;
		
		if (cat == CategoryItem.CAT_SOUND) {
			curExt = cr.query(uriExt, columns, Audio.Media.IS_MUSIC + "==1", null, null);
			
		} else {
			curExt = cr.query(uriExt, columns, null, null,null);
		}
		// only report media entries whose file still exists
		if (curExt != null){
			curExt.moveToFirst();
			for (int i = 0; i < curExt.getCount();i++) {
				File f = new File(curExt.getString(1));
				if (f.exists()) {
					result.add(curExt.getString(1));
				}
				curExt.moveToNext();
			}
			curExt.close();
		}
		
		return result;
	}
	
	/**
	 * Walks rootFile and records matching files. With isRoot true, each accepted subfolder becomes
	 * a pool task and files directly in rootFile are recorded on this thread. The call then blocks
	 * until every submitted future finishes and clears result. With isRoot false it recurses on
	 * the calling thread. The method must stay unsynchronized: workers call it while the root call
	 * waits on them, so holding this object's lock here would stall them. The global stop flag is
	 * checked on entry and before each entry, which ends the walk early once the flag is set.
	 */
	@SuppressLint("DefaultLocale")
	public void scanAll(File rootFile, SQLiteDatabase db, boolean isRoot) {
		
		if (UIConfig.globalStopFlag){
            return;
        }
		
		File folders[] = rootFile.listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					if (pathname.isDirectory()) {

						// Example: a folder named Android whose parent is one of the
						// StorageService root paths is skipped, but a folder with the same name
						// one level deeper is scanned.
						if (((pathname.getParent().equals(StorageService.PHONE_PATH_TAG)
								||pathname.getParent().equals(StorageService.SD_PATH_TAG)
								||pathname.getParent().equals(StorageService.UDISK_PATH_TAG))  && pathname.getName().equalsIgnoreCase("android"))||pathname.getName().startsWith(".")){
							// exclude the android folder at a storage root and hidden folders
							return false;
						} else {
							return true;
						}
					} else {
						// Files pass only when Filer.getFileCatId returns a nonzero id for their
						// name. The category actually recorded comes from getFileResCatId below,
						// applied to the lowercased name.
						if(Filer.getFileCatId(pathname.getName()) == 0)
							return false;
						else
							return true;
					}
				}
			});
		
		if (folders != null) {
			for (File fl : folders) {
				if (UIConfig.globalStopFlag){
					break;
				}
				if (fl.isDirectory()) {
					if (isRoot) {
				        Future<Boolean> f = pool.submit(new MyScanner(fl, db));
				        result.add(f);
					} else {
						scanAll(fl, db, false);
					}
				} else {
					String name = fl.getName().toLowerCase();
					int catId = Filer.getFileResCatId(name);
					addResPath(catId,fl.getAbsolutePath());
				}
			}
		}
		
		if (isRoot) {
			try {
				for (Future<Boolean> f: result) {
					// get blocks until its task ends. An exception from any task ends this loop
					// and is printed.
					f.get();
				}
				result.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.gc();
		}
	}
			
	/**
	 * Synchronized because pool threads call it concurrently on plain ArrayLists. Category ids
	 * other than the three listed are dropped.
	 */
	private synchronized void addResPath(int catId,String absolutePath) {
		switch(catId){
		case CategoryItem.CAT_APK:
			appFileList.add(absolutePath);
			break;
		case CategoryItem.CAT_COMPRESS:
			archFileList.add(absolutePath);
			break;
		case CategoryItem.CAT_DOC:
			docFileList.add(absolutePath);
			break;
		}
	}
	
	/**
	 * Inserts every path with the given type in one transaction through a compiled statement; the
	 * null first value lets SQLite assign the autoincrement id. For a null or empty list the
	 * transaction is never marked successful, and nothing is written.
	 */
	private synchronized void insert(List<String> catList, int catType, SQLiteDatabase db) 
			throws Exception {
		db.beginTransaction();
		try {
			String sql = "insert into " + 
					CategoryDBProvider.CATE_TABLE_NAME + " values (null,?,?);";
			SQLiteStatement stat = db.compileStatement(sql);
			if (catList != null && catList.size() > 0) {
				for (String path : catList) {
					stat.bindString(1, path);
					stat.bindLong(2, catType);
					stat.executeInsert();
				}
				db.setTransactionSuccessful();
			}
		} finally {
			db.endTransaction();
		}
	}


	/**
	 * Meant to run after a root scanAll call has returned and the lists are complete. The table is
	 * emptied outside any transaction, so if an insert fails, the deletion stays and the table may
	 * be left partly filled. The lists are cleared even then.
	 */
	public synchronized void replaceResData(SQLiteDatabase db) {
		delete(db);

		try {
			insert(appFileList, CategoryItem.CAT_APK, db);
			insert(archFileList, CategoryItem.CAT_COMPRESS, db);
			insert(docFileList, CategoryItem.CAT_DOC, db);
			
		} catch (Exception e)
		{
			Log.e(TAG,e.getMessage(),e);
		}
		appFileList.clear();
		docFileList.clear();
		archFileList.clear();
		
	}
	
	public synchronized void delete(SQLiteDatabase db) {
		String sql = "delete from " + CategoryDBProvider.CATE_TABLE_NAME;
		db.execSQL(sql);
	}
	
	/**
	 * Rows whose file no longer exists are skipped but not removed from the table.
	 */
	public synchronized List<String> query(int cat, Context ctx) {
		List<String> result = new ArrayList<String>();
		
		
		SQLiteDatabase db = new CategoryDBProvider(ctx).getWritableDatabase();
		Cursor ret;
		
		ret = db.query(CategoryDBProvider.CATE_TABLE_NAME, new String[]{"cat_path"}, "cat_type" + "=?", new String[]{String.valueOf(cat)}, null, null, null);

		if (ret != null) {
			if (ret.moveToFirst()) {
				for (int i = 0; i < ret.getCount(); i++) {
					File f = new File(ret.getString(0));
					if (f.exists())
						result.add(ret.getString(0));
					ret.moveToNext();
				}
			}
			ret.close();
		}

		db.close();
		
		return result;
	}
	
	/**
	 * Oldest first by add_time, with no existence check, so favorites for deleted files still
	 * appear.
	 */
	public synchronized List<String> queryFavorites(Context ctx) {
		List<String> result = new ArrayList<String>();
		
		SQLiteDatabase db = new CategoryDBProvider(ctx).getWritableDatabase();
		Cursor ret;
		
		ret = db.query(CategoryDBProvider.FAV_TABLE_NAME, new String[]{"fav_path"}, null, null, null, null,"add_time");

		if (ret != null) {
			if (ret.moveToFirst()) {
				for (int i = 0; i < ret.getCount(); i++) {
					result.add(ret.getString(0));
					ret.moveToNext();
				}
			}
			ret.close();
		}
		db.close();
		return result;
	}
	
	/**
	 * Newest first; entries whose file is gone are skipped, but their rows stay in the table.
	 */
	public synchronized List<String> queryRecentss(Context ctx) {
		List<String> result = new ArrayList<String>();
		
		SQLiteDatabase db = new CategoryDBProvider(ctx).getWritableDatabase();
		Cursor ret;
		
		ret = db.query(CategoryDBProvider.RECENT_TABLE_NAME, new String[]{"recent_path"}, null, null, null, null,"add_time" + " desc");

		if (ret != null) {
			if (ret.moveToFirst()) {
				for (int i = 0; i < ret.getCount(); i++) {
					if (new File(ret.getString(0)).exists())
						result.add(ret.getString(0));
					ret.moveToNext();
				}
			}
			ret.close();
		}
		db.close();
		return result;
	}
	
	public synchronized int queryFavCount(Context ctx) {
		int count = 0;
		
		if (ctx == null)
			return -1;
		
		SQLiteDatabase db = new CategoryDBProvider(ctx).getWritableDatabase();
		Cursor ret;
		
		ret = db.query(CategoryDBProvider.FAV_TABLE_NAME, new String[]{"fav_id"}, null, null, null, null,"add_time");

		if (ret != null) {
			count = ret.getCount();
			ret.close();
		}

		db.close();
		
		return count;
	}

    /**
     * Unlike the overload that takes a database, this counts only entries whose file exists and
     * deletes the rows of missing ones. Example: 5 rows with 2 files gone returns 3 and leaves 3
     * rows. Returns -1 for a null context.
     */
    public synchronized int queryRecentCount(Context ctx) {
        int count = 0;
        
        if (ctx == null)
            return -1;
        
        List<String> deleteIds = new ArrayList<String>();
        SQLiteDatabase db = new CategoryDBProvider(ctx).getWritableDatabase();
        Cursor ret;
        // The single column string selects both columns: index 0 is the id and index 1 the path.
        ret = db.query(CategoryDBProvider.RECENT_TABLE_NAME, new String[]{"recent_id,recent_path"}, null, null, null, null,"add_time" + " desc");
        if (ret != null) {
            while (ret.moveToNext()) {
                if (new File(ret.getString(1)).exists()) {
                    count++;
                } else {
                	deleteIds.add(ret.getString(0));
                }
            }
            ret.close();
        }
        if(deleteIds.size() > 0) {
        	for(String id : deleteIds) {
            	db.delete(CategoryDBProvider.RECENT_TABLE_NAME, "recent_id" + "=?", new String[]{id});
            }
        }
        db.close();
        
        return count;
    }
    /**
     * Counts all rows on a connection that the caller opened and still owns, and does not close
     * it; insertRecent uses it before closing its own connection.
     */
    public synchronized int queryRecentCount(SQLiteDatabase db) {
        int count = 0;
        
        Cursor ret;
        
        ret = db.query(CategoryDBProvider.RECENT_TABLE_NAME, new String[]{"recent_id"}, null, null, null, null,"add_time" + " desc");

        if (ret != null) {
            count = ret.getCount();
            ret.close();
        }
        return count;
    }

	/**
	 * Adds the path with the current time only if no row holds that exact path; checkFavExists
	 * opens and closes its own connection before this one opens.
	 */
	public void insertFavorite(Context ctx, String path) {
		if(! checkFavExists(ctx, path)) {
			SQLiteDatabase db = new CategoryDBProvider(ctx).getWritableDatabase();
			
			ContentValues vlu = new ContentValues();
			vlu.put("fav_path", path);
			vlu.put("add_time", System.currentTimeMillis());
			
			db.insert(CategoryDBProvider.FAV_TABLE_NAME, null, vlu);

			db.close();
		}
	}
	
	/**
	 * Returns the number of rows deleted, which is 0 when the path was not a favorite.
	 */
	public int rmFavorite(Context ctx, String path) {
		SQLiteDatabase db = new CategoryDBProvider(ctx).getWritableDatabase();
		int refRow = db.delete(CategoryDBProvider.FAV_TABLE_NAME, "fav_path" + "=?", new String[]{path});
		
		db.close();
		
		return refRow;
	}
	
	public void rNameFavorite(Context ctx, String newPath, String oldPath) {
		SQLiteDatabase db = new CategoryDBProvider(ctx).getWritableDatabase();
		
		ContentValues vlu = new ContentValues();
		vlu.put("fav_path", newPath);
		db.update(CategoryDBProvider.FAV_TABLE_NAME, vlu, "fav_path" + "=?", new String[]{oldPath});

		db.close();
	}

	public boolean checkFavExists(Context ctx, String path) {
		boolean ret = false;
		SQLiteDatabase db = new CategoryDBProvider(ctx).getWritableDatabase();
		
		Cursor cs = db.query(CategoryDBProvider.FAV_TABLE_NAME,
				new String[]{"fav_id"},
				"fav_path" + "=?",
				new String[]{path}, null, null, null);
		
		if(cs != null) {
			if (cs.moveToFirst()){
				ret = true;
			}
			cs.close();
		}

		
		db.close();
		
		return ret;
	}
	
    
	public void insertRecent(Context ctx, String path) {

		boolean canReflash = true;
		SQLiteDatabase db = new CategoryDBProvider(ctx).getWritableDatabase();
		Cursor cs1 = db.query(CategoryDBProvider.RECENT_TABLE_NAME, new String[]{ "recent_id", },
				null, null, null, null, null);
		// keep at most 20 recent entries: drop the oldest one
		if (cs1 != null && cs1.getCount() >= 20) {
			cs1.moveToFirst();
			db.delete(CategoryDBProvider.RECENT_TABLE_NAME, "recent_id" + "=?", new String[] {
					cs1.getString(0)
				});
			// canReflash turns false whenever a row is removed here or below. The broadcast at the
			// end then fires only when the table grew by exactly one row.
			canReflash = false;
		}
		if (cs1 != null) {
			cs1.close();
		}
		
		Cursor cs = db.query(CategoryDBProvider.RECENT_TABLE_NAME,
			new String[]{"recent_id"},
			"recent_path" + "=?",
			new String[]{path}, null, null, null);
		
		if(cs != null) {
			if (cs.moveToFirst()){
				// A path already present is deleted and reinserted below with a fresh add_time,
				// which moves it to the top of queryRecentss.
				db.delete(CategoryDBProvider.RECENT_TABLE_NAME, "recent_path" + "=?", new String[]{path});
				canReflash = false;
			}
			cs.close();
		}
		
		ContentValues vlu = new ContentValues();
		vlu.put("recent_path", path);
		vlu.put("add_time", System.currentTimeMillis());
		
		db.insert(CategoryDBProvider.RECENT_TABLE_NAME, null, vlu);

		if (canReflash == true) {
		    // Counted on the still-open connection before it is closed below; the broadcast
		    // carries CAT_RECENT and the new row count.
		    int recentCount = queryRecentCount(db);
		    
	        Intent ret = new Intent("talletia.com.cn.filer.cateSizeChange");
	        ret.putExtra("cate_id", CategoryItem.CAT_RECENT);
	        ret.putExtra("cate_size", recentCount);
	        
            ctx.sendBroadcast(ret);
		}
	
		db.close();
	}
	
	public void clearRecent(Context ctx) {
		SQLiteDatabase db = new CategoryDBProvider(ctx).getWritableDatabase();
		db.delete(CategoryDBProvider.RECENT_TABLE_NAME, null, null);
		db.close();
	}
	
	public void clearFavorites(Context ctx) {
		SQLiteDatabase db = new CategoryDBProvider(ctx).getWritableDatabase();
		db.delete(CategoryDBProvider.FAV_TABLE_NAME, null, null);
		db.close();		
	}

	/**
	 * Pool task that walks one top-level folder with isRoot false, so it never submits further
	 * tasks. Any exception reaches the root caller through its Future.
	 */
	private class MyScanner implements Callable<Boolean> {

		private File rootFile;
		private SQLiteDatabase db;
		
		public MyScanner(File root, SQLiteDatabase db) {
			this.rootFile = root;
			this.db = db;
		}
		
		@Override
		public Boolean call() throws Exception {
			scanAll(rootFile, db, false);
			return true;
		}
		
	}

}
