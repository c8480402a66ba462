/*
 * A TitleIndicator with only the inflation constructor; its tabs, underline and click handling all
 * come from the parent class.
 */
package com.nortator.a.weight;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 分类页tab标题（今日最热、最近更新）
 */
public class StorytellingTitleIndicator extends TitleIndicator {

	public StorytellingTitleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
