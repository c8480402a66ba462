/*
 * Shows one category's items as a paged list that grows when the user reaches the bottom. The host
 * calls setUIArguments with the category id after the view exists. That call, and each load-more
 * event, goes through addMoreData, which starts a MoreDataTask for the current page. The task
 * fetches and parses the page off the UI thread, appends the items to the adapter and posts
 * message codes to mHandler. mHandler switches between the list, the failure layout and the
 * no-data layout and resets the list footer. pageNoNew and isloadfull carry the paging state from
 * one load to the next.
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

public class StorytellingNewFragment extends Fragment {
	private StoryllingLvAdapter adapter;
	private PullToRefreshListView lv_all;
	private JSONObject js;
	/**
	 * 所有的有声数据
	 */
	private ArrayList<StorytellingItemData> mStorytellingItemDataList = new ArrayList<StorytellingItemData>();
	/**
	 * 页码（默认为1）
	 */
	private int pageNoNew = 1;
	private FragmentActivity mContext;
	protected View mMainView;
	private LoadingDialog mLoadingDialog;
	private LinearLayout loading_fail_layout;
	private LinearLayout loading_storytell_nodata_layout;
	private String category;
	/**
	 * Set to true once a short or empty page arrives, so a later offline retry restores the footer
	 * in its "all loaded" state; nothing here sets it back to false.
	 */
	private boolean isloadfull;

	/**
	 * Message codes handled by mHandler; the bare literal 2 is also handled and marks a failed
	 * first load, showing the failure layout.
	 */
	private final int REQUEST_DATA_SUCCESS = 101;
	
	private final int REQUEST_DATA_NO = 103;
	private final int REQUEST_DATA_NOURL = 104;

	// 加载更多完成
	private final int LOAD_MORE_COMPLETE = 4;
	// 加载更多完成（已全部加载）
	private final int LOAD_MORE_COMPLETE_FULL = 6;

	private final int DISMISS_DIAGLOG = 7;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The loading dialog is built here, so setUIArguments can only be called after the
		// fragment is attached.
		mContext = getActivity();
		mLoadingDialog = new LoadingDialog(mContext);

	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_commentary_new,
				container, false);
		loading_fail_layout = (LinearLayout) view
				.findViewById(R.id.loading_fail_layout);
		loading_storytell_nodata_layout = (LinearLayout) view
				.findViewById(R.id.loading_storytell_nodata_layout);
		lv_all = (PullToRefreshListView) view.findViewById(R.id.lv_all);
		lv_all.setOverScrollMode(View.OVER_SCROLL_NEVER);
		lv_all.setVisibility(View.INVISIBLE);

		// Each time the list footer asks for more, the next page is requested with whatever
		// pageNoNew currently holds.
		lv_all.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				Log.d(Constants.TAG, "加载更多");
				addMoreData();

			}
		});
		adapter = new StoryllingLvAdapter(getActivity(),
				mContext.getSupportFragmentManager(), category);
		lv_all.setAdapter(adapter);
		return view;
	}

	/**
	 * 判断是否有网络，有网络就开始加载当前页的数据
	 */
	private void addMoreData() {
		System.out.println("aaaa----->8888888888888"+pageNoNew);
		// Offline on the first page means nothing has been shown yet, so the failure layout
		// replaces the list; on a later page the list stays, a toast is shown and the footer is
		// reset.
		if (!NetUtil.isConnnected(mContext)) {
			if (pageNoNew == 1) {
				mHandler.sendEmptyMessage(2);
			} else {
				mHandler.sendEmptyMessage(REQUEST_DATA_NOURL);
			}
		} else {
			new MoreDataTask().execute(Integer.toString(pageNoNew));
		}
	}

	/**
	 * 获取传递过来的数据,以及联系页面对应
	 * 
	 * @param args
	 */
	public void setUIArguments(Bundle args) {
		System.out.println("aaaa----->8888888888888");
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
		loading_fail_layout.setVisibility(View.GONE);
		loading_storytell_nodata_layout.setVisibility(View.GONE);
		// Uses the views found in onCreateView, so this must be called after the view is created.
		// A null "id" shows the failure layout without any request.
		category = args.getString("id");

		if (category == null) {
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			loading_fail_layout.setVisibility(View.VISIBLE);
		} else {
			if (!NetUtil.isConnnected(mContext)) {
				mHandler.sendEmptyMessage(2);
			} else {
				addMoreData();
			}

		}

	}

	/**
	 * Built without an explicit looper, so messages run on the thread that constructs the
	 * fragment; doInBackground posts through it so that view changes are not made from the worker
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 从网络获取的数据
			case REQUEST_DATA_SUCCESS:
				lv_all.setVisibility(View.VISIBLE);
				loading_fail_layout.setVisibility(View.GONE);
				loading_storytell_nodata_layout.setVisibility(View.GONE);

				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				break;
			case REQUEST_DATA_NO:
				loading_fail_layout.setVisibility(View.GONE);

				lv_all.setVisibility(View.GONE);
				loading_storytell_nodata_layout.setVisibility(View.VISIBLE);

				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				break;
			case REQUEST_DATA_NOURL:
				Toast.makeText(mContext, "暂无网络，请稍后再试...", Toast.LENGTH_SHORT)
						.show();
				// Restores the footer to whichever state the last successful page left it in.
				if (isloadfull) {
					lv_all.onLoadMoreComplete_full();
				} else {
					lv_all.onLoadMoreComplete();
				}

				break;
			case LOAD_MORE_COMPLETE:
				lv_all.onLoadMoreComplete();
				break;
			case LOAD_MORE_COMPLETE_FULL:
				lv_all.onLoadMoreComplete_full();
				break;

			case 2:

				loading_fail_layout.setVisibility(View.VISIBLE);

				
				lv_all.setVisibility(View.GONE);
				loading_storytell_nodata_layout.setVisibility(View.GONE);
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				break;
			default:
				break;
			}

		}
	};

	// 更多数据异步任务
	class MoreDataTask extends
			AsyncTask<String, Void, ArrayList<StorytellingItemData>> {

		@Override
		protected ArrayList<StorytellingItemData> doInBackground(
				String... params) {
			try {

				// Asks for pages of 18 items using the page number as a string; the same 18 is the
				// threshold in onPostExecute for deciding that the last page has arrived.
				js = Conn.get_lastest_book_list(category, "no", params[0], "18");
				mStorytellingItemDataList = JsonUtils
						.JsonStorytellData(js);

			} catch (Exception e) {
				Log.d(Constants.TAG, "Exception-->");
				// The full-state message is sent after the plain one, so the footer ends in its
				// full state after a failed fetch; onPostExecute receives null.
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
			Log.d(Constants.TAG, "result-->" + result);
			// A null result is a failed request: the first page shows the failure layout, a later
			// one keeps the list and can be loaded again.
			if (result == null) {
				mHandler.sendEmptyMessage(pageNoNew == 1 ? 2 : LOAD_MORE_COMPLETE);
			} else {
				if (result.size() != 0) {
					Log.d(Constants.TAG, "result-->" + result.toString());
					lv_all.setVisibility(View.VISIBLE);
					// The page number advances only after a non-empty result, so a failed or empty
					// page is requested again with the same number.
					pageNoNew = pageNoNew + 1;
					adapter.addData(result);
					// 数据获取成功。。发送消息
					mHandler.sendEmptyMessage(REQUEST_DATA_SUCCESS);
					mHandler.sendEmptyMessage(DISMISS_DIAGLOG);
					// A page shorter than the request size is the last one: 18 items leave more to
					// load, while 12 items mark the list as fully loaded.
					if (result.size() < 18) {
						isloadfull = true;
						mHandler.sendEmptyMessage(LOAD_MORE_COMPLETE_FULL);
					} else {
						mHandler.sendEmptyMessage(LOAD_MORE_COMPLETE);
					}
				} else {
					// An empty first page means the category has no items, so the no-data layout
					// is shown; an empty later page only marks the list as fully loaded.
					if (pageNoNew == 1) {
						mHandler.sendEmptyMessage(REQUEST_DATA_NO);

					} else {
						isloadfull = true;
						mHandler.sendEmptyMessage(LOAD_MORE_COMPLETE_FULL);
					}
				}
			}
		}

	}

	/**
	 * 重置页码
	 */
	@Override
	public void onDestroyView() {
		// The next view created for this fragment starts again from the first page.
		pageNoNew = 1;
		super.onDestroyView();
	}

}
