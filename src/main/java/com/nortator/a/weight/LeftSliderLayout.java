/*
 * Wraps a page and lets a rightward horizontal drag slide its content out. Every event passes
 * through checkDrag, which uses the down point, the touch slop and the listener's answer to decide
 * whether a drag has begun. onTouchEvent then shifts the content with scrollTo. On release, a
 * Scroller stepped in computeScroll animates it either fully off to the right or back to rest.
 * Opening is reported to the listener once per release; sEnable is static, so setEnable switches
 * sliding for every instance at once.
 */
package com.nortator.a.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 包住一个页面的布局：向右滑过三分之一宽度（或快速右滑）时页面滑出，并通知监听者关闭页面
 */
public class LeftSliderLayout extends FrameLayout {
	private static boolean sEnable = true;
	private OnLeftSliderLayoutStateListener mListener;
	private final Scroller mScroller;
	private final int mSlop, mMinFling;
	private VelocityTracker mTracker;
	private float mDownX, mDownY;
	private boolean mDragging;

	public interface OnLeftSliderLayoutStateListener {
		// bIsOpen为true：页面已被滑开，应关闭
		void OnLeftSliderLayoutStateChanged(boolean bIsOpen);

		// 返回false时这次触摸不滑动页面
		boolean OnLeftSliderLayoutInterceptTouch(MotionEvent ev);
	}

	public LeftSliderLayout(Context context) {
		this(context, null);
	}

	public LeftSliderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mSlop = vc.getScaledTouchSlop();
		// Ten times the system minimum, so only a fast flick opens the page when the drag itself
		// is short.
		mMinFling = vc.getScaledMinimumFlingVelocity() * 10;
	}

	public static void setEnable(boolean enable) {
		sEnable = enable;
	}

	protected boolean isSlideEnabled() {
		return sEnable;
	}

	public void setOnLeftSliderLayoutListener(OnLeftSliderLayoutStateListener listener) {
		mListener = listener;
	}

	// 判断是否开始横向拖动
	private void checkDrag(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Reset on every down, even while sliding is disabled, so no drag flag carries into a
			// new gesture.
			mDragging = false;
		}
		if (!isSlideEnabled()) {
			return;
		}
		// The listener is asked on every event, the down included; a false answer only keeps a
		// move from starting a drag, and the down point is still recorded.
		boolean allow = mListener == null || mListener.OnLeftSliderLayoutInterceptTouch(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			// A new touch stops a running slide where it is.
			mScroller.abortAnimation();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float dx = ev.getX() - mDownX;
			// Needs a rightward distance beyond the slop that is also larger than the vertical
			// one. With slop 16, dx 30 and dy 10 start a drag; dx -30 or dy 40 do not.
			mDragging = allow && dx > mSlop && dx > Math.abs(ev.getY() - mDownY);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		checkDrag(ev);
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			checkDrag(ev);
			if (!mDragging) {
				// Returning true while enabled keeps this gesture's later events coming here, so a
				// drag can still start when no child took the down.
				return isSlideEnabled();
			}
		}
		if (mTracker == null) {
			mTracker = VelocityTracker.obtain();
		}
		mTracker.addMovement(ev);
		int action = ev.getActionMasked();
		// Clamped at 0 so the page never moves left of its rest position; scrolling to -dx shifts
		// the content right.
		float dx = Math.max(0, ev.getX() - mDownX);
		if (action == MotionEvent.ACTION_MOVE) {
			scrollTo((int) -dx, 0);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mTracker.computeCurrentVelocity(1000);
			boolean open = action == MotionEvent.ACTION_UP
					&& (dx > getWidth() / 3 || mTracker.getXVelocity() > mMinFling);
			mTracker.recycle();
			mTracker = null;
			mDragging = false;
			// Animates over 300 ms from the current scroll either to -width (fully off to the
			// right) or back to 0.
			mScroller.startScroll(getScrollX(), 0, (open ? -getWidth() : 0) - getScrollX(), 0, 300);
			invalidate();
			if (open && mListener != null) {
				mListener.OnLeftSliderLayoutStateChanged(true);
			}
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// Each frame copies the Scroller's position and asks for another frame until the animation
		// ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
