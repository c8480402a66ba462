/*
 * Pager adapter that asks each tab for its fragment; the page count is the size of the tab list,
 * and the context argument is not kept.
 */
package com.nortator.a.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.nortator.a.datas.HomeTabData;

import java.util.List;

/**
 * 首页ViewPager的adapter：每个tab一个fragment
 */
public class HomeTabFragmentsAdapter extends FragmentPagerAdapter {
	private List<? extends HomeTabData> tabs;

	public HomeTabFragmentsAdapter(Context context, FragmentManager fm, List<? extends HomeTabData> tabs) {
		super(fm);
		this.tabs = tabs;
	}

	/**
	 * FragmentPagerAdapter calls getItem only when it has no fragment for that position yet, so a
	 * tab's fragment is reused afterwards.
	 */
	@Override
	public Fragment getItem(int position) {
		return tabs.get(position).getFragment();
	}

	@Override
	public int getCount() {
		return tabs.size();
	}
}
