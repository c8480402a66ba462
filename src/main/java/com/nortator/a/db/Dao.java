/*
 * Single SQLite access point for four tables: downloads, collected books, listening history and
 * search history. One instance is created lazily from the application context, and every public
 * method is synchronized on it, so calls from the UI thread and from download threads run one at a
 * time on the same DBHelper. Each method gets the writable database through db(), builds
 * ContentValues or a selection with bound arguments, and closes its cursor before returning. Read
 * methods return a fresh ArrayList, which is empty when no rows match.
 */
package com.nortator.a.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nortator.a.datas.CollectData;
import com.nortator.a.datas.DownloadInfo;
import com.nortator.a.datas.ListenData;

import java.util.ArrayList;

/**
 * 数据库操作：下载、收藏、收听历史和搜索历史。单例，方法同步，界面线程和下载线程共用一个连接。
 */
public class Dao {

	/**
	 * Created once by getInstance and never reset, so the first caller's context decides which
	 * DBHelper is used.
	 */
	private static Dao dao;
	private DBHelper dbHelper;

	private Dao(Context context) {
		dbHelper = new DBHelper(context);
	}

	public static synchronized Dao getInstance(Context context) {
		if (dao == null) {
			// Keeps the application context rather than an Activity, so the long-lived singleton
			// does not hold on to a screen that may be destroyed.
			dao = new Dao(context.getApplicationContext());
		}
		return dao;
	}

	/**
	 * Called on every operation rather than cached; SQLiteOpenHelper hands back the same open
	 * database after the first call, which is when it creates or upgrades it.
	 */
	private SQLiteDatabase db() {
		return dbHelper.getWritableDatabase();
	}

	/* ---------------- 下载 ---------------- */

	/**
	 * 启动时把所有未完成的下载置为暂停
	 */
	public synchronized void updateAllDownloadStatus2Pause() {
		ContentValues values = new ContentValues();
		values.put(DBHelper.DOWNLOAD_STATUS, DownloadInfo.STATUS_PAUSE);
		// Uses status <> FINISHED, so waiting, downloading and paused rows all become paused; e.g.
		// rows with statuses 0, 1, 3 end as 2, 2, 3.
		db().update(DBHelper.DOWNLOAD_TABLE_TITILE, values, DBHelper.DOWNLOAD_STATUS + "<>?",
				new String[] { DownloadInfo.STATUS_FINISHED + "" });
	}

	/**
	 * 新增一个下载任务
	 */
	public synchronized void insertDownload(DownloadInfo info) {
		ContentValues values = new ContentValues();
		// threadId is stored in the AUDIO_ID column, which ties the task to its book.
		values.put(DBHelper.AUDIO_ID, info.getThreadId());
		values.put(DBHelper.DOWNLOAD_TITLE, info.getTitle());
		values.put(DBHelper.DOWNLOAD_URL, info.getUrl());
		values.put(DBHelper.DOWNLOAD_PICWEBURL, info.getPicWebUrl());
		values.put(DBHelper.DOWNLOAD_PICLOCALURL, info.getPicLocalUrl());
		values.put(DBHelper.DOWNLOAD_PICWEBURLSMALL, info.getPicWebUrlSmall());
		values.put(DBHelper.DOWNLOAD_AUTHOR, info.getAuthor());
		values.put(DBHelper.DOWNLOAD_CATEGORY, info.getCategory());
		values.put(DBHelper.DOWNLOAD_DOWNLOADSPEED, info.getDownloadSpeed());
		// The progress columns go through putProgress, so insert and update write them the same
		// way.
		putProgress(values, info);
		db().insert(DBHelper.DOWNLOAD_TABLE_TITILE, null, values);
	}

	/**
	 * 按url写入一个任务的进度、状态和本地路径，返回改动的行数（0：任务已被删除）
	 */
	public synchronized int updateDownload(DownloadInfo info) {
		ContentValues values = new ContentValues();
		putProgress(values, info);
		// Matches on url only and does not check the book id, so if two rows shared a url both
		// would be rewritten and 2 returned.
		return db().update(DBHelper.DOWNLOAD_TABLE_TITILE, values, DBHelper.DOWNLOAD_URL + "=?",
				new String[] { info.getUrl() });
	}

