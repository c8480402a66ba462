/*
 * Related-book list on the detail page, reusing StoryllingLvAdapter; changeCategory sets the
 * fallback category for books that have none.
 */
package com.nortator.a.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

/**
 * 详情页的相关书目，与书目列表同样显示和打开
 */
public class DetailThrAdapter extends StoryllingLvAdapter {

	public DetailThrAdapter(Activity context, FragmentManager fragmentManager, String category) {
		super(context, fragmentManager, category);
	}

	public void changeCategory(String category) {
		this.category = category;
	}
}
