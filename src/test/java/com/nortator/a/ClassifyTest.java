package com.nortator.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.datas.StorytellingItemData;
import com.nortator.a.fragment.DetailPagerScrollerFragment;
import com.nortator.a.fragment.SearchFragment;
import com.nortator.a.weight.LeftSliderLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The 分类 tab and a category's page. */
@RunWith(RobolectricTestRunner.class)
public class ClassifyTest {
	private HomeTabPagerScrollerFragmentActivity home;

	@After
	public void tidy() {
		// static in the app: a new process would start them afresh
		NortatorAudioApplication.getFragMags().clear();
		LeftSliderLayout.setEnable(true);
		System.setProperty("http.proxyPort", System.getProperty("stub.port", "18080"));
	}

	/** The first shown view under root that shows text, or null. */
	static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = find(((ViewGroup) root).getChildAt(i), text);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	private View shown(final int in, final String text) {
		AppRun.until(text, () -> home.findViewById(in) != null && find(home.findViewById(in), text) != null);
		return find(home.findViewById(in), text);
	}

	private View view(int id) {
		return home.findViewById(id);
	}

	/** Selects a tab by its title, as a user would: the home screen's, or the category page's under page. */
	private void tab(int page, int position) {
		((ViewGroup) view(page).findViewById(R.id.title)).getChildAt(position).performClick();
	}

	/** Opens the category's page from the 分类 tab's grid. */
	private void open(String category) {
		((View) shown(R.id.GridView, category).getParent()).performClick();
		shown(R.id.text_title, category);
	}

	/** The book list of the page's tab once it shows count books (plus its header and footer rows). */
	private ListView books(final int tab, final int count) {
		AppRun.until(count + " books", () -> {
			ListView lv = list(tab);
			return lv != null && lv.isShown() && lv.getAdapter().getCount() == count + 2;
		});
		return list(tab);
	}

	private ListView list(int tab) {
		View page = view(R.id.comment_contain);
		ViewGroup pager = page == null ? null : (ViewGroup) page.findViewById(R.id.vPager);
		return pager == null || pager.getChildCount() <= tab ? null : (ListView) pager.getChildAt(tab).findViewById(R.id.lv_all);
	}

	private static String footer(ListView lv) {
		int last = lv.getAdapter().getCount() - 1;
		return ((TextView) ((ViewGroup) lv.getAdapter().getView(last, null, lv)).getChildAt(0)).getText().toString();
	}

	private void closed(String how) {
		AppRun.until("the page closed by " + how, () -> view(R.id.main_slider_layout) == null);
		assertEquals(0, NortatorAudioApplication.getFragMags().size());
	}

	private static int image(View cell) {
		return shadowOf(((ImageView) cell.findViewById(R.id.popup_item_img)).getDrawable()).getCreatedFromResId();
	}

	private void offline(boolean off) {
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (off) {
			shadowOf(cm).setActiveNetworkInfo(null);
		} else {
			shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
		}
	}

	private void swipeRight() {
		View slider = view(R.id.main_slider_layout);
		long t = SystemClock.uptimeMillis();
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 250, 200, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 250, 200, 0));
	}

	@Test
	public void categoriesOpenAPageOfBooksPagedBy18() {
		home = StartTest.startHome();
		tab(android.R.id.content, 1);
		View row = (View) shown(R.id.GridView, "童话故事").getParent().getParent();
		assertEquals("历史故事", ((TextView) row.findViewById(R.id.name_two)).getText().toString());
		assertEquals("English Stories", ((TextView) row.findViewById(R.id.name_thr)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_ishot_item_one).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.img_ishot_item_two).getVisibility());
		assertTrue(home.getSharedPreferences("nortator_shap", 0).getString("classifyCache", "").contains("广播剧"));

		open("童话故事");
		ListView lv = books(0, 18);
		assertEquals("加载更多", footer(lv));
		lv.setSelection(18);
		lv = books(0, 19);
		AppRun.until("the end marked", () -> "已全部加载".equals(footer(list(0))));
		assertEquals("小红帽", ((StorytellingItemData) lv.getAdapter().getItem(19)).getTitle());

		// 最近更新 loads when first selected
		tab(R.id.comment_contain, 1);
		lv = books(1, 18);
		assertEquals("加载更多", footer(lv));
		View book = (View) find(lv, "Little Red Riding Hood").getParent().getParent();
		book.performClick();
		AppRun.until("the book's page", () -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DetailPagerScrollerFragment);
		Fragment detail = home.getSupportFragmentManager().findFragmentById(R.id.container);
		assertEquals("119", detail.getArguments().getString("bookid"));
		assertEquals("1", detail.getArguments().getString("category"));
	}
}
