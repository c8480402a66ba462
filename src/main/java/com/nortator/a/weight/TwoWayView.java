/*
 * A horizontal AdapterView that asks the adapter for every item's view up front, keeps them in
 * mViews, and attaches only those overlapping the visible width. onMeasure measures all items and
 * stores their left edges in mLefts. fill turns the scroll offset mOffset into child positions and
 * reports the first visible item. A drag moves mOffset directly, a fling runs through a Scroller
 * stepped in computeScroll, and a release without a drag clicks the item under the finger. Scroll
 * state changes reach OnScrollListener as SCROLL_IDLE, SCROLL_TOUCH or SCROLL_FLING.
 */
package com.nortator.a.weight;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * 横向滚动的列表：adapter的每一项排成一行，左右拖动滚动，点击某项回调OnItemClickListener
 */
public class TwoWayView extends AdapterView<ListAdapter> {
	public static final int SCROLL_IDLE = 0, SCROLL_TOUCH = 1, SCROLL_FLING = 2;
	private ListAdapter mAdapter;
	private OnScrollListener mScrollListener;
	private final ArrayList<View> mViews = new ArrayList<View>();
	/**
	 * Running sums of item widths starting at the left padding: entry i is item i's left edge at
	 * offset 0, and the last entry is the right edge of the last item.
	 */
	private int[] mLefts = new int[1];
	/**
	 * mOffset is how far the content is scrolled left; fill keeps it within 0 and maxOffset.
	 */
	private int mOffset, mFirst, mState;
	/**
	 * A position waiting for the next layout, -1 for none; it waits because mLefts is only known
	 * after measuring.
	 */
	private int mPendingPos = -1, mPendingOffset;
	private float mDownX, mDownY, mLastX;
	private boolean mDragging;
	private VelocityTracker mTracker;
	private final Scroller mScroller;
	private final int mSlop, mMinFling;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Any change to the data rebuilds every item view.
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public interface OnScrollListener {
		void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

		void onScrollStateChanged(TwoWayView view, int scrollState);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	public TwoWayView(Context context) {
		this(context, null);
	}

	public TwoWayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mSlop = vc.getScaledTouchSlop();
		mMinFling = vc.getScaledMinimumFlingVelocity();
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mScrollListener = listener;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		// A new adapter starts scrolled fully left.
		mOffset = 0;
		rebuild();
	}

