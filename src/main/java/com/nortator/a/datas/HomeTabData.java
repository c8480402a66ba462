/*
 * Immutable tab descriptor: the constructor fixes the index, title and fragment, and no setters
 * exist; StorytellingTabData reuses it unchanged.
 */
package com.nortator.a.datas;

import android.support.v4.app.Fragment;

/**
 * 首页的一个tab：序号、标题和它的fragment
 */
public class HomeTabData {

	private int index;
	private String title;
	private Fragment fragment;

	public HomeTabData(int index, String title, Fragment fragment) {
		this.index = index;
		this.title = title;
		this.fragment = fragment;
	}

	public int getIndex() {
		return index;
	}

	public String getTitle() {
		return title;
	}

	public Fragment getFragment() {
		return fragment;
	}
}
