/*
 * Lists items related to one audio entry. setUIArguments takes the id and category, shows the
 * loading dialog and starts runnable on a new thread. runnable fetches the related list for that
 * id, parses it, and posts 1 on success or 2 on any failure. mHandler then either appends the
 * items to the adapter or shows the failure layout. setUIArguments uses the dialog from onCreate
 * and the views and adapter from onCreateView, so it may only be called after both.
 */
package com.nortator.a.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nortator.a.R;
import com.nortator.a.adapter.DetailThrAdapter;
import com.nortator.a.datas.StorytellingItemData;
import com.nortator.a.util.JsonUtils;
import com.nortator.a.util.NetUtil;
import com.nortator.a.util.Utils;
import com.nortator.a.weight.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailThrFragment extends Fragment {

	/**
	 * Base address; the audio id is appended directly, so the id must already be URL-safe.
	 */
	private String url = "http://audio.example/api/audio/get_related_book_list?audio_id=";

	private String id;

	private String category;

	private DetailThrAdapter adapter;

	private ListView lv_all;

	private ArrayList<StorytellingItemData> mStorytellingItemDataList = new ArrayList<StorytellingItemData>();

	private StorytellingItemData mStorytellingItemData;

	private JSONObject js;
	private LoadingDialog mLoadingDialog;
	private LinearLayout loading_fail_layout;

	private FragmentActivity mContext;

	public static DetailThrFragment getInstance(Bundle bundle) {
		DetailThrFragment detailThrFragment = new DetailThrFragment();
		detailThrFragment.setArguments(bundle);
		return detailThrFragment;
	}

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
		View v = inflater.inflate(R.layout.fragment_detail_thr, container,
				false);
		loading_fail_layout = (LinearLayout) v
				.findViewById(R.id.loading_fail_layout);
		lv_all = (ListView) v.findViewById(R.id.lv_all);
		// 关闭越界滚动效果
		lv_all.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Starts with an empty category; setUIArguments passes the real one through changeCategory
		// before any data arrives.
		adapter = new DetailThrAdapter(getActivity(), mContext.getSupportFragmentManager(),
				"");
		// 增加一个footer 图标
		RelativeLayout rl_footer = new RelativeLayout(getActivity());
		ImageView mImageView = new ImageView(getActivity());
		// A 30dp square at the top right of the footer; no image is set on it here.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				Utils.Dp2Px(getActivity(), 30),
				Utils.Dp2Px(getActivity(), 30));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mImageView.setLayoutParams(params);
		rl_footer.addView(mImageView);
		// The footer is added before setAdapter, which list views before Android 4.4 require.
		lv_all.addFooterView(rl_footer);
		lv_all.setAdapter(adapter);
		return v;
	}

	public void setUIArguments(Bundle args) {
		mLoadingDialog.show();
		loading_fail_layout.setVisibility(View.GONE);
		id = args.getString("id");
		category = args.getString("category");
		adapter.changeCategory(category);
		// Without an id, no request is made and the failure layout is shown at once.
		if (id == null) {
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			loading_fail_layout.setVisibility(View.VISIBLE);
		} else {
			new Thread(runnable).start();
		}
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Code 2 covers every failure: no network, no response, an empty parsed list, or a
				// JSON error.
				if (!NetUtil.isConnnected(mContext)) {
					mHandler.sendEmptyMessage(2);
					return;
				}
				// Prints the full request address to standard output.
				System.out.println("id-------->" + url + id);
				js = NetUtil
						.getResponseForGet(url + id, mContext);
				if (js == null) {
					mHandler.sendEmptyMessage(2);
					return;
				}
				mStorytellingItemDataList = JsonUtils
						.JsonStorytellData(js);
				if (mStorytellingItemDataList.size() == 0) {
					mHandler.sendEmptyMessage(2);
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(2);
				return;
			}
			mHandler.sendEmptyMessage(1);
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				loading_fail_layout.setVisibility(View.GONE);
				// The adapter receives the list parsed by runnable, handed over on the UI thread
				// after the message arrives.
				adapter.addData(mStorytellingItemDataList);
				break;
			case 2:
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				loading_fail_layout.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

}
