/*
 * Covers playback from a book page, the player, the home screen's mini player, the floating button
 * and the listening history. The MediaService intents the app starts are run through one
 * ServiceController. The test watches the broadcasts the service sends: play, pause, time left,
 * player position and history change. Before each test ShadowMediaPlayer is told that both episode
 * urls last 2000 ms, which fixes the times the tests wait for. end() destroys the service and
 * resets the mobile-data flag, so the next test, or a simulated restart within a test, begins as a
 * new process would.
 */
package com.nortator.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.view.View;
import android.widget.TextView;

import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.activity.MusicMainActivity;
import com.nortator.a.activity.SettingActivity;
import com.nortator.a.datas.DetailData;
import com.nortator.a.datas.ListenData;
import com.nortator.a.db.Dao;
import com.nortator.a.service.MediaService;
import com.nortator.a.service.SuspendService;
import com.nortator.a.weight.RoundImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

/** Playing: the player, its service, the home screen's mini player and the floating button. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * Keys for the registered media info; the app must play exactly these strings for
	 * ShadowMediaPlayer to find them.
	 */
	static final String EP1 = "http://audio.storyapp.example/audio/119/1.wav";
	static final String EP2 = "http://audio.storyapp.example/audio/119/02.wav";
	/**
	 * Actions of the broadcasts sent when playback begins and pauses; tests count them with
	 * sent().
	 */
	static final String PLAY = "com.nortator.broadcast.BEGIN_PLAY", PAUSE = "com.nortator.broadcast.BEGIN_PAUSE";
	final Application app = RuntimeEnvironment.getApplication();
	HomeTabPagerScrollerFragmentActivity home;
	/**
	 * Built in play() and reused for later starts in the same test, with start ids 2 and 3; end()
	 * destroys it.
	 */
	ServiceController<MediaService> service;

	@Before
	public void media() {
		// MediaInfo(2000, 50) makes each episode 2000 ms long with 50 ms to prepare, so one second
		// of play takes the time left from 2000 to at most 1000.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(EP1), new MediaInfo(2000, 50));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(EP2), new MediaInfo(2000, 50));
	}

	static int sent(String action) {
		// Counts every broadcast with the action since the test began, not just new ones, so
		// callers compare against running totals such as sent(PLAY) == 2.
		int n = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			n += action.equals(i.getAction()) ? 1 : 0;
		}
		return n;
	}

	static Intent last(String action) {
		Intent found = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// found is overwritten on each match, so the result is the latest broadcast with the
			// action, or null if none was sent.
			found = action.equals(i.getAction()) ? i : found;
		}
		return found;
	}

	String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** From the app's start, plays book 119's first episode from its page; runs the service it starts. */
	MusicMainActivity play() {
		home = StartTest.startHome();
		DetailTest.openBook(home).getView().findViewById(R.id.tv_play).performClick();
		MusicMainActivity player = go(home);
		// The next started service is taken as MediaService's start and run once with start id 1.
		service = Robolectric.buildService(MediaService.class, shadowOf(app).getNextStartedService()).create();
		service.startCommand(0, 1);
		return player;
	}

	/** Plays the first episode for a second, then pauses it from the player. */
	void playASecondAndPause() {
		MusicMainActivity player = play();
		// Waits until at least 1000 ms of the 2000 ms episode have played.
		AppRun.until("a second gone", () -> MediaService.isPlaying && timeLeft() <= 1000);
		player.findViewById(R.id.iv_music_play).performClick();
		AppRun.until("the pause", () -> sent(PAUSE) == 1);
	}

	int timeLeft() {
		Intent time = last("com.nortator.broadcast.PLAY_TIME");
		// 9999 stands for no time broadcast yet; it is above any 2000 ms episode, so every <=
		// check fails until one arrives.
		return time == null ? 9999 : time.getIntExtra("timeLeft", 9999);
	}

	/** Follows from to the player, answering the mobile-data question if it is asked. */
	MusicMainActivity go(HomeTabPagerScrollerFragmentActivity from) {
		// No started activity means the app asked about mobile data instead; the dialog's positive
		// button lets it go on.
		if (shadowOf(from).peekNextStartedActivity() == null) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppRun.until("the player", () -> shadowOf(from).peekNextStartedActivity() != null);
		}
		return AppRun.follow(from);
	}

	@After
	public void end() {
		// the app's end: the system stops its service, a new process starts without mobile data allowed
		if (service != null) {
			service.destroy();
			service = null;
		}
		// is3G is static, so resetting it keeps one test's answer from skipping the dialog in the
		// next.
		SettingActivity.is3G = false;
	}

	@Test
	public void playingFromBookPageTellsTheMiniPlayer() {
		MusicMainActivity player = play();
		AppRun.until("the episode to play", () -> sent(PLAY) == 1);
		// The SET_PLAYER broadcast carries position 0 for the first episode.
		assertEquals(0, last("com.nortator.broadcast.SET_PLAYER").getIntExtra("position", -1));
		assertEquals(EP1, MediaService.PLAY_PATH);
		assertTrue(MediaService.isPlaying);
		AppRun.until("the time left", () -> timeLeft() <= 2000);
		// Time left must lie in (0, 2000]: playing has begun and the episode has not ended.
		assertTrue("" + timeLeft(), timeLeft() > 0);
		assertEquals("Part 1", text(player, R.id.tv_music_title));
		assertEquals("Brothers Grimm", text(player, R.id.tv_music_author));
		assertEquals("Part 1-Brothers Grimm", text(home, R.id.text_song_name));
		// Only the prefix is fixed, since the remaining time keeps falling; under ten seconds it
		// always starts with -00:0.
		assertTrue(text(home, R.id.text_song_time).startsWith("-00:0"));
		assertEquals(View.GONE, home.findViewById(R.id.iv_play_pause).getVisibility());
		assertTrue(((RoundImageView) home.findViewById(R.id.round_img)).isPlaying);

		// paused, the mini player reopens it without starting it again, at its time, and a drag seeks in it
		AppRun.until("a second gone", () -> timeLeft() <= 1000);
		player.findViewById(R.id.iv_music_play).performClick();
		AppRun.until("the pause", () -> sent(PAUSE) == 1);
		player.findViewById(R.id.iv_back).performClick();
		home.findViewById(R.id.round_img).performClick();
		MusicMainActivity reopened = go(home);
		assertEquals("Part 1", text(reopened, R.id.tv_music_title));
		Intent ask = shadowOf(app).getNextStartedService();
		// The reopening intent carries no detail extra, so the service keeps its current queue; it
		// is run as start 2.
		assertTrue(!ask.hasExtra("detail"));
		service.withIntent(ask).startCommand(0, 2);
		SeekBar bar = (SeekBar) reopened.findViewById(R.id.sb_music);
		// Max 2000 is the episode length in ms, and progress of at least 1000 is where the pause
		// left it.
		AppRun.until("the time", () -> bar.getMax() == 2000 && bar.getProgress() >= 1000);
		assertEquals("00:01/00:02", text(reopened, R.id.tv_music_time));
		// A tap at half the width asks for about 1000 of 2000 ms; the seek start runs as start 3,
		// and the check allows 100 ms either way: |2000 - left - 1000| < 100.
		tap(bar, bar.getWidth() / 2);
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
		AppRun.until("the seek", () -> Math.abs(2000 - timeLeft() - 1000) < 100);
		reopened.findViewById(R.id.iv_music_prev).performClick();
		// On the first episode, prev only shows a toast; next starts the service with position 1.
		assertEquals("已经是第一集了", ShadowToast.getTextOfLatestToast());
		reopened.findViewById(R.id.iv_music_next).performClick();
		assertEquals(1, shadowOf(app).getNextStartedService().getIntExtra("position", -1));
	}

	/**
	 * Down then up at one point with no move between, so the view sees a tap rather than a drag.
	 */
	void tap(View v, float x) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
	}

	@Test
	public void pauseAndResumeFromThePlayerAndTheFloatingButton() {
		MusicMainActivity player = play();
		AppRun.until("the episode to play", () -> sent(PLAY) == 1);
		// Each click adds one broadcast, so the totals go PLAY 1, PAUSE 1, PLAY 2.
		player.findViewById(R.id.iv_music_play).performClick();
		AppRun.until("the pause", () -> sent(PAUSE) == 1);
		assertTrue(!MediaService.isPlaying);
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_play_pause).getVisibility());
		assertTrue(!((RoundImageView) home.findViewById(R.id.round_img)).isPlaying);
		player.findViewById(R.id.iv_music_play).performClick();
		AppRun.until("the resume", () -> sent(PLAY) == 2);

		// the floating button, turned on in the settings
		home.findViewById(R.id.home_btn_settings).performClick();
		android.app.Activity settings = AppRun.follow(home);
		settings.findViewById(R.id.isShowSuspend_btn).performClick();
		// The settings switch starts SuspendService, which the test must build and run itself.
		Intent suspend = shadowOf(app).getNextStartedService();
		assertEquals(SuspendService.class.getName(), suspend.getComponent().getClassName());
		Robolectric.buildService(SuspendService.class, suspend).create().startCommand(0, 1);
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		// The floating button is the last view added to the shadow window manager.
		ImageView icon = (ImageView) windows.getViews().get(windows.getViews().size() - 1).findViewById(R.id.icon);
		tap(icon, 10);
		AppRun.until("the pause", () -> sent(PAUSE) == 2);
		// While paused the icon is suspend_play; after the resume it is suspend_stop.
		assertEquals(R.drawable.suspend_play, shadowOf(icon.getDrawable()).getCreatedFromResId());
		tap(icon, 10);
		AppRun.until("the resume", () -> sent(PLAY) == 3);
		assertEquals(R.drawable.suspend_stop, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertTrue(MediaService.isPlaying);
		// a drag from the right edge, let go on the left half, moves the button and toggles nothing
		int taps = sent("nortator.action.play");
		int[] action = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		// Raw x goes 290, 150, 100, while offsetLocation brings each local x back to 30 (raw + 30
		// - raw); only the raw coordinates move, as in a drag across the screen.
		float[] raw = {290, 150, 100};
		for (int i = 0; i < 3; i++) {
			MotionEvent e = MotionEvent.obtain(0, 0, action[i], raw[i], 10, 0);
			e.offsetLocation(30 - raw[i], 0);
			icon.dispatchTouchEvent(e);
		}
		// Runs pending main-looper work, so any broadcast posted on release is counted before the
		// comparison.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(taps, sent("nortator.action.play"));
	}

	@Test
	public void episodeEndPlaysTheNextAndRecordsTheHistory() {
		MusicMainActivity player = play();
		// No input is needed: episode 1 plays through its 2000 ms, and the service goes on to
		// episode 2, the second PLAY broadcast.
		AppRun.until("the second episode", () -> sent(PLAY) == 2);
		assertEquals(EP2, MediaService.PLAY_PATH);
		assertEquals("Part 2-Brothers Grimm", text(home, R.id.text_song_name));
		assertEquals(1, sent("com.nortator.broadcast.CHANGE_LISTEN_HISTORY"));
		ListenData row = Dao.getInstance(app).getListenList().get(0);
		assertEquals(119, row.getId());
		// The history row written at the end of episode 1 has index 0, 100% and episode 1's url.
		assertEquals("Little Red Riding Hood 0 100% 0 " + EP1, row.getTitle() + " " + row.getNumOfSeries() + " "
				+ row.getPercent() + " " + row.getHasNext() + " " + row.getSource_url());
		// the last episode's end: the book is done
		AppRun.until("the book's end", () -> sent(PAUSE) == 1);
		ArrayList<ListenData> rows = Dao.getInstance(app).getListenList();
		// At the end of the last episode the single row is updated in place, with index 1 and
		// 100%, not duplicated.
		assertEquals(1, rows.size());
		assertEquals("1 100% 7", rows.get(0).getNumOfSeries() + " " + rows.get(0).getPercent() + " " + rows.get(0).getHasNext());
		// play then starts the last episode again from its beginning
		player.findViewById(R.id.iv_music_play).performClick();
		AppRun.until("the last episode again", () -> sent(PLAY) == 3);
		assertEquals(EP2, MediaService.PLAY_PATH);
		// More than 1500 of 2000 ms left shows the episode restarted near 0, not at its end.
		assertTrue("" + timeLeft(), timeLeft() > 1500);
	}

	@Test
	public void secondStartShowsTheSavedProgrammeAndGoesOnFromThere() {
		playASecondAndPause();
		int left = timeLeft();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Two backs leave the app; end() then stands in for the system stopping the service before
		// the new start.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		end();

		HomeTabPagerScrollerFragmentActivity again = StartTest.startHome();
		assertEquals("Part 1-Brothers Grimm", text(again, R.id.text_song_name));
		// Before anything plays, the mini player shows the saved episode with -00:00.
		assertEquals("-00:00", text(again, R.id.text_song_time));
		// the cover that the player saved
		assertEquals(-1, shadowOf(((ImageView) again.findViewById(R.id.round_img)).getDrawable()).getCreatedFromResId());
		again.findViewById(R.id.round_img).performClick();
		// The dialog is asked again because end() reset is3G.
		assertEquals("当前网络为3G状态,是否继续收听?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		MusicMainActivity reopened = go(again);
		assertEquals("Part 1", text(reopened, R.id.tv_music_title));
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(0, start.getIntExtra("position", -1));
		// The restart resumes with the time left reported by the last PLAY_TIME broadcast before
		// the restart.
		assertEquals(left, start.getIntExtra("leftDuration", 0));
	}

	@Test
	public void historyGoesOnWhereTheEpisodeWasLeft() {
		playASecondAndPause();
		ListenData row = Dao.getInstance(app).getListenList().get(0);
		// One second played of 2000 ms gives 50% or more, which [5-9]\\d% matches up to 99%.
		assertTrue(row.getPercent(), row.getPercent().matches("[5-9]\\d%"));

		// radio_button2 opens the history list, which must hold one row.
		home.findViewById(R.id.radio_button2).performClick();
		AppRun.until("the history", () -> home.findViewById(R.id.h_listView) != null
				&& ((ListView) home.findViewById(R.id.h_listView)).getChildCount() == 1);
		View item = ((ListView) home.findViewById(R.id.h_listView)).getChildAt(0);
		assertEquals("继续收听", ((TextView) item.findViewById(R.id.history_isfinish)).getText().toString());
		item.findViewById(R.id.rl_listen).performClick();
		MusicMainActivity again = go(home);
		AppRun.until("the book's episodes", () -> shadowOf(app).peekNextStartedService() != null);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(2, ((DetailData) start.getSerializableExtra("detail")).getEpisode().size());
		assertEquals(0, start.getIntExtra("position", -1));
		// leftDuration is rebuilt from the stored row as duration minus current position.
		assertEquals(row.getMp3Duration() - row.getCurrentPosition(), start.getIntExtra("leftDuration", 0));
		assertEquals("Part 1", text(again, R.id.tv_music_title));
	}

	@Test
	public void anEpisodeThatCannotBeOpenedIsReported() {
		// Preparing EP1 throws an IOException, so the service takes its failure path: one PAUSE
		// broadcast, a toast, and isPlaying false.
		ShadowMediaPlayer.addException(DataSource.toDataSource(EP1), new java.io.IOException("unreachable"));
		play();
		AppRun.until("the failure", () -> sent(PAUSE) == 1);
		assertEquals("播放失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertTrue(!MediaService.isPlaying);
	}
}
