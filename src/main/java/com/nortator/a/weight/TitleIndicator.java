/*
 * Lays out one equal-width TextView per tab, each tagged with its index, and draws an underline
 * whose place mPos is counted in tabs. Clicking a title moves the pager to that page.
 * setCurrentTab recolours the titles, and onScroll moves the underline from the pager's scroll
 * distance. init must run before clicks or onScroll, since both use mPager.
 */
package com.nortator.a.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortator.a.R;
import com.nortator.a.datas.HomeTabData;

import java.util.List;

/**
 * ViewPager上方的一排标题：当前标题高亮，下划线随页面滑动，点击标题切换页面
 */
public abstract class TitleIndicator extends LinearLayout implements View.OnClickListener {
	private ViewPager mPager;
	private final Paint mPaint = new Paint();
	private float mPos;

	public TitleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		mPaint.setColor(getResources().getColor(R.color.search_blue));
	}

	public void init(List<? extends HomeTabData> tabs, ViewPager pager) {
		mPager = pager;
		removeAllViews();
		for (int i = 0; i < tabs.size(); i++) {
			TextView tv = new TextView(getContext());
			tv.setText(tabs.get(i).getTitle());
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(16);
			tv.setTag(i);
			tv.setOnClickListener(this);
			addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}

	public void setDefaultTab(int index) {
		mPos = index;
		setCurrentTab(index);
	}

	public void setCurrentTab(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(i == index ? mPaint.getColor() : Color.GRAY);
		}
		invalidate();
	}

	// h：ViewPager的横向滚动距离
	public void onScroll(int h) {
		int page = mPager.getWidth() + mPager.getPageMargin();
		if (page > 0) {
			// With a pager 1080 px wide, no margin and a scroll of 1620 px, mPos is 1.5, halfway
			// between the second and third titles.
			mPos = (float) h / page;
			invalidate();
		}
	}

	@Override
	public void onClick(View v) {
		mPager.setCurrentItem((Integer) v.getTag());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int n = getChildCount();
		if (n > 0) {
			float w = (float) getWidth() / n;
			float line = 3 * getResources().getDisplayMetrics().density;
			// The bar is one tab wide and 3 dp tall along the bottom edge, starting mPos tab
			// widths from the left.
			canvas.drawRect(mPos * w, getHeight() - line, (mPos + 1) * w, getHeight(), mPaint);
		}
	}
}
