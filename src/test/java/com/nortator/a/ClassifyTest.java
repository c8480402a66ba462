/*
 * Robolectric tests that drive the home screen's category tab and a category's page through real
 * view events. Each test waits with AppRun.until for content that comes back from requests.
 * Helpers find visible text in the view tree, read a tab's book list and its footer text, and
 * switch connectivity through the shadow ConnectivityManager. The tests cover paging by 18 with a
 * load-more footer, cached categories being replaced, the category drop-down, closing by button,
 * key and swipe, and the empty, failing and offline layouts. Requests go through the
 * http.proxyPort system property, which tidy puts back after each test.
 */
package com.nortator.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.datas.HomeGridViewItemData;
import com.nortator.a.datas.StorytellingItemData;
import com.nortator.a.fragment.DetailPagerScrollerFragment;
import com.nortator.a.fragment.SearchFragment;
import com.nortator.a.fragment.StorytellingHotFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The 分类 tab and a category's page. */
@RunWith(RobolectricTestRunner.class)
public class ClassifyTest {
	/**
	 * Read once at class load, so tests that point requests elsewhere can put the port back.
	 */
	private static final String PROXY_PORT = System.getProperty("http.proxyPort");
	private HomeTabPagerScrollerFragmentActivity home;
	private NetworkInfo network;

	@After
	public void tidy() {
		System.setProperty("http.proxyPort", PROXY_PORT);
	}

