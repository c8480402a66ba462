package com.nortator.a.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.nortator.a.datas.StorytellingTabData;

import java.util.ArrayList;

/**
 * 分类页（今日最热、最近更新）ViewPager的adapter
 */
public class StorytellingTabFragmentsAdapter extends FragmentPagerAdapter {
	private ArrayList<StorytellingTabData> tabs;

	public StorytellingTabFragmentsAdapter(Context context, FragmentManager fm, ArrayList<StorytellingTabData> tabs) {
		super(fm);
		this.tabs = tabs;
	}

	@Override
	public Fragment getItem(int position) {
		return tabs.get(position).getFragment();
	}

	@Override
	public int getCount() {
		return tabs.size();
	}
}
