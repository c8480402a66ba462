/*
 * Drives the search screen inside the home activity through Robolectric: each test starts the app
 * with StartTest.startHome, opens search from a view that holds the search button, then types
 * words, taps rows and checks the lists, the history kept by Dao and the toasts. The helpers share
 * the fields home and page. open sets page to the added SearchFragment's view, and list, search
 * and touch read it, so open must run before them and again after every back. Each wait is an
 * AppRun.until condition, and most of them take the latest dialog no longer showing as the end of
 * a load.
 */
package com.nortator.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.datas.QueryHotWordData;
import com.nortator.a.datas.SearchDetailData;
import com.nortator.a.db.Dao;
import com.nortator.a.fragment.DetailPagerScrollerFragment;
import com.nortator.a.fragment.SearchFragment;
import com.nortator.a.fragment.StorytellingPagerScrollerFragment;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Search: hot words, history, paged results, a book's page, closing. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * Set first by every test, from the start it just made.
	 */
	private HomeTabPagerScrollerFragmentActivity home;
	/**
	 * Root view of the search fragment found by the last open; it is stale after back until open
	 * runs again.
	 */
	private View page;

	/**
	 * Walks the fragment manager's list in order and returns the first fragment of the type that
	 * is still added, or null when there is none; the wait conditions read null as "closed".
	 */
	private <T extends Fragment> T top(Class<T> type) {
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.isAdded()) {
				return type.cast(f);
			}
		}
		return null;
	}

	private void open(View from) throws InterruptedException {
		// the search button ignores a second click within 500 ms
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// The looper idle moves Robolectric's clock and the sleep moves wall time, so the 500 ms
		// guard passes whichever clock it reads.
		Thread.sleep(500);
		from.findViewById(R.id.home_btn_search).performClick();
		// Opening counts as done only when the fragment is added, has a view and the latest dialog
		// is gone, so the lists read afterwards are filled.
		AppRun.until("search to open", () -> top(SearchFragment.class) != null
				&& top(SearchFragment.class).getView() != null && !ShadowDialog.getLatestDialog().isShowing());
		// Read after the wait, from the fragment that is now on top.
		page = top(SearchFragment.class).getView();
	}

	private ListView list(int id) {
		return (ListView) page.findViewById(id);
	}

	private void search(String word) {
		((EditText) page.findViewById(R.id.et_search)).setText(word);
		page.findViewById(R.id.img_search_btn).performClick();
		AppRun.until("the search to end", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * One event with down time and event time both now, y fixed at 100 and no meta state, sent
	 * straight to the view rather than through the window.
	 */
	private void touch(View v, int action, int x) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 100, 0));
	}

	/**
	 * Waits for search to close, so it is only for when search is open.
	 */
	private void back() {
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppRun.until("search to close", () -> top(SearchFragment.class) == null);
	}

	@Test
	public void hotWordsAreRankedAndTheFirstThreeStyledApart() throws Exception {
		home = StartTest.startHome();
		open(home.getWindow().getDecorView());
		// Four different words are searched first, so the hot list shown on the next open is
		// expected to have at least four rows.
		for (String w : new String[] { "安徒生", "格林兄弟", "伊索", "佩罗" }) {
			search(w);
		}
		back();
		open(home.getWindow().getDecorView());
		ListView hot = list(R.id.lv_search);
		assertTrue(hot.isShown() && hot.getAdapter().getCount() >= 4);
		for (int i = 0; i < 4; i++) {
			// A null convertView builds a fresh row each time, so the checks never see a recycled
			// row.
			View row = hot.getAdapter().getView(i, null, hot);
			// Row i shows rank i + 1. The first three ranks are blue and the rest white: row 0
			// shows "1" in search_blue, and row 3 shows "4" in white.
			assertEquals(String.valueOf(i + 1), ((TextView) row.findViewById(R.id.search_lv_textid)).getText());
			assertEquals(home.getResources().getColor(i < 3 ? R.color.search_blue : R.color.white),
					((TextView) row.findViewById(R.id.search_lv_textname)).getCurrentTextColor());
		}
		String word = ((QueryHotWordData) hot.getAdapter().getItem(0)).getWord();
		// Tapping row 0 with no view and id 0 must copy its word into the box and run that search.
		hot.performItemClick(null, 0, 0);
		AppRun.until("the search to end", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(word, ((EditText) page.findViewById(R.id.et_search)).getText().toString());
		assertTrue(list(R.id.lv_search_result).isShown());
	}

	@Test
	public void historyShowsOnTapKeepsEachWordOnceAndClears() throws Exception {
		home = StartTest.startHome();
		open(home.getWindow().getDecorView());
		search("小红帽");
		search("安徒生");
		// The repeated word is stored once and moves to the end: searching 小红帽, 安徒生, 小红帽 leaves
		// the list [安徒生, 小红帽].
		search("小红帽");
		// An ACTION_UP on the box shows the history in place of the results.
		touch(page.findViewById(R.id.et_search), MotionEvent.ACTION_UP, 5);
		ListView his = list(R.id.lv_search_his);
		assertTrue(his.isShown() && !list(R.id.lv_search_result).isShown());
		assertEquals(Arrays.asList("安徒生", "小红帽"), Dao.getInstance(home).getQueryHisList());
		// The adapter keeps Dao's order, so row 1 is the same word as stored entry 1.
		assertEquals("小红帽", his.getAdapter().getItem(1));
		his.performItemClick(null, 1, 0);
		AppRun.until("the search to end", () -> !ShadowDialog.getLatestDialog().isShowing());
		// Result counts here are always the matches plus two further rows: one match gives 3.
		assertEquals(1 + 2, list(R.id.lv_search_result).getAdapter().getCount());
		touch(page.findViewById(R.id.et_search), MotionEvent.ACTION_UP, 5);
		// With history showing, bottow_rela must empty both the adapter and the stored list.
		page.findViewById(R.id.bottow_rela).performClick();
		assertEquals(0, his.getAdapter().getCount());
		assertEquals(0, Dao.getInstance(home).getQueryHisList().size());
	}

	@Test
	public void resultsComeNineAtATimeAndOpenTheBook() throws Exception {
		home = StartTest.startHome();
		open(home.getWindow().getDecorView());
		search("听听妈妈");
		final ListView res = list(R.id.lv_search_result);
		assertTrue(res.isShown());
		// The first page holds nine matches, plus the two further rows.
		assertEquals(9 + 2, res.getAdapter().getCount());
		// offline, the next page is not asked for and says so
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that the network can be restored after the offline check; a null active network
		// makes the app see no connection.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		for (int i = 0; i < 4; i++) {
			// Four scrolls of a full list height reach the end, which is what asks for the next
			// page.
			res.scrollListBy(res.getHeight());
		}
		AppRun.until("the offline toast", () -> "暂无网络，请稍后再试...".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(cm).setActiveNetworkInfo(online);
		// Scrolling up a height and then down again makes reaching the end a fresh scroll while
		// online.
		res.scrollListBy(-res.getHeight());
		for (int i = 0; i < 4; i++) {
			res.scrollListBy(res.getHeight());
		}
		// The second page brings two more matches: 11 + 2 rows.
		AppRun.until("the next page", () -> res.getAdapter().getCount() == 11 + 2);
		// Paging does not add to the history.
		assertEquals(Arrays.asList("听听妈妈"), Dao.getInstance(home).getQueryHisList());

		res.performItemClick(null, 2, 0);
		AppRun.until("the book's page", () -> top(DetailPagerScrollerFragment.class) != null);
		// The tapped row's item is read from the same adapter, and the book page must get its id
		// and category as arguments.
		SearchDetailData book = (SearchDetailData) res.getAdapter().getItem(2);
		Bundle args = top(DetailPagerScrollerFragment.class).getArguments();
		assertEquals(book.getId(), args.getString("bookid"));
		assertEquals(book.getCategory(), args.getString("category"));
	}

	@Test
	public void blankWordNoMatchAndNoServerShowNoList() throws Exception {
		home = StartTest.startHome();
		// With no network from the start, the hot list on open is empty.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		open(home.getWindow().getDecorView());
		assertEquals(0, list(R.id.lv_search).getAdapter().getCount());
		// A word of two spaces gives a toast and is not stored.
		search("  ");
		assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Dao.getInstance(home).getQueryHisList().size());
		// A word with no match hides the result list yet is still saved.
		search("没有这本书");
		assertTrue(!list(R.id.lv_search_result).isShown());
		assertEquals(Arrays.asList("没有这本书"), Dao.getInstance(home).getQueryHisList());
		String port = System.getProperty("http.proxyPort");
		// With http.proxyPort set to 1 the search gets no answer from the server; finally puts the
		// old value back for the later searches.
		System.setProperty("http.proxyPort", "1");
		try {
			search("小红帽");
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertTrue(!list(R.id.lv_search_result).isShown());
		// The same word with the port restored shows results, so the failed attempt left nothing
		// stuck.
		search("小红帽");
		assertTrue(list(R.id.lv_search_result).isShown());
		AppRun.through(AppRun.emptyAnswers(), () -> search("安徒生")); // not the last word's results
		assertTrue(!list(R.id.lv_search_result).isShown());
	}

	@Test
	public void backKeyBackButtonAndSwipeRightCloseSearch() throws Exception {
		home = StartTest.startHome();
		open(home.getWindow().getDecorView());
		back();
		assertTrue(!home.isFinishing());
		open(home.getWindow().getDecorView());
		page.findViewById(R.id.list_back).performClick();
		AppRun.until("the back button to close search", () -> top(SearchFragment.class) == null);
		open(home.getWindow().getDecorView());
		// For a page 480 wide the swipe goes 10, 120, 360 and lifts at 360: a rightward drag of
		// most of the width.
		int w = page.getWidth();
		touch(page, MotionEvent.ACTION_DOWN, 10);
		touch(page, MotionEvent.ACTION_MOVE, w / 4);
		touch(page, MotionEvent.ACTION_MOVE, w * 3 / 4);
		touch(page, MotionEvent.ACTION_UP, w * 3 / 4);
		AppRun.until("a swipe right to close search", () -> top(SearchFragment.class) == null);
	}

	@Test
	public void categoryPageOpensSearchAndBackReturnsToIt() throws Exception {
		home = StartTest.startHome();
		((ViewPager) home.findViewById(R.id.vPager)).setCurrentItem(1);
		AppRun.until("the categories", () -> home.findViewById(R.id.rel_one) != null
				&& home.findViewById(R.id.rel_one).isShown());
		home.findViewById(R.id.rel_one).performClick();
		AppRun.until("the category page", () -> top(StorytellingPagerScrollerFragment.class) != null
				&& top(StorytellingPagerScrollerFragment.class).getView() != null);
		// open looks up the search button in the view it is given, so it is passed the category
		// page's view.
		open(top(StorytellingPagerScrollerFragment.class).getView());
		back();
		assertNotNull(top(StorytellingPagerScrollerFragment.class));
	}
}
