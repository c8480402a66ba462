/*
 * Plays one episode of a book at a time with a single MediaPlayer, moves on to the next episode on
 * completion, and broadcasts PLAY_TIME every second while playing. A start command with a detail
 * first saves history for the episode in progress. play then resets the player and prepares it
 * asynchronously, and onPrepared seeks to the requested remaining time and starts. History is
 * saved on pause, episode change, completion and stop, and the current book, episode and remaining
 * time go to the musicInfo preferences. prepared guards seeking, toggling and history saves.
 */
package com.nortator.a.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;
import android.widget.Toast;

import com.nortator.a.datas.DetailData;
import com.nortator.a.datas.DownloadInfo;
import com.nortator.a.datas.ListenData;
import com.nortator.a.db.Dao;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * 播放服务：用MediaPlayer播放一本书的一集，播完接着播下一集（下载的节目为MusicList.list）。
 * startService传入"detail"(DetailData)、"position"(第几集)、"type"(online/download)、
 * "leftDuration"(从剩余多少毫秒处接着播)时开始播放，传入"seek"(毫秒)时跳到该处，两者都不传时发出当前时间；
 * 广播nortator.action.play暂停/继续，com.nortator.broadcast.DELETE停止。
 * 节目记在"musicInfo"里，收听记录写入listen_info。
 */
