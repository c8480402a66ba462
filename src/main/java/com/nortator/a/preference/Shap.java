/*
 * Wraps one private SharedPreferences file for reading and writing string values by key, returning
 * the given default when a key is absent.
 */
package com.nortator.a.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 字符串缓存（如分类列表的JSON）
 */
public class Shap {
	private static final String NAME = "nortator_shap";
	private SharedPreferences sp;

	public Shap(Context context) {
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public String getValue(String key, String def) {
		return sp.getString(key, def);
	}

	public void putValue(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}