	// 数据变化时重新取得每一项的view（旧view作为convertView）
	private void rebuild() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = i < mViews.size() ? mViews.get(i) : null;
			// The old view at the same index is passed as convertView, so the adapter may reuse
			// it.
			View v = mAdapter.getView(i, old, this);
			if (i < mViews.size()) {
				mViews.set(i, v);
			} else {
				mViews.add(v);
			}
		}
		// Drops views left over when the adapter shrank.
		while (mViews.size() > count) {
			mViews.remove(mViews.size() - 1);
		}
		// All children are detached now; fill reattaches the visible ones on the next layout.
		removeAllViewsInLayout();
		requestLayout();
		invalidate();
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		setSelectionFromOffset(position, 0);
	}

	// 滚动到使第position项的左边距本view左边offset
	public void setSelectionFromOffset(int position, int offset) {
		mPendingPos = position;
		mPendingOffset = offset;
		requestLayout();
	}

	@Override
	public int getFirstVisiblePosition() {
		return mFirst;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	private static int childSpec(int size, int available) {
		// A fixed size is exact, MATCH_PARENT takes the available space exactly, and WRAP_CONTENT
		// is capped by it or unbounded when nothing is available.
		if (size >= 0) {
			return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		}
		if (size == LayoutParams.MATCH_PARENT && available > 0) {
			return MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY);
		}
		return available > 0 ? MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// With no height limit the children get 0, which childSpec turns into an unbounded spec.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? 0
				: MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		int n = mViews.size(), maxHeight = 0;
		mLefts = new int[n + 1];
		mLefts[0] = getPaddingLeft();
		for (int i = 0; i < n; i++) {
			View v = mViews.get(i);
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			if (lp == null) {
				lp = generateDefaultLayoutParams();
				v.setLayoutParams(lp);
			}
			v.measure(childSpec(lp.width, width), childSpec(lp.height, height));
			// With padding 10 and widths 100 and 120, mLefts becomes {10, 110, 230}.
			mLefts[i + 1] = mLefts[i] + v.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, v.getMeasuredHeight());
		}
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// Without a width limit the view is exactly as wide as its items plus padding.
			width = mLefts[n] + getPaddingRight();
		}
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			height = maxHeight + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
		} else {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mPendingPos >= 0 && mPendingPos < mLefts.length) {
			// With mLefts {10, 110, 230}, padding 10, position 1 and offset 0, mOffset is 100,
			// which puts item 1 at the left padding; fill then clamps it.
			mOffset = mLefts[mPendingPos] - getPaddingLeft() - mPendingOffset;
		}
		mPendingPos = -1;
		fill();
	}

	// 只把可见的项放进布局
	private void fill() {
		int n = mViews.size();
		// If the item count changed since the last measure, mLefts does not match mViews, so
		// nothing is laid out until the following measure.
		if (mLefts.length != n + 1) {
			return;
		}
		mOffset = Math.max(0, Math.min(mOffset, maxOffset()));
		removeAllViewsInLayout();
		mFirst = 0;
		for (int i = 0; i < n; i++) {
			int left = mLefts[i] - mOffset, right = mLefts[i + 1] - mOffset;
			// Items entirely left of the view are skipped and push mFirst forward; the loop stops
			// at the first item starting past the right edge.
			if (right <= 0) {
				mFirst = i + 1;
				continue;
			}
			if (left >= getWidth()) {
				break;
			}
			View v = mViews.get(i);
			addViewInLayout(v, -1, v.getLayoutParams(), true);
			int top = getPaddingTop();
			v.layout(left, top, right, top + v.getMeasuredHeight());
		}
		// When no item is visible, for example with no items at all, 0 is reported as the first
		// position.
		if (mFirst >= n) {
			mFirst = 0;
		}
		invalidate();
		if (mScrollListener != null) {
			mScrollListener.onScroll(this, mFirst, getChildCount(), n);
		}
	}

	private int maxOffset() {
		// Content width plus right padding minus the view width, never below 0. With a last edge
		// of 230, padding 10 and width 200 it is 40.
		return Math.max(0, mLefts[mLefts.length - 1] + getPaddingRight() - getWidth());
	}

	private void scrollToOffset(int offset) {
		mOffset = offset;
		fill();
	}

	private void setScrollState(int state) {
		if (mState != state) {
			mState = state;
			if (mScrollListener != null) {
				mScrollListener.onScrollStateChanged(this, state);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			// A down during a fling stops it and counts as a drag at once, so that tap does not
			// click an item.
			mDragging = !mScroller.isFinished();
			mScroller.abortAnimation();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			// The move must pass the slop and be more horizontal than vertical before the gesture
			// is taken from the children.
			if (dx > mSlop && dx > Math.abs(ev.getY() - mDownY)) {
				startDrag(ev);
			}
			break;
		}
		return mDragging;
	}

	private void startDrag(MotionEvent ev) {
		mDragging = true;
		mLastX = ev.getX();
		// Keeps a parent from taking over the gesture once the horizontal drag has begun.
		getParent().requestDisallowInterceptTouchEvent(true);
		setScrollState(SCROLL_TOUCH);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mTracker == null) {
			mTracker = VelocityTracker.obtain();
		}
		mTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Records the down when no child took it, just as interception would.
			onInterceptTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// Here only the horizontal slop is checked, without the vertical comparison.
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mSlop) {
				startDrag(ev);
			}
			if (mDragging) {
				// A finger moving 10 px left raises mOffset by 10, moving the content left.
				scrollToOffset(mOffset + (int) (mLastX - ev.getX()));
				mLastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
			mTracker.computeCurrentVelocity(1000);
			// Negated because the offset grows as the finger moves left.
			int velocity = (int) -mTracker.getXVelocity();
			if (mDragging && Math.abs(velocity) > mMinFling) {
				// Flings within 0 and maxOffset; computeScroll carries the motion and returns the
				// state to idle when it ends.
				mScroller.fling(mOffset, 0, velocity, 0, 0, maxOffset(), 0, 0);
				setScrollState(SCROLL_FLING);
				invalidate();
			} else if (!mDragging) {
				// A release that never became a drag counts as a click.
				clickAt(ev.getX());
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			mTracker.recycle();
			mTracker = null;
			// After a fling starts, the state stays SCROLL_FLING until computeScroll sees the
			// Scroller finish.
			if (mScroller.isFinished()) {
				setScrollState(SCROLL_IDLE);
			}
			break;
		}
		return true;
	}

	private void clickAt(float x) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight()) {
				// Children are attached in item order from mFirst, so child i is item mFirst + i.
				int position = mFirst + i;
				performItemClick(child, position, mAdapter.getItemId(position));
				return;
			}
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollToOffset(mScroller.getCurrX());
			postInvalidate();
		} else if (mState == SCROLL_FLING) {
			setScrollState(SCROLL_IDLE);
		}
	}
}
