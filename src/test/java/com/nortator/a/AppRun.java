package com.nortator.a;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.nortator.a.activity.SettingActivity;
import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.db.Dao;
import com.nortator.a.fragment.DetailPagerScrollerFragment;
import com.nortator.a.util.Utils;
import com.nortator.a.weight.LeftSliderLayout;

import org.robolectric.Robolectric;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import java.util.function.BooleanSupplier;

/** Runs the app as its launcher and its screens join it, for the tests. */
public final class AppRun {
	private static final String STAND_IN_PORT = System.getProperty("http.proxyPort");
	private static HttpServer empty;

	private AppRun() {
	}

	/** Runs steps with the app's requests sent to port (a closed one fails each), then to the stand-in again. */
	public static void through(String port, Runnable steps) {
		System.setProperty("http.proxyPort", port);
		try {
			steps.run();
		} finally {
			System.setProperty("http.proxyPort", STAND_IN_PORT);
		}
	}

	/** The port of a server that answers every request with "{}": an answer without any key the app reads. */
	public static String emptyAnswers() {
		try {
			if (empty == null) {
				empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
				empty.createContext("/", x -> {
					x.sendResponseHeaders(200, 2);
					x.getResponseBody().write("{}".getBytes());
					x.close();
				});
				empty.start();
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return String.valueOf(empty.getAddress().getPort());
	}

	/** Statics outlive a test under Robolectric: clear them as a new process starts clean. */
	public static void newProcess() {
		try {
			Field dao = Dao.class.getDeclaredField("dao");
			dao.setAccessible(true);
			dao.set(null, null);
			// the last click's time, else read against this test's clock, which starts anew
			Field click = Utils.class.getDeclaredField("lastClickTime");
			click.setAccessible(true);
			click.set(null, -1L);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		NortatorAudioApplication.getFragMags().clear();
		DetailPagerScrollerFragment.isVisible = false;
		SettingActivity.is3G = false;
		LeftSliderLayout.setEnable(true);
	}

	/** Idles the main looper until cond holds; background work (network, threads) goes on meanwhile. */
	public static void until(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the activity that from started last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		}
		try {
			Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
			T screen = Robolectric.buildActivity(type, next).setup().get();
			System.out.println("screen: " + type.getSimpleName());
			return screen;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
