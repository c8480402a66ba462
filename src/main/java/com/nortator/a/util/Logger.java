/*
 * Forwards a tag and a message to Android's debug-level log.
 */
package com.nortator.a.util;

import android.util.Log;

/**
 * 日志输出
 */
public class Logger {

	public static void logMsg(String tag, String msg) {
		Log.d(tag, msg);
	}
}
