/*
 * Queues audio downloads on a single worker thread and records each task's status and progress
 * through Dao. It broadcasts CHANGE_PROGRESS on status changes and whole-percent steps, and
 * DOWNLOAD_FINISH on completion. add inserts a new waiting task, pauseOrGoOn flags or requeues an
 * existing one, and start hands it to the executor, where download resumes from the bytes already
 * on disk. A pause is signalled through the static pausing set, a deletion through updateDownload
 * returning 0, and the tasks counter lets the service stop itself once no download is queued.
 */
package com.nortator.a.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.nortator.a.datas.DetailData;
import com.nortator.a.datas.DetailEpisode;
import com.nortator.a.datas.DownloadInfo;
import com.nortator.a.db.Dao;
import com.nortator.a.util.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载服务：extras "detail"（DetailData）与 "position"（剧集序号）加入下载；
 * extras "url" 与 "pause"（boolean）暂停或继续一个未完成的任务。一次下载一个，其余等待。
 */
public class DownloadService extends Service {
	public static final String CHANGE_PROGRESS = "com.nortator.broadcast.CHANGE_PROGRESS";
	public static final String DOWNLOAD_FINISH = "com.nortator.broadcast.DOWNLOAD_FINISH";
	// 要暂停的任务，下载线程每读一块检查一次
	private static final Set<String> pausing = Collections.synchronizedSet(new HashSet<String>());
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Count of downloads queued or running: incremented before execute, decremented after each one
	 * ends.
	 */
	private final AtomicInteger tasks = new AtomicInteger();
	/**
	 * stopSelf with the latest start id stops the service only if no newer start request has
	 * arrived since.
	 */
	private volatile int lastStartId;
	private Dao dao;

	@Override
	public void onCreate() {
		super.onCreate();
		dao = Dao.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		lastStartId = startId;
		DetailData detail = intent == null ? null : (DetailData) intent.getSerializableExtra("detail");
		if (detail != null) {
			add(detail, intent.getIntExtra("position", 0));
		} else if (intent != null && intent.getStringExtra("url") != null) {
			pauseOrGoOn(intent.getStringExtra("url"), intent.getBooleanExtra("pause", false));
		}
		// Commands that queue nothing, such as a duplicate add or a pause, stop the service here
		// when no download is pending.
		if (tasks.get() == 0) {
			stopSelf(startId);
		}
		return START_NOT_STICKY;
	}

	private void add(DetailData detail, int position) {
		DetailEpisode episode = detail.getEpisode().get(position);
		String url = episode.getSource_file();
		if (dao.isHadDownload(url)) {
			Toast.makeText(this, "已在下载列表中", Toast.LENGTH_SHORT).show();
			return;
		}
		DownloadInfo info = new DownloadInfo();
		// The book id also prefixes the local file name: id 12 and a URL ending in /ep3.mp3 give
		// 12_ep3.mp3 after Constants.DOWNLOAD_DIR.
		info.setThreadId(Integer.parseInt(detail.getId()));
		info.setTitle(episode.getTitle());
		info.setUrl(url);
		info.setAuthor(detail.getAuthor());
		info.setCategory(Integer.parseInt(detail.getCategory()));
		info.setPicWebUrl(detail.getPoster_400_400());
		info.setPicWebUrlSmall(detail.getPoster_180_260());
		// 下载中的文件就写在这里，完成后仍是这个路径
		info.setLocalUrl(Constants.DOWNLOAD_DIR + info.getThreadId() + "_"
				+ url.substring(url.lastIndexOf('/') + 1));
		info.setStatus(DownloadInfo.STATUS_WAITING);
		dao.insertDownload(info);
		Toast.makeText(this, "已加入下载列表", Toast.LENGTH_SHORT).show();
		start(info);
	}

	private void pauseOrGoOn(String url, boolean pause) {
		for (DownloadInfo info : dao.getUnfinishedTasks()) {
			if (info.getUrl().equals(url)) {
				if (pause) {
					pausing.add(url);
					info.setStatus(DownloadInfo.STATUS_PAUSE);
					dao.updateDownload(info);
					sendBroadcast(new Intent(CHANGE_PROGRESS));
				} else {
					info.setStatus(DownloadInfo.STATUS_WAITING);
					dao.updateDownload(info);
					start(info);
				}
			}
		}
	}

