/*
 * Drives the home screen's favourites and listening-history screens through Robolectric, checking
 * their lists, confirmation dialogs, broadcasts and the database behind them. Each test starts
 * from a home activity built in fresh(). The helpers open a screen from a bottom-bar button and
 * wait for its rows, answer the latest alert dialog, and wait for a screen to close back to the
 * first tab. Robolectric only records a started service, so play() builds MediaService from the
 * intent the app asked to start and keeps its controller in a field that end() destroys. net()
 * swaps the active network so the offline and mobile-data paths can be reached.
 */
package com.nortator.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.activity.MusicMainActivity;
import com.nortator.a.activity.SettingActivity;
import com.nortator.a.db.Dao;
import com.nortator.a.fragment.DetailPagerScrollerFragment;
import com.nortator.a.service.MediaService;
import com.nortator.a.weight.LeftSliderLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;


/** The favourites (收藏) and listening-history (历史) screens of the home screen's bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class CollectHistoryTest {
	/**
	 * COLLECT is the broadcast action the tests count and look for among registered receivers.
	 * BOOK is the title of the first 推荐 book, which collect() and play() open.
	 */
	static final String BOOK = "Little Red Riding Hood", COLLECT = "com.nortator.broadcast.CHANGE_COLLECT";
	final Application app = RuntimeEnvironment.getApplication();
	HomeTabPagerScrollerFragmentActivity home;
	ServiceController<MediaService> service;

	/**
	 * Both episodes get media info before the home screen starts, so ShadowMediaPlayer can prepare
	 * them. MediaInfo takes a duration and a prepare delay in milliseconds.
	 */
	@Before
	public void fresh() throws Exception {
		// the stand-in's lengths: the next episode is longer than the first
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PlayerTest.EP1), new MediaInfo(1000, 50));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PlayerTest.EP2), new MediaInfo(2000, 50));
		home = StartTest.startHome();
	}

	@After
	public void end() {
		// service is set only by play(), so it stays null in tests that never play.
		if (service != null) {
			service.destroy();
		}
		// is3G is a static, so it outlives this test's application and is reset here for the next
		// test.
		SettingActivity.is3G = false;
	}

	/**
	 * Clicks a bottom-bar button, waits for the list to enter the home layout, then waits until
	 * its child count equals its adapter count, so every row is bound before a caller reads
	 * getChildAt(0). An empty list passes at once, because 0 == 0.
	 */
	ListView open(int button, int list) {
		home.findViewById(button).performClick();
		AppRun.until("the screen", () -> home.findViewById(list) != null);
		ListView lv = (ListView) home.findViewById(list);
		AppRun.until("its rows", () -> lv.getChildCount() == lv.getCount());
		return lv;
	}

	/**
	 * Takes a DialogInterface BUTTON_ constant and clicks that button on the most recent alert
	 * dialog, then waits until the dialog is dismissed.
	 */
	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		AppRun.until("the dialog to go", () -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/**
	 * A closed screen has left the home hierarchy, and the first bottom-bar button, radio_button,
	 * must then be checked again.
	 */
	void closed(int list) {
		AppRun.until("the screen to close", () -> home.findViewById(list) == null);
		assertTrue(((RadioButton) home.findViewById(R.id.radio_button)).isChecked());
	}

	/**
	 * Returns a View visibility constant, so callers can tell VISIBLE from INVISIBLE or GONE.
	 */
	int shown(int id) {
		return home.findViewById(id).getVisibility();
	}

	/**
	 * Reads the first laid-out row only, so the caller must already have waited for at least one
	 * row.
	 */
	static String text(ListView lv, int id) {
		return ((TextView) lv.getChildAt(0).findViewById(id)).getText().toString();
	}

	/**
	 * Null clears the active network, so the app sees no connection. Any other value makes a
	 * connected NetworkInfo of that ConnectivityManager type, such as TYPE_WIFI or TYPE_MOBILE,
	 * the active one.
	 */
	void net(Integer type) {
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				type == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
						true, NetworkInfo.State.CONNECTED));
	}

	/** Swipes right across the screen that holds lv (a book's page may lie under it). */
	static void swipe(View lv) {
		// Climbs lv's parents to the enclosing LeftSliderLayout, which must exist above it.
		View slider = lv;
		while (!(slider instanceof LeftSliderLayout)) {
			slider = (View) slider.getParent();
		}
		// The gesture runs at y=200 over 800 ms, from x=10 to 60% of the slider's width. On a
		// 1000-px slider the moves reach 250 and then 600.
		float w = slider.getWidth();
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, w / 4, 200, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 400, MotionEvent.ACTION_MOVE, w * 0.6f, 200, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 800, MotionEvent.ACTION_UP, w * 0.6f, 200, 0));
	}

	/** Collects the first book of 推荐 on its page and goes back home. */
	void collect() {
		// openBook waits until the page has loaded or shows its failure layout. iv_collect stores
		// the book in favourites and iv_back leaves the page. The wait ends once no iv_collect
		// remains in the home hierarchy, meaning the page's view is gone.
		View page = DetailTest.openBook(home).getView();
		page.findViewById(R.id.iv_collect).performClick();
		page.findViewById(R.id.iv_back).performClick();
		AppRun.until("home", () -> home.findViewById(R.id.iv_collect) == null);
	}

	/** Plays the first book of 推荐 from its page and runs the service it starts. */
	MusicMainActivity play() {
		DetailTest.openBook(home).getView().findViewById(R.id.tv_play).performClick();
		// If no activity was started, the page asked first because the network is mobile data, and
		// the positive button lets playback go on.
		if (shadowOf(home).peekNextStartedActivity() == null) {
			answer(DialogInterface.BUTTON_POSITIVE);
		}
		MusicMainActivity player = AppRun.follow(home);
		// Builds the service from the start intent the player recorded and delivers it with start
		// id 1. MediaService.isPlaying then turns true once ShadowMediaPlayer has prepared the
		// episode.
		service = Robolectric.buildService(MediaService.class, shadowOf(app).getNextStartedService()).create();
		service.startCommand(0, 1);
		AppRun.until("the episode to play", () -> MediaService.isPlaying);
		return player;
	}

	@Test
	public void favouriteCollectedOnItsPageIsRemovedAfterAsking() {
		// The favourites start empty, so the empty-state image is visible.
		open(R.id.radio_button1, R.id.collect_lv);
		assertEquals(View.VISIBLE, shown(R.id.iv_no_collect));
		home.findViewById(R.id.list_back).performClick();
		closed(R.id.collect_lv);
		// a closed page leaves no receiver behind
		assertEquals(0, shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.intentFilter.hasAction(COLLECT)).count());
		collect();
		ListView lv = open(R.id.radio_button1, R.id.collect_lv);
		assertEquals(View.INVISIBLE, shown(R.id.iv_no_collect));
		assertEquals(BOOK, text(lv, R.id.collect_name));
		// The negative answer keeps the favourite in the Dao. The positive answer then removes it
		// from both the list and the Dao.
		lv.getChildAt(0).findViewById(R.id.iscollect).performClick();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, Dao.getInstance(home).getCollectList().size());
		lv.getChildAt(0).findViewById(R.id.iscollect).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, lv.getCount());
		assertEquals(0, Dao.getInstance(home).getCollectList().size());
		// One CHANGE_COLLECT comes from collect() and one from the confirmed removal. The
		// cancelled attempt sends none.
		assertEquals(2, shadowOf(app).getBroadcastIntents().stream().filter(i -> COLLECT.equals(i.getAction())).count());
		assertEquals(View.VISIBLE, shown(R.id.iv_no_collect));
		// Calling onKeyDown directly must close the screen just as list_back did.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		closed(R.id.collect_lv);
	}

	@Test
	public void favouriteOpensItsPageButOfflineToasts() {
		collect();
		ListView lv = open(R.id.radio_button1, R.id.collect_lv);
		net(null);
		// performItemClick with position 0 and id 0 runs the list's item listener as a tap on the
		// first row.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals("亲，暂无网络，请稍后再试", ShadowToast.getTextOfLatestToast());
		// Offline, the tap only toasts and opens no page, so the swipe closes the favourites
		// screen itself.
		swipe(lv);
		closed(R.id.collect_lv);
		net(ConnectivityManager.TYPE_WIFI);
		lv = open(R.id.radio_button1, R.id.collect_lv);
		// With Wi-Fi the same tap loads the book's page, while the first bottom-bar button stays
		// checked.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		DetailPagerScrollerFragment page = DetailTest.page(home);
		assertEquals(BOOK, DetailTest.text(page.getView(), R.id.tv_detail_title));
		assertTrue(((RadioButton) home.findViewById(R.id.radio_button)).isChecked());
	}

	@Test
	public void openHistoryFollowsPlayingAndClearsAfterAsking() {
		play().findViewById(R.id.iv_back).performClick();
		ListView lv = open(R.id.radio_button2, R.id.h_listView);
		// The history screen opens before the played episode's row is bound, so the empty text is
		// visible at first and is hidden once the row arrives.
		assertEquals(View.VISIBLE, shown(R.id.tv_no_listen));
		AppRun.until("the first episode's row", () -> lv.getChildCount() == 1);
		assertEquals(View.INVISIBLE, shown(R.id.tv_no_listen));
		assertEquals(BOOK, text(lv, R.id.history_name));
		// The first episode played to its end, so its row reads as finished and offers the next
		// episode.
		assertEquals("已听完", text(lv, R.id.history_isfinished));
		assertEquals("收听下一集", text(lv, R.id.history_isfinish));
		// the next episode starts at its beginning
		lv.getChildAt(0).findViewById(R.id.rl_listen).performClick();
		// The tap opens the player, which asks to start MediaService again. That intent goes to
		// the same service controller with start id 2.
		AppRun.follow(home);
		AppRun.until("the book's episodes", () -> shadowOf(app).peekNextStartedService() != null);
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		// PLAY broadcasts are counted before the wait, so only a new one ends it.
		int plays = PlayerTest.sent(PlayerTest.PLAY);
		AppRun.until("the next episode", () -> PlayerTest.sent(PlayerTest.PLAY) > plays);
		assertEquals(PlayerTest.EP2, MediaService.PLAY_PATH);
		// The latest PLAY_TIME broadcast carries the position in its "current" extra, with -1 if
		// the extra is absent. A value under 500 ms shows the second episode started near 0
		// instead of resuming.
		int at = PlayerTest.last("com.nortator.broadcast.PLAY_TIME").getIntExtra("current", -1);
		assertTrue("" + at, at < 500);
		// After the second, last episode ends, the book still has a single row, which now offers
		// to listen again.
		AppRun.until("the last episode's row", () -> "再听一次".equals(text(lv, R.id.history_isfinish)));
		assertEquals(1, lv.getCount());
		lv.getChildAt(0).findViewById(R.id.rl_listen).performClick();
		// Listening again restarts the book from episode 0 at time 0, with page "history" and book
		// id 119.
		Intent again = shadowOf(home).getNextStartedActivity();
		assertEquals("history", again.getStringExtra("page"));
		assertEquals("119", again.getStringExtra("id"));
		assertEquals(0, again.getIntExtra("position", -1));
		assertEquals(0L, again.getLongExtra("currentPosition", -1));

		// The negative answer keeps the history. The positive one empties the list and the Dao and
		// shows the empty text again.
		home.findViewById(R.id.iv_delete).performClick();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, lv.getCount());
		home.findViewById(R.id.iv_delete).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, lv.getCount());
		assertEquals(0, Dao.getInstance(home).getListenList().size());
		assertEquals(View.VISIBLE, shown(R.id.tv_no_listen));
		home.findViewById(R.id.img_back).performClick();
		closed(R.id.h_listView);
	}

	@Test
	public void historyContinuesOnMobileDataOnlyAfterAsking() {
		net(ConnectivityManager.TYPE_WIFI);
		MusicMainActivity player = play();
		// Pausing stores the listening position in the Dao's history row, which is read before the
		// network changes.
		player.findViewById(R.id.iv_music_play).performClick();
		AppRun.until("the pause", () -> !MediaService.isPlaying);
		player.findViewById(R.id.iv_back).performClick();
		long at = Dao.getInstance(home).getListenList().get(0).getCurrentPosition();
		net(ConnectivityManager.TYPE_MOBILE);
		ListView lv = open(R.id.radio_button2, R.id.h_listView);
		// A paused episode shows a percentage listened and offers to continue.
		assertTrue(text(lv, R.id.history_isfinished).matches("收听至\\d+%"));
		assertEquals("继续收听", text(lv, R.id.history_isfinish));
		lv.getChildAt(0).findViewById(R.id.rl_listen).performClick();
		// On mobile data the row asks first. The neutral answer starts nothing, and the positive
		// answer starts MusicMainActivity at episode 0 and at the saved position.
		answer(DialogInterface.BUTTON_NEUTRAL);
		assertNull(shadowOf(home).getNextStartedActivity());
		lv.getChildAt(0).findViewById(R.id.rl_listen).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent go = shadowOf(home).getNextStartedActivity();
		assertEquals(MusicMainActivity.class.getName(), go.getComponent().getClassName());
		assertEquals(0, go.getIntExtra("position", -1));
		assertEquals(at, go.getLongExtra("currentPosition", -1));

		net(null);
		lv.getChildAt(0).findViewById(R.id.rl_listen).performClick();
		// Offline, the row only toasts, and swiping closes the screen.
		assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
		swipe(lv);
		closed(R.id.h_listView);
	}
}