public class MediaService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	/**
	 * Static, so it is shared process-wide; true from start until pause, completion, error or
	 * stop.
	 */
	public static boolean isPlaying = false;
	// 正在播放的一集的网络地址（下载的节目也是）
	public static String PLAY_PATH;
	private MediaPlayer mPlayer;
	private DetailData detail;
	private int position;
	private String type;
	private int leftDuration;
	// 播完了最后一集：播放键从头再播这一集
	private boolean prepared, ended;
	private Handler mHandler = new Handler();
	private MediaReceiver mReceiver;

	/**
	 * Reposts itself every second; it is removed at pause, completion, error, stop and each new
	 * play, so only one chain runs.
	 */
	private Runnable timeTask = new Runnable() {
		@Override
		public void run() {
			sendTime();
			mHandler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		mReceiver = new MediaReceiver();
		IntentFilter filter = new IntentFilter("nortator.action.play");
		filter.addAction("com.nortator.broadcast.DELETE");
		registerReceiver(mReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getSerializableExtra("detail") instanceof DetailData) {
			// Saves history for the previous book and episode, before the fields are replaced, and
			// only from a prepared player whose duration and position are valid.
			if (prepared) {
				saveHistory(false);
			}
			detail = (DetailData) intent.getSerializableExtra("detail");
			type = intent.getStringExtra("type");
			leftDuration = intent.getIntExtra("leftDuration", 0);
			play(intent.getIntExtra("position", 0));
		} else if (intent != null && prepared) {
			// 不带"seek"时只发出当前时间，供重新打开的播放界面用
			if (intent.hasExtra("seek")) {
				mPlayer.seekTo(intent.getIntExtra("seek", 0));
			}
			sendTime();
		}
		return START_NOT_STICKY;
	}

	private void play(int pos) {
		prepared = ended = false;
		mHandler.removeCallbacks(timeTask);
		position = pos;
		String path = detail.getEpisode().get(pos).getSource_file();
		PLAY_PATH = path;
		// For downloaded books the episode source is a local file, and the matching finished task
		// supplies the network URL for PLAY_PATH. Without a match, PLAY_PATH stays the local path.
		if ("download".equals(type)) {
			for (DownloadInfo info : Dao.getInstance(this).getFinishedTasks()) {
				if (path.equals(info.getLocalUrl())) {
					PLAY_PATH = info.getUrl();
				}
			}
		}
		saveMusicInfo();
		Intent intent = new Intent("com.nortator.broadcast.SET_PLAYER");
		intent.putExtra("detail", detail);
		intent.putExtra("position", pos);
		sendBroadcast(intent);
		try {
			mPlayer.reset();
			mPlayer.setDataSource(path);
			mPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// A failure in setDataSource reuses onError to reset the player and tell the UI.
			onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		// leftDuration counts back from the end: a 600000 ms episode with 120000 ms left seeks to
		// 480000 ms. Zero, or a value not below the duration, starts from the beginning.
		if (leftDuration > 0 && leftDuration < mp.getDuration()) {
			mp.seekTo(mp.getDuration() - leftDuration);
		}
		// Cleared so later episodes in the same book start from the beginning.
		leftDuration = 0;
		start();
	}

	private void start() {
		mPlayer.start();
		isPlaying = true;
		sendBroadcast(new Intent("com.nortator.broadcast.BEGIN_PLAY"));
		mHandler.post(timeTask);
	}

	private void pause() {
		mPlayer.pause();
		isPlaying = false;
		mHandler.removeCallbacks(timeTask);
		sendBroadcast(new Intent("com.nortator.broadcast.BEGIN_PAUSE"));
		sendTime();
		saveHistory(false);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		isPlaying = false;
		mHandler.removeCallbacks(timeTask);
		// Recorded as fully heard, with the current position set to the duration.
		saveHistory(true);
		prepared = false;
		if (position + 1 < detail.getEpisode().size()) {
			play(position + 1);
		} else {
			// After the last episode the player is not restarted; the next play broadcast replays
			// this episode through ended.
			ended = true;
			sendBroadcast(new Intent("com.nortator.broadcast.BEGIN_PAUSE"));
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		prepared = false;
		isPlaying = false;
		mHandler.removeCallbacks(timeTask);
		mp.reset();
		sendBroadcast(new Intent("com.nortator.broadcast.BEGIN_PAUSE"));
		Toast.makeText(this, "播放失败，请稍后再试", Toast.LENGTH_SHORT).show();
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
		return true;
	}

	/**
	 * 发出剩余时间（timeLeft），并带上当前位置和总时长供播放界面的进度条用
	 */
	private void sendTime() {
		int duration = mPlayer.getDuration();
		int current = mPlayer.getCurrentPosition();
		Intent intent = new Intent("com.nortator.broadcast.PLAY_TIME");
		intent.putExtra("timeLeft", duration - current);
		intent.putExtra("current", current);
		intent.putExtra("duration", duration);
		sendBroadcast(intent);
		getSharedPreferences("musicInfo", Context.MODE_PRIVATE).edit()
				.putInt("leftDuration", duration - current).apply();
	}

	/**
	 * 记下正在播放的节目，主界面的播放条启动时读取
	 */
	private void saveMusicInfo() {
		SharedPreferences.Editor editor = getSharedPreferences("musicInfo", Context.MODE_PRIVATE).edit();
		editor.putString("type", type);
		editor.putInt("position", position);
		// Reset for the new episode; sendTime overwrites it once playback ticks.
		editor.putInt("leftDuration", 0);
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(detail);
			oos.close();
			// The whole DetailData is serialized and Base64-encoded so it fits in a string
			// preference.
			editor.putString("detail", Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
		} catch (IOException e) {
			e.printStackTrace();
		}
		editor.commit();
	}

	/**
	 * 写入收听记录；finished为true时这一集已听完
	 */
	private void saveHistory(boolean finished) {
		int duration = mPlayer.getDuration();
		int current = finished ? duration : mPlayer.getCurrentPosition();
		ListenData data = new ListenData();
		data.setId(toInt(detail.getId()));
		data.setTitle(detail.getTitle());
		data.setAuthor(detail.getAuthor());
		// Whole percent heard: 30000 ms of a 120000 ms episode gives 25%; a zero or unknown
		// duration gives 0%.
		data.setPercent((duration > 0 ? current * 100 / duration : 0) + "%");
		data.setSource_url(PLAY_PATH);
		data.setHasNext(position == detail.getEpisode().size() - 1 ? 7 : 0);
		data.setNumOfSeries(position);
		data.setCurrentPosition(current);
		data.setMp3Duration(duration);
		data.setPoster_400_400(detail.getPoster_400_400());
		data.setWebPicSmall(detail.getPoster_180_260());
		data.setType(type);
		data.setCategory(toInt(detail.getCategory()));
		Dao.getInstance(this).saveListenData(data);
		sendBroadcast(new Intent("com.nortator.broadcast.CHANGE_LISTEN_HISTORY"));
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 停止播放
	 */
	private void stop() {
		if (prepared) {
			saveHistory(false);
		}
		prepared = false;
		isPlaying = false;
		PLAY_PATH = null;
		mHandler.removeCallbacks(timeTask);
		mPlayer.reset();
		sendBroadcast(new Intent("com.nortator.broadcast.BEGIN_PAUSE"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		stop();
		mPlayer.release();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private class MediaReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Toggles only when prepared; after the last episode has ended, it replays it;
			// otherwise the tap is ignored, as while preparing or after an error.
			if ("nortator.action.play".equals(intent.getAction()) && prepared) {
				if (mPlayer.isPlaying()) {
					pause();
				} else {
					start();
				}
			} else if ("nortator.action.play".equals(intent.getAction()) && ended) {
				play(position);
			}
			// DELETE stops playback, saving history if prepared, and then ends the service.
			if ("com.nortator.broadcast.DELETE".equals(intent.getAction())) {
				stop();
				stopSelf();
			}
		}
	}
}
