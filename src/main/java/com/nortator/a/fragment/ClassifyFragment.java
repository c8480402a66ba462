/*
 * Shows the category list in a pull-to-refresh list, preferring a cached copy of the last
 * successful response. LoadData either fills the adapter from the cached JSON, or shows a loading
 * dialog and starts mRunnable on a background thread. mRunnable fetches and parses the list into
 * the shared fields js and mHomeGridViewItemDataList, then posts one of three codes to mHandler.
 * On the UI thread, mHandler shows either the list or one of two failure layouts and, on success,
 * saves the raw JSON back to the cache. onViewCreated must run before LoadData, because LoadData
 * uses the list and adapter it builds.
 */
package com.nortator.a.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nortator.a.R;
import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.adapter.ClassifyLvAdapter;
import com.nortator.a.datas.HomeGridViewData;
import com.nortator.a.datas.HomeGridViewItemData;
import com.nortator.a.preference.Shap;
import com.nortator.a.util.Conn;
import com.nortator.a.util.JsonUtils;
import com.nortator.a.util.NetUtil;
import com.nortator.a.weight.LoadingDialog;
import com.nortator.a.weight.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassifyFragment extends Fragment implements View.OnClickListener {


	private JSONObject js;

	/**
	 * Message codes sent from mRunnable to mHandler: success, a failed or unparseable response,
	 * and no network.
	 */
	private static final int REQUEST_SUCCESS = 0x01;

	private static final int REQUEST_FAIL = 0x02;

	private static final int CONNECT_FAIL = 0x03;

	private LoadingDialog mLoadingDialog;

	private LinearLayout loading_fail_layout;
	private LinearLayout loading_fail_conn;
	private Shap shap;
	private String cacheData;
	/**
	 * Decided once in onCreate; a cache written later by mHandler is not seen by this instance
	 * until the fragment is created again.
	 */
	private boolean hasCache = false;

	private ArrayList<HomeGridViewItemData> mHomeGridViewItemDataList = new ArrayList<HomeGridViewItemData>();
	private PullToRefreshListView lv;
	private ClassifyLvAdapter lv_adapter;

	private HomeGridViewData mHomeGridViewData;

	private ImageView img_freshen;  //失败的刷新按钮
	private ImageView img_offline;  //失败的下载中心按钮

	private FragmentManager mFragmentManager;

	private FragmentActivity mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mLoadingDialog = new LoadingDialog(mContext);
		mFragmentManager = mContext.getSupportFragmentManager();
		shap = new Shap(mContext);
		// An empty string, the default when nothing is stored, means there is no cache.
		cacheData = shap.getValue("classifyCache", "");
		if (!TextUtils.isEmpty(cacheData)) {
			hasCache = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so layout params from the container are not applied to the
		// top view.
		return inflater.inflate(R.layout.activity_main, null);
	}

	@SuppressLint("NewApi")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		loading_fail_layout = (LinearLayout) view
				.findViewById(R.id.loading_fail_layout);
		loading_fail_conn = (LinearLayout) view
				.findViewById(R.id.loading_fail_conn);
		img_freshen = (ImageView) view
				.findViewById(R.id.img_freshen);
		img_offline = (ImageView) view
				.findViewById(R.id.img_offline);
		
		img_freshen .setOnClickListener(this);
		img_offline .setOnClickListener(this);
		
		//点击后也可刷新
		loading_fail_layout.setOnClickListener(this);
		lv = (PullToRefreshListView) view.findViewById(R.id.GridView);

		// The adapter receives the failure layouts, the list, the dialog and the fragment manager,
		// so it can change those views itself.
		lv_adapter = new ClassifyLvAdapter(mContext, loading_fail_layout,  loading_fail_conn,lv, mLoadingDialog, mFragmentManager);

		lv_adapter.setList(mHomeGridViewItemDataList);
		lv.setAdapter(lv_adapter);
		//关闭越界滚动效果
		lv.setOverScrollMode(View.OVER_SCROLL_NEVER);

		// Pull-to-refresh always goes to the network, skipping the cache that LoadData prefers.
		lv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new Thread(mRunnable).start();
			}
		});
		// Replaces the click listener just set on loading_fail_layout with one that also calls
		// LoadData.
		setListener();
	}
	

	public void LoadData() {
		// With a usable cache this returns without making any request. If the cached text is not
		// valid JSON, the exception is printed and the method falls through to a network load.
		if (hasCache) {
			try {
				JSONObject js = new JSONObject(cacheData);
				mHomeGridViewItemDataList = JsonUtils.JsonData(js).getList();
				lv_adapter.clearData();
				lv_adapter.setData(mHomeGridViewItemDataList);
				lv.refresh();
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			mLoadingDialog.show();
		}
		if (loading_fail_layout != null) {
			loading_fail_layout.setVisibility(View.GONE);
		}
		try {
			// Any exception from show is printed, so the request below still starts.
			mLoadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		new Thread(mRunnable).start();
	}


	/**
	 * Created on the thread that constructs the fragment and bound to its looper, so messages from
	 * the worker thread are handled there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 请求成功
			case REQUEST_SUCCESS:
				lv.setVisibility(View.VISIBLE);
				loading_fail_layout.setVisibility(View.GONE);
				loading_fail_conn.setVisibility(View.GONE);
				//分类数据缓存
				shap.putValue("classifyCache", js.toString());
				// The adapter gets the list that mRunnable parsed; the raw js saved just above
				// becomes the cache that LoadData reads next time.
				lv_adapter.setData(mHomeGridViewItemDataList);
				lv.onRefreshComplete();
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				break;
			// 请求失败
			case REQUEST_FAIL:
				try {
					lv.setVisibility(View.GONE);
					loading_fail_layout.setVisibility(View.VISIBLE);
					loading_fail_conn.setVisibility(View.GONE);
					if (mLoadingDialog.isShowing()) {
						mLoadingDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 连接失败
			case CONNECT_FAIL:
				try {
					loading_fail_conn.setVisibility(View.VISIBLE);
					loading_fail_layout.setVisibility(View.GONE);
					lv.setVisibility(View.GONE);
					if (mLoadingDialog.isShowing()) {
						mLoadingDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}

		}

	};

	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// Checked first, so a device with no connection gets the connection-failure layout
			// rather than the request-failure one.
			if (!NetUtil.isConnnected(mContext)) {
				mHandler.sendEmptyMessage(CONNECT_FAIL);
				return;
			}
			try { 
				// An answer that is no JSON counts as no answer.
				js = Conn.get_category_list();
			} catch (JSONException e1) {
				e1.printStackTrace();
				js = null;
			}
			if (js == null) {
				mHandler.sendEmptyMessage(REQUEST_FAIL);
				return;
			}
			try {
				mHomeGridViewData = JsonUtils.JsonData(js);
				// A null result or a JSONException while parsing counts as failure.
				if(mHomeGridViewData==null){
					mHandler.sendEmptyMessage(REQUEST_FAIL);return;
				}
				// Replaces the list reference the adapter was given earlier; mHandler later passes
				// the new list to the adapter.
				mHomeGridViewItemDataList = mHomeGridViewData.getList();
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(REQUEST_FAIL);
				return;
			}
			mHandler.sendEmptyMessage(REQUEST_SUCCESS);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loading_fail_layout:
			LoadData();
			break;
		case R.id.img_offline:
			// Marks the activity's static downManager as checked and selected; nothing else is
			// done here.
			HomeTabPagerScrollerFragmentActivity.downManager.setChecked(true);
			HomeTabPagerScrollerFragmentActivity.downManager.setSelected(true);
			break;
		case R.id.img_freshen:
			LoadData();
			break;
		}
	}

	private void setListener() {
		loading_fail_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadData();
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// The page start and end calls pair up in onResume and onPause, so the analytics agent
		// records time on this page under exactly this name.
		MobclickAgent.onPageStart("ClassfyFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ClassfyFragment");
	}

}