	/**
	 * Writes only the five columns that change while downloading; title, posters, author, category
	 * and speed stay as inserted.
	 */
	private void putProgress(ContentValues values, DownloadInfo info) {
		values.put(DBHelper.DOWNLOAD_CURRENTPOSITION, info.getCurrentPosition());
		values.put(DBHelper.DOWNLOAD_TOTALSIZE, info.getTotalSize());
		values.put(DBHelper.DOWNLOAD_PERCENT, info.getPercent());
		values.put(DBHelper.DOWNLOAD_STATUS, info.getStatus());
		values.put(DBHelper.DOWNLOAD_LOCALURL, info.getLocalUrl());
	}

	/**
	 * 该地址是否已在下载列表中（下载中或已下载）
	 */
	public synchronized boolean isHadDownload(String url) {
		Cursor cursor = db().query(DBHelper.DOWNLOAD_TABLE_TITILE, null, DBHelper.DOWNLOAD_URL + "=?",
				new String[] { url }, null, null, null);
		// Counts rows of any status, so a waiting, paused or finished task all make it true.
		boolean had = cursor.getCount() > 0;
		cursor.close();
		return had;
	}

	/**
	 * 已下载完成的任务，按加入的先后
	 */
	public synchronized ArrayList<DownloadInfo> getFinishedTasks() {
		// getDownloads binds STATUS_FINISHED as its single argument, so this selects status = 3.
		return getDownloads(DBHelper.DOWNLOAD_STATUS + "=?");
	}

	/**
	 * 未完成的任务（等待、下载中、暂停），按加入的先后
	 */
	public synchronized ArrayList<DownloadInfo> getUnfinishedTasks() {
		// Binds the same value with <>, so it returns statuses 0, 1 and 2 and any other value
		// except 3.
		return getDownloads(DBHelper.DOWNLOAD_STATUS + "<>?");
	}

	/**
	 * The selection must contain exactly one ?, since STATUS_FINISHED is always bound to it; rows
	 * are sorted by DOWNLOAD_ID in SQLite's default ascending order.
	 */
	private ArrayList<DownloadInfo> getDownloads(String selection) {
		ArrayList<DownloadInfo> list = new ArrayList<DownloadInfo>();
		Cursor c = db().query(DBHelper.DOWNLOAD_TABLE_TITILE, null, selection,
				new String[] { DownloadInfo.STATUS_FINISHED + "" }, null, null, DBHelper.DOWNLOAD_ID);
		while (c.moveToNext()) {
			DownloadInfo info = new DownloadInfo();
			// Every field is rebuilt from its column, mirroring what insertDownload and
			// putProgress wrote.
			info.setThreadId(c.getInt(c.getColumnIndex(DBHelper.AUDIO_ID)));
			info.setTitle(c.getString(c.getColumnIndex(DBHelper.DOWNLOAD_TITLE)));
			info.setCurrentPosition(c.getLong(c.getColumnIndex(DBHelper.DOWNLOAD_CURRENTPOSITION)));
			info.setTotalSize(c.getDouble(c.getColumnIndex(DBHelper.DOWNLOAD_TOTALSIZE)));
			info.setPercent(c.getInt(c.getColumnIndex(DBHelper.DOWNLOAD_PERCENT)));
			info.setUrl(c.getString(c.getColumnIndex(DBHelper.DOWNLOAD_URL)));
			info.setLocalUrl(c.getString(c.getColumnIndex(DBHelper.DOWNLOAD_LOCALURL)));
			info.setPicWebUrl(c.getString(c.getColumnIndex(DBHelper.DOWNLOAD_PICWEBURL)));
			info.setPicLocalUrl(c.getString(c.getColumnIndex(DBHelper.DOWNLOAD_PICLOCALURL)));
			info.setPicWebUrlSmall(c.getString(c.getColumnIndex(DBHelper.DOWNLOAD_PICWEBURLSMALL)));
			info.setDownloadSpeed(c.getInt(c.getColumnIndex(DBHelper.DOWNLOAD_DOWNLOADSPEED)));
			info.setStatus(c.getInt(c.getColumnIndex(DBHelper.DOWNLOAD_STATUS)));
			info.setAuthor(c.getString(c.getColumnIndex(DBHelper.DOWNLOAD_AUTHOR)));
			info.setCategory(c.getInt(c.getColumnIndex(DBHelper.DOWNLOAD_CATEGORY)));
			list.add(info);
		}
		c.close();
		return list;
	}