	private void start(final DownloadInfo info) {
		// Clears a leftover pause flag so a resumed task is not stopped by its own earlier pause.
		pausing.remove(info.getUrl());
		tasks.incrementAndGet();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				download(info);
				sendBroadcast(new Intent(CHANGE_PROGRESS));
				if (tasks.decrementAndGet() == 0) {
					stopSelf(lastStartId);
				}
			}
		});
		sendBroadcast(new Intent(CHANGE_PROGRESS));
	}

	/**
	 * 从已有的字节接着下（Range），每过一个百分点写一次进度；任务被删除时（改动0行）停下并删掉文件
	 */
	private void download(DownloadInfo info) {
		String url = info.getUrl();
		File file = new File(info.getLocalUrl());
		// A task paused while still queued is skipped without touching its row.
		if (pausing.contains(url)) {
			return;
		}
		info.setStatus(DownloadInfo.STATUS_DOWNLOADING);
		// Zero rows updated means the task was deleted while it was queued.
		if (dao.updateDownload(info) == 0) {
			return;
		}
		sendBroadcast(new Intent(CHANGE_PROGRESS));
		file.getParentFile().mkdirs();
		long have = file.length();
		HttpURLConnection conn = null;
		try {
			// When a known total is already reached, no request is made and the task is marked
			// finished below.
			if (info.getTotalSize() <= 0 || have < info.getTotalSize()) {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				if (have > 0) {
					conn.setRequestProperty("Range", "bytes=" + have + "-");
				}
				int code = conn.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + code);
				}
				if (code == HttpURLConnection.HTTP_OK) {
					have = 0; // 服务器不支持续传，从头下载
				}
				// The total is the bytes already kept plus this response's length: 1000 bytes on
				// disk and a 206 response of 4000 bytes give 5000.
				info.setTotalSize(have + conn.getContentLength());
				InputStream in = conn.getInputStream();
				// Appends after a partial response; after a 200, have is 0, so the file is
				// overwritten from the start.
				OutputStream out = new FileOutputStream(file, have > 0);
				try {
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						have += n;
						info.setCurrentPosition(have);
						if (pausing.contains(url)) {
							info.setStatus(DownloadInfo.STATUS_PAUSE);
							break;
						}
						int percent = (int) (have * 100 / info.getTotalSize());
						// Database writes and broadcasts happen only when the whole percent
						// changes, so at most about 100 times per download.
						if (percent != info.getPercent()) {
							info.setPercent(percent);
							if (dao.updateDownload(info) == 0) {
								// For a deleted task the status stays downloading, so the
								// short-count check below turns this into a pause, and the final
								// zero-row update deletes the file.
								break;
							}
							sendBroadcast(new Intent(CHANGE_PROGRESS));
						}
					}
				} finally {
					out.close();
					in.close();
				}
			}
			if (info.getStatus() == DownloadInfo.STATUS_DOWNLOADING) {
				if (have < info.getTotalSize()) {
					// A stream that ends with fewer bytes than the total is handled like a network
					// error and leaves the task paused.
					throw new IOException("connection closed at " + have);
				}
				info.setStatus(DownloadInfo.STATUS_FINISHED);
				info.setPercent(100);
			}
		} catch (IOException e) {
			e.printStackTrace();
			info.setStatus(DownloadInfo.STATUS_PAUSE);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Progress is taken from the file itself, so it matches the offset a later resume sends in
		// the Range header.
		info.setCurrentPosition(file.length());
		if (dao.updateDownload(info) == 0) {
			file.delete();
		} else if (info.getStatus() == DownloadInfo.STATUS_FINISHED) {
			sendBroadcast(new Intent(DOWNLOAD_FINISH));
		}
	}

	@Override
	public void onDestroy() {
		// Stops the executor, discarding queued downloads and interrupting the running one.
		executor.shutdownNow();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
