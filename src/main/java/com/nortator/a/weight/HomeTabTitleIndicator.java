/*
 * A TitleIndicator with only the inflation constructor; its tabs, underline and clicks all come
 * from the parent class.
 */
package com.nortator.a.weight;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 首页tab标题（推荐、分类）
 */
public class HomeTabTitleIndicator extends TitleIndicator {

	public HomeTabTitleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
