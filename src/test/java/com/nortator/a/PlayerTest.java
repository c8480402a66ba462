package com.nortator.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.activity.MusicMainActivity;
import com.nortator.a.datas.ListenData;
import com.nortator.a.db.Dao;
import com.nortator.a.service.MediaService;
import com.nortator.a.util.Conn;
import com.nortator.a.util.JsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

/** Playing: the player, its service, the home screen's mini player and the floating button. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	static final String EP1 = "http://audio.storyapp.example/audio/101/1.wav";
	static final String EP2 = "http://audio.storyapp.example/audio/101/2.wav";
	final Application app = RuntimeEnvironment.getApplication();
	HomeTabPagerScrollerFragmentActivity home;

	@Before
	public void media() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(EP1), new MediaInfo(2000, 50));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(EP2), new MediaInfo(2000, 50));
	}

	int sent(String action) {
		int n = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			n += action.equals(i.getAction()) ? 1 : 0;
		}
		return n;
	}

	Intent last(String action) {
		Intent found = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			found = action.equals(i.getAction()) ? i : found;
		}
		return found;
	}

	String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** From the app's start, plays book 101's first episode from its page; runs the service it starts. */
	MusicMainActivity play() throws Exception {
		home = StartTest.startHome();
		Intent page = new Intent(home, MusicMainActivity.class)
				.putExtra("detail", JsonUtils.JsonDetailData(Conn.get_audio_info("101")))
				.putExtra("position", 0).putExtra("type", "online").putExtra("page", "detail");
		MusicMainActivity player = Robolectric.buildActivity(MusicMainActivity.class, page).setup().get();
		Intent start = shadowOf(app).getNextStartedService();
		Robolectric.buildService(MediaService.class, start).create().startCommand(0, 1);
		AppRun.until("the episode to play", () -> sent("com.nortator.broadcast.BEGIN_PLAY") == 1);
		return player;
	}

	@Test
	public void playingFromBookPageTellsTheMiniPlayer() throws Exception {
		MusicMainActivity player = play();
		assertEquals(0, last("com.nortator.broadcast.SET_PLAYER").getIntExtra("position", -1));
		assertEquals(EP1, MediaService.PLAY_PATH);
		assertTrue(MediaService.isPlaying);
		AppRun.until("the time left", () -> sent("com.nortator.broadcast.PLAY_TIME") > 0);
		int left = last("com.nortator.broadcast.PLAY_TIME").getIntExtra("timeLeft", -1);
		assertTrue("" + left, left > 0 && left <= 2000);
		assertEquals("上：森林里的狼", text(player, R.id.tv_music_title));
		assertEquals("格林兄弟", text(player, R.id.tv_music_author));
		assertEquals("上：森林里的狼-格林兄弟", text(home, R.id.text_song_name));
		assertTrue(text(home, R.id.text_song_time).startsWith("-00:0"));
		assertEquals(View.GONE, home.findViewById(R.id.iv_play_pause).getVisibility());
	}
}
