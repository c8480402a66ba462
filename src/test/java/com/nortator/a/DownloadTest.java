package com.nortator.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.activity.MusicMainActivity;
import com.nortator.a.datas.DetailData;
import com.nortator.a.datas.DetailEpisode;
import com.nortator.a.datas.DownloadInfo;
import com.nortator.a.db.Dao;
import com.nortator.a.fragment.DownLoadingFragment;
import com.nortator.a.fragment.DownloadedFragment;
import com.nortator.a.service.DownloadService;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

/** The download centre: adding episodes, 下载中 and 已下载, playing, deleting, resuming. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<DownloadService> service;
	private int starts;

	@Before
	public void freshDao() throws Exception {
		// the singleton outlives the test's app under Robolectric: open this app's database
		java.lang.reflect.Field f = Dao.class.getDeclaredField("dao");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the service that the app started last, as the system would (one instance). */
	private void runStartedService() {
		Intent i = shadowOf(app).getNextStartedService();
		service = service == null ? Robolectric.buildService(DownloadService.class, i).create() : service.withIntent(i);
		service.startCommand(0, ++starts);
	}

	// TODO: from the book page once it lands
	private void downloadFromBookPage(int position) {
		DetailData d = new DetailData();
		d.setId("101");
		d.setCategory("1");
		d.setAuthor("格林兄弟");
		d.setEpisode(new ArrayList<DetailEpisode>());
		for (int i = 1; i <= 2; i++) {
			DetailEpisode e = new DetailEpisode();
			e.setTitle("第" + i + "集");
			e.setSource_file("http://audio.storyapp.example/audio/101/" + i + ".wav");
			d.getEpisode().add(e);
		}
		app.startService(new Intent(app, DownloadService.class).putExtra("detail", d).putExtra("position", position));
		runStartedService();
	}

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
		return (ListView) tab(home, type).getView().findViewById(R.id.lv_downloaded);
	}

	private String rowText(ListView lv, int position, int id) {
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
	}

	private HomeTabPagerScrollerFragmentActivity openDownloads() {
		final HomeTabPagerScrollerFragmentActivity home = StartTest.startHome();
		home.findViewById(R.id.radio_button0).performClick();
		AppRun.until("the download centre", () -> home.findViewById(R.id.download_pager) != null
				&& tab(home, DownLoadingFragment.class).getView() != null);
		return home;
	}

	@Test
	public void downloadTwoThenPlayOneAndDeleteOne() throws Exception {
		final HomeTabPagerScrollerFragmentActivity home = openDownloads();
		final ListView loading = list(home, DownLoadingFragment.class);
		final ListView done = list(home, DownloadedFragment.class);
		Dao dao = Dao.getInstance(app);
		synchronized (dao) { // holds the downloads at their first write
			downloadFromBookPage(0);
			downloadFromBookPage(1);
			assertEquals("已加入下载列表", ShadowToast.getTextOfLatestToast());
			AppRun.until("两集在下载中", () -> loading.getAdapter().getCount() == 2);
			assertEquals("第1集", rowText(loading, 0, R.id.tv_title));
			assertEquals("等待中", rowText(loading, 1, R.id.tv_status));
		}
		AppRun.until("两集已下载", () -> done.getAdapter().getCount() == 3 && loading.getAdapter().getCount() == 0);
		ArrayList<DownloadInfo> finished = dao.getFinishedTasks();
		for (DownloadInfo info : finished) {
			assertTrue(new File(info.getLocalUrl()).length() == (long) info.getTotalSize());
		}
		downloadFromBookPage(0); // 已在列表中的不重复加入
		assertEquals("已在下载列表中", ShadowToast.getTextOfLatestToast());
		assertEquals(2, dao.getFinishedTasks().size() + dao.getUnfinishedTasks().size());

		done.performItemClick(null, 1, 0);
		Intent play = shadowOf(home).getNextStartedActivity();
		assertEquals(MusicMainActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("download", play.getStringExtra("type"));
		assertEquals(finished.get(1).getLocalUrl(), play.getStringExtra("path"));

		home.findViewById(R.id.tv_edit).performClick(); // 两个tab一起进入编辑
		AppRun.until("编辑", () -> tab(home, DownLoadingFragment.class).getView()
				.findViewById(R.id.rl_buttons).getVisibility() == View.VISIBLE);
		done.performItemClick(null, 0, 0);
		tab(home, DownloadedFragment.class).getView().findViewById(R.id.iv_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.until("删除", () -> done.getAdapter().getCount() == 2);
		assertEquals(finished.subList(1, 2), dao.getFinishedTasks());
		assertFalse(new File(finished.get(0).getLocalUrl()).exists());
	}

	@Test
	public void nextStartShowsUnfinishedPausedAndResumesWithRange() throws Exception {
		// 上次运行中断：一行下载中，文件只有前1000字节（这里写成0，看续传是否保留它们）
		String url = "http://audio.storyapp.example/audio/102/1.wav";
		DownloadInfo info = new DownloadInfo();
		info.setThreadId(102);
		info.setTitle("魔镜");
		info.setUrl(url);
		info.setLocalUrl(Constants.DOWNLOAD_DIR + "102_1.wav");
		info.setStatus(DownloadInfo.STATUS_DOWNLOADING);
		Dao.getInstance(app).insertDownload(info);
		new File(Constants.DOWNLOAD_DIR).mkdirs();
		try (FileOutputStream out = new FileOutputStream(info.getLocalUrl())) {
			out.write(new byte[1000]);
		}

		HomeTabPagerScrollerFragmentActivity home = openDownloads();
		ListView loading = list(home, DownLoadingFragment.class);
		assertEquals(1, loading.getAdapter().getCount());
		assertEquals("暂停", rowText(loading, 0, R.id.tv_status));

		loading.performItemClick(null, 0, 0); // 继续
		runStartedService();
		AppRun.until("续传完成", () -> loading.getAdapter().getCount() == 0);
		byte[] whole;
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			in.transferTo(b);
			whole = b.toByteArray();
		}
		byte[] got = Files.readAllBytes(new File(info.getLocalUrl()).toPath());
		assertEquals(whole.length, got.length);
		assertArrayEquals(new byte[1000], java.util.Arrays.copyOf(got, 1000));
		assertArrayEquals(java.util.Arrays.copyOfRange(whole, 1000, whole.length),
				java.util.Arrays.copyOfRange(got, 1000, got.length));
	}
}
