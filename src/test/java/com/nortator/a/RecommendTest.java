/*
 * Exercises the 推荐 tab's loading paths. These are the first network load, showing the cache on the
 * next start and refreshing it by a pull, the offline and failed-request layouts with their
 * retries, and taps on books, ads and 更多. Network state is switched through the shadow
 * ConnectivityManager. A server failure is made by pointing http.proxyPort at a port that was
 * opened and closed, and serverBack restores it after each test. Rows are found by list position
 * plus one for the list header, and touches are built as MotionEvent sequences so the list's pull
 * and the horizontal cell views handle them as they would a finger.
 */
package com.nortator.a;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortator.a.adapter.RecommendListViewAdapter;
import com.nortator.a.datas.IntentStorytellingData;
import com.nortator.a.datas.RecommendListViewData;
import com.nortator.a.fragment.DetailPagerScrollerFragment;
import com.nortator.a.fragment.DownLoadPagerScrollerFragment;
import com.nortator.a.fragment.RecommendFragment;
import com.nortator.a.fragment.StorytellingPagerScrollerFragment;
import com.nortator.a.weight.LoadingDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The 推荐 tab: first load, cache, refresh, failure layouts, opening books, ads and 更多. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {
	private static final String PORT = System.getProperty("http.proxyPort");
	private FragmentActivity home;
	private View page;
	private ListView lv;

	@After
	public void serverBack() {
		System.setProperty("http.proxyPort", PORT);
	}

	/** Points the app's requests at a closed port: every one fails. */
	private static void serverDown() throws Exception {
		// Port 0 takes a free port from the OS; once it is closed nothing listens there, so
		// connections through that proxy are refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
	}

	private void start() {
		home = StartTest.startHome();
		AppRun.until("the 推荐 tab", () -> {
			for (Fragment f : home.getSupportFragmentManager().getFragments()) {
				// Keeps the view of a RecommendFragment found among the activity's top-level
				// fragments.
				page = f instanceof RecommendFragment ? f.getView() : page;
			}
			return page != null;
		});
		lv = (ListView) page.findViewById(R.id.recommend_lv);
	}

	private void loaded() {
		// lv.getCount() includes header views, and row(1) must be laid out before cells can be
		// read.
		AppRun.until("the rows", () -> lv.getVisibility() == VISIBLE && lv.getCount() == 9 && row(1) != null);
	}

	private View row(int position) {
		// Adds 1 for the header at list position 0 and subtracts the first visible position,
		// turning a data position into a child index.
		return lv.getChildAt(position + 1 - lv.getFirstVisiblePosition());
	}

	private View cell(int position, int cell) {
		// Each row holds a horizontal mTwoWayView; the cell index counts its children.
		return ((ViewGroup) row(position).findViewById(R.id.mTwoWayView)).getChildAt(cell);
	}

	private static void touch(View v, float x, float... ys) {
		for (int i = 0; i < ys.length; i++) {
			// The first y is the down and the last the up, with moves between; event times step by
			// 50 ms so speeds come from real intervals.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(0, 50 * i, action, x, ys[i], 0));
		}
	}

	/** A pull down that starts on the first book's cover. */
	private void pull() {
		// y falls 10 px inside row 1's horizontal strip; the samples y, y+200, y+400, y+400 pull
		// 400 px down and release without further motion.
		float y = row(1).getTop() + row(1).findViewById(R.id.mTwoWayView).getTop() + 10;
		touch(lv, cell(1, 0).getLeft() + 5, y, y + 200, y + 400, y + 400);
	}

	private void tap(int position, int cell) {
		// Taps 5 px inside the cell's left edge, at y 10 in the strip's own coordinates.
		touch(row(position).findViewById(R.id.mTwoWayView), cell(position, cell).getLeft() + 5, 10, 10);
	}

	private Fragment opened(Class<?> type) {
		AppRun.until(type.getSimpleName(), () -> type.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.container)));
		return home.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private Bundle book(int position, int cell) {
		tap(position, cell);
		// Takes the detail fragment's arguments, then pops it and waits for the container to empty
		// so the list is back for the next tap.
		Bundle args = opened(DetailPagerScrollerFragment.class).getArguments();
		home.getSupportFragmentManager().popBackStack();
		AppRun.until("back", () -> home.getSupportFragmentManager().findFragmentById(R.id.container) == null);
		return args;
	}

	private static void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what the app sees as no connection; otherwise it gets a
		// connected Wi-Fi network.
		shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void firstStartShowsAdsAndSectionsAndCachesThem() {
		start();
		// The LoadingDialog shows during the first load and is dismissed once rows arrive.
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
		loaded();
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		// Row 0 is the ad strip, which has no section title.
		assertEquals(GONE, row(0).findViewById(R.id.title_name).getVisibility());
		assertEquals("宝宝学英语", text(cell(0, 0), R.id.ItemText));
		assertEquals("童话故事", text(row(1), R.id.title_name));
		View book = cell(1, 0);
		assertEquals("Little Red Riding Hood", text(book, R.id.ItemText));
		// The first book carries a tag image and the third does not.
		assertEquals(VISIBLE, book.findViewById(R.id.img_tag).getVisibility());
		assertEquals(GONE, cell(1, 2).findViewById(R.id.img_tag).getVisibility());
		assertTrue(((ImageView) book.findViewById(R.id.book_aframe)).getDrawable() instanceof BitmapDrawable);
		// the 180x260 poster with its reflection below
		AppRun.until("the poster", () -> ((ImageView) book.findViewById(R.id.ItemImage)).getDrawable().getIntrinsicHeight() == 325);
		android.content.SharedPreferences cache = home.getSharedPreferences("recommend", 0);
		// The ads and the sections are cached separately in the "recommend" preferences, under
		// adCache and recommendCache.
		assertTrue(cache.getString("adCache", "").contains("宝宝学英语") && cache.getString("recommendCache", "").contains("童话故事"));

		// fourteen rows and more: row 13 takes a background like row 1
		RecommendListViewAdapter rows = (RecommendListViewAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		// Fourteen copies of one loaded section give positions 0 to 13, so getView is called for
		// position 13.
		rows.setData(new ArrayList<>(Collections.nCopies(14, (RecommendListViewData) lv.getItemAtPosition(2))));
		assertNotNull(rows.getView(13, null, lv));
	}

	@Test
	public void nextStartShowsTheCacheAtOnceAndPullRefreshes() {
		start();
		loaded();
		// The network is off for the second start: the cached rows show at once while the header
		// says it is refreshing, then the offline toast comes and the header hides.
		network(false);
		start();
		assertEquals(9, lv.getCount());
		TextView header = (TextView) ((ViewGroup) lv.getAdapter().getView(0, null, lv)).getChildAt(0);
		assertEquals("正在刷新...", header.getText().toString());
		AppRun.until("the offline toast", () -> "没有检测到网络，请检查网络连接！".equals(ShadowToast.getTextOfLatestToast()));
		loaded();
		assertEquals(GONE, header.getVisibility());
		network(true);
		// Kept by reference; the != check sees the item replaced by newly parsed data after the
		// pull.
		Object cached = lv.getItemAtPosition(2);
		pull();
		assertEquals(VISIBLE, header.getVisibility());
		AppRun.until("the pulled refresh", () -> lv.getItemAtPosition(2) != cached);
	}

	@Test
	public void offlineWithoutCacheOffersRetryAndDownloads() {
		network(false);
		start();
		View conn = page.findViewById(R.id.loading_fail_conn);
		AppRun.until("the offline layout", () -> conn.getVisibility() == VISIBLE);
		assertEquals(GONE, lv.getVisibility());
		// img_offline leads to the download pager; iv_no_network retries once the network is back.
		conn.findViewById(R.id.img_offline).performClick();
		opened(DownLoadPagerScrollerFragment.class);
		network(true);
		conn.findViewById(R.id.iv_no_network).performClick();
		loaded();
		assertEquals(GONE, conn.getVisibility());
	}

	@Test
	public void failedRequestWithoutCacheShowsTheFailLayoutThatRetries() throws Exception {
		serverDown();
		// With no cache and refused connections, the fail layout replaces the list.
		start();
		View fail = page.findViewById(R.id.loading_fail_layout);
		AppRun.until("the fail layout", () -> fail.getVisibility() == VISIBLE);
		assertEquals(GONE, lv.getVisibility());
		// an answer that cannot be read fails alike
		AppRun.through(AppRun.emptyAnswers(), () -> {
			fail.performClick();
			AppRun.until("the fail layout again", () -> fail.getVisibility() == VISIBLE);
		});
		assertEquals(GONE, lv.getVisibility());
		// Clicking the fail layout retries the request, this time loading the rows.
		fail.performClick();
		loaded();
		assertEquals(GONE, fail.getVisibility());
	}

	@Test
	public void failedRefreshKeepsTheRowsAndToasts() throws Exception {
		start();
		loaded();
		serverDown();
		// A failed pull keeps the list and its data; the section at position 6 is still the last
		// one loaded.
		pull();
		AppRun.until("the toast", () -> "请求失败，请检查网络连接！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(VISIBLE, lv.getVisibility());
		assertEquals(GONE, page.findViewById(R.id.loading_fail_layout).getVisibility());
		RecommendListViewData last = (RecommendListViewData) lv.getItemAtPosition(6);
		assertEquals("科普百科", last.getTitle());
		assertEquals("昆虫记", last.getBook_list().get(0).getAlias());

		network(false);
		// Offline, a tap on a book shows a toast and the offline layout instead of opening the
		// book.
		tap(1, 0);
		assertEquals("暂无网络...", ShadowToast.getTextOfLatestToast());
		View conn = page.findViewById(R.id.loading_fail_conn);
		assertEquals(VISIBLE, conn.getVisibility());
		network(true);
		conn.findViewById(R.id.iv_no_network).performClick();
		// With the network back but the server still refused, the retry shows the loading dialog,
		// which must close once the request fails.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		AppRun.until("the failed retry to close its dialog", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void tapsOpenBooksAdsAndCategories() {
		start();
		loaded();
		// The second book of the first section opens with its id and category; the first ad opens
		// a view intent with its link instead.
		Bundle args = book(1, 1);
		assertEquals("118", args.getString("bookid"));
		assertEquals("1", args.getString("category"));
		tap(0, 0);
		Intent view = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.storyapp.example/app/11", view.getDataString());
		// A book cell in the ad strip also opens the detail page.
		args = book(0, 2);
		assertEquals("201", args.getString("bookid"));
		assertEquals("2", args.getString("category"));

		// rl_more of row 2 opens the storytelling pager with that row's title and every section
		// title in list order.
		row(2).findViewById(R.id.rl_more).performClick();
		IntentStorytellingData data = (IntentStorytellingData) opened(StorytellingPagerScrollerFragment.class)
				.getArguments().getSerializable("data");
		assertEquals("历史故事", data.getTitle());
		assertEquals(Arrays.asList("童话故事", "历史故事", "English Stories", "评书", "科普百科"), data.getTitles());
	}
}
