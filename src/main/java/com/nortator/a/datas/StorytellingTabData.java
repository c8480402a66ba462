/*
 * Tab descriptor for the category page; it adds nothing to HomeTabData and only gives the type its
 * own name.
 */
package com.nortator.a.datas;

import android.support.v4.app.Fragment;

/**
 * 分类页的一个tab（今日最热、最近更新）：序号、标题和它的fragment
 */
public class StorytellingTabData extends HomeTabData {

	public StorytellingTabData(int index, String title, Fragment fragment) {
		super(index, title, fragment);
	}
}
