/*
 * Shows one category's storytelling items in a pull-to-refresh list, loaded 18 per page. The
 * category comes from the "id" argument; onCreateView shows the loading dialog and calls getDatas
 * after 500 ms, and each later page is requested by the list's load-more callback through
 * addMoreData. MoreDataTask fetches and parses a page off the main thread, and its onPostExecute
 * posts messages to mHandler. The handler switches between the list, a failure layout and a
 * no-data layout and sets the footer state, while pageNoHot advances only after a non-empty page.
 */
package com.nortator.a.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nortator.a.R;
import com.nortator.a.adapter.StoryllingLvAdapter;
import com.nortator.a.datas.StorytellingItemData;
import com.nortator.a.util.Conn;
import com.nortator.a.util.Constants;
import com.nortator.a.util.JsonUtils;
import com.nortator.a.util.NetUtil;
import com.nortator.a.weight.LoadingDialog;
import com.nortator.a.weight.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class StorytellingHotFragment extends Fragment {
	/**
	 * One-based number of the next page to request.
	 */
	private int pageNoHot = 1;
	protected View mMainView;
	private LinearLayout loading_fail_layout;
	private PullToRefreshListView lv_all;
	private StoryllingLvAdapter adapter;
	private JSONObject js;
	private LoadingDialog mLoadingDialog;
	private FragmentActivity mContext;
	private ArrayList<StorytellingItemData> mStorytellingItemDataList;
	/**
	 * Codes for mHandler; 1 and 2 are used as bare numbers for the shown-list and failure states.
	 */
	private final int LOAD_MORE_COMPLETE = 4;
	private LinearLayout loading_storytell_nodata_layout;
	private final int LOAD_MORE_COMPLETE_FULL = 6;
	private final int REQUEST_DATA_NO = 103;
	private final int REQUEST_DATA_NOURL = 104;
	private final int DISMISS_DIAGLOG = 7;
	/**
	 * Becomes true after a short or empty later page; it picks the footer state when load-more
	 * finds no network.
	 */
	private boolean isloadfull;
	/**
	 * Set from the "id" argument each time a view is created; each instance requests its own.
	 */
	public String category;
	// the load in progress, cancelled with the view it loads for
	private MoreDataTask mMoreDataTask;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = getActivity();
		mLoadingDialog = new LoadingDialog(mContext);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read before the adapter is built, because the adapter also receives the category.
		category = getArguments().getString("id");
		View view = inflater.inflate(R.layout.fragment_commentary_new,
				container, false);
		loading_fail_layout = (LinearLayout) view
				.findViewById(R.id.loading_fail_layout);
		loading_storytell_nodata_layout = (LinearLayout) view
				.findViewById(R.id.loading_storytell_nodata_layout);
		lv_all = (PullToRefreshListView) view.findViewById(R.id.lv_all);
		lv_all.setOverScrollMode(View.OVER_SCROLL_NEVER);
		lv_all.setVisibility(View.INVISIBLE);
		lv_all.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				Log.d(Constants.TAG, "加载更多");
					addMoreData();
			}
		});
		// 数据适配器
		adapter = new StoryllingLvAdapter(getActivity(),
				mContext.getSupportFragmentManager(), category);
		lv_all.setAdapter(adapter);
		mLoadingDialog.show();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				getDatas();
			}
		}, 500);
		return view;
	}

	/**
	 * Without a network, a first page shows the failure layout while a later page only shows a
	 * toast; otherwise a new task requests page pageNoHot.
	 */
	private void addMoreData() {
		Log.d(Constants.TAG, "addMoreData-->");
		if (!NetUtil.isConnnected(mContext)) {
			if (pageNoHot == 1) {
				mHandler.sendEmptyMessage(2);
			} else {
				mHandler.sendEmptyMessage(REQUEST_DATA_NOURL);
			}
		} else {
			mMoreDataTask = new MoreDataTask();
			mMoreDataTask.execute(Integer.toString(pageNoHot));
		}
	}

	/**
	 * onCreateView reads the category from this bundle's "id" entry.
	 */
	public static StorytellingHotFragment getInstance(Bundle bundle) {
		StorytellingHotFragment storytellingHotFragment = new StorytellingHotFragment();
		storytellingHotFragment.setArguments(bundle);
		return storytellingHotFragment;
	}

	private void getDatas() {
		// Without a category no request is made; the failure layout shows and the dialog is
		// closed.
		if (null == category) {
			loading_fail_layout.setVisibility(View.VISIBLE);
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
		} else {
			loading_fail_layout.setVisibility(View.GONE);
			addMoreData();
		}
	}

	@Override
	public void onDestroyView() {
		// The page goes back to 1 when the view is destroyed, because a recreated view builds a
		// new, empty adapter. A load still running is cancelled, so it cannot advance the page.
		pageNoHot = 1;
		if (mMoreDataTask != null) {
			mMoreDataTask.cancel(true);
		}
		super.onDestroyView();
	}

	/**
	 * The parameter is the page number as a string; the request also passes the category, "no" and
	 * the page size 18.
	 */
	class MoreDataTask extends
			AsyncTask<String, Void, ArrayList<StorytellingItemData>> {
		@Override
		protected ArrayList<StorytellingItemData> doInBackground(
				String... params) {
			try {
				js = Conn.get_lastest_book_list(category, "no", params[0], "18");
				mStorytellingItemDataList = JsonUtils.JsonStorytellData(js);
			} catch (Exception e) {
				// On any exception both load-more completions are posted, and onPostExecute
				// receives null.
				mHandler.sendEmptyMessage(LOAD_MORE_COMPLETE);
				mHandler.sendEmptyMessage(LOAD_MORE_COMPLETE_FULL);
				e.printStackTrace();
				return null;
			}
			return mStorytellingItemDataList;
		}

		@Override
		protected void onPostExecute(ArrayList<StorytellingItemData> result) {
			super.onPostExecute(result);
			Log.d(Constants.TAG, "result--->" + result);
			if (result == null) {
				// A failed request: the first page shows the failure layout, a later one keeps the
				// list and can be loaded again.
				mHandler.sendEmptyMessage(pageNoHot == 1 ? 2 : LOAD_MORE_COMPLETE);
			} else {
				// Example: a first page of 18 items makes pageNoHot 2 and keeps load-more open; a
				// second page of 5 makes it 3 and marks the list full. An empty first page shows
				// the no-data layout.
				if (result.size() != 0) {
					lv_all.setVisibility(View.VISIBLE);
					pageNoHot++;
					adapter.addData(result);
					mHandler.sendEmptyMessage(1);
					mHandler.sendEmptyMessage(DISMISS_DIAGLOG);
					if (result.size() < 18) {
						isloadfull = true;
						mHandler.sendEmptyMessage(LOAD_MORE_COMPLETE_FULL);
					} else {
						mHandler.sendEmptyMessage(LOAD_MORE_COMPLETE);
					}
				} else {
					if (pageNoHot == 1) {
						mHandler.sendEmptyMessage(REQUEST_DATA_NO);
					} else {
						isloadfull = true;
						mHandler.sendEmptyMessage(LOAD_MORE_COMPLETE_FULL);
					}
				}
			}
		}
	}

	// 接收handler处理来自异步请求的信息
	private Handler mHandler = new Handler() {
		// Messages run one at a time in the order posted, after the posting callback returns.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				loading_fail_layout.setVisibility(View.GONE);
				loading_storytell_nodata_layout.setVisibility(View.GONE);
				lv_all.setVisibility(View.VISIBLE);
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				break;
			/* 显示加载失败界面并隐藏加载提示框 */
			case 2:
				loading_fail_layout.setVisibility(View.VISIBLE);
				loading_storytell_nodata_layout.setVisibility(View.GONE);
				lv_all.setVisibility(View.GONE);
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				break;
			// 加载更多完成
			case LOAD_MORE_COMPLETE:
				lv_all.onLoadMoreComplete();
				break;
			case LOAD_MORE_COMPLETE_FULL:
				Log.d(Constants.TAG, "LOAD_MORE_COMPLETE_FULL-->6");
				lv_all.onLoadMoreComplete_full();
				break;

			// An empty first page: only the no-data layout shows and the dialog closes.
			case REQUEST_DATA_NO:
				loading_fail_layout.setVisibility(View.GONE);
				loading_storytell_nodata_layout.setVisibility(View.VISIBLE);
				lv_all.setVisibility(View.GONE);
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				break;
			/* 没有网络 */
			case REQUEST_DATA_NOURL:
				Toast.makeText(mContext, "暂无网络，请稍后再试...", Toast.LENGTH_SHORT)
						.show();
				// The footer stays in the full state once no more pages exist; otherwise it is
				// reset so load-more can be tried again.
				if (isloadfull) {
					lv_all.onLoadMoreComplete_full();
				} else {
					lv_all.onLoadMoreComplete();
				}
				break;
			}
		}

	};
}
