package com.nortator.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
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
import com.nortator.a.util.Conn;
import com.nortator.a.util.JsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

/** The favourites and listening-history screens, opened from the home screen's bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class CollectHistoryTest {
	private HomeTabPagerScrollerFragmentActivity home;

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void freshProcess() throws Exception {
		Field dao = Dao.class.getDeclaredField("dao");
		dao.setAccessible(true);
		dao.set(null, null);
		SettingActivity.is3G = false;
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PlayerTest.EP1), new MediaInfo(2000, 50));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PlayerTest.EP2), new MediaInfo(2000, 50));
	}

	private ListView open(int button, int list) {
		home.findViewById(button).performClick();
		AppRun.until("the screen", () -> home.findViewById(list) != null);
		final ListView lv = (ListView) home.findViewById(list);
		AppRun.until("its rows", () -> lv.getChildCount() == lv.getCount());
		return lv;
	}

	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		AppRun.until("the dialog to go", () -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	private void assertClosed(int list) {
		AppRun.until("the screen to close", () -> home.findViewById(list) == null);
		assertTrue(((RadioButton) home.findViewById(R.id.radio_button)).isChecked());
	}

	private void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	private void swipe() {
		View slider = home.findViewById(R.id.main_slider_layout);
		long t = SystemClock.uptimeMillis();
		float w = slider.getWidth();
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, w / 4, 200, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, w * 0.6f, 200, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, w * 0.6f, 200, 0));
	}

	private static TextView text(ListView lv, int row, int id) {
		return (TextView) lv.getChildAt(row).findViewById(id);
	}

	@Test
	public void favouriteIsRemovedAfterAsking() {
		home = StartTest.startHome();
		Dao.getInstance(home).insertCollectData(3, "book three");
		ListView lv = open(R.id.radio_button1, R.id.collect_lv);
		assertEquals(View.INVISIBLE, home.findViewById(R.id.iv_no_collect).getVisibility());
		assertEquals("book three", text(lv, 0, R.id.collect_name).getText().toString());
		lv.getChildAt(0).findViewById(R.id.iscollect).performClick();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, Dao.getInstance(home).getCollectList().size());
		lv.getChildAt(0).findViewById(R.id.iscollect).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, lv.getCount());
		assertEquals(0, Dao.getInstance(home).getCollectList().size());
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_no_collect).getVisibility());
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "com.nortator.broadcast.CHANGE_COLLECT".equals(i.getAction())));
		home.findViewById(R.id.list_back).performClick();
		assertClosed(R.id.collect_lv);
	}

	@Test
	public void favouriteOpensItsBookButOfflineToasts() {
		home = StartTest.startHome();
		Dao.getInstance(home).insertCollectData(101, "小红帽");
		ListView lv = open(R.id.radio_button1, R.id.collect_lv);
		online(false);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals("亲，暂无网络，请稍后再试", ShadowToast.getTextOfLatestToast());
		swipe();
		assertClosed(R.id.collect_lv);

		online(true);
		lv = open(R.id.radio_button1, R.id.collect_lv);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		AppRun.until("the book page", () -> home.getSupportFragmentManager()
				.findFragmentById(R.id.container) instanceof DetailPagerScrollerFragment);
		assertEquals("101", home.getSupportFragmentManager().findFragmentById(R.id.container)
				.getArguments().getString("bookid"));
		assertTrue(((RadioButton) home.findViewById(R.id.radio_button)).isChecked());
	}

	/** Plays book 101 from its first episode as its page does, and goes back home. */
	private MusicMainActivity play() throws Exception {
		Intent page = new Intent(home, MusicMainActivity.class)
				.putExtra("detail", JsonUtils.JsonDetailData(Conn.get_audio_info("101")))
				.putExtra("position", 0).putExtra("type", "online").putExtra("page", "detail");
		MusicMainActivity player = Robolectric.buildActivity(MusicMainActivity.class, page).setup().get();
		Robolectric.buildService(MediaService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		AppRun.until("the episode to play", () -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "com.nortator.broadcast.BEGIN_PLAY".equals(i.getAction())));
		return player;
	}

	@Test
	public void openHistoryFollowsPlayingAndClearsAfterAsking() throws Exception {
		home = StartTest.startHome();
		play().findViewById(R.id.iv_back).performClick();
		ListView lv = open(R.id.radio_button2, R.id.h_listView);
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_no_listen).getVisibility());
		AppRun.until("the first episode's row", () -> lv.getChildCount() == 1);
		assertEquals(View.INVISIBLE, home.findViewById(R.id.tv_no_listen).getVisibility());
		assertEquals("小红帽", text(lv, 0, R.id.history_name).getText().toString());
		assertEquals("已听完", text(lv, 0, R.id.history_isfinished).getText().toString());
		assertEquals("收听下一集", text(lv, 0, R.id.history_isfinish).getText().toString());
		AppRun.until("the last episode's row", () -> "再听一次".equals(text(lv, 0, R.id.history_isfinish).getText().toString()));
		assertEquals(1, lv.getCount());
		online(true);
		lv.getChildAt(0).findViewById(R.id.rl_listen).performClick();
		Intent again = shadowOf(home).getNextStartedActivity();
		assertEquals("history", again.getStringExtra("page"));
		assertEquals("101", again.getStringExtra("id"));
		assertEquals(0, again.getIntExtra("position", -1));
		assertEquals(0L, again.getLongExtra("currentPosition", -1));

		home.findViewById(R.id.iv_delete).performClick();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, lv.getCount());
		home.findViewById(R.id.iv_delete).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, lv.getCount());
		assertEquals(0, Dao.getInstance(home).getListenList().size());
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_no_listen).getVisibility());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertClosed(R.id.h_listView);
	}

	@Test
	public void historyContinuesOnMobileDataOnlyAfterAsking() throws Exception {
		home = StartTest.startHome();
		MusicMainActivity player = play();
		player.findViewById(R.id.iv_music_play).performClick();
		AppRun.until("the pause", () -> !MediaService.isPlaying);
		long at = Dao.getInstance(home).getListenList().get(0).getCurrentPosition();
		player.findViewById(R.id.iv_back).performClick();
		ListView lv = open(R.id.radio_button2, R.id.h_listView);
		assertTrue(text(lv, 0, R.id.history_isfinished).getText().toString().matches("收听至\\d+%"));
		assertEquals("继续收听", text(lv, 0, R.id.history_isfinish).getText().toString());
		lv.getChildAt(0).findViewById(R.id.rl_listen).performClick();
		answer(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		lv.getChildAt(0).findViewById(R.id.rl_listen).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent go = shadowOf(home).getNextStartedActivity();
		assertEquals(MusicMainActivity.class.getName(), go.getComponent().getClassName());
		assertEquals(0, go.getIntExtra("position", -1));
		assertEquals(at, go.getLongExtra("currentPosition", -1));

		online(false);
		lv.getChildAt(0).findViewById(R.id.rl_listen).performClick();
		assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		swipe();
		assertClosed(R.id.h_listView);
	}
}
