/*
 * SQLite helper for a database with three tables: category paths with their type, favorite paths,
 * and recent paths. Favorite and recent rows are stamped with an add time. CategoryScanService
 * opens a new helper for each database operation that is given a Context.
 */
package zte.com.cn.filer.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CategoryDBProvider extends SQLiteOpenHelper {
	
	public final static String CATE_TABLE_NAME = "cate_table";
	public final static String FAV_TABLE_NAME = "fav_table";
	public final static String RECENT_TABLE_NAME = "recent_table";
	
	private static final int DATABASE_VERSION = 3;
	private static final String DATABASE_NAME = "catedb";
	
	public CategoryDBProvider(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table " 
				+ CATE_TABLE_NAME + " (cat_id integer primary key autoincrement, cat_path text not null, cat_type integer not null);";
		db.execSQL(sql);
		
		sql = "create table " 
				+ FAV_TABLE_NAME + " (fav_id integer primary key autoincrement, fav_path text not null, add_time long not null);";
		db.execSQL(sql);
		
		sql = "create table " 
				+ RECENT_TABLE_NAME + " (recent_id integer primary key autoincrement, recent_path text not null, add_time long not null);";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops all three tables and recreates them empty, so stored category rows,
		// favorites and recents are lost. Raising DATABASE_VERSION therefore wipes existing data.
		String sql = "drop table " 
				+ CATE_TABLE_NAME;
		db.execSQL(sql);
		
		sql = "drop table " 
				+ FAV_TABLE_NAME;
		db.execSQL(sql);
		
		sql = "drop table " 
				+ RECENT_TABLE_NAME;
		db.execSQL(sql);
		
		this.onCreate(db);
	}
	
	
}
