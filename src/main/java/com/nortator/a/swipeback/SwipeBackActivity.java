/*
 * Wraps each layout set by resource id in a new SwipeBackLayout, so the inflated views become its
 * children.
 */
package com.nortator.a.swipeback;

import android.app.Activity;

/**
 * 内容放在SwipeBackLayout里的activity：从左边缘右滑即关闭
 */
public class SwipeBackActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		SwipeBackLayout layout = new SwipeBackLayout(this);
		getLayoutInflater().inflate(layoutResID, layout);
		super.setContentView(layout);
	}
}