	/**
	 * 删除这些任务的记录（文件由调用者删除）
	 */
	public synchronized void deleteDownload(ArrayList<DownloadInfo> list) {
		// Deletes by url one call at a time, outside a transaction, so each delete commits on its
		// own; an empty list deletes nothing.
		for (DownloadInfo info : list) {
			db().delete(DBHelper.DOWNLOAD_TABLE_TITILE, DBHelper.DOWNLOAD_URL + "=?",
					new String[] { info.getUrl() });
		}
	}

	/* ---------------- 收藏 ---------------- */

	public synchronized ArrayList<CollectData> getCollectList() {
		// Newest first by COLLECT_ID descending; only the book id and title are read into each
		// CollectData.
		ArrayList<CollectData> list = new ArrayList<CollectData>();
		Cursor c = db().query(DBHelper.COLLECT_TABLE_TITILE, null, null, null, null, null,
				DBHelper.COLLECT_ID + " desc");
		while (c.moveToNext()) {
			CollectData data = new CollectData();
			data.setId(c.getInt(c.getColumnIndex(DBHelper.COLLECT_AUDIO_ID)));
			data.setTitle(c.getString(c.getColumnIndex(DBHelper.COLLECT_TITLE)));
			list.add(data);
		}
		c.close();
		return list;
	}

	public synchronized boolean isCollected(int id) {
		// The int is bound as its decimal string, e.g. 42 becomes "42".
		Cursor c = db().query(DBHelper.COLLECT_TABLE_TITILE, null, DBHelper.COLLECT_AUDIO_ID + "=?",
				new String[] { id + "" }, null, null, null);
		boolean had = c.getCount() > 0;
		c.close();
		return had;
	}

