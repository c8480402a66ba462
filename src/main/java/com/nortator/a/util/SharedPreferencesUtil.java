/*
 * Reads and writes booleans in a private preferences file, separate from the "settingdata" file
 * that TimerService uses.
 */
package com.nortator.a.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置（如 canUpdate：启动时是否检查更新）
 */
public class SharedPreferencesUtil {
	private static final String NAME = "nortator_config";
	private SharedPreferences sp;

	public SharedPreferencesUtil(Context context) {
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		// commit writes synchronously on the calling thread, and its success result is ignored.
		sp.edit().putBoolean(key, value).commit();
	}
}
