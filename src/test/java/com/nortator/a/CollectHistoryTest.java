package com.nortator.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.nortator.a.datas.ListenData;
import com.nortator.a.db.Dao;
import com.nortator.a.fragment.DetailPagerScrollerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The favourites and listening-history screens, opened from the home screen's bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class CollectHistoryTest {
	private HomeTabPagerScrollerFragmentActivity home;

	@Before
	public void freshProcess() {
		SettingActivity.is3G = false;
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

	private void swipe(int layoutChild) {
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
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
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
		swipe(0);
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

	@Test
	public void openHistoryShowsWhatIsPlayedMeanwhile() {
		home = StartTest.startHome();
		ListView lv = open(R.id.radio_button2, R.id.h_listView);
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_no_listen).getVisibility());
		ListenData d = new ListenData();
		d.setId(101);
		d.setTitle("小红帽");
		d.setPercent("35%");
		Dao.getInstance(home).saveListenData(d);
		home.sendBroadcast(new Intent("com.nortator.broadcast.CHANGE_LISTEN_HISTORY"));
		AppRun.until("the new row", () -> lv.getChildCount() == 1);
		assertEquals("收听至35%", text(lv, 0, R.id.history_isfinished).getText().toString());
		assertEquals("继续收听", text(lv, 0, R.id.history_isfinish).getText().toString());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.tv_no_listen).getVisibility());
		online(false);
		lv.getChildAt(0).findViewById(R.id.rl_listen).performClick();
		assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void historyPlaysOnThroughTheMobileDataQuestion() {
		home = StartTest.startHome();
		ListenData d = new ListenData();
		d.setId(101);
		d.setTitle("小红帽");
		d.setWebPicSmall("http://img.storyapp.example/poster/101/180_260.png");
		d.setPercent("100%");
		d.setHasNext(7);
		d.setNumOfSeries(2);
		d.setCurrentPosition(9000);
		Dao.getInstance(home).saveListenData(d);
		ListView lv = open(R.id.radio_button2, R.id.h_listView);
		assertEquals("已听完", text(lv, 0, R.id.history_isfinished).getText().toString());
		assertEquals("再听一次", text(lv, 0, R.id.history_isfinish).getText().toString());
		lv.getChildAt(0).findViewById(R.id.rl_listen).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent play = shadowOf(home).getNextStartedActivity();
		assertEquals(MusicMainActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(0, play.getIntExtra("position", -1));
		assertEquals(0L, play.getLongExtra("currentPosition", -1));

		home.findViewById(R.id.iv_delete).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, Dao.getInstance(home).getListenList().size());
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_no_listen).getVisibility());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertClosed(R.id.h_listView);
	}
}
