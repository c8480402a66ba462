/*
 * Loads the home recommendations, an ad feed plus categories of books, and shows them as rows in a
 * pull-to-refresh list. The raw JSON of both responses is cached in the "recommend" preferences.
 * On start the cached copy is parsed and shown at once before a refresh runs; without a cache a
 * loading dialog is shown while data is fetched. A worker thread fetches and parses into the
 * shared row list, then posts a result code to mHandler, which switches between the list, a
 * request-failed layout and a no-connection layout. js and adJs keep the last responses so
 * saveCache can store them.
 */
package com.nortator.a.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nortator.a.R;
import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.adapter.RecommendListViewAdapter;
import com.nortator.a.datas.RecommendData;
import com.nortator.a.datas.RecommendGvData;
import com.nortator.a.datas.RecommendListViewData;
import com.nortator.a.util.Conn;
import com.nortator.a.util.Constants;
import com.nortator.a.util.NetUtil;
import com.nortator.a.weight.LoadingDialog;
import com.nortator.a.weight.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendFragment extends Fragment implements View.OnClickListener {

	private PullToRefreshListView lv;
	private RecommendListViewAdapter adapter;
	private LinearLayout loading_fail_layout;
	private LinearLayout loading_fail_conn;

	private ArrayList<RecommendGvData> mRecommendGvDataList = new ArrayList<RecommendGvData>();
	/**
	 * Built up by the parsers: the ad row first, then one row per category that has books, then a
	 * trailing empty row.
	 */
	private ArrayList<RecommendListViewData> mRecommendListViewDataList = new ArrayList<RecommendListViewData>();
	private ImageView img_freshen;
	private ImageView img_offline;
	private ImageView iv_no_network;

	private LoadingDialog mLoadingDialog;
	private FragmentActivity mContext;
	private String mGetCategoryUrl = "http://api.example/api/recommend/get_home_recom_audio";
	private SharedPreferences mSharePreferences;
	private SharedPreferences.Editor editor;
	/**
	 * Static, so it is shared by every instance; it is set true in onCreateView and onResume and
	 * false in onPause and onDestroyView.
	 */
	public static boolean isAct = true;
	private String mCacheAdData;
	private String mCacheRecommentData;
	/**
	 * Decides how failures look: with a cache the list stays and a toast is shown, without one the
	 * list is replaced by a failure layout.
	 */
	private boolean hasCache = false;
	private JSONObject js;
	private JSONObject adJs;

	private RecommendData mRecommendData;
	private RecommendListViewData mRecommendListViewData;
	/**
	 * These share mHandler's switch with codes 1 to 3, so the values must stay distinct.
	 */
	private final int LOAD_MORE_COMPLETE = 4;
	private final int LOAD_MORE_COMPLETE_FULL = 6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mLoadingDialog = new LoadingDialog(mContext);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_recommend, container, false);

		loading_fail_layout = (LinearLayout) v
				.findViewById(R.id.loading_fail_layout);
		loading_fail_conn = (LinearLayout) v
				.findViewById(R.id.loading_fail_conn);

		img_freshen = (ImageView) v.findViewById(R.id.img_freshen);
		img_offline = (ImageView) v.findViewById(R.id.img_offline);
		iv_no_network = (ImageView) v.findViewById(R.id.iv_no_network);

		img_freshen.setOnClickListener(this);
		img_offline.setOnClickListener(this);
		iv_no_network.setOnClickListener(this);
		loading_fail_layout.setOnClickListener(this);

		isAct = true;
		lv = (PullToRefreshListView) v.findViewById(R.id.recommend_lv);
		lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		lv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {

				Log.d(Constants.TAG, "下拉刷新");
				getData();
			}
		});

		mSharePreferences = getActivity().getSharedPreferences("recommend",
				Context.MODE_PRIVATE);
		editor = mSharePreferences.edit();
		mCacheAdData = mSharePreferences.getString("adCache", "");
		mCacheRecommentData = mSharePreferences.getString("recommendCache", "");
		// Only the recommendation cache counts; the ad cache is not checked here.
		if (!"".equals(mCacheRecommentData)) {
			hasCache = true;
		}

		adapter = new RecommendListViewAdapter(getActivity(),
				getActivity().getSupportFragmentManager(), loading_fail_layout,
				loading_fail_conn, lv);
		lv.setAdapter(adapter);
		
		if (hasCache) {
			try {
				// Order matters: JsonAvData clears the rows and puts the ad row first, then
				// JsonData appends the category rows after it.
				JsonAvData(new JSONObject(mCacheAdData));
				JsonData(new JSONObject(mCacheRecommentData));
				adapter.clearData();
				adapter.setData(mRecommendListViewDataList);
				// 缓存显示后再刷新：刷新线程会清空同一个列表
				lv.refresh();

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		} else {
			// The dialog is dismissed by mHandler on success, request failure and connect failure
			// alike.
			mLoadingDialog.show();
			getData();
		}

		return v;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.loading_fail_layout:
			mLoadingDialog.show();
			getData();
			break;
		case R.id.iv_no_network:
			mLoadingDialog.show();
			getData();
			break;
		case R.id.img_offline:
			// Offline only selects the download tab through the activity's static downManager; no
			// fetch is started.
			HomeTabPagerScrollerFragmentActivity.downManager.setChecked(true);
			HomeTabPagerScrollerFragmentActivity.downManager.setSelected(true);
			break;
		case R.id.img_freshen:
			mLoadingDialog.show();
			getData();
			break;
		}
	}

	private void getData() {

		loading_fail_layout.setVisibility(View.GONE);
		// Each call starts a new thread running the same runnable.
		new Thread(runnale).start();
	}

	private static final int REQUEST_SUCCESS = 1;
	private static final int REQUEST_FAIL = 2;
	private static final int CONNECT_FAIL = 3;

	/**
	 * Built without a looper argument, so it binds to the looper of the thread that constructs the
	 * fragment; handleMessage touches views, so that must be the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REQUEST_SUCCESS:
				// The cache is saved first and hasCache is set, so any later failure keeps this
				// list visible.
				saveCache();
				hasCache = true;
				lv.setVisibility(View.VISIBLE);
				loading_fail_conn.setVisibility(View.GONE);
				loading_fail_layout.setVisibility(View.GONE);
				adapter.clearData();
				adapter.setData(mRecommendListViewDataList);
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				break;
			case REQUEST_FAIL:
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				if (hasCache) {

					// onRefreshComplete ends the pull indicator, since on failure the worker sends
					// no LOAD_MORE_COMPLETE.
					lv.onRefreshComplete();
					Toast.makeText(mContext, "请求失败，请检查网络连接！",
							Toast.LENGTH_SHORT).show();
				} else {
					loading_fail_layout.setVisibility(View.VISIBLE);
					loading_fail_conn.setVisibility(View.GONE);
					lv.setVisibility(View.GONE);
				}
				break;
			// Same pattern as REQUEST_FAIL but uses the no-connection layout and its message.
			case CONNECT_FAIL:
				if (hasCache) {

					lv.onRefreshComplete();
					Toast.makeText(mContext, "没有检测到网络，请检查网络连接！",
							Toast.LENGTH_SHORT).show();
				} else {
					loading_fail_conn.setVisibility(View.VISIBLE);
					loading_fail_layout.setVisibility(View.GONE);
					lv.setVisibility(View.GONE);
				}
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				break;
			case LOAD_MORE_COMPLETE:
				Log.d(Constants.TAG, "LOAD_MORE_COMPLETE");
				lv.onRefreshComplete();
				break;
			case LOAD_MORE_COMPLETE_FULL:
				lv.onLoadMoreComplete_full();
				break;
			}
		};
	};

	private Runnable runnale = new Runnable() {

		@Override
		public void run() {
			try {
				// Runs off the UI thread. The steps are a connectivity check, then the ad feed,
				// then the recommendations. A missing network, a null response or one that cannot
				// be read posts a failure code and stops before success is sent.
				mRecommendListViewDataList.clear();
				// A missing connection sends CONNECT_FAIL before any request, so the ad feed is
				// never read.
				if (!NetUtil.isConnnected(getActivity())) { // 判断是否联网
					mHandler.sendEmptyMessage(CONNECT_FAIL);
					return;
				}
				adJs = Conn.getAdRead();
				if (adJs == null) {
					mHandler.sendEmptyMessage(REQUEST_FAIL);
					return;
				}
				JsonAvData(adJs);
				js = NetUtil.getResponseForGet(mGetCategoryUrl, getActivity());
				if (js == null) { // 判断是否请求成功
					mHandler.sendEmptyMessage(REQUEST_FAIL);
					return;
				}

				JsonData(js);
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(REQUEST_FAIL);
				return;
			}
			// Reached only if both responses parsed; success draws the rows, then
			// LOAD_MORE_COMPLETE ends the pull indicator.
			mHandler.sendEmptyMessage(REQUEST_SUCCESS);
			mHandler.sendEmptyMessage(LOAD_MORE_COMPLETE);
		}
	};

	/**
	 * Appends category rows after the ad row. A missing key makes getString or getJSONObject throw
	 * JSONException, which the worker turns into REQUEST_FAIL. Example: a list of three categories
	 * where the second has an empty book_list yields rows ad, first, third, empty trailer.
	 * mRecommendData gets the count and this same list.
	 */
	private void JsonData(JSONObject js) throws JSONException {
		mRecommendData = new RecommendData();
		JSONObject data = js.getJSONObject("data");
		String count = data.getString("count");

		JSONArray jsonArray = data.getJSONArray("list");

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject o = (JSONObject) jsonArray.get(i);
			mRecommendListViewData = new RecommendListViewData();

			mRecommendListViewData.setCategory(o.getString("category"));
			mRecommendListViewData.setId(o.getString("id"));
			mRecommendListViewData.setTitle(o.getString("title"));

			JSONArray book_list = o.getJSONArray("book_list");
			// A new list per category, so each row keeps its own books.
			mRecommendGvDataList = new ArrayList<RecommendGvData>();
			for (int j = 0; j < book_list.length(); j++) {
				RecommendGvData recommendGvData = new RecommendGvData();
				JSONObject oo = book_list.getJSONObject(j);
				String alias = oo.getString("alias");
				String book = oo.getString("book");
				String intro = oo.getString("intro");
				String tag = oo.getString("tag");
				JSONObject poster = oo.getJSONObject("poster");
				String poster_source = poster.getString("poster_source");
				String poster_180_260 = poster.getString("poster_180_260");
				String poster_400_400 = poster.getString("poster_400_400");
				recommendGvData.setAlias(alias);
				// Fields that exist only for ads are set to null, and is_ad to false, so the
				// adapter can tell book entries from ads.
				recommendGvData.setApp_id(null);
				recommendGvData.setBook(book);
				recommendGvData.setId(null);
				recommendGvData.setImg_url(null);
				recommendGvData.setIntro(intro);
				recommendGvData.setIs_ad(false);
				recommendGvData.setJump_url(null);
				recommendGvData.setName(null);
				recommendGvData.setPoster_180_260(poster_180_260);
				recommendGvData.setPoster_400_400(poster_400_400);
				recommendGvData.setPoster_source(poster_source);
				recommendGvData.setTag(tag);
				recommendGvData.setType_id(null);
				recommendGvData.setCategory(null);
				mRecommendGvDataList.add(recommendGvData);
			}
			mRecommendListViewData.setIndex(0);
			mRecommendListViewData.setOffSet(0);
			mRecommendListViewData.setBook_list(mRecommendGvDataList);
			System.out.println("book_list-------->" + book_list);
			// A category with no books is parsed but never added.
			if (book_list.length() >= 1) {
				mRecommendListViewDataList.add(mRecommendListViewData);
			}

		}
		// A trailing row whose fields are all null or 0 is added after the last category.
		mRecommendListViewDataList.add(new RecommendListViewData(null, null,
				null, null, null, 0, 0));
		mRecommendData.setCount(count);
		mRecommendData.setList(mRecommendListViewDataList);
	}

	/**
	 * Puts every ad into a single row titled "广告", first in the row list. Example: two entries in
	 * data give one row holding two items; an empty data array still gives that row, with no
	 * items.
	 */
	private void JsonAvData(JSONObject js) throws JSONException {
		mRecommendListViewDataList.clear();
		// 新建而不清空：上一次的最后一个分类行还持有旧列表
		mRecommendGvDataList = new ArrayList<RecommendGvData>();
		JSONArray dataJs = js.getJSONArray("data");
		for (int i = 0; i < dataJs.length(); i++) {
			RecommendGvData recommendGvData = new RecommendGvData();
			JSONObject dataItemJs = dataJs.getJSONObject(i);
			// Walking the keys means only fields present in the JSON are set; an absent key leaves
			// that field as constructed.
			Iterator<String> keys = dataItemJs.keys();
			while (keys.hasNext()) {
				String type = keys.next();
				if (type.equals("id")) {
					recommendGvData.setId(dataItemJs.getString("id"));
				}
				if (type.equals("app_id")) {
					recommendGvData.setApp_id(dataItemJs.getString("app_id"));
				}
				if (type.equals("type_id")) {
					recommendGvData.setType_id(dataItemJs.getString("type_id"));
				}
				if (type.equals("name")) {
					recommendGvData.setName(dataItemJs.getString("name"));
				}
				if (type.equals("jump_url")) {
					recommendGvData.setJump_url(dataItemJs
							.getString("jump_url"));
				}
				if (type.equals("img_url")) {
					recommendGvData.setImg_url(dataItemJs.getString("img_url"));
				}
				if (type.equals("category")) {
					recommendGvData
							.setCategory(dataItemJs.getString("category"));
				}
				if (type.equals("tag")) {
					recommendGvData.setTag(dataItemJs.getString("tag"));
				}
				if (type.equals("is_ad")) {
					recommendGvData.setIs_ad(dataItemJs.getBoolean("is_ad"));
				}
			}
			// The book fields are nulled, mirroring how JsonData nulls the ad fields.
			recommendGvData.setAlias(null);
			recommendGvData.setBook(null);
			recommendGvData.setIntro(null);
			recommendGvData.setPoster_180_260(null);
			recommendGvData.setPoster_400_400(null);
			recommendGvData.setPoster_source(null);

			mRecommendGvDataList.add(recommendGvData);
		}
		mRecommendListViewDataList.add(new RecommendListViewData("广告", null,
				null, mRecommendGvDataList, null, 0, 0));
	}

	/**
	 * A null or empty response is not written, so the previous stored value for that key remains;
	 * commit writes synchronously.
	 */
	private void saveCache() {

		if (js != null && js.length() > 0) {
			editor.putString("recommendCache", js.toString());
		}
		if (adJs != null && adJs.length() > 0) {
			editor.putString("adCache", adJs.toString());
		}
		editor.commit();
	}

	public boolean isAct() {
		// Logs isVisible for comparison but returns the static flag.
		Log.d(Constants.TAG, "RecommendFragment-->" + isVisible());
		return isAct;
	}

	@Override
	public void onPause() {
		// Paired with onPageStart in onResume under the same page name.
		isAct = false;
		MobclickAgent.onPageEnd("RecommendFragment"); // 统计页面
		super.onPause();
	}

	@Override
	public void onResume() {
		isAct = true;
		MobclickAgent.onPageStart("RecommendFragment"); // 统计页面
		super.onResume();
	}

	@Override
	public void onDestroyView() {

		isAct = false;
		super.onDestroyView();
	}
}
