/*
 * Lets a drag that starts at the left edge close the host activity. The listener claims a gesture
 * only if its down event landed within 30 dp of the left edge, and sliding is turned off while the
 * seekbar flag is set.
 */
package com.nortator.a.swipeback;

import android.app.Activity;
import android.view.MotionEvent;

import com.nortator.a.weight.LeftSliderLayout;

/**
 * 从左边缘右滑关闭activity；拖动seekbar时不滑动
 */
public class SwipeBackLayout extends LeftSliderLayout {
	/**
	 * Static, so one flag governs every instance at once.
	 */
	private static boolean sTouchSeekbar;
	private boolean mFromEdge;

	public SwipeBackLayout(final Activity activity) {
		super(activity);
		final int edge = (int) (30 * getResources().getDisplayMetrics().density);
		setOnLeftSliderLayoutListener(new OnLeftSliderLayoutStateListener() {
			@Override
			public void OnLeftSliderLayoutStateChanged(boolean bIsOpen) {
				activity.finish();
			}

			@Override
			public boolean OnLeftSliderLayoutInterceptTouch(MotionEvent ev) {
				if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
					// Decided once per gesture on the down event and reused for later moves; at
					// density 2.0, only downs left of x=60 qualify.
					mFromEdge = ev.getX() < edge;
				}
				return mFromEdge;
			}
		});
	}

	public static void setTouchSeekbar(boolean touchSeekbar) {
		sTouchSeekbar = touchSeekbar;
	}

	@Override
	protected boolean isSlideEnabled() {
		return !sTouchSeekbar;
	}
}
