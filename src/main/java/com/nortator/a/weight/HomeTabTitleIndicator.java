package com.nortator.a.weight;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.nortator.a.datas.HomeTabData;

import java.util.ArrayList;

/**
 * 首页tab标题（推荐、分类）
 */
public class HomeTabTitleIndicator extends TitleIndicator {

	public HomeTabTitleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(ArrayList<HomeTabData> tabs, ViewPager pager) {
		ArrayList<String> titles = new ArrayList<String>();
		for (HomeTabData tab : tabs) {
			titles.add(tab.getTitle());
		}
		setTitles(titles, pager);
	}
}