	/**
	 * 收藏一本书，已收藏的不重复加入
	 */
	public synchronized void insertCollectData(int id, String title) {
		// Both methods lock the same instance and the monitor is reentrant, so the check and the
		// insert run as one step and two concurrent calls cannot both insert the same book.
		if (isCollected(id)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(DBHelper.COLLECT_AUDIO_ID, id);
		values.put(DBHelper.COLLECT_TITLE, title);
		db().insert(DBHelper.COLLECT_TABLE_TITILE, null, values);
	}

	public synchronized void DelCollectData(int id) {
		// Removes every collect row with this book id.
		db().delete(DBHelper.COLLECT_TABLE_TITILE, DBHelper.COLLECT_AUDIO_ID + "=?",
				new String[] { id + "" });
	}

	/* ---------------- 收听历史 ---------------- */

	/**
	 * 收听历史，最近听的在前
	 */
	public synchronized ArrayList<ListenData> getListenList() {
		ArrayList<ListenData> list = new ArrayList<ListenData>();
		// Ordered by LISTEN_ID descending; because saveListenData deletes and reinserts, a book's
		// place follows the id given at its latest insert.
		Cursor c = db().query(DBHelper.LISTEN_TABLE_TITILE, null, null, null, null, null,
				DBHelper.LISTEN_ID + " desc");
		while (c.moveToNext()) {
			ListenData data = new ListenData();
			data.setId(c.getInt(c.getColumnIndex(DBHelper.LISTEN_AUDIO_ID)));
			data.setTitle(c.getString(c.getColumnIndex(DBHelper.LISTEN_TITLE)));
			data.setPercent(c.getString(c.getColumnIndex(DBHelper.LISTEN_PERCENT)));
			data.setAuthor(c.getString(c.getColumnIndex(DBHelper.LISTEN_AUTHOR)));
			data.setSource_url(c.getString(c.getColumnIndex(DBHelper.LISTEN_SOURCE_URL)));
			data.setHasNext(c.getInt(c.getColumnIndex(DBHelper.LISTEN_HASNEXT)));
			data.setNextUrl(c.getString(c.getColumnIndex(DBHelper.LISTEN_NEXTURL)));
			data.setType(c.getString(c.getColumnIndex(DBHelper.LISTEN_TYPE)));
			data.setNumOfSeries(c.getInt(c.getColumnIndex(DBHelper.LISTEN_NUMOFSERIES)));
			data.setPoster_400_400(c.getString(c.getColumnIndex(DBHelper.LISTEN_POSTER_400_400)));
			data.setWebPicSmall(c.getString(c.getColumnIndex(DBHelper.LISTEN_WEBPICSMALL)));
			data.setCurrentPosition(c.getLong(c.getColumnIndex(DBHelper.LISTEN_CURRENTPOSITION)));
			data.setMp3Duration(c.getInt(c.getColumnIndex(DBHelper.LISTEN_MP3DURATION)));
			data.setCategory(c.getInt(c.getColumnIndex(DBHelper.LISTEN_CATEGORY)));
			list.add(data);
		}
		c.close();
		return list;
	}

	/**
	 * 写入一本书的收听记录：每本书一行，旧的一行被替换，新的排到最前
	 */
	public synchronized void saveListenData(ListenData data) {
		ContentValues values = new ContentValues();
		values.put(DBHelper.LISTEN_AUDIO_ID, data.getId());
		values.put(DBHelper.LISTEN_TITLE, data.getTitle());
		values.put(DBHelper.LISTEN_PERCENT, data.getPercent());
		values.put(DBHelper.LISTEN_AUTHOR, data.getAuthor());
		values.put(DBHelper.LISTEN_SOURCE_URL, data.getSource_url());
		values.put(DBHelper.LISTEN_HASNEXT, data.getHasNext());
		values.put(DBHelper.LISTEN_NEXTURL, data.getNextUrl());
		values.put(DBHelper.LISTEN_TYPE, data.getType());
		values.put(DBHelper.LISTEN_NUMOFSERIES, data.getNumOfSeries());
		values.put(DBHelper.LISTEN_POSTER_400_400, data.getPoster_400_400());
		values.put(DBHelper.LISTEN_WEBPICSMALL, data.getWebPicSmall());
		values.put(DBHelper.LISTEN_CURRENTPOSITION, data.getCurrentPosition());
		values.put(DBHelper.LISTEN_MP3DURATION, data.getMp3Duration());
		values.put(DBHelper.LISTEN_CATEGORY, data.getCategory());
		SQLiteDatabase db = db();
		// Delete and insert share one transaction, so an exception in either leaves the earlier
		// row in place; endTransaction in finally rolls back unless setTransactionSuccessful was
		// reached.
		db.beginTransaction();
		try {
			db.delete(DBHelper.LISTEN_TABLE_TITILE, DBHelper.LISTEN_AUDIO_ID + "=?",
					new String[] { data.getId() + "" });
			db.insert(DBHelper.LISTEN_TABLE_TITILE, null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized void ClearListenData() {
		// A null where clause matches every row, so all history is removed.
		db().delete(DBHelper.LISTEN_TABLE_TITILE, null, null);
	}

	/* ---------------- 搜索历史 ---------------- */

	/**
	 * 搜索过的词，最近的在前
	 */
	public synchronized ArrayList<String> getQueryHisList() {
		ArrayList<String> list = new ArrayList<String>();
		// Newest first by QUERY_HISTORY_ID descending; only the word column is read.
		Cursor c = db().query(DBHelper.QUERY_HISTORY_TABLE_TITILE, null, null, null, null, null,
				DBHelper.QUERY_HISTORY_ID + " desc");
		while (c.moveToNext()) {
			list.add(c.getString(c.getColumnIndex(DBHelper.QUERY_HISTORY_TITLE)));
		}
		c.close();
		return list;
	}

	public synchronized boolean isHadQueryHisValue(String word) {
		// Exact match on the stored word through a bound argument, so quotes in the word need no
		// escaping.
		Cursor c = db().query(DBHelper.QUERY_HISTORY_TABLE_TITILE, null,
				DBHelper.QUERY_HISTORY_TITLE + "=?", new String[] { word }, null, null, null);
		boolean had = c.getCount() > 0;
		c.close();
		return had;
	}

	/**
	 * 记下一个搜索词，同一个词只留最新的一行
	 */
	public synchronized void insertQueryHisData(String word) {
		// Deleting before reinserting moves a repeated word to the newest position; unlike
		// saveListenData, the two steps run outside a transaction.
		db().delete(DBHelper.QUERY_HISTORY_TABLE_TITILE, DBHelper.QUERY_HISTORY_TITLE + "=?",
				new String[] { word });
		ContentValues values = new ContentValues();
		values.put(DBHelper.QUERY_HISTORY_TITLE, word);
		db().insert(DBHelper.QUERY_HISTORY_TABLE_TITILE, null, values);
	}

	public synchronized void ClearQueryHisData() {
		// Removes every search history row.
		db().delete(DBHelper.QUERY_HISTORY_TABLE_TITILE, null, null);
	}
}
