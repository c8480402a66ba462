/*
 * Abstract base for the main screen; getContext returns mContext when a subclass has set it,
 * otherwise the activity itself.
 */
package com.nortator.a.activity;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

/**
 * 主界面的基类
 */
public abstract class BaseaActivity extends FragmentActivity {
	protected Context mContext;

	public Context getContext() {
		return mContext != null ? mContext : this;
	}

	abstract void iniView();
}
