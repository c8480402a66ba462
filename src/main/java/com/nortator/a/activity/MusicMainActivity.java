/*
 * Playback screen that hands a book and an episode index to MediaService and mirrors the service's
 * state back into its views. onCreate picks the source from the launching intent: a history entry
 * (fetched by id in loadBook, then resumed), a downloaded file (a DetailData built around
 * MusicList.list), a passed DetailData, or, with none of these, showCurrent, which restores what
 * the "musicInfo" preferences hold. play records position, redraws through show and starts the
 * service with detail, position, type and leftDuration. MusicReceiver, registered in onCreate and
 * unregistered in onDestroy, updates the play icon, current episode and seek bar from broadcasts.
 */
package com.nortator.a.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.nortator.a.R;
import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.datas.DetailData;
import com.nortator.a.datas.DetailEpisode;
import com.nortator.a.list.MusicList;
import com.nortator.a.service.MediaService;
import com.nortator.a.util.BitmapUtil;
import com.nortator.a.util.Conn;
import com.nortator.a.util.FormatUtil;
import com.nortator.a.util.JsonUtils;
import com.nortator.a.volley.CommonVolley;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

/**
 * 播放界面：书页（detail、position）、已下载（page "main"）、收听历史（page "history"，按id取各集）
 * 传入要播的节目；没有传入时显示正在播放的，或"musicInfo"里记下的上一次的节目。
 */
