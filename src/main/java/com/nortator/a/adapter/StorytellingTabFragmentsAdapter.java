/*
 * Category pager adapter for StorytellingTabData tabs; all paging behaviour comes from
 * HomeTabFragmentsAdapter.
 */
package com.nortator.a.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.nortator.a.datas.StorytellingTabData;

import java.util.ArrayList;

/**
 * 分类页（今日最热、最近更新）ViewPager的adapter
 */
public class StorytellingTabFragmentsAdapter extends HomeTabFragmentsAdapter {

	public StorytellingTabFragmentsAdapter(Context context, FragmentManager fm, ArrayList<StorytellingTabData> tabs) {
		super(context, fm, tabs);
	}
}
