/*
 * Checks for an active connected network and, only when one exists, fetches a URL through
 * BaseConn.get and parses the body as a JSON object.
 */
package com.nortator.a.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;

/**
 * 网络状态与简单的GET请求
 */
public class NetUtil {

	public static boolean isConnnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * GET请求，返回解析后的JSON，失败返回null
	 */
	public static JSONObject getResponseForGet(String url, Context context) {
		if (!isConnnected(context)) {
			return null;
		}
		// Null params leave url unchanged.
		String result = BaseConn.get(url, null);
		if (result == null) {
			return null;
		}
		try {
			// A body that is a JSON array, or not JSON at all, also gives null.
			return new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
