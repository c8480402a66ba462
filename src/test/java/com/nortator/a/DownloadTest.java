/*
 * Drives the download centre end to end under Robolectric. Episodes are queued from a book's
 * episode list, and each DownloadService start is run by hand. The test then checks the 下载中 and
 * 已下载 lists, the files on disk, playback from a finished row, and deletion in edit mode. The
 * service controller and its start count live in fields, so every start within one test goes to
 * the same service instance. The second test writes interrupted rows and partial files before the
 * home screen starts, then checks the paused state, deletion of a partial file and a resume that
 * keeps the bytes already on disk.
 */
package com.nortator.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.datas.DetailData;
import com.nortator.a.datas.DownloadInfo;
import com.nortator.a.db.Dao;
import com.nortator.a.fragment.DownLoadingFragment;
import com.nortator.a.fragment.DownloadedFragment;
import com.nortator.a.list.MusicList;
import com.nortator.a.service.DownloadService;
import com.nortator.a.service.MediaService;
import com.nortator.a.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

/** The download centre: adding episodes, 下载中 and 已下载, playing, deleting, resuming. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Created on the first DownloadService start and reused afterwards, so later starts reach the
	 * same instance through withIntent.
	 */
	private ServiceController<DownloadService> service;
	/**
	 * Start id for startCommand; it is incremented before each call, so ids run 1, 2, 3 within a
	 * test and never repeat.
	 */
	private int starts;

	@Before
	public void freshDao() throws Exception {
		// Runs before every test, ahead of the Dao writes that the second test makes before
		// starting the app.
		AppRun.newProcess();
	}

	/** Runs the service that the app started last, as the system would (one instance). */
	private Intent runStarted(Class<?> type) {
		// Skips started-service intents for other components until one for type comes up; if the
		// queue empties first, getNextStartedService returns null and the getComponent call fails
		// the test.
		Intent i;
		do {
			i = shadowOf(app).getNextStartedService();
		} while (!i.getComponent().getClassName().equals(type.getName()));
		// Only DownloadService is run here; for any other type the intent is just returned for the
		// caller to inspect or run.
		if (type == DownloadService.class) {
			service = service == null ? Robolectric.buildService(DownloadService.class, i).create() : service.withIntent(i);
			service.startCommand(0, ++starts);
		}
		return i;
	}

	/**
	 * Searches the child fragments of whatever fragment occupies R.id.container, and fails with
	 * the class as the message when no tab matches.
	 */
	private Fragment tab(HomeTabPagerScrollerFragmentActivity home, Class<?> type) {
		for (Fragment f : home.getSupportFragmentManager().findFragmentById(R.id.container)
				.getChildFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f;
			}
		}
		throw new AssertionError(type);
	}

	private ListView list(HomeTabPagerScrollerFragmentActivity home, Class<?> type) {
		// Both tabs use lv_downloaded for their list, so the fragment class alone decides which
		// list is returned.
		return (ListView) tab(home, type).getView().findViewById(R.id.lv_downloaded);
	}

	private String rowText(ListView lv, int position, int id) {
		// Binds a fresh row (convertView null) and reads one TextView, so the text comes from the
		// adapter, not from what is laid out on screen.
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
	}

	private void openDownloads(final HomeTabPagerScrollerFragmentActivity home) {
		// The wait also needs the 下载中 tab's view, because list() and tab() dereference getView().
		home.findViewById(R.id.radio_button0).performClick();
		AppRun.until("the download centre", () -> home.findViewById(R.id.download_pager) != null
				&& tab(home, DownLoadingFragment.class).getView() != null);
	}

	@Test
	public void downloadTwoThenPlayOneAndDeleteOne() throws Exception {
		final HomeTabPagerScrollerFragmentActivity home = StartTest.startHome();
		ViewPager pager = (ViewPager) DetailTest.openBook(home).getView().findViewById(R.id.vPager);
		pager.setCurrentItem(1);
		final ListView episodes = (ListView) pager.findViewById(android.R.id.list);
		AppRun.until("the episodes", () -> episodes.getChildCount() == 2);
		Dao dao = Dao.getInstance(app);
		synchronized (dao) { // holds the downloads at their first write
			// Clicks episode 0, then 1, then 0 again; each click's service start runs before the
			// next click, so the repeat reaches a service that already has the first task.
			for (int i : new int[] { 0, 1, 0 }) {
				episodes.getChildAt(i).findViewById(R.id.tv_download).performClick();
				runStarted(DownloadService.class);
			}
			assertEquals("已在下载列表中", ShadowToast.getTextOfLatestToast()); // 不重复加入
			openDownloads(home);
			final ListView loading = list(home, DownLoadingFragment.class);
			// Two rows, not three: the repeated click added no task.
			AppRun.until("两集在下载中", () -> loading.getAdapter().getCount() == 2);
			assertEquals("Part 2", rowText(loading, 1, R.id.tv_title));
			assertEquals("等待中", rowText(loading, 1, R.id.tv_status));
		}
		final ListView done = list(home, DownloadedFragment.class);
		// Leaving the synchronized block lets the downloads go on; the wait ends only when the Dao
		// has no unfinished task and the finished list adapter reports 3 entries.
		AppRun.until("两集已下载", () -> dao.getUnfinishedTasks().isEmpty() && done.getAdapter().getCount() == 3);
		ArrayList<DownloadInfo> finished = dao.getFinishedTasks();
		for (DownloadInfo info : finished) {
			// Each file's length on disk must equal the total size stored for its task, so a short
			// or overlong write fails here.
			assertEquals((long) info.getTotalSize(), new File(info.getLocalUrl()).length());
		}

		// paused on the first: a row bound after it in its view shows no playing animation
		MediaService.PLAY_PATH = finished.get(0).getUrl();
		View row = done.getAdapter().getView(0, null, done);
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_play_anim).getVisibility());
		// Row 0's view is passed back as convertView for row 1, whose url does not match
		// PLAY_PATH, so a view reused from a playing row must have its animation hidden again.
		assertEquals(View.GONE, done.getAdapter().getView(1, row, done).findViewById(R.id.iv_play_anim).getVisibility());
		// PLAY_PATH is static, so it is cleared before it can affect the clicks below.
		MediaService.PLAY_PATH = null;

		// Clicking the second finished row opens the player with type "download"; the queue entry
		// at the sent position must be that task's local file.
		done.performItemClick(null, 1, 0);
		assertEquals("download", AppRun.follow(home).getIntent().getStringExtra("type"));
		Intent play = runStarted(MediaService.class);
		DetailData queue = (DetailData) play.getSerializableExtra("detail");
		assertEquals(finished.get(1).getLocalUrl(),
				queue.getEpisode().get(play.getIntExtra("position", -1)).getSource_file());

		home.findViewById(R.id.tv_edit).performClick(); // 两个tab一起进入编辑
		AppRun.until("编辑", () -> tab(home, DownLoadingFragment.class).getView()
				.findViewById(R.id.rl_buttons).getVisibility() == View.VISIBLE);
		// In edit mode this click marks row 0, which the delete button and the dialog's positive
		// button then remove.
		done.performItemClick(null, 0, 0);
		tab(home, DownloadedFragment.class).getView().findViewById(R.id.iv_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.until("删除", () -> done.getAdapter().getCount() == 2);
		// Only the second task remains in the Dao, and its file is the only entry left in the play
		// queue.
		assertEquals(finished.subList(1, 2), dao.getFinishedTasks());
		assertFalse(new File(finished.get(0).getLocalUrl()).exists());
		assertEquals(1, MusicList.list.size()); // the play queue follows
		assertEquals(finished.get(1).getLocalUrl(), MusicList.list.get(0).getSource_file());
	}

	@Test
	public void nextStartShowsUnfinishedPausedDeletesOneAndResumesOneWithRange() throws Exception {
		// 上次运行中断：两行下载中，文件只有前1000字节（写成0，看续传是否留着它们）
		new File(Constants.DOWNLOAD_DIR).mkdirs();
		DownloadInfo[] rows = new DownloadInfo[2];
		for (int i = 0; i < 2; i++) {
			rows[i] = new DownloadInfo();
			rows[i].setUrl("http://audio.storyapp.example/audio/102/" + (i + 1) + ".wav");
			rows[i].setLocalUrl(Constants.DOWNLOAD_DIR + "102_" + (i + 1) + ".wav");
			rows[i].setStatus(DownloadInfo.STATUS_DOWNLOADING);
			Dao.getInstance(app).insertDownload(rows[i]);
			try (FileOutputStream out = new FileOutputStream(rows[i].getLocalUrl())) {
				out.write(new byte[1000]);
			}
		}

		// Started only after the rows and files exist, so the 下载中 list is built from them.
		final HomeTabPagerScrollerFragmentActivity home = StartTest.startHome();
		openDownloads(home);
		final ListView loading = list(home, DownLoadingFragment.class);
		assertEquals(2, loading.getAdapter().getCount());
		// A row left as downloading by the earlier run is shown as 暂停.
		assertEquals("暂停", rowText(loading, 1, R.id.tv_status));

		home.findViewById(R.id.tv_edit).performClick(); // 删除第二个，连同部分文件
		final View buttons = tab(home, DownLoadingFragment.class).getView().findViewById(R.id.rl_buttons);
		AppRun.until("编辑", () -> buttons.getVisibility() == View.VISIBLE);
		// Marks row 1 in edit mode; deleting it must remove its partial file together with the Dao
		// row.
		loading.performItemClick(null, 1, 1);
		tab(home, DownLoadingFragment.class).getView().findViewById(R.id.iv_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.until("删除", () -> loading.getAdapter().getCount() == 1);
		assertEquals(1, Dao.getInstance(app).getUnfinishedTasks().size());
		assertFalse(new File(rows[1].getLocalUrl()).exists());
		// Edit mode is left first, so that the next item click resumes the task instead of marking
		// it.
		home.findViewById(R.id.tv_edit).performClick();
		AppRun.until("不编辑", () -> buttons.getVisibility() == View.GONE);
		loading.performItemClick(null, 0, 0); // 继续
		runStarted(DownloadService.class);
		AppRun.until("续传完成", () -> loading.getAdapter().getCount() == 0);
		// Expected content is the whole resource with its first 1000 bytes zeroed; a download
		// restarted from 0 would hold the server's bytes there, and one appended without a range
		// would be 1000 bytes too long.
		byte[] whole = new URL(rows[0].getUrl()).openStream().readAllBytes();
		System.arraycopy(new byte[1000], 0, whole, 0, 1000); // 续传留着已有的字节
		assertArrayEquals(whole, Files.readAllBytes(new File(rows[0].getLocalUrl()).toPath()));

		// Back returns to the home screen; opening the centre again checks that its fragments can
		// be rebuilt.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppRun.until("返回首页", () -> home.findViewById(R.id.download_pager) == null);
		openDownloads(home); // 再次打开
	}
}
