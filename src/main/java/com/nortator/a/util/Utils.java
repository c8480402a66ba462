/*
 * Small static helpers used across the app for UI, files, version lookup, app exit and click
 * throttling. Each works on its own, and only isFastDoubleClick keeps state between calls, in a
 * static field shared by all callers.
 */
package com.nortator.a.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.datas.DownloadInfo;
import com.nortator.a.service.MediaService;
import com.nortator.a.service.SuspendService;

import java.io.File;
import java.util.List;

/**
 * 常用工具方法
 */
public class Utils {
	private static long lastClickTime = -1;

	public static int Dp2Px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5, so 5 px.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 删除下载任务对应的本地文件
	 */
	public static void deleteListFile(List<DownloadInfo> list) {
		if (list == null) {
			return;
		}
		for (DownloadInfo info : list) {
			// Entries with no local path, or whose file is already gone, are skipped.
			if (info.getLocalUrl() != null) {
				File file = new File(info.getLocalUrl());
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

	/**
	 * 退出程序：停止播放和悬浮窗服务，关闭所有界面
	 */
	public static void exitApp(Context context) {
		// Both services are stopped before the application-wide exit runs.
		context.stopService(new Intent(context, MediaService.class));
		context.stopService(new Intent(context, SuspendService.class));
		NortatorAudioApplication.getInstance().exit();
	}

	public static String getVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			// Returns an empty string when the package info cannot be read.
			return "";
		}
	}

	public static void hideInputMethod(Activity activity) {
		if (activity == null) {
			return;
		}
		View view = activity.getCurrentFocus();
		if (view == null) {
			// Without a focused view, the decor view still supplies a window token.
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 500毫秒内再次点击返回true
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		// A fast click does not update lastClickTime, so clicks at 1000, 1300 and 1600 ms give
		// false, true, false, because 1600 is measured against 1000. The starting value of -1
		// makes the first click never fast.
		if (lastClickTime >= 0 && time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static void showToastMsg(Context context, String msg, int duration) {
		// duration is a Toast length constant such as Toast.LENGTH_SHORT.
		Toast.makeText(context, msg, duration).show();
	}
}