public class MusicMainActivity extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	/**
	 * Set to true on every call to play; nothing in this class ever resets it to false.
	 */
	public static boolean startPlay = false;
	private TextView tv_music_title, tv_music_author, tv_music_time;
	private ImageView iv_music_cover, iv_music_play;
	private SeekBar sb_music;
	/**
	 * show reads detail.getEpisode().get(position), so position must always stay inside this
	 * book's episode list.
	 */
	private DetailData detail;
	private int position;
	/**
	 * Passed through unchanged to MediaService; it comes from the "type" extra, or from
	 * "musicInfo" when showCurrent runs.
	 */
	private String type;
	private MusicReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NortatorAudioApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_music);
		tv_music_title = (TextView) findViewById(R.id.tv_music_title);
		tv_music_author = (TextView) findViewById(R.id.tv_music_author);
		tv_music_time = (TextView) findViewById(R.id.tv_music_time);
		iv_music_cover = (ImageView) findViewById(R.id.iv_music_cover);
		iv_music_play = (ImageView) findViewById(R.id.iv_music_play);
		sb_music = (SeekBar) findViewById(R.id.sb_music);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_music_prev).setOnClickListener(this);
		findViewById(R.id.iv_music_next).setOnClickListener(this);
		iv_music_play.setOnClickListener(this);
		sb_music.setOnSeekBarChangeListener(this);
		// The receiver handles the four player broadcasts for the whole life of the activity;
		// onDestroy must unregister it.
		mReceiver = new MusicReceiver();
		IntentFilter filter = new IntentFilter("com.nortator.broadcast.BEGIN_PLAY");
		filter.addAction("com.nortator.broadcast.BEGIN_PAUSE");
		filter.addAction("com.nortator.broadcast.SET_PLAYER");
		filter.addAction("com.nortator.broadcast.PLAY_TIME");
		registerReceiver(mReceiver, filter);

		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		if ("history".equals(intent.getStringExtra("page"))) {
			tv_music_title.setText(intent.getStringExtra("title"));
			tv_music_author.setText(intent.getStringExtra("author"));
			// 收听下一集、再听一次的currentPosition为0：从头播
			int current = (int) intent.getLongExtra("currentPosition", 0);
			// left is the time still to play in milliseconds, e.g. mp3Duration 300000 and
			// currentPosition 120000 give 180000; a currentPosition of 0 or less gives 0.
			int left = current > 0 ? intent.getIntExtra("mp3Duration", 0) - current : 0;
			loadBook(intent.getStringExtra("id"), intent.getIntExtra("position", 0), left);
		} else if ("main".equals(intent.getStringExtra("page"))) {
			// 已下载的节目：播放列表是MusicList.list，从点中的那个文件开始
			detail = new DetailData();
			// The downloaded item's fields from the intent become a one-off book whose episodes
			// are the downloaded files.
			detail.setId(intent.getStringExtra("id"));
			detail.setTitle(intent.getStringExtra("title"));
			detail.setAuthor(intent.getStringExtra("author"));
			detail.setPoster_400_400(intent.getStringExtra("poster_path"));
			detail.setPoster_180_260(intent.getStringExtra("webPicSmall"));
			detail.setCategory(intent.getStringExtra("category"));
			// Copies MusicList.list into a new list, so later adds or removes on that static list
			// do not change this book's episodes.
			detail.setEpisode(new ArrayList<DetailEpisode>(MusicList.list));
			// pos ends as the index whose source_file equals the "path" extra; with several
			// matches the last one wins, and with no match playback starts at episode 0.
			int pos = 0;
			for (int i = 0; i < MusicList.list.size(); i++) {
				if (MusicList.list.get(i).getSource_file().equals(intent.getStringExtra("path"))) {
					pos = i;
				}
			}
			play(pos, 0);
		} else if (intent.getSerializableExtra("detail") instanceof DetailData) {
			// A passed book starts at the "position" extra, defaulting to the first episode.
			detail = (DetailData) intent.getSerializableExtra("detail");
			play(intent.getIntExtra("position", 0), 0);
		} else {
			showCurrent();
		}
	}

	/**
	 * 没有传入节目：正在播放就显示它，否则从"musicInfo"里记下的地方接着播
	 */
	private void showCurrent() {
		SharedPreferences sp = getSharedPreferences("musicInfo", Context.MODE_PRIVATE);
		type = sp.getString("type", "");
		try {
			// Any exception while decoding or deserializing the saved book closes the screen with
			// a toast, so the code below always has a detail.
			byte[] bytes = Base64.decode(sp.getString("detail", ""), Base64.DEFAULT);
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
			detail = (DetailData) ois.readObject();
			ois.close();
		} catch (Exception e) {
			Toast.makeText(this, "当前没有播放的节目...", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// With MediaService.PLAY_PATH null, play restarts from the saved position and
		// leftDuration; otherwise the screen only redraws and asks the service for the current
		// time.
		if (MediaService.PLAY_PATH == null) {
			play(sp.getInt("position", 0), sp.getInt("leftDuration", 0));
		} else {
			position = sp.getInt("position", 0);
			show();
			// 请播放服务发来当前时间，暂停着的也显示时间和进度条
			startService(new Intent(this, MediaService.class));
			// The icon is set from MediaService.isPlaying directly, since no BEGIN_PLAY or
			// BEGIN_PAUSE broadcast arrives for a state that is already running.
			iv_music_play.setImageResource(MediaService.isPlaying ? android.R.drawable.ic_media_pause
					: android.R.drawable.ic_media_play);
		}
	}

	/**
	 * 收听历史只有书的id：先取书的各集，再从第position集剩余left毫秒处播放
	 */
	private void loadBook(final String id, final int position, final int left) {
		// Created on the UI thread that calls loadBook, so handleMessage, and with it play and
		// show, run there while the fetch runs on its own thread.
		@SuppressLint("HandlerLeak")
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A null obj means the fetch or parse threw or returned nothing; only the title
				// and author from the intent stay on screen.
				if (msg.obj == null) {
					Toast.makeText(MusicMainActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
					return;
				}
				detail = (DetailData) msg.obj;
				play(position, left);
			}
		};
		new Thread() {
			@Override
			public void run() {
				DetailData data = null;
				try {
					data = JsonUtils.JsonDetailData(Conn.get_audio_info(id));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// obj carries the parsed book, or null when anything above failed.
				handler.obtainMessage(0, data).sendToTarget();
			}
		}.start();
	}

	/**
	 * position is set before show because show reads the episode at that index.
	 */
	private void play(int pos, int leftDuration) {
		position = pos;
		show();
		Intent intent = new Intent(this, MediaService.class);
		intent.putExtra("detail", detail);
		intent.putExtra("position", pos);
		intent.putExtra("type", type);
		intent.putExtra("leftDuration", leftDuration);
		// The service gets the whole book plus the start index and leftDuration; callers pass 0
		// for a fresh start of an episode.
		startService(intent);
		startPlay = true;
	}

	/**
	 * Shows the episode title and author, resets the cover to the default image, then loads
	 * poster_180_260 when the book has one; with no URL the default cover stays.
	 */
	private void show() {
		tv_music_title.setText(detail.getEpisode().get(position).getTitle());
		tv_music_author.setText(detail.getAuthor());
		iv_music_cover.setImageResource(R.drawable.cd_1);
		// Disk file name for the saved cover, e.g. book id 42 gives "42_small".
		final String name = detail.getId() + "_small";
		String url = detail.getPoster_180_260();
		if (url == null || url.length() == 0) {
			return;
		}
		// This ImageCache never stores or returns a bitmap, so each call goes through the request
		// queue.
		ImageLoader imageLoader = new ImageLoader(CommonVolley.getRequestQueue(), new ImageLoader.ImageCache() {
			public void putBitmap(String key, Bitmap bitmap) {
			}

			public Bitmap getBitmap(String key) {
				return null;
			}
		});
		imageLoader.get(url, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				// Volley can call back first with no bitmap (isImmediate true) before the download
				// finishes; only a real bitmap replaces the cover and is saved.
				if (response.getBitmap() != null) {
					iv_music_cover.setImageBitmap(response.getBitmap());
					// 主界面的播放条读这张图
					BitmapUtil.saveDiskBitmap(response.getBitmap(), name);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_music_play:
			// The icon is not changed here; it changes only through MusicReceiver's BEGIN_PLAY and
			// BEGIN_PAUSE handling.
			sendBroadcast(new Intent("nortator.action.play"));
			break;
		case R.id.iv_music_prev:
			// detail is still null while loadBook's fetch is running or after it failed, so both
			// prev and next refuse to play then.
			if (detail == null || position == 0) {
				Toast.makeText(this, "已经是第一集了", Toast.LENGTH_SHORT).show();
			} else {
				play(position - 1, 0);
			}
			break;
		case R.id.iv_music_next:
			// With 10 episodes, position 9 is the last: 9 + 1 >= 10 shows the toast instead of
			// playing.
			if (detail == null || position + 1 >= detail.getEpisode().size()) {
				Toast.makeText(this, "已经是最后一集了", Toast.LENGTH_SHORT).show();
			} else {
				play(position + 1, 0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Seeks once, when the drag ends; progress is in the units of the max set from the PLAY_TIME
	 * duration.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		startService(new Intent(this, MediaService.class).putExtra("seek", seekBar.getProgress()));
	}

	/**
	 * onResume and onPause must stay paired for MobclickAgent's session tracking.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	/**
	 * SET_PLAYER replaces detail and position with what the broadcast carries, so prev and next
	 * then step from that episode.
	 */
	private class MusicReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.nortator.broadcast.BEGIN_PLAY".equals(action)) {
				iv_music_play.setImageResource(android.R.drawable.ic_media_pause);
			} else if ("com.nortator.broadcast.BEGIN_PAUSE".equals(action)) {
				iv_music_play.setImageResource(android.R.drawable.ic_media_play);
			} else if ("com.nortator.broadcast.SET_PLAYER".equals(action)) {
				detail = (DetailData) intent.getSerializableExtra("detail");
				position = intent.getIntExtra("position", 0);
				show();
			} else if ("com.nortator.broadcast.PLAY_TIME".equals(action)) {
				int duration = intent.getIntExtra("duration", 0);
				int current = intent.getIntExtra("current", 0);
				// Max is set before progress so the new progress is not clamped against an older,
				// smaller max.
				sb_music.setMax(duration);
				sb_music.setProgress(current);
				tv_music_time.setText(FormatUtil.formatTime(current) + "/" + FormatUtil.formatTime(duration));
			}
		}
	}
}
