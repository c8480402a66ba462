/*
 * A ListView whose header row serves as a pull-to-refresh indicator and whose footer row shows the
 * load-more state. onInterceptTouchEvent records the down point only when the list is at the top,
 * not refreshing, and has a refresh listener. onTouchEvent then grows the header by half the
 * finger's travel and calls refresh on a release past the header height. The list is its own
 * scroll listener, so checkLoadMore runs on every scroll and fires onLoadMore when the last row
 * shows in LOAD_READY. The owner ends each cycle with onRefreshComplete, onLoadMoreComplete or
 * onLoadMoreComplete_full.
 */
package com.nortator.a.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带头部行的ListView：在顶部下拉超过头部高度后松开即刷新；滑到底部时加载更多
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * LOAD_WAIT, the start state, never loads; only onLoadMoreComplete sets LOAD_READY, and
	 * reaching the end then sends one load and waits in LOAD_LOADING until the next complete call.
	 */
	private static final int LOAD_WAIT = 0, LOAD_READY = 1, LOAD_LOADING = 2, LOAD_FULL = 3;
	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadListener;
	private final int mHeaderHeight;
	private final TextView mHeader, mFooter;
	/**
	 * -1 means the current gesture may not pull; any value of 0 or more is the y of the down.
	 */
	private float mDownY = -1;
	private int mPull;
	private boolean mRefreshing, mPulled;
	private int mLoadState = LOAD_WAIT;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderHeight = (int) (50 * getResources().getDisplayMetrics().density);
		mHeader = addRow(true);
		mFooter = addRow(false);
		setOnScrollListener(this);
	}

	// 头部和底部各是一个包着TextView的行，TextView隐藏时行高为0
	private TextView addRow(boolean header) {
		LinearLayout row = new LinearLayout(getContext());
		TextView text = new TextView(getContext());
		text.setGravity(Gravity.CENTER);
		text.setVisibility(GONE);
		row.addView(text, LayoutParams.MATCH_PARENT, mHeaderHeight);
		if (header) {
			// Passed as not selectable, so neither row reacts to clicks or selection as an item.
			addHeaderView(row, null, false);
		} else {
			addFooterView(row, null, false);
		}
		return text;
	}

	// 头部行收起时可能不在布局里，第一行贴顶也算在顶部
	private boolean atTop() {
		int first = getFirstVisiblePosition();
		// Position 0 is the header row; when it is collapsed, position 1 with its top at the
		// list's top padding still counts as the top.
		return first == 0 || first == 1 && getChildCount() > 0 && getChildAt(0).getTop() >= getListPaddingTop();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		mLoadListener = listener;
	}

	private void showHeader(int height, String text) {
		// Setting the layout height directly lets the header follow the finger pixel by pixel.
		mHeader.getLayoutParams().height = height;
		mHeader.setText(text);
		mHeader.setVisibility(VISIBLE);
		mHeader.requestLayout();
	}

	public void refresh() {
		mRefreshing = true;
		showHeader(mHeaderHeight, "正在刷新...");
		// Jumps to the header so the refreshing text is on screen.
		setSelection(0);
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh();
		}
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
	}

	public void onLoadMoreComplete() {
		setLoadState(LOAD_READY, "加载更多");
	}

	public void onLoadMoreComplete_full() {
		setLoadState(LOAD_FULL, "已全部加载");
	}

	private void setLoadState(int state, String text) {
		mLoadState = state;
		mFooter.setText(text);
		// With no load listener the footer stays hidden, whatever the state.
		mFooter.setVisibility(mLoadListener == null ? GONE : VISIBLE);
	}

	// 每次按下都先经过这里，按在封面、分类等接收按下的子View上时也是：按下时在顶部才可下拉
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mPulled = false;
			// Captured here because a child that takes the down keeps the event from this list's
			// onTouchEvent.
			mDownY = !mRefreshing && mRefreshListener != null && atTop() ? ev.getY() : -1;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE && mDownY >= 0) {
			// Half the finger's travel. At density 2 the header is 100 px, so a 220 px drag gives
			// 110 px, and the text turns to 松开刷新.
			mPull = (int) (ev.getY() - mDownY) / 2;
			if (mPull > 0) {
				mPulled = true;
				showHeader(mPull, mPull > mHeaderHeight ? "松开刷新" : "下拉刷新");
				return true;
			}
			// Moving back above the start hides the header and lets the list scroll normally.
			mHeader.setVisibility(GONE);
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mPulled) {
			// 下拉过：不当作点击，松开时够高就刷新
			mDownY = -1;
			mPulled = false;
			// Passed to the list as a cancel, so a pull never also clicks the row under the
			// finger.
			ev.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(ev);
			// A cancelled gesture or a pull no taller than the header only hides it again.
			if (action == MotionEvent.ACTION_UP && mPull > mHeaderHeight) {
				refresh();
			} else {
				mHeader.setVisibility(GONE);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void checkLoadMore() {
		if (mLoadListener != null && mLoadState == LOAD_READY
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() >= getCount() - 1) {
			setLoadState(LOAD_LOADING, "正在加载...");
			mLoadListener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		checkLoadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		checkLoadMore();
	}
}
