package com.nortator.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.activity.MusicMainActivity;
import com.nortator.a.datas.DetailData;
import com.nortator.a.fragment.DetailPagerScrollerFragment;
import com.nortator.a.service.DownloadService;
import com.nortator.a.weight.TwoWayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A book's page, opened from the 推荐 tab as a user does. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	/** Taps the first book of the first category row (童话故事: its newest book, 119). */
	static DetailPagerScrollerFragment openBook(HomeTabPagerScrollerFragmentActivity home) {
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
		return page(home);
	}

	static DetailPagerScrollerFragment page(HomeTabPagerScrollerFragmentActivity home) {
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
		return f.getView().findViewById(id).getVisibility() == View.VISIBLE;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void pageShowsTheBookItsTabsAndPlaysAndDownloadsEpisodes() {
		HomeTabPagerScrollerFragmentActivity home = StartTest.startHome();
		DetailPagerScrollerFragment page = openBook(home);
		View v = page.getView();
		assertTrue(DetailPagerScrollerFragment.getIsVisible());
		assertEquals("Little Red Riding Hood", text(v, R.id.tv_detail_title));
		assertEquals("作者：Brothers Grimm", text(v, R.id.tv_detail_author));
		assertEquals("播主：Lily", text(v, R.id.tv_detail_player));
		ViewPager pager = (ViewPager) v.findViewById(R.id.vPager);
		assertEquals(3, pager.getAdapter().getCount());
		AppRun.until("the intro tab", () -> v.findViewById(R.id.detail_one_text) != null);
		assertTrue(text(v, R.id.detail_one_text).endsWith("girl in the red hood."));

		// 剧集: tap an episode to play it, its 下载 to download it
		pager.setCurrentItem(1);
		ListView episodes = (ListView) pager.findViewById(android.R.id.list);
		AppRun.until("the episodes", () -> episodes.getChildCount() == 2);
		assertEquals("Part 1", text(episodes.getChildAt(0), R.id.tv_episode_title));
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
		episodes.getChildAt(0).findViewById(R.id.tv_download).performClick();
		Intent dl = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), dl.getComponent().getClassName());
		assertEquals(0, dl.getIntExtra("position", -1));
		assertEquals("Part 1", ((DetailData) dl.getSerializableExtra("detail")).getEpisode().get(0).getTitle());
	}
}
