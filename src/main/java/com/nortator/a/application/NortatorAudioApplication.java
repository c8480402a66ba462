/*
 * Application subclass set up once per process in onCreate. It stores itself as the static
 * instance, records the value of Utils.getVersion, the SDK level and a device identifier, and
 * builds three image DisplayOptions. Activities add themselves through addActivity so exit can
 * finish all of them at once. fragMags is a static list that getFragMags hands out to other
 * classes.
 */
package com.nortator.a.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.nortator.a.R;
import com.nortator.a.datas.FrgMag;
import com.nortator.a.util.BitmapUtil;
import com.nortator.a.util.Utils;

import java.util.ArrayList;

import me.xiaopan.android.imageloader.process.BitmapProcessor;
import me.xiaopan.android.imageloader.task.display.DisplayOptions;

/**
 * 应用入口：保存打开的界面、设备信息和图片显示配置
 */
public class NortatorAudioApplication extends Application {
	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	private static NortatorAudioApplication instance;
	private static ArrayList<FrgMag> fragMags = new ArrayList<FrgMag>();
	/**
	 * Activities stay in this list until exit clears it; nothing here removes a single entry.
	 */
	private ArrayList<Activity> activityList = new ArrayList<Activity>();

	public static String VersionCode;
	public static String CurrentapiVersion;
	public static String AppMac;

	public static DisplayOptions mDisplayOptions;
	// 带倒影，与相框的倒影一致
	public static DisplayOptions mDisplayOptions_Reflection;
	public static DisplayOptions mDisplayOptions_nomal;

	public static NortatorAudioApplication getInstance() {
		return instance;
	}

	public static ArrayList<FrgMag> getFragMags() {
		return fragMags;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		VersionCode = Utils.getVersion(this);
		CurrentapiVersion = String.valueOf(Build.VERSION.SDK_INT);
		AppMac = getMac();
		// mDisplayOptions caches on disk and in memory and shows the transparent image while
		// loading, on failure and for an empty URI.
		mDisplayOptions = new DisplayOptions(this).setLoadingDrawable(R.drawable.trans_img)
				.setLoadFailDrawable(R.drawable.trans_img).setEmptyUriDrawable(R.drawable.trans_img)
				.setEnableDiskCache(true).setEnableMemoryCache(true);
		// Same caching as mDisplayOptions, with each loaded bitmap passed through
		// BitmapUtil.createReflectedImage.
		mDisplayOptions_Reflection = new DisplayOptions(this).setLoadingDrawable(R.drawable.trans_img)
				.setLoadFailDrawable(R.drawable.trans_img).setEmptyUriDrawable(R.drawable.trans_img)
				.setEnableDiskCache(true).setEnableMemoryCache(true)
				.setProcessor(new BitmapProcessor() {
					@Override
					public Bitmap process(Bitmap bitmap) {
						return BitmapUtil.createReflectedImage(bitmap);
					}

					@Override
					public String getKey() {
						return "reflection";
					}
				});
		// Memory cache only; used for the book list posters.
		mDisplayOptions_nomal = new DisplayOptions(this).setLoadingDrawable(R.drawable.trans_img)
				.setLoadFailDrawable(R.drawable.trans_img).setEmptyUriDrawable(R.drawable.trans_img)
				.setEnableDiskCache(false).setEnableMemoryCache(true);
	}

	/**
	 * wifi的MAC地址，取不到时用ANDROID_ID
	 */
	private String getMac() {
		String mac = null;
		try {
			WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			mac = info == null ? null : info.getMacAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Newer Android versions return the fixed value 02:00:00:00:00:00 instead of the real MAC,
		// so it is treated like no MAC and ANDROID_ID is used.
		if (mac == null || "02:00:00:00:00:00".equals(mac)) {
			mac = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// Never returns null: with neither a MAC nor an ANDROID_ID the result is an empty string.
		return mac == null ? "" : mac;
	}

	public void addActivity(Activity activity) {
		// Adding the same activity twice has no effect.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/**
	 * 关闭所有打开的界面
	 */
	public void exit() {
		// Loops over a copy of the list, and activities already finishing are skipped.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
