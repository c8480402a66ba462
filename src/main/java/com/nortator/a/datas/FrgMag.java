/*
 * Pairs a fragment stacked over the home page with a flag that the detail page reads and sets to
 * switch swipe-right closing on or off.
 */
package com.nortator.a.datas;

import android.support.v4.app.Fragment;

/**
 * 叠在首页上的一个页面，left表示该页面是否可以右滑关闭
 */
public class FrgMag {

	private Fragment fragment;
	private boolean left;

	public Fragment getFragment() {
		return fragment;
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	public boolean isLeft() {
		return left;
	}

	public void setLeft(boolean left) {
		this.left = left;
	}
}
