/*
 * Opens a book's page from the 推荐 tab and checks what it shows and where its tabs and buttons
 * lead. openBook, tapBook, page, text and closed are static, so other tests can reuse them. page()
 * polls the fragment manager until a DetailPagerScrollerFragment in R.id.container has shown
 * either its content or its failure layout. closed() also checks static state on
 * DetailPagerScrollerFragment and NortatorAudioApplication that must be empty once no page
 * remains. Most tests read started activities and services from Robolectric's shadows. Only
 * AppRun.follow actually enters an activity.
 */
package com.nortator.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortator.a.activity.CommentsActivity;
import com.nortator.a.activity.DetailActivity;
import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.activity.MusicMainActivity;
import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.datas.CollectData;
import com.nortator.a.datas.DetailData;
import com.nortator.a.db.Dao;
import com.nortator.a.fragment.DetailPagerScrollerFragment;
import com.nortator.a.service.DownloadService;
import com.nortator.a.weight.TwoWayView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A book's page, opened from the 推荐 tab as a user does. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	/** Taps the first book of the first category row (童话故事: its newest book, 119). */
	static DetailPagerScrollerFragment openBook(HomeTabPagerScrollerFragmentActivity home) {
		tapBook(home);
		return page(home);
	}

	static void tapBook(HomeTabPagerScrollerFragmentActivity home) {
		// Polls the laid-out 推荐 rows for a TwoWayView tagged with Integer 1 that already has
		// children, and taps its item at position 0. The one-element array lets the lambda hand
		// the row out, and the loop keeps the last match.
		final ListView lv = (ListView) home.findViewById(R.id.recommend_lv);
		final TwoWayView[] row = new TwoWayView[1];
		AppRun.until("the 推荐 rows", () -> {
			for (int i = 0; i < lv.getChildCount(); i++) {
				View tw = lv.getChildAt(i).findViewById(R.id.mTwoWayView);
				if (tw != null && Integer.valueOf(1).equals(tw.getTag()) && ((ViewGroup) tw).getChildCount() > 0) {
					row[0] = (TwoWayView) tw;
				}
			}
			return row[0] != null;
		});
		row[0].performItemClick(row[0].getChildAt(0), 0, 0);
	}

	static DetailPagerScrollerFragment page(HomeTabPagerScrollerFragmentActivity home) {
		// The container may hold another fragment first, so the fragment is looked up again on
		// each poll. A failed load also ends the wait, because it shows loading_fail_layout.
		final DetailPagerScrollerFragment[] page = new DetailPagerScrollerFragment[1];
		AppRun.until("the book page", () -> {
			Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.container);
			page[0] = f instanceof DetailPagerScrollerFragment ? (DetailPagerScrollerFragment) f : null;
			return page[0] != null && page[0].getView() != null
					&& (shown(page[0], R.id.detail_layout) || shown(page[0], R.id.loading_fail_layout));
		});
		return page[0];
	}

	static boolean shown(Fragment f, int id) {
		// The fragment must already have a view, or getView() has nothing to search.
		return f.getView().findViewById(id).getVisibility() == View.VISIBLE;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The app's statics outlive a test's app: start and leave each test as a fresh process would. */
	@Test
	public void pageShowsTheBookItsTabsAndPlaysAndDownloadsEpisodes() {
		HomeTabPagerScrollerFragmentActivity home = StartTest.startHome();
		// Title, author and narrator come from book 119, and the page has three tabs: intro,
		// episodes and related.
		DetailPagerScrollerFragment page = openBook(home);
		View v = page.getView();
		assertTrue(DetailPagerScrollerFragment.getIsVisible());
		assertEquals("Little Red Riding Hood", text(v, R.id.tv_detail_title));
		assertEquals("作者：Brothers Grimm", text(v, R.id.tv_detail_author));
		assertEquals("播主：Lily", text(v, R.id.tv_detail_player));
		ViewPager pager = (ViewPager) v.findViewById(R.id.vPager);
		assertEquals(3, pager.getAdapter().getCount());
		// The intro tab's text view is not in the hierarchy at first, so the test waits for it.
		AppRun.until("the intro tab", () -> v.findViewById(R.id.detail_one_text) != null);
		assertTrue(text(v, R.id.detail_one_text).endsWith("girl in the red hood."));

		// 剧集: tap an episode to play it, its 下载 to download it
		pager.setCurrentItem(1);
		// The episodes tab's ListView uses the framework's android.R.id.list.
		ListView episodes = (ListView) pager.findViewById(android.R.id.list);
		AppRun.until("the episodes", () -> episodes.getChildCount() == 2);
		assertEquals("Part 1", text(episodes.getChildAt(0), R.id.tv_episode_title));
		// Taps the second episode, at position 1, which the intent must then carry as its
		// "position".
		episodes.performItemClick(episodes.getChildAt(1), 1, 1);
		// on mobile data the page asks first, as the home screen does
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前网络为3G状态,是否继续收听?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.until("the player", () -> shadowOf(home).peekNextStartedActivity() != null);
		Intent play = shadowOf(home).getNextStartedActivity();
		assertEquals(MusicMainActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("119", ((DetailData) play.getSerializableExtra("detail")).getId());
		assertEquals(2, ((DetailData) play.getSerializableExtra("detail")).getEpisode().size());
		assertEquals(1, play.getIntExtra("position", -1));
		assertEquals("online", play.getStringExtra("type"));
		assertEquals("detail", play.getStringExtra("page"));
		// 继续播放 allowed mobile data: the play button now starts the first episode at once
		v.findViewById(R.id.tv_play).performClick();
		assertEquals(0, shadowOf(home).getNextStartedActivity().getIntExtra("position", -1));
		// The download is only recorded as a DownloadService start intent, with the episode
		// position and the book's DetailData.
		episodes.getChildAt(0).findViewById(R.id.tv_download).performClick();
		Intent dl = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), dl.getComponent().getClassName());
		assertEquals(0, dl.getIntExtra("position", -1));
		assertEquals("Part 1", ((DetailData) dl.getSerializableExtra("detail")).getEpisode().get(0).getTitle());
	}

	@Test
	public void collectTogglesTheBookInFavouritesAndTellsTheList() {
		HomeTabPagerScrollerFragmentActivity home = StartTest.startHome();
		View collect = openBook(home).getView().findViewById(R.id.iv_collect);
		// One tap adds book 119 to the Dao and swaps the icon to bg_like_btn_on. A second tap
		// removes it, and each tap broadcasts once.
		collect.performClick();
		ArrayList<CollectData> list = Dao.getInstance(home).getCollectList();
		assertEquals(1, list.size());
		assertEquals(119, list.get(0).getId());
		assertEquals("Little Red Riding Hood", list.get(0).getTitle());
		assertEquals(R.drawable.bg_like_btn_on, shadowOf(((ImageView) collect).getDrawable()).getCreatedFromResId());
		assertEquals(1, changes());
		collect.performClick();
		assertEquals(0, Dao.getInstance(home).getCollectList().size());
		assertEquals(2, changes());
	}

	/**
	 * Counts CHANGE_COLLECT among every broadcast sent in this test's application, so toggling on
	 * and then off gives 1 and then 2.
	 */
	static int changes() {
		int n = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			n += "com.nortator.broadcast.CHANGE_COLLECT".equals(i.getAction()) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void commentsAndCoverOpenTheirScreensAndDetailActivityClosesOnBack() {
		HomeTabPagerScrollerFragmentActivity home = StartTest.startHome();
		View v = openBook(home).getView();
		// The comments button starts CommentsActivity with book id 119 and category "1".
		v.findViewById(R.id.tv_comment).performClick();
		Intent comments = shadowOf(home).getNextStartedActivity();
		assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("119", comments.getStringExtra("id"));
		assertEquals("1", comments.getStringExtra("category"));

		// The cover opens DetailActivity, which is followed so its views can be read.
		v.findViewById(R.id.iv_book).performClick();
		DetailActivity detail = AppRun.follow(home);
		// "赞：" alone is 2 characters, so a length over 2 means a count such as "赞：6" has been
		// written.
		AppRun.until("the counts", () -> text(detail.getWindow().getDecorView(), R.id.tv_parise).length() > 2);
		View d = detail.getWindow().getDecorView();
		assertEquals("Little Red Riding Hood", text(d, R.id.tv_detail_title));
		assertEquals("作者：Brothers Grimm", text(d, R.id.tv_detail_author));
		assertEquals("赞：6", text(d, R.id.tv_parise));
		assertTrue(text(d, R.id.tv_play).matches("播放：\\d+"));
		assertTrue(text(d, R.id.tv_comment).matches("评论:\\d+"));
		assertTrue(text(d, R.id.tv_content).endsWith("girl in the red hood."));
		// Its back button finishes the activity.
		d.findViewById(R.id.iv_back).performClick();
		assertTrue(detail.isFinishing());
	}

	/**
	 * After the page goes, the fragment's static visibility flag must be false and the
	 * application's getFragMags() list must be empty.
	 */
	static void closed(HomeTabPagerScrollerFragmentActivity home) {
		AppRun.until("the page to close", () -> !(home.getSupportFragmentManager()
				.findFragmentById(R.id.container) instanceof DetailPagerScrollerFragment));
		assertFalse(DetailPagerScrollerFragment.getIsVisible());
		assertEquals(0, NortatorAudioApplication.getFragMags().size());
	}

	@Test
	public void pageClosesOnTheBackKeyItsBackButtonAndASwipeRight() {
		HomeTabPagerScrollerFragmentActivity home = StartTest.startHome();
		openBook(home);
		// Calls onKeyDown directly with a back key-down event.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		closed(home);

		openBook(home).getView().findViewById(R.id.iv_back).performClick();
		closed(home);

		View slider = openBook(home).getView();
		int w = slider.getWidth();
		long t = SystemClock.uptimeMillis();
		// A four-event swipe 100 ms apart at y=200. With w=480 the x values are 10, 40, 240 and
		// 384, so it ends at 80% of the width.
		float[] xs = { 10, 40, w / 2f, w * 0.8f };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, action, xs[i], 200, 0));
		}
		closed(home);
	}

	@Test
	public void relatedTabOpensAnotherBookAndBackReturnsToTheFirst() {
		HomeTabPagerScrollerFragmentActivity home = StartTest.startHome();
		View v = openBook(home).getView();
		((ViewPager) v.findViewById(R.id.vPager)).setCurrentItem(2);
		ListView related = (ListView) v.findViewById(R.id.lv_all);
		AppRun.until("the related books", () -> related.getChildCount() > 1);
		// the category's other books, newest first
		related.setSelection(0);
		AppRun.until("the list's top", () -> related.getFirstVisiblePosition() == 0);
		assertEquals("神笔马良", text(related.getChildAt(0), R.id.storytelling_item_title));
		related.getChildAt(0).performClick();
		AppRun.until("the related book's page", () -> text(page(home).getView(), R.id.tv_detail_title).equals("神笔马良"));

		// Back on the related page returns to the first book, with one page still open.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppRun.until("the first book again", () -> text(page(home).getView(), R.id.tv_detail_title).equals("Little Red Riding Hood"));
		assertTrue(DetailPagerScrollerFragment.getIsVisible());
		assertEquals(1, NortatorAudioApplication.getFragMags().size());
	}

	@Test
	public void detailActivityClosesItsWaitOnAnUnknownBookOrNoServer() {
		HomeTabPagerScrollerFragmentActivity home = StartTest.startHome();
		// Builds DetailActivity for book 999 and takes the latest dialog as its wait, which must
		// close even without data.
		Runnable open = () -> {
			Intent unknown = new Intent(home, DetailActivity.class).putExtra("id", "999");
			Robolectric.buildActivity(DetailActivity.class, unknown).setup();
			final Dialog wait = ShadowDialog.getLatestDialog();
			AppRun.until("the wait to end", () -> !wait.isShowing());
		};
		open.run(); // the stand-in answers 999 without data
		AppRun.through("1", open); // nothing answers on port 1
	}

	@Test
	public void anOfflineLoadShowsTheFailureLayoutThatRetriesOnTap() {
		HomeTabPagerScrollerFragmentActivity home = StartTest.startHome();
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the live NetworkInfo so it can be put back for the retry.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Taps first and then drops the network, so the page's load runs offline and ends in its
		// failure layout.
		tapBook(home);
		// the connection drops before the page loads
		shadowOf(cm).setActiveNetworkInfo(null);
		DetailPagerScrollerFragment page = page(home);
		assertTrue(shown(page, R.id.loading_fail_layout));
		assertFalse(shown(page, R.id.detail_layout));

		shadowOf(cm).setActiveNetworkInfo(online);
		// With the network back, tapping the failure layout reloads the page, which shows the book
		// and hides the layout.
		page.getView().findViewById(R.id.loading_fail_layout).performClick();
		AppRun.until("the book", () -> shown(page, R.id.detail_layout));
		assertFalse(shown(page, R.id.loading_fail_layout));
		assertTrue(text(page.getView(), R.id.tv_detail_title).length() > 0);
	}
}
