/*
 * Reports whether the active network is connected, and whether it is Wi-Fi, and opens the system
 * wireless settings screen.
 */
package com.nortator.a.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * 网络类型判断与打开网络设置
 */
public class NetWorkUtil {

	public static boolean isNetworkAvailable(Context context) {
		return NetUtil.isConnnected(context);
	}

	public static boolean isWifiNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A connected mobile network returns false; only Wi-Fi counts.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static void startNetworkSettingActivity(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		// NEW_TASK lets a Service or application context start the activity, which otherwise needs
		// an Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
