/*
 * Opens the local SQLite file and, when the file is first created, builds five tables: downloads,
 * favorites, listening history, a URL cache and search history. The public constants are the table
 * and column names that other code must use to query these tables, so renaming a value here
 * renames the column only in newly created databases. Because onUpgrade does nothing, existing
 * installs keep whatever schema they were first created with.
 */
package com.nortator.a.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private final static String DB_NAME = "download.db"; // 数据库名称
	/**
	 * Passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade instead of
	 * onCreate on devices that already have the file.
	 */
	private final static int version = 1; // 数据库版本

	/*
	 * 下载所用到的数据表
	 */
	public static final String DOWNLOAD_TABLE_TITILE = "download_info"; // 表明
	public static final String DOWNLOAD_ID = "_id"; // _id，自增
	/**
	 * Use this constant, not a literal: the column it names is threadId.
	 */
	public static final String AUDIO_ID = "threadId";
	public static final String DOWNLOAD_TITLE = "title"; // 作品名
	public static final String DOWNLOAD_CURRENTPOSITION = "currentPosition"; // 当前已下载数据长度
	public static final String DOWNLOAD_TOTALSIZE = "totalSize";      
	public static final String DOWNLOAD_PERCENT = "percent";
	public static final String DOWNLOAD_URL = "url";
	public static final String DOWNLOAD_LOCALURL = "localUrl";
	public static final String DOWNLOAD_PICWEBURL = "picWebUrl";
	public static final String DOWNLOAD_PICLOCALURL = "picLocalUrl"; //图片的本地路径
	public static final String DOWNLOAD_PICWEBURLSMALL = "picWebUrlSmall";
	public static final String DOWNLOAD_DOWNLOADSPEED = "downloadSpeed";
	public static final String DOWNLOAD_STATUS = "status";  
	public static final String DOWNLOAD_AUTHOR = "author";  
	public static final String DOWNLOAD_CATEGORY = "category";

	/*
	 * 收藏
	 */
	public static final String COLLECT_TABLE_TITILE = "collect_info"; // 表明
	public static final String COLLECT_ID = "_id";
	public static final String COLLECT_AUDIO_ID = "audio_id";

	/*
	 * 播放历史
	 */
	public static final String LISTEN_TABLE_TITILE = "listen_info"; // 表明
	public static final String LISTEN_ID = "_id";
	public static final String LISTEN_AUDIO_ID = "audio_id";
	
	/**
	 * 缓存数据库
	 */
	public final static String TABLE_CACHE = "cacheUrl";
	public static final String TABLE_CACHE_ID = "_id";
	/**
	 * Every table's key column is _id, while this constant names the cache table's separate id
	 * column; don't mix the two.
	 */
	public static final String TABLE_CACHE_UID = "id";
	public static final String TABLE_CACHE_CACHEURL = "url";
	public static final String TABLE_CACHE_TITLE = "title";

	/**
	 * Columns named title, author, percent, currentPosition and category appear in several tables.
	 * Each constant belongs to the table its prefix names, even where it is declared after a
	 * different table's group.
	 */
	public static final String COLLECT_TITLE = "title";

	public static final String LISTEN_TITLE = "title";
	public static final String LISTEN_PERCENT = "percent";
	public static final String LISTEN_AUTHOR = "author";
	public static final String LISTEN_SOURCE_URL = "source_url";
	public static final String LISTEN_HASNEXT = "hasNext";
	public static final String LISTEN_NEXTURL = "nextUrl";  
	public static final String LISTEN_TYPE = "type";
	public static final String LISTEN_NUMOFSERIES = "numOfSeries";
	public static final String LISTEN_POSTER_400_400 = "poster_400_400";
	public static final String LISTEN_WEBPICSMALL = "webPicSmall";
	public static final String LISTEN_CURRENTPOSITION = "currentPosition";
	public static final String LISTEN_MP3DURATION = "mp3Duration";  //媒体文件的时长
	public static final String LISTEN_CATEGORY = "category";

	/*
	 * 查询历史
	 */
	public static final String QUERY_HISTORY_TABLE_TITILE = "query_his"; // 表明
	public static final String QUERY_HISTORY_ID = "_id";
	public static final String QUERY_HISTORY_TITLE = "history_title";
	
	/**
	 * Opening is lazy: the file is created, and onCreate runs, on the first getReadableDatabase or
	 * getWritableDatabase call.
	 */
	public DBHelper(Context context) {
		super(context, DB_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// The phrase "create table if not exists" keeps this from failing when a table is already
		// present, and AUTOINCREMENT keys are never reused. Under SQLite's affinity rules, string
		// and long give NUMERIC, double gives REAL, and int and integer give INTEGER. As a result,
		// numeric-looking text in a string column is stored as a number.
		db.execSQL("create table if not exists " + DOWNLOAD_TABLE_TITILE + "("
				+ DOWNLOAD_ID + " integer PRIMARY KEY AUTOINCREMENT, "
				+ AUDIO_ID + " integer, " 
				+ DOWNLOAD_TITLE + " string, " 
				+ DOWNLOAD_CURRENTPOSITION + " double, "
				+ DOWNLOAD_TOTALSIZE + " double,"
				+ DOWNLOAD_PERCENT + " integer,"
				+ DOWNLOAD_URL + " string,"
				+ DOWNLOAD_LOCALURL + " string,"
				+ DOWNLOAD_PICWEBURL + " string,"
				+ DOWNLOAD_PICLOCALURL + " string,"
				+ DOWNLOAD_PICWEBURLSMALL + " string," 
				+ DOWNLOAD_DOWNLOADSPEED + " int,"
				+ DOWNLOAD_STATUS + " int, "
				+ DOWNLOAD_AUTHOR + " string,"
				+ DOWNLOAD_CATEGORY + " int)"
				);

		db.execSQL("create table if not exists " + COLLECT_TABLE_TITILE + "("
				+ COLLECT_ID + " integer PRIMARY KEY AUTOINCREMENT, "
				+ COLLECT_AUDIO_ID + " integer, " + COLLECT_TITLE + " string)");

		db.execSQL("create table if not exists " + LISTEN_TABLE_TITILE + "("
				+ LISTEN_ID + " integer PRIMARY KEY AUTOINCREMENT, "
				+ LISTEN_AUDIO_ID + " integer, " + LISTEN_TITLE + " string, "
				+ LISTEN_PERCENT + " string, " + LISTEN_AUTHOR + " string, "
				+ LISTEN_SOURCE_URL + " string, " + LISTEN_HASNEXT	+ " integer, "
				+ LISTEN_NEXTURL + " string, " + LISTEN_TYPE + " string, "
				+ LISTEN_NUMOFSERIES + " integer, " + LISTEN_POSTER_400_400	+ " string, "
				+ LISTEN_WEBPICSMALL + " string, " + LISTEN_CURRENTPOSITION	+ " long, "
				+ LISTEN_MP3DURATION + " integer, " 
				+ LISTEN_CATEGORY + " int)");
		
		db.execSQL("create table if not exists " + TABLE_CACHE + "(" 
				+ TABLE_CACHE_ID + " integer PRIMARY KEY AUTOINCREMENT," 
				+ TABLE_CACHE_UID + " integer,"
				+ TABLE_CACHE_CACHEURL	+ " string," 
				+ TABLE_CACHE_TITLE	+ " string)");
		
		db.execSQL("create table if not exists " + QUERY_HISTORY_TABLE_TITILE + "(" 
				+ QUERY_HISTORY_ID + " integer primary key autoincrement," 
				+ QUERY_HISTORY_TITLE + " string)");
	}

	/**
	 * Left empty. With the version still at 1 this never runs; after a version bump it would leave
	 * the old tables untouched, so schema changes made in onCreate would reach only fresh
	 * installs.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
