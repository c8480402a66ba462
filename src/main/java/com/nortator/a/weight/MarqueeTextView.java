/*
 * Keeps a TextView on one line with a marquee that repeats forever (limit -1). isFocused always
 * answers true, so the view is treated as focused, which the marquee needs in order to run.
 */
package com.nortator.a.weight;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 一直处于焦点状态的TextView，文字可跑马灯滚动
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		this(context, null);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
