/*
 * Checks the settings activity reached from the home screen's settings button: the cache size and
 * clearing, the toggles and how they survive a reopen, the rows that open further pages, and the
 * sleep timer that closes the app. openSettings clicks the home button and builds the
 * SettingActivity from the intent Robolectric recorded, so the page lives only through the
 * controller it returns. open clicks a row and hands the recorded start to AppRun.follow. Every
 * test starts the app afresh through StartTest.startHome.
 */
package com.nortator.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.activity.SettingActivity;
import com.nortator.a.service.MediaService;
import com.nortator.a.service.SuspendService;
import com.nortator.a.service.TimerService;
import com.nortator.a.util.Constants;
import com.nortator.a.util.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings page from the home screen's settings button, and the pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Its shadow records the services started and stopped, which the tests read back.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private static ActivityController<SettingActivity> openSettings(Activity home) {
		// Lets one second of queued main-thread work run before the click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		home.findViewById(R.id.home_btn_settings).performClick();
		// The click only records the intent; setup then runs the new activity's lifecycle up to
		// resumed and visible.
		return Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivity()).setup();
	}

	/**
	 * T comes from the type of the caller's variable.
	 */
	private static <T extends Activity> T open(Activity from, int row) {
		from.findViewById(row).performClick();
		return AppRun.follow(from);
	}

	@Test
	public void settingsAreKeptAndCacheIsCleared() throws Exception {
		HomeTabPagerScrollerFragmentActivity home = StartTest.startHome();
		File cache = new File(Constants.ENVIROMENT_DIR_SAVE, "img");
		cache.getParentFile().mkdirs();
		// The folder is named once per run, so earlier tests' covers may lie there.
		for (File old : cache.getParentFile().listFiles()) {
			old.delete();
		}
		// 2048 bytes is exactly 2 KB, so the page must read (2KB) for this single file.
		new FileOutputStream(cache).write(new byte[2048]);
		ActivityController<SettingActivity> c = openSettings(home);
		final SettingActivity s = c.get();
		final TextView size = (TextView) s.findViewById(R.id.text_cachesize);
		assertEquals("(2KB)", size.getText().toString());
		s.findViewById(R.id.btn_clearCache).performClick();
		// Clearing must show (0B) and delete the file itself.
		AppRun.until("the cache to be cleared", () -> "(0B)".equals(size.getText().toString()));
		assertFalse(cache.exists());

		s.findViewById(R.id.isWIFI_btn).performClick();
		// The Wi-Fi button turns the static is3G on.
		assertTrue(SettingActivity.is3G);
		s.findViewById(R.id.isShowSuspend_btn).performClick();
		assertEquals(SuspendService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		s.findViewById(R.id.iv_point).performClick();
		// The rate row opens the store's details page for this package.
		assertEquals("market://details?id=com.nortator.a", shadowOf(s).getNextStartedActivity().getDataString());
		// Torn down so that the reopen below builds a new page.
		c.pause().stop().destroy();

		// Reset by hand so that true on the new page proves it was reloaded from storage, not left
		// in the static field.
		SettingActivity.is3G = false;
		SettingActivity again = openSettings(home).get();
		assertTrue(SettingActivity.is3G);
		assertTrue(((android.widget.ToggleButton) again.findViewById(R.id.isShowSuspend_btn)).isChecked());
	}

	@Test
	public void pagesOpenedFromSettings() {
		final SettingActivity s = openSettings(StartTest.startHome()).get();
		// The upload page's back button must finish it.
		Activity upload = open(s, R.id.rl_upload_audio);
		upload.findViewById(R.id.back_btn).performClick();
		assertTrue(upload.isFinishing());

		final Activity feedback = open(s, R.id.rl_feedback);
		// An empty send gives a toast and keeps the page open; once there is text, sending
		// finishes it and gives a second toast.
		feedback.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		((EditText) feedback.findViewById(R.id.edit_feedback)).setText("希望多些成语故事");
		feedback.findViewById(R.id.btn_send).performClick();
		AppRun.until("the feedback to be sent", () -> feedback.isFinishing());
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());

		Activity update = open(s, R.id.rl_update);
		update.findViewById(R.id.update_btn).performClick();
		// The update button stores canUpdate as false; true is the value read when the key is
		// missing.
		assertFalse(new SharedPreferencesUtil(app).getBoolean("canUpdate", true));
		// the check goes over TLS: with the plain http route down it still gets its answer
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		AppRun.through("1", () -> {
			update.findViewById(R.id.btn_check).performClick();
			AppRun.until("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the positive button posted before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://app.storyapp.example/download/storyapp-2.0.0.apk", shadowOf(update).getNextStartedActivity().getDataString());

		final Activity market = open(s, R.id.rl_market);
		final ListView apps = (ListView) market.findViewById(R.id.lv_software);
		// The app list loads later, so the test waits for rows before reading the first one.
		AppRun.until("the apps", () -> apps.getAdapter().getCount() > 0);
		View row = apps.getAdapter().getView(0, null, apps);
		assertEquals("宝宝学英语", ((TextView) row.findViewById(R.id.tv_softName)).getText().toString());
		row.findViewById(R.id.btn_free).performClick();
		// The free button must open an address that carries the ad id and app id.
		assertTrue(shadowOf(market).getNextStartedActivity().getDataString().contains("ad_log?ad_id=1&app_id=11"));
	}

	@Test
	public void timerLeftToRunOutClosesTheApp() {
		HomeTabPagerScrollerFragmentActivity home = StartTest.startHome();
		ActivityController<SettingActivity> c = openSettings(home);
		SettingActivity s = c.get();
		s.findViewById(R.id.time_btn).performClick();
		// The timer button starts TimerService with a time of 60, in seconds: 00:59 shows after
		// one second.
		Intent timer = shadowOf(app).getNextStartedService();
		assertEquals(60, timer.getIntExtra("time", 0));
		assertEquals(View.VISIBLE, s.findViewById(R.id.relate_seekbar).getVisibility());
		// The started service is only recorded, so it is built and sent its start command here
		// with start id 1.
		Robolectric.buildService(TimerService.class, timer).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("00:59后关闭", ((TextView) s.findViewById(R.id.tv_close_time)).getText().toString());

		// The settings page is destroyed first, so the countdown runs on without it.
		c.pause().stop().destroy();
		// 1 + 50 = 51 seconds have passed, so the app is still open; after 10 more (61) it must be
		// finishing and have stopped MediaService.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
		assertFalse(home.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(home.isFinishing());
		assertEquals(MediaService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
