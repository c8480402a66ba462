/*
 * Starts the app as the launcher would and checks the home screen and the ways it closes.
 * startHome is shared with the other test classes: it calls AppRun.newProcess, marks external
 * storage mounted, builds the splash from the package's launch intent, answers an update offer if
 * one appears, and returns the home activity that AppRun.follow reaches from the splash.
 */
package com.nortator.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start: the launcher intent, the splash's update check, the home screen, and leaving it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Starts the app from its launcher intent and follows it to the home screen. */
	public static HomeTabPagerScrollerFragmentActivity startHome() {
		AppRun.newProcess();
		// Storage reads as mounted, so the app can use its folders on external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.nortator.a");
		// The package's launch intent must point at the splash.
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		// a dialog of a start before, in the same test, is not this start's
		final android.app.AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// setup runs the splash up to resumed, which starts its update check.
		final Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		System.out.println("screen: SplashActivity");
		// Either outcome ends the wait: the splash finishes, or a dialog newer than before
		// appears.
		AppRun.until("the splash to go home or offer an update",
				() -> splash.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != before);
		if (!splash.isFinishing()) {
			// The stand-in's newest version is above the app's: either button goes on home.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			AppRun.until("the splash to go home", () -> splash.isFinishing());
		}
		// Follows the splash's started activity to the home screen.
		return AppRun.follow(splash);
	}

	@Test
	public void launcherReachesHomeAndBackTwiceExits() {
		HomeTabPagerScrollerFragmentActivity home = startHome();
		ViewPager pager = (ViewPager) home.findViewById(R.id.vPager);
		// Home has two pager pages, and the play/pause button is hidden.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(View.GONE, home.findViewById(R.id.iv_play_pause).getVisibility());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back only shows a toast; the same event sent a second time finishes the
		// activity.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(!home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(home.isFinishing());
	}

	@Test
	public void resumesKeepOneReceiverAndTheCloseBroadcastExits() {
		final HomeTabPagerScrollerFragmentActivity home = startHome();
		Instrumentation in = ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		// One create plus two more resumes: registration must not pile up, so exactly one receiver
		// for the close action may remain.
		for (int i = 0; i < 2; i++) {
			in.callActivityOnPause(home);
			in.callActivityOnResume(home);
		}
		long receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(r -> r.intentFilter.hasAction("nortator.action.close")).count();
		assertEquals(1, receivers);
		// The close broadcast alone must finish home.
		home.sendBroadcast(new Intent("nortator.action.close"));
		AppRun.until("the app to close", () -> home.isFinishing());
	}
}
