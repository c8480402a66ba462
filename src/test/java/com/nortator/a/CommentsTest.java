/*
 * Exercises a book's comments screen: loading the list, the nickname screen a comment needs,
 * posting, and the failure paths. The first test reaches CommentsActivity from a book's page as a
 * user does. openComments builds CommentsActivity directly for a given book id with category "1".
 * Network state is switched through ConnectivityManager's shadow, and the last test runs its steps
 * inside AppRun.through with AppRun.emptyAnswers().
 */
package com.nortator.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nortator.a.activity.CommentsActivity;
import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.activity.SettingActivity;
import com.nortator.a.datas.CommentsData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A book's comments, and the nickname they are posted under. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

	/**
	 * setup() takes the activity through create, start and resume until it is visible, so its load
	 * begins before this returns.
	 */
	private static Activity openComments(Activity home, String book) {
		Intent intent = new Intent(home, CommentsActivity.class).putExtra("id", book).putExtra("category", "1");
		return Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
	}

	/**
	 * The tests treat adapter position 1 as the newest comment. Position 0 is never read here.
	 */
	private static CommentsData first(ListView list) {
		return (CommentsData) list.getAdapter().getItem(1);
	}

	@Test
	public void commentPostedUnderNicknameIsListedAfterReload() {
		HomeTabPagerScrollerFragmentActivity home = StartTest.startHome();
		DetailTest.openBook(home).getView().findViewById(R.id.tv_comment).performClick();
		final Activity comments = AppRun.follow(home);
		assertEquals("119", comments.getIntent().getStringExtra("id"));
		final ListView list = (ListView) comments.findViewById(R.id.lv_comment);
		final View none = comments.findViewById(R.id.loading_conn_nocomments_layout);
		// The wait ends when either the list or the no-comments layout shows, so it passes whether
		// or not the book already has comments.
		AppRun.until("the comments", () -> list.getVisibility() == View.VISIBLE || none.getVisibility() == View.VISIBLE);

		EditText field = (EditText) comments.findViewById(R.id.edit_comments);
		long t = SystemClock.uptimeMillis();
		// A touch on the comment field opens the nickname screen, which AppRun.follow returns.
		field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Activity name = AppRun.follow(comments);
		((EditText) name.findViewById(R.id.edit_name)).setText("豆豆");
		RadioGroup avatars = (RadioGroup) name.findViewById(R.id.rg_avatar);
		// Checks the third avatar button, at child index 2. The posted comment's avatar URL then
		// ends in /3.png.
		avatars.check(avatars.getChildAt(2).getId());
		name.findViewById(R.id.btn_save).performClick();
		// Saving a non-empty nickname finishes the nickname screen.
		assertTrue(name.isFinishing());

		// nanoTime makes the text unique, so the wait cannot match an earlier comment with the
		// same words.
		final String text = "好听，" + System.nanoTime();
		field.setText(text);
		comments.findViewById(R.id.bt_comment_pull).performClick();
		// More than two adapter entries, with the new text at position 1, means the reload put the
		// posted comment first.
		AppRun.until("the posted comment on top", () -> list.getAdapter().getCount() > 2 && text.equals(first(list).getContent()));
		assertEquals(View.GONE, none.getVisibility());
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("豆豆", first(list).getNickname());
		assertTrue(first(list).getAvatar_url().endsWith("/3.png"));
		// Binds row 1 through the adapter directly, so the check does not depend on which rows the
		// ListView has laid out.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(text, ((TextView) row.findViewById(R.id.tv_comments_content)).getText().toString());

		// The saved nickname also reaches settings: the entry offers to change it, and the
		// nickname screen reopens with 豆豆 filled in.
		home.findViewById(R.id.home_btn_settings).performClick();
		SettingActivity settings = AppRun.follow(home);
		assertEquals("修改昵称", ((TextView) settings.findViewById(R.id.tv_modify_name)).getText().toString());
		settings.findViewById(R.id.rv_revise_name).performClick();
		Activity again = AppRun.follow(settings);
		assertEquals("豆豆", ((EditText) again.findViewById(R.id.edit_name)).getText().toString());
		// Finds the checked radio button and requires its parent to be rg_avatar, so an avatar is
		// still selected.
		assertEquals(R.id.rg_avatar, ((View) again.findViewById(((RadioGroup) again.findViewById(R.id.rg_avatar)).getCheckedRadioButtonId()).getParent()).getId());
	}

	@Test
	public void emptyNicknameEmptyCommentAndOffline() {
		Activity home = StartTest.startHome();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is cleared before the activity is built, so its first load fails.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity comments = openComments(home, "101");
		final View fail = comments.findViewById(R.id.loading_fail_layout);
		AppRun.until("the offline layout", () -> fail.getVisibility() == View.VISIBLE);

		comments.findViewById(R.id.bt_comment_pull).performClick();
		Activity name = AppRun.follow(comments);
		// An empty nickname only toasts, and the screen stays open.
		name.findViewById(R.id.btn_save).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(name.isFinishing());
		((EditText) name.findViewById(R.id.edit_name)).setText("豆豆");
		name.findViewById(R.id.btn_save).performClick();
		// With a nickname saved, an empty comment toasts instead of posting.
		comments.findViewById(R.id.bt_comment_pull).performClick();
		assertEquals("请输入要评论的内容...", ShadowToast.getTextOfLatestToast());

		// The five-argument newInstance takes detailed state, type, subtype, availability and
		// connected flag.
		shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		// Tapping the failure layout retries the load, which now succeeds and hides the layout.
		fail.performClick();
		final ListView list = (ListView) comments.findViewById(R.id.lv_comment);
		AppRun.until("the comments after the retry", () -> list.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, fail.getVisibility());

		// Book 502 loads without comments, so the no-comments layout shows.
		final View none = openComments(home, "502").findViewById(R.id.loading_conn_nocomments_layout);
		AppRun.until("the no-comments layout", () -> none.getVisibility() == View.VISIBLE);
	}

	@Test
	public void unreadableAnswersEndTheWaitAndSaySo() {
		Activity home = StartTest.startHome();
		// Saves a nickname and avatar id first, so the post goes out directly instead of opening
		// the nickname screen. commit() writes synchronously, before the activity reads the prefs.
		home.getSharedPreferences("nameAndAvatar", 0).edit().putString("name", "豆豆").putInt("id", 1).commit();
		AppRun.through(AppRun.emptyAnswers(), () -> {
			Activity comments = openComments(home, "101");
			final View fail = comments.findViewById(R.id.loading_fail_layout);
			// Both the load and the post get unreadable answers. Each must close its wait dialog:
			// the load shows the failure layout, and the post toasts 评论失败.
			AppRun.until("the failure layout", () -> fail.getVisibility() == View.VISIBLE);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());

			((EditText) comments.findViewById(R.id.edit_comments)).setText("好听");
			comments.findViewById(R.id.bt_comment_pull).performClick();
			AppRun.until("the failure toast", () -> "评论失败".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		});
	}
}
