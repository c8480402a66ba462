package com.nortator.a.weight;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.nortator.a.datas.StorytellingTabData;

import java.util.ArrayList;

/**
 * 分类页tab标题（今日最热、最近更新）
 */
public class StorytellingTitleIndicator extends TitleIndicator {

	public StorytellingTitleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(ArrayList<StorytellingTabData> tabs, ViewPager pager) {
		ArrayList<String> titles = new ArrayList<String>();
		for (StorytellingTabData tab : tabs) {
			titles.add(tab.getTitle());
		}
		setTitles(titles, pager);
	}
}