	static View find(View root, String text) {
		// Only a shown TextView with exactly this text matches, so hidden copies on other pages or
		// tabs are ignored.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
			return root;
		}
		View found = null;
		// Depth first, stopping at the first match.
		for (int i = 0; root instanceof ViewGroup && found == null && i < ((ViewGroup) root).getChildCount(); i++) {
			found = find(((ViewGroup) root).getChildAt(i), text);
		}
		return found;
	}

	private View shown(final int in, final String text) {
		// Polls until the view with id in exists and holds the text, then returns a fresh lookup.
		AppRun.until(text, () -> v(in) != null && find(v(in), text) != null);
		return find(v(in), text);
	}

	private View v(int id) {
		return home.findViewById(id);
	}

	/** Taps a tab's title: the home screen's, or the category page's (under comment_contain). */
	private void tab(int page, int position) {
		((ViewGroup) v(page).findViewById(R.id.title)).getChildAt(position).performClick();
	}

	private void open(String category) {
		final long t = System.currentTimeMillis() + 500; // the app ignores a second tap within 500 ms
		AppRun.until("a while", () -> System.currentTimeMillis() > t);
		((View) shown(R.id.GridView, category).getParent()).performClick();
		// The page's title showing the category confirms the page opened.
		shown(R.id.text_title, category);
	}

	/** The book list of the page's tab (0 今日最热, 1 最近更新). */
	private ListView list(int tab) {
		// Null until the page and its pager exist, so callers can poll it.
		ViewGroup pager = v(R.id.comment_contain) == null ? null : (ViewGroup) v(R.id.comment_contain).findViewById(R.id.vPager);
		return pager == null || pager.getChildCount() <= tab ? null : (ListView) pager.getChildAt(tab).findViewById(R.id.lv_all);
	}

	private ListView books(final int tab, final int count) { // plus the header and footer rows
		// For example, 18 books must show as an adapter count of 20.
		AppRun.until(count + " books", () -> list(tab) != null && list(tab).isShown() && list(tab).getAdapter().getCount() == count + 2);
		return list(tab);
	}

	private static String footer(ListView lv) {
		// Builds the last adapter row, the footer, anew and reads its TextView, so the text can be
		// read even while the footer is off screen.
		View row = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		return ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString();
	}

	private static View near(View v, int id) {
		// Searches the view's parent, where the loading, failure and offline layouts sit beside
		// the list.
		return ((View) v.getParent()).findViewById(id);
	}

	private Fragment top() {
		return home.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private void closed(String how) {
		// The page is gone once its slider layout has left the view tree, and getFragMags must
		// then be empty too.
		AppRun.until("the page closed by " + how, () -> v(R.id.main_slider_layout) == null);
		assertEquals(0, NortatorAudioApplication.getFragMags().size());
	}

	private static int image(View v) {
		// The resource id the ImageView's drawable was created from, read through its shadow.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	private void offline(boolean off) {
		ConnectivityManager cm = home.getSystemService(ConnectivityManager.class);
		// Going offline remembers the active network so going online can restore it; the shadow
		// then reports null or that network.
		network = off ? cm.getActiveNetworkInfo() : network;
		shadowOf(cm).setActiveNetworkInfo(off ? null : network);
	}

	private void swipeRight() {
		int[] action = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 4; i++) {
			// A down at x 10, two moves and an up at x 250, all at y 200 and 50 ms apart: a 240 px
			// rightward drag.
			v(R.id.main_slider_layout).dispatchTouchEvent(MotionEvent.obtain(0, i * 50, action[i], i == 0 ? 10 : 250, 200, 0));
		}
	}

	@Test
	public void categoriesOpenAPageOfBooksPagedBy18() {
		home = StartTest.startHome();
		// Before the tab is selected the grid holds only its header and footer rows.
		assertEquals(2, ((ListView) v(R.id.GridView)).getAdapter().getCount()); // loaded when selected
		tab(android.R.id.content, 1);
		// The row holding this category's cell; its first hot icon must show and its second stay
		// invisible.
		View row = (View) shown(R.id.GridView, "童话故事").getParent().getParent();
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_ishot_item_one).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.img_ishot_item_two).getVisibility());
		// The loaded categories are also cached in shared preferences.
		assertTrue(home.getSharedPreferences("nortator_shap", 0).getString("classifyCache", "").contains("广播剧"));

		open("童话故事");
		ListView lv = books(0, 18);
		// A full page of 18 means the footer offers more.
		assertEquals("加载更多", footer(lv));
		// another category's list, as another page has it, leaves this one's category alone
		Bundle other = new Bundle();
		other.putString("id", "2");
		home.getSupportFragmentManager().beginTransaction().add(StorytellingHotFragment.getInstance(other), "other").commit();
		home.getSupportFragmentManager().executePendingTransactions();
		// a next page that cannot be read adds nothing
		AppRun.through(AppRun.emptyAnswers(), () -> {
			// Selecting position 18 brings the footer into view and asks for the next page from
			// the server that answers "{}".
			list(0).setSelection(18);
			final long t = System.currentTimeMillis() + 1000;
			AppRun.until("a while", () -> System.currentTimeMillis() > t);
			// After a second there are still 18 books plus the two rows.
			assertEquals(18 + 2, list(0).getAdapter().getCount());
		});
		// Against the normal answers the next page adds one book, after which the footer reports
		// all loaded.
		lv.setSelection(18);
		books(0, 19);
		AppRun.until("the end marked", () -> "已全部加载".equals(footer(list(0))));
		// Position 19 is the nineteenth book, since the header sits at 0.
		assertEquals("小红帽", ((StorytellingItemData) lv.getAdapter().getItem(19)).getTitle());

		// The 最近更新 list holds only its two rows until its tab is picked.
		assertEquals(2, list(1).getAdapter().getCount());
		tab(R.id.comment_contain, 1);
		lv = books(1, 18);
		((View) find(lv, "Little Red Riding Hood").getParent().getParent()).performClick();
		// Clicking the book opens its detail page, whose arguments must carry the book id and
		// category id.
		AppRun.until("the book's page", () -> top() instanceof DetailPagerScrollerFragment);
		Bundle args = top().getArguments();
		assertEquals("119", args.getString("bookid"));
		assertEquals("1", args.getString("category"));
	}

	@Test
	public void cachedCategoriesShowAtOnceThenTheReloadAndAPullReplaceThem() {
		// Seeds a cache with one category before start, so the tab shows it before any answer
		// arrives.
		RuntimeEnvironment.getApplication().getSharedPreferences("nortator_shap", 0).edit().putString("classifyCache",
				"{\"data\":{\"list\":[{\"id\":\"9\",\"category_name\":\"旧分类\",\"hot_tag\":\"\"}]}}").commit();
		home = StartTest.startHome();
		tab(android.R.id.content, 1);
		ListView lv = (ListView) v(R.id.GridView);
		Object first = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getItem(0);
		assertEquals("旧分类", ((HomeGridViewItemData) first).getCategory_name());
		// Waits for the loaded categories, which must replace the cached one entirely.
		shown(R.id.GridView, "广播剧");
		assertNull(find(lv, "旧分类"));

		// a pull down that starts on a category reloads them and opens nothing
		Object loaded = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getItem(0);
		// Window positions of the cell and the list, used to place the touches on the cell in the
		// list's coordinates.
		int[] cell = new int[2], list = new int[2];
		((View) find(lv, "童话故事").getParent()).getLocationInWindow(cell);
		lv.getLocationInWindow(list);
		int[] action = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 4; i++) {
			// Touches land 5 px inside the cell and move down 200 px twice. The 400 px of travel
			// halves to a 200 px pull, past the 50 dp header at density 1.
			lv.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, action[i], cell[0] - list[0] + 5, cell[1] - list[1] + 5 + 200 * Math.min(i, 2), 0));
		}
		// A new first item object shows the reload has happened.
		AppRun.until("the pulled reload", () -> ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getItem(0) != loaded);
		// The pull must not also have opened the touched category.
		assertNull(v(R.id.main_slider_layout));
	}

	@Test
	public void titleDropsDownTheCategoriesToSwitchAndSearchOpens() {
		home = StartTest.startHome();
		tab(android.R.id.content, 1);
		open("童话故事");
		books(0, 18);
		v(R.id.rele_title).performClick();
		// The drop-down grid of categories, expected to show 6 cells.
		final GridView grid = (GridView) v(R.id.gv_popu);
		AppRun.until("the grid", () -> grid.isShown() && grid.getChildCount() == 6);
		// While open, the arrow icon shows popup_ico_top and the current category's cell is marked
		// chosen.
		assertEquals(R.drawable.popup_ico_top, image(v(R.id.imgdot)));
		assertEquals(R.drawable.popup_item_chosen, image(grid.getChildAt(0).findViewById(R.id.popup_item_img)));
		// Picking the second cell switches the page to that category and reloads its books.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		AppRun.until("the choice marked", () -> image(grid.getChildAt(1).findViewById(R.id.popup_item_img)) == R.drawable.popup_item_chosen);
		assertEquals(R.drawable.popup_item_normal, image(grid.getChildAt(0).findViewById(R.id.popup_item_img)));
		assertEquals("历史故事", ((TextView) v(R.id.text_title)).getText().toString());
		// That category has 2 books, so the footer then reads all loaded.
		assertNotNull(find(books(0, 2), "三国演义"));
		AppRun.until("the end marked", () -> "已全部加载".equals(footer(list(0))));

		v(R.id.home_btn_search).performClick();
		// The search button opens the search fragment in the container.
		AppRun.until("search", () -> top() instanceof SearchFragment);
	}

	@Test
	public void pageClosesByBackButtonBackKeyAndSwipeRight() {
		home = StartTest.startHome();
		tab(android.R.id.content, 1);
		open("历史故事");
		v(R.id.img_comment_back).performClick();
		closed("back");
		open("历史故事");
		// The back key closes the page without finishing the home activity.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		closed("the back key");
		assertTrue(!home.isFinishing());
		open("历史故事");
		tab(R.id.comment_contain, 1); // on 最近更新 a swipe does not close the page
		// Waits for that tab's books, so the swipe lands on a loaded list.
		books(1, 2);
		swipeRight();
		// Lets the looper run once, so a close would already have happened.
		AppRun.until("a while", () -> true);
		assertNotNull(v(R.id.main_slider_layout));
		tab(R.id.comment_contain, 0);
		// On 今日最热 the same swipe closes the page.
		swipeRight();
		closed("a swipe");
	}

	@Test
	public void emptyOrOfflineCategoryShowsItsLayout() {
		home = StartTest.startHome();
		tab(android.R.id.content, 1);
		open("广播剧");
		// 广播剧 has no books, so the no-data layout beside the list shows.
		AppRun.until("no books", () -> near(list(0), R.id.loading_storytell_nodata_layout).isShown());
		v(R.id.img_comment_back).performClick();
		closed("back");
		AppRun.through(AppRun.emptyAnswers(), () -> { // a first page that cannot be read is a failure
			open("评书");
			AppRun.until("the failure layout", () -> near(list(0), R.id.loading_fail_layout).isShown());
			tab(R.id.comment_contain, 1);
			AppRun.until("最近更新's failure layout", () -> near(list(1), R.id.loading_fail_layout).isShown());
			v(R.id.img_comment_back).performClick();
			closed("back");
		});
		open("评书");
		// Offline right after opening, each tab is expected to show its failure layout.
		offline(true);
		AppRun.until("the failure layout", () -> near(list(0), R.id.loading_fail_layout).isShown());
		tab(R.id.comment_contain, 1);
		AppRun.until("最近更新's failure layout", () -> near(list(1), R.id.loading_fail_layout).isShown());
	}

	@Test
	public void categoryTabOfflineOrFailingShowsItsLayoutAndRetries() {
		home = StartTest.startHome();
		final View lv = v(R.id.GridView);
		System.setProperty("http.proxyPort", "1"); // nothing answers there
		tab(android.R.id.content, 1);
		// With nothing answering, the category grid shows its failure layout.
		AppRun.until("the failure layout", () -> near(lv, R.id.loading_fail_layout).isShown());
		AppRun.through(AppRun.emptyAnswers(), () -> { // nor does an answer that cannot be read
			near(lv, R.id.loading_fail_layout).performClick();
			AppRun.until("the failure layout again", () -> near(lv, R.id.loading_fail_layout).isShown());
		});
		offline(true);
		// Retrying while offline shows the offline layout instead.
		near(lv, R.id.loading_fail_layout).performClick();
		AppRun.until("the offline layout", () -> near(lv, R.id.loading_fail_conn).isShown());
		// The offline layout's button must leave HomeTabPagerScrollerFragmentActivity.downManager
		// checked.
		near(lv, R.id.img_offline).performClick();
		assertTrue(HomeTabPagerScrollerFragmentActivity.downManager.isChecked());
		offline(false);
		// Back online, the refresh button reloads the categories.
		near(lv, R.id.img_freshen).performClick();
		shown(R.id.GridView, "童话故事");
	}
}
